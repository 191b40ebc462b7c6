/*
 * Base for drawers whose content scrolls vertically below an optional fixed, non-scrolling header
 * inside area. scrollY is kept between 0 and getScrollRange(), which is desireHeight minus the
 * visible height under the fixed part. Touch input through ScrollTouchListener and fling
 * animations both change scrollY through scrollBy or scrollTo. computeScroll must be called each
 * frame by the host view to move the Scroller's animated position into scrollY.
 */
package com.android.dazhihui.ui.widget.stockchart.bond.right;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.Scroller;

import com.android.dazhihui.ui.widget.stockchart.bond.BaseBondListDrawer;

/**
 * 支持滑动的Drawer
 */
public abstract class BaseScrollDrawer extends BaseBondListDrawer {
    // 期望的高度
   protected float desireHeight;
    // 固定的高度，不受滑动影响
   protected float fixedHeight;
    // 上次滑动的距离
   protected int lastScrollY;
    // 滑动触摸监听
   private ScrollTouchListener scrollTouchListener;
    // 当前滑动距离
    protected float scrollY;
    // 快速滑动处理
    protected final Scroller scroller;

    /**
     * The Scroller animates flings here and the refresh reset in subclasses; computeScroll turns
     * its position into scrollY.
     */
    public BaseScrollDrawer(Context context) {
        this.scroller = new Scroller(context);
    }

    /**
     * 清理相关信息
     */
    @Override
    public void clear() {
        // Only the scroll offset is reset; desireHeight and fixedHeight are recomputed on the next
        // draw.
        super.clear();
        this.scrollY = 0.0F;
    }

    /**
     * 实际控制绘制逻辑
     */
    public void computeScroll(View mView) {
        // The Scroller gives absolute positions, so the change since lastScrollY is applied
        // through scrollBy, which keeps each subclass's clamping in force.
        if(!scroller.isFinished() && scroller.computeScrollOffset()){
            int currentScrollY = this.scroller.getCurrY();
            // 位置发生变化
            if(currentScrollY != this.scrollY){
                // 按差值滑动
                scrollBy(currentScrollY - this.lastScrollY);
                // 更新偏移距离
                this.lastScrollY = currentScrollY;
                // 此处会触发下一轮绘制
                mView.postInvalidate();
            }
        }
    }

    /**
     * 是否退出绘制流程
     */
    protected boolean exitDrawing(Canvas canvas, Paint paint) {
        return this.area.isEmpty();
    }

    /**
     * 快速滑动速度
     */
    public void fling(int velocity) {
        // A fling starts only when it can move: e.g. at origin 0 an upward-content fling (negative
        // velocity) is ignored, and at the bottom a positive one is.
        int origin = (int)getScrollY();
        int range = (int)getScrollRange();
        if((origin > 0 && velocity < 0) || (origin < range && velocity > 0)){
            lastScrollY = origin;
            // 启动惯性滑动
            this.scroller.fling(0, origin, 0, velocity, 0, 0, 0, range);
        }
    }

    @Override
    protected View.OnTouchListener getOnTouchListener(Context context) {
        if (this.scrollTouchListener == null) {
            this.scrollTouchListener = new ScrollTouchListener(this, context);
        }
        return this.scrollTouchListener;
    }

    /**
     * 获得滑动范围
     */
    public float getScrollRange() {
        // Example: desireHeight 500, area height 300, fixedHeight 50 gives 250; content shorter
        // than the visible part gives 0.
        return Math.max(this.desireHeight - (this.area.height() - this.fixedHeight), 0.0F);
    }

    /**
     * 获得滑动Y值
     */
    public float getScrollY() {
        return this.scrollY;
    }

    public final Scroller getScroller() {
        return this.scroller;
    }

    @Override
    public void onDraw(Canvas canvas, Paint paint) {
        // fixedHeight is read again each frame so header changes take effect before the clip below
        // is set.
        if(exitDrawing(canvas, paint)){
            return;
        }

        // 此处每次都需要更新一下
        this.fixedHeight = initFixedHeight();
        if (this.fixedHeight > 0.0F) {
            // 有非滚动部分， 另外绘制
            drawFixedPart(canvas, paint);
        }

        // 绘制非固有高度
        canvas.save();
        canvas.clipRect(this.area.left, this.area.top + this.fixedHeight, this.area.right, this.area.bottom);
        drawContent(canvas, paint);
        canvas.restore();

        // 重新计算滚动范围
        desireHeight = calcDesireHeight();
    }

    public boolean scrollBy(float offset) {
        float value1 = offset;
        // 期望范围
        float dy = getScrollRange();
        float  value2 = offset + scrollY;
        // Clamps the new position to [0, range] and reports whether scrollY actually moved, so
        // callers can skip a redraw.
        if (value2 < 0.0F){
            value1 = 0.0F;
        }else if (value2 > dy){
            value1 = dy;
        }else{
            value1 = value2;
        }
        if (Math.abs(value1 - this.scrollY) > 0.0F){
            scrollY = value1;
            return true;
        }
        return false;
    }

    public boolean scrollTo(float target) {
        float expectScrollY = target;
        float range = getScrollRange();
        // Same [0, range] clamp as scrollBy, applied to an absolute target.
        if (expectScrollY < 0.0F){
            expectScrollY = 0.0F;
        }else{
            expectScrollY = Math.min(expectScrollY, range);
        }
        if (Math.abs(target - this.scrollY) > 0.0F){
            this.scrollY = expectScrollY;
            return true;
        }
        return false;
    }

    /**
     * 计算期望的高度
     */
    protected abstract float calcDesireHeight();

    /**
     * 实际负责绘制内容的部分
     */
    protected void drawContent(Canvas canvas, Paint paint) {
        // Do nothing
    }

    protected void drawFixedPart(Canvas canvas, Paint paint) {
        // Do nothing
    }

    /**
     * 初始化静态高度
     */
    protected abstract float initFixedHeight();
}
