/*
 * Builds the minute chart stack and, once inflated, links each child view back to itself, so every
 * child reads the same StockVo through the owning StockChartContainer. A long press on the price
 * or volume chart switches to CURSOR mode. setScreenIndex then moves both charts to the same
 * minute and redraws the top bar and the move line. Passing any value other than VISIBLE to
 * setMoveViewVisibility returns to NORMAL and resets the index to -1. Changes to the short-line
 * list's adapter are posted to the UI thread, where they toggle the list's parent. onResume and
 * onPause start and stop that list.
 */
package com.android.dazhihui.ui.widget.stockchart;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.model.stock.StockVo;

/**
 * 分时图容器：上为分时走势（MinChartTreadPrice），下为成交量（MinChartTradeVolumnView）。
 * 数据取自所属 StockChartContainer 的 StockVo；长按进入十字光标，手指离开后由图自身隐藏光标。
 */
public class MinChartContainer extends LinearLayout implements View.OnLongClickListener {

    /** NORMAL 为普通显示，CURSOR 为十字光标显示。 */
    public enum DisplayMode {
        NORMAL, CURSOR
    }

    private StockChartContainer holder;
    private MinChartTreadPrice treadPriceView;
    private MinChartTradeVolumnView volumnView;
    private MinChartTRView limitView;
    private MinChartDetailSwitchView detailSwitchView;
    /** 分时图上方的数据条（十字光标时显示光标处的数据）。 */
    private MinChartContainerTop topView;
    /** 十字光标的竖线与价格线。 */
    private MinChartMoveLineView moveLineView;
    /** 指数分时下的短线精灵（3205），有事件时显示。 */
    private MinShortThreadListView shortThreadList;
    /**
     * Starts as NORMAL and only setMoveViewVisibility changes it; refreshCursor reads it to decide
     * whether the move line is shown.
     */
    private DisplayMode displayMode = DisplayMode.NORMAL;
    /**
     * -1 means no cursor minute; hiding the cursor restores this value.
     */
    private int screenIndex = -1;

    public MinChartContainer(Context context) {
        this(context, null);
    }

