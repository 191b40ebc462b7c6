/*
 * Convertible bond details, with label names loaded once from a string array resource. load uses a
 * separate label set when Functions.isBjsStock holds and otherwise uses the base load.
 */
package com.android.dazhihui.ui.screen.stock.chartdetail;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.util.Functions;

public class ConvertibleBondDetail extends ChartDetailBase {
   @Override
   public String[] getLabelNames() {
      if(this.labelNames == null) {
         this.labelNames = this.getResources().getStringArray(R.array.stock_chart_details_hide_convertible_bond);
      }

      return this.labelNames;
   }

   @Override
   public void load(StockVo stockVo) {
      if(Functions.isBjsStock(stockVo)) {
         // This caches the default array, which the next line then overwrites.
         this.getLabelNames();
         // these stocks replace the default labels with the _bjs label set
         this.labelNames = this.getResources().getStringArray(R.array.stock_chart_details_hide_convertible_bond_bjs);
         // The arrays are sized from the replacement set rather than the default, so they line up
         // with the labels that get filled.
         this.labelTypes = new int[this.labelNames.length];
         this.labelValues = new String[this.labelNames.length];
         this.fillData(stockVo);
      } else {
         super.load(stockVo);
      }

   }
}
