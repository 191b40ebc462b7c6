/*
 * Defines the column layouts for the bond bottom lists. Each factory pairs a label array with two
 * ListPaintData objects built from the shared tables below: one for the header row, which carries
 * column titles, and one for the data rows, which has none. The quote and deal layouts give column
 * 0 a fixed width derived from the list view's type rectangle. The bidding layouts split four
 * equally weighted columns and have no fixed column.
 */
package com.android.dazhihui.ui.widget.stockchart.bond

import android.view.Gravity
import com.android.dazhihui.ui.model.stock.ListPaintData

const val LABEL_LATEST = "最新报价"
const val LABEL_QUOTE = "申报信息"
const val LABEL_BIDDING = "竞买方"
const val LABEL_ANSWER = "应价方"
const val LABEL_DEAL = "成交信息"
/**
 * Each header array has one entry per column passed to its Builder, five for quotes and four for
 * deals, with an empty first entry above the fixed-width type column.
 */
private val HEADER_QUOTE = arrayOf("", "报买", "报卖", "买量/卖量", "时间")
private val HEADER_DEAL = arrayOf("", "成交价", "面额(百)", "时间")
private val DETAIL_QUOTE = arrayOf("交易类型", "报买价", "报卖价", "买量", "卖量", "时间")
private val DETAIL_DEAL = arrayOf("交易类型", "成交价", "面额(百)", "时间")
private val DETAIL_BIDDING = arrayOf("时间", "面额(百)", "底价", "交易商")
private val DETAIL_ANSWER = arrayOf("时间", "面额(百)", "报价", "状态")
private val DETAIL_BIDDING_DEAL = arrayOf("时间", "成交价", "面额(百)", "交易金额")
/**
 * Alignment per column; index 0 is the type column, which gets NO_GRAVITY in the quote and deal
 * layouts.
 */
private val GRAVITY_QUOTE = intArrayOf(
        Gravity.NO_GRAVITY,
        Gravity.LEFT,
        Gravity.LEFT,
        Gravity.CENTER,
        Gravity.CENTER
)
private val GRAVITY_DEAL = intArrayOf(
        Gravity.NO_GRAVITY,
        Gravity.LEFT,
        Gravity.CENTER,
        Gravity.CENTER
)

private val GRAVITY_BIDDING = intArrayOf(
        Gravity.CENTER,
        Gravity.LEFT,
        Gravity.CENTER,
        Gravity.CENTER
)

/**
 * In WEIGHT and WEIGHT_QUOTE the first weight is 0, and the factories give column 0 a fixed width
 * instead; WEIGHT_BIDDING spreads the width evenly over four columns.
 */
private val WEIGHT = intArrayOf(
        0, 3, 3, 3
)

private val WEIGHT_QUOTE = intArrayOf(
        0, 4, 4, 3, 3
)

private val WEIGHT_BIDDING = intArrayOf(
        3, 3, 3, 3
)

fun createBondLatestQuoteItemDrawerData(size: BondListView.BondListViewSize): BondBottomItemDrawerData {
    // Column 0 is the type rectangle plus its left and right margins, e.g. 8 + 60 + 8 = 76.
    val typeWidth = size.typeRectLeft + size.typeRectWidth + size.typeRectRight
    // The data rows repeat the header's gravity, weights and fixed width so that both rows line
    // up, and they also call setSkipColumns(0) and setSpanColumns(3).
    return BondBottomItemDrawerData(
            DETAIL_QUOTE,
            ListPaintData.Builder(5)
                    .setTexts(HEADER_QUOTE)
                    .setGravity(GRAVITY_QUOTE)
                    .setWeights(WEIGHT_QUOTE)
                    .setFixedWidth(0, typeWidth)
                    .build(),
            ListPaintData.Builder(5, 8)
                    .setGravity(GRAVITY_QUOTE)
                    .setWeights(WEIGHT_QUOTE)
                    .setSkipColumns(0)
                    .setSpanColumns(3)
                    .setFixedWidth(0, typeWidth)
                    .build()
    )
}

