/*
 * Collects a feedback text and an optional e-mail contact, and sends them with the stored user id
 * through HttpBusiness. The submit button runs submitFeedback, which checks the contact, then the
 * text, and only then sends a FeedBack request. This activity, as the Pipe, gets the reply parsed
 * as FeedBackResult. It finishes on success and otherwise shows the error message.
 */
package com.valradex.activity;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.githang.statusbar.StatusBarCompat;
import com.valradex.R;
import com.valradex.bean.FeedBack;
import com.valradex.bean.FeedBackResult;
import com.valradex.bean.Pipe;
import com.valradex.bean.ResponseBean;
import com.valradex.business.HttpBusiness;
import com.valradex.hichat.util.MLog;
import com.valradex.preference.MedPreference;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FeedBackActivity extends BaseActivity implements View.OnClickListener, Pipe {

    private ImageView back;
    private Button submit;
    private EditText feedBack, contact;
    private HttpBusiness httpBusiness;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback_layout);
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this,R.color.toolbar_child_bg_color),true);
        initView();
        httpBusiness = HttpBusiness.getInstance();
    }

    public void initView(){
        back = (ImageView)findViewById(R.id.toolbar_back);
        back.setOnClickListener(this);
        submit = (Button)findViewById(R.id.feedback_submit);
        submit.setOnClickListener(this);
        feedBack = (EditText)findViewById(R.id.feedback_content);
        contact = (EditText)findViewById(R.id.contact_content);
    }

    private void submitFeedback() {
        String feedback = feedBack.getText().toString().trim();
        String contacts = contact.getText().toString().trim();
        // Stays true when no contact is entered, which makes the contact optional.
        boolean mMatchers = true;
        if(!TextUtils.isEmpty(contacts)) {
            Pattern mPattern = Pattern.compile("^([a-z0-9A-Z]+[-|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$");
            Matcher mMatcher = mPattern.matcher(contacts);
            mMatchers = mMatcher.matches();
            if (!mMatchers) {
                Toast.makeText(this, "请正确填写邮箱地址", Toast.LENGTH_SHORT).show();
                return;
            }
        }

        // The contact check runs first, so an invalid address is reported even when the text is
        // empty.
        if(!TextUtils.isEmpty(feedback)) {
            FeedBack mFeedBack = new FeedBack();
            mFeedBack.setContent(feedback);
            mFeedBack.setContacts(contacts);
            // The trimmed contact is sent as entered and may be an empty string.
            mFeedBack.setUserid(MedPreference.getMedUserId(this));
            httpBusiness.request(this, mFeedBack, this);
        } else {
            Toast.makeText(this, "请填写您的建议和意见", Toast.LENGTH_SHORT).show();
        }
    }
    @Override
    public void onClick(View v){
        switch (v.getId()){
            case R.id.toolbar_back:
                finish();
                break;
            case R.id.feedback_submit:
                submitFeedback();
                break;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(contact.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(feedBack.getWindowToken(), 0);
        return true;
    }

    @Override
    public void complete(ResponseBean response) {

        if (response.isResult()) {
            Toast.makeText(this, "感谢您的反馈", Toast.LENGTH_SHORT).show();
            // The screen closes only after the server confirms. A failed reply leaves the text in
            // place for another try.
            finish();
        } else {
            Toast.makeText(this, response.errorMsg, Toast.LENGTH_SHORT).show();
        }

    }


    @Override
    public void completeFailed(String error) {
        MLog.info("completeFailed  error" + error);
        Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
    }

    @Override
    public ResponseBean getResultClass(int typeId) {
        return new FeedBackResult();
    }
}
