/*
 * Draws an intraday minute chart and fills a header detail row for a chosen minute index. onDraw
 * pulls the data model from holder on each pass and caches the current prices, averages, volumes
 * and the min/max show prices in fields. It then builds and strokes the price line, the optional
 * average line, the up/down count bars, a shaded area under the price in the white theme, and the
 * price and percent axis labels. When the market passes Functions.isSanBanMarket and the transfer
 * type is 'C', it also builds adjustedPrices from a reference price map and the per-minute data,
 * then fills zero gaps after drawing. fillHeaderDetail and its column helpers read these cached
 * fields, so header values reflect the most recent draw, while setTheme picks colors and
 * drawContent2 draws the background grid.
 */
package com.android.dazhihui.ui.widget.linkage;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.android.dazhihui.AppConfig;
import com.android.dazhihui.R;
import com.android.dazhihui.TypefaceManager;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.chart.MinChartContainer2;
import com.android.dazhihui.ui.screen.chart.StockDetailListener;
import com.android.dazhihui.ui.screen.stock.linkage.LinkageColorStyle;
import com.android.dazhihui.ui.widget.stockchart.NumberFormatter;
import com.android.dazhihui.util.FormatHelper;
import com.android.dazhihui.util.FormatModeManager;
import com.android.dazhihui.util.Functions;

import java.util.Arrays;
import java.util.Locale;
import java.util.Map;

/**
 * F must be a Fragment that also implements StockDetailListener; it is passed to the base class
 * and to the MinChartContainer2<F> holder that supplies data and layout state.
 */
public class StockBondMinPriceView<F extends Fragment & StockDetailListener> extends BaseStockBondMinChartView<F> {
    /**
     * Last theme passed to setTheme; the time and volume columns compare it with LookFace.WHITE to
     * pick their text color.
     */
    private LookFace theme;

    /**
     * upColor labels the price levels above the middle line and downColor the levels below it;
     * setTheme assigns both, with one palette for BLACK and another for every other theme.
     */
    private int upColor;
    private int downColor;
    private int jjColor;
    private int xjColor;
    private int iopvColor;
    /**
     * Pixel size read in initPaint; onDraw uses it both as the label text size and as the text
     * height when placing the lower labels.
     */
    private int textSize;
    private int topTextColor;// 中间价格文字的颜色

    /**
     * X origin of the plot, refreshed from the view's left padding on each draw and raised to 1
     * when that padding is 0.
     */
    private int leftPadding;
    /**
     * Stroke width for the price, average and pre-IOPV lines; set by onDataReady from the screen
     * width.
     */
    private float lineWidth;

    private final Path pricePath = new Path();// 记录价格画线的path

    private final Path averagePath = new Path();// 均价画线path

    private final Path preIopvPath=new Path();

    /**
     * Scratch rectangle that Paint.getTextBounds writes into, kept as a field so drawing allocates
     * no new Rect.
     */
    private final Rect textBounds = new Rect();

    /**
     * Averages and volumes are both indexed by minute, like currentPrices, and are re-read from
     * the data model on every onDraw.
     */
    private int[] averagePrices;// 均价集合

    private int[] tradeVolumes;// 成交量集合

    /**
     * Vertical range of the chart in raw integer price units; onDraw loads both values from the
     * data model, and updateMaxMinPreIopv can only widen them.
     */
    private int minPrice;// 最低价钱
    private int maxPrice;// 最高价钱

    /**
     * Fill paint for the area under the price line; in the white theme it carries the gradient
     * shader.
     */
    private final Paint paint3 = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path fillPath = new Path();
    /**
     * Built lazily on the first white-theme draw and then reused, so its end point stays tied to
     * the height and range of that first draw.
     */
    private LinearGradient gradient;

    private int[] currentPrices; // 现价集合
    /**
     * Non-null only in the SanBan 'C' case with non-empty current prices, and then always the same
     * length as currentPrices; the buffer is reused and zeroed when its length already matches.
     */
    private int[] adjustedPrices;  // 三板调整后现价集合

    public StockBondMinPriceView(Context context) {
        super(context);
    }

    public StockBondMinPriceView(Context context, AttributeSet set) {
        super(context, set);
    }

    public StockBondMinPriceView(Context context, AttributeSet set, int defStyle) {
        super(context, set, defStyle);
    }

    /**
     * 时
     */
    private void fillTimeColumn(int index, HeaderDetailView.DetailData row, int col) {
        // The time is formatted from column 0 of the minute row, and only when the index is below
        // the total point count.
        final int[][] minData = this.stockData.getMinData();
        if (minData != null && index < this.stockData.getMinTotalPoint()) {
            // 时间
            row.values[col] = NumberFormatter.formatTime(minData[index][0]);
        }
        // The color is set even when no time was written, so a missing row still shows "--" in the
        // time color.
        row.valueColors[col] = Color.YELLOW;
        if (theme == LookFace.WHITE) {
            row.valueColors[col] = 0xff222222;
        }
    }

