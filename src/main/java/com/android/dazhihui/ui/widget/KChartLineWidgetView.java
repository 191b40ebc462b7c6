/*
 * Draws a candlestick-style price chart with moving-average lines, a one-row average legend and
 * five price labels, from rows of int prices where columns 1 to 4 are drawn and column 4 feeds the
 * averages. setData stores the rows, builds the averages in calculateMa, picks the newest window
 * of bars and calls computePriceRange, which sets maxPrice, minPrice and fontSize for that window
 * and requests a redraw. onDraw then draws the grid and, when rows exist, the legend, axis labels,
 * candles and average lines, all mapped through toY against that shared range. visibleCount
 * follows from width and barStep, so startIndex and the range must be recomputed when either
 * changes, as onSizeChanged, setBarStep and setStartIndex do.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import com.android.dazhihui.AppConfig;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.stockchart.NumberFormatter;
import com.android.dazhihui.util.DrawUtils;
import com.android.dazhihui.util.QuoteFormatter;

import java.lang.reflect.Array;

public class KChartLineWidgetView extends View {
   private int bgLineColor;
   private int topMargin;
   private int bottomMargin;
   private int gridGap;
   private int rightDistance;
   /**
    * Horizontal pixels per bar; the candle body is this minus one dp.
    */
   private int barStep;
   /**
    * Number of bars that fit between the left padding and the right label column.
    */
   private int visibleCount;
   private int defaultFontSize;
   private int fontSize;
   private float dip6;
   private float dp1;
   private int labelGap;
   private int dateTextColor;
   private int[][] klineData;
   // moving averages at ten times the price scale, indexed [bar][period]
   private long[][] maValues;
   /**
    * Leftmost drawn bar; visible bars run from here to startIndex + visibleCount, cut at the data
    * length.
    */
   private int startIndex;
   /**
    * Price range of the visible window, set by computePriceRange; these starting values mean
    * nothing has been scanned yet.
    */
   private long maxPrice = -2147483648L;
   private long minPrice = 2147483647L;
   private Rect textBounds = new Rect();
   /**
    * Average periods in legend and line order; getRequestKDataLen reads the last entry as the
    * longest period.
    */
   private int[] maPeriods = new int[]{5, 10, 20, 30};
   /**
    * Colours matched by index to maPeriods and overwritten by applyTheme; entry 0 also colours the
    * legend title.
    */
   private int[] maColors = new int[]{-1, -409087, -65281, -16711936};
   private int upColor = -1369560;
   private int downColor = -11753174;
   private int axisTextColor = -5127978;
   /**
    * Decimal count handed to NumberFormatter for every price label.
    */
   private int decimalDigits = 2;
   private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

   public KChartLineWidgetView(Context context) {
      this(context, (AttributeSet)null, 0);
   }

   public KChartLineWidgetView(Context context, AttributeSet attrs) {
      this(context, attrs, 0);
   }

   public KChartLineWidgetView(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
      this.initDimens();
   }

   /**
    * Sets grid, label, candle and average colours for the WHITE look and for any other look; a
    * redraw must follow, as setTheme does.
    */
   private void applyTheme(LookFace lookFace) {
      if(lookFace == LookFace.WHITE) {
         this.bgLineColor = this.getResources().getColor(R.color.minute_bg_line_color_white);
         this.dateTextColor = -30720;
         this.upColor = -1900544;
         this.downColor = -14901175;
         this.axisTextColor = -13421773;
         this.maColors[0] = -13421773;
         this.maColors[1] = -1604334;
         this.maColors[2] = -13727002;
         this.maColors[3] = -3397226;
      } else {
         this.dateTextColor = -409087;
         this.bgLineColor = this.getResources().getColor(R.color.minute_bg_line_color);
         this.upColor = -2409662;
         this.downColor = -16608458;
         this.axisTextColor = -5127978;
         this.maColors[0] = -1;
         this.maColors[1] = -409087;
         this.maColors[2] = -65281;
         this.maColors[3] = -16711936;
      }

   }

   /**
    * Keeps one running sum per period over column 4, adding the new bar and dropping the one
    * leaving the window; once the window is full the stored average is ten times the mean, and
    * earlier bars keep 0. Example: period 5 over 100, 102, 104, 106, 108 gives sum 520 at bar 4
    * and stores 520 × 10 / 5 = 1040.
    */
   private void calculateMa(int[][] data) {
      int barCount = data.length;
      int periodCount = this.maPeriods.length;
      int[] dimensions = new int[2];
      dimensions[1] = periodCount;
      dimensions[0] = barCount;
      this.maValues = (long[][])Array.newInstance(Long.TYPE, dimensions);

      for(int periodIndex = 0; periodIndex < this.maPeriods.length; ++periodIndex) {
         long sum = 0L;

         for(int bar = 0; bar < data.length; ++bar) {
            if(bar >= this.maPeriods[periodIndex]) {
               sum -= (long)data[bar - this.maPeriods[periodIndex]][4];
            }

            sum += (long)data[bar][4];
            if(bar >= this.maPeriods[periodIndex] - 1) {
               this.maValues[bar][periodIndex] = sum * 10L / (long)Math.min(bar + 1, this.maPeriods[periodIndex]);
            }
         }
      }

   }

   /**
    * Example: width 400, no padding, rightDistance 90, barStep 12 → (400 − 90) / 12 = 25 bars.
    */
   private void computeVisibleCount(int width) {
      width -= this.getPaddingLeft() + this.getPaddingRight();
      this.visibleCount = (width - this.rightDistance) / this.barStep;
   }

   /**
    * Draws each visible bar, then marks the lowest and highest prices in view with a short leader
    * line and a label. left is the bare left padding while top, right and bottom already include
    * margins; a bar's x is left + (index − startIndex) × barStep.
    */
   private void drawCandles(int left, int top, int right, int bottom, Canvas canvas) {
      canvas.save();
      int chartWidth = this.getWidth() - left - right;
      int chartHeight = this.getHeight() - top - bottom;
      // Example: barStep 4 px and dp1 2 px give a 2 px body; a 2 px step would also be raised to
      // the 2 px minimum.
      float bodyWidth = (float)this.barStep - this.dp1;
      if(bodyWidth < this.dp1) {
         bodyWidth = this.dp1;
      }

      float halfBody = bodyWidth / 2.0F;
      // With the gap option the clip reaches gridGap + bottomMargin past the top and bottom of the
      // price area, so marks and labels just outside it stay visible.
      if(AppConfig.getInstance().isChartGapEnabled()) {
         canvas.clipRect(left, top - this.gridGap - this.bottomMargin, this.getWidth() - right, this.getHeight() - bottom + this.gridGap + this.bottomMargin);
      } else {
         canvas.clipRect(left, top, this.getWidth() - right, this.getHeight() - bottom);
      }

      int end;
      int[][] data = this.klineData;
      if(this.visibleCount + this.startIndex > data.length) {
         end = data.length;
      } else {
         end = this.visibleCount + this.startIndex;
      }

      // [0] lowest and [1] highest price in view, each as price, x, y
      int[][] extremes = (int[][])Array.newInstance(Integer.TYPE, new int[]{2, 3});
      int labelSize = (int)this.dip6;
      this.paint.setTextSize((float)(labelSize + 4));
      this.paint.setStrokeWidth(this.dp1);
      this.paint.setTextAlign(Align.CENTER);

      for(int index = this.startIndex; index < end; ++index) {
         int x = (index - this.startIndex) * this.barStep + left;
         boolean rising;
         // A bar rises when column 1 is below column 4; when they are equal it rises if column 4
         // is at least the previous bar's column 4.
         if(this.klineData[index][1] < this.klineData[index][4]) {
            rising = true;
         } else {
            rising = false;
         }

         if(index > 0) {
            data = this.klineData;
            if(data[index][1] == data[index][4]) {
               if(data[index][4] >= data[index - 1][4]) {
                  rising = true;
               } else {
                  rising = false;
               }
            }
         }

         int color;
         if(rising) {
            color = this.upColor;
         } else {
            color = this.downColor;
         }

         this.paint.setColor(color);
         int[] ys = new int[4];

         // ys[0..3] are the y positions of columns 1 to 4, measured from minPrice, so minPrice
         // lands on the bottom row and maxPrice on the top.
         for(int i = 0; i < 4; ++i) {
            int price = this.klineData[index][i + 1];
            long lowest = this.minPrice;
            ys[i] = this.toY((long)price - lowest, this.maxPrice - lowest, top, chartHeight);
         }

         // Wicks run from column 1 to column 3 and from column 2 to column 4; a bar whose column 1
         // is 0 gets none.
         if(this.klineData[index][1] != 0) {
            canvas.drawLine((float)x + halfBody, (float)ys[0], (float)x + halfBody, (float)ys[2], this.paint);
            canvas.drawLine((float)x + halfBody, (float)ys[1], (float)x + halfBody, (float)ys[3], this.paint);
         }

         // A stored 0 counts as unset, and with >= and <= a later bar with an equal price takes
         // over the mark.
         if(extremes[0][0] == 0 || extremes[0][0] >= this.klineData[index][3]) {
            extremes[0][0] = this.klineData[index][3];
            extremes[0][1] = (int)((float)x + halfBody);
            extremes[0][2] = ys[2];
         }

         if(extremes[1][0] == 0 || extremes[1][0] <= this.klineData[index][2]) {
            extremes[1][0] = this.klineData[index][2];
            extremes[1][1] = (int)((float)x + halfBody);
            extremes[1][2] = ys[1];
         }

         // Rising bodies are outlined between the y of columns 4 and 1, at least 1 px tall and
         // pulled in 1 px at the sides; a body no wider than one dp is filled instead.
         if(rising) {
            int bodyHeight = 1;
            int difference = ys[0] - ys[3];
            if(difference != 0) {
               bodyHeight = difference;
            }

            this.paint.setColor(color);
            float insetLeft = 0.0F;
            float insetRight;
            if(bodyWidth <= this.dp1) {
               this.paint.setStyle(Style.FILL);
               insetRight = 0.0F;
            } else {
               insetRight = 1.0F;
               if(bodyWidth - 1.0F > 0.0F) {
                  insetLeft = 1.0F;
               } else {
                  insetRight = 0.0F;
               }

               this.paint.setStyle(Style.STROKE);
            }

            canvas.drawRect(insetLeft + (float)x, (float)ys[3], (float)x + bodyWidth - insetRight, (float)(ys[3] + bodyHeight), this.paint);
            this.paint.setStyle(Style.FILL);
         } else {
            // Falling bodies are filled from column 1 down to one pixel past column 4.
            this.paint.setColor(color);
            this.paint.setStyle(Style.FILL);
            canvas.drawRect((float)x, (float)ys[0], (float)x + bodyWidth, (float)(ys[3] + 1), this.paint);
         }
      }

      this.paint.setStyle(Style.FILL);
      int markerLength = (int)this.getResources().getDimension(R.dimen.dip15);
      String label = NumberFormatter.format(extremes[0][0], this.decimalDigits);
      this.paint.setTextSize((float)this.fontSize);
      this.paint.getTextBounds(label, 0, label.length(), this.textBounds);
      int labelWidth = this.textBounds.width();
      this.paint.setColor(this.dateTextColor);
      int textSize = this.fontSize;
      // The label goes right of its mark when mark x + leader + text width stays under chartWidth,
      // else left with right alignment; the low label sits above its point, the high label below.
      // Example: mark at 300, leader 15, text 40 in a 340 px chart → 355 is not under 340, so it
      // goes left.
      if(labelWidth + markerLength + extremes[0][1] < chartWidth) {
         canvas.drawLine((float)extremes[0][1], (float)extremes[0][2], (float)(extremes[0][1] + markerLength), (float)(extremes[0][2] - textSize / 2), this.paint);
         this.paint.setTextAlign(Align.LEFT);
         canvas.drawText(label, (float)(extremes[0][1] + markerLength), (float)extremes[0][2] - (float)textSize - this.paint.getFontMetrics().ascent, this.paint);
      } else {
         canvas.drawLine((float)extremes[0][1], (float)extremes[0][2], (float)(extremes[0][1] - markerLength), (float)(extremes[0][2] - textSize / 2), this.paint);
         this.paint.setTextAlign(Align.RIGHT);
         canvas.drawText(label, (float)(extremes[0][1] - markerLength), (float)extremes[0][2] - (float)textSize - this.paint.getFontMetrics().ascent, this.paint);
      }

      label = NumberFormatter.format(extremes[1][0], this.decimalDigits);
      this.paint.getTextBounds(label, 0, label.length(), this.textBounds);
      labelWidth = this.textBounds.width();
      if(labelWidth + markerLength + extremes[1][1] < chartWidth) {
         canvas.drawLine((float)extremes[1][1], (float)extremes[1][2], (float)(extremes[1][1] + markerLength), (float)(extremes[1][2] + textSize / 2), this.paint);
         this.paint.setTextAlign(Align.LEFT);
         canvas.drawText(label, (float)(markerLength + extremes[1][1]), (float)extremes[1][2] + 1.0F - this.paint.getFontMetrics().ascent, this.paint);
      } else {
         canvas.drawLine((float)extremes[1][1], (float)extremes[1][2], (float)(extremes[1][1] - markerLength), (float)(extremes[1][2] + textSize / 2), this.paint);
         this.paint.setTextAlign(Align.RIGHT);
         canvas.drawText(label, (float)(extremes[1][1] - markerLength), (float)extremes[1][2] + 1.0F - this.paint.getFontMetrics().ascent, this.paint);
      }

      canvas.restore();
   }

   /**
    * Draws a border rectangle inset one pixel inside the padding, then three dashed lines that
    * split the price area into four rows; the stroke width is restored since every draw method
    * shares this paint.
    */
   private void drawGrid(Canvas canvas) {
      int width = this.getWidth();
      int height = this.getHeight();
      int paddingTop = this.getPaddingTop();
      int paddingLeft = this.getPaddingLeft();
      int paddingRight = this.getPaddingRight();
      int paddingBottom = this.getPaddingBottom();
      canvas.save();
      this.paint.setColor(this.bgLineColor);
      this.paint.setStyle(Style.STROKE);
      float oldStrokeWidth = this.paint.getStrokeWidth();
      this.paint.setStrokeWidth((float)this.getResources().getDimensionPixelSize(R.dimen.stock_chart_line_width));
      int right = width - paddingRight;
      canvas.drawRect((float)(paddingLeft + 1), (float)(paddingTop + 1), (float)(right - 1), (float)(height - paddingBottom - 1), this.paint);
      this.paint.setStrokeWidth((float)this.getResources().getDimensionPixelSize(R.dimen.dip1));
      // Example: height 200, margins 24 and 4, no padding → rows of (200 − 28) / 4 = 43 px; the
      // gap option also takes out two gridGaps and moves each line down one gridGap.
      int defaultRowHeight = (height - this.topMargin - this.bottomMargin - paddingTop - paddingBottom) / 4;
      int rowHeight = defaultRowHeight;
      if(AppConfig.getInstance().isChartGapEnabled()) {
         rowHeight = (height - this.topMargin - this.gridGap * 2 - this.bottomMargin - paddingTop - paddingBottom) / 4;
      }

      for(int row = 1; row <= 3; ++row) {
         int defaultY = this.topMargin + paddingTop + rowHeight * row;
         int y = defaultY;
         if(AppConfig.getInstance().isChartGapEnabled()) {
            y = this.topMargin + paddingTop + this.gridGap + rowHeight * row;
         }

         // dashed horizontal line
         for(int x = paddingLeft + 6; x < right - this.rightDistance; x += 6) {
            float lineY = (float)y;
            // Each dash is 2 px long, one starts every 6 px, and they stop before the right label
            // column.
            canvas.drawLine((float)x, lineY, (float)(x + 2), lineY, this.paint);
         }
      }

      this.paint.setStrokeWidth(oldStrokeWidth);
      canvas.restore();
   }

   /**
    * Writes "MA" and one "period:value" entry per average from the newest bar, in one row inside
    * the top margin; nothing is drawn without averages.
    */
   private void drawMaLegend(Canvas canvas) {
      long[][] values = this.maValues;
      if(values != null && values.length != 0) {
         int lastIndex = values.length - 1;
         long[] lastValues = values[lastIndex];
         int availableWidth = this.getWidth() - this.getPaddingLeft() - this.getPaddingRight();
         int periodCount = this.maPeriods.length;
         int textSize = this.fontSize;
         this.paint.setStyle(Style.FILL);
         this.paint.setTextSize((float)textSize);
         this.paint.getTextBounds("MA", 0, 2, this.textBounds);
         int titleWidth = this.textBounds.width();
         long maxValue = lastValues[0];
         int valueCount = lastValues.length;

         // The largest value builds a sample entry whose width stands for every entry when fitting
         // the row.
         for(int i = 0; i < valueCount; ++i) {
            long value = lastValues[i];
            if(maxValue < value) {
               maxValue = value;
            }
         }

         // The sample pairs the two-digit label "20:" with the largest value; the loop below
         // shrinks only the local textSize, so fontSize stays as it is for the other parts.
         StringBuffer sample = new StringBuffer();
         sample.append("20:" + NumberFormatter.format((int)QuoteFormatter.roundByTenth(maxValue), this.decimalDigits));
         this.paint.getTextBounds(sample.toString(), 0, sample.length(), this.textBounds);
         int sampleWidth = this.textBounds.width();

         // shrink the text until all entries fit in one row
         while((sampleWidth + this.labelGap) * periodCount >= availableWidth - titleWidth - this.labelGap && textSize > 2) {
            textSize -= 2;
            this.paint.setTextSize((float)textSize);
            this.paint.getTextBounds(sample.toString(), 0, sample.length(), this.textBounds);
            sampleWidth = this.textBounds.width();
         }

         this.paint.setTextAlign(Align.LEFT);
         this.paint.setColor(this.maColors[0]);
         int x = this.labelGap + this.getPaddingLeft();
         // The shift covers the whole difference, centring the text in the top margin: topMargin
         // 24 and size 16 give (24 − 2 − 16) >> 1 = 3.
         float textTop = (float)(this.topMargin - 2 - textSize >> 1);
         canvas.drawText("MA", (float)x, textTop - this.paint.getFontMetrics().ascent, this.paint);
         x += this.labelGap + titleWidth;

         for(int index = 0; index < periodCount; ++index) {
            StringBuffer entry = new StringBuffer();
            // A period longer than the bar count shows "--", as its stored average is still 0.
            if(lastIndex + 1 < this.maPeriods[index]) {
               entry.append(this.maPeriods[index] + ":--");
            } else {
               entry.append(this.maPeriods[index] + ":" + NumberFormatter.format((int)QuoteFormatter.roundByTenth(lastValues[index]), this.decimalDigits));
            }

            this.paint.setColor(this.maColors[index]);
            canvas.drawText(entry.toString(), (float)x, textTop - this.paint.getFontMetrics().ascent, this.paint);
            this.paint.getTextBounds(entry.toString(), 0, entry.length(), this.textBounds);
            x += this.labelGap + this.textBounds.width();
         }

      }
   }

   /**
    * Joins each period's averages through the bar centres, clipped to the price area; averages are
    * ten times the price, so minPrice and the range are scaled by ten before toY.
    */
   private void drawMaLines(int left, int top, int right, int bottom, Canvas canvas) {
      int[] periods = this.maPeriods;
      int[] colors = this.maColors;
      int chartHeight = this.getHeight() - top - bottom;
      if(this.maValues == null) {
         return;
      } else {
         canvas.save();
         canvas.clipRect(left, top, this.getWidth() - right, this.getHeight() - bottom);
         this.paint.setStrokeWidth(this.dp1);
         this.paint.setStyle(Style.FILL);

         for(int periodIndex = 0; periodIndex < periods.length; ++periodIndex) {
            int[][] data = this.klineData;
            // A period longer than the data is skipped; firstIndex is the first visible bar whose
            // average is filled.
            if(data.length >= periods[periodIndex]) {
               this.paint.setColor(colors[periodIndex]);
               int firstIndex = Math.max(this.startIndex, periods[periodIndex] - 1);
               long[][] values = this.maValues;
               if(firstIndex >= values.length) {
                  break;
               }

               // The first segment starts and ends at one point, so each later step draws from the
               // previous centre.
               float lastX = (float)((firstIndex - this.startIndex) * this.barStep + this.barStep / 2 + left);
               long firstValue = values[firstIndex][periodIndex];
               long lowest = this.minPrice;
               int lastY = this.toY(firstValue - 10L * lowest, (this.maxPrice - lowest) * 10L, top, chartHeight);
               int end = this.visibleCount;
               int start = this.startIndex;
               if(end + start > data.length) {
                  end = data.length;
               } else {
                  end = end + start;
               }

               for(int index = firstIndex; index < end; ++index) {
                  values = this.maValues;
                  if(index >= values.length) {
                     break;
                  }

                  float x = (float)((index - this.startIndex) * this.barStep + this.barStep / 2 + left);
                  long value = values[index][periodIndex];
                  long currentLowest = this.minPrice;
                  int y = this.toY(value - 10L * currentLowest, (this.maxPrice - currentLowest) * 10L, top, chartHeight);
                  canvas.drawLine(lastX, (float)lastY, x, (float)y, this.paint);
                  lastX = x;
                  lastY = y;
               }
            }
         }

         canvas.restore();
      }
   }

   /**
    * Writes five right-aligned prices at the right edge, from maxPrice down to minPrice in
    * quarters: 1200 and 1000 give 1200, 1150, 1100, 1050, 1000.
    */
   private void drawYAxis(int top, int bottom, Canvas canvas) {
      canvas.save();
      this.paint.setTextAlign(Align.RIGHT);
      this.paint.setColor(this.axisTextColor);
      this.paint.setTextSize((float)this.fontSize);
      this.paint.setStyle(Style.FILL);
      float ascent = this.paint.getFontMetrics().ascent;
      this.paint.getTextBounds("1234567890", 0, 10, this.textBounds);
      int textHeight = this.textBounds.height();
      int rowHeight = (this.getHeight() - 2 - top - bottom) / 4;

      for(int row = 0; row < 5; ++row) {
         long highest = this.maxPrice;
         long lowest = this.minPrice;
         String label = NumberFormatter.format((int)(highest - (highest - lowest) * (long)row / 4L), this.decimalDigits);
         int y;
         // The top label hangs below the top edge, the bottom one sits just above the bottom edge,
         // and the middle three are centred on the quarter lines.
         if(row == 0) {
            y = top + 1;
         } else if(row == 4) {
            y = this.getHeight() - bottom - textHeight - 1;
         } else {
            y = rowHeight * row + top - textHeight / 2;
         }

         canvas.drawText(label, (float)(this.getWidth() - 1), (float)y - ascent, this.paint);
      }

      canvas.restore();
   }

   /**
    * With both arrays gone onDraw shows only the grid.
    */
   public void clearData() {
      this.klineData = null;
      this.maValues = null;
      this.postInvalidate();
   }

   /**
    * Bars to request: visible count plus the longest period, so the first visible bar gets a full
    * average, capped at 150; e.g. 60 visible → 90, 130 visible → 150, and 150 before the width is
    * known.
    */
   public int getRequestKDataLen() {
      int length = 150;
      if(this.visibleCount > 0) {
         int count = this.visibleCount;
         int[] periods = this.maPeriods;
         if(count + periods[3] < 150) {
            length = count + periods[3];
         }
      }

      return length;
   }

   /**
    * Loads theme colours and pixel sizes from resources, puts the view on a software layer and
    * converts 6 dp and 1 dp to pixels.
    */
   private void initDimens() {
      this.applyTheme(AppConfig.getInstance().getLookFace());
      this.paint.setAntiAlias(true);
      this.topMargin = this.getResources().getDimensionPixelSize(R.dimen.dip12);
      this.bottomMargin = this.getResources().getDimensionPixelSize(R.dimen.dip2);
      this.gridGap = this.getResources().getDimensionPixelSize(R.dimen.dip5);
      this.rightDistance = this.getResources().getDimensionPixelSize(R.dimen.dip30);
      this.labelGap = this.getResources().getDimensionPixelOffset(R.dimen.dip2);
      this.defaultFontSize = this.getResources().getDimensionPixelSize(R.dimen.font8);
      this.fontSize = this.defaultFontSize;
      this.barStep = this.getResources().getDimensionPixelSize(R.dimen.dip4);
      this.setLayerType(1, (Paint)null);
      DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();
      this.dip6 = TypedValue.applyDimension(1, 6.0F, displayMetrics);
      this.dp1 = TypedValue.applyDimension(1, 1.0F, displayMetrics);
   }

   @Override
   protected void onDraw(Canvas canvas) {
      super.onDraw(canvas);
      this.drawGrid(canvas);
      int[][] data = this.klineData;
      if(data != null) {
         if(data.length > 0) {
            // top, bottom and right add margins and the right label column to the padding,
            // bounding the price area the draw methods share.
            canvas.save();
            int width = this.getWidth();
            int height = this.getHeight();
            int paddingTop = this.getPaddingTop();
            int paddingLeft = this.getPaddingLeft();
            canvas.clipRect(paddingLeft, paddingTop, width - this.getPaddingRight(), height - this.getPaddingBottom());
            int top = this.getPaddingTop() + this.topMargin;
            int bottom = this.getPaddingBottom() + this.bottomMargin;
            int right = this.getPaddingRight() + this.rightDistance;
            this.drawMaLegend(canvas);
            this.drawYAxis(top, bottom, canvas);
            this.drawCandles(paddingLeft, top, right, bottom, canvas);
            this.drawMaLines(paddingLeft, top, right, bottom, canvas);
            canvas.restore();
         }
      }
   }

   /**
    * Only a real width change recomputes the visible count and jumps to the newest bars;
    * setStartIndex clamps and recomputes the range.
    */
   @Override
   protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
      super.onSizeChanged(width, height, oldWidth, oldHeight);
      if(width != 0) {
         if(width != oldWidth) {
            this.computeVisibleCount(width);
            this.setStartIndex(this.klineData == null ? 0 : this.klineData.length - this.visibleCount);
         }
      }
   }

   /**
    * data must not be null, since calculateMa reads its length; the array itself is kept and
    * computePriceRange writes into it.
    */
   public void setData(int[][] data, int decimalDigits) {
      this.klineData = data;
      this.decimalDigits = decimalDigits;
      this.calculateMa(data);
      // Shows the newest bars: 200 rows with 50 visible start at 150.
      this.startIndex = Math.max(0, this.klineData.length - this.visibleCount);
      this.computePriceRange();
   }

   public int getVisibleCount() {
      return this.visibleCount;
   }

   public int getStartIndex() {
      return this.startIndex;
   }

   /** The first bar shown, kept within the data so that a full screen stays in view. */
   public void setStartIndex(int start) {
      // Example: 200 bars and 50 visible turn 180 into 150 and −5 into 0.
      int length = this.klineData == null ? 0 : this.klineData.length;
      this.startIndex = Math.max(0, Math.min(start, length - this.visibleCount));
      this.computePriceRange();
   }

   public int getBarStep() {
      return this.barStep;
   }

   /** Bar width in pixels; the newest bars stay in view. */
   public void setBarStep(int step) {
      this.barStep = step;
      // Before layout the width is 0 and the old visible count stays.
      if(this.getWidth() != 0) {
         this.computeVisibleCount(this.getWidth());
      }
      this.setStartIndex(this.klineData == null ? 0 : this.klineData.length - this.visibleCount);
   }

   public long getMaxPrice() {
      return this.maxPrice;
   }

   public long getMinPrice() {
      return this.minPrice;
   }

   public long[][] getMaValues() {
      return this.maValues;
   }

   /**
    * Only stored; the visible count picks it up the next time computeVisibleCount runs.
    */
   public void setRightDistance(int rightDistance) {
      this.rightDistance = rightDistance;
   }

   public void setTheme(LookFace lookFace) {
      this.applyTheme(lookFace);
      this.postInvalidate();
   }

   // maps a value within [0, range] to a y position, larger values higher up
   private int toY(long value, long range, int top, int height) {
      // Example: height 101, range 200, value 50 → 100 − 50 × 100 / 200 = 75, so y = top + 75;
      // value 0 gives top + 100. range must not be 0.
      long maxOffset = (long)(height - 1);
      return (int)(maxOffset - value * maxOffset / range) + top;
   }

   /**
    * Scans the visible bars for the highest column 2 and lowest column 3, widened by each bar's
    * averages divided back by ten, then fits the axis font and requests a redraw.
    */
   public void computePriceRange() {
      this.maxPrice = -2147483648L;
      this.minPrice = 2147483647L;
      if(this.klineData == null) {
         this.invalidate();
      } else {
         int start = this.startIndex;
         int count = this.visibleCount;
         int[][] data = this.klineData;
         int end;
         if(start + count > data.length) {
            end = data.length;
         } else {
            end = this.startIndex + this.visibleCount;
         }

         for(int index = this.startIndex; index < end; ++index) {
            if(this.klineData[index][2] > this.maxPrice) {
               this.maxPrice = (long)this.klineData[index][2];
            }

            if(this.klineData[index][3] < this.minPrice) {
               this.minPrice = (long)this.klineData[index][3];
            }

            // A zero column 2 is replaced by column 4 in the data array itself, after the
            // comparison above.
            if(this.klineData[index][2] == 0) {
               this.klineData[index][2] = this.klineData[index][4];
            }

            if(this.maValues != null) {
               if(index < this.maValues.length) {
                  for(int periodIndex = 0; periodIndex < this.maValues[0].length; ++periodIndex) {
                     if(this.maxPrice < this.maValues[index][periodIndex] / 10L) {
                        this.maxPrice = this.maValues[index][periodIndex] / 10L;
                     }

                     // Zero averages belong to bars before their period is full, so they are left
                     // out of the minimum.
                     if(this.minPrice > this.maValues[index][periodIndex] / 10L && this.maValues[index][periodIndex] != 0L) {
                        this.minPrice = this.maValues[index][periodIndex] / 10L;
                     }
                  }
               }
            }
         }

         // A span under 4 is widened downwards, keeping the range given to toY at least 4: max
         // 1000 and min 998 give min 996.
         if(this.maxPrice - this.minPrice < 4L) {
            this.minPrice = this.maxPrice - 4L;
         }

         // Example: default 24 sets a floor of 16; because of the pre-decrement, a price that
         // never fits ends at size 15.
         this.fontSize = this.defaultFontSize;
         // shrink the axis font until the top price fits, down to two thirds of the default
         while(DrawUtils.getTextWidthAtSize(String.valueOf(this.maxPrice), this.fontSize) > this.rightDistance - this.barStep / 2 && --this.fontSize >= this.defaultFontSize * 2 / 3) {
         }

         this.invalidate();
      }
   }
}
