/*
 * Collects a patient's booking form for one hospital and submits it through the shared
 * HttpBusiness singleton. This activity is the Pipe that receives every response. On creation it
 * reads the hospital and doctor ids from the launching intent, builds a seven-day date popup
 * locally and requests the hospital's office list, which fills the office picker when it arrives.
 * Popup picks come back through onItemClick and set officeId and bookingDateTime, which
 * bookingCommit checks before sending. complete dispatches on the result type: an office list
 * fills the picker, a confirmed booking opens BookingListActivity, and a MobileVerifyResult
 * resends the booking without a phone number.
 */
package com.valradex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.githang.statusbar.StatusBarCompat;
import com.valradex.R;
import com.valradex.adapter.AbstractSpinerAdapter;
import com.valradex.adapter.NormalSpinerAdapter;
import com.valradex.bean.Booking;
import com.valradex.bean.BookingResult;
import com.valradex.bean.MobileVerifyResult;
import com.valradex.bean.OfficeList;
import com.valradex.bean.OfficeListResult;
import com.valradex.bean.Pipe;
import com.valradex.bean.ResponseBean;
import com.valradex.business.HttpBusiness;
import com.valradex.hichat.util.MLog;
import com.valradex.preference.MedPreference;
import com.valradex.utils.MixPanelUtil;
import com.valradex.utils.RegExUtil;
import com.valradex.utils.TimeUtil;
import com.valradex.view.ProgressLoading;
import com.valradex.view.SpinerPopWindow;

import java.util.ArrayList;

