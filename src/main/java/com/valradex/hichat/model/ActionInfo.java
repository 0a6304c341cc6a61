/*
 * Holds the numeric action codes and user-source codes for the chat client, plus a mutable bean
 * that carries one request's actor ids (user, doctor, hospital), action code, chat id, source and
 * version string.
 */
package com.valradex.hichat.model;

public class ActionInfo {
    /**
     * Action codes run from 201 through 220 with no gaps, then 226, then scattered values from 248
     * to 286; every value is distinct, so a new code must avoid all of those already listed.
     */
    public static final int ACTION_ID_LOGIN = 201;
    public static final int ACTION_ID_LOGOUT = 202;
    public static final int ACTION_ID_LOGIN_CHAT = 203;
    public static final int ACTION_ID_LOGOUT_CHAT = 204;
    public static final int ACTION_ID_SEND_PNTOKEN = 205;
    public static final int ACTION_ID_ONLINE = 206;
    public static final int ACTION_ID_SEND_MSG = 207;
    public static final int ACTION_ID_RECV_MSG = 208;// 接收聊天信息
    public static final int ACTION_ID_GET_HIS_MSG = 209;// 拉取历史信息
    public static final int ACTION_ID_DOCTOR_LIST = 210;
    public static final int ACTION_ID_CHAT_LIST = 211;
    public static final int ACTION_ID_ADD_USER = 212;
    public static final int ACTION_ID_KICK_USER = 213;
    public static final int ACTION_ID_CHANGE_USER = 214;
    public static final int ACTION_ID_CLOSE_CHAT = 215;
    public static final int ACTION_ID_NOTIFY = 216;//收到该通知后，客户端向服务器请求聊天概要信息
    public static final int ACTION_ID_CREATE_CHAT = 217;
    public static final int ACTION_ID_NEW_MSG_NOTICE = 218;// 通知客户端拉取并提醒用户
    public static final int ACTION_ID_RECEIPT_MSG = 219; //收到消息回执
    public static final int ACTION_ID_CHAT_SUMMARY = 220;
    public static final int ACTION_ID_GET_SYS_TIME = 226;

    public static final int ACTION_ID_GET_CHAT_STATUS = 249;
    public static final int ACTION_ID_GET_CHAT_DESC = 251;
    /**
     * User-source codes form their own numbering starting at 0 and go into userSource, not
     * actionId, so they may overlap nothing here.
     */
    public static final int ACTION_USRER_SRC_MOBILE = 0; // 手机
    public static final int ACTION_USRER_SRC_WEBPAGE = 1; // 网页
    public static final int ACTION_USRER_SRC_DOCTOR = 2; // 医生

    public static final int ACTION_ID_GET_USER_CHAT_STATUS = 248;
    public static final int ACTION_ID_GET_USER_CHAT_DESC = 250;

    public static final int ACTION_ID_READED_NOTICE = 263;// 已读通知，客户/助手--->服务器端

    public static final int ACTION_ID_GET_STATUS = 283;// 获取医生状态
    public static final int ACTION_ID_GET_UNREAD_USER = 286;// 查询用户未读消息

    private String userId;
    private String doctorId;
    private String hospitalId;
    /**
     * No default is given, so an unset bean carries 0, which matches none of the action codes
     * above.
     */
    private int actionId;
    /**
     * Stored as an int, while ChatStatusInfo keeps chat ids as long; ids beyond the int range
     * cannot be carried by this bean.
     */
    private int chatId;
    /**
     * Defaults to the mobile source (0), so a bean whose setter is never called reports mobile.
     */
    private int userSource = ACTION_USRER_SRC_MOBILE;
    private String version;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getDoctorId() {
        return doctorId;
    }

    public void setDoctorId(String doctorId) {
        this.doctorId = doctorId;
    }

    public String getHospitalId() {
        return hospitalId;
    }

    public void setHospitalId(String hospitalId) {
        this.hospitalId = hospitalId;
    }

    public int getActionId() {
        return actionId;
    }

    public void setActionId(int actionId) {
        this.actionId = actionId;
    }

    public int getChatId() {
        return chatId;
    }

    public void setChatId(int chatId) {
        this.chatId = chatId;
    }

    public int getUserSource() {
        return userSource;
    }

    public void setUserSource(int userSource) {
        this.userSource = userSource;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
