/*
 * Draws the list panel shown under a minute chart as a custom View painted directly on a Canvas,
 * and turns taps on it into navigation. The stockType set from outside picks one of five drawing
 * routines in onDraw and the matching hit-test branch in onTouchEvent; each branch assumes a stack
 * of title, header and data rows of known heights. Rows come from setStockData and setPlateData,
 * contribution items from setMaxContrs and setMinContrs, and CDR/GDR rows from the holder's
 * StockVo. Each routine returns the bottom it reached, and onDraw resizes the view to that height.
 */
package com.android.dazhihui.ui.widget.stockchart;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.android.dazhihui.AppConfig;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.model.stock.ContributeItem;
import com.android.dazhihui.ui.model.stock.MarketManager;
import com.android.dazhihui.ui.model.stock.MarketVo;
import com.android.dazhihui.ui.model.stock.Stock3214Vo;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.stock.MarketListScreenActivity;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.DrawUtils;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.QuoteFormatter;
import com.android.dazhihui.util.StockNavigator;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * No per-row objects are kept: every row is painted from the current lists on each draw, and a tap
 * recomputes the touched row from its y coordinate. Width and height are filled by onSizeChanged
 * and rewritten by onDraw, so anything drawn before the first layout pass works with a width of
 * zero.
 */
public class MinChartListView extends View {
    /**
     * Scratch metrics refreshed from the paint before text is placed. Its ascent is negative, so
     * subtracting it moves a baseline down until the top of the text sits at the computed y.
     */
    private Paint.FontMetricsInt fontMetrics;
    private int headerBackgroundColor;
    private int headerHeight;
    private int height;
    private MinChartContainer holder;
    private Vector<ContributeItem> maxContribs;
    private Vector<ContributeItem> minContribs;
    /**
     * Starts at 15, but the three-argument constructor, which both other constructors reach,
     * replaces it with the dip8 dimension before any draw.
     */
    private int padding = 15;
    /**
     * Rows for the second table of the TYPE_FUND layout, and no other layout reads it. onDraw
     * skips drawing for TYPE_FUND when both this list and stockList are null.
     */
    private List<TableLayoutGroup.TableRow2> plateList;
    /**
     * Selects both the drawing routine in onDraw and the hit-test branch in onTouchEvent. A value
     * matching none of the TYPE_ constants draws nothing, ignores taps and leaves the stored
     * height unchanged.
     */
    private int stockType;
    private List<TableLayoutGroup.TableRow2> stockList;
    private int width;
    /**
     * Holds padding plus the fitted contribution text size and is written only by drawFundSection.
     * onTouchEvent uses contribRowHeight + padding as the contribution row pitch, so a tap before
     * the first TYPE_FUND draw divides by padding alone.
     */
    private int contribRowHeight = 0;
    /**
     * Headers of the contribution table. Index 0 heads both name columns, 1 the left rise column,
     * 2 the right rise column, and 3 both point columns.
     */
    private String[] columnTitles = {"名称", "涨幅", "跌幅", "点数"};
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused by every getTextBounds call. Each caller reads it right after filling it, because the
     * next measurement overwrites it.
     */
    private Rect textBounds = new Rect();
    private int gridLineColor = -7829368;
    private int titleColor;
    private int whiteThemeTextColor;
    private int accentColor;
    private int backgroundColor;
    private int headerTextColor;
    private int stockNameColor;
    private int stockCodeColor;
    /**
     * These initializers can call getResources() because Java runs field initializers after the
     * View super constructor returns. Header labels are read by position: the plate, US index and
     * sanban arrays need at least five entries, and the index, CDR and GDR arrays need at least
     * four.
     */
    private String[] plateLabels = getResources().getStringArray(R.array.minute_plate_item);
    private String[] indexLabels = getResources().getStringArray(R.array.minute_index_item);
    private String[] usIndexLabels = getResources().getStringArray(R.array.minute_us_index_item);
    private String[] sanbanIndexLabels = getResources().getStringArray(R.array.minute_sanban_index_item);
    private String[] cdrLabels = getResources().getStringArray(R.array.minute_cdr_item);
    private String[] gdrLabels = getResources().getStringArray(R.array.minute_gdr_item);
    /**
     * Both drawables are shared by several sections, so every use calls setBounds first; a
     * Drawable draws at its last bounds. applyTheme replaces arrowIcon, while pointIcon stays
     * fixed.
     */
    private Drawable pointIcon = getResources().getDrawable(R.drawable.minute_index_point_big);
    private Drawable arrowIcon = getResources().getDrawable(R.drawable.minute_index_arrow);
    /**
     * Height of every data row. Outside the CDR/GDR and sanban layouts it is also the height of
     * the title and header rows, and onTouchEvent divides y by it to recover the row number.
     */
    private int itemHeight = getResources().getDimensionPixelOffset(R.dimen.dip45);
    private int marginLeft = getResources().getDimensionPixelOffset(R.dimen.dip5);
    private int smallTextSize = getResources().getDimensionPixelSize(R.dimen.dip12);
    /**
     * Starting size for the contribution table text. drawFundSection shrinks it in steps of 2
     * pixels and stores the size that fit, so later draws start from that smaller size and never
     * grow back.
     */
    private int titleTextSize = getResources().getDimensionPixelSize(R.dimen.dip12);
    private int headerTextSize = getResources().getDimensionPixelSize(R.dimen.dip15);
    private int contentTextSize = getResources().getDimensionPixelSize(R.dimen.dip17);
    private int subTextSize = getResources().getDimensionPixelSize(R.dimen.dip14);
    /**
     * Spacing unit for the two middle columns of the fund tables, which sit 1.5 times this
     * distance on either side of the view's centre.
     */
    private int columnOffset = getResources().getDimensionPixelSize(R.dimen.dip35);
    private int dividerWidth;
    private LookFace theme;
    /**
     * stockType codes compared by value in onDraw and onTouchEvent. TYPE_PLATE takes the int
     * default of 0. The fields are not final, so the comparisons use whatever values they hold at
     * call time.
     */
    public static int TYPE_PLATE;
    public static int TYPE_FUND = 1;
    public static int TYPE_US_INDEX = 3;
    public static int TYPE_INDEX = 7;
    public static int TYPE_CDR = 8;
    public static int TYPE_GDR = 10;
    public static int TYPE_SANBAN_INDEX = 11;

    public MinChartListView(Context context) {
        this(context, null, 0);
    }

    /**
     * Walks from holder to its holder and then to that holder's holder to reach an Activity. If
     * any link is null, it falls back to the root view's context. Several tap handlers start
     * activities through this method.
     */
    private Context getCurrentActivityContext() {
        MinChartContainer minChartContainer = this.holder;
        if (minChartContainer == null || minChartContainer.getHolder() == null || this.holder.getHolder().getHolder() == null || this.holder.getHolder().getHolder().getActivity() == null) {
            return getRootView().getContext();
        }
        return this.holder.getHolder().getHolder().getActivity();
    }

