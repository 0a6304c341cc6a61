package com.valradex.hichat.model;

/**
 * Parameters of a history request: the chat, and the order in which its messages are returned.
 */
public class HisMsgParam {

    private long chatId;
    private int order;

    public long getChatId() {
        return chatId;
    }

    public void setChatId(long chatId) {
        this.chatId = chatId;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }
}
