/*
 * Opens the bond list, filter and history screens against a local stub quote server and checks the
 * rows and list items that the replies produce. As in the chart tests, setUp starts the stubs and
 * points the NetworkManager singleton at the quote port, tearDown stops them, and waitFor drains
 * the main looper until a condition holds or 30 seconds pass. History screens are read through
 * listOf, which unwraps the list view's adapter so items can be asserted by position. The recreate
 * test makes no data assertions; it checks only which fragment fills the container after the
 * activity is rebuilt.
 */
package com.android.dazhihui.ui.widget.stockchart.bond.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.android.dazhihui.R;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.ui.model.stock.bond.BondDealItem;
import com.android.dazhihui.ui.model.stock.bond.BondQuoteItem;
import com.android.dazhihui.ui.screen.stock.BondHistoryFragment;
import com.android.dazhihui.ui.screen.stock.BondHistoryListScreen;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.ui.widget.TitleIndicator;
import com.android.dazhihui.ui.widget.refreshView.DzhRefreshListView;
import com.android.dazhihui.ui.widget.stockchart.bond.fragments.BondMainFragment;
import com.android.dazhihui.ui.widget.stockchart.bond.fragments.MarketBondFilterListFragment;
import com.android.dazhihui.util.InteractionType;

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
import java.util.function.BooleanSupplier;

import stubs.quote.StubServers;

/**
 * The bond page's 债券现券 "more" opens the bond list screen (3359 rows of the data set), the
 * filter screen lists the 3362 answer, and a bond's 全部历史 screen shows its deals (3353) and
 * declarations (3356) of the asked interaction type.
 */
@RunWith(RobolectricTestRunner.class)
public class BondMarketListTest {
    private StubServers servers;

    @Before
    public void setUp() throws Exception {
        // A fresh stub server is started for each test and stopped in tearDown.
        servers = StubServers.start(0, 0, 0);
        NetworkManager.getInstance().setContext(RuntimeEnvironment.getApplication());
        NetworkManager.getInstance().setMarketServer("127.0.0.1", servers.quote.getPort());
    }

    @After
    public void tearDown() {
        servers.stop();
    }

    @Test
    public void bondCashMoreListsTheDataSetsBonds() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        BondMainFragment page = BondMainFragment.newInstance();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        // The label inside the 债券现券 header is the "more" control; its click starts
        // MarketBondListActivity.
        page.getView().findViewById(R.id.bond_cash_header).findViewById(R.id.stock_label).performClick();

        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(MarketBondListActivity.class.getName(), next.getComponent().getClassName());
        MarketBondListActivity screen = Robolectric.buildActivity(MarketBondListActivity.class, next).setup().get();
        Fragment list = screen.getSupportFragmentManager().findFragmentByTag("MarketBondMoreListFragment");
        TableLayoutGroup table = list.getView().findViewById(R.id.table_tableLayout);
        // One row, the data set's only cash bond.
        waitFor(() -> table.getDataModel().size() == 1);

