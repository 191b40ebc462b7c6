package com.android.dazhihui.ui.screen.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.ui.model.stock.Stock3202Vo;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.widget.OptionListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.List;

import stubs.quote.StubServers;

/**
 * Job 8: the option T-quote list of an underlying, opened as the index page's option group opens it,
 * asks the expiries (3203) and the first expiry's call/put pairs (3202) and shows the data set's chain;
 * another expiry's pairs are asked when its group is opened.
 */
@RunWith(RobolectricTestRunner.class)
public class OptionListNewActivityTest {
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
    public void tQuoteListShowsTheUnderlyingsExpiriesAndFirstChain() throws Exception {
        // the Intent IndexMarketScreen.onChildItemClick builds for an item of its option group
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OptionListNewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("BUNDLE_OPTION_TITLE", "");
        bundle.putParcelable("stock_vo", new StockVo("50ETF", "SH510050", 0, false));
        intent.putExtras(bundle);
        OptionListNewActivity screen = Robolectric.buildActivity(OptionListNewActivity.class, intent).setup().get();
        OptionListView table = screen.findViewById(R.id.option_list_table);

        long end = System.currentTimeMillis() + 10000;
        while ((table.getChList().isEmpty() || table.getChList().get(0).isEmpty()) && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertEquals(Arrays.asList(20261223, 20270127), table.getFaList());
        List<Stock3202Vo> first = table.getChList().get(0);
        assertEquals(2, first.size());
        assertEquals("50ETF购12月2600", first.get(0).name_buy);
        assertEquals("50ETF沽12月2700", first.get(1).name_sell);
        assertEquals(27000, first.get(1).xqj);
        assertEquals(915, first.get(1).zx_buy);
        assertEquals(88000, first.get(1).ccl_buy);
        // the later expiry loads only when its group is opened
        assertEquals(0, table.getChList().get(1).size());
        ExpandableListView groups = table.getmListView();
        groups.performItemClick(null, groups.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(1)), 1);
        end = System.currentTimeMillis() + 10000;
        while (table.getChList().get(1).isEmpty() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertEquals(1, table.getChList().get(1).size());
        assertEquals("50ETF沽1月2700", table.getChList().get(1).get(0).name_sell);
        assertTrue(groups.isGroupExpanded(1));
        assertEquals("50ETF", ((TextView) screen.findViewById(R.id.stock_name_view)).getText().toString());
        // the underlying's figures of 2939/2940 in its decimals: 2.783 against 2.751
        assertEquals("2.783", ((TextView) screen.findViewById(R.id.current_price_view)).getText().toString());
        assertEquals("0.032", ((TextView) screen.findViewById(R.id.raise_down_point_view)).getText().toString());
        assertEquals("+1.16%", ((TextView) screen.findViewById(R.id.raise_down_percentage)).getText().toString());
        // the T-quote table starts within the window, with room for its rows
        int[] at = new int[2];
        table.getLocationInWindow(at);
        assertTrue(at[1] + table.getHeight() / 2 < screen.getWindow().getDecorView().getHeight());
        screen.finish();
    }
}
