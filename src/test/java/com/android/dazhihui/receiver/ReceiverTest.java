package com.android.dazhihui.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.ui.screen.BrowserActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import stubs.quote.StubServers;

/**
 * Background handlers: the manifest's connectivity receiver marks the network down (with
 * a toast over the screen) or, when it is back, reconnects the quote server; the heartbeat receiver
 * re-arms itself a minute on and reconnects a quote connection that has dropped.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceiverTest {
    private StubServers servers;
    private Context app;

    @Before
    public void setUp() throws Exception {
        servers = StubServers.start(0, 0, 0);
        app = RuntimeEnvironment.getApplication();
        // NetworkManager is a process-wide singleton, so each setUp must point it at this run's
        // quote port rather than one left by an earlier test.
        NetworkManager.getInstance().setContext(app);
        NetworkManager.getInstance().setMarketServer("127.0.0.1", servers.quote.getPort());
    }

    @After
    public void tearDown() {
        servers.stop();
    }

    /**
     * Installs a Wi-Fi NetworkInfo as the active network, with matching detailed and coarse
     * states, so anything asking ConnectivityManager sees connected or disconnected; the broadcast
     * is sent separately.
     */
    private void setNetwork(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    /**
     * Polls for up to 10 seconds, running 20 ms of main-looper time and sleeping 20 ms per pass,
     * so at most about 500 passes; the final re-check returns true even if the condition turned
     * true on the last pass.
     */
    private static boolean waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        return condition.getAsBoolean();
    }

    @Test
    public void connectivityBroadcastMarksTheNetworkDownThenReconnectsWhenItIsBack() throws Exception {
        // A running screen is set up first, since the down path shows its toast over the screen.
        Robolectric.buildActivity(BrowserActivity.class).setup();
        setNetwork(false);
        app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        // sendBroadcast only queues the intent; idling the main looper delivers it to the receiver
        // before the assertions run.
        ShadowLooper.idleMainLooper();
        assertFalse(NetworkManager.getInstance().isNetworkAvailable());
        Toast toast = ShadowToast.getLatestToast();
        assertNotNull(toast);
        // The toast carries a custom view whose first child is the message TextView; these casts
        // fail if that layout changes.
        TextView text = (TextView) ((ViewGroup) toast.getView()).getChildAt(0);
        assertEquals("网络异常，请检查网络设置", text.getText().toString());

        setNetwork(true);
        app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        ShadowLooper.idleMainLooper();
        assertTrue(NetworkManager.getInstance().isNetworkAvailable());
        // Availability changes at once, but the quote reconnection finishes asynchronously, so it
        // is polled for.
        assertTrue("quote server reconnected", waitFor(() -> NetworkManager.getInstance().isServerReachable()));
    }

    @Test
    public void heartbeatReArmsItselfAndReconnectsTheQuoteServer() throws Exception {
        setNetwork(true);
        NetworkManager.getInstance().checkNetworkState();
        // The quote server must start unreachable, so that reachability seen later can only come
        // from the heartbeat.
        assertFalse(NetworkManager.getInstance().isServerReachable());
        // Taken before the broadcast, this is a lower bound: a broadcast at t=0 must schedule the
        // next alarm at t of at least 60000 ms.
        long before = System.currentTimeMillis();
        app.sendBroadcast(new Intent(app, HeartPkgReceiver.class));
        ShadowLooper.idleMainLooper();

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm next = alarms.getNextScheduledAlarm();
        assertNotNull(next);
        assertTrue(next.getTriggerAtMs() >= before + 60000);
        // The alarm's PendingIntent must target HeartPkgReceiver again; that is what makes the
        // heartbeat repeat.
        Intent fired = shadowOf(next.operation).getSavedIntent();
        assertEquals(HeartPkgReceiver.class.getName(), fired.getComponent().getClassName());
        assertTrue("quote server reconnected", waitFor(() -> NetworkManager.getInstance().isServerReachable()));
    }
}
