/*
 * Grid layout manager whose onMeasure estimates the RecyclerView's size from its items rather than
 * leaving sizing to the base class. For each item, onMeasure calls measureItemView, which fills
 * the shared childSize array with the first item's size plus margins. onMeasure adds one cell per
 * span group along the scroll axis, and the cross size comes from the first pass.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class FullyGridLayoutManager extends GridLayoutManager {
    /**
     * Scratch output of measureItemView: [0] is width and [1] is height, both including margins.
     * It keeps its previous values when measuring is skipped or fails.
     */
    public int[] childSize = new int[2];

    public FullyGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    /**
     * Measures the view for position 0 whatever position is passed, and only when position is
     * below the item count and the state has items. Any exception is printed and outSize is left
     * unchanged.
     */
    private void measureItemView(RecyclerView.Recycler recycler, int position, int widthSpec, int heightSpec, int[] outSize, RecyclerView.State state) {
        View firstView;
        try {
            if (position < getItemCount() && state.getItemCount() > 0 && (firstView = recycler.getViewForPosition(0)) != null) {
                RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) firstView.getLayoutParams();
                firstView.measure(ViewGroup.getChildMeasureSpec(widthSpec, getPaddingLeft() + getPaddingRight(), lp.width), ViewGroup.getChildMeasureSpec(heightSpec, getPaddingTop() + getPaddingBottom(), lp.height));
                outSize[0] = firstView.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
                outSize[1] = firstView.getMeasuredHeight() + lp.bottomMargin + lp.topMargin;
                // The measured view goes back to the recycler so layout can reuse it.
                recycler.recycleView(firstView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override // androidx.recyclerview.widget.GridLayoutManager, androidx.recyclerview.widget.LinearLayoutManager, androidx.recyclerview.widget.RecyclerView.LayoutManager
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        int widthSpecMode = View.MeasureSpec.getMode(widthSpec);
        int heightSpecMode = View.MeasureSpec.getMode(heightSpec);
        int widthSize = View.MeasureSpec.getSize(widthSpec);
        int heightSize = View.MeasureSpec.getSize(heightSpec);
        int count = getItemCount();
        int spanCount = getSpanCount();
        int width = 0;
        int height = 0;
        for (int i = 0; i < count; i++) {
            // Specs are built with mode 0, which is MeasureSpec.UNSPECIFIED.
            measureItemView(recycler, i, View.MeasureSpec.makeMeasureSpec(i, 0), View.MeasureSpec.makeMeasureSpec(i, 0), this.childSize, state);
            if (getOrientation() == 0) {
                // Orientation 0 is horizontal: one column width is added per span group.
                if (i % spanCount == 0) {
                    width += this.childSize[0];
                }
                if (i == 0) {
                    height = this.childSize[1];
                }
            } else {
                // Vertical: one row per span group. For example, 7 items with spanCount 3 hit i =
                // 0, 3 and 6, giving a height of 3 × childSize[1].
                if (i % spanCount == 0) {
                    height += this.childSize[1];
                }
                if (i == 0) {
                    width = this.childSize[0];
                }
            }
        }
        // An EXACTLY spec keeps its size; AT_MOST and UNSPECIFIED both take the summed size, even
        // if it exceeds an AT_MOST limit.
        setMeasuredDimension(widthSpecMode == View.MeasureSpec.EXACTLY ? widthSize : width, heightSpecMode == View.MeasureSpec.EXACTLY ? heightSize : height);
    }
}