    /**
     * Draws the CDR or GDR related-securities table and returns its bottom. The title row and
     * header row are each headerHeight tall, followed by one itemHeight row per Stock3214Vo in the
     * holder's current StockVo. With no StockVo or an empty list it returns 2 * headerHeight, and
     * onTouchEvent maps taps using the same row heights.
     */
    public int drawCdrSection(Canvas canvas) {
        String title;
        String[] labels;
        int totalWidth = this.width;
        this.paint.setStrokeWidth(1.0f);
        // A filled bar dividerWidth * 3 wide and smallTextSize tall, centred vertically in the
        // title row. The title text starts just past it, at two margins plus dividerWidth * 5.
        Rect iconBounds = new Rect(this.marginLeft + 0, (this.headerHeight - this.smallTextSize) / 2, this.marginLeft + 0 + (this.dividerWidth * 3), (this.headerHeight + this.smallTextSize) / 2);
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setColor(this.headerBackgroundColor);
        canvas.drawRect(iconBounds, this.paint);
        this.paint.setTextSize(this.smallTextSize);
        this.paint.setColor(this.headerTextColor);
        this.paint.setTextAlign(Paint.Align.LEFT);
        // Only TYPE_GDR and TYPE_CDR choose labels and a title here. onDraw reaches this method
        // for just those two types, so any other caller hits the exception.
        if (this.stockType == TYPE_GDR) {
            labels = this.gdrLabels;
            title = "GDR关联证券";
        } else if (this.stockType != TYPE_CDR) {
            throw new RuntimeException("unexpected condition");
        } else {
            labels = this.cdrLabels;
            title = "CDR关联证券";
        }
        this.paint.getTextBounds(title, 0, title.length(), this.textBounds);
        this.fontMetrics = this.paint.getFontMetricsInt();
        canvas.drawText(title, (this.marginLeft * 2) + 0 + (this.dividerWidth * 5), ((this.headerHeight / 2) - (this.textBounds.height() / 2)) + 0 - this.fontMetrics.ascent - 3, this.paint);
        // startY is the top of the header row, just under the title. nameLength is a sixth of the
        // inner width: with width 720 and marginLeft 10 it is (720 - 20) / 6 = 116.
        int startY = this.headerHeight;
        int nameLength = (this.width - (this.marginLeft * 2)) / 6;
        this.paint.setTextSize(this.headerTextSize);
        this.paint.setColor(this.gridLineColor);
        canvas.drawLine(0.0f, startY, totalWidth, startY, this.paint);
        this.paint.setColor(this.backgroundColor);
        // Fills the header row, from x 1 to width - 1, with the background colour before its
        // labels are drawn over it.
        canvas.drawRect(1.0f, startY, getWidth() - 1, this.headerHeight + startY, this.paint);
        this.paint.setTextAlign(Paint.Align.LEFT);
        this.fontMetrics = this.paint.getFontMetricsInt();
        this.paint.setColor(this.headerTextColor);
        this.paint.getTextBounds(labels[0], 0, labels[0].length(), this.textBounds);
        canvas.drawText(labels[0], this.marginLeft, ((this.headerHeight - this.textBounds.height()) / 2) + startY - this.fontMetrics.ascent - 3, this.paint);
        this.paint.setTextAlign(Paint.Align.CENTER);
        // The three value columns share the width to the right of the name column. With the
        // numbers above, x = 126 and each cell is (720 - 10 - 126) / 3 = 194 wide, so labels 1 and
        // 2 centre at 223 and 417, and label 3 at 611 unless the shift below applies. Data rows
        // use the same x, so values line up under the labels.
        int x = nameLength + this.marginLeft;
        int cellWidth2 = ((this.width - this.marginLeft) - x) / 3;
        int x2 = x + (cellWidth2 / 2);
        canvas.drawText(labels[1], x2, ((this.headerHeight - this.textBounds.height()) / 2) + startY - this.fontMetrics.ascent - 3, this.paint);
        int x3 = x2 + cellWidth2;
        canvas.drawText(labels[2], x3, ((this.headerHeight - this.textBounds.height()) / 2) + startY - this.fontMetrics.ascent - 3, this.paint);
        int x4 = x3 + cellWidth2;
        this.paint.getTextBounds(labels[3], 0, labels[3].length(), this.textBounds);
        // Shift the last label left when it is wider than its cell
        if (cellWidth2 < this.textBounds.width()) {
            x4 += (cellWidth2 / 2) - (this.textBounds.width() / 2);
        }
        canvas.drawText(labels[3], x4, ((this.headerHeight - this.textBounds.height()) / 2) + startY - this.fontMetrics.ascent - 3, this.paint);
        int yTop = startY + this.headerHeight;
        // Rows come from the holder's StockVo rather than stockList, so setHolder must have been
        // called with a holder that has its own holder before this runs.
        StockVo currentStock = this.holder.getHolder().getStockVo();
        if (currentStock == null) {
            return yTop;
        }
        ArrayList<Stock3214Vo> stocks = currentStock.getStock3214List();
        if (stocks == null || stocks.size() == 0 || stocks.size() <= 0) {
            return yTop;
        }
        for (int i = 0; i < stocks.size(); i++) {
            this.paint.setTextAlign(Paint.Align.LEFT);
            this.fontMetrics = this.paint.getFontMetricsInt();
            int left = this.marginLeft;
            int nameLength2 = (this.width - (left * 2)) / 6;
            this.paint.setTextSize(this.contentTextSize);
            this.paint.setColor(this.stockNameColor);
            String nameText = stocks.get(i).name;
            if (!TextUtils.isEmpty(nameText)) {
                this.paint.getTextBounds(nameText, 0, nameText.length(), this.textBounds);
                boolean isOut = false;
                // Drops one trailing character at a time until the name fits within one and a half
                // name widths. If anything was cut, it drops one more character and appends an
                // ellipsis. With the width of 116 above, the limit is (116 / 2) * 3 = 174 pixels.
                while (this.textBounds.width() > (nameLength2 / 2) * 3) {
                    nameText = nameText.substring(0, nameText.length() - 1);
                    this.paint.getTextBounds(nameText, 0, nameText.length(), this.textBounds);
                    isOut = true;
                }
                if (isOut) {
                    nameText = nameText.substring(0, nameText.length() - 1) + "...";
                }
                // The name and the code share the row by splitting the slack itemHeight - content
                // - sub into thirds. With itemHeight 90, content 34 and sub 28 the slack is 28, so
                // the name baseline sits at yTop + 9 + 34 = yTop + 43 and the code baseline at
                // yTop + 18 + 62 = yTop + 80.
                canvas.drawText(nameText, left, (((this.itemHeight - this.contentTextSize) - this.subTextSize) / 3) + yTop + this.contentTextSize, this.paint);
            }
            this.paint.setTextSize(this.subTextSize);
            this.paint.setColor(this.stockCodeColor);
            String code = Functions.formatDisplayCode(stocks.get(i).code);
            canvas.drawText(code, left, ((((this.itemHeight - this.contentTextSize) - this.subTextSize) * 2) / 3) + yTop + this.contentTextSize + this.subTextSize, this.paint);
            this.paint.setTextAlign(Paint.Align.CENTER);
            int x5 = nameLength2 + this.marginLeft;
            int cellWidth4 = ((this.width - this.marginLeft) - x5) / 3;
            int x6 = x5 + (cellWidth4 / 2);
            this.paint.setTextSize(this.contentTextSize);
            this.paint.setColor(stocks.get(i).getColor());
            // Value cells share one centred baseline, yTop + (itemHeight - contentTextSize) / 2 +
            // contentTextSize, which is yTop + 62 with the numbers above. The first two values
            // take the item's own colour and the last uses the name colour.
            canvas.drawText(stocks.get(i).getZx(), x6, ((this.itemHeight - this.contentTextSize) / 2) + yTop + this.contentTextSize, this.paint);
            int x7 = x6 + cellWidth4;
            this.paint.setColor(stocks.get(i).getColor());
            canvas.drawText(stocks.get(i).getZdf() + "%", x7, ((this.itemHeight - this.contentTextSize) / 2) + yTop + this.contentTextSize, this.paint);
            this.paint.setColor(this.stockNameColor);
            canvas.drawText("" + stocks.get(i).getLdxs(), x7 + cellWidth4, ((this.itemHeight - this.contentTextSize) / 2) + yTop + this.contentTextSize, this.paint);
            // Each row moves yTop down by itemHeight and draws its bottom grid line, so the
            // returned value is 2 * headerHeight + rows * itemHeight.
            yTop += this.itemHeight;
            this.paint.setColor(this.gridLineColor);
            canvas.drawLine(0.0f, yTop, totalWidth, yTop, this.paint);
        }
        return yTop;
    }

