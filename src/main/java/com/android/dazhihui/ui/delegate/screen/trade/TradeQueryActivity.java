package com.android.dazhihui.ui.delegate.screen.trade;

import android.os.Bundle;

import com.android.dazhihui.ui.delegate.model.screen.TradeBaseFragmentActivity;
import com.android.dazhihui.ui.delegate.model.screen.TradeQueryScreen;
import com.android.dazhihui.ui.screen.ScreenFragment;

/**
 * 交易查询页（列表显示模式 0）：extras 的 id_Mark 是查询功能号，name_Mark 是标题，mark_type 1 为查询表。
 * 可撤委托（11132）显示撤单表，其余功能号显示查询表。
 */
public class TradeQueryActivity extends TradeBaseFragmentActivity {

    @Override
    public ScreenFragment createFragment(int type) {
        TradeQueryScreen screen = category == 11132 ? new CancelOrderScreen() : new TradeQueryScreen();
        Bundle bundle = new Bundle();
        bundle.putInt("category", category);
        bundle.putString("name_Mark", markName);
        screen.setArguments(bundle);
        return screen;
    }
}
