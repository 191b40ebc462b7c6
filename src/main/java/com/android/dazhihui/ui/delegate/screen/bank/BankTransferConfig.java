package com.android.dazhihui.ui.delegate.screen.bank;

/**
 * Whether the trade menus offer bank–securities transfer: this build has it (TransferMenuNew).
 */
public class BankTransferConfig {

    public static boolean isEnabled() {
        return true;
    }
}
