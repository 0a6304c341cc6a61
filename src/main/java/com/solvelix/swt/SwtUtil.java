package com.solvelix.swt;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.valradex.Data.MedUrl;
import com.valradex.hichat.HiChatSdk;
import com.valradex.hichat.business.dao.Config;
import com.valradex.hichat.business.dao.DBUtils;
import com.valradex.hichat.util.MLog;
import com.valradex.preference.MedPreference;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Native third-party chats (SWT, Live800, ELiao) of the chat screen, run through the app's relay
 * server at URL. Results go to the handler given to setHandler, in Message.arg1 (see the codes
 * below). All state is static, so only one chat is served at a time.
 *
 * Relay calls (each with imei, source and version in the query and the appid header), and the
 * JSON each reply carries ({err: 0 ok, ..., msg, data}):
 *   POST dispatch {type,typechild,cityid,city2id,userid,retry,status}
 *        -> data{chat_type web|swt|live800|eliao|med, url, name, hid, chatid, js, med_type, med_hid, swt_hid}
 *   GET  userid/<medUserId> -> data{userid}            GET pntoken/<swtUserId>?pntoken=
 *   POST connect {SwtData}, GET start/<swtUserId>/<chatId>, POST urlbody/<chatId>?chat_type= (page html)
 *        -> session: err 1 hospital offline, 2 unknown user, 3 dispatch again;
 *           data{chatid,name,hid,welcome,url,chat_type,domain,zid,sid,cid,maxid,pp,checkcode}
 *   POST newsid/<chatId> {xy}                          POST msgfilter/<swtUserId>/<chatId> {msg} -> data{msg}
 *   GET  mychat/<mode>/<chatId>/<swtUserId> -> data{status (1 open), session fields, list[{fromid,msg,time}]}
 *   POST msgreceiver/<medUserId>/<chatId> {data (CdCheck reply), maxid} -> data{maxid, list[{message}]}, err 1 closed
 *   <kind>/start/<swtUserId>, GET <kind>/msg/<chatId>, POST <kind>/send/<chatId> {userid,msg}, kind swt|live800|eliao
 *   sendmsgok, heartbeat/<chatId>, log/enter|leave/<swtUserId>, close/<chatId>, offline, proxy/<key>
 * When the relay hands over a vendor session (domain, zid, sid, pp), the app polls the vendor's
 * CdCheck itself, as WebSwtUtil does, and has the relay parse the replies (msgreceiver).
 */
public class SwtUtil {
    /**
     * Relay base, ending in '/'.
     */
    public static String URL = MedUrl.server("http://www.medservice.example:8081/api/swt/");
    public static String SWTchatid;
    public static int UserId;
    /**
     * Action and key of the last SWT push (PNMessageHandler).
     */
    public static String action;
    public static String key;
    public static String hospName;
    public static String hospWelcome;
    public static String swt_hid;
    /**
     * Runs the poll and heartbeat loop of pollingToGetMsg; clearing it stops the loop.
     */
    public static boolean myPollingThreadFlag;

    public static long POLLINGTIME = 3000;
    public static long HEARTBEATTIME = 30 * 1000;
    private static final String VERSION = "3.23.1106.1";
    private static final String URL_CDCHECK = "/LR/CdCheck.aspx?sid1=";

    private static final int SWT_POLL_INPUT = 102;
    private static final int SWT_POLL = 103;
    private static final int SWT_HEARTBEAT = 104;
    private static final int SWT_CLOSED = 105;
    private static final int SWT_GETURLBODY = 107;
    private static final int SWT_CHECKCODE_RESULT = 108;
    private static final int SWT_STATUS = 109;   // what 2 online, 1 offline, -1 back to med chat
    private static final int SWT_USERID = 110;
    private static final int SWT_SENDMSG = 112;
    private static final int SWT_DISPATCH_WEB = 113;
    private static final int SWT_TYPING = 114;
    private static final int SWT_DISPATCH_MED = 115;
    private static final int SWT_DISPATCH = 116;
    private static final int SWT_NEWMSG = 117;
    private static final int SWT_RESUME = 118;
    private static final int SWT_RECEIVE = 119;
    private static final int SWT_GETKSTURLBODY = 120;
    private static final int SWT_CHECKCODE = 121;
    private static final int LIVE800_START = 130;
    private static final int LIVE800_ONLINE = 131;
    private static final int LIVE800_POLL = 132;
    private static final int ELIAO_START = 140;
    private static final int ELIAO_ONLINE = 141;
    private static final int ELIAO_POLL = 142;
    private static final int SWT_REDISPATCH = 1161;

    private static final int KIND_SWT = 0;      // the app polls the vendor's CdCheck
    private static final int KIND_RELAY = 1;    // the relay holds the vendor session
    private static final int KIND_LIVE800 = 2;
    private static final int KIND_ELIAO = 3;
    private static int chatKind;
    private static int pollingRound;

