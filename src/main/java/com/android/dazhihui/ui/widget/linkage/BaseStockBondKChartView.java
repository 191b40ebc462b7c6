/*
 * Abstract view base that only stores an int position and requires subclasses to get and set a
 * KParam, leaving the protected index range and chartData fields to them.
 */
package com.android.dazhihui.ui.widget.linkage;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.android.dazhihui.ui.screen.chart.KChartContainer;
import com.android.dazhihui.ui.widget.kline.KParam;

public abstract class BaseStockBondKChartView extends BaseStockBondView {

    private int position;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public BaseStockBondKChartView(Context context) {
        super(context);
    }

    public BaseStockBondKChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseStockBondKChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public abstract void setKParam(KParam kParam);

    public abstract KParam getKParam();

    /**
     * Neither read nor written here; subclasses set and use these.
     */
    protected int startIndex;
    protected int endIndex;
    protected KChartContainer chartData;
    private Rect rect = new Rect();
}
