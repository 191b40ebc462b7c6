/*
 * Linear layout manager whose onMeasure sums a per-item size along its orientation, so a wrapped
 * RecyclerView is sized to hold every item. For each item, measureItemView fills the private
 * childSize array with the size of the view at position 0 plus margins. The cross size is taken
 * from the first pass.
 */
package com.android.dazhihui.ui.widget;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class FullyLinearLayoutManager extends LinearLayoutManager {
    /**
     * Reused for each item: [0] is width and [1] is height, both with margins. A failed measure
     * leaves the last values in place.
     */
    private int[] childSize = new int[2];

    /**
     * Passes a null Context to LinearLayoutManager. The constructor is protected, so only
     * subclasses and this package can construct the class.
     */
    protected FullyLinearLayoutManager() {
        super(null);
    }

    /**
     * Unlike the grid version, there is no check against the item count. Any exception from
     * fetching or measuring the view is printed and ignored.
     */
    private void measureItemView(RecyclerView.Recycler recycler, int position, int widthSpec, int heightSpec, int[] outSize) {
        try {
            View firstView = recycler.getViewForPosition(0);
            if (firstView != null) {
                RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) firstView.getLayoutParams();
                firstView.measure(ViewGroup.getChildMeasureSpec(widthSpec, getPaddingLeft() + getPaddingRight(), lp.width), ViewGroup.getChildMeasureSpec(heightSpec, getPaddingTop() + getPaddingBottom(), lp.height));
                outSize[0] = firstView.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
                outSize[1] = firstView.getMeasuredHeight() + lp.bottomMargin + lp.topMargin;
                recycler.recycleView(firstView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override // androidx.recyclerview.widget.LinearLayoutManager, androidx.recyclerview.widget.RecyclerView.LayoutManager
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        int widthSpecMode = View.MeasureSpec.getMode(widthSpec);
        int heightSpecMode = View.MeasureSpec.getMode(heightSpec);
        int widthSize = View.MeasureSpec.getSize(widthSpec);
        int heightSize = View.MeasureSpec.getSize(heightSpec);
        int width = 0;
        int height = 0;
        // Each item adds the same first-item size. For example, 5 items 120 px tall in vertical
        // orientation measure 600 px.
        for (int i = 0; i < getItemCount(); i++) {
            measureItemView(recycler, i, View.MeasureSpec.makeMeasureSpec(i, 0), View.MeasureSpec.makeMeasureSpec(i, 0), this.childSize);
            // Orientation 0 is horizontal: widths add up and the height comes from the first pass.
            if (getOrientation() == 0) {
                width += this.childSize[0];
                if (i == 0) {
                    height = this.childSize[1];
                }
            } else {
                height += this.childSize[1];
                if (i == 0) {
                    width = this.childSize[0];
                }
            }
        }
        // Only EXACTLY specs override the summed size.
        setMeasuredDimension(widthSpecMode == View.MeasureSpec.EXACTLY ? widthSize : width, heightSpecMode == View.MeasureSpec.EXACTLY ? heightSize : height);
    }
}
