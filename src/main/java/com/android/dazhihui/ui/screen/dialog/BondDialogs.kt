/*
 * Top-level helpers shared by the bond detail dialogs. The two pickers map the WHITE theme to the
 * light drawables and every other theme to the dark ones. Both dialogs call them from onCreate.
 * The two show functions create and show a dialog only when the activity exists and is not
 * finishing.
 */
package com.android.dazhihui.ui.screen.dialog

import android.app.Activity
import com.android.dazhihui.R
import com.android.dazhihui.ui.model.stock.StockVo
import com.android.dazhihui.ui.model.stock.bond.BondDealItem
import com.android.dazhihui.ui.model.stock.bond.BondQuoteItem
import com.android.dazhihui.ui.screen.LookFace

/**
 * 债券列表弹窗相关
 */
fun getBackgroundRes(lookFace: LookFace): Int = pickBackgroundRes(lookFace)

fun getCloseIconRes(lookFace: LookFace): Int = pickCloseIconRes(lookFace)

private fun pickBackgroundRes(lookFace: LookFace): Int {
    return if (lookFace == LookFace.WHITE) R.drawable.dialog_style else R.drawable.dialog_style_black
}

private fun pickCloseIconRes(lookFace: LookFace): Int {
    return if (lookFace == LookFace.WHITE) R.drawable.ic_close_dialog else R.drawable.ic_close_dialog_black
}

/**
 * 行情表格信息詳情弹窗
 */
fun showQuoteDetail(
    activity: Activity?,
    item: BondQuoteItem,
    lookFace: LookFace,
    cp: Int,
    decimalLen: Int
) {
    // A null activity simply returns, so callers may pass a possibly detached reference.
    activity ?: return
    // Showing a dialog for an activity that is finishing can fail with a bad window token, so the
    // call is skipped.
    if (activity.isFinishing) return
    BondQuoteDetailDialog(activity, item, lookFace, cp, decimalLen).show()
}

/**
 * 成交记录詳情弹窗
 */
fun showDealDetail(activity: Activity?, item: BondDealItem, lookFace: LookFace, stock: StockVo) {
    activity ?: return
    if (activity.isFinishing) return
    BondDealDetailDialog(activity, item, lookFace, stock).show()
}
