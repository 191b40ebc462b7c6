/*
 * Builds the default item display by fetching the raw source for the index and passing it through
 * the implementation's own format.
 */
package com.android.dazhihui.ui.widget.stockchart.bond;

// Default method bodies of IBondDetailSwitchView.IBondDetailSwitchViewData
public final class BondDetailSwitchViewDefaultsKt {
    public static String[] $default$getItemDisplay(IBondDetailSwitchView.IBondDetailSwitchViewData $this, int index) {
        return $this.format($this.getItemSource(index));
    }
}
