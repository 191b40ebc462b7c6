/*
 * Shows the details of the K-line bar selected on the chart. refreshDetail reads the selected
 * screen index from the holder's KChartContainer. It formats the bar's date, close, change,
 * percent, open, volume, amount or holding values into parallel values/valueColors arrays, then
 * invalidates. onDraw lays them out. The left column holds the date at the top, the close price
 * auto-shrunk to fit in the middle, and change and percent at the bottom. The remaining cells,
 * from values[4] on, form a grid of label: value pairs, with labels from string arrays. Theme
 * colors are reapplied on every draw. setHolder must be called before refreshDetail or onDraw.
 */
package com.android.dazhihui.ui.widget.stockchart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.android.dazhihui.AppConfig;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.model.stock.Stock3303Vo;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.util.FormatHelper;
import com.android.dazhihui.util.FormatModeManager;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.QuoteFormatter;

public class KChartDetailView extends View {
   /**
    * Space kept on each side of the first column when shrinking the price text to fit.
    */
   private int horizontalPadding;
   private int labelColor;
   private int largeTextSize;
   /**
    * Grid labels for the normal case; labels2 replaces them when the model's ccTag is 1, and
    * extLabels supplies labels for cells 10 and 11.
    */
   private String[] labels1;
   private String[] labels2;
   private String[] extLabels;
   private String[] currentLabels;
   private int mediumTextSize;
   private StockChartContainer holder;
   private Paint textPaint;
   private Rect textBounds;
   /**
    * Slots: 0 date, 1 close, 2 change, 3 percent, 4 open, 5 ratio or previous close, 6 and 7 bar
    * columns 2 and 3, 8 volume, 9 amount or holding, 10 and 11 extra volume and amount.
    */
   private String[] values;
   private int[] valueColors;
   private int valueTextSize;
   private int smallTextSize;
   private int priceColor;

   public KChartDetailView(Context context) {
      super(context);
      this.textBounds = new Rect();
      // ARGB ints; these defaults equal what applyTheme sets for any face other than WHITE.
      this.labelColor = -2302756;
      this.priceColor = -409087;
      this.initResources();
   }

   public KChartDetailView(Context context, AttributeSet attrs) {
      super(context, attrs);
      this.textBounds = new Rect();
      this.labelColor = -2302756;
      this.priceColor = -409087;
      this.initResources();
   }

   public KChartDetailView(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
      this.textBounds = new Rect();
      this.labelColor = -2302756;
      this.priceColor = -409087;
      this.initResources();
   }

   /**
    * WHITE gets dark label and price colors; every other face gets the default pair.
    */
   private void applyTheme(LookFace lookFace) {
      if(lookFace == LookFace.WHITE) {
         this.labelColor = -14540254;
         this.priceColor = -12686651;
      } else {
         this.labelColor = -2302756;
         this.priceColor = -409087;
      }
   }

   protected void onLookFaceChanged(LookFace lookFace) {
      this.applyTheme(lookFace);
   }

   // the first bar compares with its own open, later bars with the previous close
   private int getChangeColor(int index, int column) {
      int[][] kData = this.holder.getDataModel().getKData();
      if(index == 0) {
         return QuoteFormatter.diffColor(kData[index][column], kData[index][1]);
      } else {
         return QuoteFormatter.diffColor(kData[index][column], kData[index - 1][4]);
      }
   }

   /**
    * Large and medium sizes both read font13; the shared paint starts at the large size and onDraw
    * switches sizes as it goes.
    */
   private void initResources() {
      this.applyTheme(AppConfig.getInstance().getLookFace());
      this.largeTextSize = this.getResources().getDimensionPixelSize(R.dimen.font13);
      this.smallTextSize = this.getResources().getDimensionPixelSize(R.dimen.font10);
      this.mediumTextSize = this.getResources().getDimensionPixelSize(R.dimen.font13);
      this.horizontalPadding = this.getResources().getDimensionPixelSize(R.dimen.dip10);
      this.valueTextSize = this.getResources().getDimensionPixelSize(R.dimen.font35);
      this.labels1 = this.getResources().getStringArray(R.array.klinectrl_label1);
      this.labels2 = this.getResources().getStringArray(R.array.klinectrl_label2);
      this.extLabels = this.getResources().getStringArray(R.array.klinectrl_label_kc_ext);
      Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
      this.textPaint = paint;
      paint.setTextSize((float)this.largeTextSize);
   }

