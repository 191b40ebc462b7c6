/*
 * Lets a view switch look faces. By default it shows the look face from AppConfig, or BLACK when
 * that is unset.
 */
package com.android.dazhihui.ui.widget.stockchart.bond

import com.android.dazhihui.AppConfig
import com.android.dazhihui.ui.screen.LookFace

interface ILookFaceView {
    fun changeLookFace(lookFace: LookFace)

    val displayLookFace: LookFace
        get() {
            val config = AppConfig.getInstance()
            return config.lookFace ?: LookFace.BLACK
        }

}
