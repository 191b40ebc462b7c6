/*
 * Runs a four-tab portfolio screen. The bottom widget reports a chosen index, onMenuSelected
 * passes it to showTab, and showTab swaps fragments in one transaction: it reuses or builds the
 * fragment for that index and hides the previous one. init must create the fragment manager before
 * the first showTab(0). It also starts the token request that DiagnoseRequester needs before a
 * diagnosis can be committed.
 */
package com.android.dazhihui.ui.delegate.newtrade.portfolio;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.newtrade.portfolio.fragment.ClinicReportFragment;
import com.android.dazhihui.ui.delegate.newtrade.portfolio.fragment.ConsultExpertFragment;
import com.android.dazhihui.ui.delegate.newtrade.portfolio.fragment.InvestGroupFragment;
import com.android.dazhihui.ui.delegate.newtrade.portfolio.fragment.PersonCenterFragment;
import com.android.dazhihui.ui.delegate.newtrade.portfolio.model.DiagnoseRequester;
import com.android.dazhihui.ui.delegate.newtrade.portfolio.widge.PortfolioBottomWidget;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.ScreenFragment;

public class PortfolioScreen extends DelegateBaseActivity implements PortfolioBottomWidget.OnMenuChangeListener {
    private View[] menuButtons;
    private PortfolioBottomWidget bottomTabGroup;

    private ScreenFragment currentFragment;
    private FragmentManager fragmentManager;

    // 获取Fragment
    private ScreenFragment findFragment(FragmentManager manager, int currentIndex) {
        // Looks the fragment up by its index as a tag (index 2 uses tag "2"), so one the manager
        // already holds is reused; only when none is found is a new one built.
        final ScreenFragment fragment =
                (ScreenFragment) manager.findFragmentByTag(currentIndex + "");
        if (fragment == null) {
            return (createFragment(currentIndex));
        }
        return fragment;
    }

    // 创建Fragment
    private ScreenFragment createFragment(int currentIndex) {
        // Any index other than 0 to 3 falls back to the index-0 fragment.
        switch (currentIndex) {
            case 0:
                return new InvestGroupFragment();
            case 1:
                return new ConsultExpertFragment();
            case 2:
                return new ClinicReportFragment();
            case 3:
                return new PersonCenterFragment();
            default:
                return new InvestGroupFragment();
        }
    }

    // 切换Fragment
    private void showTab(int currentIndex) {
        ScreenFragment old = currentFragment;
        FragmentManager manager = fragmentManager;

        // Without a manager nothing switches and currentFragment keeps its old value.
        if (manager == null) {
            return;
        }

        ScreenFragment fragment = findFragment(manager, currentIndex);
        currentFragment = fragment;

        final FragmentTransaction ft = manager.beginTransaction();
        // The old tab gets its beforeHidden hook and is hidden, not removed, so its view and
        // loaded content survive the switch.
        if (old != null) {
            old.beforeHidden();
            ft.hide(old);
        }

        // On first use the fragment is added to main_content under its index tag, which is what
        // findFragment searches for later; after that it is only shown.
        if (!fragment.isAdded()) {
            ft.add(R.id.main_content, fragment, currentIndex + "");
        } else {
            ft.show(fragment);
        }

        // The commit is scheduled rather than run at once, so show() runs before the transaction
        // takes effect; commitAllowingStateLoss lets a switch go through even after the activity
        // state has been saved.
        if (currentFragment != null) {
            currentFragment.show();
        }
        ft.commitAllowingStateLoss();
    }

    // 初始化Views
    private void initViews() {
        bottomTabGroup = (PortfolioBottomWidget) findViewById(R.id.bottom_tab_group);
        menuButtons = new View[4];
        menuButtons[0] = findViewById(R.id.bottom_menu_button_1);
        menuButtons[1] = findViewById(R.id.bottom_menu_button_2);
        menuButtons[2] = findViewById(R.id.bottom_menu_button_3);
        menuButtons[3] = findViewById(R.id.bottom_menu_button_4);
    }

    // 初始化fragmentManager
    private void initFragmentManager() {
        fragmentManager = getSupportFragmentManager();
    }

    // 初始化监听器
    private void initListeners() {
        bottomTabGroup.setBottomMenuButtonChangeedListener(this);
    }

    @Override
    protected void changeLookFace(LookFace lookFace) {
        super.changeLookFace(lookFace);
        // Only the visible tab is updated; hidden tabs do not receive the new look face here.
        if (currentFragment != null) {
            currentFragment.changeLookFace(lookFace);
        }
    }

    @Override
    public void onMenuSelected(int currentIndex) {
        // An index outside 0 to 3 leaves the current tab as it is.
        switch (currentIndex) {
            case 0:
                showTab(0);
                break;
            case 1:
                showTab(1);
                break;
            case 2:
                showTab(2);
                break;
            case 3:
                showTab(3);
                break;
        }
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setContentView(R.layout.portfolio_main_layout);

        // The listener needs bottomTabGroup from initViews, and showTab(0) needs the manager from
        // initFragmentManager, so this order must be kept.
        initViews();
        initListeners();
        initFragmentManager();

        DiagnoseRequester.getInstance().requestAccessToken();

        showTab(0);
    }
}
