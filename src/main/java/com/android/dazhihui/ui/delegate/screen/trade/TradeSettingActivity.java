package com.android.dazhihui.ui.delegate.screen.trade;

import android.os.Bundle;

import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;

/**
 * 交易设置 (TradeChecklistMenu's "更多" menu). Nothing in the program says what this screen shows or
 * sends, so it tells the user that this build does not offer the function, and closes.
 */
public class TradeSettingActivity extends DelegateBaseActivity {
    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        TradeUtils.showUnsupported(this);
        finish();
    }
}
