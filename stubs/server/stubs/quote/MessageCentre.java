/*
 * Stand-in for the quote back end's message centre and short-term alert ("短线精灵") feeds
 * (replaces the broker's push-message and alert services). Used by QuoteServer:
 * - 3001/521 (all messages of a user) and 3001/518 (messages of one category): the notices of
 *   stubs/data/quote/messages.json (each pushed its "ago" seconds before now) plus a type-0 message for each price alert the user set with
 *   3001/340 whose condition the data set's latest price meets;
 * - 3205 (all or listed codes), 2977 (one market) and 2976 (one stock): alert events computed
 *   from the data set's deals (big buy/sell, institutional buy/sell by volume) and minute bars
 *   (fast rise/fall, index pushed up/down by the one-minute change), filtered by the client's
 *   type mask (bit 1 << type).
 */
package stubs.quote;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

class MessageCentre {
    private final QuoteData data;
    private final List<JsonObject> notices = new ArrayList<>();

    MessageCentre(QuoteData data) {
        this.data = data;
        Path p = Paths.get("stubs/data/quote/messages.json");
        try (InputStream in = Files.exists(p) ? Files.newInputStream(p)
                : MessageCentre.class.getResourceAsStream("/stubs/data/quote/messages.json")) {
            if (in != null) {
                JsonObject root = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                for (JsonElement e : root.getAsJsonArray("messages")) {
                    notices.add(e.getAsJsonObject());
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("stubs/data/quote/messages.json", e);
        }
    }

    // ---- 3001/521 and 3001/518 --------------------------------------------------------------

    /** 521: [str account][str user][u8 client][str version][u16 start][u16 count][u8][int[] types]. */
    void list521(String connUser, QuoteServer.In child, QuoteServer.Out r) {
        child.str();
        String user = child.str();
        child.u8();
        child.str();
        int start = child.u16();
        int count = child.u16();
        child.u8();
        int n = child.u16();
        List<Integer> types = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            types.add(child.i32());
        }
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject m : messages(user.isEmpty() ? connUser : user)) {
            int mt = m.get("mt").getAsInt();
            if (types.contains(mt)) {
                out.add(m);
            }
        }
        records(out, start, count, r);
    }

