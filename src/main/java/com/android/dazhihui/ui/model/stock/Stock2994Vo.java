/*
 * Holds one quote row: the name and code pairs come from a PacketReader, and the other public
 * fields are read as they stand. getData turns the row into display text and colors for a list of
 * column labels chosen by the caller, writing into the caller's parallel value and color arrays.
 * decode must run before getData if the name and code columns are to show decoded values. Labels
 * are matched by exact string. A period switch picks between current-day, short-period and 30-day
 * figures for the fund-flow and change columns.
 */
package com.android.dazhihui.ui.model.stock;

import android.text.TextUtils;

import com.android.dazhihui.network.protocol.PacketReader;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.QuoteFormatter;

public class Stock2994Vo {
    public int ccl;
    public int cjldw;
    public String code;
    public String code_b;
    /**
     * Number of decimal places handed to the formatter for the price-like columns: latest, change,
     * previous close, high, low, open, settlement and the speed text.
     */
    public int decLen;
    public int drzjlc;
    public int drzjlr;
    public int ggsm;
    public String gzzs;
    public boolean isLoanable;
    public int jgchl;
    public int jgchs;
    public int jggg;
    public int jgmdsbuy;
    public int jgmdssell;
    public int jgthl;
    public int jgths;
    public int jsl;
    public int kp;
    public int mjssjz;
    public int mjzrjz;
    public int mybuy;
    public int mysell;
    public String name;
    public String name_b;
    public int np;
    public int sgf;
    public int shf;
    public int sjl;
    public int syl;
    public int type;
    public int wb;
    public int xs;
    public int zd;
    public int zdf;
    public int zdf_b;
    public int zg;
    public int zrccl;
    public int zrjsl;
    public int zshou;
    public int zszf;
    public int zx;
    public int zx_b;
    /**
     * These period figures start at zero, so a column read before anything sets them formats zero
     * rather than failing.
     */
    public int ddx = 0;
    public int ddy = 0;
    public int ddz = 0;
    public int ddx60 = 0;
    public int ddy60 = 0;
    public int zjlr5 = 0;
    public int zjlc5 = 0;
    public int zjcje5 = 0;
    public int zjlr30 = 0;
    public int zjlc30 = 0;
    public int zjcje30 = 0;
    public int lb = 0;
    public int zf7 = 0;
    public int zf30 = 0;
    public int cnfe = 0;
    public int ztyj = 0;
    public int red10 = 0;
    public int redContinue = 0;
    public int zsu = 0;
    public int cjl = 0;
    public int hs = 0;
    public int cfg = 0;
    public int yhsy = 0;
    public int ydsy = 0;
    /**
     * Starts as "--"; getData also falls back to "--" when this is empty or null.
     */
    public String mjdm = "--";
    public int hs7 = 0;
    public int hs30 = 0;
    public int cje = 0;
    public int csgg = 0;
    public int szmjxz = 0;
    public int xzmjxd = 0;

    /**
     * Reads four strings, two unsigned shorts and an int in that fixed order, so the sequence must
     * match the packet layout exactly; every other field keeps its earlier value, starting from
     * the declared defaults.
     */
    public void decode(PacketReader reader) {
        this.code = reader.readString();
        this.name = reader.readString();
        this.code_b = reader.readString();
        this.name_b = reader.readString();
        // readUnsignedShort yields 0 to 65535, so these two fields cannot come out negative from
        // this path.
        this.zdf = reader.readUnsignedShort();
        this.zdf_b = reader.readUnsignedShort();
        this.zx_b = reader.readInt();
        // Reset on each decode, so a reused instance does not keep the flag from an earlier
        // packet.
        this.isLoanable = false;
    }

