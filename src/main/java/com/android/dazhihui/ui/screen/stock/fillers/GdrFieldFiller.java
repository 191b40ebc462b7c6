/*
 * Fills values and colors slots 0 through 22 for depositary-receipt quotes, labelled CDR or GDR in
 * slot 20. When labels is non-null and Functions.hasDetailStatus accepts the extended status, the
 * whole job goes to StockChartDetails.fillLabelsWithColors and nothing below runs. Otherwise
 * prices come from the getmData2939 array, ratios from the Api2955_4416 record, and
 * receipt-specific figures from the Stock3216Vo and Stock3217Vo records, each falling back to "--"
 * when its record is null. The WHITE theme pass runs only in this manual path.
 */
package com.android.dazhihui.ui.screen.stock.fillers;

import android.text.TextUtils;

import com.android.dazhihui.ui.model.stock.Stock3216Vo;
import com.android.dazhihui.ui.model.stock.Stock3217Vo;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.stockchart.NumberFormatter;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.QuoteFormatter;
import com.android.dazhihui.util.StockChartDetails;

public class GdrFieldFiller implements InfoFiller {
   @Override
   public void fill(StockVo stockVo, String[] labels, String[] values, int[] colors) {
      int[] data = stockVo.getmData2939();
      NumberFormatter.toLong(data[6]);
      int dec = stockVo.getmDecimalLen();
      int cp = stockVo.getCp();
      long vol = stockVo.getmVol();
      long npVol = stockVo.getmNpVol();
      int up = stockVo.getmUp();
      int dp = stockVo.getmDp();
      int jj = stockVo.getmJj();
      int op = stockVo.getmOp();
      String ttmsyl = stockVo.getTtmsyl();
      String jtsyl = stockVo.getJtsyl();
      int totalAmount = stockVo.getmTotalAmount();
      StockVo.Api2955_4416 api2955_4416Data = stockVo.getApi2955_4416Data();
      long extendedStatus = stockVo.getStockExtendedStatus();
      Stock3216Vo stock3216Vo = stockVo.getmStock3216Vo();
      Stock3217Vo stock3217Vo = stockVo.getStock3217Vo();
      String totalMarketValue = stockVo.getTotalMarketValue();
      if(labels != null && Functions.hasDetailStatus(extendedStatus)) {
         StockChartDetails.fillLabelsWithColors(stockVo, labels, values, colors);
      } else {
         // Slots 0 and 12 take data[4] and data[5], colored against cp; values and colors need at
         // least 23 entries in this path.
         values[0] = NumberFormatter.formatPrice(data[4], dec);
         colors[0] = NumberFormatter.getPriceColor(data[4], cp);
         values[1] = NumberFormatter.formatPercent(up - dp, cp);
         colors[1] = -2628628;
         String text;
         values[2] = QuoteFormatter.formatDecimal(api2955_4416Data.wb, 2);
         colors[2] = QuoteFormatter.signColorInt(api2955_4416Data.wb);

         String number = NumberFormatter.formatNumber(vol);
         if(number.length() >= 5) {
            text = Functions.formatLargeNumber(number);
         } else {
            text = number;
         }

         values[3] = text;
         colors[3] = -11337729;
         // Turnover here goes through unpackLong; the result gets 亿 after insertDecimalPoint when
         // it is five or more characters long, else 万, e.g. "850" shows as "850万".
         number = NumberFormatter.formatNumber(NumberFormatter.unpackLong(totalAmount));
         if(number.length() >= 5) {
            text = this.insertDecimalPoint(number) + "亿";
         } else {
            text = number + "万";
         }

         values[4] = text;
         colors[4] = -2699741;
         // Slot 5 multiplies zlCDR for a CDR status, or zlADR for an ADR stock, by data[2]; the 1L
         // factor makes the product long instead of int. The CDR test comes first, so a stock
         // passing both uses zlCDR, and any other kind or a missing record shows "--".
         if(stock3216Vo != null && data != null) {
            if(Functions.isCdr(extendedStatus)) {
               text = NumberFormatter.formatNumber(stock3216Vo.zlCDR * 1L * data[2]);
            } else if(Functions.isAdr(stockVo)) {
               text = NumberFormatter.formatNumber(stock3216Vo.zlADR * 1L * data[2]);
            } else {
               text = "--";
            }
         } else {
            text = "--";
         }

         // The "--" fallback is two characters, so only a real count reaches formatLargeNumber.
         if(text.length() >= 5) {
            text = Functions.formatLargeNumber(text);
         }

         values[5] = text;
         colors[5] = -2699741;
         values[6] = totalMarketValue;
         colors[6] = -2699741;
         values[7] = ttmsyl;
         colors[7] = -2628628;
         if(api2955_4416Data.sjl == 0) {
            text = QuoteFormatter.formatDecimal(api2955_4416Data.sjl, 2);
         } else {
            text = QuoteFormatter.formatDecimal(api2955_4416Data.sjl, 2);
         }

         values[8] = text;
         colors[8] = -2628628;
         // Slot 9 comes from getZh and slot 11 from depositoryName; an empty or null name keeps
         // the "--" set first.
         if(stock3217Vo != null) {
            values[9] = stock3217Vo.getZh();
         } else {
            values[9] = "--";
         }

         colors[9] = -2628628;
         String premium;
         int signColor;
         // The premium color follows the string's sign: "--" maps to getSignColor(0), a leading
         // minus to -1, anything else to 1, so "-1.25" is colored as negative; getyj must not
         // return null.
         if(stock3216Vo != null) {
            premium = stock3216Vo.getyj();
            if(premium.equals("--")) {
               signColor = NumberFormatter.getSignColor(0);
            } else if(premium.startsWith("-")) {
               signColor = NumberFormatter.getSignColor(-1);
            } else {
               signColor = NumberFormatter.getSignColor(1);
            }
         } else {
            signColor = -2628628;
            premium = "--";
         }

         values[10] = premium;
         colors[10] = signColor;
         values[11] = "--";
         if(stock3217Vo != null && !TextUtils.isEmpty(stock3217Vo.depositoryName)) {
            values[11] = stock3217Vo.depositoryName;
         }

         colors[11] = -2628628;
         values[12] = NumberFormatter.formatPrice(data[5], dec);
         colors[12] = NumberFormatter.getPriceColor(data[5], cp);
         values[13] = NumberFormatter.formatPrice(jj, dec);
         colors[13] = -2628628;
         values[14] = NumberFormatter.formatPrice(op, dec);
         colors[14] = NumberFormatter.getPriceColor(op, cp);
         values[15] = NumberFormatter.formatNumber(vol - npVol);
         colors[15] = -65536;
         values[16] = QuoteFormatter.formatLongOrDash(npVol);
         colors[16] = -11753174;
         String capital;
         // Slot 17 adds cdrAdd to the same base count before multiplying by data[2]; e.g. base
         // 100, cdrAdd 20 and data[2] 10 give 1200, which is then formatted and shortened if five
         // or more characters.
         if(stock3216Vo != null && data != null) {
            if(Functions.isCdr(extendedStatus)) {
               capital = NumberFormatter.formatNumber((stock3216Vo.zlCDR * 1L + stock3216Vo.cdrAdd) * data[2]);
            } else if(Functions.isAdr(stockVo)) {
               capital = NumberFormatter.formatNumber((stock3216Vo.zlADR * 1L + stock3216Vo.cdrAdd) * data[2]);
            } else {
               capital = "--";
            }

            text = capital;
            if(capital.length() >= 5) {
               text = Functions.formatLargeNumber(capital);
            }
         } else {
            text = "--";
         }

         values[17] = text;
         colors[17] = -2628628;
         if(api2955_4416Data.syl == 0) {
            text = QuoteFormatter.formatDecimal(api2955_4416Data.syl, 2);
         } else {
            text = QuoteFormatter.formatDecimal(api2955_4416Data.syl, 2);
         }

         values[18] = text;
         colors[18] = -2628628;
         values[19] = jtsyl;
         colors[19] = -2628628;
         // Any status not recognized as CDR is labelled GDR, including ADR stocks.
         if(Functions.isCdr(extendedStatus)) {
            text = "CDR";
         } else {
            text = "GDR";
         }

         values[20] = text;
         colors[20] = -2628628;
         if(stock3216Vo != null) {
            text = stock3216Vo.getzsj();
         } else {
            text = "--";
         }

         values[21] = text;
         colors[21] = -2628628;
         // Slot 22 repeats the sign-based coloring with getyjl, falling back to "--" with the
         // fixed neutral color.
         if(stock3216Vo != null) {
            premium = stock3216Vo.getyjl();
            if(premium.equals("--")) {
               signColor = NumberFormatter.getSignColor(0);
            } else if(premium.startsWith("-")) {
               signColor = NumberFormatter.getSignColor(-1);
            } else {
               signColor = NumberFormatter.getSignColor(1);
            }
         } else {
            signColor = -2628628;
            premium = "--";
         }

         values[22] = premium;
         colors[22] = signColor;
         // Neutral fields switch to dark text on the light theme.
         if(this.getTheme() == LookFace.WHITE) {
            // Recolors neutral slots after all assignments; slots 0, 2, 10, 12, 14, 15, 16 and 22
            // keep their price, sign or fixed colors.
            colors[1] = -14540254;
            colors[3] = -14540254;
            colors[4] = -14540254;
            colors[5] = -14540254;
            colors[6] = -14540254;
            colors[7] = -14540254;
            colors[8] = -14540254;
            colors[9] = -14540254;
            colors[11] = -14540254;
            colors[13] = -14540254;
            colors[17] = -14540254;
            colors[18] = -14540254;
            colors[19] = -14540254;
            colors[20] = -14540254;
            colors[21] = -14540254;
         }
      }

   }

   /**
    * Both helpers hand off to FillerUtil with this instance; fill calls insertDecimalPoint for
    * turnover and getTheme once, at the end of the manual path.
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
