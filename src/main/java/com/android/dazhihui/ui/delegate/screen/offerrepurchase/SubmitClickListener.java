/*
 * Submit button handler bound to one offer-repurchase screen; the click goes to confirmEntrust,
 * not straight to submitEntrust.
 */
package com.android.dazhihui.ui.delegate.screen.offerrepurchase;

import android.view.View;

/**
 * 报价回购委托页的“提交”：弹出委托确认。
 */
class SubmitClickListener implements View.OnClickListener {
    private final OfferRepurchaseEntrustShanghai screen;

    SubmitClickListener(OfferRepurchaseEntrustShanghai screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(View v) {
        screen.confirmEntrust();
    }
}
