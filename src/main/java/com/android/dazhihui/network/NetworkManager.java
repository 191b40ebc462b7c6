/*
 * Routes each request: parameter requests go to HTTP on a thread pool, trade requests go to
 * TradeChannel, and other BatchRequests go through a RequestDispatcher onto one of two market
 * connections opened on demand. Each sent batch gets an InFlight entry listing the commands still
 * owed a reply. A reply read from a connection goes to the first entry on that channel that still
 * owes its command, and reaches the request as message 2. A 2963 reply only sets that channel's
 * session id. A dropped connection discards its entries, its session id and its pending bytes.
 */
package com.android.dazhihui.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.android.dazhihui.network.protocol.BaseRequest;
import com.android.dazhihui.network.protocol.BatchRequest;
import com.android.dazhihui.network.protocol.HttpRequest;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.PacketReader;
import com.android.dazhihui.network.protocol.PacketWriter;
import com.android.dazhihui.network.protocol.ParamRequest;
import com.android.dazhihui.network.protocol.RawResponse;
import com.android.dazhihui.network.protocol.ResponsePacket;
import com.android.dazhihui.network.protocol.TradePackRequest;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.UserManager;
import com.android.dazhihui.ui.model.DispatchAddr;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络管理：行情长连接（沪深 MARKET 与深圳 level2 SZMARKET 各一条）、请求队列、应答与请求的匹配、
 * 会话号、重连，以及经由同一入口的 HTTP 请求。
 * <p>
 * 同一连接上的应答按发送顺序到达：每个应答交给最早发出、且还有同号请求包未得到应答的请求
 * （已撤下的请求的应答也按序收下，不再转交）；连接断开时，其上发出的请求不再等应答。
 * 不属于任何请求的应答（2963 会话号）只在这里处理。
 */
public class NetworkManager {
    public static boolean useSystemProxy = false;
    private static NetworkManager instance;

    /** 应用是否在运行；退出时由 DzhApplication 置为 false。 */
    public boolean active = true;

    public enum NetworkType {
        NETWORK_UNKNOWN,
        NETWORK_2G,
        NETWORK_3G,
        NETWORK_4G,
        NETWORK_WIFI
    }

    public enum ApnType {
        AP_UNKNOWN,
        AP_NET,
        AP_WAP
    }

    /** 行情连接建立（或重新建立）后回调，在主线程。 */
    public interface ConnectionListener {
        void onConnected();
    }

    /** 行情登录状态变化。 */
    public interface NetworkListener {
        void onLoginStateChanged(boolean isLogin);
    }

    /** 一个已发出的请求，及其尚未得到应答的请求包号（为空时按请求的待应答数接收任意应答）。 */
    private static class InFlight {
        final BatchRequest request;
        final MarketChannel channel;
        /**
         * Built fresh for each send in registerRequest and shrunk by take, one occurrence per
         * matched reply.
         */
        final List<Integer> commands;
        /**
         * Fixed at construction. A batch sent with no packets listed matches any reply while the
         * request itself still reports pending replies.
         */
        final boolean any;
        /** 请求已撤下（或重发）：这次发出的其余应答照样按序到达，由它收下，不转给后发的同号请求。 */
        boolean dropped;

        InFlight(BatchRequest request, MarketChannel channel, List<Integer> commands) {
            this.request = request;
            this.channel = channel;
            this.commands = commands;
            this.any = commands.isEmpty();
        }

        /**
         * Tells whether this entry claims a reply with this protocol. For listed commands it also
         * removes one occurrence, so two packets of the same command claim two replies. key is an
         * Integer, so List.remove(Object) removes the value, not an index. A 10001 reply counts
         * against 1000 unless 10001 itself was sent. Example: commands [1000] with reply 10001
         * removes 1000 and returns true, but with neither number listed it returns false.
         */
        boolean take(int protocol) {
            if (any) {
                return request.hasPending();
            }
            Integer key = protocol == 10001 && !commands.contains(10001) ? 1000 : protocol;
            return commands.remove(key);
        }

