/*
 * Fetches the user's chat list and, on success, starts one history request per listed chat, each
 * with order 1 on its own GetHisMsg. The shared instance keeps whatever ReqParam was last set, and
 * contentObject copies it into each request it builds. Results of the history requests go only to
 * their own reply handling, since no listener is attached to them.
 */
package com.valradex.hichat.business.bo;

import com.valradex.hichat.business.Pipe;
import com.valradex.hichat.business.dao.Config;
import com.valradex.hichat.model.ActionInfo;
import com.valradex.hichat.model.ChatStatusInfo;
import com.valradex.hichat.model.HisMsgParam;
import com.valradex.hichat.model.ReqParam;
import com.valradex.hichat.util.MLog;

import java.util.List;

public class ChatList
        extends Base<com.valradex.hichat.model.request.ChatList, com.valradex.hichat.model.response.ChatList> {

    private ReqParam reqParam;

    public void setReqParam(ReqParam reqParam) {
        this.reqParam = reqParam;
    }

    /**
     * Lazily created shared instance, so a ReqParam set once stays in effect for later requests.
     */
    public static ChatList mInstance = null;

    public static ChatList getInstance() {
        if (mInstance == null) {
            mInstance = new ChatList();
        }
        return mInstance;
    }

    @Override
    public com.valradex.hichat.model.request.ChatList contentObject() {
        com.valradex.hichat.model.request.ChatList chatList = new com.valradex.hichat.model.request.ChatList();
        initRequestData(chatList);
        chatList.getActionInfo().setActionId(ActionInfo.ACTION_ID_CHAT_LIST);
        chatList.getActionInfo().setUserId(Config.getUserAccount());

        // Passed through as is, including null when setReqParam was never called.
        chatList.setReqParam(reqParam);

        return chatList;
    }

    @Override
    public com.valradex.hichat.model.response.ChatList parseObject() {
        return new com.valradex.hichat.model.response.ChatList();
    }

    @Override
    public void procReplyDataStore(com.valradex.hichat.model.response.ChatList p, int err) {
        if (err == Pipe.NET_SUCCESS) {
            List<ChatStatusInfo> chatList = p.getChatStatusList();
            // A missing or empty list is only logged, and no history requests go out.
            if (chatList == null || chatList.size() == 0) {
                MLog.error("  ChatList procReplyDataStore    chatList = " + chatList);
            } else {
                int len = chatList.size();
                MLog.info("  ChatList procReplyDataStore    chatList.size() = " + len);
                for (int i = 0; i < len; i++) {
                    long chatid = chatList.get(i).getChatId();
                    HisMsgParam hisMsgParam = new HisMsgParam();
                    hisMsgParam.setChatId(chatid);
                    hisMsgParam.setOrder(1);
                    // A new GetHisMsg per chat, so three listed chats send three separate history
                    // requests.
                    GetHisMsg msg = new GetHisMsg();
                    msg.setHisMsgParam(hisMsgParam);
                    msg.request();
                }
            }
        }
    }

}
