/*
 * Draws the volume panel beneath a candlestick chart, reading the data, scroll offset, candle
 * width, colours and selected candle from a KlineView holder. The static frame (border and dotted
 * midline) comes from the base class's cached bitmap. Each onDraw then paints up and down volume
 * bars, moving-average volume lines, three axis labels and the selected date range, and pushes the
 * VOL and average readouts back to the holder through setParamTitles. refreshMaxVolume must run
 * after the data or the visible window changes, because maxVolume scales every bar, line and
 * label.
 */
package com.android.dazhihui.ui.delegate.newtrade.captialanal.widge.kline_widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.android.dazhihui.AppConfig;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.QuoteFormatter;

import java.lang.reflect.Array;

public class KlineParamView extends KlineStockChartBaseView {
    private StockVo dataModel;
    /**
     * When true, the panel always behaves as index mode 0 and ignores the holder's index model.
     */
    private boolean fixedIndex;
    private KlineView holder;
    private int lineWidth;
    /**
     * Largest volume in the visible window. It is 0 until refreshMaxVolume runs and never below 2
     * afterwards.
     */
    private long maxVolume;
    /**
     * Pixels reserved at the right edge. They are excluded from the bar clip area and from the
     * dotted midline.
     */
    private int rightDistance;
    private Rect textBounds = new Rect();
    private int textSize;

    public KlineParamView(Context context) {
        super(context);
    }

    public KlineParamView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KlineParamView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public KlineParamView(Context context, boolean fixedIndex) {
        super(context);
        this.fixedIndex = fixedIndex;
    }

    @Override
    protected void initPaint() {
        // This runs from the base constructor, before this class's field initializers and
        // constructor body. Fields assigned here must not get initializers of their own, or those
        // would overwrite these values; fixedIndex is also still false at this point.
        super.initPaint();
        this.rightDistance = getResources().getDimensionPixelSize(R.dimen.dip80);
        this.textSize = getResources().getDimensionPixelSize(R.dimen.subMenuFontWidth);
        this.lineWidth = getResources().getDimensionPixelSize(R.dimen.dip1);
        this.paint.setStrokeWidth((float) this.lineWidth);
        this.paint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        int indexModel = this.holder.getIndexModel();
        if (this.fixedIndex) {
            indexModel = 0;
        }
        // Mode 0 always shows volume bars, and mode 7 shows them only for data that the Functions
        // stock checks accept. Any other mode draws no bars, so the holder's titles are not
        // updated from here either.
        if (indexModel == 0) {
            drawVolumeBars(canvas);
        } else if (indexModel == 7) {
            this.dataModel = this.holder.getDataModel();
            if (this.dataModel != null && (Functions.isStockType(this.dataModel.getType(), Functions.getMarket(this.dataModel.getCode())) || Functions.isStockCode(this.dataModel.getCode()))) {
                drawVolumeBars(canvas);
            }
        }
        // The date range is painted after the bars so that it sits on top of them.
        drawDateRange(canvas);
        canvas.restore();
    }

    public void setHolder(KlineView holder) {
        this.holder = holder;
    }

    public void setRightDistance(int rightDistance) {
        this.rightDistance = rightDistance;
    }

