/*
 * Stand-in for the broker's NEEQ / Beijing exchange (股转) back office and its new-share robot,
 * behind stubs.trade.TradeBook, on the same in-memory accounts. 股转 orders (12526 limit with
 * 1026 81 buy / 82 sell, 22080 protected limit with 0 / 1) go into the account's order book as
 * TradeBook's entrust does, for the quote data set's 三板 codes (market 6) only; the 股转 queries
 * (holdings 22032, orders 12598 / 22090, cancellable 12600, deals 12622 / 22092 / 22094) and
 * cancel (12602) read it. 22026 lists the securities it trades, 22084 the investor's record and
 * 22086 the layers the investor may trade, by the account's assets (balance and market value)
 * against each layer's entry level. 22076 lists the 股转 issues open today; 22082 subscribes to one. A
 * tender offer declaration (22088) freezes the shares it offers, its release frees them. The
 * robot keeps, per account, whether its service agreement is signed (18016 asks, 18018 signs)
 * and the standing orders it was given (18004 adds, 18006 lists, 18008 withdraws) for the
 * new-share issues of TradeJobs (18012). An id it does not own is left to TradeBook, which
 * refuses it.
 */
package stubs.trade;

import stubs.quote.QuoteData;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class TradeNeeq {
    /** The robot's service agreement, shown until it is signed. */
    static final String ROBOT_AGREEMENT = "打新机器人服务协议：签约后，机器人在新股发行日按您的埋单自动申购。";

    /** 股转 issues open today: code, name, price floor, price cap, count floor, count cap, 6292 kind (2 申购, 1 认购). */
    static final String[][] ISSUES = {
            {"889001", "京新股一", "9.00", "9.00", "100", "50000", "2"},
    };

    /** 股转 layers and the assets (yuan) an investor needs to trade each. */
    static final String[][] LAYERS = {
            {"基础层", "2000000"},
            {"创新层", "1000000"},
    };

    /** A standing robot order: number, issue row of TradeJobs.ISSUES, count (0 full quota), date and time. */
    static class RobotOrder {
        String no;
        String[] issue;
        String holder;
        String count;
        String date;
        String time;
        /** 0 waiting, 2 withdrawn. */
        int state;
    }

    /** Tender offer codes (the quote data set's offers, 3333) and the stock each is for. */
    static final Map<String, String> TENDERS = new LinkedHashMap<>();

    static {
        TENDERS.put("990001", "870001");
    }

    private final TradeBook book;
    private final Map<TradeBook.Account, Map<String, Long>> tendered = new IdentityHashMap<>();
    private int nextTender = 1;
    private final Map<TradeBook.Account, List<String>> purchased = new IdentityHashMap<>();
    private final Map<TradeBook.Account, Boolean> signed = new IdentityHashMap<>();
    private final Map<TradeBook.Account, List<RobotOrder>> robotOrders = new IdentityHashMap<>();
    private int nextRobotOrder = 1;

    TradeNeeq(TradeBook book) {
        this.book = book;
    }

    /** The reply to {@code f}, or null when this back office does not offer it. */
    String handle(String f, TradeBook.Account a, Map<String, String> q) {
        switch (f) {
            case "12526":
            case "22080":
                return entrust(f, a, q);
            case "22032":
                return holdings(f, a, q);
            case "22088":
                return tender(f, a, q);
            case "12598":
            case "12600":
            case "12622":
            case "22090":
            case "22092":
            case "22094":
                return orders(f, a, q);
            case "22082":
                return purchase(f, a, q);
            case "12602":
                return cancel(f, a, q);
            case "22076":
                return issues(f, q);
            case "22026":
                return securities(f, q);
            case "22084":
                return investor(f, a, q);
            case "22086":
                return layers(f, a, q);
            case "18016":
                return agreementState(f, a);
            case "18018":
                signed.put(a, Boolean.TRUE);
                return reply(f, "签约成功");
            case "18012":
                return robotIssues(f, q);
            case "18004":
                return robotOrder(f, a, q);
            case "18006":
                return robotOrders(f, a, q);
            case "18008":
                return robotCancel(f, a, q);
            default:
                return null;
        }
    }

    private static String reply(String f, String message) {
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, message);
        r.row().put("1208", message);
        return r.text();
    }

    private boolean isNeeq(String code) {
        QuoteData.Stock s = book.stock(code);
        return s != null && s.code.startsWith("SO");
    }

    // ------------------------------------------------------------------ 股转 trading

    /** 12526 (1026 81 buy, 82 sell) and 22080 (0 buy, 1 sell): a 股转 limit order. */
    private String entrust(String f, TradeBook.Account a, Map<String, String> q) {
        String code = q.getOrDefault("1036", "").trim();
        if (!isNeeq(code)) {
            return new TradeBook.Reply(f, TradeBook.REFUSED, "非股转证券：" + code).text();
        }
        String side = q.getOrDefault("1026", "");
        Map<String, String> order = new LinkedHashMap<>(q);
        order.put("1026", "82".equals(side) || "1".equals(side) ? "1" : "0");
        return book.entrust(f, a, order);
    }

    private String holdings(String f, TradeBook.Account a, Map<String, String> q) {
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, null);
        int n = 0;
        String code = q.getOrDefault("1036", "").trim();
        for (TradeBook.Position p : a.positions.values()) {
            if (!"6".equals(p.market) || (!code.isEmpty() && !code.equals(p.code))) {
                continue;
            }
            QuoteData.Stock s = book.stock(p.code);
            BigDecimal last = s == null ? p.cost : TradeBook.price(s, s.price);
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
            row.put("1019", TradeBook.holder(a, p.market));
            row.put("1021", p.market);
            n++;
        }
        return r.put("1289", n).text();
    }

    /**
     * 22088: a tender offer declaration (1026 0) freezes shares of the offer's stock (the
     * TENDERS table: offer code to stock), its release (1026 1) frees them again.
     */
    private String tender(String f, TradeBook.Account a, Map<String, String> q) {
        String subject = TENDERS.get(q.getOrDefault("1036", "").trim());
        if (subject == null) {
            return new TradeBook.Reply(f, TradeBook.REFUSED, "要约代码不存在").text();
        }
        long n;
        try {
            n = Long.parseLong(q.getOrDefault("1040", "").trim());
        } catch (NumberFormatException e) {
            n = 0;
        }
        TradeBook.Position p = a.positions.get(subject);
        Map<String, Long> held = tendered.computeIfAbsent(a, k -> new LinkedHashMap<>());
        long declared = held.getOrDefault(subject, 0L);
        boolean release = "1".equals(q.get("1026"));
        if (n <= 0 || (release ? n > declared : p == null || n > p.quantity - p.frozen)) {
            return new TradeBook.Reply(f, TradeBook.REFUSED, release ? "可解除数量不足" : "可用数量不足").text();
        }
        p.frozen += release ? -n : n;
        held.put(subject, declared + (release ? -n : n));
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, null);
        r.row().put("1042", "Y" + nextTender++);
        return r.text();
    }

    /**
     * 股转 orders, newest first: all (12598, 22090 history), the open ones (12600) or the filled
     * ones (12622, 22092 history, 22094 delivery notes). Orders live for the stand-in's run, so
     * the history is today's.
     */
    private String orders(String f, TradeBook.Account a, Map<String, String> q) {
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, null);
        int n = 0;
        for (int i = a.orders.size() - 1; i >= 0; i--) {
            TradeBook.Order o = a.orders.get(i);
            boolean deals = "12622".equals(f) || "22092".equals(f) || "22094".equals(f);
            if (!"6".equals(o.market) || ("12600".equals(f) && o.state != 0) || (deals && o.state != 1)) {
                continue;
            }
            Map<String, String> row = r.row();
            row.put("1042", o.no);
            row.put("1800", o.no);
            row.put("1039", o.time);
            row.put("1046", o.time);
            row.put("1036", o.code);
            row.put("1037", o.name);
            row.put("1026", o.side == 0 ? "81" : "82");
            row.put("1041", o.price.toPlainString());
            row.put("1040", String.valueOf(o.quantity));
            row.put("1047", String.valueOf(o.dealt));
            row.put("1048", o.dealPrice.toPlainString());
            row.put("1043", o.state == 0 ? "未成交" : o.state == 1 ? "已成交" : "已撤单");
            row.put("1019", o.holder);
            row.put("1021", o.market);
            n++;
        }
        return r.put("1289", n).text();
    }

    /** 12602: withdraws the 股转 order 1800. */
    private String cancel(String f, TradeBook.Account a, Map<String, String> q) {
        Map<String, String> c = new LinkedHashMap<>();
        c.put("1042", q.getOrDefault("1800", ""));
        return book.cancel(f, a, c);
    }

    /** 22082: a subscription (1026 112) or inquiry (111) of a 股转 issue within its price and count bounds, once. */
    private String purchase(String f, TradeBook.Account a, Map<String, String> q) {
        String code = q.getOrDefault("1036", "").trim();
        String[] issue = null;
        for (String[] i : ISSUES) {
            if (i[0].equals(code)) {
                issue = i;
            }
        }
        if (issue == null) {
            return new TradeBook.Reply(f, TradeBook.REFUSED, "没有该股转新股：" + code).text();
        }
        BigDecimal price;
        long count;
        try {
            price = new BigDecimal(q.getOrDefault("1041", "").trim());
            count = Long.parseLong(q.getOrDefault("1040", "").trim());
        } catch (NumberFormatException e) {
            return new TradeBook.Reply(f, TradeBook.REFUSED, "价格或数量错误").text();
        }
        if (price.compareTo(new BigDecimal(issue[2])) < 0 || price.compareTo(new BigDecimal(issue[3])) > 0) {
            return new TradeBook.Reply(f, TradeBook.REFUSED, "价格须在" + issue[2] + "至" + issue[3] + "之间").text();
        }
        if (count < Long.parseLong(issue[4]) || count > Long.parseLong(issue[5])) {
            return new TradeBook.Reply(f, TradeBook.REFUSED, "数量须在" + issue[4] + "至" + issue[5] + "之间").text();
        }
        List<String> done = purchased.computeIfAbsent(a, k -> new ArrayList<>());
        if (done.contains(code)) {
            return new TradeBook.Reply(f, TradeBook.REFUSED, "该新股已申购").text();
        }
        done.add(code);
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, null);
        r.row().put("1042", "G" + done.size());
        return r.text();
    }

    /** 22076: today's 股转 issues of one kind (6292), all or the one of 1036. */
    private String issues(String f, Map<String, String> q) {
        String code = q.getOrDefault("1036", "").trim();
        String kind = q.getOrDefault("6292", "2");
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, null);
        int n = 0;
        for (String[] i : ISSUES) {
            if ((!code.isEmpty() && !code.equals(i[0])) || !kind.equals(i[6])) {
                continue;
            }
            Map<String, String> row = r.row();
            row.put("1036", i[0]);
            row.put("1037", i[1]);
            row.put("2423", i[2]);
            row.put("2422", i[3]);
            row.put("6281", i[4]);
            row.put("2323", i[5]);
            row.put("1116", i[3]);
            row.put("1021", "6");
            row.put("2283", today);
            row.put("1023", today);
            row.put("1383", "100");
            row.put("6293", i[6]);
            n++;
        }
        return r.put("1289", n).text();
    }

    /** 22026: the 股转 securities this back office trades, all or the one of 1036. */
    private String securities(String f, Map<String, String> q) {
        String code = q.getOrDefault("1036", "").trim();
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, null);
        int n = 0;
        for (QuoteData.Stock s : book.neeqStocks()) {
            if (!code.isEmpty() && !code.equals(s.code.substring(2))) {
                continue;
            }
            Map<String, String> row = r.row();
            row.put("1036", s.code.substring(2));
            row.put("1037", s.name);
            row.put("1021", "6");
            row.put("1181", TradeBook.price(s, s.price).toPlainString());
            n++;
        }
        return r.put("1289", n).text();
    }

    /** 22084: the investor's record, with the shareholder account of the market 1021 asked about. */
    private String investor(String f, TradeBook.Account a, Map<String, String> q) {
        String market = q.getOrDefault("1021", "");
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, null);
        Map<String, String> row = r.row();
        row.put("1018", a.name);
        row.put("1017", a.id);
        row.put("1019", TradeBook.holder(a, market));
        row.put("1021", market);
        row.put("1024", a.mobile);
        return r.put("1289", 1).text();
    }

    /** 22086: each 股转 layer, tradable when the account's assets reach its entry level. */
    private String layers(String f, TradeBook.Account a, Map<String, String> q) {
        String market = q.getOrDefault("1021", "");
        BigDecimal assets = a.balance.add(book.marketValue(a)).setScale(2, RoundingMode.HALF_UP);
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, null);
        for (String[] l : LAYERS) {
            Map<String, String> row = r.row();
            row.put("1083", l[0]);
            row.put("1043", assets.compareTo(new BigDecimal(l[1])) >= 0 ? "可交易" : "资产未达" + l[1] + "元");
            row.put("1087", assets.toPlainString());
            row.put("1019", TradeBook.holder(a, market));
            row.put("1021", market);
        }
        return r.put("1289", LAYERS.length).text();
    }

    // ------------------------------------------------------------------ new-share robot

    /** 18016: 1863 1 when the agreement is signed; 1208 the agreement to sign. */
    private String agreementState(String f, TradeBook.Account a) {
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, null);
        Map<String, String> row = r.row();
        row.put("1863", signed.containsKey(a) ? "1" : "0");
        row.put("1208", ROBOT_AGREEMENT);
        return r.text();
    }

    /** 18012: the new-share issues (TradeJobs.ISSUES), all or the one of 1036, with price 1116 and limit 2323. */
    private String robotIssues(String f, Map<String, String> q) {
        String code = q.getOrDefault("1036", "").trim();
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, null);
        int n = 0;
        for (String[] i : TradeJobs.ISSUES) {
            if (!code.isEmpty() && !code.equals(i[0])) {
                continue;
            }
            Map<String, String> row = r.row();
            row.put("1036", i[0]);
            row.put("1037", i[1]);
            row.put("1021", i[2]);
            row.put("1116", i[3]);
            row.put("2323", i[4]);
            row.put("1285", today);
            n++;
        }
        if (n == 0 && !code.isEmpty()) {
            return new TradeBook.Reply(f, TradeBook.REFUSED, "没有该新股：" + code).text();
        }
        return r.put("1289", n).text();
    }

    private List<RobotOrder> robotOrders(TradeBook.Account a) {
        return robotOrders.computeIfAbsent(a, k -> new ArrayList<>());
    }

    /** 18004: a standing order for an issue, once the agreement is signed; one per issue. */
    private String robotOrder(String f, TradeBook.Account a, Map<String, String> q) {
        if (!signed.containsKey(a)) {
            return new TradeBook.Reply(f, TradeBook.REFUSED, "请先签署打新机器人服务协议").text();
        }
        String code = q.getOrDefault("1036", "").trim();
        String[] issue = null;
        for (String[] i : TradeJobs.ISSUES) {
            if (i[0].equals(code)) {
                issue = i;
            }
        }
        if (issue == null) {
            return new TradeBook.Reply(f, TradeBook.REFUSED, "没有该新股：" + code).text();
        }
        String holder = q.getOrDefault("1019", "");
        if (!holder.equals(TradeBook.holder(a, issue[2]))) {
            return new TradeBook.Reply(f, TradeBook.REFUSED, "股东账号不符").text();
        }
        String count = q.getOrDefault("1040", "").trim();
        long n;
        try {
            n = Long.parseLong(count);
        } catch (NumberFormatException e) {
            n = -1;
        }
        if (n < 0 || (n > 0 && n % Long.parseLong(issue[5]) != 0)) {
            return new TradeBook.Reply(f, TradeBook.REFUSED, "申购数量须为" + issue[5] + "的整数倍").text();
        }
        for (RobotOrder o : robotOrders(a)) {
            if (o.state == 0 && o.issue == issue) {
                return new TradeBook.Reply(f, TradeBook.REFUSED, "该新股已埋单").text();
            }
        }
        RobotOrder o = new RobotOrder();
        o.no = "J" + nextRobotOrder++;
        o.issue = issue;
        o.holder = holder;
        o.count = n == 0 ? "满额" : String.valueOf(n);
        o.date = q.getOrDefault("6106", "");
        o.time = q.getOrDefault("6107", "");
        robotOrders(a).add(o);
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, "埋单成功，编号：" + o.no);
        r.row().put("1042", o.no);
        return r.text();
    }

    /** 18006: the standing orders, newest first, paged by 1206 / 1277. */
    private String robotOrders(String f, TradeBook.Account a, Map<String, String> q) {
        List<RobotOrder> all = robotOrders(a);
        List<RobotOrder> list = new ArrayList<>();
        for (int i = all.size() - 1; i >= 0; i--) {
            list.add(all.get(i));
        }
        int start = Math.max(0, parse(q.get("1206"), 0));
        int count = parse(q.get("1277"), 0);
        int to = count <= 0 ? list.size() : Math.min(list.size(), start + count);
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, null);
        for (RobotOrder o : list.subList(Math.min(start, list.size()), to)) {
            Map<String, String> row = r.row();
            row.put("1800", o.no);
            row.put("1036", o.issue[0]);
            row.put("1037", o.issue[1]);
            row.put("1021", o.issue[2]);
            row.put("1019", o.holder);
            row.put("1040", o.count);
            row.put("1038", o.date);
            row.put("6106", o.date);
            row.put("6107", o.time);
            row.put("1043", o.state == 0 ? "待申购" : "已撤单");
        }
        return r.put("1289", list.size()).text();
    }

    /** 18008: withdraws the waiting standing order 1800. */
    private String robotCancel(String f, TradeBook.Account a, Map<String, String> q) {
        String no = q.getOrDefault("1800", "");
        for (RobotOrder o : robotOrders(a)) {
            if (o.no.equals(no)) {
                if (o.state != 0) {
                    return new TradeBook.Reply(f, TradeBook.REFUSED, "该埋单已撤销").text();
                }
                o.state = 2;
                return reply(f, "撤单成功，编号：" + o.no);
            }
        }
        return new TradeBook.Reply(f, TradeBook.REFUSED, "埋单不存在：" + no).text();
    }

    private static int parse(String s, int fallback) {
        try {
            return Integer.parseInt(s == null ? "" : s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
