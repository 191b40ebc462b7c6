/*
 * Gathers a series of integer values keyed by time for one StockVo from 3345 replies, and renders
 * them as two-decimal text for a chart title and label. getWrap builds the request from the code
 * and the position read from the latest reply. parse adds each returned time/value pair to a map
 * that persists across replies and keeps the largest value seen. getTitle looks up the value for a
 * minute index through the time in the StockVo's minute data. support decides whether a request is
 * built at all, by stock or index type or through an attached SupportDecision.
 */
package com.android.dazhihui.ui.model.stock;

import android.util.SparseIntArray;

import com.android.dazhihui.network.protocol.PacketReader;
import com.android.dazhihui.network.protocol.PacketWriter;
import com.android.dazhihui.util.Functions;

public class Stock3345Vo
{

    /**
     * True only for a non-null StockVo that Functions classes as a stock type or an index type for
     * its market.
     */
    public static boolean support(StockVo stockvo)
    {
        boolean flag;
        if(stockvo == null || !Functions.isStockType(stockvo.getType(), stockvo.getMarketType()) && !Functions.isIndexType(stockvo.getType(), stockvo.getMarketType()))
            flag = false;
        else
            flag = true;
        return flag;
    }

    public Stock3345Vo(StockVo stockvo)
    {
        // -1 means no value seen yet, so parse leaves label[0] empty until a value of 0 or more
        // arrives.
        max = -1;
        title = (new String[] {
            "\u91cf\u6bd4", ""
        });
        vo = stockvo;
    }

    private void decode(PacketReader packetreader)
    {
        // Each reply opens with three shorts: the byte size of one item, a position that the next
        // getWrap sends back, and the item count.
        size = packetreader.readShort();
        position = packetreader.readShort();
        count = packetreader.readShort();
        // The map is created once and never cleared, so later pairs add to earlier ones or replace
        // them by time key.
        if(data == null)
            data = new SparseIntArray(241);
        Functions.log("Stock3345Vo", (new StringBuilder()).append("decode: size=").append(size).append(",position=").append(position).append(",count=").append(count).toString());
        for(int i = 0; i < count; i++)
        {
            int time = packetreader.readShort();
            int value = packetreader.readShort();
            max = Math.max(max, value);
            data.put(time, value);
            // Only the first 4 bytes of each item are read, and the rest of its size is skipped.
            // For example, size 8 skips 4 bytes, which keeps larger items aligned.
            packetreader.skipBytes(-4 + size);
            Functions.log("Stock3345Vo", (new StringBuilder()).append("time:").append(time).append(",value=").append(value).toString());
        }

    }

    private String format(int i)
    {
        String s;
        // Values are hundredths, so 153 gives "1.53". Any negative value, including the -1 from a
        // missing time, gives "--".
        if(i < 0)
            s = "--";
        else
            s = (new StringBuilder()).append("").append(1.0F * (float)i / 100F).toString();
        return s;
    }

    public int getCount()
    {
        int i;
        if(data != null)
            i = data.size();
        else
            i = 0;
        return i;
    }

    public String[] getLabels()
    {
        return label;
    }

    public int getMax()
    {
        return max;
    }

    public String[] getTitle(int i)
    {
        if(title == null)
            title = (new String[] {
                "\u91cf\u6bd4", ""
            });
        // The same array is returned and overwritten on every call, so callers see its second
        // entry change with each index. An index outside the StockVo's minute length, or no data
        // yet, gives an empty string.
        if(i >= 0 && data != null && i < vo.getMinLength())
            title[1] = format(getValueByIndex(i));
        else
            title[1] = "";
        return title;
    }

    public int getValueByIndex(int i)
    {
        // Maps the index to the time in column 0 of the StockVo's minute data, and returns -1 when
        // no value was stored for that time. data must already be non-null.
        return data.get(vo.getMinData()[i][0], -1);
    }

    public PacketWriter getWrap()
    {
        PacketWriter packetwriter;
        // Returns null when requests are not supported. position is 0 until a reply has been
        // decoded.
        if(support())
        {
            packetwriter = new PacketWriter(3345);
            packetwriter.writeString(vo.getCode());
            packetwriter.writeShort(position);
            Functions.log("Stock3345Vo", (new StringBuilder()).append("generate request wrap,code=").append(vo.getCode()).append(",position=").append(position).toString());
        } else
        {
            packetwriter = null;
        }
        return packetwriter;
    }

    public boolean parse(byte abyte0[])
    {
        Functions.log("Stock3345Vo", (new StringBuilder()).append("parse bytes,length is ").append(abyte0.length).toString());
        PacketReader packetreader = new PacketReader(abyte0);
        boolean flag;
        try
        {
            decode(packetreader);
            flag = true;
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
            flag = false;
        }
        packetreader.close();
        // The label is rebuilt even after a decode failure, from the largest value among all
        // replies so far.
        if(label == null)
            label = (new String[] {
                "", "", ""
            });
        if(max >= 0)
            label[0] = format(max);
        else
            label[0] = "";
        return flag;
    }

    public Stock3345Vo setDecision(SupportDecision supportdecision)
    {
        decision = supportdecision;
        return this;
    }

    public boolean support()
    {
        boolean flag;
        // A SupportDecision can enable requests for types the static check rejects, but only when
        // a StockVo is present. The decision is asked with the same fixed string that heads the
        // title.
        if(support(vo))
            flag = true;
        else
        if(vo != null && decision != null && decision.support("\u91cf\u6bd4"))
            flag = true;
        else
            flag = false;
        return flag;
    }

    public static final String TAG = "Stock3345Vo";
    private static final int ITEM_SIZE = 4;
    private int size;
    private int position;
    private int count;
    private int max;
    private SparseIntArray data;
    private StockVo vo;
    private SupportDecision decision;
    private String label[];
    private String title[];

}
