/*
 * Hosts a margin query screen with up to three tabs over a child fragment area. Tab titles come
 * from the MarginBdzqMenu array, and each title is mapped to index 1 or 2. Each index gets a
 * MarginContractScreen with its own category code. A tab click updates currentIndex through
 * selectByTitle, then switchTo hides the shown child and adds or shows the one for that index.
 * Children are tagged with their index, so findOrCreateFragment can reuse them later.
 */
package com.android.dazhihui.ui.delegate.screen.margin;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.screen.DelegateFragment;
import com.android.dazhihui.ui.screen.ScreenFragment;

public class MarginMenuFragment2 extends DelegateFragment {
    private TextView[] tabViews;
    private String[] menuTitles;
    private ScreenFragment currentFragment;
    private FragmentManager fragmentManager;
    /**
     * Index 1 or 2 of the shown child; a tab's position in menuTitles is separate and is found
     * through titleForIndex and indexOfMenu.
     */
    private int currentIndex = 1;
    /**
     * Last index switched to; with smooth switching it picks the slide direction.
     */
    private int lastIndex;

    private void initFragments() {
        fragmentManager = getChildFragmentManager();
        menuTitles = getResources().getStringArray(R.array.MarginBdzqMenu);
        // Only the first title is checked; if it matches neither known title, currentIndex stays
        // 1.
        String title = menuTitles[0];
        selectByTitle(title);
        // 开启第一页
        switchTo(currentIndex, false);
    }

    private void bindTabListeners() {
        TabClickListener listener = new TabClickListener();
        for (int i = 0; i < tabViews.length; i++) {
            tabViews[i].setOnClickListener(listener);
        }
    }

    /**
     * Returns the first position holding the title, or -1 when the array lacks it.
     */
    private int indexOfMenu(String title) {
        int index = -1;
        for (int i = 0; i < menuTitles.length; i++) {
            if (title.equals(menuTitles[i])) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Titles other than the two known ones leave currentIndex unchanged.
     */
    private void selectByTitle(String title) {
        int newIndex = currentIndex;
        if (title.equals(getResources().getString(R.string.MarginCommonQueryMenu_KRZBD))) {
            newIndex = 1;
        } else if (title.equals(getResources().getString(R.string.MarginCommonQueryMenu_KRQBD))) {
            newIndex = 2;
        }

        if (newIndex == currentIndex) {
            return;
        }
        currentIndex = newIndex;
    }

    /**
     * Category 12252 for index 1 and 12254 for index 2; any other index gets a fragment without
     * arguments.
     */
    private ScreenFragment createFragment(int index) {
        MarginContractScreen fragment = new MarginContractScreen();
        Bundle args = new Bundle();
        switch (index) {
            case 1:
                args.putInt("category", 12252);
                fragment.setArguments(args);
                break;
            case 2:
                args.putInt("category", 12254);
                fragment.setArguments(args);
                break;

        }
        return fragment;
    }

    private String titleForIndex(int index) {
        // Falls back to the index-1 title for any other index.
        String result = getResources().getString(R.string.MarginCommonQueryMenu_KRZBD);
        switch (index) {
            case 1:
                result = getResources().getString(R.string.MarginCommonQueryMenu_KRZBD);
                break;
            case 2:
                result = getResources().getString(R.string.MarginCommonQueryMenu_KRQBD);
                break;
        }
        return result;
    }

    public void refreshTabs() {
        menuTitles = getResources().getStringArray(R.array.MarginBdzqMenu);
        String idx = titleForIndex(currentIndex);
        int selectedId = indexOfMenu(idx);
        // If the current index's title is not in the array, the tabs are left as they were.
        if (selectedId == -1) {
            return;
        }
        // Tabs within the array length get their title in black, with the selected one in blue;
        // tabs beyond it are hidden, so with two titles the third tab is gone.
        for (int i = 0; i < tabViews.length; i++) {
            if (i < menuTitles.length) {
                tabViews[i].setText(menuTitles[i]);
                tabViews[i].setTextColor(Color.BLACK);
                if (selectedId == i) {
                    tabViews[i].setTextColor(0xff3572f1);
                }
            } else {
                tabViews[i].setVisibility(View.GONE);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The tabs must be found and bound before initFragments, because switchTo calls
        // refreshTabs, which writes to tabViews.
        View root = inflater.inflate(R.layout.trade_newstock_layout, container, false);
        findTabViews(root);
        bindTabListeners();
        initFragments();
        return root;
    }

    private void findTabViews(View root) {
        tabViews = new TextView[3];
        tabViews[0] = root.findViewById(R.id.tv_xgsg);
        tabViews[1] = root.findViewById(R.id.tv_zqcx);
        tabViews[2] = root.findViewById(R.id.tv_zqfq);
    }

    class TabClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.tv_xgsg) {
                selectByTitle(tabViews[0].getText().toString());
            } else if (id == R.id.tv_zqcx) {
                selectByTitle(tabViews[1].getText().toString());
            } else if (id == R.id.tv_zqfq) {
                selectByTitle(tabViews[2].getText().toString());

            }
            // Switches even when the clicked title leaves currentIndex unchanged.
            switchTo(currentIndex, false);
        }
    }

    /**
     * 切换界面
     */
    private void switchTo(int newIndex, boolean smooth) {
        currentIndex = newIndex;
        refreshTabs();

        ScreenFragment oldFragment = currentFragment;
        FragmentManager fm = fragmentManager;
        if (fm == null) {
            return;
        }
        ScreenFragment newFragment = findOrCreateFragment(fm, newIndex);
        currentFragment = newFragment;

        FragmentTransaction transaction = fm.beginTransaction();
        if (smooth) {
            // Moving to a lower index slides right, otherwise left.
            if (lastIndex > newIndex) {
                transaction.setCustomAnimations(R.anim.slide_right_enter, R.anim.slide_right_exit);
            } else {
                transaction.setCustomAnimations(R.anim.slide_left_enter, R.anim.slide_left_exit);
            }
        }
        if (oldFragment != null) {
            oldFragment.beforeHidden();
            transaction.hide(oldFragment);
        }
        // The first visit adds the child under its index tag; later visits only show it again.
        if (!newFragment.isAdded()) {
            transaction.add(R.id.trade_content, newFragment, "" + newIndex);
        } else {
            transaction.show(newFragment);
        }

        lastIndex = newIndex;
        if (currentFragment != null) {
            currentFragment.show();
        }
        transaction.commit();
    }

    private ScreenFragment findOrCreateFragment(FragmentManager fm, int fragmentIndex) {
        // Reuses a child already added under this index tag, so its state survives tab switches.
        ScreenFragment fragment = (ScreenFragment) fm.findFragmentByTag("" + fragmentIndex);
        if (fragment == null) {
            fragment = createFragment(fragmentIndex);
        }
        return fragment;
    }
}
