/*
 * Shows a dialog-styled prompt that records analytics, takes a one-time star rating and offers to
 * open the chat list. onCreate sets up the window and views, registers the static instance and
 * calls initNewMsg, which reads departType from the launch extras. The positive button needs that
 * departType, because it forwards it to ChatListActivity before closing. Cancel simply finishes.
 */
package com.valradex.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.valradex.R;
import com.valradex.hichat.HiChatSdk;
import com.valradex.hichat.util.MLog;
import com.valradex.utils.MixPanelUtil;
import com.valradex.view.MedSysWinUtil;
import com.valradex.view.RatingBarView;

import org.json.JSONObject;

public class RemindDialogActivity extends Activity {

    TextView summary;
    TextView positiveBtn;
    ImageView cancel;

    Bundle mBundle;
    int mTalkType;

    int departType;
    int evaluateStarCount;

    /**
     * Holds the most recently created instance; set in onCreate and cleared when it is destroyed.
     */
    public static Activity instance = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView; Android rejects window feature requests once content
        // has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_remind_evaluate_layout);
        // A ColorDrawable with no colour is transparent, so only the layout's own drawing shows
        // around the dialog.
        getWindow().setBackgroundDrawable(new ColorDrawable());
        instance = this;
        positiveBtn = (TextView)findViewById(R.id.remind_evaluate_submit);
        summary = (TextView)findViewById(R.id.remind_evaluate_summary);
        cancel = (ImageView) findViewById(R.id.remind_evaluate_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        final RatingBarView customRatingbar = (RatingBarView) findViewById(R.id.remind_evaluate_rating_star);
        customRatingbar.setOnRatingListener(new RatingBarView.OnRatingListener() {
            @Override
            public void onRating(Object object, int ratingScore) {
                // Only scores 1 to 4 are copied; any other score keeps the previous value, which
                // is 0 before the first rating.
                switch (ratingScore) {
                    case 1:
                        evaluateStarCount = 1;
                        break;
                    case 2:
                        evaluateStarCount = 2;
                        break;
                    case 3:
                        evaluateStarCount = 3;
                        break;
                    case 4:
                        evaluateStarCount = 4;
                        break;
                }
                // The bar is disabled after the first rating, so the star-count event is sent once
                // per dialog.
                customRatingbar.setEnabled(false);
                JSONObject mixPros = new JSONObject();
                try {
                    mixPros.put("star_count", evaluateStarCount);
                }catch (Exception e){
                    MLog.error("Unable to add properties to JSONObject" + e);
                }
                MixPanelUtil.getInstance(HiChatSdk.mContext).trackProperties("推送_提醒_评价星级",mixPros);
            }
        });
        mBundle = getIntent().getExtras();
        initNewMsg();
    }

    @Override
    protected void onDestroy() {
        // Clears only when still pointing at itself, so destroying an older instance does not wipe
        // a newer one set by a later onCreate.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    protected void initNewMsg(){
        String summaryValue = getResources().getString(R.string.tint_consultation_again);
        // The resource string must contain this four-character phrase; if it does not, indexOf
        // returns -1 and setSpan throws.
        int ind = summaryValue.indexOf("免费咨询");
        SpannableStringBuilder style=new SpannableStringBuilder(summaryValue);
        // The span covers ind to ind + 4, which is exactly the phrase; EXCLUSIVE_INCLUSIVE means
        // text typed at its end would also take the colour.
        style.setSpan(new ForegroundColorSpan(0xFFF5A623),ind,ind+4, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        summary.setText(style);
        // Requires the activity to be started with extras; a missing key reads as 0.
        mTalkType = mBundle.getInt("mTalkType");
        departType = mBundle.getInt("depart_type");
        JSONObject mixPros = new JSONObject();
        try {
            mixPros.put("departType", departType);
        }catch (Exception e){
            MLog.error("Unable to add properties to JSONObject" + e);
        }
        MixPanelUtil.getInstance(HiChatSdk.mContext).trackProperties("推送_提醒",mixPros);

        positiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the remind-push popup before the chat list opens, then finish() removes
                // this dialog from the back stack.
                MedSysWinUtil.hidePopupWindow(MedSysWinUtil.newMsgTpe_remind_push);
                Intent intent = new Intent(RemindDialogActivity.this, ChatListActivity.class);
                intent.putExtra("type_from", 16);
                intent.putExtra("chatId", 0L);
                intent.putExtra("from", 0);
                intent.putExtra("type", departType);
                intent.putExtra("typeChild", 0);
                startActivity(intent);
                finish();
            }
        });

        // Tapping outside does not close the dialog; only cancel, the positive button or back can
        // close it.
        setFinishOnTouchOutside(false);
    }
}
