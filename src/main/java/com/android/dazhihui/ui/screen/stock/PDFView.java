/*
 * Embeds the same PDF viewing and download flow in a LinearLayout that inflates the pdf_activity
 * layout into itself. Calling setPdfUrl stores the URL and runs loadContent, which looks up the
 * viewer and then picks a source. A non-empty filePath is opened directly. Otherwise the
 * hashed-URL file in the BigFileCache directory is opened if it exists, and if not it is
 * downloaded behind a progress dialog. The context passed to the constructor is kept for every
 * step that needs one.
 */
package com.android.dazhihui.ui.screen.stock;

import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.widget.PageLoadTip;
import com.android.dazhihui.ui.widget.avatar.ImageLoader;
import com.android.dazhihui.util.FileDownloader;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;

import java.io.File;

public class PDFView extends LinearLayout
        implements OnPageChangeListener, OnLoadCompleteListener {

    /**
     * Used to build the dialog, locate the cache directory, start the download and create the
     * scroll handle.
     */
    private Context context;

    private com.github.barteksc.pdfviewer.PDFView pdfView;

    private AsyncTask<Context, Long, FileDownloader.Result> loadTask;

    private PageLoadTip pageLoadTip;

    String pdfUrl;
    /**
     * Checked before pdfUrl in loadContent; a non-empty value is opened without touching the cache
     * or network.
     */
    String filePath;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.pdf_activity, this);
    }

    public void setPdfUrl(String url) {
        this.pdfUrl = url;
        // Each call reloads. A cache hit opens at once, while a miss starts a new dialog and
        // download task and replaces loadTask.
        loadContent();
    }

    private void loadContent() {
        // Views are looked up here rather than in the constructor, so they are resolved again each
        // time content loads.
        pdfView = (com.github.barteksc.pdfviewer.PDFView) findViewById(R.id.pdfview);
        pageLoadTip = (PageLoadTip) findViewById(R.id.pageLoadTip);

        if (filePath != null && !filePath.isEmpty()) {
            openPdf(filePath);
        } else if (pdfUrl != null && !pdfUrl.isEmpty()) {
            File file = ImageLoader.getDiskCacheDir(context, "BigFileCache");
            if (!file.exists()) {
                file.mkdirs();
            }
            // The hash of the URL names the cache file, so a repeated URL reuses the file found by
            // exists() below.
            String fileName = ImageLoader.ImageCache.hashKeyForDisk(pdfUrl);
            file = new File(file, fileName);
            if (file.exists()) {
                openPdf(file.getAbsolutePath());
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setCancelable(false);
                // The dialog must be showing before its window content is replaced with the
                // inflated layout below. With both cancel settings off, only the button closes it.
                final AlertDialog dialog = builder.show();
                View view = LayoutInflater.from(context).inflate(R.layout.pdf_load_layout,
                        null, false);
                View button = view.findViewById(R.id.button);
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Unlike the activity, this only dismisses the dialog and cancels the
                        // task. The surrounding view stays in place and no PDF is opened.
                        dialog.dismiss();
                        if (loadTask != null) {
                            loadTask.cancel(true);
                        }
                    }
                });
                final ProgressBar bar = (ProgressBar) view.findViewById(R.id.progressBar);
                final TextView info = (TextView) view.findViewById(R.id.info);
                dialog.setCanceledOnTouchOutside(false);
                dialog.getWindow().setContentView(view);

                loadTask = new AsyncTask<Context, Long, FileDownloader.Result>() {

                    private FileDownloader downloader;

                    @Override
                    protected FileDownloader.Result doInBackground(Context... contexts) {
                        downloader = new FileDownloader();
                        downloader.setProgressListener(new FileDownloader.ProgressListener() {
                            @Override
                            public void onProgress(long completeBytes, long allBytes) {
                                // progress values are published as (total, downloaded)
                                publishProgress(allBytes, completeBytes);
                            }
                        });
                        // contexts[0] is the context passed to execute below.
                        return downloader.download(contexts[0], pdfUrl);
                    }

                    @Override
                    protected void onProgressUpdate(Long... values) {
                        String str;
                        long allBytes = values[0];
                        long completeBytes = values[1];
                        // A zero total would divide by zero, so the bar is hidden and only a text
                        // status is shown.
                        if (allBytes != 0) {
                            // Example: 300 of 1500 bytes gives percent 20 and absolutebytes 146,
                            // shown as 1.46 KB, a total truncated to two decimals.
                            long percent = completeBytes * 100 / allBytes;
                            long absolutebytes = allBytes * 100 / 1024;
                            str = "已下载" + percent + "%  (共" + (absolutebytes / 100.0) + "KB)";
                            bar.setProgress((int) percent);
                            bar.setVisibility(View.VISIBLE);
                        } else {
                            bar.setVisibility(View.INVISIBLE);
                            str = "正在下载";
                        }
                        info.setText(str);
                    }

                    @Override
                    protected void onPostExecute(FileDownloader.Result result) {
                        // The error flag wins over success, so a result with both set shows the
                        // error tip instead of opening the file.
                        if (result.error) {
                            pageLoadTip.showError("文件加载失败!", null);
                        } else if (result.success) {
                            try {
                                dialog.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            openPdf(result.file.getAbsolutePath());
                        }
                    }

                    @Override
                    protected void onCancelled(FileDownloader.Result result) {
                        super.onCancelled(result);
                        // AsyncTask calls this instead of onPostExecute after cancel(true).
                        // downloader is null if doInBackground never ran.
                        if (downloader != null) {
                            downloader.cancel();
                        }
                    }
                }.execute(context);
            }
        }
    }

    private void openPdf(String path) {
        try {
            // Exceptions from building or loading the configuration are caught, so callers of
            // openPdf never see them.
            com.github.barteksc.pdfviewer.PDFView.Configurator configurator = pdfView.fromFile(new File(path));
            configurator.defaultPage(0);
            configurator.onPageChange(this);
            configurator.enableAnnotationRendering(true);
            configurator.onLoad(this);
            configurator.scrollHandle(new DefaultScrollHandle(context));
            configurator.load();
        } catch (Exception e) {

        }
    }

    @Override
    public void onPageChanged(int page, int pageCount) {

    }

    @Override
    public void loadComplete(int page) {

    }
}
