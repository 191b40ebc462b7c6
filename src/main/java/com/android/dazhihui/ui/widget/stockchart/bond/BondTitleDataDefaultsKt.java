/*
 * Fallbacks for BondTitleData: the right-side detail getter returns null, and the update hook
 * ignores the view type, scroll offset and first visible index it is given.
 */
package com.android.dazhihui.ui.widget.stockchart.bond;

import com.android.dazhihui.ui.model.stock.DetailDisplayData;

// Default method bodies of BondListViewTitleDrawer.BondTitleData
public final class BondTitleDataDefaultsKt {
    public static DetailDisplayData $default$getRightDetailData(BondListViewTitleDrawer.BondTitleData $this) {
        return null;
    }

    public static void $default$updateRightDetailData(BondListViewTitleDrawer.BondTitleData $this, int viewType, int scrollLeft, int firstShowIndex) {
    }
}
