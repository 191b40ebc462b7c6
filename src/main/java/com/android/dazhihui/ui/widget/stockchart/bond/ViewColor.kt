/*
 * A color set that can be recomputed when the look face changes.
 */
package com.android.dazhihui.ui.widget.stockchart.bond

import com.android.dazhihui.ui.screen.LookFace

interface ViewColor {

    fun changeLookFace(lookFace: LookFace)
}
