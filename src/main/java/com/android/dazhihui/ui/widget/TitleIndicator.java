/*
 * Shows a horizontally scrolling strip of text tabs and draws a highlight under the selected one.
 * setTabTitles stores the title list, rebuildTabs fills the inner TabContainer with one
 * TabTextView per title through addTab, and setCurrentItem marks the chosen tab and posts a scroll
 * that centres it. onDraw paints a cached bitmap of an off-screen, selected-styled tab at the
 * selected tab's position, shifted toward a neighbour by offset. Tab clicks go to the registered
 * OnTabReselectedListener and then change the selection. Colours follow the LookFace read from
 * AppConfig; refreshTheme and applyTheme recolour the tabs and drop the cached bitmap so it is
 * captured again.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.AppConfig;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;

public class TitleIndicator extends HorizontalScrollView {
   /**
    * Snapshot of indicatorView drawn under the selected tab; null means onDraw must capture it
    * again.
    */
   private Bitmap indicatorBitmap;
   private LookFace theme;
   private final TabContainer tabContainer;
   private Runnable scrollRunnable;
   private OnTabReselectedListener onTabReselectedListener;
   /**
    * With no OnTabReselectedListener set, a click does nothing. The listener is told first, and
    * only then is the clicked index stored and selected, which also scrolls that tab toward the
    * centre.
    */
   private final OnClickListener tabClickListener = new OnClickListener() {
      public void onClick(View view) {
         int newSelectedIndex = ((TabTextView)view).getIndex();
         if (TitleIndicator.this.onTabReselectedListener != null) {
            TitleIndicator.this.onTabReselectedListener.onTabReselected(newSelectedIndex);
            TitleIndicator.this.currentIndex = newSelectedIndex;
            TitleIndicator.this.setCurrentItem(TitleIndicator.this.currentIndex);
         }
      }
   };
   private ArrayList<String> titles;
   private int currentIndex;
   private boolean changeSelectedTextSize = false;
   private float textSize;
   private int tabDisplayNumber = 5;
   private TabTextView indicatorView;
   private boolean onlyShowWhite = false;
   /**
    * How far toward a neighbouring tab the indicator is drawn: negative moves toward the previous
    * tab, positive toward the next, zero sits on the selected tab. A negative value on the first
    * tab or a positive one on the last makes onDraw look up a child that does not exist.
    */
   float offset;
   /**
    * The tab the current indicatorBitmap was captured for; onDraw compares it with the selected
    * child to detect a selection change.
    */
   private View selectedTabView = null;

   public TitleIndicator(Context context) {
      this(context, (AttributeSet)null);
   }

   public TitleIndicator(Context context, AttributeSet attrs) {
      super(context, attrs);
      this.setHorizontalScrollBarEnabled(false);
      this.setOverScrollMode(OVER_SCROLL_NEVER);
      this.setHorizontalFadingEdgeEnabled(false);
      // The theme is read once here; refreshTheme reads it again later.
      this.theme = AppConfig.getInstance().getLookFace();
      this.tabContainer = new TabContainer(context, R.attr.vpiTabPageIndicatorStyle);
      // Stays hidden until addTab adds the first tab.
      this.setVisibility(View.INVISIBLE);
      this.addView(this.tabContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
      // onlyShowWhite is still false while the constructor runs, so only the theme decides this
      // first background; setIsOnlyShowWhite affects later tabs, drawing and applyTheme.
      if (this.theme == LookFace.WHITE || this.onlyShowWhite) {
         this.setBackgroundColor(-1);
      } else if (this.theme == LookFace.BLACK) {
         this.setBackgroundColor(-14802908);
      }

      // A negative size tells addTab to leave each tab at its style's text size.
      this.textSize = -1.0F;
   }

   public int getmSelectedTabIndex() {
      return this.currentIndex;
   }

   public void onAttachedToWindow() {
      super.onAttachedToWindow();
      // Restores the click listeners that onDetachedFromWindow removed, so the tabs respond again
      // after the view returns to a window.
      for (int i = 0; i < this.tabContainer.getChildCount(); ++i) {
         this.tabContainer.getChildAt(i).setOnClickListener(this.tabClickListener);
      }
      // A scroll still pending at detach was taken off the queue, so it is posted again here.
      if (this.scrollRunnable != null) {
         this.post(this.scrollRunnable);
      }

   }

   public void onDetachedFromWindow() {
      Functions.debugLog(">>> TabPagetIndicator#onDetachedFromWindow()");
      super.onDetachedFromWindow();
      this.unbindTabListeners();
      if (this.scrollRunnable != null) {
         this.removeCallbacks(this.scrollRunnable);
      }

   }

   /**
    * Clears each tab's click listener and the callbacks of its compound drawables so neither keeps
    * a reference back to the tab view. The cast holds because addTab puts only TabTextView
    * children in the container.
    */
   private void unbindTabListeners() {
      if (this.tabContainer != null) {
         int count = this.tabContainer.getChildCount();

         for(int i = 0; i < count; ++i) {
            TabTextView view = (TabTextView)this.tabContainer.getChildAt(i);
            if (view != null) {
               view.setOnClickListener((OnClickListener)null);
               Drawable[] drawables = view.getCompoundDrawables();
               if (drawables != null && drawables.length > 0) {
                  for (Drawable drawable : drawables) {
                     if (drawable != null) {
                        drawable.setCallback(null);
                     }
                  }
               }
            }
         }

      }
   }

   protected void onDraw(Canvas canvas) {
      super.onDraw(canvas);
      if (this.titles != null) {
         int cnt = this.titles.size();
         if (cnt != 0) {
            // An index past the last tab is pulled back to the last one, and nothing is drawn in
            // this pass.
            if (this.currentIndex >= cnt) {
               this.setCurrentItem(cnt - 1);
            } else {
               int paddingLeft = this.getPaddingLeft();
               int paddingTop = this.getPaddingTop();
               // Created once and never added to the layout; it serves only as the template that
               // captureView renders into the indicator bitmap.
               if (this.indicatorView == null) {
                  this.indicatorView = new TabTextView(this.getContext());
                  this.indicatorView.setSelected(true);
                  this.indicatorView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
               }

               // The theme-dependent background is set on every pass, so the next capture after
               // applyTheme clears the bitmap uses the current look.
               if (this.theme != LookFace.WHITE && !this.onlyShowWhite) {
                  this.indicatorView.setBackgroundResource(R.drawable.tab_indicator_top_black_bg);
               } else {
                  this.indicatorView.setBackgroundResource(R.drawable.tab_indicator_top_bg);
               }

               // Captures again when the bitmap was cleared or the selected child changed, sizing
               // the bitmap to that tab.
               if (this.indicatorBitmap == null || this.selectedTabView != this.tabContainer.getChildAt(this.currentIndex)) {
                  this.selectedTabView = this.tabContainer.getChildAt(this.currentIndex);
                  this.indicatorBitmap = captureView(this.indicatorView, this.selectedTabView.getWidth(), this.selectedTabView.getHeight());
               }

               int distance = 0;
               int curLeft = this.selectedTabView.getLeft();
               // distance is the gap between the left edges of the selected tab and its neighbour
               // on the side given by the sign of offset.
               if (this.offset < 0.0F) {
                  distance = curLeft - this.tabContainer.getChildAt(this.currentIndex - 1).getLeft();
               } else if (this.offset > 0.0F) {
                  distance = this.tabContainer.getChildAt(this.currentIndex + 1).getLeft() - curLeft;
               }

               // Skips drawing when the capture produced no bitmap.
               if (this.indicatorBitmap != null) {
                  // Example: selected tab left 200, next tab left 300, offset 0.5 and paddingLeft
                  // 0 give distance 100 and x = 200 + 100 × 0.5 = 250.
                  canvas.drawBitmap(this.indicatorBitmap, (float)(paddingLeft + curLeft) + (float)distance * this.offset, (float)paddingTop, null);
               }

            }
         }
      }
   }

   protected void onLayout(boolean changed, int l, int t, int r, int b) {
      super.onLayout(changed, l, t, r, b);
   }

   public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      // Only an exact width stretches the container to fill the viewport, which lets the weighted
      // tabs from addTab share the full width.
      boolean lockedExpanded = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY;
      this.setFillViewport(lockedExpanded);
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
   }

   public void setChangeSelectedTextSize(boolean changeSelectedTextSize) {
      this.changeSelectedTextSize = changeSelectedTextSize;
   }

   /**
    * Requires setTabTitles to have run. item is not range-checked: an index with no tab leaves
    * every tab unselected and posts no scroll. Sizes 16 and 14 use unit 2, scaled pixels, and
    * apply only when changeSelectedTextSize is set.
    */
   public void setCurrentItem(int item) {
      if (this.titles == null) {
         throw new IllegalStateException("ViewPager has not been bound.");
      } else {
         this.currentIndex = item;
         int tabCount = this.tabContainer.getChildCount();

         for(int i = 0; i < tabCount; ++i) {
            TabTextView child = (TabTextView)this.tabContainer.getChildAt(i);
            boolean isSelected = i == item;
            child.setSelected(isSelected);
            if (isSelected) {
               this.scrollToTab(item);
               if (this.changeSelectedTextSize) {
                  child.setTextSize(2, 16.0F);
               }
            } else if (this.changeSelectedTextSize) {
               child.setTextSize(2, 14.0F);
            }
         }

      }
   }

   public void setIsOnlyShowWhite(boolean onlyShowWhite) {
      this.onlyShowWhite = onlyShowWhite;
   }

   public void setOnTabReselectedListener(TitleIndicator.OnTabReselectedListener listener) {
      this.onTabReselectedListener = listener;
   }

   public void setTabDisplayNumber(int tabDisplayNumber) {
      this.tabDisplayNumber = tabDisplayNumber;
   }

   public void setTextSize(float textSize) {
      this.textSize = textSize;
   }

   /**
    * Null titles give an empty strip, and null entries become empty tabs. Each tab's index is its
    * position in the list.
    */
   public void rebuildTabs() {
      this.tabContainer.removeAllViews();
      int count = this.titles != null ? this.titles.size() : 0;

      for(int i = 0; i < count; ++i) {
         CharSequence title = (CharSequence)this.titles.get(i);
         if (title == null) {
            title = "";
         }

         this.addTab(i, (CharSequence)title);
      }

      // Only an index above count is pulled back here; an index equal to count is left for onDraw
      // to clamp.
      if (this.currentIndex > count) {
         this.currentIndex = count - 1;
      }

      this.requestLayout();
   }

   /**
    * The list is kept by reference and read again by later rebuildTabs and onDraw calls. Tabs are
    * rebuilt before selecting so that setCurrentItem sees the new children.
    */
   public void setTabTitles(ArrayList<String> titles, int currentItem) {
      this.titles = titles;
      this.rebuildTabs();
      this.setCurrentItem(currentItem);
   }

   /**
    * Any earlier pending scroll is cancelled, so only the latest selection is scrolled to. Posting
    * defers the calculation until after layout, when the tab's left edge and width are known.
    */
   private void scrollToTab(final int tabIndex) {
      final View tabView = this.tabContainer.getChildAt(tabIndex);
      if (this.scrollRunnable != null) {
         this.removeCallbacks(this.scrollRunnable);
      }

      this.post(this.scrollRunnable = new Runnable() {
         public void run() {
            // Centres the tab: with tab left 300, tab width 100 and strip width 500 the target is
            // 300 − (500 − 100) / 2 = 100.
            int newScrollX = tabView.getLeft() - (TitleIndicator.this.getWidth() - tabView.getWidth()) / 2;
            TitleIndicator.this.smoothScrollTo(newScrollX, 0);
            // Clearing the field keeps onAttachedToWindow from posting a scroll that has already
            // run.
            TitleIndicator.this.scrollRunnable = null;
         }
      });
   }

   /**
    * Relies on titles being set, because the total tab count decides how this tab is laid out.
    */
   private void addTab(int index, CharSequence text) {
      this.setVisibility(View.VISIBLE);
      TabTextView tabView = new TabTextView(this.getContext());
      tabView.index = index;
      tabView.setFocusable(true);
      tabView.setSingleLine(true);
      tabView.setOnClickListener(this.tabClickListener);
      if (this.textSize > 0.0F) {
         tabView.setTextSize(this.textSize);
      }

      tabView.setText(text);
      // A theme other than WHITE or BLACK, with onlyShowWhite off, keeps the style's text colour.
      if (this.theme != LookFace.WHITE && !this.onlyShowWhite) {
         if (this.theme == LookFace.BLACK) {
            tabView.setTextColor(this.getResources().getColorStateList(R.color.market_tab_text_black_color));
         }
      } else {
         tabView.setTextColor(this.getResources().getColorStateList(R.color.market_tab_text_color));
      }

      int dip3 = this.getResources().getDimensionPixelSize(R.dimen.dip3);
      // 17 is Gravity.CENTER; the 16 used below is Gravity.CENTER_VERTICAL.
      tabView.setGravity(17);
      int tabCount = this.titles == null ? 0 : this.titles.size();
      // Few tabs share the width equally; otherwise each tab wraps its text and the strip scrolls
      if (this.tabDisplayNumber <= 0 || tabCount < this.tabDisplayNumber) {
         // With the default tabDisplayNumber of 5, four titles get weight 1 each here; five or
         // more take the other branch, which pads each tab by five dip3 units on each side.
         LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
         layoutParams.gravity = 16;
         layoutParams.weight = 1.0F;
         this.tabContainer.addView(tabView, layoutParams);
      } else {
         LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
         layoutParams.gravity = 16;
         tabView.setPadding(dip3 * 5, 0, dip3 * 5, 0);
         this.tabContainer.addView(tabView, layoutParams);
      }

   }

   /**
    * Does nothing when the theme is unchanged.
    */
   public void refreshTheme() {
      if (this.theme != AppConfig.getInstance().getLookFace()) {
         this.theme = AppConfig.getInstance().getLookFace();
         this.applyTheme();
      }

   }

   /**
    * A theme other than WHITE or BLACK, with onlyShowWhite off, changes nothing. Clearing
    * indicatorBitmap makes the next onDraw capture the indicator in the new colours.
    */
   public void applyTheme() {
      if (this.theme != LookFace.WHITE && !this.onlyShowWhite) {
         if (this.theme == LookFace.BLACK) {
            this.setBackgroundColor(-14802908);
            if (this.tabContainer != null) {
               for(int i = 0; i < this.tabContainer.getChildCount(); ++i) {
                  ((TabTextView)this.tabContainer.getChildAt(i)).setTextColor(this.getResources().getColorStateList(R.color.market_tab_text_black_color));
               }
            }

            this.indicatorBitmap = null;
            this.invalidate();
         }
      } else {
         this.setBackgroundColor(-1);
         if (this.tabContainer != null) {
            for(int i = 0; i < this.tabContainer.getChildCount(); ++i) {
               ((TabTextView)this.tabContainer.getChildAt(i)).setTextColor(this.getResources().getColorStateList(R.color.market_tab_text_color));
            }
         }

         this.indicatorBitmap = null;
         this.invalidate();
      }

   }

   /**
    * Measures the view to exactly width × height, lays it out at the origin and returns the view's
    * drawing cache as the bitmap.
    */
   public static Bitmap captureView(View view, int width, int height) {
      view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
      view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
      view.buildDrawingCache();
      return view.getDrawingCache();
   }

   public interface OnTabReselectedListener {
      /**
       * Receives the clicked tab's index before the strip switches its selection to it.
       */
      void onTabReselected(int index);
   }

   /** 标签条上的一个标签，记着自己的序号。 */
   static class TabTextView extends TextView {
      /**
       * Set by addTab to the tab's position in titles and read by the click listener.
       */
      int index;

      TabTextView(Context context) {
         super(context, null, R.attr.vpiTabPageIndicatorStyle);
      }

      public int getIndex() {
         return this.index;
      }
   }

   /** 横向排放各标签的容器。 */
   static class TabContainer extends LinearLayout {
      TabContainer(Context context, int defStyleAttr) {
         // Passes the indicator style attribute on so the container takes its themed defaults.
         super(context, null, defStyleAttr);
      }
   }
}
