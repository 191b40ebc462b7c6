/*
 * Base for chart detail sources. load asks the subclass for its label names, sizes the type and
 * value arrays to match, and then fills both from the stock through StockChartDetails.
 */
package com.android.dazhihui.ui.screen.stock.chartdetail;

import android.content.res.Resources;

import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.util.StockChartDetails;

public abstract class ChartDetailBase implements ChartDetailSource {
   String[] labelNames = null;
   String[] labelValues = null;
   int[] labelTypes = null;

   public void fillData(StockVo stockVo) {
      StockChartDetails.fillLabelsWithColors(stockVo, this.labelNames, this.labelValues, this.labelTypes);
   }

   @Override
   public int[] getLabelTypes() {
      return this.labelTypes;
   }

   @Override
   public String[] getLabelValues() {
      return this.labelValues;
   }

   @Override
   public Resources getResources() {
      return DetailResources.resourcesOf(this);
   }

   @Override
   public void load(StockVo stockVo) {
      this.getLabelNames();
      // Both arrays take the names' length, so index i in each describes the same label;
      // getLabelNames must have set labelNames before this line.
      this.labelTypes = new int[this.labelNames.length];
      this.labelValues = new String[this.labelNames.length];
      this.fillData(stockVo);
   }
}
