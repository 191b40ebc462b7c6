/*
 * Draws a one-row strip of label and value pairs for the deal move line, taking its text and
 * colours from a DetailDisplayData model that is built on demand. getDisplayData builds that model
 * from the container's deal type: ALL and MATCH get the four-label set and every other type gets
 * the three-label set. Mode, stock and type changes drop the model so that it is rebuilt next
 * time, and onDraw draws nothing until a model exists. changeLookFace must run before
 * getDisplayData, because the colour style it sets is used to build the model.
 */
package com.android.dazhihui.ui.widget.stockchart.bond;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.model.stock.DetailDisplayData;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.util.CanvasTextUtil;
import com.android.dazhihui.util.InteractionType;
import com.android.dazhihui.util.QueryScope;

public class BondDealMoveDetailView<C extends ViewGroup & IBondContainer<C>> extends BaseBondView<C> {
    private static final String[] LABEL = new String[]{"时间", "净价", "成交量", "均价"};
    private static final String[] LABEL2 = new String[]{"时间", "净价", "成交量"};
    private BondMoveDetailColor colorStyle;
    private DetailDisplayData displayData;
    private BondDealMoveDetailViewSize size;

    public BondDealMoveDetailView(Context context) { 
      super(context);
   }

    public BondDealMoveDetailView(Context context, AttributeSet attrs) { 
      super(context, attrs);
   }

    public BondDealMoveDetailView(Context context, AttributeSet attrs, int defStyleAttr) { 
      super(context, attrs, defStyleAttr);
   }

    // shrinks the text size until all labels and values fit into the view width
    private void autoFitTextSize(int textSize, Paint p) {
      // Each step goes through getUsedWidth, which sets the paint's size, so the paint is left at
      // the fitted size. For example, 39 px text that needs 1200 px in a 1080 px view steps down
      // until the row fits or the size reaches 0.
      while(this.getUsedWidth(textSize, p) > this.getWidth()) {
         --textSize;
         if (textSize <= 0) {
            break;
         }
      }

   }

    /**
     * For each pair it adds the label gap, label width, value gap and value width, then adds both
     * paddings; displayData must be non-null here.
     */
    private int getUsedWidth(int textSize, Paint p) {
      p.setTextSize((float)textSize);
      int count = this.displayData.names.length;
      int width = 0;

      for(int i = 0; i < count; ++i) {
         width = (int)(width + ((float)this.size.labelRight + p.measureText(this.displayData.names[i])));
         width = (int)((float)width + ((float)this.size.detailRight + p.measureText(this.displayData.details[i])));
      }

      return this.getPaddingLeft() + width + this.getPaddingRight();
   }

    public void changeLookFace(LookFace m) {
      this.colorStyle = BondMoveDetailColor.getInstance(m);
      // An existing model has its value colours reset to the detail colour of the new style.
      if (this.displayData != null) {
         this.displayData.clear(this.colorStyle.getDetailColor());
      }

      this.postInvalidate();
   }

    public DetailDisplayData getDisplayData() {
      if (this.displayData == null) {
         C container = this.getContainer();
         InteractionType type = InteractionType.ALL;
         if (container != null) {
            type = container.getDealType();
         }

         // Every type other than ALL and MATCH gets the shorter three-label set.
         if (type != InteractionType.ALL && type != InteractionType.MATCH) {
            this.displayData = new DetailDisplayData(LABEL2, this.colorStyle.getDetailColor());
         } else {
            this.displayData = new DetailDisplayData(LABEL, this.colorStyle.getDetailColor());
         }
      }

      return this.displayData;
   }

    public void onChangeMode(QueryScope m) {
      // Dropping the model makes getDisplayData choose the label set again for the new state.
      this.displayData = null;
      super.onChangeMode(m);
   }

    public void onChangeStock(StockVo stock) {
      this.displayData = null;
      super.onChangeStock(stock);
   }

    public void onChangeType(InteractionType m) {
      this.displayData = null;
      super.onChangeType(m);
   }

    protected void onDraw(Canvas c) {
      super.onDraw(c);
      if (this.displayData != null) {
         // The paint and the size holder are created on the first draw that has a model.
         if (this.paint == null) {
            this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
         }

         if (this.size == null) {
            this.size = new BondDealMoveDetailViewSize(this.getContext());
         }

         c.drawColor(this.colorStyle.getMoveBackgroundColor());
         this.autoFitTextSize(this.size.textSize, this.paint);
         int count = this.displayData.names.length;
         int paddingLeft = this.getPaddingLeft();
         // Each pair gets an equal share of the inner width; 1080 px with 15 px padding per side
         // and 4 pairs gives 262 px per column.
         int itemSpace = (this.getWidth() - paddingLeft - this.getPaddingRight()) / count;
         float h = (float)this.getHeight();
         float textSize = this.paint.getTextSize();
         this.paint.setTextAlign(Paint.Align.LEFT);

         for(int i = 0; i < count; ++i) {
            this.paint.setColor(this.displayData.nameColor);
            String label = this.displayData.names[i];
            Rect rect = CanvasTextUtil.measureTextBounds(this.paint, label);
            // Restores the fitted size, which the value loop below may have shrunk for the
            // previous column.
            this.paint.setTextSize(textSize);
            float left = (float)paddingLeft + (float)itemSpace * (float)i;
            float x = left;
            // Centres the glyph bounds vertically, using rect.top, which is negative above the
            // baseline. With h = 105, a height of 30 and a top of -24, the baseline lands at 61.5.
            float y = (h - (float)rect.height()) / 2.0F - (float)rect.top;
            c.drawText(label, x, y, this.paint);
            float labelWidth = this.paint.measureText(label);
            left += labelWidth;
            left += (float)this.size.labelRight;
            this.paint.setColor(this.displayData.detailColors[i]);
            label = this.displayData.details[i];

            // shrink the value text until label and value fit into one column, but not below half size
            for(float s = textSize; (float)this.size.labelRight + labelWidth + this.paint.measureText(label) + (float)this.size.labelRight > (float)itemSpace; this.paint.setTextSize(s)) {
               --s;
               if (s <= textSize / 2.0F) {
                  break;
               }
            }

            rect = CanvasTextUtil.measureTextBounds(this.paint, label);
            x = left;
            y = (h - (float)rect.height()) / 2.0F - (float)rect.top;
            c.drawText(label, x, y, this.paint);
         }
      }

   }

    /**
     * The height is always forced to exactly dip35, whatever the parent offers; the width follows
     * the parent's spec.
     */
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(this.getResources().getDimensionPixelSize(R.dimen.dip35), MeasureSpec.EXACTLY));
   }

   
}
