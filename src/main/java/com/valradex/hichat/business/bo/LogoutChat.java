/*
 * Builds a logout request for the stored user account, tagged with the logout action id and sent
 * to the same URL constant as login. The reply is ignored. Stored server address, login status and
 * retry counter are left as they were.
 */
package com.valradex.hichat.business.bo;

import com.valradex.hichat.business.dao.Config;
import com.valradex.hichat.common.EnumConstants;
import com.valradex.hichat.model.ActionInfo;

public class LogoutChat
		extends Base<com.valradex.hichat.model.request.Base, com.valradex.hichat.model.response.Base> {
	private static LogoutChat mInstance = null;

	public static LogoutChat getInstance() {
		if (mInstance == null) {
			mInstance = new LogoutChat();
		}
		return mInstance;
	}

	@Override
	public com.valradex.hichat.model.request.Base contentObject() {
		com.valradex.hichat.model.request.Base request = new com.valradex.hichat.model.request.Base();
		initRequestData(request);
		request.getActionInfo().setActionId(ActionInfo.ACTION_ID_LOGOUT_CHAT);
		request.getActionInfo().setUserId(Config.getUserAccount());
		return request;
	}

	@Override
	public com.valradex.hichat.model.response.Base parseObject() {
		return new com.valradex.hichat.model.response.Base();
	}

	/**
	 * Empty on purpose in effect: neither the return code nor the response changes any stored
	 * state.
	 */
	@Override
	public void procReplyDataStore(com.valradex.hichat.model.response.Base response, int retCode) {

	}

	@Override
	public String getUrl() {
		return EnumConstants.LOGIN_URL;
	}

}
