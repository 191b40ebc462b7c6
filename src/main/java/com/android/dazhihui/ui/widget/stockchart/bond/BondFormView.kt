/*
 * Draws a bordered table whose first column holds row labels and whose remaining data.columns
 * columns hold detail texts, with widths split in the ratio nameWeight to detailWeight. The
 * weights and an initial label set can come from XML attributes, and onMeasure fixes the height at
 * 30dp per label row. onDraw does nothing until both data and colorStyle are set; drawDetails then
 * works out the shared row and column sizes and hands them to drawLines and drawTexts. One paint
 * and one rect are shared: autoFitTextSize leaves the fitted text bounds in rect, and drawTexts
 * reads them right away to centre each text in its row.
 */
package com.android.dazhihui.ui.widget.stockchart.bond

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import com.android.dazhihui.R

class BondFormView : View {
    private val size: FormViewSize
    private val paint: Paint
    private val rect: Rect
    /**
     * Supplies the labels, detail texts, detail colours and column count, and must be non-null for
     * anything to be drawn.
     */
    var data: FormViewData? = null
    /**
     * Supplies the grid line colour, and must be non-null for anything to be drawn.
     */
    var colorStyle: IFormViewColor? = null
    /**
     * Relative width shares, so only their ratio matters: with 4 and 5 and two detail columns, the
     * name column gets 4/14 of the width.
     */
    private var nameWeight = 4
    private var detailWeight = 5

    constructor(context: Context) : super(context) {
        size = FormViewSize(getContext())
        paint = Paint(Paint.ANTI_ALIAS_FLAG)
        rect = Rect()
        this.nameWeight = 4
        this.detailWeight = 5
        // The attribute values replace the default weights, and an absent attribute falls back to
        // the same 4 and 5.
        readAttributes(null, 0)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        size = FormViewSize(getContext())
        paint = Paint(Paint.ANTI_ALIAS_FLAG)
        rect = Rect()
        nameWeight = 4
        detailWeight = 5
        readAttributes(attrs, 0)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        size = FormViewSize(getContext())
        paint = Paint(Paint.ANTI_ALIAS_FLAG)
        rect = Rect()
        nameWeight = 4
        detailWeight = 5
        readAttributes(attrs, defStyle)
    }

    private fun autoFitTextSize(height: Float, width: Int, text: String, size: Float) {
        var size = size
        paint.textSize = size
        paint.getTextBounds(text, 0, text.length, rect)
        // Shrinks the paint size one pixel at a time until the text fits both the row height and
        // the column width, leaving the final bounds in rect for the caller.
        while (rect.height() > height || rect.width() > width) {
            --size
            paint.textSize = size
            paint.getTextBounds(text, 0, text.length, rect)
        }
    }

    private fun drawDetails(canvas: Canvas, data: FormViewData, color: IFormViewColor) {
        if (data.invalid) {
            return
        }
        // Example: weights 4 and 5 with 2 columns give 14 parts, and a width of 700 gives
        // nameWidth 200 and detailWidth 250.
        val total = nameWeight + detailWeight * data.columns
        if (total <= 0) {
            return
        }
        val rows = data.labels.size
        // Float division; the stroke width is taken off once so that the bottom line stays inside
        // the view.
        val rowHeight = (height - size.lineStroke) / rows
        // Multiplying before dividing keeps integer precision, so 4 * 700 / 14 = 200.
        val nameWidth = nameWeight * width / total
        val detailWidth = detailWeight * width / total
        drawLines(color, rows, canvas, rowHeight, nameWidth, detailWidth, data.columns)
        drawTexts(data, rows, rowHeight, nameWidth, canvas, detailWidth)
    }

