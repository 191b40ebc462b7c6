/*
 * Draws one row of label/value pairs. Labels come from one of four string arrays picked by type.
 * Values and their colours come from setData, or from typeValues and typeColors when type is 3.
 * onDraw lays out against the size stored by onSizeChanged: it shrinks the font in 2 px steps
 * until the row fits, then spreads the leftover width evenly. Neither setData nor setType triggers
 * a redraw.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.android.dazhihui.R;
import com.android.dazhihui.util.DrawUtils;

import java.util.ArrayList;

public class MinuteDetailCtrl extends View {

    private int width;

    private int height;

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private String[] minuteLabels = null;

    private String[] fundLabels = null;

    private String[] fundLabelsAlt = null;

    private String[] minuteLabelsTwo = null;

    private String[] labels;

    private ArrayList<String> values;

    private ArrayList<Integer> colors;

    private ArrayList<String> dataValues = new ArrayList<String>();

    private ArrayList<Integer> dataColors = null;

    private ArrayList<String> typeValues = new ArrayList<String>();

    private ArrayList<Integer> typeColors = null;

    private int maxHeight;

    /**
     * Text size in pixels; onDraw lowers it and keeps it, so each draw starts from the size the
     * last one settled on.
     */
    private int fontWidth;

    private Context context;

    // 0: minute labels, 1: fund labels, 2: alternate fund labels, 3: second minute labels
    private int type = 0;

    public MinuteDetailCtrl(Context context) {
        this(context, null, 0);
    }

    public MinuteDetailCtrl(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MinuteDetailCtrl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        Resources r = context.getResources();
        maxHeight = r.getDimensionPixelSize(R.dimen.dip35);
        fontWidth = r.getDimensionPixelSize(R.dimen.subMenuFontWidth);
        minuteLabels = r.getStringArray(R.array.minutectrl_label);
        fundLabels = r.getStringArray(R.array.fundline_laber);
        fundLabelsAlt = r.getStringArray(R.array.fundline_laber1);
        minuteLabelsTwo = r.getStringArray(R.array.minutectrl_label_two);
    }

    /**
     * Keeps the caller's lists rather than copies, and does not invalidate the view.
     */
    public void setData(ArrayList<String> slist, ArrayList<Integer> clist) {
        dataValues = slist;
        dataColors = clist;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        values = dataValues;
        colors = dataColors;
        if (type == 1) {
            labels = fundLabels;
        } else if (type == 2) {
            labels = fundLabelsAlt;
        } else if (type == 3) {
            labels = minuteLabelsTwo;
            values = typeValues;
            colors = typeColors;
        } else if (type == 0) {
            labels = minuteLabels;
        }
        if (values == null || colors == null)
            return;
        // Types 0 and 3 draw the first five pairs, types 1 and 2 draw all values; labels needs at
        // least as many entries as count.
        int count = 5;
        if (type == 2 || type == 1)
            count = values.size();
        int totalWidth = 0;
        // Shrink the font until all labels and values fit into the width
        do {
            // Each pair counts fontWidth per label character plus the measured width of the value.
            // The fit test reserves 2 px for each of the 2n+1 gaps; for example, width 600 with 5
            // values must fit in 578.
            totalWidth = 0;
            for (int i = 0; i < count; i++) {
                if (values != null)
                    totalWidth =
                            totalWidth + fontWidth * labels[i].length()
                                    + DrawUtils.getTextWidthAtSize(values.get(i), fontWidth);
            }
            fontWidth -= 2;
        } while (totalWidth > (width - (values.size() * 2 + 1) * 2));
        // The loop lowers the size once more after the pass that fit, so adding 2 back restores
        // the size that fit.
        fontWidth += 2;
        // The leftover width is split into 2n+1 gaps: one before the first label and one after
        // every label and value. For example, (600 - 500) / 11 = 9 px.
        int padding = (width - totalWidth) / (values.size() * 2 + 1);
        // Vertically centres a box fontWidth high.
        int top = (height - fontWidth) / 2;
        int left = padding;
        paint.setTextSize(fontWidth);

        for (int i = 0; i < count; i++) {
            // -1 is opaque white for the labels; each value uses its own colour.
            paint.setColor(-1);
            DrawUtils.drawTextWithPaint(labels[i], left, top, Paint.Align.LEFT, canvas, paint);
            left += labels[i].length() * fontWidth + padding;

            paint.setColor(colors.get(i));
            DrawUtils.drawTextWithPaint(values.get(i), left, top, Paint.Align.LEFT, canvas, paint);
            left += DrawUtils.getTextWidthAtSize(values.get(i), fontWidth) + padding;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width is always the spec size. Height is capped at dip35 unless the spec is exact; for
        // example, AT_MOST 200 with a 105 px cap gives 105.
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int mesuredHeight = heightSize;

        if (heightMode != MeasureSpec.EXACTLY) {
            mesuredHeight = Math.min(maxHeight, mesuredHeight);
        }
        setMeasuredDimension(widthSize, mesuredHeight);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // onDraw lays out against these values, and both stay 0 until the first size change.
        width = w;
        height = h;
    }

    /** 换肤后重画（标签为白字，底色由 setType / 所在页给定）。 */
    public void refreshTheme() {
        postInvalidate();
    }

    public void setType(int type) {
        // Only types 0 and 3 set a background; types 1 and 2 keep the background the view already
        // had.
        this.type = type;
        if (type == 3) {
            this.setBackgroundColor(context.getResources().getColor(R.color.kline_tech_text_bg));
        } else if (type == 0) {
            this.setBackgroundColor(context.getResources().getColor(R.color.menutem_bg_color));
        }
    }
}
