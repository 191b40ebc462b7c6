/*
 * Supplies a tab's title and its unselected and selected icon resources.
 */
package com.android.dazhihui.ui.widget;

public interface TabInfo {
	
	/**
	 * 标签栏显示的标题
	 */
	String getTabTitle();
	/**
	 * 未选中的图片资源
	 */
	int getTabUnselectedIcon();
	/**
	 * 选中的图片资源
	 */
	int getTabSelectedIcon();
}
