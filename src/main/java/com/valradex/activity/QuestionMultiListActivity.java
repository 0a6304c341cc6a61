/*
 * Shows one department's questions list with up to three more tabs, whose visibility is set by a
 * server request, each tab holding a lazily created fragment in a shared container. onCreate
 * resolves the department type and the static parentOffice first, because the first tab and the
 * product request both read them. setTabSelection hides every created fragment, then adds or shows
 * the chosen one in one transaction and recolours the tab labels. mCurTab records the selection so
 * onBackPressed can offer the back press to that tab's web page before finishing.
 */
package com.valradex.activity;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.githang.statusbar.StatusBarCompat;
import com.valradex.BuildConfig;
import com.valradex.Data.MedUrl;
import com.valradex.R;
import com.valradex.fragment.QuestionsFragment;
import com.valradex.fragment.WebViewFragment;
import com.valradex.hichat.util.MLog;
import com.valradex.model.ChildOffice;
import com.valradex.model.ParentOffice;
import com.valradex.preference.MedPreference;
import com.valradex.utils.MixPanelUtil;
import com.valradex.utils.ParameterUtils;
import com.valradex.wxapi.WxPayUtil;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONObject;

public class QuestionMultiListActivity extends BaseActivity implements View.OnClickListener {

    public interface OnBackListener {
        public boolean onBackPressed();
    }

    /**
     * Tab indices passed to setTabSelection and setBtn; onClick maps the question, items, hospital
     * and doctor labels to 0, 1, 2 and 3 in that order.
     */
    public static final int TAB_01 = 0;
    public static final int TAB_02 = 1;
    public static final int TAB_03 = 2;
    public static final int TAB_04 = 3;

    FragmentManager mFragmentManager;

    /**
     * Each tab fragment stays null until its tab is first selected, then is kept and only hidden
     * or shown after that.
     */
    private QuestionsFragment mTabQuestion;
    private WebViewFragment mTabItems;
    private WebViewFragment mTabHos;
    private WebViewFragment mTabDoc;

    /**
     * Index of the last selected tab; onBackPressed uses it to decide which fragment gets the back
     * press.
     */
    int mCurTab;

    private String toolbarTitle = "";

    private TextView viewQuestion;
    private TextView viewItems;
    private TextView viewHos;
    private TextView viewDoc;

