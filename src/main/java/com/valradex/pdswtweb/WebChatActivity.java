package com.valradex.pdswtweb;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.githang.statusbar.StatusBarCompat;
import com.valradex.R;
import com.valradex.activity.BaseActivity;
import com.valradex.hichat.util.MLog;

/**
 * A hospital's own web chat page, for chats the app cannot carry natively. Extras: "url" the chat
 * page, "title" the hospital name shown as title, "webview_js" script run on each loaded page,
 * "hid" and "chatid" the hospital and chat it belongs to, "webServerType" the kind of chat server
 * (1 from the web chat list, 0 from a chat).
 */
public class WebChatActivity extends BaseActivity {

    private WebView webView;
    private String webviewJs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_chat);
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.toolbar_child_bg_color), true);

        Intent intent = getIntent();
        String url = intent.getStringExtra("url");
        String title = intent.getStringExtra("title");
        webviewJs = intent.getStringExtra("webview_js");
        MLog.info("WebChatActivity url:" + url + " hid:" + intent.getStringExtra("hid") + " chatid:" + intent.getStringExtra("chatid")
                + " webServerType:" + intent.getIntExtra("webServerType", 0));

        findViewById(R.id.toolbar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        final TextView titleView = (TextView) findViewById(R.id.toolbar_title);
        titleView.setText(title);

        webView = (WebView) findViewById(R.id.web_chat_webview);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    return false;
                }
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e) {
                    MLog.error("WebChatActivity no app for " + url);
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (!TextUtils.isEmpty(webviewJs)) {
                    view.loadUrl(webviewJs.startsWith("javascript:") ? webviewJs : "javascript:" + webviewJs);
                }
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String pageTitle) {
                super.onReceivedTitle(view, pageTitle);
                // The hospital name stays when one was given.
                if (TextUtils.isEmpty(titleView.getText())) {
                    titleView.setText(pageTitle);
                }
            }
        });
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
