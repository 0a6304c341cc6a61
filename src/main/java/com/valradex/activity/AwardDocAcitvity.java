package com.valradex.activity;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.githang.statusbar.StatusBarCompat;
import com.valradex.R;

/**
 * Opened from the "进行打赏" (give a reward) link in a doctor's chat message. It is started without
 * extras, so it names no doctor: it shows how to thank the doctor.
 */
public class AwardDocAcitvity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_award_doc);
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.toolbar_child_bg_color), true);

        findViewById(R.id.toolbar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.toolbar_title)).setText(R.string.award_doc_title);
    }
}
