/*
 * Hosts bond query tabs, each tab a CancelOrderScreen configured with a category code, the bond
 * type and markName. The four start methods differ only in the new_bond_type value, 1 to 4, that
 * they put into the caller's Bundle. init reads that value before the base class initialises.
 * createFragment maps the selected tab title to one of four category codes.
 */
package com.android.dazhihui.ui.delegate.screen.newbond;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.model.screen.TradeBaseNewFragmentActivity;
import com.android.dazhihui.ui.delegate.screen.trade.CancelOrderScreen;
import com.android.dazhihui.ui.screen.ScreenFragment;

public class NewBondTabFragmentActivity extends TradeBaseNewFragmentActivity {

    /**
     * Read from the intent in init, defaulting to 1 when the extra is missing, and passed to every
     * tab fragment.
     */
    private int bondType;     //债券类型

    /**
     * Writes new_bond_type into the caller's bundle itself, so the bundle must not be null, and a
     * reused bundle keeps the last type written.
     */
    public static void startBondType3(Context context, Bundle bundle) {
        Intent intent = new Intent(context, NewBondTabFragmentActivity.class);
        bundle.putInt("new_bond_type", 3);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    public static void startBondType2(Context context, Bundle bundle) {
        Intent intent = new Intent(context, NewBondTabFragmentActivity.class);
        bundle.putInt("new_bond_type", 2);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    public static void startBondType1(Context context, Bundle bundle) {
        Intent intent = new Intent(context, NewBondTabFragmentActivity.class);
        bundle.putInt("new_bond_type", 1);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    public static void startBondType4(Context context, Bundle bundle) {
        Intent intent = new Intent(context, NewBondTabFragmentActivity.class);
        bundle.putInt("new_bond_type", 4);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Picks the tab titles from markName only when no titles were given. An unknown markName
     * leaves titles null, and createFragment then returns null.
     */
    @Override
    protected void initContentViews() {
        if (titles == null) {
            if (markName.equals(resources.getString(R.string.TradeQueryMenu_DRCX))) { //当日查询
                titles = resources.getStringArray(R.array.TradeQueryMenu_DRCX_Menu);
            } else if (markName.equals(resources.getString(R.string.TradeQueryMenu_LSCX))) {
                titles = resources.getStringArray(R.array.TradeQueryMenu_LSCX_Menu);
            }
        }
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // Read before super.init runs, so bondType is already set for anything the base
        // initialisation triggers.
        bondType = getIntent().getIntExtra("new_bond_type", 1);
        super.init(savedInstanceState);
    }

    /**
     * Chooses by titles[selectedIndex], not by the position argument, and a title matching none of
     * the four query names gives null. Every branch sets the same three arguments and differs only
     * in category: today's deals 22194, today's orders 22192, history deals 22198, history orders
     * 22196.
     */
    @Override
    public ScreenFragment createFragment(int position) {
        ScreenFragment fragment = null;
        Bundle bundle;
        // A missing or empty title list yields no fragment.
        if (titles == null || titles.length == 0) {
            return null;
        }
        if (titles[selectedIndex].equals(resources.getString(R.string.TradeQueryMenu_DRCJ))) {   //当日成交
            fragment = new CancelOrderScreen();
            bundle = new Bundle();
            bundle.putInt("category", 22194);
            bundle.putInt("new_bond_type", bondType);
            bundle.putString("name_Mark", markName);
            fragment.setArguments(bundle);
        } else if (titles[selectedIndex].equals(resources.getString(R.string.TradeQueryMenu_DRWT))) {  //当日委托
            fragment = new CancelOrderScreen();
            bundle = new Bundle();
            bundle.putInt("category", 22192);
            bundle.putInt("new_bond_type", bondType);
            bundle.putString("name_Mark", markName);
            fragment.setArguments(bundle);
        } else if (titles[selectedIndex].equals(resources.getString(R.string.TradeQueryMenu_LSCJ))) {  //历史成交
            fragment = new CancelOrderScreen();
            bundle = new Bundle();
            bundle.putInt("new_bond_type", bondType);
            bundle.putInt("category", 22198);
            bundle.putString("name_Mark", markName);
            fragment.setArguments(bundle);
        } else if (titles[selectedIndex].equals(resources.getString(R.string.TradeQueryMenu_LSWT))) {  //历史委托
            fragment = new CancelOrderScreen();
            bundle = new Bundle();
            bundle.putInt("new_bond_type", bondType);
            bundle.putInt("category", 22196);
            bundle.putString("name_Mark", markName);
            fragment.setArguments(bundle);
        }
        return fragment;
    }

}
