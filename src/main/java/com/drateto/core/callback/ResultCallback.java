/*
 * Delivers a ThousandsQueue for a given symbol and type.
 */
package com.drateto.core.callback;

import com.drateto.core.bean.ThousandsQueue;

public interface ResultCallback extends Callback {

    void onResult(String symbol, String type, ThousandsQueue body);

}
