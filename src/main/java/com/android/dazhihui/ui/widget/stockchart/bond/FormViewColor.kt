/*
 * Resolves the line, label and detail text colors of a form view from color resources once, at
 * construction, choosing the resource set by look face. The properties stay assignable, so later
 * look-face changes need a new instance or direct assignment.
 */
package com.android.dazhihui.ui.widget.stockchart.bond

import android.content.Context
import androidx.core.content.res.ResourcesCompat
import com.android.dazhihui.R
import com.android.dazhihui.ui.screen.LookFace

open class FormViewColor(context: Context, lookFace: LookFace) : IFormViewColor {
    final override var detailColor: Int
    final override var labelColor: Int
    final override var lineColor: Int

    init {
        val resources = context.resources
        // Only WHITE picks the white resources; BLACK and any other look face use the black set. A
        // null theme is passed to getColor.
        if (lookFace === LookFace.WHITE) {
            lineColor = ResourcesCompat.getColor(resources, R.color.bond_detail_line_white, null)
            labelColor = ResourcesCompat.getColor(resources, R.color.bond_detail_label_white, null)
            detailColor = ResourcesCompat.getColor(resources, R.color.bond_detail_text_white, null)
        } else {
            lineColor = ResourcesCompat.getColor(resources, R.color.bond_detail_line_black, null)
            labelColor = ResourcesCompat.getColor(resources, R.color.bond_detail_label_black, null)
            detailColor = ResourcesCompat.getColor(resources, R.color.bond_detail_text_black, null)
        }
    }
}
