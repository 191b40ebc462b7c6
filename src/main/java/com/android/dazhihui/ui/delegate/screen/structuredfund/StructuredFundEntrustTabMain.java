/*
 * Hosts a tabbed trade screen whose tab titles come from a string-array resource. init reads an
 * optional "name" extra and caches the titles before calling super.init. getInitialTab then
 * matches that name against the titles to pick the starting tab. setFragments builds a
 * FundEntrustFragment for each recognised title, and its "tag" argument tells it which of the two
 * entry modes to run.
 */
package com.android.dazhihui.ui.delegate.screen.structuredfund;

import android.content.res.Resources;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.model.screen.TradeTabBaseActivity;

import java.util.ArrayList;

public class StructuredFundEntrustTabMain extends TradeTabBaseActivity {
    private String[] menuTitles;
    private String tabName;

    @Override
    public String getRightTitle() {
        return "场内申购认购";
    }

    @Override
    public int getTitlesResId() {
        return R.array.StructuredFundEntrustMenu;
    }

    @Override
    public int getInitialTab() {
        // Returns the index of the first title equal to the requested name, so a name matching the
        // second title gives 1; with no name or no match it falls back to tab 0.
        if (this.tabName != null) {
            String[] strArr = this.menuTitles;
            int i = 0;
            for (int length = strArr.length; i < length; length = length) {
                if (this.tabName.equals(this.menuTitles[i])) {
                    return i;
                }
                i++;
            }
        }
        return 0;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setIndicatorMode(0);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            this.tabName = bundle.getString("name");
        }
        // Filled here, ahead of super.init, because getInitialTab reads the array's length
        // whenever a name was given.
        if (this.menuTitles == null) {
            this.menuTitles = getTitles();
        }
        super.init(savedInstanceState);
    }

    @Override
    public void setFragments(ArrayList<Fragment> fragments) {
        Resources res = getResources();
        String[] arr$ = getTitles();
        int len$ = arr$.length;
        int i$ = 0;
        while (i$ < len$) {
            Fragment fragment;
            Bundle bundle;
            String s = arr$[i$];
            // Titles matching neither string get no fragment, so the list can end up shorter than
            // the titles array.
            if (s.equals(res.getString(R.string.HZ_CNSG))) {
                fragment = new FundEntrustFragment();
                bundle = new Bundle();
                bundle.putString("tag", "shengou");
                fragment.setArguments(bundle);
                fragments.add(fragment);
            } else if (s.equals(res.getString(R.string.HZ_CNRG))) {
                fragment = new FundEntrustFragment();
                bundle = new Bundle();
                bundle.putString("tag", "rengou");
                fragment.setArguments(bundle);
                fragments.add(fragment);
            }
            i$++;
        }
    }
}
