package com.android.dazhihui.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.PacketWriter;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.widget.stockchart.StockChartContainer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The bond chart's detail requests follow its interaction type and detail page: match asks the
 * declarations before the deals, other types the deals first; bidding asks its two lists and the
 * bidding deals whatever the load; a history page asks only the list of the shown page, and none for a
 * stock that is no bond.
 */
@RunWith(RobolectricTestRunner.class)
public class BondChartRequestUtilTest {
    private StockChartContainer chart;
    private StockVo bond;

    @Before
    public void setUp() {
        chart = (StockChartContainer) LayoutInflater.from(RuntimeEnvironment.getApplication())
                .inflate(R.layout.stock_chart_fragment, null);
        bond = new StockVo("16国债19", "SH019547", Functions.TYPE_NATIONAL_DEBT, false);
    }

    private List<Integer> commands(LoadMode load, QueryScope page) {
        List<Integer> out = new ArrayList<>();
        for (PacketWriter w : BondChartRequestUtil.createBondRightDetailRequests(chart, bond, load, page)) {
            out.add(w.getCommand());
        }
        return out;
    }

    @Test
    public void listsAreAskedInTheOrderOfTheInteractionType() {
        // all types: latest declarations per type, then deals, then declarations
        assertEquals(List.of(3354, 3353, 3356), commands(LoadMode.INIT_DATA, null));
        chart.getBondContainer().onChangeType(InteractionType.MATCH);
        assertEquals(List.of(3354, 3356, 3353), commands(LoadMode.INIT_DATA, null));
        chart.getBondContainer().onChangeType(InteractionType.BIDDING);
        assertEquals(List.of(3373, 3373, 3353), commands(LoadMode.FETCH_HISTORY, QueryScope.DEAL));
    }

    @Test
    public void historyAsksOnlyTheShownPageAndNothingForAStock() {
        assertEquals(List.of(3353), commands(LoadMode.FETCH_HISTORY, QueryScope.DEAL));
        assertEquals(List.of(3356), commands(LoadMode.FETCH_HISTORY, QueryScope.QUOTE));
        assertTrue(commands(LoadMode.FETCH_HISTORY, null).isEmpty());
        bond = new StockVo("浦发银行", "SH600000", Functions.TYPE_STOCK, false);
        assertTrue(commands(LoadMode.INIT_DATA, null).isEmpty());
    }
}
