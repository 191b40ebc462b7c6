/*
 * Decodes fields in order from an in-memory byte array, with every read advancing one shared
 * position, so calls must follow the packet's field layout exactly. Multi-byte integers are
 * assembled by hand from single-byte reads, lowest byte first, and counts and string lengths use a
 * two-byte unsigned prefix. Most readers catch end of data and return -1, 0 or null instead of
 * throwing. readFixedBytes and readIntOrThrow pass IOException up, and readChar throws
 * RuntimeException. ResponsePacket uses one reader per received buffer to split it into packets
 * and closes it on every exit.
 */
package com.android.dazhihui.network.protocol;

import com.android.dazhihui.util.Functions;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Vector;

// Reads little-endian values from a byte array
public class PacketReader {
   /**
    * stream wraps byteSource, so both share a single read position.
    */
   private DataInputStream stream;
   private ByteArrayInputStream byteSource;

   public PacketReader(byte[] data) {
      this.byteSource = new ByteArrayInputStream(data);
      this.stream = new DataInputStream(this.byteSource);

      try {
         this.stream.available();
      } catch (IOException e) {
         Functions.handleException(e);
      }

   }

   /**
    * Returns the bytes left, or -1 if the stream reports an error; ResponsePacket compares this
    * with a packet's declared length before reading the body.
    */
   public int available() {
      try {
         return this.stream.available();
      } catch (IOException e) {
         return -1;
      }
   }

   /**
    * type_size 0 reads a two-byte unsigned length and any other value a four-byte length. The
    * array is then filled in a loop because one read may return fewer bytes than asked. If the
    * data ends before size bytes arrive, the loop stops and the rest of the array stays zero.
    */
   public byte[] readBytes(int type_size) {
      int size = 0;
      if (type_size == 0) {
         size = this.readUnsignedShort();
      } else {
         size = this.readInt();
      }

      byte[] data = new byte[size];
      if (size == 0) {
         return data;
      } else {
         int sum = 0;

         try {
            while(sum < size) {
               int l = this.stream.read(data, sum, size - sum);
               if (l == -1) {
                  throw new IOException();
               }

               sum += l;
            }
         } catch (IOException e) {
            ;
         }

         return data;
      }
   }

   /**
    * Makes a single read, so all length bytes arrive only when that many remain; ResponsePacket
    * checks available() first.
    */
   public byte[] readFixedBytes(int length) throws IOException {
      byte[] data = new byte[length];
      this.stream.read(data);
      return data;
   }

   /**
    * Returns the next byte sign-extended, so 0xFF gives -1; at end of data it returns 0.
    */
   public int readByte() {
      try {
         return this.stream.readByte();
      } catch (Exception e) {
         return 0;
      }
   }

   /**
    * Reads two bytes big-endian, as DataInputStream.readChar does, unlike the little-endian
    * readers here, and turns any failure into an unchecked RuntimeException.
    */
   public int readChar() {
      try {
         return this.stream.readChar();
      } catch (Exception e) {
         throw new RuntimeException();
      }
   }

   public long readUnsignedInt() {
      return this.readUInt32();
   }

   /**
    * Reinterprets the four bytes from readInt as an IEEE 754 float; at end of data readInt gives
    * -1, whose bit pattern is a NaN.
    */
   public float readFloat() {
      try {
         return Float.intBitsToFloat(this.readInt());
      } catch (Exception e) {
         return 0.0F;
      }
   }

   /**
    * The first byte is lowest, so bytes 01 02 03 04 give 0x04030201. The OR test catches any -1
    * from read(), and the EOFException it throws is caught to return -1.
    */
   public int readInt() {
      try {
         int ch1 = this.stream.read();
         int ch2 = this.stream.read();
         int ch3 = this.stream.read();
         int ch4 = this.stream.read();
         if ((ch1 | ch2 | ch3 | ch4) < 0) {
            throw new EOFException();
         } else {
            return (ch4 << 24) + (ch3 << 16) + (ch2 << 8) + (ch1 << 0);
         }
      } catch (IOException e) {
         return -1;
      }
   }

