package stubs.quote;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the quote server's bond list and history packets (job 4; replaces the bond back end):
 * 3362 filtered list, 3360 bond detail, 3353 deals and 3356 declarations of one bond, answered from the
 * data set's bonds (their prices, deals and declarations) and what the screen asked for.
 */
final class QuoteBonds {
    private final QuoteData data;

    QuoteBonds(QuoteData data) {
        this.data = data;
    }

    /** Answers cmd into r; false when cmd is not a bond packet of this class. */
    boolean answer(int cmd, QuoteServer.In in, QuoteServer.Out r) {
        switch (cmd) {
            case 3362:
                filter3362(in, r);
                return true;
            case 3360:
                detail3360(in, r);
                return true;
            case 3353:
                deals3353(in, r);
                return true;
            case 3356:
                declarations3356(in, r);
                return true;
            default:
                return false;
        }
    }

    /**
     * 3362 filtered bond list: [u16 market][u8 bond style][u8 remaining term][u8 coupon][u8 tax][u8 credit]
     * [u8 rate style][u16 lowest price][u16 highest price] (ids of the 3361 filter options), [i32 begin]
     * [i32 count][i64 field mask]; answered as 3359, with the latest deal block (bit 7) besides the base one. The filter options come from 3361, which is not served
     * here, so every filter stands at its default "全部" and every bond of the data set is listed.
     */
    private void filter3362(QuoteServer.In in, QuoteServer.Out r) {
        in.u16();
        in.bytes(6);
        in.u16();
        in.u16();
        int begin = Math.max(in.i32(), 0);
        int count = Math.max(in.i32(), 0);
        long fields = in.i64() & (1L | 1L << 7);
        List<QuoteData.Stock> all = data.bonds(0);
        List<QuoteData.Stock> rows = all.subList(Math.min(begin, all.size()), Math.min(all.size(), begin + count));
        r.u8(0).u8(2).i64(fields).i32(all.size()).i32(rows.size());
        for (QuoteData.Stock s : rows) {
            item(s, fields, r);
        }
    }

    /** 3360 one bond's detail: [str code][i64 field mask]; the base block (bit 0) and the market date (bit 11). */
    private void detail3360(QuoteServer.In in, QuoteServer.Out r) {
        QuoteData.Stock s = data.get(in.str());
        long fields = in.i64() & (1L | 1L << 11);
        if (s == null) {
            return;
        }
        r.u8(s.decimal).u8(2).i64(fields);
        item(s, fields, r);
    }

    /**
     * Code, name, type, decimals, then the asked blocks the data set holds: base prices (bit 0), the latest
     * deal and declaration (bit 7; zeros while the bond has none) and the market date (bit 11).
     */
    private static void item(QuoteData.Stock s, long fields, QuoteServer.Out r) {
        r.str(s.code).str(s.name).u8(s.type).u8(s.decimal);
        if ((fields & 1) != 0) {
            // the data set holds no average price: the mean of open, high, low and latest stands for it
            int average = (int) ((s.open + s.high + s.low + s.price) / 4L);
            r.i32(s.prevClose).i32(s.open).i32(s.high).i32(s.low).i32(s.price).i32(average)
                    .i32(s.limitUp).i32(s.limitDown).i32(s.volume).i32(s.amount);
        }
        if ((fields & 1L << 7) != 0) {
            int[] deal = s.ticks.length > 0 ? s.ticks[s.ticks.length - 1] : null;
            int[] quote = s.quotes != null && s.quotes.length > 0 ? s.quotes[s.quotes.length - 1] : null;
            // deal: type, time, price, yield, volume, settlement period, clearing form
            r.u8(deal == null ? 0 : deal.length > 4 ? deal[4] : 1).i32(deal == null ? 0 : epochSeconds(deal[0]))
                    .i32(deal == null ? 0 : deal[1]).i32(0).i32(deal == null ? 0 : deal[2]).i32(0).i32(0);
            // buy then sell declaration: price, yield, settlement period, clearing form, volume, three party codes
            for (int side = 0; side < 2; side++) {
                r.i32(quote == null ? 0 : quote[2 + 2 * side]).i32(0).i32(0).i32(0)
                        .i32(quote == null ? 0 : quote[3 + 2 * side]).str("").str("").str("");
            }
        }
        if ((fields & 1L << 11) != 0) {
            LocalDate today = LocalDate.now();
            r.i32(today.getYear() * 10000 + today.getMonthValue() * 100 + today.getDayOfMonth());
        }
    }

