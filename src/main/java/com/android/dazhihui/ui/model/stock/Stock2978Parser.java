/*
 * Decodes a packet made of a header (property mask, total, count) followed by count records that
 * all share that mask. Each record is parsed into one reused Stock2978Item, passed to the callback
 * with its index, and then cleared. A callback must copy any values it needs, because the item is
 * reset as soon as the callback returns.
 */
package com.android.dazhihui.ui.model.stock;

import com.android.dazhihui.network.protocol.PacketReader;

public class Stock2978Parser
{
    public static interface Callback
    {
        void onCallback(Stock2978Item item, int index, Stock2978Parser parser);
    }
    
    public int property;
    public int total;
    public int count;
    
    private final Callback callback;
    private Stock2978Item item;
    
    public Stock2978Parser(Callback callback)
    {
        this.callback = callback;
    }
    
    private void clear()
    {
        property = 0;
        total = 0;
        count = 0;
        if(item != null)
            item.clear();
    }
    
    /**
     * Any failure, including one thrown by the callback, is rethrown wrapped in a
     * RuntimeException; the reader is closed in every case.
     */
    public void parse(byte packet[])
    {
        PacketReader reader = new PacketReader(packet);
        try
        {
            parse(reader);
        }
        catch(Exception e)
        {
            throw new RuntimeException("Stock2978Vo parse error", e);
        }
        finally
        {
            reader.close();
        }
    }
    
    /**
     * Clearing first stops header values left from an earlier packet from leaking into this one.
     */
    private void parse(PacketReader reader)
    {
        clear();

        property = reader.readInt();
        // Only count drives the loop; total is stored but not used here.
        total = reader.readUnsignedShort();
        count = reader.readUnsignedShort();
        if(item == null)
            item = new Stock2978Item();
        for(int i = 0; i < count; ++i)
        {
            item.parse(reader, property);
            if(callback != null)
                callback.onCallback(item, i, this);
            item.clear();
        }
    }
}
