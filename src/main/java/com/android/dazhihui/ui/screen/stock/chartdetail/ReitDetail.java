/*
 * Detail source that the factory picks for extend rank 140. Its label names load lazily from a
 * string array resource, and filling is left to the base behaviour.
 */
package com.android.dazhihui.ui.screen.stock.chartdetail;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.model.stock.StockVo;

public class ReitDetail extends ChartDetailBase {
   @Override
   public void fillData(StockVo stockVo) {
      super.fillData(stockVo);
   }

   @Override
   public String[] getLabelNames() {
      if(this.labelNames == null) {
         this.labelNames = this.getResources().getStringArray(R.array.public_offering_reits);
      }

      return this.labelNames;
   }
}
