/*
 * Background and text colors of a menu, with separate colors for normal and selected items.
 */
package com.android.dazhihui.ui.widget.stockchart.bond

interface MenuColor {
    val menuBackgroundColor: Int
    val menuNormalTextColor: Int
    val menuSelectedTextColor: Int
}
