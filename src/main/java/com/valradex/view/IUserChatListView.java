/*
 * Callbacks a chat-list view implements: set an adapter from `UserChatList` or `UserAllChatList`,
 * refresh it with no argument, show or hide progress, and show or hide an empty-state UI.
 */
package com.valradex.view;

import com.valradex.model.UserAllChatList;
import com.valradex.model.UserChatList;

public interface IUserChatListView {

    void setUserChatListAdapter(UserChatList userChatList);

    void setUserAllChatListAdapter(UserAllChatList userAllChatList);

    void notifyDataChangeToAdapter();

    void showProgress();

    void hideProgress();

    void showNoChatUI();

    void hideNoChatUI();
}
