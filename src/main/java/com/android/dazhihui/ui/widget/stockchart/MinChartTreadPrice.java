/*
 * Draws an intraday price chart: a price line, an average-price line, an optional gradient fill
 * under the price, per-minute bars from getHsZdNum, and three price and percentage labels on the
 * left and right. Each onDraw reads the arrays and the show range from the container's data model,
 * maps each price to a Y with priceToY, and spaces points across the width by getMinTotalPoint,
 * plus getKeChuangPoint when isExtendedStock is true, which reserves a right-hand segment drawn
 * from Stock3301Vo prices. drawContent paints the grid and shades that extra segment.
 * updateIndexFromTouch reads the arrays cached by the last onDraw to build crosshair info rows.
 */
package com.android.dazhihui.ui.widget.stockchart;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.model.stock.Stock3301Vo;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.stock.StockFilter;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;

import java.util.Map;

/**
 * 分时价格走势图
 */
public class MinChartTreadPrice extends MinStockChartBaseView {

    /**
     * Reused for the main price line and then for the extended segment; onDraw resets it before
     * each use.
     */
    private Path pricePath = new Path();
    private Path avgpricePath = new Path();
    private Rect bounds = new Rect();
    private int viewWidth;
    /**
     * The arrays and range below are refreshed from stockVo on every onDraw and read later by
     * updateIndexFromTouch, so they hold the values of the most recent frame.
     */
    private int[] currentPrices;
    private int[] averagePrices;
    /**
     * Show range in raw integer price units; adjustShowRange may widen it for the current frame.
     */
    private int maxShowPrice;
    private int minShowPrice;
    private int[] tradeVolumes;
    /**
     * Keyed by column 0 of a minute row; set only when the three-condition check in onDraw holds,
     * otherwise null.
     */
    private Map<Integer, Integer> sanBanPriceMap;
    private int[][] sanBanMinData;
    /**
     * Pixels left free at the right edge when spacing the main-session points.
     */
    private static final int MARGIN_RIGHT = 2;// 右边的空余
    /**
     * Added to every Y after the first point and used as the dash length of the segment divider.
     */
    public static final int DASH_HEIGHT = 2;//灰色虚线高度
    private Paint paintZhuLi = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int labelTextSize;
    /**
     * 主题样式
     */
    private LookFace theme;
    private int topTextColor;
    private int upTextColor;
    private int downTextColor;
    private int avgLineColor;
    private int priceLineColor;
    private float lineWidth;
    private Path fillPath = new Path();
    private Paint paintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Left padding, or 1 when the padding is zero, so points never start at x 0.
     */
    private int leftEdge;
    private int gradientColorA = 0x4ca4caff;
    private int gradientColorB = 0x4ca4caff;
    /**
     * Built once, on the first WHITE-theme frame, and reused afterwards.
     */
    private LinearGradient fillGradient;//渐变填充

    private int kechuangBgColor;//科创板bg颜色

    private int kechuangTimeColor;//科创板时间颜色

    public MinChartTreadPrice(Context context) {
        super(context);
    }

