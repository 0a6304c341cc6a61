package com.valradex.widget;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.valradex.hichat.util.MLog;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * WebViewClient of the feedback page shown when the user leaves a chat. Web links stay in the
 * feedback view; other schemes (tel:, weixin:, ...) are handed to the system from the activity.
 */
public class ChatFeedBackWebClient extends WebViewClient {

    private Activity activity;

    public ChatFeedBackWebClient(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        MLog.info("ChatFeedBackWebClient url:" + url);
        if (url.startsWith("http://") || url.startsWith("https://")) {
            webView.loadUrl(url);
            return true;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            activity.startActivity(intent);
        } catch (Exception e) {
            MLog.error("ChatFeedBackWebClient no app for " + url);
        }
        return true;
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        MLog.info("ChatFeedBackWebClient onPageFinished url:" + url);
        super.onPageFinished(webView, url);
    }

    @Override
    public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        MLog.error("ChatFeedBackWebClient onReceivedError " + errorCode + " " + description + " " + failingUrl);
        super.onReceivedError(webView, errorCode, description, failingUrl);
    }
}
