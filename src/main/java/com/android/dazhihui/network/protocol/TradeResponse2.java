/*
 * Turns a received buffer into responses, one per encrypted trade packet, each tagged with that
 * packet's nonce. parseStream hides ResponsePacket's static parseStream, so the class named in the
 * call decides which parser runs.
 */
package com.android.dazhihui.network.protocol;

import com.android.dazhihui.keyupdate.KeyFileUpdater;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.DataBuffer;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.util.AppConfig;

import java.util.ArrayList;
import java.util.List;

public class TradeResponse2 extends ResponsePacket {
    private CryptoPacket tradePack;
    private int tag;

    /**
     * Only the packet and tag are stored; inherited fields keep their defaults, so getProtocol
     * returns 0 and getValid returns false.
     */
    public TradeResponse2(CryptoPacket tradePack, int tag) {
        this.tradePack = tradePack;
        this.tag = tag;
    }

    public synchronized static List<ResponsePacket> parseStream(byte[] resp) {
        List<ResponsePacket> ret = new ArrayList<ResponsePacket>();
        CryptoPacket[] tradePacks = null;
        try {
            // If decoding throws, tradePacks stays null and an empty list is returned.
            tradePacks = CryptoPacket.decodePackets(resp);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (tradePacks != null) {
            int length = tradePacks.length;
            for (int i = 0; i < length; i++) {
                CryptoPacket pack = tradePacks[i];

                // Each packet is added before its payload is inspected, so a failure below does
                // not drop it.
                ret.add(new TradeResponse2(pack, pack.getNonce()));

                String tagLOG = "response tradepack tag: " + pack.getNonce() + "   ";
                // Type 13 packets skip this step. For the others the payload is decoded to text,
                // passed to KeyFileUpdater when the security policy is on, and parsed as a
                // TradePacket.
                if (pack.getType() != 13) {
                    try {
                        String content = DataBuffer.decodeString(pack.getPayload());

                        if (AppConfig.isSecurityPolicy()) {
                            KeyFileUpdater.getInstance().onResponseData(content);
                        }

                        TradePacket header = TradePacket.parse(content);
                        String protocolLOG = "response tradepack protocol: " + header.getProtocol() + "   ";

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Delegates to CryptoPacket.clearPending; this class keeps no static state of its own.
     */
    public synchronized static void clearCache() {
        CryptoPacket.clearPending();
    }

    /**
     * getTradePack, getPacket and getCryptoPacket all return the same stored packet.
     */
    public CryptoPacket getTradePack() {
        return tradePack;
    }

    public CryptoPacket getPacket() {
        return tradePack;
    }

    public CryptoPacket getCryptoPacket() {
        return tradePack;
    }

    public int getTag() {
        return tag;
    }
}
