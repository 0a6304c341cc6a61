/*
 * Chat-list reply with a result flag, a list of UserAllChatListItem in msg and unread counts. msg
 * starts as an empty ArrayList, so getMsg is non-null unless setMsg receives null. setMsg replaces
 * the list rather than copying into it.
 */
package com.valradex.model;

import java.util.ArrayList;
import java.util.List;

public class UserAllChatList {
	private static final long serialVersionUID = 1L;
	private boolean result;
    private List<UserAllChatListItem> msg = new ArrayList<UserAllChatListItem>();
	private UnReadCount unreadcount;

    public boolean isResult() {
        return result;
    }

    public void setResult(boolean result) {
        this.result = result;
    }

    public List<UserAllChatListItem> getMsg() {
        return msg;
    }
    
    public UnReadCount getUnreadcount() {
    	return unreadcount;
    }
    
    public void setMsg(List<UserAllChatListItem> msg) {
        this.msg = msg;
    }
    
    public void setUnreadcount(UnReadCount unreadcount) {
        this.unreadcount = unreadcount;
    }

}