    /**
     * 量
     */
    private void fillVolumeColumn(int index, HeaderDetailView.DetailData row, int col) {
        // Volumes are shown in stock-volume units or code format, depending on which Functions
        // check matches the stock; otherwise the raw integer text is used.
        if (index < this.stockData.getMinTotalPoint()) {
            if (tradeVolumes != null) {
                String txt = String.valueOf(tradeVolumes[index]);
                if (Functions.isVolumeUnitStock(stockData)) {
                    txt = FormatModeManager.formatVolume(txt, true);
                } else if (Functions.isCodeFormatStock(stockData)) {
                    txt = FormatHelper.formatCode(txt, true);
                }
                row.values[col] = txt;
            }
            row.valueColors[col] = Color.YELLOW;
            if (theme == LookFace.WHITE) {
                row.valueColors[col] = 0xff222222;
            }
        }
    }

    /**
     * 根据屏幕宽度设置线宽
     */
    private void onDataReady() {
        // Width in pixels picks the stroke width: at 1080 or wider it is 3.2 in both themes, from
        // 720 to 1079 it is 2.3 in white and 2.2 otherwise, and below 720 it is 1.7 in white and
        // 1.55 otherwise. A width of 0 keeps the previous value.
        final int screenWidth = getResources().getDisplayMetrics().widthPixels;
        if (screenWidth >= 1080) {
            lineWidth = 3.2f;
            if (AppConfig.getInstance().getLookFace() != LookFace.WHITE) {
                lineWidth = 3.2f;
            }
        } else if (screenWidth >= 720) {
            lineWidth = 2.3f;
            if (AppConfig.getInstance().getLookFace() != LookFace.WHITE) {
                lineWidth = 2.2f;
            }
        } else if (screenWidth != 0) {
            lineWidth = 1.7f;
            if (AppConfig.getInstance().getLookFace() != LookFace.WHITE) {
                lineWidth = 1.55f;
            }
        }

    }

    /**
     * 规整化盘前IOPV
     *
     * @return 是否有IOPV值
     */
    private boolean normalizePreIopv() {
        // Each value after the first that is zero or negative is replaced by its predecessor, so
        // [5, 0, 0] becomes [5, 5, 5]; a non-positive first entry is left as is.
        if(!isPreIopvEnabled()){
            return false;
        }
        final int[] preIopvArr = stockData.getPreIOPVArray();
        if (preIopvArr == null || preIopvArr.length <= 0) {
            return false;
        }

        // hasIopv is rewritten on every pass, so the result depends only on the last element after
        // filling: [0, 3] gives true and [3, 0, -1] gives true once carried forward, while [0, 0]
        // gives false.
        boolean hasIopv = false;
        for (int i = 0; i < preIopvArr.length; i++) {
            if (i > 0 && preIopvArr[i] <= 0) {
                preIopvArr[i] = preIopvArr[i - 1];
            }
            if (preIopvArr[i] > 0) {
                hasIopv = true;
            } else {
                hasIopv=false;
            }
        }
        if (hasIopv) {
            stockData.setPreIOPVArray(preIopvArr);
            // Runs after onDraw has loaded the show prices, so the IOPV extremes can widen that
            // range before any y coordinate is computed.
            updateMaxMinPreIopv();
        }
        return hasIopv;
    }

    /**
     * 用前一个值填充为0的调整后现价
     */
    private void fillZeroCurrentPrices() {
        // Carries the previous adjusted price over zero entries, for example [100, 0, 0, 102]
        // becomes [100, 100, 100, 102]; index 0 is never changed. The loop runs over currentPrices
        // and relies on both arrays having equal length, which onDraw guarantees.
        if (this.adjustedPrices != null && this.currentPrices != null && this.currentPrices.length > 0) {
            for (int i = 0; i < this.currentPrices.length; i++) {
                if (i != 0 && this.adjustedPrices[i] == 0) {// 第0个点不补
                    this.adjustedPrices[i] = this.adjustedPrices[i-1];
                }
            }
        }
    }

    /**
     * Delegates directly to setTheme.
     */
    public void applyTheme(LookFace theme) {
        this.setTheme(theme);
    }

    /**
     * 设置换肤
     */
    public void setTheme(LookFace theme) {
        // Any theme other than BLACK gets the white palette. The null Resources.Theme makes
        // ResourcesCompat resolve colors without theme attributes.
        this.theme = theme;
        Resources res = getResources();
        Resources.Theme themeTmp = null;
        if (theme == LookFace.BLACK) {
            this.bgLineColor = ResourcesCompat.getColor(res, R.color.minute_bg_line_color, themeTmp);
            topTextColor = ResourcesCompat.getColor(res, R.color.white, themeTmp);
            upColor = 0xffff424a;
            downColor = 0xff3bab59;
            this.jjColor = ResourcesCompat.getColor(res, R.color.minute_default_jj_color, themeTmp);
            this.xjColor = ResourcesCompat.getColor(res, R.color.minute_default_xj_color, themeTmp);
            iopvColor=ResourcesCompat.getColor(res, R.color.minute_default_iopv_color, themeTmp);
        } else { // 白天皮肤
            this.topTextColor = ResourcesCompat.getColor(res, R.color.minute_white_top_text, themeTmp);
            this.upColor = 0xffef3939;
            this.downColor = 0xff01aa3b;
            this.jjColor = ResourcesCompat.getColor(res, R.color.minute_white_jj_color, themeTmp);
            this.xjColor = ResourcesCompat.getColor(res, R.color.minute_white_xj_color, themeTmp);
            this.bgLineColor = ResourcesCompat.getColor(res, R.color.minute_bg_line_color_white, themeTmp);
            iopvColor=ResourcesCompat.getColor(res, R.color.minute_white_iopv_color, themeTmp);
        }
        // onDataReady reads the face from AppConfig rather than the theme argument. updateBgColor
        // and postInvalidate follow so the new colors show on the next frame; postInvalidate may
        // also be called off the UI thread.
        this.onDataReady();
        this.updateBgColor();
        postInvalidate();
    }


