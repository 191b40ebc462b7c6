/*
 * Robolectric tests that drive the trade-assistant screens against the trade, quote and HTTP
 * servers that StubServers starts for each test, checking what each screen shows, what it sends
 * and which activity it opens next. setUp clears the static login, packet and diagnosis state. It
 * then points the trade channel, the stored trade address and the market server at the stub ports.
 * Most tests then call RiskControlTest's login and, where holdings matter, buy before building a
 * screen. Replies arrive asynchronously, so checks poll with waitFor. tearDown drops the channel
 * before stopping the servers.
 */
package com.android.dazhihui.ui.delegate.newtrade;

import static com.android.dazhihui.ui.delegate.newtrade.RiskControlTest.buy;
import static com.android.dazhihui.ui.delegate.newtrade.RiskControlTest.login;
import static com.android.dazhihui.ui.delegate.newtrade.RiskControlTest.text;
import static com.android.dazhihui.ui.delegate.newtrade.RiskControlTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.android.dazhihui.AppSession;
import com.android.dazhihui.database.DzhDatabase;
import com.android.dazhihui.R;
import com.android.dazhihui.database.UserSession;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.TradeChannel;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.packet.secure.SecurePacket;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.newtrade.accountdiagnosis.AccountDiagnosisMainScreen;
import com.android.dazhihui.ui.delegate.newtrade.accountdiagnosis.InvestmentStyleTest;
import com.android.dazhihui.ui.delegate.newtrade.accountdiagnosis.position.DiagnosisFragment;
import com.android.dazhihui.ui.delegate.newtrade.captialanal.CaptialAnalMainScreen;
import com.android.dazhihui.ui.delegate.newtrade.captialanal.EmptyStockActivity;
import com.android.dazhihui.ui.delegate.newtrade.captialanal.analysis.CaptialAnalFragment;
import com.android.dazhihui.ui.delegate.newtrade.captialanal.analysis.StockDetailHost;
import com.android.dazhihui.ui.delegate.newtrade.captialanal.model.CaptialStockItem;
import com.android.dazhihui.ui.delegate.newtrade.captialanal.widge.CaptialAnalPeriodOperation;
import com.android.dazhihui.ui.delegate.newtrade.captialanal.widge.CaptialAnalPeriodStock;
import com.android.dazhihui.ui.delegate.newtrade.captialanal.widge.kline_widget.KlineView;
import com.android.dazhihui.ui.delegate.newtrade.mymessage.MyMessageScreen;
import com.android.dazhihui.ui.delegate.newtrade.mymessage.fragment.AccountRemindFragment;
import com.android.dazhihui.ui.delegate.newtrade.mymessage.fragment.ProfitLossFragment;
import com.android.dazhihui.ui.delegate.newtrade.portfolio.ChangePosHisScreen;
import com.android.dazhihui.ui.delegate.newtrade.portfolio.ChangePosScreen;
import com.android.dazhihui.ui.delegate.newtrade.portfolio.ClinicContentScreen;
import com.android.dazhihui.ui.delegate.newtrade.portfolio.PortfolioScreen;
import com.android.dazhihui.ui.delegate.newtrade.portfolio.model.DiagnoseRequester;
import com.android.dazhihui.ui.delegate.newtrade.screen.AgreementScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;


import stubs.quote.StubServers;
import stubs.trade.TradeBook;

/**
 * Trade assistant: the agreement, capital analysis and account diagnosis send their
 * requests as the older SecurePacket frames on the trade connection. Their function ids are blank
 * in the code, so the stand-in refuses them and the screens show its message; the diagnosis's
 * stock tab lists the account's holdings (11146) and asks again on its refresh tick. The portfolio imports the account's positions (11104 capital, 11146
 * holdings) into its first configuration and keeps them in PortfolioDb, where the change-position
 * screen reads them; a configuration goes to an advisor (the advisor service's token, then the
 * signed, encrypted positions); the message screen switches its tabs.
 */
@RunWith(RobolectricTestRunner.class)
public class TradeAssistTest {
    /**
     * Exact toast text that the refusal tests compare with equals, so the latest toast must be
     * this string and nothing more.
     */
    private static final String REFUSED = "不支持的功能号：";
    /**
     * Created anew in every setUp. Its trade, quote and http ports are read through getPort rather
     * than assumed.
     */
    private StubServers servers;

