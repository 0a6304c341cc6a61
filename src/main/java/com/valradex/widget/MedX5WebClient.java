/*
 * Intercepts navigation in the embedded web view and turns recognised URL patterns into native
 * actions: starting activities, opening external links, switching a tab, or starting a
 * customer-service chat through the WeChat SDK, with analytics events logged along the way.
 * Department clicks parse ids into fields, and gotoNextActivity and showAdsDialog read those
 * fields later, including after a login completes and mhandler receives message 1. The page
 * callbacks report to the caller's Handler: message 2 when a page finishes with no recorded error,
 * and message 1 when loading fails. The public type flag remembers a failure between these
 * callbacks. The context must be an Activity for the permission and login branches, and a
 * MedMainActivity for the news branch.
 */
package com.valradex.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.valradex.Data.MedUrl;
import com.valradex.Data.MedUrlModel;
import com.valradex.activity.AdsActivity;
import com.valradex.activity.ChatListActivity;
import com.valradex.activity.ChoseOfficeParentChildActivity;
import com.valradex.activity.MedMainActivity;
import com.valradex.activity.QuestionMultiListActivity;
import com.valradex.activity.WebChatListActivity;
import com.valradex.activity.X5BrowserActivity;
import com.valradex.hichat.HiChatSdk;
import com.valradex.hichat.util.MLog;
import com.valradex.model.ChildOffice;
import com.valradex.model.Offices;
import com.valradex.model.ParentOffice;
import com.valradex.preference.MedPreference;
import com.valradex.utils.JsonUtil;
import com.valradex.utils.Location;
import com.valradex.utils.MixPanelUtil;
import com.valradex.utils.ParameterUtils;
import com.valradex.view.LoginDialog;
import com.valradex.view.PermissionRequestUtil;
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.List;

import org.json.JSONObject;

public class MedX5WebClient extends WebViewClient {

    private Context context;
    /**
     * Caller's handler, which may be null, in which case nothing is sent; it receives what 2 after
     * a page finishes with no recorded error and what 1 after a load error.
     */
    private Handler handler;
    /**
     * Once onReceivedError sets this to 1, nothing in this class sets it back to 0, so a caller
     * must reset this public field before success messages are sent again.
     */
    public int type = 0;  //0 加载正常   1:加载出错
    /**
     * Created and registered lazily on the first customer-service chat request, then reused for
     * later requests.
     */
    private IWXAPI iwxapi;
    /**
     * Source code put into the launch extras: 10 for second-level department clicks and 9 for ad
     * department clicks; gotoNextActivity logs analytics only when it is 10.
     */
    private int typeFrom = 0;
    /**
     * departType, depart2Type and adDepartName hold the last parsed department click, because the
     * login callback opens the chat list from mhandler after shouldOverrideUrlLoading has already
     * returned.
     */
    private int departType;
    private int depart2Type;
    private String adDepartName;


