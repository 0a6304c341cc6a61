/*
 * Base of every request. Subclasses supply url() and getSwitchType(), and their own static url
 * fields hide this one.
 */
package com.valradex.bean;

public abstract class RequestBean {
	public abstract String url();
	 public static String url;
	public abstract int getSwitchType();
}
