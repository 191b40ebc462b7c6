/*
 * On the Pankou screen's "previous page" button, it sets mode 3 and runs one tick immediately, so
 * the list returns to the latest trades and later ticks keep following them.
 */
package com.android.dazhihui.ui.screen.stock;

import android.view.View;

/**
 * 盘口页的“上一页”：回到最新的一页逐笔（表头为最新），定时刷新随后跟着最新成交（mode 3）。
 */
class PreviousPageListener implements View.OnClickListener {
    final PankouInformationFragment fragment;

    PreviousPageListener(PankouInformationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Setting the mode before the tick decides which branch onTimerTick takes, now and on
        // every later tick.
        fragment.mode = 3;
        fragment.onTimerTick();
    }
}
