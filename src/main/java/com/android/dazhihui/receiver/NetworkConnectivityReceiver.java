/*
 * Tracks network availability from connectivity-change broadcasts, and only while NetworkManager
 * is running. Each change asks NetworkManager for the current state. State 1 marks the network
 * available and reconnects if an activity is in front. State 2 marks it unavailable, shows a toast
 * when a context is present, and schedules a recheck 300 ms later on the main-thread handler.
 * Rechecks run with a null context, so repeated polls during an outage neither reset the network
 * type nor toast again.
 */
package com.android.dazhihui.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.android.dazhihui.R;
import com.android.dazhihui.AppConfig;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.push.AppContext;
import com.android.dazhihui.ui.widget.ToastMaker;

public class NetworkConnectivityReceiver extends BroadcastReceiver {
    /**
     * Main-looper handler shared by every instance. Message 0 is the delayed recheck. Message 1 is
     * never handled and only sits in the queue as a 2 s marker.
     */
    private static Handler networkHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                NetworkConnectivityReceiver.checkConnectivity(null);
            }
        }
    };

    /**
     * Entry point for the handler's recheck, which passes a null context.
     */
    static void checkConnectivity(Context context) {
        handleConnectivityChange(context);
    }

    private static void showNetworkError(Context context) {
        NetworkManager.getInstance().setNetworkAvailable(false);
        // The toast needs both a foreground activity and a real context, so null-context polls
        // only update the flag.
        if (AppContext.getInstance().getCurrentActivity() != null && context != null) {
            try {
                ToastMaker.showTimedToast(context, context.getString(R.string.network_exception));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reconnecting is skipped while no activity is current; the availability flag is still set.
     */
    private static void onNetworkConnected(Context context) {
        NetworkManager.getInstance().setNetworkAvailable(true);
        if (AppContext.getInstance().getCurrentActivity() != null) {
            NetworkManager.getInstance().reconnect();
        }
    }

    private static void handleConnectivityChange(Context context) {
        if (NetworkManager.getInstance().isRunning()) {
            // Message 1 only marks a pending 2s window in which the type is not reset again
            if (context != null && !networkHandler.hasMessages(1)) {
                // Only broadcast-driven calls reset the type, and at most once per 2 s window. A
                // burst of broadcasts within 2 s resets it once.
                NetworkManager.getInstance().setNetworkType(NetworkManager.NetworkType.NETWORK_UNKNOWN);
                networkHandler.sendEmptyMessageDelayed(1, 2000L);
            }
            int state = NetworkManager.getInstance().checkNetworkState();
            // Clearing queued rechecks first keeps at most one poll pending. Without it, a
            // broadcast during an outage would start a second 300 ms loop next to the first.
            networkHandler.removeMessages(0);
            // Any state other than 1 or 2 changes nothing and schedules no further poll, which
            // ends the loop.
            if (state == 1) {
                onNetworkConnected(context);
            } else if (state == 2) {
                if (context != null) {
                    showNetworkError(context);
                }
                // Poll again while the network stays down
                networkHandler.sendEmptyMessageDelayed(0, 300L);
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Other actions registered for this receiver are ignored.
        if (intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")) {
            handleConnectivityChange(context);
        }
    }
}
