/*
 * Downloads and installs an update APK through one shared instance built on the FileDownloader
 * library. From the force and silent flags, the network type and whether the file is already
 * cached, it decides to show an UpdateDialogFragment, start downloading at once, or do nothing.
 * checkAndDownload is the entry point; it creates one BaseDownloadTask and keeps it, and
 * downloadApk attaches a listener that drives the dialog held in the dialog field. largeFileSize,
 * knownFileSize and smallFile carry size information between listener callbacks, and
 * installPending decides whether a finished download installs at once or is offered through a new
 * dialog. release pauses the task and drops the shared instance.
 */
package com.android.dazhihui.util;

import android.text.TextUtils;

import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.ui.widget.UpdateDialogFragment;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;

/**
 * 升级/下载 APK 辅助类（单例）。
 * <p>
 * 负责：检查本地是否已缓存 APK、必要时通过 FileDownloader 发起下载、
 * 下载中维护大小过滤逻辑（过小的视为无效文件），以及驱动 {@link com.android.dazhihui.ui.widget.UpdateDialogFragment} 的展示与安装流程。
 */
public class UpdateDownloader {

    /**
     * getInstance creates it without locking; release resets it to null, so the next call builds a
     * fresh object.
     */
    private static UpdateDownloader instance;

    private UpdateDownloader() {}

    public static UpdateDownloader getInstance() {
        if (instance == null) {
            instance = new UpdateDownloader();
        }
        return instance;
    }

    /**
     * Created on the first checkAndDownload and reused afterwards, including by dialog callbacks.
     * showUpdateDialog and the dismiss handler read it, so checkAndDownload has to run first.
     */
    private BaseDownloadTask downloadTask;
    /**
     * Total size seen in pending when above 5 MiB. progress uses it in place of an unknown total,
     * and completion resets it to 0.
     */
    private int largeFileSize;
    /**
     * Fallback total for progress when neither the callback nor largeFileSize gives one; 0 means
     * unknown.
     */
    public int knownFileSize;
    /**
     * Set in progress when a known total is under 5 MiB; completion then empties the cache
     * directory instead of installing.
     */
    private boolean smallFile;
    private boolean installPending; // 静默更新时为 true
    /**
     * The most recently shown dialog; each showUpdateDialog replaces it, and the listener reports
     * progress, failure and completion to it.
     */
    private UpdateDialogFragment dialog;
    /**
     * Handed to each new dialog as its cancel callback.
     */
    private UpdateDialogFragment.UpdateCallback dialogCallback;

    /** 清除下载缓存目录下的所有文件。 */
    public void clearDownloadDir() {
        // Deletes only regular files directly inside the cache directory. Subdirectories stay, and
        // a missing directory is left alone.
        String downloadPath = FileLogger.getTestApkCacheDir();
        File LocalFile = new File(downloadPath);
        if (LocalFile.exists() && LocalFile.isDirectory()) {
            File[] files = LocalFile.listFiles();
            for (File f : files) {
                if (f.isFile()) {
                    f.delete();
                }
            }
        }
    }

    /** 释放下载任务与单例引用。 */
    public void release() {
        // Pausing before dropping the reference stops a running download. Clearing instance lets
        // getInstance start over, while the old object's other fields stay with it.
        if (downloadTask != null) {
            downloadTask.pause();
            downloadTask = null;
        }
        instance = null;
    }

    /**
     * 发起下载请求（上层入口）。
     */
    public void checkAndDownload(boolean forceUpdate, boolean silentUpdate, String apkURL, UpdateDialogFragment.UpdateCallback callback) {
        // 初始化 FileDownloader
        FileDownloader.setup(DzhApplication.getInstance());
        // A null or empty URL stops here, after FileDownloader setup.
        if (TextUtils.isEmpty(apkURL)) {
            return;
        }
        // Later calls keep the existing task, and the cache path below comes from that task's URL.
        if(downloadTask==null)
            downloadTask = FileDownloader.getImpl().create(apkURL);
        this.dialogCallback = callback;
        File localFile = new File(getLocalPath(downloadTask.getUrl()));
        // With the APK already cached, a plain check does nothing. Forced or silent updates show
        // the dialog with needSizePrefetch true, which gets no update callback, so no new download
        // starts from it.
        if (localFile.exists()) {
            if (!forceUpdate && !silentUpdate) {
                return;
            } else {
                showUpdateDialog(forceUpdate, true, silentUpdate);
            }
        } else {
            // No cached APK: a forced update shows a dialog whose update callback starts the
            // download. A silent update sets installPending, pauses a running task and shows an
            // install-only dialog. Otherwise Wi‑Fi starts a download immediately and any other
            // network shows the dialog first.
            if (forceUpdate) {
                showUpdateDialog(true, false, false);
                installPending = false;
            } else {
                if (silentUpdate) {
                    installPending = true;
                    if (downloadTask.isRunning()) {
                        if (downloadTask.isUsing()) {
                            downloadTask.pause();
                        }
                    }
                    showUpdateDialog(false, false, true);
                } else {
                    installPending = false;
                    //判断是否是wifi下
                    if (NetworkManager.getInstance().getNetworkType() == NetworkManager.NetworkType.NETWORK_WIFI) {
                        downloadApk(true);
                    } else {
                        showUpdateDialog(false, false, false);
                    }
                }
            }
        }


    }

