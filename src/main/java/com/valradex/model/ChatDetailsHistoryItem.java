package com.valradex.model;

import java.io.Serializable;

/**
 * data is a ChatData JSON string ({"text","image"}); from "end" marks the closing row.
 */
public class ChatDetailsHistoryItem implements Serializable {

	private static final long serialVersionUID = 1L;
	private String chat_id;
	private String from;
	private String to;
	private String time;
	private String data;

	public void setChat_id(String chat_id) {
		this.chat_id = chat_id;
	}
	public String getFrom() {
		return from;
	}
	public void setFrom(String from) {
		this.from = from;
	}
	public void setTo(String to) {
		this.to = to;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getData() {
		return data;
	}
	public void setData(String data) {
		this.data = data;
	}
}
