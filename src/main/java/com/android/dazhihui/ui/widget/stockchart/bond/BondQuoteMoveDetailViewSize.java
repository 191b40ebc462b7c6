/*
 * Holds the pixel sizes of the quote strip, converted once from fixed dp values, or for textSize
 * from an sp value that follows the user's font scale, with each one truncated to an int.
 */
package com.android.dazhihui.ui.widget.stockchart.bond;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;

class BondQuoteMoveDetailViewSize {
   public final int radius;
   public final int rectHeight;
   public final int rectLeft;
   public final int rectRight;
   public final int rectWidth;
   public final int textGap;
   public final int textSize;
   public final int textSpace;

   /**
    * Unit 1 is dp and unit 2 is sp; e.g. at density 3, rectWidth is 108 px and rectHeight is 54
    * px.
    */
   public BondQuoteMoveDetailViewSize(Context context) {
      DisplayMetrics metrics = context.getResources().getDisplayMetrics();
      this.radius = (int)TypedValue.applyDimension(1, 5.0F, metrics);
      this.rectLeft = (int)TypedValue.applyDimension(1, 5.0F, metrics);
      this.textGap = (int)TypedValue.applyDimension(1, 3.0F, metrics);
      this.rectRight = (int)TypedValue.applyDimension(1, 5.0F, metrics);
      this.textSize = (int)TypedValue.applyDimension(2, 13.0F, metrics);
      this.textSpace = (int)TypedValue.applyDimension(1, 20.0F, metrics);
      this.rectWidth = (int)TypedValue.applyDimension(1, 36.0F, metrics);
      this.rectHeight = (int)TypedValue.applyDimension(1, 18.0F, metrics);
   }
}
