/*
 * One page of TickItem entries with the key for the page after it.
 */
package com.drateto.core.response;

import com.drateto.core.bean.TickItem;

import java.util.List;

public class MarketListResponse extends BaseResponse {
    public List<TickItem> items; // 市场
    public String nextKey; // 翻页数据查询key
}
