package com.android.dazhihui.ui.delegate.screen.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.dazhihui.database.UserSession;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.TradeChannel;
import com.android.dazhihui.trade.core.TradeManager;
import com.android.dazhihui.trade.delegate.service.TradeAccount;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradeUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import stubs.quote.StubServers;
import stubs.trade.TradeBook;

@RunWith(RobolectricTestRunner.class)
public class TradeScreensTest {
    private StubServers servers;

    @Before
    public void setUp() throws Exception {
        servers = StubServers.start(0, 0, 0);
        NetworkManager.getInstance().setContext(RuntimeEnvironment.getApplication());
        CryptoPacket.reset();
        TradeUtils.setLoggedIn(false);
        TradeChannel.getInstance(RuntimeEnvironment.getApplication()).setServer("127.0.0.1", servers.trade.getPort());
        UserSession.userInfo = new String[]{TradeBook.TEST_MOBILE, TradeBook.TEST_COMM_PASSWORD};
    }

    @After
    public void tearDown() {
        TradeChannel.getInstance().reset();
        TradeChannel.getInstance().setServer(null, 0);
        servers.stop();
    }

    static void idle(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        ShadowLooper.idleMainLooper();
    }

    static void login() throws Exception {
        final boolean[] done = new boolean[2];
        TradeManager.getInstance().connect(new TradeManager.AccountCallback() {
            @Override public void onSuccess() { done[0] = true; }
            @Override public void onFailure() { done[1] = true; }
        }, false);
        long end = System.currentTimeMillis() + 10000;
        while (!done[0] && !done[1] && System.currentTimeMillis() < end) { idle(20); }
        assertTrue("handshake", done[0]);
        TradeAccount account = new TradeAccount();
        account.setUserId(UserSession.userInfo[0]);
        account.setUserToken(UserSession.userInfo[1]);
        account.setAccount(TradeBook.TEST_ACCOUNT);
        account.setPassword(TradeBook.TEST_PASSWORD);
        account.setDepartCode("");
        account.setTypeCode("Z");
        final boolean[] in = new boolean[2];
        TradeManager.getInstance().login(new TradeManager.LoginListener() {
            @Override public void onLoginSuccess() { in[0] = true; }
            @Override public void onNetworkFailure() { in[1] = true; }
            @Override public void onAccountChangeEvent(TradeManager.AccountChangeEvent e) { in[1] = true; }
        }, account);
        end = System.currentTimeMillis() + 10000;
        while (!in[0] && !in[1] && System.currentTimeMillis() < end) { idle(20); }
        assertTrue("login", in[0]);
        assertTrue(TradeUtils.isLoggedIn());
    }

    static List<String> texts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return out;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(view.getClass().getSimpleName() + ":" + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) view;
            for (int i = 0; i < g.getChildCount(); i++) texts(g.getChildAt(i), out);
        }
        return out;
    }

    @Test
    public void explore() throws Exception {
        login();
        Bundle bundle = new Bundle();
        bundle.putInt("type", 0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TradeCommonStock.class);
        intent.putExtras(bundle);
        TradeCommonStock screen = Robolectric.buildActivity(TradeCommonStock.class, intent).setup().get();
        idle(2000);
        System.out.println(texts(screen.getWindow().getDecorView(), new ArrayList<>()));
    }
}
