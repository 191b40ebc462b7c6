/*
 * Computes summary figures for a chosen run of K-line bars and paints them as a two-part panel.
 * updateData reads the container's StockVo and K-chart data, converts the window-relative start
 * and end into absolute bar indices and fills twelve display strings with a parallel colour array,
 * then invalidates. onDraw uses those arrays. The left half shows the two dates, the start and end
 * prices and, along the bottom, two label/value pairs. The right half is a three-column grid that
 * pairs labels[0..5] with values[6..11]. setHolder has to be called before updateData, because
 * updateData dereferences the container without a null check.
 */
package com.android.dazhihui.ui.widget.stockchart;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.android.dazhihui.AppConfig;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.util.FormatHelper;
import com.android.dazhihui.util.FormatModeManager;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.QuoteFormatter;

public class KChartPhaseStatsDetailView extends View {
    /**
     * Loaded once from a string-array resource; onDraw reads indices 0 to 5, so the array needs at
     * least six entries.
     */
    private String[] labelTexts;
    /**
     * Set to labelTexts by each updateData call that finds a data model; onDraw draws only after
     * that has happened, because it also requires values.
     */
    private String[] labels;
    private int labelColor;
    private int upColor;
    private int dateColor;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private StockChartContainer container;
    private Rect textBounds = new Rect();
    private Rect measuredBounds = new Rect();
    /**
     * Vertical gap unit used to split the height into rows and to separate lines of text in the
     * right-hand grid.
     */
    private int spacing;
    private int textSize;
    private int smallTextSize;
    private int titleTextSize;
    private int horizontalMargin;
    private StockVo stockData;
    /**
     * Twelve slots: 0 and 1 dates, 2 start price, 3 end close, 4 change, 5 change rate, 6 high, 7
     * low, 8 average close, 9 a zgb-based figure, 10 volume, 11 amount; valueColors holds the
     * matching colour for each slot.
     */
    private String[] values;
    private int[] valueColors;

    public KChartPhaseStatsDetailView(Context c) {
        this(c, null, 0);
    }

    public KChartPhaseStatsDetailView(Context c, AttributeSet attrs) {
        this(c, attrs, 0);
    }

    public KChartPhaseStatsDetailView(Context c, AttributeSet attrs, int defStyle) {
        super(c, attrs, defStyle);
        // These starting colours are only provisional, since applyTheme at the end of the
        // constructor overwrites all three.
        this.labelColor = -4932146;
        this.upColor = -14540254;
        this.dateColor = -409087;
        Resources res = c.getResources();
        this.spacing = res.getDimensionPixelOffset(R.dimen.dip4);
        this.horizontalMargin = res.getDimensionPixelOffset(R.dimen.dip5);
        this.labelTexts = getResources().getStringArray(R.array.klinephasestats_label);
        this.textSize = getResources().getDimensionPixelSize(R.dimen.font12);
        res.getDimensionPixelSize(R.dimen.dip15);
        this.smallTextSize = getResources().getDimensionPixelSize(R.dimen.font8);
        this.titleTextSize = getResources().getDimensionPixelSize(R.dimen.font13);
        applyTheme(AppConfig.getInstance().getLookFace());
    }

    public void setHolder(StockChartContainer container) {
        this.container = container;
    }

