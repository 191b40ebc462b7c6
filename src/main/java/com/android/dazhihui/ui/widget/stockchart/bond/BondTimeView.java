/*
 * Draws a single row of text labels, each anchored at an x position with an alignment, in a view
 * forced to 15dp tall. setDisplay supplies the labels and triggers a redraw. A change of type,
 * stock or mode drops them, so nothing shows until new labels arrive. onDraw walks the labels in
 * array order, and drawItem shrinks each label's font to fit the height. drawItem also skips a
 * label that would start before the previous drawn label's right edge. DisplayItem.update derives
 * each label's left and right edges from x, width and alignment. The text color switches between
 * two values with the look face.
 */
package com.android.dazhihui.ui.widget.stockchart.bond;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.android.dazhihui.TypefaceManager;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.util.CanvasTextUtil;
import com.android.dazhihui.util.InteractionType;
import com.android.dazhihui.util.QueryScope;

public class BondTimeView extends BaseBondView {
    private DisplayItem[] items;
    private int textColor;
    private int textSize;

    public BondTimeView(Context context) {
        super(context);
    }

    public BondTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BondTimeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public BondTimeView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override // com.android.dazhihui.ui.widget.stockchart.bond.BaseBondView
    protected void init(Context context) {
        super.init(context);
        this.bottomLine = true;
        this.rightLine = true;
        this.leftLine = true;
        this.textColor = -11184811;
        // The unit 2 is COMPLEX_UNIT_SP, so the base size is 11sp in pixels; drawItem starts every
        // label from this size.
        this.textSize = (int) TypedValue.applyDimension(2, 11.0f, getResources().getDisplayMetrics());
    }

    @Override // com.android.dazhihui.ui.widget.stockchart.bond.BaseBondView
    public void onChangeType(InteractionType type) {
        // Dropping the labels before delegating keeps stale text from being drawn for the new
        // type; the same holds for stock and mode changes below.
        this.items = null;
        super.onChangeType(type);
    }

    @Override // com.android.dazhihui.ui.widget.stockchart.bond.BaseBondView
    public void onChangeStock(StockVo stock) {
        this.items = null;
        super.onChangeStock(stock);
    }

    @Override // com.android.dazhihui.ui.widget.stockchart.bond.BaseBondView
    public void onChangeMode(QueryScope scope) {
        this.items = null;
        super.onChangeMode(scope);
    }

    @Override // android.view.View
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.items != null && this.items.length != 0) {
            // The paint belongs to BaseBondView and is created here only when it is still null.
            if (paint == null) {
                paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            }
            TypefaceManager.getInstance().applyBoldTypeface(paint);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setStrokeWidth(0.0f);
            paint.setColor(this.textColor);
            // Starting at -1 lets a first label at x = 0 pass the test left > preRight. Each call
            // returns the right edge of the last drawn label, or the unchanged value when the
            // label is skipped.
            float right = -1.0f;
            for (DisplayItem item : this.items) {
                right = drawItem(item, canvas, paint, right);
            }
        }
    }

    // Shrinks the text until it fits the view height, then draws it unless it would overlap the previous item.
    private float drawItem(DisplayItem item, Canvas canvas, Paint textPaint, float preRight) {
        int size = this.textSize;
        String text = item.text;
        textPaint.setTextSize(size);
        // The size drops one pixel at a time, but the loop breaks before setting a size below a
        // third of the base. With a base of 33, sizes down to 11 are applied; at 10 the loop
        // stops, and the paint keeps 11 even if that is still too tall.
        while (CanvasTextUtil.measureTextBounds(textPaint, text).height() > getHeight()) {
            size--;
            if (size < this.textSize / 3) {
                break;
            }
            textPaint.setTextSize(size);
        }
        textPaint.setTextAlign(item.align);
        Rect bounds = CanvasTextUtil.measureTextBounds(textPaint, text);
        item.update(bounds.width());
        // This is the content width. Label x values are compared with it directly, with no left
        // padding offset.
        int width = (getWidth() - getPaddingLeft()) - getPaddingRight();
        if (item.align == Paint.Align.RIGHT) {
            // A right-aligned label is clamped to the width and always drawn, with no overlap
            // check. The edge it returns comes from update, which ran before the clamp.
            if (((float) width) < item.x) {
                item.x = (float) width;
            }
            // Subtracting bounds.top, which is negative above the baseline, centers the measured
            // text box vertically.
            canvas.drawText(item.text, item.x, ((getHeight() - bounds.height()) / 2.0f) - bounds.top, textPaint);
            return item.right;
        } else if (item.left > preRight && ((float) width) > item.right) {
            canvas.drawText(item.text, item.x, ((getHeight() - bounds.height()) / 2.0f) - bounds.top, textPaint);
            return item.right;
        } else if (item.align == Paint.Align.CENTER && item.x - bounds.width() > preRight) {
            textPaint.setTextAlign(Paint.Align.LEFT);
            item.left = item.x - bounds.width();
            item.right = item.x;
            canvas.drawText(item.text, item.left, ((getHeight() - bounds.height()) / 2.0f) - bounds.top, textPaint);
            return item.right;
        } else {
            // The label is skipped, and the previous edge is kept for the next label's overlap
            // test.
            return preRight;
        }
    }

    @Override // android.view.View
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is always forced to exactly 15dp.
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15.0f, getResources().getDisplayMetrics()), View.MeasureSpec.EXACTLY));
    }

    /**
     * The array is kept, not copied. drawItem writes left, right and the clamped x back into these
     * objects.
     */
    public void setDisplay(DisplayItem[] items) {
        this.items = items;
        invalidate();
    }

    @Override
    public void changeLookFace(LookFace lookFace) {
        // WHITE gets one color and every other face the other; postInvalidate lets this be called
        // from a non-UI thread.
        if (lookFace == LookFace.WHITE) {
            this.textColor = -11184811;
        } else {
            this.textColor = -9734521;
        }
        postInvalidate();
    }

    /**
     * The caller sets text, align and x. left and right are computed by update during drawing and
     * feed the overlap test.
     */
    public static class DisplayItem {
        private float left;
        private float right;
        public String text = "";
        public Paint.Align align = Paint.Align.LEFT;
        public float x;

        /**
         * For example, with x = 100 and width 40, LEFT gives 100 to 140, CENTER gives 80 to 120,
         * and RIGHT gives 60 to 100.
         */
        private void update(int width) {
            if (this.align == Paint.Align.LEFT) {
                this.left = this.x;
                this.right = this.x + ((float) width);
            } else if (this.align == Paint.Align.CENTER) {
                this.left = this.x - (((float) width) / 2.0f);
                this.right = this.x + (((float) width) / 2.0f);
            } else if (this.align == Paint.Align.RIGHT) {
                this.left = this.x - ((float) width);
                this.right = this.x;
            }
        }
    }
}
