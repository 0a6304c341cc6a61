/*
 * Runs one chat session with a remote web chat service, keeping all state in static fields. setUrl
 * derives URL. setParams then stores the session identifiers and a Handler; when URL, sid and cwId
 * are set, it starts a polling thread that posts to receive.htm every three seconds and a
 * heartbeat thread that calls the app server every thirty seconds. Outgoing text goes first to
 * pre.htm and then to msg.htm. Each sent or received message is stored through HiChatSdk and
 * reported to the app server by sendMsgOk. Outcomes reach the caller as Handler messages whose
 * arg1 holds a KST_ code, and onSuspend clears both loop flags before uploading session data and
 * sending leave and analytics events.
 */
package com.solvelix.kst;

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
import com.solvelix.webchat.ParamPost;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.builder.PostStringBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;

import org.json.JSONObject;

public class KstUtil {
    /**
     * Values placed in Message.arg1 for the handler stored by setParams.
     */
    public static final int KST_START = 301;
    public static final int KST_NEWMSG = 302;
    public static final int KST_SENDMSG = 303;
    public static final int KST_FAILED = 304;    public static final int KST_CLOSED =305;

    /**
     * Paths appended to URL, which setUrl cuts off just before "im.htm".
     */
    private static String URL_PRE = "pre.htm";
    private static String URL_MSG = "msg.htm";
    private static String URL_RECEIVE = "receive.htm";
    private static String URL_READ = "record/read.htm";
    /**
     * Intervals in milliseconds: 30000 for the heartbeat and 3000 for polling.
     */
    public static long HEARTBEATTIME = 30*1000;
    public static long POLLINGTIME = 3*1000;
    /**
     * Loop flags read by the worker threads. They are volatile so that a change made on the
     * caller's thread is seen by a sleeping worker at its next check.
     */
    public static volatile boolean myHeartBeatThreadFlag = false;
    private static volatile boolean poolingFlag = false;
    /**
     * Generation counters. Each thread copies the current value when it is constructed and keeps
     * looping only while that value is still current. A later start raises the counter, which
     * retires the older loop even if the flag was set back to true in between.
     */
    private static volatile int pollingGen = 0;
    private static volatile int heartBeatGen = 0;

    /**
     * Session values stored by setParams and sent as form fields or query parameters in the
     * requests below.
     */
    public static String ci;
    public static String si;
    public static String sid;
    public static String cwId;
    public static String name;
    public static String ri;
    public static String Referer = "http://rgbk2.kuaishang.cn/bs/im.htm?cas=YOUR_CAS_ID&fi=YOUR_FI_ID&dp=http%3A%2F%2F%3Fexample_K";
    public static String URL_IM = MedUrl.server("http://rgbk2.kuaishang.cn/bs/im.htm?cas=YOUR_CAS_ID&fi=YOUR_FI_ID&dp=http%3A%2F%2F%3Fexample_K");
    /**
     * Base prefix for the pre, msg, receive and read requests. setUrl derives it, and setParams
     * requires it to be non-empty before it starts polling.
     */
    public static String URL;
    private static Handler mhandler;
    /**
     * Last localId taken from a receive response and passed to pollingRead.
     */
    public static String lcs;

    public static int active = 1;
    public static int ism = 1;
    public static int rmc = 1;
    /**
     * userAgent is built lazily from the http.agent system property and then reused by every chat
     * request.
     */
    private static String cookie;
    private static String userAgent;
    /**
     * Id of the app-side chat record. It appears in app-server URLs and is passed when messages
     * are stored.
     */
    public static long chatId;


    /**
     * Starts a polling loop only when none is flagged as running. pollingGen is raised before the
     * thread is constructed, so the new thread captures the new generation. The heartbeat starts
     * at the same time.
     */
    public static void startPolling() {
        if(!poolingFlag) {
            poolingFlag = true;
            pollingGen++;
            new PollingThread().start();
            startBeartBeat();
        }
    }

