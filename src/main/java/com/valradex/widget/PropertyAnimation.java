package com.valradex.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Expands and collapses a hidden panel by animating its height, and turns the arrow that toggles
 * it.
 */
public class PropertyAnimation {
    private static final long DURATION = 300;
    private Context context;

    public PropertyAnimation(Context context) {
        this.context = context;
    }

    /**
     * Shows the view and grows it from height 0 to the height it measures at the parent's width.
     */
    public void animateOpen(final View view) {
        view.setVisibility(View.VISIBLE);
        int width = ((View) view.getParent()).getWidth();
        int widthSpec = width > 0
                ? View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST)
                : View.MeasureSpec.makeMeasureSpec(context.getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.AT_MOST);
        view.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        ValueAnimator animator = createHeightAnimator(view, 0, view.getMeasuredHeight());
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Back to wrap_content, so later content changes still resize the panel.
                ViewGroup.LayoutParams params = view.getLayoutParams();
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                view.setLayoutParams(params);
            }
        });
        animator.start();
    }

    /**
     * Shrinks the view to height 0, then hides it (GONE) and restores its layout height.
     */
    public void animateClose(final View view) {
        ValueAnimator animator = createHeightAnimator(view, view.getHeight(), 0);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.GONE);
                ViewGroup.LayoutParams params = view.getLayoutParams();
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                view.setLayoutParams(params);
            }
        });
        animator.start();
    }

    /** Turns the arrow to point up (panel open). */
    public void animationIvOpen(ImageView imageView) {
        ObjectAnimator.ofFloat(imageView, "rotation", 0f, 180f).setDuration(DURATION).start();
    }

    /** Turns the arrow back to point down (panel closed). */
    public void animationIvClose(ImageView imageView) {
        ObjectAnimator.ofFloat(imageView, "rotation", 180f, 0f).setDuration(DURATION).start();
    }

    private ValueAnimator createHeightAnimator(final View view, int start, int end) {
        ValueAnimator animator = ValueAnimator.ofInt(start, end);
        animator.setDuration(DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ViewGroup.LayoutParams params = view.getLayoutParams();
                params.height = (Integer) animation.getAnimatedValue();
                view.setLayoutParams(params);
            }
        });
        return animator;
    }
}
