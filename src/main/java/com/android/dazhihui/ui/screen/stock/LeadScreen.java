/*
 * Resolves the next screen through RedirectUtil with no intent and the same 2 that InitScreen
 * passes, starts it and finishes, so this screen is never seen.
 */
package com.android.dazhihui.ui.screen.stock;

import android.os.Bundle;

import com.android.dazhihui.trade.config.RedirectServiceData;
import com.android.dazhihui.trade.config.RedirectUtil;
import com.android.dazhihui.ui.screen.BaseActivity;

/**
 * 新手指引页（extras 的 gallry 为指引组号）。本版没有指引图片（见 ConfigManager.needShowLeadScreen），
 * 打开后直接进入下一页，与公告页不需要指引时相同。
 */
public class LeadScreen extends BaseActivity {

    @Override
    protected void init(Bundle savedInstanceState) {
        startActivity(RedirectUtil.resolveIntent(new RedirectServiceData(this, null, 2)));
        finish();
    }
}
