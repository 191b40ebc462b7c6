/*
 * Draws the crosshair for the touched point on the minute chart: a vertical line at that sample's
 * x position and a horizontal line at its price's y position. onDraw reads the data model, touch
 * index, price range and price array from the MinChartContainer given through setHolder, so
 * setHolder must be called before the first draw. When the stock has extended status or extended
 * trading and the after-hours setting is on, the point count and x scale also include the
 * Stock3301Vo points. Indices past the main-session total take their price and time from
 * Stock3301Vo items. In landscape the vertical line stops above a boxed time label that is kept
 * inside the view horizontally.
 */
package com.android.dazhihui.ui.widget.stockchart;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.android.dazhihui.AppConfig;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.model.stock.Stock3301Vo;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.util.DrawUtils;
import com.android.dazhihui.util.Functions;

public class MinChartMoveLineView extends View {
    /**
     * Source of the data model, touch index and price scale; onDraw dereferences it with no null
     * check.
     */
    private MinChartContainer container;
    /**
     * Reused for the landscape time-label box so no rectangle is allocated per draw.
     */
    private final RectF infoBounds = new RectF();
    private int lineColor;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private StockVo stockData;
    private float lineWidth;
    private int labelTextSize;
    /**
     * Cached by onSizeChanged and used for the bottom of the vertical line and the label box; it
     * is 0 until the first size change.
     */
    private int viewHeight;
    private int textColor;
    private int borderColor;
    private int boxFillColor;

    public MinChartMoveLineView(Context context) {
        super(context);
        initResources();
    }

