package com.android.dazhihui.ui.delegate.screen.structuredfund;

import com.android.dazhihui.ui.delegate.screen.trade.TradeCommonStock;

/**
 * 分级基金买卖页：与普通股票买卖页同为 买入/卖出/撤单/持仓/查询 五个页签，
 * 读同样的 extras（type 为起始页签，scode、saccount 为代码与股东账号）。
 */
public class StructuredFundCommonActivity extends TradeCommonStock {
}
