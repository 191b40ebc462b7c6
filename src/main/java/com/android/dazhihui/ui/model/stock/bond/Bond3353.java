/*
 * Parses response 3353 into a BondArrayModel of deal items keyed by absolute position. The header
 * gives the price decimal, property, start position, total and count, and count items follow. Each
 * item is stored at position + i and given the shared priceDecimal. Any exception returns null,
 * since the result is assigned only at the end. update takes another response's base state through
 * BondArrayModel.update, then its decimal and property.
 */
package com.android.dazhihui.ui.model.stock.bond;

import android.util.SparseArray;

import com.android.dazhihui.network.protocol.PacketReader;
import com.android.dazhihui.network.protocol.ResponsePacket;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.ResponseUtil;

/**
 * Response 3353: deal items keyed by position.
 */
public class Bond3353 extends BondArrayModel<BondDealItem> {

    private byte priceDecimal;
    private short property;

    public static Bond3353 parse3353(ResponsePacket response) {
        PacketReader reader = ResponseUtil.getReader(response, 3353);
        if (reader == null) return null;
        Bond3353 bond = null;
        try {
            Bond3353 parsed = new Bond3353();
            parsed.priceDecimal = (byte) reader.readByte();
            parsed.property = (short) reader.readUnsignedShort();
            parsed.position = reader.readInt();
            parsed.total = reader.readInt();
            parsed.count = reader.readInt();
            // With a count of zero or less, no array is created here and the object is still
            // returned.
            if (parsed.count > 0) {
                parsed.items = new SparseArray<BondDealItem>();
                for (int i = 0; i < parsed.count; i++) {
                    BondDealItem item = BondDealItem.parseBondDealItem(reader, parsed.property);
                    // Keys are absolute positions, e.g. position 40 and count 3 give keys 40, 41
                    // and 42.
                    parsed.items.put(parsed.position + i, item);
                    // This is set after the put, but on the same object, so the stored item
                    // carries it.
                    item.priceDecimal = parsed.priceDecimal;
                    Functions.log("BondResponse", "parse3353: position=" + (parsed.position + i) + ",item=" + item);
                }
            }
            bond = parsed;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bond;
    }

    public byte getPriceDecimal() {
        return priceDecimal;
    }

    @Override
    public String toString() {
        return "Bond3353{" +
                "priceDecimal=" + priceDecimal +
                ", property=" + property +
                ", position=" + position +
                ", total=" + total +
                ", count=" + count +
                ", items=" + items +
                '}';
    }

    public void update(Bond3353 o) {
        // The base state is copied first, then the two fields this class adds.
        super.update(o);
        this.priceDecimal = o.priceDecimal;
        this.property = o.property;
    }
}
