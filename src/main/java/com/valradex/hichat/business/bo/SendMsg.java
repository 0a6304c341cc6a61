package com.valradex.hichat.business.bo;

import com.valradex.hichat.business.dao.Config;
import com.valradex.hichat.business.dao.DBUtils;
import com.valradex.hichat.model.MessageInfo;

public class SendMsg extends
        Base<com.valradex.hichat.model.request.SendMsg, com.valradex.hichat.model.response.Base> {

    private MessageInfo mMessageInfo = null;

    public void setMessageInfo(MessageInfo info) {
        mMessageInfo = info;
    }

    @Override
    public com.valradex.hichat.model.request.SendMsg contentObject() {
        com.valradex.hichat.model.request.SendMsg request = new com.valradex.hichat.model.request.SendMsg();
        initRequestData(request);
        request.getActionInfo().setActionId(
                207);
        request.getActionInfo().setUserId(
                Config.getUserAccount());
        request.setMessageInfo(mMessageInfo);
        return request;
    }

    @Override
    public void procRequestDataStore(com.valradex.hichat.model.request.SendMsg request) {
        DBUtils.insertMessage(mMessageInfo,1);
    }

    @Override
    public com.valradex.hichat.model.response.Base parseObject() {
        return new com.valradex.hichat.model.response.Base();
    }

    @Override
    public void procReplyDataStore(com.valradex.hichat.model.response.Base response, int retCode) {
        int sendStatus = 2;
        if(retCode==0){
            sendStatus = 3;
        }
        DBUtils.updateMessageStatus(mMessageInfo.getMsgId(), sendStatus);
    }


}
