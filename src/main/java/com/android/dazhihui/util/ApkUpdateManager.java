/*
 * Runs in-app APK updates through one shared instance: checkUpdate uses whether a cached APK
 * already exists, the wifi and silent flags and the network type to choose between showing an
 * update dialog, starting a download, or doing nothing. Downloads go through a single
 * FileDownloader task saved in the APK cache dir under the URL's last path segment. Its listener
 * feeds progress to the latest dialog and, on completion, either installs the APK or shows an
 * install prompt. The dialog's update callback reuses or starts that same task, so
 * showUpdateDialog needs downloadTask set first, which checkUpdate does. release pauses the task
 * and drops the instance.
 */
package com.android.dazhihui.util;

import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.android.dazhihui.DispatchManager;
import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.ui.widget.UpdateDialogFragment;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;

public class ApkUpdateManager {
    /**
     * Created lazily; release sets it back to null so the next getInstance builds a fresh manager.
     */
    private static ApkUpdateManager instance;
    private BaseDownloadTask downloadTask;
    /**
     * True when the download came from the silent path; completed() uses it to choose between
     * storing the preference and installing right away.
     */
    private boolean silentUpdate;
    private UpdateDialogFragment.UpdateCallback dialogListener;
    private UpdateDialogFragment updateDialog;
    /**
     * Set by progress() from a known total: below 5 MB counts as small, and completed() then
     * deletes the cached files instead of installing.
     */
    private boolean smallFile = false;
    /**
     * Recorded in pending() when the total is over 5 MB, used by progress() when later totals
     * arrive as -1, and reset to 0 in completed().
     */
    private int largeFileSize = 0; // Total size of large download files.
    /**
     * Fallback total for progress() when the reported total is -1 and no large size was recorded;
     * left at 0, the -1 is passed on as is.
     */
    public int expectedSize = 0;
    private ApkUpdateManager() {
        super();
    }
    public static ApkUpdateManager getInstance() {
        if (instance == null) {
            instance = new ApkUpdateManager();
        }
        return instance;
    }
    /**
     * Deletes only regular files directly inside the APK cache dir and leaves the directory and
     * any subdirectories.
     */
    private void clearDownloadDir() {
        String path = FileLogger.getApkCacheDir();
        File file = new File(path);
        if (file.exists() && file.isDirectory()) {
            for (File f : file.listFiles()) {
                if (f.isFile()) {
                    f.delete();
                }
            }
        }
    }
    /**
     * Pausing before dropping the reference stops the transfer; the next checkUpdate creates a new
     * task.
     */
    public void release() {
        if (downloadTask != null) {
            downloadTask.pause();
            downloadTask = null;
        }
        instance = null;
    }
    public void checkUpdate(boolean b_wifi, boolean silent, final UpdateDialogFragment.UpdateCallback callback) {
        // Setup runs on every check before a task is created; an empty download URL ends the check
        // with no dialog.
        FileDownloader.setup(DzhApplication.getInstance());
        String downloadUrl = DispatchManager.getInstance().getDownloadUrl();
        if(TextUtils.isEmpty(downloadUrl)){
            return;
        }

        // The first task is kept across checks, so its URL and path are reused by later calls.
        if (downloadTask == null) {
            downloadTask = FileDownloader.getImpl().create(downloadUrl);
        }
        dialogListener = callback;
        // The file name is the URL's last segment, so an existing file at that path is taken as an
        // already downloaded APK.
        File file = new File(getApkPath(downloadTask.getUrl()));
        if (file.exists()) { // 如果文件存在，提示安装更新
            // When the file exists, an install prompt is shown only on the wifi flag, the silent
            // flag or isTsOne; otherwise nothing is shown.
            if (b_wifi || silent || DispatchManager.getInstance().isTsOne()) {
                showUpdateDialog(b_wifi, true, silent);
            }
        } else {
            // No file yet: the wifi flag shows a download prompt; silent pauses an active task and
            // shows an install-only dialog; otherwise, on a Wi-Fi network it downloads at once
            // unless isTsOne, and off Wi-Fi it prompts only when isTsOne.
            if (b_wifi) {
                silentUpdate = false;
                showUpdateDialog(true, false, false);
            } else {
                if (silent) { // 静默下载
                    silentUpdate = true;
                    if (downloadTask.isRunning() && downloadTask.isUsing()) {
                        downloadTask.pause(); // 停止之前的下载任务
                    }
                    showUpdateDialog(false, false, true);
                } else { // 普通下载
                    silentUpdate = false;
                    if (NetworkManager.getInstance().getNetworkType() == NetworkManager.NetworkType.NETWORK_WIFI) {
                        if (DispatchManager.getInstance().isTsOne()) {
                            showUpdateDialog(false, false, false);
                        } else {
                            startDownload(true);
                        }
                    } else {
                        if (!DispatchManager.getInstance().isTsOne()) {
                            return;
                        }
                        showUpdateDialog(false, false, false);
                    }
                }
            }
        }
    }