    public MinChartTreadPrice(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MinChartTreadPrice(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init() {
        // setTheme runs first, so the line width chosen below replaces the one setTheme picked.
        super.init();
        setTheme(com.android.dazhihui.AppConfig.getInstance().getLookFace());

        labelTextSize = getResources().getDimensionPixelSize(R.dimen.subMenuFontWidth);
        lineWidth = getResources().getDimension(R.dimen.dipOneHalf);
        BitmapFactory.decodeResource(getResources(),
                (int) R.drawable.minute_one_tu_img);
        BitmapFactory.decodeResource(getResources(),
                (int) R.drawable.minute_two_tu_img);
        BitmapFactory.decodeResource(getResources(),
                (int) R.drawable.minute_one_tu_img2);
        BitmapFactory.decodeResource(getResources(),
                (int) R.drawable.minute_two_tu_img2);
        getResources().getDimensionPixelOffset(R.dimen.dip10);
        // Width by screen size, thinner for any theme other than WHITE; for example, a 1080 screen
        // in a dark theme gets 3.2f. A screen width of 0 keeps the dimen value read above.
        if (com.android.dazhihui.AppConfig.getInstance().getScreenWidth() >= 1080) {
            lineWidth = 4f;
            if (com.android.dazhihui.AppConfig.getInstance().getLookFace() != LookFace.WHITE) {
                lineWidth = 3.2f;
            }
        } else if (com.android.dazhihui.AppConfig.getInstance().getScreenWidth() >= 720) {
            lineWidth = 2.6f;
            if (com.android.dazhihui.AppConfig.getInstance().getLookFace() != LookFace.WHITE) {
                lineWidth = 2.2f;
            }
        } else if (com.android.dazhihui.AppConfig.getInstance().getScreenWidth() != 0) {
            lineWidth = 1.7f;
            if (com.android.dazhihui.AppConfig.getInstance().getLookFace() != LookFace.WHITE) {
                lineWidth = 1.55f;
            }
        }
    }

    public int[] getCurrentPrices() {
        return currentPrices;
    }

    /**
     * Range of the last frame, including any widening by adjustShowRange.
     */
    public int getMaxPrice() {
        return maxShowPrice;
    }

    public int getMinPrice() {
        return minShowPrice;
    }

    @Override
    public void invalidate() {
        super.invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn without a container, a model, minute data, or while extra mode is on.
        if (this.chartContainer == null) {
            return;
        }
        this.stockVo = this.chartContainer.getDataModel();
        if (this.stockVo == null) {
            return;
        }
        if (this.stockVo.getMinData() == null) {//无数据
            return;
        }
        if (isExtraModeEnabled()) {
            return;
        }

        //三板对应的日K收盘价
        boolean isSp20200107 = AppConfig.isSupportThreemarketStock20200107()
                && Functions.isSanBanMarket(this.stockVo.getMarketType())
                && this.stockVo.getTransferWay() == 67;
        // When all three conditions hold, the price Y comes from sanBanPriceMap, keyed by each
        // minute row's column 0, instead of from currentPrices.
        if (isSp20200107) {
            this.sanBanPriceMap = this.stockVo.getSanBanReferencesPriceMap();
            this.sanBanMinData = this.stockVo.getMinData();
        } else {
            this.sanBanPriceMap = null;
            this.sanBanMinData = null;
        }

        currentPrices = this.stockVo.getCurrentData();

        averagePrices = this.stockVo.getmAveragePrice();
        this.maxShowPrice = this.stockVo.getMinChartMaxShowPrice();
        this.minShowPrice = this.stockVo.getMinChartMinShowPrice();
        tradeVolumes = this.stockVo.getTradeVolum();
        // Paired with the restore at the end of the method.
        canvas.save();
        viewWidth = this.getWidth();
        leftEdge = getPaddingLeft();
        if (leftEdge == 0) {
            leftEdge = 1;
        }

        if (this.stockVo == null || this.currentPrices == null) {
            return;
        }

        boolean isExtendedStock = isExtendedStock();
        // Widening only matters when the extended segment has its own prices that may fall outside
        // the range.
        if (isExtendedStock && this.hasStock3301Data()) {
            this.adjustShowRange();
        }

        this.pricePath.reset();
        this.avgpricePath.reset();

        this.fillPath.reset();
        int height = this.getHeight();
        // Default fill shader with gradientColorA at both ends, a flat tint; the WHITE theme swaps
        // in fillGradient below.
        paintFill.setShader(new LinearGradient(this.leftEdge,
                height - 1, this.leftEdge, 1, gradientColorA,
                gradientColorA, Shader.TileMode.MIRROR));
        // The fill outline starts at the bottom-left corner, rises to the first price, follows the
        // prices, drops to the bottom at the last point and is then closed.
        float closeY = height - 1;
        this.fillPath.moveTo(this.leftEdge, closeY);

        //计算Y坐标
        int range = this.maxShowPrice - this.minShowPrice;
        closeY = this.priceToY(this.currentPrices[0] - this.minShowPrice,
                range);
        this.fillPath.lineTo(this.leftEdge, closeY);
        //渐变处理
        boolean shouldFillPath = (com.android.dazhihui.AppConfig.getInstance().getLookFace() == LookFace.WHITE);
        if (shouldFillPath) {
            if (this.fillGradient == null) {
                // Runs from the bottom up to the Y of getmUp under the range of that first frame;
                // later range changes do not move it.
                this.fillGradient = new LinearGradient(this.leftEdge, height - 1, this.leftEdge, this.priceToY(this.stockVo.getmUp() - this.minShowPrice, range), gradientColorB, gradientColorA, Shader.TileMode.MIRROR);
            }
            paintFill.setShader(fillGradient);
        }

        int mBasePrice = this.stockVo.getCp();
        int mCount = this.stockVo.getMinLength();
        // Fewer prices than getMinLength means the model is incomplete, so the frame is dropped.
        if (this.currentPrices.length < mCount) {
            return;
        }

        int stockType = this.stockVo.getType();

        int mTotalPointNum;
        mTotalPointNum = this.stockVo.getMinTotalPoint();
        // Total horizontal slots. For example, 240 main points plus 30 extended points give 270
        // slots.
        if (isExtendedStock) {
            mTotalPointNum += this.stockVo.getKeChuangPoint();//科创板
        }
        float zhulikachuangStartX = 0;

        if (isExtendedStock) {
            // Where the extended segment starts. With width 542, leftEdge 1 and 270 slots, it is 1
            // + 539 × 240 / 270 ≈ 480.1.
            zhulikachuangStartX = this.leftEdge + (viewWidth - MARGIN_RIGHT - this.leftEdge) * 1.0F * this.stockVo.getMinTotalPoint() / mTotalPointNum;
        } else {
            zhulikachuangStartX = this.getWidth();
        }

        float sanbanXianChangeY = -1.0F;
        int lastIndex = this.stockVo.getMinTotalPoint() - 1;
        for (int i = 0; i < mCount; ++i) {
            // Point i sits at slot i + 1, so i = 0 in the example lands near x 3.0, not at the
            // left edge.
            float changeX = (float) this.leftEdge
                    + ((viewWidth - MARGIN_RIGHT - (this.leftEdge)) * 1.0F * (i + 1))
                    / mTotalPointNum;
            //三板股对应的K线收盘价补齐
            if (isSp20200107 && this.sanBanPriceMap != null && this.sanBanMinData != null) {
                // When the map has no entry for this minute, closeY keeps the previous minute's
                // value, so the line stays flat.
                if (this.sanBanMinData.length > i && this.sanBanMinData[i] != null && this.sanBanMinData[i].length > 0) {
                    Integer kClosePrice = this.sanBanPriceMap.get(this.sanBanMinData[i][0]);
                    if (kClosePrice != null) {
                        closeY = this.priceToY(kClosePrice.intValue() - this.minShowPrice, range);
                    }
                }
            } else {
                closeY = this.priceToY(this.currentPrices[i] - this.minShowPrice, range);
            }
            float avgY = this.priceToY(this.averagePrices[i] - this.minShowPrice, range);
            // Y at the last main-session minute, used so the extended line starts at the same
            // height; it stays -1 if mCount never reaches that index.
            if (i == lastIndex) {
                sanbanXianChangeY = closeY;//最后一分钟取值
            }
            if (i == 0) {
                this.pricePath.moveTo(changeX, closeY);
                this.avgpricePath.moveTo(changeX, avgY);
            } else {
                // Every point after the first is drawn DASH_HEIGHT lower; the fill edge follows
                // the same offset.
                this.pricePath.lineTo(changeX, closeY + DASH_HEIGHT);
                this.avgpricePath.lineTo(changeX, avgY + DASH_HEIGHT);
                this.fillPath.lineTo(changeX, closeY + DASH_HEIGHT);
            }

            //绘制分时图中的hs柱线
            int[] hs = this.stockVo.getHsZdNum();//获取hs数据
            // Bars are drawn only for type 0 and only while i is inside the hs array; each runs
            // from changeToY(hs[i]) to the vertical middle, red for zero or more, green below.
            if (stockType == 0 && hs != null && hs.length > 0 && i < hs.length) {
                int hsy = this.changeToY(hs[i]);
                paint.setColor(hs[i] >= 0 ? 0xFFFF0101 : 0xFF4CA927);
                canvas.drawLine(changeX, hsy, changeX, (this.getHeight() - 1) / 2 + 1, paint);
            }

            // Drops the fill outline to the bottom at the last point so close() makes a solid
            // shape.
            if (i == mCount - 1) {
                this.fillPath.lineTo(changeX, height - 1);
            }
        }
        //渐变填充
        if (shouldFillPath) {
            this.fillPath.close();
            canvas.drawPath(this.fillPath, paintFill);
        }

        float bak = paint.getStrokeWidth();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(lineWidth);
        //三板股不绘制均线
        paint.setColor(avgLineColor);
        // The average line is skipped under the same three conditions as above, or when
        // isAveragePriceHidden returns true.
        if (!(AppConfig.isSupportThreemarketStock20200107() && Functions.isSanBanMarket(stockVo.getMarketType()) && stockVo.getTransferWay() == 67) && !Functions.isAveragePriceHidden(this.stockVo)) {
            canvas.drawPath(this.avgpricePath, paint);
        }

        paint.setColor(priceLineColor);
        canvas.drawPath(this.pricePath, paint);

        //绘制三板收盘价
        if (isSp20200107 && this.sanBanPriceMap != null) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.RED);
            float rX = 0;
            float rY = 0;
            // Red dots mark minutes whose row has a positive column 3, placed at the currentPrices
            // height.
            for (int i = 0; i < mCount; i++) {
                rX = (float) this.leftEdge
                        + ((viewWidth - (this.leftEdge)) * 1.0F * (i + 1))
                        / mTotalPointNum;
                rY = this.priceToY(this.currentPrices[i] - this.minShowPrice,
                        range);
                int[][] minData = this.sanBanMinData;
                if (minData != null && (i < minData.length && minData[i] != null) && minData[i][3] > 0) {
                    canvas.drawCircle(rX, rY + DASH_HEIGHT, 6, paint);
                }
            }
        }

        // Stroke width goes back to its old value and is then set to 2 before the extended
        // segment.
        paint.setStrokeWidth(bak);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(2);
        // The extended segment reuses both paths: it starts at zhulikachuangStartX, at the last
        // main-minute height when known, otherwise at the first Stock3301Vo price.
        if (hasStock3301Data()) {
            Stock3301Vo mStock3301Vo = this.stockVo.getStock3301Vo();
            this.pricePath.reset();
            this.fillPath.reset();
            int count = mStock3301Vo.getCount();
            float y = sanbanXianChangeY >= 0.0F ? sanbanXianChangeY
                    : this.priceToY(
                    mStock3301Vo.getPrice(0) - this.minShowPrice, range);
            int keChuangPoint = this.stockVo.getKeChuangPoint();
            this.pricePath.moveTo(zhulikachuangStartX, y);
            //渐变填充路径
            if (shouldFillPath) {
                this.fillPath.moveTo(zhulikachuangStartX, height - 1);
                this.fillPath.lineTo(zhulikachuangStartX, y);
            }
            float changeX;
            float vy;
            for (int i = 0; i < count; ++i) {
                // Spreads the extended points over the rest of the width by keChuangPoint slots,
                // so the margin area is included here.
                changeX = zhulikachuangStartX
                        + (viewWidth - zhulikachuangStartX) * 1.0F * (i + 1)
                        / keChuangPoint;
                vy = this.priceToY(mStock3301Vo.getPrice(i) - this.minShowPrice,
                        range);
                this.pricePath.lineTo(changeX, vy + DASH_HEIGHT);
                //渐变填充路径
                if (shouldFillPath) {
                    this.fillPath.lineTo(changeX, vy + DASH_HEIGHT);
                    if (i == count - 1) {
                        this.fillPath.lineTo(changeX, height - 1);
                    }
                }
            }
            //渐变填充
            if (shouldFillPath) {
                this.fillPath.close();
                canvas.drawPath(this.fillPath, this.paintFill);
            }
            //科创板线描
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(lineWidth);
            paint.setColor(priceLineColor);
            canvas.drawPath(this.pricePath, this.paint);
        }

        //  底层文字
        int minShow = this.minShowPrice;
        int baseY = mBasePrice;
        String bottomPrice =
                NumberFormatter.formatDecimal(minShow, this.stockVo.getmDecimalLen());
        String bottomRate="";
        if (baseY != 0) {
            // The percentage is cut, not rounded, to one decimal: min 950 against base 1000 gives
            // 5.0, then 50, then "-5.0%".
            float pct = Math.abs(minShow - baseY) * 100.0F / baseY;
            int pctInt = (int) (pct * 10f);
            bottomRate = pctInt / 10.0 + "%";
            String operationPrice = "-";
            bottomRate = operationPrice + bottomRate;
        } else {
            bottomRate = "--";
        }
        if (this.stockVo.getType() == 0){
            // For type 0 this cuts off the decimal point and getmDecimalLen digits, so "12.34"
            // with length 2 becomes "12"; the string must be longer than that.
            bottomPrice = bottomPrice.substring(0,bottomPrice.length()-this.stockVo.getmDecimalLen()-1);
        }
        int textSize = labelTextSize;
        paint.setFakeBoldText(false);
        paint.setTypeface(Typeface.DEFAULT);
        paint.setStrokeWidth(0.0f);
        paint.setStyle(Paint.Style.FILL);
        // Base size; the extended bottom row may shrink it and then restores it.
        paint.setTextSize(textSize);//先设定基础文字大小，测量科创日期文字大小后，修改文字大小。
        paint.getTextBounds(bottomRate, 0, bottomRate.length(), this.bounds);
        paint.getTextBounds(bottomPrice, 0, bottomPrice.length(), this.bounds);
        // X where the main session ends; right-aligned percentages end here.
        int m_v_ax = (int) viewWidth
                * this.stockVo.getMinTotalPoint() / mTotalPointNum;
        for (int i = 0; i < 3; i++) {
            // Rows go top, middle and bottom: max 1100 and min 900 give 1100, 1000 and 900, at Y
            // 2, about half the height, and near the bottom.
            int price = this.maxShowPrice - range * i / 2;
            int y = (height - textSize - 5) * i / 2 + 2;
            String priceText = NumberFormatter.formatDecimal(price, this.stockVo.getmDecimalLen());
            String msg;
            if (mBasePrice != 0) {
                // Only the bottom row gets a minus sign; the middle row's percentage is computed
                // but not drawn.
                float pct = Math.abs(price - mBasePrice) * 100.0F / mBasePrice;
                msg = String.format("%.1f", pct) + "%";
                if (i == 2) {
                    msg = "-" + msg;
                }
            } else {
                msg = "--";
            }
            
			if(this.stockVo.getType() == 0){
				priceText = priceText.substring(0,priceText.length()-this.stockVo.getmDecimalLen()-1);
			}
			
            // Top row in the up color, middle row in the neutral color, bottom row in the down
            // color.
            if (i < 1) {
                paint.setColor(upTextColor);
            } else if (i == 1) {
                paint.setColor(topTextColor);
            } else {
                paint.setColor(downTextColor);
            }
            paint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(priceText, 2, y - paint.getFontMetrics().ascent,
                    paint);
            if (i != 1) {
                // The text shrinks one unit at a time until "15:30" fits the extended segment less
                // lineWidth × MARGIN_RIGHT, or until it reaches lineWidth. Then "15:30" is drawn
                // right-aligned at the edge, and the formatted close time right-aligned at the
                // segment start.
                if (i == 2 && isExtendedStock) {
                    paint.setTextAlign(Paint.Align.RIGHT);
                    paint.getTextBounds("15:30", 0, 5, bounds);
                    while (bounds.width() > (getWidth() - zhulikachuangStartX - lineWidth * MARGIN_RIGHT) && textSize > lineWidth) {
                        textSize--;
                        paint.setTextSize(textSize);
                        paint.getTextBounds("15:30", 0, 5, bounds);
                    }
                    paint.setColor(kechuangTimeColor);
                    canvas.drawText("15:30",
                            getWidth(),
                            (labelTextSize - textSize) / 2 + y - paint.getFontMetrics().ascent,
                            paint);
                    String minLatestColse = NumberFormatter.formatTime((long) this.stockVo.getMinLatestColse());
                    paint.getTextBounds(minLatestColse, 0, minLatestColse.length(), bounds);
                    canvas.drawText(minLatestColse, zhulikachuangStartX,
                            (labelTextSize - textSize) / 2 + y - paint.getFontMetrics().ascent,
                            paint);
                    // The percentage uses the full size and sits left of the close time, using the
                    // bounds measured for that time string.
                    paint.setTextSize(labelTextSize);
                    paint.setColor(downTextColor);
                    canvas.drawText(msg,
                            zhulikachuangStartX - bounds.width() - MARGIN_RIGHT * lineWidth,
                            y - paint.getFontMetrics().ascent,
                            paint);
                } else {
                    paint.setTextAlign(Paint.Align.RIGHT);
                    // All other percentages end MARGIN_RIGHT pixels before the main-session
                    // boundary.
                    canvas.drawText(msg, m_v_ax - MARGIN_RIGHT, y - paint.getFontMetrics().ascent, paint);
                }
            }
        }
        canvas.restore();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The container is told only when the height is positive and has actually changed.
        if (h > 0 && h != oldh) {
            if (this.chartContainer != null) {
                this.chartContainer.onChildSizeChanged();
            }
        }
    }

