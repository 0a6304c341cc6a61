/*
 * Registration screen that collects a username and password, checks them, and sends a Register
 * request (switchType 1) through HttpBusiness, with this activity as the Pipe callback. On success
 * it returns the entered credentials to the caller with result code 2 and finishes. In onCreate,
 * if the stored activation id equals "activate_failed" (ignoring case), it starts
 * SplashPresenter's activation and location loading. That stored id is read again as the request's
 * deviceid when register runs. Touches that reach the activity hide the soft keyboard for both
 * fields.
 */
package com.valradex.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.githang.statusbar.StatusBarCompat;
import com.valradex.R;
import com.valradex.bean.MobileCodeResult;
import com.valradex.bean.MobileVerifyResult;
import com.valradex.bean.Pipe;
import com.valradex.bean.Register;
import com.valradex.bean.RegisterResult;
import com.valradex.bean.ResponseBean;
import com.valradex.business.HttpBusiness;
import com.valradex.hichat.util.MLog;
import com.valradex.preference.MedPreference;
import com.valradex.presenter.SplashPresenter;
import com.valradex.utils.MixPanelUtil;
import com.valradex.utils.RegExUtil;
import com.valradex.view.ProgressLoading;

public class UserRegisterActivity extends BaseActivity implements View.OnClickListener, Pipe, CompoundButton.OnCheckedChangeListener {