    public MedX5WebClient(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    /**
     * Always returns true, so the web view never loads a URL itself, and a URL that matches no
     * pattern is swallowed. The patterns are tested with contains in order, so a URL that matches
     * several of them goes to the first branch.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String str) {
        MLog.info("webview url:" + str);
        if (str.contains("https://s.click.taobao")) {
            if (str.contains("https://s.click.taobao") && checkPackage("com.taobao.taobao")) {
                //远程导航页淘宝去得短url 替换https 跳转到淘宝
                String urlTabao = str.replaceFirst("^https", "taobao");
                // Only the leading https scheme is replaced and the rest of the URL is kept, so
                // the intent resolves to the app whose package checkPackage found.
                MLog.info("webview urlTabao:" + urlTabao);
                Intent intent = new Intent();
                intent.setData(Uri.parse(urlTabao));
                context.startActivity(intent);
            } else {
                // When that app is missing, the original link goes to a browser; clearing the
                // component and selector leaves resolution to the system's ACTION_VIEW matching.
                Uri uri = Uri.parse(str);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                context.startActivity(intent);
                JSONObject properties = new JSONObject();
                try {
                    properties.put("good_url", str);
                } catch (Exception e) {
                    MLog.info("Unable to add properties to JSONObject" + e);
                }
                MixPanelUtil.getInstance(HiChatSdk.mContext).trackProperties("商城购物", properties);
            }
        } else if (str.contains(MedUrlModel.MED_URL_HOME_DEPART)) {//点击科室  查看对应科室列表
            // split takes a regular expression, and strings[1] is the text after the marker. It is
            // expected to be a top-level office id and is compared case-insensitively with each id
            // in the locally stored department JSON.
            String[] strings = str.split(MedUrlModel.MED_URL_HOME_DEPART);
            MLog.info(MedUrlModel.MED_URL_HOME_DEPART + strings[1]);
            boolean isFind = false;
            Offices offices = JsonUtil.parseOfficesFromJson(ParameterUtils.getLocDepartJsonData(context));
            for (int i = 0; i < offices.getMsg().size(); i++) {
                if (strings[1].equalsIgnoreCase(offices.getMsg().get(i).getId() + "")) {
                    isFind = true;
                    break;
                }
            }
            final String depart_type = strings[1];
            MLog.info("shouldOverrideUrlLoading  depart_type: " + strings[1]);
            if (isFind) {//取本地配置的科室名
                Intent intent = new Intent(context, QuestionMultiListActivity.class);
                intent.putExtra("depart_type", strings[1]);
                context.startActivity(intent);
            } else {
                Toast.makeText(context, "未找到该科室1", Toast.LENGTH_SHORT).show();
            }
            // The click is logged with the raw id whether or not a matching office was found.
            JSONObject properties = new JSONObject();
            try {
                properties.put("departid", strings[1]);
            } catch (Exception e) {
                MLog.info("Unable to add properties to JSONObject" + e);
            }
            MixPanelUtil.getInstance(context).trackProperties("主页-科室点击(带科室id)", properties);
        } else if (str.contains(MedUrlModel.MED_URL_HOME_DEPART2)) {//点击2级科室
            // The text after the marker is read as parentId/childId[/adKey]. For example, 12/0
            // picks office 12 itself, and 12/34/abc picks child 34 of office 12 and shows the ad
            // image keyed abc.
            String[] strings = str.split(MedUrlModel.MED_URL_HOME_DEPART2);
            String[] strings2 = strings[1].split("/");
            String adsUrl = null;
            if (strings2.length >= 2) {
                MLog.info(MedUrlModel.MED_URL_HOME_DEPART2 + strings2[0] + "  " + strings2[1]);
                // A non-numeric id throws NumberFormatException, which ends the click with a toast
                // before any navigation.
                try {
                    departType = Integer.valueOf(strings2[0]);
                    depart2Type = Integer.valueOf(strings2[1]);
                    if (strings2.length > 2) {
                        adsUrl = "" + strings2[2];
                    }
                    MLog.info("MED_URL_HOME_DEPART2   adsUrl" + adsUrl);
                    typeFrom = 10;
                    Offices offices = JsonUtil.parseOfficesFromJson(ParameterUtils.getLocDepartJsonData(context));
                    for (int i = 0; i < offices.getMsg().size(); i++) {
                        // adDepartName is assigned only on a match, so if no office or child
                        // matches it keeps the name from an earlier click. The outer break stops
                        // at the first matching parent whether or not a child was found.
                        if (departType == offices.getMsg().get(i).getId()) {
                            List<ChildOffice> childOffices = offices.getMsg().get(i).getChilds();
                            if (depart2Type == 0) {
                                adDepartName = offices.getMsg().get(i).getName();
                                break;
                            } else {
                                for (ChildOffice child : childOffices) {
                                    if (depart2Type == child.getId()) {
                                        adDepartName = child.getName();
                                        break;
                                    }
                                }
                                break;
                            }
                        }
                    }
                } catch (Exception e) {
                    Toast.makeText(context, "未找到该科室2", Toast.LENGTH_SHORT).show();
                    return true;
                }
            } else {
                Toast.makeText(context, "未找到该科室3", Toast.LENGTH_SHORT).show();
                return true;
            }
            // Without an ad key the user must pass the permission dialog and be logged in. A
            // logged-out user gets the login dialog, and its success message to mhandler resumes
            // with gotoNextActivity using the fields set above.
            if (TextUtils.isEmpty(adsUrl)) {
                if (PermissionRequestUtil.requestPermissionDialog((Activity) context)) {
                    if (MedPreference.getMedUserId(context) <= 0) {
                        LoginDialog.setmHandler(mhandler, (Activity) context);
                        LoginDialog.registerDialog();
                    } else {
                        gotoNextActivity();
                    }
                }
            } else {
                // With ad key abc, the image URL is the image namespace plus ?key=abc&type=L,
                // followed by the version code constant.
                showAdsDialog(MedUrl.URL_NAMESPACE_IMAGE + "?key=" + adsUrl + "&type=L" + MedUrl.GET_IMAGE_VERSION_CODE);
            }
        } else if (str.contains(MedUrlModel.MED_URL_HOME_ADS_DEPART)) {//广告科室
            // Uses the same office-id lookup as the plain department branch. An unparsable id sets
            // departType to 0, while depart2Type and adDepartName keep the values from any
            // previous click.
            String[] strings = str.split(MedUrlModel.MED_URL_HOME_ADS_DEPART);
            MLog.info(MedUrlModel.MED_URL_HOME_ADS_DEPART + strings[1]);
            boolean isFind = false;
            Offices offices = JsonUtil.parseOfficesFromJson(ParameterUtils.getLocDepartJsonData(context));
            for (int i = 0; i < offices.getMsg().size(); i++) {
                if (strings[1].equalsIgnoreCase(offices.getMsg().get(i).getId() + "")) {
                    isFind = true;
                    break;
                }
            }
            try {
                departType = Integer.valueOf(strings[1]);
            } catch (Exception e) {
                departType = 0;
            }
            typeFrom = 9;
            // No permission dialog is shown here. A logged-in user goes straight to the chat list
            // with typeFrom 9, so gotoNextActivity sends no analytics event.
            if (isFind) {
                if (MedPreference.getMedUserId(context) <= 0) {
                    LoginDialog.setmHandler(mhandler, (Activity) context);
                    LoginDialog.registerDialog();
                    return true;
                } else {
                    gotoNextActivity();
                }
            } else {
                Toast.makeText(context, "未找到该科室4", Toast.LENGTH_SHORT).show();
                return true;
            }

        } else if (str.contains(MedUrlModel.MED_URL_HOME_NEWS)) {//点击更多文章  切换到文章页
            ((MedMainActivity) context).setTabSelection(1);
            MixPanelUtil.getInstance(context).track("主页-更多文章");
        } else if (str.contains(MedUrlModel.MED_URL_QUICK_ASK)) {//点击快捷问诊
            Intent intent = new Intent(context, ChoseOfficeParentChildActivity.class);
            intent.putExtra("event_type", "EVENT_TYPE_1_");
            intent.putExtra("type_from", 4);
            context.startActivity(intent);
            MixPanelUtil.getInstance(context).track("主页-快捷问诊");
        } else if (str.contains("type=hospitallist")) {//点击预约就诊
            // This branch and the next two hand the full intercepted URL to the in-app browser
            // activity instead of loading it in this view.
            Intent intent = new Intent(context, X5BrowserActivity.class);
            intent.putExtra("html5url", str);
            context.startActivity(intent);
            MixPanelUtil.getInstance(context).track("主页-预约就诊");
        } else if (str.contains("type=baike")) {//点击病理百科
            Intent intent = new Intent(context, X5BrowserActivity.class);
            intent.putExtra("html5url", str);
            context.startActivity(intent);
            MixPanelUtil.getInstance(context).track("主页-病理百科");
        } else if (str.contains(MedUrlModel.MED_URL_APPNEWSDETAIL)) {//点击文章
            Intent intent = new Intent(context, X5BrowserActivity.class);
            intent.putExtra("html5url", str);
            context.startActivity(intent);
            MixPanelUtil.getInstance(context).track("主页-文章点击");
        } else if (str.contains(MedUrlModel.MED_URL_WEBVIEW_OPENURL)) {
            // The text after the marker is a complete URL, opened outside the app by whatever
            // handles ACTION_VIEW.
            String[] strings = str.split(MedUrlModel.MED_URL_WEBVIEW_OPENURL);
            MLog.info(MedUrlModel.MED_URL_WEBVIEW_OPENURL + strings[1]);
            Uri uri = Uri.parse(strings[1]);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);
            context.startActivity(intent);
        } else if (str.contains(MedUrlModel.MED_URL_WEBVIEW_ADS)) {
            String[] strings = str.split(MedUrlModel.MED_URL_WEBVIEW_ADS);
            MLog.info(MedUrlModel.MED_URL_WEBVIEW_ADS + " : " + strings[1]);
            Uri uri = Uri.parse(strings[1]);
            // The text after the marker is passed as html5url for WebChatListActivity to load.
            Intent intent = new Intent(context, WebChatListActivity.class);
            intent.putExtra("html5url", strings[1]);
            context.startActivity(intent);
        } else if (str.contains(MedUrlModel.MED_URL_WEBVIEW_DEPART)) {
            // The permission check runs before the login check, and either refusal consumes the
            // URL without opening anything.
            if (!PermissionRequestUtil.requestPermissionDialog((Activity) context)) {
                return true;
            }
            if (MedPreference.getMedUserId(context) <= 0) {
                LoginDialog.setmHandler(mhandler, (Activity) context);
                LoginDialog.registerDialog();
                return true;
            }
            String[] strings = str.split(MedUrlModel.MED_URL_WEBVIEW_DEPART);
            MLog.info(MedUrlModel.MED_URL_WEBVIEW_DEPART + " : " + strings[1]);
            Intent intent = new Intent(context, WebChatListActivity.class);
            intent.putExtra("html5url", strings[1]);
            context.startActivity(intent);
        } else if (str.contains(MedUrlModel.MED_URL_OPENCHAT)) {
            if (MedPreference.getMedUserId(context) <= 0) {
                LoginDialog.setmHandler(mhandler, (Activity) context);
                LoginDialog.registerDialog();
                return true;
            }
            // After login, the text after the marker is split as first/second. The first part
            // becomes the request corpId and the second the service id in the chat URL; with fewer
            // than two parts nothing happens.
            String[] strings = str.split(MedUrlModel.MED_URL_OPENCHAT);
            MLog.info(MedUrlModel.MED_URL_OPENCHAT + " : " + strings[1]);
            String[] strings2 = strings[1].split("/");
            MLog.info(MedUrlModel.MED_URL_OPENCHAT + " qywx : " + strings2.length);
            if (strings2.length >= 2) {
                openCustomerServiceChat(strings2[0], strings2[1]);
            }
        } else if (str.contains(MedUrlModel.MED_URL_FILTER)) {//交流频道过滤
            Intent intent = new Intent(context, X5BrowserActivity.class);
            intent.putExtra("html5url", str);
            context.startActivity(intent);
        }
        return true;
    }

    /**
     * The API object is created and registered once per client. The request is sent only when the
     * installed app's reported support level reaches the fixed threshold; otherwise the call does
     * nothing.
     */
    private void openCustomerServiceChat(String qywx, String kfid) {
        if (iwxapi == null) {
            iwxapi = WXAPIFactory.createWXAPI(context, MedUrl.WXAPP_ID, true);
            iwxapi.registerApp(MedUrl.WXAPP_ID);
        }
        //1.获取目前拥有的 API 的信息。返回的 API 级别，如果该版本的 API 支持当前微信。
        Log.i("zlf", "wxapi.getWXAppSupportAPI() " + iwxapi.getWXAppSupportAPI());
        //2.验证客户支持的 API
        if (iwxapi.getWXAppSupportAPI() >= 671090490) {
            WXOpenCustomerServiceChat.Req req = new WXOpenCustomerServiceChat.Req();
            req.corpId = qywx;//企业ID
            req.url = "https://work.weixin.qq.com/kfid/" + kfid;//客服URL
            iwxapi.sendReq(req);
        }

    }

    /**
     * Passes the same department extras as gotoNextActivity plus the image URL, so AdsActivity
     * receives the selected department along with the ad picture.
     */
    private void showAdsDialog(String picUrl) {
        MLog.info("showAdsDialog   picUrl:" + picUrl);
        Intent intent = new Intent(context, AdsActivity.class);
        intent.putExtra("type_from", typeFrom);
        intent.putExtra("chatId", 0l);
        intent.putExtra("from", 0);
        intent.putExtra("type", departType);
        intent.putExtra("typeChild", depart2Type);
        intent.putExtra("adDepartName", adDepartName);
        intent.putExtra("picUrl", picUrl);
        context.startActivity(intent);
    }

    /**
     * Reads the department fields left by the last department click. It is called directly, or
     * later from mhandler after login.
     */
    private void gotoNextActivity() {
        Intent intent = new Intent(context, ChatListActivity.class);
        intent.putExtra("type_from", typeFrom);
        intent.putExtra("chatId", 0l);
        intent.putExtra("from", 0);
        intent.putExtra("type", departType);
        intent.putExtra("typeChild", depart2Type);
        intent.putExtra("adDepartName", adDepartName);
        context.startActivity(intent);
        // The city is the first two entries of getCityName joined with no separator. Any exception
        // while building the properties is logged, and the event is still tracked with whatever
        // was added.
        if (typeFrom == 10) {//广告
            JSONObject properties = new JSONObject();
            try {
                properties.put("type", departType);
                properties.put("typeChild", depart2Type);
                properties.put("departName", adDepartName);
                String[] city = Location.getCityName(context);
                properties.put("city", city[0] + city[1]);
            } catch (Exception e) {
                MLog.info("Unable to add properties to JSONObject" + e);
            }
            MixPanelUtil.getInstance(context).trackProperties("主页-广告科室(点击)", properties);
        }
    }

    /**
     * Built with the no-argument constructor, so it binds to the Looper of the thread that
     * constructs this client, and that thread must have one. Only what 1 is acted on.
     */
    private Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    gotoNextActivity();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        MLog.info("onPageStarted  url:" + url);
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        MLog.info("onPageFinished  url:" + url);
        super.onPageFinished(view, url);

        // Message what 2 is sent only while no error is recorded, so a finish callback that
        // follows a failed load does not report success.
        if (type != 1) {
            if (type == 0) {
                if (handler != null) {
                    Message message = handler.obtainMessage();
                    message.what = 2;
                    handler.sendMessage(message);
                }
            }
        }
    }

    @Override
    public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        super.onReceivedError(webView, errorCode, description, failingUrl);
        // The flag is set before stopping and clearing the view, so the onPageFinished that may
        // follow sees the error state.
        type = 1;
        MLog.error("onReceivedError  errorCode :" + errorCode + "  description" + description + " failingUrl" + failingUrl);
        webView.stopLoading();
        webView.clearView();
        if (handler != null) {
            Message message = handler.obtainMessage();
            message.what = 1;
            handler.sendMessage(message);
        }
    }


    /**
     * A null or empty name returns false without a lookup. Otherwise the package counts as present
     * if getApplicationInfo with GET_UNINSTALLED_PACKAGES finds it, and NameNotFoundException
     * means it is absent.
     */
    public boolean checkPackage(String packageName) {
        if (packageName == null || "".equals(packageName))
            return false;
        try {
            context.getPackageManager().getApplicationInfo(packageName,
                    PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
