package com.android.dazhihui.ui.delegate.screen.ggt;

import com.android.dazhihui.ui.delegate.screen.trade.TradeCommonStock2;

/**
 * 港股通买卖页：与 TradeCommonStock2 同为 买入/卖出/撤单/持仓 页签，读同样的 extras
 * （type 为起始页签，sh_sz_type 为沪/深港通，scode、saccount、sprice 为代码、股东账号与价格）。
 */
public class GgtEntrust extends TradeCommonStock2 {
}
