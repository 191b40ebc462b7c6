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
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.android.dazhihui.AppSession;
import com.android.dazhihui.database.DzhDatabase;
import com.android.dazhihui.R;
import com.android.dazhihui.database.UserSession;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.TradeChannel;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.newtrade.mymessage.MyMessageScreen;
import com.android.dazhihui.ui.delegate.newtrade.mymessage.fragment.AccountRemindFragment;
import com.android.dazhihui.ui.delegate.newtrade.mymessage.fragment.ProfitLossFragment;
import com.android.dazhihui.ui.delegate.newtrade.portfolio.ChangePosHisScreen;
import com.android.dazhihui.ui.delegate.newtrade.portfolio.ChangePosScreen;
import com.android.dazhihui.ui.delegate.newtrade.portfolio.PortfolioScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;


import stubs.quote.StubServers;
import stubs.trade.TradeBook;

/**
 * Job 60 (trade assistant): the portfolio imports the account's positions (11104 capital, 11146
 * holdings) into its first configuration and keeps them in PortfolioDb, where the change-position
 * screen reads them; the message screen switches its tabs.
 */
@RunWith(RobolectricTestRunner.class)
public class TradeAssistTest {
    private StubServers servers;

    @Before
    public void setUp() throws Exception {
        servers = StubServers.start(0, 0, 0);
        NetworkManager.getInstance().setContext(RuntimeEnvironment.getApplication());
        CryptoPacket.reset();
        TradeUtils.setLoggedIn(false);
        DzhDatabase.getInstance().saveStringValue(AppSession.TRADE_ADDRESS_KEY, "127.0.0.1:" + servers.trade.getPort());
        NetworkManager.getInstance().setMarketServer("127.0.0.1", servers.quote.getPort());
        UserSession.userInfo = new String[]{TradeBook.TEST_MOBILE, TradeBook.TEST_COMM_PASSWORD};
    }

    @After
    public void tearDown() {
        TradeChannel.getInstance().reset();
        TradeChannel.getInstance().setServer(null, 0);
        servers.stop();
    }

    @Test
    public void portfolioImportsThePositionsAndTheChangeScreenReadsThemBack() throws Exception {
        login();
        buy();
        ActivityController<PortfolioScreen> controller = Robolectric.buildActivity(PortfolioScreen.class).setup();
        try {
            PortfolioScreen screen = controller.get();
            View root = screen.getWindow().getDecorView();
            ListView positions = root.findViewById(R.id.posListView);
            assertTrue("positions", waitFor(() -> positions.getAdapter() != null && positions.getAdapter().getCount() == 1));
            assertEquals("配置一", text(root, R.id.tv_settingname));
            // 1000 shares at 10.45 out of total assets of 100000.00
            View row = positions.getAdapter().getView(0, null, positions);
            assertEquals("浦发银行", text(row, R.id.stockName));
            assertEquals("10.450", text(row, R.id.costPrice));
            assertEquals("10.45%", text(row, R.id.pos));

            root.findViewById(R.id.changePos).performClick();
            Intent next = shadowOf(screen).getNextStartedActivity();
            assertEquals(ChangePosScreen.class.getName(), next.getComponent().getClassName());
            assertEquals("100000.00", next.getStringExtra("captial_key"));
            ChangePosScreen change = Robolectric.buildActivity(ChangePosScreen.class, next).setup().get();
            ListView stored = change.findViewById(R.id.posListView);
            assertEquals(1, stored.getAdapter().getCount());
            View storedRow = stored.getAdapter().getView(0, null, stored);
            assertEquals("浦发银行", text(storedRow, R.id.tv_name));

            // the import is the first change: 0% → 10.45% of the assets
            root.findViewById(R.id.changePosHistory).performClick();
            next = shadowOf(screen).getNextStartedActivity();
            assertEquals(ChangePosHisScreen.class.getName(), next.getComponent().getClassName());
            ChangePosHisScreen history = Robolectric.buildActivity(ChangePosHisScreen.class, next).setup().get();
            ExpandableListView records = history.findViewById(R.id.listView);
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
    public void messageTabsShowTheirPages() throws Exception {
        MyMessageScreen screen = Robolectric.buildActivity(MyMessageScreen.class).setup().get();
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
        assertFalse(account.isVisible());
    }
}
