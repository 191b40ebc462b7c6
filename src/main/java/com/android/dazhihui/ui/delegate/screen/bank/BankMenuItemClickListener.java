/*
 * Opens the bank-transfer menu function that the user taps, looked up by the tapped entry's name.
 */
package com.android.dazhihui.ui.delegate.screen.bank;

import android.view.View;
import android.widget.AdapterView;

/**
 * 银证转账“更多”菜单的点击：去掉条目前的序号，按菜单名打开对应功能。
 */
class BankMenuItemClickListener implements AdapterView.OnItemClickListener {
    private final BankMoreMenu menu;

    BankMenuItemClickListener(BankMoreMenu menu) {
        this.menu = menu;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String name = (String) parent.getItemAtPosition(position);
        // Drops everything up to the first dot, so "3.转账" becomes "转账". With no dot, indexOf gives
        // -1 and the whole name is kept.
        menu.openFunction(name.substring(name.indexOf(".") + 1));
    }
}
