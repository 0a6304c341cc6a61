/*
 * Sends analytics events to Mixpanel, naming them with the string constants below. getInstance
 * builds one shared instance and stores the application context in a static field. track and
 * trackProperties later read that context to pull the city, activation id and app source from
 * preferences, and attach them with the app id and a fixed version to each event. The Mixpanel
 * client is created in the constructor only when isTencent is false; that field starts true, so
 * mixpanel stays null unless assigned elsewhere, and every method then does nothing. timeEvent
 * must come before the track call for the same event name so Mixpanel can report its duration.
 */
package com.valradex.utils;

import android.content.Context;
import android.text.TextUtils;

import com.valradex.BuildConfig;
import com.valradex.hichat.util.DeviceInfo;
import com.valradex.hichat.util.MLog;
import com.valradex.preference.MedPreference;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import org.json.JSONObject;

/**
 * The constants are the event names handed to track, timeEvent and trackProperties. Mixpanel
 * groups events by this exact text, so changing a value starts a new event series rather than
 * renaming the old one.
 */
public class MixPanelUtil {

    static public final String AwardDocString = "进行打赏";
    static public final String AwardDocString2 = "进行评价";

    // 注册
    static public final String mix_event_09 = "一键注册登录";
    static public final String mix_event_29 = "注册(成功)";
    static public final String mix_event_31 = "注册为正式用户(成功)";
    static public final String mix_event_30 = "登录(成功)";
    static public final String mix_event_01 = "APP启动";
    static public final String mix_event_011 = "激活";
    static public final String mix_event_110 = "动态获取权限";
    static public final String mix_event_210 = "获取vaptcha验证码";
    static public final String mix_event_250 = "用户年龄段";
    static public final String mix_event_260 = "关键字任务";
    // 主页
    static public final String mix_event_72 = "启动页广告_点击";
    static public final String mix_event_02 = "主页-搜索";
    static public final String mix_event_24 = "主页-搜索-选择科室(立即咨询)";
    static public final String mix_event_03 = "主页-预约就诊";
    static public final String mix_event_13 = "主页-进入\"私人医生\"";
    static public final String mix_event_14 = "主页-进入\"我的咨询\"";
    static public final String mix_event_15 = "主页-进入\"健康咨询\"";
    static public final String mix_event_16 = "主页-进入\"个人中心\"";
    static public final String mix_event_161 = "主页-进入\"优品\"";
    static public final String mix_event_17 = "主页-选择城市";
    static public final String mix_event_310 = "定制医院主页";
    static public final String mix_event_04 = "主页-病理百科";
    static public final String mix_event_21 = "疾病百科-立即咨询";
    static public final String mix_event_22 = "疾病百科-分享";
    static public final String mix_event_23 = "疾病百科-收藏";
    static public final String mix_event_06 = "主页-更多文章";
    static public final String mix_event_07 = "主页-文章点击";
    static public final String mix_event_05 = "主页-快捷问诊";
    static public final String mix_event_25 = "主页-快捷提问-选择科室(立即咨询)";
    // 咨询句子
    static public final String mix_event_10 = "会话列表-立即咨询";
    static public final String mix_event_101 = "新两性_进入咨询页面";
    static public final String mix_event_102 = "新两性_进入咨询页面(webview)";
    static public final String mix_event_103 = "新两性_有对话(非webview方式)";
    static public final String mix_event_331 = "两性新对话连接时长";
    static public final String mix_event_08 = "主页-科室点击(带科室id)";
    static public final String mix_event_240 = "主页-广告科室(点击)";
    static public final String mix_event_241 = "主页-广告科室-(成功咨询)";
    static public final String mix_event_32 = "会话-发送咨询";
    static public final String mix_event_320 = "会话-进入会话页面";
    static public final String mix_event_321 = "live800对话";
    static public final String mix_event_322 = "eliao对话";
    static public final String mix_event_323 = "付费咨询对话";
    static public final String mix_event_324 = "swt对话成功";
    static public final String mix_event_325 = "swt对话失败";
    static public final String mix_event_326 = "swt对话下线";
    static public final String mix_event_200 = "swt请求失败";
    static public final String mix_event_201 = "cdcheck轮询异常退出";
    static public final String mix_event_220 = "退出对话提示框";
    static public final String mix_event_230 = "对话顶部联系方式";
    static public final String mix_event_350 = "点击语音转文字";
    static public final String mix_event_270 = "连接快商通";
    static public final String mix_event_280 = "连接左手医生";
    static public final String mix_event_290 = "商城购物";
    static public final String mix_event_271 = "mychat";
    // 会话列表
    static public final String mix_event_34 = "会话列表-加载更多";
    static public final String mix_event_311 = "咨询列表广告";
    static public final String mix_event_340 = "跳转广告文章页";
    // 会话详情
    static public final String mix_event_26 = "会话详情-查看医生";
    static public final String mix_event_11 = "会话详情-立即咨询";
    static public final String mix_event_12 = "会话详情-\"预约挂号\"";
    static public final String mix_event_19 = "文章详情-分享";
    static public final String  mix_event_20= "文章详情-收藏";
    static public final String mix_event_18 = "文章详情-立即咨询";
    static public final String mix_event_121 = "广告_非卖对话中_展示";
    static public final String mix_event_122 = "广告_非卖对话中_点击";

