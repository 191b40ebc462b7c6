package com.android.dazhihui.network;

import android.content.Context;
import android.os.Message;

import com.android.dazhihui.network.protocol.BatchRequest;
import com.android.dazhihui.network.protocol.ResponsePacket;
import com.android.dazhihui.network.protocol.TradePackRequest;
import com.android.dazhihui.network.protocol.TradeResponse;
import com.android.dazhihui.network.protocol.TradeResponse2;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The long-lived connection to the broker trade server. Requests are written in the order they
 * are sent and the server answers each CryptoPacket in that order, so each reply goes to the
 * oldest request still waiting for one. A request removed while its reply is still owed (timed out,
 * cancelled) keeps its place until that reply has come, so the reply is dropped rather than handed
 * to the request sent after it. The older SecurePacket frames (TradePackRequest) go on the same
 * connection: both frames share the outer layout, and the request a reply answers tells how to
 * read it.
 */
public class TradeChannel extends DataTranslateHandler {
    private static TradeChannel instance;

    private final List<BatchRequest> waiting = new ArrayList<>();
    private final List<BatchRequest> inFlight = new ArrayList<>();
    private final Set<BatchRequest> dropped = Collections.newSetFromMap(new IdentityHashMap<>());
    private final Map<BatchRequest, Integer> staleReplies = new IdentityHashMap<>();
    private final ByteArrayOutputStream partial = new ByteArrayOutputStream();
    private String host;
    private int port;

    private TradeChannel(Context context) {
        super(context);
    }

    public static synchronized TradeChannel getInstance(Context context) {
        if (instance == null) {
            instance = new TradeChannel(context);
        }
        return instance;
    }

    public static synchronized TradeChannel getInstance() {
        return getInstance(null);
    }

    /** Trade server address; a change closes the old connection. */
    public synchronized void setServer(String host, int port) {
        if (host == null || (host.equals(this.host) && port == this.port)) {
            return;
        }
        this.host = host;
        this.port = port;
        reset();
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public boolean isConnected() {
        return getState() == 2;
    }

    /** A TradeRequest or a TradePackRequest. */
    public void send(BatchRequest request) {
        boolean open;
        synchronized (this) {
            open = getState() == 2;
            if (!open) {
                waiting.add(request);
            }
        }
        if (open) {
            transmit(request);
        } else if (getState() == 0 && host != null) {
            setTarget(host, port);
            restart();
        }
    }

    private void transmit(BatchRequest request) {
        byte[] data = request.buildRequest();
        if (data == null) {
            return;
        }
        synchronized (this) {
            // the wire order is the order of inFlight
            dropped.remove(request);
            inFlight.add(request);
            sendData(data);
        }
    }

    public synchronized void remove(BatchRequest request) {
        waiting.remove(request);
        if (inFlight.contains(request)) {
            dropped.add(request);
            staleReplies.put(request, Collections.frequency(inFlight, request));
        }
    }

    /** Closes the connection; requests still waiting for a reply are dropped. */
    public void reset() {
        synchronized (this) {
            waiting.clear();
            inFlight.clear();
            dropped.clear();
            staleReplies.clear();
            partial.reset();
        }
        stop();
        setState(0);
        TradeResponse2.clearCache();
        TradeResponse.clearCache();
    }

    @Override
    public void onStateChanged(int state) {
        if (state != 2) {
            return;
        }
        List<BatchRequest> ready;
        synchronized (this) {
            ready = new ArrayList<>(waiting);
            waiting.clear();
        }
        for (BatchRequest r : ready) {
            transmit(r);
        }
    }

    /** The whole frames received so far ([22-byte head, its last int the payload length][payload]). */
    private synchronized List<byte[]> frames(byte[] data) {
        partial.write(data, 0, data.length);
        byte[] all = partial.toByteArray();
        List<byte[]> frames = new ArrayList<>();
        int at = 0;
        while (all.length - at >= 22) {
            int len = ByteBuffer.wrap(all, at + 18, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
            if (len < 0) {
                at = all.length;
                break;
            }
            if (all.length - at - 22 < len) {
                break;
            }
            byte[] frame = new byte[22 + len];
            System.arraycopy(all, at, frame, 0, frame.length);
            frames.add(frame);
            at += frame.length;
        }
        partial.reset();
        partial.write(all, at, all.length - at);
        return frames;
    }

    @Override
    public void receiveData(byte[] data) {
        for (byte[] frame : frames(data)) {
            BatchRequest owner;
            boolean drop;
            synchronized (this) {
                owner = inFlight.isEmpty() ? null : inFlight.get(0);
                drop = owner != null && staleReplies.containsKey(owner);
            }
            if (owner == null) {
                continue;
            }
            List<ResponsePacket> packets = owner instanceof TradePackRequest
                    ? TradeResponse.parseStream(frame) : TradeResponse2.parseStream(frame);
            if (packets.isEmpty()) {
                continue;
            }
            ResponsePacket packet = packets.get(0);
            if (drop) {
                owner.prepare();
            } else {
                Message message = Message.obtain();
                message.what = 2;
                message.obj = packet;
                owner.send(message);
            }
            if (!owner.hasPending()) {
                synchronized (this) {
                    inFlight.remove(owner);
                    Integer stale = staleReplies.remove(owner);
                    if (stale != null && stale > 1) {
                        staleReplies.put(owner, stale - 1);
                    }
                    if (!inFlight.contains(owner)) {
                        dropped.remove(owner);
                    }
                }
            }
        }
    }

    @Override
    public void exception(int code) {
        List<BatchRequest> lost;
        synchronized (this) {
            lost = new ArrayList<>(inFlight);
            lost.removeAll(dropped);
            inFlight.clear();
            dropped.clear();
            staleReplies.clear();
            partial.reset();
        }
        setState(0);
        TradeResponse2.clearCache();
        TradeResponse.clearCache();
        for (BatchRequest r : lost) {
            Message message = Message.obtain();
            message.what = 1;
            message.obj = new Exception("trade connection closed: " + code);
            r.send(message);
        }
    }
}
