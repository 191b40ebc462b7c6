/*
 * Stand-in for the broker's trading back office, behind stubs.trade.TradeServer: the mobile
 * accounts with their communication passwords, trade accounts with funds, positions and orders,
 * all kept in memory. A request is the app's \u0001-separated key=value text (21004 function id);
 * the reply is the same text with 21008 the status (0 success, -1 refused, 20001 session over),
 * 1208 the message and a table (21000=n, 21002=i ... 21003=i, 21001=n). Prices come from the
 * quote stand-in's data set. A limit order that crosses the current price fills at once at that
 * price; any other stays open until cancelled.
 */
package stubs.trade;

import stubs.quote.QuoteData;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TradeBook {
    public static final String TEST_MOBILE = "13800000000";
    public static final String TEST_COMM_PASSWORD = "123456";
    public static final String TEST_ACCOUNT = "10000001";
    public static final String TEST_PASSWORD = "111111";

    public static final String LOGIN = "11100";
    public static final String OK = "0";
    public static final String REFUSED = "-1";
    public static final String SESSION_OVER = "20001";

    private final QuoteData quotes;
    final Map<String, String> mobiles = new LinkedHashMap<>();
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private int nextOrder = 1;
    private final TradeJobs jobs = new TradeJobs();
    private final TradeRights rights = new TradeRights(this);
    private final TradeFunds fundBook = new TradeFunds();
    private final TradeMargin margin;
    private final TradeWealth wealth = new TradeWealth(jobs);
    private final TradeOtcGgt otcggt = new TradeOtcGgt(this);
    private final TradeBonds bonds = new TradeBonds();
    private final TradeNeeq neeq = new TradeNeeq(this);
    private final TradeNewBond newBond = new TradeNewBond(this);
    private final TradeRoutes routes = new TradeRoutes();
    private final TradeOlder older = new TradeOlder();
    private boolean gbk;

    static class Account {
        String id;
        String password;
        String name;
        String branch;
        /** The customer's mobile number on record. */
        String mobile;
        /** {market 1021, shareholder account 1019, main flag 1059}. */
        final List<String[]> holders = new ArrayList<>();
        BigDecimal balance;
        BigDecimal frozen = BigDecimal.ZERO;
        final Map<String, Position> positions = new LinkedHashMap<>();
        final List<Order> orders = new ArrayList<>();
        /** The money moved by deals and bank transfers: date, time, business, amount, balance after, name, shares, price. */
        final List<String[]> flows = new ArrayList<>();
    }

    static class Position {
        String code;
        String market;
        String name;
        long quantity;
        long frozen;
        BigDecimal cost;
    }

    static class Order {
        String no;
        /** yyyyMMdd, the day it was entered. */
        String date;
        String time;
        int side;
        String code;
        String market;
        String holder;
        String name;
        BigDecimal price;
        long quantity;
        long dealt;
        BigDecimal dealPrice = BigDecimal.ZERO;
        /** 0 open, 1 filled, 2 cancelled. */
        int state;

        /** An order entered now, of that shareholder account. */
        static Order entered(String no, int side, String code, String market, String holder, String name, BigDecimal price, long quantity) {
            Order o = new Order();
            Date now = new Date();
            o.no = no;
            o.date = new SimpleDateFormat("yyyyMMdd").format(now);
            o.time = new SimpleDateFormat("HHmmss").format(now);
            o.side = side;
            o.code = code;
            o.market = market;
            o.holder = holder;
            o.name = name;
            o.price = price;
            o.quantity = quantity;
            return o;
        }
    }

    /** The trade account logged in on one connection. */
    static class Login {
        final Account account;

        Login(Account account) {
            this.account = account;
        }
    }

    public TradeBook(QuoteData quotes) {
        this.quotes = quotes;
        this.margin = new TradeMargin(this, quotes);
        mobiles.put(TEST_MOBILE, TEST_COMM_PASSWORD);
        Account a = new Account();
        a.id = TEST_ACCOUNT;
        a.password = TEST_PASSWORD;
        a.name = "测试客户";
        a.branch = "0001";
        a.mobile = TEST_MOBILE;
        a.holders.add(new String[]{"1", "A000000001", "1"});
        a.holders.add(new String[]{"2", "0000000001", "1"});
        // the HK stock connect markets (17 Shanghai-HK, 21 Shenzhen-HK) on the A-share holders
        a.holders.add(new String[]{"17", "A000000001", "1"});
        a.holders.add(new String[]{"21", "0000000001", "1"});
        a.balance = new BigDecimal("100000.00");
        accounts.put(a.id, a);
    }

    /** Messages in GBK instead of UTF-8 (the app's new-trade flag). */
    public void setGbk(boolean gbk) {
        this.gbk = gbk;
    }

    Charset charset() {
        return gbk ? Charset.forName("GBK") : StandardCharsets.UTF_8;
    }

    byte[] encode(String text) {
        return text.getBytes(charset());
    }

    String commPassword(String mobile) {
        return mobiles.get(mobile);
    }

    // ------------------------------------------------------------------ message text

    static Map<String, String> parse(String text) {
        Map<String, String> m = new LinkedHashMap<>();
        for (String item : text.split("\u0001")) {
            int eq = item.indexOf('=');
            if (eq > 0) {
                m.put(item.substring(0, eq), item.substring(eq + 1));
            }
        }
        return m;
    }

    /** A reply under construction. */
    static class Reply {
        final StringBuilder sb = new StringBuilder();
        final List<Map<String, String>> rows = new ArrayList<>();

        Reply(String function, String status, String message) {
            put("21004", function).put("21008", status);
            if (message != null) {
                put("1208", message);
            }
        }

        Reply put(String k, Object v) {
            sb.append(k).append('=').append(v == null ? "" : v).append('\u0001');
            return this;
        }

        Map<String, String> row() {
            Map<String, String> r = new LinkedHashMap<>();
            rows.add(r);
            return r;
        }

        String text() {
            if (!rows.isEmpty()) {
                put("21000", rows.size());
                for (int i = 0; i < rows.size(); i++) {
                    put("21002", i);
                    for (Map.Entry<String, String> e : rows.get(i).entrySet()) {
                        put(e.getKey(), e.getValue());
                    }
                    put("21003", i);
                }
                put("21001", rows.size());
            }
            return sb.toString();
        }
    }

    // ------------------------------------------------------------------ dispatch

    synchronized String handle(TradeServer.Session session, String text) {
        Map<String, String> q = parse(text);
        String f = q.getOrDefault("21004", "");
        switch (f) {
            case "13008":
                // One branch (0001): it is locked (32003=1), so the login needs no branch choice.
                return new Reply(f, OK, null).put("32002", "0001").put("32003", "1").text();
            case "12010":
                return branches(f);
            case LOGIN:
                return login(session, f, q);
            case "13028":
                // the communication password goes to the phone by SMS (none here): known mobiles only
                return commPassword(q.getOrDefault("2002", "")) != null ? new Reply(f, OK, "短信已发送").text()
                        : new Reply(f, REFUSED, "该手机号未开通").text();
            case "13016": {
                // phone login: the mobile with its communication password
                String password = commPassword(q.getOrDefault("2002", ""));
                return password != null && password.equals(q.get("2007")) ? new Reply(f, OK, "登录成功").text()
                        : new Reply(f, REFUSED, "手机号或通信密码错误").text();
            }
            case "13118":
                return boundAccount(f, q);
            default:
                break;
        }
        if (session.login == null) {
            return new Reply(f, SESSION_OVER, "交易会话已失效，请重新登录").text();
        }
        Account a = session.login.account;
        switch (f) {
            case "11102":
                return TradeJobs.isRepo(q) ? jobs.repoInfo(f, a, q)
                        : TradeWealth.isFund(q) ? wealth.fundInfo(f, a, q)
                        : TradeOlder.fund(q.get("1036")) != null ? older.fundInfo(f, a, q)
                        : TradeFunds.isExchange(q) ? fundBook.exchangeInfo(f, a, q)
                        : TradeRights.warrant(q) != null ? rights.warrantInfo(f, a, q) : stockInfo(f, a, q);
            case "11104":
                return funds(f, a);
            case "12666":
            case "12994":
                // the HK connect capital: 12666 Shanghai-HK (market 17), 12994 Shenzhen-HK (21)
                return connectFunds(f, a, "12994".equals(f) ? "21" : "17");
            case "11150":
            case "11164":
                return flows(f, a, q);
            case "11136":
            case "11142":
            case "11152":
                // the history queries within 1022-1023: orders (11136), deals (11142), the delivery statement (11152)
                return history(f, a, q);
            case "11110":
            case "12124":
                return TradeWealth.isFund(q) ? wealth.fundLimit(f, a, q)
                        : "12124".equals(f) && TradeWealth.isQuickCash(q) ? wealth.quickCashLimit(f, a)
                        : TradeRights.isExercise(q) ? rights.exercisable(f, a, q)
                        : TradeOtcGgt.isOtc(q) ? otcggt.redeemable(f, a, q)
                        : "12124".equals(f) && TradeBonds.isPledge(q) ? bonds.pledgeLimit(f, a, q)
                        : "12124".equals(f) && TradeFunds.isExchangeLimit(q) ? fundBook.exchangeLimit(f, a, q)
                        : "12124".equals(f) && TradeMargin.isMargin(q) ? margin.handle(f, a, q) : maxQuantity(f, a, q);
            case "11116":
                return TradeJobs.isRepo(q) ? jobs.lend(f, a, q) : entrust(f, a, q);
            case "11114":
                return cancel(f, a, q);
            case "11132":
            case "11133":
            case "11134":
                return orders(f, a, q, !"11134".equals(f));
            case "11140":
                return deals(f, a, q);
            case "22064":
            case "22066":
                return boardOrders(f, a, q);
            case "22068":
                // the after-hours pages' cancel names the order by its 1800
                return cancel(f, a, java.util.Collections.singletonMap("1042", q.getOrDefault("1800", "")));
            case "11146":
                return TradeJobs.isRepo(q) ? jobs.lendable(f, a) : positions(f, a, q);
            case "22012":
                return TradeFunds.isFund(q) ? fundBook.suitability(f, q)
                        : TradeRights.isPermission(q) || TradeMargin.isMarginBusiness(q) ? rights.suitability(f)
                        : suitability(f, q);
            default:
                String other = jobs.handle(f, a, q);
                // before the funds: a 22028 about a bond is the bond trade info, about a fund the risk match
                if (other == null) other = newBond.handle(f, a, q);
                if (other == null) other = margin.handle(f, a, q);
                if (other == null) other = wealth.handle(f, a, q);
                if (other == null) other = otcggt.handle(f, a, q);
                if (other == null) other = fundBook.handle(f, a, q);
                if (other == null) other = rights.handle(f, a, q);
                if (other == null) other = bonds.handle(f, a, q);
                if (other == null) other = neeq.handle(f, a, q);
                if (other == null) other = routes.handle(f, a, q);
                if (other == null) other = older.handle(f, a, q);
                return other != null ? other : new Reply(f, REFUSED, "不支持的功能号：" + f).text();
        }
    }

    private String branches(String f) {
        Reply r = new Reply(f, OK, null);
        Map<String, String> z = r.row();
        z.put("1021", "Z");
        z.put("1004", "资金账号");
        z.put("6004", "1110");
        Map<String, String> c = r.row();
        c.put("1021", "C");
        c.put("1004", "客户号");
        c.put("6004", "1000");
        return r.text();
    }

    /**
     * 13118, before the trade login (the phone-broker login): the trade account on record for the
     * mobile 2002, as customer number 1016 and fund account 9032, its name 9034; 9030 -1: no page
     * to open first.
     */
    private String boundAccount(String f, Map<String, String> q) {
        String mobile = q.getOrDefault("2002", "");
        for (Account a : accounts.values()) {
            if (mobile.equals(a.mobile)) {
                Reply r = new Reply(f, OK, null);
                Map<String, String> row = r.row();
                row.put("1016", a.id);
                row.put("9032", a.id);
                row.put("9033", a.id);
                row.put("9034", a.name);
                row.put("9030", "-1");
                row.put("6257", Integer.toHexString(java.util.Objects.hash(a.id, System.nanoTime())));
                return r.text();
            }
        }
        return new Reply(f, REFUSED, "该手机号未绑定交易账号").text();
    }

    private String login(TradeServer.Session session, String f, Map<String, String> q) {
        Account a = accounts.get(q.getOrDefault("1016", ""));
        if (a == null) {
            session.login = null;
            return new Reply(f, REFUSED, "账号不存在").text();
        }
        if (!a.password.equals(q.get("1030"))) {
            session.login = null;
            return new Reply(f, REFUSED, "交易密码错误").text();
        }
        session.login = new Login(a);
        Reply r = new Reply(f, OK, "登录成功").put("1016", a.id).put("1017", a.id).put("1018", a.name)
                .put("1003", a.branch);
        for (String[] h : a.holders) {
            Map<String, String> row = r.row();
            row.put("1021", h[0]);
            row.put("1019", h[1]);
            row.put("1059", h[2]);
        }
        return r.text();
    }

    // ------------------------------------------------------------------ prices

    QuoteData.Stock stock(String code) {
        if (code == null || code.isEmpty()) {
            return null;
        }
        // the Shanghai index 000001 is no security: that code trades as Shenzhen's
        QuoteData.Stock s = quotes.get("SH" + code);
        s = s != null && s.type != 0 ? s : quotes.get("SZ" + code);
        s = s != null ? s : quotes.get("SO" + code);
        // the HK stocks of the stock connect, traded on the Shanghai-HK connect market (17)
        return s != null ? s : quotes.get("HK" + code);
    }

    /** The quote data set's NEEQ securities. */
    List<QuoteData.Stock> neeqStocks() {
        return quotes.neeq();
    }

    /** The market type 1021 of a code: 22 the STAR market (688), 1 Shanghai, 6 NEEQ, 17 HK, 2 Shenzhen. */
    static String market(QuoteData.Stock s) {
        return s.code.startsWith("SH688") ? "22" : s.code.startsWith("SH") ? "1" : s.code.startsWith("SO") ? "6" : s.code.startsWith("HK") ? "17" : "2";
    }

    static BigDecimal price(QuoteData.Stock s, int value) {
        return BigDecimal.valueOf(value, s.decimal).setScale(2, RoundingMode.HALF_UP);
    }

    /** The shareholder account of a market; the STAR market's (22) is the Shanghai one. */
    static String holder(Account a, String market) {
        for (String[] h : a.holders) {
            if (h[0].equals("22".equals(market) ? "1" : market)) {
                return h[1];
            }
        }
        return "";
    }

    private static BigDecimal decimal(String s) {
        try {
            return new BigDecimal(s.trim());
        } catch (Exception e) {
            return null;
        }
    }

    private static long number(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (Exception e) {
            return -1;
        }
    }

    private BigDecimal available(Account a) {
        return a.balance.subtract(a.frozen);
    }

    BigDecimal marketValue(Account a) {
        BigDecimal v = BigDecimal.ZERO;
        for (Position p : a.positions.values()) {
            QuoteData.Stock s = stock(p.code);
            BigDecimal last = s == null ? p.cost : price(s, s.price);
            v = v.add(last.multiply(BigDecimal.valueOf(p.quantity)));
        }
        return v.setScale(2, RoundingMode.HALF_UP);
    }

    // ------------------------------------------------------------------ functions

    private String stockInfo(String f, Account a, Map<String, String> q) {
        QuoteData.Stock s = stock(q.get("1036"));
        if (s == null) {
            return new Reply(f, REFUSED, "证券代码不存在").text();
        }
        Reply r = new Reply(f, OK, null);
        Map<String, String> row = r.row();
        row.put("1036", s.code.substring(2));
        row.put("1037", s.name);
        row.put("1021", market(s));
        row.put("1019", holder(a, market(s)));
        row.put("1178", price(s, s.prevClose).toPlainString());
        row.put("1181", price(s, s.price).toPlainString());
        int up = s.limitUp != 0 ? s.limitUp : (int) Math.round(s.prevClose * 1.1);
        int down = s.limitDown != 0 ? s.limitDown : (int) Math.round(s.prevClose * 0.9);
        row.put("1172", price(s, up).toPlainString());
        row.put("1173", price(s, down).toPlainString());
        row.put("1156", price(s, s.asks.length > 0 ? s.asks[0][0] : s.price).toPlainString());
        row.put("1167", price(s, s.bids.length > 0 ? s.bids[0][0] : s.price).toPlainString());
        return r.text();
    }

    private String funds(String f, Account a) {
        BigDecimal mv = marketValue(a);
        BigDecimal cost = BigDecimal.ZERO;
        for (Position p : a.positions.values()) {
            cost = cost.add(p.cost.multiply(BigDecimal.valueOf(p.quantity)));
        }
        Reply r = new Reply(f, OK, null);
        Map<String, String> row = r.row();
        row.put("1028", "0");
        row.put("1415", "1");
        row.put("1017", a.id);
        row.put("1078", a.balance.setScale(2, RoundingMode.HALF_UP).toPlainString());
        row.put("1079", available(a).setScale(2, RoundingMode.HALF_UP).toPlainString());
        row.put("1065", mv.toPlainString());
        row.put("1064", mv.subtract(cost).setScale(2, RoundingMode.HALF_UP).toPlainString());
        row.put("1087", a.balance.add(mv).setScale(2, RoundingMode.HALF_UP).toPlainString());
        return r.put("1289", 1).text();
    }

    /**
     * Orders entered between 1022 and 1023 (11136), or those dealt (11142, and 11152 with the
     * business 1027 and the money moved 1049, negative when paid out), newest first, rows from 1206.
     */
    private String history(String f, Account a, Map<String, String> q) {
        List<Order> list = new ArrayList<>();
        for (int i = a.orders.size() - 1; i >= 0; i--) {
            Order o = a.orders.get(i);
            if (within(o.date, q) && ("11136".equals(f) || o.dealt > 0)) {
                list.add(o);
            }
        }
        Reply r = new Reply(f, OK, null);
        for (Order o : page(list, q)) {
            Map<String, String> row = r.row();
            row.put("1038", o.date);
            row.put("1042", o.no);
            row.put("1036", o.code);
            row.put("1037", o.name);
            row.put("1026", String.valueOf(o.side));
            row.put("1019", o.holder);
            row.put("1021", o.market);
            row.put("1047", String.valueOf(o.dealt));
            if ("11136".equals(f)) {
                row.put("1039", o.time);
                row.put("1041", o.price.toPlainString());
                row.put("1040", String.valueOf(o.quantity));
                row.put("1043", stateName(o));
            } else {
                BigDecimal amount = dealAmount(o);
                boolean lent = TradeJobs.repo(o.code) != null;
                row.put("1046", o.time);
                row.put("1048", o.dealPrice.toPlainString());
                row.put("1049", ("11152".equals(f) && (o.side == 0 || lent) ? amount.negate() : amount).toPlainString());
                row.put("1027", lent ? "逆回购借出" : o.side == 0 ? "证券买入" : "证券卖出");
            }
        }
        return r.put("1289", list.size()).text();
    }

    /** The account's funds in RMB (1028 0) with the value of its holdings on one connect market. */
    private String connectFunds(String f, Account a, String market) {
        BigDecimal mv = BigDecimal.ZERO;
        for (Position p : a.positions.values()) {
            if (market.equals(p.market)) {
                QuoteData.Stock s = stock(p.code);
                mv = mv.add((s == null ? p.cost : price(s, s.price)).multiply(BigDecimal.valueOf(p.quantity)));
            }
        }
        Reply r = new Reply(f, OK, null);
        Map<String, String> row = r.row();
        row.put("1028", "0");
        row.put("1415", "1");
        row.put("1078", a.balance.setScale(2, RoundingMode.HALF_UP).toPlainString());
        row.put("1079", available(a).setScale(2, RoundingMode.HALF_UP).toPlainString());
        row.put("1065", mv.setScale(2, RoundingMode.HALF_UP).toPlainString());
        return r.text();
    }

    /** 11110 / 12124: the most that can be bought at 1041 (whole lots), or sold (1026 = 1, 6 or the NEEQ 45). */
    private String maxQuantity(String f, Account a, Map<String, String> q) {
        String code = q.getOrDefault("1036", "");
        String side = q.getOrDefault("1026", "0");
        long max = 0;
        if ("1".equals(side) || "6".equals(side) || "45".equals(side)) {
            Position p = a.positions.get(code);
            max = p == null ? 0 : p.quantity - p.frozen;
        } else {
            QuoteData.Stock s = stock(code);
            BigDecimal price = decimal(q.getOrDefault("1041", ""));
            if ((price == null || price.signum() <= 0) && s != null) {
                price = price(s, s.price);
            }
            if (price != null && price.signum() > 0) {
                max = available(a).divide(price, 0, RoundingMode.DOWN).longValue() / 100 * 100;
            }
        }
        Reply r = new Reply(f, OK, null);
        Map<String, String> row = r.row();
        row.put("1061", String.valueOf(max));
        if ("12124".equals(f)) {
            // 12124's readers (the NEEQ and entrust pages) take the most from 1462
            row.put("1462", String.valueOf(max));
        }
        row.put("1078", a.balance.toPlainString());
        row.put("1079", available(a).toPlainString());
        return r.text();
    }

    String entrust(String f, Account a, Map<String, String> q) {
        QuoteData.Stock s = stock(q.get("1036"));
        if (s == null) {
            return new Reply(f, REFUSED, "证券代码不存在").text();
        }
        int side = "1".equals(q.get("1026")) ? 1 : 0;
        BigDecimal price = decimal(q.getOrDefault("1041", ""));
        long quantity = number(q.getOrDefault("1040", ""));
        if (price == null || price.signum() <= 0) {
            return new Reply(f, REFUSED, "委托价格错误").text();
        }
        if (quantity <= 0 || (side == 0 && quantity % 100 != 0)) {
            return new Reply(f, REFUSED, "委托数量错误").text();
        }
        String code = s.code.substring(2);
        BigDecimal amount = price.multiply(BigDecimal.valueOf(quantity));
        Position p = a.positions.get(code);
        if (side == 0 && amount.compareTo(available(a)) > 0) {
            return new Reply(f, REFUSED, "可用资金不足").text();
        }
        if (side == 1 && (p == null || quantity > p.quantity - p.frozen)) {
            return new Reply(f, REFUSED, "可卖数量不足").text();
        }
        Order o = Order.entered(String.valueOf(nextOrder++), side, code, market(s), holder(a, market(s)), s.name,
                price.setScale(2, RoundingMode.HALF_UP), quantity);
        if (side == 0) {
            a.frozen = a.frozen.add(amount);
        } else {
            p.frozen += quantity;
        }
        a.orders.add(o);
        BigDecimal last = price(s, s.price);
        if ((side == 0 && price.compareTo(last) >= 0) || (side == 1 && price.compareTo(last) <= 0)) {
            fill(a, o, last);
        }
        Reply r = new Reply(f, OK, "委托已提交，合同号：" + o.no);
        r.row().put("1042", o.no);
        return r.text();
    }

    /** Fills the whole order at {@code at}: funds and positions move, the freeze is released. */
    private void fill(Account a, Order o, BigDecimal at) {
        BigDecimal amount = at.multiply(BigDecimal.valueOf(o.quantity));
        Position p = a.positions.get(o.code);
        if (o.side == 0) {
            a.frozen = a.frozen.subtract(o.price.multiply(BigDecimal.valueOf(o.quantity)));
            a.balance = a.balance.subtract(amount);
            if (p == null) {
                p = new Position();
                p.code = o.code;
                p.market = o.market;
                p.name = o.name;
                p.cost = BigDecimal.ZERO;
                a.positions.put(o.code, p);
            }
            BigDecimal total = p.cost.multiply(BigDecimal.valueOf(p.quantity)).add(amount);
            p.quantity += o.quantity;
            p.cost = total.divide(BigDecimal.valueOf(p.quantity), 3, RoundingMode.HALF_UP);
        } else {
            p.frozen -= o.quantity;
            p.quantity -= o.quantity;
            a.balance = a.balance.add(amount);
            if (p.quantity == 0) {
                a.positions.remove(o.code);
            }
        }
        o.dealt = o.quantity;
        o.dealPrice = at;
        o.state = 1;
        flow(a, o.side == 0 ? "证券买入" : "证券卖出", o.side == 0 ? amount.negate() : amount, o);
    }

    /** The money a deal moved: its price times the quantity; a repo loan (TradeJobs), priced at its rate, 100 yuan a unit. */
    static BigDecimal dealAmount(Order o) {
        BigDecimal unit = TradeJobs.repo(o.code) != null ? TradeJobs.REPO_UNIT : o.dealPrice;
        return unit.multiply(BigDecimal.valueOf(o.dealt)).setScale(2, RoundingMode.HALF_UP);
    }

    /** Whether the day {@code date} is within the query's 1022-1023 (either may be blank). */
    static boolean within(String date, Map<String, String> q) {
        String from = q.getOrDefault("1022", "").trim();
        String to = q.getOrDefault("1023", "").trim();
        return (from.isEmpty() || date.compareTo(from) >= 0) && (to.isEmpty() || date.compareTo(to) <= 0);
    }

    /** Records money moved in or out (negative) of the account's funds; {@code o} the deal that moved it, if any. */
    static void flow(Account a, String business, BigDecimal amount, Order o) {
        Date now = new Date();
        a.flows.add(new String[]{new SimpleDateFormat("yyyyMMdd").format(now), new SimpleDateFormat("HHmmss").format(now), business,
                amount.setScale(2, RoundingMode.HALF_UP).toPlainString(), a.balance.setScale(2, RoundingMode.HALF_UP).toPlainString(),
                o == null ? "" : o.name, o == null ? "" : String.valueOf(o.dealt), o == null ? "" : o.dealPrice.toPlainString()});
    }

    /** 11150 the money flows, 11164 the statement: the money moved on the days 1022-1023, newest first, rows from 1206. */
    private String flows(String f, Account a, Map<String, String> q) {
        List<String[]> list = new ArrayList<>();
        for (int i = a.flows.size() - 1; i >= 0; i--) {
            String[] x = a.flows.get(i);
            if (within(x[0], q)) {
                list.add(x);
            }
        }
        Reply r = new Reply(f, OK, null);
        for (String[] x : page(list, q)) {
            Map<String, String> row = r.row();
            row.put("1045", x[0]);
            row.put("1039", x[1]);
            row.put("1083", x[2]);
            row.put("1049", x[3]);
            row.put("1078", x[4]);
            row.put("1037", x[5]);
            row.put("1047", x[6]);
            row.put("1048", x[7]);
        }
        return r.put("1289", list.size()).text();
    }

    String cancel(String f, Account a, Map<String, String> q) {
        String no = q.getOrDefault("1042", "");
        for (Order o : a.orders) {
            if (o.no.equals(no)) {
                if (o.state != 0) {
                    return new Reply(f, REFUSED, o.state == 1 ? "委托已成交，不能撤单" : "委托已撤销").text();
                }
                o.state = 2;
                if (o.side == 0) {
                    a.frozen = a.frozen.subtract(o.price.multiply(BigDecimal.valueOf(o.quantity)));
                } else {
                    a.positions.get(o.code).frozen -= o.quantity;
                }
                return new Reply(f, OK, "撤单已提交，合同号：" + o.no).text();
            }
        }
        return new Reply(f, REFUSED, "委托不存在：" + no).text();
    }

    private static String stateName(Order o) {
        return o.state == 0 ? "未成交" : o.state == 1 ? "已成交" : "已撤单";
    }

    /** Orders of today, newest first; {@code openOnly} keeps those that can still be cancelled. */
    private String orders(String f, Account a, Map<String, String> q, boolean openOnly) {
        List<Order> list = new ArrayList<>();
        String code = q.getOrDefault("1036", "");
        for (int i = a.orders.size() - 1; i >= 0; i--) {
            Order o = a.orders.get(i);
            if ((!openOnly || o.state == 0) && (code.isEmpty() || code.equals(o.code))) {
                list.add(o);
            }
        }
        Reply r = new Reply(f, OK, null);
        for (Order o : page(list, q)) {
            Map<String, String> row = orderRow(r, o);
            row.put("1003", o.no);
            row.put("1800", o.market);
        }
        return r.put("1289", list.size()).text();
    }

    /**
     * 22064 / 22066, the STAR and ChiNext pages' orders / deals of today, newest first: those on the
     * board 1021 (3 the STAR market 22, 2 ChiNext), only the open ones when 1214 = 1; 1800 the
     * order number that their cancel (22068) names.
     */
    private String boardOrders(String f, Account a, Map<String, String> q) {
        String board = q.getOrDefault("1021", "");
        List<Order> list = new ArrayList<>();
        for (int i = a.orders.size() - 1; i >= 0; i--) {
            Order o = a.orders.get(i);
            boolean star = "22".equals(o.market);
            boolean chinext = "2".equals(o.market) && o.code.startsWith("30");
            if (("3".equals(board) ? star : "2".equals(board) ? chinext : star || chinext)
                    && (!"1".equals(q.get("1214")) || o.state == 0) && (!"22066".equals(f) || o.dealt > 0)) {
                list.add(o);
            }
        }
        Reply r = new Reply(f, OK, null);
        for (Order o : page(list, q)) {
            Map<String, String> row = orderRow(r, o);
            row.put("1800", o.no);
            row.put("1046", o.time);
            row.put("1049", dealAmount(o).toPlainString());
        }
        return r.put("1289", list.size()).text();
    }

    /** A row of the reply with the fields of an order that the order queries share. */
    private static Map<String, String> orderRow(Reply r, Order o) {
        Map<String, String> row = r.row();
        row.put("1042", o.no);
        row.put("1039", o.time);
        row.put("1036", o.code);
        row.put("1037", o.name);
        row.put("1026", String.valueOf(o.side));
        row.put("1041", o.price.toPlainString());
        row.put("1040", String.valueOf(o.quantity));
        row.put("1047", String.valueOf(o.dealt));
        row.put("1048", o.dealPrice.toPlainString());
        row.put("1043", stateName(o));
        row.put("1019", o.holder);
        row.put("1021", o.market);
        return row;
    }

    /** 11140: today's deals, newest first (an order fills whole, at its deal price, when entered). */
    private String deals(String f, Account a, Map<String, String> q) {
        List<Order> list = new ArrayList<>();
        for (int i = a.orders.size() - 1; i >= 0; i--) {
            if (a.orders.get(i).dealt > 0) {
                list.add(a.orders.get(i));
            }
        }
        Reply r = new Reply(f, OK, null);
        for (Order o : page(list, q)) {
            Map<String, String> row = r.row();
            row.put("1042", o.no);
            row.put("1046", o.time);
            row.put("1036", o.code);
            row.put("1037", o.name);
            row.put("1026", String.valueOf(o.side));
            row.put("1047", String.valueOf(o.dealt));
            row.put("1048", o.dealPrice.toPlainString());
            row.put("1049", dealAmount(o).toPlainString());
            row.put("1019", o.holder);
            row.put("1021", o.market);
        }
        return r.put("1289", list.size()).text();
    }

    private String positions(String f, Account a, Map<String, String> q) {
        List<Position> list = new ArrayList<>();
        String code = q.getOrDefault("1036", "");
        for (Position p : a.positions.values()) {
            if (code.isEmpty() || code.equals(p.code)) {
                list.add(p);
            }
        }
        Reply r = new Reply(f, OK, null);
        for (Position p : page(list, q)) {
            QuoteData.Stock s = stock(p.code);
            BigDecimal last = s == null ? p.cost : price(s, s.price);
            BigDecimal value = last.multiply(BigDecimal.valueOf(p.quantity));
            BigDecimal cost = p.cost.multiply(BigDecimal.valueOf(p.quantity));
            Map<String, String> row = r.row();
            row.put("1036", p.code);
            row.put("1037", p.name);
            row.put("1060", String.valueOf(p.quantity));
            row.put("1061", String.valueOf(p.quantity - p.frozen));
            row.put("1062", p.cost.setScale(3, RoundingMode.HALF_UP).toPlainString());
            row.put("1181", last.toPlainString());
            row.put("1065", value.setScale(2, RoundingMode.HALF_UP).toPlainString());
            row.put("1064", value.subtract(cost).setScale(2, RoundingMode.HALF_UP).toPlainString());
            row.put("1320", cost.signum() == 0 ? "0.00" : value.subtract(cost).multiply(BigDecimal.valueOf(100))
                    .divide(cost, 2, RoundingMode.HALF_UP).toPlainString());
            row.put("1019", holder(a, p.market));
            row.put("1021", p.market);
        }
        return r.put("1289", list.size()).text();
    }

    /**
     * 22012, the suitability check an entrust runs first: a stock of the data set, or a money fund
     * of TradeWealth, suits the test account (6040 -1 nothing to sign, 1796 2 go on to the trade
     * check, 6226 1 trading allowed); an unknown code is refused.
     */
    private String suitability(String f, Map<String, String> q) {
        if (stock(q.get("1036")) == null && !TradeWealth.isFund(q) && !TradeWealth.isCashTreasure(q) && !TradeOtcGgt.isProduct(q)) {
            return new Reply(f, REFUSED, "证券代码不存在").text();
        }
        Reply r = new Reply(f, OK, null);
        Map<String, String> row = r.row();
        row.put("6040", "-1");
        row.put("1796", "2");
        row.put("6226", "1");
        row.put("6221", "0");
        row.put("1396", "1");
        return r.text();
    }

    /** Rows from offset 1206, at most 1277 of them (all when absent or not positive). */
    static <T> List<T> page(List<T> list, Map<String, String> q) {
        long start = Math.max(0, number(q.getOrDefault("1206", "0")));
        long count = number(q.getOrDefault("1277", ""));
        if (count <= 0) {
            count = list.size();
        }
        int from = (int) Math.min(start, list.size());
        int to = (int) Math.min(list.size(), from + count);
        return list.subList(from, to);
    }
}
