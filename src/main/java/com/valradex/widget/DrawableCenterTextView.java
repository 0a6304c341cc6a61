package com.valradex.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * TextView that draws its left drawable and its text together in the middle of the view, instead
 * of the drawable at the left edge and the text centred in the remaining space.
 */
public class DrawableCenterTextView extends TextView {

    public DrawableCenterTextView(Context context) {
        super(context);
        init();
    }

    public DrawableCenterTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DrawableCenterTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * With a left drawable the text is laid out from the left, so the shift in onDraw centres
     * drawable and text together whatever gravity the layout gives.
     */
    private void init() {
        if (getCompoundDrawables()[0] != null) {
            setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawableLeft = getCompoundDrawables()[0];
        if (drawableLeft != null) {
            // Width of drawable + padding + text; the canvas is shifted so that block is centred.
            float textWidth = getPaint().measureText(getText().toString());
            float bodyWidth = drawableLeft.getIntrinsicWidth() + getCompoundDrawablePadding() + textWidth;
            float contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
            canvas.save();
            canvas.translate((contentWidth - bodyWidth) / 2f, 0);
            super.onDraw(canvas);
            canvas.restore();
            return;
        }
        super.onDraw(canvas);
    }
}
