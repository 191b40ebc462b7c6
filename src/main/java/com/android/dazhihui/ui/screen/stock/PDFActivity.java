/*
 * Displays a PDF from a local path or a URL given in the launching intent. A URL is first looked
 * up as a hashed file name in the BigFileCache disk directory. On a miss, a progress dialog stays
 * up while an AsyncTask downloads the file, reports byte progress on the UI thread and hands the
 * finished file to openPdf. openPdf is the one place a file reaches the viewer.
 */
package com.android.dazhihui.ui.screen.stock;

import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.widget.PageLoadTip;
import com.android.dazhihui.ui.widget.avatar.ImageLoader;
import com.android.dazhihui.util.FileDownloader;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;

import java.io.File;

public class PDFActivity extends BaseActivity
		implements OnPageChangeListener, OnLoadCompleteListener {

	private com.github.barteksc.pdfviewer.PDFView pdfView;

	private AsyncTask<Context, Long, FileDownloader.Result> loadTask;

	private PageLoadTip pageLoadTip;

	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(R.layout.pdf_activity);

		Bundle pData = getIntent().getExtras();
		String filePath = pData.getString("PDF_FILE", "");
		final String pdfUrl = pData.getString("PDF_URL", "");

		pdfView = (com.github.barteksc.pdfviewer.PDFView) findViewById(R.id.pdfview);
		pageLoadTip = (PageLoadTip) findViewById(R.id.pageLoadTip);

		// A local path wins over the URL; with neither set, nothing is loaded.
		if (filePath != null && !filePath.isEmpty()) {
			openPdf(filePath);
		} else if (pdfUrl != null && !pdfUrl.isEmpty()) {
			File file = ImageLoader.getDiskCacheDir(this, "BigFileCache");
			if (!file.exists()) {
				file.mkdirs();
			}
			// Hashing the URL gives a stable file name, so the same URL maps to the same cache
			// file on every launch.
			String fileName = ImageLoader.ImageCache.hashKeyForDisk(pdfUrl);
			file = new File(file, fileName);
			if (file.exists()) {
				openPdf(file.getAbsolutePath());
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setCancelable(false);
				// The dialog is shown before its window content is replaced with the inflated
				// layout further down. The two cancel settings leave the button as the only way to
				// close it.
				final AlertDialog dialog = builder.show();
				View view = LayoutInflater.from(this).inflate(R.layout.pdf_load_layout,
						null, false);
				View button = view.findViewById(R.id.button);
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						if (loadTask != null) {
							// cancel(true) interrupts the worker, and AsyncTask then calls
							// onCancelled instead of onPostExecute, so no PDF is opened after the
							// activity finishes.
							loadTask.cancel(true);
						}
						finish();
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
						return downloader.download(contexts[0], pdfUrl);
					}

					@Override
					protected void onProgressUpdate(Long... values) {
						String str;
						long allBytes = values[0];
						long completeBytes = values[1];
						// A zero total would divide by zero, so only a text status is shown and
						// the bar is hidden.
						if (allBytes != 0) {
							// Example: 512000 of 1024000 bytes gives percent 50 and absolutebytes
							// 100000, shown as 1000.0 KB. Multiplying by 100 and then dividing by
							// 100.0 keeps two truncated decimals of the KB total.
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
					protected void onCancelled(FileDownloader.Result result) {
						super.onCancelled(result);
						// downloader is only set once doInBackground has started, hence the null
						// check before telling it to stop.
						if (downloader != null) {
							downloader.cancel();
						}
					}

					@Override
					protected void onPostExecute(FileDownloader.Result result) {
						// The error flag is tested before success, so a result with both set shows
						// the error tip.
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
				}.execute(this);
			}
		}
	}

	private void openPdf(String path) {
		try {
			// Any exception from building or loading the configuration is caught here, so neither
			// init nor onPostExecute sees it.
			com.github.barteksc.pdfviewer.PDFView.Configurator configurator = pdfView.fromFile(new File(path));
			configurator.defaultPage(0);
			configurator.onPageChange(this);
			configurator.enableAnnotationRendering(true);
			configurator.onLoad(this);
			configurator.scrollHandle(new com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle(this));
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
