/*
 * Shows one department's questions as tabbed pages, one page for each child office of the
 * ParentOffice passed in the arguments, with an ask button and an optional advert banner.
 * onCreateView copies the arguments into fields, and initView links the TabLayout to a ViewPager
 * whose SectionsPagerAdapter creates a PlaceholderFragment for each page. Each page asks a
 * QuestionListPresenter for its list, and the presenter answers through the IQuestionListView
 * callbacks. parentOffice and mTypeChild are static, so the nested pages and the adapter read the
 * values the outer fragment last set. The advert takes two requests: getCityByAddGpsIp fetches
 * city ids, and only on success does getAds load the banner.
 */
package com.valradex.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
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
import com.valradex.BuildConfig;
import com.valradex.Data.MedUrl;
import com.valradex.R;
import com.valradex.activity.AdsActivity;
import com.valradex.activity.ChatListActivity;
import com.valradex.activity.QuestionDetailActivity;
import com.valradex.activity.WebChatListActivity;
import com.valradex.adapter.QuestionListAdapter;
import com.valradex.hichat.util.MLog;
import com.valradex.model.ParentOffice;
import com.valradex.model.Question;
import com.valradex.model.QuestionList;
import com.valradex.preference.MedPreference;
import com.valradex.presenter.IQuestionListPresenter;
import com.valradex.presenter.QuestionListPresenter;
import com.valradex.utils.MixPanelUtil;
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

/**
 * 问题列表界面fragment
 */
public class QuestionsFragment extends Fragment {

    private SectionsPagerAdapter mSectionsPagerAdapter;// 该adapter主要用于，将fragment中的view与tab相结合
    private ViewPager mViewPager;
    /**
     * Static, so PlaceholderFragment and SectionsPagerAdapter can read it. Every QuestionsFragment
     * overwrites it in onCreateView before the pager adapter is attached, and the adapter and the
     * pages dereference it.
     */
    private static ParentOffice parentOffice;
    private RelativeLayout askLayout;
    private TabLayout tabLayout;
    private ImageView adsImage;
    /**
     * Handed to LoginDialog by the ask button when the user is not logged in. A message with what
     * 1 opens the consultation screen; any other value is only passed on to the base class.
     */
    private Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                gotoNextActivity();
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Department id kept as a string. It is parsed with Integer.parseInt whenever an intent is
     * built, so a non-numeric value throws at that point.
     */
    private String departType;
    /**
     * Id of the selected child office. It comes from the arguments, is replaced in initView by the
     * first child's id (or "0"), and follows the selected tab afterwards. The pages also read it
     * for paging and for detail screens.
     */
    private static String mTypeChild;

    /**
     * @return A new instance of fragment QuestionsFragment.
     */
    public static QuestionsFragment getInstance(String type, String typeChild, ParentOffice parentOffice2) {
        // The values travel in the argument Bundle rather than in constructor fields, so they are
        // available again when the framework recreates the fragment. This requires parentOffice2
        // to be Serializable.
        QuestionsFragment fragment = new QuestionsFragment();
        Bundle args = new Bundle();
        args.putString("departType", type);
        args.putString("mTypeChild", typeChild);
        args.putSerializable("parentOffice", parentOffice2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The framework recreates fragments through this no-argument constructor, so it must stay
     * public and empty.
     */
    public QuestionsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_question, container, false);
        // getArguments() is null unless the fragment was built through getInstance, so any other
        // construction fails here.
        departType = getArguments().getString("departType");
        mTypeChild = getArguments().getString("mTypeChild");
        // Assigned before initView because the tab setup, the pager adapter and the page listener
        // all dereference it.
        parentOffice = (ParentOffice) getArguments().getSerializable("parentOffice");
        initView(rootView);
        return rootView;
    }

