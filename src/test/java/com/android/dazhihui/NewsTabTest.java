/*
 * Tests the 资讯 tab and the more-news screen under Robolectric against local quote and news
 * servers. A test launches the app and opens the tab through openNewsTab, which waits until the
 * feed shows a known headline. It then takes the pager's visible page with shownPage and checks
 * what that page's list adapter holds or what its web view has loaded. waitFor and waitUntil idle
 * the main looper 20 ms at a time and also sleep 20 ms of real time, for up to ten seconds, so
 * replies from server threads can reach the UI; they return the final check and leave the
 * asserting to the caller.
 */
package com.android.dazhihui;

import static com.android.dazhihui.StartApp.find;
import static com.android.dazhihui.StartApp.follow;
import static com.android.dazhihui.StartApp.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.android.dazhihui.database.DzhDatabase;
import com.android.dazhihui.ui.model.stock.NewsPersonalizedVo;
import com.android.dazhihui.ui.screen.stock.BrowserFragment;
import com.android.dazhihui.ui.screen.stock.MainScreen;
import com.android.dazhihui.ui.screen.stock.MoreNewsListScreen;
import com.android.dazhihui.ui.screen.stock.NewsDetailFragment;
import com.android.dazhihui.ui.screen.stock.NewsDetailInfo;
import com.android.dazhihui.ui.screen.stock.NewsListFragment;
import com.android.dazhihui.ui.screen.stock.NewsListFragment2;
import com.android.dazhihui.ui.screen.stock.NewsListRight;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.List;

import stubs.quote.StubServers;

