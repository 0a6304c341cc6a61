/*
 * Request bean with medhid, swthid and chatid strings and a fixed tdsourcetag value. Its static
 * address is joined from MedUrl constants.
 */
package com.valradex.bean;

import com.valradex.Data.MedUrl;

public class ChatBtnInfo extends RequestBean{
	/**
	 * Public and not final, so any class may reassign it, and url() then returns the new value for
	 * all instances.
	 */
	public static String url = MedUrl.URL_NAMESPACE+MedUrl.URL_POST+MedUrl.REQUEST_GETCHATBTNINFO+MedUrl.GET_IMAGE_VERSION_CODE;	
	public int switchType;
	private String medhid;
	private String swthid;
	private String chatid;
	private String tdsourcetag="s_pctim_aiomsg";
	public String getMedhid() {
		return medhid;
	}
	public void setMedhid(String medhid) {
		this.medhid = medhid;
	}
	public String getSwthid() {
		return swthid;
	}
	public void setSwthid(String swthid) {
		this.swthid = swthid;
	}
	public String getChatid() {
		return chatid;
	}
	public void setChatid(String chatid) {
		this.chatid = chatid;
	}
	public String getTdsourcetag() {
		// Resets the field to its initial value on every read, so a value given to setTdsourcetag
		// is never returned; after setTdsourcetag("x"), this still returns the initial string.
		tdsourcetag="s_pctim_aiomsg";
		return tdsourcetag;
	}
	public void setTdsourcetag(String tdsourcetag) {
		this.tdsourcetag = tdsourcetag;
	}
	@Override
	public int getSwitchType() {
		// Always returns 0 and never reads the public switchType field, so writing to that field
		// changes nothing this class reports.
		return 0;
	}
	@Override
	public String url() {
		return url;
	}
}
