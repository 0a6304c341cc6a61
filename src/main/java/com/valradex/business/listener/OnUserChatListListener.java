/*
 * Callback pair: a UserChatList on success, else raw response or error text.
 */
package com.valradex.business.listener;

import com.valradex.model.UserChatList;

public interface OnUserChatListListener {

	void userChatListSuccess(UserChatList userChatList);

	void userChatListFailed(String result);

}
