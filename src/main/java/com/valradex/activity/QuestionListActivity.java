/*
 * Shows a department's questions as one tab per child office. onCreate reads the department type
 * from the intent, loads the matching parent office from local data, and builds a pager whose
 * pages are PlaceholderFragment instances; each one loads its questions through a presenter and
 * appends more when its footer is tapped. The parent office, the selected child id and the pager
 * adapter are static fields that the fragments and adapter read directly, so onCreate sets them
 * before the pager asks for pages. After setup the activity records a visit, then looks up city
 * ids and uses them to fetch an optional banner ad.
 */
package com.valradex.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.githang.statusbar.StatusBarCompat;
import com.valradex.BuildConfig;
import com.valradex.Data.MedUrl;
import com.valradex.R;
import com.valradex.adapter.QuestionListAdapter;
import com.valradex.bean.ValraDexVisit;
import com.valradex.business.HttpBusiness;
import com.valradex.hichat.util.MLog;
import com.valradex.model.ChildOffice;
import com.valradex.model.ParentOffice;
import com.valradex.model.Question;
import com.valradex.model.QuestionList;
import com.valradex.preference.MedPreference;
import com.valradex.presenter.IQuestionListPresenter;
import com.valradex.presenter.QuestionListPresenter;
import com.valradex.utils.MixPanelUtil;
import com.valradex.utils.ParameterUtils;
import com.valradex.utils.TimeUtil;
import com.valradex.view.IQuestionListView;
import com.valradex.view.LoginDialog;
import com.valradex.view.PermissionRequestUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.Serializable;
import java.util.List;

import okhttp3.Call;

import org.json.JSONObject;

