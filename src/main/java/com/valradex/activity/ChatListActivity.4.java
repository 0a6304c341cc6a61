package com.valradex.activity;
import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.speech.EventListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.valradex.BuildConfig;
import com.valradex.Data.MedUrl;
import com.valradex.R;
import com.valradex.bean.BindPnTokenUserId;
import com.valradex.bean.ChatDoctorInfoByChatId;
import com.valradex.bean.ChatHospitalInfo;
import com.valradex.bean.CityByAddGpsIp;
import com.valradex.business.HttpBusiness;
import com.valradex.hichat.HiChatSdk;
import com.valradex.hichat.business.Pipe;
import com.valradex.hichat.business.dao.Config;
import com.valradex.hichat.business.dao.DBUtils;
import com.valradex.hichat.ui.audio.Recorder;
import com.valradex.hichat.util.MLog;
import com.valradex.hichat.widget.ChatBottomView;
import com.valradex.pdswtweb.WebChatActivity;
import com.valradex.preference.MedPreference;
import com.valradex.receiver.NewMsgService;
import com.valradex.utils.MixPanelUtil;
import com.valradex.view.MedSysWinUtil;
import com.solvelix.kst.KstUtil;
import com.solvelix.swt.SwtUtil;
import com.solvelix.swt.WebSwtUtil;
import com.solvelix.webchat.WebSugarUtil;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import java.util.List;

import okhttp3.Call;
import org.json.JSONObject;

public class ChatListActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        Recorder.OnStateChangedListener, Pipe, com.valradex.bean.Pipe, EventListener {
    /**
     * The bottom view, chat type and chat id are static, so every instance of this screen shares
     * them.
     */
    private static ChatBottomView mBottomView;
    private static int CHAT_MED = 1;
    private static int CHAT_SWT = 2;
    private static int CHAT_KST = 4;
    private static int CHAT_WEBSWT = 5;
    private static int CHAT_WEBSUGAR = 6;
    private static int chatType;
    public static boolean ISMEDCHAT = true;
    private int departmentType;
    private int departmentTypeChild;
    private TextView nameTitle;
    private String dname;
    private String docId;
    private int from;
    /**
     * -1 means no SWT user yet. SWT fetches require a positive id.
     */
    private int SWTUserId = -1;
    private boolean mJustCreated;
    public static long mChatId;
    private View chatHeadShowHospital;
    private ChatListActivity mInstance;
    private String[] CALL_PHONE_PERMISSION = {Manifest.permission.CALL_PHONE};//申请拨打电话权限
    public static String phoneNum;
    public static String questringId;
    private String swtChatId;
    private String swtWebUrl;
    private String swtHname;
    private String swtWebJs;
    private String webSwtHId;
    private WebView chatWebview;
    private HttpBusiness httpBusiness;

