package com.valradex.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.githang.statusbar.StatusBarCompat;
import com.valradex.BuildConfig;
import com.valradex.Data.MedUrl;
import com.valradex.R;
import com.valradex.bean.BindPnTokenUserId;
import com.valradex.business.HttpBusiness;
import com.valradex.fragment.MainAccountFragment;
import com.valradex.fragment.MainHealthX5Fragment;
import com.valradex.fragment.MainHomeX5Fragment;
import com.valradex.fragment.MainMallX5Fragment;
import com.valradex.fragment.MainMsgFragment;
import com.valradex.hichat.HiChatSdk;
import com.valradex.hichat.business.dao.Config;
import com.valradex.hichat.observer.NetworkChangeReceiver;
import com.valradex.hichat.util.CommonUtils;
import com.valradex.hichat.util.MLog;
import com.valradex.preference.MedPreference;
import com.valradex.receiver.PollingService;
import com.valradex.receiver.UpdateInfoService;
import com.valradex.utils.Location;
import com.valradex.utils.MixPanelUtil;
import com.valradex.utils.PollingUtils;

import java.io.File;

public class MedMainActivity extends BaseActivity implements OnClickListener,
        NetworkChangeReceiver.netEventHandler {

    public static final String TAG = "MedMainActivity";
    public static final String TAB_KEY = "tab";
    /**
     * These indexes are the values read from the TAB_KEY extra, and the value 0 for home is also
     * what mCurTab holds before the first selection.
     */
    public static final int TAB_MAIN_HOME = 0, TAB_MAIN_HEALTH = 1, TAB_MAIN_MALL = 2, TAB_MAIN_MSG = 3,
            TAB_MAIN_ACCOUNT = 4;

    private LinearLayout mTabMainHomeLayout, mTabMainMsgLayout, mTabMainHealthLayout, mTabMainAccountLayout, MainMallX5Layout;
    private TextView toolbarTitle;
    private TextView toolbarTitleRight;
    private TextView toolbarMainHomeTitle;
    private TextView toolbarLoc;
    private RelativeLayout toolbarLocLayout;

    private String city;
    private String cityChild;
    private ImageView toolbarImage;
    private Toolbar toolbar;
    private ImageView unReadChatCountImage;

    private int mCurTab;

    private MainHomeX5Fragment mTabHome;
    private MainMsgFragment mTabMsg;
    private MainHealthX5Fragment mTabHealth;
    private MainMallX5Fragment mTabMall;
    private MainAccountFragment mTabAccount;
    private FragmentManager mFragmentManager;

    private static Context mContext;
    private UpdateInfoService updateInfoService;
    private NotificationManager mNotificationManager;
    private Notification mNotification;

    private boolean isConnection = false;
    private long PERIOD_DAY = 1000*60*60*24; //间隔一天

    private static AlertDialog alertDialog;
    private boolean isUpdateLocalH5 = false;
    private LocalH5UpdateReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_med_main);

        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(MedMainActivity.this, R.color.toolbar_bg_color),true);

        // Set before anything else runs, because finishDialog2Dami and its click handlers build
        // and start activities from mContext.
        mContext = this;

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        toolbarTitleRight = (TextView) findViewById(R.id.toolbar_title_right);
        toolbarTitleRight.setOnClickListener(this);
        toolbarTitle.setText(getResources().getString(R.string.main_tab_home));

        toolbarImage = (ImageView) findViewById(R.id.toolbar_main_home_image);

        toolbarMainHomeTitle = (TextView) findViewById(R.id.toolbar_main_home_title);
        toolbarMainHomeTitle.setText(getResources().getString(R.string.app_name));

        toolbarLoc = (TextView) findViewById(R.id.toolbar_loc_text);
        toolbarLocLayout = (RelativeLayout) findViewById(R.id.toolbar_loc_text_layout);
        toolbarLocLayout.setOnClickListener(this);

        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // Must run before setTabSelection, because setBtn reads the tab layouts found here.
        initView();

        String[] cityInfo = Location.getChoiceCityName(this);
        // Only a two-element result is shown, and a name repeated in both places is shown once.
        // For example, {"X","Y"} shows "X Y" and {"X","X"} shows "X". Any other length leaves the
        // text unchanged.
        if (cityInfo.length == 2) {
            if (!cityInfo[0].equals(cityInfo[1])) {
                toolbarLoc.setText(cityInfo[0] + " " + cityInfo[1]);
            } else {
                toolbarLoc.setText(cityInfo[0]);
            }

        }

        mFragmentManager = getSupportFragmentManager();
        // mFragmentManager has to be assigned before this call.
        removeAllFragment();

        setTabSelection(getIntent().getIntExtra(TAB_KEY, TAB_MAIN_HOME));

        //拉取聊天消息
        HiChatSdk.pullChatMessage(Config.getUserAccount(),Config.getUserAccount().length() > 0 ? true: false);

        // Registers for onNetChange callbacks.
        NetworkChangeReceiver.mListeners.add(this);
        receiver = new LocalH5UpdateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.valradex.localh5");
        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(receiver,filter);

        // Checks for a new version on the first run (stored time 0) or when more than one day
        // (86,400,000 ms) has passed. The time is stored only when a button in the update dialog
        // is pressed, so if the dialog is ignored the check runs again at every launch.
        if(MedPreference.getCheckVersionLastTime(this) == 0 || System.currentTimeMillis() - MedPreference.getCheckVersionLastTime(this) > PERIOD_DAY){
            checkNewVerison();
        }
        //启动轮询服务
        PollingUtils.startPollingService(this, 1, PollingService.class,
                "com.valradex.receiver.PollingService");

        bindPntokenUserId();

    }

    /**检测新版本*/
    private void checkNewVerison(){
        updateInfoService = new UpdateInfoService(MedMainActivity.this,updateApkHandler);
        updateInfoService.isUpDate(false);
    }

    /**下载新版本*/
    private void downloadNewApk( final boolean isUpgrade){
        if (updateInfoService == null){
            return;
        }
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_checknewvsesion_layout, (ViewGroup) findViewById(R.id.dialog));
        AlertDialog alertDialog = new AlertDialog.Builder(MedMainActivity.this).setView(dialogView).show();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));/** 设置window背景 */

        TextView versionMsg = (TextView)dialogView.findViewById(R.id.check_verison_content);
        versionMsg.setText( updateInfoService.newApkMsg);
        Button downloadBtn = (Button)dialogView.findViewById(R.id.check_verison_download);
        // In install mode the download button does not dismiss the dialog, and touches outside it
        // are ignored, so only "later" closes it.
        if (! isUpgrade){
            versionMsg.setText("已经下载过新版本");
            downloadBtn.setText("立即安装");
        }
        downloadBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MedPreference.setCheckVersionLastTime(MedMainActivity.this,System.currentTimeMillis());
                if (isUpgrade){
                    notificationInit();
                    updateInfoService.downLoadFile();
                    alertDialog.dismiss();
                    MixPanelUtil.getInstance(MedMainActivity.this).track("自动更新-马上升级");
                }else {
                    updateInfoService.update();
                }
            }
        });
        Button laterBtn = (Button)dialogView.findViewById(R.id.check_verison_cancel);
        laterBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                MedPreference.setCheckVersionLastTime(MedMainActivity.this,System.currentTimeMillis());
                MixPanelUtil.getInstance(MedMainActivity.this).track("自动更新-以后再说");
            }
        });
    }

    /**notification通道初始化*/
    private  void  notificationInit(){

        Intent intent = new Intent(Intent.ACTION_VIEW);
        File file = new File(UpdateInfoService.apkpath + "com.valradex.man.apk");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri contentUri = FileProvider.getUriForFile(getApplicationContext(), "com.valradex.man.fileprovider", file);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        }else {
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, 0);
        mNotificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        mNotification = new Notification();
        mNotification.icon = R.drawable.ic_launcher;
        mNotification.tickerText = "开始下载";
        mNotification.contentView = new RemoteViews(getPackageName(), R.layout.download_apk_progress_layout); // 使用我们自定义的布局
        mNotification.contentIntent = contentIntent; // 当点击消息时就会向系统发送openintent意图
        mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
        // Notification id 0 is also used by the progress updates in updateApkHandler, so each
        // update replaces this notification instead of adding a new one.
        mNotificationManager.notify(0, mNotification);
        Toast.makeText(this, "正在下载... 请稍后", Toast.LENGTH_SHORT ).show();
    }

    private void initView() {
        mTabMainHomeLayout = (LinearLayout) findViewById(R.id.main_tab_home_layout);
        mTabMainMsgLayout = (LinearLayout) findViewById(R.id.main_tab_msg_layout);
        mTabMainHealthLayout = (LinearLayout) findViewById(R.id.main_tab_health_layout);
        mTabMainAccountLayout = (LinearLayout) findViewById(R.id.main_tab_account_layout);
        MainMallX5Layout = (LinearLayout) findViewById(R.id.main_tab_mall_layout);
        unReadChatCountImage = (ImageView)findViewById(R.id.un_read_chat_count_image);

        mTabMainHomeLayout.setOnClickListener(this);
        mTabMainMsgLayout.setOnClickListener(this);
        mTabMainHealthLayout.setOnClickListener(this);
        mTabMainAccountLayout.setOnClickListener(this);
        MainMallX5Layout.setOnClickListener(this);

        if (1 == MedPreference.getMallVisiable(this)) {
            MainMallX5Layout.setVisibility(View.VISIBLE);
        }
        //初始化未读消息红点
        int allUnReadCount = HiChatSdk.getAllMsgsUnReadCount();
        showUnReadChatCountImage(allUnReadCount);
    }
    /**
     * 显示未读消息红点
     */
    public void showUnReadChatCountImage(int allUnReadCount){
        MLog.info("showUnReadChatCountImage   "+ allUnReadCount);
        if(allUnReadCount > 0){
            unReadChatCountImage.setVisibility(View.VISIBLE);
        }else{
            unReadChatCountImage.setVisibility(View.GONE);
        }
    }
    // 根据登录状态显示或隐藏右上角注册按钮
    public void hideRegBtn() {
        // Does nothing unless the account tab is current.
        if (mCurTab == TAB_MAIN_ACCOUNT) {
            if (MedPreference.getMedUserId(this) <= -1) {
                toolbarTitleRight.setVisibility(View.VISIBLE);
            } else {
                toolbarTitleRight.setVisibility(View.GONE);
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();

        // The flag is cleared even when mTabHome is null, so a pending reload is dropped if the
        // home tab was never opened.
        if (isUpdateLocalH5){
            isUpdateLocalH5 = false;
            if (mTabHome != null){
                mTabHome.reLoadLocalH5();
            }
        }

        // The register button is shown only on the account tab, and only when the stored user id
        // is -1 or less.
        if (mCurTab == TAB_MAIN_ACCOUNT) {
            if (MedPreference.getMedUserId(this) <= -1) {
                toolbarTitleRight.setVisibility(View.VISIBLE);
            } else {
                toolbarTitleRight.setVisibility(View.GONE);
            }
        }

        String[] cityInfo = Location.getChoiceCityName(this);
        if (cityInfo.length == 2) {
            if (!cityInfo[0].equals(cityInfo[1])) {
                toolbarLoc.setText(cityInfo[0] + " " + cityInfo[1]);
            } else {
                toolbarLoc.setText(cityInfo[0]);
            }

        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_tab_home_layout:
                setTabSelection(TAB_MAIN_HOME);
                StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(MedMainActivity.this, R.color.toolbar_bg_color),false);
                break;
            case R.id.main_tab_msg_layout:
                setTabSelection(TAB_MAIN_MSG);
                StatusBarCompat.setStatusBarColor(MedMainActivity.this, ContextCompat.getColor(MedMainActivity.this, R.color.toolbar_child_bg_color),true);
                break;
            case R.id.main_tab_health_layout:
                setTabSelection(TAB_MAIN_HEALTH);
                StatusBarCompat.setStatusBarColor(MedMainActivity.this, ContextCompat.getColor(MedMainActivity.this, R.color.toolbar_child_bg_color),true);
                break;
            case R.id.main_tab_account_layout:
                setTabSelection(TAB_MAIN_ACCOUNT);
                StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(MedMainActivity.this, R.color.toolbar_child_bg_color),true);
                break;
            case R.id.main_tab_mall_layout:
                setTabSelection(TAB_MAIN_MALL);
                StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(MedMainActivity.this, R.color.toolbar_child_bg_color),true);
                break;
            case R.id.toolbar_title_right:
                startActivityForResult(new Intent(this, UserRegisterActivity.class),2);
                break;
            case R.id.toolbar_loc_text_layout:
                startActivityForResult(new Intent(this, ChoseCityActivity.class).putExtra("currCity", toolbarLoc.getText().toString()), 400);
                break;
        }
    }

    private void setToolbar(int index) {
        if (index == TAB_MAIN_HOME) {
            toolbarTitle.setVisibility(View.GONE);

            // The home logo stays hidden for APPID 7.
            if (BuildConfig.APPID != 7) {
                toolbarImage.setVisibility(View.VISIBLE);
            }

            toolbarMainHomeTitle.setVisibility(View.VISIBLE);
            toolbarTitleRight.setVisibility(View.GONE);
            toolbarLoc.setVisibility(View.VISIBLE);
            toolbarLocLayout.setVisibility(View.VISIBLE);
            toolbar.setBackgroundColor(getResources().getColor(R.color.toolbar_bg_color));
        } else {

            // The account tab's register button is left as it is here, because setTabSelection and
            // setTab set it for that tab.
            if (index != TAB_MAIN_ACCOUNT) {
                toolbarTitleRight.setVisibility(View.GONE);
            }
            toolbarTitle.setVisibility(View.VISIBLE);
            toolbarTitle.setTextColor(getResources().getColor(R.color.black));
            toolbarImage.setVisibility(View.GONE);
            toolbarMainHomeTitle.setVisibility(View.GONE);
            toolbarLoc.setVisibility(View.GONE);
            toolbarLocLayout.setVisibility(View.GONE);
            toolbar.setBackgroundColor(getResources().getColor(R.color.toolbar_child_bg_color));
        }
    }

    private void removeAllFragment() {
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        for (int i = 0; i < 4; i++) {
            // Only tags "0" to "3" are looked up, and each one that is still added is removed in
            // one transaction. This runs before the first setTabSelection queues its own
            // transaction, so the removal is applied first.
            Fragment fragment = mFragmentManager.findFragmentByTag("" + i);
            if (fragment != null && fragment.isAdded()) {
                transaction.remove(fragment);
            }
        }
        transaction.commit();
    }

    /**
     * 根据传入的index参数来设置选中的tab页。
     *
     * @param index
     * 每个tab页对应的下标。0表示首页，1表示健康，2表示商城，3表示消息，4表示个人中心
     */
    public void setTabSelection(int index) {

        setToolbar(index);

        // mCurTab is set before any branch runs. hideRegBtn, onResume, onActivityResult and
        // onNetChange all read it to decide what to refresh.
        mCurTab = index;
        // 开启一个Fragment事务
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        // 先隐藏掉所有的Fragment，以防止有多个Fragment显示在界面上的情况
        hideFragments(transaction);
        MLog.info(" setTabSelection   mCurTab:" + mCurTab);
        // hideFragments leaves the mall fragment alone, so all five are hidden again here, mall
        // included. Hiding the same fragment twice in one transaction has no further effect.
        if(mTabHome != null){
            transaction.hide(mTabHome);
        }

        if(mTabMsg != null){
            transaction.hide(mTabMsg);
        }

        if (mTabHealth != null) {
            transaction.hide(mTabHealth);
        }

        if (mTabMall != null) {
            transaction.hide(mTabMall);
        }
        if (mTabAccount != null) {
            transaction.hide(mTabAccount);
        }

        switch (index) {
            case TAB_MAIN_HOME:
                MLog.info(" setTabSelection   mTabHome:" + mTabHome);
                if (mTabHome == null) {
                    // 如果mTabHome为空，则创建一个并添加到界面上
                    mTabHome = new MainHomeX5Fragment();
                    transaction.add(R.id.main_fragment_container, mTabHome);
                } else {
                    transaction.show(mTabHome);
                }
                MixPanelUtil.getInstance(this).track("主页-进入\"私人医生\"");
                break;

            case TAB_MAIN_MSG:
                MLog.info(" setTabSelection   mTabMsg:" + mTabMsg);
                if (mTabMsg == null) {
                    // 如果mTabMsg为空，则创建一个并添加到界面上
                    mTabMsg = new MainMsgFragment();
                    transaction.add(R.id.main_fragment_container, mTabMsg);
                } else {
                    transaction.show(mTabMsg);
                }
                MixPanelUtil.getInstance(this).track("主页-进入\"我的咨询\"");
                break;

            case TAB_MAIN_HEALTH:
                if (mTabHealth == null) {
                    // 如果mTabHealth为空，则创建一个并添加到界面上
                    mTabHealth = new MainHealthX5Fragment();
                    transaction.add(R.id.main_fragment_container, mTabHealth);
                } else {
                    transaction.show(mTabHealth);
                }
                MixPanelUtil.getInstance(this).track("主页-进入\"健康咨询\"");
                break;
            case TAB_MAIN_MALL: {
                MLog.info(" setTabSelection   mTabMall:" + mTabMall);
                if (mTabMall == null) {
                    mTabMall = new MainMallX5Fragment();
                    transaction.add(R.id.main_fragment_container, mTabMall);
                } else {
                    transaction.show(mTabMall);
                }

                MixPanelUtil.getInstance(this).track("主页-进入\"优品\"");
                break;
            }
            case TAB_MAIN_ACCOUNT:
                if (mTabAccount == null) {
                    // 如果mTabAccount为空，则创建一个并添加到界面上
                    mTabAccount = new MainAccountFragment();
                    transaction.add(R.id.main_fragment_container, mTabAccount);
                } else {
                    transaction.show(mTabAccount);
                }

                // Here the register button is shown when the stored user id is 0 or less.
                if (MedPreference.getMedUserId(this) <= 0) {
                    toolbarTitleRight.setVisibility(View.VISIBLE);
                } else {
                    toolbarTitleRight.setVisibility(View.GONE);
                }

                MixPanelUtil.getInstance(this).track("主页-进入\"个人中心\"");
                break;
        }

        setBtn(index);
        setTab(index);
        // commitAllowingStateLoss does not throw if it runs after the state has been saved. In
        // that case the hide/show change can be lost if the activity is recreated.
        transaction.commitAllowingStateLoss();
    }

    /**
     * All five tab buttons are reset to the normal icon and text color, then only the selected one
     * is marked.
     */
    private void setBtn(int index) {
        ((ImageView) mTabMainHomeLayout.findViewById(R.id.main_tab_home_icon))
                .setImageResource(R.drawable.main_tab_home_icon_n);
        ((TextView) mTabMainHomeLayout.findViewById(R.id.main_tab_home_text))
                .setTextColor(getResources().getColor(R.color.text));

        ((ImageView) mTabMainMsgLayout.findViewById(R.id.main_tab_msg_icon))
                .setImageResource(R.drawable.main_tab_msg_icon_n);
        ((TextView) mTabMainMsgLayout.findViewById(R.id.main_tab_msg_text))
                .setTextColor(getResources().getColor(R.color.text));

        ((ImageView) MainMallX5Layout.findViewById(R.id.main_tab_mall_icon))
                .setImageResource(R.drawable.main_tab_mall_icon_n);
        ((TextView) MainMallX5Layout.findViewById(R.id.main_tab_mall_text))
                .setTextColor(getResources().getColor(R.color.text));

        ((ImageView) mTabMainHealthLayout.findViewById(R.id.main_tab_health_icon))
                .setImageResource(R.drawable.main_tab_health_icon_n);
        ((TextView) mTabMainHealthLayout.findViewById(R.id.main_tab_health_text))
                .setTextColor(getResources().getColor(R.color.text));

        ((ImageView) mTabMainAccountLayout.findViewById(R.id.main_tab_account_icon))
                .setImageResource(R.drawable.main_tab_account_icon_n);
        ((TextView) mTabMainAccountLayout.findViewById(R.id.main_tab_account_text))
                .setTextColor(getResources().getColor(R.color.text));

        switch (index) {
            case TAB_MAIN_HOME:

                ((ImageView) mTabMainHomeLayout.findViewById(R.id.main_tab_home_icon))
                        .setImageResource(R.drawable.main_tab_home_icon_p);
                ((TextView) mTabMainHomeLayout.findViewById(R.id.main_tab_home_text))
                        .setTextColor(getResources().getColor(R.color.text_p));
                break;

            case TAB_MAIN_MSG:

                ((ImageView) mTabMainMsgLayout.findViewById(R.id.main_tab_msg_icon))
                        .setImageResource(R.drawable.main_tab_msg_icon_p);
                ((TextView) mTabMainMsgLayout.findViewById(R.id.main_tab_msg_text))
                        .setTextColor(getResources().getColor(R.color.text_p));
                break;

            case TAB_MAIN_HEALTH:

                ((ImageView) mTabMainHealthLayout.findViewById(R.id.main_tab_health_icon))
                        .setImageResource(R.drawable.main_tab_health_icon_p);
                ((TextView) mTabMainHealthLayout.findViewById(R.id.main_tab_health_text))
                        .setTextColor(getResources().getColor(R.color.text_p));

                break;
            case TAB_MAIN_MALL:
                ((ImageView) MainMallX5Layout.findViewById(R.id.main_tab_mall_icon))
                        .setImageResource(R.drawable.main_tab_mall_icon_p);
                ((TextView) MainMallX5Layout.findViewById(R.id.main_tab_mall_text))
                        .setTextColor(getResources().getColor(R.color.text_p));
                break;

            case TAB_MAIN_ACCOUNT:
                ((ImageView) mTabMainAccountLayout.findViewById(R.id.main_tab_account_icon))
                        .setImageResource(R.drawable.main_tab_account_icon_p);
                ((TextView) mTabMainAccountLayout.findViewById(R.id.main_tab_account_text))
                        .setTextColor(getResources().getColor(R.color.text_p));
                break;
        }
    }

    private void setTab(int index) {
        switch (index) {
            case TAB_MAIN_HOME:
                toolbarTitle.setText(getResources().getString(R.string.main_tab_home));
                break;
            case TAB_MAIN_MSG:
                toolbarTitle.setText(getResources().getString(R.string.main_tab_msg));
                break;
            case TAB_MAIN_HEALTH:
                toolbarTitle.setText(getResources().getString(R.string.main_tab_health));
                break;
            case TAB_MAIN_MALL:
                toolbarTitle.setText(getResources().getString(R.string.main_tab_mall));
                break;
            case TAB_MAIN_ACCOUNT:
                // The register button shows for a stored user id of 0 or less. The title is set
                // for every tab, even home, where setToolbar hides it.
                if (MedPreference.getMedUserId(this) <= 0) {
                    toolbarTitleRight.setVisibility(View.VISIBLE);
                } else {
                    toolbarTitleRight.setVisibility(View.GONE);
                }

                toolbarTitle.setText(getResources().getString(R.string.main_tab_account));
                break;
        }
    }

    /**
     * 将商城以外的Fragment都置为隐藏状态。
     *
     * @param transaction
     * 用于对Fragment执行操作的事务
     */
    private void hideFragments(FragmentTransaction transaction) {
        if (mTabHome != null) {
            transaction.hide(mTabHome);
        }

        if (mTabMsg != null) {
            transaction.hide(mTabMsg);
        }

        if (mTabHealth != null) {
            transaction.hide(mTabHealth);
        }


        if (mTabAccount != null) {
            transaction.hide(mTabAccount);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        MLog.info(" onActivityResult   requestCode" + requestCode + resultCode+ mCurTab + TAB_MAIN_ACCOUNT +"");
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK result is read as a city choice and data is expected to be non-null. The
        // city is stored as "city,cityChild", for example "A,B".
        if (Activity.RESULT_OK == resultCode) {
            city = data.getStringExtra("city");
            cityChild = data.getStringExtra("cityChild");
            toolbarLoc.setText(city + " " + cityChild);
            MedPreference.setAddrCity(this, city + "," + cityChild);
        }else if (2 == resultCode && mCurTab == TAB_MAIN_ACCOUNT) {
            mTabAccount.onActivityResult(requestCode, resultCode, data);
        }

        // Request code 400 starts a new location fix, then reads the chosen city after a fixed
        // 2500 ms delay. It does not wait for the fix to finish.
        if (400 == requestCode) {
            Location.startBaiduLocation(this);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    String[] cityInfo = Location.getChoiceCityName(MedMainActivity.this);
                    if (cityInfo.length == 2) {
                        if (!cityInfo[0].equals(cityInfo[1])) {
                            toolbarLoc.setText(cityInfo[0] + " " + cityInfo[1]);
                        } else {
                            toolbarLoc.setText(cityInfo[0]);
                        }

                        if (mTabHome != null){
                            mTabHome.reLoadLocalH5();
                        }
                    }
                }
            }, 2500);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the polling service started in onCreate.
        PollingUtils.stopPollingService(this, PollingService.class,
                "com.valradex.receiver.PollingService");
        NetworkChangeReceiver.mListeners.remove(this);
        unregisterReceiver(receiver);
        // Flushes before mContext is cleared, because the flush call uses it. Clearing the static
        // field keeps it from holding this activity after destroy.
        MixPanelUtil.getInstance(mContext).flush();
        mContext = null;
    }

    @Override
    public void onNetChange(boolean isConnected) {

        MLog.info("onNetChange isConnected"+isConnected);
        isConnection = isConnected;
        if (isConnected) {
            // Waits 6000 ms after the network comes back before refreshing. The toolbar location
            // is filled from the stored address only if it is still empty.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    String currentLoc = MedPreference.getAddrDetail(MedMainActivity.this);
                    MLog.info("onNetChange location"+currentLoc);
                    if (!TextUtils.isEmpty(currentLoc) && TextUtils.isEmpty(toolbarLoc.getText())) {
                        String[] temp = currentLoc.split(",");
                        // The stored address is comma-separated with at least 7 fields. For
                        // "a,b,c,d,e,f,g" this shows "g f". If fields 5 and 6 are equal, as in
                        // "a,b,c,d,e,g,g", it shows "g e".
                        if (temp.length >= 7) {
                            if (!temp[5].equals(temp[6])) {
                                toolbarLoc.setText(temp[6] + " " + temp[5]);
                            } else {
                                toolbarLoc.setText(temp[6] + " " + temp[4]);
                            }
                        }
                    }
                    // 重新加载页面
                    if (mCurTab == TAB_MAIN_HOME){
                        if (mTabHome != null) {
                            mTabHome.reLoadLocalH5();
                            mTabHome.getCustomHomePage();
                        }
                    } else if (mCurTab == TAB_MAIN_HEALTH) {
                        if (mTabHealth != null) {
                        }

                    }
                }
            }, 6000);
        }
    }

    private Handler updateApkHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Message codes: 1 means a new version is available, 4 means it is already
                // downloaded, 3 reports progress, and 2 is ignored.
                case UpdateInfoService.MSG_NEW_VERSION: // 有新版本 弹出提示对话框
                    downloadNewApk(true);
                    break;
                case UpdateInfoService.MSG_DOWNLOAD_FAILED:
                    break;
                case UpdateInfoService.MSG_DOWNLOADED:
                    downloadNewApk(false);
                    break;
                // msg.arg1 is taken as a percent out of 100. For example, 42 shows "42%" and fills
                // the bar to 42 of 100. Nothing is shown until notificationInit has set both
                // fields.
                case UpdateInfoService.MSG_DOWNLOADING: // 下载中 更新通知栏进度
                    if(mNotificationManager != null && mNotification!=null){
                        RemoteViews cView = mNotification.contentView;
                        cView.setTextViewText(R.id.content_view_text_rate, msg.arg1+"%");
                        cView.setProgressBar(R.id.content_view_progress_1, 100, msg.arg1, false);
                        mNotificationManager.notify(0, mNotification);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public boolean isTopActivity(Class clazz,Context context){
        ActivityManager am = null;
        am = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
        // getRunningTasks(1) returns at most one task, and get(0) throws if the list is empty.
        // Since API 21 the list holds only this app's own tasks.
        ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
        if(cn.getClassName().equals(clazz.getName())){
            return true;
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The back key is always consumed, so the default back action never finishes the activity.
        // APPID 1, 3 and 4 use the custom exit dialog and other builds use the plain confirm
        // dialog.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if (BuildConfig.APPID == 1 || BuildConfig.APPID == 3 || BuildConfig.APPID == 4){
                // A back press while the custom exit dialog is still showing dismisses it and
                // finishes the activity.
                if (alertDialog != null && alertDialog.isShowing()){
                    alertDialog.dismiss();
                    finish();
                }
                finishDialog2Dami();
            }else {
                finishDialog();
            }

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    // 退出对话框
    private void finishDialog() {
        new AlertDialog.Builder(this).setTitle("提示")
                .setMessage("确定退出" + getResources().getString(R.string.app_name) + "?")
                .setIcon(R.drawable.ic_launcher)
                .setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        MedMainActivity.this.setResult(Activity.RESULT_OK);
                        MedMainActivity.this.finish();
                    }
                })
                .setNegativeButton(R.string.no_agree, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .show();

    }

    //退出大咪的提示
    public void finishDialog2Dami() {
        // The dialog is shown before setContentView so the custom layout replaces the default
        // content of the window that was just created.
        alertDialog = new AlertDialog.Builder(mContext, R.style.Theme_pop_dialog).create();
        alertDialog.show();

        Window window = alertDialog.getWindow();

        // APPID 1 uses the layout with three buttons: open the page, close, and exit. Other builds
        // use the layout with two buttons.
        if (BuildConfig.APPID == 1) {
            window.setContentView(R.layout.dialog_to_gongzhonghao);
            ImageView bgImage = (ImageView) window.findViewById(R.id.bg_main);
            bgImage.setImageResource(R.drawable.bg_gongzhonghao);
            TextView btnBottom = (TextView) window.findViewById(R.id.btn_bottom);
            btnBottom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Uri uri = Uri.parse(MedUrl.server("http://app.example/h5/app-exit/"+ BuildConfig.APPID));
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    mContext.startActivity(intent);
                    alertDialog.dismiss();
                    MixPanelUtil.getInstance(mContext).track("主页-退出-转到微信");
                }
            });

            TextView btnRight = (TextView) window.findViewById(R.id.btn_right);

            btnRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (alertDialog != null){
                        alertDialog.dismiss();
                    }
                }
            });

            TextView btnExit = (TextView) window.findViewById(R.id.btn_exit);
            btnExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (alertDialog != null){
                        alertDialog.dismiss();
                    }
                    finish();
                }
            });
        } else {
            window.setContentView(R.layout.dialog_to_dami);

            TextView dami = (TextView) window.findViewById(R.id.dami_erweima);
            dami.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Uri uri = Uri.parse(MedUrl.server("http://app.example/h5/app-exit/"+ BuildConfig.APPID));
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    mContext.startActivity(intent);
                    alertDialog.dismiss();

                    MixPanelUtil.getInstance(mContext).track("主页-退出-转到微信");

                }
            });


            TextView bottom = (TextView) window.findViewById(R.id.btn_bottom);
            bottom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                    finish();
                }
            });
        }
    }

    public void bindPntokenUserId (){

        // The user id is sent as its string form, so an id of -1 becomes "-1". No listener is
        // passed, so the response is not handled here.
        BindPnTokenUserId pn = new BindPnTokenUserId();
        pn.setUserid(String.valueOf(MedPreference.getMedUserId(this)));
        pn.setDeviceid(MedPreference.getMedActivateId(this));
        pn.setToken(Config.getPnToken());
        pn.switchType = 0;//开关
        HttpBusiness.getInstance().request(this, pn, null);
    }

    /**
     * 重写该方法可消费触摸事件
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }


    public class LocalH5UpdateReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // When this activity is on top, the home page reloads at once. Otherwise the flag is
            // set and onResume reloads it once when the activity returns.
            if (action.equals("com.valradex.localh5")){
                if (CommonUtils.getTopActivity(context).contains("MedMainActivity")){
                    if (mTabHome != null){
                        mTabHome.reLoadLocalH5();
                    }
                }else {
                    isUpdateLocalH5 = true;
                }
            }
        }
    }
}
