/*
 * Each test starts from a screen entry point, follows the Intent it starts into the next activity
 * built by Robolectric, and waits for replies from a local stub quote server. It then asserts on
 * the models the views hold rather than on drawn text. setUp starts the stub servers and points
 * the NetworkManager singleton at the quote server's port; tearDown stops them, so each test has
 * its own servers. waitFor is the only synchronisation: it keeps draining the main looper until a
 * condition holds or 30 seconds pass, then asserts the condition.
 */
package com.android.dazhihui.ui.widget.stockchart.bond;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;

import com.android.dazhihui.R;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.model.stock.bond.BondFilterItem;
import com.android.dazhihui.ui.model.stock.bond.BondVo;
import com.android.dazhihui.ui.screen.stock.BondBiddingDetailScreen;
import com.android.dazhihui.ui.screen.stock.BondListScreen;
import com.android.dazhihui.ui.screen.stock.StockChartScreen;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.ui.widget.stockchart.BondPublisherView;
import com.android.dazhihui.ui.widget.stockchart.StockChartContainer;
import com.android.dazhihui.ui.widget.stockchart.bond.activitys.MarketBondListActivity;
import com.android.dazhihui.ui.widget.stockchart.bond.fragments.BondMainFragment;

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
 * A bond row of the market tab's bond page opens the bond's chart (BondContainer in the stock
 * chart, fed with 3360, 3353, 3354 and 3356 of the data set's bond), whose issuer bar opens the issuer's
 * bonds (3364); a bond's bidding list (3373) opens a session's detail with its answers (3372, 3374); the
 * bond filter pop-up lists the filter options (3361).
 */
@RunWith(RobolectricTestRunner.class)
public class BondChartTest {
    /**
     * Created in setUp and stopped in tearDown for every test.
     */
    private StubServers servers;

    @Before
    public void setUp() throws Exception {
        servers = StubServers.start(0, 0, 0);
        NetworkManager.getInstance().setContext(RuntimeEnvironment.getApplication());
        // Every request the screens make goes to the stub's quote port on the loopback address.
        NetworkManager.getInstance().setMarketServer("127.0.0.1", servers.quote.getPort());
    }

    @After
    public void tearDown() {
        servers.stop();
    }

    @Test
    public void bondRowOpensTheBondChartAndItsIssuersBonds() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        BondMainFragment page = BondMainFragment.newInstance();
        // commitNow attaches the bond page synchronously, so its view exists for the lookup on the
        // next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        RecyclerView list = page.getView().findViewById(R.id.rv_bond_cash);
        // The cash bond list holds one row once the stub reply has been handled on the main
        // looper.
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        // the row tap of 16国债19 (the 债券现券 list's one bond), as the list hands it to the page
        BaseQuickAdapter<?, ?> rows = (BaseQuickAdapter<?, ?>) list.getAdapter();
        rows.getOnItemClickListener().onItemClick(rows, list, 0);

        // The row tap starts StockChartScreen; the recorded Intent is replayed into a freshly
        // built activity to reach the chart.
        Intent next = shadowOf(host).getNextStartedActivity();
        StockChartScreen screen = Robolectric.buildActivity(StockChartScreen.class, next).setup().get();
        StockChartContainer chart = screen.getChartFragment().getChartContainer();
        StockVo stock = screen.getChartFragment().getStockVo();
        BondVo bond = stock.getBondVo();
        // The test waits for all four replies before asserting, since each one fills its own field
        // of the BondVo independently.
        waitFor(() -> bond.getBond3360() != null && bond.getBond3353() != null && bond.getBond3356() != null
                && bond.getBond3354(true) != null);

        // 16国债19 is a bond: the chart shows the bond chart in place of the minute chart
        assertEquals("16国债19", stock.getName());
        assertEquals(StockChartContainer.ChartTab.BOND_DEAL, chart.getSwitchType());
        assertEquals(View.VISIBLE, chart.getBondContainer().getVisibility());
        assertEquals(View.GONE, chart.getMinChartContainer().getVisibility());
        // Issuer name, deal total and declaration total all come from the stub data set.
        assertEquals("财政部", bond.getBond3360().item.publisherName);
        assertEquals(5, bond.getBond3353().total);
        assertEquals(3, bond.getBond3356().total);
        // the newest declaration of each interaction type: match (1) and click (2)
        assertEquals(2, bond.getBond3354(true).count);
        // Prices are compared as the integers the model stores, not as formatted text.
        assertEquals(100170, bond.getBond3354(true).items.get(0).buyPrice);

        BondPublisherView issuer = null;
        // The issuer bar is found by type among the container's children; if there are several,
        // the last one is kept, and assertNotNull fails the test if there is none.
        for (int i = 0; i < chart.getChildCount(); i++) {
            if (chart.getChildAt(i) instanceof BondPublisherView) {
                issuer = (BondPublisherView) chart.getChildAt(i);
            }
        }
        assertNotNull(issuer);
        assertEquals(View.VISIBLE, issuer.getVisibility());
        // The click starts BondListScreen, whose issuer fragment is then looked up by its tag.
        issuer.performClick();
        Intent linked = shadowOf(screen).getNextStartedActivity();
        assertEquals(BondListScreen.class.getName(), linked.getComponent().getClassName());
        BondListScreen bonds = Robolectric.buildActivity(BondListScreen.class, linked).setup().get();
        Fragment fragment = bonds.getSupportFragmentManager().findFragmentByTag("PublisherBondListFragment");
        TableLayoutGroup table = fragment.getView().findViewById(R.id.table_tableLayout);
        // The issuer's list holds a single bond, the one that was opened.
        waitFor(() -> table.getDataModel().size() == 1);
        assertEquals("16国债19", table.getDataModel().get(0).data[0]);
        bonds.finish();
        screen.finish();
        host.finish();
    }

    @Test
    public void biddingListOpensASessionWithItsAnswers() throws Exception {
        // the bond chart's 竞买方 title opens this list (BondListViewUtil.ClickBiddingSellTitleListener)
        BondListScreen.openBiddingList(RuntimeEnvironment.getApplication(), "SH019547", 100120, 3);
        // openBiddingList starts the screen from the application context, so the Intent is taken
        // from the application's shadow, not an activity's.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        BondListScreen screen = Robolectric.buildActivity(BondListScreen.class, next).setup().get();
        Fragment fragment = screen.getSupportFragmentManager().findFragmentByTag("BondBiddingListFragment");
        TableLayoutGroup table = fragment.getView().findViewById(R.id.table_tableLayout);
        // the two sessions (reserved and started), not the answers
        waitFor(() -> table.getDataModel().size() == 2);

        // newest first: the reserved session 4 (no answers), then the started session 1
        assertEquals(4, table.getDataModel().get(0).extras[0]);
        assertEquals(1, table.getDataModel().get(1).extras[0]);
        // The tap is sent as a raw down/up pair 50 ms apart at the same point, so the table's own
        // touch handling decides which row was hit.
        long now = SystemClock.uptimeMillis();
        // the second row: rows are 44dp high
        float y = table.getHeaderHeight() + 1.5f * 44 * table.getResources().getDisplayMetrics().density;
        // For example, at density 1.0 y is the header height plus 66, which is halfway into the
        // second 44-pixel row, the started session 1.
        table.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, y, 0));
        table.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, y, 0));
        // Tapping the started session's row opens BondBiddingDetailScreen.
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(BondBiddingDetailScreen.class.getName(), detail.getComponent().getClassName());
        BondBiddingDetailScreen session = Robolectric.buildActivity(BondBiddingDetailScreen.class, detail).setup().get();
        Fragment detailFragment = session.getSupportFragmentManager().findFragmentByTag("BondBiddingDetailFragment");
        BondBiddingContainer container = detailFragment.getView().findViewById(R.id.bond_bidding_container);
        // The container's BondVo is the model that the 3374 and 3372 replies fill, so the test
        // waits on it.
        BondVo bond = container.getBondData();
        waitFor(() -> bond.getBond3374() != null && bond.getBond3372() != null);
        // Two answers arrive. The item at position 1 of getItems() has price 100140, and the
        // detail's key is 1, the tapped session.
        assertEquals(2, bond.getBond3374().total);
        assertEquals(100140, bond.getBond3374().getItems().valueAt(1).getPrice());
        assertEquals(1, bond.getBond3372().getDetail().getKey());
        session.finish();
        screen.finish();
    }

    @Test
    public void filterPopUpListsTheDataSetsOptions() throws Exception {
        // Opens the filter screen so that the pop-up has a host activity; the pop-up is then built
        // on it directly.
        MarketBondListActivity.startFromChooseFilter(RuntimeEnvironment.getApplication());
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        MarketBondListActivity screen = Robolectric.buildActivity(MarketBondListActivity.class, next).setup().get();
        // what the filter screen's 筛选 does
        BondListFilterPop pop = new BondListFilterPop(screen);
        // Shown anchored to the decor view; its content view holds the option list.
        pop.showPop(screen.getWindow().getDecorView());
        RecyclerView options = pop.getContentView().findViewById(R.id.refresh_list);
        BaseQuickAdapter<?, ?> groups = (BaseQuickAdapter<?, ?>) options.getAdapter();
        // a title and an option row for each of the eight groups (3361)
        waitFor(() -> groups.getData().size() == 16);
        // Groups come in title/option pairs, so index 6 is the fourth group's title and index 7
        // its options: four options, the second titled 国债.
        BondFilterItem type = (BondFilterItem) groups.getData().get(7);
        assertEquals("债券类型", ((BondFilterItem) groups.getData().get(6)).getTitle());
        assertEquals(4, type.getItemList().size());
        assertEquals("国债", type.getItemList().get(1).getTitle());
        pop.dismiss();
        screen.finish();
    }

    /**
     * Polls every 10 ms and runs pending main-looper tasks each time, so replies posted to the UI
     * thread are delivered. On timeout the final assertEquals fails the test instead of returning
     * silently.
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