   /**
    * Early returns skip invalidate, so the previous values stay on screen when the index is out of
    * range or the date text is too short.
    */
   public void refreshDetail() {
      StockVo dataModel = this.holder.getDataModel();
      if(dataModel != null) {
         int ccTag = dataModel.getCCTag();
         int kLineOffset = dataModel.getKLineOffset();
         int[][] kData = dataModel.getKData();
         long[] kVolData = dataModel.getKVolData();
         long[] kAmountData = dataModel.getKAmountData();
         int decimalLen = dataModel.getmDecimalLen();
         this.currentLabels = this.labels1;
         if(ccTag == 1) {
            this.currentLabels = this.labels2;
         }

         long[][] avgPrice = this.holder.getKChartContainer().getAvgPrice();
         int screenIndex = this.holder.getKChartContainer().getScreenIndex();
         if(screenIndex != -1 && avgPrice != null && kData != null) {
            boolean isKc = Functions.isKcStatus(dataModel.getStockExtendedStatus());
            boolean isExtended = Functions.isExtendedStock(dataModel);
            // The screen position plus the model's offset gives the data index, clamped to
            // avgPrice. Example: screenIndex 10, offset 90, avgPrice length 95 gives 100, clamped
            // to 94.
            int index = screenIndex + kLineOffset;
            if(index > avgPrice.length - 1) {
               index = avgPrice.length - 1;
            }

            if(index < 0 || index >= kData.length) {
               return;
            }

            // An 8-digit yyyyMMdd value is split into yyyy-MM-dd; any other length of more than 2
            // digits is shown as is.
            String date = String.valueOf(kData[index][0]);
            if(date.length() <= 2) {
               return;
            }

            String dateText = date.length() == 8
                  ? new StringBuffer().append(date.substring(0, 4)).append("-").append(date.substring(4, 6)).append("-")
                  .append(date.substring(6, date.length())).toString() : date;
            // Period values up to 5 use formatMinuteTime instead; a result of 9 characters or
            // fewer aborts the refresh.
            if(this.holder.getKChartContainer().getKLinePeriodValue() <= 5) {
               dateText = Functions.formatMinuteTime(kData[index][0]);
               if(dateText.length() <= 9) {
                  return;
               }
            }

            // these stocks show two extra volume/amount fields
            this.values = new String[!isKc && !isExtended ? 10 : 12];
            this.valueColors = new int[!isKc && !isExtended ? 10 : 12];
            this.values[0] = dateText;

            this.valueColors[0] = this.priceColor;
            this.values[1] = NumberFormatter.formatPrice(kData[index][4], decimalLen);
            this.valueColors[1] = this.getChangeColor(index, 4);
            // The first bar has no previous close, so change and percent show "--" with color 0,
            // which is fully transparent in ARGB.
            if(index > 0) {
               this.values[2] = NumberFormatter.formatChange(kData[index][4], kData[index - 1][4], decimalLen);
               this.valueColors[2] = QuoteFormatter.diffColor(kData[index][4], kData[index - 1][4]);
            } else {
               this.values[2] = "--";
               this.valueColors[2] = 0;
            }

            if(index > 0) {
               this.values[3] = NumberFormatter.formatChangePercent(kData[index][4], kData[index - 1][4]);
               this.valueColors[3] = QuoteFormatter.diffColor(kData[index][4], kData[index - 1][4]);
            } else {
               this.values[3] = "--";
               this.valueColors[3] = 0;
            }

            this.values[4] = NumberFormatter.formatPrice(kData[index][1], decimalLen);
            this.valueColors[4] = this.getChangeColor(index, 1);
            // With ccTag 1, cell 5 is the previous close and cell 9 the holding from bar column 7.
            // Otherwise cell 5 is the ratio of volume plus base to base, with base taken from
            // element 6 of the 2939 data, and shows "--" when base is 0.
            if(ccTag == 1) {
               if(index > 0) {
                  this.values[5] = NumberFormatter.formatPrice(kData[index - 1][4], decimalLen);
               } else {
                  this.values[5] = "--";
               }

               this.valueColors[5] = this.labelColor;
               this.values[9] = Functions.formatHolding(String.valueOf(kData[index][7]));
               this.valueColors[9] = this.labelColor;
            } else {
               long base;
               if(dataModel.getmData2939() == null) {
                  base = 0L;
               } else {
                  base = NumberFormatter.toLong(dataModel.getmData2939()[6]);
               }

               if(base != 0L) {
                  this.values[5] = QuoteFormatter.formatRatioLong(kVolData[index] + base, base);
                  this.valueColors[5] = this.labelColor;
               } else {
                  this.values[5] = "--";
                  this.valueColors[5] = this.labelColor;
               }

               if(kAmountData != null && kAmountData[index] != 0L) {
                  // Appending "0000" multiplies the stored amount by 10,000 as text; for example
                  // 123 becomes "1230000" before formatting.
                  this.values[9] = Functions.formatAmount(String.valueOf(kAmountData[index]) + "0000");
               } else {
                  this.values[9] = "--";
               }

               this.valueColors[9] = this.labelColor;
            }

            this.values[6] = NumberFormatter.formatPrice(kData[index][2], decimalLen);
            this.valueColors[6] = this.getChangeColor(index, 2);
            this.values[7] = NumberFormatter.formatPrice(kData[index][3], decimalLen);
            this.valueColors[7] = this.getChangeColor(index, 3);
            // Plain amount formatting by default; KC stocks scale the volume by the model's unit
            // and extended stocks use formatCode instead.
            this.values[8] = Functions.formatAmount(String.valueOf(kVolData[index]));
            if(isKc) {
               this.values[8] = FormatModeManager.formatVolume(String.valueOf(kVolData[index] * StockVo.getUnit(dataModel)), true);
            } else if(isExtended) {
               this.values[8] = FormatHelper.formatCode(String.valueOf(kVolData[index]), true);
            }

            this.valueColors[8] = this.labelColor;
            // Cells 10 and 11 come from the per-bar item at the same index, taken from the 3303
            // data for KC stocks or the 3313 data for extended ones.
            if(isKc) {
               Stock3303Vo.Item item = dataModel.getStock3303Vo().getItem(index);
               this.values[10] = FormatModeManager.formatVolume(String.valueOf(item.getVolume()), true);
               this.valueColors[10] = this.labelColor;
               this.values[11] = Functions.formatAmount(String.valueOf(item.getAmount()));
               this.valueColors[11] = this.labelColor;
            } else if(isExtended) {
               Stock3303Vo.Item item = dataModel.getStock3313Vo().getItem(index);
               this.values[10] = FormatHelper.formatCode(String.valueOf(item.getVolume()), true);
               this.valueColors[10] = this.labelColor;
               this.values[11] = Functions.formatAmount(String.valueOf(item.getAmount()));
               this.valueColors[11] = this.labelColor;
            }
         }

         this.invalidate();
      }
   }

