/*
 * One page of TickDetailItem entries with the key for the page after it.
 */
package com.drateto.core.response;

import com.drateto.core.bean.TickDetailItem;

import java.util.List;

public class StockListResponse extends BaseResponse {
    public List<TickDetailItem> items; // 股票
    public String nextKey; // 翻页数据查询key
}
