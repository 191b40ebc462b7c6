/*
 * Picks a detail source by stock kind and loads it before returning it: convertible bonds first,
 * then stocks with extend rank 140.
 */
package com.android.dazhihui.ui.screen.stock.chartdetail;

import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.util.Functions;

public class ChartDetailFactory extends ChartDetailFactoryBase {
   public ChartDetailSource createDetail(StockVo stockVo) {
      Object displayer = null;
      // This test comes first, so a convertible bond never reaches the rank test.
      if(Functions.isConvertibleBond(stockVo)) {
         displayer = new ConvertibleBondDetail();
      } else if(stockVo.getStockExtendRank() == 140) {
         displayer = new ReitDetail();
      }

      ((ChartDetailSource)displayer).load(stockVo);
      return (ChartDetailSource)displayer;
   }
}
