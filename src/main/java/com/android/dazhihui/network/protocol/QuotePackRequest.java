/*
 * Packs several ByteChunk sub-requests into one body and writes the inherited header byte in front
 * of each item. The constructor copies the array into a list, sets pending to the item count and
 * sets the page type to PROTOCOL_SPECIAL.
 */
package com.android.dazhihui.network.protocol;

import com.android.dazhihui.trade.protocol.ByteChunk;
import com.android.dazhihui.trade.protocol.DataBuffer;

import java.util.ArrayList;
import java.util.List;

public class QuotePackRequest extends BatchRequest {
    private List<ByteChunk> items = new ArrayList<ByteChunk>();

    public QuotePackRequest(ByteChunk[] params) {
        super();
        // A null array gives no items, pending 0 and a body holding only one header byte.
        if (params != null) {
            int len = params.length;
            for (int i = 0; i < len; i++) {
                items.add(params[i]);
            }
        }
        this.pending = items.size();
        this.pageType = PageType.PROTOCOL_SPECIAL;
    }

    @Override
    public byte[] buildRequest() {
        DataBuffer data = new DataBuffer();
        data.writeByte(header);
        for (int i = 0; i < items.size(); i++) {
            ByteChunk child = items.get(i);
            // Each item: code, a zero field, data length, data
            data.writeShort(child.getCode());
            data.writeShort(0);
            data.writeShort(child.getData().length);
            data.writeBytes(child.getData());
            // No separator follows the last item, so n items carry n header bytes, each in front
            // of one item.
            if (i < items.size() - 1) {
                data.writeByte(header);
            }
            String title = child.getCode() + " " + "QuotePack";
        }
        return data.toByteArray();
    }
}
