/*
 * Draws the cursor overlay for the bond K-line chart. At the cursor slot it draws a vertical line
 * through the candle and indicator views, and it draws a horizontal line at the selected bar's
 * fifth field. A boxed date label sits at the foot of the candle view. The view keeps no chart
 * state of its own: bar width, offset, value range, view heights and cursor colour are all read
 * from the KChartContainer passed to setHolder, which must be set before the first draw. Only the
 * label colours come from the theme.
 */
package com.android.dazhihui.ui.widget.linkage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.android.dazhihui.R;
import com.android.dazhihui.AppConfig;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.chart.KChartContainer;
import com.android.dazhihui.ui.screen.chart.StockDetailListener;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.DrawUtils;

public class StockBondKChartMoveLineView<F extends Fragment & StockDetailListener> extends View
{
  protected Paint paint;
  private KChartContainer<F> holder;
  private int labelSpacing;
  private int rightDistance;
  private int defaultSpacing;
  private RectF labelRect;
  private int averageViewHeight;
  private int labelTextSize;
  private int textColor;
  private int borderColor;
  private int backgroundColor;
  
  protected void init() {
    // Uses a software layer; any failure is ignored.
    try { setLayerType(View.LAYER_TYPE_SOFTWARE, null); }
    catch(Exception e) {}
    this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    this.paint.setColor(-1);
    this.paint.setStyle(Paint.Style.FILL);
    this.paint.setStrokeWidth(2.0F);
    // labelSpacing joins the label text size in the bottom inset reserved under the plot area.
    this.labelSpacing = this.defaultSpacing = getResources().getDimensionPixelSize(R.dimen.dip5);
    getResources().getDimensionPixelSize(R.dimen.dip10);
    this.labelTextSize = getResources().getDimensionPixelSize(R.dimen.font10);
    setBackgroundColor(0);
    // Colours start from the app's current look face; setColorTheme can change them later.
    setColorTheme(AppConfig.getInstance().getLookFace());
  }

  public void setHolder(KChartContainer<F> holder) {
    this.holder = holder;
  }

