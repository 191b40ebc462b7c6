/*
 * Returns the application singleton's Resources whatever source is passed.
 */
package com.android.dazhihui.ui.screen.stock.chartdetail;

import android.content.res.Resources;

import com.android.dazhihui.DzhApplication;

public final class DetailResources {
   public static Resources resourcesOf(ChartDetailSource source) {
      return DzhApplication.getInstance().getResources();
   }
}
