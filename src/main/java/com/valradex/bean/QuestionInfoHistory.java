package com.valradex.bean;

import com.valradex.Data.MedUrl;

/**
 * Asks for every answered question of the user.
 */
public class QuestionInfoHistory extends RequestBean {
	private static String url = MedUrl.URL_NAMESPACE + MedUrl.URL_POST
			+ MedUrl.REQUEST_QUESTION_INFO_HISTORY + MedUrl.GET_IMAGE_VERSION_CODE;

	private int userid;
	public int switchType;

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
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
