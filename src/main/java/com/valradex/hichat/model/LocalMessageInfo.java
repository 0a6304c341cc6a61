/*
 * Extends MessageInfo with one local status code taken from the constants below, starting as a
 * draft (0) until setStatus is called.
 */
package com.valradex.hichat.model;

public class LocalMessageInfo extends MessageInfo {

    /**
     * STATUS_TO_* codes 0–5 and STATUS_FROM_* codes 6–7 share one numbering with no overlap, so a
     * single int field can hold either group.
     */
    public static final int STATUS_TO_DRAFT = 0; // 草稿状态
    public static final int STATUS_TO_OUTBOX = 1; // 发件箱状态
    public static final int STATUS_TO_FAILED = 2; // 发送失败状态
    public static final int STATUS_TO_SENT = 3; // 已发送状态
    public static final int STATUS_TO_DELIVERED = 4; // 已送达状态
    public static final int STATUS_TO_READ = 5; // 已读状态

    public static final int STATUS_FROM_UNREAD = 6; // 未读状态
    public static final int STATUS_FROM_READ = 7; // 已读状态

    private int status = STATUS_TO_DRAFT;

    public int getStatus() {
        return status;
    }

    /**
     * The value is not checked against the constants; any int is stored.
     */
    public void setStatus(int status) {
        this.status = status;
    }
}
