package com.valradex.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.AsyncQueryHandler;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.speech.EventListener;
import com.baidu.speech.EventManager;
import com.valradex.BuildConfig;
import com.valradex.Data.MedUrl;
import com.valradex.R;
import com.valradex.adapter.ChatListAdapter;
import com.valradex.bean.CityByAddGpsIpResult;
import com.valradex.hichat.HiChatSdk;
import com.valradex.hichat.business.Pipe;
import com.valradex.hichat.business.dao.DBUtils;
import com.valradex.hichat.ui.audio.Recorder;
import com.valradex.hichat.util.MLog;
import com.valradex.hichat.widget.ChatBottomView;
import com.valradex.receiver.NewMsgService;
import com.valradex.utils.MixPanelUtil;
import com.valradex.yuyin.AutoCheck;
import com.solvelix.kst.KstUtil;
import com.solvelix.swt.WebSwtUtil;
import com.solvelix.webchat.WebSugarUtil;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;
import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import org.json.JSONException;
import org.json.JSONObject;

// This file shows one part of the ChatListActivity class: its audio-to-text dialog and speech
// recognition handling, its ads lookup, the query and JavaScript bridge helpers, and the
// WebView and broadcast callbacks. The members below belong to other parts of the class and
// are used here:
//   public Handler handler
//   private Handler mSwtHandler
//   private void getChatBtnInfo(int htpye, String medid, String swtHid)
//   public void scrollToListBottom()
//   private boolean checkProviderState(boolean z)
//   private void cancelTimer()
//   public void startQuery()
//   private void goPayQuestion()
//   public void getReplyFromDoc(long mChatId)
//   private void dispatch(int i, int i1)
public class ChatListActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        Recorder.OnStateChangedListener, Pipe, com.valradex.bean.Pipe, EventListener {


    private int departmentType;
    /**
     * Static, so the adapter and bottom view are shared by every instance and reachable from the
     * static QueryHandler.
     */
    private static ChatListAdapter mAdapter;
    private static ChatBottomView mBottomView;
    public static long mChatId;
    private String adsUrl;

    private EditText audioText;
    private TextView audioHint;
    private EventManager asr;
    private String[] AUDIO_PERMISSION = new String[]{Manifest.permission.RECORD_AUDIO};

    /**
     * 音频转文字
     */
    private void showAudioDialog() {
        LayoutInflater factory = LayoutInflater.from(this);
        View view = factory.inflate(R.layout.layout_audio_to_text, null);
        view.setPadding(10, 10, 10, 30);
        ImageView audioClose = (ImageView) view.findViewById(R.id.chat_audio_to_text_close);
        audioHint = (TextView) view.findViewById(R.id.chat_audio_to_text_hint);

        audioText = (EditText) view.findViewById(R.id.chat_audio_to_text);
        TextView audioSend = (TextView) view.findViewById(R.id.chat_audio_to_text_send);

        // The dialog is declared final so the click listeners below can dismiss it.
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
                // Blank or whitespace-only input is ignored and the dialog stays open.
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
        WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay();
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
        p.width = d.getWidth();
        dialog.getWindow().setAttributes(p);
    }

