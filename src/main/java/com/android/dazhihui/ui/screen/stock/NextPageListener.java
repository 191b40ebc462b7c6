/*
 * On the Pankou screen's "next page" button, it switches the fragment to page-turning mode 0 and
 * runs one tick right away instead of waiting for the timer.
 */
package com.android.dazhihui.ui.screen.stock;

import android.view.View;

/**
 * 盘口页的“下一页”：逐笔翻过一页（onTimerTick 的翻页分支），定时刷新随后接着翻页。
 */
class NextPageListener implements View.OnClickListener {
    final PankouInformationFragment fragment;

    NextPageListener(PankouInformationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // The mode must be set before the tick, because onTimerTick chooses its branch from it;
        // later timer ticks keep that mode.
        fragment.mode = 0;
        fragment.onTimerTick();
    }
}
