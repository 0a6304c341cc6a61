package com.valradex.bean;

import com.valradex.Data.MedUrl;

/**
 * Name and password stay null unless set, so only the changed one carries a value.
 */
public class UpdateUserInfo extends RequestBean {
	private static String url = MedUrl.URL_NAMESPACE + MedUrl.URL_POST
			+ MedUrl.REQUEST_UPDATE_USERINFO + MedUrl.GET_IMAGE_VERSION_CODE;

	private String cityid;
	private String city2id;
	private String username;
	private String userid;
	private String name;
	private String password;
	public int switchType;

	public String getCityid() {
		return cityid;
	}

	public void setCityid(String cityid) {
		this.cityid = cityid;
	}

	public String getCity2id() {
		return city2id;
	}

	public void setCity2id(String city2id) {
		this.city2id = city2id;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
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
