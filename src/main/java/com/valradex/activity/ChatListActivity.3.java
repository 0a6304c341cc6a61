package com.valradex.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.speech.EventListener;
import com.baidu.speech.EventManager;
import com.baidu.speech.EventManagerFactory;
import com.githang.statusbar.StatusBarCompat;
import com.valradex.Data.MedUrl;
import com.valradex.R;
import com.valradex.bean.PayDocBean;
import com.valradex.business.HttpBusiness;
import com.valradex.hichat.HiChatSdk;
import com.valradex.hichat.business.Pipe;
import com.valradex.hichat.business.dao.Config;
import com.valradex.hichat.business.dao.DBUtils;
import com.valradex.hichat.common.Helper;
import com.valradex.hichat.model.AttachInfo;
import com.valradex.hichat.model.MessageInfo;
import com.valradex.hichat.ui.audio.Recorder;
import com.valradex.hichat.util.CommonUtils;
import com.valradex.hichat.util.DataUtils;
import com.valradex.hichat.util.MLog;
import com.valradex.hichat.widget.ChatBottomView;
import com.valradex.hichat.widget.ChatLongClickDialog;
import com.valradex.preference.MedPreference;
import com.valradex.receiver.NewMsgService;
import com.valradex.utils.MixPanelUtil;
import com.valradex.utils.NetUtil;
import com.valradex.view.MedSysWinUtil;
import com.solvelix.swt.SwtUtil;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Chat screen for one conversation. The "from" extra picks the flow: 1 is a consultation
 * (CHAT_MED), 2 goes through SwtUtil and clears ISMEDCHAT, 4 and others start a new chat with
 * welcome messages. mChatId 0 means no conversation exists yet.
 */
public class ChatListActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        Recorder.OnStateChangedListener,Pipe,com.valradex.bean.Pipe,EventListener{

    private static int CHAT_MED = 1;
    public static boolean ISMEDCHAT = true;
    private static int chatType;
    /**
     * Static, so it is shared by every instance of this screen. The last one created owns it.
     */
    private static ChatBottomView mBottomView;
    public static long mChatId;
    private String adDepartName;
    private EventManager asr;
    public String audioPath;
    private int departmentType;
    private int departmentTypeChild;
    private String dname;
    private int evaluateStarCount;
    private int from;
    private HttpBusiness httpBusiness;
	private ListView lvChatList;
    public String mAudioTempPath;
    public String mDstPhotoPath;
    public String mDstVideoPath;
    private ChatListActivity mInstance;
    private boolean mJustCreated;
    private ChatLongClickDialog mLongClickDialog;
    public String mPhotoFilePath;
    public Recorder mRecorder;
    public ProgressDialog mWaitDialog;
    private String medHid;
	private TextView nameTitle;
    private TextView paidConsultingHintTv;
    private String paymentid;
    private boolean firstSend = false;
    private int SWTUserId = -1;
    private int typeFrom = 0;
    private long welcome1Time = 0;
    private long welcome2Time = 0;

    /**
     * java.util.Timer runs its tasks on its own background thread, so insertWelcome is not called
     * on the main thread.
     */
    Timer timer = new Timer();

