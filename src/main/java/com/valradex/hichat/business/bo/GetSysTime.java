/*
 * Asks the server for its system time, sending only the common header, the action id and the user
 * account. The reply is parsed into the GetSysTime response type but not stored here.
 */
package com.valradex.hichat.business.bo;

import com.valradex.hichat.business.dao.Config;
import com.valradex.hichat.model.ActionInfo;

//获取服务器的系统的时间
public class GetSysTime extends Base<com.valradex.hichat.model.request.Base, com.valradex.hichat.model.response.GetSysTime> {


    @Override
    public com.valradex.hichat.model.request.Base contentObject() {
        com.valradex.hichat.model.request.Base request = new com.valradex.hichat.model.request.Base();
        initRequestData(request);
        request.getActionInfo().setActionId(ActionInfo.ACTION_ID_GET_SYS_TIME);
        request.getActionInfo().setUserId(Config.getUserAccount());
        return request;
    }

    @Override
    public com.valradex.hichat.model.response.GetSysTime parseObject() {
        return new com.valradex.hichat.model.response.GetSysTime();
    }

    /**
     * The parsed time is not saved, so it reaches callers only through the listener set with
     * setListener.
     */
    @Override
    public void procReplyDataStore(com.valradex.hichat.model.response.GetSysTime p, int err) {

    }

}
