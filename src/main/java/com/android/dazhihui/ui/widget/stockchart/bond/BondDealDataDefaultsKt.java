/*
 * Default bodies for IBondDealData: a range change forwards start and end to calcMaxAndMin, and
 * the per-position getters return zero or null.
 */
package com.android.dazhihui.ui.widget.stockchart.bond;

import com.android.dazhihui.ui.model.stock.DealTime;

// Default method bodies of BaseBondTouchView.IBondDealData
public final class BondDealDataDefaultsKt {
    public static void $default$onDisplayRangeChange(BaseBondTouchView.IBondDealData $this, int start, int end) {
        // Every range change recomputes the max and min over exactly the new start and end.
        $this.calcMaxAndMin(start, end);
    }

    public static int $default$getAverage(BaseBondTouchView.IBondDealData $this, int pos) {
        return 0;
    }

    public static DealTime $default$getDealTime(BaseBondTouchView.IBondDealData $this) {
        return null;
    }

    public static long $default$getTime(BaseBondTouchView.IBondDealData $this, int pos) {
        return 0;
    }

    public static long $default$getVolume(BaseBondTouchView.IBondDealData $this, int pos) {
        return 0;
    }
}
