package com.valradex.activity;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.githang.statusbar.StatusBarCompat;
import com.valradex.R;

/**
 * Shows an agreement text. Extra "flag": 1 is the user agreement, any other value the privacy
 * policy (the two texts of the first-launch consent dialog).
 */
public class AgreementActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement);
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.toolbar_child_bg_color), true);

        findViewById(R.id.toolbar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView title = (TextView) findViewById(R.id.toolbar_title);
        TextView content = (TextView) findViewById(R.id.agreement_content);
        if (getIntent().getIntExtra("flag", 1) == 1) {
            title.setText(R.string.agreement_title_user);
            content.setText(R.string.user_protocol_details);
        } else {
            title.setText(R.string.agreement_title_privacy);
            content.setText(R.string.user_privacy_policy);
        }
    }
}
