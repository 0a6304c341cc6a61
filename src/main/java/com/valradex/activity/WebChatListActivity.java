/*
 * Runs a native text chat with a remote consultation service, and falls back to a web chat screen
 * whenever that route cannot be used. onCreate decodes the "html5url" extra, extracts a link id
 * and asks the server for a chat id. Only the "swt" route continues here: it posts message 113 to
 * mSwtHandler, which configures WebSwtUtil and loads a hidden WebView. That page's JavaScript
 * bridge and the mSwtHandler cases then drive the connection states. Every other outcome calls
 * gotoWebChat, which starts WebChatActivity and finishes this activity. Messages are read from
 * MessageProvider through an asynchronous query into a static ChatListAdapter. Text typed before
 * the connection opens is queued, and leaving the screen shows a feedback web dialog.
 */
package com.valradex.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.AsyncQueryHandler;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.speech.EventListener;
import com.baidu.speech.EventManager;
import com.baidu.speech.EventManagerFactory;
import com.githang.statusbar.StatusBarCompat;
import com.valradex.BuildConfig;
import com.valradex.Data.MedUrl;
import com.valradex.R;
import com.valradex.adapter.ChatListAdapter;
import com.valradex.bean.EvaluateDoc;
import com.valradex.bean.EvaluateDocResult;
import com.valradex.bean.ResponseBean;
import com.valradex.business.HttpBusiness;
import com.valradex.hichat.HiChatSdk;
import com.valradex.hichat.business.Pipe;
import com.valradex.hichat.business.bo.ImageLoader;
import com.valradex.hichat.business.bo.MsgSender;
import com.valradex.hichat.business.dao.DBUtils;
import com.valradex.hichat.common.AttachPath;
import com.valradex.hichat.common.GlobalData;
import com.valradex.hichat.model.AttachInfo;
import com.valradex.hichat.model.LocalMessageInfo;
import com.valradex.hichat.model.MessageInfo;
import com.valradex.hichat.ui.audio.Recorder;
import com.valradex.hichat.ui.audio.Recorder.OnStateChangedListener;
import com.valradex.hichat.ui.provider.MessageProvider;
import com.valradex.hichat.util.CommonUtils;
import com.valradex.hichat.util.FileEx;
import com.valradex.hichat.util.MLog;
import com.valradex.hichat.widget.ActionListener;
import com.valradex.hichat.widget.ChatBottomAudioView;
import com.valradex.hichat.widget.ChatBottomMoreActionView;
import com.valradex.hichat.widget.ChatBottomView;
import com.valradex.hichat.widget.ChatLongClickDialog;
import com.valradex.hichat.widget.RecordPopupWindow;
import com.valradex.pdswtweb.WebChatActivity;
import com.valradex.preference.MedPreference;
import com.valradex.utils.Location;
import com.valradex.utils.MixPanelUtil;
import com.valradex.utils.RegExUtil;
import com.valradex.view.RatingBarView;
import com.valradex.widget.ChatFeedBackWebClient;
import com.valradex.yuyin.AutoCheck;
import com.solvelix.kst.KstUtil;
import com.solvelix.swt.SwtUtil;
import com.solvelix.swt.WebSwtUtil;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides the list, recorder and speech listeners, it implements two callback interfaces named
 * Pipe. HttpBusiness results reach it through complete(ResponseBean), completeFailed and
 * getResultClass.
 */
