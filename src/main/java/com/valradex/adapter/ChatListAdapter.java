/*
 * Renders a chat conversation from a database cursor into list rows, one of fourteen row layouts
 * per message, and sends taps on links, invites and reward text to the owning activity. Row type
 * comes from getDisplayType (sender and attachment type) and can be overridden by a "[location]"
 * or "[order]" subject prefix read from the cursor's current row. getView inflates, caches holders
 * and binds every row itself, reading messages through getMsg, which caches one LocalMessageInfo
 * per position and counts user and doctor messages. changeCursor swaps in new data, clears that
 * cache and resets the counts. Taps become Message objects sent to the handler of whichever
 * activity webflag selects.
 */
package com.valradex.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.valradex.R;
import com.valradex.activity.AwardDocAcitvity;
import com.valradex.activity.ChatListActivity;
import com.valradex.activity.WebChatListActivity;
import com.valradex.hichat.HiChatSdk;
import com.valradex.hichat.business.dao.Config;
import com.valradex.hichat.business.dao.DBUtils;
import com.valradex.hichat.common.EnumConstants;
import com.valradex.hichat.common.Helper;
import com.valradex.hichat.model.LocalMessageInfo;
import com.valradex.hichat.util.CommonUtils;
import com.valradex.hichat.util.DataUtils;
import com.valradex.hichat.util.DateTool;
import com.valradex.utils.MixPanelUtil;
import com.valradex.utils.RegExUtil;
import com.valradex.utils.TimeUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.regex.Matcher;

