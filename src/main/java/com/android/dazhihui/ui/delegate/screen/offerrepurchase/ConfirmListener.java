/*
 * Confirm-dialog callback bound to one Shanghai offer-repurchase screen; pressing the dialog's
 * confirm button calls that screen's submitEntrust.
 */
package com.android.dazhihui.ui.delegate.screen.offerrepurchase;

import com.android.dazhihui.ui.widget.ConfirmDialog;

/**
 * 委托确认框的“确定”：发出委托。
 */
class ConfirmListener implements ConfirmDialog.ConfirmListener {
    private final OfferRepurchaseEntrustShanghai screen;

    ConfirmListener(OfferRepurchaseEntrustShanghai screen) {
        this.screen = screen;
    }

    @Override
    public void onListener() {
        screen.submitEntrust();
    }
}
