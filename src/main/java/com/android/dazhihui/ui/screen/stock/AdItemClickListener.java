/*
 * Takes the clicked item from the parent's own adapter and opens its address through
 * StockNavigator, with the ad title as the page title. A null item or an empty address does
 * nothing.
 */
package com.android.dazhihui.ui.screen.stock;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.android.dazhihui.ui.model.stock.NewsVo;
import com.android.dazhihui.util.StockNavigator;

/**
 * 点首页轮播广告：有地址的在应用内浏览器打开。
 */
class AdItemClickListener implements AdapterView.OnItemClickListener {
    private final HomeFragment fragment;

    AdItemClickListener(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item is cast to NewsVo, so this listener suits only adapters of NewsVo, such as
        // AdPagerAdapter.
        NewsVo ad = (NewsVo) parent.getAdapter().getItem(position);
        if (ad != null && !TextUtils.isEmpty(ad.getUrl())) {
            StockNavigator.openUrl(ad.getUrl(), fragment.getActivity(), ad.getTitle(), null);
        }
    }
}
