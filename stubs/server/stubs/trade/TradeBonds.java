/*
 * Stand-in for the broker's bond and offer back office behind stubs.trade.TradeBook: tender offers
 * (the offers open on the exchange, declarations and releases that lock and free the shares held),
 * bond pledge (bonds moved into and out of the exchange's pledge library, at their conversion
 * rate to standard bonds) and the agreed-repurchase contracts of each account. Works on the same
 * in-memory accounts as TradeBook; an unknown function id is left to TradeBook, which refuses it.
 */
package stubs.trade;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class TradeBonds {
    /**
     * Tender offers open today: code, name, market (1021), acquirer code (1821), acquirer name,
     * offer price (1823), first and last day (offsets from today).
     */
    static final String[][] OFFERS = {
            {"300750", "宁德时代", "2", "990001", "深圳收购人一", "250.00", "-5", "20"},
            {"600000", "浦发银行", "1", "706001", "上海收购人一", "11.20", "-3", "25"},
    };

    /** Bonds the pledge library takes: code, conversion rate to standard bonds and name. */
    static final String[][] PLEDGE_RATES = {
            {"019547", "0.98", "16国债19"},
    };

    /**
     * Securities the agreed repurchase takes: code, name, market (1021), initial trade rate (%).
     */
    static final String[][] AGREED_UNDERLYINGS = {
            {"600000", "浦发银行", "1", "50"},
            {"601398", "工商银行", "1", "55"},
            {"000001", "平安银行", "2", "45"},
    };

    /**
     * Quoted-repurchase products: code, name, market (1021), term in days, rate at maturity (%),
     * rate when bought back early (%), least amount, renewal allowed (1688).
     */
    static final String[][] QUOTED_PRODUCTS = {
            {"205001", "报价回购7天", "1", "7", "2.80", "0.35", "1000", "1"},
            {"205030", "报价回购30天", "1", "30", "3.20", "0.35", "1000", "0"},
    };

    /** One quoted-repurchase contract: number, product, amount, first and last day, renewal. */
    static class Quoted {
        String no;
        String[] product;
        BigDecimal amount;
        String start;
        String end;
        String renewal;
        /** The day booked to end it early (12204), or "". */
        String booked = "";
    }

    /** Agreed-repurchase products: code, name, term in days, yearly rate (%). */
    static final String[][] AGREED_PRODUCTS = {
            {"YD007", "约定购回7天", "7", "6.50"},
            {"YD030", "约定购回30天", "30", "6.80"},
            {"YD182", "约定购回182天", "182", "7.20"},
    };

    /** One agreed-repurchase contract: number, code, quantity, amount, start and end day, state. */
    static class Contract {
        String no;
        String[] underlying;
        long quantity;
        BigDecimal amount;
        String start;
        String end;
        /** 0 waiting for repurchase, 1 repurchased, 2 extended, 3 settled off the exchange. */
        int state;
    }

    private final Map<TradeBook.Account, Map<String, Long>> declared = new IdentityHashMap<>();
    private final Map<TradeBook.Account, Map<String, Long>> pledged = new IdentityHashMap<>();
    private final Map<TradeBook.Account, List<Contract>> contracts = new IdentityHashMap<>();
    private final Map<TradeBook.Account, List<Quoted>> quoted = new IdentityHashMap<>();
    /** The reserve (1737) of each account whose balance auto-entrust is open (22070). */
    private final Map<TradeBook.Account, String> autoReserve = new IdentityHashMap<>();
    private int nextQuoted = 1;
    private int nextOffer = 1;
    private int nextPledge = 1;

    /** The reply to {@code f}, or null when this back office does not offer it. */
    String handle(String f, TradeBook.Account a, Map<String, String> q) {
        switch (f) {
            case "12338":
                return offers(f, q);
            case "12336":
                return declare(f, a, q);
            case "12462":
                return pledge(f, a, q);
            case "12458":
                return pledgeLibrary(f, a, q);
            case "12190":
                return quotedProducts(f, q);
            case "12328":
                return quotedBalance(f, a);
            case "12192":
                return quotedEntrust(f, a, q);
            case "12410":
            case "12198":
            case "12202":
                return quotedHoldings(f, a, q);
            case "12200":
                return quotedAdvance(f, a, q);
            case "12286":
                return quotedCancellable(f, a);
            case "12284":
            case "12340":
            case "12290":
            case "12194":
            case "12402":
                return quotedOrders(f, a, q);
            case "12288":
                return quotedCancel(f, a, q);
            case "12196":
            case "12404":
                return quotedRenewal(f, a, q);
            case "12210":
                return quotedPledges(f, a, q);
            case "12204":
                return quotedBook(f, a, q);
            case "12418":
                return quotedBooked(f, a, q);
            case "22074":
                return autoProducts(f);
            case "22072":
                return autoState(f, a);
            case "22070":
                return autoSet(f, a, q);
            case "12388":
                return underlyings(f, q);
            case "12390":
                return products(f, q);
            case "12394":
                return contracts(f, a, q, 0);
            case "12396":
                return contracts(f, a, q, 1);
            case "12398":
                return contracts(f, a, q, 2);
            case "12400":
                return contracts(f, a, q, 3);
            default:
                return null;
        }
    }

    /** Whether a 12124 asks the pledge quantities (1026: 38 into, 39 out of the library). */
    static boolean isPledge(Map<String, String> q) {
        String biz = q.getOrDefault("1026", "");
        return "38".equals(biz) || "39".equals(biz);
    }

    private static String date(int offsetDays) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, offsetDays);
        return new SimpleDateFormat("yyyyMMdd").format(c.getTime());
    }

    private static long number(String s) {
        try {
            return Long.parseLong(s == null ? "" : s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static Map<String, Long> of(Map<TradeBook.Account, Map<String, Long>> m, TradeBook.Account a) {
        Map<String, Long> v = m.get(a);
        if (v == null) {
            v = new LinkedHashMap<>();
            m.put(a, v);
        }
        return v;
    }

    private static String holder(TradeBook.Account a, String market) {
        for (String[] h : a.holders) {
            if (h[0].equals(market)) {
                return h[1];
            }
        }
        return "";
    }

    private static String[] find(String[][] table, String code) {
        for (String[] r : table) {
            if (r[0].equals(code == null ? "" : code.trim())) {
                return r;
            }
        }
        return null;
    }

    /** The rows from 1206 (offset), at most 1277 of them. */
    private static <T> List<T> page(List<T> list, Map<String, String> q) {
        long from = Math.max(0, number(q.get("1206")));
        long size = number(q.get("1277"));
        List<T> out = new ArrayList<>();
        for (int i = (int) from; i < list.size() && (size <= 0 || out.size() < size); i++) {
            out.add(list.get(i));
        }
        return out;
    }

    // ------------------------------------------------------------------ tender offer

    /** 12338: the offers open today, all or the one of code 1036. */
    private String offers(String f, Map<String, String> q) {
        String code = q.getOrDefault("1036", "").trim();
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, null);
        for (String[] o : OFFERS) {
            if (!code.isEmpty() && !code.equals(o[0])) {
                continue;
            }
            Map<String, String> row = r.row();
            row.put("1036", o[0]);
            row.put("1037", o[1]);
            row.put("1021", o[2]);
            row.put("1821", o[3]);
            row.put("1822", o[4]);
            row.put("1823", o[5]);
            row.put("1216", date(Integer.parseInt(o[6])));
            row.put("1217", date(Integer.parseInt(o[7])));
        }
        return r.text();
    }

    /**
     * 12336: 1026 = 0 declares 1040 shares of 1036 to the offer from the shareholder account 1019
     * of its market (the acquirer code 1821 must be the offer's; the shares held and not locked
     * must cover it, and are locked), 1 releases shares declared before (they are freed).
     */
    private String declare(String f, TradeBook.Account a, Map<String, String> q) {
        String[] offer = find(OFFERS, q.get("1036"));
        if (offer == null) {
            return new TradeBook.Reply(f, TradeBook.REFUSED, "该证券没有进行中的要约收购").text();
        }
        long quantity = number(q.get("1040"));
        if (quantity <= 0) {
            return new TradeBook.Reply(f, TradeBook.REFUSED, "申报数量错误").text();
        }
        if (!holder(a, offer[2]).equals(q.getOrDefault("1019", "").trim())) {
            return new TradeBook.Reply(f, TradeBook.REFUSED, "股东账号与证券市场不符").text();
        }
        String acquirer = q.getOrDefault("1821", "").trim();
        if (!acquirer.equals(offer[3]) && !acquirer.equals(offer[5])) {
            return new TradeBook.Reply(f, TradeBook.REFUSED, "收购人代码或要约价格错误").text();
        }
        TradeBook.Position p = a.positions.get(offer[0]);
        Map<String, Long> mine = of(declared, a);
        long before = mine.getOrDefault(offer[0], 0L);
        if ("1".equals(q.get("1026"))) {
            if (quantity > before) {
                return new TradeBook.Reply(f, TradeBook.REFUSED, "可解除数量不足").text();
            }
            mine.put(offer[0], before - quantity);
            p.frozen -= quantity;
        } else {
            if (p == null || quantity > p.quantity - p.frozen) {
                return new TradeBook.Reply(f, TradeBook.REFUSED, "可申报数量不足").text();
            }
            mine.put(offer[0], before + quantity);
            p.frozen += quantity;
        }
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, "申报已受理");
        r.row().put("1042", "Y" + nextOffer++);
        return r.text();
    }

    // ------------------------------------------------------------------ bond pledge

    /** 12124 with 1026 38/39: 1462 the bonds that can go into (held, not locked) or out of the library. */
    String pledgeLimit(String f, TradeBook.Account a, Map<String, String> q) {
        String code = q.getOrDefault("1036", "").trim();
        long max;
        if ("39".equals(q.get("1026"))) {
            max = of(pledged, a).getOrDefault(code, 0L);
        } else {
            TradeBook.Position p = a.positions.get(code);
            max = find(PLEDGE_RATES, code) == null || p == null ? 0 : p.quantity - p.frozen;
        }
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, null);
        r.row().put("1462", String.valueOf(max));
        return r.text();
    }

    /** 12462: 1026 = 0 moves 1040 bonds of 1036 into the pledge library (they are locked), 1 out. */
    private String pledge(String f, TradeBook.Account a, Map<String, String> q) {
        String code = q.getOrDefault("1036", "").trim();
        if (find(PLEDGE_RATES, code) == null) {
            return new TradeBook.Reply(f, TradeBook.REFUSED, "该债券不能质押").text();
        }
        long quantity = number(q.get("1040"));
        if (quantity <= 0) {
            return new TradeBook.Reply(f, TradeBook.REFUSED, "委托数量错误").text();
        }
        TradeBook.Position p = a.positions.get(code);
        Map<String, Long> mine = of(pledged, a);
        long before = mine.getOrDefault(code, 0L);
        if ("1".equals(q.get("1026"))) {
            if (quantity > before) {
                return new TradeBook.Reply(f, TradeBook.REFUSED, "可出库数量不足").text();
            }
            mine.put(code, before - quantity);
            p.frozen -= quantity;
        } else {
            if (p == null || quantity > p.quantity - p.frozen) {
                return new TradeBook.Reply(f, TradeBook.REFUSED, "可入库数量不足").text();
            }
            mine.put(code, before + quantity);
            p.frozen += quantity;
        }
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, "委托已受理");
        r.row().put("1042", "P" + nextPledge++);
        return r.text();
    }

    /** 12458: the bonds in the pledge library, with their standard-bond amount (rate × quantity). */
    private String pledgeLibrary(String f, TradeBook.Account a, Map<String, String> q) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map.Entry<String, Long> e : of(pledged, a).entrySet()) {
            if (e.getValue() <= 0) {
                continue;
            }
            TradeBook.Position p = a.positions.get(e.getKey());
            BigDecimal rate = new BigDecimal(find(PLEDGE_RATES, e.getKey())[1]);
            Map<String, String> row = new LinkedHashMap<>();
            row.put("1036", e.getKey());
            row.put("1037", p.name);
            row.put("1019", holder(a, p.market));
            row.put("1040", String.valueOf(e.getValue()));
            row.put("1826", rate.toPlainString());
            row.put("1827", rate.multiply(BigDecimal.valueOf(e.getValue())).setScale(0, RoundingMode.DOWN).toPlainString());
            rows.add(row);
        }
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, null);
        for (Map<String, String> row : page(rows, q)) {
            r.row().putAll(row);
        }
        return r.put("1289", rows.size()).text();
    }

    // ------------------------------------------------------------------ quoted repurchase

    /** A rate in % as the fraction the screens that format it with DataUtils.formatPercent read ("2.80" -> "0.0280"). */
    private static String fraction(String percent) {
        return percent.isEmpty() ? "" : new BigDecimal(percent).movePointLeft(2).toPlainString();
    }

    /** 12190: the products on offer, the rates as fractions. */
    private String quotedProducts(String f, Map<String, String> q) {
        List<String[]> list = new ArrayList<>();
        for (String[] p : QUOTED_PRODUCTS) {
            list.add(p);
        }
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, null);
        for (String[] p : page(list, q)) {
            Map<String, String> row = r.row();
            row.put("1036", p[0]);
            row.put("1037", p[1]);
            row.put("1021", p[2]);
            row.put("1004", "报价回购");
            row.put("1686", p[3]);
            row.put("1683", fraction(p[4]));
            row.put("1684", fraction(p[5]));
            row.put("1869", p[6]);
            row.put("1688", p[7]);
        }
        return r.put("1289", list.size()).text();
    }

    /** 12328: the funds the account can put into a repurchase (1078). */
    private String quotedBalance(String f, TradeBook.Account a) {
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, null);
        r.row().put("1078", a.balance.subtract(a.frozen).setScale(2, RoundingMode.HALF_UP).toPlainString());
        return r.text();
    }

    /**
     * 12192: buys 1040 yuan of product 1036 (at least its least amount, at most the available
     * funds, which it takes); 1688 = 1 renews it at maturity until 1023.
     */
    private String quotedEntrust(String f, TradeBook.Account a, Map<String, String> q) {
        String[] p = find(QUOTED_PRODUCTS, q.get("1036"));
        if (p == null) {
            return new TradeBook.Reply(f, TradeBook.REFUSED, "产品代码不存在").text();
        }
        BigDecimal amount;
        try {
            amount = new BigDecimal(q.getOrDefault("1040", "").trim()).setScale(2, RoundingMode.HALF_UP);
        } catch (NumberFormatException e) {
            return new TradeBook.Reply(f, TradeBook.REFUSED, "委托金额错误").text();
        }
        if (amount.compareTo(new BigDecimal(p[6])) < 0) {
            return new TradeBook.Reply(f, TradeBook.REFUSED, "委托金额不能低于" + p[6] + "元").text();
        }
        if (amount.compareTo(a.balance.subtract(a.frozen)) > 0) {
            return new TradeBook.Reply(f, TradeBook.REFUSED, "可用资金不足").text();
        }
        if ("1".equals(q.get("1688")) && !"1".equals(p[7])) {
            return new TradeBook.Reply(f, TradeBook.REFUSED, "该产品不能续作").text();
        }
        a.balance = a.balance.subtract(amount);
        Quoted c = new Quoted();
        c.no = "B" + nextQuoted++;
        c.product = p;
        c.amount = amount;
        c.start = date(0);
        c.end = date(Integer.parseInt(p[3]));
        c.renewal = "1".equals(q.get("1688")) ? q.getOrDefault("1023", "") : "";
        List<Quoted> list = quoted.get(a);
        if (list == null) {
            list = new ArrayList<>();
            quoted.put(a, list);
        }
        list.add(c);
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, "委托已受理");
        r.row().put("1042", c.no);
        return r.text();
    }

    /**
     * 12410: the account's repurchase contracts, with the interest due at maturity, and its
     * reverse-repo loans not yet due; 12198 (to buy back early) and 12202 (to book an early end)
     * the quoted contracts alone. The quoted repurchase's holdings screens read a contract's
     * rates (1683 at maturity, 1684 and 1696 early) as fractions; a loan's rate is the price it
     * was lent at, in %, as 国债逆回购's 未到期回购查询 shows it; 1287 is the day booked to end early.
     */
    private String quotedHoldings(String f, TradeBook.Account a, Map<String, String> q) {
        List<Quoted> list = quoted.containsKey(a) ? new ArrayList<>(quoted.get(a)) : new ArrayList<Quoted>();
        if ("12410".equals(f)) {
            list.addAll(loans(a));
        }
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, null);
        for (Quoted c : page(list, q)) {
            BigDecimal interest = c.amount.multiply(new BigDecimal(c.product[4])).multiply(new BigDecimal(c.product[3]))
                    .divide(new BigDecimal("36500"), 2, RoundingMode.DOWN);
            Map<String, String> row = r.row();
            row.put("1042", c.no);
            row.put("1036", c.product[0]);
            row.put("1037", c.product[1]);
            row.put("1021", c.product[2]);
            row.put("1019", holder(a, c.product[2]));
            row.put("1040", c.amount.toPlainString());
            row.put("1044", c.amount.toPlainString());
            row.put("1683", TradeJobs.repo(c.product[0]) != null ? c.product[4] : fraction(c.product[4]));
            row.put("1046", c.start);
            row.put("1038", c.start);
            row.put("1217", c.end);
            row.put("1598", c.end);
            row.put("1691", c.end);
            row.put("1287", c.booked);
            row.put("1695", interest.toPlainString());
            row.put("1688", c.renewal.isEmpty() ? "0" : "1");
            row.put("1684", fraction(c.product[5]));
            row.put("1696", fraction(c.product[5]));
            row.put("1039", c.start);
            row.put("1221", c.amount.toPlainString());
            row.put("1800", c.no);
        }
        return r.put("1289", list.size()).text();
    }

    /**
     * The reverse-repo loans (TradeJobs) in the account's book that are not yet due, each as a
     * contract of its repo code at the rate lent, due the term's days after the day it was lent.
     */
    private static List<Quoted> loans(TradeBook.Account a) {
        List<Quoted> list = new ArrayList<>();
        for (TradeBook.Order o : a.orders) {
            String[] r = TradeJobs.repo(o.code);
            if (r == null || o.dealt == 0) {
                continue;
            }
            Calendar due = Calendar.getInstance();
            try {
                due.setTime(new SimpleDateFormat("yyyyMMdd").parse(o.date));
            } catch (java.text.ParseException e) {
                continue;
            }
            due.add(Calendar.DAY_OF_MONTH, Integer.parseInt(r[3]));
            Quoted c = new Quoted();
            c.no = o.no;
            c.product = new String[]{r[0], r[1], r[2], r[3], o.dealPrice.toPlainString(), ""};
            c.amount = TradeBook.dealAmount(o);
            c.start = o.date;
            c.end = new SimpleDateFormat("yyyyMMdd").format(due.getTime());
            c.renewal = "";
            if (c.end.compareTo(date(0)) > 0) {
                list.add(c);
            }
        }
        return list;
    }

    private Quoted quotedContract(TradeBook.Account a, String no) {
        List<Quoted> list = quoted.get(a);
        if (list != null) {
            for (Quoted c : list) {
                if (c.no.equals(no == null ? "" : no.trim())) {
                    return c;
                }
            }
        }
        return null;
    }

    /**
     * 12200: buys the contract 1042 back before maturity: its amount comes back with interest at
     * the early rate for the days held.
     */
    private String quotedAdvance(String f, TradeBook.Account a, Map<String, String> q) {
        Quoted c = quotedContract(a, q.get("1042"));
        if (c == null) {
            return new TradeBook.Reply(f, TradeBook.REFUSED, "合约不存在").text();
        }
        long days;
        try {
            SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMdd");
            days = (fmt.parse(date(0)).getTime() - fmt.parse(c.start).getTime()) / 86400000L;
        } catch (Exception e) {
            days = 0;
        }
        BigDecimal interest = c.amount.multiply(new BigDecimal(c.product[5])).multiply(BigDecimal.valueOf(days))
                .divide(new BigDecimal("36500"), 2, RoundingMode.DOWN);
        a.balance = a.balance.add(c.amount).add(interest);
        quoted.get(a).remove(c);
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, "提前购回已受理");
        r.row().put("1042", "T" + c.no);
        return r.text();
    }

    /** 12286: the orders of today, which can still be cancelled; the rate in %, as the cancel screen shows it. */
    private String quotedCancellable(String f, TradeBook.Account a) {
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, null);
        List<Quoted> list = quoted.containsKey(a) ? quoted.get(a) : new ArrayList<Quoted>();
        for (Quoted c : list) {
            if (!c.start.equals(date(0))) {
                continue;
            }
            Map<String, String> row = r.row();
            row.put("1042", c.no);
            row.put("1800", c.no);
            row.put("1036", c.product[0]);
            row.put("1037", c.product[1]);
            row.put("1040", c.amount.toPlainString());
            row.put("1683", c.product[4]);
            row.put("1039", c.start);
        }
        return r.text();
    }

    /**
     * 12284 today's orders, 12340 and 12290 the orders (each filled when placed) started within
     * 1022-1023, 12194 and 12402 (续作's lists) the contracts that renew at maturity.
     */
    private String quotedOrders(String f, TradeBook.Account a, Map<String, String> q) {
        String from = "12284".equals(f) ? date(0) : q.getOrDefault("1022", "");
        String to = "12284".equals(f) ? date(0) : q.getOrDefault("1023", "");
        List<Quoted> list = new ArrayList<>();
        for (Quoted c : quoted.containsKey(a) ? quoted.get(a) : new ArrayList<Quoted>()) {
            if ((from.isEmpty() || c.start.compareTo(from) >= 0) && (to.isEmpty() || c.start.compareTo(to) <= 0)
                    && (!"12194".equals(f) && !"12402".equals(f) || !c.renewal.isEmpty())) {
                list.add(c);
            }
        }
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, null);
        for (Quoted c : page(list, q)) {
            Map<String, String> row = r.row();
            row.put("1042", c.no);
            row.put("1036", c.product[0]);
            row.put("1037", c.product[1]);
            row.put("1040", c.amount.toPlainString());
            row.put("1683", c.product[4]);
            row.put("1039", c.start);
            row.put("1045", c.start);
            row.put("1217", c.end);
            row.put("1023", c.renewal);
            // the fields 续作's list shows (due day, amount) and sends back for the contract picked
            row.put("1598", c.end);
            row.put("1044", c.amount.toPlainString());
            row.put("1800", c.no);
            row.put("1221", c.amount.toPlainString());
            row.put("1038", c.start);
            row.put("1019", holder(a, c.product[2]));
            row.put("1021", c.product[2]);
        }
        return r.put("1289", list.size()).text();
    }

    /**
     * 12196 stops the renewal of the contract 1800 at maturity; 12404 renews it until 1287 (after
     * the day it is due) in place of the day set before.
     */
    private String quotedRenewal(String f, TradeBook.Account a, Map<String, String> q) {
        Quoted c = quotedContract(a, q.get("1800"));
        if (c == null || c.renewal.isEmpty()) {
            return new TradeBook.Reply(f, TradeBook.REFUSED, "该合约未设置续作").text();
        }
        String day = q.getOrDefault("1287", "").trim();
        if ("12404".equals(f) && (!day.matches("\\d{8}") || day.compareTo(c.end) <= 0)) {
            return new TradeBook.Reply(f, TradeBook.REFUSED, "续作结束日期须在到期日之后").text();
        }
        c.renewal = "12404".equals(f) ? day : "";
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, null);
        r.row().put("1208", c.renewal.isEmpty() ? "合约" + c.no + "到期后不再续作" : "合约" + c.no + "续作至" + day);
        return r.text();
    }

    /** 12288: cancels today's order 1042; its amount comes back. */
    private String quotedCancel(String f, TradeBook.Account a, Map<String, String> q) {
        Quoted c = quotedContract(a, q.get("1042"));
        if (c == null || !c.start.equals(date(0))) {
            return new TradeBook.Reply(f, TradeBook.REFUSED, "该委托不能撤单").text();
        }
        a.balance = a.balance.add(c.amount);
        quoted.get(a).remove(c);
        return new TradeBook.Reply(f, TradeBook.OK, "撤单已受理").text();
    }

    /**
     * 12210: the bonds pledged for each contract: enough of the pledge library's first bond that
     * their standard-bond value (rate × 100 yuan a bond) covers the contract's amount.
     */
    private String quotedPledges(String f, TradeBook.Account a, Map<String, String> q) {
        List<Quoted> list = quoted.containsKey(a) ? quoted.get(a) : new ArrayList<Quoted>();
        String[] bond = PLEDGE_RATES[0];
        BigDecimal rate = new BigDecimal(bond[1]);
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, null);
        for (Quoted c : page(list, q)) {
            BigDecimal quantity = c.amount.divide(rate.multiply(new BigDecimal("100")), 0, RoundingMode.UP);
            Map<String, String> row = r.row();
            row.put("1042", c.no);
            row.put("1036", bond[0]);
            row.put("1037", bond[2]);
            row.put("1019", holder(a, "1"));
            row.put("1040", quantity.toPlainString());
            row.put("1826", rate.toPlainString());
            row.put("1827", rate.multiply(quantity).setScale(0, RoundingMode.DOWN).toPlainString());
        }
        return r.put("1289", list.size()).text();
    }

    /** 12204: books the contract 1800 to end early on 1287 (after today, before it is due). */
    private String quotedBook(String f, TradeBook.Account a, Map<String, String> q) {
        Quoted c = quotedContract(a, q.get("1800"));
        if (c == null) {
            return new TradeBook.Reply(f, TradeBook.REFUSED, "合约不存在").text();
        }
        String day = q.getOrDefault("1287", "").trim();
        if (!day.matches("\\d{8}") || day.compareTo(date(0)) <= 0 || day.compareTo(c.end) >= 0) {
            return new TradeBook.Reply(f, TradeBook.REFUSED, "预约日期须在今日之后、到期日之前").text();
        }
        c.booked = day;
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, null);
        r.row().put("1208", "预约提前购回已受理，合约" + c.no + "将于" + day + "提前终止");
        return r.text();
    }

    /** 12418: the contracts booked to end early on a day within 1022-1023; the rates in %, as that query shows them. */
    private String quotedBooked(String f, TradeBook.Account a, Map<String, String> q) {
        List<Quoted> list = new ArrayList<>();
        for (Quoted c : quoted.containsKey(a) ? quoted.get(a) : new ArrayList<Quoted>()) {
            if (!c.booked.isEmpty() && TradeBook.within(c.booked, q)) {
                list.add(c);
            }
        }
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, null);
        for (Quoted c : page(list, q)) {
            Map<String, String> row = r.row();
            row.put("1042", c.no);
            row.put("1036", c.product[0]);
            row.put("1037", c.product[1]);
            row.put("1040", c.amount.toPlainString());
            row.put("1683", c.product[4]);
            row.put("1684", c.product[5]);
            row.put("1046", c.start);
            row.put("1217", c.end);
            row.put("1287", c.booked);
            row.put("1800", c.no);
        }
        return r.put("1289", list.size()).text();
    }

    /** 22074: the products the balance auto-entrust buys, each with the income (1695) of 10,000 yuan held to maturity. */
    private String autoProducts(String f) {
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, null);
        for (String[] p : QUOTED_PRODUCTS) {
            Map<String, String> row = r.row();
            row.put("1036", p[0]);
            row.put("1037", p[1]);
            row.put("1695", new BigDecimal("10000").multiply(new BigDecimal(p[4])).multiply(new BigDecimal(p[3]))
                    .divide(new BigDecimal("36500"), 2, RoundingMode.DOWN).toPlainString());
        }
        return r.put("1289", QUOTED_PRODUCTS.length).text();
    }

    /** 22072: the account's balance auto-entrust, one row (1800, the reserve 1737) when open. */
    private String autoState(String f, TradeBook.Account a) {
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, null);
        if (autoReserve.containsKey(a)) {
            r.row().put("1800", "ZD" + a.id);
            r.row().put("1737", autoReserve.get(a));
        }
        return r.text();
    }

    /** 22070: 1026 = 1 opens the balance auto-entrust with the reserve 1737, 2 changes the reserve, 3 closes it. */
    private String autoSet(String f, TradeBook.Account a, Map<String, String> q) {
        String op = q.getOrDefault("1026", "").trim();
        boolean open = autoReserve.containsKey(a);
        if ("1".equals(op) == open || !"1".equals(op) && !"2".equals(op) && !"3".equals(op)) {
            return new TradeBook.Reply(f, TradeBook.REFUSED, open ? "余额自动委托已开通" : "余额自动委托未开通").text();
        }
        String message;
        if ("3".equals(op)) {
            autoReserve.remove(a);
            message = "余额自动委托已关闭";
        } else {
            BigDecimal reserve;
            try {
                reserve = new BigDecimal(q.getOrDefault("1737", "").trim()).setScale(2, RoundingMode.HALF_UP);
            } catch (NumberFormatException e) {
                return new TradeBook.Reply(f, TradeBook.REFUSED, "预留金额错误").text();
            }
            if (reserve.signum() < 0) {
                return new TradeBook.Reply(f, TradeBook.REFUSED, "预留金额错误").text();
            }
            autoReserve.put(a, reserve.toPlainString());
            message = ("1".equals(op) ? "余额自动委托已开通" : "预留金额已修改") + "，预留金额" + reserve.toPlainString() + "元";
        }
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, null);
        r.row().put("1208", message);
        return r.text();
    }

    // ------------------------------------------------------------------ agreed repurchase

    /** 12388: the securities the agreed repurchase takes. */
    private String underlyings(String f, Map<String, String> q) {
        List<String[]> list = new ArrayList<>();
        for (String[] u : AGREED_UNDERLYINGS) {
            list.add(u);
        }
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, null);
        for (String[] u : page(list, q)) {
            Map<String, String> row = r.row();
            row.put("1036", u[0]);
            row.put("1037", u[1]);
            row.put("1021", u[2]);
            row.put("1828", u[3]);
        }
        return r.put("1289", list.size()).text();
    }

    /** 12390: the products, each with the day it would end when started on 1022. */
    private String products(String f, Map<String, String> q) {
        String from = q.getOrDefault("1022", date(0));
        List<String[]> list = new ArrayList<>();
        for (String[] p : AGREED_PRODUCTS) {
            list.add(p);
        }
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, null);
        for (String[] p : page(list, q)) {
            Map<String, String> row = r.row();
            row.put("1036", p[0]);
            row.put("1037", p[1]);
            row.put("1829", p[2]);
            row.put("1830", p[3]);
            row.put("1217", plusDays(from, Integer.parseInt(p[2])));
        }
        return r.put("1289", list.size()).text();
    }

    private static String plusDays(String yyyymmdd, int days) {
        try {
            SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMdd");
            Calendar c = Calendar.getInstance();
            c.setTime(fmt.parse(yyyymmdd));
            c.add(Calendar.DAY_OF_MONTH, days);
            return fmt.format(c.getTime());
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The account's contracts: the test account starts with one of 600000 started three days
     * ago (waiting for repurchase) and one of 000001 repurchased last month.
     */
    private List<Contract> contracts(TradeBook.Account a) {
        List<Contract> list = contracts.get(a);
        if (list == null) {
            list = new ArrayList<>();
            list.add(contract("H1", AGREED_UNDERLYINGS[0], 10000, "51200.00", -3, 27, 0));
            list.add(contract("H2", AGREED_UNDERLYINGS[2], 5000, "26700.00", -40, -10, 1));
            contracts.put(a, list);
        }
        return list;
    }

    private static Contract contract(String no, String[] u, long quantity, String amount, int start, int end, int state) {
        Contract c = new Contract();
        c.no = no;
        c.underlying = u;
        c.quantity = quantity;
        c.amount = new BigDecimal(amount);
        c.start = date(start);
        c.end = date(end);
        c.state = state;
        return c;
    }

    /** 12394-12400: the contracts in one state whose start day lies within 1022-1023 (when given). */
    private String contracts(String f, TradeBook.Account a, Map<String, String> q, int state) {
        String from = q.getOrDefault("1022", "");
        String to = q.getOrDefault("1023", "");
        if (!from.isEmpty() && !to.isEmpty() && from.compareTo(to) > 0) {
            return new TradeBook.Reply(f, TradeBook.REFUSED, "起始日期不能晚于结束日期").text();
        }
        List<Contract> list = new ArrayList<>();
        for (Contract c : contracts(a)) {
            if (c.state == state && (from.isEmpty() || c.start.compareTo(from) >= 0)
                    && (to.isEmpty() || c.start.compareTo(to) <= 0)) {
                list.add(c);
            }
        }
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, null);
        for (Contract c : page(list, q)) {
            Map<String, String> row = r.row();
            row.put("1042", c.no);
            row.put("1036", c.underlying[0]);
            row.put("1037", c.underlying[1]);
            row.put("1019", holder(a, c.underlying[2]));
            row.put("1040", String.valueOf(c.quantity));
            row.put("1831", c.amount.toPlainString());
            row.put("1216", c.start);
            row.put("1217", c.end);
        }
        return r.put("1289", list.size()).text();
    }
}
