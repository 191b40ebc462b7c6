/*
 * Contract for detail sources: load fills parallel name, type and value arrays, which the getters
 * expose.
 */
package com.android.dazhihui.ui.screen.stock.chartdetail;

import android.content.res.Resources;

import com.android.dazhihui.ui.model.stock.StockVo;

public interface ChartDetailSource {
   String[] getLabelNames();

   int[] getLabelTypes();

   String[] getLabelValues();

   Resources getResources();

   void load(StockVo stockVo);
}
