package com.valradex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valradex.R;

/**
 * Row of tappable stars. Tapping star n (1 based) fills stars 1..n and reports n to the listener;
 * the evaluation dialogs read 1 to 4 as bad, fair, satisfied and very satisfied.
 */
public class RatingBarView extends LinearLayout {

    public interface OnRatingListener {
        /**
         * @param sender the RatingBarView that was tapped
         * @param ratingScore number of filled stars, 1 to the star count
         */
        void onRating(Object sender, int ratingScore);
    }

    private static final int STAR_COUNT = 4;
    private OnRatingListener onRatingListener;
    private int starCount;

    public RatingBarView(Context context) {
        super(context);
        init(context);
    }

    public RatingBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        int size = (int) (32 * context.getResources().getDisplayMetrics().density);
        int margin = (int) (4 * context.getResources().getDisplayMetrics().density);
        for (int i = 0; i < STAR_COUNT; i++) {
            ImageView star = new ImageView(context);
            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(margin, 0, margin, 0);
            star.setLayoutParams(params);
            star.setImageResource(R.drawable.screens_star_off);
            final int score = i + 1;
            star.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setStar(score);
                    if (onRatingListener != null) {
                        onRatingListener.onRating(RatingBarView.this, score);
                    }
                }
            });
            addView(star);
        }
    }

    public void setOnRatingListener(OnRatingListener onRatingListener) {
        this.onRatingListener = onRatingListener;
    }

    /**
     * Disabling also disables the stars, so a given rating can no longer be changed.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setEnabled(enabled);
        }
    }

    private void setStar(int count) {
        starCount = count;
        for (int i = 0; i < getChildCount(); i++) {
            ((ImageView) getChildAt(i)).setImageResource(i < starCount ? R.drawable.screens_star_on : R.drawable.screens_star_off);
        }
    }
}
