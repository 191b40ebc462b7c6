package com.android.dazhihui.ui.delegate.newtrade.accountdiagnosis.model;

/** A stock of the position diagnosis: its market value and its share (ratio) of the assets. */
public class StockHolding {
    private final String code;
    private final String name;
    private final String value;
    private final String ratio;

    public StockHolding(String code, String name, String value, String ratio) {
        this.code = code;
        this.name = name;
        this.value = value;
        this.ratio = ratio;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getRatio() {
        return ratio;
    }
}
