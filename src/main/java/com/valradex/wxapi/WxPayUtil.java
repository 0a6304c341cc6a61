/*
 * Creates WeChat Pay orders on the app's server and hands the signed reply to the WeChat app. Each
 * getPrePayId method posts a form of order, user and device fields to a MedUrl endpoint. It parses
 * the JSON reply with the GetUnifiedOrderResult parser matching that endpoint's format and, on
 * ERR_OK, calls sendPayReq, which sends a PayReq through the shared static api. The static fields
 * are shared by all calls: reGegisterWx fills api, and paymentid is cleared when three of the
 * order methods start and set by parseFromConsulting.
 */
package com.valradex.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.valradex.BuildConfig;
import com.valradex.Data.MedUrl;
import com.valradex.R;
import com.valradex.hichat.HiChatSdk;
import com.valradex.hichat.common.GlobalData;
import com.valradex.hichat.util.MLog;
import com.valradex.preference.MedPreference;
import com.valradex.utils.MixPanelUtil;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import okhttp3.Call;

import org.json.JSONObject;

public class WxPayUtil {
    /**
     * Used by isPaySupported and sendPayReq, which both call methods on it, so reGegisterWx must
     * have stored an instance first.
     */
    private static IWXAPI api;
    /**
     * Written by parseFromConsulting from the reply's data.paymentid and reset to null when an
     * order starts. The Kouqiang, Product and getPrePayId methods each take a parameter of the
     * same name that hides this field.
     */
    public static String paymentid=null;

    /**
     * Keeps the given instance, or creates one with the app id when it is null. Callers here pass
     * the current static api, so the first call creates it and later calls keep it.
     */
    public static void reGegisterWx(Context context, IWXAPI wxapi) {
        api = wxapi;
        if (api == null) {
            api = WXAPIFactory.createWXAPI(context, MedUrl.WXAPP_ID, true);
        }
    }

    public static boolean isPaySupported() {
        // Compares the installed WeChat's supported API level with a fixed minimum; api must
        // already be set.
        return api.getWXAppSupportAPI() >= 570425345;
    }

    /**
     * ERR_OK, ERR_JSON, ERR_OTHER and ERR_PREPAID are set by the parsers, while ERR_HTTP only
     * appears in the toast of a failed request. The constant's name is what users see, for example
     * 支付失败 Code: ERR_JSON.
     */
    public enum LocalRetCode {
        ERR_OK, ERR_HTTP, ERR_JSON, ERR_OTHER, ERR_PREPAID
    }

    /**
     * 口腔项目订单
     */
    public static void getPrePayIdForKouqiang(final Activity context, String productId, String count, String totalFee,
                                              String mobile, String hospitalAddrId, String paymentid, String customerName,
                                              String address) {
        // The static field is named through the class because the paymentid parameter hides it;
        // the parameter is what goes into the form below.
        WxPayUtil.paymentid=null;
        reGegisterWx(context, api);
        final String url = MedUrl.URL_WX_ORDER_KOUQIANG;
        // The appid header comes from HiChatSdk, while the appid form field further down comes
        // from BuildConfig.
        PostFormBuilder post = OkHttpUtils.post().addHeader("appid", "" + HiChatSdk.appID).url(url);
        post.addParams("username", MedPreference.getMedUsername(context));
        post.addParams("userid", "" + MedPreference.getMedUserId(context));
        try {
            // URLDecoder.decode turns %XX sequences into UTF-8 characters and + into spaces; the
            // literal has neither, so it passes through unchanged. A malformed % sequence throws
            // IllegalArgumentException, which this catch does not handle.
            post.addParams("body", context.getResources().getString(R.string.app_name) + "-" + URLDecoder.decode("口腔项目", "UTF-8").toString());
            post.addParams("customer_name", URLDecoder.decode(customerName, "UTF-8").toString());
            post.addParams("remark", URLDecoder.decode(address, "UTF-8").toString());
        } catch (UnsupportedEncodingException e) {
            // Every Java platform supports UTF-8, so this branch, which posts the values
            // undecoded, does not run in practice.
            e.printStackTrace();
            post.addParams("body", context.getResources().getString(R.string.app_name) + "-口腔项目");
            post.addParams("customer_name", customerName);
            post.addParams("remark", address);
        }

        post.addParams("paymentid", paymentid);
        post.addParams("product_id", productId);
        post.addParams("product_cnt", "" + count);
        post.addParams("total_fee", totalFee);
        post.addParams("mobile", mobile);
        post.addParams("hospital_addr_id", hospitalAddrId);
        post.addParams("phonemodel", "" + GlobalData.instance().getSystemInfo().getDevice());
        post.addParams("os", "android");
        // The version sent to the server is a fixed string and is not read from the build.
        post.addParams("version", "3.23.1106.1");
        post.addParams("deviceid", MedPreference.getMedActivateId(context));
        post.addParams("appid", String.valueOf(BuildConfig.APPID));
        post.addParams("source",MedPreference.getAppSource(context));
        post.addParams("addrdetail",MedPreference.getAddrDetail(context));
        MLog.info("getPrePayId url:" + url);
        post.build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                // A failed request is only logged; unlike the consulting and generic methods, the
                // user sees no toast.
                MLog.info("getPrePayId onFailure " + e.toString());
            }

