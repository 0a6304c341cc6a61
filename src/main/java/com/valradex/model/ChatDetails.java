package com.valradex.model;

import java.io.Serializable;
import java.util.List;

/**
 * One chat: info holds the question and the first reply, history the later messages.
 */
public class ChatDetails implements Serializable {

	private static final long serialVersionUID = 1L;
	private long chatid;
	private List<ChatDetailsInfoItem> info;
	private ChatDetailsHistory history;
	private DoctorInfo doctorinfo;

	public long getChatid() {
		return chatid;
	}
	public List<ChatDetailsInfoItem> getInfo() {
		return info;
	}
	public ChatDetailsHistory getHistory() {
		return history;
	}
	public DoctorInfo getDoctorinfo() {
		return doctorinfo;
	}
}
