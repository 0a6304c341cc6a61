package com.velvavan.tec.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valradex.man.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Container that shows one of four states: its own children (content), a progress spinner
 * (loading), an error text or an empty text. The three state views are added on first use.
 */
public class MultipleStatusView extends FrameLayout {

    private View loadingView;
    private View errorView;
    private View emptyView;
    private final List<View> contentViews = new ArrayList<View>();

    public MultipleStatusView(Context context) {
        super(context);
    }

    public MultipleStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultipleStatusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The children from the layout are the content.
        for (int i = 0; i < getChildCount(); i++) {
            contentViews.add(getChildAt(i));
        }
    }

    public final void showLoading() {
        if (loadingView == null) {
            loadingView = addStateView(new ProgressBar(getContext()));
        }
        show(loadingView);
    }

    public final void showError() {
        if (errorView == null) {
            errorView = addStateView(createText(R.string.multiple_status_error));
        }
        show(errorView);
    }

    public final void showEmpty() {
        if (emptyView == null) {
            emptyView = addStateView(createText(R.string.multiple_status_empty));
        }
        show(emptyView);
    }

    public final void showContent() {
        show(null);
    }

    private TextView createText(int textRes) {
        TextView textView = new TextView(getContext());
        textView.setText(textRes);
        textView.setGravity(Gravity.CENTER);
        return textView;
    }

    private View addStateView(View view) {
        addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return view;
    }

    /** Shows state (or the content when null) and hides the rest. */
    private void show(View state) {
        for (View content : contentViews) {
            content.setVisibility(state == null ? View.VISIBLE : View.GONE);
        }
        View[] states = {loadingView, errorView, emptyView};
        for (View view : states) {
            if (view != null) {
                view.setVisibility(view == state ? View.VISIBLE : View.GONE);
            }
        }
    }
}
