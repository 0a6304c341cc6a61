package com.valradex.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valradex.R;
import com.valradex.activity.X5BrowserActivity;
import com.valradex.adapter.HealthInfoAdapter;
import com.valradex.model.HealthInfos;
import com.valradex.presenter.HealthInfoListPresenter;
import com.valradex.presenter.IHealthInfoListPresenter;
import com.valradex.view.IHealthInfoView;

/**
 * Health tab: list of health news and ads from the server, loaded page by page with the "more"
 * row at its end; a row opens its article in the browser screen.
 */
public class MainHealthX5Fragment extends Fragment implements IHealthInfoView {

    /** News of every department. */
    private static final String QTYPE_ALL = "0";

    private IHealthInfoListPresenter presenter;
    private HealthInfos healthInfos;
    private HealthInfoAdapter adapter;
    private ListView listView;
    private ProgressBar progressBar;
    private View footView;
    private ProgressBar footProgressBar;
    private TextView footText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_health_x5, container, false);
        listView = (ListView) view.findViewById(R.id.main_health_listview);
        progressBar = (ProgressBar) view.findViewById(R.id.main_health_progress);

        footView = inflater.inflate(R.layout.item_main_health_foot, listView, false);
        footProgressBar = (ProgressBar) footView.findViewById(R.id.main_health_foot_progress);
        footText = (TextView) footView.findViewById(R.id.main_health_foot_text);
        footView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMore();
            }
        });
        listView.addFooterView(footView, null, false);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (healthInfos == null || position >= healthInfos.getNews_list().size()) {
                    return;
                }
                HealthInfos.Info info = healthInfos.getNews_list().get(position);
                if (!TextUtils.isEmpty(info.getUrl())) {
                    Intent intent = new Intent(getActivity(), X5BrowserActivity.class);
                    intent.putExtra("html5url", info.getUrl());
                    startActivity(intent);
                }
            }
        });

        presenter = new HealthInfoListPresenter(this);
        presenter.loadingHealthList(getActivity(), QTYPE_ALL, 0);
        return view;
    }

    /** Asks for the rows after those already shown. */
    private void loadMore() {
        int offset = healthInfos == null ? 0 : healthInfos.getNews_list().size();
        presenter.loadingHealthList(getActivity(), QTYPE_ALL, offset);
    }

    @Override
    public void showProgress() {
        // The first page shows the big spinner; later pages only the one in the "more" row.
        if (healthInfos == null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * A loaded page: the first one becomes the list, later ones are appended.
     */
    @Override
    public void notifyDataChangeToAdapter(HealthInfos dListBean) {
        hideProgress();
        if (dListBean.getNews_list() == null) {
            return;
        }
        if (healthInfos == null) {
            setHealthListAdapter(dListBean);
        } else {
            healthInfos.getNews_list().addAll(dListBean.getNews_list());
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void footLoadingDataShowProgress() {
        footProgressBar.setVisibility(View.VISIBLE);
        footText.setText(R.string.main_health_loading);
    }

    @Override
    public void footLoadingDataHideProgress() {
        hideProgress();
        footProgressBar.setVisibility(View.GONE);
        footText.setText(R.string.main_health_more);
    }

    @Override
    public void setHealthListAdapter(HealthInfos infos) {
        healthInfos = infos;
        adapter = new HealthInfoAdapter(getActivity(), healthInfos);
        listView.setAdapter(adapter);
    }
}
