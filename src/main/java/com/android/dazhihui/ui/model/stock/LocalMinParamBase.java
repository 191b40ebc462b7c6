/*
 * Caches calculation results and recomputes them only when they are stale. calc clears the results
 * when support() is false. Otherwise, if needReset, it runs doParam, then updateMaxMinAndDistance,
 * then updateLabels, and records the time of the reset. Subclasses call onMinDataChange when their
 * data changes, which makes the cached results stale.
 */
package com.android.dazhihui.ui.model.stock;

import android.os.SystemClock;

abstract class LocalMinParamBase<T> implements LocalMinParam<T> {

    protected String[] scaleLabels;
    protected String[] titleArray;
    protected T mPaintData;
    protected int max;
    protected int min;
    protected int distance;
    protected SupportDecision decision;
    protected StockVo stockVo;
    /**
     * Both timestamps come from elapsedRealtime, a monotonic clock, so comparing them is not
     * affected by wall-clock changes.
     */
    protected long dataChangedTime;
    protected long resetParamDataTime;

    private void onPostResetParam() {
        resetParamDataTime = SystemClock.elapsedRealtime();
    }

    LocalMinParamBase(StockVo stockVo) {
        this.stockVo = stockVo;
    }

    @Override
    public void calc() {
        if (!support()) {
            clean();
            return;
        }
        if (!needReset()) {
            return;
        }
        // doParam runs first because max, min, distance and labels are derived from the data it
        // produces.
        doParam();
        updateMaxMinAndDistance();
        updateLabels();
        onPostResetParam();
    }

    @Override
    public void clean() {
        // The label and title arrays are left as they were.
        max = 0;
        min = 0;
        distance = 0;
        mPaintData = null;
    }

    @Override
    public int getDistance() {
        return distance;
    }

    @Override
    public String[] getLabelArray() {
        return scaleLabels;
    }

    @Override
    public int getMax() {
        return max;
    }

    @Override
    public int getMin() {
        return min;
    }

    @Override
    public T getPaintData() {
        return mPaintData;
    }

    @Override
    public String[] getTitleTextArray() {
        return titleArray;
    }

    @Override
    public boolean needReset() {
        // True before the first calculation, when the reset time is still zero, and true when a
        // data change was recorded after the last reset.
        return resetParamDataTime == 0 || resetParamDataTime < dataChangedTime;
    }

    /**
     * 更新坐标值和标题栏值的实现方法
     */
    protected abstract void updateLabels();

    /**
     * 记录绘图数据变化的时间
     */
    protected void onMinDataChange() {
        dataChangedTime = SystemClock.elapsedRealtime();
    }

    @Override
    public void setDecision(SupportDecision decision) {
        this.decision = decision;
    }

    /**
     * 更新最大值、最小值和坐标间距的实现方法
     */
    protected abstract void updateMaxMinAndDistance();
}
