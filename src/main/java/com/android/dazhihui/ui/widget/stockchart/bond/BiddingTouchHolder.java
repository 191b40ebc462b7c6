/*
 * Turns gestures from the touch layout into actions on a BondBiddingPriceLayout: moving the
 * crosshair and refreshing its detail view, scrolling and scaling through the shared MoveManager,
 * and hiding the crosshair later. The holder is itself the Runnable posted for the delayed hide,
 * so cancelHideMoveView removes exactly those pending hides.
 */
package com.android.dazhihui.ui.widget.stockchart.bond;

import android.view.View;

import com.android.dazhihui.ui.widget.stockchart.bond.left.MoveManager;

/**
 * 应价曲线（{@link BondBiddingPriceLayout}）的触摸处理：长按显示十字线与该点的应价详情，拖动、缩放
 * 移动曲线，松手 4 秒后隐藏十字线。
 */
public class BiddingTouchHolder implements IBondTouchHolder, Runnable {
    private final MoveManager moveManager;
    private final BondBiddingPriceLayout layout;

    public BiddingTouchHolder(MoveManager moveManager, BondBiddingPriceLayout layout) {
        this.moveManager = moveManager;
        this.layout = layout;
    }

    @Override
    public void delayHideMoveView() {
        // Each call posts another hide; removeCallbacks in cancelHideMoveView drops every pending
        // one.
        layout.postDelayed(this, 4000L);
    }

    @Override
    public void cancelHideMoveView() {
        layout.removeCallbacks(this);
    }

    @Override
    public void showMoveView(boolean show) {
        layout.getMoveView().display(show);
        layout.getDetailView().setVisibility(show ? View.VISIBLE : View.GONE);
        layout.invalidateChildView();
    }

    @Override
    public boolean isMoveViewVisible() {
        return layout.getMoveView().getVisibility() == View.VISIBLE;
    }

    @Override
    public void changeMovePosition(float x, float y) {
        layout.getMoveView().changeMovePosition(x, y);
        BondBiddingMoveDetailView<BondBiddingContainer> detailView = layout.getDetailView();
        // The value update returns for x is stored as the detail view's time, and onDataChanged
        // then redraws the detail.
        detailView.time = layout.getPriceView().update(x, detailView.getDisplayData1(), 0);
        detailView.onDataChanged();
    }

    @Override
    public void onScrollDistance(float distance) {
        moveManager.onScroll(distance);
        layout.invalidateChildView();
    }

    @Override
    public boolean canMoveDistance(float distance) {
        // Negative distance is allowed only while content remains beyond the right edge; desired
        // width 1000, scrollX 600 and layout width 400 give 0, so the move is refused. Positive
        // distance needs scrollX above 0, and zero never moves.
        if (distance < 0) {
            return moveManager.getDesireWidth() - moveManager.getScrollX() - layout.getWidth() > 0;
        } else if (distance > 0) {
            return moveManager.getScrollX() > 0;
        }
        return false;
    }

    @Override
    public void onScaleBegin() {
        moveManager.onScaleBegin();
    }

    @Override
    public void onScaleFactor(float scaleFactor) {
        moveManager.onScale(scaleFactor);
        layout.invalidateChildView();
    }

    @Override
    public void run() {
        // The check avoids hiding again and invalidating when the crosshair is already gone by the
        // time the delayed hide fires.
        if (isMoveViewVisible()) {
            showMoveView(false);
        }
    }
}
