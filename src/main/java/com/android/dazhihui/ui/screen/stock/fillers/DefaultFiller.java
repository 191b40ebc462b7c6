/*
 * Fills a panel by handing the StockVo and the three arrays to StockChartDetails through
 * FillerUtil, and reads the theme and decimal scaling from FillerUtil as well.
 */
package com.android.dazhihui.ui.screen.stock.fillers;

import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.LookFace;

public class DefaultFiller implements InfoFiller {
   @Override
   public LookFace getTheme() {
      return FillerUtil.currentTheme(this);
   }

   @Override
   public String insertDecimalPoint(String text) {
      return FillerUtil.insertDecimalPoint(this, text);
   }

   @Override
   public void fill(StockVo vo, String[] labels, String[] values, int[] colors) {
      // Nothing is written when labels is null.
      FillerUtil.fill(this, vo, labels, values, colors);
   }
}
