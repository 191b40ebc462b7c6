/*
 * Holds one record decoded from a binary packet in which a 32-bit property mask decides which
 * fields are present. parse always reads the code first. It then tests mask bits from 0 up to 31
 * and reads each flagged field group in that fixed order, because the fields are packed without
 * tags. clear resets everything to defaults so a single instance can be reused from one record to
 * the next, and toString dumps every field.
 */
package com.android.dazhihui.ui.model.stock;

import com.android.dazhihui.network.protocol.PacketReader;

import java.util.Arrays;

public class Stock2978Item
{
    /**
     * The mask passed to parse, kept so a reader can tell which field groups this record actually
     * carried: bit n set means the group for bit n was read.
     */
    public int property;
    
    // 股票代码
    public String code;
    // 股票名称
    public String name;
    // 股票账户类型
    public int type;
    /**
     * Read together with type under bit 1; clear sets both to -1 rather than 0, so an unread value
     * stays distinguishable from a real zero.
     */
    public int decimal;
    // 每手股数
    public int unit;
    // 流通股本(单位:股)
    public int liuTongGuBen;
    // 总股本(单位:股)
    public int zongGuBen;
    // 昨收
    public int zuoShou;
    // 涨停价
    public int zhangTingJia;
    // 跌停价
    public int dieTingJia;
    // 昨日结算
    public int zuoJieSuan;
    // 昨日持仓(单位:手)
    public int zuoChiCangLiang;
    // 最后一次成交时间(HML , H: 小时, M: 分钟, L秒)
    public int time;
    // 今开
    public int open;
    // 最高/最低
    public int max, min;
    // 最新价
    public int latestPrice;
    // 均价
    public int average;
    // 现量(单位:手)
    public int volume;
    // 现手(单位:手)
    public int xianShou;
    // 成交金额
    public int chengJiaoE;
    // 内盘(单位:手)
    public int neiPan;
    // 持仓量 : 期货或者期权才有值, (单位:手)
    public int chiCangLiang;
    // 今日结算价，交易日结束后才有效
    public int jieSuanJia;
    // 委托档自：1～5
    public int sellPrice[];
    /**
     * Indexes 0 to 4 are the five levels; for each level the price pair and the volume pair have
     * separate mask bits.
     */
    public int buyPrice[];
    // 委托量自：1～5
    public int sellVolume[];
    public int buyVolume[];

    // 是否融资融券标的, 0：否, 1：是且可融资 ,2 : 是但不可融资, 3：仅可融资
    public int rong;
    // 未读消息数量
    public int messageCount;
    
    /**
     * Resets every field: type and decimal to -1, the arrays to null, and all others to 0 or null.
     * Because the arrays become null, the next parse allocates fresh arrays instead of zeroing the
     * old ones.
     */
    public void clear()
    {
        property = 0;
        code = null;
        name = null;
        type = -1;
        decimal = -1;
        unit = 0;
        liuTongGuBen = 0;
        zongGuBen = 0;
        zuoShou = 0;
        zhangTingJia = 0;
        dieTingJia = 0;
        zuoJieSuan = 0;
        zuoChiCangLiang = 0;
        time = 0;
        open = 0;
        max = 0;
        min = 0;
        latestPrice = 0;
        average = 0;
        volume = 0;
        xianShou = 0;
        chengJiaoE = 0;
        neiPan = 0;
        chiCangLiang = 0;
        jieSuanJia = 0;
        sellPrice = null;
        buyPrice= null;
        sellVolume= null;
        buyVolume= null;
        rong = 0;
        messageCount = 0;
    }
    