    @Override
    protected void initPaint() {
        // setTheme runs before textSize is loaded and calls onDataReady, but lineWidth is then
        // reset from a dimension and recomputed again on the next call, so the dimension value
        // survives only when the display width is 0.
        super.initPaint();
        Resources res = this.getResources();
        this.setTheme(AppConfig.getInstance().getLookFace());
        this.textSize = res.getDimensionPixelSize(R.dimen.subMenuFontWidth);
        this.lineWidth = res.getDimension(R.dimen.dipOneHalf);
        res.getDimensionPixelOffset(R.dimen.dip10);

        this.onDataReady();


    }

    /**
     * 获取现价集合
     */
    public int[] getCurrentPrices() {
        // Returns the array cached by the last onDraw, or null before the first draw.
        return this.currentPrices;
    }

    /**
     * 获取最高价钱
     *
     * @return the maxPrice
     */
    public int getMaxPrice() {
        return this.maxPrice;
    }

    /**
     * 获取最低价钱
     *
     * @return the minPrice
     */
    public int getMinPrice() {
        return this.minPrice;
    }

    @Override
    public void invalidate() {
        super.invalidate();
    }

    /**
     * 画分时图的形状
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        MinChartContainer2<F> parentZone = this.holder;
        if (parentZone == null) {
            return;
        }
        // The model is fetched again on every draw, so the fields below always describe the data
        // the holder currently holds.
        this.stockData = parentZone.getDataModel();
        if (this.stockData == null) {
            return;
        }

        if(stockData.getMinData()==null){
            return ;
        }
        // The ready state selects the label layout and, when true, reserves the holder's right
        // distance on the right side of the plot.
        boolean isQuickChart = this.holder.isMinChartReady();

        // Elsewhere in this class, "SanBan" means this market check together with transfer type
        // 'C'.
        final boolean isSanBan = Functions.isSanBanMarket(stockData.getMarketType())
                && this.stockData.getmTransferType() == 'C';
        Map<Integer, Integer> plateMap = null;
        int[][] minData = null;
        if (isSanBan) {
            plateMap = stockData.getSanBanReferencesPriceMap();
            minData = stockData.getMinData();
        }

        final int[] cp = stockData.getCurrentData();
        this.currentPrices = cp;
        // The buffer is reused and zeroed instead of reallocated when the length is unchanged; any
        // other case drops it to null so no stale adjusted prices survive.
        if (isSanBan && this.currentPrices != null && this.currentPrices.length > 0) {
            if (this.adjustedPrices != null && this.adjustedPrices.length == this.currentPrices.length) {
                Arrays.fill(this.adjustedPrices, 0);
            } else {
                this.adjustedPrices = new int[this.currentPrices.length];
            }
        } else {
            this.adjustedPrices = null;
        }
        final int[] averageArray = stockData.getmAveragePrice();
        this.averagePrices = averageArray;
        this.maxPrice = this.stockData.getMinChartMaxShowPrice();
        this.minPrice = this.stockData.getMinChartMinShowPrice();
        this.tradeVolumes = this.stockData.getTradeVolum();

        canvas.save();
        final int width = this.getWidth();
        // leftPadding is kept at least 1 so the first x and the fill path never sit on the view's
        // left edge.
        this.leftPadding = this.getPaddingLeft();
        if (this.leftPadding == 0) {
            this.leftPadding = 1;
        }
        StockVo stockData1 = this.stockData;
        if (stockData1 == null || cp == null || cp.length <= 0) {
            return;
        }

        // This must follow the load of maxPrice and minPrice above, because normalizing may widen
        // them before any y is computed.
        final boolean preIopvValid = normalizePreIopv();

        // 画价格走势图
        this.pricePath.reset();
        this.averagePath.reset();
        preIopvPath.reset();
        this.fillPath.reset();
        int height = this.getHeight();
        // The fill outline starts at the bottom-left, rises to the first price, follows the price
        // line and drops back to the bottom under the last point, enclosing the area below the
        // line.
        this.fillPath.moveTo(this.leftPadding, height - 1);// 起始点
        // 计算y
        int maxMinus = this.maxPrice - this.minPrice;
        // Example: with a height of 202, a range of 100 and a first price 50 above the minimum, y
        // = 202 - 50 * 200 / 100 - 2 = 100.
        float y = this.priceToY(this.currentPrices[0] - this.minPrice, maxMinus);
        if (this.adjustedPrices != null) {
            this.adjustedPrices[0] = this.currentPrices[0];
        }
        // The first SanBan point uses the reference price keyed by the first minute's column 0
        // value when the map has one, overriding the current price.
        if (isSanBan && plateMap != null && minData != null && minData.length>0 && minData[0]!=null && minData[0].length>0) {
            Integer plate = plateMap.get(minData[0][0]);
            if (plate != null) {
                this.adjustedPrices[0] = plate;
                y = this.priceToY(plate - this.minPrice, maxMinus);
            }
        }
        this.fillPath.lineTo(this.leftPadding, y);
        // 区分如果是白天模式
        boolean isWhiteTheme = AppConfig.getInstance().getLookFace() == LookFace.WHITE;
        if (isWhiteTheme) {
            if (this.gradient == null) {
                // Both gradient stops use the same color, so the shaded area is a flat translucent
                // tint.
                this.gradient = new LinearGradient(this.leftPadding, height - 1, this.leftPadding,
                        this.priceToY(this.stockData.getmUp() - this.minPrice, (this.maxPrice - this.minPrice)),
                        0x33a4caff, 0x33a4caff, Shader.TileMode.MIRROR);
            }
            this.paint3.setShader(this.gradient);
        }
        // len is the number of points drawn, and totalPoint is the number of slots across the
        // width. Point i sits at x = realChartWidth * (i + 1) / totalPoint + leftPadding, so with
        // a width of 240 and 240 slots, point 0 is 1 px right of the origin and the last slot
        // reaches the right edge.
        int len = this.stockData.getMinLength();
        final int type = this.stockData.getType();
        int totalPoint = this.stockData.getMinTotalPoint();
        this.stockData.getMinTotalPoint();
        final int realChartWidth = width - this.leftPadding - (isQuickChart ? this.holder.getRightDistance() : 0);
        for (int i = 0; i < len; ++i) {
            final float x = (realChartWidth * 1.0f * (i + 1) / totalPoint) + (this.leftPadding);
            // In SanBan mode a mapped reference price wins. Otherwise the minute's column 1 price
            // is used only if it differs from the previous minute's price or column 3 is positive.
            // When neither applies, y keeps its previous value and adjustedPrices[i] stays 0 until
            // fillZeroCurrentPrices runs.
            if (isSanBan && plateMap != null && minData != null) {
                if (minData.length > i && minData[i]!=null && minData[i].length>0) {
                    Integer plate = plateMap.get(minData[i][0]);
                    if (plate != null) {
                        this.adjustedPrices[i] = plate;
                        y = this.priceToY(plate - this.minPrice, maxMinus);
                    } else {
                        int curr = minData[i][1];
                        boolean isValid;
                        // At index 0 with no mapped price, y and adjustedPrices[0] keep the values
                        // set from currentPrices[0] before the loop.
                        if (i == 0) {
                            isValid = false;
                        } else {
                            isValid = (curr != minData[i - 1][1]) || minData[i][3]>0;
                        }
                        if (isValid) {
                            this.adjustedPrices[i] = curr;
                            y = this.priceToY(curr - this.minPrice, maxMinus);
                        }
                    }
                }
            } else if (this.adjustedPrices != null) {
                this.adjustedPrices[i] = this.currentPrices[i];
                y = this.priceToY(this.currentPrices[i] - this.minPrice, maxMinus);
            } else {
                y = this.priceToY(this.currentPrices[i] - this.minPrice, maxMinus);
            }
            // Only later points get the +2 offset, which drawPreIopvLine's comment describes as
            // padding for coordinate rounding; the fill path follows the same offset points.
            if (i == 0) {
                this.pricePath.moveTo(x, y);
            } else {
                this.pricePath.lineTo(x, y + 2);// 记录起点坐标，画线的集合
                this.fillPath.lineTo(x, y + 2);
            }
            // Reads averagePrices[i] for every drawn index, so the averages array must be at least
            // len long.
            if (this.averagePrices != null && !Functions.isNoAverageStock(this.stockData)) {
                final float yAverage = this.priceToY(this.averagePrices[i] - this.minPrice, maxMinus);
                if (i == 0) {
                    this.averagePath.moveTo(x, yAverage);
                } else {
                    this.averagePath.lineTo(x, yAverage + 2);
                }
            }
            // 画涨跌数柱线
            int[] hsZdNum = this.stockData.getHsZdNum();
            // Up/down count bars run from changeToY(count) to the vertical middle and are drawn
            // only for type 0. Negative counts get one color, zero or positive counts another.
            if (type == 0 && hsZdNum != null && hsZdNum.length > 0 && i < hsZdNum.length) {
                int zdNum = hsZdNum[i];
                int changeY = changeToY(zdNum);
                int color;
                if (hsZdNum[i] < 0) {
                    color = 0xff4ca927;
                } else {
                    color = 0xffff0101;
                }
                paint.setColor(color);
                canvas.drawLine(x,
                        changeY,

                        x,

                        (this.getHeight() - 1) / 2.0f
                                + 1,
                        paint);
            }
            // Drops the fill outline to the bottom under the last x so close() seals the area
            // along the bottom edge.
            if (i == len - 1) {
                this.fillPath.lineTo(x, height - 1);
            }

        }
        // 区分如果是白天模式
        if (isWhiteTheme) {
            // The fill is drawn before the lines so the strokes sit on top of it.
            this.fillPath.close();
            canvas.drawPath(this.fillPath, this.paint3);
        }
        // 画线条
        this.paint.setAntiAlias(true);
        this.paint.setStyle(Style.STROKE);
        this.paint.setStrokeWidth(this.lineWidth);// 设置画笔的粗细
        this.paint.setColor(this.jjColor);// 均价线颜色
        // Since isSanBan already requires transfer type 'C', this condition amounts to: not SanBan
        // and not a no-average stock.
        if ((!isSanBan || (isSanBan && this.stockData.getmTransferType() != 'C'))
                && !Functions.isNoAverageStock(this.stockData)) {
            canvas.drawPath(this.averagePath, this.paint);// 画均价线
        }
        this.paint.setColor(this.xjColor);// 现价线颜色
        canvas.drawPath(this.pricePath, this.paint);// 画现价线
        // Dots of radius 6 mark minutes whose column 3 is positive; they are placed at the raw
        // current price, not the adjusted one, with the same +2 offset as the line.
        if (isSanBan) {
            if (plateMap != null) {
                this.paint.setStyle(Style.FILL);
                this.paint.setColor(0xffff0000);
                for (int i = 0; i < len; ++i) {
                    final float x = (((realChartWidth * 1.0f * (i + 1)) / totalPoint) + (this.leftPadding));
                    final float circleY = this.priceToY(this.currentPrices[i] - this.minPrice, maxMinus);
                    if(minData!=null && i < minData.length && minData[i]!=null && minData[i][3] >0){
                        canvas.drawCircle(x, circleY + 2, 6, this.paint);
                    }
                }
            }
        }
        if (isPreIopvEnabled() && preIopvValid) {
            drawPreIopvLine(canvas, maxMinus, totalPoint,realChartWidth);
        }

        float changePercent = 0;
        String percent = "--";
        // The ready layout shows five price levels right-aligned at the right edge, with percents
        // at the left on the top and bottom rows; the other layout shows three levels
        // left-aligned, with percents on the right.
        if (isQuickChart) {
            final int minPrice = this.minPrice;
            final int preClose = this.stockData.getCp();
            if (preClose != 0) {
                changePercent = Math.abs(minPrice - preClose) * 100.0f / Math.abs(
                        preClose);
                percent = "-" + ((int) (changePercent * 10)) / 10d + "%";
            }
            String priceStr = NumberFormatter.formatPrice(minPrice,
                    this.stockData.getmDecimalLen());
            // For type 0 the decimal point and decimal digits are cut off, so "3012.45" with a
            // decimal length of 2 becomes "3012".
            if (this.stockData.getType() == 0) {
                priceStr = priceStr.substring(0, priceStr.length() - this.stockData.getmDecimalLen()
                        - 1);
            }

            final int dimension = this.textSize;
            this.paint.setFakeBoldText(false);// 取消正常的粗体设定
            this.paint.setTypeface(Typeface.DEFAULT);// 设置字体

            this.paint.setStrokeWidth(0.0f);
            this.paint.setStyle(Style.FILL);
            this.paint.setTextSize(dimension);
            final Typeface tmp = this.paint.getTypeface();
            TypefaceManager.getInstance().applyBoldTypeface(this.paint);//设置粗体
            this.paint.getTextBounds(percent, 0, percent.length(), this.textBounds);// 获得要画的文字框的高度

            this.paint.getTextBounds(priceStr, 0, priceStr.length(), this.textBounds);// 获得要画的文字框的高度
            // Both counts come from getMinTotalPoint, so this works out to the full view width.
            int realRightDrawX = width * this.stockData.getMinTotalPoint() / totalPoint;
            // Example: with a max of 1100 and a min of 1000, the levels are 1100, 1075, 1050, 1025
            // and 1000. With a height of 200 and a text size of 20, the tops are at 2, 40, 89, 140
            // and 177: rows 1 and 3 are centered on the quarter lines, and rows 2 and 4 are scaled
            // by the height minus the text height so the bottom label stays inside the view.
            for (int i = 0; i < 5; ++i) {
                int j = this.maxPrice - maxMinus * i / 4;
                int h;
                if (i == 0) {
                    h = 2;
                } else if (i == 2) {
                    h = 2 + (height - dimension - 5) * i / 4;// y
                } else if (i == 4) {
                    h = 2 + (height - dimension - 5) * i / 4;// y
                } else {
                    h = 2 + height * i / 4 - (dimension + 5) / 2;// y
                }
                String jStr = NumberFormatter.formatPrice(j, this.stockData.getmDecimalLen());
                percent = "";
                if (preClose != 0) {
                    // The absolute distance from the previous close, unsigned, is shown as a
                    // percent. The bottom level at index 4 gets a leading "-", whatever its side of the
                    // close.
                    changePercent = Math.abs(j - preClose) * 100.0f / preClose;
                    percent = String.format(Locale.CHINESE, "%.1f", changePercent) + "%";
                    if (i == 4) {
                        percent = "-" + percent;
                    }
                }
                if (this.stockData.getType() == 0 && !TextUtils.isEmpty(jStr)) {
                    jStr = jStr.substring(0, jStr.length() - this.stockData.getmDecimalLen() - 1);
                }
                this.paint.setColor(
                        i < 2 ? this.upColor : (i == 2 ? this.topTextColor : this.downColor));
                this.paint.setTextAlign(Paint.Align.RIGHT);// 设置字体右边对齐
                // Subtracting the negative font ascent moves the baseline down so the text's top
                // edge lands at h.
                canvas.drawText(jStr, realRightDrawX - 2, h - this.paint.getFontMetrics().ascent,
                        this.paint);
                if (i != 1 && i != 2 && i != 3) {// 1 , 2 , 3 三个时候不画涨幅
                    this.paint.setTextAlign(Paint.Align.LEFT);// 设置字体左边对齐
                    canvas.drawText(percent, 2, h - this.paint.getFontMetrics().ascent, this.paint);
                }
            }
            // tmp was captured after the typeface was set to DEFAULT, so this leaves the paint on
            // the default typeface instead of the bold one.
            this.paint.setTypeface(tmp);
        } else {

            float changePercent1 = 0;
            String percent1 = "--";

            final int minPrice = this.minPrice;
            final int preClose = this.stockData.getCp();
            if (preClose != 0) {
                changePercent1 = Math.abs(minPrice - preClose) * 100.0f / preClose;
                percent1 = "-" + ((int) (changePercent1 * 10)) / 10d + "%";
            }
            String priceStr = NumberFormatter.formatPrice(minPrice,
                    this.stockData.getmDecimalLen());
            if (this.stockData.getType() == 0) {
                priceStr = priceStr.substring(0, priceStr.length() - this.stockData.getmDecimalLen()
                        - 1);
            }

            final int dimension = this.textSize;
            this.paint.setFakeBoldText(false);// 取消正常的粗体设定
            this.paint.setTypeface(Typeface.DEFAULT);// 设置字体

            this.paint.setStrokeWidth(0.0f);
            this.paint.setStyle(Style.FILL);
            this.paint.setTextSize(dimension);
            final Typeface tmp = this.paint.getTypeface();
            TypefaceManager.getInstance().applyBoldTypeface(this.paint);//设置粗体
            this.paint.getTextBounds(percent1, 0, percent1.length(), this.textBounds);// 获得要画的文字框的高度

            this.paint.getTextBounds(priceStr, 0, priceStr.length(), this.textBounds);// 获得要画的文字框的高度
            int realRightDrawX = width * this.stockData.getMinTotalPoint() / totalPoint;

            // Example: with a max of 1100, a min of 900 and a reference close of 1000, the rows
            // read 1100 with "10.0%", 1000 with no percent, and 900 with "-10.0%".
            for (int i = 0; i < 3; ++i) {
                int j = this.maxPrice - maxMinus * i / 2;
                int h;
                if (i == 0) {
                    h = 2;
                } else {
                    h = 2 + (height - dimension - 5) * i / 2;// y
                }
                String jStr = NumberFormatter.formatPrice(j, this.stockData.getmDecimalLen());
                percent1 = "";
                if (preClose != 0) {
                    changePercent1 = Math.abs(j - preClose) * 100.0f / preClose;
                    percent1 = String.format(Locale.CHINESE, "%.1f", changePercent1) + "%";
                    if (i == 2) {
                        percent1 = "-" + percent1;
                    }
                }
                if (this.stockData.getType() == 0 && !TextUtils.isEmpty(jStr)) {
                    jStr = jStr.substring(0, jStr.length() - this.stockData.getmDecimalLen() - 1);
                }
                this.paint.setColor(
                        i < 1 ? this.upColor : (i == 1 ? this.topTextColor : this.downColor));
                this.paint.setTextAlign(Paint.Align.LEFT);// 设置字体左边对齐
                canvas.drawText(jStr, 2, h - this.paint.getFontMetrics().ascent, this.paint);
                if (i != 1) {
                    this.paint.setTextAlign(Paint.Align.RIGHT);// 设置字体右边对齐
                    canvas.drawText(percent1, realRightDrawX - 2, h - this.paint.getFontMetrics().ascent, this.paint);
                }
            }
            this.paint.setTypeface(tmp);
        }
        canvas.restore();
        // Runs after drawing, so later header lookups see carried-forward prices instead of zeros.
        this.fillZeroCurrentPrices();
    }

    @Override
    public void postInvalidate() {
        super.postInvalidate();
    }

    /**
     * 价格转y坐标
     */
    private float priceToY(int price, int maxMinus) {
        // Maps an offset above minPrice to a y coordinate, top at 0 and bottom at height - 2;
        // offsets below zero are clamped to the bottom, and values above the range are clamped to
        // 0. Example: with a height of 202 and maxMinus of 100, offset 0 gives 200 and offset 100
        // gives 0.
        int height = this.getHeight();
        if (price < 0) {
            price = 0;
        }
        float y = height - price * 1.0f * (height - 2) / maxMinus - 2;
        return y > 0 ? y : 0;
    }

