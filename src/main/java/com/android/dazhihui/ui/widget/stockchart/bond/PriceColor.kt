/*
 * Colors for the close price, up and down moves, the average line and its gradient shader, plus a
 * color lookup by trend.
 */
package com.android.dazhihui.ui.widget.stockchart.bond

import androidx.annotation.ColorInt

interface PriceColor : BackgroundColor {
    var closePriceColor: Int
    var upPriceColor: Int
    var downPriceColor: Int
    var averagePriceColor: Int
    var averageShaderStartColor: Int
    var averageShaderEndColor: Int

    @ColorInt
    fun getPriceColor(trend: Int): Int
}
