/*
 * Hands out buffers from ByteBufferList sized between a floor and the list's item cap.
 */
package app.net.buffer;

import com.koushikdutta.async.ByteBufferList;

import java.nio.ByteBuffer;

public class BufferPool {
    int bufferSize = 0;
    int maxSize = 4096;
    final int limit = ByteBufferList.MAX_ITEM_SIZE;
    public BufferPool() {
    }
	public ByteBuffer allocate() {
        return allocateSized(bufferSize);
    }
	public int getBufferSize(){
        return this.maxSize;
    }
	public ByteBuffer allocateSized(int sz) {
        // Clamps the size: with the floor at 4096, a request of 100 yields 4096.
        return ByteBufferList.obtain(Math.min(Math.max(sz, maxSize), limit));
    }
	public BufferPool setBufferSize(int sz) {
        this.maxSize = sz;
        return this;
    }
	public void setSizeFactor(long size) {
        this.bufferSize = (int)size * 2;
    }
}
