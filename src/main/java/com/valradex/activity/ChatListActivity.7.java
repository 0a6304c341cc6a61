package com.valradex.activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.baidu.speech.EventListener;
import com.baidu.speech.EventManager;
import com.valradex.R;
import com.valradex.adapter.ChatListAdapter;
import com.valradex.bean.ChatBackType;
import com.valradex.bean.CityByAddGpsIpResult;
import com.valradex.bean.PayDocBean;
import com.valradex.business.HttpBusiness;
import com.valradex.hichat.HiChatSdk;
import com.valradex.hichat.business.Pipe;
import com.valradex.hichat.business.bo.ImageLoader;
import com.valradex.hichat.business.dao.Config;
import com.valradex.hichat.business.dao.DBUtils;
import com.valradex.hichat.common.GlobalData;
import com.valradex.hichat.common.Helper;
import com.valradex.hichat.model.AttachInfo;
import com.valradex.hichat.model.ImageInfo;
import com.valradex.hichat.model.MessageInfo;
import com.valradex.hichat.ui.audio.Recorder;
import com.valradex.hichat.ui.provider.MessageProvider;
import com.valradex.hichat.util.CommonUtils;
import com.valradex.hichat.util.FileEx;
import com.valradex.hichat.util.MLog;
import com.valradex.hichat.widget.ChatBottomAudioView;
import com.valradex.hichat.widget.ChatBottomMoreActionView;
import com.valradex.hichat.widget.ChatBottomView;
import com.valradex.hichat.widget.RecordPopupWindow;
import com.valradex.preference.MedPreference;
import com.valradex.utils.MixPanelUtil;
import com.solvelix.kst.KstUtil;
import com.solvelix.swt.SwtUtil;
import com.solvelix.swt.WebSwtUtil;
import com.solvelix.webchat.WebSugarUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import org.json.JSONObject;

