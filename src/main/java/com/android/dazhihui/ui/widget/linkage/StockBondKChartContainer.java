/*
 * Hosts a bond K-line chart as a FrameLayout. A vertical LinearLayout stacks the candle view above
 * the indicator view, and a cursor overlay covers both. The container is the shared holder that
 * the three child views query for geometry, colours, indicator parameters and data. It forwards
 * most of those queries to helper classes or to the ChartHolder it is given. It owns the bar
 * width, the number of bars that fit, the cursor's screen index and the move mode, and it clamps
 * the data model's scroll offset. A long press on the candle view enters cursor mode, and hiding
 * the overlay returns to normal mode.
 */
package com.android.dazhihui.ui.widget.linkage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.model.stock.KChartParamData;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.chart.ChartDisplayHelper;
import com.android.dazhihui.ui.screen.chart.IndicatorData;
import com.android.dazhihui.ui.screen.chart.IndicatorProxyHelper;
import com.android.dazhihui.ui.screen.chart.KChartHelper;
import com.android.dazhihui.ui.screen.chart.KChartContainer;
import com.android.dazhihui.ui.screen.chart.IndicatorParamHelper;
import com.android.dazhihui.ui.screen.chart.ChartHolder;
import com.android.dazhihui.ui.screen.chart.ChartDataListener;
import com.android.dazhihui.ui.widget.kline.KParam;
import com.android.dazhihui.ui.widget.stockchart.KLineSettings;

/**
 * F must be both a Fragment and a ChartDataListener, matching the ChartHolder this container is
 * attached to.
 */
