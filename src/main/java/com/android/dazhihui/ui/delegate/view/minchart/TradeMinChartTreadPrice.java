/*
 * Draws an intraday minute chart of price and average-price lines for the StockVo held by the base
 * class, over a dotted 4x4 grid that drawContent paints. setOnGetMinChartData creates a
 * MinuteChartController, loadMinData starts it for a stock, clear pauses it, and detaching from
 * the window stops and drops it. setStockVo stores the data and invalidates, and onDraw reads
 * prices and the show range from the StockVo on every pass. Turning-point markers, per-point
 * vertical bars and three price and percentage labels are drawn on top. Theme colors and line
 * widths come from applyTheme and init, which both read AppConfig.
 */
package com.android.dazhihui.ui.delegate.view.minchart;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;

import com.android.dazhihui.AppConfig;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.stockchart.MinStockChartBaseView;
import com.android.dazhihui.ui.widget.stockchart.NumberFormatter;
import com.android.dazhihui.util.Functions;

public class TradeMinChartTreadPrice extends MinStockChartBaseView {
    /**
     * Each of the four icons is decoded once in init and reused on every draw, so init must have
     * run before a turning point is drawn.
     */
    private Bitmap firstTuBitmap;      // 第一个转折点的图标(画在点下方)
    private Bitmap secondTuBitmap;     // 第二个转折点的图标(画在点下方)
    private Bitmap firstTuBitmapAlt;   // 第一个转折点的图标(下方放不下时画在点上方)
    private Bitmap secondTuBitmapAlt;  // 第二个转折点的图标(下方放不下时画在点上方)

    private int avgLineColor;
    private int latestLineColor;
    private int topTextColor;
    /**
     * Both arrays are refreshed from the StockVo at the start of each onDraw pass and are indexed
     * by minute position, so they must hold at least getMinLength entries.
     */
    private int[] currentPrices; //现价列表
    private int[] averagePrices; //均价列表
    private final Path priceLinePath = new Path();
    private final Path avgLinePath = new Path();
    private int textSize;
    private float lineStrokeWidth;
    /**
     * Show range copied from the StockVo each draw; maxPrice minus minPrice is the vertical scale
     * that priceToY uses.
     */
    private int minPrice;
    private int maxPrice;
    private int leftPadding;
    private int viewWidth;
    private final Rect textBounds = new Rect();
    /**
     * Null until setOnGetMinChartData is called; loadMinData and clear do nothing while it is
     * null, and onDetachedFromWindow sets it back to null.
     */
    private MinuteChartController dataRequester;
    /**
     * One-shot flag: onDraw draws the hint once, clears the flag and skips the chart for that pass
     * only.
     */
    private boolean showNoDataHint;
    private final Paint gradientPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path areaPath = new Path();

    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Gap in pixels between a turning point and its icon; half of it is used on each side of the
     * point.
     */
    private int markerOffset;

    public TradeMinChartTreadPrice(Context context) {
        super(context);
    }

    /**
     * Maps a price level, already offset by minPrice, to a y coordinate with 0 at the top and
     * level 0 near the bottom. Example with height 202 and priceRange 100: level 50 gives 202 -
     * 50*200/100 - 2 = 100, level 0 gives 200, and level 100 gives 0. Negative levels are clamped
     * to 0 first, so they sit at the bottom, and any y above the top is clamped to 0.
     */
    private float priceToY(int price, int priceRange) {
        int height = getHeight();
        int level = price < 0 ? 0 : price;
        float y = height - level * 1.0f * (height - 2) / priceRange - 2;
        return y > 0 ? y : 0;
    }

