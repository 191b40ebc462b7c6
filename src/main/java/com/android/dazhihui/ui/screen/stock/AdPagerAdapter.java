/*
 * Keeps its own copy of the ad list. setData replaces the copy, toggles the fragment's ad bar and
 * refreshes. Each page is an ImageView that shows a default picture until ImageLoader fills it
 * from the ad's image address.
 */
package com.android.dazhihui.ui.screen.stock;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.model.stock.NewsVo;
import com.android.dazhihui.ui.widget.avatar.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页轮播广告的页：每条广告一张图。有广告时显示首页的广告栏，没有时收起。
 */
class AdPagerAdapter extends BaseAdapter {
    private final HomeFragment fragment;
    private final Context context;
    private final List<NewsVo> ads = new ArrayList<NewsVo>();

    AdPagerAdapter(HomeFragment fragment, Context context) {
        this.fragment = fragment;
        this.context = context;
    }

    public void setData(List<NewsVo> data) {
        // The list is copied, so later edits to the caller's list do not reach the adapter; a null
        // list just leaves it empty.
        ads.clear();
        if (data != null) {
            ads.addAll(data);
        }
        // adLayout may be null before the view is built; the bar is hidden for an empty list and
        // shown otherwise.
        if (fragment.adLayout != null) {
            fragment.adLayout.setVisibility(ads.isEmpty() ? View.GONE : View.VISIBLE);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return ads.size();
    }

    @Override
    public Object getItem(int position) {
        return ads.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused only if it is an ImageView; otherwise a new one is made.
        ImageView imageView = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        // The placeholder is set first, so a recycled view does not keep the previous ad's picture
        // while the new one loads.
        imageView.setImageResource(R.drawable.news_default_img);
        ImageLoader.getInstance(context).display(ads.get(position).getImgUrl(), imageView);
        return imageView;
    }
}
