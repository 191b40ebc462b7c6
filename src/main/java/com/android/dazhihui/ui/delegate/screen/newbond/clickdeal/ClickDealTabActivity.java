/*
 * Tabbed screen for the click-deal part of new-bond trading. Tab titles come from
 * R.array.NewBondClickMenu, setFragments builds one fragment for each recognised title, and the
 * header is adjusted for the tab on show. onPageChanged sets the header's more and right images
 * for the current tab. OnChildClick reacts to header taps by their integer tags: it closes the
 * screen, switches the NewBondClickMenu_CD tab between its two view modes, or refreshes that tab.
 * The viewMode field links the two methods; it is read from AppConfig when that tab is selected
 * and flipped by tag 2. Tabs are matched by comparing the selected title with string resources, so
 * the titles array and the resources must agree.
 */
package com.android.dazhihui.ui.delegate.screen.newbond.clickdeal;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.model.screen.TradeTabBaseActivity;
import com.android.dazhihui.ui.delegate.screen.newbond.DealReplyFragment;
import com.android.dazhihui.ui.delegate.screen.trade.CancelOrderScreen;
import com.android.dazhihui.ui.screen.ViewMode;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;

import java.util.ArrayList;

public class ClickDealTabActivity extends TradeTabBaseActivity {
    /**
     * Set only when the NewBondClickMenu_CD tab is selected or toggled; OnChildClick reads it for
     * tag 2.
     */
    private ViewMode viewMode;

    /**
     * Uses the pager's current index directly as an index into the titles array, so pages must be
     * in title order.
     */
    private String getSelectedTitle() {
        int index = getCurrentIndex();
        return getTitles()[index];
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, ClickDealTabActivity.class));
    }

    @Override
    public String getRightTitle() {
        return getString(R.string.NewBondBusinessMenu_DJCJ);
    }

    @Override
    public int getTitlesResId() {
        return R.array.NewBondClickMenu;
    }

    @Override
    public void onPageChanged() {
        Resources res = getResources();
        String title = getSelectedTitle();
        if (title.equals(res.getString(R.string.NewBondClickMenu_BJSB))) {
            getHeader().setMoreImage(null);
            getHeader().setRightImage(null);
            // On entering the NewBondClickMenu_BJSB tab, its BondClickDealFragment is reset to an
            // empty stock query and the buy direction.
            if (getCurrentFragment() instanceof BondClickDealFragment) {
                ((BondClickDealFragment) getCurrentFragment()).clearStockQuery();
                ((BondClickDealFragment) getCurrentFragment()).selectBuyDirection();
            }
        } else if (title.equals(res.getString(R.string.NewBondClickMenu_CD))) {
            viewMode = com.android.dazhihui.AppConfig.getInstance().getViewMode();
            // The more image follows the current mode: the card drawable for ORIGINAL and the list
            // drawable for NEW. Any other mode leaves the image unchanged.
            if (viewMode == ViewMode.ORIGINAL) {
                getHeader().setMoreImage(getResources().getDrawable(R.drawable.card));
            } else if (viewMode == ViewMode.NEW) {
                getHeader().setMoreImage(getResources().getDrawable(R.drawable.list));
            }
            getHeader().setRightImage(getResources().getDrawable(R.drawable.icon_refresh));
        } else {
            getHeader().setMoreImage(null);
            getHeader().setRightImage(null);
        }
    }

    @Override
    public boolean OnChildClick(View v) {
        Resources res = getResources();
        String title = getSelectedTitle();
        // Header views carry an Integer tag. Tags 0, 2 and 3 are acted on; any other tag does
        // nothing.
        int idx = (int) v.getTag();
        switch (idx) {
            case 0:
                finish();
                break;
            case 2:
                if (title.equals(res.getString(R.string.NewBondClickMenu_CD))) {
                    // 切换显示卡片
                    com.android.dazhihui.AppConfig.getInstance().setViewMode(1 - viewMode.getValue());
                    viewMode = com.android.dazhihui.AppConfig.getInstance().getViewMode();
                    if (viewMode == ViewMode.ORIGINAL) {
                        getHeader().setMoreImage(getResources().getDrawable(R.drawable.card));
                    } else if (viewMode == ViewMode.NEW) {
                        getHeader().setMoreImage(getResources().getDrawable(R.drawable.list));
                    }
                    ((CancelOrderScreen) getCurrentFragment()).onScreenSelected(viewMode);
                }
                break;
            case 3:
                if (title.equals(res.getString(R.string.NewBondClickMenu_CD))) {
                    // Refresh happens only on the NewBondClickMenu_CD tab, and only when its
                    // fragment really is a CancelOrderScreen.
                    if (getCurrentFragment() instanceof CancelOrderScreen) {
                        ((CancelOrderScreen) getCurrentFragment()).refresh();
                    }
                }
                break;
        }
        // Every tag returns true, whether or not it was acted on.
        return true;
    }

    @Override
    public void createTitleObj(Context ctx, DzhHeader.TitleConfig titleConfig) {
        // One of two header style codes, chosen by whether list switching is supported.
        if (AppConfig.isSupportListSwitch()) {
            titleConfig.style = 10280;
        } else {
            titleConfig.style = 8232;
        }
        // This activity is the header's listener, and the header title is the same text as
        // getRightTitle.
        titleConfig.listener = this;
        titleConfig.title = getRightTitle();
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setIndicatorMode(1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume clears the right image; onPageChanged puts the refresh icon back when the
        // NewBondClickMenu_CD tab is selected.
        getHeader().setRightImage(null);
    }

    @Override
    public void setFragments(ArrayList<Fragment> mFragmentList) {
        // Fragments are appended in title order, each carrying its title under "name_Mark". A
        // title that matches none of the four resources gets no fragment.
        Resources res = getResources();
        String[] titles = getTitles();
        for (String title : titles) {
            Bundle args = new Bundle();
            args.putString("name_Mark", title);
            if (title.equals(res.getString(R.string.NewBondClickMenu_BJSB))) {
                Fragment fragment = new BondClickDealFragment();
                fragment.setArguments(args);
                mFragmentList.add(fragment);
            } else if (title.equals(res.getString(R.string.NewBondClickMenu_BJHF))) {
                Fragment fragment = new DealReplyFragment();
                args.putInt("category", 22186);
                fragment.setArguments(args);
                mFragmentList.add(fragment);
            } else if (title.equals(res.getString(R.string.NewBondClickMenu_CD))) {
                // This is the fragment that OnChildClick casts for tags 2 and 3.
                Fragment fragment = new CancelOrderScreen();
                args.putInt("category", 4097);
                args.putInt("new_bond_type", 3);
                fragment.setArguments(args);
                mFragmentList.add(fragment);
            } else if (title.equals(res.getString(R.string.NewBondClickMenu_CX))) {
                Fragment fragment = new NewBondQueryFragment();
                fragment.setArguments(args);
                mFragmentList.add(fragment);
            }
        }
    }
}
