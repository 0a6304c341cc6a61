/*
 * Mutable bean describing one chat's status: its id, its total and unread message counts, its last
 * message and that message's time, all zero or null until set.
 */
package com.valradex.hichat.model;

public class ChatStatusInfo {
    private long chatId;
    private int chatTotalMsg;
    private int chatUnread;
    private MessageInfo chatLastMsg;
    private long chatLastTime;// 服务器返回到数据单位为秒

    public long getChatId() {
        return chatId;
    }

    public void setChatId(long chatId) {
        this.chatId = chatId;
    }

    public int getChatUnread() {
        return chatUnread;
    }

    public void setChatUnread(int chatUnready) {
        this.chatUnread = chatUnready;
    }

    public int getChatTotalMsg() {
        return chatTotalMsg;
    }

    public void setChatTotalMsg(int chatTotalMsg) {
        this.chatTotalMsg = chatTotalMsg;
    }

    public MessageInfo getChatLastMsg() {
        return chatLastMsg;
    }

    public void setChatLastMsg(MessageInfo chatLastMsg) {
        this.chatLastMsg = chatLastMsg;
    }

    /**
     * Returned exactly as stored, so anyone comparing it with Java millisecond clocks must first
     * multiply it by 1000.
     */
    public long getChatLastTime() {
        return chatLastTime;
    }

    public void setChatLastTime(long chatLastTime) {
        this.chatLastTime = chatLastTime;
    }

}
