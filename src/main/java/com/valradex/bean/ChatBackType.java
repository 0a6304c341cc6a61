package com.valradex.bean;

import com.valradex.Data.MedUrl;

/**
 * Reports the choice (backtype) the user made when leaving a chat, with the phone number given.
 */
public class ChatBackType extends RequestBean {
	private static String url = MedUrl.URL_NAMESPACE + MedUrl.URL_POST
			+ MedUrl.REQUEST_CHAT_BACKTYPE + MedUrl.GET_IMAGE_VERSION_CODE;

	private String deviceid;
	private String userid;
	private String phonenumber;
	private String ptype;
	private String qid;
	private String backtype;
	public int switchType;

	public String getDeviceid() {
		return deviceid;
	}

	public void setDeviceid(String deviceid) {
		this.deviceid = deviceid;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getPhonenumber() {
		return phonenumber;
	}

	public void setPhonenumber(String phonenumber) {
		this.phonenumber = phonenumber;
	}

	public String getPtype() {
		return ptype;
	}

	public void setPtype(String ptype) {
		this.ptype = ptype;
	}

	public String getQid() {
		return qid;
	}

	public void setQid(String qid) {
		this.qid = qid;
	}

	public String getBacktype() {
		return backtype;
	}

	public void setBacktype(String backtype) {
		this.backtype = backtype;
	}

	@Override
	public String url() {
		return url;
	}

	@Override
	public int getSwitchType() {
		return switchType;
	}
}
