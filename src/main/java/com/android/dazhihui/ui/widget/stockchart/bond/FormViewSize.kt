/*
 * Converts fixed text sizes and spacings to pixels from the display metrics once, at construction.
 * The sp values follow the user's font scale, while the dip values follow only the screen density.
 */
package com.android.dazhihui.ui.widget.stockchart.bond

import android.content.Context
import android.util.TypedValue

class FormViewSize(context: Context) {
    var titleTextSize: Float
    var detailTextSize: Float
    var lineStroke: Float
    var titleSpace: Float

    init {
        val resources = context.resources
        val displayMetrics = resources.displayMetrics
        titleTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 13f, displayMetrics)
        detailTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15f, displayMetrics)
        // At density 2.0 this gives a 1px stroke, and titleSpace becomes 20px.
        lineStroke = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0.5f, displayMetrics)
        titleSpace = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, displayMetrics)
    }
}
