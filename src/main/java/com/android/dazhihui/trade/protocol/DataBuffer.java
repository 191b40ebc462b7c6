/*
 * Builds and parses binary messages in a growable byte array with one shared cursor, position, and
 * an end mark, limit, for valid data. Writers go through ensureCapacity, which grows the array and
 * pushes limit forward. Readers go through checkRemaining, which logs and throws
 * IndexOutOfBoundsException when a read would pass limit. Numbers are little-endian unless
 * setBigEndian(true) is called, so writer and reader must use the same setting. Strings, arrays
 * and matrices are sent as a signed 16-bit count or byte length followed by their elements, with
 * -1 marking a null matrix. Strings use a modified UTF-8 codec, and the Encoded variants add a
 * Base64 layer on top.
 */
package com.android.dazhihui.trade.protocol;

import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.FileLogger;

import java.io.UnsupportedEncodingException;

/**
 * 报文编解码类<br>
 * 封装报文的组装和解析
 */
public class DataBuffer implements Cloneable {
	/**
	 * The byte[] constructor keeps the caller's array as is. Once a write outgrows it, a new
	 * larger array takes its place.
	 */
	private byte[] buffer;
	/**
	 * A single cursor serves both reads and writes, and each operation advances it by the bytes it
	 * uses.
	 */
	private int position;
	/**
	 * Marks the end of valid data: reads may not pass it, writes extend it, and toByteArray
	 * returns bytes 0 up to it.
	 */
	private int limit;

	/**
	 * New instances copy this value, so they start little-endian.
	 */
	private static boolean defaultBigEndian = false;
	private boolean bigEndian = defaultBigEndian;

	/**
	 * 默认构造方法
	 */
	public DataBuffer() {
		this(256);
	}

	/**
	 * 构造函数
	 * @param size 缓存默认大小
	 */
	public DataBuffer(int size) {
		buffer = new byte[size];
		this.position = 0;
		this.limit = 0;
	}

	/**
	 * 构造函数
	 * @param buffer 待解析的字节数组
	 */
	public DataBuffer(byte[] buffer) {
		// All of the array is readable at once because limit is set to its length.
		this.buffer = buffer;
		this.position = 0;
		this.limit = buffer.length;
	}

	/**
	 * 检查并确保包长
	 * @param length 要增加的字节长度
	 */
	private void ensureCapacity(int length) {
		// Limit only grows here and never shrinks, so overwriting earlier bytes keeps any data
		// already beyond the cursor.
		if (position + length > limit) {
			limit = position + length;
		}
		// Growth example: with a 256-byte array, position 250 and a 10-byte write, the new array
		// is 256 + 10 + 256 = 522 bytes, and the old contents are copied in.
		if (position + length > buffer.length) {
			byte[] newBuffer = new byte[buffer.length + length + 256];
			System.arraycopy(buffer, 0, newBuffer, 0, buffer.length);
			buffer = newBuffer;
		}
	}

	/**
	 * 检查有效长度
	 */
	private void checkRemaining(int length) {
		// Rejects a negative length, a cursor that setPosition moved outside 0..limit, and reads
		// past limit. Writing the test as limit - position avoids int overflow of position +
		// length.
		if (length < 0 || position < 0 || position > limit || length > limit - position) {
			FileLogger.writeLog("Out of DataBuffer's Length---DataBuffer--check");
			throw new IndexOutOfBoundsException("Out of DataBuffer's Length");
		}
	}

	/**
	 * 检查数组元素个数
	 */
	private static void checkCount(int count) {
		// Counts come from readShort, which sign-extends, so 0xFF 0xFF becomes -1 and is rejected
		// here unless the caller handled -1 first.
		if (count < 0) {
			FileLogger.writeLog("Out of DataBuffer's Length---DataBuffer--count");
			throw new IndexOutOfBoundsException("Out of DataBuffer's Length");
		}
	}

	/**
	 * 设置大小端
	 * @param bigEndian true：大端模式。false：小端模式
	 */
	public void setBigEndian(boolean bigEndian) {
		this.bigEndian = bigEndian;
	}

	/**
	 * 拷贝从指定位置到末尾的数据
	 * @return 字节数组 
	 */
	public byte[] copyFrom(int begin) {
		return copyBytes(begin, limit - begin);
	}

	/**
	 * 判断是否可读
	 * @param need 要检查的字节长度
	 */
	public boolean canRead(int need) {
		return position + need <= limit;
	}