    public MinChartMoveLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initResources();
    }

    public MinChartMoveLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initResources();
    }

    /**
     * Shared by all three constructors: reads the label text size, then applies the current theme.
     */
    private void initResources() {
        labelTextSize = getResources().getDimensionPixelSize(R.dimen.font11);
        applyTheme(AppConfig.getInstance().getLookFace());
    }


    /**
     * Sets packed ARGB colours and the line width for the theme, then calls postInvalidate so a
     * redraw is queued even when called off the UI thread.
     */
    public void applyTheme(LookFace theme) {
        if (theme == LookFace.BLACK) {
            this.lineColor = -2628628;
            this.textColor = -4932146;
            this.borderColor = -10130578;
            this.boxFillColor = -14143429;
            this.lineWidth = 1.8f;
        } else {
            this.lineColor = -12686651;
            this.textColor = -14540254;
            this.borderColor = -6710887;
            this.boxFillColor = -2368549;
            this.lineWidth = 2.1f;
        }
        postInvalidate();
    }

    /**
     * 子类可以重写此方法来控制是否跳过绘制。
     * 默认实现为不跳过。
     */
    protected boolean shouldSkipDraw() {
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        this.stockData = this.container.getDataModel();
        if (this.stockData == null) {
            return;
        }

        // 子类可重写的跳过判断
        if (shouldSkipDraw()) {
            return;
        }

        int touchIndex = this.container.getScreenIndex();
        // ====== 感知科创板数据 ======
        // 1. 扩展状态判断
        boolean isExtStatus = Functions.isExtendedStatus(stockData.getStockExtendedStatus());
        // Merging happens only when the stock is extended-status or extended-trading and the
        // after-hours display setting is on as well.
        boolean shouldMerge = false;
        if (isExtStatus || Functions.isExtendedTradingStock(stockData)) {
            if (AppConfig.getInstance().isAfterHoursDataShown()) {
                shouldMerge = true;
            }
        }
        // 2. 获取 Stock3301Vo 数据
        Stock3301Vo stock3301Vo = stockData.getStock3301Vo();
        // 3. 计算当前的最大点数（主板点数 + 科创板点数）
        int currMaxPoints = stockData.getMinLength();
        if (shouldMerge) {
            currMaxPoints += stock3301Vo.getCount();
        }
        // ==========================================
        if (touchIndex < 0 || touchIndex >= currMaxPoints) return;

        // Every early return after this point must call restore to balance this save.
        canvas.save();
        int viewWidth = this.container.getTreadPriceViewWidth();
        int upArrowWidth = getPaddingLeft();
        int downArrowWidth = getPaddingRight();
        // A zero left padding becomes 1, so x positions start at least one pixel from the left
        // edge.
        if (upArrowWidth == 0) {
            upArrowWidth = 1;
        }

        int maxPrice = this.container.getMinChartTreadPriceMaxValue();
        int minPrice = this.container.getMinChartTreadPriceMinValue();
        int[] currentDatas = this.container.getMinChartTreadCurrentPrice();

        if (currentDatas == null) {
            canvas.restore();
            return;
        }

        // priceToY maps this span onto the full height of the trend-price view.
        int deltaPrice = maxPrice - minPrice;

        // 当前触摸点的价格
        Stock3301Vo.Item item3301 = stock3301Vo.getItemByScreenIndex(touchIndex);
        // The price stays 0 when the index is past the main session and no Stock3301Vo item exists
        // for it.
        int currentPrice = 0;
        if (touchIndex < stockData.getMinTotalPoint()) {
            // 主板数据获取价格
            currentPrice = currentDatas[touchIndex];
        } else if (item3301 != null) {
            // 科创板数据获取价格
            currentPrice = item3301.getPrice();
        }

        // x轴坐标计算
        float xPos = upArrowWidth + (viewWidth - 2) * 1.0f
                * (touchIndex + 1) / (stockData.getMinTotalPoint() + (shouldMerge ? this.stockData.getKeChuangPoint() : 0));
        // xPos puts point i at the right edge of its slot: with viewWidth 302, padding 1 and 240
        // points, index 0 lands at 1 + 300 * 1 / 240 = 2.25 and index 239 at 301. yPos is given
        // the offset from the minimum, so the lowest price maps to the bottom.
        float yPos = priceToY(currentPrice - minPrice, deltaPrice);
        this.paint.setColor(this.lineColor);
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setStrokeWidth(this.lineWidth);

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // In landscape the line stops labelTextSize + 10 px above the bottom padding, which
            // leaves room for the time box.
            canvas.drawLine(xPos, (float)getPaddingTop(), xPos, ((float)(this.viewHeight - getPaddingBottom())) - (((float) this.labelTextSize) + 10.0f), this.paint);
            this.paint.setTextSize((float) this.labelTextSize);
            this.paint.setStyle(Paint.Style.STROKE);

            // The time stays 0 when neither the main-session array nor a Stock3301Vo item covers
            // the index.
            long time = 0;
            // 获取时间
            if (touchIndex < stockData.getMinTotalPoint()) {
                // 如果在主板范围内
                time = (long) stockData.getMinData()[touchIndex][0];
            } else if (item3301 != null) {
                // 如果在科创板范围内
                time = item3301.getTime();
            }

            String timeStr = NumberFormatter.formatTime(time);
            float bottomLineX;
            // This holds half the label width because the text is drawn centred on bottomLineX.
            int textWidth = DrawUtils.getTextWidthAtSize(timeStr, this.labelTextSize) / 2;

            // 防越界计算
            if (xPos - ((float)textWidth) - 5.0f < 0.0f) {
                bottomLineX = (float)(textWidth + 5);
            } else if (((float)textWidth) + xPos + 5.0f > ((float)(getWidth() - downArrowWidth))) {
                bottomLineX = (float)((getWidth() - downArrowWidth) - (textWidth + 5));
            } else {
                bottomLineX = xPos;
            }

            // The box spans the centre ± (half-width + 5) horizontally. Vertically it rises from
            // the bottom padding edge by the text size plus the font's bottom metric.
            this.infoBounds.set((bottomLineX - ((float)textWidth)) - 5.0f, ((float)(this.viewHeight - getPaddingBottom())) - ((((float) this.labelTextSize) + this.paint.getFontMetrics().bottom) + 0.0f), (((float)textWidth) + bottomLineX) + 5.0f, (float)(this.viewHeight - getPaddingBottom()));
            this.paint.setStyle(Paint.Style.FILL);
            this.paint.setColor(this.boxFillColor);
            // The box is filled first and then stroked, so the border stays visible over the fill.
            canvas.drawRect(this.infoBounds, this.paint);
            this.paint.setStyle(Paint.Style.STROKE);
            this.paint.setColor(this.borderColor);
            canvas.drawRect(this.infoBounds, this.paint);
            this.paint.setColor(this.textColor);
            this.paint.setStyle(Paint.Style.FILL);
            this.paint.setTextAlign(Paint.Align.CENTER);
            // The baseline starts labelTextSize above the bottom edge and is moved down by the
            // ascent, which is negative, and up by the font bottom.
            canvas.drawText(timeStr, bottomLineX, ((((float)(this.viewHeight - getPaddingBottom())) - ((float) this.labelTextSize)) - this.paint.getFontMetrics().ascent) - this.paint.getFontMetrics().bottom, this.paint);
        } else {
            canvas.drawLine(xPos, (float)getPaddingTop(), xPos, (float)(this.viewHeight - getPaddingBottom()), this.paint);
        }

        // The horizontal line spans the trend-price view's width, not this view's width.
        canvas.drawLine(0.0f, yPos, (float) (viewWidth - 0), yPos, this.paint);
        canvas.restore();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.viewHeight = h;
    }

    /**
     * Maps a price offset to a y position within the trend-price view, keeping a 2 px margin. For
     * example, with height 202, deltaPrice 100 and offset 50, y = 202 − 50 * 200 / 100 − 2 = 100.
     * A negative offset is treated as 0, which maps to the bottom, and a y that is not positive
     * becomes 0.
     */
    private float priceToY(int price, int deltaPrice) {
        int height = this.container.getTreadPriceView().getHeight();
        float y;
        if (price < 0) {
            price = 0;
        }
        y = height - price * 1.0f * (height - 2) / deltaPrice - 2.0f;
        if (!(y > 0.0f)) {
            y = 0.0f;
        }
        return y;
    }

    public void setHolder(MinChartContainer mContainer) {
        this.container = mContainer;
    }
}
