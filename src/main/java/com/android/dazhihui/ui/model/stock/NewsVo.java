package com.android.dazhihui.ui.model.stock;

import org.json.JSONObject;

/**
 * 一条资讯或广告：标题、详情地址、图片地址、摘要和时间。
 */
public class NewsVo {
    private String title;
    private String url;
    private String imgUrl;
    private String summary;
    private String time;
    private String origins;

    /** 从资讯栏目或广告列表的一项读出：{title, url, img, summary, otime}，缺的字段为空串。 */
    public static NewsVo decode(JSONObject item) {
        NewsVo vo = new NewsVo();
        vo.title = item.optString("title");
        vo.url = item.optString("url");
        vo.imgUrl = item.optString("img");
        vo.summary = item.optString("summary");
        vo.time = item.optString("otime");
        vo.origins = item.optString("source");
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
}
