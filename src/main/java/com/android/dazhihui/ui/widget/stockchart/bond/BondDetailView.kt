/*
 * Draws label/value pairs in two columns, filling the left column top to bottom before the right.
 * init reads the labels and sizes from XML attributes and presizes detailArray and
 * detailColorArray to the label count; callers replace those arrays and onDraw paints them.
 * onMeasure and onDraw use the same row count, so the measured height fits every row. drawItem
 * shrinks text until it fits its cell.
 */
package com.android.dazhihui.ui.widget.stockchart.bond

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View

import com.android.dazhihui.R
import com.android.dazhihui.util.CanvasTextUtil

/**
 * 以两列显示 标签/数值 对的视图
 */
class BondDetailView : View {

    var labelArray: Array<CharSequence>? = null

    /**
     * These arrays are indexed like labelArray; left-column reads use get, so any replacement must
     * hold at least as many entries as there are rows.
     */
    var detailArray: Array<String>? = null
    var detailColorArray: IntArray? = null
    var labelTextSize: Float = 20.toFloat()
    /**
     * Lower bound for the shrink loops in drawItem.
     */
    var minTextSize: Float = 20.toFloat()

    var detailTextSize: Float = 20.toFloat()
    var labelDetailGap: Float = 20.toFloat()

    var itemHeight: Float = 40.toFloat()
    var itemHorizontalGap: Float = 40.toFloat()

    var labelTextColor: Int = Color.BLACK
    var detailTextColor: Int = Color.BLACK

    private val paint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val rect = Rect()

    constructor(context: Context) : super(context) {
        init(null, 0)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(attrs, 0)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        init(attrs, defStyle)
    }

    private fun init(attrs: AttributeSet?, defStyle: Int) {
        val a = context.obtainStyledAttributes(
                attrs, R.styleable.BondDetailView, defStyle, 0)

        a.getTextArray(R.styleable.BondDetailView_label_array).apply {
            labelArray = this
            // Fills values with "--" and colors with 0, sized to the labels; a missing label_array
            // gives empty arrays.
            detailArray = Array(this?.size ?: 0) { "--" }
            detailColorArray = IntArray(this?.size ?: 0)
        }


        labelTextSize = a.getDimension(R.styleable.BondDetailView_label_text_size, 20.toFloat())
        minTextSize = a.getDimension(R.styleable.BondDetailView_min_text_size, 20.toFloat())
        labelDetailGap = a.getDimension(R.styleable.BondDetailView_label_detail_gap, 5.toFloat())

        detailTextSize = a.getDimension(R.styleable.BondDetailView_detail_text_size, 20.toFloat())

        labelTextColor = a.getColor(R.styleable.BondDetailView_label_text_color, Color.BLACK)
        detailTextColor = a.getColor(R.styleable.BondDetailView_detail_text_color, Color.BLACK)

        itemHeight = a.getDimension(R.styleable.BondDetailView_item_height, 40.toFloat())
        itemHorizontalGap = a.getDimension(R.styleable.BondDetailView_item_horizontal_gap, 40.toFloat())

        // The TypedArray is recycled once every attribute has been read.
        a.recycle()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        paint.strokeWidth = 0f
        paint.style = Paint.Style.FILL_AND_STROKE

        // Rows = label count rounded up over two; e.g. 5 labels give 3 rows: indices 0–2 on the
        // left and 3–4 on the right, with index 5 missing, so that right cell draws "--" for both
        // label and value via getOrNull.
        val row = ((labelArray?.size ?: 0) + 1) / 2
        // Example: width 400, paddings 10 and gap 40 give (400 − 20 − 40) / 2 = 170, so left cells
        // span 10–180 and right cells 220–390.
        val itemWidth = (width - paddingLeft - paddingRight - itemHorizontalGap) / 2
        (0 until row).forEach {
            rect.set(
                    paddingLeft,
                    (paddingTop + itemHeight * it).toInt(),
                    (paddingLeft + itemWidth).toInt(),
                    (paddingTop + itemHeight * it + itemHeight).toInt()
            )
            drawItem(
                    canvas,
                    labelArray?.get(it) ?: "--",
                    detailArray?.get(it) ?: "--",
                    rect,
                    labelTextSize,
                    detailTextSize,
                    labelTextColor,
                    detailColorArray?.get(it) ?: detailTextColor
            )
            // right side
            rect.set(
                    (paddingLeft + itemWidth + itemHorizontalGap).toInt(),
                    (paddingTop + itemHeight * it).toInt(),
                    width - paddingRight,
                    (paddingTop + itemHeight * it + itemHeight).toInt()
            )
            drawItem(
                    canvas,
                    labelArray?.getOrNull(it + row) ?: "--",
                    detailArray?.getOrNull(it + row) ?: "--",
                    rect,
                    labelTextSize,
                    detailTextSize,
                    labelTextColor,
                    detailColorArray?.getOrNull(it + row) ?: detailTextColor
            )
        }
    }

