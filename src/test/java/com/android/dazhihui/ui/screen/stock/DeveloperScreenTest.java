/*
 * Types the search code into SearchStockScreen, lets the delayed handling run, and follows the
 * started intent to ScrectScreen. There, one button saves the quote address field and another
 * clears it. Each step is checked against the dispatch_address value in DzhDatabase. Once an
 * address is saved, it is also checked against AppConfig's first dispatch address.
 */
package com.android.dazhihui.ui.screen.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.android.dazhihui.R;
import com.android.dazhihui.database.DzhDatabase;
import com.android.dazhihui.util.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The developer page opened by the search code max911 saves a quote address that the app then uses. */
@RunWith(RobolectricTestRunner.class)
public class DeveloperScreenTest {

    @Test
    public void quoteAddressSavedOnDeveloperPageIsUsed() {
        SearchStockScreen search = Robolectric.buildActivity(SearchStockScreen.class).setup().get();
        ((EditText) search.findViewById(R.id.edit)).setText("max911");
        // Advances the main looper 400 ms so the delayed search handling runs and starts the next
        // screen.
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);

        Intent started = shadowOf(search).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(ScrectScreen.class.getName(), started.getComponent().getClassName());

        ScrectScreen page = Robolectric.buildActivity(ScrectScreen.class, started).setup().get();
        EditText address = page.findViewById(R.id.sce_et);
        address.setText("10.0.0");
        page.findViewById(R.id.sce_btn_hq).performClick();
        // The rejected input leaves the key unset, which value maps to the empty string.
        assertEquals("", value("dispatch_address"));       // 非法地址: nothing saved

        address.setText("127.0.0.1:12345");
        page.findViewById(R.id.sce_btn_hq).performClick();
        assertEquals("127.0.0.1:12345", value("dispatch_address"));
        // A saved address is what AppConfig hands out first, so the app's next dispatch uses it.
        assertEquals("127.0.0.1:12345", AppConfig.getDispatchAddresses()[0]);

        page.findViewById(R.id.clear_btn_hq).performClick();
        assertEquals("", value("dispatch_address"));
        // Runs any work the clear button left queued on the main looper before the test ends.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns "" for a missing key, so an unset value and a cleared one compare the same.
     */
    private static String value(String key) {
        String v = DzhDatabase.getInstance().getStringValue(key);
        return v == null ? "" : v;
    }
}
