package com.android.dazhihui.ui.screen.stock;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.util.StockNavigator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stubs.quote.StubServers;

/** Job 5: the stock chart opened for a stock asks 2939/2940 itself and fills its StockVo. */
@RunWith(RobolectricTestRunner.class)
public class StockChartScreenTest {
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
    public void chartOfAStockShowsTheDataSetsNameAndPrices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the Intent the list screens build: only the code is known, the name comes from 2939
        StockNavigator.openStock(app, new StockVo("", "SH600000", 1, false), null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        StockChartScreen screen = Robolectric.buildActivity(StockChartScreen.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        StockVo stock = screen.getChartFragment().getStockVo();

        long end = System.currentTimeMillis() + 10000;
        while ((stock.getmData2939() == null || stock.getZxj() == 0) && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        // 2939: name, decimals, previous close, limit prices
        assertEquals("浦发银行", stock.getName());
        assertEquals(2, stock.getmDecimalLen());
        assertEquals(1032, stock.getCp());
        assertEquals(1135, stock.getmData2939()[4]);
        // 2940: latest, high, low
        assertEquals(1045, stock.getZxj());
        assertEquals(1048, stock.getmUp());
        assertEquals(1029, stock.getmDp());
        screen.finish();
    }
}
