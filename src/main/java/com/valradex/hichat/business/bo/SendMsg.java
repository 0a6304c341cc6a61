/*
 * Sends one chat message and tracks it in the local database. The message set through
 * setMessageInfo goes into the request body and is inserted with outbox status in
 * procRequestDataStore. Its stored status is then updated to sent or failed from the reply's
 * return code.
 */
package com.valradex.hichat.business.bo;

import com.valradex.hichat.business.Pipe;
import com.valradex.hichat.business.dao.Config;
import com.valradex.hichat.business.dao.DBUtils;
import com.valradex.hichat.model.ActionInfo;
import com.valradex.hichat.model.LocalMessageInfo;
import com.valradex.hichat.model.MessageInfo;

public class SendMsg extends
        Base<com.valradex.hichat.model.request.SendMsg, com.valradex.hichat.model.response.Base> {

    /**
     * Must be set before request() runs. If it is null, getMsgId in procReplyDataStore throws
     * NullPointerException.
     */
    private MessageInfo mMessageInfo = null;

    public void setMessageInfo(MessageInfo info) {
        mMessageInfo = info;
    }

    @Override
    public com.valradex.hichat.model.request.SendMsg contentObject() {
        com.valradex.hichat.model.request.SendMsg request = new com.valradex.hichat.model.request.SendMsg();
        initRequestData(request);
        request.getActionInfo().setActionId(
                ActionInfo.ACTION_ID_SEND_MSG);
        request.getActionInfo().setUserId(
                Config.getUserAccount());
        request.setMessageInfo(mMessageInfo);
        return request;
    }

    @Override
    public void procRequestDataStore(com.valradex.hichat.model.request.SendMsg request) {
        DBUtils.insertMessage(mMessageInfo,LocalMessageInfo.STATUS_TO_OUTBOX);
    }

    @Override
    public com.valradex.hichat.model.response.Base parseObject() {
        return new com.valradex.hichat.model.response.Base();
    }

    @Override
    public void procReplyDataStore(com.valradex.hichat.model.response.Base response, int retCode) {
        // Failed is the default, so only a code equal to Pipe.NET_SUCCESS marks the message sent.
        // Any other code marks it failed, unlike LoginChat's test for a non-negative code.
        int sendStatus = LocalMessageInfo.STATUS_TO_FAILED;
        if(retCode==Pipe.NET_SUCCESS){
            sendStatus = LocalMessageInfo.STATUS_TO_SENT;
        }
        // The row is found by message id, so the same MessageInfo must be used for the insert and
        // this update.
        DBUtils.updateMessageStatus(mMessageInfo.getMsgId(), sendStatus);
    }


}
