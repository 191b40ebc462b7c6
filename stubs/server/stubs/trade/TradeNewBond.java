/*
 * Stand-in for the broker's bond cash trading back office (债券现券交易) behind
 * stubs.trade.TradeBook: the bond holdings (22200), the bond's trade unit (22028), the quantity
 * that can be bought or sold (22202), the negotiated orders with a named counterparty (22168),
 * and the counterparties an account keeps (13136 add, 13138 list; 22204 the dealers and trade
 * subjects to pick from). Works on TradeBook's in-memory accounts; an id it does not own is left
 * to TradeBook, which refuses it.
 */
package stubs.trade;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import stubs.quote.QuoteData;

class TradeNewBond {
    /** Dealers (交易商) of the interbank list: code, name; their trade subjects: code, name, type. */
    static final String[][] DEALERS = {
            {"D0001", "中信证券"},
            {"D0002", "华泰证券"},
    };
    static final String[][] SUBJECTS = {
            {"Z0001", "中信证券自营", "1"},
            {"Z0002", "华泰资管一号", "2"},
    };

    /** One negotiated order: contract number, side (0 buy, 1 sell), code, price, quantity, counterparty. */
    static class Deal {
        String no;
        int side;
        String code;
        BigDecimal price;
        long quantity;
        String dealer;
        String trader;
    }

    private final TradeBook book;
    private final Map<TradeBook.Account, List<Deal>> deals = new IdentityHashMap<>();
    /** Counterparties an account keeps: the 9037 detail line of each. */
    private final Map<TradeBook.Account, List<String>> counterparties = new IdentityHashMap<>();
    private int nextDeal = 1;

    TradeNewBond(TradeBook book) {
        this.book = book;
    }

    /** The reply to {@code f}, or null when this back office does not offer it. */
    String handle(String f, TradeBook.Account a, Map<String, String> q) {
        switch (f) {
            case "22200":
                return holdings(f, a);
            case "22028":
                return unit(f, q);
            case "22202":
                return available(f, a, q);
            case "22168":
                return order(f, a, q);
            case "13136":
                return addCounterparty(f, a, q);
            case "13138":
                return listCounterparties(f, a);
            case "22204":
                return dealers(f, q);
            default:
                return null;
        }
    }

