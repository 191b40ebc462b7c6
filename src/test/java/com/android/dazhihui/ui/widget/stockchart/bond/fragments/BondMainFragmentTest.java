package com.android.dazhihui.ui.widget.stockchart.bond.fragments;

import static org.junit.Assert.assertEquals;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.ui.model.stock.bond.BondDetailItem;
import com.android.dazhihui.ui.widget.stockchart.bond.adapters.BondCashAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import stubs.quote.StubServers;

/**
 * Job 4: the bond page of the market tab (BondMainFragment, a page of MarketStockFragment) asks its
 * lists with 3359 and shows the data set's bonds with their prices.
 */
@RunWith(RobolectricTestRunner.class)
public class BondMainFragmentTest {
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
    public void bondPageListsTheDataSetsBonds() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        BondMainFragment page = BondMainFragment.newInstance();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        RecyclerView list = page.getView().findViewById(R.id.rv_bond_cash);

        long end = System.currentTimeMillis() + 10000;
        while (((BondCashAdapter) list.getAdapter()).getData().isEmpty() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        List<BondDetailItem> rows = ((BondCashAdapter) list.getAdapter()).getData();
        assertEquals(4, rows.size());
        assertEquals("南银转债", rows.get(0).name);
        assertEquals("SH204001", rows.get(1).code);
        assertEquals("16国债19", rows.get(3).name);
        assertEquals(1720, rows.get(1).latestPrice);
        assertEquals(123450, rows.get(0).closePrice);
        host.finish();
    }
}
