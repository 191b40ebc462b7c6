/*
 * Draws the moving-average legend strip for a KlineView: an "MA" tag at the left, then one
 * coloured "period:value" entry for each average, all on one line. The view keeps no data of its
 * own. Each draw pulls the averages, colours, periods, data model and selected bar from the holder
 * given to setHolder, and nothing is drawn until a holder is set.
 */
package com.android.dazhihui.ui.delegate.newtrade.captialanal.widge.kline_widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.widget.stockchart.NumberFormatter;
import com.android.dazhihui.util.QuoteFormatter;

/**
 * 均线区域
 */

public class KlineAverageView extends View {
    protected Paint paint;
    private KlineView klineView;
    private StockVo dataModel; // 数据模型
    /**
     * Base text size from resources; each draw restarts from it before shrinking to fit.
     */
    private int textSize;
    private Rect textBounds = new Rect();

    public KlineAverageView(Context context) {
        super(context);
        initPaint();
    }

    // 初始化画笔
    protected void initPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textSize = getResources().getDimensionPixelSize(R.dimen.subMenuFontWidth);
        paint.setTextSize(textSize);
        getResources().getDimensionPixelSize(R.dimen.dip10);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The canvas is saved and restored around the legend so no canvas state leaks out of this
        // draw.
        canvas.save();
        if (klineView != null) {
            drawAverages(canvas);
        }
        canvas.restore();
    }

    public void setHolder(KlineView view) {
        this.klineView = view;
    }

    public KlineAverageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public KlineAverageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    // 绘制均线
    private void drawAverages(Canvas canvas) {
        // Shows the bar under the cursor, found as screenIndex plus the model's K-line offset, or
        // the last bar when screenIndex is -1; in both cases the index is clamped to the last row
        // of avgPrice.
        long[][] avgPrice = klineView.getAvgPrice();
        int[] avgsColors = klineView.getAvgsColors();
        int[] mAs = klineView.getMAs();
        dataModel = klineView.getDataModel();
        if (avgPrice == null || dataModel == null) {
            return;
        }
        int index = avgPrice.length - 1;
        if (klineView.getScreenIndex() != -1) {
            index = klineView.getScreenIndex() + dataModel.getKLineOffset();
        }
        if (index > avgPrice.length - 1) {
            index = avgPrice.length - 1;
        }
        long[] averages = avgPrice[index];
        int width = getWidth();
        int maCount = mAs.length;
        paint.getTextBounds("MA", 0, 2, textBounds);
        double width2 = textBounds.width();
        // The tag area is 1.5 times the "MA" width and the rest is split evenly, e.g. width 600,
        // "MA" 20 px and 3 periods give averageW 30 and divideSpace 190.
        int averageW = (int) (width2 * 1.5);
        int divideSpace = (width - averageW) / maCount;
        long mAMax = averages[0];
        // 均线的最大值
        for (int i = 0; i < averages.length; i++) {
            long ave = averages[i];
            if (mAMax < ave) {
                mAMax = ave;
            }
        }
        StringBuffer sb1 = new StringBuffer();
        // The text size is fitted against a sample entry made of a two-digit period and the
        // largest average, and is shrunk 2 px at a time until it is narrower than one column or
        // reaches 2.
        sb1.append("10:" + NumberFormatter.formatPrice((int) QuoteFormatter.roundByTenth(mAMax), dataModel.getmDecimalLen()));
        int rightTextSize = textSize;
        paint.setTypeface(Typeface.DEFAULT);
        paint.setFakeBoldText(false);
        paint.setTextSize(rightTextSize);
        paint.getTextBounds(sb1.toString(), 0, sb1.length(), textBounds);
        int rightTextWidth = textBounds.width();
        while (rightTextWidth >= divideSpace && rightTextSize > 2) {
            rightTextSize -= 2;
            paint.setTextSize(rightTextSize);
            paint.getTextBounds(sb1.toString(), 0, sb1.length(), textBounds);
            rightTextWidth = textBounds.width();
        }
        // Each entry is centre-aligned at the middle of its column, e.g. 30 + 95 + 2 = 127, then
        // 317 and 507 with the figures above.
        int left = (0 + averageW) + divideSpace / 2 + 2;
        StringBuffer sb;
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setColor(avgsColors[0]);
        // Top of the text, centred vertically; subtracting the ascent below turns it into a
        // baseline.
        float y = (getHeight() - 2 - rightTextSize) >> 1;
        canvas.drawText("MA", 2, y - paint.getFontMetrics().ascent, paint);
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < maCount; i++) {
            sb = new StringBuffer();
            // Too few bars for the period shows dashes, e.g. index 3 with MA5 gives 4 < 5 and
            // prints "5:--".
            if (index + 1 < mAs[i]) {
                sb.append(mAs[i] + ":--");
            } else {
                sb.append(mAs[i] + ":" + NumberFormatter.formatPrice((int) QuoteFormatter.roundByTenth(averages[i]), dataModel.getmDecimalLen()));
            }
            paint.setColor(avgsColors[i]);
            canvas.drawText(sb.toString(), left + (divideSpace * i), y - paint.getFontMetrics().ascent, paint);
        }
    }

}
