/*
 * Shows one booking fetched by id and offers to book again at the same hospital. onCreate reads
 * the "booingId" extra and sends a BookingDetail request with the device id, or closes the screen
 * when the id is not positive. complete fills the views from the first record of the response and
 * keeps that record in bookingDetail. The rebook button reads the hospital name and id from that
 * record, so it works only after the response has arrived.
 */
package com.valradex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.githang.statusbar.StatusBarCompat;
import com.valradex.R;
import com.valradex.bean.BookingDetail;
import com.valradex.bean.BookingDetailResult;
import com.valradex.bean.Pipe;
import com.valradex.bean.ResponseBean;
import com.valradex.business.HttpBusiness;
import com.valradex.hichat.util.MLog;
import com.valradex.preference.MedPreference;
import com.valradex.utils.TimeUtil;
import com.valradex.view.ProgressLoading;

public class BookingDetailActivity extends BaseActivity implements View.OnClickListener,
                                                                   Pipe{
    private ImageView backBtn;
    private TextView goYuyue;
    private TextView hName,status,userName,department,age,date,number,addr,tel,bookingTime;
    private HttpBusiness httpBusiness;
    /**
     * Stays null until a successful response, so the rebook button does nothing before then.
     */
    private BookingDetailResult.BookingDetail bookingDetail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booking_detail_layout);
        StatusBarCompat.setStatusBarColor(this,ContextCompat.getColor(this, R.color.toolbar_child_bg_color),true);
        initView();
        httpBusiness = HttpBusiness.getInstance();
        Intent intent = getIntent();
        // The key is spelled exactly as BookingListActivity writes it. An absent extra gives 0 and
        // takes the error branch.
        long id = intent.getLongExtra("booingId",0);
        if(id>0){
            BookingDetail bookingDetail = new BookingDetail();
            bookingDetail.setBookingid(id);
            bookingDetail.setDeviceid(MedPreference.getMedActivateId(this));
            httpBusiness.request(this,bookingDetail,this);
            ProgressLoading.showProgressDlg(null,this);
        }else{
            Toast.makeText(this,"预约id错误",Toast.LENGTH_SHORT).show();
            finish();
        }

    }

    private void initView(){
        backBtn = (ImageView) findViewById(R.id.toolbar_back);
        goYuyue = (TextView) findViewById(R.id.activity_booking_detail_commit);
        backBtn.setOnClickListener(this);
        goYuyue.setOnClickListener(this);

        hName = (TextView) findViewById(R.id.activity_booking_detail_hsptname);
        status = (TextView) findViewById(R.id.activity_booking_detail_status);
        userName = (TextView) findViewById(R.id.activity_booking_detail_username);
        department = (TextView) findViewById(R.id.activity_booking_detail_departmentname);
        age = (TextView) findViewById(R.id.activity_booking_detail_userage);
        date = (TextView) findViewById(R.id.activity_booking_detail_date);
        number = (TextView) findViewById(R.id.activity_booking_detail_number);
        addr = (TextView) findViewById(R.id.activity_booking_detail_hospitaladdr);
        tel = (TextView) findViewById(R.id.activity_booking_detail_hospitaltel);
        bookingTime = (TextView) findViewById(R.id.activity_booking_detail_time);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.toolbar_back:
                finish();
                break;
            case R.id.activity_booking_detail_commit:
                if(bookingDetail !=null ){
                    Intent intent = new Intent(this,BookingActivity.class);
                    intent.putExtra("hname",bookingDetail.getHname());
                    // Only hname and hid are passed, so BookingActivity starts with docId 0. The
                    // hospital id is narrowed to int because BookingActivity reads it with
                    // getIntExtra.
                    intent.putExtra("hid",(int)bookingDetail.getHospitalid());
                    startActivity(intent);
                }
                break;
        }
    }
    @Override
    public void complete(ResponseBean bean){
        ProgressLoading.stopProgressDlg();
        if(bean.isResult()){
           // Only the first record is used; the list is expected to hold the one requested
           // booking.
           bookingDetail = ((BookingDetailResult)bean).getMsg().get(0);
           hName.setText(bookingDetail.getHname());
           String bookingStatus = "未处理";
            long now = System.currentTimeMillis();
           // bday is in seconds, so it is scaled to milliseconds before comparing with the clock.
           // A booking time in the past shows the expired status; otherwise the default
           // unprocessed status stays.
           if(now> bookingDetail.getBday()*1000L){
               //已过预约时间
               bookingStatus = "已过预约时间";
           }
           status.setText(bookingStatus);
           userName.setText(bookingDetail.getUsername());
           department.setText(bookingDetail.getOname());
           age.setText(String.valueOf(bookingDetail.getAge()));
           date.setText(TimeUtil.getTimeFormat1(bookingDetail.getBday()*1000L));
            if(TextUtils.isEmpty(bookingDetail.getNo())){
                // When the server sends no booking number, one is built from the formatted
                // creation time followed by the record id.
                number.setText(TimeUtil.getTimeFormat4(bookingDetail.getDateadd()*1000L)+bookingDetail.getId());
            }else{
                number.setText(String.valueOf(bookingDetail.getNo()));
            }

           addr.setText(bookingDetail.getHosaddress());
           tel.setText(bookingDetail.getHostel());
           // dateadd is also in seconds and is scaled the same way for display.
           bookingTime.setText(TimeUtil.getTimeFormat1(bookingDetail.getDateadd()*1000L));
        }else{
            Toast.makeText(this,bean.errorMsg,Toast.LENGTH_SHORT).show();        }

    }

    @Override
    public void completeFailed(String error){
        MLog.info("completeFailed  error"+error);
        Toast.makeText(this,error,Toast.LENGTH_SHORT).show();
        ProgressLoading.stopProgressDlg();
    }

    @Override
    public ResponseBean getResultClass(int queryType) {
        // Every query type maps to BookingDetailResult, since this screen sends only the one
        // detail request.
        return new BookingDetailResult();
    }
}
