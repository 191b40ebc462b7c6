/*
 * Draws one selectable intraday indicator strip under a minute chart and lets a portrait-mode tap
 * cycle through the indicators. The update methods pull the current StockVo from chartContainer,
 * cache its per-minute arrays and compute min/max scales, and request a redraw only when their
 * indicator is the one showing. onDraw maps the cached values to pixels with per-indicator scaling
 * helpers, then paints bars or lines with a one-line text header, while drawContent paints the
 * border and middle grid lines. loadMode, onClick and setMode share the mode field and persist it
 * under one integer key for index codes and another for all other stocks. init must run before
 * drawing, because it loads the strings, text size, bitmaps, dashed paint and theme colours that
 * onDraw reads.
 */
package com.android.dazhihui.ui.widget.stockchart;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.android.dazhihui.AppConfig;
import com.android.dazhihui.R;
import com.android.dazhihui.database.DzhDatabase;
import com.android.dazhihui.ui.model.stock.Stock3301Vo;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.util.FormatHelper;
import com.android.dazhihui.util.FormatModeManager;
import com.android.dazhihui.util.Functions;

import java.lang.reflect.Array;

/**
 * Header text is placed on the top text row, so the plotting helpers reserve textSize pixels at
 * the top of the view; the x position of minute i is leftPadding plus (i + 1) shares of the usable
 * width out of the total point count.
 */
public class MinChartIndexSwitchView extends MinStockChartBaseView implements View.OnClickListener {
    private int buyColor;
    private String buyOrdersText;
    private int cumulativeColor;
    private Paint dashedPaint;
    private String ddxText;
    /**
     * One row per minute: column 0 is the raw DDX value and column 1 is its change from the
     * previous minute, with the first row holding the raw value in both columns.
     */
    private int[][] ddxData;
    private String accumulateText;
    private String zijinliuText;
    private String sellOrdersText;
    private Bitmap upBitmap;
    private Bitmap downBitmap;
    private int bitmapWidth;
    private int bitmapHeight;
    private int unitPx;
    private int zjLineColor;
    private int neutralColor;
    private int labelColor;
    /**
     * Reused on every draw; each ZJLX drawing pass resets it before adding points.
     */
    private Path zjPath = new Path();
    /**
     * Starting palette values only; applyTheme overwrites both colours for either theme.
     */
    private int bullColor = -1369560;
    private int bearColor = -11753174;
    /**
     * Holds the StockVo's own array rather than a copy, so its contents follow the data model
     * between updates.
     */
    private int[] dealChaLiang;
    private int maxDealChaLiang;
    private int minDealChaLiang;
    private int maxDdx;
    private int minDdx;
    /**
     * Per-minute pairs: column 0 is drawn in buyColor beside the buy label, column 1 in sellColor
     * beside the sell label; both share one min/max scale.
     */
    private int[][] bsVolData;
    private int maxBsVol;
    private int minBsVol;
    private int sellColor;
    private int bgLineColor;
    private int upColor;
    private int downColor;
    private int titleColor;
    private int sellTextColor;
    private int textColor;
    private int topTextColor;
    /**
     * Per-minute volume bar heights; prevVolume keeps column 1 of the minute data so each bar can
     * be coloured by comparing it with the minute before.
     */
    private int[] minVolDelta;
    private int maxVolDelta;
    private int[] prevVolume;
    /**
     * Default until loadMode, onClick or setMode picks a persisted or chosen indicator.
     */
    private IndexType mode = IndexType.DEAL_CHALIANG;
    private int textSize;
    /**
     * -1 means no selection, and the header then shows the latest minute's values.
     */
    private int selectedIndex = -1;
    private Rect textBounds = new Rect();
    private int lineWidth;
    private int kechuangBgColor;

    /**
     * The constructor discards its argument, so only identity matters; the integers persisted by
     * loadMode, onClick and setMode are mapped explicitly, not read from here.
     */
    public enum IndexType {
        DEAL_CHALIANG(0),
        DDX(1),
        BS_VOLUM(2),
        DEAL_VOL(3),
        ZJLX(4),
        WPDN(5),
        FSDD(6),
        ZLZJ(7),
        ZLLC(8),
        DKDB(9),
        MACD(10),
        KDJ(11),
        RSI(12),
        CCL(13),
        LB(14),
        AIDKBY(15);

        IndexType(int value) {
        }
    }

    /**
     * Restores the persisted indicator. Index codes read "MinuteDPIndex", where the sentinel
     * default 10 becomes 2 (BS_VOLUM) and 4 (ZJLX) also falls back to 2 when the ZJLX feature is
     * off. SZ399006 is forced to 4 without checking that flag. Everything else, including a null
     * stockVo, reads "MinuteIndex", where 10 becomes 0 and 4 falls back to 0 when the feature is
     * off or the stock type is excluded. For example, a non-index stock with nothing stored gets
     * 10, then 0, then DEAL_CHALIANG.
     */
    public void loadMode() {
        StockVo stockVo;
        DzhDatabase db = DzhDatabase.getInstance();
        if (this.chartContainer != null) {
            this.stockVo = this.chartContainer.getDataModel();
        }
        int value = 0;
        if (this.stockVo != null && Functions.isIndexCode(this.stockVo.getCode())) {
            value = db.getIntValueOrDefault("MinuteDPIndex", 10);
            if (value == 10) {
                value = 2;
            }
            if (value == 4 && !AppConfig.getInstance().isZjlxEnabled()) {
                value = 2;
            }
        } else {
            if (this.stockVo != null && this.stockVo.getCode().equals("SZ399006")) {
                value = 4;
            } else {
                value = db.getIntValueOrDefault("MinuteIndex", 10);
                if (value == 10) {
                    value = 0;
                }
                if (value == 4) {
                    // The local stockVo is assigned inside the condition so the type check runs
                    // only when the field is non-null.
                    if (!AppConfig.getInstance().isZjlxEnabled() || ((stockVo = this.stockVo) != null && Functions.isZjlxExcludedType(stockVo.getType()))) {
                        value = 0;
                    }
                }
            }
        }
        // Only 0, 1, 2 and 4 are mapped; any other stored number leaves the previous mode in
        // place.
        if (value == 0) {
            this.mode = IndexType.DEAL_CHALIANG;
        } else if (value == 1) {
            this.mode = IndexType.DDX;
        } else if (value == 2) {
            this.mode = IndexType.BS_VOLUM;
        } else if (value == 4) {
            this.mode = IndexType.ZJLX;
        }
        // Every path above reads at most one key, and the handle is released once at the end.
        db.releaseResources();
    }

    public IndexType getMode() {
        return this.mode;
    }

