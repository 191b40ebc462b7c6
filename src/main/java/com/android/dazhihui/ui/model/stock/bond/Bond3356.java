/*
 * Parses response 3356 into a BondArrayModel of quote items keyed by absolute position. After the
 * decimal and property, the position, total and count are read as unsigned ints and cast to int.
 * Count items follow, each stored at position + i with the shared decimal. The object is created
 * first, so an exception returns it partly filled. update copies the base state, then the decimal
 * and property.
 */
package com.android.dazhihui.ui.model.stock.bond;

import android.util.SparseArray;

import com.android.dazhihui.network.protocol.PacketReader;
import com.android.dazhihui.network.protocol.ResponsePacket;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.ResponseUtil;

/**
 * Response 3356: quote items keyed by position.
 */
public class Bond3356 extends BondArrayModel<BondQuoteItem> {

    public int decimal;
    public short property;

    public static Bond3356 parse3356(ResponsePacket response) {

        PacketReader reader = ResponseUtil.getReader(response, 3356);
        if (reader == null) return null;

        Bond3356 bond = null;
        try {
            bond = new Bond3356();
            bond.decimal = reader.readByte();
            bond.property = (short) reader.readUnsignedShort();
            // An unsigned value above Integer.MAX_VALUE turns negative after the cast; a negative
            // count skips the loop.
            bond.position = (int) reader.readUnsignedInt();
            bond.total = (int) reader.readUnsignedInt();
            bond.count = (int) reader.readUnsignedInt();

            if (bond.count > 0) {

                bond.items = new SparseArray<BondQuoteItem>();
                for (int i = 0; i < bond.count; i++) {

                    BondQuoteItem item = BondQuoteItem.parseBondDeclareItem(reader, bond.property);
                    item.priceDecimal = bond.decimal;
                    // For example, position 100 with count 3 fills keys 100, 101 and 102.
                    bond.items.put(bond.position + i, item);
                    Functions.log("BondResponse", "parse3356 position:" + (bond.position + i) + ",item:" + item);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bond;
    }

    @Override
    public String toString() {
        // Only the size of items is printed, not its contents.
        return "Bond3356{" +
                "decimal=" + decimal +
                ", property=" + property +
                ", position=" + position +
                ", total=" + total +
                ", count=" + count +
                ", items.size=" + (items != null ? items.size() : 0) +
                '}';
    }

    public void update(Bond3356 bond) {
        super.update(bond);
        decimal = bond.decimal;
        property = bond.property;
    }
}
