/*
 * Account and password login screen, with optional WeChat authorization and a link to
 * registration. A login is checked for empty fields and then sent through HttpBusiness with this
 * activity as the Pipe callback. getResultClass supplies the LoginResult that complete() casts
 * back. On success complete() stores the user id, name, VIP flag and swt user id in preferences,
 * logs into HiChatSdk, starts NewMsgService after five seconds and closes. For WeChat, weixinLogin
 * sets wxLogin before handing off. onResume then closes the screen if a user id has been stored by
 * the time the user returns. Registration returns credentials through request code 2 and logs in
 * with them automatically.
 */
package com.valradex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.githang.statusbar.StatusBarCompat;
import com.valradex.BuildConfig;
import com.valradex.Data.MedUrl;
import com.valradex.R;
import com.valradex.bean.Login;
import com.valradex.bean.LoginResult;
import com.valradex.bean.Pipe;
import com.valradex.bean.ResponseBean;
import com.valradex.business.HttpBusiness;
import com.valradex.hichat.HiChatSdk;
import com.valradex.hichat.util.MLog;
import com.valradex.preference.MedPreference;
import com.valradex.presenter.SplashPresenter;
import com.valradex.receiver.NewMsgService;
import com.valradex.utils.MixPanelUtil;
import com.valradex.view.ProgressLoading;
import com.valradex.widget.PropertyAnimation;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class LoginActivity extends BaseActivity implements View.OnClickListener, Pipe, CompoundButton.OnCheckedChangeListener {

    private ImageView WxLogin;
    private EditText accountText, pwdText;
    private IWXAPI api;
    private ImageView back;
    /**
     * Username from the last submitted login. complete() stores it because the result bean carries
     * only ids.
     */
    private String userName;
    private HttpBusiness httpBusiness;
    private TextView mainAccountLoginBtn;
    private PropertyAnimation propertyAnimation;
    private ImageView mIv;
    private RelativeLayout mHiddenLayout;

    private TextView toolbarTitleRight;

    /**
     * Set just before the WeChat request is sent, so the next onResume knows the user is returning
     * from the authorization flow.
     */
    private boolean wxLogin = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_login);
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this,R.color.toolbar_child_bg_color), true);
        initView();
        httpBusiness = HttpBusiness.getInstance();
        // The API object is created after initView, but it is only used on a click, so the view
        // setup does not depend on it.
        api = WXAPIFactory.createWXAPI(getApplicationContext(), MedUrl.WXAPP_ID, true);
    }

    private void initView() {
        mainAccountLoginBtn = (TextView) findViewById(R.id.layout_login_account_longin_btn);
        mainAccountLoginBtn.setOnClickListener(this);
        mIv = (ImageView) findViewById(R.id.layout_login_account_longin_more);
        mHiddenLayout = (RelativeLayout) findViewById(R.id.layout_login__3rd_login);
        propertyAnimation = new PropertyAnimation(LoginActivity.this);
        mIv.setOnClickListener(this);
        WxLogin = (ImageView) findViewById(R.id.layout_3rd_login_wx);

        View moreLayout = findViewById(R.id.layout_login_account_longin_more_layout);
        // Builds with APPID 7 or higher hide the WeChat button and the expand control that reveals
        // the third-party login area.
        if (BuildConfig.APPID >= 7) {
            WxLogin.setVisibility(View.GONE);
            moreLayout.setVisibility(View.GONE);
        }

        WxLogin.setOnClickListener(this);
        toolbarTitleRight = (TextView) findViewById(R.id.toolbar_title_right);
        toolbarTitleRight.setOnClickListener(this);

        back = (ImageView) findViewById(R.id.toolbar_back);
        back.setOnClickListener(this);

        accountText = (EditText) findViewById(R.id.account_longin_username);
        pwdText = (EditText) findViewById(R.id.account_longin_pwd);
        SpannableString ss = new SpannableString("请输入账号");
        // The second argument makes 15 a dip size, so the hints keep that size whatever the
        // fields' own text size is. One span object is reused for both hints.
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(15, true);
        ss.setSpan(ass, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        accountText.setHint(new SpannedString(ss));
        SpannableString ss2 = new SpannableString("请输入密码");
        ss2.setSpan(ass, 0, ss2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        pwdText.setHint(new SpannedString(ss2));

        // Retries activation and location loading when the stored activate id reads
        // "activate_failed" in any letter case. This assumes getMedActivateId returns non-null.
        if (MedPreference.getMedActivateId(this).equalsIgnoreCase("activate_failed")) {
            SplashPresenter sp = new SplashPresenter(LoginActivity.this);
            sp.loadingActivateAndLocation(this);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.toolbar_back:
                finish();
                break;
            case R.id.layout_login_account_longin_btn:
                loginHttpBusiness(accountText.getText().toString(), pwdText.getText().toString());
                break;
            case R.id.layout_3rd_login_wx:
                weixinLogin();
                break;
            case R.id.toolbar_title_right:
                startActivityForResult(new Intent(this, UserRegisterActivity.class), 2);
                break;

            case R.id.layout_login_account_longin_more:

                // Toggles on the current visibility. A GONE panel opens and the arrow icon
                // animates open, and anything else closes both.
                if (mHiddenLayout.getVisibility() == View.GONE) {
                    propertyAnimation.animateOpen(mHiddenLayout);
                    propertyAnimation.animationIvOpen(mIv);
                } else {

                    propertyAnimation.animateClose(mHiddenLayout);
                    propertyAnimation.animationIvClose(mIv);

                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

    }

    @Override
    public void onResume() {
        super.onResume();

        // A positive stored user id means the WeChat login was completed elsewhere while this
        // screen was in the background.
        if (wxLogin && MedPreference.getMedUserId(this.getApplicationContext()) > 0) {
            finish();
        }
        // Cleared on every resume so that a later, unrelated resume never closes the screen.
        wxLogin = false;
    }

    // 微信登录
    private void weixinLogin() {
        wxLogin = true;
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // The state value is sent with the authorization request and returned by WeChat with its
        // response.
        req.state = "wechat_sdk_demo_test";
        api.sendReq(req);
    }

    private void loginHttpBusiness(String username, String pwd) {
        if (TextUtils.isEmpty(username)) {
            Toast.makeText(this, "账号不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(pwd)) {
            Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        Login bean = new Login();
        bean.setUsername(username);
        bean.setPassword(pwd);

        // The request is asynchronous. The result arrives later in complete() or completeFailed(),
        // and both close the progress dialog opened just below.
        httpBusiness.request(this, bean, this);

        ProgressLoading.showProgressDlg("", LoginActivity.this);

        userName = username;
    }

    @Override
    public void complete(ResponseBean responseBean) {
        ProgressLoading.stopProgressDlg();

        if (responseBean.isResult()) {
            // The cast is valid because getResultClass hands the HTTP layer a LoginResult to fill.
            LoginResult result = (LoginResult) responseBean;
            if (result.getMsg() == null) {
                Toast.makeText(this, "登录失败请重试", Toast.LENGTH_SHORT).show();
                return;
            }
            // msg holds the numeric user id, and swtuid below must also be a decimal string.
            // Otherwise Integer.valueOf throws.
            MedPreference.setMedUserId(this, Integer.valueOf(result.getMsg()));
            MedPreference.setMedUsername(this, userName);
            MedPreference.setVipUser(this, true);
            MedPreference.setSwtUserId(this, Integer.valueOf(result.getSwtuid()));
            HiChatSdk.logIn(result.getMsg());
            // Scheduled before finish(). The delayed task still runs after the activity closes,
            // because the Handler keeps it.
            getMedHistory();
            MixPanelUtil.getInstance(this).track("登录(成功)");
            this.finish();
        } else {
            Toast.makeText(this, responseBean.errorMsg, Toast.LENGTH_SHORT).show();
        }
    }

    private void getMedHistory() {
        Handler handler = new Handler();
        // The Handler is built on the calling thread, here the UI thread, so the service starts
        // from there 5000 ms later with type 3.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(LoginActivity.this, NewMsgService.class);
                intent.putExtra("type", 3);
                LoginActivity.this.startService(intent);
            }
        }, 5000);

    }

    @Override
    public void completeFailed(String error) {
        ProgressLoading.stopProgressDlg();
        MLog.info("completeFailed  error" + error);
        Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
    }

    @Override
    public ResponseBean getResultClass(int position) {
        // Returns a fresh LoginResult for every position, so each response parses into a new
        // object.
        return new LoginResult();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        MLog.info(" onActivityResult requestCode" + requestCode + "  " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                break;
            // Request code 2 is the registration screen started from the toolbar. A non-empty
            // returned username triggers an automatic login. A missing pwd is then stopped by the
            // empty-password check.
            case 2:
                if (data != null) {
                    String username = data.getStringExtra("username");
                    String pwd = data.getStringExtra("pwd");
                    if (!TextUtils.isEmpty(username)) {
                        loginHttpBusiness(username, pwd);
                    }
                }
                break;
            default:
                break;
        }
    }
}
