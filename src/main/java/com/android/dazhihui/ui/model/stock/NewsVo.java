/*
 * Built only through decode, which copies each value from one JSON object. The private fields have
 * getters but no setters; stock is the only public, mutable field.
 */
package com.android.dazhihui.ui.model.stock;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 一条资讯或广告：标题、详情地址、图片地址、摘要和时间；资讯列表的条目另有编号、正文摘录、资源类型（如“视频”）、
 * 阅读数、来源和相关股票。
 */
public class NewsVo {
    private String title;
    private String url;
    private String imgUrl;
    private String summary;
    private String time;
    private String origins;
    private String id;
    private String content;
    private String resType;
    private String views;
    /** 相关股票，最多显示三只。 */
    public ArrayList<KxNewsVo.NewsStock> stock;

    /** 从资讯栏目或广告列表的一项读出：{title, url, img, summary, otime}，缺的字段为空串。 */
    public static NewsVo decode(JSONObject item) {
        NewsVo vo = new NewsVo();
        vo.title = item.optString("title");
        vo.url = item.optString("url");
        vo.imgUrl = item.optString("img");
        vo.summary = item.optString("summary");
        vo.time = item.optString("otime");
        // source, id, content, resType and views are read as well, so the same decoder serves
        // plain column items, which simply leave these empty.
        vo.origins = item.optString("source");
        vo.id = item.optString("id");
        vo.content = item.optString("content");
        vo.resType = item.optString("resType");
        vo.views = item.optString("views");
        JSONArray stocks = item.optJSONArray("stock");
        // stock stays null when the key is absent but becomes an empty list when the array is
        // empty, so a caller has to handle both.
        if (stocks != null) {
            vo.stock = new ArrayList<KxNewsVo.NewsStock>();
            // Stops at three entries; a five-stock array keeps only the first three.
            for (int i = 0; i < stocks.length() && i < 3; i++) {
                KxNewsVo.NewsStock s = new KxNewsVo.NewsStock();
                s.code = stocks.optJSONObject(i).optString("code");
                s.name = stocks.optJSONObject(i).optString("name");
                vo.stock.add(s);
            }
        }
        return vo;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getSummary() {
        return summary;
    }

    public String getTime() {
        return time;
    }

    /** 来源。 */
    public String getOrigins() {
        return origins;
    }

    public String getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public String getResType() {
        return resType;
    }

    public String getViews() {
        return views;
    }
}
