/*
 * Fills parallel values and colors arrays, slots 0 through 17, with formatted quote figures for
 * one StockVo. Prices, limits and ratios come either from the StockVo's own quote getters or from
 * the raw getmData2939 array and the Api2955_4416 record, depending on Functions.hasOwnQuoteData.
 * Large counts are shortened once their digit string reaches five characters, and turnover gets a
 * 万 or 亿 suffix. Two late passes then overwrite earlier results: non-equity kinds blank out the
 * capital and market-value slots, and the WHITE theme recolors neutral slots.
 */
package com.android.dazhihui.ui.screen.stock.fillers;

import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.stockchart.NumberFormatter;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.QuoteFormatter;

public class ExtendedFieldFiller implements InfoFiller {
   @Override
   public void fill(StockVo stockVo, String[] labels, String[] values, int[] colors) {
      // Only indices 2, 4, 5, 6 and 7 of this array are read below, so it must hold at least eight
      // entries; values and colors need at least eighteen.
      int[] data = stockVo.getmData2939();
      NumberFormatter.toLong(data[6]);
      int dec = stockVo.getmDecimalLen();
      int type = stockVo.getType();
      int marketType = stockVo.getMarketType();
      int cp = stockVo.getCp();
      stockVo.getmLb();
      long vol = stockVo.getmVol();
      long npVol = stockVo.getmNpVol();
      stockVo.getmXsVol();
      int up = stockVo.getmUp();
      int dp = stockVo.getmDp();
      int jj = stockVo.getmJj();
      int op = stockVo.getmOp();
      int zt = stockVo.getmZt();
      int dt = stockVo.getmDt();
      int wb = stockVo.getmWb();
      stockVo.getmHs();
      stockVo.getTtmsyl();
      stockVo.getJtsyl();
      stockVo.getZxj();
      int totalAmount = stockVo.getmTotalAmount();
      StockVo.Api2955_4416 api2955_4416Data = stockVo.getApi2955_4416Data();
      stockVo.getmStockStatus();
      stockVo.getTransferWay();
      stockVo.getStockExtendRank();
      stockVo.getTradeNumForNewThreeMarket();
      stockVo.getStockExtendedStatus();
      stockVo.getmStock3216Vo();
      stockVo.getStock3217Vo();
      stockVo.getApi2206Data();
      stockVo.getApi2994Data();
      stockVo.getApi2990Data();
      String totalMarketValue = stockVo.getTotalMarketValue();
      String circulationValue = stockVo.getCirculationValue();
      stockVo.getTransactionStatus();
      String text;
      // With own quote data, slots 0, 9 and 2 use getmZt, getmDt and getmWb; otherwise they use
      // data[4], data[5] and the Api2955_4416 wb field, so that record must then be non-null.
      if(Functions.hasOwnQuoteData(stockVo)) {
         NumberFormatter.toLong(data[6]);
         values[0] = NumberFormatter.formatPrice(zt, dec);
         colors[0] = NumberFormatter.getPriceColor(zt, cp);
         values[9] = NumberFormatter.formatPrice(dt, dec);
         colors[9] = NumberFormatter.getPriceColor(dt, cp);
         values[2] = QuoteFormatter.formatDecimal(wb, 2);
         colors[2] = QuoteFormatter.signColorInt(wb);
      } else {
         values[0] = NumberFormatter.formatPrice(data[4], dec);
         colors[0] = NumberFormatter.getPriceColor(data[4], cp);
         values[9] = NumberFormatter.formatPrice(data[5], dec);
         colors[9] = NumberFormatter.getPriceColor(data[5], cp);
         values[2] = QuoteFormatter.formatDecimal(api2955_4416Data.wb, 2);
         colors[2] = QuoteFormatter.signColorInt(api2955_4416Data.wb);
      }

      values[10] = NumberFormatter.formatPrice(jj, dec);
      colors[10] = -2628628;
      values[11] = NumberFormatter.formatPrice(op, dec);
      colors[11] = NumberFormatter.getPriceColor(op, cp);
      // The percent is computed from the difference up minus dp against cp; e.g. up 30 and dp 10
      // pass 20.
      values[1] = NumberFormatter.formatPercent(up - dp, cp);
      colors[1] = -2628628;
      String number = NumberFormatter.formatNumber(vol);
      // Volume strings of five or more characters go through formatLargeNumber; "9876" is shown as
      // is, while "12345" is shortened.
      if(number.length() >= 5) {
         text = Functions.formatLargeNumber(number);
      } else {
         text = number;
      }

      values[3] = text;
      colors[3] = -11337729;
      // Slot 12 is vol minus npVol, e.g. vol 1000 and npVol 400 give 600, while slot 13 below
      // shows npVol itself.
      values[12] = NumberFormatter.formatNumber(vol - npVol);
      colors[12] = -65536;
      number = NumberFormatter.formatNumber(NumberFormatter.toLong(totalAmount));
      // The unit suffix follows the length of the digit string: "1234" becomes "1234万", while
      // "12345" gets a decimal point from insertDecimalPoint and the 亿 suffix.
      if(number.length() >= 5) {
         text = this.insertDecimalPoint(number) + "亿";
      } else {
         text = number + "万";
      }

      values[4] = text;
      colors[4] = -2699741;
      values[13] = QuoteFormatter.formatLongOrDash(npVol);
      colors[13] = -11753174;
      if(Functions.hasOwnQuoteData(stockVo)) {
         text = QuoteFormatter.formatLongOrDash(stockVo.getmFlowStockNum());
         number = text;
         if(text.length() >= 5) {
            number = Functions.formatLargeNumber(text);
         }

         values[5] = number;
         colors[5] = -2699741;
         text = NumberFormatter.formatNumber(stockVo.getmTotalStock());
         number = text;
         if(text.length() >= 5) {
            number = Functions.formatLargeNumber(text);
         }

         values[6] = number;
         colors[6] = -2699741;
         values[7] = QuoteFormatter.formatDecimal(stockVo.getmSyl(), 2);
         colors[7] = -2628628;
         values[14] = circulationValue;
         colors[14] = -2699741;
         values[15] = totalMarketValue;
         colors[15] = -2699741;
         values[16] = QuoteFormatter.formatDecimal(stockVo.getmSjl(), 2);
         colors[16] = -2628628;
      } else {
         // Without own quote data, share counts are derived by multiplying the converted data[6]
         // (slot 5) and data[7] (slot 6) by data[2], then shortened at five or more characters.
         text = QuoteFormatter.formatLongOrDash(NumberFormatter.toLong(data[6]) * data[2]);
         number = text;
         if(text.length() >= 5) {
            number = Functions.formatLargeNumber(text);
         }

         values[5] = number;
         colors[5] = -2699741;
         text = NumberFormatter.formatNumber(NumberFormatter.toLong(data[7]) * data[2]);
         number = text;
         if(text.length() >= 5) {
            number = Functions.formatLargeNumber(text);
         }

         values[6] = number;
         colors[6] = -2699741;
         if(api2955_4416Data.syl == 0) {
            text = QuoteFormatter.formatDecimal(api2955_4416Data.syl, 2);
         } else {
            text = QuoteFormatter.formatDecimal(api2955_4416Data.syl, 2);
         }

         values[7] = text;
         colors[7] = -2628628;
         values[14] = circulationValue;
         colors[14] = -2699741;
         values[15] = totalMarketValue;
         colors[15] = -2699741;
         if(api2955_4416Data.sjl == 0) {
            text = QuoteFormatter.formatDecimal(api2955_4416Data.sjl, 2);
         } else {
            text = QuoteFormatter.formatDecimal(api2955_4416Data.sjl, 2);
         }

         values[16] = text;
         colors[16] = -2628628;
      }

      values[8] = stockVo.getJtsyl();
      colors[8] = -2628628;
      values[17] = stockVo.getTtmsyl();
      colors[17] = -2628628;
      // These stock kinds show no share capital or market value.
      if(Functions.isNonEquityType(type) || Functions.isNonEquityMarket(type, marketType) || Functions.isNonEquityKind(type)) {
         // This overwrite must stay after both quote branches, since it replaces slots 14, 15, 5
         // and 6 that they already set; any one of the three checks is enough to trigger it.
         values[14] = "--";
         colors[14] = -2699741;
         values[15] = "--";
         colors[15] = -2699741;
         values[5] = "--";
         colors[5] = -2699741;
         values[6] = "--";
         colors[6] = -2699741;
      }

      // Neutral fields switch to dark text on the light theme.
      if(this.getTheme() == LookFace.WHITE) {
         // Placed last so it overrides every color set above, including the non-equity ones; slots
         // 0, 2, 9, 11, 12 and 13 keep their price, sign or fixed colors.
         colors[1] = -14540254;
         colors[3] = -14540254;
         colors[4] = -14540254;
         colors[5] = -14540254;
         colors[6] = -14540254;
         colors[7] = -14540254;
         colors[8] = -14540254;
         colors[17] = -14540254;
         colors[14] = -14540254;
         colors[15] = -14540254;
         colors[16] = -14540254;
         colors[10] = -14540254;
      }

   }

   /**
    * Theme lookup and decimal insertion both delegate to FillerUtil with this instance, and fill
    * reads getTheme only once, at the end.
    */
   @Override
   public LookFace getTheme() {
      return FillerUtil.currentTheme(this);
   }

   @Override
   public String insertDecimalPoint(String str) {
      return FillerUtil.insertDecimalPoint(this, str);
   }
}
