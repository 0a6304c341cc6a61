package com.valradex.bean;

public class EvaluateDocResult extends ResponseBean {
	private String msg;

	public String getMsg() {
		return msg;
	}
}
