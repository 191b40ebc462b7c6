/*
 * Holds one single-detail reply from parse3372: the header's decimal and property, plus an
 * optional record.
 */
package com.android.dazhihui.ui.model.stock.bond

class Bond3372 {
    var decimal: Byte = 0
    var property: Short = 0
    var detail: BondBiddingItem? = null

    override fun toString(): String {
        return "Bond3372(decimal=$decimal, property=$property, detail=$detail)"
    }
}
