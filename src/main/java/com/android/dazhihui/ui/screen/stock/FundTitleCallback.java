/*
 * Forwards the title bar's switch flag unchanged to FundScreen.switchFund.
 */
package com.android.dazhihui.ui.screen.stock;

import com.android.dazhihui.ui.widget.FundTitle;

/**
 * 基金页标题行的上一只 / 下一只：换到列表里相邻的基金。
 */
class FundTitleCallback implements FundTitle.TitleCallback {
    final FundScreen screen;

    FundTitleCallback(FundScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onSwitch(int flag) {
        screen.switchFund(flag);
    }
}
