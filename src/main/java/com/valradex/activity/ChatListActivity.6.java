package com.valradex.activity;

import android.content.Context;
import android.content.Intent;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.baidu.speech.EventListener;
import com.baidu.speech.EventManager;
import com.valradex.R;
import com.valradex.adapter.ChatListAdapter;
import com.valradex.bean.EvaluateDoc;
import com.valradex.business.HttpBusiness;
import com.valradex.hichat.HiChatSdk;
import com.valradex.hichat.business.Pipe;
import com.valradex.hichat.business.bo.MsgSender;
import com.valradex.hichat.business.dao.Config;
import com.valradex.hichat.business.dao.DBUtils;
import com.valradex.hichat.common.GlobalData;
import com.valradex.hichat.model.AttachInfo;
import com.valradex.hichat.model.MessageInfo;
import com.valradex.hichat.ui.audio.Recorder;
import com.valradex.hichat.util.CommonUtils;
import com.valradex.hichat.util.MLog;
import com.valradex.hichat.util.StringEx;
import com.valradex.hichat.util.Utility;
import com.valradex.hichat.widget.ChatBottomAudioView;
import com.valradex.hichat.widget.ChatBottomMoreActionView;
import com.valradex.hichat.widget.ChatBottomView;
import com.valradex.hichat.widget.RecordPopupWindow;
import com.valradex.preference.MedPreference;
import com.valradex.utils.MixPanelUtil;
import com.solvelix.kst.KstUtil;
import com.solvelix.swt.SwtUtil;
import com.solvelix.swt.WebSwtUtil;
import com.solvelix.webchat.WebSugarUtil;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import org.json.JSONObject;

public class ChatListActivity extends BaseActivity implements AdapterView.OnItemClickListener, Recorder.OnStateChangedListener, Pipe, com.valradex.bean.Pipe, EventListener {
    /**
     * These static fields are shared by every instance of this activity and outlive it.
     */
    private static ChatBottomView mBottomView;
    private ChatListActivity mInstance;
    private ChatBottomMoreActionView mBottomMoreView;
    private ChatBottomAudioView mBottomAudioView;
    private ListView lvChatList;
    private static ChatListAdapter mAdapter;
    private RecordPopupWindow popRecordView;
    public MsgSender mMsgSender;
    private boolean mJustCreated;
    /**
     * Public statics: other classes read them, and the last write from any instance wins.
     */
    public static boolean ISMEDCHAT = true;
    private String swtHid;
    private EventManager asr;
    public Recorder mRecorder;
    private int SWTConnectStatus = 0;
    private HttpBusiness httpBusiness;
    public static long mChatId = 0;
    private static int chatType = 0;
    private boolean firstSend = false;
    private long welcome1Time = 0;
    private long welcome2Time = 0;
    private boolean questionSendingFlag = false;
    /**
     * Channel codes compared against chatType; 0 means no channel yet.
     */
    private static int CHAT_SWT = 2;
    private static int CHAT_YAT = 3;
    private static int CHAT_KST = 4;
    private static int CHAT_WEBSWT = 5;
    private static int CHAT_WEBSUGAR = 6;
    private static int CHAT_LIVE800 = 7;
    private static int CHAT_ELIAO = 8;

    //存储权限存储
    private String[] STORAGE_PERMISSION = {"android.permission.READ_EXTERNAL_STORAGE"};
    //拍照权限
    private String[] CAMERA_PERMISSION = {"android.permission.CAMERA"};

    //录音权限
    private String[] AUDIO_PERMISSION = {"android.permission.RECORD_AUDIO"};

    //录音存储的路径
    public String mAudioTempPath;
    //Pic存储的路径
    public String mPicTempPath;
    //video存储的路径
    public String mVideoTempPath;
    //本次录音或者拍照的存储名
    public String audioPath;
    public String mDstPhotoPath;
    public String mPhotoFilePath;

    //接收更多活动的点击
    public void doMoreAction(int type) {
        // Emotions show in the text bar, so the audio panel is closed and the text bar restored
        // first. Type values other than 1–4 do nothing.
        switch (type) {
            case 1://表情
                mBottomMoreView.hiden();
                if (mBottomAudioView.isShow()) {
                    mBottomAudioView.hiden();
                    mBottomView.show();
                }
                mBottomView.showEmotion(true);
                break;
            case 2://拍照
                takeCamera();
                break;
            case 3://视屏
                recordVideo();
                break;
            case 4://位置
                getLocation();
                break;
        }
    }


