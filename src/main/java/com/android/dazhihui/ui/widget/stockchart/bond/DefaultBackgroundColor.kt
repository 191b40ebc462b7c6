/*
 * Chooses the border line colour for a look face and refreshes it on each changeLookFace.
 */
package com.android.dazhihui.ui.widget.stockchart.bond

import androidx.core.content.res.ResourcesCompat
import com.android.dazhihui.DzhApplication
import com.android.dazhihui.R
import com.android.dazhihui.ui.screen.LookFace

/**
 * 只有边框线，因而只有lineColor
 */
open class DefaultBackgroundColor(lookFace: LookFace) : BackgroundColor {

    override var borderLineColor: Int = 0

    init {
        changeLookFace(lookFace)
    }

    override fun changeLookFace(lookFace: LookFace) {
        val dzhApplication = DzhApplication.getInstance()
        val resources = dzhApplication.resources
        // Only WHITE gets the white-theme line colour; every other face gets the dark one.
        borderLineColor = if (lookFace == LookFace.WHITE) {
            ResourcesCompat.getColor(resources, R.color.minute_bg_line_color_white, null)
        } else {
            ResourcesCompat.getColor(resources, R.color.minute_bg_line_color, null)
        }
    }
}
