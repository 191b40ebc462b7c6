/*
 * Fills sixteen value slots and their colors for a plain-text stock detail panel from a StockVo.
 * It formats prices, volume, amount and market values, and adds the transaction status and an
 * asset type name. For types or markets that Functions flags, the market-value slots are blanked
 * to "--". The white-theme color pass runs after that blanking, so its colors win for every slot
 * it touches.
 */
package com.android.dazhihui.ui.screen.stock.fillers;

import com.android.dazhihui.ui.delegate.newtrade.accountdiagnosis.model.AssetTypeNames;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.stockchart.NumberFormatter;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.QuoteFormatter;

/**
 * 股票详情纯文本面板填充器
 */
public class NormalInfoFiller implements InfoFiller {
    /**
     * The slot layout differs from ExtendedInfoFiller: high at 0, low at 8, getmJj at 9 and getmOp
     * at 10. Both arrays need at least 16 entries.
     */
    @Override
    public void fill(StockVo stock, String[] labels, String[] values, int[] colors) {
        int[] mData2939 = stock.getmData2939();
        NumberFormatter.decodeLong(mData2939[6]);
        int decimalLen = stock.getmDecimalLen();
        int type = stock.getType();
        int market = stock.getMarketType();
        int cp = stock.getCp();
        long tradeCount = stock.getmVol();
        long buyCount = stock.getmNpVol();
        int sellCount = stock.getmUp();
        int buyZb = stock.getmDp();
        int upperCount = stock.getmJj();
        int op = stock.getmOp();
        int totalCount = stock.getmTotalAmount();
        StockVo.Api2955_4416 p4416 = stock.getApi2955_4416Data();

        String totalValue = stock.getTotalMarketValue();
        String floatValue = stock.getCirculationValue();
        String tv_def = stock.getTransactionStatus();

        String str_zg = NumberFormatter.formatPrice(mData2939[4], decimalLen);
        int zg_color = NumberFormatter.priceColor(mData2939[4], cp);
        values[0] = str_zg;
        colors[0] = zg_color;
        String str_zd = NumberFormatter.formatPrice(mData2939[5], decimalLen);
        int zd_color = NumberFormatter.priceColor(mData2939[5], cp);
        values[8] = str_zd;
        colors[8] = zd_color;
        String str_zt = NumberFormatter.formatPrice(upperCount, decimalLen);
        values[9] = str_zt;
        colors[9] = -2628628;
        String str_dt = NumberFormatter.formatPrice(op, decimalLen);
        int dt_color = NumberFormatter.priceColor(op, cp);
        values[10] = str_dt;
        colors[10] = dt_color;
        String str_nc = NumberFormatter.formatChange(sellCount - buyZb, cp);
        int nc_color = -2628628;
        values[1] = str_nc;
        colors[1] = nc_color;

        String wb = QuoteFormatter.formatPlainNumber(p4416.wb, 2);
        values[2] = wb;
        colors[2] = QuoteFormatter.signColorInt(p4416.wb);

        // Volume text of five or more characters is shortened; slot 11 is total volume minus
        // getmNpVol.
        String tv_xs = NumberFormatter.formatVolume(tradeCount);
        if (tv_xs.length() >= 5) {
            tv_xs = Functions.shortenNumber(tv_xs);
        }
        values[3] = tv_xs;
        colors[3] = -11337729;
        String tv_cjsl = NumberFormatter.formatVolume(tradeCount - buyCount);
        values[11] = tv_cjsl;
        colors[11] = -65536;
        String amount = NumberFormatter.formatVolume(NumberFormatter.decodeLong(totalCount));
        // Five or more characters gets a decimal point and 亿; shorter text gets 万.
        String tv_amount = amount.length() >= 5 ? insertDecimalPoint(amount) + "亿" : amount + "万";
        values[4] = tv_amount;
        colors[4] = -2699741;
        String tv_zli = QuoteFormatter.formatLongOrDash(buyCount);
        values[12] = tv_zli;
        colors[12] = -11753174;
        // Slot 5 is the decoded mData2939[6] times mData2939[2]. For example, 1000 times 12 gives
        // 12000, which has five characters when written plainly and is therefore shortened.
        String tv_lt = QuoteFormatter.formatLongOrDash(NumberFormatter.decodeLong(mData2939[6]) * mData2939[2]);
        if (tv_lt.length() >= 5) {
            tv_lt = Functions.shortenNumber(tv_lt);
        }
        values[5] = tv_lt;
        colors[5] = -2699741;
        // Slot 6 applies the same product to mData2939[7], but formats it through formatVolume.
        String tv_zsz = NumberFormatter.formatVolume(NumberFormatter.decodeLong(mData2939[7]) * mData2939[2]);
        if (tv_zsz.length() >= 5) {
            tv_zsz = Functions.shortenNumber(tv_zsz);
        }
        values[6] = tv_zsz;
        colors[6] = -2699741;
        // String.valueOf turns a null status into the text "null".
        values[7] = String.valueOf(tv_def);
        colors[7] = -2628628;
        // Slots 13 and 14 take the preformatted circulation and total market value strings
        // straight from StockVo.
        values[13] = floatValue;
        colors[13] = -2699741;
        values[14] = totalValue;
        colors[14] = -2699741;
        values[15] = AssetTypeNames.getTypeName(type);
        colors[15] = -2628628;

        // Blanking replaces the computed values in slots 5, 6, 13 and 14 and resets their colors
        // too.
        if (Functions.isNoMarketValueType(type) || Functions.isNoMarketValueMarket(type, market)
                || Functions.isNoMarketValueKind(type)) {
            values[13] = "--";
            colors[13] = -2699741;
            values[14] = "--";
            colors[14] = -2699741;
            values[5] = "--";
            colors[5] = -2699741;
            values[6] = "--";
            colors[6] = -2699741;
        }

        // On the white theme, slots 0, 2, 8, 10, 11 and 12 keep their earlier colors, and all the
        // other slots are recolored.
        if (getTheme() == LookFace.WHITE) {
            colors[1] = -14540254;
            colors[3] = -14540254;
            colors[4] = -14540254;
            colors[5] = -14540254;
            colors[6] = -14540254;
            colors[7] = -14540254;
            colors[13] = -14540254;
            colors[14] = -14540254;
            colors[15] = -14540254;
            colors[9] = -14540254;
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
     * Decimal-point insertion is delegated to FillerUtil for the 亿 amount form.
     */
    @Override
    public String insertDecimalPoint(String value) {
        return FillerUtil.insertDecimalPoint(this, value);
    }
}
