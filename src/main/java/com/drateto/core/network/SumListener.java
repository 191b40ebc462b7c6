/*
 * Receives each increment together with the updated running total or subtotal.
 */
package com.drateto.core.network;

public interface SumListener {
    void onTotalChanged(String size, String total);

    void onSubtotalChanged(String size, String subtotal);
}
