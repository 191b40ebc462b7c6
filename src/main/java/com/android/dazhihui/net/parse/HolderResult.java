/*
 * Result base holding a trade packet beside the inherited extra data. AnnotatedParser fills only
 * fields the target class declares itself, so it does not set this holder on a subclass.
 */
package com.android.dazhihui.net.parse;

import com.android.dazhihui.net.BaseResult;
import com.android.dazhihui.trade.protocol.TradePacket;

public class HolderResult extends BaseResult {
    private TradePacket dataHolder;

    public TradePacket getDataHolder() {
        return dataHolder;
    }

    public void setDataHolder(TradePacket dataHolder) {
        this.dataHolder = dataHolder;
    }
}
