/*
 * Lists the current user's bookings and opens BookingDetailActivity for a tapped row. onCreate
 * sets up the ListView with an inner adapter and sends a BookingList request with the device and
 * user ids. A progress dialog stays up until complete or completeFailed runs. complete replaces
 * the bookinglistItemArrayList field with the response list and notifies the adapter. The adapter
 * reads that field on every call, so rows and click positions refer to the same list.
 */
package com.valradex.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.githang.statusbar.StatusBarCompat;
import com.valradex.R;
import com.valradex.bean.BookingList;
import com.valradex.bean.BookingListResult;
import com.valradex.bean.Pipe;
import com.valradex.bean.ResponseBean;
import com.valradex.business.HttpBusiness;
import com.valradex.hichat.util.MLog;
import com.valradex.preference.MedPreference;
import com.valradex.utils.TimeUtil;
import com.valradex.view.ProgressLoading;

import java.util.ArrayList;

public class BookingListActivity extends BaseActivity implements View.OnClickListener,
                                                                 Pipe {
    private ImageView backBtn;
    private TextView BookingCommit;
    private HttpBusiness httpBusiness;
    private ListView bookingListView;
    private BookingListAdapter adapter;
    private BookingListResult bookingListResult;
    /**
     * complete replaces this list rather than refilling it. The adapter and the click handler both
     * read the field, so both see the new list.
     */
    private ArrayList<BookingListResult.BookinglistItem>
            bookinglistItemArrayList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bookinglist_layout);
        StatusBarCompat.setStatusBarColor(this,ContextCompat.getColor(this, R.color.toolbar_child_bg_color),true);
        initView();
        getBookingHistory();
    }

    private void initView() {
        backBtn = (ImageView) findViewById(R.id.toolbar_back);
        backBtn.setOnClickListener(this);

        //ListView初始化
        bookingListView = (ListView) findViewById(R.id.activity_booking_list);
        adapter = new BookingListAdapter();
        bookingListView.setAdapter(adapter);
        bookingListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions map straight into the field list. The id goes under the "booingId" key
                // that BookingDetailActivity reads.
                BookingListResult.BookinglistItem item = bookinglistItemArrayList.get(position);
                Intent intent = new Intent(BookingListActivity.this,BookingDetailActivity.class);
                intent.putExtra("booingId",item.getId());
                startActivity(intent);
            }
        });
    }

    private void getBookingHistory() {
        // The HttpBusiness singleton is fetched here, just before the request goes out.
        httpBusiness = HttpBusiness.getInstance();

        BookingList bookingList = new BookingList();
        bookingList.setDeviceid(MedPreference.getMedActivateId(this));
        bookingList.setUserid(String.valueOf(MedPreference.getMedUserId(this)));
        httpBusiness.request(this,bookingList,this);
        // complete and completeFailed both dismiss this dialog.
        ProgressLoading.showProgressDlg("",this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_back:
                finish();
                break;
        }
    }

    @Override
    public void complete(ResponseBean bean) {
        ProgressLoading.stopProgressDlg();
        if (bean.isResult()) {
            bookingListResult = (BookingListResult) bean;
            MLog.info("   bookingListResult"+bookingListResult.getMsg().size());
            bookinglistItemArrayList = bookingListResult.getMsg();
            // An empty list shows a toast and still refreshes the adapter, which clears the rows.
            if(bookinglistItemArrayList.size() == 0)
                Toast.makeText(this,"暂无预约",Toast.LENGTH_LONG).show();
            adapter.notifyDataSetChanged();
        } else {
            Toast.makeText(this, bean.errorMsg, Toast.LENGTH_LONG).show();
        }


    }

    @Override
    public void completeFailed(String error) {
        ProgressLoading.stopProgressDlg();
        MLog.info("completeFailed  error"+error);
        Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
    }

    @Override
    public ResponseBean getResultClass(int queryType) {
        // Any query type gets a BookingListResult, since only the booking list is requested here.
        return new BookingListResult();
    }

    class BookingListAdapter extends BaseAdapter {
        /**
         * The inflater comes from the enclosing activity, so the adapter needs no constructor
         * arguments.
         */
        private LayoutInflater inflater = (LayoutInflater) BookingListActivity.this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        public BookingListAdapter() {
        }

        @Override
        public int getCount() {
            // Reads the activity field on each call, so the count follows whatever list complete
            // last stored.
            return bookinglistItemArrayList.size();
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
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            ViewHolder holder;
            BookingListResult.BookinglistItem hospitalitem = bookinglistItemArrayList.get(position);
            // Rows are inflated once and then recycled. The ViewHolder stored in the view's tag
            // avoids repeated findViewById calls on recycled rows.
            if (convertView == null) {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.booking_item_layout, null);
                holder.hname = (TextView) view.findViewById(R.id.booking_item_hname);
                holder.status = (TextView) view.findViewById(R.id.booking_item_status);
                holder.time = (TextView) view.findViewById(R.id.booking_item_time);
                holder.department = (TextView) view.findViewById(R.id.booking_item_department);
                holder.bookingnumber = (TextView) view.findViewById(R.id.booking_item_bookingnumber);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                view = convertView;
            }
            holder.hname.setText(hospitalitem.getHname());

            // Status codes 1, 0 and 4 map to done, unprocessed and invalid. Any other code leaves
            // statusStr null, and null is passed to setText.
            int repType = hospitalitem.getBookingSucc();
            String statusStr = null;
            if(repType == 1){
                statusStr = "完成";
            }else if(repType == 0){
                statusStr = "未处理";
            }else if(repType == 4){
                statusStr = "无效";
            }

            holder.status.setText(statusStr);
            // bday is in seconds and is scaled to milliseconds for formatting.
            holder.time.setText(TimeUtil.getTimeFormat1(hospitalitem.getBday()*1000L));
            holder.department.setText(hospitalitem.getOname());
            if(TextUtils.isEmpty(hospitalitem.getNo())){
                // Uses the same fallback as BookingDetailActivity: with no server number, the
                // formatted creation time followed by the record id.
                holder.bookingnumber.setText(TimeUtil.getTimeFormat4(hospitalitem.getDateadd()*1000L)+ hospitalitem.getId() );
            }else{
                holder.bookingnumber.setText(hospitalitem.getNo());
            }

            return view;
        }

        /**
         * Holds a row's five text views so a recycled row is rebound without new lookups.
         */
        private class ViewHolder {
            TextView hname;
            TextView status;
            TextView time;
            TextView department;
            TextView bookingnumber;
        }

    }

}
