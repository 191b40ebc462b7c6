/*
 * Extends a multipart HTTP entity so that writing it reports progress and can be stopped. writeTo
 * wraps the destination in CountingOutputStream. That stream forwards bytes one at a time and
 * passes the running byte total to the listener after each byte. Cancellation is one static flag
 * shared by every instance: cancel() sets it for every upload in progress. enable() must be called
 * before a later upload, or its writes just close the stream and send nothing.
 */
package com.android.dazhihui.ui.model.stock;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

public class ProgressMultipartEntity extends MultipartEntity {
    /**
     * Volatile so that a cancel() from another thread is seen by the writing thread on its next
     * byte.
     */
    private static volatile boolean mCancel = false;
    private ProgressListener listener;

    public static class CountingOutputStream extends FilterOutputStream {
        private final ProgressListener listener;
        private long transferred ;

        public CountingOutputStream(OutputStream out, ProgressListener listener) {
            super(out);
            this.listener = listener;
            this.transferred = 0;
        }

        public void write(byte[] b, int off, int len) throws IOException {
            if (ProgressMultipartEntity.mCancel) {
                this.out.close();
                return;
            }
            // Writing one byte per call lets the flag be checked between bytes, so a cancel stops
            // a large buffer partway through. The listener gets one callback per byte, so a
            // 4096-byte buffer yields 4096 calls.
            for (int i = off; i <= (off + len) - 1; i++) {
                if (ProgressMultipartEntity.mCancel) {
                    return;
                }
                this.out.write(b, i, 1);
                this.transferred++;
                if (this.listener != null) {
                    this.listener.transferred(this.transferred);
                }
            }
        }

        public void write(int b) throws IOException {
            if (ProgressMultipartEntity.mCancel) {
                this.out.close();
                return;
            }
            this.out.write(b);
            this.transferred++;
            if (this.listener != null) {
                this.listener.transferred(this.transferred);
            }
        }
    }

    public interface ProgressListener {
        void transferred(long transferredBytes);
    }

    public static void cancel() {
        mCancel = true;
    }

    public static void enable() {
        mCancel = false;
    }

    public ProgressMultipartEntity() {
    }

    public void setListener(ProgressListener listener) {
        this.listener = listener;
    }

    public void writeTo(OutputStream outstream) throws IOException {
        // A new counter is made on each call, so the reported total restarts at zero for each
        // write of the entity and uses whichever listener is set at that moment.
        super.writeTo(new CountingOutputStream(outstream, this.listener));
    }

    public ProgressMultipartEntity(HttpMultipartMode mode) {
        super(mode);
    }

    public ProgressMultipartEntity(HttpMultipartMode mode, String boundary, Charset charset) {
        super(mode, boundary, charset);
    }
}
