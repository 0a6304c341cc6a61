package com.valradex.bean;

import com.valradex.Data.MedUrl;

public class BookingList extends RequestBean {
	private static String url = MedUrl.URL_NAMESPACE + MedUrl.URL_POST
			+ MedUrl.REQUEST_BOOKINGLIST + MedUrl.GET_IMAGE_VERSION_CODE;

	private String deviceid;
	private String userid;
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

	@Override
	public String url() {
		return url;
	}

	@Override
	public int getSwitchType() {
		return switchType;
	}
}
