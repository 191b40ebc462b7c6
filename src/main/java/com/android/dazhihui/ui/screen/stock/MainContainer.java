/*
 * Hosts a bottom tab bar and a child frame, and shows one page fragment at a time from
 * FragmentFactory. Bar clicks and switchTo both go through switchFragment. It maps the tab flag to
 * a bar position, hides the old page, adds or shows the new one in a single child transaction, and
 * reports some tabs. The selected tab and sub-index survive recreation through the saved-instance
 * bundle. The fragment manager is only set in onActivityCreated, so switches before that do
 * nothing. App status and login changes funnel into the overridable onLoginChanged hook, and theme
 * and font-size changes are pushed down to the shown pages.
 */
package com.android.dazhihui.ui.screen.stock;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.dazhihui.UserManager;
import com.android.dazhihui.push.AppContext;
import com.android.dazhihui.core.AppStateListener;
import com.android.dazhihui.ui.data.DataCenter;
import com.android.dazhihui.ui.screen.AdvertBaseFragment;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.screen.FragmentFactory;
import com.android.dazhihui.ui.screen.PageTheme;
import com.android.dazhihui.ui.screen.ScreenFragment;
import com.android.dazhihui.ui.screen.ScreenSize;
import com.android.dazhihui.ui.widget.DzhBottomLayout;
import com.android.dazhihui.ui.widget.PopupMenu;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.R;

public class MainContainer extends AdvertBaseFragment implements View.OnClickListener, AppStateListener {
    private FrameLayout pageLayout;
    private DzhBottomLayout bottomLayout;
    private DataCenter dataCenter = DataCenter.getInstance();
    private View rootView;
    /**
     * Page currently shown; it stays null until the first switch, and pauseRequests can replace it
     * with the tab's root fragment.
     */
    private BaseFragment currentFragment;
    /**
     * Tab flag handed to FragmentFactory: 0 or one of the flag values used in onClick; saved and
     * restored with selectedTabIndex.
     */
    protected int selectedTab = 0;
    /**
     * Sub-page index passed to the shown page's onPageEvent.
     */
    protected int selectedTabIndex = 0;
    protected FragmentFactory fragmentFactory = new FragmentFactory();
    /**
     * Null until onActivityCreated; switchFragment is a no-op while it is null.
     */
    private FragmentManager fragmentManager;

    public MainContainer() {
    }

    /**
     * Initial tab and index, used by onActivityCreated unless saved state overrides them.
     */
    public MainContainer(int currentSelected, int currentSelectedIndex) {
        selectedTab = currentSelected;
        selectedTabIndex = currentSelectedIndex;
    }

    /**
     * The selection fields are updated even when the manager is still null, so a later
     * onActivityCreated shows the requested tab.
     */
    private void switchFragment(int currentSelected, Bundle args, boolean animate, int currentSelectedIndex) {
        selectedTab = currentSelected;
        selectedTabIndex = currentSelectedIndex;
        BaseFragment oldFragment = currentFragment;
        if (fragmentManager != null) {
            BaseFragment newFragment = fragmentFactory.getFragment(currentSelected);
            int switchFlag = FragmentFactory.getTabFlag(currentSelected);
            // Read before setCurrentIndex so the animation direction can compare the old and new
            // positions.
            int oldIndex = bottomLayout.getCurrentIndex();
            int newIndex = 0;
            // Map the tab flag to its position in the bottom bar
            switch (switchFlag) {
                case 0:
                    newIndex = 0;
                    break;

                case 268435456:
                    newIndex = 1;
                    break;
                case 536870912:
                    newIndex = 2;
                    break;

                case 805306368:
                    newIndex = 3;
                    break;
                case 1073741824:
                    newIndex = 4;
                    break;
                default:
                    // An unlisted flag keeps the bar where it is and still shows the factory's
                    // fragment.
                    newIndex = oldIndex;
                    break;
            }
            if (currentFragment != newFragment) {
                currentFragment = newFragment;
            }
            bottomLayout.setCurrentIndex(newIndex);
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            if (animate) {
                // Moving from position 3 to 1 slides right; moving from 1 to 3, or staying at the
                // same position, slides left.
                if (oldIndex > newIndex) {
                    transaction.setCustomAnimations(R.anim.slide_right_enter, R.anim.slide_right_exit);
                } else {
                    transaction.setCustomAnimations(R.anim.slide_left_enter, R.anim.slide_left_exit);
                }
            }
            if (oldFragment != null) {
                // The leaving page stops its requests before it is hidden.
                oldFragment.stopRequests();
                transaction.hide(oldFragment);
            }
            if (args != null) {
                newFragment.setArgs(args);
            }
            // Runs before commit, so the page gets the sub-index even on its first add.
            currentFragment.onPageEvent(currentSelectedIndex);
            // The first visit adds the page into the main_page frame; later visits only show it
            // and restart its automatic requests.
            if (!newFragment.isAdded()) {
                transaction.add(R.id.main_page, newFragment);
            } else {
                transaction.show(newFragment);
                newFragment.resumeAutoRequest();
            }
            transaction.commit();
            reportTabEvent(switchFlag);
        }
    }