    // date 1 selects the short-period fields, date 2 the 30-day fields, anything else the current day
    public void getData(String[] name, String[] value, int[] color, int date) {
        // Fills value and color in step with name, so both output arrays must be at least
        // name.length long; each slot takes exactly one branch, and a label matching none gets a
        // fixed placeholder with color -1.
        for (int i = 0; i < name.length; i++) {
            // Slot 0 is the name column regardless of its label text, so the label checks below
            // only apply from index 1.
            if (i == 0) {
                value[i] = this.name;
                if (this.ggsm == 1) {
                    color[i] = -1;
                } else {
                    color[i] = -30720;
                }
            } else if ("价格杠杆".equals(name[i])) {
                value[i] = QuoteFormatter.formatPlainNumber(this.jggg, 3);
                color[i] = -1;
            } else if ("初始杠杆".equals(name[i])) {
                value[i] = QuoteFormatter.formatPlainNumber(this.csgg, 3);
                color[i] = -1;
            } else if ("母基代码".equals(name[i])) {
                value[i] = TextUtils.isEmpty(this.mjdm) ? "--" : this.mjdm;
                color[i] = -1;
            } else if ("母基实时净值".equals(name[i])) {
                value[i] = QuoteFormatter.formatPlainNumber(this.mjssjz, 4);
                color[i] = -256;
            } else if ("上折母基需涨%".equals(name[i])) {
                value[i] = QuoteFormatter.formatPlainNumber(Math.abs(this.szmjxz), 2);
                color[i] = -1;
            } else if ("下折母基需跌%".equals(name[i])) {
                value[i] = QuoteFormatter.formatPlainNumber(Math.abs(this.xzmjxd), 2);
                color[i] = -1;
            } else if ("估算净值".equals(name[i])) {
                // A zero value short-circuits to a fixed string instead of going through the
                // formatter; the same pattern is used for the premium, index-change and fee
                // columns below.
                value[i] = this.mjssjz == 0 ? "0.0000" : QuoteFormatter.formatPlainNumber(this.mjssjz, 4);
                color[i] = -256;
            } else if ("母基溢价%".equals(name[i])) {
                value[i] = this.ztyj == 0 ? "0.000" : QuoteFormatter.formatPlainNumber(this.ztyj, 3);
                color[i] = QuoteFormatter.signedColor(this.ztyj);
            } else if ("跟踪指数".equals(name[i])) {
                value[i] = TextUtils.isEmpty(this.gzzs) ? "--" : this.gzzs;
                color[i] = -1;
            } else if ("指数涨幅%".equals(name[i])) {
                value[i] = this.zszf == 0 ? "0.00" : QuoteFormatter.formatPlainNumber(this.zszf, 2);
                color[i] = QuoteFormatter.signedColor(this.zszf);
            } else if ("申购费%".equals(name[i])) {
                value[i] = this.sgf == 0 ? "0.00" : QuoteFormatter.formatPlainNumber(this.sgf, 2);
                color[i] = -1;
            } else if ("赎回费%".equals(name[i])) {
                value[i] = this.shf == 0 ? "0.00" : QuoteFormatter.formatPlainNumber(this.shf, 2);
                color[i] = -1;
            } else if ("整体溢价%".equals(name[i])) {
                // Formats ztyj like "母基溢价%" but without the zero shortcut, so a zero here goes
                // through the formatter.
                value[i] = QuoteFormatter.formatPlainNumber(this.ztyj, 3);
                color[i] = QuoteFormatter.signedColor(this.ztyj);
            } else if ("场内份额".equals(name[i])) {
                // A negative share count shows as "--"; zero and positive values go to
                // formatShareCount as a long.
                value[i] = this.cnfe < 0 ? "--" : Functions.formatShareCount((long) this.cnfe);
                color[i] = -256;
            } else if ("隐含收益%".equals(name[i])) {
                value[i] = QuoteFormatter.formatPlainNumber(this.yhsy, 3);
                color[i] = QuoteFormatter.signedColor(this.yhsy);
            } else if ("约定收益%".equals(name[i])) {
                value[i] = QuoteFormatter.formatPlainNumber(this.ydsy, 3);
                color[i] = QuoteFormatter.signedColor(this.ydsy);
            } else if ("最新".equals(name[i])) {
                value[i] = QuoteFormatter.formatPlainNumber(this.zx, this.decLen);
                color[i] = QuoteFormatter.diffColor(this.zx, this.zshou);
            } else if (name[i].equals("涨幅%")) {
                // With date 1 or 2, the period change is offset by 10000 and paired with base
                // 10000, so the same ratio formatter works on it as on zx over zshou. For example,
                // zf7 = 250 gives current 10250 against base 10000, a difference of 250. The two
                // checks are exclusive because date holds one value.
                int current = this.zx;
                int base = this.zshou;
                if (date == 1) {
                    current = this.zf7 + 10000;
                    base = 10000;
                }
                if (date == 2) {
                    current = this.zf30 + 10000;
                    base = 10000;
                }
                value[i] = QuoteFormatter.formatRatio(current, base);
                color[i] = QuoteFormatter.diffColor(current, base);
            } else if (name[i].equals("涨跌")) {
                value[i] = QuoteFormatter.formatNonZeroDiff(this.zx, this.zshou, this.decLen);
                color[i] = QuoteFormatter.diffColor(this.zx, this.zshou);
            } else if (name[i].equals("昨收")) {
                value[i] = QuoteFormatter.formatPlainNumber(this.zshou, this.decLen);
                color[i] = -1;
            } else if (name[i].equals("成交量")) {
                value[i] = Functions.formatLargeNumber(QuoteFormatter.decodeShiftedLong(this.cjl));
                color[i] = -256;
            } else if (name[i].equals("成交额")) {
                // The decoded amount is scaled by 10000 before formatting, so if decodeShiftedLong
                // returns 5, formatLargeNumber receives 50000; date 1 and 2 swap in the period
                // amounts instead of cje.
                long dwRatio = 10000;
                int amount = this.cje;
                if (date == 1) {
                    amount = this.zjcje5;
                }
                if (date == 2) {
                    amount = this.zjcje30;
                }
                value[i] = Functions.formatLargeNumber(QuoteFormatter.decodeShiftedLong(amount) * dwRatio);
                color[i] = -16711681;
            } else if (name[i].equals("最高")) {
                value[i] = QuoteFormatter.formatPlainNumber(this.zg, this.decLen);
                color[i] = QuoteFormatter.diffColor(this.zg, this.zshou);
            } else if (name[i].equals("最低")) {
                value[i] = QuoteFormatter.formatPlainNumber(this.zd, this.decLen);
                color[i] = QuoteFormatter.diffColor(this.zd, this.zshou);
            } else if (name[i].equals("振幅%")) {
                // High minus low is measured against the previous close: zg 1050, zd 990 and zshou
                // 1000 give a difference of 60 over 1000.
                value[i] = QuoteFormatter.formatRateWithBase(this.zg - this.zd, this.zshou);
                color[i] = -1;
            } else if (name[i].equals("涨速%")) {
                value[i] = QuoteFormatter.formatRateString(this.zsu, QuoteFormatter.formatPlainNumber(this.zx, this.decLen));
                // zsu is offset by 10000 and compared with 10000, the same pairing used for the
                // period change columns.
                color[i] = QuoteFormatter.diffColor(this.zsu + 10000, 10000);
            } else if (name[i].equals("换手%")) {
                value[i] = QuoteFormatter.formatRateOrDash(this.hs);
                color[i] = -256;
            } else if (name[i].equals("量比")) {
                value[i] = QuoteFormatter.formatPlainNumber(this.lb, 2);
                color[i] = -1;
            } else if (name[i].equals("委比%")) {
                // wb is divided by 100 as a float, so 1234 becomes 12.34 before formatting to two
                // places.
                value[i] = QuoteFormatter.formatFloat(((float) this.wb) / 100.0f, 2);
                color[i] = QuoteFormatter.signedColor(this.wb);
            } else if (name[i].equals("市盈")) {
                value[i] = QuoteFormatter.formatRateOrDash(this.syl);
                color[i] = -256;
            } else if (name[i].equals("市净")) {
                value[i] = QuoteFormatter.formatRateOrDash(this.sjl);
                color[i] = -1;
            } else if (name[i].equals("代码")) {
                value[i] = this.code;
                color[i] = -16711681;
            } else if (name[i].equals("当日ddx")) {
                value[i] = QuoteFormatter.formatPlainNumber(this.ddx, 3);
                color[i] = -1;
            } else if (name[i].equals("当日ddy")) {
                value[i] = QuoteFormatter.formatPlainNumber(this.ddy, 3);
                color[i] = -1;
            } else if (name[i].equals("当日ddz")) {
                value[i] = QuoteFormatter.formatPlainNumber(this.ddz, 3);
                color[i] = -1;
            } else if (name[i].equals("60日ddx")) {
                value[i] = QuoteFormatter.formatPlainNumber(this.ddx60, 3);
                color[i] = -1;
            } else if (name[i].equals("60日ddy")) {
                value[i] = QuoteFormatter.formatPlainNumber(this.ddy60, 3);
                color[i] = -1;
            } else if (name[i].equals("10日飘红")) {
                value[i] = QuoteFormatter.formatPlainNumber(this.red10, 0);
                color[i] = -1;
            } else if (name[i].equals("连续飘红")) {
                value[i] = QuoteFormatter.formatPlainNumber(this.redContinue, 0);
                color[i] = -1;
            } else if (name[i].equals("净额")) {
                // Net flow is inflow minus outflow for the chosen period; for example, drzjlr 300
                // and drzjlc 120 give 180, and the color follows its sign.
                int netAmount = this.drzjlr - this.drzjlc;
                if (date == 1) {
                    netAmount = this.zjlr5 - this.zjlc5;
                }
                if (date == 2) {
                    netAmount = this.zjlr30 - this.zjlc30;
                }
                value[i] = Functions.formatFlowAmount((long) netAmount);
                color[i] = QuoteFormatter.signedColor(netAmount);
            } else if (name[i].equals("占成交额%")) {
                int liuru = this.drzjlr;
                int liuchu = this.drzjlc;
                int chengjiao = this.cje;
                if (date == 1) {
                    liuru = this.zjlr5;
                    liuchu = this.zjlc5;
                    chengjiao = this.zjcje5;
                }
                if (date == 2) {
                    liuru = this.zjlr30;
                    liuchu = this.zjlc30;
                    chengjiao = this.zjcje30;
                }
                // The numerator exceeds the base by the absolute net flow, so the ratio expresses
                // net flow against turnover: in 300, out 120 and cje 1000 give formatRatio(1180,
                // 1000). The sign is dropped from the text and kept only in the color.
                value[i] = QuoteFormatter.formatRatio(Math.abs(liuru - liuchu) + chengjiao, chengjiao);
                color[i] = QuoteFormatter.signedColor(liuru - liuchu);
            } else if (name[i].equals("流入")) {
                int liuru2 = this.drzjlr;
                if (date == 1) {
                    liuru2 = this.zjlr5;
                }
                if (date == 2) {
                    liuru2 = this.zjlr30;
                }
                value[i] = Functions.formatFlowAmount((long) liuru2);
                color[i] = -65536;
            } else if (name[i].equals("流出")) {
                int liuchu2 = this.drzjlc;
                if (date == 1) {
                    liuchu2 = this.zjlc5;
                }
                if (date == 2) {
                    liuchu2 = this.zjlc30;
                }
                value[i] = Functions.formatFlowAmount((long) liuchu2);
                color[i] = -11753174;
            } else if (name[i].equals("五分钟涨%")) {
                // Same text and color as "涨速%".
                value[i] = QuoteFormatter.formatRateString(this.zsu, QuoteFormatter.formatPlainNumber(this.zx, this.decLen));
                color[i] = QuoteFormatter.diffColor(this.zsu + 10000, 10000);
            } else if (name[i].equals("7日涨幅%")) {
                // The 7日 and 30日 columns always use the period fields, whatever date is; the
                // turnover columns among them use the fixed color -16711681 instead of a
                // change-based one.
                value[i] = QuoteFormatter.formatRatio(this.zf7 + 10000, 10000);
                color[i] = QuoteFormatter.diffColor(this.zf7 + 10000, 10000);
            } else if (name[i].equals("7日换手%")) {
                value[i] = QuoteFormatter.formatRatio(this.hs7 + 10000, 10000);
                color[i] = -16711681;
            } else if (name[i].equals("30日涨幅%")) {
                value[i] = QuoteFormatter.formatRatio(this.zf30 + 10000, 10000);
                color[i] = QuoteFormatter.diffColor(this.zf30 + 10000, 10000);
            } else if (name[i].equals("30日换手%")) {
                value[i] = QuoteFormatter.formatRatio(this.hs30 + 10000, 10000);
                color[i] = -16711681;
            } else if (name[i].equals("五日涨幅%")) {
                // Shows zf7 like "7日涨幅%" but colors it with signedColor on zf7 rather than
                // diffColor.
                value[i] = QuoteFormatter.formatRatio(this.zf7 + 10000, 10000);
                color[i] = QuoteFormatter.signedColor(this.zf7);
            } else if (name[i].equals("日增")) {
                // Change in ccl against zrccl with no decimals: ccl 5200 and zrccl 5000 give 200.
                value[i] = QuoteFormatter.formatDecimal(this.ccl - this.zrccl, 0);
                color[i] = -1;
            } else if (name[i].equals("总手")) {
                // Same decoded cjl as "成交量", but formatted by formatHands instead of
                // formatLargeNumber.
                value[i] = Functions.formatHands(QuoteFormatter.decodeShiftedLong(this.cjl));
                color[i] = -256;
            } else if (name[i].equals("持仓")) {
                value[i] = Functions.formatCountString(String.valueOf(this.ccl));
                color[i] = -256;
            } else if (name[i].equals("结算")) {
                value[i] = QuoteFormatter.formatPlainNumber(this.jsl, this.decLen);
                // Settlement is colored against zrjsl rather than zshou, unlike the other price
                // columns.
                color[i] = QuoteFormatter.diffColor(this.jsl, this.zrjsl);
            } else if (name[i].equals("今开")) {
                value[i] = QuoteFormatter.formatPlainNumber(this.kp, this.decLen);
                color[i] = QuoteFormatter.diffColor(this.kp, this.zshou);
            } else {
                value[i] = "没有解析的字段";
                color[i] = -1;
            }
        }
    }
}
