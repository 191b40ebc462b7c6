/*
 * Callbacks that report Enter-key searches and tapped result rows.
 */
package com.android.dazhihui.ui.delegate.screen.fundnew.history;

// 自定义一个接口, 通过这个接口来监听搜索事件
public interface OnSearchListener {

	void onSearch(String keyword);

	void onItemSelected(String name, String code, String status);
}
