/*
 * One queued order with its type, sequence number, side flag and volume, all strings.
 */
package com.drateto.core.bean;

public class ThousandsQueueItem {
    public String action; // 委托类型
    public String sn; // 委托序号
    public String bs; // 0:Sell,1: Buy
    public String volume; // 委托量

    public ThousandsQueueItem() {
        // empty
    }

    public ThousandsQueueItem(final String action,
                              final String sn,
                              final String bs,
                              final String volume) {
        this.action = action;
        this.sn = sn;
        this.bs = bs;
        this.volume = volume;
    }

    /**
     * Forwards to the constructor in the order action, sn, bs, volume. All four are strings, so
     * swapped arguments are not caught at compile time.
     */
    public static ThousandsQueueItem create(final String action,
                                            final String sn,
                                            final String bs,
                                            final String volume) {
        return new ThousandsQueueItem(action, sn, bs, volume);
    }

    @Override
    public String toString() {
        return "ThousandsQueueItem{" +
                "action='" + action + '\'' +
                ", sn='" + sn + '\'' +
                ", bs='" + bs + '\'' +
                ", volume='" + volume + '\'' +
                '}';
    }
}