    private fun drawLines(color: IFormViewColor, rows: Int, canvas: Canvas, rowHeight: Float, nameWidth: Int, detailWidth: Int, columns: Int) {
        val paint = paint
        paint.style = Paint.Style.STROKE
        paint.color = color.lineColor
        paint.strokeWidth = size.lineStroke
        var i = 0
        // Draws rows + 1 horizontal lines, so that each row has a top and a bottom border.
        while (i <= rows) {
            canvas.drawLine(size.lineStroke, size.lineStroke + rowHeight * i, width - size.lineStroke, size.lineStroke + rowHeight * i, paint)
            ++i
        }
        canvas.drawLine(size.lineStroke, size.lineStroke, size.lineStroke, height - size.lineStroke, paint)
        var j = 0
        // Draws columns + 1 vertical lines at nameWidth + j * detailWidth, each shifted left by
        // the stroke; in the 700-pixel example the last line is at x = 699.
        while (j <= columns) {
            val x = (nameWidth + j * detailWidth).toFloat()
            canvas.drawLine(x - size.lineStroke, size.lineStroke, x - size.lineStroke, height - size.lineStroke, paint)
            ++j
        }
    }

    private fun drawTexts(data: FormViewData, rows: Int, rowHeight: Float, nameWidth: Int, canvas: Canvas, detailWidth: Int) {
        val paint = paint
        paint.style = Paint.Style.FILL_AND_STROKE
        paint.setStrokeWidth(0f)
        paint.setColor(data.nameColor)
        paint.setTextAlign(Paint.Align.LEFT)
        for (i in 0..rows - 1) {
            val text = data.labels[i].toString()
            autoFitTextSize(rowHeight, nameWidth, text, size.titleTextSize)
            // The row top plus half the spare height gives the top of the text, and subtracting
            // rect.top (negative above the baseline) turns that into the baseline y.
            canvas.drawText(text, size.titleSpace, i * rowHeight + size.lineStroke + (rowHeight - rect.height()) / 2.0f - rect.top, paint)
        }
        paint.setTextAlign(Paint.Align.CENTER)
        // details and detailColors are both indexed by column first and row second.
        for (j in 0..data.columns - 1) {
            val array = data.details[j]
            for (n in 0..data.labels.size - 1) {
                val detail = array[n].getNonNullText()
                paint.setColor(data.detailColors[j][n])
                autoFitTextSize(rowHeight, detailWidth, detail, size.detailTextSize)
                // With CENTER alignment, x is the middle of column j, for example 200 + 250 * 1.5
                // = 575 for the second column.
                canvas.drawText(detail, nameWidth + detailWidth * (0.5f + j), n * rowHeight + size.lineStroke + (rowHeight - rect.height()) / 2.0f - rect.top, paint)
            }
        }
    }

    /**
     * 如果是`null`或者空字符串，返回默认值
     * @return 数据，或者"--"
     */
    private fun String?.getNonNullText(): String {
        // isEmpty is true for both null and "", so the !! is only reached on a non-empty string.
        return if (TextUtils.isEmpty(this)) "--" else this!!
    }

    private fun readAttributes(attrs: AttributeSet?, defStyle: Int) {
        // attrs is null when the view is built from code, so only the style defaults apply.
        val array = context.obtainStyledAttributes(attrs, R.styleable.BondFormView, defStyle, 0)
        val detailColumn = array.getInt(R.styleable.BondFormView_detail_column, 1)
        val labels = array.getTextArray(R.styleable.BondFormView_name_labels)
        // setType replaces data only when a label array is given; the weights are read either way.
        if (labels != null) {
            setType(detailColumn, labels)
        }
        nameWeight = array.getInt(R.styleable.BondFormView_name_weight, 4)
        detailWeight = array.getInt(R.styleable.BondFormView_detail_weight, 5)
        array.recycle()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val data = data
        if (data != null) {
            val colorStyle = colorStyle
            if (colorStyle != null) {
                drawDetails(canvas, data, colorStyle)
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val context = context
        val resources = context.resources
        // Unit 1 is TypedValue.COMPLEX_UNIT_DIP, so each row is 30dp.
        val height = TypedValue.applyDimension(1, 30.0f, resources.displayMetrics).toInt()
        val data = this.data
        val rowCount = data?.labels?.size ?: 0
        // The parent's height spec is ignored and the height is exactly rows × 30dp, which is 0
        // when no data is set.
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(rowCount * height, View.MeasureSpec.EXACTLY))
    }

    /**
     * Builds a new FormViewData from the labels and column count and replaces the current data
     * object.
     */
    fun setType(detailColumn: Int, names: Array<CharSequence>) {
        data = FormViewData(names, detailColumn)
    }
}
