/*
 * Downloads a URL into a disk cache folder and returns the cached file, reusing that file on later
 * calls without touching the network. loadFile names the file by hashing the URL through
 * ImageLoader's cache. If the file already exists it returns at once; otherwise it streams the
 * HTTP body into the file while updating the public totalBytes and downloadedBytes fields and the
 * optional ProgressListener. cancel() sets a flag that the read loop checks after every read. The
 * returned DownloadResult tells apart success, failure by exception, and neither.
 */
package com.android.dazhihui.util;

import android.content.Context;
import android.text.TextUtils;

import com.android.dazhihui.network.NetHttpClient;
import com.android.dazhihui.ui.widget.avatar.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class CachedFileLoader {
    /**
     * Set by cancel(), possibly while loadFile is running; the read loop stops at its next check
     * and the partial file is deleted.
     */
    private boolean cancelled = false;
    /**
     * Running byte count, increased after each buffer is read; loadFile adds to it without
     * resetting it first.
     */
    public long downloadedBytes;
    private ProgressListener progressListener;
    /**
     * Expected body length, taken from the response before the first progress callback; it is -1
     * when getContentLength reports the length as unknown.
     */
    public long totalBytes;

    public interface ProgressListener {
        void onProgress(long downloaded, long total);
    }

    /**
     * Outcome holder: cached true with file set means the file is ready; cancelled true means an
     * exception aborted the download; both false with file null means a non-200 response or a user
     * cancel.
     */
    public static class DownloadResult {
        public boolean cached = false;
        public boolean cancelled = false;
        public File file;
    }

    public void cancel() {
        this.cancelled = true;
    }

    public void setProgressListener(ProgressListener listener) {
        this.progressListener = listener;
    }

    /**
     * Does network I/O synchronously, which Android refuses on the main thread; only an HTTP 200
     * response is written to disk.
     */
    public DownloadResult loadFile(Context context, String url) {
        File cacheDir = ImageLoader.getDiskCacheDir(context, "BigFileCache");
        DownloadResult result = new DownloadResult();
        if (!cacheDir.exists()) {
            // The mkdirs result is not checked; if the folder can't be made, opening the output
            // stream fails and the exception path marks the result cancelled.
            cacheDir.mkdirs();
        }
        // The name depends only on the URL, so calls with the same URL share one entry, and an
        // existing file is returned without checking its size.
        File file = new File(cacheDir, ImageLoader.ImageCache.hashKeyForDisk(url));
        if (file.exists()) {
            result.cached = true;
            result.file = file;
            return result;
        }
        HttpURLConnection httpUrlConnection = null;
        InputStream in = null;
        FileOutputStream out = null;
        try {
            URL httpUrl = new URL(url);
            httpUrlConnection = (HttpURLConnection) httpUrl.openConnection();
            // For HTTPS, one specific host gets the context from NetHttpClient.createSslContext;
            // every other host gets a TLS context initialised with nulls, meaning the platform's
            // default key managers, trust managers and random source.
            if (httpUrl.getProtocol().equalsIgnoreCase("https")) {
                SSLContext sslContext = SSLContext.getInstance("TLS");
                if ("cdn.example".equals(httpUrl.getHost())) {
                    sslContext = NetHttpClient.createSslContext();
                    ((HttpsURLConnection) httpUrlConnection).setSSLSocketFactory(sslContext.getSocketFactory());
                } else {
                    sslContext.init(null, null, null);
                    ((HttpsURLConnection) httpUrlConnection).setSSLSocketFactory(sslContext.getSocketFactory());
                }
            }
            httpUrlConnection.setRequestMethod("GET");
            httpUrlConnection.setUseCaches(true);
            // Reads may stall up to 20 s each, and connecting may take up to 10 s, before a
            // timeout exception sends the call to the failure path.
            httpUrlConnection.setReadTimeout(20000);
            httpUrlConnection.setConnectTimeout(10000);
            httpUrlConnection.setRequestProperty("Charset", "utf-8");
            // Any other status skips writing; out stays null, so the result reports neither cached
            // nor cancelled.
            if (httpUrlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                in = httpUrlConnection.getInputStream();
                // The header value wins when present; a non-numeric value makes parseLong throw,
                // which sends the call to the failure path and deletes the file.
                String lengthStr = httpUrlConnection.getHeaderField("Content-Length");
                if (TextUtils.isEmpty(lengthStr)) {
                    this.totalBytes = (long) httpUrlConnection.getContentLength();
                } else {
                    this.totalBytes = Long.parseLong(lengthStr);
                }
                // The first callback, (0, total), lets a listener show an empty bar before any
                // data arrives.
                if (this.progressListener != null) {
                    this.progressListener.onProgress(0, this.totalBytes);
                }
                out = new FileOutputStream(file);
                byte[] buffer = new byte[4096];
                while (true) {
                    int len = in.read(buffer);
                    // The flag is checked after the read, so a cancel takes effect at most one
                    // 4096-byte buffer later, and that last buffer is not written.
                    if (-1 == len || this.cancelled) {
                        break;
                    }
                    // The count and the callback come before the write, so a listener sees a chunk
                    // as done just before it reaches the file.
                    this.downloadedBytes += (long) len;
                    if (this.progressListener != null) {
                        this.progressListener.onProgress(this.downloadedBytes, this.totalBytes);
                    }
                    out.write(buffer, 0, len);
                }
                // A cancelled download leaves no partial file behind
                if (this.cancelled) {
                    file.delete();
                }
                out.flush();
                out.close();
            }
            // Success needs an opened output stream and no cancel; for example, a 200 response
            // read to the end sets cached and file.
            if (!this.cancelled && out != null) {
                result.cached = true;
                result.file = file;
            }
            // Closing out a second time is harmless, because Closeable.close has no effect on an
            // already closed stream.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e2) {
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e3) {
                }
            }
            if (httpUrlConnection != null) {
                httpUrlConnection.disconnect();
            }
            return result;
        } catch (Exception e4) {
            // Any exception, such as a bad URL, a timeout, an I/O error or a bad length header,
            // deletes the possibly partial file and marks the result cancelled instead of
            // throwing.
            file.delete();
            result.cancelled = true;
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e5) {
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e6) {
                }
            }
            if (httpUrlConnection != null) {
                httpUrlConnection.disconnect();
            }
            return result;
        } catch (Throwable th) {
            // Errors that are not Exceptions, such as OutOfMemoryError, release the streams and
            // connection and are rethrown; the partial file is left in place.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e7) {
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e8) {
                }
            }
            if (httpUrlConnection != null) {
                httpUrlConnection.disconnect();
            }
            throw th;
        }
    }
}
