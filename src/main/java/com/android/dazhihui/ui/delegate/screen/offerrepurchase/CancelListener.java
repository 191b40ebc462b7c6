/*
 * Holds the Shanghai offer-repurchase entrust screen, and calls its clearOperateEdit when the
 * confirm dialog's cancel action fires.
 */
package com.android.dazhihui.ui.delegate.screen.offerrepurchase;

import com.android.dazhihui.ui.widget.ConfirmDialog;

/**
 * 委托确认框的“取消”：清空委托数量。
 */
class CancelListener implements ConfirmDialog.ConfirmListener {
    private final OfferRepurchaseEntrustShanghai screen;

    CancelListener(OfferRepurchaseEntrustShanghai screen) {
        this.screen = screen;
    }

    @Override
    public void onListener() {
        screen.clearOperateEdit();
    }
}
