/*
 * Response holding a list of PlateIndexItem entries and nothing else.
 */
package com.drateto.core.response;

import com.drateto.core.bean.PlateIndexItem;

import java.util.List;

public class PlateIndexResponse extends BaseResponse {
    public List<PlateIndexItem> items;
}
