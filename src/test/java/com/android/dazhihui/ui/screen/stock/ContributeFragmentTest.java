/*
 * Opens the chart screen for SH000001 through StockNavigator and adds a ContributeFragment for the
 * same code. It then waits on replies from local quote servers until the contribution view lists
 * two largest and two smallest contributors. setUp must point NetworkManager at the quote server
 * before any screen is built, and tearDown stops the servers after each test.
 */
package com.android.dazhihui.ui.screen.stock;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.widget.ContributeView;
import com.android.dazhihui.util.StockNavigator;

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

/** The index contribution page of an index's chart (2929), its largest and smallest contributors. */
@RunWith(RobolectricTestRunner.class)
public class ContributeFragmentTest {
    private StubServers servers;

    @Before
    public void setUp() throws Exception {
        servers = StubServers.start(0, 0, 0);
        NetworkManager.getInstance().setContext(RuntimeEnvironment.getApplication());
        // The port is read after start, so market requests go to whichever port the quote server
        // actually bound.
        NetworkManager.getInstance().setMarketServer("127.0.0.1", servers.quote.getPort());
    }

    @After
    public void tearDown() {
        servers.stop();
    }

    /**
     * Polls for up to 30 seconds, running queued main-looper work between checks so that replies
     * posted to the main thread reach the views. On timeout it returns silently and leaves the
     * failure to the asserts.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    /**
     * Joins the text of each cell in row i with a pipe, giving for example name, code, points and
     * percent as asserted below.
     */
    private static String row(LinearLayout rows, int i) {
        LinearLayout row = (LinearLayout) rows.getChildAt(i);
        StringBuilder sb = new StringBuilder();
        for (int c = 0; c < row.getChildCount(); c++) {
            sb.append(c == 0 ? "" : "|").append(((TextView) row.getChildAt(c)).getText());
        }
        return sb.toString();
    }

    @Test
    public void indexChartListsItsStocksByTheirShareOfTheIndexMove() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StockNavigator.openStock(app, new StockVo("上证指数", "SH000001", 0, false), null);
        // openStock only starts an activity, so the test takes that intent and builds the chart
        // screen from it.
        Intent intent = shadowOf(app).getNextStartedActivity();
        StockChartScreen screen = Robolectric.buildActivity(StockChartScreen.class, intent).setup().get();
        ContributeFragment page = new ContributeFragment();
        Bundle args = new Bundle();
        args.putString("code", "SH000001");
        args.putString("name", "上证指数");
        page.setArgs(args);
        // commitNow attaches the fragment at once, so its view exists for the lookup on the next
        // line.
        screen.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        ContributeView view = page.getView().findViewById(R.id.tline_contr);
        // The row containers are private fields read by reflection, so renaming them breaks this
        // test.
        LinearLayout max = ReflectionHelpers.getField(view, "maxRows");
        LinearLayout min = ReflectionHelpers.getField(view, "minRows");
        waitFor(() -> max.getChildCount() == 2 && min.getChildCount() == 2);
        // the market's stocks weighted by previous market value: 浦发银行 lifts the index 4.84
        // points, 工商银行 (the larger) drags it 18.08
        assertEquals("浦发银行|SH600000|4.84|1.26", row(max, 0));
        assertEquals("工商银行|SH601398|-18.08|-0.65", row(max, 1));
        // The min list holds the same two rows in reverse order, with the most negative
        // contribution first.
        assertEquals("工商银行|SH601398|-18.08|-0.65", row(min, 0));
        assertEquals("浦发银行|SH600000|4.84|1.26", row(min, 1));
        screen.finish();
    }
}
