/*
 * Opens and closes the dialog-style activities that alert the user to new messages and reminders.
 * `showPopupWindow` sends type 6 to `RemindDialogActivity` with `depart_type`, and every other
 * type to `NewMsgDialogActivity` with the question text when a reply is supplied.
 * `hidePopupWindow` works through each activity's static `instance` field. Type 6 clears a
 * notification and finishes the remind dialog, 0 finishes both dialogs, and any other type
 * finishes only the new-message dialog. Both activities are started with `FLAG_ACTIVITY_NEW_TASK`,
 * which Android requires when the context is not an Activity.
 */
package com.valradex.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.valradex.activity.NewMsgDialogActivity;
import com.valradex.activity.RemindDialogActivity;
import com.valradex.bean.GetQuestionReplyResult;
import com.valradex.receiver.NewMsgService;

public class MedSysWinUtil {

    /**
     * These constants are the `mNoticeType` values. Only `newMsgTpe_remind_push` (6) gets special
     * handling here, and `hidePopupWindow` also treats 0 as its own case.
     */
    public static final int newMsgTpe_swt = 1;//我方接到新消息
    public static final int newMsgTpe_zixun = 2;//我方用户自己问话，他方回复了消息
    public static final int newMsgTpe_med = 3;//他方接到新消息
    public static final int newMsgTpe_swt_direct = 4;//我方直接发给他方消息

    public static final int newMsgTpe_swt_direct_push = 5;//我方直接发给他方，推送
    public static final int newMsgTpe_remind_push = 6;//提醒推送

    private static View mView = null;

    public static Boolean isShown = false;

    /**
     * The caller's `bundle` is changed in place: `mTalkType` is always added, and `depart_type` or
     * `questionString` depending on the branch.
     */
    public static void showPopupWindow(Context context, Bundle bundle, GetQuestionReplyResult replyResult, int mNoticeType,int depart_type) {
        if (mNoticeType == newMsgTpe_remind_push) {
            Intent resultIntent = new Intent(context, RemindDialogActivity.class);
            // `depart_type` is added only for reminders. The new-message branch ignores the
            // argument.
            bundle.putInt("depart_type",depart_type);
            bundle.putInt("mTalkType",mNoticeType);
            resultIntent.putExtras(bundle);
            resultIntent.setFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(resultIntent);
        } else {
            Intent resultIntent = new Intent(context, NewMsgDialogActivity.class);
            // If replyResult is given, replyResult.getMsg() must be non-null.
            if (replyResult != null)
                bundle.putCharSequence("questionString", replyResult.getMsg().getQuestion());
            bundle.putInt("mTalkType",mNoticeType);
            resultIntent.putExtras(bundle);
            resultIntent.setFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(resultIntent);
        }
    }

    public static void hidePopupWindow(int mNoticeType) {
        if (mNoticeType == newMsgTpe_remind_push) {
            NewMsgService.clearNoti(-100);
            if (RemindDialogActivity.instance!= null && !RemindDialogActivity.instance.isFinishing()){
                RemindDialogActivity.instance.finish();
            }
        } else {
            // Type 0 is the only value that closes both dialogs at once.
            if (mNoticeType == 0){
                if (NewMsgDialogActivity.instance!= null && !NewMsgDialogActivity.instance.isFinishing()){
                    NewMsgDialogActivity.instance.finish();
                }
                if (RemindDialogActivity.instance!= null && !RemindDialogActivity.instance.isFinishing()){
                    RemindDialogActivity.instance.finish();
                }
            }else{
                if (NewMsgDialogActivity.instance!= null && !NewMsgDialogActivity.instance.isFinishing()){
                    NewMsgDialogActivity.instance.finish();
                }
            }
        }
    }

}
