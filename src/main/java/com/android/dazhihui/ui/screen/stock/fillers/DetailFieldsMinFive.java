/*
 * Builds 21 display strings and matching ARGB colors from one StockVo and writes them by fixed
 * index into the caller's values and colors arrays. Slots 0 to 6 follow the same formatting as the
 * other detail fillers in this package. The rest cover a layer label, a trading status built from
 * status bits, the getZxj price, a yes/no for status bit 13, further prices and volumes, a
 * transfer-mode label, a trade count and a middle price from getMinFiveRange. Most price colors
 * come from colorOf against mCp, and a white-theme pass at the end replaces the fixed colors.
 */
package com.android.dazhihui.ui.screen.stock.fillers;

import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.LookFace;

/**
 * 带五档价格区间的个股详情字段填充器（21项）
 */
public class DetailFieldsMinFive implements InfoFiller {

    /**
     * values and colors need at least 21 entries. mData2939 needs at least seven, and the object
     * from getApi2955_4416Data must be non-null because its wb field is read directly.
     */
    @Override
    public void fill(StockVo vo, String[] labels, String[] values, int[] colors) {
        int[] mData2939 = vo.getmData2939();
        long zsjAplus = com.android.dazhihui.ui.widget.stockchart.NumberFormatter.toLong(mData2939[6]);
        int decimalLen = vo.getmDecimalLen();
        int mCp = vo.getCp();
        int mLb = vo.getmLb();
        long mVol = vo.getmVol();
        long mNpValue = vo.getmNpVol();
        int mHu = vo.getmUp();
        int mHd = vo.getmDp();
        int mJj = vo.getmJj();
        int mOp = vo.getmOp();
        int mZxj = vo.getZxj();
        int mTotalAmount = vo.getmTotalAmount();
        StockVo.Api2955_4416 api2955Data = vo.getApi2955_4416Data();
        int mStockStatus = vo.getmStockStatus();
        int mTransferWay = vo.getTransferWay();
        int mStockExtendRank = vo.getStockExtendRank();
        int mTradeNumForNewThreeMarket = vo.getTradeNumForNewThreeMarket();
        int[][] minFiveRange = vo.getMinFiveRange();
        values[0] = com.android.dazhihui.ui.widget.stockchart.NumberFormatter.formatDecimal(mData2939[4], decimalLen);
        colors[0] = com.android.dazhihui.ui.widget.stockchart.NumberFormatter.colorOf(mData2939[4], mCp);
        values[1] = com.android.dazhihui.ui.widget.stockchart.NumberFormatter.formatDecimal(mLb, 2);
        colors[1] = -2628628;
        values[2] = com.android.dazhihui.ui.widget.stockchart.NumberFormatter.formatChange(mVol + zsjAplus, zsjAplus);
        colors[2] = -2699741;
        values[3] = com.android.dazhihui.ui.widget.stockchart.NumberFormatter.formatDiff(mHu - mHd, mCp);
        colors[3] = -2628628;
        values[4] = com.android.dazhihui.util.QuoteFormatter.formatPlainNumber(api2955Data.wb, 2);
        colors[4] = com.android.dazhihui.util.QuoteFormatter.signColorInt(api2955Data.wb);
        String vol5 = com.android.dazhihui.ui.widget.stockchart.NumberFormatter.formatVolume(mVol);
        // Formatted volume text of five or more characters gets insertDecimalPoint plus 万; shorter
        // text is shown unchanged.
        values[5] = vol5.length() >= 5 ? insertDecimalPoint(vol5) + "万" : vol5;
        colors[5] = -11337729;
        String turnover6 = com.android.dazhihui.ui.widget.stockchart.NumberFormatter.formatVolume(
            com.android.dazhihui.ui.widget.stockchart.NumberFormatter.toLong(mTotalAmount));
        // Turnover always has a unit: 亿 after insertDecimalPoint for five or more characters,
        // otherwise 万 appended, so "850" becomes "850万".
        values[6] = turnover6.length() >= 5 ? insertDecimalPoint(turnover6) + "亿" : turnover6 + "万";
        colors[6] = -2699741;
        // Any rank other than 1 or 2, including 3, shows "--" here.
        if (mStockExtendRank == 2) {
            values[7] = "创新层";
        } else if (mStockExtendRank == 1) {
            values[7] = "基础层";
        } else {
            values[7] = "--";
        }
        colors[7] = -2628628;
        // acceptsDeclaration is true when bit 8 is clear. Bit 0 is checked first, so a suspended
        // stock never shows a listing label even with bit 9 or 10 set. For example, status 513
        // (bits 0 and 9) gives 停牌-接受申报. Without suspension, bit 9 wins over bit 10.
        boolean acceptsDeclaration = (mStockStatus >>> 8 & 1) == 0;
        boolean firstDayListed = (mStockStatus >>> 9 & 1) == 1;
        boolean newShareListed = (mStockStatus >>> 10 & 1) == 1;
        boolean suspended = (mStockStatus >>> 0 & 1) == 1;
        if (suspended) {
            if (acceptsDeclaration) {
                values[8] = "停牌-接受申报";
            } else {
                values[8] = "停牌-不接受申报";
            }
        } else {
            if (firstDayListed) {
                values[8] = "首日挂牌-正常交易";
            } else if (newShareListed) {
                values[8] = "挂牌-新增股票转让";
            } else {
                values[8] = "挂牌-正常交易";
            }
        }
        colors[8] = -2628628;
        // Slot 9 formats the getZxj value with decimalLen and colors it against mCp like the other
        // price slots.
        values[9] = com.android.dazhihui.ui.widget.stockchart.NumberFormatter.formatDecimal(mZxj, decimalLen);
        colors[9] = com.android.dazhihui.ui.widget.stockchart.NumberFormatter.colorOf(mZxj, mCp);
        boolean statusBit13 = (mStockStatus >>> 13 & 1) == 1;
        values[10] = statusBit13 ? "是" : "否";
        colors[10] = -2628628;
        // Slots 11 to 15 format with decimalLen and take their colors from colorOf against mCp.
        values[11] = com.android.dazhihui.ui.widget.stockchart.NumberFormatter.formatDecimal(mData2939[5], decimalLen);
        colors[11] = com.android.dazhihui.ui.widget.stockchart.NumberFormatter.colorOf(mData2939[5], mCp);
        values[12] = com.android.dazhihui.ui.widget.stockchart.NumberFormatter.formatDecimal(mJj, decimalLen);
        colors[12] = com.android.dazhihui.ui.widget.stockchart.NumberFormatter.colorOf(mJj, mCp);
        values[13] = com.android.dazhihui.ui.widget.stockchart.NumberFormatter.formatDecimal(mOp, decimalLen);
        colors[13] = com.android.dazhihui.ui.widget.stockchart.NumberFormatter.colorOf(mOp, mCp);
        values[14] = com.android.dazhihui.ui.widget.stockchart.NumberFormatter.formatDecimal(mHu, decimalLen);
        colors[14] = com.android.dazhihui.ui.widget.stockchart.NumberFormatter.colorOf(mHu, mCp);
        values[15] = com.android.dazhihui.ui.widget.stockchart.NumberFormatter.formatDecimal(mHd, decimalLen);
        colors[15] = com.android.dazhihui.ui.widget.stockchart.NumberFormatter.colorOf(mHd, mCp);
        values[16] = com.android.dazhihui.ui.widget.stockchart.NumberFormatter.formatVolume(mVol - mNpValue);
        colors[16] = -65536;
        values[17] = com.android.dazhihui.util.QuoteFormatter.formatLongOrDash(mNpValue);
        colors[17] = -11753174;
        // Codes other than 84, 77, 66, 67 and 48 leave values[18] with its prior content.
        if (mTransferWay == 84) {
            values[18] = "协议";
        } else if (mTransferWay == 77) {
            values[18] = "做市";
        } else if (mTransferWay == 66) {
            values[18] = "集合竞价+连续竞价";
        } else if (mTransferWay == 67) {
            values[18] = "集合竞价";
        } else if (mTransferWay == 48) {
            values[18] = "其他";
        }
        colors[18] = -2628628;
        values[19] = String.valueOf(mTradeNumForNewThreeMarket);
        colors[19] = -2628628;
        // 集合竞价时取价格区间中间一档的价格
        if (mTransferWay == 67 && minFiveRange != null && minFiveRange.length > 0) {
            // The row index is length / 2, so five rows give row 2 and four rows also give row 2,
            // the upper of the two middle rows. Column 0 of that row supplies the price.
            int middleRangePrice = minFiveRange[minFiveRange.length / 2][0];
            values[20] = com.android.dazhihui.ui.widget.stockchart.NumberFormatter.formatDecimal(middleRangePrice, decimalLen);
            colors[20] = com.android.dazhihui.ui.widget.stockchart.NumberFormatter.colorOf(middleRangePrice, mCp);
        }

        // Slots 0, 4, 9 and 11 to 15 keep their computed colors. colors[20] is set here even when
        // slot 20 was skipped for a code other than 67 or an empty range, and in that case
        // values[20] keeps the caller's content.
        if (getTheme() == LookFace.WHITE) {
            colors[1] = -14540254;
            colors[2] = -14540254;
            colors[3] = -14540254;
            colors[5] = -14540254;
            colors[6] = -14540254;
            colors[7] = -14540254;
            colors[8] = -14540254;
            colors[10] = -14540254;
            colors[16] = -14540254;
            colors[17] = -14540254;
            colors[18] = -14540254;
            colors[19] = -14540254;
            colors[20] = -14540254;
        }
    }

    /**
     * Delegates to FillerUtil.currentTheme with this filler; fill calls it once, after every slot
     * is written.
     */
    @Override
    public LookFace getTheme() {
        return FillerUtil.currentTheme(this);
    }

    /**
     * Delegates to FillerUtil.insertDecimalPoint with this filler; fill uses it only for slots 5
     * and 6.
     */
    @Override
    public String insertDecimalPoint(String text) {
        return FillerUtil.insertDecimalPoint(this, text);
    }
}
