/*
 * Mutable bean of three aggregate chat counts (total, pending and unread), each 0 until set; both
 * the response ChatList and ChatSummaryResponse embed it.
 */
package com.valradex.hichat.model;

public class ChatSummary {

    private int totalCnt;
    private int pendingCnt;
    private int unreadCnt;
    
    public int getTotalCnt() {
        return totalCnt;
    }

    public void setTotalCnt(int totalCnt) {
        this.totalCnt = totalCnt;
    }

    public int getPendingCnt() {
        return pendingCnt;
    }

    public void setPendingCnt(int pendingCnt) {
        this.pendingCnt = pendingCnt;
    }

    public int getUnreadCnt() {
        return unreadCnt;
    }

    public void setUnreadCnt(int unreadCnt) {
        this.unreadCnt = unreadCnt;
    }
}
