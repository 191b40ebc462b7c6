/*
 * On a tap in a stock's news list, it opens the tapped item in NewsDetailInfo, passing the item's
 * URL, id, title, source, summary and the fragment's stock code.
 */
package com.android.dazhihui.ui.screen.stock;

import android.view.View;
import android.widget.AdapterView;

import com.android.dazhihui.ui.model.stock.StockNewItem;

/**
 * 个股资讯列表的点击：在资讯正文页打开这条，带上它的股票代码。
 */
class NewsItemClickListener implements AdapterView.OnItemClickListener {
    final MinuteNewsFragment fragment;

    NewsItemClickListener(MinuteNewsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes fragment.newsItems directly, so the list must show exactly those
        // items in that order with nothing placed before them.
        StockNewItem item = fragment.newsItems.get(position);
        // The title is passed twice, filling two separate parameters of launch.
        NewsDetailInfo.launch(fragment.getActivity(), item.getUrl(), item.getId(), item.getTitle(), item.getTitle(),
                item.getSource(), item.getSummary(), fragment.stockCode);
    }
}
