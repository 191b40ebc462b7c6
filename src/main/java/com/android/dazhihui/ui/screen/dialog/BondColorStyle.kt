package com.android.dazhihui.ui.screen.dialog

import com.android.dazhihui.ui.widget.stockchart.bond.IFormViewColor

/**
 * 債券詳情表單配色介面
 */
interface BondColorStyle : IFormViewColor
