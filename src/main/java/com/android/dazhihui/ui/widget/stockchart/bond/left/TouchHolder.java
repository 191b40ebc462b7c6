/*
 * Turns gestures on the left bond chart into actions. Scroll and scale are handed to the layout's
 * move manager and then the volume and price views are redrawn. The move view is shown, moved and
 * hidden. As a Runnable it can schedule its own hiding: delayHideMoveView posts it for 4 s,
 * cancelHideMoveView removes it, and run hides the view. showMoveView(true) picks the deal or
 * quote detail view from the container's mode, and changeMovePosition then fills whichever one is
 * visible from the price view at the touch x.
 */
package com.android.dazhihui.ui.widget.stockchart.bond.left;

import android.view.View;
import android.view.ViewGroup;

import com.android.dazhihui.ui.widget.stockchart.bond.BondContainer;
import com.android.dazhihui.ui.widget.stockchart.bond.BondDealMoveDetailView;
import com.android.dazhihui.ui.widget.stockchart.bond.BondLeftLayout;
import com.android.dazhihui.ui.widget.stockchart.bond.BondPriceView;
import com.android.dazhihui.ui.widget.stockchart.bond.BondQuoteMoveDetailView;
import com.android.dazhihui.ui.widget.stockchart.bond.IBondTouchHolder;
import com.android.dazhihui.util.QueryScope;

public class TouchHolder implements IBondTouchHolder, Runnable {
    private final BondLeftLayout layout;
    /**
     * Taken from the layout once in the constructor and used for all scroll and scale calls.
     */
    private final MoveManager moveManager;

    public TouchHolder(BondLeftLayout layout) {
        super();
        this.layout = layout;
        this.moveManager = layout.getMoveData();
    }

    private void invalidateChild() {
        layout.bondVolumeView.invalidate();
        layout.bondPriceView.invalidate();
    }

    @Override
    public boolean canMoveDistance(float distance) {
        // Negative distance is allowed only while content remains to the right: desired width
        // 1200, scrollX 800 and layout width 400 give 0, so no further move. Positive distance is
        // allowed only while scrollX > 0. Zero never moves.
        if (distance < 0) {
            // 向左滑动
            return moveManager.getDesireWidth()
                    - moveManager.getScrollX() - layout.getWidth() > 0;
        } else if (distance > 0) {
            // 向右滑动
            return moveManager.getScrollX() > 0;
        }

        return false;
    }

    @Override
    public void cancelHideMoveView() {
        // Removes every pending hide posted by delayHideMoveView.
        layout.removeCallbacks(this);
    }

    /**
     * 改变移动视图的位置和数据 <br>
     * 所以子视图的重绘由父容器传递所得<br>
     * 而主视图的重绘由自己完成
     *
     */
    @Override
    public void changeMovePosition(final float x, float y) {
        layout.moveView.changeMovePosition(x, y);
        //获取关联视图
        BondContainer container = layout.getContainer();
        // 取出价格视图的引用
        BondPriceView<BondContainer> bondPriceView = container.getPriceView();

        // 详细数据
        BondDealMoveDetailView<BondContainer> dealMoveDetailView = container.dealMoveDetailView;
        // Mode 0 fills the deal detail data at x. When showMoveView(false) has hidden both detail
        // views, only the move view moves.
        if (dealMoveDetailView.getVisibility() == ViewGroup.VISIBLE) {
            // 数据改变
            bondPriceView.update(x, dealMoveDetailView.getDisplayData(), 0);
            dealMoveDetailView.onDataChanged();
        }

        // 详细数据
        BondQuoteMoveDetailView quoteMoveDetailView = container.quoteMoveDetailView;
        // Mode 1 fills the buy data and its return value is kept as the detail view's time; mode 2
        // then fills the sell data at the same x.
        if (quoteMoveDetailView.getVisibility() == ViewGroup.VISIBLE) {
            // 当前X对应的时间
            quoteMoveDetailView.time = bondPriceView.update(x, quoteMoveDetailView.getBuyDisplayData(),
                    1);

            // 数据改变
            bondPriceView.update(x, quoteMoveDetailView.getSellDisplayData(), 2);

            // 数据改变
            quoteMoveDetailView.onDataChanged();
        }

        // 重绘
        container.mScrollView.invalidate();
    }

    @Override
    public void delayHideMoveView() {
        // Each call adds another pending post; run removes any that remain.
        layout.postDelayed(this, 4000L);
    }

    @Override
    public boolean isMoveViewVisible() {
        return layout.moveView.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onScaleBegin() {
        moveManager.onScaleBegin();
    }

    @Override
    public void onScaleFactor(float scaleFactor) {
        // Both child views are redrawn after every scale step.
        moveManager.onScale(scaleFactor);
        invalidateChild();
    }

    @Override
    public void onScrollDistance(float scaleX) {
        // Same redraw of both children after each scroll step.
        moveManager.onScroll(scaleX);
        invalidateChild();
    }

    @Override
    public void run() {
        // Drops any other pending posts of this holder before hiding.
        layout.removeCallbacks(this);
        if (isMoveViewVisible()) {
            showMoveView(false);
        }
    }

    /**
     * 显示移动视图<br>
     * 移动视图分2种:
     * <li>当前价格视图
     * <li>当前成交视图
     */
    @Override
    public void showMoveView(boolean show) {
        if (show) {
            layout.moveView.display(true);

            BondContainer container = layout.getContainer();
            // 主容器
            if (container.getMode() == QueryScope.DEAL) {
                // DEAL mode shows the deal details; every other mode shows the quote details.
                container.dealMoveDetailView.setVisibility(View.VISIBLE);
                container.quoteMoveDetailView.setVisibility(View.GONE);
            } else {
                container.dealMoveDetailView.setVisibility(View.GONE);
                container.quoteMoveDetailView.setVisibility(View.VISIBLE);
            }

            // The indicator's tag is "sticky---ignore" while the move view is shown and "sticky"
            // after it is hidden.
            container.bondIndicator.setTag("sticky---ignore");

            // 绘制
            container.mScrollView.invalidate();

        } else {
            layout.moveView.display(false);

            BondContainer container = layout.getContainer();
            // 主容器
            container.dealMoveDetailView.setVisibility(View.GONE);
            container.quoteMoveDetailView.setVisibility(View.GONE);

            container.bondIndicator.setTag("sticky");

            // On hide the price and volume views are redrawn, not the scroll view.
            invalidateChild();

        }
    }


}
