/*
 * Bottom bar of the chat screen in voice mode: a press-and-hold area drives recording, and two
 * buttons switch back to text input or toggle sharing. Every gesture and click is reported as a
 * msgType code to the single ActionListener given to addTouchListener, which must be set before
 * the user touches anything. mTouchSend tracks whether releasing now would send or cancel; a press
 * sets it, and moving above or back below the top edge of the press area flips it.
 */
package com.valradex.hichat.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.valradex.R;

/**
 * <p>
 * Title: ChatBottomAudioView.java
 * </p>
 * <p>
 * Description: 语音消息别按住时的底部布局
 * </p>
 */
public class ChatBottomAudioView extends RelativeLayout implements
		View.OnTouchListener {
	/**
	 * Codes passed to doAction; values 3 and 4 report a change in the pending outcome while the
	 * finger is still down, not the release itself.
	 */
	public static final class msgType {
		public static final int STARTRECORD = 0;// 按住开始录音
		public static final int SENDRECORD = 1;// 松开手指后发送录音
		public static final int CANCELRECORD = 2;// 松开手指后取消录音
		public static final int FINGERUPTOCANCELRECORD = 3;// 手指滑出按钮后，松开取消录音
		public static final int MOTIONUPTOCANCELRECORD = 4;// 手指滑入按钮后，松开发送录音
		public static final int ACTION_SHARE = 5;
		public static final int ACTION_INPUT = 6;
		public static final int ACTION_AODIO_TO_TEXT = 7;
	}

	/**
	 * Icon states for changeMoreAction; any other value leaves the share icon as it is.
	 */
	public static final class moreActionType {
		public static final int moreActionShare = 0;//分享
		public static final int moreActionShareHide = 1;
	}

	private View convertView;
	private ImageButton actionKeyboard;
	private ImageButton actionShare;

	private ActionListener mListener; // 按钮回调
	private boolean mTouchSend = false; // 是否手指是否滑动到了发送区域

	public ChatBottomAudioView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater factory = LayoutInflater.from(context);
		convertView = factory.inflate(R.layout.hichat_bottom_action_audio,
				this, true);
		actionKeyboard = (ImageButton) convertView
				.findViewById(R.id.chat_keyboard);
		actionShare = (ImageButton) convertView.findViewById(R.id.chat_share);
		convertView.findViewById(R.id.chat_audio_press).setOnTouchListener(this);
		actionKeyboard.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mListener.doAction(msgType.ACTION_INPUT);
			}
		});
		actionShare.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mListener.doAction(msgType.ACTION_SHARE);
			}
		});
	}

	public void changeMoreAction(int actionType) {
		if (actionType == moreActionType.moreActionShare) {
			actionShare.setImageResource(R.drawable.hichat_btn_share);
		} else if (actionType == moreActionType.moreActionShareHide) {
			actionShare.setImageResource(R.drawable.hichat_btn_share_hidden);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction();
		// A new press always starts in the send state.
		if (action == MotionEvent.ACTION_DOWN) {
			mTouchSend = true;
			mListener.doAction(msgType.STARTRECORD);
		} else if (action == MotionEvent.ACTION_UP) {
			if (mTouchSend) {
				mListener.doAction(msgType.SENDRECORD);
			} else {
				mListener.doAction(msgType.CANCELRECORD);
			}
		} else if (action == MotionEvent.ACTION_CANCEL) {
			mListener.doAction(msgType.CANCELRECORD);
		} else if (action == MotionEvent.ACTION_MOVE) {
			Rect r = new Rect();
			v.getGlobalVisibleRect(r);
			// Example: with the area's top at 1500, moving to 1450 switches to cancel, and
			// returning to 1520 switches back to send. Only leaving upward counts, and y equal to
			// the top changes nothing.
			int y = (int) event.getRawY();
			/**
			 * 手指移出按钮上方时松开取消录音，移回按钮内时松开发送录音
			 */
			if (y < r.top && mTouchSend) {
				mTouchSend = false;
				mListener.doAction(msgType.FINGERUPTOCANCELRECORD);
			} else if (y > (r.top) && !mTouchSend) {
				mTouchSend = true;
				mListener.doAction(msgType.MOTIONUPTOCANCELRECORD);
			}
		}
		// Returning false leaves the event to the view's own touch handling as well.
		return false;
	}

	/**
	 * 隐藏该View
	 */
	public void hiden() {
		setVisibility(View.GONE);
	}

	/**
	 * 判断View是否显示
	 */
	public boolean isShow() {
		if (getVisibility() == View.VISIBLE)
			return true;
		return false;
	}

	/**
	 * 显示该View
	 */
	public void show() {
		setVisibility(View.VISIBLE);
	}

	/**
	 * 添加TouchListener
	 * 
	 * @param listener
	 */
	public void addTouchListener(ActionListener listener) {
		// Replaces any earlier listener, so only one receives events.
		this.mListener = listener;
	}
}
