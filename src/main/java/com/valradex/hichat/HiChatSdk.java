package com.valradex.hichat;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.valradex.BuildConfig;
import com.valradex.Data.MedUrl;
import com.valradex.hichat.business.bo.ChatList;
import com.valradex.hichat.business.bo.LoginChat;
import com.valradex.hichat.business.bo.LogoutChat;
import com.valradex.hichat.business.bo.RecvMsg;
import com.valradex.hichat.business.dao.Config;
import com.valradex.hichat.business.dao.DBUtils;
import com.valradex.hichat.business.dao.LocalStore;
import com.valradex.hichat.common.GlobalData;
import com.valradex.hichat.common.PNControler;
import com.valradex.hichat.model.AttachInfo;
import com.valradex.hichat.model.LocalMessageInfo;
import com.valradex.hichat.model.MessageInfo;
import com.valradex.hichat.model.ReqParam;
import com.valradex.hichat.util.DeviceInfo;
import com.valradex.hichat.util.MLog;
import com.valradex.utils.Location;
import com.valradex.utils.MixPanelUtil;
import com.valradex.utils.NetUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONObject;

public class HiChatSdk {

    public static final String CHAT_RECEIVE_NEWMSG = "chat.receive.newMsg.3.0";
    public static final String CHAT_RECEIVE_NEWREPLY = "chat.receive.newreply";
    private static final String CHAT_RECEIVE_OFFLINE = "chat.receive.offline";
    public static final String CHAT_UPDATE_UNREADMSG = "chat.update.unreadmsg";

    public static int appID;
    public static Context mContext;
    public static Location mLocation;

    public static void init(Context context, int appId) {

        mContext = context;
        appID = appId;

        Config.setContext(context.getApplicationContext());
        LocalStore store = LocalStore.instance();

        //db升级处理
        if (store.isDbUpgrade()) {
            store.dbDbUpgrade();
        }

        MLog.init();
        initPn(mContext);



        MLog.error("version:" + GlobalData.getVersionName()
                + " pn:" + Config.getPnToken()
                + " uuid:" + Config.getUserAccount()
                + " imsi:" + DeviceInfo.getIMSI(context)
                + " model:" + DeviceInfo.getDeviceModel()
                + " brand:" + DeviceInfo.getDeviceBrand() + " url:http://203.0.113.10:8080");

        if (!TextUtils.isEmpty(Config.getUserAccount()) && Config.getLoginStatus() == 0 && !Config.getUploadPNTokenFlag()) {
            //PN标识尚未上传到服务器时，补充登入上传
            logIn(Config.getUserAccount());
        }
    }

    public static void initPn(Context context) {
        PNControler.startPN(context);
        PNControler.registerPN(context);
    }

    public static void restartPn() {
        PNControler.startPN(mContext);
    }

    public static String getPnToken() {
        return Config.getPnToken();
    }

    //向服务器发送登入接口
    public static void logIn(String userAccount) {
        if (!TextUtils.isEmpty(userAccount)) {
            Config.saveUserAccount(userAccount);
            Config.saveLoginStatus(0);
            MLog.info("LoginChat    logIn   userAccount:" + userAccount + "  0");
            LoginChat.getInstance().request();
        }
    }

    //退出登入接口
    public static void logOut(String userAccount) {
        Config.saveLoginStatus(2);
        LogoutChat.getInstance().request();
    }

    //获取消息接口
    public static void pullChatMessage(String userAccount, boolean isLogin) {
        MLog.info("pullChatMessage     userAccount:" + userAccount + "  " + isLogin);
        if (isLogin) {
            RecvMsg.getInstance().request();
        }
    }

