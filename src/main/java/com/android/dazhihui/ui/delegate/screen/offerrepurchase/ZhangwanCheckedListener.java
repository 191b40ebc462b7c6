/*
 * Checkbox handler that decides whether tapping the date field opens the picker.
 */
package com.android.dazhihui.ui.delegate.screen.offerrepurchase;

import android.widget.CompoundButton;

/**
 * 勾选后终止日期可点开日期选择框，取消勾选则不能改日期。
 */
class ZhangwanCheckedListener implements CompoundButton.OnCheckedChangeListener {
    private final OfferRepurchaseEntrustShanghai screen;

    ZhangwanCheckedListener(OfferRepurchaseEntrustShanghai screen) {
        this.screen = screen;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Passing null removes the click listener, so a tap does nothing while unchecked; the
        // screen's shared checkDateClickListener is reattached on check.
        screen.dateEdit.setOnClickListener(isChecked ? screen.checkDateClickListener : null);
    }
}
