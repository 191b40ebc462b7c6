/*
 * Draws two rows at the side of the minute chart, each a fixed limit-up or limit-down label with
 * the stock's value beside it. The values come from the data model of the MinChartContainer given
 * through setHolder, and nothing is drawn until that container is set. With no model, both values
 * show "--" in white; real values use the theme's rise and fall colours, which applyTheme sets
 * before triggering a redraw.
 */
package com.android.dazhihui.ui.widget.stockchart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.android.dazhihui.AppConfig;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.LookFace;

/**
 * 分时左侧边框涨跌停显示
 */
public class MinChartTRView extends View {

    private MinChartContainer container;
    private int fallColor; //跌停
    private int riseColor;//涨停
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect textBounds = new Rect();
    /**
     * Serves both as the left margin and as the gap between a label and its value.
     */
    private int textPadding;
    private int textSize;
    private int titleColor;
    public MinChartTRView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initResources();
    }

    public MinChartTRView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initResources();
    }

    private void initResources() {
        textSize = getResources().getDimensionPixelSize(R.dimen.tlineMin);
        textPadding = getResources().getDimensionPixelOffset(R.dimen.dip10);
        applyTheme(AppConfig.getInstance().getLookFace());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        if (null == container) {
            canvas.restore();
            return;
        }
        String highMax = "涨停:";
        String highLow = "跌停:";

        // The height left after two text lines is split into three equal gaps. With height 100 and
        // textSize 20, rowHeight is 20, so the first row's top sits at 20 and the second row's top
        // at 2 * 20 + 20 = 60.
        int rowHeight = (getHeight() - textSize * 2) / 3;
        paint.setTextSize(textSize);
        paint.setColor(titleColor);
        paint.setTextAlign(Paint.Align.LEFT);
        // The ascent is negative, so a baseline of rowHeight − top places the text's top at
        // rowHeight.
        int top = (int) paint.getFontMetrics().ascent;

        canvas.drawText(highMax, (float) textPadding, (float) (rowHeight - top), paint);
        canvas.drawText(highLow, (float) textPadding, (float) ((rowHeight * 2) + textSize - top), paint);


        // The label is three characters long, so this measures the whole label; both labels have
        // the same length.
        paint.getTextBounds(highMax, 0, 3, textBounds);

        // Values start at padding + label width + padding, so both value columns line up.
        int valueStartX = this.textPadding + (textBounds.width() + this.textPadding);


        StockVo stock = container.getDataModel();

        String newHighMax = "--";
        String newHighLow = "--";
        if (null != stock) {
            newHighMax = stock.getRiseLimit();
            newHighLow = stock.getDownLimit();
        }
        // The "--" placeholder is drawn in white; a real value uses the rise colour.
        if (newHighMax.equals("--")) {
            paint.setColor(getResources().getColor(R.color.white));
        } else {
            paint.setColor(this.riseColor);
        }
        canvas.drawText(newHighMax, (float)valueStartX, (float) (rowHeight - top), paint);

        if (newHighLow.equals("--")) {
            paint.setColor(getResources().getColor(R.color.white));
        } else {
            paint.setColor(this.fallColor);
        }
        canvas.drawText(newHighLow, (float)valueStartX, (float) ((rowHeight * 2) + textSize - top),
                paint);
        canvas.restore();
    }

    public void setHolder(MinChartContainer container) {
        this.container = container;
    }

    /**
     * Each theme loads its own title, rise and fall colours from resources, then postInvalidate
     * queues a redraw.
     */
    public void applyTheme(LookFace theme) {
        if (theme == LookFace.BLACK) {
            this.titleColor = getResources().getColor(R.color.gray);
            this.riseColor = getResources().getColor(R.color.minute_default_zd_color);
            this.fallColor = getResources().getColor(R.color.minute_default_zt_color);
        } else {
            this.titleColor = getResources().getColor(R.color.minute_white_top_text);
            this.riseColor = getResources().getColor(R.color.minute_white_zd_color);
            this.fallColor = getResources().getColor(R.color.minute_white_zt_color);
        }
        postInvalidate();
    }
}
