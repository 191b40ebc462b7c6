/*
 * Checks the main screen's home tab against what the local quote and HTTP servers serve: the
 * function grid, the news columns, the "+" cell that leads to the more-functions page, grid taps
 * that switch main tabs, and the pull-up footer. Each test launches through StartApp and follows
 * to MainScreen, then polls with waitUntil because grid and news data arrive after the views are
 * up. Grid cells are tapped and long-pressed through the adapter and its listeners rather than by
 * touch. A MainScreen asked for again is handed back with deliver, because Robolectric only
 * records a started intent. One test also reads the user's own function list from AppPreferences
 * under the key the more-functions page writes.
 */
package com.android.dazhihui;

import static com.android.dazhihui.StartApp.find;
import static com.android.dazhihui.StartApp.follow;
import static com.android.dazhihui.StartApp.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ScrollView;

import com.android.dazhihui.database.DzhDatabase;
import com.android.dazhihui.ui.model.stock.FunctionItemInfo;
import com.android.dazhihui.ui.screen.BrowserActivity;
import com.android.dazhihui.ui.screen.stock.HomeFragment;
import com.android.dazhihui.ui.screen.MainTabs;
import com.android.dazhihui.ui.screen.stock.MainScreen;
import com.android.dazhihui.ui.screen.stock.MarketMainFragment;
import com.android.dazhihui.ui.delegate.screen.TradeMainFragment;
import com.android.dazhihui.ui.screen.stock.MoreFunctionFragment;
import com.android.dazhihui.ui.widget.DzhRefreshLayout;
import com.android.dazhihui.util.AppPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.quote.StubServers;

/**
 * The home tab of MainScreen is HomeFragment with the function grid and news columns the
 * home-page service (stubs.quote.HomeConfig) names; its "+" cell opens the more-functions page,
 * whose additions come back to the home grid, where they can be deleted again.
 */
@RunWith(RobolectricTestRunner.class)
public class HomePageTest {
    /**
     * Started by QuoteStartTest.startOnDispatchPort in setUp and stopped after each test.
     */
    private StubServers servers;

    @Before
    public void setUp() throws Exception {
        servers = QuoteStartTest.startOnDispatchPort();
        DzhDatabase.getInstance().saveStringValue("YSXY_VERSION", "0.00");
    }

    @After
    public void tearDown() throws Exception {
        servers.stop();
    }

