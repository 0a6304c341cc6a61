/*
 * Builds the chat login request for the stored user account and handles its reply. A non-negative
 * return code stores the returned server IP and port, sets login status 1, pulls message history
 * and posts the push token. A negative code re-issues the login until a retry counter kept in
 * Config reaches its limit.
 */
package com.valradex.hichat.business.bo;

import com.valradex.hichat.HiChatSdk;
import com.valradex.hichat.business.dao.Config;
import com.valradex.hichat.common.EnumConstants;
import com.valradex.hichat.common.PNControler;
import com.valradex.hichat.model.ActionInfo;
import com.valradex.hichat.util.MLog;
import com.valradex.utils.MixPanelUtil;

public class LoginChat extends
        Base<com.valradex.hichat.model.request.Base, com.valradex.hichat.model.response.LoginChat> {

    public static LoginChat mInstance;

    /**
     * Creates the shared instance lazily on the first call and returns that same object on every
     * later call.
     */
    public static LoginChat getInstance() {
        if (mInstance == null) {
            mInstance = new LoginChat();
        }
        return mInstance;
    }

    @Override
    public com.valradex.hichat.model.request.Base contentObject() {
        MLog.info("LoginChat     contentObject");
        com.valradex.hichat.model.request.Base request = new com.valradex.hichat.model.request.Base();
        this.initRequestData(request);
        request.getActionInfo().setActionId(ActionInfo.ACTION_ID_LOGIN_CHAT);
        request.getActionInfo().setUserId(Config.getUserAccount());
        return request;
    }

    @Override
    public com.valradex.hichat.model.response.LoginChat parseObject() {
        MLog.info("LoginChat    parseObject ");
        return new com.valradex.hichat.model.response.LoginChat();
    }

    @Override
    public void procReplyDataStore(com.valradex.hichat.model.response.LoginChat response, int retCode) {
        MLog.info("LoginChat    ret " + retCode);
        // Any non-negative code counts as success. The reply's server info is dereferenced without
        // a check, so a successful reply that lacks it throws NullPointerException.
        if(retCode>=0){
            Config.saveServerIp(response.getHiChatServerInfo().getServerIp());
            Config.saveServerPort(response.getHiChatServerInfo().getServerPort());
            Config.saveLoginStatus(1);
            HiChatSdk.pullHistoryMsgs();
            PNControler.postPNToken();
        }else{
            // retry the login a limited number of times before reporting failure
            int retryTimes = Config.getLoginRetry();
            // Example: stored counts 0, 1, 2 and 3 each re-issue the login and save 1, 2, 3 and 4,
            // so at most four retries run. Once the count reads 4, the failure is tracked instead.
            // The counter lives in preferences, so it outlasts this object.
            if(retryTimes<4){
                HiChatSdk.logIn(Config.getUserAccount());
                Config.saveLoginRetry(retryTimes+1);
            }else{
                MixPanelUtil.getInstance(HiChatSdk.mContext).track("hichat login failed");
            }
        }
    }

	@Override
	public String getUrl() {
		return EnumConstants.LOGIN_URL;
	}


}
