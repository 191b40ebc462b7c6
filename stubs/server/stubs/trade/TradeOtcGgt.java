/*
 * Stand-in for three more desks of the broker's back office behind stubs.trade.TradeBook: the
 * stock option desk (option contracts with their order book, limit and market orders that fill
 * against it, the open, cancel and deal lists, option positions, the contract list and the
 * underlying shares a covered open may lock), the OTC product desk (the OTC
 * account state, the registration institutions with the accounts opened there, the products on sale, subscription / purchase / redemption orders and
 * reservations, the ones still open and their cancel, each account's product shares) and the HK stock connect desk (the connect shareholder accounts, HK
 * stock names, corporate-action declarations and their cancellation, the HK companies' proposals and the votes on them, the connect orders and
 * deals of TradeBook's order book with their cancel, holdings and delivery statement). Works on the same
 * in-memory accounts as TradeBook: a bought option or product takes its price from the
 * account's funds, a sale or redemption gives it back; an unknown function id is left to
 * TradeBook, which refuses it.
 */
package stubs.trade;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class TradeOtcGgt {
    /** Option contracts: code (2285), name, underlying, last price, previous close, strike, call; 10000 units a contract. */
    static final String[][] CONTRACTS = {
            {"10004001", "50ETF购12月2800", "510050", "0.1250", "0.1200", "2.8000", "1"},
            {"10004002", "50ETF沽12月2800", "510050", "0.0520", "0.0550", "2.8000", "0"},
    };
    static final BigDecimal UNIT = new BigDecimal("10000");
    static final BigDecimal TICK = new BigDecimal("0.0010");
    /** Margin a sold (short) contract holds besides its premium. */
    static final BigDecimal SHORT_MARGIN = new BigDecimal("2000");

    /**
     * OTC products: code (6002), name, institution (6110), net value, least amount, on sale as
     * (1395: 1 subscription, 2 purchase), expected annual rate (1043), term in days (2373), risk level (1250).
     */
    static final String[][] PRODUCTS = {
            {"S00001", "稳健收益1号", "S0", "1.0000", "10000", "1", "4.50%", "365", "R2"},
            {"S00002", "安享理财2号", "S0", "1.0520", "5000", "2", "3.80%", "180", "R3"},
    };
    /** The registration institutions (6110, 3195); the products above are registered at S0. */
    static final String[][] INSTITUTIONS = {{"S0", "示例登记结算中心"}, {"S1", "样例理财登记公司"}};

    /** The shares an account starts with: code, shares. */
    static final String[][] START_SHARES = {{"S00002", "20000"}};

    /** HK stocks under the connect: code (1036), name. */
    static final String[][] HK_STOCKS = {{"00700", "腾讯控股"}, {"00005", "汇丰控股"}, {"00941", "中国移动"}};

    /** The HK companies' announcements (6021) and the proposals (6020) they put to the vote: code (1036), announcement, proposal, title (2529). */
    static final String[][] PROPOSALS = {
            {"00700", "2026001", "1", "审议及采纳年度经审核财务报表"},
            {"00700", "2026001", "2", "重选董事"},
            {"00700", "2026001", "3", "续聘核数师"},
            {"00005", "2026002", "1", "宣派末期股息"},
            {"00941", "2026003", "1", "授予董事回购股份的一般授权"},
    };

    /** An option order: 1026 = 1 buy open, 2 buy close, 3 sell open, 4 sell close, 5 covered open, 6 covered close, 7 exercise. */
    static class OptionOrder {
        String no;
        String time;
        String[] contract;
        String type;
        BigDecimal price;
        long quantity;
        long dealt;
        BigDecimal dealPrice = BigDecimal.ZERO;
        /** 0 open, 1 filled, 2 cancelled. */
        int state;
    }

    /** An OTC order or reservation: 1026 = 100 subscription, 101 purchase, 102 redemption. */
    static class OtcOrder {
        String no;
        String time;
        String[] product;
        String business;
        BigDecimal amount;
        boolean cancelled;
        /** A reservation (12712): listed and cancelled apart from the orders. */
        boolean reserved;
    }

    /** A corporate-action declaration: the stock, action code (6034), business (1738), quantity. */
    static class Declaration {
        String no;
        String market;
        String holder;
        String code;
        String name;
        String action;
        String business;
        String quantity;
        /** 0 declared, 2 withdrawn. */
        int state;
    }

    /** A vote (12674) on the proposal 6020 of the announcement 6021 of an HK stock: shares for, against, abstaining. */
    static class Vote {
        String no;
        String date;
        String time;
        String market;
        String holder;
        String code;
        String name;
        String announcement;
        String proposal;
        long[] shares;
    }

    /** The option side of one account: orders and positions (code + "L"/"S" long or short). */
    static class OptionAccount {
        final List<OptionOrder> orders = new ArrayList<>();
        final Map<String, Long> positions = new LinkedHashMap<>();
    }

    /** The OTC side of one account: orders and product shares. */
    static class OtcAccount {
        final List<OtcOrder> orders = new ArrayList<>();
        final Map<String, BigDecimal> shares = new LinkedHashMap<>();
        /** The institutions it has an account with: those of the shares it starts with, and those opened (12900). */
        final java.util.Set<String> institutions = new java.util.LinkedHashSet<>();
    }

    private final Map<TradeBook.Account, OptionAccount> options = new IdentityHashMap<>();
    private final Map<TradeBook.Account, OtcAccount> otc = new IdentityHashMap<>();
    private final Map<TradeBook.Account, List<Declaration>> declarations = new IdentityHashMap<>();
    private int nextOption = 1;
    private int nextOtc = 1;
    private int nextReservation = 1;
    private int nextDeclaration = 1;
    private final Map<TradeBook.Account, List<Vote>> votes = new IdentityHashMap<>();
    private int nextVote = 1;
    private final TradeBook book;

    TradeOtcGgt(TradeBook book) {
        this.book = book;
    }

    /** A 12124 that asks for an OTC product's redeemable shares (it names the product in 6002). */
    static boolean isOtc(Map<String, String> q) {
        return !q.getOrDefault("6002", "").isEmpty();
    }

    /** A suitability check (22012) of an OTC product (1036 names one of the products on sale). */
    static boolean isProduct(Map<String, String> q) {
        return find(PRODUCTS, q.getOrDefault("1036", "")) != null;
    }

    /** The reply to {@code f}, or null when these desks do not offer it. */
    String handle(String f, TradeBook.Account a, Map<String, String> q) {
        switch (f) {
            case "12566":
                return optionQuote(f, q);
            case "12570":
                return optionMax(f, a, q);
            case "12560":
                return optionEntrust(f, a, q, false);
            case "12584":
                return optionEntrust(f, a, q, true);
            case "12572":
            case "12588":
                return optionOrders(f, a, -1);
            case "12574":
                return optionOrders(f, a, 0);
            case "12576":
            case "12590":
                return optionOrders(f, a, 1);
            case "12564":
                return optionCancel(f, a, q);
            case "12580":
                return optionPositions(f, a);
            case "12568":
                return contracts(f, q);
            case "12586":
                return coverable(f, a);
            case "12578":
                return optionAssets(f, a);
            case "12562":
                return exercise(f, a, q);
            case "12376":
                // 1026 = 6: the OTC account state (1863 = 1 opened); other kinds are not this desk's
                return "6".equals(q.get("1026")) ? otcState(f) : null;
            case "12898":
                // 1026 = 2, or an institution of these products without 1026: the registration institutions
                return "2".equals(q.get("1026")) || !q.containsKey("1026") && find(INSTITUTIONS, q.getOrDefault("6110", "")) != null
                        ? institutions(f, a, q) : null;
            case "12900":
                return "2".equals(q.get("1026")) ? openInstitution(f, a, q) : null;
            case "12692":
                return products(f, q);
            case "12696":
                return otcShares(f, a);
            case "12710":
                return otcFunds(f, a);
            case "12694":
            case "12712":
                return otcEntrust(f, a, q, "12712".equals(f));
            case "12702":
            case "12706":
                return otcOrders(f, a, false);
            case "12718":
            case "12720":
                return otcOrders(f, a, true);
            case "12698":
                return otcOpenOrders(f, a, false);
            case "12714":
                return otcOpenOrders(f, a, true);
            case "12700":
            case "12716":
                return otcCancel(f, a, q, "12716".equals(f));
            case "11154":
                return holders(f, a);
            case "12670":
                return hkStock(f, q);
            case "12772":
                return declare(f, a, q);
            case "12776":
                return declarations(f, a, q);
            case "12674":
                return vote(f, a, q);
            case "12774":
                return votes(f, a, q);
            case "12814":
            case "12988":
                return proposals(f, q);
            case "12654":
                return hkPositions(f, a, q);
            case "12778":
                return hkEligible(f, q);
            case "12656":
            case "12658":
            case "12660":
            case "12662":
            case "12664":
            case "12676":
                return hkOrders(f, a, q);
            case "12652": {
                // the cancel of a connect order: its number comes in 1800
                Map<String, String> c = new LinkedHashMap<>(q);
                c.put("1042", q.getOrDefault("1800", ""));
                return book.cancel(f, a, c);
            }
            default:
                return null;
        }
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

    private static String money(BigDecimal v) {
        return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static String now() {
        return new SimpleDateFormat("HHmmss").format(new Date());
    }

    private static BigDecimal available(TradeBook.Account a) {
        return a.balance.subtract(a.frozen);
    }

    private static String[] find(String[][] table, String code) {
        for (String[] row : table) {
            if (row[0].equals(code)) {
                return row;
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ stock options

    private OptionAccount option(TradeBook.Account a) {
        OptionAccount o = options.get(a);
        if (o == null) {
            o = new OptionAccount();
            options.put(a, o);
        }
        return o;
    }

    /** Bid {@code level} (1-5) lies that many ticks under the last price, ask {@code level} over it. */
    private static BigDecimal bid(String[] c, int level) {
        return new BigDecimal(c[3]).subtract(TICK.multiply(BigDecimal.valueOf(level))).max(TICK);
    }

    private static BigDecimal ask(String[] c, int level) {
        return new BigDecimal(c[3]).add(TICK.multiply(BigDecimal.valueOf(level)));
    }

    /** 12566: the contract's name, last price, previous close and five levels each side. */
    private String optionQuote(String f, Map<String, String> q) {
        String[] c = find(CONTRACTS, q.getOrDefault("2285", ""));
        if (c == null) {
            return new TradeBook.Reply(f, TradeBook.REFUSED, "合约代码不存在").text();
        }
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, null);
        Map<String, String> row = r.row();
        row.put("2285", c[0]);
        row.put("1037", c[1]);
        row.put("1181", c[3]);
        row.put("1178", c[4]);
        row.put("2294", c[5]);
        String[] bidPrices = {"1156", "1157", "1158", "1160", "1161"};
        String[] askPrices = {"1167", "1168", "1169", "1170", "1171"};
        for (int i = 0; i < 5; i++) {
            row.put(bidPrices[i], bid(c, i + 1).toPlainString());
            row.put(askPrices[i], ask(c, i + 1).toPlainString());
            row.put(String.valueOf(1151 + i), String.valueOf(10 * (i + 1)));
            row.put(String.valueOf(1162 + i), String.valueOf(10 * (i + 1)));
        }
        return r.text();
    }

    private static boolean isBuy(String type) {
        return "1".equals(type) || "2".equals(type);
    }

    private static boolean isOpen(String type) {
        return "1".equals(type) || "3".equals(type) || "5".equals(type);
    }

    /** The position an order of {@code type} adds to (open) or takes from (close): long for buy open and sell close. */
    private static String positionKey(String code, String type) {
        boolean longSide = "1".equals(type) || "4".equals(type);
        return code + (longSide ? "L" : "S");
    }

    /** Funds one open contract needs: its premium when bought, premium and margin when sold. */
    private static BigDecimal openCost(String type, BigDecimal price) {
        BigDecimal premium = price.multiply(UNIT);
        return isBuy(type) ? premium : SHORT_MARGIN;
    }

    private long closable(OptionAccount o, String code, String type) {
        long held = o.positions.getOrDefault(positionKey(code, type), 0L);
        for (OptionOrder order : o.orders) {
            if (order.state == 0 && !isOpen(order.type) && order.contract[0].equals(code)
                    && positionKey(code, order.type).equals(positionKey(code, type))) {
                held -= order.quantity;
            }
        }
        return Math.max(0, held);
    }

    /** 12570: the contracts the funds open at 1041 (or the ask when a market order), or the position closes. */
    private String optionMax(String f, TradeBook.Account a, Map<String, String> q) {
        String[] c = find(CONTRACTS, q.getOrDefault("2285", ""));
        if (c == null) {
            return new TradeBook.Reply(f, TradeBook.REFUSED, "合约代码不存在").text();
        }
        String type = q.getOrDefault("1026", "");
        long max;
        if ("7".equals(type)) {
            max = closable(option(a), c[0], "4");
        } else if (isOpen(type)) {
            BigDecimal price = decimal(q.getOrDefault("1041", ""));
            if (price == null || price.signum() <= 0) {
                price = ask(c, 1);
            }
            max = available(a).divide(openCost(type, price), 0, RoundingMode.DOWN).longValue();
        } else {
            max = closable(option(a), c[0], type);
        }
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, null);
        r.row().put("1462", String.valueOf(max));
        return r.text();
    }

    /**
     * 12560 (limit, 1041) / 12584 (market): a buy at or over the ask fills there, a sell at or
     * under the bid fills there; a market order always fills; any other stays open.
     */
    private String optionEntrust(String f, TradeBook.Account a, Map<String, String> q, boolean market) {
        String[] c = find(CONTRACTS, q.getOrDefault("2285", ""));
        if (c == null) {
            return new TradeBook.Reply(f, TradeBook.REFUSED, "合约代码不存在").text();
        }
        String type = q.getOrDefault("1026", "");
        if (!type.matches("[1-6]")) {
            return new TradeBook.Reply(f, TradeBook.REFUSED, "委托类别错误").text();
        }
        long quantity = number(q.getOrDefault("1040", ""));
        if (quantity <= 0) {
            return new TradeBook.Reply(f, TradeBook.REFUSED, "委托数量错误").text();
        }
        BigDecimal price = market ? (isBuy(type) ? ask(c, 1) : bid(c, 1)) : decimal(q.getOrDefault("1041", ""));
        if (price == null || price.signum() <= 0) {
            return new TradeBook.Reply(f, TradeBook.REFUSED, "委托价格错误").text();
        }
        OptionAccount o = option(a);
        BigDecimal cost = BigDecimal.ZERO;
        if (isOpen(type)) {
            cost = openCost(type, price).multiply(BigDecimal.valueOf(quantity));
            if (cost.compareTo(available(a)) > 0) {
                return new TradeBook.Reply(f, TradeBook.REFUSED, "可用资金不足").text();
            }
        } else if (quantity > closable(o, c[0], type)) {
            return new TradeBook.Reply(f, TradeBook.REFUSED, "可平仓数量不足").text();
        }
        OptionOrder order = new OptionOrder();
        order.no = "O" + nextOption++;
        order.time = now();
        order.contract = c;
        order.type = type;
        order.price = price;
        order.quantity = quantity;
        o.orders.add(order);
        boolean fills = isBuy(type) ? price.compareTo(ask(c, 1)) >= 0 : price.compareTo(bid(c, 1)) <= 0;
        if (fills) {
            fill(a, o, order, isBuy(type) ? ask(c, 1) : bid(c, 1));
        } else if (isOpen(type)) {
            a.frozen = a.frozen.add(cost);
        }
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, null);
        r.row().put("1042", order.no);
        return r.text();
    }

    private void fill(TradeBook.Account a, OptionAccount o, OptionOrder order, BigDecimal at) {
        BigDecimal premium = at.multiply(UNIT).multiply(BigDecimal.valueOf(order.quantity));
        a.balance = isBuy(order.type) ? a.balance.subtract(premium) : a.balance.add(premium);
        String key = positionKey(order.contract[0], order.type);
        long held = o.positions.getOrDefault(key, 0L);
        o.positions.put(key, isOpen(order.type) ? held + order.quantity : held - order.quantity);
        order.dealt = order.quantity;
        order.dealPrice = at;
        order.state = 1;
    }

    private static String typeName(String type) {
        switch (type) {
            case "1":
                return "买入开仓";
            case "2":
                return "买入平仓";
            case "3":
                return "卖出开仓";
            case "4":
                return "卖出平仓";
            case "5":
                return "备兑开仓";
            case "6":
                return "备兑平仓";
            default:
                return "行权";
        }
    }

    /** 12572/12588 every order today, 12574 the open ones (cancellable), 12576/12590 the filled ones. */
    private String optionOrders(String f, TradeBook.Account a, int state) {
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, null);
        String date = new SimpleDateFormat("yyyyMMdd").format(new Date());
        int n = 0;
        for (OptionOrder o : option(a).orders) {
            if (state >= 0 && o.state != state) {
                continue;
            }
            Map<String, String> row = r.row();
            row.put("1800", o.no);
            row.put("1042", o.no);
            row.put("1036", o.contract[0]);
            row.put("2285", o.contract[0]);
            row.put("1037", o.contract[1]);
            row.put("1026", o.type);
            row.put("1027", typeName(o.type));
            row.put("1041", o.price.toPlainString());
            row.put("1040", String.valueOf(o.quantity));
            row.put("1047", String.valueOf(o.dealt));
            row.put("1048", o.dealPrice.toPlainString());
            row.put("1043", o.state == 0 ? "已报" : o.state == 1 ? "已成" : "已撤");
            row.put("1038", o.time);
            row.put("1039", date);
            n++;
        }
        return r.put("1289", n).text();
    }

    /** 12564: withdraws the open order 1800; an open's frozen funds are freed. */
    private String optionCancel(String f, TradeBook.Account a, Map<String, String> q) {
        String no = q.getOrDefault("1800", "");
        for (OptionOrder o : option(a).orders) {
            if (o.no.equals(no)) {
                if (o.state != 0) {
                    return new TradeBook.Reply(f, TradeBook.REFUSED, "该委托已成交或已撤单，不能撤单").text();
                }
                o.state = 2;
                if (isOpen(o.type)) {
                    a.frozen = a.frozen.subtract(openCost(o.type, o.price).multiply(BigDecimal.valueOf(o.quantity)));
                }
                TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, null);
                r.row().put("1208", "撤单请求已提交，委托号" + o.no);
                return r.text();
            }
        }
        return new TradeBook.Reply(f, TradeBook.REFUSED, "委托不存在").text();
    }

    /** 12580: the option positions, long (2286 = 0) and short (1). */
    private String optionPositions(String f, TradeBook.Account a) {
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, null);
        OptionAccount o = option(a);
        int n = 0;
        for (Map.Entry<String, Long> e : o.positions.entrySet()) {
            if (e.getValue() <= 0) {
                continue;
            }
            String code = e.getKey().substring(0, e.getKey().length() - 1);
            boolean longSide = e.getKey().endsWith("L");
            String[] c = find(CONTRACTS, code);
            Map<String, String> row = r.row();
            row.put("2285", code);
            row.put("1036", code);
            row.put("1037", c[1]);
            row.put("2286", longSide ? "0" : "1");
            row.put("1060", String.valueOf(e.getValue()));
            row.put("1061", String.valueOf(closable(o, code, longSide ? "4" : "2")));
            row.put("1181", c[3]);
            n++;
        }
        return r.put("1289", n).text();
    }

    /** 12568: the option contracts, of one underlying when 2287 names it. */
    private String contracts(String f, Map<String, String> q) {
        String underlying = q.getOrDefault("2287", "");
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, null);
        int n = 0;
        for (String[] c : CONTRACTS) {
            if (underlying.isEmpty() || underlying.equals(c[2])) {
                Map<String, String> row = r.row();
                row.put("2285", c[0]);
                row.put("1037", c[1]);
                row.put("2287", c[2]);
                row.put("1181", c[3]);
                n++;
            }
        }
        return r.put("1289", n).text();
    }

    /** 12586: the account's shares of an option underlying, which a covered open may lock. */
    private String coverable(String f, TradeBook.Account a) {
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, null);
        int n = 0;
        for (TradeBook.Position p : a.positions.values()) {
            for (String[] c : CONTRACTS) {
                if (c[2].equals(p.code)) {
                    Map<String, String> row = r.row();
                    row.put("2287", p.code);
                    row.put("1036", p.code);
                    row.put("1037", p.name);
                    row.put("1060", String.valueOf(p.quantity));
                    row.put("1061", String.valueOf(p.quantity - p.frozen));
                    n++;
                    break;
                }
            }
        }
        return r.put("1289", n).text();
    }

    /**
     * 12562: exercises 1040 held (long) contracts at the strike: a call pays the strike for the
     * underlying, a put is paid it; the contracts leave the position.
     */
    private String exercise(String f, TradeBook.Account a, Map<String, String> q) {
        String[] c = find(CONTRACTS, q.getOrDefault("2285", ""));
        if (c == null) {
            return new TradeBook.Reply(f, TradeBook.REFUSED, "合约代码不存在").text();
        }
        long quantity = number(q.getOrDefault("1040", ""));
        OptionAccount o = option(a);
        if (quantity <= 0 || quantity > closable(o, c[0], "4")) {
            return new TradeBook.Reply(f, TradeBook.REFUSED, "可行权数量不足").text();
        }
        BigDecimal strike = new BigDecimal(c[5]);
        BigDecimal amount = strike.multiply(UNIT).multiply(BigDecimal.valueOf(quantity));
        if ("1".equals(c[6]) && amount.compareTo(available(a)) > 0) {
            return new TradeBook.Reply(f, TradeBook.REFUSED, "可用资金不足").text();
        }
        a.balance = "1".equals(c[6]) ? a.balance.subtract(amount) : a.balance.add(amount);
        String key = c[0] + "L";
        o.positions.put(key, o.positions.get(key) - quantity);
        OptionOrder order = new OptionOrder();
        order.no = "O" + nextOption++;
        order.time = now();
        order.contract = c;
        order.type = "7";
        order.price = strike;
        order.quantity = quantity;
        order.dealt = quantity;
        order.dealPrice = strike;
        order.state = 1;
        o.orders.add(order);
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, null);
        r.row().put("1042", order.no);
        return r.text();
    }

    /** 12578: the option account's funds (1415 = 1 yuan) and the value of its long and short positions. */
    private String optionAssets(String f, TradeBook.Account a) {
        BigDecimal longValue = BigDecimal.ZERO;
        BigDecimal shortValue = BigDecimal.ZERO;
        for (Map.Entry<String, Long> e : option(a).positions.entrySet()) {
            String[] c = find(CONTRACTS, e.getKey().substring(0, e.getKey().length() - 1));
            BigDecimal value = new BigDecimal(c[3]).multiply(UNIT).multiply(BigDecimal.valueOf(e.getValue()));
            if (e.getKey().endsWith("L")) {
                longValue = longValue.add(value);
            } else {
                shortValue = shortValue.add(value);
            }
        }
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, null);
        Map<String, String> row = r.row();
        row.put("1415", "1");
        row.put("1078", money(a.balance));
        row.put("1079", money(available(a)));
        row.put("2298", money(longValue));
        row.put("2299", money(shortValue));
        row.put("1087", money(a.balance.add(longValue).subtract(shortValue)));
        return r.text();
    }

    // ------------------------------------------------------------------ OTC products

    private OtcAccount otc(TradeBook.Account a) {
        OtcAccount o = otc.get(a);
        if (o == null) {
            o = new OtcAccount();
            for (String[] s : START_SHARES) {
                o.shares.put(s[0], new BigDecimal(s[1]));
                o.institutions.add(find(PRODUCTS, s[0])[2]);
            }
            otc.put(a, o);
        }
        return o;
    }

    /** 12376 (1026 = 6): every trade account here has its OTC account opened. */
    private String otcState(String f) {
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, null);
        r.row().put("1863", "1");
        return r.text();
    }

    /**
     * 12898: the registration institutions (6110, 3195) and whether the account has an account
     * there (1944); 1011 = 1 only those it has, 6110 one of them.
     */
    private String institutions(String f, TradeBook.Account a, Map<String, String> q) {
        String code = q.getOrDefault("6110", "").trim();
        java.util.Set<String> opened = otc(a).institutions;
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, null);
        for (String[] i : INSTITUTIONS) {
            if ((!code.isEmpty() && !code.equals(i[0])) || ("1".equals(q.get("1011")) && !opened.contains(i[0]))) {
                continue;
            }
            Map<String, String> row = r.row();
            row.put("6110", i[0]);
            row.put("3195", i[1]);
            row.put("1944", opened.contains(i[0]) ? "1" : "0");
        }
        return r.put("1289", r.rows.size()).text();
    }

    /** 12900: opens an account with the institution 6110, once; its evaluation there follows (1580 = 0). */
    private String openInstitution(String f, TradeBook.Account a, Map<String, String> q) {
        String code = q.getOrDefault("6110", "").trim();
        if (find(INSTITUTIONS, code) == null) {
            return new TradeBook.Reply(f, TradeBook.REFUSED, "机构代码不存在").text();
        }
        if (!otc(a).institutions.add(code)) {
            return new TradeBook.Reply(f, TradeBook.REFUSED, "已开通该机构账户").text();
        }
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, null);
        Map<String, String> row = r.row();
        row.put("1208", "开户成功，请完成该机构的风险测评");
        row.put("1580", "0");
        row.put("6110", code);
        return r.text();
    }

    private static void product(Map<String, String> row, String[] p) {
        row.put("6002", p[0]);
        row.put("2363", p[1]);
        row.put("6110", p[2]);
        row.put("2421", p[3]);
        row.put("1094", p[3]);
        row.put("2365", p[4]);
        row.put("1395", p[5]);
        // for the product pages: least amount and step, the stage its sale is in, rate, term, risk
        row.put("2352", p[4]);
        row.put("2353", "1000");
        row.put("2348", "1".equals(p[5]) ? "认购期" : "开放期");
        row.put("1043", p[6]);
        row.put("2373", p[7]);
        row.put("1250", p[8]);
        // the sale opened 10 days ago, closes in 10; the product starts in 15 and runs its term
        row.put("2367", day(-10));
        row.put("2368", day(10));
        row.put("2369", day(15));
        row.put("2370", day(15 + Long.parseLong(p[7])));
    }

    /** The date {@code days} from today, yyyyMMdd. */
    private static String day(long days) {
        return java.time.LocalDate.now().plusDays(days).format(java.time.format.DateTimeFormatter.BASIC_ISO_DATE);
    }

    /** 12692: the products on sale; 6002 picks one, 1395 those on sale that way (6, 7 those a subscription, purchase can be reserved for). */
    private String products(String f, Map<String, String> q) {
        String code = q.getOrDefault("6002", "");
        String business = q.getOrDefault("1395", "");
        business = "6".equals(business) ? "1" : "7".equals(business) ? "2" : business;
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, null);
        int n = 0;
        for (String[] p : PRODUCTS) {
            if ((!code.isEmpty() && !p[0].equals(code)) || (!business.isEmpty() && !p[5].equals(business))) {
                continue;
            }
            product(r.row(), p);
            n++;
        }
        return r.put("1289", n).text();
    }

    /** Shares of {@code code} that no redemption order holds. */
    private BigDecimal freeShares(OtcAccount o, String code) {
        BigDecimal free = o.shares.getOrDefault(code, BigDecimal.ZERO);
        for (OtcOrder order : o.orders) {
            if ("102".equals(order.business) && !order.cancelled && order.product[0].equals(code)) {
                free = free.subtract(order.amount);
            }
        }
        return free;
    }

    /** 12696: the account's product shares, with what can be redeemed and the value at the net value. */
    private String otcShares(String f, TradeBook.Account a) {
        OtcAccount o = otc(a);
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, null);
        int n = 0;
        for (Map.Entry<String, BigDecimal> e : o.shares.entrySet()) {
            String[] p = find(PRODUCTS, e.getKey());
            Map<String, String> row = r.row();
            product(row, p);
            row.put("1060", e.getValue().toPlainString());
            row.put("1061", freeShares(o, e.getKey()).toPlainString());
            row.put("1065", money(e.getValue().multiply(new BigDecimal(p[3]))));
            n++;
        }
        return r.put("1289", n).text();
    }

    /** 12124 naming a product (6002): its redeemable shares (1462). */
    String redeemable(String f, TradeBook.Account a, Map<String, String> q) {
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, null);
        r.row().put("1462", freeShares(otc(a), q.getOrDefault("6002", "")).toPlainString());
        return r.text();
    }

    /** 12710: the funds a subscription or purchase can use; with the account, its product value and total assets. */
    private String otcFunds(String f, TradeBook.Account a) {
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, null);
        Map<String, String> row = r.row();
        row.put("1078", money(available(a)));
        BigDecimal value = BigDecimal.ZERO;
        for (Map.Entry<String, BigDecimal> e : otc(a).shares.entrySet()) {
            value = value.add(e.getValue().multiply(new BigDecimal(find(PRODUCTS, e.getKey())[3])));
        }
        row.put("1017", a.id);
        row.put("1079", money(available(a)));
        row.put("1065", money(value));
        row.put("1087", money(a.balance.add(value)));
        return r.text();
    }

    /**
     * 12694 an order, 12712 a reservation: 1026 = 100 subscription or 101 purchase of 1040 yuan
     * (at least the product's least amount, from the available funds, which it holds), 102
     * redemption of 1040 shares (at most the free shares, which it holds).
     */
    private String otcEntrust(String f, TradeBook.Account a, Map<String, String> q, boolean reserved) {
        String[] p = find(PRODUCTS, q.getOrDefault("6002", ""));
        if (p == null) {
            return new TradeBook.Reply(f, TradeBook.REFUSED, "产品代码不存在").text();
        }
        String business = q.getOrDefault("1026", "");
        BigDecimal amount = decimal(q.getOrDefault("1040", ""));
        if (amount == null || amount.signum() <= 0) {
            return new TradeBook.Reply(f, TradeBook.REFUSED, "委托数量错误").text();
        }
        OtcAccount o = otc(a);
        if ("102".equals(business)) {
            if (amount.compareTo(freeShares(o, p[0])) > 0) {
                return new TradeBook.Reply(f, TradeBook.REFUSED, "可赎回份额不足").text();
            }
        } else if ("100".equals(business) || "101".equals(business)) {
            if (!("100".equals(business) ? "1" : "2").equals(p[5])) {
                return new TradeBook.Reply(f, TradeBook.REFUSED, "该产品当前不能" + ("100".equals(business) ? "认购" : "申购")).text();
            }
            if (amount.compareTo(new BigDecimal(p[4])) < 0) {
                return new TradeBook.Reply(f, TradeBook.REFUSED, "低于最低购买金额" + p[4] + "元").text();
            }
            if (amount.compareTo(available(a)) > 0) {
                return new TradeBook.Reply(f, TradeBook.REFUSED, "可用资金不足").text();
            }
            a.frozen = a.frozen.add(amount);
        } else {
            return new TradeBook.Reply(f, TradeBook.REFUSED, "业务类别错误").text();
        }
        OtcOrder order = new OtcOrder();
        order.no = reserved ? "Y" + nextReservation++ : "T" + nextOtc++;
        order.reserved = reserved;
        order.time = now();
        order.product = p;
        order.business = business;
        order.amount = amount;
        o.orders.add(order);
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, null);
        r.row().put("1042", order.no);
        return r.text();
    }

    /** 12702 / 12706: the OTC orders; 12718 / 12720 the reservations, with their state (1043). */
    private String otcOrders(String f, TradeBook.Account a, boolean reserved) {
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, null);
        int n = 0;
        for (OtcOrder o : otc(a).orders) {
            if (o.reserved != reserved) {
                continue;
            }
            Map<String, String> row = r.row();
            row.put("1042", o.no);
            row.put("6002", o.product[0]);
            row.put("2363", o.product[1]);
            row.put("1026", o.business);
            row.put("1027", "100".equals(o.business) ? "认购" : "101".equals(o.business) ? "申购" : "赎回");
            row.put("1040", o.amount.toPlainString());
            row.put("1038", o.time);
            if (reserved) {
                row.put("1043", o.cancelled ? "已撤销" : "已预约");
            }
            n++;
        }
        return r.put("1289", n).text();
    }

    /**
     * 12698: the orders not yet cancelled (1800 the number the cancel 12700 names); 12714 the
     * reservations not yet cancelled (for 12716).
     */
    private String otcOpenOrders(String f, TradeBook.Account a, boolean reserved) {
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, null);
        int n = 0;
        for (OtcOrder o : otc(a).orders) {
            if (!o.cancelled && o.reserved == reserved) {
                Map<String, String> row = r.row();
                row.put("1800", o.no);
                row.put("1042", o.no);
                row.put("6002", o.product[0]);
                row.put("2363", o.product[1]);
                row.put("1027", "100".equals(o.business) ? "认购" : "101".equals(o.business) ? "申购" : "赎回");
                row.put("1040", o.amount.toPlainString());
                row.put("1039", o.time);
                n++;
            }
        }
        return r.put("1289", n).text();
    }

    /**
     * 12700: cancels the open order 1800, 12716 the reservation 1800; a purchase's funds are
     * freed, a redemption's shares are free again.
     */
    private String otcCancel(String f, TradeBook.Account a, Map<String, String> q, boolean reserved) {
        for (OtcOrder o : otc(a).orders) {
            if (!o.cancelled && o.reserved == reserved && o.no.equals(q.getOrDefault("1800", ""))) {
                o.cancelled = true;
                if (!"102".equals(o.business)) {
                    a.frozen = a.frozen.subtract(o.amount);
                }
                TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, null);
                r.row().put("1208", "撤单请求已提交，合同号：" + o.no);
                return r.text();
            }
        }
        return new TradeBook.Reply(f, TradeBook.REFUSED, "该委托不能撤单").text();
    }

    // ------------------------------------------------------------------ HK stock connect

    /** 11154: the shareholder accounts, the HK connect ones (1021 = 17, 21) among them; 1394 = 1 opened. */
    private String holders(String f, TradeBook.Account a) {
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, null);
        for (String[] h : a.holders) {
            Map<String, String> row = r.row();
            row.put("1021", h[0]);
            row.put("1019", h[1]);
            row.put("1394", "1");
        }
        return r.text();
    }

    /** 12670: an HK stock's name, under the connect market asked for (1021). */
    private String hkStock(String f, Map<String, String> q) {
        String[] s = find(HK_STOCKS, q.getOrDefault("1036", ""));
        if (s == null) {
            return new TradeBook.Reply(f, TradeBook.REFUSED, "证券代码不存在").text();
        }
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, null);
        Map<String, String> row = r.row();
        row.put("1036", s[0]);
        row.put("1037", s[1]);
        row.put("1021", q.getOrDefault("1021", "17"));
        return r.text();
    }

    private List<Declaration> declarations(TradeBook.Account a) {
        List<Declaration> list = declarations.get(a);
        if (list == null) {
            list = new ArrayList<>();
            declarations.put(a, list);
        }
        return list;
    }

    /**
     * 12772: 6035 = 0 declares 6036 shares of 1036 for the action 6034 (business 1738), 1
     * withdraws the declaration 1800, 2 asks after the declarations of that action.
     */
    private String declare(String f, TradeBook.Account a, Map<String, String> q) {
        String kind = q.getOrDefault("6035", "0");
        List<Declaration> list = declarations(a);
        if ("1".equals(kind)) {
            String no = q.getOrDefault("1800", "");
            for (Declaration d : list) {
                if (d.no.equals(no)) {
                    if (d.state != 0) {
                        return new TradeBook.Reply(f, TradeBook.REFUSED, "该申报已撤销").text();
                    }
                    d.state = 2;
                    TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, null);
                    r.row().put("1208", "撤销申报已提交，申报编号" + d.no);
                    return r.text();
                }
            }
            return new TradeBook.Reply(f, TradeBook.REFUSED, "申报不存在").text();
        }
        String[] s = find(HK_STOCKS, q.getOrDefault("1036", ""));
        if (s == null) {
            return new TradeBook.Reply(f, TradeBook.REFUSED, "证券代码不存在").text();
        }
        String action = q.getOrDefault("6034", "");
        if (action.isEmpty()) {
            return new TradeBook.Reply(f, TradeBook.REFUSED, "请输入公司行为代码").text();
        }
        if ("2".equals(kind)) {
            int n = 0;
            for (Declaration d : list) {
                if (d.state == 0 && d.code.equals(s[0]) && d.action.equals(action)) {
                    n++;
                }
            }
            TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, null);
            r.row().put("1208", "该行为已申报" + n + "笔");
            return r.text();
        }
        if (number(q.getOrDefault("6036", "")) <= 0) {
            return new TradeBook.Reply(f, TradeBook.REFUSED, "申报数量错误").text();
        }
        Declaration d = new Declaration();
        d.no = "D" + nextDeclaration++;
        d.market = q.getOrDefault("1021", "");
        d.holder = q.getOrDefault("1019", "");
        d.code = s[0];
        d.name = s[1];
        d.action = action;
        d.business = q.getOrDefault("1738", "");
        d.quantity = q.get("6036").trim();
        list.add(d);
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, null);
        r.row().put("1042", d.no);
        return r.text();
    }

    /** 12776: the declarations; 1214 = 1 only those that can still be withdrawn. */
    private String declarations(String f, TradeBook.Account a, Map<String, String> q) {
        boolean open = "1".equals(q.get("1214"));
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, null);
        int n = 0;
        for (Declaration d : declarations(a)) {
            if (open && d.state != 0) {
                continue;
            }
            Map<String, String> row = r.row();
            row.put("1800", d.no);
            row.put("1021", d.market);
            row.put("1019", d.holder);
            row.put("1036", d.code);
            row.put("1037", d.name);
            row.put("6034", d.action);
            row.put("1738", d.business);
            row.put("6036", d.quantity);
            row.put("1043", d.state == 0 ? "已申报" : "已撤销");
            n++;
        }
        return r.put("1289", n).text();
    }
    private List<Vote> votes(TradeBook.Account a) {
        List<Vote> list = votes.get(a);
        if (list == null) {
            list = new ArrayList<>();
            votes.put(a, list);
        }
        return list;
    }

    /**
     * 12674: the shareholder account 1019 (market 1021) votes 6017 shares for, 6018 against and
     * 6019 abstaining on the proposal 6020 of the announcement 6021 of the HK stock 1036 (one of
     * PROPOSALS); once a proposal and account.
     */
    private String vote(String f, TradeBook.Account a, Map<String, String> q) {
        String[] s = find(HK_STOCKS, q.getOrDefault("1036", ""));
        if (s == null) {
            return new TradeBook.Reply(f, TradeBook.REFUSED, "证券代码不存在").text();
        }
        String announcement = q.getOrDefault("6021", "").trim();
        String proposal = q.getOrDefault("6020", "").trim();
        if (announcement.isEmpty() || proposal.isEmpty()) {
            return new TradeBook.Reply(f, TradeBook.REFUSED, "请输入公告编号和议案编号").text();
        }
        long[] shares = {number(q.getOrDefault("6017", "")), number(q.getOrDefault("6018", "")), number(q.getOrDefault("6019", ""))};
        if (shares[0] < 0 || shares[1] < 0 || shares[2] < 0 || shares[0] + shares[1] + shares[2] == 0) {
            return new TradeBook.Reply(f, TradeBook.REFUSED, "投票数量错误").text();
        }
        if (proposal(s[0], announcement, proposal) == null) {
            return new TradeBook.Reply(f, TradeBook.REFUSED, "公告编号或议案编号不存在").text();
        }
        String holder = q.getOrDefault("1019", "");
        for (Vote v : votes(a)) {
            if (v.holder.equals(holder) && v.code.equals(s[0]) && v.announcement.equals(announcement) && v.proposal.equals(proposal)) {
                return new TradeBook.Reply(f, TradeBook.REFUSED, "议案" + proposal + "已投票").text();
            }
        }
        Vote v = new Vote();
        v.no = "V" + nextVote++;
        v.date = new SimpleDateFormat("yyyyMMdd").format(new Date());
        v.time = now();
        v.market = q.getOrDefault("1021", "");
        v.holder = holder;
        v.code = s[0];
        v.name = s[1];
        v.announcement = announcement;
        v.proposal = proposal;
        v.shares = shares;
        votes(a).add(v);
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, null);
        r.row().put("1042", v.no);
        return r.text();
    }

    /** The proposal of that stock's announcement, or null. */
    private static String[] proposal(String code, String announcement, String proposal) {
        for (String[] p : PROPOSALS) {
            if (p[0].equals(code) && p[1].equals(announcement) && p[2].equals(proposal)) {
                return p;
            }
        }
        return null;
    }

    /**
     * 12814 (12988 in other broker builds): the proposals put to the vote, 1036 one stock's; each
     * row names its announcement 6021 and proposal 6020 for the vote 12674, on the market 1021
     * asked for. The announcements keep no dates: 1022-1023 are not read.
     */
    private String proposals(String f, Map<String, String> q) {
        String code = q.getOrDefault("1036", "").trim();
        List<String[]> list = new ArrayList<>();
        for (String[] p : PROPOSALS) {
            if (code.isEmpty() || p[0].equals(code)) {
                list.add(p);
            }
        }
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, null);
        for (String[] p : TradeBook.page(list, q)) {
            Map<String, String> row = r.row();
            row.put("1036", p[0]);
            row.put("1037", find(HK_STOCKS, p[0])[1]);
            row.put("6021", p[1]);
            row.put("6020", p[2]);
            row.put("2529", p[3]);
            row.put("1021", q.getOrDefault("1021", ""));
            row.put("1019", q.getOrDefault("1019", ""));
        }
        return r.put("1289", list.size()).text();
    }

    /** 12774: the votes cast on the connect market asked for (6738), newest first; 1036 one stock, 1022-1023 the days. */
    private String votes(String f, TradeBook.Account a, Map<String, String> q) {
        String code = q.getOrDefault("1036", "").trim();
        List<Vote> list = new ArrayList<>();
        for (Vote v : votes(a)) {
            if (onConnect(v.market, q) && (code.isEmpty() || v.code.equals(code)) && TradeBook.within(v.date, q)) {
                list.add(0, v);
            }
        }
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, null);
        for (Vote v : TradeBook.page(list, q)) {
            Map<String, String> row = r.row();
            row.put("1038", v.date);
            row.put("1039", v.time);
            row.put("1042", v.no);
            row.put("1021", v.market);
            row.put("1019", v.holder);
            row.put("1036", v.code);
            row.put("1037", v.name);
            row.put("6021", v.announcement);
            row.put("6020", v.proposal);
            row.put("6017", String.valueOf(v.shares[0]));
            row.put("6018", String.valueOf(v.shares[1]));
            row.put("6019", String.valueOf(v.shares[2]));
        }
        return r.put("1289", list.size()).text();
    }

    /** The connect markets a query is about: 6738 = 0 Shanghai-HK (17), 1 Shenzhen-HK (21), none both. */
    private static boolean onConnect(String market, Map<String, String> q) {
        String side = q.getOrDefault("6738", "").trim();
        return "0".equals(side) ? "17".equals(market) : "1".equals(side) ? "21".equals(market)
                : "17".equals(market) || "21".equals(market);
    }

    /** 12778: the HK stocks the connect market 1021 trades (1036 one of them). */
    private String hkEligible(String f, Map<String, String> q) {
        String code = q.getOrDefault("1036", "").trim();
        List<String[]> list = new ArrayList<>();
        for (String[] s : HK_STOCKS) {
            if (code.isEmpty() || s[0].equals(code)) {
                list.add(s);
            }
        }
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, null);
        for (String[] s : TradeBook.page(list, q)) {
            Map<String, String> row = r.row();
            row.put("1036", s[0]);
            row.put("1037", s[1]);
            row.put("1021", q.getOrDefault("1021", "17"));
        }
        return r.put("1289", list.size()).text();
    }

    /** 12654: the holdings on the connect markets, valued at the last price. */
    private String hkPositions(String f, TradeBook.Account a, Map<String, String> q) {
        List<TradeBook.Position> list = new ArrayList<>();
        for (TradeBook.Position p : a.positions.values()) {
            if (onConnect(p.market, q)) {
                list.add(p);
            }
        }
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, null);
        for (TradeBook.Position p : TradeBook.page(list, q)) {
            stubs.quote.QuoteData.Stock s = book.stock(p.code);
            BigDecimal last = s == null ? p.cost : TradeBook.price(s, s.price);
            BigDecimal value = last.multiply(BigDecimal.valueOf(p.quantity));
            Map<String, String> row = r.row();
            row.put("1036", p.code);
            row.put("1037", p.name);
            row.put("1060", String.valueOf(p.quantity));
            row.put("1061", String.valueOf(p.quantity - p.frozen));
            row.put("1062", p.cost.setScale(3, RoundingMode.HALF_UP).toPlainString());
            row.put("1181", last.toPlainString());
            row.put("1065", value.setScale(2, RoundingMode.HALF_UP).toPlainString());
            row.put("1064", value.subtract(p.cost.multiply(BigDecimal.valueOf(p.quantity))).setScale(2, RoundingMode.HALF_UP).toPlainString());
            row.put("1019", TradeBook.holder(a, p.market));
            row.put("1021", p.market);
        }
        return r.put("1289", list.size()).text();
    }

    /**
     * The connect orders of the order book, newest first: 12656 those still open (1800 the number
     * the cancel 12652 sends back), 12658 the day's orders, 12660 the day's deals, 12662 the orders
     * and 12664 the deals within 1022-1023, 12676 the delivery statement within 1022-1023 (1049
     * the money moved, negative when paid out).
     */
    private String hkOrders(String f, TradeBook.Account a, Map<String, String> q) {
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        boolean dated = "12662".equals(f) || "12664".equals(f) || "12676".equals(f);
        boolean deals = "12660".equals(f) || "12664".equals(f) || "12676".equals(f);
        List<TradeBook.Order> list = new ArrayList<>();
        for (int i = a.orders.size() - 1; i >= 0; i--) {
            TradeBook.Order o = a.orders.get(i);
            if (onConnect(o.market, q) && (dated ? TradeBook.within(o.date, q) : o.date.equals(today))
                    && (!deals || o.dealt > 0) && (!"12656".equals(f) || o.state == 0)) {
                list.add(o);
            }
        }
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, null);
        for (TradeBook.Order o : TradeBook.page(list, q)) {
            Map<String, String> row = r.row();
            row.put("1038", o.date);
            row.put("1042", o.no);
            row.put("1800", o.no);
            row.put("1036", o.code);
            row.put("1037", o.name);
            row.put("1026", String.valueOf(o.side));
            row.put("1019", o.holder);
            row.put("1021", o.market);
            row.put("1047", String.valueOf(o.dealt));
            if (deals) {
                BigDecimal amount = o.dealPrice.multiply(BigDecimal.valueOf(o.dealt)).setScale(2, RoundingMode.HALF_UP);
                row.put("1046", o.time);
                row.put("1048", o.dealPrice.toPlainString());
                row.put("1049", ("12676".equals(f) && o.side == 0 ? amount.negate() : amount).toPlainString());
                row.put("1027", o.side == 0 ? "买入" : "卖出");
            } else {
                row.put("1039", o.time);
                row.put("1041", o.price.toPlainString());
                row.put("1040", String.valueOf(o.quantity));
                row.put("1043", o.state == 0 ? "未成交" : o.state == 1 ? "已成交" : "已撤单");
            }
        }
        return r.put("1289", list.size()).text();
    }
}
