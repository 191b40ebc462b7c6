/*
 * A GridView that listens to its own scrolling. Each scroll callback stores the first visible
 * position, the visible count and the total count for callers to read. Each return to the idle
 * state notifies an optional listener.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.GridView;

/**
 * Description 自选股的GridView.
 */
public class MySelfStockGridView extends GridView implements AbsListView.OnScrollListener {

	/**
	 * These hold the values from the latest onScroll call and stay 0 until the first callback
	 * arrives.
	 */
	private int firstVisibleItem ;
	private int visibleItemCount ;
	private int totalItemCount ;

	private ScrollIdleListener scrollIdleListener;

	public MySelfStockGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public MySelfStockGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public MySelfStockGridView(Context context) {
		super(context);
		initView(context);
	}

	private void initView(Context context) {
		// Registering itself is what keeps the three position fields current. Another
		// setOnScrollListener call would replace it and stop both those updates and the idle
		// callback.
		setOnScrollListener(this);
		setCacheColorHint(0);
	}

	public int getFirstVisibleItem() {
		return firstVisibleItem;
	}

	public int getTotalItemCount() {
		return totalItemCount;
	}

	public int getVisibleItemCount(){
		return visibleItemCount;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		this.firstVisibleItem = firstVisibleItem;
		this.visibleItemCount = visibleItemCount;
		this.totalItemCount = totalItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Only the idle state is handled; the touch-scroll and fling states pass with no effect.
		switch (scrollState) {
			// 空闲状态
			case SCROLL_STATE_IDLE:
				if (scrollIdleListener != null) {
					scrollIdleListener.onScrollIdle();
				}
				break;
		}
	}

	public interface ScrollIdleListener {
		public void onScrollIdle();
	}

	public void setmScrollIdleListener(ScrollIdleListener scrollListener) {
		scrollIdleListener = scrollListener;
	}
}
