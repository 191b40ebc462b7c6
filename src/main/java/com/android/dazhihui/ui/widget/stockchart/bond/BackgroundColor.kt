package com.android.dazhihui.ui.widget.stockchart.bond

/**
 * 背景颜色
 */
interface BackgroundColor : ViewColor {
    /**
     * 边框的颜色
     */
    var borderLineColor: Int
}