    private String holdings(String f, TradeBook.Account a) {
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, null);
        for (TradeBook.Position p : a.positions.values()) {
            Map<String, String> row = r.row();
            row.put("1036", p.code);
            row.put("1037", p.name);
            row.put("1021", p.market);
            row.put("1019", TradeBook.holder(a, p.market));
            row.put("1060", String.valueOf(p.quantity));
            row.put("1061", String.valueOf(p.quantity - p.frozen));
            row.put("1062", p.cost.setScale(2, RoundingMode.HALF_UP).toPlainString());
        }
        return r.text();
    }

    /**
     * The trade unit of a bond (张, a face value of 100); null for any other code, whose 22028 is
     * the funds' risk match.
     */
    private String unit(String f, Map<String, String> q) {
        QuoteData.Stock s = book.stock(q.get("1036"));
        if (s == null || s.listType == 0) {
            return null;
        }
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, null);
        Map<String, String> row = r.row();
        row.put("1036", q.get("1036"));
        row.put("6203", "张");
        return r.text();
    }

    /** 1026: 3 buy (the funds over the price), 4 sell (the holding not frozen). */
    private String available(String f, TradeBook.Account a, Map<String, String> q) {
        String code = q.getOrDefault("1036", "");
        long n;
        if ("4".equals(q.get("1026"))) {
            TradeBook.Position p = a.positions.get(code);
            n = p == null ? 0 : p.quantity - p.frozen;
        } else {
            BigDecimal price = decimal(q.get("1041"));
            n = price == null || price.signum() <= 0 ? 0
                    : a.balance.subtract(a.frozen).divide(price, 0, RoundingMode.DOWN).longValue();
        }
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, null);
        r.row().put("1462", String.valueOf(n));
        return r.text();
    }

    /**
     * A negotiated order names the counterparty's dealer (6747) and trader (1389); a buy freezes
     * its amount, a sell the bonds, until the counterparty answers.
     */
    private String order(String f, TradeBook.Account a, Map<String, String> q) {
        QuoteData.Stock s = book.stock(q.get("1036"));
        if (s == null) {
            return new TradeBook.Reply(f, TradeBook.REFUSED, "证券代码不存在").text();
        }
        BigDecimal price = decimal(q.get("1041"));
        BigDecimal qty = decimal(q.get("1040"));
        if (price == null || price.signum() <= 0 || qty == null || qty.signum() <= 0) {
            return new TradeBook.Reply(f, TradeBook.REFUSED, "委托价格或数量不正确").text();
        }
        String dealer = q.getOrDefault("6747", "").trim();
        String trader = q.getOrDefault("1389", "").trim();
        if (dealer.isEmpty() || trader.isEmpty()) {
            return new TradeBook.Reply(f, TradeBook.REFUSED, "请输入对方交易商代码和交易员").text();
        }
        Deal d = new Deal();
        d.side = "1".equals(q.get("1026")) ? 1 : 0;
        d.code = q.get("1036");
        d.price = price;
        d.quantity = qty.longValue();
        d.dealer = dealer;
        d.trader = trader;
        if (d.side == 0) {
            BigDecimal amount = price.multiply(BigDecimal.valueOf(d.quantity));
            if (a.balance.subtract(a.frozen).compareTo(amount) < 0) {
                return new TradeBook.Reply(f, TradeBook.REFUSED, "可用资金不足").text();
            }
            a.frozen = a.frozen.add(amount);
        } else {
            TradeBook.Position p = a.positions.get(d.code);
            if (p == null || p.quantity - p.frozen < d.quantity) {
                return new TradeBook.Reply(f, TradeBook.REFUSED, "可卖数量不足").text();
            }
            p.frozen += d.quantity;
        }
        d.no = "XS" + nextDeal++;
        deals.computeIfAbsent(a, k -> new ArrayList<>()).add(d);
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, null);
        r.row().put("1042", d.no);
        return r.text();
    }

    /** 9037 holds the counterparty as "topmost=…|traderCode=…|dealerCode=…|…", as the app builds it. */
    private String addCounterparty(String f, TradeBook.Account a, Map<String, String> q) {
        String detail = q.getOrDefault("9037", "");
        if (!detail.contains("traderCode=")) {
            return new TradeBook.Reply(f, TradeBook.REFUSED, "交易对手信息不完整").text();
        }
        List<String> list = counterparties.computeIfAbsent(a, k -> new ArrayList<>());
        if (!list.contains(detail)) {
            list.add(detail);
        }
        return new TradeBook.Reply(f, TradeBook.OK, null).text();
    }

    private String listCounterparties(String f, TradeBook.Account a) {
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, null);
        for (String detail : counterparties.getOrDefault(a, new ArrayList<>())) {
            r.row().put("9037", detail);
        }
        return r.text();
    }

    /** 1026 (category): 1 the dealers, 2 the trade subjects (1018 name, 6748 code, 6749 type). */
    private String dealers(String f, Map<String, String> q) {
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, null);
        if ("2".equals(q.get("1026"))) {
            for (String[] s : SUBJECTS) {
                Map<String, String> row = r.row();
                row.put("1018", s[1]);
                row.put("6748", s[0]);
                row.put("6749", s[2]);
            }
        } else {
            for (String[] d : DEALERS) {
                Map<String, String> row = r.row();
                row.put("6747", d[0]);
                row.put("1018", d[1]);
            }
        }
        return r.text();
    }

    private static BigDecimal decimal(String s) {
        try {
            return new BigDecimal(s.trim());
        } catch (Exception e) {
            return null;
        }
    }
}