            @Override
            public void onResponse(String response) {
                MLog.info("getPrePayId onSuccess  response" + response.toString());
                GetUnifiedOrderResult result = new GetUnifiedOrderResult();
                // This order uses the consulting parser, so success needs res 0 and a data object
                // with prepayid. A res of 1 gives ERR_PREPAID, which this method shows as a
                // failure toast.
                result.parseFromConsulting(response);
                if (result.localRetCode == LocalRetCode.ERR_OK) {
                    sendPayReq(result);
                } else {
                    Toast.makeText(context, "支付失败 Code: " + result.localRetCode, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public static void getPrePayIdProduct(final Activity context, String productId, String count, String totalFee,
                                          String mobile, String hospitalAddrId, String paymentid, String customerName,
                                          String address) {
        WxPayUtil.paymentid=null;
        // This form uses camelCase field names (userId, customerName, orderId, totalPrice), and
        // its reply is read by parseFromProduct.
        final String url = MedUrl.URL_WX_ORDER_UNIFY_ORDER;
        // This method does not call reGegisterWx, so sendPayReq uses whatever api an earlier call
        // stored.
        PostFormBuilder post = OkHttpUtils.post().addHeader("appid", "" + BuildConfig.APPID).url(url);
        post.addParams("userId", "" + MedPreference.getMedUserId(context));
        try {
            // The body here is the app name alone, with no project suffix.
            post.addParams("body", context.getResources().getString(R.string.app_name));
            post.addParams("customerName", URLDecoder.decode(customerName, "UTF-8").toString());
            post.addParams("remark", URLDecoder.decode(address, "UTF-8").toString());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            post.addParams("body", context.getResources().getString(R.string.app_name));
            post.addParams("customerName", customerName);
            post.addParams("remark", address);
        }


        post.addParams("mobile", mobile);
        post.addParams("childHospitalId", hospitalAddrId);
        // The paymentid parameter is sent under the name orderId.
        post.addParams("orderId", paymentid);
        post.addParams("productId", productId);
        post.addParams("count", "" + count);
        post.addParams("totalPrice", totalFee);
        post.addParams("os", "android");
        post.addParams("version", "3.23.1106.1");
        post.addParams("deviceid", MedPreference.getMedActivateId(context));
        post.addParams("appid", String.valueOf(BuildConfig.APPID));
        post.addParams("source",MedPreference.getAppSource(context));
        post.addParams("addrdetail",MedPreference.getAddrDetail(context));
        MLog.info("getPrePayIdProduct url:" + url);
        post.build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                MLog.info("getPrePayIdProduct onFailure " + e.toString());
            }

            @Override
            public void onResponse(String response) {
                MLog.info("getPrePayIdProduct   response " + response.toString());
                GetUnifiedOrderResult result = new GetUnifiedOrderResult();
                // Success needs ret 0 and a data object with prepayId; any other result shows the
                // code name in a toast.
                result.parseFromProduct(response);
                if (result.localRetCode == LocalRetCode.ERR_OK) {
                    sendPayReq(result);
                } else {
                    Toast.makeText(context, "支付失败 Code: " + result.localRetCode, Toast.LENGTH_SHORT).show();
                }
            }
        });
        // The analytics event is recorded as soon as the request is sent, before any reply arrives
        // and whatever its outcome.
        MixPanelUtil.getInstance(context)
                .track("科室项目支付")
        ;
    }


