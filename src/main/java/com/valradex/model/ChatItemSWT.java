package com.valradex.model;

import java.io.Serializable;

/**
 * One SWT chat of the user, from the relay's mychats list (the messages tab shows it).
 */
public class ChatItemSWT implements Serializable {

	private static final long serialVersionUID = 1L;
	private int chatid;
	private String hname;
	private String lastmsg;
	/** In seconds. */
	private long lasttime;
	private String typeid;
	private String typechildid;

	public int getChatid() {
		return chatid;
	}
	public String getHname() {
		return hname;
	}
	public String getLastmsg() {
		return lastmsg;
	}
	public long getLasttime() {
		return lasttime;
	}
	public String getTypeid() {
		return typeid;
	}
	public String getTypechildid() {
		return typechildid;
	}
}
