package com.valradex.hichat.model.request;

import com.valradex.hichat.model.MessageInfo;

/**
 * Send request, carrying the message in messageInfo.
 */
public class SendMsg extends Base {

    private MessageInfo messageInfo;

    public MessageInfo getMessageInfo() {
        return messageInfo;
    }

    public void setMessageInfo(MessageInfo messageInfo) {
        this.messageInfo = messageInfo;
    }
}
