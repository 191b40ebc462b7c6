/*
 * Draws a table of minute-level deal records: a header row of titles, then one row per record,
 * with horizontal rules between rows. onDraw reads the record list and decimal length from the
 * container's data model and calls drawDealTable, which returns the bottom edge of the last row.
 * When that edge differs from the current height, the view writes it into its LinearLayout params
 * and asks for a new layout so its height fits every row. setTheme picks the rule and text
 * colours, and the constructor applies the app's current theme.
 */
package com.android.dazhihui.ui.widget.stockchart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.android.dazhihui.AppConfig;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.LookFace;

import java.util.List;

class MinDealDetailsView extends View {
    private MinChartContainer chartContainer;
    /**
     * Each record is read by index: 0 is the time, 1 is formatted with decimalLength digits, 2 and
     * 5 are printed as plain integers, and 6 is a 1-based index into dealTypes.
     */
    private List<int[]> dealData;
    private String[] dealTypes;
    private int decimalLength;
    private Paint.FontMetricsInt fontMetrics;
    private int horizontalPadding;
    private int lineColor;
    private Paint paint;
    private int rowHeight;
    private Rect textBounds;
    private LookFace theme;
    private String[] titles;
    private int viewHeight;
    private int viewWidth;
    private int whiteThemeColor;
    private int textColor;
    private int headerTextSize;
    private int smallTextSize;
    private int columnOffset;

    public MinDealDetailsView(Context context) {
        this(context, null, 0);
    }

