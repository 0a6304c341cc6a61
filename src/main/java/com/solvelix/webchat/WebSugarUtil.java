package com.solvelix.webchat;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.valradex.Data.MedUrl;
import com.valradex.hichat.HiChatSdk;
import com.valradex.hichat.business.dao.Config;
import com.valradex.hichat.util.MLog;
import com.valradex.preference.MedPreference;
import com.valradex.utils.MixPanelUtil;
import com.solvelix.swt.SwtUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.builder.PostStringBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Static state for one web chat session. setUrl resets it, setCookie fills in sid and cid, and the
 * polling and heartbeat threads read it. Only one session can be active at a time.
 */
public class WebSugarUtil {
    private static String URL;
    private static String URL_START = "/LR/CdStart.aspx?sid1=";
    private static String URL_CDCHECK = "/LR/CdCheck.aspx?sid1=";
    public static String Referer;
    public static String URL_IM;
    public static String id;
    public static String sid;
    public static String cid;
    public static String maxid;
    public static String name;
    public static long chatId = 0;
    public static String websiteid;
    private static String cookie;
    /**
     * Values placed in Message.arg1 for mhandler, so the UI can tell which event a message
     * carries.
     */
    public static final int WSWT_START = 201;
    public static final int WSWT_NEWMSG = 202;
    public static final int WSWT_SENDMSG = 203;
    public static final int WSWT_ClEAN = 204;
    public static final int WSWT_FAILED = 205;

    public static final int WSWT_CLOSED = 206;
    private static String userAgent;
    private static Handler mhandler;
    private static volatile boolean poolingFlag = false;
    public static volatile boolean myHeartBeatThreadFlag = false;
    private static volatile Thread currentPollingThread;
    private static volatile Thread currentHeartBeatThread;
    /**
     * Both intervals are in milliseconds: a poll every 3 s and a heartbeat every 30 s.
     */
    public static long POLLINGTIME = 3000;
    public static long HEARTBEATTIME = 30000;
    private static int docReplyCount = 0;
    private static int userReplyCount = 0;

    /**
     * Starts a polling thread only when none is flagged as running. startToSwt clears the flag
     * before its request, so each successful start gets a new thread. A new heartbeat thread is
     * started as well.
     */
    public static void startPolling() {
        if (!poolingFlag) {
            poolingFlag = true;
            PollingThread pollingThread = new PollingThread();
            currentPollingThread = pollingThread;
            pollingThread.start();
            startBeartBeat();
        }
    }


    /**
     * Sleeps before each check, so the first poll fires POLLINGTIME after start. An interrupt is
     * only logged. The loop ends when poolingFlag is cleared or a newer polling thread has started,
     * and it notices that after the current sleep.
     */
    static class PollingThread extends Thread {