  public void setRightDistance(int rightDistance) {
    this.rightDistance = rightDistance;
  }
  
  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    canvas.save();
    StockVo dataModel = this.holder.getDataModel();
    if (dataModel == null)
      return; 
    int[][] kData = dataModel.getKData();
    int lineOffset = dataModel.getKLineOffset();
    int screenIndex = this.holder.getScreenIndex();
    float kLineWidth = this.holder.getKLineWidth();
    float marginLeft = this.holder.getKlineLeftMargin();
    long[][] avgPrice = this.holder.getAvgPrice();
    int copyLeft = getPaddingLeft();
    int copyRight = getPaddingRight();
    // The top inset skips the averages strip; the bottom inset reserves the larger of the spacing
    // and the label text size.
    int copyTop = getPaddingTop() + this.averageViewHeight;
    int copyBottom = getPaddingBottom() + Math.max(this.labelSpacing, this.labelTextSize);
    long uiViewMaxValue = this.holder.getKLineViewMaxValue();
    long uiViewMinValue = this.holder.getKLineViewMinValue();
    this.paint.setColor(this.holder.getCursorLineColor());
    this.paint.setStyle(Paint.Style.FILL);
    int height = this.holder.getKLineViewHeight() - copyTop - copyBottom;
    if (screenIndex != -1 && avgPrice != null && kData != null) {
      // Centre of the cursor slot: with margin 9, padding 0, slot 10 and bar width 15, x is 9 +
      // 150 + 7.5 = 166.5.
      float lineX = (marginLeft + copyLeft + screenIndex * kLineWidth + kLineWidth / 2.0F);
      canvas.drawLine(lineX, this.averageViewHeight, lineX, this.holder.getKLineViewHeight(), this.paint);
      // Continues the same line down through the indicator view, which starts where the candle
      // view ends.
      canvas.drawLine(lineX, this.holder
          .getKLineViewHeight(), lineX, this.holder
          .getKLineViewHeight() + this.holder
          .getParamsViewHeight(), this.paint);
      // Slot plus scroll offset gives the bar in kData. It is capped at the last averaged entry,
      // and nothing more is drawn if it falls outside kData.
      int index = screenIndex + lineOffset;
      if (index > avgPrice.length - 1)
        index = avgPrice.length - 1; 
      if (index < 0 || index >= kData.length)
        return; 
      // Value and range are both shifted by the view minimum, so valueToY maps the visible range
      // onto the plot height.
      float lineY = valueToY((kData[index][4] - uiViewMinValue), (uiViewMaxValue - uiViewMinValue), copyTop, height);
      copyLeft += 1;
      canvas.drawLine(copyLeft, lineY, getWidth() - this.rightDistance - 1, lineY, this.paint);
      this.paint.setStyle(Paint.Style.STROKE);
      String date = Functions.formatDate(kData[index][0]);
      int textWidth = DrawUtils.getTextWidthAtSize(date, this.labelTextSize);
      this.paint.setTextSize(this.labelTextSize);
      this.paint.setStyle(Paint.Style.STROKE);
      // Keeps the label box inside the view: with text 60 px wide and 5 px side padding, a cursor
      // at x 20 moves to 35.
      if (lineX - textWidth / 2.0F - 5.0F < 0.0F) {
        lineX = textWidth / 2.0F + 5.0F;
      }
      else if (lineX + textWidth / 2.0F + 5.0F > (getWidth() - copyRight)) {
        lineX = (getWidth() - copyRight) - (textWidth / 2.0F + 5.0F);
      } 
      float uiY = (this.holder.getKLineViewHeight() - this.labelTextSize);
      if (this.labelRect == null)
        this.labelRect = new RectF(); 
      // The box runs from one text size above the candle view's bottom down to the font's bottom
      // extent below it.
      this.labelRect.set(lineX - textWidth / 2.0F - 5.0F, uiY, lineX + textWidth / 2.0F + 5.0F, (this.holder.getKLineViewHeight() - this.labelTextSize) + this.labelTextSize + this.paint.getFontMetrics().bottom);
      this.paint.setStyle(Paint.Style.FILL);
      this.paint.setColor(this.backgroundColor);
      canvas.drawRect(this.labelRect, this.paint);
      this.paint.setStyle(Paint.Style.STROKE);
      this.paint.setColor(this.borderColor);
      canvas.drawRect(this.labelRect, this.paint);
      this.paint.setColor(this.textColor);
      this.paint.setStyle(Paint.Style.FILL);
      this.paint.setTextAlign(Paint.Align.CENTER);
      // Subtracting the negative ascent puts the top of the text at uiY.
      canvas.drawText(date, lineX, uiY - this.paint.getFontMetrics().ascent, this.paint);
    } 
    canvas.restore();
  }
  
  public StockBondKChartMoveLineView(Context context) {
    super(context);
    init();
  }
  
  public StockBondKChartMoveLineView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }
  
  public StockBondKChartMoveLineView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init();
  }
  
  public void setAverageViewHeight(int averageViewHeight) {
    this.averageViewHeight = averageViewHeight;
  }
  public void setColorTheme(LookFace theme) {
    if (theme == LookFace.BLACK) {
      this.textColor = -4932146;
      // Under BLACK the border matches the fill, so no separate outline shows.
      this.borderColor = this.backgroundColor = -14801348;
    } else {
      this.textColor = -14540254;
      this.borderColor = -12686651;
      this.backgroundColor = -1;
    } 
    // postInvalidate lets the theme change from any thread.
    postInvalidate();
  }
  
  // Maps a value within the range to a y position, the largest value at the top.
  private int valueToY(long value, long range, int startY, int height) {
    // Uses height - 1 so the maximum maps to startY and zero maps to the last row. For range 1000,
    // height 201 and value 250, pixel is 50 and y is startY + 150. The range must be non-zero,
    // since long division by zero throws.
    long maxHeight = (height - 1);
    long pixel = value * maxHeight / range;
    return (int)(maxHeight - pixel) + startY;
  }
}
