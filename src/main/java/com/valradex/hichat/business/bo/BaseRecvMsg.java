/*
 * Shared reply handling for message-receiving calls. On success, it stores each type-0 message
 * locally as read or unread and saves its attachment. It collects the ids of unread or type-1
 * messages into a comma-separated list kept in Config, then sends the receipt request. Subclasses
 * supply the request body.
 */
package com.valradex.hichat.business.bo;

import com.valradex.hichat.HiChatSdk;
import com.valradex.hichat.business.Pipe;
import com.valradex.hichat.business.dao.Config;
import com.valradex.hichat.business.dao.DBUtils;
import com.valradex.hichat.common.Helper;
import com.valradex.hichat.model.AttachInfo;
import com.valradex.hichat.model.LocalMessageInfo;
import com.valradex.hichat.model.MessageInfo;
import com.valradex.hichat.util.MLog;
import com.valradex.utils.MixPanelUtil;

import java.util.List;

public abstract class BaseRecvMsg
        extends Base<com.valradex.hichat.model.request.Base, com.valradex.hichat.model.response.RecvMsg> {

    @Override
    public com.valradex.hichat.model.response.RecvMsg parseObject() {
        return new com.valradex.hichat.model.response.RecvMsg();
    }

    @Override
    public void procReplyDataStore(com.valradex.hichat.model.response.RecvMsg p, int err) {
        if (err == Pipe.NET_SUCCESS) {
            List<MessageInfo> messageList = p.getMessages();
            StringBuilder lastMsgIds = new StringBuilder();
            for (MessageInfo info : messageList) {
                MLog.info("BaseRecvMsg  procReplyDataStore type:" + info.getType() + info.getUnread());
                if (info.getType() == 0) {
                    // Unread flag 0 stores the message as read. Any other value stores it as
                    // unread and tracks an analytics event when the body contains a particular
                    // phrase.
                    if (info.getUnread() == 0) {
                        DBUtils.insertMessage(info, LocalMessageInfo.STATUS_FROM_READ);
                    } else {
                        DBUtils.insertMessage(info, LocalMessageInfo.STATUS_FROM_UNREAD);

                        String body = info.getBody();
                        if (body != null && body.contains("进行打赏")) {
                            MixPanelUtil.getInstance(HiChatSdk.mContext).track("会话-收到打赏邀请");
                        }

                    }
                    AttachInfo attach = info.getAttachInfo();
                    Helper.saveAttachment(attach);
                }

                // Type-1 messages contribute ids although only type 0 is stored. For example,
                // message 5 (unread, type 0), message 6 (read, type 0) and message 7 (type 1)
                // build "5,7," and then "5,7" once the trailing comma is removed.
                if (info.getUnread() == 1 || info.getType() == 1) {
                    lastMsgIds.append(info.getMsgId() + ",");
                }

            }
            int len = lastMsgIds.length();
            if (len != 0) {
                lastMsgIds = lastMsgIds.deleteCharAt(len - 1);
            }

            // Saved even when empty, and the receipt request is sent whether or not any ids were
            // collected.
            Config.saveLastMessageIds(lastMsgIds.toString());
            procReceiptMsg();
        }
    }

    public static void procReceiptMsg() {
        ReceiptMsg.getInstance().request();
    }


}