    /**
     * Static, so the value is shared by every instance of this activity, and each onCreate
     * overwrites parentOffice.
     */
    private static String mTypeChild;
    private String departType;
    private static ParentOffice parentOffice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question_multi_list);
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.toolbar_child_bg_color), true);

        // Views must exist before isShowProduct, whose callback changes their visibility, and
        // before setTabSelection, which recolours them.
        initView();

        // The manager is needed by removeAllFragment and setTabSelection, so it is assigned before
        // either runs.
        mFragmentManager = getSupportFragmentManager();
        removeAllFragment();

        departType = getIntent().getStringExtra("depart_type");
        MLog.error("QuestionListActivity   departType:" + departType);

        // In the build whose APPID is 27, the parent office is always loaded for type "13" and the
        // incoming type only picks one child. For example, with an incoming "5" and a child with
        // id 5, the child list is cut down to that one child.
        if(BuildConfig.APPID == 27) {
            parentOffice = ParameterUtils.getLocParentDepartJsonDataFromType(getApplicationContext(), "13");
            if (parentOffice != null) {
                // The depart_type extra must be a decimal integer string here; Integer.valueOf
                // throws on null or other text.
                int intDepartType = Integer.valueOf(departType).intValue();
                ChildOffice obj = null;
                for (ChildOffice childOffice : parentOffice.getChilds()) {
                    if (childOffice.getId() == intDepartType) {
                        obj = childOffice;
                        break;
                    }
                }
                if (obj != null) {
                    // The list is narrowed only when a match is found; if no child matches, every
                    // child is kept.
                    parentOffice.getChilds().clear();
                    parentOffice.getChilds().add(obj);
                }
            }
            // Reassigned after the lookup, so the first tab and the product request use "13"
            // rather than the incoming type.
            departType = "13";
        } else {
            parentOffice = ParameterUtils.getLocParentDepartJsonDataFromType(getApplicationContext(), departType);
        }

        toolbarTitle = parentOffice.getName();

        // Runs after departType and parentOffice are final, because the question fragment is built
        // from both.
        setTabSelection(TAB_01);
        isShowProduct();
        // The final true is the checkSignature flag of WXAPIFactory.createWXAPI; the instance is
        // handed to WxPayUtil.reGegisterWx.
        IWXAPI api = WXAPIFactory.createWXAPI(this, MedUrl.WXAPP_ID, true);
        WxPayUtil.reGegisterWx(this, api);
    }

    private void initView() {
        ImageView back = (ImageView) findViewById(R.id.toolbar_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        viewQuestion = (TextView)findViewById(R.id.tab_question_text);
        viewQuestion.setOnClickListener(this);
        viewItems = (TextView)findViewById(R.id.tab_items_text);
        viewItems.setOnClickListener(this);
        viewHos = (TextView)findViewById(R.id.tab_hos_text);
        viewHos.setOnClickListener(this);
        viewDoc = (TextView)findViewById(R.id.tab_doc_text);
        viewDoc.setOnClickListener(this);

        // The three extra tabs start hidden, and only isShowProduct's response can reveal them.
        viewItems.setVisibility(View.GONE);
        viewHos.setVisibility(View.GONE);
        viewDoc.setVisibility(View.GONE);
    }

    private void isShowProduct(){
        // Uses departType after the APPID rewrite and URL-encodes the saved address detail so it
        // fits in the query string; appid travels as a form parameter.
        String url = MedUrl.URL_WX_ORDER_PRODUCT_SHOW + departType + "&addrdetail=" + Uri.encode(MedPreference.getAddrDetail(this));
        PostFormBuilder requestCall = OkHttpUtils.post()
                .url(url);
        requestCall.addParams("appid",""+BuildConfig.APPID);
        requestCall.build().execute(new StringCallback() {

            @Override
            public void onError(Call call, Exception e) {
                // On failure only a log is written, so the extra tabs stay hidden.
                MLog.info("isShowProduct onError:" + e.toString());
            }

            @Override
            public void onResponse(String response) {
                try{
                    // bit mask of shown tabs: 1 package, 2 hospital, 4 doctor
                    int departCombine = 0;
                    MLog.info("isShowProduct response:" + response.toString());
                    JSONObject jsObj = new JSONObject(response);
                    int err = jsObj.getInt("err");
                    // A non-zero err leaves all tabs hidden and sends no analytics event.
                    if(err == 0){
                        JSONObject msg = jsObj.getJSONObject("msg");
                        // All three getString calls run before any setVisibility, so a missing key
                        // throws into the outer catch and no tab is shown.
                        String packageStr = msg.getString("package");
                        String hospitalStr = msg.getString("hospital");
                        String doctorStr = msg.getString("doctor");
                        if("1".equals(packageStr)){
                            viewItems.setVisibility(View.VISIBLE);
                            // For example, package "1", hospital "0" and doctor "1" give a
                            // depart_combine of 1 + 4 = 5.
                            departCombine += 1;
                        }
                        if("1".equals(hospitalStr)){
                            viewHos.setVisibility(View.VISIBLE);
                            departCombine += 2;
                        }
                        if("1".equals(doctorStr)){
                            viewDoc.setVisibility(View.VISIBLE);
                            departCombine += 4;
                        }
                        JSONObject mixPros = new JSONObject();
                        try {
                            mixPros.put("departType", departType);
                            mixPros.put("depart_combine", departCombine);
                        }catch (Exception e){
                            MLog.info("Unable to add properties to JSONObject" + e);
                        }
                        MixPanelUtil.getInstance(QuestionMultiListActivity.this).trackProperties("显示科室项目医院医生",mixPros);
                    }
                }catch (Exception e){
                    MLog.info("isShowProduct Exception " + e.toString());
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tab_question_text:
                setTabSelection(TAB_01);
                break;
            case R.id.tab_items_text:
                setTabSelection(TAB_02);
                break;
            case R.id.tab_hos_text:
                setTabSelection(TAB_03);
                break;
            case R.id.tab_doc_text:
                setTabSelection(TAB_04);
                break;
            default:
                break;
        }
    }

    private void removeAllFragment() {
        // Removes any attached fragment tagged "0" to "3" in a single transaction, committed
        // before the first tab is added.
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        for(int i = 0; i < 4; i++) {
            Fragment fragment = mFragmentManager.findFragmentByTag("" + i);
            if (fragment != null && fragment.isAdded()) {
                transaction.remove(fragment);
            }
        }
        transaction.commit();
    }

    public void setTabSelection(int index) {
        // Stored before the transaction, so onBackPressed sees the new tab even before the commit
        // runs.
        mCurTab = index;
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        // hideFragments covers the first three tabs, and the doctor fragment is hidden separately
        // just below.
        hideFragments(transaction);
        MLog.info(" setTabSelection   mCurTab:" + mCurTab);
        if (mTabDoc != null) {
            transaction.hide(mTabDoc);
        }
        switch (index) {
            case TAB_01:
                // The hide is followed in the same transaction by add or show, so the chosen
                // fragment ends up visible.
                if (mTabQuestion != null) {
                    transaction.hide(mTabQuestion);
                }
                if (mTabQuestion == null) {
                    // First selection: the fragment is created and added to fragment_container;
                    // later selections reach the show branch instead.
                    mTabQuestion = QuestionsFragment.getInstance(departType, mTypeChild, parentOffice);
                    transaction.add(R.id.fragment_container, mTabQuestion);
                } else {
                    transaction.show(mTabQuestion);
                }
                MixPanelUtil.getInstance(this).track("切换科室列表页");
                break;
            case TAB_02:
                if (mTabItems != null) {
                    transaction.hide(mTabItems);
                }
                if (mTabItems == null) {
                    // The web tabs differ only in URL; each gets departType so its page is scoped
                    // to the same department.
                    mTabItems = WebViewFragment.getInstance(MedUrl.URL_WX_ORDER_PRODUCT_LIST,departType);
                    transaction.add(R.id.fragment_container, mTabItems);
                } else {
                    transaction.show(mTabItems);
                }
                MixPanelUtil.getInstance(this).track("切换科室项目页");
                break;
            case TAB_03:
                if (mTabHos != null) {
                    transaction.hide(mTabHos);
                }
                if (mTabHos == null) {
                    mTabHos = WebViewFragment.getInstance(MedUrl.URL_WX_ORDER_PRODUCT_HOS_LIST,departType);
                    transaction.add(R.id.fragment_container, mTabHos);
                } else {
                    transaction.show(mTabHos);
                }
                MixPanelUtil.getInstance(this).track("切换科室医院页");
                break;
            case TAB_04:
                if (mTabDoc != null) {
                    transaction.hide(mTabDoc);
                }
                if (mTabDoc == null) {
                    mTabDoc = WebViewFragment.getInstance(MedUrl.URL_WX_ORDER_PRODUCT_DOC_LIST,departType);
                    transaction.add(R.id.fragment_container, mTabDoc);
                } else {
                    transaction.show(mTabDoc);
                }
                MixPanelUtil.getInstance(this).track("切换科室医生页");
                break;

        }
        setBtn(index);
        // commitAllowingStateLoss lets the switch go through even after the activity state has
        // been saved, at the cost of that change not being kept in the saved state.
        transaction.commitAllowingStateLoss();
    }

    private void setBtn(int index) {
        // All labels are reset to black first, so an index outside 0 to 3 leaves none highlighted.
        viewQuestion.setTextColor(getResources().getColor(R.color.black));
        viewItems.setTextColor(getResources().getColor(R.color.black));
        viewHos.setTextColor(getResources().getColor(R.color.black));
        viewDoc.setTextColor(getResources().getColor(R.color.black));

        switch (index) {
            case TAB_01:
                viewQuestion.setTextColor(getResources().getColor(R.color.text_p));
                break;
            case TAB_02:
                viewItems.setTextColor(getResources().getColor(R.color.text_p));
                break;
            case TAB_03:
                viewHos.setTextColor(getResources().getColor(R.color.text_p));
                break;
            case TAB_04:
                viewDoc.setTextColor(getResources().getColor(R.color.text_p));
                break;
        }
    }

    private void hideFragments(FragmentTransaction transaction) {
        if (mTabQuestion != null) {
            transaction.hide(mTabQuestion);
        }
        if (mTabItems != null) {
            transaction.hide(mTabItems);
        }
        if (mTabHos != null) {
            transaction.hide(mTabHos);
        }
    }

    @Override
    public void onBackPressed() {
        // A web tab that returns true from onBackPressed keeps the activity open; the question
        // tab, or a false result, falls through to finish().
        if ((mCurTab == TAB_02) && (mTabItems != null)) {
            if (mTabItems.onBackPressed()) {
                return;
            }
        } else if ((mCurTab == TAB_03) && (mTabHos != null)) {
            if (mTabHos.onBackPressed()) {
                return;
            }
        } else if (mCurTab == TAB_04) {
            if (mTabDoc != null) {
                if (mTabDoc.onBackPressed()) {
                    return;
                }
            }
        }
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
