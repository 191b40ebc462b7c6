/*
 * A LinearLayout that answers DzhRefreshLayout's top-edge and bottom-edge queries by passing them
 * to a listener supplied through setOnScrollPeakListener, so the edge logic lives with whoever
 * sets that listener.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

public class MyLinearLayout extends LinearLayout implements DzhRefreshLayout.ScrollEdgeCallback {
	private DzhRefreshLayout.ScrollEdgeCallback peakListener;

	public MyLinearLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MyLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater.from(context);
	}

	@Override
	public boolean isTopReached() {
		if (peakListener != null) {
			return peakListener.isTopReached();
		}
		// With no listener, both edge checks report false, meaning neither edge counts as reached.
		return false;
	}

	@Override
	public boolean isBottomReached() {
		if (peakListener != null) {
			return peakListener.isBottomReached();
		}
		return false;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	/**
	 * Replaces any earlier listener; passing null brings back the false answers.
	 */
	public void setOnScrollPeakListener(DzhRefreshLayout.ScrollEdgeCallback listener) {
		peakListener = listener;
	}
}
