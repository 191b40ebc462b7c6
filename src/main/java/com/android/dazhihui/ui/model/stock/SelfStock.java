/*
 * Holds one watch-list row, either built by the constructors from stored values or filled by
 * decode from one record of a list response. decode reads a fixed run of header fields, then walks
 * the mask bits from low to high, reading the optional groups it keeps and skipping the rest, so
 * each read depends on every earlier read having consumed exactly the right number of bytes. The
 * text getters pass the scaled integer prices with decLen to NumberFormatter, so decLen must be
 * set before they are called.
 */
package com.android.dazhihui.ui.model.stock;

import com.android.dazhihui.network.protocol.PacketReader;
import com.android.dazhihui.ui.model.stock.market.MarketStockVo;
import com.android.dazhihui.ui.widget.stockchart.NumberFormatter;

/**
 * 自选股（表 self_stock 的一行）：名称、代码、类型、小数位、昨收、最新价、融资融券标的、公告标志、
 * 自选类别、成交量、成交笔数、置顶。价格为放大 10^decLen 的整数。
 */
public class SelfStock {

    /** 白色风格下的涨、跌颜色。 */
    public static final int UP_WHITE = -1099463;
    public static final int DOWN_WHITE = -11753174;

    public String name;
    public String code;
    public int type;
    public int decLen;
    public int closePrice;
    public int latestPrice;
    /**
     * Changed only by decode, which clears it before the mask loop and sets it again only when bit
     * 15 is present.
     */
    public boolean loan;
    /**
     * Written by decode from the single byte of mask bit 7.
     */
    public int bulletin;
    public int selfType;
    /**
     * Written by decode from mask bit 0, after a two-byte value that is read and discarded.
     */
    public int tradeVolumn;
    public int tradeNumbers;
    public boolean pingTop;
    /** 最高价、最低价。 */
    public int up;
    public int down;

    public SelfStock() {
    }

    /**
     * Leaves every price, decLen and flag at zero or false, so the text getters work on zero
     * prices until decode or the full constructor fills them.
     */
    public SelfStock(String name, String code, int selfType) {
        this.name = name;
        this.code = code;
        this.selfType = selfType;
    }

    public SelfStock(String name, String code, int type, int decLen, int closePrice, int latestPrice, boolean loan,
                     int bulletin, int selfType, int tradeVolumn, int tradeNumbers, boolean pingTop) {
        this.name = name;
        this.code = code;
        this.type = type;
        this.decLen = decLen;
        this.closePrice = closePrice;
        this.latestPrice = latestPrice;
        this.loan = loan;
        this.bulletin = bulletin;
        this.selfType = selfType;
        this.tradeVolumn = tradeVolumn;
        this.tradeNumbers = tradeNumbers;
        this.pingTop = pingTop;
    }

    public String getName() {
        return name;
    }

    public String getStockName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public String getStockCode() {
        return code;
    }

    public int getType() {
        return type;
    }

    public int getDecLen() {
        return decLen;
    }

    public int getClosePrice() {
        return closePrice;
    }

    public int getLatestPrice() {
        return latestPrice;
    }

    public boolean isLoan() {
        return loan;
    }

    public int getBulletin() {
        return bulletin;
    }

    public int getSelfType() {
        return selfType;
    }

    public void setSelfType(int selfType) {
        this.selfType = selfType;
    }

    public int getTradeVolumn() {
        return tradeVolumn;
    }

    public int getTradeNumbers() {
        return tradeNumbers;
    }

    public boolean getPingTop() {
        return pingTop;
    }

    /** 最新价文字；无数据为 "--"。 */
    public String getSelfLatestPrice() {
        // A latestPrice of 1234 with decLen 2 stands for 12.34.
        return NumberFormatter.formatPrice(latestPrice, decLen);
    }

    /** 涨跌幅文字。 */
    public String getSelfGrowthRate() {
        return NumberFormatter.formatChange(latestPrice, closePrice);
    }

    /** 涨跌额文字。 */
    public String getSelfUpDown() {
        return NumberFormatter.formatChange(latestPrice, closePrice, decLen);
    }

    public String getUp() {
        return NumberFormatter.formatPrice(up, decLen);
    }

    public String getDown() {
        return NumberFormatter.formatPrice(down, decLen);
    }

    /** 读 2990（106/107）应答里的一条记录；这两类没有 cfg 字段。 */
    public boolean decode(PacketReader reader, int mask) {
        // Kind 0 is not one of the kinds that carry the extra unsigned short, so this path never
        // reads that field.
        return decode(reader, 0, mask);
    }

    /**
     * 读 2955/2990 列表应答里的一条记录（与 MarketStockVo.decode 同一格式）：kind 为列表类别，
     * mask 为应答头里的字段位。读失败返回 false。
     */
    public boolean decode(PacketReader reader, int kind, int mask) {
        try {
            code = reader.readString();
            name = reader.readString();
            // decLen and type are single bytes ahead of the prices; the prices are not rescaled
            // here and stay as scaled integers.
            decLen = reader.readByte();
            type = reader.readByte();
            closePrice = reader.readInt();
            // This int, and the one after down, are read and thrown away only to keep the reader
            // in step for the fields that follow.
            reader.readInt();
            latestPrice = reader.readInt();
            up = reader.readInt();
            down = reader.readInt();
            reader.readInt();
            // Only list kinds 105, 113 to 119 and 145 carry this extra two-byte field; reading it
            // for any other kind would shift every later field.
            if (kind == 105 || (kind >= 113 && kind <= 119) || kind == 145) {
                reader.readUnsignedShort();
            }
            // Cleared first because an object reused for another record would otherwise keep the
            // old flag when bit 15 is absent from the mask.
            loan = false;
            // Groups appear in the record in bit order. With mask 0x81 the loop reads bit 0 (a
            // skipped short, then tradeVolumn) and then bit 7 (bulletin), and reads nothing for
            // any other bit.
            for (int bit = 0; bit < 32; bit++) {
                if ((mask >>> bit & 1) == 0) {
                    continue;
                }
                if (bit == 0) {
                    reader.readUnsignedShort();
                    tradeVolumn = reader.readInt();
                } else if (bit == 7) {
                    bulletin = reader.readByte();
                } else if (bit == 15) {
                    // Only the lowest bit of the byte counts: a byte of 3 gives true, a byte of 2
                    // gives false.
                    loan = (reader.readByte() & 1) == 1;
                } else if (bit == 20 || bit == 21) {
                    // Bits 20 and 21 each carry two strings followed by 9 fixed bytes, so their
                    // size cannot come from the fixed size table.
                    reader.readString();
                    reader.readString();
                    reader.skipBytes(9);
                } else if (bit == 28) {
                    // Variable-length group: a count, then that many 8-byte entries, so a count of
                    // 3 skips 24 bytes.
                    reader.skipBytes(reader.readUnsignedShort() * 8);
                } else {
                    // Every other set bit is skipped by the fixed size that
                    // MarketStockVo.GROUP_SIZES holds at that bit's index; a wrong size there
                    // misaligns every later group and record.
                    reader.skipBytes(MarketStockVo.GROUP_SIZES[bit]);
                }
            }
            // Any read error lands in the catch and returns false, and fields assigned before the
            // failure keep their new values. decode never touches selfType, tradeNumbers or
            // pingTop.
            return code != null;
        } catch (Exception e) {
            return false;
        }
    }
}
