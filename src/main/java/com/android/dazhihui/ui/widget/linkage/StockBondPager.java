/*
 * A horizontal pager that shows one of many items at a time while using only three child
 * containers, kept in slots laid side by side: previous at the left, current one client width in,
 * and next two widths in. At rest the scroll position sits on the middle slot. Touch handling
 * decides whether a gesture is a horizontal page drag. On release, handleFling picks a target slot
 * from 0 to 2 and settlePage starts a Scroller animation toward it, then rotates the three
 * container references so the new item is always the current one. When settling finishes,
 * ScrollEndRunnable reports the selected item and requests a layout, and onLayout moves the
 * containers back into their slots and jumps the scroll back to the middle.
 */
package com.android.dazhihui.ui.widget.linkage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Interpolator;
import android.widget.EdgeEffect;
import android.widget.Scroller;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;

import com.android.dazhihui.ui.screen.chart.StockDetailListener;
import com.android.dazhihui.ui.screen.stock.StockFilter;

public class StockBondPager<F extends Fragment & StockDetailListener> extends ViewGroup {

    /**
     * Ease-out curve for the scroller: it maps t to 1 + (t-1)^5, so 0 maps to 0, 1 maps to 1, and
     * 0.5 maps to 0.96875, which means most of the movement happens early.
     */
    private static final Interpolator QUINT_INTERPOLATOR = new Interpolator() {
        @Override
        public float getInterpolation(float t) {
            t -= 1.0f;
            return t * t * t * t * t + 1.0f;
        }
    };

    /**
     * Container in the middle slot showing currentItem. It is created in init, so it exists before
     * either side container, and ensurePreviousContainer and ensureNextContainer copy their look
     * face from it.
     */
    private StockBondContainerGroup<F> currentContainer;
    /**
     * Side containers exist only after setPageCount with more than one page has run its delayed
     * task. Until then settlePage scrolls but skips the rotation.
     */
    private StockBondContainerGroup<F> previousContainer;
    private StockBondContainerGroup<F> nextContainer;
    private Scroller scroller;
    private int pageCount = 1;//页数
    /**
     * Zero-based index of the shown item, kept within 0 to pageCount - 1 by settlePage when it
     * steps forward or back.
     */
    private int currentItem = 0;
    /**
     * Set when children move or containers rotate. The next onLayout then calls settlePage to snap
     * the scroll back to the middle slot.
     */
    private boolean needPopulate = true;
    /**
     * Middle slot index. Nothing in this class reassigns it, so page values passed to settlePage
     * mean slot 0 (back), 1 (stay) or 2 (forward).
     */
    private int currentPage = 1;
    /**
     * Drag bounds, as multiples of the client width. The defaults leave scrolling unbounded, so
     * handleDrag only clamps if they are narrowed.
     */
    private float minScrollFactor = -Float.MAX_VALUE;
    private float maxScrollFactor = Float.MAX_VALUE;
    private int activePointerId = INVALID_POINTER;
    private int pageMargin, flingDistance, closeEnoughDistance, edgeSlop;
    private int touchSlop, minimumVelocity, maximumVelocity;
    private float lastMotionX, lastMotionY, initialMotionX, initialMotionY;
    private static final int INVALID_POINTER = -1;
    private VelocityTracker velocityTracker;
    private boolean isBeingDragged;
    private boolean isUnableToDrag;
    private EdgeEffect leftEdge, rightEdge;
    private OnPageChangeListener onPageChangeListener;
    /**
     * Set by settlePage when the slot changes, and consumed by ScrollEndRunnable so that
     * onPageSelected fires once, after the animation ends.
     */
    private boolean needsPageChangeEvent = false;
    /**
     * Mark which side container was just recycled by a rotation, so ScrollEndRunnable can tell
     * only that one about its visibility change.
     */
    private boolean previousPending = false;
    private boolean nextPending = false;
    private F holder;
    /**
     * One shared instance, so onDetachedFromWindow can remove whatever was posted.
     */
    private final ScrollEndRunnable endScrollRunnable = new ScrollEndRunnable();
    private int scrollState = SCROLL_STATE_IDLE;
    private boolean isDraggable = true;
    protected boolean supportOverScroll = true;


    private static final int SCROLL_STATE_IDLE = 0;
    private static final int SCROLL_STATE_DRAGGING = 1;
    private static final int SCROLL_STATE_SETTLING = 2;

    public StockBondPager(Context context) {
        this(context, null);
    }

