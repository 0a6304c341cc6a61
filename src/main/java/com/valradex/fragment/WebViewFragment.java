package com.valradex.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.valradex.BuildConfig;
import com.valradex.R;
import com.valradex.activity.QuestionMultiListActivity;
import com.valradex.hichat.util.MLog;
import com.valradex.preference.MedPreference;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * Web tab of a department page (packages, hospitals, doctors): an X5 WebView on the given list
 * page of the department. Back goes back in the page history first.
 */
public class WebViewFragment extends Fragment implements QuestionMultiListActivity.OnBackListener {

    private static final String KEY_URL = "url";
    private static final String KEY_DEPART_TYPE = "departType";

    private WebView mWebView;

    /**
     * @param url        list page, ending with its department parameter ("...?departType=")
     * @param departType department id appended to url
     */
    public static WebViewFragment getInstance(String url, String departType) {
        WebViewFragment fragment = new WebViewFragment();
        Bundle args = new Bundle();
        args.putString(KEY_URL, url);
        args.putString(KEY_DEPART_TYPE, departType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_web_view, container, false);
        final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.web_view_progress);
        mWebView = (WebView) view.findViewById(R.id.x5_webview);

        WebSettings webSetting = mWebView.getSettings();
        webSetting.setJavaScriptEnabled(true);
        webSetting.setDomStorageEnabled(true);
        webSetting.setDatabaseEnabled(true);
        webSetting.setUseWideViewPort(true);
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setSupportMultipleWindows(false);

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                MLog.info("WebViewFragment url:" + url);
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    return false;
                }
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e) {
                    MLog.error("WebViewFragment no app for " + url);
                }
                return true;
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView webView, int newProgress) {
                progressBar.setProgress(newProgress);
                progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
                super.onProgressChanged(webView, newProgress);
            }
        });

        String url = getArguments().getString(KEY_URL) + getArguments().getString(KEY_DEPART_TYPE)
                + "&appid=" + BuildConfig.APPID + "&addrdetail=" + Uri.encode(MedPreference.getAddrDetail(getActivity()));
        mWebView.loadUrl(url);
        return view;
    }

    /**
     * @return true when the page went back in its history, false when there is no page to go back to
     */
    @Override
    public boolean onBackPressed() {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return false;
    }

    @Override
    public void onDestroyView() {
        if (mWebView != null) {
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroyView();
    }
}
