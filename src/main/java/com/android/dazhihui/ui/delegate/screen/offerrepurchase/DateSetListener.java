/*
 * Date picker callback that stores the chosen year, month and day in the offer-repurchase screen's
 * fields, then calls updateDateEdit to show them.
 */
package com.android.dazhihui.ui.delegate.screen.offerrepurchase;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

/**
 * 终止日期选择后写回页面：选择器的月份从 0 起，页面上的从 1 起。
 */
class DateSetListener implements DatePickerDialog.OnDateSetListener {
    private final OfferRepurchaseEntrustShanghai screen;

    DateSetListener(OfferRepurchaseEntrustShanghai screen) {
        this.screen = screen;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        screen.year = year;
        // Example: picking March arrives as 2 and is stored as 3.
        screen.month = monthOfYear + 1;
        screen.day = dayOfMonth;
        screen.updateDateEdit();
    }
}