    public StockBondPager(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StockBondPager(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private boolean isPortrait() {
        Configuration configuration = getResources().getConfiguration();
        return configuration.orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /* package */ void init() {
        // Drawing must stay enabled because the edge effects and animation rely on invalidation.
        setWillNotDraw(false);
        setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
        setFocusable(true);
        final Context context = getContext();
        scroller = new Scroller(context, QUINT_INTERPOLATOR);
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        final float density = context.getResources().getDisplayMetrics().density;
        touchSlop = configuration.getScaledPagingTouchSlop();
        // A fling needs at least 400 dp/s and a travel of more than 25 dp (flingDistance). A
        // settle within 2 dp of its end counts as finished when a new touch arrives.
        minimumVelocity = (int) (400 * density);
        maximumVelocity = configuration.getScaledMaximumFlingVelocity();
        leftEdge = new EdgeEffect(context);
        rightEdge = new EdgeEffect(context);
        flingDistance = (int) (25 * density);
        closeEnoughDistance = (int) (2 * density);
        if (ViewCompat.getImportantForAccessibility(this) == ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_AUTO) {
            ViewCompat.setImportantForAccessibility(this, ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_YES);
        }
        // The middle container must exist before setPageCount can create the side ones, which copy
        // its state.
        ensureCurrentContainer();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children are measured with the pager's own specs here. onLayout measures a child again
        // at the exact content size the first time it is placed, because needsLayout is set.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        final int size = getChildCount();
        for (int i = 0; i < size; ++i) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only width changes matter, because pages are positioned by width alone.
        if (w != oldw) {
            recalculatePageOffset(w, oldw, pageMargin, pageMargin);
        }
    }

    private int getClientWidth() {
        // Width of one page slot, so slot n starts at n times this value in scroll coordinates.
        return getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
    }

    /**
     * 重新计算偏移量
     */
    private void recalculatePageOffset(int width, int oldWidth, int margin, int oldMargin) {
        // With a previous width, the scroll keeps the same fractional page. For example, scrollX
        // 1080 at an old width of 1080 is offset 1.0, which becomes 1920 at a new width of 1920.
        if (oldWidth > 0) {
            final int widthWithMargin = width - getPaddingLeft() - getPaddingRight() + margin;
            final int oldWidthWithMargin = oldWidth - getPaddingLeft() - getPaddingRight()
                    + oldMargin;
            final int xpos = getScrollX();
            final float pageOffset = (float) xpos / oldWidthWithMargin;
            final int newOffsetPixels = (int) (pageOffset * widthWithMargin);
            scrollTo(newOffsetPixels, getScrollY());
            // A running animation is restarted from the rescaled position with only its remaining
            // time.
            if (!scroller.isFinished()) {
                final int newDuration = scroller.getDuration() - scroller.timePassed();
                scroller.startScroll(newOffsetPixels, 0, width, 0, newDuration);
            }
        } else {
            // On the first sizing there is nothing to rescale, so the scroll goes straight to the
            // slot for currentPage, which is one width for the middle slot.
            final int scrollPos = (int) ((currentPage == 0 ? 0.f : 1.f)
                    * (width - getPaddingLeft() - getPaddingRight()));
            if (scrollPos != getScrollX()) {
                completeScroll(false);
                scrollTo(scrollPos, getScrollY());
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (changed) {
            needPopulate = true;
        }
        final int count = getChildCount();
        final int width = r - l;
        final int height = b - t;
        final int paddingLeft = getPaddingLeft();
        final int paddingTop = getPaddingTop();
        final int paddingRight = getPaddingRight();
        final int paddingBottom = getPaddingBottom();
        final int contentWidth = width - paddingLeft - paddingRight;
        if (count == 0) {
            return;
        }
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            final PagerLayoutParams lp = (PagerLayoutParams) child.getLayoutParams();
            // Slot placement: current at one content width, next at two, and anything else (the
            // previous container) at the left edge. The x positions swap as soon as settlePage has
            // rotated the references.
            if (child == currentContainer) {
                l = paddingLeft + contentWidth;
            } else if (child == nextContainer) {
                l = paddingLeft + contentWidth * 2;
            } else {
                l = paddingLeft;
            }
            // Newly added containers are measured exactly once here. This also forces a populate,
            // so the scroll is re-snapped after they appear.
            if (lp.needsLayout) {
                lp.needsLayout = false;
                needPopulate = true;
                final int widthSpec = MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.EXACTLY);
                final int heightSpec = MeasureSpec.makeMeasureSpec(height - paddingTop - paddingBottom, MeasureSpec.EXACTLY);
                child.measure(widthSpec, heightSpec);
            }
            child.layout(l, paddingTop, l + child.getMeasuredWidth(), paddingTop + child.getMeasuredHeight());
        }
        // With only the middle container there is nothing to rotate or re-snap.
        if (count == 1) {
            return;
        }
        if (needPopulate) {
            settlePage(currentPage, false, 0, false);
            needPopulate = false;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int action = ev.getAction() & MotionEvent.ACTION_MASK;
        // Gesture end always clears drag state and recycles the tracker, returning control to the
        // children.
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            isBeingDragged = false;
            isUnableToDrag = false;
            activePointerId = INVALID_POINTER;
            if (velocityTracker != null) {
                velocityTracker.recycle();
                velocityTracker = null;
            }
            return false;
        }
        if (!isDraggable) {
            return false;
        }
        // Once the gesture is decided, later events keep the same answer until it ends.
        if (action != MotionEvent.ACTION_DOWN) {
            if (isBeingDragged) {
                return true;
            }
            if (isUnableToDrag) {
                return false;
            }
        }
        switch (action) {
            case MotionEvent.ACTION_MOVE: {
                final int activePointerId = this.activePointerId;
                if (activePointerId == INVALID_POINTER) {
                    break;
                }
                final int pointerIndex = ev.findPointerIndex(activePointerId);
                if (pointerIndex < 0) {
                    return false;
                }
                final float x = ev.getX(pointerIndex);
                final float dx = x - lastMotionX;
                final float xDiff = Math.abs(dx);
                final float y = ev.getY(pointerIndex);
                final float yDiff = Math.abs(y - initialMotionY);
                // If a child under the finger can itself scroll horizontally in this direction,
                // the whole gesture is left to it by marking it unable to drag.
                if (dx != 0 && !isGutterDrag(lastMotionX, dx) && canScroll(this, false, (int) dx, (int) x, (int) y)) {
                    lastMotionX = x;
                    lastMotionY = y;
                    isUnableToDrag = true;
                    return false;
                }
                boolean canMove = true;
                if (!supportOverScroll) {
                    // Without over-scroll, dragging right at the first item or left at the last
                    // item is refused.
                    if (dx > 0 && currentItem == 0 || dx < 0 && currentItem == pageCount - 1) {
                        canMove = false;
                    }
                }
                // A drag starts only past the slop, when horizontal movement is more than twice
                // the vertical, and only while the view is taller than wide.
                if (xDiff > touchSlop && xDiff * 0.5f > yDiff && getWidth() < getHeight()) {
                    if (!canMove) {
                        isUnableToDrag = true;
                        isBeingDragged = false;
                        // At a hard end, the parent is allowed to intercept so an outer scroller
                        // can take the gesture.
                        requestParentDisallow(false);
                        return false;
                    }
                    isBeingDragged = true;
                    requestParentDisallow(true);
                    setScrollState(SCROLL_STATE_DRAGGING);
                    // Starting from the slop boundary rather than the touch point means the page
                    // moves only by the distance beyond the slop, with no jump.
                    lastMotionX = dx > 0
                            ? initialMotionX + touchSlop : initialMotionX - touchSlop;
                    lastMotionY = y;
                } else if (yDiff > touchSlop) {
                    isUnableToDrag = true;
                }
                if (isBeingDragged) {
                    if (handleDrag(x)) {
                        ViewCompat.postInvalidateOnAnimation(this);
                    }

                }
                break;
            }
            case MotionEvent.ACTION_DOWN: {
                /*
                 * Remember location of down touch. ACTION_DOWN always refers to pointer index 0.
                 */
                handleDown(ev);
                break;
            }
            case MotionEvent.ACTION_POINTER_UP:
                onPointerUp(ev);
                break;
        }
        // The tracker collects every intercepted event, so handleFling has a velocity even when
        // the drag began here.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        return isBeingDragged;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isDraggable) {
            return false;
        }
        // A down touch on a screen edge is ignored.
        if (ev.getAction() == MotionEvent.ACTION_DOWN && ev.getEdgeFlags() != 0) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        final int action = ev.getAction();
        boolean needsInvalidate = false;
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                // Stops any settle so the new touch takes over from the current position.
                scroller.abortAnimation();
                lastMotionX = initialMotionX = ev.getX();
                lastMotionY = initialMotionY = ev.getY();
                activePointerId = ev.getPointerId(0);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (!isBeingDragged) {
                    handleDragMove(ev);
                }
                // Not else! Note that isBeingDragged can be set above.
                if (isBeingDragged) {
                    // Scroll to follow the motion event
                    final int activePointerIndex = ev.findPointerIndex(activePointerId);
                    final float x = ev.getX(activePointerIndex);
                    needsInvalidate |= handleDrag(x);
                }
                break;
            }
            case MotionEvent.ACTION_UP:
                if (isBeingDragged) {
                    // handleFling picks and animates to the target slot, and the edge effects are
                    // released afterwards.
                    handleFling(ev);
                    activePointerId = INVALID_POINTER;
                    resetTouch();
                    needsInvalidate |= releaseEdges();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (isBeingDragged) {
                    // A cancelled drag animates back to the middle slot without changing the item.
                    settlePage(currentPage, true, 0, false);
                    activePointerId = INVALID_POINTER;
                    resetTouch();
                    needsInvalidate |= releaseEdges();
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN: {
                final int index = ev.getActionIndex();
                final float x = ev.getX(index);
                lastMotionX = x;
                // A new finger becomes the active pointer, and the baseline moves to it so the
                // page does not jump.
                activePointerId = ev.getPointerId(index);
                break;
            }
            case MotionEvent.ACTION_POINTER_UP:
                onPointerUp(ev);
                // After onPointerUp may have switched pointers, the baseline is reset to the
                // active pointer's x.
                lastMotionX = ev.getX(ev.findPointerIndex(activePointerId));
                break;
        }
        if (needsInvalidate) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
        return true;
    }

    /**
     * 处理手指按下事件
     */
    private void handleDown(MotionEvent ev) {
        lastMotionX = initialMotionX = ev.getX();
        lastMotionY = initialMotionY = ev.getY();
        activePointerId = ev.getPointerId(0);
        isUnableToDrag = false;
        // Updates the scroller position so the distance left in a running settle can be measured.
        scroller.computeScrollOffset();
        // Touching during a settle that still has more than closeEnoughDistance to go catches the
        // page and keeps dragging from there.
        if (scrollState == SCROLL_STATE_SETTLING && Math.abs(scroller.getFinalX() - scroller.getCurrX()) > closeEnoughDistance) {
            scroller.abortAnimation();
            isBeingDragged = true;
            requestParentDisallow(true);
            setScrollState(SCROLL_STATE_DRAGGING);
        } else {
            // Otherwise a nearly finished settle is completed at once. The end runnable then runs
            // inline, firing page-selected and a layout before the new gesture.
            completeScroll(false);
            isBeingDragged = false;
        }
    }

    /**
     * 处理横向拉动时的布局变化
     */
    private void handleDragMove(MotionEvent ev) {
        /*
        * There is no pointer being dragged; compare MotionEvent to our last stored
        * touch positions to see if we should transition to being dragged.
        */
        final int pointerIndex = ev.findPointerIndex(activePointerId);
        final float x = ev.getX(pointerIndex);
        final float dx = x - lastMotionX;
        final float xDiff = Math.abs(dx);
        final float y = ev.getY(pointerIndex);
        // Unlike the intercept path, vertical distance here is measured from the last stored y,
        // and a drag needs only horizontal movement larger than vertical, in portrait orientation.
        final float yDiff = Math.abs(y - lastMotionY);
        //是否可以拖动
        boolean canMove = true;
        if (!supportOverScroll) {
            if (dx > 0 && currentItem == 0 || dx < 0 && currentItem == pageCount - 1) {
                canMove = false;
            }
        }

        if (xDiff > touchSlop && xDiff > yDiff && canMove && isPortrait()) {
            isBeingDragged = true;
            requestParentDisallow(true);
            lastMotionX = x - initialMotionX > 0 ? initialMotionX + touchSlop : initialMotionX - touchSlop;
            lastMotionY = y;
            setScrollState(SCROLL_STATE_DRAGGING);
            ViewParent parent = getParent();
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(true);
            }
        }
    }

    /**
     * 请求父类禁止拦截touch事件
     */
    private void requestParentDisallow(boolean disallowIntercept) {
        final ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(disallowIntercept);
        }
    }


