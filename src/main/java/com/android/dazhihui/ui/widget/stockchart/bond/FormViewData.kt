/*
 * Holds a form's labels and a columns-by-labels grid of details and colors, so
 * details[column][row] pairs with labels[row]; every cell starts as "--" with color 0.
 */
package com.android.dazhihui.ui.widget.stockchart.bond

class FormViewData(val labels: Array<CharSequence>, val columns: Int) {
    var nameColor: Int = 0

    val details: Array<Array<String?>> = Array(columns) { arrayOfNulls<String>(labels.size).also { java.util.Arrays.fill(it, "--") } }
    val detailColors: Array<IntArray> = Array(columns) { IntArray(labels.size) }

    val invalid: Boolean
        get() = labels.isEmpty()

}
