/*
 * Parses one news page into StockNewItem objects and a type-name map, and builds the last-page
 * address from the current page set by the caller and the page count parsed from the header. types
 * is never cleared, so names from every decoded page accumulate and a repeated number keeps the
 * latest name.
 */
package com.android.dazhihui.ui.model.stock;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 个股资讯的一页：{header:{error, totalpage, types:{类型号: "[类型名]"}}, news:[{id, title, summary, source, otime, url,
 * type, img}]}。
 * 页地址以 "list/页号.json" 结尾，末页地址由 totalpage 换出。
 */
public class StockNewsVo {
    private int error;
    private int totalPage;
    private String curPage;
    private ArrayList<StockNewItem> news = new ArrayList<StockNewItem>();
    private final Map<Integer, String> types = new HashMap<Integer, String>();

    /** 解析一页；解析不了时 error 为 -1，原有条目不变。 */
    public void decode(String json) {
        try {
            JSONObject all = new JSONObject(json);
            JSONObject header = all.optJSONObject("header");
            // A missing header gives error 0 and totalPage 1, the same result as a header without
            // those keys.
            error = header == null ? 0 : header.optInt("error", 0);
            totalPage = header == null ? 1 : header.optInt("totalpage", 1);
            JSONObject typeNames = header == null ? null : header.optJSONObject("types");
            for (Iterator<String> keys = typeNames == null ? null : typeNames.keys(); keys != null && keys.hasNext(); ) {
                String key = keys.next();
                // A non-numeric key makes parseInt throw; names added before it stay in the map
                // while error becomes -1.
                types.put(Integer.parseInt(key), typeNames.getString(key));
            }
            JSONArray list = all.optJSONArray("news");
            ArrayList<StockNewItem> items = new ArrayList<StockNewItem>();
            for (int i = 0; list != null && i < list.length(); i++) {
                JSONObject o = list.getJSONObject(i);
                items.add(new StockNewItem(o.optString("id"), o.optString("title"), o.optString("summary"),
                        o.optString("source"), o.optString("otime"), o.optString("url"), o.optInt("type"), o.optString("img")));
            }
            // The new list is swapped in only after every item has been built, so a failure
            // partway through the array leaves the previous list in place.
            news = items;
        } catch (Exception e) {
            // totalPage and types may already hold values taken from this failed text.
            error = -1;
        }
    }

    public int getError() {
        return error;
    }

    /** 类型号到类型名（带方括号）。 */
    public Map<Integer, String> getTypes() {
        return types;
    }

    public ArrayList<StockNewItem> getNews() {
        return news;
    }

    public void setCurPage(String url) {
        curPage = url;
    }

    public String getCurPage() {
        return curPage;
    }

    /** 末页的地址（当前页地址的页号换成总页数）；没有当前页时为 null。 */
    public String getLastPage() {
        if (curPage == null) {
            return null;
        }
        int slash = curPage.lastIndexOf('/');
        // With curPage ".../list/3.json" and totalPage 12 this returns ".../list/12.json", and a
        // totalPage of 0 gives page 1. If the address has no slash, lastIndexOf returns -1 and the
        // result is just "12.json".
        return curPage.substring(0, slash + 1) + Math.max(1, totalPage) + ".json";
    }
}
