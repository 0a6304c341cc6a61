package com.valradex.bean;

import com.valradex.Data.MedUrl;

/**
 * Asks for the newest reply to any question of the user; answered like GetQuestionReply.
 */
public class GetQuestionReplyByUserid extends RequestBean {
	private static String url = MedUrl.URL_NAMESPACE + MedUrl.URL_POST
			+ MedUrl.REQUEST_GET_CHAT_QUESTION_BY_USERID + MedUrl.GET_IMAGE_VERSION_CODE;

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
