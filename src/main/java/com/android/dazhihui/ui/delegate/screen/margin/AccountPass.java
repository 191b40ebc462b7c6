package com.android.dazhihui.ui.delegate.screen.margin;

import com.android.dazhihui.ui.delegate.screen.trade.AuthenticationPass;

/**
 * 修改密码。The menus open it with "type" (0 trade, 1 fund, 2 authentication, 3 communication
 * password); the stock options menu opens AuthenticationPass for the same item, so it is that
 * screen: old, new and confirmed password, sent as 13070.
 */
public class AccountPass extends AuthenticationPass {
}