   // The top two bits of the last byte select a left shift of 0, 4, 8 or 12 bits
   public long readPackedLong() {
      try {
         int b1 = this.stream.read();
         int b2 = this.stream.read();
         int b3 = this.stream.read();
         int b4 = this.stream.read();
         if ((b1 | b2 | b3 | b4) < 0) {
            throw new EOFException();
         } else {
            long l;
            // Example: bytes 01 00 00 40 select case 64; masking off the tag bits leaves 1, and
            // shifting left 4 gives 16. With tag 0 the four bytes are used unchanged. At end of
            // data the method returns 0.
            switch(b4 & 192) {
            case 0:
            default:
               l = (long)((b4 << 24) + (b3 << 16) + (b2 << 8) + (b1 << 0));
               break;
            case 64:
               l = (long)(((b4 & 0x3F) << 24) + (b3 << 16) + (b2 << 8) + (b1 << 0));
               l <<= 4;
               break;
            case 128:
               l = (long)(((b4 & 0x3F) << 24) + (b3 << 16) + (b2 << 8) + (b1 << 0));
               l <<= 8;
               break;
            case 192:
               l = (long)(((b4 & 0x3F) << 24) + (b3 << 16) + (b2 << 8) + (b1 << 0));
               l <<= 12;
            }

            return l;
         }
      } catch (IOException e) {
         return 0L;
      }
   }

   /**
    * Same layout as readInt, but end of data propagates as EOFException, so the caller can tell it
    * apart from stored bytes FF FF FF FF.
    */
   public int readIntOrThrow() throws IOException {
      int ch1 = this.stream.read();
      int ch2 = this.stream.read();
      int ch3 = this.stream.read();
      int ch4 = this.stream.read();
      if ((ch1 | ch2 | ch3 | ch4) < 0) {
         throw new EOFException();
      } else {
         return (ch4 << 24) + (ch3 << 16) + (ch2 << 8) + (ch1 << 0);
      }
   }

   /**
    * For negative n the second branch computes -(~n + 1), which is n again: n = -5 gives ~n + 1 =
    * 5 and a result of -5. The result therefore always equals readInt, including -1 at end of
    * data.
    */
   public int readSignedInt() {
      int n = this.readInt();
      return n >> 31 == 0 ? n : -1 * ((~n + 1 & ~0) >>> 0);
   }

   /**
    * Reads a two-byte count, then that many four-byte little-endian ints.
    */
   public int[] readIntArray() {
      int len = this.readLength();
      int[] out = new int[len];

      for(int i = 0; i < len; ++i) {
         out[i] = this.readInt();
      }

      return out;
   }

   /**
    * Counts and lengths run from 0 to 65535, or are -1 at end of data.
    */
   public int readLength() {
      return this.readUnsignedShort();
   }

   /**
    * Eight bytes, first byte lowest, combined in long arithmetic so shifts past 31 bits keep their
    * bits; returns 0 at end of data.
    */
   public long readLong() {
      try {
         long ch1 = (long)this.stream.read();
         long ch2 = (long)this.stream.read();
         long ch3 = (long)this.stream.read();
         long ch4 = (long)this.stream.read();
         long ch5 = (long)this.stream.read();
         long ch6 = (long)this.stream.read();
         long ch7 = (long)this.stream.read();
         long ch8 = (long)this.stream.read();
         if ((ch1 | ch2 | ch3 | ch4 | ch5 | ch6 | ch7 | ch8) < 0L) {
            throw new EOFException();
         } else {
            return (ch8 << 56) + (ch7 << 48) + (ch6 << 40) + (ch5 << 32) + (ch4 << 24) + (ch3 << 16) + (ch2 << 8) + (ch1 << 0);
         }
      } catch (IOException e) {
         return 0L;
      }
   }

   public long readVarLong() {
      return this.readPackedLong();
   }

   /**
    * Bytes 34 12 give 0x1234. Returns -1 at end of data, which readString relies on to stop.
    */
   public int readUnsignedShort() {
      try {
         int ch1 = this.stream.read();
         int ch2 = this.stream.read();
         if ((ch1 | ch2) < 0) {
            throw new EOFException();
         } else {
            return (ch2 << 8) + (ch1 << 0);
         }
      } catch (IOException e) {
         return -1;
      }
   }

   public int readShort() {
      return this.readSignedShort();
   }

   /**
    * Values from 0x8000 up map to negatives: bytes FE FF give n = 65534, ~n + 1 masked to 16 bits
    * is 2, and the result is -2. At end of data n is -1 and the result stays -1.
    */
   public int readSignedShort() {
      int n = this.readUnsignedShort();
      return n >> 15 == 0 ? n : -1 * ((~n + 1 & '\uffff') >>> 0);
   }

   public int[] readShortArray() {
      int len = this.readLength();
      int[] out = new int[len];

      for(int i = 0; i < len; ++i) {
         out[i] = this.readUnsignedShort();
      }

      return out;
   }

