package com.valradex;

/**
 * Written by hand, as the build has no Android Gradle plugin to generate it.
 * APPID selects the product: 1 is com.valradex.
 */
public final class BuildConfig {
    public static final int APPID = 1;
}
