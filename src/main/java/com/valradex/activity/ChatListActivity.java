/*
 * Runs one conversation screen. Its messages are stored in a content provider and shown through a
 * cursor adapter. The conversation is carried either by the app's own consultation flow or by one
 * of several outside chat back ends driven through SwtUtil, KstUtil, WebSwtUtil and WebSugarUtil.
 * onCreate and onNewIntent read the intent extras to pick a start path. HTTP replies come back
 * through complete(ResponseBean), and each request's switchType matches a case in getResultClass.
 * Back-end events arrive on mSwtHandler, keyed by msg.arg1. sendTextMessage routes typed text by
 * ISMEDCHAT and chatType, either to MsgSender or to the active back end's send call. Several
 * fields are static (mChatId, chatType, ISMEDCHAT, questringId, mAdapter, mBottomView), so their
 * values outlive a single instance and are shared with any other instance. After any change to the
 * message table, startQuery re-reads the rows for mChatId, and QueryHandler swaps the new cursor
 * into the adapter.
 */
package com.valradex.activity;
import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.AsyncQueryHandler;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.speech.EventListener;
import com.baidu.speech.EventManager;
import com.valradex.R;
import com.valradex.adapter.ChatListAdapter;
import com.valradex.bean.CityByAddGpsIpResult;
import com.valradex.business.HttpBusiness;
import com.valradex.hichat.business.Pipe;
import com.valradex.hichat.business.bo.ImageLoader;
import com.valradex.hichat.business.bo.MsgSender;
import com.valradex.hichat.ui.audio.Recorder;
import com.valradex.hichat.util.MLog;
import com.valradex.hichat.widget.ChatBottomAudioView;
import com.valradex.hichat.widget.ChatBottomMoreActionView;
import com.valradex.hichat.widget.ChatBottomView;
import com.valradex.hichat.widget.ChatLongClickDialog;
import com.valradex.hichat.widget.RecordPopupWindow;
import com.valradex.utils.Location;
import com.solvelix.swt.SwtData;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;
import com.valradex.app.MyApp;
import com.valradex.hichat.HiChatSdk;
import com.valradex.hichat.business.dao.DBUtils;
import com.valradex.preference.MedPreference;
import com.valradex.utils.MixPanelUtil;
import com.solvelix.kst.KstUtil;
import com.solvelix.swt.SwtUtil;
import com.solvelix.swt.WebSwtUtil;
import com.solvelix.webchat.WebSugarUtil;
import org.json.JSONObject;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import com.baidu.speech.EventManagerFactory;
import com.githang.statusbar.StatusBarCompat;
import com.valradex.Data.MedUrl;
import com.valradex.bean.PayDocBean;
import com.valradex.hichat.business.dao.Config;
import com.valradex.hichat.common.Helper;
import com.valradex.hichat.model.AttachInfo;
import com.valradex.hichat.model.MessageInfo;
import com.valradex.hichat.util.CommonUtils;
import com.valradex.hichat.util.DataUtils;
import com.valradex.receiver.NewMsgService;
import com.valradex.utils.NetUtil;
import com.valradex.utils.RegExUtil;
import com.valradex.view.MedSysWinUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import java.io.File;
import java.util.ArrayList;
import okhttp3.Call;
import org.json.JSONArray;
import org.json.JSONException;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.valradex.BuildConfig;
import com.valradex.bean.BindPnTokenUserId;
import com.valradex.bean.ChatDoctorInfoByChatId;
import com.valradex.bean.ChatHospitalInfo;
import com.valradex.bean.CityByAddGpsIp;
import com.valradex.pdswtweb.WebChatActivity;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import com.valradex.bean.StatSources;
import com.valradex.hichat.common.AttachPath;
import com.valradex.hichat.model.LocalMessageInfo;
import com.valradex.hichat.util.FileEx;
import com.valradex.hichat.widget.ActionListener;
import com.valradex.view.RatingBarView;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.telephony.TelephonyManager;
import com.valradex.bean.EvaluateDoc;
import com.valradex.hichat.common.GlobalData;
import com.valradex.hichat.util.StringEx;
import com.valradex.hichat.util.Utility;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import com.valradex.bean.ChatBackType;
import com.valradex.hichat.model.ImageInfo;
import com.valradex.hichat.ui.provider.MessageProvider;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import com.valradex.bean.BindPnTokenUserIdResult;
import com.valradex.bean.ChatBackTypeResult;
import com.valradex.bean.ChatDoctorInfoByChatIdResult;
import com.valradex.bean.ChatHospitalInfoResult;
import com.valradex.bean.ChatQuestion;
import com.valradex.bean.ChatQuestionResult;
import com.valradex.bean.EvaluateDocResult;
import com.valradex.bean.OppoCall;
import com.valradex.bean.ResponseBean;
import com.valradex.bean.StatSourcesResult;
import com.valradex.utils.DemoHelper;
import java.lang.reflect.Field;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;
import com.valradex.yuyin.AutoCheck;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 咨询记录以聊天列表形式呈现
 * Chat screen that starts in the app's own chat and can switch to one of several third-party
 * hospital chat back ends. chatType records which one is active.
 * Chat screen for one conversation. The "from" extra picks the flow: 1 is a consultation
 * (CHAT_MED), 2 goes through SwtUtil and clears ISMEDCHAT, 4 and others start a new chat with
 * welcome messages. mChatId 0 means no conversation exists yet.
 */
