/*
 * Runs one batch request over a native connection on a background worker and reports the outcome
 * to that request as messages. start picks proxy settings, closes any earlier connection and
 * creates the worker or wakes the waiting one. Each wake-up makes the worker call connect once,
 * which arms a timeout, opens the connection and sends the request's bytes. receiveData and
 * exception both end in disconnect, so a connection carries one exchange. worker and pending are
 * shared under this object's monitor, and setCallback must precede start because connect reads the
 * request.
 */
package com.android.dazhihui.network;

import android.content.Context;
import android.net.Proxy;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;

import com.android.dazhihui.AppConfig;
import com.android.dazhihui.jni.DzhNative;
import com.android.dazhihui.network.protocol.BaseRequest;
import com.android.dazhihui.network.protocol.BatchRequest;
import com.android.dazhihui.network.protocol.ResponsePacket;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

public class ConnectionHandler
        implements BaseRequest.ResponseCallback, DzhNative.IDispatchReceive, Runnable {
    public String host;
    public int port;
    private BatchRequest callback;
    private Context context;
    /**
     * Stays Integer.MIN_VALUE until start sets -1; only connect stores a real id, and closing
     * happens only when the value is zero or more.
     */
    private int connectionId = Integer.MIN_VALUE;
    private String proxyHost = null;
    private int proxyPort = -1;
    /**
     * start sets 1 when it keeps the proxy, otherwise 0 together with an empty host and port 0.
     */
    private int proxyType = 0;
    private Thread worker = null;
    private boolean running = false;
    /**
     * start sets this to wake the worker, and run clears it on waking, so one start gives one more
     * connect.
     */
    private boolean pending = false;
    private ConnectionHandler.Validator validator;

    public ConnectionHandler(Context context) {
        this.context = context;
    }

    public ConnectionHandler(Context context, String host, int port) {
        this.context = context;
        setTarget(host, port);
    }

    // Bit 0x1: a non-IPv6 address, bit 0x2: an IPv6 address on the interfaces of the current connection kind
    public static int getAddressFlags() {
        // Loopback and link-local addresses are skipped; type 1 scans only wlan-named interfaces,
        // other types only the rest. Example: type 1 with wlan0 holding an IPv4 and a global IPv6
        // address gives 0x1 | 0x2 = 3; an exception returns the bits gathered so far.
        int i = 0;
        try {
            Enumeration interfaces = NetworkInterface.getNetworkInterfaces();
            while (interfaces.hasMoreElements()) {
                NetworkInterface networkInterface = (NetworkInterface) interfaces.nextElement();
                Enumeration addresses = networkInterface.getInetAddresses();
                while (addresses.hasMoreElements()) {
                    InetAddress address = (InetAddress) addresses.nextElement();
                    if ((address != null) && (!address.isLoopbackAddress()) && (!address.isLinkLocalAddress())) {
                        String displayName = networkInterface.getDisplayName();
                        if (AppConfig.getInstance().getConnectionType() == 1) {
                            if ((displayName == null) || (!displayName.toLowerCase().startsWith("wlan"))) {
                                continue;
                            }
                            if ((address instanceof Inet6Address)) {
                                i |= 0x2;
                                continue;
                            }
                            i |= 0x1;
                            continue;
                        }
                        if ((displayName == null) || (displayName.toLowerCase().startsWith("wlan"))) {
                            continue;
                        }
                        if ((address instanceof Inet6Address)) {
                            i |= 0x2;
                            continue;
                        }
                        i |= 0x1;
                    }
                }
            }
            return i;
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return i;
    }

    /**
     * The delayed what-0 message is posted before createConnection, so the request's timeout
     * counts even while the connect call blocks.
     */
    private boolean connect() {
        Message message = Message.obtain();
        message.what = 0;
        this.callback.sendDelayed(message, this.callback.getTimeout());
        int i = DzhNative.getInstance().createConnection(this.host, this.port, this.proxyHost, this.proxyPort, this.proxyType);
        // disconnect clears worker, so a thread disconnected during createConnection closes the id
        // it got instead of using it.
        if ((this.worker != null) && (Thread.currentThread().equals(this.worker))) {
            if (i >= 0) {
                this.connectionId = i;
                // This handler is registered for the id's data, and the request with
                // NetworkManager, before the bytes go out, so a quick reply can be routed.
                DzhNative.getInstance().registDispatchReceive(this, this.connectionId);
                this.callback.setFinished(false);
                NetworkManager.getInstance().registerRequest(this.callback);
                byte[] data = this.callback.buildRequest();
                DzhNative.getInstance().send(data, this.connectionId);
                return true;
            }
            // exception disconnects from this very thread and so interrupts it; its next wait in
            // run throws and the thread ends.
            exception(-1);
            return false;
        }
        DzhNative.getInstance().closeConnection(i);
        return false;
    }

    public synchronized void disconnect() {
        if (this.connectionId >= 0) {
            DzhNative.getInstance().closeConnection(this.connectionId);
        }
        // The worker is cleared here, so the next start creates a new thread rather than
        // notifying the old one.
        if ((this.worker != null) && (this.worker.isAlive()) && (this.worker != null)) {
            this.worker.interrupt();
            this.worker = null;
        }
    }

    /**
     * When a request is set, it receives a what-1 message holding a new Exception before
     * disconnect runs, and onError gets that same object.
     */
    @Override
    public void exception(int code) {
        Exception error = new Exception();
        if (this.callback != null) {
            Message message = Message.obtain();
            message.what = 1;
            message.obj = error;
            this.callback.send(message);
        }
        disconnect();
        onError(error);
    }

    protected void onError(Exception exception) {
    }

    @Override
    public void onMessage(int code) {
        disconnect();
    }

    /**
     * The validator is asked once with the current host and port, and false drops every parsed
     * packet. Each accepted packet goes to handleResponse, then dispatchResponse, then to the
     * request as a what-2 message. disconnect follows either way.
     */
    @Override
    public void receiveData(byte[] data) {
        List packets = ResponsePacket.parseBuffer(data);
        if ((this.validator == null) || (this.validator.isValid(this.host, this.port))) {
            Iterator iterator = packets.iterator();
            for (; ; ) {
                if (!iterator.hasNext()) {
                    break;
                }
                ResponsePacket packet = (ResponsePacket) iterator.next();
                NetworkManager.getInstance().handleResponse(packet);
                NetworkManager.getInstance().dispatchResponse(this.callback, packet);
                Message message = Message.obtain();
                message.what = 2;
                message.obj = packet;
                this.callback.send(message);
            }
        }
        disconnect();
    }

    @Override
    public void run() {
        // 10 is Android's background thread priority.
        Process.setThreadPriority(10);
        this.running = true;
        // Each loop makes one connection attempt and then waits; start wakes it through notify
        // for the next attempt, and an interrupt ends the thread.
        while (this.running) {
            connect();
            synchronized (this) {
                try {
                    // Only the current worker may consume pending. A thread no longer held in
                    // worker keeps waiting until it is interrupted, and the loop absorbs spurious
                    // wake-ups.
                    while (!this.pending || this.worker != Thread.currentThread()) {
                        wait();
                    }
                    this.pending = false;
                } catch (InterruptedException interruptedException) {
                    interruptedException.printStackTrace();
                    break;
                }
            }
        }
        synchronized (this) {
            if (this.worker == Thread.currentThread()) {
                this.running = false;
                this.worker = null;
            }
        }
    }

    /**
     * Links both ways so the request can call this handler back.
     */
    public void setCallback(BatchRequest request) {
        this.callback = request;
        request.setCallback(this);
    }

    public void setTarget(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public void setValidator(ConnectionHandler.Validator validator) {
        this.validator = validator;
    }

    public void start() {
        synchronized (this) {
            if (this.connectionId >= 0) {
                DzhNative.getInstance().closeConnection(this.connectionId);
            }
            if (NetworkManager.useSystemProxy) {
                String host = System.getProperty("http.proxyHost");
                this.proxyHost = host;
                String portValue = System.getProperty("http.proxyPort");
                // A missing port property becomes -1, which later counts as no proxy; a value that
                // is not numeric makes parseInt throw out of start.
                this.proxyPort = Integer.parseInt(portValue == null ? "-1" : portValue);
            } else {
                this.proxyHost = Proxy.getHost(this.context);
                this.proxyPort = Proxy.getPort(this.context);
            }
            NetworkManager.NetworkType networkType = NetworkManager.getInstance().getNetworkType();
            NetworkManager.ApnType apnType = NetworkManager.getInstance().getApnType();
            // The proxy is kept only on WiFi, or on 2G with an unknown APN. Example: host set and
            // port 80 on 2G with a known APN gives an empty host, port 0 and type 0; on WiFi it
            // gives type 1.
            if (!TextUtils.isEmpty(this.proxyHost) && (this.proxyPort != -1)) {
                if ((networkType != NetworkManager.NetworkType.NETWORK_2G || apnType != NetworkManager.ApnType.AP_UNKNOWN) && (networkType != NetworkManager.NetworkType.NETWORK_WIFI)) {
                    this.proxyHost = "";
                    this.proxyPort = 0;
                    this.proxyType = 0;
                } else {
                    this.proxyType = 1;
                }
            } else {
                this.proxyHost = "";
                this.proxyPort = 0;
                this.proxyType = 0;
            }
            this.connectionId = -1;
            // A new thread needs pending false since run connects at once. An existing worker
            // leaves wait once pending is set, or skips waiting if it is still inside connect.
            if (this.worker == null) {
                this.pending = false;
                this.worker = new Thread(this);
                this.worker.start();
            } else {
                // This lock is the monitor start already holds, so taking it again is reentrant.
                synchronized (this) {
                    this.pending = true;
                    this.notify();
                }
            }
        }
    }

    /**
     * receiveData asks this with the handler's host and port; false discards the parsed packets
     * but still disconnects.
     */
    public static abstract interface Validator {
        public abstract boolean isValid(String host, int port);
    }
}
