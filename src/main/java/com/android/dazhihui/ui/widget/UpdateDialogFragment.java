/*
 * Shows the app-update dialog in one of two modes: with an update callback set, its button hands
 * control to that callback and the dialog can then show download progress, failure or completion;
 * without one, the button installs the package at apkPath. Setters such as setVersion,
 * setUpdateCallback, setApkPath and setUpdateContent must be called before the view is created,
 * because onCreateView runs initView and then bindState, which read them once. A forced update
 * hides the not-hint option, blocks cancel and exits the app on close or dismissal.
 */
package com.android.dazhihui.ui.widget;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.android.dazhihui.DispatchManager;
import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.R;
import com.android.dazhihui.push.AppContext;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.util.ApkUpdateManager;
import com.android.dazhihui.util.AppPreferences;
import com.android.dazhihui.util.FileProviderUtil;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;

/**
 * 升级弹窗
 * 
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class UpdateDialogFragment extends DialogFragment {

	private boolean forceUpdate;//是否强制升级
	private AppPreferences prefs;
	private ProgressBar progressBar;
	private CheckBox notHintCheck;
	private ImageView closeButton;
	private Button updateButton;
	private TextView questionView;
	private TextView tipView, sizeView;
    private TextView speedView;
    private LinearLayout hintLayout;
    private RelativeLayout progressLayout;
    private TextView percentView;
    private boolean installOnly;//是否只用安装apk
	private String apkPath;//安装包路径
	private TextView versionView;//版本号
    private TextView contentView;//升级内容
    private String updateContent;//升级内容文字
	private String versionTag;//版本号文字

	/**
	 * 升级按钮回调
	 */
	private UpdateCallback updateCallback;
	
	/**
	 * 弹窗取消回调
	 */
	private DismissCallback dismissCallback;

    /**
     * 取消回调
     */
    private UpdateCallback cancelCallback;

	/**
	 * Set by enableSizePrefetch; bindState fetches the package size only when this is set and an
	 * update callback exists.
	 */
	private boolean shouldPrefetchSize;
	/**
	 * Written by the size-fetching thread and read on the UI thread to build the traffic tip.
	 */
	String sizeText = "";
	URL downloadUrl = null;

    /**
     * 设置是否获取包大小
     */
	public void enableSizePrefetch() {
		shouldPrefetchSize = true;
	}
	
	private void fetchPackageSize () {
		// The fetch is skipped only when a network is available and it is Wi-Fi; with no network
		// reported it still starts.
		if ( NetworkManager.getInstance().isNetworkAvailable() ) {
			if (NetworkManager.getInstance().getNetworkType() == NetworkManager.NetworkType.NETWORK_WIFI)
				return;
		}
		try {
			downloadUrl = new URL(DispatchManager.getInstance().getDownloadUrl());
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		//开始获取大小
		Thread mthread = new Thread() {
			@Override
			public void run() {
				HttpURLConnection conn;
				try {
					conn = (HttpURLConnection) downloadUrl.openConnection();
					int lenght = conn.getContentLength();
					// Stores the raw byte length in ApkUpdateManager; getContentLength returns -1
					// when the length is unknown.
					ApkUpdateManager.getInstance().expectedSize = lenght;
					// Converts bytes to megabytes with one decimal using rounding mode 4,
					// ROUND_HALF_UP, e.g. 5,400,000 bytes gives 5.1.
					BigDecimal divide = new BigDecimal(lenght).divide(new BigDecimal(1024 * 1024), 1, 4);
					conn.disconnect();
					sizeText = divide.toString() + "M";
					//刷新界面上的包大小
					if (getActivity() != null && !getActivity().isFinishing()) {
						getActivity().runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								tipView.setText("当前为非wifi环境，升级将消耗"+sizeText+"流量！");
							}
						});
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
        };
        mthread.start();
    }

    public void onPrefetchComplete() {

    }

	/**
	 * 根据控制变量和点击回调显示状态
	 */
	private void bindState() {
		questionView.setGravity(Gravity.CENTER);
		if(!TextUtils.isEmpty(versionTag)) {
		    versionView.setText(versionTag);
        }
        if(!TextUtils.isEmpty(updateContent)){
			contentView.setText(updateContent);
		}
		// With an update callback, the install listener set in initView is replaced, so bindState
		// must run after initView; without one, the button keeps installing apkPath and the tip
		// follows the UPDATE_WIFI preference.
		if (updateCallback != null) {
			if (shouldPrefetchSize) {
				fetchPackageSize();
			} else {
				tipView.setVisibility(View.GONE);
			}
			updateButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					updateCallback.onUpdate();
				}
			});
			updateButton.setText("立即升级");
		} else {
			boolean isWifiUpdate = prefs.getBoolean("UPDATE_WIFI", false);
			if (isWifiUpdate) {
				tipView.setText("已在WI-FI下为您准备好新版的安装包");
			} else {
				tipView.setText("安装包已下载好，可直接升级覆盖");
			}
			updateButton.setText("现在安装");
		}

        // Forced or install-only dialogs cannot be cancelled and hide the not-hint row; a forced
        // one also makes the close button exit the app instead of dismissing.
        if (forceUpdate||installOnly) {
            setCancelable(false);
            hintLayout.setVisibility(View.GONE);
            if (forceUpdate) {
                closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DzhApplication.getInstance().exitApp();
                    }
                });
            }
        }
	}

	private void initView(View view) {
		prefs = AppPreferences.getInstance(getActivity());
		progressBar = (ProgressBar) view.findViewById(R.id.Pb);
		notHintCheck = (CheckBox) view.findViewById(R.id.cbUpdate);
		closeButton = (ImageView) view.findViewById(R.id.btnCancel);
		updateButton = (Button) view.findViewById(R.id.btnUpdate);
		tipView = (TextView) view.findViewById(R.id.tvTip);
		sizeView = (TextView) view.findViewById(R.id.tvSize);
		speedView = (TextView) view.findViewById(R.id.tvSpeed);
		versionView = (TextView)view.findViewById(R.id.tvVersion);
		percentView = (TextView) view.findViewById(R.id.tvPercent);
		contentView =(TextView) view.findViewById(R.id.tvUpdateContent);
		hintLayout = (LinearLayout) view.findViewById(R.id.layHint);
		progressLayout = (RelativeLayout) view.findViewById(R.id.relPb);
		questionView = (TextView) view.findViewById(R.id.question_tv);
		questionView.setText(Html.fromHtml("升级碰到问题，<font color='#3572f1'>点击这里</font>"));
		questionView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
    			// Tapping the question line opens the download URL through an ACTION_VIEW intent.
    			Uri uri = Uri.parse(DispatchManager.getInstance().getDownloadUrl());
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});
		closeButton.setOnClickListener(v -> dismiss());
		updateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
        		// Installs the file at apkPath, then dismisses; bindState replaces this listener
        		// when an update callback is set.
        		FileProviderUtil.installApk(new File(apkPath), DzhApplication.getInstance());
				dismiss();
			}
		});
		// Checking stores the current versionTag under UPDATE_NOT_HINT, and unchecking stores an
		// empty string.
		notHintCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					prefs.putString("UPDATE_NOT_HINT", versionTag);
				} else {
					prefs.putString("UPDATE_NOT_HINT", "");
				}
			}
		});
	}

	/**
     * 获取进度条
     */
	public ProgressBar getProgressBar() {
		return progressBar;
	}

	/**
	 * 标记为只安装，隐藏提示并禁止取消
	 */
	public void markInstallOnly() {
		installOnly = true;
	}
	
	/**
	 * 设置安装包路径
	 */
	public void setApkPath(String apkPath) {
		this.apkPath = apkPath;
	}

    /**
     * 升级内容
     */
    public void setUpdateContent(String content) {
        updateContent = content;
    }
    
  @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The window is made titleless and transparent before inflating; then initView binds the
		// views and bindState applies the settings, which needs those views bound first.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    View view = inflater.inflate(R.layout.update_dialog, null);
		initView(view);
		bindState();
		return view;
	}


	@Override
	public void onDismiss(DialogInterface dialog) {
		// Runs on every dismissal, including the one after an install tap or a close tap, so the
		// cancel callback's onUpdate fires then too; a forced update then exits the app.
		if (cancelCallback != null) {
			cancelCallback.onUpdate();
		}
		if (dismissCallback != null) {
			dismissCallback.onDismissed();
		}
		if (forceUpdate) {
			DzhApplication.getInstance().exitApp();
		}
		super.onDismiss(dialog);
	}

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null) {
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            // Sizes the dialog to 80% of the screen width, e.g. 864 px on a 1080 px screen, with
            // the height wrapping the content.
            getDialog().getWindow().setLayout((int) (dm.widthPixels * 0.8), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

	public void show() {
		// Shows only on a live current activity, through its support fragment manager with an
		// empty tag.
		BaseActivity activity = AppContext.getInstance().getCurrentActivity();
		if (activity == null || activity.isFinishing()) return;
		super.show(activity.getSupportFragmentManager(), "");
	}

    public void setCancelCallback(UpdateCallback cancelCallback) {
        this.cancelCallback = cancelCallback;
    }

    /**
	 * 设置弹窗点击按钮文本
	 */
	public void setButtonText(String text) {
		// updateButton exists only after onCreateView, so call this only after the view is
		// created.
		updateButton.setText(text);
	}
	
	/**
	 * 设置弹窗取消回调
	 */
	public void setDismissCallback(DismissCallback dismissCallback) {
		this.dismissCallback = dismissCallback;
	}

	/**
	 * 设置版本号和强制升级
	 * @param version 版本号
	 * @param forceUpdate 是否强制升级
	 */
	public void setVersion(String version, boolean forceUpdate) {
		versionTag = version;
		this.forceUpdate = forceUpdate;
	}

	/**
	 * 升级按钮回调
	 */
	public void setUpdateCallback(UpdateCallback updateCallback) {
		this.updateCallback = updateCallback;
	}
	
	/**
	 * Takes current and total in bytes, with total -1 meaning unknown; speed below 1024 is
	 * labelled KB/s. It hides the button, hint and tip and shows the progress area.
	 */
	public void updateProgress(int current, int total, int speed) {
		progressLayout.setVisibility(View.VISIBLE);
		updateButton.setVisibility(View.GONE);
		hintLayout.setVisibility(View.GONE);
		tipView.setVisibility(View.GONE);
		questionView.setGravity(Gravity.RIGHT);
		float currentMB = Float.valueOf("" + current);
		float totalMB = Float.valueOf("" + total);
		currentMB = currentMB / 1024;
		currentMB = currentMB / 1024;
		String speedText, CurrentText, TotalText;
		String currentDan, totalDan;
		// Below 1 MB the downloaded amount is shown in KB, e.g. 524,288 bytes gives 512KB;
		// otherwise it is shown in MB.
		if (currentMB < 1) {
			currentDan = "KB";
			currentMB = currentMB * 1024;
		} else {
			currentDan = "MB";
		}
		if (speed < 1024) {
			speedText = formatSize(speed) + "KB/s";
		} else {
			// Integer division drops the remainder, e.g. 1,536 shows as 1MB/s.
			speed = speed / 1024;
			speedText = formatSize(speed) + "MB/s";
		}
		if (totalMB == -1) {
			CurrentText = formatSize(currentMB) + "" + currentDan;
			TotalText = "未知大小";
			sizeView.setText(CurrentText + "/" + TotalText);
		} else {
			// The percent uses totalMB while it still holds bytes, e.g. 2,621,440 of 10,485,760
			// gives 25; the conversion to MB happens afterwards.
			int percent = (int) (current / totalMB * 100);
			progressBar.setProgress(percent);
			percentView.setText(percent + "%");
			CurrentText = formatSize(currentMB) + "" + currentDan;
			totalMB = totalMB / 1024 / 1024;
			totalDan = "MB";
			TotalText = formatSize(totalMB) + "" + totalDan;
			sizeView.setText(CurrentText + "/" + TotalText);
		}
		speedView.setText(speedText);
	}

	/**
	 * 下载完成：进度停在 100%，随后由下载器拉起安装。
	 */
	public void onDownloadComplete() {
		// Guarded so that a call before the view exists does nothing.
		if (progressBar != null) {
			progressBar.setProgress(100);
			percentView.setText("100%");
		}
	}

	/**
	 * 下载出错：收起进度，重新显示升级按钮，再点即重新下载。
	 */
	public void onDownloadFailed() {
		// Restores the button and tip but leaves the hint row hidden; the button keeps its
		// listener, so the next tap calls the update callback again.
		if (progressLayout != null) {
			progressLayout.setVisibility(View.GONE);
			updateButton.setVisibility(View.VISIBLE);
			tipView.setVisibility(View.VISIBLE);
			tipView.setText("下载失败，请检查网络后重试");
		}
	}

    /**
     * 保留一位小数
     * @param value
     * @return
     */
	private String formatSize(float value) {
		// Formats to one decimal and drops a trailing ".0", e.g. 5.0 gives "5" and 5.25 gives
		// "5.2" under DecimalFormat's half-even rounding.
		String result = new DecimalFormat(".0").format(value);
		if (result.endsWith(".0")) return result.replace(".0", "");
		return result;
	}
	
	/**
	 * Called by the update button when set through setUpdateCallback, and by onDismiss when set
	 * through setCancelCallback.
	 */
	public interface UpdateCallback {
		void onUpdate();
	}
	
	public interface DismissCallback {
		void onDismissed();
	}
}
