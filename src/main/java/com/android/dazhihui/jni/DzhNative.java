package com.android.dazhihui.jni;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

/**
 * The app's socket layer: numbered TCP connections, a reader thread per connection that hands
 * every chunk it reads to the registered IDispatchReceive, and send/close by connection id.
 * Plain Java sockets do the work here. It also unpacks the thousand-level order queue (qxpk*):
 * no native library is here, so the packed forms are zlib streams.
 */
public class DzhNative {
    private static final int CONNECT_TIMEOUT = 5000;
    private static final DzhNative INSTANCE = new DzhNative();

    private final Map<Integer, Socket> sockets = new HashMap<>();
    private int nextId = 0;

    public interface IDispatchReceive {
        void receiveData(byte[] data);

        void exception(int code);
    }

    public static DzhNative getInstance() {
        return INSTANCE;
    }

    /** Returns a connection id (0 or more), or -1 when the connection cannot be made. */
    public int createConnection(String host, int port, String proxyHost, int proxyPort, int proxyType) {
        try {
            Socket socket;
            if (proxyType == 1 && proxyHost != null && proxyHost.length() > 0 && proxyPort > 0) {
                socket = new Socket(new Proxy(Proxy.Type.SOCKS, new InetSocketAddress(proxyHost, proxyPort)));
            } else {
                socket = new Socket();
            }
            socket.setTcpNoDelay(true);
            socket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT);
            synchronized (sockets) {
                int id = nextId++;
                sockets.put(id, socket);
                return id;
            }
        } catch (Exception e) {
            return -1;
        }
    }

    private Socket get(int id) {
        synchronized (sockets) {
            return sockets.get(id);
        }
    }

    /** Starts reading the connection; each read goes to receiver.receiveData, an end or error to exception. */
    public void registDispatchReceive(final IDispatchReceive receiver, final int id) {
        final Socket socket = get(id);
        if (socket == null) {
            return;
        }
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buf = new byte[16384];
                try {
                    InputStream in = socket.getInputStream();
                    int n;
                    while ((n = in.read(buf)) > 0) {
                        byte[] data = new byte[n];
                        System.arraycopy(buf, 0, data, 0, n);
                        receiver.receiveData(data);
                    }
                } catch (IOException e) {
                    // closed or reset
                }
                if (get(id) == socket) {
                    closeConnection(id);
                    receiver.exception(-2);
                }
            }
        }, "DzhNative-" + id);
        reader.setDaemon(true);
        reader.start();
    }

    public int send(byte[] data, int id) {
        Socket socket = get(id);
        if (socket == null || data == null) {
            return -1;
        }
        try {
            synchronized (socket) {
                socket.getOutputStream().write(data);
                socket.getOutputStream().flush();
            }
            return data.length;
        } catch (IOException e) {
            return -1;
        }
    }

    public void closeConnection(int id) {
        Socket socket;
        synchronized (sockets) {
            socket = sockets.remove(id);
        }
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }
    /**
     * The buy/sell queue of a 3012/1000 reply: 12 bytes of code and 1 byte of decimals, then the
     * packed [i32 buy count][i32 sell count][16-byte levels]; returns the same with the levels
     * unpacked, or null when they cannot be.
     */
    public byte[] qxpkBuySell(byte[] data) {
        if (data == null || data.length < 13) {
            return null;
        }
        byte[] levels = inflate(data, 13);
        if (levels == null) {
            return null;
        }
        byte[] out = new byte[13 + levels.length];
        System.arraycopy(data, 0, out, 0, 13);
        System.arraycopy(levels, 0, out, 13, levels.length);
        return out;
    }

    /** The order volumes of one queue level (3012/1001), packed little-endian ints; null when they cannot be unpacked. */
    public int[] qxpkWtDetail(byte[] data) {
        byte[] raw = data == null ? null : inflate(data, 0);
        if (raw == null) {
            return null;
        }
        java.nio.ByteBuffer buf = java.nio.ByteBuffer.wrap(raw).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        int[] out = new int[raw.length / 4];
        for (int i = 0; i < out.length; i++) {
            out[i] = buf.getInt();
        }
        return out;
    }

    private static byte[] inflate(byte[] data, int offset) {
        java.util.zip.Inflater inflater = new java.util.zip.Inflater();
        try {
            inflater.setInput(data, offset, data.length - offset);
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            while (!inflater.finished()) {
                int n = inflater.inflate(buf);
                if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    return null;
                }
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } catch (java.util.zip.DataFormatException e) {
            return null;
        } finally {
            inflater.end();
        }
    }
}