        /**
         * The any form follows the request's own pending count, which this class never lowers.
         * Otherwise the entry is done once every listed command has had its reply.
         */
        boolean done() {
            return any ? !request.hasPending() : commands.isEmpty();
        }
    }

    /**
     * One long market connection, plus the requests that arrived while it was not connected; the
     * channel's own lock guards waiting. The code treats state 2 as connected and 0 as closed.
     */
    private class MarketChannel extends DataTranslateHandler {
        final BaseRequest.RequestType kind;
        final List<BatchRequest> waiting = new ArrayList<>();
        String host;
        int port;

        MarketChannel(BaseRequest.RequestType kind) {
            super(context);
            this.kind = kind;
        }

        @Override
        public void onStateChanged(int state) {
            // On reaching state 2, the waiting requests are taken under the channel lock and sent
            // outside it, in arrival order. Only the MARKET channel notifies connection listeners,
            // so SZMARKET connects are silent.
            if (state == 2) {
                List<BatchRequest> ready;
                synchronized (this) {
                    ready = new ArrayList<>(waiting);
                    waiting.clear();
                }
                for (BatchRequest r : ready) {
                    transmit(this, r);
                }
                if (kind == BaseRequest.RequestType.MARKET) {
                    notifyConnected();
                }
            }
        }

        @Override
        public void receiveData(byte[] data) {
            onReceive(this, data);
        }

        @Override
        public void exception(int code) {
            // The state goes to 0 first so that connect can reopen the channel. The channel's
            // entries are then dropped, because no replies will come for them. The session id and
            // this channel kind's pending parser bytes are cleared, so the next connection's data
            // is not joined to old bytes.
            setState(0);
            dropInFlight(this);
            errorMessage = "行情连接已断开";
            if (kind == BaseRequest.RequestType.SZMARKET) {
                szMarketSessionId = 0;
                ResponsePacket.clearPendingBytesAlt();
            } else {
                marketSessionId = 0;
                ResponsePacket.clearPendingBytes();
            }
        }
    }

    private Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Holds the entries of both channels and of one-shot connections, in the order they were
     * registered. Every reader and writer takes this list's own monitor.
     */
    private final List<InFlight> inFlight = new ArrayList<>();
    private final CopyOnWriteArrayList<ConnectionListener> connectionListeners = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<NetworkListener> networkListeners = new CopyOnWriteArrayList<>();
    /**
     * Cached pool: each HTTP fetch runs on its own thread, and idle threads are reused.
     */
    private final ExecutorService httpExecutor = Executors.newCachedThreadPool();
    private final RequestDispatcher dispatcher;
    private MarketChannel market;
    private MarketChannel szMarket;
    /**
     * Set from 2963 replies; reset to 0 on disconnect or when the market address changes.
     */
    private long marketSessionId = 0;
    private long szMarketSessionId = 0;
    private long serverTime = 0;
    private long level2ServerTime = 0;
    private boolean level2Enabled = false;
    private boolean networkAvailable = true;
    private NetworkType networkType = NetworkType.NETWORK_WIFI;
    private ApnType apnType = ApnType.AP_UNKNOWN;
    private boolean tradeMode = false;
    private boolean loginPending = false;
    private boolean needReconnect = false;
    private String errorMessage = "";

    private NetworkManager() {
        // shouldSkip never skips. execute either sends at once on a connected channel, or queues
        // the batch on the channel and starts a connect.
        dispatcher = new RequestDispatcher() {
            @Override
            protected boolean shouldSkip(BatchRequest batchRequest) {
                return false;
            }

            @Override
            protected void execute(BatchRequest batchRequest) {
                MarketChannel ch = channelFor(batchRequest);
                boolean open;
                // 与连接建立时取走等待队列同锁：其间连上的请求不会留在队列里
                synchronized (ch) {
                    open = ch.getState() == 2;
                    if (!open) {
                        ch.waiting.add(batchRequest);
                    }
                }
                if (open) {
                    transmit(ch, batchRequest);
                } else {
                    // connect does nothing while a connection is already under way, so many queued
                    // requests start only one connect.
                    connect(ch);
                }
            }
        };
    }

