package com.valradex.presenter;

import android.content.Context;

import com.valradex.model.UserAllChatListItem;

public interface IUserChatListPresenter {
    /**
     * UserChatListPresenter passes the third argument on to the business layer as swtUserId.
     */
    void loadingUserAllChatList(Context context, String userId, String swtUserId);
    void loadingUserChatList(Context context, String userId, String secret);
    void removeChat(Context context, UserAllChatListItem userAllChatListItem);
}