    /**
     * Has no guard of its own. Each call starts a new heartbeat thread, and an older one stops
     * after its current sleep.
     */
    public static void startBeartBeat() {
        myHeartBeatThreadFlag = true;
        heartBeatGen++;
        new HeartBeatThread().start();
    }

    /**
     * Counter sent as maxid by sendMsgOk. It is pre-incremented, so the first report after
     * setParams sends 1.
     */
    private static int maxIdIndex  = 0;

    /**
     * Reports to the app server that the chat is alive, adding the user id and push token as query
     * parameters. The response is only parsed as JSON, and a parse failure is logged.
     */
    public static void heartBeat() {
        String url = com.solvelix.swt.SwtUtil.URL + "heartbeat/" + chatId + "?imei=" + MedPreference.getImei() + "&source=" + MedPreference.getAppSource(HiChatSdk.mContext) + "&version=" + "3.23.1106.1";

        MLog.info("heartBeat url： " + url);
        OkHttpUtils
                .get()//
                .addHeader("appid", "" + HiChatSdk.appID)
                .url(url)
                .addParams("userid",""+ MedPreference.getMedUserId(HiChatSdk.mContext))
                .addParams("pntoken", Config.getPnToken())
                .build()//
                .execute(new StringCallback() {

                    @Override
                    public void onError(Call call, Exception exception) {
                        MLog.info("heartBeat onFailure " +  exception.toString());

                    }

                    @Override
                    public void onResponse(String response) {
                        try{
                            String res = new String(response);
                            JSONObject jsonObject = new JSONObject(res);
                        }catch (Exception e){
                            MLog.info("heartBeat onSuccess Exception " + e.toString());
                        }

                    }
                });
    }

    /**
     * Clearing poolingFlag makes the running polling loop exit at its next check. It also lets a
     * later setParams start a new loop. isUpload is reset here too.
     */
    public static void setUrl(String url) {
        isUpload = false;
        poolingFlag = false;
        URL_IM = url;
        Referer = url;
        try {
            // URL keeps everything before "im.htm", so "a/bs/im.htm?cas=1" gives "a/bs/". Without
            // "im.htm", indexOf returns -1 and subSequence throws. KST_FAILED is then posted
            // if an earlier setParams gave a handler.
            URL = url.subSequence(0, url.indexOf("im.htm")).toString();
        } catch (Exception e) {
            if (mhandler != null) {
                Message msg = mhandler.obtainMessage();
                msg.arg1 = KST_FAILED;
                mhandler.sendMessage(msg);
            }
        }

    }

    /**
     * Stores the value even when it is empty. For a null or empty cookie, KST_FAILED is posted if
     * a handler is known.
     */
    public static void setCookie(String currentCookie) {
        cookie = currentCookie;
        if (TextUtils.isEmpty(cookie) && mhandler != null) {
            Message msg = mhandler.obtainMessage();
            msg.arg1 = KST_FAILED;
            mhandler.sendMessage(msg);
        }
    }

    /**
     * Resets the maxid counter and stores every session value. When no loop is running, it starts
     * polling and posts KST_START if URL, sid and cwId are all non-empty, and otherwise posts
     * KST_FAILED. Either way the handler is dereferenced, so it must be non-null. When polling is
     * already running, only the stored values change, and the running loop uses them from its next
     * request on.
     */
    public static void setParams(String curCi, String curSi, String curSid, String curCwd,
                                 String curName, String curRi, Handler handler, long curChatId) {
        maxIdIndex = 0;
        ci = curCi;
        si = curSi;
        sid = curSid;
        cwId = curCwd;
        name = curName;
        ri = curRi;
        chatId = curChatId;
        mhandler = handler;
        if(!poolingFlag) {
            if(!TextUtils.isEmpty(URL) & !TextUtils.isEmpty(sid) & !TextUtils.isEmpty(cwId)) {
                startPolling();

                Message msg = mhandler.obtainMessage();
                msg.arg1 = KST_START;
                mhandler.sendMessage(msg);
            }else{
                Message msg = mhandler.obtainMessage();
                msg.arg1 = KST_FAILED;
                mhandler.sendMessage(msg);
            }
        }
    }

