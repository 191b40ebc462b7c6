/*
 * Builds outgoing quote request packets. Each one is a PacketWriter created with a protocol number
 * and then filled with fields in a fixed order, which the server reads by position. The 3353, 3356
 * and 3373 list requests share buildListRequest, which writes the code, type, mask, start and
 * count. Nothing is sent here; the caller sends the writer it gets back.
 */
package com.android.dazhihui.util;

import com.android.dazhihui.network.protocol.PacketWriter;

/**
 * 行情请求包的构造。
 */
public class RequestBuilder {

    /**
     * 债券盘口明细 3360：代码与字段掩码（掩码的各位选定 BondDetailItem 读取的字段，回包见
     * Bond3360.parse3360）。
     */
    public static PacketWriter buildRequest(String code, long property) {
        PacketWriter writer = new PacketWriter(3360);
        // The code goes before the mask. Swapping these two writes would shift every field the
        // server reads.
        writer.writeString(code);
        writer.writeLong(property);
        return writer;
    }

    /**
     * 债券列表 3359：市场、起始位置、条数、列表类别、排序列、排序方向（0 升 1 降）与字段掩码，按此次序写入
     * （回包见 Bond3359.parse3359）。
     */
    public static PacketWriter build3359Request(short market, int begin, int count, byte listType, byte sortId,
            byte sortType, long property) {
        PacketWriter writer = new PacketWriter(3359);
        // The market is two bytes, begin and count are four bytes each, the three selectors are
        // one byte each, and the mask is eight bytes. The widths and the order must both stay as
        // written.
        writer.writeShort(market);
        writer.writeInt(begin);
        writer.writeInt(count);
        writer.writeByte(listType);
        writer.writeByte(sortId);
        writer.writeByte(sortType);
        writer.writeLong(property);
        return writer;
    }

    /**
     * 债券盘口明细 3360 的基础块与市场日期块（第 0 位与第 11 位）：列表页用它取最新价与行情日期，日期变了即清空已有列表。
     */
    public static PacketWriter buildDetailRequest(String code) {
        // 1L | 1L << 11 is 0x801, which is 2049. Only bits 0 and 11 are set, so the reply carries
        // just those two blocks.
        return buildRequest(code, 1L | 1L << 11);
    }

    /**
     * 债券筛选列表 3362：市场、债券类别、剩余期限、票息、税收、信用、利率方式、价格下限与上限（各为筛选项 id），
     * 起始位置、条数与字段掩码，按此次序写入（回包与 3359 同式）。
     */
    public static PacketWriter createBondFilterPacket(short market, byte bondStyle, byte remainTime, byte coupon,
            byte tax, byte credit, byte rateStyle, short startPrice, short endPrice, int begin, int count,
            long property) {
        PacketWriter writer = new PacketWriter(3362);
        writer.writeShort(market);
        writer.writeByte(bondStyle);
        writer.writeByte(remainTime);
        writer.writeByte(coupon);
        writer.writeByte(tax);
        writer.writeByte(credit);
        writer.writeByte(rateStyle);
        // Both price bounds are written as shorts, so the filter ids must fit in two bytes.
        writer.writeShort(startPrice);
        writer.writeShort(endPrice);
        writer.writeInt(begin);
        writer.writeInt(count);
        writer.writeLong(property);
        return writer;
    }

    /**
     * 发债主体的关联债券 3364：列表类别、发债主体代码、起始位置、市场与字段掩码（回包见 Bond3364.parse3364）。
     */
    public static PacketWriter buildBondListPacket(int listType, int publisherCode, int begin, int market,
            long property) {
        PacketWriter writer = new PacketWriter(3364);
        // listType and market come in as ints but are written with writeByte and writeShort, so
        // they must fit one byte and two bytes.
        writer.writeByte(listType);
        writer.writeInt(publisherCode);
        writer.writeInt(begin);
        writer.writeShort(market);
        writer.writeLong(property);
        return writer;
    }

    /**
     * 一只债券的逐笔列表：代码、类别、字段掩码、起始位置（-1 为最新一笔之后）与条数（负数为起始位置之前的条数）。
     */
    private static PacketWriter buildListRequest(int protocol, byte type, short property, int begin, int count,
            String code) {
        PacketWriter writer = new PacketWriter(protocol);
        // The 3353, 3356 and 3373 requests all use this layout, so any change here changes all
        // three.
        writer.writeString(code);
        writer.writeByte(type);
        writer.writeShort(property);
        writer.writeInt(begin);
        writer.writeInt(count);
        return writer;
    }

    /** 分时 2942：代码与已有的分时点数（从该点续传）。 */
    public static PacketWriter buildMinChartRequest(com.android.dazhihui.ui.model.stock.StockVo stock) {
        PacketWriter writer = new PacketWriter(2942);
        writer.writeString(stock.getCode());
        // The count of minute points the caller already has is written as a short, so the server
        // resumes after those points.
        writer.writeShort(stock.getMinIndex());
        return writer;
    }

    /** 成交明细 3353（回包见 Bond3353.parse3353）。 */
    public static PacketWriter buildDealRequest(byte dealType, short property, int begin, int count, String code) {
        // Same layout as 3356 and 3373; only the protocol number differs.
        return buildListRequest(3353, dealType, property, begin, count, code);
    }

    /** 申报（报价）明细 3356（回包见 Bond3356.parse3356）。 */
    public static PacketWriter quoteListRequest(byte dealType, short property, int begin, int count, String code) {
        return buildListRequest(3356, dealType, property, begin, count, code);
    }

    /** 各交易方式的最新申报 3354：代码、交易方式与字段掩码（回包见 Bond3354.parse3354）。 */
    public static PacketWriter createDealTypeRequest(byte dealType, short property, String code) {
        PacketWriter writer = new PacketWriter(3354);
        writer.writeString(code);
        // There is no start or count here, unlike the 3353 list.
        writer.writeByte(dealType);
        writer.writeShort(property);
        return writer;
    }

    /** 匹配成交的分时 3358：代码与已有的点数（从该点续传，回包见 Bond3358.parse3358）。 */
    public static PacketWriter createMinuteDealRequest(String code, short position) {
        PacketWriter writer = new PacketWriter(3358);
        writer.writeString(code);
        writer.writeShort(position);
        return writer;
    }

    /** 竞买 / 应价明细 3373（回包见 BondApi parse3373）。 */
    public static PacketWriter buildBiddingPacket(byte type, short property, int begin, int count, String code) {
        return buildListRequest(3373, type, property, begin, count, code);
    }

    /** 一笔竞买的详情 3372：代码、竞买编号与字段掩码（回包见 BondApi parse3372）。 */
    public static PacketWriter createDetailRequest(short property, String code, int key) {
        // The bidding key goes after the code and before the mask. 3374 begins with the same three
        // fields.
        PacketWriter writer = new PacketWriter(3372);
        writer.writeString(code);
        writer.writeInt(key);
        writer.writeShort(property);
        return writer;
    }

    /** 一笔竞买下的应价列表 3374：代码、竞买编号、字段掩码、起始位置与条数（回包见 BondApi parse3374）。 */
    public static PacketWriter createBiddingListRequest(String code, int key, short property, int begin, int count) {
        // Same first three fields as 3372, followed by the start and count used for paging.
        PacketWriter writer = new PacketWriter(3374);
        writer.writeString(code);
        writer.writeInt(key);
        writer.writeShort(property);
        writer.writeInt(begin);
        writer.writeInt(count);
        return writer;
    }
}
