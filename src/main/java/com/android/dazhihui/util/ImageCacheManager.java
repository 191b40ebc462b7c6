/*
 * Clears image caches: Glide's disk and memory caches, plus a directory under the external cache
 * folder that is removed bottom-up. getInstance lazily creates one shared instance. removeCache
 * and clearUserCache take their context from AppContext.
 */
package com.android.dazhihui.util;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import com.android.dazhihui.push.AppContext;

import java.io.File;

public class ImageCacheManager {
    private static ImageCacheManager instance;

    public static ImageCacheManager getInstance() {
        if (instance == null) {
            instance = new ImageCacheManager();
        }
        return instance;
    }

    public void clearDiskCache(final Context context) {
        try {
            // Disk cache clearing must not run on the main thread
            if (Looper.myLooper() == Looper.getMainLooper()) {
                // From the main thread the work moves to a new thread, so this method returns
                // before the disk cache is empty.
                new Thread(new Runnable() {
                    public void run() {
                        com.bumptech.glide.Glide.get(context).clearDiskCache();
                    }
                }).start();
            } else {
                com.bumptech.glide.Glide.get(context).clearDiskCache();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void clearMemoryCache(Context context) {
        try {
            // Called off the main thread, nothing is cleared, because Glide requires clearMemory
            // to run on the main thread.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                com.bumptech.glide.Glide.get(context).clearMemory();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void clearImageCaches(Context context) {
        if (context != null) {
            clearDiskCache(context);
            clearMemoryCache(context);
            // Passed with deleteSelf true, so the folder itself goes too once it has been emptied.
            deleteRecursive(context.getExternalCacheDir() + File.separator + "image_manager_disk_cache", true);
        }
    }

    /**
     * Depth-first: children are deleted before their parent, and a directory is removed only if it
     * ends up empty; with deleteSelf false the root is emptied but kept.
     */
    private void deleteRecursive(String filepath, boolean deleteSelf) {
        if (!TextUtils.isEmpty(filepath)) {
            try {
                File file = new File(filepath);
                if (file.isDirectory()) {
                    for (File child : file.listFiles()) {
                        deleteRecursive(child.getAbsolutePath(), true);
                    }
                }
                if (!deleteSelf) {
                    return;
                } else if (!file.isDirectory()) {
                    file.delete();
                } else if (file.listFiles().length == 0) {
                    file.delete();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /** 某个地址的图片换了：清掉内存里的图片，下次显示时重新取。 */
    public void removeCache(String url) {
        // Whatever the url, the whole memory cache is dropped, and only if this is called on the
        // main thread.
        clearMemoryCache(AppContext.getInstance().getContext());
    }

    public void clearUserCache(String userId) {
        // Clears every image cache the app holds, whatever the user.
        clearImageCaches(AppContext.getInstance().getContext());
    }
}
