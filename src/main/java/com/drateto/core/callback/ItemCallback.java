/*
 * Delivers a TickDetailData body together with a type string.
 */
package com.drateto.core.callback;

import com.drateto.core.bean.TickDetailData;

public interface ItemCallback extends Callback {

    void onItem(String type, TickDetailData body);

}
