/*
 * Shows an incoming reply as a dialog-style activity and, when its button is pressed, opens
 * ChatListActivity for that chat. The launching intent's extras pick the message kind through
 * "mTalkType", which sets both the text shown and the extras passed on. Each known kind hides the
 * popup with id 1 before starting the chat, and every press ends with finish(). The static
 * instance field exposes the most recently created dialog to other code.
 */
package com.valradex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.valradex.R;
import com.valradex.hichat.util.MLog;
import com.valradex.view.MedSysWinUtil;

public class NewMsgDialogActivity extends Activity {

	/**
	 * Holds the latest created instance. It is not cleared when the activity finishes.
	 */
	public static Activity instance;
	TextView contentTextView;
	TextView contentTextView2;
	TextView positiveBtn;
	Bundle mBundle;
	int departType;
	int mTalkType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.med_sys_win_layout);
		instance = NewMsgDialogActivity.this;
		contentTextView = (TextView) findViewById(R.id.content);
		contentTextView2 = (TextView) findViewById(R.id.content2);
		positiveBtn = (TextView) findViewById(R.id.positiveBtn);
		Intent intent = getIntent();
		// initNewMsg reads this bundle at once, so the launching intent must carry extras, or
		// getInt fails on null.
		mBundle = intent.getExtras();
		initNewMsg();
	}

	protected void initNewMsg(){
		// A missing key yields 0. A value that matches no case leaves the layout's default text,
		// and the button then only closes the dialog.
		mTalkType = mBundle.getInt("mTalkType");

		switch (mTalkType){
			case MedSysWinUtil.newMsgTpe_swt:
				contentTextView.setText("您的咨询有新的回复:");
				contentTextView2.setText(mBundle.getString("msgContent"));
				break;
			case MedSysWinUtil.newMsgTpe_zixun:
				// The zixun kind shows the question text on the first line and prefixes the reply
				// with a doctor-reply label.
				contentTextView.setText("您的咨询["+mBundle.getString("questionString"));
				contentTextView2.setText("医生的回复:"+mBundle.getString("msgContent"));
				break;
			case MedSysWinUtil.newMsgTpe_med:
				contentTextView.setText("您的咨询有新的回复:");
				contentTextView2.setText(mBundle.getString("msgContent"));
				break;
			case MedSysWinUtil.newMsgTpe_swt_direct:
			// Both direct kinds share the same text and differ only in the extras passed when the
			// button is pressed.
			case MedSysWinUtil.newMsgTpe_swt_direct_push:
				contentTextView.setText("您的咨询有新的回复:");
				contentTextView2.setText(mBundle.getString("msgContent"));
				break;
		}

		positiveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (mTalkType){
					case MedSysWinUtil.newMsgTpe_swt:
						MedSysWinUtil.hidePopupWindow(1);
						Intent intent1 = new Intent();
						// NEW_TASK is set on every launch here, and on each of the chat intents
						// below.
						intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent1.setClass(NewMsgDialogActivity.this, ChatListActivity.class);
						// The swt kinds pass the id under "swt_chatid" with from=2, while the
						// zixun and med kinds use "chatId" with from=1.
						intent1.putExtra("swt_chatid",mBundle.getLong("chatId"));
						intent1.putExtra("from",2);
						intent1.putExtra("tintLeaveThisChat",false);
						startActivity(intent1);
						break;
					case MedSysWinUtil.newMsgTpe_zixun:
						MedSysWinUtil.hidePopupWindow(1);
						Intent intent2 = new Intent(NewMsgDialogActivity.this, ChatListActivity.class);
				        intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent2.putExtra("chatId",mBundle.getLong("chatId"));
						intent2.putExtra("from",1);
						intent2.putExtra("tintLeaveThisChat",false);
						startActivity(intent2);
						break;
					case MedSysWinUtil.newMsgTpe_med:
						MedSysWinUtil.hidePopupWindow(1);
						Intent intent3 = new Intent();
						intent3.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent3.setClass(NewMsgDialogActivity.this, ChatListActivity.class);
						intent3.putExtra("chatId",mBundle.getLong("chatId"));
						intent3.putExtra("from",1);
						intent3.putExtra("tintLeaveThisChat",false);
						startActivity(intent3);
						break;
					case MedSysWinUtil.newMsgTpe_swt_direct:
						MedSysWinUtil.hidePopupWindow(1);
						Intent intent4 = new Intent();
						intent4.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent4.setClass(NewMsgDialogActivity.this, ChatListActivity.class);
						intent4.putExtra("swt_chatid",mBundle.getLong("chatId"));
						intent4.putExtra("from",2);
						// from_swt tells the direct kinds apart: 2 here, and 3 for the push kind,
						// which also forwards pushid and sellerid.
						intent4.putExtra("from_swt",2);
						intent4.putExtra("tintLeaveThisChat",false);
						startActivity(intent4);
						break;
					case MedSysWinUtil.newMsgTpe_swt_direct_push:
						MedSysWinUtil.hidePopupWindow(1);
						Intent i = new Intent();
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						i.setClass(NewMsgDialogActivity.this, ChatListActivity.class);
						i.putExtra("swt_chatid",mBundle.getLong("chatId"));
						i.putExtra("from",2);
						i.putExtra("pushid",mBundle.getString("pushid"));
						i.putExtra("sellerid",mBundle.getString("sellerid"));
						MLog.info(" setUpView    pushid:"+mBundle.getString("pushid")+" sellerid:"+mBundle.getString("sellerid"));
						i.putExtra("from_swt",3);
						i.putExtra("tintLeaveThisChat",false);
						startActivity(i);
						break;
				}
				// Runs after every case, and also when no case matches, so the dialog always
				// closes on a press.
				finish();
			}
		});
		// Taps outside the window do not dismiss it, so the button is the only way to close the
		// dialog from inside.
		setFinishOnTouchOutside(false);
	}
}