    /**
     * Draws the TYPE_FUND layout as four stacked parts. First a title, a header and one row per
     * stockList entry; then a title, a header and one row per plateList entry; then a title row
     * for index contribution; then a two-column contribution table. Titles and headers are
     * itemHeight tall, which onTouchEvent relies on when it maps rows 1 to 17 for six rows per
     * list. The method returns the bottom of the contribution table.
     */
    public int drawFundSection(Canvas canvas) {
        int totalWidth = this.width;
        this.pointIcon.getMinimumHeight();
        int pointWH = this.pointIcon.getMinimumWidth();
        int arrowIconWH = this.arrowIcon.getMinimumHeight();
        int arrowIconWW = this.arrowIcon.getMinimumWidth();
        this.paint.setStrokeWidth(1.0f);
        Drawable drawable = this.pointIcon;
        // Centres the point icon vertically in the first itemHeight row. The section title starts
        // one margin past the icon's right edge.
        drawable.setBounds(this.marginLeft + 0, (this.itemHeight - drawable.getMinimumHeight()) / 2, this.marginLeft + 0 + this.pointIcon.getMinimumWidth(), ((this.itemHeight - this.pointIcon.getMinimumHeight()) / 2) + this.pointIcon.getMinimumHeight());
        this.pointIcon.draw(canvas);
        this.paint.setTextSize(this.smallTextSize);
        this.paint.setColor(this.titleColor);
        this.paint.setTextAlign(Paint.Align.LEFT);
        this.paint.getTextBounds("板块资金", 0, 4, this.textBounds);
        this.fontMetrics = this.paint.getFontMetricsInt();
        canvas.drawText("板块资金", (this.marginLeft * 2) + 0 + this.pointIcon.getMinimumWidth(), ((this.itemHeight / 2) - (this.textBounds.height() / 2)) + 0 - this.fontMetrics.ascent - 3, this.paint);
        // The arrow sits against the right margin. The label drawn next starts to its left, two
        // margins plus the point icon's width before the arrow.
        int startX = (totalWidth - this.arrowIcon.getMinimumWidth()) - this.marginLeft;
        Drawable drawable2 = this.arrowIcon;
        drawable2.setBounds(startX, (this.itemHeight - drawable2.getMinimumHeight()) / 2, totalWidth - this.marginLeft, ((this.itemHeight - this.arrowIcon.getMinimumHeight()) / 2) + this.arrowIcon.getMinimumHeight());
        this.arrowIcon.draw(canvas);
        this.paint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText("更多", (startX - (this.marginLeft * 2)) - this.pointIcon.getMinimumWidth(), ((this.itemHeight / 2) - (this.textBounds.height() / 2)) + 0 - this.fontMetrics.ascent - 3, this.paint);
        int yTop = this.itemHeight;
        // Names in these two tables may use a quarter of the inner width, wider than the sixth
        // used by the other layouts: 175 pixels for width 720 and marginLeft 10.
        int nameLength = (this.width - (this.marginLeft * 2)) / 4;
        this.paint.setTextSize(this.headerTextSize);
        this.paint.setColor(this.gridLineColor);
        canvas.drawLine(0.0f, yTop, totalWidth, yTop, this.paint);
        this.paint.setColor(this.titleColor);
        this.paint.setTextAlign(Paint.Align.LEFT);
        this.fontMetrics = this.paint.getFontMetricsInt();
        this.paint.getTextBounds(this.indexLabels[0], 0, this.indexLabels[0].length(), this.textBounds);
        canvas.drawText(this.indexLabels[0], this.marginLeft + 0, yTop + ((this.itemHeight - this.textBounds.height()) / 2) - this.fontMetrics.ascent, this.paint);
        this.paint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(this.indexLabels[3], totalWidth - this.marginLeft, yTop + ((this.itemHeight - this.textBounds.height()) / 2) - this.fontMetrics.ascent, this.paint);
        this.paint.setTextAlign(Paint.Align.CENTER);
        // Columns 1 and 2 centre 1.5 * columnOffset to the left and right of the view's middle,
        // and column 3 is right-aligned at the margin. With width 720, columnOffset 70 and
        // marginLeft 10 that gives x 255, x 465 and x 710.
        int centerX = totalWidth / 2;
        canvas.drawText(this.indexLabels[2], centerX + ((this.columnOffset * 3) / 2), yTop + ((this.itemHeight - this.textBounds.height()) / 2) - this.fontMetrics.ascent, this.paint);
        canvas.drawText(this.indexLabels[1], centerX - ((this.columnOffset * 3) / 2), yTop + ((this.itemHeight - this.textBounds.height()) / 2) - this.fontMetrics.ascent, this.paint);
        int yTop2 = yTop + this.itemHeight;
        this.paint.setColor(this.gridLineColor);
        canvas.drawLine(0.0f, yTop2, totalWidth, yTop2, this.paint);
        // A null stockList draws no rows but the next title is still drawn, so every part below
        // moves up by the height of the missing rows.
        if (this.stockList != null) {
            for (int i = 0; i < this.stockList.size(); i++) {
                this.paint.setTextAlign(Paint.Align.LEFT);
                this.fontMetrics = this.paint.getFontMetricsInt();
                this.paint.setTextSize(this.contentTextSize);
                this.paint.setColor(this.stockNameColor);
                String nameText = this.stockList.get(i).data[0];
                this.paint.getTextBounds(nameText, 0, nameText.length(), this.textBounds);
                boolean isOut = false;
                // The limit here is nameLength itself, not 1.5 times it as in the other layouts.
                // The same cut-and-ellipsis rule applies.
                while (this.textBounds.width() > nameLength) {
                    nameText = nameText.substring(0, nameText.length() - 1);
                    this.paint.getTextBounds(nameText, 0, nameText.length(), this.textBounds);
                    isOut = true;
                }
                if (isOut) {
                    nameText = nameText.substring(0, nameText.length() - 1) + "...";
                }
                canvas.drawText(nameText, this.marginLeft + 0, yTop2 + (((this.itemHeight - this.contentTextSize) - this.subTextSize) / 3) + this.contentTextSize, this.paint);
                this.paint.setTextSize(this.subTextSize);
                this.paint.setColor(this.stockCodeColor);
                String code = this.stockList.get(i).displayCode;
                canvas.drawText(code, this.marginLeft + 0, yTop2 + ((((this.itemHeight - this.contentTextSize) - this.subTextSize) * 2) / 3) + this.contentTextSize + this.subTextSize, this.paint);
                this.paint.setTextAlign(Paint.Align.CENTER);
                this.paint.setTextSize(this.contentTextSize);
                this.paint.setColor(this.stockList.get(i).colors[1]);
                canvas.drawText(this.stockList.get(i).data[1], centerX - ((this.columnOffset * 3) / 2), yTop2 + ((this.itemHeight - this.contentTextSize) / 2) + this.contentTextSize, this.paint);
                this.paint.setColor(this.stockList.get(i).colors[2]);
                canvas.drawText(this.stockList.get(i).data[2], centerX + ((this.columnOffset * 3) / 2), yTop2 + ((this.itemHeight - this.smallTextSize) / 2) + this.contentTextSize, this.paint);
                this.paint.setTextAlign(Paint.Align.RIGHT);
                this.paint.setColor(this.stockList.get(i).colors[3]);
                canvas.drawText(this.stockList.get(i).data[3], totalWidth - this.marginLeft, yTop2 + ((this.itemHeight - this.contentTextSize) / 2) + this.contentTextSize, this.paint);
                yTop2 += this.itemHeight;
                this.paint.setColor(this.gridLineColor);
                canvas.drawLine(0.0f, yTop2, totalWidth, yTop2, this.paint);
            }
        }
        // The second title row is placed at the running yTop2, so it follows however many stock
        // rows were drawn above it.
        this.pointIcon.setBounds(this.marginLeft + 0, ((this.itemHeight - pointWH) / 2) + yTop2, this.marginLeft + 0 + this.pointIcon.getMinimumWidth(), ((this.itemHeight - this.pointIcon.getMinimumHeight()) / 2) + yTop2 + this.pointIcon.getMinimumHeight());
        this.pointIcon.draw(canvas);
        this.paint.setTextSize(this.smallTextSize);
        this.paint.setColor(this.titleColor);
        this.paint.setTextAlign(Paint.Align.LEFT);
        this.paint.getTextBounds("个股资金", 0, 4, this.textBounds);
        this.fontMetrics = this.paint.getFontMetricsInt();
        canvas.drawText("个股资金", (this.marginLeft * 2) + 0 + this.pointIcon.getMinimumWidth(), ((this.itemHeight / 2) - (this.textBounds.height() / 2)) + yTop2 - this.fontMetrics.ascent - 3, this.paint);
        int arrowLeft = totalWidth - arrowIconWW;
        int startX2 = arrowLeft - this.marginLeft;
        this.arrowIcon.setBounds(startX2, ((this.itemHeight - arrowIconWH) / 2) + yTop2, totalWidth - this.marginLeft, ((this.itemHeight - arrowIconWH) / 2) + yTop2 + arrowIconWH);
        this.arrowIcon.draw(canvas);
        this.paint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText("更多", (startX2 - (this.marginLeft * 2)) - this.pointIcon.getMinimumWidth(), ((this.itemHeight / 2) - (this.textBounds.height() / 2)) + yTop2 - this.fontMetrics.ascent - 3, this.paint);
        int yTop3 = yTop2 + this.itemHeight;
        this.paint.setTextSize(this.headerTextSize);
        this.paint.setColor(this.gridLineColor);
        canvas.drawLine(0.0f, yTop3, totalWidth, yTop3, this.paint);
        this.paint.setTextAlign(Paint.Align.LEFT);
        this.paint.setColor(this.titleColor);
        this.fontMetrics = this.paint.getFontMetricsInt();
        this.paint.getTextBounds(this.indexLabels[0], 0, this.indexLabels[0].length(), this.textBounds);
        canvas.drawText(this.indexLabels[0], this.marginLeft + 0, ((this.itemHeight - this.textBounds.height()) / 2) + yTop3 - this.fontMetrics.ascent, this.paint);
        this.paint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(this.indexLabels[3], totalWidth - this.marginLeft, ((this.itemHeight - this.textBounds.height()) / 2) + yTop3 - this.fontMetrics.ascent, this.paint);
        this.paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(this.indexLabels[2], centerX + ((this.columnOffset * 3) / 2), ((this.itemHeight - this.textBounds.height()) / 2) + yTop3 - this.fontMetrics.ascent, this.paint);
        canvas.drawText(this.indexLabels[1], centerX - ((this.columnOffset * 3) / 2), ((this.itemHeight - this.textBounds.height()) / 2) + yTop3 - this.fontMetrics.ascent, this.paint);
        int yTop4 = yTop3 + this.itemHeight;
        this.paint.setColor(this.gridLineColor);
        canvas.drawLine(0.0f, yTop4, totalWidth, yTop4, this.paint);
        // Rows of the second table, drawn the same way as the stock rows above but from plateList.
        if (this.plateList != null) {
            for (int i2 = 0; i2 < this.plateList.size(); i2++) {
                this.paint.setTextAlign(Paint.Align.LEFT);
                this.fontMetrics = this.paint.getFontMetricsInt();
                this.paint.setTextSize(this.contentTextSize);
                this.paint.setColor(this.stockNameColor);
                String nameText4 = this.plateList.get(i2).data[0];
                this.paint.getTextBounds(nameText4, 0, nameText4.length(), this.textBounds);
                boolean isOut2 = false;
                while (this.textBounds.width() > nameLength) {
                    nameText4 = nameText4.substring(0, nameText4.length() - 1);
                    this.paint.getTextBounds(nameText4, 0, nameText4.length(), this.textBounds);
                    isOut2 = true;
                }
                if (isOut2) {
                    nameText4 = nameText4.substring(0, nameText4.length() - 1) + "...";
                }
                canvas.drawText(nameText4, this.marginLeft + 0, (((this.itemHeight - this.contentTextSize) - this.subTextSize) / 3) + yTop4 + this.contentTextSize, this.paint);
                this.paint.setTextSize(this.subTextSize);
                this.paint.setColor(this.stockCodeColor);
                String code2 = this.plateList.get(i2).displayCode;
                canvas.drawText(code2, this.marginLeft + 0, ((((this.itemHeight - this.contentTextSize) - this.subTextSize) * 2) / 3) + yTop4 + this.contentTextSize + this.subTextSize, this.paint);
                this.paint.setTextAlign(Paint.Align.CENTER);
                this.paint.setTextSize(this.contentTextSize);
                this.paint.setColor(this.plateList.get(i2).colors[1]);
                canvas.drawText(this.plateList.get(i2).data[1], centerX - ((this.columnOffset * 3) / 2), ((this.itemHeight - this.contentTextSize) / 2) + yTop4 + this.contentTextSize, this.paint);
                this.paint.setColor(this.plateList.get(i2).colors[2]);
                canvas.drawText(this.plateList.get(i2).data[2], centerX + ((this.columnOffset * 3) / 2), ((this.itemHeight - this.contentTextSize) / 2) + yTop4 + this.contentTextSize, this.paint);
                this.paint.setTextAlign(Paint.Align.RIGHT);
                this.paint.setColor(this.plateList.get(i2).colors[3]);
                canvas.drawText(this.plateList.get(i2).data[3], totalWidth - this.marginLeft, ((this.itemHeight - this.contentTextSize) / 2) + yTop4 + this.contentTextSize, this.paint);
                yTop4 += this.itemHeight;
                this.paint.setColor(this.gridLineColor);
                canvas.drawLine(0.0f, yTop4, totalWidth, yTop4, this.paint);
            }
        }
        // Title row of the contribution part. Its arrow reuses arrowLeft, which was computed for
        // the previous title.
        this.pointIcon.setBounds(this.marginLeft + 0, ((this.itemHeight - pointWH) / 2) + yTop4, this.marginLeft + 0 + this.pointIcon.getMinimumWidth(), ((this.itemHeight - this.pointIcon.getMinimumHeight()) / 2) + yTop4 + this.pointIcon.getMinimumHeight());
        this.pointIcon.draw(canvas);
        this.paint.setTextSize(this.smallTextSize);
        this.paint.setColor(this.titleColor);
        this.paint.setTextAlign(Paint.Align.LEFT);
        this.paint.getTextBounds("指数贡献", 0, 4, this.textBounds);
        this.fontMetrics = this.paint.getFontMetricsInt();
        canvas.drawText("指数贡献", (this.marginLeft * 2) + 0 + this.pointIcon.getMinimumWidth(), ((this.itemHeight / 2) - (this.textBounds.height() / 2)) + yTop4 - this.fontMetrics.ascent - 3, this.paint);
        int startX3 = arrowLeft - this.marginLeft;
        this.arrowIcon.setBounds(startX3, ((this.itemHeight - arrowIconWH) / 2) + yTop4, totalWidth - this.marginLeft, ((this.itemHeight - arrowIconWH) / 2) + yTop4 + arrowIconWH);
        this.arrowIcon.draw(canvas);
        this.paint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText("更多", (startX3 - (this.marginLeft * 2)) - this.pointIcon.getMinimumWidth(), ((this.itemHeight / 2) - (this.textBounds.height() / 2)) + yTop4 - this.fontMetrics.ascent - 3, this.paint);
        int yTop5 = yTop4 + this.itemHeight;
        this.paint.setTextSize(this.headerTextSize);
        this.paint.setColor(this.gridLineColor);
        canvas.drawLine(0.0f, yTop5, totalWidth, yTop5, this.paint);
        int topNameWidth;
        int maxRiseWidth;
        int pointsWidth;
        int shrunkSize;
        int viewWidth;
        // Shrink the contribution text size until one half row fits in half the view width
        do {
            // Each pass measures the fixed sample name, rise and point strings at the current
            // size, then lowers the size by 2. Example: half of width 720 minus 8 is 352. If the
            // three widths at 24 px total 380 the loop repeats; if at 22 px they total 340 it
            // stops, leaving titleTextSize at 20.
            topNameWidth = DrawUtils.getTextWidthAtSize("浦发银行*", this.titleTextSize);
            maxRiseWidth = DrawUtils.getTextWidthAtSize("+00.00%", this.titleTextSize);
            pointsWidth = DrawUtils.getTextWidthAtSize("+0.00", this.titleTextSize);
            shrunkSize = this.titleTextSize -= 2;
            viewWidth = this.width;
        } while ((topNameWidth + maxRiseWidth) + pointsWidth > (viewWidth / 2) - 8);
        // Adds back the last step, so the stored size is the one whose widths passed the test: 22
        // in the example above.
        int fittedSize = shrunkSize + 2;
        this.titleTextSize = fittedSize;
        // Half of the spare width in one half-row becomes the gap after the name column and after
        // the rise column. With widths 150, 100 and 60 in a half of 360 it is (360 - 150 - 100 -
        // 60 - 8) / 2 = 21.
        int gap = ((((viewWidth / 2) - topNameWidth) - maxRiseWidth) - pointsWidth - 8) / 2;
        // Each contribution row advances by padding + contribRowHeight, which is two paddings plus
        // the text size. With padding 16 and size 22, a row is 54 pixels.
        this.contribRowHeight = this.padding + fittedSize;
        this.paint.setTextSize(fittedSize);
        this.paint.setColor(this.titleColor);
        int rowPadding = this.padding;
        int titleY = rowPadding + yTop5;
        // In the left half, the name title sits at x 4, the rise title after the name width and
        // gap, and the points title right-aligned at width / 2 - 10. The right half repeats the
        // pattern starting at width / 2 + 4.
        DrawUtils.drawTextWithPaint(this.columnTitles[0], 4, titleY, Paint.Align.LEFT, canvas, this.paint);
        int riseX = topNameWidth + 4 + gap;
        DrawUtils.drawTextWithPaint(this.columnTitles[1], riseX, titleY, Paint.Align.LEFT, canvas, this.paint);
        DrawUtils.drawTextWithPaint(this.columnTitles[3], (this.width / 2) - 10, titleY, Paint.Align.RIGHT, canvas, this.paint);
        DrawUtils.drawTextWithPaint(this.columnTitles[0], (this.width / 2) + 4, titleY, Paint.Align.LEFT, canvas, this.paint);
        DrawUtils.drawTextWithPaint(this.columnTitles[2], (this.width / 2) + 4 + topNameWidth + gap, titleY, Paint.Align.LEFT, canvas, this.paint);
        DrawUtils.drawTextWithPaint(this.columnTitles[3], this.width - 10, titleY, Paint.Align.RIGHT, canvas, this.paint);
        // startPoint is measured from yTop5 and ends at the bottom of the left column. The header
        // line falls one row pitch below the top of the section.
        int startPoint = rowPadding + this.contribRowHeight;
        this.paint.setColor(this.gridLineColor);
        float headerLineY = startPoint + yTop5;
        canvas.drawLine(0.0f, headerLineY, this.width, headerLineY, this.paint);
        // maxContribs fill the left half in the colour from signColorInt(1). Each row's baseline
        // is one padding below the previous line, and its grid line spans only the left half.
        if (this.maxContribs != null) {
            for (int i5 = 0; i5 < this.maxContribs.size(); i5++) {
                ContributeItem item = this.maxContribs.get(i5);
                String name = item.getName();
                // Names longer than four characters keep their first four and gain an asterisk,
                // the same form as the sample name measured for the column width.
                if (item.getName().length() > 4) {
                    name = item.getName().substring(0, 4) + "*";
                }
                int i6 = startPoint + this.padding;
                this.paint.setColor(this.stockNameColor);
                int rowY = i6 + yTop5;
                DrawUtils.drawTextWithPaint(name, 4, rowY, Paint.Align.LEFT, canvas, this.paint);
                this.paint.setColor(QuoteFormatter.signColorInt(1));
                DrawUtils.drawTextWithPaint(item.getRise(), riseX, rowY, Paint.Align.LEFT, canvas, this.paint);
                DrawUtils.drawTextWithPaint(item.getPoint(), (this.width / 2) - 4, rowY, Paint.Align.RIGHT, canvas, this.paint);
                startPoint = i6 + this.contribRowHeight;
                this.paint.setColor(this.gridLineColor);
                float lineY = startPoint + yTop5;
                canvas.drawLine(0.0f, lineY, this.width / 2, lineY, this.paint);
            }
        }
        // The right column restarts just below the header, whatever number of left rows was drawn.
        // minContribs use the colour from signColorInt(-1).
        int startPoint2 = this.contribRowHeight + this.padding;
        if (this.minContribs != null) {
            for (int i8 = 0; i8 < this.minContribs.size(); i8++) {
                ContributeItem item2 = this.minContribs.get(i8);
                String name2 = item2.getName();
                if (item2.getName().length() > 4) {
                    name2 = item2.getName().substring(0, 4) + "*";
                }
                int i9 = startPoint2 + this.padding;
                this.paint.setColor(this.stockNameColor);
                int rowY2 = i9 + yTop5;
                DrawUtils.drawTextWithPaint(name2, (this.width / 2) + 4, rowY2, Paint.Align.LEFT, canvas, this.paint);
                this.paint.setColor(QuoteFormatter.signColorInt(-1));
                DrawUtils.drawTextWithPaint(item2.getRise(), (this.width / 2) + 4 + topNameWidth + gap, rowY2, Paint.Align.LEFT, canvas, this.paint);
                DrawUtils.drawTextWithPaint(item2.getPoint(), this.width - 4, rowY2, Paint.Align.RIGHT, canvas, this.paint);
                startPoint2 = i9 + this.contribRowHeight;
                this.paint.setColor(this.gridLineColor);
                int rightWidth = this.width;
                float lineY2 = startPoint2 + yTop5;
                canvas.drawLine(rightWidth / 2, lineY2, rightWidth, lineY2, this.paint);
            }
        }
        // The vertical divider runs from the top of the section down to the taller of the two
        // columns, and that bottom is returned. With 5 left rows and 3 right rows at a pitch of
        // 54, it ends 6 * 54 = 324 below yTop5.
        int bottom = startPoint < startPoint2 ? startPoint2 : startPoint;
        this.paint.setColor(this.gridLineColor);
        int dividerX = this.width;
        int endY = yTop5 + bottom;
        canvas.drawLine(dividerX / 2, yTop5, dividerX / 2, endY, this.paint);
        return endY;
    }