    /**
     * Posts the text to msg.htm together with the session fields and the current millisecond time
     * as localId. A null msg leaves out the msg field, but sendMsgOk then sends nothing. URL must
     * already be set.
     */
    public static void msg(final String msg) {
        String requestUrl = URL + URL_MSG;
        PostFormBuilder postFormBuilder = OkHttpUtils.post().url(requestUrl);

        // The regex removes every character outside 7-bit ASCII, because HTTP header values sent
        // through OkHttp must be ASCII.
        if (userAgent == null) {
                userAgent = System.getProperty("http.agent");
                userAgent = userAgent.replaceAll("[^\\x00-\\x7F]", "");

        }
        postFormBuilder.addHeader("User-Agent", userAgent);
        postFormBuilder.addHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
        postFormBuilder.addHeader("Cookie", cookie);
        postFormBuilder.addHeader("Referer", Referer);
        if (msg != null) {
            postFormBuilder.addParams("msg", msg);
        }
        
        postFormBuilder.addParams("name", name);
        postFormBuilder.addParams("si", si);
        postFormBuilder.addParams("ci", ci);
        postFormBuilder.addParams("cwId", cwId);
        postFormBuilder.addParams("ri", ri);
        postFormBuilder.addParams("localId", ""+System.currentTimeMillis());


        // Only a response forwards and counts the message. On error it is stored as failed.
        postFormBuilder.build().execute(new StringCallback() {

            @Override
            public void onResponse(String response) {
                HiChatSdk.insertSWTMsg(msg, 0, null, 0, chatId,false);
                sendMsgOk(msg, 1, "0", 0);
                // Counts messages the user sent, and leaveSWT reports the count. Only a successful
                // response raises it.
                userReplyCount++;


            }

            @Override
            public void onError(Call call, Exception e) {
                HiChatSdk.insertFailedSWTMsg(msg, chatId);
            }



        });
    }

    /**
     * Returns without storing anything when the text is blank or ci, si or ri is empty. The blank
     * check calls msg.trim(), so msg must not be null.
     */
    public static void msgPre(final String msg) {
        String requestUrl = URL + URL_PRE;
        if (TextUtils.isEmpty(msg.trim()) || TextUtils.isEmpty(ci) || TextUtils.isEmpty(si) || TextUtils.isEmpty(ri)) {
            return;
        }
        PostFormBuilder postFormBuilder = OkHttpUtils.post().url(requestUrl);
        if (userAgent == null) {
                userAgent = System.getProperty("http.agent");
                userAgent = userAgent.replaceAll("[^\\x00-\\x7F]", "");

        }
        postFormBuilder.addHeader("User-Agent", userAgent);
        postFormBuilder.addHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
        postFormBuilder.addHeader("Cookie", cookie);
        postFormBuilder.addHeader("Referer", Referer);
        MLog.info("kst  msgPre:");
        // The time field uses the device's local time in year-month-day hour:minute:second form.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式
        String time = df.format(new Date());
        if (msg != null) {
            postFormBuilder.addParams("ms", msg);
        }
        postFormBuilder.addParams("time", time);
        postFormBuilder.addParams("si", si);
        postFormBuilder.addParams("ci", ci);
        postFormBuilder.addParams("ri", ri);
        // A millisecond timestamp in _d makes each request body differ from the one before.
        postFormBuilder.addParams("_d", ""+System.currentTimeMillis());

        postFormBuilder.build().execute(new StringCallback() {

            @Override
            public void onResponse(String response) {
                // The message goes to msg.htm only after pre.htm answers. A failed pre.htm request
                // stores it as failed.
                msg(msg);
            }
            @Override
            public void onError(Call call, Exception e) {
                HiChatSdk.insertFailedSWTMsg(msg, chatId);
            }

        });
    }