    private void reportTabEvent(int newSelect) {
        // Only three flags are reported; flag 0, 1073741824 and unknown flags send nothing.
        switch (newSelect) {
            case 268435456:
                Functions.report("", 1182);
                break;
            case 536870912:
                Functions.report("", 1183);
                break;
            case 805306368:
                Functions.report("", 1184);
                break;
            default:
                break;
        }
    }

    public int getSelectedTab() {
        return selectedTab;
    }

    public int getSelectedTabIndex() {
        return selectedTabIndex;
    }

    public FragmentFactory getFragmentFactory() {
        return fragmentFactory;
    }

    public BaseFragment getCurrentFragment() {
        return currentFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Not attached here; the fragment framework attaches the returned view, and bar taps
        // arrive in onClick.
        rootView = inflater.inflate(R.layout.main_container, container, false);
        bottomLayout = (DzhBottomLayout) rootView.findViewById(R.id.main_bottom_bar);
        pageLayout = (FrameLayout) rootView.findViewById(R.id.main_page);
        PopupMenu popupMenu = (PopupMenu) rootView.findViewById(R.id.popupMenu);
        bottomLayout.setOnBottomClickListener(this);
        return rootView;
    }

    @Override
    public void onStatusChanged(byte status) {
        // The status byte is ignored; only the current login state decides the argument, always
        // with isInit 2.
        if (UserManager.getInstance().isLogin()) {
            onLoginChanged(true, 2);
        } else {
            onLoginChanged(false, 2);
        }
    }

    /**
     * Empty hook for subclasses, called from both status callbacks and from onResume.
     */
    public void onLoginChanged(boolean isSuccess, int isInit) {
    }

    /**
     * Programmatic switches never animate.
     */
    public void switchTo(int currentSelected, Bundle args, int currentSelectedIndex) {
        switchFragment(currentSelected, args, false, currentSelectedIndex);
    }

    public boolean isCurrentFragmentEmpty() {
        // True also when a page exists but its view has not been created yet.
        if (currentFragment == null || currentFragment.getView() == null) {
            return true;
        }
        return false;
    }

