/*
 * Splits received bytes into protocol packets. Each packet is a type byte, a two-byte protocol
 * number, a two-byte flag word and a two- or four-byte body length, followed by the body.
 * parseStream and parseStreamAlt each keep their own carry buffer, which holds bytes from the
 * start of the first incomplete packet and is prepended to the next chunk, so packets split across
 * reads are rebuilt. parseBuffer parses one chunk alone. All methods touching the carry buffers
 * are static synchronized and share the class lock, and each decoded packet becomes a
 * ResponsePacket holding its flags and a Payload.
 */
package com.android.dazhihui.network.protocol;

import com.android.dazhihui.util.PacketCodec;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ResponsePacket implements NetResponse {
    // Trailing bytes of an incomplete packet, prepended to the next received chunk
    private static byte[] pendingBytes = null;
    /**
     * Used only by parseStreamAlt, so the two streams never mix their leftovers.
     */
    private static byte[] pendingBytesAlt = null;
    private boolean compressed;
    private boolean extended;
    private boolean valid;
    private Object listener;
    /**
     * -1 from the no-argument constructor; the parsers store the header's first byte here.
     */
    protected byte type;
    private Payload payload;
    /**
     * setPayload copies this into each Payload, so it must be set before the payload.
     */
    private int protocol;
    private boolean ready;

    /**
     * Inner class that ties the body bytes to the protocol number held when setPayload ran.
     */
    public class Payload {
        public byte[] data;
        public int protocol;

        public Payload(int protocol, byte[] data) {
            this.protocol = protocol;
            this.data = data;
        }
    }

    /**
     * Leaves protocol 0 and type -1; TradeResponse2 goes through this constructor, so its
     * getProtocol returns 0.
     */
    public ResponsePacket() {
        type = (byte) -1;
        valid = false;
        payload = null;
        protocol = 0;
        compressed = false;
        extended = false;
        ready = false;
    }

    /**
     * After this, the next parseStream chunk is parsed from its first byte, with nothing
     * prepended.
     */
    public synchronized static void clearPendingBytes() {
        pendingBytes = null;
    }

    public synchronized static void clearPendingBytesAlt() {
        pendingBytesAlt = null;
    }

    public Payload getPayload() {
        return payload;
    }

    public int getProtocol() {
        return protocol;
    }

    public byte getType() {
        return type;
    }

    @Override
    public void setCompressed(boolean compressed) {
        this.compressed = compressed;
    }

    public boolean getValid() {
        return valid;
    }

    public boolean getExtended() {
        return extended;
    }

    public boolean getCompressed() {
        return compressed;
    }

    @Override
    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public void setExtended(boolean extended) {
        this.extended = extended;
    }

    public boolean getReady() {
        return ready;
    }

    /**
     * One buffer read on its own (a one-shot connection): the bytes the quote stream has left
     * pending are neither put before it nor changed, and what the buffer leaves is dropped.
     */
    public synchronized static List<ResponsePacket> parseBuffer(byte[] resp) {
        byte[] stream = pendingBytes;
        // Cleared so parseStream treats resp as the start of a packet instead of appending it to
        // the quote stream's partial packet.
        pendingBytes = null;
        List<ResponsePacket> responses = parseStream(resp);
        pendingBytes = stream;
        return responses;
    }

    public synchronized static List<ResponsePacket> parseStream(byte[] resp) {
        List<ResponsePacket> responses = new ArrayList<>();
        String lenLOG = ("response length: " + resp.length + "   ");
        // With nothing carried, resp itself becomes the carry, so an incomplete first packet keeps
        // the whole chunk; otherwise the carry and the new chunk are joined and parsed as one
        // buffer.
        if (pendingBytes == null || pendingBytes.length == 0) {
            pendingBytes = resp;
        } else {
            byte[] pendingTmp = new byte[pendingBytes.length + resp.length];
            System.arraycopy(pendingBytes, 0, pendingTmp, 0, pendingBytes.length);
            System.arraycopy(resp, 0, pendingTmp, pendingBytes.length, resp.length);
            pendingBytes = pendingTmp;
            resp = pendingBytes;
        }
        PacketReader reader = new PacketReader(resp);
        // Each pass decodes one packet; available is refreshed only after a complete packet, and
        // an incomplete one ends the loop with break.
        for (int available = reader.available(); available > 0; ) {
            byte type;
            try {
                type = (byte) reader.readByte();//类型
            } catch (RuntimeException e) {
                pendingBytes = null;
                reader.close();
                return responses;
            }
            int protocol = reader.readUnsignedShort();//协议号
            String typLOG = "response protocol: " + protocol + "   ";
            // Protocol 0 ends parsing and discards the carry along with any bytes after it.
            if (protocol == 0) {
                pendingBytes = null;
                reader.close();
                return responses;
            }
            // Flag bits: 2 means a compressed body, 4 extended, and 8 a four-byte body length,
            // which protocol 2956 also uses. For example, flag 0x000A is compressed with a
            // four-byte length, making the header 9 bytes instead of 7.
            int flag = reader.readUnsignedShort();
            boolean compressed = (flag & 2) == 2;
            boolean extended = (flag & 4) == 4;
            boolean lengthFlag = ((flag & 8) == 8)
                    || protocol == 2956;
            // A packet counts as valid when its type byte is 0, and protocol 2907 is always valid.
            boolean valid = type == 0 || protocol == 2907;
            ResponsePacket response = new ResponsePacket(protocol, type);
            response.setValid(valid);
            // A negative length means the header ran past the data, where the readers return -1.
            // That case, or a body not yet fully arrived, leaves the carry starting at this
            // packet's first byte so it is parsed again when more bytes come, unless the previous
            // packet was 10001.
            int dataLen = reader.readPrefixed(lengthFlag ? 1 : 0);
            if (dataLen >= 0 && reader.available() >= dataLen) {
                byte[] data;
                try {
                    data = reader.readFixedBytes(dataLen);
                } catch (IOException e) {
                    e.printStackTrace();
                    pendingBytes = null;
                    reader.close();
                    return responses;
                }
                // PacketCodec decodes compressed bodies of protocols 2942, 3358, 2944, 2933 and
                // 2985; other compressed bodies are kept as received. If decoding throws, the
                // packet is still added, with no payload.
                if (compressed) {
                    response.setCompressed(true);
                    try {
                        if (protocol == 2942 || protocol == 3358) {
                            response.setPayload(PacketCodec.ResponseCodec.decodeProtocol2942(data));
                        } else if (protocol == 2944) {
                            response.setPayload(PacketCodec.ResponseCodec.decodeProtocol2944(data));
                        } else if (protocol == 2933) {
                            response.setPayload(PacketCodec.ResponseCodec.decodeProtocol2933(data));
                        } else if (protocol == 2985) {
                            response.setPayload(PacketCodec.ResponseCodec.decodeProtocol2985(data));
                        } else {
                            response.setPayload(data);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    response.setCompressed(false);
                    // The extended flag is recorded only for uncompressed packets.
                    if (extended) {
                        response.setExtended(true);
                    }
                    response.setPayload(data);
                }
                responses.add(response);
                // After each complete packet the carry becomes a copy of the unread bytes, taken
                // from the end of resp, or null when none remain.
                available = reader.available();
                // Protocol 10001 clears the carry. The loop still reads what follows, and those
                // bytes are carried again once another packet completes, but an incomplete packet
                // right after it is dropped.
                if (protocol != 10001) {
                    if (available > 0) {
                        byte[] packetData;
                        packetData = new byte[available];
                        System.arraycopy(resp, resp.length - available, packetData, 0, available);
                        pendingBytes = packetData;
                    } else {
                        pendingBytes = null;
                    }
                } else {
                    pendingBytes = null;
                }
            } else {
                break;
            }
        }
        reader.close();
        return responses;
    }

    /**
     * Same header layout and carry rules as parseStream, but with its own buffer pendingBytesAlt,
     * and compressed protocol 3358 bodies are kept as received instead of being decoded.
     */
    public synchronized static List<ResponsePacket> parseStreamAlt(byte[] resp) {
        List<ResponsePacket> responses = new ArrayList<>();
        String lenLOG = ("response length: " + resp.length + "   ");
        if (pendingBytesAlt == null || pendingBytesAlt.length == 0) {
            pendingBytesAlt = resp;
        } else {
            byte[] pendingTmp = new byte[pendingBytesAlt.length + resp.length];
            System.arraycopy(pendingBytesAlt, 0, pendingTmp, 0, pendingBytesAlt.length);
            System.arraycopy(resp, 0, pendingTmp, pendingBytesAlt.length, resp.length);
            pendingBytesAlt = pendingTmp;
            resp = pendingBytesAlt;
        }
        PacketReader reader = new PacketReader(resp);
        for (int available = reader.available(); available > 0; ) {
            byte type;
            try {
                type = (byte) reader.readByte();
            } catch (RuntimeException e) {
                pendingBytesAlt = null;
                reader.close();
                return responses;
            }
            int protocol = reader.readUnsignedShort();
            String szMsg = ("SZ response protocol: " + protocol + "   ");
            String typLOG = ("response protocol: " + protocol + "   ");
            if (protocol == 0) {
                pendingBytesAlt = null;
                reader.close();
                return responses;
            }
            int flag = reader.readUnsignedShort();
            boolean compressed = (flag & 2) == 2;
            boolean extended = (flag & 4) == 4;
            boolean lengthFlag = ((flag & 8) == 8) || protocol == 2956;
            boolean valid = type == 0 || protocol == 2907;
            ResponsePacket response = new ResponsePacket(protocol, type);
            response.setValid(valid);
            int dataLen = reader.readPrefixed(lengthFlag ? 1 : 0);
            if (dataLen >= 0 && reader.available() >= dataLen) {
                byte[] data;
                try {
                    data = reader.readFixedBytes(dataLen);
                } catch (IOException e) {
                    e.printStackTrace();
                    pendingBytesAlt = null;
                    reader.close();
                    return responses;
                }
                if (compressed) {
                    response.setCompressed(true);
                    try {
                        if (protocol == 2942) {
                            response.setPayload(PacketCodec.ResponseCodec.decodeProtocol2942(data));
                        } else if (protocol == 2944) {
                            response.setPayload(PacketCodec.ResponseCodec.decodeProtocol2944(data));
                        } else if (protocol == 2933) {
                            response.setPayload(PacketCodec.ResponseCodec.decodeProtocol2933(data));
                        } else if (protocol == 2985) {
                            response.setPayload(PacketCodec.ResponseCodec.decodeProtocol2985(data));
                        } else {
                            response.setPayload(data);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    response.setCompressed(false);
                    if (extended) {
                        response.setExtended(true);
                    }
                    response.setPayload(data);
                }
                responses.add(response);
                available = reader.available();
                if (protocol != 10001) {
                    if (available > 0) {
                        byte[] packetData = new byte[available];
                        System.arraycopy(resp, resp.length - available, packetData, 0, available);
                        pendingBytesAlt = packetData;
                    } else {
                        pendingBytesAlt = null;
                    }
                } else {
                    pendingBytesAlt = null;
                }
            } else {
                break;
            }
        }
        reader.close();
        return responses;
    }

    @Override
    public void setListener(Object listener) {
        this.listener = listener;
    }

    /**
     * Wraps b together with the protocol number already set on this packet.
     */
    @Override
    public void setPayload(byte[] b) {
        this.payload = new Payload(protocol, b);
    }

    /**
     * Used by the parsers; the flag fields start false and the payload null until set.
     */
    public ResponsePacket(int protocol, byte type) {
        this.protocol = protocol;
        this.type = type;
    }
}
