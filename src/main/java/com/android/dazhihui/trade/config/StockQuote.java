/*
 * Mutable holder for one quote's fields, all kept as strings except an int type. Every string
 * field starts as an empty string and every setter skips null, so the string getters never return
 * null.
 */
package com.android.dazhihui.trade.config;

public class StockQuote implements Cloneable {
    /**
     * Defaults to 0 and is set without any checks.
     */
    private int type;
    private String name = "";
    private String code = "";
    private String price = "";
    private String change = "";
    private String market = "";
    private String volume = "";
    private String amount = "";
    private String turnover = "";
    private String high = "";
    private String low = "";
    private String open = "";

    public String getPrice() {
        return price;
    }

    public String getChange() {
        return change;
    }

    public String getVolume() {
        return volume;
    }

    /**
     * Shallow copy through Object.clone. Since the fields are immutable Strings and an int, the
     * copy can be changed without touching the original. Implementing Cloneable keeps Object.clone
     * from throwing here.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * A null argument keeps the previous value; every other string setter follows the same rule.
     */
    public void setHigh(String high) {
        if (high != null) {
            this.high = high;
        }
    }

    public void setCode(String code) {
        if (code != null) {
            this.code = code;
        }
    }

    public void setOpen(String open) {
        if (open != null) {
            this.open = open;
        }
    }

    public void setLow(String low) {
        if (low != null) {
            this.low = low;
        }
    }

    public void setMarket(String market) {
        if (market != null) {
            this.market = market;
        }
    }

    public void setPrice(String price) {
        if (price != null) {
            this.price = price;
        }
    }

    public void setVolume(String volume) {
        if (volume != null) {
            this.volume = volume;
        }
    }

    public void setAmount(String amount) {
        if (amount != null) {
            this.amount = amount;
        }
    }

    public void setName(String name) {
        if (name != null) {
            this.name = name;
        }
    }

    public void setChange(String change) {
        if (change != null) {
            this.change = change;
        }
    }

    public int getType() {
        return this.type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getCode() {
        return this.code;
    }

    public String getAmount() {
        return this.amount;
    }

    public String getTurnover() {
        return this.turnover;
    }

    public void setTurnover(String turnover) {
        if (turnover != null) {
            this.turnover = turnover;
        }
    }

    public String getHigh() {
        return this.high;
    }

    public String getLow() {
        return this.low;
    }

    public String getMarket() {
        return this.market;
    }

    public String getName() {
        return this.name;
    }

    public String getOpen() {
        return this.open;
    }

    /**
     * Accepts the value and stores nothing.
     */
    public void setReserved(String reserved) {
    }
}
