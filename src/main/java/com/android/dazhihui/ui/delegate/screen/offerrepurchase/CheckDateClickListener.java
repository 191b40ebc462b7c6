/*
 * Click handler that asks the offer-repurchase screen to show its dialog with id 1;
 * ZhangwanCheckedListener attaches it to the date field or removes it.
 */
package com.android.dazhihui.ui.delegate.screen.offerrepurchase;

import android.view.View;

/**
 * 点终止日期：打开日期选择框（对话框 1）。
 */
class CheckDateClickListener implements View.OnClickListener {
    private final OfferRepurchaseEntrustShanghai screen;

    CheckDateClickListener(OfferRepurchaseEntrustShanghai screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(View v) {
        screen.showDialog(1);
    }
}
