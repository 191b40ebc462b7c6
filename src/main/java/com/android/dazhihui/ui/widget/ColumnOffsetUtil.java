package com.android.dazhihui.ui.widget;

public final class ColumnOffsetUtil {

	/**
	 * 根据scrollX 得到固定列的偏移值 最小为0
	 * @param contentScrollListener
	 * @param scrollX
	 */
	public static int leadingColumnOffset(TableLayoutGroup.ContentScrollListener contentScrollListener,
			final int scrollX) {
		// 最小为0
		return Math.max(scrollX - 5, 0);
	}
}
