package com.valradex.model;

import java.io.Serializable;
import java.util.List;

public class ChatDetailsHistory implements Serializable {

	private static final long serialVersionUID = 1L;
	private List<ChatDetailsHistoryItem> msg;

	public List<ChatDetailsHistoryItem> getMsg() {
		return msg;
	}
	public void setMsg(List<ChatDetailsHistoryItem> msg) {
		this.msg = msg;
	}
}
