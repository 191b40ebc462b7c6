/*
 * Wraps a single content child in a pull-to-refresh frame: a header view sits just above the
 * content and a footer view just below it, and dragging the content past its top or bottom edge
 * reveals them. dispatchTouchEvent locks each gesture to horizontal or vertical and feeds the
 * GestureDetector, whose onScroll starts a pull and accumulates pullOffset. handleAction then
 * moves the three views on each move, and on release either snaps back or enters the busy state
 * and notifies the LoadListener. While busy, every touch is swallowed until the caller calls
 * showResult, finishRefresh or resetLayout, which restore the offsets and return refreshState to
 * 0.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.dzhrefresh.DzhLoading;

public class DzhRefreshLayout extends FrameLayout implements GestureDetector.OnGestureListener, Animation.AnimationListener {
    private View bottomView;
    private int bottomHeight;
    private TextView bottomTextView;
    private Animation rotateDownAnim;
    private Animation rotateUpAnim;
    private View topView;
    private int topHeight;
    private DzhLoading loadingView;

    /**
     * Extra pixels past the full header height needed before a downward pull becomes releasable;
     * it is also part of the progress denominator. With topHeight 60, the pull must reach 65.
     */
    private int loadingPadding = 5;

    private TextView topTextView;
    private ImageView arrowImage;
    private Context context;
    private int[] topTips;
    private int[] bottomTips;
    /**
     * 0 means not yet decided, 1 horizontal (pull handling is skipped), 2 vertical (the only value
     * that lets onScroll start a pull), 3 set once the finger lifts.
     */
    private int scrollDirection;

    private LoadListener loadListener;

    /**
     * Negative while pulling down (header revealed), positive while pulling up (footer revealed).
     * onLayout and handleAction place the content top at -pullOffset.
     */
    private int pullOffset; // 拉动偏移

    private float lastTouchX;
    private float lastTouchY;
    private View contentView;
    /**
     * Receives every event not swallowed by the busy check; only onScroll does real work.
     */
    private GestureDetector gestureDetector = new GestureDetector(this);
    /**
     * Captured in onLayout and stays 0 until the first layout; handleAction and resetLayout use it
     * to place the footer below the content.
     */
    private int layoutHeight;
    private boolean enablePullFromBottom = false;
    private boolean enablePullFromTop = false;

    /**
     * 0 is idle; the other values are the constants below. BUTTON_BUSY blocks all touch input.
     */
    private int refreshState = 0;

    private final int PULL_DOWN = 1;   // 下拉刷新
    private final int RELEASE_DOWN = 2;
    private final int PULL_UP = 3;  // 上拉加载更多
    private final int RELEASE_UP = 4;
    private final int BUTTON_BUSY = 7;   // 刷新或加载中
    public DzhRefreshLayout(Context context) {
        this (context, null);
    }

    /**
     * Inflates the header and footer and measures them off-screen, because their heights are
     * needed to hide them before any layout pass. Both start invisible until a setEnablePullFrom
     * call shows them.
     */
    public DzhRefreshLayout(Context context, AttributeSet attrs) {
        super (context, attrs);
        this.context = context;
        rotateUpAnim = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_up);// 设置箭头向上转动动画
        rotateUpAnim.setAnimationListener(this);
        rotateDownAnim = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_down);// 设置箭头向下转动动画
        rotateDownAnim.setAnimationListener(this);
        topTips = new int[]{R.string.pull_to_refresh_pull_label, R.string.pull_to_refresh_release_label}; // 头部提示语
        bottomTips = new int[]{R.string.bottom_slide_notice, R.string.release_notice}; // 底部提示语
        topView = LayoutInflater.from(this.context).inflate(R.layout.refresh_top_layout, null);
        bottomView = LayoutInflater.from(this.context).inflate(R.layout.refresh_bottom_layout, null);
        // Calls the one-argument private helper below, not ViewGroup's three-argument
        // measureChild.
        measureChild(topView);
        measureChild(bottomView);
        topHeight = topView.getMeasuredHeight();
        bottomHeight = bottomView.getMeasuredHeight();
        topTextView = (TextView) topView.findViewById(R.id.tv_notice);
        // The arrow belongs to the footer; only footer transitions animate it.
        arrowImage = (ImageView) bottomView.findViewById(R.id.iv_arrow);
        bottomTextView = (TextView) bottomView.findViewById(R.id.tv_notice);
        arrowImage.setImageResource(R.drawable.arrow_up);
        topTextView.setText(topTips[0]);
        bottomTextView.setText(bottomTips[0]);
        loadingView = (DzhLoading) topView.findViewById(R.id.dzhLoading);
        topView.setVisibility(View.INVISIBLE);
        bottomView.setVisibility(View.INVISIBLE);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!isEnabled()) {
            return super.dispatchTouchEvent(ev);
        }

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Each new gesture decides its direction afresh.
                scrollDirection = 0;
                lastTouchX = ev.getX();
                lastTouchY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                final float curX = ev.getX(0);
                final float curY = ev.getY(0);
                // Deltas are previous minus current, so a positive leftY means the finger moved
                // up.
                final int leftX = (int) (lastTouchX - curX);
                final int leftY = (int) (lastTouchY - curY);
                lastTouchX = curX;
                lastTouchY = curY;

                // The direction locks on the first move with unequal deltas; a tie stays 0 and is
                // decided on a later move. For example, dx 3 and dy -8 locks to vertical (2).
                if (scrollDirection == 0) {
                    if (Math.abs(leftY) < Math.abs(leftX)) { // 横向
                        scrollDirection = 1;
                    } else if (Math.abs(leftY) > Math.abs(leftX)) {
                        scrollDirection = 2;
                    } else {
                        scrollDirection = 0;
                    }
                }
                break;
        }

        // While refreshing or loading, events are consumed and never reach the content.
        if (refreshState == BUTTON_BUSY) { // 刷新或加载中
            return true;
        }

        gestureDetector.onTouchEvent(ev);

        // On release during a pull, the release is handled first. The event is then turned into
        // CANCEL so the dragged content does not treat the lift as a click.
        if (ev.getAction() == MotionEvent.ACTION_UP && refreshState != 0 && scrollDirection != 1) { // 恢复原状
            scrollDirection = 3;
            handleAction(ev.getAction());
            ev.setAction(MotionEvent.ACTION_CANCEL);
            return super.dispatchTouchEvent(ev);
        }

        if (scrollDirection != 1) {
            handleAction(ev.getAction());
        }

        // During a pull, move events reach children only as CANCEL, and this layout reports them
        // consumed.
        if (ev.getAction() != MotionEvent.ACTION_UP && refreshState != 0 && scrollDirection != 1) {
            ev.setAction(MotionEvent.ACTION_CANCEL);
            super.dispatchTouchEvent(ev);
            return true;
        }
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            scrollDirection = 3;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        topView.layout(0, -topHeight - pullOffset, getMeasuredWidth(), -pullOffset);
        contentView.layout(0, -pullOffset, getMeasuredWidth(), getMeasuredHeight() - pullOffset);
        layoutHeight = getMeasuredHeight();
        bottomView.layout(0, layoutHeight - pullOffset, getMeasuredWidth(), layoutHeight - pullOffset + bottomHeight);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    /**
     * 处理手势滑动
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        boolean totop = false;
        boolean tobottom = false;
        View contentView = getChildAt(0);
        if (contentView == null) {
            return false;
        }
        float offset = (float) (distanceY * 0.8);
        if (contentView instanceof ScrollView || contentView instanceof ScrollEdgeCallback) {
            // This cast requires a ScrollEdgeCallback implementer to also be a ViewGroup.
            ViewGroup scrollView = (ViewGroup) contentView;
            boolean isSV = contentView instanceof ScrollView;
            if (isSV) {
                totop = scrollView.getScrollY() == 0;
                // The ScrollView counts as at its bottom when its child's bottom, minus the
                // scroll, equals this layout's height.
                tobottom = scrollView.getChildAt(0).getBottom() - scrollView.getScrollY() == getMeasuredHeight();
            } else {
                ScrollEdgeCallback sec = (ScrollEdgeCallback) contentView;
                totop = sec.isTopReached();
                tobottom = sec.isBottomReached();
            }
            // The top is checked first, so when content reaches both edges and top pulling is
            // enabled, a bottom pull never starts.
            if (totop && enablePullFromTop) {   // 列表滑动到顶部
                // A pull starts only from idle, on a downward finger move, in a vertically locked
                // gesture.
                if (offset < 0 && refreshState == 0 && scrollDirection == 2) {
                    refreshState = PULL_DOWN;
                }

                if (refreshState != 0) {
                    // The compound assignment truncates toward zero: -8 plus -2.4 gives -10. The
                    // clamp keeps a downward pull at or below 0.
                    pullOffset += offset;
                    pullOffset = pullOffset >= 0 ? 0 : pullOffset;
                }
            } else if (tobottom && enablePullFromBottom) {    // 列表滑动到底部
                if (offset > 0 && refreshState == 0 && scrollDirection == 2) {
                    refreshState = PULL_UP;
                }
                if (refreshState != 0) {
                    pullOffset += offset;
                    // The clamp keeps an upward pull at or above 0.
                    pullOffset = pullOffset <= 0 ? 0 : pullOffset;
                }
            }
        }
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    /**
     * Also shows or hides the footer. After resetLayout sets it GONE, only a later upward pull
     * makes it visible again.
     */
    public void setEnablePullFromBottom(boolean enable) {
        enablePullFromBottom = enable;
        if (enablePullFromBottom) {
            bottomView.setVisibility(View.VISIBLE);
        } else {
            bottomView.setVisibility(View.INVISIBLE);
        }
    }

    public void setEnablePullFromTop(boolean enable) {
        enablePullFromTop = enable;
        if (enablePullFromTop) {
            topView.setVisibility(View.VISIBLE);
        } else {
            topView.setVisibility(View.INVISIBLE);
        }
    }

    public void setOnLoadListener(LoadListener listener) {
        this.loadListener = listener;
    }

    /**
     * 设置底部提示语
     */
    public void setRefreshBottomTips(int[] labels) {
        if (bottomTips != labels) {
            bottomTips = labels;
        }
        bottomTextView.setText(bottomTips[0]);
    }

    /**
     * 设置刷新提示语
     */
    public void setRefreshTopTips(int[] labels) {
        if (topTips != labels) {
            topTips = labels;
        }
        topTextView.setText(topTips[0]);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        switch (refreshState) {
            case PULL_UP: // 上拉
                arrowImage.setImageResource(R.drawable.arrow_up);
                break;
            case RELEASE_UP: // 释放
                arrowImage.setImageResource(R.drawable.arrow_down);
                break;
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationStart(Animation animation) {
        switch (refreshState) {
            case PULL_DOWN: // 释放中变为下拉刷新
                topTextView.setText(topTips[0]);
                break;
            case RELEASE_DOWN:// 下拉刷新变为释放中
                topTextView.setText(topTips[1]);
                break;
            case PULL_UP: // 释放中变为上拉加载更多
                bottomTextView.setText(bottomTips[0]);
                break;
            case RELEASE_UP:
                bottomTextView.setText(bottomTips[1]);
                break;
        }
        invalidate();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    /**
     * The width is measured without a real parent width, so only the measured height is used. A
     * positive layout height is taken exactly; otherwise the height is unspecified, so
     * wrap-content views report their natural height.
     */
    private void measureChild(View v) {
        ViewGroup.LayoutParams params = null;
        params = v.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, params.width);
        int lpHeight = params.height;
        int childHeightSpec;
        if (lpHeight > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        v.measure(childWidthSpec, childHeightSpec);
    }

    /**
     * The content must be the first child declared in XML; the header and footer are appended
     * after it. List and scroll content lose overscroll glow and fading edges, so none are drawn
     * while the content is dragged.
     */
    protected void initViews() {
        addView(topView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(bottomView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, bottomHeight));
        View child = getChildAt(0);
        contentView = child;
        if ((child instanceof AdapterView) || (child instanceof ScrollView)) {
            contentView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            contentView.setHorizontalFadingEdgeEnabled(false);
            contentView.setVerticalFadingEdgeEnabled(false);
        }
    }

    public void attachScreen(LookFace wm) {
    }

    /**
     * On release, each case moves the views by the difference between their current and target
     * positions. Pulls short of the threshold snap back to idle. Releasable pulls pin the header
     * or footer fully in view, set pullOffset to match so a later layout keeps them there, and go
     * busy.
     */
    private void handleAction(int action) {
        if (action == MotionEvent.ACTION_UP) { // 抬起。释放中和下拉刷新都会执行到这里
            int contentTop = contentView.getTop();
            int topViewTop = topView.getTop();
            int bottomViewBottom = bottomView.getBottom();
            int contentBottom = contentView.getBottom();
            switch (refreshState) {
                case PULL_DOWN: // 下拉时抬起,恢复原状
                    topView.offsetTopAndBottom(-topViewTop - topHeight);
                    contentView.offsetTopAndBottom(-contentTop);
                    refreshState = 0;
                    pullOffset = 0;
                    break;
                case RELEASE_DOWN: // 释放后开始刷新
                    topView.offsetTopAndBottom(-topViewTop);
                    // Content top ends at topHeight, directly under the fully shown header.
                    contentView.offsetTopAndBottom(-contentTop + topHeight);
                    loadingView.startLoading();
                    topTextView.setText(R.string.load_notice);
                    refreshState = BUTTON_BUSY;
                    pullOffset = -topHeight;
                    if (enablePullFromTop) { // 下拉刷新
                        if (loadListener != null) {
                            // The listener learns which side fired; it must later call showResult,
                            // finishRefresh or resetLayout, or touches stay blocked.
                            loadListener.onStateChanged(RELEASE_DOWN);
                        }
                    } else {
                        finishRefresh();
                    }
                    break;
                case RELEASE_UP: // 上拉加载时抬起
                    if (enablePullFromBottom) { // 是否支持上拉加载更多
                        if (loadListener != null) {
                            // The listener is notified before the views move.
                            loadListener.onStateChanged(RELEASE_UP);
                        }
                        bottomView.offsetTopAndBottom(layoutHeight - bottomViewBottom);
                        // Moves the content bottom to layoutHeight minus bottomHeight, leaving
                        // room for the footer.
                        contentView.offsetTopAndBottom((layoutHeight - contentBottom - bottomHeight));

                        bottomView.findViewById(R.id.iv_arrow).setVisibility(View.GONE);
                        bottomView.findViewById(R.id.pb).setVisibility(View.VISIBLE);
                        arrowImage.setImageResource(R.drawable.arrow_up);
                        bottomTextView.setText(R.string.load_notice);
                        refreshState = BUTTON_BUSY;
                        pullOffset = bottomHeight;
                    } else {
                        finishRefresh();
                    }
                    break;
                case PULL_UP: // 上拉时抬起,恢复原状
                    bottomView.offsetTopAndBottom(layoutHeight - bottomViewBottom + bottomHeight);
                    contentView.offsetTopAndBottom((layoutHeight - contentBottom));
                    refreshState = 0;
                    pullOffset = 0;
                    break;
            }
        } else if (action == MotionEvent.ACTION_MOVE) { // 移动
            int offset = Math.abs(pullOffset);
            // Progress is a percentage of the pull distance needed to arm a refresh. With
            // topHeight 60 and pullOffset -39, that is 39*100/65 = 60; further pulls exceed 100.
            // It is also updated during upward pulls.
            loadingView.setProgress(offset * 100 / (topHeight + loadingPadding));
            switch (refreshState) {
                case PULL_DOWN:
                case RELEASE_DOWN: // 下拉刷新
                    // Subtracting the current top turns the relative offset into an absolute
                    // position: the content top becomes -pullOffset.
                    contentView.offsetTopAndBottom(-pullOffset - contentView.getTop());
                    if (enablePullFromTop) {
                        if (topView != null && topView.getVisibility() != View.VISIBLE) {
                            topView.setVisibility(View.VISIBLE);
                        }
                    }
                    View refreshView = topView;
                    refreshView.offsetTopAndBottom(-topHeight - pullOffset - refreshView.getTop());
                    break;
                case PULL_UP:
                case RELEASE_UP: // 上拉加载更多
                    if (enablePullFromBottom) {
                        if (bottomView != null && bottomView.getVisibility() != View.VISIBLE) {
                            bottomView.setVisibility(View.VISIBLE);
                        }
                    }
                    if (enablePullFromBottom) {// 可以上拉加载
                        contentView.offsetTopAndBottom(-pullOffset - contentView.getTop());
                        bottomView.offsetTopAndBottom(-pullOffset - bottomView.getTop() + layoutHeight);
                        break;
                    }
            }
            // The down threshold includes loadingPadding, but the up threshold is just
            // bottomHeight. pullOffset's sign keeps the two branches apart.
            if (-pullOffset >= (topHeight + loadingPadding)) { // 已经被拉出消息区
                if (refreshState == PULL_DOWN) { // 之前是下拉刷新
                    refreshState = RELEASE_DOWN;
                    topTextView.setText(topTips[1]);
                }
            } else if (pullOffset >= bottomHeight) { // 往上拉
                if (refreshState == PULL_UP) { // 之前为上拉加载更多
                    refreshState = RELEASE_UP;
                    arrowImage.startAnimation(rotateDownAnim);
                }
            } else {
                // Dragging back below a threshold returns the state to its pulling value and
                // restores the tip or arrow.
                if (refreshState == RELEASE_DOWN) { // 之前为释放中
                    refreshState = PULL_DOWN;
                    topTextView.setText(topTips[0]);
                } else if (refreshState == RELEASE_UP) {
                    refreshState = PULL_UP;
                    arrowImage.startAnimation(rotateUpAnim);
                }
            }
        }
        invalidate();
    }

    /**
     * 完成刷新操作，显示刷新结果。
     */
    public void showResult(int result) {
        loadingView.stopLoading();
        loadingView.setProgress(100);
        String resultTips = "";
        switch (result) {
            default:
                resultTips = "完成刷新";
                break;
            case 1:
                resultTips = "刷新成功";
                break;
            case 2:
                resultTips = "刷新失败";
                break;
        }
        topTextView.setText(resultTips);
        postDelayed(new Runnable() {
            public void run() {
                resetLayout(0);
            }
        }, 1000);
    }

    /**
     * 刷新操作完成
     */
    public void finishRefresh() {
        if (refreshState != 0) {
            resetLayout(0);
        }
    }

    /**
     * 将界面恢复到初始状态
     */
    public void resetLayout(int result) {
        post(new Runnable() {
            public void run() {
                int preOffset = pullOffset;
                int preState = refreshState;
                int topViewVisibility = topView.getVisibility();
                loadingView.stopLoading();
                loadingView.setProgress(0);
                topView.setVisibility(View.GONE);
                bottomView.findViewById(R.id.iv_arrow).setVisibility(View.VISIBLE);
                bottomView.findViewById(R.id.pb).setVisibility(View.GONE);
                bottomView.setVisibility(View.GONE);
                topView.offsetTopAndBottom(-topView.getTop() - topHeight);
                contentView.offsetTopAndBottom(-contentView.getTop());
                bottomView.offsetTopAndBottom(layoutHeight - bottomView.getBottom() + bottomHeight);
                topTextView.setText(topTips[0]);
                bottomTextView.setText(bottomTips[0]);
                refreshState = 0;
                pullOffset = 0;
                invalidate();
            }
        });
    }

    /**
     * Called with RELEASE_DOWN (2) or RELEASE_UP (4) when the user releases past a threshold.
     */
    public static interface LoadListener {
        void onStateChanged(int state);
    }

    /**
     * For content that is not a ScrollView. The implementer must be a ViewGroup, and isTopReached
     * takes priority when both edges are reached.
     */
    public static interface ScrollEdgeCallback {
        abstract boolean isBottomReached();

        abstract boolean isTopReached();
    }
}
