/*
 * Reads one record's fields from a PacketReader, choosing which values are present from the bit
 * mask in sign, into scaled integers, strings and yyyyMMdd date numbers. It then renders them as
 * display text or colours looked up by a label string. parseData fills the fields, and clear()
 * resets them so fields whose bit is absent do not keep old values. getData and getColor only read
 * state. Price-type values are scaled by priceDecimal and rate-type values by rateDecimal. Missing
 * or zero values mostly render as "--".
 */
package com.android.dazhihui.ui.delegate.screen.newstock.convertiblebond;

import android.text.TextUtils;

import com.android.dazhihui.network.protocol.PacketReader;
import com.android.dazhihui.ui.widget.stockchart.NumberFormatter;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.QuoteFormatter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ConvertibleBondData {
    /**
     * Like the other price fields, held as an integer scaled by 10^priceDecimal and rendered
     * through QuoteFormatter.formatScaledWithPrecision.
     */
    protected long bondPrice;
    /**
     * Multiplied by 10000 before Functions.formatAmount, so the stored unit is 10000 times the
     * unit the formatter receives.
     */
    protected long chengJiaoE;
    protected long chunZhaiJiaZhi;
    /**
     * A date held as yyyyMMdd digits; 0 means no date and getTime shows "--".
     */
    protected long daoQiRiQi;
    protected long daoQiShuHuiJia;
    protected int daoQiShouYiLv;
    protected long huiShouChuFaJia;
    protected long huiShouChuFaJinDu;
    protected int huiShouChuaFaBiLi;
    protected int huiShouDaBiaoTianShu;
    protected int huiShouJiSuanTianShu;
    protected int huiShouManZuTianShu;

    protected long huiShouQiShiRi;
    protected int liangBi;
    /**
     * Zero renders as "--"; any other value is multiplied by 10000 before
     * Functions.formatAmountText.
     */
    protected long liuTongYuE;
    /**
     * Scale passed to formatScaledWithPrecision for every price-type field; clear() does not reset
     * it.
     */
    protected int priceDecimal;
    /**
     * Power of ten that rate-type fields are divided by; clear() leaves it as is, so all later
     * formatting keeps using the last value set.
     */
    protected int rateDecimal;
    protected long shuHuiChuFaJia;
    protected long shuHuiChuFaJinDu;
    protected int shuHuiChuaFaBiLi;

    protected int shuHuiDaBiaoTianShu;

    protected int shuHuiJiSuanTianShu;

    protected int shuHuiManZuTianShu;

    protected long shuHuiQiShiRi;

    /**
     * Bit mask read by parseData to decide which fields follow in the packet; clear() does not
     * reset it.
     */
    protected long sign;

    protected long stockPrice;
    protected int stockZhangFu;
    protected int taoLiKongJianLiLv;
    protected long xiaYiFuXiRi;
    protected long xiaYiHuiShouRi;
    protected long xiaYiShuHuiRi;

    protected long zhuanGuChuFaJia;
    protected long zhuanGuChuFaJinDu;
    protected int zhuanGuChuaFaBiLi;
    protected int zhuanGuDaBiaoTianShu;
    protected int zhuanGuJiSuanTianShu;

    protected long zhuanGuJiaZhi;
    protected int zhuanGuManZuTianShu;

    protected long zhuanGuQiShiRi;
    protected long zhuanGuYiJiaBiLi;
    protected long zuiXinZhuanGuJia;
    protected String bondName;
    protected String stockCode;
    protected String stockName;

    protected String bondCode;

    protected int bondZhangFu;

    /**
     * getData maps 0 and 1 to two literal texts and any other value to "--"; clear() sets it to -1
     * for that reason.
     */
    protected int shiFouBaoHanLiXi;

    protected String zhaiXiangPingJi;

    protected String zhuTiPingJi;

    public ConvertibleBondData() {
    }

    /**
     * Divides by 10^rateDecimal and passes precision 3. With rateDecimal 4, a value of 1234
     * becomes 0.1234 before formatting. Zero gives "--" unless isShowZero is true; its only caller
     * passes true.
     */
    private String getDecimal(long value, boolean isShowZero) {
        if (value == 0L && !isShowZero) {
            return "--";
        } else {
            return QuoteFormatter.formatFloat((float) ((double) value / Math.pow(10.0D, (double) this.rateDecimal)), 3);
        }
    }

    /**
     * One-argument form treats zero as missing and returns "--".
     */
    private String getPercent(long value) {
        return this.getPercent(value, false);
    }

    /**
     * Dividing by 10^(rateDecimal-2) equals dividing by 10^rateDecimal and multiplying by 100.
     * With rateDecimal 4, a value of 1234 becomes 12.34, then precision 2 and a "%" suffix.
     */
    private String getPercent(long value, boolean isShowZero) {
        if (value == 0L && !isShowZero) {
            return "--";
        } else {
            StringBuilder builder = new StringBuilder();
            String text = QuoteFormatter.formatFloat((float) ((double) value / Math.pow(10.0D, (double) (this.rateDecimal - 2))), 2);
            builder.append(text);
            builder.append("%");
            return builder.toString();
        }
    }

    /**
     * Unlike getPercent, there is no factor of 100. With rateDecimal 4, a value of 1234 becomes
     * 0.1234 before formatting with precision 2 and a "%" suffix.
     */
    private String getPercent2(long value, boolean isShowZero) {
        if (value == 0L && !isShowZero) {
            return "--";
        } else {
            StringBuilder builder = new StringBuilder();
            String text = QuoteFormatter.formatFloat((float) ((double) value / Math.pow(10.0D, (double) this.rateDecimal)), 2);
            builder.append(text);
            builder.append("%");
            return builder.toString();
        }
    }

    /**
     * Resets every parsed field so a following parseData with a narrower sign cannot leave old
     * values showing. shiFouBaoHanLiXi goes to -1, not 0, because 0 is itself a displayable value.
     */
    protected void clear() {
        this.stockCode = null;
        this.stockName = null;
        this.stockPrice = 0L;
        this.bondCode = null;
        this.bondName = null;
        this.bondPrice = 0L;
        this.zuiXinZhuanGuJia = 0L;
        this.zhuanGuJiaZhi = 0L;
        this.zhuanGuYiJiaBiLi = 0L;
        this.chunZhaiJiaZhi = 0L;
        this.taoLiKongJianLiLv = 0;
        this.daoQiRiQi = 0L;
        this.daoQiShouYiLv = 0;
        this.zhaiXiangPingJi = null;
        this.zhuTiPingJi = null;
        this.shiFouBaoHanLiXi = -1;
        this.daoQiShuHuiJia = 0L;
        this.liuTongYuE = 0L;
        this.xiaYiFuXiRi = 0L;
        this.xiaYiHuiShouRi = 0L;
        this.xiaYiShuHuiRi = 0L;
        this.zhuanGuQiShiRi = 0L;
        this.huiShouQiShiRi = 0L;
        this.shuHuiQiShiRi = 0L;
        this.zhuanGuManZuTianShu = 0;
        this.huiShouManZuTianShu = 0;
        this.shuHuiManZuTianShu = 0;
        this.zhuanGuJiSuanTianShu = 0;
        this.huiShouJiSuanTianShu = 0;
        this.shuHuiJiSuanTianShu = 0;
        this.zhuanGuChuFaJinDu = 0L;
        this.huiShouChuFaJinDu = 0L;
        this.shuHuiChuFaJinDu = 0L;
        this.zhuanGuChuFaJia = 0L;
        this.huiShouChuFaJia = 0L;
        this.shuHuiChuFaJia = 0L;
        this.stockZhangFu = 0;
        this.bondZhangFu = 0;
        this.liangBi = 0;
        this.chengJiaoE = 0L;
        this.zhuanGuDaBiaoTianShu = 0;
        this.huiShouDaBiaoTianShu = 0;
        this.shuHuiDaBiaoTianShu = 0;
        this.zhuanGuChuaFaBiLi = 0;
        this.huiShouChuaFaBiLi = 0;
        this.shuHuiChuaFaBiLi = 0;
    }

    /**
     * Returns -1 for a null or unmatched label. Otherwise it passes the sign-carrying field for
     * that label group to QuoteFormatter. Each group uses the same labels as the matching getData
     * cases, so a value and its colour come from the same field.
     */
    public int getColor(String str) {
        int color = -1;
        if (str != null) {
            switch (str) {
                case "\u5957\u5229\u7a7a\u95f4\u5229\u7387":
                case "\u5957\u5229\u7a7a\u95f4":
                    color = QuoteFormatter.signedColor(this.taoLiKongJianLiLv);
                    break;
                case "\u8f6c\u80a1\u6ea2\u4ef7\u6bd4\u4f8b":
                case "\u6ea2\u4ef7\u7387":
                case "\u8f6c\u80a1\u6ea2\u4ef7\u7387":
                    // zhuanGuYiJiaBiLi is a long, so the long variant is used; the other groups
                    // hold int fields.
                    color = QuoteFormatter.signedColorLong(this.zhuanGuYiJiaBiLi);
                    break;
                case "\u6b63\u80a1\u62a5\u4ef7":
                case "\u6b63\u80a1\u4ef7\u683c":
                case "\u6b63\u80a1\u4ef7":
                case "\u6b63\u80a1\u6da8\u5e45":
                    color = QuoteFormatter.signedColor(this.stockZhangFu);
                    break;
                case "\u8f6c\u503a\u62a5\u4ef7":
                case "\u8f6c\u503a\u4ef7\u683c":
                case "\u6700\u65b0":
                case "\u8f6c\u503a\u6da8\u5e45":
                case "\u6da8\u5e45":
                    color = QuoteFormatter.signedColor(this.bondZhangFu);
                    break;
                default:
                    break;
            }
        }
        return color;
    }

    /**
     * Maps a label string to display text for one field. Price-type fields are scaled by
     * priceDecimal, rates by rateDecimal, dates go through getTime and day counts through
     * getDuaration. A null label gives "--". An unmatched label gives a fixed fallback text. Any
     * null or empty result is replaced by "--" at the end.
     */
    public String getData(String str) {
        String emptyText = "--";
        // progress values above 10^rateDecimal keep this capped text
        String result = "100.00%";
        if (str != null) {
            switch (str) {
                case "\u6b63\u80a1\u62a5\u4ef7":
                    // Price and percentage change are joined with "#" into one string, so callers
                    // must split on it. Stock prices use precision 2 and bond prices precision 3.
                    result = QuoteFormatter.formatScaledWithPrecision(this.stockPrice, this.priceDecimal, 2) + "#" + this.getPercent((long) this.stockZhangFu);
                    break;
                case "\u8f6c\u503a\u62a5\u4ef7":
                    result = QuoteFormatter.formatScaledWithPrecision(this.bondPrice, this.priceDecimal, 3) + "#" + this.getPercent((long) this.bondZhangFu);
                    break;
                case "\u6b63\u80a1\u4ee3\u7801":
                    result = Functions.formatStockCode(this.stockCode);
                    break;
                case "\u6b63\u80a1\u7b80\u79f0":
                case "\u6b63\u80a1\u540d\u79f0":
                    result = this.stockName;
                    break;
                case "\u6b63\u80a1\u4ef7\u683c":
                case "\u6b63\u80a1\u4ef7":
                    result = QuoteFormatter.formatScaledWithPrecision(this.stockPrice, this.priceDecimal, 2);
                    break;
                case "\u8f6c\u503a\u4ee3\u7801":
                    result = this.bondCode;
                    break;
                case "\u8f6c\u503a\u7b80\u79f0":
                    result = this.bondName;
                    break;
                case "\u8f6c\u503a\u4ef7\u683c":
                case "\u6700\u65b0":
                    result = QuoteFormatter.formatScaledWithPrecision(this.bondPrice, this.priceDecimal, 3);
                    break;
                case "\u6700\u65b0\u8f6c\u80a1\u4ef7":
                case "\u8f6c\u80a1\u4ef7":
                    result = QuoteFormatter.formatScaledWithPrecision(this.zuiXinZhuanGuJia, this.priceDecimal, 3);
                    break;
                case "\u8f6c\u80a1\u4ef7\u503c":
                    result = QuoteFormatter.formatScaledWithPrecision(this.zhuanGuJiaZhi, this.priceDecimal, 3);
                    break;
                case "\u8f6c\u80a1\u6ea2\u4ef7\u6bd4\u4f8b":
                case "\u6ea2\u4ef7\u7387":
                case "\u8f6c\u80a1\u6ea2\u4ef7\u7387":
                    // isShowZero is true, so zero prints as a formatted percentage instead of
                    // "--".
                    result = this.getPercent(this.zhuanGuYiJiaBiLi, true);
                    break;
                case "\u7eaf\u503a\u4ef7\u503c":
                    result = QuoteFormatter.formatScaledWithPrecision(this.chunZhaiJiaZhi, this.priceDecimal, 3);
                    break;
                case "\u5957\u5229\u7a7a\u95f4\u5229\u7387":
                case "\u5957\u5229\u7a7a\u95f4":
                    // Zero is shown as a number here, not as "--".
                    result = this.getDecimal((long) this.taoLiKongJianLiLv, true);
                    break;
                case "\u5230\u671f\u65e5\u671f":
                case "\u5230\u671f\u65e5":
                    result = this.getTime(this.daoQiRiQi);
                    break;
                case "\u5230\u671f\u6536\u76ca\u7387":
                case "\u7a0e\u524d\u6536\u76ca":
                case "\u5230\u671f\u7a0e\u524d\u6536\u76ca":
                    // Uses getPercent2, which adds no factor of 100, unlike the other percentage
                    // cases.
                    result = this.getPercent2((long) this.daoQiShouYiLv, true);
                    break;
                case "\u503a\u9879\u8bc4\u7ea7":
                    if (!TextUtils.isEmpty(this.zhaiXiangPingJi)) {
                        result = this.zhaiXiangPingJi;
                        break;
                    }
                    result = "--";
                    break;
                case "\u4e3b\u4f53\u8bc4\u7ea7":
                    if (!TextUtils.isEmpty(this.zhuTiPingJi)) {
                        result = this.zhuTiPingJi;
                        break;
                    }
                    result = "--";
                    break;
                case "\u662f\u5426\u5305\u542b\u5229\u606f":
                    // Any value other than 0 or 1, including the -1 set by clear(), renders as
                    // "--".
                    if (this.shiFouBaoHanLiXi == 0) {
                        result = "否";
                    } else if (this.shiFouBaoHanLiXi == 1) {
                        result = "是";
                    } else {
                        result = "--";
                    }
                    break;
                case "\u5230\u671f\u8d4e\u56de\u4ef7":
                    result = QuoteFormatter.formatScaledWithPrecision(this.daoQiShuHuiJia, this.priceDecimal, 3);
                    break;
                case "\u6d41\u901a\u4f59\u989d":
                case "\u4f59\u989d":
                case "\u503a\u5238\u4f59\u989d":
                    // Multiplying by 10000 keeps the result in long arithmetic before it is turned
                    // into a string.
                    result = this.liuTongYuE != 0L ? Functions.formatAmountText(String.valueOf(this.liuTongYuE * 10000L)) : "--";
                    break;
                case "\u4e0b\u4e00\u4ed8\u606f\u65e5":
                    result = this.getTime(this.xiaYiFuXiRi);
                    break;
                case "\u4e0b\u4e00\u56de\u552e\u65e5":
                    result = this.getTime(this.xiaYiHuiShouRi);
                    break;
                case "\u4e0b\u4e00\u8d4e\u56de\u65e5":
                    result = this.getTime(this.xiaYiShuHuiRi);
                    break;
                case "\u8f6c\u80a1\u8d77\u59cb\u65e5":
                    result = this.getTime(this.zhuanGuQiShiRi);
                    break;
                case "\u56de\u552e\u8d77\u59cb\u65e5":
                    result = this.getTime(this.huiShouQiShiRi);
                    break;
                case "\u8d4e\u56de\u8d77\u59cb\u65e5":
                    result = this.getTime(this.shuHuiQiShiRi);
                    break;
                case "\u8f6c\u80a1\u6ee1\u8db3\u5929\u6570":
                    // Day counts that are zero render as "--" through getDuaration.
                    result = this.getDuaration((long) this.zhuanGuManZuTianShu);
                    break;
                case "\u56de\u552e\u6ee1\u8db3\u5929\u6570":
                    result = this.getDuaration((long) this.huiShouManZuTianShu);
                    break;
                case "\u8d4e\u56de\u6ee1\u8db3\u5929\u6570":
                    result = this.getDuaration((long) this.shuHuiManZuTianShu);
                    break;
                case "\u8f6c\u80a1\u8ba1\u7b97\u5929\u6570":
                    result = this.getDuaration((long) this.zhuanGuJiSuanTianShu);
                    break;
                case "\u56de\u552e\u8ba1\u7b97\u5929\u6570":
                    result = this.getDuaration((long) this.huiShouJiSuanTianShu);
                    break;
                case "\u8d4e\u56de\u8ba1\u7b97\u5929\u6570":
                    result = this.getDuaration((long) this.shuHuiJiSuanTianShu);
                    break;
                case "\u8f6c\u80a1\u89e6\u53d1\u8fdb\u5ea6":
                case "\u4fee\u6b63\u89e6\u53d1\u8fdb\u5ea6":
                    // A progress value above 10^rateDecimal skips the assignment and keeps the
                    // preset capped text. With rateDecimal 4, 12000 shows "100.00%", 5000 becomes
                    // 5000/100 = "50.00%", and 0 shows "--" through the one-argument getPercent.
                    if (this.zhuanGuChuFaJinDu > Math.pow(10.0D, (double) this.rateDecimal)) {
                        break;
                    }
                    result = this.getPercent(this.zhuanGuChuFaJinDu);
                    break;
                case "\u56de\u552e\u89e6\u53d1\u8fdb\u5ea6":
                    if (this.huiShouChuFaJinDu > Math.pow(10.0D, (double) this.rateDecimal)) {
                        break;
                    }
                    result = this.getPercent(this.huiShouChuFaJinDu);
                    break;
                case "\u8d4e\u56de\u89e6\u53d1\u8fdb\u5ea6":
                    if (this.shuHuiChuFaJinDu > Math.pow(10.0D, (double) this.rateDecimal)) {
                        break;
                    }
                    result = this.getPercent(this.shuHuiChuFaJinDu);
                    break;
                case "\u8f6c\u80a1\u89e6\u53d1\u4ef7":
                case "\u4fee\u6b63\u89e6\u53d1\u4ef7":
                    result = QuoteFormatter.formatScaledWithPrecision(this.zhuanGuChuFaJia, this.priceDecimal, 3);
                    break;
                case "\u56de\u552e\u89e6\u53d1\u4ef7":
                    result = QuoteFormatter.formatScaledWithPrecision(this.huiShouChuFaJia, this.priceDecimal, 3);
                    break;
                case "\u8d4e\u56de\u89e6\u53d1\u4ef7":
                    result = QuoteFormatter.formatScaledWithPrecision(this.shuHuiChuFaJia, this.priceDecimal, 3);
                    break;
                case "\u6b63\u80a1\u6da8\u5e45":
                    result = this.getPercent((long) this.stockZhangFu);
                    break;
                case "\u8f6c\u503a\u6da8\u5e45":
                case "\u6da8\u5e45":
                    result = this.getPercent((long) this.bondZhangFu);
                    break;
                case "\u91cf\u6bd4":
                    // liangBi is passed with scale argument 2, independent of priceDecimal and
                    // rateDecimal.
                    result = NumberFormatter.formatScaled(this.liangBi, 2);
                    break;
                case "\u6210\u4ea4\u989d":
                    // Unlike the liuTongYuE case, there is no zero check, so zero still goes to
                    // the formatter.
                    result = Functions.formatAmount(this.chengJiaoE * 10000L);
                    break;
                case "\u8fbe\u5230\u4fee\u6b63\u89e6\u53d1\u4ef7\u9700\u4e0b\u8dcc":
                    // The zero check on stockPrice avoids a float division by zero.
                    if (this.stockPrice != 0L) {
                        StringBuilder builder = new StringBuilder();
                        // Both prices share priceDecimal, so the scale cancels. A trigger price of
                        // 900 against a stock price of 1000 gives 900*100/1000 - 100 = -10,
                        // formatted with precision 2 plus "%".
                        String text = QuoteFormatter.formatFloat((float) this.zhuanGuChuFaJia * 100.0F / (float) this.stockPrice - 100.0F, 2);
                        builder.append(text);
                        builder.append("%");
                        result = builder.toString();
                        break;
                    }
                    result = "--";
                    break;
                case "\u8fbe\u5230\u56de\u552e\u89e6\u53d1\u4ef7\u9700\u4e0b\u8dcc":
                    if (this.stockPrice != 0L) {
                        StringBuilder builder = new StringBuilder();
                        builder.append(QuoteFormatter.formatFloat((float) this.huiShouChuFaJia * 100.0F / (float) this.stockPrice - 100.0F, 2));
                        builder.append("%");
                        result = builder.toString();
                        break;
                    }
                    result = "--";
                    break;
                case "\u8fbe\u5230\u8d4e\u56de\u89e6\u53d1\u4ef7\u9700\u4e0b\u8dcc":
                    if (this.stockPrice != 0L) {
                        StringBuilder builder = new StringBuilder();
                        builder.append(QuoteFormatter.formatFloat((float) this.shuHuiChuFaJia * 100.0F / (float) this.stockPrice - 100.0F, 2));
                        builder.append("%");
                        result = builder.toString();
                        break;
                    }
                    result = "--";
                    break;
                case "\u8f6c\u80a1\u4ef7\u4fee\u6b63\u89e6\u53d1\u6761\u4ef6":
                    // Every part must be nonzero, or the whole condition shows "--".
                    if (this.zhuanGuJiSuanTianShu != 0 && this.zhuanGuManZuTianShu != 0 && this.zhuanGuChuaFaBiLi != 0) {
                        StringBuilder builder = new StringBuilder();
                        // Built as calculation days, then satisfied days in brackets, then "]<"
                        // and the ratio over 10^rateDecimal. Values 30, 15 and 8500 with
                        // rateDecimal 4 give 30[15]<0.85 at precision 2.
                        builder.append(this.zhuanGuJiSuanTianShu);
                        builder.append("[");
                        builder.append(this.zhuanGuManZuTianShu);
                        builder.append("]<");
                        builder.append(QuoteFormatter.formatDouble((double) this.zhuanGuChuaFaBiLi / Math.pow(10.0D, (double) this.rateDecimal), 2));
                        result = builder.toString();
                        break;
                    }
                    result = "--";
                    break;
                case "\u63d0\u524d\u56de\u552e\u89e6\u53d1\u6761\u4ef6":
                    if (this.huiShouJiSuanTianShu != 0 && this.huiShouManZuTianShu != 0 && this.huiShouChuaFaBiLi != 0) {
                        StringBuilder builder = new StringBuilder();
                        builder.append(this.huiShouJiSuanTianShu);
                        builder.append("[");
                        builder.append(this.huiShouManZuTianShu);
                        builder.append("]<");
                        builder.append(QuoteFormatter.formatDouble((double) this.huiShouChuaFaBiLi / Math.pow(10.0D, (double) this.rateDecimal), 2));
                        result = builder.toString();
                        break;
                    }
                    result = "--";
                    break;
                case "\u63d0\u524d\u8d4e\u56de\u89e6\u53d1\u6761\u4ef6":
                    if (this.shuHuiJiSuanTianShu != 0 && this.shuHuiManZuTianShu != 0 && this.shuHuiChuaFaBiLi != 0) {
                        StringBuilder builder = new StringBuilder();
                        builder.append(this.shuHuiJiSuanTianShu);
                        builder.append("[");
                        builder.append(this.shuHuiManZuTianShu);
                        builder.append("]<");
                        builder.append(QuoteFormatter.formatDouble((double) this.shuHuiChuaFaBiLi / Math.pow(10.0D, (double) this.rateDecimal), 2));
                        result = builder.toString();
                        break;
                    }
                    result = "--";
                    break;
                case "\u5411\u4e0b\u4fee\u6b63\u5df2\u6ee1\u8db3\u5929\u6570":
                    // These three labels read the DaBiao day counts, not the ManZu counts used by
                    // the earlier day-count cases.
                    result = this.getDuaration((long) this.zhuanGuDaBiaoTianShu);
                    break;
                case "\u63d0\u524d\u56de\u552e\u5df2\u6ee1\u8db3\u5929\u6570":
                    result = this.getDuaration((long) this.huiShouDaBiaoTianShu);
                    break;
                case "\u63d0\u524d\u8d4e\u56de\u5df2\u6ee1\u8db3\u5929\u6570":
                    result = this.getDuaration((long) this.shuHuiDaBiaoTianShu);
                    break;
                case "\u5230\u671f\u8d4e\u56de\u6ea2\u4ef7\u7387":
                    // Both values must be nonzero; bondPrice is the divisor. A redemption price of
                    // 1100 against a bond price of 1000 gives 1100*100/1000 - 100 = 10 and renders
                    // "10.00%".
                    if (this.daoQiShuHuiJia != 0L && this.bondPrice != 0L) {
                        StringBuilder builder = new StringBuilder();
                        builder.append(QuoteFormatter.formatFloat((float) this.daoQiShuHuiJia * 100.0F / (float) this.bondPrice - 100.0F, 2));
                        builder.append("%");
                        result = builder.toString();
                        break;
                    }
                    result = "--";
                    break;
                default:
                    // An unknown label gets this fixed text instead of "--", which keeps it apart
                    // from a null label.
                    result = "\u6ca1\u6709\u89e3\u6790\u7684\u5b57\u6bb5";
                    break;
            }
        } else {
            result = "--";
        }

        // Catches null names, codes and ratings and any formatter that returns empty, so callers
        // always get non-empty text.
        return !TextUtils.isEmpty(result) ? result : emptyText;
    }

    /**
     * Zero means the count is absent; any other value, including a negative one, is printed as is.
     */
    public String getDuaration(long num) {
        return num == 0L ? "--" : String.valueOf(num);
    }

    public String getStockCode() {
        return this.stockCode;
    }

    /**
     * Treats num as yyyyMMdd digits and re-renders them with "/" separators. Zero gives "--". If
     * parsing fails, the raw digits are returned so something is still shown.
     */
    public String getTime(long num) {
        if (num == 0L) {
            return "--";
        } else {
            // A new SimpleDateFormat is made on each call because the class is not thread-safe, so
            // one shared instance could not be used from several threads. It parses leniently by
            // default, so out-of-range digits roll over instead of failing.
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);

            Date date;
            try {
                date = format.parse(String.valueOf(num));
            } catch (ParseException e) {
                e.printStackTrace();
                return String.valueOf(num);
            }

            // The same formatter is switched to the output pattern after parsing; the parsed Date
            // does not depend on the pattern.
            format.applyLocalizedPattern("yyyy/MM/dd");
            return format.format(date);
        }
    }

    // each set bit of sign means the matching field follows in the packet
    protected void parseData(PacketReader reader) {
        // The checks must stay in this order because each read consumes bytes from the reader.
        // Reordering them or skipping a read would misalign every later field.
        if ((this.sign & 1L) != 0L) {
            this.stockCode = reader.readString();
        }

        if ((this.sign & 2L) != 0L) {
            this.stockName = reader.readString();
        }

        if ((this.sign & 4L) != 0L) {
            this.stockPrice = reader.readLong();
        }

        if ((this.sign & 8L) != 0L) {
            this.bondCode = reader.readString();
        }

        if ((this.sign & 16L) != 0L) {
            this.bondName = reader.readString();
        }

        if ((this.sign & 32L) != 0L) {
            this.bondPrice = reader.readLong();
        }

        if ((this.sign & 64L) != 0L) {
            this.zuiXinZhuanGuJia = reader.readLong();
        }

        if ((this.sign & 128L) != 0L) {
            // This bit carries two values back to back, a long and then an int widened to long.
            this.zhuanGuJiaZhi = reader.readLong();
            this.zhuanGuYiJiaBiLi = (long) reader.readInt();
        }

        if ((this.sign & 256L) != 0L) {
            this.chunZhaiJiaZhi = reader.readLong();
        }

        if ((this.sign & 512L) != 0L) {
            this.taoLiKongJianLiLv = reader.readInt();
        }

        if ((this.sign & 1024L) != 0L) {
            this.daoQiRiQi = reader.readLong();
        }

        if ((this.sign & 2048L) != 0L) {
            this.daoQiShouYiLv = reader.readInt();
        }

        if ((this.sign & 4096L) != 0L) {
            this.zhaiXiangPingJi = reader.readString();
        }

        if ((this.sign & 8192L) != 0L) {
            this.zhuTiPingJi = reader.readString();
        }

        if ((this.sign & 16384L) != 0L) {
            // A byte followed by a long; the byte becomes the 0/1 value getData checks.
            this.shiFouBaoHanLiXi = reader.readByte();
            this.daoQiShuHuiJia = reader.readLong();
        }

        if ((this.sign & 32768L) != 0L) {
            this.liuTongYuE = reader.readLong();
        }

        if ((this.sign & 65536L) != 0L) {
            // Three longs read in this fixed order under a single bit.
            this.xiaYiFuXiRi = reader.readLong();
            this.xiaYiHuiShouRi = reader.readLong();
            this.xiaYiShuHuiRi = reader.readLong();
        }

        if ((this.sign & 131072L) != 0L) {
            this.zhuanGuQiShiRi = reader.readLong();
        }

        if ((this.sign & 262144L) != 0L) {
            this.huiShouQiShiRi = reader.readLong();
        }

        if ((this.sign & 524288L) != 0L) {
            this.shuHuiQiShiRi = reader.readLong();
        }

        if ((this.sign & 1048576L) != 0L) {
            // Day counts arrive as shorts and are widened into the int fields.
            this.zhuanGuManZuTianShu = reader.readShort();
        }

        if ((this.sign & 2097152L) != 0L) {
            this.huiShouManZuTianShu = reader.readShort();
        }

        if ((this.sign & 4194304L) != 0L) {
            this.shuHuiManZuTianShu = reader.readShort();
        }

        if ((this.sign & 8388608L) != 0L) {
            this.zhuanGuJiSuanTianShu = reader.readShort();
        }

        if ((this.sign & 16777216L) != 0L) {
            this.huiShouJiSuanTianShu = reader.readShort();
        }

        if ((this.sign & 33554432L) != 0L) {
            this.shuHuiJiSuanTianShu = reader.readShort();
        }

        if ((this.sign & 67108864L) != 0L) {
            this.zhuanGuChuFaJinDu = reader.readLong();
        }

        if ((this.sign & 134217728L) != 0L) {
            this.huiShouChuFaJinDu = reader.readLong();
        }

        if ((this.sign & 268435456L) != 0L) {
            this.shuHuiChuFaJinDu = reader.readLong();
        }

        if ((this.sign & 536870912L) != 0L) {
            this.zhuanGuChuFaJia = reader.readLong();
        }

        if ((this.sign & 1073741824L) != 0L) {
            this.huiShouChuFaJia = reader.readLong();
        }

        // Masks from bit 31 up need long literals, since sign is a long and these bits lie beyond
        // int range.
        if ((this.sign & 2147483648L) != 0L) {
            this.shuHuiChuFaJia = reader.readLong();
        }

        if ((this.sign & 4294967296L) != 0L) {
            this.stockZhangFu = reader.readInt();
        }

        if ((this.sign & 8589934592L) != 0L) {
            this.bondZhangFu = reader.readInt();
        }

        if ((this.sign & 17179869184L) != 0L) {
            this.zhuanGuDaBiaoTianShu = reader.readShort();
        }

        if ((this.sign & 34359738368L) != 0L) {
            this.huiShouDaBiaoTianShu = reader.readShort();
        }

        if ((this.sign & 68719476736L) != 0L) {
            this.shuHuiDaBiaoTianShu = reader.readShort();
        }

        if ((this.sign & 137438953472L) != 0L) {
            this.zhuanGuChuaFaBiLi = reader.readInt();
        }

        if ((this.sign & 274877906944L) != 0L) {
            this.huiShouChuaFaBiLi = reader.readInt();
        }

        if ((this.sign & 549755813888L) != 0L) {
            this.shuHuiChuaFaBiLi = reader.readInt();
        }

        // The operand order differs, but the test is the same as the others. This last bit carries
        // a short and then a long.
        if ((1099511627776L & this.sign) != 0L) {
            this.liangBi = reader.readShort();
            this.chengJiaoE = reader.readLong();
        }

    }
}
