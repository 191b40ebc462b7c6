/*
 * Collective-plan share query screen that reuses the financial product activity with function
 * 12610.
 */
package com.android.dazhihui.ui.delegate.screen.setplan;

import android.os.Bundle;

import com.android.dazhihui.ui.delegate.screen.financial.FinancialFragmentActivity;

/**
 * 集合理财份额查询：理财产品的份额查询（12610）。
 */
public class SetPlanCaptialShare extends FinancialFragmentActivity {

    @Override
    public void readArguments(Bundle bundle) {
        // Fixed values: the bundle is ignored and markType 1 is used.
        category = 12610;
        markType = 1;
    }
}
