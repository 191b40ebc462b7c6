/*
 * Collective-plan entrust screen built on the financial activity, fixed to function 12604 with
 * markType 2.
 */
package com.android.dazhihui.ui.delegate.screen.setplan;

import android.os.Bundle;

import com.android.dazhihui.ui.delegate.screen.financial.FinancialFragmentActivity;

/**
 * 程序化认购（screenId 20481）、申购（20482）、赎回（20483）：集合理财产品的委托页，即理财产品委托（12604 的产品、
 * 12606 的委托，业务类型 1026 为 2 认购、1 申购、3 赎回）。accountOpened 为刚开过基金户（开户页 FundOpenFormNew 置位）。
 */
public class SetPlanEntrust extends FinancialFragmentActivity {
    public static boolean accountOpened;

    @Override
    public void readArguments(Bundle bundle) {
        int screenId = bundle.getInt("screenId");
        category = 12604;
        markType = 2;
        // Maps screenId to the "type" extra: 20482 gives 1 and 20483 gives 3. 20481, any other id,
        // or a missing one read as 0 gives 2.
        getIntent().putExtra("type", screenId == 20482 ? 1 : screenId == 20483 ? 3 : 2);
    }
}
