/*
 * Draws a vertically scrolling list of fixed-height items with pull-down loading above the first
 * item, built on BaseScrollDrawer's scroll state. On each onDraw it reads the item and loading
 * heights, then updateScrollY keeps the same rows on screen when the data window moves, then it
 * draws only the visible rows inside a clip below the fixed part. Scrolling may go up to
 * getLoadingHeight() above zero. This negative scrollY is the pulled state: onRefreshing tells the
 * view's pull-down listener once per load. A reset posted as this Runnable, or onRefreshComplete,
 * then animates scrollY back to 0 with the Scroller.
 */
package com.android.dazhihui.ui.widget.stockchart.bond.right;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.android.dazhihui.ui.widget.stockchart.bond.IBondDetailSwitchView;

/**
 * 支持下拉刷新的Drawer父类
 * @param <V> 控件类型， 既是IBondDetailSwitchView.IRefreshable而又是View
 * @param <Source> 数据类型
 */
public abstract class BaseRefreshableDrawer<V extends View & IBondDetailSwitchView.IRefreshable, Source>
        extends BaseScrollDrawer implements IBondDetailSwitchView.IRefreshable, Runnable{
    /**
     * The current and last first/end positions are the data window's bounds within the whole data
     * set; updateScrollY compares them between draws.
     */
    private int currentEndPosition;
    private int currentFirstPosition;
    private boolean drawLoading;
    protected int firstVisibleItem;
    /**
     * Guards onRefreshing so the pull-down listener is told once until onReset clears the flag.
     */
    private boolean isLoading;
    private float itemHeight;
    private int lastEndPosition;
    private int lastFirstPosition;
    protected int lastVisibleItem;
    protected float loadingHeight;
    private RefreshTouchListener refreshTouchListener;
    // 所属控件
    protected final V view;
    // 数据
    protected final IBondDetailSwitchView.IRefreshData<Source> displayData;

    public BaseRefreshableDrawer(final V view, final IBondDetailSwitchView.IRefreshData<Source> dataProvider) {
        super(view.getContext());
        this.view =  view;
        this.displayData = dataProvider;
    }

    /**
     * 延迟或立即执行重置
     */
    private void postReset(boolean delayed) {
        // Removing earlier callbacks first leaves at most one pending reset, so repeated pulls
        // push the delayed reset back instead of stacking resets.
        view.removeCallbacks(this);
        if(delayed){
            view.postDelayed(this, 3000L);
        }else{
            view.post(this);
        }
    }

    /**
     * 更新滑动距离
     */
    private void updateScrollY() {
        // Both positions are stored into the current fields as they are read; the last fields
        // change only after a real change is handled.
        int firstPosition = this.currentFirstPosition = this.displayData.getFirstPositionInTotal();
        int endPosition = this.currentEndPosition = this.displayData.getEndPositionInTotal();

        if ((lastEndPosition != endPosition) || (lastFirstPosition != firstPosition)) {
            // Both last positions still 0 is taken as the first load, so the list jumps to its
            // bottom; e.g. desireHeight 1000, area height 300, fixedHeight 50 gives scrollY 750.
            if ((this.lastFirstPosition == 0) && (lastEndPosition == 0)) {
                // 首次更新，滑动到底部
                this.desireHeight = calcDesireHeight();
                this.scrollY = getScrollRange();
            } else {
                // The end is treated as moved only when the user already sits at the bottom
                // (within 1px) or all content fits. This way, new rows appended at the end keep
                // the view pinned to the bottom without jumping while the user reads older rows.
                boolean isFirstPositionChange = currentFirstPosition != lastFirstPosition;
                boolean isEndPositionChange = false;
                if ((currentEndPosition != lastEndPosition) && (
                        (scrollY > 0.0F) ? (Math.abs(scrollY - getScrollRange()) < 1.0F) :
                        (desireHeight - (this.area.height() - this.fixedHeight) <= 0.0F))) {

                    isEndPositionChange = true;
                }
                if (isFirstPositionChange) {
                    // Rows added before the first row push content down, so scrollY grows by their
                    // height; e.g. itemHeight 20 and first position 40 to 30 adds 200 and the same
                    // rows stay in place.
                    this.scrollY += itemHeight * (lastFirstPosition - currentFirstPosition);
                }
                if (isEndPositionChange) {
                    this.scrollY += itemHeight * (currentEndPosition - lastEndPosition);
                }
                // desireHeight is recomputed after the shift and scrollY is capped to the new
                // range; only the upper bound is clamped here.
                this.desireHeight = calcDesireHeight();
                float dy = getScrollRange();
                if (scrollY > dy) {
                    scrollY = dy;
                }
            }
            this.lastFirstPosition = this.currentFirstPosition;
            this.lastEndPosition = this.currentEndPosition;
            return;
        }
    }

    /**
     * 计算总高度
     */
    @Override
    protected float calcDesireHeight() {
        return this.itemHeight * displayData.getItemCount();
    }

    @Override
    public void fling(int velocity) {
        drawLoading = false;
        super.fling(velocity);
    }

    @Override
    public IBondDetailSwitchView.BondDetailSwitchViewPullDownListener getOnPullDownListener() {
        return ((IBondDetailSwitchView.IRefreshable)view).getOnPullDownListener();
    }

    @Override
    protected View.OnTouchListener getOnTouchListener(Context context) {
        if (this.refreshTouchListener == null) {
            this.refreshTouchListener = new RefreshTouchListener(this, context);
        }
        return this.refreshTouchListener;
    }

    /**
     * 返回滚动范围
     */
    @Override
    public final float getScrollRange() {
        // Final so that the range used by updateScrollY, scrollBy and scrollTo is always visible
        // height subtracted from item count times item height.
        return Math.max(desireHeight - (area.height() - fixedHeight), 0.0F);
    }


    /**
     * 是否允许下拉
     */
    public boolean isEnablePullDown() {
        // Pull-down is allowed when earlier data exists outside the window or the first row is at
        // the top of the list.
        return (displayData.getFirstPositionInTotal() > 0) || (this.firstVisibleItem == 0);
    }

    /**
     * 绘制逻辑
     */
    @Override
    public void onDraw(Canvas canvas, Paint paint) {
        // Returns before updating any heights, so an empty area leaves scroll state untouched.
        if(this.area.isEmpty()){
            return;
        }

        // 项目的高度
        this.itemHeight = this.getItemHeight();
        // loading的高度
        loadingHeight = getLoadingHeight();
        // 固定部分的高度
        fixedHeight = initFixedHeight();
        // 更新滑动位置
        updateScrollY();

        // Example: scrollY 45, itemHeight 20, area height 200, fixedHeight 40 gives first 2 and
        // last min(count-1, 2+8+1 = 11); a negative scrollY starts at 0.
        firstVisibleItem = (this.scrollY >= 0.0F ? (int)(this.scrollY / this.itemHeight) : 0);
        this.lastVisibleItem = Math.min(this.displayData.getItemCount() - 1,
                (int)(firstVisibleItem + (this.area.height() - this.fixedHeight) / this.itemHeight + 1.0F));

        if (exitDrawing(canvas, paint)) {
            return;
        }

        if (this.fixedHeight > 0.0F) {
            drawFixedPart(canvas, paint);
        }
        canvas.save();
        canvas.clipRect(this.area.left, this.area.top + this.fixedHeight, this.area.right, this.area.bottom);

        // The loading hint shows only while pulled above the top and earlier data exists to load.
        if (this.scrollY < 0.0F) {
            if (this.displayData.getFirstPositionInTotal() > 0) {
                drawLoading(canvas, paint);
            }
        }
        // 绘制view
        for (int i = firstVisibleItem; i <= this.lastVisibleItem; i++) {
            // offset is the row's top relative to the scrolled content; rows wholly above are
            // skipped, and the loop stops at the first row starting below the area's bottom.
            float offset = this.itemHeight * i - this.scrollY;
            if (offset + this.itemHeight < 0.0F) {
                continue;
            }
            if (offset > this.area.bottom) {
                break;
            }
            // 根据位置绘制每项
            drawItem(canvas, paint, i, offset + this.area.top + this.fixedHeight, this.itemHeight);
        }
        canvas.restore();
    }

    /**
     * loading相关
     */
    public void onPull() {
        // 拖动中，延迟重置
        this.postReset(true);
    }

    @Override
    public void onRefreshComplete() {
        this.onReset();
    }

    public void onRefreshing() {
        this.drawLoading = true;
        if (!isLoading) {
            isLoading = true;
            // 通知下拉刷新监听
            IBondDetailSwitchView.BondDetailSwitchViewPullDownListener listener =
                    ((IBondDetailSwitchView.IRefreshable)this.view).getOnPullDownListener();
            if (listener != null) {
                listener.onBondDetailSwitchViewPullDown((IBondDetailSwitchView.IRefreshable)this.view);
            }
            // When earlier data exists the reset waits 3 seconds, giving the load time to arrive;
            // otherwise it runs on the next loop pass.
            this.postReset(this.displayData.getFirstPositionInTotal() > 0);
        }
    }

    public void onRelease() {
        this.postReset(false);
    }

    /**
     * 重置滑动事件
     */
    public void onReset() {
        // Clearing isLoading first lets the next pull notify the listener again.
        isLoading = false;
        if(this.scrollY < 0.0F){
            updateScrollY();
            view.removeCallbacks(this);
            // lastScrollY is set to the start so computeScroll's delta scrolling begins from it;
            // e.g. scrollY -40 animates by +40 over 500 ms back to 0.
            int currentY = (int)this.scrollY;
            this.scroller.forceFinished(true);
            if(currentY< 0){
                this.lastScrollY = currentY;
                scroller.startScroll(0, currentY, 0, -currentY, 500);
                this.view.invalidate();
            }
        }
        view.postInvalidate();

    }

    @Override
    public void run() {
        // Does nothing unless a load is flagged or the list is still pulled above the top.
        if (this.isLoading || scrollY < 0.0F) {
            this.view.removeCallbacks(this);
            this.onReset();
            return;
        }
    }

    /**
     * 滑动
     */
    @Override
    public boolean scrollBy(float offset) {
        // The lower bound is -loadingHeight instead of 0, which is what allows the pulled-down
        // state; e.g. loadingHeight 60 lets scrollY reach -60.
        float minValue = -getLoadingHeight();
        float maxValue = getScrollRange();
        float newValue = offset + this.scrollY;
        if(newValue < minValue){
            newValue = minValue;
        } else if (newValue > maxValue){
            newValue = maxValue;
        }
        if (Math.abs(newValue - this.scrollY) > 0.0F){
            this.scrollY = newValue;
            return true;
        }
        return false;
    }

    /**
     * 滑动到指定位置
     */
    @Override
    public boolean scrollTo(float value) {
        // Same clamping to [-loadingHeight, scroll range] as scrollBy, but towards an absolute
        // target.
        float minValue = -getLoadingHeight();
        float maxValue = getScrollRange();
        float newValue = value;
        if(value < minValue){
            newValue = minValue;
        } else if (newValue > maxValue){
            newValue = maxValue;
        }
        if (Math.abs(value - this.scrollY) > 0.0F){
            this.scrollY = newValue;
            return true;
        }
        return false;
    }

    /**
     * 所有提供数据的项，都需要提供项高，loading高度
     */
    protected abstract float getItemHeight();
    /**
     * Sets how far above the top the list may be pulled and the room drawLoading can use.
     */
    protected abstract float getLoadingHeight();


    /**
     * 绘制项信息
     */
    protected abstract void drawItem(Canvas canvas, Paint paint, int position, float top, float height);

    /**
     * 绘制加载中提示
     */
    protected abstract void drawLoading(Canvas canvas, Paint paint);
}
