/*
 * Fills seventeen value slots and their colors for a stock detail panel from one StockVo. It reads
 * raw integer quote fields, the mData2939 array and the Api2955_4416 and Api2990 records, and
 * turns each into display text through NumberFormatter and QuoteFormatter. The caller's values and
 * colors arrays are written in place at fixed positions. The theme check runs last, so its
 * white-theme colors replace the ones set earlier.
 */
package com.android.dazhihui.ui.screen.stock.fillers;

import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.stockchart.NumberFormatter;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.QuoteFormatter;

/**
 * 扩展文本详情面板填充器 (type 15)
 */
public class ExtendedInfoFiller implements InfoFiller {
    /**
     * Slots are positional, not in write order: 0 is the high from mData2939[4] and 9 the low from
     * mData2939[5]. Both arrays need at least 17 entries, or an ArrayIndexOutOfBoundsException is
     * thrown.
     */
    @Override
    public void fill(StockVo stock, String[] labels, String[] values, int[] colors) {
        int[] mData2939 = stock.getmData2939();
        NumberFormatter.decodeLong(mData2939[6]);
        int decimalLen = stock.getmDecimalLen();
        int cp = stock.getCp();
        long tradeCount = stock.getmVol();
        long buyCount = stock.getmNpVol();
        int sellCount = stock.getmUp();
        int buyZb = stock.getmDp();
        int upperCount = stock.getmJj();
        int op = stock.getmOp();
        int curPrice = stock.getZxj();
        int totalCount = stock.getmTotalAmount();
        StockVo.Api2955_4416 p4416 = stock.getApi2955_4416Data();
        StockVo.Api2990 p2990 = stock.getApi2990Data();

        String str_zg = NumberFormatter.formatPrice(mData2939[4], decimalLen);
        int zg_color = NumberFormatter.priceColor(mData2939[4], cp);
        values[0] = str_zg;
        colors[0] = zg_color;
        // Slot 1 is getmUp minus getmDp, formatted relative to cp, and always takes the same fixed
        // color.
        String str_nc = NumberFormatter.formatChange(sellCount - buyZb, cp);
        int nc_color = -2628628;
        values[1] = str_nc;
        colors[1] = nc_color;

        // The wb field is shown with two decimals and colored by its sign.
        String wb = QuoteFormatter.formatPlainNumber(p4416.wb, 2);
        values[2] = wb;
        colors[2] = QuoteFormatter.signColorInt(p4416.wb);

        String tv_xs = NumberFormatter.formatVolume(tradeCount);
        // Volume text of five or more characters is passed through shortenNumber; shorter text is
        // kept as is.
        if (tv_xs.length() >= 5) {
            tv_xs = Functions.shortenNumber(tv_xs);
        }
        values[3] = tv_xs;
        colors[3] = -11337729;
        // totalCount is decoded before formatting. Text of five or more characters gets a decimal
        // point and the 亿 suffix, while shorter text such as "9876" becomes "9876万".
        String amount = NumberFormatter.formatVolume(NumberFormatter.decodeLong(totalCount));
        String tv_amount = amount.length() >= 5 ? insertDecimalPoint(amount) + "亿" : amount + "万";
        values[4] = tv_amount;
        colors[4] = -2699741;
        // Api2990 uses -1 to mean no value, which is shown as "--". Appending "" turns either the
        // Integer or the String into text.
        values[5] = (p2990.kyr != -1 ? Integer.valueOf(p2990.kyr) : "--") + "";
        colors[5] = -2628628;
        values[6] = (p2990.sjzyts != -1 ? Integer.valueOf(p2990.sjzyts) : "--") + "";
        colors[6] = -2628628;
        values[7] = (p2990.jqzs != -1 ? NumberFormatter.formatPrice(p2990.jqzs, decimalLen) : "--") + "";
        colors[7] = -2628628;
        // The change curPrice - cp is formatted to decimalLen places, parsed back to float, scaled
        // by 100 and rounded half away from zero. For example, 0.123 gives 12.8 and then 12, and
        // -0.127 gives -13.2 and then -13.
        float zdf = Float.valueOf(NumberFormatter.formatDecimal(curPrice - cp, decimalLen));
        int tv_zdf = (int) (zdf > 0.0f ? (zdf * 100.0f) + 0.5f : (zdf * 100.0f) - 0.5f);
        // A zero current price shows "--" instead of the computed figure.
        values[8] = "" + (curPrice != 0 ? Integer.valueOf(tv_zdf) : "--");
        colors[8] = -2628628;
        String str_zd = NumberFormatter.formatPrice(mData2939[5], decimalLen);
        int zd_color = NumberFormatter.priceColor(mData2939[5], cp);
        values[9] = str_zd;
        colors[9] = zd_color;
        String str_zt = NumberFormatter.formatPrice(upperCount, decimalLen);
        values[10] = str_zt;
        colors[10] = -2628628;
        String str_dt = NumberFormatter.formatPrice(op, decimalLen);
        int dt_color = NumberFormatter.priceColor(op, cp);
        values[11] = str_dt;
        colors[11] = dt_color;
        // Slot 12 is total volume minus getmNpVol, and slot 13 shows getmNpVol itself.
        String tv_cjsl = NumberFormatter.formatVolume(tradeCount - buyCount);
        values[12] = tv_cjsl;
        colors[12] = -65536;
        String tv_zli = QuoteFormatter.formatLongOrDash(buyCount);
        values[13] = tv_zli;
        colors[13] = -11753174;
        values[14] = ((p2990.kqr != -1 ? Integer.valueOf(p2990.kqr) : "--") + "");
        colors[14] = -2628628;
        values[15] = ((p2990.jqjj != -1 ? NumberFormatter.formatPrice(p2990.jqjj, decimalLen) : "--") + "");
        colors[15] = -2628628;
        // The int cast truncates toward zero, so 3.7 becomes 3 and -3.7 becomes -3.
        int tv_jqjjbp = (int) Float.valueOf(NumberFormatter.formatDecimal(p2990.jqjjbp, decimalLen)).floatValue();
        // The zero test uses the raw jqjjbp, so a nonzero raw value that truncates to 0 still
        // shows "0".
        values[16] = "" + (p2990.jqjjbp != 0 ? Integer.valueOf(tv_jqjjbp) : "--");
        colors[16] = -2628628;

        // On the white theme only the neutral-colored slots are recolored. Slots 0, 2, 9, 11, 12
        // and 13 keep their earlier colors.
        if (getTheme() == LookFace.WHITE) {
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

    /**
     * Theme lookup is delegated to FillerUtil.
     */
    @Override
    public LookFace getTheme() {
        return FillerUtil.currentTheme(this);
    }

    /**
     * Decimal-point insertion is delegated to FillerUtil and is used for the 亿 amount form.
     */
    @Override
    public String insertDecimalPoint(String value) {
        return FillerUtil.insertDecimalPoint(this, value);
    }
}
