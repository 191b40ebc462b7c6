/*
 * A Gson TypeToken for StockNewsVo that also carries the news fragment it was made for.
 */
package com.android.dazhihui.ui.screen.stock;

import com.android.dazhihui.ui.model.stock.StockNewsVo;
import com.google.gson.reflect.TypeToken;

/**
 * 读个股资讯缓存时的类型：缓存里存的是 StockNewsVo。
 */
class CachedNewsCallback extends TypeToken<StockNewsVo> {
    final MinuteNewsFragment fragment;

    CachedNewsCallback(MinuteNewsFragment fragment) {
        this.fragment = fragment;
    }
}