    /**
     * Maps a bar value to a Y around the vertical middle, scaling by a quarter of the view height
     * minus 2 per 120 units, with integer division. For example, height 201 and hs 60 give 100 + 1
     * − 48 × 60 / 120 = 77.
     */
    private int changeToY(int hs) {
        int width = this.getHeight();
        int yu = width - 1 >> 1;
        return yu + 1 - ((width >> 2) - 2) * hs / 120;
    }

    /**
     * 调整分时图展示的max、min值，使其相对昨收价上下对称
     */
    private void adjustShowRange() {
        int maxP = this.stockVo.getStock3301Vo().getMaxPrice();
        int minP = this.stockVo.getStock3301Vo().getMinPrice();
        if (maxP > this.maxShowPrice || minP < this.minShowPrice) {
            int cp = this.stockVo.getCp();
            maxP = Math.max(Math.abs(maxP - cp), Math.abs(this.maxShowPrice - cp));
            minP = Math.max(Math.abs(minP - cp), Math.abs(this.minShowPrice - cp));
            int dif = Math.max(maxP, minP);
            this.maxShowPrice = cp + dif;
            this.minShowPrice = cp - dif;
        }
    }

    /**
     * 切换主题 重绘分时图
     *
     * @param look 主题
     */
    public void setTheme(LookFace look) {
        // BLACK gets its own palette; any other look gets the white palette.
        this.theme = look;
        if (look == LookFace.BLACK) {
            bgColor = getResources().getColor(R.color.minute_bg_line_color);
            topTextColor = getResources().getColor(R.color.white);
            avgLineColor = getResources().getColor(
                    R.color.minute_default_jj_color);
            priceLineColor = getResources().getColor(
                    R.color.minute_default_xj_color);
            kechuangBgColor = getResources().getColor(R.color.kechuang_min_bg_black);
            getResources().getColor(R.color.kechuang_dash_black);
            kechuangTimeColor = getResources().getColor(R.color.kechuang_time_black);
            upTextColor = 0xffff424a;
            downTextColor = 0xff3bab59;

        } else {
            topTextColor = getResources().getColor(
                    R.color.minute_white_top_text);
            avgLineColor = getResources().getColor(
                    R.color.minute_white_jj_color);
            priceLineColor = getResources().getColor(
                    R.color.minute_white_xj_color);

            bgColor = getResources().getColor(
                    R.color.minute_bg_line_color_white);
            upTextColor = 0xffef3939;
            downTextColor = 0xff01aa3b;
            kechuangBgColor = getResources().getColor(R.color.kechuang_min_bg_white);
            getResources().getColor(R.color.kechuang_dash_white);
            kechuangTimeColor = getResources().getColor(R.color.kechuang_time_white);
        }
        //线宽计算
        if (com.android.dazhihui.AppConfig.getInstance().getScreenWidth() >= 1080) {
            lineWidth = 4f;
            if (com.android.dazhihui.AppConfig.getInstance().getLookFace() != LookFace.WHITE) {
                lineWidth = 3.6f;
            }
        } else if (com.android.dazhihui.AppConfig.getInstance().getScreenWidth() >= 720) {
            lineWidth = 2.6f;
            if (com.android.dazhihui.AppConfig.getInstance().getLookFace() != LookFace.WHITE) {
                lineWidth = 2.2f;
            }
        } else if (com.android.dazhihui.AppConfig.getInstance().getScreenWidth() != 0) {
            lineWidth = 1.7f;
            if (com.android.dazhihui.AppConfig.getInstance().getLookFace() != LookFace.WHITE) {
                lineWidth = 1.55f;
            }
        }

        // Grid colors follow the new theme, and a redraw is queued from any thread.
        updateColors(this.getWidth(), this.getHeight());
        postInvalidate();
    }