    private void drawVolumeBars(Canvas canvas) {
        // Every early return below restores this save first, keeping saves and restores balanced
        // within the method.
        canvas.save();
        this.dataModel = this.holder.getDataModel();
        if (this.dataModel != null) {
            int[][] data = this.dataModel.getKData();
            if (data == null) {
                canvas.restore();
                return;
            }
            // Axis labels are drawn before the clip is set, so they can use the right-hand strip
            // that the clip excludes.
            drawAxisLabels(this.lineWidth, this.lineWidth, canvas);
            float w = (float) getWidth();
            float h = (float) getHeight();
            int leftMargin = getPaddingLeft();
            int topMargin = this.lineWidth + getPaddingTop();
            int rightMargin = this.rightDistance + getPaddingRight();
            int bottomMargin = this.lineWidth + getPaddingBottom();
            // From here on, bars and average lines are clipped to the plot area, which leaves the
            // rightDistance margin free for the labels.
            canvas.clipRect((float) leftMargin, (float) topMargin, w - ((float) rightMargin), h - ((float) bottomMargin));
            int maxHeight = (getHeight() - bottomMargin) - topMargin;
            int totalBars = this.holder.getKLineSize();
            int startIndex = this.dataModel.getKLineOffset();
            int interval = this.holder.getKLineWidth();
            // Each bar fills its candle slot minus one line width of gap, but is never narrower
            // than one line width. An interval of 8 with lineWidth 2 gives a 6-pixel bar.
            float barWidth = (float) (interval - this.lineWidth);
            if (barWidth < ((float) this.lineWidth)) {
                barWidth = (float) this.lineWidth;
            }
            // Only the visible window starting at the scroll offset is drawn, cut short when fewer
            // rows remain than the holder's K-line size.
            int endIndex = startIndex + totalBars;
            if (endIndex > data.length) {
                endIndex = data.length;
            }
            int indexType = this.holder.getIndexModel();
            if (this.fixedIndex) {
                indexType = 0;
            }
            int cp = this.dataModel.getCp();
            long[] kVolData = this.dataModel.getKVolData();
            this.paint.setStrokeWidth((float) this.lineWidth);
            for (int i = startIndex; i < endIndex; i++) {
                int left = leftMargin + ((i - startIndex) * interval);
                boolean isUpVolume = true;
                int volumeShowColor = this.holder.getUpColor();
                // A bar counts as down when column 4 of its row is below the previous row's value.
                // The very first row is compared with getCp() instead.
                if (i > 0) {
                    if (data[i][4] < data[i - 1][4]) {
                        volumeShowColor = this.holder.getDownColor();
                        isUpVolume = false;
                    }
                } else if (i == 0 && data[i][4] < cp) {
                    volumeShowColor = this.holder.getDownColor();
                    isUpVolume = false;
                }
                // maxVolume is 0 until refreshMaxVolume runs, and returning here avoids dividing
                // by it in valueToY.
                if (this.maxVolume == 0) {
                    canvas.restore();
                    return;
                }
                int top = (int) valueToY(kVolData[i], this.maxVolume, topMargin, maxHeight);
                if (isUpVolume) {
                    // Bars are drawn only in modes 0 and 7, the same modes onDraw lets through;
                    // fixedIndex forces mode 0.
                    if (indexType == 0 || indexType == 7) {
                        this.paint.setColor(volumeShowColor);
                        // rising bars are drawn hollow, inset by one pixel when wide enough
                        float inset;
                        if (barWidth <= ((float) this.lineWidth)) {
                            inset = 0.0f;
                            this.paint.setStyle(Paint.Style.FILL);
                        } else {
                            if (barWidth - 1.0f > 0.0f) {
                                inset = 1.0f;
                            } else {
                                inset = 0.0f;
                            }
                            this.paint.setStyle(Paint.Style.STROKE);
                        }
                        // Bars reach from the scaled volume down to one line width above the
                        // view's bottom edge, without regard to the bottom padding.
                        canvas.drawRect(((float) left) + inset, (float) top, (((float) left) + barWidth) - inset, (float) (getHeight() - this.lineWidth), this.paint);
                    }
                } else if (indexType == 0 || indexType == 7) {
                    this.paint.setStyle(Paint.Style.FILL);
                    this.paint.setColor(volumeShowColor);
                    float f = (float) left;
                    canvas.drawRect(f, (float) top, f + barWidth, (float) (getHeight() - this.lineWidth), this.paint);
                }
            }
            // Nothing after this point runs without average volume data, and that includes the
            // titles update.
            long[][] kAvgVolumeData = this.holder.getAvgVol();
            int[] avgViewColors = this.holder.getAvgsColors();
            int[] avgsValue = this.holder.getAvgs();
            if (kAvgVolumeData == null) {
                canvas.restore();
                return;
            }
            this.paint.setStyle(Paint.Style.FILL);
            for (int j = 0; j < avgsValue.length; j++) {
                // Each entry of getAvgs is used as a window length. Its line is drawn only when
                // the data has at least that many rows, and it starts at row max(startIndex,
                // length - 1); with length 5 and startIndex 0, the line begins at row 4.
                if (data.length >= avgsValue[j] && kAvgVolumeData.length > startIndex) {
                    this.paint.setColor(avgViewColors[j]);
                    int index = Math.max(startIndex, avgsValue[j] - 1);
                    int halfWidth = interval / 2;
                    // lastX and lastY are primed with the first point, so the first pass draws a
                    // zero-length segment and later passes join neighbouring candle centres.
                    int lastY = (int) valueToY(kAvgVolumeData[index][j], this.maxVolume, topMargin, maxHeight);
                    int lastX = leftMargin + (index - startIndex) * interval + halfWidth;
                    while (index < endIndex) {
                        int x = leftMargin + (index - startIndex) * interval + halfWidth;
                        int prevY = lastY;
                        lastY = (int) valueToY(kAvgVolumeData[index][j], this.maxVolume, topMargin, maxHeight);
                        // A segment is skipped when the current average is 0 or less, which leaves
                        // a gap in the line.
                        if (kAvgVolumeData[index][j] > 0) {
                            canvas.drawLine((float) lastX, (float) prevY, (float) x, (float) lastY, this.paint);
                        }
                        index++;
                        lastX = x;
                    }
                }
            }
            // The readouts show the selected candle, or the last average row when the screen index
            // is -1. In both cases the index is clamped to the last row.
            if (indexType != 7) {
                int screenIndex = this.holder.getScreenIndex();
                int index = kAvgVolumeData.length - 1;
                if (screenIndex != -1) {
                    index = screenIndex + startIndex;
                }
                if (index > kAvgVolumeData.length - 1) {
                    index = kAvgVolumeData.length - 1;
                }
                // Orientation 2 is Configuration.ORIENTATION_LANDSCAPE. Other orientations get
                // only the VOL readout.
                if (getResources().getConfiguration().orientation != 2) {
                    String[][] titles = {{"VOL:", formatVolume(kVolData[index])}};
                    this.holder.setParamTitles(titles, avgViewColors);
                } else {
                    // Rows are sized from getAvgs but filled from AppConfig's periods, with
                    // colours from getAvgsColors, so these arrays must have matching lengths. The
                    // first average row is labelled "MA n:" and later ones only "n:", and colour
                    // slot 0 repeats the first average colour for the VOL row.
                    String[][] titles = (String[][]) Array.newInstance(String.class, new int[]{avgsValue.length + 1, 2});
                    titles[0][0] = "VOL:";
                    titles[0][1] = formatVolume(kVolData[index]);
                    int[] textColorValue = new int[(avgViewColors.length + 1)];
                    long[] listData = kAvgVolumeData[index];
                    int[] periods = AppConfig.getInstance().getAvgPeriods();
                    textColorValue[0] = avgViewColors[0];
                    for (int k = 0; k < periods.length; k++) {
                        if (k == 0) {
                            titles[(k + 1)][0] = "MA " + periods[k] + ":";
                        } else {
                            titles[(k + 1)][0] = periods[k] + ":";
                        }
                        titles[(k + 1)][1] = formatVolume(listData[k]);
                        textColorValue[k + 1] = avgViewColors[k];
                    }
                    this.holder.setParamTitles(titles, textColorValue);
                }
            }
        }
        canvas.restore();
    }