public final class ChatListAdapter extends CursorAdapter implements
		AbsListView.OnScrollListener {

	/**
	 * Exactly one of this and mWebActivity is non-null, chosen by the constructor flag, so every
	 * dereference must first check webflag.
	 */
	protected final WeakReference<ChatListActivity> mActivity;
	protected final WeakReference<WebChatListActivity> mWebActivity;
	/**
	 * Starts true, so isEmpty reports false and the list's empty state stays hidden until
	 * setLoading(false) is called.
	 */
	private boolean mLoading = true;
	private LayoutInflater mInflater = null;
	private Context mContext = null;
	/**
	 * Incremented in getMsg only the first time a position is cached, so together with docMsgCount
	 * it counts distinct positions read since the last changeCursor, not all rows in the cursor.
	 */
	private int userMsgCount;
	private int docMsgCount;
	/**
	 * The adapter's own cursor; getCount, getItem, getItemId and the row type lookup all read this
	 * field.
	 */
	protected Cursor mCursor;
	/**
	 * getItemId reads the row id from this column index and looks up "_id" only while the value is
	 * negative.
	 */
	protected int mRowIDColumn;
	private boolean webflag = false;
	private Bitmap doctorAvatar;
	/**
	 * Shorter side of the screen in pixels, recomputed on each getView; setPicView caps images at
	 * 3/7 or 2/7 of it, e.g. 1080 gives limits of 462 and 308 pixels.
	 */
	private int width = 0;
	private Bitmap userAvatar;
	/**
	 * Static, so every adapter instance shows the same name in the name label of incoming rows.
	 */
	private static String doctorName;
	/** from: text */
	private final int NMS_TEXT_FROM_VIEW = 0;
	/** from: picture */
	private final int NMS_PIC_FROM_VIEW = 1;
	/** from: audio */
	private final int NMS_AUDIO_FROM_VIEW = 2;
	/** from: video */
	private final int NMS_VIDEO_FROM_VIEW = 3;
	/** from: location */
	private final int NMS_LOCATION_FROM_VIEW = 4;
	/** to: text */
	private final int NMS_TEXT_TO_VIEW = 5;
	/** to: picture */
	private final int NMS_PIC_TO_VIEW = 6;
	/** to: audio */
	private final int NMS_AUDIO_TO_VIEW = 7;
	/** to: video */
	private final int NMS_VIDEO_TO_VIEW = 8;
	/** to: location */
	private final int NMS_LOCATION_TO_VIEW = 9;
	/** from: reservation */
	private final int NMS_RESERVATION_FROM_VIEW = 10;
	/** from: tint invite */
	private final int NMS_TINT_INVITE = 12;
	/** from: ads picture */
	private final int NMS_PIC_ADS = 13;
	/** from: system prompt */
	private final int NMS_SYSTEM_PROMPT = 14;
	

	/**
	 * ListView requires every value from getItemViewType to be below the type count, so this must
	 * stay above the highest row type, 14.
	 */
	private final int NMS_READ_MODE_MAX = 15;

	/**
	 * Keyed by list position, so entries belong only to the current cursor and must be cleared
	 * whenever it changes.
	 */
	private HashMap<Integer, LocalMessageInfo> mMsgCache;

	private final int MSG_FROM = 0;
	private final int MSG_TO = 1;

	/**
	 * The context must be a WebChatListActivity when flag is true and a ChatListActivity
	 * otherwise, or the cast throws ClassCastException.
	 */
	public ChatListAdapter(Context context, boolean flag) {
		super(context, null, false);
		webflag = flag;
		if (webflag) {
			mWebActivity = new WeakReference<WebChatListActivity>(
					(WebChatListActivity) context);
			mActivity = null;
		} else {
			mWebActivity = null;
			mActivity = new WeakReference<ChatListActivity>(
					(ChatListActivity) context);
		}
		mInflater = LayoutInflater.from(context);
		mContext = context;
		mMsgCache = new HashMap<Integer, LocalMessageInfo>();
	}

	/**
	 * Rather than requerying the cursor in place, asks the owning activity to start its query
	 * again.
	 */
	@Override
	public void onContentChanged() {
		if (webflag)
			mWebActivity.get().startQuery();
		else
			mActivity.get().startQuery();
	}

	public void setLoading(boolean loading) {
		mLoading = loading;
	}

	@Override
	public boolean isEmpty() {
		// While loading or before any cursor exists, reports non-empty so the list does not show
		// its empty view prematurely.
		if ((getCursor() == null) || mLoading) {
			return false;
		} else {
			return super.isEmpty();
		}
	}

	@Override
	public int getViewTypeCount() {
		// Fixed count that covers all type values the adapter can return, including the location,
		// reservation and prompt overrides.
		return NMS_READ_MODE_MAX;
	}

	/**
	 * 判断消息类型方法
	 */
	@Override
	public int getItemViewType(int position) {
		// The list recycles rows by this value, which matches the type getView binds. Without
		// a cursor -1 is returned, which ListView treats as a type it never recycles.
		int viewType = -1;
		if (mCursor != null) {
			// The move is required because getItemViewTypeViaMsg reads the subject column from the
			// cursor's current row, and getMsg may return a cached message without moving the
			// cursor.
			mCursor.moveToPosition(position);
			viewType = getItemViewTypeViaMsg(getMsg(position));
		}

		return viewType;
	}
	
	
	/**
	 * Returns a formatted time only when this message starts a new time group. Position 0 always
	 * shows one; for a later position, if the previous message is at t and this one at t plus a
	 * gap no larger than EnumConstants.TIME_GAP, it returns null and setTimeView hides the label.
	 */
	public String getTime(int position, long lMessageTime){
		boolean bNeedShow = true;
		if (position != 0) {
			long lastTime = getMsg(position-1).getTime().longValue();
			if (lMessageTime - lastTime <= EnumConstants.TIME_GAP) {
				bNeedShow = false;
			}
		}
		else{
			bNeedShow = true;
		}
		if(bNeedShow){
			return TimeUtil.getCurrentFormatTime(lMessageTime);
		}
		else{
			return null;
		}
		
	}

	/**
	 * 获取消息时间
	 * 
	 * @param mMsgTime
	 * @return 返回时间String
	 */
	public static String getCurrentFormatTime(long mMsgTime) {

		// Local midnight of today in seconds; mMsgTime is also in seconds, which is why every
		// format call multiplies by 1000.
		long today_zero_timestamp = new Date(new Date().getYear(), new Date()
				.getMonth(), new Date().getDate(), 0, 0, 0).getTime() / 1000;
		long mid = today_zero_timestamp - mMsgTime;// 按照日期进行显示，小于0为当天消息，不超过86400为昨天消息，大于86400显示日期
		String strTimeShow;
		// Messages after midnight show only "HH:mm". A message 1000 seconds before midnight gives
		// mid = 1000, not above 86400, so it shows the yesterday string plus time. One 90000
		// seconds before gives mid over 86400, so it shows DateTool's date string plus time.
		if (mMsgTime - today_zero_timestamp > 0) {
			strTimeShow = new SimpleDateFormat("HH:mm").format(mMsgTime * 1000);
		} else {
			if (mid - 86400 > 0) {
				String strTimeTmp = new SimpleDateFormat("HH:mm")
						.format(mMsgTime * 1000);
				strTimeShow = DateTool.getDispTimeStr(mMsgTime * 1000) + " "
						+ strTimeTmp;
			} else {
				String strTimeTmp = new SimpleDateFormat("HH:mm")
						.format(mMsgTime * 1000);
				strTimeShow = HiChatSdk.mContext.getString(R.string.yesterday)
						+ " " + strTimeTmp;
			}
		}

		return strTimeShow;

	}

	public int getItemViewTypeViaMsg(LocalMessageInfo info) {
		// A message without an attachment is treated as attachment type 0, which maps to a text
		// row.
		int type = getDisplayType(info.getFrom(), info.getAttachInfo() == null ? 0 : info.getAttachInfo().getType());

		// Subject prefixes override the attachment type: "[location]" turns text rows into
		// location rows in the same direction, and "[order]" forces the reservation row whatever
		// the sender or attachment. The subject is read from wherever mCursor currently points, so
		// the caller must have moved it to this message's row.
		if (mCursor.getString(mCursor
				.getColumnIndex("subject")) != null) {
			String subject = mCursor.getString(mCursor
					.getColumnIndex("subject"));
			if (subject.startsWith("[location]")) {
				if (type == NMS_TEXT_TO_VIEW) {
					type = NMS_LOCATION_TO_VIEW;
				} else if (type == NMS_TEXT_FROM_VIEW) {
					type = NMS_LOCATION_FROM_VIEW;
				}
			} else if (subject.startsWith("[order]")) {
				type = NMS_RESERVATION_FROM_VIEW;
			}
		}
		return type;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolderFromText holderFromText = null;
		ViewHolderToText holderToText = null;
		ViewHolderToPic holderToPic = null;
		ViewHolderFromPic holderFromPic = null;
		ViewHolderFromAudio holderFromAudio = null;
		ViewHolderToAudio holderToAudio = null;
		ViewHolderFromLoc holderFromLoc = null;
		ViewHolderToLoc holderToLoc = null;
		ViewHolderFromVideo holderFromVideo = null;
		ViewHolderToVideo holderToVideo = null;
		ViewHolderInvite holderInvite = null;
		ViewHolderAdsPic holdAdPic = null;
		ViewHolderPrompt holderPrompt = null; 

		// Read before the type so the type decision and the binding below use the same cached
		// message.
		LocalMessageInfo msg = getMsg(position);
		
		// The subject is read from mCursor's current row. getItemViewType moves the cursor to this
		// position, but getView itself does not move it.
		int type = getItemViewTypeViaMsg(msg);
		final DisplayMetrics metrics = new DisplayMetrics();
		((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay().getMetrics(metrics);
		// Takes the shorter side so image limits stay the same in portrait and landscape.
		if (metrics.heightPixels > metrics.widthPixels) {
			width = metrics.widthPixels;
		} else {
			width = metrics.heightPixels;
		}

		// A new row inflates the layout for its type and stores its looked-up child views in a
		// holder tag, so recycled rows skip findViewById. Reservation and ads rows reuse the
		// incoming picture layout with their own holders.
		if (convertView == null) {
			switch (type) {
			case NMS_TEXT_FROM_VIEW:
				convertView = mInflater
						.inflate(R.layout.hichat_item_from, null);
				holderFromText = new ViewHolderFromText();
				holderFromText.timeView = (TextView) convertView
						.findViewById(R.id.chat_time);
				holderFromText.nameView = (TextView) convertView
						.findViewById(R.id.ChatContactName);
				holderFromText.msgView = (TextView) convertView
						.findViewById(R.id.chat_msgcont);
				holderFromText.msgStatus = (ImageView) convertView
						.findViewById(R.id.chat_status);
				convertView.setTag(holderFromText);
				break;
			case NMS_PIC_FROM_VIEW:
				convertView = mInflater.inflate(
						R.layout.hichat_item_from_picture, null);
				holderFromPic = new ViewHolderFromPic();
				holderFromPic.timeView = (TextView) convertView
						.findViewById(R.id.chat_time);
				holderFromPic.nameView = (TextView) convertView
						.findViewById(R.id.ChatContactName);
				holderFromPic.msgStatus = (ImageView) convertView
						.findViewById(R.id.chat_status);
				holderFromPic.msgPic = (ImageView) convertView
						.findViewById(R.id.chat_from_picture);
				convertView.setTag(holderFromPic);
				break;
			case NMS_AUDIO_FROM_VIEW:
				convertView = mInflater.inflate(
						R.layout.hichat_item_from_audio, null);
				holderFromAudio = new ViewHolderFromAudio();
				holderFromAudio.timeView = (TextView) convertView
						.findViewById(R.id.chat_time);
				holderFromAudio.nameView = (TextView) convertView
						.findViewById(R.id.ChatContactName);
				holderFromAudio.msgStatus = (ImageView) convertView
						.findViewById(R.id.chat_status);
				holderFromAudio.playState = (ImageView) convertView
						.findViewById(R.id.chat_from_audio);
				holderFromAudio.audioTime = (TextView) convertView
						.findViewById(R.id.chat_from_audio_time);
				convertView.setTag(holderFromAudio);
				break;
			case NMS_VIDEO_FROM_VIEW:
				convertView = mInflater.inflate(
						R.layout.hichat_item_from_video, null);
				holderFromVideo = new ViewHolderFromVideo();
				holderFromVideo.timeView = (TextView) convertView
						.findViewById(R.id.chat_time);
				holderFromVideo.lengthView = (TextView) convertView
						.findViewById(R.id.chat_from_length);
				holderFromVideo.nameView = (TextView) convertView
						.findViewById(R.id.ChatContactName);
				holderFromVideo.msgStatus = (ImageView) convertView
						.findViewById(R.id.chat_status);
				holderFromVideo.msgPic = (ImageView) convertView
						.findViewById(R.id.chat_from_picture);

				convertView.setTag(holderFromVideo);
				break;
			case NMS_LOCATION_FROM_VIEW:
				convertView = mInflater.inflate(
						R.layout.hichat_item_from_location, null);
				holderFromLoc = new ViewHolderFromLoc();
				holderFromLoc.timeView = (TextView) convertView
						.findViewById(R.id.chat_time);
				holderFromLoc.nameView = (TextView) convertView
						.findViewById(R.id.ChatContactName);
				holderFromLoc.addrView = (TextView) convertView
						.findViewById(R.id.chat_from_address);
				holderFromLoc.msgStatus = (ImageView) convertView
						.findViewById(R.id.chat_status);
				convertView.setTag(holderFromLoc);
				break;
			case NMS_TEXT_TO_VIEW:
				convertView = mInflater.inflate(R.layout.hichat_item_to, null);
				holderToText = new ViewHolderToText();
				holderToText.timeView = (TextView) convertView
						.findViewById(R.id.chat_time);
				holderToText.msgView = (TextView) convertView
						.findViewById(R.id.chat_msgcont);
				holderToText.msgStatus = (ImageView) convertView
						.findViewById(R.id.chat_status);
				convertView.setTag(holderToText);
				break;
			case NMS_PIC_TO_VIEW:
				convertView = mInflater.inflate(R.layout.hichat_item_to_picture,
						null);
				holderToPic = new ViewHolderToPic();
				holderToPic.timeView = (TextView) convertView
						.findViewById(R.id.chat_time);
				holderToPic.msgStatus = (ImageView) convertView
						.findViewById(R.id.chat_status);
				holderToPic.msgPic = (ImageView) convertView
						.findViewById(R.id.chat_to_picture);
				convertView.setTag(holderToPic);
				break;
			case NMS_AUDIO_TO_VIEW:
				convertView = mInflater
						.inflate(R.layout.hichat_item_to_audio, null);
				holderToAudio = new ViewHolderToAudio();
				holderToAudio.timeView = (TextView) convertView
						.findViewById(R.id.chat_time);
				holderToAudio.msgStatus = (ImageView) convertView
						.findViewById(R.id.chat_status);
				holderToAudio.playState = (ImageView) convertView
						.findViewById(R.id.chat_to_audio);
				holderToAudio.audioTime = (TextView) convertView
						.findViewById(R.id.chat_to_audio_time);
				convertView.setTag(holderToAudio);
				break;
			case NMS_VIDEO_TO_VIEW:
				convertView = mInflater.inflate(R.layout.hichat_item_to_video,
						null);
				holderToVideo = new ViewHolderToVideo();
				holderToVideo.timeView = (TextView) convertView
						.findViewById(R.id.chat_time);
				holderToVideo.lengthView = (TextView) convertView
						.findViewById(R.id.chat_to_length);
				holderToVideo.msgStatus = (ImageView) convertView
						.findViewById(R.id.chat_status);
				holderToVideo.msgPic = (ImageView) convertView
						.findViewById(R.id.chat_to_picture);
				convertView.setTag(holderToVideo);
				break;
			case NMS_LOCATION_TO_VIEW:
				convertView = mInflater.inflate(
						R.layout.hichat_item_to_location, null);
				holderToLoc = new ViewHolderToLoc();
				holderToLoc.timeView = (TextView) convertView
						.findViewById(R.id.chat_time);
				holderToLoc.addrView = (TextView) convertView
						.findViewById(R.id.chat_to_address);
				holderToLoc.msgStatus = (ImageView) convertView
						.findViewById(R.id.chat_status);
				convertView.setTag(holderToLoc);
				break;
			case NMS_RESERVATION_FROM_VIEW:
				convertView = mInflater.inflate(
						R.layout.hichat_item_from_picture, null);
				holderFromPic = new ViewHolderFromPic();
				holderFromPic.timeView = (TextView) convertView
						.findViewById(R.id.chat_time);
				holderFromPic.nameView = (TextView) convertView
						.findViewById(R.id.ChatContactName);
				holderFromPic.msgStatus = (ImageView) convertView
						.findViewById(R.id.chat_status);
				holderFromPic.msgPic = (ImageView) convertView
						.findViewById(R.id.chat_from_picture);
				convertView.setTag(holderFromPic);
				break;
			case NMS_TINT_INVITE:
				convertView = mInflater.inflate(R.layout.hichat_item_tint_invite, null);
				holderInvite = new ViewHolderInvite();
				holderInvite.invite = (Button) convertView.findViewById(R.id.chat_tint_invite);
				convertView.setTag(holderInvite);
				break;
			case NMS_PIC_ADS:
				convertView = mInflater.inflate(
						R.layout.hichat_item_from_picture, null);
				holdAdPic = new ViewHolderAdsPic();
				holdAdPic.timeView = (TextView) convertView
						.findViewById(R.id.chat_time);
				holdAdPic.nameView = (TextView) convertView
						.findViewById(R.id.ChatContactName);
				holdAdPic.msgStatus = (ImageView) convertView
						.findViewById(R.id.chat_status);
				holdAdPic.msgPic = (ImageView) convertView
						.findViewById(R.id.chat_from_picture);
				convertView.setTag(holdAdPic);
				break;
			case NMS_SYSTEM_PROMPT:
				// Prompt rows bind nothing; the inflated layout is shown unchanged.
				convertView = mInflater
						.inflate(R.layout.hichat_item_prompt, null);

				holderPrompt = new ViewHolderPrompt();
				convertView.setTag(holderPrompt);
				break;
			}

		} else {
			// ListView hands back rows of the same view type, so the tag cast normally matches. If
			// it does not, the recycled row is returned as it is instead of crashing.
			try {
				switch (type) {
				case NMS_TEXT_FROM_VIEW:
					holderFromText = (ViewHolderFromText) convertView.getTag();
					break;
				case NMS_PIC_FROM_VIEW:
					holderFromPic = (ViewHolderFromPic) convertView.getTag();
					break;
				case NMS_AUDIO_FROM_VIEW:
					holderFromAudio = (ViewHolderFromAudio) convertView
							.getTag();
					break;
				case NMS_VIDEO_FROM_VIEW:
					holderFromVideo = (ViewHolderFromVideo) convertView.getTag();
					break;
				case NMS_LOCATION_FROM_VIEW:
					holderFromLoc = (ViewHolderFromLoc) convertView.getTag();
					break;
				case NMS_TEXT_TO_VIEW:
					holderToText = (ViewHolderToText) convertView.getTag();
					break;
				case NMS_PIC_TO_VIEW:
					holderToPic = (ViewHolderToPic) convertView.getTag();
					break;
				case NMS_AUDIO_TO_VIEW:
					holderToAudio = (ViewHolderToAudio) convertView.getTag();
					break;
				case NMS_VIDEO_TO_VIEW:
					holderToVideo = (ViewHolderToVideo) convertView.getTag();
					break;
				case NMS_LOCATION_TO_VIEW:
					holderToLoc = (ViewHolderToLoc) convertView.getTag();
					break;
				case NMS_RESERVATION_FROM_VIEW:
					holderFromPic = (ViewHolderFromPic) convertView.getTag();
					break;
				case NMS_TINT_INVITE:
					holderInvite = (ViewHolderInvite) convertView.getTag();
					break;
				case NMS_PIC_ADS:
					holdAdPic = (ViewHolderAdsPic) convertView.getTag();
					break;
				case NMS_SYSTEM_PROMPT:
					holderPrompt = (ViewHolderPrompt) convertView.getTag();
					break;
				}
			} catch (Exception e) {
				return convertView;
			}
		}

		// Checked after the holder lookup, so an out-of-range position returns the row without
		// binding it.
		if (position < 0 || position >= getCount()) {
			return convertView;
		}
		String time = getTime(position, msg.getTime());
		String body = msg.getBody();
		if (!TextUtils.isEmpty(body)) {
			// Strips carriage returns and then trailing newlines, e.g. "hi\r\n\n" becomes
			// "hi\n\n", and the loop then removes the last "\n" twice, leaving "hi".
			body = body.replace("\r", "");
			while (body.endsWith("\n"))
				body = body.substring(0, body.lastIndexOf("\n"));
			convertView.setVisibility(View.VISIBLE);
		}
		// Null when the body is null. Only the two text row types use the result.
		final SpannableStringBuilder span = setSpan(body, type);

		// Zero means no status icon; otherwise it is a drawable id for sending, failed or read.
		int dispStatus = getDispStatus(msg.getStatus());
		
		switch (type) {
		case NMS_TEXT_FROM_VIEW:
			holderFromText.msgView.setText(span);
			setTimeView(holderFromText.timeView, time);
			setSpanClickable(holderFromText.msgView);
			setStatusView(holderFromText.msgStatus, dispStatus);
			setContactName(holderFromText.nameView);
			break;
		case NMS_PIC_FROM_VIEW:
			setTimeView(holderFromPic.timeView, time);
			setPicView(holderFromPic.msgPic, Helper.getAttachmentAbsPath(msg.getAttachInfo()));
			setStatusView(holderFromPic.msgStatus, dispStatus);
			setContactName(holderFromPic.nameView);
			break;
		case NMS_AUDIO_FROM_VIEW:
			setTimeView(holderFromAudio.timeView, time);
			setContactName(holderFromAudio.nameView);
			// The message whose id matches mPlayRecordId shows the stop icon, so only the clip
			// being played looks active, even in recycled rows.
			if (mPlayRecordId != null && mPlayRecordId.equalsIgnoreCase(msg.getMsgId().toString())) {
				holderFromAudio.playState.setImageResource(R.drawable.hichat_im_voice_stop_button);
			} else {
				holderFromAudio.playState.setImageResource(R.drawable.hichat_im_voice_play_button);
			}

			// The clip length is the part of the attachment name before the first underscore, e.g.
			// "12_x.amr" shows "12" through audio_time_format. A name without an underscore leaves
			// the label blank.
			if (msg.getAttachInfo().getName().indexOf("_") != -1) {
				String duration = msg.getAttachInfo().getName().substring(0, msg.getAttachInfo().getName().indexOf("_"));
				String text = String.format(
						mContext.getString(R.string.audio_time_format),
						duration);

				holderFromAudio.audioTime.setText(text);
			} else {
				holderFromAudio.audioTime.setText("");
			}
			setStatusView(holderFromAudio.msgStatus, dispStatus);
			break;
		case NMS_VIDEO_FROM_VIEW:
			setTimeView(holderFromVideo.timeView, time);
			MediaMetadataRetriever retrieverFromVideo = new MediaMetadataRetriever();
			try {

				// The incoming video thumbnail is decoded from the attachment path as an image
				// file. Exceptions are printed and the row is still bound without a picture.
				setPicView(holderFromVideo.msgPic,Helper.getAttachmentAbsPath(msg.getAttachInfo()));
			} catch (IllegalArgumentException ex) {
				ex.printStackTrace();
			} catch (RuntimeException ex) {
				ex.printStackTrace();
			} finally {
				try {
					retrieverFromVideo.release();
				} catch (Exception ex) {
					// Ignore failures while cleaning up.
				}
			}

			// Makes the length label as wide as the thumbnail so it lines up under the picture.
			Drawable drawable1 = holderFromVideo.msgPic.getDrawable();
			if(null != drawable1){
				holderFromVideo.lengthView.setWidth(drawable1.getIntrinsicWidth());
			}

			// The video length sits between the first underscore and the first dot of the
			// attachment name, e.g. "v_15.jpg" gives "15". Without an underscore the label is
			// hidden.
			if (msg.getAttachInfo().getName().indexOf("_") != -1) {
				String duration = msg.getAttachInfo().getName()
						.substring(msg.getAttachInfo().getName().indexOf("_") + 1, msg.getAttachInfo().getName().indexOf("."));
				String text = String.format(
						mContext.getString(R.string.audio_time_format),
						duration);
				holderFromVideo.lengthView.setText(text);
				holderFromVideo.lengthView.setVisibility(View.VISIBLE);
			} else {
				holderFromVideo.lengthView.setText("");
				holderFromVideo.lengthView.setVisibility(View.GONE);
			}
			setStatusView(holderFromVideo.msgStatus, dispStatus);
			setContactName(holderFromVideo.nameView);
			break;
		case NMS_LOCATION_FROM_VIEW:
			setTimeView(holderFromLoc.timeView, time);
			// Location rows show the message body as the address text.
			String address = msg.getBody();
			holderFromLoc.addrView.setText(address);
			setStatusView(holderFromLoc.msgStatus, dispStatus);
			setContactName(holderFromLoc.nameView);
			break;
		case NMS_TEXT_TO_VIEW:
			holderToText.msgView.setText(span);
			setTimeView(holderToText.timeView, time);
			setSpanClickable(holderToText.msgView);
			setStatusView(holderToText.msgStatus, dispStatus);
			break;
		case NMS_PIC_TO_VIEW:
			setTimeView(holderToPic.timeView, time);
			setPicView(holderToPic.msgPic,Helper.getAttachmentAbsPath(msg.getAttachInfo()));
			setStatusView(holderToPic.msgStatus, dispStatus);
			break;
		case NMS_AUDIO_TO_VIEW:
			setTimeView(holderToAudio.timeView, time);
			if (msg.getMsgId().toString().equals(mPlayRecordId)) {
				holderToAudio.playState
						.setImageResource(R.drawable.hichat_im_voice_stop_button);
			} else {
				holderToAudio.playState
						.setImageResource(R.drawable.hichat_im_voice_play_button);
			}

			if (msg.getAttachInfo().getName().indexOf("_") != -1) {
				String duration = msg.getAttachInfo().getName().substring(0, msg.getAttachInfo().getName().indexOf("_"));
				String text = String.format(
						mContext.getString(R.string.audio_time_format),
						duration);

				holderToAudio.audioTime.setText(text);
			} else {
				holderToAudio.audioTime.setText("");
			}
			setStatusView(holderToAudio.msgStatus, dispStatus);
			break;
		case NMS_VIDEO_TO_VIEW:
			setTimeView(holderToVideo.timeView, time);
			MediaMetadataRetriever retrieverToVideo = new MediaMetadataRetriever();
			try {
				String path = Helper.getAttachmentAbsPath(msg.getAttachInfo());
				// An existing ".jpg" attachment is shown directly. Any other path is opened as a
				// video and its frame at time 0 becomes the thumbnail. The finally block releases
				// the retriever on both paths.
				if ((new File(path)).exists() && path.endsWith(".jpg")) {
					setPicView(holderToVideo.msgPic,path);
				} else {
					retrieverToVideo.setDataSource(Helper.getAttachmentAbsPath(msg.getAttachInfo()));
					Bitmap bitmap = retrieverToVideo.getFrameAtTime(0,MediaMetadataRetriever.OPTION_CLOSEST);
					setPicView(holderToVideo.msgPic, bitmap);
				}
			} catch (IllegalArgumentException ex) {
				ex.printStackTrace();
			} catch (RuntimeException ex) {
				ex.printStackTrace();
			} finally {
				try {
					retrieverToVideo.release();
				} catch (Exception ex) {
					// Ignore failures while cleaning up.
				}
			}

			Drawable drawable = holderToVideo.msgPic.getDrawable();
			if(null != drawable){
				holderToVideo.lengthView.setWidth(drawable.getIntrinsicWidth());
			}
			if (msg.getAttachInfo().getName().indexOf("_") != -1) {
				String duration = msg.getAttachInfo().getName()
						.substring(msg.getAttachInfo().getName().indexOf("_") + 1, msg.getAttachInfo().getName().indexOf("."));
				String text = String.format(
						mContext.getString(R.string.audio_time_format),
						duration);

				holderToVideo.lengthView.setText(text);
				holderToVideo.lengthView.setVisibility(View.VISIBLE);
			} else {
				holderToVideo.lengthView.setText("");
				holderToVideo.lengthView.setVisibility(View.GONE);
			}
			setStatusView(holderToVideo.msgStatus, dispStatus);
			break;
		case NMS_LOCATION_TO_VIEW:
			setTimeView(holderToLoc.timeView, time);
			String addressTo = msg.getBody();
			holderToLoc.addrView.setText(addressTo);
			setStatusView(holderToLoc.msgStatus, dispStatus);
			break;
		case NMS_RESERVATION_FROM_VIEW:
			setTimeView(holderFromPic.timeView, time);
			// Reservation rows always show the app launcher icon, not an attachment image.
			holderFromPic.msgPic.setImageResource(R.drawable.hichat_ic_logo_launcher);

			setStatusView(holderFromPic.msgStatus, dispStatus);
			setContactName(holderFromPic.nameView);
			break;
		case NMS_TINT_INVITE:
			// The listener is set again on every bind, so a recycled button never keeps a handler
			// from an earlier row. A tap sends NMS_IM_PAY to the owning activity's handler.
			holderInvite.invite.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Message msg = new Message();
					msg.what = RegExUtil.NMS_IM_PAY;
					if(webflag){
						((WebChatListActivity) mContext).handler.sendMessage(msg);
					}else {
						((ChatListActivity) mContext).handler.sendMessage(msg);
					}

				}

			});
			break;
		case NMS_PIC_ADS:

			setTimeView(holdAdPic.timeView, time);
			// The body is decoded as a local path first, which shows that image or the
			// placeholder. Glide then loads the attachment URL into the same view and replaces it
			// when the load finishes, skipping its memory cache and keeping its disk cache.
			setPicView(holdAdPic.msgPic,msg.getBody());

			Glide.with(mContext).load(msg.getAttachInfo().getUrl()).skipMemoryCache(true).diskCacheStrategy(
					DiskCacheStrategy.ALL).into(holdAdPic.msgPic);

			setStatusView(holdAdPic.msgStatus, dispStatus);
			setContactName(holdAdPic.nameView);
			break;
		case NMS_SYSTEM_PROMPT:
			break;
		}
		return convertView;

	}

	/**
	 * Moves the shared cursor and builds the message from that row; without a cursor it returns
	 * null.
	 */
	public LocalMessageInfo getItemViaCursor(int position) {
		if (mCursor != null) {
			mCursor.moveToPosition(position);
			return DBUtils.getMsgViaCursor(mCursor);
		} else {
			return null;
		}
	}

	/**
	 * Only the first lookup for a position reads the cursor and adds to the user or doctor count.
	 * Later calls return the cached object, so getTime's lookup of position - 1 is usually served
	 * from the cache.
	 */
	public LocalMessageInfo getMsg(int position){
		LocalMessageInfo info = mMsgCache.get(position);
		if(info == null){
			info = getItemViaCursor(position);
			mMsgCache.put(position, info);
			if (info != null) {
				// A message counts as the user's when its sender equals the logged-in account;
				// every other sender counts as the doctor's.
				if (Config.getUserAccount().equals(info.getFrom())) {
					userMsgCount += 1;
				} else {
					docMsgCount += 1;
				}
			}
		}
		return info;
	}

	/**
	 * A null time hides the label so consecutive close messages share one time header.
	 */
	private void setTimeView(TextView tv, String time) {
		if (time == null) {
			tv.setVisibility(View.GONE);
		} else {
			tv.setVisibility(View.VISIBLE);
			tv.setText(time);
		}

	}

	private void setContactName(TextView tv) {

		tv.setText(doctorName);
	}

	private void setContactAvatar(final NetworkImageView iv, String body,
			final int count) {
	}

	/**
	 * Clears any animation first because a recycled row may still carry the sending spinner from
	 * the message it showed before.
	 */
	private void setStatusView(ImageView ivStatus, int dispStatus) {
		ivStatus.clearAnimation();
		if (dispStatus == 0) {
			ivStatus.setVisibility(View.GONE);
		} else {
			ivStatus.setVisibility(View.VISIBLE);

			ivStatus.setImageResource(dispStatus);
			// Only the sending state animates; the failed and read icons are static.
			if (dispStatus == R.drawable.hichat_status_sending) {
				Context context = ivStatus.getContext();
				Animation loadAnimation = AnimationUtils.loadAnimation(context,
						R.anim.hichat_progress_animation);
				ivStatus.setAnimation(loadAnimation);
			}
		}
	}

	/**
	 * Decodes in two passes. The first reads only the dimensions, then inSampleSize = longest side
	 * / 500, e.g. 4000x3000 gives 8 and about 500x375, while 400x300 gives 0, raised to 1. Wider
	 * than 3/7 of width scales to 3/7 with the same aspect (width 1080: 500x375 becomes 462x346).
	 * Between 2/7 and 3/7 it scales to 2/7, and narrower images stay as they are. A failed decode
	 * shows the multimedia placeholder.
	 */
	private void setPicView(ImageView ivPic,String path){
		final BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		opts.inJustDecodeBounds = false;
		int max = Math.max(opts.outHeight, opts.outWidth);
		opts.inSampleSize = max / 500;
		if (opts.inSampleSize <= 0) {
			opts.inSampleSize = 1;
		}
		Bitmap cameraBitmap;
		cameraBitmap = BitmapFactory.decodeFile(path, opts);
		if (cameraBitmap != null) {
			if (cameraBitmap.getWidth() > 3 * width / 7) {
				if (3 * width / 7 > cameraBitmap.getWidth())
					cameraBitmap = DataUtils.resizeImage(cameraBitmap,
							cameraBitmap.getWidth(),
							cameraBitmap.getHeight(), true);
				else
				cameraBitmap = DataUtils.resizeImage(cameraBitmap,
						3 * width / 7, 3 * width / 7
								* cameraBitmap.getHeight()
								/ cameraBitmap.getWidth(), true);
			} else if (cameraBitmap.getWidth() > 2 * width / 7) {
				cameraBitmap = DataUtils
						.resizeImage(cameraBitmap, 2 * width / 7, 2
								* width / 7 * cameraBitmap.getHeight()
								/ cameraBitmap.getWidth(), true);
			}
		} else {

			cameraBitmap = BitmapFactory.decodeResource(
					HiChatSdk.mContext.getResources(),
					R.drawable.hichat_iew_multimedia_bg_img);
		}
		ivPic.setImageBitmap(cameraBitmap);
	}

	/**
	 * Same 3/7 and 2/7 width limits as the path version, for a bitmap already in memory, such as a
	 * video frame. A null bitmap clears the image.
	 */
	private void setPicView(ImageView ivPic, Bitmap bitmap) {

		if (bitmap != null) {
			if (bitmap.getWidth() > 3 * width / 7) {
				if (3 * width / 7 > bitmap.getWidth())
					bitmap = DataUtils.resizeImage(bitmap,
							bitmap.getWidth(), bitmap.getHeight(), false);
				else
					bitmap = DataUtils.resizeImage(bitmap, 3 * width / 7,
							3 * width / 7 * bitmap.getHeight()
									/ bitmap.getWidth(), false);
			} else if (bitmap.getWidth() > 2 * width / 7) {
				bitmap = DataUtils.resizeImage(bitmap, 2 * width / 7, 2
						* width / 7 * bitmap.getHeight() / bitmap.getWidth(),
						false);
			}
		}

		ivPic.setImageBitmap(bitmap);
	}

	private void setSpanClickable(TextView tv) {

		// LinkMovementMethod is what lets the ClickableSpans react to taps.
		tv.setMovementMethod(LinkMovementMethod.getInstance());
		// Turned off after setMovementMethod so the TextView does not take focus inside the list
		// row.
		tv.setFocusable(false);

	}

	/**
	 * The reward link is added only to text rows from the other party. Links found by Linkify are
	 * copied onto the builder as MyURLSpan, so taps go through the owning activity's handler.
	 */
	private SpannableStringBuilder setSpan(CharSequence text, int viewType) {
		if (text == null) {
			return null;
		}
		SpannableStringBuilder builder = new SpannableStringBuilder(
				text);
		Spannable emojiSpannable = Spannable.Factory.getInstance().newSpannable(
				text);

		// Linkify runs on a separate Spannable to find links. The builder's spans are then cleared
		// and each found link is copied over as MyURLSpan on the same range, so taps go through
		// the activity handler and not a default link opener.
		Linkify.addLinks(emojiSpannable, Linkify.ALL);
		if (emojiSpannable instanceof Spannable) {
			URLSpan[] urls = emojiSpannable.getSpans(0,
					text.length(), URLSpan.class);
			builder.clearSpans();
			for (URLSpan span : urls) {
				String url = span.getURL();
				MyURLSpan myUrl = new MyURLSpan(url);

				builder.setSpan(myUrl,
						emojiSpannable.getSpanStart(span),
						emojiSpannable.getSpanEnd(span),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			String toSpantest = emojiSpannable.toString();

			// Each emoticon key found by the CommonUtils pattern is drawn as an ImageSpan over its
			// characters. Offsets match the builder because both are built from the same text.
			Matcher emiMatcher = CommonUtils.buildEmoticonPattern().matcher(
					toSpantest);

	        while(emiMatcher.find()){
	            String key = emiMatcher.group();
	            Drawable smileDrawable = CommonUtils.getEmoticonsDrawable(key);
	            builder.setSpan(new ImageSpan(smileDrawable, ImageSpan.ALIGN_BOTTOM), emiMatcher.start(),
	                    emiMatcher.end(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
	        }
		}
		// Only the first occurrence of the fixed marker phrase gets the reward link. It is drawn
		// underlined in colorAccent, and a tap opens AwardDocAcitvity and records a tracking
		// event.
		int beginIncludeMsg = text.toString().indexOf("进行打赏");
		int length = "进行打赏".length();
		if(viewType == NMS_TEXT_FROM_VIEW && beginIncludeMsg >= 0) {
			int flags = builder.getSpanFlags("进行打赏");
			int start = beginIncludeMsg;
			int end = start + length;
			builder.setSpan(new ClickableSpan() {
				@Override
				public void updateDrawState(TextPaint ds) {
					super.updateDrawState(ds);
					ds.setColor(mContext.getApplicationContext().getResources().getColor(R.color.colorAccent));
					ds.setUnderlineText(true);
				}

				@Override
				public void onClick(View view) {
					Intent intent = new Intent();
					intent.setClass(mContext,AwardDocAcitvity.class);
					mContext.startActivity(intent);
					MixPanelUtil.getInstance(mContext).track("会话-打赏");
				}
			},start,end,flags);
		}
		return builder;
	}

	/**
	 * Holders keep a row's child views so binding does not repeat findViewById. Each type has its
	 * own holder class because getView casts the tag by row type.
	 */
	private static class ViewHolderFromText {
		TextView timeView;
		TextView nameView;
		TextView msgView;
		ImageView msgStatus;
	}

	private static class ViewHolderFromPic {
		TextView timeView;
		TextView nameView;
		ImageView msgPic;
		ImageView msgStatus;
	}
	private static class ViewHolderAdsPic {
		TextView timeView;
		TextView nameView;
		ImageView msgPic;
		ImageView msgStatus;
	}

	private static class ViewHolderInvite {
		Button invite;
	}

	/**
	 * Empty because prompt rows bind no data, but getView still tags the row so the recycle cast
	 * succeeds.
	 */
	private static class ViewHolderPrompt {

	}

	private static class ViewHolderFromAudio {
		TextView timeView;
		TextView nameView;
		ImageView msgStatus;
		ImageView playState;
		TextView audioTime;
	}

	private static class ViewHolderToAudio {
		TextView timeView;
		ImageView msgStatus;
		ImageView playState;
		TextView audioTime;
	}

	private static class ViewHolderFromLoc {
		TextView timeView;
		TextView nameView;
		TextView addrView;
		ImageView msgStatus;
	}

	private static class ViewHolderToLoc {
		TextView timeView;
		TextView addrView;
		ImageView msgStatus;
	}

	private static class ViewHolderToPic {
		TextView timeView;
		ImageView msgPic;
		ImageView msgStatus;
	}

	private static class ViewHolderToText {
		TextView timeView;
		TextView msgView;
		ImageView msgStatus;
	}

	private static class ViewHolderFromVideo {
		TextView timeView;
		TextView nameView;
		ImageView msgPic;
		ImageView msgStatus;
		TextView lengthView;
	}

	private static class ViewHolderToVideo {
		TextView timeView;
		ImageView msgPic;
		TextView lengthView;
		ImageView msgStatus;
	}

	/**
	 * Counts from getMsg, valid only for rows read since the last changeCursor.
	 */
	public int getDocMsgCount() {
		return docMsgCount;
	}

	public int getUserMsgCount() {
		return userMsgCount;
	}

	/**
	 * getView inflates and binds rows itself, so these two CursorAdapter hooks are left empty.
	 */
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return null;
	}

	/**
	 * Maps a stored message status to its indicator drawable; statuses other than outbox, failed
	 * and read return 0, which hides the indicator.
	 */
	private int getDispStatus(int status) {
		if (status == LocalMessageInfo.STATUS_TO_OUTBOX) {
			return R.drawable.hichat_status_sending;
		} else if (status == LocalMessageInfo.STATUS_TO_FAILED) {
			return R.drawable.hichat_status_failed;
		} else if (status == LocalMessageInfo.STATUS_TO_READ) {
			return R.drawable.hichat_status_viewed;
		} else {
			return 0;
		}
	}

	/**
	 * Types 4 to 6 are mapped only for
	 * messages from others. Any unmatched type, including those from the current account, falls
	 * back to NMS_TEXT_FROM_VIEW.
	 */
	private int getDisplayType(String from, int type) {
		// Outgoing messages map attachment types 0 to 3 to the "to" layouts. Incoming ones also
		// map 4 to the invite, 5 to ads and 6 to the prompt.
		boolean isMsgFromMe = Config.getUserAccount().equals(from);
		if (isMsgFromMe) {
			if (type == 0) {
				return NMS_TEXT_TO_VIEW;
			} else if (type == 1) {
				return NMS_PIC_TO_VIEW;
			} else if (type == 2) {
				return NMS_AUDIO_TO_VIEW;
			} else if (type == 3) {
				return NMS_VIDEO_TO_VIEW;
			} 
		} else {
			if (type == 0) {
				return NMS_TEXT_FROM_VIEW;
			} else if (type == 1) {
				return NMS_PIC_FROM_VIEW;
			} else if (type == 2) {
				return NMS_AUDIO_FROM_VIEW;
			} else if (type == 3) {
				return NMS_VIDEO_FROM_VIEW;
			} else if(type == 4){
				return NMS_TINT_INVITE;
			} else if (type == 5){
				return NMS_PIC_ADS;
			} else if( type == 6) {
				return NMS_SYSTEM_PROMPT;
			}
		}
		return NMS_TEXT_FROM_VIEW;
	}

	/**
	 * Counts are reset before the identity check. A new cursor clears the position cache and
	 * notifies the list, and the old cursor is closed only after the swap so no binding reads a
	 * closed cursor.
	 */
	@Override
	public void changeCursor(Cursor cursor) {
		userMsgCount = 0;
		docMsgCount = 0;
		Cursor oldCursor = mCursor;
		if (oldCursor == cursor) {
			return;
		}
		mCursor = cursor;
		mMsgCache.clear();
		notifyDataSetChanged();
		if (oldCursor != null) {
			oldCursor.close();
		}
	}

	@Override
	public int getCount() {
		if (mCursor != null) {
			return mCursor.getCount();
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		// Returns the shared cursor moved to the position, so callers must read it before anything
		// else moves it.
		if (mCursor != null) {
			mCursor.moveToPosition(position);
			return mCursor;
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Returns 0 when there is no cursor or the position cannot be reached.
		if (mCursor != null && mCursor.moveToPosition(position)) {
			if (mRowIDColumn < 0) {
				mRowIDColumn = mCursor.getColumnIndexOrThrow("_id");
			}
			return mCursor.getLong(mRowIDColumn);

		}

		return 0;

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	/**
	 * Audio rows compare this id with each message id to choose the stop or play icon; null marks
	 * every clip as not playing.
	 */
	public void setPlayRecordId(String mPlayRecordId) {
		this.mPlayRecordId = mPlayRecordId;
	}

	public String getPlayRecordId() {
		return mPlayRecordId;
	}

	private String mPlayRecordId;

	/**
	 * Sends link taps to the owning activity's handler by scheme, with the URL in obj. An "http"
	 * link with "://" sends NMS_IM_WEB, "mailto:" sends NMS_IM_EMAIL and "tel:" sends
	 * NMS_IM_PHONENUM. Any other scheme does nothing.
	 */
	class MyURLSpan extends ClickableSpan {

		private String mUrl;

		MyURLSpan(String url) {
			mUrl = url;
		}


		@Override
		public void onClick(View widget) {
			if (mUrl.startsWith("http") && mUrl.contains("://")) {
				Message msg = new Message();
				msg.what = RegExUtil.NMS_IM_WEB;
				msg.obj = mUrl;
				// The target activity is chosen by webflag and reached by casting mContext, so the
				// context type fixed in the constructor must match the flag.
				if(webflag){
					((WebChatListActivity) mContext).handler.sendMessage(msg);
				}else {

					((ChatListActivity) mContext).handler.sendMessage(msg);
				}
			}
			if (mUrl.startsWith("mailto:")) {
				Message msg = new Message();
				msg.what = RegExUtil.NMS_IM_EMAIL;
				msg.obj = mUrl;
				if(webflag){
					((WebChatListActivity) mContext).handler.sendMessage(msg);
				}else {
					((ChatListActivity) mContext).handler.sendMessage(msg);
				}
			}
			if (mUrl.startsWith("tel:")) {
				Message msg = new Message();
				msg.what = RegExUtil.NMS_IM_PHONENUM;
				msg.obj = mUrl;
				if(webflag){
					((WebChatListActivity) mContext).handler.sendMessage(msg);
				}else {
					((ChatListActivity) mContext).handler.sendMessage(msg);
				}
			}
		}


	}
}