    /**
     * 使用 FileDownloader 下载 APK。
     */
    private void downloadApk(final boolean isSilence) {
        try {
            // Progress arrives at most every 500 ms, and the file lands on the same path that
            // getLocalPath gives the dialog.
            downloadTask.setCallbackProgressMinInterval(500);// 设置进度回调的间隔时间 500 ms
            downloadTask.setPath(getLocalPath(downloadTask.getUrl())); // 下载到某个地方
            downloadTask.setListener(new FileDownloadListener() {
                @Override
                protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                    String info = "soFarBytes=" + soFarBytes + "             totalBytes=" + totalBytes;
                }

                @Override
                protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                    String info = "soFarBytes=" + soFarBytes + "           totalBytes=" + totalBytes;
                    // 5 * 1024 * 1024 = 5,242,880 bytes; only larger totals are remembered.
                    if (totalBytes > 1024 * 1024 * 5) {
                        largeFileSize = totalBytes;
                    }
                }

                @Override
                protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                    // A total of -1 is replaced by largeFileSize, else by knownFileSize, else left
                    // at -1, and smallFile keeps its earlier value.
                    if (totalBytes == -1) {
                        if (largeFileSize != 0)
                            totalBytes = largeFileSize;
                        else if (knownFileSize != 0) {
                            totalBytes = knownFileSize;
                        }
                    } else {
                        // A known total such as 3,000,000 bytes marks the download as small, so
                        // completion discards it.
                        if (totalBytes < 1024 * 1024 * 5) {
                            smallFile = true;
                        } else {
                            smallFile = false;
                        }
                    }
                    String info = "soFarBytes=" + soFarBytes
                            + "           totalBytes=" + totalBytes
                            + "----------" + task.getSpeed();
                    if (dialog != null) {
                        dialog.updateProgress(soFarBytes, totalBytes, task.getSpeed());
                    }
                }

                @Override
                protected void error(BaseDownloadTask task, Throwable e) {
                    String msg = e.getMessage();
                    // Failure reaches only a dialog; if none exists it goes unreported.
                    if (dialog != null) {
                        dialog.onDownloadFailed();
                    }
                }

                @Override
                protected void completed(BaseDownloadTask task) {
                    String info = "     状态:" + smallFile;
                    // Reset so the next download's pending call decides afresh.
                    largeFileSize = 0;
                    //下载完成
                    if (smallFile) {
                        clearDownloadDir();
                        smallFile = false;
                    } else {
                        // UPDATE_WIFI records whether this was an immediate Wi‑Fi download outside
                        // an install-only flow. In that case a new dialog offering the cached file
                        // is shown; otherwise the current dialog is marked complete and
                        // installation starts from the target file.
                        AppPreferences.getInstance(DzhApplication.getInstance())
                                .setBoolean("UPDATE_WIFI", isSilence && !installPending);
                        String apkPath = task.getTargetFilePath();
                        if (isSilence && !installPending) {
                            showUpdateDialog(false, true, false);
                        } else {
                            dialog.onDownloadComplete();
                            FileProviderUtil.installApk(new File(apkPath), DzhApplication.getInstance());
                        }
                    }
                }

                @Override
                protected void warn(BaseDownloadTask task) {

                }
            });
            downloadTask.start();

        } catch (Exception e) {
            // Any exception while configuring or starting the task is logged, not rethrown.
            FileLogger.logException(e.toString() + "\n apk install error", e);
        }
    }

    /**
     * 展示更新提示对话框。
     */
    public UpdateDialogFragment showUpdateDialog(boolean forceUpdate, boolean needSizePrefetch, boolean installPending) {
        // A new fragment on every call; later progress reaches only this one.
        dialog = new UpdateDialogFragment();
        dialog.setVersion("1.0", forceUpdate);
        dialog.setApkPath(getLocalPath(downloadTask.getUrl()));
        dialog.setUpdateContent("test");
        // Size prefetch is enabled only off Wi‑Fi and when no cached file is being offered.
        if (NetworkManager.getInstance().getNetworkType() != NetworkManager.NetworkType.NETWORK_WIFI && !needSizePrefetch) {
            dialog.enableSizePrefetch();
        }
        // This installPending is the parameter, not the field. Dismissing an install-only dialog
        // pauses a running, in-use download.
        if (installPending) {
            dialog.markInstallOnly();
            dialog.setDismissCallback(new UpdateDialogFragment.DismissCallback() {
                @Override
                public void onDismissed() {
                    //取消静默下载
                    if (downloadTask.isRunning() && downloadTask.isUsing())
                        downloadTask.pause();
                }
            });
        }
        if (dialogCallback != null) {
            dialog.setCancelCallback(dialogCallback);
        }
        dialog.show();
        // The update action is attached only when no cached file is offered. A task already in use
        // is reused and restarted; otherwise downloadApk(false) runs, so its completion installs
        // directly.
        if (!needSizePrefetch) {
            dialog.setUpdateCallback(new UpdateDialogFragment.UpdateCallback() {
                @Override
                public void onUpdate() {
                    try {
                        if (downloadTask.isUsing()) {
                            downloadTask.reuse();
                            downloadTask.start();
                        } else {
                            downloadApk(false);
                        }
                    } catch (Exception e) {
                    }
                }
            });
        }
        return dialog;
    }

    /**
     * 根据下载 URL 计算 APK 的本地路径。
     */
    public String getLocalPath(String url) {
        // The last path segment becomes the file name inside the APK cache directory, e.g.
        // a/b/app.apk → cacheDir/app.apk. A URL with no slash is used whole.
        String apkName = url.substring(url.lastIndexOf("/") + 1, url.length());
        String downloadPath = FileLogger.getTestApkCacheDir();
        String target = downloadPath + File.separator + apkName;
        return target;
    }


}
