/*
 * Keeps one long-lived native connection for a subclass, which observes it through onStateChanged.
 * restart picks proxy settings, closes the old connection and starts or wakes a worker thread.
 * Each wake-up makes the worker run connect once, moving state through 1 to 2 on success or to 0
 * on failure, before waiting again. stop and restart bump a generation counter so an overtaken
 * attempt skips its final report, and sendData writes to whatever connection id is current.
 */
package com.android.dazhihui.network;

import android.content.Context;
import android.net.Proxy;
import android.os.Process;
import android.text.TextUtils;

import com.android.dazhihui.jni.DzhNative;

public abstract class DataTranslateHandler
        implements DzhNative.IDispatchReceive, Runnable {
    private Context context;
    private String host;
    private int port;
    private String proxyHost = null;
    private int proxyPort = -1;
    private int proxyType = 0;

    private int connectionId = -1;
    /**
     * Set to 1 before createConnection, 2 after a non-negative id, and 0 after a negative one or
     * in closeConnection; volatile, so getState on another thread sees the latest write.
     */
    private volatile int state = 0;

    private Thread worker = null;
    private boolean running = false;
    /**
     * True from the top of each attempt until the worker is about to wait. stop and restart read
     * it to tell whether the worker must be abandoned rather than notified.
     */
    private volatile boolean connecting = false;
    private volatile int generation = 0;

    public DataTranslateHandler(Context context) {
        this.context = context;
    }

    private boolean connect() {
        int myGeneration = this.generation;

        // restart replaces the worker under this lock: a replaced worker writes no state, as the new
        // one may already have connected.
        synchronized (this) {
            if (this.worker != Thread.currentThread()) {
                return false;
            }
            this.state = 1;
        }
        onStateChanged(1);

        String tmpLog;

        int i = DzhNative.getInstance()
                .createConnection(this.host, this.port, this.proxyHost, this.proxyPort, this.proxyType);
        tmpLog = " createConnection " + i;

        // An interrupted or replaced worker closes the connection it just opened, and returning
        // false ends its run loop. A failed connect still returns true, so the thread keeps
        // waiting for a restart rather than exiting.
        boolean report;
        synchronized (this) {
            if ((this.worker == null) || (!Thread.currentThread().equals(this.worker)) || (this.worker
                    .isInterrupted())) {
                tmpLog = " connectThd and connectfd error:  " + i;
                DzhNative.getInstance().closeConnection(i);
                return false;
            }
            tmpLog = " connectThd and connectfd  " + i;
            if (i >= 0) {
                this.connectionId = i;
                DzhNative.getInstance().registDispatchReceive(this, this.connectionId);
            }
            this.state = i >= 0 ? 2 : 0;
            // Example: generation 4 is read at the top, and a stop or restart makes it 5 during
            // createConnection. If this thread still holds worker, the state is written but not
            // reported.
            report = myGeneration == generation;
        }
        if (report) onStateChanged(i >= 0 ? 2 : 0);
        return true;
    }

    public void setTarget(String host, int port) {
        this.host = host;
        this.port = port;
    }

    /**
     * A waiting worker stays in place for a later restart to notify; only a worker flagged as
     * connecting is interrupted and dropped.
     */
    public synchronized void stop() {
        // An attempt still inside createConnection is abandoned; restart starts a new worker.
        this.generation += 1;
        if (connecting && worker != null) {
            worker.interrupt();
            worker = null;
        }
        closeConnection();
    }

    public synchronized void restart() {
        closeConnection();
        if (NetworkManager.useSystemProxy) {
            String tmpPHostStr = System.getProperty("http.proxyHost");
            this.proxyHost = tmpPHostStr;
            String tmpPPortStr = System.getProperty("http.proxyPort");
            // An empty or missing port property becomes -1, which the check below treats as no
            // proxy; a non-numeric one makes parseInt throw out of restart.
            tmpPPortStr = TextUtils.isEmpty(tmpPPortStr) ? "-1" : tmpPPortStr;
            this.proxyPort = Integer.parseInt(tmpPPortStr);
        } else {
            this.proxyHost = Proxy.getHost(this.context);
            this.proxyPort = Proxy.getPort(this.context);
        }
        NetworkManager.NetworkType networkType = NetworkManager.getInstance().getNetworkType();
        NetworkManager.ApnType apnType = NetworkManager.getInstance().getApnType();
        if ((!TextUtils.isEmpty(this.proxyHost)) && (this.proxyPort != -1)) {
            if (((networkType == NetworkManager.NetworkType.NETWORK_2G) && (apnType == NetworkManager.ApnType.AP_UNKNOWN)) ||
                (networkType == NetworkManager.NetworkType.NETWORK_WIFI)) {
                this.proxyType = 1;
            } else {
                this.proxyHost = "";
                this.proxyPort = 0;
                this.proxyType = 0;
            }
        } else {
            this.proxyHost = "";
            this.proxyPort = 0;
            this.proxyType = 0;
        }
        this.connectionId = -1;

        this.generation += 1;

        // A worker still connecting is interrupted and replaced at once; in connect the old thread
        // sees worker changed, closes its connection and exits.
        if ((worker == null) || (connecting)) {
            // abandon a thread that is still connecting
            if (connecting && worker != null) {
                worker.interrupt();
            }
            connecting = false;

            this.worker = new Thread(this);
            this.worker.start();
        } else {
            // Here the worker is idle in wait, so notify makes it run one more connect.
            synchronized (this) {
                this.notify();
            }
        }
    }

    @Override
    public void run() {
        Process.setThreadPriority(10);
        this.running = true;
        while (this.running) {
            this.connecting = true;
            if (!connect()) {
                break;
            }
            synchronized (this) {
                try {
                    // a worker that restart replaced leaves the flags to the new worker (below too)
                    if (this.worker != Thread.currentThread()) {
                        break;
                    }
                    this.connecting = false;
                    // A notify continues the loop to a new attempt; an interrupt, whether thrown
                    // out of wait or seen afterwards, ends the thread.
                    this.wait();
                    if (!Thread.currentThread().isInterrupted()) {
                        continue;
                    }
                } catch (InterruptedException interruptedException) {
                    interruptedException.printStackTrace();
                    break;
                }
                break;
            }
        }
        // A worker that restart replaced leaves the new worker in place.
        if (this.worker == Thread.currentThread()) {
            this.running = false;
            this.worker = null;
        }
    }

    public abstract void onStateChanged(int state);

    /**
     * Writes the field only; no onStateChanged call follows.
     */
    public void setState(int state) {
        this.state = state;
    }

    public void sendData(byte[] data) {
        DzhNative.getInstance().send(data, this.connectionId);
    }

    public int getState() {
        return this.state;
    }

    /**
     * Success sets state 0 and id -1 without calling onStateChanged; a thrown exception is printed
     * and leaves both unchanged.
     */
    private void closeConnection() {
        if (this.connectionId != Integer.MIN_VALUE) {
            try {
                DzhNative.getInstance().closeConnection(this.connectionId);
                this.state = 0;
                this.connectionId = -1;
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }
}
