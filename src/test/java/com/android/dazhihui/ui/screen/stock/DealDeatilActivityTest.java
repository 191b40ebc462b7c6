/*
 * Builds the deal detail screen for SH600000 against local quote servers and waits until its list
 * holds deal data and its header shows the latest price. It then checks the header's price, change
 * and percent. It also checks the six deal rows, read by reflection from the list's data field,
 * and that the button for older deals is disabled. Before each test the servers start and
 * NetworkManager is pointed at them; after each test they are stopped.
 */
package com.android.dazhihui.ui.screen.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.ui.model.stock.StockVo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import stubs.quote.StubServers;

/** The deal-by-deal screen asks 2939, then the newest page of deals (2941) and the quote (2940). */
@RunWith(RobolectricTestRunner.class)
public class DealDeatilActivityTest {
    private StubServers servers;

    @Before
    public void setUp() throws Exception {
        servers = StubServers.start(0, 0, 0);
        NetworkManager.getInstance().setContext(RuntimeEnvironment.getApplication());
        NetworkManager.getInstance().setMarketServer("127.0.0.1", servers.quote.getPort());
    }

    @After
    public void tearDown() {
        servers.stop();
    }

    /**
     * Depth-first search for the first TextView whose text equals text exactly. It returns null
     * when none matches, which the wait loop and asserts treat as not shown yet.
     */
    private static TextView findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void newestDealsOfTheDataSetAreListedUnderTheQuote() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DealDeatilActivity.class);
        // The screen reads the stock from the name extra as a StockVo, not as a string.
        intent.putExtra("name", new StockVo("浦发银行", "SH600000", 1, false));
        DealDeatilActivity screen = Robolectric.buildActivity(DealDeatilActivity.class, intent).setup().get();
        View list = screen.findViewById(R.id.onebyone);
        View header = screen.findViewById(R.id.stockchart_info);

        long end = System.currentTimeMillis() + 10000;
        // The list and the header are filled by separate replies, so the loop waits for both. It
        // drains the main looper every 10 ms for at most 10 seconds.
        while ((ReflectionHelpers.getField(list, "data") == null || findText(header, "10.45") == null)
                && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        // 2940: latest price against the 2939 previous close
        assertNotNull(findText(header, "10.45"));
        assertNotNull(findText(header, "0.13"));
        assertNotNull(findText(header, "+1.26%"));
        assertNotNull(findText(header, "浦发银行"));
        // 2941: all six deals of the day, oldest first, lots times the 2939 unit (100), buys and sells told apart
        List<int[]> deals = ReflectionHelpers.getField(list, "data");
        assertEquals(6, deals.size());
        assertEquals(93000, deals.get(0)[0]);
        assertEquals(1035, deals.get(0)[1]);
        assertEquals(120000, deals.get(0)[2]);
        // Prices are in hundredths, so the last deal's 1045 is the 10.45 shown in the header.
        assertEquals(1045, deals.get(5)[1]);
        // Rows 0 and 3 are on opposite sides, so their values at index 4 must differ.
        assertNotEquals(deals.get(0)[4], deals.get(3)[4]);
        // fewer than a page: nothing older to page to
        assertFalse(screen.findViewById(R.id.tv_down).isEnabled());
        screen.finish();
    }
}
