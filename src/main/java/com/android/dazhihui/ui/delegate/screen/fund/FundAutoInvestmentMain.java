package com.android.dazhihui.ui.delegate.screen.fund;

import com.android.dazhihui.ui.delegate.screen.fundauto.FundAutoInvestmentActivity;

/**
 * 基金定投：列出定投计划，可新增定投（与 FundAutoInvestmentActivity 同一页面）。
 */
public class FundAutoInvestmentMain extends FundAutoInvestmentActivity {
}
