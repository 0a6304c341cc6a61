package com.valradex.activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.AsyncQueryHandler;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Message;
import android.os.Vibrator;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.speech.EventListener;
import com.valradex.BuildConfig;
import com.valradex.R;
import com.valradex.adapter.ChatListAdapter;
import com.valradex.bean.CityByAddGpsIpResult;
import com.valradex.bean.StatSources;
import com.valradex.business.HttpBusiness;
import com.valradex.hichat.HiChatSdk;
import com.valradex.hichat.business.Pipe;
import com.valradex.hichat.business.bo.ImageLoader;
import com.valradex.hichat.business.bo.MsgSender;
import com.valradex.hichat.common.AttachPath;
import com.valradex.hichat.model.LocalMessageInfo;
import com.valradex.hichat.ui.audio.Recorder;
import com.valradex.hichat.util.FileEx;
import com.valradex.hichat.util.MLog;
import com.valradex.hichat.widget.ActionListener;
import com.valradex.hichat.widget.ChatBottomAudioView;
import com.valradex.hichat.widget.ChatBottomMoreActionView;
import com.valradex.hichat.widget.ChatBottomView;
import com.valradex.hichat.widget.ChatLongClickDialog;
import com.valradex.hichat.widget.RecordPopupWindow;
import com.valradex.preference.MedPreference;
import com.valradex.utils.Location;
import com.valradex.utils.MixPanelUtil;
import com.valradex.view.RatingBarView;

import java.io.File;
import java.lang.ref.WeakReference;
import org.json.JSONObject;

