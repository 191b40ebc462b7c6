package com.android.dazhihui.ui.delegate.screen.margin;

import android.os.Bundle;

/**
 * 授信总额度变更 (flag 8661): the credit limit change on the total limit, the type 3 page of
 * CreditLimitChangeFragment.
 */
public class CreditLimitAllChangeFragment extends CreditLimitChangeFragment {

    public CreditLimitAllChangeFragment() {
        Bundle bundle = new Bundle();
        bundle.putInt("type", 3);
        setArguments(bundle);
    }
}
