/*
 * Chooses the tab titles for the structured fund daily or historical query by matching markName
 * against two menu strings. It then maps the selected tab's title to a query function number and
 * hands that number, with markName, to a TradeNormalQueryFragment. createFragment returns null
 * while titles is null or empty, so initContentViews has to fill them first.
 */
package com.android.dazhihui.ui.delegate.screen.structuredfund;

import android.os.Bundle;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.model.screen.TradeBaseNewFragmentActivity;
import com.android.dazhihui.ui.delegate.model.screen.TradeNormalQueryFragment;
import com.android.dazhihui.ui.screen.ScreenFragment;

/**
 * 分级基金的“当日查询”“历史查询”：委托、成交两个标签页，按 name_Mark 选当日或历史的功能号。
 */
public class StructuredFundTabFragmentActivity2 extends TradeBaseNewFragmentActivity {

    @Override
    protected void initContentViews() {
        // Titles that are already set are kept as they are. A markName matching neither menu
        // string leaves titles null.
        if (this.titles == null) {
            if (this.markName.equals(this.resources.getString(R.string.FJJJMENU_DRCX))) {
                this.titles = this.resources.getStringArray(R.array.TradeFjjjQueryMenu_DRCX_Menu);
            } else if (this.markName.equals(this.resources.getString(R.string.FJJJMENU_LSCX))) {
                this.titles = this.resources.getStringArray(R.array.TradeFjjjQueryMenu_LSCX_Menu);
            }
        }
    }

    @Override
    public ScreenFragment createFragment(int position) {
        if (this.titles == null || this.titles.length == 0) {
            return null;
        }
        // The position argument is not read; the title comes from selectedIndex. For example, a
        // title equal to FJJJMENU_DRCJ yields category 12914.
        String title = this.titles[this.selectedIndex];
        int category;
        if (title.equals(this.resources.getString(R.string.FJJJMENU_DRWT))) {
            category = 12912;
        } else if (title.equals(this.resources.getString(R.string.FJJJMENU_DRCJ))) {
            category = 12914;
        } else if (title.equals(this.resources.getString(R.string.FJJJMENU_LSWT))) {
            category = 12918;
        } else if (title.equals(this.resources.getString(R.string.FJJJMENU_LSCJ))) {
            category = 12920;
        } else {
            // A title matching none of the four strings yields no fragment.
            return null;
        }
        TradeNormalQueryFragment fragment = new TradeNormalQueryFragment();
        Bundle args = new Bundle();
        args.putInt("category", category);
        args.putString("name_Mark", this.markName);
        fragment.setArguments(args);
        return fragment;
    }
}
