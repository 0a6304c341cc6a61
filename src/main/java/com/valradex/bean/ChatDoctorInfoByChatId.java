package com.valradex.bean;

import com.valradex.Data.MedUrl;

/**
 * Asks for the doctor who answers a chat.
 */
public class ChatDoctorInfoByChatId extends RequestBean {
	private static String url = MedUrl.URL_NAMESPACE + MedUrl.URL_POST
			+ MedUrl.REQUEST_DOCTORINFO_BY_CHATID + MedUrl.GET_IMAGE_VERSION_CODE;

	private String chatid;
	public int switchType;

	public String getChatid() {
		return chatid;
	}

	public void setChatid(String chatid) {
		this.chatid = chatid;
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