	/**
	 * 克隆
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		// Object.clone copies fields one for one, so the clone shares the backing array until
		// either side grows it. Position, limit and byte order are held separately in each copy.
		return super.clone();
	}

	/**
	 * 写入一个Byte数据
	 * @param value 值
	 */
	public void writeByte(int value) {
		ensureCapacity(1);
		// Only the low 8 bits are kept, so 0x1FF is written as 0xFF.
		buffer[position++] = (byte) (value & 0x00ff);
	}

	/**
	 * 获取字节数组
	 * @return 字节数组
	 */
	public byte[] toByteArray() {
		// Copies up to limit, not position, so space reserved by skip and bytes beyond a rewound
		// cursor are included.
		return copyBytes(0, limit);
	}


	/**
	 * 写一个Short类型的数据
	 * @param value 值
	 */
	public void writeShort(int value) {
		ensureCapacity(2);
		if (bigEndian) {
			buffer[position++] = (byte) ((value >>> 8) & (0x00ff));
			buffer[position++] = (byte) ((value >>> 0) & (0x00ff));
		} else {
			// Little-endian order: 0x1234 is written as 0x34 then 0x12.
			buffer[position++] = (byte) ((value >>> 0) & (0x00ff));
			buffer[position++] = (byte) ((value >>> 8) & (0x00ff));
		}
	}

	/**
	 * 跳过B的长度
	 * @param b 字节长度
	 */
	public void skip(int b) {
		// Through ensureCapacity this can reserve space past limit, leaving a gap that writeIntAt
		// or writeBytesAt can fill afterwards.
		ensureCapacity(b);
		position += b;
	}

	/**
	 * 设置位置
	 */
	public void setPosition(int position) {
		// No range check here; checkRemaining rejects a position outside 0..limit on the next
		// read.
		this.position = position;
	}

	/**
	 * 获取数据位置
	 * @return 数据位置
	 */
	public int getPosition() {
		return this.position;
	}

	/**
	 * 读取Short类型数据
	 * @return 读取的数据
	 */
	public int readShort() {
		checkRemaining(2);
		int result;
		if (bigEndian) {
			result = ((buffer[position++] & 0x00ff) << 8) | ((buffer[position++] & 0x00ff) << 0);
		} else {
			result = ((buffer[position++] & 0x00ff) << 0) | ((buffer[position++] & 0x00ff) << 8);
		}
		// The cast sign-extends, so little-endian 0x34 0x12 gives 4660, while 0xFF 0xFF gives -1
		// rather than 65535.
		return (short) result;
	}

	/**
	 * 获取Short数组
	 * @return Short数组
	 */
	public int[] readShortArray() {
		int length = (int) readShort();
		checkCount(length);
		int[] result = new int[length];
		for (int i = 0; i < length; i++) {
			result[i] = (int) readShort();
		}
		return result;
	}

	/**
	 * 读取字符串
	 * @return 字符串
	 */
	public String readString() {
		// Reads a signed 16-bit byte length, then that many bytes. A negative length throws in
		// checkRemaining, and malformed UTF-8 makes decodeUtf8 return null.
		return decodeUtf8(readBytes(readShort()));
	}

	/**
	 * 读取字符串数组
	 * @return String[]
	 */
	public String[] readStringArray() {
		int r1 = readShort();
		checkCount(r1);
		String[] result = new String[r1];
		for (int i = 0; i < r1; ++i) {
			result[i] = readString();
		}
		return result;
	}

	/**
	 * 读取二维字符串数组
	 * @return 二维String数组，长度为-1时返回null
	 */
	public String[][] readStringMatrix() {
		int r1 = readShort();
		// -1 is the null marker that writeStringMatrix writes; any other negative count throws in
		// checkCount.
		if (r1 == -1) {
			return null;
		}
		checkCount(r1);
		String[][] result = new String[r1][];
		for (int i = 0; i < r1; ++i) {
			result[i] = readStringArray();
		}
		return result;
	}

	/**
	 * 判断是否剩余字节
	 * @return 是否剩余
	 */
	public boolean hasRemaining() {
		return this.position < limit;
	}

	/**
	 * 读取boolean数据
	 * @return 读取的数据
	 */
	public boolean readBoolean() {
		return (this.readByte() != 0);
	}

	/**
	 * 拷贝一段字节数据
	 * @param position 开始位置
	 * @param length 字节长度
	 * @return 字节数组
	 */
	public byte[] copyBytes(int position, int length) {
		byte[] result = new byte[length];
		// Unlike readBytes, this does not check limit or move position; only System.arraycopy's
		// array bounds apply.
		System.arraycopy(buffer, position, result, 0, length);
		return result;
	}

