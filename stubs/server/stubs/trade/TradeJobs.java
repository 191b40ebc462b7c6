/*
 * Stand-in for more of the broker's back office behind stubs.trade.TradeBook: the bank linked to
 * each trade account (bank-securities transfers) and the new-share subscriptions. Works on the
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

    /** The bank side of one trade account: its balance and the transfers made. */
    static class Bank {
        BigDecimal balance = new BigDecimal("50000.00");
        final List<String[]> transfers = new ArrayList<>();
    }

    private final Map<TradeBook.Account, Bank> banks = new IdentityHashMap<>();
    private int nextSerial = 1;

    /** The reply to {@code f}, or null when this back office does not offer it. */
    String handle(String f, TradeBook.Account a, Map<String, String> q) {
        switch (f) {
            case "11130":
                return bankList(f, a);
            case "11122":
                return transfer(f, a, q);
            case "11126":
                return bankBalance(f, a, q);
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
        String serial = String.valueOf(nextSerial++);
        b.transfers.add(new String[]{serial, new SimpleDateFormat("yyyyMMdd").format(new Date()),
                direction, money(amount)});
        String message = "转账申请已提交，流水号" + serial;
        TradeBook.Reply r = new TradeBook.Reply(f, TradeBook.OK, message);
        Map<String, String> row = r.row();
        row.put("1208", message);
        row.put("1191", serial);
        return r.text();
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
}