    private static SwtChatInfo chatInfo = new SwtChatInfo();
    private static String URL_IM;
    private static String userAgent;
    private static Handler mhandler;

    public static void setHandler(Handler handler) {
        mhandler = handler;
    }

    private static void sendToHandler(int arg1, int arg2, int what, Object obj) {
        if (mhandler == null) {
            return;
        }
        Message msg = mhandler.obtainMessage();
        msg.arg1 = arg1;
        msg.arg2 = arg2;
        msg.what = what;
        msg.obj = obj;
        mhandler.sendMessage(msg);
    }

    private static String query() {
        return "?imei=" + MedPreference.getImei()
                + "&source=" + MedPreference.getAppSource(HiChatSdk.mContext)
                + "&version=" + VERSION;
    }

    private static String str(Object o) {
        return o == null ? "" : String.valueOf(o);
    }

    private static String getUserAgent() {
        // OkHttp rejects header values outside ASCII.
        if (userAgent == null) {
            userAgent = str(System.getProperty("http.agent")).replaceAll("[^\\x00-\\x7F]", "");
        }
        return userAgent;
    }

    /**
     * Asks the relay which chat the department goes to.
     */
    public static void dispatch(String type, String typeChild, String cityid, String city2id, String uid,
                                int retry, int status) {
        PostFormBuilder builder = OkHttpUtils.post().addHeader("appid", "" + HiChatSdk.appID).url(URL + "dispatch" + query());
        builder.addParams("type", str(type));
        builder.addParams("typechild", str(typeChild));
        builder.addParams("cityid", str(cityid));
        builder.addParams("city2id", str(city2id));
        builder.addParams("userid", str(uid));
        builder.addParams("retry", String.valueOf(retry));
        builder.addParams("status", String.valueOf(status));
        builder.build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                MLog.error("dispatch onError " + e.toString());
                sendToHandler(SWT_DISPATCH, 0, 0, "med");
            }

