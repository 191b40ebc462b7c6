/*
 * A list adapter in two modes, fixed by which constructor is used. For HomeFragment it shows at
 * most the first three NewsVo items of a column set through setData, and each row opens its URL in
 * the in-app browser. For MinuteNewsFragment it reads the fragment's newsItems live on every call,
 * so callers only need update() to redraw; clicks in that mode are left to the list's item
 * listener. Both modes reuse the ui_home_viewpoint_item row layout.
 */
package com.android.dazhihui.ui.screen.stock;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.dazhihui.AppConfig;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.model.stock.NewsVo;
import com.android.dazhihui.ui.model.stock.StockNewItem;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.util.StockNavigator;

import java.util.List;

/**
 * 首页一个资讯栏目的列表：最多三条，标题、摘要和时间；点一条在应用内浏览器打开它的地址。
 * 分时页的个股资讯（MinuteNewsFragment）也用它：列出那一页的全部条目，点击由列表的监听处理。
 */
class NewsListAdapter extends BaseAdapter {
    /**
     * Exactly one of fragment and minuteFragment is non-null; every method branches on
     * minuteFragment.
     */
    private final HomeFragment fragment;
    private final MinuteNewsFragment minuteFragment;
    /**
     * Home mode only; the list is kept by reference, not copied.
     */
    private List<NewsVo> newsList;
    /**
     * Passed to the browser as the page title when a row is tapped.
     */
    private String columnName;

    NewsListAdapter(HomeFragment fragment) {
        this.fragment = fragment;
        this.minuteFragment = null;
    }

    NewsListAdapter(MinuteNewsFragment fragment) {
        this.fragment = null;
        this.minuteFragment = fragment;
    }

    /** 个股资讯换了一页（fromCache：来自本地缓存）后重画。 */
    public void update(boolean fromCache) {
        notifyDataSetChanged();
    }

    public void setData(List<NewsVo> data, String columnName) {
        this.newsList = data;
        this.columnName = columnName;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // In stock mode the count follows newsItems directly, so it changes as soon as the
        // fragment replaces or fills that list.
        if (minuteFragment != null) {
            return minuteFragment.newsItems == null ? 0 : minuteFragment.newsItems.size();
        }
        // Home mode caps the rows at three: with 5 news items the count is 3, and with 2 it is 2.
        return newsList == null ? 0 : Math.min(3, newsList.size());
    }

    @Override
    public Object getItem(int position) {
        if (minuteFragment != null) {
            return minuteFragment.newsItems.get(position);
        }
        return newsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled; every field, including summary visibility, is set again each time so
        // a reused row never keeps an old item's text or hidden state.
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ui_home_viewpoint_item, parent, false);
        }
        if (minuteFragment != null) {
            StockNewItem item = minuteFragment.newsItems.get(position);
            ((TextView) view.findViewById(R.id.tvTitle)).setText(item.getTitle());
            TextView itemSummary = (TextView) view.findViewById(R.id.tvSummary);
            itemSummary.setText(item.getSummary());
            // An empty or null summary collapses its line, so title-only items take less height.
            itemSummary.setVisibility(TextUtils.isEmpty(item.getSummary()) ? View.GONE : View.VISIBLE);
            ((TextView) view.findViewById(R.id.noticetime)).setText(item.getOtime());
            return view;
        }
        final NewsVo news = newsList.get(position);
        TextView title = (TextView) view.findViewById(R.id.tvTitle);
        TextView summary = (TextView) view.findViewById(R.id.tvSummary);
        TextView time = (TextView) view.findViewById(R.id.noticetime);
        title.setText(news.getTitle());
        // Dark text on the white theme and light text on the other themes. In stock mode the
        // colour is left as the layout defines it.
        title.setTextColor(AppConfig.getInstance().getLookFace() == LookFace.WHITE ? 0xff343434 : 0xffb4bfcc);
        summary.setText(news.getSummary());
        summary.setVisibility(TextUtils.isEmpty(news.getSummary()) ? View.GONE : View.VISIBLE);
        time.setText(news.getTime());
        // The listener is replaced on every bind, so a recycled row always opens the item now
        // shown in it; rows without a URL do nothing.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(news.getUrl())) {
                    StockNavigator.openUrl(news.getUrl(), fragment.getActivity(), columnName, null);
                }
            }
        });
        return view;
    }
}
