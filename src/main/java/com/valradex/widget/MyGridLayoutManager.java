/*
 * Grid layout manager that measures its own height as the sum of one item height per row, so the
 * RecyclerView's height covers every row rather than depending on the parent.
 */
package com.valradex.widget;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class MyGridLayoutManager extends GridLayoutManager {
    public MyGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public MyGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        // Every item is fetched and measured, but only the first item of each row adds height. For
        // example, 7 items with span 3 add positions 0, 3 and 6. The width is taken as the spec
        // size.
        int itemCount = getItemCount();
        int height = 0;
        for (int i = 0; i < itemCount; i++) {
            View item = recycler.getViewForPosition(i);
            measureChild(item, 0, 0);
            if (i % getSpanCount() == 0) {
                height += getDecoratedMeasuredHeight(item);
            }
        }
        setMeasuredDimension(View.MeasureSpec.getSize(widthSpec), height);
    }
}
