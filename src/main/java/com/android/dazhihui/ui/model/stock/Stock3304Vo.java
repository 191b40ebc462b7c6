/*
 * Decodes a fixed-layout packet of reference figures for one stock and formats them for display.
 * The packet holds three floats, three unsigned shorts, two packed longs and four sign-bit ints,
 * in that order. String getters show "--" for zero. The two capital values are truncated to whole
 * numbers before Functions.formatNumber.
 */
package com.android.dazhihui.ui.model.stock;

import com.android.dazhihui.network.protocol.PacketReader;
import com.android.dazhihui.util.Functions;

public class Stock3304Vo {
    private int down30Price;
    private int down60Price;
    private float faXingZiBen;
    private long guDongRenShu;
    private int jiaGeTianShu;
    private long jiaoYiLiang;
    private int shenBaoFanWei;
    private int shiZhiTianShu;
    private float tongGuTongQuan;
    private int up30Price;
    private int up60Price;
    private float zhuCeZiBen;

    /**
     * The four price ints are not reset here, so they keep earlier values until a read reaches
     * them.
     */
    private void clear() {
        this.zhuCeZiBen = 0.0F;
        this.faXingZiBen = 0.0F;
        this.tongGuTongQuan = 0.0F;
        this.shenBaoFanWei = 0;
        this.jiaGeTianShu = 0;
        this.shiZhiTianShu = 0;
        this.jiaoYiLiang = 0L;
        this.guDongRenShu = 0L;
    }

    /**
     * Returns false if a read throws; fields read before the failure keep their new values and the
     * rest stay as clear() left them.
     */
    public boolean decode(byte[] b) {
        boolean result = true;
        clear();
        PacketReader pr = new PacketReader(b);
        try {
            this.zhuCeZiBen = pr.readFloat();
            this.faXingZiBen = pr.readFloat();
            this.tongGuTongQuan = pr.readFloat();
            this.shenBaoFanWei = pr.readUnsignedShort();
            this.jiaGeTianShu = pr.readUnsignedShort();
            this.shiZhiTianShu = pr.readUnsignedShort();
            this.jiaoYiLiang = pr.readPackedLong();
            this.guDongRenShu = pr.readPackedLong();
            this.up30Price = pr.readSignBitInt();
            this.up60Price = pr.readSignBitInt();
            this.down30Price = pr.readSignBitInt();
            this.down60Price = pr.readSignBitInt();
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        pr.close();
        return result;
    }

    public int getDown30Price() {
        return this.down30Price;
    }

    public int getDown60Price() {
        return this.down60Price;
    }

    /**
     * The float is cut to a long first, so 1234.9 is formatted as "1234".
     */
    public String getFaXingZiBenStr() {
        return this.faXingZiBen == 0.0F ? "--" : Functions.formatNumber(String.valueOf((long) this.faXingZiBen));
    }

    public String getGuDongRenShuStr() {
        return this.guDongRenShu == 0 ? "--" : String.valueOf(this.guDongRenShu);
    }

    public String getJiaGeTianShuStr() {
        return this.jiaGeTianShu == 0 ? "--" : String.valueOf(this.jiaGeTianShu);
    }

    public String getJiaoYiLiangStr() {
        return this.jiaoYiLiang == 0 ? "--" : String.valueOf(this.jiaoYiLiang);
    }

    public String getShenBaoFanWeiStr() {
        return this.shenBaoFanWei == 0 ? "--" : String.valueOf(this.shenBaoFanWei);
    }

    public String getShiZhiTianShuStr() {
        return this.shiZhiTianShu == 0 ? "--" : String.valueOf(this.shiZhiTianShu);
    }

    /**
     * Unlike the capital getters, this keeps the fraction, so 0.5 is shown as "0.5".
     */
    public String getTongGuTongQuanStr() {
        return this.tongGuTongQuan == 0.0F ? "--" : String.valueOf(this.tongGuTongQuan);
    }

    public int getUp30Price() {
        return this.up30Price;
    }

    public int getUp60Price() {
        return this.up60Price;
    }

    public String getZhuCeZiBenStr() {
        return this.zhuCeZiBen == 0.0F ? "--" : Functions.formatNumber(String.valueOf((long) this.zhuCeZiBen));
    }
}
