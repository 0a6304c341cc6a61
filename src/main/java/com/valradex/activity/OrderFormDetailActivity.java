/*
 * Shows the details of one order, passed in as a Product under the "orderForm" intent extra. The
 * order status picks a label, and only statuses 0 and 4 get a working WeChat pay button. Tapping
 * the hospital phone asks for the CALL_PHONE runtime permission through AndPermission, shows a
 * confirm dialog and then dials. If the extra is absent, initView fills nothing and the layout
 * keeps its defaults.
 */
package com.valradex.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.githang.statusbar.StatusBarCompat;
import com.valradex.R;
import com.valradex.bean.Product;
import com.valradex.hichat.util.MLog;
import com.valradex.wxapi.WxPayUtil;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.util.List;

public class OrderFormDetailActivity extends  BaseActivity {
    private Product orderForm;
    /**
     * The same array is used both to request the permission and to check whether it was
     * permanently denied.
     */
    private String[] CALL_PHONE_PERMISSION = new String[]{Manifest.permission.CALL_PHONE};
    /**
     * Set when the views are filled and read only when the user confirms the call.
     */
    private String phoneNumber;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_form_detail);
        StatusBarCompat.setStatusBarColor(OrderFormDetailActivity.this, ContextCompat.getColor(
                OrderFormDetailActivity.this, R.color.toolbar_child_bg_color),true);
        Intent intent = getIntent();
        // The extra must be a serialized Product, as the order list puts it; any other type would
        // fail this cast.
        orderForm = (Product) getIntent().getSerializableExtra("orderForm");
        initView();
    }

    private void initView(){
        // Every view below is filled only when an order arrived.
        if(orderForm != null){
            ImageView imageView = (ImageView) findViewById(R.id.item_order_hos_image);
            Glide.with(OrderFormDetailActivity.this.getApplicationContext())
                    .load(orderForm.getPicture())
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(imageView);
            TextView productTitle = (TextView) findViewById(R.id.item_order_hos_title);
            productTitle.setText(orderForm.getProductName());
            TextView price = (TextView) findViewById(R.id.item_order_hos_price);
            price.setText("¥ " + orderForm.getProductAmount());
            TextView status = (TextView) findViewById(R.id.order_status);
            TextView button = (TextView) findViewById(R.id.item_order_hos_pay);
            int statue = orderForm.getOrderStatus();
            // Labels: 1 is paid, 0 and 4 unpaid, 2 and 6 consumed, and any other value abnormal;
            // only unpaid orders show the button.
            if (statue == 1){
                status.setText("已支付");
                button.setVisibility(View.GONE);
            }
            else if (statue == 0 || statue == 4){
                status.setText("未支付");
                button.setVisibility(View.VISIBLE);
                // The listener is attached only in this branch, so the hidden button never carries
                // a pay action.
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same checks and order as the list's pay button: WeChat support first,
                        // then amount, hospital phone and hospital.
                        if(!WxPayUtil.isPaySupported()){
                            Toast.makeText(OrderFormDetailActivity.this,"您的微信版本不支持微信支付",Toast.LENGTH_SHORT).show();
                            return;
                        }

                        if(TextUtils.isEmpty(orderForm.getProductAmount()) ||
                                TextUtils.isEmpty(orderForm.getPhone()) || TextUtils.isEmpty(orderForm.getHospital())){
                            Toast.makeText(OrderFormDetailActivity.this,"参数错误",Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // No status check is needed here because this code runs only for statuses
                        // 0 and 4.
                        int paymentNo = orderForm.getPaymentid();
                        WxPayUtil.getPrePayIdProduct(OrderFormDetailActivity.this,"","" + orderForm.getCount(),orderForm.getProductAmount(),
                                orderForm.getPhone(),orderForm.getHospital(),"" + paymentNo,"","");
                    }
                });
            }
            else if(statue == 6 || statue == 2){
                status.setText("已消费");
                button.setVisibility(View.GONE);
            }
            else {
                status.setText("状态异常");
                button.setVisibility(View.GONE);
            }
            TextView orderPhone = (TextView) findViewById(R.id.order_phone);
            // The order phone view shows getMobile, while the hospital phone view further down
            // shows getPhone, the number that is both paid with and dialed.
            orderPhone.setText(orderForm.getMobile());
            TextView orderTsNumber = (TextView) findViewById(R.id.order_number);
            // The payment id serves as the shown order number and is turned into text by string
            // concatenation.
            orderTsNumber.setText(orderForm.getPaymentid() + "");
            TextView orderTs = (TextView) findViewById(R.id.order_paytime);
            orderTs.setText(orderForm.getTs());
            TextView orderCount = (TextView) findViewById(R.id.order_count);
            orderCount.setText(orderForm.getCount() + "");
            TextView orderPrice = (TextView) findViewById(R.id.order_total_prices);
            // The total shows the raw amount string, without the "¥ " prefix used for the price
            // above.
            orderPrice.setText(orderForm.getProductAmount());
            TextView orderHosPhone = (TextView) findViewById(R.id.order_hos_phone);
            orderHosPhone.setText(orderForm.getPhone());
            phoneNumber = orderForm.getPhone();
            orderHosPhone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ACTION_CALL places the call directly, which needs CALL_PHONE, so the
                    // permission is requested before the dialog is shown.
                    AndPermission.with(OrderFormDetailActivity.this)
                            .permission(CALL_PHONE_PERMISSION)
                            .onGranted(new Action() {
                                @Override
                                public void onAction(List<String> permissions) {
                                    MLog.error("STORAGE_PERMISSION permission are allowed.");
                                    // The dialog is built on the UI thread because a dialog must
                                    // be created and shown there.
                                    OrderFormDetailActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                                new AlertDialog.Builder(OrderFormDetailActivity.this)
                                                        .setTitle("提示")
                                                        .setMessage("拨打电话")
                                                        .setIcon(R.drawable.ic_launcher)
                                                        .setPositiveButton("确定",new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                // Builds a "tel:" URI from phoneNumber, so a number
                                                                // such as 12345 dials "tel:12345".
                                                                Intent intent = new Intent(Intent.ACTION_CALL);
                                                                intent.setData(Uri.parse("tel:"+phoneNumber));//设置电话
                                                                startActivity(intent);
                                                            }
                                                        })
                                                        .setNegativeButton("取消",new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                dialog.cancel();
                                                            }
                                                        }).show();
                                        }
                                    });

                                }
                            })
                            .onDenied(new Action() {
                                @Override
                                public void onAction(List<String> permissions) {
                                    // A denial only writes a log line, split into permanent and
                                    // one-time denial; the user gets no message and no dialog.
                                    if (AndPermission.hasAlwaysDeniedPermission(OrderFormDetailActivity.this, CALL_PHONE_PERMISSION)) {
                                        MLog.error("STORAGE_PERMISSION  AlwaysDenied");
                                    } else {
                                        MLog.error("STORAGE_PERMISSION  Denied");
                                    }

                                }
                            })
                            .start();
                }
            });
            TextView orderHosAddr = (TextView) findViewById(R.id.order_hos_addr);
            orderHosAddr.setText(orderForm.getAddress()) ;
            TextView orderRegulation = (TextView) findViewById(R.id.order_regulation);
            orderRegulation.setText(orderForm.getNotice());
        }
    }
}