public class StockBondKChartContainer<F extends Fragment & ChartDataListener> extends FrameLayout
  implements KChartContainer<F>, View.OnClickListener, View.OnLongClickListener
{
  /**
   * Child views, created once in init and kept for the life of the container.
   */
  private StockBondKChartLineView lineView;
  private StockBondKChartParamView<F> paramView;
  private StockBondKChartMoveLineView moveLineView;
  /**
   * Width of one bar in pixels; kLineSize is how many bars of this width fit in the chart width.
   */
  private float kLineWidth;
  private int defaultLineWidth;
  private int kLineSize;
  /**
   * Cursor slot counted from the left edge of the visible bars; -1 means no cursor is placed.
   */
  private int screenIndex = -1;
  private int klineMargin;
  private int rightDistance;
  private ChartHolder<F> holder;
  /**
   * NORMAL while the overlay is hidden, CURSOR while it is shown; refreshViews repaints the
   * overlay only in CURSOR.
   */
  private KChartContainer.KChartMoveMode displayModel = KChartContainer.KChartMoveMode.NORMAL;
  /**
   * Passes 8, the value of View.GONE, so when this runs the overlay hides and the container drops
   * back to NORMAL mode.
   */
  private final Runnable hideMoveViewTask = () -> StockBondKChartContainer.this.setMoveViewVisibility(8);
  /**
   * Indicator data computed here is handed out as the container's proxy through getProxy.
   */
  private final KChartParamData paramData = new KChartParamData();

  @Override
  public void cancelHideMoveView()
  {
    removeCallbacks(hideMoveViewTask);
  }

  @Override
  public void delayHideMoveView() {
    cancelHideMoveView();
    // Cancelling first keeps a single pending hide, so each call restarts the four-second
    // countdown instead of stacking tasks.
    postDelayed(this.hideMoveViewTask, 4000L);
  }
  
  private void init() {
    this.klineMargin = getResources().getDimensionPixelSize(R.dimen.dip3);
    this.rightDistance = getResources().getDimensionPixelSize(R.dimen.kchart_right_distance);
    LinearLayout linearLayout = new LinearLayout(getContext());
    linearLayout.setOrientation(LinearLayout.VERTICAL);
    addView(linearLayout, new FrameLayout.LayoutParams(-1, -1));
    // The overlay is added to the FrameLayout after the stacked layout, so it draws above both the
    // candle and indicator views.
    this.moveLineView = new StockBondKChartMoveLineView(getContext());
    this.moveLineView.setRightDistance(this.rightDistance);
    this.moveLineView.setVisibility(View.GONE);
    addView(this.moveLineView, new FrameLayout.LayoutParams(-1, -1));
    this.lineView = new StockBondKChartLineView(getContext());
    this.lineView.setRightDistance(this.rightDistance);
    // Zero height with weights 3 and 1 splits the vertical space: the candle view gets three
    // quarters of the height and the indicator view one quarter.
    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, 0, 3.0F);
    layoutParams.rightMargin = layoutParams.leftMargin = this.klineMargin;
    linearLayout.addView(this.lineView, layoutParams);
    this.paramView = new StockBondKChartParamView(getContext());
    this.paramView.setRightDistance(this.rightDistance);
    layoutParams = new LinearLayout.LayoutParams(-1, 0, 1.0F);
    layoutParams.rightMargin = layoutParams.leftMargin = this.klineMargin;
    linearLayout.addView(this.paramView, layoutParams);
    this.lineView.setOnClickListener(this);
    this.lineView.setOnLongClickListener(this);
    // All three children use this container as their holder, so they read shared state such as
    // screenIndex and kLineSize from it.
    this.lineView.setHolder(this);
    this.paramView.setHolder(this);
    this.moveLineView.setHolder(this);
    // Bar width starts at the default, and updateKLineWidth resets it to this same value.
    this.kLineWidth = (this.defaultLineWidth = getResources().getDimensionPixelSize(R.dimen.dip5));
  }
  
  /**
   * Recounts how many bars fit, e.g. 1002 px of chart width at 15 px per bar gives 66. Only when
   * that count changes does it jump to the newest bars and refresh.
   */
  private void updateKLineWidth() {
    this.kLineWidth = this.defaultLineWidth;
    int size = (int)(getKChartWidth() / this.kLineWidth);
    if (this.kLineSize != size) {
      this.kLineSize = size;
      scrollToLatest();
      setDetailVisible(false);
    } 
  }
  
  /**
   * Scrolls to the tail: 250 bars with 66 slots gives offset 184, while fewer bars than slots
   * gives 0.
   */
  private void scrollToLatest() {
    StockVo dataModel = this.holder.getDataModel();
    if (dataModel == null)
      return; 
    int[][] kData = dataModel.getKData();
    if (kData == null || kData.length <= 0)
      return; 
    int offset = Math.max(0, kData.length - this.kLineSize);
    setKLineOffset(offset);
  }
  
  /**
   * Drawable width for bars is the view width minus the reserved right area, the left padding and
   * both bar margins.
   */
  private int getKChartWidth() {
    return getWidth() - this.rightDistance - getPaddingLeft() - getKlineLeftMargin() - getKlineRightMargin();
  }
  
  @Override
  public void drawIndicator(KParam kParam, int type) {
    // A failure while preparing is only logged; the indicator view still receives the new
    // parameter.
    try {
      this.paramData.prepareData(kParam);
    } catch (Exception e) {
      e.printStackTrace();
    } 
    this.paramView.setKParam(kParam);
  }
  
  @Override
  public void onDataReady() {
    // Returns silently when there is no model or no bars, leaving the previous indicator data in
    // place.
    StockVo dataModel = this.holder.getDataModel();
    if (dataModel == null)
      return; 
    int[][] kData = dataModel.getKData();
    if (kData == null || kData.length <= 0)
      return; 
    // Order matters: the model is loaded into paramData and averaged before the indicator
    // currently shown in paramView is prepared.
    this.paramData.onDataChange(dataModel);
    this.paramData.doAvg();
    try {
      this.paramData.prepareData(this.paramView.getKParam());
    } catch (Exception e) {
      e.printStackTrace();
    } 
  }
  
  private void invalidateMoveView() {
    if (this.moveLineView.getVisibility() == View.VISIBLE)
      this.moveLineView.invalidate(); 
  }
  
  public void refreshViews() {
    this.lineView.updateRange();
    this.paramView.updateChart();
    // The overlay is repainted only in cursor mode, because it is hidden otherwise.
    if (this.displayModel == KChartContainer.KChartMoveMode.CURSOR)
      this.moveLineView.invalidate(); 
  }

  @Override
  public StockVo getDataModel() {
    return (this.holder != null) ? this.holder.getDataModel() : null;
  }

  @Override
  public KChartContainer.KChartMoveMode getDisplayModel() {
    return this.displayModel;
  }

  public int getKlineRightMargin() {
    return this.klineMargin;
  }
  
  @Override
  public int getScreenIndex() {
    return this.screenIndex;
  }
  
  @Override
  public void setKLineOffset(int kLineOffset) {
    // Non-animated apply; clamping and repaint rules are in applyKLineOffset.
    applyKLineOffset(kLineOffset, false);
  }
  /**
   * Any value other than VISIBLE is treated as hiding and sets the overlay to GONE. Showing while
   * already visible does nothing, so a repeated long press keeps the current cursor.
   */
  public void setMoveViewVisibility(int visibility) {
    if (this.moveLineView.getVisibility() == visibility && visibility == View.VISIBLE)
      return; 
    if (visibility == View.VISIBLE) {
      this.displayModel = KChartContainer.KChartMoveMode.CURSOR;
      this.moveLineView.setVisibility(View.VISIBLE);
      // Stops the parent from intercepting touches, so drags reach the cursor instead of scrolling
      // an enclosing layout.
      this.moveLineView.getParent().requestDisallowInterceptTouchEvent(true);
      this.holder.setKChartDetailViewVisible(true);
      // A fresh cursor starts on the rightmost visible slot.
      if (this.screenIndex == -1)
      {
        setScreenIndex(this.kLineSize - 1);
      }
    }
    else {
      // The cursor is cleared before the repaints so the views draw without it.
      this.screenIndex = -1;
      this.displayModel = KChartContainer.KChartMoveMode.NORMAL;
      this.moveLineView.setVisibility(View.GONE);
      this.paramView.invalidate();
      this.moveLineView.getParent().requestDisallowInterceptTouchEvent(false);
      this.holder.setKChartDetailViewVisible(false);
      this.lineView.invalidate();
    } 
  }
  
  @Override
  public void setScreenIndex(int requestedIndex) {
    // Clamps the request to the range -1 to maxIndex, where maxIndex is the last visible slot, or
    // the last bar when there are fewer bars. With 66 slots and 40 bars, 50 becomes 39 and -5
    // becomes -1.
    StockVo dataModel = this.holder.getDataModel();
    int maxIndex = this.kLineSize - 1;
    if (dataModel != null && dataModel.getKData() != null) {
      int kDataLen = dataModel.getKData().length;
      if (this.kLineSize > kDataLen)
        maxIndex = kDataLen - 1; 
    } 
    int index = (requestedIndex > maxIndex) ? maxIndex : Math.max(requestedIndex, -1);
    // Views and holder are refreshed only when the index actually changes.
    if (index != this.screenIndex) {
      this.screenIndex = index;
      invalidateMoveView();
      refreshViews();
      this.holder.updateChart();
    } 
  }
  
  @Override
  public void setDetailVisible(boolean isShow) {
    // Only showing re-applies the model's offset; both paths refresh the views.
    if (isShow)
      resetMoveView(); 
    refreshViews();
  }
  
  @Override
  public void resetMoveView() {
    StockVo dataModel = this.holder.getDataModel();
    if (dataModel != null) {
      // Re-applying the stored offset re-clamps it against the current kLineSize, which may have
      // changed after a resize.
      int lineOffset = dataModel.getKLineOffset();
      int[][] kData = dataModel.getKData();
      if (kData != null && kData.length > 0)
        setKLineOffset(lineOffset); 
    } 
  }
  
  @Override
  public IndicatorData getProxy() {
    return this.paramData;
  }

  @Override
  public void updateKLineView() {
    updateKLineWidth();
  }
  
  @Override
  public void onClick(View v) {
    // A tap on the candle view asks the holder to switch to the MIN_CHART type.
    if (v == this.lineView)
      this.holder.setSwitchType(ChartHolder.ChartSwitchType.MIN_CHART); 
  }
  
  @Override
  public boolean onLongClick(View v) {
    StockVo dataModel = this.holder.getDataModel();
    // Enters cursor mode only when bars exist. Returning true consumes the long press, so the
    // click listener does not also fire.
    if (v == this.lineView && dataModel != null && dataModel.getKData() != null) {
      setMoveViewVisibility(View.VISIBLE);
      this.lineView.updateScreenIndex();
    } 
    return true;
  }
  
  public StockBondKChartContainer(Context context) {
    super(context);
    init();
  }
  
  public StockBondKChartContainer(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }
  
  public StockBondKChartContainer(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init();
  }
  
  /**
   * Must be called before data or cursor methods such as setScreenIndex, setMoveViewVisibility and
   * onLongClick, which use holder without a null check.
   */
  public void setHolder(ChartHolder<F> holder) {
    this.holder = holder;
  }

  public void setColorTheme(LookFace theme) {
    this.lineView.setTheme(theme);
    this.paramView.setDataSource(theme);
    this.moveLineView.setColorTheme(theme);
  }
  
  /**
   * Clamps the request to the range 0 to max(0, bars - kLineSize). With 250 bars and 66 slots, 300
   * becomes 184 and -3 becomes 0. The model is written and the views repainted when the offset
   * changes, when it is 0, or when the call is animated.
   */
  public void applyKLineOffset(int kLineOffset, boolean isAnimation) {
    StockVo dataModel = (this.holder != null) ? this.holder.getDataModel() : null;
    if (dataModel == null)
      return; 
    int[][] kData = dataModel.getKData();
    if (kData == null)
      return; 
    int length = kData.length;
    int offset = length - this.kLineSize;
    offset = (offset < 0) ? 0 : offset;
    if (kLineOffset < 0) {
      kLineOffset = 0;
    } else if (kLineOffset > offset) {
      kLineOffset = offset;
    } 
    if (dataModel.getKLineOffset() != kLineOffset || kLineOffset == 0 || isAnimation) {
      dataModel.setKLineOffset(kLineOffset);
      // postInvalidate only schedules the repaint, so this path also works off the UI thread.
      this.lineView.postInvalidate();
      this.paramView.postInvalidate();
      if (this.moveLineView.getVisibility() == View.VISIBLE)
        this.moveLineView.postInvalidate(); 
    } 
  }
  
  public void setAnimated(boolean isAnimated) {}
  
  /**
   * The getters from here on forward to chart helper classes, passing this container so the
   * helpers can read its state and model.
   */
  @Override
  public boolean isDetailShown() {
    return KChartHelper.isCursorEnabled(this);
  }
  
  @Override
  public boolean isIndexVisible(int index) {
    return KChartHelper.isIndexHighlighted(this, index);
  }

  @Override
  public int getDefaultKLineWidth() {
    return this.defaultLineWidth;
  }
  
  @Override
  public int getKLineViewHeight() {
    return this.lineView.getHeight();
  }
  
  @Override
  public long getKLineViewMaxValue() {
    return this.lineView.getMaxValue();
  }
  
  @Override
  public long getKLineViewMinValue() {
    return this.lineView.getMinValue();
  }

  @Override
  public int getKLineSize() {
    return this.kLineSize;
  }
  
  @Override
  public float getKLineWidth() {
    return this.kLineWidth;
  }
  
  /**
   * Indicator parameters come from IndicatorParamHelper for this container, per indicator or per
   * KParam.
   */
  @Override
  public int[] getParamsFor(KParam kParam) {
    return IndicatorParamHelper.getParamsFor(this, kParam);
  }
  
  @Override
  public int getCursorLineColor() {
    return ChartDisplayHelper.getCursorLineColor(this);
  }

  @Override
  public int getParamsViewHeight() {
    return this.paramView.getHeight();
  }
  
  @Override
  public String formatParamsFor(KParam kParam) {
    return IndicatorParamHelper.formatParamsFor(this, kParam);
  }
  
  @Override
  public int getKlineIndex() {
    return KChartHelper.getDefaultIndex(this);
  }
  
  @Override
  public int getKlineLeftMargin() {
    return this.klineMargin;
  }
  
  @Override
  public int[] getMaParams() {
    return IndicatorParamHelper.getMaDefaults(this);
  }
  
  @Override
  public int[] getVolParams() {
    return IndicatorParamHelper.getVolDefaults(this);
  }
  
  @Override
  public int[] getBiasParams() {
    return IndicatorParamHelper.getBiasDefaults(this);
  }
  
  /**
   * Indicator series are fetched through IndicatorProxyHelper with this container as the source.
   */
  @Override
  public long[][] getAvgCje() {
    return IndicatorProxyHelper.getProxyAvgCje(this);
  }
  
  @Override
  public long[][] getAvgPrice() {
    return IndicatorProxyHelper.getProxyAvgPrice(this);
  }
  
  @Override
  public long[][] getAvgVol() {
    return IndicatorProxyHelper.getProxyAvgVol(this);
  }
  
  @Override
  public int[][] getBias() {
    return IndicatorProxyHelper.getProxyBias(this);
  }
  
  @Override
  public int[] getCci() {
    return IndicatorProxyHelper.getProxyCci(this);
  }
  
  @Override
  public int[][] getDma() {
    return IndicatorProxyHelper.getProxyDma(this);
  }
  
  @Override
  public int[][] getKdj() {
    return IndicatorProxyHelper.getProxyKdj(this);
  }
  
  @Override
  public int[][] getMacd() {
    return IndicatorProxyHelper.getProxyMacd(this);
  }
  
  @Override
  public int[][] getRsi() {
    return IndicatorProxyHelper.getProxyRsi(this);
  }
  
  /**
   * Colours are looked up by ChartDisplayHelper for this container.
   */
  @Override
  public int getUpColor() {
    return ChartDisplayHelper.getRiseColor(this);
  }
  
  @Override
  public int[][] getWr() {
    return IndicatorProxyHelper.getProxyWr(this);
  }
  
  @Override
  public int getVolumeRiseColor() {
    return ChartDisplayHelper.getVolumeRiseColor(this);
  }
  
  @Override
  public int[] getCjeParams() {
    return IndicatorParamHelper.getCjeDefaults(this);
  }
  
  @Override
  public int[] getKdjParams() {
    return IndicatorParamHelper.getKdjDefaults(this);
  }
  
  @Override
  public int getDownColor() {
    return ChartDisplayHelper.getDownColor(this);
  }
  
  /**
   * Period type and period value both come from KChartHelper's day-period accessors.
   */
  @Override
  public KLineSettings.KLinePeriod getPeriodType() {
    return KChartHelper.getPeriodDay(this);
  }
  
  @Override
  public int[] getRsiParams() {
    return IndicatorParamHelper.getRsiDefaults(this);
  }
  
  @Override
  public int[] getDmaParams() {
    return IndicatorParamHelper.getDmaDefaults(this);
  }
  
  @Override
  public boolean isKLineVisible() {
    return KChartHelper.hasStockData(this);
  }
  
  @Override
  public int[] getCciParams() {
    return IndicatorParamHelper.getCciDefaults(this);
  }
  
  @Override
  public int[] getWrParams() {
    return IndicatorParamHelper.getWrDefaults(this);
  }
  
  @Override
  public int getVolumeFallColor() {
    return ChartDisplayHelper.getVolumeFallColor(this);
  }
  
  @Override
  public int[] getPriceColors() {
    return ChartDisplayHelper.getPriceColors(this);
  }
  
  @Override
  public int getLabelTextColor() {
    return ChartDisplayHelper.getLabelTextColor(this);
  }
  
  @Override
  public int getPeriodValue() {
    return KChartHelper.getPeriodDayValue(this);
  }
  
  @Override
  public int[] getMacdParams() {
    return IndicatorParamHelper.getMacdDefaults(this);
  }
}