    private void completeScroll(boolean postEvents) {
        // Only a settling scroll has anything to finish. In the idle or dragging state this does
        // nothing, which also keeps repeated computeScroll calls from re-running the end logic.
        boolean needsPopulate = scrollState == SCROLL_STATE_SETTLING;
        if (needsPopulate) {
            scroller.abortAnimation();
            int oldX = getScrollX();
            int oldY = getScrollY();
            int x = scroller.getCurrX();
            int y = scroller.getCurrY();
            if (oldX != x || oldY != y) {
                // Jumps to the scroller's current point rather than its final point, because the
                // animation was aborted there.
                scrollTo(x, y);
            }
        }
        if (needsPopulate) {
            // From computeScroll the end work is posted to the next animation frame; from a touch
            // or a direct page change it runs immediately.
            if (postEvents) {
                endScrollRunnable.setPending(needsPopulate);
                ViewCompat.postOnAnimation(this, endScrollRunnable);
            } else {
                endScrollRunnable.setPending(needsPopulate);
                endScrollRunnable.run();
            }
        }
    }

    private boolean isScrollAllowed(int x) {
        return true;
    }


    @Override
    public boolean canScrollHorizontally(int direction) {
        // Without over-scroll, the answer depends only on the item index, so -1 at item 0 or +1 at
        // the last item reports false.
        if (!supportOverScroll) {
            if (direction < 0) {
                return currentItem > 0;
            } else {
                return currentItem < pageCount - 1;
            }
        }
        final int width = getClientWidth();
        final int scrollX = getScrollX();
        if (direction < 0) {
            // With over-scroll, the check is against the scroll bounds. With the default unbounded
            // factors and a positive width, any nonzero direction reports true.
            return scrollX > (int) (width * minScrollFactor);
        } else if (direction > 0) {
            return scrollX < (int) (width * maxScrollFactor);
        } else {
            return false;
        }
    }

