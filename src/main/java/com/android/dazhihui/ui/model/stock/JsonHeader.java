/*
 * Read-only header whose three fields are never assigned in code, so they are filled reflectively,
 * stay null when absent, and are all kept as text.
 */
package com.android.dazhihui.ui.model.stock;

/**
 * 资讯 JSON 应答的头：error "1" 为出错，service 为服务号（100 为自选股新闻），type 为应答类型。
 */
public class JsonHeader {
    private String error;
    private String service;
    private String type;

    public String getError() {
        return error;
    }

    public String getService() {
        return service;
    }

    public String getType() {
        return type;
    }
}
