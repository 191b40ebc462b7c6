/*
 * Singleton that tells listeners whether the agreement flag in DzhDatabase is set, calling
 * onStateChanged when it is and onDisconnected when it is not. A listener hears the current state
 * as soon as it is added, and refreshState broadcasts the state to all listeners.
 */
package com.android.dazhihui.util;

import com.android.dazhihui.database.DzhDatabase;

import java.util.ArrayList;
import java.util.List;

public class SettingsManager {
    private static final SettingsManager instance = new SettingsManager();
    /**
     * True until the first broadcast of a set state, so listeners can tell that first notice apart
     * from later ones.
     */
    private boolean init = true;
    private List<ConnectionListener> listeners = new ArrayList();

    public interface ConnectionListener {
        void onDisconnected();

        void onStateChanged(boolean firstTime);
    }

    private SettingsManager() {
    }

    private void notifyInitialState() {
        for (ConnectionListener l : this.listeners) {
            l.onStateChanged(this.init);
        }
        // Only a broadcast through refreshState clears it; notifyListener leaves it set.
        this.init = false;
    }

    public static SettingsManager getInstance() {
        return instance;
    }

    private void notifyDisconnected() {
        for (ConnectionListener l : this.listeners) {
            l.onDisconnected();
        }
    }

    public void addListener(ConnectionListener listener) {
        // The same listener can be added more than once, and then hears each broadcast that many
        // times.
        this.listeners.add(listener);
        notifyListener(listener);
    }

    public void notifyListener(ConnectionListener listener) {
        if (isConnected()) {
            listener.onStateChanged(this.init);
        } else {
            listener.onDisconnected();
        }
    }

    private void notifyState(boolean state) {
        if (state) {
            notifyInitialState();
        } else {
            notifyDisconnected();
        }
    }

    public void refreshState() {
        notifyState(isConnected());
    }

    public boolean isConnected() {
        // "Connected" here means only that the agreement has been accepted.
        return DzhDatabase.getInstance().isAgreementAccepted();
    }
}
