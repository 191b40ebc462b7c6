/*
 * Wires the K-line chart's child views together. It looks them up by id after inflation and acts
 * as the shared holder that `KChartMoveLineView`, `KChartContentLayout` and the detail view query
 * for size, price range and cursor position. Touch listeners on the line view drive the cursor.
 * Each touch records `touchX`, a long press opens the cursor at that x, later moves in `CURSOR`
 * mode move it, and a click closes it. Dragging and zooming change the line view's start index and
 * bar step, and the resulting start index is stored back into the `StockVo` from the outer
 * `StockChartContainer`.
 */
package com.android.dazhihui.ui.widget.stockchart;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.KChartLineWidgetView;

/**
 * K 线图容器：上为十字光标处的明细（KChartDetailView），下为可拖动、可缩放的 K 线
 * （KChartContentLayout 里的 KChartLineWidgetView）与光标线（KChartMoveLineView）。
 * 长按进入十字光标，手指移动时光标随之移动，轻点退出。
 */
public class KChartContainer extends LinearLayout implements View.OnTouchListener, View.OnLongClickListener,
        View.OnClickListener {

    /** NORMAL 为普通显示（可拖动、缩放），CURSOR 为十字光标，STATS 为区间统计。 */
    public enum DisplayMode {
        NORMAL, CURSOR, STATS
    }

    /**
     * Zooming clamps the bar step into this range.
     */
    private static final int MIN_BAR_STEP = 3;
    private static final int MAX_BAR_STEP = 40;

    private StockChartContainer holder;
    private KChartLineWidgetView lineView;
    private KChartMoveLineView moveLineView;
    private KChartDetailView detailView;
    private DisplayMode displayMode = DisplayMode.NORMAL;
    /**
     * This is -1 whenever no cursor is shown. `clearMoveLine` resets it.
     */
    private int screenIndex = -1;
    /**
     * Recorded on every touch, because `onLongClick` gets no event and needs the last x.
     */
    private float touchX;

    public KChartContainer(Context context) {
        this(context, null);
    }

    public KChartContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The inflated layout must contain these ids with these view types. Otherwise a cast fails
        // or a listener call throws.
        lineView = (KChartLineWidgetView) findViewById(R.id.kline_view);
        lineView.setOnTouchListener(this);
        lineView.setOnLongClickListener(this);
        lineView.setOnClickListener(this);
        moveLineView = (KChartMoveLineView) findViewById(R.id.kline_move_line);
        moveLineView.setHolder(this);
        ((KChartContentLayout) findViewById(R.id.kline_content)).setHolder(this);
        detailView = (KChartDetailView) findViewById(R.id.kline_detail);
    }

    public void setHolder(StockChartContainer holder) {
        this.holder = holder;
        // Must come after inflation, because `detailView` is looked up in `onFinishInflate`.
        detailView.setHolder(holder);
    }

    public KChartLineWidgetView getLineView() {
        return lineView;
    }

    public StockVo getDataModel() {
        return holder == null ? null : holder.getDataModel();
    }

    public DisplayMode getDisplayModel() {
        return displayMode;
    }

    public boolean isCursorShown() {
        // Both conditions are needed: cursor mode with a real bar index.
        return displayMode == DisplayMode.CURSOR && screenIndex != -1;
    }

    /** 光标所在的第几根（屏幕上从左数，-1 为无光标）。 */
    public int getScreenIndex() {
        return screenIndex;
    }

    /** 新数据到来：显示最新的一屏，光标退出。 */
    public void onDataChanged() {
        StockVo stock = getDataModel();
        if (stock != null) {
            // Saves the current start index into the data model, so the stock remembers its scroll
            // position, then closes the cursor.
            stock.setKLineOffset(lineView.getStartIndex());
        }
        clearMoveLine();
    }

    // ---------------------------------------------------------------- 尺寸与价格范围

    public int getKLineSize() {
        return lineView.getVisibleCount();
    }

    public int getKLineWidth() {
        return lineView.getBarStep();
    }

    public int getKLineViewHeight() {
        return lineView.getHeight();
    }

    public long getKLineViewMaxValue() {
        return lineView.getMaxPrice();
    }

    public long getKLineViewMinValue() {
        return lineView.getMinPrice();
    }

    /** 均线（每根 K 线各周期的均价，十倍价格单位）。 */
    public long[][] getAvgPrice() {
        return lineView.getMaValues();
    }

    /** K 线下方没有指标区与 DDE 区：高度为 0。 */
    public int getMiddleLayoutHeight() {
        return 0;
    }

    public int getParamsViewHeight() {
        return 0;
    }

    public int getDDEViewHeight() {
        return 0;
    }

    public int getMoveLineColor() {
        // A darker grey on the white face and a lighter grey otherwise.
        return com.android.dazhihui.AppConfig.getInstance().getLookFace() == LookFace.WHITE ? 0xff666666 : 0xffc0c0c0;
    }

    /** 2944 的周期字节。 */
    public int getKLinePeriodValue() {
        // Falls back to the day period when no holder is set.
        return holder == null ? StockChartContainer.PERIOD_DAY : holder.getPeriod();
    }

    public KLineSettings.KLinePeriod getKLinePeriod() {
        int value = getKLinePeriodValue();
        // A linear search. Any unmatched value maps to `PERIOD_DAY`.
        for (KLineSettings.KLinePeriod period : KLineSettings.KLinePeriod.values()) {
            if (period.getValue() == value) {
                return period;
            }
        }
        return KLineSettings.KLinePeriod.PERIOD_DAY;
    }

    /** 显示或隐藏本容器中的筹码视图（StockCostView，没有时不做事）。 */
    public void setChengBenViewVisiable(int visibility) {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof StockCostView) {
                StockCostView costView = (StockCostView) getChildAt(i);
                // Each cost view is bound to the holder again on every call before its visibility
                // changes.
                costView.bindChart(holder, StockChartContainer.ChartTab.KLINE_CHART);
                costView.setVisibility(visibility);
            }
        }
    }

    public boolean isInKLineArea(float x, float y) {
        // Only the vertical range is checked. The x value is ignored.
        return y >= lineView.getTop() && y <= lineView.getBottom();
    }

    // ---------------------------------------------------------------- 拖动与缩放

    /** 向右拖（dx > 0）看更早的 K 线，向左拖看更新的；到头时不能再拖。 */
    public boolean canMoveBy(float dx) {
        int[][] data = getDataModel() == null ? null : getDataModel().getKData();
        if (data == null || dx == 0) {
            return false;
        }
        int start = lineView.getStartIndex();
        // With 200 bars, start 140 and 60 visible, 140+60 is not below 200, so a leftward drag is
        // refused. With start 0, a rightward drag is refused.
        return dx > 0 ? start > 0 : start + lineView.getVisibleCount() < data.length;
    }

    /** 移动 lines 根：正数向早期方向。 */
    public void moveKLine(int lines) {
        if (lines == 0) {
            return;
        }
        // A positive count lowers the start index and shows earlier bars.
        lineView.setStartIndex(lineView.getStartIndex() - lines);
        StockVo stock = getDataModel();
        if (stock != null) {
            // Reads the index back from the view after setting it, so the model stores whatever
            // value the view accepted.
            stock.setKLineOffset(lineView.getStartIndex());
        }
        // The cursor layer is redrawn because the bars under it have shifted.
        moveLineView.postInvalidate();
    }

    public void zoomIn() {
        zoomTo(lineView.getBarStep() + 2);
    }

    public void zoomOut() {
        zoomTo(lineView.getBarStep() - 2);
    }

    private void zoomTo(int step) {
        // Clamped to 3 through 40: a step of 39 zoomed in gives 41, which becomes 40.
        lineView.setBarStep(Math.max(MIN_BAR_STEP, Math.min(MAX_BAR_STEP, step)));
        // Re-syncs the stored offset and closes the cursor, because bar positions change with the
        // step.
        onDataChanged();
    }

    // ---------------------------------------------------------------- 十字光标

    public void clearMoveLine() {
        displayMode = DisplayMode.NORMAL;
        screenIndex = -1;
        moveLineView.setVisibility(GONE);
        detailView.setVisibility(GONE);
    }

    /** 光标移到 x 处的那根 K 线。 */
    public void showMoveLine(float x) {
        int[][] data = getDataModel() == null ? null : getDataModel().getKData();
        if (data == null || data.length == 0) {
            return;
        }
        // Bars actually drawn: with 60 visible, 200 bars and start 170, only 30 are shown.
        int shown = Math.min(lineView.getVisibleCount(), data.length - lineView.getStartIndex());
        // Integer division picks the bar under x: x 125, padding 5 and step 8 give 15.
        int index = (int) ((x - lineView.getPaddingLeft()) / lineView.getBarStep());
        // Kept within the drawn bars. When none are drawn, the result is 0.
        screenIndex = Math.max(0, Math.min(shown - 1, index));
        displayMode = DisplayMode.CURSOR;
        moveLineView.setVisibility(VISIBLE);
        moveLineView.postInvalidate();
        detailView.setVisibility(VISIBLE);
        detailView.refreshDetail();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        touchX = event.getX();
        // In cursor mode, moves are consumed to track the finger. Otherwise returning false lets
        // the line view detect the click and long press itself.
        if (displayMode == DisplayMode.CURSOR && event.getAction() == MotionEvent.ACTION_MOVE) {
            showMoveLine(touchX);
            return true;
        }
        return false;
    }

    @Override
    public boolean onLongClick(View v) {
        // Uses the x stored by the most recent `onTouch` call.
        showMoveLine(touchX);
        return true;
    }

    @Override
    public void onClick(View v) {
        // A click only has an effect in cursor mode, where it closes the cursor.
        if (displayMode == DisplayMode.CURSOR) {
            clearMoveLine();
        }
    }
}
