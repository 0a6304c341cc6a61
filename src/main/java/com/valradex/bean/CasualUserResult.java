package com.valradex.bean;

/**
 * msg holds the new user id.
 */
public class CasualUserResult extends ResponseBean {
	private String msg;

	public String getMsg() {
		return msg;
	}
}
