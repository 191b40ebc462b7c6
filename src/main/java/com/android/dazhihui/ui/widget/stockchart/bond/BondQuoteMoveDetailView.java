/*
 * Draws a fixed-height strip with two rows, buy on top and sell below: the time text at the left
 * of the top row, a coloured badge in each row, then one column per entry of the buy and sell
 * DetailDisplayData, each showing a name followed by its detail. onDraw draws only after
 * changeLookFace has set a palette, the time is non-empty, and both data sets exist and are valid.
 * It shrinks the shared paint's text size until all content fits the width, then draws the time,
 * the badges and the columns in that order with that same paint. Callers fill the data through the
 * lazy getters, and a stock, mode or type change drops both sets, so nothing is drawn until they
 * are rebuilt.
 */
package com.android.dazhihui.ui.widget.stockchart.bond;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import com.android.dazhihui.ui.model.stock.DetailDisplayData;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.util.InteractionType;
import com.android.dazhihui.util.QueryScope;

public class BondQuoteMoveDetailView<C extends ViewGroup & IBondContainer<C>> extends BaseBondView<C> {
   private static final String BUY = "报买";
   private static final String[] LABEL = new String[]{"净价", "成交量"};
   private static final String SELL = "报卖";
   private static final String TIME_MEASURE = "00:00";
   /**
    * Scratch rect for the badge, moved from the top row to the bottom row during drawLabel; like
    * path, roundRectF, size and textMeasureRect, it stays null until the first full onDraw.
    */
   private RectF backgroundRect;
   private BondMoveDetailColor colorStyle;
   private Path path;
   private RectF roundRectF;
   /**
    * Null until onDraw first gets past its guards; onDraw also uses it as the flag for allocating
    * the other scratch objects.
    */
   private BondQuoteMoveDetailViewSize size;
   /**
    * Shared output of every getTextBounds call, so each measurement must be read before the next
    * call replaces it.
    */
   private Rect textMeasureRect;
   /**
    * Drawn verbatim in the top row; onDraw skips drawing entirely when this is null or empty.
    */
   public String time = "10:14";
   private DetailDisplayData buyDisplayData;
   private DetailDisplayData sellDisplayData;

   public BondQuoteMoveDetailView(Context context) {
      super(context);
   }

   public BondQuoteMoveDetailView(Context context, AttributeSet attrs) {
      super(context, attrs);
   }

   public BondQuoteMoveDetailView(Context context, AttributeSet attrs, int defStyleAttr) {
      super(context, attrs, defStyleAttr);
   }

   // Lowers the text size until the whole row fits into the view width.
   private void autoFitTextSize(int textSize, Paint paint) {
      // getSpendWidth sets the paint to each size it tests, so the paint ends at the first size
      // that fits; if nothing down to 1 fits, the loop stops after testing 1 and the paint keeps
      // size 1. E.g. with a view width of 1000 and 1100 needed at size 39, the sizes 39, 38, ...
      // are tried until the need drops to 1000 or less.
      while(this.getSpendWidth(textSize, paint) > this.getWidth() && --textSize > 0) {
         ;
      }

   }

