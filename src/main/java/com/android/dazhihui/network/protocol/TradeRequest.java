package com.android.dazhihui.network.protocol;

import com.android.dazhihui.network.TradeChannel;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.DataBuffer;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;

/**
 * A request to the trade server: one or more CryptoPackets sent as one frame
 * ({@link CryptoPacket#encodePackets}); the replies come back as {@link TradeResponse2}.
 */
public class TradeRequest extends BatchRequest {
    private int nonce;
    private CryptoPacket[] packets;
    private TradePacket tradePacket;

    public TradeRequest(CryptoPacket[] packets) {
        this.packets = packets;
        this.pending = packets.length;
        this.totalCount = packets.length;
        this.pageType = BatchRequest.PageType.PROTOCOL_SPECIAL;
        this.type = BaseRequest.RequestType.NEWTRADE;
        this.timeout = 7000L;
    }

    /**
     * A timeout on a connected trade session, or a reply whose status says the session is over
     * (21008 = 10000, 20000 or 20001), logs the trade out; such a reply reaches the listener as a
     * network exception.
     */
    @Override
    protected boolean isServerError(int what, Object obj) {
        if (what == 0) {
            if (TradeChannel.getInstance().isConnected() && TradeUtils.isLoggedIn()) {
                TradeUtils.setLoggedIn(false);
            }
            return false;
        }
        if (what == 2 && obj instanceof TradeResponse2 && packets[0].getType() == 12) {
            CryptoPacket pack = ((TradeResponse2) obj).getTradePack();
            if (pack != null && pack.getPayload() != null) {
                TradePacket reply = TradePacket.parse(DataBuffer.decodeString(pack.getPayload()));
                if (reply.isSessionExpired()) {
                    TradeUtils.setLoggedIn(false);
                    return true;
                }
            }
        }
        return false;
    }

    public void setNonce(int nonce) {
        this.nonce = nonce;
    }

    public int getNonce() {
        return this.nonce;
    }

    public CryptoPacket[] getCryptoPackets() {
        return this.packets;
    }

    public void setCryptoPackets(CryptoPacket[] packets) {
        this.packets = packets;
        this.totalCount = this.pending = packets.length;
    }

    /** The message the request was built from, kept for the reply handler. */
    public void setTradePacket(TradePacket tradePacket) {
        this.tradePacket = tradePacket;
    }

    public TradePacket getTradePacket() {
        return this.tradePacket;
    }

    @Override
    public byte[] buildRequest() {
        return CryptoPacket.encodePackets(this.packets, this);
    }
}
