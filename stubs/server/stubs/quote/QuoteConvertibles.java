package stubs.quote;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Stand-in for the quote server's convertible-bond packets (the stock / convertible-bond
 * linkage; replaces the convertible-bond back end): 3329 the bond of a stock or the stock of a bond,
 * 3328 the sorted list of convertible bonds with their stocks. Both answer the fields the client's
 * i64 mask asks for, in bit order, worked out from the data set's bond (price, conversion price,
 * balance, maturity) and its underlying stock (price); fields the data set has no value for go out
 * as zero or empty.
 */
final class QuoteConvertibles {
    /** prices go out with 3 decimals, rates as fractions with 4 decimals */
    private static final int PRICE_DECIMAL = 3;
    private static final int RATE_DECIMAL = 4;

    private final QuoteData data;

    QuoteConvertibles(QuoteData data) {
        this.data = data;
    }

    /** 3329: [str code][i64 mask] -> [u8 price decimals][u8 rate decimals][i64 mask][fields]; nothing for a code with no pair. */
    void pair3329(QuoteServer.In in, QuoteServer.Out r) {
        String code = in.str();
        long mask = in.i64();
        QuoteData.Stock bond = bondOf(code);
        if (bond == null) {
            return;
        }
        r.u8(PRICE_DECIMAL).u8(RATE_DECIMAL).i64(mask);
        fields(bond, data.get(bond.stock), mask, r);
    }

    /**
     * 3328: [u16 start][u16 count][i32 sort field (a mask bit)][i32 1 descending / 0 ascending][i64 mask]
     * -> [u8 price decimals][u8 rate decimals][i64 mask][u16 total][u16 count][fields of each row].
     */
    void list3328(QuoteServer.In in, QuoteServer.Out r) {
        int start = in.u16();
        int count = in.u16();
        int sortField = in.i32();
        boolean descending = in.i32() == 1;
        long mask = in.i64();
        List<QuoteData.Stock> all = new ArrayList<>();
        for (QuoteData.Stock b : data.bonds(2)) {
            if (b.stock != null && data.get(b.stock) != null) {
                all.add(b);
            }
        }
        Comparator<QuoteData.Stock> order = Comparator.comparingLong(b -> sortValue(b, sortField));
        all.sort(descending ? order.reversed() : order);
        int from = Math.min(start, all.size());
        int to = Math.min(all.size(), from + count);
        r.u8(PRICE_DECIMAL).u8(RATE_DECIMAL).i64(mask).u16(all.size()).u16(to - from);
        for (QuoteData.Stock b : all.subList(from, to)) {
            fields(b, data.get(b.stock), mask, r);
        }
    }

    /** The convertible bond of that code, or the one whose underlying stock has that code. */
    private QuoteData.Stock bondOf(String code) {
        for (QuoteData.Stock b : data.bonds(2)) {
            if (b.stock != null && (b.code.equalsIgnoreCase(code) || b.stock.equalsIgnoreCase(code))) {
                return b;
            }
        }
        return null;
    }

    private long sortValue(QuoteData.Stock bond, int field) {
        QuoteData.Stock stock = data.get(bond.stock);
        switch (field) {
            case 32:
                return rate(stock.price, stock.prevClose);
            case 33:
                return rate(bond.price, bond.prevClose);
            case 7:
                return premium(bond, stock);
            default:
                return 0;
        }
    }

    /** price in the bond's 3 decimals */
    private static long price(QuoteData.Stock s, int value) {
        long v = value;
        for (int i = s.decimal; i < PRICE_DECIMAL; i++) {
            v *= 10;
        }
        return v;
    }

    /** change of value against base as a fraction with 4 decimals */
    private static int rate(int value, int base) {
        return base == 0 ? 0 : (int) Math.round((value - base) * 10000.0 / base);
    }

    /** conversion value: 100 yuan of face value converted at the conversion price, valued at the stock price */
    private static long conversionValue(QuoteData.Stock bond, QuoteData.Stock stock) {
        return bond.conversionPrice == 0 ? 0 : Math.round(100.0 * price(stock, stock.price) * 1000 / bond.conversionPrice);
    }

    /** conversion premium: bond price over conversion value, minus one */
    private static int premium(QuoteData.Stock bond, QuoteData.Stock stock) {
        long value = conversionValue(bond, stock);
        return value == 0 ? 0 : (int) Math.round((bond.price - value) * 10000.0 / value);
    }

    /** The fields of ConvertibleBond's mask bits 0..40, those set in mask, in bit order. */
    private static void fields(QuoteData.Stock bond, QuoteData.Stock stock, long mask, QuoteServer.Out r) {
        for (int bit = 0; bit <= 40; bit++) {
            if ((mask & 1L << bit) == 0) {
                continue;
            }
            switch (bit) {
                case 0:
                    r.str(stock.code);
                    break;
                case 1:
                    r.str(stock.name);
                    break;
                case 2:
                    r.i32((int) price(stock, stock.price));
                    break;
                case 3:
                    r.str(bond.code);
                    break;
                case 4:
                    r.str(bond.name);
                    break;
                case 5:
                    r.i32((int) price(bond, bond.price));
                    break;
                case 6:
                    r.i32(bond.conversionPrice);
                    break;
                case 7:
                    r.i32((int) conversionValue(bond, stock)).i32(premium(bond, stock));
                    break;
                case 10:
                    r.i32(bond.maturity);
                    break;
                case 12:
                case 13:
                    r.str("");
                    break;
                case 14:
                    r.u8(0).i32(0);
                    break;
                case 15:
                    r.i32(bond.balance);
                    break;
                case 16:
                    r.i32(0).i32(0).i32(0);
                    break;
                case 20: case 21: case 22: case 23: case 24: case 25:
                case 34: case 35: case 36:
                    r.u16(0);
                    break;
                case 32:
                    r.i32(rate(stock.price, stock.prevClose));
                    break;
                case 33:
                    r.i32(rate(bond.price, bond.prevClose));
                    break;
                case 40:
                    r.u16(0).i32(bond.amount);
                    break;
                default: // the other prices, dates, progresses and rates: no value in the data set
                    r.i32(0);
                    break;
            }
        }
    }
}
