/*
 * Parses response 3357 into a BondArrayModel of int records keyed by position. The header holds a
 * tag byte, the start position and a count. Each record has four ints, or five when the tag is 1.
 * There is no try/catch, so a read failure reaches the caller. total is computed as position +
 * count rather than read from the packet.
 */
package com.android.dazhihui.ui.model.stock.bond;

import android.util.SparseArray;

import com.android.dazhihui.network.protocol.PacketReader;
import com.android.dazhihui.network.protocol.ResponsePacket;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.ResponseUtil;

/**
 * Response 3357: int records keyed by position.
 */
public class Bond3357 extends BondArrayModel<int[]> {

    public byte tag;

    public static Bond3357 parse3357(ResponsePacket response) {

        PacketReader reader = ResponseUtil.getReader(response, 3357);
        if (reader == null) return null;

        Bond3357 bond = new Bond3357();
        bond.tag = (byte) reader.readByte();
        bond.position = reader.readInt();
        // Narrowing to short makes counts above 32767 negative, so the loop is then skipped.
        bond.count = (short) reader.readUnsignedShort();

        if (bond.count > 0) {

            // tag 1 carries one extra value per record
            boolean needC0 = (bond.tag == 1);

            bond.items = new SparseArray<int[]>();
            for (int i = 0; i < bond.count; i++) {

                // Layout: [0] first int, [1] low 31 bits of the second, [2] third int, [3] that
                // high bit, [4] the extra value for tag 1.
                int[] data = new int[needC0 ? 5 : 4];
                data[0] = reader.readInt();
                // the high bit of the second value is stored on its own in data[3]
                int v1 = reader.readInt();
                data[1] = v1 & 0x7fffffff;
                data[2] = reader.readInt();
                // For example, v1 = 0x80000005 gives data[1] = 5 and data[3] = 1, while v1 = 7
                // gives 7 and 0.
                data[3] = v1 >>> 31;
                if (needC0) {
                    data[4] = reader.readInt();
                }

                bond.items.put(bond.position + i, data);
            }
            // total is one past the last key, e.g. position 20 and count 5 give 25. With no
            // records, total keeps its previous value.
            bond.total = bond.position + bond.count;
        }

        Functions.log("BondResponse", "parse3357:" + bond);
        return bond;
    }

    @Override
    public String toString() {
        return "Bond3357{" +
                "tag=" + tag +
                ", position=" + position +
                ", count=" + count +
                ", items=" + items +
                '}';
    }

    public void update(Bond3357 bond3357) {
        // The base state is copied first, then the tag.
        super.update(bond3357);
        this.tag = bond3357.tag;
    }
}
