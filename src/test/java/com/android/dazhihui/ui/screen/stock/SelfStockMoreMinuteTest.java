package com.android.dazhihui.ui.screen.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.ui.model.stock.SelfSelectedStockManager;
import com.android.dazhihui.ui.widget.KChartLineWidgetView;
import com.android.dazhihui.ui.widget.StockMinuteWidget;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubs.quote.StubServers;

/** Job 5: 多股同列, every self-selected stock's minute chart side by side, switched to day K-lines by the tab. */
@RunWith(RobolectricTestRunner.class)
public class SelfStockMoreMinuteTest {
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

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            // the screen starts its widgets 200 ms after resuming: the main looper's clock runs with the wait
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }

    @Test
    public void eachSelfStockShowsItsQuoteAndTheDayTabLoadsItsKLine() throws Exception {
        SelfSelectedStockManager.getInstance().addSelfStock("SZ000001", "平安银行");
        SelfSelectedStockManager.getInstance().addSelfStock("SH600000", "浦发银行");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelfStockMoreMinuteActivity.class);
        intent.putExtra("index", 0);
        SelfStockMoreMinuteActivity screen = Robolectric.buildActivity(SelfStockMoreMinuteActivity.class, intent).setup().get();
        GridView grid = screen.findViewById(R.id.mgrid_view);
        waitFor(() -> grid.getChildCount() > 0);
        StockMinuteWidget first = grid.getChildAt(0).findViewById(R.id.minute_widget);
        TextView price = first.findViewById(R.id.zxj_tv);
        // 2955 quote of the first self stock: latest price against the previous close
        waitFor(() -> "10.45".equals(price.getText().toString()));
        assertEquals("浦发银行", ((TextView) first.findViewById(R.id.name)).getText().toString());
        assertEquals("10.45", price.getText().toString());
        // 2942: the day's five minute points drawn in the minute chart
        View minutes = first.findViewById(R.id.minute_price);
        waitFor(() -> (Integer) ReflectionHelpers.getField(minutes, "length") == 5);
        assertEquals(5, (int) ReflectionHelpers.getField(minutes, "length"));
        assertEquals(1045, ((int[]) ReflectionHelpers.getField(minutes, "data"))[4]);

        screen.findViewById(R.id.tab_kline_day_layout).performClick();
        KChartLineWidgetView kline = first.findViewById(R.id.kline_view);
        waitFor(() -> ReflectionHelpers.getField(kline, "klineData") != null);
        assertEquals(View.VISIBLE, kline.getVisibility());
        int[][] bars = ReflectionHelpers.getField(kline, "klineData");
        assertNotNull(bars);
        // the data set's four day bars of SH600000, oldest first: [date, open, high, low, close, ...]
        assertEquals(4, bars.length);
        assertEquals(20261210, bars[3][0]);
        assertEquals(1045, bars[3][4]);
        screen.finish();
    }
}