    /**
     * Posts one receive request. A non-empty body is decoded and then either reported as closed,
     * or each returned entry is stored and forwarded before the last localId is acknowledged
     * through pollingRead. Network and parsing errors are dropped without notice, so the loop
     * simply tries again after the next interval.
     */
    public static void pollingReceive() {
        String requestUrl = URL + URL_RECEIVE;
        PostFormBuilder postFormBuilder = OkHttpUtils.post().url(requestUrl);

        if (userAgent == null) {
                userAgent = System.getProperty("http.agent");
                userAgent = userAgent.replaceAll("[^\\x00-\\x7F]", "");


        }
        postFormBuilder.addHeader("User-Agent", userAgent);
        postFormBuilder.addHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
        postFormBuilder.addHeader("Cookie", cookie);
        postFormBuilder.addHeader("Referer", Referer);
        postFormBuilder.addParams("ri", ri);
        postFormBuilder.addParams("ci", ci);
        postFormBuilder.addParams("si", si);
        postFormBuilder.addParams("sid", sid);
        postFormBuilder.addParams("cwId", cwId);
        // rmc and active are sent as literal "1" strings.
        postFormBuilder.addParams("rmc", "1");
        postFormBuilder.addParams("active", "1");
        postFormBuilder.addParams("_d", ""+System.currentTimeMillis());

        postFormBuilder.build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
            }