   /**
    * Lays the columns out in the space to the right of the time and badge block; both rows use the
    * same column index, so buy and sell entries line up vertically.
    */
   private void drawDetail(Canvas canvas, float gap, int timeWidth, Paint paint) {
      paint.setTextAlign(Align.LEFT);
      int count = this.buyDisplayData.names.length;
      int left = this.getPaddingLeft();
      left += timeWidth;
      BondQuoteMoveDetailViewSize size = this.size;
      int startX = left + size.rectLeft + size.rectWidth + size.rectRight;
      // Integer division, so leftover pixels stay unused at the right; e.g. 901 px of remaining
      // width and 2 entries give 450 px columns.
      int columnWidth = (this.getWidth() - startX - this.getPaddingRight()) / count;
      // Keeps the size chosen by autoFitTextSize, because the shrink loops below leave the paint
      // smaller and each name is reset to this size.
      float textSize = paint.getTextSize();

      for(int index = 0; index < count; ++index) {
         paint.setColor(this.buyDisplayData.nameColor);
         DetailDisplayData buyData = this.buyDisplayData;
         String name = buyData.names[index];
         String detail = buyData.details[index];
         paint.setTextSize(textSize);
         paint.getTextBounds(name, 0, name.length(), this.textMeasureRect);
         int columnX = startX + columnWidth * index;
         // The baseline centres the text in a rectHeight box that starts at gap: half the spare
         // height goes above the text bounds, then bounds.top, which is negative for glyphs above
         // the baseline, is subtracted.
         canvas.drawText(name, (float)columnX, gap + (float)(this.size.rectHeight - this.textMeasureRect.height()) / 2.0F - (float)this.textMeasureRect.top, paint);
         float nameWidth = paint.measureText(name);
         float detailX = (float)columnX;
         detailX += nameWidth + (float)this.size.textGap;
         paint.setColor(this.buyDisplayData.detailColors[index]);

         // shrink the detail text until it fits the column, but not below half the size
         for(float fitSize = textSize; paint.measureText(detail) + nameWidth + (float)(this.size.textGap * 2) > (float)columnWidth && (fitSize -= 1.0F) > textSize / 2.0F; paint.setTextSize(fitSize)) {
         }

         // The shrink loop lowers the size one unit at a time and stops before reaching half the
         // base size, so with a base of 39 the smallest size used is 20; nameWidth stays measured
         // at the base size.
         paint.getTextBounds(detail, 0, detail.length(), this.textMeasureRect);
         canvas.drawText(detail, detailX, gap + (float)(this.size.rectHeight - this.textMeasureRect.height()) / 2.0F - (float)this.textMeasureRect.top, paint);
         paint.setColor(this.sellDisplayData.nameColor);
         DetailDisplayData sellData = this.sellDisplayData;
         name = sellData.names[index];
         detail = sellData.details[index];
         paint.setTextSize(textSize);
         paint.getTextBounds(name, 0, name.length(), this.textMeasureRect);
         // The bottom row's box starts one more gap and one row height down, at 2 * gap +
         // rectHeight.
         canvas.drawText(name, (float)columnX, gap * 2.0F + (float)this.size.rectHeight + (float)(this.size.rectHeight - this.textMeasureRect.height()) / 2.0F - (float)this.textMeasureRect.top, paint);
         nameWidth = paint.measureText(name);
         detailX = (float)columnX;
         detailX += nameWidth + (float)this.size.textGap;
         paint.setColor(this.sellDisplayData.detailColors[index]);

         // Same shrink as in the buy row; sell entries are read by the buy index, so the sell data
         // needs at least as many entries as the buy data.
         for(float fitSize = textSize; paint.measureText(detail) + nameWidth + (float)(this.size.textGap * 2) > (float)columnWidth && (fitSize -= 1.0F) > textSize / 2.0F; paint.setTextSize(fitSize)) {
         }

         paint.getTextBounds(detail, 0, detail.length(), this.textMeasureRect);
         float rectHeight = (float)this.size.rectHeight;
         canvas.drawText(detail, detailX, gap * 2.0F + rectHeight + (float)(this.size.rectHeight - this.textMeasureRect.height()) / 2.0F - (float)this.textMeasureRect.top, paint);
      }

   }

   /**
    * Draws the two badges in the block between the time and the details, with buy colours on top
    * and sell colours below, and the label text centred in each badge.
    */
   private void drawLabel(Canvas canvas, float gap, int timeWidth, Paint paint) {
      paint.setTextAlign(Align.CENTER);
      paint.setStyle(Style.FILL);
      int left = timeWidth + this.getPaddingLeft();
      RectF rect = this.backgroundRect;
      BondQuoteMoveDetailViewSize size = this.size;
      left += size.rectLeft;
      rect.top = gap;
      rect.bottom = (float)size.rectHeight + gap;
      rect.left = (float)left;
      rect.right = (float)(left + size.rectWidth);
      paint.setColor(this.colorStyle.getBuyBackgroundColor());
      this.drawRoundRect(canvas, paint, this.backgroundRect, (float)this.size.radius);
      paint.setColor(this.colorStyle.getBuyTextColor());
      // The text style is set after drawRoundRect, because that method forces FILL on the paint.
      paint.setStyle(Style.FILL_AND_STROKE);
      paint.setStrokeWidth(0.0F);
      paint.getTextBounds("报买", 0, 2, this.textMeasureRect);
      canvas.drawText("报买", this.backgroundRect.centerX(), this.backgroundRect.top + (float)(this.size.rectHeight - this.textMeasureRect.height()) / 2.0F - (float)this.textMeasureRect.top, paint);
      paint.setStyle(Style.FILL);
      paint.setColor(this.colorStyle.getSellBackgroundColor());
      rect = this.backgroundRect;
      // Reuses the same rect: the sell badge starts one gap below the buy badge's bottom, that is,
      // at 2 * gap + rectHeight.
      rect.top = gap + rect.bottom;
      rect.bottom = rect.top + (float)this.size.rectHeight;
      this.drawRoundRect(canvas, paint, rect, (float)this.size.radius);
      paint.setColor(this.colorStyle.getSellTextColor());
      paint.setStyle(Style.FILL_AND_STROKE);
      paint.setStrokeWidth(0.0F);
      paint.getTextBounds("报卖", 0, 2, this.textMeasureRect);
      canvas.drawText("报卖", this.backgroundRect.centerX(), this.backgroundRect.top + (float)(this.size.rectHeight - this.textMeasureRect.height()) / 2.0F - (float)this.textMeasureRect.top, paint);
   }

