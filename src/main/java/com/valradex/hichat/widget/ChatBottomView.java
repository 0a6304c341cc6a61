/*
 * Text input bar at the bottom of the chat screen: an edit field with a length counter and inline
 * emoticon images, a send/share button, voice and image buttons, a two-page emoticon picker and a
 * retry banner. User actions become msgType codes sent to the single ActionListener from
 * addSendActionListener, which must be set before the user interacts. Each text change runs
 * afterTextChanged, which swaps the send and share buttons, redraws emoticon images and updates
 * the counter. The moreActionType codes are static and shared by every instance, so
 * setOnlyTextMode and setNormalChatMode switch the mode for all instances until the other is
 * called.
 */
package com.valradex.hichat.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valradex.R;
import com.valradex.adapter.EmotionListAdapter;
import com.valradex.hichat.common.EnumConstants;
import com.valradex.hichat.util.CommonUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <p>
 * Title: ChatBottomView
 * </p>
 * <p>
 * Description: 聊天界面中输入文字等的底部
 * </p>
 */
public class ChatBottomView extends RelativeLayout implements TextWatcher {

	/**
	 * Button states for changeMoreAction; setOnlyTextMode sets the first three to 4 and
	 * setNormalChatMode restores 0, 1 and 2, while moreActionEmo stays 3.
	 */
	public static final class moreActionType {
		public static int moreActionShare = 0;//分享
		public static int moreActionShareHide = 1;//分享隐藏
		public static int moreActionSend = 2;// 发送
		public static int moreActionEmo = 3;
	}

	public static final class msgType {
		public static final int moreAction = 0;// 更多
		public static final int sendMsg = 1;// 发送信息
		public static final int deleteDraft = 2;// 删除草稿
		public static final int scrollToBottom = 3;// 滚动到下方
		public static final int voice = 4;// 录音
		public static final int hideMoreActionView = 5;// 隐藏更多
		public static final int showImage = 6;// 显示图片
		public static final int retryChat = 7;// 重试
		public static final int voiceToText = 8;// 语音转成文字
	}

	private View convertView;
	private View chatInputContentLayout;
	private View chatRetryLayout;
	private TextView chatRetryHint;
	private View chatRetry;
	private ImageView actionSend;

	/**
	 * 发送文字按钮
	 */
	private TextView actionSendText;
	/**
	 * 纯文字模式下的发送按钮
	 */
	private TextView actionSendTextOnly;

	/**
	 * 发送按钮
	 */
	private View actionSendLayout;

	/**
	 * 图形按钮
	 */
	private ImageButton chatImage;

	/**
	 * 内容字数
	 */
	private TextView talkContCounter;

	/**
	 * 输入文本区域
	 */
	private EditText talkCont;

	private LinearLayout emotionToolBar;

	private ActionListener mListener;
	/**
	 * Holds the context this view was built with. The length toast in
	 * setCountTip uses it.
	 */
	private Context mContext;