    /**
     * 咨询费
     */
    public static void getPrePayIdForConsulting(final Activity context, final String totalFee, String departType,
                                                final String hid, final String wxdoctorId
    ) {
        // This method has no paymentid parameter, so the bare name refers to the static field. It
        // stays null unless the reply carries data.paymentid.
        paymentid=null;
        reGegisterWx(context, api);
        final String url = MedUrl.URL_WX_ORDER_CONSULTING;
        PostFormBuilder post = OkHttpUtils.post().addHeader("appid", "" + HiChatSdk.appID).url(url);
        post.addParams("username", MedPreference.getMedUsername(context));
        post.addParams("userid", "" + MedPreference.getMedUserId(context));
        try {
            post.addParams("body", context.getResources().getString(R.string.app_name) + "-" + URLDecoder.decode("咨询费用", "UTF-8").toString());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            post.addParams("body", context.getResources().getString(R.string.app_name) + "-医生服务费");
        }
        // departType, hid and wxdoctorId are sent as given; hid is also kept, as a final
        // parameter, for the result intent below.
        post.addParams("departType", departType);
        post.addParams("total_fee", totalFee);
        post.addParams("hospital_id", hid);
        post.addParams("doctor_id", wxdoctorId);
        post.addParams("phonemodel", "" + GlobalData.instance().getSystemInfo().getDevice());
        post.addParams("os", "android");
        post.addParams("version", "3.23.1106.1");
        post.addParams("deviceid", MedPreference.getMedActivateId(context));
        post.addParams("appid", String.valueOf(BuildConfig.APPID));
        post.addParams("source",MedPreference.getAppSource(context));
        post.addParams("addrdetail",MedPreference.getAddrDetail(context));
        MLog.info("getPrePayId url:" + url);
        post.build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                MLog.info("getPrePayId onFailure " + e.toString());
                Toast.makeText(context, "支付失败 Code: " + LocalRetCode.ERR_HTTP, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                MLog.info("getPrePayId onSuccess  response" + response.toString());
                GetUnifiedOrderResult result = new GetUnifiedOrderResult();
                result.parseFromConsulting(response);
                if (result.localRetCode == LocalRetCode.ERR_OK) {
                    sendPayReq(result);
                } else if (result.localRetCode == LocalRetCode.ERR_PREPAID) {
                    Toast.makeText(context, "您有一条付费未使用,不用再次支付", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent();
                    intent.putExtra("hid", hid);
                    context.setResult(Activity.RESULT_OK, intent);
                    context.finish();
                } else {
                    Toast.makeText(context, "支付失败 Code: " + result.localRetCode, Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * Generic order that takes any Context. It sends the goods description as the body suffix, a
     * fixed departType and the order number as param1, and reads the reply with parseFrom. It does
     * not reset the static paymentid, and parseFrom never sets it.
     */
    public static void getPrePayId(final Context context, String goodsDesc, String totalFee, String paymentid, String orderno) {
        reGegisterWx(context, api);
        final String url = MedUrl.URL_WX_ORDER;
        PostFormBuilder post = OkHttpUtils.post().addHeader("appid", "" + HiChatSdk.appID).url(url);
        post.addParams("username", MedPreference.getMedUsername(context));
        post.addParams("userid", "" + MedPreference.getMedUserId(context));
        try {
            post.addParams("body", context.getResources().getString(R.string.app_name) + "-" + URLDecoder.decode(goodsDesc, "UTF-8").toString());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // The fallback body uses the fixed text 医生服务费 in place of goodsDesc.
            post.addParams("body", context.getResources().getString(R.string.app_name) + "-医生服务费");
        }
        post.addParams("departType", "北京");
        post.addParams("total_fee", totalFee);
        post.addParams("paymentid", paymentid);
        post.addParams("phonemodel", "" + GlobalData.instance().getSystemInfo().getDevice());
        post.addParams("os", "android");
        post.addParams("version", "3.23.1106.1");
        post.addParams("deviceid", MedPreference.getMedActivateId(context));
        post.addParams("appid", String.valueOf(BuildConfig.APPID));
        post.addParams("source",MedPreference.getAppSource(context));
        post.addParams("addrdetail",MedPreference.getAddrDetail(context));
        post.addParams("param1",orderno);
        MLog.info("getPrePayId url:" + url);
        post.build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                MLog.info("getPrePayId onFailure " + e.toString());
                Toast.makeText(context, "支付失败 Code: " + LocalRetCode.ERR_HTTP, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                MLog.info("getPrePayId onSuccess  response" + response.toString());
                GetUnifiedOrderResult result = new GetUnifiedOrderResult();
                // parseFrom expects prepayid and the other signature fields at the top level of
                // the reply rather than under data.
                result.parseFrom(response);
                if (result.localRetCode == LocalRetCode.ERR_OK) {
                    sendPayReq(result);
                } else {
                    Toast.makeText(context, "支付失败 Code: " + result.localRetCode, Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * Copies the signed fields of a parsed result into a PayReq and sends it through the static
     * api, which passes the request to the WeChat app. Callers only pass a result whose
     * localRetCode is ERR_OK; for any other result these fields can be null.
     */
    public static void sendPayReq(GetUnifiedOrderResult result) {
        PayReq request = new PayReq();
        request.appId = "YOUR_WX_APP_ID";
        request.partnerId = result.partnerId;
        request.prepayId = result.prepayId;
        request.nonceStr = result.noncestr;
        // packageValue is the constant Sign=WXPay; partnerId, prepayId, nonceStr, timeStamp and
        // sign are passed through unchanged from the server reply.
        request.packageValue = "Sign=WXPay";
        request.timeStamp = result.timestamp;
        request.sign = result.sign;
        api.sendReq(request);
    }

    /**
     * Holds one parsed server reply. Each parse method fills the five pay fields and sets
     * localRetCode, which starts as ERR_OTHER, so any path that assigns nothing reports ERR_OTHER.
     */
    private static class GetUnifiedOrderResult {
        public String prepayId;
        public String noncestr;
        public String timestamp;
        public String partnerId;
        public String sign;
        public String appid;

        public String errCode;
        public String errMsg;
        public LocalRetCode localRetCode = LocalRetCode.ERR_OTHER;

        public void parseFrom(String content) {
            // A null or empty reply gives ERR_JSON at once, without any parsing.
            if (content == null || content.length() <= 0) {
                localRetCode = LocalRetCode.ERR_JSON;
                return;
            }
            MLog.info("content  " + content);
            try {
                JSONObject json = new JSONObject(content);
                // org.json's getString throws when a key is missing, so ERR_OK is assigned only
                // after all five fields are read. A reply with prepayid but no sign ends in the
                // catch as ERR_JSON.
                if (json.has("prepayid")) { // success, go to pay
                    prepayId = json.getString("prepayid");
                    noncestr = json.getString("noncestr");
                    partnerId = json.getString("partnerid");
                    sign = json.getString("sign");
                    timestamp = json.getString("timestamp");
                    localRetCode = LocalRetCode.ERR_OK;
                } else {
                    localRetCode = LocalRetCode.ERR_JSON;
                    // If return_code or return_msg is missing, the exception leaves errCode or
                    // errMsg unset and the result stays ERR_JSON.
                    errCode = json.getString("return_code");
                    errMsg = json.getString("return_msg");
                }
            } catch (Exception e) {
                localRetCode = LocalRetCode.ERR_JSON;
            }
        }

        /**
         * 咨询信息
         */
        public void parseFromConsulting(String content) {
            if (content == null || content.length() <= 0) {
                localRetCode = LocalRetCode.ERR_JSON;
                return;
            }
            MLog.info("content  " + content);
            try {
                JSONObject json = new JSONObject(content);
                // A missing res stays -1 and, like any value other than 0 or 1, keeps the initial
                // ERR_OTHER. For example {"res":2} gives ERR_OTHER and {"res":1} gives
                // ERR_PREPAID.
                int res = -1;
                if (json.has("res")) {
                    res = json.getInt("res");
                }
                if (res == 1) {
                    localRetCode = LocalRetCode.ERR_PREPAID;
                } else if (res == 0) {
                    // With res 0 but no data object nothing is assigned, so the result is also
                    // ERR_OTHER.
                    if (json.has("data")) {
                        JSONObject jsondata = json.getJSONObject("data");
                        if (jsondata.has("prepayid")) {
                            // Writes the outer static paymentid before the other fields, so a
                            // later missing key can leave paymentid set while the result turns
                            // into ERR_JSON.
                            paymentid = jsondata.getString("paymentid");
                            prepayId = jsondata.getString("prepayid");
                            noncestr = jsondata.getString("noncestr");
                            partnerId = jsondata.getString("partnerid");
                            sign = jsondata.getString("sign");
                            timestamp = jsondata.getString("timestamp");
                            localRetCode = LocalRetCode.ERR_OK;
                        } else {
                            // A data object without prepayid gives ERR_OTHER here, whereas
                            // parseFrom and parseFromProduct use ERR_JSON for the same case.
                            localRetCode = LocalRetCode.ERR_OTHER;
                            errCode = jsondata.getString("return_code");
                            errMsg = jsondata.getString("return_msg");
                        }
                    }

                }
            } catch (Exception e) {
                localRetCode = LocalRetCode.ERR_JSON;
            }
        }

        /**
         * 项目
         */
        public void parseFromProduct(String content) {
            if (content == null || content.length() <= 0) {
                localRetCode = LocalRetCode.ERR_JSON;
                return;
            }
            MLog.info("parseFromProduct content  " + content);

            try {
                JSONObject json = new JSONObject(content);
                // Follows the same rules as parseFromConsulting but is keyed on ret and reads
                // camelCase names inside data (prepayId, nonceStr, partnerId, timeStamp); it never
                // touches paymentid.
                int ret = -1;
                if (json.has("ret")) {
                    ret = json.getInt("ret");
                }
                if (ret == 1) {
                    localRetCode = LocalRetCode.ERR_PREPAID;
                } else if (ret == 0) {
                    if (json.has("data")) {
                        JSONObject jsondata = json.getJSONObject("data");
                        if (jsondata.has("prepayId")) {
                            prepayId = jsondata.getString("prepayId");
                            noncestr = jsondata.getString("nonceStr");
                            partnerId = jsondata.getString("partnerId");
                            sign = jsondata.getString("sign");
                            timestamp = jsondata.getString("timeStamp");
                            localRetCode = LocalRetCode.ERR_OK;
                        } else {
                            // No return_code or return_msg is read here, so errCode and errMsg
                            // stay null.
                            localRetCode = LocalRetCode.ERR_JSON;
                        }
                    }
                }
            } catch (Exception e) {
                MLog.info("parseFromProduct Exception  " + e.toString());
                localRetCode = LocalRetCode.ERR_JSON;
            }
        }
    }


}
