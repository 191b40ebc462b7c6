/*
 * Shows a bond quote in a themed dialog with two columns, bids in column 0 and offers in column 1.
 * Setup matches the deal dialog: the theme picks the background, the close icon and a
 * BondDetailColors instance shared by the title and the form. BondFieldFormatter fills each column
 * from the same quote item, using a separate eight-entry label array for the buy side and the sell
 * side. The label at each position picks which field goes into that row.
 */
package com.android.dazhihui.ui.screen.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.android.dazhihui.R
import com.android.dazhihui.ui.model.stock.bond.BondQuoteItem
import com.android.dazhihui.ui.screen.LookFace
import com.android.dazhihui.ui.widget.stockchart.bond.BondFormView
import com.android.dazhihui.util.BondFieldFormatter
import java.util.Arrays

/**
 *  债券詳情弹窗
 */
class BondQuoteDetailDialog(
    context: Context,
    private val quoteItem: BondQuoteItem,
    private val lookFace: LookFace,
    private val cp: Int,
    private val decimalLen: Int
) : Dialog(context, R.style.privacy_policy_dialog) {
    /**
     * 买入标签
     */
    private val buyLabels: Array<String> = arrayOf(
        "报买时间",
        "报买买卖方向",
        "报买价",
        "买量",
        "报买结算方式",
        "报买结算周期",
        "报买交易方简称",
        "报买交易方交易员"
    )

    /**
     * 卖出标签
     */
    private val sellLabels: Array<String> = arrayOf(
        "报卖时间",
        "报卖买卖方向",
        "报卖价",
        "卖量",
        "报卖结算方式",
        "报卖结算周期",
        "报卖交易方简称",
        "报卖交易方交易员"
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_bond_quote_detail)

        findViewById<View>(R.id.layout).setBackgroundResource(getBackgroundRes(lookFace))

        val title = findViewById<View>(R.id.title) as TextView
        val colors = BondDetailColors(context, lookFace)
        title.setTextColor(colors.getTitleColor())

        val close = findViewById<View>(R.id.close) as ImageView
        close.setImageResource(getCloseIconRes(lookFace))
        close.setOnClickListener { dismiss() }

        val form = findViewById<View>(R.id.form) as BondFormView
        form.colorStyle = colors

        // The form's detail arrays must have at least two columns, because index 1 is read with no
        // check.
        val data = form.data
        if (data != null) {
            data.nameColor = colors.labelColor
            // Both columns are reset to the default colour before filling. The formatter receives
            // these arrays, so any colour it sets per cell wins over the default.
            Arrays.fill(data.detailColors[0], colors.detailColor)
            Arrays.fill(data.detailColors[1], colors.detailColor)
            BondFieldFormatter.fillQuoteDetails(
                quoteItem, buyLabels, data.details[0] as Array<String>, data.detailColors[0], cp, decimalLen
            )
            // Same quote and same price settings as the buy column. Only the sell labels differ,
            // so this column shows the offer side.
            BondFieldFormatter.fillQuoteDetails(
                quoteItem,
                sellLabels,
                data.details[1] as Array<String>,
                data.detailColors[1],
                cp,
                decimalLen
            )
        }

        // Values were written into the form's data in place, so a redraw is queued to show them.
        form.postInvalidate()
    }
}