    public static synchronized NetworkManager getInstance() {
        if (instance == null) {
            instance = new NetworkManager();
        }
        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    // ---- addresses -------------------------------------------------------------------------

    /** 沪深行情服务器地址；改变时断开旧连接，下一个请求连到新地址。 */
    public synchronized void setMarketServer(String host, int port) {
        // Only a real change of host or port drops the connection; the same address again keeps
        // the connection and its requests. host must not be null, or equals throws.
        MarketChannel ch = channel(BaseRequest.RequestType.MARKET);
        if (!host.equals(ch.host) || port != ch.port) {
            ch.host = host;
            ch.port = port;
            ch.stop();
            // Requests sent to the old server get no reply from the new one. Their entries are
            // dropped, and the old session id and pending bytes are cleared.
            dropInFlight(ch);
            marketSessionId = 0;
            ResponsePacket.clearPendingBytes();
        }
    }

    public synchronized void setSzMarketServer(String host, int port) {
        // Unlike the market setter, this neither compares nor disconnects; the address is used the
        // next time the channel connects. Setting a host is also what makes channelFor route
        // SZMARKET requests here.
        MarketChannel ch = channel(BaseRequest.RequestType.SZMARKET);
        ch.host = host;
        ch.port = port;
    }

    /**
     * market may still be null before the first request or address set, hence the null check here
     * and in getMarketPort.
     */
    public String getMarketHost() {
        return market == null ? null : market.host;
    }

    public int getMarketPort() {
        return market == null ? 0 : market.port;
    }

    /**
     * Creates each channel on first use, under the manager lock, so concurrent first calls get the
     * same object.
     */
    private synchronized MarketChannel channel(BaseRequest.RequestType kind) {
        if (kind == BaseRequest.RequestType.SZMARKET) {
            if (szMarket == null) {
                szMarket = new MarketChannel(kind);
            }
            return szMarket;
        }
        if (market == null) {
            market = new MarketChannel(BaseRequest.RequestType.MARKET);
        }
        return market;
    }

    /** SZMARKET 请求在没有 level2 地址时走沪深连接。 */
    private MarketChannel channelFor(BatchRequest r) {
        // The check goes through channel(), which creates szMarket, so szMarket is non-null when
        // it is returned.
        if (r.getType() == BaseRequest.RequestType.SZMARKET && channel(BaseRequest.RequestType.SZMARKET).host != null) {
            return szMarket;
        }
        return channel(BaseRequest.RequestType.MARKET);
    }

    /** 只连接已断开的通道：正在连接或已连上的不重连（重连会丢掉已发出的请求）。 */
    private void connect(MarketChannel ch) {
        // Without a host the request just stays in waiting. A later request or reconnect, after an
        // address is set, starts the connect.
        if (ch.host == null || ch.getState() != 0) {
            return;
        }
        ch.setTarget(ch.host, ch.port);
        ch.restart();
    }

    // ---- requests --------------------------------------------------------------------------

    public void sendRequest(NetRequest request) {
        if (request == null) {
            return;
        }
        // Reset on every send, so a reused request object does not look already finished.
        request.setFinished(false);
        if (request instanceof ParamRequest) {
            sendHttp((ParamRequest) request);
        } else if (request instanceof TradeRequest || request instanceof TradePackRequest) {
            // 交易请求走交易服务器的长连接
            BatchRequest trade = (BatchRequest) request;
            // The timeout message (what 0) is scheduled on the request before it is handed on, so
            // time spent waiting for a connection counts too.
            Message timeout = Message.obtain();
            timeout.what = 0;
            trade.sendDelayed(timeout, trade.getTimeout());
            // Trade batches bypass the dispatcher and the InFlight table; removeRequest likewise
            // hands them to TradeChannel.
            TradeChannel.getInstance(context).send(trade);
        } else if (request instanceof BatchRequest) {
            BatchRequest batch = (BatchRequest) request;
            Message timeout = Message.obtain();
            timeout.what = 0;
            batch.sendDelayed(timeout, batch.getTimeout());
            dispatcher.enqueue(batch);
        }
    }

    public void addRequest(NetRequest request) {
        sendRequest(request);
    }

    /** 记下请求包号，应答据此匹配；要在 buildRequest 之前调用（组包后包表被清空）。 */
    public void registerRequest(BatchRequest request) {
        registerRequest(request, null);
    }

    /**
     * Replaces any earlier entry of the same request. removeInFlight marks a channel entry that
     * has listed commands as dropped, so replies still owed to the earlier send are absorbed, and
     * deletes other entries. The new entry goes last, so older sends keep matching first.
     */
    private InFlight registerRequest(BatchRequest request, MarketChannel ch) {
        List<Integer> commands = new ArrayList<>();
        for (PacketWriter p : request.getPackets()) {
            commands.add(p.getCommand());
        }
        InFlight f = new InFlight(request, ch, commands);
        synchronized (inFlight) {
            removeInFlight(request);
            inFlight.add(f);
        }
        return f;
    }

    private void transmit(MarketChannel ch, BatchRequest request) {
        // Registered before buildRequest, which empties the packet list the command numbers are
        // read from. Registering first also means a fast reply already finds its entry.
        InFlight f = registerRequest(request, ch);
        request.resetCount();
        byte[] data = request.buildRequest();
        // A null build means there is nothing to send. The entry is taken back, and the request is
        // removed from the waiting queues and the dispatcher.
        if (data == null) {
            synchronized (inFlight) {
                inFlight.remove(f);
            }
            removeRequest(request);
            return;
        }
        ch.sendData(data);
    }

    /**
     * A market request is marked dropped or removed in flight, taken off both waiting queues and
     * cancelled in the dispatcher, so none of these sends or delivers it again.
     */
    public void removeRequest(NetRequest request) {
        if (request instanceof TradeRequest || request instanceof TradePackRequest) {
            TradeChannel.getInstance(context).remove((BatchRequest) request);
            return;
        }
        synchronized (inFlight) {
            removeInFlight(request);
        }
        if (request instanceof BatchRequest) {
            for (MarketChannel ch : new MarketChannel[]{market, szMarket}) {
                if (ch != null) {
                    synchronized (ch) {
                        ch.waiting.remove(request);
                    }
                }
            }
            dispatcher.cancel((BatchRequest) request);
        }
    }

    /** 断开的连接上发出的请求不会再有应答：不让它们收下新连接上的应答。 */
    private void dropInFlight(MarketChannel ch) {
        synchronized (inFlight) {
            Iterator<InFlight> it = inFlight.iterator();
            while (it.hasNext()) {
                if (it.next().channel == ch) {
                    it.remove();
                }
            }
        }
    }

    /**
     * The caller must hold the inFlight lock. Channel entries with listed commands stay, marked
     * dropped, so replies still due are absorbed in order instead of reaching a later request with
     * the same command. Any-form and one-shot entries (channel null) are removed outright.
     */
    private void removeInFlight(NetRequest request) {
        Iterator<InFlight> it = inFlight.iterator();
        while (it.hasNext()) {
            InFlight f = it.next();
            if (f.request == request) {
                if (f.any || f.channel == null) {
                    it.remove();
                } else {
                    f.dropped = true;
                }
            }
        }
    }

    /** 超时的请求若在长连接上，该连接视为失效，重新连接。 */
    public void handleRequestTimeout(BaseRequest request) {
        // Only a connected channel is reset. exception(-3) sets state 0 and drops its entries,
        // which lets connect reopen it. A channel that is still connecting is left as it is.
        if (request instanceof BatchRequest) {
            MarketChannel ch = channelFor((BatchRequest) request);
            if (ch.getState() == 2) {
                ch.exception(-3);
                connect(ch);
            }
        }
    }

    /**
     * Forgets every entry, including one-shot ones, without marking them dropped. Replies still
     * arriving on an open connection then match nothing and go only to handleResponse.
     */
    public void cancelAll() {
        synchronized (inFlight) {
            inFlight.clear();
        }
        for (MarketChannel ch : new MarketChannel[]{market, szMarket}) {
            if (ch != null) {
                synchronized (ch) {
                    ch.waiting.clear();
                }
            }
        }
        dispatcher.clearAll();
    }

    // ---- replies ---------------------------------------------------------------------------

    private void onReceive(MarketChannel ch, byte[] data) {
        // Each channel kind has its own parser and pending-byte state, which exception clears
        // through the matching call.
        List<ResponsePacket> packets = ch.kind == BaseRequest.RequestType.SZMARKET
                ? ResponsePacket.parseStreamAlt(data) : ResponsePacket.parseStream(data);
        for (ResponsePacket packet : packets) {
            // 2963 carries the channel's session id and is owed to no request, so it is consumed
            // here and skips handleResponse.
            if (packet.getProtocol() == 2963) {
                readSession(ch, packet);
                continue;
            }
            InFlight owner = null;
            synchronized (inFlight) {
                // Only entries sent on this channel are tried, and the first match wins; because
                // entries are appended as sent, the oldest owing request gets the reply. Example:
                // two requests each owing [2939] get the first and second 2939 replies
                // respectively.
                for (InFlight f : inFlight) {
                    if (f.channel == ch && f.take(packet.getProtocol())) {
                        owner = f;
                        break;
                    }
                }
            }
            if (owner != null) {
                // A dropped entry still claims its reply so the reply is not misdelivered, but the
                // request is not told.
                if (!owner.dropped) {
                    Message message = Message.obtain();
                    message.what = 2;
                    message.obj = packet;
                    owner.request.send(message);
                }
                // Completion is checked for dropped entries too, so they leave the list; only live
                // ones are reported finished to the dispatcher.
                if (owner.done()) {
                    synchronized (inFlight) {
                        inFlight.remove(owner);
                    }
                    if (!owner.dropped) {
                        dispatcher.finishRequest(owner.request);
                    }
                }
            }
            // Every reply, whether owned or not, also passes through the global handler.
            handleResponse(packet);
        }
    }

    private void readSession(MarketChannel ch, ResponsePacket packet) {
        // At least 8 bytes are needed for the long session id. Shorter payloads are ignored and
        // the old id stays.
        if (packet.getPayload() == null || packet.getPayload().data == null || packet.getPayload().data.length < 8) {
            return;
        }
        long id = new PacketReader(packet.getPayload().data).readLong();
        if (ch.kind == BaseRequest.RequestType.SZMARKET) {
            szMarketSessionId = id;
        } else {
            marketSessionId = id;
        }
    }

    /** 全局处理每个应答：1000/10001 下发的第一个行情地址即沪深行情服务器。 */
    public void handleResponse(ResponsePacket packet) {
        ResponsePacket.Payload payload = packet.getPayload();
        if (payload == null || payload.data == null) {
            return;
        }
        if (packet.getProtocol() == 1000 || packet.getProtocol() == 10001) {
            // A first server written as name:port is split at the later of the last ':' and the
            // last '/'. A separator at index 0 or none at all, or a non-numeric port, leaves the
            // address unchanged.
            String[] servers = new PacketReader(payload.data).readStringArray();
            if (servers.length > 0 && servers[0] != null) {
                int sep = Math.max(servers[0].lastIndexOf(':'), servers[0].lastIndexOf('/'));
                if (sep > 0) {
                    try {
                        setMarketServer(servers[0].substring(0, sep), Integer.parseInt(servers[0].substring(sep + 1).trim()));
                    } catch (NumberFormatException e) {
                        // 地址格式不对时保留原地址
                    }
                }
            }
        }
    }

    /** 一次性连接（ConnectionHandler）上的应答：记入请求的已应答包。 */
    public void dispatchResponse(BatchRequest request, ResponsePacket packet) {
        // Only the first entry for this request is updated, and nothing is sent to the request
        // here. An any-form entry is removed after its first reply, a listed one once every
        // command has been answered.
        synchronized (inFlight) {
            for (InFlight f : inFlight) {
                if (f.request == request) {
                    f.take(packet.getProtocol());
                    // 一次性连接只收一批应答，随后关闭
                    if (f.any || f.done()) {
                        inFlight.remove(f);
                    }
                    break;
                }
            }
        }
    }

    // ---- HTTP ------------------------------------------------------------------------------

    private void sendHttp(final ParamRequest request) {
        // The timeout is scheduled on the calling thread before the pool runs the fetch. The
        // result returns through the request as message 2 with a RawResponse of the bytes, or as
        // message 1 with the exception.
        Message timeout = Message.obtain();
        timeout.what = 0;
        request.sendDelayed(timeout, request.getTimeout());
        httpExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Message message = Message.obtain();
                try {
                    message.obj = new RawResponse(fetch(request));
                    message.what = 2;
                } catch (Exception e) {
                    errorMessage = "网络请求失败：" + e.getMessage();
                    message.what = 1;
                    message.obj = e;
                }
                request.send(message);
            }
        });
    }

    private static byte[] fetch(ParamRequest request) throws Exception {
        StringBuilder url = new StringBuilder(request.getUrl());
        // POST is used only for an HttpRequest that has an entity. Parameters go on the URL in
        // both cases.
        boolean post = request instanceof HttpRequest && ((HttpRequest) request).getEntity() != null;
        if (!request.getParams().isEmpty()) {
            // Adds '?' or '&' depending on whether the URL already has a query, then appends each
            // key and value UTF-8 URL-encoded and joined by '&', with null values sent as empty.
            // Example: url a?x=1 with b -> "c d" gives a?x=1&b=c+d.
            url.append(url.indexOf("?") < 0 ? '?' : '&');
            boolean first = true;
            for (Map.Entry<String, String> e : request.getParams().entrySet()) {
                if (!first) {
                    url.append('&');
                }
                first = false;
                url.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
            }
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url.toString()).openConnection();
        // The single timeout is used for both connect and read, cast to int milliseconds.
        conn.setConnectTimeout((int) request.getTimeout());
        conn.setReadTimeout((int) request.getTimeout());
        if (request instanceof HttpRequest) {
            for (Map.Entry<String, String> h : ((HttpRequest) request).getHeaders().entrySet()) {
                conn.setRequestProperty(h.getKey(), h.getValue());
            }
        }
        try {
            if (post) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                if (((HttpRequest) request).getEntity().getContentType() != null) {
                    conn.setRequestProperty("Content-Type", ((HttpRequest) request).getEntity().getContentType().getValue());
                }
                OutputStream os = conn.getOutputStream();
                ((HttpRequest) request).getEntity().writeTo(os);
                os.close();
            }
            int code = conn.getResponseCode();
            // Any status outside 200-299 is thrown, so sendHttp reports it as message 1; for
            // example, a 404 gives the text HTTP 404.
            if (code / 100 != 2) {
                throw new Exception("HTTP " + code);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            in.close();
            return out.toByteArray();
        } finally {
            // Runs even when writing or reading throws, so the connection is always disconnected.
            conn.disconnect();
        }
    }

    // ---- connection state ------------------------------------------------------------------

    /** 重连行情：断开后立即按当前地址重新连接。 */
    public void reconnect() {
        // Unlike connect, this forces a new connection even on a connected channel. exception(-4)
        // first drops the channel's entries and session id, so replies on the new connection are
        // never matched to sends on the old one.
        for (MarketChannel ch : new MarketChannel[]{market, szMarket}) {
            if (ch != null && ch.host != null) {
                ch.exception(-4);
                ch.setTarget(ch.host, ch.port);
                ch.restart();
            }
        }
    }

    /** 调度地址变了：重新向调度服务器要行情地址（1000），应答到后连到新地址。 */
    public void setReconnect(boolean needReconnect) {
        // With true, UserManager is re-initialised and the flag is cleared straight away, so it is
        // never left true after the call.
        this.needReconnect = needReconnect;
        if (needReconnect) {
            UserManager.getInstance().init();
            this.needReconnect = false;
        }
    }

    /** 向每个调度地址发 1000（一次性连接）；应答里第一个地址即行情服务器（见 handleResponse）。 */
    public void requestDispatchAddress() {
        List<DispatchAddr> addresses = UserManager.getInstance().getDispatchAddress();
        for (DispatchAddr addr : addresses) {
            // Addresses with no separator after index 0 are skipped. A port that is not a number
            // throws NumberFormatException out of the loop, so later addresses are not tried.
            int sep = Math.max(addr.host.lastIndexOf(':'), addr.host.lastIndexOf('/'));
            if (sep <= 0) {
                continue;
            }
            BatchRequest request = UserManager.getInstance().getProtocol1000Request(addr);
            request.setTag(addresses);
            ConnectionHandler handler = new ConnectionHandler(context, addr.host.substring(0, sep),
                    Integer.parseInt(addr.host.substring(sep + 1).trim()));
            handler.setCallback(request);
            handler.start();
        }
    }

    /** 交易登录前重置交易连接；行情连接不受影响。 */
    public void resetConnection() {
        tradeMode = false;
        // 握手前断开交易连接，新的握手走新连接
        TradeChannel.getInstance(context).reset();
    }

    private void notifyConnected() {
        // Listeners run on the main thread, and the copy-on-write list lets them add or remove
        // listeners during the loop.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (ConnectionListener l : connectionListeners) {
                    l.onConnected();
                }
            }
        });
    }

    public void addConnectionListener(ConnectionListener listener) {
        if (listener != null && !connectionListeners.contains(listener)) {
            connectionListeners.add(listener);
        }
    }

    public void removeConnectionListener(ConnectionListener listener) {
        connectionListeners.remove(listener);
    }

    public void addNetworkListener(NetworkListener listener) {
        if (listener != null && !networkListeners.contains(listener)) {
            networkListeners.add(listener);
        }
    }

    public void addListener(NetworkListener listener) {
        addNetworkListener(listener);
    }

    public void removeListener(NetworkListener listener) {
        networkListeners.remove(listener);
    }

    public long getMarketSessionId() {
        return marketSessionId;
    }

    public long getSzMarketSessionId() {
        return szMarketSessionId;
    }

    /** 行情连接已建立。 */
    public boolean isServerReachable() {
        // True only when the MARKET channel exists and is in state 2; the SZMARKET channel is not
        // considered.
        return market != null && market.getState() == 2;
    }

    /** 本机网络可用（不代表已连上行情服务器）。 */
    public boolean isConnected() {
        return networkAvailable;
    }

    public boolean isNetworkAvailable() {
        return networkAvailable;
    }

    public boolean isNetworkConnected() {
        return networkAvailable;
    }

    /** 查询本机网络：1 已连接，2 未连接；同时更新可用标志与网络类型。 */
    public int checkNetworkState() {
        // Without a context, or with no active network, this marks the network unavailable and
        // returns 2.
        ConnectivityManager cm = context == null ? null
                : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        networkAvailable = info != null && info.isConnected();
        if (networkAvailable) {
            // Any connected type other than Wi-Fi is recorded as NETWORK_4G. When the network is
            // unavailable, the previous type is kept.
            networkType = info.getType() == ConnectivityManager.TYPE_WIFI ? NetworkType.NETWORK_WIFI : NetworkType.NETWORK_4G;
        }
        return networkAvailable ? 1 : 2;
    }

    /** 最近一次网络错误的说明。 */
    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * Overrides the flag returned by isConnected, isNetworkAvailable and isNetworkConnected until
     * the next checkNetworkState.
     */
    public void setNetworkAvailable(boolean available) {
        this.networkAvailable = available;
    }

    public boolean isRunning() {
        return active;
    }

    public NetworkType getNetworkType() {
        return networkType;
    }

    public void setNetworkType(NetworkType networkType) {
        this.networkType = networkType;
    }

    public ApnType getApnType() {
        return apnType;
    }

    public void setTradeMode(boolean tradeMode) {
        this.tradeMode = tradeMode;
    }

    public void setLoginPending(boolean loginPending) {
        this.loginPending = loginPending;
    }

    public void setServerTime(long serverTime) {
        this.serverTime = serverTime;
    }

    public long getServerTime() {
        return serverTime;
    }

    public void setLevel2ServerTime(long time) {
        this.level2ServerTime = time;
    }

    public long getLevel2ServerTime() {
        return level2ServerTime;
    }

    public void setLevel2Enabled(boolean enabled) {
        this.level2Enabled = enabled;
    }

    public boolean isLevel2Enabled() {
        return level2Enabled;
    }
}
