/*
 * Request body carrying a list of message identifier strings; the setter stores the list reference
 * as given rather than a copy.
 */
package com.valradex.hichat.model.request;

import java.util.List;

public class ReceiptMsg extends Base {
    private List<String> recvMsgList;

    public List<String> getRecvMsgList() {
        return recvMsgList;
    }

    public void setRecvMsgList(List<String> recvMsgList) {
        this.recvMsgList = recvMsgList;
    }
}