    /**
     * Draws maxVolume, half of it and 0, right-aligned against the view's right edge. Each label
     * steps down by half of the height left after reserving one and a half text heights, and
     * subtracting the negative ascent puts each label's top at y.
     */
    private void drawAxisLabels(int top, int bottom, Canvas canvas) {
        canvas.save();
        this.paint.setTextAlign(Paint.Align.RIGHT);
        this.paint.setColor(this.holder.getKlineRightPartColor());
        this.paint.setTextSize((float) this.textSize);
        this.paint.setStyle(Paint.Style.FILL);
        float ascent = this.paint.getFontMetrics().ascent;
        // Measuring a string of all ten digits gives the same text height whichever label is
        // drawn.
        this.paint.getTextBounds("1234567890", 0, 10, this.textBounds);
        int textHeight = this.textBounds.height();
        double available = getHeight() - 2 - top - bottom;
        int interval = (int) (available - textHeight * 1.5d) / 2;
        int y = top + 1;
        for (int i = 0; i < 3; i++) {
            canvas.drawText(formatVolume(this.maxVolume - ((((long) i) * this.maxVolume) / 2)), (float) (getWidth() - 1), ((float) y) - ascent, this.paint);
            y += interval;
        }
        canvas.restore();
    }

    /**
     * Scales a volume into a short string. Values below 10000 appear as an integer. Up to 10^6,
     * 10^7 and 10^8 they appear in units of 万 (10^4) with 2, 1 or 0 decimals. From 10^8 they
     * appear in units of 亿 (10^8), with 2 decimals up to 10 digits, 1 decimal at 11 digits and 0
     * beyond. For example, 2,345,678 is formatted as 234.5678 with one decimal.
     */
    private String formatVolume(long value) {
        String text = String.valueOf(value);
        if (value < 10000) {
            return QuoteFormatter.formatDouble((double) value, 0);
        }
        if (value >= 10000 && value < 1000000) {
            double d = (double) value;
            Double.isNaN(d);
            return QuoteFormatter.formatDouble(d / 10000.0d, 2) + "万";
        } else if (value >= 1000000 && value < 10000000) {
            double d2 = (double) value;
            Double.isNaN(d2);
            return QuoteFormatter.formatDouble(d2 / 10000.0d, 1) + "万";
        } else if (value >= 10000000 && value < 100000000) {
            double d3 = (double) value;
            Double.isNaN(d3);
            return QuoteFormatter.formatDouble(d3 / 10000.0d, 0) + "万";
        } else if (value >= 100000000 && text.length() < 11) {
            double d4 = (double) value;
            Double.isNaN(d4);
            return QuoteFormatter.formatDouble(d4 / 1.0E8d, 2) + "亿";
        } else if (text.length() < 11 || text.length() >= 12) {
            double d5 = (double) value;
            Double.isNaN(d5);
            return QuoteFormatter.formatDouble(d5 / 1.0E8d, 0) + "亿";
        } else {
            double d6 = (double) value;
            Double.isNaN(d6);
            return QuoteFormatter.formatDouble(d6 / 1.0E8d, 1) + "亿";
        }
    }

