package com.android.dazhihui.ui.delegate.newtrade;

import static com.android.dazhihui.ui.delegate.newtrade.RiskControlTest.buy;
import static com.android.dazhihui.ui.delegate.newtrade.RiskControlTest.login;
import static com.android.dazhihui.ui.delegate.newtrade.RiskControlTest.text;
import static com.android.dazhihui.ui.delegate.newtrade.RiskControlTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.android.dazhihui.R;
import com.android.dazhihui.database.UserSession;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.TradeChannel;
import com.android.dazhihui.packet.secure.SecurePacket;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.newtrade.accountdiagnosis.AccountDiagnosisMainScreen;
import com.android.dazhihui.ui.delegate.newtrade.accountdiagnosis.position.DiagnosisFragment;
import com.android.dazhihui.ui.delegate.newtrade.captialanal.CaptialAnalMainScreen;
import com.android.dazhihui.ui.delegate.newtrade.captialanal.EmptyStockActivity;
import com.android.dazhihui.ui.delegate.newtrade.screen.AgreementScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubs.quote.StubServers;
import stubs.trade.TradeBook;

/**
 * Job 60 (trade assistant): the agreement, capital analysis and account diagnosis send their
 * requests as the older SecurePacket frames on the trade connection. Their function ids are blank
 * in the code, so the stand-in refuses them and the screens show its message; the diagnosis's
 * stock tab lists the account's holdings (11146).
 */
@RunWith(RobolectricTestRunner.class)
public class CapitalDiagnosisTest {
    private static final String REFUSED = "不支持的功能号：";
    private StubServers servers;

    @Before
    public void setUp() throws Exception {
        servers = StubServers.start(0, 0, 0);
        NetworkManager.getInstance().setContext(RuntimeEnvironment.getApplication());
        CryptoPacket.reset();
        SecurePacket.reset();
        TradeUtils.setLoggedIn(false);
        TradeUtils.diagnosisLoaded = false;
        TradeChannel.getInstance(RuntimeEnvironment.getApplication()).setServer("127.0.0.1", servers.trade.getPort());
        NetworkManager.getInstance().setMarketServer("127.0.0.1", servers.quote.getPort());
        UserSession.userInfo = new String[]{TradeBook.TEST_MOBILE, TradeBook.TEST_COMM_PASSWORD};
        login();
    }

    @After
    public void tearDown() {
        TradeChannel.getInstance().reset();
        TradeChannel.getInstance().setServer(null, 0);
        servers.stop();
    }

    @Test
    public void agreementSubmitIsAnsweredOnTheTradeConnection() throws Exception {
        AgreementScreen screen = Robolectric.buildActivity(AgreementScreen.class).setup().get();
        screen.findViewById(R.id.btn).performClick();
        assertTrue("refusal shown", waitFor(() -> REFUSED.equals(ShadowToast.getTextOfLatestToast())));
        // the refusal opens nothing, and the trade login stays
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
        assertTrue(TradeUtils.isLoggedIn());
    }

    @Test
    public void capitalAnalysisShowsTheRefusalAndOpensTheSoldOutStocks() throws Exception {
        ActivityController<CaptialAnalMainScreen> controller = Robolectric.buildActivity(CaptialAnalMainScreen.class).setup();
        try {
            CaptialAnalMainScreen screen = controller.get();
            assertTrue("overview refused", waitFor(() -> REFUSED.equals(ShadowToast.getTextOfLatestToast())));
            screen.findViewById(R.id.empty_tv).performClick();
            Intent next = shadowOf(screen).getNextStartedActivity();
            assertEquals(EmptyStockActivity.class.getName(), next.getComponent().getClassName());
        } finally {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void accountDiagnosisStockTabListsTheHoldings() throws Exception {
        buy();
        ActivityController<AccountDiagnosisMainScreen> controller = Robolectric.buildActivity(AccountDiagnosisMainScreen.class).setup();
        try {
            AccountDiagnosisMainScreen screen = controller.get();
            screen.findViewById(R.id.btn_stock).performClick();
            ShadowLooper.idleMainLooper();
            Fragment tab = screen.getSupportFragmentManager().findFragmentByTag("1");
            assertTrue(tab instanceof DiagnosisFragment);
            ListView list = tab.getView().findViewById(R.id.listview);
            assertTrue("holdings", waitFor(() -> list.getAdapter().getCount() == 1));
            View row = list.getAdapter().getView(0, null, list);
            assertEquals("浦发银行", text(row, R.id.tv_stock_name));
            assertEquals("600000", text(row, R.id.tv_stock_code));
            assertEquals("1000", text(row, R.id.tv_cc));
        } finally {
            controller.pause().stop().destroy();
        }
    }
}
