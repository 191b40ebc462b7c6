/*
 * Stand-in for the broker's structured fund back office (分级基金) behind stubs.trade.TradeBook:
 * the holdings of mother, A and B shares (12902), the fund family and shareholder code (18010,
 * and 11102 for these codes), on-exchange subscription, purchase and redemption orders (12906),
 * today's orders (12912) and their cancellation (12910), today's deals (12914), the order, deal and
 * delivery history (12918, 12920, 12916, within the dates 1022-1023 when sent), the shares that can
 * be split or merged (12922) and the split or merge itself (12908). The funds are the small family in FUNDS; each account starts with
 * the holdings in START and changes them and its money by what it orders. Works on TradeBook's
 * in-memory accounts; an id it does not own is left to TradeBook, which refuses it.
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
import java.util.Locale;
import java.util.Map;

class TradeOlder {
    /** code, name, mother code, flag (1 mother, 2 A share, 3 B share), market 1021 (2 Shenzhen), net value. */
    static final String[][] FUNDS = {
            {"161800", "稳健分级", "161800", "1", "2", "1.050"},
            {"150800", "稳健A", "161800", "2", "2", "1.010"},
            {"150801", "稳健B", "161800", "3", "2", "1.090"},
    };
    /** The holdings an account starts with: code, shares, cost price. */
    static final String[][] START = {
            {"161800", "10000", "1.000"},
            {"150800", "5000", "1.000"},
    };

    static class Holding {
        final String[] fund;
        long shares;
        BigDecimal cost;

        Holding(String[] fund) {
            this.fund = fund;
        }
    }

    /** One order of 12906: contract number, 1026 kind (1 认购, 2 申购, 3 赎回), fund, amount (money or shares). */
    static class FundOrder {
        String no;
        String date;
        String time;
        String kind;
        String[] fund;
        BigDecimal amount;
        /** 0 reported, 2 cancelled. */
        int state;
    }

    private final Map<TradeBook.Account, Map<String, Holding>> holdings = new IdentityHashMap<>();
    private final Map<TradeBook.Account, List<FundOrder>> orders = new IdentityHashMap<>();
    private int nextOrder = 1;

    /** The reply to {@code f}, or null when this back office does not offer it. */
    String handle(String f, TradeBook.Account a, Map<String, String> q) {
        switch (f) {
            case "12902":
                return list(f, a);
            case "18010":
                return fund(q.get("1090")) == null ? null : info(f, a, q);
            case "12906":
                return entrust(f, a, q);
            case "12912":
                return today(f, a);
            case "12910":
                return cancel(f, a, q);
            case "12914":
            case "12916":
            case "12918":
            case "12920":
                return history(f, a, q);
            case "12922":
                return splittable(f, a, q);
            case "12908":
                return splitOrMerge(f, a, q);
            default:
                return null;
        }
    }

    static String[] fund(String code) {
        for (String[] fund : FUNDS) {
            if (fund[0].equals(code)) {
                return fund;
            }
        }
        return null;
    }

    private Map<String, Holding> holdings(TradeBook.Account a) {
        Map<String, Holding> m = holdings.get(a);
        if (m == null) {
            m = new LinkedHashMap<>();
            for (String[] s : START) {
                Holding h = new Holding(fund(s[0]));
                h.shares = Long.parseLong(s[1]);
                h.cost = new BigDecimal(s[2]);
                m.put(s[0], h);
            }
            holdings.put(a, m);
        }
        return m;
    }

    private List<FundOrder> orders(TradeBook.Account a) {
        return orders.computeIfAbsent(a, k -> new ArrayList<>());
    }

    /** 12902: one row a holding, with its mother fund, flag, shares, net value, value and gain. */
    private String list(String f, TradeBook.Account a) {
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, null);
        for (Holding h : holdings(a).values()) {
            if (h.shares <= 0) {
                continue;
            }
            String[] mother = fund(h.fund[2]);
            BigDecimal nav = new BigDecimal(h.fund[5]);
            BigDecimal value = nav.multiply(BigDecimal.valueOf(h.shares)).setScale(2, RoundingMode.HALF_UP);
            BigDecimal gain = value.subtract(h.cost.multiply(BigDecimal.valueOf(h.shares))).setScale(2, RoundingMode.HALF_UP);
            Map<String, String> row = r.row();
            row.put("1019", TradeBook.holder(a, h.fund[4]));
            row.put("6111", mother[0]);
            row.put("6128", mother[1]);
            row.put("1090", h.fund[0]);
            row.put("1091", h.fund[1]);
            row.put("1021", h.fund[4]);
            row.put("6116", h.fund[3]);
            row.put("1060", String.valueOf(h.shares));
            row.put("1061", String.valueOf(h.shares));
            row.put("1062", h.cost.setScale(3, RoundingMode.HALF_UP).toPlainString());
            row.put("1181", h.fund[5]);
            row.put("1065", value.toPlainString());
            row.put("1064", gain.toPlainString());
        }
        return r.put("1289", r.rows.size()).text();
    }

    /**
     * 18010: the family of the fund: the mother fund (6111 code, 6119 shareholder account, 1091
     * name), its A share (6112, 6120, 6122, 6172 shares held) and B share (6113, 6121, 6123, 6173),
     * split 6114 : 6115.
     */
    private String info(String f, TradeBook.Account a, Map<String, String> q) {
        String[] mother = fund(fund(q.get("1090"))[2]);
        String holder = TradeBook.holder(a, mother[4]);
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, null);
        Map<String, String> row = r.row();
        row.put("6111", mother[0]);
        row.put("6119", holder);
        row.put("1091", mother[1]);
        for (String[] share : FUNDS) {
            if (share[2].equals(mother[0]) && !share[3].equals("1")) {
                boolean isA = share[3].equals("2");
                row.put(isA ? "6112" : "6113", share[0]);
                row.put(isA ? "6120" : "6121", holder);
                row.put(isA ? "6122" : "6123", share[1]);
                row.put(isA ? "6172" : "6173", String.valueOf(shares(a, share[0])));
            }
        }
        row.put("6114", "5");
        row.put("6115", "5");
        return r.text();
    }

    /**
     * 12906: 1026 = 1 subscription (认购) or 2 purchase (申购) of the money in 1040, which leaves
     * the balance; 3 redemption (赎回) of the shares in 1040, whose value comes back at the net value.
     */
    private String entrust(String f, TradeBook.Account a, Map<String, String> q) {
        String[] fund = fund(q.get("1090"));
        if (fund == null) {
            return new TradeBook.Reply(f, TradeBook.REFUSED, "基金代码不存在").text();
        }
        BigDecimal amount;
        try {
            amount = new BigDecimal(q.getOrDefault("1040", "").trim());
        } catch (NumberFormatException e) {
            return new TradeBook.Reply(f, TradeBook.REFUSED, "委托数量不正确").text();
        }
        if (amount.signum() <= 0) {
            return new TradeBook.Reply(f, TradeBook.REFUSED, "委托数量不正确").text();
        }
        String kind = q.getOrDefault("1026", "");
        BigDecimal nav = new BigDecimal(fund[5]);
        if ("1".equals(kind) || "2".equals(kind)) {
            if (amount.compareTo(a.balance.subtract(a.frozen)) > 0) {
                return new TradeBook.Reply(f, TradeBook.REFUSED, "可用资金不足").text();
            }
            a.balance = a.balance.subtract(amount);
            Holding h = holdings(a).computeIfAbsent(fund[0], k -> {
                Holding n = new Holding(fund);
                n.cost = nav;
                return n;
            });
            long shares = amount.divide(nav, 0, RoundingMode.DOWN).longValue();
            BigDecimal total = h.cost.multiply(BigDecimal.valueOf(h.shares)).add(amount);
            h.shares += shares;
            h.cost = total.divide(BigDecimal.valueOf(h.shares), 3, RoundingMode.HALF_UP);
        } else if ("3".equals(kind)) {
            Holding h = holdings(a).get(fund[0]);
            long shares = amount.longValue();
            if (h == null || shares > h.shares) {
                return new TradeBook.Reply(f, TradeBook.REFUSED, "可赎回份额不足").text();
            }
            h.shares -= shares;
            a.balance = a.balance.add(nav.multiply(BigDecimal.valueOf(shares)).setScale(2, RoundingMode.HALF_UP));
        } else {
            return new TradeBook.Reply(f, TradeBook.REFUSED, "委托类别不正确").text();
        }
        FundOrder o = new FundOrder();
        o.no = "F" + nextOrder++;
        Date now = new Date();
        o.date = new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(now);
        o.time = new SimpleDateFormat("HHmmss", Locale.CHINA).format(now);
        o.kind = kind;
        o.fund = fund;
        o.amount = amount;
        orders(a).add(o);
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, null);
        r.row().put("1042", o.no);
        return r.text();
    }

    /** 11102 about one of the funds: its code, name, market and the shareholder account. */
    String fundInfo(String f, TradeBook.Account a, Map<String, String> q) {
        String[] fund = fund(q.get("1036"));
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, null);
        Map<String, String> row = r.row();
        row.put("1036", fund[0]);
        row.put("1037", fund[1]);
        row.put("1021", fund[4]);
        row.put("1019", TradeBook.holder(a, fund[4]));
        row.put("1181", fund[5]);
        return r.text();
    }

    private long shares(TradeBook.Account a, String code) {
        Holding h = holdings(a).get(code);
        return h == null ? 0 : h.shares;
    }

    /** The holding of {@code code}, a new one at the net value as cost when none is kept. */
    private Holding holding(TradeBook.Account a, String code) {
        return holdings(a).computeIfAbsent(code, k -> {
            Holding h = new Holding(fund(k));
            h.cost = new BigDecimal(h.fund[5]);
            return h;
        });
    }

    /** The A and B shares of a mother fund: {A code, B code}. */
    private static String[] parts(String mother) {
        String[] parts = new String[2];
        for (String[] share : FUNDS) {
            if (share[2].equals(mother) && !share[3].equals("1")) {
                parts[share[3].equals("2") ? 0 : 1] = share[0];
            }
        }
        return parts;
    }

    /**
     * 12922: the mother fund shares (1090) that can be split (1026 = 1: those held) or made by a
     * merge (1026 = 2: two for each pair of A and B shares held, split 5 : 5), in 1462.
     */
    private String splittable(String f, TradeBook.Account a, Map<String, String> q) {
        String[] fund = fund(q.get("1090"));
        if (fund == null || !fund[3].equals("1")) {
            return new TradeBook.Reply(f, TradeBook.REFUSED, "请输入母基金代码").text();
        }
        long n;
        if ("2".equals(q.get("1026"))) {
            String[] parts = parts(fund[0]);
            n = 2 * Math.min(shares(a, parts[0]), shares(a, parts[1]));
        } else {
            n = shares(a, fund[0]);
        }
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, null);
        r.row().put("1462", String.valueOf(n));
        return r.text();
    }

    /** 12908: splits (1026 = 1) the mother fund shares 1040 into A and B half and half, or merges (2) them back. */
    private String splitOrMerge(String f, TradeBook.Account a, Map<String, String> q) {
        String[] fund = fund(q.get("1090"));
        long n;
        try {
            n = Long.parseLong(q.getOrDefault("1040", "").trim());
        } catch (NumberFormatException e) {
            n = -1;
        }
        if (fund == null || !fund[3].equals("1") || n <= 0 || n % 2 != 0) {
            return new TradeBook.Reply(f, TradeBook.REFUSED, "委托数量不正确").text();
        }
        Map<String, String> available = new LinkedHashMap<>(q);
        String left = TradeBook.parse(splittable("12922", a, available)).get("1462");
        if (n > Long.parseLong(left)) {
            return new TradeBook.Reply(f, TradeBook.REFUSED, "可用份额不足").text();
        }
        long sign = "2".equals(q.get("1026")) ? -1 : 1;
        for (String code : parts(fund[0])) {
            holding(a, code).shares += sign * n / 2;
        }
        holding(a, fund[0]).shares -= sign * n;
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, null);
        r.row().put("1042", "F" + nextOrder++);
        return r.text();
    }

    /** 12912: today's orders, newest first. */
    private String today(String f, TradeBook.Account a) {
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, null);
        List<FundOrder> list = orders(a);
        for (int i = list.size() - 1; i >= 0; i--) {
            FundOrder o = list.get(i);
            Map<String, String> row = r.row();
            row.put("1800", o.no);
            row.put("1042", TradeBook.holder(a, o.fund[4]));
            row.put("1039", o.time);
            row.put("1090", o.fund[0]);
            row.put("1091", o.fund[1]);
            row.put("1026", o.kind);
            row.put("1027", "1".equals(o.kind) ? "认购" : "2".equals(o.kind) ? "申购" : "赎回");
            row.put("1040", o.amount.toPlainString());
            row.put("1043", o.state == 2 ? "已撤" : "已报");
        }
        return r.put("1289", r.rows.size()).text();
    }

    /** 12910: cancels the reported order 1800, giving back its money or shares. */
    private String cancel(String f, TradeBook.Account a, Map<String, String> q) {
        for (FundOrder o : orders(a)) {
            if (o.no.equals(q.get("1800"))) {
                if (o.state != 0) {
                    return new TradeBook.Reply(f, TradeBook.REFUSED, "该委托不可撤销").text();
                }
                o.state = 2;
                Holding h = holdings(a).get(o.fund[0]);
                BigDecimal nav = new BigDecimal(o.fund[5]);
                if ("3".equals(o.kind)) {
                    h.shares += o.amount.longValue();
                    a.balance = a.balance.subtract(nav.multiply(o.amount).setScale(2, RoundingMode.HALF_UP));
                } else {
                    h.shares -= o.amount.divide(nav, 0, RoundingMode.DOWN).longValue();
                    a.balance = a.balance.add(o.amount);
                }
                return new TradeBook.Reply(f, TradeBook.OK, "撤单请求已提交").text();
            }
        }
        return new TradeBook.Reply(f, TradeBook.REFUSED, "委托不存在").text();
    }

    /**
     * 12914 today's deals, 12918 the order history, 12920 the deal history, 12916 the deliveries
     * (a deal with the money it moved and the balance now), newest first. An order is dealt at
     * once at the net value: its shares are the money over the net value (认购, 申购) or the
     * shares redeemed (赎回); a cancelled order has no deal. History keeps to 1022-1023 when sent.
     */
    private String history(String f, TradeBook.Account a, Map<String, String> q) {
        String today = new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date());
        String from = "12914".equals(f) ? today : q.getOrDefault("1022", "");
        String to = "12914".equals(f) ? today : q.getOrDefault("1023", "");
        boolean deals = !"12918".equals(f);
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, null);
        List<FundOrder> list = orders(a);
        for (int i = list.size() - 1; i >= 0; i--) {
            FundOrder o = list.get(i);
            if ((!from.isEmpty() && o.date.compareTo(from) < 0) || (!to.isEmpty() && o.date.compareTo(to) > 0)
                    || (deals && o.state == 2)) {
                continue;
            }
            BigDecimal nav = new BigDecimal(o.fund[5]);
            long shares = "3".equals(o.kind) ? o.amount.longValue() : o.amount.divide(nav, 0, RoundingMode.DOWN).longValue();
            Map<String, String> row = r.row();
            row.put("1800", o.no);
            row.put("1038", o.date);
            row.put("1039", o.time);
            row.put("1042", TradeBook.holder(a, o.fund[4]));
            row.put("1090", o.fund[0]);
            row.put("1091", o.fund[1]);
            row.put("1026", o.kind);
            row.put("1027", "1".equals(o.kind) ? "认购" : "2".equals(o.kind) ? "申购" : "赎回");
            row.put("1040", o.amount.toPlainString());
            row.put("1043", o.state == 2 ? "已撤" : "已成");
            if (deals) {
                row.put("1047", String.valueOf(shares));
                row.put("1048", o.fund[5]);
                BigDecimal money = nav.multiply(BigDecimal.valueOf(shares)).setScale(2, RoundingMode.HALF_UP);
                row.put("1049", ("3".equals(o.kind) ? money : money.negate()).toPlainString());
                row.put("1078", a.balance.setScale(2, RoundingMode.HALF_UP).toPlainString());
            }
        }
        return r.put("1289", r.rows.size()).text();
    }
}
