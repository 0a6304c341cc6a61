/*
 * Builds a receipt request that reports back the message ids last saved in Config, and only logs
 * the reply's return code. One shared instance is created lazily by getInstance.
 */
package com.valradex.hichat.business.bo;

import android.text.TextUtils;

import com.valradex.hichat.business.dao.Config;
import com.valradex.hichat.common.GlobalData;
import com.valradex.hichat.model.ActionInfo;
import com.valradex.hichat.util.MLog;

import java.util.Arrays;

public class ReceiptMsg
		extends BaseRecvMsg {

	public static ReceiptMsg mInstance;

	public static ReceiptMsg getInstance() {
		if (mInstance == null) {
			mInstance = new ReceiptMsg();
		}
		return mInstance;
	}

	@Override
	public com.valradex.hichat.model.request.Base contentObject() {
		com.valradex.hichat.model.request.ReceiptMsg request = new com.valradex.hichat.model.request.ReceiptMsg();
		request.setSystemInfo(GlobalData.instance().getSystemInfo());
		request.setClientInfo(GlobalData.instance().getClientInfo());
		request.setActionInfo(new ActionInfo());
		request.getActionInfo().setActionId(ActionInfo.ACTION_ID_RECEIPT_MSG);
		request.getActionInfo().setUserId(Config.getUserAccount());
		// The stored value is a comma-separated list. Example: "ida,idb,idc" becomes a
		// three-element list and "ida" becomes a one-element list. When the value is null or
		// empty, no list is set at all.
		String msgIds = Config.getLastMessageIds();
		if(!TextUtils.isEmpty(msgIds)){
			request.setRecvMsgList(Arrays.asList(msgIds.split(",")));
		}
		return request;
	}

	/**
	 * The return code is only logged. The stored ids are not cleared here, so a later receipt
	 * reports the same ids again.
	 */
	@Override
	public void procReplyDataStore(com.valradex.hichat.model.response.RecvMsg response, int retCode) {
		MLog.info(" ReceiptMsg  procReplyDataStore:  code" + retCode);
	}

}
