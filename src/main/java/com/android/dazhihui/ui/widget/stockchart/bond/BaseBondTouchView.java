/*
 * Base for bond chart views that can be dragged: on top of BaseBondView it keeps the MoveManager
 * that records scroll and zoom, set together with the container in setBondContainer. IBondDealData
 * describes the deal data such a view reads: a visible range from MoveManager.IMovableData, max
 * and min over a window, prices by index and column, and the text for the drag detail. Its default
 * methods forward to static helpers in BondDealDataDefaultsKt, passing the instance itself as the
 * first argument.
 */
package com.android.dazhihui.ui.widget.stockchart.bond;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.android.dazhihui.ui.model.stock.DealTime;
import com.android.dazhihui.ui.model.stock.DetailDisplayData;
import com.android.dazhihui.ui.widget.stockchart.bond.left.MoveManager;

/**
 * 债券走势里可拖动查看的视图的基类；数据由 {@link IBondDealData} 提供，拖动位置由容器交给的
 * {@link MoveManager} 记录。
 */
public abstract class BaseBondTouchView<C extends ViewGroup & IBondContainer<C>> extends BaseBondView<C> {
    /**
     * Null until setBondContainer has been called.
     */
    protected MoveManager moveManager;

    public BaseBondTouchView(Context context) {
        super(context);
    }

    public BaseBondTouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseBondTouchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** 触摸由外层的 BondTouchLayout 交给 touchHolder 处理，这里只记下容器与拖动位置。 */
    public void setBondContainer(C container, IBondTouchHolder touchHolder, MoveManager moveManager) {
        setContainer(container);
        this.moveManager = moveManager;
    }

    /**
     * 左侧成交/报价数据：条数、价格、时间、量和可见区间内的最大最小值。
     */
    public interface IBondDealData extends MoveManager.IMovableData {
        /**
         * Recomputes what getMax and getMin report for the window starting at offset, so call it
         * before reading them.
         */
        void calcMaxAndMin(int offset, int maxX);

        long getMax(int which);

        long getMin(int which);

        long getPrice(int index, int column);

        String updateMoveDetail(int index, DetailDisplayData detailData, int type);

        @Override
        default void onDisplayRangeChange(int start, int end) {
            // Each default body delegates to the same-named helper with this as first argument, so
            // implementations get the shared behaviour without overriding.
            BondDealDataDefaultsKt.$default$onDisplayRangeChange(this, start, end);
        }

        default int getAverage(int pos) {
            return BondDealDataDefaultsKt.$default$getAverage(this, pos);
        }

        default DealTime getDealTime() {
            return BondDealDataDefaultsKt.$default$getDealTime(this);
        }

        default long getTime(int pos) {
            return BondDealDataDefaultsKt.$default$getTime(this, pos);
        }

        default long getVolume(int pos) {
            return BondDealDataDefaultsKt.$default$getVolume(this, pos);
        }
    }
}
