/*
 * Stand-in for the broker's fund back office behind stubs.trade.TradeBook: on-exchange funds
 * (ETF/LOF subscription, purchase and redemption through the exchange), open-end funds bought
 * from fund companies through the broker, and fund auto-investment plans. Works on the same
 * in-memory trade accounts as TradeBook (money moves on TradeBook.Account's balance); the fund
 * shares, fund orders and plans of each account are kept here. An unknown function id is left to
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

class TradeFunds {
    /**
     * On-exchange funds open for subscription or purchase: code, name, market (1021), net value,
     * risk level (1 low .. 5 high), 1 while in its subscription period (认购) else 0 (申购/赎回).
     */
    static final String[][] EXCHANGE_FUNDS = {
            {"510050", "50ETF", "1", "2.650", "3", "0"},
            {"501018", "原油LOF", "1", "1.120", "5", "0"},
            {"159901", "深100ETF", "2", "3.980", "3", "0"},
            {"510990", "新发ETF", "1", "1.000", "3", "1"},
    };

    /**
     * Open-end funds sold through the broker: code, name, net value, risk level (R1 .. R5 with its
     * name), kind, state (1338: 01 subscription period, 11 purchase and redemption), company
     * code, minimum amount, kind number of the filter (1395).
     */
    static final String[][] OPEN_FUNDS = {
            {"000101", "示例成长混合", "1.2345", "R3(中风险)", "混合型", "11", "80001", "100", "2"},
            {"000102", "示例货币A", "1.0000", "R1(低风险)", "货币型", "11", "80001", "1", "3"},
            {"000103", "示例科技股票", "0.9876", "R4(中高风险)", "股票型", "11", "80002", "1000", "1"},
            {"000104", "示例新发债券", "1.0000", "R2(中低风险)", "债券型", "01", "80002", "100", "4"},
    };

    /** Fund companies: code, name, 1 when the test account has an account with it. */
    static final String[][] COMPANIES = {
            {"80001", "示例基金管理有限公司", "1"},
            {"80002", "样例基金有限公司", "0"},
            // the transfer agent of the 余额增值 (cash sweep) fund: an account with it signs the account up
            {"98001", "深市TA", "0"},
    };

    /**
     * The kinds a product list can be filtered by (the 1395 group of the filter side bar); the
     * screen starts on 0, all kinds, when the group offers it after another.
     */
    static final String KINDS = "1395|基金类型|1:股票型,2:混合型,3:货币型,4:债券型,0:全部";

    /** The risk level the test account was evaluated at (1 .. 5). */
    static final int ACCOUNT_RISK = 3;

    /** One fund order: its number, kind (1026), code, name, amount or shares, state. */
    static class FundOrder {
        String no;
        String date;
        String time;
        int kind;
        String code;
        String name;
        String market;
        BigDecimal amount;
        /** 0 reported (cancellable), 2 cancelled. */
        int state;
    }

    /** One auto-investment plan. */
    static class Plan {
        String no;
        String id;
        String[] fund;
        BigDecimal amount;
        /** 1398: 1 weekly, 0 monthly; 1397 the day of the week or month. */
        String period;
        String day;
        String start;
        String end;
        /** 6317: 1 up to a total amount (6318), 2 a number of times (6319), 0 until the end date. */
        String endType;
        String endAmount;
        String endTimes;
        BigDecimal invested = BigDecimal.ZERO;
        /** 1 running, 2 stopped. */
        int state = 1;
    }

    /** The fund side of one trade account. */
    static class Funds {
        final List<FundOrder> orders = new ArrayList<>();
        /** Fund code to shares held; the account holds 1000 shares of 原油LOF bought on the exchange before. */
        final Map<String, BigDecimal> shares = new LinkedHashMap<>();

        Funds() {
            shares.put("501018", new BigDecimal("1000"));
        }
        final List<Plan> plans = new ArrayList<>();
        /** The fund companies the account opened an account with here (11918). */
        final java.util.Set<String> opened = new java.util.HashSet<>();
        /** The suitability matches recorded for the account's fund orders (22010). */
        final List<String> matches = new ArrayList<>();
    }

    private final Map<TradeBook.Account, Funds> accounts = new IdentityHashMap<>();
    private int nextOrder = 1;
    private int nextPlan = 1;

    /** The reply to {@code f}, or null when this back office does not offer it. */
    String handle(String f, TradeBook.Account a, Map<String, String> q) {
        switch (f) {
            case "22028":
                return riskMatch(f, q);
            case "12018":
                return exchangeEntrust(f, a, q);
            case "12896":
                // the LOF page's order: 1026 1 认购, 2 申购, 3 赎回 (12018's 2, 0, 1)
                Map<String, String> order = new LinkedHashMap<>(q);
                order.put("1026", "1".equals(q.get("1026")) ? "2" : "2".equals(q.get("1026")) ? "0" : "3".equals(q.get("1026")) ? "1" : "");
                return exchangeEntrust(f, a, order);
            case "22034":
                return kinds(f);
            case "11916":
                return products(f, q);
            case "11924":
                return company(f, a, q);
            case "11918":
                return openAccount(f, a, q);
            case "12898":
                // without 1026: the fund companies as registrars (the new interface's 11924)
                return q.containsKey("1026") ? null : companyAccounts(f, a, q);
            case "12052":
                return customer(f, a);
            case "11906":
                return holdings(f, a, q);
            case "11900":
                return openEntrust(f, a, q);
            case "12082":
                return addPlan(f, a, q);
            case "12086":
                return plans(f, a, q);
            case "12084":
                return stopPlan(f, a, q);
            case "22010":
                // 1026 10: the record of a fund order's suitability match (1273: contract, account,
                // name, code, risk level, kind, term, each ending in |), kept with the account
                return "10".equals(q.get("1026")) ? recordMatch(f, a, q) : null;
            case "12298":
                // the trade menu's 余额增值 (1552 sent): 1011 1 signed up, 0 not yet
                return q.containsKey("1552") ? dailyEarning(f, a) : null;
            default:
                return null;
        }
    }

    private Funds funds(TradeBook.Account a) {
        Funds s = accounts.get(a);
        if (s == null) {
            s = new Funds();
            accounts.put(a, s);
        }
        return s;
    }

    /** True for the code of a fund this back office sells (the suitability check of 22012). */
    static boolean isFund(Map<String, String> q) {
        String code = q.getOrDefault("1036", "");
        return exchangeFund(code) != null || openFund(code) != null;
    }

    private static String[] openFund(String code) {
        for (String[] fund : OPEN_FUNDS) {
            if (fund[0].equals(code == null ? "" : code.trim())) {
                return fund;
            }
        }
        return null;
    }

    private static String[] companyOf(String code) {
        for (String[] c : COMPANIES) {
            if (c[0].equals(code == null ? "" : code.trim())) {
                return c;
            }
        }
        return null;
    }

    private static long number(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (Exception e) {
            return -1;
        }
    }

    private static String[] exchangeFund(String code) {
        for (String[] fund : EXCHANGE_FUNDS) {
            if (fund[0].equals(code == null ? "" : code.trim())) {
                return fund;
            }
        }
        return null;
    }

    private static BigDecimal decimal(String s) {
        try {
            return new BigDecimal(s.trim());
        } catch (Exception e) {
            return null;
        }
    }

    private static String money(BigDecimal v) {
        return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static BigDecimal available(TradeBook.Account a) {
        return a.balance.subtract(a.frozen);
    }

    private FundOrder order(TradeBook.Account a, int kind, String code, String name, String market, BigDecimal amount) {
        Date now = new Date();
        FundOrder o = new FundOrder();
        o.no = "F" + nextOrder++;
        o.date = new SimpleDateFormat("yyyyMMdd").format(now);
        o.time = new SimpleDateFormat("HHmmss").format(now);
        o.kind = kind;
        o.code = code;
        o.name = name;
        o.market = market;
        o.amount = amount;
        funds(a).orders.add(o);
        return o;
    }

    // ------------------------------------------------------------------ on-exchange funds

    /**
     * 22028: whether the fund's risk suits the account before an on-exchange order: 6001 = 2 when
     * the fund's level is above the account's evaluation (the screen then warns), else 1.
     */
    private String riskMatch(String f, Map<String, String> q) {
        String[] fund = exchangeFund(q.get("1036"));
        if (fund == null) {
            return new TradeBook.Reply(f, TradeBook.REFUSED, "基金代码不存在").text();
        }
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, null);
        Map<String, String> row = r.row();
        row.put("6001", Integer.parseInt(fund[4]) > ACCOUNT_RISK ? "2" : "1");
        row.put("1036", fund[0]);
        row.put("1037", fund[1]);
        return r.text();
    }

    /**
     * 12018: an on-exchange fund order; 1026 = 2 subscription (认购, only in the subscription
     * period), 0 purchase (申购), both with the money amount in 1040, which leaves the available
     * funds; 1 redemption (赎回) of the shares in 1040.
     */
    private String exchangeEntrust(String f, TradeBook.Account a, Map<String, String> q) {
        String[] fund = exchangeFund(q.get("1036"));
        if (fund == null) {
            return new TradeBook.Reply(f, TradeBook.REFUSED, "基金代码不存在").text();
        }
        String kind = q.getOrDefault("1026", "");
        BigDecimal amount = decimal(q.getOrDefault("1040", ""));
        if (amount == null || amount.signum() <= 0) {
            return new TradeBook.Reply(f, TradeBook.REFUSED, "委托数量错误").text();
        }
        boolean inSubscription = "1".equals(fund[5]);
        if ("2".equals(kind) || "0".equals(kind)) {
            if ("2".equals(kind) != inSubscription) {
                return new TradeBook.Reply(f, TradeBook.REFUSED,
                        inSubscription ? "该基金处于认购期，不能申购" : "该基金不在认购期").text();
            }
            if (amount.compareTo(available(a)) > 0) {
                return new TradeBook.Reply(f, TradeBook.REFUSED, "可用资金不足").text();
            }
            a.balance = a.balance.subtract(amount);
        } else if ("1".equals(kind)) {
            BigDecimal held = funds(a).shares.getOrDefault(fund[0], BigDecimal.ZERO);
            if (amount.compareTo(held) > 0) {
                return new TradeBook.Reply(f, TradeBook.REFUSED, "可赎回份额不足").text();
            }
            funds(a).shares.put(fund[0], held.subtract(amount));
        } else {
            return new TradeBook.Reply(f, TradeBook.REFUSED, "委托类别错误").text();
        }
        FundOrder o = order(a, Integer.parseInt(kind), fund[0], fund[1], fund[2], amount);
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, "委托已提交");
        r.row().put("1042", o.no);
        return r.text();
    }

    /** 11102 about an on-exchange fund: its name, market, the account's shareholder account there and net value. */
    static boolean isExchange(Map<String, String> q) {
        return exchangeFund(q.get("1036")) != null;
    }

    String exchangeInfo(String f, TradeBook.Account a, Map<String, String> q) {
        String[] fund = exchangeFund(q.get("1036"));
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, null);
        Map<String, String> row = r.row();
        row.put("1036", fund[0]);
        row.put("1037", fund[1]);
        row.put("1021", fund[2]);
        row.put("1019", TradeBook.holder(a, fund[2]));
        row.put("1181", fund[3]);
        return r.text();
    }

    /** 12124 of the LOF page about an on-exchange fund: 1026 73 认购, 74 申购, 75 赎回. */
    static boolean isExchangeLimit(Map<String, String> q) {
        return isExchange(q) && q.getOrDefault("1026", "").matches("7[345]");
    }

    /** The most that can be redeemed (1462, shares held) or paid (the available funds, also 1078). */
    String exchangeLimit(String f, TradeBook.Account a, Map<String, String> q) {
        String[] fund = exchangeFund(q.get("1036"));
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, null);
        Map<String, String> row = r.row();
        row.put("1462", "75".equals(q.get("1026"))
                ? funds(a).shares.getOrDefault(fund[0], BigDecimal.ZERO).setScale(0, RoundingMode.DOWN).toPlainString()
                : money(available(a)));
        row.put("1078", money(available(a)));
        return r.text();
    }

    /**
     * 22012 for a fund: the suitability check before a fund order or plan; a fund this back office
     * sells suits the test account (6040 -1 nothing to sign, 1796 2 go on to the trade check, 6226
     * 1 trading allowed, 6221 0 no further risk step).
     */
    String suitability(String f, Map<String, String> q) {
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, null);
        Map<String, String> row = r.row();
        row.put("6040", "-1");
        row.put("1796", "2");
        row.put("6226", "1");
        row.put("6221", "0");
        row.put("1396", "1");
        return r.text();
    }

    // ------------------------------------------------------------------ open-end funds

    /** 22034: the groups of the product filter, one a row (1208). */
    private String kinds(String f) {
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, null);
        r.row().put("1208", KINDS);
        return r.text();
    }

    private static void putFund(Map<String, String> row, String[] fund) {
        String[] company = companyOf(fund[6]);
        row.put("1090", fund[0]);
        row.put("1091", fund[1]);
        row.put("1094", fund[2]);
        row.put("1336", fund[3]);
        row.put("1323", String.valueOf(fund[3].charAt(1)));
        row.put("1261", fund[4]);
        row.put("1338", fund[5]);
        row.put("1115", fund[6]);
        row.put("1089", company[1]);
        row.put("1251", fund[7]);
        row.put("1255", "0");
        row.put("1256", "前端收费");
    }

    /**
     * 11916: the products, or the one of code 1090; 3254 may filter by kind ("1395:k,..|", k 0
     * all); rows from 1206, at most 1277.
     */
    private String products(String f, Map<String, String> q) {
        String code = q.getOrDefault("1090", "").trim();
        String filter = q.getOrDefault("3254", "");
        String kind = "0";
        int at = filter.indexOf("1395:");
        if (at >= 0) {
            kind = filter.substring(at + 5).split(",")[0];
        }
        List<String[]> list = new ArrayList<>();
        for (String[] fund : OPEN_FUNDS) {
            if ((code.isEmpty() || fund[0].startsWith(code)) && ("0".equals(kind) || fund[8].equals(kind))) {
                list.add(fund);
            }
        }
        long start = Math.max(0, number(q.getOrDefault("1206", "0")));
        long count = number(q.getOrDefault("1277", ""));
        int from = (int) Math.min(start, list.size());
        int to = count <= 0 ? list.size() : (int) Math.min(list.size(), from + count);
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, null);
        for (String[] fund : list.subList(from, to)) {
            putFund(r.row(), fund);
        }
        return r.put("1289", list.size()).text();
    }

    /** Whether the account has an account with the fund company of this code. */
    private boolean hasAccount(TradeBook.Account a, String code) {
        String[] company = companyOf(code);
        return company != null && ("1".equals(company[2]) || funds(a).opened.contains(company[0]));
    }

    /**
     * 11924: the fund company 1115 (all of them when 1115 is not sent) and whether the account has
     * an account with it (1944).
     */
    private String company(String f, TradeBook.Account a, Map<String, String> q) {
        String code = q.getOrDefault("1115", "").trim();
        String[] company = companyOf(code);
        if (company == null && !code.isEmpty()) {
            return new TradeBook.Reply(f, TradeBook.REFUSED, "基金公司不存在").text();
        }
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, null);
        for (String[] c : COMPANIES) {
            if (company == null || company == c) {
                Map<String, String> row = r.row();
                row.put("1115", c[0]);
                row.put("1089", c[1]);
                row.put("1944", hasAccount(a, c[0]) ? "1" : "0");
            }
        }
        return r.text();
    }

    /**
     * 12898: the fund companies (6110 one of them) with whether the account has an account there
     * (1944), under both their registrar (6110, 3195) and company (1115, 1089) fields; 1011 = 1
     * only those it has.
     */
    private String companyAccounts(String f, TradeBook.Account a, Map<String, String> q) {
        String code = q.getOrDefault("6110", "").trim();
        if (!code.isEmpty() && companyOf(code) == null) {
            return new TradeBook.Reply(f, TradeBook.REFUSED, "基金公司不存在").text();
        }
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, null);
        for (String[] c : COMPANIES) {
            boolean has = hasAccount(a, c[0]);
            if ((!code.isEmpty() && !code.equals(c[0])) || ("1".equals(q.get("1011")) && !has)) {
                continue;
            }
            Map<String, String> row = r.row();
            row.put("6110", c[0]);
            row.put("3195", c[1]);
            row.put("1115", c[0]);
            row.put("1089", c[1]);
            row.put("1944", has ? "1" : "0");
        }
        return r.put("1289", r.rows.size()).text();
    }

    /** 12052: what the form of a fund account opening is filled with: the customer's name. */
    private String customer(String f, TradeBook.Account a) {
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, null);
        r.row().put("1182", a.name);
        return r.text();
    }

    /** 11918: opens an account with the fund company 1115, once; 1042 the fund account number. */
    private String openAccount(String f, TradeBook.Account a, Map<String, String> q) {
        String[] company = companyOf(q.get("1115"));
        if (company == null) {
            return new TradeBook.Reply(f, TradeBook.REFUSED, "基金公司不存在").text();
        }
        if (hasAccount(a, company[0])) {
            return new TradeBook.Reply(f, TradeBook.REFUSED, "已开通该基金公司账户").text();
        }
        if (q.getOrDefault("1182", "").trim().isEmpty()) {
            return new TradeBook.Reply(f, TradeBook.REFUSED, "请填写姓名").text();
        }
        funds(a).opened.add(company[0]);
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, "开户成功");
        r.row().put("1042", company[0] + a.id);
        return r.text();
    }

    private String recordMatch(String f, TradeBook.Account a, Map<String, String> q) {
        String fields = q.getOrDefault("1273", "");
        if (openFund(fields.split("\\|")[0]) == null) {
            return new TradeBook.Reply(f, TradeBook.REFUSED, "基金代码不存在").text();
        }
        funds(a).matches.add(fields);
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, null);
        r.row().put("1208", "适当性匹配已留痕");
        return r.text();
    }

    /** 12298 of the trade menu: signed up for 余额增值 once the account has an account with 深市TA. */
    private String dailyEarning(String f, TradeBook.Account a) {
        boolean signed = false;
        for (String[] c : COMPANIES) {
            signed |= "深市TA".equals(c[1]) && hasAccount(a, c[0]);
        }
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, null);
        r.row().put("1011", signed ? "1" : "0");
        return r.text();
    }

    /** 11906: the open-end funds held (all, or the one of code 1090), rows from 1206. */
    private String holdings(String f, TradeBook.Account a, Map<String, String> q) {
        String code = q.getOrDefault("1090", "").trim();
        List<String[]> list = new ArrayList<>();
        for (Map.Entry<String, BigDecimal> e : funds(a).shares.entrySet()) {
            String[] fund = openFund(e.getKey());
            if (fund != null && e.getValue().signum() > 0 && (code.isEmpty() || code.equals(fund[0]))) {
                list.add(fund);
            }
        }
        long start = Math.max(0, number(q.getOrDefault("1206", "0")));
        long count = number(q.getOrDefault("1277", ""));
        int from = (int) Math.min(start, list.size());
        int to = count <= 0 ? list.size() : (int) Math.min(list.size(), from + count);
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, null);
        for (String[] fund : list.subList(from, to)) {
            BigDecimal shares = funds(a).shares.get(fund[0]);
            Map<String, String> row = r.row();
            putFund(row, fund);
            row.put("1092", shares.setScale(2, RoundingMode.HALF_UP).toPlainString());
            row.put("1098", shares.setScale(2, RoundingMode.HALF_UP).toPlainString());
            row.put("1060", shares.setScale(2, RoundingMode.HALF_UP).toPlainString());
            row.put("1065", money(shares.multiply(new BigDecimal(fund[2]))));
        }
        return r.put("1289", list.size()).text();
    }

    /**
     * The checks an order or plan for an open-end fund passes: the fund exists, the account has an
     * account with its company and the amount is at least the fund's minimum; null when it passes.
     */
    private String refusal(TradeBook.Account a, String[] fund, BigDecimal amount) {
        if (fund == null) {
            return "基金代码不存在";
        }
        if (!hasAccount(a, fund[6])) {
            return "未开通该基金公司账户";
        }
        if (amount == null || amount.compareTo(new BigDecimal(fund[7])) < 0) {
            return "金额低于最低限额" + fund[7] + "元";
        }
        return null;
    }

    /**
     * 11900: an open-end fund order of 1093 yuan; 1088 = 0 subscription (in the subscription
     * period), 1 purchase, 2 redemption of 1092 shares. Orders are confirmed at once at today's
     * net value (no separate confirmation day here): the money leaves the account and the shares
     * are held, or the shares go and the money comes in.
     */
    private String openEntrust(String f, TradeBook.Account a, Map<String, String> q) {
        if ("2".equals(q.get("1088"))) {
            return redeem(f, a, q);
        }
        String[] fund = openFund(q.get("1090"));
        BigDecimal amount = decimal(q.getOrDefault("1093", ""));
        String refused = refusal(a, fund, amount);
        String kind = q.getOrDefault("1088", "");
        if (refused == null && !("0".equals(kind) ? "01" : "11").equals(fund[5])) {
            refused = "0".equals(kind) ? "该基金不在认购期" : "该基金当前不能申购";
        }
        if (refused == null && amount.compareTo(available(a)) > 0) {
            refused = "可用资金不足";
        }
        if (refused != null) {
            return new TradeBook.Reply(f, TradeBook.REFUSED, refused).text();
        }
        a.balance = a.balance.subtract(amount);
        BigDecimal held = funds(a).shares.getOrDefault(fund[0], BigDecimal.ZERO);
        funds(a).shares.put(fund[0], held.add(amount.divide(new BigDecimal(fund[2]), 2, RoundingMode.DOWN)));
        FundOrder o = order(a, Integer.parseInt(kind), fund[0], fund[1], "", amount);
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, "委托已提交");
        r.row().put("1042", o.no);
        return r.text();
    }

    /** 11900 with 1088 = 2: the shares 1092 of a fund held are sold back at today's net value. */
    private String redeem(String f, TradeBook.Account a, Map<String, String> q) {
        String[] fund = openFund(q.get("1090"));
        BigDecimal shares = decimal(q.getOrDefault("1092", ""));
        if (fund == null) {
            return new TradeBook.Reply(f, TradeBook.REFUSED, "基金代码不存在").text();
        }
        BigDecimal held = funds(a).shares.getOrDefault(fund[0], BigDecimal.ZERO);
        if (shares == null || shares.signum() <= 0) {
            return new TradeBook.Reply(f, TradeBook.REFUSED, "赎回份额错误").text();
        }
        if (shares.compareTo(held) > 0) {
            return new TradeBook.Reply(f, TradeBook.REFUSED, "可赎回份额不足").text();
        }
        funds(a).shares.put(fund[0], held.subtract(shares));
        a.balance = a.balance.add(shares.multiply(new BigDecimal(fund[2])).setScale(2, RoundingMode.DOWN));
        FundOrder o = order(a, 2, fund[0], fund[1], "", shares);
        String message = "赎回委托已提交，合同号：" + o.no;
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, message);
        Map<String, String> row = r.row();
        row.put("1042", o.no);
        row.put("1208", message);
        return r.text();
    }

    // ------------------------------------------------------------------ auto-investment

    /**
     * 12082: a new auto-investment plan of 1093 yuan for fund 1090, every week (1398 = 1) or month
     * on day 1397, from 1022, ending by 6317; 1411 = 1 changes plan 1028 instead.
     */
    private String addPlan(String f, TradeBook.Account a, Map<String, String> q) {
        String[] fund = openFund(q.get("1090"));
        BigDecimal amount = decimal(q.getOrDefault("1093", ""));
        String refused = refusal(a, fund, amount);
        if (refused == null && !"11".equals(fund[5])) {
            refused = "该基金当前不能定投";
        }
        long day = number(q.getOrDefault("1397", ""));
        boolean weekly = "1".equals(q.get("1398"));
        if (refused == null && (day < 1 || day > (weekly ? 5 : 28))) {
            refused = "定投日期错误";
        }
        Plan p = null;
        if (refused == null && "1".equals(q.get("1411"))) {
            for (Plan each : funds(a).plans) {
                if (each.id.equals(q.get("1028")) && each.state == 1) {
                    p = each;
                }
            }
            if (p == null) {
                refused = "定投计划不存在";
            }
        }
        if (refused != null) {
            return new TradeBook.Reply(f, TradeBook.REFUSED, refused).text();
        }
        if (p == null) {
            p = new Plan();
            p.id = String.valueOf(nextPlan);
            p.no = "D" + nextPlan++;
            p.start = q.getOrDefault("1022", "");
            funds(a).plans.add(p);
        }
        p.fund = fund;
        p.amount = amount;
        p.period = weekly ? "1" : "0";
        p.day = String.valueOf(day);
        p.end = q.getOrDefault("1023", "");
        p.endType = q.getOrDefault("6317", "");
        p.endAmount = q.getOrDefault("6318", "");
        p.endTimes = q.getOrDefault("6319", "");
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, "定投计划已提交");
        Map<String, String> row = r.row();
        row.put("1042", p.no);
        row.put("1028", p.id);
        return r.text();
    }

    /** 12086: the plans running (1010 = 1) or stopped (2) that started within 1022 .. 1023. */
    private String plans(String f, TradeBook.Account a, Map<String, String> q) {
        int state = "2".equals(q.get("1010")) ? 2 : 1;
        String from = q.getOrDefault("1022", "");
        String to = q.getOrDefault("1023", "");
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, null);
        int n = 0;
        for (Plan p : funds(a).plans) {
            if (p.state != state || (!from.isEmpty() && p.start.compareTo(from) < 0)
                    || (!to.isEmpty() && p.start.compareTo(to) > 0)) {
                continue;
            }
            n++;
            Map<String, String> row = r.row();
            row.put("1090", p.fund[0]);
            row.put("1091", p.fund[1]);
            row.put("1115", p.fund[6]);
            row.put("1042", p.no);
            row.put("1028", p.id);
            row.put("1038", p.start);
            row.put("1022", p.start);
            row.put("1023", p.end);
            row.put("1093", money(p.amount));
            row.put("2282", money(p.amount));
            row.put("6315", money(p.invested));
            row.put("1398", p.period);
            row.put("1397", p.day);
            row.put("6317", p.endType);
            row.put("6318", p.endAmount);
            row.put("6319", p.endTimes);
        }
        return r.put("1289", n).text();
    }

    /** 12084: plan 1042 of fund 1090 stops; it then lists among the stopped plans. */
    private String stopPlan(String f, TradeBook.Account a, Map<String, String> q) {
        for (Plan p : funds(a).plans) {
            if (p.no.equals(q.get("1042")) && p.fund[0].equals(q.get("1090"))) {
                if (p.state != 1) {
                    return new TradeBook.Reply(f, TradeBook.REFUSED, "定投计划已终止").text();
                }
                p.state = 2;
                TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, "定投计划已终止");
                r.row().put("1042", p.no);
                return r.text();
            }
        }
        return new TradeBook.Reply(f, TradeBook.REFUSED, "定投计划不存在").text();
    }
}
