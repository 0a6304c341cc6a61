package com.valradex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.githang.statusbar.StatusBarCompat;
import com.valradex.R;
import com.valradex.hichat.util.MLog;

/**
 * Ad detail screen: shows the ad picture of the extra "picUrl"; its button goes on to what the ad
 * advertises. A web address in "html5url" opens in the browser; otherwise a chat is opened in the
 * advertised department ("type", "typeChild"), with the hospital id when "html5url" is one (only
 * digits), and with the chat extras the opener passed ("type_from", "chatId", "from",
 * "adDepartName").
 */
public class AdsActivity extends BaseActivity implements View.OnClickListener {

    private String html5url;
    private String picUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ads);
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.toolbar_child_bg_color), true);

        html5url = getIntent().getStringExtra("html5url");
        picUrl = getIntent().getStringExtra("picUrl");
        MLog.info("AdsActivity html5url:" + html5url + " picUrl:" + picUrl);

        findViewById(R.id.toolbar_back).setOnClickListener(this);
        findViewById(R.id.ads_go).setOnClickListener(this);
        ImageView adsImage = (ImageView) findViewById(R.id.ads_image);
        adsImage.setOnClickListener(this);
        if (!TextUtils.isEmpty(picUrl)) {
            Glide.with(this).load(picUrl).diskCacheStrategy(DiskCacheStrategy.ALL).into(adsImage);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_back:
                finish();
                break;
            case R.id.ads_image:
            case R.id.ads_go:
                goAds();
                break;
            default:
                break;
        }
    }

    private void goAds() {
        Intent in = getIntent();
        if (!TextUtils.isEmpty(html5url) && !html5url.matches("^\\d+$")) {
            Intent intent = new Intent(this, X5BrowserActivity.class);
            intent.putExtra("html5url", html5url);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, ChatListActivity.class);
            intent.putExtra("type_from", in.getIntExtra("type_from", 0));
            intent.putExtra("chatId", in.getLongExtra("chatId", 0L));
            intent.putExtra("type", in.getIntExtra("type", 0));
            intent.putExtra("typeChild", in.getIntExtra("typeChild", 0));
            intent.putExtra("adDepartName", in.getStringExtra("adDepartName"));
            if (!TextUtils.isEmpty(html5url)) {
                // A hospital id: the chat goes to that hospital, as the question list's ads do.
                intent.putExtra("from", 4);
                intent.putExtra("medhid", html5url);
                intent.putExtra("tintLeaveThisChat", true);
            } else {
                intent.putExtra("from", in.getIntExtra("from", 0));
            }
            startActivity(intent);
        }
        finish();
    }
}
