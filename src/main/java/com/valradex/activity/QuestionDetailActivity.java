/*
 * Shows one question's conversation together with the answering doctor's card, and sends the user
 * on to doctor, hospital or department web pages, to booking, or to a new consultation. onCreate
 * sets up the toolbar, then initView reads the "question", "typeParent" and "typeChild" extras,
 * binds the views and asks a QuestionDetailPresenter to load the question. The IQuestionDetailView
 * methods let that presenter toggle the progress bar, fill the chat list and fill the doctor card.
 * The doctor card also stores doctorInfo, which every web page link and the booking screen need.
 * The channel field records whether booking (1) or consulting (2) was tapped, so gotoNextActivity
 * opens the matching screen whether it is called directly or after the login dialog signals
 * through mhandler.
 */
package com.valradex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.githang.statusbar.StatusBarCompat;
import com.valradex.BuildConfig;
import com.valradex.Data.MedUrl;
import com.valradex.R;
import com.valradex.adapter.QuestionDetailAdapter;
import com.valradex.app.MyVolley;
import com.valradex.hichat.util.MLog;
import com.valradex.model.Chat;
import com.valradex.model.DoctorInfo;
import com.valradex.model.Question;
import com.valradex.preference.MedPreference;
import com.valradex.presenter.IQuestionDetailPresenter;
import com.valradex.presenter.QuestionDetailPresenter;
import com.valradex.utils.MixPanelUtil;
import com.valradex.view.IQuestionDetailView;
import com.valradex.view.LoginDialog;
import com.valradex.view.PermissionRequestUtil;
import com.valradex.widget.CircularNetworkImageView;
import com.valradex.widget.DrawableCenterTextView;

/**
 * Description 会话详情页面
 */
public class QuestionDetailActivity extends BaseActivity implements IQuestionDetailView, View.OnClickListener {

    public static final String TAG = "QuestionDetailActivity";

    private ProgressBar questionDetailProgressBar;
    private RecyclerView questionDetailRv;
    private LinearLayout docDetailLayout;
    private CircularNetworkImageView dPicImage;
    private TextView questionDetailDnameText;    //医生名字
    private TextView questionDetailDtitleText;    //医生职位
    private TextView questionDetailDonameText;    //科室名字
    private TextView questionDetailDhnameText;    //医院名字
    private TextView questionDetailDRatingText;    //医生评分
    private DrawableCenterTextView doctorDescTextView;
    private DrawableCenterTextView hospitalDescTextView;
    private DrawableCenterTextView officeDescTextView;
    private RelativeLayout gotoZixunLayout; //立即咨询
    private RelativeLayout gotoBookingLayout;   //预约挂号
    private ImageView toolbarBackImage;
    private TextView toolbarTitle;

    /**
     * Created once in initView with this activity as its view; a load is started only when a
     * question extra was present.
     */
    private IQuestionDetailPresenter iQuestionDetailPresenter;
    /**
     * Stays null until showDocInfo runs, and every doctor, hospital and department tap and the
     * booking branch check it, so those taps do nothing before the card loads.
     */
    private DoctorInfo doctorInfo;

    /**
     * Copied from the launching intent and forwarded unchanged to each web page; gotoNextActivity
     * also parses both as integers for the chat list.
     */
    private String typeParent;
    private String typeChild;

    /**
     * Left at 0 until a booking or consult tap, and gotoNextActivity does nothing for 0, so a
     * stray handler message before any tap opens no screen.
     */
    private int channel = 0;  //1: 预约挂号, 2: 立即咨询

