/*
 * Decodes the 3372, 3373 and 3374 reply payloads into bond detail models, and returns null when
 * the payload is missing or empty. Each reply starts with a decimal byte and an unsigned-short
 * property. The list replies then read position, total and count. parseBiddingItem reads every
 * record using the header's property and decimal. PacketReader reads sequentially, so fields must
 * be read in exactly the order the payload was written, or every later field shifts.
 */
package com.android.dazhihui.ui.model.stock.bond

import android.util.SparseArray
import com.android.dazhihui.network.protocol.PacketReader
import com.android.dazhihui.network.protocol.ResponsePacket
import com.android.dazhihui.util.Functions

/** 协议 3372 ：单笔明细。 */
fun parse3372(resp: ResponsePacket): Bond3372? {
    val data = resp.payload?.data ?: return null
    if (data.isEmpty()) return null
    val parser = PacketReader(data)
    val o = Bond3372().apply {
        decimal = parser.readByte().toByte()
        property = parser.readUnsignedShort().toShort()
    }
    // 仅在还有剩余数据时解析明细
    if (parser.available() > 0) {
        o.detail = parseBiddingItem(parser, o.property, o.decimal.toInt())
    }
    return o
}

/** 协议 3373 ：明细列表，同时汇总 type。 */
fun parse3373(resp: ResponsePacket): Bond3373? {
    val data = resp.payload?.data ?: return null
    if (data.isEmpty()) return null
    val parser = PacketReader(data)
    val o = Bond3373().apply {
        decimal = parser.readByte().toByte()
        property = parser.readUnsignedShort().toShort()
        position = parser.readInt()
        total = parser.readInt()
        count = parser.readInt()
    }
    // With a count of 0 or below, no SparseArray is created and items keeps its previous value.
    if (o.count > 0) {
        o.items = SparseArray()
        for (i in 0 until o.count) {
            val item = parseBiddingItem(parser, o.property, o.decimal.toInt())
            // Keys are absolute indexes, so pages can be merged by index: position 20 with count 3
            // stores records at keys 20, 21 and 22.
            o.items?.put(o.position + i, item)
            o.updateType(item)
            Functions.log("BondResponse", "position:${o.position + i},item:$item")
        }
    }
    return o
}

/** 协议 3374 ：明细列表。 */
fun parse3374(resp: ResponsePacket): Bond3374? {
    val data = resp.payload?.data ?: return null
    if (data.isEmpty()) return null
    val parser = PacketReader(data)
    val o = Bond3374().apply {
        decimal = parser.readByte().toByte()
        property = parser.readUnsignedShort().toShort()
        position = parser.readInt()
        total = parser.readInt()
        count = parser.readInt()
    }
    // Same layout as 3373, but without the type summary.
    if (o.count > 0) {
        o.items = SparseArray()
        for (i in 0 until o.count) {
            val item = parseBiddingItem(parser, o.property, o.decimal.toInt())
            o.items?.put(o.position + i, item)
            Functions.log("BondResponse", "position:${o.position + i},item:$item")
        }
    }
    return o
}

/** 解析一条明细记录，扩展字段由 property 的各标志位决定。 */
fun parseBiddingItem(parser: PacketReader, property: Short, decimal: Int): BondBiddingItem {
    // Fields of groups whose flag is off keep their BondBiddingItem defaults, for example a null
    // result or maxPrice and a period of -1.
    val item = BondBiddingItem(property, decimal)
    item.key = parser.readInt()
    item.time = parser.readUnsignedInt()
    item.price = parser.readUnsignedInt()
    item.amount = parser.readInt().toLong()
    // property is a bit mask, and its groups are read in a fixed order: 1 adds rate, code and
    // result; 2 adds the session block; 4 adds limitPrice. For example, property 5 reads groups 1
    // and 4 and skips group 2.
    if (property.toInt() and SIGN_EXTEND1.toInt() == SIGN_EXTEND1.toInt()) {
        item.rate = parser.readInt()
        item.code = parser.readString()
        item.result = parser.readByte().toByte()
    }
    if (property.toInt() and SIGN_EXTEND2.toInt() == SIGN_EXTEND2.toInt()) {
        item.sessionCode = parser.readString()
        item.businessType = parser.readInt()
        item.dealType = parser.readInt()
        item.date = parser.readUnsignedInt()
        item.minVolume = parser.readUnsignedInt()
        item.maxPrice = parser.readUnsignedInt()
        item.period = parser.readUnsignedInt()
        item.settlement = parser.readInt()
        item.message = parser.readString()
        item.subjectType = parser.readString()
        item.subjectCode = parser.readString()
        item.customerServiceName = parser.readString()
        item.traderCode = parser.readString()
    }
    if (property.toInt() and SIGN_EXTEND3.toInt() == SIGN_EXTEND3.toInt()) {
        item.limitPrice = parser.readUnsignedInt()
    }
    return item
}

/**
 * Flag bits that parseBiddingItem tests against a header's property.
 */
const val SIGN_EXTEND1: Short = 1
const val SIGN_EXTEND2: Short = 2
const val SIGN_EXTEND3: Short = 4