    public void startRecord() {
        AndPermission.with(this)
                .permission(STORAGE_PERMISSION)
                .onGranted(new Action() {
                    @Override
                    public void onAction(List<String> permissions) {
                        // Storage permission are allowed.
                        MLog.error("ACCESS_FINE_LOCATION permission are allowed.");
                        // Names have second precision, 14 digits. Two recordings started in the
                        // same second share one file name.
                        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
                        Date current = new Date();
                        audioPath = format.format(current);
                        // The popup is shown before recording starts, and the file is written as
                        // AMR-NB to mAudioTempPath/<timestamp>.amr.
                        popRecordView.startRecordAndShowWindow();
                        mRecorder.startRecording(MediaRecorder.OutputFormat.AMR_NB, mAudioTempPath + File.separator + audioPath + ".amr");

                    }
                }).onDenied(new Action() {
            @Override
            public void onAction(List<String> permissions) {
                if (AndPermission.hasAlwaysDeniedPermission(ChatListActivity.this, STORAGE_PERMISSION)) {
                    MLog.error("ACCESS_FINE_LOCATION AlwaysDenied");
                } else {
                    MLog.error("ACCESS_FINE_LOCATION  Denied");
                }

            }
        }).start();
    }

    public void updateRecordMotionUpToRelease() {
        popRecordView.setMotionUpToCancel();
    }

    public void updateRecordFingerUpToRelease() {
        popRecordView.setReleaseToCancel();

    }

    /**
     * Cancel discards the recording; stopRecord below ends it normally. Both close the popup.
     */
    public void cancelRecord() {
        mRecorder.cancel();
        popRecordView.dissWindow();
    }

    public void stopRecord() {
        mRecorder.stop();
        popRecordView.dissWindow();
    }

    //拍照
    public void takeCamera() {
        AndPermission.with(this)
                .permission(CAMERA_PERMISSION)
                .onGranted(new Action() {
                    @Override
                    public void onAction(List<String> permissions) {
                        // Camera permission is allowed.
                        MLog.info("ACCESS_FINE_LOCATION permission are allowed.");
                        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
                        Date current = new Date();
                        String photoName = format.format(current) + ".jpg";
                        mPhotoFilePath = mPicTempPath + File.separator + photoName;//文件的全路径名
                        // The camera writes straight into the destination file, so both paths are
                        // the same here. The picker below sets only a new destination.
                        mDstPhotoPath = mPhotoFilePath;
                        File outPutFile = new File(mPhotoFilePath);
                        Uri uri;
                        if (Build.VERSION.SDK_INT >= 24) {
                            uri = FileProvider.getUriForFile(ChatListActivity.this, getPackageName() + ".fileprovider", outPutFile);
                        } else {

                            uri = Uri.fromFile(outPutFile);
                        }
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                        try {
                            // Request codes tell results apart: 0 is camera, 1 is picker, 2 is
                            // video recorder. The catch covers devices with no app for the intent.
                            startActivityForResult(intent, 0);
                        } catch (Exception e) {
                            Toast.makeText(ChatListActivity.this, R.string.chat_no_app, Toast.LENGTH_SHORT).show();
                        }
                    }
                }).onDenied(new Action() {
            @Override
            public void onAction(List<String> permissions) {
                if (AndPermission.hasAlwaysDeniedPermission(ChatListActivity.this, CAMERA_PERMISSION)) {
                    MLog.error("ACCESS_FINE_LOCATION AlwaysDenied");
                } else {
                    MLog.error("ACCESS_FINE_LOCATION  Denied");
                }

            }
        }).start();

    }


