package com.valradex.hichat.model.response;

import com.valradex.hichat.model.MessageInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Receive reply (also the history reply), with the messages in messages. A reply without
 * messages leaves the list empty.
 */
public class RecvMsg extends Base {

    private List<MessageInfo> messages = new ArrayList<MessageInfo>();

    public List<MessageInfo> getMessages() {
        return messages;
    }

    public void setMessages(List<MessageInfo> messages) {
        this.messages = messages;
    }
}
