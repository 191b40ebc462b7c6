/*
 * Stacks its children vertically from the top when it holds exactly two or three children and the
 * first is not GONE. Each child is placed at its measured size directly under the previous one, at
 * left 0. Any other child count, or a GONE first child, falls back to FrameLayout's overlapping
 * layout; measuring is left to FrameLayout.
 */
package com.android.dazhihui.ui.widget.stockchart;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class StockChartFrameLayout extends FrameLayout {

	/**
	 * 创建一个新的StockChartFrameLayout => StockChartFrameLayout(Context context)
	 * 
	 * @param context
	 */
	public StockChartFrameLayout(Context context) {
		this(context, null);
	}

	/**
	 * 创建一个新的StockChartFrameLayout =>
	 * StockChartFrameLayout(Context context, AttributeSet attrs)
	 * 
	 * @param context
	 * @param attrs
	 */
	public StockChartFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {

	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		if (getChildCount() == 2) {
			View subTabs = getChildAt(0);
			View doodads = getChildAt(1);
			if (subTabs.getVisibility() == View.GONE) {
				super.onLayout(changed, left, top, right, bottom);
			} else {
				subTabs.layout(0, 0, subTabs.getMeasuredWidth(),
						subTabs.getMeasuredHeight());
				// Example: a first child 48 px tall places the next child from 48 to 48 plus its
				// own measured height.
				doodads.layout(0, subTabs.getMeasuredHeight(),
						doodads.getMeasuredWidth(),
						subTabs.getMeasuredHeight() + doodads.getMeasuredHeight());
			}
		} else if (getChildCount() == 3) {
			View subTabs = getChildAt(0);
			View index_view = getChildAt(1);
			View doodads = getChildAt(2);
			if (subTabs.getVisibility() == View.GONE) {
				super.onLayout(changed, left, top, right, bottom);
			} else {
				subTabs.layout(0, 0, subTabs.getMeasuredWidth(),
						subTabs.getMeasuredHeight());
				index_view.layout(0, subTabs.getMeasuredHeight(),
						index_view.getMeasuredWidth(),
						subTabs.getMeasuredHeight() + index_view.getMeasuredHeight());
				doodads.layout(0, subTabs.getMeasuredHeight()
						+ index_view.getMeasuredHeight(), doodads.getMeasuredWidth(),
						subTabs.getMeasuredHeight() + index_view.getMeasuredHeight()
								+ doodads.getMeasuredHeight());
			}
		} else {
			super.onLayout(changed, left, top, right, bottom);
		}
	}

}
