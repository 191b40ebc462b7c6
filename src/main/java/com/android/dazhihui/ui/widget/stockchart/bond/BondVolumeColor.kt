/*
 * Holds the volume-chart colours and switches text, up, down and border line colours between the
 * BLACK palette and the white-background one. The border colour is kept in a
 * DefaultBackgroundColor, and changeLookFace refreshes that first and then overwrites it.
 */
package com.android.dazhihui.ui.widget.stockchart.bond

import androidx.core.content.res.ResourcesCompat
import com.android.dazhihui.DzhApplication
import com.android.dazhihui.R
import com.android.dazhihui.ui.screen.LookFace

class BondVolumeColor(lookFace: LookFace) : VolumeColor {

    private var backgroundColor: DefaultBackgroundColor = DefaultBackgroundColor(lookFace)
    override var textColor: Int = 0 // 成交量指标
    override var upColor: Int = 0 //成交量指标
    override var lowColor: Int = 0 //成交量指标

    init {
        // Runs after backgroundColor is set, because property initializers and init blocks run in
        // declaration order.
        changeLookFace(lookFace)
    }

    override var borderLineColor: Int
        get() = backgroundColor.borderLineColor
        set(value) {
            backgroundColor.borderLineColor = value
        }

    override fun changeLookFace(lookFace: LookFace) {
        backgroundColor.changeLookFace(lookFace)
        val dzhApplication = DzhApplication.getInstance()
        val resources = dzhApplication.resources
        if (lookFace == LookFace.BLACK) {
            // Writes through to backgroundColor and overwrites the value its own changeLookFace
            // just chose.
            borderLineColor = ResourcesCompat.getColor(resources, R.color.minute_bg_line_color, null)
            textColor = ResourcesCompat.getColor(resources, R.color.minute_default_volum_text_color, null)
            lowColor = ResourcesCompat.getColor(resources, R.color.minute_default_volum_low_color, null)
            upColor = ResourcesCompat.getColor(resources, R.color.minute_default_volum_up_color, null)
        } else { // 白色背景
            // For a face that is neither BLACK nor WHITE, this keeps the white-theme line colour
            // where DefaultBackgroundColor alone would pick the dark one.
            borderLineColor = ResourcesCompat.getColor(resources, R.color.minute_bg_line_color_white, null)
            textColor = ResourcesCompat.getColor(resources, R.color.minute_white_volum_text_color, null)
            lowColor = ResourcesCompat.getColor(resources, R.color.minute_white_volum_low_color, null)
            upColor = ResourcesCompat.getColor(resources, R.color.minute_white_volum_up_color, null)
        }
    }
}