            @Override
            public void onResponse(String response) {
                try{
                    if(!TextUtils.isEmpty(response)) {
                        Gson mgson = new Gson();
                        KstReceiveRespones kstResponse = mgson.fromJson(response, KstReceiveRespones.class);
                        // An ended dialogue posts KST_CLOSED with a text in obj and clears
                        // poolingFlag, which stops the loop. Entries in that final response are
                        // not stored, and no read is sent for them.
                        if(kstResponse.dialogueEnded()){
                            Message msg = mhandler.obtainMessage();
                            msg.arg1 = KST_CLOSED;
                            msg.obj = "快商通下线(receive.htm   Dialog window is closed)";
                            mhandler.sendMessage(msg);
                            poolingFlag = false;
                            return;
                        }
                        if(kstResponse != null) {
                            ArrayList<KstReceiveRespones.Data> data = kstResponse.getData();
                            if (data != null) {
                                // Every entry is stored and forwarded whatever its type, unlike
                                // obtainMsgs, which keeps only type 10. The stored text has HTML
                                // stripped, while sendMsgOk receives the raw msg. docReplyCount
                                // rises even for an entry whose msg is null, although sendMsgOk
                                // sends nothing for it.
                                for (KstReceiveRespones.Data da : data) {
                                    HiChatSdk.insertSWTMsg(null, 0, delHTMLTag(da.getMsg()), 0, chatId,false);
                                    sendMsgOk(da.getMsg(), 0, "0", 0);
                                    docReplyCount ++;
                                }
                            }
                        }
                        // The read position is acknowledged only when the last entry carries a
                        // localId.
                        lcs = kstResponse.lastLcs();
                        if(!TextUtils.isEmpty(lcs)) {
                            pollingRead(lcs);
                        }
                    }
                }catch (Exception e ) {

                }
            }

        });
    }

    /**
     * Posts the given lcs to record/read.htm with a fresh millisecond localId. Both outcomes are
     * ignored.
     */
    public static void pollingRead(final String lcs) {
        String requestUrl = URL + URL_READ;
        PostFormBuilder postFormBuilder = OkHttpUtils.post().url(requestUrl);

        if (userAgent == null) {
                userAgent = System.getProperty("http.agent");
                userAgent = userAgent.replaceAll("[^\\x00-\\x7F]", "");

        }
        postFormBuilder.addHeader("User-Agent", userAgent);
        postFormBuilder.addHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
        postFormBuilder.addHeader("Cookie", cookie);
        postFormBuilder.addHeader("Referer", Referer);
        postFormBuilder.addParams("ri", ri);
        postFormBuilder.addParams("lcs", lcs);
        postFormBuilder.addParams("localId", ""+System.currentTimeMillis());

        postFormBuilder.build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
            }

            @Override
            public void onResponse(String response) {

            }

        });
    }

    /**
     * Calls the app server's mychat endpoint with chat_type set to webkst and only logs the
     * outcome.
     */
    public static void myChat(int mode, String chatId, int pid) {
        String url = com.solvelix.swt.SwtUtil.URL + "mychat/" + mode + "/" + chatId + "/" + pid + "?imei=" + MedPreference.getImei() + "&chat_type=webkst" + "&source=" + MedPreference.getAppSource(HiChatSdk.mContext) + "&version=" + "3.23.1106.1";
        MLog.info("getSWTChatInfoAndHistory  url：" + url);

        OkHttpUtils
                .get()//
                .addHeader("appid", "" + HiChatSdk.appID)
                .url(url)
                .build()//
                .execute(new StringCallback() {

                    @Override
                    public void onError(Call call, Exception exception) {
                        MLog.info("getSWTChatInfoAndHistory onFailure " +  exception.toString());

                    }

                    @Override
                    public void onResponse(String response) {
                        MLog.info("getSWTChatInfoAndHistory onResponse " + response);

                    }
                });
    }

    /**
     * Clearing both flags stops the polling and heartbeat loops at their next checks. Each
     * postParamToServer call uploads the session data, and a successful upload calls userclose.
     * The leave report and two analytics events with the given chatid follow without waiting for
     * the uploads.
     */
    public static void onSuspend(String chatid) {
        poolingFlag = false;
        myHeartBeatThreadFlag = false;
        String chatKey = chatid;
            postParamToServer(chatKey);
            chatKey = "" + chatid;
            postParamToServer(chatKey);
        leaveSWT(MedPreference.getSwtUserId(HiChatSdk.mContext));

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("chatid",chatid);
            jsonObject.put("type","kst");
            jsonObject.put("web_version","new");
        } catch (Exception e) {
            MLog.info("Unable to add properties to JSONObject" + e);
        }
        com.valradex.utils.MixPanelUtil.getInstance(HiChatSdk.mContext).trackProperties("网页对话-打开时长",jsonObject);
        com.valradex.utils.MixPanelUtil.getInstance(HiChatSdk.mContext).trackProperties("网页对话-关闭",jsonObject);
    }

    /**
     * Logs the leave on the app server for the given user id, then sends two analytics events
     * built from the chatId field. The second event carries the user and doctor reply counts
     * gathered in msg and pollingReceive.
     */
    public static void leaveSWT(int userid) {
        String url = com.solvelix.swt.SwtUtil.URL + "log/" + "leave/" + userid + "?imei=" + MedPreference.getImei() + "&source=" + MedPreference.getAppSource(HiChatSdk.mContext) + "&version=" + "3.23.1106.1";
        MLog.info("leaveSWT   url:" + url);
        OkHttpUtils
                .get()//
                .url(url)
                .build()//
                .execute(new StringCallback() {

                    @Override
                    public void onError(Call call, Exception exception) {
                        MLog.info("leaveSWT    onFailure:" + exception.toString());
                    }

                    @Override
                    public void onResponse(String response) {
                        MLog.info("leaveSWT      onSuccess:" + response.toString());
                    }
                });
        JSONObject mixpanelJsonObject = new JSONObject();
        try {
            mixpanelJsonObject.put("chatid",chatId);
        } catch (Exception e) {
            MLog.info("Unable to add properties to JSONObject" + e);
        }
        com.valradex.utils.MixPanelUtil.getInstance(HiChatSdk.mContext).trackProperties("商务通-打开时长",mixpanelJsonObject);

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("chatid",chatId);
            jsonObject.put("userReplyCount",userReplyCount);
            jsonObject.put("docReplyCount",docReplyCount);
        } catch (Exception e) {
            MLog.info("Unable to add properties to JSONObject" + e);
        }
        com.valradex.utils.MixPanelUtil.getInstance(HiChatSdk.mContext).trackProperties("商务通-医生/用户回复量",jsonObject);
    }

    /**
     * The lazy [\s\S]*? stops at the first closing tag. Each script or style block is therefore
     * removed on its own, rather than everything from the first opening tag to the last closing
     * tag.
     */
    private static final String regEx_script = "<script[^>]*?>[\\s\\S]*?<\\/script>"; // 定义script的正则表达式
    private static final String regEx_style = "<style[^>]*?>[\\s\\S]*?<\\/style>"; // 定义style的正则表达式
    private static final String regEx_html = "<[^>]+>"; // 定义HTML标签的正则表达式
    /**
     * Removes every whitespace character, including the spaces between words, so
     * "<b>Hi</b>&nbsp;there friend" ends as "Hitherefriend".
     */
    private static final String regEx_space = "\\s*|\t|\r|\n";//定义空格回车换行符
    /**
     * Strips, in order, script blocks, style blocks, the remaining tags and then all whitespace.
     * Script and style blocks go first so their contents disappear with them instead of being left
     * behind as text. For example, "<p>a <script>x</script>b</p>" becomes "<p>a b</p>", then "a
     * b", then "ab".
     */
    public static String delHTMLTag(String htmlStr) {
        if(htmlStr == null) {
            return "";
        }
        // Runs before the empty check, so input made only of "&nbsp;" returns "". Null input also
        // returns "".
        htmlStr = htmlStr.replaceAll("&nbsp;","");
        if(TextUtils.isEmpty(htmlStr)){
            return "";
        }
        Pattern p_script = Pattern.compile(regEx_script, Pattern.CASE_INSENSITIVE);
        Matcher m_script = p_script.matcher(htmlStr);
        htmlStr = m_script.replaceAll(""); // 过滤script标签

        Pattern p_style = Pattern.compile(regEx_style, Pattern.CASE_INSENSITIVE);
        Matcher m_style = p_style.matcher(htmlStr);
        htmlStr = m_style.replaceAll(""); // 过滤style标签

        Pattern p_html = Pattern.compile(regEx_html, Pattern.CASE_INSENSITIVE);
        Matcher m_html = p_html.matcher(htmlStr);
        htmlStr = m_html.replaceAll(""); // 过滤html标签

        Pattern p_space = Pattern.compile(regEx_space, Pattern.CASE_INSENSITIVE);
        Matcher m_space = p_space.matcher(htmlStr);
        htmlStr = m_space.replaceAll(""); // 过滤空格回车标签
        return htmlStr.trim(); // 返回文本字符串
    }
    private static int userReplyCount = 0;//用户回复量
    private static int docReplyCount = 0;//医生回复量

    /**
     * Reports one message to the app server. Type 0 marks a received message and sends userid "1";
     * any other type sends the stored user id. maxid grows by one per call, so reports in one
     * session send 1, 2, 3 and so on until setParams resets it. A null message returns before the
     * counter moves.
     */
    public static void sendMsgOk(final String strMsg, int type,String msgtype,int closereason) {
        if (strMsg == null) {
            return;
        }

        String url = com.solvelix.swt.SwtUtil.URL + "sendmsgok" + "?imei=" + MedPreference.getImei() + "&source=" + MedPreference.getAppSource(HiChatSdk.mContext) + "&version=" + "3.23.1106.1";
        PostFormBuilder postFormBuilder = OkHttpUtils
                .post()
                .addHeader("appid", "" + HiChatSdk.appID)
                .url(url);

        if(type == 0) {
            postFormBuilder.addParams("userid","1");
        } else {
            postFormBuilder.addParams("userid",String.valueOf(MedPreference.getSwtUserId(HiChatSdk.mContext)));
        }
        postFormBuilder.addParams("chatid", "" + chatId);
        postFormBuilder.addParams("msg",strMsg);
        postFormBuilder.addParams("time", String.valueOf(System.currentTimeMillis()));
        String strMaxId = String.valueOf(++maxIdIndex);
        postFormBuilder.addParams("maxid",strMaxId);
        postFormBuilder.addParams("type",msgtype);
        MLog.info("kst sendMsgOk url:"+ url + " msg:"+strMsg+strMaxId+"  type:"+msgtype);

        postFormBuilder.build().execute(new StringCallback() {

            @Override
            public void onError(Call call, Exception exception) {
                MLog.info("kst sendMsgOk onFailure " +  exception.toString());
            }

            @Override
            public void onResponse(String response) {
                MLog.info("kst sendMsgOk onSuccess  response" + response.toString());
                try{
                    String res = new String(response);
                    JSONObject jsonObject = new JSONObject(res);

                }catch (Exception e){
                    MLog.info("sendMsgOk Exception " + e.toString());
                }
            }

        });
    }

    public static void postParamToServer(final String chatid) {
        String url = MedUrl.WEBKST_UPLOAD +chatid ;
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        ParamPost paramPost = new ParamPost();
        paramPost.setCookie(cookie);
        String recv_url = URL + URL_RECEIVE + "?ri=" + ri + "&si=" + si + "&ci=" + ci + "&sid=" + sid + "&cwId=" + cwId +"&rmc=1&ism=1&active=1&_d=";
        paramPost.setRecv_url(recv_url);
        paramPost.setReferer(Referer);
        paramPost.setType("webkst");
        paramPost.setUser_agent(userAgent);
        paramPost.setUserid(""+ MedPreference.getMedUserId(HiChatSdk.mContext));
        paramPost.setPntoken(Config.getPnToken());
        PostStringBuilder postStringBuilder = OkHttpUtils.postString().url(url).content(gson.toJson(paramPost));
        postStringBuilder.addHeader("User-Agent", userAgent);
        postStringBuilder.build().execute(new StringCallback() {

            @Override
            public void onError(Call call, Exception e) {

            }

            @Override
            public void onResponse(String response) {
                try{
                    // A successful upload is followed by the close notice. Any exception thrown
                    // while building that request is swallowed.
                    userclose();
                }catch (Exception e){
                }
            }
        });

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("chatid",chatid);
            jsonObject.put("type","kst");
            jsonObject.put("web_version","new");
        } catch (Exception e) {
            MLog.info("Unable to add properties to JSONObject" + e);
        }
        com.valradex.utils.MixPanelUtil.getInstance(HiChatSdk.mContext).trackProperties("网页对话-uploadchat",jsonObject);
    }
    /**
     * Notifies the close endpoint using the chatId field, not the chatid string given to
     * postParamToServer.
     */
    public static void userclose() {
        String url = MedUrl.WEBKST_CLOSE + chatId + "?imei=" + MedPreference.getImei()+ "&source=" + MedPreference.getAppSource(HiChatSdk.mContext) + "&version=" + "3.23.1106.1";
        OkHttpUtils.get().addHeader("appid", "" + HiChatSdk.appID).url(url).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception exception) {

            }

            @Override
            public void onResponse(String response) {

            }
        });
    }
    /**
     * Each polling thread sends its analytics event once when it starts. The loop sleeps before
     * requesting, so the first receive comes three seconds after the start. Because pollingReceive
     * only queues an asynchronous request, a slow response can overlap the next poll.
     */
    private static boolean isUpload = false;    static class PollingThread extends Thread {
        private final int gen = pollingGen;
        public void run() {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("chatid",chatId);
                jsonObject.put("type","kst");
                jsonObject.put("web_version","new");
            } catch (Exception e) {
                MLog.info("Unable to add properties to JSONObject" + e);
            }
            com.valradex.utils.MixPanelUtil.getInstance(HiChatSdk.mContext).trackProperties("网页对话-新版成功",jsonObject);
            // Flag and generation are checked again after every request. An interrupt is only
            // logged, and the loop goes on.
            while(poolingFlag && gen == pollingGen) {
                try {
                    sleep(POLLINGTIME);
                    pollingReceive();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

    }
    /**
     * Sends a heartbeat at once, then one every thirty seconds while the flag is set and its
     * generation is current. Calling startBeartBeat again raises heartBeatGen and so retires this
     * thread after its sleep.
     */
    static class HeartBeatThread extends Thread {
        private final int gen = heartBeatGen;
        public void run() {

            while(myHeartBeatThreadFlag && gen == heartBeatGen) {
                try {
                    heartBeat();
                    Thread.sleep(HEARTBEATTIME);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

    }
}