            @Override
            public void onResponse(String response) {
                MLog.info("dispatch onResponse " + response);
                try {
                    JSONObject obj = new JSONObject(response);
                    if (obj.getInt("err") != 0) {
                        sendToHandler(SWT_DISPATCH, 0, 0, "med");
                        return;
                    }
                    JSONObject data = obj.getJSONObject("data");
                    String chatType = data.optString("chat_type");
                    if ("web".equals(chatType)) {
                        if (mhandler == null) {
                            return;
                        }
                        Message msg = mhandler.obtainMessage();
                        msg.arg1 = SWT_DISPATCH_WEB;
                        Bundle bundle = new Bundle();
                        bundle.putString("SWT_ADDR", data.optString("url"));
                        bundle.putString("SWT_HNAME", data.optString("name"));
                        bundle.putString("SWT_HID", data.optString("hid"));
                        bundle.putString("SWT_CHATID", data.optString("chatid"));
                        bundle.putString("SWT_WEB_JS", data.optString("js"));
                        bundle.putString("SWT_MED_TYPE", data.optString("med_type"));
                        msg.setData(bundle);
                        mhandler.sendMessage(msg);
                    } else if ("med".equals(chatType)) {
                        if (mhandler == null) {
                            return;
                        }
                        Message msg = mhandler.obtainMessage();
                        msg.arg1 = SWT_DISPATCH_MED;
                        Bundle bundle = new Bundle();
                        bundle.putString("med_hid", data.optString("med_hid"));
                        bundle.putString("swt_hid", data.optString("swt_hid"));
                        bundle.putString("chat_id", data.optString("chatid"));
                        msg.setData(bundle);
                        mhandler.sendMessage(msg);
                    } else {
                        setSession(data);
                        if ("live800".equals(chatType)) {
                            sendToHandler(LIVE800_START, 0, 0, null);
                        } else if ("eliao".equals(chatType)) {
                            sendToHandler(ELIAO_START, 0, 0, null);
                        } else {
                            // "swt" connects natively; anything else falls back to the med chat.
                            sendToHandler(SWT_DISPATCH, 0, 0, chatType);
                        }
                    }
                } catch (Exception e) {
                    MLog.error("dispatch Exception " + e.toString());
                    sendToHandler(SWT_DISPATCH, 0, 0, "med");
                }
            }
        });
    }

    /**
     * Looks up the SWT user id of a med user; it arrives in UserId with 110 (arg2 1).
     */
    public static void getSwtUserid(String uid, String source) {
        String url = URL + "userid/" + uid + "?imei=" + MedPreference.getImei() + "&source=" + source + "&version=" + VERSION;
        OkHttpUtils.get().addHeader("appid", "" + HiChatSdk.appID).url(url).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                MLog.error("getSwtUserid onError " + e.toString());
                sendToHandler(SWT_STATUS, 0, -1, null);
            }

            @Override
            public void onResponse(String response) {
                MLog.info("getSwtUserid onResponse " + response);
                try {
                    JSONObject obj = new JSONObject(response);
                    if (obj.getInt("err") == 0) {
                        UserId = obj.getJSONObject("data").getInt("userid");
                        sendToHandler(SWT_USERID, 1, 0, null);
                        return;
                    }
                } catch (Exception e) {
                    MLog.error("getSwtUserid Exception " + e.toString());
                }
                sendToHandler(SWT_STATUS, 0, -1, null);
            }
        });
    }

    /**
     * Binds the push token to the SWT user, so that the relay can push the chat's new messages.
     */
    public static void sendPnUserId(int userId) {
        OkHttpUtils.get().addHeader("appid", "" + HiChatSdk.appID).url(URL + "pntoken/" + userId + query())
                .addParams("pntoken", str(Config.getPnToken()))
                .build().execute(new LogCallback("sendPnUserId"));
    }

    public static void connectSWT(SwtData data) {
        chatInfo = new SwtChatInfo();
        URL_IM = null;
        PostFormBuilder builder = OkHttpUtils.post().addHeader("appid", "" + HiChatSdk.appID).url(URL + "connect" + query());
        builder.addParams("userid", str(data.getUserid()));
        builder.addParams("hid", str(data.getHospitalid() != null ? data.getHospitalid() : swt_hid));
        builder.addParams("departid", String.valueOf(data.getDepartid()));
        builder.addParams("depart2id", String.valueOf(data.getDepart2id()));
        builder.addParams("cityid", str(data.getCityid()));
        builder.addParams("city2id", str(data.getCity2id()));
        builder.addParams("reconnect", data.hasSwtData ? "1" : "0");
        builder.build().execute(new SessionCallback(false));
    }

    /**
     * Starts the chat the relay has prepared, after the check code was passed.
     */
    public static void startSWT(int userId) {
        OkHttpUtils.get().addHeader("appid", "" + HiChatSdk.appID).url(URL + "start/" + userId + "/" + SWTchatid + query())
                .build().execute(new SessionCallback(false));
    }

    /**
     * Sends the check code click ("x_y" on a 300x200 image): 108 with arg2 0 when passed.
     */
    public static void newsid(String xy) {
        OkHttpUtils.post().addHeader("appid", "" + HiChatSdk.appID).url(URL + "newsid/" + SWTchatid + query())
                .addParams("xy", str(xy))
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                MLog.error("newsid onError " + e.toString());
                sendToHandler(SWT_CHECKCODE_RESULT, -1, 0, null);
                sendToHandler(SWT_STATUS, 0, -1, null);
            }

            @Override
            public void onResponse(String response) {
                MLog.info("newsid onResponse " + response);
                try {
                    JSONObject obj = new JSONObject(response);
                    if (obj.getInt("err") == 0) {
                        if (obj.has("data")) {
                            setSession(obj.getJSONObject("data"));
                        }
                        sendToHandler(SWT_CHECKCODE_RESULT, 0, 0, null);
                        return;
                    }
                } catch (Exception e) {
                    MLog.error("newsid Exception " + e.toString());
                }
                sendToHandler(SWT_CHECKCODE_RESULT, -1, 0, null);
                sendToHandler(SWT_STATUS, 0, -1, null);
            }
        });
    }

    public static void getUrlBody() {
        postPage("swt");
    }

    public static void getKstUrlBody() {
        postPage("kst");
    }

    /**
     * Loads the vendor's chat page here, so that the vendor session belongs to this device, and
     * hands the page to the relay, which answers with the session.
     */
    private static void postPage(final String chatType) {
        if (TextUtils.isEmpty(URL_IM)) {
            sendToHandler(SWT_STATUS, 0, -1, null);
            return;
        }
        OkHttpUtils.get().url(URL_IM).addHeader("User-Agent", getUserAgent()).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                MLog.error("getUrlBody onError " + e.toString());
                sendToHandler(SWT_STATUS, 0, -1, null);
            }

            @Override
            public void onResponse(String response) {
                OkHttpUtils.postString().addHeader("appid", "" + HiChatSdk.appID)
                        .url(URL + "urlbody/" + SWTchatid + query() + "&chat_type=" + chatType)
                        .content(str(response))
                        .build().execute(new SessionCallback(true));
            }
        });
    }

    private static void setSession(JSONObject data) throws Exception {
        if (data.has("chatid")) SWTchatid = data.getString("chatid");
        if (data.has("name")) hospName = data.getString("name");
        if (data.has("hid")) swt_hid = data.getString("hid");
        if (data.has("welcome")) hospWelcome = data.getString("welcome");
        if (data.has("url")) URL_IM = data.getString("url");
        chatInfo.setChatid(SWTchatid);
        if (data.has("domain")) chatInfo.setDomain(data.getString("domain"));
        if (data.has("zid")) chatInfo.setZid(data.getString("zid"));
        if (data.has("sid")) chatInfo.setSid(data.getString("sid"));
        if (data.has("cid")) chatInfo.setCid(data.getString("cid"));
        if (data.has("maxid")) chatInfo.setMaxid(data.getString("maxid"));
        if (data.has("pp")) chatInfo.setPp(data.getString("pp"));
        if (TextUtils.isEmpty(chatInfo.getMaxid())) chatInfo.setMaxid("0");
        chatKind = !TextUtils.isEmpty(chatInfo.getDomain()) && !TextUtils.isEmpty(chatInfo.getSid()) ? KIND_SWT : KIND_RELAY;
    }

    /**
     * Handles the relay's session replies (connect, start, urlbody).
     */
    static class SessionCallback extends StringCallback {
        private boolean withPage;

        SessionCallback(boolean withPage) {
            this.withPage = withPage;
        }

        @Override
        public void onError(Call call, Exception e) {
            MLog.error("session onError " + e.toString());
            sendToHandler(SWT_STATUS, 0, -1, null);
        }

        @Override
        public void onResponse(String response) {
            MLog.info("session onResponse " + response);
            try {
                JSONObject obj = new JSONObject(response);
                int err = obj.getInt("err");
                if (err == 0) {
                    JSONObject data = obj.getJSONObject("data");
                    setSession(data);
                    if (!TextUtils.isEmpty(data.optString("checkcode"))) {
                        sendToHandler(SWT_CHECKCODE, 0, 0, data.getString("checkcode"));
                    } else if (!withPage && TextUtils.isEmpty(chatInfo.getSid()) && !TextUtils.isEmpty(URL_IM)) {
                        if ("kst".equals(data.optString("chat_type"))) {
                            sendToHandler(SWT_GETKSTURLBODY, 0, 0, null);
                        } else {
                            sendToHandler(SWT_GETURLBODY, 1, 0, null);
                        }
                    } else {
                        sendToHandler(SWT_STATUS, 1, 2, null);
                    }
                } else if (err == 1) {
                    sendToHandler(SWT_STATUS, 0, 1, obj.optString("msg"));
                } else if (err == 2) {
                    sendToHandler(SWT_USERID, -1, 0, null);
                } else if (err == 3) {
                    sendToHandler(SWT_REDISPATCH, 0, 0, null);
                } else {
                    sendToHandler(SWT_STATUS, 0, -1, null);
                }
            } catch (Exception e) {
                MLog.error("session Exception " + e.toString());
                sendToHandler(SWT_STATUS, 0, -1, null);
            }
        }
    }

    /**
     * Fetches the chat's info and history from the relay and stores the messages not yet stored.
     * With mode 1 a chat that is still open is resumed (118).
     */
    public static void getMychat(int userId, final String chatId, final int mode) {
        String url = URL + "mychat/" + mode + "/" + chatId + "/" + userId + query() + "&chat_type=swt";
        MLog.info("getMychat url " + url);
        OkHttpUtils.get().addHeader("appid", "" + HiChatSdk.appID).url(url).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                MLog.error("getMychat onError " + e.toString());
            }

            @Override
            public void onResponse(String response) {
                MLog.info("getMychat onResponse " + response);
                try {
                    JSONObject obj = new JSONObject(response);
                    if (obj.getInt("err") != 0) {
                        return;
                    }
                    JSONObject data = obj.getJSONObject("data");
                    long id = Long.valueOf(chatId);
                    JSONArray list = data.optJSONArray("list");
                    for (int i = 0; list != null && i < list.length(); i++) {
                        JSONObject item = list.getJSONObject(i);
                        SwtMessage m = new SwtMessage();
                        m.setChatId(chatId);
                        m.setFromId(item.optLong("fromid"));
                        m.setMsgContent(item.optString("msg"));
                        m.setTime(item.optLong("time"));
                        if (TextUtils.isEmpty(m.getMsgContent()) || DBUtils.IsChatMsgExist(id, m.getMsgContent())) {
                            continue;
                        }
                        if (m.isToOrFrom()) {
                            HiChatSdk.insertSWTMsg(m.getMsgContent(), m.getTime(), null, 0, id, false);
                        } else {
                            HiChatSdk.insertSWTMsg(null, 0, m.getMsgContent(), m.getTime(), id, false);
                        }
                    }
                    if (mode == 1 && data.optInt("status") == 1) {
                        chatInfo = new SwtChatInfo();
                        data.put("chatid", chatId);
                        setSession(data);
                        sendToHandler(SWT_RESUME, 0, 0, null);
                    }
                } catch (Exception e) {
                    MLog.error("getMychat Exception " + e.toString());
                }
            }
        });
    }

    /**
     * A push told of new messages in a chat left earlier: the open chat refreshes (117), any
     * other chat only stores them.
     */
    public static void newMsg(String swtUid, String chatId) {
        if (mhandler != null && chatId.equals(SWTchatid)) {
            sendToHandler(SWT_NEWMSG, 0, 0, chatId);
        } else {
            getMychat(Integer.parseInt(swtUid), chatId, 0);
        }
    }

    public static void enterSWT(int userId) {
        OkHttpUtils.get().addHeader("appid", "" + HiChatSdk.appID).url(URL + "log/enter/" + userId + query())
                .addParams("chatid", str(SWTchatid))
                .build().execute(new LogCallback("enterSWT"));
    }

    /**
     * Starts the loop that asks the handler for a poll every 3 s and a heartbeat every 30 s.
     */
    public static void pollingToGetMsg() {
        if (myPollingThreadFlag) {
            return;
        }
        myPollingThreadFlag = true;
        pollingRound++;
        ThreadPoolUtil.getInstance().getGlobalThreadPool().execute(new PollingThread(pollingRound));
    }

    static class PollingThread extends Thread {
        private int round;

        PollingThread(int round) {
            this.round = round;
        }

        public void run() {
            long tick = 0;
            while (myPollingThreadFlag && round == pollingRound) {
                if (tick % (HEARTBEATTIME / POLLINGTIME) == 0) {
                    sendToHandler(SWT_HEARTBEAT, 1, 0, null);
                }
                try {
                    sleep(POLLINGTIME);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (!myPollingThreadFlag || round != pollingRound) {
                    break;
                }
                if (chatKind == KIND_SWT) {
                    // The handler adds what the user is typing.
                    sendToHandler(SWT_POLL_INPUT, 1, 0, null);
                } else if (chatKind == KIND_RELAY) {
                    sendToHandler(SWT_RECEIVE, 1, 0, null);
                } else if (chatKind == KIND_LIVE800) {
                    sendToHandler(LIVE800_POLL, 1, 0, null);
                } else if (chatKind == KIND_ELIAO) {
                    sendToHandler(ELIAO_POLL, 1, 0, null);
                }
                tick++;
            }
        }
    }

    private static String cdCheckText(String msg, boolean isPolling, String checkTest) {
        if (isPolling) {
            return ",ACT_TEMP|0|";
        }
        if (msg != null) {
            return ",ACT_TEMP|1|," + msg;
        }
        return !TextUtils.isEmpty(checkTest) ? ",ACT_TEMP|1|" + (checkTest.startsWith(",") ? checkTest.replaceFirst(",", "，") : checkTest) : ",ACT_TEMP|0|";
    }

    /**
     * Polls the vendor's CdCheck: isPolling sends a plain poll, checkTest the text being typed.
     */
    public static void getNewMsgs(boolean isIm, final String msg, boolean isPolling, String checkTest, final boolean isInsert) {
        if (TextUtils.isEmpty(chatInfo.getDomain()) || TextUtils.isEmpty(chatInfo.getSid())) {
            return;
        }
        GetBuilder builder = OkHttpUtils.get().url(chatInfo.getDomain() + URL_CDCHECK + chatInfo.getSid());
        builder.addHeader("User-Agent", getUserAgent());
        builder.addHeader("Referer", str(URL_IM));
        builder.addParams("id", str(chatInfo.getZid()));
        builder.addParams("sid", chatInfo.getSid());
        builder.addParams("maxid", str(chatInfo.getMaxid()));
        if (!TextUtils.isEmpty(chatInfo.getPp())) {
            builder.addParams("pp", chatInfo.getPp());
        }
        builder.addParams("_text", cdCheckText(msg, isPolling, checkTest));
        builder.build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                MLog.error("getNewMsgs onError " + e.toString());
            }

            @Override
            public void onResponse(String response) {
                MLog.info("getNewMsgs onResponse " + response);
                if (response == null) {
                    return;
                }
                if (response.startsWith(",inputting")) {
                    sendToHandler(SWT_TYPING, 0, 0, null);
                } else if (response.startsWith(",noinput")) {
                    sendToHandler(SWT_TYPING, 1, 0, null);
                }
                if (response.length() > 20) {
                    msgReceiver(response);
                }
            }
        });
    }

    /**
     * Sends a message through the vendor's CdCheck; isInsert stores it as the user's.
     */
    public static void SendMsg(boolean isIm, final String msg, boolean isPolling, String checkTest, final boolean isInsert) {
        if (TextUtils.isEmpty(chatInfo.getDomain()) || TextUtils.isEmpty(chatInfo.getSid())) {
            return;
        }
        final long chatId = Long.valueOf(SWTchatid);
        PostFormBuilder builder = OkHttpUtils.post().url(chatInfo.getDomain() + URL_CDCHECK + chatInfo.getSid());
        builder.addHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
        builder.addHeader("User-Agent", getUserAgent());
        builder.addHeader("Referer", str(URL_IM));
        builder.addParams("id", str(chatInfo.getZid()));
        builder.addParams("sid", chatInfo.getSid());
        builder.addParams("maxid", str(chatInfo.getMaxid()));
        if (!TextUtils.isEmpty(chatInfo.getPp())) {
            builder.addParams("pp", chatInfo.getPp());
        }
        builder.addParams("_text", cdCheckText(msg, isPolling, checkTest));
        builder.build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                MLog.error("SendMsg onError " + e.toString());
                sendToHandler(SWT_SENDMSG, -1, 0, e.getMessage());
            }

            @Override
            public void onResponse(String response) {
                MLog.info("SendMsg onResponse " + response);
                if (isInsert) {
                    HiChatSdk.insertSWTMsg(msg, 0, null, 0, chatId, false);
                }
                sendMsgOk(msg, 1, "0", 0);
                sendToHandler(SWT_SENDMSG, 1, 0, null);
                // Polls at once for the answer.
                sendToHandler(SWT_POLL, 1, 0, null);
            }
        });
    }

    /**
     * Has the relay check the user's message before it goes to the hospital.
     */
    public static void msgFilter(int userId, String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        final String chatId = SWTchatid;
        OkHttpUtils.post().addHeader("appid", "" + HiChatSdk.appID).url(URL + "msgfilter/" + userId + "/" + chatId + query())
                .addParams("msg", text)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                MLog.error("msgFilter onError " + e.toString());
                sendToHandler(SWT_SENDMSG, -1, 0, e.getMessage());
            }

            @Override
            public void onResponse(String response) {
                MLog.info("msgFilter onResponse " + response);
                try {
                    JSONObject obj = new JSONObject(response);
                    if (obj.getInt("err") != 0) {
                        sendToHandler(SWT_SENDMSG, -1, 0, obj.optString("msg"));
                        return;
                    }
                    String msg = obj.getJSONObject("data").getString("msg");
                    if (chatKind == KIND_SWT) {
                        SendMsg(false, msg, false, null, true);
                    } else {
                        relaySend("swt", msg, Long.valueOf(chatId));
                    }
                } catch (Exception e) {
                    MLog.error("msgFilter Exception " + e.toString());
                    sendToHandler(SWT_SENDMSG, -1, 0, e.getMessage());
                }
            }
        });
    }

    /**
     * Has the relay parse a CdCheck reply; the hospital's messages are stored.
     */
    private static void msgReceiver(String data) {
        String url = URL + "msgreceiver/" + MedPreference.getMedUserId(HiChatSdk.mContext) + "/" + SWTchatid;
        OkHttpUtils.post().addHeader("appid", "" + HiChatSdk.appID).url(url)
                .addParams("data", data)
                .addParams("maxid", str(chatInfo.getMaxid()))
                .build().execute(new MsgsCallback());
    }

    /**
     * Logs a reply whose content the app doesn't use.
     */
    static class LogCallback extends StringCallback {
        private final String name;

        LogCallback(String name) {
            this.name = name;
        }

        @Override
        public void onError(Call call, Exception e) {
            MLog.error(name + " onError " + e.toString());
        }

        @Override
        public void onResponse(String response) {
            MLog.info(name + " onResponse " + response);
        }
    }

    /**
     * Stores the hospital's messages of a relay reply {err, data{maxid, list[{message}]}}; err 1
     * means the chat was closed (105).
     */
    static class MsgsCallback extends StringCallback {
        @Override
        public void onError(Call call, Exception e) {
            MLog.error("msgs onError " + e.toString());
        }

        @Override
        public void onResponse(String response) {
            MLog.info("msgs onResponse " + response);
            try {
                JSONObject obj = new JSONObject(response);
                int err = obj.getInt("err");
                if (err == 0) {
                    JSONObject data = obj.getJSONObject("data");
                    if (data.optInt("maxid") != 0) {
                        chatInfo.setMaxid(String.valueOf(data.getInt("maxid")));
                    }
                    JSONArray list = data.getJSONArray("list");
                    long chatId = Long.valueOf(SWTchatid);
                    for (int i = 0; i < list.length(); i++) {
                        HiChatSdk.insertSWTMsg(null, 0, list.getJSONObject(i).getString("message"), 0, chatId, false);
                    }
                } else if (err == 1) {
                    sendToHandler(SWT_CLOSED, -1, 0, "swt offline (err == 1)");
                }
            } catch (Exception e) {
                MLog.error("msgs Exception " + e.toString());
            }
        }
    }

    /**
     * Polls the relay for a chat whose vendor session the relay holds.
     */
    public static void fetchReceive() {
        relayMsgs("swt");
    }

    private static void relayMsgs(String kind) {
        OkHttpUtils.get().addHeader("appid", "" + HiChatSdk.appID).url(URL + kind + "/msg/" + SWTchatid + query())
                .build().execute(new MsgsCallback());
    }

    private static void relaySend(String kind, final String msg, final long chatId) {
        OkHttpUtils.post().addHeader("appid", "" + HiChatSdk.appID).url(URL + kind + "/send/" + chatId + query())
                .addParams("userid", String.valueOf(MedPreference.getSwtUserId(HiChatSdk.mContext)))
                .addParams("msg", msg)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                MLog.error("relaySend onError " + e.toString());
                sendToHandler(SWT_SENDMSG, -1, 0, e.getMessage());
            }

            @Override
            public void onResponse(String response) {
                MLog.info("relaySend onResponse " + response);
                try {
                    JSONObject obj = new JSONObject(response);
                    if (obj.getInt("err") == 0) {
                        HiChatSdk.insertSWTMsg(msg, 0, null, 0, chatId, false);
                        sendToHandler(SWT_SENDMSG, 1, 0, null);
                    } else {
                        sendToHandler(SWT_SENDMSG, -1, 0, obj.optString("msg"));
                    }
                } catch (Exception e) {
                    MLog.error("relaySend Exception " + e.toString());
                }
            }
        });
    }

    private static void relayStart(String kind, final int kindCode, final int onlineCode, int userId) {
        OkHttpUtils.post().addHeader("appid", "" + HiChatSdk.appID).url(URL + kind + "/start/" + userId + query())
                .addParams("chatid", str(SWTchatid))
                .addParams("hid", str(swt_hid))
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                MLog.error("relayStart onError " + e.toString());
                sendToHandler(SWT_STATUS, 0, -1, null);
            }

            @Override
            public void onResponse(String response) {
                MLog.info("relayStart onResponse " + response);
                try {
                    JSONObject obj = new JSONObject(response);
                    if (obj.getInt("err") == 0) {
                        setSession(obj.getJSONObject("data"));
                        chatKind = kindCode;
                        sendToHandler(onlineCode, 0, 0, null);
                        return;
                    }
                    if (obj.getInt("err") == 2) {
                        // An unknown user: 110 looks the user id up again, then starts the chat.
                        sendToHandler(SWT_USERID, -1, 0, null);
                        return;
                    }
                } catch (Exception e) {
                    MLog.error("relayStart Exception " + e.toString());
                }
                sendToHandler(SWT_STATUS, 0, -1, null);
            }
        });
    }

    public static void startLive800(int userId) {
        relayStart("live800", KIND_LIVE800, LIVE800_ONLINE, userId);
    }

    public static void getMsgLive800() {
        relayMsgs("live800");
    }

    public static void sendMsgLive800(String msg) {
        relaySend("live800", msg, Long.valueOf(SWTchatid));
    }

    public static void startELiao(int userId) {
        relayStart("eliao", KIND_ELIAO, ELIAO_ONLINE, userId);
    }

    public static void getMsgELiao() {
        relayMsgs("eliao");
    }

    public static void sendMsgELiao(String msg, long chatId) {
        relaySend("eliao", msg, chatId);
    }

    /**
     * Records a message in the relay's copy of the chat. fromId 0 is the hospital (userid "1");
     * type "-4" marks the hospital's welcome.
     */
    public static void sendMsgOk(String msg, int fromId, String type, int closereason) {
        if (msg == null) {
            return;
        }
        PostFormBuilder builder = OkHttpUtils.post().addHeader("appid", "" + HiChatSdk.appID).url(URL + "sendmsgok" + query());
        if (fromId == 0) {
            builder.addParams("userid", "1");
        } else {
            builder.addParams("userid", String.valueOf(MedPreference.getSwtUserId(HiChatSdk.mContext)));
        }
        builder.addParams("chatid", str(SWTchatid));
        builder.addParams("msg", msg);
        builder.addParams("time", String.valueOf(System.currentTimeMillis()));
        builder.addParams("maxid", str(chatInfo.getMaxid()));
        builder.addParams("type", type);
        builder.addParams("id", str(chatInfo.getMaxid()));
        builder.build().execute(new LogCallback("sendMsgOk"));
    }

    public static void heartBeat(String chatId) {
        if (TextUtils.isEmpty(chatId)) {
            return;
        }
        OkHttpUtils.get().addHeader("appid", "" + HiChatSdk.appID).url(URL + "heartbeat/" + chatId + query())
                .addParams("userid", "" + MedPreference.getMedUserId(HiChatSdk.mContext))
                .addParams("pntoken", str(Config.getPnToken()))
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                MLog.info("heartBeat onFailure " + e.toString());
            }

            @Override
            public void onResponse(String response) {
            }
        });
    }

    /**
     * Tells the relay that the hospital closed the chat.
     */
    public static void closeChat(String reason) {
        GetBuilder builder = OkHttpUtils.get().addHeader("appid", "" + HiChatSdk.appID).url(URL + "close/" + SWTchatid + query());
        if (reason != null) {
            builder.addParams("reason", reason);
        }
        builder.build().execute(new LogCallback("closeChat"));
    }

    /**
     * Leaves the chat: polling and heartbeat stop, and the relay goes on alone (it pushes what
     * comes later).
     */
    public static void onSuspend(int userId) {
        myPollingThreadFlag = false;
        OkHttpUtils.get().url(URL + "log/leave/" + userId + query())
                .addParams("chatid", str(SWTchatid))
                .addParams("maxid", str(chatInfo.getMaxid()))
                .build().execute(new LogCallback("leaveSWT"));
        SWTchatid = null;
    }

    /**
     * Reports a hospital whose chat failed or went offline, so that dispatch passes it over.
     * Without hid and url those of the native chat are reported.
     */
    public static void setOffLineSwtHid(String hid, String url, String chatId, String type, String typeChild, String reason) {
        PostFormBuilder builder = OkHttpUtils.post().addHeader("appid", "" + HiChatSdk.appID).url(URL + "offline" + query());
        builder.addParams("hid", str(TextUtils.isEmpty(hid) ? swt_hid : hid));
        builder.addParams("url", str(url == null ? URL_IM : url));
        builder.addParams("chatid", str(chatId));
        builder.addParams("type", str(type));
        builder.addParams("typechild", str(typeChild));
        builder.addParams("reason", str(reason));
        builder.build().execute(new LogCallback("setOffLineSwtHid"));
    }

    /**
     * Fetches the URLs the relay wants this device to load (push "proxy"), then has
     * ProxyMyService.SWTReceiver start them.
     */
    public static void fetchProxy(final String key) {
        OkHttpUtils.get().addHeader("appid", "" + HiChatSdk.appID).url(URL + "proxy/" + key + query())
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                MLog.error("fetchProxy onError " + e.toString());
            }

            @Override
            public void onResponse(String response) {
                MLog.info("fetchProxy onResponse " + response);
                try {
                    JSONObject obj = new JSONObject(response);
                    if (obj.getInt("err") != 0) {
                        return;
                    }
                    JSONObject data = obj.getJSONObject("data");
                    ProxyInfo info = new ProxyInfo();
                    info.proxyKey = key;
                    info.proxyChatId = data.getString("chatid");
                    info.proxyType = data.optString("type");
                    ArrayList<HashMap<String, String>> urls = new ArrayList<HashMap<String, String>>();
                    JSONArray list = data.getJSONArray("urls");
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject item = list.getJSONObject(i);
                        HashMap<String, String> map = new HashMap<String, String>();
                        Iterator<String> names = item.keys();
                        while (names.hasNext()) {
                            String name = names.next();
                            map.put(name, item.getString(name));
                        }
                        urls.add(map);
                    }
                    info.setProxyUrls(urls);
                    ProxyMyService.ProxyInfos.put(info.proxyChatId, info);
                    Intent intent = new Intent("com.valradex.fetchProxy");
                    intent.putExtra("chatid", info.proxyChatId);
                    intent.setPackage(HiChatSdk.mContext.getPackageName());
                    HiChatSdk.mContext.sendBroadcast(intent);
                } catch (Exception e) {
                    MLog.error("fetchProxy Exception " + e.toString());
                }
            }
        });
    }

    /**
     * Loads each URL ("url", the other entries are headers); every body goes back to
     * ProxyMyService.SWTReceiver as "com.valradex.geturls".
     */
    public static void getProxyUrlsString(final ProxyInfo info) {
        if (info == null) {
            return;
        }
        if (info.proxyurlsSize == 0) {
            sendProxy(info);
            ProxyMyService.ProxyInfos.remove(info.proxyChatId);
            return;
        }
        for (HashMap<String, String> map : info.proxyUrls) {
            GetBuilder builder = OkHttpUtils.get().url(map.get("url"));
            for (Map.Entry<String, String> entry : map.entrySet()) {
                if (!"url".equals(entry.getKey())) {
                    builder.addHeader(entry.getKey(), entry.getValue());
                }
            }
            builder.build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e) {
                    MLog.error("getProxyUrlsString onError " + e.toString());
                    sendUrlString(info.proxyChatId, "");
                }

                @Override
                public void onResponse(String response) {
                    sendUrlString(info.proxyChatId, str(response));
                }
            });
        }
    }

    private static void sendUrlString(String chatId, String body) {
        Intent intent = new Intent("com.valradex.geturls");
        intent.putExtra("chatid", chatId);
        intent.putExtra("geturls", body);
        intent.setPackage(HiChatSdk.mContext.getPackageName());
        HiChatSdk.mContext.sendBroadcast(intent);
    }

    /**
     * Posts the collected bodies to the relay.
     */
    public static void sendProxy(ProxyInfo info) {
        PostFormBuilder builder = OkHttpUtils.post().addHeader("appid", "" + HiChatSdk.appID).url(URL + "proxy/" + info.proxyKey + query());
        builder.addParams("chatid", str(info.proxyChatId));
        builder.addParams("type", str(info.proxyType));
        builder.addParams("data", new JSONArray(ProxyInfo.getUrlsDataStrings).toString());
        ProxyInfo.getUrlsDataStrings.clear();
        builder.build().execute(new LogCallback("sendProxy"));
    }
}
