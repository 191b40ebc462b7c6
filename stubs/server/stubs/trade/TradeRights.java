/*
 * Stand-in for the broker's rights and permissions back office behind stubs.trade.TradeBook:
 * block-trade entrusts (they freeze funds or shares and show in the order query; the intentions
 * show in the block market's quotes until they are cancelled), the trading
 * permissions a shareholder account opens by signing an agreement (CDR, innovative stocks, block
 * trade, STAR market, the Shanghai- and Shenzhen-HK connect, delisting and risk-warning boards, e-signing), call-warrant exercise, the
 * authentication password, shareholder-meeting votes (with the voting's service password), the
 * electronic contracts (one for each agreement signed), the customer's record and its change, kept
 * in memory beside each account. An
 * id it does not own is left to TradeBook, which refuses it.
 */
package stubs.trade;

import stubs.quote.QuoteData;
import stubs.quote.StubServers;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

class TradeRights {
    /** The agreement a business (1864) is opened with: {business, agreement id, title, text}. */
    static final String[][] AGREEMENTS = {
            {"3", "BJHG01", "报价回购业务协议", "报价回购期间资金不能用于其他交易，提前购回按提前购回利率计息。"},
            {"1", "XGXY01", "报价回购续购协议", "签署后，报价回购合约到期时按原产品自动续购，续购期间可申请提前终止。"},
            {"13", "CDR01", "存托凭证风险揭示书", "存托凭证的投资风险包括但不限于：存托凭证持有人与境外基础证券发行人股东之间的权益差异。"},
            {"14", "CXQY01", "创新企业股票风险揭示书", "创新企业股票的投资风险包括但不限于：尚未盈利、持续亏损的风险。"},
            {"18", "DZJY01", "大宗交易风险揭示书", "大宗交易的成交价格不作为该证券当日的收盘价，亦不纳入指数计算。"},
            {"20", "TBBJ01", "特别表决权风险揭示书", "特别表决权股份的表决权数量与普通股份不同，投资者应当知悉其对公司治理的影响。"},
            {"16", "KCB01", "科创板股票交易风险揭示书", "科创板股票上市首日起即可作为融资融券标的，涨跌幅限制为20%。"},
            {"4", "HGT01", "沪港通交易风险揭示书", "港股通股票以港币报价、人民币结算，投资者承担汇率风险；港股无涨跌幅限制。"},
            {"9", "SGT01", "深港通交易风险揭示书", "港股通股票以港币报价、人民币结算，投资者承担汇率风险；港股无涨跌幅限制。"},
    };

    /**
     * The call warrants open for exercise: code, name, market (1021), underlying code, strike
     * price, and the warrants each account holds when the back office first sees it.
     */
    static final String[][] WARRANTS = {{"580001", "浦发CWB1", "1", "600000", "8.50", "2000"}};

    /**
     * The shareholder meetings open for online voting: meeting number (6075), stock code, stock
     * name, meeting, market (1021), vote code, then the proposals as {number, title}.
     */
    static final String[][][] MEETINGS = {{
            {"2026001", "600000", "浦发银行", "2026年第一次临时股东大会", "1", "738000"},
            {"1.00", "关于修订公司章程的议案"},
    }};

    private final Map<TradeBook.Account, Map<String, Set<String>>> permissions = new IdentityHashMap<>();
    /** The votes each account cast: meeting number + proposal number -> choice (1026). */
    private final Map<TradeBook.Account, Map<String, String>> votes = new IdentityHashMap<>();
    /**
     * The password services of the online voting: market (1021), service code, name. A service
     * password is activated with the exchange's activation code, and reported lost with it.
     */
    static final String[][] PASSWORD_SERVICES = {{"2", "369999", "深交所密码服务"}};
    /** The service passwords each account activated: market/code -> the activation code. */
    private final Map<TradeBook.Account, Map<String, String>> servicePasswords = new IdentityHashMap<>();
    private int nextService = 1;
    private final Set<TradeBook.Account> seen = java.util.Collections.newSetFromMap(new IdentityHashMap<>());
    /** The fund (1026 1) and authentication (2) passwords each account changed (13070). */
    private final Map<TradeBook.Account, Map<String, String>> passwords = new IdentityHashMap<>();
    /** The customer's record as each account last changed it (12366): field -> value. */
    private final Map<TradeBook.Account, Map<String, String>> records = new IdentityHashMap<>();
    /** The electronic contracts of each account, one per agreement signed: {no, date, time, agreement, holder}. */
    private final Map<TradeBook.Account, List<String[]>> contracts = new IdentityHashMap<>();
    private int nextContract = 1;
    private final TradeBook book;
    private int nextBlock = 1;
    /** The block-trade intentions (1026 113 buy, 114 sell) of every account: {order, contact (2325), phone (1024)}. */
    private final List<Object[]> intentions = new ArrayList<>();