        // the list type of the page's 债券现券 list (1, marketConfig.json): the data set's cash bond
        List<TableLayoutGroup.TableRow2> rows = table.getDataModel();
        assertEquals("16国债19", rows.get(0).data[0]);
        // Table cells hold formatted text, so the price appears as 100.180 here while the history
        // models below keep 100180.
        assertEquals("100.180", rows.get(0).data[1]);
        screen.finish();
        host.finish();
    }

    @Test
    public void filterScreenListsEveryBondWithNoFilterChosen() throws Exception {
        MarketBondListActivity.startFromChooseFilter(RuntimeEnvironment.getApplication());
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        MarketBondListActivity screen = Robolectric.buildActivity(MarketBondListActivity.class, next).setup().get();
        Fragment list = screen.getSupportFragmentManager().findFragmentByTag("MarketBondFilterListFragment");
        TableLayoutGroup table = list.getView().findViewById(R.id.table_tableLayout);
        // With no filter chosen, all four bonds of the reply are listed.
        waitFor(() -> table.getDataModel().size() == 4);

        // the latest deal of 16国债19 and its volume; R-001's open price
        assertEquals("16国债19", table.getDataModel().get(3).data[0]);
        assertEquals("100.180", table.getDataModel().get(3).data[1]);
        assertEquals("400", table.getDataModel().get(3).data[2]);
        assertEquals("1.880", table.getDataModel().get(2).data[3]);
        screen.finish();
    }

    @Test
    public void filterScreenRecreatedKeepsItsOneList() throws Exception {
        MarketBondListActivity.startFromChooseFilter(RuntimeEnvironment.getApplication());
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The controller is kept so that the same activity instance can be recreated later.
        ActivityController<MarketBondListActivity> controller = Robolectric.buildActivity(MarketBondListActivity.class, next).setup();
        // the bond page's 债券现券 more opened meanwhile, then the filter screen is recreated (rotation)
        MarketBondListActivity.startScreen(RuntimeEnvironment.getApplication(), 1, 0, "债券现券");
        // recreate destroys the activity and rebuilds it from its saved state, and fragments are
        // restored from that state.
        controller.recreate();
        int lists = 0;
        // Counts the fragments placed in fragment_container. Exactly one must remain, and it must
        // still be the filter list.
        for (Fragment f : controller.get().getSupportFragmentManager().getFragments()) {
            lists += f.getId() == R.id.fragment_container ? 1 : 0;
        }
        assertEquals(1, lists);
        assertEquals(MarketBondFilterListFragment.class,
                controller.get().getSupportFragmentManager().findFragmentById(R.id.fragment_container).getClass());
        controller.get().finish();
    }

    @Test
    public void bondHistoryShowsDealsThenDeclarationsOfTheType() throws Exception {
        // (byte) 1 is the asked interaction type, so deals of type 2 are left out of the tab.
        BondHistoryListScreen.launch(RuntimeEnvironment.getApplication(), "SH019547",
                BondHistoryListScreen.indexOfTab("成交信息"), (byte) 1, 100120, 3);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        BondHistoryListScreen screen = Robolectric.buildActivity(BondHistoryListScreen.class, next).setup().get();

        ListAdapter deals = listOf(screen);
        // Four deals of the asked type remain.
        waitFor(() -> deals.getCount() == 4);
        // newest first; the click deal (type 2) is not of the asked type
        assertEquals(100180, ((BondDealItem) deals.getItem(0)).price);
        assertEquals(400, ((BondDealItem) deals.getItem(0)).volume);
        // Item 3, the oldest of the four, has price 100130.
        assertEquals(100130, ((BondDealItem) deals.getItem(3)).price);

        TitleIndicator tabs = screen.findViewById(R.id.title_indicator);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(0).performClick();
        // a pull up before the first 3356 reply has come asks for the newest page
        screen.getSupportFragmentManager().executePendingTransactions();
        ((BondHistoryFragment) screen.getSupportFragmentManager().findFragmentById(R.id.bottom_container)).onPullUpToRefresh(null);
        ListAdapter quotes = listOf(screen);
        // Two declarations come back, newest first.
        waitFor(() -> quotes.getCount() == 2);
        assertEquals(100170, ((BondQuoteItem) quotes.getItem(0)).buyPrice);
        assertEquals(900, ((BondQuoteItem) quotes.getItem(0)).sellVolume);
        assertEquals(100160, ((BondQuoteItem) quotes.getItem(1)).sellPrice);
        screen.finish();
    }

    @Test
    public void clickDeclarationsAreMarkedAsClick() throws Exception {
        BondHistoryListScreen.launch(RuntimeEnvironment.getApplication(), "SH019547",
                BondHistoryListScreen.indexOfTab("申报信息"), InteractionType.CLICK.value, 100120, 3);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        BondHistoryListScreen screen = Robolectric.buildActivity(BondHistoryListScreen.class, next).setup().get();
        ListAdapter quotes = listOf(screen);
        waitFor(() -> quotes.getCount() == 1);
        // The row view is built with a throwaway FrameLayout parent so its type label can be read;
        // for a click declaration the label reads 点.
        View row = quotes.getView(0, null, new FrameLayout(screen));
        assertEquals("点", ((TextView) row.findViewById(R.id.type_text_view)).getText().toString());
        screen.finish();
    }

    /**
     * Idles the main looper first so that tab and fragment changes are applied. It then unwraps a
     * HeaderViewListAdapter, which a list view uses when it has header or footer views, so getItem
     * positions match the data rather than counting headers.
     */
    private static ListAdapter listOf(BondHistoryListScreen screen) {
        ShadowLooper.idleMainLooper();
        Fragment shown = screen.getSupportFragmentManager().findFragmentById(R.id.bottom_container);
        assertNotNull(shown);
        DzhRefreshListView view = shown.getView().findViewById(R.id.refresh_list_view);
        ListAdapter adapter = view.getRefreshableView().getAdapter();
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    /**
     * Same polling as the chart tests: up to 30 seconds in 10 ms steps, ending with an assert that
     * fails the test on timeout.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertEquals(true, done.getAsBoolean());
    }
}
