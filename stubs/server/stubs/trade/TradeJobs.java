/*
 * Stand-in for more of the broker's back office behind stubs.trade.TradeBook: the bank linked to
 * each trade account (bank-securities transfers), the new-share subscriptions with their draw and the treasury
 * reverse repo (lending funds through the exchange's repo codes). Works on the
 * same in-memory accounts as TradeBook; an unknown function id is left to TradeBook, which
 * refuses it.
 */
package stubs.trade;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

class TradeJobs {
    static final String BANK_CODE = "0102";
    static final String BANK_NAME = "工商银行";
    static final String BANK_PASSWORD = "654321";

    /** The bank side of one trade account: its balance and today's transfers (serial, time, amount, summary). */
    static class Bank {
        BigDecimal balance = new BigDecimal("50000.00");
        final List<String[]> transfers = new ArrayList<>();
    }

    /** A share issue open for subscription today: code, name, market (1021), price, upper limit, unit. */
    static final String[][] ISSUES = {
            {"732001", "沪新股一", "1", "15.20", "10000", "1000"},
            {"301001", "深新股一", "2", "22.50", "5000", "500"},
    };

    /**
     * The draw of each issue: an allotment number wins when it ends in one of these digits (the
     * tails the exchange publishes). The stand-in draws as soon as the numbers are given.
     */
    static final String[][] WINNING_TAILS = {{"732001", "3"}, {"301001", "0", "7"}};

    /** The subscription quota of an account in each market (the exchange's, from its holdings). */
    static final String[][] QUOTAS = {{"1", "5000"}, {"2", "3000"}};

    /** One subscription: its number, date, issue, quantity and first allotment number. */
    static class Subscription {
        String no;
        String date;
        String[] issue;
        long quantity;
        long firstNumber;
    }

    private final Map<TradeBook.Account, Bank> banks = new IdentityHashMap<>();
    private final Map<TradeBook.Account, List<Subscription>> subscriptions = new IdentityHashMap<>();
    private int nextSerial = 1;
    private int nextSubscription = 1;
    private long nextNumber = 100000001L;

    /** The reply to {@code f}, or null when this back office does not offer it. */
    String handle(String f, TradeBook.Account a, Map<String, String> q) {
        switch (f) {
            case "11130":
                return bankList(f, a);
            case "11122":
                return transfer(f, a, q);
            case "11126":
                return bankBalance(f, a, q);
            case "11124":
                return transfers(f, a);
            case "12796":
                // without a business type it asks for the cash treasure's agreements (TradeWealth)
                return q.containsKey("1026") ? agreement(f) : null;
            case "12556":
                return quotas(f, a);
            case "12924":
                return issues(f, a, q);
            case "12508":
                return subscribe(f, a, q);
            case "11148":
            case "12510":
                return allotments(f, a, q);
            // the margin account's forms of the same new-share functions
            case "12558":
                return quotas(f, a);
            case "12938":
                return issues(f, a, q);
            case "12512":
                return subscribe(f, a, q);
            case "12024":
            case "12522":
                return winnings(f, a, q);
            case "18416":
            case "18418":
                return results(f, a);
            default:
                return null;
        }
    }

    private Bank bank(TradeBook.Account a) {
        Bank b = banks.get(a);
        if (b == null) {
            b = new Bank();
            banks.put(a, b);
        }
        return b;
    }

    private static BigDecimal amount(String s) {
        try {
            return new BigDecimal(s.trim()).setScale(2, RoundingMode.HALF_UP);
        } catch (Exception e) {
            return null;
        }
    }

    private static String money(BigDecimal v) {
        return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    // ------------------------------------------------------------------ bank-securities transfer

    /** 11130: the banks the account can transfer with; 1303 = 1: the bank password is asked. */
    private String bankList(String f, TradeBook.Account a) {
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, null);
        Map<String, String> row = r.row();
        row.put("1017", a.id);
        row.put("1186", BANK_CODE);
        row.put("1187", BANK_NAME);
        row.put("1028", "0");
        row.put("1415", "1");
        row.put("1303", "1");
        row.put("1339", "0");
        row.put("1079", money(a.balance.subtract(a.frozen)));
        return r.text();
    }

