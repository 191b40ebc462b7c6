/*
 * Hosts the Hong Kong and US market screens as child fragments under a two-tab header, showing one
 * at a time. A click on a tab layout calls selectTab, which gets or creates the child through
 * getTabFragment, swaps it in with a child-fragment transaction and moves the selection indicator.
 * currentFragment is the shared state: show, beforeHidden, refresh and changeLookFace all pass
 * through to it after running the superclass logic. Each child is created once, marked embedded
 * and given this screen's sharedData. tabIndex is kept on the instance, so a recreated view
 * reselects the last tab.
 */
package com.android.dazhihui.ui.screen.stock.market;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.LookFace;

public class MarketUsHkFragment extends MarketBaseScreen implements View.OnClickListener {
    /**
     * The visible child; null until selectTab first succeeds, and the only child that lifecycle
     * and theme calls reach.
     */
    private MarketBaseScreen currentFragment;
    private MarketBaseScreen hkFragment;
    private View hkLayout;
    private View hkSelectedView;
    private View hkUsTabView;
    private View rootView;
    /**
     * Last requested tab: 0 for HK, 1 for US. It persists across view recreation.
     */
    private int tabIndex = 0;
    private View topDivider;
    private MarketBaseScreen usFragment;
    private View usLayout;
    private View usSelectedView;

    public MarketUsHkFragment() {
        this.fragmentType = 9;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.cloneInContext(getActivity()).inflate(R.layout.market_us_hk_fragment, container, false);
        this.topDivider = this.rootView.findViewById(R.id.top_divider);
        this.hkUsTabView = this.rootView.findViewById(R.id.market_hk_us_tab);
        this.hkLayout = this.rootView.findViewById(R.id.market_hk_layout);
        this.hkLayout.setOnClickListener(this);
        this.usLayout = this.rootView.findViewById(R.id.market_us_layout);
        this.usLayout.setOnClickListener(this);
        this.hkSelectedView = this.rootView.findViewById(R.id.market_hk_selected);
        this.usSelectedView = this.rootView.findViewById(R.id.market_us_selected);
        // On a first creation currentFragment is still null, so this call returns after the
        // superclass part and applies no colors here.
        changeLookFace(mLookFace);
        // Reapplies the stored tab so a rebuilt view shows the same market as before.
        selectTab(this.tabIndex);
        return this.rootView;
    }

    public void selectTab(int index) {
        this.tabIndex = index;
        MarketBaseScreen fragment = getTabFragment(index);
        if (fragment == null) {
            return;
        }
        MarketBaseScreen oldFragment = this.currentFragment;
        // Selecting the tab that is already current skips the transaction and only refreshes the
        // indicator.
        if (oldFragment != fragment) {
            this.currentFragment = fragment;
            FragmentTransaction transition = getChildFragmentManager().beginTransaction();
            if (oldFragment != null) {
                // The old child is told before its hide is queued, so it can stop its own work
                // first.
                oldFragment.beforeHidden();
                transition.hide(oldFragment);
            }
            // The first selection adds the child into the fragment container; later selections
            // only show it and call its show(), so a newly added child never gets show() from
            // here.
            if (!fragment.isAdded()) {
                transition.add(R.id.fragment, fragment);
            } else {
                transition.show(fragment);
                fragment.show();
            }
            // Allowing state loss lets a tab switch go through even after the host has saved its
            // state, though that change is then not restored.
            transition.commitAllowingStateLoss();
        }
        updateTabIndicator(this.tabIndex);
    }

    // Tab 1 is the US market; any other index falls back to the HK market.
    private MarketBaseScreen getTabFragment(int index) {
        if (index != 0) {
            if (index != 1) {
                if (this.hkFragment == null) {
                    this.hkFragment = new HkStockFragment();
                    this.hkFragment.setEmbedded(true);
                    this.hkFragment.setSharedData(sharedData);
                }
                return this.hkFragment;
            }
            if (this.usFragment == null) {
                this.usFragment = new UsStockFragment();
                this.usFragment.setEmbedded(true);
                this.usFragment.setSharedData(sharedData);
            }
            return this.usFragment;
        }
        if (this.hkFragment == null) {
            this.hkFragment = new HkStockFragment();
            this.hkFragment.setEmbedded(true);
            this.hkFragment.setSharedData(sharedData);
        }
        return this.hkFragment;
    }

