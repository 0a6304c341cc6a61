/*
 * Serializable holder for one chat reply: a result flag, unread counts, chat details, a time
 * message and a source type, with plain accessors. Java serialization needs UnReadCount and
 * ChatDetails to be Serializable whenever those fields are non-null.
 */
package com.valradex.model;

import java.io.Serializable;

public class Chat implements Serializable{
	private static final long serialVersionUID = 1L;
	private UnReadCount unreadcount;
	private boolean result;
	private ChatDetails msg;
	private String timemsg;
	
	public String getTimemsg() {
		return timemsg;
	}
	public void setTimemsg(String timemsg) {
		this.timemsg = timemsg;
	}
	private String sourcetype;
	public String getSourcetype() {
		return sourcetype;
	}
	public void setSourcetype(String sourcetype) {
		this.sourcetype = sourcetype;
	}
	public UnReadCount getUnreadcount() {
		return unreadcount;
	}
	public void setUnreadcount(UnReadCount unreadcount) {
		this.unreadcount = unreadcount;
	}
	public boolean isResult() {
		return result;
	}
	public void setResult(boolean result) {
		this.result = result;
	}
	public ChatDetails getMsg() {
		return msg;
	}
	public void setMsg(ChatDetails msg) {
		this.msg = msg;
	}
	
	
}
