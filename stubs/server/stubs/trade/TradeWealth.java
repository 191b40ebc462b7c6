/*
 * Stand-in for the broker's wealth back office behind stubs.trade.TradeBook: the investor's risk
 * evaluation (the question bank, the score and level an answer sheet earns, the level query,
 * the OTC evaluations made under each OTC institution and their query, the wealth registrars
 * with the accounts opened there),
 * the money-market funds (subscription, purchase and redemption orders, the cancellable orders,
 * each account's fund shares), the wealth products (the products on sale, subscription and
 * purchase orders, their cancellation, the shares held) and the cash treasure contract (its state
 * and the funds it keeps back from the sweep, its signing and unsigning, subscriptions and
 * redemptions, the banks it pays out to, the withdrawals booked for a later day, the agreements
 * signed in one go and their list, the quick cash agreement, the quick cash paid out to the
 * bank at once and what the contract holds frozen). Works on the same in-memory accounts as
 * TradeBook: a purchase takes its amount from the account's funds, a redemption gives it back;
 * an unknown function id is left to TradeBook, which refuses it.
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

class TradeWealth {
    /** The risk questions: text, then the options; option n scores n points. */
    static final String[][] QUESTIONS = {
            {"您的年龄是？", "60岁以上", "45-60岁", "30-45岁", "30岁以下"},
            {"您的投资经验有多长？", "没有经验", "1年以内", "1-5年", "5年以上"},
            {"您能承受的最大亏损是？", "不能亏损", "10%以内", "10%-30%", "30%以上"},
    };

    /** The levels by the lowest score that reaches them: score, level. */
    static final String[][] LEVELS = {{"11", "积极型"}, {"8", "稳健型"}, {"5", "谨慎型"}, {"0", "保守型"}};

    /** The money-market funds: code, name, market (1021), net value. */
    static final String[][] MONEY_FUNDS = {
            {"519800", "现金增利货币A", "1", "1.0000"},
            {"519801", "稳利货币B", "1", "1.0000"},
    };

    /**
     * The wealth products: code, name, TA serial (6003), lowest amount, increment, net value, the
     * expected annual rate (1043), the term in days (2373), the stage (2348), the risk level (1250).
     */
    static final String[][] PRODUCTS = {
            {"880001", "稳盈理财一号", "TA01", "50000", "1000", "1.0000", "0.0420", "180", "认购期", "R2"},
            {"880002", "季季享理财", "TA01", "10000", "1000", "1.0250", "0.0350", "90", "开放期", "R3"},
    };

    /**
     * The cash treasure product each account's contract sweeps its funds into: code, name, its
     * registrar's code (1115) and name (1089), net value.
     */
    static final String[] CASH_TREASURE = {"970001", "现金宝", "98", "现金宝登记公司", "1.0000"};

    /** The cash treasure's agreements, in the order of CashContract.signed, then the quick cash agreement. */
    static final String[] AGREEMENTS = {"电子合同", "TA账户", "电子签名", CASH_TREASURE[1], "快取业务协议"};

    /** The wealth registrars (理财 institutions, 6110 / 3195): the wealth products' TA and the cash treasure's. */
    static final String[][] REGISTRARS = {{"TA01", "示例理财登记中心"}, {CASH_TREASURE[2], CASH_TREASURE[3]}};

    /**
     * An account's cash treasure contract: number, state (0 normal, 1 paused), funds kept back.
     * Its shares are the account's available funds above the amount kept back, one yuan a share.
     */
    static class CashContract {
        String no;
        String state = "0";
        BigDecimal reserve = BigDecimal.ZERO;
        String reserveDate = "";
        /** The withdrawals booked (12312): number, bank, amount, date, state (0 booked, 2 cancelled). */
        final List<String[]> appointments = new ArrayList<>();
        /**
         * The agreements signed (12962), in the order of its 6155 flags: the electronic contract
         * (1863), the TA account (6040), the electronic signature (6154), the cash treasure itself
         * (6041, also signed by 12296 and ended by 12306).
         */
        final boolean[] signed = new boolean[4];
        /** The quick cash agreement (6156), signed with 12380 after 12376 with 1026 = 7. */
        boolean quickCashSigned;
        /**
         * The orders (12888 quick cash, 22030 subscription, 12492 redemption): number, date, time,
         * amount, business (1027), state (1043).
         */
        final List<String[]> quickCash = new ArrayList<>();
    }

    /** An account's risk evaluation: its level, score and date. */
    static class Risk {
        String level;
        int score;
        String date;
    }

    /** One money-fund order: 1026 = 0 purchase, 1 redemption, 2 subscription. */
    static class FundOrder {
        String no;
        String date;
        String time;
        String[] fund;
        String holder;
        int type;
        BigDecimal amount;
        /** 0 waiting for the fund's confirmation, 2 cancelled. */
        int state;
    }

    private final Map<TradeBook.Account, Risk> risks = new IdentityHashMap<>();
    /** The OTC evaluations (12186 naming an institution, 6110) of each account, by institution. */
    private final Map<TradeBook.Account, Map<String, Risk>> otcRisks = new IdentityHashMap<>();
    /** The wealth registrars each account opened an account with (12900). */
    private final Map<TradeBook.Account, java.util.Set<String>> registrarAccounts = new IdentityHashMap<>();
    private final Map<TradeBook.Account, Map<String, BigDecimal>> shares = new IdentityHashMap<>();
    private final Map<TradeBook.Account, List<FundOrder>> fundOrders = new IdentityHashMap<>();
    private final Map<TradeBook.Account, List<FundOrder>> productOrders = new IdentityHashMap<>();
    private int nextFundOrder = 1;
    private int nextProductOrder = 1;
    private final Map<TradeBook.Account, CashContract> cashContracts = new IdentityHashMap<>();
    /** The bank-transfer back office: the quick cash lands in the account's bank. */
    private final TradeJobs jobs;

    TradeWealth(TradeJobs jobs) {
        this.jobs = jobs;
    }

    /** The reply to {@code f}, or null when this back office does not offer it. */
    String handle(String f, TradeBook.Account a, Map<String, String> q) {
        switch (f) {
            case "12184":
                return questions(f);
            case "12186":
                return evaluate(f, a, q);
            case "12282":
                return riskLevel(f, a);
            case "12996":
                return otcRiskLevels(f, a);
            case "12898":
                // 1026 = 1: the wealth registrars; the fund companies and the OTC registrars are other desks'
                return "1".equals(q.get("1026")) ? registrars(f, a, q) : null;
            case "12900":
                return "1".equals(q.get("1026")) ? openRegistrar(f, a, q) : null;
            case "12342":
                return fundEntrust(f, a, q);
            case "12344":
                return fundOrderList(f, a);
            case "12348":
                return fundCancel(f, a, q);
            case "12300":
                return cashContract(f, a);
            case "12304":
                return cashState(f, a, q);
            case "12308":
                return cashReserve(f, a, q);
            case "12092":
                return cashBanks(f);
            case "12296":
                return cashOpen(f, a, q);
            case "12306":
                return cashClose(f, a, q);
            case "12298":
                // the trade menu's 余额增值 (1552 sent) is the funds desk's
                return q.containsKey("1552") ? null : cashFrozen(f, a);
            case "12302":
                return cashSigned(f, a);
            case "22030":
                return cashSubscribe(f, a, q);
            case "12492":
                return cashRedeem(f, a, q);
            case "12008":
                return cashRedeemCancel(f, a, q);
            case "12318":
                return cashWithdrawable(f, a);
            case "12376":
                // 1026 = 7: the quick cash agreement; other kinds are the agreements desk's
                return "7".equals(q.get("1026")) ? quickCashAgreement(f, a) : null;
            case "12380":
                return "7".equals(q.get("1864")) ? quickCashSign(f, a, q) : null;
            case "12312":
                return "2".equals(q.get("1026")) ? cashAppointmentCancel(f, a, q)
                        : "1".equals(q.get("1026")) ? cashAppointmentChange(f, a, q) : cashAppointment(f, a, q);
            case "12316":
                return cashAppointmentCancel(f, a, q);
            case "12314":
                return cashAppointments(f, a);
            case "12796":
                return cashSignState(f, a);
            case "12962":
                return cashSign(f, a, q);
            case "12294":
                return cashProduct(f);
            case "12310":
                return cashShares(f, a);
            case "12888":
                return quickCash(f, a, q);
            case "12976":
            case "12454":
            case "12456":
            case "12520":
                // the orders (12454), those dealt (12456), the quick cash (12976) and the
                // redemptions still to be cancelled (12520), within 1022-1023 when given
                return quickCashList(f, a, q);
            case "12604":
                return products(f, q);
            case "12606":
                return productEntrust(f, a, q);
            case "12608":
                return productCancel(f, a, q);
            case "12610":
                return productShares(f, a);
            case "12612":
                return productFunds(f, a, q);
            case "12614":
            case "12618":
            case "12616":
                return productOrderList(f, a, "12616".equals(f));
            case "12620":
            case "12624":
            case "12626":
                // deals and delivery notes: an order is dealt when the product confirms it, which
                // no order here has reached yet
                return new TradeBook.Reply(f, TradeBook.OK, null).put("1289", 0).text();
            default:
                return null;
        }
    }

    /** Whether the message names one of the money-market funds or wealth products (1036). */
    static boolean isFund(Map<String, String> q) {
        return moneyFund(q.get("1036")) != null || product(q.get("1036")) != null;
    }

    /** Whether the message names the cash treasure product (1036), as its suitability check does. */
    static boolean isCashTreasure(Map<String, String> q) {
        return CASH_TREASURE[0].equals(q.get("1036"));
    }

    private static String[] product(String code) {
        for (String[] p : PRODUCTS) {
            if (p[0].equals(code)) {
                return p;
            }
        }
        return null;
    }

    private static String[] moneyFund(String code) {
        for (String[] m : MONEY_FUNDS) {
            if (m[0].equals(code)) {
                return m;
            }
        }
        return null;
    }

    private static String today() {
        return new SimpleDateFormat("yyyyMMdd").format(new Date());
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

    private static String holder(TradeBook.Account a, String market) {
        for (String[] h : a.holders) {
            if (h[0].equals(market)) {
                return h[1];
            }
        }
        return "";
    }

    // ------------------------------------------------------------------ risk evaluation

    /** 12184: the questions, one row each (1673 number, 1360 text, 1381 option count, 1361… options). */
    private String questions(String f) {
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, null);
        for (int i = 0; i < QUESTIONS.length; i++) {
            Map<String, String> row = r.row();
            row.put("1673", String.valueOf(i + 1));
            row.put("1360", QUESTIONS[i][0]);
            row.put("1381", String.valueOf(QUESTIONS[i].length - 1));
            row.put("1672", "0");
            for (int j = 1; j < QUESTIONS[i].length; j++) {
                row.put(String.valueOf(1360 + j), QUESTIONS[i][j]);
            }
        }
        return r.text();
    }

    /**
     * 12186: the answer sheet 1333 ("1,;3,;2,;": the options picked, question by question) earns
     * the sum of the option numbers; the level follows from the score (1336 level, 1322 score).
     * It is the account's level, or, when it names an OTC institution (6110), the level there.
     */
    private String evaluate(String f, TradeBook.Account a, Map<String, String> q) {
        String[] answers = q.getOrDefault("1333", "").split(";");
        if (answers.length != QUESTIONS.length) {
            return new TradeBook.Reply(f, TradeBook.REFUSED, "请完成全部题目").text();
        }
        int score = 0;
        for (int i = 0; i < answers.length; i++) {
            String picked = answers[i].split(",")[0].trim();
            int option;
            try {
                option = Integer.parseInt(picked);
            } catch (NumberFormatException e) {
                option = 0;
            }
            if (option < 1 || option >= QUESTIONS[i].length) {
                return new TradeBook.Reply(f, TradeBook.REFUSED, "第" + (i + 1) + "题答案无效").text();
            }
            score += option;
        }
        Risk risk = new Risk();
        risk.score = score;
        risk.date = today();
        for (String[] level : LEVELS) {
            if (score >= Integer.parseInt(level[0])) {
                risk.level = level[1];
                break;
            }
        }
        String institution = q.getOrDefault("6110", "");
        if (institution.isEmpty()) {
            risks.put(a, risk);
        } else {
            otcRisks.computeIfAbsent(a, k -> new LinkedHashMap<>()).put(institution, risk);
        }
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, null);
        Map<String, String> row = r.row();
        row.put("1336", risk.level);
        row.put("1322", String.valueOf(score));
        return r.text();
    }

    /** 12282: the account's level (1580 = 1 evaluated), its date and expiry (two years on). */
    private String riskLevel(String f, TradeBook.Account a) {
        Risk risk = risks.get(a);
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, null);
        Map<String, String> row = r.row();
        if (risk == null) {
            row.put("1580", "0");
            row.put("1336", "");
            return r.text();
        }
        row.put("1580", "1");
        row.put("1336", risk.level);
        row.put("1322", String.valueOf(risk.score));
        row.put("1351", risk.date);
        row.put("1337", String.valueOf(Integer.parseInt(risk.date) + 20000));
        return r.text();
    }

    /** 12996: the OTC evaluations, one row an institution (6110) with its level, score, date and expiry. */
    private String otcRiskLevels(String f, TradeBook.Account a) {
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, null);
        for (Map.Entry<String, Risk> e : otcRisks.getOrDefault(a, new LinkedHashMap<>()).entrySet()) {
            Map<String, String> row = r.row();
            row.put("6110", e.getKey());
            row.put("1336", e.getValue().level);
            row.put("1322", String.valueOf(e.getValue().score));
            row.put("1351", e.getValue().date);
            row.put("1337", String.valueOf(Integer.parseInt(e.getValue().date) + 20000));
        }
        return r.put("1289", r.rows.size()).text();
    }

    /**
     * 12898: the wealth registrars (6110, 3195) and whether the account has an account there
     * (1944); 1011 = 1 only those it has, 6110 one of them.
     */
    private String registrars(String f, TradeBook.Account a, Map<String, String> q) {
        String code = q.getOrDefault("6110", "").trim();
        boolean openedOnly = "1".equals(q.get("1011"));
        java.util.Set<String> opened = registrarAccounts.getOrDefault(a, java.util.Collections.emptySet());
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, null);
        for (String[] g : REGISTRARS) {
            if ((!code.isEmpty() && !code.equals(g[0])) || (openedOnly && !opened.contains(g[0]))) {
                continue;
            }
            Map<String, String> row = r.row();
            row.put("6110", g[0]);
            row.put("3195", g[1]);
            row.put("1944", opened.contains(g[0]) ? "1" : "0");
        }
        return r.put("1289", r.rows.size()).text();
    }

    /**
     * 12900: opens an account with the registrar 6110, once; 1580 = 0 asks for the evaluation
     * under it when the account has none there yet.
     */
    private String openRegistrar(String f, TradeBook.Account a, Map<String, String> q) {
        String code = q.getOrDefault("6110", "").trim();
        if (find(REGISTRARS, code) == null) {
            return new TradeBook.Reply(f, TradeBook.REFUSED, "机构代码不存在").text();
        }
        if (!registrarAccounts.computeIfAbsent(a, k -> new java.util.HashSet<>()).add(code)) {
            return new TradeBook.Reply(f, TradeBook.REFUSED, "已开通该机构账户").text();
        }
        boolean evaluated = otcRisks.getOrDefault(a, new LinkedHashMap<>()).containsKey(code);
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, null);
        Map<String, String> row = r.row();
        row.put("1208", evaluated ? "开户成功" : "开户成功，请完成该机构的风险测评");
        row.put("1580", evaluated ? "1" : "0");
        row.put("6110", code);
        return r.text();
    }

    private static String[] find(String[][] table, String code) {
        for (String[] t : table) {
            if (t[0].equals(code)) {
                return t;
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ money-market funds

    private Map<String, BigDecimal> shares(TradeBook.Account a) {
        Map<String, BigDecimal> m = shares.get(a);
        if (m == null) {
            m = new LinkedHashMap<>();
            shares.put(a, m);
        }
        return m;
    }

    private List<FundOrder> fundOrders(TradeBook.Account a) {
        List<FundOrder> list = fundOrders.get(a);
        if (list == null) {
            list = new ArrayList<>();
            fundOrders.put(a, list);
        }
        return list;
    }

    /** 11102 for a money fund: its name, market and net value. */
    String fundInfo(String f, TradeBook.Account a, Map<String, String> q) {
        String[] m = moneyFund(q.get("1036"));
        if (m == null) {
            String[] p = product(q.get("1036"));
            m = new String[]{p[0], p[1], "1", p[5]};
        }
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, null);
        Map<String, String> row = r.row();
        row.put("1036", m[0]);
        row.put("1037", m[1]);
        row.put("1021", m[2]);
        row.put("1019", holder(a, m[2]));
        row.put("1181", m[3]);
        return r.text();
    }

    /** 12124 for a money fund: the shares that can be redeemed (1462) and the funds (1078). */
    String fundLimit(String f, TradeBook.Account a, Map<String, String> q) {
        BigDecimal held = shares(a).getOrDefault(q.get("1036"), BigDecimal.ZERO);
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, null);
        Map<String, String> row = r.row();
        row.put("1462", money(held));
        row.put("1078", money(a.balance.subtract(a.frozen)));
        return r.text();
    }

    /**
     * 12342: 1026 = 0 purchase or 2 subscription of 1040 yuan, paid from the available funds at
     * once; 1 redemption of 1040 shares. Each waits for the fund's confirmation and can be
     * cancelled until then.
     */
    private String fundEntrust(String f, TradeBook.Account a, Map<String, String> q) {
        String[] m = moneyFund(q.get("1036"));
        if (m == null) {
            return new TradeBook.Reply(f, TradeBook.REFUSED, "基金代码不存在").text();
        }
        int type;
        try {
            type = Integer.parseInt(q.getOrDefault("1026", "").trim());
        } catch (NumberFormatException e) {
            type = -1;
        }
        BigDecimal value = amount(q.getOrDefault("1040", ""));
        if (type < 0 || type > 2) {
            return new TradeBook.Reply(f, TradeBook.REFUSED, "业务类型错误").text();
        }
        if (value == null || value.signum() <= 0) {
            return new TradeBook.Reply(f, TradeBook.REFUSED, type == 1 ? "赎回份额错误" : "委托金额错误").text();
        }
        if (type == 1) {
            BigDecimal held = shares(a).getOrDefault(m[0], BigDecimal.ZERO);
            if (value.compareTo(held) > 0) {
                return new TradeBook.Reply(f, TradeBook.REFUSED, "可赎份额不足").text();
            }
            shares(a).put(m[0], held.subtract(value));
        } else {
            if (value.compareTo(a.balance.subtract(a.frozen)) > 0) {
                return new TradeBook.Reply(f, TradeBook.REFUSED, "可用资金不足").text();
            }
            a.balance = a.balance.subtract(value);
        }
        FundOrder o = new FundOrder();
        o.no = "H" + nextFundOrder++;
        Date now = new Date();
        o.date = new SimpleDateFormat("yyyyMMdd").format(now);
        o.time = new SimpleDateFormat("HHmmss").format(now);
        o.fund = m;
        o.holder = holder(a, m[2]);
        o.type = type;
        o.amount = value;
        fundOrders(a).add(o);
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, "委托已提交");
        r.row().put("1042", o.no);
        return r.text();
    }

    private static String typeName(FundOrder o) {
        return o.type == 0 ? "申购" : o.type == 1 ? "赎回" : "认购";
    }

    /** 12344: the money-fund orders still waiting for confirmation, newest first. */
    private String fundOrderList(String f, TradeBook.Account a) {
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, null);
        List<FundOrder> list = fundOrders(a);
        int n = 0;
        for (int i = list.size() - 1; i >= 0; i--) {
            FundOrder o = list.get(i);
            if (o.state != 0) {
                continue;
            }
            Map<String, String> row = r.row();
            row.put("1042", o.no);
            row.put("1800", o.no);
            row.put("1036", o.fund[0]);
            row.put("1037", o.fund[1]);
            row.put("1026", String.valueOf(o.type));
            row.put("1038", typeName(o));
            row.put("1040", money(o.amount));
            row.put("1039", o.time);
            row.put("1022", o.date);
            row.put("1043", "待确认");
            row.put("1019", o.holder);
            row.put("1021", o.fund[2]);
            n++;
        }
        return r.put("1289", n).text();
    }

    /** 12348: cancels the order 1800 (or 1042): the amount or the shares go back. */
    private String fundCancel(String f, TradeBook.Account a, Map<String, String> q) {
        String no = q.getOrDefault("1800", "");
        if (no.isEmpty()) {
            no = q.getOrDefault("1042", "");
        }
        for (FundOrder o : fundOrders(a)) {
            if (o.no.equals(no)) {
                if (o.state != 0) {
                    return new TradeBook.Reply(f, TradeBook.REFUSED, "委托已撤销").text();
                }
                o.state = 2;
                if (o.type == 1) {
                    shares(a).put(o.fund[0], shares(a).getOrDefault(o.fund[0], BigDecimal.ZERO).add(o.amount));
                } else {
                    a.balance = a.balance.add(o.amount);
                }
                return new TradeBook.Reply(f, TradeBook.OK, "撤单成功，合同号：" + o.no).text();
            }
        }
        return new TradeBook.Reply(f, TradeBook.REFUSED, "委托不存在：" + no).text();
    }

    // ------------------------------------------------------------------ wealth products

    private List<FundOrder> productOrders(TradeBook.Account a) {
        List<FundOrder> list = productOrders.get(a);
        if (list == null) {
            list = new ArrayList<>();
            productOrders.put(a, list);
        }
        return list;
    }

    private static void productRow(Map<String, String> row, String[] p) {
        row.put("6002", p[0]);
        row.put("2363", p[1]);
        row.put("6003", p[2]);
        row.put("2352", p[3]);
        row.put("2353", p[4]);
        row.put("2354", p[3]);
        row.put("2355", p[4]);
        row.put("2421", p[5]);
        row.put("1094", p[5]);
        row.put("1043", p[6]);
        row.put("2373", p[7]);
        row.put("2348", p[8]);
        row.put("1250", p[9]);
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

    /** 12604: the products on sale, or the one of code 6002. */
    private String products(String f, Map<String, String> q) {
        String code = q.getOrDefault("6002", "");
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, null);
        int n = 0;
        for (String[] p : PRODUCTS) {
            if (code.isEmpty() || code.equals(p[0])) {
                productRow(r.row(), p);
                n++;
            }
        }
        if (n == 0) {
            return new TradeBook.Reply(f, TradeBook.REFUSED, "产品代码不存在").text();
        }
        return r.put("1289", n).text();
    }

    /** 12612: the funds available for a product (1078). */
    private String productFunds(String f, TradeBook.Account a, Map<String, String> q) {
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, null);
        Map<String, String> row = r.row();
        row.put("6002", q.getOrDefault("6002", ""));
        row.put("1078", money(a.balance.subtract(a.frozen)));
        return r.text();
    }

    /**
     * 12606: 1026 = 2 subscription, 1 purchase of 1040 yuan of product 6002: at least the lowest
     * amount, in whole increments above it, paid from the available funds at once; the order waits
     * for the product's confirmation and can be cancelled until then (1042 the order, 1800 the
     * contract).
     */
    private String productEntrust(String f, TradeBook.Account a, Map<String, String> q) {
        String[] p = product(q.get("6002"));
        if (p == null) {
            return new TradeBook.Reply(f, TradeBook.REFUSED, "产品代码不存在").text();
        }
        String type = q.getOrDefault("1026", "").trim();
        if (!"1".equals(type) && !"2".equals(type)) {
            return new TradeBook.Reply(f, TradeBook.REFUSED, "业务类型错误").text();
        }
        BigDecimal value = amount(q.getOrDefault("1040", ""));
        BigDecimal lowest = new BigDecimal(p[3]);
        BigDecimal step = new BigDecimal(p[4]);
        if (value == null || value.compareTo(lowest) < 0) {
            return new TradeBook.Reply(f, TradeBook.REFUSED, "委托金额不能低于" + p[3] + "元").text();
        }
        if (value.subtract(lowest).remainder(step).signum() != 0) {
            return new TradeBook.Reply(f, TradeBook.REFUSED, "委托金额须按" + p[4] + "元递增").text();
        }
        if (value.compareTo(a.balance.subtract(a.frozen)) > 0) {
            return new TradeBook.Reply(f, TradeBook.REFUSED, "可用资金不足").text();
        }
        a.balance = a.balance.subtract(value);
        FundOrder o = new FundOrder();
        o.no = "L" + nextProductOrder++;
        Date now = new Date();
        o.date = new SimpleDateFormat("yyyyMMdd").format(now);
        o.time = new SimpleDateFormat("HHmmss").format(now);
        o.fund = p;
        o.holder = a.id;
        o.type = "2".equals(type) ? 2 : 0;
        o.amount = value;
        productOrders(a).add(o);
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, "委托已提交");
        Map<String, String> row = r.row();
        row.put("1042", o.no);
        row.put("1800", o.no);
        return r.text();
    }

    /**
     * 12614 today's product orders, 12618 the past ones (all kept here), 12616 those that can
     * still be cancelled; newest first.
     */
    private String productOrderList(String f, TradeBook.Account a, boolean openOnly) {
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, null);
        List<FundOrder> list = productOrders(a);
        int n = 0;
        for (int i = list.size() - 1; i >= 0; i--) {
            FundOrder o = list.get(i);
            if (openOnly && o.state != 0) {
                continue;
            }
            Map<String, String> row = r.row();
            row.put("1042", o.no);
            row.put("1800", o.no);
            row.put("6002", o.fund[0]);
            row.put("2363", o.fund[1]);
            row.put("1027", typeName(o));
            row.put("1040", money(o.amount));
            row.put("1041", o.fund[5]);
            row.put("1039", o.time);
            row.put("1022", o.date);
            row.put("1043", o.state == 0 ? "待确认" : "已撤单");
            n++;
        }
        return r.put("1289", n).text();
    }

    /** 12608: cancels the product order 1800: its amount goes back to the funds. */
    private String productCancel(String f, TradeBook.Account a, Map<String, String> q) {
        String no = q.getOrDefault("1800", "");
        for (FundOrder o : productOrders(a)) {
            if (o.no.equals(no)) {
                if (o.state != 0) {
                    return new TradeBook.Reply(f, TradeBook.REFUSED, "委托已撤销").text();
                }
                o.state = 2;
                a.balance = a.balance.add(o.amount);
                TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, null);
                r.row().put("1208", "撤单成功，合同号：" + o.no);
                return r.text();
            }
        }
        return new TradeBook.Reply(f, TradeBook.REFUSED, "委托不存在：" + no).text();
    }

    /** 12610: the product shares: the amounts confirmed (none before confirmation) and waiting. */
    private String productShares(String f, TradeBook.Account a) {
        Map<String, BigDecimal> waiting = new LinkedHashMap<>();
        Map<String, String> since = new LinkedHashMap<>();
        for (FundOrder o : productOrders(a)) {
            if (o.state == 0) {
                since.putIfAbsent(o.fund[0], o.date);
                waiting.put(o.fund[0], waiting.getOrDefault(o.fund[0], BigDecimal.ZERO).add(o.amount));
            }
        }
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, null);
        for (Map.Entry<String, BigDecimal> e : waiting.entrySet()) {
            String[] p = product(e.getKey());
            Map<String, String> row = r.row();
            row.put("6002", p[0]);
            row.put("2363", p[1]);
            row.put("2421", p[5]);
            row.put("1060", "0.00");
            row.put("1040", money(e.getValue()));
            // what the holding is worth, held (1110) since its first order's date (1045)
            row.put("1065", money(e.getValue()));
            row.put("1110", money(e.getValue()));
            row.put("1045", since.get(e.getKey()));
        }
        return r.put("1289", waiting.size()).text();
    }

    // ------------------------------------------------------------------ cash treasure

    private CashContract contract(TradeBook.Account a) {
        CashContract c = cashContracts.get(a);
        if (c == null) {
            c = new CashContract();
            c.no = "X" + a.id;
            cashContracts.put(a, c);
        }
        return c;
    }

    /**
     * 12300: the account's cash treasure contract (1090/1091 product, 1115/1089 registrar, 1026
     * state, 1737 kept back, 1098 and 1448 its shares, for unsigning and redemption).
     */
    private String cashContract(String f, TradeBook.Account a) {
        CashContract c = contract(a);
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, null);
        Map<String, String> row = r.row();
        row.put("1090", CASH_TREASURE[0]);
        row.put("1091", CASH_TREASURE[1]);
        row.put("1115", CASH_TREASURE[2]);
        row.put("1089", CASH_TREASURE[3]);
        row.put("1098", money(cashShare(a)));
        row.put("1448", money(cashShare(a)));
        row.put("1042", c.no);
        row.put("1800", c.no);
        row.put("1026", c.state);
        row.put("1043", "0".equals(c.state) ? "正常" : "暂停");
        row.put("1737", money(c.reserve));
        row.put("1598", c.reserveDate);
        return r.put("1289", 1).text();
    }

    private String checkContract(TradeBook.Account a, Map<String, String> q) {
        if (!CASH_TREASURE[0].equals(q.getOrDefault("1090", "")) || !contract(a).no.equals(q.getOrDefault("1042", ""))) {
            return "合约不存在";
        }
        return null;
    }

    /** 12304: the contract's state 1026 (0 normal, 1 paused). */
    private String cashState(String f, TradeBook.Account a, Map<String, String> q) {
        String error = checkContract(a, q);
        String state = q.getOrDefault("1026", "");
        if (error == null && !"0".equals(state) && !"1".equals(state)) {
            error = "合约状态错误";
        }
        if (error != null) {
            return new TradeBook.Reply(f, TradeBook.REFUSED, error).text();
        }
        contract(a).state = state;
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, null);
        r.row().put("1208", "合约状态已设置为" + ("0".equals(state) ? "正常" : "暂停"));
        return r.text();
    }

    /**
     * 12308: the funds 1737 the sweep leaves in the account from date 1598 on: not negative, and
     * the date not before today.
     */
    private String cashReserve(String f, TradeBook.Account a, Map<String, String> q) {
        String error = checkContract(a, q);
        BigDecimal value = amount(q.getOrDefault("1737", ""));
        String date = q.getOrDefault("1598", "").trim();
        if (error == null && (value == null || value.signum() < 0)) {
            error = "保留额度错误";
        }
        if (error == null && (!date.matches("\\d{8}") || date.compareTo(today()) < 0)) {
            error = "保留日期错误";
        }
        if (error != null) {
            return new TradeBook.Reply(f, TradeBook.REFUSED, error).text();
        }
        CashContract c = contract(a);
        c.reserve = value;
        c.reserveDate = date;
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, null);
        r.row().put("1208", "保留额度设置成功");
        return r.text();
    }

    /** 12092: the bank the cash treasure pays out to, the account's transfer bank (1415 = 1 the default). */
    private String cashBanks(String f) {
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, null);
        Map<String, String> row = r.row();
        row.put("1186", TradeJobs.BANK_CODE);
        row.put("1187", TradeJobs.BANK_NAME);
        row.put("1415", "1");
        return r.text();
    }

    /**
     * 12312: books a withdrawal of 1192 to the bank 1186 (empty: the default one, as the booking
     * from 12318's list sends it) on the day 1287 (today or later), within the funds.
     */
    private String cashAppointment(String f, TradeBook.Account a, Map<String, String> q) {
        BigDecimal value = amount(q.getOrDefault("1192", ""));
        String date = q.getOrDefault("1287", "").trim();
        String bank = q.getOrDefault("1186", "");
        String error = null;
        if (!bank.isEmpty() && !TradeJobs.BANK_CODE.equals(bank)) {
            error = "银行代码错误";
        } else if (value == null || value.signum() <= 0 || value.compareTo(a.balance.subtract(a.frozen)) > 0) {
            error = "取款金额错误";
        } else if (!date.matches("\\d{8}") || date.compareTo(today()) < 0) {
            error = "预约日期错误";
        }
        if (error != null) {
            return new TradeBook.Reply(f, TradeBook.REFUSED, error).text();
        }
        CashContract c = contract(a);
        String no = "Y" + (c.appointments.size() + 1);
        c.appointments.add(new String[]{no, TradeJobs.BANK_CODE, money(value), date, "0"});
        // the amount is kept from the available funds until its day
        a.frozen = a.frozen.add(value);
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, null);
        r.row().put("1208", "预约取款已提交，流水号" + no);
        return r.text();
    }

    /** The booked withdrawal 1800 still waiting, or null. */
    private String[] appointment(TradeBook.Account a, Map<String, String> q) {
        for (String[] p : contract(a).appointments) {
            if (p[0].equals(q.getOrDefault("1800", "").trim()) && "0".equals(p[4])) {
                return p;
            }
        }
        return null;
    }

    /** 12312 with 1026 = 2, and 12316: cancels the booked withdrawal 1800; its amount is free again. */
    private String cashAppointmentCancel(String f, TradeBook.Account a, Map<String, String> q) {
        String[] p = appointment(a, q);
        if (p == null) {
            return new TradeBook.Reply(f, TradeBook.REFUSED, "预约不存在：" + q.getOrDefault("1800", "")).text();
        }
        p[4] = "2";
        a.frozen = a.frozen.subtract(new BigDecimal(p[2]));
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, null);
        r.row().put("1208", "预约取款已撤销，流水号" + p[0]);
        return r.text();
    }

    /** 12312 with 1026 = 1: the booked withdrawal 1800 takes the amount 1192, within the funds. */
    private String cashAppointmentChange(String f, TradeBook.Account a, Map<String, String> q) {
        String[] p = appointment(a, q);
        BigDecimal value = amount(q.getOrDefault("1192", ""));
        if (p == null) {
            return new TradeBook.Reply(f, TradeBook.REFUSED, "预约不存在：" + q.getOrDefault("1800", "")).text();
        }
        BigDecimal old = new BigDecimal(p[2]);
        if (value == null || value.signum() <= 0 || value.subtract(old).compareTo(a.balance.subtract(a.frozen)) > 0) {
            return new TradeBook.Reply(f, TradeBook.REFUSED, "取款金额错误").text();
        }
        a.frozen = a.frozen.subtract(old).add(value);
        p[2] = money(value);
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, null);
        r.row().put("1208", "预约金额已修改，流水号" + p[0]);
        return r.text();
    }

    /**
     * 12298: what the cash treasure holds frozen: each withdrawal booked and still waiting (its
     * amount kept from the funds until its day) and each redemption still waiting (its shares kept
     * back from the sweep since the order's day): 1027 the kind, 1040 the amount, 1038 the day.
     */
    private String cashFrozen(String f, TradeBook.Account a) {
        CashContract c = contract(a);
        List<String[]> frozen = new ArrayList<>();
        for (String[] p : c.appointments) {
            if ("0".equals(p[4])) {
                frozen.add(new String[]{p[0], "预约取款", p[2], p[3], "已预约"});
            }
        }
        for (String[] k : c.quickCash) {
            if ("赎回".equals(k[4]) && "已报".equals(k[5])) {
                frozen.add(new String[]{k[0], k[4], k[3], k[1], k[5]});
            }
        }
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, null);
        for (String[] x : frozen) {
            Map<String, String> row = r.row();
            row.put("1090", CASH_TREASURE[0]);
            row.put("1091", CASH_TREASURE[1]);
            row.put("1800", x[0]);
            row.put("1042", x[0]);
            row.put("1027", x[1]);
            row.put("1040", x[2]);
            row.put("1038", x[3]);
            row.put("1043", x[4]);
        }
        return r.put("1289", frozen.size()).text();
    }

    /** 12314: the withdrawals booked and still waiting (1800 the number, 1192 amount, 1287 day, 1186 bank). */
    private String cashAppointments(String f, TradeBook.Account a) {
        CashContract c = contract(a);
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, null);
        int n = 0;
        for (String[] p : c.appointments) {
            if (!"0".equals(p[4])) {
                continue;
            }
            Map<String, String> row = r.row();
            row.put("1090", CASH_TREASURE[0]);
            row.put("1091", CASH_TREASURE[1]);
            row.put("1115", CASH_TREASURE[2]);
            row.put("1800", p[0]);
            row.put("1042", p[0]);
            row.put("1192", p[2]);
            row.put("1287", p[3]);
            row.put("1186", p[1]);
            row.put("1187", TradeJobs.BANK_NAME);
            row.put("1043", "已预约");
            n++;
        }
        return r.put("1289", n).text();
    }

    // ------------------------------------------------------------------ signing and quick cash

    private static String flag(boolean b) {
        return b ? "1" : "0";
    }

    /**
     * 12796 without a business type (the cash treasure menu and its one-key signing): the product
     * (1090, 1115), the contract (1800) and what is signed: 1863 the electronic contract, 6040
     * the TA account, 6041 the cash treasure, 6154 the electronic signature, 6156 the quick cash
     * agreement (1946 the same).
     */
    private String cashSignState(String f, TradeBook.Account a) {
        CashContract c = contract(a);
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, null);
        Map<String, String> row = r.row();
        row.put("1090", CASH_TREASURE[0]);
        row.put("1115", CASH_TREASURE[2]);
        row.put("1800", c.no);
        row.put("1863", flag(c.signed[0]));
        row.put("6040", flag(c.signed[1]));
        row.put("6041", flag(c.signed[3]));
        row.put("6154", flag(c.signed[2]));
        row.put("6156", flag(c.quickCashSigned));
        row.put("1946", flag(c.quickCashSigned));
        return r.text();
    }

    /**
     * 12302: the agreements the contract has signed (12962, the cash treasure also by 12296, the
     * quick cash agreement by 12380), one row each (1862 its name, 1800 the contract).
     */
    private String cashSigned(String f, TradeBook.Account a) {
        CashContract c = contract(a);
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, null);
        int n = 0;
        for (int i = 0; i < AGREEMENTS.length; i++) {
            if (i < c.signed.length ? !c.signed[i] : !c.quickCashSigned) {
                continue;
            }
            Map<String, String> row = r.row();
            row.put("1090", CASH_TREASURE[0]);
            row.put("1091", CASH_TREASURE[1]);
            row.put("1115", CASH_TREASURE[2]);
            row.put("1862", AGREEMENTS[i]);
            row.put("1043", "已签署");
            row.put("1800", c.no);
            row.put("1042", c.no);
            n++;
        }
        return r.put("1289", n).text();
    }

    /**
     * 12962: signs the agreements flagged "1" in 6155 (electronic contract, TA account, electronic
     * signature, cash treasure) for the product 1090; with the cash treasure, 1737 is the amount
     * the sweep keeps back from then on.
     */
    private String cashSign(String f, TradeBook.Account a, Map<String, String> q) {
        CashContract c = contract(a);
        String flags = q.getOrDefault("6155", "");
        if (!CASH_TREASURE[0].equals(q.getOrDefault("1090", "")) || !c.no.equals(q.getOrDefault("1800", ""))) {
            return new TradeBook.Reply(f, TradeBook.REFUSED, "合约不存在").text();
        }
        if (!flags.matches("[01]{4}") || !flags.contains("1")) {
            return new TradeBook.Reply(f, TradeBook.REFUSED, "请选择签约项目").text();
        }
        BigDecimal keep = amount(q.getOrDefault("1737", ""));
        if (flags.charAt(3) == '1' && (keep == null || keep.signum() < 0)) {
            return new TradeBook.Reply(f, TradeBook.REFUSED, "保留金额错误").text();
        }
        StringBuilder done = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            if (flags.charAt(i) == '1' && !c.signed[i]) {
                c.signed[i] = true;
                done.append(done.length() > 0 ? "、" : "").append(AGREEMENTS[i]);
            }
        }
        if (done.length() == 0) {
            return new TradeBook.Reply(f, TradeBook.REFUSED, "所选项目均已签约").text();
        }
        if (flags.charAt(3) == '1') {
            c.reserve = keep;
            c.reserveDate = today();
        }
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, null);
        r.row().put("1208", "签约成功：" + done);
        return r.text();
    }

    /**
     * 12296: signs the cash treasure 1090 (as 12962 does with its fourth flag); 1737 is the
     * amount the sweep keeps back from then on.
     */
    private String cashOpen(String f, TradeBook.Account a, Map<String, String> q) {
        CashContract c = contract(a);
        BigDecimal keep = amount(q.getOrDefault("1737", ""));
        String error = null;
        if (!CASH_TREASURE[0].equals(q.getOrDefault("1090", "").trim())) {
            error = "产品代码错误";
        } else if (c.signed[3]) {
            error = "已签约" + CASH_TREASURE[1];
        } else if (keep == null || keep.signum() < 0) {
            error = "保留金额错误";
        }
        if (error != null) {
            return new TradeBook.Reply(f, TradeBook.REFUSED, error).text();
        }
        c.signed[3] = true;
        c.reserve = keep;
        c.reserveDate = today();
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, null);
        r.row().put("1208", CASH_TREASURE[1] + "签约成功，合约号" + c.no);
        return r.text();
    }

    /** 12306: ends the cash treasure contract 1042: the sweep stops, no shares, nothing kept back. */
    private String cashClose(String f, TradeBook.Account a, Map<String, String> q) {
        CashContract c = contract(a);
        String error = checkContract(a, q);
        if (error == null && !c.signed[3]) {
            error = "未签约" + CASH_TREASURE[1];
        }
        if (error != null) {
            return new TradeBook.Reply(f, TradeBook.REFUSED, error).text();
        }
        c.signed[3] = false;
        c.reserve = BigDecimal.ZERO;
        c.reserveDate = "";
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, null);
        r.row().put("1208", CASH_TREASURE[1] + "解约成功，合约号" + c.no);
        return r.text();
    }

    /**
     * 22030: subscribes 1044 yuan of the product 6002 out of the funds kept back from the sweep
     * (the available funds when fewer): they are kept back no more and become shares, dealt at once.
     */
    private String cashSubscribe(String f, TradeBook.Account a, Map<String, String> q) {
        CashContract c = contract(a);
        BigDecimal value = amount(q.getOrDefault("1044", ""));
        BigDecimal kept = c.reserve.min(a.balance.subtract(a.frozen)).max(BigDecimal.ZERO);
        String error = null;
        if (!CASH_TREASURE[0].equals(q.getOrDefault("6002", "").trim())) {
            error = "产品代码错误";
        } else if (!c.signed[3]) {
            error = "未签约" + CASH_TREASURE[1];
        } else if (value == null || value.signum() <= 0 || value.compareTo(kept) > 0) {
            error = "申购金额超过保留资金" + money(kept);
        }
        if (error != null) {
            return new TradeBook.Reply(f, TradeBook.REFUSED, error).text();
        }
        c.reserve = kept.subtract(value);
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, null);
        r.row().put("1208", "申购成功，流水号" + order(c, "S", value, "申购", "已成交"));
        return r.text();
    }

    /**
     * 12492: redeems 1092 shares of the product 1090, within the shares: they are kept back from
     * the sweep at once, and the redemption waits (12520) and may be cancelled (12008).
     */
    private String cashRedeem(String f, TradeBook.Account a, Map<String, String> q) {
        CashContract c = contract(a);
        BigDecimal value = amount(q.getOrDefault("1092", ""));
        String error = null;
        if (!CASH_TREASURE[0].equals(q.getOrDefault("1090", "").trim())) {
            error = "产品代码错误";
        } else if (!c.signed[3]) {
            error = "未签约" + CASH_TREASURE[1];
        } else if (value == null || value.signum() <= 0 || value.compareTo(cashShare(a)) > 0) {
            error = "赎回份额超过可赎份额";
        }
        if (error != null) {
            return new TradeBook.Reply(f, TradeBook.REFUSED, error).text();
        }
        c.reserve = c.reserve.add(value);
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, null);
        r.row().put("1208", "赎回委托已提交，流水号" + order(c, "R", value, "赎回", "已报"));
        return r.text();
    }

    /** 12008: cancels the waiting redemption 1800: its shares go back to the sweep. */
    private String cashRedeemCancel(String f, TradeBook.Account a, Map<String, String> q) {
        CashContract c = contract(a);
        String no = q.getOrDefault("1800", "").trim();
        for (String[] k : c.quickCash) {
            if (k[0].equals(no) && "赎回".equals(k[4]) && "已报".equals(k[5])) {
                k[5] = "已撤";
                c.reserve = c.reserve.subtract(new BigDecimal(k[3])).max(BigDecimal.ZERO);
                TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, null);
                r.row().put("1208", "赎回已撤销，流水号" + no);
                return r.text();
            }
        }
        return new TradeBook.Reply(f, TradeBook.REFUSED, "委托不存在：" + no).text();
    }

    /**
     * 12318: what a withdrawal may be booked from (12312): the cash treasure with the available
     * funds (1078), its shares (1098), the bank (1186) and the next three days (1287, 0x02-separated).
     */
    private String cashWithdrawable(String f, TradeBook.Account a) {
        CashContract c = contract(a);
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, null);
        Map<String, String> row = r.row();
        row.put("1090", CASH_TREASURE[0]);
        row.put("1091", CASH_TREASURE[1]);
        row.put("1115", CASH_TREASURE[2]);
        row.put("1089", CASH_TREASURE[3]);
        row.put("1026", c.state);
        row.put("1043", "0".equals(c.state) ? "正常" : "暂停");
        row.put("1078", money(a.balance.subtract(a.frozen)));
        row.put("1098", money(cashShare(a)));
        row.put("1800", c.no);
        row.put("1042", c.no);
        row.put("1186", TradeJobs.BANK_CODE);
        row.put("1187", TradeJobs.BANK_NAME);
        row.put("1287", day(1) + '\u0002' + day(2) + '\u0002' + day(3));
        return r.put("1289", 1).text();
    }

    /**
     * 12376 with 1026 = 7: the quick cash agreement the contract (1800) signs with 12380 (1864 =
     * 7): the product (1090, 1115), the prompt (1865), its text (1867), 1863 = 1 once signed.
     */
    private String quickCashAgreement(String f, TradeBook.Account a) {
        CashContract c = contract(a);
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, null);
        Map<String, String> row = r.row();
        row.put("1090", CASH_TREASURE[0]);
        row.put("1115", CASH_TREASURE[2]);
        row.put("1800", c.no);
        row.put("1864", "7");
        row.put("1819", "0");
        row.put("1021", "");
        row.put("1863", flag(c.quickCashSigned));
        row.put("1865", "本人已阅读并同意《" + CASH_TREASURE[1] + "快取业务协议》");
        row.put("1867", CASH_TREASURE[1] + "快取业务：签约后可将" + CASH_TREASURE[1]
                + "份额实时取现至银行账户，单日快取金额以可快取份额为限。");
        return r.text();
    }

    /** 12380 with 1864 = 7: the contract 1800 signs the quick cash agreement. */
    private String quickCashSign(String f, TradeBook.Account a, Map<String, String> q) {
        CashContract c = contract(a);
        String error = !c.no.equals(q.getOrDefault("1800", "").trim()) ? "合约不存在"
                : c.quickCashSigned ? "协议已签署" : null;
        if (error != null) {
            return new TradeBook.Reply(f, TradeBook.REFUSED, error).text();
        }
        c.quickCashSigned = true;
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, null);
        r.row().put("1208", "快取业务协议签署成功");
        return r.text();
    }

    /** 12294: the cash treasure product (1089 its registrar, 1094 its net value). */
    private String cashProduct(String f) {
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, null);
        Map<String, String> row = r.row();
        row.put("1090", CASH_TREASURE[0]);
        row.put("1091", CASH_TREASURE[1]);
        row.put("1115", CASH_TREASURE[2]);
        row.put("1089", CASH_TREASURE[3]);
        row.put("1094", CASH_TREASURE[4]);
        row.put("1026", "0");
        row.put("1043", "正常");
        return r.put("1289", 1).text();
    }

    /** The cash treasure shares of a signed account: its available funds above the amount kept back. */
    private BigDecimal cashShare(TradeBook.Account a) {
        CashContract c = contract(a);
        BigDecimal share = a.balance.subtract(a.frozen).subtract(c.reserve);
        return c.signed[3] && share.signum() > 0 ? share : BigDecimal.ZERO;
    }

    /**
     * 12310: the shares held, none before the cash treasure is signed (1060 shares, 1448 the
     * redeemable, 1098 and 1984 what a quick cash may take).
     */
    private String cashShares(String f, TradeBook.Account a) {
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, null);
        if (!contract(a).signed[3]) {
            return r.put("1289", 0).text();
        }
        String share = money(cashShare(a));
        Map<String, String> row = r.row();
        row.put("1090", CASH_TREASURE[0]);
        row.put("1091", CASH_TREASURE[1]);
        row.put("1115", CASH_TREASURE[2]);
        row.put("1089", CASH_TREASURE[3]);
        row.put("1060", share);
        row.put("1448", share);
        row.put("1098", share);
        row.put("1984", share);
        row.put("1043", "0".equals(contract(a).state) ? "正常" : "暂停");
        row.put("1737", money(contract(a).reserve));
        row.put("1598", contract(a).reserveDate);
        return r.put("1289", 1).text();
    }

    /** Whether a 12124 asks for the quick cash limit (1026 = 76). */
    static boolean isQuickCash(Map<String, String> q) {
        return "76".equals(q.getOrDefault("1026", "").trim());
    }

    /** 12124 with 1026 = 76: what a quick cash may take (1462). */
    String quickCashLimit(String f, TradeBook.Account a) {
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, null);
        r.row().put("1462", money(cashShare(a)));
        return r.text();
    }

    /**
     * 12888: a quick cash of 1040 yuan of the product 1090, within the shares: the amount leaves
     * the account's funds and reaches its bank at once.
     */
    private String quickCash(String f, TradeBook.Account a, Map<String, String> q) {
        CashContract c = contract(a);
        BigDecimal value = amount(q.getOrDefault("1040", ""));
        String error = null;
        if (!CASH_TREASURE[0].equals(q.getOrDefault("1090", "").trim())) {
            error = "产品代码错误";
        } else if (!c.signed[3]) {
            error = "未签约现金宝";
        } else if (!c.quickCashSigned) {
            error = "未签约快取业务";
        } else if (value == null || value.signum() <= 0 || value.compareTo(cashShare(a)) > 0) {
            error = "快取金额超过可快取份额";
        }
        if (error != null) {
            return new TradeBook.Reply(f, TradeBook.REFUSED, error).text();
        }
        a.balance = a.balance.subtract(value);
        jobs.toBank(a, value);
        String no = order(c, "K", value, "快速取现", "已成交");
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, null);
        r.row().put("1208", "快速取现成功，流水号" + no);
        return r.text();
    }

    /** Records an order of the cash treasure; its number. */
    private static String order(CashContract c, String prefix, BigDecimal value, String business, String state) {
        Date now = new Date();
        String no = prefix + (c.quickCash.size() + 1);
        c.quickCash.add(new String[]{no, new SimpleDateFormat("yyyyMMdd").format(now),
                new SimpleDateFormat("HHmmss").format(now), money(value), business, state});
        return no;
    }

    /**
     * 12454 the orders, 12456 those dealt, 12976 the quick cash, 12520 the redemptions still
     * waiting (a quick cash cannot be cancelled): within 1022-1023 when given, newest first.
     */
    private String quickCashList(String f, TradeBook.Account a, Map<String, String> q) {
        List<String[]> list = contract(a).quickCash;
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, null);
        int n = 0;
        for (int i = list.size() - 1; i >= 0; i--) {
            String[] k = list.get(i);
            if (!TradeBook.within(k[1], q)
                    || "12456".equals(f) && !"已成交".equals(k[5]) || "12976".equals(f) && !"快速取现".equals(k[4])
                    || "12520".equals(f) && !"已报".equals(k[5])) {
                continue;
            }
            Map<String, String> row = r.row();
            row.put("1038", k[1]);
            row.put("1039", k[2]);
            row.put("1090", CASH_TREASURE[0]);
            row.put("1091", CASH_TREASURE[1]);
            row.put("1115", CASH_TREASURE[2]);
            row.put("1800", k[0]);
            row.put("1042", k[0]);
            row.put("1027", k[4]);
            row.put("1040", k[3]);
            row.put("1043", k[5]);
            n++;
        }
        return r.put("1289", n).text();
    }
}
