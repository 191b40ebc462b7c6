/*
 * Drives the app from the home header's search button to a stock chart under Robolectric, with
 * stub quote servers started on the dispatch port and stopped in a finally block. Typing into the
 * search screen's edit field fills its list asynchronously, so waitUntil keeps the main looper
 * running while it polls the condition. names turns the list's adapter items into one comparable
 * string. Tapping a row is checked through the intent it starts, not through a running chart
 * screen.
 */
package com.android.dazhihui;

import static com.android.dazhihui.StartApp.follow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.android.dazhihui.database.DzhDatabase;
import com.android.dazhihui.ui.model.stock.SearchStockVo;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.stock.MainScreen;
import com.android.dazhihui.ui.screen.stock.SearchStockScreen;
import com.android.dazhihui.ui.screen.stock.StockChartScreen;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.LabelMenu;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.quote.StubServers;

/**
 * The search button of the home header opens the stock search; a typed code or pinyin
 * lists the quote server's matching stocks (3346), and tapping one opens its chart.
 */
@RunWith(RobolectricTestRunner.class)
public class StockSearchTest {

    /**
     * Despite its name, JUnit runs this after each test; it deletes the two saved values so a
     * later test does not start with them.
     */
    @After
    public void firstRun() {
        DzhDatabase.getInstance().deleteDzhValue("YSXY_VERSION");
        DzhDatabase.getInstance().deleteDzhValue("DISPATCH_JSON");
    }

    /**
     * Polls for at most 10 seconds of wall time. Each round runs 20 ms of the main looper's posted
     * work and then sleeps 20 ms so background replies can arrive. It returns the final check
     * instead of throwing, so the caller's assertTrue reports the failure with its own message.
     */
    private static boolean waitUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        return done.getAsBoolean();
    }

    /**
     * A null adapter gives "". Each item adds "ucode name;", so two rows read "SH600000
     * 浦发银行;SH601398 工商银行;". The cast requires every adapter item to be a SearchStockVo.SearchItem.
     */
    private static String names(ListView list) {
        ListAdapter adapter = list.getAdapter();
        StringBuilder out = new StringBuilder();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            SearchStockVo.SearchItem item = (SearchStockVo.SearchItem) adapter.getItem(i);
            out.append(item.ucode).append(' ').append(item.name).append(';');
        }
        return out.toString();
    }

    @Test
    public void headerSearchListsCodeAndPinyinMatchesAndOpensTheChart() throws Exception {
        StubServers servers = QuoteStartTest.startOnDispatchPort();
        try {
            MainScreen main = QuoteStartTest.agreeAndAwaitQuoteServer(servers.quote.getPort());
            DzhHeader header = main.findViewById(R.id.home_header);
            header.findViewWithTag(DzhHeader.TAG_RIGHT).performClick();
            // The header click only records the started intent; follow brings up the screen it
            // names.
            Activity search = follow(main);
            assertTrue(search instanceof SearchStockScreen);
            // 最近浏览, the tab chosen first, stays chosen when tapped again
            LabelMenu labels = search.findViewById(R.id.label_menu_view);
            labels.getChildAt(1).performClick();
            // A chosen tab has a bitmap background and an unchosen one a plain colour, which is
            // how the test tells them apart.
            assertTrue(labels.getChildAt(1).getBackground() instanceof BitmapDrawable);
            assertTrue(labels.getChildAt(0).getBackground() instanceof ColorDrawable);

            EditText edit = search.findViewById(R.id.edit);
            ListView list = search.findViewById(R.id.searchstock_listview);
            // Each text change starts a new search whose result reaches the list later; the
            // assertion message is the current list, so a timeout shows what was actually listed.
            edit.setText("60");
            assertTrue(names(list), waitUntil(() -> names(list).equals("SH600000 浦发银行;SH601398 工商银行;")));

            edit.setText("pa");
            assertTrue(names(list), waitUntil(() -> names(list).equals("SZ000001 平安银行;")));

            // The row view comes from the adapter, so the click needs no laid-out list; position 0
            // is the only match, SZ000001.
            list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
            Intent chart = shadowOf(search).getNextStartedActivity();
            assertNotNull(chart);
            assertEquals(StockChartScreen.class.getName(), chart.getComponent().getClassName());
            assertEquals("SZ000001", chart.getStringExtra("code"));
            assertEquals("平安银行", ((StockVo) chart.getParcelableExtra("stock_vo")).getName());
            // Opening the chart also finishes the search screen.
            assertTrue(search.isFinishing());
        } finally {
            servers.stop();
        }
    }
}
