/*
 * Reuses the ordinary entrust page but treats a code as complete at 5 characters, querying it as
 * soon as the typed text reaches that length.
 */
package com.android.dazhihui.ui.delegate.screen.ggtnew;

import com.android.dazhihui.ui.delegate.screen.trade.entrust.TradeEntrustFragment;
import com.android.dazhihui.ui.delegate.screen.trade.entrust.MinChartCallback;

/**
 * 沪深港通的买卖委托页：与普通委托页（TradeEntrustFragment）同一流程，收到同样的参数。
 */
public class GgtTradeFragment extends TradeEntrustFragment {

    /** 选中股票后由 callback 显示分时图（同 setStockSelectListener）。 */
    public void setMinChartCallback(MinChartCallback callback) {
        setStockSelectListener(callback);
    }

    /** 港股代码为 5 位（如 00700）。 */
    @Override
    protected boolean isFullCode(String code) {
        // Checks the exact length only: "00700" gives true, while "0700" or a 6-digit code gives
        // false.
        return code.length() == 5;
    }

    /** 港股代码输满 5 位即查询证券信息，如普通代码输满 6 位时（onQueryCode）。 */
    @Override
    public void onCodeTextChanged(CharSequence text) {
        super.onCodeTextChanged(text);
        // Runs after the parent has handled the text, so the query comes on top of the parent's
        // own handling.
        if (isFullCode(text.toString())) {
            onQueryCode(text.toString());
        }
    }
}
