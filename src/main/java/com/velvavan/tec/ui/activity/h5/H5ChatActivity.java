package com.velvavan.tec.ui.activity.h5;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.velvavan.tec.base.BackBaseActivity;
import com.velvavan.tec.ui.widget.MultipleStatusView;
import com.valradex.man.R;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import mvp.BasePresenter;
import mvp.BaseView;

/**
 * Full-screen X5 WebView page for the URL passed in the intent extra "baidu_chat_h5", with
 * image-only file upload from the page.
 */
public class H5ChatActivity extends BackBaseActivity<BaseView, BasePresenter<BaseView>> {

    public WebView webView;
    public MultipleStatusView statusView;
    public WebSettings webSettings;
    public MedBrowserWebClient webClient;
    public static final int DEFAULT_CODE = 0;
    public ValueCallback<Uri> uploadCallback;
    public ValueCallback<Uri[]> filePathCallback;

    public H5ChatActivity() {
        new NoopHandler();
    }

    @Override
    public final int getLayoutResId() {
        return R.layout.activity_h5_chat;
    }

    @Override
    public final BasePresenter<BaseView> createPresenter() {
        return new BasePresenter<>();
    }

    @Override
    public final void initViews() {
        webView = (WebView) findViewById(R.id.x5_webview);
        statusView = (MultipleStatusView) findViewById(R.id.multiple_status_view);

        webSettings = webView.getSettings();

        // The default user agent is rewritten so the page does not see this app's package name or
        // the "wv" WebView marker.
        String userAgent = webSettings.getUserAgentString();
        userAgent = userAgent.replace(getPackageName(), "Unknown");
        // Every "wv" substring is removed, not just the token, e.g. "(Linux; Android 10; wv)"
        // becomes "(Linux; Android 10; )".
        userAgent = userAgent.replace("wv", "");

        webSettings.setUserAgentString(userAgent);
        webSettings.setAllowFileAccess(false);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);//优先支持窄列流
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);//显示缩放按钮

        webSettings.setUseWideViewPort(true);
        webSettings.setSupportMultipleWindows(false);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setAppCacheEnabled(false);//不使用缓存
        webSettings.setDatabaseEnabled(false);//关闭本地DB
        webSettings.setDomStorageEnabled(true);//开启DOM
        webSettings.setJavaScriptEnabled(true);//允许js代码
        // Network images stay blocked until onPageFinished lifts the block, so text renders first.
        webSettings.setBlockNetworkImage(true);//页面加载完成后再加载网络图片
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setGeolocationEnabled(false);//关闭定位
        webSettings.setAppCacheMaxSize(Long.MAX_VALUE);
        webSettings.setAppCachePath(getDir("appcache", Context.MODE_PRIVATE).getPath());
        webSettings.setDatabasePath(getDir("databases", Context.MODE_PRIVATE).getPath());
        webSettings.setGeolocationDatabasePath(getDir("geolocation", Context.MODE_PRIVATE)
                .getPath());
        webSettings.setPluginState(WebSettings.PluginState.OFF);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webClient = new MedBrowserWebClient();
        webView.setWebViewClient(webClient);//WebViewClient 就是协助 WebView 处理各种通知、请求事件 的。
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // 处理HTML中表单上传操作
        webView.setWebChromeClient(new FileChooserChromeClient());

        // Order matters: showLoading runs last. onPageFinished later switches to content, and
        // onReceivedError switches to the error view.
        statusView.showError();
        statusView.showEmpty();
        statusView.showLoading();
    }

    @Override
    public final void initEvents() {

    }

    @Override
    public final void loadInitialPage() {
        setTitleText("");
        String url = getIntent() != null ? getIntent().getStringExtra("baidu_chat_h5") : "";
        webView.loadUrl(url);
    }

    /**
     * Remembers the last URL whose load started, so a repeated request for that same URL stays in
     * this WebView.
     */
    public final class MedBrowserWebClient extends WebViewClient {
        public String currentUrl;

        public MedBrowserWebClient() {
        }

        @Override
        public final boolean shouldOverrideUrlLoading(WebView webView, String url) {
            Log.d("H5ChatActivity", "X5MedBrowserWebClient...shouldOverrideUrlLoading...X5MedBrowserWebClient..url=" + url);
            // 与当前已开始加载的url相同时，直接在本WebView中加载
            String currentUrl = this.currentUrl;
            // Returning true tells the WebView the load was handled here. Any other URL gets the
            // default handling.
            if (currentUrl != null && currentUrl.equals(url)) {
                webView.loadUrl(url);
                return true;
            }
            return super.shouldOverrideUrlLoading(webView, url);
        }

        @Override
        public final void onLoadResource(WebView webView, String url) {
            super.onLoadResource(webView, url);
            Log.d("H5ChatActivity", "X5MedBrowserWebClient...onLoadResource: ");

        }

        @Override
        public final void onPageStarted(WebView webView, String url, Bitmap bitmap) {
            Log.d("H5ChatActivity", "X5MedBrowserWebClient...onPageStarted...url=" + url);
            super.onPageStarted(webView, url, bitmap);
            // Set on every page start. shouldOverrideUrlLoading compares against it.
            currentUrl = url;/*已开始加载的url*/
        }

        @Override
        public final void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Log.d("H5ChatActivity", "X5MedBrowserWebClient...onPageFinished...url=" + url);
            statusView.showContent();
            // Lifts the image block set in initViews once the page is done.
            if (null != webSettings) {
                webSettings.setBlockNetworkImage(false);
                if (!webSettings.getLoadsImagesAutomatically()) {
                    webSettings.setLoadsImagesAutomatically(true);
                }
            }
        }

        @Override
        public final WebResourceResponse shouldInterceptRequest(WebView webView, String url) {
            Log.d("H5ChatActivity", "X5MedBrowserWebClient...shouldInterceptRequest: ");
            // Matching is case-insensitive and anywhere in the URL, query string included. A hit
            // gets an empty image/png body instead of a network fetch.
            if (url.toLowerCase().contains("/favicon.ico")) {
                try {
                    return new WebResourceResponse("image/png", null, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        public final WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest webResourceRequest, Bundle bundle) {
            return super.shouldInterceptRequest(webView, webResourceRequest, bundle);
        }

        @Override
        public final WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest webResourceRequest) {
            Log.d("H5ChatActivity", "X5MedBrowserWebClient...shouldInterceptRequest: ");
            // Only sub-resource favicon requests are stubbed. A main-frame load of a favicon path
            // still goes to the network.
            if (!webResourceRequest.isForMainFrame() && webResourceRequest.getUrl().getPath().endsWith("/favicon.ico")) {
                try {
                    return new WebResourceResponse("image/png", null, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @TargetApi(23)
        @Override
        public final void onReceivedHttpError(WebView view, WebResourceRequest request,
                                        WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            Log.d("H5ChatActivity", "X5MedBrowserWebClient...onReceivedHttpError: ");
            int errorCode = errorResponse.getStatusCode();
            // These status codes are only logged. HTTP errors never change the status view; only
            // onReceivedError shows the error state.
            if (400 == errorCode || 404 == errorCode || 500 == errorCode || 502 == errorCode || 504 == errorCode) {
                String errorUrl = request.getUrl().toString();
                Log.d("H5ChatActivity", "webviewError code: " + errorCode + " errorUrl:" + errorUrl);
            }
        }

        @Override
        public final void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
            super.onReceivedError(webView, errorCode, description, failingUrl);
            Log.d("H5ChatActivity", "X5MedBrowserWebClient...onReceivedError...");
            statusView.showError();
        }
    }

    /**
     * super is not called. Request code 1 answers the single-Uri callback and code 2 answers the
     * array callback; other codes are ignored.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Uri result = null;
        // A cancelled pick or an empty result intent yields a null Uri.
        if (null == intent || resultCode != RESULT_OK) {
            result = null;
        } else {
            result = intent.getData();
        }
        switch (requestCode) {
            case 1:
                if (null == uploadCallback) {
                    return;
                }
                uploadCallback.onReceiveValue(result);
                // Cleared after answering so the page's callback is never invoked twice.
                uploadCallback = null;
                break;
            case 2:
                if (null == filePathCallback) {
                    return;
                }
                if (null != result) {
                    filePathCallback.onReceiveValue(new Uri[] { result });
                } else {
                    // An empty array, not null, is delivered on cancel, so the page still gets its
                    // answer.
                    filePathCallback.onReceiveValue(new Uri[0]);
                }
                filePathCallback = null;
                break;
        }
    }

    public final class FileChooserChromeClient extends WebChromeClient {
        @Override
        public final void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            // Kept until onActivityResult answers it under request code 1.
            uploadCallback = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            startActivityForResult(Intent.createChooser(i, "File Chooser"), 1);
        }

        @Override
        public final boolean onShowFileChooser(WebView mWebView, ValueCallback<Uri[]> filePathCallback, FileChooserParams filePathParams) {
            // Kept until onActivityResult answers it under request code 2.
            H5ChatActivity.this.filePathCallback = filePathCallback;
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
            Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
            chooserIntent.putExtra(Intent.EXTRA_INTENT, intent);
            chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
            startActivityForResult(chooserIntent, 2);
            // Returning true takes ownership of the callback; it must then be answered exactly
            // once.
            return true;
        }

        @Override
        public final void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }
    }

    @Override
    public final void onDestroy() {
        if (null != webView) {
            // Teardown runs before super.onDestroy. webView is nulled afterwards, so a repeated
            // call skips it.
            webView.clearHistory();
            webView.clearCache(true);
            webView.removeAllViews();
            webView.destroyDrawingCache();
            webView.freeMemory();
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    public static final class NoopHandler extends Handler {
        @Override
        public final void handleMessage(Message msg) {
        }
    }
}
