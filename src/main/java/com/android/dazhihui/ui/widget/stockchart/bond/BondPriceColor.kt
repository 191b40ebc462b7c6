/*
 * Holds the price-chart colour palette for bonds and picks resource colours for the BLACK look
 * face or for any other face. The border line colour lives in a DefaultBackgroundColor, and
 * changeLookFace refreshes it as well as the price colours. getPriceColor maps order direction
 * codes to a buy, sell or unspecified colour.
 */
package com.android.dazhihui.ui.widget.stockchart.bond

import androidx.core.content.res.ResourcesCompat
import com.android.dazhihui.DzhApplication
import com.android.dazhihui.R
import com.android.dazhihui.ui.screen.LookFace

class BondPriceColor(lookFace: LookFace) : PriceColor {

    /**
     * Declared before the init block so that it already exists when init calls changeLookFace,
     * which uses it.
     */
    private var backgroundColor: DefaultBackgroundColor = DefaultBackgroundColor(lookFace)
    override var closePriceColor: Int = 0

    override var upPriceColor: Int = 0
    override var downPriceColor: Int = 0

    override var averagePriceColor: Int = 0
    override var averageShaderStartColor: Int = 0
    override var averageShaderEndColor: Int = 0
    private var priceUnspecified: Int = 0
    private var priceSell: Int = 0
    private var priceBuy: Int = 0

    init {
        changeLookFace(lookFace)
        // Both shader ends use one fixed translucent colour, set after changeLookFace and left
        // unchanged by later look face switches.
        averageShaderStartColor = 0x33A4CAFF
        averageShaderEndColor = 0x33A4CAFF
    }

    /**
     * Reads and writes go to backgroundColor, so a value written here is replaced by the next
     * changeLookFace.
     */
    override var borderLineColor: Int
        get() = backgroundColor.borderLineColor
        set(value) {
            backgroundColor.borderLineColor = value
        }

    override fun changeLookFace(lookFace: LookFace) {
        backgroundColor.changeLookFace(lookFace)
        val dzhApplication = DzhApplication.getInstance()
        val resources = dzhApplication.resources
        // Every face other than BLACK gets the white-background palette.
        if (lookFace == LookFace.BLACK) {
            closePriceColor = ResourcesCompat.getColor(resources, R.color.white, null)
            upPriceColor = ResourcesCompat.getColor(resources, R.color.bond_price_up_label_black, null)
            downPriceColor = ResourcesCompat.getColor(resources, R.color.bond_price_down_label_black, null)
            averagePriceColor = ResourcesCompat.getColor(resources, R.color.minute_default_jj_color, null)
            priceUnspecified = ResourcesCompat.getColor(resources, R.color.minute_default_xj_color, null)
            priceSell = ResourcesCompat.getColor(resources, R.color.bond_price_line_sell_black, null)
            priceBuy = ResourcesCompat.getColor(resources, R.color.bond_price_line_buy_black, null)
        } else { // 白色背景
            closePriceColor = ResourcesCompat.getColor(resources, R.color.minute_white_top_text, null)
            upPriceColor = ResourcesCompat.getColor(resources, R.color.bond_price_up_label_white, null)
            downPriceColor = ResourcesCompat.getColor(resources, R.color.bond_price_down_label_white, null)
            averagePriceColor = ResourcesCompat.getColor(resources, R.color.minute_white_jj_color, null)
            priceUnspecified = ResourcesCompat.getColor(resources, R.color.minute_white_xj_color, null)
            priceSell = ResourcesCompat.getColor(resources, R.color.bond_price_line_sell_white, null)
            priceBuy = ResourcesCompat.getColor(resources, R.color.bond_price_line_buy_white, null)
        }
    }

    /**
     * Codes 1 and 3 share the buy colour; 0 and any unknown code get the unspecified colour.
     */
    override fun getPriceColor(orderDirection: Int): Int = when (orderDirection) {
        0 -> priceUnspecified
        1, 3 -> priceBuy
        2 -> priceSell
        else -> priceUnspecified
    }
}