/**
 * The 资讯 tab of MainScreen is NewsListRight with the columns the news service
 * (stubs.quote.NewsData) lists; its first column, the feed, shows the service's headlines newest
 * first, and tapping one opens the article page (NewsDetailInfo) on that article's address.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsTabTest {
    /**
     * Started before each test and stopped after it; its HTTP server serves the news columns,
     * lists and pages.
     */
    private StubServers servers;

    @Before
    public void setUp() throws Exception {
        servers = QuoteStartTest.startOnDispatchPort();
        DzhDatabase.getInstance().saveStringValue("YSXY_VERSION", "0.00");
    }

    @After
    public void tearDown() {
        servers.stop();
    }

    /**
     * Looks for any view under the decor view that shows text; the last find after the loop lets a
     * text that arrives on the final step still count.
     */
    static boolean waitFor(Activity activity, String text) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (find(activity.getWindow().getDecorView(), text) == null && System.currentTimeMillis() < end) {
            // Idling runs the UI's posted work, and the sleep gives the servers' threads real
            // time, which idleFor alone does not give.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        return find(activity.getWindow().getDecorView(), text) != null;
    }

    /**
     * The same polling as waitFor, for any condition; the condition is checked once more after the
     * deadline to give the result.
     */
    static boolean waitUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        return done.getAsBoolean();
    }

    @Test
    public void newsTabListsTheServedHeadlinesAndOpensTheTappedArticle() throws Exception {
        Activity main = follow(launch());
        NewsListRight news = openNewsTab(main);
        // The column titles come from the news service's column list, so they show only once the
        // tab has loaded it.
        for (String column : new String[]{"推荐", "要闻", "公告", "研报"}) {
            assertNotNull(column, find(main.getWindow().getDecorView(), column));
        }
        NewsListFragment2 feed = shownPage(news, NewsListFragment2.class);
        ListView list = (ListView) feed.getView().findViewById(R.id.listView);
        // The list has header views, so its adapter is a HeaderViewListAdapter, and the feed's
        // adapter sits inside it.
        NewsPersonalizedVo vo = ((NewsListFragment2.NewsListAdapter)
                ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).getNewsVo();
        // news stays null until the first page has been parsed.
        assertTrue(waitUntil(() -> vo.news != null));
        // the feed: every article of the data set, newest first, one page of ten
        assertEquals(10, vo.news.size());
        assertEquals("沪指早盘震荡走高 券商股领涨", vo.news.get(0).getTitle());
        // Ten items shown and a total of two pages mean that one more page can be loaded.
        assertEquals("2", vo.header.getTotalpage());

        int row = 4;
        assertEquals("新能源汽车销量同比增长", vo.news.get(row).getTitle());
        // The position passed to performItemClick counts the header rows, so the header count is
        // added to the data row of 4.
        list.performItemClick(null, row + list.getHeaderViewsCount(), row);
        Activity detail = follow(main);
        assertTrue(detail instanceof NewsDetailInfo);
        assertEquals("新能源汽车销量同比增长", detail.getIntent().getStringExtra("news_title"));
        // The detail screen holds its article page under the tag "dzh:newsDetail:0", which this
        // test looks up.
        NewsDetailFragment page = (NewsDetailFragment) ((FragmentActivity) detail).getSupportFragmentManager()
                .findFragmentByTag("dzh:newsDetail:0");
        String url = shadowOf(page.webView).getLastLoadedUrl();
        // The article address must point at the local server and carry that article's detail path.
        assertTrue(url, url.startsWith("http://127.0.0.1:") && url.contains("/news/detail/1003.html"));
        assertEquals(View.VISIBLE, page.getView().getVisibility());
    }

    private static <T extends Fragment> T shownPage(NewsListRight news, Class<T> type) {
        // A fragment that is not attached has no child fragment manager to ask, so null is
        // returned at once.
        if (!news.isAdded()) {
            return null;
        }
        for (Fragment f : news.getChildFragmentManager().getFragments()) {
            // The pager keeps pages beside the one shown alive too; the user-visible hint picks
            // the shown one, and the first page of the type with it is returned.
            if (type.isInstance(f) && f.getUserVisibleHint()) {
                return type.cast(f);
            }
        }
        return null;
    }

    /** 资讯 tab, once the column list has come and the feed (the first column) shows its headlines. */
    private static NewsListRight openNewsTab(Activity main) throws InterruptedException {
        main.findViewById(R.id.bottom_menu_button3).performClick();
        assertTrue(((MainScreen) main).getMainContainer().getCurrentFragment() instanceof NewsListRight);
        NewsListRight news = (NewsListRight) ((MainScreen) main).getMainContainer().getCurrentFragment();
        // Waits until the feed page exists, has its view, and shows the newest headline; only then
        // is the first page known to have arrived.
        assertTrue(waitUntil(() -> {
            NewsListFragment2 feed = shownPage(news, NewsListFragment2.class);
            return feed != null && feed.getView() != null
                    && find(feed.getView(), "沪指早盘震荡走高") != null;
        }));
        return news;
    }

    @Test
    public void theFeedLoadsItsNextPageAtTheFooterAndKeepsItsListWhenALoadFails() throws Exception {
        Activity main = follow(launch());
        NewsListFragment2 feed = shownPage(openNewsTab(main), NewsListFragment2.class);
        ListView list = (ListView) feed.getView().findViewById(R.id.listView);
        // The test holds the adapter's list itself, so its growth to 12 shows the next page is
        // added to this same list.
        List<NewsPersonalizedVo.News> news = ((NewsListFragment2.NewsListAdapter)
                ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).getNewsVo().news;
        assertEquals(10, news.size());

        feed.loadMoreData();
        // The second page adds two articles, taking the list from 10 to 12.
        assertTrue(waitUntil(() -> news.size() == 12));
        assertEquals("宏观周报：内需回暖", news.get(11).getTitle());

        // the news service goes down but its port stays this test's (another run on the machine
        // would take a freed 8080 at once and answer): each connection is closed unanswered
        servers.http.stop();
        // The port is bound again at once so another process cannot take it; the try closes the
        // socket at the end, and the accept thread then stops on its IOException.
        try (ServerSocket down = new ServerSocket(StubServers.HTTP_PORT, 50, InetAddress.getByName("127.0.0.1"))) {
            new Thread(() -> {
                try {
                    while (true) {
                        // Each connection is accepted and closed with no reply, so the load fails
                        // on a closed connection rather than on a refused one.
                        down.accept().close();
                    }
                } catch (IOException e) {
                    // closed at the end of the test
                }
            }).start();
            feed.loadMoreData();
            // Waits for the toast that reports the failed load, then checks its text once the
            // socket is closed.
            assertTrue(waitUntil(() -> ShadowToast.getTextOfLatestToast() != null));
        }
        assertEquals("数据加载异常!", ShadowToast.getTextOfLatestToast());
        // The failed load leaves the 12 loaded articles in place.
        assertEquals(12, news.size());
    }

    @Test
    public void aListColumnShowsItsOwnArticlesAndAWebColumnOpensItsPageInTheBrowser() throws Exception {
        Activity main = follow(launch());
        NewsListRight news = openNewsTab(main);
        ViewPager pager = (ViewPager) main.findViewById(R.id.browser_pager);

        // Page 2 of the pager is the 公告 column, a plain list column.
        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        NewsListFragment notices = shownPage(news, NewsListFragment.class);
        ListView list = (ListView) notices.getView().findViewById(R.id.listView);
        assertTrue(waitUntil(() -> list.getAdapter().getCount() == 3));
        // This list has no header views, so its adapter is the NewsListAdapter itself and is cast
        // without unwrapping.
        assertEquals("浦发银行：董事会决议公告", ((NewsListFragment2.NewsListAdapter) list.getAdapter()).getNewsVo().news.get(0).getTitle());
        // its one page shown and the header settled, a pull up past the last row has no more to load
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        View pull = notices.getView().findViewById(R.id.loadAndRefreshView);
        // A press at y 400, moves upward in 20-pixel steps to y 0, then a release: a pull far past
        // the last row.
        pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 400, 0));
        for (int y = 380; y >= 0; y -= 20) {
            pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, y, 0));
        }
        pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 0, 0));
        // With the column's only page already shown, the pull up answers that there is nothing
        // more to load.
        assertEquals("没有数据可加载了", ShadowToast.getTextOfLatestToast());

        // Page 3 is the 研报 column, a web column shown in a BrowserFragment.
        pager.setCurrentItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        BrowserFragment web = shownPage(news, BrowserFragment.class);
        String url = shadowOf(web.getWebView()).getLastLoadedUrl();
        // The web column loads its page from the local server's web path.
        assertTrue(url, url.startsWith("http://127.0.0.1:") && url.contains("/news/web/yb.html"));
    }

    @Test
    public void moreNewsListsTheColumnItsCallerNames() throws Exception {
        // the extras HomeNewsItemView.openMoreNews builds
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MoreNewsListScreen.class);
        // The column's list address points at the local HTTP server's port.
        intent.putExtra("url", "http://127.0.0.1:" + servers.http.getPort() + "/news/list/gg.json");
        intent.putExtra("type", 1);
        intent.putExtra("name", "公告");
        // Started straight from the intent, with no caller screen before it.
        Activity more = StartApp.start(intent);
        assertTrue(waitFor(more, "平安银行：关于发行金融债券的公告"));
        // The title passed as name shows on the screen.
        assertNotNull(find(more.getWindow().getDecorView(), "公告"));
    }
}
