/*
 * Starts several market list screens directly with the extras they read, against local quote
 * servers, and checks what their lists show once replies arrive. They are a futures table and its
 * re-sort by change, the HK connect tabs with the connect list and the AH tab, and the plate
 * abnormal changes with each stock's rate. Each test polls the main looper with waitUntil and
 * reads rows through the table model, the list adapter or a flat list of the screen's texts. setUp
 * points NetworkManager at the quote server before any screen is built, and tearDown stops the
 * servers.
 */
package com.android.dazhihui.ui.screen.stock;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.ui.model.stock.MarketVo;
import com.android.dazhihui.ui.model.stock.market.MarketStockVo;
import com.android.dazhihui.ui.screen.stock.market.AhParityListScreen;
import com.android.dazhihui.ui.screen.stock.market.MarketListFragment;
import com.android.dazhihui.ui.widget.DzhMainHeader;
import com.android.dazhihui.ui.widget.TableLayoutGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.quote.StubServers;

/**
 * The market list screens that nothing in the build opens, started with the extras they read,
 * against the quote stand-in (stubs.quote.QuoteServer and the data set's futures, plates and lists).
 */
@RunWith(RobolectricTestRunner.class)
public class MarketListsTest {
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

    /**
     * Returns the final state of done, so callers can assertTrue it and fail clearly once the
     * 30-second limit passes.
     */
    private static boolean waitUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        return done.getAsBoolean();
    }

    /**
     * Collects cell column from each row's data array, in row order.
     */
    private static String[] column(List<TableLayoutGroup.TableRow2> rows, int column) {
        String[] out = new String[rows.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = rows.get(i).data[column];
        }
        return out;
    }

    /**
     * Appends every TextView's text depth-first in layout order. The plate test relies on this
     * order to find a label by its index next to a name.
     */
    private static List<String> texts(View view, List<String> out) {
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }

    /** A futures market's table (2938): the contracts with change against the previous settlement; 涨幅 sorts. */
    @Test
    public void futuresTableListsTheMarketsContractsAndSortsByChange() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FuturesActivity.class);
        Bundle bundle = new Bundle();
        // The screen reads its market from the market_vo parcelable, and the market's name becomes
        // the table's first header column, checked below.
        bundle.putParcelable("market_vo", new MarketVo("中金所", false, false, 40));
        intent.putExtras(bundle);
        FuturesActivity screen = Robolectric.buildActivity(FuturesActivity.class, intent).setup().get();
        TableLayoutGroup table = screen.findViewById(R.id.table_tableLayout);

        assertTrue(waitUntil(() -> table.getDataModel().size() == 3));
        assertArrayEquals(new String[]{"沪深300指数2412", "中证500指数2412", "上证50指数2412"}, column(table.getDataModel(), 0));
        TableLayoutGroup.TableRow2 first = table.getDataModel().get(0);
        assertEquals("SFIF2412", first.code);
        // Columns as asserted: 0 name, 1 price, 2 change percent, 3 change, 4 open interest
        // change.
        assertEquals("3864.0", first.data[1]);
        // (3864.0 - 3852.0) / 3852.0, the previous settlement, not the previous close
        assertEquals("+0.31%", first.data[2]);
        // 3864.0 minus the 3852.0 settlement gives 12.0, shown with its sign.
        assertEquals("+12.0", first.data[3]);
        // open interest change 180000 - 176000
        assertEquals("+4000", first.data[4]);
        assertEquals("中金所", table.getHeaderColumn()[0]);

        // the 涨幅 column asks the list again, highest change first
        screen.onHeaderSortClick(2);
        // The wait checks the new first row, not just the count, because the old order already had
        // three rows.
        assertTrue(waitUntil(() -> table.getDataModel().size() == 3
                && "上证50指数2412".equals(table.getDataModel().get(0).data[0])));
        assertArrayEquals(new String[]{"上证50指数2412", "沪深300指数2412", "中证500指数2412"}, column(table.getDataModel(), 0));
        screen.finish();
    }

    /** HK connect markets: the 沪港通 list (2955 of market 207) with the quota bar; the AH股 tab holds the AH parity list. */
    @Test
    public void hkConnectScreenListsTheConnectMarketAndSwitchesToAh() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MarketGGTScreen.class);
        MarketGGTScreen screen = Robolectric.buildActivity(MarketGGTScreen.class, intent).setup().get();
        DzhMainHeader header = screen.findViewById(R.id.dzhMainHeader);
        // There are five tabs; index 0 is the connect list and index 4 is the AH tab chosen below.
        assertEquals(5, header.getMRadioGroup().getChildCount());
        assertEquals("沪港通", ((RadioButton) header.getMRadioGroup().getChildAt(0)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ggt_vol_view_new).getVisibility());

        // Lets the first tab's fragment attach before it is looked up by its dzh:TabGGT index tag.
        ShadowLooper.idleMainLooper();
        MarketListFragment list = (MarketListFragment) screen.getSupportFragmentManager().findFragmentByTag("dzh:TabGGT:0");
        assertEquals("沪港通", list.getMarketName());
        // The view may not exist yet, hence the null check. Eleven is the row count the quote
        // server returns for this market.
        assertTrue(waitUntil(() -> list.getView() != null
                && ((ListView) list.getView().findViewById(R.id.market_list)).getAdapter().getCount() == 11));
        // the quote server's list, highest change first
        assertEquals("浦发银行", ((MarketStockVo) ((ListView) list.getView().findViewById(R.id.market_list)).getAdapter().getItem(0)).getStockName());

        header.getMRadioGroup().getChildAt(4).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(screen.getSupportFragmentManager().findFragmentByTag("dzh:TabGGT:4") instanceof AhParityListScreen);
        // The quota bar shows only on the connect tabs and is hidden on the AH tab.
        assertEquals(View.GONE, screen.findViewById(R.id.ggt_vol_view_new).getVisibility());
        screen.finish();
    }

    /**
     * Plate abnormal changes: after the index's minutes (2939, 2985) the day's changes (3001/401) are
     * listed newest first with their type labels, and each stock gets its change rate from 2955.
     */
    @Test
    public void plateAbnormalChangesListThePlatesAndTheirStocksChanges() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlateAbnormalChangeActivity.class);
        PlateAbnormalChangeActivity screen = Robolectric.buildActivity(PlateAbnormalChangeActivity.class, intent).setup().get();
        ViewGroup changes = screen.findViewById(R.id.change_list_layout);
        // A stock's rate is the last text to be filled in, so waiting for it also covers the
        // change list.
        assertTrue(waitUntil(() -> texts(changes, new ArrayList<>()).contains("+1.26%")));
        List<String> shown = texts(changes, new ArrayList<>());
        // newest first: 锂电池 09:34 快速下跌, then 银行 09:32 快速拉升 with its three stocks
        assertTrue(shown.indexOf("锂电池") < shown.indexOf("银行"));
        // In the flattened texts a plate's time comes just before its name, and its type label
        // just after.
        assertEquals("快速拉升", shown.get(shown.indexOf("银行") + 1));
        assertEquals("09:32", shown.get(shown.indexOf("银行") - 1));
        // Each stock's rate text comes directly after its name.
        assertEquals("+1.26%", shown.get(shown.indexOf("浦发银行") + 1));
        assertEquals("-1.00%", shown.get(shown.indexOf("宁德时代") + 1));
        // With changes listed, the empty-state layout stays hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.no_change_layout).getVisibility());
        screen.finish();
    }
}
