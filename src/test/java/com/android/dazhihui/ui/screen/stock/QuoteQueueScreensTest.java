/*
 * Opens two screens with a stock's code, each fed by StubServers' quote server, and checks the
 * rows their adapters build: the Hong Kong broker queue, and the thousand-level order queue with
 * its per-level order popup. Polling waits up to 30 s, pumping the main looper between 10 ms
 * sleeps. tearDown clears BrokerBookManager's static instance, so a broker book downloaded in one
 * test is not already loaded when the next one starts.
 */
package com.android.dazhihui.ui.screen.stock;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.android.dazhihui.BrokerBookManager;
import com.android.dazhihui.R;
import com.android.dazhihui.network.NetworkManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

import stubs.quote.StubServers;

/** The queue screens opened with a stock's code, against the quote stand-in's data set. */
@RunWith(RobolectricTestRunner.class)
public class QuoteQueueScreensTest {
    private StubServers servers;

    @Before
    public void setUp() throws Exception {
        servers = StubServers.start(0, 0, 0);
        NetworkManager.getInstance().setContext(RuntimeEnvironment.getApplication());
        NetworkManager.getInstance().setMarketServer("127.0.0.1", servers.quote.getPort());
    }

    @After
    public void tearDown() {
        // The singleton keeps the downloaded broker names. Resetting it through reflection makes a
        // later test download them again instead of passing on a cached book.
        ReflectionHelpers.setStaticField(BrokerBookManager.class, "instance", null);
        servers.stop();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // The deadline here is 30 s.
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    private static String row(ListAdapter a, int i) {
        HKQueueListScreen.QueueItem q = (HKQueueListScreen.QueueItem) a.getItem(i);
        // The six fields are joined with "|", so an empty field shows as nothing between two bars;
        // "卖3|||||", for example, is a level label with no broker on either side.
        return q.sellPrice + "|" + q.sellCode + "|" + q.sellName + "|" + q.buyPrice + "|" + q.buyCode + "|" + q.buyName;
    }

    @Test
    public void hkBrokerQueueListsEachLevelsBrokersByTheDownloadedBook() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HKQueueListScreen.class);
        intent.putExtra("code", "HK00700");
        intent.putExtra("name", "腾讯控股");
        HKQueueListScreen screen = Robolectric.buildActivity(HKQueueListScreen.class, intent).setup().get();
        ListAdapter a = ((ListView) screen.findViewById(R.id.queue_list)).getAdapter();
        // 1002 and 1003 are named only in the stand-in's hkbroker.txt (3200), not in the bundled asset
        waitFor(() -> a.getCount() == 4 && row(a, 2).endsWith("港岛证券经纪"));
        assertEquals(4, a.getCount());
        // A level label is filled only on a level's first broker row. Row 1 has an empty sell
        // price because 1000 is the second broker under 卖1, while its buy side starts 买2. Row 2 is
        // the reverse.
        assertEquals("卖1|1002|港岛证券经纪|买1|1003|九龙证券", row(a, 0));
        assertEquals("|1000|本地证券|买2|1000|本地证券", row(a, 1));
        assertEquals("卖2|1001|示例证券||1002|港岛证券经纪", row(a, 2));
        assertEquals("卖3|||||", row(a, 3));
        screen.finish();
    }
    @Test
    public void thousandLevelQueueListsTheBookAndATappedLevelsOrders() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ThousandsTradeQueueScreen.class);
        intent.putExtra("code", "SH600000");
        intent.putExtra("name", "浦发银行");
        ThousandsTradeQueueScreen screen = Robolectric.buildActivity(ThousandsTradeQueueScreen.class, intent).setup().get();
        ListView list = screen.findViewById(R.id.trade_queue_listview);
        ThousandsTradeQueueScreen.TradeQueueAdapter queue = (ThousandsTradeQueueScreen.TradeQueueAdapter) list.getAdapter();
        // The 10 items are five sell levels followed by five buy levels.
        waitFor(() -> queue.getCount() == 10);
        // sells from the highest ask down to the best ask, then buys from the best bid down:
        // [price, lots, change, orders, level]
        assertEquals(5, queue.getSellCount());
        // Prices are integers. Item 0 is the top ask, 1049 at level 5, and item 4 is the best ask,
        // 1045 at level 1.
        assertEquals("[1049, 3100, 0, 3, 5]", java.util.Arrays.toString(queue.getItems().get(0)));
        assertEquals("[1045, 900, 0, 2, 1]", java.util.Arrays.toString(queue.getItems().get(4)));
        assertEquals("[1044, 1200, 0, 3, 1]", java.util.Arrays.toString(queue.getItems().get(5)));
        assertEquals("[1040, 5000, 0, 3, 5]", java.util.Arrays.toString(queue.getItems().get(9)));

        // tapping 买1 asks that level's orders (3012/1001), shown in lots
        list.performItemClick(list.getAdapter().getView(5, null, list), 5, 5);
        // popupAdapter is private, so it is read through reflection.
        ThousandsTradeQueueScreen.TradePopAdapter orders = ReflectionHelpers.getField(screen, "popupAdapter");
        waitFor(() -> orders.getCount() == 3);
        assertEquals(3, orders.getCount());
        // The three orders, 500, 300 and 400, add up to the level's 1200 shown in item 5. Each is
        // expected as that number times 100, as getItem returns it.
        assertEquals(500 * 100, orders.getItem(0));
        assertEquals(300 * 100, orders.getItem(1));
        assertEquals(400 * 100, orders.getItem(2));
        screen.finish();
    }
}
