/*
 * Runs one web customer-service chat session against a remote chat site and relays its traffic to
 * the app's own backend. setUrl parses the chat page URL and resets shared static state, setCookie
 * pulls the session and client ids out of the page cookies, and startToSwt opens the session and
 * reads an encoded pp and a starting maxid. Once setPp supplies the decoded pp, a polling loop
 * checks the site every few seconds and forwards new replies to msgReceiver; a heartbeat loop runs
 * alongside for server type 0. All state is static and shared by these steps, so setUrl must run
 * before any other call, and progress is reported through Message.arg1 codes on the handler that
 * setUrl stores.
 */
package com.solvelix.swt;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.valradex.BuildConfig;
import com.valradex.Data.MedUrl;
import com.valradex.hichat.HiChatSdk;
import com.valradex.hichat.business.dao.Config;
import com.valradex.hichat.util.MLog;
import com.valradex.preference.MedPreference;
import com.valradex.utils.MixPanelUtil;
import com.solvelix.webchat.ParamPost;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.builder.PostStringBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

public class WebSwtUtil {
    /**
     * Scheme-and-host prefix of the chat site, taken from URL_IM up to "/LR/Chatpre"; every site
     * request is built on it.
     */
    private static String URL ;
    //能够开始对话的url
    public static String URL_IM ;

    /**
     * Both endpoint paths end in "sid1=", so callers append the session id straight after them.
     */
    private static String URL_CDCHECK = "/LR/CdCheck.aspx?sid1=";
    private static String URL_START= "/LR/CdStart.aspx?sid1=";
    public static long POLLINGTIME = 3000;  //轮询间隔 3 秒
    /**
     * Heartbeat interval in milliseconds, 30 000, i.e. 30 seconds.
     */
    public static long HEARTBEATTIME = 1000*30;
    /**
     * Count of messages the user sent successfully; setUrl resets it to 0.
     */
    private static int userReplyCount;
    private static int docReplyCount;
    /**
     * Codes sent to the handler in Message.arg1 to report session progress; polling also sends 114
     * with arg2 0 or 1 for the typing state.
     */
    public static final  int  WSWT_START = 201;
    public static final  int  WSWT_NEWMSG = 202;
    public static final  int  WSWT_SENDMSG = 203;
    public static final  int  WSWT_CLEAN = 204;
    public static final  int  WSWT_FAILED = 205;
    public static final  int  WSWT_CLOSED = 206;
    public static final  int  WSWT_DECODEPP = 207;
    public static final  int  WSWT_CHECKCODEN = 208;
    public static final  int  WSWT_JSGETPPMETHODNAME = 209;
    public static final  int  WSWT_OFFLINE = 230; //离线
    /**
     * Page cookie after chinaToUnicode; it is sent as the Cookie header and uploaded by
     * postParamToServer.
     */
    private static String cookie ;
    //参照标头
    public static String Referer ;
    /**
     * Read lazily from the http.agent system property on the first request and then reused by
     * every request.
     */
    private static String userAgent ;
    /**
     * The text between "id=" and the next "&" in URL_IM.
     */
    public static String websiteid ;
    /**
     * websiteid with its first three characters dropped; sent as the id parameter of CdCheck
     * requests.
     */
    public static String id;
    /**
     * Session and client ids parsed from the cookie by setCookie; both are cleared by setUrl.
     */
    public static String sid;
    public static String cid;
    /**
     * Decoded pp, set by setPp and sent with every CdCheck request when present.
     */
    public static String pp ;
    public static String encodedPp; //木有urldecode
    /**
     * Message cursor sent to the site and the backend; startToSwt may replace it only while it is
     * "0", and msgReceiver advances it.
     */
    public static String maxid;
    public static String name ;
    /**
     * Polling runs while this is true; setUrl, startToSwt, onSuspend and an offline reply from
     * msgReceiver clear it.
     */
    private static volatile boolean poolingFlag;
    /**
     * Bumped on each new polling or heartbeat start so loops started earlier stop at their next
     * check even if the flag is true again.
     */
    private static volatile int pollingGeneration;
    private static volatile int heartBeatGeneration;
    /**
     * Name returned by the backend's calcppfunc call; it is stored here for the handler's side to
     * use.
     */
    public static String jsGetPpMethodName;
    public static volatile boolean   myHeartBeatThreadFlag;
    public static long chatId;
    /**
     * Receives every status Message; it must be set by setUrl before any other method runs.
     */
    private static Handler mhandler ;
    /**
     * 0 routes logs and replies to SwtUtil.URL endpoints, 1 routes them to MedUrl.LX_WEB_SWT_URL;
     * any other value makes those calls do nothing.
     */
    private static int webServerType ;

