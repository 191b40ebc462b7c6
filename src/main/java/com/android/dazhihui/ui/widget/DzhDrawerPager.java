/*
 * Implements a two-page side drawer: the second child (the main content) is scrolled horizontally
 * over the first child (the menu), between scrollX 0 for page 1 and -0.8 of the pager width for
 * page 0, which reveals the menu. onInterceptTouchEvent classifies each first-finger down into a
 * touch zone from the current page, then leaves the gesture to the children, starts a drag on
 * horizontal movement, or takes the whole gesture for onTouchEvent. Drags move the content
 * directly through dragContentTo. On release, settleAfterFling picks a page and startSmoothScroll
 * runs a Scroller that continueScroll, the ScrollObserver callback registered on the main child,
 * steps frame by frame. When the animation ends, settleRunnable sets the state back to idle and
 * notifies the DrawerObserver; the public page methods do nothing until the first layout has bound
 * both children.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.Scroller;

import androidx.core.view.MotionEventCompat;
import androidx.core.view.VelocityTrackerCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.ViewConfigurationCompat;

public class DzhDrawerPager extends FrameLayout implements DzhDrawerFrameLayout.ScrollObserver {
    /**
     * Quintic ease-out: after shifting t to t-1 the result is t^5+1, so 0 maps to 0, 1 to 1 and
     * 0.5 to 0.96875, putting most of the motion early in the animation.
     */
    private static final Interpolator scrollInterpolator = new Interpolator() {
        public float getInterpolation(float t) {
            t -= 1.0f;
            return (t * ((((t * t) * t) * t) * t)) + 1.0f;
        }
    };
    /**
     * Set in zone 0 when a child can scroll in the drag direction or the finger moved vertically
     * past the slop; the rest of that gesture is then left to the children.
     */
    private boolean blocked;
    /**
     * 1 while the main content is in place (scrollX 0), 0 while it is shifted to reveal the menu
     * (scrollX -0.8 × width); offsets in between keep the last value.
     */
    public int currentPage = 1;
    private boolean dragAble = true;
    private boolean dragging;
    /**
     * Grab strip width, 20% of the pager width, recomputed on every layout; it also equals the
     * part of the main content still visible when the menu is open.
     */
    private int edgeWidth;
    private float initialMotionX;
    private float initialMotionY;
    private float lastMotionX;
    private float lastMotionY;
    private DzhDrawerFrameLayout menuDrawer;
    /**
     * Density-scaled thresholds set in init: a release farther than minDragDistance from the down
     * point and faster than minFlingVelocity picks the page by fling direction instead of by
     * position.
     */
    private int minDragDistance;
    private int minFlingVelocity;
    private int maxFlingVelocity;
    private DzhDrawerFrameLayout mainDrawer;
    private Scroller scroller;
    /**
     * Runs when a settle animation ends, either directly or posted to the next animation frame by
     * completeScroll; onDetachedFromWindow removes a pending post.
     */
    private final Runnable settleRunnable = new Runnable() {
        public void run() {
            DzhDrawerPager.this.setScrollState(0);
            if (drawerObserver != null) {
                drawerObserver.onSettled();
            }
        }
    };
    private int activePointerId = -1;
    /**
     * 0 idle, 1 dragging by finger, 2 animating toward a page; completeScroll acts only in state
     * 2.
     */
    private int scrollState = 0;
    private VelocityTracker velocityTracker;
    /**
     * A down that lands while an animation is more than this many pixels from its end catches the
     * content and starts a drag instead of finishing the animation.
     */
    private int settleTolerance;
    private int touchSlop;
    /**
     * 0: left edge while the main page is shown, 1: right edge while the drawer is open,
     * 2: inside the open drawer, -1: none
     */
    private int touchZone;

    public static interface DrawerObserver{
        /**
         * called when the pager has settled after scrolling.
         */
        public void onSettled();
    }

    private DrawerObserver drawerObserver;

    public DzhDrawerPager(Context context) {
        this(context, null);
    }

    public DzhDrawerPager(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DzhDrawerPager(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public DzhDrawerPager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Opens the menu (page 0); does nothing when already on page 0 or before the first layout.
     */
    public void scrollToLeftPage(boolean smooth) {
        if (mainDrawer != null) {
            if (this.currentPage != 0) {
                smoothScrollToPage(0, 0, smooth);
            }
        }
    }

    /**
     * Derives the page from the content offset at the start of each gesture: with width 1000,
     * scrollX -800 or less gives 0, 0 or more gives 1, and anything between, such as -300
     * mid-animation, keeps the previous page.
     */
    private void updateCurrentPage() {
        if (mainDrawer != null && mainDrawer.getScrollX() <= ((int) (-getWidth() * 0.8f))) {
            this.currentPage = 0;
        } else if (mainDrawer != null && mainDrawer.getScrollX() >= 0) {
            this.currentPage = 1;
        }
    }

    public void scrollToRightPage(boolean smooth) {
        if (mainDrawer != null) {
            if (this.currentPage != 1) {
                smoothScrollToPage(1, 0, smooth);
            }
        }
    }

    private void resetDragState() {
        this.dragging = false;
        this.blocked = false;
        if (this.velocityTracker != null) {
            this.velocityTracker.recycle();
            this.velocityTracker = null;
        }
    }

    /**
     * Sets currentPage before the move starts, so hitTestZone and togglePage already see the
     * target page while the animation runs; smooth uses the Scroller, otherwise the content jumps,
     * and the vertical offset is left as it is.
     */
    private void smoothScrollToPage(int page, int velocity, boolean smooth) {
        if (mainDrawer != null) {
            int dx;
            switch (page) {
                case 0:
                    this.currentPage = 0;
                    if (smooth) {
                        dx = (int) (-getWidth() * 0.8f);
                        int sx = mainDrawer.getScrollY();
                        startSmoothScroll(dx, sx, velocity);
                        return;
                    }
                    scrollContentTo((int) (-getWidth() * 0.8f), mainDrawer.getScrollY());
                    return;
                case 1:
                    this.currentPage = 1;
                    if (smooth) {
                        startSmoothScroll(0, mainDrawer.getScrollY(), velocity);
                        return;
                    } else {
                        scrollContentTo(0, mainDrawer.getScrollY());
                        return;
                    }
                default:
                    return;
            }
        }
    }

    private void setScrollState(int newState) {
        if (this.scrollState != newState) {
            this.scrollState = newState;
        }
    }

    void init() {
        // Children get focus before this view does.
        setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        setFocusable(true);
        Context context = getContext();
        this.scroller = new Scroller(context, scrollInterpolator);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        float density = context.getResources().getDisplayMetrics().density;
        // Horizontal movement must pass the paging touch slop before it counts as a drag.
        this.touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(configuration);
        // Fixed dp values converted to pixels: at density 3 the minimum fling is 1200 px/s, the
        // minimum drag 75 px and the settle tolerance 6 px.
        this.minFlingVelocity = (int) (400.0f * density);
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        this.minDragDistance = (int) (25.0f * density);
        this.settleTolerance = (int) (2.0f * density);
        // 0 is auto; it is raised to 1 (yes) so accessibility services take the pager into
        // account.
        if (ViewCompat.getImportantForAccessibility(this) == 0) {
            ViewCompat.setImportantForAccessibility(this, 1);
        }
    }

    public void setDragAble(boolean dragAble) {
        this.dragAble = dragAble;
    }

    public void setDrawerObserver(DrawerObserver drawerObserver) {
        this.drawerObserver = drawerObserver;
    }

    /**
     * Maps a 0..1 distance fraction to a small sine around zero: 0 gives about -0.233, 0.5 gives 0
     * and 1 gives about 0.233, so startSmoothScroll's distance term stays between roughly 0.77 and
     * 1.23 half-widths.
     */
    float sineEase(float zeroToOneInput) {
        return (float) Math.sin((float) ((zeroToOneInput - 0.5f) * 0.4712389167638204));
    }

    /**
     * Animates the content from its current offset to the target; a zero distance instead finishes
     * any running animation at once, which runs settleRunnable if the state was 2.
     */
    void startSmoothScroll(int targetX, int targetY, int velocity) {
        if (mainDrawer == null) {
            return;
        }
        int sx = mainDrawer.getScrollX();
        int sy = mainDrawer.getScrollY();
        int dx = targetX - sx;
        int dy = targetY - sy;
        if (dx == 0 && dy == 0) {
            completeScroll(false);
            setScrollState(0);
            return;
        }
        int duration;
        setScrollState(2);
        int width = getWidth();
        int halfWidth = width / 2;
        // With width 1000 and dx -800 the fraction is 0.8, sineEase gives about 0.141 and the
        // distance term is about 570 px.
        float distanceInfluenceForSnapDuration = ((float) halfWidth) + (((float) halfWidth) * sineEase(Math.min(1.0f, (1.0f * ((float) Math.abs(dx))) / ((float) width))));
        velocity = Math.abs(velocity);
        if (velocity > 0) {
            // Velocity is in px/s, so the time to cover the distance term is scaled by 1000 to ms
            // and then by 4: at 2000 px/s, 570 / 2000 × 1000 ≈ 285, times 4 is 1140 ms, which the
            // cap below cuts to 600.
            duration = 4 * Math.round(Math.abs(distanceInfluenceForSnapDuration / ((float) velocity)) * 1000.0f);
        } else {
            // Without a velocity the time grows with the share of the width moved: dx -800 on
            // width 1000 gives 180 ms.
            duration = (int) (100.0f * (1.0f + (((float) Math.abs(dx)) / ((float) width))));
        }
        this.scroller.startScroll(sx, sy, dx, dy, Math.min(duration, 600));
        // The Scroller is then stepped by continueScroll, the ScrollObserver callback this pager
        // registers on the main content, which keeps requesting frames until the Scroller
        // finishes.
        ViewCompat.postInvalidateOnAnimation(mainDrawer);
    }

    /**
     * Page 1 opens the menu; any other page closes it, both animated.
     */
    public void togglePage() {
        if (mainDrawer == null) {
            return;
        }
        if (this.currentPage == 1) {
            scrollToLeftPage(true);
        } else {
            scrollToRightPage(true);
        }
    }

    public int getCurrentPage() {
        return this.currentPage;
    }

    /**
     * Jumps without animation and leaves scrollState unchanged; callers must already have checked
     * mainDrawer for null.
     */
    private void scrollContentTo(int x, int y) {
        mainDrawer.scrollTo(x, y);
        mainDrawer.invalidate();
    }

    /**
     * @return the touch zone of a down event: 0 left edge while the main page is shown,
     * 1 right edge while the drawer is open, 2 inside the open drawer, -1 none
     */
    private int hitTestZone(float x, float y) {
        // Only the strip along the left edge can start an opening drag; a down elsewhere on page 1
        // gives -1 and the gesture stays with the children.
        if (this.currentPage == 1 && x < ((float) this.edgeWidth)) {
            return 0;
        }
        // With width 1000 and edgeWidth 200, while the menu is open a down at x 850 is zone 1 (the
        // visible strip of main content) and a down at x 500 is zone 2.
        if (this.currentPage == 0 && x > ((float) (getWidth() - this.edgeWidth))) {
            return 1;
        }
        if (this.currentPage == 0) {
            return 2;
        }
        return -1;
    }

    /**
     * When the lifted pointer was the tracked one, tracking moves to the other of the first two
     * pointers and the velocity history is cleared so speeds from two fingers are not mixed;
     * lifting any other pointer changes nothing.
     */
    private void handlePointerUp(MotionEvent ev) {
        int pointerIndex = MotionEventCompat.getActionIndex(ev);
        int pointerId = MotionEventCompat.getPointerId(ev, pointerIndex);
        if (pointerId == this.activePointerId) {
            pointerIndex = pointerIndex == 0 ? 1 : 0;
            this.lastMotionX = MotionEventCompat.getX(ev, pointerIndex);
            this.activePointerId = MotionEventCompat.getPointerId(ev, pointerIndex);
            if (this.velocityTracker != null) {
                this.velocityTracker.clear();
            }
        }
    }

    /**
     * Chooses the page for a released drag; x is the release position and velocity the horizontal
     * speed in px/s, positive when the finger moves right.
     */
    private void settleAfterFling(float x, int velocity) {
        if (mainDrawer != null) {
            float dx = this.lastMotionX - x;
            int offsetX = (int) (x - this.initialMotionX);
            this.lastMotionX = x;
            // Projected offset including the last movement, used only by the position rule; the
            // content itself is not moved here.
            float targetX = ((float) mainDrawer.getScrollX()) + dx;
            int finalPage;
            // A short or slow release snaps by position: with width 1000 the threshold is -400, so
            // targetX -450 opens the menu and -350 closes it.
            if (Math.abs(offsetX) <= this.minDragDistance || Math.abs(velocity) <= this.minFlingVelocity) {
                if (targetX < ((-getWidth()) * 0.8f) / 2.0f) {
                    finalPage = 0;
                } else {
                    finalPage = 1;
                }
                smoothScrollToPage(finalPage, 0, true);
            } else {
                // A long, fast release follows the fling: rightward opens, leftward closes, and
                // the velocity shortens the animation.
                if (velocity > 0) {
                    finalPage = 0;
                } else {
                    finalPage = 1;
                }
                smoothScrollToPage(finalPage, velocity, true);
            }
        }
    }

    /**
     * Keeps ancestors from taking the gesture once the pager has started dragging.
     */
    private void requestDisallowIntercept(boolean disallow) {
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(disallow);
        }
    }

    /**
     * Finishes an animation at once: only in state 2 it aborts the Scroller, puts the content at
     * the Scroller's position and runs settleRunnable, posted to the next frame when postEvents is
     * true or run now; in other states it does nothing.
     */
    private void completeScroll(boolean postEvents) {
        if (mainDrawer != null) {
            boolean setupScrollState = this.scrollState == 2;
            if (setupScrollState) {
                this.scroller.abortAnimation();
                int oldX = mainDrawer.getScrollX();
                int oldY = mainDrawer.getScrollY();
                int x = this.scroller.getCurrX();
                int y = this.scroller.getCurrY();
                if (!(oldX == x && oldY == y)) {
                    mainDrawer.scrollTo(x, y);
                    mainDrawer.invalidate();
                }
            }
            if (setupScrollState) {
                if (postEvents) {
                    ViewCompat.postOnAnimation(this, this.settleRunnable);
                } else {
                    this.settleRunnable.run();
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!this.dragAble) {
            return false;
        }
        if (this.velocityTracker == null) {
            this.velocityTracker = VelocityTracker.obtain();
        }
        this.velocityTracker.addMovement(ev);
        int action = ev.getAction();
        // Masks out the pointer index: 0 down, 1 up, 2 move, 3 cancel, 5 and 6 a secondary pointer
        // going down or up.
        switch (action & 255) {
            case 0:
                if (this.mainDrawer == null) {
                    return false;
                }
                // Stops a running animation so the finger takes over the content; the down point
                // becomes the origin for the slop and drag-distance checks.
                this.scroller.abortAnimation();
                this.initialMotionX = ev.getX();
                this.initialMotionY = ev.getY();
                this.lastMotionX = this.initialMotionX;
                this.lastMotionY = this.initialMotionY;
                this.activePointerId = MotionEventCompat.getPointerId(ev, 0);
                return true;
            case 1:
                if (this.dragging) {
                    VelocityTracker velocityTracker = this.velocityTracker;
                    velocityTracker.computeCurrentVelocity(1000, this.maxFlingVelocity);
                    // Speed in px/s, capped at the system maximum fling speed; the action variable
                    // is reused to hold it.
                    action = (int) VelocityTrackerCompat.getXVelocity(velocityTracker, this.activePointerId);
                    settleAfterFling(MotionEventCompat.getX(ev, MotionEventCompat.findPointerIndex(ev, this.activePointerId)), action);
                    this.activePointerId = -1;
                    resetDragState();
                    return true;
                } else if (this.touchZone == 1) {
                    scrollToRightPage(true);
                    return true;
                } else {
                    return true;
                }
            case 2:
                if (!this.dragging) {
                    int pointerIndex = MotionEventCompat.findPointerIndex(ev, this.activePointerId);
                    float x = MotionEventCompat.getX(ev, pointerIndex);
                    float dx = x - this.lastMotionX;
                    float xDiff = Math.abs(dx);
                    float y = MotionEventCompat.getY(ev, pointerIndex);
                    float yDiff = Math.abs(y - this.lastMotionY);
                    // Here a drag starts only for leftward movement past the slop that is more
                    // than twice the vertical movement, that is, closing the open menu.
                    if (dx < 0.0f && xDiff > ((float) this.touchSlop) && (0.5f * xDiff) > yDiff) {
                        this.dragging = true;
                        requestDisallowIntercept(true);
                        // lastMotionX moves to one slop from the down point so the content follows
                        // only the distance beyond the slop instead of jumping by it.
                        this.lastMotionX = x - this.initialMotionX > 0.0f ? this.initialMotionX + ((float) this.touchSlop) : this.initialMotionX - ((float) this.touchSlop);
                        this.lastMotionY = y;
                        setScrollState(1);
                    }
                }
                if (this.dragging) {
                    dragContentTo(MotionEventCompat.getX(ev, MotionEventCompat.findPointerIndex(ev, this.activePointerId)));
                }
                return true;
            case 3:
                if (this.dragging) {
                    // A cancel settles with zero velocity, so the page always follows the position
                    // rule.
                    settleAfterFling(MotionEventCompat.getX(ev, MotionEventCompat.findPointerIndex(ev, this.activePointerId)), 0);
                    this.activePointerId = -1;
                    resetDragState();
                    return true;
                } else if (this.touchZone == 1) {
                    scrollToRightPage(true);
                    return true;
                } else {
                    return true;
                }
            // The new pointer becomes the tracked one, and lastMotionX is reset to it so the
            // content does not jump by the distance between fingers.
            case 5:
                int pointerIndex = MotionEventCompat.getActionIndex(ev);
                this.lastMotionX = MotionEventCompat.getX(ev, pointerIndex);
                this.activePointerId = MotionEventCompat.getPointerId(ev, pointerIndex);
                return true;
            case 6:
                handlePointerUp(ev);
                this.lastMotionX = MotionEventCompat.getX(ev, MotionEventCompat.findPointerIndex(ev, this.activePointerId));
                return true;
            default:
                return true;
        }
    }

    /**
     * Moves the content by the finger's movement since the last event, clamped to [-0.8 × width,
     * 0]: with width 1000 and scrollX -780, a move 50 px to the right gives -830, clamped to -800.
     */
    private void dragContentTo(float x) {
        if (this.mainDrawer != null) {
            float dx = this.lastMotionX - x;
            this.lastMotionX = x;
            float targetX = ((float) this.mainDrawer.getScrollX()) + dx;
            if (targetX > 0.0f) {
                targetX = 0.0f;
            } else if (targetX < ((float) (-getWidth())) * 0.8f) {
                targetX = ((float) (-getWidth())) * 0.8f;
            }
            this.mainDrawer.scrollTo((int) targetX, this.mainDrawer.getScrollY());
            this.mainDrawer.invalidate();
        }
    }

    /**
     * Asks whether any visible view under (x, y) can scroll horizontally in the drag direction,
     * searching children from the last drawn down and converting coordinates into each child's
     * space with the parent's scroll offset; checkV false on the first call keeps the pager itself
     * out of the test.
     */
    protected boolean canScrollChild(View v, boolean checkV, int dx, int x, int y) {
        int i;
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            int scrollX = v.getScrollX();
            int scrollY = v.getScrollY();
            for (i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                if (child.getVisibility() == View.VISIBLE && x + scrollX >= child.getLeft() && x + scrollX < child.getRight() && y + scrollY >= child.getTop() && y + scrollY < child.getBottom() && canScrollChild(child, true, dx, (x + scrollX) - child.getLeft(), (y + scrollY) - child.getTop())) {
                    return true;
                }
            }
        }
        // canScrollHorizontally is asked for -dx: a rightward finger move (dx > 0) checks whether
        // the view can scroll toward its start.
        return checkV && ViewCompat.canScrollHorizontally(v, -dx);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!this.dragAble) {
            return false;
        }
        int action = ev.getAction() & 255;
        // Comparing the raw action to 0 reacts only to the first finger down; page and zone are
        // fixed there for the whole gesture.
        if (ev.getAction() == 0) {
            updateCurrentPage();
            this.touchZone = hitTestZone(ev.getX(), ev.getY());
        }
        // Up and cancel reset tracking and leave the events to the children.
        if (action == 3 || action == 1) {
            this.dragging = false;
            this.activePointerId = -1;
            if (this.velocityTracker != null) {
                this.velocityTracker.recycle();
                this.velocityTracker = null;
            }
            return false;
        }
        String str = "onInterceptTouchEvent mMarkAction=" + this.touchZone;
        switch (this.touchZone) {
            case 0:
                // After the down, an established drag keeps the gesture and a blocked one stays
                // with the children without further checks.
                if (action != 0) {
                    if (this.dragging) {
                        return true;
                    }
                    if (this.blocked) {
                        return false;
                    }
                }
                switch (action) {
                    case 0:
                        this.lastMotionX = ev.getX();
                        this.initialMotionX = this.lastMotionX;
                        this.lastMotionY = ev.getY();
                        this.initialMotionY = this.lastMotionY;
                        this.activePointerId = MotionEventCompat.getPointerId(ev, 0);
                        this.blocked = false;
                        this.scroller.computeScrollOffset();
                        // If a settle animation is still more than settleTolerance from its end,
                        // the finger catches the content mid-flight and a drag starts at once;
                        // otherwise the animation is finished immediately and the gesture starts
                        // idle.
                        if (this.scrollState != 2 || Math.abs(this.scroller.getFinalX() - this.scroller.getCurrX()) <= this.settleTolerance) {
                            completeScroll(false);
                            this.dragging = false;
                        } else {
                            this.scroller.abortAnimation();
                            this.dragging = true;
                            requestDisallowIntercept(true);
                            setScrollState(1);
                        }
                        break;
                    case 2:
                        if (this.activePointerId == -1) {
                            break;
                        }
                        int pointerIndex = MotionEventCompat.findPointerIndex(ev, this.activePointerId);
                        if (pointerIndex < 0) {
                            return false;
                        }
                        float x = MotionEventCompat.getX(ev, pointerIndex);
                        float dx = x - this.lastMotionX;
                        float xDiff = Math.abs(dx);
                        float y = MotionEventCompat.getY(ev, pointerIndex);
                        float yDiff = Math.abs(y - this.initialMotionY);
                        // A child that can scroll in this direction keeps the gesture for the rest
                        // of it.
                        if (dx != 0.0f && canScrollChild(this, false, (int) dx, (int) x, (int) y)) {
                            this.lastMotionX = x;
                            this.lastMotionY = y;
                            this.blocked = true;
                            return false;
                        }
                        // A drag needs horizontal movement past the slop that is more than twice
                        // the vertical movement from the down point, and only in portrait, where
                        // width is less than height; vertical movement past the slop blocks the
                        // pager instead.
                        if (xDiff > ((float) this.touchSlop) && (0.5f * xDiff) > yDiff && getWidth() < getHeight()) {
                            this.dragging = true;
                            requestDisallowIntercept(true);
                            setScrollState(1);
                            this.lastMotionX = dx > 0.0f ? this.initialMotionX + this.touchSlop : this.initialMotionX - this.touchSlop;
                            this.lastMotionY = y;
                        } else if (yDiff > ((float) this.touchSlop)) {
                            this.blocked = true;
                        }
                        if (this.dragging) {
                            dragContentTo(x);
                        }
                        break;
                    case 6:
                        handlePointerUp(ev);
                        break;
                }
                // Movements are recorded in this zone so the release speed is known when
                // onTouchEvent finishes the drag.
                if (this.velocityTracker == null) {
                    this.velocityTracker = VelocityTracker.obtain();
                }
                this.velocityTracker.addMovement(ev);
                return this.dragging;
            case 1:
                // The visible strip of main content beside the open menu takes the whole gesture,
                // so a tap or leftward drag there is handled by onTouchEvent.
                return true;
            case 2:
                // Inside the open menu the event is also passed straight to the menu child; the
                // pager intercepts only if a drag is already in progress.
                this.menuDrawer.dispatchTouchEvent(ev);
                return this.dragging;
            default:
                return this.dragging;
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Children are taken by position, menu first and main content second, and the main content
        // gets this pager as its ScrollObserver; they are bound once, while edgeWidth and the
        // menu's right margin follow the current width on every layout.
        if (getChildCount() == 2) {
            if (this.menuDrawer == null) {
                this.menuDrawer = (DzhDrawerFrameLayout) getChildAt(0);
            }
            LayoutParams params = (LayoutParams) this.menuDrawer.getLayoutParams();
            this.edgeWidth = (int) (((float) (r - l)) * 0.19999999f);
            if (params.rightMargin != this.edgeWidth) {
                params.rightMargin = this.edgeWidth;
            }
            if (this.mainDrawer == null) {
                this.mainDrawer = (DzhDrawerFrameLayout) getChildAt(1);
                this.mainDrawer.setScrollObserver(this);
            }
        }
        // Any layout that has not bound both children fails here.
        if (this.mainDrawer == null || this.menuDrawer == null) {
            throw new IllegalStateException("DzhDrawerPaper must host two direct DzhDrawerFragment as child");
        }
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops a settle callback still waiting for an animation frame so onSettled does not run
        // after detach.
        removeCallbacks(this.settleRunnable);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * Steps the settle animation: while the Scroller runs it moves the content to the Scroller's
     * position and requests another frame; once it ends, completeScroll(true) posts settleRunnable
     * if the state is still 2.
     */
    @Override
    public void continueScroll() {
        if (this.mainDrawer != null) {
            if (this.scroller.isFinished() || !this.scroller.computeScrollOffset()) {
                completeScroll(true);
                return;
            }
            int oldX = this.mainDrawer.getScrollX();
            int oldY = this.mainDrawer.getScrollY();
            int x = this.scroller.getCurrX();
            int y = this.scroller.getCurrY();
            if (!(oldX == x && oldY == y)) {
                this.mainDrawer.scrollTo(x, y);
                this.mainDrawer.invalidate();
            }
            ViewCompat.postInvalidateOnAnimation(this.mainDrawer);
        }
    }
}
