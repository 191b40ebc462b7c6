/*
 * Supplies the bond detail colours for one theme, on top of the base form colours. The constructor
 * reads the title, buy and sell colour resources once, so callers make one instance per dialog and
 * read it through the getters. Only the title and buy colours are stored here.
 */
package com.android.dazhihui.ui.screen.dialog

import android.content.Context
import androidx.core.content.res.ResourcesCompat
import com.android.dazhihui.R
import com.android.dazhihui.ui.screen.LookFace
import com.android.dazhihui.ui.widget.stockchart.bond.FormViewColor

/**
 * 債券詳情配色
 */
class BondDetailColors(context: Context, lookFace: LookFace) : FormViewColor(context, lookFace),
    BondColorStyle {
    /**
     * Both stay 0 until the init block below assigns them.
     */
    private var titleColor: Int = 0
    private var buyColor: Int = 0

    /**
     * LookFace.WHITE loads the white resources. Any other theme falls through to the black set.
     */
    init {
        val resources = context.resources
        if (lookFace === LookFace.WHITE) {
            // A null theme makes ResourcesCompat resolve the colour without applying any theme
            // attributes.
            setTitleColor(ResourcesCompat.getColor(resources, R.color.bond_detail_title_white,null))
            setBuyColor(ResourcesCompat.getColor(resources, R.color.bond_detail_buy_white,null))
            setSellColor(ResourcesCompat.getColor(resources, R.color.bond_detail_sell_white,null))
        } else {
            setTitleColor(ResourcesCompat.getColor(resources, R.color.bond_detail_title_black,null))
            setBuyColor(ResourcesCompat.getColor(resources, R.color.bond_detail_buy_black,null))
            setSellColor(ResourcesCompat.getColor(resources, R.color.bond_detail_sell_black,null))
        }
    }

    fun getBuyColor(): Int {
        return buyColor
    }

    fun getTitleColor(): Int {
        return titleColor
    }

    fun setBuyColor(buyColor: Int) {
        this.buyColor = buyColor
    }

    fun setTitleColor(titleColor: Int) {
        this.titleColor = titleColor
    }

    fun setSellColor(sellColor: Int) {
    }
}
