/*
 * Declares the chat-list operations: three loads that each report through a listener, and
 * removeChat, which takes a chat item and no listener, so it returns no result to callers.
 */
package com.valradex.business.interfaces;

import android.content.Context;

import com.valradex.business.listener.OnUserAllChatListListener;
import com.valradex.business.listener.OnUserChatListListener;
import com.valradex.model.UserAllChatListItem;

public interface IUserChatListBiz {
    
    /**
     * 加载新的用户聊天列表,对接swt
     *
     * @param listener
     */
    void loadingUserChatListFromSWT(Context context, String userId, OnUserChatListListener listener);
    void loadingUserAllChatList(Context context, String userId,String swtUserId,
            OnUserAllChatListListener listener);
    void removeChat(Context context,UserAllChatListItem chatItem);

    void loadingUserChatList(Context context, String userId, OnUserChatListListener listener);
}
