/*
 * Unit-tests the QuantityRounder implementations without Robolectric. quick collects the results
 * of the four quick buttons, full, half, third and quarter, for one available quantity. Lot
 * rounders round each down to whole lots, and the capped ones raise small results to a floor.
 */
package com.android.dazhihui.ui.widget;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** 数量键盘的全部/1/2/1/3/1/4 按钮：按手取整、千股取整、以及最少 100 股或 200 股的下限。 */
public class KeyboardHelperQuantityTest {

    private static int[] quick(KeyboardHelper.QuantityRounder rounder, int quantity) {
        return new int[] {rounder.roundBy100(quantity), rounder.roundBy200(quantity),
                rounder.roundBy300(quantity), rounder.roundBy400(quantity)};
    }

    @Test
    public void lotRoundersRoundDownToWholeLotsAndPassThroughOnlyTheFullButton() {
        KeyboardHelper.HundredRounder hundred = new KeyboardHelper.HundredRounder();
        // 1250, 625, 416 and 312 round down to whole hundreds: 1200, 600, 400, 300.
        assertEquals("[1200, 600, 400, 300]", java.util.Arrays.toString(quick(hundred, 1250)));
        hundred.setPassThrough(true);
        // Pass-through changes only the full button, which then returns the exact 1250.
        assertEquals("[1250, 600, 400, 300]", java.util.Arrays.toString(quick(hundred, 1250)));
        // ThousandRounder rounds 12500, 6250, 4166 and 3125 down to whole thousands.
        assertEquals("[12000, 6000, 4000, 3000]",
                java.util.Arrays.toString(quick(new KeyboardHelper.ThousandRounder(), 12500)));
    }

    @Test
    public void cappedRoundersNeverGoBelowTheirFloor() {
        // 250 / 3 = 83 and 250 / 4 = 62 are raised to the floor of 100.
        assertEquals("[250, 125, 100, 100]",
                java.util.Arrays.toString(quick(new KeyboardHelper.Capped100Rounder(), 250)));
        assertEquals("[1000, 500, 333, 250]",
                java.util.Arrays.toString(quick(new KeyboardHelper.Capped200Rounder(), 1000)));
        // 300 / 2 = 150 and the smaller parts are all raised to the floor of 200.
        assertEquals("[300, 200, 200, 200]",
                java.util.Arrays.toString(quick(new KeyboardHelper.Capped200Rounder(), 300)));
        // When the quantity itself is below the floor of 200, every button gives the whole 150
        // rather than 200.
        assertEquals("[150, 150, 150, 150]",
                java.util.Arrays.toString(quick(new KeyboardHelper.Capped200Rounder(), 150)));
    }
}
