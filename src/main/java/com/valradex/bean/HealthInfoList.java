/*
 * Serializable holder of one result flag, false by default, with no accessors.
 */
package com.valradex.bean;

import java.io.Serializable;

public class HealthInfoList implements Serializable{
	private static final long serialVersionUID = 1L;
	
	private boolean result;
}
