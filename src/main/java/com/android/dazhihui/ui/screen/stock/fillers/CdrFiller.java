/*
 * Fills a 17-slot quote panel (indices 0 to 16) in the values and colors arrays from a StockVo,
 * and adds depositary-receipt fields from its Stock3216Vo when one is present. Prices use the
 * stock's decimal length and are colored against cp. Long counts are shortened with
 * Functions.formatLargeNumber, and turnover is scaled to 万 or 亿. After every slot is written, the
 * white theme replaces the colors of a fixed subset. labels is not read, and both arrays need at
 * least 17 entries.
 */
package com.android.dazhihui.ui.screen.stock.fillers;

import com.android.dazhihui.ui.model.stock.Stock3216Vo;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.stockchart.NumberFormatter;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.QuoteFormatter;

public class CdrFiller implements InfoFiller {
   @Override
   public void fill(StockVo vo, String[] labels, String[] values, int[] colors) {
      // Stays "--" for slots 5 and 14 whenever cdrVo is null.
      String valueText = "--";
      int[] data = vo.getmData2939();
      // Reading data[6] here means getmData2939 must return at least seven entries, or the call
      // throws before any slot is written.
      NumberFormatter.unpackLong(data[6]);
      int decimalLen = vo.getmDecimalLen();
      int cp = vo.getCp();
      long vol = vo.getmVol();
      long npVol = vo.getmNpVol();
      int up = vo.getmUp();
      int dp = vo.getmDp();
      int jj = vo.getmJj();
      int op = vo.getmOp();
      int totalAmount = vo.getmTotalAmount();
      StockVo.Api2955_4416 api4416 = vo.getApi2955_4416Data();
      Stock3216Vo cdrVo = vo.getmStock3216Vo();
      values[0] = NumberFormatter.formatPrice(data[4], decimalLen);
      colors[0] = NumberFormatter.priceColor(data[4], cp);
      values[1] = NumberFormatter.formatAmplitude(up - dp, cp);
      colors[1] = -2628628;
      values[2] = QuoteFormatter.formatPlainNumber(api4416.wb, 2);
      colors[2] = QuoteFormatter.signColorInt(api4416.wb);
      String amountText = NumberFormatter.formatLong(vol);
      // Counts of five or more digits are shortened by formatLargeNumber, and shorter ones stay
      // plain, so "1234" is shown as is.
      if(amountText.length() >= 5) {
         amountText = Functions.formatLargeNumber(amountText);
      }

      values[3] = amountText;
      colors[3] = -11337729;
      // Here the amount is unpacked as it is in the other fillers.
      amountText = NumberFormatter.formatLong(NumberFormatter.unpackLong(totalAmount));
      // At five or more digits, insertDecimalPoint divides by 10^4 and 亿 is appended, so "123456"
      // becomes "12.34亿". Shorter text keeps its digits and gets 万.
      if(amountText.length() >= 5) {
         amountText = this.insertDecimalPoint(amountText) + "亿";
      } else {
         amountText = amountText + "万";
      }

      values[4] = amountText;
      colors[4] = -2699741;
      if(cdrVo != null && data != null) {
         // The 1L factor widens the product to long before it is multiplied by data[2], so a large
         // share count times the price cannot overflow int.
         valueText = NumberFormatter.formatLong(cdrVo.zlCDR * 1L * data[2]);
      }

      if(valueText.length() >= 5) {
         valueText = Functions.formatLargeNumber(valueText);
      }

      values[5] = valueText;
      colors[5] = -2699741;
      values[6] = "GDR";
      colors[6] = -2628628;
      String yjl = "--";
      int color = -2628628;
      if(cdrVo != null) {
         yjl = cdrVo.getzsj();
      }

      values[7] = yjl;
      colors[7] = -2628628;
      // The yjl text alone picks the sign color: "--" gives signColor(0), a leading minus gives
      // signColor(-1), and anything else gives signColor(1).
      if(cdrVo != null) {
         yjl = cdrVo.getyjl();
         if(yjl.equals("--")) {
            color = NumberFormatter.signColor(0);
         } else if(yjl.startsWith("-")) {
            color = NumberFormatter.signColor(-1);
         } else {
            color = NumberFormatter.signColor(1);
         }
      } else {
         yjl = "--";
      }

      values[8] = yjl;
      colors[8] = color;
      values[9] = NumberFormatter.formatPrice(data[5], decimalLen);
      colors[9] = NumberFormatter.priceColor(data[5], cp);
      values[10] = NumberFormatter.formatPrice(jj, decimalLen);
      colors[10] = -2628628;
      values[11] = NumberFormatter.formatPrice(op, decimalLen);
      colors[11] = NumberFormatter.priceColor(op, cp);
      values[12] = NumberFormatter.formatLong(vol - npVol);
      colors[12] = -65536;
      values[13] = QuoteFormatter.formatLongOrDash(npVol);
      colors[13] = -11753174;
      if(cdrVo != null && data != null) {
         // 10^denCDR, never less than 1
         int divisor = (int)Math.pow(10.0D, (double)cdrVo.denCDR);
         // A negative denCDR makes pow return a fraction that truncates to 0, so -1 gives 0.1 and
         // then 0. This fallback to 1 stops the division below from dividing by zero.
         if(divisor <= 0) {
            divisor = 1;
         }

         // For example, zlCDR 1000, data[2] 250, zxCDR 3 and denCDR 1 give 1000*250*3/10 = 75000,
         // which has five digits and is shortened on the next lines.
         valueText = NumberFormatter.formatLong(cdrVo.zlCDR * 1L * data[2] * cdrVo.zxCDR / divisor);
      }

      if(valueText.length() >= 5) {
         valueText = Functions.formatLargeNumber(valueText);
      }

      values[14] = valueText;
      colors[14] = -2699741;
      // Resetting yjl and color keeps slot 16 from inheriting slot 8's text or sign color.
      yjl = "--";
      color = -2628628;
      if(cdrVo != null) {
         yjl = cdrVo.getZhuanhuan();
      }

      values[15] = yjl;
      colors[15] = -2628628;
      if(cdrVo != null) {
         yjl = cdrVo.getyj();
         if(yjl.equals("--")) {
            color = NumberFormatter.signColor(0);
         } else if(yjl.startsWith("-")) {
            color = NumberFormatter.signColor(-1);
         } else {
            color = NumberFormatter.signColor(1);
         }
      } else {
         yjl = "--";
      }

      values[16] = yjl;
      colors[16] = color;
      // This has to run after all slots are set. Slots 0, 2, 8, 9, 11, 12, 13 and 16 keep their
      // price or sign colors in the white theme.
      if(this.getTheme() == LookFace.WHITE) {
         colors[1] = -14540254;
         colors[3] = -14540254;
         colors[4] = -14540254;
         colors[5] = -14540254;
         colors[6] = -14540254;
         colors[7] = -14540254;
         colors[10] = -14540254;
         colors[14] = -14540254;
         colors[15] = -14540254;
      }

   }

   @Override
   public LookFace getTheme() {
      return FillerUtil.currentTheme(this);
   }

   @Override
   public String insertDecimalPoint(String text) {
      return FillerUtil.insertDecimalPoint(this, text);
   }
}
