/*
 * Fills values and colors slots 0 through 16 for one StockVo. Type 12, or any stock accepted by
 * Functions.useDefaultFill, is passed whole to FillerUtil.fill. For the rest, prices come from the
 * getmData2939 array, ratios from the Api2955_4416 record and capital figures from data[6] and
 * data[7] scaled by data[2], with an investor-group text taken from status bits. The WHITE theme
 * pass runs last and only in this path.
 */
package com.android.dazhihui.ui.screen.stock.fillers;

import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.stockchart.NumberFormatter;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.QuoteFormatter;

public class StockFieldFiller implements InfoFiller {
   @Override
   public void fill(StockVo stockVo, String[] labels, String[] values, int[] colors) {
      // Both early branches give the whole job to FillerUtil, so none of the slots below are
      // written by this class for those stocks.
      if(stockVo.getType() == 12) {
         FillerUtil.fill(this, stockVo, labels, values, colors);
      } else if(Functions.useDefaultFill(stockVo)) {
         FillerUtil.fill(this, stockVo, labels, values, colors);
      } else {
         int[] data = stockVo.getmData2939();
         NumberFormatter.toLong(data[6]);
         int dec = stockVo.getmDecimalLen();
         int cp = stockVo.getCp();
         stockVo.getmLb();
         long vol = stockVo.getmVol();
         long npVol = stockVo.getmNpVol();
         stockVo.getmXsVol();
         int up = stockVo.getmUp();
         int dp = stockVo.getmDp();
         int jj = stockVo.getmJj();
         int op = stockVo.getmOp();
         stockVo.getTtmsyl();
         stockVo.getJtsyl();
         stockVo.getZxj();
         int totalAmount = stockVo.getmTotalAmount();
         StockVo.Api2955_4416 api2955_4416Data = stockVo.getApi2955_4416Data();
         int stockStatus = stockVo.getmStockStatus();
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
         // From here the values array needs at least 17 entries, and api2955_4416Data must be
         // non-null because its wb, syl and sjl fields are read directly.
         values[0] = NumberFormatter.formatPrice(data[4], dec);
         colors[0] = NumberFormatter.getPriceColor(data[4], cp);
         values[1] = NumberFormatter.formatPercent(up - dp, cp);
         colors[1] = -2628628;
         values[2] = QuoteFormatter.formatDecimal(api2955_4416Data.wb, 2);
         colors[2] = QuoteFormatter.signColorInt(api2955_4416Data.wb);

         // Volume of five or more characters is shortened by formatLargeNumber; turnover below
         // gets 亿 with an inserted decimal point at that length, else 万, e.g. "4321" becomes
         // "4321万".
         String number = NumberFormatter.formatNumber(vol);
         String text;
         if(number.length() >= 5) {
            text = Functions.formatLargeNumber(number);
         } else {
            text = number;
         }

         values[3] = text;
         colors[3] = -11337729;
         number = NumberFormatter.formatNumber(NumberFormatter.toLong(totalAmount));
         if(number.length() >= 5) {
            text = this.insertDecimalPoint(number) + "亿";
         } else {
            text = number + "万";
         }

         values[4] = text;
         colors[4] = -2699741;
         // Slot 5 is the converted data[6] times data[2] and slot 6 is the converted data[7] times
         // data[2]; a product whose text is "50000" is shortened, while "9000" is kept as is.
         text = QuoteFormatter.formatLongOrDash(NumberFormatter.toLong(data[6]) * data[2]);
         number = text;
         if(text.length() >= 5) {
            number = Functions.formatLargeNumber(text);
         }

         values[5] = number;
         colors[5] = -2699741;
         number = NumberFormatter.formatNumber(NumberFormatter.toLong(data[7]) * data[2]);
         text = number;
         if(number.length() >= 5) {
            text = Functions.formatLargeNumber(number);
         }

         values[6] = text;
         colors[6] = -2699741;
         if(api2955_4416Data.syl == 0) {
            number = QuoteFormatter.formatDecimal(api2955_4416Data.syl, 2);
         } else {
            number = QuoteFormatter.formatDecimal(api2955_4416Data.syl, 2);
         }

         values[7] = number;
         colors[7] = -2628628;
         // Bits 1-3 of the status select the eligible investor group.
         switch(stockStatus&14) {
         // Masking with 14 keeps bits 1 to 3: status 3 gives 2 and shows 合格投资者, status 5 gives 4
         // for 合格机构, and status 6 gives 6, which falls to the empty default.
         case 0:
            number = "社会公众";
            break;
         case 2:
            number = "合格投资者";
            break;
         case 4:
            number = "合格机构";
            break;
         default:
            number = "";
         }

         values[8] = number;
         colors[8] = -2628628;
         values[9] = NumberFormatter.formatPrice(data[5], dec);
         colors[9] = NumberFormatter.getPriceColor(data[5], cp);
         values[10] = NumberFormatter.formatPrice(jj, dec);
         colors[10] = -2628628;
         values[11] = NumberFormatter.formatPrice(op, dec);
         colors[11] = NumberFormatter.getPriceColor(op, cp);
         // Slot 12 is vol minus npVol, and slot 13 is npVol alone passed through formatLongOrDash.
         values[12] = NumberFormatter.formatNumber(vol - npVol);
         colors[12] = -65536;
         values[13] = QuoteFormatter.formatLongOrDash(npVol);
         colors[13] = -11753174;
         values[14] = circulationValue;
         colors[14] = -2699741;
         values[15] = totalMarketValue;
         colors[15] = -2699741;
         if(api2955_4416Data.sjl == 0) {
            number = QuoteFormatter.formatDecimal(api2955_4416Data.sjl, 2);
         } else {
            number = QuoteFormatter.formatDecimal(api2955_4416Data.sjl, 2);
         }

         values[16] = number;
         colors[16] = -2628628;
         // Neutral fields switch to dark text on the light theme.
         if(this.getTheme() == LookFace.WHITE) {
            // Runs after every slot is set so its color wins; slots 0, 2, 9, 11, 12 and 13 keep
            // their price, sign or fixed colors.
            colors[1] = -14540254;
            colors[3] = -14540254;
            colors[4] = -14540254;
            colors[5] = -14540254;
            colors[6] = -14540254;
            colors[7] = -14540254;
            colors[8] = -14540254;
            colors[10] = -14540254;
            colors[14] = -14540254;
            colors[15] = -14540254;
            colors[16] = -14540254;
         }
      }

   }

   /**
    * Helper calls go to FillerUtil with this instance, the same object FillerUtil.fill receives in
    * the delegated branches.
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
