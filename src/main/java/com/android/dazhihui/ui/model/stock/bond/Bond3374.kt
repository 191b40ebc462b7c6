/*
 * Holds one page of detail records from parse3374, keyed by absolute position, with the decimal
 * and property it was read with; update copies these after the base class update.
 */
package com.android.dazhihui.ui.model.stock.bond

class Bond3374 : BondArrayModel<BondBiddingItem>() {
    var decimal: Byte = 0
    var property: Short = 0

    override fun toString(): String {
        return "Bond3374(decimal=$decimal, property=$property, position=$position, total=$total, count=$count, list=${items})"
    }

    fun update(source: Bond3374) {
        super.update(source)
        decimal = source.decimal
        property = source.property
    }
}
