/*
 * Lists the user's saved items and opens a chosen one in X5BrowserActivity. Every onResume sends a
 * ContainingList request for the stored user id through HttpBusiness and shows a loading dialog.
 * This activity, as the Pipe, receives the reply: getResultClass supplies the ContainingListResult
 * to parse into, complete swaps in the returned list and share host, and completeFailed reports
 * errors. The inner adapter reads the activity's list field directly, so replacing that field and
 * notifying the adapter is how a new reply reaches the screen.
 */
package com.valradex.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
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
import com.valradex.BuildConfig;
import com.valradex.Data.MedUrl;
import com.valradex.R;
import com.valradex.app.MyVolley;
import com.valradex.bean.ContainingList;
import com.valradex.bean.ContainingListResult;
import com.valradex.bean.Pipe;
import com.valradex.bean.ResponseBean;
import com.valradex.business.HttpBusiness;
import com.valradex.hichat.util.MLog;
import com.valradex.preference.MedPreference;
import com.valradex.utils.TimeUtil;
import com.valradex.view.ProgressLoading;
import com.valradex.widget.CircularNetworkImageView;

import java.util.ArrayList;

public class ContainingBoxActivity extends BaseActivity implements View.OnClickListener,Pipe{

    private ListView listView;
    private ImageView backBtn;
    private ContainingBoxAdapter adapter;
    /**
     * Starts empty so the adapter reports zero rows before the first reply. complete replaces the
     * whole list rather than adding to it.
     */
    private ArrayList<ContainingListResult.ContainingListItem> containingListItemArrayList = new ArrayList<>();
    private ContainingListResult listResult;
    private HttpBusiness httpBusiness;

    private String shareMainUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_containinglist_layout);
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this,R.color.toolbar_child_bg_color),true);
        initView();
    }

    private void initView() {
        backBtn = (ImageView)findViewById(R.id.toolbar_back);
        backBtn.setOnClickListener(this);
        listView = (ListView)findViewById(R.id.activity_containing_list);
        adapter = new ContainingBoxAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Type 1 opens the consultation page with qtype. Type 2 opens the encyclopedia
                // page with its two valradex type values. Any other type does nothing on click.
                int i = containingListItemArrayList.get(position).getTypenum();
                if (i==1){
                    Intent intent = new Intent(ContainingBoxActivity.this, X5BrowserActivity.class);
                    // Example: with typeid 12 and qtype 3, the URL is the host, then the
                    // consultation path from MedUrl, then "12&appid=" plus the build's APPID plus
                    // "&qtype=3".
                    intent.putExtra(
                            "html5url",
                            "http://"+shareMainUrl+MedUrl.REQUEST_CONTAINING_URL_ZIXUN
                                    +containingListItemArrayList.get(position).getTypeid()+"&appid=" + BuildConfig.APPID   +"&qtype="+containingListItemArrayList.get(position).getQtype());
                    ContainingBoxActivity.this.startActivity(intent);
                }else if (i==2){
                    Intent intent = new Intent(ContainingBoxActivity.this, X5BrowserActivity.class);
                    intent.putExtra(
                            "html5url",
                            "http://"+shareMainUrl+MedUrl.REQUEST_CONTAINING_URL_BAIKE
                                    +containingListItemArrayList.get(position).getTypeid()+"&appid=" + BuildConfig.APPID+"&medapptype="+containingListItemArrayList.get(position).getValradex_type()   +"&mepappChildType="+containingListItemArrayList.get(position).getValradex_child_type());
                    startActivity(intent);
                }
            }
        });

    }

    private void getContainingList() {
        // The singleton is fetched on each call, because the first call comes from onResume rather
        // than onCreate.
        httpBusiness = HttpBusiness.getInstance();
        ContainingList list = new ContainingList();
        list.setUserid(String.valueOf(MedPreference.getMedUserId(this)));
        httpBusiness.request(this, list, this);
        // The dialog is shown after the request is sent; complete and completeFailed both stop it.
        ProgressLoading.showProgressDlg("", this);

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.toolbar_back) {
            finish();
        }
    }

    @Override
    public void complete(ResponseBean response) {
        MLog.info("complete  owner" + response);
        ProgressLoading.stopProgressDlg();
        if (response.isResult()) {
            // The cast holds because getResultClass always returns a ContainingListResult for this
            // pipe.
            listResult = (ContainingListResult)response;
            containingListItemArrayList = listResult.getData();
            shareMainUrl = listResult.getShareurl();
            // An empty list still notifies the adapter below, so rows from an earlier reply are
            // cleared.
            if(containingListItemArrayList.size() == 0){
                Toast.makeText(this, "暂无收藏", Toast.LENGTH_LONG).show();
            }
            adapter.notifyDataSetChanged();
        } else {
            Toast.makeText(this, response.errorMsg, Toast.LENGTH_LONG).show();
        }

    }


    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume refreshes the list after the user returns from the browser
        // page.
        getContainingList();
    }

    @Override
    public void completeFailed(String error) {
        ProgressLoading.stopProgressDlg();
        MLog.info("completeFailed  error" + error);
        Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
    }

    @Override
    public ResponseBean getResultClass(int typeId) {
        // typeId is ignored, so every reply is parsed as a ContainingListResult.
        return new ContainingListResult();
    }

    /**
     * An inner class, so it can read the activity's current list. getCount and getView always
     * index the field itself, not a copy.
     */
    class ContainingBoxAdapter extends BaseAdapter{
        private LayoutInflater inflater;

        public ContainingBoxAdapter(){
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return containingListItemArrayList.size();
        }

        @Override
        public Object getItem(int position) {
            // Rows are identified by position only; the click handler reads the list field
            // directly rather than calling getItem.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            ContainingListResult.ContainingListItem containingListItem = containingListItemArrayList.get(position);

            // A new row is inflated only when the ListView has none to reuse, and its child views
            // are cached in a ViewHolder stored as the tag.
            if(convertView == null){
                holder  = new ViewHolder();
                convertView = inflater.inflate(R.layout.containing_item_layout,null);
                holder.type = (TextView)convertView.findViewById(R.id.containing_item_type);
                holder.time = (TextView)convertView.findViewById(R.id.containing_item_time);
                holder.pic = (CircularNetworkImageView)convertView.findViewById(R.id.containing_item_icon);
                holder.title = (TextView)convertView.findViewById(R.id.containing_item_title);
                convertView.setTag(holder);
            }else {
                holder = (ViewHolder)convertView.getTag();
            }
            holder.title.setText(containingListItem.getTitle());
            holder.type.setText(containingListItem.getType());

            // The picture is hidden when there is no picture key, which keeps a recycled row from
            // showing a previous item's picture.
            if(containingListItem.getPickey() != null){
                String url = MedUrl.URL_NAMESPACE_IMAGE
                        + "?key=" + containingListItem.getPickey()
                        + "&type=150"
                        + MedUrl.GET_IMAGE_VERSION_CODE;
                holder.pic.setImageUrl(url, MyVolley.getImageLoader());
                holder.pic.setVisibility(View.VISIBLE);
            }else {
                holder.pic.setVisibility(View.GONE);
            }


            // The item's add time is formatted through TimeUtil.
            holder.time.setText(TimeUtil.getCurrentFormatTime(containingListItem.getDataadd()));



            return convertView;
        }

        private class ViewHolder{
            TextView type;
            TextView time;
            TextView title;
            CircularNetworkImageView pic;
        }
    }
}