   // Fills the rect with rounded top-left, top-right and bottom-right corners.
   private void drawRoundRect(Canvas canvas, Paint paint, RectF rect, float radius) {
      // path and roundRectF are shared scratch objects, so the path is cleared on every call
      // before it is rebuilt.
      this.path.reset();
      paint.setStyle(Style.FILL);
      this.path.moveTo(rect.left, rect.bottom);
      this.path.lineTo(rect.left, rect.top + radius);
      this.roundRectF.set(rect.left, rect.top, rect.left + radius * 2.0F, rect.top + radius * 2.0F);
      this.path.arcTo(this.roundRectF, 180.0F, 90.0F);
      this.path.lineTo(rect.right - radius, rect.top);
      this.roundRectF.set(rect.right - radius * 2.0F, rect.top, rect.right, rect.top + radius * 2.0F);
      this.path.arcTo(this.roundRectF, -90.0F, 90.0F);
      this.path.lineTo(rect.right, rect.bottom - radius);
      this.roundRectF.set(rect.right - radius * 2.0F, rect.bottom - radius * 2.0F, rect.right, rect.bottom);
      this.path.arcTo(this.roundRectF, 0.0F, 90.0F);
      // The bottom-left corner stays square because the path starts and ends there with straight
      // lines.
      this.path.lineTo(rect.left, rect.bottom);
      this.path.close();
      canvas.drawPath(this.path, paint);
   }

   /**
    * Draws the time only in the top row, at the left padding and centred vertically like the buy
    * badge, using whatever text size autoFitTextSize left on the paint.
    */
   private void drawTime(Canvas canvas, float gap, Paint paint) {
      paint.setTextAlign(Align.LEFT);
      paint.setStyle(Style.FILL_AND_STROKE);
      paint.setStrokeWidth(0.0F);
      paint.setColor(this.colorStyle.getDetailColor());
      String time = this.time;
      paint.getTextBounds(time, 0, time.length(), this.textMeasureRect);
      canvas.drawText(this.time, (float)this.getPaddingLeft(), gap + (float)(this.size.rectHeight - this.textMeasureRect.height()) / 2.0F - (float)this.textMeasureRect.top, paint);
   }

   /**
    * Returns the width all content needs at textSize: left padding, the width of the sample
    * "00:00", the badge block with its margins, the wider of buy and sell for each column,
    * textSpace per column, and right padding. It leaves textSize set on the paint; e.g. two
    * columns whose wider entries measure 200 and 250 add 450 + 2 * textSpace.
    */
   private int getSpendWidth(int textSize, Paint paint) {
      paint.setTextSize((float)textSize);
      int width = this.getPaddingLeft();
      paint.getTextBounds("00:00", 0, 5, this.textMeasureRect);
      width += this.textMeasureRect.width();
      BondQuoteMoveDetailViewSize size = this.size;
      width = width + size.rectLeft + size.rectWidth + size.rectRight;
      int count = this.buyDisplayData.names.length;

      for(int index = 0; index < count; ++index) {
         float buyWidth = paint.measureText(this.buyDisplayData.names[index]) + (float)this.size.textGap + paint.measureText(this.buyDisplayData.details[index]);
         float sellWidth = paint.measureText(this.sellDisplayData.names[index]) + (float)this.size.textGap + paint.measureText(this.sellDisplayData.details[index]);
         // Casting back to int after each column drops the fraction, so the total can come out
         // slightly under the float sum.
         width = (int)((float)width + Math.max(buyWidth, sellWidth));
      }

      width += this.size.textSpace * count + this.getPaddingRight();
      return width;
   }

