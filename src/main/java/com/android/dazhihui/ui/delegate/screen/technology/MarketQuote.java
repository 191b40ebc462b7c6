/*
 * Holds one instrument's quote as integer prices scaled by a decimal count, along with
 * pre-formatted buy and sell strings, a realtime flag and a list of int-array rows, and turns them
 * into display text for MarketQuoteView. A zero price or close, like an empty buy or sell string,
 * counts as missing and shows as "--". getChange, getChangePercent and getTrend all compare the
 * current price with close, and each returns its neutral value as soon as either one is zero.
 */
package com.android.dazhihui.ui.delegate.screen.technology;

import android.text.TextUtils;

import com.android.dazhihui.ui.widget.stockchart.NumberFormatter;

import java.util.List;

public class MarketQuote {
    private String buy;
    private int close;
    private int decimals;
    /**
     * MarketQuoteView reads each row as time, volume and direction flag in positions 0, 1 and 2,
     * walking the list from its end backwards.
     */
    private List<int[]> levels;
    private int high;
    private int open;
    private String sell;
    private int price;
    private boolean realtime;

    /**
     * Builds the close-to-price change text and puts a + in front when it is positive. Equal
     * prices skip the formatter and build a zero with one digit per decimal place, so decimals 2
     * gives "0.00". The text is parsed back to a double only to test its sign, and text that fails
     * to parse falls back to "--".
     */
    public String getChange() {
        String change = "--";
        int price = getPrice();
        int close = this.close;
        if (price == 0 || close == 0) {
            return change;
        }
        String zeroChange;
        if (price == close) {
            int zeroCount = this.decimals;
            StringBuilder sb = new StringBuilder();
            sb.append("0.");
            while (zeroCount > 0) {
                sb.append("0");
                zeroCount--;
            }
            zeroChange = sb.toString();
        } else {
            zeroChange = NumberFormatter.formatChange(close, price, this.decimals);
        }
        if (TextUtils.isEmpty(zeroChange)) {
            return change;
        }
        try {
            if (Double.valueOf(Double.parseDouble(zeroChange)).doubleValue() > 0.0d) {
                return "+" + zeroChange;
            }
            return zeroChange;
        } catch (Exception e) {
            return change;
        }
    }

    public int getPrice() {
        return this.price;
    }

    /**
     * Appends % to the formatter's rate. Text that contains a minus or equals "0.00" gets no sign,
     * and other values get a +, so "1.25" becomes "+1.25%", while "--" is returned untouched.
     */
    public String getChangePercent() {
        int price = getPrice();
        int close = this.close;
        if (price == 0 || close == 0) {
            return "--";
        }
        String percent = NumberFormatter.formatChangeRate(close, price);
        if (!percent.equals("--")) {
            if (percent.contains("-") || percent.equals("0.00") || "0.00".equals(percent)) {
                return percent + "%";
            } else if (!percent.equals("-")) {
                return "+" + percent + "%";
            }
        }
        return percent;
    }

    /**
     * Returns the sign of close minus price: -1 when price is above close, 1 when below, and 0
     * when they are equal or either is zero.
     */
    public int getTrend() {
        int price = getPrice();
        int close = this.close;
        if (price == 0 || close == 0) {
            return 0;
        }
        int diff = close - price;
        if (diff < 0) {
            return -1;
        }
        if (diff > 0) {
            return 1;
        }
        return 0;
    }

    public String getSell() {
        return TextUtils.isEmpty(this.sell) ? "--" : this.sell;
    }

    public void setSell(String sell) {
        this.sell = sell;
    }


    public void setClose(int close) {
        this.close = close;
    }

    public String getBuy() {
        return TextUtils.isEmpty(this.buy) ? "--" : this.buy;
    }

    public void setBuy(String buy) {
        this.buy = buy;
    }

    public int getDecimals() {
        return this.decimals;
    }

    public void setDecimals(int decimals) {
        this.decimals = decimals;
    }

    public List<int[]> getLevels() {
        return this.levels;
    }

    /**
     * Zero means no value; any other price is formatted with the quote's decimals, the same rule
     * that getClose and getHigh follow.
     */
    public String getOpen() {
        int open = this.open;
        String text = "--";
        if (open != 0) {
            text = NumberFormatter.formatPrice(open, getDecimals());
        }

        return text;
    }

    public void setOpen(int open) {
        this.open = open;
    }

    public String getClose() {
        int close = this.close;
        String text = "--";
        if (close != 0) {
            text = NumberFormatter.formatPrice(close, getDecimals());
        }

        return text;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public void setLevels(List<int[]> levels) {
        this.levels = levels;
    }

    public String getHigh() {
        int high = this.high;
        String text = "--";
        if (high != 0) {
            text = NumberFormatter.formatPrice(high, getDecimals());
        }

        return text;
    }

    public void setHigh(int high) {
        this.high = high;
    }

    public boolean isRealtime() {
        return this.realtime;
    }

    public void setRealtime(boolean realtime) {
        this.realtime = realtime;
    }
}