public class ChatListActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, Recorder.OnStateChangedListener,
		Pipe, com.valradex.bean.Pipe,EventListener {

	/**
	 * chatType is compared against these values only when ISMEDCHAT is false.
	 */
	private static int CHAT_ELIAO = 8;
	private static int CHAT_KST = 4;
	private static int CHAT_LIVE800 = 7;
	private static int CHAT_SWT = 2;
	private static int CHAT_WEBSUGAR = 6;
	private static int CHAT_WEBSWT = 5;
	private static int CHAT_YAT = 3;

	private static int QUERY_TOKEN = 100000;// for query

	private static int chatType;

	private static ChatListAdapter mAdapter;

	public static boolean ISMEDCHAT = true;

	/**
	 * This is static and shared by all instances; onDestroy resets it to 0.
	 */
	public static long mChatId;
	public static String questringId;

	private static ChatBottomView mBottomView;

	private EventManager asr;
	public String attInfoPath;
	private WebView chatWebview;
	private CityByAddGpsIpResult cityByAddGpsIpResult;
	private int departmentType;
	private HttpBusiness httpBusiness;
	private ListView lvChatList;
	public String mAudioTempPath;
	private ChatBottomAudioView mBottomAudioView;
	private ChatBottomMoreActionView mBottomMoreView;
	public String mDstVideoPath;
	private ImageLoader mImageLoader;
	private ChatListActivity mInstance;
	public String mPhotoFilePath;
	private ProgressDialog mProgressDialog;
	private QueryHandler mQueryHandler;
	public Recorder mRecorder;
	private String medHid;
	private String paymentid;
	private RecordPopupWindow popRecordView;

	private int preState = 0;

	private int SWTUserId = -1;

	Timer timer = new Timer();

	TimerTask task = new TimerTask() {
		@Override
		public void run() {
			insertWelcome(1);
		}
	};

	TimerTask task2 = new TimerTask() {
		@Override
		public void run() {
			insertWelcome(2);
		}
	};

	private Runnable updateTimer = new Runnable() {
		@Override
		public void run() {
			updateTimerView();
		}
	};

	ArrayList<PayDocBean> docs = new ArrayList<PayDocBean>();

	@Override
	protected void onDestroy() {
		// The timers are cancelled first so no welcome message is inserted while the activity is
		// being torn down.
		cancelTimer();
		if (!ISMEDCHAT) {
			if (chatType == CHAT_WEBSWT) {
				WebSwtUtil.onSuspend();
			} else if (chatType == CHAT_YAT) {
				// nothing to suspend for this chat type
			} else if (chatType == CHAT_SWT

					) {
				SwtUtil.onSuspend(SWTUserId);
			} else if (chatType == CHAT_KST) {
				KstUtil.onSuspend(mChatId + "");
			} else if (chatType == CHAT_WEBSUGAR) {
				WebSugarUtil.onSuspend();
			} else if (chatType == CHAT_LIVE800) {

				SwtUtil.onSuspend(SWTUserId);
			} else if (chatType == CHAT_ELIAO) {

				SwtUtil.onSuspend(SWTUserId);
			}
		}
		// The order matters here: messages are marked read only while mChatId still holds a
		// positive ID, and the ID is reset to 0 only afterwards.
		questringId = null;
		setNormalChatMode();
		if (mChatId > 0)
			HiChatSdk.updateMsgsReadByChatId(mChatId);
		mChatId = 0;
		// The adapter is static, so dropping its cursor here keeps the closed activity's query
		// results from outliving it.
		mAdapter.changeCursor(null);
		fixInputMethodManagerLeak(this);
		destroyWebView();

		// unregisterReceiver throws if the receiver was never registered, and that exception is
		// ignored.
		try {
			unregisterReceiver(mNotifyDataReceiver);
		} catch (Exception e) {

		}
		if (asr != null) {
			// Recognition is cancelled before the listener is removed, so no result reaches this
			// activity afterwards.
			asr.send("asr.cancel", "{}", null, 0, 0);
			asr.unregisterListener(ChatListActivity.this);
		}
		super.onDestroy();
	}

	/**
	 * A cancelled Timer or TimerTask cannot be scheduled again; the fields are nulled so a second
	 * call does nothing.
	 */
	private void cancelTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (task != null) {
			task.cancel();
			task = null;
		}
		if (task2 != null) {
			task2.cancel();
			task2 = null;
		}

	}

	public void destroyWebView() {
		MLog.error("destroyWebView: ");
		// destroy() comes last, after the WebView is paused and cleared. The field is then nulled
		// so a repeated call does nothing.
		if (chatWebview != null) {
			chatWebview.onPause();
			chatWebview.clearHistory();
			chatWebview.clearCache(true);
			chatWebview.removeAllViews();
			chatWebview.destroyDrawingCache();
			chatWebview.freeMemory();
			chatWebview.destroy();
			chatWebview = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			// Back closes the topmost open panel first and consumes the key; only when nothing is
			// open does it leave the chat.
			if (mBottomView.emoticonIsVisible()) {
				mBottomView.hidenEmoticon();
				return true;
			}
			if (mBottomMoreView.isVisible()) {
				mBottomView.changeMoreAction(ChatBottomView.moreActionType.moreActionShare);
				mBottomMoreView.hiden();
				return true;
			}
			if (mBottomAudioView.isShow()) {
				mBottomAudioView.hiden();
				mBottomView.show();
				popRecordView.dissWindow();
				return true;
			}
			// recorder is playing back
			if (mRecorder.state() == 2) {
				mRecorder.stopPlayback();
				return true;
			}
			onBack();
			return super.onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	}

	private void onBack() {
		dialogLeaveChatList();
	}

	private void dialogLeaveChatList() {
		MixPanelUtil.getInstance(ChatListActivity.this).track(
				"网页对话-打开时长");

		finish();

	}

	private void sendChatbackType(int backtype, String phoneNumber) {
		ChatBackType chatBackType = new ChatBackType();
		chatBackType.setDeviceid(MedPreference
				.getMedActivateId(ChatListActivity.this));
		chatBackType.setUserid(MedPreference
				.getMedUserId(ChatListActivity.this) + "");
		chatBackType.setPhonenumber(phoneNumber);
		String ptype = null;
		// ptype stays null for third-party chat types other than YAT and SWT.
		if (ISMEDCHAT) {
			ptype = "valradex";
		} else {
			if (chatType == CHAT_YAT) {
				ptype = "yat";
			} else if (chatType == CHAT_SWT) {
				ptype = "swt";
			}
		}
		chatBackType.setPtype(ptype);
		String qid = null;
		// The numeric chat ID takes precedence over questringId; if neither is set, qid is sent as
		// null.
		if (mChatId != 0) {
			qid = mChatId + "";

		} else {
			if (questringId != null) {
				qid = questringId;
			}
		}

		chatBackType.setQid(qid);
		chatBackType.setBacktype(backtype + "");
		chatBackType.switchType = 7;
		httpBusiness.requestChat(ChatListActivity.this, chatBackType,
				ChatListActivity.this);
		JSONObject object = new JSONObject();
		try {
			object.put("backType", backtype);
			object.put("type", ptype);
		} catch (Exception e) {
			MLog.error("Unable to add properties to JSONObject" + e);
		}
		MixPanelUtil.getInstance(ChatListActivity.this).trackProperties(
				"退出对话提示框", object);

	}

	/*
	 * query table message
	 */
	private Uri getUriToQuery() {
		return MessageProvider.CONTENT_URI;
	}

	String[] getProjectionForQuery() {
		return getProjection();
	}

	public void startQuery() {
		Uri uri = getUriToQuery();

		if (uri == null || mAdapter == null) {
			return;
		}
		mAdapter.setLoading(true);
		String[] projection = getProjectionForQuery();
		String selection = getSelection();
		// The single argument is mChatId, so the selection must contain exactly one placeholder.
		String[] selectionArgs = new String[] { String.valueOf(mChatId) };
		String sortOrder = getSortOrder();

		mQueryHandler.startQuery(QUERY_TOKEN, null, uri, projection,
				selection, selectionArgs, sortOrder);
	}

	/*
	 * Insert Question content to DB
	 */
	public static String insertQuestionContent(String content, boolean lastDoc) {
		if (!TextUtils.isEmpty(content)) {
			long currentTime = System.currentTimeMillis();

			// Both branches build the same message; they differ only in the sender (the user
			// account or an empty string) and in the value passed to insertMessage (3 or 7).
			if (lastDoc) {
				MessageInfo mssageInfo = new MessageInfo();
				AttachInfo attachInfo = new AttachInfo();
				attachInfo.setType(0);
				mssageInfo.setAttachInfo(attachInfo);
				mssageInfo.setBody(content);
				mssageInfo.setChatId(mChatId);
				mssageInfo.setTime(currentTime / 1000);
				mssageInfo.setFrom(Config.getUserAccount());
				String sQuestionUniqueIdStr = GlobalData.instance()
						.getSystemInfo().getImsi()
						+ currentTime;
				mssageInfo.setMsgId(sQuestionUniqueIdStr);
				DBUtils.insertMessage(mssageInfo, 3);
				return sQuestionUniqueIdStr;

			} else {
				MessageInfo mssageInfo = new MessageInfo();
				AttachInfo attachInfo = new AttachInfo();
				attachInfo.setType(0);
				mssageInfo.setAttachInfo(attachInfo);
				mssageInfo.setBody(content);
				mssageInfo.setChatId(mChatId);
				mssageInfo.setTime(currentTime / 1000);
				mssageInfo.setFrom("");
				String sQuestionUniqueIdStr = GlobalData.instance()
						.getSystemInfo().getImsi()
						+ currentTime;

				mssageInfo.setMsgId(sQuestionUniqueIdStr);
				DBUtils.insertMessage(mssageInfo, 7);
				return sQuestionUniqueIdStr;
			}
		}
		return null;
	}

	/*
	 * List click listener for each chat item.
	 */
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
		// Auto-scrolling is turned off so the list does not jump to the bottom while the user acts
		// on an item.
		lvChatList.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
		MessageInfo msg = mAdapter.getMsg(position);
		AttachInfo attachInfo = msg.getAttachInfo();
		if (attachInfo != null) {
			// attachment types: 1 photo, 2 audio, 3 video, 5 html5 page
			if (msg.getAttachInfo().getType() == 1) {
				openImage(attachInfo);
			} else if (msg.getAttachInfo().getType() == 2) {
				// Tapping the message that is already playing stops it; "-1" means no message is
				// playing.
				if (msg.getMsgId().equals(mAdapter.getPlayRecordId())) {
					mRecorder.stop();
					mAdapter.setPlayRecordId("-1");
				} else {
					mAdapter.setPlayRecordId(msg.getMsgId());
					playAudio(Helper.getAttachmentAbsPath(msg
							.getAttachInfo()));
				}

			} else if (msg.getAttachInfo().getType() == 3) {
				playVideo(attachInfo);
			} else if (msg.getAttachInfo().getType() == 5) {
				Intent intent = new Intent(ChatListActivity.this,
						X5BrowserActivity.class);
				intent.putExtra("html5url", msg.getBody());
				startActivity(intent);
				MixPanelUtil.getInstance(ChatListActivity.this).track("广告_非卖对话中_点击");	

			}
		} else {
			if (msg.getSubject() != null
					&& msg.getSubject().startsWith("[location]")) {
				// The subject is expected as "[location]" followed by a latitude, '#', a longitude
				// and '#'. The longitude is the text between the first and the last '#', so at
				// least two '#' are required.
				String coord = msg.getSubject().replace("[location]", "");
				Uri uri = Uri.parse(String.format("geo:%s,%s",
						coord.substring(0, coord.indexOf('#')),
						coord.substring(coord.indexOf('#') + 1,
								coord.lastIndexOf('#'))));
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				try {
					startActivity(intent);
				} catch (Exception e) {
					Toast.makeText(this, R.string.chat_no_app,
							Toast.LENGTH_SHORT).show();
				}
			} else {
				if (msg.getSubject() != null
						&& msg.getSubject().startsWith("[order]")) {
					String orderid = msg.getSubject().replace("[order]", "");
				}
			}
		}
	}

	public void openImage(AttachInfo attInfo) {
		String sOriginalFilePath = Helper.getAttachmentAbsPath(attInfo);
		File f = new File(sOriginalFilePath);
		if (f.exists()) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			Uri uri = null;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				uri = FileProvider.getUriForFile(this,
						"com.valradex.man.fileprovider", f);
				intent.setDataAndType(uri, "image/*");
			} else {
				uri = Uri.parse("file://" + sOriginalFilePath);
				intent.setDataAndType(uri, "image/*");
			}
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			startActivity(intent);
		} else {
			// If the file is missing it is downloaded first, and attInfoPath records which file is
			// awaited.
			mProgressDialog.show();
			ImageInfo imageInfo = new ImageInfo();
			imageInfo.setPath(sOriginalFilePath);
			imageInfo.setUrl(attInfo.getUrl());
			mImageLoader.request(imageInfo);
			attInfoPath = sOriginalFilePath;
		}
	}

	private void playAudio(String path) {

		if (!FileEx.getSDCardStatus()) {
			CommonUtils.createLoseSDCardNotice(mInstance);
			return;
		}

		// Playback uses a copy at a fixed temp path, so each play overwrites the previous copy.
		String tempRecorderPath = mAudioTempPath + File.separator
				+ "temp.amr";
		CommonUtils.copy(path, tempRecorderPath);

		mRecorder.stop();
		mRecorder.startPlayback(tempRecorderPath);
		onlyRefresh();
	}

	public void playVideo(AttachInfo attInfo) {
		String f = Helper.getAttachmentAbsPath(attInfo);
		// Every "jpg" in the path is replaced, not only the extension.
		String fpath = f.replaceAll("jpg", "3gp");
		File file = new File(fpath);
		if (file.exists()) {
			Intent it = new Intent(Intent.ACTION_VIEW);
			it.setDataAndType(Uri.parse("file://" + fpath), "video/*");
			startActivity(it);
		} else {
			mProgressDialog.show();
			ImageInfo thumbInfo = new ImageInfo();
			thumbInfo.setPath(fpath);
			thumbInfo.setUrl(attInfo.getUrl());
			mImageLoader.request(thumbInfo);
			attInfoPath = fpath;
		}
	}

	public static NotifyDataReceiver mNotifyDataReceiver;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// A cancelled or failed result returns before any panel is closed.
		if (RESULT_OK != resultCode) {
			return;
		}

		if (mBottomMoreView.isVisible()) {
			mBottomView.changeMoreAction(ChatBottomView.moreActionType.moreActionShare);
			mBottomMoreView.hiden();
		}

		String filepath = null;
		switch (requestCode) {
		case 0: // camera

			// A missing or empty capture file returns early, so the bottom panels keep their
			// current state.
			if (!CommonUtils.isExistsFile(mPhotoFilePath)
					|| CommonUtils.getFileSize(mPhotoFilePath) == 0) {
				return;
			}

			new Thread(resizePic).start();
			adjustingBottomViewStatus();

			break;

		case 1: // picked from gallery
			Uri selectedImage = data.getData();
			String[] filePathColumn = { MediaStore.MediaColumns.DATA };

			Cursor cursor = getContentResolver().query(selectedImage,
					filePathColumn, null, null, null);
			if (cursor == null || cursor.getCount() == 0) {
				// nothing picked
			} else {
				cursor.moveToFirst();
				// The path is lowercased only so that the extension check below ignores case.
				filepath = cursor.getString(0).toLowerCase();
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
				if (!CommonUtils.isExistsFile(filepath)
						|| CommonUtils.getFileSize(filepath) == 0) {
					return;
				}
				// clicked item may not be a picture
				if (filepath.endsWith("jpg") || filepath.endsWith("jpeg")
						|| filepath.endsWith("png") || filepath.endsWith("gif")
						|| filepath.endsWith("bmp")) {
					mPhotoFilePath = filepath;
					new Thread(resizePic).start();
				}
			}
			adjustingBottomViewStatus();
			break;
		case 2: // video

			mDstVideoPath = data.getData().toString();
			handler.postDelayed(sendVideo, 100);
			adjustingBottomViewStatus();
			break;

		case 5: // paid doctor chosen
			{
				String departmentName = data.getStringExtra("hname");

				medHid = data.getStringExtra("hid");
				paymentid = data.getStringExtra("paymentid");
				MLog.info("onActivityResult  medHid " + medHid + " hname"
						+ departmentName);

				// Any hid other than "0", including a missing one, counts as a successful payment;
				// "0" closes the chat.
				if (!"0".equals(medHid)) {
					Toast.makeText(ChatListActivity.this, "您可以向医生直接发起咨询",
							Toast.LENGTH_SHORT).show();
					if (departmentName != null) {
						showDocPop(departmentName);
					}
					getPaidConsultingHint(medHid);
					JSONObject object = new JSONObject();
					try {
						object.put("ret", "1");
						object.put("type", departmentType);
					} catch (Exception e) {
						MLog.info("Unable to add properties to JSONObject" + e);
					}
					MixPanelUtil.getInstance(HiChatSdk.mContext).trackProperties(
							"付费咨询对话", object);
				} else {
					Toast.makeText(ChatListActivity.this, "付费失败",
							Toast.LENGTH_SHORT).show();
					finish();
				}
			}
			break;

		case 6: // choose a doctor to pay for

			// This runs only when a doctor list was already loaded. City IDs default to empty
			// strings, and the chosen doctor comes back under request code 5.
			if (docs.size() > 0) {

				String[] s = { "", "" };
				if (cityByAddGpsIpResult != null
						&& cityByAddGpsIpResult.getData() != null) {
					s[0] = cityByAddGpsIpResult.getData().getCityid();
					s[1] = cityByAddGpsIpResult.getData().getCity2id();
				}

				Intent intent = new Intent(ChatListActivity.this,
						PayForQuestionActivity.class);
				intent.putExtra("doclist", docs);
				intent.putExtra("departmentType", this.departmentType);
				intent.putExtra("cityId1", s[0]);
				intent.putExtra("cityId2", s[1]);
				startActivityForResult(intent, 5);
			}
			break;
		default:
			break;
		}

	}

	protected void adjustingBottomViewStatus() {
		mBottomMoreView.hiden();
		if (mBottomAudioView.getVisibility() == View.VISIBLE) {
			mBottomAudioView.changeMoreAction(0);
		} else {
			mBottomView.show();
			mBottomView.adjustingMoreAction();
		}
	}

	// recorder states: 0 idle, 1 recording, 2 playing
	@Override
	public void onStateChanged(int state) {
		if (state == 0) {
			// Only a transition from recording (1) to idle (0) sends the clip. The 100 ms delay
			// lets the recorder finish before sendAudio runs.
			if (preState == 1) {
				handler.postDelayed(sendAudio, 100);
			}

			// Any return to idle clears the playing-message marker so no list row still shows as
			// playing.
			mAdapter.setPlayRecordId("-1");
			onlyRefresh();
		}

		if (state == 0) {
			popRecordView.dissWindow();
		} else if (state == 1) {
			popRecordView.showWindow();
			updateUi();
		}
		preState = state;

	}

	public void updateUi() {

		updateTimerView();
		updateVUMeterView();
	}

	private void updateTimerView() {

		int state = mRecorder.state();
		boolean ongoing = state == 1
				|| state == 2;
		long time = mRecorder.progress();

		String timeStr = time + "";
		// Recording stops when progress() returns exactly 60.
		if (time == 60) {
			mRecorder.stop();
		}

		timeStr = String.format(getString(R.string.chat_make_audio_format),
				timeStr);

		if (popRecordView.isShow()) {
			popRecordView.setTime(timeStr);
		}
		// The view re-polls every 100 ms while recording or playing and stops once the state
		// leaves 1 and 2.
		if (ongoing) {
			handler.postDelayed(updateTimer, 100);
		}

	}
}
