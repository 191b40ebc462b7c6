/*
 * Background and text colors for volume drawing, with separate up and low colors.
 */
package com.android.dazhihui.ui.widget.stockchart.bond

interface VolumeColor : BackgroundColor {
    var upColor: Int
    var lowColor: Int
    var textColor: Int
}