public class BookingActivity extends BaseActivity implements View.OnClickListener,
                                                              Pipe,
                                                              AbstractSpinerAdapter.IOnItemSelectListener {
    private ImageView backBtn;
    private TextView BookingCommit;
    private TextView hospitalName;
    private HttpBusiness httpBusiness;
    private String hanme;
    private int hid;
    private int docId;
    private TextView office;
    private TextView dateTv,timeTv;
    private EditText userName;
    private EditText userAge;
    private EditText remarks;
    private EditText phone;
    /**
     * Id of the chosen office, where 0 means none is chosen yet and bookingCommit rejects it. It
     * is set from the popup, or directly when the hospital has exactly one office.
     */
    private long officeId;
    /**
     * Office names are kept in the same order as officeList.getMsg(), so one popup position
     * indexes both lists.
     */
    private ArrayList<String> officeNameList = new ArrayList<>();
    private SpinerPopWindow mSpinerPopWindowDate;
    private SpinerPopWindow mSpinerPopWindowOffice;
    private OfficeListResult officeList;
    /**
     * yDates and officeDates are filled together in initBookingDate, so a position in the date
     * popup maps to the timestamp at the same index in yDates.
     */
    private ArrayList<TimeUtil.YDate> yDates = new ArrayList<>();
    private ArrayList<String> officeDates = new ArrayList<>();
    /**
     * Chosen booking time in epoch milliseconds, where 0 means no date is picked and bookingCommit
     * rejects it.
     */
    private long bookingDateTime;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booking_layout);
        StatusBarCompat.setStatusBarColor(this,ContextCompat.getColor(this, R.color.toolbar_child_bg_color),true);
        // initView must run first because initData and initBookingDate write into the views it
        // looks up.
        initView();
        initData(getIntent());
        initBookingDate();
        //获取科室
        httpBusiness = HttpBusiness.getInstance();
        // httpBusiness is assigned just above because getOfficeList sends through it. The int hid
        // widens to the long parameter.
        getOfficeList(hid);
    }

    private void initView() {
        backBtn = (ImageView) findViewById(R.id.toolbar_back);
        BookingCommit = (TextView) findViewById(R.id.activity_booking_commit);
        hospitalName = (TextView) findViewById(R.id.activity_booking_hospitalname);
        backBtn.setOnClickListener(this);
        BookingCommit.setOnClickListener(this);

        userName = (EditText) findViewById(R.id.activity_booking_username);
        userAge = (EditText) findViewById(R.id.activity_booking_age);
        phone = (EditText) findViewById(R.id.activity_booking_phone);
        remarks = (EditText) findViewById(R.id.activity_booking_remarks);
        office = (TextView) findViewById(R.id.activity_booking_office_spinner);
        dateTv = (TextView) findViewById(R.id.activity_booking_date_spinner);
        timeTv = (TextView) findViewById(R.id.activity_booking_time);

        office.setOnClickListener(this);
        dateTv.setOnClickListener(this);
    }

    private void initData(Intent intent) {
        hanme = intent.getStringExtra("hname");
        // Missing extras default to 0. BookingDetailActivity starts this screen with only hname
        // and hid, so docId is then 0.
        hid = intent.getIntExtra("hid", 0);
        docId = intent.getIntExtra("docid", 0);
        hospitalName.setText(hanme);
        timeTv.setText(TimeUtil.getTimeFormat3(System.currentTimeMillis()));
    }

    private void setOfficeName(int pos) {
        if (pos < 0 || pos > officeNameList.size()) {
            return;
        }
        String name = officeNameList.get(pos);
        office.setText(name.toString());
        // The same position indexes the office list response, because officeNameList was built
        // from it in order.
        officeId = officeList.getMsg().get(pos).getId();
        MLog.info("setOfficeName    "+officeId+"  "+name.toString());

    }

    private void setOfficeDate(int pos) {
        if (pos < 0 || pos > officeDates.size()) {
            return;
        }
        String officeDate = officeDates.get(pos);
        dateTv.setText(officeDate.toString());
        // For example, picking position 2 stores the timestamp two days (172,800,000 ms) after the
        // moment initBookingDate ran.
        bookingDateTime = yDates.get(pos).dateTime;
        MLog.info("bookingDateTime:"+bookingDateTime);
    }

    private void showDateSpinWindow() {
        mSpinerPopWindowDate.setWidth(dateTv.getWidth());
        mSpinerPopWindowDate.showAsDropDown(dateTv);
    }

    private void showOfficeSpinWindow() {
        // The office popup is built only when the hospital returned more than one office, so with
        // zero or one office a tap does nothing.
        if(mSpinerPopWindowOffice != null){
            mSpinerPopWindowOffice.setWidth(office.getWidth());
            mSpinerPopWindowOffice.showAsDropDown(office);
        }
    }

    @Override
    public void onItemClick(int type, int pos) {
        // The office popup is constructed with 0 and the date popup with 1. This branch keys on
        // that value, so any type other than 0 is treated as a date pick.
        if(type == 0){
            setOfficeName(pos);
        }else{
            setOfficeDate(pos);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_back:
                finish();
                break;
            case R.id.activity_booking_commit:
                bookingCommit();
                break;

            case R.id.activity_booking_office_spinner:
                showOfficeSpinWindow();
                break;
            case R.id.activity_booking_date_spinner:
                showDateSpinWindow();
                break;
            default:
                break;
        }
    }

    /**
     * 获取科室列表
     * @param hId 医院id
     */
    public void getOfficeList(long hId){
        // This local OfficeList shadows the officeList field. Its switchType 2 matches the
        // queryType for which getResultClass returns OfficeListResult.
        OfficeList  officeList = new OfficeList();
        officeList.setHospitalid(hId);
        officeList.switchType = 2;
        httpBusiness.request(this,officeList,this);

    }

    /**
     * 预约
     * */
    private void setBookingCommitNoTel(){
        // Sends the same fields as bookingCommit, but with no phone number and the verification
        // flag set to 0. complete calls it after a MobileVerifyResult arrives, and it shows no
        // progress dialog.
        Booking booking = new Booking();
        booking.setTruename(
                 userName.getText().toString());
        booking.setUserid(
                 String.valueOf(MedPreference.getMedUserId(this)));
        booking.setHospitalid(
                 hid);
        booking.setBookingday(
                 String.valueOf(bookingDateTime / 1000));
        booking.setOfficeid(
                 String.valueOf(officeId));
         booking.setAge(
                 userAge.getText().toString());
         booking.setMemo(
                 remarks.getText().toString());
         booking.setBookuserid(
                 docId);
         booking.setChatid(
                 "0");
        booking.setDoctormemo("0");
        booking.setIstelYanzheng(0);
         booking.switchType = 1;
         httpBusiness.request(this, booking, this);
    }

    /**
     * 提交预约
     * */
    private void bookingCommit() {
        // Checks run in form order and stop at the first failure with a toast: name, phone format
        // via RegExUtil.isMobileNO, office, then date.
        if (TextUtils.isEmpty(userName.getText())) {
            Toast.makeText(this, "用户名不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        if(TextUtils.isEmpty(phone.getText()) || !RegExUtil.isMobileNO(phone.getText().toString().trim())){
            Toast.makeText(this,"请正确填写手机号码",Toast.LENGTH_SHORT).show();
            return;
        }
        if (officeId <= 0) {
            Toast.makeText(this, "请选择科室", Toast.LENGTH_SHORT).show();
            return;
        }
        if (bookingDateTime == 0) {
            Toast.makeText(this, "请选择预约日期", Toast.LENGTH_SHORT).show();
            return;
        }

        Booking booking = new Booking();
        booking.setTruename(
                userName.getText().toString());
        booking.setUserid(
                String.valueOf(MedPreference.getMedUserId(this)));
        booking.setHospitalid(
                hid);
        booking.setBookingday(
                String.valueOf(bookingDateTime / 1000));
        booking.setOfficeid(
                String.valueOf(officeId));
        booking.setAge(
                userAge.getText().toString());
        booking.setMemo(
                remarks.getText().toString());
        booking.setBookuserid(
                docId);
        booking.setChatid(
                "0");
        booking.setTel(
                phone.getText().toString().trim());
        booking.setDoctormemo("0");
        // Flag 1 goes with the trimmed phone number. complete counts a BookingResult as a finished
        // booking only when its flag comes back as 1.
        booking.setIstelYanzheng(1);
        booking.switchType = 1;
        httpBusiness.request(this,booking,this);
        // The dialog is dismissed in complete or completeFailed, whichever ends the request.
        ProgressLoading.showProgressDlg("",this);

    }


    @Override
    public void complete(ResponseBean bean) {
        ProgressLoading.stopProgressDlg();
        // A result marked as failed shows the server's errorMsg, whatever its type.
        if(bean.isResult())
        {
            if(bean instanceof BookingResult)
            {
                int istel = ((BookingResult) bean).getIstelYanzheng();
                // A successful BookingResult with any other flag value leaves the screen open with
                // no message.
                if (istel == 1){
                    Toast.makeText(this,"预约成功",Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(this,BookingListActivity.class));
                    MixPanelUtil.getInstance(this).track("我的预约-提交预约");
                    finish();
                }
            }else if(bean instanceof MobileVerifyResult)
            {
                MobileVerifyResult.Verfy vMsg = ((MobileVerifyResult) bean).getMsg();
                setBookingCommitNoTel();
            }else if(bean instanceof OfficeListResult){
                // The result is stored in the field before initOfficeListData runs, because that
                // method reads the field and setOfficeName later reads office ids from it.
                officeList = (OfficeListResult)bean;
                initOfficeListData(officeList);
            }

        }else{
            Toast.makeText(this,bean.errorMsg,Toast.LENGTH_SHORT).show();
            if(bean instanceof BookingResult){

            }
        }

    }
    public void initBookingDate(){
        // All seven dates are offsets from one snapshot of the clock, so they keep its time of
        // day.
        long dateTime= System.currentTimeMillis();
        officeDates.clear();
        for (int i = 0 ;i<7; i++) {
            TimeUtil ti = new TimeUtil();
            TimeUtil.YDate date = ti.new YDate();
            // 86400000 ms is one day, so i runs from today (0) to six days ahead; for example, i =
            // 3 adds 259,200,000 ms.
            date.dateTime = 86400000L*i + dateTime;
            MLog.info("  date.dateTime:"+date.dateTime);
            date.dateFormatter = TimeUtil.getTimeFormat2(date.dateTime);
            officeDates.add(date.dateFormatter);
            yDates.add(date);
        }
        // The placeholder stays until a date is picked, and bookingDateTime stays 0 until then.
        dateTv.setText("请选择预约日期");
        NormalSpinerAdapter mAdatper = new NormalSpinerAdapter(this);
        mAdatper.refreshData(officeDates, 0);
        mSpinerPopWindowDate = new SpinerPopWindow(this, 1);
        mSpinerPopWindowDate.setAdatper(mAdatper);
        mSpinerPopWindowDate.setItemListener(this);
    }
    public void initOfficeListData(OfficeListResult list){
        officeNameList.clear();
        // Reads the officeList field, which complete sets to the same object just before calling,
        // rather than the list parameter.
        OfficeListResult.OfficeList[] oList = officeList.getMsg().toArray(new OfficeListResult.OfficeList[0]);
        int size = oList.length;
        // With more than one office the user picks from a popup, and with exactly one it is
        // selected outright. With none, officeId stays 0 and bookingCommit asks for an office.
        if(size > 1){
            office.setText("请选择");
            for (OfficeListResult.OfficeList item : oList) {
                officeNameList.add(item.getName());
            }
            // 设置office Spinner
            NormalSpinerAdapter mAdatper = new NormalSpinerAdapter(this);
            mAdatper.refreshData(officeNameList, 0);
            mSpinerPopWindowOffice = new SpinerPopWindow(this,0);
            mSpinerPopWindowOffice.setAdatper(mAdatper);
            mSpinerPopWindowOffice.setItemListener(this);
        }else if(size == 1){
            office.setText(oList[0].getName());
            officeId = oList[0].getId();
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void completeFailed(String error) {
        // A request that ends without a result bean logs and shows the error text, then dismisses
        // the progress dialog.
        MLog.info("completeFailed  error"+error);
        Toast.makeText(this,error,Toast.LENGTH_SHORT).show();
        ProgressLoading.stopProgressDlg();
    }

    @Override
    public ResponseBean getResultClass(int queryType) {
        // Maps a query type to the empty result bean to fill: 1 is a booking, 2 an office list, 3
        // a mobile verification. Any other type gets null.
        if(queryType == 1){
            return new BookingResult();
        }else if(queryType == 2){
            return new OfficeListResult();
        }else if(queryType == 3){
            return new MobileVerifyResult();
        }
        return null;
    }
    //点击屏幕空白区域隐藏软键盘
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch that reaches the activity rather than a child view hides the keyboard for the
        // name, age and remarks fields, and the event is reported as consumed.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(userName.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(userAge.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(remarks.getWindowToken(), 0);
        return true;
    }

}
