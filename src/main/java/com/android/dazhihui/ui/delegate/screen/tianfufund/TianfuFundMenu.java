/*
 * Tabbed trade activity whose tabs come from the TradeExFundMenu string array: three fund trade
 * pages, an order cancel page and a more-menu page. init reads the requested tab name from the
 * intent before the base setup runs, so getInitialTab can select the matching tab. setFragments
 * builds one fragment per recognised title, and createTitleObj styles the header for the current
 * tab. OnChildClick toggles the stored view mode, updates the header icon and tells an open
 * CancelOrderScreen about the change.
 */
package com.android.dazhihui.ui.delegate.screen.tianfufund;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.model.screen.TradeTabBaseActivity;
import com.android.dazhihui.ui.delegate.screen.FundMenuFragment;
import com.android.dazhihui.ui.delegate.screen.trade.CancelOrderScreen;
import com.android.dazhihui.ui.screen.ViewMode;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;

import java.util.ArrayList;

public class TianfuFundMenu extends TradeTabBaseActivity {

    private String selectedName;
    private String[] menuTitles;
    private ViewMode displayMode;

    @Override
    public int getInitialTab() {
        // Returns the position of the first title equal to selectedName. With no name, or no
        // match, the first tab (0) is chosen. menuTitles is filled lazily because this can run
        // before init has finished.
        int index = 0;
        if (menuTitles == null) {
            menuTitles = getTitles();
        }
        if (selectedName != null) {
            for (int i = 0; i < menuTitles.length; i++) {
                if (selectedName.equals(menuTitles[i])) {
                    index = i;
                    break;
                }
            }
        }
        return index;
    }

    @Override
    public String getRightTitle() {
        return getResources().getString(R.string.TradeMenu_MoneyFund);
    }

    @Override
    public int getTitlesResId() {
        return R.array.TradeExFundMenu;
    }

    @Override
    public boolean OnChildClick(View v) {
        super.OnChildClick(v);
        // A click tagged 2 toggles the mode: the new value is 1 minus the current one, so 0
        // becomes 1 and 1 becomes 0. The stored mode is then read back to choose the icon.
        if (((Integer) v.getTag()).intValue() == 2) {
            // Written fully qualified because the imported AppConfig is a different class, used in
            // createTitleObj for isSupportListSwitch.
            com.android.dazhihui.AppConfig.getInstance().setViewMode(1-displayMode.getValue());
            displayMode = com.android.dazhihui.AppConfig.getInstance().getViewMode();
            if (displayMode == ViewMode.ORIGINAL) {
                getHeader().setMoreImage(getResources().getDrawable(R.drawable.card));
            } else if (displayMode == ViewMode.NEW) {
                getHeader().setMoreImage(getResources().getDrawable(R.drawable.list));
            }

            // Only a CancelOrderScreen tab is told about the new mode; other fragments are left as
            // they are.
            if((getCurrentFragment()) instanceof CancelOrderScreen)
                ((CancelOrderScreen)getCurrentFragment()).onScreenSelected(displayMode);
        }
        // Returns false after handling, whatever the tag.
        return false;
    }

    @Override
    public void setFragments(ArrayList<Fragment> mFragments) {
        Resources rs = getResources();
        String titles[] = getTitles();
        // Each title gets a fresh Bundle. Titles matching none of the branches get no fragment, so
        // the fragment list can be shorter than the title list.
        for (String title:titles) {
            Bundle bd = new Bundle();
            if (title.equals(rs.getString(R.string.HZ_HBJJRG))) {
                Fragment frag = new TianfuFundTradeFragment();
                // The three fund trade tabs share TianfuFundTradeFragment and differ only by
                // mark_id (2 here, then 0 and 1 below) and mark_name.
                bd.putInt("mark_id", 2);
                bd.putString("mark_name", rs.getString(R.string.HZ_HBJJRG));
                frag.setArguments(bd);
                mFragments.add(frag);
            }  else if (title.equals(rs.getString(R.string.HZ_HBJJSG))){
                Fragment frag = new TianfuFundTradeFragment();
                bd.putInt("mark_id", 0);
                bd.putString("mark_name", rs.getString(R.string.HZ_HBJJSG));
                frag.setArguments(bd);
                mFragments.add(frag);
            } else if (title.equals(rs.getString(R.string.HZ_HBJJSH))) {
                Fragment frag = new TianfuFundTradeFragment();
                bd.putInt("mark_id", 1);
                bd.putString("mark_name", rs.getString(R.string.HZ_HBJJSH));
                frag.setArguments(bd);
                mFragments.add(frag);
            } else if (title.equals(rs.getString(R.string.HZ_CD))) {
                Fragment frag = new CancelOrderScreen();
                // The cancel tab is a CancelOrderScreen configured with category 12344 and its
                // title.
                bd.putInt("category", 12344);
                bd.putString("title", getResources().getString(R.string.HZ_CD));
                frag.setArguments(bd);
                mFragments.add(frag);
            } else if(title.equals(getMoreTabName())){
                FundMenuFragment fragment= new FundMenuFragment();
                bd.putStringArrayList("moremenu",extraTabs);
                fragment.setArguments(bd);
                mFragments.add(fragment);
            }
        }
    }

    @Override
    public void createTitleObj(Context context, DzhHeader.TitleConfig titleConfig) {
        super.createTitleObj(context, titleConfig);
        // Only the cancel tab, and only where list switching is supported, gets style 2088 and a
        // card or list icon matching the stored mode. This is also where displayMode is first
        // read. A cancel tab without that support keeps the base style, and every other tab gets
        // style 40.
        if(getTitles()[getCurrentIndex()].equals(getString(R.string.HZ_CD))) {
            if(AppConfig.isSupportListSwitch()){
                titleConfig.style = 2088;
                displayMode = com.android.dazhihui.AppConfig.getInstance().getViewMode();
                if (displayMode == ViewMode.ORIGINAL) {
                    titleConfig.moreImage = getResources().getDrawable(R.drawable.card);
                } else if (displayMode == ViewMode.NEW) {
                    titleConfig.moreImage = getResources().getDrawable(R.drawable.list);
                }
            }
        }else{
            titleConfig.style = 40;
        }
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // The tab name must be read before super.init, because the base setup can call
        // getInitialTab, which reads selectedName.
        setIndicatorMode(1);
        Bundle b = getIntent().getExtras();
        if (b != null) {
            selectedName = b.getString("name");
        }
        super.init(savedInstanceState);
        // menuTitles may already have been filled by getInitialTab during super.init; otherwise it
        // is filled here.
        if (menuTitles == null) {
            menuTitles = getTitles();
        }
    }


}