    /**
     * A TimerTask can be scheduled only once; scheduling it a second time throws
     * IllegalStateException. Each onCreate branch schedules it at most once.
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

    private String[] STORAGE_PERMISSION = new String[] { "android.permission.READ_EXTERNAL_STORAGE" };

    private String paidConsultingHintString = "";

    private Runnable locationTimeout = new Runnable() {
        @Override
        public void run() {
            if (mWaitDialog.isShowing()) {
                mWaitDialog.dismiss();
                Toast.makeText(mInstance, getResources().getString(R.string.location_failed), Toast.LENGTH_SHORT).show();
            }
            // Also removes any further pending posts of this runnable, so the toast appears only
            // once.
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
            AndPermission.with(ChatListActivity.this).permission(STORAGE_PERMISSION)
                    .onGranted(new Action() {
                        @Override
                        public void onAction(List<String> permissions) {
                            MLog.info("STORAGE_PERMISSIONpermission are allowed.");
                            byte[] bytes = DataUtils.resizeImg(mPhotoFilePath, 500.0F);
                            if (bytes == null) {
                                return;
                            }
                            // Size limit in bytes: netType 1 allows 512000, netType 2 allows
                            // 307200 * 3 = 921600, and any other value allows 102400 * 3 = 307200.
                            int defaultLimit = 102400;
                            int netType = whichNetWork();
                            int maxSize;
                            if (netType != 1) {
                                maxSize = (netType == 2 ? 307200 : defaultLimit) * 3;
                            } else {
                                maxSize = 512000;
                            }
                            if (bytes.length > maxSize) {
                                handler.post(resizePicTip);
                                // Only an image over the limit is compressed a second time, toward
                                // maxSize. The tip toast is posted first, because this runs off
                                // the main thread.
                                bytes = DataUtils.resizeImg(mPhotoFilePath, maxSize, 1);
                                if (bytes == null) {
                                    handler.post(resizePicFailed);
                                }
                            }
                            try {
                                CommonUtils.nmsStream2File(bytes, mDstPhotoPath);
                            } catch (Exception e) {
                                e.printStackTrace();
                                return;
                            }
                            // The 100 ms delay lets the file write finish before sendPic checks
                            // that the file exists and is not empty.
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
            if (CommonUtils.isExistsFile(mDstPhotoPath) && CommonUtils.getFileSize(mDstPhotoPath) != 0) {
                sendMsg(null, null, null, mDstPhotoPath, 1);
            }
        }
    };

    private Runnable sendVideo = new Runnable() {
        @Override
        public void run() {
            long fileSize = CommonUtils.getFileSize(mDstVideoPath);
            if (CommonUtils.isExistsFile(mDstVideoPath) && fileSize != 0) {
                // 5242880 bytes is 5 * 1024 * 1024, a 5 MiB limit. Larger videos are refused with
                // a toast and never sent.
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
            // The recorder writes to <audioPath>.amr. On success the file is renamed to
            // <length>_<audioPath>.amr, so the recorded length travels with the file name.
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
            // A zero-length recording, or a missing temp file, counts as too short. Any leftover
            // file is deleted so it cannot be sent later.
            if (file.exists()) {
                Toast.makeText(mInstance, R.string.audio_too_short, Toast.LENGTH_SHORT).show();
                file.delete();
            }
        }
    };

    private Runnable resendMsg = new Runnable() {
        @Override
        public void run() {
            MessageInfo msg = mLongClickDialog.getMsg();
            AttachInfo attachInfo = msg.getAttachInfo();
            // The failed message row is deleted before resending, so the retry does not appear
            // twice. Attachments resend with their own type; text resends as type 0.
            DBUtils.deleteMsgViaId(msg.getMsgId());
            if (attachInfo != null) {
                sendMsg(null, null, null, Helper.getAttachmentAbsPath(msg.getAttachInfo()), msg.getAttachInfo().getType());
            } else {
                sendMsg(null, msg.getSubject(), msg.getBody(), null, 0);
            }
        }
    };

    private DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Consumes only the first back-key event. The dialog ignores a single back press,
            // while repeated events return false and fall through.
            return keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0;
        }
    };

    ArrayList<PayDocBean> docs = new ArrayList<>();

    protected String[] getProjection() {
        return DBUtils.MSG_PROJECTION;
    }

    protected void onCreate(Bundle savedInstanceState){

        super.onCreate(savedInstanceState);
        setContentView(R.layout.hichat_zone);
        //修改状态栏颜色
        StatusBarCompat.setStatusBarColor(ChatListActivity.this, ContextCompat.getColor(ChatListActivity.this, R.color.toolbar_child_bg_color),true);

        mInstance = this;
        initComponent();
        initData();

        Intent i = getIntent();

        MixPanelUtil.getInstance(this).timeEvent("两性新对话连接时长");
        MixPanelUtil.getInstance(this).timeEvent("网页对话-打开时长");

        String medHid = null;
        String question = null;
        String closeStatus = null;

        try {
            typeFrom = i.getIntExtra("type_from", 0);
            adDepartName = i.getStringExtra("adDepartName");
            from = i.getIntExtra("from", 0);
            medHid = i.getStringExtra("medhid");
            // An empty or absent "medhid" is stored as "0". Later code treats "0" as an unknown
            // hospital id.
            medHid = TextUtils.isEmpty(medHid) ? "0": medHid;
            this.medHid = medHid;
            question = i.getStringExtra("question");
            paymentid = i.getStringExtra("paymentid");
            // SWT chats carry their id in "swt_chatid"; all others use "chatId".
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

        lvChatList.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returns the result of hiding the keyboard, so a touch that closes the keyboard
                // is consumed by the listener.
                return ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(ChatListActivity.this.getCurrentFocus().getWindowToken(), 0);
            }
        });

        SwtUtil.setHandler(mSwtHandler);

        SWTUserId = MedPreference.getSwtUserId(this);
		mBottomView.setTalkEditGone(true,"");

        ISMEDCHAT = true;

		// New conversation.
		if(mChatId == 0){
            if(typeFrom == 15 || typeFrom == 16){
                MedSysWinUtil.hidePopupWindow(6);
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

            // Clears messages stored under chat id 0, so the new chat starts empty.
            DBUtils.deleteMsgViaChatId(String.valueOf(mChatId));
			setOnlyTextMode();
			if(from == 4){
                getDocs(medHid);

                // The welcome timestamps are reset before the two welcome messages are queued at
                // 0.5 s and 5 s.
                welcome1Time = 0;
                welcome2Time = 0;
                timer.schedule(task, 500);
                timer.schedule(task2, 5000);
			}else if(from == 1){
				if(TextUtils.isEmpty(medHid)){
					getCityByAddGpsIp();
                    welcome1Time = 0;
                    welcome2Time = 0;
                    timer.schedule(task, 500);
                    timer.schedule(task2, 5000);
				}else{
					ISMEDCHAT = true;
					chatType = CHAT_MED;		//问诊

					// The placeholder question "未提问" is not inserted. Only a real question is
					// shown and marks firstSend.
					if (!question.contains("未提问")){
						insertQuestionContent(question, true);
						firstSend = true;
					}
				}
			}else{
                MLog.error( "onCreate  :getCityByAddGpsIp ");
				getCityByAddGpsIp();
                welcome1Time = 0;
                welcome2Time = 0;
                timer.schedule(task, 500);
                timer.schedule(task2, 5000);
			}
		}else{
			setNormalChatMode();
			if(from == 1){
				ISMEDCHAT = true;
				chatType = CHAT_MED;				//问诊
                // NewMsgService is started only when this chat id is not yet in the saved reply
                // list.
                if (!MedPreference.isGetReply(this).contains("" + mChatId)) {
                    Intent it = new Intent(this, NewMsgService.class);
                    it.putExtra("type", 2);
                    it.putExtra("chatId", mChatId);
                    startService(it);
                }
                loadingDoctorInfoFromChatId(mChatId);
                // Pulls messages after a 2 s delay. The second argument is true only when an
                // account is configured.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        HiChatSdk.pullChatMessage(Config.getUserAccount(), Config.getUserAccount().length() > 0);
                    }
                }, 2000);
                // A closed consultation keeps its history but hides the input box.
                if ("1".equals(closeStatus)) {
                    Toast.makeText(this, R.string.chat_finish, Toast.LENGTH_SHORT).show();
                    mBottomView.setTalkEditGone(false, "over");
                }
			}else if(from == 2){
				ISMEDCHAT = false;
                int orderCallback = i.getIntExtra("from_swt", 0);
                // Order callbacks 2 and 3 skip fetching SWT history. Otherwise a fetch happens
                // only with a known SWT user id (> 0).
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
			HiChatSdk.updateMsgsReadByChatId(mChatId);
            // The chat id is narrowed to int to serve as the notification id.
            NewMsgService.clearNoti((int) mChatId);
			//清楚未读标志
            MedSysWinUtil.hidePopupWindow(0);
		}

        if(ISMEDCHAT||mChatId!=0){
            // With hospital id "0" the hint cannot be fetched here. isPayConsultationsClose
            // fetches it later, using the hospital_id from the matching order.
            if (!"0".equals(medHid)) {
                getPaidConsultingHint(medHid);
            }

            // The server is queried only when the intent gave no close status.
            if (TextUtils.isEmpty(closeStatus)) {
                isPayConsultationsClose(mChatId + "");
            }
        }

        asr = EventManagerFactory.create(this, "asr");
        asr.registerListener(this); //  EventListener 中 onEvent方法

        MixPanelUtil.getInstance(this).track("会话-进入会话页面");

	}


    /**
     * Fetches this user's consultation orders and finds the one whose chat_id matches. It fills in
     * the paid-consulting hint when medHid is "0", and disables input when close_status is "1".
     * With no network, or on request errors, nothing changes.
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
                            if (res == 0) {
                                JSONArray data = json.getJSONArray("data");
                                int len = data.length();
                                // A JSONException on any item, such as a missing key, ends the
                                // scan of the remaining items.
                                for (int i = 0; i < len; i++) {
                                    JSONObject item = data.getJSONObject(i);
                                    if (chatId.equals(item.getString("chat_id"))){
                                        if("0".equals(medHid))
                                            getPaidConsultingHint(item.getString("hospital_id"));
                                        String closeStatus = item.getString("close_status");
                                        if ("1".equals(closeStatus)) {
                                            Toast.makeText(ChatListActivity.this, R.string.chat_finish, Toast.LENGTH_SHORT).show();
                                            mBottomView.setTalkEditGone(false, "over");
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
     * Shows the hint banner. Tapping it opens a dialog that renders paidConsultingHintString as
     * HTML.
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
     * Fetches the paid-consulting hint text for a hospital. The banner appears only when "res" is
     * 0. Network absence, request errors and malformed JSON leave it hidden.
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


}
