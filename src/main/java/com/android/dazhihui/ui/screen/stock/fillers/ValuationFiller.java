/*
 * Fills an 11-value valuation panel (indices 0 to 10) from StockVo. Float and total market values
 * are computed as unpacked share counts times data[2], and each is shown beside the matching
 * string that StockVo already holds. Volume, turnover, amplitude, prices and two ratios from
 * Api2955_4416 fill the other slots. The white theme then recolors slots, including indices 11 to
 * 13, which this method never fills, so colors needs at least 14 entries.
 */
package com.android.dazhihui.ui.screen.stock.fillers;

import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.stockchart.NumberFormatter;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.QuoteFormatter;

public class ValuationFiller implements InfoFiller {
   @Override
   public void fill(StockVo vo, String[] labels, String[] values, int[] colors) {
      int[] data = vo.getmData2939();
      NumberFormatter.unpackLong(data[6]);
      int decimalLen = vo.getmDecimalLen();
      int cp = vo.getCp();
      long vol = vo.getmVol();
      int up = vo.getmUp();
      int dp = vo.getmDp();
      int jj = vo.getmJj();
      int op = vo.getmOp();
      int totalAmount = vo.getmTotalAmount();
      StockVo.Api2955_4416 api4416 = vo.getApi2955_4416Data();
      String totalMarketValue = vo.getTotalMarketValue();
      String circulationValue = vo.getCirculationValue();
      values[0] = NumberFormatter.formatAmplitude(up - dp, cp);
      colors[0] = -2628628;
      values[6] = NumberFormatter.formatPrice(jj, decimalLen);
      colors[6] = -2628628;
      values[7] = NumberFormatter.formatPrice(op, decimalLen);
      colors[7] = NumberFormatter.priceColor(op, cp);
      String text = NumberFormatter.formatLong(vol);
      if(text.length() >= 5) {
         text = Functions.formatLargeNumber(text);
      }

      values[1] = text;
      colors[1] = -11337729;
      // Turnover scaling matches the other fillers: five or more digits become a 10^4-scaled 亿
      // figure, and shorter text gets 万.
      text = NumberFormatter.formatLong(NumberFormatter.unpackLong(totalAmount));
      if(text.length() >= 5) {
         text = this.insertDecimalPoint(text) + "亿";
      } else {
         text = text + "万";
      }

      values[2] = text;
      colors[2] = -2699741;
      // unpackLong returns long, so the product with data[2] is computed in long and a large share
      // count cannot overflow int.
      String floatValue = QuoteFormatter.formatLongOrDash(NumberFormatter.unpackLong(data[6]) * data[2]);
      if(floatValue.length() >= 5) {
         floatValue = Functions.formatLargeNumber(floatValue);
      }

      values[3] = floatValue;
      colors[3] = -2699741;
      // Slots 8 and 9 show StockVo's own circulation and total market value strings unchanged,
      // next to the computed slots 3 and 4.
      values[8] = circulationValue;
      colors[8] = -2699741;
      String totalValue = NumberFormatter.formatLong(NumberFormatter.unpackLong(data[7]) * data[2]);
      if(totalValue.length() >= 5) {
         totalValue = Functions.formatLargeNumber(totalValue);
      }

      values[4] = totalValue;
      colors[4] = -2699741;
      values[9] = totalMarketValue;
      colors[9] = -2699741;
      // Both ratios are formatted with two decimals, and zero is formatted the same way as any
      // other value.
      int ratio = api4416.syl;
      String ratioText;
      if(ratio == 0) {
         ratioText = QuoteFormatter.formatPlainNumber(ratio, 2);
      } else {
         ratioText = QuoteFormatter.formatPlainNumber(ratio, 2);
      }

      values[5] = ratioText;
      colors[5] = -2628628;
      ratio = api4416.sjl;
      if(ratio == 0) {
         ratioText = QuoteFormatter.formatPlainNumber(ratio, 2);
      } else {
         ratioText = QuoteFormatter.formatPlainNumber(ratio, 2);
      }

      values[10] = ratioText;
      colors[10] = -2628628;
      // The theme override has to come last. Slots 1, 8, 9 and 10 keep their fixed colors.
      if(this.getTheme() == LookFace.WHITE) {
         colors[0] = -14540254;
         colors[2] = -14540254;
         colors[3] = -14540254;
         colors[4] = -14540254;
         colors[5] = -14540254;
         colors[6] = -14540254;
         colors[11] = -14540254;
         colors[12] = -14540254;
         colors[13] = -14540254;
         colors[7] = -14540254;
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