    //打开相册
    public void takePhoto() {
        AndPermission.with(this)
                .permission(STORAGE_PERMISSION)
                .onGranted(new Action() {
                    @Override
                    public void onAction(List<String> permissions) {
                        // Storage permission are allowed.
                        MLog.info("ACCESS_FINE_LOCATION permission are allowed.");
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_PICK);
                        intent.setType("image/*,video/*");
                        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
                        Date current = new Date();
                        String dsrPath = format.format(current);
                        mDstPhotoPath = mPicTempPath + File.separator + dsrPath + ".jpg";
                        try {
                            startActivityForResult(intent, 1);
                        } catch (Exception e) {
                            Toast.makeText(ChatListActivity.this, R.string.chat_no_app, Toast.LENGTH_SHORT).show();
                        }
                    }
                }).onDenied(new Action() {
            @Override
            public void onAction(List<String> permissions) {
                if (AndPermission.hasAlwaysDeniedPermission(ChatListActivity.this, STORAGE_PERMISSION)) {
                    MLog.error("ACCESS_FINE_LOCATION AlwaysDenied");
                } else {
                    MLog.error("ACCESS_FINE_LOCATION  Denied");
                }
            }
        }).start();
    }

    //录视屏
    public void recordVideo() {
        Intent intent = new Intent(this, VideoRecordorActivity.class);
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        Date current = new Date();
        String videoName = format.format(current) + ".mp4";
        intent.putExtra("path", mVideoTempPath + File.separator + videoName);
        startActivityForResult(intent, 2);
    }

    //聊天内容时刻在底部
    public void scrollToListBottom() {
        // Transcript mode keeps the list pinned to the bottom as new messages arrive.
        lvChatList.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        if (mAdapter != null)
            lvChatList.setSelection(mAdapter.getCount());
    }


    private void doMakeAudio() {
        mBottomMoreView.hiden();//隐藏更多界面
        mBottomView.hiden();
        mBottomAudioView.show();
        mBottomAudioView.changeMoreAction(ChatBottomView.moreActionType.moreActionShare);
    }

    //语音录制
    public void makeAudio() {
        Toast.makeText(this, "功能暂未开放", Toast.LENGTH_SHORT).show();
        AndPermission.with(this)
                .permission(AUDIO_PERMISSION)
                .onGranted(new Action() {
                    @Override
                    public void onAction(List<String> permissions) {
                        // Audio permission is allowed.
                        MLog.info("AUDIO_PERMISSION permission are allowed.");
                        doMakeAudio();
                    }
                }).onDenied(new Action() {
            @Override
            public void onAction(List<String> permissions) {
                if (AndPermission.hasAlwaysDeniedPermission(ChatListActivity.this, AUDIO_PERMISSION)) {
                    MLog.error("AUDIO_PERMISSION AlwaysDenied");
                } else {
                    MLog.error("AUDIO_PERMISSION  Denied");
                }
            }
        }).start();
    }


    private void copyToClip(String text) {
        CommonUtils.copyToClipboard(mInstance, text);
        Toast.makeText(this, getString(R.string.chat_copy_done), Toast.LENGTH_SHORT).show();

    }

    /**
     * Ethernet and other non-WiFi, non-mobile types, like 3G/4G, fall through to 2.
     */
    private int whichNetWork() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        //无网络返回0，WiFi返回1，2G返回3，其余返回2
        if (info == null) {
            return 0;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return 1;
        } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            int subType = info.getSubtype();
            if (subType == TelephonyManager.NETWORK_TYPE_CDMA
                    || subType == TelephonyManager.NETWORK_TYPE_GPRS
                    || subType == TelephonyManager.NETWORK_TYPE_EDGE) {//2G
                return 3;
            }
        }
        return 2;
    }

    /**
     * 发送位置信息消息
     */
    private void sendLocationMsg(String result) {
        // Splits at the last '#'. The address part keeps that trailing '#' and goes into the
        // subject; the text after it becomes the body. For "A#B#C" the subject is "[location]A#B#"
        // and the body is "C". With no '#', lastIndexOf gives -1, so the address is empty and the
        // whole string is the body.
        String eventAddrStr = result.substring(0, result.lastIndexOf('#') + 1);
        String eventDetail = result.substring(result.lastIndexOf('#') + 1);
        String subject = "[location]" + eventAddrStr;
        String body = eventDetail;
        mBottomView.setContent(body);
        body = mBottomView.getTextMsgForSend();
        mBottomView.show();
        mBottomMoreView.hiden();
        sendMsg(null, subject, body, null, 0);
    }

    /**
     * A null doctor id returns before any tracking or request. The star-count event is still
     * tracked if building its JSON fails.
     */
    private void evaluateDocCommit(String doctorId, String evaluateContent, int markNum) {
        if (doctorId == null) {
            return;
        }
        MixPanelUtil.getInstance(this).track("会话-提交评价");
        EvaluateDoc evaluateDoc = new EvaluateDoc();
        evaluateDoc.setChatid(mChatId);
        evaluateDoc.setUserid(MedPreference.getMedUserId(this));
        evaluateDoc.setSummary(evaluateContent);
        evaluateDoc.setMarknum(markNum);
        evaluateDoc.setChattype(1);
        evaluateDoc.setDoctorid(doctorId);
        evaluateDoc.switchType = 5;
        httpBusiness.request(this, evaluateDoc, this);
        JSONObject properties = new JSONObject();
        try {
            properties.put("stars", markNum);
        } catch (Exception e) {
            MLog.error("Unable to add properties to JSONObject" + e);
        }
        MixPanelUtil.getInstance(this).trackProperties("会话-提交评价-星级", properties);
    }

    /**
     * 发送文本消息
     */
    private void sendTextMessage() {
        MLog.info("sendTextMessage"+ISMEDCHAT+mChatId);
        // chatType 0 is treated as not connected yet, so no message of any kind is sent.
        if (chatType == 0) {
            Toast.makeText(this, "正在连接医生,请稍后...", Toast.LENGTH_SHORT).show();
            return;
        }
        if (ISMEDCHAT) {
            if (mChatId == 0) {
                // After the first SWT send sets firstSend, a medical chat without an id refuses
                // further text until a doctor replies.
                if (firstSend) {
                    Toast.makeText(this, "请等待医生回复...", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Guards against sending the opening question twice while the chat id is still 0.
                // Only the first tap goes through, and later taps get a "sending" toast.
                if(!questionSendingFlag) {
                    questionSendingFlag=true;
                    SendOppoCall();
                    SendChatQuestion(mBottomView.getTextMsg());
                }else{
                    Toast.makeText(this, "咨询问题发送中，请您耐心等待...", Toast.LENGTH_SHORT).show();
                }
            } else
                sendMsg(null, null, mBottomView.getTextMsgForSend(), null, 0);
        } else {
            // Third-party channels need a positive chat id; 0 or negative blocks the send.
            if (mChatId <= 0) {
                Toast.makeText(this, "正在连接医生,请稍后...", Toast.LENGTH_SHORT).show();
                return;
            }

            if (chatType == CHAT_YAT) {

            } else if (chatType == CHAT_SWT) {
                // A connect status of 2 blocks SWT sends with an offline toast.
                if (2 == SWTConnectStatus) {
                    Toast.makeText(this, R.string.chat_swt_offline, Toast.LENGTH_SHORT).show();
                    return;
                }
                String text = mBottomView.getTextMsgForSend();
                SwtUtil.msgFilter(MedPreference.getSwtUserId(this), text);
                // Source stats and button info are sent only for the first SWT message of this
                // activity instance.
                if (!firstSend) {
                    sendStatSource(mChatId + "", "swt");
                    getChatBtnInfo(1, "", swtHid);
                    firstSend = true;
                }
            } else if (chatType == CHAT_WEBSWT) {
                WebSwtUtil.SendMsg(false, mBottomView.getTextMsgForSend(), false, null, true);
            } else if (chatType == CHAT_KST) {
                KstUtil.msgPre(mBottomView.getTextMsgForSend());
            } else if (chatType == CHAT_WEBSUGAR) {
                WebSugarUtil.SendMsg(false, mBottomView.getTextMsgForSend(), false, null);
            } else if (chatType == CHAT_LIVE800) {
                SwtUtil.sendMsgLive800(mBottomView.getTextMsgForSend());
            } else if (chatType == CHAT_ELIAO) {
                SwtUtil.sendMsgELiao(mBottomView.getTextMsgForSend(), mChatId);
            }

        }

    }

    /**
     * Welcome 1 and 2 are kept in step. Once a chat id exists, welcome 1 is inserted only if its
     * time was set earlier and the chat is not yet stored. Otherwise welcome2Time is cleared so
     * the following welcome 2 call is skipped too. Without a chat id, both are always inserted.
     */
    private void insertWelcome(int id) {
        if (mChatId != 0) {
            if (id == 1) {
                if (welcome1Time == 0 || HiChatSdk.IsChatExist(mChatId)) {
                    welcome2Time = 0;
                    return;
                }
            } else if (id == 2) {
                if (welcome2Time == 0) {
                    return;
                }
            }
        }
        // Times are taken once, in seconds, so a repeated insert reuses the first timestamp and
        // the welcome keeps its original place in the list.
        if (welcome1Time == 0) {
            welcome1Time = System.currentTimeMillis() / 1000;
        }
        if (welcome2Time == 0) {
            welcome2Time = System.currentTimeMillis() / 1000;
        }
        MessageInfo msg = new MessageInfo();
        AttachInfo attachInfo = new AttachInfo();
        attachInfo.setType(0);
        msg.setAttachInfo(attachInfo);
        msg.setChatId(mChatId);
        if (id == 1) {
            msg.setBody(getApplication().getString(R.string.text_chat_welcome1));
            msg.setTime(welcome1Time);
        } else {
            msg.setBody(getApplication().getString(R.string.text_chat_welcome2));
            msg.setTime(welcome2Time);
        }
        msg.setFrom("");
        // The id is the IMSI string with the millisecond clock appended as text, not a numeric
        // sum.
        msg.setMsgId(GlobalData.instance().getSystemInfo().getImsi() + System.currentTimeMillis());
        DBUtils.insertMessage(msg, 7);
    }

    /**
     * Only a non-null path adds an attachment; type is used only in that case.
     */
    private void sendMsg(String to, String subject, String body, String path, int type) {
        MessageInfo message = new MessageInfo();
        message.setTo(to);
        message.setFrom(Config.getUserAccount());
        message.setSubject(subject);
        message.setBody(body);
        long currentMillTime = System.currentTimeMillis();
        message.setMsgId(GlobalData.instance().getSystemInfo().getImsi() + currentMillTime);
        // The message time is in seconds, while the id uses milliseconds: 1700000000123 ms gives
        // time 1700000000.
        message.setTime(currentMillTime / 1000);
        message.setChatId(mChatId);
        //附件发送设置
        if (path != null) {
            AttachInfo attach = new AttachInfo();
            attach.setType(type);
            attach.setSize(CommonUtils.getFileSize(path));
            // The name is the part after the last '/', or the whole path when there is none.
            attach.setName(path.substring(path.lastIndexOf("/") + 1));

            // If reading fails, only a log line is written. The message is still sent with name,
            // size and the attachment mark, but without data or MD5.
            try {
                String attachment = readFile(path);
                if (attachment != null) {
                    String encodedAttachment = Utility.base64Encode(attachment);
                    attach.setAttachment(encodedAttachment);
                    attach.setMd5(StringEx.MD5(encodedAttachment));
                }
            } catch (Exception e) {
                Log.e("sendAudio", "load attachment file error!");
            }
            message.setAttachInfo(attach);
            message.setAttachmentMark(true);
        }
        mMsgSender.request(message);
    }

    public String readFile(String path) throws IOException {
        String ret = null;

        File file = new File(path);
        FileInputStream in = new FileInputStream(file);
        byte[] buffer = new byte[in.available()];
        in.read(buffer);
        // ISO-8859-1 maps every byte to exactly one char, so the string carries the file's raw
        // bytes one-for-one for the Base64 step.
        ret = new String(buffer, "ISO-8859-1");
        in.close();
        return ret;
    }

    /**
     * Speech recognition is cancelled on every pause. Recorder state 2 is stopped normally. State
     * 1 goes through stopInCall, which also closes the popup and restores the text bar.
     */
    @Override
    public void onPause() {
        super.onPause();
        asr.send("asr.cancel", "{}", null, 0, 0);
        if (mRecorder.state() == 2) {
            mRecorder.stop();
        } else if (mRecorder.state() == 1) {
            stopInCall();
        }
    }

    private void stopInCall() {
        mRecorder.stopInCall();
        popRecordView.dissWindow();
        mBottomView.show();
        mBottomMoreView.hiden();
        mBottomAudioView.hiden();
    }

    /**
     * The first resume after creation runs the full query. Later resumes only refresh the adapter,
     * so mAdapter must be set by then.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mJustCreated) {
            startQuery();
        } else {
            mAdapter.onContentChanged();
        }
        mJustCreated = false;
    }

    /**
     * Always returns true. The adapter is invalidated first, and the query is rerun only when
     * forced.
     */
    private boolean checkProviderState(boolean force) {
        boolean result = true;

        mAdapter.notifyDataSetInvalidated();

        if (force == true) {
            startQuery();
        }

        return result;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onStop() {
        // Only state 2 is stopped here; other states are left as they are.
        super.onStop();
        if (mRecorder.state() == 2) {
            mRecorder.stop();
        }
    }

}
