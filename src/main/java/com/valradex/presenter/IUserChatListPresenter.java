package com.valradex.presenter;

import android.content.Context;

import com.valradex.model.UserAllChatListItem;

public interface IUserChatListPresenter {
    /**
     * UserChatListPresenter passes the third argument on to the business layer as flag.
     */
    void loadingUserAllChatList(Context context, String userId, String secret);
    void loadingUserChatList(Context context, String userId, String secret);
    void removeChat(Context context, UserAllChatListItem userAllChatListItem);
}