    // 私人医生
    static public final String mix_event_27 = "医生详情-立即咨询";
    static public final String mix_event_28 = "医生详情-预约挂号";
    static public final String mix_event_33 = "我的预约-提交预约";

    // 科室
    static public final String mix_event_360 = "显示科室项目医院医生";
    static public final String mix_event_361 = "切换科室列表页";
    static public final String mix_event_362 = "切换科室项目页";
    static public final String mix_event_363 = "切换科室医院页";
    static public final String mix_event_364 = "切换科室医生页";
    static public final String mix_event_365 = "科室项目支付";

    // 访问网页
    static public final String mix_event_38 = "网页对话-打开";
    static public final String mix_event_39 = "网页对话-关闭";
    static public final String mix_event_35 = "网页对话-打开时长";
    static public final String mix_event_36 = "网页对话-医生回复量";
    static public final String mix_event_37 = "网页对话-用户回复量";
    static public final String mix_event_301 = "网页对话-新版成功";
    static public final String mix_event_302 = "网页对话-uploadchat";
    static public final String mix_event_303 = "网页对话-新版失败";

    // 供应商
    static public final String mix_event_52 = "商务通-打开时长";
    static public final String mix_event_53 = "商务通-医生/用户回复量";
    static public final String mix_event_300 = "商务通验证码";

    // 医爱淘
    static public final String mix_event_47 = "医爱淘-打开时长";
    static public final String mix_event_48 = "医爱淘-医生/用户回复量";

    //更新
    static public final String mix_event_54 = "自动更新-以后再说";
    static public final String mix_event_55 = "自动更新-马上升级";

    static public final String mix_event_60 = "支付-提交支付";
    static public final String mix_event_61 = "支付-支付结果";
    static public final String mix_event_70 = "PN_Token is null";
    static public final String mix_event_700 = "PN_Token is valid";
    static public final String mix_event_701 = "PN_Token reg time length";
    static public final String mix_event_71 = "hichat login failed";
    // 推送
    static public final String mix_event_80 = "推送_提醒";
    static public final String mix_event_81 = "推送_提醒_再次咨询";
    static public final String mix_event_82 = "推送_提醒_评价星级";
    // 评价
    static public final String mix_event_40 = "会话-点击评价";
    static public final String mix_event_41 = "会话-重复点击评价";
    static public final String mix_event_42 = "会话-提交评价";
    static public final String mix_event_43 = "会话-提交评价-星级";
    static public final String mix_event_44 = "会话-打赏";
    static public final String mix_event_45 = "会话-收到打赏邀请";
    static public final String mix_event_46 = "主页-退出-转到微信";
    static public final String mix_event_461 =  "会话-内部医院-转到微信";

    /**
     * Gate for creating the client, read only in the constructor. It is an instance field
     * initialised to true, so the Mixpanel branch there is skipped.
     */
    private boolean isTencent = true;
    /**
     * The single shared instance, created on the first getInstance call and never replaced
     * afterwards.
     */
    private static MixPanelUtil mixPanelUtil;
    /**
     * Application context used by track and trackProperties for preference reads. It stays null
     * until getInstance has run, so an instance built directly with the constructor reads
     * preferences with a null context.
     */
    public static Context context;
    /**
     * Static, so every instance shares one client; each method checks it for null before use.
     */
    public static MixpanelAPI mixpanel;

