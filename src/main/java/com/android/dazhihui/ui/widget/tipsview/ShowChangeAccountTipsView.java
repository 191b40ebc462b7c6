/*
 * Tip overlay with a fixed account-switch message, keeping the base rules, so it appears on each
 * show call while not already on screen.
 */
package com.android.dazhihui.ui.widget.tipsview;

import android.content.Context;

/**
 * 交易页切换账号后的提示：当前页面已是新登录的账号。
 */
public class ShowChangeAccountTipsView extends BaseTipsView {

    public ShowChangeAccountTipsView(Context context) {
        super(context);
    }

    @Override
    protected String getTipText() {
        return "账号已切换，当前显示的是新登录账号的交易页面";
    }
}