    /**
     * 启动心跳发送
     */
    public static void startPolling() {
        // Starts at most one polling loop plus a heartbeat; a second call while poolingFlag is set
        // does nothing, and the generation bump makes any older loop exit after its current sleep.
        if( !poolingFlag ) {
            poolingFlag = true;
            pollingGeneration++;
            // PollingThread is handed to the pool as a Runnable, so run() executes on a pool
            // thread and the generation it reads is the value just incremented.
            ThreadPoolUtil.getInstance().getGlobalThreadPool().execute(new PollingThread());

            startBeartBeat();

        }
    }


    /**
     * 网页对话心跳
     */
    public static   void startBeartBeat() {
        // The flag and generation are updated for every server type, but a heartbeat loop is
        // started only for type 0.
        myHeartBeatThreadFlag = true;
        heartBeatGeneration++;
        if(webServerType == 0) {
            ThreadPoolUtil.getInstance().getGlobalThreadPool().execute(new HeartBeatThread());
        }
    }



    /**
     * 设置 网页回复的pp
     * @param ppstr
     */
    public static void setPp(String ppstr) {
        // A non-empty pp is stored, the handler gets WSWT_START and polling begins; an empty or
        // null pp sends WSWT_FAILED with a reason text and starts nothing.
        if( !TextUtils.isEmpty(ppstr) )  {
            pp = ppstr;
            Message msg = mhandler.obtainMessage();
            msg.arg1 = WSWT_START;
            mhandler.sendMessage(msg);
            startPolling();
        }else {
            Log.i("zlf", "WSWT_FAILED1");
            Message msg = mhandler.obtainMessage();
            msg.arg1 = WSWT_FAILED;
            msg.obj = "pp  参数丢失";
            mhandler.sendMessage(msg);
        }


    }

    /**
     * 网页回复params
     * @param url
     * @param handler
     * @param web_server_type 网页回复类型 1 或 0
     * @param chatIdPrarams
     * @param maxIdParams
     */
    public static void setUrl(String url ,
                              Handler handler  ,
                              int web_server_type  ,
                              long chatIdPrarams ,
                              String maxIdParams ) {
        // Resets all per-session state before parsing, so a new chat never reuses the previous
        // sid, cid, pp, counters or polling flags.
        webServerType = web_server_type;
        pp = null;
        encodedPp = null;
        chatId = chatIdPrarams;
        maxid = maxIdParams;
        docReplyCount=0;
        userReplyCount = 0;
        cid = null;
        sid = null ;
        // Clearing both flags ends any polling or heartbeat loop from an earlier session after its
        // current sleep.
        poolingFlag = false;
        myHeartBeatThreadFlag = false;
        mhandler = handler ;
        URL_IM = url;
        MLog.info("setUrl  URL_IM =  "+URL_IM);
        //referer 每次都是url的值
        Referer = URL_IM;

        //  解析出 URL 和 id
        try {
            // Parse failures are reported, not rethrown: if "/LR/Chatpre" is missing, or no "&"
            // follows "id=", indexOf gives -1, subSequence throws, and the catch sends
            // WSWT_FAILED.
            cookie = null;
            URL = Referer.subSequence(0, Referer.indexOf("/LR/Chatpre")).toString();
            // Example: for a URL ending in "?id=ABC12345&lng=cn" the id starts after "id=", stops
            // at "&", giving websiteid "ABC12345" and id "12345"; the first "id=" anywhere in the
            // URL is the one used.
            int idStartIndex  =   URL_IM.indexOf("id=");
            int idEndIndex =   URL_IM.indexOf("&",idStartIndex);
            websiteid = URL_IM.subSequence(idStartIndex+3, idEndIndex).toString();
            id = websiteid.substring(3);
        }catch (Exception  e ) {
            MLog.error("setUrl  Exception =  "+e);
            Log.i("zlf", "WSWT_FAILED3");
            Message msg = mhandler.obtainMessage();
            msg.arg1 = WSWT_FAILED;
            msg.obj  = "解析参数异常 Exception "+e.toString();
            mhandler.sendMessage(msg);
        }
        // Runs even when parsing failed, so the enter log is sent in both cases.
        enterSWT(MedPreference.getSwtUserId(HiChatSdk.mContext));
    }

