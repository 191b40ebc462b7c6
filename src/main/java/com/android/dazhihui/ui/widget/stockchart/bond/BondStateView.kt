/*
 * Shows six fixed trading-state labels, each with a detail value: the label is left-aligned and
 * the detail right-aligned on one row. Callers change the values by writing into the array
 * returned by getDetails, since the view draws straight from it. onMeasure gives every row the
 * same slot of itemHeight plus both margins. onDraw first finds one text size small enough for
 * every row and then draws all rows at that size.
 */
package com.android.dazhihui.ui.widget.stockchart.bond

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.android.dazhihui.R
import com.android.dazhihui.util.CanvasTextUtil

class BondStateView : View {
    private val labels = arrayOf("交易状态", "点击方式", "协商方式", "询价方式", "竞买方式", "匹配方式")
    /**
     * Each value starts as "--" and keeps the same index as its label.
     */
    private val details = Array(labels.size) { "--" }
    var labelColor = Color.BLACK
    var detailColor = Color.BLACK

    /**
     * These sizes are set in init, which runs in every constructor after super, so resources is
     * already available.
     */
    private var itemTopMargin: Int
    private var itemBottomMargin: Int
    private var itemHeight: Int
    private var textSize: Int
    private var textGap: Int
    private val paint: Paint

    constructor(context: Context) : super(context) {}
    constructor(context: Context, set: AttributeSet?) : super(context, set) {}
    constructor(context: Context, set: AttributeSet?, defStyle: Int) : super(context, set, defStyle) {}

    init {
        itemTopMargin = resources.getDimensionPixelOffset(R.dimen.dip5)
        itemBottomMargin = resources.getDimensionPixelOffset(R.dimen.dip5)
        itemHeight = resources.getDimensionPixelOffset(R.dimen.dip20)
        textSize = resources.getDimensionPixelSize(R.dimen.font13)
        textGap = resources.getDimensionPixelSize(R.dimen.dip10)

        paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.style = Paint.Style.FILL_AND_STROKE
        paint.strokeWidth = 0f
    }

    /**
     * Returns the backing array itself, so a caller's writes show up on the next draw.
     */
    fun getDetails(): Array<String> {
        return details
    }

    fun getLabels(): Array<String> {
        return labels
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Carried across rows and only ever lowered, so all rows end up drawn at the size the
        // tightest row needed.
        var maxTextSize = textSize

        // Shrink the text until label and detail fit in one row, but not below half the default size
        for(i in labels.indices) {
            paint.textSize = maxTextSize.toFloat()
            while (true) {
                val labelBounds = CanvasTextUtil.measureTextBounds(paint, labels[i])
                val detailBounds = CanvasTextUtil.measureTextBounds(paint, details[i])
                // The needed width counts both paddings and textGap between the label and the
                // detail.
                val spaceWidth = paddingLeft + labelBounds.width() + textGap + detailBounds.width() + paddingRight
                if (spaceWidth > width) {
                    --maxTextSize
                    if (maxTextSize < textSize / 2) {
                        break
                    }
                    paint.textSize = maxTextSize.toFloat()
                } else {
                    break
                }
            }
        }

        for(i in labels.indices) {
            val label = labels[i]
            val labelBounds = CanvasTextUtil.measureTextBounds(paint, label)
            paint.textAlign = Paint.Align.LEFT
            paint.color = labelColor
            // Row i's slot starts at paddingTop + i × (itemHeight + both margins) + itemTopMargin;
            // for example, with a height of 20, margins of 5 and no padding, row 1 starts at 35,
            // and the text is centred in itemHeight with its baseline shifted by -top.
            canvas.drawText(label, paddingLeft.toFloat(), (paddingTop + (itemHeight + itemTopMargin + itemBottomMargin) * i + itemTopMargin + (itemHeight - labelBounds.height()) / 2.0f - labelBounds.top), paint)

            val detail = details[i]
            val detailBounds = CanvasTextUtil.measureTextBounds(paint, detail)
            paint.textAlign = Paint.Align.RIGHT
            paint.color = detailColor
            // RIGHT alignment at width - paddingRight keeps the detail flush with the right
            // padding.
            canvas.drawText(detail, (width.toFloat() - paddingRight), (paddingTop + (itemHeight + itemTopMargin + itemBottomMargin) * i + itemTopMargin + (itemHeight - detailBounds.height()) / 2.0f - detailBounds.top), this.paint)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Ignores the height spec: for example, 30-pixel slots give 6 × 30 = 180 plus the vertical
        // padding.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), paddingTop + paddingBottom + (itemHeight + itemTopMargin + itemBottomMargin) * labels.size)
    }
}
