/*
 * Base for minute charts that maps a touch x position to a minute index, tells the container which
 * index to show and asks the holder for cost data at that minute. Touches update currentIndex
 * through updateIndexFromTouch. Lifting or cancelling posts delayedHideRunnable, which after 1.5 s
 * hides the cursor and requests data for the latest minute. Requests pass through requestHandler,
 * which drops an index equal to lastRequestedIndex or outside the stock's minute time array.
 * setHolder must be called before any touch, since every path reads chartContainer.
 */
package com.android.dazhihui.ui.widget.stockchart;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.android.dazhihui.AppConfig;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.util.Functions;

/** 分时图基类 */
public abstract class MinStockChartBaseView extends StockChartBaseView {
    /** 当前点位置 */
    public int currentIndex = -1;
    /**
     * Last index sent to requestStockCost; an equal index is not requested again.
     */
    public int lastRequestedIndex = -1;
    public int requestWhat = 0;
    /**
     * Last touch x, kept so refreshIndex can recompute the index after a data or size change.
     */
    private int touchX;
    protected MinChartContainer chartContainer;
    protected StockVo stockVo;

    public MinStockChartBaseView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MinStockChartBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MinStockChartBaseView(Context context) {
        super(context);
    }

    /**
     * 延迟隐藏十字光标视图
     */
    private Runnable delayedHideRunnable =
            new Runnable() {
                @Override
                public void run() {
                    // Ends the cursor: hides the move view and resets currentIndex to -1, meaning
                    // no point is selected.
                    chartContainer.setMoveViewVisibility(GONE);
                    currentIndex = -1;
                    postInvalidate();
                    // 按最新分钟位置请求成本数据
                    if (AppConfig.getInstance().isStockCostEnabled()
                            && stockVo != null
                            && chartContainer.getDataModel() != null
                            && Functions.isStockCostSupported(
                            stockVo.getType(), stockVo.getMarketType())) {
                        requestHandler.removeMessages(requestWhat);
                        Message msg = requestHandler.obtainMessage(requestWhat);
                        // Asks for the newest minute, one less than the model's min index, e.g.
                        // 120 when it reports 121.
                        msg.obj = chartContainer.getDataModel().getMinIndex() - 1;
                        requestHandler.sendMessage(msg);
                    }
                }
            };

