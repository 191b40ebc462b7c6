/*
 * Passes its type to FlagListener and, on each flag change, calls initData on the news tab it was
 * built with.
 */
package com.android.dazhihui.ui.screen.stock;

import com.android.dazhihui.ui.widget.adv.FlagListener;

/** 资讯页签登记的刷新标记：标记变化时重新取栏目配置（过期或未取到时才请求） */
public class FlagRefreshListener extends FlagListener {
	private final NewsListRight fragment;

	public FlagRefreshListener(NewsListRight fragment, int type) {
		super(type);
		this.fragment = fragment;
	}

	@Override
	public void onFlagChanged() {
		fragment.initData();
	}
}
