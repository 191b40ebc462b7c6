/*
 * Parses response 3352 into one deal item. It reads a decimal byte and a property short, then the
 * item itself, passing the property to BondDealItem.parseBondDealItem. The item's priceDecimal is
 * then set from the decimal byte.
 */
package com.android.dazhihui.ui.model.stock.bond;

import com.android.dazhihui.network.protocol.PacketReader;
import com.android.dazhihui.network.protocol.ResponsePacket;
import com.android.dazhihui.util.ResponseUtil;

/**
 * Response 3352: a single deal item.
 */
public class Bond3352 {

    public byte decimal;
    public short property;
    public BondDealItem item;

    public static Bond3352 parse3352(ResponsePacket response) {
        PacketReader reader = ResponseUtil.getReader(response, 3352);
        if (reader == null) return null;
        // bond is assigned only after every read succeeds, so an exception yields null, as a
        // missing reader does, rather than a partly filled object.
        Bond3352 bond = null;
        try {
            Bond3352 parsed = new Bond3352();
            parsed.decimal = (byte) reader.readByte();
            // The unsigned value is narrowed to short, so values above 32767 become negative.
            parsed.property = (short) reader.readUnsignedShort();
            parsed.item = BondDealItem.parseBondDealItem(reader, parsed.property);
            parsed.item.priceDecimal = parsed.decimal;
            bond = parsed;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bond;
    }

    @Override
    public String toString() {
        return "Bond3352{" +
                "decimal=" + decimal +
                ", property=" + property +
                ", item=" + item +
                '}';
    }
}
