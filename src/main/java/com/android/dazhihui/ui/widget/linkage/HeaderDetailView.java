/*
 * Draws one row of name/value pairs from a DetailData, splitting the padded width into equal
 * columns with the name in normal type and the bold value after it. Before drawing, onDraw shrinks
 * the text one pixel at a time from the font15 size until every column could hold the widest pair.
 * If no size above zero fits, nothing is drawn. Paint and gaps are created lazily on the first
 * draw that has data.
 */
package com.android.dazhihui.ui.widget.linkage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.android.dazhihui.R;
import com.android.dazhihui.TypefaceManager;
import com.android.dazhihui.util.CanvasTextUtil;

public class HeaderDetailView extends View {

    private DetailData data;

    private Paint paint;
    private int maxTextSize;
    private int labelGap;
    private int groupGap;

    public HeaderDetailView(Context context) {
        super(context);
    }

    public HeaderDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeaderDetailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setDisplayData(DetailData data) {
        this.data = data;
        postInvalidate();
    }

    /**
     * Width of one pair as drawn: the name in the default typeface, then labelGap, then the value
     * in the bold typeface. It leaves the paint bold at the given size.
     */
    private int measureItemWidth(String name, String value, int size) {
        paint.setTextSize(size);
        paint.setTypeface(Typeface.DEFAULT);
        Rect b1 = CanvasTextUtil.measureTextBounds(paint, name);
        TypefaceManager.getInstance().applyBoldTypeface(paint);
        Rect b2 = CanvasTextUtil.measureTextBounds(paint, value);
        return b1.width() + labelGap + b2.width();
    }

    /**
     * Sizes every column to the widest pair because the columns are equal. Three pairs whose
     * widest is 100 px, with groupGap 16, need 3*100 + 2*16 = 332 px.
     */
    private int measureTotalWidth(String[] names, String[] values, int size) {
        int l = 0;
        for (int i = 0; i < names.length; i++) {
            if (i == 0) {
                l = measureItemWidth(names[i], values[i], size);
            } else {
                int l1 = measureItemWidth(names[i], values[i], size);
                l = Math.max(l1, l);
            }
        }
        return l * names.length + (names.length - 1) * groupGap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Returning on zero names also keeps the column-width division below from dividing by
        // zero.
        if (data == null || data.names.length == 0) return;

        if (paint == null) {
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            maxTextSize = getResources().getDimensionPixelSize(R.dimen.font15);
            labelGap = getResources().getDimensionPixelSize(R.dimen.dip5);
            groupGap = getResources().getDimensionPixelSize(R.dimen.dip8);
        }

        final int paddingStart = getPaddingLeft();
        final int paddingEnd = getPaddingRight();
        final int width = getWidth();
        final int height = getHeight();
        final int paddingTop = getPaddingTop();
        final int paddingBottom = getPaddingBottom();

        int size = maxTextSize;
        // Each measurement sets the paint's size itself, so after the loop the paint holds the
        // size that fit.
        while (measureTotalWidth(data.names, data.values, size) + paddingStart + paddingEnd > width) {
            size--;
            if (size <= 0) return;
            paint.setTextSize(size);
        }

        final int groupWidth = (width - paddingStart - paddingEnd) / data.names.length;
        for (int i = 0; i < data.names.length; i++) {
            int baseX = paddingStart + groupWidth * i;
            paint.setTypeface(Typeface.DEFAULT);
            paint.setColor(data.nameColors[i]);
            Rect bounds = CanvasTextUtil.measureTextBounds(paint, data.names[i]);
            // Centres the name's ink bounds in the padded height. With 40 px inner height and
            // bounds from -12 to 3, the baseline sits 12.5 + 12 = 24.5 px below the top padding.
            canvas.drawText(data.names[i], baseX, paddingTop + (height - paddingTop - paddingBottom - bounds.height()) / 2f - bounds.top, paint);
            baseX += bounds.width() + labelGap;
            TypefaceManager.getInstance().applyBoldTypeface(paint);// 必须在getTextBounds()之前
            paint.setColor(data.valueColors[i]);
            Rect boundsVal = CanvasTextUtil.measureTextBounds(paint, data.values[i]);
            canvas.drawText(data.values[i], baseX, paddingTop + (height - paddingTop - paddingBottom - boundsVal.height()) / 2f - boundsVal.top, paint);
        }
    }

    /**
     * Parallel arrays indexed like names. The constructor only sizes values and the colour arrays,
     * so values start null and colours start at zero until they are set.
     */
    public static class DetailData {
        public final String[] names;
        public final String[] values;
        public final int[] nameColors;
        public final int[] valueColors;

        public DetailData(String[] names) {
            this.names = names;
            this.values = new String[names.length];
            nameColors = new int[names.length];
            valueColors = new int[names.length];
        }
    }
}
