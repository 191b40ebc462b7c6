/*
 * Hosts one trade screen whose fragment is chosen from a title id, and sets up its header.
 * createTitleObj picks the header style, icons and title, and registers the activity as the header
 * listener, so header clicks come back to OnChildClick. OnChildClick closes the screen, flips the
 * card/list view mode, or asks the fragment to refresh. createFragment passes the intent's filter
 * flag on to whichever fragment it builds.
 */
package com.android.dazhihui.ui.delegate.screen.newstocktwo;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.android.dazhihui.R;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.model.screen.TradeBaseFragmentActivity;
import com.android.dazhihui.ui.delegate.model.screen.listener.ScreenCallback;
import com.android.dazhihui.ui.delegate.model.screen.listener.UpdateCallback;
import com.android.dazhihui.ui.delegate.screen.DelegateFragment;
import com.android.dazhihui.ui.delegate.screen.newstock.NewStockFilterScreen;
import com.android.dazhihui.ui.screen.ScreenFragment;
import com.android.dazhihui.ui.screen.ViewMode;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;

public class NewStockFragmentActivity2 extends TradeBaseFragmentActivity {
    @Override
    public boolean OnChildClick(View v) {
        ScreenFragment fragment;
        int tag = ((Integer) v.getTag()).intValue();
        if (tag == 0) {
            finish();
        } else if (tag == 2) {
            // switch between card and list display
            com.android.dazhihui.AppConfig.getInstance().setViewMode(1 - this.viewMode.getValue());
            this.viewMode = com.android.dazhihui.AppConfig.getInstance().getViewMode();
            // The more icon is card in ORIGINAL mode and list otherwise, the same choice
            // createTitleObj makes when the header is first built.
            if (this.viewMode == ViewMode.ORIGINAL) {
                this.header.setMoreImage(getResources().getDrawable(R.drawable.card));
            } else {
                this.header.setMoreImage(getResources().getDrawable(R.drawable.list));
            }
            ScreenFragment screenFragment = this.fragment;
            // Only a fragment that implements ScreenCallback is told of the new mode; other
            // fragments are not notified.
            if (screenFragment != null && (screenFragment instanceof ScreenCallback)) {
                ((ScreenCallback) screenFragment).onScreenSelected(this.viewMode);
            }
        } else if (tag == 3 && (fragment = this.fragment) != null && (fragment instanceof UpdateCallback)) {
            ((UpdateCallback) fragment).refresh();
        }
        return false;
    }

    @Override
    public void createTitleObj(Context context, DzhHeader.TitleConfig titleConfig) {
        // The header style depends on whether list switching is supported and on the app flag; the
        // style numbers are passed to the header as they are.
        if (AppConfig.isSupportListSwitch()) {
            if (AppConfig.getFlag() == 8679) {
                titleConfig.style = 6184;
            } else {
                titleConfig.style = 10280;
            }
        } else {
            titleConfig.style = 8232;
        }
        titleConfig.rightImage = getResources().getDrawable(R.drawable.icon_refresh);
        // The stored view mode is read here so the field holds the current mode before any click
        // toggles it.
        this.viewMode = com.android.dazhihui.AppConfig.getInstance().getViewMode();
        if (this.viewMode == ViewMode.ORIGINAL) {
            titleConfig.moreImage = getResources().getDrawable(R.drawable.card);
        } else {
            titleConfig.moreImage = getResources().getDrawable(R.drawable.list);
        }
        // Under one flag value, a title equal to the TradeQueryMenu_ZQ string is replaced by a
        // fixed title; otherwise the activity's own title is shown.
        if (this.title.equals(getResources().getString(R.string.TradeQueryMenu_ZQ)) && AppConfig.getFlag() == 8661) {
            titleConfig.title = "中签及缴款查询";
        } else {
            titleConfig.title = this.title;
        }
        titleConfig.listener = this;
    }

    @Override
    public ScreenFragment createFragment(int titleId) {
        DelegateFragment fragment;
        // The filter flag defaults to false when the intent has no extras or no filter entry. It
        // is copied into a fresh bundle for the new fragment.
        Bundle values = getIntent().getExtras();
        boolean filter = false;
        if (values != null) {
            filter = values.getBoolean("filter", false);
        }
        Bundle bundle = new Bundle();
        bundle.putBoolean("filter", filter);
        switch (titleId) {
            // Title ids 4353 and 4354 are the only ones handled. Under flag 8635 both build a
            // NewStockFilterScreen whose category depends on whether TradeUtils.tradeType is 0;
            // otherwise each id has its own history fragment. Example: 4354 without that flag
            // gives NewStockHistoryFragment2 with only the filter flag.
            case 4353:
                if (AppConfig.getFlag() == 8635) {
                    if (TradeUtils.tradeType == 0) {
                        fragment = new NewStockFilterScreen();
                        bundle.putInt("category", 11148);
                        fragment.setArguments(bundle);
                    } else {
                        fragment = new NewStockFilterScreen();
                        bundle.putInt("category", 12510);
                        fragment.setArguments(bundle);
                    }
                } else {
                    fragment = new NewStockHistoryFragment();
                    fragment.setArguments(bundle);
                }
                break;
            case 4354:
                if (AppConfig.getFlag() == 8635) {
                    if (TradeUtils.tradeType == 0) {
                        fragment = new NewStockFilterScreen();
                        bundle.putInt("category", 12024);
                        fragment.setArguments(bundle);
                    } else {
                        fragment = new NewStockFilterScreen();
                        bundle.putInt("category", 12522);
                        fragment.setArguments(bundle);
                    }
                } else {
                    fragment = new NewStockHistoryFragment2();
                    fragment.setArguments(bundle);
                }
                break;
            default:
                // Any other title id yields null, so the caller must cope with a missing fragment.
                fragment = null;
                break;
        }
        return fragment;
    }
}
