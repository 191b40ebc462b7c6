/*
 * Fills an 18-slot detailed quote panel (indices 0 to 16 and 17) from StockVo and the Api2206
 * block. Prices are formatted with decimalLen and colored by QuoteFormatter.diffColorRaw against
 * cp. Share and amount fields are decoded with decodeShiftedLong, and large figures are shortened
 * with formatLargeNumber plus a 亿 or 万 suffix. The white theme then replaces the colors of the
 * non-price slots.
 */
package com.android.dazhihui.ui.screen.stock.fillers;

import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.stockchart.NumberFormatter;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.QuoteFormatter;

public class QuoteDetailFiller implements InfoFiller {
   @Override
   public void fill(StockVo vo, String[] labels, String[] values, int[] colors) {
      int[] data = vo.getmData2939();
      NumberFormatter.unpackLong(data[6]);
      int decimalLen = vo.getmDecimalLen();
      int cp = vo.getCp();
      int lb = vo.getmLb();
      long vol = vo.getmVol();
      int xsVol = vo.getmXsVol();
      int up = vo.getmUp();
      int dp = vo.getmDp();
      int op = vo.getmOp();
      int zxj = vo.getZxj();
      int totalAmount = vo.getmTotalAmount();
      StockVo.Api2206 api2206 = vo.getApi2206Data();
      values[0] = QuoteFormatter.formatPlainNumber(zxj, decimalLen);
      colors[0] = QuoteFormatter.diffColorRaw(zxj, cp);
      // With zxj at 0 the change slot shows "--" rather than -cp, while its color is still
      // computed from zxj and cp.
      if(zxj == 0) {
         values[1] = "--";
      } else {
         values[1] = QuoteFormatter.formatPlainNumber(zxj - cp, decimalLen);
      }

      colors[1] = QuoteFormatter.diffColorRaw(zxj, cp);
      values[2] = QuoteFormatter.formatPlainNumber(op, decimalLen);
      colors[2] = QuoteFormatter.diffColorRaw(op, cp);
      String text = NumberFormatter.formatLong(vol);
      if(text.length() >= 5) {
         text = Functions.formatLargeNumber(text);
      }

      values[3] = text;
      colors[3] = -2628628;
      // The share count decoded from data[6] is used twice: once added to vol and once on its own
      // as the second argument.
      values[4] = NumberFormatter.formatChange(vol + QuoteFormatter.decodeShiftedLong(data[6]), QuoteFormatter.decodeShiftedLong(data[6]));
      colors[4] = -2628628;
      // The decoded amount is multiplied by 10000 in long arithmetic before shortening, so a
      // decoded 12 becomes 120000.
      values[5] = Functions.formatLargeNumber(QuoteFormatter.formatLongOrDash(QuoteFormatter.decodeShiftedLong(totalAmount) * 10000L));
      colors[5] = -2699741;
      values[6] = Functions.formatLargeNumber(QuoteFormatter.formatIntOrDash(api2206.sumValue)) + "亿";
      colors[6] = -2699741;
      values[7] = NumberFormatter.formatPrice(up, decimalLen);
      colors[7] = QuoteFormatter.diffColorRaw(up, cp);
      values[8] = NumberFormatter.formatPrice(data[4], decimalLen);
      colors[8] = QuoteFormatter.diffColorRaw(data[4], cp);
      // When Api2206 has no average price (0), the StockVo's jj value is shown instead.
      int avgPrice = api2206.avgPrice;
      if(avgPrice == 0) {
         avgPrice = vo.getmJj();
      }

      values[9] = NumberFormatter.formatPrice(avgPrice, decimalLen);
      colors[9] = QuoteFormatter.diffColorRaw(data[4], cp);
      values[10] = QuoteFormatter.formatPercentChange(zxj, cp);
      colors[10] = QuoteFormatter.diffColorRaw(zxj, cp);
      values[11] = QuoteFormatter.formatPlainNumber(cp, decimalLen);
      colors[11] = -6776680;
      String xsText = QuoteFormatter.formatIntOrDash(xsVol);
      // A count of five or more characters is scaled by 10^4 and given 万, so "123456" becomes
      // "12.34万". Shorter counts stay plain.
      if(xsText.length() >= 5) {
         xsText = this.insertDecimalPoint(xsText) + "万";
      }

      values[12] = xsText;
      colors[12] = -2628628;
      values[13] = NumberFormatter.formatAmplitude(up - dp, cp);
      colors[13] = -2628628;
      values[14] = QuoteFormatter.formatPlainNumber(lb, 2);
      colors[14] = -2628628;
      // When sumCirculationValue is 0, values[15] is not written and keeps whatever the array
      // already held, though its color is still set.
      if(api2206.sumCirculationValue != 0) {
         values[15] = Functions.formatLargeNumber(QuoteFormatter.formatIntOrDash(api2206.sumCirculationValue)) + "亿";
      }

      colors[15] = -2699741;
      values[16] = NumberFormatter.formatPrice(dp, decimalLen);
      colors[16] = QuoteFormatter.diffColorRaw(dp, cp);
      values[17] = NumberFormatter.formatPrice(data[5], decimalLen);
      colors[17] = QuoteFormatter.diffColorRaw(data[5], cp);
      // Slots 0, 1, 2, 7, 8, 9, 10, 16 and 17 keep their diffColorRaw colors.
      if(this.getTheme() == LookFace.WHITE) {
         colors[3] = -14540254;
         colors[4] = -14540254;
         colors[5] = -14540254;
         colors[6] = -14540254;
         colors[11] = -14540254;
         colors[12] = -14540254;
         colors[13] = -14540254;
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
