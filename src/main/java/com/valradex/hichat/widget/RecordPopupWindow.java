/*
 * Shows a centred popup over a parent view while voice is recorded, displaying elapsed time, a
 * volume or cancel icon and a hint text. The constructor builds the popup once.
 * startRecordAndShowWindow or showWindow display it, setTime, setVoice and the two cancel-hint
 * setters update it while shown, and dissWindow hides it. isShow only reflects the isdismissed
 * flag kept by these calls.
 */
package com.valradex.hichat.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valradex.R;

/**
 * 点击语音按钮后弹出语音记录界面窗体
 */
public class RecordPopupWindow {
    /**
     * Starts false, so isShow returns true before any show; only dissWindow sets it, so a
     * dismissal by other means leaves it false.
     */
    private boolean     isdismissed  = false;
    private Context     mContext;
    private View        mParent;
    private View        mContentView;
    private PopupWindow mPopWindow;
    private ImageView   ivImage;                 // 语音记录图像
    private TextView    tvAudioTime;             // 语音记录时间
    private TextView    cancelTips;              // 取消语音记录提示

    private LayoutInflater mInflater;

    public RecordPopupWindow(Context context, View parent) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mParent = parent;

        constructRecordWinsow();
    }

    /**
     * 构建语音记录窗体
     */
    private void constructRecordWinsow() {
        // Inflated with no parent, so the root's own layout size is not applied; the popup size
        // comes from the two dimension resources instead.
        mContentView = mInflater.inflate(R.layout.hichat_record, null);
        ivImage = (ImageView) mContentView.findViewById(R.id.voice_rcd_hint_anim);
        tvAudioTime = (TextView) mContentView.findViewById(R.id.AudioTime);
        cancelTips = (TextView) mContentView.findViewById(R.id.cancel_tips);
        int width = mContext.getResources().getDimensionPixelOffset(R.dimen.RECORD_POPWIN_WIDTH);
        int height = mContext.getResources().getDimensionPixelOffset(R.dimen.RECORD_POPWIN_HEIGHT);
        mPopWindow = new PopupWindow(mContentView, width, height);

    }

    /**
     * 记录语音并显示窗体
     */
    public void startRecordAndShowWindow() {

        isdismissed = false;

        // Focusable and touchable are changed after showing; PopupWindow applies such changes on
        // the next show or update() call.
        mPopWindow.showAtLocation(mParent, Gravity.CENTER, 0, 0);
        // 设置其不能获取到Focus
        mPopWindow.setFocusable(false);

        mPopWindow.setTouchable(false);// 设置popWindow不可点击

        // Resets the icon and hint to the slide-up-to-cancel state, the same as
        // setMotionUpToCancel, so a recording started here never begins in the cancel state.
        ivImage.setBackgroundResource(R.drawable.hichat_recording_audio_ic);
        cancelTips.setText(mContext.getString(R.string.chat_audio_up_motion_release));
        cancelTips.setTextColor(mContext.getResources().getColor(R.color.white));

    }

    /**
     * 显示窗体
     */
    public void showWindow() {

        // Unlike startRecordAndShowWindow, this leaves icon, hint and time as they were.
        isdismissed = false;

        mPopWindow.showAtLocation(mParent, Gravity.CENTER, 0, 0);
        // 设置其不能获取到Focus

        mPopWindow.setFocusable(false);

        mPopWindow.setTouchable(false);// 设置popWindow不可点击

    }

    /**
     * 关闭窗体
     */
    public void dissWindow() {

        isdismissed = true;
        mPopWindow.dismiss();

    }

    /**
     * 窗体是否显示
     *
     * @return true:显示 false:没显示
     */
    public boolean isShow() {
        return !isdismissed;
    }

    /**
     * 设置语音记录的时间
     *
     * @param time 语音记录的时间
     */
    public void setTime(String time) {
        tvAudioTime.setText(time);
    }

    /**
     * 设置提示信息为：手指上滑，取消发送
     */
    public void setMotionUpToCancel() {
        ivImage.setBackgroundResource(R.drawable.hichat_recording_audio_ic);
        cancelTips.setText(mContext.getString(R.string.chat_audio_up_motion_release));
        cancelTips.setTextColor(mContext.getResources().getColor(R.color.white));
    }

    /**
     * 设置提示信息为：松开手指，取消发送
     */
    public void setReleaseToCancel() {
        // Cancel state: a different icon and blue hint text; setMotionUpToCancel switches back.
        ivImage.setBackgroundResource(R.drawable.hichat_recording_audio_ic_cancel);
        cancelTips.setText(mContext.getString(R.string.chat_audio_finger_up_release));
        cancelTips.setTextColor(mContext.getResources().getColor(R.color.blue));
    }

    /**
     * 设置音量大小指示图标
     *
     * @param level 音量大小 ( level <= 4 )
     */
    public void setVoice(int level) {

        // Levels 0 to 4 map to icons 01 to 05; any other value, negative or above 4, leaves the
        // current icon unchanged, including a cancel icon.
        if (level == 0) {
            ivImage.setBackgroundResource(R.drawable.hichat_voice_icon_01);
        } else if (level == 1) {
            ivImage.setBackgroundResource(R.drawable.hichat_voice_icon_02);
        } else if (level == 2) {
            ivImage.setBackgroundResource(R.drawable.hichat_voice_icon_03);
        } else if (level == 3) {
            ivImage.setBackgroundResource(R.drawable.hichat_voice_icon_04);
        } else if (level == 4) {
            ivImage.setBackgroundResource(R.drawable.hichat_voice_icon_05);
        }
    }
}
