/*
 * Wraps one decoded SecurePacket, together with its sequence number, as a response. parseStream
 * turns a received byte array into one TradeResponse per decoded packet, in decode order.
 */
package com.android.dazhihui.network.protocol;

import com.android.dazhihui.trade.protocol.DataBuffer;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.packet.secure.SecurePacket;

import java.util.ArrayList;
import java.util.List;

public class TradeResponse extends ResponsePacket {
    private SecurePacket pack;
    private int tag;

    public TradeResponse(SecurePacket pack, int tag) {
        this.pack = pack;
        this.tag = tag;
    }

    /**
     * A decoding failure is printed and yields an empty list rather than an exception. The method
     * is synchronized on the class together with clearCache, so the two never run at the same
     * time.
     */
    public static synchronized List<ResponsePacket> parseStream(byte[] tmp) {
        List<ResponsePacket> result = new ArrayList<>();
        SecurePacket[] packs = null;
        try {
            packs = SecurePacket.decode(tmp);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (packs != null) {
            for (SecurePacket pk : packs) {
                // The packet's sequence number becomes the tag that getTag returns.
                result.add(new TradeResponse(pk, pk.getSequenceNo()));
                String str = "response tradepack tag: " + pk.getSequenceNo() + "   ";
                try {
                    // Protocol parsing here only builds a string; if it fails, the failure is
                    // printed and the packet stays in the result.
                    String str2 = "response tradepack protocol: "
                            + TradePacket.parse(DataBuffer.decodeGbk(pk.getPayload())).getProtocol() + "   ";
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
            return result;
        }
        return result;
    }

    public static synchronized void clearCache() {
        SecurePacket.clearPending();
    }

    public SecurePacket getPack() {
        return this.pack;
    }

    public int getTag() {
        return this.tag;
    }
}
