package com.android.dazhihui.ui.delegate.screen.margin;

import android.content.Context;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.screen.trade.AuthenticationPass;
import com.android.dazhihui.ui.widget.DzhHeader;

/**
 * 修改密码。The menus open it with "type" (0 trade, 1 fund, 2 authentication, 3 communication
 * password); the stock options menu opens AuthenticationPass for the same item, so it is that
 * screen: old, new and confirmed password, sent as 13070. Its title names the password changed,
 * as the menu item that opened it does.
 */
public class AccountPass extends AuthenticationPass {
    private static final int[] TITLES = {R.string.TradeStockMoreMenu_ChangeTradePassword,
            R.string.TradeStockMoreMenu_ChangeFundPassword, R.string.TradeStockMoreMenu_ChangeAuthenticationPassword,
            R.string.TradeStockMoreMenu_ChangeCommunicationPassword};

    @Override
    public void createTitleObj(Context context, DzhHeader.TitleConfig config) {
        super.createTitleObj(context, config);
        int type = getIntent().getIntExtra("type", -1);
        if (type >= 0 && type < TITLES.length) {
            config.title = getString(TITLES[type]);
        }
    }
}