    /**
     * 涨跌数转y坐标
     */
    private int changeToY(int zdf) {
        // Shift binds looser than subtraction, so the center is ((height - 1) >> 1) + 1, and a
        // count of 120 spans (height / 4 - 2) px. Example: with a height of 201 the center is 101,
        // and a count of 60 gives 101 - 24 = 77.
        int height = this.getHeight();
        return (height - 1 >> 1) + 1 - (zdf * ((height >> 2) - 2) / 120);
    }

    /**
     * 更新盘前最大最小值
     */
    private void updateMaxMinPreIopv() {
        // Only widens the cached range and never narrows it; the caller has already rejected null
        // or empty arrays, so reading index 0 is in range.
        final int[] iopvArr = stockData.getPreIOPVArray();
        if (iopvArr != null) {
            int maxTmp = iopvArr[0];
            int minTmp = iopvArr[0];
            for (int i : iopvArr) {
                maxTmp = Math.max(maxTmp, i);
                minTmp = Math.min(minTmp, i);
            }
            minPrice = Math.min(minPrice, minTmp);
            maxPrice = Math.max(maxPrice, maxTmp);
        }
    }

    /**
     * 盘前是否支持华证IOPV
     */
    private boolean isPreIopvEnabled() {
        // Gate checked both in normalizePreIopv and before drawPreIopvLine is called.
        return false;
    }

