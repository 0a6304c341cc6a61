/*
 * Launch screen that gates the app on the user's agreement. On first run it stores the launch time
 * in seconds. While the stored protocol value is null it shows a modal protocol dialog; otherwise,
 * or if reading preferences throws, it initializes the SDKs and forwards to the guide pages or the
 * main screen. Agreeing stores "agree" and then takes the same init-and-forward path. The class
 * also holds code that fetches, caches and shows a clickable splash ad, and a one-second countdown
 * whose finish forwards as well.
 */
package com.valradex.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AlertDialog;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.ScrollingMovementMethod;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.valradex.BuildConfig;
import com.valradex.Data.MedUrl;
import com.valradex.R;
import com.valradex.app.MyVolley;
import com.valradex.hichat.HiChatSdk;
import com.valradex.hichat.util.DeviceInfo;
import com.valradex.hichat.util.MLog;
import com.valradex.preference.MedPreference;
import com.valradex.presenter.SplashPresenter;
import com.valradex.utils.DefaultExceptionHandler;
import com.valradex.utils.LocalH5Util;
import com.valradex.utils.Location;
import com.valradex.utils.MixPanelUtil;
import com.valradex.utils.NetUtil;
import com.solvelix.swt.ThreadPoolUtil;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.TbsDownloader;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONObject;

/**
 *  SplashActivity启动页
 */
public class SplashActivity extends Activity {

    /**
     * Holds the protocol dialog built by showProtocolDialog; the back-key listener and the agree
     * button both read it.
     */
    private AlertDialog ageDialog;
    private IWXAPI iwxapi;
    private TextView pass_ads;
    private ImageView splash_ads;
    private View splash_logo_layout;
    private boolean isRunning = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        Log.i("zlf","");

