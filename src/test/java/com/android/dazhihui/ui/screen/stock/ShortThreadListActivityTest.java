/*
 * Opens the short-term alert list against StubServers' quote server and checks its adapter across
 * a tab switch and a settings change. It first checks the rows of the all-stocks tab, then
 * switches to the Shanghai tab and compares each formatted row. It then opens the settings screen
 * from the intent the list started, turns one event type off, and resumes the list to see that the
 * event is dropped. Because the setting lives in a singleton, the test switches it back on at the
 * end.
 */
package com.android.dazhihui.ui.screen.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.ui.model.stock.ShortThreadVo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import stubs.quote.StubServers;

/** The short-term alert list shows the quote server's events, newest first, as the settings filter them. */
@RunWith(RobolectricTestRunner.class)
public class ShortThreadListActivityTest {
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

    @Test
    public void shanghaiAlertsFollowTheTypeSettings() throws Exception {
        // the Intent ShortThreadHomeView builds
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShortThreadListActivity.class);
        ActivityController<ShortThreadListActivity> controller = Robolectric.buildActivity(ShortThreadListActivity.class, intent).setup();
        ShortThreadListActivity screen = controller.get();
        ListView list = screen.findViewById(R.id.listView);
        // The first page comes from the server, so the test waits until at least one row is
        // present.
        waitFor(() -> list.getAdapter().getCount() > 0);
        // 全部 (3205 for all stocks, a page of 100): each row a stock's event
        assertTrue(list.getAdapter().getCount() > 0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            String code = ((ShortThreadVo) list.getAdapter().getItem(i)).code;
            // The code is passed as the assertion message, so a failure names the row whose code
            // is not SH or SZ followed by six digits.
            assertTrue(code, code.matches("S[HZ]\\d{6}"));
        }

        // 沪A: the Shanghai stocks' events, newest first
        screen.findViewById(R.id.tab_hu_all).performClick();
        waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals(3, list.getAdapter().getCount());
        // assertRow reads the text the adapter puts in a row. The last column is a percentage for
        // price moves and a plain number for 机构吃货.
        assertRow(list, 0, "09:34", "浦发银行", "火箭发射", "0.4%");
        assertRow(list, 1, "09:32", "工商银行", "加速下跌", "0.3%");
        assertRow(list, 2, "09:30", "浦发银行", "机构吃货", "1200");

        // 设置 → 机构吃货 off; back on the list the event is gone
        screen.findViewById(R.id.head_menu_set).performClick();
        // Robolectric records the started intent without launching the activity, so the test
        // builds the settings screen from that intent itself.
        Intent settings = shadowOf(screen).getNextStartedActivity();
        assertNotNull(settings);
        ActivityController<ShortThreadSettingActivity> set = Robolectric.buildActivity(ShortThreadSettingActivity.class, settings).setup();
        set.get().findViewById(R.id.jgch_sw).performClick();
        set.pause().stop().destroy();
        // Pausing and resuming the list acts like a return from the settings screen, which is when
        // the list is expected to apply the changed filter.
        controller.pause().resume();
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals(2, list.getAdapter().getCount());
        // With the 09:30 机构吃货 event gone, 工商银行's 09:32 event moves to the last place, so the
        // remaining events keep their order.
        assertEquals("工商银行", ((ShortThreadVo) list.getAdapter().getItem(1)).name);
        controller.pause().stop().destroy();
        // The setting is stored in a singleton, so it is switched back on to leave later tests
        // with every type enabled.
        com.android.dazhihui.ShortThreadSettings.getInstance().setJgchEnabled(true);
    }

    private static void assertRow(ListView list, int position, String time, String name, String type, String value) {
        // Passing a null convertView makes the adapter inflate and bind a new row, so the check
        // reads freshly bound text.
        View row = list.getAdapter().getView(position, null, list);
        assertEquals(time, ((TextView) row.findViewById(R.id.title_item_time)).getText().toString());
        assertEquals(name, ((TextView) row.findViewById(R.id.title_item_name)).getText().toString());
        assertEquals(type, ((TextView) row.findViewById(R.id.title_item_type)).getText().toString());
        assertEquals(value, ((TextView) row.findViewById(R.id.title_item_amount)).getText().toString());
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }
}
