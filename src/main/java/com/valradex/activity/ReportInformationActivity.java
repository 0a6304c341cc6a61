/*
 * Shows a fixed list of reporting channels, made by pairing each title with the content at the
 * same index and displaying the pairs in a vertical RecyclerView.
 */
package com.valradex.activity;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.githang.statusbar.StatusBarCompat;
import com.valradex.R;
import com.valradex.adapter.ReportInformationAdapter;
import com.valradex.bean.ReportInformationDetail;

import java.util.ArrayList;
import java.util.List;

public class ReportInformationActivity extends BaseActivity {

    private ImageView back;
    private RecyclerView recyclerView;
    private ReportInformationAdapter adapter;
    /**
     * Parallel to contents: entry i of each array forms one list row.
     */
    private String[] titles = {"一、违法和不良信息举报电话:","二、举报邮箱:"};
    private String[] contents = {"13800000000", "report@mail.example\n\n以上渠道均可投诉举报,互联网违法和不良信息等相关问题！"};
    private List<ReportInformationDetail> list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_information);
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.toolbar_child_bg_color), true);
        // Runs before initData, which needs recyclerView to be looked up first.
        initView();
        initData();
    }

    private void initData() {
        // The loop is bounded by titles.length, so contents must have at least as many entries as
        // titles, or the access throws.
        for (int i = 0; i < titles.length; i++) {
            ReportInformationDetail detail = new ReportInformationDetail();
            detail.setTitle(titles[i]);
            detail.setContent(contents[i]);
            list.add(detail);
        }
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        adapter = new ReportInformationAdapter(this, list);
        recyclerView.setAdapter(adapter);
    }

    private void initView() {
        recyclerView = (RecyclerView) findViewById(R.id.recycle_view);
        back = (ImageView) findViewById(R.id.toolbar_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