    /**
     * 11122: 1193 = 0 bank to securities (the bank password 1189 must match and the bank must
     * hold the amount), 1 securities to bank (at most the available funds); 1192 the amount.
     */
    private String transfer(String f, TradeBook.Account a, Map<String, String> q) {
        Bank b = bank(a);
        BigDecimal amount = amount(q.getOrDefault("1192", ""));
        if (!BANK_CODE.equals(q.get("1186"))) {
            return new TradeBook.Reply(f, TradeBook.REFUSED, "未开通该银行的银证转账").text();
        }
        if (amount == null || amount.signum() <= 0) {
            return new TradeBook.Reply(f, TradeBook.REFUSED, "转账金额错误").text();
        }
        String direction = q.getOrDefault("1193", "");
        if ("0".equals(direction)) {
            if (!BANK_PASSWORD.equals(q.get("1189"))) {
                return new TradeBook.Reply(f, TradeBook.REFUSED, "银行密码错误").text();
            }
            if (b.balance.compareTo(amount) < 0) {
                return new TradeBook.Reply(f, TradeBook.REFUSED, "银行余额不足").text();
            }
            b.balance = b.balance.subtract(amount);
            a.balance = a.balance.add(amount);
        } else if ("1".equals(direction)) {
            if (a.balance.subtract(a.frozen).compareTo(amount) < 0) {
                return new TradeBook.Reply(f, TradeBook.REFUSED, "可取资金不足").text();
            }
            a.balance = a.balance.subtract(amount);
            b.balance = b.balance.add(amount);
        } else {
            return new TradeBook.Reply(f, TradeBook.REFUSED, "转账方向错误").text();
        }
        TradeBook.flow(a, "0".equals(direction) ? "银行转证券" : "证券转银行", "0".equals(direction) ? amount : amount.negate(), null);
        String serial = String.valueOf(nextSerial++);
        b.transfers.add(new String[]{serial, new SimpleDateFormat("HHmmss").format(new Date()), money(amount),
                "0".equals(direction) ? "银行转证券" : "证券转银行"});
        String message = "转账申请已提交，流水号" + serial;
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, message);
        Map<String, String> row = r.row();
        row.put("1208", message);
        row.put("1191", serial);
        return r.text();
    }

    /** 11124: today's transfers, newest first. */
    private String transfers(String f, TradeBook.Account a) {
        List<String[]> list = bank(a).transfers;
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, null);
        for (int i = list.size() - 1; i >= 0; i--) {
            Map<String, String> row = r.row();
            row.put("1191", list.get(i)[0]);
            row.put("1039", list.get(i)[1]);
            row.put("1186", BANK_CODE);
            row.put("1187", BANK_NAME);
            row.put("1192", list.get(i)[2]);
            row.put("1208", list.get(i)[3]);
        }
        return r.put("1289", list.size()).text();
    }

    /** Pays {@code amount} into the account's bank (the cash treasure's quick cash). */
    void toBank(TradeBook.Account a, BigDecimal amount) {
        bank(a).balance = bank(a).balance.add(amount);
    }

    /** 11126: the bank balance (1194), asked with the bank password. */
    private String bankBalance(String f, TradeBook.Account a, Map<String, String> q) {
        if (!BANK_PASSWORD.equals(q.get("1189"))) {
            return new TradeBook.Reply(f, TradeBook.REFUSED, "银行密码错误").text();
        }
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, null);
        r.row().put("1194", money(bank(a).balance));
        return r.text();
    }

    // ------------------------------------------------------------------ new-share subscription

    private static String[] issue(String code) {
        for (String[] i : ISSUES) {
            if (i[0].equals(code)) {
                return i;
            }
        }
        return null;
    }

    private static String quota(String market) {
        for (String[] m : QUOTAS) {
            if (m[0].equals(market)) {
                return m[1];
            }
        }
        return "0";
    }

    private List<Subscription> subscriptions(TradeBook.Account a) {
        List<Subscription> list = subscriptions.get(a);
        if (list == null) {
            list = new ArrayList<>();
            subscriptions.put(a, list);
        }
        return list;
    }

    /** 12796: the state of the agreement asked for (1026): signed (1863 = 1). */
    private String agreement(String f) {
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, null);
        Map<String, String> row = r.row();
        row.put("1863", "1");
        row.put("1208", "已签署");
        return r.text();
    }

    /**
     * 12556: the subscription quota in each market (1021 its type, 1060); the new-share robot reads the
     * same quota as 6138 under its business type 1003 (3 Shanghai, 2 Shenzhen, as its quota line names them).
     */
    private String quotas(String f, TradeBook.Account a) {
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, null);
        for (String[] m : QUOTAS) {
            // the quota screens read the type as 3 Shanghai (6288 its STAR board quota, from the
            // same holdings) and 2 Shenzhen: the quotas 12924 and 12508 go by
            boolean shanghai = "1".equals(m[0]);
            Map<String, String> row = r.row();
            row.put("1021", shanghai ? "3" : m[0]);
            row.put("1019", TradeBook.holder(a, m[0]));
            row.put("1060", m[1]);
            row.put("1003", shanghai ? "3" : m[0]);
            row.put("6138", m[1]);
            if (shanghai) {
                row.put("6288", m[1]);
            }
        }
        return r.text();
    }

    /** 12924: today's issues (all, or the one of 1036) with the account's quota (2323) and the issue's limit (6138). */
    private String issues(String f, TradeBook.Account a, Map<String, String> q) {
        String code = q.getOrDefault("1036", "").trim();
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, null);
        for (String[] i : ISSUES) {
            if (!code.isEmpty() && !code.equals(i[0])) {
                continue;
            }
            Map<String, String> row = r.row();
            row.put("1021", i[2]);
            row.put("1036", i[0]);
            row.put("1037", i[1]);
            row.put("1116", i[3]);
            row.put("2323", quota(i[2]));
            row.put("6138", i[4]);
        }
        return r.put("1289", r.rows.size()).text();
    }

    /**
     * 12508: subscribes 1040 shares of the issue 1036 at its price; the quantity is a whole number
     * of units within the quota and the issue's limit, once per issue. Each unit gets an allotment
     * number.
     */
    private String subscribe(String f, TradeBook.Account a, Map<String, String> q) {
        String[] i = issue(q.getOrDefault("1036", "").trim());
        if (i == null) {
            return new TradeBook.Reply(f, TradeBook.REFUSED, "今日无此新股发行").text();
        }
        long quantity;
        try {
            quantity = Long.parseLong(q.getOrDefault("1040", "").trim());
        } catch (NumberFormatException e) {
            quantity = -1;
        }
        long unit = Long.parseLong(i[5]);
        if (quantity <= 0 || quantity % unit != 0) {
            return new TradeBook.Reply(f, TradeBook.REFUSED, "申购数量须为" + unit + "股的整数倍").text();
        }
        if (quantity > Long.parseLong(quota(i[2])) || quantity > Long.parseLong(i[4])) {
            return new TradeBook.Reply(f, TradeBook.REFUSED, "申购数量超过可申购额度").text();
        }
        for (Subscription s : subscriptions(a)) {
            if (s.issue == i) {
                return new TradeBook.Reply(f, TradeBook.REFUSED, "该新股已申购，不能重复申购").text();
            }
        }
        Subscription s = new Subscription();
        s.no = "S" + nextSubscription++;
        s.date = new SimpleDateFormat("yyyyMMdd").format(new Date());
        s.issue = i;
        s.quantity = quantity;
        s.firstNumber = nextNumber;
        nextNumber += quantity / unit;
        subscriptions(a).add(s);
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, "申购成功");
        r.row().put("1042", s.no);
        return r.text();
    }

    /** 11148: the allotment numbers of the subscriptions (1045 date, 1057 first number, 1058 count). */
    private String allotments(String f, TradeBook.Account a, Map<String, String> q) {
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, null);
        for (Subscription s : subscriptions(a)) {
            Map<String, String> row = r.row();
            row.put("1045", s.date);
            row.put("1037", s.issue[1]);
            row.put("1036", s.issue[0]);
            row.put("1057", String.valueOf(s.firstNumber));
            row.put("1058", String.valueOf(s.quantity / Long.parseLong(s.issue[5])));
            row.put("1042", s.no);
        }
        return r.put("1289", r.rows.size()).text();
    }

    /** The shares won by a subscription: its units whose allotment number ends in a drawn tail. */
    private static long won(Subscription s) {
        long unit = Long.parseLong(s.issue[5]);
        long units = 0;
        for (String[] t : WINNING_TAILS) {
            if (!t[0].equals(s.issue[0])) {
                continue;
            }
            for (long n = s.firstNumber; n < s.firstNumber + s.quantity / unit; n++) {
                for (int i = 1; i < t.length; i++) {
                    if (String.valueOf(n).endsWith(t[i])) {
                        units++;
                        break;
                    }
                }
            }
        }
        return units * unit;
    }

    /** 12024 (12522 margin): the winning subscriptions drawn within 1022-1023, rows from 1206. */
    private String winnings(String f, TradeBook.Account a, Map<String, String> q) {
        List<Subscription> list = new ArrayList<>();
        for (Subscription s : subscriptions(a)) {
            if (won(s) > 0 && TradeBook.within(s.date, q)) {
                list.add(s);
            }
        }
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, null);
        for (Subscription s : TradeBook.page(list, q)) {
            Map<String, String> row = r.row();
            row.put("1279", s.date);
            row.put("1037", s.issue[1]);
            row.put("1036", s.issue[0]);
            row.put("1047", String.valueOf(won(s)));
            row.put("1048", s.issue[3]);
            row.put("1021", s.issue[2]);
        }
        return r.put("1289", list.size()).text();
    }

    /**
     * 18416 (18418 margin): each subscription with its allotment and draw (6196: 1 numbers given,
     * none won; 2 won), the money due for the shares won (6134) and the funds available (1078).
     */
    private String results(String f, TradeBook.Account a) {
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, null);
        for (Subscription s : subscriptions(a)) {
            long won = won(s);
            Map<String, String> row = r.row();
            row.put("1036", s.issue[0]);
            row.put("1037", s.issue[1]);
            row.put("1285", s.date);
            row.put("1116", s.issue[3]);
            row.put("1047", String.valueOf(s.quantity));
            row.put("1056", s.date);
            row.put("1057", String.valueOf(s.firstNumber));
            row.put("1058", String.valueOf(s.quantity / Long.parseLong(s.issue[5])));
            row.put("1279", s.date);
            row.put("1060", String.valueOf(won));
            row.put("6134", money(new BigDecimal(s.issue[3]).multiply(BigDecimal.valueOf(won))));
            row.put("1078", money(a.balance.subtract(a.frozen)));
            row.put("6196", won > 0 ? "2" : "1");
            row.put("6197", "1");
        }
        return r.put("1289", r.rows.size()).text();
    }

    // ------------------------------------------------------------------ treasury reverse repo

    /** The repo codes: code, name, market, term in days. One unit (张) lends 100 yuan; at least 10 units, in tens. */
    static final String[][] REPOS = {
            {"204001", "GC001", "1", "1"},
            {"204007", "GC007", "1", "7"},
            {"131810", "R-001", "2", "1"},
    };

    static final int REPO_LOT = 10;
    static final BigDecimal REPO_UNIT = new BigDecimal("100");

    private int nextLend = 1;

    static String[] repo(String code) {
        for (String[] r : REPOS) {
            if (r[0].equals(code)) {
                return r;
            }
        }
        return null;
    }

    /** Whether the message is about a repo code (1036). */
    static boolean isRepo(Map<String, String> q) {
        return repo(q.getOrDefault("1036", "").trim()) != null;
    }

    /** 11102 for a repo code: its name and market. */
    String repoInfo(String f, TradeBook.Account a, Map<String, String> q) {
        String[] r = repo(q.get("1036").trim());
        TradeBook.Reply reply = new TradeBook.Reply(f, TradeBook.OK, null);
        Map<String, String> row = reply.row();
        row.put("1036", r[0]);
        row.put("1037", r[1]);
        row.put("1021", r[2]);
        row.put("1019", TradeBook.holder(a, r[2]));
        return reply.text();
    }

    /** 11146 for a repo code: the units the available funds can lend (1061), the unit and the lot. */
    String lendable(String f, TradeBook.Account a) {
        long units = a.balance.subtract(a.frozen).divide(REPO_UNIT, 0, RoundingMode.DOWN).longValue()
                / REPO_LOT * REPO_LOT;
        TradeBook.Reply reply = new TradeBook.Reply(f, TradeBook.OK, null);
        Map<String, String> row = reply.row();
        row.put("1061", String.valueOf(units));
        row.put("6203", "张");
        row.put("6211", String.valueOf(REPO_LOT));
        return reply.text();
    }

    /**
     * 11116 selling a repo code: lends 1040 units (a whole number of lots, within the available
     * funds) at the annual rate 1041; the funds leave the account until the repo matures. The loan
     * is a sell order of the code in the account's book, dealt at once at its rate, so it shows
     * with the day's and past orders and deals, and until due in 12410 (TradeBonds).
     */
    String lend(String f, TradeBook.Account a, Map<String, String> q) {
        String[] r = repo(q.get("1036").trim());
        if (!"1".equals(q.get("1026"))) {
            return new TradeBook.Reply(f, TradeBook.REFUSED, "逆回购只能卖出（借出资金）").text();
        }
        long units;
        try {
            units = Long.parseLong(q.getOrDefault("1040", "").trim());
        } catch (NumberFormatException e) {
            units = -1;
        }
        BigDecimal rate = amount(q.getOrDefault("1041", ""));
        if (rate == null || rate.signum() <= 0) {
            return new TradeBook.Reply(f, TradeBook.REFUSED, "年化收益率错误").text();
        }
        if (units <= 0 || units % REPO_LOT != 0) {
            return new TradeBook.Reply(f, TradeBook.REFUSED, "借出数量须为" + REPO_LOT + "张的整数倍").text();
        }
        BigDecimal money = REPO_UNIT.multiply(BigDecimal.valueOf(units));
        if (a.balance.subtract(a.frozen).compareTo(money) < 0) {
            return new TradeBook.Reply(f, TradeBook.REFUSED, "可用资金不足").text();
        }
        a.balance = a.balance.subtract(money);
        TradeBook.Order o = TradeBook.Order.entered("R" + nextLend++, 1, r[0], r[2], TradeBook.holder(a, r[2]), r[1], rate, units);
        o.dealt = units;
        o.dealPrice = o.price;
        o.state = 1;
        a.orders.add(o);
        TradeBook.flow(a, "逆回购借出", money.negate(), o);
        TradeBook.Reply reply = new TradeBook.Reply(f, TradeBook.OK, "委托已受理");
        reply.row().put("1042", o.no);
        return reply.text();
    }
}