public class QuestionListActivity extends BaseActivity {
    public static final String TAG = "QuestionListActivity";
    /**
     * Shared by the activity, every fragment and the adapter through static access. It is replaced
     * on each onCreate and may be null when no local data matches the type.
     */
    private static ParentOffice parentOffice;
    /**
     * Child office id of the currently selected tab, as a string, or "0" when the parent has no
     * children. The ad click, gotoNextActivity and the fragments' footer and item clicks all read
     * it, so they act on the tab selected at the moment of the tap.
     */
    private static String mTypeChild;
    private static SectionsPagerAdapter mSectionsPagerAdapter;
    private ViewPager mViewPager;
    private TextView toolbarTitle;
    private ImageView toolbarBackImage;
    private TabLayout tabLayout;
    /**
     * Department type taken from the "depart_type" extra, replaced by "13" in APPID 27 builds.
     * Later intents pass it through Integer.parseInt, so it must be numeric by the time they run.
     */
    private String departType;
    private FloatingActionButton askFab;
    private RelativeLayout askLayout;
    private ImageView adsImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question_list);
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.toolbar_child_bg_color), true);
        initView();
        departType = getIntent().getStringExtra("depart_type");
        MLog.error("QuestionListActivity   departType:" + departType);
        // In APPID 27 builds the incoming extra is treated as a child office id inside the fixed
        // parent type "13". The parent is loaded and its children are searched for that id. If one
        // matches, the child list is cut down to that single child, giving one tab; if none
        // matches, all children stay. The extra must be numeric here, because Integer.valueOf
        // throws otherwise.
        if (BuildConfig.APPID == 27) {
            parentOffice = ParameterUtils.getLocParentDepartJsonDataFromType(getApplicationContext(), "13");
            if (parentOffice != null) {
                int id = Integer.valueOf(departType);
                ChildOffice co = null;
                List<ChildOffice> children = parentOffice.getChilds();
                for (ChildOffice item : children) {
                    if (item.getId() == id) {
                        co = item;
                        break;
                    }
                }
                if (co != null) {
                    // The list object returned by getChilds is cleared and refilled in place. The
                    // adapter and fragments read children through parentOffice, so they see only
                    // the kept child.
                    parentOffice.getChilds().clear();
                    parentOffice.getChilds().add(co);
                }
            }
            // Later requests, the visit record and intents use the parent type rather than the
            // child id that came in.
            departType = "13";
        } else {
            parentOffice = ParameterUtils.getLocParentDepartJsonDataFromType(getApplicationContext(), departType);
        }
        // Created only after parentOffice is set, because getCount and getPageTitle read it as
        // soon as the pager attaches.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mSectionsPagerAdapter);
        // Tab labels come from SectionsPagerAdapter.getPageTitle.
        tabLayout.setupWithViewPager(mViewPager);
        if (parentOffice != null) {
            toolbarTitle.setText(parentOffice.getName());
        }
        // The pager opens on page 0, so the first child's id is the initial selection. With no
        // children, getCount still yields one fallback page, and the tab bar is hidden because it
        // would have no title.
        if (parentOffice != null && parentOffice.getChilds().size() > 0) {
            mTypeChild = String.valueOf(parentOffice.getChilds().get(0).getId());
        } else {
            mTypeChild = String.valueOf(0);
            tabLayout.setVisibility(View.GONE);
        }
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Page position maps straight to a child index, the same mapping getPageTitle and
                // each fragment's index use.
                mTypeChild = String.valueOf(parentOffice.getChilds().get(position).getId());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Runs after the pager is ready. The city lookup answers through a callback, and the
        // banner request is chained from that answer.
        valraDexVisit();
        getCityByAddGpsIp();
    }

    /**
     * Sends a visit record with visit type 5, the current departType (already "13" in APPID 27
     * builds) and child type "0" through HttpBusiness, with null as the third argument.
     */
    private void valraDexVisit() {
        ValraDexVisit valraDexVisit = new ValraDexVisit();
        valraDexVisit.setVisit_type(5);
        valraDexVisit.setValradex_type(this.departType);
        valraDexVisit.setValradex_child_type("0");
        HttpBusiness.getInstance().request(this, valraDexVisit, null);
    }

    /**
     * Must run after setContentView, because it looks up views in that layout, and before onCreate
     * touches tabLayout or mViewPager.
     */
    private void initView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The built-in title is hidden because the separate toolbar_title TextView shows the
        // office name instead.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        toolbarBackImage = (ImageView) findViewById(R.id.toolbar_back);
        toolbarBackImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        mViewPager = (ViewPager) findViewById(R.id.container);

        askFab = (FloatingActionButton) findViewById(R.id.ask_fab);
        askFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(QuestionListActivity.this, "fab click", Toast.LENGTH_SHORT).show();
            }
        });

        askLayout = (RelativeLayout) findViewById(R.id.ask_layout);
        askLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flow continues only when the permission helper returns true. A stored user
                // id of 0 or less counts as not signed in, and then LoginDialog is given mhandler
                // so it can report back instead of opening the chat list directly.
                if (PermissionRequestUtil.requestPermissionDialog(QuestionListActivity.this)) {
                    if (MedPreference.getMedUserId(QuestionListActivity.this) <= 0) {   //未登录
                        LoginDialog.setmHandler(mhandler, QuestionListActivity.this);
                        LoginDialog.registerDialog();
                    } else {
                        gotoNextActivity();
                        MixPanelUtil.getInstance(QuestionListActivity.this).track("会话列表-立即咨询");
                    }
                }
            }
        });
        adsImage = (ImageView) findViewById(R.id.ads_image);
    }

    /**
     * Receives the login dialog's result. Only what == 1 moves on to the chat list; any other code
     * is ignored. The Handler is created without an explicit Looper, so it binds to the thread
     * that builds the activity.
     */
    private Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:     //登录成功
                    gotoNextActivity();
                    break;

                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Posts the stored address detail, activation id and app id to the city lookup endpoint. When
     * the JSON has "result" true, it reads "cityid" and "city2id" from "data" and passes them to
     * getAds. A network error, a false result or a missing key, which makes getString throw, is
     * only logged, and no banner is requested.
     */
    private void getCityByAddGpsIp() {
        String url = MedUrl.URL_NAMESPACE + MedUrl.URL_POST + MedUrl.REQUEST_GETCITYID_BYGPSANDIP + MedUrl.GET_IMAGE_VERSION_CODE;
        PostFormBuilder mPostFormBuilder = OkHttpUtils.post().url(url);
        MLog.info("getCityByAddGpsIp url:" + url);
        mPostFormBuilder.addParams("addrdetail", MedPreference.getAddrDetail(this));
        mPostFormBuilder.addParams("deviceid", MedPreference.getMedActivateId(this));
        mPostFormBuilder.addParams("appid", "" + BuildConfig.APPID);

        mPostFormBuilder.build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                MLog.info("getCityByAddGpsIp onError:" + e.toString());
            }

            @Override
            public void onResponse(String response1) {
                try {
                    MLog.info("getCityByAddGpsIp response:" + response1.toString());
                    JSONObject response = new JSONObject(response1);
                    boolean result = response.getBoolean("result");
                    if (result) {
                        JSONObject data = response.getJSONObject("data");
                        String cityid = data.getString("cityid");
                        String city2id = data.getString("city2id");
                        getAds(cityid, city2id);
                    }
                } catch (Exception e) {
                    MLog.info("getCityByAddGpsIp Exception " + e.toString());
                }
            }
        });

    }

    private void getAds(final String cityid, final String city2id) {
        // Sent as a POST with every parameter in the URL rather than the form body: the department
        // type, app id, both city ids and a fixed version string.
        String url = MedUrl.QLIST_ADS_URL + "&depart_id=" + departType + "&appid=" + BuildConfig.APPID + "&city1=" + cityid + "&city2=" + city2id + "&version=3.23.1106.1";
        PostFormBuilder mPostFormBuilder = OkHttpUtils.post().url(url);
        MLog.info("getAds url:" + url);
        mPostFormBuilder.build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                MLog.info("getAds onError:" + e.toString());
            }

            @Override
            public void onResponse(String response1) {
                try {
                    MLog.info("getAds response:" + response1.toString());
                    JSONObject response = new JSONObject(response1);
                    int res = response.getInt("res");
                    // A banner is shown only when "res" is 0 and "data" has both "pic" and
                    // "jump_link_url". "pic_detail" is optional and decides where a tap leads.
                    if (res == 0) {
                        JSONObject data = response.getJSONObject("data");
                        if (data.has("pic") && data.has("jump_link_url")) {
                            String pic = data.getString("pic");
                            final String jump_link_url = data.getString("jump_link_url");
                            String pic_detailStr = null;
                            if (data.has("pic_detail")) {
                                pic_detailStr = data.getString("pic_detail");
                            }

                            // Copied into a final local so the click listener below can capture
                            // it.
                            final String picDetail = pic_detailStr;
                            // The banner is stretched to the full screen width.
                            final int screenWidth = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();

                            // Loaded with the application context and decoded as a Bitmap, so the
                            // callback can size the view from the image's real dimensions.
                            Glide.with(getApplicationContext()).load(pic).asBitmap().fitCenter().into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                                    if (bitmap != null) {
                                        BitmapDrawable bmpDraw = new BitmapDrawable(bitmap);
                                        BitmapDrawable drawable = new BitmapDrawable(bitmap);
                                        // Height keeps the image's aspect ratio at screen width.
                                        // For example, a 750x200 bitmap on a 1080px-wide screen
                                        // gives 200 / 750 * 1080 = 288. The Float conversion stops
                                        // the division from truncating to 0 as integer division
                                        // would.
                                        int heightT = (int) (Float.valueOf(bitmap.getHeight()) / bitmap.getWidth() * screenWidth);
                                        // New params replace any set in the layout, so the rule
                                        // placing the banner below the app bar has to be added
                                        // again here.
                                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(screenWidth, heightT);
                                        params.addRule(RelativeLayout.BELOW, R.id.appbar);
                                        adsImage.setLayoutParams(params);
                                        adsImage.setImageDrawable(drawable);
                                        adsImage.setVisibility(View.VISIBLE);
                                    }
                                }
                            });

                            // The tap handler is attached as soon as the ad data is parsed,
                            // independent of when the image finishes loading.
                            adsImage.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Routes a tap three ways. If pic_detail is present,
                                    // AdsActivity opens with the link and the detail picture.
                                    // Otherwise a link made only of digits is passed as medhid to
                                    // ChatListActivity, and any other link opens
                                    // WebChatListActivity as a URL. The first two routes parse
                                    // departType and mTypeChild, using the tab selected at tap
                                    // time.
                                    if (!TextUtils.isEmpty(picDetail)) {
                                        Intent intent = new Intent(QuestionListActivity.this, AdsActivity.class);
                                        intent.putExtra("html5url", jump_link_url);
                                        intent.putExtra("picUrl", picDetail);
                                        intent.putExtra("picUrl", picDetail);
                                        intent.putExtra("type", Integer.parseInt(departType));
                                        intent.putExtra("typeChild", Integer.parseInt(mTypeChild));
                                        startActivity(intent);
                                    } else {
                                        // The pattern needs one or more digits and nothing else:
                                        // "12345" goes to the chat list, while an empty string or
                                        // a URL goes to the web chat.
                                        if (jump_link_url.matches("^\\d+$")) {
                                            Intent intent1 = new Intent(QuestionListActivity.this, ChatListActivity.class);
                                            intent1.putExtra("chatId", 0);
                                            intent1.putExtra("from", 4);
                                            intent1.putExtra("medhid", jump_link_url);
                                            intent1.putExtra("tintLeaveThisChat", true);
                                            intent1.putExtra("type", Integer.parseInt(departType));
                                            intent1.putExtra("typeChild", Integer.parseInt(mTypeChild));
                                            startActivity(intent1);
                                        } else {
                                            Intent intent1 = new Intent(QuestionListActivity.this, WebChatListActivity.class);
                                            intent1.putExtra("html5url", jump_link_url);
                                            startActivity(intent1);
                                        }

                                    }
                                    //mixpannel
                                    JSONObject properties = new JSONObject();
                                    // Department type and both city ids are tracked on every tap,
                                    // whichever route was taken. JSONObject.put declares a checked
                                    // exception; it is caught and logged, and the event is still
                                    // sent with whatever properties were added.
                                    try {
                                        properties.put("type", departType);
                                        properties.put("cityid", cityid);
                                        properties.put("city2id", city2id);
                                    } catch (Exception e) {
                                        MLog.info("Unable to add properties to JSONObject" + e);
                                    }
                                    MixPanelUtil.getInstance(QuestionListActivity.this).trackProperties("咨询列表广告", properties);
                                }
                            });
                        }


                    }
                } catch (Exception e) {
                    MLog.info("getAds Exception " + e.toString());
                }
            }
        });
    }

    /**
     * Opens ChatListActivity for a new conversation (chatId 0 as a long, from 0, type_from 1),
     * tagged with the department and the selected child. Both ids must be non-null, or only a
     * toast is shown. They must also be numeric, since parseInt throws otherwise.
     */
    private void gotoNextActivity() {
        Intent intent = new Intent(QuestionListActivity.this, ChatListActivity.class);
        intent.putExtra("type_from", 1);
        intent.putExtra("chatId", 0l);
        intent.putExtra("from", 0);
        if (departType != null && mTypeChild != null) {
            MLog.error("gotoNextActivity   departType:" + departType + " mTypeChild:" + mTypeChild);
            intent.putExtra("type", Integer.parseInt(departType));
            intent.putExtra("typeChild", Integer.parseInt(mTypeChild));
            intent.putExtra("event_type", "EVENT_TYPE_3_");
            startActivity(intent);
        } else {
            Toast.makeText(QuestionListActivity.this, "科室ID不正确", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment implements IQuestionListView {
        /**
         * The fragment argument representing the section number for a fragment.
         */
        private static final String ARG_SECTION_NUMBER = "section_number";
        /**
         * Static, so all fragment instances share one value, and each onCreateView overwrites it.
         * It is read only for the initial load in the same call, so that load gets the value just
         * set. Footer loads and item clicks use the activity's mTypeChild instead.
         */
        private static String typeChild;
        /**
         * Section number taken from the arguments, equal to the page position and used as the
         * index into parentOffice's children.
         */
        private int index;
        private QuestionListAdapter questionListAdapter;
        private IQuestionListPresenter iQuestionListPresenter;
        /**
         * Questions currently shown. setQuestionListAdapter sets it, notifyDataChangeToAdapter
         * extends it, and it stays null until the presenter delivers the first list.
         */
        private QuestionList questionListAll;
        private ListView questionListView;
        private ProgressBar questionListViewProgressBar;
        private View foot;
        private TextView footText;
        private ProgressBar footPb;

        public PlaceholderFragment() {
        }

        /**
         * Returns a new instance of this fragment for the given section
         * number.
         */
        public static PlaceholderFragment newInstance(int sectionNumber) {
            // The section number goes in the fragment arguments rather than a field, so it is kept
            // when the framework recreates the fragment with the empty constructor.
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_question_list, container, false);
            TextView textView = (TextView) rootView.findViewById(R.id.section_label);
            textView.setText(getString(R.string.section_format, getArguments().getInt(ARG_SECTION_NUMBER)));
            questionListView = (ListView) rootView.findViewById(R.id.question_listview);
            // The footer is inflated without a parent and added before any adapter is set.
            // ListView on older Android versions requires footers to be added before setAdapter.
            foot = LayoutInflater.from(getActivity().getApplicationContext()).inflate(R.layout.question_list_item_foot_layout, null);
            questionListView.addFooterView(foot);
            //设置科室小类id
            if (parentOffice.getChilds().size() != 0) {
                // Picks this page's child office, using the same position-to-child mapping as the
                // pager titles.
                index = getArguments().getInt(ARG_SECTION_NUMBER);
                typeChild = String.valueOf(parentOffice.getChilds().get(index).getId());
            } else {
                typeChild = "0";
            }
            footText = (TextView) foot.findViewById(R.id.question_list_item_foot_text);
            footPb = (ProgressBar) foot.findViewById(R.id.question_list_item_foot_progressBar);
            foot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Loads the next page only when something is already shown. The newest-loaded
                    // last item's dateadd, formatted as "yyyy-MM-dd HH:mm:ss", is sent as the
                    // cursor together with the parent id and the activity's selected child.
                    if (questionListAll.getMsg() != null && questionListAll.getMsg().size() > 0) {

                        long lastTopicTime = questionListAll.getMsg().get(questionListAll.getMsg().size() - 1).getDateadd();
                        String alertTimeStr = TimeUtil.getTimeStr(lastTopicTime, "yyyy-MM-dd HH:mm:ss");
                        iQuestionListPresenter.loadingQuestionListByLastTime(getActivity().getApplicationContext(), String.valueOf(parentOffice.getId()), mTypeChild, alertTimeStr);
                        //mixpannel
                        JSONObject properties = new JSONObject();
                        try {
                            properties.put("departId", parentOffice.getId() + "");
                            properties.put("departChildId", mTypeChild);
                        } catch (Exception e) {
                            MLog.info("Unable to add properties to JSONObject" + e);
                        }
                        MixPanelUtil.getInstance(getActivity().getApplicationContext()).trackProperties("会话列表-加载更多", properties);
                    }
                }
            });
            questionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(getActivity(), QuestionDetailActivity.class);
                    // The question is passed as a Serializable extra, so the Question objects in
                    // the list must implement Serializable or this cast throws.
                    intent.putExtra("question", (Serializable) questionListAll.getMsg().get(position));
                    intent.putExtra("typeChild", mTypeChild);
                    intent.putExtra("typeParent", String.valueOf(parentOffice.getId()));
                    MLog.info("typeParent:" + parentOffice.getId() + "   typeChild:" + mTypeChild + " position:" + position);
                    startActivity(intent);
                }
            });
            questionListViewProgressBar = (ProgressBar) rootView.findViewById(R.id.question_listview_progressBar);
            // The presenter gets this fragment as its view and reports back through the progress,
            // adapter and footer methods below.
            iQuestionListPresenter = new QuestionListPresenter(this);
            iQuestionListPresenter.loadingQuestionList(getActivity().getApplicationContext(), String.valueOf(parentOffice.getId()), typeChild);
            return rootView;
        }

        @Override
        public void showProgress() {
            // INVISIBLE rather than GONE keeps the list's space in the layout while the spinner
            // shows.
            questionListView.setVisibility(View.INVISIBLE);
            questionListViewProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void hideProgress() {
            questionListView.setVisibility(View.VISIBLE);
            questionListViewProgressBar.setVisibility(View.INVISIBLE);
        }

        @Override
        public void setQuestionListAdapter(QuestionList questionList) {
            int questionsSize = questionList.getMsg().size();

            // Pages hold up to 20 questions, so fewer than 20 means there is nothing more to
            // fetch. The footer's text and spinner are then removed, but the footer view itself
            // stays. With 12 results the footer is emptied; with exactly 20 it stays until a later
            // batch comes back short.
            if (foot != null && questionsSize < 20) {
                footText.setVisibility(View.GONE);
                footPb.setVisibility(View.GONE);
            }
            // Builds a new adapter around the new list, so a fresh load replaces any pages
            // appended earlier.
            questionListAll = questionList;
            questionListAdapter = new QuestionListAdapter(getActivity(), questionListAll);
            questionListView.setAdapter(questionListAdapter);
        }

        @Override
        public void footLoadingDataShowProgress() {
            // Footer text is made INVISIBLE rather than GONE so the footer keeps its height while
            // the spinner turns.
            footText.setVisibility(View.INVISIBLE);
            footPb.setVisibility(View.VISIBLE);
        }

        @Override
        public void footLoadingDataHideProgress() {
            footText.setVisibility(View.VISIBLE);
            footPb.setVisibility(View.INVISIBLE);
        }

        @Override
        public void notifyDataChangeToAdapter(QuestionList questionList) {
            // Count before appending, used to scroll to the first new item. For example, 20 shown
            // plus 20 new gives setSelection(20), which puts the first new question at the top.
            int questionsSize = questionListAll.getMsg().size();

            // A batch shorter than 20 marks the end of the list, so the footer controls are
            // removed.
            if (questionList.getMsg().size() < 20) {
                footText.setVisibility(View.GONE);
                footPb.setVisibility(View.GONE);
            }
            // New questions are appended to the same list object the adapter already holds, so
            // notifyDataSetChanged picks them up. setMsg stores that same reference back.
            List<Question> listAll = questionListAll.getMsg();
            for (int i = 0; i < questionList.getMsg().size(); i++) {
                listAll.add(questionList.getMsg().get(i));
            }
            questionListAll.setMsg(listAll);
            questionListAdapter.notifyDataSetChanged();
            questionListView.setSelection(questionsSize);
        }
    }

    /**
     * A {@link FragmentStatePagerAdapter} that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    public class SectionsPagerAdapter extends FragmentStatePagerAdapter {


        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * The page position becomes the fragment's section number, which selects its child office.
         */
        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.
            return PlaceholderFragment.newInstance(position);
        }

        /**
         * Child count reported by the previous getCount call, kept to detect when the child list
         * changes size.
         */
        int sizeTemp = 0;

        /**
         * Returns the number of child offices, or 1 when there is no parent or no children, giving
         * one fallback page with child id "0". When the count differs from sizeTemp, it is
         * recorded and notifyDataSetChanged is called. The first call with four children, for
         * example, moves sizeTemp from 0 to 4 and notifies once; later calls with four children do
         * nothing extra.
         */
        @Override
        public int getCount() {
            int count = 1;
            if (parentOffice != null && parentOffice.getChilds() != null && parentOffice.getChilds().size() != 0) {
                count = parentOffice.getChilds().size();
            } else {
                return count;
            }

            if (sizeTemp != parentOffice.getChilds().size()) {
                sizeTemp = parentOffice.getChilds().size();
                notifyDataSetChanged();
            }
            return count;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The tab title is the child's name. It is null when there are no children, but then
            // onCreate has already hidden the tab bar.
            if (parentOffice.getChilds().size() != 0) {
                return parentOffice.getChilds().get(position).getName();
            } else {
                return null;
            }
        }

        /**
         * Returning null keeps no saved fragment state for this adapter, and restoreState ignores
         * what it is given. Pages are rebuilt through getItem from their arguments instead.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
            return;
        }
    }
}