    /**
     * 3353 deals of a bond: [str code][u8 interaction type, 0 all][u16 field mask][i32 start, -1 after the
     * newest][i32 count, negative: that many before start]. Answers [u8 decimals][u16 mask sent: none of the
     * optional blocks][i32 position][i32 total][i32 count] and per deal [i32 key][u8 type][i32 time, unix
     * seconds of today][u32 price][u32 volume], oldest first.
     */
    private void deals3353(QuoteServer.In in, QuoteServer.Out r) {
        QuoteData.Stock s = data.get(in.str());
        int type = in.u8();
        in.u16();
        int start = in.i32();
        int count = in.i32();
        List<int[]> rows = new ArrayList<>();
        if (s != null) {
            for (int[] t : s.ticks) {
                if (type == 0 || t.length > 4 && t[4] == type) {
                    rows.add(t);
                }
            }
        }
        int[] window = window(rows.size(), start, count);
        r.u8(s == null ? 0 : s.decimal).u16(0).i32(window[0]).i32(rows.size()).i32(window[1] - window[0]);
        for (int i = window[0]; i < window[1]; i++) {
            int[] t = rows.get(i);
            r.i32(i).u8(t.length > 4 ? t[4] : 1).i32(epochSeconds(t[0])).i32(t[1]).i32(t[2]);
        }
    }

    /**
     * 3356 declarations of a bond, asked as 3353. Answers [u8 decimals][u16 mask sent: none][u32 position]
     * [u32 total][u32 count] and per declaration [i32 key][u8 type][i32 time, unix seconds of today]
     * [u32 buy price][u32 buy volume][u32 sell price][u32 sell volume], oldest first.
     */
    private void declarations3356(QuoteServer.In in, QuoteServer.Out r) {
        QuoteData.Stock s = data.get(in.str());
        int type = in.u8();
        in.u16();
        int start = in.i32();
        int count = in.i32();
        List<int[]> rows = new ArrayList<>();
        if (s != null && s.quotes != null) {
            for (int[] q : s.quotes) {
                if (type == 0 || q[1] == type) {
                    rows.add(q);
                }
            }
        }
        int[] window = window(rows.size(), start, count);
        r.u8(s == null ? 0 : s.decimal).u16(0).i32(window[0]).i32(rows.size()).i32(window[1] - window[0]);
        for (int i = window[0]; i < window[1]; i++) {
            int[] q = rows.get(i);
            r.i32(i).u8(q[1]).i32(epochSeconds(q[0])).i32(q[2]).i32(q[3]).i32(q[4]).i32(q[5]);
        }
    }

    /** [from, to) of a list of total rows: start -1 (or past the end) means after the newest; a negative count pages back. */
    private static int[] window(int total, int start, int count) {
        if (count < 0) {
            int to = start < 0 || start > total ? total : start;
            return new int[]{Math.max(0, to + count), to};
        }
        int from = Math.min(Math.max(start, 0), total);
        return new int[]{from, Math.min(total, from + count)};
    }

    /** hhmmss of today as unix seconds, the time form the bond lists read. */
    private static int epochSeconds(int hhmmss) {
        LocalTime time = LocalTime.of(hhmmss / 10000, hhmmss / 100 % 100, hhmmss % 100);
        return (int) LocalDate.now().atTime(time).atZone(ZoneId.systemDefault()).toEpochSecond();
    }
}
