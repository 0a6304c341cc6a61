/*
 * Builds the receive-message request for the stored account. The polling flag, fixed at
 * construction, decides whether the client info's channel id is set.
 */
package com.valradex.hichat.business.bo;

import com.valradex.hichat.business.dao.Config;
import com.valradex.hichat.model.ActionInfo;

public class RecvMsg
		extends BaseRecvMsg {

	public static RecvMsg mInstance;
	public boolean isPolling = false;

	public RecvMsg(boolean polling) {
		isPolling = polling;
	}

	/**
	 * The shared instance is always the non-polling variant. MsgGeter builds its own instances
	 * with either flag.
	 */
	public static RecvMsg getInstance() {
		if (mInstance == null) {
			mInstance = new RecvMsg(false);
		}
		return mInstance;
	}

	@Override
	public com.valradex.hichat.model.request.Base contentObject() {
		com.valradex.hichat.model.request.Base request = new com.valradex.hichat.model.request.Base();
		initRequestData(request);
		request.getActionInfo().setActionId(ActionInfo.ACTION_ID_RECV_MSG);
		request.getActionInfo().setUserId(Config.getUserAccount());
		// Only polling requests set channel id 1. Otherwise the channel id stays as
		// initRequestData left it.
		if (isPolling) {
			request.getClientInfo().setChannelId(1);
		}
		return request;
	}

}
