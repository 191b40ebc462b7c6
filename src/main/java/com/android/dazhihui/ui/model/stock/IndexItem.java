/*
 * Mutable holder of one index code, which is null until setIndexCode is called.
 */
package com.android.dazhihui.ui.model.stock;

/**
 * 板块首页显示的一个指数（代码取自三板配置）。
 */
public class IndexItem {
    private String indexCode;

    public String getIndexCode() {
        return indexCode;
    }

    public void setIndexCode(String indexCode) {
        this.indexCode = indexCode;
    }
}
