package com.valradex.model;

import java.io.Serializable;

/**
 * data is plain text here; ChatDetailsHistoryItem.data is ChatData JSON.
 */
public class ChatDetailsInfoItem implements Serializable {

	private static final long serialVersionUID = 1L;
	private String from;
	private String to;
	private long time;
	private String data;

	public String getFrom() {
		return from;
	}
	public String getTo() {
		return to;
	}
	public long getTime() {
		return time;
	}
	public String getData() {
		return data;
	}
}