        @Override
        public void run() {
            MLog.info("PollingThread    poolingFlag:" + poolingFlag);

            JSONObject properties = new JSONObject();
            try {

                properties.put("chatid", chatId);
                properties.put("type", "swt_sugar");
                properties.put("web_version", "new");
            } catch (Exception e) {
                MLog.info("Unable to add properties to JSONObject" + e);
            }
            MixPanelUtil.getInstance(HiChatSdk.mContext).trackProperties("网页对话-新版成功", properties);


            while (poolingFlag && currentPollingThread == this) {

                try {
                    sleep(POLLINGTIME);
                    if (!poolingFlag || currentPollingThread != this) {
                        break;
                    }
                    pollingCdcheck(true, null, false, null);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Sets the flag and starts a new thread every time it is called, whether or not one is already
     * running.
     */
    public static void startBeartBeat() {

        myHeartBeatThreadFlag = true;
        HeartBeatThread myHeart = new HeartBeatThread();
        currentHeartBeatThread = myHeart;
        myHeart.start(); // 启动线程
    }


    /**
     * Sends a heartbeat immediately, then one every HEARTBEATTIME. It stops when
     * myHeartBeatThreadFlag is cleared or a newer heartbeat thread has started.
     */
    static class HeartBeatThread extends Thread {


        @Override
        public void run() {
            while (myHeartBeatThreadFlag && currentHeartBeatThread == this) {
                try {
                    heartBeat();
                    Thread.sleep(HEARTBEATTIME);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Resets the session before a new chat. Clearing both flags makes any running loops exit after
     * their current sleep.
     */
    public static void setUrl(String imUrlIn, Handler msgHandler) {


        chatId = 0;
        docReplyCount = 0;
        userReplyCount = 0;
        cid = null;
        sid = null;
        poolingFlag = false;
        myHeartBeatThreadFlag = false;
        mhandler = msgHandler;
        URL_IM = imUrlIn;
        MLog.info("setUrl  URL_IM =  " + URL_IM);
        Referer = URL_IM;
        try {
            URL = Referer.subSequence(0, Referer.indexOf("/LR/Chatpre")).toString();
            int websiteIdIndex = URL_IM.indexOf("id=");
            int websiteIdIndexEnd = URL_IM.indexOf("&", websiteIdIndex);
            websiteid = URL_IM.subSequence(websiteIdIndex + 3, websiteIdIndexEnd).toString();
            MLog.info("setUrl  websiteid =  " + websiteid);
            id = websiteid.substring(3);
            // Cleared only on success, so that setCookie accepts the next cookie.
            cookie = null;
        } catch (Exception e) {

            MLog.info("setUrl  Exception =  " + e);
            Message msgUI = mhandler.obtainMessage();
            msgUI.arg1 = WSWT_CLOSED;
            mhandler.sendMessage(msgUI);

        }

    }

    /**
     * Accepts a cookie only once after each setUrl. Later calls are ignored while cookie is set.
     * An empty cookie closes the chat and leaves the state unchanged.
     */
    public static void setCookie(String c, Long aChatId) {
        MLog.info("setCookie  c =  " + c);
        if (TextUtils.isEmpty(c)) {

            Message msgUI = mhandler.obtainMessage();
            msgUI.arg1 = WSWT_CLOSED;
            mhandler.sendMessage(msgUI);
            return;
        }
        if (cookie == null) {
            cookie = c;
            chatId = aChatId;

            if (!TextUtils.isEmpty(cookie)) {
                String[] ms = cookie.split(";");
                for (String m : ms) {
                    if (m.contains("sessionid")) {
                        // The value after "sessionid=" (10 characters) up to the end of the
                        // segment.
                        sid = m.substring(m.indexOf("sessionid=") + 10, m.length());
                        MLog.info("setCookie  sid =  " + sid);
                    }
                    // A websiteid= segment always sets cid. Other segments set cid to sid only
                    // while no cid is known yet.
                    if (m.contains(websiteid + "=")) {
                        int cidIndex = m.indexOf(websiteid + "=");
                        cid = m.substring(cidIndex + websiteid.length() + 1, m.length());
                        MLog.info("setCookie  cid =  " + cid);
                    } else if (TextUtils.isEmpty(cid)) {
                        cid = sid;
                        MLog.info("setCookie  cid = sid ");
                    }
                }
            }

            // The session cannot start without sid, cid and a base URL, so the chat is closed
            // instead.
            if (TextUtils.isEmpty(sid) || TextUtils.isEmpty(cid) | TextUtils.isEmpty(URL)) {

                Message msgUI = mhandler.obtainMessage();
                msgUI.arg1 = WSWT_CLOSED;
                mhandler.sendMessage(msgUI);

            } else {
                startToSwt();
                postParamToServer(aChatId + "");

            }


        }
    }


    /**
     * Clears poolingFlag first. This stops the current poll loop and lets startPolling start a
     * fresh one once the start response arrives.
     */
    public static void startToSwt() {
        poolingFlag = false;
        String url = URL + URL_START + sid;
        PostFormBuilder postFormBuilder1 = OkHttpUtils.post();
        postFormBuilder1.url(url);
        if (userAgent == null) {
            // Non-ASCII characters are removed from the agent string because OkHttp rejects header
            // values that contain them.
            userAgent = System.getProperty("http.agent");
            userAgent = userAgent.replaceAll("[^\\x00-\\x7F]", "");
        }


        postFormBuilder1.addHeader("Content-Type", "application/x-www-form-urlencoded");
        postFormBuilder1.addHeader("Accept-Language", "zh-CN,zh;q=0.8");
        postFormBuilder1.addHeader("Origin", URL);
        postFormBuilder1.addHeader("Proxy-Connection", "keep-alive");
        postFormBuilder1.addHeader("User-Agent", userAgent);
        postFormBuilder1.addHeader("Cookie", cookie);
        postFormBuilder1.addParams("websiteid", websiteid);
        postFormBuilder1.addParams("sid", sid);
        postFormBuilder1.addParams("cid", cid);
        postFormBuilder1.addParams("ex", "");
        postFormBuilder1.addParams("lng", "cn");
        postFormBuilder1.addParams("d", System.currentTimeMillis() + "");


        MLog.info("startToSwt url: " + url);

        postFormBuilder1.build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                MLog.info("startToSwt onError: " + e.toString());
            }

            @Override
            public void onResponse(String response) {
                MLog.info("startToSwt onResponse : " + response);
                if (!TextUtils.isEmpty(response)) {
                    // The response is "|"-separated, and the fourth field becomes maxid. For
                    // "a|b|c|57", maxid is "57". With fewer fields, maxid keeps its previous
                    // value.
                    String[] ts = response.split("\\|");
                    if (ts.length > 3) {
                        maxid = ts[3];
                    }
                    MLog.info("startToSwt onResponse maxid: " + maxid + " ");

                }
                // WSWT_START is sent and polling begins even if the response is empty.
                Message msgUI = mhandler.obtainMessage();
                msgUI.arg1 = WSWT_START; // 201
                msgUI.obj = response;
                mhandler.sendMessage(msgUI);
                startPolling();
            }
        });

    }

    /**
     * Posts one outgoing message to CdCheck. The _text field is ",ACT_TEMP|0|" when there is
     * nothing to send, and ",ACT_TEMP|1|" followed by the text otherwise. changeRecv takes
     * precedence over msg.
     */
    public static void SendMsg(boolean check, String msg, boolean changeRecv, String receive_msg) {
        String url = URL + URL_CDCHECK + sid;
        PostFormBuilder postFormBuilder1 = OkHttpUtils.post();
        postFormBuilder1.url(url);

        if (userAgent == null) {
            userAgent = System.getProperty("http.agent");
            userAgent = userAgent.replaceAll("[^\\x00-\\x7F]", "");
        }


        postFormBuilder1.addHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
        postFormBuilder1.addHeader("User-Agent", userAgent);
        postFormBuilder1.addHeader("Cookie", cookie);
        postFormBuilder1.addParams("id", id);
        postFormBuilder1.addParams("sid", sid);
        postFormBuilder1.addParams("maxid", maxid);
        String sendMsg = ",ACT_TEMP|0|";
        if (changeRecv) {
            sendMsg = ",ACT_TEMP|0|";
        } else if (msg != null) {
            sendMsg = ",ACT_TEMP|1|," + msg;
        } else if (msg == null) {
            if (!TextUtils.isEmpty(receive_msg)) {
                // A leading ASCII comma is swapped for a full-width one, because "," separates
                // items in this protocol (see getMsgAndMaxid).
                if (receive_msg.startsWith(",")) {
                    receive_msg = receive_msg.replaceFirst(",", "，");
                }

                sendMsg = ",ACT_TEMP|1|" + receive_msg;
            } else {
                sendMsg = ",ACT_TEMP|0|";
            }
        }


        postFormBuilder1.addParams("_text", sendMsg);
        postFormBuilder1.build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                MLog.info("pollingCheck onError " + e.toString());
                HiChatSdk.insertFailedSWTMsg(msg, chatId);
            }

            @Override
            public void onResponse(String response) {
                // Only after the server answers is the message stored locally, reported with
                // isUserSend 1, and WSWT_SENDMSG posted. Any exception here is only logged.
                try {
                    HiChatSdk.insertSWTMsg(msg, 0, null, 0, chatId, false);
                    if (msg != null) {
                        userReplyCount++;
                    }
                    sendMsgOk(msg, 1, "0", 0);
                    MLog.info("pollingCheck onSuccess  response " + response.toString());
                    Message msgToUI = mhandler.obtainMessage();
                    msgToUI.arg1 = WSWT_SENDMSG;// 203
                    msgToUI.obj = response;
                    mhandler.sendMessage(msgToUI);
                } catch (Exception e) {
                    MLog.info("pollingCheck onSuccess Exception " + e.toString());
                }


            }
        });
    }


    /**
     * One poll: a GET to CdCheck with the query built inline. The d timestamp makes every poll URL
     * distinct. Only the GET builder is executed.
     */
    public static void pollingCdcheck(boolean check, String msg, boolean changeRecv, String receive_msg) {
        String url = URL + URL_CDCHECK;
        PostFormBuilder postFormBuilder1 = OkHttpUtils.post();
        postFormBuilder1.url(url);
        url = url + sid + "&maxid=" + maxid + "&id=" + id + "&sid=" + sid + "&_text=,ACT_TEMP|0|" + "&d=" + System.currentTimeMillis();

        GetBuilder getBuilder = OkHttpUtils.get();
        getBuilder.url(url);
        MLog.info("pollingCdcheck  url = " + url);

        if (userAgent == null) {
            userAgent = System.getProperty("http.agent");
            userAgent = userAgent.replaceAll("[^\\x00-\\x7F]", "");
        }
        getBuilder.addHeader("User-Agent", userAgent);
        getBuilder.addHeader("Content-Type", "application/x-www-form-urlencoded");
        getBuilder.addHeader("Cookie", cookie);
        getBuilder.addHeader("Accept-Language", "zh-CN,zh;q=0.8");
        getBuilder.addHeader("Origin", URL);
        getBuilder.addHeader("Proxy-Connection", "keep-alive");

        getBuilder.build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                MLog.info("pollingCheck onError " + e.toString());
            }

            @Override
            public void onResponse(String response) {
                try {
                    MLog.info("pollingCheck onSuccess  response " + response.toString());

                    // Every poll response goes to the UI as WSWT_NEWMSG. Only responses longer
                    // than 20 characters are also passed to msgReceiver.
                    Message msgToUI = mhandler.obtainMessage();
                    msgToUI.arg1 = WSWT_NEWMSG;// 202
                    msgToUI.obj = response;
                    mhandler.sendMessage(msgToUI);
                    if (!TextUtils.isEmpty(response) && response.length() > 20) {
                        msgReceiver(response.toString());
                    }
                } catch (Exception e) {
                    MLog.info("pollingCheck onSuccess Exception " + e.toString());
                }


            }
        });

    }

    /**
     * Reports a delivered message. A null msg sends nothing. With isUserSend 0 the userid is "1";
     * otherwise it is the stored SWT user id. maxid is sent as both maxid and id.
     */
    public static void sendMsgOk(String msg, int isUserSend, String is_service, int closeReason) {
        if (msg == null) {
            return;
        }
        String url = SwtUtil.URL + "sendmsgok?imei=" + MedPreference.getImei() + "&source=" + MedPreference.getAppSource(HiChatSdk.mContext) + "&version=3.23.1106.1";
        PostFormBuilder postFormBuilder = OkHttpUtils.post().addHeader("appid", HiChatSdk.appID + "").url(url);
        if (isUserSend == 0) {
            postFormBuilder.addParams("userid", "1");
        } else {
            postFormBuilder.addParams("userid", MedPreference.getSwtUserId(HiChatSdk.mContext) + "");
        }
        postFormBuilder.addParams("chatid", chatId + "");
        postFormBuilder.addParams("msg", msg);
        postFormBuilder.addParams("time", System.currentTimeMillis() + "");
        postFormBuilder.addParams("maxid", maxid);
        postFormBuilder.addParams("type", is_service);
        postFormBuilder.addParams("id", maxid);

        MLog.info("sendMsgOk url:" + url + " msg:" + msg + maxid + "  type:" + is_service);
        postFormBuilder.build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                MLog.info("web sendMsgOk onFailure " + e.toString());
            }

            @Override
            public void onResponse(String response) {

                MLog.info("web sendMsgOk onSuccess  response" + response.toString());
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    jsonObject.getInt("err");
                } catch (Exception e) {
                    MLog.info("web sendMsgOk Exception " + e.toString());
                }
            }
        });
    }

    /**
     * Ends the session. Both loops stop after their current sleep, and the upload, close and leave
     * requests are sent asynchronously.
     */
    public static void onSuspend() {
        poolingFlag = false;
        myHeartBeatThreadFlag = false;
        postParamToServer(chatId + "");
        userclose();
        leaveSWT(MedPreference.getSwtUserId(HiChatSdk.mContext));
        JSONObject properties = new JSONObject();
        try {
            properties.put("chatid", chatId);

            properties.put("type", "swt_sugar");
            properties.put("web_version", "new");

        } catch (Exception e) {
            MLog.info("Unable to add properties to JSONObject" + e);
        }
        MixPanelUtil.getInstance(HiChatSdk.mContext).trackProperties("网页对话-打开时长", properties);
        MixPanelUtil.getInstance(HiChatSdk.mContext).trackProperties("网页对话-关闭", properties);

    }

    /**
     * Uploads what is needed to keep polling this chat: the cookie, referer, agent and a CdCheck
     * URL with an empty trailing d=. It then records an upload event.
     */
    public static void postParamToServer(String chatid) {

        String url = MedUrl.WEBKST_UPLOAD + chatid;
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        ParamPost paramPost = new ParamPost();
        paramPost.setCookie(cookie);
        paramPost.setRecv_url(URL + URL_CDCHECK + sid + "&maxid=" + maxid + "&id=" + id + "&sid=" + sid + "&_text=,ACT_TEMP|0|" + "&d=");
        paramPost.setReferer(Referer);
        paramPost.setType("webswt");
        paramPost.setUser_agent(userAgent);
        paramPost.setUserid(MedPreference.getMedUserId(HiChatSdk.mContext) + "");
        paramPost.setPntoken(Config.getPnToken());
        PostStringBuilder stringBuilder = OkHttpUtils.postString().url(url).content(gson.toJson(paramPost));
        stringBuilder.addHeader("User-Agent", userAgent);
        stringBuilder.addHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");

        stringBuilder.build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                MLog.info("postParamToServer onError " + e.toString());
            }

            @Override
            public void onResponse(String response) {
                MLog.info("postParamToServer onSuccess  response " + response.toString());

            }
        });
        //统计上传记录记数

        JSONObject properties = new JSONObject();
        try {
            properties.put("chatid", chatid);
            properties.put("type", "swt");
            properties.put("web_version", "new");
        } catch (Exception e) {
            MLog.info("Unable to add properties to JSONObject" + e);
        }
        MixPanelUtil.getInstance(HiChatSdk.mContext).trackProperties("网页对话-uploadchat", properties);


    }

    public static void userclose() {

        String url = MedUrl.WEBKST_CLOSE + chatId + "?imei=" + MedPreference.getImei() + "&source=" + MedPreference.getAppSource(HiChatSdk.mContext) + "&version=3.23.1106.1";
        MLog.info("userclose   url:" + url);

        GetBuilder getBuilder = OkHttpUtils.get().addHeader("appid", HiChatSdk.appID + "").url(url);
        getBuilder.build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                MLog.info("userclose    onFailure:" + e.toString());
            }

            @Override
            public void onResponse(String response) {
                MLog.info("userclose      onSuccess:" + response.toString());
            }
        });
    }

    public static void leaveSWT(int id) {

        String url = SwtUtil.URL + "log/leave/" + id + "?imei=" + MedPreference.getImei() + "&source=" + MedPreference.getAppSource(HiChatSdk.mContext) + "&version=3.23.1106.1";
        MLog.info("leaveSWT   url:" + url);
        GetBuilder getBuilder = OkHttpUtils.get().url(url);
        getBuilder.build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                MLog.info("leaveSWT    onFailure:" + e.toString());
            }

            @Override
            public void onResponse(String response) {
                MLog.info("leaveSWT      onSuccess:" + response.toString());


            }
        });
        JSONObject properties = new JSONObject();
        try {
            properties.put("chatid", chatId);
        } catch (Exception e) {
            MLog.info("Unable to add properties to JSONObject" + e);
        }
        MixPanelUtil.getInstance(HiChatSdk.mContext).trackProperties("商务通-打开时长", properties);

        JSONObject properties1 = new JSONObject();
        try {
            properties1.put("chatid", chatId);
            properties1.put("userReplyCount", userReplyCount);
            properties1.put("docReplyCount", docReplyCount);


        } catch (Exception e) {
            MLog.info("Unable to add properties to JSONObject" + e);
        }
        MixPanelUtil.getInstance(HiChatSdk.mContext).trackProperties("商务通-医生/用户回复量", properties1);
    }

    /**
     * Forwards raw poll data to the app server. On err 0, each listed message is stored and
     * counted, and maxid advances only when the returned value is non-zero. On err 1, polling
     * stops and WSWT_CLOSED is sent. Parse errors are logged and leave maxid unchanged.
     */
    public static void msgReceiver(String data) {

        String url = SwtUtil.URL + "msgreceiver/" + MedPreference.getMedUserId(HiChatSdk.mContext) + "/" + chatId;
        PostFormBuilder postFormBuilder = OkHttpUtils.post().addHeader("appid", HiChatSdk.appID + "").url(url);

        postFormBuilder.addParams("data", data);
        postFormBuilder.addParams("maxid", maxid);
        MLog.info("msgReceiver url:" + url + " data:" + data + "   maxid:" + maxid);
        postFormBuilder.build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                MLog.info("msgReceiver onFailure " + e.toString());
            }

            @Override
            public void onResponse(String response) {
                try {
                    MLog.info("msgReceiver onResponse " + response);
                    JSONObject jsonObject = new JSONObject(response);
                    int err = jsonObject.getInt("err");
                    if (err == 0) {
                        JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                        if (jsonObject1 != null) {

                            int maxidTemp = jsonObject1.getInt("maxid");
                            if (maxidTemp != 0) {
                                maxid = String.valueOf(maxidTemp);
                            }
                            MLog.info("msgReceiver maxid " + maxid);

                            JSONArray jsonArray = jsonObject1.getJSONArray("list");
                            int size = jsonArray.length();
                            for (int i = 0; i < size; i++) {
                                JSONObject messageObj = jsonArray.getJSONObject(i);
                                String message = messageObj.getString("message");
                                HiChatSdk.insertSWTMsg(null, 0, message, 0, chatId, false);
                                docReplyCount++;
                            }
                        }
                    } else if (err == 1) {
                        MLog.info("msgReceiver onResponse       err ==1 下线 " + err);
                        poolingFlag = false;
                        Message msgToUI = mhandler.obtainMessage();
                        msgToUI.arg1 = WSWT_CLOSED;// 206
                        mhandler.sendMessage(msgToUI);
                    }
                } catch (Exception e) {
                    MLog.info("msgReceiver Exception " + e.toString());
                }
            }
        });
    }

    /**
     * The response is parsed only so that a non-JSON reply gets logged.
     */
    public static void heartBeat() {

        String url = SwtUtil.URL + "heartbeat/" + chatId + "?imei=" + MedPreference.getImei() + "&source=" + MedPreference.getAppSource(HiChatSdk.mContext) + "&version=3.23.1106.1";
        MLog.info("heartBeat url： " + url);
        GetBuilder getBuilder = OkHttpUtils.get().addHeader("appid", HiChatSdk.appID + "").url(url).addParams("userid", MedPreference.getMedUserId(HiChatSdk.mContext) + "").addParams("pntoken", Config.getPnToken());
        getBuilder.build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                MLog.info("heartBeat onFailure " + e.toString());
            }

            @Override
            public void onResponse(String response) {
                try {

                    JSONObject jsonObject = new JSONObject(new String(response));

                } catch (Exception e) {
                    MLog.info("heartBeat onSuccess Exception " + e.toString());
                }

            }
        });
    }

    private static final String regEx_script = "<script[^>]*?>[\\s\\S]*?<\\/script>"; //定义script的正则表达式
    private static final String regEx_style = "<style[^>]*?>[\\s\\S]*?<\\/style>"; //定义style的正则表达式
    private static final String regEx_html = "<[^>]+>"; //定义HTML标签的正则表达式

    /**
     * Matches all whitespace, so spaces inside the text are removed too. "a b" becomes "ab".
     */
    private static final String regEx_space = "\\s*|\t|\r|\n";

    /**
     * Returns "" for null, or for input that is empty after removing &nbsp;. Script and style
     * blocks are removed whole before the generic tag pass; otherwise their contents would remain
     * as text. For example, "<p>Hi&nbsp;<b>there</b></p>" becomes "Hithere".
     */
    public static String delHTMLTag(String htmlStr) {


        if (htmlStr == null) {
            return "";
        }
        String temp = htmlStr.replaceAll("&nbsp;", "");
        if (TextUtils.isEmpty(temp)) {
            return "";
        }

        Pattern p_script = Pattern.compile(regEx_script, Pattern.CASE_INSENSITIVE);
        Matcher m_script = p_script.matcher(temp);
        temp = m_script.replaceAll(""); //过滤script标签

        Pattern p_style = Pattern.compile(regEx_style, Pattern.CASE_INSENSITIVE);
        Matcher m_style = p_style.matcher(temp);
        temp = m_style.replaceAll(""); //过滤style标签

        Pattern p_html = Pattern.compile(regEx_html, Pattern.CASE_INSENSITIVE);
        Matcher m_html = p_html.matcher(temp);
        temp = m_html.replaceAll(""); //过滤html标签

        Pattern p_space = Pattern.compile(regEx_space, Pattern.CASE_INSENSITIVE);
        Matcher m_space = p_space.matcher(temp);
        temp = m_space.replaceAll(""); //过滤空格
        return temp.trim(); //返回文本字符串
    }

    /**
     * Parses a CdCheck response. Items are split on "," with an optional 22-digit prefix before
     * "|". Records within an item are split on "||", and fields on "|".
     */
    public static void getMsgAndMaxid(ArrayList<HashMap<String, String>> items, String result) {

        String[] items1 = null;
        items1 = result.split(",(\\d{22})?\\|");

        int n = items1.length;
        String[] item2;
        int m = 0;
        for (int i = 0; i < n; i++) {
            item2 = items1[i].split("\\|\\|");
            m = item2.length;
            // An end, direct or close marker stops polling, sends WSWT_CLOSED, and skips all
            // remaining items.
            if (items1[i].contains("end|") || items1[i].contains("direct|") || items1[i].contains("close|")) {
                poolingFlag = false;

                Message msgToUI = mhandler.obtainMessage();
                msgToUI.arg1 = WSWT_CLOSED;
                mhandler.sendMessage(msgToUI);
                MLog.info("PollingThread    end:   poolingFlag" + poolingFlag);
                break;
            }
            // Items carrying either of these markers produce no messages.
            if (items1[i].contains("%u5bf9%u8bdd%u7a97%u53e3") || items1[i].contains("对话窗口")) {
                continue;
            }

            for (int j = 0; j < m; j++) {

                HashMap<String, String> map = new HashMap<>();
                String[] p2 = item2[j].split("\\|");
                int length = p2.length;
                // Records need at least 3 fields and a non-empty first field. With 4 or more
                // fields, the first is a time. For "12:00|hello|1|345", time is "12:00", msg is
                // "hello", type is "1" and maxid is "345".
                if (length > 2 && !TextUtils.isEmpty(p2[0])) {
                    int index = 0;
                    if (length > 3) {
                        //去掉时间数据
                        map.put("time", p2[0]);
                        index = 1;
                    }
                    String message = unescape(delHTMLTag(p2[index + 0]));
                    map.put("msg", message);
                    map.put("type", p2[index + 1]);
                    // maxid ends up as the value from the last accepted record.
                    maxid = p2[index + 2];
                    map.put("maxid", maxid);
                    HiChatSdk.insertSWTMsg(null, 0, message, 0, chatId, false);
                    sendMsgOk(message, 0, "0", 0);
                    MLog.info("PollingThread    message:" + message + " maxid:" + maxid);


                }

            }

        }


    }


    /**
     * Decodes %uXXXX and %XX escapes. "%41%u0042c" becomes "ABc". A lone "%" at the end stops
     * decoding and is dropped. Fewer than 4 (or 2) hex digits after the "%" make substring or
     * parseInt throw.
     */
    public static String unescape(String src) {
        StringBuffer tmp = new StringBuffer();
        tmp.ensureCapacity(src.length());
        int lastPos = 0, pos = 0;
        char ch;
        int srcLength = src.length();
        while (lastPos < src.length()) {
            pos = src.indexOf("%", lastPos);
            if (pos == lastPos) {
                if (pos + 1 >= srcLength) {
                    break;
                }
                if (src.charAt(pos + 1) == 'u') {
                    ch = (char) Integer.parseInt(src
                            .substring(pos + 2, pos + 6), 16);
                    tmp.append(ch);
                    lastPos = pos + 6;
                } else {
                    ch = (char) Integer.parseInt(src
                            .substring(pos + 1, pos + 3), 16);
                    tmp.append(ch);
                    lastPos = pos + 3;
                }
            } else {
                if (pos == -1) {
                    tmp.append(src.substring(lastPos));
                    lastPos = src.length();
                } else {
                    tmp.append(src.substring(lastPos, pos));
                    lastPos = pos;
                }
            }
        }
        return tmp.toString();
    }


}
