/*
 * Lays out exactly two children as a vertical stack. The top child is measured to fill the given
 * height minus a fixed strip, so only that strip of the bottom child shows. The bottom child gets
 * up to a larger fixed height, and the reported height exceeds what is visible. With any other
 * child count it measures as a plain FrameLayout.
 */
package com.android.dazhihui.ui.widget.linkage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.android.dazhihui.R;

public class StockBondFrameLayout extends FrameLayout {

    private View topView;
    private View bottomView;

    public StockBondFrameLayout(Context context) {
        super(context);
    }

    public StockBondFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StockBondFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The top child sits at its own margins with its measured height. The bottom child starts
        // after the top's bottom margin plus its own top margin and stretches to this view's
        // bottom minus its bottom margin.
        if (getChildCount() == 2) {
            topView = getChildAt(0);
            LayoutParams params = (LayoutParams) topView.getLayoutParams();

            topView.layout(params.leftMargin, params.topMargin, right - left - params.rightMargin, params.topMargin + topView.getMeasuredHeight());


            bottomView = getChildAt(1);
            LayoutParams params2 = (LayoutParams) bottomView.getLayoutParams();

            bottomView.layout(params2.leftMargin, params.topMargin + topView.getMeasuredHeight() + params.bottomMargin + params2.topMargin, right - left - params2.rightMargin, bottom - top - params2.bottomMargin);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (getChildCount() == 2) {
            // 固定高度
            topView = getChildAt(0);
            LayoutParams params1 = (LayoutParams) topView.getLayoutParams();
            int topMargin = params1.topMargin + params1.bottomMargin;

            bottomView = getChildAt(1);
            LayoutParams params2 = (LayoutParams) bottomView.getLayoutParams();

            int screenHeight = MeasureSpec.getSize(heightMeasureSpec);

            // Example at 1px per dip with zero margins and an 800px height spec: the top gets
            // exactly 755px (800 minus 45) and the bottom at most 330px. This view then reports
            // 755 plus the bottom's height, up to 1085px.
            topView.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(screenHeight - getBottomDisplayHeight() - topMargin - params2.topMargin, MeasureSpec.EXACTLY));
            bottomView.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(getBottomTotalHeight(), MeasureSpec.AT_MOST));

            int allTopMargin = topMargin + (params2.topMargin + params2.bottomMargin);

            // Width follows the spec size. Height sums both measured heights and all four vertical
            // margins, whatever the height spec mode.
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), topView.getMeasuredHeight() + bottomView.getMeasuredHeight() + allTopMargin);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Strip of the bottom child left visible; it is subtracted from the top child's height.
     */
    private int getBottomDisplayHeight() {
        return getContext().getResources().getDimensionPixelOffset(R.dimen.dip45);
    }

    /**
     * Upper bound for the bottom child's measured height.
     */
    private int getBottomTotalHeight() {
        return getContext().getResources().getDimensionPixelOffset(R.dimen.dip330);
    }
}