    /**
     * Draws the plate or index constituent table and returns its height. The layout is a title
     * row, a header row, then one itemHeight row per stockList entry. Rows use texts and colors at
     * indices 0, 1, 2, 5 and 6, so each TableRow2 must carry at least seven entries.
     */
    public int drawBoardComponents(Canvas canvas) {
        int totalWidth = this.width;
        this.paint.setStrokeWidth(1.0f);
        Drawable drawable = this.pointIcon;
        drawable.setBounds(this.marginLeft + 0, (this.itemHeight - drawable.getMinimumWidth()) / 2, this.marginLeft + this.pointIcon.getMinimumWidth(), ((this.itemHeight - this.pointIcon.getMinimumWidth()) / 2) + this.pointIcon.getMinimumHeight());
        this.pointIcon.draw(canvas);
        this.paint.setTextSize(this.smallTextSize);
        this.paint.setColor(this.titleColor);
        this.paint.setTextAlign(Paint.Align.LEFT);
        this.paint.getTextBounds("板块成分股", 0, 5, this.textBounds);
        this.fontMetrics = this.paint.getFontMetricsInt();
        canvas.drawText("板块成分股", (this.marginLeft * 2) + 0 + this.pointIcon.getMinimumWidth(), ((this.itemHeight / 2) - (this.textBounds.height() / 2)) + 0 - this.fontMetrics.ascent - 3, this.paint);
        int startX = (totalWidth - this.arrowIcon.getMinimumWidth()) - this.marginLeft;
        Drawable drawable2 = this.arrowIcon;
        drawable2.setBounds(startX, (this.itemHeight - drawable2.getMinimumHeight()) / 2, totalWidth - this.marginLeft, ((this.itemHeight - this.arrowIcon.getMinimumHeight()) / 2) + this.arrowIcon.getMinimumHeight());
        this.arrowIcon.draw(canvas);
        this.paint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText("更多", (startX - (this.marginLeft * 2)) - this.pointIcon.getMinimumWidth(), ((this.itemHeight / 2) - (this.textBounds.height() / 2)) + 0 - this.fontMetrics.ascent - 3, this.paint);
        int yTop = this.itemHeight;
        // Header and rows share one grid. With width 720 and marginLeft 10, nameLength is 116 and
        // the name label starts at 68. The four value cells start at x = 184 and are (710 - 184) /
        // 4 = 131 wide, so the labels centre at 249, 380, 511 and 642.
        int nameLength = (this.width - (this.marginLeft * 2)) / 6;
        this.paint.setTextSize(this.headerTextSize);
        this.paint.setColor(this.gridLineColor);
        canvas.drawLine(0.0f, yTop, totalWidth, yTop, this.paint);
        this.paint.setTextAlign(Paint.Align.LEFT);
        this.fontMetrics = this.paint.getFontMetricsInt();
        this.paint.setColor(this.titleColor);
        this.paint.getTextBounds(this.plateLabels[0], 0, this.plateLabels[0].length(), this.textBounds);
        int halfName = nameLength / 2;
        canvas.drawText(this.plateLabels[0], this.marginLeft + halfName, ((this.itemHeight - this.textBounds.height()) / 2) + yTop - this.fontMetrics.ascent, this.paint);
        this.paint.setTextAlign(Paint.Align.CENTER);
        int x = (halfName * 3) + this.marginLeft;
        int cellWidth2 = ((this.width - this.marginLeft) - x) / 4;
        int x2 = x + (cellWidth2 / 2);
        canvas.drawText(this.plateLabels[1], x2, ((this.itemHeight - this.textBounds.height()) / 2) + yTop - this.fontMetrics.ascent, this.paint);
        int x3 = x2 + cellWidth2;
        canvas.drawText(this.plateLabels[2], x3, ((this.itemHeight - this.textBounds.height()) / 2) + yTop - this.fontMetrics.ascent, this.paint);
        int x4 = x3 + cellWidth2;
        canvas.drawText(this.plateLabels[3], x4, ((this.itemHeight - this.textBounds.height()) / 2) + yTop - this.fontMetrics.ascent, this.paint);
        canvas.drawText(this.plateLabels[4], x4 + cellWidth2, ((this.itemHeight - this.textBounds.height()) / 2) + yTop - this.fontMetrics.ascent, this.paint);
        int yTop2 = yTop + this.itemHeight;
        this.paint.setColor(this.gridLineColor);
        canvas.drawLine(0.0f, yTop2, totalWidth, yTop2, this.paint);
        // A null or empty list leaves the header as the last row, so the method returns 2 *
        // itemHeight.
        if (this.stockList != null && this.stockList.size() != 0) {
            List<TableLayoutGroup.TableRow2> supplyVec1 = this.stockList;
            if (supplyVec1 != null && supplyVec1.size() > 0) {
                for (int i = 0; i < this.stockList.size(); i++) {
                    this.paint.setTextAlign(Paint.Align.LEFT);
                    this.fontMetrics = this.paint.getFontMetricsInt();
                    int left = this.marginLeft;
                    int nameLength2 = (this.width - (left * 2)) / 6;
                    this.paint.setTextSize(this.contentTextSize);
                    this.paint.setColor(this.stockNameColor);
                    String nameText = this.stockList.get(i).data[0];
                    this.paint.getTextBounds(nameText, 0, nameText.length(), this.textBounds);
                    boolean isOut = false;
                    // Rows recompute the name limit as (nameLength / 2) * 3 and reuse it as the
                    // left edge of the first cell, which lines the values up under the header
                    // labels.
                    int maxNameWidth = (nameLength2 / 2) * 3;
                    while (this.textBounds.width() > maxNameWidth) {
                        nameText = nameText.substring(0, nameText.length() - 1);
                        this.paint.getTextBounds(nameText, 0, nameText.length(), this.textBounds);
                        isOut = true;
                    }
                    if (isOut) {
                        nameText = nameText.substring(0, nameText.length() - 1) + "...";
                    }
                    canvas.drawText(nameText, left, (((this.itemHeight - this.contentTextSize) - this.subTextSize) / 3) + yTop2 + this.contentTextSize, this.paint);
                    this.paint.setTextSize(this.subTextSize);
                    this.paint.setColor(this.stockCodeColor);
                    String code = this.stockList.get(i).displayCode;
                    canvas.drawText(code, left, ((((this.itemHeight - this.contentTextSize) - this.subTextSize) * 2) / 3) + yTop2 + this.contentTextSize + this.subTextSize, this.paint);
                    this.paint.setTextAlign(Paint.Align.CENTER);
                    int x5 = maxNameWidth + this.marginLeft;
                    int cellWidth4 = ((this.width - this.marginLeft) - x5) / 4;
                    int x6 = x5 + (cellWidth4 / 2);
                    this.paint.setTextSize(this.contentTextSize);
                    this.paint.setColor(this.stockList.get(i).colors[1]);
                    canvas.drawText(this.stockList.get(i).data[1], x6, ((this.itemHeight - this.contentTextSize) / 2) + yTop2 + this.contentTextSize, this.paint);
                    int x7 = x6 + cellWidth4;
                    this.paint.setColor(this.stockList.get(i).colors[2]);
                    canvas.drawText(this.stockList.get(i).data[2], x7, ((this.itemHeight - this.contentTextSize) / 2) + yTop2 + this.contentTextSize, this.paint);
                    int x8 = x7 + cellWidth4;
                    // The third and fourth value columns read entries 5 and 6, skipping 3 and 4.
                    this.paint.setColor(this.stockList.get(i).colors[5]);
                    canvas.drawText(this.stockList.get(i).data[5], x8, ((this.itemHeight - this.contentTextSize) / 2) + yTop2 + this.contentTextSize, this.paint);
                    int x9 = x8 + cellWidth4;
                    this.paint.setColor(this.stockList.get(i).colors[6]);
                    // In the white theme the last column uses whiteThemeTextColor instead of the
                    // row's own colour. Other themes keep colors[6].
                    if (this.theme == LookFace.WHITE) {
                        this.paint.setColor(this.whiteThemeTextColor);
                    }
                    canvas.drawText(this.stockList.get(i).data[6], x9, ((this.itemHeight - this.contentTextSize) / 2) + yTop2 + this.contentTextSize, this.paint);
                    yTop2 += this.itemHeight;
                    this.paint.setColor(this.gridLineColor);
                    canvas.drawLine(0.0f, yTop2, totalWidth, yTop2, this.paint);
                }
            }
        }
        return yTop2;
    }

