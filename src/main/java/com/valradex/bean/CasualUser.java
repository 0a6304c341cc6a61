package com.valradex.bean;

import com.valradex.Data.MedUrl;

/**
 * One-tap registration of a casual user. Values given to addParam travel in the query string
 * (callers encode them), while the getters below are sent as form fields.
 */
public class CasualUser extends RequestBean {
	private static String url = MedUrl.URL_NAMESPACE + MedUrl.URL_POST
			+ MedUrl.REQUEST_CASUAL_USER + MedUrl.GET_IMAGE_VERSION_CODE;

	private StringBuilder params = new StringBuilder();
	private String deviceid;
	private int usertype;
	private String addrdetail;
	public int switchType;

	public void addParam(String key, String value) {
		params.append('&').append(key).append('=').append(value);
	}

	public String getDeviceid() {
		return deviceid;
	}

	public void setDeviceid(String deviceid) {
		this.deviceid = deviceid;
	}

	public int getUsertype() {
		return usertype;
	}

	public void setUsertype(int usertype) {
		this.usertype = usertype;
	}

	public String getAddrdetail() {
		return addrdetail;
	}

	public void setAddrdetail(String addrdetail) {
		this.addrdetail = addrdetail;
	}

	@Override
	public String url() {
		return url + params;
	}

	@Override
	public int getSwitchType() {
		return switchType;
	}
}
