package com.android.dazhihui.ui.screen.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.android.dazhihui.R;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.ui.model.stock.SelfSelectedStockManager;
import com.android.dazhihui.ui.screen.stock.selfgroup.SelfGroupManager;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.StockNavigator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import stubs.quote.StubServers;

/** Job 10: a stock added to the self-stocks is kept in the database and listed with its quote. */
@RunWith(RobolectricTestRunner.class)
public class SelfSelectedStockScreenTest {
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
    public void addedStockIsKeptAndListedWithItsQuote() throws Exception {
        // the search list's add button (self-stock groups on, none made yet)
        SelfGroupManager.getInstance().addStock("SH600000", "浦发银行");
        // what a restart reads back
        SelfSelectedStockManager.getInstance().loadDataFromLocal();
        assertTrue(SelfSelectedStockManager.getInstance().exitSelfStock("SH600000"));

        // the function grid's 自选 item
        Application app = RuntimeEnvironment.getApplication();
        StockNavigator.openFunctionById(app, null, StockNavigator.FUNCTION_SELF_STOCK);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(SelfSelectedStockScreen.class.getName(), intent.getComponent().getClassName());
        ActivityController<SelfSelectedStockScreen> controller = Robolectric.buildActivity(SelfSelectedStockScreen.class, intent).setup();
        SelfSelectedStockScreen screen = controller.get();
        screen.findViewById(R.id.mode_stock).performClick();

        TableLayoutGroup table = screen.findViewById(R.id.table_tableLayout);
        long end = System.currentTimeMillis() + 10000;
        while (row(table.getDataModel()) == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        TableLayoutGroup.TableRow2 row = row(table.getDataModel());
        assertNotNull(row);
        // 2955 type 107: name, latest price and previous close of the data set
        assertEquals("浦发银行", row.data[0]);
        assertEquals("10.45", row.data[1]);
        assertEquals("10.32", row.data[4]);
        controller.pause().stop().destroy();
    }

    /** The row of SH600000 once its quote has come in. */
    private static TableLayoutGroup.TableRow2 row(List<TableLayoutGroup.TableRow2> rows) {
        if (rows != null) {
            for (TableLayoutGroup.TableRow2 row : rows) {
                if ("SH600000".equals(row.extras[0]) && !"--".equals(row.data[1])) {
                    return row;
                }
            }
        }
        return null;
    }
}
