/*
 * Drives two trade-menu entries end to end under Robolectric against a local TradeServer loaded
 * with TradeBook quote data. setUp starts that server on a free port and stores its address. It
 * fills UserSession with the test mobile and password and resets TradeManager and its server
 * callback, so the login done by TradeUi reaches this server; tearDown undoes that address and
 * channel state and stops the server. One test follows small-pledge financing into its credit
 * dialog and risk evaluation; the other checks that strategy trading shows its agreement only
 * until signed, with a StrategyServer running on its fixed port.
 */
package com.android.dazhihui;

import static com.android.dazhihui.StartApp.follow;
import static com.android.dazhihui.TradeUi.dialogText;
import static com.android.dazhihui.TradeUi.dialogView;
import static com.android.dazhihui.TradeUi.loginToTradeMenu;
import static com.android.dazhihui.TradeUi.tapMenuItem;
import static com.android.dazhihui.TradeUi.viewWithText;
import static com.android.dazhihui.TradeUi.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.android.dazhihui.database.DzhDatabase;
import com.android.dazhihui.database.UserSession;
import com.android.dazhihui.network.TradeChannel;
import com.android.dazhihui.trade.core.TradeManager;
import com.android.dazhihui.trade.module.TradeDataManager;
import com.android.dazhihui.ui.delegate.screen.xwr.XwrZxsx;
import com.android.dazhihui.ui.screen.stock.MainScreen;
import com.android.dazhihui.ui.strategy.protocol.StrategyProtocolScreen;
import com.android.dazhihui.ui.strategy.robot.NewRobotMain;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import stubs.quote.QuoteData;
import stubs.quote.StrategyServer;
import stubs.trade.TradeBook;
import stubs.trade.TradeServer;

/**
 * The trade menu's entries whose screens only the trade menu opens (交易 → login → the menu of
 * the account → the entry), each taken to its first step against the trade stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuRoutesTest {
    /**
     * Created fresh in each setUp and stopped in each tearDown; its real port is known only after
     * start.
     */
    private TradeServer server;

    @Before
    public void setUp() throws Exception {
        server = new TradeServer(new TradeBook(QuoteData.load()));
        // Port 0 lets the system pick a free port, and getPort then gives the real one for the
        // stored address.
        server.start(0);
        DzhDatabase.getInstance().saveStringValue("YSXY_VERSION", "0.00");
        // Login reads the trade address from this key, so it connects to the local server;
        // tearDown deletes the key again.
        DzhDatabase.getInstance().saveStringValue(AppSession.TRADE_ADDRESS_KEY, "127.0.0.1:" + server.getPort());
        // The login flow takes its identity from here; these are the mobile and communication
        // password TradeBook accepts.
        UserSession.userInfo = new String[]{TradeBook.TEST_MOBILE, TradeBook.TEST_COMM_PASSWORD};
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // TradeManager and TradeDataManager are singletons that outlive a test, so a login or
        // callback left by an earlier test is cleared before this one.
        TradeManager.getInstance().clear();
        TradeDataManager.getInstance().setServerCallback(null);
        AppSession.getInstance().requestServerList(null, null, null);
        StrategyServer.trustItHere();
    }

    @After
    public void tearDown() {
        // Client state is cleared first and the channel's host set to null, so the next test does
        // not reuse a connection to this port; the server stops last.
        TradeManager.getInstance().clear();
        TradeChannel.getInstance().reset();
        TradeChannel.getInstance().setServer(null, 0);
        DzhDatabase.getInstance().deleteDzhValue(AppSession.TRADE_ADDRESS_KEY);
        server.stop();
    }

    @Test
    public void smallPledgeFinancingStartsWithTheRiskEvaluation() throws Exception {
        MainScreen main = loginToTradeMenu();
        tapMenuItem(main, "小微融");

        // a new account (12764: no credit, not evaluated) is asked to go through the credit flow
        assertTrue(dialogText(), waitFor(() -> dialogText().contains("征信授信")));
        // After the confirm click, follow(main) returns the activity it started, which must be the
        // credit screen.
        viewWithText(dialogView(), "确认").performClick();
        Activity screen = follow(main);
        assertTrue(screen.getClass().getName(), screen instanceof XwrZxsx);

        // the risk evaluation's questions (12756), answered with the first options (12758)
        TextView question = (TextView) screen.findViewById(R.id.title_content);
        // Questions arrive from the server after the screen opens, so each step waits for the text
        // rather than reading it at once.
        assertTrue(waitFor(() -> question.getText().toString().contains("证券投资经验")));
        Button next = (Button) screen.findViewById(R.id.btnNext);
        next.performClick();
        assertTrue(waitFor(() -> question.getText().toString().contains("最大投资亏损")));
        // Only the last question relabels the button as 提交, so the second click submits the
        // answers instead of moving on.
        assertEquals("提交", next.getText().toString());
        next.performClick();
        // The exact score and level come from the server's scoring, so a change in answers or
        // scoring fails here.
        assertTrue(dialogText(), waitFor(() -> dialogText().contains("得分为：33,等级为保守型")));
    }

    @Test
    public void strategyTradingAsksForTheAgreementOnce() throws Exception {
        // The app reaches this server at its fixed PORT rather than a stored address; the finally
        // block stops it even when an assertion fails.
        StrategyServer strategy = new StrategyServer();
        strategy.start(StrategyServer.PORT);
        try {
            MainScreen main = loginToTradeMenu();
            tapMenuItem(main, "策略交易");

            // not signed yet (getTrace): the agreement screen, which signs it (saveTrace) and opens
            // the one strategy listed (defs)
            assertTrue(waitFor(() -> shadowOf(main).peekNextStartedActivity() != null));
            Activity screen = follow(main);
            assertTrue(screen.getClass().getName(), screen instanceof StrategyProtocolScreen);
            screen.findViewById(R.id.sel_rl).performClick();
            screen.findViewById(R.id.send_btn).performClick();
            assertTrue(waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null));
            // getNextStartedActivity, unlike peek, takes the intent off the agreement screen's
            // queue.
            assertEquals(NewRobotMain.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

            // signed: the menu opens the strategy at once
            tapMenuItem(main, "策略交易");
            assertTrue(waitFor(() -> shadowOf(main).peekNextStartedActivity() != null));
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(NewRobotMain.class.getName(), next.getComponent().getClassName());
            // name_Mark carries the strategy's name as listed by the server.
            assertEquals("新股申购机器人", next.getStringExtra("name_Mark"));
        } finally {
            strategy.stop();
        }
    }

    private static void idle(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        ShadowLooper.idleMainLooper();
    }
}
