package com.valradex.hichat.business.bo;

import com.valradex.hichat.business.dao.Config;
import com.valradex.hichat.model.ActionInfo;
import com.valradex.hichat.model.HisMsgParam;

/**
 * Pulls the stored messages of one chat (action 209). The reply has the shape of a receive reply
 * and is stored the same way.
 */
public class GetHisMsg extends BaseRecvMsg {

	private HisMsgParam hisMsgParam;

	public void setHisMsgParam(HisMsgParam hisMsgParam) {
		this.hisMsgParam = hisMsgParam;
	}

	@Override
	public com.valradex.hichat.model.request.Base contentObject() {
		com.valradex.hichat.model.request.GetHisMsg request = new com.valradex.hichat.model.request.GetHisMsg();
		initRequestData(request);
		request.getActionInfo().setActionId(ActionInfo.ACTION_ID_GET_HIS_MSG);
		request.getActionInfo().setUserId(Config.getUserAccount());
		request.setHisMsgParam(hisMsgParam);
		return request;
	}

}
