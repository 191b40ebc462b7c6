package com.android.dazhihui.network.protocol;

import com.android.dazhihui.network.TradeChannel;
import com.android.dazhihui.trade.core.TradeManager;
import com.android.dazhihui.trade.protocol.DataBuffer;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.trade.core.TradeSession;
import com.android.dazhihui.packet.secure.SecurePacket;

public class TradePackRequest extends BatchRequest {
    private int index;
    private SecurePacket[] packs = null;

    public TradePackRequest(SecurePacket[] packs) {
        this.packs = packs;
        this.pending = packs.length;
        this.pageType = BatchRequest.PageType.PROTOCOL_SPECIAL;
        this.type = BaseRequest.RequestType.NEWTRADE;
        this.timeout = 7000L;
    }

    @Override
    protected boolean isServerError(int what, Object obj) {
        boolean failure = false;
        String message = "";
        switch (what) {
            case 0:
                if (TradeChannel.getInstance().isConnected() && TradeUtils.isLoggedIn()
                        && TradeSession.current != null) {
                    TradeManager.getInstance().setLoggedIn(false);
                }
                break;
            case 2:
                SecurePacket pack = ((TradeResponse) obj).getPack();
                if (this.packs[0].getType() == 12 && pack != null) {
                    String ret = DataBuffer.decodeGbk(pack.getPayload());
                    if (ret != null) {
                        int flag = ret.indexOf("21008");
                        int end = ret.indexOf("\u0001", flag);
                        if (flag > 0 && end > 0) {
                            message = ret.substring(flag += 6, end);
                        }
                    }
                    if (message != null && ret != null && (ret.trim().indexOf("21008=10000") >= 0 || ret.trim().indexOf("21008=20000") >= 0 || ret.trim().indexOf("21008=20001") >= 0)) {
                        TradeManager.getInstance().setLoggedIn(false);
                        failure = true;
                        break;
                    }
                }
                break;
        }
        return failure;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    @Override
    public byte[] buildRequest() {
        for (SecurePacket p : this.packs) {
        }
        return SecurePacket.encode(this.packs, this);
    }

    public int getIndex() {
        return this.index;
    }
}
