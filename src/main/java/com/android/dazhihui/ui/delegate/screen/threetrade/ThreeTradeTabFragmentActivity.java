/*
 * Shows tabbed query screens whose tab titles and query categories depend on the menu entry that
 * opened the screen. initContentViews picks a titles array by comparing markName with four menu
 * names. readArguments stores the mark_type sent by PurchaseQueryFragment. createFragment returns
 * a ThreeTradeQueryScreen set up with a category number, the name and the view mode. markName,
 * resources, titles, selectedIndex and viewMode come from the base class.
 */
package com.android.dazhihui.ui.delegate.screen.threetrade;

import android.os.Bundle;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.model.screen.TradeBaseNewFragmentActivity;
import com.android.dazhihui.ui.screen.ScreenFragment;

public class ThreeTradeTabFragmentActivity extends TradeBaseNewFragmentActivity {

    /**
     * 4101 and 4102 select the two special title groups in createFragment. Any other value,
     * including 0 when the key is absent, falls through to the general title checks.
     */
    private int markType;

    @Override
    protected void initContentViews() {
        // Titles that are already set are kept. If markName matches none of the four names, titles
        // stay null and createFragment returns null.
        if (this.titles == null) {
            if (markName.equals(resources.getString(R.string.ThreeTradeMenu_DRCX))) {
                this.titles = resources.getStringArray(R.array.ThreeTradeMenu_DRCX_Menu);
            } else if (markName.equals(resources.getString(R.string.ThreeTradeMenu_LSCX))) {
                this.titles = resources.getStringArray(R.array.ThreeTradeMenu_LSCX_Menu);
            } else if (markName.equals(resources.getString(R.string.ThreeTradeMenu_XJJG))) {
                this.titles = resources.getStringArray(R.array.ThreeTradeMenu_XJJG_Menu);
            } else if (markName.equals(resources.getString(R.string.ThreeTradeMenu_ZQCX))) {
                this.titles = resources.getStringArray(R.array.ThreeTradeMenu_ZQCX_Menu);
            }
        }
    }

    @Override
    public void readArguments(Bundle bundle) {
        super.readArguments(bundle);

        if (bundle != null) {
            // getInt without a default gives 0 when mark_type is absent.
            this.markType = bundle.getInt("mark_type");
        }
    }

    @Override
    public ScreenFragment createFragment(int position) {
        // Stays null and is returned as null when titles are null or empty, or when no branch
        // matches.
        ThreeTradeQueryScreen fragemnt = null;
        Bundle bundle;
        if (this.titles != null && this.titles.length != 0) {

            // The screen is chosen by the title at selectedIndex; the position argument is not
            // read here.
            if (markType == 4101) {
                if (this.titles[selectedIndex].equals(resources
                        .getString(R.string.ThreeTradeMenu_DRXJCX))) {
                    fragemnt = new ThreeTradeQueryScreen();
                    bundle = new Bundle();
                    // Every branch sets the same three keys and differs only in the category
                    // number. The view mode is read from viewMode at the moment the fragment is
                    // created.
                    bundle.putInt("category", 22078);
                    bundle.putString("name_Mark", markName);
                    bundle.putInt("showstyle", viewMode.getValue());
                    fragemnt.setArguments(bundle);
                } else if (this.titles[selectedIndex]
                        .equals(resources.getString(R.string.ThreeTradeMenu_LSXJCX))) {
                    fragemnt = new ThreeTradeQueryScreen();
                    bundle = new Bundle();
                    bundle.putInt("category", 22079);
                    bundle.putString("name_Mark", markName);
                    bundle.putInt("showstyle", viewMode.getValue());
                    fragemnt.setArguments(bundle);
                }
            } else if (markType == 4102) {
                // Mark type 4102 pairs with the two ZQCX titles. If the current title is neither
                // of them, the result stays null.
                if (this.titles[selectedIndex].equals(resources
                        .getString(R.string.ThreeTradeMenu_DRZQCX))) {
                    fragemnt = new ThreeTradeQueryScreen();
                    bundle = new Bundle();
                    bundle.putInt("category", 22096);
                    bundle.putString("name_Mark", markName);
                    bundle.putInt("showstyle", viewMode.getValue());
                    fragemnt.setArguments(bundle);
                } else if (this.titles[selectedIndex]
                        .equals(resources.getString(R.string.ThreeTradeMenu_LSZQCX))) {
                    fragemnt = new ThreeTradeQueryScreen();
                    bundle = new Bundle();
                    bundle.putInt("category", 22097);
                    bundle.putString("name_Mark", markName);
                    bundle.putInt("showstyle", viewMode.getValue());
                    fragemnt.setArguments(bundle);
                }
            } else if (this.titles[selectedIndex]
                    .equals(resources.getString(R.string.ThreeTradeMenu_DRCJ))) {
                fragemnt = new ThreeTradeQueryScreen();
                bundle = new Bundle();
                bundle.putInt("category", 12622);
                bundle.putString("name_Mark", markName);
                bundle.putInt("showstyle", viewMode.getValue());
                fragemnt.setArguments(bundle);
            } else if (this.titles[selectedIndex]
                    .equals(resources.getString(R.string.ThreeTradeMenu_DRWT))) {
                fragemnt = new ThreeTradeQueryScreen();
                bundle = new Bundle();
                bundle.putInt("category", 12598);
                bundle.putString("name_Mark", markName);
                bundle.putInt("showstyle", viewMode.getValue());
                fragemnt.setArguments(bundle);
            } else if (this.titles[selectedIndex]
                    .equals(resources.getString(R.string.ThreeTradeMenu_LSWT))) {
                fragemnt = new ThreeTradeQueryScreen();
                bundle = new Bundle();
                bundle.putInt("category", 22090);
                bundle.putString("name_Mark", markName);
                bundle.putInt("showstyle", viewMode.getValue());
                fragemnt.setArguments(bundle);
            } else if (this.titles[selectedIndex]
                    .equals(resources.getString(R.string.ThreeTradeMenu_LSCJ))) {
                fragemnt = new ThreeTradeQueryScreen();
                bundle = new Bundle();
                bundle.putInt("category", 22092);
                bundle.putString("name_Mark", markName);
                bundle.putInt("showstyle", viewMode.getValue());
                fragemnt.setArguments(bundle);
            }

        }

        return fragemnt;
    }


}
