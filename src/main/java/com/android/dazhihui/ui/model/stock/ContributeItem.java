/*
 * Immutable row value: the four public final fields are set once by the constructor and never
 * change. getRise and getPoint are only other names for percent and points.
 */
package com.android.dazhihui.ui.model.stock;

/**
 * 指数贡献榜（2929）的一行：股票代码、名称、涨跌幅与对指数的贡献点数，均为已格式化的文字。
 */
public class ContributeItem {
    public final String code;
    public final String name;
    public final String percent;
    public final String points;

    /**
     * Stores the arguments as given, with no null check or reformatting.
     */
    public ContributeItem(String code, String name, String percent, String points) {
        this.code = code;
        this.name = name;
        this.percent = percent;
        this.points = points;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    /** 涨跌幅。 */
    public String getRise() {
        return percent;
    }

    /** 对指数的贡献点数。 */
    public String getPoint() {
        return points;
    }
}