    public static boolean IsChatExist(long chatId) {
        return DBUtils.IsChatExist(chatId);
    }
    public static void pullHistoryMsgs() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (DBUtils.IsMessageExist()) {
                    RecvMsg.getInstance().request();
                } else {
                    ReqParam reqParam = new ReqParam();
                    reqParam.setUserId(Config.getUserAccount());
                    ChatList.getInstance().setReqParam(reqParam);
                    ChatList.getInstance().request();
                }
            }
        }).start();
    }

    //向内部发送面离线的消息
    public static void offLineNotification() {
        Intent intent = new Intent(CHAT_RECEIVE_OFFLINE);
        intent.putExtra("userId", Config.getUserAccount());
        mContext.sendBroadcast(intent);
    }

   //将该会话的消息设置为已读
    public static void updateMsgsReadByChatId(Long ChatId) {
        DBUtils.updateMessageReadByChatId(ChatId);
    }

    public static HashMap getMsgsUnReadCount(String[] chatIds) {
        HashMap map = new HashMap();
        for (String chatId : chatIds) {
            map.put(chatId, DBUtils.getMsgsUnReadCountByChatId(chatId, false));
        }
        return map;
    }

    public static int getAllMsgsUnReadCount() {
        return DBUtils.getMsgsUnReadCountByChatId(null, true);
    }

    public static void insertQuestion(String questionBody, long questionTime,
                                      String answerBody, long answerTime, long chatId) {

        if (!TextUtils.isEmpty(questionBody)) {
            MessageInfo messageInfo = new MessageInfo();
            AttachInfo attachInfo = new AttachInfo();
            attachInfo.setType(0);
            messageInfo.setAttachInfo(attachInfo);
            messageInfo.setBody(questionBody);
            messageInfo.setChatId(chatId);
            if (questionTime == 0) {
                questionTime = System.currentTimeMillis() / 1000;
            }
            messageInfo.setTime(questionTime);
            messageInfo.setFrom(Config.getUserAccount());
            messageInfo.setMsgId(GlobalData.instance().getSystemInfo().getImsi() + questionTime);
            DBUtils.insertMessage(messageInfo, LocalMessageInfo.STATUS_TO_SENT);
        }

        if (!TextUtils.isEmpty(answerBody)) {
            MessageInfo messageInfo = new MessageInfo();
            AttachInfo attachInfo = new AttachInfo();
            attachInfo.setType(0);
            messageInfo.setAttachInfo(attachInfo);
            messageInfo.setBody(answerBody);
            messageInfo.setChatId(chatId);
            if (answerTime == 0) {
                answerTime = System.currentTimeMillis() / 1000;
            }
            messageInfo.setTime(answerTime);
            messageInfo.setFrom(null);
            messageInfo.setMsgId(GlobalData.instance().getSystemInfo().getImsi() + answerTime);
            DBUtils.insertMessage(messageInfo, LocalMessageInfo.STATUS_FROM_UNREAD);

            mContext.sendBroadcast(new Intent(CHAT_UPDATE_UNREADMSG));
        }
    }

    /**
     * Stores the user's web-chat message whose send failed, with the failed status, so that the
     * chat shows it as not sent.
     */
    public static void insertFailedSWTMsg(String questionBody, long chatId) {
        DBUtils.updateMessageStatus(insertSWTMsg(questionBody, 0, null, 0, chatId, false), LocalMessageInfo.STATUS_TO_FAILED);
    }

    public static String insertSWTMsg(String questionBody, long questionTime,
                                      String answerBody, long answerTime, long chatId, boolean isFinishMsg) {

        MessageInfo messageInfo;
        AttachInfo attachInfo;
        long id;

        if (!TextUtils.isEmpty(questionBody)) {
            messageInfo = new MessageInfo();
            attachInfo = new AttachInfo();
            attachInfo.setType(0);
            messageInfo.setAttachInfo(attachInfo);
            messageInfo.setBody(questionBody);
            messageInfo.setChatId(chatId);
            long nowtime = System.currentTimeMillis();
            questionTime = questionTime == 0 ? nowtime / 1000 : questionTime;
            messageInfo.setTime(questionTime);
            messageInfo.setFrom(Config.getUserAccount());
            String msgId = GlobalData.instance().getSystemInfo().getImsi() + System.nanoTime();
            messageInfo.setMsgId(msgId);
            id = DBUtils.insertMessage(messageInfo, LocalMessageInfo.STATUS_TO_SENT);
            if (id > 0) {
                return msgId;
            } else return null;
        }

        if (!TextUtils.isEmpty(answerBody)) {
            messageInfo = new MessageInfo();
            attachInfo = new AttachInfo();
            attachInfo.setType(0);
            messageInfo.setAttachInfo(attachInfo);
            if (isFinishMsg) {
                messageInfo.setBody("");
            } else {
                messageInfo.setBody(answerBody);
            }
            messageInfo.setChatId(chatId);
            long nowtime = System.currentTimeMillis();
            answerTime = answerTime == 0 ? nowtime / 1000 : answerTime;
            messageInfo.setTime(answerTime);
            messageInfo.setFrom(null);
            String msgId = GlobalData.instance().getSystemInfo().getImsi() + System.nanoTime();
            messageInfo.setMsgId(msgId);

            if (isFinishMsg) {
                id = DBUtils.insertMessage(messageInfo, LocalMessageInfo.STATUS_FROM_UNREAD);
            } else {
                id = DBUtils.insertMessage(messageInfo, LocalMessageInfo.STATUS_FROM_READ);
            }

            if (id > 0) {
                return msgId;
            } else return null;

        }

        return null;

    }


    public static void getUnsoldAds(String fingerPrint, String location, String category, String searchId, String makeId, final Long chatId) {
        final String url = String.format(MedUrl.ADS_UNSOLD, "" + BuildConfig.APPID, fingerPrint, location, category, searchId, makeId);
        MLog.info("getAdsResult getUnsoldAds  url: " + url);
        if (NetUtil.getNetworkState(mContext)) {
            OkHttpUtils.get().url(url).build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e) {
                    getAdsResult(null, chatId);
                }

                @Override
                public void onResponse(String response) {
                    getAdsResult(response, chatId);
                }
            });
        }
    }

    public static void getAdsResult(String response, Long chatId) {
        MLog.info("getAdsResult response: " + response);
        if (response == null) return;
        try {
            JSONObject js = new JSONObject(response);
            int err = js.getInt("err");
            JSONObject data = js.getJSONObject("data");
            String img = null;
            String liturl = null;
            if (!data.isNull("tagId")) {
                img = data.getString("img");
                liturl = data.getString("url");
            }
            // Without a tagId the server has no ad here, and no ad message is stored.
            if (liturl == null) return;
            MessageInfo messageInfo = new MessageInfo();
            AttachInfo attachInfo = new AttachInfo();
            attachInfo.setType(5);
            attachInfo.setUrl(img);
            messageInfo.setAttachInfo(attachInfo);
            messageInfo.setBody(liturl);
            messageInfo.setChatId(chatId);
            messageInfo.setTime(System.currentTimeMillis());
            messageInfo.setFrom(null);
            messageInfo.setMsgId(GlobalData.instance().getSystemInfo().getImsi() + System.currentTimeMillis() + "1000");
            DBUtils.insertMessage(messageInfo, LocalMessageInfo.STATUS_FROM_READ);

            MixPanelUtil.getInstance(mContext).track("广告_非卖对话中_展示");
        } catch (Exception e) {
            MLog.info("getAdsResult onError: " + e.toString());
        }
    }
}