	/**
	 * 将int类型的数据写入指定位置
	 * @param position 指定位置
	 * @param value 数据
	 */
	public void writeIntAt(int position, int value) {
		int oldPosition = this.position;
		// Position is restored afterwards, so a value can be patched into space reserved earlier
		// (for example by skip(4) at offset 0) while writing continues where it left off.
		this.position = position;
		writeInt(value);
		this.position = oldPosition;
	}

	/**
	 * 写入一个整形数据
	 * @param value 数据
	 */
	public void writeInt(int value) {
		ensureCapacity(4);
		if (bigEndian) {
			buffer[position++] = (byte) (0x00ff & (value >>> 24));
			buffer[position++] = (byte) (0x00ff & (value >>> 16));
			buffer[position++] = (byte) (0x00ff & (value >>> 8));
			buffer[position++] = (byte) (0x00ff & (value >>> 0));
		} else {
			buffer[position++] = (byte) (0x00ff & (value >>> 0));
			buffer[position++] = (byte) (0x00ff & (value >>> 8));
			buffer[position++] = (byte) (0x00ff & (value >>> 16));
			buffer[position++] = (byte) (0x00ff & (value >>> 24));
		}
	}

	/**
	 * 获取二维加密String数组
	 * @return 二维加密String数组
	 */
	public String[][] readEncodedStringMatrix() {
		int r1 = readShort();
		if (r1 == -1) {
			return null;
		}
		checkCount(r1);
		String[][] result = new String[r1][];
		for (int i = 0; i < r1; ++i) {
			result[i] = readEncodedStringArray();
		}
		return result;
	}

	/**
	 * 写入数组数据
	 * @param writeData 要写入的数据
	 */
	public void writeBytes(byte[] writeData) {
		ensureCapacity(writeData.length);
		System.arraycopy(writeData, 0, buffer, position, writeData.length);
		position += writeData.length;
	}

	/**
	 * 读取二维整形数组
	 * @return 二维整形数组
	 */
	public int[][] readIntMatrix() {
		int r1 = readShort();
		if (r1 == -1) {
			return null;
		}
		checkCount(r1);
		int[][] result = new int[r1][];
		for (int i = 0; i < r1; ++i) {
			// Rows are read with readByteArray, so each element is one signed byte (-128..127),
			// matching how writeIntMatrix writes them.
			result[i] = readByteArray();
		}
		return result;
	}

	/**
	 * 读取加密字符串数组
	 * @return String[]
	 */
	public String[] readEncodedStringArray() {
		int r1 = readShort();
		checkCount(r1);
		String[] result = new String[r1];
		for (int i = 0; i < r1; ++i) {
			result[i] = readEncodedString();
		}
		return result;
	}

	/**
	 * 读取整形数据
	 * @return 整形数据
	 */
	public int readInt() {
		checkRemaining(4);
		int r;
		if (bigEndian) {
			r = ((buffer[position++] & 0x00ff) << 24) | ((buffer[position++] & 0x00ff) << 16) | ((buffer[position++] & 0x00ff) << 8) | ((buffer[position++] & 0x00ff) << 0);
		} else {
			r = ((buffer[position++] & 0x00ff) << 0) | ((buffer[position++] & 0x00ff) << 8) | ((buffer[position++] & 0x00ff) << 16) | ((buffer[position++] & 0x00ff) << 24);
		}
		return r;
	}

	/**
	 * 读取一个Byte数据
	 * @return Byte数据
	 */
	public int readByte() {
		checkRemaining(1);
		// The byte is promoted with its sign, so 0xFF reads as -1; readBoolean treats any nonzero
		// value as true.
		return buffer[position++];
	}

	/**
	 * 按照GBK编码转成String
	 * @param value 转码的数据
	 * @return String类型数据
	 */
	public static String decodeGbk(byte[] value) {
		try {
			return new String(value, "GBK");
		}
		catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Reached only when the GBK charset is unavailable.
		return "";
	}

	/**
	 * 读取一段字节数据
	 * @return 字节数据
	 */
	public byte[] readBytes(int length) {
		checkRemaining(length);
		byte[] result = new byte[length];
		System.arraycopy(buffer, position, result, 0, length);
		position += length;
		return result;
	}

	/**
	 * 写入字符串数据
	 * @param writeData 写入的字符串数据
	 */
	public void writeString(String writeData) {
		byte[] bytes = encodeUtf8(writeData);
		// If encodeUtf8 refused an over-long string, it returned an empty array, so a length of 0
		// is written and the reader gets an empty string.
		writeShort(bytes.length);
		writeBytes(bytes);
	}