    private void initView(View rootView) {
        tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);
        mViewPager = (ViewPager) rootView.findViewById(R.id.container);
        askLayout = (RelativeLayout) rootView.findViewById(R.id.ask_layout);
        // The click does nothing unless requestPermissionDialog returns true. A stored user id of
        // zero or less counts as logged out and shows the register dialog. Otherwise the
        // consultation screen opens and the event is tracked.
        askLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PermissionRequestUtil.requestPermissionDialog(getActivity())) {
                    int medid = MedPreference.getMedUserId(getActivity());
                    if (medid <= 0) {
                        LoginDialog.setmHandler(mhandler, getActivity());
                        LoginDialog.registerDialog();
                    } else {
                        gotoNextActivity();
                        MixPanelUtil.getInstance(getActivity()).track("会话列表-立即咨询");
                    }
                }
            }
        });
        adsImage = (ImageView) rootView.findViewById(R.id.ads_image);
        // 为viewPager 设置 fragmentAdapter
        mSectionsPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(mSectionsPagerAdapter);
        // setupWithViewPager builds the tabs from getCount and getPageTitle of the adapter.
        tabLayout.setupWithViewPager(mViewPager);
        // With child ids [12, 15], mTypeChild becomes "12". With no children it becomes "0" and
        // the tabs are hidden, matching the single page that getCount returns in that case.
        if (parentOffice.getChilds().size() > 0) {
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
                // The pager position is the index into getChilds(). This keeps mTypeChild on the
                // visible tab, so the ask button and the advert open the selected child office.
                mTypeChild = String.valueOf(parentOffice.getChilds().get(position).getId());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Starts the advert chain. Nothing is shown until both requests succeed.
        getCityByAddGpsIp();
    }

    // 获取城市id,cityId,city2id
    private void getCityByAddGpsIp() {
        // Built by plain concatenation of the MedUrl constants.
        String url = MedUrl.URL_NAMESPACE + MedUrl.URL_POST
                + MedUrl.REQUEST_GETCITYID_BYGPSANDIP + MedUrl.GET_IMAGE_VERSION_CODE;
        PostFormBuilder postFormBuilder = OkHttpUtils.post().url(url);
        MLog.info("getCityByAddGpsIp url:" + url);
        postFormBuilder.addParams("addrdetail", MedPreference.getAddrDetail(getActivity()));
        postFormBuilder.addParams("deviceid", MedPreference.getMedActivateId(getActivity()));
        postFormBuilder.addParams("appid", BuildConfig.APPID + "");
        // The request is asynchronous. A network failure is only logged, and the banner stays as
        // the layout defines it.
        postFormBuilder.build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                MLog.info("getCityByAddGpsIp onError:" + e.toString());
            }

            @Override
            public void onResponse(String response) {
                try {
                    MLog.info("getCityByAddGpsIp response:" + response.toString());
                    JSONObject json = new JSONObject(response);
                    // Only a response with result true continues. A missing key or bad JSON ends
                    // in the catch below, which logs it and loads no advert.
                    if (json.getBoolean("result")) {
                        //返回正确码
                        JSONObject json1 = json.getJSONObject("data");
                        String cityid = json1.getString("cityid");
                        // Both city ids are handed to getAds, which uses them in the advert query
                        // and in the click tracking.
                        String city2id = json1.getString("city2id");
                        //获取广告显示
                        getAds(cityid, city2id);
                    }
                } catch (Exception e) {
                    MLog.info("getCityByAddGpsIp Exception " + e.toString());

                }
            }
        });
    }

    private void getAds(final String cityid, final String city2id) {
        // The department and city ids are added as query parameters after the base advert URL.
        String url = MedUrl.QLIST_ADS_URL + "&depart_id=" + departType
                + "&appid=" + BuildConfig.APPID + "&city1=" + cityid + "&city2=" + city2id
                + "&version=3.23.1106.1";
        PostFormBuilder postFormBuilder = OkHttpUtils.post().url(url);
        MLog.info("getAds url:" + url);
        postFormBuilder.build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                MLog.info("getAds onError:" + e.toString());
            }

            @Override
            public void onResponse(String response) {
                try {
                    MLog.info("getAds response:" + response.toString());
                    JSONObject json = new JSONObject(response);
                    // res 0 marks success. An advert also needs both pic and jump_link_url.
                    // pic_detail is optional, and whether it is present decides where a click
                    // goes.
                    if (json.getInt("res") == 0) {
                        //返回正确码
                        JSONObject json1 = json.getJSONObject("data");
                        if (json1.has("pic") && json1.has("jump_link_url")) {
                            String pic = json1.getString("pic");
                            final String jump_link_url = json1.getString("jump_link_url");
                            String picDetail = null;
                            if (json1.has("pic_detail")) {
                                picDetail = json1.getString("pic_detail");
                            }
                            WindowManager wm = (WindowManager) getActivity()
                                    .getSystemService(Context.WINDOW_SERVICE);
                            // The screen width becomes the banner width; the height is derived
                            // from the picture below.
                            final int screenWidth = wm.getDefaultDisplay().getWidth();
                            // Copied into a final local so the anonymous Glide target and click
                            // listener can capture it.
                            final String picDetail1 = picDetail;
                            // Glide delivers the decoded bitmap to the SimpleTarget. The banner
                            // keeps the picture's aspect ratio at full screen width. Example: a
                            // 750x200 bitmap on a 1080-pixel-wide screen gives heightScale 0.2667
                            // and a banner height of 288.
                            Glide.with(getActivity()).load(pic).asBitmap().fitCenter().into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                    Bitmap bitmap = resource;
                                    if (bitmap != null) {
                                        BitmapDrawable bd = new BitmapDrawable(bitmap);
                                        BitmapDrawable bitmapDrawable = new BitmapDrawable(bitmap);
                                        //获取广告图的宽
                                        int bitWidth = bitmap.getWidth();
                                        //获取广告图的 高
                                        int bitHeight = bitmap.getHeight();
                                        //定义高的比例，是显示的图片的宽高的比例
                                        float heightScale = Float.valueOf(bitHeight) / bitWidth;
                                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(screenWidth, (int) (screenWidth * heightScale));
                                        // Places the banner directly below the app bar inside the
                                        // RelativeLayout.
                                        layoutParams.addRule(RelativeLayout.BELOW, R.id.appbar);
                                        adsImage.setLayoutParams(layoutParams);
                                        adsImage.setImageDrawable(bitmapDrawable);
                                        // The banner is made visible only here, after a bitmap has
                                        // arrived.
                                        adsImage.setVisibility(View.VISIBLE);
                                    }
                                }
                            });
                            // The click target is chosen when the banner is clicked. A non-empty
                            // pic_detail opens AdsActivity with the link and picture. Otherwise a
                            // link made only of digits, such as "1024", opens ChatListActivity
                            // with it as medhid, and any other link opens WebChatListActivity.
                            adsImage.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // 广告跳转
                                    if (!TextUtils.isEmpty(picDetail1)) {
                                        Intent adsIntent = new Intent(getActivity(), AdsActivity.class);
                                        adsIntent.putExtra("html5url", jump_link_url);
                                        adsIntent.putExtra("picUrl", picDetail1);
                                        adsIntent.putExtra("picUrl", picDetail1);
                                        adsIntent.putExtra("type", Integer.parseInt(departType));
                                        // mTypeChild is read when the banner is clicked, so the
                                        // tab selected at that moment is sent.
                                        adsIntent.putExtra("typeChild", Integer.parseInt(mTypeChild));
                                        getActivity().startActivity(adsIntent);
                                    } else {
                                        // The pattern accepts one or more ASCII digits and nothing
                                        // else; an empty link falls through to the web branch.
                                        if (jump_link_url.matches("^\\d+$")) {
                                            Intent chatIntent = new Intent(getActivity(), ChatListActivity.class);
                                            chatIntent.putExtra("chatId", 0);
                                            chatIntent.putExtra("from", 4);
                                            chatIntent.putExtra("medhid", jump_link_url);
                                            chatIntent.putExtra("tintLeaveThisChat", true);
                                            chatIntent.putExtra("type", Integer.parseInt(departType));
                                            chatIntent.putExtra("typeChild", Integer.parseInt(mTypeChild));
                                            getActivity().startActivity(chatIntent);
                                        } else {
                                            Intent intent = new Intent(getActivity(), WebChatListActivity.class);
                                            intent.putExtra("html5url", jump_link_url);
                                            getActivity().startActivity(intent);
                                        }
                                    }

                                    // Tracking runs after whichever branch opened a screen, and it
                                    // records the department and both city ids.
                                    JSONObject properties = new JSONObject();
                                    try {
                                        properties.put("type", departType);
                                        properties.put("cityid", cityid);
                                        properties.put("city2id", city2id);
                                    } catch (Exception e) {
                                        MLog.info("Unable to add properties to JSONObject" + e);
                                    }
                                    MixPanelUtil.getInstance(getActivity()).trackProperties("咨询列表广告", properties);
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

    // 进入提问会话界面
    private void gotoNextActivity() {
        // Opens the consultation screen for the current department and child office. chatId is
        // written as a long 0, and from is 0.
        Intent intent = new Intent(getActivity(), ChatListActivity.class);
        intent.putExtra("type_from", 1);
        intent.putExtra("chatId", 0l);
        intent.putExtra("from", 0);

        // The null check comes before either value is parsed. Example: departType "3" and
        // mTypeChild "0" send type 3 and typeChild 0.
        if (departType == null || mTypeChild == null) {
            Toast.makeText(getActivity(), "科室ID不正确", Toast.LENGTH_SHORT).show();
            return;
        }
        MLog.error("gotoNextActivity   departType:" + departType + " mTypeChild:" + mTypeChild);
        intent.putExtra("type", Integer.parseInt(departType));
        intent.putExtra("typeChild", Integer.parseInt(mTypeChild));
        intent.putExtra("event_type", "EVENT_TYPE_3_");
        startActivity(intent);
    }

    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment implements IQuestionListView {
        /**
         * The fragment argument representing the section number for a
         * fragment.
         */
        private static final String ARG_SECTION_NUMBER = "section_number";

        /**
         * Set by the first setQuestionListAdapter callback and then grown in place by
         * notifyDataChangeToAdapter. Both the footer and the item clicks read it.
         */
        private QuestionList questionListAll;
        private ListView questionListView;
        private QuestionListAdapter questionListAdapter;
        /**
         * Equals the pager position that the adapter passed as the section number.
         */
        private int index;
        private ProgressBar questionListViewProgressBar;
        /**
         * Static, so all pages share it. Each page overwrites it in onCreateView just before its
         * first load, while paging and detail screens use the outer mTypeChild instead.
         */
        private static String typeChild;
        private IQuestionListPresenter iQuestionListPresenter;
        private View foot;
        private TextView footText;
        private ProgressBar footPb;

        /**
         * Returns a new instance of this fragment for the given section
         * number.
         */
        public static PlaceholderFragment newInstance(int sectionNumber) {
            // sectionNumber is the pager position. onCreateView uses it as the index into the
            // parent's child offices.
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }


        public PlaceholderFragment() {
        }


        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_question_list, container, false);
            TextView textView = (TextView) rootView.findViewById(R.id.section_label);
            textView.setText(getString(R.string.section_format, getArguments().getInt(ARG_SECTION_NUMBER)));

            questionListView = (ListView) rootView.findViewById(R.id.question_listview);
            LayoutInflater layoutInflater = LayoutInflater.from(getActivity().getApplicationContext());
            // The footer is added before setAdapter is called, as older ListView versions require.
            foot = layoutInflater.inflate(R.layout.question_list_item_foot_layout, null);
            questionListView.addFooterView(foot);
            // Example: position 1 with child ids [12, 15] loads child "15". With no children the
            // single page loads "0".
            if (parentOffice.getChilds().size() != 0) {
                index = getArguments().getInt(ARG_SECTION_NUMBER);
                typeChild = String.valueOf(parentOffice.getChilds().get(index).getId());
            } else {
                typeChild = "0";
            }
            footText = (TextView) foot.findViewById(R.id.question_list_item_foot_text);
            footPb = (ProgressBar) foot.findViewById(R.id.question_list_item_foot_progressBar);
            // Loads the next batch only when some questions are already shown. It uses the parent
            // id and the selected tab's mTypeChild.
            foot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (questionListAll.getMsg() != null && questionListAll.getMsg().size() > 0) {
                        // The dateadd of the last loaded question, formatted as yyyy-MM-dd
                        // HH:mm:ss, is the cursor for the next request.
                        String dateadd = TimeUtil.getTimeStr(questionListAll.getMsg().get(questionListAll.getMsg().size() - 1).getDateadd(), "yyyy-MM-dd HH:mm:ss");
                        iQuestionListPresenter.loadingQuestionListByLastTime(getActivity().getApplicationContext(), String.valueOf(parentOffice.getId()), mTypeChild, dateadd);

                        JSONObject eventJson = new JSONObject();
                        try {
                            eventJson.put("departId", parentOffice.getId() + "");
                            eventJson.put("departChildId", mTypeChild);
                        } catch (Exception e) {
                            MLog.info("Unable to add properties to JSONObject" + e);
                        }
                        // 记录加载更多事件
                        MixPanelUtil.getInstance(getActivity().getApplicationContext()).trackProperties("会话列表-加载更多", eventJson);
                    }
                }
            });

            questionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    //显示详情
                    Intent intent = new Intent(getActivity(), QuestionDetailActivity.class);
                    // The list has no header view, so the item position indexes the loaded
                    // questions directly.
                    intent.putExtra("question", (Serializable) questionListAll.getMsg().get(position));
                    intent.putExtra("typeChild", mTypeChild);
                    intent.putExtra("typeParent", String.valueOf(parentOffice.getId()));
                    MLog.info("typeParent:" + parentOffice.getId() + "   typeChild:"
                            + mTypeChild + " position:" + position);
                    startActivity(intent);
                }
            });
            questionListViewProgressBar = (ProgressBar) rootView.findViewById(R.id.question_listview_progressBar);
            // 获取问题列表数据
            iQuestionListPresenter = new QuestionListPresenter(this);
            iQuestionListPresenter.loadingQuestionList(getActivity().getApplicationContext(), String.valueOf(parentOffice.getId()), typeChild);
            return rootView;
        }

        @Override
        public void showProgress() {
            // While a load runs, the list is hidden and the progress bar shows in its place.
            questionListView.setVisibility(View.INVISIBLE);
            questionListViewProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void hideProgress() {
            // Restores the list once loading ends and hides the progress bar.
            questionListView.setVisibility(View.VISIBLE);
            questionListViewProgressBar.setVisibility(View.INVISIBLE);
        }

        @Override
        public void setQuestionListAdapter(QuestionList questionList) {
            // A first batch of fewer than 20 questions is taken to mean there is nothing more. The
            // footer text and spinner are then hidden, though the footer row itself stays.
            // Example: 12 questions hide them.
            int size = questionList.getMsg().size();
            if (foot != null && size < 20) {
                footText.setVisibility(View.GONE);
                footPb.setVisibility(View.GONE);
            }

            this.questionListAll = questionList;
            // A new adapter is built on every call, so the data it shows is replaced rather than
            // appended.
            questionListAdapter = new QuestionListAdapter(getActivity(), questionListAll);
            questionListView.setAdapter(questionListAdapter);
        }

        @Override
        public void footLoadingDataShowProgress() {
            // Shown while a load-more request runs; the text is hidden but still takes its space.
            footText.setVisibility(View.INVISIBLE);
            footPb.setVisibility(View.VISIBLE);
        }

        @Override
        public void footLoadingDataHideProgress() {
            // Puts the footer text back once the load-more request has ended.
            footText.setVisibility(View.VISIBLE);
            footPb.setVisibility(View.INVISIBLE);
        }

        @Override
        public void notifyDataChangeToAdapter(QuestionList questionList) {
            // Taken before appending. It is the index of the first new row, while the size of the
            // new batch decides whether the footer hides.
            int size = questionListAll.getMsg().size();
            // Example: with 20 rows shown and a batch of 7, size is 20, the footer is hidden, the
            // list grows to 27 rows and row 20 (the first new row) is selected.
            if (questionList.getMsg().size() < 20) {
                footText.setVisibility(View.GONE);
                footPb.setVisibility(View.GONE);
            }
            // New questions are appended to the same list object the adapter already holds, so
            // notifyDataSetChanged picks them up.
            List<Question> questions = questionListAll.getMsg();
            for (int i = 0; i < questionList.getMsg().size(); i++) {
                questions.add(questionList.getMsg().get(i));
            }
            questionListAll.setMsg(questions);
            questionListAdapter.notifyDataSetChanged();
            questionListView.setSelection(size);
        }
    }


    /**
     * A {@link FragmentStatePagerAdapter} that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    public class SectionsPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * The child count last reported by getCount, used to detect when the number of children
         * changes.
         */
        int sizeTemp = 0;

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.
            // Return a PlaceholderFragment (defined as a static inner class).
            return PlaceholderFragment.newInstance(position);
        }


        @Override
        public int getCount() {
            // Falls back to a single page when there are no children. That page loads child "0"
            // and the tabs are hidden.
            if (parentOffice == null || parentOffice.getChilds() == null || parentOffice.getChilds().size() == 0) {
                return 1;
            }
            // When the child count changes, the new count is stored before the pager is notified,
            // so the next call finds the values equal and does not notify again.
            if (sizeTemp != parentOffice.getChilds().size()) {
                sizeTemp = parentOffice.getChilds().size();
                notifyDataSetChanged();
            }
            return parentOffice.getChilds().size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // With no children there is no title; the tab strip is hidden in that case anyway.
            if (parentOffice.getChilds().size() != 0) {
                return parentOffice.getChilds().get(position).getName();
            }
            return null;
        }

        /**
         * Together with saveState returning null, no page state is kept, so after recreation the
         * pager builds its pages afresh through getItem.
         */
        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {

        }

        @Override
        public Parcelable saveState() {
            return null;
        }
    }
}
