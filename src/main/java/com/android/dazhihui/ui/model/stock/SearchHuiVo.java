/*
 * Turns a JSON array of search suggestions into a list of SearchSuggestResult objects, each with a
 * term and a url.
 */
package com.android.dazhihui.ui.model.stock;

import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchHuiVo {


    /**
     * 解析搜索建议结果
     */
    public static ArrayList<SearchSuggestResult> parseData(String result) {
        // A null input returns null, not an empty list, so callers must check for both.
        if (result == null) {
            return null;
        }
        ArrayList<SearchSuggestResult> searchSuggestResultList = new ArrayList<>();
        Gson parser = new Gson();
        try {
            JSONArray json = new JSONArray(result);
            // Each element is re-serialized and passed to Gson; on malformed input the exception
            // is swallowed, and the list holds only the elements parsed before it, possibly none.
            for (int i = 0; i < json.length(); i++) {
                JSONObject object = json.getJSONObject(i);
                SearchSuggestResult searchSuggestResult = parser.fromJson(object.toString(), SearchSuggestResult.class);
                searchSuggestResultList.add(searchSuggestResult);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return searchSuggestResultList;
    }

    public static class SearchSuggestResult {
        public String term;
        public String url;
    }

    public static class SearchHuiResult {
        public String url;
        public String type;
    }


}