    /**
     * Tests scrollability within child views of v given a delta of dx.
     */
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        if (v instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup) v;
            final int scrollX = v.getScrollX();
            final int scrollY = v.getScrollY();
            final int count = group.getChildCount();
            // Count backwards - let topmost views consume scroll distance first.
            for (int i = count - 1; i >= 0; i--) {
                final View child = group.getChildAt(i);
                // Recursive hit test: the point is moved into each child's coordinates, including
                // the group's own scroll offset.
                if (x + scrollX >= child.getLeft() && x + scrollX < child.getRight()
                        && y + scrollY >= child.getTop() && y + scrollY < child.getBottom()
                        && canScroll(child, true, dx, x + scrollX - child.getLeft(),
                        y + scrollY - child.getTop())
                        && child.getVisibility() == VISIBLE) {
                    return true;
                }
            }
        }
        // A positive dx (finger moving right) asks whether the view can scroll toward the left, so
        // the sign is flipped.
        return checkV && v.canScrollHorizontally(-dx);
    }

    /**
     * Set a listener that will be invoked whenever the page changes or the scroll state changes.
     * See {@link OnPageChangeListener}.
     *
     * @param listener Listener to set
     */
    public void setOnPageChangeListener(OnPageChangeListener listener) {
        this.onPageChangeListener = listener;
    }

    private void onPointerUp(MotionEvent ev) {
        final int pointerIndex = ev.getActionIndex();
        final int pointerId = ev.getPointerId(pointerIndex);
        if (pointerId == activePointerId) {
            // This was our active pointer going up. Choose a new
            // active pointer and adjust accordingly.
            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            lastMotionX = ev.getX(newPointerIndex);
            activePointerId = ev.getPointerId(newPointerIndex);
            if (velocityTracker != null) {
                // Old samples belong to the lifted finger, so keeping them would distort the fling
                // velocity.
                velocityTracker.clear();
            }
        }
    }

    private void handleFling(MotionEvent ev) {
        int nextPage;
        //计算速度
        VelocityTracker velocityTracker = this.velocityTracker;
        // Velocity in pixels per second, capped at the platform maximum fling speed.
        velocityTracker.computeCurrentVelocity(1000, maximumVelocity);
        //获取水平方向的速度值
        int initialVelocity = (int) velocityTracker.getXVelocity(activePointerId);
        //确定可滚动空间宽度
        final int width = getClientWidth();
        //滑动的当前坐标值
        final int scrollX = getScrollX();
        //移动的距离,区分方向
        final int totalDelta = (int) (ev.getX(ev.findPointerIndex(activePointerId)) - initialMotionX);
        // Moving past either end item keeps the middle slot, so the page springs back.
        if (totalDelta > 0 && currentItem == 0) {
            nextPage = currentPage;
        } else if (totalDelta < 0 && currentItem == pageCount - 1) {
            nextPage = currentPage;
        } else {
            int currentPage;
            int extraWidth = 0;
            // A rightward drag measures from slot 0 with no extra shift. Otherwise it measures
            // from slot 1 and subtracts one page from the offset, so both cases pass a fraction of
            // less than one page to determineTargetPage.
            if (totalDelta > 0 && this.currentPage - 1 >= 0) {
                currentPage = this.currentPage - 1;
            } else {
                currentPage = this.currentPage;
                extraWidth = this.currentPage;
            }
            //当前滚动位置对应的页偏移
            final float pageOffset = (float) scrollX / width;
            //计算当前在哪一页
            nextPage = determineTargetPage(currentPage, pageOffset - extraWidth, initialVelocity, totalDelta);
            if (shouldSkipSnap(ev)) {
                nextPage = this.currentPage;
            }
        }
        // Always smooth and always settled, even when the target is the middle slot, so the page
        // returns after a short drag.
        selectPageWithVelocity(nextPage, true, true, initialVelocity);
    }

    private boolean shouldSkipSnap(MotionEvent ev) {
        return false;
    }

    /**
     * Repeated states are ignored, so the listener sees each transition once.
     */
    private void setScrollState(int newState) {
        if (scrollState == newState) {
            return;
        }

        scrollState = newState;
        if (onPageChangeListener != null) {
            onPageChangeListener.onScrollStateChanged(newState);
        }
    }

    private void ensureCurrentContainer() {
        if (currentContainer == null) {
            currentContainer = new StockBondContainerGroup<>(getContext());
            if (holder != null) {
                currentContainer.setHolder(holder);
            }
            PagerLayoutParams lp = new PagerLayoutParams();
            lp.needsLayout = true;
            addView(currentContainer, lp);
        }
    }

    private void ensurePreviousContainer() {
        if (previousContainer == null) {
            previousContainer = new StockBondContainerGroup<>(getContext());
            // A new side container starts with the same look face as the middle one.
            previousContainer.setLookFace(currentContainer.getCurrentLookFace());
            if (holder != null) {
                previousContainer.setHolder(holder);
            }
            PagerLayoutParams lp = new PagerLayoutParams();
            lp.needsLayout = true;
            addView(previousContainer, lp);
        }
    }

    private void ensureNextContainer() {
        if (nextContainer == null) {
            nextContainer = new StockBondContainerGroup<>(getContext());
            nextContainer.setLookFace(currentContainer.getCurrentLookFace());
            if (holder != null) {
                nextContainer.setHolder(holder);
            }
            PagerLayoutParams lp = new PagerLayoutParams();
            lp.needsLayout = true;
            addView(nextContainer, lp);
        }
    }

    /**
     * 设置对应的页码
     */
    public void setCurrentItem(int currentItem) {
        // Moves only one slot toward the requested item. currentItem is set one step short so that
        // settlePage's ++ or -- lands on it. For example, from item 3, setCurrentItem(5) picks
        // slot 2, stores 4, and the forward rotation raises it to 5.
        int page = currentItem > this.currentItem ? currentPage + 1
                : currentItem < this.currentItem ? currentPage - 1 : currentPage;
        this.currentItem = currentItem - (page - currentPage);
        selectPage(page, false, false);
    }

    public void setPageCount(final int currentItem, int pageCount) {
        this.pageCount = pageCount;
        this.currentItem = currentItem;
        // Side containers are added after a 100 ms delay. Until that runs, settlePage cannot
        // rotate.
        if (this.pageCount > 1) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        ensurePreviousContainer();
                        ensureNextContainer();
                        requestLayout();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 100);
        }
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /* package */ void selectPage(int item, boolean smoothScroll, boolean always) {
        selectPageWithVelocity(item, smoothScroll, always, 0);
    }

    /* package */ void selectPageWithVelocity(int page, boolean smoothScroll, boolean always, int velocity) {
        // Unless forced, selecting the current slot does nothing. Negative slots are raised to 0,
        // and settlePage handles slots above 1 as forward.
        if (!always && currentPage == page) {
            return;
        }
        if (page < 0) {
            page = 0;
        }
        settlePage(page, smoothScroll, velocity, currentPage != page);
    }

    private void settlePage(int page, boolean smoothScroll, int velocity, boolean dispatchSelected) {
        final int currentPage = this.currentPage;
        // Target scroll is 0 for the previous slot, one width to stay, and two widths for any slot
        // above the middle.
        int destX = getClientWidth();
        if (page < currentPage) {
            destX = 0;
        } else if (page != currentPage) {
            destX *= 2;
        }
        if (smoothScroll) {
            smoothScrollTo(destX, 0, velocity);
        } else {
            completeScroll(false);
            scrollTo(destX, 0);
            // In the instant path, any settle is finished first so its end logic runs before the
            // jump.
            isScrollAllowed(destX);
        }
        if (currentContainer == null || previousContainer == null || nextContainer == null) {
            return;
        }
        previousPending = false;
        nextPending = false;
        // Rotation happens right away, while the views stay where the last layout put them. The
        // animation therefore still shows the old positions, and the relayout after it ends places
        // the new current container in the middle at the same on-screen spot.
        StockBondContainerGroup<F> targetContainer = currentContainer;
        if (page < currentPage) {
            // Backward rotation: the old previous becomes current, and the old next is recycled as
            // the new previous.
            currentContainer = previousContainer;
            previousContainer = nextContainer;
            nextContainer = targetContainer;
            if (--currentItem < 0) {
                currentItem = 0;
            }
            needPopulate = true;
            if (currentItem == 0) {
                // At the first item the previous slot has nothing to show, so it is set to NONE.
                // With a single page, the next slot is too.
                previousContainer.updateState(StockFilter.ScrollType.NONE, false);
                currentContainer.setCurrentPageIndex(currentItem);
                if (pageCount <= 1) {
                    nextContainer.updateState(StockFilter.ScrollType.NONE, false);
                }
            } else {
                currentContainer.setCurrentPageIndex(currentItem);
            }
            previousPending = true;
        } else if (page > currentPage) {
            // Forward rotation: the old next becomes current, and the old previous is recycled as
            // the new next.
            currentContainer = nextContainer;
            nextContainer = previousContainer;
            previousContainer = targetContainer;
            if (++currentItem > pageCount - 1) {
                currentItem = pageCount - 1;
            }
            needPopulate = true;
            // At the last item the next slot is set to NONE. With a single page, the previous slot
            // is too.
            if (currentItem == pageCount - 1) {
                if (pageCount <= 1) {
                    previousContainer.updateState(StockFilter.ScrollType.NONE, false);
                }
                currentContainer.setCurrentPageIndex(currentItem);
                nextContainer.updateState(StockFilter.ScrollType.NONE, false);
            } else {
                currentContainer.setCurrentPageIndex(currentItem);
            }
            nextPending = true;
        }

        if (dispatchSelected) {
            needsPageChangeEvent = true;
        }
        // Both side containers are hidden after every settle. The recycled one is also destroyed,
        // since it will be filled again for its new position.
        nextContainer.onHidden();
        previousContainer.onHidden();

        if (page < currentPage) {
            previousContainer.onDestroy();
        } else if (page > currentPage) {
            nextContainer.onDestroy();
        }
    }

    /**
     * t is shifted by a half so that t = 0.5 gives zero, and the result is the sine of a scaled
     * value. smoothScrollTo adds this, times half the width, to half the width.
     */
    float distortInfluence(float t) {
        double f = (t - 0.5f);
        return (float) Math.sin((float) (f * 0.4712389167638204));
    }

    void smoothScrollTo(int x, int y, int velocity) {
        if (getChildCount() == 0) {
            return;
        }
        int sx = getScrollX();
        int sy = getScrollY();
        int dx = x - sx;
        int dy = y - sy;
        // Already at the target: settle state is finished immediately and reported as idle.
        if (dx == 0 && dy == 0) {
            completeScroll(false);
            setScrollState(SCROLL_STATE_IDLE);
            return;
        }
        setScrollState(SCROLL_STATE_SETTLING);
        final int width = getClientWidth();
        final int halfWidth = width / 2;
        final float distanceRatio = Math.min(1f, 1.0f * Math.abs(dx) / width);
        final float distance = halfWidth + halfWidth * distortInfluence(distanceRatio);
        int duration;
        velocity = Math.abs(velocity);
        if (velocity > 0) {
            // With a fling, the duration is four times the time needed to cover the adjusted
            // distance at that speed. Width 1000 and dx 500 give distance 500; at 2000 px/s that
            // is 4 × 250 = 1000 ms, then capped at 600.
            duration = 4 * Math.round(1000 * Math.abs(distance / velocity));
        } else {
            final float pageDelta = (float) Math.abs(dx) / (width + pageMargin);
            // With no velocity, a full page with no margin gives pageDelta 1 and 200 ms.
            duration = (int) ((pageDelta + 1) * 100);
        }
        duration = Math.min(duration, 600);
        scroller.startScroll(sx, sy, dx, dy, duration);
        ViewCompat.postInvalidateOnAnimation(this);
    }

    /**
     * 根据偏移量和速度计算目标页
     */
    private int determineTargetPage(int currentPage, float pageOffset, int velocity, int deltaX) {
        int targetPage;
        // The slot is chosen by truncation, so the offset sets the threshold. Measuring from slot
        // 1, the drag must reach 0.6 of a page forward (1 + 0.6 + 0.4 = 2). Measuring from slot 0,
        // an offset of 0.3 gives 0.9 and moves back, while 0.5 gives 1.1 and stays.
        float offset = currentPage >= this.currentPage ? 0.4f : 0.6f;
        if (Math.abs(deltaX) > flingDistance && Math.abs(velocity) > minimumVelocity) {
            // A fast, long enough fling skips the threshold: positive velocity (finger moving
            // right) goes back a slot, negative goes forward.
            targetPage = velocity > 0 ? currentPage - 1 : currentPage + 1;
        } else {
            targetPage = (int) (currentPage + pageOffset + offset);
        }
        // Slots outside the three containers do not exist, so the result is clamped to 0 to 2.
        targetPage = Math.max(0, Math.min(targetPage, 2));
        return targetPage;
    }

    private boolean releaseEdges() {
        leftEdge.onRelease();
        if (leftEdge.isFinished()) {
            return true;
        }
        rightEdge.onRelease();
        return rightEdge.isFinished();
    }

    private boolean isGutterDrag(float x, float dx) {
        // Drags starting within edgeSlop of a side and moving inward count as gutter drags, so
        // onInterceptTouchEvent does not hand them to a scrollable child.
        return (x < edgeSlop && dx > 0) || (x > getWidth() - edgeSlop && dx < 0);
    }

    private void resetTouch() {
        isBeingDragged = false;
        isUnableToDrag = false;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    private boolean handleDrag(float x) {
        // Finger moving left gives a positive dx, which raises scrollX and reveals the next slot.
        float dx = lastMotionX - x;
        lastMotionX = x;
        float scrollX = getScrollX() + dx;
        final int width = getClientWidth();
        float leftBound = width * minScrollFactor;
        float rightBound = width * maxScrollFactor;
        boolean needsInvalidate = false;
        // Past a bound, the scroll is pinned and the edge effect is pulled by the overshoot as a
        // fraction of the width.
        if (scrollX < leftBound) {
            leftEdge.onPull(Math.abs(leftBound - scrollX) / width);
            scrollX = leftBound;
            needsInvalidate = true;
        } else if (scrollX > rightBound) {
            rightEdge.onPull(Math.abs(scrollX - rightBound) / width);
            scrollX = rightBound;
            needsInvalidate = true;
        }
        // Don't lose the rounded component
        lastMotionX += scrollX - (int) scrollX;
        scrollTo((int) scrollX, getScrollY());
        isScrollAllowed((int) scrollX);
        return needsInvalidate;
    }

    /**
     * 设置是否可以拖动,默认为true
     */
    public void setDragAble(boolean dragable) {
        isDraggable = dragable;
    }

    /**
     * 获取当前的容器
     */
    public StockBondContainerGroup<F> getCurrentContainer() {
        return currentContainer;
    }

    public void setHolder(F holder) {
        // Containers created later receive the holder from the ensure methods, so order relative
        // to setPageCount does not matter.
        this.holder = holder;
        if (previousContainer != null) {
            previousContainer.setHolder(holder);
        }
        if (currentContainer != null) {
            currentContainer.setHolder(holder);
        }
        if (nextContainer != null) {
            nextContainer.setHolder(holder);
        }
    }

    public StockBondContainerGroup<F> getNextContainer() {
        return nextContainer;
    }

    public StockBondContainerGroup<F> getPreviousContainer() {
        return previousContainer;
    }

    @Override
    public void computeScroll() {
        // Called on each draw: while the scroller runs, the view follows it and schedules another
        // frame.
        if (!scroller.isFinished() && scroller.computeScrollOffset()) {
            final int oldX = getScrollX();
            final int oldY = getScrollY();
            final int x = scroller.getCurrX();
            final int y = scroller.getCurrY();
            if (oldX != x || oldY != y) {
                scrollTo(x, y);
                if (!isScrollAllowed(x)) {
                    scroller.abortAnimation();
                    scrollTo(0, y);
                }
            }
            ViewCompat.postInvalidateOnAnimation(this);
            return;
        }
        // When the animation has ended, the settle is completed with the end work posted.
        // completeScroll ignores this unless the state is still settling.
        completeScroll(true);
    }

    /**
     * 设置是否支持超出显示范围的滑动,默认为支持
     */
    public void setSupportOverScroll(boolean supportOverScroll) {
        this.supportOverScroll = supportOverScroll;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Any posted end-of-scroll work is cancelled, so no page callback or layout fires after
        // detaching.
        endScrollRunnable.setPending(false);
        removeCallbacks(endScrollRunnable);
        super.onDetachedFromWindow();
    }

    /**
     * Layout params of the pager's child containers.
     */
    private static class PagerLayoutParams extends ViewGroup.LayoutParams {

        /**
         * True for a container that has not yet been measured at the exact slot size. onLayout
         * clears it after the first measure.
         */
        boolean needsLayout;

        public PagerLayoutParams() {
            super(MATCH_PARENT, MATCH_PARENT);
        }
    }

    /**
     * Receives page selection and scroll state changes.
     */
    public interface OnPageChangeListener {

        void onPageSelected(int position);

        void onScrollStateChanged(int state);

    }

    private final class ScrollEndRunnable implements Runnable {

        /**
         * Passed to the recycled side container's onVisibilityChanged. completeScroll sets it to
         * true, and detaching resets it to false.
         */
        private boolean pending = false;

        ScrollEndRunnable setPending(boolean pending) {
            this.pending = pending;
            return this;
        }

        @Override
        public void run() {

            // Settling is reported as idle before page selection, so the listener sees the final
            // state when handling the new item.
            setScrollState(SCROLL_STATE_IDLE);
            if (needsPageChangeEvent) {
                if (onPageChangeListener != null) {
                    onPageChangeListener.onPageSelected(currentItem);
                }
                needsPageChangeEvent = false;
                if (previousPending) {
                    if (previousContainer != null) {
                        previousContainer.onVisibilityChanged(pending);
                    }
                    previousPending = false;
                }
                if (nextPending) {
                    if (nextContainer != null) {
                        nextContainer.onVisibilityChanged(pending);
                    }
                    nextPending = false;
                }
            }
            // This layout lets onLayout move the rotated containers into their slots and, since
            // rotation set needPopulate, snap the scroll back to the middle.
            StockBondPager.this.requestLayout();
        }
    }
}