    /**
     * Draws the sanban index constituent table on the same column grid as drawBoardComponents, but
     * its title and header rows are headerHeight tall and the header row gets a filled background
     * with no grid line beneath it. Rows read entries 0, 1, 2, 5 and 7, so each TableRow2 needs at
     * least eight. The method returns 2 * headerHeight plus itemHeight per row.
     */
    public int drawIndexComponents(Canvas canvas) {
        int totalWidth = this.width;
        this.paint.setStrokeWidth(1.0f);
        Drawable drawable = this.pointIcon;
        drawable.setBounds(this.marginLeft + 0, (this.headerHeight - drawable.getMinimumWidth()) / 2, this.marginLeft + this.pointIcon.getMinimumWidth(), ((this.headerHeight - this.pointIcon.getMinimumWidth()) / 2) + this.pointIcon.getMinimumHeight());
        this.pointIcon.draw(canvas);
        this.paint.setTextSize(this.smallTextSize);
        this.paint.setColor(this.titleColor);
        this.paint.setTextAlign(Paint.Align.LEFT);
        this.paint.getTextBounds("指数成分股", 0, 5, this.textBounds);
        this.fontMetrics = this.paint.getFontMetricsInt();
        canvas.drawText("指数成分股", (this.marginLeft * 2) + 0 + this.pointIcon.getMinimumWidth(), ((this.headerHeight / 2) - (this.textBounds.height() / 2)) + 0 - this.fontMetrics.ascent - 3, this.paint);
        // Unlike the other layouts, the arrow here is inset by two margins and its label by three.
        int startX = (totalWidth - this.arrowIcon.getMinimumWidth()) - (this.marginLeft * 2);
        Drawable drawable2 = this.arrowIcon;
        drawable2.setBounds(startX, (this.headerHeight - drawable2.getMinimumHeight()) / 2, totalWidth - (this.marginLeft * 2), ((this.headerHeight - this.arrowIcon.getMinimumHeight()) / 2) + this.arrowIcon.getMinimumHeight());
        this.arrowIcon.draw(canvas);
        this.paint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText("更多", (startX - (this.marginLeft * 3)) - this.pointIcon.getMinimumWidth(), ((this.headerHeight / 2) - (this.textBounds.height() / 2)) + 0 - this.fontMetrics.ascent - 3, this.paint);
        int yTop2 = this.headerHeight;
        int nameLength = (this.width - (this.marginLeft * 2)) / 6;
        this.paint.setTextSize(this.headerTextSize);
        this.paint.setColor(this.gridLineColor);
        canvas.drawLine(0.0f, yTop2, totalWidth, yTop2, this.paint);
        this.paint.setColor(this.backgroundColor);
        canvas.drawRect(1.0f, yTop2, getWidth() - 1, this.headerHeight + yTop2, this.paint);
        String[] texts = this.sanbanIndexLabels;
        this.paint.setTextAlign(Paint.Align.LEFT);
        this.fontMetrics = this.paint.getFontMetricsInt();
        this.paint.setColor(this.titleColor);
        this.paint.getTextBounds(texts[0], 0, texts[0].length(), this.textBounds);
        int halfName = nameLength / 2;
        canvas.drawText(texts[0], this.marginLeft + halfName, ((this.headerHeight - this.textBounds.height()) / 2) + yTop2 - this.fontMetrics.ascent - 3, this.paint);
        this.paint.setTextAlign(Paint.Align.CENTER);
        int x = (halfName * 3) + this.marginLeft;
        int cellWidth2 = ((this.width - this.marginLeft) - x) / 4;
        int x2 = x + (cellWidth2 / 2);
        canvas.drawText(texts[1], x2, ((this.headerHeight - this.textBounds.height()) / 2) + yTop2 - this.fontMetrics.ascent - 3, this.paint);
        int x3 = x2 + cellWidth2;
        canvas.drawText(texts[2], x3, ((this.headerHeight - this.textBounds.height()) / 2) + yTop2 - this.fontMetrics.ascent - 3, this.paint);
        int x4 = x3 + cellWidth2;
        canvas.drawText(texts[3], x4, ((this.headerHeight - this.textBounds.height()) / 2) + yTop2 - this.fontMetrics.ascent - 3, this.paint);
        canvas.drawText(texts[4], x4 + cellWidth2, ((this.headerHeight - this.textBounds.height()) / 2) + yTop2 - this.fontMetrics.ascent - 3, this.paint);
        int yTop3 = yTop2 + this.headerHeight;
        if (this.stockList != null && this.stockList.size() != 0) {
            for (int i = 0; i < this.stockList.size(); i++) {
                this.paint.setTextAlign(Paint.Align.LEFT);
                this.fontMetrics = this.paint.getFontMetricsInt();
                this.paint.setTextSize(this.contentTextSize);
                this.paint.setColor(this.stockNameColor);
                int left = this.marginLeft;
                int nameLength2 = (this.width - (left * 2)) / 6;
                String nameText = this.stockList.get(i).data[0];
                // An empty name is skipped, but the code line and the values for that row are
                // still drawn.
                if (!TextUtils.isEmpty(nameText)) {
                    this.paint.getTextBounds(nameText, 0, nameText.length(), this.textBounds);
                    boolean isOut = false;
                    while (this.textBounds.width() > (nameLength2 / 2) * 3) {
                        nameText = nameText.substring(0, nameText.length() - 1);
                        this.paint.getTextBounds(nameText, 0, nameText.length(), this.textBounds);
                        isOut = true;
                    }
                    if (isOut) {
                        nameText = nameText.substring(0, nameText.length() - 1) + "...";
                    }
                    canvas.drawText(nameText, left, (((this.itemHeight - this.contentTextSize) - this.subTextSize) / 3) + yTop3 + this.contentTextSize, this.paint);
                }
                this.paint.setTextSize(this.subTextSize);
                this.paint.setColor(this.stockCodeColor);
                String code = this.stockList.get(i).displayCode;
                canvas.drawText(code, left, ((((this.itemHeight - this.contentTextSize) - this.subTextSize) * 2) / 3) + yTop3 + this.contentTextSize + this.subTextSize, this.paint);
                this.paint.setTextAlign(Paint.Align.CENTER);
                int x5 = ((nameLength2 / 2) * 3) + this.marginLeft;
                int cellWidth4 = ((this.width - this.marginLeft) - x5) / 4;
                int x6 = x5 + (cellWidth4 / 2);
                this.paint.setTextSize(this.contentTextSize);
                this.paint.setColor(this.stockList.get(i).colors[1]);
                canvas.drawText(this.stockList.get(i).data[1], x6, ((this.itemHeight - this.contentTextSize) / 2) + yTop3 + this.contentTextSize, this.paint);
                int x7 = x6 + cellWidth4;
                this.paint.setColor(this.stockList.get(i).colors[2]);
                canvas.drawText(this.stockList.get(i).data[2], x7, ((this.itemHeight - this.contentTextSize) / 2) + yTop3 + this.contentTextSize, this.paint);
                int x8 = x7 + cellWidth4;
                this.paint.setColor(this.stockList.get(i).colors[5]);
                canvas.drawText(this.stockList.get(i).data[5], x8, ((this.itemHeight - this.contentTextSize) / 2) + yTop3 + this.contentTextSize, this.paint);
                // The last column uses accentColor, which applyTheme sets for each theme, instead
                // of a colour from the row.
                this.paint.setColor(this.accentColor);
                canvas.drawText(this.stockList.get(i).data[7], x8 + cellWidth4, ((this.itemHeight - this.contentTextSize) / 2) + yTop3 + this.contentTextSize, this.paint);
                yTop3 += this.itemHeight;
                this.paint.setColor(this.gridLineColor);
                canvas.drawLine(0.0f, yTop3, totalWidth, yTop3, this.paint);
            }
        }
        return yTop3;
    }