    public MinDealDetailsView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public MinDealDetailsView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.textBounds = new Rect();
        // Only a starting value, since setTheme at the end of the constructor replaces lineColor.
        this.lineColor = -7829368;
        this.decimalLength = 2;
        this.titles = getResources().getStringArray(R.array.minute_deals_item);
        getResources().getStringArray(R.array.minute_index_item);
        this.dealTypes = getResources().getStringArray(R.array.minute_deals_type);
        this.rowHeight = getResources().getDimensionPixelOffset(R.dimen.dip45);
        this.horizontalPadding = getResources().getDimensionPixelOffset(R.dimen.dip5);
        this.smallTextSize = getResources().getDimensionPixelSize(R.dimen.dip12);
        this.headerTextSize = getResources().getDimensionPixelSize(R.dimen.dip15);
        this.columnOffset = getResources().getDimensionPixelSize(R.dimen.dip35);
        setTheme(AppConfig.getInstance().getLookFace());
    }

    /**
     * Returns the y of the last rule, which is rowHeight times (records + 1); for example,
     * rowHeight 90 with 3 records gives 360.
     */
    public int drawDealTable(Canvas canvas) {
        int viewWidth = this.viewWidth;
        int centerX = viewWidth / 2;
        this.paint.setStrokeWidth(1.0f);
        this.paint.setTextSize((float) this.headerTextSize);
        this.paint.setColor(this.lineColor);
        canvas.drawLine(0.0f, (float) 0, (float) viewWidth, (float) 0, this.paint);
        this.paint.setTextAlign(Paint.Align.LEFT);
        this.fontMetrics = this.paint.getFontMetricsInt();
        this.paint.setColor(this.textColor);
        this.paint.getTextBounds(this.titles[0], 0, this.titles[0].length(), this.textBounds);
        // Centres the header text vertically: the baseline is half the leftover row height minus
        // the ascent, which is negative. For example, row 90, text height 30 and ascent -28 give
        // 30 + 28 = 58. Every header title uses the bounds measured for titles[0].
        canvas.drawText(this.titles[0], (float) this.horizontalPadding, (float) (((this.rowHeight - this.textBounds.height()) / 2) - this.fontMetrics.ascent), this.paint);
        this.paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(this.titles[2], (float) centerX, (float) (((this.rowHeight - this.textBounds.height()) / 2) - this.fontMetrics.ascent), this.paint);
        // Columns 1 and 3 sit 2*columnOffset to the left and right of the centre column, so all
        // three middle columns move with the view width.
        canvas.drawText(this.titles[1], (float) (centerX - (this.columnOffset * 2)), (float) (((this.rowHeight - this.textBounds.height()) / 2) - this.fontMetrics.ascent), this.paint);
        canvas.drawText(this.titles[3], (float) ((this.columnOffset * 2) + centerX), (float) (((this.rowHeight - this.textBounds.height()) / 2) - this.fontMetrics.ascent), this.paint);
        this.paint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(this.titles[4], (float) (viewWidth - this.horizontalPadding), (float) (((this.rowHeight - this.textBounds.height()) / 2) - this.fontMetrics.ascent), this.paint);
        int y = this.rowHeight;
        this.paint.setColor(this.lineColor);
        canvas.drawLine(0.0f, (float) y, (float) viewWidth, (float) y, this.paint);
        this.paint.setTextSize((float) this.smallTextSize);
        // dealData must be non-null here, which onDraw checks before calling.
        for (int i = 0; i < this.dealData.size(); i++) {
            this.paint.setTextAlign(Paint.Align.LEFT);
            this.fontMetrics = this.paint.getFontMetricsInt();
            this.paint.setColor(this.textColor);
            // Row text is centred using the text size as its height: the baseline is y +
            // (rowHeight - smallTextSize)/2 + smallTextSize.
            canvas.drawText(NumberFormatter.formatTime((long) this.dealData.get(i)[0]), (float) this.horizontalPadding, (float) (((this.rowHeight - this.smallTextSize) / 2) + y + this.smallTextSize), this.paint);
            this.paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(new StringBuilder(String.valueOf(this.dealData.get(i)[2])).toString(), (float) centerX, (float) (((this.rowHeight - this.smallTextSize) / 2) + y + this.smallTextSize), this.paint);
            canvas.drawText(new StringBuilder(String.valueOf(NumberFormatter.formatDecimal(this.dealData.get(i)[1], this.decimalLength))).toString(), (float) (centerX - (this.columnOffset * 2)), (float) (((this.rowHeight - this.smallTextSize) / 2) + y + this.smallTextSize), this.paint);
            canvas.drawText(new StringBuilder(String.valueOf(this.dealData.get(i)[5])).toString(), (float) ((this.columnOffset * 2) + centerX), (float) (((this.rowHeight - this.smallTextSize) / 2) + y + this.smallTextSize), this.paint);
            this.paint.setTextAlign(Paint.Align.RIGHT);
            // The colour is reset to textColor at the start of each row, so the type label only
            // gets a different colour under the WHITE theme.
            if (this.theme == LookFace.WHITE) {
                this.paint.setColor(this.whiteThemeColor);
            }
            // The value at index 6 must be between 1 and dealTypes.length, or the array lookup
            // throws.
            canvas.drawText(this.dealTypes[this.dealData.get(i)[6] - 1], (float) (viewWidth - this.horizontalPadding), (float) (((this.rowHeight - this.smallTextSize) / 2) + y + this.smallTextSize), this.paint);
            y += this.rowHeight;
            this.paint.setColor(this.lineColor);
            canvas.drawLine(0.0f, (float) y, (float) viewWidth, (float) y, this.paint);
        }
        return y;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // setChartContainer must have been called before the first draw. If the model is null, the
        // previously read records are drawn again.
        StockVo stock = this.chartContainer.getHolder().getDataModel();
        if (stock != null) {
            this.dealData = stock.getMinDealData();
            this.decimalLength = stock.getmDecimalLen();
        }
        if (this.dealData != null && this.dealData.size() != 0) {
            int height = drawDealTable(canvas);
            // Resize the view to fit the drawn table
            if (height != this.viewHeight) {
                this.viewHeight = height;
                ((LinearLayout.LayoutParams) getLayoutParams()).height = this.viewHeight;
                requestLayout();
            }
        }
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldW, int oldH) {
        super.onSizeChanged(width, height, oldW, oldH);
        // The stored width sets the centre column and the right-aligned edge used in
        // drawDealTable.
        this.viewWidth = width;
        this.viewHeight = height;
    }

    public void setChartContainer(MinChartContainer chartContainer) {
        this.chartContainer = chartContainer;
    }

    public void setTheme(LookFace theme) {
        this.theme = theme;
        // Any theme other than BLACK takes the second branch. whiteThemeColor is set only there,
        // because drawDealTable reads it only under WHITE.
        if (theme == LookFace.BLACK) {
            this.lineColor = -12961221;
            this.textColor = getResources().getColor(R.color.gray);
        } else {
            this.textColor = -14540254;
            this.lineColor = -2697514;
            this.whiteThemeColor = -10066330;
        }
        // postInvalidate lets a theme change be applied from a thread other than the UI thread and
        // schedules a redraw with the new colours.
        postInvalidate();
    }
}
