/*
 * Stand-in for the broker's margin (credit) back office behind stubs.trade.TradeBook: the credit
 * side of each trade account, kept in memory beside it. An account's credit side holds its credit
 * limits (financing and short sale), its margin orders and its contracts: a financing contract is
 * money owed for shares bought on credit, a short contract shares owed for shares sold short, each
 * with the interest it has run up and the day it is due. The margin screens' function ids work on
 * it: financing buy, short sell, sell to repay, buy to return, direct repayment and return, interest
 * (12026), collateral buy and sell into TradeBook's order book (12134), what each may use (12124),
 * orders and their cancel (12138/12140/12136), holdings (12130, the shares queries 12972/12974), credit assets (12132), debts
 * (12416/12126/12028, those opened today 12240), interest owed (12472), limits (12352) and their change (12420/12422),
 * contract extensions (12952/18404/12958). What the account did shows in its queries: orders and
 * deals of a date range (12144/12146, today's deals 12142), the money flows (12148), the delivery
 * statement (12412), the debt changes (12320) and the contracts settled (12322/12324); the credit
 * contract (12242). The stocks of the quote data set are the broker's collateral (12152) and its
 * financing and short-sale underlyings (12252/12254); each underlying has LENDABLE shares to lend,
 * less what the accounts owe or are selling short (12154). Each account starts with one financing
 * contract from before. Prices come from the quote data set, as in TradeBook; an order that crosses
 * the current price fills at once at that price. An id it does not own is left to TradeBook, which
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

class TradeMargin {
    /** The yearly interest rate on financing and short contracts (percent). */
    static final BigDecimal RATE = new BigDecimal("8.35");
    /** The shares of each underlying the broker has to lend for short sales. */
    static final long LENDABLE = 100000;

    /** A contract: money (financing) or shares (short) owed for one code. */
    static class Contract {
        String no;
        String date;
        /** The day the contract is due (six months from the day it opened, or from an extension). */
        String end;
        /** 0 financing, 1 short sale. */
        int kind;
        String code;
        String market;
        String name;
        /** Money owed (financing), or the value sold short. */
        BigDecimal amount;
        /** Shares owed (short sale). */
        long quantity;
        BigDecimal interest = BigDecimal.ZERO;
        /** The money (financing) or shares (short) owed when it opened. */
        BigDecimal opened;
        long openedQuantity;
        /** The day it was settled (null while open). */
        String closed;
    }

    /** A margin order: 1026 1 financing buy, 2 short sell, 3 sell to repay, 4 buy to return. */
    static class Order {
        String no;
        String date;
        String time;
        int kind;
        String code;
        String market;
        String name;
        BigDecimal price;
        long quantity;
        long dealt;
        BigDecimal dealPrice = BigDecimal.ZERO;
        /** 0 open, 1 filled, 2 cancelled. */
        int state;
    }

    /** The credit side of one trade account. */
    static class Credit {
        BigDecimal financeLimit = new BigDecimal("200000.00");
        BigDecimal shortLimit = new BigDecimal("100000.00");
        /** The most the broker grants this account in all (the ceiling of a limit change). */
        BigDecimal ceiling = new BigDecimal("500000.00");
        /** The day the credit contract was signed, for three years. */
        final String since = "20260105";
        /** Limit changes applied for: {no, date, kind 1026, new limit}. */
        final List<String[]> changes = new ArrayList<>();
        /** Contract extensions: {no, date, contract, old end, new end}. */
        final List<String[]> extensions = new ArrayList<>();
        final List<Contract> contracts = new ArrayList<>();
        /** The contracts settled, oldest first. */
        final List<Contract> settled = new ArrayList<>();
        final List<Order> orders = new ArrayList<>();
        /** Money moved on the account: {date, time, business, code, name, quantity, price, amount, balance after}. */
        final List<String[]> flows = new ArrayList<>();
        /** Debt changes: {date, time, contract, code, name, business, money, shares, money owed, shares owed}. */
        final List<String[]> debtFlows = new ArrayList<>();
    }

    private final TradeBook book;
    private final QuoteData quotes;
    private final Map<TradeBook.Account, Credit> credits = new IdentityHashMap<>();
    private int nextOrder = 1;
    private int nextContract = 1;

    TradeMargin(TradeBook book, QuoteData quotes) {
        this.book = book;
        this.quotes = quotes;
    }

    /**
     * A 12124 of the margin screens: it carries 1552, or asks for a direct repayment (1026 5) or
     * return (1026 6 at price 0).
     */
    static boolean isMargin(Map<String, String> q) {
        String kind = q.getOrDefault("1026", "");
        return q.containsKey("1552") || "5".equals(kind) || ("6".equals(kind) && "0".equals(q.get("1041")));
    }

    /**
     * A 22012 for a margin business, not a product: 1738 9 the contract extension, 24 the credit
     * limit change (no code in 1036).
     */
    static boolean isMarginBusiness(Map<String, String> q) {
        String type = q.getOrDefault("1738", "");
        return ("9".equals(type) || "24".equals(type)) && q.getOrDefault("1036", "").isEmpty();
    }

    /** The reply to {@code f}, or null when this back office does not offer it. */
    String handle(String f, TradeBook.Account a, Map<String, String> q) {
        Credit c = credit(a);
        switch (f) {
            case "12132":
                return assets(f, a, c);
            case "12130":
            case "12972":
            case "12974":
                return holdings(f, a, q);
            case "12124":
                return maxQuantity(f, a, c, q);
            case "12026":
                return entrust(f, a, c, q);
            case "12134":
                return collateralEntrust(f, a, q);
            case "12136":
                return cancel(f, a, c, q);
            case "12138":
            case "12140":
                return orders(f, a, c, "12140".equals(f));
            case "12416":
                return debts(f, c, -1);
            case "12126":
                return debts(f, c, 0);
            case "12028":
                return debts(f, c, 1);
            case "12240":
                return todayDebts(f, c);
            case "12352":
                return limits(f, a, c);
            case "12420":
                return changeLimit(f, c, q);
            case "12472":
                return interestOwed(f, a, c);
            case "12952":
                return extendable(f, c, q);
            case "18404":
                return extend(f, c, q);
            case "12958":
                return extensions(f, c);
            case "12422":
                return limitChanges(f, c);
            case "12142":
            case "12144":
            case "12146":
            case "12412":
                return history(f, a, c, q);
            case "12148":
                return flows(f, c.flows, q);
            case "12320":
                return flows(f, c.debtFlows, q);
            case "12322":
            case "12324":
                return settled(f, c, q, "12322".equals(f) ? 0 : 1);
            case "12152":
            case "12252":
            case "12254":
            case "12154":
                return securities(f, q);
            case "12242":
                return creditContract(f, a, c);
            default:
                return null;
        }
    }

    private Credit credit(TradeBook.Account a) {
        Credit c = credits.get(a);
        if (c == null) {
            c = new Credit();
            // the account's standing financing contract, from before today
            Contract k = new Contract();
            k.no = "H" + nextContract++;
            k.date = c.since;
            k.end = monthsOn(k.date, 6);
            k.kind = 0;
            k.code = "601398";
            k.market = "1";
            k.name = "工商银行";
            k.amount = new BigDecimal("6000.00");
            k.opened = k.amount;
            k.interest = new BigDecimal("25.00");
            c.contracts.add(k);
            credits.put(a, c);
        }
        return c;
    }

    // ------------------------------------------------------------------ figures

    private static BigDecimal last(QuoteData.Stock s) {
        return BigDecimal.valueOf(s.price, s.decimal).setScale(2, RoundingMode.HALF_UP);
    }

    private static String money(BigDecimal v) {
        return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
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

    private static BigDecimal available(TradeBook.Account a) {
        return a.balance.subtract(a.frozen);
    }

    /** Money owed on financing contracts (principal + interest). */
    private static BigDecimal financeDebt(Credit c) {
        BigDecimal v = BigDecimal.ZERO;
        for (Contract k : c.contracts) {
            if (k.kind == 0) {
                v = v.add(k.amount).add(k.interest);
            }
        }
        return v;
    }

    /** The current value of the shares owed on short contracts. */
    private BigDecimal shortDebt(Credit c) {
        BigDecimal v = BigDecimal.ZERO;
        for (Contract k : c.contracts) {
            if (k.kind == 1) {
                QuoteData.Stock s = book.stock(k.code);
                v = v.add((s == null ? BigDecimal.ZERO : last(s)).multiply(BigDecimal.valueOf(k.quantity))).add(k.interest);
            }
        }
        return v;
    }

    private BigDecimal usedLimit(Credit c, int kind) {
        BigDecimal v = BigDecimal.ZERO;
        for (Contract k : c.contracts) {
            if (k.kind == kind) {
                v = v.add(k.amount);
            }
        }
        for (Order o : c.orders) {
            if (o.state == 0 && o.kind == kind + 1) {
                v = v.add(o.price.multiply(BigDecimal.valueOf(o.quantity)));
            }
        }
        return v;
    }

    private BigDecimal marketValue(TradeBook.Account a) {
        BigDecimal v = BigDecimal.ZERO;
        for (TradeBook.Position p : a.positions.values()) {
            QuoteData.Stock s = book.stock(p.code);
            v = v.add((s == null ? p.cost : last(s)).multiply(BigDecimal.valueOf(p.quantity)));
        }
        return v;
    }

    private static Contract oldest(Credit c, int kind, String code) {
        for (Contract k : c.contracts) {
            if (k.kind == kind && (code == null || code.equals(k.code))) {
                return k;
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ functions

    /** 12132: the credit account's assets and debts, one row (1415 = 1 the account's row). */
    private String assets(String f, TradeBook.Account a, Credit c) {
        BigDecimal total = a.balance.add(marketValue(a));
        BigDecimal debt = financeDebt(c).add(shortDebt(c));
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, null);
        Map<String, String> row = r.row();
        row.put("1415", "1");
        row.put("1028", "0");
        row.put("1087", money(total));
        row.put("1975", money(total.subtract(debt)));
        row.put("1078", money(a.balance));
        row.put("1079", money(available(a)));
        row.put("1065", money(marketValue(a)));
        row.put("1464", money(financeDebt(c)));
        row.put("1465", money(shortDebt(c)));
        row.put("1488", debt.signum() == 0 ? "--"
                : total.multiply(BigDecimal.valueOf(100)).divide(debt, 2, RoundingMode.HALF_UP).toPlainString() + "%");
        row.put("1466", money(c.financeLimit.subtract(usedLimit(c, 0))));
        row.put("1467", money(c.shortLimit.subtract(usedLimit(c, 1))));
        return r.put("1289", 1).text();
    }

    /** 12130: the shares held on the credit account (1036 one code). */
    private String holdings(String f, TradeBook.Account a, Map<String, String> q) {
        String code = q.getOrDefault("1036", "");
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, null);
        int n = 0;
        for (TradeBook.Position p : a.positions.values()) {
            if (!code.isEmpty() && !code.equals(p.code)) {
                continue;
            }
            QuoteData.Stock s = book.stock(p.code);
            BigDecimal last = s == null ? p.cost : last(s);
            BigDecimal value = last.multiply(BigDecimal.valueOf(p.quantity));
            Map<String, String> row = r.row();
            row.put("1036", p.code);
            row.put("1037", p.name);
            row.put("1060", String.valueOf(p.quantity));
            row.put("1061", String.valueOf(p.quantity - p.frozen));
            row.put("1062", p.cost.setScale(3, RoundingMode.HALF_UP).toPlainString());
            row.put("1181", last.toPlainString());
            row.put("1065", money(value));
            row.put("1064", money(value.subtract(p.cost.multiply(BigDecimal.valueOf(p.quantity)))));
            row.put("1021", p.market);
            n++;
        }
        return r.put("1289", n).text();
    }

    /**
     * 12124: what an entrust of kind 1026 may use: 1462 the most it may buy, sell or pay, 1568 what
     * is owed (money, or for a return the shares).
     */
    private String maxQuantity(String f, TradeBook.Account a, Credit c, Map<String, String> q) {
        String kind = q.getOrDefault("1026", "");
        String code = q.getOrDefault("1036", "");
        QuoteData.Stock s = book.stock(code);
        BigDecimal price = decimal(q.getOrDefault("1041", ""));
        if ((price == null || price.signum() <= 0) && s != null) {
            price = last(s);
        }
        TradeBook.Position p = a.positions.get(code);
        long held = p == null ? 0 : p.quantity - p.frozen;
        String max;
        String owed = "";
        switch (kind) {
            case "1":
            case "2": {
                BigDecimal room = c.financeLimit.subtract(usedLimit(c, 0));
                if ("2".equals(kind)) {
                    room = c.shortLimit.subtract(usedLimit(c, 1));
                }
                long lots = price == null || price.signum() <= 0 ? 0
                        : room.divide(price, 0, RoundingMode.DOWN).longValue() / 100 * 100;
                max = String.valueOf(Math.max(0, lots));
                break;
            }
            case "3":
                max = String.valueOf(held);
                owed = money(financeDebt(c));
                break;
            case "4":
            case "6": {
                long owedShares = owedShares(c, code);
                max = "4".equals(kind) ? String.valueOf(owedShares) : String.valueOf(Math.min(held, owedShares));
                owed = String.valueOf(owedShares);
                break;
            }
            case "5": {
                String no = q.getOrDefault("1221", "");
                BigDecimal need = BigDecimal.ZERO;
                for (Contract k : c.contracts) {
                    if (k.kind == 0 && (no.isEmpty() || no.equals(k.no))) {
                        need = need.add("2".equals(q.get("1558")) ? k.interest : k.amount.add(k.interest));
                    }
                }
                max = money(available(a));
                owed = money(need);
                break;
            }
            default:
                return new TradeBook.Reply(f, TradeBook.REFUSED, "委托类别错误").text();
        }
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, null);
        Map<String, String> row = r.row();
        row.put("1462", max);
        row.put("1568", owed);
        row.put("1061", max);
        return r.text();
    }

    /**
     * 12026: a margin entrust of kind 1026 (1-4 orders, 5 direct repayment, 6 direct return, 7
     * interest).
     */
    private String entrust(String f, TradeBook.Account a, Credit c, Map<String, String> q) {
        String kind = q.getOrDefault("1026", "");
        if ("5".equals(kind)) {
            return repay(f, a, c, q);
        }
        if ("6".equals(kind)) {
            return giveBack(f, a, c, q);
        }
        if ("7".equals(kind)) {
            return payInterest(f, a, c, q);
        }
        QuoteData.Stock s = book.stock(q.get("1036"));
        if (s == null) {
            return new TradeBook.Reply(f, TradeBook.REFUSED, "证券代码不存在").text();
        }
        int k = (int) number(kind);
        BigDecimal price = decimal(q.getOrDefault("1041", ""));
        long quantity = number(q.getOrDefault("1040", ""));
        if (k < 1 || k > 4) {
            return new TradeBook.Reply(f, TradeBook.REFUSED, "委托类别错误").text();
        }
        if (price == null || price.signum() <= 0) {
            return new TradeBook.Reply(f, TradeBook.REFUSED, "委托价格错误").text();
        }
        if (quantity <= 0 || quantity % 100 != 0) {
            return new TradeBook.Reply(f, TradeBook.REFUSED, "委托数量错误").text();
        }
        String code = s.code.substring(2);
        BigDecimal amount = price.multiply(BigDecimal.valueOf(quantity));
        TradeBook.Position p = a.positions.get(code);
        if ((k == 1 && amount.compareTo(c.financeLimit.subtract(usedLimit(c, 0))) > 0)
                || (k == 2 && amount.compareTo(c.shortLimit.subtract(usedLimit(c, 1))) > 0)) {
            return new TradeBook.Reply(f, TradeBook.REFUSED, "信用额度不足").text();
        }
        if (k == 3 && (p == null || quantity > p.quantity - p.frozen)) {
            return new TradeBook.Reply(f, TradeBook.REFUSED, "可卖数量不足").text();
        }
        if (k == 4 && amount.compareTo(available(a)) > 0) {
            return new TradeBook.Reply(f, TradeBook.REFUSED, "可用资金不足").text();
        }
        if (k == 4 && quantity > owedShares(c, code)) {
            return new TradeBook.Reply(f, TradeBook.REFUSED, "超过应还数量").text();
        }
        if (k == 2 && quantity > lendable(code)) {
            return new TradeBook.Reply(f, TradeBook.REFUSED, "可融券数量不足").text();
        }
        Order o = new Order();
        o.no = "M" + nextOrder++;
        o.date = today();
        o.time = time();
        o.kind = k;
        o.code = code;
        o.market = TradeBook.market(s);
        o.name = s.name;
        o.price = price.setScale(2, RoundingMode.HALF_UP);
        o.quantity = quantity;
        if (k == 3) {
            p.frozen += quantity;
        } else if (k == 4) {
            a.frozen = a.frozen.add(amount);
        }
        c.orders.add(o);
        BigDecimal last = last(s);
        boolean buy = k == 1 || k == 4;
        if ((buy && price.compareTo(last) >= 0) || (!buy && price.compareTo(last) <= 0)) {
            fill(a, c, o, last);
        }
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, null);
        r.row().put("1042", o.no);
        return r.text();
    }

    /**
     * 12134: a collateral buy or sell (1026 0 / 1), an ordinary order of the account's own money
     * and shares, entered in TradeBook's order book.
     */
    private String collateralEntrust(String f, TradeBook.Account a, Map<String, String> q) {
        Map<String, String> done = TradeBook.parse(book.entrust(f, a, q));
        if (!TradeBook.OK.equals(done.get("21008"))) {
            return new TradeBook.Reply(f, TradeBook.REFUSED, done.get("1208")).text();
        }
        for (TradeBook.Order o : a.orders) {
            if (o.no.equals(done.get("1042")) && o.dealt > 0) {
                BigDecimal amount = o.dealPrice.multiply(BigDecimal.valueOf(o.dealt));
                flow(a, credit(a), o.side == 0 ? "担保买入" : "担保卖出", o.code, o.name, o.dealt, o.dealPrice,
                        o.side == 0 ? amount.negate() : amount);
            }
        }
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, null);
        r.row().put("1042", done.get("1042"));
        return r.text();
    }

    /** Fills the whole order at {@code at}: contracts, funds and positions move. */
    private void fill(TradeBook.Account a, Credit c, Order o, BigDecimal at) {
        BigDecimal amount = at.multiply(BigDecimal.valueOf(o.quantity));
        TradeBook.Position p = a.positions.get(o.code);
        if (o.kind == 1 || o.kind == 4) {
            if (o.kind == 4) {
                // the shares bought go back for the short contracts of the code
                a.frozen = a.frozen.subtract(o.price.multiply(BigDecimal.valueOf(o.quantity)));
                a.balance = a.balance.subtract(amount);
                flow(a, c, "买券还券", o.code, o.name, o.quantity, at, amount.negate());
                returnShares(c, o.code, o.quantity, "买券还券");
            } else {
                Contract k = contract(c, 0, o);
                k.amount = amount;
                k.opened = amount;
                debtFlow(c, k, "融资买入", amount, 0);
            }
            if (o.kind == 1) {
                if (p == null) {
                    p = new TradeBook.Position();
                    p.code = o.code;
                    p.market = o.market;
                    p.name = o.name;
                    p.cost = BigDecimal.ZERO;
                    a.positions.put(o.code, p);
                }
                BigDecimal total = p.cost.multiply(BigDecimal.valueOf(p.quantity)).add(amount);
                p.quantity += o.quantity;
                p.cost = total.divide(BigDecimal.valueOf(p.quantity), 3, RoundingMode.HALF_UP);
            }
        } else if (o.kind == 2) {
            Contract k = contract(c, 1, o);
            k.amount = amount;
            k.opened = amount;
            k.quantity = o.quantity;
            k.openedQuantity = o.quantity;
            debtFlow(c, k, "融券卖出", BigDecimal.ZERO, o.quantity);
        } else {
            p.frozen -= o.quantity;
            p.quantity -= o.quantity;
            if (p.quantity == 0) {
                a.positions.remove(o.code);
            }
            // the money from the sale pays the financing debt first, the rest stays on the account
            BigDecimal left = payDebt(c, amount, null, false, "卖券还款");
            a.balance = a.balance.add(left);
            flow(a, c, "卖券还款", o.code, o.name, o.quantity, at, left);
        }
        o.dealt = o.quantity;
        o.dealPrice = at;
        o.state = 1;
    }

    private static long owedShares(Credit c, String code) {
        long n = 0;
        for (Contract k : c.contracts) {
            if (k.kind == 1 && k.code.equals(code)) {
                n += k.quantity;
            }
        }
        return n;
    }

    /** Takes {@code quantity} shares off the short contracts of the code, the oldest first. */
    private static void returnShares(Credit c, String code, long quantity, String business) {
        for (Contract k : new ArrayList<>(c.contracts)) {
            if (quantity > 0 && k.kind == 1 && k.code.equals(code)) {
                long n = Math.min(quantity, k.quantity);
                BigDecimal part = k.amount.multiply(BigDecimal.valueOf(n)).divide(BigDecimal.valueOf(k.quantity), 2, RoundingMode.HALF_UP);
                k.amount = k.amount.subtract(part);
                k.quantity -= n;
                quantity -= n;
                debtFlow(c, k, business, BigDecimal.ZERO, -n);
                if (k.quantity == 0) {
                    settle(c, k);
                }
            }
        }
    }

    /** A contract paid off leaves the open ones for the settled ones. */
    private static void settle(Credit c, Contract k) {
        k.closed = today();
        c.contracts.remove(k);
        c.settled.add(k);
    }

    private Contract contract(Credit credit, int kind, Order o) {
        Contract k = new Contract();
        k.no = "H" + nextContract++;
        k.date = today();
        k.end = monthsOn(k.date, 6);
        k.kind = kind;
        k.code = o.code;
        k.market = o.market;
        k.name = o.name;
        credit.contracts.add(k);
        return k;
    }

    /**
     * Pays up to {@code money} of financing debt, interest first, on contract {@code no} or on the
     * oldest first; returns what is left of the money.
     */
    private static BigDecimal payDebt(Credit c, BigDecimal money, String no, boolean interestOnly, String business) {
        for (Contract k : new ArrayList<>(c.contracts)) {
            if (k.kind != 0 || (no != null && !no.equals(k.no))) {
                continue;
            }
            BigDecimal before = money;
            BigDecimal n = money.min(k.interest);
            k.interest = k.interest.subtract(n);
            money = money.subtract(n);
            if (!interestOnly) {
                n = money.min(k.amount);
                k.amount = k.amount.subtract(n);
                money = money.subtract(n);
            }
            if (before.compareTo(money) != 0) {
                debtFlow(c, k, business, money.subtract(before), 0);
            }
            if (k.amount.signum() == 0 && k.interest.signum() == 0) {
                settle(c, k);
            }
        }
        return money;
    }

    /** 12026 kind 5: money from the account pays financing debt (1558 2: interest only). */
    private String repay(String f, TradeBook.Account a, Credit c, Map<String, String> q) {
        BigDecimal money = decimal(q.getOrDefault("1041", ""));
        if (money == null || money.signum() <= 0) {
            return new TradeBook.Reply(f, TradeBook.REFUSED, "还款金额错误").text();
        }
        if (money.compareTo(available(a)) > 0) {
            return new TradeBook.Reply(f, TradeBook.REFUSED, "可用资金不足").text();
        }
        String no = q.getOrDefault("1221", "");
        boolean interestOnly = "2".equals(q.get("1558"));
        BigDecimal owed = BigDecimal.ZERO;
        for (Contract k : c.contracts) {
            if (k.kind == 0 && (no.isEmpty() || no.equals(k.no))) {
                owed = owed.add(interestOnly ? k.interest : k.amount.add(k.interest));
            }
        }
        if (owed.signum() == 0) {
            return new TradeBook.Reply(f, TradeBook.REFUSED, no.isEmpty() ? "没有需归还的负债" : "合约不存在：" + no).text();
        }
        BigDecimal paid = money.min(owed);
        payDebt(c, paid, no.isEmpty() ? null : no, interestOnly, "直接还款");
        a.balance = a.balance.subtract(paid);
        flow(a, c, "直接还款", "", "", 0, BigDecimal.ZERO, paid.negate());
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, null);
        r.row().put("1042", "M" + nextOrder++);
        return r.text();
    }

    private static String monthsOn(String yyyyMMdd, int months) {
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd");
            java.util.Calendar cal = java.util.Calendar.getInstance();
            cal.setTime(f.parse(yyyyMMdd));
            cal.add(java.util.Calendar.MONTH, months);
            return f.format(cal.getTime());
        } catch (java.text.ParseException e) {
            return yyyyMMdd;
        }
    }

    /**
     * 12952: the contracts that may be extended (1800 the contract, 1621 the day it is due), from
     * 1206, at most 1277 of them.
     */
    private String extendable(String f, Credit c, Map<String, String> q) {
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, null);
        for (Contract k : c.contracts) {
            Map<String, String> row = r.row();
            row.put("1800", k.no);
            row.put("1911", k.no);
            row.put("1621", k.end);
            row.put("1036", k.code);
            row.put("1037", k.name);
            row.put("1045", k.date);
            row.put("1598", k.end);
            row.put("1463", k.kind == 0 ? money(k.amount.add(k.interest)) : String.valueOf(k.quantity));
        }
        List<Map<String, String>> page = new ArrayList<>(TradeBook.page(r.rows, q));
        r.rows.clear();
        r.rows.addAll(page);
        return r.put("1289", c.contracts.size()).text();
    }

    /**
     * 18404: extends the contract named by 1800 by six months from the day it is due (the rows of
     * the request are read as the message's fields, so a request for several contracts extends
     * the last).
     */
    private String extend(String f, Credit c, Map<String, String> q) {
        String no = q.getOrDefault("1800", "");
        for (Contract k : c.contracts) {
            if (k.no.equals(no)) {
                String old = k.end;
                k.end = monthsOn(old, 6);
                String serial = "M" + nextOrder++;
                c.extensions.add(new String[]{serial, new SimpleDateFormat("yyyyMMdd").format(new Date()), k.no, old, k.end});
                TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, null);
                Map<String, String> row = r.row();
                row.put("1273", "展期申请已提交，申请编号：" + serial);
                row.put("6146", "0");
                row.put("6147", "合约" + k.no + "到期日展至" + k.end);
                return r.text();
            }
        }
        return new TradeBook.Reply(f, TradeBook.REFUSED, "合约不存在：" + no).text();
    }

    /** 12958: the contract extensions applied for, newest first. */
    private String extensions(String f, Credit c) {
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, null);
        for (int i = c.extensions.size() - 1; i >= 0; i--) {
            String[] x = c.extensions.get(i);
            Map<String, String> row = r.row();
            row.put("1042", x[0]);
            row.put("1045", x[1]);
            row.put("1911", x[2]);
            row.put("1597", x[3]);
            row.put("1598", x[4]);
            row.put("1043", "已展期");
        }
        return r.put("1289", c.extensions.size()).text();
    }

    /** 12472: the interest owed on each contract, with the totals (1986 all, 1987 interest, 1988 fees). */
    private String interestOwed(String f, TradeBook.Account a, Credit c) {
        BigDecimal interest = BigDecimal.ZERO;
        for (Contract k : c.contracts) {
            interest = interest.add(k.interest);
        }
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, null);
        String holder = a.holders.isEmpty() ? "" : a.holders.get(0)[1];
        int n = 0;
        for (Contract k : c.contracts) {
            if (k.interest.signum() == 0) {
                continue;
            }
            Map<String, String> row = r.row();
            row.put("1017", a.id);
            row.put("1078", holder);
            row.put("1986", money(interest));
            row.put("1987", money(interest));
            row.put("1988", "0.00");
            row.put("1221", k.no);
            row.put("1036", k.code);
            row.put("1037", k.name);
            row.put("1026", k.kind == 0 ? "0" : "1");
            row.put("1921", money(k.interest));
            n++;
        }
        if (n == 0) {
            Map<String, String> row = r.row();
            row.put("1017", a.id);
            row.put("1078", holder);
            row.put("1986", "0.00");
            row.put("1987", "0.00");
            row.put("1988", "0.00");
        }
        return r.put("1289", n).text();
    }

    /** 12026 kind 7: money from the account pays the interest owed (1558 1 fees only: none are owed). */
    private String payInterest(String f, TradeBook.Account a, Credit c, Map<String, String> q) {
        BigDecimal money = decimal(q.getOrDefault("1041", ""));
        if (money == null || money.signum() <= 0) {
            return new TradeBook.Reply(f, TradeBook.REFUSED, "还款金额错误").text();
        }
        if (money.compareTo(available(a)) > 0) {
            return new TradeBook.Reply(f, TradeBook.REFUSED, "可用资金不足").text();
        }
        BigDecimal left = "1".equals(q.get("1558")) ? BigDecimal.ZERO : money;
        BigDecimal paid = BigDecimal.ZERO;
        for (Contract k : c.contracts) {
            BigDecimal n = left.min(k.interest);
            k.interest = k.interest.subtract(n);
            left = left.subtract(n);
            paid = paid.add(n);
            if (n.signum() > 0) {
                debtFlow(c, k, "偿还利息", n.negate(), 0);
            }
        }
        if (paid.signum() == 0) {
            return new TradeBook.Reply(f, TradeBook.REFUSED, "没有需归还的息费").text();
        }
        a.balance = a.balance.subtract(paid);
        flow(a, c, "偿还利息", "", "", 0, BigDecimal.ZERO, paid.negate());
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, null);
        r.row().put("1042", "M" + nextOrder++);
        return r.text();
    }

    /** 12026 kind 6: shares held go back for a short contract of the same code. */
    private String giveBack(String f, TradeBook.Account a, Credit c, Map<String, String> q) {
        String code = q.getOrDefault("1036", "");
        long quantity = number(q.getOrDefault("1040", ""));
        TradeBook.Position p = a.positions.get(code);
        Contract k = oldest(c, 1, code);
        if (k == null) {
            return new TradeBook.Reply(f, TradeBook.REFUSED, "没有该证券的融券负债").text();
        }
        if (quantity <= 0 || p == null || quantity > p.quantity - p.frozen) {
            return new TradeBook.Reply(f, TradeBook.REFUSED, "可还数量不足").text();
        }
        quantity = Math.min(quantity, owedShares(c, code));
        returnShares(c, code, quantity, "直接还券");
        p.quantity -= quantity;
        if (p.quantity == 0) {
            a.positions.remove(code);
        }
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, null);
        r.row().put("1042", "M" + nextOrder++);
        return r.text();
    }

    /** 12136: cancels an open margin or collateral order (1042), releasing what it held. */
    private String cancel(String f, TradeBook.Account a, Credit c, Map<String, String> q) {
        String no = q.getOrDefault("1042", "");
        if (!no.startsWith("M")) {
            Map<String, String> done = TradeBook.parse(book.cancel(f, a, q));
            TradeBook.Reply r = new TradeBook.Reply(f, done.get("21008"), done.get("1208"));
            r.row().put("1208", done.get("1208"));
            return r.text();
        }
        for (Order o : c.orders) {
            if (o.no.equals(no)) {
                if (o.state != 0) {
                    return new TradeBook.Reply(f, TradeBook.REFUSED, o.state == 1 ? "委托已成交，不能撤单" : "委托已撤销").text();
                }
                o.state = 2;
                if (o.kind == 3) {
                    a.positions.get(o.code).frozen -= o.quantity;
                } else if (o.kind == 4) {
                    a.frozen = a.frozen.subtract(o.price.multiply(BigDecimal.valueOf(o.quantity)));
                }
                TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, "撤单已提交，合同号：" + o.no);
                r.row().put("1208", "撤单已提交，合同号：" + o.no);
                return r.text();
            }
        }
        return new TradeBook.Reply(f, TradeBook.REFUSED, "委托不存在：" + no).text();
    }

    private static final String[] KIND_NAMES = {"", "融资买入", "融券卖出", "卖券还款", "买券还券"};

    /**
     * The account's orders, newest first: the margin orders, then the collateral orders of
     * TradeBook's order book. 1049 is what was dealt, {@code signed} for the money it moved (a buy
     * takes it, a sale brings it).
     */
    private static List<Map<String, String>> orderRows(TradeBook.Account a, Credit c, boolean signed) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (int i = c.orders.size() - 1; i >= 0; i--) {
            Order o = c.orders.get(i);
            rows.add(orderRow(o.no, o.date, o.time, o.code, o.name, o.market, String.valueOf(o.kind), KIND_NAMES[o.kind],
                    o.price, o.quantity, o.dealt, o.dealPrice, o.state, signed && (o.kind == 1 || o.kind == 4)));
        }
        for (int i = a.orders.size() - 1; i >= 0; i--) {
            TradeBook.Order o = a.orders.get(i);
            rows.add(orderRow(o.no, o.date, o.time, o.code, o.name, o.market, String.valueOf(o.side),
                    o.side == 0 ? "担保买入" : "担保卖出", o.price, o.quantity, o.dealt, o.dealPrice, o.state, signed && o.side == 0));
        }
        return rows;
    }

    private static Map<String, String> orderRow(String no, String date, String time, String code, String name, String market,
            String kind, String kindName, BigDecimal price, long quantity, long dealt, BigDecimal dealPrice, int state, boolean pays) {
        BigDecimal amount = dealPrice.multiply(BigDecimal.valueOf(dealt));
        Map<String, String> row = new LinkedHashMap<>();
        row.put("1042", no);
        row.put("1038", date == null ? "" : date);
        row.put("1039", time);
        row.put("1036", code);
        row.put("1037", name);
        row.put("1026", kind);
        row.put("1029", kindName);
        row.put("1083", kindName);
        row.put("1041", price.toPlainString());
        row.put("1040", String.valueOf(quantity));
        row.put("1047", String.valueOf(dealt));
        row.put("1048", dealPrice.toPlainString());
        row.put("1049", money(pays ? amount.negate() : amount));
        if (dealt > 0) {
            row.put("1046", time);
        }
        row.put("1043", state == 0 ? "未成交" : state == 1 ? "已成交" : "已撤单");
        row.put("1021", market);
        return row;
    }

    /** 12138 today's margin and collateral orders, 12140 those that can still be cancelled. */
    private String orders(String f, TradeBook.Account a, Credit c, boolean openOnly) {
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, null);
        for (Map<String, String> row : orderRows(a, c, false)) {
            if (!openOnly || "未成交".equals(row.get("1043"))) {
                r.rows.add(row);
            }
        }
        return r.put("1289", r.rows.size()).text();
    }

    /**
     * 12144 the orders and 12146 the deals of the days 1022-1023, 12142 today's deals, 12412 the
     * delivery statement (the deals with the money each moved), newest first from 1206.
     */
    private String history(String f, TradeBook.Account a, Credit c, Map<String, String> q) {
        List<Map<String, String>> list = new ArrayList<>();
        for (Map<String, String> row : orderRows(a, c, "12412".equals(f))) {
            boolean inRange = "12142".equals(f) ? today().equals(row.get("1038")) : TradeBook.within(row.get("1038"), q);
            if (inRange && ("12144".equals(f) || !"0".equals(row.get("1047")))) {
                list.add(row);
            }
        }
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, null);
        r.rows.addAll(TradeBook.page(list, q));
        return r.put("1289", list.size()).text();
    }

    private static final String[] FLOW_FIELDS = {"1045", "1039", "1083", "1036", "1037", "1047", "1048", "1049", "1078"};
    private static final String[] DEBT_FLOW_FIELDS = {"1045", "1039", "1221", "1036", "1037", "1083", "1049", "1047", "1463", "1469"};

    private static String time() {
        return new SimpleDateFormat("HHmmss").format(new Date());
    }

    private static String today() {
        return new SimpleDateFormat("yyyyMMdd").format(new Date());
    }

    /** Books money moved on the account ({@code amount} signed), with the balance it leaves. */
    private static void flow(TradeBook.Account a, Credit c, String business, String code, String name, long quantity,
            BigDecimal price, BigDecimal amount) {
        c.flows.add(new String[]{today(), time(), business, code, name, quantity == 0 ? "" : String.valueOf(quantity),
                price.signum() == 0 ? "" : price.toPlainString(), money(amount), money(a.balance)});
    }

    /** Books a change of a contract's debt (money or shares, signed), with what it leaves owed. */
    private static void debtFlow(Credit c, Contract k, String business, BigDecimal money, long shares) {
        c.debtFlows.add(new String[]{today(), time(), k.no, k.code, k.name, business, money(money), String.valueOf(shares),
                k.kind == 0 ? money(k.amount.add(k.interest)) : "", k.kind == 1 ? String.valueOf(k.quantity) : ""});
    }

    /** 12148 the money flows, 12320 the debt changes, of the days 1022-1023, newest first from 1206. */
    private static String flows(String f, List<String[]> records, Map<String, String> q) {
        String[] fields = "12148".equals(f) ? FLOW_FIELDS : DEBT_FLOW_FIELDS;
        List<Map<String, String>> list = new ArrayList<>();
        for (int i = records.size() - 1; i >= 0; i--) {
            String[] x = records.get(i);
            if (TradeBook.within(x[0], q)) {
                Map<String, String> row = new LinkedHashMap<>();
                for (int j = 0; j < fields.length; j++) {
                    row.put(fields[j], x[j]);
                }
                list.add(row);
            }
        }
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, null);
        r.rows.addAll(TradeBook.page(list, q));
        return r.put("1289", list.size()).text();
    }

    /**
     * 12322 the financing, 12324 the short contracts settled on the days 1022-1023 (1038 the day,
     * 1830 the money and 1469 the shares owed when they opened), newest first.
     */
    private static String settled(String f, Credit c, Map<String, String> q, int kind) {
        List<Map<String, String>> list = new ArrayList<>();
        for (int i = c.settled.size() - 1; i >= 0; i--) {
            Contract k = c.settled.get(i);
            if (k.kind == kind && TradeBook.within(k.closed, q)) {
                Map<String, String> row = new LinkedHashMap<>();
                row.put("1221", k.no);
                row.put("1911", k.no);
                row.put("1036", k.code);
                row.put("1037", k.name);
                row.put("1045", k.date);
                row.put("1038", k.closed);
                row.put("1621", k.end);
                row.put("1830", money(k.opened));
                row.put("1469", kind == 1 ? String.valueOf(k.openedQuantity) : "");
                row.put("1043", "已了结");
                list.add(row);
            }
        }
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, null);
        r.rows.addAll(TradeBook.page(list, q));
        return r.put("1289", list.size()).text();
    }

    /** The shares of an underlying still to lend: LENDABLE less what the accounts owe or are selling short. */
    private long lendable(String code) {
        long n = LENDABLE;
        for (Credit c : credits.values()) {
            n -= owedShares(c, code);
            for (Order o : c.orders) {
                if (o.state == 0 && o.kind == 2 && o.code.equals(code)) {
                    n -= o.quantity;
                }
            }
        }
        return Math.max(0, n);
    }

    /**
     * The broker's lists over the shares of the quote data set (1036 a code or its start, blank
     * for all): 12152 the collateral with its conversion rate (1826: 0.50 on the growth boards
     * 300 and 688, else 0.70), 12252 / 12254 the financing and short-sale underlyings with their
     * margin ratio, 12254 and 12154 (the shares to borrow) what is left to lend (1061), 12154 at
     * the yearly rate 1683.
     */
    private String securities(String f, Map<String, String> q) {
        String code = q.getOrDefault("1036", "").trim();
        List<Map<String, String>> list = new ArrayList<>();
        for (QuoteData.Stock s : quotes.all()) {
            String six = s.code.substring(2);
            if (s.type != 1 || !(s.code.startsWith("SH") || s.code.startsWith("SZ")) || !six.startsWith(code)) {
                continue;
            }
            Map<String, String> row = new LinkedHashMap<>();
            row.put("1036", six);
            row.put("1037", s.name);
            row.put("1021", TradeBook.market(s));
            row.put("1043", "正常");
            if ("12152".equals(f)) {
                row.put("1826", six.startsWith("300") || six.startsWith("688") ? "0.50" : "0.70");
            } else if (!"12154".equals(f)) {
                row.put("1826", "100%");
            }
            if ("12254".equals(f) || "12154".equals(f)) {
                row.put("1061", String.valueOf(lendable(six)));
            }
            if ("12154".equals(f)) {
                row.put("1683", RATE.toPlainString());
            }
            list.add(row);
        }
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, null);
        r.rows.addAll(TradeBook.page(list, q));
        return r.put("1289", list.size()).text();
    }

    /** 12242: the account's credit contract, its term, limits and rate. */
    private static String creditContract(String f, TradeBook.Account a, Credit c) {
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, null);
        Map<String, String> row = r.row();
        row.put("1911", "XY" + a.id);
        row.put("1043", today().compareTo(monthsOn(c.since, 36)) <= 0 ? "正常" : "已到期");
        row.put("1216", c.since);
        row.put("1217", monthsOn(c.since, 36));
        row.put("1705", money(c.financeLimit.add(c.shortLimit)));
        row.put("1776", money(c.financeLimit));
        row.put("1781", money(c.shortLimit));
        row.put("1683", RATE.toPlainString());
        return r.put("1289", 1).text();
    }

    /**
     * 12416 the contracts owed, 12126 the financing ones, 12028 the short ones (1221 the contract,
     * 1463 money owed, 1469 shares owed).
     */
    private String debts(String f, Credit c, int kind) {
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, null);
        int n = 0;
        for (Contract k : c.contracts) {
            if (kind != -1 && k.kind != kind) {
                continue;
            }
            n++;
            Map<String, String> row = r.row();
            row.put("1221", k.no);
            row.put("1911", k.no);
            row.put("1045", k.date);
            row.put("1621", k.end);
            row.put("1036", k.code);
            row.put("1037", k.name);
            row.put("1026", k.kind == 0 ? "融资" : "融券");
            row.put("1830", money(k.amount));
            row.put("1921", money(k.interest));
            if (k.kind == 0) {
                row.put("1463", money(k.amount.add(k.interest)));
            } else {
                row.put("1469", String.valueOf(k.quantity));
            }
        }
        return r.put("1289", n).text();
    }

    /** 12240: the debts of the contracts opened today, financing and short. */
    private String todayDebts(String f, Credit c) {
        Credit today = new Credit();
        for (Contract k : c.contracts) {
            if (today().equals(k.date)) {
                today.contracts.add(k);
            }
        }
        return debts(f, today, -1);
    }

    /** 12352: the credit limits, what is used of them and what is left. */
    private String limits(String f, TradeBook.Account a, Credit c) {
        BigDecimal usedFinance = usedLimit(c, 0);
        BigDecimal usedShort = usedLimit(c, 1);
        BigDecimal total = c.financeLimit.add(c.shortLimit);
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, null);
        Map<String, String> row = r.row();
        row.put("1028", "0");
        row.put("1705", money(total));
        row.put("1776", money(c.financeLimit));
        row.put("1781", money(c.shortLimit));
        row.put("1475", money(c.financeLimit));
        row.put("1485", money(c.shortLimit));
        row.put("1836", money(usedFinance));
        row.put("1835", money(usedShort));
        row.put("1533", money(usedFinance.add(usedShort)));
        row.put("1532", money(total.subtract(usedFinance).subtract(usedShort)));
        row.put("1238", money(a.balance.add(marketValue(a))));
        row.put("1476", money(c.ceiling.subtract(c.shortLimit)));
        row.put("1486", money(c.ceiling.subtract(c.financeLimit)));
        row.put("6235", money(c.ceiling));
        row.put("6236", money(usedFinance.add(usedShort)));
        return r.text();
    }

    /**
     * 12420: a new limit, 1026 1 financing (1475), 2 short (1485), 3 the total (1876, the short
     * limit kept). A new limit is no less than what is used and keeps the total within the ceiling.
     */
    private String changeLimit(String f, Credit c, Map<String, String> q) {
        String kind = q.getOrDefault("1026", "");
        BigDecimal value = decimal(q.getOrDefault("1".equals(kind) ? "1475" : "2".equals(kind) ? "1485" : "1876", ""));
        if (value == null || value.signum() < 0 || !("1".equals(kind) || "2".equals(kind) || "3".equals(kind))) {
            return new TradeBook.Reply(f, TradeBook.REFUSED, "申请额度错误").text();
        }
        BigDecimal finance = "1".equals(kind) ? value : "3".equals(kind) ? value.subtract(c.shortLimit) : c.financeLimit;
        BigDecimal shortSale = "2".equals(kind) ? value : c.shortLimit;
        if (finance.compareTo(usedLimit(c, 0)) < 0 || shortSale.compareTo(usedLimit(c, 1)) < 0) {
            return new TradeBook.Reply(f, TradeBook.REFUSED, "申请额度低于已用额度").text();
        }
        if (finance.add(shortSale).compareTo(c.ceiling) > 0) {
            return new TradeBook.Reply(f, TradeBook.REFUSED, "申请额度超过授信上限" + money(c.ceiling)).text();
        }
        c.financeLimit = finance.setScale(2, RoundingMode.HALF_UP);
        c.shortLimit = shortSale.setScale(2, RoundingMode.HALF_UP);
        String no = "M" + nextOrder++;
        c.changes.add(new String[]{no, new SimpleDateFormat("yyyyMMdd").format(new Date()), kind, money(value)});
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, null);
        r.row().put("1042", no);
        return r.text();
    }

    private static final String[] CHANGE_NAMES = {"", "融资额度变更", "融券额度变更", "总额度变更"};

    /** 12422: the limit changes applied for, newest first. */
    private String limitChanges(String f, Credit c) {
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, null);
        for (int i = c.changes.size() - 1; i >= 0; i--) {
            String[] x = c.changes.get(i);
            Map<String, String> row = r.row();
            row.put("1042", x[0]);
            row.put("1045", x[1]);
            row.put("1026", x[2]);
            row.put("1029", CHANGE_NAMES[Integer.parseInt(x[2])]);
            row.put("1442", x[3]);
            row.put("1043", "已生效");
        }
        return r.put("1289", c.changes.size()).text();
    }
}
