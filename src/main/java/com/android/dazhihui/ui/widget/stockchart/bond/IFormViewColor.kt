/*
 * Colors a form view draws its lines, labels and detail values with.
 */
package com.android.dazhihui.ui.widget.stockchart.bond

interface IFormViewColor {
    var lineColor: Int
    var labelColor: Int
    var detailColor: Int
}
