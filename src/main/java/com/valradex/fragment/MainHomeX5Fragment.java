/*
 * Shows the home page in a Tencent X5 WebView, choosing between a custom page URL fetched from the
 * server, a remote URL picked by BuildConfig.APPID, or a bundled local HTML copy when the device
 * is offline. initView sets up the WebView and a JavaScript bridge, loads a page at once through
 * reLoadLocalH5, then calls getCustomHomePage. That call's async response may store a URL in the
 * static dingzhiUrl and call reLoadLocalH5 again so the custom page replaces the first one. Every
 * remote or local load appends the same query string of app id, address detail, source, device id
 * and IMEI. MedX5WebClient is given mHandler, whose message codes switch between the WebView and
 * the reload view.
 */
package com.valradex.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valradex.BuildConfig;
import com.valradex.Data.MedUrl;
import com.valradex.R;
import com.valradex.hichat.HiChatSdk;
import com.valradex.hichat.common.GlobalData;
import com.valradex.hichat.util.MLog;
import com.valradex.preference.MedPreference;
import com.valradex.utils.LocalH5Util;
import com.valradex.utils.MixPanelUtil;
import com.valradex.utils.NetUtil;
import com.valradex.widget.MedX5WebClient;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.List;

import okhttp3.Call;

import org.json.JSONObject;

public class MainHomeX5Fragment extends Fragment {
    private WebView mWebView;
    private View reloadView;
    public String localPath = "file:///" + LocalH5Util.localh5Path + MedUrl.LOCAL_H5_INDEX;
    /**
     * Local copy for APPID 4, loaded only offline, when the file exists and storage permission is
     * granted.
     */
    public String localPathAll = "file:///" + LocalH5Util.localh5Path + MedUrl.LOCAL_H5_INDEX_ALL;
    /**
     * Local copy for APPID 7 or above, under the same offline, file-exists and permission
     * conditions.
     */
    public String localPathSmjk = "file:///" + LocalH5Util.localh5Path + MedUrl.LOCAL_H5_INDEX_SMJK;

    /**
     * Static, so a custom URL fetched once is shared by later instances of this fragment. Their
     * first reLoadLocalH5 loads it directly. While it is null or empty, the APPID-based choice
     * applies.
     */
    private static String dingzhiUrl;
    private MedX5WebClient medX5WebClient;
    /**
     * Saved in onAttach, which runs before onCreateView. initView needs it for the web client and
     * the app-private cache, database and geolocation directories.
     */
    private Activity activity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_home_x5, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        TextView reloadTextView = (TextView) view.findViewById(R.id.reload_textview);
        ProgressBar reloadProgressBar = (ProgressBar) view.findViewById(R.id.reload_ProgressBar);
        reloadView = view.findViewById(R.id.reload);

        mWebView = (WebView) view.findViewById(R.id.x5_webview);
        // The client gets mHandler so it can post the 0, 1 and 2 messages handled below.
        medX5WebClient = new MedX5WebClient(activity, mHandler);
        mWebView.setWebViewClient(medX5WebClient);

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
        webSetting.setAppCachePath(activity.getDir("appcache", Context.MODE_PRIVATE).getPath());
        webSetting.setDatabasePath(activity.getDir("databases", Context.MODE_PRIVATE).getPath());
        webSetting.setGeolocationDatabasePath(activity.getDir("geolocation", Context.MODE_PRIVATE).getPath());
        webSetting.setPluginState(WebSettings.PluginState.ON_DEMAND);
        webSetting.setRenderPriority(WebSettings.RenderPriority.HIGH);

        // Exposes a JsToJava instance to page scripts under the name "stub", so the page can call
        // stub.startMiniProgram(appId, userName, path).
        mWebView.addJavascriptInterface(new JsToJava(), "stub");

        // Loads a page at once so the view is not blank while the custom page request below is in
        // flight; a successful response triggers a second load.
        reLoadLocalH5();