    /**
     * Draws the US index constituent table on the same grid as drawBoardComponents, with
     * itemHeight title and header rows and its own labels. The last column comes from entry 6 in
     * accentColor in every theme. The method returns 2 * itemHeight plus itemHeight per row.
     */
    public int drawUsIndexComponents(Canvas canvas) {
        int totalWidth = this.width;
        this.paint.setStrokeWidth(1.0f);
        Drawable drawable = this.pointIcon;
        drawable.setBounds(this.marginLeft + 0, (this.itemHeight - drawable.getMinimumWidth()) / 2, this.marginLeft + this.pointIcon.getMinimumWidth(), ((this.itemHeight - this.pointIcon.getMinimumWidth()) / 2) + this.pointIcon.getMinimumHeight());
        this.pointIcon.draw(canvas);
        this.paint.setTextSize(this.smallTextSize);
        this.paint.setColor(this.titleColor);
        this.paint.setTextAlign(Paint.Align.LEFT);
        this.paint.getTextBounds("指数成分股", 0, 5, this.textBounds);
        this.fontMetrics = this.paint.getFontMetricsInt();
        canvas.drawText("指数成分股", (this.marginLeft * 2) + 0 + this.pointIcon.getMinimumWidth(), ((this.itemHeight / 2) - (this.textBounds.height() / 2)) + 0 - this.fontMetrics.ascent - 3, this.paint);
        int startX = (totalWidth - this.arrowIcon.getMinimumWidth()) - this.marginLeft;
        Drawable drawable2 = this.arrowIcon;
        drawable2.setBounds(startX, (this.itemHeight - drawable2.getMinimumHeight()) / 2, totalWidth - this.marginLeft, ((this.itemHeight - this.arrowIcon.getMinimumHeight()) / 2) + this.arrowIcon.getMinimumHeight());
        this.arrowIcon.draw(canvas);
        this.paint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText("更多", (startX - (this.marginLeft * 2)) - this.pointIcon.getMinimumWidth(), ((this.itemHeight / 2) - (this.textBounds.height() / 2)) + 0 - this.fontMetrics.ascent - 3, this.paint);
        int yTop = this.itemHeight;
        int nameLength = (this.width - (this.marginLeft * 2)) / 6;
        this.paint.setTextSize(this.headerTextSize);
        this.paint.setColor(this.gridLineColor);
        canvas.drawLine(0.0f, yTop, totalWidth, yTop, this.paint);
        this.paint.setTextAlign(Paint.Align.LEFT);
        this.fontMetrics = this.paint.getFontMetricsInt();
        this.paint.setColor(this.titleColor);
        this.paint.getTextBounds(this.usIndexLabels[0], 0, this.usIndexLabels[0].length(), this.textBounds);
        int halfName = nameLength / 2;
        canvas.drawText(this.usIndexLabels[0], this.marginLeft + halfName, ((this.itemHeight - this.textBounds.height()) / 2) + yTop - this.fontMetrics.ascent, this.paint);
        this.paint.setTextAlign(Paint.Align.CENTER);
        int x = (halfName * 3) + this.marginLeft;
        int cellWidth2 = ((this.width - this.marginLeft) - x) / 4;
        int x2 = x + (cellWidth2 / 2);
        canvas.drawText(this.usIndexLabels[1], x2, ((this.itemHeight - this.textBounds.height()) / 2) + yTop - this.fontMetrics.ascent, this.paint);
        int x3 = x2 + cellWidth2;
        canvas.drawText(this.usIndexLabels[2], x3, ((this.itemHeight - this.textBounds.height()) / 2) + yTop - this.fontMetrics.ascent, this.paint);
        int x4 = x3 + cellWidth2;
        canvas.drawText(this.usIndexLabels[3], x4, ((this.itemHeight - this.textBounds.height()) / 2) + yTop - this.fontMetrics.ascent, this.paint);
        canvas.drawText(this.usIndexLabels[4], x4 + cellWidth2, ((this.itemHeight - this.textBounds.height()) / 2) + yTop - this.fontMetrics.ascent, this.paint);
        int yTop2 = yTop + this.itemHeight;
        this.paint.setColor(this.gridLineColor);
        canvas.drawLine(0.0f, yTop2, totalWidth, yTop2, this.paint);
        if (this.stockList != null && this.stockList.size() != 0) {
            List<TableLayoutGroup.TableRow2> supplyVec1 = this.stockList;
            if (supplyVec1 != null && supplyVec1.size() > 0) {
                for (int i = 0; i < this.stockList.size(); i++) {
                    this.paint.setTextAlign(Paint.Align.LEFT);
                    this.fontMetrics = this.paint.getFontMetricsInt();
                    this.paint.setTextSize(this.contentTextSize);
                    this.paint.setColor(this.stockNameColor);
                    int left = this.marginLeft;
                    int nameLength2 = (this.width - (left * 2)) / 6;
                    String nameText = this.stockList.get(i).data[0];
                    this.paint.getTextBounds(nameText, 0, nameText.length(), this.textBounds);
                    boolean isOut = false;
                    int maxNameWidth = (nameLength2 / 2) * 3;
                    while (this.textBounds.width() > maxNameWidth) {
                        nameText = nameText.substring(0, nameText.length() - 1);
                        this.paint.getTextBounds(nameText, 0, nameText.length(), this.textBounds);
                        isOut = true;
                    }
                    if (isOut) {
                        nameText = nameText.substring(0, nameText.length() - 1) + "...";
                    }
                    canvas.drawText(nameText, left, (((this.itemHeight - this.contentTextSize) - this.subTextSize) / 3) + yTop2 + this.contentTextSize, this.paint);
                    this.paint.setTextSize(this.subTextSize);
                    this.paint.setColor(this.stockCodeColor);
                    String code = this.stockList.get(i).displayCode;
                    canvas.drawText(code, left, ((((this.itemHeight - this.contentTextSize) - this.subTextSize) * 2) / 3) + yTop2 + this.contentTextSize + this.subTextSize, this.paint);
                    this.paint.setTextAlign(Paint.Align.CENTER);
                    int x5 = maxNameWidth + this.marginLeft;
                    int cellWidth4 = ((this.width - this.marginLeft) - x5) / 4;
                    int x6 = x5 + (cellWidth4 / 2);
                    this.paint.setTextSize(this.contentTextSize);
                    this.paint.setColor(this.stockList.get(i).colors[1]);
                    canvas.drawText(this.stockList.get(i).data[1], x6, ((this.itemHeight - this.contentTextSize) / 2) + yTop2 + this.contentTextSize, this.paint);
                    int x7 = x6 + cellWidth4;
                    this.paint.setColor(this.stockList.get(i).colors[2]);
                    canvas.drawText(this.stockList.get(i).data[2], x7, ((this.itemHeight - this.contentTextSize) / 2) + yTop2 + this.contentTextSize, this.paint);
                    int x8 = x7 + cellWidth4;
                    this.paint.setColor(this.stockList.get(i).colors[5]);
                    canvas.drawText(this.stockList.get(i).data[5], x8, ((this.itemHeight - this.contentTextSize) / 2) + yTop2 + this.contentTextSize, this.paint);
                    this.paint.setColor(this.accentColor);
                    canvas.drawText(this.stockList.get(i).data[6], x8 + cellWidth4, ((this.itemHeight - this.contentTextSize) / 2) + yTop2 + this.contentTextSize, this.paint);
                    yTop2 += this.itemHeight;
                    this.paint.setColor(this.gridLineColor);
                    canvas.drawLine(0.0f, yTop2, totalWidth, yTop2, this.paint);
                }
            }
        }
        return yTop2;
    }

