package com.android.dazhihui.trade.protocol;

import com.android.dazhihui.util.AppConfig;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Trade message text: {@code key=value} pairs separated by {@code \u0001}. Field 21004 is the
 * function id, 21008 the status code (absent or 0 = success; 10000/20000/20001 = session
 * expired), 1208 the message. A table is written as {@code 21000=n}, then for each row i
 * {@code 21002=i} ... {@code 21003=i}, and {@code 21001=n} at its end. The text is modified UTF-8,
 * or GBK when the new-trade flag or the flag override is set (the same rule as
 * {@link DataBuffer#decodeString}).
 */
public class TradePacket {
    public static final char SEPARATOR = '\u0001';
    public static final String KEY_FUNCTION = "21004";
    public static final String KEY_STATUS = "21008";
    public static final String KEY_MESSAGE = "1208";
    public static final String KEY_TABLE_BEGIN = "21000";
    public static final String KEY_TABLE_END = "21001";
    public static final String KEY_ROW_BEGIN = "21002";
    public static final String KEY_ROW_END = "21003";

    /** Text being built (requests), or the text parsed (replies). */
    private final StringBuilder text = new StringBuilder();
    private String protocol;
    private final Map<String, String> header = new LinkedHashMap<>();
    private Hashtable<String, String>[] rows;

    public TradePacket(String functionId) {
        this.protocol = functionId;
        if (functionId != null) {
            append(KEY_FUNCTION, functionId);
        }
    }

    /** A packet that hands rows on (see {@link #addRow}). */
    public TradePacket() {
    }

    /** Adds a row, read back like a reply's rows. */
    public TradePacket addRow(Hashtable<String, String> row) {
        Hashtable<String, String>[] grown = java.util.Arrays.copyOf(rows == null ? new Hashtable[0] : rows, getRowCount() + 1);
        grown[grown.length - 1] = row;
        rows = grown;
        return this;
    }

    // ---------------------------------------------------------------- building

    private TradePacket append(String key, String value) {
        text.append(key).append('=').append(value == null ? "" : value).append(SEPARATOR);
        return this;
    }

    /** Adds a field; a packet being built also reads it back with {@link #getString(String)}. */
    public TradePacket put(String key, String value) {
        header.put(key, value == null ? "" : value);
        return append(key, value);
    }

    public TradePacket put(String key, int value) {
        return append(key, String.valueOf(value));
    }

    public TradePacket setString(String key, String value) {
        return append(key, value);
    }

    public TradePacket setString(String key, int value) {
        return append(key, String.valueOf(value));
    }

    public TradePacket setField(String key, String value) {
        return append(key, value);
    }

    public TradePacket set(String key, String value) {
        return append(key, value);
    }

    public TradePacket set(String key, int value) {
        return append(key, String.valueOf(value));
    }

    public TradePacket putString(String key, String value) {
        return append(key, value);
    }

    public TradePacket setValue(String key, String value) {
        return append(key, value);
    }

    public TradePacket setParam(String key, String value) {
        return append(key, value);
    }

    public TradePacket addParam(String key, String value) {
        return append(key, value);
    }

    public TradePacket addParam(String key, int value) {
        return append(key, String.valueOf(value));
    }

    public TradePacket putField(String key, String value) {
        return append(key, value);
    }

    public TradePacket addField(String key, String value) {
        return append(key, value);
    }

    public TradePacket putValue(String key, String value) {
        return append(key, value);
    }

    public TradePacket setInt(String key, int value) {
        return append(key, String.valueOf(value));
    }

    public TradePacket putInt(String key, int value) {
        return append(key, String.valueOf(value));
    }

    public TradePacket setIntField(String key, int value) {
        return append(key, String.valueOf(value));
    }

    public TradePacket setFieldInt(String key, int value) {
        return append(key, String.valueOf(value));
    }

    public TradePacket setIntValue(String key, int value) {
        return append(key, String.valueOf(value));
    }

    /** Opens a table of {@code count} rows. */
    public TradePacket setRowCount(int count) {
        return append(KEY_TABLE_BEGIN, String.valueOf(count));
    }

    public TradePacket setRecordCount(int count) {
        return setRowCount(count);
    }

    public TradePacket beginRows(int count) {
        return setRowCount(count);
    }

    public TradePacket beginRow(int index) {
        return append(KEY_ROW_BEGIN, String.valueOf(index));
    }

    public TradePacket startRow(int index) {
        return beginRow(index);
    }

    public TradePacket beginRecord(int index) {
        return beginRow(index);
    }

    public TradePacket endRow(int index) {
        return append(KEY_ROW_END, String.valueOf(index));
    }

    public TradePacket endRecord(int index) {
        return endRow(index);
    }

    public TradePacket putRowValue(String key, String value) {
        return append(key, value);
    }

    public TradePacket setRowValue(String key, String value) {
        return append(key, value);
    }

    public TradePacket putRowString(String key, String value) {
        return append(key, value);
    }

    public TradePacket setRowString(String key, String value) {
        return append(key, value);
    }

    /** Closes the table opened by {@link #setRowCount(int)}. */
    public TradePacket endRows(int count) {
        return append(KEY_TABLE_END, String.valueOf(count));
    }

    public TradePacket finishRows(int count) {
        return endRows(count);
    }

    public TradePacket finishRecords(int count) {
        return endRows(count);
    }

    /** Appends text built elsewhere (fields and tables) after the fields put so far. */
    public TradePacket setBody(CharSequence body) {
        text.append(body);
        return this;
    }

    /** Keeps {@code content} as the packet's text (the decoded text of a reply). */
    public void setContent(String content) {
        text.setLength(0);
        text.append(content);
    }

    /** A name the caller files the packet under; it is not sent. */
    private String key;

    public TradePacket setKey(String key) {
        this.key = key;
        return this;
    }

    public String getKey() {
        return key;
    }

    // ---------------------------------------------------------------- encoding

    public static byte[] encode(String value) {
        if (AppConfig.isNewTradeFlag() || AppConfig.isFlagOverride()) {
            try {
                return value.getBytes("GBK");
            } catch (UnsupportedEncodingException e) {
                return new byte[0];
            }
        }
        return DataBuffer.encodeUtf8(value);
    }

    public byte[] getBytes() {
        return encode(text.toString());
    }

    public byte[] toBytes() {
        return getBytes();
    }

    public byte[] getData() {
        return getBytes();
    }

    public byte[] getPayload() {
        return getBytes();
    }

    public byte[] build() {
        return getBytes();
    }

    public byte[] encode() {
        return getBytes();
    }

    public byte[] getTableBytes() {
        return getBytes();
    }

    @Override
    public String toString() {
        return text.toString();
    }

    // ---------------------------------------------------------------- parsing

    public static TradePacket parse(byte[] data) {
        if (data == null) {
            return parse((String) null);
        }
        return parse(DataBuffer.decodeString(data));
    }

    public static TradePacket fromBytes(byte[] data) {
        return parse(data);
    }

    public static TradePacket fromPayload(byte[] data) {
        return parse(data);
    }

    public static TradePacket fromString(String content) {
        return parse(content);
    }

    /**
     * Reads the text: fields before the first table go to the header; the fields between
     * {@code 21002=i} and {@code 21003=i} make row i. A field outside any row is a header field.
     */
    @SuppressWarnings("unchecked")
    public static TradePacket parse(String content) {
        TradePacket packet = new TradePacket();
        List<Hashtable<String, String>> list = new ArrayList<>();
        if (content != null) {
            packet.text.append(content);
            Hashtable<String, String> row = null;
            int start = 0;
            int length = content.length();
            while (start < length) {
                int end = content.indexOf(SEPARATOR, start);
                if (end < 0) {
                    end = length;
                }
                String item = content.substring(start, end);
                start = end + 1;
                int eq = item.indexOf('=');
                if (eq <= 0) {
                    continue;
                }
                String key = item.substring(0, eq).trim();
                String value = item.substring(eq + 1);
                if (KEY_ROW_BEGIN.equals(key)) {
                    row = new Hashtable<>();
                } else if (KEY_ROW_END.equals(key)) {
                    if (row != null) {
                        list.add(row);
                    }
                    row = null;
                } else if (KEY_TABLE_BEGIN.equals(key) || KEY_TABLE_END.equals(key)) {
                    row = null;
                } else if (row != null) {
                    row.put(key, value);
                } else {
                    packet.header.put(key, value);
                }
            }
        }
        packet.protocol = packet.header.get(KEY_FUNCTION);
        packet.rows = list.toArray(new Hashtable[0]);
        return packet;
    }

    // ---------------------------------------------------------------- reading

    public String getProtocol() {
        return protocol;
    }

    public String getFuncId() {
        return protocol;
    }

    public String getFunctionId() {
        return protocol;
    }

    /** Status code 21008; null when the reply carries none. */
    public String getStatus() {
        return header.get(KEY_STATUS);
    }

    public boolean isSuccess() {
        String status = getStatus();
        return status == null || status.trim().length() == 0 || "0".equals(status.trim());
    }

    public boolean isOk() {
        return isSuccess();
    }

    public boolean isOK() {
        return isSuccess();
    }

    /** True when the server says the trade session is over (21008 = 10000, 20000 or 20001). */
    public boolean isSessionExpired() {
        String status = getStatus();
        return "10000".equals(status) || "20000".equals(status) || "20001".equals(status);
    }

    public String getMessage() {
        String message = header.get(KEY_MESSAGE);
        return message == null ? "" : message;
    }

    public String getErrorMessage() {
        return getMessage();
    }

    public String getErrorMsg() {
        return getMessage();
    }

    public String getError() {
        return getMessage();
    }

    public int getRowCount() {
        return rows == null ? 0 : rows.length;
    }

    public int getCount() {
        return getRowCount();
    }

    public int getRecordCount() {
        return getRowCount();
    }

    public int count() {
        return getRowCount();
    }

    /** Orders the rows by the value of {@code field}: as numbers where both are numbers, else as text. */
    public void sortBy(final String field) {
        if (rows == null) {
            return;
        }
        java.util.Arrays.sort(rows, new java.util.Comparator<Hashtable<String, String>>() {
            @Override
            public int compare(Hashtable<String, String> a, Hashtable<String, String> b) {
                String x = a.get(field) == null ? "" : a.get(field);
                String y = b.get(field) == null ? "" : b.get(field);
                try {
                    return Double.compare(Double.parseDouble(x), Double.parseDouble(y));
                } catch (NumberFormatException e) {
                    return x.compareTo(y);
                }
            }
        });
    }

    public Hashtable<String, String>[] getRows() {
        return rows;
    }

    public void setRows(Hashtable<String, String>[] rows) {
        this.rows = rows;
    }

    public Hashtable<String, String> getRow(int index) {
        if (rows == null || index < 0 || index >= rows.length) {
            return null;
        }
        return rows[index];
    }

    /** Field names of row {@code index}. */
    public String[] getFieldNames(int index) {
        Hashtable<String, String> row = getRow(index);
        return row == null ? new String[0] : row.keySet().toArray(new String[0]);
    }

    public String[] getHeaders(int index) {
        return getFieldNames(index);
    }

    /** Header field names. */
    public String[] getKeys() {
        return header.keySet().toArray(new String[0]);
    }

    public String getString(String key) {
        return header.get(key);
    }

    public String getValue(String key) {
        return header.get(key);
    }

    public String getField(String key) {
        return header.get(key);
    }

    public String getStringValue(String key) {
        return header.get(key);
    }

    public String getHeaderValue(String key) {
        return header.get(key);
    }

    public String getHeaderField(String key) {
        return header.get(key);
    }

    /** Header integer, -1 when absent or not a number. */
    public int getInt(String key) {
        return toInt(header.get(key));
    }

    public int getIntValue(String key) {
        return getInt(key);
    }

    public int getHeaderInt(String key) {
        return getInt(key);
    }

    public String getString(int index, String key) {
        Hashtable<String, String> row = getRow(index);
        return row == null ? null : row.get(key);
    }

    public String getString(int index, String key, String defaultValue) {
        String value = getString(index, key);
        return value == null ? defaultValue : value;
    }

    public String getValue(int index, String key) {
        return getString(index, key);
    }

    public String getValue(int index, String key, String defaultValue) {
        return getString(index, key, defaultValue);
    }

    public String getField(int index, String key) {
        return getString(index, key);
    }

    public String getValueAt(int index, String key) {
        return getString(index, key);
    }

    public String getRowString(int index, String key) {
        return getString(index, key);
    }

    public String getFieldValue(int index, String key) {
        return getString(index, key);
    }

    public String getFieldValue(String key) {
        return getString(key);
    }

    public String getStringOrDefault(int index, String key, String defaultValue) {
        return getString(index, key, defaultValue);
    }

    public String getValueOrDefault(int index, String key, String defaultValue) {
        return getString(index, key, defaultValue);
    }

    public String getFieldOrDefault(int index, String key, String defaultValue) {
        return getString(index, key, defaultValue);
    }

    public int getInt(int index, String key) {
        return toInt(getString(index, key));
    }

    public int getIntField(int index, String key) {
        return getInt(index, key);
    }

    private static int toInt(String value) {
        if (value == null) {
            return -1;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