    TradeRights(TradeBook book) {
        this.book = book;
    }

    /** The reply to {@code f}, or null when this back office does not offer it. */
    String handle(String f, TradeBook.Account a, Map<String, String> q) {
        switch (f) {
            case "22152":
                return blockEntrust(f, a, q);
            case "12074":
                return blockMarket(f);
            case "12376":
                return permissionList(f, a, q);
            case "12378":
                return agreementText(f, q);
            case "12380":
                return sign(f, a, q);
            case "12876":
                // 6738 = 2: the conditions of the STAR market permission; 0 and 1 those of the
                // Shanghai- and Shenzhen-HK connect; other kinds are not this desk's
                return "2".equals(q.get("6738")) ? starConditions(f, a)
                        : "0".equals(q.get("6738")) || "1".equals(q.get("6738")) ? connectConditions(f, a, q.get("6738")) : null;
            case "12332":
                return boards(f, a);
            case "12334":
                return openBoard(f, a, q);
            case "12880":
                return meetings(f);
            case "12882":
                return proposals(f, a, q);
            case "18412":
                return vote(f, a, q);
            case "12886":
                return votesCast(f, a);
            case "22022":
                return passwordServices(f, a);
            case "22020":
                return passwordService(f, a, q);
            case "12020":
                return exercise(f, a, q);
            case "13070":
                return changePassword(f, a, q);
            case "12438":
            case "12440":
                return contracts(f, a, q);
            case "12382":
            case "12436":
                return contractStates(f, a);
            case "12364":
                return customer(f, a);
            case "12366":
                return changeCustomer(f, a, q);
            default:
                return null;
        }
    }

