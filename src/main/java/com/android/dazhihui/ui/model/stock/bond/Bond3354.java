/*
 * Parses response 3354 into a list of quote items in arrival order. The header holds a decimal
 * byte, a property short and a count. Each item is parsed with the property and given the shared
 * decimal as priceDecimal. The object is created before any read, so an exception returns it
 * partly filled, with whatever was read before the failure. dealType is never read from the packet
 * here.
 */
package com.android.dazhihui.ui.model.stock.bond;

import com.android.dazhihui.network.protocol.PacketReader;
import com.android.dazhihui.network.protocol.ResponsePacket;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.ResponseUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Response 3354: a list of quote items.
 */
public class Bond3354 {

    public int decimal;
    public short property;
    public int count;
    public byte dealType;
    public List<BondQuoteItem> items;

    public static Bond3354 parse3354(ResponsePacket response) {
        PacketReader reader = ResponseUtil.getReader(response, 3354);
        if (reader == null) return null;
        Bond3354 bond = null;
        try {
            bond = new Bond3354();
            bond.decimal = reader.readByte();
            bond.property = (short) reader.readUnsignedShort();
            bond.count = reader.readInt();
            // A count of zero or less leaves items null, so callers must handle a null list.
            if (bond.count > 0) {
                bond.items = new ArrayList<BondQuoteItem>();
                for (int i = 0; i < bond.count; i++) {
                    BondQuoteItem item = BondQuoteItem.parseBondDeclareItem(reader, bond.property);
                    item.priceDecimal = bond.decimal;
                    // The item is added only after its decimal is set, so each listed item already
                    // carries priceDecimal.
                    bond.items.add(item);
                    Functions.log("BondResponse", "parse3354 item:" + item);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bond;
    }

    @Override
    public String toString() {
        return "Bond3354{" +
                "decimal=" + decimal +
                ", property=" + property +
                ", count=" + count +
                ", dealType=" + dealType +
                ", items=" + items +
                '}';
    }
}
