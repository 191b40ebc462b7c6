/*
 * Hosts the bond chart screen as a scrolling vertical stack: an indicator row and a center chart
 * area on top, two move-line detail overlays stacked over them, and a bottom list below. The
 * holder StockChartContainer supplies the data model and the StockFilter fragment. Tab, mode and
 * deal-type changes arrive here and are passed on to the child views. The current mode and type
 * are kept in two fields that the children read back through the IBondContainer getters. Sizes are
 * set by hand in layoutAsNeed once onSizeChanged has recorded a positive size, and again after
 * orientation changes or when the center area is shown or hidden.
 */
package com.android.dazhihui.ui.widget.stockchart.bond;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.model.stock.bond.BondVo;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.stock.StockFilter;
import com.android.dazhihui.ui.widget.StickyScrollView;
import com.android.dazhihui.ui.widget.stockchart.StockChartContainer;
import com.android.dazhihui.ui.widget.stockchart.bond.left.MoveManager;
import com.android.dazhihui.ui.widget.stockchart.BondLookFaceView;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.InteractionType;
import com.android.dazhihui.util.QueryScope;

public class BondContainer extends FrameLayout implements BondLookFaceView, IBondContainer<BondContainer> {
    public BondIndicator bondIndicator;
    public BondListView<BondContainer> bondListView;
    public BondCenterLayout centerLayout;
    public BondDealMoveDetailView<BondContainer> dealMoveDetailView;
    /**
     * Last positive height from onSizeChanged; it stays zero until the first measure, which makes
     * layoutAsNeed retry on the next frame.
     */
    private int height;
    private LookFace lookFace;
    private LinearLayout mBottomView;
    public StockChartContainer mHolder;
    public StickyScrollView mScrollView;
    private ViewGroup mTopGroup;
    private LinearLayout mTopLayout;
    /**
     * Last positive width from onSizeChanged, used as the exact width for every manual measure in
     * layoutAsNeed.
     */
    private int mWidth;
    public BondQuoteMoveDetailView<BondContainer> quoteMoveDetailView;
    private LinearLayout scrollLayout;
    /**
     * Current query scope and deal type, starting as DEAL and ALL; children read them through
     * getMode and getDealType, and on2942DataReceived only redraws for this starting pair.
     */
    private QueryScope bondMode = QueryScope.DEAL;
    private InteractionType bondDeal = InteractionType.ALL;

    public BondContainer(Context context) { 
      super(context);
      init();
   }

    public BondContainer(Context context, AttributeSet attrs) { 
      super(context, attrs);
      init();
    }

    public BondContainer(Context context, AttributeSet attrs, int defStyleAttr) { 
      super(context, attrs, defStyleAttr);
      init();
    }

    /**
     * Builds the indicator row. A selected position is mapped to an InteractionType with fromCode,
     * pushed into the bond data and the detail switch view, and then handed to onChangeType, which
     * updates the rest of the screen.
     */
    private BondIndicator createBondIndicator() {
      BondIndicator indicator = new BondIndicator(getContext());
      indicator.setContainer(this);
      indicator.setTag("sticky");
      indicator.setListener(new BondIndicator.IndicatorListener() {
         public void onItemSelected(String title, int position) {
            BondVo bondVo = BondContainer.this.getBondData();
            if (bondVo != null) {
               bondVo.onDealTypeChange(InteractionType.fromCode(position));
            }

            InteractionType m = InteractionType.fromCode(position);
            BondContainer.this.getDetailSwitchView().changeType(m);
            BondContainer.this.onChangeType(m);
         }

         // Horizontal scrolling of the indicator needs no reaction from the container.
         public void onScrollChange(int left, int right) {
         }
      });
      return indicator;
    }

    private LinearLayout createVerticalLinearLayout() {
      LinearLayout layout = new LinearLayout(this.getContext());
      layout.setOrientation(LinearLayout.VERTICAL);
      return layout;
    }

