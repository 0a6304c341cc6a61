package com.valradex.bean;

/**
 * msg holds the new question id on success and the server's message otherwise.
 */
public class ChatQuestionResult extends ResponseBean {
	private String msg;

	public String getMsg() {
		return msg;
	}
}
