package com.valradex.model;

import java.util.ArrayList;
import java.util.List;

public class UserChatList {
	private boolean result;
	private List<UserChatListItem> msg = new ArrayList<UserChatListItem>();

	public boolean isResult() {
		return result;
	}
	public List<UserChatListItem> getMsg() {
		return msg;
	}
	public void setMsg(List<UserChatListItem> msg) {
		this.msg = msg;
	}
}