   /**
    * Portrait uses 2 columns and 3 or 4 rows (4 when there are 12 values). Other orientations use
    * 3 or 4 columns in 2 rows.
    */
   protected void onDraw(Canvas canvas) {
      super.onDraw(canvas);
      int screenIndex = this.holder.getKChartContainer().getScreenIndex();
      if(this.values != null && this.valueColors != null && this.currentLabels != null && screenIndex != -1) {
         this.applyTheme(AppConfig.getInstance().getLookFace());
         canvas.save();
         int contentWidth = this.getWidth() - this.getPaddingLeft() - this.getPaddingRight();
         int contentHeight = this.getHeight() - this.getPaddingTop() - this.getPaddingBottom();
         int rows = this.values.length == 12 ? 4 : 3;
         int columns;
         if(this.getResources().getConfiguration().orientation != 1) {
            if(this.values.length == 12) {
               columns = 4;
            } else {
               columns = 3;
            }

            rows = 2;
         } else {
            columns = 2;
         }

         // the first column holds date, price and change; the rest is a grid of label/value pairs
         int cellWidth = (contentWidth - this.largeTextSize) / (columns + 1);
         int paddingLeft = this.getPaddingLeft();
         // Example: contentWidth 413, largeTextSize 13, 2 columns gives cellWidth 400 / 3 = 133.
         // contentHeight 120 with 3 rows gives rowGap (120 - 39) / 4 = 20.
         int rowGap = (contentHeight - this.largeTextSize * rows) / (rows + 1);
         int topGap;
         if(this.getResources().getConfiguration().orientation != 1) {
            // Outside portrait the top gap is halved to fit the two-row layout.
            topGap = rowGap / 2;
         } else {
            topGap = rowGap;
         }

         this.textPaint.setTextSize((float)this.smallTextSize);
         this.textPaint.getTextBounds(this.values[0], 0, this.values[0].length(), this.textBounds);
         this.textPaint.setColor(this.valueColors[0]);
         int centerX = cellWidth / 2 + paddingLeft;
         // The date is centered in the first column; subtracting the negative ascent turns the top
         // coordinate into a baseline.
         canvas.drawText(this.values[0], (float)(centerX - this.textBounds.width() / 2),
               (float)(topGap / 2 + this.getPaddingTop()) - this.textPaint.getFontMetrics().ascent, this.textPaint);
         this.textPaint.setTextSize((float)this.mediumTextSize);
         this.textPaint.getTextBounds(this.values[2], 0, this.values[2].length(), this.textBounds);
         int changeWidth = this.textBounds.width();
         this.textPaint.getTextBounds(this.values[3], 0, this.values[3].length(), this.textBounds);
         int percentWidth = this.textBounds.width();
         this.textPaint.setColor(this.valueColors[2]);
         // Change and percent form one centered pair with a gap of mediumTextSize px. Percent
         // starts at centerX + (changeWidth - percentWidth + gap) / 2, which is exactly the change
         // start plus changeWidth plus the gap.
         canvas.drawText(this.values[2], (float)(centerX - (changeWidth + percentWidth + this.mediumTextSize) / 2),
               (float)(this.getHeight() - this.getPaddingBottom() - this.mediumTextSize) - this.textPaint.getFontMetrics().ascent, this.textPaint);
         this.textPaint.setColor(this.valueColors[3]);
         canvas.drawText(this.values[3], (float)((changeWidth - percentWidth + this.mediumTextSize) / 2 + centerX),
               (float)(this.getHeight() - this.getPaddingBottom() - this.mediumTextSize) - this.textPaint.getFontMetrics().ascent, this.textPaint);
         int priceTextSize = this.valueTextSize;
         this.textPaint.setTextSize((float)priceTextSize);
         this.textPaint.getTextBounds(this.values[1], 0, this.values[1].length(), this.textBounds);
         // shrink the price text until it fits into its cell
         while((contentHeight - topGap * 2 - this.smallTextSize - this.mediumTextSize - topGap < this.textBounds.height()
               || this.textBounds.width() >= cellWidth - this.horizontalPadding * 2) && priceTextSize > 1) {
            // Shrinks one pixel at a time, never below 1. The height available is contentHeight
            // minus three top gaps and the date and change text sizes.
            int size = --priceTextSize;
            this.textPaint.setTextSize((float)size);
            this.textPaint.getTextBounds(this.values[1], 0, this.values[1].length(), this.textBounds);
         }

         this.textPaint.setColor(this.valueColors[1]);
         // The price sits roughly at the vertical middle, nudged up by half the size difference
         // between the change and date text.
         canvas.drawText(this.values[1], (float)(centerX - this.textBounds.width() / 2),
               (float)(this.getPaddingTop() + contentHeight / 2 - priceTextSize / 2 - (this.mediumTextSize - this.smallTextSize) / 2)
               - this.textPaint.getFontMetrics().ascent, this.textPaint);
         int x = paddingLeft + cellWidth;
         int y = this.getPaddingTop() + rowGap;
         this.textPaint.setTextSize((float)this.largeTextSize);
         if(this.values.length == 12) {
            // With 12 values, rows after the first are spaced with a gap computed for four rows;
            // the first row keeps the earlier gap.
            rowGap = (contentHeight - this.largeTextSize * 4) / 5;
         }

         // Cell numbers start at 0 for values[4], and a new row starts every `columns` cells. With
         // 2 columns, values 4 and 5 share the first row and 6 and 7 the second.
         for(int index = 4; index < this.values.length; index++) {
            if(this.values[index] == null) {
               // Slots left unset by refreshDetail are drawn as empty text.
               this.values[index] = "";
            }

            int cell = index - 4;
            if(cell > 0 && cell % columns == 0) {
               x = this.getPaddingLeft() + cellWidth;
               y += this.largeTextSize + rowGap;
            }

            this.textPaint.setColor(this.labelColor);
            String label;
            // Slots past the current label array use extLabels shifted by 10; for instance, with 6
            // current labels, slot 10 takes extLabels[0].
            if(index >= this.currentLabels.length + 4) {
               label = this.extLabels[index - 10] + ":";
            } else {
               label = this.currentLabels[cell] + ":";
            }

            float top = (float)y;
            canvas.drawText(label, (float)x, top - this.textPaint.getFontMetrics().ascent, this.textPaint);
            this.textPaint.getTextBounds(label, 0, label.length(), this.textBounds);
            this.textPaint.setColor(this.valueColors[index]);
            // The value starts 5 px after the measured width of its label.
            canvas.drawText(this.values[index], (float)(this.textBounds.width() + x + 5), top - this.textPaint.getFontMetrics().ascent, this.textPaint);
            x += cellWidth;
         }

         canvas.restore();
      }
   }

   public void setHolder(StockChartContainer holder) {
      this.holder = holder;
   }
}