   /**
    * Sign and magnitude rather than two's complement: the top bit of the fourth byte is the sign
    * and the other 31 bits the size, so 05 00 00 80 gives -5. Returns -1 at end of data.
    */
   public int readSignBitInt() {
      try {
         int ch1 = this.stream.read();
         int ch2 = this.stream.read();
         int ch3 = this.stream.read();
         int ch4 = this.stream.read();
         if ((ch1 | ch2 | ch3 | ch4) < 0) {
            throw new EOFException();
         } else {
            int out = ((ch4 & 127) << 24) + (ch3 << 16) + (ch2 << 8) + (ch1 << 0);
            return (ch4 & 128) != 0 ? -out : out;
         }
      } catch (IOException e) {
         return -1;
      }
   }

   /**
    * Three little-endian bytes sign-extended from bit 23. FF FF FF gives 0xFFFFFF, the mask leaves
    * 1 and the result is -1; 00 00 80 gives -8388608. Returns 0 at end of data.
    */
   public int readInt24() {
      try {
         int ch1 = this.stream.read();
         int ch2 = this.stream.read();
         int ch3 = this.stream.read();
         if ((ch1 | ch2 | ch3) < 0) {
            throw new EOFException();
         } else {
            int intNum = (ch3 << 16) + (ch2 << 8) + (ch1 << 0);
            return intNum >> 23 == 0 ? intNum : -1 * ((~intNum + 1 & 16777215) >>> 0);
         }
      } catch (IOException e) {
         return 0;
      }
   }

   /**
    * Reads a two-byte length, then that many bytes as UTF-8, so a length of 0 gives an empty
    * string. At end of data the length is -1 and the allocation throws NegativeArraySizeException,
    * which is caught to return null.
    */
   public String readString() {
      try {
         byte[] arr = new byte[this.readLength()];
         this.stream.read(arr);
         return new String(arr, "UTF-8");
      } catch (IOException e) {
         return null;
      } catch (NegativeArraySizeException e) {
         return null;
      }
   }

   /**
    * Each element goes through readString, so an element is null when the data ends early.
    */
   public String[] readStringArray() {
      int len = this.readLength();
      String[] out = new String[len];

      for(int i = 0; i < len; ++i) {
         out[i] = this.readString();
      }

      return out;
   }

   /**
    * Masks off sign extension so bytes FF FF FF FF give 4294967295; the -1 that readInt returns at
    * end of data maps to the same value.
    */
   public long readUInt32() {
      return (long)this.readInt() & 4294967295L;
   }

   /**
    * Same layout as readStringArray, returned as a Vector sized to the count.
    */
   public Vector<String> readStringVector() {
      int len = this.readLength();
      Vector<String> out = new Vector<>(len);

      for(int i = 0; i < len; ++i) {
         out.addElement(this.readString());
      }

      return out;
   }

   /**
    * flag 0 selects a two-byte unsigned length and anything else a four-byte int; ResponsePacket
    * passes 1 when a packet header asks for the long length.
    */
   public int readPrefixed(int flag) {
      return flag == 0 ? this.readUnsignedShort() : this.readInt();
   }

   /**
    * Copies the remaining bytes starting at index offset, leaving offset leading zeros: with
    * offset 2 and 3 bytes left, the result has 5 bytes with the data at 2 to 4.
    */
   public byte[] readRemainingWithOffset(int offset) {
      try {
         int remaining = this.stream.available();
         byte[] out = new byte[remaining + offset];

         for(int i = 0; i < remaining; ++i) {
            out[i + offset] = this.stream.readByte();
         }

         return out;
      } catch (IOException e) {
         return null;
      }
   }

   public byte[] readRemaining() {
      try {
         int remaining = this.stream.available();
         byte[] out = new byte[remaining];

         for(int i = 0; i < remaining; ++i) {
            out[i] = this.stream.readByte();
         }

         return out;
      } catch (IOException e) {
         return null;
      }
   }

   /**
    * Consumes up to n bytes one at a time and stops quietly at end of data.
    */
   public void skipBytes(int n) {
      try {
         for(int i = 0; i < n; ++i) {
            this.stream.readByte();
         }
      } catch (IOException e) {
         ;
      }

   }

   /**
    * Closes and drops both streams; afterwards the reader holds no stream, so it must not be read
    * again.
    */
   public void close() {
      try {
         if (this.stream != null) {
            this.stream.close();
         }

         if (this.byteSource != null) {
            this.byteSource.close();
         }

         this.stream = null;
         this.byteSource = null;
      } catch (IOException e) {
         ;
      }

   }
}
