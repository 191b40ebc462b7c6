/*
 * Parses response 3355 into one quote item: a decimal byte, a property short, then the item, read
 * with the property and given the decimal as priceDecimal. The object is created before reading,
 * so an exception returns it partly filled, possibly with a null item, rather than null.
 */
package com.android.dazhihui.ui.model.stock.bond;

import com.android.dazhihui.network.protocol.PacketReader;
import com.android.dazhihui.network.protocol.ResponsePacket;
import com.android.dazhihui.util.ResponseUtil;

/**
 * Response 3355: a single quote item.
 */
public class Bond3355 {

    public int decimal;
    public short property;
    public BondQuoteItem item;

    public static Bond3355 parse3355(ResponsePacket response) {
        PacketReader reader = ResponseUtil.getReader(response, 3355);
        // A missing reader returns null, unlike a read failure, which still returns an object.
        if (reader == null) return null;
        Bond3355 bond = null;
        try {
            bond = new Bond3355();
            bond.decimal = reader.readByte();
            bond.property = (short) reader.readUnsignedShort();
            // As in the other parsers, item.priceDecimal is set from decimal here.
            bond.item = BondQuoteItem.parseBondDeclareItem(reader, bond.property);
            bond.item.priceDecimal = bond.decimal;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bond;
    }

    @Override
    public String toString() {
        return "Bond3355{" +
                "decimal=" + decimal +
                ", property=" + property +
                ", item=" + item +
                '}';
    }
}