    @Before
    public void setUp() throws Exception {
        // Must run first, since every later step of setUp reads a port from it.
        servers = StubServers.start(0, 0, 0);
        NetworkManager.getInstance().setContext(RuntimeEnvironment.getApplication());
        // These classes and flags are static and outlive a single test, so each one is reset here
        // so the previous test's handshake, login or loaded diagnosis does not leak into this one.
        CryptoPacket.reset();
        SecurePacket.reset();
        TradeUtils.setLoggedIn(false);
        TradeUtils.diagnosisLoaded = false;
        // The channel and the stored trade address get the same port, so either route to the trade
        // server reaches the stub.
        TradeChannel.getInstance(RuntimeEnvironment.getApplication()).setServer("127.0.0.1", servers.trade.getPort());
        DzhDatabase.getInstance().saveStringValue(AppSession.TRADE_ADDRESS_KEY, "127.0.0.1:" + servers.trade.getPort());
        NetworkManager.getInstance().setMarketServer("127.0.0.1", servers.quote.getPort());
        // Index 0 carries the mobile number and index 1 the communication password; the login
        // helpers read them back from this array.
        UserSession.userInfo = new String[]{TradeBook.TEST_MOBILE, TradeBook.TEST_COMM_PASSWORD};
    }

    @After
    public void tearDown() {
        // The channel is reset and its server cleared before the servers stop, so the next test's
        // setUp finds no connection to a closed port.
        TradeChannel.getInstance().reset();
        TradeChannel.getInstance().setServer(null, 0);
        servers.stop();
    }

