/*
 * Base result type holding one untyped extra-data value that callers attach and read back.
 */
package com.android.dazhihui.net;

public class BaseResult {
    private Object extraData;

    public Object getExtraData() {
        return extraData;
    }

    public void setExtraData(Object extraData) {
        this.extraData = extraData;
    }
}
