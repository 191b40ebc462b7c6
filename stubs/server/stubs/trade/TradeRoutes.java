/*
 * Stand-in for the broker's small pledge financing (小微融) back office behind stubs.trade.TradeBook:
 * the state of each account in the business (12764, field 1739 as five 0/1 flags: credit granted,
 * personal customer, risk evaluated, risk level fit, agreement signed), the questions of its risk
 * evaluation (1671 = 1) and of its credit granting (1671 = 2) (12756), and the answers sent back
 * (12758), which are scored and kept beside the account. An id it does not own is left to TradeBook.
 */
package stubs.trade;

import java.math.BigDecimal;
import java.util.IdentityHashMap;
import java.util.Map;

class TradeRoutes {
    /** The questions of each kind (1671 = 1 risk evaluation, 2 credit granting): text, then the options. */
    static final String[][][] QUESTIONS = {
            {{"您的证券投资经验有多长时间？", "没有经验", "1至3年", "3年以上"},
                    {"您能承受的最大投资亏损是多少？", "10%以内", "10%至30%", "30%以上"}},
            {{"您的年收入是多少？", "10万元以下", "10万至50万元", "50万元以上"},
                    {"您的家庭金融资产是多少？", "50万元以下", "50万至300万元", "300万元以上"}},
    };
    /** The lowest risk score fit for the business. */
    static final int FIT_SCORE = 50;

    /** One account's place in the business. */
    static class Xwr {
        boolean credited;
        Integer score;
        BigDecimal factor;
        boolean signed;
    }

    private final Map<TradeBook.Account, Xwr> states = new IdentityHashMap<>();

    /** The reply to {@code f}, or null when this back office does not offer it. */
    String handle(String f, TradeBook.Account a, Map<String, String> q) {
        switch (f) {
            case "12764":
                return state(f, a);
            case "12756":
                return questions(f, a, q);
            case "12758":
                return answers(f, a, q);
            default:
                return null;
        }
    }

    private Xwr xwr(TradeBook.Account a) {
        return states.computeIfAbsent(a, k -> new Xwr());
    }

    private String state(String f, TradeBook.Account a) {
        Xwr x = xwr(a);
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, null);
        r.row().put("1739", (x.credited ? "1" : "0") + "1" + (x.score != null ? "1" : "0")
                + (x.score != null && x.score >= FIT_SCORE ? "1" : "0") + (x.signed ? "1" : "0"));
        return r.text();
    }

    private static int kind(Map<String, String> q) {
        return "2".equals(q.get("1671")) ? 2 : 1;
    }

    private String questions(String f, TradeBook.Account a, Map<String, String> q) {
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, null);
        String[][] list = QUESTIONS[kind(q) - 1];
        for (int i = 0; i < list.length; i++) {
            Map<String, String> row = r.row();
            row.put("1673", String.valueOf(i + 1));
            row.put("1360", list[i][0]);
            row.put("1381", String.valueOf(list[i].length - 1));
            for (int j = 1; j < list[i].length; j++) {
                row.put(String.valueOf(1360 + j), list[i][j]);
            }
            row.put("1577", "1");
        }
        return r.text();
    }

    /**
     * The answers (1333: each question's chosen options, each followed by ",", then ";"): a risk
     * evaluation scores them out of 100, a credit granting gives the credit factor (2440).
     */
    private String answers(String f, TradeBook.Account a, Map<String, String> q) {
        int kind = kind(q);
        String[][] list = QUESTIONS[kind - 1];
        String[] given = q.getOrDefault("1333", "").split(";");
        if (given.length < list.length) {
            return new TradeBook.Reply(f, TradeBook.REFUSED, "请回答全部题目").text();
        }
        int points = 0;
        int most = 0;
        for (int i = 0; i < list.length; i++) {
            int best = 0;
            for (String s : given[i].split(",")) {
                if (!s.trim().isEmpty()) {
                    best = Math.max(best, Integer.parseInt(s.trim()));
                }
            }
            if (best < 1 || best >= list[i].length) {
                return new TradeBook.Reply(f, TradeBook.REFUSED, "第" + (i + 1) + "题答案无效").text();
            }
            points += best;
            most += list[i].length - 1;
        }
        Xwr x = xwr(a);
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, null);
        Map<String, String> row = r.row();
        if (kind == 1) {
            x.score = points * 100 / most;
            row.put("1393", String.valueOf(x.score));
            row.put("1336", x.score >= 80 ? "积极型" : x.score >= FIT_SCORE ? "稳健型" : "保守型");
            row.put("1322", x.score >= FIT_SCORE ? "0" : "1");
        } else {
            x.credited = true;
            x.factor = new BigDecimal(points).divide(new BigDecimal(most), 2, BigDecimal.ROUND_HALF_UP);
            row.put("2440", x.factor.toPlainString());
        }
        return r.text();
    }
}
