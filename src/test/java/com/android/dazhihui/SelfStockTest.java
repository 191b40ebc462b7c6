package com.android.dazhihui;

import static com.android.dazhihui.StartApp.follow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.android.dazhihui.database.DzhDatabase;
import com.android.dazhihui.ui.model.stock.SelfSelectedStockManager;
import com.android.dazhihui.ui.screen.stock.MainScreen;
import com.android.dazhihui.ui.screen.stock.SearchStockScreen;
import com.android.dazhihui.ui.screen.stock.SelfSelectedStockScreen;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.TableLayoutGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.quote.StubServers;

/**
 * Job 10: the home grid's 自选 opens the self-stock list; its header's search icon opens the stock
 * search, where a stock is added to or deleted from the self-stocks, and the list, back in front,
 * shows what is stored, each stock with its quote (2955).
 */
@RunWith(RobolectricTestRunner.class)
public class SelfStockTest {
    private StubServers servers;

    @Before
    public void setUp() throws Exception {
        DzhDatabase.getInstance().deleteDzhValue("YSXY_VERSION");
        servers = QuoteStartTest.startOnDispatchPort();
    }

    @After
    public void tearDown() {
        servers.stop();
        DzhDatabase.getInstance().deleteDzhValue("YSXY_VERSION");
        DzhDatabase.getInstance().deleteDzhValue("DISPATCH_JSON");
    }

    private static boolean waitUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        return done.getAsBoolean();
    }

    /** The table row of a code, or null. */
    private static TableLayoutGroup.TableRow2 row(SelfSelectedStockScreen screen, String code) {
        for (TableLayoutGroup.TableRow2 row : ((TableLayoutGroup) screen.findViewById(R.id.table_tableLayout)).getDataModel()) {
            if (code.equals(row.extras[0])) {
                return row;
            }
        }
        return null;
    }

    /** Header search icon, the typed pinyin, then the icon of the first result; back to the list. */
    private static void searchAndTap(ActivityController<SelfSelectedStockScreen> list, int icon) throws Exception {
        ((DzhHeader) list.get().findViewById(R.id.tablelayout_title)).findViewWithTag(DzhHeader.TAG_RIGHT).performClick();
        list.pause().stop();
        Activity search = follow(list.get());
        assertTrue(search instanceof SearchStockScreen);
        ((EditText) search.findViewById(R.id.edit)).setText("WKA");
        ListView results = search.findViewById(R.id.searchstock_listview);
        assertTrue(waitUntil(() -> results.getAdapter() != null && results.getAdapter().getCount() == 1));
        View item = results.getAdapter().getView(0, null, results);
        assertEquals(View.VISIBLE, item.findViewById(icon).getVisibility());
        item.findViewById(icon).performClick();
        search.finish();
        list.restart().start().resume();
    }

    @Test
    public void stocksAddedAndDeletedInTheSearchAreWhatTheListShows() throws Exception {
        MainScreen main = QuoteStartTest.agreeAndAwaitQuoteServer(servers.quote.getPort());
        GridView grid = (GridView) ((android.view.ViewGroup) main.findViewById(R.id.function_gridview_Layout)).getChildAt(0);
        assertTrue(waitUntil(() -> grid.getAdapter().getCount() == 5));
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        Intent intent = shadowOf(main).getNextStartedActivity();
        ActivityController<SelfSelectedStockScreen> list = Robolectric.buildActivity(SelfSelectedStockScreen.class, intent).setup();
        SelfSelectedStockScreen screen = list.get();

        searchAndTap(list, R.id.searchListAddIcon);
        assertEquals("添加自选股成功!", ShadowToast.getTextOfLatestToast());
        assertTrue(SelfSelectedStockManager.getInstance().exitSelfStock("SZ000002"));
        assertTrue(waitUntil(() -> row(screen, "SZ000002") != null && !"--".equals(row(screen, "SZ000002").data[1])));
        // 2955 type 107: name, latest price and previous close of the data set
        assertEquals("万科A", row(screen, "SZ000002").data[0]);
        assertEquals("8.58", row(screen, "SZ000002").data[1]);
        assertEquals("8.52", row(screen, "SZ000002").data[4]);

        searchAndTap(list, R.id.searchListDelIcon);
        assertEquals("删除自选股成功!", ShadowToast.getTextOfLatestToast());
        assertNull(row(screen, "SZ000002"));
        // another mode of the list asks again and still shows only what is stored
        screen.findViewById(R.id.mode_zjl).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(row(screen, "SZ000002"));
        list.pause().stop().destroy();
    }
}
