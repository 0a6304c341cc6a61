/*
 * Connects the chat list view to UserChatListBiz for two lists. The all-chat load shows progress
 * and gives the full result to the view, or the no-chat screen on failure. The Swt load appends
 * each fetched item to userChatListAll, which nothing here clears, then redraws and toggles the
 * no-chat screen by size. userChatListLoaded records that one Swt load succeeded.
 */
package com.valradex.presenter;

import android.content.Context;

import com.valradex.business.impl.UserChatListBiz;
import com.valradex.business.interfaces.IUserChatListBiz;
import com.valradex.business.listener.OnUserAllChatListListener;
import com.valradex.business.listener.OnUserChatListListener;
import com.valradex.hichat.util.MLog;
import com.valradex.model.UserAllChatList;
import com.valradex.model.UserAllChatListItem;
import com.valradex.model.UserChatList;
import com.valradex.view.IUserChatListView;

public class UserChatListPresenter implements IUserChatListPresenter {
    private IUserChatListView iUserChatListView;
    private IUserChatListBiz iUserChatListBiz;
    /**
     * Handed to the view as its adapter data and grows with every successful Swt load.
     */
    private UserChatList userChatListAll = new UserChatList();
    private boolean userChatListLoaded;

    public UserChatListPresenter(IUserChatListView iUserChatListView) {
        this.iUserChatListView = iUserChatListView;
        this.iUserChatListBiz = new UserChatListBiz();
    }

    @Override
    public void loadingUserAllChatList(Context context, String userId, String swtUserId) {
        iUserChatListView.showProgress();
        iUserChatListBiz.loadingUserAllChatList(context, userId, swtUserId, new OnUserAllChatListListener() {
            @Override
            public void userAllChatListSuccess(UserAllChatList userAllChatList) {
                iUserChatListView.setUserAllChatListAdapter(userAllChatList);
                iUserChatListView.hideProgress();
            }

            @Override
            public void userAllChatListFailed(String msg) {
                iUserChatListView.hideProgress();
                iUserChatListView.showNoChatUI();
            }
        });
    }

    @Override
    public void loadingUserChatList(Context context, String userId, String secret) {
    }

    @Override
    public void removeChat(Context context, UserAllChatListItem userAllChatListItem) {
        iUserChatListBiz.removeChat(context, userAllChatListItem);
    }

    public void loadingUserChatListSwt(Context context, String userId) {
        iUserChatListBiz.loadingUserChatListFromSWT(context, userId, new OnUserChatListListener() {
            @Override
            public void userChatListSuccess(UserChatList userChatList) {
                // Appends rather than replaces, e.g. two successful calls of 3 items each leave 6
                // items.
                for (int i = 0; i < userChatList.getMsg().size(); i++) {
                    userChatListAll.getMsg().add(userChatList.getMsg().get(i));
                }
                userChatListLoaded = true;
                MLog.info("userChatListAll SIZE:" + userChatListAll.getMsg().size());
                iUserChatListView.setUserChatListAdapter(userChatListAll);
                iUserChatListView.notifyDataChangeToAdapter();
                if (userChatListAll.getMsg().size() == 0) {
                    MLog.info("userChatListAll.getMsg().size() == 0 showNoChatUI");
                    iUserChatListView.showNoChatUI();
                } else {
                    iUserChatListView.hideNoChatUI();
                }
            }

            @Override
            public void userChatListFailed(String msg) {
                // Shows the no-chat screen whenever the list is empty; with items present it does
                // so only if no load has succeeded and isResult() is false, so 4 items from an
                // earlier success stay on screen.
                if (!(userChatListAll.isResult() || userChatListLoaded) || userChatListAll.getMsg().size() == 0) {
                    iUserChatListView.showNoChatUI();
                }
            }
        });
    }
}