	/**
	 * 读取Int数组
	 */
	public int[] readByteArray() {
		int length = readShort();
		checkCount(length);
		int[] result = new int[length];
		for (int i = 0; i < length; i++) {
			result[i] = (int) readByte();
		}
		return result;
	}

	/**
	 * 读取加密字符串
	 * @return 字符串
	 */
	public String readEncodedString() {
		// Three layers are undone in turn: the length-prefixed bytes, modified UTF-8 decoding into
		// Base64 text, then Base64 decoding. The result is turned into a String with the platform
		// default charset.
		String result = decodeUtf8(readBytes(readShort()));
		byte[] resultByte = org.apache.commons.codec.binary.Base64.decodeBase64(result);
		result = new String(resultByte);
		return result;
	}

	/**
	 * 按UTF-8编码字符串
	 * @param string 待编码的数据
	 * @return 编码后的数据
	 */
	public static byte[] encodeUtf8(String string) {
		int stringLength = string.length();
		char[] s = new char[stringLength];
		string.getChars(0, stringLength, s, 0);
		int utflen = 0;
		// This first pass only sizes the output: 1 byte for 0x0001..0x007F, 2 for 0x0000 and
		// 0x0080..0x07FF, and 3 above that. For example, "a中" needs 1 + 3 = 4 bytes.
		for (int i = 0; i < stringLength; i++) {
			char c = s[i];
			if ((c >= 0x0001) && (c <= 0x007F)) {
				utflen++;
			} else if (c > 0x07FF) {
				utflen += 3;
			} else {
				utflen += 2;
			}
		}
		// 32767 is the largest length writeShort can emit that readShort reads back as
		// non-negative. Longer strings yield an empty array instead of an exception.
		if (utflen > 32767) {
			FileLogger.writeLog("Out of DataBuffer's Length---DataBuffer--encodeString");
			return new byte[0];
		}
		byte[] bys = new byte[utflen];
		int count1 = 0;
		for (int i = 0; i < stringLength; i++) {
			char c = s[i];
			if ((c >= 0x0001) && (c <= 0x007F)) {
				bys[count1++] = (byte) c;
			} else if (c > 0x07FF) {
				// Three-byte form: U+4E2D becomes E4 B8 AD. Surrogate pairs are not combined, so
				// each half is written as its own three bytes.
				bys[count1++] = (byte) (0xE0 | ((c >> 12) & 0x0F));
				bys[count1++] = (byte) (0x80 | ((c >> 6) & 0x3F));
				bys[count1++] = (byte) (0x80 | ((c >> 0) & 0x3F));
			} else {
				// The two-byte form also covers char 0, giving C0 80, so the output never contains
				// a zero byte.
				bys[count1++] = (byte) (0xC0 | ((c >> 6) & 0x1F));
				bys[count1++] = (byte) (0x80 | ((c >> 0) & 0x3F));
			}
		}
		return bys;
	}

	/**
	 * 写入Short数组
	 * @param a 数组
	 */
	public void writeShortArray(int[] a) {
		writeShort(a.length);
		for (int i = 0; i < a.length; i++) {
			writeShort(a[i]);
		}
	}

	/**
	 * 将这段字节数组写入指定位置
	 * @param position 指定的位置
	 * @param b 字节数组
	 */
	public void writeBytesAt(int position, byte[] b) {
		int oldPosition = this.position;
		this.position = position;
		writeBytes(b);
		this.position = oldPosition;
	}

	/**
	 * 写入字符串数组
	 * @param a 字符串数组
	 */
	public void writeStringArray(String[] a) {
		writeShort(a.length);
		for (int i = 0; i < a.length; i++) {
			writeString(a[i]);
		}
	}

	/**
	 * 读取指定位置的字节信息
	 * @param length 字节长度
	 * @return 字节数据
	 */
	public byte[] readBytesAt(int position, int length) {
		int oldPosition = this.position;
		this.position = position;
		byte[] result = readBytes(length);
		this.position = oldPosition;
		return result;
	}

	/**
	 * 编码String二维数组
	 */
	public void writeStringMatrix(String[][] a) {
		writeShort(a == null ? -1 : a.length);
		if (a != null) {
			for (int i = 0; i < a.length; i++) {
				writeStringArray(a[i]);
			}
		}
	}