    public MixPanelUtil(Context context) {
        if(!isTencent){
            mixpanel = MixpanelAPI.getInstance(context, "YOUR_MIXPANEL_TOKEN");
            // identify是让不同的操作使用同样的username
            // 这样mixpanel才能针对用户作出分析。而不是针对操作！
            mixpanel.getPeople().identify(DeviceInfo.getDeviceId(context));
        }

    }

    /**
     * Later calls return the existing instance and ignore their argument. Storing the application
     * context means a passed Activity is not kept alive by the static field.
     */
    public static MixPanelUtil getInstance(Context context){
        if (mixPanelUtil == null){
            mixPanelUtil = new MixPanelUtil(context.getApplicationContext());
            MixPanelUtil.context = context.getApplicationContext();
        }

        return mixPanelUtil;
    }

    // Call timeEvent
    public void timeEvent(String event){
        // Mixpanel starts a timer for this name; the next track of the same name carries the
        // elapsed time as a duration property.
        if(mixpanel != null){
            mixpanel.timeEvent(event);
        }
    }

    public void track(String event){
        if(mixpanel != null) {
            // Empty or null event names are dropped without any logging.
            if(!TextUtils.isEmpty(event)) {
                // Also track properties
                JSONObject props = new JSONObject();
                try {
                    // The address is a comma-separated string, and only the seventh field (index
                    // 6) is used as the city, so it needs at least seven fields. For
                    // "a,b,c,d,e,f,g", PR_city becomes "g"; with six fields or an empty address it
                    // stays null.
                    String addr = MedPreference.getAddrDetail(context);
                    String PR_city = null;

                    if (!TextUtils.isEmpty(addr)) {
                        String[] loc = addr.split(",");
                        if (loc.length > 6) {
                            PR_city = loc[6];
                        }
                    }

                    // Putting a null value into an org.json JSONObject removes the key, so events
                    // without a derivable city carry no PR_city property at all.
                    props.put("PR_city", PR_city);
                    props.put("deviceid", MedPreference.getMedActivateId(context));
                    props.put("appid", BuildConfig.APPID);
                    props.put("source", MedPreference.getAppSource(context));
                    // The version is a literal that is repeated in trackProperties, so the two
                    // must be changed together.
                    props.put("version_name", "3.23.1106.1");

                        mixpanel.track(event, props);

                } catch (Exception e) {
                    // JSON and tracking failures are only logged, so the event is lost rather than
                    // retried.
                    MLog.info( "Unable to add properties to JSONObject"+e);
                }
            }
        }

    }

    /**
     * Adds the same common properties into the caller's props object, overwriting any same-named
     * keys it already holds, then tracks it. A null props throws on the first put and is caught
     * below, so nothing is sent.
     */
    public void trackProperties(String event, JSONObject props){
        if(mixpanel != null && !TextUtils.isEmpty(event)) {
                // Also track properties
                try {
                    String addr = MedPreference.getAddrDetail(context);
                    String PR_city = null;

                    if (!TextUtils.isEmpty(addr)) {
                        String[] loc = addr.split(",");
                        if (loc.length > 6) {
                            // Unlike track, the city here joins index 6 and index 5 with no
                            // separator: for "a,b,c,d,e,f,g", PR_city is "gf".
                            PR_city = loc[6] + loc[5];
                        }
                    }
                    props.put("PR_city", PR_city);
                    props.put("deviceid", MedPreference.getMedActivateId(context));
                    props.put("appid", BuildConfig.APPID);
                    props.put("source", MedPreference.getAppSource(context));
                    props.put("version_name", "3.23.1106.1");



                    mixpanel.track(event, props);
                } catch (Exception e) {
                    MLog.info("Unable to add properties to JSONObject" + e);
                }
            }

    }

    /**
     * Sends queued events now instead of waiting for the library's periodic upload, for example
     * before the process may end.
     */
    public void flush(){
        if(mixpanel != null) {
            mixpanel.flush();
        }
    }

}
