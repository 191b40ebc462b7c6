/*
 * Abstract callback base whose subclasses receive a TickData under a string key.
 */
package com.drateto.core.callback;

import com.drateto.core.bean.TickData;

public abstract class BeanCallbackBase implements Callback {

    public abstract void onBean(String key, TickData data);

}
