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

public class ChatListActivity extends BaseActivity implements AdapterView.OnItemClickListener, Recorder.OnStateChangedListener, Pipe,
        com.valradex.bean.Pipe, EventListener {

    /**
     * Runs the chat list queries off the UI thread and hands the result to the adapter.
     */
    private static class QueryHandler extends AsyncQueryHandler {
        /**
         * The reference is weak so that a pending query does not keep a finished activity alive.
         * The constructor casts the context, so it must be a ChatListActivity.
         */
        protected final WeakReference<ChatListActivity> mActivity;

        public QueryHandler(Context context) {
            super(context.getContentResolver());
            mActivity = new WeakReference<>((ChatListActivity) context);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            // Results for ISEXIST_TOKEN are only closed here and never shown. Every other token
            // replaces the list's cursor.
            if (token == ISEXIST_TOKEN) {
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            } else {
                // Results that arrive while no adapter is set are dropped. After each swap the
                // list scrolls to the bottom so the newest message stays in view.
                if (null != mAdapter) {
                    mAdapter.changeCursor(cursor);
                    mActivity.get().scrollToListBottom();
                }
            }
        }
    }

    private static int CHAT_ELIAO = 8;
    private static int CHAT_KST = 4;
    private static int CHAT_LIVE800 = 7;
    private static int CHAT_MED = 1;
    private static int CHAT_SWT = 2;
    private static int CHAT_WEBSUGAR = 6;
    private static int CHAT_WEBSWT = 5;
    private static int CHAT_YAT = 3;

    /**
     * These tokens tell the two kinds of query completion apart in QueryHandler. They only need to
     * differ from each other.
     */
    private static int QUERY_TOKEN = 100000;
    private static int ISEXIST_TOKEN = 100001;
    public static final int NMS_IM_TAKE_CAMERA = 0;    // 照相机事件
    public static final int NMS_IM_TAKE_PHOTO = 1;     // 相册事件
    public static final int NMS_IM_RECORD_VIDEO = 2;   // 录像事件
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


    public static String phoneNum;
    public static NotifyDataReceiver mNotifyDataReceiver;
    public static long mChatId;
    private TextView nameTitle;
    private static ChatListAdapter mAdapter;
    public String mDstVideoPath;
    public String mDstPhotoPath;
    public String mVideoTempPath;
    public String mPicTempPath;
    public String mAudioTempPath;
    private static ChatBottomView mBottomView;
    private ChatBottomAudioView mBottomAudioView;
    private ChatBottomMoreActionView mBottomMoreView;
    private ImageLoader mImageLoader;
    private ListView lvChatList;
    private View chatHeaderView;
    private View chatHeadShowHospital;
    // 顶部提示
    private View topAlert;
    private View topAlertButton;
    private ChatLongClickDialog mLongClickDialog;
    private RecordPopupWindow popRecordView;
    private QueryHandler mQueryHandler;
    private boolean mJustCreated;
    /**
     * These values do not follow network speed, since 3G is 2 and 2G is 3, so compare them only
     * for equality. preState starts at NET_NULL.
     */
    private static final int NET_NULL = 0;
    private static final int NET_WIFI = 1;
    private static final int NET_2G = 3;
    private static final int NET_3G = 2;

    public static String questringId;

    public static boolean ISMEDCHAT = true;
    public Recorder mRecorder;
    public ProgressDialog mWaitDialog;
    public Vibrator vibrator;
    private int preState = NET_NULL;
    public MsgSender mMsgSender;
    public String mPhotoFilePath;
    public String audioPath;
    public String attInfoPath;
    public Dialog CheckCodeDialog;
    Dialog feedbackDialog;

    // 工号
    private String medHid;

    private ProgressDialog mProgressDialog;

    private String adsUrl;
    private String adDepartName;

    private static int chatType;
    private String mHid;
    private String dname;
    private int from;
    /**
     * These are the values for SWTConnectStatus, which starts at 0, the same as CONNECTING.
     */
    private static final int CONNECTING = 0;
    private static final int CONNECTED = 1;
    private static final int DISCONNECT = 2;

    private String swtHid;
    private String swtHname;
    private String swtChatId;
    private SwtData swtData;
    private String swtWebJs;
    private String swtWebUrl;
    private String webSwtHId;
    private boolean firstSend;
    private boolean doctorSend = false;

    private int SWTUserId = -1;
    private int SWTConnectStatus = 0;

    private int typeFrom;

    private EventManager asr;
    private TextView audioHint;
    private EditText audioText;
    private ImageView backTitle;
    private String chatId;
    private WebView chatWebview;
    private CityByAddGpsIpResult cityByAddGpsIpResult;
    private int departmentType;
    private int departmentTypeChild;
    private String docId;
    private int docIsRating;
    private TextView doctorHint;
    private int evaluateStarCount;
    private TextView evaluateTv;
    private ImageView hospital_inputting;
    private HttpBusiness httpBusiness;
    private ChatListActivity mInstance;
    private TextView paidConsultingHintTv;
    private String paymentid;
    private TextView progressBarTitle;
    public Location mLocation = null;
    private int mPreviousVUMax = 0;
    private boolean canShowInputting = true;
    private long welcome1Time = 0L;
    private long welcome2Time = 0L;
    private boolean questionSendingFlag = false;

    Timer timer = new Timer();
    /**
     * Each TimerTask runs on the Timer's background thread, not the UI thread. A TimerTask can be
     * scheduled only once; scheduling it again throws IllegalStateException.
     */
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

    /**
     * Each array holds a single permission and is passed as a whole to AndPermission requests and
     * checks.
     */
    private String[] CALL_PHONE_PERMISSION = new String[]{Manifest.permission.CALL_PHONE};
    private String[] STORAGE_PERMISSION = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
    private String[] CAMERA_PERMISSION = new String[]{Manifest.permission.CAMERA};
    private String[] AUDIO_PERMISSION = new String[]{Manifest.permission.RECORD_AUDIO};

    /**
     * 刷新网络状态，或拉取医生的新回复
     */
    class NotifyDataReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only these two actions are handled, and any other action does nothing.
            if (intent.getAction().equals("com.valradex.notifyDataReceiver")) {
                //检查网络，设置状态栏
                checkProviderState(true);
            } else if (intent.getAction().equals("chat.receive.newreply")) {
                // A missing extra yields chatId 0. This local shadows the chatId field.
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
    private Runnable updateTimer = new Runnable() {
        @Override
        public void run() {
            updateTimerView();
        }
    };

    /**
     * A Handler built without a Looper binds to the thread that constructs the activity, which is
     * the main thread. That is why the cases below can touch views directly.
     */
    public Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // NMS_IM_RECORD_VIDEO shares the value 2 and NMS_IM_PAY_ shares 3. A message built
            // with either of them lands in the list refresh or input hint branch.
            switch (msg.what) {
                case NMS_IM_SEND_MSG:
                    mInstance.sendTextMessage();
                    break;
                case NMS_IM_UPDATE_INPUT_HINT:
                    mBottomView.setTalkContHint((CharSequence) msg.obj);
                    break;
                case NMS_IM_KST:
                    if (chatWebview != null) {
                        chatWebview.loadUrl("javascript: SolvelixJavascriptBridge.getParam(KS.__ci,KS.__si,KS.__sid "
                                + ",KS.__cwId,KS.__name,KS.__ri) ");
                    }
                    break;
                case NMS_IM_REFRESH_LIST:
                    scrollToListBottom();
                    break;
                // 本地定位数据  发送消息
                case NMS_IM_SET_LOCATION_DATA:
                    // Location data must arrive in the message Bundle under locationDataKey. A
                    // missing or empty string sends nothing.
                    if (msg.getData() != null && msg.getData().getString(locationDataKey) != null) {
                        String locationDataJsonString = msg.getData().getString(locationDataKey);
                        if (!TextUtils.isEmpty(locationDataJsonString)) {
                            sendLocationMsg(locationDataJsonString);
                        }
                    }
                    break;
                // msg.obj must hold the phone number. The confirmation dialog appears only after
                // CALL_PHONE is granted, because ACTION_CALL places the call without the dialer's
                // own confirmation.
                case 10:
                    // phoneNum is static, so the confirm button dials whatever number the most
                    // recent case 10 stored.
                    phoneNum = msg.obj.toString();
                    AndPermission.with(ChatListActivity.this).permission(CALL_PHONE_PERMISSION).onGranted(new Action() {
                        @Override
                        public void onAction(List<String> permissions) {
                            MLog.error("CALL_PHONE_PERMISSION permission are allowed.");
                            // The dialog is posted to the UI thread because it must be created
                            // there.
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    new AlertDialog.Builder(mInstance).setTitle("提示").setMessage("拨打电话")
                                            .setIcon(R.drawable.ic_launcher).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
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
                            // On denial the refusal is only logged, and no call or dialog follows.
                            if (AndPermission.hasAlwaysDeniedPermission(mInstance, CALL_PHONE_PERMISSION)) {
                                MLog.error("CALL_PHONE_PERMISSION  AlwaysDenied");
                            } else {
                                MLog.error("CALL_PHONE_PERMISSION  Denied");
                            }
                        }
                    }).start();
                    break;
                case 11:
                    // The text of msg.obj is parsed as a URI and opened with ACTION_VIEW.
                    // Whichever app resolves it handles the page.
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
                case 12:
                    final String emailString = msg.obj.toString();
                    new AlertDialog.Builder(mInstance).setTitle("提示").setMessage("发送邮件?").setIcon(R.drawable.ic_launcher)
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    Intent mailer = new Intent();
                                    mailer.setData(Uri.parse(emailString));
                                    mInstance.startActivity(mailer);
                                }
                            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.cancel();
                        }
                    }).show();
                    break;
                case 13:
                    goPayQuestion();
                    break;
            }
            // The base handler runs after every case, including "what" values that match no label.
            super.handleMessage(msg);
        }

        ;
    };

}