public class WebChatListActivity extends BaseActivity
		implements OnItemClickListener, OnStateChangedListener, Pipe, EventListener, com.valradex.bean.Pipe {
	public static final String TAG = "WebChatListActivity";
	/**
	 * Request codes for startActivityForResult. They share numbers with the handler "what" codes
	 * below (1 is both NMS_IM_TAKE_PHOTO and NMS_IM_SEND_MSG), but the two sets are used in
	 * separate places and never meet.
	 */
	public static final int NMS_IM_TAKE_CAMERA = 0;
	public static final int NMS_IM_TAKE_PHOTO = 1;
	public static final int NMS_IM_RECORD_VIDEO = 2;
	/**
	 * Codes for the "what" field read by the handler field. NMS_IM_KST asks the loaded page to
	 * hand its KS values to the bridge.
	 */
	public static final int NMS_IM_SEND_MSG = 1;
	public static final int NMS_IM_REFRESH_LIST = 2;
	public static final int NMS_IM_UPDATE_INPUT_HINT = 3;
	public static final int NMS_IM_SET_LOCATION_DATA = 4;
	public static final int NMS_IM_KST = 101;

	private Dialog loadingDialog;
	/**
	 * Tokens passed to QueryHandler.startQuery. A result with ISEXIST_TOKEN is closed and dropped
	 * in onQueryComplete; only QUERY_TOKEN results reach the adapter.
	 */
	private static int QUERY_TOKEN = 100000;
	private static int ISEXIST_TOKEN = 100001;
	public Location mLocation = null;
	/**
	 * The ordering of these values matters: sendTextMessage treats any status below CONNECTED (0
	 * or 1) as "not yet connected" and queues the text instead of sending it.
	 */
	private final static int DISCONNECT = 1;
	private final static int CONNECTED = 2;
	private final static int CONNECTING = 0;
	private int mPreviousVUMax = 0;
	private int preState = 0;
	/**
	 * Starts at CONNECTING. The WSWT_START case sets it to CONNECTED, and case 105 with arg2 of -1
	 * sets it to DISCONNECT.
	 */
	private int SWTConnectStatus = CONNECTING;
	/**
	 * When false, showInputting and hideInputting both do nothing. The 114 case with arg2 of 2
	 * clears it for about five seconds.
	 */
	private boolean canShowInputting = true;
	/**
	 * Set from the "gomain" extra; onBack then opens MedMainActivity instead of the feedback
	 * dialog.
	 */
	private boolean goMain = false;
	private WebChatListActivity mInstance;
	private String dname;
	private ImageView backTitle;
	private TextView nameTitle;
	private ImageView hospital_inputting;
	public Recorder mRecorder;
	private RecordPopupWindow popRecordView;
	private ChatLongClickDialog mLongClickDialog;
	private QueryHandler mQueryHandler;
	/**
	 * Static, so a later instance replaces it. QueryHandler compares the list's adapter with this
	 * field to drop results meant for an older instance, and onDestroy resets mChatId only while
	 * the two still match.
	 */
	private static ChatListAdapter mAdapter;
	private boolean mJustCreated;
	private ChatBottomAudioView mBottomAudioView;
	private ChatBottomMoreActionView mBottomMoreView;
	/**
	 * Static because the static setNormalChatMode reads it.
	 */
	private static ChatBottomView mBottomView;
	private ListView lvChatList;
	private View chatHeaderView;
	public Vibrator vibrator;// 震动
	private ImageLoader mImageLoader;
	public String mPicTempPath;
	public String mAudioTempPath;
	public String mVideoTempPath;
	public String audioPath;
	public String mPhotoFilePath;
	public String mDstPhotoPath;
	public ProgressDialog mWaitDialog;
	public MsgSender mMsgSender;
	/**
	 * Texts typed while not connected, in the order typed. They are flushed and cleared by
	 * sendUnSendMsgsMsgs when WSWT_START arrives.
	 */
	public ArrayList<String> unSendMsgs = new ArrayList<>();
	/**
	 * Static chat id. It is used as the provider query argument and in analytics, and it is
	 * cleared in onDestroy.
	 */
	public static long mChatId;
	public static String phoneNum;
	public static NotifyDataReceiver mNotifyDataReceiver;

	private String[] CALL_PHONE_PERMISSION = {
			Manifest.permission.CALL_PHONE
	};

	private Runnable mUpdateVUMetur = new Runnable() {
		@Override
		public void run() {
			updateVUMeterView();
		}
	};

	/**
	 * Posted every 100 ms by updateTimerView for as long as the recorder state stays 1 or 2, so
	 * the loop stops on its own.
	 */
	private Runnable updateTimer = new Runnable() {

		@Override
		public void run() {
			updateTimerView();
		}

	};

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hichat_zone);
		StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.toolbar_child_bg_color), true);
		// mInstance must be set before initComponent, because ChatLongClickDialog and
		// RecordPopupWindow are built with it.
		mInstance = this;
		initComponent();
		initData();
		Intent intent = getIntent();
		goMain = intent.getBooleanExtra("gomain", false);
		try {
			// The raw URL is kept for WebChatActivity. The copy decoded as GB2312 is used for
			// routing and for extracting the link id.
			webUrl = intent.getStringExtra("html5url");
			swtWebUrl = URLDecoder.decode(webUrl, "gb2312");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		mJustCreated = true;
		// The link id is everything after the last "LINKID=" marker. For example,
		// "a?x=1&LINKID=77" splits into ["a?x=1&", "77"], giving "77". Any text that follows the
		// value stays part of it.
		if (TextUtils.isEmpty(swtWebUrl) == false && swtWebUrl.contains("LINKID=")) {
			String[] ss = swtWebUrl.split("LINKID=");
			int length = ss.length;
			MLog.error("onPageFinished  ss:" + ss.length);
			if (length >= 2) {
				linkId = ss[length - 1];
			}
		}
		// mChatId here still holds whatever static value was there before the server lookup below.
		JSONObject mixpanelJsonObject = new JSONObject();
		try {
			mixpanelJsonObject.put("chatid", mChatId);
			mixpanelJsonObject.put("linkId", linkId);
			mixpanelJsonObject.put("appid", BuildConfig.APPID);
			mixpanelJsonObject.put("version", "3.23.1106.1");
		} catch (Exception e) {
			MLog.error("Unable to add properties to JSONObject" + e);
		}
		MixPanelUtil.getInstance(HiChatSdk.mContext).trackProperties("新两性_进入咨询页面", mixpanelJsonObject);

		MLog.error("onCreate  swtWebUrl:" + swtWebUrl);
		// Routing: a "kuaishang" URL and a "zoos"/"swt" URL both query the server, but only the
		// "swt" branch can stay native. Any other URL leaves at once for the web chat.
		if (swtWebUrl.contains("kuaishang")) {
			getWebChatId("kst");
		} else if (swtWebUrl.contains("zoos") || swtWebUrl.contains("swt")) {
			getWebChatId("swt");
		} else {
			gotoWebChat();

			// gotoWebChat has already finished the activity, so the rest of the native setup is
			// skipped.
			return;
		}
		nameTitle.setText(dname);
		mBottomView.setTalkEditGone(true, "");
		// Stored messages for the chat id currently held are deleted before the lookup replaces
		// it, so old rows do not appear in the list.
		DBUtils.deleteMsgViaChatId(String.valueOf(mChatId));

		setOnlyTextMode();
		// Reset so that insertWelcome(2) adds nothing until insertWelcome(1) has run in this
		// instance.
		welcome1Time = 0;
		HiChatSdk.updateMsgsReadByChatId(mChatId);
		lvChatList.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// The touch is consumed only when the keyboard was actually hidden; otherwise the
				// list scrolls normally.
				return imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
		});
		// Start time in seconds, subtracted in WSWT_START to report how long the connection took.
		timeStart = (int) (System.currentTimeMillis() / 1000);
		unSendMsgs.clear();
		// The speech recognizer is created once per activity. onPause cancels it, and onDestroy
		// cancels it and removes the listener.
		asr = EventManagerFactory.create(this, "asr");
		asr.registerListener(this);

	}

	/**
	 * Any network failure, or a response that fails to parse, falls back to gotoWebChat. On
	 * success, only the fields present in the JSON overwrite their fields here.
	 */
	private void getWebChatId(final String chatService) {
		String str = MedUrl.LX_WEB_SWT_URL + "type=chat&linkId=" + linkId + "&appid=" + BuildConfig.APPID + "&device="
				+ MedPreference.getMedActivateId(this);
		MLog.info("getWebChatId   url:" + str);
		OkHttpUtils.get().url(str).build().execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e) {
				MLog.error("getWebChatId    onError:" + e.toString());
				gotoWebChat();
			}

			@Override
			public void onResponse(String response) {
				MLog.error("getWebChatId    response:" + response);
				try {
					JSONObject json = new JSONObject(response);
					// getInt throws JSONException when "res" is missing or not a number, which
					// sends the flow to the catch block and so to the web chat.
					json.getInt("res");
					if (json.has("chat_id")) {
						swtChatId = json.getString("chat_id");
						mChatId = Integer.valueOf(swtChatId);
					}
					if (json.has("med_type")) {
						medType = json.getString("med_type");
					}
					if (json.has("name")) {
						swtHname = json.getString("name");
					}
					if (json.has("maxid")) {
						maxid = json.getString("maxid");
					}
					// Only "swt" continues natively. "kst" and any other value end in the web
					// chat.
					if (chatService.equals("swt")) {
						Message msg = mSwtHandler.obtainMessage();
						// mSwtHandler switches on arg1, not on what, so 113 goes in arg1.
						msg.arg1 = 113;
						msg.what = -1;
						Bundle mBundle = new Bundle();
						mBundle.putString("SWT_ADDR", swtWebUrl);
						mBundle.putString("SWT_HNAME", swtHname);
						mBundle.putString("SWT_CHATID", swtChatId);
						mBundle.putString("SWT_MED_TYPE", medType);
						mBundle.putString("SWT_MAXID", maxid);
						msg.setData(mBundle);
						mSwtHandler.sendMessage(msg);
					} else {
						gotoWebChat();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					gotoWebChat();
				}
			}
		});
	}

	/**
	 * Hands the raw URL, name and chat id to WebChatActivity, records an analytics event and
	 * finishes this activity. Every fallback path ends here.
	 */
	private void gotoWebChat() {
		Intent intent = new Intent(WebChatListActivity.this, WebChatActivity.class);
		intent.putExtra("title", swtHname);
		intent.putExtra("url", webUrl);
		intent.putExtra("chatid", swtChatId);
		intent.putExtra("webview_js", "");
		intent.putExtra("webServerType", 1);
		startActivity(intent);

		JSONObject mixpanelJsonObject = new JSONObject();
		try {
			mixpanelJsonObject.put("chatid", mChatId);
			mixpanelJsonObject.put("linkId", linkId);
			mixpanelJsonObject.put("appid", BuildConfig.APPID);
			mixpanelJsonObject.put("version", "3.23.1106.1");
		} catch (Exception e) {
			MLog.error("Unable to add properties to JSONObject" + e);
		}
		MixPanelUtil.getInstance(HiChatSdk.mContext).trackProperties("新两性_进入咨询页面(webview)", mixpanelJsonObject);
		finish();
	}

	/**
	 * Configures the hidden WebView that loads WebSwtUtil.URL_IM. JavaScript calls the
	 * SolvelixJavascriptBridge methods getParam, decodePp and getSource. ChatWebBrowserWebClient
	 * starts that exchange when the page finishes loading.
	 */
	@SuppressLint("JavascriptInterface")
	@TargetApi(Build.VERSION_CODES.KITKAT)
	@SuppressWarnings("deprecation")
	private void enterWebview() {
		WebSettings webSetting = chatWebview.getSettings();
		webSetting.setAllowFileAccess(true);
		webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webSetting.setSupportZoom(true);
		webSetting.setBuiltInZoomControls(true);
		webSetting.setUseWideViewPort(true);
		webSetting.setSupportMultipleWindows(false); // 多窗口
		webSetting.setLoadWithOverviewMode(true);
		webSetting.setAppCacheEnabled(true); // HTML5 API flag
		webSetting.setDatabaseEnabled(true);
		webSetting.setDomStorageEnabled(true);
		webSetting.setJavaScriptEnabled(true);
		webSetting.setSaveFormData(true);
		webSetting.setGeolocationEnabled(true);
		webSetting.setAppCacheMaxSize(Long.MAX_VALUE);
		webSetting.setAppCachePath(this.getDir("appcache", Context.MODE_PRIVATE).getPath());
		webSetting.setDatabasePath(this.getDir("databases", Context.MODE_PRIVATE).getPath());
		webSetting.setGeolocationDatabasePath(this.getDir("geolocation", Context.MODE_PRIVATE).getPath());
		webSetting.setPluginState(WebSettings.PluginState.ON_DEMAND);
		webSetting.setRenderPriority(WebSettings.RenderPriority.HIGH);

		ChatWebBrowserWebClient client = new ChatWebBrowserWebClient(this);
		chatWebview.setWebViewClient(client);
		// 设置webview加载不用缓存
		chatWebview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		chatWebview.setWebChromeClient(new MedBrowserWebChromeClient());
		// The per-WebView third-party cookie switch exists only from Lollipop; older releases get
		// the global accept flag instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			CookieManager.getInstance().setAcceptThirdPartyCookies(chatWebview, true);
		} else {
			CookieManager.getInstance().setAcceptCookie(true);
		}
		// 添加js交互接口类
		chatWebview.addJavascriptInterface(new JsInterface(), "SolvelixJavascriptBridge");
		chatWebview.loadUrl(WebSwtUtil.URL_IM);
	}

	/**
	 * Builds a javascript: URL that calls the page function named by jsGetPpMethodName on
	 * encodedPp and passes its return value to the bridge's decodePp. For a name f and value v the
	 * URL is "javascript:{ window.SolvelixJavascriptBridge.decodePp(f('v'))}".
	 */
	public void decodePp() {
		chatWebview.loadUrl(
				"javascript:{ window." + "SolvelixJavascriptBridge.decodePp(" + WebSwtUtil.jsGetPpMethodName + "('"
						+ WebSwtUtil.encodedPp + "'))}");
	}

	/**
	 * Fills loadingDialog, which several mSwtHandler cases dismiss when it is not null.
	 */
	private void showDialog() {
		loadingDialog = new Dialog(this, R.style.Dialog_Fullscreen);
		View mView = LayoutInflater.from(this).inflate(R.layout.loading_progressbar2, null);
		TextView title = (TextView) mView.findViewById(R.id.loading_progress_title);
		title.setVisibility(View.VISIBLE);
		loadingDialog.setContentView(mView);
		loadingDialog.show();
	}

	/**
	 * Only name affects the result: both branches set the title to the name, or to the placeholder
	 * text when the name is null.
	 */
	private void showDocPop(String name, String Pic, String Post, String hid, String recom, String orgId,
			boolean isSwt) {
		if (isSwt) {
			if (name == null) {
				nameTitle.setText("与医生对话中...");
			} else {
				nameTitle.setText(name);
			}
		} else {
			if (name == null) {
				nameTitle.setText("与医生对话中...");
			} else {
				nameTitle.setText(name);
			}
		}
	}

	@Override
	public void complete(Object result0, Object result1, int switchType) {
	}

	/**
	 * An EvaluateDocResult marks the doctor as rated, so the header's evaluate button only shows
	 * the "already rated" toast from then on.
	 */
	@Override
	public void complete(ResponseBean bean) {
		if (bean instanceof EvaluateDocResult) {
			docIsRating = 1;
			Toast.makeText(this, ((EvaluateDocResult) bean).getMsg(), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Only one exact server error text produces a thank-you toast; every other error is only
	 * logged.
	 */
	@Override
	public void completeFailed(String error) {
		Log.i("zlf", "error " + error);
		if ("chat表未找到记录".equals(error)) {
			Toast.makeText(this, "感谢您的反馈", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onError(int message) {
	}

	/**
	 * The frame animation is started only when the indicator turns visible, so repeated typing
	 * signals do not restart it.
	 */
	private void showInputting() {
		if (canShowInputting) {
			if (hospital_inputting.getVisibility() != View.VISIBLE) {
				hospital_inputting.setVisibility(View.VISIBLE);
				hospital_inputting.setBackgroundResource(R.anim.frame_inputting);
				AnimationDrawable anim = (AnimationDrawable) hospital_inputting.getBackground();
				anim.start();
			}
		}
	}

	private void hideInputting() {
		if (canShowInputting) {
			hospital_inputting.setVisibility(View.GONE);
		}
	}

	/**
	 * MsgSender, ImageLoader and Recorder all report back to this activity. The three temporary
	 * directories are created only when FileEx reports the SD card available; otherwise the path
	 * fields stay null.
	 */
	protected void initData() {
		canShowInputting = true;
		mMsgSender = new MsgSender();
		mMsgSender.setListener(this);
		mImageLoader = new ImageLoader();
		mImageLoader.setListener(this);
		mQueryHandler = new QueryHandler(this);
		mNotifyDataReceiver = new NotifyDataReceiver();
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		mRecorder = new Recorder();
		mRecorder.setOnStateChangedListener(this);
		mLocation = HiChatSdk.mLocation;

		if (FileEx.getSDCardStatus()) {
			mPicTempPath = AttachPath.picPath;
			File dir = new File(mPicTempPath);
			if (!dir.exists()) {
				dir.mkdirs();
			}
		}

		if (FileEx.getSDCardStatus()) {
			mAudioTempPath = AttachPath.audioPath;
			File dir = new File(mAudioTempPath);
			if (!dir.exists()) {
				dir.mkdirs();
			}
		}

		// 录像路径
		if (FileEx.getSDCardStatus()) {
			mVideoTempPath = AttachPath.videoPath;
			File dir = new File(mVideoTempPath);
			if (!dir.exists()) {
				dir.mkdirs();
			}
		}
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		// mWaitDialog is the dialog that locationTimeout and locationFailed dismiss.
		mWaitDialog = new ProgressDialog(this);
		mWaitDialog.setMessage(getString(R.string.chat_waiting));
		mWaitDialog.setCancelable(true);
	}

	private void initComponent() {
		lvChatList = (ListView) findViewById(R.id.ChatList);
		mAdapter = new ChatListAdapter(this, true);
		lvChatList.setAdapter(mAdapter);
		// The adapter also serves as the scroll listener, so it receives the list's scroll events
		// as well as supplying rows.
		lvChatList.setOnScrollListener(mAdapter);
		lvChatList.setOnItemClickListener(this);
		// The list does not keep its own saved state; its content always comes from the cursor
		// query.
		lvChatList.setSaveEnabled(false);
		// 消息UI
		chatHeaderView = findViewById(R.id.hichat_header);
		backTitle = (ImageView) chatHeaderView.findViewById(R.id.back);
		backTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBack();
			}
		});
		nameTitle = (TextView) chatHeaderView.findViewById(R.id.name);
		mLongClickDialog = new ChatLongClickDialog(mInstance);

		mBottomAudioView = (ChatBottomAudioView) findViewById(R.id.ChatBottomAudio);
		TextView evaluate = (TextView) chatHeaderView.findViewById(R.id.hichat_header_evaluate);
		evaluate.setVisibility(View.VISIBLE);
		evaluate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// docIsRating stays 0 until complete receives an EvaluateDocResult.
				if (docIsRating == 0) {
					showEvaluateDocDialog();
					MixPanelUtil.getInstance(WebChatListActivity.this).track("会话-点击评价");
				} else {
					Toast.makeText(WebChatListActivity.this, "您已经评价过了", Toast.LENGTH_SHORT).show();
				}
			}
		});
		mBottomAudioView.addTouchListener(new ActionListener() {
			@Override
			public void doAction(int event) {
				if (event == ChatBottomAudioView.msgType.STARTRECORD) {
					// Vibrator pattern: wait 300 ms, vibrate 50 ms, and -1 means no repeat.
					long[] pattern = { 300, 50 };
					vibrator.vibrate(pattern, -1);
					startRecord();
				} else if (event == ChatBottomAudioView.msgType.SENDRECORD) {
					stopRecord();
				} else if (event == ChatBottomAudioView.msgType.CANCELRECORD) {
					cancelRecord();
				} else if (event == ChatBottomAudioView.msgType.MOTIONUPTOCANCELRECORD) {
					updateRecordMotionUpToRelease();
				} else if (event == ChatBottomAudioView.msgType.FINGERUPTOCANCELRECORD) {
					updateRecordFingerUpToRelease();
				} else if (event == ChatBottomAudioView.msgType.ACTION_INPUT) {
					mBottomAudioView.hiden();
					mBottomMoreView.hiden();
					mBottomView.show();
					// 调整More动作
					mBottomView.adjustingMoreAction();
				} else if (event == ChatBottomAudioView.msgType.ACTION_SHARE) {
					if (mBottomMoreView.getVisibility() == View.VISIBLE) {
						mBottomAudioView.changeMoreAction(ChatBottomView.moreActionType.moreActionShare);
						mBottomMoreView.hiden();
					} else {
						mBottomAudioView.changeMoreAction(ChatBottomView.moreActionType.moreActionShareHide);
						mBottomMoreView.show();
					}
				}
			}
		});
		mBottomAudioView.hiden();
		// 底部导航条的发送动作
		mBottomView = (ChatBottomView) findViewById(R.id.chat_action_send);
		mBottomView.addSendActionListener(new ActionListener() {
			@Override
			public void doAction(int event) {
				if (event == ChatBottomView.msgType.moreAction) {
					if (mBottomMoreView.getVisibility() == View.VISIBLE) {
						mBottomView.changeMoreAction(ChatBottomView.moreActionType.moreActionShare);
						mBottomMoreView.hiden();
					} else {
						mBottomView.changeMoreAction(ChatBottomView.moreActionType.moreActionShareHide);
						mBottomMoreView.show();
					}
				} else if (event == ChatBottomView.msgType.sendMsg) {
					// Sending goes through the handler, so sendTextMessage runs on the main looper
					// after the current touch event has finished.
					Message msg = new Message();
					msg.what = NMS_IM_SEND_MSG;
					handler.sendMessage(msg);
				} else if (event == ChatBottomView.msgType.retryChat) {
					finish();
				}
				// 打开语音录音界面
				else if (event == ChatBottomView.msgType.voice) {
					makeAudio();
				} else if (event == ChatBottomView.msgType.hideMoreActionView) {
					mBottomMoreView.hiden();
				} else if (event == ChatBottomView.msgType.scrollToBottom) {
					scrollToListBottom();
				} else if (event == ChatBottomView.msgType.showImage) {
					takePhoto();
				} else if (event == ChatBottomView.msgType.voiceToText) {
					checkAudioPermission();
				}
			}
		});

		mBottomMoreView = (ChatBottomMoreActionView) findViewById(R.id.chat_action_more);
		mBottomMoreView.hiden();
		mBottomMoreView.addSendActionListener(new ActionListener() {
			@Override
			public void doAction(int event) {
				doMoreAction(event);
			}
		});

		lvChatList = (ListView) findViewById(R.id.ChatList);
		// The popup needs the root view to anchor itself; lvChatList is the same view already
		// found above.
		popRecordView = new RecordPopupWindow(mInstance, lvChatList.getRootView());

		// 长按复制消息
		lvChatList.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				long[] pattern = { 100, 50 };
				vibrator.vibrate(pattern, -1);
				// Change View to ChatContentSection
				int deep = 0;
				View contentSectionView = view.findViewById(R.id.ChatContentSection);
				while (contentSectionView == null && deep < 3) {
					view = (View) view.getParent();
					contentSectionView = view.findViewById(R.id.ChatContentSection);
					deep++;
				}
				if (contentSectionView == null) {
					return true;
				}
				Rect location = new Rect();
				contentSectionView.getGlobalVisibleRect(location);

				LocalMessageInfo msg = mAdapter.getMsg(position);
				// 有主题且不是位置消息，长按不显示任何菜单
				if ((msg.getSubject() != null && !msg.getSubject().startsWith("[location]"))) {
					return true;
				}
				// 纯文本消息或者发送失败的消息，显示菜单；其它消息长按不显示任何菜单
				if ((msg.getBody() != null && msg.getBody().length() > 0) || msg.getStatus() == LocalMessageInfo.STATUS_TO_FAILED) {
					int left = location.left;
					int width = location.width();

					if (msg.getStatus() == LocalMessageInfo.STATUS_TO_FAILED) {
						mLongClickDialog.setMsg(msg);
						mLongClickDialog.setLocation(left + width / 2, location.top);
						mLongClickDialog.show(true);
					} else {
						mLongClickDialog.setMsg(msg);
						mLongClickDialog.setLocation(left + width / 2, location.top);
						mLongClickDialog.show(false);
					}
				} else {
					return true;
				}
				return true;
			}
		});

		mBottomView.hidenEmoticon();

		// 顶部正在输入标示
		hospital_inputting = (ImageView) chatHeaderView.findViewById(R.id.hospital_inputting);

		progressBarTitle = (TextView) findViewById(R.id.progressBar_title);
		chatWebview = (android.webkit.WebView) findViewById(R.id.chat_webview);
		// With true, showLoadingView changes nothing; only false replaces the progress title text.
		showLoadingView(true);
	}

	/**
	 * The rating dialog maps 1 to 4 stars to a summary text. Submitting with no star shows a
	 * toast. A submitted rating becomes a mark of stars*2+2, so 1 star sends 4 and 4 stars send
	 * 10.
	 */
	private void showEvaluateDocDialog() {
		final View mView = getLayoutInflater().inflate(R.layout.dialog_evaluate_doc_layout,
				(ViewGroup) findViewById(R.id.dialog));
		// The inflated background and the dialog window are both made transparent, so only the
		// layout's own drawing shows.
		mView.getBackground().setAlpha(0);
		final Dialog dialog = new AlertDialog.Builder(this).setView(mView).show();
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		evaluateStarCount = 0;
		final TextView evaluateSummary = (TextView) mView.findViewById(R.id.evaluate_summary);
		final RatingBarView evaluateStar = (RatingBarView) mView.findViewById(R.id.evaluate_rating_star);
		evaluateStar.setOnRatingListener(new RatingBarView.OnRatingListener() {
			@Override
			public void onRating(Object sender, int rating) {
				if (evaluateSummary != null) {
					String summary = null;
					switch (rating) {
					case 1:
						evaluateStarCount = 1;
						summary = "差评";
						break;
					case 2:
						evaluateStarCount = 2;
						summary = "一般";
						break;
					case 3:
						evaluateStarCount = 3;
						summary = "满意";
						break;
					case 4:
						evaluateStarCount = 4;
						summary = "非常满意";
						break;
					// Any other rating leaves evaluateStarCount at its previous value and clears
					// the summary text with null.
					default:
						break;
					}
					evaluateSummary.setText(summary);
				}
			}
		});

		final EditText editText = (EditText) mView.findViewById(R.id.evaluate_edittext);
		((TextView) mView.findViewById(R.id.evaluate_submit)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (evaluateStarCount == 0) {
					Toast.makeText(mInstance, "请给医生评分", Toast.LENGTH_SHORT).show();
					return;
				}
				String content = editText.getText().toString();
				evaluateDocCommit(linkId, content, evaluateStarCount * 2 + 2);
				dialog.dismiss();
			}
		});
	}

	// 评价医生
	private void evaluateDocCommit(String linkId, String content, int num) {
		// With no link id the rating is dropped silently. switchType 5 matches getResultClass(5),
		// which lets complete recognise the reply as an EvaluateDocResult.
		if (linkId == null) {
			return;
		}
		HttpBusiness mHttpHelp = HttpBusiness.getInstance();
		MixPanelUtil.getInstance(this).track("会话-提交评价");
		EvaluateDoc statusDoc = new EvaluateDoc();
		statusDoc.setChatid(WebChatListActivity.mChatId);
		statusDoc.setUserid(MedPreference.getMedUserId(this));
		statusDoc.setSummary(content);
		statusDoc.setMarknum(num);
		statusDoc.setChattype(1);
		statusDoc.setDoctorid("");
		statusDoc.setLinkId(linkId);
		statusDoc.switchType = 5;
		mHttpHelp.request(this, statusDoc, this);
		JSONObject mixpanelJsonObject = new JSONObject();
		try {
			mixpanelJsonObject.put("stars", num);
		} catch (Exception e) {
			MLog.error("Unable to add properties to JSONObject" + e);
		}
		MixPanelUtil.getInstance(this).trackProperties("会话-提交评价-星级", mixpanelJsonObject);
	}

	/**
	 * Only the false case changes the progress title; true leaves it as it is.
	 */
	private void showLoadingView(boolean show) {
		if (!show) {
			progressBarTitle.setText("正在帮您转接其他医生");
		}
	}

	/**
	 * Emoticons need the text bar, so the voice bar is swapped out first if it is showing.
	 */
	public void doMoreAction(int event) {
		if (event == ChatBottomMoreActionView.msgType.imageEmotion) {
			mBottomMoreView.hiden();
			if (mBottomAudioView.isShow()) {
				mBottomAudioView.hiden();
				mBottomView.show();
			}
			mBottomView.showEmotion(true);
		}

		else if (event == ChatBottomMoreActionView.msgType.takePhoto) {
			takeCamera();
		}
	}

	/**
	 * Records AMR_NB audio into mAudioTempPath under a file name stamped to the second, and opens
	 * the record popup.
	 */
	public void startRecord() {
		audioPath = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		popRecordView.startRecordAndShowWindow();
		mRecorder.startRecording(MediaRecorder.OutputFormat.AMR_NB,
				mAudioTempPath + File.separator + audioPath + ".amr");
	}

	public void updateRecordMotionUpToRelease() {
		popRecordView.setMotionUpToCancel();
	}

	public void updateRecordFingerUpToRelease() {
		popRecordView.setReleaseToCancel();
	}

	public void cancelRecord() {
		mRecorder.cancel();
		popRecordView.dissWindow();
	}

	public void stopRecord() {
		mRecorder.stop();
		popRecordView.dissWindow();
	}

	/**
	 * The camera app writes directly to the stamped .jpg file in mPicTempPath, and that path is
	 * kept in both photo fields. If no app handles the intent, the exception becomes a toast.
	 */
	public void takeCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		String sourceFilePath;
		String fileName;

		fileName = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".jpg";
		sourceFilePath = mPicTempPath + File.separator + fileName;
		mPhotoFilePath = sourceFilePath;
		mDstPhotoPath = sourceFilePath;
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(sourceFilePath)));
		intent.putExtra("android.intent.extra.videoQuality", 1);
		try {
			startActivityForResult(intent, NMS_IM_TAKE_CAMERA);
		} catch (Exception e) {
			Toast.makeText(this, R.string.chat_no_app, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * The picker gets no output file; only mDstPhotoPath is prepared, and the picked item comes
	 * back with request code NMS_IM_TAKE_PHOTO.
	 */
	public void takePhoto() {
		Intent intent = new Intent();
		/* 开启图片选择画面，类型为图片或视频 */
		intent.setAction(Intent.ACTION_PICK);
		intent.setType("image/*,video/*");
		/* 取得相片后返回本画面 */
		String sourceFilePath;
		String fileName;

		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		Date curDate = new Date(System.currentTimeMillis());
		String str = formatter.format(curDate);

		fileName = str + ".jpg";
		sourceFilePath = mPicTempPath + File.separator + fileName;
		mDstPhotoPath = sourceFilePath;
		try {
			startActivityForResult(intent, NMS_IM_TAKE_PHOTO);
		} catch (Exception e) {
			Toast.makeText(this, R.string.chat_no_app, Toast.LENGTH_SHORT).show();
		}
	}

	public void recordVideo() {
		Intent intent = new Intent(this, VideoRecordorActivity.class);
		String fileName;
		fileName = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".mp4";
		String filePath = mVideoTempPath + File.separator + fileName;

		intent.putExtra("path", filePath);
		startActivityForResult(intent, NMS_IM_RECORD_VIDEO);
	}

	/**
	 * ALWAYS_SCROLL keeps the list pinned to the end as rows arrive, and onlyRefresh switches it
	 * back to DISABLED. Selecting getCount() aims past the last row.
	 */
	public void scrollToListBottom() {
		lvChatList.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);

		if (mAdapter != null)
			lvChatList.setSelection(mAdapter.getCount());
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	/**
	 * Swaps the text bar for the voice bar and resets the more button icon.
	 */
	private void doMakeAudio() {
		mBottomMoreView.hiden();
		mBottomView.hiden();
		mBottomAudioView.show();
		mBottomAudioView.changeMoreAction(ChatBottomView.moreActionType.moreActionShare);
	}

	// 点击弹出录音弹窗
	public void makeAudio() {
		doMakeAudio();
	}

	private void copyToClip(String msg) {
		CommonUtils.copyToClipboard(mInstance, msg);
		Toast.makeText(this, getString(R.string.chat_copy_done), Toast.LENGTH_SHORT).show();
	}

	/**
	 * Sends the queued texts in the order they were typed, then clears the queue. It is called
	 * only from WSWT_START, after the status has become CONNECTED.
	 */
	private void sendUnSendMsgsMsgs() {
		for (String msg : unSendMsgs) {
			WebSwtUtil.SendMsg(false, msg, false, null, false);
		}
		unSendMsgs.clear();
	}

	// 发送文字消息
	private void sendTextMessage() {
		MLog.info("sendTextMessage" + mChatId);
		String msg = mBottomView.getTextMsgForSend();
		if (TextUtils.isEmpty(msg)) {
			Toast.makeText(this, "请输入您要咨询的问题...", Toast.LENGTH_SHORT).show();
			return;
		}
		if (SWTConnectStatus < CONNECTED) {
			HiChatSdk.insertSWTMsg(msg, 0, null, 0, mChatId, false);
			unSendMsgs.add(msg);
			return;
		} else {
			WebSwtUtil.SendMsg(false, msg, false, null, true);
			if (firstSend) {
				firstSend = false;
				JSONObject mixpanelJsonObject = new JSONObject();
				try {
					mixpanelJsonObject.put("chatid", mChatId);
					mixpanelJsonObject.put("linkId", linkId);
					mixpanelJsonObject.put("appid", BuildConfig.APPID);
					mixpanelJsonObject.put("version", "3.23.1106.1");
				} catch (Exception e) {
					MLog.error("Unable to add properties to JSONObject" + e);
				}
				MixPanelUtil.getInstance(HiChatSdk.mContext).trackProperties("新两性_有对话(非webview方式)", mixpanelJsonObject);
			}
		}
	}

	/**
	 * Time in seconds of the type 1 welcome; 0 means it has not been inserted in this instance.
	 */
	private long welcome1Time;

	/**
	 * Type 1 is inserted only when no chat with this id exists yet, and records welcome1Time. Type
	 * 2 is inserted only after a type 1 in this instance. Both are stored as read incoming
	 * messages with an id made of the IMSI and the current milliseconds.
	 */
	private void insertWelcome(int type) {
		if ((type == 1 && HiChatSdk.IsChatExist(mChatId) == false) || (type == 2 && welcome1Time > 0)) {
			MessageInfo msg = new MessageInfo();
			AttachInfo attach = new AttachInfo();
			attach.setType(0);
			msg.setAttachInfo(attach);
			msg.setChatId(mChatId);
			if (type == 1) {
				welcome1Time = System.currentTimeMillis() / 1000;
				msg.setBody(getApplication().getString(R.string.text_chat_welcome1));
				msg.setTime(welcome1Time);
			} else {
				msg.setBody(getApplication().getString(R.string.text_chat_welcome_web));
				msg.setTime(System.currentTimeMillis() / 1000);
			}
			msg.setFrom(null);
			msg.setMsgId(GlobalData.instance().getSystemInfo().getImsi() + System.currentTimeMillis());
			DBUtils.insertMessage(msg, LocalMessageInfo.STATUS_FROM_READ);
		}
	}

	private boolean firstSend = true;

	private int timeStart = 0;

	@Override
	public void onPause() {
		super.onPause();
		// Recognition is cancelled and recording stopped, so nothing keeps capturing audio while
		// the screen is in the background.
		asr.send("asr.cancel", "{}", null, 0, 0);
		if (mRecorder.state() == 2) {
			mRecorder.stop();
		} else if (mRecorder.state() == 1) {
			stopInCall();
		}
		// Pairs with registerReceiver in onResume; each pause must follow a resume, or this call
		// would find nothing registered.
		unregisterReceiver(mNotifyDataReceiver);
	}

	private void stopInCall() {
		mRecorder.stopInCall();
		popRecordView.dissWindow();
		mBottomView.show();
		mBottomMoreView.hiden();
		mBottomAudioView.hiden();
	}

	/**
	 * The receiver is registered on every resume. The first resume after onCreate starts the
	 * query; later resumes only tell the adapter its content changed.
	 */
	@Override
	public void onResume() {
		super.onResume();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.valradex.notifyDataReceiver");
		filter.addAction("chat.receive.newreply");
		registerReceiver(mNotifyDataReceiver, filter);
		if (mJustCreated) {
			startQuery();
		} else {
			mAdapter.onContentChanged();
		}
		mJustCreated = false;
	}

	/**
	 * Invalidates the current rows and, when asked, requeries. It always returns true.
	 */
	private boolean checkProviderState(boolean autoRequery) {
		mAdapter.notifyDataSetInvalidated();
		if (autoRequery) {
			startQuery();
		}
		return true;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

	}

	@Override
	protected void onStop() {
		super.onStop();
		if (mRecorder.state() == 2) {
			mRecorder.stop();
		}
	}

	/**
	 * Order matters. The suspend runs only for a real chat id. mChatId is cleared only if no newer
	 * instance has replaced the static adapter. changeCursor(null) releases the cursor before the
	 * WebView and the recognizer are torn down.
	 */
	@Override
	protected void onDestroy() {
		if (mChatId > 0) {
			WebSwtUtil.onSuspend();
			HiChatSdk.updateMsgsReadByChatId(mChatId);
		}
		setNormalChatMode();
		MLog.info("onDestroy  mChatId" + mChatId);
		ChatListAdapter ownAdapter = (ChatListAdapter) lvChatList.getAdapter();
		if (ownAdapter == mAdapter)
			mChatId = 0;
		if (ownAdapter != null)
			ownAdapter.changeCursor(null);
		fixInputMethodManagerLeak(this);
		destroyWebView();
		if (asr != null) {
			asr.send("asr.cancel", "{}", null, 0, 0);
			asr.unregisterListener(this);
		}
		super.onDestroy();
	}

	/**
	 * Nulls chatWebview after destroying it, so later handler cases that check for null skip it.
	 */
	public void destroyWebView() {
		MLog.error("destroyWebView: ");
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

	/**
	 * Either returns to the main screen or shows the feedback dialog, whose close button finishes
	 * the activity.
	 */
	private void onBack() {
		if (goMain) {
			Intent intent = new Intent(this, MedMainActivity.class);
			startActivity(intent);
			finish();
		} else {
			dialogLeaveChatList();
		}
	}

	// 点击back键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mBottomView.emoticonIsVisible()) {
				mBottomView.hidenEmoticon();
				return true;
			} else if (mBottomMoreView.isVisible()) {
				mBottomView.changeMoreAction(ChatBottomView.moreActionType.moreActionShare);
				mBottomMoreView.hiden();
				return true;
			} else if (mBottomAudioView.isShow()) {
				mBottomAudioView.hiden();
				mBottomView.show();
				popRecordView.dissWindow();
				return true;
			} else if (mRecorder.state() == 2) {
				mRecorder.stopPlayback();
				return true;
			}
			onBack();
			return super.onKeyDown(keyCode, event);
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	private Uri getUriToQuery() {
		return MessageProvider.CONTENT_URI;
	}

	String[] getProjectionForQuery() {
		return getProjection();
	}

	protected String[] getProjection() {
		return DBUtils.MSG_PROJECTION;
	}

	private String getSelection() {
		return "chat_id = ? ";
	}

	private String getSortOrder() {
		return "update_time";
	}

	/**
	 * Loads this chat's rows, ordered by update_time, with mChatId as the single selection
	 * argument. It does nothing without a URI or an adapter.
	 */
	public void startQuery() {
		Uri uri = getUriToQuery();
		if (uri == null) {
			return;
		}

		if (mAdapter == null) {
			return;
		}

		mAdapter.setLoading(true);

		String[] projection = getProjectionForQuery();
		String[] selectionArgs = new String[] { String.valueOf(mChatId) };
		mQueryHandler.startQuery(QUERY_TOKEN, null, uri, projection, getSelection(), selectionArgs, getSortOrder());
	}

	/**
	 * Holds the activity weakly, so a pending query does not keep a destroyed activity alive.
	 */
	private static class QueryHandler extends AsyncQueryHandler {
		protected final WeakReference<WebChatListActivity> mActivity;

		@SuppressWarnings("WeakerAccess")
		public QueryHandler(Context context) {
			super(context.getContentResolver());
			mActivity = new WeakReference<WebChatListActivity>((WebChatListActivity) context);
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			if (token == ISEXIST_TOKEN) {
				if (!cursor.isClosed()) {
					cursor.close();
				}
				return;
			}
			WebChatListActivity activity = mActivity.get();
			// Results for a finished or collected activity, or for a list whose adapter is no
			// longer the static one, are closed here instead of being shown.
			if (activity == null || activity.isFinishing() || activity.lvChatList.getAdapter() != mAdapter) {
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
				return;
			}
			if (mAdapter != null) {
				mAdapter.changeCursor(cursor);
				activity.scrollToListBottom();
			}
		}
	}

	protected void adjustingBottomViewStatus() {
		mBottomMoreView.hiden();
		if (mBottomAudioView.getVisibility() == View.VISIBLE) {
			mBottomAudioView.changeMoreAction(ChatBottomAudioView.moreActionType.moreActionShare);
		} else {
			mBottomView.show();
			mBottomView.adjustingMoreAction();
		}
	}

	/**
	 * State 0 clears the playing row ("-1"), refreshes without scrolling and closes the popup.
	 * State 1 opens the popup and starts the timer loop. The last state is kept in preState.
	 */
	@Override
	public void onStateChanged(int state) {
		if (state == 0) {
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

	private void updateVUMeterView() {
	}

	/**
	 * Shows the recorder progress in the popup. Progress equal to exactly 60 stops the recorder.
	 * The view reposts itself every 100 ms while the state is 1 or 2.
	 */
	private void updateTimerView() {
		int state = mRecorder.state();
		boolean ongoing = state == 1 || state == 2;
		long time = mRecorder.progress();
		String progress = time + "";
		if (time == 60) {
			mRecorder.stop();
		}
		String str = String.format(getString(R.string.chat_make_audio_format), progress);
		if (popRecordView.isShow()) {
			popRecordView.setTime(str);
		}
		if (ongoing) {
			handler.postDelayed(updateTimer, 100);
		}
	}

	private void onlyRefresh() {
		lvChatList.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
		if (mAdapter != null)
			mAdapter.notifyDataSetChanged();
	}

	/**
	 * Text-only mode hides the voice bar, the more panel and the image button. onDestroy undoes it
	 * through setNormalChatMode.
	 */
	private void setOnlyTextMode() {
		mBottomAudioView.hiden();
		mBottomMoreView.setVisibility(View.GONE);
		mBottomView.findViewById(R.id.chat_image).setVisibility(View.GONE);
		mBottomView.setOnlyTextMode();
	}

	private static void setNormalChatMode() {
		mBottomView.setNormalChatMode();
	}

	/**
	 * Main-thread dispatcher keyed on what. Phone, web and email codes come from RegExUtil and
	 * carry the matched text in obj.
	 */
	public Handler handler = new Handler() {

		@Override
		public void handleMessage(Message mesg) {
			switch (mesg.what) {
			case NMS_IM_SEND_MSG:
				WebChatListActivity.this.sendTextMessage();
				break;
			case NMS_IM_REFRESH_LIST:
				scrollToListBottom();
				break;
			case NMS_IM_UPDATE_INPUT_HINT:
				mBottomView.setTalkContHint((CharSequence) mesg.obj);
				break;
			case NMS_IM_KST:
				if (chatWebview != null) {
					// Asks the loaded page to pass its KS fields to the bridge method getParam,
					// which forwards them to KstUtil.
					chatWebview.loadUrl("javascript: SolvelixJavascriptBridge.getParam(" + "KS.__ci" + "," + "KS.__si"
							+ "," + "KS.__sid " + "," + "KS.__cwId" + "," + "KS.__name" + "," + "KS.__ri" + ") ");

				}
				break;

			case RegExUtil.NMS_IM_PHONENUM:
				// The number is copied to a final local, so the dialog dials this number even if
				// the static field changes later. The call is made only after CALL_PHONE is
				// granted and the user confirms.
				WebChatListActivity.phoneNum = mesg.obj.toString();
				final String phoneString = WebChatListActivity.phoneNum;
				AndPermission.with(WebChatListActivity.this).permission(CALL_PHONE_PERMISSION).onGranted(new Action() {
					@Override
					public void onAction(List<String> permissions) {
						MLog.error("STORAGE_PERMISSION permission are allowed.");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								new AlertDialog.Builder(mInstance).setTitle("提示").setMessage("拨打电话")
										.setIcon(R.drawable.ic_launcher)
										.setPositiveButton("确定", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												Intent dialer = new Intent(Intent.ACTION_CALL);
												dialer.setData(Uri.parse("tel:" + phoneString));
												startActivity(dialer);
											}
										}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												dialog.cancel();
											}
										}).show();
							}
						});
					}
				}).onDenied(new Action() {
					@Override
					public void onAction(List<String> permissions) {
						if (AndPermission.hasAlwaysDeniedPermission(WebChatListActivity.this, CALL_PHONE_PERMISSION)) {
							MLog.error("STORAGE_PERMISSION  AlwaysDenied");
						} else {
							MLog.error("STORAGE_PERMISSION  Denied");
						}
					}
				}).start();
				break;
			case RegExUtil.NMS_IM_WEB:
				MLog.info("NotifyDataReceiver NMS_IM_WEB:" + mesg.obj.toString());
				// The link opens through ACTION_VIEW only after the user confirms.
				final String urlString = mesg.obj.toString();
				new AlertDialog.Builder(mInstance).setTitle("提示").setMessage("访问这个网页?").setIcon(R.drawable.ic_launcher)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Uri uri = Uri.parse(urlString);
								Intent intent = new Intent(Intent.ACTION_VIEW, uri);
								mInstance.startActivity(intent);
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						}).show();
				break;
			case RegExUtil.NMS_IM_EMAIL:
				MLog.info("NotifyDataReceiver NMS_IM_EMAIL:" + mesg.obj.toString());
				final String emailString = mesg.obj.toString();

				new AlertDialog.Builder(mInstance).setTitle("提示").setMessage("发送邮件?").setIcon(R.drawable.ic_launcher)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The intent carries only the parsed data URI, so the system
								// chooses a handler from that URI alone.
								Intent intent = new Intent();
								intent.setData(Uri.parse(emailString));
								mInstance.startActivity(intent);
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						}).show();
				break;
			default:
				break;
			}
			super.handleMessage(mesg);
		}
	};

	/**
	 * Clears the input method manager's private references to views of the given context. It
	 * reflects on three fields in order and nulls each one that holds a View of destContext. It
	 * stops at the first field holding another context's view. Errors, such as a field missing on
	 * some platform versions, are caught per field.
	 */
	public static void fixInputMethodManagerLeak(Context destContext) {
		if (destContext == null) {
			return;
		}

		InputMethodManager imm = (InputMethodManager) destContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm == null) {
			return;
		}

		String[] arr = new String[] { "mCurRootView", "mServedView", "mNextServedView" };
		Field f = null;
		Object obj_get = null;
		for (int i = 0; i < arr.length; i++) {
			String param = arr[i];
			try {
				f = imm.getClass().getDeclaredField(param);
				if (f.isAccessible() == false) {
					f.setAccessible(true);
				}
				obj_get = f.get(imm);
				if (obj_get != null && obj_get instanceof View) {
					View v_get = (View) obj_get;
					if (v_get.getContext() == destContext) {
						f.set(imm, null);
					} else {
						break;
					}
				}
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}

	/**
	 * Only the "com.valradex.notifyDataReceiver" action triggers a requery. The other registered
	 * action is only logged.
	 */
	class NotifyDataReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			MLog.info("NotifyDataReceiver getAction:" + intent.getAction());
			if (intent.getAction().equals("com.valradex.notifyDataReceiver")) {
				WebChatListActivity.this.checkProviderState(true);
			}
		}

	}

	private EditText audioText;

	private TextView audioHint;

	private TextView progressBarTitle;

	private android.webkit.WebView chatWebview;

	/**
	 * Builds a bottom dialog as wide as the screen. Tapping the hint starts recognition, and
	 * submit copies the trimmed result into the input box only when it is not empty.
	 */
	private void showAudioDialog() {
		View view = LayoutInflater.from(this).inflate(R.layout.layout_audio_to_text, null);
		view.setPadding(10, 10, 10, 30);
		ImageView close = (ImageView) view.findViewById(R.id.chat_audio_to_text_close);
		audioHint = (TextView) view.findViewById(R.id.chat_audio_to_text_hint);
		audioText = (EditText) view.findViewById(R.id.chat_audio_to_text);
		TextView submit = (TextView) view.findViewById(R.id.chat_audio_to_text_send);

		final Dialog dialog = new AlertDialog.Builder(this).setView(view).create();
		close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		audioHint.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startAudio();
				// 记录埋点
				MixPanelUtil.getInstance(WebChatListActivity.this).track("点击语音转文字");
			}
		});

		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String text = audioText.getText().toString().trim();
				MLog.info("msg:" + text);
				if (TextUtils.isEmpty(text) == false) {
					mBottomView.setTextMsg(text);
					dialog.dismiss();
				}
			}
		});

		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		// 设置宽度
		Display dm = getWindowManager().getDefaultDisplay();

		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.width = dm.getWidth(); // 宽度设置为屏幕
		dialog.getWindow().setAttributes(params);
	}

	private EventManager asr;

	/**
	 * AutoCheck checks the same parameters, and its handler collects the error message when the
	 * check finishes. The parameters are then sent as JSON with "asr.start".
	 */
	private void startAudio() {
		Map<String, Object> params;
		params = new LinkedHashMap<String, Object>();
		params.put("accept-audio-volume", false);
		// 自动检测常规错误
		(new AutoCheck(getApplicationContext(), new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == AutoCheck.MSG_CHECK_DONE) {
					AutoCheck autoCheck = (AutoCheck) msg.obj;
					synchronized (autoCheck) {
						autoCheck.obtainErrorMessage();
					}
				}
			}

		}, true)).checkAsr(params);

		String json = new JSONObject(params).toString();
		asr.send("asr.start", json, null, 0, 0);
	}

	private void stop() {
		asr.send("asr.stop", null, null, 0, 0);
	}

	/**
	 * Loads a local grammar asset with decoder 2 through "asr.kws.load"; unloadOfflineEngine sends
	 * the matching unload.
	 */
	private void loadOfflineEngine() {
		Map<String, Object> params = new LinkedHashMap<String, Object>();

		params.put("decoder", 2);
		params.put("grammar", "assets://baidu_speech_grammar.bsg");
		String json = new JSONObject(params).toString();
		asr.send("asr.kws.load", json, null, 0, 0);

	}

	private void unloadOfflineEngine() {
		asr.send("asr.kws.unload", null, null, 0, 0);
	}

	/**
	 * "asr.ready" puts the listening icon on the hint, and "asr.finish" restores the retry text.
	 * Any params carrying best_result replace the dialog text. This writes to views built by
	 * showAudioDialog.
	 */
	@Override
	public void onEvent(String name, String params, byte[] data, int offset, int length) {
		if (name.equals("asr.ready")) {
			Drawable drawable = getResources().getDrawable(R.drawable.audio_inputting);
			drawable.setBounds(10, 0, 20, 10);
			audioHint.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
			audioHint.setText("");
		}

		if (name.equals("asr.finish")) {
			audioHint.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			audioHint.setText("点击 重新说话");
		}

		if (params != null && !params.isEmpty()) {
			try {
				JSONObject json = new JSONObject(params);
				if (json.has("best_result")) {
					String best_result = json.getString("best_result");
					if (TextUtils.isEmpty(best_result) == false) {
						audioText.setText(best_result);
					}
				}
				if (json.has("results_recognition")) {
					json.getString("results_recognition");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (name.equals("asr.partial")) {
			// 识别相关的结果都在这里
			if (params == null || params.isEmpty()) {
				return;
			}
			if (params.contains("\"nlu_result\"") && length > 0) {
				int dataLength = data.length;
			}
		}
	}

	private String[] AUDIO_PERMISSION = {
			Manifest.permission.RECORD_AUDIO
	};

	/**
	 * The toast is shown every time, and the permission flow still runs; only a grant opens the
	 * speech dialog.
	 */
	public void checkAudioPermission() {
		Toast.makeText(this, "功能暂未开放", Toast.LENGTH_SHORT).show();
		AndPermission.with(this).permission(AUDIO_PERMISSION).onGranted(new Action() {
			@Override
			public void onAction(List<String> permissions) {
				MLog.error("STORAGE_PERMISSION permission are allowed.");
				WebChatListActivity.this.showAudioDialog();
			}
		}).onDenied(new Action() {
			@Override
			public void onAction(List<String> permissions) {
				if (AndPermission.hasAlwaysDeniedPermission(WebChatListActivity.this, AUDIO_PERMISSION)) {
					MLog.error("STORAGE_PERMISSION  AlwaysDenied");
				} else {
					MLog.error("STORAGE_PERMISSION  Denied");
				}
			}
		}).start();
	}

	Dialog feedbackDialog;

	/**
	 * Shows the exit feedback page in a dialog that cannot be cancelled, 60% of the screen tall,
	 * with back swallowed by keylistener. The flags are 1 when the adapter counts any messages:
	 * for example, 3 user and 0 doctor messages give isuserchat=1&isdoctorchat=0.
	 */
	private void dialogLeaveChatList() {

		feedbackDialog = new Dialog(this);
		feedbackDialog.setOnKeyListener(keylistener);
		feedbackDialog.setCancelable(false); // banTheDialogCancel
		feedbackDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		LayoutInflater mLayoutInflater = getLayoutInflater();
		View feedbackLayout = mLayoutInflater.inflate(R.layout.dialog_chatlist_back, (ViewGroup) findViewById(R.id.dialog));

		feedbackDialog.setContentView(feedbackLayout);

		Window feedbackWindow = feedbackDialog.getWindow();

		feedbackWindow.setGravity(Gravity.CENTER);

		Display display = getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams layoutParams = feedbackWindow.getAttributes();
		layoutParams.height = (int) (display.getHeight() * 0.6);

		feedbackWindow.setAttributes(layoutParams);

		feedbackDialog.show();

		int userMsgCount = 0;
		int docMsgCount = 0;
		if (mAdapter != null) {
			userMsgCount = mAdapter.getUserMsgCount();
			docMsgCount = mAdapter.getDocMsgCount();
		}
		View closeLayout = feedbackLayout.findViewById(R.id.webView_close);
		/************** 1. init web browser start ***********************/
		com.tencent.smtt.sdk.WebView feedbackWebView = (com.tencent.smtt.sdk.WebView) feedbackLayout
				.findViewById(R.id.x5_webview);
		com.tencent.smtt.sdk.WebSettings webSetting = feedbackWebView.getSettings();

		feedbackWebView.setWebViewClient(new ChatFeedBackWebClient(this));

		webSetting.setAllowFileAccess(true);
		webSetting.setLayoutAlgorithm(com.tencent.smtt.sdk.WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webSetting.setSupportZoom(true);
		webSetting.setBuiltInZoomControls(true);
		webSetting.setUseWideViewPort(true);
		webSetting.setSupportMultipleWindows(false);
		webSetting.setLoadWithOverviewMode(true);
		webSetting.setAppCacheEnabled(true);
		webSetting.setDatabaseEnabled(true);
		webSetting.setDomStorageEnabled(true);
		webSetting.setJavaScriptEnabled(true);
		webSetting.setGeolocationEnabled(true);
		webSetting.setAppCacheMaxSize(Long.MAX_VALUE);
		webSetting.setAppCachePath(this.getDir("appcache", Context.MODE_PRIVATE).getPath());
		webSetting.setDatabasePath(this.getDir("databases", Context.MODE_PRIVATE).getPath());
		webSetting.setGeolocationDatabasePath(this.getDir("geolocation", Context.MODE_PRIVATE).getPath());
		webSetting.setPluginState(com.tencent.smtt.sdk.WebSettings.PluginState.ON_DEMAND);
		webSetting.setRenderPriority(com.tencent.smtt.sdk.WebSettings.RenderPriority.HIGH);

		feedbackWebView.addJavascriptInterface(new JsToJava(), "stub");
		String feedbackUrl = MedUrl.URL_CHAT_FEEDBACK + BuildConfig.APPID + "&chatid=" + mChatId + "&departid=" + 0
				+ "&departchildid=" + 0 + "&addrdetail=" + MedPreference.getMedActivateId(HiChatSdk.mContext) + "&version=" + "3.23.1106.1" + "&isuserchat=" + (userMsgCount > 0 ? 1 : 0)
				+ "&isdoctorchat=" + (docMsgCount > 0 ? 1 : 0);
		MLog.info("feedback Url " + feedbackUrl);
		feedbackWebView.loadUrl(feedbackUrl);
		closeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				feedbackDialog.dismiss();
				finish();
			}
		});
	}

	/**
	 * Methods the feedback page calls through the "stub" bridge. dialogclose dismisses the dialog
	 * and finishes. Both launch methods build the same mini program request with type 0.
	 */
	private class JsToJava {

		@JavascriptInterface
		public void dialogclose() {
			Log.e("zlf", "dialogclose");
			if (feedbackDialog != null && feedbackDialog.isShowing()) {
				feedbackDialog.dismiss();
			}
			WebChatListActivity.this.finish();
		}

		@JavascriptInterface
		public void startMiniProgram(String appId, String userName, String path) {
			IWXAPI api = WXAPIFactory.createWXAPI(WebChatListActivity.this, appId);
			WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
			req.userName = userName; // 填小程序原始id
			req.path = path; ////拉起小程序页面的可带参路径，不填默认拉起小程序首页
			/*
			 * 微信定义的预发布版本值是2 测试版本是1 正式版本是0
			 */
			req.miniprogramType = 0;// 可选打开
									// 开发版，体验版和正式版
			api.sendReq(req);
		}

		@JavascriptInterface
		public void startWxkefu(String appId, String userName, String path) {
			IWXAPI api = WXAPIFactory.createWXAPI(WebChatListActivity.this, appId);
			WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
			req.userName = userName; // 填小程序原始id
			req.path = path; ////拉起小程序页面的可带参路径，不填默认拉起小程序首页
			/*
			 * 微信定义的预发布版本值是2 测试版本是1 正式版本是0
			 */
			req.miniprogramType = 0;// 可选打开
									// 开发版，体验版和正式版
			api.sendReq(req);
		}

	}

	/**
	 * Consumes only the first back press (repeat count 0); since the dialog is not cancelable,
	 * back never closes it either way.
	 */
	private DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {

		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
				return true;
			} else {
				return false;
			}
		}
	};

	private String swtHname;

	private String swtWebUrl;

	private String swtChatId;

	private String linkId;

	private String medType;

	private String maxid;

	/**
	 * Bridge for the hidden chat page. getParam passes its values, with ri turned into a string,
	 * to KstUtil together with mSwtHandler and the chat id. decodePp and getSource hand their
	 * strings to WebSwtUtil.
	 */
	private class JsInterface {

		@JavascriptInterface
		public void getParam(String ci, String si, String sid, String cwId, String name, long ri) {
			MLog.info("getParam ci  ci:" + ci + " si:" + si + "sid:" + sid + " cwId:" + cwId + " name:" + name);
			KstUtil.setParams(ci, si, sid, cwId, name, ri + "", mSwtHandler, mChatId);
		}

		@JavascriptInterface
		public void decodePp(String message) {
			MLog.info("decodePp " + "  message: " + message);
			WebSwtUtil.setPp(message);
		}

		@JavascriptInterface
		public void getSource(String html) {
			WebSwtUtil.getDecodePPFuc(html);
		}
	}

	// webview加载页面后
	class ChatWebBrowserWebClient extends WebViewClient {

		Activity context;

		public ChatWebBrowserWebClient(Activity act) {
			super();

			this.context = act;
		}

		@SuppressLint("NewApi")
		@Override
		public void onPageFinished(WebView view, String url) {
			MLog.error("javascript   setCookie ");
			String cookie = CookieManager.getInstance().getCookie(url);
			WebSwtUtil.setCookie(cookie, mChatId);
			view.loadUrl(
					"javascript:window." + "" + "SolvelixJavascriptBridge.getSource" + "(document.getElementsByTagName('html')[0].innerHTML);");
			super.onPageFinished(view, url);
		}
	}

	class MedBrowserWebChromeClient extends WebChromeClient {

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
		}

		/**
		 * Confirms at once so the page is not blocked, and returns true so no native alert
		 * appears. A message containing the fixed no-staff-online text becomes WSWT_OFFLINE; every
		 * other alert becomes WSWT_CLOSED.
		 */
		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			MLog.error("onJsAlert  message=  " + message + "  result:" + result.toString());
			result.confirm();
			if (message.contains("没有在线的客服人员")) {
				Message msg = mSwtHandler.obtainMessage();
				msg.arg1 = WebSwtUtil.WSWT_OFFLINE;
				msg.obj = message;
				mSwtHandler.sendMessage(msg);
			} else {
				Message msg = mSwtHandler.obtainMessage();
				msg.arg1 = WebSwtUtil.WSWT_CLOSED;
				msg.obj = message;
				mSwtHandler.sendMessage(msg);
			}
			return true;
		}

	}

	/**
	 * Dismisses the wait dialog with a failure toast if it is still showing, and removes any
	 * further queued copies of itself.
	 */
	private Runnable locationTimeout = new Runnable() {
		@Override
		public void run() {
			if (mWaitDialog.isShowing()) {
				mWaitDialog.dismiss();
				Toast.makeText(mInstance, getResources().getString(R.string.location_failed), Toast.LENGTH_SHORT)
						.show();
			}
			handler.removeCallbacks(locationTimeout);
		}
	};
	private Runnable locationFailed = new Runnable() {
		@Override
		public void run() {
			Toast.makeText(mInstance, getResources().getString(R.string.location_failed), Toast.LENGTH_SHORT).show();
			if (mWaitDialog.isShowing()) {
				mWaitDialog.dismiss();
			}
			handler.removeCallbacks(locationFailed);
		}
	};

	/**
	 * Drives the chat through its connection states and dispatches on arg1. 114 is typing: arg2 0
	 * shows it, 1 hides it, and 2 hides it and blocks it for five seconds. Case 113 starts the
	 * native path, and the WebSwtUtil codes report start, decode, closed, failed and offline.
	 */
	private Handler mSwtHandler = new Handler() {
		@Override
		public void handleMessage(Message mesg) {
			switch (mesg.arg1) {
			// 对方输入状态
			case 114:
				if (mesg.arg2 == 1) {
					hideInputting();
				} else if (mesg.arg2 == 0) {
					showInputting();
				} else if (mesg.arg2 == 2) {
					hideInputting();
					canShowInputting = false;

					// The flag is set again from a background thread after five seconds; until
					// then, typing signals change nothing.
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								Thread.sleep(5000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							canShowInputting = true;
						}
					}).start();
				}
				break;

			// Connected: the second welcome is inserted, the WebView is destroyed, the queued
			// texts are flushed after the status becomes CONNECTED, and the elapsed seconds are
			// tracked. For example, timeStart 1000 and now 1012 gives "12".
			case WebSwtUtil.WSWT_START:
				MLog.error("WSWT_START  " + String.valueOf(loadingDialog));
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
				insertWelcome(2);
				Toast.makeText(WebChatListActivity.this, "已经连通医生", Toast.LENGTH_SHORT).show();
				SWTConnectStatus = CONNECTED;
				if (chatWebview != null) {
					chatWebview.destroy();
				}
				sendUnSendMsgsMsgs();
				JSONObject mixpanelJsonObject2 = new JSONObject();
				try {
					mixpanelJsonObject2.put("connect_time", System.currentTimeMillis() / 1000 - timeStart + "");
				} catch (Exception e) {
					MLog.info("Unable to add properties to JSONObject" + e);
				}
				MixPanelUtil.getInstance(HiChatSdk.mContext).trackProperties("两性新对话连接时长", mixpanelJsonObject2);
				break;

			case WebSwtUtil.WSWT_DECODEPP:
				MLog.error("WSWT_DECODEPP  encodedPp:" + WebSwtUtil.encodedPp + WebSwtUtil.jsGetPpMethodName);
				// The method name "uncoded" means the value is used as it is; any other name sends
				// it through decodePp in the page.
				if (!TextUtils.isEmpty(WebSwtUtil.encodedPp) && "uncoded".equals(WebSwtUtil.jsGetPpMethodName)) {
					WebSwtUtil.setPp(WebSwtUtil.encodedPp);
				} else if (!TextUtils.isEmpty(WebSwtUtil.encodedPp) && !TextUtils.isEmpty(WebSwtUtil.jsGetPpMethodName)) {
					decodePp();
				}

				break;
			// Cases 102 to 104 act only when arg2 is 1. They poll for new messages, with or
			// without the current input text, or send a heartbeat.
			case 102:
				if (mesg.arg2 == 1) {
					SwtUtil.getNewMsgs(true, null, false, mBottomView.getContent(), false);
				}
				break;
			case 103:
				if (mesg.arg2 == 1) {
					SwtUtil.getNewMsgs(false, null, true, null, false);
				}
				break;
			case 104:
				if (mesg.arg2 == 1) {
					SwtUtil.heartBeat(SwtUtil.SWTchatid);
				}
				break;
			// Closes the chat and disables input. Only arg2 -1 also stops polling and marks the
			// status DISCONNECT. The offline record then takes the message text from obj.
			case 105:
				SwtUtil.closeChat(null);
				Toast.makeText(WebChatListActivity.this, R.string.chat_swt_offline, Toast.LENGTH_SHORT).show();
				mBottomView.setTalkEditGone(false, "close");

				if (mesg.arg2 == -1) {
					SwtUtil.myPollingThreadFlag = false;
					SWTConnectStatus = DISCONNECT;
				}
				SwtUtil.setOffLineSwtHid(null, null, mChatId + "", "0", "0", (String) mesg.obj);
				break;
			case WebSwtUtil.WSWT_CLOSED:
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
				Toast.makeText(WebChatListActivity.this, R.string.chat_swt_offline, Toast.LENGTH_SHORT).show();
				mBottomView.setTalkEditGone(false, "close");
				if (chatWebview != null) {
					chatWebview.destroy();
				}
				SwtUtil.setOffLineSwtHid(webSwtHId, WebSwtUtil.URL_IM, mChatId + "", "0", "0", (String) mesg.obj);
				break;
			// Failure is the one case that leaves for the web chat instead of staying on a closed
			// screen.
			case WebSwtUtil.WSWT_FAILED:
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
				mBottomView.setTalkEditGone(false, "fail");

				if (chatWebview != null) {
					chatWebview.destroy();
				}
				gotoWebChat();
				break;

			case WebSwtUtil.WSWT_OFFLINE:
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
				Toast.makeText(WebChatListActivity.this, R.string.chat_swt_offline, Toast.LENGTH_SHORT).show();
				mBottomView.setTalkEditGone(false, "fail");
				if (chatWebview != null) {
					chatWebview.destroy();
				}
				SwtUtil.setOffLineSwtHid(webSwtHId, WebSwtUtil.URL_IM, mChatId + "", "0", "0", (String) mesg.obj);
				break;
			// Stays native only above KitKat, with a "zoos"/"swt" URL and med_type "swt". It then
			// sets up WebSwtUtil with this handler, loads the page, queries stored messages and
			// sets the title; anything else goes to the web chat.
			case 113:
				insertWelcome(1);
				swtWebUrl = mesg.getData().getString("SWT_ADDR");
				swtHname = mesg.getData().getString("SWT_HNAME");
				swtChatId = mesg.getData().getString("SWT_CHATID");
				String med_type = mesg.getData().getString("SWT_MED_TYPE");
				String maxId = mesg.getData().getString("SWT_MAXID");
				MLog.info("swtWebUrl:" + swtWebUrl + " " + swtHname + swtChatId + med_type);
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT
						&& (swtWebUrl.contains("zoos") || swtWebUrl.contains("swt")) && ("swt".equals(med_type))) {
					mChatId = Long.valueOf(swtChatId);
					WebSwtUtil.setUrl(swtWebUrl, mSwtHandler, 1, mChatId, maxId);
					enterWebview();
					startQuery();

					showDocPop(swtHname, null, null, null, null, null, true);
				} else {
					gotoWebChat();
				}

				break;
			}
		}
	};

	/**
	 * 5 is the switchType set by evaluateDocCommit; any other value has no result class here.
	 */
	@Override
	public ResponseBean getResultClass(int param) {
		if (param == 5) {
			return new EvaluateDocResult();
		}
		return null;
	}

	private String webUrl;

	/**
	 * The id passed to SwtUtil.setOffLineSwtHid in the closed and offline cases.
	 */
	private String webSwtHId;

	private int evaluateStarCount;

	/**
	 * 0 until a rating succeeds; the header button checks it before opening the rating dialog.
	 */
	private int docIsRating;

}