    @Override // android.view.View
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int totalHeight = this.height;
        int i = this.stockType;
        if (i == TYPE_CDR || i == TYPE_GDR) {
            totalHeight = drawCdrSection(canvas);
        } else if (i == TYPE_PLATE || i == TYPE_INDEX) {
            totalHeight = drawBoardComponents(canvas);
        } else if (i == TYPE_FUND) {
            // With no TYPE_FUND data, nothing is drawn and the height is left as it is.
            if (this.plateList == null && this.stockList == null) {
                return;
            }
            totalHeight = drawFundSection(canvas);
        } else if (i == TYPE_US_INDEX) {
            totalHeight = drawUsIndexComponents(canvas);
        } else if (i == TYPE_SANBAN_INDEX) {
            totalHeight = drawIndexComponents(canvas);
        }
        // Resize the view to fit the drawn content
        if (totalHeight != this.height) {
            this.height = totalHeight;
            // The cast requires the parent to supply LinearLayout.LayoutParams. Any other
            // parameter type throws ClassCastException here.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) getLayoutParams();
            layoutParams.height = this.height;
            requestLayout();
        }
    }

    @Override // android.view.View
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        this.width = width;
        this.height = height;
    }

    @Override // android.view.View
    public boolean onTouchEvent(MotionEvent event) {
        int tagRow;
        int action = event.getAction();
        int x = (int) event.getX();
        int y = (int) event.getY();
        // Action value 1 is MotionEvent.ACTION_UP, so only the release position is hit-tested.
        if (action != 1) {
            return true;
        }
        // 1-based row index of the touched line
        int tagRow2 = (y / this.itemHeight) + 1;
        int i = this.stockType;
        // For plate and index, row 1 is the title, row 2 the header, and rows 3 onward the
        // entries. Example with itemHeight 90: y = 200 gives 200 / 90 + 1 = 3, the first entry.
        if (i == TYPE_PLATE || i == TYPE_INDEX) {
            List<TableLayoutGroup.TableRow2> rows = this.stockList;
            if (rows == null || rows.size() == 0) {
                return false;
            }
            if (tagRow2 == 2) {
                return false;
            }
            // The title row opens a market list. For TYPE_INDEX it uses a MarketVo built from the
            // current stock's name; for TYPE_PLATE it uses the market registered under a fixed
            // name, passed along with the plate's code and name.
            if (tagRow2 == 1) {
                if (this.stockType == TYPE_INDEX) {
                    Bundle bundle = new Bundle();
                    StockVo sVo = this.holder.getHolder().getStockVo();
                    // Trace: code SH000016 gives 56, SZ399300 or SH000300 gives 26, and any other
                    // code gives 56.
                    int marketId = (!sVo.getCode().equals("SH000016") && (sVo.getCode().equals("SZ399300") || sVo.getCode().equals("SH000300"))) ? 26 : 56;
                    bundle.putParcelable("market_vo", new MarketVo(sVo.getName(), false, false, marketId));
                    Intent intent = new Intent(getRootView().getContext(), MarketListScreenActivity.class);
                    intent.putExtras(bundle);
                    getRootView().getContext().startActivity(intent);
                } else {
                    Bundle bundle2 = new Bundle();
                    StockVo sVo2 = this.holder.getHolder().getStockVo();
                    MarketVo market2 = MarketManager.get().getMarketVo("成分股资金");
                    if (market2 == null) {
                        return false;
                    }
                    bundle2.putString("bkStockCode", sVo2.getCode());
                    bundle2.putString("bkStockName", sVo2.getName());
                    bundle2.putParcelable("market_vo", market2);
                    Intent intent2 = new Intent(getCurrentActivityContext(), MarketListScreenActivity.class);
                    intent2.putExtras(bundle2);
                    getCurrentActivityContext().startActivity(intent2);
                    // Records the action against the plate code after starting the list. The same
                    // call follows the identical branch further down.
                    Functions.recordAction(sVo2.getCode(), 20470);
                }
            } else if (tagRow2 >= 3) {
                // Every entry goes into the vector, so the chart screen receives the whole list
                // plus the tapped index. Each StockVo is built from data[0] and extras[0] cast to
                // String.
                Vector<StockVo> stockVec = new Vector<>();
                for (TableLayoutGroup.TableRow2 row : this.stockList) {
                    stockVec.add(new StockVo(row.data[0], (String) row.extras[0], row.stockType, row.unusual));
                }
                // For TYPE_PLATE, a row number exactly one past the last entry, where tagRow - 3
                // equals the list size, opens the same market list as the title row instead of a
                // chart.
                if (this.stockType == TYPE_PLATE && tagRow2 - 3 == stockVec.size()) {
                    Bundle bundle3 = new Bundle();
                    StockVo sVo3 = this.holder.getHolder().getStockVo();
                    MarketVo market3 = MarketManager.get().getMarketVo("成分股资金");
                    if (market3 == null) {
                        return false;
                    }
                    bundle3.putString("bkStockCode", sVo3.getCode());
                    bundle3.putString("bkStockName", sVo3.getName());
                    bundle3.putParcelable("market_vo", market3);
                    Intent intent3 = new Intent(getCurrentActivityContext(), MarketListScreenActivity.class);
                    intent3.putExtras(bundle3);
                    getCurrentActivityContext().startActivity(intent3);
                    Functions.recordAction(sVo3.getCode(), 20470);
                } else {
                    Bundle bundle4 = new Bundle();
                    int index = tagRow2 - 3;
                    bundle4.putParcelable("stock_vo", stockVec.get(index));
                    StockNavigator.openStockChart(getRootView().getContext(), stockVec, index, bundle4);
                }
            }
        } else if (i == TYPE_FUND) {
            // TYPE_FUND taps are mapped only when both lists hold exactly six rows, which matches
            // a fixed row map. Rows 1 and 9 are titles, 2 and 10 headers, 3 to 8 stockList rows,
            // 11 to 16 plateList rows, 17 the contribution title, and anything lower the
            // contribution table.
            List<TableLayoutGroup.TableRow2> stocks = this.stockList;
            if (stocks == null || stocks.size() != 6) {
                return false;
            }
            List<TableLayoutGroup.TableRow2> plates = this.plateList;
            if (plates == null || plates.size() != 6 || tagRow2 == 2 || tagRow2 == 10) {
                return false;
            }
            if (tagRow2 == 1) {
                // Title rows open screens through StockNavigator.openScreen with fixed screen
                // codes, using the Activity reached through the holder chain.
                StockNavigator.openScreen(this.holder.getHolder().getHolder().getActivity(), null, 38);
                return false;
            }
            if (tagRow2 == 9) {
                StockNavigator.openScreen(this.holder.getHolder().getHolder().getActivity(), null, 34);
                return false;
            }
            if (tagRow2 >= 11 && tagRow2 <= 16) {
                // Rows 11 to 16 map to plateList positions 0 to 5. For example, row 11 gives
                // index2 1 and position 0.
                int index2 = tagRow2 - 10;
                Vector<StockVo> stockVec5 = new Vector<>();
                for (TableLayoutGroup.TableRow2 row5 : this.plateList) {
                    stockVec5.add(new StockVo(row5.data[0], (String) row5.extras[0], row5.stockType, row5.unusual));
                }
                Bundle bundle10 = new Bundle();
                int position = index2 - 1;
                bundle10.putParcelable("stock_vo", stockVec5.get(position));
                StockNavigator.openStockChart(getRootView().getContext(), stockVec5, position, bundle10);
                return false;
            }
            // Rows 3 to 8 map to stockList positions 0 to 5, opening a chart over the whole list
            // at that position.
            if (tagRow2 >= 3 && tagRow2 <= 8) {
                if (this.stockList != null && this.stockList.size() > 0) {
                    Vector<StockVo> stockVec6 = new Vector<>();
                    for (TableLayoutGroup.TableRow2 row6 : this.stockList) {
                        stockVec6.add(new StockVo(row6.data[0], (String) row6.extras[0], row6.stockType, row6.unusual));
                    }
                    Bundle bundle11 = new Bundle();
                    int position2 = tagRow2 - 3;
                    bundle11.putParcelable("stock_vo", stockVec6.get(position2));
                    StockNavigator.openStockChart(getRootView().getContext(), stockVec6, position2, bundle11);
                    return false;
                }
                if (this.plateList != null && this.plateList.size() > 0) {
                    Vector<StockVo> stockVec7 = new Vector<>();
                    for (TableLayoutGroup.TableRow2 row7 : this.plateList) {
                        stockVec7.add(new StockVo(row7.data[0], (String) row7.extras[0], row7.stockType, row7.unusual));
                    }
                    Bundle bundle12 = new Bundle();
                    int position3 = tagRow2 - 3;
                    bundle12.putParcelable("stock_vo", stockVec7.get(position3));
                    StockNavigator.openStockChart(getRootView().getContext(), stockVec7, position3, bundle12);
                }
                return false;
            }
            // The contribution title row asks the holder's holder to open the index contribution
            // view, if both links are set.
            if (tagRow2 == 17) {
                MinChartContainer minChartContainer = this.holder;
                if (minChartContainer != null && minChartContainer.getHolder() != null) {
                    this.holder.getHolder().openIndexContribution();
                }
                return false;
            }
            if (tagRow2 > 17) {
                // Locate the touched row in the index contribution lists
                float localY = y - (this.itemHeight * 17);
                // Taps left of the middle index maxContribs and the rest index minContribs,
                // matching the two halves drawn by drawFundSection.
                int xType = x < this.width / 2 ? 0 : 1;
                int lTagRow = (int) localY;
                int lTagRow2 = lTagRow / (this.contribRowHeight + this.padding);
                if (lTagRow % (this.contribRowHeight + this.padding) != 0) {
                    lTagRow2--;
                }
                if (lTagRow2 >= 0) {
                    if (xType == 0) {
                        if (this.maxContribs != null && lTagRow2 < this.maxContribs.size()) {
                            // A contribution item opens a single stock with stock type 1, and its
                            // code is also passed in the bundle.
                            StockVo stvo = new StockVo(this.maxContribs.get(lTagRow2).getName(), this.maxContribs.get(lTagRow2).getCode(), 1, false);
                            Bundle bundle13 = new Bundle();
                            bundle13.putString("code", this.maxContribs.get(lTagRow2).getCode());
                            StockNavigator.openStock(getRootView().getContext(), stvo, bundle13);
                        }
                        return false;
                    }
                    if (this.minContribs != null && lTagRow2 < this.minContribs.size()) {
                        StockVo stvo2 = new StockVo(this.minContribs.get(lTagRow2).getName(), this.minContribs.get(lTagRow2).getCode(), 1, false);
                        Bundle bundle14 = new Bundle();
                        bundle14.putString("code", this.minContribs.get(lTagRow2).getCode());
                        StockNavigator.openStock(getRootView().getContext(), stvo2, bundle14);
                    }
                    return false;
                }
            }
            return false;
        } else if (i == TYPE_US_INDEX) {
            List<TableLayoutGroup.TableRow2> rows2 = this.stockList;
            if (rows2 == null || rows2.size() == 0 || tagRow2 == 2) {
                return false;
            }
            if (tagRow2 == 1) {
                Bundle bundle5 = new Bundle();
                StockVo stockVo = this.holder.getHolder().getStockVo();
                // Trace: IXDJIA gives 2300, IXSPX keeps the default 208, IXNDX gives 210, HKHSI
                // gives 2000, HKHSCEI gives 2001, and any other code keeps 208.
                int position = 208;
                if (stockVo.getCode().equals("IXDJIA")) {
                    position = 2300;
                } else if (!stockVo.getCode().equals("IXSPX")) {
                    if (stockVo.getCode().equals("IXNDX")) {
                        position = 210;
                    } else if (stockVo.getCode().equals("HKHSI")) {
                        position = 2000;
                    } else if (stockVo.getCode().equals("HKHSCEI")) {
                        position = 2001;
                    }
                }
                bundle5.putParcelable("market_vo", new MarketVo(stockVo.getName(), false, false, position));
                Intent intent4 = new Intent(getRootView().getContext(), MarketListScreenActivity.class);
                intent4.putExtras(bundle5);
                getRootView().getContext().startActivity(intent4);
            } else if (tagRow2 >= 3) {
                Vector<StockVo> stockVec2 = new Vector<>();
                for (TableLayoutGroup.TableRow2 row2 : this.stockList) {
                    stockVec2.add(new StockVo(row2.data[0], (String) row2.extras[0], row2.stockType, row2.unusual));
                }
                Bundle bundle6 = new Bundle();
                int index = tagRow2 - 3;
                bundle6.putParcelable("stock_vo", stockVec2.get(index));
                StockNavigator.openStockChart(getRootView().getContext(), stockVec2, index, bundle6);
            }
        } else if (i == TYPE_CDR || i == TYPE_GDR) {
            // CDR and GDR rows come from the holder's StockVo, matching drawCdrSection. Taps on
            // the title or header rows do nothing.
            StockVo sVo4 = this.holder.getHolder().getStockVo();
            if (sVo4 != null) {
                ArrayList<Stock3214Vo> stockVecNew = sVo4.getStock3214List();
                if (stockVecNew != null && stockVecNew.size() > 0) {
                    // The two header rows use headerHeight, the data rows itemHeight
                    if (y <= this.headerHeight * 2) {
                        tagRow = (y / this.headerHeight) + 1;
                    } else {
                        // Example with headerHeight 60 and itemHeight 90: y = 100 falls within the
                        // header rows and gives 100 / 60 + 1 = 2. y = 300 gives (300 - 120) / 90 +
                        // 3 = 5, which is index 2, the third entry.
                        tagRow = ((y - (this.headerHeight * 2)) / this.itemHeight) + 1 + 2;
                    }
                    if (tagRow >= 3) {
                        Vector<StockVo> stockVec3 = new Vector<>();
                        for (Stock3214Vo row3 : stockVecNew) {
                            stockVec3.add(new StockVo(row3.name, row3.code, 1, false));
                        }
                        int index = tagRow - 3;
                        Bundle bundle7 = new Bundle();
                        bundle7.putParcelable("stock_vo", stockVec3.get(index));
                        StockNavigator.openStockChart(getCurrentActivityContext(), stockVec3, index, bundle7);
                    }
                }
            }
        } else if (i == TYPE_SANBAN_INDEX) {
            // Sanban taps use the same split as CDR/GDR, because drawIndexComponents makes its
            // title and header rows headerHeight tall.
            List<TableLayoutGroup.TableRow2> rows3 = this.stockList;
            if (rows3 == null || rows3.size() == 0) {
                return false;
            }
            if (y <= this.headerHeight * 2) {
                tagRow = (y / this.headerHeight) + 1;
            } else {
                tagRow = ((y - (this.headerHeight * 2)) / this.itemHeight) + 1 + 2;
            }
            if (tagRow == 2) {
                return false;
            }
            if (tagRow == 1) {
                Bundle bundle8 = new Bundle();
                StockVo sVo5 = this.holder.getHolder().getStockVo();
                // Trace: SO899001 gives 139, SO899002 gives 138, and any other code gives 139.
                int position2 = (!"SO899001".equals(sVo5.getCode()) && "SO899002".equals(sVo5.getCode())) ? 138 : 139;
                bundle8.putParcelable("market_vo", new MarketVo(sVo5.getName(), false, false, position2));
                Intent intent5 = new Intent(getCurrentActivityContext(), MarketListScreenActivity.class);
                intent5.putExtras(bundle8);
                getCurrentActivityContext().startActivity(intent5);
            } else if (tagRow >= 3) {
                Vector<StockVo> stockVec4 = new Vector<>();
                for (TableLayoutGroup.TableRow2 row4 : this.stockList) {
                    stockVec4.add(new StockVo(row4.data[0], (String) row4.extras[0], row4.stockType, row4.unusual));
                }
                Bundle bundle9 = new Bundle();
                int index = tagRow - 3;
                bundle9.putParcelable("stock_vo", stockVec4.get(index));
                StockNavigator.openStockChart(getRootView().getContext(), stockVec4, index, bundle9);
            }
        }
        return false;
    }

    /**
     * The holder chain supplies the current StockVo for CDR/GDR drawing and for title-row taps,
     * and the Activity for several screens. It must be set before either runs for those types.
     */
    public void setHolder(MinChartContainer holder) {
        this.holder = holder;
    }

    /**
     * Stores the reference only. drawFundSection reads the vector on every draw, and nothing here
     * requests a redraw.
     */
    public void setMaxContrs(Vector<ContributeItem> vector) {
        this.maxContribs = vector;
    }

    public void setMinContrs(Vector<ContributeItem> vector) {
        this.minContribs = vector;
    }

    /**
     * Keeps the caller's list object itself, so clearData later empties that same list.
     */
    public void setPlateData(List<TableLayoutGroup.TableRow2> data) {
        this.plateList = data;
    }

    public void setStockData(List<TableLayoutGroup.TableRow2> data) {
        this.stockList = data;
    }

    /**
     * Takes effect on the next draw and the next tap; no redraw is requested here.
     */
    public void setStockType(int type) {
        this.stockType = type;
    }

    public MinChartListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Replaces the padding default and sets headerHeight and dividerWidth from dimensions. It then
     * applies the app's current theme, which also schedules a redraw.
     */
    public MinChartListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.padding = getResources().getDimensionPixelSize(R.dimen.dip8);
        this.headerHeight = getResources().getDimensionPixelOffset(R.dimen.dip30);
        this.dividerWidth = getResources().getDimensionPixelOffset(R.dimen.dip1);
        applyTheme(AppConfig.getInstance().getLookFace());
    }

    /**
     * Sets every theme-dependent colour and the arrow drawable. LookFace.BLACK takes the first
     * branch and every other value takes the second. whiteThemeTextColor is set only in the second
     * branch and read only when theme is WHITE.
     */
    public void applyTheme(LookFace look) {
        this.theme = look;
        if (look == LookFace.BLACK) {
            this.gridLineColor = -12961221;
            this.titleColor = getResources().getColor(R.color.gray);
            this.stockNameColor = getResources().getColor(R.color.theme_black_stock_name);
            this.stockCodeColor = getResources().getColor(R.color.theme_black_stock_code);
            this.arrowIcon = getResources().getDrawable(R.drawable.minute_index_arrow);
            this.accentColor = -1;
            this.backgroundColor = -14802906;
            this.headerTextColor = -4932146;
            this.headerBackgroundColor = -12153361;
        } else {
            this.titleColor = -14540254;
            this.gridLineColor = -2697514;
            this.headerTextColor = -10066330;
            this.stockNameColor = getResources().getColor(R.color.theme_white_stock_name);
            this.stockCodeColor = getResources().getColor(R.color.theme_white_stock_code);
            this.arrowIcon = getResources().getDrawable(R.drawable.minute_index_arrow_white);
            this.whiteThemeTextColor = -10066330;
            this.accentColor = -16777216;
            this.backgroundColor = -986891;
            this.headerBackgroundColor = -14393418;
        }
        // postInvalidate queues a redraw and may be called off the UI thread, so the new colours
        // appear without the caller invalidating the view.
        postInvalidate();
    }

    /**
     * Empties both row lists in place and zeroes height, leaving the contribution vectors
     * untouched and requesting no redraw. Because height is 0, the next onDraw treats any drawn
     * height as a change and resizes the view to it.
     */
    public void clearData() {
        List<TableLayoutGroup.TableRow2> list = this.stockList;
        if (list != null) {
            list.clear();
        }
        List<TableLayoutGroup.TableRow2> list2 = this.plateList;
        if (list2 != null) {
            list2.clear();
        }
        this.height = 0;
    }
}
