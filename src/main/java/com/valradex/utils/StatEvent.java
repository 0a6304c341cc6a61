/*
 * Holds the string constants the app uses as statistics event names, page names and event-type
 * keys. There are no methods, only `public static final String` fields, so every other class reads
 * the values directly from the class. Section comments group the fields by screen or flow: home,
 * register and login, the 我的 page, message list, SWT handover and activation. Each value is a
 * compile-time constant, so Java copies it into every class that uses it. Changing a value
 * therefore needs those classes to be recompiled before the new string shows up in recorded
 * events.
 */
package com.valradex.utils;

/**
 * Used only for its static constants. Renaming a field changes only the Java side, while changing
 * a value changes the string that is actually sent or stored.
 */
public class StatEvent {
    /**
     * The value is lower case and does not match the upper-case field name, so code that looks the
     * key up by its text must use `event_type`.
     */
    public static final String EVENT_TYPE = "event_type";
    /**
     * `EVENT_TYPE_1` to `EVENT_TYPE_7` each end with an underscore, unlike the other values in
     * this class. Keep the underscore if a value is edited.
     */
    public static final String EVENT_TYPE_1 = "EVENT_TYPE_1_";
    public static final String EVENT_TYPE_2 = "EVENT_TYPE_2_";
    public static final String EVENT_TYPE_3 = "EVENT_TYPE_3_";
    public static final String EVENT_TYPE_4 = "EVENT_TYPE_4_";
    public static final String EVENT_TYPE_5 = "EVENT_TYPE_5_";
    public static final String EVENT_TYPE_6 = "EVENT_TYPE_6_";
    public static final String EVENT_TYPE_7 = "EVENT_TYPE_7_";
/**************************************************************************************************/
    //首页 页面
    public static final String homefragment = "homefragment";
    //我的页面
    public static final String accountfragment = "accountfragment";
    //健康锦囊页面
    public static final String healthfragment = "healthfragment";
    //消息主页面
    public static final String msgfragment = "msgfragment";
/**************************************************************************************************/
    //进入首页
    public static final String event_enterhome = "event_enterhome";
    //迅速预约
    public static final String event_main_quick_booking = "event_main_quick_booking";
    //在线问医生
    public static final String event_main_msgfrag_zixun = "event_main_msgfrag_zixun";
    //迅速咨询
    public static final String event_main_quick_question = "event_main_quick_question";
    //右上角快速提问
    public static final String event_main_top_quick_question = "event_main_top_quick_question";
    //问题列表 进入聊天详情页
    public static final String event_questionlist_go_chat = "event_questionlist_go_chat";
    //问题详情 进入聊天页面
    public static final String event_questiondetail_go_chat = "event_questiondetail_go_chat";
    //问题详情 进入医生详情页面
    public static final String event_questiondetail_go_docdetail = "event_questiondetail_go_docdetail";
    //问题详情 预约
    public static final String event_questiondetail_go_booking = "event_questiondetail_go_booking";
    //知识库
    public static final String event_enter_jibingbaike = "event_enter_jibingbaike";
    //聊天列表，进入医生详情页面
    public static final String event_chatlist_go_docdetail = "event_chatlist_go_docdetail";
/**************************************************************************************************/
    //注册页面
    public static final String event_enter_register = "event_enter_register";
    //注册成功
    public static final String event_register = "event_register";
    //登录页面
    public static final String event_enter_login = "event_enter_login";
    //登录成功
    public static final String event_login = "event_login";
    //自动登录
    public static final String event_auto_login = "event_auto_login";
    //进入信息完善
    public static final String event_enter_update_userinfo = "event_enter_update_userinfo";
    //完成信息完善
    public static final String event_update_userinfo = "event_update_userinfo";
    //进入我的消息列表页
    public static final String event_enter_msg = "event_enter_msg";
    //进入提问标签列表页
    public static final String event_enter_question_list = "event_enter_question_list";
    //转诊单
    public static final String event_booking = "event_booking";
/**************************************************************************************************/
    // 进入我的页面
    public static final String event_enter_account = "event_enter_account";
    //从我的页面进去健康设置
    public static final String event_enter_health = "event_enter_health";
    /**
     * This field has no section comment of its own. It sits among the 我的 page entries, and its
     * value matches its field name.
     */
    public static final String event_uplocalH5 = "event_uplocalH5";
    //从我的页面进去在线充值
    public static final String event_enter_vip_user = "event_enter_vip_user";
    //VIP开通
    public static final String event_join_vip_user = "event_join_vip_user";
    //更新App
    public static final String event_update_app = "event_update_app";
    //下载最新App
    public static final String event_download_newapp = "event_download_newapp";
/**************************************************************************************************/
    //消息列表中点击一条消息
    public static final String event_my_msglist_msg = "event_my_msglist_msg";
    //收到新消息通知
    public static final String event_show_new_msg = "event_show_new_msg";
/**************************************************************************************************/
    //SWT 方式一 ，不选科室选城市
    public static final String event_chat_swt_success = "event_chat_swt_success";
    //SWT 方式一 ，不选科室选城市 失败
    public static final String event_chat_swt_failed = "event_chat_swt_failed";
    //SWT web转接
    public static final String event_chat_web = "event_chat_web";
    //SWT email转接
    public static final String event_chat_email = "event_chat_email";
    //SWT call转接
    public static final String event_chat_call = "event_chat_call";
    //SWT med转接
    public static final String event_chat_med_swt = "event_chat_med_swt";
    //聊天提问
    public static final String event_chat_send_msg = "event_chat_send_msg";
    //聊天信息详情-向我方提问
    public static final String event_chat_sendQuestion = "event_chat_sendQuestion";
    /**
     * This and the next field have no comment. Their values match their field names, as most
     * values in this class do.
     */
    public static final String event_main_chose_city = "event_main_chose_city";
    public static final String event_main_chose_depart = "event_main_chose_depart";
/**************************************************************************************************/
    //开始转接流程
    public static final String event_enterchat_Med = "event_enterchat_Med";
    /**
     * This and `event_enterchat_sendSWT` follow `event_enterchat_Med` under the 开始转接流程 heading.
     * Their values keep the same mixed case as their field names.
     */
    public static final String event_enterchat_SWT = "event_enterchat_SWT";
    public static final String event_enterchat_sendSWT = "event_enterchat_sendSWT";
/**************************************************************************************************/
    //进入激活页面
    public static final String event_splash = "event_splash";

    //获取pn的push
    public static final String event_get_pn_push = "event_get_pn_push";
}
