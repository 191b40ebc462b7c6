/*
 * Collects PacketWriter packets into one request and encodes them as a single framed byte array.
 * The constructors and the add, replace and set methods fill the list and reset totalCount and
 * pending to the packet count. buildRequest wraps the caller's packets with session, client-info
 * and trailing packets, chosen by page type and session state. encodePackets then frames every
 * packet with header, command, flag and length bytes, and it closes and clears the packets unless
 * keepOpen is set. Each send decrements pending and tags a ResponsePacket with its zero-based
 * position in the batch.
 */
package com.android.dazhihui.network.protocol;

import android.os.Handler;
import android.os.Message;

import com.android.dazhihui.AppConfig;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.client.core.ConfigManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BatchRequest extends BaseRequest {
    /**
     * Number of replies not yet sent; prepare decrements it, and hasPending reports whether it is
     * still above zero.
     */
    protected int pending = 0;
    private boolean autoResume = true;
    private String url = "";
    protected PageType pageType = PageType.SCREEN;
    /**
     * Byte written before every packet frame; setHeader forces it to 0 while no listener is set.
     */
    protected byte header = 123;
    /**
     * Copy-on-write, so the loops in encodePackets, clearPackets and buildRequest iterate over a
     * snapshot even if packets are added at the same time.
     */
    private final CopyOnWriteArrayList<PacketWriter> packets = new CopyOnWriteArrayList<>();
    protected int totalCount = 0;
    /**
     * When true, packets survive encoding so the same request can be built again.
     */
    private boolean keepOpen = false;

    /**
     * Each frame is the header, the command's low and high bytes, a flag byte, a zero byte, the
     * body length's low and high bytes, then the body. For example, command 2963 is written as 147
     * then 11.
     */
    private byte[] encodePackets(PacketWriter[] pa) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            try {
                boolean needEncrypt = AppConfig.getInstance().isEncryptEnabled();
                baos.write(this.header);
                for (int i = 0; i < pa.length; i++) {
                    baos.write(pa[i].getCommand() & 255);
                    baos.write((pa[i].getCommand() >>> 8) & 255);
                    // These commands get flag 2. Each encrypted flag is its plain value plus 64 (2
                    // to 66, 0 to 64, 16 to 80), but command 3011 always gets 16.
                    if (pa[i].getCommand() == 2942 || pa[i].getCommand() == 3358 || pa[i].getCommand() == 2944 || pa[i].getCommand() == 2933 || pa[i].getCommand() == 2951 || pa[i].getCommand() == 2985) {
                        if (needEncrypt) {
                            baos.write(66);
                        } else {
                            baos.write(2);
                        }
                    } else if (pa[i].getCommand() == 3000) {
                        // For command 3000, major is body byte 1 plus 256 times body byte 2, both
                        // read unsigned. Bytes 104 and 0 give major 104, which selects flag 16;
                        // any other value selects 0. A body shorter than three bytes throws here.
                        byte[] buffer = pa[i].toByteArray();
                        int type1 = (short) buffer[2];
                        int type2 = (short) buffer[1];
                        if (type1 < 0) {
                            type1 = (short) (type1 + 256);
                        }
                        if (type2 < 0) {
                            type2 = (short) (type2 + 256);
                        }
                        int allType = (type2 << 8) | (type1 << 16);
                        int major = allType >>> 8;
                        if (major == 104) {
                            if (needEncrypt) {
                                baos.write(80);
                            } else {
                                baos.write(16);
                            }
                        } else if (needEncrypt) {
                            baos.write(64);
                        } else {
                            baos.write(0);
                        }
                    } else if (pa[i].getCommand() == 3011) {
                        baos.write(16);
                    } else if (needEncrypt) {
                        baos.write(64);
                    } else {
                        baos.write(0);
                    }
                    baos.write(0);
                    // The length is written little-endian in two bytes, so only its low 16 bits
                    // are kept; toByteArray is called again for each use.
                    baos.write(pa[i].toByteArray().length & 255);
                    baos.write((pa[i].toByteArray().length >>> 8) & 255);
                    baos.write(pa[i].toByteArray());
                    // With n packets the header appears n times: once at the start and once before
                    // each later packet.
                    if (i < pa.length - 1) {
                        baos.write(this.header);
                    }
                }
                // Any exception while framing is printed and makes the method return null.
                return baos.toByteArray();
            } catch (Exception ex) {
                ex.printStackTrace();
                return null;
            }
        } finally {
            try {
                baos.close();
            } catch (IOException e) {
            }
            // Runs after the result is built, on success or failure, so the writers are closed
            // only once their bytes have been copied.
            if (!this.keepOpen) {
                clearPackets();
            }
        }
    }

    public void addPacket(PacketWriter packet) {
        this.packets.add(packet);
        this.totalCount = this.pending = this.packets.size();
    }

    public void replacePacket(PacketWriter p) {
        clearPackets();
        this.packets.add(p);
        this.totalCount = this.pending = this.packets.size();
    }

    public void setAutoResume(boolean autoResume) {
        this.autoResume = autoResume;
    }

    public void setKeepOpen(boolean open) {
        this.keepOpen = open;
    }

    @Override
    public void prepare() {
        // Called by send before each message is posted, so pending counts the replies still to
        // come.
        this.pending--;
    }

    @Override
    protected void onResumed() {
        // With auto-resume off, marking the request suspended cancels it.
        if (!this.autoResume) {
            cancel();
        }
    }

    /**
     * totalCount and pending are not changed here; methods that refill the list reset them
     * afterwards.
     */
    public synchronized void clearPackets() {
        for (PacketWriter p : this.packets) {
            if (p != null) {
                p.close();
            }
        }
        this.packets.clear();
    }

    public byte[] buildRequest() {
        for (PacketWriter packet : this.packets) {
            if (AppConfig.getInstance().isDebug()) {
                String str = packet.getCommand() + " " + packet.getTag();
                continue;
            }
            String str = "" + packet.getCommand();
        }
        PacketWriter[] pk = null;
        // Before-login and protocol-special pages send the caller's packets unwrapped.
        if (this.pageType == PageType.BEFRORE_LOGIN || this.pageType == PageType.PROTOCOL_SPECIAL) {
            pk = new PacketWriter[this.packets.size()];
            for (int i = 0; i < this.packets.size(); i++) {
                pk[i] = this.packets.get(i);
            }
        } else if ((NetworkManager.getInstance().getMarketSessionId() == 0 && getType() == BaseRequest.RequestType.MARKET) || (NetworkManager.getInstance().getSzMarketSessionId() == 0 && getType() == BaseRequest.RequestType.SZMARKET)) {
            if (this.pageType == PageType.SCREEN) {
                pk = new PacketWriter[this.packets.size() + 2];
                int j = 0;
                for (int i = 0; i < this.packets.size(); i++) {
                    pk[j] = this.packets.get(i);
                    j++;
                }
                pk[j] = new PacketWriter(2946);
                pk[j].writeEncodedString(ConfigManager.getInstance().getClientInfo());
                pk[j + 1] = new PacketWriter(2963);
            } else {
                pk = new PacketWriter[this.packets.size()];
                for (int i = 0; i < this.packets.size(); i++) {
                    pk[i] = this.packets.get(i);
                }
            }
        } else if (this.pageType == PageType.SCREEN) {
            // Screen pages with a session get a 2925 session packet, the caller's packets, 2946,
            // 2963 and up to two extras. Example: two packets with both extras on give size 7,
            // with the session in slot 0, the packets in 1-2, client info in 3, the trailer in 4
            // and the extras in 5 and 6.
            int size = this.packets.size() + 3;
            if (AppConfig.getInstance().hasExtraQuoteRequest()) {
                size++;
            }
            if (AppConfig.getInstance().hasExtraInfoRequest()) {
                size++;
            }
            pk = new PacketWriter[size];
            pk[0] = new PacketWriter(2925);
            // SZMARKET writes its own session id; every other type, DELEGATE and NEWTRADE
            // included, writes the market session id.
            if (getType() == BaseRequest.RequestType.SZMARKET) {
                pk[0].writeLong(NetworkManager.getInstance().getSzMarketSessionId());
            } else {
                pk[0].writeLong(NetworkManager.getInstance().getMarketSessionId());
            }
            int j = 1;
            for (int i = 0; i < this.packets.size(); i++) {
                pk[j] = this.packets.get(i);
                j++;
            }
            pk[j] = new PacketWriter(2946);
            pk[j].writeEncodedString(ConfigManager.getInstance().getClientInfo());
            int trailerSlot = j + 1;
            // extraSlot advances only after the quote packet, so the info packet takes slot
            // trailerSlot + 1 when the quote extra is off.
            int extraSlot = trailerSlot + 1;
            pk[trailerSlot] = new PacketWriter(2963);
            if (AppConfig.getInstance().hasExtraQuoteRequest()) {
                pk[extraSlot] = new PacketWriter(2602);
                pk[extraSlot].writeString("SH600859");
                pk[extraSlot].writeShort(0);
                pk[extraSlot].writeShort(AppConfig.getInstance().getExtraQuoteStart());
                pk[extraSlot].writeShort(AppConfig.getInstance().getExtraQuoteCount());
                extraSlot++;
            }
            if (AppConfig.getInstance().hasExtraInfoRequest()) {
                pk[extraSlot] = new PacketWriter(2948);
                pk[extraSlot].writeByte(2);
                pk[extraSlot].writeString(AppConfig.getInstance().getExtraInfoCode());
            }
        } else {
            // Non-screen pages with a session get only the session packet before the caller's
            // packets and 2963 after them.
            pk = new PacketWriter[this.packets.size() + 2];
            pk[0] = new PacketWriter(2925);
            if (getType() == BaseRequest.RequestType.SZMARKET) {
                pk[0].writeLong(NetworkManager.getInstance().getSzMarketSessionId());
            } else {
                pk[0].writeLong(NetworkManager.getInstance().getMarketSessionId());
            }
            int j = 1;
            for (int i = 0; i < this.packets.size(); i++) {
                pk[j] = this.packets.get(i);
                j++;
            }
            pk[j] = new PacketWriter(2963);
        }
        // Without keepOpen the list is cleared during encoding, so building again sends none of
        // the caller's packets.
        return encodePackets(pk);
    }

    public Handler getHandler() {
        return this.mainHandler;
    }

    public void logPackets() {
        this.packets.size();
        for (PacketWriter packet : this.packets) {
            String str = packet.getCommand() + " " + packet.getTag();
        }
    }

    public byte getHeader() {
        return this.header;
    }

    public String getUrl() {
        return this.url;
    }

    public List<PacketWriter> getPackets() {
        return this.packets;
    }

    public boolean isAutoResume() {
        return this.autoResume;
    }

    public void resetCount() {
        // Restores both counters to the current packet count, so pending replies count from the
        // start again.
        this.totalCount = this.pending = this.packets.size();
    }

    public boolean hasPending() {
        return this.pending > 0;
    }

    public void setPacketArray(PacketWriter[] pa) {
        clearPackets();
        addPackets(pa);
    }

    private void addPackets(PacketWriter[] pa) {
        // A null array leaves the list unchanged, and both counters are set to its current size.
        if (pa != null) {
            for (PacketWriter p : pa) {
                this.packets.add(p);
            }
        }
        this.totalCount = this.pending = this.packets.size();
    }

    public void setPacketList(List<PacketWriter> pa) {
        clearPackets();
        if (pa != null) {
            for (PacketWriter p : pa) {
                this.packets.add(p);
            }
        }
        this.totalCount = this.pending = this.packets.size();
    }

    public void setPageType(PageType pageType) {
        this.pageType = pageType;
    }

    public BatchRequest() {
    }

    public BatchRequest(PacketWriter p) {
        this.packets.add(p);
        this.totalCount = this.pending = this.packets.size();
    }

    public void setHeader(byte header) {
        // A request without a listener always gets header 0, whatever value is passed, so
        // setListener must be called first.
        if (this.listener == null) {
            this.header = (byte) 0;
        } else {
            this.header = header;
        }
    }

    @Override
    public void send(Message msg) {
        prepare();
        if (msg.obj != null && (msg.obj instanceof ResponsePacket)) {
            // prepare has already decremented pending, so this is the count of messages sent so
            // far, and subtracting one makes it zero-based. Example: totalCount 3, first send
            // leaves pending 2, so tag is 1 and the value given is 0.
            int tag = this.totalCount - this.pending;
            ((ResponsePacket) msg.obj).setListener(Integer.valueOf(tag - 1));
        }
        this.mainHandler.sendMessage(msg);
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public BatchRequest(PacketWriter[] pa) {
        addPackets(pa);
    }

    public BatchRequest(PacketWriter p, PageType pageType) {
        this.packets.add(p);
        this.pageType = pageType;
        this.totalCount = this.pending = this.packets.size();
    }

    public enum PageType {
        BEFRORE_LOGIN,
        NO_SCREEN,
        SCREEN,
        PROTOCOL_SPECIAL
    }
}
