/*
 * Builds the single fragment of the query page from the category and title the base activity
 * holds, and picks the fragment type by category.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

import android.os.Bundle;

import com.android.dazhihui.ui.delegate.model.screen.TradeBaseFragmentActivity;
import com.android.dazhihui.ui.delegate.model.screen.TradeQueryScreen;
import com.android.dazhihui.ui.delegate.screen.otc.OtcRevokeFragment;
import com.android.dazhihui.ui.screen.ScreenFragment;

/**
 * 交易查询页（列表显示模式 0）：extras 的 id_Mark 是查询功能号，name_Mark 是标题，mark_type 1 为查询表。
 * 查询表是 CancelOrderScreen（按功能号给出查询配置，11132 为撤单表），与 TradeTabFragmentActivity 的各页签相同；
 * OTC撤单（12698）与预约撤单（12714）是 OtcRevokeFragment，点行撤单（12700 / 12716）。
 */
public class TradeQueryActivity extends TradeBaseFragmentActivity {

    @Override
    public ScreenFragment createFragment(int type) {
        // Only categories 12698 and 12714 get the OTC revoke fragment. Every other category, such
        // as 11132, falls to CancelOrderScreen, and both kinds receive the same two arguments.
        TradeQueryScreen screen = category == 12698 || category == 12714 ? new OtcRevokeFragment() : new CancelOrderScreen();
        Bundle bundle = new Bundle();
        bundle.putInt("category", category);
        bundle.putString("name_Mark", markName);
        screen.setArguments(bundle);
        return screen;
    }
}
