package com.solvelix.webchat;

/**
 * What a web chat uploads when it is closed (postParamToServer of KstUtil, WebSugarUtil and
 * WebSwtUtil), sent as JSON with the field names as keys.
 */
public class ParamPost {
	private String cookie;
	private String recv_url;
	private String referer;
	private String type;
	private String user_agent;
	private String userid;
	private String pntoken;

	public String getCookie() {
		return cookie;
	}

	public void setCookie(String cookie) {
		this.cookie = cookie;
	}

	public String getRecv_url() {
		return recv_url;
	}

	public void setRecv_url(String recv_url) {
		this.recv_url = recv_url;
	}

	public String getReferer() {
		return referer;
	}

	public void setReferer(String referer) {
		this.referer = referer;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUser_agent() {
		return user_agent;
	}

	public void setUser_agent(String user_agent) {
		this.user_agent = user_agent;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getPntoken() {
		return pntoken;
	}

	public void setPntoken(String pntoken) {
		this.pntoken = pntoken;
	}
}