    /**
     * 画盘前华证IOPV
     */
    private void drawPreIopvLine(Canvas canvas, int maxMinus, int totalPoint, int realChartWidth) {
        // Uses the same x formula as the price line so IOPV points align with the minute slots;
        // preIopvPath is reset in onDraw before this runs.
        final int[] iopvArr = stockData.getPreIOPVArray();
        if (iopvArr == null) {
            return;
        }
        for (int i = 0; i < iopvArr.length; i++) {
            final float x = (realChartWidth * 1.0f * (i + 1) / totalPoint) + leftPadding;
            final float y = priceToY(iopvArr[i] - minPrice, maxMinus);
            if (i == 0) {
                preIopvPath.moveTo(x, y);
            } else {
                preIopvPath.lineTo(x, y + 2);// y + 2 , 这个2 填充数据转换坐标的误差
            }
        }
        this.paint.setAntiAlias(true);
        this.paint.setStyle(Style.STROKE);
        this.paint.setStrokeWidth(this.lineWidth);// 设置画笔的粗细
        this.paint.setColor(iopvColor);
        canvas.drawPath(preIopvPath, this.paint);// 画盘前IOPV线
    }

    @Override
    protected void drawContent2(Canvas canvas) {

        // Draws the left, top and bottom borders plus dashed quarter grid lines, with the middle
        // horizontal line solid. The paint's stroke width is saved and restored because onDraw
        // shares the same paint.
        if (holder == null) {
            return;
        }
        // The raw padding in this local, not the field raised to 1, positions the border and grid
        // lines.
        int leftPadding = getPaddingLeft();
        float x;

        int width = getWidth();

        this.leftPadding = this.getPaddingLeft();

        if (this.leftPadding == 0) {
            this.leftPadding = 1;
        }
        int height = getHeight();

        int paddingTop = getPaddingTop();
        int paddingRight = getPaddingRight();
        int paddingBottom = getPaddingBottom();

        int startX = leftPadding + 1;
        int startY = paddingTop + 1;

        int stopY = height - paddingBottom;
        canvas.save();
        // 画背景的横线和竖线
        boolean real = holder.isMinChartReady();
        this.paint.setColor(this.bgLineColor);

        this.paint.setStyle(Style.STROKE);
        float defaultStrokeWidth = paint.getStrokeWidth();
        this.paint.setStrokeWidth(getResources().getDimensionPixelOffset(R.dimen.stock_chart_line_width));
        canvas.drawLine(startX, startY, startX, stopY - 1, this.paint);// 画左边的竖边
        int width2 = width - paddingRight;
        canvas.drawLine(startX, stopY - 1, width2 - 1, stopY - 1, this.paint);// 画底部的横边
        canvas.drawLine(startX, startY, width2 - 1, startY, this.paint);// 画上面的横边
        int defaultHorizontalSize = (width - leftPadding - paddingRight) / 4;
        int defaultVerticalSize = (height - paddingTop - paddingBottom) / 4;
        // In the ready state the vertical quarter spacing excludes the holder's right distance,
        // matching the narrower plot in onDraw.
        if (real) {
            defaultHorizontalSize = (width - leftPadding - paddingRight - holder.getRightDistance()) / 4;
        }
        this.paint.setStyle(Style.FILL);
        // 网格类品种按11等分的位置画竖虚线
        if (this.stockData != null && Functions.isGridStyleStock(this.stockData.getType(), this.stockData.getMarketType())) {
            int eleven = (width - leftPadding
                    - paddingRight) / 11;
            // Example: with 330 px between the paddings, eleven is 30, so dashed verticals fall
            // 60, 120, 150, 210 and 270 px past the left border.
            int verticalLine[] = new int[]{2 * eleven, 4 * eleven, eleven * 5, eleven * 7, eleven * 9};
            int minusHeight = stopY;
            int lineHeight = 2;
            for (int pos : verticalLine) {
                x = pos + startX - 1;
                // Vertical dashes are 2 px long, repeat every 9 px and start 6 px below the top
                // padding.
                for (int i = paddingTop + 6; i < minusHeight; i += 9) {
                    canvas.drawLine(x, i, x, i + lineHeight, this.paint);
                }
            }
            for (int i = 0; i < 3; i++) {
                int realWidth = width2;
                if (real) {
                    realWidth = width2 - holder.getRightDistance();
                }
                if (i == 1) {
                    float middleY = paddingTop + (defaultVerticalSize * 2);
                    canvas.drawLine(startX - 1, middleY,
                            realWidth, middleY, paint);
                } else {
                    int y = paddingTop + defaultVerticalSize * (i + 1);
                    // Horizontal dashes are 2 px long, repeat every 6 px and stop short of the
                    // right distance in the ready state.
                    for (int j = leftPadding + 6; j < realWidth; j += 6) {
                        canvas.drawLine(j, y, j + 2, y, this.paint);
                    }
                }
            }
        } else {
            for (int i = 0; i < 3; i++) {
                int realWidth = width2;
                if (real) {
                    realWidth = width2 - holder.getRightDistance();
                }
                if (i == 1) {
                    float middleY = paddingTop + (defaultVerticalSize * 2);
                    canvas.drawLine(startX - 1, middleY,
                            realWidth, middleY, paint);
                } else {
                    int y = paddingTop + defaultVerticalSize * (i + 1);
                    for (int j = leftPadding + 6; j < realWidth; j += 6) {
                        canvas.drawLine(j, y, j + 2, y, this.paint);
                    }
                }
                x = leftPadding + (i + 1) * defaultHorizontalSize;
                for (int k = paddingTop + 6; k < stopY; k += 9) {
                    canvas.drawLine(x, k, x, k + 2, this.paint);
                }
            }
        }
        paint.setStrokeWidth(defaultStrokeWidth);
        canvas.restore();
    }

