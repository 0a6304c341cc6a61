package com.velvavan.tec.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valradex.man.R;

import mvp.BasePresenter;
import mvp.BaseView;

/**
 * Screen with a title bar holding a back button and a title. The subclass supplies its content
 * layout and presenter; onCreate then runs initViews, initEvents and loadInitialPage in that
 * order.
 */
public abstract class BackBaseActivity<V extends BaseView, P extends BasePresenter<V>> extends AppCompatActivity {

    protected P presenter;
    private TextView titleView;

    /** Content layout, shown under the title bar. */
    protected abstract int getLayoutResId();

    protected abstract P createPresenter();

    /** Finds the content views; runs after the content layout is set. */
    protected abstract void initViews();

    protected abstract void initEvents();

    /** Starts loading what the screen shows. */
    protected abstract void loadInitialPage();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_back_base);
        ViewGroup content = (ViewGroup) findViewById(R.id.back_base_content);
        LayoutInflater.from(this).inflate(getLayoutResId(), content, true);
        titleView = (TextView) findViewById(R.id.back_base_title);
        findViewById(R.id.back_base_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        presenter = createPresenter();
        initViews();
        initEvents();
        loadInitialPage();
    }

    public void setTitleText(String title) {
        titleView.setText(title);
    }
}
