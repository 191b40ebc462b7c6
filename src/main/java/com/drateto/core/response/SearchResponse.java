/*
 * Search reply holding a keyword and its results; toString prints both, relying on the list's own
 * toString for the results.
 */
package com.drateto.core.response;

import com.drateto.core.SearchResultItem;

import java.util.ArrayList;

public class SearchResponse extends BaseResponse {
    public String keyword;
    public ArrayList<SearchResultItem> results;

    @Override
    public String toString() {
        return "SearchResponse{" +
                "keyword='" + keyword + '\'' +
                ", results=" + results +
                '}';
    }
}
