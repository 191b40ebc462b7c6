/*
 * Decodes fixed-length quota records from a PacketReader into display strings. Each record's time
 * becomes "HH:MM", and each money field is read as an integer count of ten-thousands, then scaled
 * and formatted with a unit. Fields are read strictly in wire order, so the reader must be
 * positioned at the first record.
 */
package com.android.dazhihui.ui.model.stock.market;

import com.android.dazhihui.network.protocol.PacketReader;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;
import java.util.List;

/**
 * 沪港通/深港通额度（2989）的一条记录，定长 29 字节：市场类别 u8（0 港股通沪市、1 沪股通、2 深股通、3 港股通深市），
 * 时间 i32（hhmmss），买入成交额、卖出成交额、每日总额度、剩余额度、资金流入 i32（万元），日期 i32（yyyymmdd）。
 * 金额以 Functions.formatNumber 的带单位文字显示。
 */
public class HHStkVo {
    public int type;
    public String time;
    public String buy;
    public String sell;
    public String initVol;
    public String curVol;
    public String flowInVol;

    /** 读 count 条记录；数据不足时只返回已读全的那些。 */
    public static List<HHStkVo> decode(PacketReader reader, int count) {
        List<HHStkVo> list = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            HHStkVo vo = new HHStkVo();
            vo.type = reader.readByte();
            int hhmmss = reader.readInt();
            // Only hours and minutes are kept: 93015 / 10000 is 9 and 93015 / 100 % 100 is 30, so
            // the text is "09:30".
            vo.time = String.format("%02d:%02d", hhmmss / 10000, hhmmss / 100 % 100);
            vo.buy = amount(reader.readInt());
            vo.sell = amount(reader.readInt());
            vo.initVol = amount(reader.readInt());
            vo.curVol = amount(reader.readInt());
            vo.flowInVol = amount(reader.readInt());
            // The trailing date field is read only to move past it and is not stored.
            reader.readInt();
            list.add(vo);
        }
        return list;
    }

    /** 万元数额的显示文字。 */
    private static String amount(int tenThousands) {
        // The value is widened to long before multiplying so large amounts don't overflow int:
        // 300000 becomes 3,000,000,000.
        return Functions.formatNumber((long) tenThousands * 10000);
    }
}
