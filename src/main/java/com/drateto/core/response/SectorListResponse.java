/*
 * One page of TickEntrustItem entries with the key for the page after it.
 */
package com.drateto.core.response;

import com.drateto.core.bean.TickEntrustItem;

import java.util.List;

public class SectorListResponse extends BaseResponse {
    public List<TickEntrustItem> items; // 板块
    public String nextKey; // 翻页数据查询key
}
