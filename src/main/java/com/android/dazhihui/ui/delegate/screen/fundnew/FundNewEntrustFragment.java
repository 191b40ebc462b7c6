package com.android.dazhihui.ui.delegate.screen.fundnew;

import com.android.dazhihui.ui.delegate.screen.fund.FundEntrustFragment;

/**
 * 基金转换（新版入口，可带 "outcode" 预填转出基金）：与 FundEntrustFragment 同一页面。
 */
public class FundNewEntrustFragment extends FundEntrustFragment {
}