    @Override
    public void pauseRequests() {
        // Without a visible page this falls back to the base behaviour. currentFragment is only
        // set once the manager exists, so the transaction below has a manager.
        if (currentFragment == null || currentFragment.getView() == null) {
            super.pauseRequests();
            return;
        }
        currentFragment.pauseRequests();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_left_enter, R.anim.slide_left_exit);
        // The shown page is removed, not hidden, and the tab's root fragment takes its place, so
        // the tab reopens at its root.
        transaction.remove(currentFragment);
        BaseFragment mBaseFragment = fragmentFactory.getRootFragment(selectedTab);
        currentFragment = mBaseFragment;
        if (!currentFragment.isAdded()) {
            transaction.add(R.id.main_page, currentFragment);
        } else {
            transaction.show(currentFragment);
        }
        transaction.commit();
    }

    @Override
    public void onRefreshStatus(byte status) {
        if (UserManager.getInstance().isLogin()) {
            onLoginChanged(true, 2);
        } else {
            onLoginChanged(false, 2);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registration here is undone in onDestroy.
        AppContext.getInstance().addListener(this);
        bottomLayout.init();
        // Must be set before switchFragment, which does nothing without it.
        fragmentManager = getChildFragmentManager();
        if (savedInstanceState != null) {
            // Saved values override the constructor's; missing keys fall back to tab 0, index 0.
            selectedTab = savedInstanceState.getInt("currentSelected", 0);
            selectedTabIndex = savedInstanceState.getInt("currentSelectedIndex", 0);
        }
        switchFragment(selectedTab, null, false, selectedTabIndex);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Keys must match the ones read in onActivityCreated.
        outState.putInt("currentSelected", selectedTab);
        outState.putInt("currentSelectedIndex", selectedTabIndex);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        // Tapping the button at the current bar position does not switch again but still records
        // that button's flag, e.g. button2 while at position 1 leaves the page and sets 268435456.
        int oldIndex = bottomLayout.getCurrentIndex();
        int id = v.getId();
        if (id == R.id.bottom_menu_button1) {
            if (oldIndex != 0) {
                switchTo(0, null, 0);
            }
            selectedTab = 0;
        } else if (id == R.id.bottom_menu_button2) {
            if (oldIndex != 1) {
                switchTo(268435456, null, 0);
            }
            selectedTab = 268435456;
        } else if (id == R.id.bottom_menu_button3) {
            if (oldIndex != 2) {
                switchTo(536870912, null, 0);
            }
            selectedTab = 536870912;
        } else if (id == R.id.bottom_menu_button4) {
            if (oldIndex != 3) {
                switchTo(805306368, null, 0);
            }
            selectedTab = 805306368;
        } else if (id == R.id.bottom_menu_button5) {
            if (oldIndex != 4) {
                switchTo(1073741824, null, 0);
            }
            selectedTab = 1073741824;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (dataCenter.isReady()) {
        }
        // A logged-out user triggers no hook call here.
        if (UserManager.getInstance().isLogin()) {
            onLoginChanged(true, 2);
        }
    }

    @Override
    public void setCurrentPage(PageTheme currentPage) {
        super.setCurrentPage(currentPage);
        // Only BLACK and WHITE restyle the bar and the shown page; the getActivity() check skips theme work
        // while detached.
        if (currentPage != null && getActivity() != null) {
            // Both themes do the same work; the page is only refreshed once it is added.
            switch (currentPage) {
                case BLACK:
                    if (bottomLayout != null) {
                        bottomLayout.changeTheme(currentPage);
                    }
                    if (currentFragment != null) {
                        if (currentFragment.isAdded()) {
                            currentFragment.updateCurrentPage();
                        }
                    }
                    break;
                case WHITE:
                    if (bottomLayout != null) {
                        bottomLayout.changeTheme(currentPage);
                    }
                    if (currentFragment != null) {
                        if (currentFragment.isAdded()) {
                            currentFragment.updateCurrentPage();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /** 字号切换后交给各页签里的页面（ScreenFragment），它们再按自己的代码交给其子页面。 */
    public void changeDzhTypeFace(ScreenSize size) {
        if (fragmentManager != null) {
            changeDzhTypeFace(fragmentManager, size);
        }
    }

    private static void changeDzhTypeFace(FragmentManager manager, ScreenSize size) {
        // A ScreenFragment receives the size and handles its own children; other added fragments
        // are searched through their child managers, and unadded non-screen fragments are skipped.
        for (Fragment fragment : manager.getFragments()) {
            if (fragment instanceof ScreenFragment) {
                ((ScreenFragment) fragment).changeDzhTypeFace(size);
            } else if (fragment.isAdded()) {
                changeDzhTypeFace(fragment.getChildFragmentManager(), size);
            }
        }
    }

    @Override
    public void onDestroy() {
        // After this the factory is gone, so no tab switch may run later.
        AppContext.getInstance().removeListener(this);
        bottomLayout.release();
        fragmentFactory = null;
        super.onDestroy();
    }
}