    @Override
    protected void drawContent(Canvas canvas) {

        // Paints the background layer: shading for the extended segment, top and bottom borders,
        // dotted quarter lines, a solid middle line, and dotted vertical lines.
        int paddingLeft = this.getPaddingLeft();
        int paddingRight = this.getPaddingRight();
        int paddingTop = this.getPaddingTop();
        int paddingBottom = this.getPaddingBottom();
        int currentWidth = this.getWidth();
        int strutted = (currentWidth - paddingLeft - paddingRight);
        leftEdge = getPaddingLeft();
        if (leftEdge == 0) {
            leftEdge = 1;
        }
        int currentHeight = this.getHeight();
        canvas.save();


        boolean isExtendedStock = this.isExtendedStock();// 科创板
        float zhulikachuangStartX = 0;
        if (isExtendedStock) {
            if (isExtendedStock) {
                // Same split point as in onDraw, with the slot total computed inline.
                zhulikachuangStartX = this.leftEdge + (currentWidth - MARGIN_RIGHT - this.leftEdge) * 1.0F * this.stockVo.getMinTotalPoint() / (this.stockVo.getMinTotalPoint() + this.stockVo.getKeChuangPoint());
            } else {
                zhulikachuangStartX = this.getWidth();
            }
            if (zhulikachuangStartX < currentWidth - paddingRight) {
                paint.setAntiAlias(true);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(this.kechuangBgColor);
                canvas.drawRect(zhulikachuangStartX, 0, this.getWidth(), this.getHeight(), paint);
            }
        }
        paint.setColor(this.bgColor);
        paint.setStyle(Paint.Style.STROKE);
        float strokeWidth = paint.getStrokeWidth();
        paint.setStrokeWidth(this.getResources().getDimensionPixelSize(R.dimen.dip1));
        canvas.drawLine(paddingLeft, paddingTop, currentWidth - paddingRight, paddingTop, paint);
        canvas.drawLine(paddingLeft, currentHeight - paddingBottom, currentWidth - paddingRight, currentHeight - paddingBottom, paint);
        // Column spacing is a quarter of the inner width, or a quarter of the main segment when
        // the extended segment is shown.
        int interval = strutted / 4;//普通区域的列宽
        int yu = (currentHeight - paddingTop - paddingBottom) / 4;
        if (isExtendedStock) {
            interval = (int) ((zhulikachuangStartX - paddingLeft) / 4.0F);
        }
        paint.setStyle(Paint.Style.FILL);

        // Rows 0 and 2 are dotted at the quarter heights with 1-pixel dashes every 6 pixels; row 1
        // is a solid middle line at two thirds of the stroke width. Each pass also draws one
        // dotted vertical line, with dashes every 9 pixels.
        for (int i = 0; i < 3; i++) {
            paint.setStrokeWidth(strokeWidth);
            if (i == 1) {
                paint.setStrokeWidth(2.0F * strokeWidth / 3.0F);
                float midY = yu * 2 + paddingTop;
                canvas.drawLine(paddingLeft, midY, currentWidth - paddingRight, midY, paint);
            } else {
                float dashY = yu * (i + 1) + paddingTop;
                for (int pixX = paddingLeft + 6; pixX < currentWidth - paddingRight; pixX += 6)
                    canvas.drawLine(pixX, dashY, pixX + 1, dashY, paint);
            }
            int lineX = interval * (i + 1) + paddingLeft;
            for (int paddingValue = paddingTop + 6; paddingValue < currentHeight - paddingBottom; paddingValue += 9) {
                canvas.drawLine(lineX, paddingValue, lineX, paddingValue + 1, paint);
            }
        }

        // Dotted divider at the start of the extended segment, drawn with DASH_HEIGHT dashes.
        if (isExtendedStock && zhulikachuangStartX < currentWidth - paddingRight) {
            for (int i = paddingTop + 6; i < currentHeight - paddingBottom; i = i + 9) {
                canvas.drawLine(zhulikachuangStartX, i, zhulikachuangStartX, i + DASH_HEIGHT, paint);
            }

        }
        // Restores the stroke width changed by the grid lines, since the paint is shared with
        // onDraw.
        paint.setStrokeWidth(strokeWidth);

        canvas.restore();

    }