        getCustomHomePage();
    }

    /**
     * Requests the custom home page for this app id and the stored address detail, URL-encoded so
     * spaces and non-ASCII text survive in the query string. Nothing is requested when offline.
     * Only a JSON body with res == 1 changes state: its html value becomes dingzhiUrl and the page
     * is reloaded. Network errors, other res values and parse failures are only logged and leave
     * the current page as it is.
     */
    public void getCustomHomePage() {
        String url = MedUrl.GET_INDEX_HTML + BuildConfig.APPID + "&addrdetail=" + Uri.encode(MedPreference.getAddrDetail(getActivity()));
        if (NetUtil.getNetworkState(getActivity())) {
            OkHttpUtils.get().url(url).build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e) {
                    MLog.info("getCustomHomePage onError: " + e.toString());
                }

                @Override
                public void onResponse(String response) {
                    MLog.info("getCustomHomePage response: " + response);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int res = jsonObject.getInt("res");
                        if (res == 1) {
                            dingzhiUrl = jsonObject.getString("html");
                            // reLoadLocalH5 now sees a non-empty dingzhiUrl and loads it through
                            // reLoadDingzhi, which appends parameters with '&'.
                            reLoadLocalH5();
                            MixPanelUtil.getInstance(getActivity()).track("定制医院主页");
                        }
                    } catch (Exception e) {
                        MLog.info("getCustomHomePage Exception: " + e.toString());
                    }
                }
            });
        }
    }

    private class JsToJava {
        @JavascriptInterface
        public void startMiniProgram(String appId, String userName, String path) {
            IWXAPI api = WXAPIFactory.createWXAPI(getActivity(), appId);
            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
            req.userName = userName;
            req.path = path;
            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
            api.sendReq(req);
        }
    }


    /**
     * A non-empty dingzhiUrl takes priority over everything else. Otherwise, APPID 4, APPID 7 or
     * above, and all other values each use their own remote URL and local file. Online, the remote
     * URL loads. Offline, the local copy loads only when its file exists and storage permission is
     * granted; otherwise the remote URL loads anyway. Example: APPID 8, offline, SMJK file
     * present, permission denied leads to reLoad(FRAG_HOME_URL_SMJK).
     */
    public void reLoadLocalH5() {
        MLog.info("reLoadLocalH5 dingzhiUrl: " + dingzhiUrl);
        if (!TextUtils.isEmpty(dingzhiUrl)) {
            reLoadDingzhi(dingzhiUrl);
            return;
        }
        // When mWebView has not been assigned by initView yet, nothing loads on these APPID paths.
        if (mWebView != null) {
            if (BuildConfig.APPID == 4) {
                File f = new File(LocalH5Util.localh5Path + MedUrl.LOCAL_H5_INDEX_ALL);
                if (NetUtil.getNetworkState(getActivity())) {
                    reLoad(MedUrl.FRAG_HOME_URL_ALL);
                } else {
                    if (f.exists()) {
                        // The local file is read from LocalH5Util.localh5Path, so storage
                        // permission is requested first. The page load happens inside the grant or
                        // denial callback, not in this method.
                        AndPermission.with(this)
                                .permission(STORAGE_PERMISSION)
                                .onGranted(new Action() {
                                    @Override
                                    public void onAction(List<String> permissions) {
                                        MLog.error("STORAGE_PERMISSION permission are allowed.");
                                        // Same query string as reLoad, appended with '?' to the
                                        // local file URL instead of a remote one.
                                        mWebView.loadUrl(localPathAll + "?appid=" + BuildConfig.APPID + "&addrdetail=" + Uri.encode(MedPreference.getAddrDetail(HiChatSdk.mContext)) + "&source=" + MedPreference.getAppSource(activity) + "&deviceid=" + MedPreference.getMedActivateId(HiChatSdk.mContext) + "&imei=" + GlobalData.instance().getSystemInfo().getImei() + "&version=138&vname=3.23.1106.1");
                                    }
                                })
                                .onDenied(new Action() {
                                    @Override
                                    public void onAction(List<String> permissions) {
                                        // Permanent and one-time denial differ only in the log
                                        // message. Both fall back to the remote URL on the next
                                        // line.
                                        if (AndPermission.hasAlwaysDeniedPermission(MainHomeX5Fragment.this, STORAGE_PERMISSION)) {
                                            MLog.error("STORAGE_PERMISSION  AlwaysDenied");
                                        } else {
                                            MLog.error("STORAGE_PERMISSION  Denied");
                                        }
                                        reLoad(MedUrl.FRAG_HOME_URL_ALL);
                                    }
                                })
                                .start();
                    } else {
                        reLoad(MedUrl.FRAG_HOME_URL_ALL);
                    }
                }
            } else if (BuildConfig.APPID >= 7) {
                if (NetUtil.getNetworkState(getActivity())) {
                    reLoad(MedUrl.FRAG_HOME_URL_SMJK);
                } else {
                    File f = new File(LocalH5Util.localh5Path + MedUrl.LOCAL_H5_INDEX_SMJK);
                    if (f.exists()) {
                        AndPermission.with(this)
                                .permission(STORAGE_PERMISSION)
                                .onGranted(new Action() {
                                    @Override
                                    public void onAction(List<String> permissions) {
                                        MLog.error("STORAGE_PERMISSION permission are allowed.");
                                        mWebView.loadUrl(localPathSmjk + "?appid=" + BuildConfig.APPID + "&addrdetail=" + Uri.encode(MedPreference.getAddrDetail(HiChatSdk.mContext)) + "&source=" + MedPreference.getAppSource(activity) + "&deviceid=" + MedPreference.getMedActivateId(HiChatSdk.mContext) + "&imei=" + GlobalData.instance().getSystemInfo().getImei() + "&version=138&vname=3.23.1106.1");
                                    }
                                })
                                .onDenied(new Action() {
                                    @Override
                                    public void onAction(List<String> permissions) {
                                        if (AndPermission.hasAlwaysDeniedPermission(MainHomeX5Fragment.this, STORAGE_PERMISSION)) {
                                            MLog.error("STORAGE_PERMISSION  AlwaysDenied");
                                        } else {
                                            MLog.error("STORAGE_PERMISSION  Denied");
                                        }
                                        reLoad(MedUrl.FRAG_HOME_URL_SMJK);
                                    }
                                })
                                .start();
                    } else {
                        reLoad(MedUrl.FRAG_HOME_URL_SMJK);
                    }
                }
            } else {
                if (NetUtil.getNetworkState(getActivity())) {
                    reLoad(MedUrl.FRAG_HOME_URL);
                } else {
                    File f = new File(LocalH5Util.localh5Path + MedUrl.LOCAL_H5_INDEX);
                    if (f.exists()) {
                        AndPermission.with(this)
                                .permission(STORAGE_PERMISSION)
                                .onGranted(new Action() {
                                    @Override
                                    public void onAction(List<String> permissions) {
                                        MLog.error("STORAGE_PERMISSION permission are allowed.");
                                        mWebView.loadUrl(localPath + "?appid=" + BuildConfig.APPID + "&addrdetail=" + Uri.encode(MedPreference.getAddrDetail(HiChatSdk.mContext)) + "&source=" + MedPreference.getAppSource(activity) + "&deviceid=" + MedPreference.getMedActivateId(HiChatSdk.mContext) + "&imei=" + GlobalData.instance().getSystemInfo().getImei() + "&version=138&vname=3.23.1106.1");
                                    }
                                })
                                .onDenied(new Action() {
                                    @Override
                                    public void onAction(List<String> permissions) {
                                        if (AndPermission.hasAlwaysDeniedPermission(MainHomeX5Fragment.this, STORAGE_PERMISSION)) {
                                            MLog.error("STORAGE_PERMISSION  AlwaysDenied");
                                        } else {
                                            MLog.error("STORAGE_PERMISSION  Denied");
                                        }
                                        reLoad(MedUrl.FRAG_HOME_URL);
                                    }
                                })
                                .start();
                    } else {
                        reLoad(MedUrl.FRAG_HOME_URL);
                    }
                }
            }

        }
    }

    /**
     * An instance field initialised at construction, so it is set before any method above can use
     * it, despite its position in the class. Both storage permissions are requested together as
     * one group.
     */
    private String[] STORAGE_PERMISSION = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
    };

    /**
     * Resets medX5WebClient.type to 0, then appends the query string with '?', so the given URL
     * must carry no query of its own. Example: FRAG_HOME_URL becomes
     * FRAG_HOME_URL?appid=…&addrdetail=…&source=…&deviceid=…&imei=…, followed by the fixed version
     * and vname values. The address detail is URL-encoded; the other values are inserted as they
     * are.
     */
    public void reLoad(String url) {
        medX5WebClient.type = 0;
        url = url + "?appid=" + BuildConfig.APPID + "&addrdetail=" + Uri.encode(MedPreference.getAddrDetail(HiChatSdk.mContext)) + "&source=" + MedPreference.getAppSource(activity) + "&deviceid=" + MedPreference.getMedActivateId(HiChatSdk.mContext) + "&imei=" + GlobalData.instance().getSystemInfo().getImei() + "&version=138" + "&vname=3.23.1106.1";
        MLog.info("reLoad url: " + url);
        mWebView.loadUrl(url);
    }

    /**
     * Variant of reLoad for dingzhiUrl, which already has a query string. Parameters are joined
     * with '&' instead of '?', and the query string is otherwise identical.
     */
    public void reLoadDingzhi(String url) {
        medX5WebClient.type = 0;
        url = url + "&appid=" + BuildConfig.APPID + "&addrdetail=" + Uri.encode(MedPreference.getAddrDetail(HiChatSdk.mContext)) + "&source=" + MedPreference.getAppSource(activity) + "&deviceid=" + MedPreference.getMedActivateId(HiChatSdk.mContext) + "&imei=" + GlobalData.instance().getSystemInfo().getImei() + "&version=138" + "&vname=3.23.1106.1";
        MLog.info("reLoad url: " + url);
        mWebView.loadUrl(url);
    }

    /**
     * Bound to the Looper of the thread that creates the fragment, so the view changes run on that
     * thread. what 0 loads the bare local page with no query parameters. 1 shows the reload view
     * and hides the WebView, and 2 does the reverse. Any other code is ignored.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    mWebView.loadUrl(localPath);
                    break;
                case 1:
                    reloadView.setVisibility(View.VISIBLE);
                    mWebView.setVisibility(View.GONE);
                    break;
                case 2:
                    mWebView.setVisibility(View.VISIBLE);
                    reloadView.setVisibility(View.GONE);
                    break;
            }
        }
    };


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

}