	public ChatBottomView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater factory = LayoutInflater.from(context);
		convertView = factory.inflate(R.layout.hichat_bottom_action_send, this,
				true);
		mContext = context;
		chatInputContentLayout = convertView
				.findViewById(R.id.chat_input_content);
		chatRetryLayout = convertView.findViewById(R.id.chat_retry_layout);
		chatRetryHint = (TextView) convertView.findViewById(R.id.chat_retry_hint);
		chatRetry = convertView.findViewById(R.id.chat_retry);
		chatRetry.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mListener.doAction(msgType.retryChat);
			}
		});
		actionSend = (ImageView) convertView.findViewById(R.id.chat_send);
		actionSendText = (TextView) convertView
				.findViewById(R.id.chat_send_text);
		actionSendTextOnly = (TextView) convertView
				.findViewById(R.id.chat_send_text_only);
		actionSendLayout = convertView.findViewById(R.id.chat_send_layout);

		chatImage = (ImageButton) convertView.findViewById(R.id.chat_image);
		talkContCounter = (TextView) convertView
				.findViewById(R.id.chat_content_counter);
		talkCont = (EditText) convertView.findViewById(R.id.chat_content);
		talkCont.addTextChangedListener(ChatBottomView.this);
		talkCont.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The field's own handler runs first so tapping still moves the cursor and takes
				// focus, and the listener then consumes the event. This runs for every touch event
				// in a gesture, so the scroll and hide codes may be sent several times per tap.
				talkCont.onTouchEvent(event); // 保证用户可以手动的点talkcont获取焦点
				showEmotion(false);
				showKeyBoard(true);
				mListener.doAction(msgType.scrollToBottom);
				mListener.doAction(msgType.hideMoreActionView);
				// Trimmed content decides the button, so text made only of spaces shows share.
				if (getContent().length() > 0) {
					changeMoreAction(moreActionType.moreActionSend);
				} else {
					changeMoreAction(moreActionType.moreActionShare);
				}
				return true;
			}
		});
		emotionToolBar = (LinearLayout) convertView
				.findViewById(R.id.chat_emotionbar);

		chatImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mListener.doAction(msgType.showImage);
			}
		});
		convertView.findViewById(R.id.chat_voice).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mListener.doAction(msgType.voice);
			}
		});
		convertView.findViewById(R.id.chat_voice_to_text).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mListener.doAction(msgType.voiceToText);
			}
		});

		actionSendLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(getContent())) {// 文本为空，按分享按钮
					showEmotion(false);
					showKeyBoard(false);
					// In normal mode 2 != 0, so the listener gets moreAction; in text-only mode
					// both codes are 4, so it gets sendMsg even with empty text.
					mListener
							.doAction(moreActionType.moreActionSend != moreActionType.moreActionShare ? msgType.moreAction
									: msgType.sendMsg);
					return;
				}
				mListener.doAction(msgType.sendMsg);
			}
		});

	}

	public void setOnlyTextMode() {
		// These writes change the static codes for every ChatBottomView. With all three equal,
		// changeMoreAction always takes its send branch and, seeing 4, shows the text-only send
		// button.
		moreActionType.moreActionSend = 4;
		moreActionType.moreActionShareHide = 4;
		moreActionType.moreActionShare = 4;
		convertView.findViewById(R.id.chat_voice).setVisibility(View.GONE);
		changeMoreAction(moreActionType.moreActionSend);
	}

	public void setNormalChatMode() {
		moreActionType.moreActionShare = 0;
		moreActionType.moreActionShareHide = 1;
		moreActionType.moreActionSend = 2;
		chatImage.setVisibility(View.VISIBLE);
		convertView.findViewById(R.id.chat_voice).setVisibility(View.VISIBLE);
		actionSendText.setVisibility(View.VISIBLE);
		actionSendTextOnly.setVisibility(View.GONE);
		// Picks send or share from the current content under the restored codes.
		adjustingMoreAction();
	}

	/**
	 * Returns the trimmed text and clears the field, which through afterTextChanged switches back
	 * to share and hides the counter, then tells the listener to drop the draft. Blank text
	 * returns an empty string without clearing or notifying.
	 */
	public String getTextMsgForSend() {
		if (TextUtils.isEmpty(getContent())) {
			return "";
		}
		String retStr = getContent();
		talkCont.setText("");
		mListener.doAction(msgType.deleteDraft);
		return retStr;
	}

	/**
	 * Null or empty input leaves the field unchanged; the result is always null.
	 */
	public String setTextMsg(String str) {
		if (!TextUtils.isEmpty(str)) {
			talkCont.setText(str);
		}
		return null;
	}

	/**
	 * Returns null rather than an empty string when the trimmed content is blank.
	 */
	public String getTextMsg() {
		if (TextUtils.isEmpty(getContent())) {
			return null;
		}
		return getContent();
	}

	public void setTextMsgForSend(String str) {
		talkCont.setText(str);
	}

	@Override
	public void afterTextChanged(Editable s) {
		// The text is untrimmed here, unlike in getContent, so whitespace alone shows the send
		// button.
		if (TextUtils.isEmpty(s.toString())) {
			changeMoreAction(moreActionType.moreActionShare);
		} else {
			changeMoreAction(moreActionType.moreActionSend);
		}

		// Spans and the counter are redone on every edit, including edits made by setContent,
		// setEmoticon and deleteEmoticon.
		setEmoticonSpan(s);
		setCountTip(s.length());
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	/**
	 * Example: length 12 gives "12 / 1000"; the slash is at index 3, so only "12 " is colored. The
	 * toast fires only when the length equals EnumConstants.MESSAGE_MAX_LENGTH exactly.
	 */
	private void setCountTip(int length) {
		if (length == 0) {
			talkContCounter.setVisibility(View.GONE);
		} else {
			talkContCounter.setVisibility(View.VISIBLE);
			String tip = length + " / 1000";
			Spannable word = new SpannableString(tip);
			int end = tip.indexOf("/");
			word.setSpan(new ForegroundColorSpan(Color.parseColor("#91c3f2")),
					0, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			talkContCounter.setText(word);

			if (length == EnumConstants.MESSAGE_MAX_LENGTH) {
				Toast.makeText(mContext, R.string.chat_maxlength_toast_text,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Removes every ImageSpan first so text that no longer matches the emoticon pattern loses its
	 * image, then rescans the whole text and covers each match with its drawable.
	 */
	private void setEmoticonSpan(Editable str) {
		ImageSpan[] spans = str.getSpans(0, str.length(),
				ImageSpan.class);
		if (spans.length != 0) {
			for (int i = 0; i < spans.length; i++) {
				str.removeSpan(spans[i]);
			}
		}

		String textStr = str.toString();
		final Pattern expressionPattern = CommonUtils.buildEmoticonPattern();
		final Matcher matcher = expressionPattern.matcher(textStr);
		while (matcher.find()) {
			final String key = matcher.group();
			Drawable drawable = CommonUtils.getEmoticonsDrawable(key);
			ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
			int start = matcher.start();
			int end = matcher.end();
			str.setSpan(span, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		}
	}

	/**
	 * 显示键盘
	 */
	private void showKeyBoard(boolean isShow) {
		// Showing the keyboard focuses the field first so the keyboard has a target; hiding it
		// uses the field's window token.
		InputMethodManager mImm = (InputMethodManager) getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (isShow == true) {
			talkCont.setFocusable(true);
			talkCont.requestFocus();
			mImm.showSoftInput(talkCont, 0);
		} else {
			talkCont.clearFocus();
			mImm.hideSoftInputFromWindow(talkCont.getWindowToken(), 0);
		}
	}

	/**
	 * false always hides the picker. true toggles: an open picker closes and the keyboard returns,
	 * while a closed one hides the keyboard, opens, and has both pages rebuilt from scratch.
	 */
	public void showEmotion(boolean isShow) {
		if (!isShow) {
			emotionToolBar.setVisibility(View.GONE);
		} else {
			if (emotionToolBar.getVisibility() == View.VISIBLE) {
				emotionToolBar.setVisibility(View.GONE);
				showKeyBoard(true);
			} else {
				showKeyBoard(false);
				emotionToolBar.setVisibility(View.VISIBLE);

				LevelControlLayout mCellScrollView = (LevelControlLayout) convertView
						.findViewById(R.id.sl_controller1);
				final ImageView screen0 = (ImageView) convertView
						.findViewById(R.id.r1); // 下面的点
				final ImageView screen1 = (ImageView) convertView
						.findViewById(R.id.r2); // 下面的点

				// 设置下面的点点
				mCellScrollView
						.setOnScrollToScreen(new LevelControlLayout.OnScrollToScreenListener() {

							@Override
							public void doAction(int screenIndex) {
								// 记录当前表情页
								ChatBottomView.this.screenIndex = screenIndex;

								// Only indexes 0 and 1 update the dots, matching the two pages
								// added below.
								if (screenIndex == 0) {
									screen0.setImageDrawable(mContext
											.getResources()
											.getDrawable(
													R.drawable.hichat_emoticon_page_indicator_focus));
									screen1.setImageDrawable(mContext
											.getResources()
											.getDrawable(
													R.drawable.hichat_emoticon_page_indicator_nor));
								} else if (screenIndex == 1) {
									screen1.setImageDrawable(mContext
											.getResources()
											.getDrawable(
													R.drawable.hichat_emoticon_page_indicator_focus));
									screen0.setImageDrawable(mContext
											.getResources()
											.getDrawable(
													R.drawable.hichat_emoticon_page_indicator_nor));
								}
							}
						});

				// 防止重复加载
				if (mCellScrollView.getChildCount() != 0) {
					mCellScrollView.removeAllViews();
				}

				// Page one uses emoticonIdList and page two uses emoticonIdList1, both in
				// five-column grids whose delete button and cells route to deleteEmoticon and
				// setEmoticon.
				int[] emoticonIdList = Emotion.emoticonIdList;
				View layout = LayoutInflater.from(getContext()).inflate(
						R.layout.hichat_emotion_flipper, null, false);
				GridView gridView = (GridView) layout
						.findViewById(R.id.gridview);
				gridView.setNumColumns(5);
				ImageView deleteImage = (ImageView) layout
						.findViewById(R.id.emoticon_delete);
				deleteImage.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						deleteEmoticon();
					}
				});
				gridView.setAdapter(new EmotionListAdapter(getContext(),
						emoticonIdList));
				gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						setEmoticon(position);
					}
				});
				mCellScrollView.addView(layout);
				emoticonIdList = Emotion.emoticonIdList1;
				layout = LayoutInflater.from(getContext()).inflate(
						R.layout.hichat_emotion_flipper1, null, false);
				gridView = (GridView) layout.findViewById(R.id.gridview);
				gridView.setNumColumns(5);

				deleteImage = (ImageView) layout
						.findViewById(R.id.emoticon_delete);
				deleteImage.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						deleteEmoticon();
					}
				});
				gridView.setAdapter(new EmotionListAdapter(getContext(),
						emoticonIdList));
				gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						setEmoticon(position);
					}
				});
				mCellScrollView.addView(layout);
				mCellScrollView.setDefaultScreen(0);
			}
		}
	}

	/**
	 * Page last reported by the scroll listener, starting at 0; setEmoticon uses it to offset grid
	 * positions.
	 */
	private int screenIndex;

	/**
	 * Send is checked first: in text-only mode all codes are 4, so 4 always shows the text-only
	 * button. Share and share-hide both show the share icon; a code that matches none, such as 3
	 * in normal mode, changes nothing.
	 */
	public void changeMoreAction(int actionType) {
		if (actionType == moreActionType.moreActionSend) {
			actionSend.setVisibility(View.GONE);
			if (actionType == 4) {
				actionSendTextOnly.setVisibility(View.VISIBLE);
				actionSendText.setVisibility(View.GONE);
			} else {
				actionSendTextOnly.setVisibility(View.GONE);
				actionSendText.setVisibility(View.VISIBLE);
			}
		} else if (actionType == moreActionType.moreActionShare) {
			actionSend.setImageResource(R.drawable.hichat_btn_share);
			actionSend.setVisibility(View.VISIBLE);
			actionSendTextOnly.setVisibility(View.GONE);
			actionSendText.setVisibility(View.GONE);
		} else if (actionType == moreActionType.moreActionShareHide) {
			actionSend.setImageResource(R.drawable.hichat_btn_share);
			actionSend.setVisibility(View.VISIBLE);
			actionSendTextOnly.setVisibility(View.GONE);
			actionSendText.setVisibility(View.GONE);
		}
	}

	/**
	 * 隐藏当前view
	 */
	public void hiden() {
		setVisibility(View.GONE);
	}

	/**
	 * Hides the keyboard and the picker together.
	 */
	public void hidenEmoticon() {
		showKeyBoard(false);
		showEmotion(false);
	}

	public boolean emoticonIsVisible() {
		return emotionToolBar.getVisibility() == View.VISIBLE;
	}

	/**
	 * 显示该view
	 */
	public void show() {
		setVisibility(View.VISIBLE);
	}

	/**
	 * 自适应底下更多操作的按钮是否显示
	 */
	public void adjustingMoreAction() {
		if (getContent().length() > 0) {
			changeMoreAction(moreActionType.moreActionSend);
		} else {
			changeMoreAction(moreActionType.moreActionShare);
		}
	}

	/**
	 * 获取内容
	 */
	public String getContent() {
		// Trimmed, so leading and trailing whitespace is ignored by every check built on this
		// method.
		return talkCont.getText().toString().trim();
	}

	/**
	 * 设置内容
	 * 
	 * @param content
	 */
	public void setContent(String content) {
		talkCont.setText(content);
		// Puts the cursor after the new text; content must not be null.
		talkCont.setSelection(content.length());
	}

	/**
	 * 设置输入框是否可用，不可用时显示重试/结束提示
	 * 
	 * @param b
	 *            true为可用，反之显示提示
	 * @param state
	 *            提示状态
	 */
	public void setTalkEditGone(boolean b, String state) {
		// Disabling shows the banner: "fail" shows the failure hint without a retry button, "over"
		// shows the finished hint without one, and any other state shows the retry hint with the
		// button. state must be non-null when b is false.
		if (b) {
			chatRetryLayout.setVisibility(View.GONE);
		} else {
			chatRetryLayout.setVisibility(View.VISIBLE);
			if (state.equals("fail")){
				chatRetry.setVisibility(View.GONE);
				chatRetryHint.setText(getResources().getString(R.string.chat_swt_failed));
			} else if (state.equals("over")){
				chatRetry.setVisibility(View.VISIBLE);
				chatRetryHint.setText(getResources().getString(R.string.chat_finish));
				chatRetry.setVisibility(View.GONE);
			} else {
				chatRetry.setVisibility(View.VISIBLE);
				chatRetryHint.setText(getResources().getString(R.string.chat_hint_retry));
			}
		}
		talkCont.setEnabled(b);
	}

	private void deleteEmoticon() {
		// Sends a synthetic delete key-down to the field so it removes text before the cursor the
		// same way the delete key would.
		KeyEvent localKeyEvent = new KeyEvent(0L, 0L, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL,
				0, 0, 0, 0, 6);
		talkCont.dispatchKeyEvent(localKeyEvent);
	}

	private void setEmoticon(int position) {
		String emoticon = null;
		// Page one holds emoticonList[0..13] and page two the next 9 from index 14; for example,
		// page two position 2 is index 16. Positions past those are ignored.
		if (screenIndex == 0) {
			if (position >= 14){
				return;
			}
			emoticon = Emotion.emoticonList[position];
		} else {
			if (position >= 9){
				return;
			}
			emoticon = Emotion.emoticonList[position + 14];
		}

		int start = talkCont.getSelectionStart(); // 获取焦点的位置
		Editable editText = talkCont.getEditableText();
		// Skips the insert if it would pass the limit; for example, with a limit of 1000 and 995
		// characters, a 6-character emoticon is blocked but a 5-character one fits.
		if (emoticon.length() > EnumConstants.MESSAGE_MAX_LENGTH - editText.length()) {
			return;
		}
		// With no cursor, or the cursor at the end, the emoticon is appended; otherwise it is
		// inserted at the cursor.
		if (start < 0 || start >= editText.length()) {
			editText.append(emoticon);
		} else {
			editText.insert(start, emoticon);
		}
	}

	/**
	 * 添加回调监听
	 * 
	 * @param listener
	 */
	public void addSendActionListener(ActionListener listener) {
		this.mListener = listener;
	}

	/**
	 * 设置输入框中的默认字
	 * 
	 * @param str
	 *            默认文字内容
	 */
	public void setTalkContHint(CharSequence str) {
		if (str != null) {
			talkCont.setHint(str);
		}
	}

	/**
	 * On each broadcast, appends "@" plus the fromName extra and a colon to the trimmed content
	 * and moves the cursor to the end; for example, "hi" with fromName x gives "hi@x:".
	 */
	public class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String fromName = intent.getStringExtra("fromName");
			String str = getContent() + "@" + fromName
					+ ":";
			talkCont.requestFocus();
			setContent(str);
		}
	}
}
