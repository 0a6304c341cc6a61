/*
 * Activity that edits one user setting picked by the "changeType" intent extra: the nickname, the
 * password, or a forgotten-password reset. onCreate copies the intent extras into fields, and
 * initView shows only the input section that matches the type. The submit button checks the input
 * and sends either an UpdateUserInfo request (switchType 2) or a ResetPassword request (switchType
 * 3) through HttpBusiness, with this activity as the Pipe callback. getResultClass maps those
 * switchType values to response bean types. complete then finishes the screen or shows the
 * server's error. Each request opens a progress dialog, which complete and completeFailed both
 * close.
 */
package com.valradex.activity;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.githang.statusbar.StatusBarCompat;
import com.valradex.R;
import com.valradex.bean.MobileVerifyResult;
import com.valradex.bean.Pipe;
import com.valradex.bean.ResetPassword;
import com.valradex.bean.ResetPasswordResult;
import com.valradex.bean.ResponseBean;
import com.valradex.bean.UpdateUserInfo;
import com.valradex.bean.UpdateUserInfoResult;
import com.valradex.business.HttpBusiness;
import com.valradex.hichat.util.MLog;
import com.valradex.preference.MedPreference;
import com.valradex.utils.RegExUtil;
import com.valradex.view.ProgressLoading;

public class UserInfoSetting extends BaseActivity implements View.OnClickListener,Pipe{


    /**
     * Values of the "changeType" extra. CHANGENAME shows the name section. CHANGEPWD and FORGORPWD
     * show the password section. CHANGEPHONE is checked only in complete.
     */
    public static final int CHANGENAME=1;//昵称
    public static final int CHANGEPWD=2;//密码
    public static final int CHANGEPHONE=5;//手机号码
    public static final int FORGORPWD = 8;//忘记密码

    private ImageView back;
    private TextView title;
    private Button submit;
    private TextView phoneNumber;//登录用的手机号码
    private View nameLayout;
    private EditText name;
    private View pwdLayout;
    private EditText pwd;
    private EditText pwd2;
    private ImageView showPwd;

