/*
 * Shows an office picker filled by OfficePresenter. initView hands the activity and the type_from
 * value to the picker, then asks the presenter to load offices for the stored address. The
 * presenter drives the progress bar through showProgress and hideProgress. It delivers the data
 * through valuePickerInit, which fills the picker and keeps the Offices object for getOffice.
 */
package com.valradex.activity;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.githang.statusbar.StatusBarCompat;
import com.valradex.R;
import com.valradex.choseoffice.ValuePicker;
import com.valradex.model.Offices;
import com.valradex.preference.MedPreference;
import com.valradex.presenter.IOfficePresenter;
import com.valradex.presenter.OfficePresenter;
import com.valradex.view.IOfficeView;

public class ChoseOfficeParentChildActivity extends BaseActivity implements IOfficeView {
    public static final String TAG = "ChoseOfficeParentChildActivity";

    private IOfficePresenter iOfficePresenter;
    private ValuePicker vpOffice;
    private Offices mOffices;

    private ImageView closeBtn;
    private TextView toolbarText;
    private ProgressBar progressBar;
    /**
     * Taken from the "event_type" extra, null when the extra is missing, and passed unchanged to
     * the picker's initialize.
     */
    private String umsEvent;
    /**
     * Taken from the "type_from" extra, 0 when the extra is missing, and passed to the picker in
     * setActivity.
     */
    private int typeFrom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chose_office_parent_child);
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.toolbar_child_bg_color), true);
        umsEvent = getIntent().getStringExtra("event_type");
        typeFrom = getIntent().getIntExtra("type_from", 0);

        initView();
    }

    private void initView() {
        closeBtn = findViewById(R.id.toolbar_back);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChoseOfficeParentChildActivity.this.finish();
            }
        });
        toolbarText = findViewById(R.id.toolbar_title);
        toolbarText.setText("选择科室");

        progressBar = findViewById(R.id.progressBar);

        vpOffice = findViewById(R.id.vp_office);
        // setActivity runs before the load starts, so the picker already has its activity when
        // valuePickerInit later calls initialize.
        vpOffice.setActivity(ChoseOfficeParentChildActivity.this, typeFrom);

        // 获取科室列表
        iOfficePresenter = new OfficePresenter(this);
        iOfficePresenter.loadingOffice(this, MedPreference.getAddrDetail(ChoseOfficeParentChildActivity.this));

    }

    /**
     * Returns null until the presenter has called valuePickerInit.
     */
    public Offices getOffice() {
        return mOffices;
    }

    @Override
    public void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress() {
        // INVISIBLE keeps the bar's layout space, unlike GONE.
        progressBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public void valuePickerInit(Offices offices) {
        mOffices = offices;
        vpOffice.initialize(offices, umsEvent);
    }
}