    /**
     * Polls done for up to 10000 ms. Each round advances the main looper by 20 ms and sleeps 20 ms
     * of real time so work on other threads can finish. The last call decides the result, so a
     * condition met right at the deadline still passes.
     */
    private static boolean waitUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        return done.getAsBoolean();
    }

    /**
     * True once a view showing that text is under the activity's window.
     */
    private static boolean waitFor(Activity activity, String text) throws InterruptedException {
        return waitUntil(() -> find(activity.getWindow().getDecorView(), text) != null);
    }

    /**
     * The grid has no id of its own; it is the first child of the function_gridview_Layout
     * container.
     */
    private static GridView homeGrid(Activity main) {
        return (GridView) ((android.view.ViewGroup) main.findViewById(R.id.function_gridview_Layout)).getChildAt(0);
    }

    /**
     * Clicks with the view the adapter builds for that position, so the cell need not be laid out
     * on screen.
     */
    private static void tap(GridView grid, int position) {
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    /**
     * Calls the grid's long-click listener directly, passing a null view, instead of simulating a
     * press.
     */
    private static void longPress(GridView grid, int position) {
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, position, position);
    }

    @Test
    public void homeTabShowsTheServedGridAndNewsAndPlusOpensMoreFunctions() throws Exception {
        Activity main = follow(launch());
        assertTrue(main instanceof MainScreen);
        assertTrue(((MainScreen) main).getMainContainer().getCurrentFragment() instanceof HomeFragment);

        // the home functions of the catalogue, in its order, then the "+" cell
        GridView grid = homeGrid(main);
        // Five cells: the four served functions checked below, then the "+" cell at position 4.
        assertTrue(waitUntil(() -> grid.getAdapter().getCount() == 5));
        String[] names = {"行情", "自选", "资讯", "交易"};
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], ((FunctionItemInfo) grid.getAdapter().getItem(i)).getFunname());
        }
        // the news columns, at most three items each, newest first
        assertTrue(waitFor(main, "精华"));
        assertNotNull(find(main.getWindow().getDecorView(), "热点新闻"));
        assertNotNull(find(main.getWindow().getDecorView(), "券商板块午后走强"));
        assertNull(find(main.getWindow().getDecorView(), "北向资金净流入"));

        // a link function opens in the in-app browser, its address given a scheme
        tap(grid, 2);
        // Position 2 is 资讯, a link function; its address must come out with the http scheme and
        // the HTTP server's port.
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://127.0.0.1:" + servers.http.getPort() + "/home/news.html", web.getStringExtra("nexturl"));

        // Position 4 is the "+" cell.
        tap(grid, 4);
        Activity more = follow(main);
        // Despite its name, the more-functions page is the activity that follow returns here.
        assertTrue(more instanceof MoreFunctionFragment);
        assertTrue(waitFor(more, "交易功能"));
        assertNotNull(find(more.getWindow().getDecorView(), "行情资讯"));
        assertNotNull(find(more.getWindow().getDecorView(), "银证转账"));
    }

    @Test
    public void aFunctionAddedOnTheMorePageShowsOnHomeAndCanBeDeletedThere() throws Exception {
        Activity main = follow(launch());
        assertTrue(waitUntil(() -> homeGrid(main).getAdapter().getCount() == 5));
        tap(homeGrid(main), 4);
        MoreFunctionFragment more = (MoreFunctionFragment) follow(main);
        assertTrue(waitFor(more, "银证转账"));

        // edit mode: tapping a catalogue function adds it to "my functions"
        find(more.getWindow().getDecorView(), "编辑").performClick();
        // Idling the looper after switching to edit mode lets the page redraw before the cell is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        View add = find(more.getWindow().getDecorView(), "银证转账");
        ((View) add.getParent().getParent()).performClick();
        // The click goes to the view two levels above the matched text, which is the whole cell;
        // the added function is then the last entry of the saved list.
        List<FunctionItemInfo> mine = AppPreferences.getInstance(more).getList("USER_SELF_DATE", FunctionItemInfo.class);
        assertEquals("银证转账", mine.get(mine.size() - 1).getFunname());
        // Finishing the page returns control to the home screen.
        more.finish();

        // back on home the grid merges it in after the served functions; only it can be deleted
        ((MainScreen) main).getMainContainer().getCurrentFragment().resumeAutoRequest();
        // Resuming the home fragment's auto request is what brings the saved addition into the
        // home grid here.
        GridView grid = homeGrid(main);
        // Six cells: the four served functions, the addition at position 4 and the "+" cell at 5.
        assertEquals(6, grid.getAdapter().getCount());
        assertEquals("银证转账", ((FunctionItemInfo) grid.getAdapter().getItem(4)).getFunname());
        // Trying to delete a served function leaves the count at six.
        longPress(grid, 0);
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.delet_iv).performClick();
        assertEquals(6, grid.getAdapter().getCount());
        longPress(grid, 4);
        grid.getAdapter().getView(4, null, grid).findViewById(R.id.delet_iv).performClick();
        // A second of main-looper time runs before the count is checked again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(5, grid.getAdapter().getCount());
        mine = AppPreferences.getInstance(main).getList("USER_SELF_DATE", FunctionItemInfo.class);
        // The saved list is back to four entries, none of which is the addition.
        assertEquals(4, mine.size());
        for (FunctionItemInfo item : mine) {
            assertTrue(!"银证转账".equals(item.getFunname()));
        }
    }

    @Test
    public void marketAndTradeOfTheGridOpenTheirTabsOfTheMainScreen() throws Exception {
        MainScreen main = (MainScreen) follow(launch());
        GridView grid = homeGrid(main);
        assertTrue(waitUntil(() -> grid.getAdapter().getCount() == 5));
        tap(grid, 0);
        // The grid tap asks for MainScreen again; deliver hands that intent to the running
        // instance so the tab switch takes effect.
        deliver(main);
        assertEquals(0x10000000, main.getMainContainer().getSelectedTab());
        assertTrue(main.getMainContainer().getCurrentFragment() instanceof MarketMainFragment);
        // Goes back to the home tab before tapping 交易, which is position 3 of the grid.
        main.findViewById(R.id.bottom_menu_button1).performClick();
        tap(homeGrid(main), 3);
        deliver(main);
        assertEquals(MainTabs.TAB_TRADE, main.getMainContainer().getSelectedTab());
        assertTrue(main.getMainContainer().getCurrentFragment() instanceof TradeMainFragment);
    }

    /** A pull up at the foot of the page lifts the page above the footer, which shows its loading bar. */
    @Test
    public void aPullUpAtTheFootLiftsThePageAboveTheLoadingFooter() throws Exception {
        MainScreen main = (MainScreen) follow(launch());
        // The test waits for the news so that the page has its full height before scrolling.
        assertTrue(waitFor(main, "精华"));
        DzhRefreshLayout layout = main.findViewById(R.id.refresh_view);
        ScrollView page = (ScrollView) layout.getChildAt(0);
        // Scrolls until the bottom of the page's content lines up with the layout's bottom, where
        // the pull has to start.
        page.scrollTo(0, page.getChildAt(0).getBottom() - layout.getMeasuredHeight());
        // Ten moves of 30 px each, 10 ms apart, drag the finger 300 px up from 10 px above the
        // bottom edge, and the up event lands at that same 300 px.
        long t = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f;
        float y = layout.getHeight() - 10;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - i * 30, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y - 300, 0));
        // The refresh layout's third child is taken as the footer.
        View footer = layout.getChildAt(2);
        assertEquals(View.VISIBLE, footer.findViewById(R.id.pb).getVisibility());
        // After the pull the footer's bottom meets the layout's bottom, and the page now ends
        // where the footer starts.
        assertEquals(layout.getHeight(), footer.getBottom());
        assertEquals(footer.getTop(), page.getBottom());
    }

    /** The MainScreen asked for comes back to the running one (singleTask), as Android hands it on. */
    private static void deliver(MainScreen main) {
        // Robolectric records the started intent rather than delivering it, and that intent must
        // name MainScreen.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(MainScreen.class.getName(), intent.getComponent().getClassName());
        // performNewIntent is not public, so it is called by reflection, in the way the system
        // hands an intent to a singleTask instance that is already running.
        ReflectionHelpers.callInstanceMethod(Activity.class, main, "performNewIntent",
                ReflectionHelpers.ClassParameter.from(Intent.class, intent));
        // Runs the work posted while the intent was handled, before the caller checks the tab.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