public class ChatListActivity extends BaseActivity implements
        AdapterView.OnItemClickListener, Recorder.OnStateChangedListener, Pipe, com.valradex.bean.Pipe , EventListener{

    private static ChatListAdapter mAdapter;
    private View chatHeaderView;

    private TextView nameTitle;

    private ImageView backTitle;

    private int evaluateStarCount;
    private String docId;
    private int docIsRating;

    private WebView chatWebview;

    private ImageView hospital_inputting;
    private QueryHandler mQueryHandler;

    private TextView paidConsultingHintTv;

    private TextView evaluateTv;

    public static NotifyDataReceiver mNotifyDataReceiver;

    private HttpBusiness httpBusiness;

    /**
     * 聊天收信箱列表
     */
    private ListView lvChatList;

    /**
     * 收发消息业务
     */
    public MsgSender mMsgSender;

    /**
     * 消息发送采用图标异步获取
     */
    private ImageLoader mImageLoader;

    /**
     * 语音录音
     */
    public Recorder mRecorder;

    /**
     * 消息发送长按对话框
     */
    private ChatLongClickDialog mLongClickDialog;

    /**
     * 底部编辑区域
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

    private ChatListActivity mInstance;

    /**
     * 正在发送的话题ID
     */
    public static String questringId;

    public Location mLocation = null;

    /**
     * 临时图片文件的路径
     */
    public String mPicTempPath;

    /**
     * 临时音频文件的路径
     */
    public String mAudioTempPath;

    /**
     * 临时视频文件的路径
     */
    public String mVideoTempPath;

    public ProgressDialog mWaitDialog;

    public Vibrator vibrator;

    private RecordPopupWindow popRecordView;
    private ProgressDialog mProgressDialog;

    private View topAlert;
    private View topAlertButton;

    private boolean firstSend = false;

    private boolean canShowInputting = true;

    private TextView doctorHint;
    private TextView progressBarTitle;

    private CityByAddGpsIpResult cityByAddGpsIpResult;

    private int typeFrom = 0;//统计来源，该变量表明从具体点击进入会话的类型；0:默认值 ，0表示该统计不需要统计
    private int departmentType;
    private int departmentTypeChild;
    private String adDepartName;

    private View chatHeadShowHospital ;

    /**
     * Static with a weak reference so pending queries do not keep the activity alive.
     */
    private static class QueryHandler extends AsyncQueryHandler {
        protected final WeakReference<ChatListActivity> mActivity;

        public QueryHandler(Context context) {
            super(context.getContentResolver());
            // The context must be a ChatListActivity, or this cast throws.
            mActivity = new WeakReference<ChatListActivity>((ChatListActivity) context);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {

            // A query with this token only checks for existence, so its cursor is closed here and
            // never given to the adapter.
            if (token == ISEXIST_TOKEN) {
                if(!cursor.isClosed()) {
                    cursor.close();
                }
                return;
            }
            // The adapter is static so this static handler can reach it; swapping the cursor is
            // followed by a scroll so the newest message is visible.
            if (mAdapter != null) {
                mAdapter.changeCursor(cursor);
                //数据变化后滚动到底（以便能看到最新来的消息）
                mActivity.get().scrollToListBottom();
            }


        }
    }

    class NotifyDataReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The first action re-checks the provider; the second fetches the doctor's reply for
            // the given chat and refreshes the chat button state.
            if (intent.getAction().equals("com.valradex.notifyDataReceiver")) {
                checkProviderState(true);
            }else if (intent.getAction().equals("chat.receive.newreply")) {
                // A missing extra gives chat id 0.
                long chatId = intent.getLongExtra("chatId",0L);
                getReplyFromDoc(chatId);
                getChatBtnInfo(0, mHid,"");
            }
        }
    }

    private void sendStatSource(String questid, String ptype){
        // Zero means this entry path is not counted; typeFrom is reset to 0 at the end, so only
        // the first send after entry is reported.
        if(typeFrom!=0) {
            StatSources mStatSources = new StatSources();
            mStatSources.setTypeid(departmentType);
            mStatSources.setTypechildid(departmentTypeChild);
            mStatSources.setAddrdetail(MedPreference.getAddrDetail(this));
            mStatSources.setDeviceid(MedPreference.getMedActivateId(this));
            mStatSources.setAppid(BuildConfig.APPID);
            mStatSources.setUserid(MedPreference.getMedUserId(this) + "");
            mStatSources.switchType = 6;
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
                // Entry type 10 adds department fields and fires an extra event before the general
                // one.
                if (typeFrom == 10) {
                    sendMessage.put("type", departmentType);
                    sendMessage.put("typeChild", departmentTypeChild);
                    sendMessage.put("departName", adDepartName);
                    String[] result = Location.getCityName(this);
                    sendMessage.put("city", result[0] + result[0]);
                    MixPanelUtil.getInstance(this).trackProperties("主页-广告科室-(成功咨询)", sendMessage);
                }
            } catch (Exception e) {
                MLog.info("Unable to add properties to JSONObject" + e);
            }
            // This event is sent even if building the properties failed, with whatever keys were
            // added before the exception.
            MixPanelUtil.getInstance(this).trackProperties("会话-发送咨询", sendMessage);
            typeFrom = 0;
        }
    }

    private void showDocPop(String hname) {
        MLog.info("showDocPop to hname" + hname);

        // A null name shows a generic "talking with a doctor" title.
        if(hname == null){
            nameTitle.setText("与医生对话中...");
        }else {
            nameTitle.setText(hname);
        }
    }

    /**
     * The animation starts only when the view changes from hidden to visible, so repeated calls do
     * not restart the frames.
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
        // Both showing and hiding follow the same flag, so once the flag is cleared the indicator
        // stays in its current state.
        if(canShowInputting) {
            hospital_inputting.setVisibility(View.GONE);
        }
    }

    protected void initData() {

        // The static topic id is cleared on every setup, so a value left by an earlier instance is
        // not reused.
        questringId = null;

        canShowInputting = true;

        firstSend = false;
        mMsgSender = new MsgSender();
        mMsgSender.setListener(this);

        mImageLoader = new ImageLoader();
        mImageLoader.setListener(this);

        mQueryHandler = new QueryHandler(this);

        mNotifyDataReceiver = new NotifyDataReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.valradex.notifyDataReceiver");
        intentFilter.addAction("chat.receive.newreply");

        registerReceiver(mNotifyDataReceiver, intentFilter);

        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        mRecorder = new Recorder();
        mRecorder.setOnStateChangedListener(this);

        mLocation = HiChatSdk.mLocation;

        // Each temp directory is set and created only while the SD card is available; otherwise
        // its path stays null.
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
        mWaitDialog = new ProgressDialog(this);
        mWaitDialog.setMessage(getString(R.string.chat_waiting));
        mWaitDialog.setCancelable(true);
    }

    private void initComponent() {

        topAlert = findViewById(R.id.layout_top_alert);
        topAlertButton = findViewById(R.id.top_alert_button);

        lvChatList = (ListView) findViewById(R.id.ChatList);
        mAdapter = new ChatListAdapter(this, false);
        lvChatList.setAdapter(mAdapter);
        lvChatList.setOnScrollListener(mAdapter);
        lvChatList.setOnItemClickListener(this);
        // The list does not save or restore its own state; the view is instead kept at the bottom
        // whenever data changes.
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
                // Zero means this doctor has not been rated yet; any other value only shows a
                // notice.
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
                    case 0:
                        copyToClip(mLongClickDialog.getMsg().getBody());
                        Toast.makeText(ChatListActivity.this,
                                ChatListActivity.this.getString(R.string.chat_copy_done), Toast.LENGTH_SHORT).show();
                        break;

                    case 3:
                        // The resend runs 100 ms later, not inside the dialog callback.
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
                if (type == 0) {
                    long[] pattern = {300, 50};
                    // Waits 300 ms, then vibrates for 50 ms; -1 means the pattern does not repeat.
                    vibrator.vibrate(pattern, -1);
                    startRecord();
                } else if (type == 1) {
                    stopRecord();
                } else if (type == 2) {
                    cancelRecord();
                } else if (type == 4) {
                    updateRecordMotionUpToRelease();
                } else if (type == 3) {
                    updateRecordFingerUpToRelease();
                } else if (type == 6) {
                    // Type 6 switches from the voice bar back to the text bar and hides the
                    // more-actions panel.
                    mBottomAudioView.hiden();
                    mBottomMoreView.hiden();
                    mBottomView.show();
                    mBottomView.adjustingMoreAction();

                } else if (type == 5) {

                    // Toggles the more-actions panel and sets the button icon to match its new
                    // state.
                    if (mBottomMoreView.getVisibility() == View.VISIBLE) {
                        mBottomAudioView.changeMoreAction(ChatBottomView.moreActionType.moreActionShare);
                        mBottomMoreView.hiden();
                    } else {
                        mBottomAudioView.changeMoreAction(ChatBottomView.moreActionType.moreActionShareHide);
                        mBottomMoreView.show();
                    }

                } else if (type == 5) {
                    checkAudioPermission();
                }
            }
        });

        mBottomAudioView.hiden();

        mBottomView = (ChatBottomView) findViewById(R.id.chat_action_send);
        mBottomView.addSendActionListener(new ActionListener() {

            @Override
            public void doAction(int type) {
                if (type == 0) {
                    // Same toggle as the voice bar, applied to the text input bar.
                    if (mBottomMoreView.getVisibility() == View.VISIBLE) {
                        mBottomView.changeMoreAction(ChatBottomView.moreActionType.moreActionShare);
                        mBottomMoreView.hiden();
                    } else {
                        mBottomView.changeMoreAction(ChatBottomView.moreActionType.moreActionShareHide);
                        mBottomMoreView.show();
                    }

                } else if (type == 1) {
                    // Message 1 is passed to the handler instead of being handled in the callback.
                    Message message = new Message();
                    message.what = 1;
                    handler.sendMessage(message);
                } else if (type == 7) {
                    retryNewChat();
                } else if (type == 4) {
                    makeAudio();
                } else if (type == 5) {
                    mBottomMoreView.hiden();
                } else if (type == 3) {
                    scrollToListBottom();
                } else if (type == 6) {
                    takePhoto();
                } else if (type == 8) {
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
        popRecordView = new RecordPopupWindow(mInstance, lvChatList
                .getRootView());
        lvChatList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> av, View v, int position, long id) {
                // Waits 100 ms, then vibrates for 50 ms, once, as feedback for the long press.
                long[] pattern = {100, 50};
                vibrator.vibrate(pattern, -1);

                //动态计算长按时对于的气泡对话框的位置
                View pointView = v.findViewById(R.id.ChatContentSection);
                // The long-pressed view may be an inner child, so this walks up at most three
                // parents looking for the bubble; if none is found, the press is consumed with no
                // dialog.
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
                // Messages whose subject is set and does not start with "[location]" get no
                // dialog, but the press is still consumed.
                if (msg.getSubject() != null && !msg.getSubject().startsWith("[location]")) {
                    return true;
                }

                // 状态2：发送失败，对话框带重发
                if ((msg.getBody() != null && msg.getBody().length() > 0) || (msg.getStatus() == 2)) {

                    if(msg.getStatus() == 2)
                    {
                        mLongClickDialog.setMsg(msg);
                        // Anchors the dialog at the bubble's horizontal centre and top edge, e.g.
                        // left 100 and width 200 give x = 200.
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

        showLoadingView(true);
    }

    /**
     * Only false changes the title; true keeps the text from the layout.
     */
    private void showLoadingView(boolean status){
        if(!status){
            String loadTitle = "正在帮您转接其他医生";
            progressBarTitle.setText(loadTitle);
        }
    }

    /**
     * Replaces this screen with a fresh conversation: entry type 9, chat id 0 and the same
     * department type and subtype.
     */
    private void retryNewChat(){
        Intent intent = new Intent(this, ChatListActivity.class);
        intent.putExtra("type_from", 9);
        intent.putExtra("chatId", 0L);
        intent.putExtra("from", 0);
        int departType = departmentType;
        int departTypeChild = departmentTypeChild;
        intent.putExtra("type", departType);
        intent.putExtra("typeChild", departTypeChild);
        finish();
        startActivity(intent);
    }

    /**
     * 评价弹框
     */
    private void showEvaluateDocDialog(){
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_evaluate_doc_layout, (ViewGroup) findViewById(R.id.dialog));
        // The transparent view background and window background together show only the custom
        // dialog layout, with no frame.
        dialogView.getBackground().setAlpha(0);//设置透明度为0

        final Dialog dialog = new AlertDialog.Builder(this).setView(dialogView).show();
        //去除白色边框
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));


        // Resets the star count each time the dialog opens, so a rating chosen in an earlier
        // dialog is never submitted again.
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
                // A rating count outside 1–4 leaves the summary null and keeps the previous star
                // count.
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
                // A zero count means no star was tapped in this dialog, so submission is refused
                // until one is.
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
}