   @Override
   public void changeLookFace(LookFace lookFace) {
      // Sets the palette onDraw depends on; until this runs, onDraw draws nothing and the getters
      // cannot build data.
      BondMoveDetailColor color = BondMoveDetailColor.getInstance(lookFace);
      this.colorStyle = color;
      if (this.buyDisplayData != null) {
         // Existing data objects are kept, but the new detail colour is passed to them through
         // clear.
         this.buyDisplayData.clear(color.getDetailColor());
      }

      if (this.sellDisplayData != null) {
         this.sellDisplayData.clear(this.colorStyle.getDetailColor());
      }

      // postInvalidate, unlike invalidate, may be called from a thread other than the UI thread.
      this.postInvalidate();
   }

   /**
    * Creates the buy set on first request from the LABEL names and the current detail colour;
    * changeLookFace must run first because this reads colorStyle. The same object is returned
    * until a stock, mode or type change drops it.
    */
   public DetailDisplayData getBuyDisplayData() {
      if (this.buyDisplayData == null) {
         this.buyDisplayData = new DetailDisplayData(LABEL, this.colorStyle.getDetailColor());
      }

      return this.buyDisplayData;
   }

   /**
    * Same lazy creation as the buy getter, for the sell row.
    */
   public DetailDisplayData getSellDisplayData() {
      if (this.sellDisplayData == null) {
         this.sellDisplayData = new DetailDisplayData(LABEL, this.colorStyle.getDetailColor());
      }

      return this.sellDisplayData;
   }

   @Override
   public void onChangeMode(QueryScope mode) {
      // Both sets are dropped before the base class is told, so onDraw draws nothing until the
      // getters rebuild them.
      this.buyDisplayData = null;
      this.sellDisplayData = null;
      super.onChangeMode(mode);
   }

   @Override
   public void onChangeStock(StockVo stock) {
      // Same reset as onChangeMode, for a stock change.
      this.buyDisplayData = null;
      this.sellDisplayData = null;
      super.onChangeStock(stock);
   }

   @Override
   public void onChangeType(InteractionType type) {
      // Same reset as onChangeMode, for a type change.
      this.buyDisplayData = null;
      this.sellDisplayData = null;
      super.onChangeType(type);
   }

   @Override
   protected void onDraw(Canvas canvas) {
      super.onDraw(canvas);
      if (this.colorStyle != null) {
         if (!TextUtils.isEmpty(this.time)) {
            DetailDisplayData data = this.buyDisplayData;
            if (data != null && !data.isInvalid()) {
               data = this.sellDisplayData;
               if (data != null && !data.isInvalid()) {
                  // paint is a base-class field; it is created here with anti-aliasing only when
                  // it is still null.
                  if (this.paint == null) {
                     this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                  }

                  // All scratch objects are created together, so a non-null size means every one
                  // of them exists.
                  if (this.size == null) {
                     this.textMeasureRect = new Rect();
                     this.backgroundRect = new RectF();
                     this.path = new Path();
                     this.roundRectF = new RectF();
                     this.size = new BondQuoteMoveDetailViewSize(this.getContext());
                  }

                  Paint paint = this.paint;
                  canvas.drawColor(this.colorStyle.getMoveBackgroundColor());
                  // This must run before drawTime and before timeWidth is measured, because it
                  // leaves the final text size on the paint.
                  this.autoFitTextSize(this.size.textSize, paint);
                  // Splits the height into two rows of rectHeight and three equal gaps above,
                  // between and below them. E.g. at density 3 the 60 dp height is 180 px and
                  // rectHeight is 54 px, so gap = (180 - 108) / 3 = 24 px.
                  float gap = ((float)this.getHeight() - (float)this.size.rectHeight * 2.0F) / 3.0F;
                  this.drawTime(canvas, gap, paint);
                  // Measures the fixed sample "00:00" rather than the real time, matching
                  // getSpendWidth, so the columns land where the fit calculation assumed.
                  paint.getTextBounds("00:00", 0, 5, this.textMeasureRect);
                  int timeWidth = this.textMeasureRect.width();
                  this.drawLabel(canvas, gap, timeWidth, paint);
                  this.drawDetail(canvas, gap, timeWidth, paint);
               }
            }
         }
      }
   }

   @Override
   protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      // Height is always 60 dp, given as an exact spec whatever the parent asks for.
      heightMeasureSpec = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60.0F, this.getResources().getDisplayMetrics());
      // Only the height is forced; the width spec passes through unchanged.
      super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(heightMeasureSpec, View.MeasureSpec.EXACTLY));
   }
}
