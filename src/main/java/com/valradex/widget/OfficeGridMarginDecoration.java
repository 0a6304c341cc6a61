/*
 * Item decoration that gives every grid item the same pixel margin on all four sides, read once
 * from a dimension resource, so neighbouring items sit twice that margin apart.
 */
package com.valradex.widget;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.valradex.R;

public class OfficeGridMarginDecoration extends RecyclerView.ItemDecoration {

    private int margin;

    public OfficeGridMarginDecoration(Context context) {
        margin = context.getResources().getDimensionPixelSize(R.dimen.office_grid_item_margin);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(margin, margin, margin, margin);
    }
}
