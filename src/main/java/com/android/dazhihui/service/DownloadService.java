package com.android.dazhihui.service;

import android.content.Context;
import android.text.TextUtils;

import com.android.dazhihui.util.UpdateDownloader;

/**
 * Fetches the app's update package named by the dispatch reply, through the update downloader
 * (UpdateDownloader, on FileDownloader), and lets its screen release it.
 */
public class DownloadService {

    /**
     * Starts the download of {@code url}; false when there is nothing to fetch, so that the caller
     * can open the address in a browser instead.
     */
    public static boolean startDownload(Context context, String url, boolean forceUpdate, boolean notify,
                                        boolean silentUpdate, String version, String content) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        UpdateDownloader.getInstance().checkAndDownload(forceUpdate, silentUpdate, url, null);
        return true;
    }

    public static void release(Context context) {
        UpdateDownloader.getInstance().release();
    }
}
