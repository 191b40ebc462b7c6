/*
 * Keeps one page of search results: the counts, the query text and the item list, which cleanList
 * resets for reuse.
 */
package com.android.dazhihui.ui.model.stock;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索结果模型类
 *
 */
public class SearchStockVo {

	public int numFound = 0;
	public int firstNumFound = 0;
	public String query = "";

	public List<SearchItem> docs = new ArrayList<SearchItem>();

    public static class SearchItem {
        public String name;
        public String ucode;
        public String code;
        public String exchange;
        public String tag;
        public String url;
        public long stockExtendedStatus;
        public Boolean isLong = false;
        public Boolean isMineStock = false;
        public Boolean isHttpItem = false;
    }

    /**
     * Restores the initial values; docs is emptied in place rather than replaced, so any code
     * holding the list also sees it empty.
     */
    public void cleanList(){
        numFound = 0;
        firstNumFound = 0;
        query = "";
        docs.clear();
    }
}
