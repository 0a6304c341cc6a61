package com.valradex.bean;

import com.valradex.Data.MedUrl;

public class Register extends RequestBean {
	private static String url = MedUrl.URL_NAMESPACE + MedUrl.URL_POST
			+ MedUrl.REQUEST_REGISTER + MedUrl.GET_IMAGE_VERSION_CODE;

	private String username;
	private String password;
	private String city;
	private String city2;
	private String deviceid;
	private String addrdetail;
	public int switchType;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCity2() {
		return city2;
	}

	public void setCity2(String city2) {
		this.city2 = city2;
	}

	public String getDeviceid() {
		return deviceid;
	}

	public void setDeviceid(String deviceid) {
		this.deviceid = deviceid;
	}

	public String getAddrdetail() {
		return addrdetail;
	}

	public void setAddrdetail(String addrdetail) {
		this.addrdetail = addrdetail;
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
