/*
 * Callback pair: a UserAllChatList on success, else raw response or error text.
 */
package com.valradex.business.listener;

import com.valradex.model.UserAllChatList;

public interface OnUserAllChatListListener {

	void userAllChatListSuccess(UserAllChatList userAllChatList);

	void userAllChatListFailed(String result);

}