    /** 12364: the customer's record: name 1018, customer number 1016, mobile 2002 (the block trade's contact), what 12366 changed. */
    private String customer(String f, TradeBook.Account a) {
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, null);
        Map<String, String> row = r.row();
        row.put("1018", a.name);
        row.put("1016", a.id);
        row.put("2002", a.mobile);
        row.putAll(records.getOrDefault(a, new HashMap<>()));
        return r.text();
    }

    /**
     * 12366: the customer's record changed: phone 1024, fax 3147, e-mail 1025, post code 1185,
     * address 1182, the identity card's address 1853 and the mobile 2002.
     */
    private String changeCustomer(String f, TradeBook.Account a, Map<String, String> q) {
        Map<String, String> record = records.computeIfAbsent(a, k -> new HashMap<>());
        for (String k : new String[]{"1024", "3147", "1025", "1185", "1182", "1853"}) {
            record.put(k, q.getOrDefault(k, ""));
        }
        if (!q.getOrDefault("2002", "").isEmpty()) {
            a.mobile = q.get("2002");
        }
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, null);
        r.row().put("1208", "客户信息修改成功");
        return r.text();
    }

    /** A warrant the request names (1036), or null. */
    static String[] warrant(Map<String, String> q) {
        String code = q.getOrDefault("1036", "").trim();
        for (String[] w : WARRANTS) {
            if (w[0].equals(code)) {
                return w;
            }
        }
        return null;
    }

    /** 11110 with 1026 = 12 (exercise) asks how many warrants can be exercised. */
    static boolean isExercise(Map<String, String> q) {
        return "12".equals(q.get("1026")) && warrant(q) != null;
    }

    /** The warrants the account holds: those of the data set, the first time it is seen. */
    private void seed(TradeBook.Account a) {
        if (seen.add(a)) {
            for (String[] w : WARRANTS) {
                TradeBook.Position p = new TradeBook.Position();
                p.code = w[0];
                p.name = w[1];
                p.market = w[2];
                p.quantity = Long.parseLong(w[5]);
                p.cost = BigDecimal.ZERO;
                a.positions.put(p.code, p);
            }
        }
    }

    /** The permission replies name Shanghai 3 and Shenzhen 2 (the accounts' markets 1 and 2). */
    private static String permissionMarket(String market) {
        return "1".equals(market) ? "3" : market;
    }

    private static String accountMarket(String market) {
        return "3".equals(market) ? "1" : market;
    }

    private static String holder(TradeBook.Account a, String market) {
        for (String[] h : a.holders) {
            if (h[0].equals(market)) {
                return h[1];
            }
        }
        return "";
    }

    private static String[] agreement(String business) {
        for (String[] g : AGREEMENTS) {
            if (g[0].equals(business)) {
                return g;
            }
        }
        return null;
    }

    /** The markets (1021) of {@code a} that have opened {@code business}. */
    private Set<String> opened(TradeBook.Account a, String business) {
        Map<String, Set<String>> m = permissions.get(a);
        if (m == null) {
            m = new HashMap<>();
            permissions.put(a, m);
        }
        Set<String> s = m.get(business);
        if (s == null) {
            s = new HashSet<>();
            m.put(business, s);
        }
        return s;
    }

    // ------------------------------------------------------------------ block trade

    /**
     * 22152: a block-trade entrust; 1026 the business (113-120, odd codes buy, even sell), 1036
     * the code, 1041 price, 1040 quantity. A buy freezes its amount, a sell its shares, and the entrust shows in the order query until it is
     * cancelled.
     */
    private String blockEntrust(String f, TradeBook.Account a, Map<String, String> q) {
        QuoteData.Stock s = book.stock(q.get("1036"));
        if (s == null) {
            return new TradeBook.Reply(f, TradeBook.REFUSED, "证券代码不存在").text();
        }
        String market = s.code.startsWith("SH") ? "1" : "2";
        int business;
        BigDecimal price;
        long quantity;
        try {
            business = Integer.parseInt(q.getOrDefault("1026", "").trim());
            price = new BigDecimal(q.getOrDefault("1041", "").trim());
            quantity = Long.parseLong(q.getOrDefault("1040", "").trim());
        } catch (NumberFormatException e) {
            return new TradeBook.Reply(f, TradeBook.REFUSED, "委托要素错误").text();
        }
        if (business < 113 || business > 120 || price.signum() <= 0 || quantity <= 0) {
            return new TradeBook.Reply(f, TradeBook.REFUSED, "委托要素错误").text();
        }
        int side = business % 2 == 1 ? 0 : 1;
        String code = s.code.substring(2);
        BigDecimal amount = price.multiply(BigDecimal.valueOf(quantity)).setScale(2, RoundingMode.HALF_UP);
        TradeBook.Position p = a.positions.get(code);
        if (side == 0 && amount.compareTo(a.balance.subtract(a.frozen)) > 0) {
            return new TradeBook.Reply(f, TradeBook.REFUSED, "可用资金不足").text();
        }
        if (side == 1 && (p == null || quantity > p.quantity - p.frozen)) {
            return new TradeBook.Reply(f, TradeBook.REFUSED, "可卖数量不足").text();
        }
        TradeBook.Order o = TradeBook.Order.entered("D" + nextBlock++, side, code, market, TradeBook.holder(a, market), s.name,
                price.setScale(2, RoundingMode.HALF_UP), quantity);
        if (side == 0) {
            a.frozen = a.frozen.add(amount);
        } else {
            p.frozen += quantity;
        }
        a.orders.add(o);
        if (business == 113 || business == 114) {
            intentions.add(new Object[]{o, q.getOrDefault("2325", ""), q.getOrDefault("1024", "")});
        }
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, "委托已提交，合同号：" + o.no);
        r.row().put("1042", o.no);
        return r.text();
    }

    /** 12074: the block market's quotes, the intentions not cancelled with the contact each was declared under. */
    private String blockMarket(String f) {
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, null);
        for (Object[] i : intentions) {
            TradeBook.Order o = (TradeBook.Order) i[0];
            if (o.state != 0) {
                continue;
            }
            Map<String, String> row = r.row();
            row.put("1036", o.code);
            row.put("1037", o.name);
            row.put("1021", o.market);
            row.put("1027", o.side == 0 ? "意向买入" : "意向卖出");
            row.put("1041", o.price.toPlainString());
            row.put("1040", String.valueOf(o.quantity));
            row.put("2325", (String) i[1]);
            row.put("1024", (String) i[2]);
            row.put("1039", o.time);
        }
        return r.put("1289", r.rows.size()).text();
    }

    // ------------------------------------------------------------------ warrants

    /** 11102 for a warrant: its name, market and strike price (1181). */
    String warrantInfo(String f, TradeBook.Account a, Map<String, String> q) {
        seed(a);
        String[] w = warrant(q);
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, null);
        Map<String, String> row = r.row();
        row.put("1036", w[0]);
        row.put("1037", w[1]);
        row.put("1021", w[2]);
        row.put("1003", "0");
        row.put("1019", holder(a, w[2]));
        row.put("1181", w[4]);
        row.put("1178", w[4]);
        return r.text();
    }

    /** 11110 for an exercise: the warrants held and not frozen (1061). */
    String exercisable(String f, TradeBook.Account a, Map<String, String> q) {
        seed(a);
        TradeBook.Position p = a.positions.get(warrant(q)[0]);
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, null);
        Map<String, String> row = r.row();
        row.put("1061", String.valueOf(p == null ? 0 : p.quantity - p.frozen));
        row.put("1019", holder(a, warrant(q)[2]));
        return r.text();
    }

    /**
     * 12020: exercises 1040 warrants (1036) at the strike price: they must be held, the strike
     * amount is paid from the available funds, and as many shares of the underlying come in at
     * that cost.
     */
    private String exercise(String f, TradeBook.Account a, Map<String, String> q) {
        seed(a);
        String[] w = warrant(q);
        if (w == null) {
            return new TradeBook.Reply(f, TradeBook.REFUSED, "不是可行权的权证").text();
        }
        long quantity;
        try {
            quantity = Long.parseLong(q.getOrDefault("1040", "").trim());
        } catch (NumberFormatException e) {
            quantity = -1;
        }
        TradeBook.Position p = a.positions.get(w[0]);
        if (quantity <= 0) {
            return new TradeBook.Reply(f, TradeBook.REFUSED, "行权数量错误").text();
        }
        if (p == null || quantity > p.quantity - p.frozen) {
            return new TradeBook.Reply(f, TradeBook.REFUSED, "可行权数量不足").text();
        }
        BigDecimal strike = new BigDecimal(w[4]);
        BigDecimal amount = strike.multiply(BigDecimal.valueOf(quantity));
        if (amount.compareTo(a.balance.subtract(a.frozen)) > 0) {
            return new TradeBook.Reply(f, TradeBook.REFUSED, "可用资金不足").text();
        }
        p.quantity -= quantity;
        if (p.quantity == 0) {
            a.positions.remove(w[0]);
        }
        a.balance = a.balance.subtract(amount);
        QuoteData.Stock s = book.stock(w[3]);
        TradeBook.Position u = a.positions.get(w[3]);
        if (u == null) {
            u = new TradeBook.Position();
            u.code = w[3];
            u.market = w[2];
            u.name = s == null ? w[3] : s.name;
            u.cost = BigDecimal.ZERO;
            a.positions.put(w[3], u);
        }
        BigDecimal total = u.cost.multiply(BigDecimal.valueOf(u.quantity)).add(amount);
        u.quantity += quantity;
        u.cost = total.divide(BigDecimal.valueOf(u.quantity), 3, RoundingMode.HALF_UP);
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, "行权已提交");
        r.row().put("1042", "W" + nextBlock++);
        return r.text();
    }

    // ------------------------------------------------------------------ account security

    /** The passwords 13070 changes, by its 1026. */
    private static final String[] PASSWORD_NAMES = {"交易", "资金", "认证", "通讯"};

    /**
     * 13070: the password of type 1026 (0 trade, 1 fund, 2 authentication, 3 communication; none:
     * authentication) changes from 1324 to 1208; the old one must match, and the new one must
     * differ from it. The trade password is the one the login checks, the communication password
     * the mobile's (phone login, handshake); the fund and authentication ones start as the trade
     * password.
     */
    private String changePassword(String f, TradeBook.Account a, Map<String, String> q) {
        String type = q.getOrDefault("1026", "2");
        int kind = type.length() == 1 ? "0123".indexOf(type) : -1;
        if (kind < 0) {
            return new TradeBook.Reply(f, TradeBook.REFUSED, "不支持的密码类别：" + type).text();
        }
        Map<String, String> own = passwords.computeIfAbsent(a, k -> new HashMap<>());
        String current = kind == 0 ? a.password : kind == 3 ? book.mobiles.get(a.mobile) : own.getOrDefault(type, a.password);
        String old = q.getOrDefault("1324", "");
        String now = q.getOrDefault("1208", "");
        String name = PASSWORD_NAMES[kind];
        if (!old.equals(current)) {
            return new TradeBook.Reply(f, TradeBook.REFUSED, "原" + name + "密码错误").text();
        }
        if (now.isEmpty() || now.equals(old)) {
            return new TradeBook.Reply(f, TradeBook.REFUSED, "新密码不能与原密码相同").text();
        }
        if (kind == 0) {
            a.password = now;
        } else if (kind == 3) {
            book.mobiles.put(a.mobile, now);
        } else {
            own.put(type, now);
        }
        return new TradeBook.Reply(f, TradeBook.OK, name + "密码修改成功").text();
    }

    // ------------------------------------------------------------------ delisting and risk-warning boards

    /** 22012 for a business permission (1738 = 23: board, CDR, block trade ...), not a product. */
    static boolean isPermission(Map<String, String> q) {
        return "23".equals(q.get("1738"));
    }

    /**
     * 22012 for a permission: the client's suitability matches it (6040 = -1 nothing to show,
     * 1796 = 2 go on to the trade-support check, 6226 = 1 supported).
     */
    String suitability(String f) {
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, null);
        Map<String, String> row = r.row();
        row.put("6040", "-1");
        row.put("1796", "2");
        row.put("6226", "1");
        row.put("6221", "0");
        row.put("1396", "1");
        return r.text();
    }

    /**
     * 12332: the shareholder accounts with their delisting-board (business "delist") and
     * risk-warning-board ("risk") state: 1326 = market,account,delisting,risk|...; 1208 the
     * agreement the user confirms; 1819 = 1 the accounts are sent when opening.
     */
    private String boards(String f, TradeBook.Account a) {
        Set<String> delist = opened(a, "delist");
        Set<String> risk = opened(a, "risk");
        StringBuilder accounts = new StringBuilder();
        for (String[] h : a.holders) {
            if (accounts.length() > 0) {
                accounts.append('|');
            }
            accounts.append(permissionMarket(h[0])).append(',').append(h[1]).append(',').append(delist.contains(h[0]) ? "1" : "0")
                    .append(',').append(risk.contains(h[0]) ? "1" : "0");
        }
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, null);
        Map<String, String> row = r.row();
        row.put("1326", accounts.toString());
        row.put("1947", "");
        row.put("1208", "本人已阅读并理解风险揭示书的全部内容，自愿承担相关板块股票交易的风险。");
        row.put("1819", "1");
        return r.text();
    }

    /**
     * 12334: 1026 = 0 opens, 1 closes the board 1820 (0 delisting, 1 risk warning) for the
     * shareholder accounts 1019 of the markets 1021 (each comma-terminated).
     */
    private String openBoard(String f, TradeBook.Account a, Map<String, String> q) {
        Set<String> board = opened(a, "0".equals(q.get("1820")) ? "delist" : "risk");
        boolean open = !"1".equals(q.get("1026"));
        String[] markets = q.getOrDefault("1021", "").split(",");
        String[] holders = q.getOrDefault("1019", "").split(",");
        if (markets.length != holders.length || markets[0].isEmpty()) {
            return new TradeBook.Reply(f, TradeBook.REFUSED, "请选择股东账号").text();
        }
        for (int i = 0; i < markets.length; i++) {
            markets[i] = accountMarket(markets[i]);
            boolean own = false;
            for (String[] h : a.holders) {
                own |= h[0].equals(markets[i]) && h[1].equals(holders[i]);
            }
            if (!own) {
                return new TradeBook.Reply(f, TradeBook.REFUSED, "股东账号不存在：" + holders[i]).text();
            }
            if (open == board.contains(markets[i])) {
                return new TradeBook.Reply(f, TradeBook.REFUSED, (open ? "股东账号已开通：" : "股东账号未开通：") + holders[i]).text();
            }
        }
        for (String m : markets) {
            if (open) {
                board.add(m);
            } else {
                board.remove(m);
            }
        }
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, null);
        r.row().put("1208", open ? "开通成功" : "注销成功");
        return r.text();
    }

    // ------------------------------------------------------------------ shareholder meetings

    private static String[][] meeting(String number) {
        for (String[][] m : MEETINGS) {
            if (m[0][0].equals(number)) {
                return m;
            }
        }
        return null;
    }

    /** 12880: the meetings open for voting. */
    private String meetings(String f) {
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, null);
        for (String[][] m : MEETINGS) {
            Map<String, String> row = r.row();
            row.put("6075", m[0][0]);
            row.put("6003", m[0][1]);
            row.put("2532", m[0][2]);
            row.put("2527", m[0][3]);
            row.put("1022", m[0][2]);
            row.put("1023", "");
        }
        return r.text();
    }

    /**
     * 12882: the proposals of the meeting 6075 not yet voted by the account (one row each, with
     * the vote code 1036 and the account's shareholder account of the market).
     */
    private String proposals(String f, TradeBook.Account a, Map<String, String> q) {
        String[][] m = meeting(q.getOrDefault("6075", "").trim());
        if (m == null) {
            return new TradeBook.Reply(f, TradeBook.REFUSED, "股东大会不存在").text();
        }
        Map<String, String> cast = votes.get(a);
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, null);
        for (int i = 1; i < m.length; i++) {
            if (cast != null && cast.containsKey(m[0][0] + "/" + m[i][0])) {
                continue;
            }
            Map<String, String> row = r.row();
            row.put("1036", m[0][5]);
            row.put("6075", m[0][0]);
            row.put("6076", m[i][0]);
            row.put("2529", m[i][0] + " " + m[i][1]);
            row.put("6077", q.getOrDefault("6077", "2"));
            row.put("2531", "");
            row.put("1946", "");
            row.put("1021", m[0][4]);
            row.put("1019", holder(a, m[0][4]));
        }
        return r.text();
    }

    /**
     * 18412: a vote on the proposal 6076 of the meeting 6075, 1026 the choice (1 for, 2 against,
     * 3 abstain); each proposal takes one vote per account. (The request's table is read as one
     * row: the data set's meeting has one proposal.)
     */
    private String vote(String f, TradeBook.Account a, Map<String, String> q) {
        String[][] m = meeting(q.getOrDefault("6075", "").trim());
        String number = q.getOrDefault("6076", "").trim();
        String choice = q.getOrDefault("1026", "").trim();
        boolean known = false;
        for (int i = 1; m != null && i < m.length; i++) {
            known |= m[i][0].equals(number);
        }
        if (!known) {
            return new TradeBook.Reply(f, TradeBook.REFUSED, "议案不存在").text();
        }
        if (!choice.equals("1") && !choice.equals("2") && !choice.equals("3")) {
            return new TradeBook.Reply(f, TradeBook.REFUSED, "请选择表决意见").text();
        }
        Map<String, String> cast = votes.get(a);
        if (cast == null) {
            cast = new HashMap<>();
            votes.put(a, cast);
        }
        if (cast.containsKey(m[0][0] + "/" + number)) {
            return new TradeBook.Reply(f, TradeBook.REFUSED, "议案" + number + "已投票").text();
        }
        cast.put(m[0][0] + "/" + number, choice);
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, null);
        r.row().put("1273", "投票成功");
        return r.text();
    }

    /** 12886: the votes the account cast, one row a proposal, with the choice in words (1027). */
    private String votesCast(String f, TradeBook.Account a) {
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, null);
        int n = 0;
        for (String[][] m : MEETINGS) {
            for (int i = 1; i < m.length; i++) {
                String choice = votes.getOrDefault(a, java.util.Collections.emptyMap()).get(m[0][0] + "/" + m[i][0]);
                if (choice != null) {
                    Map<String, String> row = r.row();
                    row.put("6075", m[0][0]);
                    row.put("1036", m[0][5]);
                    row.put("1037", m[0][2]);
                    row.put("2529", m[i][0] + " " + m[i][1]);
                    row.put("1026", choice);
                    row.put("1027", "1".equals(choice) ? "同意" : "2".equals(choice) ? "反对" : "弃权");
                    n++;
                }
            }
        }
        return r.put("1289", n).text();
    }

    /**
     * 22022: each password service on the account's shareholder accounts of its market, 1460 = 1
     * when its password is activated (a report of loss then asks for the activation code).
     */
    private String passwordServices(String f, TradeBook.Account a) {
        Map<String, String> mine = servicePasswords.getOrDefault(a, java.util.Collections.emptyMap());
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, null);
        for (String[] s : PASSWORD_SERVICES) {
            for (String[] h : a.holders) {
                if (h[0].equals(s[0])) {
                    Map<String, String> row = r.row();
                    row.put("1021", s[0]);
                    row.put("1019", h[1]);
                    row.put("1036", s[1]);
                    row.put("6250", s[2]);
                    row.put("1460", mine.containsKey(s[0] + "/" + s[1]) ? "1" : "0");
                }
            }
        }
        return r.text();
    }

    /**
     * 22020: the service 1036 of the shareholder account 1019 on market 1021; 1026 = 1 activates
     * its password with the activation code 6199, 2 reports it lost (with the code it was
     * activated with).
     */
    private String passwordService(String f, TradeBook.Account a, Map<String, String> q) {
        String market = q.getOrDefault("1021", "").trim();
        String key = market + "/" + q.getOrDefault("1036", "").trim();
        boolean known = false;
        for (String[] s : PASSWORD_SERVICES) {
            known |= key.equals(s[0] + "/" + s[1]);
        }
        if (!known) {
            return new TradeBook.Reply(f, TradeBook.REFUSED, "不支持该密码服务").text();
        }
        if (!holder(a, market).equals(q.getOrDefault("1019", "").trim())) {
            return new TradeBook.Reply(f, TradeBook.REFUSED, "股东账号与证券市场不符").text();
        }
        String code = q.getOrDefault("6199", "").trim();
        Map<String, String> mine = servicePasswords.computeIfAbsent(a, k -> new HashMap<>());
        if ("1".equals(q.get("1026"))) {
            if (!code.matches("\\d+")) {
                return new TradeBook.Reply(f, TradeBook.REFUSED, "激活码错误").text();
            }
            if (mine.containsKey(key)) {
                return new TradeBook.Reply(f, TradeBook.REFUSED, "服务密码已激活").text();
            }
            mine.put(key, code);
        } else if ("2".equals(q.get("1026"))) {
            if (!mine.containsKey(key)) {
                return new TradeBook.Reply(f, TradeBook.REFUSED, "服务密码未激活").text();
            }
            if (!mine.get(key).equals(code)) {
                return new TradeBook.Reply(f, TradeBook.REFUSED, "激活码错误").text();
            }
            mine.remove(key);
        } else {
            return new TradeBook.Reply(f, TradeBook.REFUSED, "业务类型错误").text();
        }
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, "委托已受理");
        r.row().put("1042", "M" + nextService++);
        return r.text();
    }

    // ------------------------------------------------------------------ permissions

    /**
     * 12876 (6738 = 2): the STAR market conditions as flag,met,detail rows (6202): 1 assets,
     * 14 two years of trading, 3 the STAR test. The back office keeps no assets history or test
     * scores; every account is taken to meet them.
     */
    private String starConditions(String f, TradeBook.Account a) {
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, null);
        r.row().put("6202", "1,1,资产满足要求|14,1,证券交易经验满2年|3,1,科创板知识测评通过");
        return r.text();
    }

    /**
     * 12876 (6738 = 0 Shanghai-HK, 1 Shenzhen-HK): 6069 = 1 once the account signed the connect's
     * agreement (business 4 or 9 of 12376/12380), and the conditions as flag,met,detail rows
     * (6202): 13 integrity, 1 assets, 3 the connect test, 2 the risk level. As for the STAR
     * market, every account is taken to meet them. The first row of 6202 is the connect market and
     * its shareholder account, which the connect menu's 风险提示(开通) reads (flag 17 or 21 is no
     * condition the authorization reads).
     */
    private String connectConditions(String f, TradeBook.Account a, String side) {
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, null);
        Map<String, String> row = r.row();
        String market = "0".equals(side) ? "17" : "21";
        row.put("6069", opened(a, "0".equals(side) ? "4" : "9").isEmpty() ? "0" : "1");
        row.put("6202", market + "," + holder(a, market) + "|13,1,无不良诚信记录|1,1,资产满足要求|3,1,港股通知识测评通过|2,1,风险等级满足要求");
        return r.text();
    }

    /**
     * 12376: the shareholder accounts for the business 1026 with their state (1326 =
     * market,account,opened|...), the business (1864) and its agreement (1867: id, where the
     * text is, type 0 = asked with 12378, title; \u0002-separated; the quoted repurchase's
     * screens read title, id, content, the page of its text, served by the HTTP stand-in).
     */
    private String permissionList(String f, TradeBook.Account a, Map<String, String> q) {
        String business = q.getOrDefault("1026", "").trim();
        if (business.isEmpty()) {
            return agreements(f, a, null);
        }
        String[] g = agreement(business);
        if (g == null) {
            return new TradeBook.Reply(f, TradeBook.REFUSED, "不支持的业务类别：" + business).text();
        }
        if ("4".equals(business) || "9".equals(business) || "1".equals(business)) {
            // the HK connect authorization and the repurchase's renewal agreement query read the
            // agreement itself, as the e-signing menu does
            return agreements(f, a, business);
        }
        Set<String> opened = opened(a, business);
        StringBuilder accounts = new StringBuilder();
        for (String[] h : a.holders) {
            if (accounts.length() > 0) {
                accounts.append('|');
            }
            accounts.append(permissionMarket(h[0])).append(',').append(h[1]).append(',').append(opened.contains(h[0]) ? "1" : "0");
        }
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, null);
        Map<String, String> row = r.row();
        row.put("1326", accounts.toString());
        row.put("1864", business);
        row.put("1865", g[2]);
        row.put("1866", "0");
        row.put("1867", "3".equals(business) ? g[2] + '\u0002' + g[1] + '\u0002' + '\u0002' + "http://127.0.0.1:" + StubServers.HTTP_PORT + "/web/" + g[1] + ".html"
                : g[1] + '\u0002' + g[1] + '\u0002' + "0" + '\u0002' + g[2]);
        row.put("1800", "");
        return r.text();
    }

    /**
     * 12376 without a business (the e-signing menu; {@code only} null) or with the HK connect's:
     * each agreement, 1862 its title, 1863 = 1 once the account signed it, 1871 = 1 it may be
     * signed online, 1864 the business, 1865 the prompt and 1867 its text.
     */
    private String agreements(String f, TradeBook.Account a, String only) {
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, null);
        for (String[] g : AGREEMENTS) {
            if (only != null && !only.equals(g[0])) {
                continue;
            }
            Map<String, String> row = r.row();
            row.put("1862", g[2]);
            row.put("1863", opened(a, g[0]).isEmpty() ? "0" : "1");
            row.put("1871", "1");
            row.put("1864", g[0]);
            row.put("1865", "本人已阅读并同意" + g[2]);
            row.put("1866", "0");
            row.put("1867", g[3]);
            row.put("1800", "");
            row.put("1021", "");
        }
        return r.text();
    }

    /** 12378: the text of the agreement of the business 1864 (in 1208). */
    private String agreementText(String f, Map<String, String> q) {
        String[] g = agreement(q.getOrDefault("1864", "").trim());
        if (g == null) {
            return new TradeBook.Reply(f, TradeBook.REFUSED, "协议不存在").text();
        }
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, null);
        r.row().put("1208", g[3]);
        return r.text();
    }

    /**
     * 12380: the agreement of business 1864 is signed for the shareholder accounts 1019 of the
     * markets 1021 (comma-separated); they must be the account's own, and not yet opened. Without
     * 1019 it is signed for all of them.
     */
    private String sign(String f, TradeBook.Account a, Map<String, String> q) {
        String business = q.getOrDefault("1864", "").trim();
        if (agreement(business) == null) {
            return new TradeBook.Reply(f, TradeBook.REFUSED, "不支持的业务类别：" + business).text();
        }
        Set<String> opened = opened(a, business);
        if (!q.containsKey("1019")) {
            // signed for the whole account (the e-signing menu names no shareholder account)
            if (!opened.isEmpty()) {
                return new TradeBook.Reply(f, TradeBook.REFUSED, "协议已签署").text();
            }
            for (String[] h : a.holders) {
                opened.add(h[0]);
            }
            contract(a, business, "");
            TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, null);
            r.row().put("1208", "协议签署成功");
            return r.text();
        }
        String[] markets = q.getOrDefault("1021", "").split(",");
        String[] holders = q.getOrDefault("1019", "").split(",");
        if (markets.length != holders.length || markets[0].isEmpty()) {
            return new TradeBook.Reply(f, TradeBook.REFUSED, "请选择股东账号").text();
        }
        for (int i = 0; i < markets.length; i++) {
            markets[i] = accountMarket(markets[i]);
            boolean own = false;
            for (String[] h : a.holders) {
                own |= h[0].equals(markets[i]) && h[1].equals(holders[i]);
            }
            if (!own) {
                return new TradeBook.Reply(f, TradeBook.REFUSED, "股东账号不存在：" + holders[i]).text();
            }
            if (opened.contains(markets[i])) {
                return new TradeBook.Reply(f, TradeBook.REFUSED, "股东账号已开通：" + holders[i]).text();
            }
        }
        for (String m : markets) {
            opened.add(m);
        }
        contract(a, business, q.get("1019"));
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, null);
        r.row().put("1208", "权限开通成功");
        return r.text();
    }

    // ------------------------------------------------------------------ electronic contracts

    private List<String[]> contracts(TradeBook.Account a) {
        List<String[]> list = contracts.get(a);
        if (list == null) {
            list = new ArrayList<>();
            contracts.put(a, list);
        }
        return list;
    }

    /** A signed agreement is kept as the account's electronic contract. */
    private void contract(TradeBook.Account a, String business, String holders) {
        Date now = new Date();
        contracts(a).add(new String[]{"HT" + nextContract++, new SimpleDateFormat("yyyyMMdd").format(now),
                new SimpleDateFormat("HHmmss").format(now), business, holders});
    }

    /**
     * The account's electronic contracts, newest first: 12438 those signed between 1022 and 1023,
     * 12440 those that can still be revoked (all signed ones).
     */
    private String contracts(String f, TradeBook.Account a, Map<String, String> q) {
        String from = q.getOrDefault("1022", "");
        String to = q.getOrDefault("1023", "");
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, null);
        int count = 0;
        List<String[]> list = contracts(a);
        for (int i = list.size() - 1; i >= 0; i--) {
            String[] c = list.get(i);
            if ("12438".equals(f) && (!from.isEmpty() && c[1].compareTo(from) < 0 || !to.isEmpty() && c[1].compareTo(to) > 0)) {
                continue;
            }
            Map<String, String> row = r.row();
            row.put("1042", c[0]);
            row.put("1045", c[1]);
            row.put("1046", c[2]);
            row.put("1864", c[3]);
            row.put("1862", agreement(c[3])[2]);
            row.put("1019", c[4]);
            row.put("1043", "已签署");
            row.put("1800", c[3]);
            count++;
        }
        return r.put("1289", count).text();
    }

    /** 12382 (the agreements to e-sign, 1090 each one's code) and 12436: each agreement with the state of its contract. */
    private String contractStates(String f, TradeBook.Account a) {
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, null);
        for (String[] g : AGREEMENTS) {
            String[] signed = null;
            for (String[] c : contracts(a)) {
                signed = c[3].equals(g[0]) ? c : signed;
            }
            Map<String, String> row = r.row();
            row.put("1090", g[1]);
            row.put("1862", g[2]);
            row.put("1864", g[0]);
            row.put("1042", signed == null ? "" : signed[0]);
            row.put("1045", signed == null ? "" : signed[1]);
            row.put("1043", signed == null ? "未签署" : "已签署");
        }
        return r.put("1289", AGREEMENTS.length).text();
    }
}
