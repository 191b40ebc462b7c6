/*
 * Shows one bond deal record in a themed dialog with a single column of values. onCreate picks the
 * background and close icon from the BondDialogs helpers. It builds one BondDetailColors for the
 * theme and uses it for the title and the form. BondFieldFormatter then fills the labels, values
 * and cell colours, and afterwards one row is recoloured.
 */
package com.android.dazhihui.ui.screen.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.android.dazhihui.R
import com.android.dazhihui.ui.model.stock.StockVo
import com.android.dazhihui.ui.model.stock.bond.BondDealItem
import com.android.dazhihui.ui.screen.LookFace
import com.android.dazhihui.ui.widget.stockchart.bond.BondFormView
import com.android.dazhihui.util.BondFieldFormatter
import java.util.Arrays

/**
 * 成交详情弹窗
 */
class BondDealDetailDialog(
    context: Context,
    private val dealItem: BondDealItem,
    private val lookFace: LookFace,
    private val stock: StockVo
) : Dialog(context, R.style.privacy_policy_dialog) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_bond_trade_detail)

        findViewById<View>(R.id.layout).setBackgroundResource(getBackgroundRes(lookFace))

        val title = findViewById<View>(R.id.title) as TextView
        val colors = BondDetailColors(context, lookFace)
        title.setTextColor(colors.getTitleColor())

        val close = findViewById<View>(R.id.close) as ImageView
        close.setImageResource(getCloseIconRes(lookFace))
        close.setOnClickListener { dismiss() }

        val form = findViewById<View>(R.id.form) as BondFormView
        form.colorStyle = colors
        // When the form has no data, only the colours and the redraw below take effect.
        val data = form.data
        if (data != null) {
            data.nameColor = colors.labelColor

            // Default colours are written first because the formatter gets this same array. Any
            // entry it or the loop below sets then replaces the default.
            Arrays.fill(data.detailColors[0], colors.detailColor)
            BondFieldFormatter.fillDealValues(
                dealItem, data.labels, data.details[0] as Array<String>, data.detailColors[0], stock.cp, stock.getmDecimalLen()
            )
            val size = data.labels.size
            var i = 0
            // The scan stops at the first label equal to "买卖方向" and gives only that cell the buy
            // colour. If no label matches, every cell keeps the colour it already has.
            while (i < size) {
                if (data.labels[i] == "买卖方向") {
                    data.detailColors[0][i] = colors.getBuyColor()
                    break
                }
                i++
            }
        }
        // The form's data is changed in place, so a redraw is requested for the new values to
        // show.
        form.postInvalidate()
    }
}