    /**
     * 现在的值
     */
    private void fillPriceColumn(int index, HeaderDetailView.DetailData row, int col) {
        // The colour compares against the same getCp value that onDraw uses as the reference
        // close. Minutes at or beyond the total point count fall back to getZxj.
        int currentPrice, prevPrice = this.stockData.getCp();
        if (index < this.stockData.getMinTotalPoint()) {
            currentPrice = this.currentPrices[index];
        } else {
            // 未来时间用最新价
            currentPrice = this.stockData.getZxj();
        }
        // SanBan prices come from adjustedPrices, which fillZeroCurrentPrices has already carried
        // forward after the last draw.
        if (Functions.isSanBanMarket(stockData.getMarketType()) && stockData.getmTransferType() == 'C') {
            currentPrice = this.adjustedPrices[index];
        }
        // 现价
        row.values[col] = NumberFormatter.formatPriceDigits(currentPrice, this.stockData.getmDecimalLen());
        row.valueColors[col] = NumberFormatter.colorOf(currentPrice, prevPrice);
    }

    /**
     * 涨幅
     */
    private void fillChangeColumn(int index, HeaderDetailView.DetailData row, int col) {
        // Uses the same price selection as the price column, then formats the change against the
        // getCp value.
        int currentPrice, prevPrice = this.stockData.getCp();
        if (index < this.stockData.getMinTotalPoint()) {
            currentPrice = this.currentPrices[index];
        } else {
            // 未来时间用最新价
            currentPrice = this.stockData.getZxj();
        }
        if (Functions.isSanBanMarket(stockData.getMarketType()) && stockData.getmTransferType() == 'C') {
            currentPrice = this.adjustedPrices[index];
        }
        // 涨跌 涨幅
        row.values[col] = NumberFormatter.formatChange(currentPrice, prevPrice);
        row.valueColors[col] = NumberFormatter.colorOf(currentPrice, prevPrice);
    }

