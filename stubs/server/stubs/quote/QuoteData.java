/*
 * Stand-in for the quote server's market data and user store (replaces the broker's quote
 * back end). The stocks come from stubs/data/quote/stocks.json; self-stock groups and price
 * alerts are what clients sent, kept in memory.
 */
package stubs.quote;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class QuoteData {

    public static class Stock {
        public String code;
        public String name;
        /** the name's pinyin initials, as search keys are typed */
        public String pinyin;
        public int type;
        public int decimal;
        public int prevClose;
        public int open;
        public int high;
        public int low;
        public int price;
        public int volume;
        public int amount;
        public int limitUp;
        public int limitDown;
        public int[][] bids;
        public int[][] asks;
        public int[][] minutes;
        public int[][] days;
        /** [hhmmss, price, volume in lots, 1 buy / 0 sell], oldest first; bonds add the deal's interaction type (1 match, 2 consult, ...) */
        public int[][] ticks;
        /** bonds only: declarations [hhmmss, interaction type, buy price, buy volume, sell price, sell volume], oldest first */
        public int[][] quotes;
        /** bonds only: the 3359 list type they are listed under (2 convertible, 14 pledge repo, others cash bonds) */
        public int listType;
        /** total shares (10,000s): the weight in its market's index (2929) */
        public long capital;
        /** tradable shares (10,000s): the base of the rankings' turnover */
        public long floatShares;
        /** the lots of each order queued at each bid / ask level, best first (3012) */
        public int[][] bidOrders;
        public int[][] askOrders;
        /** HK stocks: the broker ids queued at each sell / buy level (2999) */
        public int[][] sellBrokers;
        public int[][] buyBrokers;
        /** option contracts only: open interest */
        public int openInterest;
        /** futures only: their market (2938), settlement, previous settlement and previous open interest */
        public int market;
        public int settle;
        public int prevSettle;
        public int prevOpenInterest;
        /** convertible bonds only: the underlying stock's code, conversion price (bond decimals); bonds: outstanding balance (10^4 yuan), maturity (yyyymmdd) */
        public String stock;
        public int conversionPrice;
        public int balance;
        public int maturity;
        /** cash bonds: the coupon rate (0.01%); pledge repos: the term (days) */
        public int coupon;
        public int term;
        /** bonds only: the issuer's code and name (3360 bit 6, 3364), 0 when the data set names none */
        public int publisher;
        public String publisherName;
        /** bonds only: bidding sessions and their answers [key, hhmmss, price, face amount (100s), business type
         *  (1 reserve, 2 start, 3 answer), key of the session an answer belongs to (0 for a session)], oldest first */
        public int[][] biddings;
    }

    /** One strike of an underlying's option chain for one expiry: the call and the put (3202). */
    public static class OptionPair {
        public String underlying;
        public int expiry;
        public int strike;
        public int strikeDecimal;
        /** contract unit (underlying shares a contract covers) */
        public int unit;
        public Stock call;
        public Stock put;
    }

    /** A tender offer (要约收购) for a NEEQ stock, under its offer code (3333). */
    public static class Offer {
        public String code;
        public String name;
        /** the code of the stock the offer is for */
        public String subject;
        /** 1: the offer price is fixed; else the price limit applies */
        public int offerFlag;
        public int decimal;
        /** yyyymmdd */
        public int endDate;
        public int price;
        public int priceLimit;
    }

    /** A self-stock group: [sort index, id, name, version] and its codes. */
    public static class Group {
        public int sortIndex;
        public long id;
        public String name;
        public long version;
        public final List<String> stocks = new ArrayList<>();
    }

    private final Map<String, Stock> stocks = new LinkedHashMap<>();
    /** the bond lists' entries (3359), the options' underlyings and the NEEQ stocks, kept apart from the stock rankings */
    private final Map<String, Stock> bonds = new LinkedHashMap<>();
    private final List<OptionPair> options = new ArrayList<>();
    private final Map<String, Offer> offers = new LinkedHashMap<>();
    /** user name -> group id -> group */
    private final Map<String, Map<Long, Group>> groups = new LinkedHashMap<>();
    /** user name -> stock code -> alert JSON object (SC, SN, PG, PS, ...) */
    private final Map<String, Map<String, JsonObject>> alerts = new LinkedHashMap<>();
    /** user name -> [version, settings JSON] pushed with 3013/101 */
    private final Map<String, Object[]> storage = new LinkedHashMap<>();
    private long nextId = 1;
    /** the plate abnormal changes of the day (3001/401) and the labels of their types */
    private JsonArray plateChanges = new JsonArray();
    /** plates (board 113 industry, 114 concept): quoted from their stocks, their change the stocks' mean */
    private final Map<String, Stock> plates = new LinkedHashMap<>();
    private final Map<String, Integer> plateBoards = new HashMap<>();
    private final Map<String, List<String>> plateStocks = new HashMap<>();
    private JsonArray plateChangeTypes = new JsonArray();
    /** the bond list's filter options (3361): [group bit, id, name] */
    private JsonArray bondFilters = new JsonArray();

    public static QuoteData load() throws IOException {
        Path p = Paths.get("stubs/data/quote/stocks.json");
        InputStream in = Files.exists(p) ? Files.newInputStream(p)
                : QuoteData.class.getResourceAsStream("/stubs/data/quote/stocks.json");
        if (in == null) {
            throw new IOException("stubs/data/quote/stocks.json not found");
        }
        try (InputStreamReader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return parse(JsonParser.parseReader(r).getAsJsonObject());
        }
    }

    static QuoteData parse(JsonObject root) {
        QuoteData d = new QuoteData();
        JsonArray entries = root.getAsJsonArray("stocks").deepCopy();
        int ranked = entries.size();
        for (String apart : new String[]{"bonds", "bondStocks", "underlyings", "neeq", "hk", "boards", "futures", "indexes"}) {
            if (root.has(apart)) {
                entries.addAll(root.getAsJsonArray(apart));
            }
        }
        for (int i = 0; i < entries.size(); i++) {
            JsonObject o = entries.get(i).getAsJsonObject();
            Stock s = new Stock();
            s.code = o.get("code").getAsString();
            s.name = o.get("name").getAsString();
            s.pinyin = o.has("pinyin") ? o.get("pinyin").getAsString() : "";
            s.type = o.get("type").getAsInt();
            s.decimal = o.get("decimal").getAsInt();
            s.prevClose = o.get("prevClose").getAsInt();
            s.open = o.get("open").getAsInt();
            s.high = o.get("high").getAsInt();
            s.low = o.get("low").getAsInt();
            s.price = o.get("price").getAsInt();
            s.volume = o.get("volume").getAsInt();
            s.amount = o.get("amount").getAsInt();
            s.limitUp = o.has("limitUp") ? o.get("limitUp").getAsInt() : 0;
            s.limitDown = o.has("limitDown") ? o.get("limitDown").getAsInt() : 0;
            s.bids = table(o.getAsJsonArray("bids"));
            s.asks = table(o.getAsJsonArray("asks"));
            s.minutes = table(o.getAsJsonArray("minutes"));
            s.days = table(o.getAsJsonArray("days"));
            s.ticks = table(o.getAsJsonArray("ticks"));
            s.quotes = table(o.getAsJsonArray("quotes"));
            s.listType = o.has("listType") ? o.get("listType").getAsInt() : 0;
            if (o.has("stock")) {
                s.stock = o.get("stock").getAsString();
                s.conversionPrice = o.get("conversionPrice").getAsInt();
            }
            if (o.has("balance")) {
                s.balance = o.get("balance").getAsInt();
                s.maturity = o.get("maturity").getAsInt();
            }
            s.coupon = o.has("coupon") ? o.get("coupon").getAsInt() : 0;
            s.term = o.has("term") ? o.get("term").getAsInt() : 0;
            if (o.has("settle")) {
                s.market = o.get("market").getAsInt();
                s.settle = o.get("settle").getAsInt();
                s.prevSettle = o.get("prevSettle").getAsInt();
                s.openInterest = o.get("openInterest").getAsInt();
                s.prevOpenInterest = o.get("prevOpenInterest").getAsInt();
            }
            if (o.has("publisher")) {
                s.publisher = o.get("publisher").getAsInt();
                s.publisherName = o.get("publisherName").getAsString();
            }
            s.biddings = table(o.getAsJsonArray("biddings"));
            s.capital = o.has("capital") ? o.get("capital").getAsLong() : 0;
            s.floatShares = o.has("floatShares") ? o.get("floatShares").getAsLong() : 0;
            s.bidOrders = table(o.getAsJsonArray("bidOrders"));
            s.askOrders = table(o.getAsJsonArray("askOrders"));
            s.sellBrokers = table(o.getAsJsonArray("sellBrokers"));
            s.buyBrokers = table(o.getAsJsonArray("buyBrokers"));
            (i < ranked ? d.stocks : d.bonds).put(s.code, s);
        }
        if (root.has("bondFilters")) {
            d.bondFilters = root.getAsJsonArray("bondFilters");
        }
        if (root.has("plates")) {
            for (JsonElement e : root.getAsJsonArray("plates")) {
                d.addPlate(e.getAsJsonObject());
            }
        }
        if (root.has("plateChanges")) {
            d.plateChanges = root.getAsJsonArray("plateChanges");
            d.plateChangeTypes = root.getAsJsonArray("plateChangeTypes");
        }
        if (root.has("offers")) {
            for (JsonElement e : root.getAsJsonArray("offers")) {
                Offer f = new Gson().fromJson(e, Offer.class);
                d.offers.put(f.code, f);
            }
        }
        if (root.has("options")) {
            for (JsonElement e : root.getAsJsonArray("options")) {
                JsonObject o = e.getAsJsonObject();
                OptionPair pair = new OptionPair();
                pair.underlying = o.get("underlying").getAsString();
                pair.expiry = o.get("expiry").getAsInt();
                pair.strike = o.get("strike").getAsInt();
                pair.strikeDecimal = o.get("strikeDecimal").getAsInt();
                pair.unit = o.get("unit").getAsInt();
                pair.call = contract(o.getAsJsonObject("call"));
                pair.put = contract(o.getAsJsonObject("put"));
                d.options.add(pair);
            }
        }
        return d;
    }

    private static Stock contract(JsonObject o) {
        Stock s = new Stock();
        s.code = o.get("code").getAsString();
        s.name = o.get("name").getAsString();
        s.decimal = o.get("decimal").getAsInt();
        s.prevClose = o.get("prevClose").getAsInt();
        s.open = o.get("open").getAsInt();
        s.high = o.get("high").getAsInt();
        s.low = o.get("low").getAsInt();
        s.price = o.get("price").getAsInt();
        s.volume = o.get("volume").getAsInt();
        s.amount = o.get("amount").getAsInt();
        s.openInterest = o.get("openInterest").getAsInt();
        s.bids = table(o.getAsJsonArray("bids"));
        s.asks = table(o.getAsJsonArray("asks"));
        return s;
    }

    private static int[][] table(JsonArray a) {
        int[][] t = new int[a == null ? 0 : a.size()][];
        for (int i = 0; i < t.length; i++) {
            JsonArray row = a.get(i).getAsJsonArray();
            t[i] = new int[row.size()];
            for (int j = 0; j < row.size(); j++) {
                t[i][j] = row.get(j).getAsInt();
            }
        }
        return t;
    }

    public Stock get(String code) {
        if (code == null) {
            return null;
        }
        String c = code.trim().toUpperCase();
        return stocks.containsKey(c) ? stocks.get(c) : bonds.containsKey(c) ? bonds.get(c) : plates.get(c);
    }

    /** The plates of a board (2990 kinds 113, 114), or all of them (105). */
    public List<Stock> plates(int board) {
        List<Stock> out = new ArrayList<>();
        for (Stock p : plates.values()) {
            if (board == 105 || plateBoards.get(p.code) == board) {
                out.add(p);
            }
        }
        return out;
    }

    /** The plate's stock that rose most (its leader), or null. */
    public Stock plateLeader(Stock plate) {
        Stock best = null;
        for (String code : plateStocks.get(plate.code)) {
            Stock s = get(code);
            if (best == null || (long) (s.price - s.prevClose) * best.prevClose > (long) (best.price - best.prevClose) * s.prevClose) {
                best = s;
            }
        }
        return best;
    }

    private void addPlate(JsonObject o) {
        Stock p = new Stock();
        p.code = o.get("code").getAsString();
        p.name = o.get("name").getAsString();
        p.pinyin = "";
        p.decimal = 2;
        p.prevClose = 100000;
        long sum = 0;
        List<String> codes = new ArrayList<>();
        for (JsonElement e : o.getAsJsonArray("stocks")) {
            Stock s = get(e.getAsString());
            sum += (long) (s.price - s.prevClose) * 100000 / s.prevClose;
            p.volume += s.volume;
            p.amount += s.amount;
            codes.add(s.code);
        }
        p.price = (int) (p.prevClose + (codes.isEmpty() ? 0 : sum / codes.size()));
        p.open = p.prevClose;
        p.high = Math.max(p.price, p.prevClose);
        p.low = Math.min(p.price, p.prevClose);
        p.bids = p.asks = p.minutes = p.days = p.ticks = p.quotes = new int[0][];
        p.biddings = p.bidOrders = p.askOrders = p.sellBrokers = p.buyBrokers = new int[0][];
        plates.put(p.code, p);
        plateBoards.put(p.code, o.get("board").getAsInt());
        plateStocks.put(p.code, codes);
    }

    /** The tender offer under that offer code, or null. */
    public Offer offer(String code) {
        return code == null ? null : offers.get(code.trim().toUpperCase());
    }

    /** Bonds of one 3359 list type (0: every bond), in data-set order. */
    public List<Stock> bonds(int listType) {
        List<Stock> out = new ArrayList<>();
        for (Stock s : bonds.values()) {
            if (s.listType != 0 && (listType == 0 || s.listType == listType)) {
                out.add(s);
            }
        }
        return out;
    }

    /** The bond list's filter options: [group bit (0 industry ... 7 municipal), id, name]. */
    public JsonArray bondFilters() {
        return bondFilters.deepCopy();
    }

    /** The plate abnormal changes, oldest first: time, plate code and name, type, stock codes. */
    public JsonArray plateChanges() {
        return plateChanges.deepCopy();
    }

    /** [{type, show}]: the label of each plate change type. */
    public JsonArray plateChangeTypes() {
        return plateChangeTypes.deepCopy();
    }

    /** The futures contracts of one market (2938), in data-set order. */
    public List<Stock> futures(int market) {
        List<Stock> out = new ArrayList<>();
        for (Stock s : bonds.values()) {
            if (s.type == 7 && s.market == market) {
                out.add(s);
            }
        }
        return out;
    }

    /** The NEEQ (三板, SO) securities, in data-set order. */
    public List<Stock> neeq() {
        List<Stock> out = new ArrayList<>();
        for (Stock s : bonds.values()) {
            if (s.code.startsWith("SO")) {
                out.add(s);
            }
        }
        return out;
    }

    /** The stocks of a board by their code's start (HK, SZ300, SH688), those kept out of the other rankings too. */
    public List<Stock> board(String prefix) {
        List<Stock> out = new ArrayList<>();
        for (Map<String, Stock> m : List.of(stocks, bonds)) {
            m.values().stream().filter(s -> s.code.startsWith(prefix)).forEach(out::add);
        }
        return out;
    }

    public List<Stock> all() {
        return new ArrayList<>(stocks.values());
    }

    /** The expiries (yyyymmdd) of an underlying's options, earliest first (3203). */
    public List<Integer> expiries(String underlying) {
        java.util.TreeSet<Integer> out = new java.util.TreeSet<>();
        for (OptionPair p : options) {
            if (p.underlying.equalsIgnoreCase(underlying == null ? "" : underlying.trim())) {
                out.add(p.expiry);
            }
        }
        return new ArrayList<>(out);
    }

    /** An underlying's call/put pairs of one expiry, lowest strike first (3202). */
    public List<OptionPair> options(String underlying, int expiry) {
        List<OptionPair> out = new ArrayList<>();
        for (OptionPair p : options) {
            if (p.expiry == expiry && p.underlying.equalsIgnoreCase(underlying == null ? "" : underlying.trim())) {
                out.add(p);
            }
        }
        out.sort((a, b) -> Integer.compare(a.strike, b.strike));
        return out;
    }

    /**
     * Codes or names containing the key (upper-cased), or pinyin initials starting with it, in data-set order;
     * the HK stocks (kept out of the rankings) are found too.
     */
    public List<Stock> search(String key) {
        List<Stock> out = new ArrayList<>();
        String k = key == null ? "" : key.trim().toUpperCase();
        List<Stock> pool = new ArrayList<>(stocks.values());
        bonds.values().stream().filter(s -> s.code.startsWith("HK") && s.type != 0).forEach(pool::add);
        for (Stock s : pool) {
            if (!k.isEmpty() && (s.code.contains(k) || s.code.substring(2).startsWith(k) || s.name.contains(k)
                    || s.pinyin.startsWith(k))) {
                out.add(s);
            }
        }
        return out;
    }

    // ---- self-stock groups (3003) --------------------------------------------------------

    public synchronized Map<Long, Group> groups(String user) {
        return groups.computeIfAbsent(user == null ? "" : user, u -> new LinkedHashMap<>());
    }

    public synchronized Group addGroup(String user, String name) {
        Map<Long, Group> g = groups(user);
        Group group = new Group();
        group.id = nextId++;
        group.name = name;
        group.sortIndex = g.size();
        group.version = System.currentTimeMillis();
        g.put(group.id, group);
        return group;
    }

    // ---- user settings storage (3013/101) -----------------------------------------------

    public synchronized long pushSettings(String user, String json) {
        long version = nextId++;
        storage.put(user == null ? "" : user, new Object[]{version, json});
        return version;
    }

    /** [version, JSON], or null when the user has pushed nothing. */
    public synchronized Object[] settings(String user) {
        return storage.get(user == null ? "" : user);
    }

    // ---- price alerts (3001) -------------------------------------------------------------

    public synchronized Map<String, JsonObject> alerts(String user) {
        return alerts.computeIfAbsent(user == null ? "" : user, u -> new LinkedHashMap<>());
    }
}
