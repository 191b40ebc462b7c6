/*
 * One order-book entry: order type, side flag, price, price in the original currency, volume and
 * number of orders, all stored as strings.
 */
package com.drateto.core.bean;

public class ThousandsItem {
    public String action; // 委托类型
    /**
     * Side flag as a string: "0" means sell and "1" means buy. This is the same coding that
     * BaseTickItem.setTransactionStatus turns into "S" and "B".
     */
    public String bs; // 0:Sell,1: Buy
    public String price; // 价格
    public String originPrice; // 委托原始币种价
    public String volume; // 委托量
    public String count; // 委托单数

    public ThousandsItem() {
        // empty
    }

    public ThousandsItem(final String action,
                         final String bs,
                         final String price,
                         final String originPrice,
                         final String volume,
                         final String count) {
        this.action = action;
        this.bs = bs;
        this.price = price;
        this.originPrice = originPrice;
        this.volume = volume;
        this.count = count;
    }

    /**
     * Forwards its arguments to the six-argument constructor in the same order, so callers must
     * pass price before originPrice and volume before count.
     */
    public static ThousandsItem create(final String action,
                                       final String bs,
                                       final String price,
                                       final String originPrice,
                                       final String volume,
                                       final String count) {
        return new ThousandsItem(action, bs, price, originPrice, volume, count);
    }

    @Override
    public String toString() {
        return "ThousandsItem{" +
                "action='" + action + '\'' +
                ", bs='" + bs + '\'' +
                ", price='" + price + '\'' +
                ", originPrice='" + originPrice + '\'' +
                ", volume='" + volume + '\'' +
                ", count='" + count + '\'' +
                '}';
    }
}
