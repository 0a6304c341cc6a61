package com.valradex.bean;

import com.valradex.Data.MedUrl;

/**
 * Asks which hospital takes a chat of the given department in the user's city. GeneralPostRequest
 * sends the med user id as token for this URL.
 */
public class ChatHospitalInfo extends RequestBean {
	private static String url = MedUrl.URL_NAMESPACE + MedUrl.URL_POST
			+ MedUrl.REQUEST_CITY_TYPE_GET_HOSPITAL_INFO + MedUrl.GET_IMAGE_VERSION_CODE;

	private int type;
	private int typechild;
	private String addrdetail;
	private String deviceid;
	private int appid;
	private String step;
	public int switchType;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getTypechild() {
		return typechild;
	}

	public void setTypechild(int typechild) {
		this.typechild = typechild;
	}

	public String getAddrdetail() {
		return addrdetail;
	}

	public void setAddrdetail(String addrdetail) {
		this.addrdetail = addrdetail;
	}

	public String getDeviceid() {
		return deviceid;
	}

	public void setDeviceid(String deviceid) {
		this.deviceid = deviceid;
	}

	public int getAppid() {
		return appid;
	}

	public void setAppid(int appid) {
		this.appid = appid;
	}

	public String getStep() {
		return step;
	}

	public void setStep(String step) {
		this.step = step;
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
