/*
 * Immutable news list entry created by StockNewsVo.decode. The six-argument constructor fills the
 * shared fields, and the eight-argument one calls it and then adds type and img.
 */
package com.android.dazhihui.ui.model.stock;

/**
 * 个股资讯列表的一条：编号、标题、摘要、来源、发布时间与正文地址。
 */
public class StockNewItem {
    private String id;
    private String title;
    private String summary;
    private String source;
    private String otime;
    private String url;
    /** 类型（按 StockNewsVo.getTypes 取名称）与缩略图地址。 */
    private int type;
    private String img;

    public StockNewItem(String id, String title, String summary, String source, String otime, String url, int type, String img) {
        // Delegates first so that the six shared fields are assigned in one place before type and
        // img.
        this(id, title, summary, source, otime, url);
        this.type = type;
        this.img = img;
    }

    /**
     * Called on its own, this leaves type at 0 and img at null.
     */
    public StockNewItem(String id, String title, String summary, String source, String otime, String url) {
        this.id = id;
        this.title = title;
        this.summary = summary;
        this.source = source;
        this.otime = otime;
        this.url = url;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
    }

    public String getSource() {
        return source;
    }

    public String getOtime() {
        return otime;
    }

    public String getUrl() {
        return url;
    }

    public int getType() {
        return type;
    }

    public String getImg() {
        return img;
    }
}
