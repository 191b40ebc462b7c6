/*
 * Downloads one URL into the BigFileCache directory under the name hashKeyForDisk gives for that
 * URL. The body is streamed into a ".tmp" sibling and renamed to the final name only after the
 * read loop ends without cancel or error, so the final name is not given to a partly written file.
 * download blocks on network and disk and calls the optional listener on the calling thread after
 * each chunk. It also checks a cancel flag that another thread may set. The Result carries success
 * and the file, or error, or neither when cancelled.
 */
package com.android.dazhihui.util;

import android.content.Context;

import com.android.dazhihui.ui.widget.avatar.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载一个文件到大文件缓存目录（BigFileCache，文件名由地址算出，下次可直接打开），
 * 边下边报进度，可取消。在后台线程里调用 download。
 */
public class FileDownloader {
    public interface ProgressListener {
        void onProgress(long completeBytes, long allBytes);
    }

    public static class Result {
        public boolean success;
        public boolean error;
        public File file;
    }

    private ProgressListener progressListener;
    /**
     * Volatile so that a cancel() from another thread is seen by the read loop without locking.
     */
    private volatile boolean cancelled;

    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    public void cancel() {
        cancelled = true;
    }

    public Result download(Context context, String url) {
        Result result = new Result();
        File dir = ImageLoader.getDiskCacheDir(context, "BigFileCache");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File target = new File(dir, ImageLoader.ImageCache.hashKeyForDisk(url));
        File temp = new File(dir, target.getName() + ".tmp");
        HttpURLConnection conn = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                result.error = true;
                return result;
            }
            // getContentLength gives -1 when the length is unknown or too large for an int; such
            // totals reach the listener as 0.
            long total = conn.getContentLength();
            in = conn.getInputStream();
            out = new FileOutputStream(temp);
            byte[] buf = new byte[8192];
            long done = 0;
            int n;
            while (!cancelled && (n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
                done += n;
                if (progressListener != null) {
                    progressListener.onProgress(done, total > 0 ? total : 0);
                }
            }
            out.close();
            out = null;
            // A cancel ends the loop early; the partial temp file is deleted and the Result
            // returns with success and error both false.
            if (cancelled) {
                temp.delete();
                return result;
            }
            if (temp.renameTo(target)) {
                result.success = true;
                result.file = target;
            } else {
                result.error = true;
            }
        } catch (Exception e) {
            Functions.logException(e);
            temp.delete();
            result.error = true;
        } finally {
            IoUtils.closeQuietly(in);
            IoUtils.closeQuietly(out);
            if (conn != null) {
                conn.disconnect();
            }
        }
        return result;
    }
}
