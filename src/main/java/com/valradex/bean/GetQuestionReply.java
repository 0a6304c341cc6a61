/*
 * Requests a chat's question by chatid. chatid is a primitive long that is 0 until set, and url()
 * returns one address joined from MedUrl constants.
 */
package com.valradex.bean;

import com.valradex.Data.MedUrl;

public class GetQuestionReply extends RequestBean {
	private long chatid;

	public long getChatid() {
		return chatid;
	}

	public void setChatid(long chatid) {
		this.chatid = chatid;
	}

	private static String url = MedUrl.URL_NAMESPACE + MedUrl.URL_POST
			+ MedUrl.REQUEST_GET_CHAT_QUESTION + MedUrl.GET_IMAGE_VERSION_CODE;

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
