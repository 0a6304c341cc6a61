/*
 * Sends the push-token action for the stored account. Each call to sendPnToken creates a fresh
 * instance rather than reusing a shared one, sets the given pipe as its listener and starts the
 * request.
 */
package com.valradex.hichat.business.bo;

import com.valradex.hichat.business.Pipe;
import com.valradex.hichat.business.dao.Config;
import com.valradex.hichat.common.EnumConstants;
import com.valradex.hichat.model.ActionInfo;
import com.valradex.hichat.util.MLog;

public class SendPnToken extends Base<com.valradex.hichat.model.request.Base, com.valradex.hichat.model.response.Base> {

	public static void sendPnToken(Pipe pipe) {
		SendPnToken tmp = new SendPnToken();
		tmp.setListener(pipe);
		tmp.request();
	}

	@Override
	public com.valradex.hichat.model.request.Base contentObject() {
		com.valradex.hichat.model.request.Base request = new com.valradex.hichat.model.request.Base();
		this.initRequestData(request);
		// A new ActionInfo is attached, which replaces any that initRequestData may have set.
		ActionInfo actionInfo = new ActionInfo();
		actionInfo.setActionId(ActionInfo.ACTION_ID_SEND_PNTOKEN);
		actionInfo.setUserId(Config.getUserAccount());
		request.setActionInfo(actionInfo);
		return request;
	}

	@Override
	public com.valradex.hichat.model.response.Base parseObject() {
		return new com.valradex.hichat.model.response.Base();
	}

	/**
	 * The code is only logged. A failure is neither retried nor recorded here, and Config's upload
	 * flag is left unchanged.
	 */
	@Override
	public void procReplyDataStore(com.valradex.hichat.model.response.Base response, int retCode) {
		MLog.info("sendPnToken procReplyDataStore status:" + retCode);
	}

	@Override
	public String getUrl() {
		return EnumConstants.LOGIN_URL;
	}

}