    /**
     * 按分钟位置请求成本数据
     */
    private Handler requestHandler =
            new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if (msg.what == requestWhat) {
                        int reqIndex = (Integer) msg.obj;
                        if (lastRequestedIndex != reqIndex) {
                            int[] minTime = stockVo.getMinTime();
                            // Only indexes inside minTime are used, and the value sent is the
                            // minute time at that index, not the index itself.
                            if (reqIndex >= 0 && minTime != null && reqIndex <= minTime.length - 1) {
                                lastRequestedIndex = reqIndex;
                                int time = minTime[reqIndex];
                                String log = "requestStockCost----->" + time;
                                chartContainer
                                        .getHolder()
                                        .requestStockCost(0, time, 0, StockChartContainer.ChartTab.MIN_CHART);
                            }
                        }
                    }
                }
            };

    /**
     * 刷新分钟下标索引
     */
    public void refreshIndex() {
        stockVo = chartContainer.getDataModel();
        if (stockVo != null) {
            int minTotalPoint = stockVo.getMinTotalPoint();
            if ((Functions.isAfterHoursStatus(stockVo.getStockExtendedStatus())
                    || Functions.isKeChuangStock(stockVo)) && AppConfig.getInstance().isKeChuangPointEnabled()) {
                minTotalPoint += stockVo.getKeChuangPoint();
            }
            // The index scales x by point count over width. For example, x 540 on a 1080 px wide
            // view with 241 points gives 540*241/1080 = 120, and 30 extra points make 271 points
            // and index 135. A negative x clamps to 0.
            currentIndex = touchX * minTotalPoint / getWidth();
            if (currentIndex < 0) {
                currentIndex = 0;
            }
            chartContainer.setScreenIndex(currentIndex);
            // 根据当前位置请求成本数据
            if (AppConfig.getInstance().isStockCostEnabled()
                    && Functions.isStockCostSupported(stockVo.getType(), stockVo.getMarketType())) {
                requestHandler.removeMessages(requestWhat);
                Message msg = requestHandler.obtainMessage(requestWhat);
                msg.obj = currentIndex;
                requestHandler.sendMessage(msg);
            }
        }
    }

    /** 视图尺寸（宽 width、高 height）变了：按新的宽重算光标处的分钟下标。 */
    public void refreshIndex(int width, int height) {
        // Height is not used. The index is recomputed from the stored touchX only once a container
        // is set and the width is positive.
        if (chartContainer != null && width > 0) {
            refreshIndex();
        }
    }

    protected boolean isExtendedStock() {
        // By Java precedence this reads (stock set and after-hours) or KeChuang stock, with the
        // whole test gated by the extra points setting.
        return (stockVo != null && Functions.isAfterHoursStatus(stockVo.getStockExtendedStatus())
                || Functions.isKeChuangStock(stockVo))
                && AppConfig.getInstance().isKeChuangPointEnabled();
    }

    protected boolean hasStock3301Data() {
        return stockVo.getStock3301Vo().getCount() > 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        touchX = (int) event.getX();
        // In NORMAL display mode the touch goes to the base view and no cursor appears.
        if (chartContainer.getDisplayModel() == MinChartContainer.DisplayMode.NORMAL) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            // DOWN falls through into MOVE, so a tap also places the cursor at once.
            case MotionEvent.ACTION_DOWN:
                // Stops the scrolling parent from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                chartContainer.getHolder().getHolder().setChartTouching(true);
            case MotionEvent.ACTION_MOVE:
                getParent().requestDisallowInterceptTouchEvent(true);
                removeCallbacks(delayedHideRunnable);
                updateIndexFromTouch(touchX);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                break;
            case MotionEvent.ACTION_POINTER_UP:
                break;
            case MotionEvent.ACTION_CANCEL:
                requestHandler.removeMessages(requestWhat);
                postDelayed(delayedHideRunnable, 1500);
                chartContainer.getHolder().getHolder().setChartTouching(false);
                break;
            case MotionEvent.ACTION_UP:
                // Drops any pending delayed request and leaves the cursor up for 1.5 s before
                // hiding it.
                requestHandler.removeMessages(requestWhat);
                postDelayed(delayedHideRunnable, 1500);
                chartContainer.getHolder().getHolder().setChartTouching(false);
                break;
            default:
                break;
        }
        // Returns true outside NORMAL mode so the view keeps getting the rest of the gesture.
        return true;
    }

    /**
     * Sets the index and redraws without requesting cost data.
     */
    public void setCurrentPosition(int pos) {
        this.currentIndex = pos;
        postInvalidate();
    }

    public void setHolder(MinChartContainer container) {
        this.chartContainer = container;
    }

    private void updateIndexFromTouch(int x) {
        stockVo = chartContainer.getDataModel();
        if (stockVo == null) {
            return;
        }
        // Like refreshIndex, this counts the extra points in after-hours status or for
        // KeChuang stocks.
        boolean isExtraEnabled = (Functions.isAfterHoursStatus(stockVo.getStockExtendedStatus())
                || Functions.isKeChuangStock(stockVo))
                && AppConfig.getInstance().isKeChuangPointEnabled();
        int totalPoint = stockVo.getMinTotalPoint() + (isExtraEnabled ? stockVo.getKeChuangPoint() : 0);
        // Same mapping as refreshIndex; the container and the cost request are touched only when
        // the index changes.
        int index = x * totalPoint / getWidth();
        if (index < 0) {
            index = 0;
        }
        if (index != currentIndex) {
            currentIndex = index;
            chartContainer.setScreenIndex(currentIndex);
            // 根据当前位置请求成本数据
            if (AppConfig.getInstance().isStockCostEnabled() && Functions.isStockCostSupported(stockVo.getType(), stockVo.getMarketType())) {
                requestHandler.removeMessages(requestWhat);
                Message msg = requestHandler.obtainMessage(requestWhat);
                msg.obj = currentIndex;
                // Sent 500 ms late after any pending request is removed, so a fast drag requests
                // only the index where it pauses.
                requestHandler.sendMessageDelayed(msg, 500);
            }
        }
    }

    protected boolean isExtraModeEnabled() {
        return false;
    }
}
