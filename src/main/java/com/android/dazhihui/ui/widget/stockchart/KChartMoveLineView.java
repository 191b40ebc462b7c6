/*
 * Draws the crosshair for the bar selected in the holder. A vertical line runs through the bar's
 * center across the K-line area and the params area, and also across the DDE area for period 7 in
 * portrait. A horizontal line marks the bar's close. In landscape, a boxed date label sits under
 * the last area. All geometry, price range and data come from KChartContainer, so setHolder must
 * be called before the first draw. Colors come from applyTheme, called once at init and available
 * to callers when the face changes.
 */
package com.android.dazhihui.ui.widget.stockchart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.android.dazhihui.AppConfig;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.util.DrawUtils;
import com.android.dazhihui.util.Functions;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class KChartMoveLineView extends View {
   private int averageViewHeight;
   private int bottomOffset;
   /**
    * Turns the bar's yyyyMMdd date value into a yyyy/MM/dd label.
    */
   private SimpleDateFormat dateParser;
   private DateFormat dateFormatter;
   private int labelMargin;
   private KChartContainer holder;
   /**
    * Added to both the top and bottom insets when the app is in expanded mode.
    */
   private int expandOffset;
   /**
    * The horizontal line stops this far short of the right edge.
    */
   private int rightDistance;
   private int labelTextSize;
   private int textColor;
   private int borderColor;
   private int fillColor;
   protected Paint paint;

   public KChartMoveLineView(Context context) {
      super(context);
      this.dateParser = new SimpleDateFormat("yyyyMMdd");
      this.dateFormatter = new SimpleDateFormat("yyyy/MM/dd");
      this.initPaints();
   }

   public KChartMoveLineView(Context context, AttributeSet attrs) {
      super(context, attrs);
      this.dateParser = new SimpleDateFormat("yyyyMMdd");
      this.dateFormatter = new SimpleDateFormat("yyyy/MM/dd");
      this.initPaints();
   }

   public KChartMoveLineView(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
      this.dateParser = new SimpleDateFormat("yyyyMMdd");
      this.dateFormatter = new SimpleDateFormat("yyyy/MM/dd");
      this.initPaints();
   }

   /**
    * Maps a value in 0..range linearly to a row, with 0 on the bottom row (top + height - 1) and
    * range on the top row. Example: height 101, range 200, value 50 gives 100 - 5000 / 200 = 75,
    * so top + 75. The range must be non-zero, since long division by zero throws.
    */
   private int applyPriceToY(long value, long range, int top, int height) {
      int offset = (int)((long)(height + -1) - ((long)(height + -1) * value) / range);
      return offset + top;
   }

   /**
    * BLACK gets dark text, border and fill colors, and every other face light ones; postInvalidate
    * lets this be called from any thread.
    */
   public void applyTheme(LookFace lookFace) {
      if(lookFace == LookFace.BLACK) {
         this.textColor = -4932146;
         this.borderColor = -10130578;
         this.fillColor = -14143429;
      } else {
         this.textColor = -14540254;
         this.borderColor = -6710887;
         this.fillColor = -2368549;
      }

      this.postInvalidate();
   }

   /**
    * labelMargin and bottomOffset share the dip5 size. The transparent background lets the chart
    * underneath show through.
    */
   protected void initPaints() {
      Paint newPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
      this.paint = newPaint;
      newPaint.setColor(-1);
      this.paint.setStyle(Paint.Style.FILL);
      this.paint.setStrokeWidth(2.0F);
      this.averageViewHeight = this.getResources().getDimensionPixelSize(R.dimen.dip20);
      int dip5 = this.getResources().getDimensionPixelSize(R.dimen.dip5);
      this.labelMargin = dip5;
      this.bottomOffset = dip5;
      this.expandOffset = this.getResources().getDimensionPixelSize(R.dimen.dip10);
      this.rightDistance = this.getResources().getDimensionPixelSize(R.dimen.dip80);
      this.labelTextSize = this.getResources().getDimensionPixelSize(R.dimen.font11);
      this.setBackgroundColor(0);
      this.applyTheme(AppConfig.getInstance().getLookFace());
   }

   protected void onDraw(Canvas canvas) {
      super.onDraw(canvas);
      canvas.save();
      StockVo dataModel = this.holder.getDataModel();
      if(dataModel == null) {
         canvas.restore();
         return;
      }

      int[][] kData = dataModel.getKData();
      int kLineOffset = dataModel.getKLineOffset();
      int screenIndex = this.holder.getScreenIndex();
      int kLineWidth = this.holder.getKLineWidth();
      long[][] avgPrice = this.holder.getAvgPrice();
      int paddingLeft = this.getPaddingLeft();
      int paddingRight = this.getPaddingRight();
      // The top inset skips the average-value strip at the top of the K-line view.
      int top = this.getPaddingTop() + this.averageViewHeight;
      int bottom = this.getPaddingBottom() + this.bottomOffset;
      if(AppConfig.getInstance().isExpandedMode()) {
         top = this.getPaddingTop() + this.averageViewHeight + this.expandOffset;
         bottom = this.getPaddingBottom() + this.bottomOffset + this.expandOffset;
      }

      long maxValue = this.holder.getKLineViewMaxValue();
      long minValue = this.holder.getKLineViewMinValue();
      this.paint.setColor(this.holder.getMoveLineColor());
      this.paint.setStyle(Paint.Style.FILL);
      int chartHeight = this.holder.getKLineViewHeight() - top - bottom;
      if(screenIndex != -1 && avgPrice != null && kData != null) {
         // vertical line through the selected bar in every chart area
         float x = (float)(screenIndex * kLineWidth + paddingLeft + kLineWidth / 2);
         canvas.drawLine(x, (float)this.averageViewHeight, x, (float)this.holder.getKLineViewHeight(), this.paint);
         // The params area begins below the K-line view plus the middle layout.
         int paramsTop = this.holder.getKLineViewHeight() + this.holder.getMiddleLayoutHeight();
         canvas.drawLine(x, (float)paramsTop, x, (float)(this.holder.getParamsViewHeight() + paramsTop), this.paint);
         int labelTop;
         if(this.holder.getKLinePeriodValue() == 7 && this.getResources().getConfiguration().orientation == 1) {
            int ddeTop = paramsTop + this.holder.getParamsViewHeight();
            canvas.drawLine(x, (float)ddeTop, x, (float)(this.holder.getDDEViewHeight() + ddeTop), this.paint);
            labelTop = ddeTop + this.holder.getDDEViewHeight();
         } else {
            labelTop = paramsTop + this.holder.getParamsViewHeight();
         }

         // The same screen-to-data index mapping and clamping as the detail view, so both show the
         // same bar.
         int index = screenIndex + kLineOffset;
         if(index > avgPrice.length - 1) {
            index = avgPrice.length - 1;
         }

         if(index < 0 || index >= kData.length) {
            canvas.restore();
            return;
         }

         // horizontal line at the closing price
         int y = this.applyPriceToY(kData[index][4] - minValue, maxValue - minValue, top, chartHeight);
         // The horizontal line starts one pixel inside the left padding.
         paddingLeft++;
         float lineY = (float)y;
         canvas.drawLine((float)paddingLeft, lineY, (float)(this.getWidth() - this.rightDistance - 1), lineY, this.paint);
         // The date label is drawn only in landscape.
         if(this.getResources().getConfiguration().orientation == 2) {
            this.paint.setStyle(Paint.Style.STROKE);
            String dateText;
            // Period values up to 5 use the minute label format.
            if(this.holder.getKLinePeriodValue() <= 5) {
               dateText = Functions.formatMinuteLabel(kData[index][0]);
            } else {
               dateText = "";
               try {
                  Date date = this.dateParser.parse(String.valueOf(kData[index][0]));
                  dateText = this.dateFormatter.format(date);
               } catch (ParseException e) {
                  // an unparsable date leaves the label empty
               }
            }

            int textWidth = DrawUtils.getTextWidthAtSize(dateText, this.labelTextSize);
            this.paint.setTextSize((float)this.labelTextSize);
            this.paint.setStyle(Paint.Style.STROKE);
            int halfWidth = textWidth / 2;
            float halfWidthF = (float)halfWidth;
            // keep the date label inside the view
            if(x - halfWidthF - 5.0F < 0.0F) {
               // Example: half width 30 and x 20 gives 20 - 35 < 0, so the label center moves to
               // 35; the vertical lines were already drawn at the original x.
               x = (float)(halfWidth + 5);
            } else if(x + halfWidthF + 5.0F > (float)(this.getWidth() - paddingRight)) {
               x = (float)(this.getWidth() - paddingRight - (halfWidth + 5));
            }

            float rectTop = (float)labelTop;
            // The box starts at labelTop and is as tall as the text size plus the font's bottom
            // extent, less 3 px.
            RectF labelRect = new RectF(x - halfWidthF - 5.0F, rectTop, halfWidthF + x + 5.0F,
                  (float)(this.labelTextSize + labelTop) + this.paint.getFontMetrics().bottom - 3.0F);
            this.paint.setStyle(Paint.Style.FILL);
            this.paint.setColor(this.fillColor);
            canvas.drawRect(labelRect, this.paint);
            this.paint.setStyle(Paint.Style.STROKE);
            this.paint.setColor(this.borderColor);
            canvas.drawRect(labelRect, this.paint);
            this.paint.setColor(this.textColor);
            this.paint.setStyle(Paint.Style.FILL);
            this.paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(dateText, x, rectTop - this.paint.getFontMetrics().ascent, this.paint);
         }
      }

      canvas.restore();
   }

   public void setAverageViewHeight(int averageViewHeight) {
      this.averageViewHeight = averageViewHeight;
   }

   public void setHolder(KChartContainer holder) {
      this.holder = holder;
   }

   public void setRightDistance(int rightDistance) {
      this.rightDistance = rightDistance;
   }
}
