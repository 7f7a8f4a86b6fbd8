package com.belronor.android.weather.ui.adapter.locationsearch;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * The divider drawable under each row of a location list, from the left padding to the right edge.
 */
public class LocationItemDecoration extends RecyclerView.ItemDecoration {

    private final Drawable mDivider;
    private final int mLeftPadding;

    public LocationItemDecoration(Drawable divider, int leftPadding) {
        mDivider = divider;
        mLeftPadding = leftPadding;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, mDivider.getIntrinsicHeight());
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            int top = parent.getChildAt(i).getBottom();
            mDivider.setBounds(parent.getPaddingLeft() + mLeftPadding, top, right, top + mDivider.getIntrinsicHeight());
            mDivider.draw(canvas);
        }
    }
}
