/*
 * Callbacks a touch handler drives: showing, positioning and timed hiding of a move view,
 * scrolling by a distance, and pinch scaling.
 */
package com.android.dazhihui.ui.widget.stockchart.bond

interface IBondTouchHolder {
    fun delayHideMoveView()
    fun cancelHideMoveView()
    fun showMoveView(enabled: Boolean)
    val isMoveViewVisible: Boolean

    fun changeMovePosition(x: Float, y: Float)
    fun onScrollDistance(distance: Float)
    fun canMoveDistance(distance: Float): Boolean
    fun onScaleBegin()
    fun onScaleFactor(scaleFactor: Float)
}