    /**
     * 传来cookie  有敏感字符串 要过滤
     * @param c
     */
    public static void setCookie(String c , Long chatIdPrarams ) {
        // An empty cookie sends WSWT_FAILED and an analytics event with the reason and returns
        // without touching sid or cid.
        MLog.info("setCookie  empty =  "+TextUtils.isEmpty(c));
        if( TextUtils.isEmpty(c) ) {
            Log.i("zlf", "WSWT_FAILED4");
            Message msg = mhandler.obtainMessage();
            msg.arg1 = WSWT_FAILED;
            msg.obj = "cookie == null";
            mhandler.sendMessage(msg);
            JSONObject obj = new JSONObject();
            try {
                obj.put("chatid", chatId);
                obj.put("type", "swt");
                obj.put("web_version", "new");
                obj.put("reason", "cookie  is null "+URL_IM);
            } catch (Exception e) {
                MLog.error("Unable to add properties to JSONObject" + e);
            }
            MixPanelUtil.getInstance(HiChatSdk.mContext).trackProperties("网页对话-新版失败", obj);
            return;
        }
        // The converted form is what goes out in headers, while sid and cid below are parsed from
        // the raw argument.
        cookie = chinaToUnicode(c);
        chatId = chatIdPrarams;
        //根据cookie 解析出 sid  和 cid

        if( !TextUtils.isEmpty(c) ) {
            // Each ";"-separated part is checked for both keys; the value runs from after the key
            // to the end of that part, and a later match overwrites an earlier one.
            String[] cookies = c.split(";");
            for (int k = 0 ; k < cookies.length ; k++ ) {
                String ck = cookies[k];

                // Example: with websiteid "ABC12345", the parts "ABC12345sessionid=s1" and "
                // ABC12345=c9" give sid "s1" and cid "c9"; the sessionid part does not contain
                // "ABC12345=", so it never sets cid.
                if( ck.contains(websiteid+"sessionid=")) {
                    int  sidStringStartIndex =  ck.indexOf(websiteid+"sessionid=");
                    sid = ck.substring(sidStringStartIndex+(websiteid+"sessionid=").length(), ck.length());
                }
                if( ck.contains(websiteid+"=")) {
                    int cidStringStartIndex =  ck.indexOf(websiteid+"=");
                    cid = ck.substring(cidStringStartIndex + websiteid.length() + 1, ck.length());
                }
            }
        }
        // The session can only start with a session id, a client id and a parsed base URL;
        // otherwise the handler gets WSWT_FAILED with the three values and a cookie-parse failure
        // is tracked.
        if( !TextUtils.isEmpty(sid) && !TextUtils.isEmpty(cid)& !TextUtils.isEmpty(URL)  ) {
            startToSwt();
        }else {
            Message msg = mhandler.obtainMessage();
            msg.arg1 = WSWT_FAILED;
            msg.obj = "sid  cid  URL 有空值"+sid+" "+cid+" "+URL;
            mhandler.sendMessage(msg);

            JSONObject obj = new JSONObject();
            try {
                obj.put("chatid", chatId);
                obj.put("type", "swt");
                obj.put("web_version", "new");
                obj.put("reason", "cookie  parse failed  "+URL_IM);
            } catch (Exception e) {
                MLog.error("Unable to add properties to JSONObject" + e);
            }
            MixPanelUtil.getInstance(HiChatSdk.mContext).trackProperties("网页对话-新版失败", obj);


        }
    }

    public static String chinaToUnicode(String str) {
        String result = "";
        for (int i = 0; i < str.length(); i++) {
            int chr1 = str.charAt(i);
            if (chr1>=19968&&chr1<=171941) {//汉字范围
                result += "\\u" + Integer.toHexString(chr1);
            } else {
                result += str.charAt(i);
            }
        }
        return result;
    }

    /**
     * 解析cookie成功  开始 会话过程
     */
    public static void startToSwt() {
        // Opens the chat session with a form POST to CdStart; the handler learns the outcome only
        // through WSWT_DECODEPP or WSWT_FAILED.
        poolingFlag = false;
        // Clearing the flag first means the setPp that follows this step can start a fresh polling
        // loop.
        String url = URL +URL_START + sid;
        PostFormBuilder builder = OkHttpUtils.post().url(url);

        if (userAgent == null) {
            userAgent = System.getProperty("http.agent");
            // Non-ASCII characters are removed so the value can be used as an HTTP header.
            userAgent = userAgent.replaceAll("[^\\x00-\\x7F]", "");
        }

        builder.addHeader("Content-Type", "application/x-www-form-urlencoded");
        builder.addHeader("Accept-Language", "zh-CN,zh;q=0.8");
        builder.addHeader("Referer", ""+URL_IM);
        builder.addHeader("Origin",""+URL);
        builder.addHeader("Proxy-Connection", "keep-alive");

        builder.addHeader("User-Agent", "" + userAgent);
        builder.addHeader("Cookie", "" + cookie);

        builder.addParams("websiteid", "" + websiteid);
        builder.addParams("sid", "" + sid);
        builder.addParams("cid", "" + cid);
        builder.addParams("ex", "私人医生");
        builder.addParams("lng", "cn");
        // The current time in milliseconds makes each start request distinct.
        builder.addParams("d", "" + System.currentTimeMillis());
        builder.build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                MLog.error("startToSwt onError: " + e.toString());
                Message msg = mhandler.obtainMessage();
                msg.arg1 = WSWT_FAILED;
                mhandler.sendMessage(msg);
            }