    @Override
    protected void init() {
        super.init();
        // applyTheme runs first and sets a line width, but the block below then overwrites it, so
        // at init time these values win; at 1080 px or wider a non-white theme gets 3.2 here
        // against 3.6 in applyTheme.
        applyTheme(AppConfig.getInstance().getLookFace());
        textSize = getResources().getDimensionPixelSize(R.dimen.subMenuFontWidth);
        lineStrokeWidth = getResources().getDimension(R.dimen.dipOneHalf);
        firstTuBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.minute_one_tu_img);
        secondTuBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.minute_two_tu_img);
        firstTuBitmapAlt = BitmapFactory.decodeResource(getResources(), R.drawable.minute_one_tu_img2);
        secondTuBitmapAlt = BitmapFactory.decodeResource(getResources(), R.drawable.minute_two_tu_img2);
        markerOffset = this.getResources().getDimensionPixelOffset(R.dimen.dip10);

        // When the screen width is 0, none of the branches run and the dimension value read above
        // is kept.
        if (AppConfig.getInstance().getScreenWidth() >= 1080) {
            lineStrokeWidth = 4.0f;
            if (AppConfig.getInstance().getLookFace() != LookFace.WHITE) {
                lineStrokeWidth = 3.2f;
            }
        } else if (AppConfig.getInstance().getScreenWidth() >= 720) {
            lineStrokeWidth = 2.6f;
            if (AppConfig.getInstance().getLookFace() != LookFace.WHITE) {
                lineStrokeWidth = 2.2f;
            }
        } else if (AppConfig.getInstance().getScreenWidth() != 0) {
            lineStrokeWidth = 1.7f;
            if (AppConfig.getInstance().getLookFace() != LookFace.WHITE) {
                lineStrokeWidth = 1.55f;
            }
        }
    }

    /**
     * Pauses loading and drops the stock; with a null stock onDraw draws only what the base class
     * draws.
     */
    public void clear() {
        if (dataRequester != null) {
            dataRequester.pause();
        }
        setStockVo(null);
    }

    /**
     * Takes effect on the next draw only, because onDraw resets the flag after painting the hint.
     */
    public void showNoData() {
        showNoDataHint = true;
        invalidate();
    }

    public int[] getCurrentPrices() {
        return this.currentPrices;
    }

    public int getMaxPrice() {
        return this.maxPrice;
    }

    public int getMinPrice() {
        return this.minPrice;
    }

    public StockVo getStockVo() {
        return this.stockVo;
    }

    @Override
    public void invalidate() {
        super.invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (this.dataRequester != null) {
            this.dataRequester.stop();
            this.dataRequester = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (showNoDataHint) {
            int height = getHeight();
            int width = getWidth();
            // Replaces the shared paint field, so the label and line drawing in later passes uses
            // this new Paint and its 16dp text size until those steps change it.
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setAntiAlias(true);
            paint.setTextSize(Functions.dipToPx(getContext(), 16.0f));
            paint.setColor(getResources().getColor(R.color.black));
            String str = "没有行情数据";
            canvas.drawText(str, (int) (width - paint.measureText(str)) / 2, height / 2, paint);
            showNoDataHint = false;
            return;
        }
        if (null == stockVo) {
            return;
        }
        if (stockVo.getMinData() == null) {
            return;
        }
        // Returns when cp is 0, which the percentage labels below need because they divide by cp.
        if (this.stockVo.getCp() == 0) {
            return;
        }
        this.currentPrices = this.stockVo.getCurrentData();
        this.averagePrices = this.stockVo.getmAveragePrice();
        this.maxPrice = this.stockVo.getMinChartMaxShowPrice();
        this.minPrice = this.stockVo.getMinChartMinShowPrice();
        this.stockVo.getTradeVolum();

        canvas.save();

        viewWidth = getWidth();
        leftPadding = getPaddingLeft();
        // A left padding of 0 is raised to 1 so that the first point and the area path start one
        // pixel inside the edge.
        if (leftPadding == 0) {
            leftPadding = 1;
        }

        if (this.stockVo != null && currentPrices != null) {
            priceLinePath.reset();
            avgLinePath.reset();
            areaPath.reset();

            int priceRange = maxPrice - minPrice;
            int mH = getHeight();
            // Start and end colors are the same, so the shader gives a flat translucent fill.
            gradientPaint.setShader(new LinearGradient(leftPadding, mH - 1, leftPadding, 1, 0x323E6AC5, 0x323E6AC5, Shader.TileMode.MIRROR));
            areaPath.moveTo(leftPadding, mH - 1);
            float ry = (float) priceToY(currentPrices[0] - minPrice, priceRange);

            areaPath.lineTo(leftPadding, ry);

            int length = this.stockVo.getMinLength();
            int type = this.stockVo.getType();

            // x is spread over the full trading-day point count, not the loaded length, so a
            // partial day fills only the left part. Example with leftPadding 1, width 243 and 240
            // total points: point i lands at x = 1 + 240*i/240 = 1 + i.
            for (int i = 0; i < length; i++) {
                float rx = leftPadding + (viewWidth - 2 - leftPadding) * 1.0f * i / this.stockVo.getMinTotalPoint();
                float y = priceToY(currentPrices[i] - minPrice, priceRange);
                float y2 = priceToY(averagePrices[i] - minPrice, priceRange);

                if (i == 0) {
                    priceLinePath.moveTo(rx, y);
                    avgLinePath.moveTo(rx, y2);
                } else {
                    // Points after the first are placed 2 px lower than priceToY returns; the
                    // first point uses the unshifted y.
                    priceLinePath.lineTo(rx, y + 2);
                    avgLinePath.lineTo(rx, y2 + 2);
                    areaPath.lineTo(rx, y + 2);
                }
                // 画志点上的竖线
                int[] zds = this.stockVo.getHsZdNum();
                // 只有类型为 0 时才画志点上的竖线
                if (type == 0) {
                    // The check against zds.length keeps i inside the array when it is shorter
                    // than the minute data.
                    if (zds != null && zds.length > 0 && i < zds.length) {
                        // Turns the value into a y coordinate around the chart's middle, and the
                        // line is drawn from there to the middle. Negative values use one fixed
                        // color and all others use the other.
                        int index = updateIndexFromTouch(zds[i]);
                        int corlor = zds[i] < 0 ? 0xFF4CA927 : 0xFFFF0101;
                        this.paint.setColor(corlor);
                        canvas.drawLine(rx, index, rx, (getHeight() - 1) / 2 + 1, this.paint);
                    }
                }

                // Closes the area outline down to the bottom at the last x, so that with the
                // segment at the start the area can be filled under the price line.
                if (i == length - 1) {
                    areaPath.lineTo(rx, mH - 1);
                }
            }
            // The stroke width is saved before the thicker line width is applied and restored
            // after both paths are drawn; the marker and text steps then use a width of 2.
            float lw = this.paint.getStrokeWidth();
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(lineStrokeWidth);
            paint.setColor(avgLineColor);
            canvas.drawPath(avgLinePath, paint);

            paint.setColor(this.latestLineColor);
            canvas.drawPath(priceLinePath, paint);
            paint.setStrokeWidth(lw);
            paint.setStyle(Paint.Style.FILL);
            paint.setStrokeWidth(2.0f);
            // Markers need the global switch, a qualifying type and market, and a stock code other
            // than the one literal excluded here. A position of 0 counts as no turning point, so
            // minute 0 can never be marked.
            if (AppConfig.getInstance().isTurningPointEnabled()) {
                if (Functions.isTurningPointStock(type, this.stockVo.getMarketType())) {
                    if (!"SH601519".equals(stockVo.getCode())) {
                        if (stockVo.mApiDoubleVol.firstTpPosition != 0) {
                            float rx = leftPadding + (viewWidth - 2 - leftPadding) * 1.0f
                                    * stockVo.mApiDoubleVol.firstTpPosition / stockVo.getMinTotalPoint();
                            // The position indexes currentPrices directly, so it must be below the
                            // array length.
                            float y = (float) priceToY(currentPrices[stockVo.mApiDoubleVol.firstTpPosition] - minPrice, priceRange);
                            markerPaint.setColor(getResources().getColor(R.color.stock_min_one_tu));
                            markerPaint.setStyle(Paint.Style.FILL);
                            canvas.drawCircle(rx, y, 6.0f, markerPaint);
                            int bitmapX = (int) (rx - firstTuBitmap.getWidth() / 2);
                            int bitmapY = (int) (y + markerOffset / 2);
                            // The icon goes below the point unless it would cross the bottom
                            // padding edge; in that case the alternate icon is drawn above the
                            // point.
                            if (bitmapY + firstTuBitmap.getHeight() > getHeight() - getPaddingBottom()) {
                                int bitmapY1 = (int) (y - markerOffset / 2 - secondTuBitmap.getHeight());
                                canvas.drawBitmap(firstTuBitmapAlt, bitmapX, bitmapY1, markerPaint);
                            } else {
                                canvas.drawBitmap(firstTuBitmap, bitmapX, bitmapY, markerPaint);
                            }
                        }
                        if (stockVo.mApiDoubleVol.secondTpPosition != 0) {
                            float rx = leftPadding + (viewWidth - 2 - leftPadding) * 1.0f * stockVo.mApiDoubleVol.secondTpPosition / stockVo.getMinTotalPoint();
                            float y = (float) priceToY(currentPrices[stockVo.mApiDoubleVol.secondTpPosition] - minPrice, priceRange);
                            markerPaint.setColor(getResources().getColor(R.color.stock_min_two_tu));
                            markerPaint.setStyle(Paint.Style.FILL);
                            canvas.drawCircle(rx, y, 6.0f, markerPaint);
                            int bitmapX = (int) (rx - secondTuBitmap.getWidth() / 2);
                            int bitmapY = (int) (y + markerOffset / 2);
                            if (bitmapY + secondTuBitmap.getHeight() > getHeight() - getPaddingBottom()) {
                                int bitmapY1 = (int) (y - markerOffset / 2 - secondTuBitmap.getHeight());
                                canvas.drawBitmap(secondTuBitmapAlt, bitmapX, bitmapY1, markerPaint);
                            } else {
                                canvas.drawBitmap(secondTuBitmap, bitmapX, bitmapY, markerPaint);
                            }
                        }
                    }
                }
            }

            // Builds the bottom label from minPrice. The percentage is truncated, not rounded, to
            // one decimal: 950 against cp 1000 gives (int)(5.0*10)/10.0 = 5.0%.
            int bPrice = minPrice;
            int cp = this.stockVo.getCp();
            String maxPriceTextBottom = NumberFormatter.formatPrice(bPrice, this.stockVo.getmDecimalLen());
            String maxPricePercentTextBottom = (int) (Math.abs(bPrice - cp) * 100.0f / (float) cp * 10) / 10.0 + "%";
            String maxPricePercentTextTop = "-" + maxPricePercentTextBottom;

            // Cuts the decimal point and the digits after it, so "12.34" with two decimals becomes
            // "12"; this relies on formatPrice writing exactly getmDecimalLen decimals.
            if (this.stockVo.getType() == 0) { // 类型为0时去掉小数点右位数字
                maxPriceTextBottom = maxPriceTextBottom.substring(0, maxPriceTextBottom.length()
                        - this.stockVo.getmDecimalLen() - 1);
            }

            // 画左侧三档价格和右侧涨跌幅
            paint.setTextSize(textSize);
            paint.getTextBounds(maxPricePercentTextTop, 0, maxPricePercentTextTop.length(), textBounds);
            textBounds.width();
            paint.getTextBounds(maxPriceTextBottom, 0, maxPriceTextBottom.length(), textBounds);
            textBounds.width();
            // Three rows: i=0 is maxPrice at the top, i=1 is the midpoint and i=2 is maxPrice -
            // priceRange, which equals minPrice. Example with height 205 and textSize 20: the rows
            // start at y = 2, 92 and 182.
            for (int i = 0; i < 3; i++) {
                int changed = maxPrice;
                int height = this.getHeight();
                int index;

                index = changed - (priceRange * i / 2);
                int yy;
                yy = ((height - textSize) - 5) * i / 2 + 2;
                String price = NumberFormatter.formatPrice(index, this.stockVo.getmDecimalLen());
                float zdf = Math.abs(index - cp) * 100.0f / (float) cp;
                // Unlike the truncated value above, String.format rounds the percentage to one
                // decimal. Only the bottom row gets a minus sign.
                String percent = String.format("%.1f", zdf) + "%";
                if (i == 2) {
                    percent = "-" + percent;
                }
                if (this.stockVo.getType() == 0) { // 类型为0时去掉小数点右位数字
                    price = price.substring(0, price.length() - this.stockVo.getmDecimalLen() - 1);
                }
                paint.setColor(i < 1 ? 0xFFEF3939 : (i == 1 ? topTextColor
                        : 0xFF4CA927));
                paint.setTextAlign(Paint.Align.LEFT);
                // Subtracting the ascent, which is negative, puts the top of the text at yy
                // instead of its baseline.
                canvas.drawText(price, 2, yy - paint.getFontMetrics().ascent, paint);
                // The middle row shows only a price, with no percentage on the right.
                if (i != 1) {
                    paint.setTextAlign(Paint.Align.RIGHT);
                    canvas.drawText(percent, viewWidth - 2,
                            yy - paint.getFontMetrics().ascent, paint);
                }
            }
            canvas.restore();
        }
    }

    @Override
    public void postInvalidate() {
        super.postInvalidate();
    }

    /**
     * Must be called before loadMinData, because that method does nothing while no controller
     * exists.
     */
    public void setOnGetMinChartData(MinuteChartController.StockDataListener listener) {
        this.dataRequester = new MinuteChartController(listener);
    }

    public void setStockVo(StockVo stockVo) {
        this.stockVo = stockVo;
        this.invalidate();
    }

    public TradeMinChartTreadPrice(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TradeMinChartTreadPrice(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Only BLACK gets the dark palette, and every other face gets the white one. The line-width
     * table here matches init's except for non-white themes at 1080 px or wider.
     */
    public void applyTheme(LookFace lookFace) {
        if (lookFace == LookFace.BLACK) {
            bgColor = this.getResources().getColor(R.color.minute_bg_line_color);
            topTextColor = this.getResources().getColor(R.color.white);
            avgLineColor = this.getResources().getColor(R.color.minute_default_jj_color);
            latestLineColor = this.getResources().getColor(R.color.minute_white_xj_color);
        } else {
            topTextColor = this.getResources().getColor(R.color.minute_white_top_text);
            avgLineColor = this.getResources().getColor(R.color.minute_white_jj_color);
            latestLineColor = this.getResources().getColor(R.color.minute_white_xj_color);
            bgColor = this.getResources().getColor(R.color.minute_bg_line_color_white);
        }
        if (AppConfig.getInstance().getScreenWidth() >= 1080) {
            lineStrokeWidth = 4.0f;
            if (AppConfig.getInstance().getLookFace() != LookFace.WHITE) {
                lineStrokeWidth = 3.6f;
            }
        } else if (AppConfig.getInstance().getScreenWidth() >= 720) {
            lineStrokeWidth = 2.6f;
            if (AppConfig.getInstance().getLookFace() != LookFace.WHITE) {
                lineStrokeWidth = 2.2f;
            }
        } else if (AppConfig.getInstance().getScreenWidth() != 0) {
            lineStrokeWidth = 1.7f;
            if (AppConfig.getInstance().getLookFace() != LookFace.WHITE) {
                lineStrokeWidth = 1.55f;
            }
        }
        // Hands the new colors on to the base class's updateColors with the current size, then
        // schedules a redraw, which also works when called off the UI thread.
        updateColors(getWidth(), getHeight());
        postInvalidate();
    }

    /**
     * Maps a value to a y coordinate around the middle, with 120 reaching about a quarter of the
     * height above it. Example with height 201: half = 100, base = (201>>2) - 2 = 48, so 120 gives
     * 101 - 48 = 53, -120 gives 149, and 0 gives 101.
     */
    private int updateIndexFromTouch(int changed) {
        int si = 2;
        int height = getHeight();
        int halfHeight = (height - 1) >> 1;
        int baseHeight = (height >> si) - 2;
        return halfHeight + 1 - changed * baseHeight / 120;
    }

    @Override
    protected void drawContent(Canvas canvas) {
        int paddingLeft = getPaddingLeft();
        int size = getWidth();
        leftPadding = getPaddingLeft();
        if (leftPadding == 0) {
            leftPadding = 1;
        }

        int height = getHeight();
        int paddingTop = getPaddingTop();
        int paddingRight = getPaddingRight();
        int paddingBottom = getPaddingBottom();
        canvas.save();
        this.paint.setColor(bgColor);
        this.paint.setStyle(Paint.Style.STROKE);
        float lw = paint.getStrokeWidth();
        this.paint.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.dip1));
        canvas.drawLine(paddingLeft, paddingTop, size - paddingRight, paddingTop, this.paint);
        canvas.drawLine(paddingLeft, height - paddingBottom, size - paddingRight, height - paddingBottom,
                this.paint);
        int xs = (size - paddingLeft - paddingRight) / 4;
        int ys = (height - paddingTop - paddingBottom) / 4;
        this.paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < 3; i++) {
            paint.setStrokeWidth(lw);
            if (i == 1) {
                paint.setStrokeWidth(2 * lw / 3);
                int y = paddingTop + ys * 2;
                canvas.drawLine(paddingLeft, y, size - paddingRight, y, paint);
            } else {
                int y = paddingTop + ys * (i + 1);
                // Horizontal dots are 1 px long and repeat every 6 px, starting 6 px inside the
                // left padding.
                for (int j = paddingLeft + 1 + 5; j < size - paddingRight; j += 6) {
                    canvas.drawLine(j, y, j + 1, y, this.paint);
                }
            }
            int x = paddingLeft + xs * (i + 1);
            // The three vertical grid lines at the quarter marks are dotted every 9 px from just
            // below the top padding.
            for (int j = paddingTop + 1 + 5; j < height - paddingBottom; j += 9) {
                canvas.drawLine(x, j, x, j + 1, this.paint);
            }
        }
        // Puts back the stroke width saved before the dip1 width was applied, because the same
        // paint object is used again in onDraw.
        this.paint.setStrokeWidth(lw);
        canvas.restore();
    }

    /**
     * Passes the stock to the controller; nothing happens until setOnGetMinChartData has created
     * it.
     */
    public void loadMinData(StockVo vo) {
        if (this.dataRequester != null) {
            this.dataRequester.start(vo);
        }
    }

}
