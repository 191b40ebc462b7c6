/*
 * Delivers TickRestoreData together with a type string.
 */
package com.drateto.core.callback;

import com.drateto.core.bean.TickRestoreData;

public interface ListCallback extends Callback {

    void onList(String type, TickRestoreData data);

}
