/*
 * Stand-in for the broker's binary quote server (replaces the remote quote/dispatch TCP
 * servers the app reaches through the dispatch reply). It reads the app's request frames
 * ([header][u16 cmd][u8 flags][u8 0][u16 len][body], little-endian, any number of packets) and
 * answers each data packet, in order, with [u8 0][u16 cmd][u16 0][u16 len][body], computed from
 * QuoteData (the stubs/data set: 2939 static data, 2940 quote, 2941/2971 deals, 2942 minutes, 2944
 * days, lists) and from what clients sent (self-stock groups, alerts, the
 * user settings pushed with 3013); message centre and short-term alerts in MessageCentre.
 * A code the data set lacks gets an empty body, as the protocol gives for an unknown code; a
 * command it does not serve gets an empty reply of type 1 (not valid).
 */
package stubs.quote;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class QuoteServer {
    private final QuoteData data;
    private final MessageCentre messages;
    private final QuoteBonds bonds;
    private final QuoteConvertibles convertibles;
    private final int tradePort;
    private ServerSocket server;
    private Thread acceptor;
    private final AtomicLong sessions = new AtomicLong(1000);
    private final List<Socket> clients = new ArrayList<>();

    public QuoteServer(QuoteData data, int tradePort) {
        this.data = data;
        this.messages = new MessageCentre(data);
        this.bonds = new QuoteBonds(data);
        this.convertibles = new QuoteConvertibles(data);
        this.tradePort = tradePort;
    }

    public synchronized void start(int port) throws IOException {
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
        acceptor = new Thread(this::acceptLoop, "quote-stub-accept");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    public synchronized void stop() {
        try {
            if (server != null) {
                server.close();
            }
        } catch (IOException ignored) {
            // closing
        }
        synchronized (clients) {
            for (Socket s : clients) {
                try {
                    s.close();
                } catch (IOException ignored) {
                    // closing
                }
            }
            clients.clear();
        }
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket s = server.accept();
                synchronized (clients) {
                    clients.add(s);
                }
                Thread t = new Thread(() -> serve(s), "quote-stub-client");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /** Reads packets as they arrive; the replies to all complete packets of one read go out together. */
    private void serve(Socket s) {
        Conn conn = new Conn();
        conn.session = sessions.incrementAndGet();
        try (Socket socket = s) {
            InputStream in = socket.getInputStream();
            OutputStream out = socket.getOutputStream();
            byte[] buf = new byte[8192];
            ByteArrayOutputStream pending = new ByteArrayOutputStream();
            int n;
            while ((n = in.read(buf)) > 0) {
                pending.write(buf, 0, n);
                byte[] all = pending.toByteArray();
                int used = 0;
                ByteArrayOutputStream reply = new ByteArrayOutputStream();
                while (all.length - used >= 7) {
                    int cmd = (all[used + 1] & 255) | (all[used + 2] & 255) << 8;
                    int flags = all[used + 3] & 255;
                    int len = (all[used + 5] & 255) | (all[used + 6] & 255) << 8;
                    if (all.length - used < 7 + len) {
                        break;
                    }
                    byte[] body = new byte[len];
                    System.arraycopy(all, used + 7, body, 0, len);
                    used += 7 + len;
                    answer(conn, cmd, flags, body, reply);
                }
                pending.reset();
                pending.write(all, used, all.length - used);
                if (reply.size() > 0) {
                    out.write(reply.toByteArray());
                    out.flush();
                }
            }
        } catch (IOException ignored) {
            // client went away
        } finally {
            synchronized (clients) {
                clients.remove(s);
            }
        }
    }

    static class Conn {
        long session;
        String user = "";
    }

    /** Writes the reply (or none, for the framing packets) of one request packet. */
    void answer(Conn conn, int cmd, int flags, byte[] body, ByteArrayOutputStream out) {
        In in = new In(body);
        Out r = new Out();
        int type = 0;
        int replyFlags = 0;
        switch (cmd) {
            case 2925: // session id carried by the client
            case 2946: // client info
                return;
            case 2963: // end of a screen frame: the session id for the next frames
                r.i64(conn.session);
                break;
            case 1000:
            case 10001:
                r.u16(1).str("127.0.0.1:" + serverPort());
                r.u16(1).str("127.0.0.1:" + tradePort);
                break;
            case 2986:
                in.i32();
                r.i32(1).i64(System.currentTimeMillis());
                break;
            case 2972:
                login(conn, in, r);
                break;
            case 2939:
                static2939(data.get(in.str()), r);
                break;
            case 2940:
                quote2940(data.get(in.str()), r);
                break;
            case 2941: // deal by deal, a page: start index (-1: after the newest), count (< 0: before start)
                ticks(data.get(in.str()), in.i32(), (short) in.u16(), true, r);
                break;
            case 2971: // deal by deal from the start index on
                ticks(data.get(in.str()), in.i32(), (short) in.u16(), false, r);
                break;
            case 2942:
                minutes2942(data.get(in.str()), in.u16(), (flags & 2) != 0, r);
                if ((flags & 2) != 0) {
                    r = Out.of(deflate(r.bytes()));
                    replyFlags = 2;
                }
                break;
            case 2944:
                kline2944(in, r);
                if ((flags & 2) != 0) {
                    r = Out.of(deflate(r.bytes()));
                    replyFlags = 2;
                }
                break;
            case 2955:
                list2955(in, r);
                break;
            case 2943: // code or name search of the trade screens; 3346 adds the board and permission fields
            case 3346:
                search(in.str(), cmd == 3346, r);
                break;
            case 2990:
                list2990(in, r, false);
                break;
            case 3402:
                list2990(in, r, true);
                break;
            case 2206:
                upDown2206(in.str(), r);
                break;
            case 3001:
                alerts3001(conn, in, r);
                break;
            case 3003:
                groups3003(conn, in, r);
                break;
            case 3205:
                messages.list3205(in, r);
                break;
            case 2977:
                messages.list2977(in, r);
                break;
            case 2976:
                messages.list2976(in, r);
                break;
            case 3013:
                storage3013(conn, in, r);
                break;
            case 3359:
                bonds3359(in, r);
                break;
            case 3362: // bond filter list, detail, deals and declarations
            case 3360:
            case 3353:
            case 3356:
            case 3354: // latest declaration per interaction type, issuer's bonds, filter options, biddings
            case 3364:
            case 3361:
            case 3372:
            case 3373:
            case 3374:
                bonds.answer(cmd, in, r);
                break;
            case 3329: // the convertible bond of a stock, or the stock of a bond
                convertibles.pair3329(in, r);
                break;
            case 3328: // convertible bonds with their stocks, sorted
                convertibles.list3328(in, r);
                break;
            case 3203:
                expiries3203(in.str(), r);
                break;
            case 3202:
                options3202(in, r);
                break;
            case 2985: // a day's minute prices with the session's time ranges (the plate abnormal change chart)
                history2985(data.get(in.str()), in, r);
                if ((flags & 2) != 0) {
                    r = Out.of(deflate(r.bytes()));
                    replyFlags = 2;
                }
                break;
            case 2938: // futures table of one market
                futures2938(in, r);
                break;
            case 3333: // tender offer of a NEEQ offer code; the i64 field mask is not needed here
                offer3333(data.offer(in.str()), r);
                break;
            case 3012: // thousand-level queue: byte 2, child 1000 (all levels) or 1001 (one level's orders)
                queue3012(in, r);
                break;
            case 2929: // index contribution ranking of a market: 2 code letters, u8 1 largest first / 0 smallest first, u16 start, u16 count
                contribution2929(in, r);
                break;
            case 2999: // HK broker queue: the brokers at each sell and buy level
                in.u16();
                brokers2999(data.get(in.str()), r);
                break;
            case 3200: // a named file of stubs/data/quote, sent when the client's CRC differs
                file3200(in.i32(), in.str(), r);
                break;
            default:
                type = 1;
                break;
        }
        byte[] b = r.bytes();
        out.write(type);
        out.write(cmd & 255);
        out.write(cmd >>> 8 & 255);
        out.write(replyFlags);
        out.write(0);
        out.write(b.length & 255);
        out.write(b.length >>> 8 & 255);
        out.write(b, 0, b.length);
    }

    private int serverPort() {
        return server == null ? 0 : server.getLocalPort();
    }

    // ---- 2972 login: byte 2, child [u16 cmd][u16 seq][u16 len][body] ------------------------

    /** QR-code logins confirmed from a phone: uuid of the code, user who confirmed it. */
    final java.util.Map<String, String> scanLogins = new java.util.concurrent.ConcurrentHashMap<>();

    private void login(Conn conn, In in, Out r) {
        int enc = in.u8();
        int sub = in.u16();
        int seq = in.u16();
        In child = new In(in.bytes(in.u16()));
        Out b = new Out();
        if (sub == 130) {
            String phone = child.str();
            child.bytes(child.u16());
            if (phone.isEmpty()) {
                b.u8(1);
            } else {
                conn.user = phone;
                JsonObject user = new JsonObject();
                user.addProperty("realuname", phone);
                b.u8(0).i64(0).u16(0).str(user.toString());
            }
        } else if (sub == 125) {
            b.i32(0);
        } else if (sub == 175) {
            // scan-to-login: the phone confirms the login of the QR code's uuid for its user
            JsonObject ask = com.google.gson.JsonParser.parseString(child.str()).getAsJsonObject();
            String user = ask.has("uname") ? ask.get("uname").getAsString() : "";
            String uuid = ask.has("uuid") ? ask.get("uuid").getAsString() : "";
            JsonObject answer = new JsonObject();
            if (user.isEmpty() || uuid.isEmpty()) {
                answer.addProperty("result", 1);
                answer.addProperty("msg", user.isEmpty() ? "请先登录" : "二维码已失效,请重新扫描");
            } else {
                scanLogins.put(uuid, user);
                answer.addProperty("result", 0);
            }
            b.str(answer.toString());
        } else if (sub == 151) {
            JsonObject token = new JsonObject();
            token.addProperty("token", "local-" + conn.session);
            b.u8(0).str(token.toString());
        }
        r.u8(enc).u16(sub).u16(seq).blob(b.bytes());
    }

    // ---- quotes ------------------------------------------------------------------------------

    /**
     * TenderOfferEntrustFragment's 3333 order: decimal, name, the subject's code, the offer flag,
     * end date, price and price limit (packed longs, plain below 2^30); an unknown code gets an
     * empty body.
     */
    static void offer3333(QuoteData.Offer f, Out r) {
        if (f == null) {
            return;
        }
        r.u8(f.decimal).u8(0).i64(0).str(f.code).str(f.name).str(f.subject).u8(0).i64(0).u8(f.offerFlag)
                .i32(0).i32(f.endDate).i32(f.price).i32(f.priceLimit).i32(0);
    }

    /**
     * ContributeFragment's 2929: [u16 n] then per stock [code][name][i32 index points x100][i16 change
     * in 0.01%]. A stock's points are its share of the market index's move, weighting each stock of
     * the market by its previous market value (prevClose x capital): index prevClose x (price -
     * prevClose) x capital / sum(prevClose x capital).
     */
    void contribution2929(In in, Out r) {
        String market = new String(new byte[]{(byte) in.u8(), (byte) in.u8()}, StandardCharsets.US_ASCII);
        boolean largestFirst = in.u8() == 1;
        int start = in.u16();
        int count = in.u16();
        QuoteData.Stock index = null;
        List<QuoteData.Stock> members = new ArrayList<>();
        double weights = 0;
        for (QuoteData.Stock s : data.all()) {
            if (!s.code.startsWith(market)) {
                continue;
            }
            if (s.type == 0 && index == null) {
                index = s;
            } else if (s.capital > 0) {
                members.add(s);
                weights += (double) s.prevClose * s.capital;
            }
        }
        List<Object[]> rows = new ArrayList<>();
        for (QuoteData.Stock s : members) {
            long points = index == null ? 0 : Math.round(index.prevClose * (double) (s.price - s.prevClose) * s.capital / weights);
            rows.add(new Object[]{s, points});
        }
        rows.sort((a, b) -> largestFirst ? Long.compare((Long) b[1], (Long) a[1]) : Long.compare((Long) a[1], (Long) b[1]));
        List<Object[]> page = rows.subList(Math.min(start, rows.size()), Math.min(rows.size(), start + count));
        r.u16(page.size());
        for (Object[] row : page) {
            QuoteData.Stock s = (QuoteData.Stock) row[0];
            long bp = s.prevClose == 0 ? 0 : Math.round((s.price - s.prevClose) * 10000.0 / s.prevClose);
            r.str(s.code).str(s.name).i32((int) (long) (Long) row[1]).u16((int) bp);
        }
    }

    /**
     * ThousandsTradeQueueScreen's 3012: [u8 2][u16 sub][u16 seq][u16 len][child][i32]; the reply
     * [u8 2][u16 sub][u16 seq][u16 0][i32 0][i32 records] and the record. 1000 (code): code,
     * decimals, zlib of [i32 buy levels][i32 sell levels] and per level [side (-k buy k, +k sell k),
     * price, lots, orders]. 1001 (code, price, u8 0 sell / 1 buy): code, decimals, price, side,
     * [i32 n][u16 1] and a u16-long zlib of n ints: the order count, then each order in shares.
     * An unknown code gets no record.
     */
    void queue3012(In in, Out r) {
        in.u8();
        int sub = in.u16();
        int seq = in.u16();
        In child = new In(in.bytes(in.u16()));
        QuoteData.Stock s = data.get(child.str());
        r.u8(2).u16(sub).u16(seq).u16(0).i32(0);
        if (s == null || (sub != 1000 && sub != 1001)) {
            r.i32(0);
            return;
        }
        r.i32(1).str(s.code).u8(s.decimal);
        if (sub == 1000) {
            Out levels = new Out().i32(s.bids.length).i32(s.asks.length);
            for (int side = 0; side < 2; side++) {
                int[][] book = side == 0 ? s.bids : s.asks;
                int[][] orders = side == 0 ? s.bidOrders : s.askOrders;
                for (int i = 0; i < book.length; i++) {
                    levels.i32(side == 0 ? -(i + 1) : i + 1).i32(book[i][0]).i32(book[i][1])
                            .i32(i < orders.length ? orders[i].length : 0);
                }
            }
            byte[] packed = deflate(levels.bytes());
            r.o.write(packed, 0, packed.length);
            return;
        }
        int price = child.i32();
        int buy = child.u8();
        int[][] book = buy == 1 ? s.bids : s.asks;
        int[][] orders = buy == 1 ? s.bidOrders : s.askOrders;
        int[] list = new int[0];
        for (int i = 0; i < book.length && i < orders.length; i++) {
            if (book[i][0] == price) {
                list = orders[i];
            }
        }
        Out ints = new Out().i32(list.length);
        for (int lots : list) {
            ints.i32(lots * 100);
        }
        r.i32(price).u8(buy).i32(list.length + 1).u16(1).blob(deflate(ints.bytes()));
    }

    /**
     * BrokerBookManager's 2999 order: version, two ints, then the sell levels and the buy levels,
     * each level a u16-counted list of broker ids; an unknown code gets an empty body.
     */
    static void brokers2999(QuoteData.Stock s, Out r) {
        if (s == null) {
            return;
        }
        r.u16(1).i32(0).i32(0);
        for (int[][] side : new int[][][]{s.sellBrokers, s.buyBrokers}) {
            r.u16(side.length);
            for (int[] level : side) {
                r.u16(level.length);
                for (int id : level) {
                    r.u16(id);
                }
            }
        }
    }

    /** [i32 CRC32][i32 size][bytes]; size 0 when the client already has this CRC or the file is missing. */
    static void file3200(int crc, String name, Out r) {
        byte[] file = new byte[0];
        try {
            java.nio.file.Path p = java.nio.file.Paths.get("stubs/data/quote").resolve(name).normalize();
            if (p.startsWith("stubs/data/quote") && java.nio.file.Files.isRegularFile(p)) {
                file = java.nio.file.Files.readAllBytes(p);
            }
        } catch (IOException ignored) {
            // no such file: size 0
        }
        java.util.zip.CRC32 c = new java.util.zip.CRC32();
        c.update(file);
        int now = (int) c.getValue();
        r.i32(now);
        if (now == crc || file.length == 0) {
            r.i32(0);
            return;
        }
        r.i32(file.length);
        r.o.write(file, 0, file.length);
    }

    /**
     * StockStatic.parse2939 order, the tradable and total shares in lots (the 2940 volume's unit,
     * packed) with 100 shares a lot; an unknown code gets an empty body.
     */
    static void static2939(QuoteData.Stock s, Out r) {
        if (s == null) {
            return;
        }
        r.str(s.code).str(s.name).u8(s.type).u8(s.decimal).u16(100)
                .i32(s.prevClose).i32(s.limitUp).i32(s.limitDown).i32(packed(s.floatShares * 100)).i32(packed(s.capital * 100))
                .u8(0).i32(100).u8(0).u16(0).i32(0).str("").u16(0).u8(0).i64(0).u16(0).u8(0)
                .i32(0).i32(0).i32(0).i32(0).i32(0).i32(0).i32(0).i32(0);
    }

    /**
     * Deals of a stock from its ticks: count < 0 gives the |count| deals before start (start -1:
     * the newest), else the deals from start on. 2941 replies [u8 0][i32 first index][u16 n] with
     * volumes in lots; 2971 has no leading byte and gives volumes in shares. Each row is
     * [i32 hhmmss][i32 price, top bit set for a buy][i32 volume].
     */
    static void ticks(QuoteData.Stock s, int start, int count, boolean paged, Out r) {
        if (s == null) {
            return;
        }
        int total = s.ticks.length;
        int from;
        int to;
        if (count < 0) {
            to = start < 0 || start > total ? total : start;
            from = Math.max(0, to + count);
        } else {
            from = Math.min(Math.max(start, 0), total);
            to = Math.min(total, from + count);
        }
        if (paged) {
            r.u8(0);
        }
        r.i32(from).u16(to - from);
        for (int i = from; i < to; i++) {
            int[] t = s.ticks[i];
            r.i32(t[0]).i32(t[3] == 1 ? t[1] | 0x80000000 : t[1]).i32(paged ? t[2] : t[2] * 100);
        }
    }

    /** Latest, open, high, low, volume, amount, inner/outer volume, average, book (sell 5..1, buy 1..5). */
    static void quote2940(QuoteData.Stock s, Out r) {
        if (s == null) {
            return;
        }
        int avg = s.minutes.length > 0 ? s.minutes[s.minutes.length - 1][3] : s.price;
        r.u8(0).i32(s.price).i32(s.open).i32(s.high).i32(s.low).i32(s.volume).i32(s.amount)
                .i32(s.volume / 2).i32(0).i32(avg).u16(100);
        r.u16(s.asks.length + s.bids.length);
        for (int i = s.asks.length - 1; i >= 0; i--) {
            r.i32(s.asks[i][0]).i32(s.asks[i][1]);
        }
        for (int[] b : s.bids) {
            r.i32(b[0]).i32(b[1]);
        }
        r.i32(0).i32(0).i32(0);
    }

    /** A long as PacketReader.readPackedLong reads it: shifted right 4 bits at a time below 2^30, the shifts in the top 2 bits. */
    static int packed(long v) {
        int shifts = 0;
        while (v >= 1L << 30) {
            v >>= 4;
            shifts++;
        }
        return (int) v | shifts << 30;
    }

    /**
     * Minute bars from index start: type, 2 bytes, points so far, count, [time, price, volume,
     * average]. The compressed form (asked for with flag 2) also carries the trading sessions
     * (interval, count, [open hhmm, close hhmm]) and goes out zlib-compressed with flag 2.
     */
    static void minutes2942(QuoteData.Stock s, int start, boolean compact, Out r) {
        int total = s == null ? 0 : s.minutes.length;
        int from = Math.min(Math.max(start, 0), total);
        r.u8(0).u8(0).u8(0).u16(total).u16(total - from);
        if (compact) {
            r.u8(1).u16(2).u16(930).u16(1130).u16(1300).u16(1500);
        }
        for (int i = from; i < total; i++) {
            int[] m = s.minutes[i];
            r.i32(m[0]).i32(m[1]).i32(m[2]).i32(m[3]);
        }
    }

    /** Day bars up to the given date (0 = latest), at most count: [date, open, high, low, close, volume, amount]. */
    void kline2944(In in, Out r) {
        QuoteData.Stock s = data.get(in.str());
        in.u8();
        int before = in.i32();
        int count = in.u16();
        List<int[]> bars = new ArrayList<>();
        if (s != null) {
            for (int[] d : s.days) {
                if (before == 0 || d[0] < before) {
                    bars.add(d);
                }
            }
        }
        List<int[]> page = bars.subList(Math.max(0, bars.size() - count), bars.size());
        r.u8(0).u16(page.size());
        for (int[] d : page) {
            r.i32(d[0]).i32(d[1]).i32(d[2]).i32(d[3]).i32(d[4]).i32(d[5]).i32(d[6]);
        }
    }

    // ---- lists: rows as Stock3402Vo.decode reads them ---------------------------------------

    void list2955(In in, Out r) {
        int kind = in.u16();
        int mask = in.u16();
        boolean plates = kind == 105 || kind == 113 || kind == 114;
        List<QuoteData.Stock> rows = kind == 106 || kind == 107 ? codes(in) : plates ? plateRanking(kind, in) : ranking(kind, in);
        if (kind == 57) {
            // 触及涨停: only the stocks whose high of the day reached their limit-up price
            rows.removeIf(s -> s.limitUp == 0 || s.high < s.limitUp);
        }
        r.u16(kind).u16(mask).u16(rows.size()).u16(rows.size());
        for (QuoteData.Stock s : rows) {
            row(s, mask, r, plates ? data.plateLeader(s) : null);
        }
    }

    /** 2990 (int mask) and 3402 (long mask): a list of codes (106/107) or a ranking window. */
    /**
     * [u16 count] then per stock: code with its market, name, type (3346: u8 0, i32 0, i32 0, i64
     * permissions 0), as 2939 and the search pages read them; the key matches codes, names and
     * the names' pinyin initials.
     */
    void search(String key, boolean extra, Out r) {
        List<QuoteData.Stock> found = data.search(key);
        r.u16(found.size());
        for (QuoteData.Stock s : found) {
            r.str(s.code).str(s.name).u8(s.type);
            if (extra) {
                r.u8(0).i32(0).i32(0).i64(0);
            }
        }
    }

    void list2990(In in, Out r, boolean longMask) {
        int kind = in.u16();
        long mask = longMask ? in.i64() : in.i32() & 0xffffffffL;
        List<QuoteData.Stock> rows;
        boolean plates = kind == 105 || kind == 113 || kind == 114;
        if (kind == 106 || kind == 107) {
            rows = codes(in);
        } else if (plates) {
            rows = plateRanking(kind, in);
        } else {
            rows = ranking(kind, in);
        }
        r.u16(kind);
        if (longMask) {
            r.i64(mask);
        } else {
            r.i32((int) mask);
        }
        r.u16(rows.size()).u16(rows.size());
        for (QuoteData.Stock s : rows) {
            row(s, mask, r, plates ? data.plateLeader(s) : null);
        }
    }

    /**
     * [u8 sort key][u8 direction: 0 highest first, 1 lowest first][u16 offset][u16 count]: key 3 ranks by
     * amount, 17 by net money flow, 20 by volume ratio, 21 by turnover, 25 by 5-minute change, any other key
     * by change rate.
     */
    /**
     * 3359 bond list: [u16 market][i32 begin][i32 count][u8 list type][u8 sort id][u8 sort direction][i64 field
     * mask]. Answers [u8 list type][u8 yield decimals][i64 fields sent][i32 total][i32 count] and per bond code,
     * name, type, decimals and, of the asked blocks, those the data set holds: the base one (prices, then packed
     * volume and amount), bit 4 (days to maturity, coupon, balance) and bit 10 (a repo's dates and days).
     * List type 0 lists every bond; market and sort are not applied: data-set order.
     */
    void bonds3359(In in, Out r) {
        in.u16();
        int begin = in.i32();
        int count = in.i32();
        int listType = in.u8();
        in.u8();
        in.u8();
        long fields = in.i64() & (1 | 1L << 4 | 1L << 10);
        List<QuoteData.Stock> all = data.bonds(listType);
        List<QuoteData.Stock> rows = window(all, Math.max(begin, 0), Math.max(count, 0));
        r.u8(listType).u8(2).i64(fields).i32(all.size()).i32(rows.size());
        LocalDate today = LocalDate.now();
        for (QuoteData.Stock s : rows) {
            r.str(s.code).str(s.name).u8(s.type).u8(s.decimal);
            if ((fields & 1) != 0) {
                // the data set holds no average price: the mean of open, high, low and latest stands for it
                int average = (int) ((s.open + s.high + s.low + s.price) / 4L);
                r.i32(s.prevClose).i32(s.open).i32(s.high).i32(s.low).i32(s.price).i32(average)
                        .i32(s.limitUp).i32(s.limitDown).i32(s.volume).i32(s.amount);
            }
            if ((fields & 1L << 4) != 0) {
                // property tag, yield, accrued interest, days left, coupon (0.01%), balance (10^-decimal 亿), no ratings
                LocalDate due = s.maturity == 0 ? today : LocalDate.of(s.maturity / 10000, s.maturity / 100 % 100, s.maturity % 100);
                long balance = (long) s.balance * (long) Math.pow(10, s.decimal) / 10000;
                r.u8(0).i32(0).i32(0).i32((int) ChronoUnit.DAYS.between(today, due)).i32(s.coupon).i32((int) balance)
                        .str("").str("");
            }
            if ((fields & 1L << 10) != 0) {
                // a repo's money comes back after its term, on a weekday, and can be drawn the weekday after
                LocalDate usable = s.term == 0 ? today : weekday(today.plusDays(s.term));
                r.i32(s.term == 0 ? 0 : yyyymmdd(usable)).i32(s.term == 0 ? 0 : yyyymmdd(weekday(usable.plusDays(1))))
                        .u16((int) ChronoUnit.DAYS.between(today, usable));
            }
        }
    }

    private static LocalDate weekday(LocalDate d) {
        return d.getDayOfWeek().getValue() > 5 ? weekday(d.plusDays(1)) : d;
    }

    private static int yyyymmdd(LocalDate d) {
        return d.getYear() * 10000 + d.getMonthValue() * 100 + d.getDayOfMonth();
    }

    /** 3203 option expiries of an underlying: [str code] answered [u16 count][i32 yyyymmdd]..., earliest first. */
    void expiries3203(String underlying, Out r) {
        List<Integer> expiries = data.expiries(underlying);
        r.u16(expiries.size());
        for (int expiry : expiries) {
            r.i32(expiry);
        }
    }

    /**
     * The 3202 field blocks the data set holds: names and units, latest, open/high/low, amount, volume, strike, best
     * bid and ask prices and volumes, open interest, previous settlement.
     */
    static final int OPTION_FIELDS = 1 | 2 | 4 | 8 | 16 | 1 << 20 | 1 << 27 | 1 << 28 | 1 << 29 | 1 << 31;

    /**
     * 3202 T-quote rows of one expiry: [str underlying][i32 expiry][i32 field mask][u8 sort type][u8 order][u8 sort
     * flag][u16 start][u16 count]. Answers [i32 fields sent][u16 total][u16 count] (the client decodes the rows with
     * that first int) and per strike the call's and the put's code and name, then the asked blocks the data set
     * holds, each call then put. Rows stay in strike order: the sort is not applied.
     */
    void options3202(In in, Out r) {
        String underlying = in.str();
        int expiry = in.i32();
        int fields = in.i32() & OPTION_FIELDS;
        in.u8();
        in.u8();
        in.u8();
        int start = in.u16();
        int count = in.u16();
        List<QuoteData.OptionPair> all = data.options(underlying, expiry);
        List<QuoteData.OptionPair> rows = new ArrayList<>(all.subList(Math.min(start, all.size()), Math.min(all.size(), start + count)));
        r.i32(fields).u16(all.size()).u16(rows.size());
        for (QuoteData.OptionPair p : rows) {
            QuoteData.Stock c = p.call;
            QuoteData.Stock t = p.put;
            r.str(c.code).str(c.name).str(t.code).str(t.name);
            if ((fields & 1) != 0) {
                r.u8(11 /* option */).u8(c.decimal).u16(p.unit).i32(c.prevClose).u8(t.decimal).u16(p.unit).i32(t.prevClose);
            }
            if ((fields & 2) != 0) {
                r.i32(c.price).i32(t.price);
            }
            if ((fields & 4) != 0) {
                r.i32(c.open).i32(c.high).i32(c.low).i32(t.open).i32(t.high).i32(t.low);
            }
            if ((fields & 8) != 0) {
                r.i32(c.amount).i32(t.amount);
            }
            if ((fields & 16) != 0) {
                r.i32(c.volume).i32(t.volume);
            }
            if ((fields & 1 << 20) != 0) {
                r.i32(p.strike).u8(p.strikeDecimal);
            }
            if ((fields & 1 << 27) != 0) {
                r.i32(best(c.bids, 0)).i32(best(c.asks, 0)).i32(best(t.bids, 0)).i32(best(t.asks, 0));
            }
            if ((fields & 1 << 28) != 0) {
                r.i32(best(c.bids, 1)).i32(best(c.asks, 1)).i32(best(t.bids, 1)).i32(best(t.asks, 1));
            }
            if ((fields & 1 << 29) != 0) {
                r.i32(c.openInterest).i32(t.openInterest);
            }
            if ((fields & 1 << 31) != 0) {
                r.i32(c.prevClose).i32(t.prevClose);
            }
        }
    }

    /** The best level's price (0) or volume (1) of a book side; 0 when the side is empty. */
    private static int best(int[][] side, int i) {
        return side == null || side.length == 0 ? 0 : side[0][i];
    }

    /** Plates (105 all, 113 industry, 114 concept): the sort key and window as a stock ranking's. */
    private List<QuoteData.Stock> plateRanking(int kind, In in) {
        int key = in.u8();
        boolean ascending = in.u8() == 1;
        return window(sort(data.plates(kind), key, ascending), in.u16(), in.u16());
    }

    private List<QuoteData.Stock> ranking(int kind, In in) {
        int key = in.u8();
        boolean ascending = in.u8() == 1;
        return window(rank(kind, key, ascending), in.u16(), in.u16());
    }

    /**
     * The stocks a list kind ranks, by their codes: 40 the HK stocks (港股), 14, 25 and 82 创业板 (SZ300), 72 and 74
     * 科创板 (SH688, the STAR page's rankings); any other kind the data set's stocks but the indexes.
     */
    private List<QuoteData.Stock> rank(int kind, int key, boolean ascending) {
        String board = kind == 40 ? "HK" : kind == 14 || kind == 25 || kind == 82 ? "SZ300" : kind == 72 || kind == 74 ? "SH688" : null;
        List<QuoteData.Stock> all = new ArrayList<>();
        for (QuoteData.Stock s : board == null ? data.all() : data.board(board)) {
            if (s.type != 0) {
                all.add(s);
            }
        }
        return sort(all, key, ascending);
    }

    private static List<QuoteData.Stock> sort(List<QuoteData.Stock> all, int key, boolean ascending) {
        java.util.function.ToLongFunction<QuoteData.Stock> by = key == 3 ? s -> s.amount
                : key == 17 ? s -> flow(s)[0] - flow(s)[1]
                : key == 20 ? QuoteServer::volumeRatio
                : key == 21 ? s -> s.floatShares == 0 ? 0 : (long) s.volume * 1000000 / s.floatShares
                : key == 25 ? QuoteServer::fiveMinuteChange : QuoteServer::change;
        all.sort((a, b) -> ascending ? Long.compare(by.applyAsLong(a), by.applyAsLong(b)) : Long.compare(by.applyAsLong(b), by.applyAsLong(a)));
        return all;
    }

    private static List<QuoteData.Stock> window(List<QuoteData.Stock> all, int start, int count) {
        return new ArrayList<>(all.subList(Math.min(start, all.size()), Math.min(all.size(), start + count)));
    }

    private static long change(QuoteData.Stock s) {
        return s.prevClose == 0 ? 0 : (long) (s.price - s.prevClose) * 100000 / s.prevClose;
    }

    /** Change over the last five minute bars, in 1/100000: against the bar five before the latest, or the open. */
    private static long fiveMinuteChange(QuoteData.Stock s) {
        int n = s.minutes == null ? 0 : s.minutes.length;
        int base = n > 5 ? s.minutes[n - 6][1] : s.open;
        return n == 0 || base == 0 ? 0 : (long) (s.minutes[n - 1][1] - base) * 100000 / base;
    }

    /**
     * Money flow [in, out] in amount units: the day's amount shared out over the minute bars by their volume,
     * a bar's share flowing in when its price rose against the bar before (the first bar: the previous
     * close), out when it fell.
     */
    private static long[] flow(QuoteData.Stock s) {
        long[] flow = new long[2];
        int n = s.minutes == null ? 0 : s.minutes.length;
        long total = n == 0 ? 0 : s.minutes[n - 1][2];
        for (int i = 0, before = s.prevClose, volume = 0; i < n && total > 0; i++) {
            int[] m = s.minutes[i];
            if (m[1] != before) {
                flow[m[1] > before ? 0 : 1] += (long) s.amount * (m[2] - volume) / total;
            }
            before = m[1];
            volume = m[2];
        }
        return flow;
    }

    /** Volume ratio x100: volume per minute bar so far against the earlier day bars' mean per 240-minute day. */
    private static long volumeRatio(QuoteData.Stock s) {
        int n = s.minutes == null || s.days == null ? 0 : s.minutes.length;
        long days = 0;
        for (int i = 0; n > 0 && i < s.days.length - 1; i++) {
            days += s.days[i][5];
        }
        return n == 0 || days == 0 ? 0 : s.minutes[n - 1][2] * 240L * 100 * (s.days.length - 1) / n / days;
    }

    /** 106/107 carry a list of codes; known ones are answered in the order asked. */
    private List<QuoteData.Stock> codes(In in) {
        List<QuoteData.Stock> rows = new ArrayList<>();
        int n = in.u16();
        for (int i = 0; i < n; i++) {
            QuoteData.Stock s = data.get(in.str());
            if (s != null) {
                rows.add(s);
            }
        }
        return rows;
    }

    static void row(QuoteData.Stock s, long mask, Out r) {
        row(s, mask, r, null);
    }

    /** A plate's row (leader given) carries its u16 module id after the prices, bit 20 its leading stock. */
    static void row(QuoteData.Stock s, long mask, Out r, QuoteData.Stock leader) {
        r.str(s.code).str(s.name).u8(s.decimal).u8(s.type).i32(s.prevClose).i32(s.open).i32(s.price)
                .i32(s.high).i32(s.low).i32(s.amount);
        if (leader != null) {
            r.u16(0);
        }
        for (int bit = 0; bit < 34; bit++) {
            if ((mask >>> bit & 1) == 0) {
                continue;
            }
            switch (bit) {
                case 0: r.u16(100).i32(s.volume); break;
                case 1: r.i32(s.volume / 2); break;
                case 2: r.i32(0); break;
                case 3: r.u16((int) Math.min(volumeRatio(s), 0xffff)); break;
                case 4: r.u16(s.floatShares == 0 ? 0 : (int) ((long) s.volume * 100 / s.floatShares)); break;
                case 5: r.u16((int) (fiveMinuteChange(s) / 10)); break;
                case 6: r.u16(0); break;
                case 7: r.u8(0); break;
                case 8: case 9: r.i32(0).i32(0); break;
                case 10: r.i32(0).i32(0).i32(0).i32(0); break;
                case 11: r.u16(0).u16(0).i32(0).i32(0).i32(0).u8(0).u8(0); break;
                case 12:
                    long[] flow = flow(s);
                    r.i32((int) flow[0]).i32((int) flow[1]);
                    for (int i = 0; i < 6; i++) { r.i32(0); }
                    break;
                case 13: r.i32(0).i32(0).i32(0).i32(0); break;
                case 14: for (int i = 0; i < 6; i++) { r.u16(0); } break;
                case 15: r.u8(0); break;
                case 16: case 17: r.u16(0); break;
                case 18: r.u16(0).u16(0).u16(0); break;
                case 19: r.i32(0).i32(0); break;
                case 20: case 21:
                    if (bit == 20 && leader != null) {
                        r.str(leader.code).str(leader.name).u8(leader.decimal).i32(leader.price)
                                .i32((int) ((long) (leader.price - leader.prevClose) * 10000 / leader.prevClose));
                    } else {
                        r.str("").str("").u8(0).i32(0).i32(0);
                    }
                    break;
                case 22: r.i32(0).i32(0).u16(0); break;
                case 23: r.i32(0).i32(0).i32(0); break;
                case 24: r.i32(0).i32(0).i32(0).u8(0).i32(0); break;
                case 25: for (int i = 0; i < 8; i++) { r.i32(0); } break;
                case 26: r.i32(0); break;
                case 27: r.u8(0).u8(0).u16(0); break;
                case 28:
                    r.u16(s.asks.length + s.bids.length);
                    for (int i = s.asks.length - 1; i >= 0; i--) {
                        r.i32(s.asks[i][0]).i32(s.asks[i][1]);
                    }
                    for (int[] b : s.bids) {
                        r.i32(b[0]).i32(b[1]);
                    }
                    break;
                case 29: r.i64(0); break;
                case 30: r.u8(0).u8(0); break;
                case 31: r.u8(0).i32(0).i32(0).i32(0); break;
                case 32: for (int i = 0; i < 9; i++) { r.i32(0); } r.u8(0).u8(0).u8(0).u8(0); break;
                default: r.u16(0).u8(0).u8(0); break;
            }
        }
    }

    /** Rising, flat and falling counts of the index's market (SH or SZ stocks of the data set). */
    void upDown2206(String index, Out r) {
        String market = index == null || index.length() < 2 ? "" : index.substring(0, 2).toUpperCase();
        int up = 0, flat = 0, down = 0;
        for (QuoteData.Stock s : data.all()) {
            if (s.type != 0 && s.code.startsWith(market)) {
                if (s.price > s.prevClose) {
                    up++;
                } else if (s.price < s.prevClose) {
                    down++;
                } else {
                    flat++;
                }
            }
        }
        r.u16(up).u16(flat).u16(down).i32(0).i32(0).i32(0).i32(0);
    }

    // ---- 3001 alerts: 340 add, 341 delete, 347 list; 521/518 messages (MessageCentre) ---------

    void alerts3001(Conn conn, In in, Out r) {
        int version = in.u8();
        int sub = in.u16();
        int seq = in.u16();
        In child = new In(in.bytes(in.u16()));
        if (sub == 521 || sub == 518) {
            r.u8(version).u16(sub).u16(seq).u16(0).i32((int) (System.currentTimeMillis() / 1000));
            if (sub == 521) {
                messages.list521(conn.user, child, r);
            } else {
                messages.list518(conn.user, child, r);
            }
            return;
        }
        if (sub == 401) { // plate abnormal changes of a day: flag 0, id 0, the JSON
            r.u8(version).u16(sub).u16(seq).u16(0).i32((int) (System.currentTimeMillis() / 1000));
            r.i32(0).i32(0).str(plateChanges401(child));
            return;
        }
        String user = child.str();
        child.str();
        child.u8();
        child.str();
        Map<String, JsonObject> alerts = data.alerts(user.isEmpty() ? conn.user : user);
        r.u8(version);
        r.u16(sub).u16(seq).u16(0).i32(alerts.size());
        if (sub == 340) {
            JsonObject vo = JsonParser.parseString(child.str()).getAsJsonObject();
            QuoteData.Stock s = data.get(vo.get("SC").getAsString());
            if (s == null) {
                r.u8(1).i32(1).str("无此代码");
                return;
            }
            vo.addProperty("SN", s.name);
            vo.addProperty("Pre", s.decimal);
            alerts.put(s.code, vo);
            r.u8(0);
        } else if (sub == 341) {
            int n = child.u16();
            for (int i = 0; i < n; i++) {
                alerts.remove(child.str());
            }
            r.u8(0);
        } else if (sub == 347) {
            JsonObject list = new JsonObject();
            JsonArray items = new JsonArray();
            for (JsonObject a : alerts.values()) {
                items.add(a);
            }
            list.add("StkLists", items);
            r.u8(0).str(list.toString());
        } else {
            r.u8(1).i32(1).str("不支持的请求");
        }
    }

    // ---- 3013/101 user settings: action 0 pushes the JSON, 1 pulls the stored copy -----------

    void storage3013(Conn conn, In in, Out r) {
        in.u8();
        int sub = in.u16();
        int seq = in.u16();
        In child = new In(in.bytes(in.u16()));
        Out b = new Out();
        if (sub != 101) {
            b.u8(1);
        } else {
            String user = child.str();
            child.str();
            int action = child.u8();
            child.i64();
            if (user.isEmpty()) {
                user = conn.user;
            }
            if (action == 0) {
                b.u8(0).u8(0).i64(data.pushSettings(user, child.str()));
            } else {
                Object[] stored = data.settings(user);
                b.u8(0).u8(1).i64(stored == null ? 0 : (Long) stored[0]).str(stored == null ? "" : (String) stored[1]);
            }
        }
        r.u8(2).u16(sub).u16(seq).blob(b.bytes());
    }

    // ---- 3003 self-stock groups: 201 list, 202 add, 203 delete, 204 rename, 206 stocks, 207 stocks of a group

    void groups3003(Conn conn, In in, Out r) {
        int service = in.u8();
        int op = in.u16();
        int seq = in.u16();
        String json = new String(in.bytes(in.u16()), StandardCharsets.UTF_8);
        JsonObject req = json.isEmpty() ? new JsonObject() : JsonParser.parseString(json).getAsJsonObject();
        String user = req.has("Uname") ? req.get("Uname").getAsString() : conn.user;
        Map<Long, QuoteData.Group> groups = data.groups(user);
        JsonObject res = new JsonObject();
        res.addProperty("Code", 0);
        res.addProperty("Msg", "");
        QuoteData.Group g = req.has("GrpID") ? groups.get(req.get("GrpID").getAsLong()) : null;
        switch (op) {
            case 201: {
                JsonArray arr = new JsonArray();
                for (QuoteData.Group x : groups.values()) {
                    JsonArray a = new JsonArray();
                    a.add(x.sortIndex);
                    a.add(x.id);
                    a.add(x.name);
                    a.add(x.version);
                    arr.add(a);
                }
                res.add("Groups", arr);
                break;
            }
            case 202: {
                QuoteData.Group added = data.addGroup(user, req.get("GrpName").getAsString());
                res.addProperty("GrpID", added.id);
                res.addProperty("GrpVer", added.version);
                break;
            }
            case 203:
            case 204:
            case 206:
            case 207:
                if (g == null) {
                    res.addProperty("Code", 1);
                    res.addProperty("Msg", "分组不存在");
                } else if (op == 203) {
                    groups.remove(g.id);
                } else if (op == 204) {
                    g.name = req.get("NewGrpName").getAsString();
                    g.version++;
                } else if (op == 206) {
                    g.stocks.clear();
                    for (JsonElement e : req.getAsJsonArray("Stocks")) {
                        g.stocks.add(e.getAsString());
                    }
                    g.version++;
                    res.addProperty("GrpVer", g.version);
                } else {
                    JsonArray arr = new JsonArray();
                    for (String c : g.stocks) {
                        arr.add(c);
                    }
                    res.add("Stocks", arr);
                }
                break;
            default:
                res.addProperty("Code", -1);
                res.addProperty("Msg", "不支持的请求");
                break;
        }
        r.u8(service).u16(op).u16(seq).blob(res.toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * 2938: [u16 market][u8 direction: 0 highest first][u8 sort key: 1 change from the previous settlement, 4
     * price, else data-set order][u16 start][u16 count][u8 1: add the order book]. Answers [u16 total][u16 count]
     * and per contract code, name, decimals, u16 0, price, previous close, volume, open, high, average (the data
     * set keeps futures amounts so that amount * 1000 / volume is in price units), low, settlement, previous settlement, open interest, previous open interest (and the bids).
     */
    void futures2938(In in, Out r) {
        int market = in.u16();
        boolean ascending = in.u8() == 1;
        int key = in.u8();
        int start = in.u16();
        int count = in.u16();
        boolean book = in.u8() == 1;
        List<QuoteData.Stock> all = data.futures(market);
        if (key == 1 || key == 4) {
            java.util.function.ToLongFunction<QuoteData.Stock> by = key == 4 ? s -> s.price
                    : s -> s.prevSettle == 0 ? 0 : (long) (s.price - s.prevSettle) * 100000 / s.prevSettle;
            all.sort((a, b) -> ascending ? Long.compare(by.applyAsLong(a), by.applyAsLong(b)) : Long.compare(by.applyAsLong(b), by.applyAsLong(a)));
        }
        List<QuoteData.Stock> rows = window(all, start, count);
        r.u16(all.size()).u16(rows.size());
        for (QuoteData.Stock s : rows) {
            r.str(s.code).str(s.name).u8(s.decimal).u16(0).i32(s.price).i32(s.prevClose).i32(s.volume).i32(s.open)
                    .i32(s.high).i32(s.volume == 0 ? 0 : (int) ((long) s.amount * 1000 / s.volume)).i32(s.low)
                    .i32(s.settle).i32(s.prevSettle).i32(s.openInterest).i32(s.prevOpenInterest);
            if (book) {
                r.u16(s.bids.length);
                for (int[] level : s.bids) {
                    r.i32(level[0]).i32(level[1]);
                }
            }
        }
    }

    /**
     * 2985: [code][u8 days back][u8 0][u8 1][u16 start][u16 0]. Answers interval 1, flags 1 (times given),
     * the point count as sequence, the points from start, the two session ranges, then per point hhmm and
     * price, then i32 0, the previous close and channel 0; only today's points (days back 0) are kept.
     */
    static void history2985(QuoteData.Stock s, In in, Out r) {
        int daysBack = in.u8();
        in.u8();
        in.u8();
        int start = in.u16();
        int total = s == null || daysBack != 0 ? 0 : s.minutes.length;
        int from = Math.min(start, total);
        r.u8(1).u8(1).u16(total).u16(total - from).u16(2).u16(930).u16(1130).u16(1300).u16(1500);
        for (int i = from; i < total; i++) {
            r.i32(s.minutes[i][0]).i32(s.minutes[i][1]);
        }
        r.i32(0).i32(s == null ? 0 : s.prevClose).u8(0);
    }

    /**
     * 3001/401 child: user, token, client type, version, i32 3, i32 yyyymmdd. The data set's plate
     * changes with their stocks' names and change rates, and each plate's change as its stocks' mean.
     */
    String plateChanges401(In child) {
        child.str();
        child.str();
        child.u8();
        child.str();
        child.i32();
        int date = child.i32();
        JsonObject res = new JsonObject();
        res.addProperty("res", 0);
        res.addProperty("date", date);
        res.add("dict", data.plateChangeTypes());
        JsonArray items = new JsonArray();
        for (JsonElement e : data.plateChanges()) {
            JsonObject c = e.getAsJsonObject();
            JsonObject item = new JsonObject();
            item.addProperty("type", c.get("type").getAsInt());
            item.addProperty("code", c.get("code").getAsString());
            item.addProperty("name", c.get("name").getAsString());
            item.addProperty("time", c.get("time").getAsString());
            item.addProperty("digit", 2);
            JsonArray stks = new JsonArray();
            long sum = 0;
            for (JsonElement code : c.getAsJsonArray("stocks")) {
                QuoteData.Stock st = data.get(code.getAsString());
                JsonObject stk = new JsonObject();
                stk.addProperty("sc", st.code);
                stk.addProperty("snm", st.name);
                stk.addProperty("schg", rate(change(st)));
                stks.add(stk);
                sum += change(st);
            }
            item.addProperty("chg", rate(stks.size() == 0 ? 0 : sum / stks.size()));
            item.add("stks", stks);
            items.add(item);
        }
        res.add("data", items);
        return res.toString();
    }

    /** A change in 1/1000 percent as text, two decimals: 1260 gives "+1.26%". */
    private static String rate(long change) {
        return String.format("%+.2f%%", change / 1000.0);
    }

    static byte[] deflate(byte[] plain) {
        java.util.zip.Deflater d = new java.util.zip.Deflater();
        d.setInput(plain);
        d.finish();
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!d.finished()) {
            o.write(buf, 0, d.deflate(buf));
        }
        d.end();
        return o.toByteArray();
    }

    // ---- little-endian helpers ----------------------------------------------------------------

    static class In {
        private final byte[] b;
        private int p;

        In(byte[] b) {
            this.b = b;
        }

        int u8() {
            return p < b.length ? b[p++] & 255 : 0;
        }

        int u16() {
            return u8() | u8() << 8;
        }

        int i32() {
            return u16() | u16() << 16;
        }

        long i64() {
            return (i32() & 0xffffffffL) | (long) i32() << 32;
        }

        byte[] bytes(int n) {
            n = Math.max(0, Math.min(n, b.length - p));
            byte[] out = new byte[n];
            System.arraycopy(b, p, out, 0, n);
            p += n;
            return out;
        }

        String str() {
            return new String(bytes(u16()), StandardCharsets.UTF_8);
        }
    }

    static class Out {
        private final ByteArrayOutputStream o = new ByteArrayOutputStream();

        static Out of(byte[] raw) {
            Out out = new Out();
            out.o.write(raw, 0, raw.length);
            return out;
        }

        Out u8(int v) {
            o.write(v & 255);
            return this;
        }

        Out u16(int v) {
            return u8(v).u8(v >>> 8);
        }

        Out i32(int v) {
            return u16(v).u16(v >>> 16);
        }

        Out i64(long v) {
            return i32((int) v).i32((int) (v >>> 32));
        }

        Out str(String s) {
            return blob(s.getBytes(StandardCharsets.UTF_8));
        }

        Out blob(byte[] b) {
            u16(b.length);
            o.write(b, 0, b.length);
            return this;
        }

        byte[] bytes() {
            return o.toByteArray();
        }
    }
}
