package com.android.dazhihui;

import static com.android.dazhihui.StartApp.find;
import static com.android.dazhihui.StartApp.follow;
import static com.android.dazhihui.StartApp.launch;
import static com.android.dazhihui.StartApp.topView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.android.dazhihui.database.DzhDatabase;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.ui.screen.stock.MainScreen;
import com.android.dazhihui.ui.screen.stock.ScrectScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;

import stubs.quote.StubServers;

/**
 * The start reaches the quote server on its own: after consent the app fetches the dispatch
 * (HTTP), sends 1000 to the dispatched address and connects to the quote server the reply names.
 * The quote stand-in listens on a free port that only the dispatch reply (or the address set on
 * the developer screen) tells.
 */
@RunWith(RobolectricTestRunner.class)
public class QuoteStartTest {

    /** The HTTP stand-in on the port DISPATCH_URL names (another run may hold it for a while). */
    static StubServers startOnDispatchPort() throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            try {
                return StubServers.start(0, StubServers.HTTP_PORT, 0);
            } catch (IOException e) {
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
                Thread.sleep(500);
            }
        }
    }

    /** Consent on first run, then waits until the app is connected to the given quote server. */
    static MainScreen agreeAndAwaitQuoteServer(int port) throws Exception {
        Activity activity = follow(launch());
        View dialog = topView(activity);
        dialog.findViewById(R.id.check_ll).performClick();
        find(dialog, "同意").performClick();
        Activity main = follow(activity);
        assertTrue(main instanceof MainScreen);

        NetworkManager network = NetworkManager.getInstance();
        long end = System.currentTimeMillis() + 15000;
        while ((network.getMarketPort() != port || !network.isServerReachable()) && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertEquals(port, network.getMarketPort());
        assertEquals("127.0.0.1", network.getMarketHost());
        assertTrue(network.isServerReachable());
        return (MainScreen) main;
    }

    @Before
    @After
    public void firstRun() {
        DzhDatabase.getInstance().deleteDzhValue("YSXY_VERSION");
        DzhDatabase.getInstance().deleteDzhValue("dispatch_address");
        DzhDatabase.getInstance().deleteDzhValue("DISPATCH_JSON");
    }

    @Test
    public void afterConsentTheAppConnectsToTheDispatchedQuoteServer() throws Exception {
        StubServers servers = startOnDispatchPort();
        try {
            agreeAndAwaitQuoteServer(servers.quote.getPort());
            assertTrue(DzhDatabase.getInstance().getStringValue("DISPATCH_JSON")
                    .contains("\"" + servers.quote.getPort() + "\""));
        } finally {
            servers.stop();
        }
    }

    @Test
    public void theQuoteAddressSetOnTheDeveloperScreenIsUsedInsteadOfTheDispatch() throws Exception {
        StubServers servers = StubServers.start(0, 0, 0);
        try {
            Activity secret = Robolectric.buildActivity(ScrectScreen.class).setup().get();
            ((EditText) secret.findViewById(R.id.sce_et)).setText("127.0.0.1:" + servers.quote.getPort());
            secret.findViewById(R.id.sce_btn_hq).performClick();
            secret.finish();
            agreeAndAwaitQuoteServer(servers.quote.getPort());
        } finally {
            servers.stop();
        }
    }
}
