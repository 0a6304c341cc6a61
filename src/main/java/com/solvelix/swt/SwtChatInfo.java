/*
 * Mutable holder of string identifiers for one chat, all starting as null. No setter validates its
 * input, so any getter may return null until its setter has run, and the setters can be called in
 * any order.
 */
package com.solvelix.swt;

public class SwtChatInfo {
	private String chatid = null;
	private String domain = null;
	private String zid = null;
	private String sid = null;
	private String maxid = null;
	private String pp = null;
	private String cid = null;

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public String getChatid() {
		return chatid;
	}

	public void setChatid(String chatid) {
		this.chatid = chatid;
	}

	public String getDomain() {
		return domain;
	}

	public String getZid() {
		return zid;
	}

	public void setZid(String zid) {
		this.zid = zid;
	}

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public String getMaxid() {
		return maxid;
	}

	public void setMaxid(String maxid) {
		this.maxid = maxid;
	}

	public String getPp() {
		return pp;
	}

	public void setPp(String pp) {
		this.pp = pp;
	}

}
