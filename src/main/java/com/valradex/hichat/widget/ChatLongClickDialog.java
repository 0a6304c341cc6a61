/*
 * Shows a small floating menu for a long-pressed chat message, offering copy and, for failed
 * messages, resend. A caller stores the message with setMsg, positions the dialog with
 * setLocation, then calls show. setLocation reads the message status, so setMsg must come before
 * it. A tap on either button closes the dialog and passes an ActionType code to the single
 * registered ActionListener.
 */
package com.valradex.hichat.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.valradex.R;
import com.valradex.hichat.model.LocalMessageInfo;
import com.valradex.hichat.util.Common;

/**
 * 聊天长点击事件对话框
 */
public class ChatLongClickDialog implements View.OnClickListener {

    private ActionListener listener;
    private LocalMessageInfo msg;
    private Context         mContext;
    private Dialog          mDialog;
    private ImageView       copy;
    private ImageView       resend;

    /**
     * Inflates the layout once; the copy and resend views are kept and reused across shows, and
     * this object handles both buttons' clicks.
     */
    public ChatLongClickDialog(Context context) {
        mContext = context;
        mDialog = new Dialog(mContext, R.style.Theme_chat_dialog);
        mDialog.setContentView(R.layout.hichat_long_click_dialog);
        copy = (ImageView) mDialog.findViewById(R.id.copy);
        resend = (ImageView) mDialog.findViewById(R.id.resend);
        copy.setOnClickListener(this);
        resend.setOnClickListener(this);
    }

    /**
     * Places the dialog's top-left corner relative to the touch point (x, y) in pixels, centring
     * it horizontally over x and lifting it above y; it dereferences msg, so it fails if no
     * message was set.
     */
    public void setLocation(int x, int y) {

        int status = msg.getStatus();
        int count = 0;

        // 状态 2：发送失败，可重发
        if (status == LocalMessageInfo.STATUS_TO_FAILED) {
            resend.setVisibility(View.VISIBLE);
        } else {
            resend.setVisibility(View.GONE);
        }

        // The width estimate is 44dp per visible button plus 4dp, e.g. with both buttons visible
        // count is 2, width 92dp, so x moves left by the pixel value of 46dp.
        if (copy.getVisibility() == View.VISIBLE) {
            count++;
        }
        if (resend.getVisibility() == View.VISIBLE) {
            count++;
        }
        mDialog.getWindow().setGravity(Gravity.LEFT | Gravity.TOP);
        WindowManager.LayoutParams params = mDialog.getWindow().getAttributes();
        // 设置框的位置和宽高
        params.x = x - (Common.dp2px(mContext, 4 + count * 44)) / 2;
        params.y = y - (Common.dp2px(mContext, 52.0F));
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // These flags let the window be positioned even where it would reach past the screen
        // edges.
        params.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        mDialog.getWindow().setAttributes(params);
        mDialog.setCancelable(true);
    }

    public void addActionListener(ActionListener actionListener) {
        listener = actionListener;
    }

    public void setMsg(LocalMessageInfo m) {
        msg = m;
    }

    public LocalMessageInfo getMsg() {
        return msg;
    }

    /**
     * Sets resend visibility again, overriding what setLocation chose from the status, so
     * whichever of the two runs last decides; the offset in setLocation was computed from the
     * button count at the time it ran.
     */
    public ChatLongClickDialog show(boolean resendEnable) {
        if (resendEnable) {
            resend.setVisibility(View.VISIBLE);
        } else {
            resend.setVisibility(View.GONE);
        }
        mDialog.show();
        mDialog.setCancelable(true);
        // 点击其它地方可取消
        mDialog.setCanceledOnTouchOutside(true);
        return this;
    }

    public ChatLongClickDialog setCancelable(boolean cancelable) {
        mDialog.setCancelable(cancelable);
        return this;
    }

    public void dismiss() {
        mDialog.dismiss();
    }

    /**
     * Action codes passed to ActionListener.doAction; this dialog sends only ACTION_COPY and
     * ACTION_RESEND.
     */
    public static class ActionType {
        public static final int ACTION_COPY    = 0;
        public static final int ACTION_FORWARD = 1;
        public static final int ACTION_DELETE  = 2;
        public static final int ACTION_RESEND  = 3;
    }

    @Override
    public void onClick(View v) {
        // Dismisses before notifying, so the listener runs with the menu already closed; with no
        // listener registered a tap only closes it.
        dismiss();
        switch (v.getId()) {
        case R.id.copy:
            if (listener != null) {
                listener.doAction(ActionType.ACTION_COPY);
            }
            break;
        case R.id.resend:
            if (listener != null) {
                listener.doAction(ActionType.ACTION_RESEND);
            }
            break;
        default:
            break;
        }
    }

}