    @Test
    public void portfolioImportsThePositionsAndTheChangeScreenReadsThemBack() throws Exception {
        // Login then one buy leaves the account with a single holding before the portfolio imports
        // positions.
        login();
        buy();
        ActivityController<PortfolioScreen> controller = Robolectric.buildActivity(PortfolioScreen.class).setup();
        try {
            PortfolioScreen screen = controller.get();
            View root = screen.getWindow().getDecorView();
            ListView positions = root.findViewById(R.id.posListView);
            // The import comes back over the trade connection after setup, so the test polls until
            // the adapter exists and holds exactly one row.
            assertTrue("positions", waitFor(() -> positions.getAdapter() != null && positions.getAdapter().getCount() == 1));
            assertEquals("配置一", text(root, R.id.tv_settingname));
            // 1000 shares at 10.45 out of total assets of 100000.00
            View row = positions.getAdapter().getView(0, null, positions);
            assertEquals("浦发银行", text(row, R.id.stockName));
            assertEquals("10.450", text(row, R.id.costPrice));
            // 1000 × 10.45 = 10450.00, and 10450.00 / 100000.00 = 0.1045, shown with two decimals
            // as 10.45%.
            assertEquals("10.45%", text(row, R.id.pos));

            root.findViewById(R.id.changePos).performClick();
            // Robolectric only records the started intent; the test builds the next screen from it
            // itself.
            Intent next = shadowOf(screen).getNextStartedActivity();
            assertEquals(ChangePosScreen.class.getName(), next.getComponent().getClassName());
            // Total assets travel to the change screen as a two-decimal string under this extra.
            assertEquals("100000.00", next.getStringExtra("captial_key"));
            ChangePosScreen change = Robolectric.buildActivity(ChangePosScreen.class, next).setup().get();
            ListView stored = change.findViewById(R.id.posListView);
            // Asserted without waitFor, because the change screen reads the stored positions
            // during setup rather than asking the server.
            assertEquals(1, stored.getAdapter().getCount());
            View storedRow = stored.getAdapter().getView(0, null, stored);
            assertEquals("浦发银行", text(storedRow, R.id.tv_name));

            // the import is the first change: 0% → 10.45% of the assets
            root.findViewById(R.id.changePosHistory).performClick();
            next = shadowOf(screen).getNextStartedActivity();
            assertEquals(ChangePosHisScreen.class.getName(), next.getComponent().getClassName());
            ChangePosHisScreen history = Robolectric.buildActivity(ChangePosHisScreen.class, next).setup().get();
            ExpandableListView records = history.findViewById(R.id.listView);
            // Group 0 holds the change records; one child means the import was recorded as a
            // single change.
            assertEquals(1, records.getExpandableListAdapter().getChildrenCount(0));
            View record = records.getExpandableListAdapter().getChildView(0, 0, true, null, records);
            assertEquals("浦发银行", text(record, R.id.stockName));
            assertEquals("0%", text(record, R.id.oldScale));
            assertEquals("10.45%", text(record, R.id.nowScale));
        } finally {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void portfolioSendsTheChosenConfigurationToTheAdvisor() throws Exception {
        // the ADVISOR_SERVER setting names this machine's port 8080; here, the stand-in's own port
        ReflectionHelpers.setField(DiagnoseRequester.getInstance(), "baseUrl", "http://127.0.0.1:" + servers.http.getPort());
        // Clearing the token makes the wait below prove that a fresh token was fetched during this
        // test.
        ReflectionHelpers.setField(DiagnoseRequester.getInstance(), "md5Key", null);
        login();
        buy();
        ActivityController<PortfolioScreen> portfolio = Robolectric.buildActivity(PortfolioScreen.class).setup();
        try {
            ListView positions = portfolio.get().findViewById(R.id.posListView);
            assertTrue("positions", waitFor(() -> positions.getAdapter() != null && positions.getAdapter().getCount() == 1));
            // Polls the requester's private field until the advisor service's token has been
            // stored.
            assertTrue("token", waitFor(() -> ReflectionHelpers.getField(DiagnoseRequester.getInstance(), "md5Key") != null));

            // The advisor id given here must come back as the first element of the recorded
            // diagnosis.
            Intent link = new Intent(RuntimeEnvironment.getApplication(), ClinicContentScreen.class).putExtra("advisorId", "A1");
            ClinicContentScreen clinic = Robolectric.buildActivity(ClinicContentScreen.class, link).setup().get();
            ((CheckBox) clinic.findViewById(R.id.checkItem1)).setChecked(true);
            clinic.findViewById(R.id.btn_send).performClick();
            // Each recorded diagnosis is a String array whose element 0 is the advisor id and
            // element 1 the payload the stub received.
            assertTrue("sent", waitFor(() -> servers.http.advisor.getDiagnoses().size() == 1));
            assertEquals("A1", servers.http.advisor.getDiagnoses().get(0)[0]);
            assertTrue(servers.http.advisor.getDiagnoses().get(0)[1].contains("600000"));
            // The payload doubles as the failure message, so a mismatch prints what was sent.
            assertTrue(servers.http.advisor.getDiagnoses().get(0)[1], servers.http.advisor.getDiagnoses().get(0)[1].contains("\"name\":\"浦发银行\""));
            assertTrue(waitFor(() -> "已成功发送至投顾！".equals(ShadowToast.getTextOfLatestToast())));
        } finally {
            portfolio.pause().stop().destroy();
        }
    }

    @Test
    public void agreementSubmitIsAnsweredOnTheTradeConnection() throws Exception {
        // Only a trade login is needed; the agreement's request goes out on that connection.
        login();
        AgreementScreen screen = Robolectric.buildActivity(AgreementScreen.class).setup().get();
        screen.findViewById(R.id.btn).performClick();
        // The submit's blank function id is refused by the server, and the screen shows the
        // refusal as this toast.
        assertTrue("refusal shown", waitFor(() -> REFUSED.equals(ShadowToast.getTextOfLatestToast())));
        // the refusal opens nothing, and the trade login stays
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
        // A refused request must not drop the trade login.
        assertTrue(TradeUtils.isLoggedIn());
    }

    @Test
    public void capitalAnalysisShowsTheRefusalAndOpensTheSoldOutStocks() throws Exception {
        login();
        ActivityController<CaptialAnalMainScreen> controller = Robolectric.buildActivity(CaptialAnalMainScreen.class).setup();
        try {
            CaptialAnalMainScreen screen = controller.get();
            // The overview request goes out as the screen opens, so its refusal toast appears
            // without any tap.
            assertTrue("overview refused", waitFor(() -> REFUSED.equals(ShadowToast.getTextOfLatestToast())));
            screen.findViewById(R.id.empty_tv).performClick();
            // The sold-out entry opens its own activity whatever the overview returned.
            Intent next = shadowOf(screen).getNextStartedActivity();
            assertEquals(EmptyStockActivity.class.getName(), next.getComponent().getClassName());
        } finally {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void capitalAnalysisSummaryFailureIsNotResentAtOnce() throws Exception {
        login();
        ActivityController<CaptialAnalMainScreen> controller = Robolectric.buildActivity(CaptialAnalMainScreen.class).setup();
        try {
            assertTrue("overview refused", waitFor(() -> REFUSED.equals(ShadowToast.getTextOfLatestToast())));
            // The detail host and its first page are looked up by the tags the screen gives them.
            StockDetailHost host = (StockDetailHost) controller.get().getSupportFragmentManager().findFragmentByTag("host");
            CaptialAnalFragment page = (CaptialAnalFragment) host.getChildFragmentManager().findFragmentByTag("tab0");
            // Sends the summary request, which stores the request object in the page's
            // summaryRequest field.
            page.requestSummary();
            Object summary = ReflectionHelpers.getField(page, "summaryRequest");
            // the network is down: the failed summary stays failed (the header's tap asks again)
            page.netException((NetRequest) summary, new java.io.IOException("network unavailable"));
            // Identity comparison: the field must still hold the same failed request, not a new
            // one sent at once.
            assertTrue(summary == ReflectionHelpers.getField(page, "summaryRequest"));
        } finally {
            controller.pause().stop().destroy();
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void capitalAnalysisOperationRingDrawsTheBuyShare() throws Exception {
        login();
        ActivityController<CaptialAnalMainScreen> controller = Robolectric.buildActivity(CaptialAnalMainScreen.class).setup();
        try {
            CaptialAnalPeriodOperation operation = controller.get().findViewById(R.id.periodoperation);
            // one operation, a buy: the buy ring is full
            operation.setOperationData(1, 0, 1);
            // The ring is the first child of the operation view's second child in this layout.
            View ring = ((ViewGroup) operation.getChildAt(1)).getChildAt(0);
            // Gives the ring a 200 × 200 frame, so its centre falls at (100, 100) in the bitmap.
            ring.layout(0, 0, 200, 200);
            Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
            ring.draw(new Canvas(bitmap));
            // A point straight above the centre, half of the dip60 dimension away: the top edge of
            // the ring.
            int top = 100 - ring.getResources().getDimensionPixelOffset(R.dimen.dip60) / 2;
            // That point carries the buy colour only when the buy share fills the ring at the top.
            assertEquals(ring.getResources().getColor(R.color.captial_stock_blue), bitmap.getPixel(100, top));
        } finally {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void aRankedStockOpensItsDayKLineAndBackLeavesIt() throws Exception {
        login();
        ActivityController<CaptialAnalMainScreen> controller = Robolectric.buildActivity(CaptialAnalMainScreen.class).setup();
        try {
            CaptialAnalMainScreen screen = controller.get();
            StockDetailHost host = (StockDetailHost) screen.getSupportFragmentManager().findFragmentByTag("host");
            // Lets the pending fragment transactions commit so the host and its pages exist before
            // the ranking is tapped.
            ShadowLooper.idleMainLooper();
            // a ranking as the capital page's reply handler gives it (the stand-in refuses the blank request)
            CaptialStockItem item = new CaptialStockItem();
            item.code = "600000";
            item.name = "浦发银行";
            item.changeRate = "1.26";
            CaptialAnalPeriodStock ranking = screen.findViewById(R.id.periodstock);
            // A one-item list puts a single row into the ranking, the same shape the capital
            // page's reply handler passes.
            ranking.setStockRank(java.util.Collections.singletonList(item));
            ((ViewGroup) ranking.getChildAt(1)).getChildAt(0).performClick();
            // Mode 1 is the detail view with the K-line; mode 0 is the list the back key returns
            // to.
            assertEquals(1, host.mode);
            KlineView kline = screen.findViewById(R.id.kline_view);
            // The day K-line comes from the quote server; bars and a positive decimal length mean
            // the reply was parsed.
            assertTrue("day K-line (2944)", waitFor(() -> kline.getDataModel().getKData() != null
                    && kline.getDataModel().getKData().length > 0 && kline.getDataModel().getmDecimalLen() > 0));
            assertEquals("浦发银行 600000", text(screen.getWindow().getDecorView(), R.id.tv_detail_name));

            // The back key is handed to the screen directly, and it leaves the detail view rather
            // than closing the activity.
            screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            assertEquals(0, host.mode);
            assertFalse(screen.isFinishing());
        } finally {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void accountDiagnosisStockTabListsTheHoldings() throws Exception {
        login();
        buy();
        ActivityController<AccountDiagnosisMainScreen> controller = Robolectric.buildActivity(AccountDiagnosisMainScreen.class).setup();
        try {
            AccountDiagnosisMainScreen screen = controller.get();
            // Switching to the stock tab adds the DiagnosisFragment under tag "1" once the looper
            // runs.
            screen.findViewById(R.id.btn_stock).performClick();
            ShadowLooper.idleMainLooper();
            Fragment tab = screen.getSupportFragmentManager().findFragmentByTag("1");
            assertTrue(tab instanceof DiagnosisFragment);
            ListView list = tab.getView().findViewById(R.id.listview);
            // The holdings (11146) arrive asynchronously after the tab is shown, hence the poll.
            assertTrue("holdings", waitFor(() -> list.getAdapter().getCount() == 1));
            View row = list.getAdapter().getView(0, null, list);
            assertEquals("浦发银行", text(row, R.id.tv_stock_name));
            assertEquals("600000", text(row, R.id.tv_stock_code));
            assertEquals("1000", text(row, R.id.tv_cc));

            // the tab's refresh thread asks again on its 30th tick (every 500 ms) while the tab shows
            buy();
            // Setting the refresh thread's counter to 30 skips the 30 × 500 ms = 15 s wait before
            // it asks again.
            ReflectionHelpers.setField(ReflectionHelpers.getField(tab, "priceThread"), "tickCount", 30);
            assertTrue("refreshed", waitFor(() -> "2000".equals(text(list.getAdapter().getView(0, null, list), R.id.tv_cc))));
        } finally {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void accountDiagnosisOpensTheInvestmentStyleTest() throws Exception {
        login();
        ActivityController<AccountDiagnosisMainScreen> controller = Robolectric.buildActivity(AccountDiagnosisMainScreen.class).setup();
        try {
            AccountDiagnosisMainScreen screen = controller.get();
            // Lets the screen finish its posted setup before the tap.
            ShadowLooper.idleMainLooper();
            screen.findViewById(R.id.tv_tzzlx).performClick();
            Intent next = shadowOf(screen).getNextStartedActivity();
            assertEquals(InvestmentStyleTest.class.getName(), next.getComponent().getClassName());
            InvestmentStyleTest style = Robolectric.buildActivity(InvestmentStyleTest.class, next).setup().get();
            // The style test's question request is refused, so the refusal toast appears and no
            // questions are listed.
            assertTrue("refusal shown", waitFor(() -> REFUSED.equals(ShadowToast.getTextOfLatestToast())));
            assertEquals(0, ((ListView) style.findViewById(R.id.listview)).getAdapter().getCount());
        } finally {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void messageScreenOpensOnItsFirstTab() throws Exception {
        MyMessageScreen screen = Robolectric.buildActivity(MyMessageScreen.class).setup().get();
        ShadowLooper.idleMainLooper();
        // Tab pages are tagged by index: "0" is the profit-and-loss page, "1" the account reminder
        // page.
        Fragment profit = screen.getSupportFragmentManager().findFragmentByTag("0");
        assertTrue(profit instanceof ProfitLossFragment);
        assertTrue(profit.isVisible());
    }

    @Test
    public void messageTabsShowTheirPages() throws Exception {
        MyMessageScreen screen = Robolectric.buildActivity(MyMessageScreen.class).setup().get();
        // Each tab tap needs a looper pass before the fragment transaction shows its page.
        screen.findViewById(R.id.tv_accountRemind).performClick();
        ShadowLooper.idleMainLooper();
        Fragment account = screen.getSupportFragmentManager().findFragmentByTag("1");
        assertTrue(account instanceof AccountRemindFragment);
        assertTrue(account.isVisible());

        screen.findViewById(R.id.tv_profitandloss).performClick();
        ShadowLooper.idleMainLooper();
        Fragment profit = screen.getSupportFragmentManager().findFragmentByTag("0");
        assertTrue(profit instanceof ProfitLossFragment);
        assertTrue(profit.isVisible());
        // Switching back hides the page shown before, so only one tab page is visible at a time.
        assertFalse(account.isVisible());
    }
}