    public MinChartContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Each lookup returns null when the layout lacks that id, so the later uses are
        // null-checked, apart from the price getters that read treadPriceView directly.
        treadPriceView = (MinChartTreadPrice) findViewById(R.id.min_chart_tread_price);
        volumnView = (MinChartTradeVolumnView) findViewById(R.id.min_chart_volumn);
        limitView = (MinChartTRView) findViewById(R.id.min_chart_tr_view);
        if (limitView != null) {
            limitView.setHolder(this);
        }
        detailSwitchView = (MinChartDetailSwitchView) findViewById(R.id.min_chart_detail_switch);
        topView = (MinChartContainerTop) findViewById(R.id.min_chart_top);
        if (topView != null) {
            topView.setHolder(this);
        }
        moveLineView = (MinChartMoveLineView) findViewById(R.id.min_chart_move_line);
        shortThreadList = (MinShortThreadListView) findViewById(R.id.min_short_thread_list);
        if (shortThreadList != null) {
            shortThreadList.setHolder(this);
            // With this observer, every notifyDataSetChanged on the list adapter re-evaluates
            // whether the list's container is shown.
            shortThreadList.getAdapter().registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    // 回包可能在网络线程上交来：显示与否回到主线程处理
                    post(new Runnable() {
                        @Override
                        public void run() {
                            showShortThreads();
                        }
                    });
                }
            });
        }
        if (moveLineView != null) {
            moveLineView.setHolder(this);
        }
        if (detailSwitchView != null) {
            detailSwitchView.setHolder(this);
        }
        // Only the two charts get the long-press listener, and each gets its holder first so it
        // can read data as soon as the cursor appears.
        for (MinStockChartBaseView view : new MinStockChartBaseView[]{treadPriceView, volumnView}) {
            if (view != null) {
                view.setHolder(this);
                view.setOnLongClickListener(this);
            }
        }
    }

    public void setHolder(StockChartContainer holder) {
        this.holder = holder;
    }

    public StockChartContainer getHolder() {
        return holder;
    }

    public StockVo getDataModel() {
        // Returns null until setHolder is called, so children must cope with a null model on their
        // first draws.
        return holder == null ? null : holder.getDataModel();
    }

    /** 同 {@link #getDataModel()}。 */
    public StockVo getStockVo() {
        return getDataModel();
    }

    public DisplayMode getDisplayModel() {
        return displayMode;
    }

    /** 分时右侧的五档盘口。 */
    public MinChartDetailSwitchView getDetailSwitchView() {
        return detailSwitchView;
    }

    /**
     * Requires the price chart to be present in the layout; these getters have no null guard.
     */
    public int getTreadPriceViewWidth() {
        return treadPriceView.getWidth();
    }

    public int getMinChartTreadPriceMaxValue() {
        return treadPriceView.getMaxPrice();
    }

    public int getMinChartTreadPriceMinValue() {
        return treadPriceView.getMinPrice();
    }

    public int[] getMinChartTreadCurrentPrice() {
        return treadPriceView.getCurrentPrices();
    }

    public MinChartTreadPrice getTreadPriceView() {
        return treadPriceView;
    }

    public int getScreenIndex() {
        return screenIndex;
    }

    /** 十字光标移到第 index 个分钟点，走势与成交量两图同步。 */
    public void setScreenIndex(int index) {
        // The index is stored first; the redraws that refreshCursor posts run later and read the
        // new value through getScreenIndex.
        this.screenIndex = index;
        if (treadPriceView != null) {
            treadPriceView.setCurrentPosition(index);
        }
        if (volumnView != null) {
            volumnView.setCurrentPosition(index);
        }
        refreshCursor();
    }

    private void refreshCursor() {
        if (topView != null) {
            topView.postInvalidate();
        }
        if (moveLineView != null) {
            // The move line is visible only in CURSOR mode; in NORMAL mode it becomes GONE rather
            // than merely blank.
            moveLineView.setVisibility(displayMode == DisplayMode.CURSOR ? VISIBLE : GONE);
            moveLineView.postInvalidate();
        }
    }

    /** 显示（VISIBLE）或隐藏十字光标。 */
    public void setMoveViewVisibility(int visibility) {
        // INVISIBLE and GONE are treated alike. Hiding goes through setScreenIndex(-1), which
        // clears both chart positions and calls refreshCursor after the mode has flipped, so the
        // line disappears.
        if (visibility == View.VISIBLE) {
            displayMode = DisplayMode.CURSOR;
            refreshCursor();
        } else {
            displayMode = DisplayMode.NORMAL;
            setScreenIndex(-1);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        setMoveViewVisibility(View.VISIBLE);
        // Returning true consumes the long press, so no click is delivered after it.
        return true;
    }

    /** 显示或隐藏本容器中的筹码视图（StockCostView，没有时不做事）；refresh 时随即重填其明细。 */
    public void setCostViewVisibility(int visibility, boolean refresh) {
        // Only direct children are scanned, so a cost view nested deeper is not found. The chart
        // binding is redone on every call, including calls that hide the view.
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof StockCostView) {
                StockCostView costView = (StockCostView) getChildAt(i);
                costView.bindChart(holder, StockChartContainer.ChartTab.MIN_CHART);
                costView.setVisibility(visibility);
                // Tables are refilled only when showing with refresh set; hiding never refills
                // them.
                if (refresh && visibility == VISIBLE) {
                    costView.refreshTables();
                }
            }
        }
    }

    /** 子图高度变化后重画。 */
    public void onChildSizeChanged() {
        refreshMinChart();
    }

    /** 数据更新后重画分时走势与成交量。 */
    public void refreshMinChart() {
        if (treadPriceView != null) {
            treadPriceView.postInvalidate();
        }
        if (volumnView != null) {
            volumnView.postInvalidate();
        }
        if (limitView != null) {
            limitView.postInvalidate();
        }
        if (detailSwitchView != null) {
            detailSwitchView.postInvalidate();
        }
        if (topView != null) {
            topView.postInvalidate();
        }
    }

    /** 短线精灵有事件时显示其列表。 */
    private void showShortThreads() {
        // Counts only data rows. For example, a count of 7 with one header and one footer gives 5
        // events and shows the list, while no data rows hide it. The parent is toggled, not the
        // list itself.
        int events = shortThreadList.getCount() - shortThreadList.getHeaderViewsCount()
                - shortThreadList.getFooterViewsCount();
        ((View) shortThreadList.getParent()).setVisibility(events > 0 ? VISIBLE : GONE);
    }

    /** 页面显示时开始、离开时停止短线精灵的刷新。 */
    public void onResume() {
        if (shortThreadList != null) {
            shortThreadList.onResume();
        }
    }

    public void onPause() {
        if (shortThreadList != null) {
            shortThreadList.onPause();
        }
    }
}