    /**
     * The reader must be positioned at the start of a record. Scalar fields whose bits are clear
     * keep whatever they held before; only the level arrays are reset here. Reading a field the
     * packet lacks, or skipping one it has, shifts every later read, including those of following
     * records.
     */
    public void parse(PacketReader reader, int property)
    {
        code = reader.readString();
        this.property = property;

        // Example: property 0x1005 has bits 0, 2 and 12 set, so after the code this reads name,
        // then an unsigned short into unit, then one int into latestPrice, and leaves every other
        // field untouched.
        if((property & 0x1) != 0)
            // 股票名称
            name = reader.readString();
        // One bit gates two single-byte reads, type first and then decimal.
        if((property >>> 1 & 0x1) != 0)
        {
            type = reader.readByte();
            // 小数点 : 对行情的价格显示,指明小数点位置
            decimal = reader.readByte();
        }
        // 每手股数
        if((property >>> 2 & 0x1) != 0)
            unit = reader.readUnsignedShort();
        // 流通股本
        if((property >>> 3 & 0x1) != 0)
            liuTongGuBen = reader.readInt();
        // 总股本
        if((property >>> 4 & 0x1) != 0)
            zongGuBen = reader.readInt();
        // 昨收
        if((property >>> 5 & 0x1) != 0)
            zuoShou = reader.readInt();
        // 涨停价,跌停价
        if((property >>> 6 & 0x1) != 0)
        {
            // One bit gates two ints, in the order zhangTingJia then dieTingJia.
            zhangTingJia = reader.readInt();
            dieTingJia = reader.readInt();
        }
        // 昨结算
        if((property >>> 7 & 0x1) != 0)
            zuoJieSuan = reader.readInt();
        // 昨持仓
        if((property >>> 8 & 0x1) != 0)
            zuoChiCangLiang = reader.readInt();
        // 最后一次成交时间
        if((property >>> 9 & 0x1) != 0)
            time = reader.readInt();
        // 今开
        if((property >>> 10 & 0x1) != 0)
            open = reader.readInt();
        // 最高,最低
        if((property >>> 11 & 0x1) != 0)
        {
            // One bit gates two ints, max first and then min.
            max = reader.readInt();
            min = reader.readInt();
        }
        // 最新价
        if((property >>> 12 & 0x1) != 0)
            latestPrice = reader.readInt();
        // 均价
        if((property >>> 13 & 0x1) != 0)
            average = reader.readInt();
        // 现量
        if((property >>> 14 & 0x1) != 0)
            volume = reader.readInt();
        // 现手
        if((property >>> 15 & 0x1) != 0)
            xianShou = reader.readInt();
        // 成交金额
        if((property >>> 16 & 0x1) != 0)
            chengJiaoE = reader.readInt();
        // 内盘
        if((property >>> 17 & 0x1) != 0)
            neiPan = reader.readInt();
        // 持仓量
        if((property >>> 18 & 0x1) != 0)
            chiCangLiang = reader.readInt();
        // 今日结算价
        if((property >>> 19 & 0x1) != 0)
            jieSuanJia = reader.readInt();
        // 委托档
        if(sellPrice == null)
        {
            // Arrays are allocated only when absent and otherwise zero-filled, so a level whose
            // bits are clear reads as 0 instead of carrying over a previous record's value.
            sellPrice = new int[5];
            buyPrice = new int[5];
            sellVolume = new int[5];
            buyVolume = new int[5];
        }
        else
        {
            Arrays.fill(sellPrice, 0);
            Arrays.fill(buyPrice, 0);
            Arrays.fill(sellVolume, 0);
            Arrays.fill(buyVolume, 0);
        }
        // Bits 20 to 29 alternate by level: level k's prices sit at bit 20+2k and its volumes at
        // bit 21+2k, each pair read sell first and then buy; for example, bit 24 fills index 2 of
        // the price arrays.
        if((property >>> 20 & 0x1) != 0)
        {
            sellPrice[0] = reader.readInt();
            buyPrice[0] = reader.readInt();
        }
        if((property >>> 21 & 0x1) != 0)
        {
            sellVolume[0] = reader.readInt();
            buyVolume[0] = reader.readInt();
        }
        if((property >>> 22 & 0x1) != 0)
        {
            sellPrice[1] = reader.readInt();
            buyPrice[1] = reader.readInt();
        }
        if((property >>> 23 & 0x1) != 0)
        {
            sellVolume[1] = reader.readInt();
            buyVolume[1] = reader.readInt();
        }
        if((property >>> 24 & 0x1) != 0)
        {
            sellPrice[2] = reader.readInt();
            buyPrice[2] = reader.readInt();
        }
        if((property >>> 25 & 0x1) != 0)
        {
            sellVolume[2] = reader.readInt();
            buyVolume[2] = reader.readInt();
        }
        if((property >>> 26 & 0x1) != 0)
        {
            sellPrice[3] = reader.readInt();
            buyPrice[3] = reader.readInt();
        }
        if((property >>> 27 & 0x1) != 0)
        {
            sellVolume[3] = reader.readInt();
            buyVolume[3] = reader.readInt();
        }
        if((property >>> 28 & 0x1) != 0)
        {
            sellPrice[4] = reader.readInt();
            buyPrice[4] = reader.readInt();
        }
        if((property >>> 29 & 0x1) != 0)
        {
            sellVolume[4] = reader.readInt();
            buyVolume[4] = reader.readInt();
        }
        // Unlike the other numeric fields, this is a single byte.
        if((property >>> 30 & 0x1) != 0)
            rong = reader.readByte();
        // Bit 31 is the int's sign bit, so a mask that uses it is negative; shifting and then
        // masking with 1 still isolates the bit correctly.
        if((property >>> 31 & 0x1) != 0)
            messageCount = reader.readInt();
    }

    /**
     * Arrays.toString prints null arrays as "null", which is their state after clear.
     */
    @Override
    public String toString() {
        return "Stock2978Item{" +
                "property=" + property +
                ", code='" + code + '\'' +
                ", name='" + name + '\'' +
                ", type=" + type +
                ", decimal=" + decimal +
                ", unit=" + unit +
                ", liuTongGuBen=" + liuTongGuBen +
                ", zongGuBen=" + zongGuBen +
                ", zuoShou=" + zuoShou +
                ", zhangTingJia=" + zhangTingJia +
                ", dieTingJia=" + dieTingJia +
                ", zuoJieSuan=" + zuoJieSuan +
                ", zuoChiCangLiang=" + zuoChiCangLiang +
                ", time=" + time +
                ", open=" + open +
                ", max=" + max +
                ", min=" + min +
                ", latestPrice=" + latestPrice +
                ", average=" + average +
                ", volume=" + volume +
                ", xianShou=" + xianShou +
                ", chengJiaoE=" + chengJiaoE +
                ", neiPan=" + neiPan +
                ", chiCangLiang=" + chiCangLiang +
                ", jieSuanJia=" + jieSuanJia +
                ", sellPrice=" + Arrays.toString(sellPrice) +
                ", buyPrice=" + Arrays.toString(buyPrice) +
                ", sellVolume=" + Arrays.toString(sellVolume) +
                ", buyVolume=" + Arrays.toString(buyVolume) +
                ", rong=" + rong +
                ", messageCount=" + messageCount +
                '}';
    }
}
