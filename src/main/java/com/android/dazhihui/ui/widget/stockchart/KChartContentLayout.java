/*
 * Turns touches on the chart area into chart movement, but only while the holder's display mode is
 * NORMAL. All gesture handling runs in onInterceptTouchEvent, so children still get the events.
 * There, touchMode, lastTouchX and a VelocityTracker decide between idle, pinch zoom and
 * horizontal scroll. A horizontal drag moves the chart by whole bar widths. Spreading two fingers
 * zooms. Releasing a fast scroll starts a Scroller fling, which computeScroll turns into further
 * bar moves frame by frame. setHolder must be called before the first touch, because only
 * computeScroll checks holder for null.
 */
package com.android.dazhihui.ui.widget.stockchart;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.Scroller;

import androidx.core.view.MotionEventCompat;
import androidx.core.view.ViewCompat;

public class KChartContentLayout extends LinearLayout {
   /**
    * System maximum fling speed; an eighth of it caps the release velocity measured on ACTION_UP.
    */
   private float maxFlingVelocity;
   private float minFlingVelocity;
   /**
    * Scroller x that has already been turned into bar moves; startFling resets it to 0 so
    * computeScroll works on differences only.
    */
   int lastScrollX;
   private KChartContainer holder;
   /**
    * Anchor x for scrolling; it only advances once the finger has travelled at least one bar width
    * from it.
    */
   private float lastTouchX;
   private VelocityTracker velocityTracker;
   private Scroller scroller;
   private int touchSlop;
   /**
    * Id of the pointer that scrolling follows; -1 when no gesture is active.
    */
   private int activePointerId = -1;
   /**
    * Finger spacing at the last zoom step, or when the second finger went down; zoom deltas are
    * measured against it.
    */
   private float pointerSpacing = 1.0F;
   private int touchMode = 1;

   public KChartContentLayout(Context context) {
      super(context);
      this.initScroller(context);
   }

   public KChartContentLayout(Context context, AttributeSet attrs) {
      super(context, attrs);
      this.initScroller(context);
   }

   public KChartContentLayout(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
      this.initScroller(context);
   }

   /**
    * In landscape (orientation 2) any move counts. In other orientations the touch must lie in the
    * K-line area and the holder must accept a move by the x distance from lastTouchX.
    */
   private boolean canScrollChart(MotionEvent event) {
      boolean canScroll;
      if(this.getResources().getConfiguration().orientation == 2) {
         canScroll = true;
      } else if(!this.holder.isInKLineArea(event.getX(), event.getY()) || !this.holder.canMoveBy(event.getX() - this.lastTouchX)) {
         canScroll = false;
         return canScroll;
      }

      canScroll = true;
      return canScroll;
   }

   /**
    * A DecelerateInterpolator factor of 5 makes a fling lose speed sharply after it starts.
    */
   private void initScroller(Context context) {
      this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
      ViewConfiguration configuration = ViewConfiguration.get(context);
      this.maxFlingVelocity = (float)configuration.getScaledMaximumFlingVelocity();
      this.minFlingVelocity = (float)configuration.getScaledMinimumFlingVelocity();
      DecelerateInterpolator interpolator = new DecelerateInterpolator(5.0F);
      this.scroller = new Scroller(context, interpolator);
   }

   // distance between the first two pointers, 0 with a single pointer
   private float getPointerSpacing(MotionEvent event) {
      if(event.getPointerCount() > 1) {
         float dx = event.getX(0) - event.getX(1);
         float dy = event.getY(0) - event.getY(1);
         return (float)Math.sqrt(dx * dx + dy * dy);
      }

      return 0.0F;
   }

   /**
    * Expects two pointers: when the tracked one lifts, the other index (0 or 1) is adopted and
    * lastTouchX re-anchored to it, so the next move does not jump.
    */
   private void onPointerUp(MotionEvent event) {
      int pointerIndex = MotionEventCompat.getActionIndex(event);
      if(MotionEventCompat.getPointerId(event, pointerIndex) == this.activePointerId) {
         // the active pointer went up, continue with the other one
         byte newPointerIndex;
         if(pointerIndex == 0) {
            newPointerIndex = 1;
         } else {
            newPointerIndex = 0;
         }

         this.lastTouchX = MotionEventCompat.getX(event, newPointerIndex);
         this.activePointerId = MotionEventCompat.getPointerId(event, newPointerIndex);
      }
   }

   /**
    * The fling starts at 0 with an unbounded x range and y fixed at 0; its positions are only used
    * as differences in computeScroll.
    */
   private void startFling(int velocityX) {
      if(!this.scroller.isFinished()) {
         this.scroller.abortAnimation();
      }

      this.lastScrollX = 0;
      this.scroller.fling(0, 0, velocityX, 0, Integer.MIN_VALUE, Integer.MAX_VALUE, 0, 0);
      ViewCompat.postInvalidateOnAnimation(this);
   }

   /**
    * Each frame turns the scroller's progress into whole bars. Example: currX 95, lastScrollX 40,
    * bar width 10 gives delta 55 and a move of 5 bars. lastScrollX then becomes 95, so the 5 px
    * remainder is dropped. Frames keep being requested until the scroller finishes, even when
    * canMoveBy refuses the move.
    */
   public void computeScroll() {
      if(this.holder != null && !this.scroller.isFinished() && this.scroller.computeScrollOffset()) {
         int deltaX = this.scroller.getCurrX() - this.lastScrollX;
         if(this.holder.canMoveBy((float)deltaX)) {
            KChartContainer container = this.holder;
            // Integer division truncates toward zero, so -25 px with width 10 moves -2 bars.
            int lines = deltaX / this.holder.getKLineWidth();
            container.moveKLine(lines);
         }

         this.lastScrollX = this.scroller.getCurrX();
         ViewCompat.postInvalidateOnAnimation(this);
      }

   }

