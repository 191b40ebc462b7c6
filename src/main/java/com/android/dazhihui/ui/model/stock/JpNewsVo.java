/*
 * Holds one news column. decodeHome reads the column name and appends the parsed NewsVo items to
 * the data and head lists; the keyed overload first records key, sort, data type and style, then
 * does the same. decodeAdvertising instead fills two lists supplied by the caller and leaves this
 * object's fields alone. Both lists are final and their getters hand them out live. currentUrl is
 * only ever set from outside.
 */
package com.android.dazhihui.ui.model.stock;

import com.android.dazhihui.util.Functions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个资讯栏目（首页的“精华”“热点新闻”等）或一组广告：栏目名、“更多”地址和其中的条目。
 */
public class JpNewsVo {
    private String columnName;
    private String currentUrl;
    /** 栏目键（首页资讯 JSON 里 data 下的键）、排序号、数据类型（2 为网页）、显示样式（1 新闻列表，2 自选股新闻）。 */
    private String key;
    private int sort;
    private int dataType;
    private int showVer;
    /**
     * Decoding appends to this list rather than replacing it, so decoding twice without clear()
     * leaves the items in twice.
     */
    private final List<NewsVo> dataList = new ArrayList<NewsVo>();
    /** 栏目头上轮播的大图资讯（head）。 */
    private final List<NewsVo> headList = new ArrayList<NewsVo>();

    /**
     * 首页栏目：{name, moreurl, data:[{title, url, img, summary, otime}, ...]}；
     * 条目追加在已有条目之后。
     */
    public void decodeHome(JSONObject column) throws JSONException {
        columnName = column.getString("name");
        decodeList(column.getJSONArray("data"), dataList);
        // optJSONArray gives null when head is absent, and decodeList treats null as nothing to
        // add; data above uses getJSONArray and throws JSONException when it is missing.
        decodeList(column.optJSONArray("head"), headList);
    }

    /** 首页资讯里键为 key 的栏目：另有 sort、datatype、showver（缺省 1，新闻列表）。 */
    public void decodeHome(JSONObject column, String key) throws JSONException {
        this.key = key;
        // optInt falls back to 0 when sort or datatype is absent.
        sort = column.optInt("sort");
        dataType = column.optInt("datatype");
        showVer = column.optInt("showver", 1);
        // The fields above are set before the body is parsed, so they keep their new values even
        // if that parse throws.
        decodeHome(column);
    }

    /**
     * 广告文本 [{header, data:{"201":[...], "202":[...]}}]：201 组进 current，202 组进 next，
     * 缺的组留空；不是这个形式的文本只记下异常。
     */
    public void decodeAdvertising(String json, List<NewsVo> current, List<NewsVo> next) {
        try {
            // Only the first array element is read. An empty array, or a first element without a
            // data object, throws and is caught below, and any items appended before a failure
            // stay in the lists.
            JSONObject data = new JSONArray(json).getJSONObject(0).getJSONObject("data");
            decodeList(data.optJSONArray("201"), current);
            decodeList(data.optJSONArray("202"), next);
        } catch (JSONException e) {
            Functions.logException(e);
        }
    }

    private static void decodeList(JSONArray items, List<NewsVo> out) throws JSONException {
        if (items == null) {
            return;
        }
        for (int i = 0; i < items.length(); i++) {
            out.add(NewsVo.decode(items.getJSONObject(i)));
        }
    }

    /**
     * Empties only dataList; headList and the column fields keep their values, so a later
     * decodeHome appends head items to the old ones.
     */
    public void clear() {
        dataList.clear();
    }

    public List<NewsVo> getDataList() {
        return dataList;
    }

    public List<NewsVo> getHeadList() {
        return headList;
    }

    public String getColumnName() {
        return columnName;
    }

    public String getKey() {
        return key;
    }

    public int getSort() {
        return sort;
    }

    public int getDataType() {
        return dataType;
    }

    public int getShowVer() {
        return showVer;
    }

    public String getCurrentUrl() {
        return currentUrl;
    }

    public void setCurrentUrl(String currentUrl) {
        this.currentUrl = currentUrl;
    }
}
