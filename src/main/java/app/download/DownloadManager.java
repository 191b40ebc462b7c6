/*
 * Downloads files over HTTP one at a time on a background thread. startDownload either appends a
 * DownloadTask to the running worker's queue or starts a new worker thread seeded with it. The
 * worker drains the queue in order. It writes each response to a prefixed temporary file in the
 * task's folder, then renames that file to the final name once the byte count matches the declared
 * length. The listener is called on the worker thread.
 */
package app.download;

import android.content.Context;

import com.android.dazhihui.util.Functions;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Vector;

public class DownloadManager {
    private DownloadListener listener;
    private DownloadWorker worker;
    private Thread thread;
    /**
     * Called after a file is moved into place and after any exception for a task; no task or error
     * is passed.
     */
    public interface DownloadListener {
        public void onComplete();
    }

    private final class DownloadWorker implements Runnable {
        private File targetFile;
        private File tempFile;
        private int downloaded;
        private int totalSize;
        private DownloadTask current;
        /**
         * Volatile so startDownload sees what run sets on another thread; it stays true until run
         * finds the queue empty.
         */
        private volatile boolean running = false;
        private Vector<DownloadTask> queue = new Vector<DownloadTask>();

        public DownloadWorker(DownloadTask task){
            this.enqueue(task);
        }
        public boolean isRunning(){
            return this.running;
        }

        /**
         * Each task is handled inside its own try block, so a failure is reported and the loop
         * continues with the next task.
         */
        @Override
        public void run() {
            running = true;
            Functions.logInfo("download","start");
            while (true) {

                // The emptiness check, clearing running and removing the head all happen under the
                // same monitor that enqueue and startDownload take.
                synchronized (this){
                    if (queue.isEmpty()) {
                        running = false;
                        break;
                    }
                    current = queue.remove(0);
                }
                if(current != null) {
                    try {
                        URL url = new URL(current.url);
                        if (!current.folder.exists()) {
                            current.folder.mkdirs();
                        }

                        // STEP 1. 网络连接
                        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                        connection.setConnectTimeout(5000);
                        connection.setRequestMethod("GET");
                        connection
                                .setRequestProperty(
                                        "Accept",
                                        "image/gif, image/jpeg, image/pjpeg, image/pjpeg, application/x-shockwave-flash, application/xaml+xml, application/vnd.ms-xpsdocument, application/x-ms-xbap, application/x-ms-application, application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, */*");
                        connection.setRequestProperty("Accept-Language", "zh-CN");
                        connection.setRequestProperty("Referer", current.url);
                        connection.setRequestProperty("Charset", "UTF-8");
                        connection
                                .setRequestProperty(
                                        "User-Agent",
                                        "Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 5.2; Trident/4.0; .NET CLR 1.1.4322; .NET CLR 2.0.50727; .NET CLR 3.0.04506.30; .NET CLR 3.0.4506.2152; .NET CLR 3.5.30729)");
                        connection.setRequestProperty("Connection", "Keep-Alive");
                        connection.connect();
                        if (connection.getResponseCode() == 200) {
                            this.totalSize = connection.getContentLength();
                            // getContentLength is -1 when the length is unknown, as with chunked
                            // responses; such a task fails instead of being saved.
                            if (this.totalSize > 0) {
                                targetFile = new File(current.folder, current.fileName);
                                // A prefixed sibling is written first, e.g. report.pdf downloads
                                // into cachereport.pdf, so the final name appears only when the
                                // file is complete.
                                tempFile = new File(current.folder, "cache" + current.fileName);
                                if(tempFile.exists()){
                                    tempFile.delete();
                                }
                                tempFile.createNewFile();
                                InputStream is = connection.getInputStream();
                                byte[] buffer = new byte[4096];
                                int readed = 0;
                                // Mode "rwd" writes file content through to storage synchronously.
                                RandomAccessFile raFile = new RandomAccessFile(tempFile,
                                        "rwd");
                                raFile.seek(0L);
                                this.downloaded = 0;
                                // Copies in chunks of up to 4096 bytes, counting them; a
                                // 10000-byte body ends with downloaded at 10000.
                                while ((readed = is.read(buffer, 0, 4096)) != -1) {
                                    raFile.write(buffer, 0, readed);
                                    this.downloaded += readed;
                                }
                                raFile.close();
                                is.close();

                                // Only an exact match publishes the file: an existing target is
                                // deleted, then the temp file is renamed over it. Otherwise the
                                // temp file stays and the listener is not called.
                                if(this.downloaded == this.totalSize){
                                    if(targetFile.exists()){
                                        targetFile.delete();
                                    }
                                    tempFile.renameTo(targetFile);
                                    if(DownloadManager.this.listener != null){
                                        DownloadManager.this.listener.onComplete();
                                    }
                                }
                            } else {
                                throw new RuntimeException("Unkown file size ");
                            }
                        } else {
                            throw new RuntimeException("server no response ");
                        }
                        connection.disconnect();
                    } catch (Exception e) {
                        // Malformed URLs, I/O errors and both thrown cases end here, and the
                        // listener is called just as on success.
                        e.printStackTrace();
                        if(DownloadManager.this.listener != null){
                            DownloadManager.this.listener.onComplete();
                        }
                    }
                }
            }
            Functions.logInfo("download", "end");
            this.running =false;
        }

        public void enqueue(DownloadTask task){
            synchronized (this){
                queue.add(task);
            }
        }
    }
    public DownloadManager( Context context, DownloadListener listener ) {
        this.listener = listener;
    }
    /**
     * Joins the live worker only when it reports running, checked under its monitor; otherwise a
     * new worker and thread start with this task.
     */
    public void startDownload(DownloadTask task){
        boolean queued = false;
        if(worker!= null){
            synchronized (worker){
                if(worker.isRunning()){
                    worker.enqueue(task);
                    queued = true;
                }
            }
        }
        if(!queued) {
            worker = new DownloadWorker(task);
            thread = new Thread(worker);
            thread.start();
        }
    }
}
