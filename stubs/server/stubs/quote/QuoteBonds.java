package stubs.quote;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the quote server's bond list and history packets (replaces the bond back end):
 * 3362 filtered list, 3360 bond detail, 3353 deals and 3356 declarations of one bond, 3354 the latest
 * declaration of each interaction type, 3364 an issuer's bonds, 3361 the list's filter options, 3373 / 3374 /
 * 3372 bidding sessions, their answers and one session's detail, answered from the data set's bonds (their
 * prices, deals, declarations, issuers and biddings) and what the screen asked for.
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
            case 3354:
                latest3354(in, r);
                return true;
            case 3364:
                issuer3364(in, r);
                return true;
            case 3361:
                filters3361(in, r);
                return true;
            case 3373:
                biddings3373(in, r);
                return true;
            case 3374:
                answers3374(in, r);
                return true;
            case 3372:
                session3372(in, r);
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
        long fields = in.i64() & (1L | 1L << 6 | 1L << 11);
        if (s == null) {
            return;
        }
        r.u8(s.decimal).u8(2).i64(fields);
        item(s, fields, r);
    }

    /**
     * Code, name, type, decimals, then the asked blocks the data set holds: base prices (bit 0), the issuer
     * (bit 6), the latest deal and declaration (bit 7; zeros while the bond has none) and the market date (bit 11).
     */
    private static void item(QuoteData.Stock s, long fields, QuoteServer.Out r) {
        r.str(s.code).str(s.name).u8(s.type).u8(s.decimal);
        if ((fields & 1) != 0) {
            // the data set holds no average price: the mean of open, high, low and latest stands for it
            int average = (int) ((s.open + s.high + s.low + s.price) / 4L);
            r.i32(s.prevClose).i32(s.open).i32(s.high).i32(s.low).i32(s.price).i32(average)
                    .i32(s.limitUp).i32(s.limitDown).i32(s.volume).i32(s.amount);
        }
        if ((fields & 1L << 6) != 0) {
            r.i32(s.publisher).str(s.publisherName == null ? "" : s.publisherName);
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

    /**
     * 3354 the latest declaration of each interaction type of a bond: [str code][u8 interaction type, 0 all]
     * [u16 field mask]. Answers [u8 decimals][u16 mask sent: none][i32 count] and per type its newest
     * declaration in the 3356 row form, by type.
     */
    private void latest3354(QuoteServer.In in, QuoteServer.Out r) {
        QuoteData.Stock s = data.get(in.str());
        int type = in.u8();
        in.u16();
        // interaction type -> index of its newest declaration
        java.util.TreeMap<Integer, Integer> latest = new java.util.TreeMap<>();
        if (s != null) {
            for (int i = 0; i < s.quotes.length; i++) {
                if (type == 0 || s.quotes[i][1] == type) {
                    latest.put(s.quotes[i][1], i);
                }
            }
        }
        r.u8(s == null ? 0 : s.decimal).u16(0).i32(latest.size());
        for (int i : latest.values()) {
            int[] q = s.quotes[i];
            r.i32(i).u8(q[1]).i32(epochSeconds(q[0])).i32(q[2]).i32(q[3]).i32(q[4]).i32(q[5]);
        }
    }

    /**
     * 3364 the bonds of one issuer: [u8 list type, 0 all][i32 issuer code][i32 begin][u16 market][i64 field
     * mask]. Answers [i32 issuer][u8 rate decimals][i64 mask answered][i32 total][i32 count] and the bonds
     * from begin as 3360 items.
     */
    private void issuer3364(QuoteServer.In in, QuoteServer.Out r) {
        int listType = in.u8();
        int issuer = in.i32();
        int begin = Math.max(in.i32(), 0);
        in.u16();
        long fields = in.i64() & (1L | 1L << 6 | 1L << 11);
        List<QuoteData.Stock> all = new ArrayList<>();
        for (QuoteData.Stock s : data.bonds(listType)) {
            if (s.publisher != 0 && s.publisher == issuer) {
                all.add(s);
            }
        }
        List<QuoteData.Stock> rows = all.subList(Math.min(begin, all.size()), all.size());
        r.i32(issuer).u8(2).i64(fields).i32(all.size()).i32(rows.size());
        for (QuoteData.Stock s : rows) {
            item(s, fields, r);
        }
    }

    /**
     * 3361 the bond list's filter options: [i64 groups asked, bit 0 industry ... 7 municipal]. Answers [i64
     * groups sent] and per group [u16 count] and its options [id][str name], the id an u16 for industry and
     * region (bits 0, 1) and an u8 for the others, from the data set's bondFilters.
     */
    private void filters3361(QuoteServer.In in, QuoteServer.Out r) {
        long asked = in.i64() & 0xFF;
        r.i64(asked);
        com.google.gson.JsonArray all = data.bondFilters();
        for (int bit = 0; bit < 8; bit++) {
            if ((asked & 1L << bit) == 0) {
                continue;
            }
            List<com.google.gson.JsonArray> group = new ArrayList<>();
            for (com.google.gson.JsonElement e : all) {
                if (e.getAsJsonArray().get(0).getAsInt() == bit) {
                    group.add(e.getAsJsonArray());
                }
            }
            r.u16(group.size());
            for (com.google.gson.JsonArray f : group) {
                if (bit < 2) {
                    r.u16(f.get(1).getAsInt());
                } else {
                    r.u8(f.get(1).getAsInt());
                }
                r.str(f.get(2).getAsString());
            }
        }
    }

    /**
     * 3373 a bond's bidding list: [str code][u8 list: 4 the sessions (reserved, started), 3 the answers][u16
     * field mask][i32 start][i32 count] (paged as 3353). Answers [u8 decimals][u16 mask answered][i32 position]
     * [i32 total][i32 count] and the rows as biddingItem.
     */
    private void biddings3373(QuoteServer.In in, QuoteServer.Out r) {
        QuoteData.Stock s = data.get(in.str());
        int list = in.u8();
        int fields = in.u16() & 7;
        int start = in.i32();
        int count = in.i32();
        List<int[]> rows = new ArrayList<>();
        if (s != null) {
            for (int[] b : s.biddings) {
                if (list == 3 ? b[4] == 3 : b[4] != 3) {
                    rows.add(b);
                }
            }
        }
        biddingList(s, rows, fields, start, count, r);
    }

    /**
     * 3374 the answers to one bidding session: [str code][i32 session key][u16 field mask][i32 start][i32
     * count]; answered as 3373.
     */
    private void answers3374(QuoteServer.In in, QuoteServer.Out r) {
        QuoteData.Stock s = data.get(in.str());
        int key = in.i32();
        int fields = in.u16() & 7;
        int start = in.i32();
        int count = in.i32();
        List<int[]> rows = new ArrayList<>();
        if (s != null) {
            for (int[] b : s.biddings) {
                if (b[4] == 3 && b[5] == key) {
                    rows.add(b);
                }
            }
        }
        biddingList(s, rows, fields, start, count, r);
    }

    /** 3372 one bidding session: [str code][i32 key][u16 field mask]; [u8 decimals][u16 mask] and the row, or nothing more. */
    private void session3372(QuoteServer.In in, QuoteServer.Out r) {
        QuoteData.Stock s = data.get(in.str());
        int key = in.i32();
        int fields = in.u16() & 7;
        r.u8(s == null ? 0 : s.decimal).u16(fields);
        if (s != null) {
            for (int[] b : s.biddings) {
                if (b[0] == key) {
                    biddingItem(s, b, fields, r);
                }
            }
        }
    }

    private void biddingList(QuoteData.Stock s, List<int[]> rows, int fields, int start, int count, QuoteServer.Out r) {
        int[] window = window(rows.size(), start, count);
        r.u8(s == null ? 0 : s.decimal).u16(fields).i32(window[0]).i32(rows.size()).i32(window[1] - window[0]);
        for (int i = window[0]; i < window[1]; i++) {
            biddingItem(s, rows.get(i), fields, r);
        }
    }

    /**
     * [i32 key][u32 time, unix seconds of today][u32 price][i32 face amount], then by mask: bit 1 [i32 yield
     * (0)][str bond code][u8 result, 1 once answered]; bit 2 [str session code][i32 business type][i32 the same
     * as deal type][u32 date yyyymmdd][u32 lowest amount][u32 price limit][u32 settlement period][i32 settlement
     * form][str message][str subject type][str subject code][str customer][str trader]; bit 4 [u32 price limit].
     * The data set holds no lowest amount or limit: the row's amount and price stand for them.
     */
    private static void biddingItem(QuoteData.Stock s, int[] b, int fields, QuoteServer.Out r) {
        r.i32(b[0]).i32(epochSeconds(b[1])).i32(b[2]).i32(b[3]);
        if ((fields & 1) != 0) {
            boolean answered = false;
            for (int[] a : s.biddings) {
                answered |= a[4] == 3 && a[5] == b[0];
            }
            r.i32(0).str(s.code).u8(answered ? 1 : 0);
        }
        if ((fields & 2) != 0) {
            LocalDate today = LocalDate.now();
            r.str("JM" + (b[5] == 0 ? b[0] : b[5])).i32(b[4]).i32(b[4])
                    .i32(today.getYear() * 10000 + today.getMonthValue() * 100 + today.getDayOfMonth())
                    .i32(b[3]).i32(b[2]).i32(0).i32(0).str("").str("").str("").str("").str("");
        }
        if ((fields & 4) != 0) {
            r.i32(b[2]);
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
