/*
 * Trading tab screen for the new robot strategy; it builds one fragment per matching tab title and
 * picks its opening tab from the Intent.
 */
package com.android.dazhihui.ui.strategy.robot;

import android.content.res.Resources;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.android.dazhihui.ui.delegate.screen.newstock.NewRobotEntrustFragment;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.model.screen.TradeTabBaseActivity;

import java.util.ArrayList;

public class NewRobotMain extends TradeTabBaseActivity {
    @Override
    public int getInitialTab() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // The screens shown here that start it pass only name_Mark, so they open on tab 0.
            return bundle.getInt("type", 0);
        }
        return 0;
    }

    @Override
    public String getRightTitle() {
        return getResources().getString(R.string.Strategy_NewRobot);
    }

    @Override
    public int getTitlesResId() {
        return R.array.StrategyNewRobotMenu;
    }

    @Override
    public void setFragments(ArrayList<Fragment> fragmentsList) {
        Resources res = getResources();
        // Each title from the StrategyNewRobotMenu array is compared with two string resources,
        // and a title matching neither adds no fragment, so the list can be shorter than the
        // titles.
        for (String string : getTitles()) {
            if (string.equals(res.getString(R.string.StrategyNewRobotMenu_PayBill))) {
                fragmentsList.add(new NewRobotEntrustFragment());
            } else if (string.equals(res.getString(R.string.StrategyNewRobotMenu_Detail))) {
                fragmentsList.add(new AppointmentRecordFragment());
            }
        }
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // Base setup runs before the indicator mode is changed.
        super.init(savedInstanceState);
        setIndicatorMode(0);
    }
}
