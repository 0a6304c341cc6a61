/*
 * Holds two compile-time boolean switches, both set to false.
 */
package com.torlazo.hpe.config;

public class HpnsConfig {
	public static final boolean wakeLockOn = false;
	public static final boolean upgradeOn = false;
}
