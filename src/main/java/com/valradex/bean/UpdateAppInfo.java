/*
 * Sends a user id and user_version, both ints starting at 0. url() returns one address joined from
 * MedUrl constants at class load, and switchType stays 0 unless assigned.
 */
package com.valradex.bean;

import com.valradex.Data.MedUrl;

public class UpdateAppInfo extends RequestBean {

	private int userid;

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	private int user_version;

	public int getUser_version() {
		return user_version;
	}

	public void setUser_version(int user_version) {
		this.user_version = user_version;
	}

	private static String url = MedUrl.URL_NAMESPACE + MedUrl.URL_POST
			+ MedUrl.REQUEST_TINT_UPDAPPINFO + MedUrl.GET_IMAGE_VERSION_CODE;

	@Override
	public String url() {
		return url;
	}

	public int switchType;

	@Override
	public int getSwitchType() {
		return switchType;
	}

}
