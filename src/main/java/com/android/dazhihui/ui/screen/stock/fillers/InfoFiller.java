/*
 * Defines a filler that writes display texts and colors into parallel arrays from a StockVo, with
 * decimal scaling and theme lookup.
 */
package com.android.dazhihui.ui.screen.stock.fillers;

import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.LookFace;

public interface InfoFiller {
   void fill(StockVo vo, String[] labels, String[] values, int[] colors);

   String insertDecimalPoint(String text);

   LookFace getTheme();
}