            @Override
            public void onResponse(String response) {
                MLog.info("startToSwt maxid  onResponse :"+maxid + response);

                if (!TextUtils.isEmpty(response)) {
                    // The reply is a "|"-separated list; with more than five fields, field 3 is
                    // the site's maxid and field 5 the encoded pp. Example: "a|b|c|42|e|XYZ" gives
                    // maxid "42" (only if it was "0") and encodedPp "XYZ".
                    String[] values = response.split("\\|");
                    if(values.length>5) {
                        if ("0".equals(maxid)) { //只有初始化maxid 为 0 的时候，从url拿maxid，而不是cd文档
                            maxid = values[3];
                        }
                        encodedPp = values[5];
                    }
                    MLog.info("startToSwt onResponse maxid: "+maxid+"  encodedPp:"+encodedPp);

                }
                // A network error reaches onError, which sends WSWT_FAILED to the handler.
                if( !TextUtils.isEmpty(encodedPp) ) {
                    Message msg = mhandler.obtainMessage();
                    msg.arg1 = WSWT_DECODEPP;
                    mhandler.sendMessage(msg);
                }else {
                    Message msg = mhandler.obtainMessage();
                    msg.arg1 = WSWT_FAILED;
                    mhandler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Sends one user message, or a bare check, as a form POST to CdCheck; on success it stores and
     * forwards the message, and on failure it only records it locally when isInsert is true.
     */
    public static void SendMsg(boolean isIm,
                               final String msg ,
                               boolean isPolling ,
                               String   checkTest,
                               final boolean isInsert) {

                String urlCdCheck = URL +URL_CDCHECK + sid;
                final PostFormBuilder builder = OkHttpUtils.post().url(urlCdCheck);

                if (userAgent == null) {
                    userAgent = System.getProperty("http.agent");
                    userAgent = userAgent.replaceAll("[^\\x00-\\x7F]", "");
                }
                builder.addHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                builder.addHeader("User-Agent", "" + userAgent);
                builder.addHeader("Referer", ""+URL_IM);
                builder.addHeader("Cookie", "" + cookie);

                builder.addParams("id", "" + id);
                builder.addParams("sid","" + sid);
                builder.addParams("maxid", "" + maxid);
                // pp is added only once known; before setPp the request goes without it.
                if( !TextUtils.isEmpty(pp) ) {
                    builder.addParams("pp", pp);
                }
                String defaultText ;
                // The _text field is built by case: polling sends ",ACT_TEMP|0|"; a message sends
                // ",ACT_TEMP|1|," plus the text; with no message a non-empty checkTest is sent
                // after ",ACT_TEMP|1|" with its first leading ASCII comma turned into a full-width
                // comma, e.g. ",abc" becomes ",ACT_TEMP|1|，abc"; otherwise ",ACT_TEMP|0|" is sent.
                if (isPolling) {
                    defaultText =",ACT_TEMP|0|";
                    builder.addParams("_text", defaultText);
                }else {
                    if ( msg != null) {
                        builder.addParams("_text", ",ACT_TEMP|1|,"+msg);
                    }else if( msg == null) {
                        defaultText = !TextUtils.isEmpty(checkTest)  ? ",ACT_TEMP|1|"+(checkTest.startsWith(",")? checkTest.replaceFirst(",","，"):checkTest ):",ACT_TEMP|0|";
                        builder.addParams("_text",defaultText);
                    }

                }
                MLog.error("SendMsg msg "+msg+"  isInsert:"+isInsert);

                builder.build().execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        MLog.error("SendMsg onError " + e.toString());
                        if(isInsert) {
                            HiChatSdk.insertFailedSWTMsg(msg, chatId);
                        }
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            // The message is stored locally as a user message only after the site
                            // accepted it.
                            if(isInsert) {
                                HiChatSdk.insertSWTMsg(msg,0, null, 0, chatId, false);
                            }
                            // fromId 1 marks the sender as the user; sendMsgOk returns at once
                            // when msg is null, so a bare check sends nothing to the backend.
                            sendMsgOk(msg,1,"0");
                            userReplyCount++;
                            MLog.info("SendMsg onSuccess  response " + response.toString());
                            // This local Message hides the msg parameter only from here on, so the
                            // calls above still use the sent text.
                            Message msg = mhandler.obtainMessage();
                            msg.arg1 = WSWT_SENDMSG;
                            msg.obj = response;
                            mhandler.sendMessage(msg);

                        } catch (Exception e) {
                            MLog.error("SendMsg onSuccess Exception " + e.toString());
                        }
                    }
                });

    }

    /**
     * Called every POLLINGTIME by PollingThread; the request actually sent is a GET with all
     * fields in the query string, and only its reply is handled.
     */
    public static void pollingCdcheck(boolean isIm ,String msg ,boolean isPolling ,String   checkTest) {
        String urlCdCheck = URL + URL_CDCHECK + sid;
        PostFormBuilder builder = OkHttpUtils.post().url(urlCdCheck);

        // The query always asks with ",ACT_TEMP|0|", i.e. a poll carrying no user text, from the
        // current maxid.
        String url = urlCdCheck +"&maxid="+maxid
                +"&id="+id
                +"&sid="+sid
                +"&pp="+pp
                +"&_text=,ACT_TEMP|0|";

        GetBuilder builderGet = OkHttpUtils.get().url(url);
        MLog.info("pollingCdcheck  url = "+ url);

        if (userAgent == null) {
            userAgent = System.getProperty("http.agent");
            userAgent = userAgent.replaceAll("[^\\x00-\\x7F]", "");
        }

        builderGet.addHeader("User-Agent","" + userAgent);
        builderGet.addHeader("Content-Type", "application/x-www-form-urlencoded");
        builderGet.addHeader("Cookie", "" + cookie);
        builderGet.addHeader("Accept-Language", "zh-CN,zh;q=0.8");
        builderGet.addHeader("Origin",""+URL);
        builderGet.addHeader("Proxy-Connection", "keep-alive");
        builderGet.addHeader("Referer", ""+URL_IM);

        builderGet.build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                MLog.error("pollingCheck onError " + e.toString());
            }

            @Override
            public void onResponse(final String response) {
                try {
                    MLog.info("pollingCheck onSuccess  response:" + response.toString());
                    // A reply starting with ",inputting" sends code 114 with arg2 0 and one
                    // starting with ",noinput" sends 114 with arg2 1; the raw reply is then sent
                    // as WSWT_NEWMSG in every case.
                    if (response.startsWith(",inputting")) {
                        //正在输入
                        Message msg1 = mhandler.obtainMessage();
                        msg1.arg1 = 114;
                        msg1.arg2 = 0;
                        mhandler.sendMessage(msg1);
                    }else if (response.startsWith(",noinput")) {
                        //不在输入状态
                        Message msg1 = mhandler.obtainMessage();
                        msg1.arg1 = 114;
                        msg1.arg2 = 1;
                        mhandler.sendMessage(msg1);
                    }
                    Message msg1 = mhandler.obtainMessage();
                    msg1.arg1 = WSWT_NEWMSG;
                    msg1.obj = response;
                    mhandler.sendMessage(msg1);
                    // Only replies longer than 20 characters are forwarded to the backend for
                    // parsing into messages.
                    if (!TextUtils.isEmpty(response) && response.length() > 20) {
                        msgReceiver(response);
                    }
                } catch (Exception e) {
                    MLog.error("pollingCheck onSuccess Exception:" + e.toString());
                }

            }
        });

    }

    //网页对话心跳请求
    public static void heartBeat() {
        // Tells the backend that this chat is still open; the reply is ignored and errors are only
        // logged.
        String url =  SwtUtil.URL+  "heartbeat/"+chatId
                +"?imei=" + MedPreference.getImei()
                +"&source=" + MedPreference.getAppSource(HiChatSdk.mContext)
                +"&version=3.23.1106.1";
        MLog.info("heartBeat url：" + url);
        GetBuilder builder =  OkHttpUtils.get().addHeader("appid",""+HiChatSdk.appID).url(url);
        builder.addParams("userid",""+MedPreference.getMedUserId(HiChatSdk.mContext));
        builder.addParams("pntoken", Config.getPnToken());
        builder.build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                MLog.error("heartBeat onError:"+e.toString());
            }

            @Override
            public void onResponse(String response) {
            }

        });
    }

    //获取解密 pp 的方法名
    public static void getDecodePPFuc(String data ) {
        // Posts data as the body to the backend's calcppfunc with the encoded pp and site id; on
        // err 0 with a non-empty "function" value it stores that name and sends WSWT_DECODEPP.
        MLog.error("getDecodePPFuc  data"+data);
        String url =  SwtUtil.URL+  "calcppfunc?pp16="+encodedPp
                +"&siteid="+websiteid;
        PostStringBuilder   builder = OkHttpUtils.postString().addHeader("appid", ""+ HiChatSdk.appID).content(data).url(url);
        MLog.info("getDecodePPFuc url:" + url);
        builder.build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                MLog.error("getDecodePPFuc onError:" +e.toString());

            }

            @Override
            public void onResponse(String response) {

                try {
                    MLog.info("getDecodePPFuc onResponse:" + response);
                    JSONObject obj = new JSONObject(response);
                    int err = obj.getInt("err");
                    // Any other err, a missing field or an unparseable reply sends WSWT_FAILED; a
                    // network error is only logged and sends nothing.
                    if (err == 0) {
                        obj = obj.getJSONObject("data");
                        if (obj != null) {
                            jsGetPpMethodName = obj.getString("function");
                            MLog.error("getDecodePPFuc jsGetPpMethodName " + jsGetPpMethodName);
                            if(!TextUtils.isEmpty(jsGetPpMethodName)) {
                                Message msg = mhandler.obtainMessage();
                                msg.arg1 = WSWT_DECODEPP;
                                mhandler.sendMessage(msg);
                            }else {
                                Message msg = mhandler.obtainMessage();
                                msg.arg1 = WSWT_FAILED;
                                mhandler.sendMessage(msg);
                            }
                        }
                    }else {
                        Message msg = mhandler.obtainMessage();
                        msg.arg1 = WSWT_FAILED;
                        mhandler.sendMessage(msg);
                    }
                } catch (Exception e) {


                    Message msg = mhandler.obtainMessage();
                    msg.arg1 = WSWT_FAILED;
                    mhandler.sendMessage(msg);
                }
            }
        });
    }






    /**
     * Posts a raw poll reply and the current maxid to the backend, which returns the parsed doctor
     * messages and a new cursor.
     */
    public static void  msgReceiver(String data) {
        String url =  SwtUtil.URL+  "msgreceiver/"+MedPreference.getMedUserId(HiChatSdk.mContext)
                    + "/" +chatId;

        PostFormBuilder builder = OkHttpUtils.post().addHeader("appid",""+HiChatSdk.appID).url(url);
        builder.addParams("data", data);
        builder.addParams("maxid", maxid);
        MLog.info("msgReceiver url:" +url+" data:" + data+"   maxid:"+maxid);
        builder.build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                MLog.error("msgReceiver onError:" + e.toString());
            }

            @Override
            public void onResponse(String response) {
                try {
                    MLog.info("msgReceiver onResponse:" + response);
                    JSONObject obj = new JSONObject(response);
                    int err = obj.getInt("err");
                    if (err ==0) {


                        JSONObject dataobj = obj.getJSONObject("data");
                        if(dataobj != null) {
                            // A returned maxid of 0 keeps the current cursor.
                            int newMaxId =  dataobj.getInt("maxid");
                            if( newMaxId != 0 ) {
                                maxid = String.valueOf(newMaxId);
                            }
                            MLog.info("msgReceiver maxid "+maxid);
                            JSONArray msgs = dataobj.getJSONArray("list");
                            String joinedMsgs ="";
                            int doclen = msgs.length();
                            for (int i = 0; i < doclen; i++) {
                                JSONObject msgobj = msgs.getJSONObject(i);
                                // Each listed message is stored locally as a doctor message and
                                // counted.
                                String data = msgobj.getString("message");
                                HiChatSdk.insertSWTMsg(null,0, data, 0,
                                        chatId, false);
                                docReplyCount ++;

                                // For server type 1 the messages are joined with the separator
                                // "*^$" and reported in one sendMsgOk call; for example a, b and c
                                // become "a*^$b*^$c". Type 0 reports nothing here.
                                if( webServerType == 1) {
                                    if(i == doclen-1) {
                                        joinedMsgs += data ;
                                    }else {
                                        joinedMsgs += data +("*^$"); //web多句话以此分割，可以弹窗哈
                                    }
                                }

                            }
                            if(webServerType == 1) {
                                sendMsgOk(joinedMsgs,0,"0");
                            }
                        }
                    }else if( err ==1 ) {
                        MLog.info("msgReceiver onResponse err =1 offline: " + err);
                        poolingFlag = false;
                        Message msg = mhandler.obtainMessage();
                        msg.arg1 = WSWT_CLOSED;
                        msg.obj="web商务通下线(msgreceiver  err == 1)";
                        mhandler.sendMessage(msg);
                    }

                } catch (Exception e) {
                    MLog.error("msgReceiver Exception " + e.toString());
                }
            }

        });
        }

    /**
     * Reports a message to the backend; null messages are dropped, and the endpoint and fields
     * depend on webServerType.
     */
    public static void  sendMsgOk(String msg , int fromId , String type) {
        if(msg == null) {
            return ;
        }
        if(webServerType == 0) {
            String url =  SwtUtil.URL+  "sendmsgok?imei=" + MedPreference.getImei()
                    +"&source=" + MedPreference.getAppSource(HiChatSdk.mContext)
                    +"&version=3.23.1106.1";
            PostFormBuilder builder = OkHttpUtils.post().addHeader("appid",""+HiChatSdk.appID).url(url);
            // fromId 0 sends userid "1"; any other fromId sends the stored user id.
            if( fromId == 0 ) { //医生发消息
            builder.addParams("userid", "1");
            }else {
                builder.addParams("userid", String.valueOf(MedPreference.getSwtUserId(HiChatSdk.mContext)));
            }
            builder.addParams("chatid", "" + chatId);
            builder.addParams("msg", msg);
            builder.addParams("time", String.valueOf(System.currentTimeMillis()));
            // The cursor is sent both as maxid and as id.
            builder.addParams("maxid", maxid);
            builder.addParams("type", type);
            builder.addParams("id", maxid);

            MLog.info("sendMsgOk url:" + url + " msg:" + msg +maxid+"  type:"+type);
            builder.build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e) {
                    MLog.error("web sendMsgOk onFailure " + e.toString());
                }

                @Override
                public void onResponse(String response) {
                    MLog.info("web sendMsgOk onSuccess  response" + response.toString());
                    try {
                        JSONObject obj = new JSONObject(response);
                        int err = obj.getInt("err");

                    } catch (Exception e) {
                        MLog.info("web sendMsgOk Exception " + e.toString());
                    }
                }
            });
        }else if(webServerType == 1) {
            // Type 1 puts the chat id, sender and source in the query and only the text in the
            // form body.
            String url = MedUrl.LX_WEB_SWT_URL
                    + "type=msg&chat_id="+chatId+"&from_id=" +fromId+"&msg_type=0"
                    + "&source="
                    + MedPreference.getAppSource(HiChatSdk.mContext)
                    + "&appid="
                    + BuildConfig.APPID;
            PostFormBuilder builder = OkHttpUtils.post().url(url);
            builder.addParams("message",msg);
            builder.build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e) {
                    MLog.info("sendMsgOk    onFailure:" + e.toString());

                }

                @Override
                public void onResponse(String response) {
                    MLog.info("sendMsgOk      onSuccess:" + response.toString());

                }
            });
        }



    }

    //暂停网页回复
    public static  void onSuspend() {
        // Clearing both flags stops polling and heartbeat after their current sleep; then, for
        // type 0, the session is uploaded, the leave log is sent and two analytics events are
        // tracked.
        poolingFlag = false;
        myHeartBeatThreadFlag = false;
        if(webServerType == 0) {
            postParamToServer("" + chatId);
        }
        leaveSWT(MedPreference.getSwtUserId(HiChatSdk.mContext));

        JSONObject obj = new JSONObject();
        try {
            obj.put("chatid", chatId);
            obj.put("type", "swt");
            obj.put("web_version", "new");
        } catch (Exception e) {
            MLog.error("Unable to add properties to JSONObject" + e);
        }
        MixPanelUtil.getInstance(HiChatSdk.mContext).trackProperties("网页对话-打开时长", obj);
        MixPanelUtil.getInstance(HiChatSdk.mContext).trackProperties("网页对话-关闭", obj);

    }

    /**
     * 确定关闭网页回复
     */
    public static  void postParamToServer(String chatid) {
        // Uploads the session details as JSON so the backend can keep polling; userclose is only
        // called after the upload succeeds.
        String  uploadUrl = MedUrl.WEBKST_UPLOAD + chatid;

        //禁用 html 的转义
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();

        ParamPost param = new ParamPost();
        param.setCookie("" +cookie );
        String recvUrl;
        // With a cookie, sid and cid the full CdCheck polling URL is sent; otherwise only the chat
        // page URL.
        if( !TextUtils.isEmpty(cookie) && !TextUtils.isEmpty(sid )&& !TextUtils.isEmpty(cid )) {
            recvUrl =  URL+URL_CDCHECK + sid + "&maxid=" + maxid
                    + "&id=" + id
                    + "&sid=" + sid
                    + "&pp=" + pp
                    + "&_text=" + ",ACT_TEMP|0|";
        }else {
            recvUrl= URL_IM;
        }
        param.setRecv_url(recvUrl);
        param.setReferer(""+Referer);
        param.setType("webswt");
        param.setUser_agent("" + userAgent);

        param.setUserid("" + MedPreference.getMedUserId(HiChatSdk.mContext));
        param.setPntoken(Config.getPnToken());

        MLog.info("postParamToServer chatid "+chatid);

        PostStringBuilder sb = OkHttpUtils.postString().url(uploadUrl).content(gson.toJson(param));
        sb.addHeader("User-Agent", "" + userAgent);
        sb.addHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");

        sb.build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                MLog.error("postParamToServer onError " + e.toString());

            }

            @Override
            public void onResponse(String response) {
                userclose();
                MLog.info("postParamToServer onSuccess  response " + response.toString());

            }
        });
        // This event is tracked right after the request is queued, whatever its result.
        JSONObject obj = new JSONObject();
        try {
            obj.put("chatid", chatid);
            obj.put("type", "swt");
            obj.put("web_version", "new");
        } catch (Exception e) {
            MLog.info("Unable to add properties to JSONObject" + e);
        }
        MixPanelUtil.getInstance(HiChatSdk.mContext).trackProperties("网页对话-uploadchat", obj);


    }

    /**
     * Tells the backend the user closed this chat; the reply is only logged.
     */
    public static  void userclose() {
        String  url = MedUrl.WEBKST_CLOSE+chatId
                +"?imei=" + MedPreference.getImei()
                +"&source=" + MedPreference.getAppSource(HiChatSdk.mContext)
                +"&version=3.23.1106.1";
        MLog.info("userclose   url:" + url);
        GetBuilder builder =  OkHttpUtils.get().addHeader("appid",""+HiChatSdk.appID).url(url);
        builder.build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                MLog.error("userclose    onError:" + e.toString());
            }

            @Override
            public void onResponse(String response) {
                MLog.info("userclose      onSuccess:" + response.toString());
            }
        });
    }
    //进入网页对话日志
    public static  void enterSWT(int userId ) {

        // Logs entry for the given user; type 0 uses a path with the user id, type 1 sends
        // msg_log=0 with the chat id instead.
        if(webServerType == 0) {
            String url =  SwtUtil.URL+  "log/enter/"+userId
                    +"?imei=" + MedPreference.getImei()
                    +"&source=" + MedPreference.getAppSource(HiChatSdk.mContext)
                    +"&version=3.23.1106.1";
            MLog.info("enterSWT   url:" + url);
            GetBuilder builder =  OkHttpUtils.get().addHeader("appid",""+HiChatSdk.appID).url(url);
            builder.build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e) {
                    MLog.info("enterSWT    onFailure:" + e.toString());
                }

                @Override
                public void onResponse(String response) {
                    MLog.info("enterSWT      onSuccess:" + response.toString());

                }
            });
        }else  if(webServerType == 1) {
            String url = MedUrl.LX_WEB_SWT_URL
                    + "type=log&msg_log=0&msg_type=0&chat_id="+chatId
                    + "&source="
                    + MedPreference.getAppSource(HiChatSdk.mContext)
                    + "&appid="
                    + BuildConfig.APPID;
            OkHttpUtils.get().url(url).build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e) {
                    MLog.info("enterSWT    onFailure:" + e.toString());
                }

                @Override
                public void onResponse(String response) {
                    MLog.info("enterSWT      onSuccess:" + response.toString());
                }
            });
        }

    }


    /**
     * Mirrors enterSWT for leaving; type 1 sends msg_log=1 and also the current maxid.
     */
    public static  void leaveSWT(int useId ) {
        if(webServerType == 0) {
            String url =  SwtUtil.URL+  "log/leave/"+useId
                    +"?imei=" + MedPreference.getImei()
                    +"&source=" + MedPreference.getAppSource(HiChatSdk.mContext)
                    +"&version=3.23.1106.1";
            MLog.info("leaveSWT   url:" + url);

            OkHttpUtils.get().url(url).build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e) {
                    MLog.info("leaveSWT    onFailure:" + e.toString());
                }

                @Override
                public void onResponse(String response) {
                    MLog.info("leaveSWT      onSuccess:" + response.toString());
                }
            });
        }else if(webServerType == 1) {
            String url = MedUrl.LX_WEB_SWT_URL
                    + "type=log&msg_log=1&chat_id="+chatId
                    + "&source="
                    + MedPreference.getAppSource(HiChatSdk.mContext)
                    + "&appid="+ BuildConfig.APPID
                    + "&maxid="
                    + maxid;
            MLog.info("leaveSWT   url:" + url);
            OkHttpUtils.get().url(url).build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e) {
                    MLog.info("leaveSWT    onFailure:" + e.toString());
                }

                @Override
                public void onResponse(String response) {
                    MLog.info("leaveSWT    onSuccess:" + response.toString());
                }
            });
        }

    }


    /**
     * 轮询线程
     */
    static class PollingThread extends Thread {
         /**
          * Captured when the thread object is built, i.e. right after startPolling bumps the
          * generation.
          */
         private final int generation = pollingGeneration;
         public void run(){
             MLog.info("PollingThread    poolingFlag:"+poolingFlag);
             JSONObject obj = new JSONObject();
             try {
                 obj.put("chatid", chatId);
                 obj.put("type", "swt");
                 obj.put("web_version", "new");
             } catch (Exception e) {
                 MLog.info("Unable to add properties to JSONObject" + e);
             }
             MixPanelUtil.getInstance(HiChatSdk.mContext).trackProperties("网页对话-新版成功", obj);

             // Sleeps first and polls after, so the first poll comes POLLINGTIME after start; an
             // interrupt is logged and the loop keeps going.
             while (poolingFlag && generation == pollingGeneration) {

                 try {
                     this.sleep(POLLINGTIME);
                     pollingCdcheck(true, null, false, null);
                 } catch (InterruptedException e) {
                     e.printStackTrace();
                 }


             }

         }

    }

    static class HeartBeatThread extends Thread {
        /**
         * Captured at construction, so a later startBeartBeat ends this loop at its next check.
         */
        private final int generation = heartBeatGeneration;
        public void run(){
            while (myHeartBeatThreadFlag && generation == heartBeatGeneration) {
                    try {
                        // The heartbeat goes out right away and then every HEARTBEATTIME while the
                        // flag is set and the generation matches.
                        heartBeat();
                        this.sleep(HEARTBEATTIME);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
        }

    }

}


}
