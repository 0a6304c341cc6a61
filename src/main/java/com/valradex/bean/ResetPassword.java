package com.valradex.bean;

import com.valradex.Data.MedUrl;

public class ResetPassword extends RequestBean {
	private static String url = MedUrl.URL_NAMESPACE + MedUrl.URL_POST
			+ MedUrl.REQUEST_RESET_PASSWORD + MedUrl.GET_IMAGE_VERSION_CODE;

	private String username;
	private String password;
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

	@Override
	public String url() {
		return url;
	}

	@Override
	public int getSwitchType() {
		return switchType;
	}
}
