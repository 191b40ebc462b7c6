package com.android.dazhihui.network.protocol;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;

/**
 * Body of one quote packet: a command number and little-endian values, written the way
 * PacketReader reads them (shorts and ints low byte first, strings as u16 length + UTF-8).
 * BatchRequest puts the frame header around it. A nested command (2972, 3000, 3001, 3003, 3013)
 * carries its child packets as u16 command, u16 sequence, u16 length and the child's body.
 */
public class PacketWriter {
    private int command;
    private Object tag;
    private int type;
    private ByteArrayOutputStream out = new ByteArrayOutputStream();

    public PacketWriter() {
    }

    public PacketWriter(int command) {
        this.command = command;
    }

    public int getCommand() {
        return command;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void writeByte(int v) {
        out.write(v & 255);
    }

    public void writeByteValue(int v) {
        writeByte(v);
    }

    public void writeShort(int v) {
        out.write(v & 255);
        out.write((v >>> 8) & 255);
    }

    /** 一个字节的 char（2990 排行请求的排序键处，与其它写 2990 的页同一位置同一长度）。 */
    public void writeChar(int v) {
        writeByte(v);
    }

    public void writeInt(int v) {
        writeShort(v);
        writeShort(v >>> 16);
    }

    public void writeLong(long v) {
        writeInt((int) v);
        writeInt((int) (v >>> 32));
    }

    public void writeBytes(byte[] b) {
        if (b != null) {
            out.write(b, 0, b.length);
        }
    }

    /** Length-prefixed bytes, as PacketReader.readBytes(type) reads them: 0 = u16, else u32. */
    public void writeBytes(byte[] b, int lengthType) {
        if (b == null) {
            b = new byte[0];
        }
        if (lengthType == 0) {
            writeShort(b.length);
        } else {
            writeInt(b.length);
        }
        writeBytes(b);
    }

    public void writeString(String s) {
        byte[] b = (s == null ? "" : s).getBytes(StandardCharsets.UTF_8);
        writeShort(b.length);
        writeBytes(b);
    }

    /** The string's bytes in Base64, written as a string. */
    public void writeEncodedString(String s) {
        writeString(Base64.getEncoder().encodeToString((s == null ? "" : s).getBytes(StandardCharsets.UTF_8)));
    }

    public void writeKey(byte[] key) {
        writeBytes(key, 0);
    }

    public void writeKey(String key) {
        writeString(key);
    }

    public void writeStringArray(String[] a) {
        int n = a == null ? 0 : a.length;
        writeShort(n);
        for (int i = 0; i < n; i++) {
            writeString(a[i]);
        }
    }

    public void writeStringVector(List<String> v) {
        int n = v == null ? 0 : v.size();
        writeShort(n);
        for (int i = 0; i < n; i++) {
            writeString(v.get(i));
        }
    }

    public void writeIntArray(int[] a) {
        int n = a == null ? 0 : a.length;
        writeShort(n);
        for (int i = 0; i < n; i++) {
            writeInt(a[i]);
        }
    }

    /** Child packet with sequence 0. */
    public void addChild(PacketWriter child) {
        writeChild(child, 0);
    }

    public void wrapPacket(PacketWriter child) {
        writeChild(child, 0);
    }

    /** A nested command's child after the packet's type byte ({@link #setType}; 2 for the 2972 login). */
    public void addSubPacket(PacketWriter child) {
        writeByte(type);
        writeChild(child, 0);
    }

    /** Child packet with the given sequence, followed by the session key (or parameter) string. */
    public void addSecureChild(PacketWriter child, int seq, String key) {
        writeChild(child, seq);
        writeString(key);
    }

    public void writeSubPacket(PacketWriter child, int seq, String param) {
        addSecureChild(child, seq, param);
    }

    /** Child packet with the given sequence, followed by an int (the alert page total). */
    public void wrapPacketWithExtra(PacketWriter child, int seq, int extra) {
        writeChild(child, seq);
        writeInt(extra);
    }

    private void writeChild(PacketWriter child, int seq) {
        byte[] body = child.toByteArray();
        writeShort(child.getCommand());
        writeShort(seq);
        writeShort(body.length);
        writeBytes(body);
    }

    public byte[] toByteArray() {
        return out.toByteArray();
    }

    public void close() {
    }
}
