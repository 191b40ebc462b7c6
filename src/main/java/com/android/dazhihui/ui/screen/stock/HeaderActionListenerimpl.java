/*
 * Lets the header call MorningPostDetailScreen.OnChildClick and returns its result as the click's
 * handled flag.
 */
package com.android.dazhihui.ui.screen.stock;

import android.view.View;

import com.android.dazhihui.ui.widget.DzhHeader;

/**
 * 晨报详情页标题栏的点击：交给页面自己的 OnChildClick。
 */
class HeaderActionListenerimpl implements DzhHeader.TitleListener {
	final MorningPostDetailScreen screen;

	HeaderActionListenerimpl(MorningPostDetailScreen screen) {
		this.screen = screen;
	}

	@Override
	public boolean OnChildClick(View v) {
		return screen.OnChildClick(v);
	}
}
