/*
 * Tabbed activity for vote results. The tab titles come from a string array, and setFragments maps
 * each title to a VoteResultFragment with a category argument. One title maps to 12886 and another
 * to 22024. init sets the indicator mode before the base initialization runs.
 */
package com.android.dazhihui.ui.delegate.screen.vote;

import android.content.res.Resources;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.model.screen.TradeTabBaseActivity;

import java.util.ArrayList;

/**
 * 股东大会历史投票
 */
public class VoteResultScreen extends TradeTabBaseActivity {
    @Override
    public String getRightTitle() {
        // An empty string is returned for the right title.
        return "";
    }

    @Override
    public int getTitlesResId() {
        return R.array.TradeVoteSearchTabMenu;
    }

    @Override
    public void setFragments(ArrayList<Fragment> fragments) {
        Resources resources = getResources();
        // A title that equals neither string adds no fragment, so the fragment list can be shorter
        // than the title list.
        for (String title : getTitles()) {
            if (title.equals(resources.getString(R.string.Vote_DRTP))) {
                VoteResultFragment fragment = new VoteResultFragment();
                Bundle bundle = new Bundle();
                // The fragment reads this category to choose its date range and to decide whether
                // show refreshes.
                bundle.putInt("category", 12886);
                fragment.setArguments(bundle);
                fragments.add(fragment);
            } else if (title.equals(resources.getString(R.string.Vote_LSTP))) {
                VoteResultFragment fragment = new VoteResultFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("category", 22024);
                fragment.setArguments(bundle);
                fragments.add(fragment);
            }
        }
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // Set before super.init so the mode is already in place during base initialization.
        setIndicatorMode(0);
        super.init(savedInstanceState);
    }
}
