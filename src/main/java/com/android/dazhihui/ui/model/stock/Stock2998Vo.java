/*
 * Holds one row that compares an A-share quote with an H-share quote. decode fills it from a
 * PacketReader, and getData renders it into the caller's parallel value and color arrays, with
 * slot 0 always carrying the name.
 */
package com.android.dazhihui.ui.model.stock;

import com.android.dazhihui.network.protocol.PacketReader;
import com.android.dazhihui.util.QuoteFormatter;

public class Stock2998Vo {
    public String codeA;
    public String codeH;
    public int decLenA;
    public int decLenH;
    public boolean isLoanable;
    public String name;
    public int yjb;
    public int zshouA;
    public int zshouH;
    public int zxA;
    public int zxH;

    /**
     * Reads the fields in fixed wire order; any exception is logged and reported as false, leaving
     * the fields read before the failure already set.
     */
    public boolean decode(PacketReader in) {
        try {
            this.zxA = in.readInt();
            this.zshouA = in.readInt();
            this.decLenA = in.readByte();
            this.zxH = in.readInt();
            this.zshouH = in.readInt();
            this.decLenH = in.readByte();
            this.yjb = in.readInt();
            this.codeA = in.readString();
            this.name = in.readString();
            this.codeH = in.readString();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Labels that match no branch get a fixed placeholder and color -1; value and color must be at
     * least name.length long.
     */
    public void getData(String[] name, String[] value, int[] color) {
        for (int i = 0; i < name.length; i++) {
            if (i == 0) {
                value[i] = this.name;
                color[i] = -30720;
            } else if (name[i].equals("A股(元)")) {
                // When the latest price is zero but a close exists, the close is shown with its
                // ratio to itself, while the color still compares the zero latest with the close.
                // The price and the percent are joined by "#".
                if (this.zxA == 0 && this.zshouA != 0) {
                    value[i] = QuoteFormatter.formatPlainNumber(this.zshouA, this.decLenA) + "#" + QuoteFormatter.formatRatioPercent(this.zshouA, this.zshouA);
                    color[i] = QuoteFormatter.diffColor(this.zxA, this.zshouA);
                } else {
                    value[i] = QuoteFormatter.formatPlainNumber(this.zxA, this.decLenA) + "#" + QuoteFormatter.formatRatioPercent(this.zxA, this.zshouA);
                    color[i] = QuoteFormatter.diffColor(this.zxA, this.zshouA);
                }
            } else if (name[i].equals("H股(元)")) {
                if (this.zxH == 0 && this.zshouH != 0) {
                    value[i] = QuoteFormatter.formatPlainNumber(this.zshouH, this.decLenH) + "#" + QuoteFormatter.formatRatioPercent(this.zshouH, this.zshouH);
                    color[i] = QuoteFormatter.diffColor(this.zxH, this.zshouH);
                } else {
                    value[i] = QuoteFormatter.formatPlainNumber(this.zxH, this.decLenH) + "#" + QuoteFormatter.formatRatioPercent(this.zxH, this.zshouH);
                    color[i] = QuoteFormatter.diffColor(this.zxH, this.zshouH);
                }
            } else if (name[i].equals("比价(A/H)")) {
                // Integer division drops yjb's last digit before formatting: 12345 is passed on as
                // 1234.
                value[i] = QuoteFormatter.formatDecimal(this.yjb / 10, 2);
                color[i] = QuoteFormatter.signedColor(this.yjb);
            } else {
                value[i] = "没有解析的字段";
                color[i] = -1;
            }
        }
    }
}
