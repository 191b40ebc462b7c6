/*
 * Callback that hands a listener a QuoteGroup together with a type string.
 */
package com.drateto.core.callback;

import com.drateto.core.bean.QuoteGroup;

public interface DetailCallback extends Callback {

    void onDetail(String type, QuoteGroup group);

}
