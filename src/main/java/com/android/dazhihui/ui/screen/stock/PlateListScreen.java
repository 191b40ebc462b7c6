/*
 * Opens a sector as a stock quote page and then closes itself, so this activity never shows
 * content of its own. The display name comes from the market_vo extra and falls back to the code.
 */
package com.android.dazhihui.ui.screen.stock;

import android.os.Bundle;

import com.android.dazhihui.ui.model.stock.MarketVo;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.util.StockNavigator;

/**
 * 板块页：extras 的 code 为板块代码（BI 开头），market_vo 的名称为板块名。
 * 板块在本应用里以它的行情页展示（与板块市场 PlateScreen 点击板块相同），打开后本页关闭。
 */
public class PlateListScreen extends BaseActivity {

    @Override
    protected void init(Bundle savedInstanceState) {
        Bundle extras = getIntent().getExtras();
        // Without a code nothing is opened, but the activity still finishes below.
        if (extras != null && extras.getString("code") != null) {
            String code = extras.getString("code");
            MarketVo market = extras.getParcelable("market_vo");
            // For example, when market_vo is missing or has no name, the code itself becomes the
            // title shown.
            String name = market != null && market.getName() != null ? market.getName() : code;
            StockNavigator.openStock(this, new StockVo(name, code, 1, false), null);
        }
        // Finishing right after starting the next screen takes this one off the back stack, so
        // Back returns past it.
        finish();
    }
}
