/*
 * Panel of extra chat actions shown under the input bar, with two entries each sized to a quarter
 * of the screen width. Clicks are mapped to msgType codes and passed to the ActionListener set
 * through addSendActionListener, which must be registered before any click. Taking a photo is
 * refused with a toast when the SD card is unavailable.
 */
package com.valradex.hichat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.valradex.R;
import com.valradex.hichat.util.Common;
import com.valradex.hichat.util.FileEx;

/**
 * <p>
 * Title: SendActionView
 * </p>
 * <p>
 * Description: 底部图片,照相等按钮
 * </p>
 */
public class ChatBottomMoreActionView extends LinearLayout implements
		View.OnClickListener {

	public static final class msgType {
		public static final int imageEmotion = 1;
		public static final int takePhoto = 2;
		public static final int recordVideo = 3;
		public static final int location = 4;
	}

	private View imageEmotion;
	private View takePhoto;
	private ActionListener mListener; // 按钮回调

	public ChatBottomMoreActionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater factory = LayoutInflater.from(context);
		View convertView = factory.inflate(R.layout.hichat_bottom_action_more,
				this, true);

		imageEmotion = convertView.findViewById(R.id.chat_image_emotion);
		takePhoto = convertView.findViewById(R.id.chat_take_phote);
		DisplayMetrics mertics = getResources().getDisplayMetrics();

		// Quarter of the display width in pixels; for example, a 1080-pixel-wide display gives 270
		// per entry.
		imageEmotion.getLayoutParams().width = mertics.widthPixels / 4;
		takePhoto.getLayoutParams().width = mertics.widthPixels / 4;
		imageEmotion.setOnClickListener(this);
		takePhoto.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int action = getActionType(v);
		// Only the photo entry needs the SD card; when the card is missing, the listener is not
		// called.
		if (v.equals(takePhoto)) {// 拍照
			if (!FileEx.getSDCardStatus()) {// SD卡不可用
				Common.toastShow(v.getContext(), R.string.chat_lose_sdcard);
				return;
			}
		}
		mListener.doAction(action);
	}

	/**
	 * Maps the clicked view to its code by identity; any other view yields 0, which matches no
	 * msgType constant.
	 */
	private int getActionType(View v) {
		int action = 0;
		if (v == imageEmotion) {
			action = msgType.imageEmotion;
		} else if (v == takePhoto) {
			action = msgType.takePhoto;
		}
		return action;
	}

	/**
	 * 判断View是否已经显示
	 * 
	 * @return
	 */
	public boolean isVisible() {
		if (getVisibility() == View.VISIBLE)
			return true;
		return false;
	}

	public void hiden() {
		setVisibility(View.GONE);
	}

	/**
	 * 显示View
	 */
	public void show() {
		setVisibility(View.VISIBLE);
	}

	/**
	 * 添加listener
	 * 
	 * @param listener
	 *            右侧btn的监听
	 */
	public void addSendActionListener(ActionListener listener) {
		this.mListener = listener;
	}
}