    /**
     * Index 0 shows the HK marker and 1 the US marker; any other index leaves both markers as they
     * were.
     */
    private void updateTabIndicator(int index) {
        if (index != 0) {
            if (index != 1) {
                return;
            }
            this.hkSelectedView.setVisibility(View.GONE);
            this.usSelectedView.setVisibility(View.VISIBLE);
            return;
        }
        this.hkSelectedView.setVisibility(View.VISIBLE);
        this.usSelectedView.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Only the two tab layouts are handled; clicks from other views do nothing.
        int id = v.getId();
        if (id == R.id.market_hk_layout) {
            selectTab(0);
        } else if (id == R.id.market_us_layout) {
            selectTab(1);
        }
    }

    @Override
    public void changeLookFace(LookFace style) {
        // The superclass is always updated; everything after needs a current child, a non-null
        // style and an attached activity.
        super.changeLookFace(style);
        MarketBaseScreen current = this.currentFragment;
        if (current == null || style == null || getActivity() == null) {
            return;
        }
        // The child is restyled before this screen's own views, and that still happens even if
        // rootView turns out to be null below.
        current.changeLookFace(style);
        switch (style) {
            case BLACK: {
                if (this.rootView == null) {
                    return;
                }
                this.rootView.setBackgroundColor(getActivity().getResources().getColor(R.color.theme_black_market_bg));
                TextView usText2 = (TextView) this.rootView.findViewById(R.id.market_us_text);
                if (usText2 != null) {
                    // Tab text and tab-bar colors are literal ARGB ints, while the page background
                    // and divider come from theme color resources.
                    usText2.setTextColor(-1);
                }
                TextView hkText2 = (TextView) this.rootView.findViewById(R.id.market_hk_text);
                if (hkText2 != null) {
                    hkText2.setTextColor(-1);
                }
                // hkUsTabView and topDivider come from the same inflate as rootView, so they are
                // set whenever rootView is.
                this.hkUsTabView.setBackgroundColor(-14538447);
                this.topDivider.setBackgroundColor(getResources().getColor(R.color.theme_black_market_list_label_divider));
                return;
            }
            case WHITE: {
                if (this.rootView == null) {
                    return;
                }
                this.rootView.setBackgroundColor(getActivity().getResources().getColor(R.color.theme_white_market_bg));
                TextView usText = (TextView) this.rootView.findViewById(R.id.market_us_text);
                if (usText != null) {
                    // The WHITE branch mirrors BLACK, using the white-theme resources and a
                    // different literal text color.
                    usText.setTextColor(-14540254);
                }
                TextView hkText = (TextView) this.rootView.findViewById(R.id.market_hk_text);
                if (hkText != null) {
                    hkText.setTextColor(-14540254);
                }
                this.hkUsTabView.setBackgroundColor(-1);
                this.topDivider.setBackgroundColor(getResources().getColor(R.color.theme_white_market_list_label_divider));
                return;
            }
            default:
                return;
        }
    }

    @Override
    public void show() {
        super.show();
        MarketBaseScreen current = this.currentFragment;
        if (current != null) {
            // Forwarded after super.show so the parent's state is updated before the visible child
            // resumes.
            current.show();
        }
    }

    @Override
    public void beforeHidden() {
        super.beforeHidden();
        MarketBaseScreen current = this.currentFragment;
        if (current != null) {
            // Only the visible child is notified; a hidden child already got beforeHidden when it
            // was swapped out.
            current.beforeHidden();
        }
    }

    @Override
    public void refresh() {
        super.refresh();
        MarketBaseScreen current = this.currentFragment;
        if (current != null) {
            // Only the visible child refreshes; the hidden one is left until it is selected again.
            current.refresh();
        }
    }
}