    /** 518: [str user][str token][i64 client][str device][u16 type][u16 start][u16 count][u8]. */
    void list518(String connUser, QuoteServer.In child, QuoteServer.Out r) {
        String user = child.str();
        child.str();
        child.i64();
        child.str();
        int type = child.u16();
        int start = child.u16();
        int count = child.u16();
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject m : messages(user.isEmpty() ? connUser : user)) {
            if (m.get("mt").getAsInt() == type) {
                out.add(m);
            }
        }
        records(out, start, count, r);
    }

    /** [u16 count][u16 n][str record]*n; an empty page is count 0, [i32 0][str reason]. */
    private static void records(List<JsonObject> all, int start, int count, QuoteServer.Out r) {
        List<JsonObject> page = all.subList(Math.min(start, all.size()), Math.min(all.size(), start + count));
        r.u16(page.size());
        if (page.isEmpty()) {
            r.i32(0).str("暂无消息");
            return;
        }
        r.u16(page.size());
        for (JsonObject m : page) {
            r.str(m.toString());
        }
    }

    /** The published notices, then the user's price alerts that the latest price has reached. */
    private List<JsonObject> messages(String user) {
        List<JsonObject> out = new ArrayList<>();
        long now = System.currentTimeMillis() / 1000;
        for (JsonObject n : notices) {
            JsonObject m = n.deepCopy();
            m.addProperty("exp", n.has("exp") ? n.get("exp").toString() : "{}");
            // pushed the data set's "ago" seconds before the stand-in's clock
            m.remove("ago");
            m.addProperty("pt", now - n.get("ago").getAsLong());
            out.add(m);
        }
        Map<String, JsonObject> alerts = data.alerts(user);
        synchronized (data) {
            for (JsonObject a : alerts.values()) {
                QuoteData.Stock s = data.get(a.get("SC").getAsString());
                if (s == null) {
                    continue;
                }
                double price = s.price / Math.pow(10, s.decimal);
                double up = a.has("PG") ? a.get("PG").getAsDouble() : -1;
                double down = a.has("PS") ? a.get("PS").getAsDouble() : -1;
                if (up > 0 && price >= up) {
                    out.add(alert(s, 1, String.format("%s(%s)最新价%.2f，已涨到预警价%.2f", s.name, s.code, price, up)));
                }
                if (down > 0 && price <= down) {
                    out.add(alert(s, 2, String.format("%s(%s)最新价%.2f，已跌到预警价%.2f", s.name, s.code, price, down)));
                }
            }
        }
        return out;
    }

    private static JsonObject alert(QuoteData.Stock s, int condition, String text) {
        JsonObject exp = new JsonObject();
        exp.addProperty("StkCode", s.code);
        exp.addProperty("StkName", s.name);
        JsonObject m = new JsonObject();
        m.addProperty("md", 0x100000 | (s.code.hashCode() & 0x7ffff) << 1 | condition - 1);
        m.addProperty("mt", 0);
        m.addProperty("mst", condition);
        m.addProperty("pt", System.currentTimeMillis() / 1000);
        m.addProperty("des", text);
        m.addProperty("title", "");
        m.addProperty("exp", exp.toString());
        return m;
    }

    // ---- 3205 / 2977 / 2976 short-term alerts ------------------------------------------------

    /** [str code][str name][i32 hhmmss][u8 type][i32 value] per event, with the stock's identity. */
    static final class Event {
        final QuoteData.Stock stock;
        final int time;
        final int type;
        final int value;

        Event(QuoteData.Stock stock, int time, int type, int value) {
            this.stock = stock;
            this.time = time;
            this.type = type;
            this.value = value;
        }
    }

    /** Events of the given stocks whose type bit is set in mask, oldest first. */
    List<Event> events(Collection<QuoteData.Stock> stocks, int mask) {
        List<Event> out = new ArrayList<>();
        for (QuoteData.Stock s : stocks) {
            for (int[] t : s.ticks) {
                boolean buy = t[3] == 1;
                if (t[2] >= 1000) {
                    out.add(new Event(s, t[0], buy ? 2 : 3, t[2]));
                } else if (t[2] >= 300) {
                    out.add(new Event(s, t[0], buy ? 0 : 1, t[2]));
                }
            }
            for (int i = 1; i < s.minutes.length; i++) {
                int prev = s.minutes[i - 1][1];
                int diff = s.minutes[i][1] - prev;
                int permille = prev == 0 ? 0 : diff * 1000 / prev;
                int time = s.minutes[i][0] * 100;
                if (s.type == 0) {
                    // index: the change in points, three decimals (value 3800 = 3.80 points)
                    if (permille >= 1 || permille <= -1) {
                        int points = (int) Math.round(Math.abs(diff) * 1000 / Math.pow(10, s.decimal));
                        out.add(new Event(s, time, diff > 0 ? 16 : 17, points));
                    }
                } else if (permille >= 3) {
                    out.add(new Event(s, time, 6, permille));
                } else if (permille <= -3) {
                    out.add(new Event(s, time, 9, -permille));
                }
            }
        }
        out.removeIf(e -> (mask >>> e.type & 1) == 0);
        out.sort((a, b) -> Integer.compare(a.time, b.time));
        return out;
    }

    /**
     * A page of events: start -1 gives the newest count, else the count events up to index start.
     * [i32 index of the first row][i32 total][u16 n], then the rows oldest first; the chart's form
     * (chart true) heads them [u16 total][u16 index of the first row][i32 n].
     */
    static void page(List<Event> all, int start, int count, boolean withStock, boolean chart, QuoteServer.Out r) {
        int to = start < 0 || start >= all.size() ? all.size() : start + 1;
        int from = Math.max(0, to - count);
        if (chart) {
            r.u16(all.size()).u16(from).i32(to - from);
        } else {
            r.i32(from).i32(all.size()).u16(to - from);
        }
        for (Event e : all.subList(from, to)) {
            if (withStock) {
                r.str(e.stock.code).str(e.stock.name);
            }
            r.i32(e.time).u8(e.type).i32(e.value);
        }
    }

    /**
     * 3205: [u8 kind: 0 listed codes, else all][i32 start][u16 count][i32 mask][codes if kind 0].
     * The two readers send the same form and differ only in the count they ask: the minute chart's
     * list (MinShortThreadListView, its requestCount 10) reads the reply's head as
     * [u8][u16][u16][i32], the list screen (ShortThreadListActivity, pages of 50 or 100) as
     * [u8][i32][i32][u16]; so a count under 50 gets the chart's form (an inference from the two readers).
     */
    void list3205(QuoteServer.In in, QuoteServer.Out r) {
        int kind = in.u8();
        int start = in.i32();
        int count = in.u16();
        int mask = in.i32();
        List<QuoteData.Stock> stocks = new ArrayList<>();
        if (kind == 0) {
            int n = in.u16();
            for (int i = 0; i < n; i++) {
                QuoteData.Stock s = data.get(in.str());
                if (s != null) {
                    stocks.add(s);
                }
            }
        } else {
            stocks.addAll(data.all());
        }
        r.u8(kind);
        page(events(stocks, mask), start, count, true, count < 50, r);
    }

    /** 2977: [str market SH/SZ][i32 start][u16 count][i32 mask]. */
    void list2977(QuoteServer.In in, QuoteServer.Out r) {
        String market = in.str().toUpperCase();
        int start = in.i32();
        int count = in.u16();
        int mask = in.i32();
        List<QuoteData.Stock> stocks = new ArrayList<>();
        for (QuoteData.Stock s : data.all()) {
            if (s.code.startsWith(market) && s.type != 0) {
                stocks.add(s);
            }
        }
        page(events(stocks, mask), start, count, true, false, r);
    }

    /** 2976: [str code][i32 start][u16 count][i32 mask]; the reply starts with the stock's event count per type 0..13. */
    void list2976(QuoteServer.In in, QuoteServer.Out r) {
        QuoteData.Stock s = data.get(in.str());
        int start = in.i32();
        int count = in.u16();
        int mask = in.i32();
        List<QuoteData.Stock> one = new ArrayList<>();
        if (s != null) {
            one.add(s);
        }
        List<Event> all = events(one, mask);
        for (int type = 0; type < 14; type++) {
            int n = 0;
            for (Event e : all) {
                n += e.type == type ? 1 : 0;
            }
            r.u16(n);
        }
        page(all, start, count, false, false, r);
    }
}
