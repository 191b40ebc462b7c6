/*
 * Builds 18 display strings and matching ARGB colors from one StockVo and writes them by fixed
 * index into the caller's values and colors arrays. Its slots follow the 21-slot filler in this
 * package, minus the getZxj price, the status-bit-13 flag and the getMinFiveRange price. Prices
 * are formatted with decimalLen and mostly colored through colorOf against mCp; other slots get
 * fixed colors. The white-theme pass at the end replaces those fixed colors, so it must run last.
 */
package com.android.dazhihui.ui.screen.stock.fillers;

import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.LookFace;

/**
 * 新三板个股详情用字段填充器（18项）
 */
public class DetailFieldsNewThird implements InfoFiller {

    /**
     * values and colors need at least 18 entries, mData2939 at least seven, and the
     * getApi2955_4416Data object must be non-null since wb is read from it directly.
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
        int mTotalAmount = vo.getmTotalAmount();
        StockVo.Api2955_4416 api2955Data = vo.getApi2955_4416Data();
        int mStockStatus = vo.getmStockStatus();
        int mTransferWay = vo.getTransferWay();
        int mStockExtendRank = vo.getStockExtendRank();
        int mTradeNumForNewThreeMarket = vo.getTradeNumForNewThreeMarket();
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
        // Text of five or more characters goes through insertDecimalPoint and gets 万; shorter text
        // is shown as is.
        values[5] = vol5.length() >= 5 ? insertDecimalPoint(vol5) + "万" : vol5;
        colors[5] = -11337729;
        String turnover6 = com.android.dazhihui.ui.widget.stockchart.NumberFormatter.formatVolume(
            com.android.dazhihui.ui.widget.stockchart.NumberFormatter.toLong(mTotalAmount));
        // Turnover always gets a unit: 亿 after insertDecimalPoint for five or more characters,
        // otherwise 万, so "850" becomes "850万".
        values[6] = turnover6.length() >= 5 ? insertDecimalPoint(turnover6) + "亿" : turnover6 + "万";
        colors[6] = -2699741;
        // Ranks other than 1 or 2 show "--".
        if (mStockExtendRank == 2) {
            values[7] = "创新层";
        } else if (mStockExtendRank == 1) {
            values[7] = "基础层";
        } else {
            values[7] = "--";
        }
        colors[7] = -2628628;
        // Suspension is tested first, so bits 9 and 10 matter only when bit 0 is clear, and bit 9
        // then wins over bit 10. acceptsDeclaration is true when bit 8 is clear; for example,
        // status 1 gives 停牌-接受申报 and status 257 gives 停牌-不接受申报.
        boolean suspended = (mStockStatus >>> 0 & 1) == 1;
        boolean acceptsDeclaration = (mStockStatus >>> 8 & 1) == 0;
        boolean firstDayListed = (mStockStatus >>> 9 & 1) == 1;
        boolean newShareListed = (mStockStatus >>> 10 & 1) == 1;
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
        values[9] = com.android.dazhihui.ui.widget.stockchart.NumberFormatter.formatDecimal(mData2939[5], decimalLen);
        colors[9] = com.android.dazhihui.ui.widget.stockchart.NumberFormatter.colorOf(mData2939[5], mCp);
        values[10] = com.android.dazhihui.ui.widget.stockchart.NumberFormatter.formatDecimal(mJj, decimalLen);
        // Unlike the neighbouring price slots, slot 10 gets a fixed color instead of one from
        // colorOf, so the white pass below replaces it as well.
        colors[10] = -2628628;
        values[11] = com.android.dazhihui.ui.widget.stockchart.NumberFormatter.formatDecimal(mOp, decimalLen);
        colors[11] = com.android.dazhihui.ui.widget.stockchart.NumberFormatter.colorOf(mOp, mCp);
        values[12] = com.android.dazhihui.ui.widget.stockchart.NumberFormatter.formatDecimal(mHu, decimalLen);
        colors[12] = com.android.dazhihui.ui.widget.stockchart.NumberFormatter.colorOf(mHu, mCp);
        values[13] = com.android.dazhihui.ui.widget.stockchart.NumberFormatter.formatDecimal(mHd, decimalLen);
        colors[13] = com.android.dazhihui.ui.widget.stockchart.NumberFormatter.colorOf(mHd, mCp);
        values[14] = com.android.dazhihui.ui.widget.stockchart.NumberFormatter.formatVolume(mVol - mNpValue);
        colors[14] = -65536;
        values[15] = com.android.dazhihui.util.QuoteFormatter.formatLongOrDash(mNpValue);
        colors[15] = -11753174;
        // Codes other than 84, 77, 66, 67 and 48 leave values[16] with the caller's prior content.
        if (mTransferWay == 84) {
            values[16] = "协议";
        } else if (mTransferWay == 77) {
            values[16] = "做市";
        } else if (mTransferWay == 66) {
            values[16] = "集合竞价+连续竞价";
        } else if (mTransferWay == 67) {
            values[16] = "集合竞价";
        } else if (mTransferWay == 48) {
            values[16] = "其他";
        }
        colors[16] = -2628628;
        values[17] = String.valueOf(mTradeNumForNewThreeMarket);
        colors[17] = -2628628;

        // Slots 0, 4, 9 and 11 to 15 keep the colors from colorOf or from the sign of wb under
        // either theme.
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
        }
    }

    /**
     * Delegates to FillerUtil.currentTheme with this filler; fill checks it only once, after all
     * 18 slots are written.
     */
    @Override
    public LookFace getTheme() {
        return FillerUtil.currentTheme(this);
    }

    /**
     * Delegates to FillerUtil.insertDecimalPoint with this filler; fill uses it only for slots 5
     * and 6 when the formatted text has five or more characters.
     */
    @Override
    public String insertDecimalPoint(String text) {
        return FillerUtil.insertDecimalPoint(this, text);
    }
}
