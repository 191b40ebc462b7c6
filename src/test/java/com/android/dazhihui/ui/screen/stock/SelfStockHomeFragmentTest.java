package com.android.dazhihui.ui.screen.stock;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.android.dazhihui.R;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.ui.model.stock.MarketManager;
import com.android.dazhihui.ui.model.stock.MarketMenuVo;
import com.android.dazhihui.ui.model.stock.SelfSelectedStockManager;
import com.android.dazhihui.ui.model.stock.adapter.HomeViewAdapter;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import stubs.quote.StubServers;

/**
 * Job 10: the self-stock page of the market pager (the page the market menu's 自选 item makes): the
 * self stocks' 2955 quotes in self-stock order, the sort bar's columns, and its 编辑 screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SelfStockHomeFragmentTest {
    private static final String[] CODES = {"SZ300750", "SZ000001", "SH601398", "SH600000"};
    private static final String[] NAMES = {"宁德时代", "平安银行", "工商银行", "浦发银行"};
    private StubServers servers;

    @Before
    public void setUp() throws Exception {
        servers = StubServers.start(0, 0, 0);
        NetworkManager.getInstance().setContext(RuntimeEnvironment.getApplication());
        NetworkManager.getInstance().setMarketServer("127.0.0.1", servers.quote.getPort());
        // each is put first: the list reads 浦发, 工商, 平安, 宁德
        for (int i = 0; i < CODES.length; i++) {
            SelfSelectedStockManager.getInstance().addSelfStock(CODES[i], NAMES[i]);
        }
    }

    @After
    public void tearDown() {
        for (String code : CODES) {
            SelfSelectedStockManager.getInstance().removeSelfStockFromLocal(code);
        }
        servers.stop();
    }

    private static boolean waitUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        return done.getAsBoolean();
    }

    private static String[] names(ListAdapter adapter) {
        String[] out = new String[adapter.getCount()];
        for (int i = 0; i < out.length; i++) {
            out[i] = ((HomeViewAdapter.Row) adapter.getItem(i)).name;
        }
        return out;
    }

    private static SelfStockHomeFragment selfStockPage() throws Exception {
        MarketMenuVo.MenuItem item = new Gson().fromJson("{\"name\":\"自选\",\"type\":\"1\",\"id\":1}", MarketMenuVo.MenuItem.class);
        SelfStockHomeFragment page = (SelfStockHomeFragment) MarketManager.get().createFragmentByMarketType(item);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        return page;
    }

    @Test
    public void selfStocksShowTheirQuotesAndTheSortBarOrdersThem() throws Exception {
        SelfStockHomeFragment page = selfStockPage();
        ListView list = page.getView().findViewById(R.id.selfstock_list);
        assertTrue(waitUntil(() -> list.getAdapter().getCount() == 4));
        assertArrayEquals(new String[]{"浦发银行", "工商银行", "平安银行", "宁德时代"}, names(list.getAdapter()));
        TextView price = list.getAdapter().getView(0, null, list).findViewById(R.id.self_stock_price);
        assertEquals("10.45", price.getText().toString());

        // 涨幅: highest first, then lowest first, then back to the self-stock order
        page.getView().findViewById(R.id.zf_sort).performClick();
        assertArrayEquals(new String[]{"浦发银行", "平安银行", "工商银行", "宁德时代"}, names(list.getAdapter()));
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.cancel_sort).getVisibility());
        page.getView().findViewById(R.id.zf_sort).performClick();
        assertArrayEquals(new String[]{"宁德时代", "工商银行", "平安银行", "浦发银行"}, names(list.getAdapter()));
        page.getView().findViewById(R.id.zf_sort).performClick();
        assertArrayEquals(new String[]{"浦发银行", "工商银行", "平安银行", "宁德时代"}, names(list.getAdapter()));

        // 成交额 ranks by amount; 换手, which the quotes do not carry, keeps the self-stock order
        page.getView().findViewById(R.id.cje_sort).performClick();
        assertArrayEquals(new String[]{"宁德时代", "工商银行", "平安银行", "浦发银行"}, names(list.getAdapter()));
        page.getView().findViewById(R.id.hs_sort).performClick();
        assertArrayEquals(new String[]{"浦发银行", "工商银行", "平安银行", "宁德时代"}, names(list.getAdapter()));
        page.getView().findViewById(R.id.cancel_sort).performClick();
        assertEquals(HomeViewAdapter.SortMode.SORT_MODE_NONE, page.getSortMode());
    }

    @Test
    public void editDeletesASelfStockAndThePageDropsIt() throws Exception {
        SelfStockHomeFragment page = selfStockPage();
        ListView list = page.getView().findViewById(R.id.selfstock_list);
        assertTrue(waitUntil(() -> list.getAdapter().getCount() == 4));

        page.getView().findViewById(R.id.edit_selfstock).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SelfStockEditScreen.class.getName(), next.getComponent().getClassName());
        SelfStockEditScreen edit = Robolectric.buildActivity(SelfStockEditScreen.class, next).setup().get();
        ListView rows = edit.findViewById(R.id.selfstock_edit_list);
        assertEquals(4, rows.getAdapter().getCount());
        rows.getAdapter().getView(1, null, rows).findViewById(R.id.self_stock_delete).performClick();
        assertFalse(SelfSelectedStockManager.getInstance().exitSelfStock("SH601398"));
        assertEquals(3, rows.getAdapter().getCount());

        page.refresh();
        assertTrue(waitUntil(() -> list.getAdapter().getCount() == 3));
        assertArrayEquals(new String[]{"浦发银行", "平安银行", "宁德时代"}, names(list.getAdapter()));
    }
}