    private fun drawItem(
            canvas: Canvas,
            label: CharSequence,
            detail: String,
            rect: Rect,
            labelSize: Float,
            detailSize: Float,
            leftColor: Int,
            rightColor: Int
    ) {
        var lbSize = labelSize
        var dtSize = detailSize
        val labelStr = label.toString()
        paint.textSize = lbSize
        var labelBound = CanvasTextUtil.measureTextBounds(paint, labelStr)
        var labelWidth = labelBound.width()
        var labelHeight = labelBound.height()
        // Shrinks one pixel at a time while the text is taller than the cell, and stops once the
        // size drops below minTextSize.
        while (labelHeight > rect.height()) {
            lbSize -= 1f
            if (lbSize < minTextSize) break
            paint.textSize = lbSize
            labelBound = CanvasTextUtil.measureTextBounds(paint, labelStr)
            labelWidth = labelBound.width()
            labelHeight = labelBound.height()
        }

        paint.textSize = dtSize
        var detailBound = CanvasTextUtil.measureTextBounds(paint, detail)
        var detailWidth = detailBound.width()
        var detailHeight = detailBound.height()
        while (detailHeight > rect.height()) {
            dtSize -= 1f
            if (dtSize < minTextSize) break
            paint.textSize = dtSize
            detailBound = CanvasTextUtil.measureTextBounds(paint, detail)
            detailWidth = detailBound.width()
            detailHeight = detailBound.height()
        }

        // Only the value shrinks to fit label, gap and value into the cell width.
        while (labelWidth + labelDetailGap + detailWidth > rect.width()) {
            dtSize -= 1f
            if (dtSize < minTextSize) break
            paint.textSize = dtSize
            detailBound = CanvasTextUtil.measureTextBounds(paint, detail)
            detailWidth = detailBound.width()
        }

        // draw label
        paint.textAlign = Paint.Align.LEFT
        paint.color = leftColor
        // The shared paint was last sized for the value, so the label size is restored and the
        // label measured again.
        paint.textSize = lbSize
        labelBound = CanvasTextUtil.measureTextBounds(paint, labelStr)
        // Centers the text bounds vertically; e.g. cell top 0, height 40, bounds height 20 and top
        // −16 put the baseline at 0 + 10 + 16 = 26.
        canvas.drawText(
                labelStr,
                rect.left.toFloat(),
                rect.top + (rect.height() - labelBound.height()) / 2f - labelBound.top,
                paint
        )
        // draw detail
        paint.textAlign = Paint.Align.RIGHT
        paint.color = rightColor
        paint.textSize = dtSize
        detailBound = CanvasTextUtil.measureTextBounds(paint, detail)

        canvas.drawText(
                detail,
                rect.right.toFloat(),
                rect.top + (rect.height() - detailBound.height()) / 2f - detailBound.top,
                paint
        )
    }

    /**
     * Width is the spec size in any mode; height = rows × itemHeight + vertical padding, e.g. 3 ×
     * 40 = 120 with no padding.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val w = View.MeasureSpec.getSize(widthMeasureSpec)
        val row = ((labelArray?.size ?: 0) + 1) / 2
        setMeasuredDimension(w, (row * itemHeight).toInt() + paddingTop + paddingBottom)
    }
}
