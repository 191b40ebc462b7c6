/*
 * Margin position list: a standard trade query table bound to function 12130, reloaded when the
 * view mode changes or on refresh.
 */
package com.android.dazhihui.ui.delegate.screen.margin;

import com.android.dazhihui.ui.delegate.model.screen.TradeNormalQueryFragment;
import com.android.dazhihui.ui.screen.ViewMode;

/**
 * 融资融券持仓页：信用股份查询 12130，结果显示在查询表里。
 */
public class PositionFragment extends TradeNormalQueryFragment {
    private ViewMode viewMode;

    public PositionFragment() {
        super(12130);
    }

    @Override
    public void readArguments() {
        super.readArguments();
        // Arguments that leave the function id at 0 fall back to 12130.
        if (functionId == 0) {
            functionId = 12130;
        }
    }

    /** 列表/卡片模式切换：记下模式并重查（本页只有列表形式）。 */
    public void changeViewMode(ViewMode mode) {
        viewMode = mode;
        // Before the table exists there is nothing to reload, so only the mode is stored.
        if (tableLayout != null) {
            reload();
        }
    }

    public void refresh(boolean showLoading) {
        if (tableLayout != null) {
            reload();
        }
    }
}
