/*
 * Builds each tab of a structured fund query screen as a TradeNormalQueryFragment whose arguments
 * carry the activity's category and markName. The type argument is not read, so every tab gets the
 * same function number and title.
 */
package com.android.dazhihui.ui.delegate.screen.structuredfund;

import android.os.Bundle;

import com.android.dazhihui.ui.delegate.model.screen.TradeBaseFragmentActivity;
import com.android.dazhihui.ui.delegate.model.screen.TradeNormalQueryFragment;
import com.android.dazhihui.ui.screen.ScreenFragment;

/**
 * 分级基金的一项查询（当日委托 12912、当日成交 12914、历史交割 12916、历史委托 12918、历史成交 12920）：
 * id_Mark 为功能号，name_Mark 为标题。
 */
public class StructuredFundTabFragmentActivity extends TradeBaseFragmentActivity {

    @Override
    public ScreenFragment createFragment(int type) {
        TradeNormalQueryFragment fragment = new TradeNormalQueryFragment();
        Bundle args = new Bundle();
        args.putInt("category", category);
        args.putString("name_Mark", markName);
        fragment.setArguments(args);
        return fragment;
    }
}
