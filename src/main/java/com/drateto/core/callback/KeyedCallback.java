/*
 * Delivers a TickEntrustData body under a string key.
 */
package com.drateto.core.callback;

import com.drateto.core.bean.TickEntrustData;

public interface KeyedCallback extends Callback {

    void onKeyed(String key, TickEntrustData body);

}