    /**
     * 均价
     */
    private void fillAveragePriceColumn(int index, HeaderDetailView.DetailData row, int col) {
        // Leaves the pre-filled "--" when no averages are cached.
        if (index < this.stockData.getMinTotalPoint()) {
            final int prevPrice = stockData.getCp();
            if (this.averagePrices != null) {
                int averagePrice = this.averagePrices[index];
                row.values[col] = NumberFormatter.formatPriceDigits(averagePrice, stockData.getmDecimalLen());

                row.valueColors[col] = NumberFormatter.colorOf(averagePrice, prevPrice);
            }
        }
    }

    /**
     * Each cell is first reset to "--" in the default colors, so an early return or an unknown
     * column name leaves a blank row. The checks below let the column helpers index currentPrices
     * without bounds tests, but the arrays still come from the last onDraw even though stockData
     * is re-read here.
     */
    public void fillHeaderDetail(int index, HeaderDetailView.DetailData row) {
        final LinkageColorStyle style = LinkageColorStyle.getInstance();
        Arrays.fill(row.nameColors, style.getNameColor());
        Arrays.fill(row.valueColors, style.getTitleTextColor());
        Arrays.fill(row.values, "--");
        this.stockData = this.holder.getDataModel();
        if (this.stockData == null || this.stockData.getMinData() == null
                || this.currentPrices == null
                || index < 0 || index >= this.stockData.getMinTotalPoint()) {
            return;
        }
        for (int j = 0; j < row.names.length; ++j) {
            switch (row.names[j]) {
                case "时":
                    fillTimeColumn(index, row, j);
                    break;
                case "价":
                    fillPriceColumn(index, row, j);
                    break;
                case "涨幅":
                    fillChangeColumn(index, row, j);
                    break;
                case "量":
                    fillVolumeColumn(index, row, j);
                    break;
                case "均价":
                    fillAveragePriceColumn(index, row, j);
                    break;
            }
        }
    }
}