    /**
     * Built with the no-argument constructor during activity construction, so messages are handled
     * on the main thread's looper and UI work in gotoNextActivity is allowed here.
     */
    private Handler mhandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            // 收到 what == 1 时, 跳转到相应界面
            if (msg.what == 1) {

                // Uses the channel set by the tap that opened the login dialog, so the same screen
                // opens as for an already registered user; messages with any other what value are
                // ignored.
                gotoNextActivity();
            }

            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question_detail);
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.toolbar_child_bg_color),true);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        toolbarBackImage = (ImageView) findViewById(R.id.toolbar_back);
        toolbarBackImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QuestionDetailActivity.this.finish();
            }
        });
        //去掉系统默认的标题
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // Must follow setContentView, because initView looks up views that only exist once the
        // layout is inflated.
        initView();


    }

    private void initView() {
        // With no extras, question stays null, no load is started and both type fields stay null.
        Bundle bundle = getIntent().getExtras();
        Question question = null;
        if (bundle != null) {
            question = (Question) bundle.get("question");

            typeParent = bundle.getString("typeParent");
            typeChild = bundle.getString("typeChild");
        }
        questionDetailProgressBar = (ProgressBar) findViewById(R.id.question_detail_progressBar);
        questionDetailRv = (RecyclerView) findViewById(R.id.question_detail_rv);
        // A layout manager is required before the adapter set later can display any rows.
        questionDetailRv.setLayoutManager(new LinearLayoutManager(this));

        docDetailLayout = (LinearLayout) findViewById(R.id.doc_detail_layout);
        docDetailLayout.setOnClickListener(this);
        dPicImage = (CircularNetworkImageView) findViewById(R.id.dpic_image);

        questionDetailDnameText = (TextView) findViewById(R.id.question_detail_dname_text);
        questionDetailDtitleText = (TextView) findViewById(R.id.question_detail_dtitle_text);
        questionDetailDonameText = (TextView) findViewById(R.id.question_detail_doname_text);
        questionDetailDhnameText = (TextView) findViewById(R.id.question_detail_dhname_text);
        questionDetailDRatingText = (TextView) findViewById(R.id.question_detail_rating_text);

        doctorDescTextView = (DrawableCenterTextView) findViewById(R.id.doctor_desc_text);
        hospitalDescTextView = (DrawableCenterTextView) findViewById(R.id.hospital_desc_text);
        officeDescTextView = (DrawableCenterTextView) findViewById(R.id.office_desc_text);
        doctorDescTextView.setOnClickListener(this);
        hospitalDescTextView.setOnClickListener(this);
        officeDescTextView.setOnClickListener(this);

        gotoZixunLayout = (RelativeLayout) findViewById(R.id.ask_layout);
        gotoZixunLayout.setOnClickListener(this);

        gotoBookingLayout = (RelativeLayout) findViewById(R.id.question_detail_gobooking_layout);
        gotoBookingLayout.setOnClickListener(this);
        iQuestionDetailPresenter = new QuestionDetailPresenter(this);
        if (question != null) {
            iQuestionDetailPresenter.loadingQuestionDetail(this, question);
        }
    }

    @Override
    public void showProgress() {
        // INVISIBLE keeps the list's space in the layout while loading, whereas hideProgress
        // removes the bar entirely with GONE.
        questionDetailRv.setVisibility(View.INVISIBLE);
        questionDetailProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress() {
        questionDetailRv.setVisibility(View.VISIBLE);
        questionDetailProgressBar.setVisibility(View.GONE);
    }

    @Override
    public void setQuestionDetailAdapter(Chat chat) {
        // A fresh adapter is created on each call, replacing any list shown before.
        QuestionDetailAdapter questionDetailAdapter = new QuestionDetailAdapter(this, chat);
        questionDetailRv.setAdapter(questionDetailAdapter);
    }

    @Override
    public void showDocInfo(Chat chat) {
        // 显示医生信息
        doctorInfo = chat.getMsg().getDoctorinfo();

        String dPicImageUrlCode = doctorInfo.getPic();
        // The picture key is sent as the key parameter with type=150, and the version constant is
        // appended as it stands; with key abc the query begins ?key=abc&type=150.
        String dPicImageUrl = MedUrl.URL_NAMESPACE_IMAGE + "?key=" + dPicImageUrlCode + "&type=150" + MedUrl.GET_IMAGE_VERSION_CODE;
        MLog.info("dPicImageUrl:" + dPicImageUrl);
        dPicImage.setImageUrl(dPicImageUrl, MyVolley.getImageLoader());    //网络获取头像

        questionDetailDnameText.setText(doctorInfo.getName());
        toolbarTitle.setText(doctorInfo.getName());
        questionDetailDtitleText.setText(doctorInfo.getTitle());
        questionDetailDonameText.setText(doctorInfo.getOname());
        questionDetailDhnameText.setText(doctorInfo.getHname());
        // Values below 8 show the no-rating text instead of a number, so 7 shows 暂无评分 while 9
        // shows 9分.
        if (doctorInfo.getMarknum() < 8) {
            questionDetailDRatingText.setText("暂无评分");
        } else {
            questionDetailDRatingText.setText(doctorInfo.getMarknum() + "分");
        }

        MLog.info(".showDocInfo..  deviceID" + MedPreference.getMedActivateId(this) + doctorInfo.getOname() + doctorInfo.getOid());


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.doc_detail_layout:

                // Ignored until showDocInfo has run, and the analytics event is sent only when the
                // page is actually opened.
                if (doctorInfo != null) {
                    Intent intent = new Intent(this, X5BrowserActivity.class);

                    //H5_DOC_INFO
                    String url = MedUrl.H5_DOC_INFO + "?type=doctorinfo&did=" + doctorInfo.getId() + "&hid=" + doctorInfo.getHid() +
                            "&appid=" + BuildConfig.APPID;
                    intent.putExtra("html5url", url);
                    intent.putExtra("typeParent", typeParent);
                    intent.putExtra("typeChild", typeChild);

                    startActivity(intent);

                    MixPanelUtil.getInstance(this).track("会话详情-查看医生");
                }
                break;
            case R.id.ask_layout:

                // Set before the login check so that, if the dialog later reports success through
                // mhandler, gotoNextActivity still knows to open the chat list.
                channel = 2;

                // A stored user id of zero or less is treated as not registered.
                if (MedPreference.getMedUserId(this) <= 0) {
                    // 没有UserID, 提示用户进行注册
                    registerDialog();
                } else {
                    // 已有UserID, 直接跳转到下一个界面
                    gotoNextActivity();

                    MixPanelUtil.getInstance(this).track("会话详情-立即咨询");
                }

                break;

            case R.id.doctor_desc_text:    //查看医生简介
            // The three description links share one pattern: build a page URL from the doctor and
            // hospital ids and hospital name, then pass it with the two type values to
            // X5BrowserActivity.
            if (doctorInfo != null) {
                Intent intent = new Intent(this, X5BrowserActivity.class);
                // 传递Url
                String urlDrInfo = MedUrl.URL_NAMESPACE + "/hospital/dinfo.php?did=" + doctorInfo.getId() + "&hid=" + doctorInfo.getHid() + "&hname=" + doctorInfo.getHname() + "&appid=" + BuildConfig.APPID;
                intent.putExtra("html5url", urlDrInfo);
                intent.putExtra("typeParent", typeParent);
                intent.putExtra("typeChild", typeChild);
                startActivity(intent);
            }
            break;
            case R.id.hospital_desc_text:    //查看医院简介
            if (doctorInfo != null) {
                Intent intent = new Intent(this, X5BrowserActivity.class);
                // 传递Url
                String urlHosInfo = MedUrl.URL_NAMESPACE + "/hospital/hinfo.php?hid=" + doctorInfo.getHid() + "&hname=" + doctorInfo.getHname() + "&appid=" + BuildConfig.APPID;
                intent.putExtra("html5url", urlHosInfo);
                intent.putExtra("typeParent", typeParent);
                intent.putExtra("typeChild", typeChild);
                startActivity(intent);
            }
            break;
            case R.id.office_desc_text:    //查看科室简介
            if (doctorInfo != null) {
                Intent intent = new Intent(this, X5BrowserActivity.class);
                // 传递Url
                String urlRoomList = MedUrl.URL_NAMESPACE + "/hospital/rooms.php?hid=" + doctorInfo.getHid() + "&hname=" + doctorInfo.getHname() + "&appid=" + BuildConfig.APPID;
                intent.putExtra("html5url", urlRoomList);
                intent.putExtra("typeParent", typeParent);
                intent.putExtra("typeChild", typeChild);
                startActivity(intent);
            }
            break;
            case R.id.question_detail_gobooking_layout:    //跳转预约挂号

                // Set even if the permission step stops the flow, so a later handler message still
                // routes to booking.
                channel = 1;

                // Continues only when the permission helper returns true; otherwise nothing more
                // happens in this tap apart from tracking.
                if (PermissionRequestUtil.requestPermissionDialog(this)) {
                    if (MedPreference.getMedUserId(this) <= 0) {
                        // 没有UserID, 提示用户进行注册
                        registerDialog();
                    } else {
                        // 已有UserID, 直接跳转到下一个界面
                        gotoNextActivity();
                    }
                }
                // Tracked on every booking tap, whether or not a screen is opened.
                MixPanelUtil.getInstance(this).track("会话详情-\"预约挂号\"");
                break;

            default:
                break;
        }
    }

    private void permissionRequest() {

    }

    private void gotoNextActivity() {


        // Booking needs the doctor and hospital names and ids, so without doctorInfo nothing is
        // opened.
        if (channel == 1) {

            if (doctorInfo != null) {
                Intent intent = new Intent(this, BookingActivity.class);
                intent.putExtra("hname", doctorInfo.getHname());
                intent.putExtra("hid", doctorInfo.getHid());
                intent.putExtra("docname", doctorInfo.getName());
                intent.putExtra("docid", doctorInfo.getId());
                intent.putExtra("event_type", "EVENT_TYPE_6_");
                startActivity(intent);
            }
        } else if (channel == 2) {

            // Opens the chat list for a new conversation with chatId 0 and from 0; the string
            // types are parsed to integers, so "3" becomes 3.
            Intent intent = new Intent(this, ChatListActivity.class);
            intent.putExtra("type_from", 2);
            intent.putExtra("chatId", 0L);
            intent.putExtra("from", 0);
            intent.putExtra("type", Integer.valueOf(typeParent));
            intent.putExtra("typeChild", Integer.valueOf(typeChild));
            intent.putExtra("event_type", "EVENT_TYPE_4_");
            startActivity(intent);
        }

    }

    public void registerDialog() {
        // 弹出登录对话框, 结果通过 mhandler 回传

        LoginDialog.setmHandler(mhandler, this);
        // The handler and context are registered with LoginDialog first, so the dialog's result
        // can reach mhandler.
        LoginDialog.registerDialog();
    }

}
