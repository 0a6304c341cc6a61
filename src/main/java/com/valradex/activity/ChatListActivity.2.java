package com.valradex.activity;
import android.app.Dialog;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Toast;

import com.baidu.speech.EventListener;
import com.valradex.R;
import com.valradex.app.MyApp;
import com.valradex.hichat.HiChatSdk;
import com.valradex.hichat.business.Pipe;
import com.valradex.hichat.business.dao.DBUtils;
import com.valradex.hichat.ui.audio.Recorder;
import com.valradex.hichat.util.MLog;
import com.valradex.hichat.widget.ChatBottomView;
import com.valradex.preference.MedPreference;
import com.valradex.utils.MixPanelUtil;
import com.solvelix.kst.KstUtil;
import com.solvelix.swt.SwtUtil;
import com.solvelix.swt.WebSwtUtil;
import com.solvelix.webchat.WebSugarUtil;
import org.json.JSONObject;

/**
 * Chat screen that starts in the app's own chat and can switch to one of several third-party
 * hospital chat back ends. chatType records which one is active.
 */
public class ChatListActivity extends BaseActivity implements AdapterView.OnItemClickListener, Recorder.OnStateChangedListener, Pipe, com.valradex.bean.Pipe,
        EventListener
{
    private WebView chatWebview;
    public Dialog CheckCodeDialog;
    /**
     * Static, so it is shared by every instance. It is false while a third-party session (native
     * or web) is active, and true after falling back to the app's own chat.
     */
    public static boolean ISMEDCHAT = true;

    /**
     * 0 until a connection result arrives, 1 once a native third-party chat is online, 2 after it
     * goes offline.
     */
    private int SWTConnectStatus = 0;

    /**
     * Set to true once case 117 has delivered a message id.
     */
    private boolean firstSend = false;
    /**
     * -1 until case 117 loads the stored user id.
     */
    private int SWTUserId = -1;
    // Callbacks from the third-party chat utilities, dispatched by msg.arg1
    private Handler mSwtHandler = new Handler()
    {

        public void handleMessage(Message msg)
        {
            // Dispatch is on arg1. Some cases further branch on arg2, and case 109 branches on
            // what, so senders must set the matching field.
            switch (msg.arg1)
            {
                case 301:
                    cancelTimer();
                    insertWelcome(1);
                    insertWelcome(2);
                    Toast.makeText(ChatListActivity.this, "已经连通医生", Toast.LENGTH_SHORT).show();
                    // The web view is destroyed once the connection is confirmed. The field itself
                    // is left non-null.
                    if (chatWebview != null)
                    {
                        chatWebview.destroy();
                    }
                    break;
                case 1161:
                    dispatch(1, 0);
                    break;
                case 117:
                    String msgid = (String) msg.obj;
                    firstSend = true;
                    // msg.obj must be a numeric String. It becomes the active chat id before the
                    // user id is reloaded and the chat is fetched.
                    mChatId = Long.valueOf(msgid);
                    SWTUserId = MedPreference.getSwtUserId(ChatListActivity.this);
                    SwtUtil.getMychat(SWTUserId, SwtUtil.SWTchatid, 1);
                    break;
                case 110:
                    // arg2 == 1 persists the newly obtained user id before connecting with it.
                    // arg2 == -1 re-runs the user id lookup instead.
                    if (msg.arg2 == 1)
                    {
                        MedPreference.setSwtUserId(ChatListActivity.this, SwtUtil.UserId);
                        connectSwt(MedPreference.getSwtUserId(ChatListActivity.this) + "");
                    }
                    else if (msg.arg2 == -1)
                    {
                        swtUseridComparison();
                    }
                    break;
                case 109:
                    if (msg.what == 2)
                    {
                        // The chat id comes from the shared utility state, not from the message,
                        // so that state must already be filled in when what == 2 is sent.
                        mChatId = Long.valueOf(SwtUtil.SWTchatid);
                        Toast.makeText(ChatListActivity.this, R.string.chat_swt_online, Toast.LENGTH_SHORT).show();
                        SWTConnectStatus = 1;
                        chatType = CHAT_SWT;
                        ISMEDCHAT = false;
                        setOnlyTextMode();
                        cancelTimer();
                        insertWelcome(1);
                        insertWelcome(2);
                        // The hospital welcome is written and echoed only on a first connect (arg2
                        // == 1) for a chat id not already stored locally. This keeps reconnects
                        // from inserting it a second time.
                        if (msg.arg2 == 1 && !HiChatSdk.IsChatExist(mChatId))
                        {
                            //添加SWT欢迎语
                            if (!TextUtils.isEmpty(SwtUtil.hospWelcome))
                            {
                                HiChatSdk.insertSWTMsg("", 0, SwtUtil.hospWelcome, 0, mChatId, false);
                                SwtUtil.sendMsgOk(SwtUtil.hospWelcome, 0, "-4", 0);
                            }
                        }
                        // SWTUserId is the value read in case 117. It stays -1 if that message has
                        // not arrived yet.
                        SwtUtil.enterSWT(SWTUserId);
                        SwtUtil.pollingToGetMsg();
                        String hospName = SwtUtil.hospName;
                        swtHid = SwtUtil.swt_hid;
                        String linkid = DBUtils.getChatLink(mChatId);
                        MLog.info("getChatBtnInfo linkid: " + linkid);
                        // A value of exactly "$$$$" would split into nothing useful, so it is
                        // excluded here along with empty values.
                        if (!TextUtils.isEmpty(linkid) && !linkid.equals("$$$$"))
                        {
                            // split() takes a regex, so each '$' is escaped to match the literal
                            // "$$$$" separator. For example "12$$$$34" gives ["12", "34"], while
                            // "12$$$$" gives ["12"] because trailing empty strings are dropped,
                            // and the length check below then skips it.
                            String[] temps = linkid.split("\\$\\$\\$\\$");
                            MLog.info("getChatBtnInfo linkid.length: " + temps.length);
                            if (temps.length >= 2 && !TextUtils.isEmpty(temps[0]) && !TextUtils.isEmpty(temps[1]))
                            {
                                showHeadShowHospital(swtHid, 0, temps[0], temps[1]);
                            }
                        }
                        if (hospName != null)
                        {
                            showDocPop(hospName);
                        }
                        startQuery();
                    }
                    else if (msg.what == -1)
                    {
                        // On the fallback to native chat, mChatId is reset to 0 before the ads
                        // request so that request carries 0, not the failed third-party chat id.
                        ISMEDCHAT = true;
                        chatType = CHAT_MED;
                        mChatId = 0;
                        HiChatSdk.getUnsoldAds(departmentType + "", "0", "321",MyApp.cityid, MyApp.city2id,mChatId);
                        MLog.error("SwtUtil.SWTSTATUS  失败 转回med");
                        loadingDoctorInfo(departmentType, departmentTypeChild, "second");
                    }
                    else if (msg.what == 1)
                    {
                        Toast.makeText(ChatListActivity.this, R.string.chat_swt_offline, Toast.LENGTH_SHORT).show();
                        mBottomView.setTalkEditGone(false, "close");
                        // Clearing this flag is what stops the message polling loop started by
                        // pollingToGetMsg().
                        SwtUtil.myPollingThreadFlag = false;
                        SWTConnectStatus = 2;
                        String hospName = SwtUtil.hospName;
                        showDocPop(hospName);
                        // msg.obj must be a String or null here. Any other type fails the cast.
                        SwtUtil.setOffLineSwtHid(null, null, mChatId + "", departmentType + "", departmentTypeChild + "", ((String) msg.obj));
                    }
                    break;
                case 118:
                    // Same online sequence as case 109 with what == 2, but without setting
                    // SWTConnectStatus or inserting the hospital welcome.
                    mChatId = Long.valueOf(SwtUtil.SWTchatid);
                    Toast.makeText(ChatListActivity.this, R.string.chat_swt_online, Toast.LENGTH_SHORT).show();
                    chatType = CHAT_SWT;
                    ISMEDCHAT = false;
                    setOnlyTextMode();
                    cancelTimer();
                    insertWelcome(1);
                    insertWelcome(2);
                    SwtUtil.enterSWT(SWTUserId);
                    SwtUtil.pollingToGetMsg();
                    String swtHospName = SwtUtil.hospName;
                    swtHid = SwtUtil.swt_hid;
                    String linkid = DBUtils.getChatLink(mChatId);
                    MLog.info("getChatBtnInfo linkid: " + linkid);
                    if (!TextUtils.isEmpty(linkid) && !linkid.equals("$$$$"))
                    {
                        String[] temps = linkid.split("\\$\\$\\$\\$");
                        MLog.info("getChatBtnInfo linkid.length: " + temps.length);
                        if (temps.length >= 2 && !TextUtils.isEmpty(temps[0]) && !TextUtils.isEmpty(temps[1]))
                        {
                            showHeadShowHospital(swtHid, 0, temps[0], temps[1]);
                        }
                    }
                    if (swtHospName != null)
                    {
                        showDocPop(swtHospName);
                    }
                    startQuery();
                    break;
                case 107:
                    if (msg.arg2 == 1)
                    {
                        SwtUtil.getUrlBody();
                    }
                    else if (msg.arg2 == -1)
                    {
                        SwtUtil.getUrlBody();
                    }
                    break;
                case 121:
                    MLog.error("CHECKCODEN  :");
                    showCheckCodeDialog((String) msg.obj);
                    break;
                case 108:
                    // The captcha dialog is closed whatever the result. Only arg2 == 0 restarts
                    // the connection with the stored user id.
                    if (CheckCodeDialog != null)
                    {
                        CheckCodeDialog.dismiss();
                    }
                    if (msg.arg2 == 0)
                    {
                        SwtUtil.startSWT(MedPreference.getSwtUserId(ChatListActivity.this));
                    }
                    break;
                case 102:
                    if (msg.arg2 == 1)
                    {
                        SwtUtil.getNewMsgs(true, null, false, mBottomView.getContent(), false);
                    }
                    break;

                case 103:
                    if (msg.arg2 == 1)
                    {
                        SwtUtil.getNewMsgs(false, null, true, null, false);
                    }
                    break;
                case 113:
                    swtWebUrl = msg.getData().getString("SWT_ADDR");
                    swtHname = msg.getData().getString("SWT_HNAME");
                    webSwtHId = msg.getData().getString("SWT_HID");
                    swtChatId = msg.getData().getString("SWT_CHATID");
                    swtWebJs = msg.getData().getString("SWT_WEB_JS");
                    String SWT_MED_TYPE = msg.getData().getString("SWT_MED_TYPE");
                    MLog.info("swtWebUrl:" + swtWebUrl + " " + swtHname + swtChatId + SWT_MED_TYPE);

                    // The in-app web chat is used only when all three hold: API level above 19, a
                    // URL containing "zoos" or "swt", and SWT_MED_TYPE equal to "swt". Any other
                    // combination goes to gotoWebChat(). SWT_ADDR must be present in the bundle,
                    // because contains() is called on it with no null check.
                    if (!(Build.VERSION.SDK_INT > 19 && (swtWebUrl.contains("zoos") || swtWebUrl.contains("swt"))
                            && "swt".equals(SWT_MED_TYPE)))
                    {
                        Log.i("zlf", "gotoWebChat1");
                        gotoWebChat();
                    }
                    else
                    {
                        ISMEDCHAT = false;
                        String temp = "";
                        // SWT_CHATID must be a decimal number. Long.valueOf throws
                        // NumberFormatException on null or non-numeric text, and the same applies
                        // to every other Long.valueOf call in this handler.
                        mChatId = Long.valueOf(swtChatId);
                        if (swtWebUrl.contains("zoos") || swtWebUrl.contains("swt"))
                        {
                            chatType = CHAT_WEBSWT;
                            // The web utility is given this same handler, so its results come back
                            // here through arg1.
                            WebSwtUtil.setUrl(swtWebUrl, mSwtHandler, 0, 0, "0");
                            temp = "swt";
                        }
                        else if (swtWebUrl.contains("sugardown"))
                        {
                            chatType = CHAT_WEBSUGAR;
                            WebSugarUtil.setUrl(swtWebUrl, mSwtHandler);
                            temp = "swt_sugar";
                        }
                        else if (swtWebUrl.contains("kuaishang"))
                        {
                            chatType = CHAT_KST;
                            KstUtil.setUrl(swtWebUrl);
                            temp = "kst";
                        }
                        enterWebview();

                        startQuery();
                        showDocPop(swtHname);
                        // A failed put is only logged. The event is still tracked with whatever
                        // properties were added before the failure.
                        JSONObject properties = new JSONObject();
                        try
                        {
                            properties.put("chatid", chatId);
                            properties.put("type", temp);
                            properties.put("web_version", "new");
                        }
                        catch (Exception ex)
                        {
                            MLog.error("Unable to add properties to JSONObject" + ex);
                        }
                        MixPanelUtil.getInstance(ChatListActivity.this).trackProperties("网页对话-打开", properties);
                    }
                    break;
                case 116:
                    // msg.obj must be a non-null String. Only "swt" selects the native SWT path,
                    // and every other value falls back to the app's own chat.
                    if (((String) msg.obj).equals("swt"))
                    {
                        chatType = CHAT_SWT;
                        // Only a stored user id above 1 is treated as valid for reconnecting.
                        // Anything else, including the -1 default, first goes through
                        // swtUseridComparison().
                        if (MedPreference.getSwtUserId(ChatListActivity.this) > 1)
                        {
                            connectSwt(MedPreference.getSwtUserId(ChatListActivity.this) + "");
                        }
                        else
                        {
                            swtUseridComparison();
                        }
                    }
                    else
                    {
                        // Same fallback as the failed-connect path of case 109: mChatId is reset
                        // to 0 before requesting ads and reloading doctor info.
                        ISMEDCHAT = true;
                        mChatId = 0;
                        chatType = CHAT_MED;
                        HiChatSdk.getUnsoldAds(departmentType + "", "0", "321",MyApp.cityid, MyApp.city2id,mChatId);
                        loadingDoctorInfo(departmentType, departmentTypeChild, "second");
                    }
                    break;
                case 104:
                    if (msg.arg2 == 1)
                    {
                        SwtUtil.heartBeat(SwtUtil.SWTchatid);
                    }
                    break;
                case 105:
                    SwtUtil.closeChat(null);
                    Toast.makeText(ChatListActivity.this, R.string.chat_swt_offline, Toast.LENGTH_SHORT).show();
                    mBottomView.setTalkEditGone(false, "close");
                    // Only arg2 == -1 stops polling and marks the connection offline. Other values
                    // still close the chat and record the offline hid, but leave polling running.
                    if (msg.arg2 == -1)
                    {
                        SwtUtil.myPollingThreadFlag = false;
                        SWTConnectStatus = 2;
                    }
                    SwtUtil.setOffLineSwtHid("", null, mChatId + "", departmentType + "", departmentTypeChild + "", ((String) msg.obj));
                    break;
                case 114:
                    if (msg.arg2 == 1)
                    {
                        hideInputting();
                    }
                    else if (msg.arg2 == 0)
                    {
                        showInputting();
                    }
                    else if (msg.arg2 == 2)
                    {
                        hideInputting();
                        canShowInputting = false;
                        // The typing indicator is suppressed for 5 seconds after arg2 == 2. The
                        // flag is reset on a worker thread so the handler's thread is never
                        // blocked. An interrupt still falls through and re-enables it early.
                        new Thread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                try
                                {
                                    Thread.sleep(5000);
                                }
                                catch (InterruptedException e)
                                {
                                    e.printStackTrace();
                                }
                                canShowInputting = true;
                            }
                        }).start();
                    }
                    break;
                case 304:
                    Toast.makeText(ChatListActivity.this, R.string.chat_swt_failed, Toast.LENGTH_SHORT).show();
                    mBottomView.setTalkEditGone(false, "fail");
                    if (chatWebview != null)
                    {
                        chatWebview.destroy();
                    }
                    Log.i("zlf", "gotoWebChat3");
                    gotoWebChat();
                    SwtUtil.setOffLineSwtHid("", KstUtil.URL, mChatId + "", departmentType + "", departmentTypeChild + "", ((String) msg.obj));
                    break;
                case 230:
                    Toast.makeText(ChatListActivity.this, R.string.chat_swt_offline, Toast.LENGTH_SHORT).show();
                    mBottomView.setTalkEditGone(false, "fail");
                    if (chatWebview != null)
                    {
                        chatWebview.destroy();
                    }
                    SwtUtil.setOffLineSwtHid(webSwtHId, WebSwtUtil.URL_IM, mChatId + "", departmentType + "",
                            departmentTypeChild + "", ((String) msg.obj));
                    break;
                case 305:
                    Toast.makeText(ChatListActivity.this, R.string.chat_swt_offline, Toast.LENGTH_SHORT).show();
                    mBottomView.setTalkEditGone(false, "close");
                    if (chatWebview != null)
                    {
                        chatWebview.destroy();
                    }
                    SwtUtil.setOffLineSwtHid("", KstUtil.URL, mChatId + "", departmentType + "", departmentTypeChild + "", ((String) msg.obj));
                    break;
                case 201:
                    cancelTimer();
                    insertWelcome(1);
                    insertWelcome(2);
                    Toast.makeText(ChatListActivity.this, "已经连通医生", Toast.LENGTH_SHORT).show();
                    if (chatWebview != null)
                    {
                        chatWebview.destroy();
                    }
                    break;
                case 120:
                    SwtUtil.getKstUrlBody();
                    break;
                case 131://Live800
                    // Same online sequence as native SWT, but chatType is set to CHAT_LIVE800 and
                    // no link header is shown.
                    mChatId = Long.valueOf(SwtUtil.SWTchatid);
                    Toast.makeText(ChatListActivity.this, R.string.chat_swt_online, Toast.LENGTH_SHORT).show();
                    SWTConnectStatus = 1;
                    chatType = CHAT_LIVE800;
                    ISMEDCHAT = false;
                    setOnlyTextMode();
                    cancelTimer();
                    insertWelcome(1);
                    insertWelcome(2);
                    SwtUtil.enterSWT(SWTUserId);
                    SwtUtil.pollingToGetMsg();
                    String hospName = SwtUtil.hospName;
                    swtHid = SwtUtil.swt_hid;
                    if (hospName != null)
                    {
                        showDocPop(hospName);
                    }
                    startQuery();
                    break;
                case 132://Live800
                    SwtUtil.getMsgLive800();
                    break;
                case 141:
                    // Same online sequence as Live800, with chatType set to CHAT_ELIAO.
                    mChatId = Long.valueOf(SwtUtil.SWTchatid);
                    Toast.makeText(ChatListActivity.this, R.string.chat_swt_online, Toast.LENGTH_SHORT).show();
                    SWTConnectStatus = 1;
                    chatType = CHAT_ELIAO;
                    ISMEDCHAT = false;
                    setOnlyTextMode();
                    cancelTimer();
                    insertWelcome(1);
                    insertWelcome(2);
                    SwtUtil.enterSWT(SWTUserId);
                    SwtUtil.pollingToGetMsg();
                    String hospName2 = SwtUtil.hospName;
                    swtHid = SwtUtil.swt_hid;
                    if (hospName2 != null)
                    {
                        showDocPop(hospName2);
                    }
                    startQuery();
                    break;
                case 142:
                    SwtUtil.getMsgELiao();
                    break;
                case 140:
                    if (msg.arg2 == 0)
                    {
                        SwtUtil.startELiao(MedPreference.getSwtUserId(ChatListActivity.this));
                    }
                    break;
                case 130://Live800
                    if (msg.arg2 == 0)
                    {
                        SwtUtil.startLive800(MedPreference.getSwtUserId(ChatListActivity.this));
                    }
                    break;
                case 112:
                    if (msg.arg2 == 1)
                    {
                    }
                    else if (msg.arg2 == -1)
                    {
                        String str = (String) msg.obj;
                        Toast.makeText(ChatListActivity.this, str, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 119:
                    if (msg.arg2 == 1)
                    {
                        SwtUtil.fetchReceive();
                    }

                    break;
                case 115:
                    medHid = msg.getData().getString("med_hid");
                    swtHid = msg.getData().getString("swt_hid");
                    chatId = msg.getData().getString("chat_id");
                    // Entering native chat here also resets mChatId to 0 before the ads request.
                    ISMEDCHAT = true;
                    chatType = CHAT_MED;
                    mChatId = 0;
                    HiChatSdk.getUnsoldAds(departmentType + "", "0", "321",MyApp.cityid, MyApp.city2id,mChatId);
                    bindPntokenUserId();
                    showDocPop("问诊助手");
                    break;
                case 205:
                    Toast.makeText(ChatListActivity.this, R.string.chat_swt_failed, Toast.LENGTH_SHORT).show();
                    mBottomView.setTalkEditGone(false, "fail");
                    if (chatWebview != null)
                    {
                        chatWebview.destroy();
                    }
                    Log.i("zlf", "gotoWebChat2");
                    gotoWebChat();
                    break;
                case 206:
                    Toast.makeText(ChatListActivity.this, R.string.chat_swt_offline, Toast.LENGTH_SHORT).show();
                    mBottomView.setTalkEditGone(false, "close");
                    if (chatWebview != null)
                    {
                        chatWebview.destroy();
                    }
                    SwtUtil.setOffLineSwtHid(webSwtHId, WebSwtUtil.URL_IM, mChatId + "", departmentType + "",
                            departmentTypeChild + "", ((String) msg.obj));
                    break;
                case 207:
                    // When the JS method name is "uncoded", encodedPp is passed through as is. Any
                    // other non-empty name requires decoding first. Both branches require a
                    // non-empty encodedPp.
                    if (!TextUtils.isEmpty(WebSwtUtil.encodedPp) && "uncoded".equals(WebSwtUtil.jsGetPpMethodName))
                    {
                        WebSwtUtil.setPp(WebSwtUtil.encodedPp);
                    }
                    else if (!TextUtils.isEmpty(WebSwtUtil.encodedPp) && !TextUtils.isEmpty(WebSwtUtil.jsGetPpMethodName))
                    {
                        decodePp();
                    }
                    break;
            }

            // Reached for every message, including arg1 values with no case here.
            super.handleMessage(msg);
        }
    };

    /**
     * chatType holds one of these constants. It is static, so the last value stays set beyond this
     * instance.
     */
    private static int CHAT_MED = 1;// Med
    private static int CHAT_SWT = 2;
    private static int CHAT_KST = 4;
    private static int CHAT_WEBSWT = 5;
    private static int CHAT_WEBSUGAR = 6;
    private static int CHAT_LIVE800 = 7;
    private static int CHAT_ELIAO = 8;
    private static int chatType;

    /**
     * Static and shared. It holds 0 for the app's own chat, or the numeric third-party chat id
     * once one is connected.
     */
    public static long mChatId;

    private String medHid;
    private String swtHid;
    private String chatId;
    private String swtWebUrl;
    private String swtHname;
    private String webSwtHId;
    private String swtChatId;
    private String swtWebJs;
    private int departmentType;
    private int departmentTypeChild;
    private static ChatBottomView mBottomView;
    private boolean canShowInputting = true;

}
