/*
 * Loads image bytes by URL for ImageViews or callbacks. It checks an in-memory LRU of byte arrays
 * first, then a DiskLruCache store, then an HTTP GET run on an AsyncTask in the thread pool. While
 * a load is pending, the view shows an AsyncDrawable that weakly points at its LoadTask. A new
 * request for a different URL cancels the old task, and a finished task paints only a view that
 * still points at it. A shared lock and the pauseWork flag hold background tasks back until
 * resumed, while exitTasksEarly and close() stop further work. The static fetchWithCache path
 * keeps its own file per URL and revalidates it with If-Modified-Since.
 */
package com.android.dazhihui.ui.widget.avatar;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.os.StatFs;
import android.text.TextUtils;
import android.widget.ImageView;

import com.android.dazhihui.DzhApplication;
import com.jakewharton.disklrucache.DiskLruCache;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class ImageLoader {

    /**
     * Created lazily by getInstance and reset by close(), so the next getInstance after close
     * builds a new loader with a new cache.
     */
    private static ImageLoader instance;
    private ImageCache diskCache;
    /**
     * Monitor shared by setPauseWork and every LoadTask: tasks wait on it while pauseWork is true,
     * and notifyAll on it wakes them.
     */
    private final Object lock = new Object();
    /**
     * Read in doInBackground before the disk and network steps and in onPostExecute, where it
     * discards the result so nothing is painted.
     */
    private boolean exitTasksEarly = false;
    protected boolean pauseWork = false;
    /**
     * Nothing in this class changes it, so network loads always fade in.
     */
    private boolean fadeIn = true;
    /**
     * Stays null when the context or its application context is null; used to decode placeholders
     * and to build drawables.
     */
    protected Resources resources;

    private ImageLoader(Context context) {
        // Default CacheParams give a 5 MB memory LRU and open the disk cache at once, on the
        // calling thread, because initDiskCacheOnCreate is true.
        diskCache = new ImageCache(context, "DzhCacheData");
        if (context != null && context.getApplicationContext() != null) {
            resources = (context.getApplicationContext()).getResources();
        }
    }

    /**
     * Decides whether File.getUsableSpace can be used or StatFs must be queried instead.
     */
    private static boolean isGingerbreadOrLater() {
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD;
    }

    /**
     * Setting false wakes every task blocked in the wait loop of doInBackground; setting true only
     * holds tasks that have not yet passed that loop.
     */
    public void setPauseWork(boolean pauseWork) {
        synchronized (lock) {
            this.pauseWork = pauseWork;
            if (!pauseWork) {
                lock.notifyAll();
            }
        }
    }

    /**
     * The context is used only on the first call; later calls return the existing loader whatever
     * context they pass.
     */
    public static ImageLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoader(context);
        }
        return instance;
    }

    /**
     * Returns true when a new task should start: the view has no pending task, or its pending task
     * is for another URL, which is cancelled here. Returns false when the same URL is already
     * loading. For a null view getBitmapTask gives null, so the result is true.
     */
    private static boolean cancelPotentialWork(String url, ImageView imageView) {
        LoadTask loadTask = getBitmapTask(imageView);
        if (loadTask != null) {
            String bitmapUrl = loadTask.url;
            if ((bitmapUrl == null) || (!bitmapUrl.equals(url))) {
                loadTask.cancel(true);
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * The exit flag is set first so running tasks skip their remaining steps and paint nothing,
     * then pause is lifted so waiting tasks wake and see the flag. Once diskCache is null,
     * loadBitmap skips the memory lookup and tasks download without caching.
     */
    public void close() {
        setExitTasksEarly(true);
        setPauseWork(false);
        if (diskCache != null) {
            diskCache.close();
            diskCache = null;
        }
        instance = null;
    }

    /**
     * The view's drawable is an AsyncDrawable only while a load started by loadBitmap is pending.
     * Once a bitmap is set, the drawable is replaced and this returns null. It also returns null
     * when the weakly held task has been collected.
     */
    private static LoadTask getBitmapTask(ImageView imageView) {
        if (imageView != null) {
            Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncDrawable) {
                AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
                return asyncDrawable.getBitmapTask();
            }
        }
        return null;
    }

    public void setExitTasksEarly(boolean exitTasksEarly) {
        this.exitTasksEarly = exitTasksEarly;
    }

    /**
     * Shows the placeholder, which may be a null bitmap, and tags the view with its task; the weak
     * reference keeps the drawable from holding the task alive.
     */
    private class AsyncDrawable extends BitmapDrawable {
        private final WeakReference<LoadTask> bitmapTaskRef;

        public AsyncDrawable(Resources res, Bitmap bitmap, LoadTask bitmapWorkerTask) {
            super(res, bitmap);
            bitmapTaskRef = new WeakReference<LoadTask>(bitmapWorkerTask);
        }

        public LoadTask getBitmapTask() {
            return bitmapTaskRef.get();
        }
    }

    /**
     * Fetches from disk, then from the network, in the background; the LoadResult records 1 for a
     * disk read and 0 for a download.
     */
    private class LoadTask extends AsyncTask<String, Void, LoadResult> {
        private final WeakReference<ImageView> imageViewRef;
        private LoadCallback listener;
        /**
         * Set at the start of doInBackground. A task cancelled before it runs keeps null here, so
         * cancelPotentialWork treats it as a different URL and onCancelled reports a null url.
         */
        private String url;

        public LoadTask(ImageView imageView, LoadCallback listener) {
            imageViewRef = new WeakReference<ImageView>(imageView);
            this.listener = listener;
        }

        /**
         * Returns the view only if its drawable still points at this task. When a newer request
         * has replaced the drawable, or the view was collected, it returns null so stale bytes are
         * not painted.
         */
        private ImageView getAttachedImageView() {
            ImageView imageView = imageViewRef.get();
            LoadTask bitmapWorkerTask = getBitmapTask(imageView);
            if (this == bitmapWorkerTask) {
                return imageView;
            }
            return null;
        }

        @Override
        protected void onPostExecute(LoadResult result) {
            // A cancelled or exiting task drops its result, so the listener gets null content and
            // the view is left alone.
            if (isCancelled() || exitTasksEarly) {
                result = null;
            }
            ImageView imageView = getAttachedImageView();
            if (result != null && imageView != null && result.getData() != null) {
                fadeInBitmap(imageView, result);
            }
            if (listener != null) {
                // Called whether or not a view is attached; for load(), which passes no view, this
                // is the only way the bytes are delivered.
                listener.loadOver(url, result != null ? result.getData() : null);
            }
        }

        @Override
        protected LoadResult doInBackground(String... params) {
            // Stores the URL on the task before anything can block. String.valueOf turns a null
            // argument into the text "null".
            final String dataString = String.valueOf(url = params[0]);
            LoadResult response = new LoadResult();
            byte[] stream = null;
            // Loops because wait can wake without the flag changing. cancel(true) interrupts the
            // thread, and the interrupt is swallowed, but isCancelled is then true and the loop
            // ends.
            synchronized (lock) {
                while (pauseWork && !isCancelled()) {
                    try {
                        lock.wait();
                    } catch (InterruptedException e) {
                    }
                }
            }
            // A local copy, because close() can null diskCache at any time; the null check and the
            // later put then use the same object.
            final ImageCache cache = diskCache;
            if (cache != null && !isCancelled() && !exitTasksEarly) {
                // getFromDisk blocks until initDiskCache has finished. loadedFrom becomes 1 even
                // on a miss, and a following download overwrites it with 0.
                stream = cache.getFromDisk(dataString);
                response.setLoadedFrom(1);
            }
            if (stream == null && !isCancelled() && !exitTasksEarly) {
                stream = downloadUrl(dataString);
                response.setLoadedFrom(0);
            }
            // Also runs after a disk hit, which copies those bytes into the memory LRU so the next
            // loadBitmap for the URL is answered synchronously.
            if (stream != null && cache != null) {
                cache.put(dataString, stream);
            }
            response.setData(stream);
            return response;
        }

        @Override
        protected void onCancelled(LoadResult result) {
            super.onCancelled(result);
            synchronized (lock) {
                lock.notifyAll();
            }
            if (listener != null) {
                listener.loadOver(url, null);
            }
        }
    }

    /**
     * Uses a 10 second connect timeout and a 20 second read timeout. Any exception yields null,
     * including an error status, since getInputStream throws for 4xx and 5xx responses.
     */
    public static byte[] downloadUrl(String urlString) {
        InputStream in = null;
        byte[] data = null;
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(urlString);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setReadTimeout(20000);
            urlConnection.setRequestMethod("GET");
            urlConnection.setConnectTimeout(10000);
            in = urlConnection.getInputStream();
            data = readStream(in);
        } catch (Exception e) {
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                }
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return data;
    }

    /**
     * Fires the callback once, after every URL has reported. The counter sits in a one-element
     * array because the anonymous class cannot change a local int. For example, with three URLs
     * and one failure, the third report passes hasFailure true and a map of three entries, one
     * null. An empty list never fires, and a duplicate URL shares one map entry but is counted
     * twice.
     */
    public void loadBatch(final BatchCallback callback, final String... urls) {
        final HashMap<String, Bitmap> results = new HashMap<String, Bitmap>();
        final List<Boolean> errors = new ArrayList<Boolean>();
        final int[] reported = new int[1];
        for (int i = 0; i < urls.length; i++) {
            load(urls[i], new LoadCallback() {
                @Override
                public void loadOver(String url, byte[] content) {
                    if (content != null) {
                        // decodeByteArray can return null for bytes it cannot decode; that case
                        // still counts as a success.
                        results.put(url, BitmapFactory.decodeByteArray(content, 0, content.length));
                    } else {
                        errors.add(true);
                        results.put(url, null);
                    }
                    reported[0]++;
                    if (reported[0] == urls.length && callback != null) {
                        callback.onBatchLoaded(errors.size() > 0, results);
                    }
                }
            });
        }
    }

    /**
     * Passes no view, so cancelPotentialWork is always true here and repeated calls for the same
     * URL each start a task.
     */
    public void load(String url, LoadCallback callback) {
        loadBitmap(url, null, null, callback, 0, 0);
    }

    public void display(String url, ImageView imageView) {
        loadBitmap(url, imageView, null, null, 0, 0);
    }

    /**
     * Decodes the resource on every call, with the loader's Resources, which stay null if the
     * constructor got no usable context.
     */
    public void displayWithResource(String url, ImageView imageView, int resid) {
        Bitmap placeholder = BitmapFactory.decodeResource(resources, resid);
        loadBitmap(url, imageView, placeholder, null, 0, 0);
    }

    /**
     * An empty URL reports null at once. A memory hit is decoded and reported synchronously on the
     * caller's thread. Anything else starts a LoadTask unless the same URL is already pending for
     * this view.
     */
    public void loadBitmap(String url, ImageView imageView, Bitmap placeholder, LoadCallback callback, int width, int height) {
        if (TextUtils.isEmpty(url)) {
            if (callback != null) {
                callback.loadOver(url, null);
            }
            return;
        }
        try {
            byte[] cacheData = (diskCache != null) ? diskCache.getFromMemory(url) : null;
            if (cacheData != null) {
                if (imageView != null) {
                    Bitmap bitmap = decodeBytes(cacheData);
                    imageView.setImageBitmap(bitmap);
                }
                if (callback != null) {
                    callback.loadOver(url, cacheData);
                }
            } else {
                // When the same URL is already pending, this caller gets null immediately; the
                // earlier task's listener receives the real bytes.
                if (cancelPotentialWork(url, imageView)) {
                    LoadTask loadTask = new LoadTask(imageView, callback);
                    AsyncDrawable asyncDrawable = new AsyncDrawable(resources, placeholder, loadTask);
                    if (imageView != null) {
                        imageView.setImageDrawable(asyncDrawable);
                    }
                    // The thread-pool executor lets several loads run in parallel instead of one
                    // at a time.
                    loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
                } else {
                    if (callback != null) {
                        callback.loadOver(url, null);
                    }
                }
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            // Mainly covers decoding a memory hit; the callback is told the load failed.
            if (callback != null) {
                callback.loadOver(url, null);
            }
        }
    }

    private Bitmap decodeBytes(byte[] data) {
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    /**
     * Only downloads (loadedFrom 0) fade in, from a transparent layer to the bitmap over 200 ms;
     * disk hits are set directly.
     */
    private void fadeInBitmap(ImageView imageView, LoadResult response) {
        final int TRANSITION_DURATION = 200;
        if (fadeIn && response.getLoadedFrom() == 0) {
            Drawable initialDrawable = new ColorDrawable(android.R.color.transparent);
            Drawable drawable = new BitmapDrawable(resources, decodeBytes(response.getData()));
            final TransitionDrawable td = new TransitionDrawable(new Drawable[]{
                    initialDrawable,
                    drawable
            });
            imageView.setImageDrawable(td);
            td.startTransition(TRANSITION_DURATION);
        } else {
            imageView.setImageBitmap(decodeBytes(response.getData()));
        }
    }

    /**
     * loadedFrom is 0 for the network and 1 for the disk cache.
     */
    public static class LoadResult {
        private byte[] data = null;
        private int loadedFrom = 0;

        public byte[] getData() {
            return data;
        }

        public int getLoadedFrom() {
            return loadedFrom;
        }

        public void setData(byte[] data) {
            this.data = data;
        }

        public void setLoadedFrom(int loadedFrom) {
            this.loadedFrom = loadedFrom;
        }

    }

    /**
     * Runs fetchWithCache and decoding on the default AsyncTask executor, then sets the bitmap
     * only if the weakly held view is still alive. No AsyncDrawable tagging is done on this path.
     */
    public static void downloadAndDisplay(Context context, String url, ImageView imageView, final boolean refresh) {
        WeakReference<ImageView> imageViewRef = new WeakReference<ImageView>(imageView);
        try {
            new AsyncTask<Context, Void, Bitmap>() {

                @Override
                protected Bitmap doInBackground(Context... params) {
                    byte[] bytes = ImageLoader.fetchWithCache(params[0], url, refresh);
                    if (bytes != null) {
                        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Bitmap bitmap) {
                    if (bitmap != null && imageViewRef.get() != null) {
                        imageViewRef.get().setImageBitmap(bitmap);
                    }
                }
            }.execute(context);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    public interface BatchCallback {
        void onBatchLoaded(boolean hasFailure, HashMap<String, Bitmap> results);
    }

    /**
     * content is null on failure, cancellation, an empty URL, or a same-URL request that is
     * already pending.
     */
    public interface LoadCallback {
        void loadOver(String url, byte[] content);
    }

    /**
     * Sends a conditional GET against a per-URL file. When there is no file, or refresh deleted
     * it, lastModified stays 0, so the header carries the epoch. If the file was last modified at
     * time T and refresh is false, the header carries T in GMT. A 304 then returns the file's
     * bytes, a 200 rewrites the file, and any other status returns null.
     */
    public static byte[] fetchWithCache(Context context, String urlString, boolean refresh) {
        File dir = getDiskCacheDir(context, "UnceasingUpdateImageCache");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // Files are named by the same MD5 hex key the disk cache uses, so one URL maps to one
        // file.
        String cacheName = ImageCache.hashKeyForDisk(urlString);
        File cacheFile = new File(dir, cacheName);
        long lastModified = 0;
        if (cacheFile.exists() && !refresh)
            lastModified = cacheFile.lastModified();
        if (cacheFile.exists() && refresh)
            cacheFile.delete();
        byte[] data = null;
        InputStream in = null;
        ByteArrayOutputStream memoryCache = null;
        FileOutputStream fileOutputStream = null;
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(urlString);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.setUseCaches(true);

            urlConnection.setReadTimeout(20000);
            urlConnection.setConnectTimeout(10000);
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(lastModified);
            SimpleDateFormat date = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
            date.setTimeZone(TimeZone.getTimeZone("GMT"));
            // Formatted as an HTTP date in English and GMT, whatever the device locale and zone.
            urlConnection.setRequestProperty("If-Modified-Since", date.format(cal.getTime()));

            int responseCode = urlConnection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_NOT_MODIFIED) {//Http Code == 304, read the cached file
                in = new FileInputStream(cacheFile);
                data = readStream(in);
            } else if (responseCode == HttpURLConnection.HTTP_OK) {//Http Code == 200
                // getLastModified returns 0 when the server sends no Last-Modified header; the
                // file's time then becomes 0, and the next request sends the epoch.
                long lastModify = urlConnection.getLastModified();
                urlConnection.getExpiration();
                in = urlConnection.getInputStream();
                if (cacheFile.exists())
                    cacheFile.delete();

                // Each chunk is written to the file and to memory together, so the body is read
                // from the network only once.
                fileOutputStream = new FileOutputStream(cacheFile);
                memoryCache = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int count;
                while (-1 != (count = in.read(buffer))) {
                    fileOutputStream.write(buffer, 0, count);
                    memoryCache.write(buffer, 0, count);
                }
                fileOutputStream.flush();
                fileOutputStream.close();
                fileOutputStream = null;
                // Storing the server's Last-Modified as the file time makes the next request send
                // that exact value back.
                cacheFile.setLastModified(lastModify);
                data = memoryCache.toByteArray();
                memoryCache.close();
                memoryCache = null;
            } else
                return null;
        } catch (Exception e) {
            // Deleting on any exception keeps a partly written file from being served by a later
            // 304.
            cacheFile.delete();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                }
            }
            if (memoryCache != null) {
                try {
                    memoryCache.close();
                } catch (IOException e) {
                }
            }
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                }
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return data;
    }

    /**
     * Checks memory, then disk. The disk read waits for disk initialization and does not copy the
     * bytes into memory.
     */
    public byte[] getBytesFromCache(String url) {
        byte[] bytes = null;
        if (diskCache != null && url != null) {
            bytes = diskCache.getFromMemory(url);
            if (bytes == null) {
                bytes = diskCache.getFromDisk(url);
            }
        }
        return bytes;
    }

    /**
     * Sizes are in bytes; the memory limit counts the raw byte arrays, not decoded bitmaps.
     */
    public static class CacheParams {

        public int maxMemorySize = 5 * 1024 * 1024;//5M
        public int maxDiskSize = 30 * 1024 * 1024;//30M
        public File directory; // diskCacheDir
        public boolean useMemoryCache = true;
        public boolean useDiskCache = true;
        public boolean initDiskCacheOnCreate = true;
        private static final Bitmap.CompressFormat DEFAULT_COMPRESS_FORMAT =
                Bitmap.CompressFormat.PNG;

        public CacheParams(Context context, String name) {
            // The directory sits under the app's internal cache dir.
            directory = getDiskCacheDir(context, name);
        }

    }

    /**
     * Two levels: a byte-array LRU in memory and a DiskLruCache on disk keyed by hashKeyForDisk.
     * Disk access is serialized on its own lock.
     */
    public static class ImageCache {
        private DiskLruCache diskLruCache;
        private androidx.collection.LruCache<String, byte[]> memoryCache;
        private CacheParams cacheParams;
        private final Object lock = new Object();
        /**
         * Stays true until initDiskCache finishes; getFromDisk waits on it. With the default
         * params it is already false when the constructor returns.
         */
        private boolean initializing = true;

        public ImageCache(Context context, String dir) {
            init(new CacheParams(context, dir));
        }

        private void init(CacheParams cacheParams) {
            this.cacheParams = cacheParams;
            if (cacheParams.useMemoryCache) {
                // sizeOf returns the array length, so the LRU limit is measured in bytes; a null
                // value counts as zero.
                memoryCache = new androidx.collection.LruCache<String, byte[]>(cacheParams.maxMemorySize) {
                    @Override
                    protected int sizeOf(String k, byte[] v) {
                        return (v != null) ? v.length : 0;
                    }
                };
            }

            if (cacheParams.initDiskCacheOnCreate) {
                initDiskCache();
            }
        }

        /**
         * MD5 gives 32 lowercase hex characters, which DiskLruCache accepts as a key. The fallback
         * uses the decimal hashCode. getBytes uses the platform default charset.
         */
        public static String hashKeyForDisk(String key) {
            String cacheKey;
            try {
                MessageDigest mDigest = MessageDigest.getInstance("MD5");
                mDigest.update(key.getBytes());
                cacheKey = bytesToHexString(mDigest.digest());
            } catch (NoSuchAlgorithmException e) {
                cacheKey = String.valueOf(key.hashCode());
            }
            return cacheKey;
        }

        public void initDiskCache() {
            synchronized (lock) {
                // The cache is reopened only when it is null or closed, so repeated calls are
                // otherwise no-ops.
                if (diskLruCache == null || diskLruCache.isClosed()) {
                    File dir = cacheParams.directory;
                    if (cacheParams.useDiskCache && dir != null) {
                        if (!dir.exists()) {
                            dir.mkdirs();
                        }
                        // The cache opens only when free space exceeds maxDiskSize; with 20 MB
                        // free against the 30 MB limit, diskLruCache stays null and only the
                        // memory level works.
                        if (getUsableSpace(dir) > cacheParams.maxDiskSize) {
                            try {
                                // App version 1 and one value per entry; put and getFromDisk both
                                // use index 0.
                                diskLruCache = DiskLruCache.open(dir, 1, 1, cacheParams.maxDiskSize);
                            } catch (IOException e) {
                                // Clearing the directory makes later initDiskCache calls skip
                                // opening.
                                cacheParams.directory = null;
                                String e1 = "initDiskCache - " + e;
                            }
                        }
                    }
                }
                // Cleared even when opening failed, so getFromDisk callers never wait forever.
                initializing = false;
                lock.notifyAll();
            }
        }

        public void put(String data, byte[] bitmap) {
            OutputStream out = null;
            if (data != null && bitmap != null) {
                // An existing memory entry is kept; the get also moves it to the recent end of the
                // LRU.
                if (memoryCache != null && memoryCache.get(data) == null) {
                    memoryCache.put(data, bitmap);
                }
                synchronized (lock) {
                    if (diskLruCache != null) {
                        String key = hashKeyForDisk(data);
                        try {
                            DiskLruCache.Snapshot snapshot = diskLruCache.get(
                                    key);
                            // Writes only new keys. edit returns null while another edit of the
                            // key is open, and the write is then skipped.
                            if (snapshot == null) {
                                DiskLruCache.Editor editor = diskLruCache.edit(key);
                                if (editor != null) {
                                    out = editor.newOutputStream(0);
                                    out.write(bitmap);
                                    editor.commit();
                                    out.close();
                                }
                            } else {
                                // Closing the snapshot's stream releases the file it opened.
                                snapshot.getInputStream(0).close();
                            }
                        } catch (IOException e) {
                            String e1 = "addBitmapToCache - " + e;
                        } catch (Exception e) {
                            String e1 = "addBitmapToCache - " + e;
                        } finally {
                            try {
                                if (out != null) {
                                    out.close();
                                }
                            } catch (IOException e) {
                            }
                        }
                    }
                }
            }
        }

        public byte[] getFromMemory(String data) {
            byte[] memValue = null;
            if (memoryCache != null) {
                memValue = memoryCache.get(data);
            }
            return memValue;
        }

        /**
         * Holds the lock for the whole read, so puts and other disk reads wait. readStream reads
         * the whole entry and closes the stream.
         */
        public byte[] getFromDisk(String data) {
            String key = hashKeyForDisk(data);
            synchronized (lock) {
                while (true) {
                    if (!initializing) {
                        break;
                    }
                    try {
                        lock.wait();
                    } catch (InterruptedException e) {
                    }
                }
                if (diskLruCache != null) {
                    DiskLruCache.Snapshot snapshot = null;

                    try {
                        snapshot = diskLruCache.get(key);

                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    if (snapshot != null) {
                        InputStream in = snapshot.getInputStream(0);

                        if (in != null) {

                            return readStream(in);
                        }
                    }
                }
            }
            return null;
        }

        /**
         * diskLruCache is set to null after closing, so a later initDiskCache can open it again.
         */
        public void close() {
            synchronized (lock) {
                if (diskLruCache != null) {
                    try {
                        if (!diskLruCache.isClosed()) {
                            diskLruCache.close();
                            diskLruCache = null;

                        }
                    } catch (IOException ex) {
                        String e = "close - " + ex;
                    }
                }

            }
        }

        /**
         * Two lowercase hex digits per byte, zero-padded: 0x0A gives "a", padded to "0a", and -1
         * masked with 255 gives "ff".
         */
        private static String bytesToHexString(byte[] bytes) {
            StringBuilder sb = new StringBuilder();

            for (int i = 0; i < bytes.length; ++i) {
                String hex = Integer.toHexString(255 & bytes[i]);
                if (hex.length() == 1) {
                    sb.append('0');
                }

                sb.append(hex);
            }

            return sb.toString();
        }

        /**
         * The long casts keep the product from overflowing int: 4096-byte blocks times 1,000,000
         * free blocks is 4,096,000,000, above the int maximum.
         */
        public static long getUsableSpace(File path) {
            if (isGingerbreadOrLater()) {
                return path.getUsableSpace();
            }
            StatFs stats = new StatFs(path.getPath());
            return (long) stats.getBlockSize() * (long) stats.getAvailableBlocks();
        }
    }

    /**
     * Reads to the end in 4 KB chunks and closes the stream in every case. A read error leaves
     * data null, so partial content is discarded; a null stream returns null.
     */
    public static byte[] readStream(InputStream in) {
        byte[] data = null;
        if (in == null) {
            return null;
        }
        ByteArrayOutputStream memoryCache = null;
        try {
            memoryCache = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while (-1 != (count = in.read(buffer))) {
                memoryCache.write(buffer, 0, count);
            }
            data = memoryCache.toByteArray();
        } catch (Exception e) {
        } finally {
            if (memoryCache != null) {
                try {
                    memoryCache.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return data;
    }

    /**
     * A null context falls back to the application singleton's context; the path is always under
     * internal storage.
     */
    public static File getDiskCacheDir(Context context, String uniqueName) {
        String cachePath = null;
        if (context == null) {
            context = DzhApplication.getInstance().getApplicationContext();
        }
        cachePath = context.getCacheDir().getPath();
        return new File(cachePath + File.separator + uniqueName);
    }

}
