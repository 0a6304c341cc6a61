package com.valradex.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.githang.statusbar.StatusBarCompat;
import com.valradex.R;
import com.valradex.hichat.util.MLog;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * In-app browser (X5 WebView) for the page in the extra "html5url": articles, doctor, hospital
 * and office pages, ads, order pages. The page title becomes the screen title; back goes back in
 * the page history first.
 * Extras: html5url; typeParent and typeChild (department of the question the page was opened
 * from); ads_article (true for an ad article: leaving it reports RESULT_OK, so the opener goes on
 * to its next step).
 */
public class X5BrowserActivity extends BaseActivity {

    /**
     * Result of the last WeChat payment, set by WXPayEntryActivity: 0 paid, -2 cancelled, other
     * values failed. -100 means no result to report.
     */
    public static int wxPayErrorCode = -100;

    private WebView mWebView;
    private ProgressBar progressBar;
    private TextView title;
    private String html5url;
    private boolean adsArticle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_x5_browser);
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.toolbar_child_bg_color), true);

        Intent intent = getIntent();
        html5url = intent.getStringExtra("html5url");
        adsArticle = intent.getBooleanExtra("ads_article", false);
        MLog.info("X5BrowserActivity html5url:" + html5url + " ads_article:" + adsArticle);

        initView();
        if (html5url != null) {
            mWebView.loadUrl(html5url);
        }
    }

    private void initView() {
        ImageView back = (ImageView) findViewById(R.id.toolbar_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title = (TextView) findViewById(R.id.toolbar_title);
        progressBar = (ProgressBar) findViewById(R.id.x5_browser_progress);
        mWebView = (WebView) findViewById(R.id.x5_webview);

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                MLog.info("X5BrowserActivity url:" + url);
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    return false;
                }
                // tel:, mailto:, weixin: and other app links go to the system.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e) {
                    MLog.error("X5BrowserActivity no app for " + url);
                }
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                MLog.error("X5BrowserActivity onReceivedError " + errorCode + " " + description + " " + failingUrl);
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String pageTitle) {
                super.onReceivedTitle(view, pageTitle);
                title.setText(pageTitle);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A payment started from the page reports here when WeChat returns; the page is reloaded
        // so it shows the new order state.
        if (wxPayErrorCode > -100) {
            if (wxPayErrorCode == BaseResp.ErrCode.ERR_OK) {
                Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show();
            } else if (wxPayErrorCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                Toast.makeText(this, "您已取消支付", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show();
            }
            wxPayErrorCode = -100;
            mWebView.reload();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void finish() {
        if (adsArticle) {
            setResult(RESULT_OK);
        }
        super.finish();
    }

    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroy();
    }
}