    @Override
    public void postInvalidate() {
        super.postInvalidate();
    }

    /**
     * A negative offset is clamped to 0, giving Y = height − 2 at the bottom; an offset equal to
     * range gives 0. For example, height 202, range 200 and offset 100 give 100. Values above the
     * top are clamped to 0.
     */
    private float priceToY(int price, int range) {
        int height = this.getHeight();
        price = price < 0 ? 0 : price;
        float retu = height - (float) price * 1.0F * (float) (height - 2) / (float) range - 2.0F;
        return retu > 0 ? retu : 0;
    }

    /**
     * 根据十字光标更新展示信息 重置展示数组的信息 【第几个元素是时/分】【画笔颜色】
     */
    public int[][] updateIndexFromTouch(int index) {
        // Row 0 holds the time and its color, row 1 the price, row 2 the base price, and row 3 the
        // average price in the main session or the volume in the extended segment. Row 4 holds the
        // main-session volume, so main rows come as 5 and extended rows as 4.
        this.stockVo = this.chartContainer.getDataModel();
        if (stockVo == null || stockVo.getMinData() == null) {
            return null;
        }
        int[][] minDatas = stockVo.getMinData();
        int[][] infos = null;
        int basePrice = this.stockVo.getCp();
        int currentPrice = 0;
        Stock3301Vo.Item item = null;
        if (index < this.stockVo.getMinTotalPoint()) {
            infos = new int[5][2];
            // Reads currentPrices as cached by the last onDraw.
            currentPrice = this.currentPrices[index];
            infos[0][0] = minDatas != null && index < minDatas.length ? minDatas[index][0] : 0;
        } else {
            infos = new int[4][2];
            // Past the main session, the price comes from the extended item at this screen index,
            // or the latest price when no item matches.
            item = this.stockVo.getStock3301Vo().getItemByScreenIndex(index);
            if (item != null) {
                currentPrice = item.getPrice();
            } else {
                currentPrice = this.stockVo.getZxj();
            }
            infos[0][0] = item != null ? item.getTime() : 0;
        }
        infos[0][1] = 0xffFFFF00;
        boolean isSp20200107 = AppConfig.isSupportThreemarketStock20200107()
                && Functions.isSanBanMarket(this.stockVo.getMarketType())
                && this.stockVo.getTransferWay() == 67;
        // For a minute whose column 3 is 0, this walks back to the nearest earlier minute that has
        // a mapped price; when none exists down to index 0, the first minute's price is used.
        if (isSp20200107 && index < minDatas.length && minDatas[index][3] == 0) {
            for (int i = index; i >= 0; i--) {
                if (sanBanPriceMap.get(sanBanMinData[i][0]) != null) {
                    currentPrice = sanBanPriceMap.get(sanBanMinData[i][0]);
                    break;
                } else {
                    if (i == 0) { //分时如无数据，补齐为第一分钟值。
                        currentPrice = currentPrices[0];
                    }
                }
            }
        }
        infos[1][0] = currentPrice;
        // Both the price and the base price are colored by how the price compares with the base.
        infos[1][1] = NumberFormatter.getPriceColor(currentPrice, basePrice);
        infos[2][0] = basePrice;
        infos[2][1] = NumberFormatter.getPriceColor(currentPrice, basePrice);

        if (index < this.stockVo.getMinTotalPoint()) {
            if (averagePrices != null) {//均价
                int v = averagePrices[index];
                infos[3][0] = v;
                infos[3][1] = NumberFormatter.getPriceColor(v, basePrice);
            }

            if (tradeVolumes != null) {
                //成交量
                infos[4][0] = tradeVolumes[index];
            }

            infos[4][1] = 0xffffff00;
            // The WHITE theme needs dark text in place of yellow.
            if (theme == LookFace.WHITE) {
                infos[0][1] = 0xff222222;
                infos[4][1] = 0xff222222;
            }

        } else {
            // When AppConfig.getFlag() equals 8646 and the filter matches, the item's getVolumn is
            // shown; otherwise getDeltaVol is shown, but only if tradeVolumes was loaded.
            if (AppConfig.getFlag() == 8646 && StockFilter.matchesFilter(this.stockVo)) {
                int l = item != null ? item.getVolumn() : 0;
                infos[3][0] = l;
            } else if (this.tradeVolumes != null) {
                //成交量
                infos[3][0] = item != null ? item.getDeltaVol() : 0;
            }
            infos[3][1] = 0xffffff00;
            if (theme == LookFace.WHITE) {
                infos[0][1] = 0xff222222;
                infos[3][1] = 0xff222222;
            }
        }
        return infos;
    }
}
