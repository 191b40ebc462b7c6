package com.android.dazhihui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    /** The array ids keep the values listed in R$array, including the skipped entry 0x7f030025. */
    @Test
    public void fixedArrayIdsKeepTheirValues() {
        assertEquals(2130903040, R.array.BjsTradeNewMenu);
        assertEquals(2130903076, R.array.MarginMenuMain3);
        assertEquals(2130903078, R.array.MarginMenuMainFunctions);
        assertEquals(2130903432, R.array.zijin_plate_table_header);
    }

    /** Menu id lists are resolved by name through getIdentifier; each name must be an array. */
    @Test
    public void menuIdListsNameExistingArrays() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        for (int ids : new int[] {R.array.TradeMenuMainIds, R.array.MarginMenuMainIds,
                R.array.GgtTradeMenuMainIds, R.array.StockOptionsMenuMainIds}) {
            for (String name : res.getStringArray(ids)) {
                int id = res.getIdentifier(name, "array", "com.android.dazhihui");
                assertNotEquals(name, 0, id);
                assertNotEquals(name, 0, res.getStringArray(id).length);
            }
        }
    }

    /** The flavour switch reads as the plain build: no broker-specific flag value. */
    @Test
    public void flavourSwitchReadsAsChosen() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        assertEquals(8600, res.getInteger(R.integer.flag));
        assertEquals(false, res.getBoolean(R.bool.isStaticHomePage));
        assertEquals(false, res.getBoolean(R.bool.test));
    }
}