public class ChatListActivity extends BaseActivity implements AdapterView.OnItemClickListener, Recorder.OnStateChangedListener, Pipe,
        com.valradex.bean.Pipe, EventListener {

    /**
     * Runs the chat list queries off the UI thread and hands the result to the adapter.
     */
    private static class QueryHandler extends AsyncQueryHandler {
        /**
         * Held weakly so that a query still pending does not keep a finished screen in memory. The
         * constructor casts the given context, so the context must be a ChatListActivity.
         */
        protected final WeakReference<ChatListActivity> mActivity;

        public QueryHandler(Context context) {
            super(context.getContentResolver());
            mActivity = new WeakReference<>((ChatListActivity) context);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            // Only list results are shown. Results carrying ISEXIST_TOKEN are closed at once, and
            // any other token, such as QUERY_TOKEN from startQuery, is treated as a list result.
            if (token == ISEXIST_TOKEN) {
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            } else {
                // Results that arrive while no adapter is set, or after the screen is gone or no
                // longer owns the static adapter, are closed and dropped. After each swap the list
                // scrolls to the bottom so the newest message stays in view.
                ChatListActivity activity = mActivity.get();
                if (activity == null || activity.isFinishing() || activity.lvChatList.getAdapter() != mAdapter) {
                    cursor.close();
                } else if (null != mAdapter) {
                    mAdapter.changeCursor(cursor);
                    activity.scrollToListBottom();
                }
            }
        }
    }

    /**
     * Back-end ids stored in chatType. The value 0 matches none of them, and sendTextMessage
     * answers it with a "connecting" toast instead of sending.
     */
    private static int CHAT_ELIAO = 8;
    private static int CHAT_KST = 4;
    private static int CHAT_LIVE800 = 7;
    private static int CHAT_MED = 1;
    private static int CHAT_SWT = 2;
    private static int CHAT_WEBSUGAR = 6;
    private static int CHAT_WEBSWT = 5;
    private static int CHAT_YAT = 3;

    /**
     * Token passed with every list query in startQuery, to tell list results apart from existence
     * checks in onQueryComplete.
     */
    private static int QUERY_TOKEN = 100000;
    private static int ISEXIST_TOKEN = 100001;
    /**
     * Request codes for onActivityResult. The codes 5 (PayForQuestionActivity) and 6 (the ad
     * article page) are written there as literals.
     */
    public static final int NMS_IM_TAKE_CAMERA = 0;    // 照相机事件
    public static final int NMS_IM_TAKE_PHOTO = 1;     // 相册事件
    public static final int NMS_IM_RECORD_VIDEO = 2;   // 录像事件
    /**
     * Message.what codes for handler. They are a separate channel from the request codes above, so
     * sharing a value with NMS_IM_RECORD_VIDEO does not mix the two up.
     */
    public static final int NMS_IM_REFRESH_LIST = 2;
    public static final int NMS_IM_SEND_MSG = 1;
    public static final int NMS_IM_KST = 101;
    public static final int NMS_IM_UPDATE_INPUT_HINT = 3;
    public static final int NMS_IM_PAY_ = 3;   // 查看医生付费咨询

    /***
     * 定位数据
     */
    public static final int NMS_IM_SET_LOCATION_DATA = 4;
    public static final int NMS_IM_TAKE_CONSULTING = 5;
    public static final int NMS_IM_TAKE_ADS = 6;

    /*
    locationDataKey 对应value为 定位得到的数据
     */
    private static final String locationDataKey = "locationDataKey";
    public static final String TAG = "ChatListActivity";


    /**
     * Static holder for the number to dial. It is set before the permission request because the
     * granted callback and the confirm dialog read it later.
     */
    public static String phoneNum;
    public NotifyDataReceiver mNotifyDataReceiver;
    /**
     * Id of the open conversation. It is static so that the static insertQuestionContent and the
     * broadcast receiver see the same value. A value of 0 means no conversation yet, and 0 is also
     * bound in startQuery, so until a real id arrives the list shows rows stored under chat id 0,
     * such as the welcome messages.
     */
    public static long mChatId;
    private TextView nameTitle;
    /**
     * Static so the static QueryHandler can reach it. Every new instance replaces it in
     * initComponent. QueryHandler and onDestroy compare it with the list's own adapter to learn
     * whether this screen still owns it.
     */
    private static ChatListAdapter mAdapter;
    public String mDstVideoPath;
    /**
     * Target of the resized photo: resizePic writes it and sendPic sends it. For camera shots it
     * equals mPhotoFilePath, so the original file is overwritten with the resized copy. For
     * gallery picks it is a new timestamped file in the picture folder.
     */
    public String mDstPhotoPath;
    /**
     * 临时视频文件的路径
     */
    public String mVideoTempPath;
    /**
     * 临时图片文件的路径
     */
    public String mPicTempPath;
    /**
     * 临时音频文件的路径
     */
    public String mAudioTempPath;
    /**
     * Static so the static setNormalChatMode can reach it. It points to the input view of
     * whichever instance called initComponent last.
     */
    private static ChatBottomView mBottomView;
    /**
     * 底部语音发送区域
     */
    private ChatBottomAudioView mBottomAudioView;
    /**
     * 底部更多区域
     */
    private ChatBottomMoreActionView mBottomMoreView;
    /**
     * 消息发送采用图标异步获取
     */
    private ImageLoader mImageLoader;
    /**
     * 聊天收信箱列表
     */
    private ListView lvChatList;
    private View chatHeaderView;
    private View chatHeadShowHospital;
    // 顶部提示
    private View topAlert;
    private View topAlertButton;
    /**
     * 消息发送长按对话框
     */
    private ChatLongClickDialog mLongClickDialog;
    /**
     * Recording overlay. It is shown when a recording starts and closed in stopRecord,
     * cancelRecord, stopInCall, on Back, and when the recorder returns to state 0.
     */
    private RecordPopupWindow popRecordView;
    private QueryHandler mQueryHandler;
    /**
     * True right after onCreate or onNewIntent, so the next onResume runs a full startQuery. Later
     * resumes only tell the adapter that its content changed.
     */
    private boolean mJustCreated;
    /**
     * Values returned by whichNetWork. NET_3G is 2 and NET_2G is 3. resizePic picks its size cap
     * from these values.
     */
    private static final int NET_NULL = 0;
    private static final int NET_WIFI = 1;
    private static final int NET_2G = 3;
    private static final int NET_3G = 2;

    /**
     * 正在发送的话题ID
     */
    public static String questringId;

    /**
     * True while the conversation runs in the app's own consultation flow, false while an outside
     * back end carries it. onCreate sets it true before choosing a path, onNewIntent sets it false
     * first, and onDestroy suspends a back end only while it is false.
     */
    public static boolean ISMEDCHAT = true;
    /**
     * 语音录音
     */
    public Recorder mRecorder;
    /**
     * Cancelable wait dialog built in initData. locationTimeout and locationFailed dismiss it only
     * if it is still showing.
     */
    public ProgressDialog mWaitDialog;
    public Vibrator vibrator;
    /**
     * Previous recorder state. onStateChanged compares it with the new state to tell the end of a
     * recording (1 to 0), which triggers sendAudio, from the end of playback (2 to 0).
     */
    private int preState = NET_NULL;
    /**
     * 收发消息业务
     */
    public MsgSender mMsgSender;
    /**
     * Source image read by resizePic: the camera output file set in takeCamera, or the path picked
     * from the gallery in onActivityResult.
     */
    public String mPhotoFilePath;
    //本次录音或者拍照的存储名
    public String audioPath;
    /**
     * Local path of the attachment that mImageLoader is fetching. complete(Object, Object, int)
     * opens this path when the download ends.
     */
    public String attInfoPath;
    /**
     * Created once in showCheckCodeDialog and reused afterwards. It is dismissed when mSwtHandler
     * gets event 108.
     */
    public Dialog CheckCodeDialog;
    Dialog feedbackDialog;

    // 工号
    private String medHid;

    /**
     * Shown while an image or video attachment is fetched. The loader callback acts only if this
     * dialog is still showing, so dismissing it early drops the result.
     */
    private ProgressDialog mProgressDialog;

    /**
     * Set by getAdsAticle when the server returns an ad. While it is non-empty, a successful
     * getDocs does not open PayForQuestionActivity itself. That step is left to the ad page's
     * result, request 6.
     */
    private String adsUrl;
    private String adDepartName;

    /**
     * Active back end, one of the CHAT_* values. Because it is static, it keeps its value across
     * instances until one of the paths here sets it.
     */
    private static int chatType;
    private String mHid;
    private String dname;
    /**
     * Start path taken from the "from" extra. 1 is a consultation, 2 is an SWT chat opened by
     * swt_chatid, 4 fetches the paid-doctor list, and any other value starts a new chat with a
     * city lookup.
     */
    private int from;
    /**
     * States of SWTConnectStatus. sendTextMessage refuses SWT sends only in DISCONNECT, so
     * CONNECTING still lets text through.
     */
    private static final int CONNECTING = 0;
    private static final int CONNECTED = 1;
    private static final int DISCONNECT = 2;

    /**
     * SWT hospital id. It is filled from SwtUtil on connect, or from event 115, and is sent with
     * the next question and the contact-button request.
     */
    private String swtHid;
    private String swtHname;
    private String swtChatId;
    private SwtData swtData;
    private String swtWebJs;
    /**
     * URL, title, hospital id, chat id and script received with event 113. gotoWebChat forwards
     * all of them to WebChatActivity.
     */
    private String swtWebUrl;
    private String webSwtHId;
    /**
     * Set once the first message of a chat has gone out. In the consultation flow with no chat id,
     * it blocks a second question until a reply gives the chat an id. In SWT it makes the stat
     * report and the contact-button request run only once.
     */
    private boolean firstSend;
    private boolean doctorSend = false;

    /**
     * Starts at -1 and is read from MedPreference in onCreate. It is passed to SwtUtil to enter,
     * suspend and reopen chats. Values of 1 or below are treated elsewhere as no user id.
     */
    private int SWTUserId = -1;
    private int SWTConnectStatus = CONNECTING;

    /**
     * Entry-point code from the "type_from" extra. sendStatSource reports it once and then resets
     * it to 0.
     */
    private int typeFrom;

    /**
     * Speech recognizer created in onCreate. Its events arrive in onEvent, and onPause and
     * onDestroy cancel it.
     */
    private EventManager asr;
    private TextView audioHint;
    private EditText audioText;
    private ImageView backTitle;
    /**
     * String chat id received with event 115. It goes out as chat_id with the next question and is
     * cleared after a successful question.
     */
    private String chatId;
    private WebView chatWebview;
    private CityByAddGpsIpResult cityByAddGpsIpResult;
    /**
     * Department and sub-department ids from the intent's "type" and "typeChild". They are sent
     * with the question, dispatch, the doctor lookups and the analytics events.
     */
    private int departmentType;
    private int departmentTypeChild;
    private String docId;
    /**
     * 0 lets the evaluate button open the rating dialog. It is set from the doctor-info reply, and
     * to 1 after an evaluation reply, which blocks a second rating.
     */
    private int docIsRating;
    private TextView doctorHint;
    /**
     * Stars picked in the rating dialog. It is reset to 0 each time the dialog opens, and submit
     * refuses a value of 0.
     */
    private int evaluateStarCount;
    private TextView evaluateTv;
    private ImageView hospital_inputting;
    private HttpBusiness httpBusiness;
    /**
     * Set to this in onCreate before initComponent, which passes it to ChatLongClickDialog and
     * RecordPopupWindow. Dialogs and handlers use it as their Context.
     */
    private ChatListActivity mInstance;
    private TextView paidConsultingHintTv;
    /**
     * Payment id of a paid consultation. It comes from the intent, the paid-doctor screen or a
     * pending order from getDocs, and is sent with the next question.
     */
    private String paymentid;
    private TextView progressBarTitle;
    public Location mLocation = null;
    private int mPreviousVUMax = 0;
    /**
     * Cleared for 5 seconds after event 114 with arg2 2. While it is false, showInputting and
     * hideInputting both do nothing, so the indicator keeps its current state.
     */
    private boolean canShowInputting = true;
    /**
     * Timestamps in seconds for the two welcome messages, where 0 means not yet inserted. The
     * first insertWelcome call sets both, so both welcomes carry the same time, and the same times
     * are reused when the welcomes are copied to a real chat id.
     */
    private long welcome1Time = 0L;
    private long welcome2Time = 0L;
    /**
     * True while a first question is in flight. complete(ChatQuestionResult) and completeFailed
     * clear it. While it is true, a second send only shows a "sending" toast.
     */
    private boolean questionSendingFlag = false;

    /**
     * Drives the delayed welcome messages. A cancelled Timer cannot take new tasks, which is why
     * cancelTimer also drops the reference.
     */
    Timer timer = new Timer();
    /**
     * Runs on the Timer's own thread, so insertWelcome writes to the database off the main thread.
     */
    TimerTask welcome1Task = new TimerTask() {
        @Override
        public void run() {
            insertWelcome(1);
        }
    };
    TimerTask welcome2Task = new TimerTask() {
        @Override
        public void run() {
            insertWelcome(2);
        }
    };

    /**
     * Permission arrays passed to AndPermission. Each feature asks only for its own permission
     * just before it needs it.
     */
    private String[] CALL_PHONE_PERMISSION = new String[]{Manifest.permission.CALL_PHONE};
    //存储权限存储
    private String[] STORAGE_PERMISSION = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
    //拍照权限
    private String[] CAMERA_PERMISSION = new String[]{Manifest.permission.CAMERA};
    //录音权限
    private String[] AUDIO_PERMISSION = new String[]{Manifest.permission.RECORD_AUDIO};

    /**
     * 刷新网络状态，或拉取医生的新回复
     */
    class NotifyDataReceiver extends BroadcastReceiver {
        /**
         * The receiver is registered for both actions in initData and unregistered in onDestroy. A
         * new-reply broadcast switches this screen to the chat id it carries (0 when the extra is
         * absent), then refreshes the contact buttons for the current hospital id.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.valradex.notifyDataReceiver")) {
                //检查网络，设置状态栏
                checkProviderState(true);
            } else if (intent.getAction().equals("chat.receive.newreply")) {
                long chatId = intent.getLongExtra("chatId", 0);
                getReplyFromDoc(chatId);
                getChatBtnInfo(0, mHid, "");
            }
        }
    }

    private Runnable mUpdateVUMetur = new Runnable() {
        @Override
        public void run() {
            updateVUMeterView();
        }
    };
    /**
     * Re-posted every 100 ms by updateTimerView for as long as the recorder is recording or
     * playing.
     */
    private Runnable updateTimer = new Runnable() {
        @Override
        public void run() {
            updateTimerView();
        }
    };

    /**
     * Created on the main thread while the activity is built, so it runs there. Background
     * callbacks post to it before touching views. Besides this class's own codes, it handles link
     * codes defined in RegExUtil.
     */
    public Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case NMS_IM_SEND_MSG:
                    // The send button posts NMS_IM_SEND_MSG instead of calling sendTextMessage
                    // directly, and the send itself runs here.
                    mInstance.sendTextMessage();
                    break;
                case NMS_IM_UPDATE_INPUT_HINT:
                    // msg.obj must be a CharSequence. It replaces the hint text of the input box.
                    mBottomView.setTalkContHint((CharSequence) msg.obj);
                    break;
                case NMS_IM_KST:
                    if (chatWebview != null) {
                        // Asks the loaded page to call JsInterface.getParam with values from its
                        // KS object. onPageFinished posts this code 3 seconds after a KST page
                        // finishes loading.
                        chatWebview.loadUrl("javascript: SolvelixJavascriptBridge.getParam(KS.__ci,KS.__si,KS.__sid "
                                + ",KS.__cwId,KS.__name,KS.__ri) ");
                    }
                    break;
                case NMS_IM_REFRESH_LIST:
                    scrollToListBottom();
                    break;
                // 本地定位数据  发送消息
                case NMS_IM_SET_LOCATION_DATA:
                    // The bundle value must be the '#'-separated string that sendLocationMsg
                    // splits. A missing or empty value sends nothing.
                    if (msg.getData() != null && msg.getData().getString(locationDataKey) != null) {
                        String locationDataJsonString = msg.getData().getString(locationDataKey);
                        if (!TextUtils.isEmpty(locationDataJsonString)) {
                            sendLocationMsg(locationDataJsonString);
                        }
                    }
                    break;
                case RegExUtil.NMS_IM_PHONENUM:
                    // msg.obj carries the number. It is kept in the static phoneNum so the
                    // dialog's later click can read it.
                    phoneNum = msg.obj.toString();
                    AndPermission.with(ChatListActivity.this).permission(CALL_PHONE_PERMISSION).onGranted(new Action() {
                        @Override
                        public void onAction(List<String> permissions) {
                            MLog.error("CALL_PHONE_PERMISSION permission are allowed.");
                            // Wrapped in runOnUiThread so the dialog is built on the main thread,
                            // whatever thread delivers the permission callback.
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    new AlertDialog.Builder(mInstance).setTitle("提示").setMessage("拨打电话")
                                            .setIcon(R.drawable.ic_launcher).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            // ACTION_CALL dials at once without the dialer screen,
                                            // which is why the CALL_PHONE permission is requested
                                            // first.
                                            Intent intent = new Intent(Intent.ACTION_CALL);
                                            intent.setData(Uri.parse("tel:" + phoneNum));
                                            startActivity(intent);
                                        }
                                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            dialog.cancel();
                                        }
                                    }).show();
                                }
                            });
                        }
                    }).onDenied(new Action() {
                        @Override
                        public void onAction(List<String> permissions) {
                            // A denial is only logged. The user sees nothing, and the number stays
                            // in phoneNum.
                            if (AndPermission.hasAlwaysDeniedPermission(mInstance, CALL_PHONE_PERMISSION)) {
                                MLog.error("CALL_PHONE_PERMISSION  AlwaysDenied");
                            } else {
                                MLog.error("CALL_PHONE_PERMISSION  Denied");
                            }
                        }
                    }).start();
                    break;
                case RegExUtil.NMS_IM_WEB:
                    // Kept final so the dialog's click listener can read it after this case
                    // returns.
                    final String urlString = msg.obj.toString();
                    new AlertDialog.Builder(mInstance).setTitle("提示").setMessage("访问这个网页?").setIcon(R.drawable.ic_launcher)
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    Uri uri = Uri.parse(urlString);
                                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                    mInstance.startActivity(intent);
                                }
                            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.cancel();
                        }
                    }).show();
                    break;
                case RegExUtil.NMS_IM_EMAIL:
                    final String emailString = msg.obj.toString();
                    new AlertDialog.Builder(mInstance).setTitle("提示").setMessage("发送邮件?").setIcon(R.drawable.ic_launcher)
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    Intent mailer = new Intent();
                                    // The string is used as the intent data as it arrives, so it
                                    // must already be a complete URI.
                                    mailer.setData(Uri.parse(emailString));
                                    mInstance.startActivity(mailer);
                                }
                            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.cancel();
                        }
                    }).show();
                    break;
                case RegExUtil.NMS_IM_PAY:
                    // Opens the paid-doctor flow with no hospital id.
                    goPayQuestion();
                    break;
            }
            super.handleMessage(msg);
        }

        ;
    };
    // Callbacks from the third-party chat utilities, dispatched by msg.arg1
    private Handler mSwtHandler = new Handler()
    {

        // The switch reads the event code from msg.arg1. Some cases also read a status from
        // msg.what or msg.arg2, and a payload from msg.obj or the data bundle.
        public void handleMessage(Message msg)
        {
            switch (msg.arg1)
            {
                case KstUtil.KST_START:
                    // The back end is connected. The pending welcome timers stop, the welcomes are
                    // re-inserted under the current chat id (see insertWelcome), and chatWebview
                    // is destroyed.
                    cancelTimer();
                    insertWelcome(1);
                    insertWelcome(2);
                    Toast.makeText(ChatListActivity.this, "已经连通医生", Toast.LENGTH_SHORT).show();
                    if (chatWebview != null)
                    {
                        chatWebview.destroy();
                    }
                    break;
                case 1161:
                    // Runs the back-end dispatch again, this time with userid 1 and status 0.
                    dispatch(1, 0);
                    break;
                case 117:
                    // msg.obj carries the new chat id as a decimal string. Long.valueOf throws
                    // NumberFormatException on anything else.
                    String msgid = (String) msg.obj;
                    firstSend = true;
                    mChatId = Long.valueOf(msgid);
                    SWTUserId = MedPreference.getSwtUserId(ChatListActivity.this);
                    // Reopens the chat that SwtUtil holds in SWTchatid, using the SWT user id just
                    // read from preferences.
                    SwtUtil.getMychat(SWTUserId, SwtUtil.SWTchatid, 1);
                    break;
                case 110:
                    // arg2 == 1 persists the newly obtained user id before starting the Live800 or
                    // eLiao chat or connecting the SWT chat with it.
                    // arg2 == -1 re-runs the user id lookup instead.
                    if (msg.arg2 == 1)
                    {
                        MedPreference.setSwtUserId(ChatListActivity.this, SwtUtil.UserId);
                        if (chatType == CHAT_LIVE800)
                        {
                            SwtUtil.startLive800(SwtUtil.UserId);
                        }
                        else if (chatType == CHAT_ELIAO)
                        {
                            SwtUtil.startELiao(SwtUtil.UserId);
                        }
                        else
                        {
                            connectSwt(MedPreference.getSwtUserId(ChatListActivity.this) + "");
                        }
                    }
                    else if (msg.arg2 == -1)
                    {
                        swtUseridComparison();
                    }
                    break;
                case 109:
                    // For this event msg.what carries the status. 2 means connected, -1 means
                    // failure with a fall-back to the app's own flow, and 1 means offline.
                    if (msg.what == 2)
                    {
                        // Connected. The chat id comes from SwtUtil.SWTchatid, sends are allowed
                        // again, input becomes text only, and the welcome timers stop.
                        mChatId = Long.valueOf(SwtUtil.SWTchatid);
                        Toast.makeText(ChatListActivity.this, R.string.chat_swt_online, Toast.LENGTH_SHORT).show();
                        SWTConnectStatus = CONNECTED;
                        chatType = CHAT_SWT;
                        ISMEDCHAT = false;
                        setOnlyTextMode();
                        cancelTimer();
                        // Taken before the app's welcomes below are stored under this chat id.
                        boolean chatExisted = HiChatSdk.IsChatExist(mChatId);
                        insertWelcome(1);
                        insertWelcome(2);
                        if (msg.arg2 == 1 && !chatExisted)
                        {
                            //添加SWT欢迎语
                            if (!TextUtils.isEmpty(SwtUtil.hospWelcome))
                            {
                                // The hospital welcome is stored and reported only when arg2 is 1
                                // and the chat did not exist before, so a resumed chat does not
                                // get it twice.
                                HiChatSdk.insertSWTMsg("", 0, SwtUtil.hospWelcome, 0, mChatId, false);
                                SwtUtil.sendMsgOk(SwtUtil.hospWelcome, 0, "-4", 0);
                            }
                        }
                        // Enters the chat and starts polling for new messages. The offline and
                        // close events stop polling by clearing SwtUtil.myPollingThreadFlag.
                        SwtUtil.enterSWT(SWTUserId);
                        SwtUtil.pollingToGetMsg();
                        String hospName = SwtUtil.hospName;
                        swtHid = SwtUtil.swt_hid;
                        // Contact buttons come from the link cached for this chat, the link and
                        // the phone number joined by "$$$$". A value of exactly "$$$$" is treated
                        // as no links. Example: "w$$$$123" splits into ["w", "123"] and shows both
                        // buttons.
                        String linkid = DBUtils.getChatLink(mChatId);
                        MLog.info("getChatBtnInfo linkid: " + linkid);
                        if (!TextUtils.isEmpty(linkid) && !linkid.equals("$$$$"))
                        {
                            String[] temps = linkid.split("\\$\\$\\$\\$");
                            MLog.info("getChatBtnInfo linkid.length: " + temps.length);
                            if (temps.length >= 2 && !TextUtils.isEmpty(temps[0]) && !TextUtils.isEmpty(temps[1]))
                            {
                                showHeadShowHospital(swtHid, 0, temps[0], temps[1]);
                            }
                        }
                        if (hospName != null)
                        {
                            showDocPop(hospName);
                        }
                        // Reloads the list for the chat id that was just set.
                        startQuery();
                    }
                    else if (msg.what == -1)
                    {
                        ISMEDCHAT = true;
                        chatType = CHAT_MED;
                        // Back to the app's own flow with no chat id. It asks for unsold ads for
                        // the department, then loads a hospital for it with step "second". The
                        // reply lands in complete() as ChatHospitalInfoResult.
                        mChatId = 0;
                        HiChatSdk.getUnsoldAds(departmentType + "", "0", "321",MyApp.cityid, MyApp.city2id,mChatId);
                        MLog.error("SwtUtil.SWTSTATUS  失败 转回med");
                        loadingDoctorInfo(departmentType, departmentTypeChild, "second");
                    }
                    else if (msg.what == 1)
                    {
                        Toast.makeText(ChatListActivity.this, R.string.chat_swt_offline, Toast.LENGTH_SHORT).show();
                        // Closes the input with the reason "close". Polling stops and SWT sends
                        // are refused from now on.
                        mBottomView.setTalkEditGone(false, "close");
                        SwtUtil.myPollingThreadFlag = false;
                        SWTConnectStatus = DISCONNECT;
                        String hospName = SwtUtil.hospName;
                        showDocPop(hospName);
                        // Reports the offline event with the chat id, the department ids and the
                        // reason text carried in msg.obj.
                        SwtUtil.setOffLineSwtHid(null, null, mChatId + "", departmentType + "", departmentTypeChild + "", ((String) msg.obj));
                    }
                    break;
                case 118:
                    // Same connect steps as event 109 with status 2, except that SWTConnectStatus
                    // is left unchanged and no hospital welcome is added.
                    mChatId = Long.valueOf(SwtUtil.SWTchatid);
                    Toast.makeText(ChatListActivity.this, R.string.chat_swt_online, Toast.LENGTH_SHORT).show();
                    chatType = CHAT_SWT;
                    ISMEDCHAT = false;
                    setOnlyTextMode();
                    cancelTimer();
                    insertWelcome(1);
                    insertWelcome(2);
                    SwtUtil.enterSWT(SWTUserId);
                    SwtUtil.pollingToGetMsg();
                    String swtHospName = SwtUtil.hospName;
                    swtHid = SwtUtil.swt_hid;
                    String linkid = DBUtils.getChatLink(mChatId);
                    MLog.info("getChatBtnInfo linkid: " + linkid);
                    if (!TextUtils.isEmpty(linkid) && !linkid.equals("$$$$"))
                    {
                        String[] temps = linkid.split("\\$\\$\\$\\$");
                        MLog.info("getChatBtnInfo linkid.length: " + temps.length);
                        if (temps.length >= 2 && !TextUtils.isEmpty(temps[0]) && !TextUtils.isEmpty(temps[1]))
                        {
                            showHeadShowHospital(swtHid, 0, temps[0], temps[1]);
                        }
                    }
                    if (swtHospName != null)
                    {
                        showDocPop(swtHospName);
                    }
                    startQuery();
                    break;
                case 107:
                    // Both outcomes fetch the URL body again. Any other arg2 does nothing.
                    if (msg.arg2 == 1)
                    {
                        SwtUtil.getUrlBody();
                    }
                    else if (msg.arg2 == -1)
                    {
                        SwtUtil.getUrlBody();
                    }
                    break;
                case 121:
                    MLog.error("CHECKCODEN  :");
                    // msg.obj is the URL of the captcha image to show.
                    showCheckCodeDialog((String) msg.obj);
                    break;
                case 108:
                    // The captcha dialog closes on every 108 event. Only arg2 0 then starts SWT
                    // with the stored user id.
                    if (CheckCodeDialog != null)
                    {
                        CheckCodeDialog.dismiss();
                    }
                    if (msg.arg2 == 0)
                    {
                        SwtUtil.startSWT(MedPreference.getSwtUserId(ChatListActivity.this));
                    }
                    break;
                case 102:
                    if (msg.arg2 == 1)
                    {
                        // With arg2 1 it fetches new messages and passes the current text of the
                        // input box along.
                        SwtUtil.getNewMsgs(true, null, false, mBottomView.getContent(), false);
                    }
                    break;

                case 103:
                    if (msg.arg2 == 1)
                    {
                        SwtUtil.getNewMsgs(false, null, true, null, false);
                    }
                    break;
                case 113:
                    swtWebUrl = msg.getData().getString("SWT_ADDR");
                    swtHname = msg.getData().getString("SWT_HNAME");
                    webSwtHId = msg.getData().getString("SWT_HID");
                    swtChatId = msg.getData().getString("SWT_CHATID");
                    swtWebJs = msg.getData().getString("SWT_WEB_JS");
                    String SWT_MED_TYPE = msg.getData().getString("SWT_MED_TYPE");
                    MLog.info("swtWebUrl:" + swtWebUrl + " " + swtHname + swtChatId + SWT_MED_TYPE);

                    // The in-app web chat is used only when all three hold: API level above 19, a
                    // URL of a web chat this screen carries (zoos/swt, sugardown or kuaishang), and
                    // SWT_MED_TYPE equal to "swt". Any other
                    // combination goes to gotoWebChat(). SWT_ADDR must be present in the bundle,
                    // because contains() is called on it with no null check.
                    if (!(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT && (swtWebUrl.contains("zoos") || swtWebUrl.contains("swt")
                            || swtWebUrl.contains("sugardown") || swtWebUrl.contains("kuaishang"))
                            && "swt".equals(SWT_MED_TYPE)))
                    {
                        Log.i("zlf", "gotoWebChat1");
                        gotoWebChat();
                    }
                    else
                    {
                        ISMEDCHAT = false;
                        String webChatType = "";
                        // swtChatId must be a decimal string here, or Long.valueOf throws.
                        mChatId = Long.valueOf(swtChatId);
                        if (swtWebUrl.contains("zoos") || swtWebUrl.contains("swt"))
                        {
                            chatType = CHAT_WEBSWT;
                            WebSwtUtil.setUrl(swtWebUrl, mSwtHandler, 0, 0, "0");
                            webChatType = "swt";
                        }
                        else if (swtWebUrl.contains("sugardown"))
                        {
                            chatType = CHAT_WEBSUGAR;
                            WebSugarUtil.setUrl(swtWebUrl, mSwtHandler);
                            webChatType = "swt_sugar";
                        }
                        else if (swtWebUrl.contains("kuaishang"))
                        {
                            chatType = CHAT_KST;
                            KstUtil.setUrl(swtWebUrl);
                            webChatType = "kst";
                        }
                        // Loads the back end's page into chatWebview with the script bridge
                        // attached. Its cookies are picked up in
                        // ChatWebBrowserWebClient.onPageFinished.
                        enterWebview();

                        startQuery();
                        showDocPop(swtHname);
                        // Records which web back end was opened, for analytics.
                        JSONObject properties = new JSONObject();
                        try
                        {
                            properties.put("chatid", swtChatId);
                            properties.put("type", webChatType);
                            properties.put("web_version", "new");
                        }
                        catch (Exception ex)
                        {
                            MLog.error("Unable to add properties to JSONObject" + ex);
                        }
                        MixPanelUtil.getInstance(ChatListActivity.this).trackProperties("网页对话-打开", properties);
                    }
                    break;
                case 116:
                    // msg.obj names the back end. "swt" connects with the stored user id, or first
                    // fetches one, because a stored id of 1 or less counts as none. Any other
                    // value falls back to the app's own flow with no chat id.
                    if (((String) msg.obj).equals("swt"))
                    {
                        chatType = CHAT_SWT;
                        if (MedPreference.getSwtUserId(ChatListActivity.this) > 1)
                        {
                            connectSwt(MedPreference.getSwtUserId(ChatListActivity.this) + "");
                        }
                        else
                        {
                            swtUseridComparison();
                        }
                    }
                    else
                    {
                        ISMEDCHAT = true;
                        mChatId = 0;
                        chatType = CHAT_MED;
                        HiChatSdk.getUnsoldAds(departmentType + "", "0", "321",MyApp.cityid, MyApp.city2id,mChatId);
                        loadingDoctorInfo(departmentType, departmentTypeChild, "second");
                    }
                    break;
                case 104:
                    if (msg.arg2 == 1)
                    {
                        // With arg2 1 it sends a heartbeat for the current SWT chat id.
                        SwtUtil.heartBeat(SwtUtil.SWTchatid);
                    }
                    break;
                case 105:
                    // The chat closes and the input is disabled on every 105 event. Only arg2 -1
                    // also stops polling and marks SWT as disconnected, so later sends are
                    // refused.
                    SwtUtil.closeChat(null);
                    Toast.makeText(ChatListActivity.this, R.string.chat_swt_offline, Toast.LENGTH_SHORT).show();
                    mBottomView.setTalkEditGone(false, "close");
                    if (msg.arg2 == -1)
                    {
                        SwtUtil.myPollingThreadFlag = false;
                        SWTConnectStatus = DISCONNECT;
                    }
                    SwtUtil.setOffLineSwtHid("", null, mChatId + "", departmentType + "", departmentTypeChild + "", ((String) msg.obj));
                    break;
                case 114:
                    // Typing indicator in the header. arg2 0 shows it, 1 hides it, and 2 hides it
                    // and keeps it hidden for 5 seconds.
                    if (msg.arg2 == 1)
                    {
                        hideInputting();
                    }
                    else if (msg.arg2 == 0)
                    {
                        showInputting();
                    }
                    else if (msg.arg2 == 2)
                    {
                        hideInputting();
                        canShowInputting = false;
                        // A plain thread sleeps 5 seconds and then sets the flag back. It is not
                        // stopped when the screen closes.
                        new Thread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                try
                                {
                                    Thread.sleep(5000);
                                }
                                catch (InterruptedException e)
                                {
                                    e.printStackTrace();
                                }
                                canShowInputting = true;
                            }
                        }).start();
                    }
                    break;
                case KstUtil.KST_FAILED:
                    // KST failed. A toast shows, the input closes with "fail", the web view is
                    // destroyed, the chat moves to WebChatActivity, and the offline event is
                    // reported with the KST URL.
                    Toast.makeText(ChatListActivity.this, R.string.chat_swt_failed, Toast.LENGTH_SHORT).show();
                    mBottomView.setTalkEditGone(false, "fail");
                    if (chatWebview != null)
                    {
                        chatWebview.destroy();
                    }
                    Log.i("zlf", "gotoWebChat3");
                    gotoWebChat();
                    SwtUtil.setOffLineSwtHid("", KstUtil.URL, mChatId + "", departmentType + "", departmentTypeChild + "", ((String) msg.obj));
                    break;
                case WebSwtUtil.WSWT_OFFLINE:
                    // The web SWT chat went offline. The input closes with "fail", and the event
                    // is reported with the SWT hospital id and IM URL. This screen stays open.
                    Toast.makeText(ChatListActivity.this, R.string.chat_swt_offline, Toast.LENGTH_SHORT).show();
                    mBottomView.setTalkEditGone(false, "fail");
                    if (chatWebview != null)
                    {
                        chatWebview.destroy();
                    }
                    SwtUtil.setOffLineSwtHid(webSwtHId, WebSwtUtil.URL_IM, mChatId + "", departmentType + "",
                            departmentTypeChild + "", ((String) msg.obj));
                    break;
                case KstUtil.KST_CLOSED:
                    // KST closed. The input closes with "close" and the event is reported. Unlike
                    // KST_FAILED, this does not move to WebChatActivity.
                    Toast.makeText(ChatListActivity.this, R.string.chat_swt_offline, Toast.LENGTH_SHORT).show();
                    mBottomView.setTalkEditGone(false, "close");
                    if (chatWebview != null)
                    {
                        chatWebview.destroy();
                    }
                    SwtUtil.setOffLineSwtHid("", KstUtil.URL, mChatId + "", departmentType + "", departmentTypeChild + "", ((String) msg.obj));
                    break;
                case WebSwtUtil.WSWT_START:
                    // Web SWT connected. The same steps as KST_START run.
                    cancelTimer();
                    insertWelcome(1);
                    insertWelcome(2);
                    Toast.makeText(ChatListActivity.this, "已经连通医生", Toast.LENGTH_SHORT).show();
                    if (chatWebview != null)
                    {
                        chatWebview.destroy();
                    }
                    break;
                case 120:
                    // Fetches the KST URL body.
                    SwtUtil.getKstUrlBody();
                    break;
                case 131://Live800
                    // Live800 connected. The connect steps are the same as SWT status 2, without
                    // the cached contact links and without a hospital welcome.
                    mChatId = Long.valueOf(SwtUtil.SWTchatid);
                    Toast.makeText(ChatListActivity.this, R.string.chat_swt_online, Toast.LENGTH_SHORT).show();
                    SWTConnectStatus = CONNECTED;
                    chatType = CHAT_LIVE800;
                    ISMEDCHAT = false;
                    setOnlyTextMode();
                    cancelTimer();
                    insertWelcome(1);
                    insertWelcome(2);
                    SwtUtil.enterSWT(SWTUserId);
                    SwtUtil.pollingToGetMsg();
                    String hospName = SwtUtil.hospName;
                    swtHid = SwtUtil.swt_hid;
                    if (hospName != null)
                    {
                        showDocPop(hospName);
                    }
                    startQuery();
                    break;
                case 132://Live800
                    // Fetches new Live800 messages.
                    SwtUtil.getMsgLive800();
                    break;
                case 141:
                    // eLiao connected. The steps are the same as the Live800 case.
                    mChatId = Long.valueOf(SwtUtil.SWTchatid);
                    Toast.makeText(ChatListActivity.this, R.string.chat_swt_online, Toast.LENGTH_SHORT).show();
                    SWTConnectStatus = CONNECTED;
                    chatType = CHAT_ELIAO;
                    ISMEDCHAT = false;
                    setOnlyTextMode();
                    cancelTimer();
                    insertWelcome(1);
                    insertWelcome(2);
                    SwtUtil.enterSWT(SWTUserId);
                    SwtUtil.pollingToGetMsg();
                    String hospName2 = SwtUtil.hospName;
                    swtHid = SwtUtil.swt_hid;
                    if (hospName2 != null)
                    {
                        showDocPop(hospName2);
                    }
                    startQuery();
                    break;
                case 142:
                    // Fetches new eLiao messages.
                    SwtUtil.getMsgELiao();
                    break;
                case 140:
                    if (msg.arg2 == 0)
                    {
                        // As for SWT (116): a user with no SWT user id yet gets one first (110).
                        chatType = CHAT_ELIAO;
                        if (MedPreference.getSwtUserId(ChatListActivity.this) > 1)
                        {
                            SwtUtil.startELiao(MedPreference.getSwtUserId(ChatListActivity.this));
                        }
                        else
                        {
                            swtUseridComparison();
                        }
                    }
                    break;
                case 130://Live800
                    if (msg.arg2 == 0)
                    {
                        // As for SWT (116): a user with no SWT user id yet gets one first (110).
                        chatType = CHAT_LIVE800;
                        if (MedPreference.getSwtUserId(ChatListActivity.this) > 1)
                        {
                            SwtUtil.startLive800(MedPreference.getSwtUserId(ChatListActivity.this));
                        }
                        else
                        {
                            swtUseridComparison();
                        }
                    }
                    break;
                case 112:
                    // arg2 -1 shows msg.obj as a toast. arg2 1 does nothing.
                    if (msg.arg2 == 1)
                    {
                    }
                    else if (msg.arg2 == -1)
                    {
                        String str = (String) msg.obj;
                        Toast.makeText(ChatListActivity.this, str, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 119:
                    if (msg.arg2 == 1)
                    {
                        // With arg2 1 it asks SwtUtil to fetch what was received.
                        SwtUtil.fetchReceive();
                    }

                    break;
                case 115:
                    // Falls back to the app's own flow with the hospital ids and chat id from the
                    // bundle. They go out with the next question in SendChatQuestion, and the
                    // title becomes the assistant's name.
                    medHid = msg.getData().getString("med_hid");
                    swtHid = msg.getData().getString("swt_hid");
                    chatId = msg.getData().getString("chat_id");
                    ISMEDCHAT = true;
                    chatType = CHAT_MED;
                    mChatId = 0;
                    HiChatSdk.getUnsoldAds(departmentType + "", "0", "321",MyApp.cityid, MyApp.city2id,mChatId);
                    bindPntokenUserId();
                    showDocPop("问诊助手");
                    break;
                case WebSwtUtil.WSWT_FAILED:
                    // Web SWT failed. A toast shows, the input closes with "fail", the web view is
                    // destroyed, and the chat moves to WebChatActivity.
                    Toast.makeText(ChatListActivity.this, R.string.chat_swt_failed, Toast.LENGTH_SHORT).show();
                    mBottomView.setTalkEditGone(false, "fail");
                    if (chatWebview != null)
                    {
                        chatWebview.destroy();
                    }
                    Log.i("zlf", "gotoWebChat2");
                    gotoWebChat();
                    break;
                case WebSwtUtil.WSWT_CLOSED:
                    // Web SWT closed. The input closes with "close" and the event is reported.
                    // This screen stays open.
                    Toast.makeText(ChatListActivity.this, R.string.chat_swt_offline, Toast.LENGTH_SHORT).show();
                    mBottomView.setTalkEditGone(false, "close");
                    if (chatWebview != null)
                    {
                        chatWebview.destroy();
                    }
                    SwtUtil.setOffLineSwtHid(webSwtHId, WebSwtUtil.URL_IM, mChatId + "", departmentType + "",
                            departmentTypeChild + "", ((String) msg.obj));
                    break;
                case WebSwtUtil.WSWT_DECODEPP:
                    // If the page names its decode method "uncoded", the encoded value is used as
                    // it is. Otherwise decodePp runs that method in the page, and its output comes
                    // back through JsInterface.decodePp.
                    if (!TextUtils.isEmpty(WebSwtUtil.encodedPp) && "uncoded".equals(WebSwtUtil.jsGetPpMethodName))
                    {
                        WebSwtUtil.setPp(WebSwtUtil.encodedPp);
                    }
                    else if (!TextUtils.isEmpty(WebSwtUtil.encodedPp) && !TextUtils.isEmpty(WebSwtUtil.jsGetPpMethodName))
                    {
                        decodePp();
                    }
                    break;
            }

            super.handleMessage(msg);
        }
    };

    /**
     * HTML text that showPaidConsultingHint shows in a dialog. It is filled by
     * getPaidConsultingHint.
     */
    private String paidConsultingHintString = "";

    /**
     * Ends a location wait. removeCallbacks also drops any further copies of this runnable that
     * are still queued.
     */
    private Runnable locationTimeout = new Runnable() {
        @Override
        public void run() {
            if (mWaitDialog.isShowing()) {
                mWaitDialog.dismiss();
                Toast.makeText(mInstance, getResources().getString(R.string.location_failed), Toast.LENGTH_SHORT).show();
            }
            handler.removeCallbacks(ChatListActivity.this.locationTimeout);
        }
    };

    private Runnable locationFailed = new Runnable() {
        @Override
        public void run() {
            Toast.makeText(mInstance, getResources().getString(R.string.location_failed), Toast.LENGTH_SHORT).show();
            if (mWaitDialog.isShowing()) {
                mWaitDialog.dismiss();
            }
            handler.removeCallbacks(ChatListActivity.this.locationFailed);
        }
    };

    /**
     * These runnables are posted to handler from the resize thread, so their toasts run on the
     * main thread.
     */
    private Runnable resizePicTip = new Runnable() {
        @Override
        public void run() {
            Toast.makeText(mInstance, R.string.chat_waiting, Toast.LENGTH_SHORT).show();
        }
    };

    private Runnable resizePicNoPermission = new Runnable() {
        @Override
        public void run() {
            Toast.makeText(mInstance, R.string.no_sd_permission, Toast.LENGTH_SHORT).show();
        }
    };

    private Runnable resizePicFailed = new Runnable() {
        @Override
        public void run() {
            Toast.makeText(mInstance, R.string.resize_pic_failed, Toast.LENGTH_SHORT).show();
        }
    };

    private Runnable resizePic = new Runnable() {
        @Override
        public void run() {
            // Runs on the thread started in onActivityResult. If storage access is granted, the
            // image is resized and written, and sendPic is posted to handler. If it is denied, a
            // toast is posted instead.
            AndPermission.with(ChatListActivity.this).permission(STORAGE_PERMISSION)
                    .onGranted(new Action() {
                        @Override
                        public void onAction(List<String> permissions) {
                            MLog.info("STORAGE_PERMISSIONpermission are allowed.");
                            // The first pass scales the image with 500 as the size argument. A
                            // null result ends the send with no message.
                            byte[] bytes = DataUtils.resizeImg(mPhotoFilePath, 500.0F);
                            if (bytes == null) {
                                return;
                            }
                            // Size cap in bytes by network. On WIFI it is 512000. On NET_3G it is
                            // 307200 * 3 = 921600. On NET_2G or no network it is 102400 * 3 =
                            // 307200. Only an image above the cap gets the second pass.
                            int defaultLimit = 102400;
                            int netType = whichNetWork();
                            int maxSize;
                            if (netType != NET_WIFI) {
                                maxSize = (netType == NET_3G ? 307200 : defaultLimit) * 3;
                            } else {
                                maxSize = 512000;
                            }
                            if (bytes.length > maxSize) {
                                handler.post(resizePicTip);
                                // The second pass asks for at most maxSize bytes, with 1 as the
                                // extra argument. A null result posts the failure toast.
                                bytes = DataUtils.resizeImg(mPhotoFilePath, maxSize, 1);
                                if (bytes == null) {
                                    handler.post(resizePicFailed);
                                }
                            }
                            try {
                                // A write failure ends the send silently, and sendPic is not
                                // posted.
                                CommonUtils.nmsStream2File(bytes, mDstPhotoPath);
                            } catch (Exception e) {
                                e.printStackTrace();
                                return;
                            }
                            // Posted after 100 ms so the send runs on the main thread, after the
                            // file has been written.
                            handler.postDelayed(sendPic, 100);
                        }
                    }).onDenied(new Action() {
                        @Override
                        public void onAction(List<String> permissions) {
                            if (AndPermission.hasAlwaysDeniedPermission(ChatListActivity.this, STORAGE_PERMISSION)) {
                                MLog.error("STORAGE_PERMISSION AlwaysDenied");
                            } else {
                                MLog.error("STORAGE_PERMISSION  Denied");
                            }
                            handler.post(resizePicNoPermission);
                        }
                    }).start();
        }
    };

    private Runnable sendPic = new Runnable() {
        @Override
        public void run() {
            // A missing or empty file is skipped without a message. Type 1 marks a photo
            // attachment.
            if (CommonUtils.isExistsFile(mDstPhotoPath) && CommonUtils.getFileSize(mDstPhotoPath) != 0) {
                sendMsg(null, null, null, mDstPhotoPath, 1);
            }
        }
    };

    private Runnable sendVideo = new Runnable() {
        @Override
        public void run() {
            // Type 3 marks a video attachment. Files over 5242880 bytes are refused with a toast,
            // and a missing or empty file sends nothing.
            long fileSize = CommonUtils.getFileSize(mDstVideoPath);
            if (CommonUtils.isExistsFile(mDstVideoPath) && fileSize != 0) {
                if (fileSize > 5242880L) {
                    Toast.makeText(ChatListActivity.this, getString(R.string.chat_filesize_overlimit), Toast.LENGTH_SHORT).show();
                } else {
                    sendMsg(null, null, null, mDstVideoPath, 3);
                }
            }
        }
    };

    private Runnable sendAudio = new Runnable() {
        @Override
        public void run() {
            // audioPath is the timestamp name set in startRecord, and the recorder wrote to
            // exactly this path.
            String tempPath = mAudioTempPath + File.separator + audioPath + ".amr";
            String length = "" + mRecorder.sampleLength();
            File file = new File(tempPath);
            if (mRecorder.sampleLength() != 0 && CommonUtils.isExistsFile(tempPath)) {
                // the recorded length is prefixed to the file name
                String dstPath = mAudioTempPath + File.separator + length + "_" + audioPath + ".amr";
                file.renameTo(new File(dstPath));
                sendMsg(null, null, null, dstPath, 2);
                return;
            }
            // Reached when the sample length is 0 or the file is missing. If a file is left over,
            // it is deleted and a too-short toast shows.
            if (file.exists()) {
                Toast.makeText(mInstance, R.string.audio_too_short, Toast.LENGTH_SHORT).show();
                file.delete();
            }
        }
    };

    private Runnable resendMsg = new Runnable() {
        @Override
        public void run() {
            // The old row is deleted from the database before the copy is sent, so the list keeps
            // a single entry for the message.
            MessageInfo msg = mLongClickDialog.getMsg();
            AttachInfo attachInfo = msg.getAttachInfo();
            DBUtils.deleteMsgViaId(msg.getMsgId());
            if (attachInfo != null) {
                // Attachments are re-sent from their local file with their original type. Text
                // messages are re-sent with their subject and body.
                sendMsg(null, null, null, Helper.getAttachmentAbsPath(msg.getAttachInfo()), msg.getAttachInfo().getType());
            } else {
                sendMsg(null, msg.getSubject(), msg.getBody(), null, 0);
            }
        }
    };

    private DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Reports only the first Back press, with repeat count 0, as handled, so a dialog
            // using this listener does not close on Back.
            return keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0;
        }
    };

    /**
     * Paid doctors from the last successful getDocs reply. The list is passed to
     * PayForQuestionActivity.
     */
    ArrayList<PayDocBean> docs = new ArrayList<>();

    protected String[] getProjection() {
        return DBUtils.MSG_PROJECTION;
    }

    /**
     * mInstance is set before initComponent, which hands it to the dialogs. initData then builds
     * the sender, loaders and receiver before the extras are read and a start path is chosen.
     */
    protected void onCreate(Bundle savedInstanceState){

        super.onCreate(savedInstanceState);
        setContentView(R.layout.hichat_zone);
        //修改状态栏颜色
        StatusBarCompat.setStatusBarColor(ChatListActivity.this, ContextCompat.getColor(ChatListActivity.this, R.color.toolbar_child_bg_color),true);

        mInstance = this;
        initComponent();
        initData();

        Intent i = getIntent();

        // Starts two timed analytics events. dialogLeaveChatList tracks the second one by name,
        // which ends its timing.
        MixPanelUtil.getInstance(this).timeEvent("两性新对话连接时长");
        MixPanelUtil.getInstance(this).timeEvent("网页对话-打开时长");

        String medHid = null;
        String question = null;
        String closeStatus = null;

        // All extras are read in one try block. An exception, such as getExtras() returning null
        // when the intent has no extras, skips the remaining reads and leaves those fields at
        // their earlier values.
        try {
            typeFrom = i.getIntExtra("type_from", 0);
            adDepartName = i.getStringExtra("adDepartName");
            from = i.getIntExtra("from", 0);
            medHid = i.getStringExtra("medhid");
            // A missing or empty medhid becomes "0", the value the rest of the code treats as no
            // hospital.
            medHid = TextUtils.isEmpty(medHid) ? "0": medHid;
            this.medHid = medHid;
            question = i.getStringExtra("question");
            paymentid = i.getStringExtra("paymentid");
            // SWT chats pass their id in swt_chatid, and every other path uses chatId. A missing
            // extra gives 0.
            if(from == 2){
                mChatId = i.getLongExtra("swt_chatid", 0);
            }else{
                mChatId = i.getLongExtra("chatId", 0);
            }
            dname = i.getStringExtra("dname");
            departmentType = i.getExtras().getInt("type");
            departmentTypeChild = i.getExtras().getInt("typeChild");
            closeStatus = i.getStringExtra("close_status");

        } catch (Exception e) {
            MLog.error( "onCreate  Exception:" );
        }

        MLog.error( "onCreate  :" +  from + mChatId + " typeFrom"+typeFrom);

        nameTitle.setText(dname);

        mJustCreated = true;

        httpBusiness = HttpBusiness.getInstance();

        // Touching the list hides the keyboard. The listener returns the result of the hide call,
        // so a touch that closed the keyboard is consumed instead of scrolling.
        lvChatList.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });

        // From here on, SwtUtil delivers back-end events to mSwtHandler.
        SwtUtil.setHandler(mSwtHandler);

        SWTUserId = MedPreference.getSwtUserId(this);
		// The input starts shown. Later paths close it with a reason such as "over", "close" or
		// "fail".
		mBottomView.setTalkEditGone(true,"");

        ISMEDCHAT = true;

		// No conversation yet. Rows left under chat id 0 are deleted first so that old welcomes do
		// not appear, and the input becomes text only.
		if(mChatId == 0){
            // Entries 15 and 16 close the reminder popup and log a repeat-consultation event.
            // evaluateStarCount is still 0 at this point.
            if(typeFrom == 15 || typeFrom == 16){
                MedSysWinUtil.hidePopupWindow(MedSysWinUtil.newMsgTpe_remind_push);
                JSONObject properties = new JSONObject();
                try {
                    properties.put("typeFrom", typeFrom);
                    properties.put("departType", departmentType);
                    properties.put("star_count", evaluateStarCount);
                } catch (Exception e) {
                    MLog.error(
                            "Unable to add properties to JSONObject" + e);
                }
                MixPanelUtil.getInstance(HiChatSdk.mContext).trackProperties("推送_提醒_再次咨询", properties);
            }

            DBUtils.deleteMsgViaChatId(String.valueOf(mChatId));
			setOnlyTextMode();
			// from 4 fetches the paid-doctor list for medHid. The welcome messages are inserted at
			// 0.5 s and 5 s.
			if(from == 4){
                getDocs(medHid);

                welcome1Time = 0;
                welcome2Time = 0;
                timer.schedule(welcome1Task, 500);
                timer.schedule(welcome2Task, 5000);
			}else if(from == 1){
				if(TextUtils.isEmpty(medHid)){
					getCityByAddGpsIp();
                    welcome1Time = 0;
                    welcome2Time = 0;
                    timer.schedule(welcome1Task, 500);
                    timer.schedule(welcome2Task, 5000);
				}else{
					ISMEDCHAT = true;
					chatType = CHAT_MED;		//问诊

					// A question carried in the intent is stored as the user's first message
					// unless it contains the placeholder text checked here. firstSend then blocks
					// a second question until a chat id arrives.
					if (question != null && !question.contains("未提问")){
						insertQuestionContent(question, true);
						firstSend = true;
					}
				}
			}else{
                MLog.error( "onCreate  :getCityByAddGpsIp ");
				// The default path: city ids are looked up, and the reply starts the back-end
				// dispatch in complete(). Welcomes follow at 0.5 s and 5 s.
				getCityByAddGpsIp();
                welcome1Time = 0;
                welcome2Time = 0;
                timer.schedule(welcome1Task, 500);
                timer.schedule(welcome2Task, 5000);
			}
		}else{
			// An existing conversation keeps the full input, unless a later branch switches it to
			// text only.
			setNormalChatMode();
			if(from == 1){
				ISMEDCHAT = true;
				chatType = CHAT_MED;				//问诊
                // NewMsgService is started with type 2 for this chat unless the string from
                // MedPreference.isGetReply already contains the id.
                if (!MedPreference.isGetReply(this).contains("" + mChatId)) {
                    Intent it = new Intent(this, NewMsgService.class);
                    it.putExtra("type", 2);
                    it.putExtra("chatId", mChatId);
                    startService(it);
                }
                loadingDoctorInfoFromChatId(mChatId);
                // Messages are pulled after 2 s. The flag argument is true only when an account
                // name is set.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        HiChatSdk.pullChatMessage(Config.getUserAccount(), Config.getUserAccount().length() > 0);
                    }
                }, 2000);
                // close_status "1" marks a finished consultation. A toast shows and the input
                // closes with reason "over".
                if ("1".equals(closeStatus)) {
                    Toast.makeText(this, R.string.chat_finish, Toast.LENGTH_SHORT).show();
                    mBottomView.setTalkEditGone(false, "over");
                }
			}else if(from == 2){
				ISMEDCHAT = false;
                // from_swt 2 or 3 skips reopening the chat. Otherwise the chat is reopened only
                // with a known SWT user id (above 0), and the input becomes text only.
                int orderCallback = i.getIntExtra("from_swt", 0);
                if (orderCallback == 2 || orderCallback == 3) {
                } else if (SWTUserId > 0) {
					if(HiChatSdk.IsChatExist(mChatId)){
						SwtUtil.getMychat(SWTUserId, mChatId+"", 1);
					}else{
						SwtUtil.getMychat( SWTUserId, mChatId+"", 1);
					}
					setOnlyTextMode();
				}
			}
			// Marks the chat's messages read and clears its notification and the unread popup.
			HiChatSdk.updateMsgsReadByChatId(mChatId);
            NewMsgService.clearNoti((int) mChatId);
			//清楚未读标志
            MedSysWinUtil.hidePopupWindow(0);
		}

        // Paid-consultation checks run for the app's own flow or any existing chat. The hint is
        // fetched when a hospital id is known. The closed check runs only when the intent gave no
        // close status.
        if(ISMEDCHAT||mChatId!=0){
            if (!"0".equals(medHid)) {
                getPaidConsultingHint(medHid);
            }

            if (TextUtils.isEmpty(closeStatus)) {
                isPayConsultationsClose(mChatId + "");
            }
        }

        // The recognizer is created in this activity's context and reports to onEvent.
        asr = EventManagerFactory.create(this, "asr");
        asr.registerListener(this); //  EventListener 中 onEvent方法

        MixPanelUtil.getInstance(this).track("会话-进入会话页面");

	}


    /**
     * Reads the user's consultation list and finds the entry for chatId. If this screen has no
     * hospital id ("0"), it fetches that hospital's paid hint. If the entry is closed, the input
     * is closed. Without network it does nothing, and HTTP errors are ignored.
     */
    private void isPayConsultationsClose(final String chatId) {//咨询不存在，或者咨询已关闭
        String url = MedUrl.URL_WX_ORDER_CON_LIST + MedPreference.getMedUserId(this);

        MLog.info( "isPayConsultationsClose: url:" + url);

        if (!NetUtil.getNetworkState(this)) {
            return;
        }

        OkHttpUtils
                .get()
                .url(url)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                    }

                    @Override
                    public void onResponse(String strResult) {
                        MLog.info( "getPayConsultations:" + strResult);
                        try {
                            JSONObject json = new JSONObject(strResult);
                            int res = json.getInt("res");
                            // Only res 0 carries a list. Other codes and JSON errors leave the
                            // screen unchanged.
                            if (res == 0) {
                                JSONArray data = json.getJSONArray("data");
                                int len = data.length();
                                for (int i = 0; i < len; i++) {
                                    JSONObject item = data.getJSONObject(i);
                                    // medHid here is the activity field, compared against "0".
                                    if (chatId.equals(item.getString("chat_id"))){
                                        if("0".equals(medHid))
                                            getPaidConsultingHint(item.getString("hospital_id"));
                                        String closeStatus = item.getString("close_status");
                                        if ("1".equals(closeStatus)) {
                                            Toast.makeText(ChatListActivity.this, R.string.chat_finish, Toast.LENGTH_SHORT).show();
                                            mBottomView.setTalkEditGone(false, "over");
                                            // The scan stops at the first closed match. An open
                                            // match keeps the loop running.
                                            break;
                                        }
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
    }

    /**
     * Shows the hint label. A tap opens the HTML text stored in paidConsultingHintString in a
     * plain dialog.
     */
    private void showPaidConsultingHint() {
        MLog.info( "showPaidConsultingHint response: ");

        paidConsultingHintTv.setVisibility(View.VISIBLE);

        paidConsultingHintTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                TextView tv = new TextView(ChatListActivity.this);

                tv.setText(Html.fromHtml(paidConsultingHintString));

                tv.setPadding(20, 30, 20, 30);

                new AlertDialog.Builder(ChatListActivity.this)
                        .setView(tv)
                        .show();

            }
        });
    }

    /**
     * Fetches the paid-consultation hint for the hospital. Only res 0 stores the text and shows
     * the label. Without network, or on error, nothing changes.
     */
    private void getPaidConsultingHint(final String medHid) {

        String url = MedUrl.URL_PAIDCONSULTING_HINT + medHid;

        MLog.info( "getPaidConsultingHint url: " + url);

        if (!NetUtil.getNetworkState(this)) {
            return;
        }

        OkHttpUtils.get().url(url).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {

            }

            @Override
            public void onResponse(String response) {

                MLog.info( "getPaidConsultingHint response: " + response);

                try {
                    JSONObject json = new JSONObject(response);

                    int res = json.getInt("res");

                    if (res == 0){

                        paidConsultingHintString = json.getString("data");

                        showPaidConsultingHint();

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        });

    }

    /**
     * Methods that page scripts call through the name "SolvelixJavascriptBridge". The WebView
     * calls them on a background thread, not the main thread.
     */
    private class JsInterface {
        @JavascriptInterface
        public void getParam(String ci, String si, String sid, String cwId, String caseId, long uGid){
            MLog.info("getParam ci  ci:" + ci +" si:" + si +"sid:" + sid+" cwId:" + cwId +" name:" + caseId);
            KstUtil.setParams(ci, si, sid, cwId, caseId, uGid+"", mSwtHandler, mChatId);
        }
        @JavascriptInterface
        public void decodePp(String message){
            MLog.info("decodePp   message: " + message);
            WebSwtUtil.setPp(message);
        }
        @JavascriptInterface
        public void getSource(String source){
            WebSwtUtil.getDecodePPFuc(source);
        }
    }
    /**
     * Hands the web chat to WebChatActivity, using the fields filled by event 113. It then closes
     * this screen, so onDestroy runs the suspend step for the current chatType.
     */
    private void gotoWebChat(){
        Intent intent = new Intent(this, WebChatActivity.class);
        intent.putExtra("hid", webSwtHId);
        intent.putExtra("title", swtHname);
        intent.putExtra("url", swtWebUrl);
        intent.putExtra("chatid", swtChatId);
        intent.putExtra("webview_js", swtWebJs);
        startActivity(intent);
        finish();
    }
    private void enterWebview(){
        // The settings enable the script, DOM storage, databases and app cache the chat page runs
        // on. The cache folders sit in private app directories.
        WebSettings webSettings = chatWebview.getSettings();
        webSettings.setAllowFileAccess(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportMultipleWindows(false);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSaveFormData(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setAppCacheMaxSize(Long.MAX_VALUE);
        webSettings.setAppCachePath(this.getDir("appcache", Context.MODE_PRIVATE).getPath());
        webSettings.setDatabasePath(this.getDir("databases", Context.MODE_PRIVATE).getPath());
        webSettings.setGeolocationDatabasePath(this.getDir("geolocation", Context.MODE_PRIVATE).getPath());
        webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        
        // The client reads back cookies after each page load and starts the back end's handshake
        // steps.
        ChatWebBrowserWebClient webViewClient = new ChatWebBrowserWebClient(this);
        chatWebview.setWebViewClient(webViewClient);
        //每次重新加载网络数据
        chatWebview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        chatWebview.setWebChromeClient(new MedBrowserWebChromeClient());

        // From API 21 third-party cookies must be allowed per WebView. Older versions take the
        // global setting instead. The back end's cookies are read back in onPageFinished.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(chatWebview, true);
        } else {
            CookieManager.getInstance().setAcceptCookie(true);
        }

        // The bridge must be registered before loadUrl so the page can call it. The name
        // "SolvelixJavascriptBridge" must match the one used in the script built by decodePp().
        chatWebview.addJavascriptInterface(new JsInterface(), "SolvelixJavascriptBridge");
        // Loads the IM page of the active back end. Any other chatType loads nothing.
        if(chatType == CHAT_KST){
            chatWebview.loadUrl(KstUtil.URL_IM);
        }else if(chatType == CHAT_WEBSWT){
            chatWebview.loadUrl(WebSwtUtil.URL_IM);
        }else if(chatType == CHAT_WEBSUGAR){
            chatWebview.loadUrl(WebSugarUtil.URL_IM);
        }
    }
    /**
     * Reloads the same IM page as enterWebview for the current back end. It does nothing once
     * chatWebview has been cleared by destroyWebView.
     */
    public void reloadUrlForPp(){
        if(chatWebview!=null) {
            if(chatType == CHAT_KST){
                chatWebview.loadUrl(KstUtil.URL_IM);
            }else if(chatType == CHAT_WEBSWT){
                chatWebview.loadUrl(WebSwtUtil.URL_IM);
            }else if(chatType == CHAT_WEBSUGAR){
                chatWebview.loadUrl(WebSugarUtil.URL_IM);
            }
        }
    }
    /**
     * Builds a javascript: URL that runs the page's own function, named by
     * WebSwtUtil.jsGetPpMethodName, on the encoded value and passes the result to
     * JsInterface.decodePp. Example: with name f and value v, the page runs
     * window.SolvelixJavascriptBridge.decodePp(f('v')). The value is placed inside single quotes
     * as it is.
     */
    public void decodePp(){
        if(chatWebview!=null){
            chatWebview.loadUrl("javascript:{ window.SolvelixJavascriptBridge.decodePp("+WebSwtUtil.jsGetPpMethodName+"('"+WebSwtUtil.encodedPp+"'))}");
        }
    }
    /**
     * Shows the captcha image from url in one reused dialog. A tap sends its position, scaled to
     * the captcha's coordinates, to SwtUtil.newsid.
     */
    private void showCheckCodeDialog(String url){
        MLog.error("showCheckCodeDialog  touch :" + url);
        if (CheckCodeDialog == null) {
            CheckCodeDialog = new Dialog(this);
            //去除标题
            CheckCodeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            View view = getLayoutInflater().inflate(R.layout.dialog_swt_check_code_image, null);
            CheckCodeDialog.setContentView(view);
        }
        if (!CheckCodeDialog.isShowing()) {
            CheckCodeDialog.show();
        }
        final ImageView image = (ImageView) CheckCodeDialog.findViewById(R.id.dialog_check_code_imageview);
        // The listener is set anew on every call and replaces the previous one on the same image
        // view.
        image.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:{
                        int left = view.getLeft();
                        int top = view.getTop();
                        int right = view.getRight();
                        int bottom = view.getBottom();
                        float x = event.getX();
                        float y = event.getY();

                        // 将点击位置换算到 300x200 的验证码坐标
                        int codeX =(int)x * 300 / (right - left);
                        int codeY =(int)y * 200 / (bottom - top);
                        MLog.error("showCheckCodeDialog   max:" + codeX +" may:" + codeY);
                        // The tap point is sent as "x_y", for example "75_40".
                        SwtUtil.newsid(codeX + "_" + codeY);
                    }
                        break;
                    default:
                        break;
                }
                // Returning false leaves the touch unconsumed, so only ACTION_DOWN is acted on.
                return false;
            }
        });
        // The in-memory cache is skipped, so each call loads the image again rather than reusing
        // one held in memory.
        Glide.with(getApplicationContext())
                .load(url)
                .skipMemoryCache(true)//不做内存缓存
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(image);
    }
    @Override
    protected void onNewIntent(Intent intent) {
        // ISMEDCHAT is set false just above, so the SWT user's session is always suspended here
        // before the switch.
        ISMEDCHAT = false;
        questringId = null;
        mBottomView.setTalkEditGone(true, "");
        if(!ISMEDCHAT){
            SwtUtil.onSuspend(SWTUserId);
        }
        from = intent.getIntExtra("from", 0);
        departmentType = intent.getExtras().getInt("type");
        departmentTypeChild = intent.getExtras().getInt("typeChild");
        // docId is cleared so that a rating cannot go to the previous doctor until the new doctor
        // info arrives.
        docId = null;
        if(from == 2){
            mChatId = intent.getLongExtra("swt_chatid", 0);
        }else {
            mChatId = intent.getLongExtra("chatId", 0);
        }

        dname = intent.getStringExtra("dname");
        MLog.error("onNewIntent  from:"+ from + "  mChatId" + mChatId + "  "+ intent.getIntExtra("from_swt", 0));
        nameTitle.setText(dname);
        mJustCreated = true;
        // With no chat id the method stops once the title is set. No new-chat flow starts from
        // here.
        if(mChatId == 0) return;
        setNormalChatMode();
        if( from == 1){
            final int DELAY = 2000;
            ISMEDCHAT = true;
            chatType = CHAT_MED;
            //检查该会话是否请求过了
            if(!MedPreference.isGetReply(this).contains(mChatId + "")){
                Intent service = new Intent(ChatListActivity.this, NewMsgService.class);
                service.putExtra("type", 2);
                service.putExtra("chatId", mChatId);
                startService(service);
            }
            loadingDoctorInfoFromChatId(mChatId);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // As in onCreate, messages are pulled after 2 s, and the flag is true only
                    // when an account name is set.
                    HiChatSdk.pullChatMessage(Config.getUserAccount(), Config.getUserAccount().length()>0?true:false);
                }
            }, DELAY);
        }else if(from == 2){
            ISMEDCHAT = false;
            chatType = CHAT_SWT;
            int fromDetail = intent.getIntExtra("from_swt", 0);
                if(fromDetail != 2 && fromDetail != 3 && SWTUserId>0 ){
                    if(HiChatSdk.IsChatExist(mChatId)){
                        SwtUtil.getMychat(SWTUserId, String.valueOf(mChatId), 1);
                    }else {
                        SwtUtil.getMychat(SWTUserId, String.valueOf(mChatId), 1);
                    }
                    setOnlyTextMode();
                }
        }
        HiChatSdk.updateMsgsReadByChatId(mChatId);
        NewMsgService.clearNoti((int)mChatId);
        MedSysWinUtil.hidePopupWindow(0);
        // Re-checks whether the consultation is closed for the new chat id.
        if(ISMEDCHAT || mChatId != 0)
            isPayConsultationsClose(mChatId+"");
    }

    /**
     * Binds the push token to the user and device with switchType 4. Without a token only an
     * analytics event is sent, and no request is made.
     */
    public void bindPntokenUserId() {
        BindPnTokenUserId bindpntoken = new BindPnTokenUserId();
        bindpntoken.setUserid(String.valueOf(MedPreference.getMedUserId(this)));
        bindpntoken.setDeviceid(MedPreference.getMedActivateId(this));
        String pnToken = Config.getPnToken();
        bindpntoken.setToken(pnToken);
        bindpntoken.switchType = 4;
        if (TextUtils.isEmpty(pnToken)) {
            JSONObject properties = new JSONObject();
            try {
                properties.put("chat type", "med");
            } catch (Exception e) {
                MLog.error("Unable to add properties to JSONObject" + e);
            }
            MixPanelUtil.getInstance(this).trackProperties("PN_Token is null", properties);
        } else {
            JSONObject properties = new JSONObject();
            try {
                properties.put("chat type", "med");
            } catch (Exception e) {
                MLog.error("Unable to add properties to JSONObject" + e);
            }
            MixPanelUtil.getInstance(this).trackProperties("PN_Token is valid", properties);
            httpBusiness.requestChat(this, bindpntoken, this);
        }
    }

    //根据科室类型加载主治医生
    private void loadingDoctorInfo(int departType, int departTypeChild, String step) {
        // The reply arrives in complete() as ChatHospitalInfoResult (switchType 2).
        ChatHospitalInfo chatHospitalInfo = new ChatHospitalInfo();
        chatHospitalInfo.setType(departType);
        chatHospitalInfo.setTypechild(departTypeChild);
        chatHospitalInfo.setAddrdetail(MedPreference.getAddrDetail(this));
        chatHospitalInfo.setDeviceid(MedPreference.getMedActivateId(this));
        chatHospitalInfo.setAppid(BuildConfig.APPID);
        // The step is sent as given; both callers pass "second".
        chatHospitalInfo.setStep(step);
        chatHospitalInfo.switchType = 2;
        httpBusiness.requestChat(this, chatHospitalInfo, this);
    }

    /**
     * Requests city ids for the device (switchType 8). The reply in complete() stores them in
     * MyApp and starts the back-end dispatch.
     */
    private void getCityByAddGpsIp() {
        CityByAddGpsIp cityByAddGpsIp = new CityByAddGpsIp();
        cityByAddGpsIp.setAddrdetail(MedPreference.getAddrDetail(this));
        cityByAddGpsIp.setDeviceid(MedPreference.getMedActivateId(this));
        cityByAddGpsIp.setAppid(BuildConfig.APPID);
        cityByAddGpsIp.switchType = 8;
        httpBusiness.requestChat(this, cityByAddGpsIp, this);
    }

    private void loadingDoctorInfoFromChatId(long chatId) {
        ChatDoctorInfoByChatId chatDoctorInfoByChatId = new ChatDoctorInfoByChatId();
        chatDoctorInfoByChatId.setChatid("" + mChatId);
        // The reply, ChatDoctorInfoByChatIdResult (switchType 1), fills docId, the rating state,
        // the hospital id and the title.
        chatDoctorInfoByChatId.switchType = 1;
        httpBusiness.requestChat(this, chatDoctorInfoByChatId, this);
    }

    // 获取对话顶部的电话和微信联系方式
    private void getChatBtnInfo(int hospitalType, String medid, String swthid) {
        MLog.info("getChatBtnInfo url: " + ISMEDCHAT + mChatId + questringId);
        // In the app's own flow the request is skipped until a chat id or a question id exists.
        if (ISMEDCHAT && mChatId == 0 && questringId == null)
            return;

        // The request carries both hospital ids and the current chat id. The reply holds the phone
        // number and the link for the contact bar.
        String url = MedUrl.URL_NAMESPACE + MedUrl.URL_POST + MedUrl.REQUEST_GETCHATBTNINFO +
                MedUrl.GET_IMAGE_VERSION_CODE + "&medhid="+medid+"&swthid="+swthid+"&chatid=" + mChatId+
                "&tdsourcetag=s_pctim_aiomsg"
                ;
        MLog.info("getChatBtnInfo url: " + url);
        OkHttpUtils.get().url(url).build().execute(new StringCallback() {

            @Override
            public void onError(Call call, Exception e) {
                MLog.info("getChatBtnInfo onError: " + e.toString());
            }

            @Override
            public void onResponse(String response) {
                try {
                    MLog.info("getChatBtnInfo response: " + response);
                    JSONObject jsonObject = new JSONObject(response);
                    boolean result = jsonObject.getBoolean("result");
                    if( result ){
                        JSONObject msg = jsonObject.getJSONObject("msg");
                        String chatbtn_tel = msg.getString("chatbtn_tel");
                        String chatbtn_wxlink = msg.getString("chatbtn_wxlink");
                        // Type 0 shows the app's hospital (medid). Any other type shows the SWT
                        // hospital (swthid).
                        if(hospitalType == 0){
                            showHeadShowHospital(medid, hospitalType, chatbtn_wxlink, chatbtn_tel);
                        }else {
                            showHeadShowHospital(swthid, hospitalType, chatbtn_wxlink, chatbtn_tel);
                        }
                        // Results are cached per chat only when a chat id exists. A false result
                        // stores empty links for that chat.
                        if (mChatId > 0) {
                            long ok = DBUtils.insertChatLink(mChatId, chatbtn_wxlink, chatbtn_tel);
                            MLog.info("getChatBtnInfo insertChatLink: id:" + ok);
                        }
                    }else {
                        if (mChatId > 0) {
                            long ok = DBUtils.insertChatLink(mChatId, "", "");
                            MLog.info("getChatBtnInfo kong insertChatLink: id:" + ok);
                        }
                    }
                } catch (Exception e) {
                    MLog.info("getChatBtnInfo  Exception " + e.toString());
                }
            }
        });
    }
    // 统计顶部联系按钮的点击次数
    private void wxchatbnCount(String hospitalId, int hospitalType, int tel) {
        // Reports a tap on a contact button. btntype 0 is the phone button and 1 the link button,
        // as showHeadShowHospital passes them. The reply is only logged.
        MLog.info("wxchatbnCount url: " + ISMEDCHAT + mChatId + questringId);
        String url = MedUrl.URL_NAMESPACE + MedUrl.URL_POST + MedUrl.REQUEST_WXCHATBN_COUNT +
                MedUrl.GET_IMAGE_VERSION_CODE + "&hospitaltype="+hospitalType+"&hospitalid="+hospitalId+"&chatid=" + mChatId+
                "&btntype=" + tel+"&comefrom=0"
                ;
        MLog.info("wxchatbnCount url: " + url);
        OkHttpUtils.get().url(url).build().execute(new StringCallback() {

            @Override
            public void onError(Call call, Exception e) {
                MLog.info("wxchatbnCount onError: " + e.toString());
            }

            @Override
            public void onResponse(String response) {
                try {
                    MLog.info("wxchatbnCount response: " + response);

                } catch (Exception e) {
                    MLog.info("wxchatbnCount  Exception " + e.toString());
                }
            }
        });
    }

    /**
     * Shows the contact bar and binds its two buttons to this hospital's phone number and link.
     * Every call rebinds both listeners.
     */
    private void showHeadShowHospital(String hospitalId, int hospitalType, String chatbtnWxlink, String chatbtnTel) {
        chatHeadShowHospital.setVisibility(View.VISIBLE);
        View imgWeiXin = chatHeadShowHospital.findViewById(R.id.head_weixin);
        final String tel = chatbtnTel;
        final String hid = hospitalId;
        final int htype = hospitalType;
        View phoneNumber = chatHeadShowHospital.findViewById(R.id.head_phone_number);
        phoneNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number is copied into the static phoneNum before the permission request,
                // because the confirm dialog reads it later.
                phoneNum = tel;
                MLog.info("getChatBtnInfo phoneNum: " + phoneNum);
                wxchatbnCount(hid, htype, 0);
                JSONObject properties = new JSONObject();
                try {
                    properties.put("htype", htype);
                    properties.put("hid", hid);
                    properties.put("contact_type", "tel");
                } catch (Exception e) {
                    MLog.error("Unable to add properties to JSONObject" + e);
                }
                MixPanelUtil.getInstance(ChatListActivity.this).trackProperties("对话顶部联系方式", properties);
                AndPermission.with(ChatListActivity.this)
                        .permission(CALL_PHONE_PERMISSION)
                        .onGranted(new Action() {
                            @Override
                            public void onAction(List<String> permissions) {
                                MLog.error("CALL_PHONE_PERMISSION permission are allowed.");
                                //确认后拨打电话
                                ChatListActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        new AlertDialog.Builder(mInstance)
                                                .setTitle("提示")
                                                .setMessage("拨打电话")
                                                .setIcon(R.drawable.ic_launcher)
                                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        Intent intent = new Intent(Intent.ACTION_CALL);
                                                        Uri uri = Uri
                                                                .parse("tel:" + phoneNum);
                                                        intent.setData(uri);
                                                        startActivity(intent);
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
                        })
                        .onDenied(new Action() {
                            @Override
                            public void onAction(List<String> permissions) {
                                if (AndPermission.hasAlwaysDeniedPermission(mInstance, CALL_PHONE_PERMISSION)) {
                                    MLog.error("CALL_PHONE_PERMISSION  AlwaysDenied");
                                } else {
                                    MLog.error("CALL_PHONE_PERMISSION  Denied");
                                }
                            }
                        })
                        .start();
            }
        });

        final String wxUrl = chatbtnWxlink;
        imgWeiXin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wxchatbnCount(hid, htype, 1);
                // The link is opened with ACTION_VIEW as it is, and the tap is counted before it
                // opens.
                Uri uri = Uri.parse(wxUrl);
                Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                startActivity(intent);
                JSONObject properties = new JSONObject();
                try {
                    properties.put("htype", htype);
                    properties.put("hid", hid);
                    properties.put("contact_type", "wx");
                } catch (Exception e) {
                    MLog.error("Unable to add properties to JSONObject" + e);
                }
                MixPanelUtil.getInstance(ChatListActivity.this).trackProperties("对话顶部联系方式", properties);
            }
        });
    }

    /**
     * Runs only while typeFrom is non-zero and then sets it to 0, so each entry reports at most
     * one send. The request is StatSources with switchType 6.
     */
    private void sendStatSource(String questid, String ptype){
        if(typeFrom!=0) {
            StatSources mStatSources = new StatSources();
            mStatSources.setTypeid(departmentType);
            mStatSources.setTypechildid(departmentTypeChild);
            mStatSources.setAddrdetail(MedPreference.getAddrDetail(this));
            mStatSources.setDeviceid(MedPreference.getMedActivateId(this));
            mStatSources.setAppid(BuildConfig.APPID);
            mStatSources.setUserid(MedPreference.getMedUserId(this) + "");
            mStatSources.switchType = 6;
            // City ids are added only when the city lookup has already answered.
            if (cityByAddGpsIpResult != null && cityByAddGpsIpResult.getData() != null) {
                mStatSources.setCityid(cityByAddGpsIpResult.getData().getCityid());
                mStatSources.setCity2id(cityByAddGpsIpResult.getData().getCity2id());
            }
            mStatSources.setPtype(ptype);
            mStatSources.setClicktype(typeFrom);
            mStatSources.setQuestionid(questid);
            httpBusiness.request(this, mStatSources, this);
            JSONObject sendMessage = new JSONObject();
            try {

                sendMessage.put("ptype", ptype);
                sendMessage.put("statsource", typeFrom);
                // Entry 10 also logs the ad department and city. Location.getCityName must return
                // at least two entries.
                if (typeFrom == 10) {
                    sendMessage.put("type", departmentType);
                    sendMessage.put("typeChild", departmentTypeChild);
                    sendMessage.put("departName", adDepartName);
                    String[] result = Location.getCityName(this);
                    sendMessage.put("city", result[0] + result[1]);
                    MixPanelUtil.getInstance(this).trackProperties("主页-广告科室-(成功咨询)", sendMessage);
                }
            } catch (Exception e) {
                MLog.info("Unable to add properties to JSONObject" + e);
            }
            MixPanelUtil.getInstance(this).trackProperties("会话-发送咨询", sendMessage);
            typeFrom = 0;
        }
    }

    /**
     * A null name shows a placeholder title meaning "talking with the doctor".
     */
    private void showDocPop(String hname) {
        MLog.info("showDocPop to hname" + hname);

        if(hname == null){
            nameTitle.setText("与医生对话中...");
        }else {
            nameTitle.setText(hname);
        }
    }

    /**
     * The frame animation starts only when the indicator becomes visible, so repeated show events
     * do not restart it.
     */
    private void showInputting(){
        if(canShowInputting) {
            if (hospital_inputting.getVisibility() != View.VISIBLE) {
                hospital_inputting.setVisibility(View.VISIBLE);
                hospital_inputting.setBackgroundResource(R.anim.frame_inputting);
                AnimationDrawable animationDrawable = (AnimationDrawable) hospital_inputting.getBackground();
                animationDrawable.start();
            }
        }
    }

    private void hideInputting(){
        // Hiding is skipped while canShowInputting is false, which is harmless because it is
        // hidden already.
        if(canShowInputting) {
            hospital_inputting.setVisibility(View.GONE);
        }
    }

    /**
     * Clears per-chat state and builds the sender, image loader, query handler, receiver and
     * recorder. This screen is the listener for all of them.
     */
    protected void initData() {

        questringId = null;

        canShowInputting = true;

        firstSend = false;
        mMsgSender = new MsgSender();
        mMsgSender.setListener(this);

        mImageLoader = new ImageLoader();
        mImageLoader.setListener(this);

        // Holds this activity weakly. Its results go to whichever adapter is static at that time.
        mQueryHandler = new QueryHandler(this);

        mNotifyDataReceiver = new NotifyDataReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.valradex.notifyDataReceiver");
        intentFilter.addAction("chat.receive.newreply");

        // Unregistered in onDestroy inside a try block.
        registerReceiver(mNotifyDataReceiver, intentFilter);

        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        mRecorder = new Recorder();
        mRecorder.setOnStateChangedListener(this);

        mLocation = HiChatSdk.mLocation;

        // Each temp folder is created only when external storage is available. Otherwise its path
        // field stays null.
        if (FileEx.getSDCardStatus()) {
            mPicTempPath = AttachPath.picPath;
            File filePath = new File(mPicTempPath);
            if (!filePath.exists()) {
                filePath.mkdirs();
            }
        }

        if (FileEx.getSDCardStatus()) {
            mAudioTempPath = AttachPath.audioPath;
            File filePath = new File(mAudioTempPath);
            if (!filePath.exists()) {
                filePath.mkdirs();
            }
        }

        if (FileEx.getSDCardStatus()) {
            mVideoTempPath = AttachPath.videoPath;
            File filePath = new File(mVideoTempPath);
            if (!filePath.exists()) {
                filePath.mkdirs();
            }
        }

        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // Used by the location runnables, which dismiss it if it is still showing.
        mWaitDialog = new ProgressDialog(this);
        mWaitDialog.setMessage(getString(R.string.chat_waiting));
        mWaitDialog.setCancelable(true);
    }

    /**
     * Finds and wires the views. The static mAdapter and mBottomView are set here, so this
     * instance becomes their owner.
     */
    private void initComponent() {

        topAlert = findViewById(R.id.layout_top_alert);
        topAlertButton = findViewById(R.id.top_alert_button);

        lvChatList = (ListView) findViewById(R.id.ChatList);
        // A new adapter replaces the static one. Any older instance's QueryHandler now sees a
        // different adapter and drops its results.
        mAdapter = new ChatListAdapter(this, false);
        lvChatList.setAdapter(mAdapter);
        lvChatList.setOnScrollListener(mAdapter);
        lvChatList.setOnItemClickListener(this);
        // The list does not save its own state, so a recreated screen shows what the query returns
        // instead of a restored scroll position.
        lvChatList.setSaveEnabled(false);
        mProgressDialog = new ProgressDialog(this);

        //聊天title的view，包括，name、评价按钮
        chatHeaderView = (View) findViewById(R.id.hichat_header);

        backTitle = (ImageView) chatHeaderView.findViewById(R.id.back);
        backTitle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBack();
            }
        });

        nameTitle = (TextView) chatHeaderView.findViewById(R.id.name);

        paidConsultingHintTv = (TextView) chatHeaderView.findViewById(R.id.hichat_header_tint);
        //获取评价按钮控件，完成点击操作
        evaluateTv = (TextView) chatHeaderView.findViewById(R.id.hichat_header_evaluate);
        evaluateTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A rating is allowed only while docIsRating is 0. Otherwise a toast says it was
                // already given.
                if(docIsRating == 0){
                    showEvaluateDocDialog();
                    MixPanelUtil.getInstance(ChatListActivity.this).track("会话-点击评价");
                }else {
                    Toast.makeText(ChatListActivity.this,"您已经评价/投诉过了",Toast.LENGTH_SHORT).show();
                }
            }
        });

        //长按对话框（拷贝与重发）
        mLongClickDialog = new ChatLongClickDialog(mInstance);
        mLongClickDialog.addActionListener(new ActionListener() {
            @Override
            public void doAction(int type) {
                switch (type) {
                    case ChatLongClickDialog.ActionType.ACTION_COPY:
                        // Copies the body of the long-pressed message. copyToClip shows a toast as
                        // well as this one.
                        copyToClip(mLongClickDialog.getMsg().getBody());
                        Toast.makeText(ChatListActivity.this,
                                ChatListActivity.this.getString(R.string.chat_copy_done), Toast.LENGTH_SHORT).show();
                        break;

                    case ChatLongClickDialog.ActionType.ACTION_RESEND:
                        // Resend runs after 100 ms on handler, using the message saved in the
                        // dialog.
                        handler.postDelayed(resendMsg, 100);
                        break;

                }
            }
        });

        //语音按钮，长按开始录音
        mBottomAudioView = (ChatBottomAudioView) findViewById(R.id.ChatBottomAudio);
        mBottomAudioView.addTouchListener(new ActionListener() {

            @Override
            public void doAction(int type) {
                if (type == ChatBottomAudioView.msgType.STARTRECORD) {
                    // Waits 0 ms...
                    long[] pattern = {300, 50};
                    vibrator.vibrate(pattern, -1);
                    startRecord();
                } else if (type == ChatBottomAudioView.msgType.SENDRECORD) {
                    stopRecord();
                } else if (type == ChatBottomAudioView.msgType.CANCELRECORD) {
                    cancelRecord();
                } else if (type == ChatBottomAudioView.msgType.MOTIONUPTOCANCELRECORD) {
                    updateRecordMotionUpToRelease();
                } else if (type == ChatBottomAudioView.msgType.FINGERUPTOCANCELRECORD) {
                    updateRecordFingerUpToRelease();
                } else if (type == ChatBottomAudioView.msgType.ACTION_INPUT) {
                    // Switching to keyboard input hides the audio and more panels before showing
                    // the text box.
                    mBottomAudioView.hiden();
                    mBottomMoreView.hiden();
                    mBottomView.show();
                    mBottomView.adjustingMoreAction();

                } else if (type == ChatBottomAudioView.msgType.ACTION_SHARE) {

                    if (mBottomMoreView.getVisibility() == View.VISIBLE) {
                        mBottomAudioView.changeMoreAction(ChatBottomView.moreActionType.moreActionShare);
                        mBottomMoreView.hiden();
                    } else {
                        mBottomAudioView.changeMoreAction(ChatBottomView.moreActionType.moreActionShareHide);
                        mBottomMoreView.show();
                    }

                } else if (type == ChatBottomAudioView.msgType.ACTION_SHARE) {
                    checkAudioPermission();
                }
            }
        });

        mBottomAudioView.hiden();

        mBottomView = (ChatBottomView) findViewById(R.id.chat_action_send);
        mBottomView.addSendActionListener(new ActionListener() {

            @Override
            public void doAction(int type) {
                // The "more" button toggles the extra-actions panel and swaps the button's icon to
                // match.
                if (type == ChatBottomView.msgType.moreAction) {
                    if (mBottomMoreView.getVisibility() == View.VISIBLE) {
                        mBottomView.changeMoreAction(ChatBottomView.moreActionType.moreActionShare);
                        mBottomMoreView.hiden();
                    } else {
                        mBottomView.changeMoreAction(ChatBottomView.moreActionType.moreActionShareHide);
                        mBottomMoreView.show();
                    }

                } else if (type == ChatBottomView.msgType.sendMsg) {
                    // Sending goes through handler with NMS_IM_SEND_MSG.
                    Message message = new Message();
                    message.what = NMS_IM_SEND_MSG;
                    handler.sendMessage(message);
                } else if (type == ChatBottomView.msgType.retryChat) {
                    // Starts a fresh chat for the same department (see retryNewChat).
                    retryNewChat();
                } else if (type == ChatBottomView.msgType.voice) {
                    makeAudio();
                } else if (type == ChatBottomView.msgType.hideMoreActionView) {
                    mBottomMoreView.hiden();
                } else if (type == ChatBottomView.msgType.scrollToBottom) {
                    scrollToListBottom();
                } else if (type == ChatBottomView.msgType.showImage) {
                    takePhoto();
                } else if (type == ChatBottomView.msgType.voiceToText) {
                    checkAudioPermission();
                }

            }
        });

        mBottomMoreView = (ChatBottomMoreActionView) findViewById(R.id.chat_action_more);
        mBottomMoreView.hiden();
        mBottomMoreView.addSendActionListener(new ActionListener() {
            @Override
            public void doAction(int type) {
                doMoreAction(type);
            }
        });

        lvChatList = (ListView) findViewById(R.id.ChatList);
        // The overlay is anchored to the root view so it can float over the whole screen.
        popRecordView = new RecordPopupWindow(mInstance, lvChatList
                .getRootView());
        lvChatList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> av, View v, int position, long id) {
                // Waits 100 ms, then vibrates for 50 ms, once.
                long[] pattern = {100, 50};
                vibrator.vibrate(pattern, -1);

                //动态计算长按时对于的气泡对话框的位置
                View pointView = v.findViewById(R.id.ChatContentSection);
                // Walks up at most three parents to find the message bubble. If none is found, the
                // long press is consumed and no dialog shows.
                for (int i = 0; (pointView == null && i < 3); i++) {
                    v = (View) v.getParent();
                    pointView = v.findViewById(R.id.ChatContentSection);
                }

                if (pointView == null) {
                    return true;
                }

                Rect pointFrame = new Rect();
                pointView.getGlobalVisibleRect(pointFrame);


                /**
                 * 拷贝，重发按钮响应
                 */
                LocalMessageInfo msg = mAdapter.getMsg(position);
                // Messages with a subject other than a location are consumed with no dialog. A
                // null subject or a location subject goes on.
                if (msg.getSubject() != null && !msg.getSubject().startsWith("[location]")) {
                    return true;
                }

                // 状态2：发送失败，对话框带重发
                if ((msg.getBody() != null && msg.getBody().length() > 0) || (msg.getStatus() == LocalMessageInfo.STATUS_TO_FAILED)) {

                    // A failed message opens the dialog with resend enabled (show(true)). A
                    // message with text opens it without resend. Both are placed centred above the
                    // bubble.
                    if(msg.getStatus() == LocalMessageInfo.STATUS_TO_FAILED)
                    {
                        mLongClickDialog.setMsg(msg);
                        mLongClickDialog.setLocation(pointFrame.left
                                + pointFrame.width() / 2, pointFrame.top );
                        mLongClickDialog.show(true);
                    }else{
                        mLongClickDialog.setMsg(msg);
                        mLongClickDialog.setLocation(pointFrame.left
                                + pointFrame.width() / 2, pointFrame.top );
                        mLongClickDialog.show(false);
                    }
                }

                return true;
            }
        });

        mBottomView.hidenEmoticon();

        doctorHint = (TextView) findViewById(R.id.doctor_hint);

        hospital_inputting = (ImageView) chatHeaderView.findViewById(R.id.hospital_inputting);

        progressBarTitle = (TextView) findViewById(R.id.progressBar_title);

        chatHeadShowHospital = findViewById(R.id.chat_head_show_hospital);

        chatWebview = (WebView) findViewById(R.id.chat_webview);

        // With true the progress title keeps its layout text. Only false sets the transfer text.
        showLoadingView(true);
    }

    private void showLoadingView(boolean status){
        if(!status){
            progressBarTitle.setText("正在帮您转接其他医生");
        }
    }

    /**
     * Starts a fresh instance for the same department with no chat id, type_from 9 and from 0, so
     * its onCreate takes the city-lookup and welcome path. This screen is finished.
     */
    private void retryNewChat(){
        Intent intent = new Intent(this, ChatListActivity.class);
        intent.putExtra("type_from", 9);
        intent.putExtra("chatId", 0L);
        intent.putExtra("from", 0);
        intent.putExtra("type", departmentType);
        intent.putExtra("typeChild", departmentTypeChild);
        finish();
        startActivity(intent);
    }

    /**
     * 评价弹框
     */
    private void showEvaluateDocDialog(){
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_evaluate_doc_layout, (ViewGroup) findViewById(R.id.dialog));
        // The dialog view's background is made fully transparent, and the window background below
        // is also made transparent.
        dialogView.getBackground().setAlpha(0);//设置透明度为0

        final Dialog dialog = new AlertDialog.Builder(this).setView(dialogView).show();
        //去除白色边框
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


        evaluateStarCount = 0;
        final TextView evaluateSummary = (TextView) dialogView.findViewById(R.id.evaluate_summary);
        RatingBarView ratingStar = (RatingBarView) dialogView.findViewById(R.id.evaluate_rating_star);
        ratingStar.setOnRatingListener(new RatingBarView.OnRatingListener() {
            @Override
            public void onRating(Object ratingBar, int ratingCount) {
                if(evaluateSummary == null){
                    return;
                }
                String summary = null;
                // Only ratings 1 to 4 set a summary and a star count. Any other count leaves the
                // summary null and keeps the previous star count.
                switch (ratingCount){
                    case 1:summary = "差评";evaluateStarCount = 1;break;
                    case 2:summary = "一般";evaluateStarCount = 2;break;
                    case 3:summary = "满意";evaluateStarCount = 3;break;
                    case 4:summary = "非常满意";evaluateStarCount = 4;break;
                }

                evaluateSummary.setText(summary);

            }
        });

        final EditText editText = (EditText) dialogView.findViewById(R.id.evaluate_edittext);
        TextView submitBtn = (TextView) dialogView.findViewById(R.id.evaluate_submit);
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(evaluateStarCount == 0){
                    //不评分的处理
                    Toast.makeText(mInstance,"请给医生评分",Toast.LENGTH_SHORT).show();
                    return;
                }
                String evaluateContent = editText.getText().toString();
                //满意度，1是差评、2是一般、3是满意、4是非常满意
                //提交医生评价
                evaluateDocCommit(docId, evaluateContent, evaluateStarCount * 2 + 2);
                dialog.dismiss();
            }
        });
    }

    //接收更多活动的点击
    public void doMoreAction(int type) {
        switch (type) {
            case ChatBottomMoreActionView.msgType.imageEmotion://表情
                mBottomMoreView.hiden();
                if (mBottomAudioView.isShow()) {
                    mBottomAudioView.hiden();
                    mBottomView.show();
                }
                // Emoticons need the text box, so the audio panel is swapped back for it first.
                mBottomView.showEmotion(true);
                break;
            case ChatBottomMoreActionView.msgType.takePhoto://拍照
                takeCamera();
                break;
            case ChatBottomMoreActionView.msgType.recordVideo://视屏
                recordVideo();
                break;
            case ChatBottomMoreActionView.msgType.location://位置
                getLocation();
                break;
        }
    }


    /**
     * Starts recording only with storage access. The file name is the current time to the second,
     * kept in audioPath for sendAudio, so two takes started in the same second share a name.
     */
    public void startRecord() {
        AndPermission.with(this)
                .permission(STORAGE_PERMISSION)
                .onGranted(new Action() {
                    @Override
                    public void onAction(List<String> permissions) {
                        // Storage permission are allowed.
                        MLog.error("ACCESS_FINE_LOCATION permission are allowed.");
                        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
                        Date current = new Date();
                        audioPath = format.format(current);
                        popRecordView.startRecordAndShowWindow();
                        // AMR narrow band, written into the audio folder made in initData.
                        mRecorder.startRecording(MediaRecorder.OutputFormat.AMR_NB, mAudioTempPath + File.separator + audioPath + ".amr");

                    }
                }).onDenied(new Action() {
            @Override
            public void onAction(List<String> permissions) {
                if (AndPermission.hasAlwaysDeniedPermission(ChatListActivity.this, STORAGE_PERMISSION)) {
                    MLog.error("ACCESS_FINE_LOCATION AlwaysDenied");
                } else {
                    MLog.error("ACCESS_FINE_LOCATION  Denied");
                }

            }
        }).start();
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

    /**
     * Ends the take normally. The recorder's move to state 0 then makes onStateChanged post
     * sendAudio.
     */
    public void stopRecord() {
        mRecorder.stop();
        popRecordView.dissWindow();
    }

    //拍照
    public void takeCamera() {
        // Opens the camera with its output set to a timestamped file in the picture folder. The
        // path is kept in both mPhotoFilePath and mDstPhotoPath so onActivityResult can check it
        // and resize it in place.
        AndPermission.with(this)
                .permission(CAMERA_PERMISSION)
                .onGranted(new Action() {
                    @Override
                    public void onAction(List<String> permissions) {
                        // Camera permission is allowed.
                        MLog.info("ACCESS_FINE_LOCATION permission are allowed.");
                        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
                        Date current = new Date();
                        String photoName = format.format(current) + ".jpg";
                        mPhotoFilePath = mPicTempPath + File.separator + photoName;//文件的全路径名
                        mDstPhotoPath = mPhotoFilePath;
                        File outPutFile = new File(mPhotoFilePath);
                        Uri uri;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            uri = FileProvider.getUriForFile(ChatListActivity.this, getPackageName() + ".fileprovider", outPutFile);
                        } else {

                            uri = Uri.fromFile(outPutFile);
                        }
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                        try {
                            // Without a camera app, the start throws and a toast shows.
                            startActivityForResult(intent, NMS_IM_TAKE_CAMERA);
                        } catch (Exception e) {
                            Toast.makeText(ChatListActivity.this, R.string.chat_no_app, Toast.LENGTH_SHORT).show();
                        }
                    }
                }).onDenied(new Action() {
            @Override
            public void onAction(List<String> permissions) {
                if (AndPermission.hasAlwaysDeniedPermission(ChatListActivity.this, CAMERA_PERMISSION)) {
                    MLog.error("ACCESS_FINE_LOCATION AlwaysDenied");
                } else {
                    MLog.error("ACCESS_FINE_LOCATION  Denied");
                }

            }
        }).start();

    }


    //打开相册
    public void takePhoto() {
        // Opens a picker for images and videos. onActivityResult reads the chosen path from the
        // media store and sends only image extensions. The resized copy goes to the timestamped
        // mDstPhotoPath set here.
        AndPermission.with(this)
                .permission(STORAGE_PERMISSION)
                .onGranted(new Action() {
                    @Override
                    public void onAction(List<String> permissions) {
                        // Storage permission are allowed.
                        MLog.info("ACCESS_FINE_LOCATION permission are allowed.");
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_PICK);
                        intent.setType("image/*,video/*");
                        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
                        Date current = new Date();
                        String dsrPath = format.format(current);
                        mDstPhotoPath = mPicTempPath + File.separator + dsrPath + ".jpg";
                        try {
                            startActivityForResult(intent, NMS_IM_TAKE_PHOTO);
                        } catch (Exception e) {
                            Toast.makeText(ChatListActivity.this, R.string.chat_no_app, Toast.LENGTH_SHORT).show();
                        }
                    }
                }).onDenied(new Action() {
            @Override
            public void onAction(List<String> permissions) {
                if (AndPermission.hasAlwaysDeniedPermission(ChatListActivity.this, STORAGE_PERMISSION)) {
                    MLog.error("ACCESS_FINE_LOCATION AlwaysDenied");
                } else {
                    MLog.error("ACCESS_FINE_LOCATION  Denied");
                }
            }
        }).start();
    }

    //录视屏
    public void recordVideo() {
        // The recorder screen gets a timestamped .mp4 path in the video folder. Its result's data
        // URI string becomes mDstVideoPath.
        Intent intent = new Intent(this, VideoRecordorActivity.class);
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        Date current = new Date();
        String videoName = format.format(current) + ".mp4";
        intent.putExtra("path", mVideoTempPath + File.separator + videoName);
        startActivityForResult(intent, NMS_IM_RECORD_VIDEO);
    }

    //聊天内容时刻在底部
    public void scrollToListBottom() {
        // Always-scroll mode keeps the list pinned to the end as rows arrive, and
        // setSelection(count) jumps past the last row. onlyRefresh and onItemClick turn the mode
        // off so that taps and playback redraws do not jump.
        lvChatList.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        if (mAdapter != null)
            lvChatList.setSelection(mAdapter.getCount());
    }


    /**
     * Swaps the text input for the hold-to-talk panel and resets the more button's icon.
     */
    private void doMakeAudio() {
        mBottomMoreView.hiden();//隐藏更多界面
        mBottomView.hiden();
        mBottomAudioView.show();
        mBottomAudioView.changeMoreAction(ChatBottomView.moreActionType.moreActionShare);
    }

    //语音录制
    public void makeAudio() {
        // The toast shows every time, before and apart from the permission request that follows.
        Toast.makeText(this, "功能暂未开放", Toast.LENGTH_SHORT).show();
        AndPermission.with(this)
                .permission(AUDIO_PERMISSION)
                .onGranted(new Action() {
                    @Override
                    public void onAction(List<String> permissions) {
                        // Audio permission is allowed.
                        MLog.info("AUDIO_PERMISSION permission are allowed.");
                        doMakeAudio();
                    }
                }).onDenied(new Action() {
            @Override
            public void onAction(List<String> permissions) {
                if (AndPermission.hasAlwaysDeniedPermission(ChatListActivity.this, AUDIO_PERMISSION)) {
                    MLog.error("AUDIO_PERMISSION AlwaysDenied");
                } else {
                    MLog.error("AUDIO_PERMISSION  Denied");
                }
            }
        }).start();
    }


    private void copyToClip(String text) {
        CommonUtils.copyToClipboard(mInstance, text);
        Toast.makeText(this, getString(R.string.chat_copy_done), Toast.LENGTH_SHORT).show();

    }

    /**
     * Any mobile subtype other than the three listed, and any other connection type, counts as
     * NET_3G.
     */
    private int whichNetWork() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        //无网络返回0，WiFi返回1，2G返回3，其余返回2
        if (info == null) {
            return NET_NULL;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NET_WIFI;
        } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            int subType = info.getSubtype();
            if (subType == TelephonyManager.NETWORK_TYPE_CDMA
                    || subType == TelephonyManager.NETWORK_TYPE_GPRS
                    || subType == TelephonyManager.NETWORK_TYPE_EDGE) {//2G
                return NET_2G;
            }
        }
        return NET_3G;
    }

    /**
     * 发送位置信息消息
     */
    private void sendLocationMsg(String result) {
        // Splits at the last '#'. Example: "12.5#45.25#Road X" gives the subject
        // "[location]12.5#45.25#" and the body "Road X". onItemClick later reads the two values
        // between the first and last '#' as geo coordinates.
        String eventAddrStr = result.substring(0, result.lastIndexOf('#') + 1);
        String eventDetail = result.substring(result.lastIndexOf('#') + 1);
        String subject = "[location]" + eventAddrStr;
        String body = eventDetail;
        // The detail passes through the input box and is read back with getTextMsgForSend, so the
        // body sent is what that view returns for it.
        mBottomView.setContent(body);
        body = mBottomView.getTextMsgForSend();
        mBottomView.show();
        mBottomMoreView.hiden();
        sendMsg(null, subject, body, null, 0);
    }

    /**
     * Sends a rating for the doctor of the current chat with switchType 5. A null doctor id,
     * meaning no doctor info has arrived, sends nothing.
     */
    private void evaluateDocCommit(String doctorId, String evaluateContent, int markNum) {
        if (doctorId == null) {
            return;
        }
        MixPanelUtil.getInstance(this).track("会话-提交评价");
        EvaluateDoc evaluateDoc = new EvaluateDoc();
        evaluateDoc.setChatid(mChatId);
        evaluateDoc.setUserid(MedPreference.getMedUserId(this));
        evaluateDoc.setSummary(evaluateContent);
        evaluateDoc.setMarknum(markNum);
        evaluateDoc.setChattype(1);
        evaluateDoc.setDoctorid(doctorId);
        evaluateDoc.switchType = 5;
        httpBusiness.request(this, evaluateDoc, this);
        JSONObject properties = new JSONObject();
        try {
            properties.put("stars", markNum);
        } catch (Exception e) {
            MLog.error("Unable to add properties to JSONObject" + e);
        }
        MixPanelUtil.getInstance(this).trackProperties("会话-提交评价-星级", properties);
    }

    /**
     * 发送文本消息
     */
    private void sendTextMessage() {
        // Routes typed text by ISMEDCHAT and chatType. Each route reads the text from mBottomView
        // at send time.
        MLog.info("sendTextMessage"+ISMEDCHAT+mChatId);
        // 0 means no back end has been chosen yet.
        if (chatType == 0) {
            Toast.makeText(this, "正在连接医生,请稍后...", Toast.LENGTH_SHORT).show();
            return;
        }
        if (ISMEDCHAT) {
            // In the app's own flow with no chat id, the text becomes a new question. SendOppoCall
            // reports the device first, and the reply arrives as ChatQuestionResult.
            if (mChatId == 0) {
                // After a question has gone out, further text waits for the doctor's reply to give
                // the chat an id.
                if (firstSend) {
                    Toast.makeText(this, "请等待医生回复...", Toast.LENGTH_SHORT).show();
                    return;
                }
                if(!questionSendingFlag) {
                    questionSendingFlag=true;
                    SendOppoCall();
                    SendChatQuestion(mBottomView.getTextMsg());
                }else{
                    Toast.makeText(this, "咨询问题发送中，请您耐心等待...", Toast.LENGTH_SHORT).show();
                }
            } else
                sendMsg(null, null, mBottomView.getTextMsgForSend(), null, 0);
        } else {
            // Outside back ends need a chat id first. A value of 0 or below gets the "connecting"
            // toast.
            if (mChatId <= 0) {
                Toast.makeText(this, "正在连接医生,请稍后...", Toast.LENGTH_SHORT).show();
                return;
            }

            // CHAT_YAT sends nothing.
            if (chatType == CHAT_YAT) {

            } else if (chatType == CHAT_SWT) {
                if (DISCONNECT == SWTConnectStatus) {
                    Toast.makeText(this, R.string.chat_swt_offline, Toast.LENGTH_SHORT).show();
                    return;
                }
                String text = mBottomView.getTextMsgForSend();
                // SWT text is sent with the stored SWT user id. The first send also reports the
                // stat source and loads the contact buttons for the SWT hospital.
                SwtUtil.msgFilter(MedPreference.getSwtUserId(this), text);
                if (!firstSend) {
                    sendStatSource(mChatId + "", "swt");
                    getChatBtnInfo(1, "", swtHid);
                    firstSend = true;
                }
            } else if (chatType == CHAT_WEBSWT) {
                WebSwtUtil.SendMsg(false, mBottomView.getTextMsgForSend(), false, null, true);
            } else if (chatType == CHAT_KST) {
                KstUtil.msgPre(mBottomView.getTextMsgForSend());
            } else if (chatType == CHAT_WEBSUGAR) {
                WebSugarUtil.SendMsg(false, mBottomView.getTextMsgForSend(), false, null);
            } else if (chatType == CHAT_LIVE800) {
                SwtUtil.sendMsgLive800(mBottomView.getTextMsgForSend());
            } else if (chatType == CHAT_ELIAO) {
                SwtUtil.sendMsgELiao(mBottomView.getTextMsgForSend(), mChatId);
            }

        }

    }

    /**
     * Stores welcome message 1 or 2. With no chat id, the first call stamps both times and
     * inserts. Once a chat id is set, welcome 1 is skipped (and welcome 2 cleared) if no welcome
     * was stored before or the chat already exists. Example: welcomes stored under 0 at time T,
     * then a new chat with no rows yet, re-inserts both under the new id with time T.
     */
    private void insertWelcome(int id) {
        if (mChatId != 0) {
            if (id == 1) {
                if (welcome1Time == 0 || HiChatSdk.IsChatExist(mChatId)) {
                    welcome2Time = 0;
                    return;
                }
            } else if (id == 2) {
                if (welcome2Time == 0) {
                    return;
                }
            }
        }
        if (welcome1Time == 0) {
            welcome1Time = System.currentTimeMillis() / 1000;
        }
        if (welcome2Time == 0) {
            welcome2Time = System.currentTimeMillis() / 1000;
        }
        MessageInfo msg = new MessageInfo();
        AttachInfo attachInfo = new AttachInfo();
        attachInfo.setType(0);
        msg.setAttachInfo(attachInfo);
        msg.setChatId(mChatId);
        if (id == 1) {
            msg.setBody(getApplication().getString(R.string.text_chat_welcome1));
            msg.setTime(welcome1Time);
        } else {
            msg.setBody(getApplication().getString(R.string.text_chat_welcome2));
            msg.setTime(welcome2Time);
        }
        msg.setFrom("");
        // The id is the device IMSI string followed by the current millisecond.
        msg.setMsgId(GlobalData.instance().getSystemInfo().getImsi() + System.currentTimeMillis());
        // Stored as an incoming message that is already read.
        DBUtils.insertMessage(msg, LocalMessageInfo.STATUS_FROM_READ);
    }

    /**
     * Builds a message from the user's account for the current chat. If path is given, the file is
     * attached under the given type (1 photo, 2 audio, 3 video) along with its size, name and MD5
     * of the encoded data.
     */
    private void sendMsg(String to, String subject, String body, String path, int type) {
        MessageInfo message = new MessageInfo();
        message.setTo(to);
        message.setFrom(Config.getUserAccount());
        message.setSubject(subject);
        message.setBody(body);
        long currentMillTime = System.currentTimeMillis();
        message.setMsgId(GlobalData.instance().getSystemInfo().getImsi() + currentMillTime);
        message.setTime(currentMillTime / 1000);
        message.setChatId(mChatId);
        //附件发送设置
        if (path != null) {
            AttachInfo attach = new AttachInfo();
            attach.setType(type);
            attach.setSize(CommonUtils.getFileSize(path));
            // The attachment name is the part after the last '/'.
            attach.setName(path.substring(path.lastIndexOf("/") + 1));

            try {
                // readFile decodes the bytes as ISO-8859-1, which maps each byte to one char, and
                // that string is what gets base64-encoded.
                String attachment = readFile(path);
                if (attachment != null) {
                    String encodedAttachment = Utility.base64Encode(attachment);
                    attach.setAttachment(encodedAttachment);
                    attach.setMd5(StringEx.MD5(encodedAttachment));
                }
            } catch (Exception e) {
                // If reading fails, the attachment still goes out with its name, type and size,
                // but without data or MD5.
                Log.e("sendAudio", "load attachment file error!");
            }
            message.setAttachInfo(attach);
            message.setAttachmentMark(true);
        }
        // mMsgSender reports back through complete(Object, Object, int), which scrolls the list to
        // the bottom when what is 0 or more.
        mMsgSender.request(message);
    }

    /**
     * The buffer size comes from available(), taken as the file length, and a single read() fills
     * it.
     */
    public String readFile(String path) throws IOException {
        String ret = null;

        File file = new File(path);
        FileInputStream in = new FileInputStream(file);
        byte[] buffer = new byte[in.available()];
        in.read(buffer);
        ret = new String(buffer, "ISO-8859-1");
        in.close();
        return ret;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Any running recognition is cancelled when the screen leaves the foreground.
        asr.send("asr.cancel", "{}", null, 0, 0);
        // State 2 (playing) stops playback. State 1 (recording) ends through stopInCall, which
        // also resets the input panels.
        if (mRecorder.state() == 2) {
            mRecorder.stop();
        } else if (mRecorder.state() == 1) {
            stopInCall();
        }
    }

    /**
     * Stops recording in the recorder's in-call mode, closes the overlay and returns to the text
     * input.
     */
    private void stopInCall() {
        mRecorder.stopInCall();
        popRecordView.dissWindow();
        mBottomView.show();
        mBottomMoreView.hiden();
        mBottomAudioView.hiden();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume after onCreate or onNewIntent queries again, because the chat id may
        // have changed. Later resumes only tell the adapter its content changed.
        if (mJustCreated) {
            startQuery();
        } else {
            mAdapter.onContentChanged();
        }
        mJustCreated = false;
    }

    /**
     * Always returns true. With force, it re-queries after invalidating the adapter's data.
     */
    private boolean checkProviderState(boolean force) {
        boolean result = true;

        mAdapter.notifyDataSetInvalidated();

        if (force == true) {
            startQuery();
        }

        return result;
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
        // Only playback (state 2) is stopped here. onPause has already handled a recording.
        if (mRecorder.state() == 2) {
            mRecorder.stop();
        }
    }

	@Override
	protected void onDestroy() {
		// Stops the welcome timers first so a late insertWelcome does not write after the screen
		// is gone.
		cancelTimer();
		// Suspends the outside back end named by chatType. CHAT_YAT has nothing to suspend, and
		// the app's own flow is skipped.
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
		// Static question and chat ids are reset here so the next instance starts clean.
		questringId = null;
		if (lvChatList.getAdapter() == mAdapter)
			setNormalChatMode();
		// Messages of a real chat are marked read before the id is cleared.
		if (mChatId > 0)
			HiChatSdk.updateMsgsReadByChatId(mChatId);
		mChatId = 0;
		// The adapter is static, so its cursor is dropped here only while it still belongs to
		// this activity, keeping the closed activity's query results from outliving it.
		if (lvChatList.getAdapter() == mAdapter)
			mAdapter.changeCursor(null);
		// Clears input-method fields that still point at this screen's views.
		fixInputMethodManagerLeak(this);
		destroyWebView();

		// Guarded because unregisterReceiver throws IllegalArgumentException for a receiver that
		// is not registered.
		try {
			unregisterReceiver(mNotifyDataReceiver);
		} catch (Exception e) {

		}
		// Cancels any recognition and detaches this listener before the activity goes.
		if (asr != null) {
			asr.send("asr.cancel", "{}", null, 0, 0);
			asr.unregisterListener(ChatListActivity.this);
		}
		super.onDestroy();
	}

	/**
	 * Safe to call more than once: each object is cancelled and then set to null, so later calls
	 * skip it.
	 */
	private void cancelTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (welcome1Task != null) {
			welcome1Task.cancel();
			welcome1Task = null;
		}
		if (welcome2Task != null) {
			welcome2Task.cancel();
			welcome2Task = null;
		}

	}

	/**
	 * Pauses the page and clears its history, cache and views before destroying it. The field is
	 * then set to null so later checks see it as gone.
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

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes, in order, the emoticon panel, the more panel, the audio panel and any
		// playback. Each closes on its own press. Only when none is open does Back leave the
		// screen.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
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
			// onBack finishes the screen, and the default Back handling then runs as well.
			onBack();
			return super.onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	}

	private void onBack() {
		dialogLeaveChatList();
	}

	/**
	 * Tracks the timed analytics event started in onCreate, which closes its timing, and finishes.
	 */
	private void dialogLeaveChatList() {
		MixPanelUtil.getInstance(ChatListActivity.this).track(
				"网页对话-打开时长");

		finish();

	}

	/**
	 * Reports how the user left the chat (switchType 7). The report carries the phone number, the
	 * back end (valradex, yat or swt, or null for other back ends) and the chat id or, before a
	 * chat exists, the question id.
	 */
	private void sendChatbackType(int backtype, String phoneNumber) {
		ChatBackType chatBackType = new ChatBackType();
		chatBackType.setDeviceid(MedPreference
				.getMedActivateId(ChatListActivity.this));
		chatBackType.setUserid(MedPreference
				.getMedUserId(ChatListActivity.this) + "");
		chatBackType.setPhonenumber(phoneNumber);
		String ptype = null;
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

	/**
	 * Queries the message rows of mChatId in the background. Results reach the adapter through
	 * QueryHandler.onQueryComplete. It does nothing while no adapter is set.
	 */
	public void startQuery() {
		Uri uri = getUriToQuery();

		if (uri == null || mAdapter == null) {
			return;
		}
		// Marks the adapter as loading until the cursor arrives.
		mAdapter.setLoading(true);
		String[] projection = getProjectionForQuery();
		String selection = getSelection();
		// Binds the current static chat id to the single placeholder in getSelection.
		String[] selectionArgs = new String[] { String.valueOf(mChatId) };
		String sortOrder = getSortOrder();

		mQueryHandler.startQuery(QUERY_TOKEN, null, uri, projection,
				selection, selectionArgs, sortOrder);
	}

	/*
	 * Insert Question content to DB
	 */
	public static String insertQuestionContent(String content, boolean lastDoc) {
		// Empty content stores nothing and returns null. lastDoc true stores an outgoing row from
		// the user's account with STATUS_TO_SENT. false stores an incoming, already-read row with
		// an empty sender. Both use the static mChatId and return the new message id.
		if (!TextUtils.isEmpty(content)) {
			long currentTime = System.currentTimeMillis();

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
				DBUtils.insertMessage(mssageInfo, LocalMessageInfo.STATUS_TO_SENT);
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
				DBUtils.insertMessage(mssageInfo, LocalMessageInfo.STATUS_FROM_READ);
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
		// Disables auto-scroll so the tap and any playback redraw do not jump the list.
		lvChatList.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
		MessageInfo msg = mAdapter.getMsg(position);
		AttachInfo attachInfo = msg.getAttachInfo();
		if (attachInfo != null) {
			// attachment types: 1 photo, 2 audio, 3 video, 5 html5 page
			if (msg.getAttachInfo().getType() == 1) {
				openImage(attachInfo);
			} else if (msg.getAttachInfo().getType() == 2) {
				// Tapping the audio message that is playing stops it, and "-1" marks nothing as
				// playing. Tapping another audio message starts it.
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
				// Example: subject "[location]12.5#45.25#" leaves "12.5#45.25#", which gives the
				// URI geo:12.5,45.25. Without a map app, a toast shows.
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

	/**
	 * Opens a local image in a viewer. If the file is not on disk yet, it is fetched with the
	 * progress dialog showing, and complete() opens it when the fetch ends.
	 */
	public void openImage(AttachInfo attInfo) {
		String sOriginalFilePath = Helper.getAttachmentAbsPath(attInfo);
		File f = new File(sOriginalFilePath);
		if (f.exists()) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			Uri uri = null;
			// From API 24 the file is shared through a FileProvider URI with read permission
			// granted to the viewer.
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
			mProgressDialog.show();
			ImageInfo imageInfo = new ImageInfo();
			imageInfo.setPath(sOriginalFilePath);
			imageInfo.setUrl(attInfo.getUrl());
			mImageLoader.request(imageInfo);
			attInfoPath = sOriginalFilePath;
		}
	}

	/**
	 * Playback needs external storage. Without it a notice shows and nothing plays.
	 */
	private void playAudio(String path) {

		if (!FileEx.getSDCardStatus()) {
			CommonUtils.createLoseSDCardNotice(mInstance);
			return;
		}

		// Playback uses a copy at temp.amr in the audio folder, which is overwritten for each
		// message.
		String tempRecorderPath = mAudioTempPath + File.separator
				+ "temp.amr";
		CommonUtils.copy(path, tempRecorderPath);

		// Any running playback stops before the new one starts. onlyRefresh then redraws the
		// playing marker.
		mRecorder.stop();
		mRecorder.startPlayback(tempRecorderPath);
		onlyRefresh();
	}

	/**
	 * The video path is the attachment path with every "jpg" replaced by "3gp". Example:
	 * ".../v1.jpg" becomes ".../v1.3gp". A missing file is fetched first, the same way as images.
	 */
	public void playVideo(AttachInfo attInfo) {
		String f = Helper.getAttachmentAbsPath(attInfo);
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Cancelled or failed results are ignored.
		if (RESULT_OK != resultCode) {
			return;
		}

		// Closes the more panel if it is open, whichever request returned.
		if (mBottomMoreView.isVisible()) {
			mBottomView.changeMoreAction(ChatBottomView.moreActionType.moreActionShare);
			mBottomMoreView.hiden();
		}

		String filepath = null;
		switch (requestCode) {
		case NMS_IM_TAKE_CAMERA: // camera

			// The camera result is checked on disk, because the camera app writes to
			// mPhotoFilePath and no data comes back.
			if (!CommonUtils.isExistsFile(mPhotoFilePath)
					|| CommonUtils.getFileSize(mPhotoFilePath) == 0) {
				return;
			}

			// Resizing runs on a new thread. resizePic then posts sendPic back to handler.
			new Thread(resizePic).start();
			adjustingBottomViewStatus();

			break;

		case NMS_IM_TAKE_PHOTO: // picked from gallery
			// The picked URI is resolved to a file path through the media store's DATA column.
			Uri selectedImage = data.getData();
			String[] filePathColumn = { MediaStore.MediaColumns.DATA };

			Cursor cursor = getContentResolver().query(selectedImage,
					filePathColumn, null, null, null);
			if (cursor == null || cursor.getCount() == 0) {
				// nothing picked
				if (cursor != null) {
					cursor.close();
				}
			} else {
				cursor.moveToFirst();
				// The path is lowercased before the existence and extension checks.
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
		case NMS_IM_RECORD_VIDEO: // video

			// The recorder's result data URI, as a string, is used as the video path.
			mDstVideoPath = data.getData().toString();
			handler.postDelayed(sendVideo, 100);
			adjustingBottomViewStatus();
			break;

		// With a non-"0" hospital id, the paid doctor is chosen: the title and hint update and the
		// next question goes to that hospital. "0" is treated as a failed payment and closes the
		// screen.
		case 5: // paid doctor chosen
			{
				String departmentName = data.getStringExtra("hname");

				medHid = data.getStringExtra("hid");
				paymentid = data.getStringExtra("paymentid");
				MLog.info("onActivityResult  medHid " + medHid + " hname"
						+ departmentName);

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

		// Back from the ad article page. The paid-doctor list opens with the city ids, but only if
		// getDocs has already filled docs.
		case 6: // choose a doctor to pay for

			if (docs.size() > 0) {

				String[] cityIds = { "", "" };
				if (cityByAddGpsIpResult != null
						&& cityByAddGpsIpResult.getData() != null) {
					cityIds[0] = cityByAddGpsIpResult.getData().getCityid();
					cityIds[1] = cityByAddGpsIpResult.getData().getCity2id();
				}

				Intent intent = new Intent(ChatListActivity.this,
						PayForQuestionActivity.class);
				intent.putExtra("doclist", docs);
				intent.putExtra("departmentType", this.departmentType);
				intent.putExtra("cityId1", cityIds[0]);
				intent.putExtra("cityId2", cityIds[1]);
				startActivityForResult(intent, 5);
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Closes the more panel and restores whichever input row is active: the audio panel's button,
	 * or the text input.
	 */
	protected void adjustingBottomViewStatus() {
		mBottomMoreView.hiden();
		if (mBottomAudioView.getVisibility() == View.VISIBLE) {
			mBottomAudioView.changeMoreAction(ChatBottomAudioView.moreActionType.moreActionShare);
		} else {
			mBottomView.show();
			mBottomView.adjustingMoreAction();
		}
	}

	// recorder states: 0 idle, 1 recording, 2 playing
	@Override
	public void onStateChanged(int state) {
		// On return to idle: if the recorder was recording, the take is sent after 100 ms. The
		// playing marker is always cleared and the list redrawn.
		if (state == 0) {
			if (preState == 1) {
				handler.postDelayed(sendAudio, 100);
			}

			mAdapter.setPlayRecordId("-1");
			onlyRefresh();
		}

		if (state == 0) {
			popRecordView.dissWindow();
		} else if (state == 1) {
			// Recording started: the overlay shows, and the timer starts refreshing itself.
			popRecordView.showWindow();
			updateUi();
		}
		preState = state;

	}

	public void updateUi() {

		updateTimerView();
		updateVUMeterView();
	}

	/**
	 * Shows the recorder's progress in the overlay, and re-posts itself every 100 ms while
	 * recording or playing.
	 */
	private void updateTimerView() {

		int state = mRecorder.state();
		boolean ongoing = state == 1
				|| state == 2;
		long time = mRecorder.progress();

		String timeStr = time + "";
		// The recording is stopped when progress reads exactly 60.
		if (time == 60) {
			mRecorder.stop();
		}

		timeStr = String.format(getString(R.string.chat_make_audio_format),
				timeStr);

		if (popRecordView.isShow()) {
			popRecordView.setTime(timeStr);
		}
		if (ongoing) {
			handler.postDelayed(updateTimer, 100);
		}

	}

	/**
	 * Sends the first question of a consultation (switchType 3). It carries the department,
	 * device, hospital ids, chat_id and payment id. The reply arrives in complete() as
	 * ChatQuestionResult, or in completeFailed.
	 */
	public void SendChatQuestion(String text) {
		ChatQuestion chatQuestion = new ChatQuestion();
		chatQuestion.setUserid(MedPreference.getMedUserId(this) + "");
		chatQuestion.setType(departmentType);// 科室ID
		chatQuestion.setTypechild(departmentTypeChild);
		chatQuestion.setQuestion(text);// 咨询内容
		chatQuestion.setAddrdetail(MedPreference.getAddrDetail(this));
		chatQuestion.setDeviceid(MedPreference.getMedActivateId(this));
		chatQuestion.setFromclick("100");
		chatQuestion.setSwt_hid(swtHid);
		chatQuestion.setMed_hid(medHid);
		// 多轮问答
		chatQuestion.setChat_id(chatId);
		chatQuestion.setPaymentid(paymentid);
		chatQuestion.switchType = 3;
		httpBusiness.requestChat(this, chatQuestion, this);
		//chat之后主动调起pn
		HiChatSdk.restartPn();
	}

	/**
	 * 上报设备平台与版本信息
	 */
	public void SendOppoCall() {
		// Reports the device brand, the app's version name and code, the device id and the OAID.
		// Versions stay empty if the package lookup fails.
		String version_code = "";
		String version_name = "";
		OppoCall oppoCall = new OppoCall();
		// Three sub-brand names are reported under their parent brand name. Any other brand is
		// sent as Build.BRAND.
		String platForm = Build.BRAND;
		if ("realme".equalsIgnoreCase(platForm))
			platForm = "oppo";
		else if ("redmi".equalsIgnoreCase(platForm))
			platForm = "xiaomi";
		else if ("iqoo".equalsIgnoreCase(platForm))
			platForm = "vivo";
		oppoCall.setPlatform(platForm);

		PackageManager pm = getPackageManager();
		try {
			PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
			version_name = pi.versionName;
			version_code = String.valueOf(pi.versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		oppoCall.setVersion_name(version_name);
		oppoCall.setVersion_code(version_code);
		oppoCall.setDevice_id(MedPreference.getMedActivateId(this));
		oppoCall.setOuId(DemoHelper.getOaid());
		httpBusiness.request(ChatListActivity.this, oppoCall, ChatListActivity.this);
	}

	@Override
	public void complete(ResponseBean mResponseBean) {
		// Each branch handles one result class from getResultClass. BindPnTokenUserIdResult and
		// the unlisted classes need no action.
		if (mResponseBean instanceof CityByAddGpsIpResult) {
			cityByAddGpsIpResult = (CityByAddGpsIpResult) mResponseBean;
			// City ids are kept in MyApp for the ad requests and dispatch.
			if (cityByAddGpsIpResult != null && cityByAddGpsIpResult.getData() != null){
				MyApp.cityid = cityByAddGpsIpResult.getData().getCityid();
				MyApp.city2id = cityByAddGpsIpResult.getData().getCity2id();
				MLog.info("complete    ChatQuestionResult  MyApp.cityid :" +  MyApp.cityid +" " + MyApp.city2id);
			}

			// Starts the back-end choice with userid 0 and status 0. Events follow on mSwtHandler.
			dispatch(0,0);
		} else if (mResponseBean instanceof ChatDoctorInfoByChatIdResult) {
			ChatDoctorInfoByChatIdResult mChatDoctorInfoByChatIdResult = (ChatDoctorInfoByChatIdResult) mResponseBean;
			if (mChatDoctorInfoByChatIdResult.getData() != null) {
				// Only the first entry of the data list is used.
				ChatDoctorInfoByChatIdResult.Data mData = mChatDoctorInfoByChatIdResult
						.getData().get(0);
				docId = mData.getDid();
				docIsRating = mData.getIsrating();
				evaluateTv.setVisibility(View.VISIBLE);
				mHid = mData.getHid();
				showDocPop(mData.getDname());
			}
			// 展示跟进号按钮
			String chatLinkInfo = DBUtils.getChatLink(mChatId);
			if (!TextUtils.isEmpty(chatLinkInfo) && !chatLinkInfo.equals("$$$$")) {
				String[] chatLink = chatLinkInfo.split("\\$\\$\\$\\$");
				if (chatLink.length >= 2 && !TextUtils.isEmpty(chatLink[0]) && !TextUtils.isEmpty(chatLink[1])) {

					showHeadShowHospital(mHid, 0, chatLink[0], chatLink[1]);
				}
			} else {
				getChatBtnInfo(0, mHid, "");
			}
		} else if (mResponseBean instanceof ChatHospitalInfoResult) {
			// 获取医院信息
			ChatHospitalInfoResult mChatHospitalInfoResult = (ChatHospitalInfoResult) mResponseBean;
			// A hospital was found for the app's own flow. The title shows it, the push token is
			// bound, the doctor hint shows, and the chat id is reset to 0 so the next text becomes
			// a question.
			if (mChatHospitalInfoResult.isResult() && mChatHospitalInfoResult.getData() != null) {
				ChatHospitalInfoResult.Data mData = mChatHospitalInfoResult.getData()
						.get(0);
				showDocPop(mData.getHname());

				bindPntokenUserId();
				doctorHint.setVisibility(View.VISIBLE);
				ISMEDCHAT = true;
				mChatId = 0;
				mHid = mData.getHid();
				// Statuses 3 and 4 also send an invitation for chat id 0.
				if (mData.getStatus() == 3 || mData.getStatus() == 4) {
					NewMsgService.inviteOfficialAccounts(mChatId);
				}
			}
		} else if (mResponseBean instanceof ChatQuestionResult) {
			// Cleared first, whether the question succeeded or not, so the user can try again.
			questionSendingFlag = false;
			ChatQuestionResult mChatQuestionResult = (ChatQuestionResult) mResponseBean;
			if (mChatQuestionResult.isResult()) {
				// In the app's own flow, the ids used for this question are cleared, so a later
				// question starts without them.
				if (ISMEDCHAT) {
					ISMEDCHAT = true;
					mChatId = 0;
					medHid = null;
					swtHid = null;
					chatId = null;
				}
				// The server's msg is the question id. It is kept in questringId until a chat id
				// replaces it.
				questringId = mChatQuestionResult.getMsg();
				MLog.info("complete    ChatQuestionResult  questringId:" +  questringId);

				// The question text is read back from the input box when the reply arrives, and
				// stored as the user's message.
				insertQuestionContent(mBottomView.getTextMsgForSend(), true);
				sendStatSource(questringId,"valradex");
				getChatBtnInfo(0, mHid, "");
				firstSend = true;
			} else {
				Toast.makeText(this, mChatQuestionResult.getMsg(), Toast.LENGTH_SHORT).show();
			}
		} else if (mResponseBean instanceof BindPnTokenUserIdResult) {
		} else if (mResponseBean instanceof EvaluateDocResult) {
			// Marks the doctor as rated whatever the reply says, and shows its message.
			docIsRating = 1;
			EvaluateDocResult mEvaluateDocResult = (EvaluateDocResult) mResponseBean;
			Toast.makeText(this, mEvaluateDocResult.getMsg(), Toast.LENGTH_SHORT).show();

		}
	}

	/**
	 * Fetches paid doctors with no hospital id ("0").
	 */
	private void goPayQuestion() {
		getDocs("0");

	}

	/**
	 * Fetches paid doctors for the department and city. res 0 fills docs and opens the pay screen
	 * when there is no ad. res 2 restores a paid consultation that has not been used. Any other
	 * result, or a parse error, opens the pay screen with the current docs. A request error opens
	 * the fallback doctor page. Without network it does nothing.
	 */
	private void getDocs(final String medid) {

		String[] cityid = new String[2];
		if (cityByAddGpsIpResult != null &&  cityByAddGpsIpResult.getData() != null) {
			cityid[0] =  cityByAddGpsIpResult.getData().getCityid();
			cityid[1] =  cityByAddGpsIpResult.getData().getCity2id();
		} else {
			cityid[0] = "";
			cityid[1] = "";
		}
		String url = MedUrl.URL_NAMESPACE + MedUrl.URL_POST + MedUrl.REQUEST_PAIDDOCTORLIST
				+ MedUrl.GET_IMAGE_VERSION_CODE + "&type=" + departmentType + "&typechild="
				+ departmentTypeChild + "&cityid=" + cityid[0] + "&city2id=" + cityid[1] + "&appid="
				+ BuildConfig.APPID + "&medhid=" + medid + "&user_id=" + MedPreference.getMedUserId(this)
				+ "&version=3.23.1106.1&source=" + MedPreference.getAppSource(this);
		MLog.info("getDocs url: " + url);
		if (NetUtil.getNetworkState(this)) {

			OkHttpUtils.get().url(url).build().execute(new StringCallback() {

				// A request error opens the fallback doctor page in X5BrowserActivity and closes
				// this screen.
				@Override
				public void onError(Call arg0, Exception arg1) {
					Intent i = new Intent(ChatListActivity.this, X5BrowserActivity.class);
					i.putExtra("html5url", MedUrl.URL_LEFT_HANDS_DOCTOR);
					startActivity(i);
					MixPanelUtil.getInstance(ChatListActivity.this).track("连接左手医生");
					finish();

				}

				@Override
				public void onResponse(String response) {
					MLog.info("getDocs response: " + response);
					int res = 0;
					try {
						JSONObject jo = new JSONObject(response);
						res = jo.getInt("res");
						if (res == 0) {
							JSONArray data = jo.getJSONArray("data");
							docs.clear();
							int len = data.length();
							for (int i = 0; i < len; i++) {
								PayDocBean doc = new PayDocBean();
								JSONObject object = data.getJSONObject(i);

								if (object.has("id"))
									doc.setId(object.getString("id"));

								if (object.has("did"))
									doc.setDid(object.getString("did"));

								if (object.has("price"))
									doc.setPrice(object.getString("price"));

								if (object.has("hospital_id"))
									doc.setHospitalId(object.getString("hospital_id"));

								if (object.has("name"))
									doc.setName(object.getString("name"));

								if (object.has("title"))
									doc.setTitle(object.getString("title"));

								if (object.has("intro"))
									doc.setIntro(object.getString("intro"));

								if (object.has("pic"))
									doc.setPic(object.getString("pic"));

								if (object.has("hosp_name"))
									doc.setHosp_name(object.getString("hosp_name"));

								// docs is a field and is cleared before this loop, so only this
								// response's entries are in the list.
								docs.add(doc);
							}
							MLog.info("getDocs docs.size(): " + docs.size());
							// With an ad pending (adsUrl set), the pay screen opens later from the
							// ad page's result.
							if (docs.size() > 0 && TextUtils.isEmpty(adsUrl)) {
								Intent intent = new Intent(ChatListActivity.this, PayForQuestionActivity.class);
								intent.putExtra("doclist", docs);
								intent.putExtra("departmentType", departmentType);
								startActivityForResult(intent, 5);
							}
						} else if (res == 2) {// 存在未处理的问诊

							// Pending order: the payment id, hospital id and title are restored,
							// so the next question goes to that hospital without paying again.
							JSONObject current = jo.getJSONObject("data");
							if (current.has("paymentid")) {
								paymentid = current.getString("paymentid");
							}
							if (current.has("hospital_id")) {
								medHid = current.getString("hospital_id");
							}
							if (current.has("hosp_name")) {
								String hosp_name = current.getString("hosp_name");
								showDocPop(hosp_name);
							}
							Toast.makeText(ChatListActivity.this, "您有一条付费未咨询,请尽快咨询医生", Toast.LENGTH_LONG).show();

						} else {// 拉取不到医生信息
							// Other codes open the pay screen with whatever docs holds, which may
							// be a list from an earlier call.
							Intent intent = new Intent(ChatListActivity.this, PayForQuestionActivity.class);
							intent.putExtra("doclist", docs);
							intent.putExtra("departmentType", departmentType);
							startActivityForResult(intent, 5);
						}
					} catch (Exception e) {

						Intent intent = new Intent(ChatListActivity.this, PayForQuestionActivity.class);
						intent.putExtra("doclist", docs);
						intent.putExtra("departmentType", departmentType);
						startActivityForResult(intent, 5);
					}

				}
			});
		}
	}

	/**
	 * Clears the question flag so the user can send again. The error is only logged.
	 */
	@Override
	public void completeFailed(String error) {
		questionSendingFlag = false;
		MLog.error("completeFailed   error:" + error);
	}

	@Override
	public ResponseBean getResultClass(int id) {
		ResponseBean mResponseBean = null;
		switch (id) {
		case 1:
			mResponseBean = new ChatDoctorInfoByChatIdResult();
			break;
		case 2:
			mResponseBean = new ChatHospitalInfoResult();
			break;
		case 3:
			mResponseBean = new ChatQuestionResult();
			break;
		case 4:
			mResponseBean = new BindPnTokenUserIdResult();
			break;
		case 5:
			mResponseBean = new EvaluateDocResult();
			break;
		case 6:
			mResponseBean = new StatSourcesResult();
			break;
		case 7:
			mResponseBean = new ChatBackTypeResult();
			break;
		case 8:
			mResponseBean = new CityByAddGpsIpResult();
			break;
		default:
			break;
		}
		return mResponseBean;
	}

	@Override
	public void complete(Object cls, Object args, int what) {
		// MsgSender callback: what 0 or more scrolls the list to the bottom. Failures change
		// nothing here.
		if (mMsgSender == cls) {
			if (what >= 0) {
				Message msg = new Message();
				msg.what = NMS_IM_REFRESH_LIST;
				handler.sendMessage(msg);
			}
		} else if (mImageLoader == cls) {
			// ImageLoader callback: acted on only if the progress dialog still shows. On success
			// the downloaded file is opened as an image.
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
				if (what >= 0) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					Uri uri = Uri.parse("file://" + attInfoPath);
					intent.setDataAndType(uri, "image/*");
					startActivity(intent);
				}
			}
		}
	}

	/**
	 * Switches this screen to the chat the reply belongs to. It loads that chat's doctor info and
	 * re-queries the list.
	 */
	public void getReplyFromDoc(long chatId) {
		ChatListActivity.mChatId = chatId;

		ISMEDCHAT = true;
		setNormalChatMode();
		loadingDoctorInfoFromChatId(mChatId);
		startQuery();
	}

	/**
	 * Asks SwtUtil for an SWT user id for this user and app source. Event 110 then stores it (arg2
	 * 1) or asks again (arg2 -1).
	 */
	private void swtUseridComparison() {
		SwtUtil.getSwtUserid(MedPreference.getMedUserId(this) + "", MedPreference.getAppSource(ChatListActivity.this));
	}

	/**
	 * Asks SwtUtil to choose a back end for the department and city. City ids are empty strings
	 * before the city lookup answers.
	 */
	private void dispatch(int userid, int status) {
		String[] cityid = new String[2];
		if (cityByAddGpsIpResult != null &&  cityByAddGpsIpResult.getData() != null) {
			cityid[0] =  cityByAddGpsIpResult.getData().getCityid();
			cityid[1] =  cityByAddGpsIpResult.getData().getCity2id();
		} else {
			cityid[0] = "";
			cityid[1] = "";
		}
		SwtUtil.dispatch(String.valueOf(departmentType), String.valueOf(departmentTypeChild), cityid[0], cityid[1],
				String.valueOf(MedPreference.getMedUserId(this)), userid, status);
	}

	/**
	 * Sends the push user id, then connects SWT. The first call builds swtData with the city ids.
	 * Later calls reuse it with hasSwtData true and the same city ids.
	 */
	private void connectSwt(String otherid) {

		// otherid must parse as an int, or Integer.valueOf throws NumberFormatException.
		SwtUtil.sendPnUserId(Integer.valueOf(otherid));

		if (swtData != null) {
			swtData.hasSwtData = true;
			swtData.setUserid(otherid);
			swtData.setDepartid(departmentType);
			swtData.setDepart2id(departmentTypeChild);
			SwtUtil.connectSWT(swtData);
		} else {
			swtData = new SwtData();
			swtData.hasSwtData = false;
			swtData.setUserid(otherid);
			swtData.setDepartid(departmentType);
			if (cityByAddGpsIpResult != null && cityByAddGpsIpResult.getData() != null) {
				swtData.setCityid(cityByAddGpsIpResult.getData().getCityid());
				swtData.setCity2id(cityByAddGpsIpResult.getData().getCity2id());
			}
			swtData.setDepart2id(departmentTypeChild);
			SwtUtil.connectSWT(swtData);
		}
	}

	/**
	 * Redraws the rows without scrolling, since auto-scroll is turned off first.
	 */
	private void onlyRefresh() {
		lvChatList.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Hides the audio, more and image controls and switches the input view to text only.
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

	// 防止InputMethodManager持有界面引用导致内存泄漏
	public static void fixInputMethodManagerLeak(Context context) {
		// A null context or a missing service returns at once.
		if (context == null) {
			return;
		}

		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm == null) {
			return;
		}

		// Input-method fields that can hold a view. Each is read by reflection and cleared only
		// when it holds a view of the given context.
		String[] arr = new String[] { "mCurRootView", "mServedView", "mNextServedView" };
		try {
			for (String param : arr) {
				try {
					// Any field missing on this platform throws. The error is caught per field and
					// the loop goes on.
					Field f = imm.getClass().getDeclaredField(param);
					if (f.isAccessible() == false) {
						f.setAccessible(true);
					}
					Object obj_get = f.get(imm);
					if (obj_get != null && obj_get instanceof View) {
						View v_get = (View) obj_get;
						if (v_get.getContext() == context) { // 被InputMethodManager持有引用的context是想要目标销毁的
							f.set(imm, null); // 置空，破坏掉path to gc节点
						} else {
							// 不是想要目标销毁的，即为又进了另一层界面了，不要处理，避免影响原逻辑,也就不用继续for循环了
							break;
						}
					}
				} catch (Throwable t) {
					t.printStackTrace();
				}
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

    /**
     * 音频转文字
     */
    private void showAudioDialog() {
        // Builds a bottom dialog for speech-to-text. Tapping the hint starts recognition, and send
        // copies the non-blank result into the input box.
        LayoutInflater factory = LayoutInflater.from(this);
        View view = factory.inflate(R.layout.layout_audio_to_text, null);
        view.setPadding(10, 10, 10, 30);
        ImageView audioClose = (ImageView) view.findViewById(R.id.chat_audio_to_text_close);
        audioHint = (TextView) view.findViewById(R.id.chat_audio_to_text_hint);

        audioText = (EditText) view.findViewById(R.id.chat_audio_to_text);
        TextView audioSend = (TextView) view.findViewById(R.id.chat_audio_to_text_send);

        final Dialog dialog = new AlertDialog.Builder(this)
                .setView(view)
                .create();
        audioClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });
        audioHint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startAudio();
                MixPanelUtil.getInstance(ChatListActivity.this).track("点击语音转文字");
            }
        });

        audioSend.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                String msg = audioText.getText().toString().trim();
                MLog.info("msg:" + msg);
                if (!TextUtils.isEmpty(msg)) {
                    mBottomView.setTextMsg(msg);
                    dialog.dismiss();
                }
            }
        });
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        dialog.getWindow().setGravity(Gravity.BOTTOM);

        //这两句设置了dialog的宽度，使其填充满屏幕
        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // Makes the dialog as wide as the display.
        params.width = display.getWidth();
        dialog.getWindow().setAttributes(params);
    }

    /**
     * Checks the recognizer setup with AutoCheck, then starts recognition with volume callbacks
     * turned off. Results arrive in onEvent.
     */
    private void startAudio() {
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        // 设置识别参数
        params.put("accept-audio-volume", false);
        // AutoCheck's report is requested when its check ends. The message is built under a lock
        // on the checker.
        AutoCheck autoCheck = new AutoCheck(getApplicationContext(), new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == AutoCheck.MSG_CHECK_DONE) {
                    AutoCheck autoCheck = (AutoCheck) msg.obj;
                    synchronized (autoCheck) {
                        autoCheck.obtainErrorMessage();
                    }
                }
            }
        }, true);
        autoCheck.checkAsr(params);
        String json = new JSONObject(params).toString();

        asr.send("asr.start", json, null, 0, 0);
    }

    /**
     * Asks the recognizer to finish the current utterance.
     */
    private void stop() {
        asr.send("asr.stop", null, null, 0, 0);
    }

    /**
     * 加载离线命令词引擎
     */
    private void loadOfflineEngine() {
        // Loads the command grammar from the app's assets with decoder 2.
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("decoder", 2);
        params.put("grammar", "assets://baidu_speech_grammar.bsg");

        asr.send("asr.kws.load", new JSONObject(params).toString(), null, 0, 0);
    }

    /**
     * 释放离线命令词引擎
     */
    private void unloadOfflineEngine() {
        // Unloads the command engine that loadOfflineEngine loaded.
        asr.send("asr.kws.unload", null, null, 0, 0);
    }

    @Override
    public void onEvent(String name, String params, byte[] data, int offset, int length) {
        // Ready shows the listening icon. Finish clears it and shows "tap to speak again".
        if (name.equals("asr.ready")) {
            Drawable drawable = getResources().getDrawable(R.drawable.audio_inputting);
            drawable.setBounds(10, 0, 20, 10);
            audioHint.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
            audioHint.setText("");
        }
        if (name.equals("asr.finish")) {//识别结束
            audioHint.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            audioHint.setText("点击 重新说话");
        }
        // The best result replaces the dialog text each time one arrives. Bad JSON is only logged.
        if (params != null && !params.isEmpty()) {
            try {
                JSONObject jb = new JSONObject(params);
                if (jb.has("best_result")) {
                    String result = jb.getString("best_result");
                    if (!TextUtils.isEmpty(result)) {
                        audioText.setText(result);
                    }
                }
                if (jb.has("results_recognition")) {
                    jb.getString("results_recognition");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // 一句话的语义解析结果
        if (name.equals("asr.partial") && params != null && params.contains("\"nlu_result\"") && length > 0) {
            int dataLength = data.length;
        }

    }

    /**
     * The toast shows before and apart from the permission request. When access is granted, the
     * speech dialog opens.
     */
    public void checkAudioPermission() {
        Toast.makeText(this, "功能暂未开放", Toast.LENGTH_SHORT).show();
        AndPermission.with(this).permission(AUDIO_PERMISSION).onGranted(new Action() {
            @Override
            public void onAction(List<String> permissions) {
                MLog.info("AUDIO_PERMISSION permission are allowed.");
                showAudioDialog();
            }
        }).onDenied(new Action() {
            @Override
            public void onAction(List<String> permissions) {
                if (AndPermission.hasAlwaysDeniedPermission(ChatListActivity.this, AUDIO_PERMISSION)) {
                    MLog.error("AUDIO_PERMISSION AlwaysDenied");
                } else {
                    MLog.error("AUDIO_PERMISSION  Denied");
                }
            }
        }).start();
    }


    private void setContactName(TextView personName, String contactName) {
    }

    private void setContactAvatar(ImageView avatarView, String url) {
    }

    public void getLocation() {
    }

    /**
     * Paired with startQuery, which binds mChatId to the single placeholder.
     */
    private String getSelection() {
        return "chat_id = ? ";
    }

    /**
     * Rows are listed oldest first by update_time, the SQL default ascending order.
     */
    private String getSortOrder() {
        return "update_time";
    }

    private void updateVUMeterView() {
    }

    @Override
    public void onError(int reason) {
    }

    /**
     * Asks for an ad for the department and city. If the reply holds a picture and a link, adsUrl
     * is set and the ad page opens for request 6. goPayQuestion runs either way.
     */
    private void getAdsAticle() {
        String[] city = new String[2];
        if (cityByAddGpsIpResult != null && cityByAddGpsIpResult.getData() != null) {
            city[0] = cityByAddGpsIpResult.getData().getCityid();
            city[1] = cityByAddGpsIpResult.getData().getCity2id();
        } else {
            city[0] = "";
            city[1] = "";
        }
        String url = MedUrl.QLIST_ADS_URL + "&depart_id=" + departmentType + "&appid=" + BuildConfig.APPID
                + "&city1=" + city[0] + "&city2=" + city[1] + "&version=3.23.1106.1"
                + "&adtype=1";
        PostFormBuilder builder = OkHttpUtils.post().url(url);
        MLog.info("getAdsAticle url:" + url);
        builder.build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                MLog.info("getAdsAticle onError:" + e.toString());
            }

            @Override
            public void onResponse(String response) {
                try {
                    MLog.info("getAdsAticle response:" + response.toString());
                    JSONObject obj = new JSONObject(response);
                    int res = obj.getInt("res");
                    String jumpLinkUrl = null;
                    boolean hasAds = false;
                    if (res == 0) {
                        JSONObject data = obj.getJSONObject("data");
                        if (data.has("pic") && data.has("jump_link_url")) {
                            jumpLinkUrl = data.getString("jump_link_url");
                            adsUrl = jumpLinkUrl;
                            hasAds = true;
                        }
                    }
                    // Runs before the ad page opens. Because adsUrl is already set, getDocs then
                    // leaves opening the pay screen to the ad page's result.
                    goPayQuestion();
                    if (hasAds) {
                        //加跳转H5
                        Intent intent = new Intent(ChatListActivity.this, X5BrowserActivity.class);
                        intent.putExtra("html5url", jumpLinkUrl);
                        intent.putExtra("ads_article",true);
                        startActivityForResult(intent, 6);
                        MixPanelUtil.getInstance(ChatListActivity.this).track("跳转广告文章页");
                    }
                } catch (Exception e) {
                    MLog.info("getAdsAticle Exception " + e.toString());
                }
            }
        });
    }

    /**
     * Bridge methods for a feedback page. Each first closes feedbackDialog if it is showing.
     */
    private class JsToJava {
        @android.webkit.JavascriptInterface
        public void dialogclose() {
            Log.e("zlf", "dialogclose");
            if (feedbackDialog != null && feedbackDialog.isShowing()) {
                feedbackDialog.dismiss();
            }
            finish();
        }

        @android.webkit.JavascriptInterface
        public void gopayquestion() {
            Log.e("zlf", "gopayquestion");
            if (feedbackDialog != null && feedbackDialog.isShowing()) {
                feedbackDialog.dismiss();
            }
            // Stops the welcome timers and resets the chat id to 0. Only when it was not positive
            // already are rows under chat id 0 deleted. Then the paid-doctor flow opens.
            cancelTimer();
            if (mChatId > 0) {
                mChatId = 0;
            } else {
                mChatId = 0;
                DBUtils.deleteMsgViaChatId(String.valueOf(mChatId));
            }
            goPayQuestion();
        }

        @android.webkit.JavascriptInterface
        public void retrychat() {
            if (feedbackDialog != null && feedbackDialog.isShowing()) {
                feedbackDialog.dismiss();
            }
            cancelTimer();
            if (mChatId > 0) {
                mChatId = 0;
            } else {
                mChatId = 0;
                DBUtils.deleteMsgViaChatId(String.valueOf(mChatId));
            }
            // Inserts a system prompt for chat id 0, refreshes the list and runs the back-end
            // dispatch again with userid 2 and status 1.
            NewMsgService.systemPromptMsg(mChatId);
            startQuery();
            dispatch(2, 1);
        }

        @android.webkit.JavascriptInterface
        public void startMiniProgram(String appID, String userName, String path) {  /*  H5唤醒小程序的API */
            // Opens the released version of the mini program named by userName at path, through
            // the app id given by the page.
            IWXAPI api = WXAPIFactory.createWXAPI(ChatListActivity.this, appID);
            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
            req.userName = userName; // 填小程序原始id
            req.path = path;
            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
            api.sendReq(req);
        }

    }

    /**
     * After each page load, it hands the page's cookies to the active back end's utility.
     */
    class ChatWebBrowserWebClient extends WebViewClient {
        Activity context;

        public ChatWebBrowserWebClient(Activity activity) {
            this.context = activity;
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            String finalCookie = CookieManager.getInstance().getCookie(url);
            if (chatType == CHAT_KST) {
                KstUtil.setCookie(finalCookie);
            } else if (chatType == CHAT_WEBSWT) {
                // Web SWT also needs the page HTML. It is sent back through the bridge to
                // JsInterface.getSource.
                WebSwtUtil.setCookie(finalCookie, mChatId);
                // The page HTML is handed back to Java through a getSource method exposed as
                // SolvelixJavascriptBridge. JsInterface.getSource forwards it to WebSwtUtil.
                webView.loadUrl("javascript:window.SolvelixJavascriptBridge.getSource"
                        + "(document.getElementsByTagName('html')[0].innerHTML);");
            } else if (chatType == CHAT_WEBSUGAR) {
                WebSugarUtil.setCookie(finalCookie, mChatId);
            }
            if (chatType == CHAT_KST) {
                // For KST, a background thread waits 3 s and then posts NMS_IM_KST, and handler
                // asks the page for its parameters.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(3000);
                            Message mKstMsg = handler.obtainMessage();
                            mKstMsg.what = NMS_IM_KST;
                            handler.sendMessage(mKstMsg);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                }).start();
            }
            super.onPageFinished(webView, url);
        }
    }

    class MedBrowserWebChromeClient extends WebChromeClient {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            MLog.error("onJsAlert  message=  " + message + "  result:" + result.toString());
            result.confirm();
            String chatType_str = "";
            Message mSwtMsg = mSwtHandler.obtainMessage();
            if (chatType == CHAT_WEBSWT) {
                mSwtMsg.arg1 = WebSwtUtil.WSWT_OFFLINE;
                chatType_str = "swt";
            } else if (chatType == CHAT_KST) {
                mSwtMsg.arg1 = KstUtil.KST_FAILED;
                chatType_str = "kst";
            } else if (chatType == CHAT_WEBSUGAR) {
                mSwtMsg.arg1 = WebSwtUtil.WSWT_CLOSED;
                chatType_str = "swt_sugar";
            }
            mSwtMsg.obj = message;
            mSwtHandler.sendMessage(mSwtMsg);
            JSONObject properties = new JSONObject();
            try {
                properties.put("chatid", chatId);
                properties.put("type", chatType_str);
                properties.put("web_version", "new");
                properties.put("reason", "onJsAlert: doc is offline:" + message);
            } catch (Exception e) {
                MLog.error("Unable to add properties to JSONObject" + e);
            }
            MixPanelUtil.getInstance(HiChatSdk.mContext).trackProperties("网页对话-新版失败", properties);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (chatWebview != null) {
                        chatWebview.destroy();
                    }
                }
            });
            return true;
        }
    }

}