    /**
     * start and end count bars from the left edge of the visible window; KLineOffset shifts them
     * into kData, e.g. offset 100 and start 3 give index 103.
     */
    public void updateData(int start, int end) {
        StockVo vo = this.container.getDataModel();
        if (vo != null) {
            vo.getCCTag();
            int kLineOffset = vo.getKLineOffset();
            int[][] kData = vo.getKData();
            long[] kVolData = vo.getKVolData();
            long[] kAmpData = vo.getKAmountData();
            int len = vo.getmDecimalLen();
            this.labels = this.labelTexts;
            long[][] avgPrices = this.container.getKChartContainer().getAvgPrice();
            // With no averages or no bars, the previous values are kept and only a redraw is
            // requested.
            if (avgPrices == null || kData == null) {
                invalidate();
                return;
            }
            // Fresh arrays are allocated before validation, so any early return below leaves
            // values[11] null and onDraw draws nothing until a later call completes.
            this.values = new String[12];
            this.valueColors = new int[12];
            int avgStartIndex = start + kLineOffset;
            int avgEndIndex = end + kLineOffset;
            // Both indices are capped at the last average entry and must also fall inside kData,
            // otherwise the method gives up without invalidating.
            if (avgStartIndex > avgPrices.length - 1) {
                avgStartIndex = avgPrices.length - 1;
            }
            if (avgEndIndex > avgPrices.length - 1) {
                avgEndIndex = avgPrices.length - 1;
            }
            if (avgStartIndex < 0 || avgEndIndex < 0 || avgStartIndex >= kData.length || avgEndIndex >= kData.length) {
                return;
            }
            // Column 0 holds the bar's time as an integer; an eight-digit value is split 4-2-2
            // with hyphens, e.g. ABCDEFGH becomes ABCD-EF-GH.
            String timeStr = String.valueOf(kData[avgStartIndex][0]);
            if (timeStr.length() <= 2) {
                return;
            }
            if (timeStr.length() == 8) {
                timeStr = new StringBuffer().append(timeStr.substring(0, 4)).append("-").append(timeStr.substring(4, 6)).append("-").append(timeStr.substring(6, timeStr.length())).toString();
            }
            // For a period value of 5 or less, Functions.formatTime replaces the text, and a
            // result of nine characters or fewer aborts the update.
            if (this.container.getKChartContainer().getKLinePeriodValue() <= 5) {
                timeStr = Functions.formatTime(kData[avgStartIndex][0]);
                if (timeStr.length() <= 9) {
                    return;
                }
            }
            this.values[0] = timeStr;
            this.valueColors[0] = this.dateColor;
            // The end date goes through the same checks as the start date, reading the bar at
            // avgEndIndex.
            timeStr = String.valueOf(kData[avgEndIndex][0]);
            if (timeStr.length() <= 2) {
                return;
            }
            if (timeStr.length() == 8) {
                timeStr = new StringBuffer().append(timeStr.substring(0, 4)).append("-").append(timeStr.substring(4, 6)).append("-").append(timeStr.substring(6, timeStr.length())).toString();
            }
            if (this.container.getKChartContainer().getKLinePeriodValue() <= 5) {
                timeStr = Functions.formatTime(kData[avgEndIndex][0]);
                if (timeStr.length() <= 9) {
                    return;
                }
            }
            this.values[1] = timeStr;
            this.valueColors[1] = this.dateColor;
            // previous close if available, otherwise the first bar's open
            int starty;
            if (avgStartIndex > 0) {
                starty = kData[avgStartIndex - 1][4];
            } else {
                starty = kData[avgStartIndex][1];
            }
            this.values[2] = NumberFormatter.formatPrice(starty, len);
            this.valueColors[2] = this.upColor;
            this.values[3] = NumberFormatter.formatPrice(kData[avgEndIndex][4], len);
            this.valueColors[3] = this.upColor;
            // Change is end close minus the reference price, e.g. 1250 - 1200 = 50; diffColor
            // picks the colour from the same pair, and the rate in slot 5 reuses it.
            int chg = kData[avgEndIndex][4] - starty;
            this.values[4] = NumberFormatter.formatPrice(chg, len);
            this.valueColors[4] = QuoteFormatter.diffColor(kData[avgEndIndex][4], starty);
            this.values[5] = NumberFormatter.formatChangeRate((long) kData[avgEndIndex][4], (long) starty);
            this.valueColors[5] = this.valueColors[4];
            // Extreme seeds guarantee that the first bar's high and low replace them.
            int high = Integer.MIN_VALUE;
            int low = Integer.MAX_VALUE;
            long total = 0;
            long totalVol = 0;
            long totalAmp = 0;
            // The range includes both ends; kVolData and kAmpData are indexed like kData, so they
            // need at least avgEndIndex + 1 entries.
            for (int i = avgStartIndex; i <= avgEndIndex; i++) {
                if (kData[i][2] > high) {
                    high = kData[i][2];
                }
                if (kData[i][3] < low) {
                    low = kData[i][3];
                }
                totalVol += kVolData[i];
                totalAmp += kAmpData[i];
                total += (long) kData[i][4];
            }
            // rounded average of the closing prices
            int avg = (int) ((total + (avgEndIndex - avgStartIndex + 1) / 2) / (avgEndIndex - avgStartIndex + 1));
            this.values[6] = NumberFormatter.formatPrice(high, len);
            this.valueColors[6] = this.upColor;
            this.values[7] = NumberFormatter.formatPrice(low, len);
            this.valueColors[7] = this.upColor;
            this.values[8] = NumberFormatter.formatPrice(avg, len);
            this.valueColors[8] = this.upColor;
            // zgb comes from element 6 of mData2939; when that array is missing or the value
            // parses to 0, slot 9 shows "--" instead of calling formatChange.
            long zgb = 0;
            if (vo.getmData2939() == null) {
                zgb = 0;
            } else {
                zgb = NumberFormatter.toLong(vo.getmData2939()[6]);
            }
            if (zgb != 0) {
                this.values[9] = NumberFormatter.formatChange(totalVol + zgb, zgb);
                this.valueColors[9] = this.upColor;
            } else {
                this.values[9] = "--";
                this.valueColors[9] = this.upColor;
            }
            // The generic big-number text is the default; the lot-unit check wins over the
            // share-unit check because of the else-if.
            this.values[10] = Functions.formatBigNumber(String.valueOf(totalVol));
            if (Functions.usesLotUnit(vo)) {
                this.values[10] = FormatHelper.formatCode(String.valueOf(totalVol), true);
            } else if (Functions.usesShareUnit(vo)) {
                this.values[10] = FormatModeManager.formatVolume(String.valueOf(totalVol), true);
            }
            this.valueColors[10] = this.upColor;
            // "0000" is appended to the decimal text before formatting, scaling the amount by
            // 10,000, e.g. 35 becomes "350000"; a zero total shows "--".
            if (totalAmp != 0) {
                this.values[11] = Functions.formatBigNumber(String.valueOf(totalAmp) + "0000");
            } else {
                this.values[11] = "--";
            }
            this.valueColors[11] = this.upColor;
            invalidate();
        }
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // values[11] is the last slot written, so this check passes only after an updateData call
        // has run to the end.
        if (this.container != null && this.values != null && this.values[11] != null) {
            this.stockData = this.container.getDataModel();
            if (this.stockData != null) {
                int width = getWidth();
                int height = getHeight();
                // Each left-hand column is half of (halfWidth - margin) wide, and each row gets a
                // third of the height after four spacings. For example, width 600 and margin 10
                // give columns of 145, and height 120 with spacing 8 gives rows of 29.
                int halfWidth = width / 2;
                int firstColumnWiddth = (halfWidth - this.horizontalMargin) / 2;
                int oneThirdHeight = (height - (this.spacing * 4)) / 3;
                canvas.save();
                int textSize1 = this.textSize;
                this.paint.setTextSize((float) textSize1);
                // shrink the date text until it fits its column
                while (this.paint.measureText(this.values[0]) >= (float) (firstColumnWiddth - 1) && textSize1 > 1) {
                    textSize1--;
                    this.paint.setTextSize((float) textSize1);
                }
                this.paint.setTextSize((float) textSize1);
                this.paint.getTextBounds(this.values[0], 0, this.values[0].length(), this.measuredBounds);
                this.paint.setColor(this.valueColors[0]);
                canvas.drawText(this.values[0], (float) this.horizontalMargin, (((float) getPaddingTop()) + ((float) this.spacing)) - this.paint.getFontMetrics().ascent, this.paint);
                this.paint.getTextBounds(this.values[1], 0, this.values[1].length(), this.measuredBounds);
                this.paint.setColor(this.valueColors[1]);
                canvas.drawText(this.values[1], (float) (this.horizontalMargin + firstColumnWiddth), (((float) getPaddingTop()) + ((float) this.spacing)) - this.paint.getFontMetrics().ascent, this.paint);
                // Prices go back to the full text size and are centred vertically in the middle
                // row: top padding plus two spacings plus one row, plus half the leftover row
                // height.
                textSize1 = this.textSize;
                this.paint.setTextSize((float) textSize1);
                this.paint.getTextBounds(this.values[2], 0, this.values[2].length(), this.measuredBounds);
                this.paint.setColor(this.valueColors[2]);
                canvas.drawText(this.values[2], (float) this.horizontalMargin, ((float) ((this.spacing * 2) + oneThirdHeight + getPaddingTop() + ((oneThirdHeight - this.measuredBounds.height()) / 2))) - this.paint.getFontMetrics().ascent, this.paint);
                this.paint.getTextBounds(this.values[3], 0, this.values[3].length(), this.measuredBounds);
                this.paint.setColor(this.valueColors[3]);
                canvas.drawText(this.values[3], (float) (this.horizontalMargin + firstColumnWiddth), ((float) ((this.spacing * 2) + oneThirdHeight + getPaddingTop() + ((oneThirdHeight - this.measuredBounds.height()) / 2))) - this.paint.getFontMetrics().ascent, this.paint);
                // Bottom row: a small label, then its value starting half a small text size past
                // the label's measured width.
                this.paint.setTextSize((float) this.smallTextSize);
                this.paint.getTextBounds("涨跌额：", 0, "涨跌额：".length(), this.measuredBounds);
                this.paint.setColor(this.labelColor);
                canvas.drawText("涨跌额：", (float) this.horizontalMargin, (((float) (height - this.spacing)) - ((float) this.measuredBounds.height())) - this.paint.getFontMetrics().ascent - this.paint.getFontMetrics().descent, this.paint);
                float valueX = ((float) this.horizontalMargin) + ((float) (this.measuredBounds.width() + this.smallTextSize / 2));
                // The value starts at three times the small size and drops by 2 until it fits
                // before firstColumnWiddth and within one row height.
                textSize1 = this.smallTextSize * 3;
                this.paint.setTextSize((float) textSize1);
                this.paint.getTextBounds(this.values[4], 0, this.values[4].length(), this.measuredBounds);
                while ((((float) this.measuredBounds.width()) + valueX > ((float) firstColumnWiddth) || this.measuredBounds.height() > oneThirdHeight) && textSize1 > 2) {
                    textSize1 -= 2;
                    this.paint.setTextSize((float) textSize1);
                    this.paint.getTextBounds(this.values[4], 0, this.values[4].length(), this.measuredBounds);
                }
                this.paint.setColor(this.valueColors[4]);
                canvas.drawText(this.values[4], valueX, (((float) (height - this.spacing)) - ((float) this.measuredBounds.height())) - this.paint.getFontMetrics().ascent - this.paint.getFontMetrics().descent, this.paint);
                // The second bottom pair starts at the second column and may extend to twice the
                // column width.
                valueX = (float) (this.horizontalMargin + firstColumnWiddth);
                this.paint.setTextSize((float) this.smallTextSize);
                this.paint.getTextBounds("涨跌幅：", 0, "涨跌幅：".length(), this.measuredBounds);
                this.paint.setColor(this.labelColor);
                canvas.drawText("涨跌幅：", valueX, (((float) (height - this.spacing)) - ((float) this.measuredBounds.height())) - this.paint.getFontMetrics().ascent - this.paint.getFontMetrics().descent, this.paint);
                valueX += (float) (this.measuredBounds.width() + this.smallTextSize / 2);
                int textSize2 = this.smallTextSize * 3;
                this.paint.setTextSize((float) textSize2);
                this.paint.getTextBounds(this.values[5], 0, this.values[5].length(), this.measuredBounds);
                while ((((float) this.measuredBounds.width()) + valueX > ((float) (firstColumnWiddth * 2)) || this.measuredBounds.height() > oneThirdHeight) && textSize2 > 2) {
                    textSize2 -= 2;
                    this.paint.setTextSize((float) textSize2);
                    this.paint.getTextBounds(this.values[5], 0, this.values[5].length(), this.measuredBounds);
                }
                this.paint.setColor(this.valueColors[5]);
                canvas.drawText(this.values[5], valueX, (((float) (height - this.spacing)) - ((float) this.measuredBounds.height())) - this.paint.getFontMetrics().ascent - this.paint.getFontMetrics().descent, this.paint);
                int titleSize = this.titleTextSize;
                this.paint.setTextSize((float) titleSize);
                this.paint.getTextBounds("最高", 0, "最高".length(), this.textBounds);
                // Each draw starts again from titleTextSize. Four text rows plus 2.5 spacings
                // must fit within the view height.
                int itemHeight = this.textBounds.height();
                // shrink the right-hand text until four rows fit the height
                while ((height - (itemHeight * 4)) - ((this.spacing * 5) / 2) < 0 && titleSize > 1) {
                    int i = --titleSize;
                    this.paint.setTextSize((float) i);
                    this.paint.getTextBounds("最高", 0, "最高".length(), this.textBounds);
                    itemHeight = this.textBounds.height();
                }
                this.paint.setTextSize((float) titleSize);
                // The right half starts one margin past the centre line and is split into three
                // equal columns of (halfWidth - 2 * margin) / 3.
                float x1 = (float) (halfWidth + this.horizontalMargin);
                int secondColumnWidth = (halfWidth - (this.horizontalMargin * 2)) / 3;
                this.paint.setColor(this.labelColor);
                // ascent is negative, so the first baseline sits half a spacing plus the font's
                // ascent below the top; each later line steps down by half a spacing plus the
                // measured height of the sample glyphs.
                int ascent = (int) this.paint.getFontMetrics().ascent;
                float y1 = (float) (this.spacing / 2 - ascent);
                canvas.drawText(this.labels[0], x1, y1, this.paint);
                y1 += ((float) (this.spacing / 2)) + ((float) this.textBounds.height());
                this.paint.setColor(this.valueColors[6]);
                canvas.drawText(this.values[6], x1, y1, this.paint);
                y1 += ((float) (this.spacing / 2)) + ((float) this.textBounds.height());
                this.paint.setColor(this.labelColor);
                canvas.drawText(this.labels[1], x1, y1, this.paint);
                y1 += ((float) (this.spacing / 2)) + ((float) this.textBounds.height());
                this.paint.setColor(this.valueColors[7]);
                canvas.drawText(this.values[7], x1, y1, this.paint);
                // The second column pairs labels[2] and labels[3] with values 8 and 9.
                x1 += (float) secondColumnWidth;
                y1 = (float) (this.spacing / 2 - ascent);
                this.paint.setColor(this.labelColor);
                canvas.drawText(this.labels[2], x1, y1, this.paint);
                y1 += ((float) (this.spacing / 2)) + ((float) this.textBounds.height());
                this.paint.setColor(this.valueColors[8]);
                canvas.drawText(this.values[8], x1, y1, this.paint);
                y1 += ((float) (this.spacing / 2)) + ((float) this.textBounds.height());
                this.paint.setColor(this.labelColor);
                canvas.drawText(this.labels[3], x1, y1, this.paint);
                y1 += ((float) (this.spacing / 2)) + ((float) this.textBounds.height());
                this.paint.setColor(this.valueColors[9]);
                canvas.drawText(this.values[9], x1, y1, this.paint);
                // The third column pairs labels[4] and labels[5] with volume and amount.
                x1 += (float) secondColumnWidth;
                y1 = (float) (this.spacing / 2 - ascent);
                this.paint.setColor(this.labelColor);
                canvas.drawText(this.labels[4], x1, y1, this.paint);
                y1 += ((float) (this.spacing / 2)) + ((float) this.textBounds.height());
                this.paint.setColor(this.valueColors[10]);
                canvas.drawText(this.values[10], x1, y1, this.paint);
                y1 += ((float) (this.spacing / 2)) + ((float) this.textBounds.height());
                this.paint.setColor(this.labelColor);
                canvas.drawText(this.labels[5], x1, y1, this.paint);
                y1 += ((float) (this.spacing / 2)) + ((float) this.textBounds.height());
                this.paint.setColor(this.valueColors[11]);
                canvas.drawText(this.values[11], x1, y1, this.paint);
                canvas.restore();
            }
        }
    }

    /**
     * WHITE gets one palette and every other look gets the other; postInvalidate lets this be
     * called from the constructor or from a thread other than the UI thread.
     */
    public void applyTheme(LookFace look) {
        if (look == LookFace.WHITE) {
            this.labelColor = -10066330;
            this.dateColor = -12686651;
            this.upColor = -14540254;
        } else {
            this.labelColor = -4932146;
            this.dateColor = -409087;
            this.upColor = -1182986;
        }
        postInvalidate();
    }
}
