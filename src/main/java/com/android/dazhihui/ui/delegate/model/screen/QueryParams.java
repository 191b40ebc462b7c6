package com.android.dazhihui.ui.delegate.model.screen;

/**
 * 交易查询的条件：type 为 1（或 5）时按日期区间查询，区间为今天起 start 天到 end 天（负数为以前）。
 */
public class QueryParams {
    public int type;
    public int start;
    public int end;

    /** 是否带起止日期。 */
    public boolean hasDateRange() {
        return type == 1 || type == 5;
    }
}
