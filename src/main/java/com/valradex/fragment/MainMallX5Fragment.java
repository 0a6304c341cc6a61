/*
 * Shows a shopping page in a Tencent X5 WebView and sends the links the page navigates to out to
 * other apps instead of loading them itself. initView applies the WebView settings and loads the
 * mall URL once through reLoadLocalH5 and reLoad. MallWebClient intercepts navigation. A link
 * containing the s.click.taobao prefix is rewritten to that app's own URI scheme, after
 * checkPackage confirms the package is installed. Any other URL is opened with an ACTION_VIEW
 * intent and recorded as an analytics event.
 */
package com.valradex.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valradex.BuildConfig;
import com.valradex.Data.MedUrl;
import com.valradex.R;
import com.valradex.hichat.HiChatSdk;
import com.valradex.hichat.util.MLog;
import com.valradex.utils.MixPanelUtil;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import org.json.JSONObject;

public class MainMallX5Fragment extends Fragment {
    private WebView mWebView;

    private MallWebClient mallWebClient;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_mall_x5, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        TextView reloadTextView = (TextView) view.findViewById(R.id.reload_textview);
        ProgressBar reloadProgressBar = (ProgressBar) view.findViewById(R.id.reload_ProgressBar);
        View reloadView = view.findViewById(R.id.reload);

        mWebView = (WebView) view.findViewById(R.id.x5_webview);
        mallWebClient = new MallWebClient();
        // The client must be set before the first load so that every later link click passes
        // through shouldOverrideUrlLoading.
        mWebView.setWebViewClient(mallWebClient);

        WebSettings webSetting = mWebView.getSettings();
        webSetting.setAllowFileAccess(true);
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSetting.setSupportZoom(true);
        webSetting.setBuiltInZoomControls(true);
        webSetting.setUseWideViewPort(true);
        webSetting.setSupportMultipleWindows(false);
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setAppCacheEnabled(true);
        webSetting.setDatabaseEnabled(true);
        webSetting.setDomStorageEnabled(true);
        webSetting.setJavaScriptEnabled(true);
        webSetting.setGeolocationEnabled(true);
        webSetting.setAppCacheMaxSize(Long.MAX_VALUE);
        webSetting.setAppCachePath(getActivity().getDir("appcache", Context.MODE_PRIVATE).getPath());
        webSetting.setDatabasePath(getActivity().getDir("databases", Context.MODE_PRIVATE).getPath());
        webSetting.setGeolocationDatabasePath(getActivity().getDir("geolocation", Context.MODE_PRIVATE).getPath());
        webSetting.setPluginState(WebSettings.PluginState.ON_DEMAND);
        webSetting.setRenderPriority(WebSettings.RenderPriority.HIGH);

        // Loads the mall page as soon as the view is built; no network check is made first.
        reLoadLocalH5();
    }

    /**
     * Only guards against a null WebView before delegating to reLoad.
     */
    public void reLoadLocalH5() {
        if (mWebView != null) {
            reLoad();
        }
    }

    public void reLoad() {
        // The raw URL, with its type and this build's appid, is passed through MedUrl.server
        // before loading.
        String url = MedUrl.server("http://mall.example/html/mall.html?type=18049739&appid=" + BuildConfig.APPID);
        mWebView.loadUrl(url);
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    public boolean checkPackage(String packageName) {
        if (packageName == null || "".equals(packageName))
            return false;
        try {
            getActivity().getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            Uri uri = Uri.parse("market://details?id=" + packageName);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
            return false;
        }
    }

    class MallWebClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            MLog.info("webview url:" + url);
            if (url.contains("https://s.click.taobao")) {
                if (!checkPackage("com.taobao.taobao")) {
                    return true;
                }
                String urlTabao = url.replaceFirst("^https", "taobao");
                MLog.info("webview urlTabao:" + urlTabao);
                // The intent carries only the rewritten URI as data, with no explicit action.
                Intent intent = new Intent();
                intent.setData(Uri.parse(urlTabao));
                startActivity(intent);
                return true;
            }
            // Every URL without that prefix, including ordinary http links, leaves the WebView for
            // an external viewer.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            getActivity().startActivity(intent);
            // The full URL is sent as good_id. If put fails, the event is still tracked with
            // whatever properties were set.
            JSONObject properties = new JSONObject();
            try {
                properties.put("good_id", url);
            } catch (Exception e) {
                MLog.info("Unable to add properties to JSONObject" + e);
            }

            MixPanelUtil.getInstance(HiChatSdk.mContext).trackProperties("商城购物", properties);

            return true;
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            MLog.info("onPageFinished url:");
            super.onPageFinished(webView, url);

        }

        @Override
        public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
            MLog.info("onReceivedError s:" + description);
            super.onReceivedError(webView, errorCode, description, failingUrl);
        }

        @Override
        public void onReceivedHttpError(WebView webView, WebResourceRequest webResourceRequest, WebResourceResponse webResourceResponse) {
            MLog.info("onReceivedHttpError s:");

            super.onReceivedHttpError(webView, webResourceRequest, webResourceResponse);
        }

    }

}