   public int getTouchModel() {
      return this.touchMode;
   }

   /**
    * Returns true only on ACTION_UP after a scroll or zoom. The framework then gives the child a
    * cancel instead of the up. Every other event falls through to the superclass result.
    */
   public boolean onInterceptTouchEvent(MotionEvent event) {
      if(this.holder.getDisplayModel() == KChartContainer.DisplayMode.NORMAL) {
         int action = event.getAction();
         if(this.velocityTracker == null) {
            this.velocityTracker = VelocityTracker.obtain();
         }

         this.velocityTracker.addMovement(event);
         // Masking off the pointer-index bits lets ACTION_POINTER_DOWN (5) and ACTION_POINTER_UP
         // (6) match for any finger.
         action &= 255;
         // touch modes: 1 idle, 2 pinch zoom, 3 horizontal scroll
         switch(action) {
         case 0:
            // A new touch stops a running fling before anchoring at the down position.
            this.scroller.abortAnimation();
            this.lastTouchX = event.getX();
            this.activePointerId = MotionEventCompat.getPointerId(event, 0);
            break;
         case 1:
            this.activePointerId = -1;
            if(this.touchMode == 2 || this.touchMode == 3) {
               if(this.touchMode == 3) {
                  VelocityTracker tracker = this.velocityTracker;
                  // Velocity in pixels per second; a fling starts only above the system minimum.
                  tracker.computeCurrentVelocity(1000, this.maxFlingVelocity / 8.0F);
                  int velocityX = (int)this.velocityTracker.getXVelocity();
                  if(Math.abs(velocityX) > this.minFlingVelocity) {
                     this.startFling(velocityX);
                  }
               }

               // The gesture is over, so the parent may intercept again.
               this.getParent().requestDisallowInterceptTouchEvent(false);
               this.touchMode = 1;
               this.holder.clearMoveLine();
               if(this.velocityTracker != null) {
                  this.velocityTracker.recycle();
                  this.velocityTracker = null;
               }

               boolean handled = true;
               return handled;
            }

            // A release without scroll or zoom only clears the move line and frees the tracker.
            this.holder.clearMoveLine();
            if(this.velocityTracker != null) {
               this.velocityTracker.recycle();
               this.velocityTracker = null;
            }
            break;
         case 2:
            if(this.touchMode == 2) {
               float spacing = this.getPointerSpacing(event);
               float delta = spacing - this.pointerSpacing;
               // Zoom steps only on a spacing change strictly between 50 and 200 px. Example: 300
               // to 370 gives 70, so zoomIn runs and 370 becomes the new reference. A jump of 250
               // is ignored and the reference stays, so small changes add up until they pass 50.
               if(delta > 50.0F && delta < 200.0F) {
                  this.holder.zoomIn();
                  this.pointerSpacing = spacing;
               } else if(delta < -50.0F && delta > -200.0F) {
                  this.holder.zoomOut();
                  this.pointerSpacing = spacing;
                  break;
               }
               break;
            } else {
               // From idle, a drag becomes a scroll once horizontal travel exceeds the touch slop
               // and canScrollChart agrees. The parent is then blocked from stealing the drag.
               if(this.touchMode != 3) {
                  float distance = Math.abs(event.getX() - this.lastTouchX);
                  if(distance > (float)this.touchSlop && this.canScrollChart(event)) {
                     this.touchMode = 3;
                     this.holder.clearMoveLine();
                     this.getParent().requestDisallowInterceptTouchEvent(true);
                  }
               }

               if(this.touchMode == 3) {
                  if(this.canScrollChart(event)) {
                     // Runs on every move, so a drag shorter than a bar moves 0 bars. Example: 37
                     // px with width 10 moves 3 bars, then the anchor jumps to the current x and
                     // the leftover 7 px are lost.
                     int deltaX = (int)(event.getX() - this.lastTouchX);
                     KChartContainer container = this.holder;
                     int lines = deltaX / this.holder.getKLineWidth();
                     container.moveKLine(lines);
                  }

                  if(Math.abs(event.getX() - this.lastTouchX) >= (float)this.holder.getKLineWidth()) {
                     this.lastTouchX = event.getX();
                     break;
                  }
               }
               break;
            }
         case 3:
            // Cancel resets like an up but never flings and never claims the event.
            this.activePointerId = -1;
            if(this.touchMode == 2 || this.touchMode == 3) {
               this.getParent().requestDisallowInterceptTouchEvent(false);
               this.touchMode = 1;
            }

            this.holder.clearMoveLine();
            if(this.velocityTracker != null) {
               this.velocityTracker.recycle();
               this.velocityTracker = null;
            }
            break;
         case 5:
            // A second finger more than 10 px from the first enters zoom mode and blocks the
            // parent.
            float spacing = this.getPointerSpacing(event);
            this.pointerSpacing = spacing;
            if(spacing > 10.0F) {
               this.getParent().requestDisallowInterceptTouchEvent(true);
               this.touchMode = 2;
            }
            break;
         case 6:
            // Lifting one finger during zoom falls back to scrolling with the remaining pointer as
            // anchor.
            this.onPointerUp(event);
            if(this.touchMode == 2) {
               int activeIndex = MotionEventCompat.findPointerIndex(event, this.activePointerId);
               if(activeIndex >= 0) {
                  this.lastTouchX = MotionEventCompat.getX(event, activeIndex);
               }
               this.touchMode = 3;
            }
         }
      }

      return super.onInterceptTouchEvent(event);
   }

   public void setHolder(KChartContainer holder) {
      this.holder = holder;
   }
}