    /**
     * Scans both columns over the drawn minutes into one shared min and max, so bsVolumeToY puts
     * the buy and sell lines on the same scale. For example, rows (5, 8) and (3, 10) give min 3
     * and max 10. chartContainer must be set before this is called.
     */
    public void updateBsVolume() {
        this.maxBsVol = Integer.MIN_VALUE;
        this.minBsVol = Integer.MAX_VALUE;
        this.stockVo = this.chartContainer.getDataModel();
        if (this.stockVo != null) {
            this.bsVolData = this.stockVo.getMinBSVol();
            for (int i3 = 0; i3 < this.stockVo.getMinLength(); i3++) {
                this.maxBsVol = Math.max(this.maxBsVol, this.bsVolData[i3][0]);
                this.maxBsVol = Math.max(this.maxBsVol, this.bsVolData[i3][1]);
                this.minBsVol = Math.min(this.minBsVol, this.bsVolData[i3][0]);
                this.minBsVol = Math.min(this.minBsVol, this.bsVolData[i3][1]);
            }
        }
        // The detail view is refreshed even when another indicator is showing, because it draws
        // the same buy/sell data.
        if (this.mode == IndexType.BS_VOLUM) {
            postInvalidate();
        }
        notifyDetailView();
    }

    /**
     * Turns the cumulative DDX series into per-minute changes and tracks their range for ddxToY.
     * For example, values 2, 5, 4 give changes 2, 3, -1, so the maximum is 3 and the minimum is
     * -1. With one minute or fewer nothing is filled in and the extremes keep their sentinel
     * values.
     */
    public void updateDdx() {
        this.maxDdx = Integer.MIN_VALUE;
        this.minDdx = Integer.MAX_VALUE;
        this.stockVo = this.chartContainer.getDataModel();
        if (this.stockVo != null) {
            // Allocated only while null, so it is sized once from getMinTotalPoint and reused
            // until clearData sets it to null.
            if (this.ddxData == null) {
                this.ddxData = (int[][]) Array.newInstance(Integer.TYPE, this.stockVo.getMinTotalPoint(), 2);
            }
            int[] minDDX = this.stockVo.getMinDDX();
            if (this.stockVo.getMinLength() > 1) {
                for (int i = 0; i < this.stockVo.getMinLength(); i++) {
                    if (i == 0) {
                        this.ddxData[0][0] = minDDX[0];
                        this.ddxData[0][1] = minDDX[0];
                    } else {
                        this.ddxData[i][0] = minDDX[i];
                        this.ddxData[i][1] = minDDX[i] - minDDX[i - 1];
                    }
                    if (this.ddxData[i][1] > this.maxDdx) {
                        this.maxDdx = this.ddxData[i][1];
                    }
                    if (this.ddxData[i][1] < this.minDdx) {
                        this.minDdx = this.ddxData[i][1];
                    }
                }
            }
        }
        if (this.mode == IndexType.DDX) {
            postInvalidate();
        }
    }

    /**
     * Keeps the data model's array and its extremes over the drawn minutes; dealChaLiangToY needs
     * both extremes because the bars go above and below zero.
     */
    public void updateDealChaLiang() {
        this.maxDealChaLiang = Integer.MIN_VALUE;
        this.minDealChaLiang = Integer.MAX_VALUE;
        this.stockVo = this.chartContainer.getDataModel();
        if (this.stockVo != null) {
            this.dealChaLiang = this.stockVo.getMinDealChaLiang();
            for (int i2 = 0; i2 < this.stockVo.getMinLength(); i2++) {
                this.maxDealChaLiang = Math.max(this.maxDealChaLiang, this.dealChaLiang[i2]);
                this.minDealChaLiang = Math.min(this.minDealChaLiang, this.dealChaLiang[i2]);
            }
        }
        if (this.mode == IndexType.DEAL_CHALIANG) {
            postInvalidate();
        }
    }

    /**
     * Builds the per-minute volume bars. Minute 0 uses column 3 of the minute data. Every later
     * minute is the difference of two consecutive cumulative trade volumes, cast to int, so
     * cumulative values 1000 and 1500 give a bar of 500. Only the maximum is tracked, because the
     * bars grow up from the bottom edge.
     */
    public void updateMinuteVolume() {
        MinChartContainer minChartContainer = this.chartContainer;
        if (minChartContainer != null) {
            this.stockVo = minChartContainer.getDataModel();
            StockVo stockVo = this.stockVo;
            if (stockVo != null) {
                int[][] minData = stockVo.getMinData();
                if (minData != null) {
                    this.maxVolDelta = Integer.MIN_VALUE;
                    long[] minTradeVolum = this.stockVo.getMinTradeVolum();
                    int[] existing = this.prevVolume;
                    // The two arrays are reallocated together whenever the minute-data length
                    // changes, so they always match minData row for row.
                    if (existing == null || existing.length != minData.length) {
                        this.prevVolume = new int[minData.length];
                        this.minVolDelta = new int[minData.length];
                    }
                    for (int i = 0; i < this.stockVo.getMinLength(); i++) {
                        this.prevVolume[i] = minData[i][1];
                        if (i == 0) {
                            this.minVolDelta[i] = minData[i][3];
                        } else {
                            this.minVolDelta[i] = (int) (minTradeVolum[i] - minTradeVolum[i - 1]);
                        }
                        int maxDelta = this.maxVolDelta;
                        int[] deltas = this.minVolDelta;
                        if (deltas[i] > maxDelta) {
                            this.maxVolDelta = deltas[i];
                        }
                    }
                }
            }
            postInvalidate();
        }
    }

