package com.valradex.model;

/**
 * Reply to activation: msg is the activation id; mallvisiable tells whether the mall tab shows.
 */
public class ResponseMessage {
	private boolean result;
	private String msg;
	private int mallvisiable;

	public boolean isResult() {
		return result;
	}
	public String getMsg() {
		return msg;
	}
	public int getMallvisiable() {
		return mallvisiable;
	}
}