    /**
     * Builds the whole view tree once, from every constructor: scroll view, then a vertical column
     * holding a top FrameLayout and the bottom list holder. In the layout params, -1 is
     * MATCH_PARENT and -2 is WRAP_CONTENT.
     */
    private void init() {
      Context context = this.getContext();
      this.mScrollView = new StickyScrollView(this.getContext());
      this.mScrollView.setVerticalScrollBarEnabled(false);
      this.mScrollView.setVerticalFadingEdgeEnabled(false);
      this.mScrollView.setHorizontalFadingEdgeEnabled(false);
      // No overscroll glow shows above the sticky indicator.
      this.mScrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);

      this.addView(this.mScrollView, new LayoutParams(-1, -1));
      this.scrollLayout = this.createVerticalLinearLayout();
      this.mScrollView.addView(this.scrollLayout, new LayoutParams(-1, -2));
      // mTopGroup is a FrameLayout, so the two detail overlays added after mTopLayout are drawn on
      // top of the indicator and chart rather than beside them.
      this.mTopGroup = new FrameLayout(context);
      this.scrollLayout.addView(this.mTopGroup, new LinearLayout.LayoutParams(-1, -1));
      this.mBottomView = this.createVerticalLinearLayout();
      this.scrollLayout.addView(this.mBottomView, new LinearLayout.LayoutParams(-1, -2));
      this.mTopLayout = this.createVerticalLinearLayout();
      this.mTopGroup.addView(this.mTopLayout, new LayoutParams(-1, -1));
      // The same dip5 horizontal padding is applied to both overlays so their text lines up.
      int defPadding = this.getResources().getDimensionPixelOffset(R.dimen.dip5);
      this.quoteMoveDetailView = new BondQuoteMoveDetailView(this.getContext());
      this.quoteMoveDetailView.setContainer(this);
      // The overlay stays hidden until a move line is shown.
      this.quoteMoveDetailView.setVisibility(View.GONE);
      this.quoteMoveDetailView.setPadding(defPadding, 0, defPadding, 0);
      this.mTopGroup.addView(this.quoteMoveDetailView, new LayoutParams(-1, -2));
      this.dealMoveDetailView = new BondDealMoveDetailView(context);
      this.dealMoveDetailView.setContainer(this);
      this.dealMoveDetailView.setVisibility(View.GONE);
      this.dealMoveDetailView.setPadding(defPadding, 0, defPadding, 0);
      this.mTopGroup.addView(this.dealMoveDetailView, new LayoutParams(-1, -2));
      // The indicator is added to mTopLayout before centerLayout, which puts it above the chart in
      // the vertical column.
      this.bondIndicator = this.createBondIndicator();
      this.mTopLayout.addView(this.bondIndicator, new LinearLayout.LayoutParams(-1, -2));
      this.centerLayout = new BondCenterLayout(context);
      this.centerLayout.setContainer(this);
      this.mTopLayout.addView(this.centerLayout, new LinearLayout.LayoutParams(-1, -1));
      this.bondListView = new BondListView(context);
      this.bondListView.setBondContainer(this);
      // The list starts at a fixed 100dp. In portrait it is only
      // reached by scrolling below the chart.
      this.mBottomView.addView(this.bondListView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100.0F, this.getResources().getDisplayMetrics())));
   }

    /**
     * Sizes the chart area by hand from the recorded width and height. It first calls
     * onConfigurationChanged so the bottom list and switch button match the current orientation.
     * It then gives normalLayout and moveView the same fixed size, so the move line lies exactly
     * over the chart.
     */
    private void layoutAsNeed() {
      if (this.height <= 0) {
         // not measured yet, try again on the next frame
         this.post(new Runnable() {
            public void run() {
               BondContainer.this.layoutAsNeed();
            }
         });
      } else {
         Resources res = this.getResources();
         int indicatorHeight = this.getResources().getDimensionPixelOffset(R.dimen.dip30);
         int topHeight = this.getResources().getDimensionPixelOffset(R.dimen.stockchart_top_height);
         int detailHeight = this.getResources().getDimensionPixelOffset(R.dimen.dip30);
         int moveHeight = this.getResources().getDimensionPixelOffset(R.dimen.dip5);
         int stockTabHeight = this.getResources().getDimensionPixelOffset(R.dimen.stockchart_tab_height);
         // Fixed rows stacked above and beside the portrait chart. For example, a 1600 px
         // container with 400 px of fixed rows and an 84 px bottom strip leaves 1116 px for the
         // chart.
         int leftHeight = topHeight + detailHeight + moveHeight + stockTabHeight + indicatorHeight;
         int bottom_height = res.getDimensionPixelOffset(R.dimen.dip28);
         int orientation = this.getResources().getConfiguration().orientation;
         this.onConfigurationChanged(orientation);
         int heightSpec;
         int widthSpec;
         // In landscape the chart fills the whole container less the
         // indicator row, and the bottom list is hidden.
         if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            widthSpec = MeasureSpec.makeMeasureSpec(this.mWidth, MeasureSpec.EXACTLY);
            heightSpec = MeasureSpec.makeMeasureSpec(this.height, MeasureSpec.EXACTLY);
            ViewGroup.LayoutParams LP = this.centerLayout.normalLayout.getLayoutParams();
            LP.width = this.mWidth;
            // Only the indicator row is subtracted in landscape, because the bottom strip is
            // hidden there.
            LP.height = this.height - indicatorHeight;
            this.centerLayout.normalLayout.setLayoutParams(LP);
            ViewGroup.LayoutParams LP2 = this.centerLayout.moveView.getLayoutParams();
            LP2.width = this.mWidth;
            LP2.height = this.height - indicatorHeight;
            this.centerLayout.moveView.setLayoutParams(LP2);
            this.centerLayout.measure(widthSpec, heightSpec);
         } else {
            widthSpec = MeasureSpec.makeMeasureSpec(this.mWidth, MeasureSpec.EXACTLY);
            // This holds a plain pixel height despite its name; the next line wraps it into an
            // exact spec.
            heightSpec = this.height - leftHeight - bottom_height;
            int heightSpec1 = MeasureSpec.makeMeasureSpec(heightSpec, MeasureSpec.EXACTLY);
            ViewGroup.LayoutParams LP = this.centerLayout.normalLayout.getLayoutParams();
            LP.width = this.mWidth;
            LP.height = heightSpec;
            this.centerLayout.normalLayout.setLayoutParams(LP);
            ViewGroup.LayoutParams LP2 = this.centerLayout.moveView.getLayoutParams();
            LP2.width = this.mWidth;
            LP2.height = heightSpec;
            this.centerLayout.moveView.setLayoutParams(LP2);
            this.centerLayout.measure(widthSpec, heightSpec1);
            // The height is left UNSPECIFIED, so the parents measure to the fixed child sizes set
            // above.
            this.mTopLayout.measure(widthSpec, MeasureSpec.UNSPECIFIED);
            this.mTopGroup.measure(widthSpec, MeasureSpec.UNSPECIFIED);
            this.scrollLayout.measure(widthSpec, MeasureSpec.UNSPECIFIED);
            this.mBottomView.setMinimumHeight(1);
         }

         // The new layout params only take effect on the next layout pass, which this requests.
         this.centerLayout.requestLayout();
      }
   }

    /**
     * Stores the look face for getDisplayLookFace and switchRightLayout, then hands it to the
     * indicator, both overlays, the list and the center layout.
     */
    public void changeLookFace(LookFace lookFace) {
      this.lookFace = lookFace;
      this.bondIndicator.changeLookFace(lookFace);
      this.quoteMoveDetailView.changeLookFace(lookFace);
      this.dealMoveDetailView.changeLookFace(lookFace);
      this.bondListView.changeLookFace(lookFace);
      this.centerLayout.changeLookFace(lookFace);
   }

    /**
     * Returns null when there is no holder, no data model, or the model holds no bond data;
     * callers here check for null before use.
     */
    public BondVo getBondData() {
      StockVo stock = null;
      if (this.mHolder != null) {
         stock = this.mHolder.getDataModel();
      }
      BondVo bondVo = null;
      if (stock != null) {
         bondVo = stock.getBondVo();
      }
      return bondVo;
   }

    public InteractionType getDealType() {
      return this.bondDeal;
   }

    /**
     * Gives the same result as getSwitchDetailMode; both read the mode of the detail switch view.
     */
    public IBondDetailSwitchView.BondDetailSwitchViewMode getDetailSwitchMode() {
      return this.getDetailSwitchView().getDetailMode();
   }

    public BondDetailSwitchView<BondContainer> getDetailSwitchView() {
      return this.centerLayout.normalLayout.detailSwitchView;
   }

    public LookFace getDisplayLookFace() {
      return this.lookFace;
   }

    public BondLeftLayout getLeftLayout() {
      return this.centerLayout.normalLayout.leftLayout;
   }

    public QueryScope getMode() {
      return this.bondMode;
   }

    public BondMoveView getMoveLineView() {
      return this.centerLayout.moveView;
   }

    public BondPriceView<BondContainer> getPriceView() {
      return this.centerLayout.normalLayout.leftLayout.bondPriceView;
   }

    public LinearLayout getRightLayout() {
      return this.centerLayout.normalLayout.rightLayout;
   }

    public View getScrollView() {
      return this.mScrollView;
   }

    public IBondDetailSwitchView.BondDetailSwitchViewMode getSwitchDetailMode() {
      return this.getDetailSwitchView().getDetailMode();
   }

    /**
     * Returns null when there is no holder, the holder has no fragment, or the fragment is not
     * attached to an activity.
     */
    public Activity getViewAttachedActivity() {
      Fragment f = null;
      if (this.mHolder != null) {
         f = this.mHolder.getHolder();
      }

      return f != null ? f.getActivity() : null;
   }

    public BondVolumeView<BondContainer> getVolumeView() {
      return this.centerLayout.normalLayout.leftLayout.bondVolumeView;
   }

    public void initViewData() {
      this.layoutAsNeed();
   }

    /**
     * The move-line state is read straight from the move view's visibility, which
     * setMoveViewVisibility sets.
     */
    public boolean isMoveLineShow() {
      return this.getMoveLineView().getVisibility() == View.VISIBLE;
   }

    /**
     * Redraws the left chart only in DEAL mode with the ALL deal type; any other pair of mode and
     * type ignores the call.
     */
    public void on2942DataReceived() {
      if (this.getMode() == QueryScope.DEAL && this.getDealType() == InteractionType.ALL) {
         this.centerLayout.normalLayout.leftLayout.updateAndInvalidate();
      }
   }

    public void onBottomListDataChange() {
      this.bondListView.updateAndInvalidate();
   }

    /**
     * Stores the new scope and reloads the bond deal data with the current deal type and the left
     * layout's move data. It then notifies the indicator, left layout, detail switch view and
     * list; the two overlays are not told of mode changes here.
     */
    public void onChangeMode(QueryScope m) {
      this.bondMode = m;
      BondVo bondVo = this.getBondData();
      if (bondVo != null) {
         MoveManager mgr = this.centerLayout.normalLayout.leftLayout.getMoveData();
         bondVo.updateDealData(m, this.getDealType(), mgr);
      }

      this.bondIndicator.onChangeMode(m);
      this.centerLayout.normalLayout.leftLayout.onChangeMode(m);
      this.getDetailSwitchView().onChangeMode(m);
      this.bondListView.onChangeMode(m);
   }

    /**
     * A non-bond stock only resets the fragment's tab selection and leaves the children untouched.
     * A bond stock is passed to the indicator, left layout, detail switch view and list.
     */
    public void onChangeStock(StockVo stock) {
      if (!Functions.isBondStock(stock)) {
         TabSelection tab = null;
         if (this.mHolder != null && this.mHolder.getHolder() != null) {
            tab = this.mHolder.getHolder().getTabSelection();
         }
         if (tab != null) {
            tab.reset();
         }
      } else {
         this.bondIndicator.onChangeStock(stock);
         this.centerLayout.normalLayout.leftLayout.onChangeStock(stock);
         this.getDetailSwitchView().onChangeStock(stock);
         this.bondListView.onChangeStock(stock);
      }
   }

    /**
     * The type is stored before the children are notified, so any child that calls getDealType
     * while being notified already gets the new value.
     */
    public void onChangeType(InteractionType m) {
      this.bondDeal = m;
      BondVo bondVo = this.getBondData();
      if (bondVo != null) {
         bondVo.onDealTypeChange(m);
         MoveManager mgr = this.centerLayout.normalLayout.leftLayout.getMoveData();
         bondVo.updateDealData(this.getMode(), m, mgr);
      }

      this.bondIndicator.onChangeType(m);
      this.quoteMoveDetailView.onChangeType(m);
      this.dealMoveDetailView.onChangeType(m);
      this.centerLayout.normalLayout.leftLayout.onChangeType(m);
      this.getDetailSwitchView().onChangeType(m);
      this.bondListView.onChangeType(m);
      // After the children are updated, the fragment refreshes its views and its tab selection
      // records the deal type; both steps are skipped when there is no holder or fragment.
      StockFilter holder = null;
      if (this.mHolder != null) {
         holder = this.mHolder.getHolder();
      }

      if (holder != null) {
         holder.refreshViews();
         if (holder.getTabSelection() != null) {
            holder.getTabSelection().onChangeBondDealType(m);
         }
      }

      // bidding has no chart, so the center part is hidden
      boolean needToLayout = false;
      if (m == InteractionType.BIDDING) {
         if (this.centerLayout.getVisibility() != View.GONE) {
            needToLayout = true;
            this.centerLayout.setVisibility(View.GONE);
         }
      } else if (this.centerLayout.getVisibility() != View.VISIBLE) {
         needToLayout = true;
         this.centerLayout.setVisibility(View.VISIBLE);
      }

      // layoutAsNeed runs only when the center visibility actually changed, so choosing the same
      // kind of type twice causes no relayout.
      if (needToLayout) {
         this.layoutAsNeed();
      }
   }

    /**
     * The mode is applied before the type, so updateDealData in onChangeType sees the new mode.
     */
    public void onChangeType(QueryScope o, InteractionType m) {
      this.onChangeMode(o);
      this.onChangeType(m);
   }

    /**
     * Only portrait shows the bottom list and the right-panel switch
     * button.
     */
    public void onConfigurationChanged(int orientation) {
      if (orientation == Configuration.ORIENTATION_PORTRAIT) {
         this.mBottomView.setVisibility(View.VISIBLE);
         this.bondListView.invalidate();
         this.bondListView.requestLayout();
         this.centerLayout.normalLayout.leftLayout.switchButton.setVisibility(View.VISIBLE);
      } else {
         this.mBottomView.setVisibility(View.GONE);
         this.centerLayout.normalLayout.leftLayout.switchButton.setVisibility(View.GONE);
      }

      // Whichever branch ran, a relayout is queued 300 ms later instead of being run at once.
      this.postDelayed(new Runnable() {
         public void run() {
            BondContainer.this.layoutAsNeed();
         }
      }, 300L);
   }

    public BondContainer getContainer() {
      return this;
   }

    public void onDataChanged() {
   }

    public void onFragmentResume() {
   }

    /**
     * Both the left layout and its move view are redrawn; postInvalidate may be called from any
     * thread.
     */
    public void onMinuteDealDataChange() {
      this.centerLayout.normalLayout.leftLayout.updateAndInvalidate();
      this.centerLayout.normalLayout.leftLayout.moveView.postInvalidate();
   }

    /**
     * Reads the bond data back through the holder and pushes the stock to the left layout only if
     * it is a bond. It then reapplies the current look face to all the children.
     */
    public void onSetDataModel() {
      BondVo bondVo = this.getBondData();
      StockVo stock = null;
      if (bondVo != null) {
         stock = bondVo.stockVo;
      }

      if (Functions.isBondStock(stock)) {
         this.centerLayout.normalLayout.leftLayout.onChangeStock(stock);
      }

      this.changeLookFace(this.getDisplayLookFace());
   }

    /**
     * Only a positive, changed dimension triggers a relayout. For example, going from 1080x0 to
     * 1080x1600 stores both sizes and lays out, while a change to zero height with the same width
     * is ignored.
     */
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
      super.onSizeChanged(w, h, oldw, oldh);
      boolean updateDisplay = false;
      if (h > 0 && h != oldh) {
         updateDisplay = true;
      }

      if (w > 0 && w != oldw) {
         updateDisplay = true;
      }

      if (updateDisplay) {
         this.mWidth = w;
         this.height = h;
         this.layoutAsNeed();
      }
   }

    /**
     * The redraw is skipped while the container itself is not visible.
     */
    public void onSwitchDetailDataChange() {
      Functions.logDebug("DebugBondView", "BondContainer onSwitchDetailDataChange");
      if (this.getVisibility() == View.VISIBLE) {
         this.getDetailSwitchView().postInvalidate();
      }
   }

    /**
     * The bond deal and quote tabs show the container and select DEAL or QUOTE; any other tab
     * hides it. The indicator is then moved to the fragment's previous deal type if that differs
     * from the current one. The fragment is told the new mode if its previous mode differs.
     */
    public void onTabSelected(StockChartContainer.ChartTab tab) {
      if (tab != StockChartContainer.ChartTab.BOND_DEAL && tab != StockChartContainer.ChartTab.BOND_QUOTE) {
         this.setVisibility(View.GONE);
      } else {
         this.setVisibility(View.VISIBLE);
         QueryScope m = tab == StockChartContainer.ChartTab.BOND_DEAL ? QueryScope.DEAL : QueryScope.QUOTE;
         this.onChangeMode(m);
         TabSelection tabSelection = null;
         if (this.mHolder != null && this.mHolder.getHolder() != null) {
            tabSelection = this.mHolder.getHolder().getTabSelection();
         }
         if (tabSelection != null && tabSelection.getPreviousBondDeal() != this.bondDeal) {
            this.bondIndicator.select(tabSelection.getPreviousBondDeal());
         }
         if (tabSelection != null && tabSelection.getPreviousBondMode() != m) {
            tabSelection.onChangeBondMode(m);
         }
      }
   }

    /**
     * Clears the children that hold data; the indicator and both overlays are left as they are.
     */
    public void resetView() {
      this.bondListView.clear();
      this.getLeftLayout().clear();
      this.getDetailSwitchView().clear();
      this.getPriceView().clear();
   }

    /**
     * The container serves as its own container, so there is nothing to store.
     */
    public void setContainer(BondContainer container) {
   }

    /**
     * holder must be non-null, because its fragment is read without a check; that fragment becomes
     * the detail switch view's mode-change and pull-down listener.
     */
    public void setHolder(StockChartContainer holder) {
      this.mHolder = holder;
      BondDetailSwitchView<BondContainer> detailView = this.getDetailSwitchView();
      StockFilter filter = holder.getHolder();
      detailView.setOnDetailModeChangeListener(filter);
      detailView.setOnPullDownListener(filter);
   }

    /**
     * Hiding the move line also hides both overlays; showing it leaves the overlays' visibility
     * unchanged.
     */
    public void setMoveViewVisibility(int v) {
      this.getMoveLineView().setVisibility(v);
      if (v == View.GONE) {
         this.quoteMoveDetailView.setVisibility(View.GONE);
         this.dealMoveDetailView.setVisibility(View.GONE);
      }
   }

    /**
     * Toggles the right panel and then posts a redraw of the move line. Under the BLACK look face
     * the minute_mode arrows are used, and the white_mode ones under any other face.
     */
    public void switchRightLayout() {
      ViewGroup layout = this.getRightLayout();
      // The switch icon arrow flips to match the panel state and the
      // current look face.
      if (layout.getVisibility() == View.VISIBLE) {
         layout.setVisibility(View.GONE);
         if (this.lookFace == LookFace.BLACK) {
            this.centerLayout.normalLayout.leftLayout.switchButton.setImageResource(R.drawable.minute_mode_left);
         } else {
            this.centerLayout.normalLayout.leftLayout.switchButton.setImageResource(R.drawable.white_mode_left);
         }
      } else {
         layout.setVisibility(View.VISIBLE);
         if (this.lookFace == LookFace.BLACK) {
            this.centerLayout.normalLayout.leftLayout.switchButton.setImageResource(R.drawable.minute_mode_right);
         } else {
            this.centerLayout.normalLayout.leftLayout.switchButton.setImageResource(R.drawable.white_mode_right);
         }
      }

      this.getMoveLineView().postInvalidate();
   }
}
