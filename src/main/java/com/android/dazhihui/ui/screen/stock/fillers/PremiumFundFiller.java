/*
 * Fills a 20-slot fund panel (indices 0 to 19) from StockVo quote fields and the Api2994 premium
 * data. Slot i and slot i+10 are written in pairs. Prices are colored against cp. Turnover is
 * scaled to 万 or 亿 as in the other fillers. Fund percentages get % appended and are colored by
 * whether their text contains a minus sign. The white theme then overwrites a fixed subset of
 * colors, so both arrays need 20 entries and api2994 with its string fields must be non-null.
 */
package com.android.dazhihui.ui.screen.stock.fillers;

import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.stockchart.NumberFormatter;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.QuoteFormatter;

public class PremiumFundFiller implements InfoFiller {
   @Override
   public void fill(StockVo vo, String[] labels, String[] values, int[] colors) {
      int[] data = vo.getmData2939();
      // The share count unpacked from data[6] feeds the rate in slot 2, taken between float shares
      // plus volume and float shares alone.
      long floatShares = NumberFormatter.unpackLong(data[6]);
      int decimalLen = vo.getmDecimalLen();
      int cp = vo.getCp();
      int lb = vo.getmLb();
      long vol = vo.getmVol();
      long npVol = vo.getmNpVol();
      int up = vo.getmUp();
      int dp = vo.getmDp();
      int jj = vo.getmJj();
      int op = vo.getmOp();
      int totalAmount = vo.getmTotalAmount();
      StockVo.Api2955_4416 api4416 = vo.getApi2955_4416Data();
      StockVo.Api2994 api2994 = vo.getApi2994Data();
      values[0] = NumberFormatter.formatPrice(data[4], decimalLen);
      colors[0] = NumberFormatter.priceColor(data[4], cp);
      values[10] = NumberFormatter.formatPrice(data[5], decimalLen);
      colors[10] = NumberFormatter.priceColor(data[5], cp);
      // lb is always shown with two decimals, whatever decimalLen is.
      values[1] = NumberFormatter.formatPrice(lb, 2);
      colors[1] = -2628628;
      values[11] = NumberFormatter.formatPrice(jj, decimalLen);
      colors[11] = -2628628;
      values[2] = NumberFormatter.formatRate(floatShares + vol, floatShares);
      colors[2] = -2699741;
      values[12] = NumberFormatter.formatPrice(op, decimalLen);
      colors[12] = NumberFormatter.priceColor(op, cp);
      values[3] = NumberFormatter.formatAmplitude(up - dp, cp);
      colors[3] = -2628628;
      values[13] = NumberFormatter.formatPrice(up, decimalLen);
      colors[13] = NumberFormatter.priceColor(up, cp);
      values[4] = QuoteFormatter.formatPlainNumber(api4416.wb, 2);
      colors[4] = QuoteFormatter.signColorInt(api4416.wb);
      values[14] = NumberFormatter.formatPrice(dp, decimalLen);
      colors[14] = NumberFormatter.priceColor(dp, cp);
      String text = NumberFormatter.formatLong(vol);
      if(text.length() >= 5) {
         text = Functions.formatLargeNumber(text);
      }

      values[5] = text;
      colors[5] = -11337729;
      values[15] = NumberFormatter.formatLong(vol - npVol);
      colors[15] = -65536;
      // For example, an unpacked total of 56789 becomes "5.67亿", and 1234 becomes "1234万".
      text = NumberFormatter.formatLong(NumberFormatter.unpackLong(totalAmount));
      if(text.length() >= 5) {
         text = this.insertDecimalPoint(text) + "亿";
      } else {
         text = text + "万";
      }

      values[6] = text;
      colors[6] = -2699741;
      values[16] = QuoteFormatter.formatLongOrDash(npVol);
      colors[16] = -11753174;
      values[7] = api2994.premiumPrice + "%";
      int color;
      // contains checks for a minus sign anywhere in the text, not just at the start. A premium
      // such as "-3.2" takes the first color and "3.2" the second.
      if(api2994.premiumPrice.contains("-")) {
         color = -11753174;
      } else {
         color = -1099463;
      }

      colors[7] = color;
      // Slots 8, 9 and 17 copy the Api2994 strings unchanged and use one fixed color.
      values[8] = api2994.priceLeverage;
      colors[8] = -2892312;
      values[9] = api2994.hideProfit;
      colors[9] = -2892312;
      values[17] = api2994.montherFundRealTimeValue;
      colors[17] = -2892312;
      values[18] = api2994.upMontherFundRise + "%";
      if(api2994.upMontherFundRise.contains("-")) {
         color = -11753174;
      } else {
         color = -1099463;
      }

      colors[18] = color;
      values[19] = api2994.downMontherFundDown + "%";
      if(api2994.downMontherFundDown.contains("-")) {
         color = -11753174;
      } else {
         color = -1099463;
      }

      colors[19] = color;
      // Slots 0, 4, 10, 12, 13, 14, 15 and 16 keep their computed colors. The sign colors of slots
      // 7, 18 and 19 are replaced in this theme.
      if(this.getTheme() == LookFace.WHITE) {
         colors[1] = -14540254;
         colors[2] = -14540254;
         colors[3] = -14540254;
         colors[5] = -14540254;
         colors[6] = -14540254;
         colors[7] = -14540254;
         colors[8] = -14540254;
         colors[9] = -14540254;
         colors[17] = -14540254;
         colors[18] = -14540254;
         colors[19] = -14540254;
         colors[11] = -14540254;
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
