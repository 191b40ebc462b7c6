/*
 * Read-only news entry whose fields are filled reflectively from the data array of the JSON
 * response. Every value is kept as text, including the type code and the gain zf.
 */
package com.android.dazhihui.ui.model.stock;

/**
 * 自选股新闻的一条（资讯 JSON 的 data 数组）：标题、时间、来源、所属股票及其涨幅、类型（1 信息地雷、
 * 2 研究报告、3 公司新闻、4 公司公告、5 舆情）、详情地址。
 */
public class JsonNewsItem {
    private String id;
    private String title;
    private String otime;
    private String source;
    private String url;
    private String type;
    private String stockcode;
    private String stockname;
    private String zf;
    private String advTypeShare;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getOtime() {
        return otime;
    }

    public String getSource() {
        return source;
    }

    public String getUrl() {
        return url;
    }

    public String getType() {
        return type;
    }

    public String getStockcode() {
        return stockcode;
    }

    public String getStockname() {
        return stockname;
    }

    public String getZf() {
        return zf;
    }

    /**
     * zf is the only field with a setter, so the gain shown for the stock can be replaced after
     * parsing without touching the other fields.
     */
    public void setZf(String zf) {
        this.zf = zf;
    }

    public String getAdvTypeShare() {
        return advTypeShare;
    }
}