    /**
     * wifi is captured by the listener and, together with silentUpdate, decides at completion
     * whether to store the UPDATE_WIFI preference or install right away.
     */
    private void startDownload(final boolean wifi) {

        try {
            // Progress callbacks come at most every 500 ms.
            downloadTask.setCallbackProgressMinInterval(500);
            downloadTask.setPath(getApkPath(downloadTask.getUrl()));
            downloadTask.setListener(new com.liulishuo.filedownloader.FileDownloadSampleListener() {
                @Override
                protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                    String log = "soFarBytes=" + soFarBytes + "             totalBytes=" + totalBytes;
                }
                @Override
                protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                    String log = "soFarBytes=" + soFarBytes + "           totalBytes=" + totalBytes;
                    // 5 * 1024 * 1024 is 5 MB; a larger known total is kept so progress() can use
                    // it when later totals are -1.
                    if (totalBytes > 5 * 1024 * 1024){
                        largeFileSize = totalBytes;
                    }
                }
                @Override
                protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                    // A total of -1 means unknown and is replaced by the recorded large size, else
                    // by expectedSize; in that case smallFile keeps its previous value.
                    if (totalBytes == -1){
                        if (largeFileSize != 0){
                            totalBytes = largeFileSize;
                        }else if (expectedSize !=0){
                            totalBytes = expectedSize;
                        }
                    }else {
                        // Example: a total of 3,000,000 bytes marks smallFile, so completed()
                        // clears the cached file instead of installing it.
                        if(totalBytes < 5 * 1024 * 1024){
                            smallFile = true;
                        }else{
                            smallFile = false;
                        }
                    }
                    String log = "soFarBytes=" + soFarBytes + "           totalBytes=" + totalBytes+"----------"+task.getSpeed();
                    if (updateDialog != null){
                        updateDialog.updateProgress(soFarBytes, totalBytes, task.getSpeed());
                    }
                }
                @Override
                protected void error(BaseDownloadTask task, Throwable e) {
                    String log = e.getMessage() ;
                    if (updateDialog != null){
                        updateDialog.onDownloadFailed();
                    }
                }
                @Override
                protected void warn(BaseDownloadTask task) {

                }
                @Override
                protected void completed(BaseDownloadTask task) {

                    String log = "     状态:"+smallFile;
                    // Cleared first so the next download does not pick up this total.
                    largeFileSize = 0; //Release this variable to avoid repeating use.
                    if (smallFile) {//升级包是小文件
                        clearDownloadDir(); // 不能删掉当前下载目录，只能删掉Apk
                        smallFile = false;
                        return;
                    }

                    //下载成功 不是小文件
                    final boolean auto = wifi && !silentUpdate;
                    AppPreferences.getInstance(DzhApplication.getInstance()).setBoolean("UPDATE_WIFI", auto);
                    String path = task.getTargetFilePath();
                    // In the auto case only the preference is stored, plus an install dialog when
                    // isTsOne; otherwise the dialog is closed and the APK at the task's target
                    // path is installed.
                    if (auto) {
                        if (DispatchManager.getInstance().isTsOne()) {
                            showUpdateDialog(false, true, false);
                        }
                    } else {
                        updateDialog.dismiss();
                        FileProviderUtil.installApk(new File(path), DzhApplication.getInstance());
                    }

                }

            });
            downloadTask.start();
        } catch (Exception ex) {
            FileLogger.logException(ex.toString() + "\n apk install error", ex);
        }
    }
    /**
     * Builds a new dialog on each call and stores it in updateDialog, so the download listener
     * reports to the latest one; install true means the APK is already present, so no update
     * callback is attached.
     */
    public UpdateDialogFragment showUpdateDialog(boolean b_wifi, boolean install, boolean silent) {
        String version = DispatchManager.getInstance().getVersion();
        String apkPath = getApkPath(downloadTask.getUrl());
        String content = DispatchManager.getInstance().getUpdateContent();
        updateDialog = new UpdateDialogFragment();
        updateDialog.setVersion(version, b_wifi);
        updateDialog.setApkPath(apkPath);
        updateDialog.setUpdateContent(content);
        // Size prefetch is turned on only off Wi-Fi and when a download is still needed.
        if(NetworkManager.getInstance().getNetworkType() != NetworkManager.NetworkType.NETWORK_WIFI && !install) {
            updateDialog.enableSizePrefetch();
        }
        // Silent dialogs are install-only and pause an active download when dismissed.
        if (silent) {
            updateDialog.markInstallOnly();
            updateDialog.setDismissCallback(new UpdateDialogFragment.DismissCallback() {
                @Override
                public void onDismissed() {
                    if (downloadTask.isRunning() && downloadTask.isUsing()) {
                        downloadTask.pause();
                    }
                }
            });
        }
        if (dialogListener != null){
            updateDialog.setCancelCallback(dialogListener);
        }
        updateDialog.show();
        if (!install) {
            updateDialog.setUpdateCallback(new UpdateDialogFragment.UpdateCallback() {

                @Override
                public void onUpdate() {
                    try {
                        // A task that has already been used must be reused before it can start
                        // again; an unused one goes through startDownload to get its path and
                        // listener.
                        if (downloadTask.isUsing()) {
                            downloadTask.reuse();
                            downloadTask.start();
                        } else {
                            startDownload(false);
                        }
                    }catch (Exception e){
                    }

                }
            });
        }
        return updateDialog;
    }
    public String getApkPath(String fileName) {
        // Takes the text after the last '/': for a URL ending in "/a/app.apk" the result is the
        // cache dir, the separator and "app.apk".
        String file_name = fileName.substring(fileName.lastIndexOf("/") + 1, fileName.length());
        String path = FileLogger.getApkCacheDir();
        return path + File.separator + file_name;
    }
}
