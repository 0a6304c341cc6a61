/*
 * Runs the settings screen: each row's click opens another screen, shows a toast, or starts an
 * update check, and a switch writes the push-notification preference directly. The update check
 * builds an UpdateInfoService with updateApkHandler, and the message codes that handler receives
 * decide whether a download-or-install dialog opens or a progress notification is refreshed.
 * notificationInit must run before the download starts, so that mNotification and
 * mNotificationManager exist when progress messages arrive; until then those messages are dropped.
 * Both dialog buttons record the current time as the last version check.
 */
package com.valradex.activity;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.githang.statusbar.StatusBarCompat;
import com.valradex.BuildConfig;
import com.valradex.Data.MedUrl;
import com.valradex.R;
import com.valradex.preference.MedPreference;
import com.valradex.receiver.UpdateInfoService;

import java.io.File;

/**
 * Acts as the click listener for every settings row, so onClick dispatches on the clicked view's
 * id.
 */
public class SettingAcitvity extends BaseActivity implements View.OnClickListener{
    private ImageView back;
    private View aboutUs;
    private View agreement;
    private View privacyPolicy;
    private View feedback;
    private View update;
    private View cleaner;
    private View reportInformation;
    private Switch pushNotificationSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_layout);

        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.toolbar_child_bg_color), true);
        // Runs after setContentView, because every findViewById in initView needs the inflated
        // layout.
        initView();
    }

    public void initView(){
        back=(ImageView)findViewById(R.id.toolbar_back);
        back.setOnClickListener(this);
        aboutUs=findViewById(R.id.activity_setting_layout_aboutus);
        aboutUs.setOnClickListener(this);
        agreement=findViewById(R.id.activity_setting_layout_agreement);
        agreement.setOnClickListener(this);
        privacyPolicy=findViewById(R.id.activity_setting_layout_privacy_policy);
        privacyPolicy.setOnClickListener(this);
        feedback=findViewById(R.id.activity_setting_layout_feedback);
        feedback.setOnClickListener(this);
        update=findViewById(R.id.activity_setting_layout_update);
        update.setOnClickListener(this);
        cleaner=findViewById(R.id.activity_setting_layout_cache_cleaner);
        cleaner.setOnClickListener(this);
        reportInformation=findViewById(R.id.activity_setting_layout_information);
        reportInformation.setOnClickListener(this);
        pushNotificationSwitch = (Switch)findViewById(R.id.push_notification_check);

        boolean isPush = MedPreference.getNotificationPush(this);
        // The stored value is applied before the listener is attached, so restoring the initial
        // state does not write the preference back.
        pushNotificationSwitch.setChecked(isPush);
        pushNotificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Every toggle is saved at once, with no confirmation or undo.
                MedPreference.setNotificationPush(SettingAcitvity.this, isChecked);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // A view id with no matching case falls through and does nothing.
        switch (v.getId()){
            case R.id.activity_setting_layout_aboutus:
                Intent intent=new Intent(this,AboutUsActivity.class);
                startActivity(intent);
                break;
            case R.id.activity_setting_layout_update:
                checkNewVerison();
                break;
            case  R.id.toolbar_back:
                SettingAcitvity.this.finish();
                break;
            case R.id.activity_setting_layout_cache_cleaner:
                Toast.makeText(this,"完成清理",Toast.LENGTH_SHORT).show();
                break;
            case R.id.activity_setting_layout_information:
                Intent intent2=new Intent(this,ReportInformationActivity.class);
                startActivity(intent2);
                break;
            case  R.id.activity_setting_layout_agreement:
                Intent intent3=new Intent(this,AgreementActivity.class);
                intent3.putExtra("flag",1);
                startActivity(intent3);
                break;
            case R.id.activity_setting_layout_privacy_policy:{
                Intent intentPrivacy = new Intent(this,X5BrowserActivity.class);
                // BuildConfig.APPID picks the article: APPID 1 gets one page and any other value
                // gets the other. Both go through MedUrl.server and are passed under the
                // "html5url" extra.
                if(BuildConfig.APPID == 1){
                    intentPrivacy.putExtra("html5url",MedUrl.server("http://www.company.example/article_detail.php?id=64"));
                }
                else {
                    intentPrivacy.putExtra("html5url",MedUrl.server("http://www.company.example/article_detail.php?id=43"));
                }
               startActivity(intentPrivacy);
                break;
            }
            case R.id.activity_setting_layout_feedback:{
                Intent intentFeedback = new Intent(this,FeedBackActivity.class);
                startActivity(intentFeedback);
                break;
            }

        }
    }


    private void checkNewVerison(){
        // Each tap builds a new service and replaces the previous one, and downloadNewApk later
        // reads newApkMsg from it.
        updateInfoService = new UpdateInfoService(this, updateApkHandler);
        updateInfoService.isUpDate(true);
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so
     * handleMessage runs on that thread and can touch views.
     */
    private Handler updateApkHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case UpdateInfoService.MSG_CHECK_FAILED:
                    break;
                case UpdateInfoService.MSG_NEW_VERSION:
                    // A new version opens the dialog in download mode, and an already-downloaded
                    // file opens it in install mode.
                    downloadNewApk(true);
                    break;
                case UpdateInfoService.MSG_DOWNLOADED:
                    downloadNewApk(false);
                    break;
                case UpdateInfoService.MSG_DOWNLOAD_FAILED:
                    break;
                case UpdateInfoService.MSG_DOWNLOADING://更新进度条
                    // Progress is shown only after notificationInit has run. arg1 is a percentage:
                    // arg1 = 42 shows "42%" and fills the bar to 42 of 100. Reusing id 0 updates
                    // the same notification instead of adding new ones.
                    if(mNotificationManager != null && mNotification != null){
                        mNotification.contentView.setTextViewText(R.id.content_view_text_rate,msg.arg1+"%");
                        mNotification.contentView.setProgressBar(R.id.content_view_progress_1,100, msg.arg1,false);
                        mNotificationManager.notify(0,mNotification);
                    }
                    break;
                default:
                    // Any message code not listed above shows the "already latest version" toast.
                    Toast.makeText(SettingAcitvity.this, "当前版本已经是最新版本", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * Stays null until the first update check, so downloadNewApk returns early if a message
     * somehow arrives before then.
     */
    UpdateInfoService updateInfoService;
    private void downloadNewApk(final boolean need2Download){
        if (updateInfoService==null){
            return;
        }
        LayoutInflater layoutInflater = getLayoutInflater();
        View view = layoutInflater.inflate(R.layout.dialog_checknewvsesion_layout, (ViewGroup)findViewById(R.id.dialog));
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final Dialog dialog = builder.setView(view).show();
        // Stops a tap outside the dialog from closing it; only the buttons or the back key can.
        dialog.setCanceledOnTouchOutside(false);
        // A transparent window background lets the inflated layout's own background and shape show
        // through.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView contentView = (TextView) view.findViewById(R.id.check_verison_content);
        contentView.setText(updateInfoService.newApkMsg);
        Button btnSure = (Button) view.findViewById(R.id.check_verison_download);
        // In install mode the service's message is replaced by a fixed "already downloaded" text
        // and the button is relabelled to "install now".
        if(!need2Download){
            contentView.setText("已经下载过新版本");
            btnSure.setText("立即安装");
        }
        btnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Either button records the check time, so choosing to update counts as a check
                // just as declining does.
                MedPreference.setCheckVersionLastTime(SettingAcitvity.this, System.currentTimeMillis());
                // The download path creates the notification before starting the download so
                // progress messages find it, then closes the dialog. The install path leaves the
                // dialog open.
                if(need2Download) {
                    notificationInit();
                    updateInfoService.downLoadFile();
                    dialog.dismiss();
                }else {
                    updateInfoService.update();
                }
            }
        });
        Button btnCancel = (Button) view.findViewById(R.id.check_verison_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                MedPreference.setCheckVersionLastTime(SettingAcitvity.this, System.currentTimeMillis());
            }
        });
    }

    Notification mNotification;
    NotificationManager mNotificationManager;
    private void notificationInit() {
        // Builds the intent behind the notification, which opens the package installer on the
        // downloaded APK file.
        Intent appIntent = new Intent(Intent.ACTION_VIEW);
        File file = new File(UpdateInfoService.apkpath+"com.valradex.man.apk");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri uri = FileProvider.getUriForFile(getApplicationContext(),"com.valradex.man.fileprovider", file);
            appIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            appIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            appIntent.setDataAndType(uri,"application/vnd.android.package-archive");
        } else {
            appIntent.setDataAndType(Uri.fromFile(file),"application/vnd.android.package-archive");
        }
        appIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent appPendingIntent = PendingIntent.getActivity(this, 0, appIntent, 0);


        mNotificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        // Uses the legacy public Notification fields with a custom RemoteViews layout, whose text
        // and progress bar the handler updates later.
        mNotification = new Notification();
        // 设置属性值
        mNotification.icon = R.drawable.ic_launcher;
        mNotification.tickerText = "开始下载";

        mNotification.contentView = new RemoteViews(getPackageName(), R.layout.download_apk_progress_layout);
        mNotification.contentIntent = appPendingIntent;
        // FLAG_AUTO_CANCEL removes the notification when the user taps it to install.
        mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
        // Id 0 is the same id the progress updates use, so they replace this notification rather
        // than stacking new ones.
        mNotificationManager.notify(0,mNotification);
    }
}
