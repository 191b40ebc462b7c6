/*
 * Hosts the new-bond price-deal tab screen. setFragments builds one fragment per title in the
 * NewBondPriceMenu array. onPageChanged and OnChildClick both get the selected tab's title through
 * initTabs and compare it with string resources to pick header icons and actions. On the
 * cancel-order tab (CD), the two share the displayMode field: onPageChanged loads it from
 * AppConfig, and OnChildClick flips it and passes it to the CancelOrderScreen. In onPageChanged,
 * tabs other than XJ and CD get a header with the more and right images cleared.
 */
package com.android.dazhihui.ui.delegate.screen.newbond.pricedeal;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.android.dazhihui.AppConfig;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.model.screen.TradeTabBaseActivity;
import com.android.dazhihui.ui.delegate.screen.newbond.clickdeal.NewBondQueryFragment;
import com.android.dazhihui.ui.delegate.screen.trade.CancelOrderScreen;
import com.android.dazhihui.ui.screen.ViewMode;
import com.android.dazhihui.ui.widget.DzhHeader;

import java.util.ArrayList;

public class PriceDealTabActivity extends TradeTabBaseActivity {
    /**
     * View mode last read from AppConfig. onPageChanged sets it when the CD tab is shown, and the
     * toggle in OnChildClick updates it.
     */
    private ViewMode displayMode;

    // Title of the currently selected tab
    private String initTabs() {
        int index = getCurrentIndex();
        // There is no bounds check here, so getCurrentIndex must return a valid index into
        // getTitles().
        return getTitles()[index];
    }

    public static void start(Context mContext) {
        Intent intent = new Intent(mContext, PriceDealTabActivity.class);
        mContext.startActivity(intent);
    }

    @Override
    public String getRightTitle() {
        return getString(R.string.NewBondBusinessMenu_XJCJ);
    }

    @Override
    public int getTitlesResId() {
        return R.array.NewBondPriceMenu;
    }

    @Override
    public boolean shouldLimitTabs() {
        return false;
    }

    @Override
    public void onPageChanged() {
        Resources resources = getResources();
        String title = initTabs();
        // Tabs are told apart by comparing title text with string resources, so each branch only
        // fires when the array entry and the resource string are the same text.
        if (title.equals(resources.getString(R.string.NewBondPriceMenu_XJ))) {
            getHeader().setMoreImage(null);
            getHeader().setRightImage(null);
            // The XJ tab clears its enquiry form and selects the buy side each time it is shown.
            if (getCurrentFragment() instanceof PriceEnquireFragment) {
                ((PriceEnquireFragment) getCurrentFragment()).clearAll();
                ((PriceEnquireFragment) getCurrentFragment()).selectBuy();
            }
        } else if (title.equals(resources.getString(R.string.NewBondPriceMenu_CD))) {
            this.displayMode = AppConfig.getInstance().getViewMode();
            // ORIGINAL shows the card icon and NEW the list icon; any other mode leaves the
            // previous more-image in place.
            if (this.displayMode == ViewMode.ORIGINAL) {
                getHeader().setMoreImage(getResources().getDrawable(R.drawable.card));
            } else if (this.displayMode == ViewMode.NEW) {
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
        Resources resources = getResources();
        String title = initTabs();
        // Header children carry Integer tags: 0 closes the screen, 2 toggles the view mode on the
        // CD tab, and 3 refreshes a CancelOrderScreen.
        switch (((Integer) v.getTag()).intValue()) {
            case 0:
                finish();
                break;
            case 2:
                if (title.equals(resources.getString(R.string.NewBondPriceMenu_CD))) {
                    // 1 minus the value swaps two modes, so 0 becomes 1 and 1 becomes 0. The mode
                    // is then read back from AppConfig, so the icon and the fragment both get the
                    // stored value.
                    AppConfig.getInstance().setViewMode(1 - this.displayMode.getValue());
                    displayMode = AppConfig.getInstance().getViewMode();
                    if (displayMode == ViewMode.ORIGINAL) {
                        getHeader().setMoreImage(getResources().getDrawable(R.drawable.card));
                    } else if (displayMode == ViewMode.NEW) {
                        getHeader().setMoreImage(getResources().getDrawable(R.drawable.list));
                    }
                    ((CancelOrderScreen) getCurrentFragment()).onScreenSelected(this.displayMode);
                    break;
                }
                break;
            case 3:
                if (title.equals(resources.getString(R.string.NewBondClickMenu_CD)) && (getCurrentFragment() instanceof CancelOrderScreen)) {
                    ((CancelOrderScreen) getCurrentFragment()).refresh();
                    break;
                }
        }
        return true;
    }

    @Override
    public void createTitleObj(Context context, DzhHeader.TitleConfig config) {
        // The header style value depends on whether list switching is supported; both values are
        // passed to the header as they are.
        if (com.android.dazhihui.util.AppConfig.isSupportListSwitch()) {
            config.style = 10280;
        } else {
            config.style = 8232;
        }
        config.listener = this;
        config.title = getRightTitle();
    }

    @Override
    protected void init(Bundle icicle) {
        super.init(icicle);
        setIndicatorMode(1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears the right image each time the activity resumes; onPageChanged sets the refresh
        // icon again only for the CD tab.
        getHeader().setRightImage(null);
    }

    @Override
    public void setFragments(ArrayList<Fragment> list) {
        Resources resources = getResources();
        // A title that matches none of the branches gets no fragment, so the list can hold fewer
        // entries than there are titles. Each fragment receives its own title under "name_Mark".
        for (String str : getTitles()) {
            Bundle args = new Bundle();
            args.putString("name_Mark", str);
            if (str.equals(resources.getString(R.string.NewBondPriceMenu_XJ))) {
                PriceEnquireFragment fragment = new PriceEnquireFragment();
                fragment.setArguments(args);
                list.add(fragment);
            } else if (str.equals(resources.getString(R.string.NewBondPriceMenu_BJ))) {
                NewBondQueryFragment priceQuoteFragment = new NewBondQueryFragment();
                // The BJ and CJHF tabs both use NewBondQueryFragment and differ only in the
                // category value.
                args.putInt("category", 22188);
                priceQuoteFragment.setArguments(args);
                list.add(priceQuoteFragment);
            } else if (str.equals(resources.getString(R.string.NewBondPriceMenu_CJHF))) {
                NewBondQueryFragment tradeFragment = new NewBondQueryFragment();
                args.putInt("category", 22190);
                tradeFragment.setArguments(args);
                list.add(tradeFragment);
            } else if (str.equals(resources.getString(R.string.NewBondPriceMenu_CD))) {
                CancelOrderScreen pendingFragment = new CancelOrderScreen();
                // The CD fragment reuses CancelOrderScreen, with the category and new_bond_type
                // values it expects for this bond flow.
                args.putInt("category", 4097);
                args.putInt("new_bond_type", 4);
                pendingFragment.setArguments(args);
                list.add(pendingFragment);
            } else if (str.equals(resources.getString(R.string.NewBondPriceMenu_CX))) {
                // The CX tab gets a TradeQueryFragment with only its title as an argument.
                TradeQueryFragment queryFragment = new TradeQueryFragment();
                queryFragment.setArguments(args);
                list.add(queryFragment);
            }
        }
    }
}
