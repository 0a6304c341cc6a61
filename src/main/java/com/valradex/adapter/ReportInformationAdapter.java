/*
 * Lists report entries in a RecyclerView, each row showing a ReportInformationDetail's title and
 * content from the list given to the constructor. One layout serves every row. Holders look up the
 * two text views once, and onBindViewHolder copies the text in, logging both at debug level.
 */
package com.valradex.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valradex.R;
import com.valradex.bean.ReportInformationDetail;

import java.util.List;

public class ReportInformationAdapter extends RecyclerView.Adapter<ReportInformationAdapter.MyViewHolder>{

    private Context mContext;
    private List<ReportInformationDetail> mList;

    public ReportInformationAdapter(Context mContext, List<ReportInformationDetail> mList) {
        this.mContext = mContext;
        this.mList = mList;
        // Reads mList.size() for the log, so the list must be non-null when the adapter is
        // created.
        Log.d("ReportInformation", "ReportInformationAdapter...list size="+mList.size());
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).
                inflate(R.layout.layout_report_information, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        ReportInformationDetail reportInformationDetail = mList.get(position);
        Log.d("ReportInformation", "onBindViewHolder..title="+reportInformationDetail.getTitle()+";content="+reportInformationDetail.getContent());
        holder.tvTitle.setText(reportInformationDetail.getTitle());
        holder.tvContent.setText(reportInformationDetail.getContent());
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty. The list is held by reference, so the caller's changes
        // appear only after the caller notifies the adapter.
        return mList == null ? 0 : mList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView tvTitle;
        TextView tvContent;
        public MyViewHolder(View itemView) {
            super(itemView);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
            tvContent = (TextView) itemView.findViewById(R.id.tv_content);
        }
    }
}