/**
 * Produces the same layout as createBondLatestQuoteItemDrawerData from the same size.
 */
fun createBondQuoteItemDrawerData(size: BondListView.BondListViewSize): BondBottomItemDrawerData {
    val typeWidth = size.typeRectLeft + size.typeRectWidth + size.typeRectRight
    return BondBottomItemDrawerData(
            DETAIL_QUOTE,
            ListPaintData.Builder(5)
                    .setTexts(HEADER_QUOTE)
                    .setGravity(GRAVITY_QUOTE)
                    .setWeights(WEIGHT_QUOTE)
                    .setFixedWidth(0, typeWidth)
                    .build(),
            ListPaintData.Builder(5, 8)
                    .setGravity(GRAVITY_QUOTE)
                    .setWeights(WEIGHT_QUOTE)
                    .setSkipColumns(0)
                    .setSpanColumns(3)
                    .setFixedWidth(0, typeWidth)
                    .build()
    )
}

/**
 * Four-column deal variant: it takes its header from HEADER_DEAL and its weights from WEIGHT, and
 * its data rows set no span column.
 */
fun createBondDealItemDrawerData(size: BondListView.BondListViewSize): BondBottomItemDrawerData {
    val typeWidth = size.typeRectLeft + size.typeRectWidth + size.typeRectRight
    return BondBottomItemDrawerData(
            DETAIL_DEAL,
            ListPaintData.Builder(4)
                    .setTexts(HEADER_DEAL)
                    .setGravity(GRAVITY_DEAL)
                    .setWeights(WEIGHT)
                    .setFixedWidth(0, typeWidth)
                    .build(),
            ListPaintData.Builder(4)
                    .setGravity(GRAVITY_DEAL)
                    .setWeights(WEIGHT)
                    .setSkipColumns(0)
                    .setFixedWidth(0, typeWidth)
                    .build()
    )
}

/**
 * Takes no size because there is no fixed column; DETAIL_BIDDING is both the label array and the
 * header text, so the two always match.
 */
fun createBondBiddingBuyItemDrawerData(): BondBottomItemDrawerData {
    return BondBottomItemDrawerData(
            DETAIL_BIDDING,
            ListPaintData.Builder(4)
                    .setTexts(DETAIL_BIDDING)
                    .setGravity(GRAVITY_BIDDING)
                    .setWeights(WEIGHT_BIDDING)
                    .build(),
            ListPaintData.Builder(4)
                    .setGravity(GRAVITY_BIDDING)
                    .setWeights(WEIGHT_BIDDING)
                    .build()
    )
}

/**
 * Same structure as the bidding-buy layout, using DETAIL_ANSWER.
 */
fun createBondBiddingSellItemDrawerData(): BondBottomItemDrawerData {
    return BondBottomItemDrawerData(
            DETAIL_ANSWER,
            ListPaintData.Builder(4)
                    .setTexts(DETAIL_ANSWER)
                    .setGravity(GRAVITY_BIDDING)
                    .setWeights(WEIGHT_BIDDING)
                    .build(),
            ListPaintData.Builder(4)
                    .setGravity(GRAVITY_BIDDING)
                    .setWeights(WEIGHT_BIDDING)
                    .build()
    )
}

/**
 * Same structure again, using DETAIL_BIDDING_DEAL.
 */
fun createBondBiddingDealItemDrawerData(): BondBottomItemDrawerData {
    return BondBottomItemDrawerData(
            DETAIL_BIDDING_DEAL,
            ListPaintData.Builder(4)
                    .setTexts(DETAIL_BIDDING_DEAL)
                    .setGravity(GRAVITY_BIDDING)
                    .setWeights(WEIGHT_BIDDING)
                    .build(),
            ListPaintData.Builder(4)
                    .setGravity(GRAVITY_BIDDING)
                    .setWeights(WEIGHT_BIDDING)
                    .build()
    )
}