        pass_ads=(TextView)findViewById(R.id.pass_ads);
        // The skip button forwards and then cancels the countdown, so onFinish cannot forward a
        // second time.
        pass_ads.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goNextlActivity();
                cancelTimer();
            }
        });

        try {
            // A stored value of 0 means no launch has been recorded. The first launch stores
            // milliseconds divided by 1000, for example 5,000 ms becomes 5.
            if(MedPreference.getFirstLaunch(this) == 0){
                MedPreference.setFirstLaunch(this, System.currentTimeMillis()/1000);
            }
            Log.i("zlf","wxapi.MedPreference "+MedPreference.getUserProtocol(this));
            // A null protocol value means the user has not agreed yet, so init is held back until
            // the agree button runs it.
            if (MedPreference.getUserProtocol(this) == null) {
                showProtocolDialog();
            } else {
                init();
                goNextlActivity();
            }
        }catch (Exception e){
            // If reading preferences throws, the app carries on as if the user had agreed: it
            // initializes and forwards.
            init();
            goNextlActivity();
        }
    }

    private void goNextlActivity(){
        // When the guide flag is set the guide pages open, otherwise the main screen opens. finish
        // removes the splash screen from the back stack either way.
        if(MedPreference.getGuidePageShowFlag(this)){
            Intent intent = new Intent(this, GuidePagesActivity.class);
            startActivity(intent);
            finish();
        }
        else {
            Intent intent = new Intent(SplashActivity.this, MedMainActivity.class);
            startActivity(intent);
            finish();
        }
    }
    @Override
    public void onPause(){
        super.onPause();
    }

    @Override
    public void onResume(){
        super.onResume();
    }

    public void isShowAds(){//判断是否加开屏广告
        String url= MedUrl.SPLASH_ADS_URL;
        String px=DeviceInfo.getScreenWidthHeight(getApplicationContext());
        // Splits the size string on "*", with width at index 0 and height at index 1; for example
        // "1080*1920" gives width 1080 and height 1920.
        String[] screenSize=px.split("\\*");
        // When online it requests a fresh ad; when offline it replays the last response cached in
        // preferences.
        if(NetUtil.getNetworkState(getApplicationContext())) {
            String[] location = Location.getJingwei(getApplicationContext());
            String jingdu=location[0];
            String weidu=location[1];
            OkHttpUtils.get()
                    .addParams("type","home")
                    .addParams("jingdu",jingdu)
                    .addParams("weidu",weidu)
                    .addParams("width",""+screenSize[0])
                    .addParams("height",""+screenSize[1])
                    .addParams("verison", "138")
                    .addParams("appid",""+ BuildConfig.APPID)
                    .url(url)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e) {getAdsResult(null);}
                        @Override
                        public void onResponse(String response) {
                            getAdsResult(response);
                        }
                    });
        }else{
            getAdsResult(MedPreference.getSplashAds(getApplicationContext()));
        }


    }

    public void getAdsResult(String str){
        if(str==null){
            return;
        }
        // Every non-null response is cached before it is parsed, so an offline launch later
        // replays it even if parsing fails.
        MedPreference.setSplashAds(getApplicationContext(), str);
        String url=null;
        String img=null;
        boolean needShow=false;
        try {
            JSONObject jsonObj = new JSONObject(str);
            int res = jsonObj.getInt("res");
            JSONObject data = jsonObj.getJSONObject("data");
            data=data.getJSONObject("ad");
            String statUrl = null;
            // The ad counts as showable only when data.ad has a non-null tagId and statUrl, img,
            // type and url all read without error. Any missing key throws, and the catch leaves
            // needShow false.
            if(!data.isNull("tagId")) {
                String tagId = data.getString("tagId");
                statUrl = data.getString("statUrl");
                img = data.getString("img");
                String type = data.getString("type");
                url = data.getString("url");
                needShow=true;
            }
            MLog.info("getAdsResult url: "+url+"statUrl:"+statUrl);
        } catch (Exception e) {
            MLog.info("getAdsResult onError: "+e.toString());
            needShow=false;
        }
        if(needShow){
            // Swaps the logo for the ad image. The image skips Glide's memory cache but is kept in
            // its disk cache.
            splash_logo_layout.setVisibility(View.GONE);
            splash_ads.setVisibility(View.VISIBLE);
            Glide.with(getApplicationContext())
                    .load(img)
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(splash_ads);

            final String gotourl=url;
            splash_ads.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MixPanelUtil.getInstance(SplashActivity.this).track("启动页广告_点击");
                    Intent intent=null;
                    // For APPID 3 or 4, the url is split on "&redirect=". With exactly two parts,
                    // for example "a&redirect=b", it fires a GET to "a" and ignores the response,
                    // then opens "b". Otherwise the whole url is opened.
                    if(BuildConfig.APPID == 4 || BuildConfig.APPID == 3){
                        intent = new Intent(SplashActivity.this,WebChatListActivity.class);
                        String[] arr = gotourl.split("&redirect=");
                        if (arr.length == 2){
                            intent.putExtra("html5url",arr[1]);
                            OkHttpUtils.get().url(arr[0]).build().execute(new StringCallback() {
                                @Override
                                public void onError(Call call, Exception e) {

                                }

                                @Override
                                public void onResponse(String response) {

                                }
                            });
                        }else{
                            intent.putExtra("html5url",gotourl);
                        }
                    }
                    // The "gomain" extra is set to true before the target opens, and the splash
                    // screen then finishes.
                    intent.putExtra("gomain",true);
                    SplashActivity.this.startActivity(intent);
                    SplashActivity.this.finish();
                }
            });
        }
    }


    /**
     * Runs for 1000 ms with a 1000 ms interval. onTick shows whole seconds left, for example 1000
     * / 1000 shows "1s", and onFinish forwards.
     */
    CountDownTimer timer = new CountDownTimer(1000, 1000){
        @Override
        public void onTick(long millisUntilFinished) {
            if(pass_ads!=null) {
                pass_ads.setText(millisUntilFinished / 1000 + "s 跳过");
            }
        }
        @Override
        public void onFinish() {
            goNextlActivity();
        }
    };

    /**
     * This registers the app with the WeChat SDK under MedUrl.WXAPP_ID, so later calls can go
     * through iwxapi.
     */
    private void regToWx() {
        iwxapi = WXAPIFactory.createWXAPI(this, com.valradex.Data.MedUrl.WXAPP_ID, true);
        // 将该app注册到微信
        iwxapi.registerApp(com.valradex.Data.MedUrl.WXAPP_ID);
    }


    private void getLocationandUpdate(){
        // The application context is given to LocalH5Util before its update check runs. After
        // that, SplashPresenter loads activation and location data.
        LocalH5Util.setHandler(getApplicationContext());
        LocalH5Util.isUpdateLocalH5();
        SplashPresenter splashPresenter=new SplashPresenter(SplashActivity.this);
        splashPresenter.loadingActivateAndLocation(this);
    }

    /**取消倒计时*/
    private void cancelTimer(){
        // Cancelling also clears isRunning.
        if(timer!=null) {
            timer.cancel();
            isRunning = false;
        }
    }
    @Override
    protected void onDestroy() {
        // Cancels before destruction so a pending onFinish cannot start another activity once the
        // splash screen is gone.
        cancelTimer();
        super.onDestroy();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 forwards whatever the result code is; every other request goes to the
        // superclass.
        if(requestCode == 1){
            goNextlActivity();
        }else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 初始化插件
     */
    private void init() {
        // Runs only after agreement, or on the exception path. It starts location, the chat SDK
        // keyed by APPID, Volley, the X5 web core with empty callbacks and its download check, and
        // the thread pool. Then it runs the location and update step, registers with WeChat, sets
        // the crash handler and logs a launch event.
        Location.startBaiduLocation(getApplication());
        HiChatSdk.init(getApplicationContext(), BuildConfig.APPID);
        MyVolley.init(getApplicationContext());
        com.tencent.smtt.sdk.QbSdk.initX5Environment(this, new com.tencent.smtt.sdk.QbSdk.PreInitCallback() {
            @Override
            public void onCoreInitFinished() {

            }

            @Override
            public void onViewInitFinished(boolean b) {

            }
        });
        com.tencent.smtt.sdk.TbsDownloader.needDownload(getApplicationContext(), false);
        ThreadPoolUtil.getInstance().init(this);

        getLocationandUpdate();

        Log.i("zlf","wxapi.regToWx ");
        regToWx();
        // Replaces the process-wide default uncaught-exception handler each time init runs.
        Thread.setDefaultUncaughtExceptionHandler(new DefaultExceptionHandler(getApplicationContext()));
        MixPanelUtil.getInstance(this).track("APP启动");
    }

    /**
     * 隐私政策和用户协议弹窗
     */
    private void showProtocolDialog(){
        ageDialog = new AlertDialog.Builder(this, R.style.Theme_pop_dialog).create();
        ageDialog.setCanceledOnTouchOutside(false);
        // Neither an outside tap nor cancel closes the dialog, and the key listener below also
        // consumes the back key.
        ageDialog.setCancelable(false);
        ageDialog.show();
        Window window = ageDialog.getWindow();
        // The content is set after show(), so it replaces the default layout that AlertDialog
        // installs when it is shown.
        window.setContentView(R.layout.dialog_protocol_layout);
        final TextView privacyPolicy= (TextView) window.findViewById(R.id.dialog_privacy_policy);
        final TextView userProtocol = (TextView) window.findViewById(R.id.dialog_user_protocol);
        final TextView content = (TextView) window.findViewById(R.id.dialog_protocol_content);
        TextView unagreeView = (TextView) window.findViewById(R.id.dialog_protocol_unagree);
        TextView agreeView = (TextView) window.findViewById(R.id.dialog_protocol_agree);
        SpannableString spannableString = new SpannableString(getString(R.string.user_privacy_policy));
        // Bolds the fixed character range 93 to 445 of the policy string. If the string is ever
        // shorter than 445 characters, setSpan throws.
        spannableString.setSpan(new StyleSpan(Typeface.BOLD),93,445, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        content.setText(spannableString);
        // Lets the long agreement text scroll inside its TextView.
        content.setMovementMethod(new ScrollingMovementMethod());
        privacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Acts like two tabs: the selected label turns white and the other gray. Switching
                // back rebuilds the policy text with the same bold span.
                userProtocol.setBackgroundResource(R.color.gray);
                privacyPolicy.setBackgroundResource(R.color.white);
                SpannableString spannableString = new SpannableString(getString(R.string.user_privacy_policy));
                spannableString.setSpan(new StyleSpan(Typeface.BOLD),93,445, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                content.setText(spannableString);
            }
        });
        userProtocol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                userProtocol.setBackgroundResource(R.color.white);
                privacyPolicy.setBackgroundResource(R.color.gray);
                content.setText(getString(R.string.user_protocol_details));
            }
        });
        unagreeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first two declines show a toast and the third closes the activity; counts 1
                // and 2 warn, count 3 finishes.
                unagreeTimes++;
                if(unagreeTimes>2){
                    SplashActivity.this.finish();
                }
                else {
                    Toast.makeText(SplashActivity.this, "您需要同意用户协议和隐私政策，" + "才能使用私人医生服务。", Toast.LENGTH_LONG).show();
                }
            }
        });
        agreeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ageDialog.dismiss();
                // Saving "agree" makes later launches skip the dialog and go straight to init and
                // forwarding.
                MedPreference.setUserProtocol(SplashActivity.this, "agree");
                init();
                goNextlActivity();
            }
        });


        ageDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // The back key is consumed while the dialog is showing, so it cannot be dismissed
                // that way.
                if(keyCode== KeyEvent.KEYCODE_BACK){
                    if(ageDialog!=null&&ageDialog.isShowing()){
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /**
     * The decline count is kept per activity instance, so it resets if the activity is recreated.
     */
    private int unagreeTimes=0;
    /**
     * 关闭年龄段窗口
     */
    private void ageDialogClose(String age) {
        // Closes the dialog if it exists, saves the age in preferences and sends an analytics
        // event with an "age" property. If adding the property fails, the error is logged and the
        // event is still sent.
        if (ageDialog != null) {
            ageDialog.dismiss();
        }
        MedPreference.setUserAge(this, age);
        JSONObject properties = new JSONObject();
        try {
            properties.put("age", age);
        } catch (Exception e) {
            MLog.error("Unable to add properties to JSONObject"+e);
        }
        MixPanelUtil.getInstance(this).trackProperties("用户年龄段", properties);
    }

}
