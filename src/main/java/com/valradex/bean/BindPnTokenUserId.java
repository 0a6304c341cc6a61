package com.valradex.bean;

import com.valradex.Data.MedUrl;

/**
 * Binds the push token to the user id and device. GeneralPostRequest sends the hichat pnToken as
 * token for this URL.
 */
public class BindPnTokenUserId extends RequestBean {
	private static String url = MedUrl.URL_NAMESPACE + MedUrl.URL_POST
			+ MedUrl.REQUEST_BIND_USERID_PNTOKEN + MedUrl.GET_IMAGE_VERSION_CODE;

	private String userid;
	private String deviceid;
	private String token;
	public int switchType;

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getDeviceid() {
		return deviceid;
	}

	public void setDeviceid(String deviceid) {
		this.deviceid = deviceid;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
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
