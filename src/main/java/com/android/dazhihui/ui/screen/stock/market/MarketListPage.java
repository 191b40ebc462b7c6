/*
 * Supplies MarketListFragment with a quote request built from the whole self-selected list, which
 * is read fresh from SelfSelectedStockManager on each call.
 */
package com.android.dazhihui.ui.screen.stock.market;

import com.android.dazhihui.network.protocol.PacketWriter;
import com.android.dazhihui.ui.model.stock.SelfSelectedStockManager;

import java.util.Vector;

/**
 * 行情页签里的自选页：列自选股（2955 按代码取，类别 107）的行情。enterId 为打开它的页签模式
 * （101、106、107、1006）。
 */
public class MarketListPage extends MarketListFragment {
    public int enterId;

    /** 自选股的行情包；没有自选股时为 null，不发请求。 */
    @Override
    protected PacketWriter listPacket() {
        SelfSelectedStockManager manager = SelfSelectedStockManager.getInstance();
        int size = manager.getSelfStockVectorSize();
        // Checking the size first also keeps the range below from becoming 0 to -1.
        if (size == 0) {
            return null;
        }
        // The range ends at the last index, size - 1, so with 3 stocks it asks for 0 to 2.
        Vector<String> codes = manager.getRealSelfStockCodeVector(0, size - 1);
        PacketWriter writer = new PacketWriter(2955);
        // The header is the same as in DpIndexFrameWidget.refresh: category 107, then 0, then the
        // codes.
        writer.writeShort(107);
        writer.writeShort(0);
        writer.writeStringVector(codes);
        return writer;
    }
}
