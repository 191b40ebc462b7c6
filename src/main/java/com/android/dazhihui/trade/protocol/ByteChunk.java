/*
 * Pairs an integer code with a byte array. parse wraps the whole raw input as one chunk whose code
 * stays 0, so its result always holds exactly one element.
 */
package com.android.dazhihui.trade.protocol;

import java.util.Vector;

public class ByteChunk {
  private int code;
  private byte[] data;
  
  private ByteChunk() {
  }
  
  public byte[] getData() {
    return data;
  }
  
  public int getCode() {
    return code;
  }
  
  public ByteChunk(int code, byte[] data) {
    this.code = code;
    this.data = data;
  }
  
  public static ByteChunk[] parse(byte[] raw) {
    new DataBuffer(raw);
    Vector<ByteChunk> chunks = new Vector<ByteChunk>(1);
    ByteChunk ck = new ByteChunk();
    ck.data = raw;
    chunks.addElement(ck);
    ByteChunk[] result = new ByteChunk[chunks.size()];
    for (int i = 0; i < result.length; i++)
      result[i] = chunks.elementAt(i);
    return result;
  }
}