    //用来识别这个页面是要用来修改什么
    public static int changeType = 0;
    /**
     * Starts false and is flipped on each tap of the eye icon before being passed to showPwd().
     */
    private boolean isShowPwd;
    private HttpBusiness httpBusiness;
    private String changeValue;
    /**
     * Written only when a successful MobileVerifyResult arrives in complete.
     */
    private long verifyCode;
    /**
     * Taken from the extras with a default of 0 and sent as decimal strings on every update, so a
     * missing extra is sent as "0".
     */
    private long cityId;
    private long city2Id;
    private String userName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_userinfo_setting_layout);
        StatusBarCompat.setStatusBarColor(UserInfoSetting.this, ContextCompat.getColor(UserInfoSetting.this, R.color.toolbar_child_bg_color), true);
        // Extras are read before initView because its switch depends on changeType. A missing
        // extra gives 0, which matches no case.
        changeType = getIntent().getIntExtra("changeType", 0);
        cityId = getIntent().getLongExtra("cityId", 0);
        city2Id = getIntent().getLongExtra("city2Id", 0);
        userName = getIntent().getStringExtra("userName");
        changeValue = getIntent().getStringExtra("value");
        initView();
        httpBusiness = HttpBusiness.getInstance();
    }


    public void initView() {
        back = (ImageView) findViewById(R.id.toolbar_back);
        back.setOnClickListener(this);
        title = (TextView) findViewById(R.id.toolbar_title);
        submit = (Button) findViewById(R.id.userinfo_setting_submit);
        submit.setOnClickListener(this);
        phoneNumber = (TextView) findViewById(R.id.userinfo_setting_phone_number);
        nameLayout = findViewById(R.id.userinfo_setting_name_layout);
        name = (EditText) findViewById(R.id.userinfo_setting_name);
        pwdLayout = findViewById(R.id.userinfo_setting_pwd_layout);
        pwd = (EditText) findViewById(R.id.userinfo_setting_pwd);
        pwd2 = (EditText) findViewById(R.id.userinfo_setting_pwd2);
        showPwd = (ImageView) findViewById(R.id.userinfo_setting_showpwd);
        showPwd.setOnClickListener(this);


        SpannableString spHint = new SpannableString("请输入新手机号码");
        AbsoluteSizeSpan hintSize = new AbsoluteSizeSpan(15, true);
        spHint.setSpan(hintSize, 0, spHint.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString spHint2 = new SpannableString("请输入验证码");
        spHint2.setSpan(hintSize, 0, spHint2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Both sections are hidden first so that only the selected one becomes visible. An
        // unmatched changeType leaves both hidden and the title unchanged.
        nameLayout.setVisibility(View.GONE);
        pwdLayout.setVisibility(View.GONE);
        switch (changeType) {
            case CHANGENAME:
                nameLayout.setVisibility(View.VISIBLE);
                name.setText(changeValue);
                title.setText("修改昵称");
                break;
            case CHANGEPWD:
                pwdLayout.setVisibility(View.VISIBLE);
                title.setText("修改密码");
                break;
            case FORGORPWD:
                pwdLayout.setVisibility(View.VISIBLE);
                title.setText("忘记密码");
                break;
        }
    }

    private void submit(){
        // A forgotten-password reset uses its own request type and skips the UpdateUserInfo setup
        // below.
        if(changeType==FORGORPWD){
            resetPassword();
            return;
        }

        final UpdateUserInfo updateUserInfo = new UpdateUserInfo();
        // 2 is the value getResultClass maps to UpdateUserInfoResult.
        updateUserInfo.switchType = 2;
        // City ids, user name and the stored user id go on every update, so the request carries
        // these caller-supplied values along with the one field being changed.
        updateUserInfo.setCityid(cityId+"");
        updateUserInfo.setCity2id(city2Id+"");
        updateUserInfo.setUsername(userName);
        updateUserInfo.setUserid(MedPreference.getMedUserId(UserInfoSetting.this)+"");
        switch (changeType){
            case CHANGENAME:
                String name=this.name.getText().toString().toString().trim();
                if(TextUtils.isEmpty(name)){
                    Toast.makeText(UserInfoSetting.this,"名字不能为空",Toast.LENGTH_SHORT).show();
                    return;
                }
                // The length is counted after trimming, so 12 characters pass and 13 are rejected.
                if(name.length()>12){
                    Toast.makeText(UserInfoSetting.this,"您设置的名字太长",Toast.LENGTH_SHORT).show();
                    return;
                }
                updateUserInfo.setName(this.name.getText().toString().trim());
                break;
            case CHANGEPWD:
                String pwd =this.pwd.getText().toString().trim();
                if(TextUtils.isEmpty(pwd)){
                    Toast.makeText(UserInfoSetting.this,"密码不能为空",Toast.LENGTH_SHORT).show();
                    return;
                }

                // The checks run in order (empty, then mismatch, then format), and the first
                // failure stops with its toast. Both entries are trimmed before comparing, so
                // "abc123 " equals "abc123".
                if(!pwd.equals(this.pwd2.getText().toString().trim())){
                    Toast.makeText(UserInfoSetting.this,"两次输入的密码不一致",Toast.LENGTH_SHORT).show();
                    return;
                }

                // The username pattern is reused for passwords. The toast describes it as letters,
                // digits and underscore, 6 to 30 characters long.
                if(!RegExUtil.isUserName(pwd)){
                    Toast.makeText(UserInfoSetting.this,"密码为字母数字下横线组合，长度介于6-30",Toast.LENGTH_SHORT).show();
                    return;
                }
                updateUserInfo.setPassword(pwd);
                break;
        }
        // A changeType that matches neither case still sends the request with only the common
        // fields set. The dialog shown next is closed by complete or completeFailed.
        httpBusiness.request(this,updateUserInfo,this);
        ProgressLoading.showProgressDlg("",this);
    }

    /**
     * Sends only the first password field, with no confirmation check, and identifies the account
     * by the userName extra. switchType 3 maps to ResetPasswordResult.
     */
    private void resetPassword(){
        final ResetPassword resetPassword = new ResetPassword();
        resetPassword.switchType = 3;

        String pwd =this.pwd.getText().toString().toString().trim();
        if(TextUtils.isEmpty(pwd)){
            Toast.makeText(UserInfoSetting.this,"密码不能为空",Toast.LENGTH_SHORT).show();
            return;
        }

        if(!RegExUtil.isUserName(pwd)){
            Toast.makeText(UserInfoSetting.this,"密码为字母数字下横线组合，长度介于6-30",Toast.LENGTH_SHORT).show();
            return;
        }
        resetPassword.setUsername(userName);
        resetPassword.setPassword(pwd);
        httpBusiness.request(this,resetPassword,this);
        ProgressLoading.showProgressDlg("",this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.toolbar_back:
                this.finish();
                break;
            case R.id.userinfo_setting_showpwd:
                isShowPwd=!isShowPwd;
                showPwd(isShowPwd);
                break;
            case R.id.userinfo_setting_submit:
                submit();
                break;
        }
    }

    /**
     * Switches only the first password field between visible and masked input. The selection is
     * then moved to the end of the text so typing continues after the existing characters.
     */
    private void showPwd(Boolean isShowPwd){
        if (isShowPwd){
            pwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            Editable editable = pwd.getText();
            Selection.setSelection(editable, editable.length());
        }else {
            pwd.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
            Editable editable = pwd.getText();
            Selection.setSelection(editable, editable.length());
        }
    }

    @Override
    public void complete(final ResponseBean responseBean) {
        ProgressLoading.stopProgressDlg();
        // Successful responses are handled by their concrete type, as chosen through
        // getResultClass.
        if (responseBean.isResult()) {
            if(responseBean instanceof UpdateUserInfoResult) {
                // The caller receives RESULT_CANCELED even after a successful update.
                this.setResult(RESULT_CANCELED);
                // A successful phone change also marks the user as a VIP in preferences.
                if (changeType == CHANGEPHONE) {
                    MedPreference.setVipUser(this, true);
                }
                UserInfoSetting.this.finish();
            }else if(responseBean instanceof MobileVerifyResult){
                if (responseBean.isResult())
                    verifyCode = ((MobileVerifyResult)responseBean).getMsg().getVcode();
            }else if(responseBean instanceof ResetPasswordResult){
                Toast.makeText(this,"修改成功",Toast.LENGTH_LONG).show();
                this.finish();
            }
        } else {
            // The server's errorMsg is shown and the screen stays open, so the user can edit and
            // submit again.
            Toast.makeText(this,responseBean.errorMsg,Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void completeFailed(String error) {
        // This handles a transport-level failure. The dialog is closed here as well, so it cannot
        // stay open after an error.
        ProgressLoading.stopProgressDlg();
        MLog.info("completeFailed  error" + error);
        Toast.makeText(this,error,Toast.LENGTH_SHORT).show();
    }

    @Override
    public ResponseBean getResultClass(int switchType) {
        // Maps 1 to MobileVerifyResult, 2 to UpdateUserInfoResult and 3 to ResetPasswordResult.
        // Any other value returns null.
        switch (switchType) {
            case 1:
                return new MobileVerifyResult();
            case 2:
                return new UpdateUserInfoResult();
            case 3:
                return new ResetPasswordResult();
        }
        return null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
}