    private EditText registerUsername;
    private EditText registerPwd;
    private ImageView registerShowPwd;
    private CheckBox agreementCheck;
    private TextView registerBtn;
    private TextView toolbarTitle;
    private ImageView userNameDelete;
    private ImageView back;
    private HttpBusiness httpBusiness;
    private String phoneNumber = "";
    /**
     * Kept as fields so that complete can put the submitted values into the result intent after
     * the asynchronous reply.
     */
    private String userNameString;
    private String pwdString;
    private boolean userAgreementChecked = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_user_register);
        StatusBarCompat.setStatusBarColor(UserRegisterActivity.this, ContextCompat.getColor(UserRegisterActivity.this, R.color.toolbar_child_bg_color), true);
        initView();
        httpBusiness = HttpBusiness.getInstance();
        // The comparison ignores case, so any casing of "activate_failed" triggers the reload.
        if (MedPreference.getMedActivateId(this).equalsIgnoreCase("activate_failed")) {
            SplashPresenter splashPresenter = new SplashPresenter(this);
            splashPresenter.loadingActivateAndLocation(this);
        }
    }

    private void initView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        toolbarTitle.setText(getResources().getString(R.string.register));
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        back = (ImageView) findViewById(R.id.toolbar_back);
        back.setOnClickListener(this);
        registerUsername = (EditText) findViewById(R.id.layout_register_username);
        // Shows the clear icon only while the field holds text, for example after the first
        // character is typed, and hides it again when the field is emptied. The icon is found
        // below, before the user can type.
        registerUsername.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length()>0){
                    userNameDelete.setVisibility(View.VISIBLE);
                }else {
                    userNameDelete.setVisibility(View.GONE);
                }
            }
        });
        registerPwd = (EditText) findViewById(R.id.layout_register_pwd);
        userNameDelete = (ImageView) findViewById(R.id.layout_register_username_delete);
        userNameDelete.setOnClickListener(this);
        registerShowPwd = (ImageView) findViewById(R.id.layout_register_show_pwd);
        registerShowPwd.setOnClickListener(this);

        // Hint text gets a 15dip absolute size span over its full length. The same span object is
        // applied to both hints, and each one is wrapped in an immutable SpannedString before use.
        SpannableString spHint = new SpannableString("请使用6位以上的数字字母组合");
        AbsoluteSizeSpan hintSize = new AbsoluteSizeSpan(15, true);
        spHint.setSpan(hintSize, 0, spHint.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannedString hint = new SpannedString(spHint);
        registerUsername.setHint(hint);

        SpannableString spHint2 = new SpannableString("请输入密码");
        spHint2.setSpan(hintSize, 0, spHint2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannedString hint2 = new SpannedString(spHint2);
        registerPwd.setHint(hint2);


        agreementCheck = (CheckBox) findViewById(R.id.layout_register_user_agreement);
        registerBtn = (TextView) findViewById(R.id.layout_register_btn);
        // The button stays enabled. The agreement box is checked inside register() instead.
        registerBtn.setEnabled(true);
        registerBtn.setOnClickListener(this);
        agreementCheck.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_register_btn:
                register();
                break;
            case R.id.layout_register_show_pwd:
                // pwdShown describes the state before this tap. False switches the field to
                // visible text, true switches it back to masked, and the flag is flipped
                // afterwards.
                if (!pwdShown) {
                    registerPwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    registerPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                // After the input type changes, the cursor is moved back to the end of the current
                // text.
                registerPwd.setSelection(registerPwd.getText().length());
                pwdShown = !pwdShown;
                break;
            case R.id.toolbar_back:
                this.finish();
                break;

            case R.id.layout_register_username_delete:
                registerUsername.setText("");
                break;
        }
    }

    private void register() {
        Log.i("RegisterLog", "register");
        // The checks run in order (agreement, empty fields, username format, password format), and
        // the first failure shows its toast and stops.
        if (!agreementCheck.isChecked()) {
            Toast.makeText(UserRegisterActivity.this, "请勾选用户协议", Toast.LENGTH_SHORT).show();
            return;
        }
        final Register register = new Register();
        userNameString = registerUsername.getText().toString().trim();
        pwdString = registerPwd.getText().toString().trim();
        // Both values are trimmed before these checks, so input made only of spaces counts as
        // empty.
        if (TextUtils.isEmpty(userNameString) || TextUtils.isEmpty(pwdString)) {
            Toast.makeText(UserRegisterActivity.this, "账号或者密码不能为空", Toast.LENGTH_SHORT).show();
            return;
        }

        if (!RegExUtil.isUserName(userNameString)) {
            Toast.makeText(UserRegisterActivity.this, "请使用6位以上的数字字母组合", Toast.LENGTH_SHORT).show();
            return;
        }

        if (!RegExUtil.isUserName(pwdString)) {
            Toast.makeText(UserRegisterActivity.this, "密码为字母数字组合，长度介于6-30", Toast.LENGTH_SHORT).show();
            return;
        }
        register.setUsername(userNameString);
        register.setPassword(pwdString);
        // City fields are sent as empty strings. The device id and address detail come from
        // preferences as they are when register runs.
        register.setCity("");
        register.setCity2("");
        register.setDeviceid(MedPreference.getMedActivateId(UserRegisterActivity.this));
        register.setAddrdetail(MedPreference.getAddrDetail(this));
        // 1 is the value getResultClass maps to RegisterResult.
        register.switchType = 1;
        httpBusiness.request(this, register, this);
        ProgressLoading.showProgressDlg("", this);
    }

    @Override
    public void complete(ResponseBean responseBean) {
        ProgressLoading.stopProgressDlg();
        if (responseBean instanceof RegisterResult) {
            if (responseBean.isResult()) {
                Toast.makeText(UserRegisterActivity.this, "注册成功", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent();
                intent.putExtra("username", userNameString);
                intent.putExtra("pwd", pwdString);
                // Result code 2, with extras "username" and "pwd" holding the trimmed values that
                // were submitted.
                setResult(2, intent);
                MixPanelUtil.getInstance(this).track("注册(成功)");
                UserRegisterActivity.this.finish();
            } else {
                Toast.makeText(UserRegisterActivity.this, responseBean.getErrorMsg(), Toast.LENGTH_SHORT).show();
            }
        } else {
            // A response that is not a RegisterResult only shows its error message, whatever its
            // result flag says.
            Toast.makeText(UserRegisterActivity.this, responseBean.getErrorMsg(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void completeFailed(String error) {
        ProgressLoading.stopProgressDlg();
        MLog.info("completeFailed  error" + error);
        Toast.makeText(UserRegisterActivity.this, error, Toast.LENGTH_SHORT).show();
    }

    @Override
    public ResponseBean getResultClass(int switchType) {
        // Maps 1 to RegisterResult, 3 to MobileVerifyResult and 0 to MobileCodeResult. Any other
        // value returns null.
        switch (switchType) {
            case 1:
                return new RegisterResult();
            case 3:
                return new MobileVerifyResult();
            case 0:
                return new MobileCodeResult();
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(registerUsername.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(registerPwd.getWindowToken(), 0);
        return true;
    }

    /**
     * Tracks whether the password field currently shows plain text. It starts false, matching
     * masked input.
     */
    boolean pwdShown = false;

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        switch (compoundButton.getId()) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
