/*
 * Holds one mutable enabled flag, read and written through a getter and setter; it starts as
 * false.
 */
package com.android.dazhihui.ui.delegate.screen.fundauto;

public class FundAutoFlag {
    private boolean enabled;

    public boolean getEnabled() {
        return this.enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

}