    /**
     * Scans the visible window, from the offset for K-line-size rows and cut at the data length,
     * for the largest volume. It floors the result at 2 so that later divisions by maxVolume
     * cannot hit zero, then requests a redraw. When the model or its volume array is null, nothing
     * happens and the previous maximum stays in place.
     */
    public void refreshMaxVolume() {
        this.dataModel = this.holder.getDataModel();
        if (this.dataModel != null) {
            long[] volumes = this.dataModel.getKVolData();
            int[][] kData = this.dataModel.getKData();
            if (volumes != null) {
                this.maxVolume = 0;
                int totalVis = this.holder.getKLineSize();
                int startIndex = this.dataModel.getKLineOffset();
                int endIndex = startIndex + totalVis;
                if (endIndex > kData.length) {
                    endIndex = kData.length;
                }
                for (int i = startIndex; i < endIndex; i++) {
                    if (volumes[i] > this.maxVolume) {
                        this.maxVolume = volumes[i];
                    }
                }
                if (this.maxVolume < 2) {
                    this.maxVolume = 2;
                }
                invalidate();
            }
        }
    }

    /**
     * Same mapping as KlineMoveLineView's valueToY, but it returns a long. A value of 0 lands on
     * row start + h - 1, and a value equal to viewValue lands on start.
     */
    private long valueToY(long value, long viewValue, int start, int h) {
        long range = h - 1;
        return range - value * range / viewValue + start;
    }

