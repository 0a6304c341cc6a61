package com.valradex.hichat.model;

/**
 * One chat message as the chat server sends and receives it (JSON keys = property names).
 * subject starts with "[location]" or "[order]" for those kinds, type 0 is a chat message, and
 * time is in seconds.
 */
public class MessageInfo {

    private String msgId;
    private long chatId;
    private String from;
    private String to;
    private String subject;
    private String body;
    private int type;
    private int unread;
    private Long time;
    /**
     * True when attachInfo carries a picture, audio or video file.
     */
    private boolean attachmentMark;
    private AttachInfo attachInfo;

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public long getChatId() {
        return chatId;
    }

    public void setChatId(long chatId) {
        this.chatId = chatId;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getUnread() {
        return unread;
    }

    public void setUnread(int unread) {
        this.unread = unread;
    }

    public Long getTime() {
        return time;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public boolean isAttachmentMark() {
        return attachmentMark;
    }

    public void setAttachmentMark(boolean attachmentMark) {
        this.attachmentMark = attachmentMark;
    }

    public AttachInfo getAttachInfo() {
        return attachInfo;
    }

    public void setAttachInfo(AttachInfo attachInfo) {
        this.attachInfo = attachInfo;
    }
}
