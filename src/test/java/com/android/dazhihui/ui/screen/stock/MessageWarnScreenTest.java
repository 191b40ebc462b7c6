/*
 * Drives the price-alert screens under Robolectric against StubServers, a set of local servers
 * whose quote port the shared NetworkManager is pointed at in setUp. One test opens
 * MessageWarnScreen for a stock, waits for the quoted latest price, saves an upward alert, then
 * polls the list tab until ConfigManager's warning list holds the saved item. The other test
 * rebuilds AddWarningActivity as a rotation would and counts its fragments. The waitFor helpers
 * keep pumping the main looper between short sleeps, because server replies arrive from other
 * threads and are only handled when the looper runs.
 */
package com.android.dazhihui.ui.screen.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.client.core.ConfigManager;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.ui.model.stock.WarningItem;
import com.android.dazhihui.ui.widget.CustomImgview;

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

/** A price alert set on the add tab is stored by the quote server and listed on the list tab. */
@RunWith(RobolectricTestRunner.class)
public class MessageWarnScreenTest {
    private StubServers servers;

    @Before
    public void setUp() throws Exception {
        // The real quote port is read back with getPort() on the next lines rather than assumed,
        // so the test never depends on a fixed port number.
        servers = StubServers.start(0, 0, 0);
        // NetworkManager is a singleton that outlives each test, so every setUp points it again at
        // this run's server.
        NetworkManager.getInstance().setContext(RuntimeEnvironment.getApplication());
        NetworkManager.getInstance().setMarketServer("127.0.0.1", servers.quote.getPort());
    }

    @After
    public void tearDown() {
        // Each test starts its own servers, so the ones from this test are stopped here before the
        // next setUp starts new ones.
        servers.stop();
    }

    @Test
    public void alertSetIsStoredAndListed() throws Exception {
        // Warnings are kept in the ConfigManager singleton, so clearing them first makes the
        // size-1 check below count only the alert this test saves.
        ConfigManager.getInstance().clearWarnings();
        // the Intent the stock chart's 预警 button builds
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessageWarnScreen.class);
        intent.putExtra("screenId", 8001);
        intent.putExtra("name", "浦发银行");
        intent.putExtra("code", "SH600000");
        // setup() carries the activity through create, start and resume, and the looper idle after
        // it runs the work those steps posted.
        ActivityController<MessageWarnScreen> controller = Robolectric.buildActivity(MessageWarnScreen.class, intent).setup();
        MessageWarnScreen screen = controller.get();
        ShadowLooper.idleMainLooper();

        TextView latest = screen.findViewById(R.id.add_warn_zx);
        // This returns silently on timeout, so the assertion that follows is what reports a price
        // that never arrived.
        waitFor(() -> "10.45".equals(latest.getText().toString()));
        assertEquals("10.45", latest.getText().toString());

        // 上涨到 11 元提醒
        ((EditText) screen.findViewById(R.id.warning_up_value)).setText("11");
        ShadowLooper.idleMainLooper();
        CustomImgview upBox = screen.findViewById(R.id.wraning_cb_one);
        // performClick toggles the box, so it is clicked only when unchecked; clicking an already
        // checked box would turn the upward alert off again.
        if (!upBox.isChecked()) {
            upBox.performClick();
        }
        screen.findViewById(R.id.save).performClick();

        // 我的预警
        screen.selectTab(1);
        ShadowLooper.idleMainLooper();
        // Tab 1's fragment is looked up by the tag it was added under; a null here means the tab
        // switch never created the list.
        MessageWarnFragment list = (MessageWarnFragment) screen.getSupportFragmentManager().findFragmentByTag("dzh:messageWarn:1");
        assertNotNull(list);
        long end = System.currentTimeMillis() + 10000;
        // The saved alert may reach the server after the first list request, so the list is asked
        // again every 500 ms, for up to 10 s in all, until the warning list is no longer empty.
        while (ConfigManager.getInstance().getWarningList().isEmpty() && System.currentTimeMillis() < end) {
            list.requestWarnings();
            waitFor(() -> !ConfigManager.getInstance().getWarningList().isEmpty(), 500);
        }
        assertEquals(1, ConfigManager.getInstance().getWarningList().size());
        WarningItem item = ConfigManager.getInstance().getWarningList().get(0);
        assertEquals("SH600000", item.getmWarningCode());
        assertEquals("浦发银行", item.getmWarningName());
        assertEquals(11f, item.getmOverPrice(), 0.001f);
        // Only the upward price was entered, so the stored item carries -1 as its below price.
        assertEquals(-1f, item.getmBelowPrice(), 0.001f);
        controller.pause().stop().destroy();
    }

    @Test
    public void addWarningScreenRecreatedShowsOneForm() throws Exception {
        // the search's 加预警 opens the add screen alone (screenId 8001); turning the device recreates it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddWarningActivity.class);
        intent.putExtra("screenId", 8001);
        intent.putExtra("name", "浦发银行");
        intent.putExtra("code", "SH600000");
        ActivityController<AddWarningActivity> controller = Robolectric.buildActivity(AddWarningActivity.class, intent).setup();
        // recreate() destroys the activity and builds it again from its saved state. If onCreate
        // added the form again on top of the restored fragment, the count below would be 2.
        controller.recreate();
        ShadowLooper.idleMainLooper();
        assertEquals(1, controller.get().getSupportFragmentManager().getFragments().size());
        controller.pause().stop().destroy();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // The one-argument form waits up to 10 s.
        waitFor(done, 10000);
    }

    private static void waitFor(BooleanSupplier done, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        // The loop stops as soon as the condition holds or the deadline passes. Each round runs
        // the main looper's pending messages, then sleeps 10 ms so server threads get time to
        // reply.
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }
}
