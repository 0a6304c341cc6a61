/*
 * Shows the signed-in user's orders, loaded from the server, in a list under two tabs: every
 * order, or only those awaiting payment (status 0 or 4). onCreate builds the views, registers the
 * WeChat API and then sends one GET keyed by the stored user id. The response fills orderForms,
 * the master list, and copies it into orderFormList, which is the only list the adapter reads.
 * Picking a tab rebuilds orderFormList from orderForms. A row tap opens OrderFormDetailActivity
 * with that Product, and the pay button starts a WeChat prepay request through WxPayUtil.
 */
package com.valradex.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.githang.statusbar.StatusBarCompat;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valradex.Data.MedUrl;
import com.valradex.R;
import com.valradex.bean.Product;
import com.valradex.hichat.util.MLog;
import com.valradex.preference.MedPreference;
import com.valradex.utils.NetUtil;
import com.valradex.wxapi.WxPayUtil;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderFormActivity extends BaseActivity {
    /**
     * Master list of every order from the last response; tab filtering reads it but never changes
     * it.
     */
    private ArrayList<Product> orderForms = new ArrayList<>();
    /**
     * The list the adapter shows; it is always rebuilt from orderForms, never filled directly from
     * the network.
     */
    private ArrayList<Product> orderFormList = new ArrayList<>();
    private int index;
    /**
     * Static, so it holds a view and through it this activity until onDestroy clears it.
     */
    static TabLayout tabLayout;
    private ListView listView;
    private ListAdapter adapter;
    private View orderEmpty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_form);
        StatusBarCompat.setStatusBarColor(OrderFormActivity.this, ContextCompat.getColor(
                OrderFormActivity.this, R.color.toolbar_child_bg_color),true);
        initView();
        // The WeChat API must be registered before any pay button can call WxPayUtil.
        IWXAPI  msgApi = WXAPIFactory.createWXAPI(this, MedUrl.WXAPP_ID,true);
        WxPayUtil.reGegisterWx(this,msgApi);
        getOrderForm();
    }

    public void initView(){
        orderEmpty = this.findViewById(R.id.fragment_order_empty);
        findViewById(R.id.toolbar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OrderFormActivity.this.finish();
            }
        });
        // Every pager page is a blank Fragment, so the tabs only act as a filter switch for the
        // ListView below them.
        final ViewPager viewPager = (ViewPager) findViewById(R.id.container);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        SectionsPagerAdapter sectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(sectionsPagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        listView = (ListView) findViewById(R.id.fragment_order_list);
        adapter = new ListAdapter();
        listView.setAdapter(adapter);
        // onTabSelected fires only when the tab changes, so tapping the current tab again does
        // nothing.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                MLog.info("tab.getPosition()"+tab.getPosition());
                if(tab.getPosition() == 0){
                    orderFormList.clear();
                    // Tab 0 shows a copy of every order, in server order.
                    orderFormList.addAll(orderForms);
                    adapter.notifyDataSetChanged();
                }else {
                    orderFormList.clear();
                    for (Product product : orderForms){
                        // Tab 1 keeps only statuses 0 and 4, the same statuses that show the pay
                        // button, so with orders of status 0, 1 and 4 it shows two rows.
                        if (product.getOrderStatus() == 0 || product.getOrderStatus() == 4)
                            orderFormList.add(product);
                    }
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    //获取订单信息
    private void getOrderForm() {
        // The list is cleared before the request, and again in onResponse, so it never keeps
        // orders from an earlier load.
        orderForms.clear();
        String urlPerson = MedUrl.URL_WX_ORDER_GET_ORDER + "?userId=" + MedPreference
                .getMedUserId(this);
        MLog.info("getOrderForm: url:" + urlPerson);
        // With no network no request is sent, so neither list nor empty view changes.
        if (NetUtil.getNetworkState(this)) {
            OkHttpUtils.get().url(urlPerson).build().execute(new StringCallback() {
                // A failed request shows the empty view and a short message.
                @Override
                public void onError(Call call, Exception e) {
                    orderEmpty.setVisibility(View.VISIBLE);
                    Toast.makeText(OrderFormActivity.this,"获取订单失败",Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResponse(String response) {
                    orderForms.clear();
                    MLog.info("getOrderForm:" + response);
                    Gson gson = new Gson();
                    try {
                        JSONObject object = new JSONObject(response);

                        // Only ret == 0 is handled; any other value leaves both lists and the
                        // empty view as they were.
                        int ret = object.getInt("ret");
                        if (ret == 0) {
                            // Replaces orderForms with a new list parsed from the JSON text of the
                            // data field, not the list that was cleared above.
                            orderForms = gson.fromJson(object.getString("data"),
                                    new TypeToken<List<Product>>() {
                                    }.getType());
                            if (orderForms.size() != 0) {
                                orderFormList.clear();
                                // The shown list gets every order whatever tab is selected, which
                                // matches the default first tab.
                                orderFormList.addAll(orderForms);
                                adapter.notifyDataSetChanged();
                                orderEmpty.setVisibility(View.GONE);
                            }else{
                                orderEmpty.setVisibility(View.VISIBLE);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        orderEmpty.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the static reference so the finished activity's views are not held after it is
        // destroyed.
        tabLayout = null;
    }

    /**
     * Binds each Product in orderFormList to an item_order_form row; getCount follows
     * orderFormList, so each notifyDataSetChanged must follow a change to that list.
     */
    class ListAdapter extends BaseAdapter {
        private LayoutInflater inflater = null;//得到一个LayoutInfalter对象用来导入布局

        public ListAdapter() {
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return orderFormList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {

            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            // Read fresh on each call because a recycled row may now stand for a different
            // position.
            final Product docBean = orderFormList.get(position);
            // A new row is inflated only when there is nothing to recycle; its child views go into
            // a ViewHolder kept as the tag, so later binds skip the findViewById lookups.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_order_form, null);

                holder.hName = (TextView) convertView
                        .findViewById(R.id.item_order_hos_docname);
                holder.pic = (ImageView) convertView.findViewById(R.id.item_order_hos_image);
                holder.title = (TextView) convertView.findViewById(R.id.item_order_hos_title);
                holder.time = (TextView) convertView.findViewById(R.id.item_order_hos_time);
                holder.price = (TextView) convertView.findViewById(R.id.item_order_hos_price);
                holder.pay = (TextView) convertView.findViewById(R.id.item_order_hos_pay);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The click listener is set again on each bind because a recycled row must open the
            // order now at this position.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(OrderFormActivity.this, OrderFormDetailActivity.class);
                    intent.putExtra("orderForm",(Serializable) orderFormList.get(position));
                    startActivity(intent);
                }
            });

            holder.hName.setText(docBean.getHospitalName());
            holder.price.setText("¥ "+docBean.getProductAmount());
            holder.title.setText(docBean.getProductName());
            holder.time.setText("下单时间: "+ docBean.getTs());
            int statue = docBean.getOrderStatus();
            // Statuses 0 and 4 show the pay button; every other status hides it.
            if (statue == 1 || statue == 2 || statue == 6){
                holder.pay.setVisibility(View.GONE);
            }else if (statue == 0 || statue == 4){
                holder.pay.setVisibility(View.VISIBLE);
                holder.pay.setText("继续支付");
            }else {
                holder.pay.setVisibility(View.GONE);
            }

            // Each bind skips Glide's memory cache, so images come from the disk cache or the
            // network every time.
            Glide.with(OrderFormActivity.this.getApplicationContext()).
                    load(docBean.getPicture()).
                    skipMemoryCache(true).
                    diskCacheStrategy(DiskCacheStrategy.ALL).into(
                    holder.pic);

            // The pay listener is also replaced on each bind, so it always captures the current
            // docBean.
            holder.pay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checks WeChat pay support first, then amount, hospital phone and hospital,
                    // and stops with a toast at the first failure.
                    if(!WxPayUtil.isPaySupported()){
                        Toast.makeText(OrderFormActivity.this,"您的微信版本不支持微信支付",Toast.LENGTH_SHORT).show();
                        return;
                    }

                    if(TextUtils.isEmpty(docBean.getProductAmount()) ||
                            TextUtils.isEmpty(docBean.getPhone()) || TextUtils.isEmpty(docBean.getHospital())){
                        Toast.makeText(OrderFormActivity.this,"参数错误",Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The id stays 0 unless the status is 0 or 4; the button is visible only for
                    // those statuses, so the paymentid is what gets sent.
                    int paymentNo = 0;
                    if(docBean.getOrderStatus() == 0 || docBean.getOrderStatus() == 4)
                        paymentNo = docBean.getPaymentid();
                    // Count and payment id go as strings; for an order with count 2 and paymentid
                    // 1052 that is "2" and "1052", and the blank arguments are sent as empty
                    // strings.
                    WxPayUtil.getPrePayIdProduct(OrderFormActivity.this,"","" + docBean.getCount(),docBean.getProductAmount(),
                            docBean.getPhone(),docBean.getHospital(),"" + paymentNo,"","");
                }
            });

            return convertView;
        }

        private class ViewHolder {
            ImageView pic;
            TextView title;
            TextView time;
            TextView hName;
            TextView price;
            TextView pay;
        }
    }

    /**
     * Supplies two blank pages only so that setupWithViewPager can create the two titled tabs.
     */
    public class SectionsPagerAdapter extends FragmentStatePagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position){
                case 0:
                    fragment = new Fragment();
                    break;
                case 1:
                    fragment = new Fragment();
                    break;
                default:
                    fragment = new Fragment();
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            CharSequence charSequence = null;
            switch (position) {
                case 0:
                    // Tab titles are "all" and "awaiting payment", matching the two filters in
                    // onTabSelected.
                    charSequence = "全部";
                    break;
                case 1:
                    charSequence = "待付款";
                    break;
            }
            return charSequence;
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }
    }
}
