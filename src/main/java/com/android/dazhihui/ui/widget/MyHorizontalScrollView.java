/*
 * Relays every horizontal scroll change to one optional listener, passing this view with the new
 * and old scroll offsets; setting a listener replaces the earlier one, and null turns reporting
 * off.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class MyHorizontalScrollView extends HorizontalScrollView {

	private ScrollViewListener scrollViewListener = null;

	public MyHorizontalScrollView(Context context) {
		super(context);
	}

	public MyHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MyHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// The superclass handles the change first, so the listener is called after the view's own
		// scroll handling has run.
		super.onScrollChanged(l, t, oldl, oldt);
		if (scrollViewListener != null) {
			scrollViewListener.onScrollChanged(this, l, t, oldl, oldt);
		}

	}

	public void setScrollViewListener(ScrollViewListener scrollViewListener) {
		this.scrollViewListener = scrollViewListener;
	}

	public interface ScrollViewListener {
		void onScrollChanged(MyHorizontalScrollView scrollView, int x, int y, int oldx, int oldy);
	}
}
