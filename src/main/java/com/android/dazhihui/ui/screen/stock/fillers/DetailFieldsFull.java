/*
 * Turns one StockVo snapshot into 29 display strings and matching ARGB colors, written by fixed
 * index into the caller's values and colors arrays. fill first copies the quote fields it needs
 * into locals. It then fills slots 0 to 28 in order, using NumberFormatter and QuoteFormatter for
 * numbers, StockChartDetails.getTopValue for text lookups, and bit flags and codes for status
 * labels. Each color comes either from colorOf, comparing a price with mCp, or from a fixed
 * constant. A final white-theme pass replaces the fixed colors, so it has to stay after every slot
 * is written.
 */
package com.android.dazhihui.ui.screen.stock.fillers;

import com.android.dazhihui.ui.model.stock.SanBanFaXing;
import com.android.dazhihui.ui.model.stock.SanBanYaoYue;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.util.StockChartDetails;

/**
 * 个股详情字段填充器（29项），依次写入各项数值与颜色
 */
public class DetailFieldsFull implements InfoFiller {

    /**
     * values and colors need at least 29 entries because slots 0 to 28 are written by index.
     * mData2939 needs at least seven entries, since indexes 4, 5 and 6 are read.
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
        // The wb field of this object is read directly in slot 4, so the object must be non-null
        // or fill throws a NullPointerException.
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
        // Slot 3 passes the difference between the getmUp and getmDp values to formatDiff,
        // together with mCp.
        values[3] = com.android.dazhihui.ui.widget.stockchart.NumberFormatter.formatDiff(mHu - mHd, mCp);
        colors[3] = -2628628;
        values[4] = com.android.dazhihui.util.QuoteFormatter.formatPlainNumber(api2955Data.wb, 2);
        colors[4] = com.android.dazhihui.util.QuoteFormatter.signColorInt(api2955Data.wb);
        String vol5 = com.android.dazhihui.ui.widget.stockchart.NumberFormatter.formatVolume(mVol);
        // Slot 5 branches on the length of the formatted text: "12345" becomes
        // insertDecimalPoint("12345") plus 万, while "1234" is shown unchanged.
        values[5] = vol5.length() >= 5 ? insertDecimalPoint(vol5) + "万" : vol5;
        colors[5] = -11337729;
        String turnover6 = com.android.dazhihui.ui.widget.stockchart.NumberFormatter.formatVolume(
            com.android.dazhihui.ui.widget.stockchart.NumberFormatter.toLong(mTotalAmount));
        // Slot 6 always carries a unit. Text of five or more characters gets the decimal point
        // inserted and 亿 appended; shorter text such as "850" becomes "850万".
        values[6] = turnover6.length() >= 5 ? insertDecimalPoint(turnover6) + "亿" : turnover6 + "万";
        colors[6] = -2699741;
        values[7] = StockChartDetails.getTopValue(vo, "流通股");
        colors[7] = -2699741;
        values[8] = StockChartDetails.getTopValue(vo, "总股本");
        colors[8] = -2699741;
        values[9] = StockChartDetails.getTopValue(vo, "市盈率(动)");
        colors[9] = -2628628;
        values[10] = StockChartDetails.getTopValue(vo, "市盈率(静)");
        colors[10] = -2628628;
        // The two SanBan checks come before every status bit, so those stocks always show "--".
        // Bit 9 is tested before bit 10, so a status with both bits set reads 首日挂牌.
        if (SanBanFaXing.isSanBanFaXing(vo) || SanBanYaoYue.isSanBanYaoYue(vo)) {
            values[11] = "--";
        } else if ((mStockStatus >> 9 & 1) == 1) {
            values[11] = "首日挂牌";
        } else if ((mStockStatus >> 10 & 1) == 1) {
            values[11] = "新增股票挂牌";
        } else {
            values[11] = "正常状态";
        }
        colors[11] = -2628628;

        // Codes other than the five listed leave values[12] with whatever the caller put there,
        // although colors[12] is still set.
        if (mTransferWay == 84) {
            values[12] = "大宗交易";
        } else if (mTransferWay == 77) {
            values[12] = "做市交易";
        } else if (mTransferWay == 66) {
            values[12] = "集合+连续";
        } else if (mTransferWay == 67) {
            values[12] = "集合竞价交易";
        } else if (mTransferWay == 48) {
            values[12] = "其他类型";
        }
        colors[12] = -2628628;
        // Ranks other than 1, 2 or 3 leave values[13] untouched in the same way.
        if (mStockExtendRank == 1) {
            values[13] = "基础层";
        } else if (mStockExtendRank == 2) {
            values[13] = "创新层";
        } else if (mStockExtendRank == 3) {
            values[13] = "精选层";
        }
        colors[13] = -2628628;
        // Bits 6 and 7 combine into four labels: both set gives 除权除息, only bit 6 gives 除权, only
        // bit 7 gives 除息, and neither gives "--".
        boolean right = (mStockStatus >> 6 & 1) == 1;
        boolean dividend = (mStockStatus >> 7 & 1) == 1;
        values[14] = right ? (dividend ? "除权除息" : "除权") : (dividend ? "除息" : "--");
        colors[14] = -2628628;
        // Slots 15 to 19 format with decimalLen and color each value through colorOf against mCp,
        // the same rule as slot 0.
        values[15] = com.android.dazhihui.ui.widget.stockchart.NumberFormatter.formatDecimal(mData2939[5], decimalLen);
        colors[15] = com.android.dazhihui.ui.widget.stockchart.NumberFormatter.colorOf(mData2939[5], mCp);
        values[16] = com.android.dazhihui.ui.widget.stockchart.NumberFormatter.formatDecimal(mJj, decimalLen);
        colors[16] = com.android.dazhihui.ui.widget.stockchart.NumberFormatter.colorOf(mJj, mCp);
        values[17] = com.android.dazhihui.ui.widget.stockchart.NumberFormatter.formatDecimal(mOp, decimalLen);
        colors[17] = com.android.dazhihui.ui.widget.stockchart.NumberFormatter.colorOf(mOp, mCp);
        values[18] = com.android.dazhihui.ui.widget.stockchart.NumberFormatter.formatDecimal(mHu, decimalLen);
        colors[18] = com.android.dazhihui.ui.widget.stockchart.NumberFormatter.colorOf(mHu, mCp);
        values[19] = com.android.dazhihui.ui.widget.stockchart.NumberFormatter.formatDecimal(mHd, decimalLen);
        colors[19] = com.android.dazhihui.ui.widget.stockchart.NumberFormatter.colorOf(mHd, mCp);
        // Slot 20 is mVol minus mNpValue formatted as a volume, while slot 21 shows mNpValue
        // itself through formatLongOrDash.
        values[20] = com.android.dazhihui.ui.widget.stockchart.NumberFormatter.formatVolume(mVol - mNpValue);
        colors[20] = -65536;
        values[21] = com.android.dazhihui.util.QuoteFormatter.formatLongOrDash(mNpValue);
        colors[21] = -11753174;
        values[22] = StockChartDetails.getTopValue(vo, "流通值");
        colors[22] = -2699741;
        values[23] = StockChartDetails.getTopValue(vo, "总市值");
        colors[23] = -2699741;
        values[24] = StockChartDetails.getTopValue(vo, "市净率");
        colors[24] = -2628628;
        values[25] = StockChartDetails.getTopValue(vo, "市盈率(TTM)");
        colors[25] = -2628628;
        // Bit 0 marks suspension and bit 8 splits it. Bit 0 set with bit 8 clear gives 停牌可申报, and
        // both set gives 停牌不可申报. Bit 0 clear gives 正常交易 whatever bit 8 holds.
        if (SanBanFaXing.isSanBanFaXing(vo) || SanBanYaoYue.isSanBanYaoYue(vo)) {
            values[26] = "--";
        } else if ((mStockStatus & 1) == 1 && (mStockStatus >> 8 & 1) == 0) {
            values[26] = "停牌可申报";
        } else if ((mStockStatus & 1) == 1 && (mStockStatus >> 8 & 1) == 1) {
            values[26] = "停牌不可申报";
        } else {
            values[26] = "正常交易";
        }
        colors[26] = -2628628;
        values[27] = String.valueOf(mTradeNumForNewThreeMarket);
        colors[27] = -2628628;
        if (SanBanFaXing.isSanBanFaXing(vo) || SanBanYaoYue.isSanBanYaoYue(vo)) {
            values[28] = "--";
        } else if (mTransferWay != 77 && mVol == 0 && mData2939[4] == 0 || mTransferWay == 77 && mVol == 0 && mCp == 0) {
            values[28] = "--";
        } else {
            values[28] = "允许协议";
        }
        colors[28] = -2628628;
        // Only fixed-color slots are replaced. Slots 0, 4 and 15 to 19 keep the colors from
        // colorOf or from the sign of wb under either theme.
        if (getTheme() == LookFace.WHITE) {
            colors[1] = -14540254;
            colors[2] = -14540254;
            colors[3] = -14540254;
            colors[5] = -14540254;
            colors[6] = -14540254;
            colors[7] = -14540254;
            colors[8] = -14540254;
            colors[9] = -14540254;
            colors[10] = -14540254;
            colors[11] = -14540254;
            colors[12] = -14540254;
            colors[13] = -14540254;
            colors[14] = -14540254;
            colors[20] = -14540254;
            colors[21] = -14540254;
            colors[22] = -14540254;
            colors[23] = -14540254;
            colors[24] = -14540254;
            colors[25] = -14540254;
            colors[26] = -14540254;
            colors[27] = -14540254;
            colors[28] = -14540254;
        }
    }

    /**
     * Delegates to FillerUtil.currentTheme with this filler; fill calls it once, after all 29
     * slots are written.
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