    /**
     * Cycles the indicator on a tap, but only when the configuration orientation is 1 (portrait).
     * For index codes the cycle is BS_VOLUM, then DDX, then ZJLX if that feature is on (otherwise
     * back to BS_VOLUM), then BS_VOLUM. For other stocks it is DEAL_CHALIANG, DDX, BS_VOLUM, then
     * ZJLX when the feature is on and the type is not excluded (otherwise DEAL_CHALIANG), and from
     * ZJLX back to DEAL_CHALIANG. Each move also saves the new value under the matching key.
     */
    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        boolean isGangGuTong = false;
        // Landscape taps return before the database handle is taken, so nothing needs releasing on
        // that path.
        if (getResources().getConfiguration().orientation != 1) {
            return;
        }
        if (this.chartContainer != null) {
            this.stockVo = this.chartContainer.getDataModel();
        }
        DzhDatabase db = DzhDatabase.getInstance();
        StockVo stockVo = this.stockVo;
        // isGangGuTong is true exactly when the current code is an index code; it picks the key
        // and the cycle used below.
        if (stockVo != null && Functions.isIndexCode(stockVo.getCode())) {
            isGangGuTong = true;
        }
        if (isGangGuTong) {
            if (this.mode == IndexType.DDX) {
                if (AppConfig.getInstance().isZjlxEnabled()) {
                    this.mode = IndexType.ZJLX;
                    db.saveIntValue("MinuteDPIndex", 4);
                } else {
                    if (this.stockVo != null) {
                        // Records a user-action event tagged with the stock code; it has no effect
                        // on the mode change.
                        Functions.statisticsUserAction(this.stockVo.getCode(), 1157);
                    }
                    this.mode = IndexType.BS_VOLUM;
                    db.saveIntValue("MinuteDPIndex", 2);
                }
            } else if (this.mode == IndexType.BS_VOLUM) {
                if (this.stockVo != null) {
                    Functions.statisticsUserAction(this.stockVo.getCode(), 1158);
                }
                this.mode = IndexType.DDX;
                db.saveIntValue("MinuteDPIndex", 1);
            } else if (this.mode == IndexType.ZJLX) {
                if (this.stockVo != null) {
                    Functions.statisticsUserAction(this.stockVo.getCode(), 1157);
                }
                this.mode = IndexType.BS_VOLUM;
                db.saveIntValue("MinuteDPIndex", 2);
            }
        } else {
            StockVo stockVo3 = this.stockVo;
            // For SZ399006 no branch runs, so the mode stays where loadMode forced it; the view is
            // still invalidated.
            if (stockVo3 == null || !stockVo3.getCode().equals("SZ399006")) {
                if (this.mode == IndexType.DEAL_CHALIANG) {
                    if (this.stockVo != null) {
                        Functions.statisticsUserAction(this.stockVo.getCode(), 1158);
                    }
                    this.mode = IndexType.DDX;
                    db.saveIntValue("MinuteIndex", 1);
                } else if (this.mode == IndexType.DDX) {
                    if (this.stockVo != null) {
                        Functions.statisticsUserAction(this.stockVo.getCode(), 1157);
                    }
                    this.mode = IndexType.BS_VOLUM;
                    db.saveIntValue("MinuteIndex", 2);
                } else if (this.mode == IndexType.BS_VOLUM) {
                    if (this.stockVo != null && Functions.isZjlxExcludedType(this.stockVo.getType())) {
                        this.mode = IndexType.DEAL_CHALIANG;
                        db.saveIntValue("MinuteIndex", 0);
                    } else if (AppConfig.getInstance().isZjlxEnabled()) {
                        this.mode = IndexType.ZJLX;
                        db.saveIntValue("MinuteIndex", 4);
                    } else {
                        this.mode = IndexType.DEAL_CHALIANG;
                        db.saveIntValue("MinuteIndex", 0);
                    }
                } else if (this.mode == IndexType.ZJLX) {
                    this.mode = IndexType.DEAL_CHALIANG;
                    db.saveIntValue("MinuteIndex", 0);
                }
            }
        }
        // Every path that took the handle reaches this release.
        db.releaseResources();
        postInvalidate();
    }

    public MinChartIndexSwitchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MinChartIndexSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MinChartIndexSwitchView(Context context) {
        super(context);
    }

    /**
     * Drops the cached DDX, deal and buy/sell arrays and prevVolume, and onDraw skips drawing for
     * any that are null. minVolDelta is kept. The detail view is also handed the now-null buy/sell
     * array.
     */
    public void clearData() {
        this.ddxData = null;
        this.dealChaLiang = null;
        this.bsVolData = null;
        this.prevVolume = null;
        notifyDetailView();
    }

    /**
     * Maps a volume bar height to a y value measured from the bottom, keeping a 2px margin at each
     * end. For example, with height 102, maxVolDelta 500 and volume 250, y = 0.5 × 100 = 50 and
     * the result is 102 − 50 − 2 = 50. When the maximum is 0 the ternary returns height − 2, so
     * every bar collapses onto the bottom line.
     */
    private int volumeToY(int volume) {
        int totalHeight = getHeight();
        int range = this.maxVolDelta;
        int y = (int) (((volume * 1.0f) / range) * (totalHeight - 2));
        return range == 0 ? totalHeight - 2 : (totalHeight - y) - 2;
    }

    /**
     * Min/max maps a value into the area under the header row: minBsVol lands on getHeight() and
     * maxBsVol on textSize. For example, with height 100, textSize 20 and a range of 3 to 10, a
     * value of 10 gives 100 − 80 = 20. A zero range is replaced by 1 to avoid dividing by zero.
     */
    private int bsVolumeToY(int volume) {
        int range = this.maxBsVol - this.minBsVol;
        if (range == 0) {
            range = 1;
        }
        int y = getHeight() - ((int) (((volume - this.minBsVol) * 1.0f) / range * (getHeight() - this.textSize)));
        return y;
    }

    /**
     * Formats a buy/sell value for the header with one of three formatters, chosen by the current
     * stock; it only formats and does not read touch state.
     */
    private String updateIndexFromTouch(int value) {
        return Functions.usesFormatHelper(this.stockVo) ? FormatHelper.formatIntValue(value, true) : Functions.usesFormatModeManager(this.stockVo) ? FormatModeManager.formatInt(value, true) : Functions.formatNumber(value);
    }

    /**
     * Places maxDealChaLiang at the top of the plot and −|minDealChaLiang| at the bottom, using
     * integer division. For example, with max 30, min −10, height 100 and textSize 20, the span is
     * 40, zero maps to 20 + 80 × 30 / 40 = 80, 30 maps to 20, and −10 maps to 100. A zero span
     * becomes 1.
     */
    private int dealChaLiangToY(int dealChaLiang) {
        int max = this.maxDealChaLiang + Math.abs(this.minDealChaLiang);
        int i = max == 0 ? 1 : max;
        int y = dealChaLiang < 0 ? Math.abs(dealChaLiang) + this.maxDealChaLiang : this.maxDealChaLiang - dealChaLiang;
        return this.textSize + ((getHeight() - this.textSize) * y) / i;
    }

    /**
     * Same mapping as dealChaLiangToY, but over the DDX change range. onDraw draws each bar
     * between ddxToY(0) and the change's own y.
     */
    private int ddxToY(int ddx) {
        int max = this.maxDdx + Math.abs(this.minDdx);
        int i = max == 0 ? 1 : max;
        int y = ddx < 0 ? Math.abs(ddx) + this.maxDdx : this.maxDdx - ddx;
        return this.textSize + ((y * (getHeight() - this.textSize)) / i);
    }

    /**
     * Float form of bsVolumeToY for the ZJLX series: min goes to the bottom edge and max to
     * textSize. A zero range is treated as 1, so all points then sit on the bottom edge.
     */
    private int valueToY(float value, float max, float min) {
        float range = max - min;
        float i = range == 0.0f ? 1.0f : range;
        return getHeight() - ((int) (((value - min) * 1.0f) / i * (getHeight() - this.textSize)));
    }

    /**
     * Hands the detail view the same array reference, not a copy, so later changes to that array
     * show up there after its next redraw.
     */
    private void notifyDetailView() {
        MinChartDetailSwitchView detailSwitchView;
        MinChartContainer minChartContainer = this.chartContainer;
        if (minChartContainer != null) {
            detailSwitchView = minChartContainer.getDetailSwitchView();
        } else {
            detailSwitchView = null;
        }
        if (detailSwitchView != null) {
            detailSwitchView.bsVolData = this.bsVolData;
            detailSwitchView.postInvalidate();
        }
    }

    /**
     * Loads the header strings, text size and line width, applies the current theme, decodes the
     * two ZJLX marker bitmaps and their pixel sizes, and builds the dashed threshold paint. It
     * also registers this view as its own click listener, which is how onClick receives taps.
     */
    @Override // com.android.dazhihui.ui.widget.stockchart.MinStockChartBaseView
    protected void init() {
        super.init();
        this.ddxText = getResources().getString(R.string.ddx);
        this.accumulateText = getResources().getString(R.string.accumulate);
        this.zijinliuText = getResources().getString(R.string.zijinliu);
        this.buyOrdersText = getResources().getString(R.string.buyorders);
        this.sellOrdersText = getResources().getString(R.string.sellorders);
        this.textSize = getResources().getDimensionPixelSize(R.dimen.subMenuFontWidth);
        this.lineWidth = getResources().getDimensionPixelOffset(R.dimen.dip1);
        this.paint.setTextSize(this.textSize);
        applyTheme(AppConfig.getInstance().getLookFace());
        this.upBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.stock_chart_zj_up);
        this.downBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.stock_chart_zj_down);
        this.bitmapWidth = getResources().getDimensionPixelSize(R.dimen.dip12);
        this.bitmapHeight = getResources().getDimensionPixelSize(R.dimen.dip21);
        this.unitPx = getResources().getDimensionPixelSize(R.dimen.dip1);
        // Ten pixels on and ten off, starting at phase 1; the dashed paint is used only for the
        // two ZJLX threshold lines.
        DashPathEffect dashEffect = new DashPathEffect(new float[]{10.0f, 10.0f, 10.0f, 10.0f}, 1.0f);
        this.dashedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.dashedPaint.setAntiAlias(true);
        this.dashedPaint.setStyle(Paint.Style.STROKE);
        this.dashedPaint.setColor(-65536);
        this.dashedPaint.setStrokeWidth(2.0f);
        this.dashedPaint.setPathEffect(dashEffect);
        setOnClickListener(this);
    }

    /**
     * Draws the active indicator on top of the base drawing. It returns early when there is no
     * container, no minute data, extra mode is on, or no minutes exist. For extended stocks
     * totalPoint also counts the extra points, so the regular minutes fill only the left share of
     * the width. For example, with width 243, padding 1 and 240 points, minute i lands at x = 2 +
     * i.
     */
    @Override // com.android.dazhihui.ui.widget.stockchart.MinStockChartBaseView, android.view.View
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        MinChartContainer minChartContainer = this.chartContainer;
        if (minChartContainer == null) {
            return;
        }
        this.stockVo = minChartContainer.getDataModel();
        if (this.stockVo == null || this.stockVo.getMinData() == null) {
            return;
        }
        if (isExtraModeEnabled()) {
            return;
        }
        canvas.save();
        int leftPadding = getPaddingLeft();
        int width = getWidth();
        int height = getHeight();
        if (this.stockVo == null) {
            canvas.restore();
            return;
        }
        // A zero left padding is bumped to 1 so the first x position and the grid start one pixel
        // in.
        if (leftPadding == 0) {
            leftPadding = 1;
        }
        int minSize = this.stockVo.getMinLength();
        if (minSize == 0) {
            canvas.restore();
            return;
        }
        boolean isKeChuangBan = isExtendedStock();
        int totalPoint = this.stockVo.getMinTotalPoint() + (isKeChuangBan ? this.stockVo.getKeChuangPoint() : 0);
        // The base stroke width is saved here and restored at the end, so the per-indicator widths
        // set below do not leak into the base drawing.
        float lineWidth = this.paint.getStrokeWidth();
        this.paint.setTextSize(this.textSize);
        this.paint.setStrokeWidth(2.0f);
        this.paint.setStyle(Paint.Style.FILL);
        // DDX bars run from the zero line to each minute's change, coloured by its sign. The
        // header shows the change after the DDX label and the raw value after the accumulate label
        // at half width. Each value is offset by textSize × 2 from its label.
        if (this.mode == IndexType.DDX) {
            canvas.clipRect(0, 0, width, height);
            if (this.ddxData != null) {
                for (int i = 0; i < minSize; i++) {
                    int x = (((width - 2) - leftPadding) * (i + 1)) / totalPoint;
                    int x2 = leftPadding + x;
                    if (this.ddxData[i][1] >= 0) {
                        this.paint.setColor(-65536);
                    } else {
                        this.paint.setColor(-11753177);
                    }
                    canvas.drawLine(x2, ddxToY(0), x2, ddxToY(this.ddxData[i][1]), this.paint);
                }
            }
            this.paint.setColor(this.textColor);
            this.paint.setTextSize(this.textSize);
            this.paint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(this.ddxText, leftPadding, 1.0f - this.paint.getFontMetrics().ascent, this.paint);
            int width2 = width / 2;
            canvas.drawText(this.accumulateText, width2 + leftPadding, 1.0f - this.paint.getFontMetrics().ascent, this.paint);
            int position = this.selectedIndex;
            if (this.ddxData != null && this.ddxData.length > 0) {
                if (position == -1) {
                    position = this.stockVo.getMinLength() - 1;
                }
                this.paint.setColor(this.textColor);
                // A currentIndex within the drawn minutes takes priority; otherwise position falls
                // back to the selection or the last minute.
                if (this.currentIndex != -1 && this.currentIndex <= this.stockVo.getMinLength() - 1 && this.currentIndex >= 0) {
                    canvas.drawText(":" + NumberFormatter.formatDecimal(this.ddxData[this.currentIndex][1], 3), this.textSize * 2 + leftPadding, 1.0f - this.paint.getFontMetrics().ascent, this.paint);
                    this.paint.setColor(this.topTextColor);
                    canvas.drawText(":" + NumberFormatter.formatDecimal(this.ddxData[this.currentIndex][0], 3), this.textSize * 2 + width2 + leftPadding, 1.0f - this.paint.getFontMetrics().ascent, this.paint);
                } else {
                    canvas.drawText(":" + NumberFormatter.formatDecimal(this.ddxData[position][1], 3), leftPadding + this.textSize * 2, 1.0f - this.paint.getFontMetrics().ascent, this.paint);
                    this.paint.setColor(this.topTextColor);
                    canvas.drawText(":" + NumberFormatter.formatDecimal(this.ddxData[position][0], 3), this.textSize * 2 + width2 + leftPadding, 1.0f - this.paint.getFontMetrics().ascent, this.paint);
                }
            }
        } else if (this.mode == IndexType.DEAL_CHALIANG) {
            canvas.clipRect(0, 0, width, height);
            if (this.dealChaLiang != null) {
                // The loop is bounded by both the minute count and the array length, so a shorter
                // array from the data model cannot be read past its end.
                for (int i2 = 0; i2 < minSize && i2 < this.dealChaLiang.length; i2++) {
                    int x3 = (((width - 2) - leftPadding) * (i2 + 1)) / totalPoint;
                    int x4 = leftPadding + x3;
                    if (this.dealChaLiang[i2] >= 0) {
                        this.paint.setColor(this.upColor);
                    } else {
                        this.paint.setColor(this.downColor);
                    }
                    canvas.drawLine(x4, dealChaLiangToY(this.dealChaLiang[i2]), x4, dealChaLiangToY(0), this.paint);
                }
            }
            this.paint.setTextSize(this.textSize);
            this.paint.setTextAlign(Paint.Align.LEFT);
            this.paint.setColor(this.textColor);
            canvas.drawText(this.zijinliuText, leftPadding, 1.0f - this.paint.getFontMetrics().ascent, this.paint);
        } else if (this.mode == IndexType.BS_VOLUM) {
            canvas.clipRect(0, 0, width, height);
            if (this.bsVolData != null) {
                int xPrev = leftPadding;
                int yPrevBid = bsVolumeToY(this.bsVolData[0][0]);
                int yPrevAsk = bsVolumeToY(this.bsVolData[0][1]);
                for (int i3 = 0; i3 < minSize; i3++) {
                    int x5 = ((i3 + 1) * ((width - 2) - leftPadding)) / totalPoint;
                    int x6 = leftPadding + x5;
                    int yBid = bsVolumeToY(this.bsVolData[i3][0]);
                    this.paint.setColor(this.buyColor);
                    canvas.drawLine(xPrev, yPrevBid, x6, yBid, this.paint);
                    int yAsk = bsVolumeToY(this.bsVolData[i3][1]);
                    this.paint.setColor(this.sellColor);
                    canvas.drawLine(xPrev, yPrevAsk, x6, yAsk, this.paint);
                    yPrevAsk = yAsk;
                    yPrevBid = yBid;
                    xPrev = x6;
                }
            }
            this.paint.setColor(this.titleColor);
            int width3 = width / 2;
            canvas.drawText(this.buyOrdersText, width3 + leftPadding, 1.0f - this.paint.getFontMetrics().ascent, this.paint);
            this.paint.setColor(this.sellTextColor);
            canvas.drawText(this.sellOrdersText, leftPadding, 1.0f - this.paint.getFontMetrics().ascent, this.paint);
            // The sell value is placed right after the measured sell label plus 2px, while the buy
            // value uses a fixed offset of textSize × 2 from the buy label at half width.
            if (this.bsVolData != null && this.bsVolData.length > 0) {
                this.paint.getTextBounds(this.sellOrdersText, 0, this.sellOrdersText.length(), this.textBounds);
                int offset = this.textBounds.width() + 2;
                int position2 = this.selectedIndex;
                if (position2 == -1) {
                    position2 = this.stockVo.getMinLength() - 1;
                }
                this.paint.setColor(this.titleColor);
                if (this.currentIndex != -1 && this.currentIndex <= this.stockVo.getMinLength() - 1 && this.currentIndex >= 0) {
                    canvas.drawText(":" + updateIndexFromTouch(this.bsVolData[this.currentIndex][0]), width3 + leftPadding + (this.textSize * 2), 1.0f - this.paint.getFontMetrics().ascent, this.paint);
                    canvas.drawText(":" + updateIndexFromTouch(this.bsVolData[this.currentIndex][1]), leftPadding + offset, 1.0f - this.paint.getFontMetrics().ascent, this.paint);
                } else {
                    canvas.drawText(":" + updateIndexFromTouch(this.bsVolData[position2][0]), width3 + leftPadding + (this.textSize * 2), 1.0f - this.paint.getFontMetrics().ascent, this.paint);
                    canvas.drawText(":" + updateIndexFromTouch(this.bsVolData[position2][1]), leftPadding + offset, 1.0f - this.paint.getFontMetrics().ascent, this.paint);
                }
            }
        } else if (this.mode == IndexType.DEAL_VOL) {
            int size = this.stockVo.getMinLength();
            int prevClose = this.stockVo.getCp();
            // For extended stocks the extra section's largest volume is folded into maxVolDelta,
            // so both sections share one bar scale. The field keeps this raised value until
            // updateMinuteVolume recomputes it.
            if (isKeChuangBan) {
                this.maxVolDelta = Math.max(this.maxVolDelta, this.stockVo.getStock3301Vo().getMaxVol());
            }
            for (int i4 = 0; i4 < size; i4++) {
                int x7 = ((i4 + 1) * ((width - 2) - leftPadding)) / totalPoint;
                int x8 = leftPadding + x7;
                if (this.minVolDelta == null) {
                    break;
                }
                int volumeY = volumeToY(this.minVolDelta[i4]);
                int lines = -11753174;
                // A bar takes the second colour when column 1 did not fall against the previous
                // minute (or against getCp() for minute 0); otherwise it keeps the first colour.
                // Without prevVolume every bar keeps the first colour.
                if (this.prevVolume != null) {
                    if (i4 == 0) {
                        if (this.prevVolume[0] - prevClose >= 0) {
                            lines = -1099463;
                        }
                    } else if (this.prevVolume[i4] - this.prevVolume[i4 - 1] >= 0) {
                        lines = -1099463;
                    }
                }
                float lineWidth2 = this.paint.getStrokeWidth();
                this.paint.setColor(lines);
                this.paint.setStrokeWidth(3.0f);
                canvas.drawLine(x8, volumeY, x8, height - 1, this.paint);
                this.paint.setStrokeWidth(lineWidth2);
            }
            // Extra-section bars are placed after the getMinTotalPoint regular slots and coloured
            // by comparing price with the previous non-null item, or with getCp() for the first
            // one. Null items are skipped and leave preItem unchanged.
            if (hasStock3301Data()) {
                Stock3301Vo stock3301 = this.stockVo.getStock3301Vo();
                int count = stock3301.getCount();
                int min = this.stockVo.getMinTotalPoint();
                Stock3301Vo.Item preItem = null;
                for (int i5 = 0; i5 < count; i5++) {
                    int x9 = ((min + i5 + 1) * (width - leftPadding)) / totalPoint;
                    int x10 = x9 + leftPadding;
                    Stock3301Vo.Item item = stock3301.getItem(i5);
                    if (item != null) {
                        int volumeY2 = volumeToY(item.getDeltaVol());
                        int lines2 = (preItem == null ? item.getPrice() - prevClose >= 0 : item.getPrice() - preItem.getPrice() >= 0) ? -1099463 : -11753174;
                        float lineWidth3 = this.paint.getStrokeWidth();
                        this.paint.setColor(lines2);
                        this.paint.setStrokeWidth(3.0f);
                        canvas.drawLine(x10, volumeY2, x10, height - 1, this.paint);
                        this.paint.setStrokeWidth(lineWidth3);
                        preItem = item;
                    }
                }
            }
        } else if (this.mode == IndexType.ZJLX) {
            int position;
            // The header value comes from currentIndex when it lies within the drawn minutes; with
            // no touch and no selection it comes from the last minute. The index is then capped to
            // the last row of mDKZH.
            if ((this.currentIndex == -1 || this.currentIndex > this.stockVo.getMinLength() - 1 || this.currentIndex < 0) && this.selectedIndex == -1) {
                position = this.stockVo.getMinLength() - 1;
            } else {
                position = this.currentIndex;
            }
            // Two header layouts exist. Active-fund codes show a title, then column 1 and
            // cumulative column 0 with a unit suffix. Other codes show column 0 followed by the
            // fixed ±0.05 threshold labels. Values are rounded to two decimals, so 1.236 becomes
            // round(123.6) / 100 = 1.24. Each item starts at the previous item's measured width
            // plus 10 unitPx.
            if (Functions.isActiveFundCode(this.stockVo.getCode())) {
                float[][] dZhib = this.stockVo.mZhuBiDataVo.mDKZH;
                if (dZhib != null && dZhib.length > 0) {
                    if (position > dZhib.length - 1) {
                        position = dZhib.length - 1;
                    }
                    this.paint.setColor(this.labelColor);
                    canvas.drawText("资金先锋", leftPadding, 1.0f - this.paint.getFontMetrics().ascent, this.paint);
                    // The literal lengths passed to getTextBounds equal the character counts of
                    // the literal strings, so the whole label is measured.
                    this.paint.getTextBounds("资金先锋", 0, 4, this.textBounds);
                    int prevTextRight = leftPadding + this.textBounds.width() + (this.unitPx * 10);
                    this.paint.setColor(this.labelColor);
                    String zhuDongStr = "主动资金:" + (Math.round(this.stockVo.mZhuBiDataVo.mDKZH[position][1] * 100.0f) / 100.0f) + "亿";
                    canvas.drawText(zhuDongStr, prevTextRight, 1.0f - this.paint.getFontMetrics().ascent, this.paint);
                    this.paint.getTextBounds(zhuDongStr, 0, zhuDongStr.length(), this.textBounds);
                    int prevTextRight2 = prevTextRight + this.textBounds.width() + (this.unitPx * 10);
                    this.paint.setColor(this.cumulativeColor);
                    canvas.drawText("主动资金累计:" + (Math.round(this.stockVo.mZhuBiDataVo.mDKZH[position][0] * 100.0f) / 100.0f) + "亿", prevTextRight2, 1.0f - this.paint.getFontMetrics().ascent, this.paint);
                } else {
                    this.paint.setColor(this.labelColor);
                    canvas.drawText("资金先锋", leftPadding, 1.0f - this.paint.getFontMetrics().ascent, this.paint);
                    this.paint.getTextBounds("资金先锋", 0, 4, this.textBounds);
                    int prevTextRight3 = leftPadding + this.textBounds.width() + (this.unitPx * 10);
                    this.paint.setColor(this.labelColor);
                    canvas.drawText("主动资金:", prevTextRight3, 1.0f - this.paint.getFontMetrics().ascent, this.paint);
                    this.paint.getTextBounds("主动资金:", 0, 5, this.textBounds);
                    int prevTextRight4 = prevTextRight3 + this.textBounds.width() + (this.unitPx * 10);
                    this.paint.setColor(this.cumulativeColor);
                    canvas.drawText("主动资金累计:", prevTextRight4, 1.0f - this.paint.getFontMetrics().ascent, this.paint);
                }
            } else {
                float[][] dZhib2 = this.stockVo.mZhuBiDataVo.mDKZH;
                if (dZhib2 != null && dZhib2.length > 0) {
                    if (position > dZhib2.length - 1) {
                        position = dZhib2.length - 1;
                    }
                    this.paint.setColor(this.labelColor);
                    String str4 = "资金先锋:" + (Math.round(this.stockVo.mZhuBiDataVo.mDKZH[position][0] * 100.0f) / 100.0f);
                    canvas.drawText(str4, leftPadding, 1.0f - this.paint.getFontMetrics().ascent, this.paint);
                    this.paint.getTextBounds(str4, 0, str4.length(), this.textBounds);
                    int prevTextRight5 = leftPadding + this.textBounds.width() + (this.unitPx * 10);
                    this.paint.setColor(this.bullColor);
                    canvas.drawText("多头线:0.05", prevTextRight5, 1.0f - this.paint.getFontMetrics().ascent, this.paint);
                    this.paint.getTextBounds("多头线:0.05", 0, 8, this.textBounds);
                    this.paint.setColor(this.bearColor);
                    canvas.drawText("空头线:-0.05", prevTextRight5 + this.textBounds.width() + (this.unitPx * 10), 1.0f - this.paint.getFontMetrics().ascent, this.paint);
                } else {
                    this.paint.setColor(this.labelColor);
                    canvas.drawText("资金先锋:", leftPadding, 1.0f - this.paint.getFontMetrics().ascent, this.paint);
                    this.paint.getTextBounds("资金先锋:", 0, 5, this.textBounds);
                    int prevTextRight6 = leftPadding + this.textBounds.width() + (this.unitPx * 10);
                    this.paint.setColor(this.bullColor);
                    canvas.drawText("多头线:0.05", prevTextRight6, 1.0f - this.paint.getFontMetrics().ascent, this.paint);
                    this.paint.getTextBounds("多头线:0.05", 0, 8, this.textBounds);
                    this.paint.setColor(this.bearColor);
                    canvas.drawText("空头线:-0.05", prevTextRight6 + this.textBounds.width() + (this.unitPx * 10), 1.0f - this.paint.getFontMetrics().ascent, this.paint);
                }
            }
            // Plotting is skipped when mDKZH is null or empty; in that case only the header is
            // drawn.
            this.paint.setStyle(Paint.Style.STROKE);
            float[][] dZhib3 = this.stockVo.mZhuBiDataVo.mDKZH;
            if (dZhib3 != null && dZhib3.length > 0) {
                canvas.clipRect(0, 0, width, height);
                if (Functions.isActiveFundCode(this.stockVo.getCode())) {
                    // For example, with height 100, textSize 20, a cumulative max of 3 and min of
                    // −1, the range is 4, baseHeight is 80 × 3 / 4 = 60 and zeroY is 80.
                    float max = this.stockVo.mZhuBiDataVo.maxZiJinLeiJi + Math.abs(this.stockVo.mZhuBiDataVo.minZiJinLeiJi);
                    float range = max == 0.0f ? 1.0f : max;
                    float baseHeight = ((height - this.textSize) * this.stockVo.mZhuBiDataVo.maxZiJinLeiJi) / range;
                    // baseline of the bars, kept at least 12px below the title row
                    float zeroY = (baseHeight < 12.0f ? 12.0f : baseHeight) + this.textSize;
                    this.zjPath.reset();
                    this.paint.setStrokeWidth(this.lineWidth);
                    for (int i7 = 0; i7 < minSize && i7 < this.stockVo.mZhuBiDataVo.mDKZH.length; i7++) {
                        // This line uses i rather than i + 1 and divides by getMinTotalPoint
                        // without the extra points, so the first point sits on leftPadding.
                        int x11 = ((((width - 2) - leftPadding) * i7) / this.stockVo.getMinTotalPoint()) + leftPadding;
                        int y = valueToY(this.stockVo.mZhuBiDataVo.mDKZH[i7][0], this.stockVo.mZhuBiDataVo.maxZiJinLeiJi, this.stockVo.mZhuBiDataVo.minZiJinLeiJi);
                        if (i7 == 0) {
                            this.zjPath.moveTo(x11, y);
                        } else {
                            this.zjPath.lineTo(x11, y);
                        }
                        // Bar length is |column 1| scaled by the same range as the zero line.
                        // Lengths of zero or NaN fail the > 0 test and become 1px, so every minute
                        // shows a mark.
                        float baseHeight2 = Math.abs(this.stockVo.mZhuBiDataVo.mDKZH[i7][1]) * (height - this.textSize);
                        float absY = baseHeight2 / range;
                        if (!(absY > 0.0f)) {
                            absY = 1.0f;
                        }
                        if (this.stockVo.mZhuBiDataVo.mDKZH[i7][1] >= 0.0f) {
                            this.paint.setColor(this.bullColor);
                            canvas.drawLine(x11, zeroY - absY, x11, zeroY, this.paint);
                        } else {
                            this.paint.setColor(this.bearColor);
                            canvas.drawLine(x11, zeroY, x11, zeroY + absY, this.paint);
                        }
                    }
                    // The cumulative line is stroked after the bars at 1.5 × lineWidth, so it is
                    // drawn on top of them.
                    this.paint.setColor(this.zjLineColor);
                    this.paint.setStrokeWidth(this.lineWidth * 1.5f);
                    canvas.drawPath(this.zjPath, this.paint);
                } else {
                    // The threshold lines are mapped with the same DuoKong range as the data; a
                    // threshold outside that range falls outside the view and is clipped.
                    this.dashedPaint.setColor(this.bullColor);
                    int duoKongY = valueToY(0.05f, this.stockVo.mZhuBiDataVo.maxDuoKong, this.stockVo.mZhuBiDataVo.minDuoKong);
                    canvas.drawLine(leftPadding, duoKongY, getWidth() - getPaddingRight(), duoKongY, this.dashedPaint);
                    this.dashedPaint.setColor(this.bearColor);
                    int kongDuoY = valueToY(-0.05f, this.stockVo.mZhuBiDataVo.maxDuoKong, this.stockVo.mZhuBiDataVo.minDuoKong);
                    canvas.drawLine(leftPadding, kongDuoY, getWidth() - getPaddingRight(), kongDuoY, this.dashedPaint);
                    int yPrev = valueToY(this.stockVo.mZhuBiDataVo.mDKZH[0][0], this.stockVo.mZhuBiDataVo.maxDuoKong, this.stockVo.mZhuBiDataVo.minDuoKong);
                    this.paint.setStrokeWidth(this.lineWidth * 1.5f);
                    // The first segment's colour follows the zone of the first value: above 0.05
                    // uses bullColor, at or below −0.05 uses bearColor, and anything between uses
                    // neutralColor.
                    if (this.stockVo.mZhuBiDataVo.mDKZH[0][0] >= 0.05d) {
                        this.paint.setColor(this.bullColor);
                    } else if (this.stockVo.mZhuBiDataVo.mDKZH[0][0] <= -0.05d) {
                        this.paint.setColor(this.bearColor);
                    } else {
                        this.paint.setColor(this.neutralColor);
                    }
                    this.zjPath.reset();
                    boolean bullActive = false;
                    boolean bearActive = false;
                    int xPrev2 = leftPadding;
                    for (int i8 = 0; i8 < minSize && i8 < this.stockVo.mZhuBiDataVo.mDKZH.length; i8++) {
                        int x12 = ((((width - 2) - leftPadding) * i8) / this.stockVo.getMinTotalPoint()) + leftPadding;
                        int y3 = valueToY(this.stockVo.mZhuBiDataVo.mDKZH[i8][0], this.stockVo.mZhuBiDataVo.maxDuoKong, this.stockVo.mZhuBiDataVo.minDuoKong);
                        // when the line crosses a threshold, flush the segment so far and continue in the new colour
                        if (i8 > 0) {
                            // The path collected so far is stroked in the colour of the zone being
                            // left, then restarted at the previous point, so the crossing segment
                            // takes the new zone's colour. For example, values 0.0 then 0.1 draw
                            // point 0 in neutral, then the segment from 0 to 1 in bull.
                            if (this.stockVo.mZhuBiDataVo.mDKZH[i8][0] > 0.05d && this.stockVo.mZhuBiDataVo.mDKZH[i8 - 1][0] <= 0.05d) {
                                this.paint.setColor(this.neutralColor);
                                canvas.drawPath(this.zjPath, this.paint);
                                this.zjPath.reset();
                                this.zjPath.moveTo(xPrev2, yPrev);
                                this.paint.setColor(this.bullColor);
                            } else if (this.stockVo.mZhuBiDataVo.mDKZH[i8][0] < -0.05d && this.stockVo.mZhuBiDataVo.mDKZH[i8 - 1][0] >= -0.05d) {
                                this.paint.setColor(this.neutralColor);
                                canvas.drawPath(this.zjPath, this.paint);
                                this.zjPath.reset();
                                this.zjPath.moveTo(xPrev2, yPrev);
                                this.paint.setColor(this.bearColor);
                            } else if (this.stockVo.mZhuBiDataVo.mDKZH[i8][0] > -0.05d && this.stockVo.mZhuBiDataVo.mDKZH[i8 - 1][0] <= -0.05d) {
                                this.paint.setColor(this.bearColor);
                                canvas.drawPath(this.zjPath, this.paint);
                                this.zjPath.reset();
                                this.zjPath.moveTo(xPrev2, yPrev);
                                this.paint.setColor(this.neutralColor);
                            } else if (this.stockVo.mZhuBiDataVo.mDKZH[i8][0] < 0.05d && this.stockVo.mZhuBiDataVo.mDKZH[i8 - 1][0] >= 0.05d) {
                                this.paint.setColor(this.bullColor);
                                canvas.drawPath(this.zjPath, this.paint);
                                this.zjPath.reset();
                                this.zjPath.moveTo(xPrev2, yPrev);
                                this.paint.setColor(this.neutralColor);
                            }
                        }
                        if (i8 == 0) {
                            this.zjPath.moveTo(x12, y3);
                        } else {
                            this.zjPath.lineTo(x12, y3);
                        }
                        xPrev2 = x12;
                        // mark the first point of a bullish or bearish run; the marker goes below the point if it would leave the view
                        if (this.stockVo.mZhuBiDataVo.mDKZH[i8][0] > 0.05d && (i8 == 0 || !bullActive)) {
                            Rect dst2 = new Rect(x12 - (this.bitmapWidth / 2), (y3 - (this.unitPx * 2)) - this.bitmapHeight, (this.bitmapWidth / 2) + x12, y3 - (this.unitPx * 2));
                            if ((y3 - (this.unitPx * 2)) - this.bitmapHeight < 0) {
                                canvas.drawBitmap(this.upBitmap, (Rect) null, new Rect(x12 - (this.bitmapWidth / 2), (this.unitPx * 2) + y3, x12 + (this.bitmapWidth / 2), (this.unitPx * 2) + y3 + this.bitmapHeight), this.paint);
                            } else {
                                canvas.drawBitmap(this.upBitmap, (Rect) null, dst2, this.paint);
                            }
                            bearActive = false;
                            bullActive = true;
                        } else if (this.stockVo.mZhuBiDataVo.mDKZH[i8][0] < -0.05d && (i8 == 0 || !bearActive)) {
                            Rect dst = new Rect(x12 - (this.bitmapWidth / 2), (y3 - (this.unitPx * 2)) - this.bitmapHeight, (this.bitmapWidth / 2) + x12, y3 - (this.unitPx * 2));
                            if ((y3 - (this.unitPx * 2)) - this.bitmapHeight < 0) {
                                canvas.drawBitmap(this.downBitmap, (Rect) null, new Rect(x12 - (this.bitmapWidth / 2), (this.unitPx * 2) + y3, x12 + (this.bitmapWidth / 2), (this.unitPx * 2) + y3 + this.bitmapHeight), this.paint);
                            } else {
                                canvas.drawBitmap(this.downBitmap, (Rect) null, dst, this.paint);
                            }
                            bearActive = true;
                            bullActive = false;
                        }
                        // yPrev and xPrev2 always hold the last added point, which is where a
                        // restarted path begins.
                        yPrev = y3;
                    }
                    // Strokes the final run in the colour of its zone.
                    canvas.drawPath(this.zjPath, this.paint);
                }
            }
        }
        // Restores the saved stroke width before the canvas state.
        this.paint.setStrokeWidth(lineWidth);
        canvas.restore();
    }

    /**
     * Paints the strip background. For extended stocks, the area right of the regular minutes is
     * filled with kechuangBgColor from startX = leftPadding + usable width × getMinTotalPoint /
     * totalPoint. For example, with a usable width of 300, 240 regular points and 300 total, the
     * fill starts 240px past the padding. Top and bottom border lines follow.
     */
    @Override // com.android.dazhihui.ui.widget.stockchart.MinStockChartBaseView
    protected void drawContent(Canvas canvas) {
        int topPadding = getPaddingTop();
        int leftPadding = getPaddingLeft();
        int rightPadding = getPaddingRight();
        int bottomPadding = getPaddingBottom();
        int width2 = getWidth();
        int height2 = getHeight();
        int leftPadding2 = leftPadding;
        if (leftPadding2 == 0) {
            leftPadding2 = 1;
        }
        canvas.save();
        boolean isGangGuTong = isExtendedStock();
        // isGangGuTong here holds isExtendedStock(), and this branch reads stockVo directly, so
        // stockVo must already be set.
        if (isGangGuTong) {
            int totalPoint = this.stockVo.getMinTotalPoint() + (isGangGuTong ? this.stockVo.getKeChuangPoint() : 0);
            float startX = isGangGuTong ? leftPadding2 + (((width2 - 2) - leftPadding2) * 1.0f * this.stockVo.getMinTotalPoint()) / totalPoint : width2;
            this.paint.setAntiAlias(true);
            this.paint.setStyle(Paint.Style.FILL);
            this.paint.setColor(this.kechuangBgColor);
            canvas.drawRect(startX, 0.0f, getWidth(), getHeight(), this.paint);
        }
        this.paint.setColor(this.bgLineColor);
        this.paint.setStyle(Paint.Style.STROKE);
        float originalWidth = this.paint.getStrokeWidth();
        this.paint.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.dip1));
        canvas.drawLine(leftPadding2, topPadding, width2 - rightPadding, topPadding, this.paint);
        canvas.drawLine(leftPadding2, height2 - bottomPadding, width2 - rightPadding, height2 - bottomPadding, this.paint);
        int row = topPadding + ((height2 - topPadding - bottomPadding) / 2);
        // dotted middle line
        for (int col = leftPadding2 + 6; col < width2 - rightPadding; col += 6) {
            canvas.drawLine(col, row, col + 1, row, this.paint);
        }
        // Restores the stroke width the base class had before the 1dp grid lines.
        this.paint.setStrokeWidth(originalWidth);
        canvas.restore();
    }

    /**
     * LookFace.BLACK gets the dark palette and any other value gets the light one. It then
     * recomputes the index layout for the current size and requests a redraw.
     */
    public void applyTheme(LookFace newLookFace) {
        if (LookFace.BLACK == newLookFace) {
            this.textColor = getResources().getColor(R.color.gray);
            this.topTextColor = -256;
            this.buyColor = getResources().getColor(R.color.minute_default_buyer);
            this.sellColor = getResources().getColor(R.color.minute_default_seller);
            this.upColor = -9955808;
            this.downColor = -14069728;
            this.titleColor = -1099463;
            this.sellTextColor = -11753177;
            this.bgLineColor = getResources().getColor(R.color.minute_bg_line_color);
            this.zjLineColor = -409087;
            this.neutralColor = -1;
            this.bullColor = -1369560;
            this.bearColor = -11753174;
            this.labelColor = -4737097;
            this.cumulativeColor = -409087;
            this.kechuangBgColor = getResources().getColor(R.color.kechuang_min_bg_black);
        } else {
            this.bgLineColor = getResources().getColor(R.color.minute_bg_line_color_white);
            this.topTextColor = getResources().getColor(R.color.minute_white_top_text);
            this.textColor = getResources().getColor(R.color.minute_white_top_text);
            this.sellColor = getResources().getColor(R.color.minute_white_buyer);
            this.buyColor = getResources().getColor(R.color.minute_white_seller);
            this.upColor = 1726884908;
            this.downColor = 1713152073;
            this.titleColor = getResources().getColor(R.color.minute_white_top_text);
            this.sellTextColor = getResources().getColor(R.color.minute_white_top_text);
            this.zjLineColor = -30720;
            this.neutralColor = -14540254;
            this.bullColor = -1900544;
            this.bearColor = -14901175;
            this.labelColor = -14540254;
            this.cumulativeColor = -30202;
            this.kechuangBgColor = getResources().getColor(R.color.kechuang_min_bg_white);
        }
        refreshIndex(getWidth(), getHeight());
        postInvalidate();
    }

    /**
     * Applies any mode immediately but persists only the mappable ones. For index codes these are
     * DDX 1, BS_VOLUM 2 and ZJLX 4; for other stocks they are DEAL_CHALIANG 0, DDX 1, BS_VOLUM 2
     * and ZJLX 4. Other modes are shown but not saved, so the next loadMode restores the
     * previously stored choice. Unlike onClick, it does not check the ZJLX feature flag or the
     * stock type.
     */
    public void setMode(IndexType toMode) {
        boolean isGangGuTong = false;
        this.mode = toMode;
        DzhDatabase db = DzhDatabase.getInstance();
        MinChartContainer minChartContainer = this.chartContainer;
        if (minChartContainer != null) {
            this.stockVo = minChartContainer.getDataModel();
        }
        StockVo stockVo = this.stockVo;
        if (stockVo != null && Functions.isIndexCode(stockVo.getCode())) {
            isGangGuTong = true;
        }
        if (isGangGuTong) {
            if (toMode == IndexType.DDX) {
                db.saveIntValue("MinuteDPIndex", 1);
            } else if (toMode == IndexType.BS_VOLUM) {
                db.saveIntValue("MinuteDPIndex", 2);
            } else if (toMode == IndexType.ZJLX) {
                db.saveIntValue("MinuteDPIndex", 4);
            }
        } else if (toMode == IndexType.DEAL_CHALIANG) {
            db.saveIntValue("MinuteIndex", 0);
        } else if (toMode == IndexType.DDX) {
            db.saveIntValue("MinuteIndex", 1);
        } else if (toMode == IndexType.BS_VOLUM) {
            db.saveIntValue("MinuteIndex", 2);
        } else if (toMode == IndexType.ZJLX) {
            db.saveIntValue("MinuteIndex", 4);
        }
        db.releaseResources();
        postInvalidate();
    }
}
