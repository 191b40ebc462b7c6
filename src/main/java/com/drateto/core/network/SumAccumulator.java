/*
 * Process-wide running sums of data sizes, kept as whole-number decimal strings and reported to a
 * SumListener. addToTotal and addToSubtotal do nothing while no listener is set; otherwise they
 * add under a lock on QuotePusher.class, so the two sums are never updated at once, and pass the
 * increment and new sum on.
 */
package com.drateto.core.network;

import java.math.BigDecimal;

public class SumAccumulator {

    private SumListener listener;
    String subtotal;
    String total;

    private static SumAccumulator instance;

    public static SumAccumulator getInstance() {
        if (instance == null) {
            synchronized (SumAccumulator.class) {
                if (instance == null) {
                    instance = new SumAccumulator();
                }
            }
        }

        return instance;
    }


    /**
     * 求和
     *
     * @param old 老数据
     * @param inc 待增加数据
     * @return 和
     */
    private String sum(String old, String inc) {
        // Rounds the sum half up to a whole number, e.g. "10" plus "2.5" gives "13".
        return new BigDecimal(old).add(new BigDecimal(inc)).setScale(0, BigDecimal.ROUND_HALF_UP).toString();
    }

    /**
     * 向总和中增加数据
     *
     * @param inc 待增加数据
     */
    protected void addToTotal(String inc) {

        if (listener == null) {
            return;
        }

        synchronized (QuotePusher.class) {
            total = sum(total, inc);
            listener.onTotalChanged(inc, total);
        }
    }

    /**
     * 向小计中增加数据
     *
     * @param inc 待增加数据
     */
    protected void addToSubtotal(String inc) {

        if (listener == null) {
            return;
        }

        synchronized (QuotePusher.class) {
            subtotal = sum(subtotal, inc);
            listener.onSubtotalChanged(inc, subtotal);
        }
    }
}
