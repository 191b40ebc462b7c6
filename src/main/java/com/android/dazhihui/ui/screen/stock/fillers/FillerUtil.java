/*
 * Holds the shared helpers that every InfoFiller here delegates to: the 10^4 decimal scaling of
 * digit strings, the label-driven default fill, and the theme lookup from the app-wide config.
 */
package com.android.dazhihui.ui.screen.stock.fillers;

import com.android.dazhihui.AppConfig;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.util.StockChartDetails;

public final class FillerUtil {
   // Scales a digit string down by 10^4, keeping two truncated decimals; "--" if shorter than four digits.
   public static String insertDecimalPoint(InfoFiller filler, String text) {
      int length = text.length();
      StringBuffer buffer = new StringBuffer(text);
      // For example, "123456" gives cut 2, the kept head is "12", and the next two digits "34" are
      // appended, giving "12.34". A four-digit input keeps no head, so "1234" gives ".12".
      int cut = length - 4;
      if(cut < 0) {
         return "--";
      }
      buffer.delete(cut, length);
      int kept = buffer.length();
      return buffer.append(".").append(text.substring(kept, kept + 2)).toString();
   }

   public static void fill(InfoFiller filler, StockVo vo, String[] labels, String[] values, int[] colors) {
      // With null labels the arrays are left untouched.
      if(labels != null) {
         StockChartDetails.fillLabelsWithColors(vo, labels, values, colors);
      }

   }

   public static LookFace currentTheme(InfoFiller filler) {
      // The theme is read from the AppConfig singleton on each call, so a theme switch shows on
      // the next fill.
      return AppConfig.getInstance().getLookFace();
   }
}