    private void startAudio() {
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        // 设置识别参数
        params.put("accept-audio-volume", false);
        // AutoCheck reports with what == 100 and puts itself in obj. The error is read while
        // holding its lock. This Handler uses the looper of the calling thread, which is the UI
        // thread when startAudio runs from a click.
        AutoCheck autoCheck = new AutoCheck(getApplicationContext(), new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 100) {
                    AutoCheck autoCheck = (AutoCheck) msg.obj;
                    synchronized (autoCheck) {
                        autoCheck.obtainErrorMessage();
                    }
                }
            }
        }, true);
        autoCheck.checkAsr(params);
        // The JSON is built after checkAsr, so it reflects the map as it is at that point.
        String json = new JSONObject(params).toString();

        asr.send("asr.start", json, null, 0, 0);
    }

    private void stop() {
        asr.send("asr.stop", null, null, 0, 0);
    }

    /**
     * 加载离线命令词引擎
     */
    private void loadOfflineEngine() {
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        // Loads the grammar file from assets using decoder 2.
        params.put("decoder", 2);
        params.put("grammar", "assets://baidu_speech_grammar.bsg");

        asr.send("asr.kws.load", new JSONObject(params).toString(), null, 0, 0);
    }

    /**
     * 释放离线命令词引擎
     */
    private void unloadOfflineEngine() {
        asr.send("asr.kws.unload", null, null, 0, 0);
    }

    @Override
    public void onEvent(String name, String params, byte[] data, int offset, int length) {
        // asr.ready shows the inputting icon and clears the hint. asr.finish removes the icon and
        // restores the retry prompt.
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
        // Any event that carries JSON params is parsed. An empty best_result leaves the existing
        // text in place.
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

    public void checkAudioPermission() {
        Toast.makeText(this, "功能暂未开放", Toast.LENGTH_SHORT).show();
        // The toast always shows first. The dialog opens only when permission is granted; a denial
        // is only logged.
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

    private CityByAddGpsIpResult cityByAddGpsIpResult;
    private String mHid;

    private String chatId;


    private void setContactName(TextView personName, String contactName) {
    }

    private void setContactAvatar(ImageView avatarView, String url) {
    }

    public void getLocation() {
    }

    /**
     * This selection has one placeholder, so exactly one argument, the chat id, must be supplied
     * with it.
     */
    private String getSelection() {
        return "chat_id = ? ";
    }

    /**
     * No direction is given, so rows sort in ascending update_time order and the newest comes
     * last.
     */
    private String getSortOrder() {
        return "update_time";
    }

    private void updateVUMeterView() {
    }

    @Override
    public void onError(int reason) {
    }

    private static int ISEXIST_TOKEN = 100001;

    /**
     * Static nested class, so it holds no hidden reference to the activity. It reaches the adapter
     * through the static mAdapter field.
     */
    private static class QueryHandler extends AsyncQueryHandler {
        /**
         * A weak reference lets a pending query finish without keeping a finished activity alive.
         * The constructor casts the context, so only a ChatListActivity may be passed; any other
         * Context throws ClassCastException.
         */
        protected final WeakReference<ChatListActivity> mActivity;

        public QueryHandler(Context context) {
            super(context.getContentResolver());
            mActivity = new WeakReference<ChatListActivity>((ChatListActivity) context);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            // Queries sent with ISEXIST_TOKEN only test whether rows exist. Their cursor is closed
            // here and never reaches the adapter, so it cannot replace the chat list.
            if (token == ISEXIST_TOKEN) {
                if (!cursor.isClosed()) {
                    cursor.close();
                }
                return;
            }
            if (mAdapter != null) {
                mAdapter.changeCursor(cursor);
                mActivity.get().scrollToListBottom();
            }
        }
    }

    class NotifyDataReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Expects each delivered intent to carry an action. A new reply reloads the reply and
            // the button info. A missing chatId extra becomes 0.
            if (intent.getAction().equals("com.valradex.notifyDataReceiver")) {
                checkProviderState(true);
            } else if (intent.getAction().equals("chat.receive.newreply")) {
                long chatId = intent.getLongExtra("chatId", 0);
                getReplyFromDoc(chatId);
                getChatBtnInfo(0, mHid, "");
            }
        }
    }

    private void getAdsAticle() {
        String[] city = new String[2];
        // Without a located city, both city parameters are sent empty and the request still goes
        // out.
        if (cityByAddGpsIpResult != null && cityByAddGpsIpResult.getData() != null) {
            city[0] = cityByAddGpsIpResult.getData().getCityid();
            city[1] = cityByAddGpsIpResult.getData().getCity2id();
        } else {
            city[0] = "";
            city[1] = "";
        }
        // Every value is appended to the query string as is, without URL encoding.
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
                        // An ad counts only when both "pic" and "jump_link_url" are present.
                        // adsUrl keeps the last link found.
                        if (data.has("pic") && data.has("jump_link_url")) {
                            jumpLinkUrl = data.getString("jump_link_url");
                            adsUrl = jumpLinkUrl;
                            hasAds = true;
                        }
                    }
                    // goPayQuestion runs for every response that parses, with or without an ad. It
                    // is skipped only when parsing or the "res" read throws. The ad page opens
                    // afterwards with request code 6, which lets the result be told apart.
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

    private static int CHAT_WEBSWT = 5;
    private static int CHAT_KST = 4;
    private static int CHAT_WEBSUGAR = 6;
    /**
     * Static, and compared against CHAT_KST, CHAT_WEBSWT and CHAT_WEBSUGAR to pick the cookie and
     * alert handling.
     */
    private static int chatType;
    private WebView chatWebview;
    Dialog feedbackDialog;
    private int from = 0;

    private class JsInterface {
        /**
         * Page script can call these methods. WebView runs them on its own background thread, not
         * the UI thread.
         */
        @android.webkit.JavascriptInterface
        public void getParam(String ci, String si, String sid, String cwId, String name, long doc_user_id) {
            MLog.info("getParam ci  ci:" + ci + " si:" + si + "sid:" + sid + " cwId:" + cwId +
                    " name:" + name);
            KstUtil.setParams(ci, si, sid, cwId, name, doc_user_id + "", mSwtHandler, mChatId);
        }

        @android.webkit.JavascriptInterface
        public void decodePp(String pp) {
            MLog.info("decodePp   message: " + pp);
            WebSwtUtil.setPp(pp);
        }

        @android.webkit.JavascriptInterface
        public void getSource(String html) {
            WebSwtUtil.getDecodePPFuc(html);

        }
    }

    private class JsToJava {
        @android.webkit.JavascriptInterface
        public void dialogclose() {
            Log.e("zlf", "dialogclose");
            // The feedback dialog may never have been created or may already be closed.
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
            cancelTimer();
            // Either branch leaves mChatId at 0. The delete runs only when mChatId was not
            // positive, and then it uses the id "0".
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
            // mChatId is always 0 here. The list is then queried again and dispatch(2, 1) follows.
            NewMsgService.systemPromptMsg(mChatId);
            startQuery();
            dispatch(2, 1);
        }

        @android.webkit.JavascriptInterface
        public void startMiniProgram(String appID, String userName, String path) {  /*  H5唤醒小程序的API */
            // A new IWXAPI is created on every call, using the appID the page passes in.
            IWXAPI api = WXAPIFactory.createWXAPI(ChatListActivity.this, appID);
            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
            req.userName = userName; // 填小程序原始id
            req.path = path;
            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPROGRAM_TYPE_RELEASE;
            api.sendReq(req);
        }

    }

    class ChatWebBrowserWebClient extends WebViewClient {
        Activity context;

        public ChatWebBrowserWebClient(Activity activity) {
            this.context = activity;
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            // The cookie for the finished URL goes to the helper matching chatType. Any other chat
            // type passes it nowhere.
            String finalCookie = CookieManager.getInstance().getCookie(url);
            if (chatType == CHAT_KST) {
                KstUtil.setCookie(finalCookie);
            } else if (chatType == CHAT_WEBSWT) {
                WebSwtUtil.setCookie(finalCookie, mChatId);
                // The page HTML is handed back to Java through a getSource method exposed as
                // SolvelixJavascriptBridge. JsInterface.getSource forwards it to WebSwtUtil.
                webView.loadUrl("javascript:window.SolvelixJavascriptBridge.getSource"
                        + "(document.getElementsByTagName('html')[0].innerHTML);");
            } else if (chatType == CHAT_WEBSUGAR) {
                WebSugarUtil.setCookie(finalCookie, mChatId);
            }
            if (chatType == CHAT_KST) {
                // For KST, message 101 reaches handler 3 seconds after the page finishes. The
                // sleep runs on its own thread so the UI thread is not blocked.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(3000);
                            Message mKstMsg = handler.obtainMessage();
                            mKstMsg.what = 101;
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
            // Confirming at once keeps the page script from waiting. Returning true stops WebView
            // from showing its own alert dialog.
            result.confirm();
            String chatType_str = "";
            // arg1 is chosen by chat type. For any other type, arg1 stays 0 and the tracked type
            // is an empty string. The alert text travels as obj.
            Message mSwtMsg = mSwtHandler.obtainMessage();
            if (chatType == CHAT_WEBSWT) {
                mSwtMsg.arg1 = 230;
                chatType_str = "swt";
            } else if (chatType == CHAT_KST) {
                mSwtMsg.arg1 = 304;
                chatType_str = "kst";
            } else if (chatType == CHAT_WEBSUGAR) {
                mSwtMsg.arg1 = 206;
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
            // The alert is treated as a failed chat, so the WebView is destroyed. This is posted
            // to the UI thread because WebView must be used on the thread that created it.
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
