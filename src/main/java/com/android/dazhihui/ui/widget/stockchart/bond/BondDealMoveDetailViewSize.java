/*
 * Holds the pixel sizes the deal move detail strip uses, read once from resources: base text size
 * font13, gap after each label dip3, gap after each value dip10.
 */
package com.android.dazhihui.ui.widget.stockchart.bond;

import android.content.Context;
import android.content.res.Resources;

import com.android.dazhihui.R;

class BondDealMoveDetailViewSize {
    public final int detailRight;
    public final int labelRight;
    public final int textSize;

    BondDealMoveDetailViewSize(Context context) { 
      Resources res = context.getResources();
      this.textSize = res.getDimensionPixelSize(R.dimen.font13);
      this.labelRight = res.getDimensionPixelOffset(R.dimen.dip3);
      this.detailRight = res.getDimensionPixelOffset(R.dimen.dip10);
   }
}