    /**
     * These methods are called from page JavaScript, not from Java. Each one forwards its
     * arguments to the SDK helpers.
     */
    private class JsInterface {
        @JavascriptInterface
        public void getParam(String ci, String si, String sid, String cwId, String caseId, long uGid){
            MLog.info("getParam ci  ci:" + ci +" si:" + si +"sid:" + sid+" cwId:" + cwId +" name:" + caseId);
            // The static mChatId in effect at call time is passed along, so the page's parameters
            // are tied to the current chat.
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
     * Passes the SWT hospital, url, chat id and injected script to WebChatActivity, then finishes
     * so this screen is not left beneath it.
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
    /**
     * Only the KST, web SWT and web Sugar chat types load a page. For any other chatType the
     * WebView stays empty.
     */
    private void enterWebview(){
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
        webSettings.setAppCachePath(this.getDir("appcache", 0).getPath());
        webSettings.setDatabasePath(this.getDir("databases", 0).getPath());
        webSettings.setGeolocationDatabasePath(this.getDir("geolocation", 0).getPath());
        webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        
        ChatWebBrowserWebClient webViewClient = new ChatWebBrowserWebClient(this);
        chatWebview.setWebViewClient(webViewClient);
        //每次重新加载网络数据
        chatWebview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        chatWebview.setWebChromeClient(new MedBrowserWebChromeClient());

        // setAcceptThirdPartyCookies exists only from API 21, so older versions fall back to
        // accepting cookies globally.
        if (Build.VERSION.SDK_INT >= 21) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(chatWebview, true);
        } else {
            CookieManager.getInstance().setAcceptCookie(true);
        }

        // The bridge must be registered before loadUrl so the page can call it. The name
        // "SolvelixJavascriptBridge" must match the one used in the script built by decodePp().
        chatWebview.addJavascriptInterface(new JsInterface(), "SolvelixJavascriptBridge");
        if(chatType == CHAT_KST){
            chatWebview.loadUrl(KstUtil.URL_IM);
        }else if(chatType == CHAT_WEBSWT){
            chatWebview.loadUrl(WebSwtUtil.URL_IM);
        }else if(chatType == CHAT_WEBSUGAR){
            chatWebview.loadUrl(WebSugarUtil.URL_IM);
        }
    }
    /**
     * Does nothing until the WebView exists. It picks the same URL per chat type as enterWebview.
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
    public void decodePp(){
        if(chatWebview!=null){
            // Runs the page function named by WebSwtUtil.jsGetPpMethodName on encodedPp and passes
            // the result back through the bridge to JsInterface.decodePp, which stores it with
            // WebSwtUtil.setPp. encodedPp sits inside single quotes, so it must contain no single
            // quote or the script will not parse.
            chatWebview.loadUrl("javascript:{ window.SolvelixJavascriptBridge.decodePp("+WebSwtUtil.jsGetPpMethodName+"('"+WebSwtUtil.encodedPp+"'))}");
        }
    }

    public Dialog CheckCodeDialog;
    private void showCheckCodeDialog(String url){
        MLog.error("showCheckCodeDialog  touch :" + url);
        // The dialog is built once and reused. Each call replaces the touch listener and reloads
        // the image from the new url.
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
                        int max =(int)(x - left) * 300 / (right - left);
                        int may =(int)y * 200 / (bottom - top);
                        MLog.error("showCheckCodeDialog   max:" + max +" may:" + may);
                        SwtUtil.newsid(max + "_" + may);
                    }
                        break;
                    default:
                        break;
                }
                // Returning false lets the touch continue to the view's other handlers.
                return false;
            }
        });
        Glide.with(getApplicationContext())
                .load(url)
                .skipMemoryCache(true)//不做内存缓存
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(image);
    }
    @Override
    protected void onNewIntent(Intent intent) {
        // ISMEDCHAT is cleared just before the check below, so SwtUtil.onSuspend always runs for
        // the current SWTUserId when a new intent arrives.
        ISMEDCHAT = false;
        questringId = null;
        mBottomView.setTalkEditGone(true, "");
        if(!ISMEDCHAT){
            SwtUtil.onSuspend(SWTUserId);
        }
        from = intent.getIntExtra("from", 0);
        // getExtras() is dereferenced directly, so every intent delivered here must carry an
        // extras bundle.
        departmentType = intent.getExtras().getInt("type");
        departmentTypeChild = intent.getExtras().getInt("typeChild");
        docId = null;
        // Chats opened with from == 2 take their id from "swt_chatid"; all others use "chatId". A
        // missing extra gives 0.
        if(from == 2){
            mChatId = intent.getLongExtra("swt_chatid", 0);
        }else {
            mChatId = intent.getLongExtra("chatId", 0);
        }

        dname = intent.getStringExtra("dname");
        MLog.error("onNewIntent  from:"+ from + "  mChatId" + mChatId + "  "+ intent.getIntExtra("from_swt", 0));
        nameTitle.setText(dname);
        mJustCreated = true;
        // With no chat id, only the title is updated and the chat state stays reset.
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
            Handler chatHandler = new Handler();
            chatHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Runs 2 seconds after the doctor info request. The second argument is true
                    // only when the account string is non-empty.
                    HiChatSdk.pullChatMessage(Config.getUserAccount(), Config.getUserAccount().length()>0?true:false);
                }
            }, DELAY);
        }else if(from == 2){
            ISMEDCHAT = false;
            chatType = CHAT_SWT;
            int fromDetail = intent.getIntExtra("from_swt", 0);
                // The SWT chat is fetched and text-only mode set only when from_swt is neither 2
                // nor 3 and an SWT user id exists. The initial -1 blocks it.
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
        // The notification id is the chat id cast to int, so only its low 32 bits are used.
        NewMsgService.clearNoti((int)mChatId);
        MedSysWinUtil.hidePopupWindow(0);
        // mChatId is nonzero here because of the early return above, so this check always passes.
        if(ISMEDCHAT || mChatId != 0)
            isPayConsultationsClose(mChatId+"");
    }

    public void bindPntokenUserId() {
        BindPnTokenUserId bindpntoken = new BindPnTokenUserId();
        bindpntoken.setUserid(String.valueOf(MedPreference.getMedUserId(this)));
        bindpntoken.setDeviceid(MedPreference.getMedActivateId(this));
        String pnToken = Config.getPnToken();
        bindpntoken.setToken(pnToken);
        // switchType tags each request sent through requestChat: 1 doctor by chat id, 2 hospital
        // info, 4 push token bind, 8 city lookup.
        bindpntoken.switchType = 4;
        // The bind request goes out only with a non-empty push token. Either way, the token state
        // is tracked for analytics.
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

    //根据医院Id加载主治医生
    private void loadingDoctorInfo(int hospitaltype, int hospitaltype2, String hosiptalId) {
        ChatHospitalInfo chatHospitalInfo = new ChatHospitalInfo();
        chatHospitalInfo.setType(hospitaltype);
        chatHospitalInfo.setTypechild(hospitaltype2);
        chatHospitalInfo.setAddrdetail(MedPreference.getAddrDetail(this));
        chatHospitalInfo.setDeviceid(MedPreference.getMedActivateId(this));
        chatHospitalInfo.setAppid(BuildConfig.APPID);
        // The hospital id travels in the step field.
        chatHospitalInfo.setStep(hosiptalId);
        chatHospitalInfo.switchType = 2;
        httpBusiness.requestChat(this, chatHospitalInfo, this);
    }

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
        chatDoctorInfoByChatId.switchType = 1;
        httpBusiness.requestChat(this, chatDoctorInfoByChatId, this);
    }

    // 获取对话顶部的电话和微信联系方式
    private void getChatBtnInfo(int hospitalType, String medid, String swthid) {
        MLog.info("getChatBtnInfo url: " + ISMEDCHAT + mChatId + questringId);
        // A med chat with neither a chat id nor a question id has nothing to look up, so no
        // request is sent.
        if (ISMEDCHAT && mChatId == 0 && questringId == null)
            return;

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
                        // Hospital type 0 shows the header for the med hospital id; any other type
                        // uses the SWT hospital id.
                        if(hospitalType == 0){
                            showHeadShowHospital(medid, hospitalType, chatbtn_wxlink, chatbtn_tel);
                        }else {
                            showHeadShowHospital(swthid, hospitalType, chatbtn_wxlink, chatbtn_tel);
                        }
                        // Links are cached only for a real chat id. A false result stores empty
                        // strings for that chat.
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

    private void showHeadShowHospital(String swtHid, int hospitalType, String chatbtnWxlink, String chatbtnTel) {
        chatHeadShowHospital.setVisibility(View.VISIBLE);
        View imgWeiXin = chatHeadShowHospital.findViewById(R.id.head_weixin);
        final String tel = chatbtnTel;
        final String hid = swtHid;
        final int htype = hospitalType;
        View phoneNumber = chatHeadShowHospital.findViewById(R.id.head_phone_number);
        phoneNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The call dialog reads the static phoneNum when it is confirmed, not the captured
                // tel. A later click on another instance changes the number dialled.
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
                // ACTION_CALL needs CALL_PHONE granted, so the dialog is offered only in
                // onGranted. A denial, permanent or not, is only logged.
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
}
