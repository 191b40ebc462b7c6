package com.android.dazhihui.ui.delegate.screen.fundnew;

import com.android.dazhihui.ui.delegate.screen.fund.FundInputFragment;

/**
 * 基金赎回（新版入口，可带 "codes" 预填基金代码）：与 FundInputFragment 同一页面。
 */
public class FundNewInputFragment extends FundInputFragment {
}