    /**
     * The base class calls this while building the cached background bitmap, so it draws only
     * static frame lines. backgroundColor has already been set by then.
     */
    @Override
    protected void drawContent(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        int paddingTop = getPaddingTop();
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        int paddingBottom = getPaddingBottom();
        canvas.save();
        this.paint.setColor(this.backgroundColor);
        this.paint.setStyle(Paint.Style.STROKE);
        float strokwidth = this.paint.getStrokeWidth();
        this.paint.setStrokeWidth((float) getResources().getDimensionPixelSize(R.dimen.dip1));
        // Portrait (orientation 1) draws only top and bottom rules; any other orientation draws a
        // full rectangle.
        if (getResources().getConfiguration().orientation == 1) {
            float y1 = (float) paddingTop;
            canvas.drawLine((float) paddingLeft, y1, (float) (w - paddingRight), y1, this.paint);
            y1 = (float) (h - paddingBottom);
            canvas.drawLine((float) paddingLeft, y1, (float) (w - paddingRight), y1, this.paint);
        } else {
            canvas.drawRect((float) paddingLeft, (float) paddingTop, (float) (w - paddingRight), (float) (h - paddingBottom), this.paint);
        }
        // dotted middle line
        int y = paddingTop + ((h - paddingTop) - paddingBottom) / 2;
        // Dots are 1 pixel long and repeat every 6 pixels, stopping rightDistance short of the
        // right padding.
        int startX = paddingLeft + 6;
        while (startX < (w - paddingRight) - this.rightDistance) {
            float f = (float) y;
            canvas.drawLine((float) startX, f, (float) (startX + 1), f, this.paint);
            startX += 6;
        }
        // The stroke width is put back because onDraw reuses the same paint for bars.
        this.paint.setStrokeWidth(strokwidth);
        canvas.restore();
    }

    /**
     * Highlights the range between the holder's start and end date offsets, which index the full
     * data; -1 means unset. Nothing is drawn without an end, or when the end lies left of the
     * window. Boundary lines are drawn only for ends in view. The fill runs from the start edge
     * (or the left edge) to the end candle's right edge, capped at the last visible candle. With
     * offset 10, width 8, padding 0, start 12 and end 15, the fill spans x 16 to 48.
     */
    private void drawDateRange(Canvas canvas) {
        if (this.holder.getDataModel() == null) {
            return;
        }
        canvas.save();
        int kOff = this.holder.getDataModel().getKLineOffset();
        int w = this.holder.getKLineWidth();
        int start = this.holder.getStartDateOffset();
        int end = this.holder.getEndDateOffset();
        int paddingLeft = getPaddingLeft();
        if (end != -1 && end >= kOff) {
            this.paint.setColor(-1430208320);
            int top = getPaddingTop();
            // The bottom of the highlight is the y value returned by the holder's getParamViewVol.
            int bottom = this.holder.getParamViewVol();
            if (end < this.holder.getKLineSize() + kOff) {
                float endX = (float) (((end - kOff) * w) + paddingLeft + w);
                canvas.drawLine(endX, (float) top, endX, (float) bottom, this.paint);
            }
            if (start != -1 && start >= kOff && start <= this.holder.getKLineSize() + kOff) {
                float startX = (float) (((start - kOff) * w) + paddingLeft);
                canvas.drawLine(startX, (float) top, startX, (float) bottom, this.paint);
            }
            this.paint.setColor(1441129957);
            float fromX;
            if (start == -1 || start < kOff) {
                fromX = (float) paddingLeft;
            } else {
                fromX = (float) (((start - kOff) * w) + paddingLeft);
            }
            canvas.drawRect(fromX, (float) top, (float) Math.min(((end - kOff) * w) + paddingLeft + w, paddingLeft + (w * this.holder.getKLineSize())), (float) bottom, this.paint);
        }
        canvas.restore();
    }
}