	/**
	 * utf8解码
	 * @param bytearr 待解码数据
	 * @return 解码后的数据
	 */
	private static String decodeUtf8(byte[] bytearr) {
		int utflen = bytearr.length;
		int c = 0;
		int char2 = 0;
		int char3 = 0;
		int count = 0;
		int chararrCount = 0;
		// The first pass counts chars from each lead byte's high nibble: 0-7 take one byte, 12-13
		// take two and 14 takes three. Any other nibble, such as a stray continuation byte or a
		// 4-byte lead, makes the whole decode return null.
		while (count < utflen) {
			c = 0x00ff & bytearr[count];
			int type = c >> 4;
			if ((type >= 0) && (type <= 7)) {
				count++;
			} else if ((type >= 12) && (type <= 13)) {
				count += 2;
			} else if (type == 14) {
				count += 3;
			} else {
				FileLogger.writeLog("Out of DataBuffer's Length---DataBuffer--decodeString");
				return null;
			}
			chararrCount++;
		}
		char[] chararr = new char[chararrCount];
		count = 0;
		chararrCount = 0;
		// The second pass builds the chars and checks that each continuation byte has the form
		// 10xxxxxx.
		while (count < utflen) {
			c = bytearr[count] & 0x00ff;
			int type = c >> 4;
			if ((type >= 0) && (type <= 7)) {
				count++;
				chararr[chararrCount++] = (char) c;
			} else if ((type >= 12) && (type <= 13)) {
				count += 2;
				char2 = bytearr[count - 1];
				if ((char2 & 0xC0) != 0x80) { // 0xC0:1100 0000 0x80:1000 0000
					FileLogger.writeLog("DecodeString is error---DataBuffer--decodeString");
					return null;
				}
				// Example: C3 A9 gives (0x03 << 6) | 0x29 = 0xE9.
				chararr[chararrCount++] = (char) (((c & 0x1F) << 6) | (char2 & 0x3F));
			} else if (type == 14) {
				count += 3;
				char2 = bytearr[count - 2];
				char3 = bytearr[count - 1];
				if (((char2 & 0xC0) != 0x80) || ((char3 & 0xC0) != 0x80)) { // 0xC0:1100 0000 0x80:1000 0000
					FileLogger.writeLog("DecodeString is error2---DataBuffer--decodeString");
					return null;
				}
				chararr[chararrCount++] = (char) (((c & 0x0F) << 12) | ((char2 & 0x3F) << 6) | ((char3 & 0x3F) << 0));
			}
		}
		return new String(chararr);
	}

	/**
	 * 写入字节数组
	 */
	public void writeByteArray(int[] a) {
		writeShort(a.length);
		for (int i = 0; i < a.length; i++) {
			writeByte(a[i]);
		}
	}

	/**
	 * String转码
	 * @param value 待解码的字节数据
	 */
	public static String decodeString(byte[] value) {
		// Either AppConfig flag switches decoding to GBK. Otherwise the modified UTF-8 decoder is
		// used, which may return null on malformed input.
		if (AppConfig.isNewTradeFlag() || AppConfig.isFlagOverride()) {
			try {
				return new String(value, "GBK");
			}
			catch (UnsupportedEncodingException e) {
				Functions.logException(e);
				return "";
			}
		}
		return decodeUtf8(value);
	}

	/**
	 * 写入整形二维数组
	 */
	public void writeIntMatrix(int[][] a) {
		writeShort(a == null ? -1 : a.length);
		if (a != null) {
			for (int i = 0; i < a.length; i++) {
				// Each element goes through writeByte, which keeps its low 8 bits, and
				// readIntMatrix returns them as signed bytes, so 200 comes back as -56.
				writeByteArray(a[i]);
			}
		}
	}

	/**
	 * 编码String二维数组
	 */
	public void writeEncodedStringMatrix(String[][] a) {
		writeShort(a == null ? -1 : a.length);
		if (a != null) {
			for (int i = 0; i < a.length; i++) {
				writeEncodedStringArray(a[i]);
			}
		}
	}

	/**
	 * 编码String数组
	 */
	public void writeEncodedStringArray(String[] a) {
		writeShort(a.length);
		for (int i = 0; i < a.length; i++) {
			writeEncodedString(a[i]);
		}
	}

	/**
	 * 编码String
	 */
	public void writeEncodedString(String string) {
		// getBytes uses the platform default charset, matching new String in readEncodedString.
		// The Base64 text is ASCII, so its encoded length equals its character count.
		string = org.apache.commons.codec.binary.Base64.encodeBase64String(string.getBytes());
		byte[] bytes = encodeUtf8(string);
		writeShort(bytes.length);
		writeBytes(bytes);
	}

}
