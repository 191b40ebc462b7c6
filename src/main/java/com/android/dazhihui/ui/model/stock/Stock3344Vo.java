/*
 * Holds the trading state, temporary-suspension times and remaining-day details for one stock,
 * filled from a 3344 reply. buildRequest makes the request packet, but only for codes in market
 * types 0 and 1. parse(byte[]) reads the reply field by field according to the bits of sign, and
 * copies the deal state into the linked StockVo when the reply carried one. The getters turn the
 * parsed values into display text. When no field was parsed, the suspension text falls back to the
 * StockVo's own state.
 */
package com.android.dazhihui.ui.model.stock;

import android.text.TextUtils;

import com.android.dazhihui.network.protocol.BatchRequest;
import com.android.dazhihui.network.protocol.PacketReader;
import com.android.dazhihui.network.protocol.PacketWriter;
import com.android.dazhihui.util.Functions;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class Stock3344Vo
{

    public static final String TAG = "Stock3344Vo";
    private String code;
    private char dealState;
    private char resumptionType;
    private int sign;
    private long suspendBeginTime;
    private long suspendEndTime;
    private char suspendState;
    private long tuiShiZhengJieShuShiRi;
    private long tuiShiZhengLiQiShiRi;
    private int tuiShiZhengLiShengYuTianShu;
    private StockVo vo;

    public  Stock3344Vo(String s)
    {
        // -1 marks the remaining-day count as unknown, so getTuiShiZhengLiShengYuTianShu shows
        // "--" until a reply with bit 0x10 sets it.
        tuiShiZhengLiShengYuTianShu = -1;
        requestCode = s;
    }

    public Stock3344Vo(StockVo stockvo)
    {
        tuiShiZhengLiShengYuTianShu = -1;
        vo = stockvo;
        // With a null StockVo, requestCode stays null and getSuspension later passes zero
        // characters when sign is 0.
        if(vo != null)
            requestCode = vo.getCode();
    }

    /**
     * Returns null for any code that support rejects, so callers must check the result before
     * sending. The packet carries the code followed by the fixed int 31, and the tag is fixed text
     * plus the code.
     */
    public static BatchRequest buildRequest(String s)
    {
        BatchRequest batchrequest;
        if(support(s))
        {
            PacketWriter packetwriter = new PacketWriter(3344);
            packetwriter.writeString(s);
            packetwriter.writeInt(31);
            batchrequest = new BatchRequest(packetwriter);
            batchrequest.setTag((new StringBuilder()).append("\u505c\u724c\u72b6\u6001\u65f6\u95f4\u8bf7\u6c42,code=").append(s).toString());
        } else
        {
            batchrequest = null;
        }
        return batchrequest;
    }

    private String formatTime(long l)
    {
        String s;
        // A value below 1 means no time was sent and gives an empty string. Otherwise l is taken
        // as seconds since the epoch, scaled to milliseconds, and printed as HH:mm.
        if(l < 1L)
        {
            s = "";
        } else
        {
            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
            long l1 = 1000L * l;
            calendar.setTimeInMillis(l1);
            calendar.set(10, 9);
            calendar.set(12, 15);
            calendar.set(13, 0);
            s = (new SimpleDateFormat("HH:mm", Locale.CHINESE)).format(new Date(l1));
        }
        return s;
    }

    private void parse(PacketReader packetreader)
    {
        // each bit of sign marks a field that is present in the packet
        sign = packetreader.readInt();
        if((1 & sign) != 0)
            code = packetreader.readString();
        if((2 & sign) != 0)
            dealState = (char)packetreader.readByte();
        if((4 & sign) != 0)
        {
            suspendState = (char)packetreader.readByte();
            // The two time ints follow only when the suspend state byte is nonzero. With state 0
            // the reader moves straight on, so this branch must match the reply layout exactly or
            // every later field is misread.
            if(suspendState != 0)
            {
                suspendBeginTime = packetreader.readInt();
                suspendEndTime = packetreader.readInt();
            }
        }
        if((8 & sign) != 0)
            resumptionType = (char)packetreader.readByte();
        if((0x10 & sign) != 0)
        {
            // Bit 0x10 brings two ints and then a short. The short replaces the -1 set before
            // parsing.
            tuiShiZhengLiQiShiRi = packetreader.readInt();
            tuiShiZhengJieShuShiRi = packetreader.readInt();
            tuiShiZhengLiShengYuTianShu = packetreader.readShort();
        }
        Functions.log("Stock3344Vo", (new StringBuilder()).append("sign:").append(sign).append(",code:").append(code).append(",dealState:").append(dealState).append(",suspendState:").append(suspendState).append(",suspendBeginTime:").append(suspendBeginTime).append(",suspendEndTime:").append(suspendEndTime).append(",resumptionType:").append(resumptionType).toString());
    }

    /**
     * True only for a non-empty code whose market type from Functions.getMarketType is 0 or 1.
     */
    private static boolean support(String s)
    {
        boolean flag = false;
        if(!TextUtils.isEmpty(s))
        {
            int i = Functions.getMarketType(s);
            if(i == 0 || i == 1)
                flag = true;
        }
        return flag;
    }

    public char getDealState()
    {
        return dealState;
    }

    public String getSuspension()
    {
        // sign 0 means no field was parsed, or the reply set no bits. The text then comes from the
        // StockVo's deal state and resumption type, and with no StockVo both are the zero
        // character.
        if(sign == 0)
        {
            char stockDealState;
            if(vo != null)
                stockDealState = vo.getStockDealState();
            else
                stockDealState = '\0';
            char stockResumptionType = '\0';
            if(vo != null)
                stockResumptionType = vo.resumptionType;
            return Functions.getSuspensionText(stockDealState, stockResumptionType);
        }
        return Functions.getSuspensionText(dealState, resumptionType);
    }

    public String getTemporarySuspensionTime()
    {
        String s = null;
        // Returns null unless the suspend state is nonzero and both times are positive. Otherwise
        // the begin and end seconds give text shaped "HH:mm-HH:mm".
        if(suspendState != 0 && suspendBeginTime > 0L && suspendEndTime > 0L)
            s = (new StringBuilder()).append(formatTime(suspendBeginTime)).append("-").append(formatTime(suspendEndTime)).toString();
        return s;
    }

    public String getTuiShiZhengLiJieShuRiQi()
    {
        try
        {
            // The stored number is read through its decimal digits in yyyyMMdd form and reprinted
            // as yyyy/MM/dd. Any exception while parsing returns "--".
            SimpleDateFormat simpledateformat = new SimpleDateFormat("yyyyMMdd", Locale.CHINESE);
            Date date = simpledateformat.parse(String.valueOf(tuiShiZhengJieShuShiRi));
            simpledateformat.applyPattern("yyyy/MM/dd");
            return simpledateformat.format(date);
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
            return "--";
        }
    }

    public String getTuiShiZhengLiShengYuTianShu()
    {
        String s;
        // A negative count means none arrived. Otherwise the number is followed by a fixed
        // one-character suffix, so 12 gives "12" plus that character.
        if(tuiShiZhengLiShengYuTianShu < 0)
            s = "--";
        else
            s = (new StringBuilder()).append(tuiShiZhengLiShengYuTianShu).append("\u5929").toString();
        return s;
    }

    public boolean parse(byte abyte0[])
    {
        boolean flag;
        // Null or empty input returns false without touching any field.
        if(abyte0 == null || abyte0.length == 0)
        {
            flag = false;
        } else
        {
            // Only the remaining-day count is reset here. Every other field keeps its value from
            // an earlier reply when its bit is absent this time.
            tuiShiZhengLiShengYuTianShu = -1;
            PacketReader packetreader = new PacketReader(abyte0);
            try
            {
                parse(packetreader);
            }
            catch(Exception exception)
            {
                // On a read failure false is returned, yet fields read before the failure keep
                // their new values and the StockVo is not updated.
                exception.printStackTrace();
                flag = false;
                return flag;
            }
            // The StockVo gets the deal state only when bit 2 was set, so a reply without it
            // leaves the StockVo's state untouched.
            if((2 & sign) != 0 && vo != null)
                vo.setStockDealState(dealState);
            flag = true;
        }
        return flag;
    }

    private String requestCode;
}
