/*
 * Requests a set of Android permissions for an activity or support fragment and reports the
 * outcome through PermissionCallback. requestPermissions sends ordinary missing permissions
 * through the runtime permission request. Missing overlay or write-settings access instead opens
 * that system settings screen. The host must forward onRequestPermissionsResult, onActivityResult
 * and onResume. These re-read the current grant state instead of trusting the result arrays, and
 * can chain from the overlay screen to the write-settings screen. Pending, denied and
 * waitingForSettingsReturn flags carry state between these calls.
 */
package com.android.dazhihui.util;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.widget.ConfirmDialog;

import java.util.ArrayList;
import java.util.List;

public class PermissionRequester {
	private Activity activity;
	private Fragment fragment;
	private androidx.fragment.app.Fragment supportFragment;
	private PermissionCallback callback;
	private String[] permissions;
	/**
	 * Request codes the host must pass back unchanged, since onRequestPermissionsResult and
	 * onActivityResult branch on them.
	 */
	public int settingsRequestCode = 201;
	public int requestCode = 202;
	public int writeSettingsRequestCode = 203;
	public int overlayRequestCode = 204;
	/**
	 * collectDeniedPermissions sets these to true when that special permission is missing. This
	 * class never sets them back to false, so later checks still see them after access is granted.
	 */
	private boolean writeSettingsDenied;
	private boolean overlayDenied;
	/**
	 * Record which settings screen was opened last. requestPermissions clears both, and
	 * checkPermissionRunnable reads them to decide which result to report.
	 */
	private boolean writeSettingsPending = false;
	private boolean overlayPending = false;
	/**
	 * onActivityResult sets this when a settings screen returns with result code 0; onResume then
	 * schedules checkPermissionRunnable.
	 */
	private boolean waitingForSettingsReturn = false;
	private Handler handler = new Handler();
	private DialogFragment rationaleDialog;
	/**
	 * Runs one second after resume to re-read the grants the user may have changed in settings.
	 * The write-settings round is checked before the overlay round. If only write-settings is
	 * still missing after the overlay screen, that screen opens next instead of reporting denial.
	 */
	private Runnable checkPermissionRunnable = new Runnable() {
		@Override
		public void run() {
			if (isWriteSettingsPending()) {
				List<String> deniedPermissions = findDeniedPermissions();
				if (deniedPermissions == null || deniedPermissions.size() == 0) {
					callback.onGranted(true, writeSettingsRequestCode);
				} else {
					callback.onDenied(deniedPermissions);
				}
			} else if (isOverlayPending()) {
				List<String> deniedPermissions = findDeniedPermissions();
				if (deniedPermissions == null || deniedPermissions.size() == 0) {
					callback.onGranted(true, overlayRequestCode);
				} else if (deniedPermissions.size() == 1 && "android.permission.WRITE_SETTINGS"
						.equals(deniedPermissions.get(0))) {
					requestWriteSettingsPermission();
				} else {
					callback.onDenied(deniedPermissions);
				}
			}
		}
	};

	public boolean isOverlayPending() {
		return overlayPending;
	}

	public boolean isWriteSettingsPending() {
		return writeSettingsPending;
	}

	/**
	 * The requestCode passed to onGranted tells which path finished: requestCode,
	 * settingsRequestCode, writeSettingsRequestCode or overlayRequestCode.
	 */
	public interface PermissionCallback {
		void onGranted(boolean justAcquired, int requestCode);

		void onDenied(List<String> deniedPermissions);
	}

	public PermissionRequester(Activity activity, String[] permissions,
			PermissionCallback callback) {
		this.activity = activity;
		this.permissions = permissions;
		this.callback = callback;
	}

	public PermissionRequester(androidx.fragment.app.Fragment
			supportFragment,
			String[] permissions, PermissionCallback callback) {
		this.supportFragment = supportFragment;
		// The activity is read once here, and every later check, intent and dialog uses it.
		this.activity = supportFragment.getActivity();
		this.permissions = permissions;
		this.callback = callback;
	}

	/**
	 * Returns an empty list, not null, when nothing is missing. Special permissions are checked
	 * through Settings only on API 23 and up. Other entries count as missing when
	 * checkSelfPermission returns -1, and null entries are skipped.
	 */
	private List<String> collectDeniedPermissions() {
		ArrayList<String> arrayList = new ArrayList<>();
		if (this.permissions != null) {
			for (int i = 0; i < this.permissions.length; i++) {
				String str = this.permissions[i];
				if ("android.permission.SYSTEM_ALERT_WINDOW".equals(str)) {
					if (Build.VERSION.SDK_INT >= 23 && !Settings
							.canDrawOverlays(this.activity)) {
						arrayList.add(str);
						this.overlayDenied = true;
					}
				} else if ("android.permission.WRITE_SETTINGS".equals(str)) {
					if (Build.VERSION.SDK_INT >= 23 && !Settings.System
							.canWrite(this.activity)) {
						arrayList.add(str);
						this.writeSettingsDenied = true;
					}
				} else {
					if (str != null && ContextCompat.checkSelfPermission(this.activity, str) == -1) {
						arrayList.add(str);
					}
				}
			}
		}
		return arrayList;
	}

	/**
	 * Returns null below API 23 or when nothing is denied, so every caller tests for both null and
	 * empty.
	 */
	private List<String> findDeniedPermissions() {
		if (Build.VERSION.SDK_INT >= 23) {
			List<String> collectDeniedPermissions = collectDeniedPermissions();
			if (collectDeniedPermissions.size() > 0) {
				return collectDeniedPermissions;
			}
		}
		return null;
	}

	/**
	 * Static check that touches no fields. Returns true below API 23, for a null or empty array,
	 * or when every entry is granted; null entries count as granted.
	 */
	public static boolean hasPermissions(Context context, String[] permissions) {
		boolean granted = true;
		if (Build.VERSION.SDK_INT >= 23 && permissions != null && permissions.length
				> 0) {
			ArrayList arrayList = new ArrayList();
			for (int i = 0; i < permissions.length; i++) {
				String str = permissions[i];
				if ("android.permission.SYSTEM_ALERT_WINDOW".equals(str)) {
					if (!Settings.canDrawOverlays(context)) {
						arrayList.add(str);
					}
				} else if ("android.permission.WRITE_SETTINGS".equals(str)) {
					if (!Settings.System.canWrite(context)) {
						arrayList.add(str);
					}
				} else {
					// Here any result other than 0, the granted value, counts as missing.
					if (str != null && PermissionChecker.checkSelfPermission(context, str) != 0) {
						arrayList.add(str);
					}
				}
			}
			if (arrayList.size() != 0) {
				granted = false;
			}
			return granted;
		} else {
			return true;
		}
	}

	public void requestPermissions() {
		int i = 0;
		// Cleared first so flags left from an earlier settings round do not steer this one.
		this.writeSettingsPending = false;
		this.overlayPending = false;
		// An old target SDK, an old platform or an empty request each count as granted at once.
		if (this.activity.getApplicationInfo().targetSdkVersion < 23 || Build
				.VERSION.SDK_INT < 23 || this.permissions == null || this
				.permissions.length <= 0) {
			this.callback.onGranted(true, this.requestCode);
			return;
		}
		List<String> requestPermissionNames = collectDeniedPermissions();
		if (requestPermissionNames.size() > 0) {
			String[] strings = new String[requestPermissionNames.size()];
			requestPermissionNames.toArray(strings);
			// Example: with exactly SYSTEM_ALERT_WINDOW and WRITE_SETTINGS missing, the overlay
			// screen opens first. The write-settings screen follows from onActivityResult or
			// checkPermissionRunnable once only it remains.
			if (requestPermissionNames.size() == 2 && requestPermissionNames
					.contains("android.permission.SYSTEM_ALERT_WINDOW") &&
					requestPermissionNames.contains("android.permission" +
							".WRITE_SETTINGS")) {
				requestOverlayPermission();
			} else if (this.overlayDenied && requestPermissionNames.size() ==
					1 && "android.permission.SYSTEM_ALERT_WINDOW".equals(
					requestPermissionNames.get(0))) {
				requestOverlayPermission();
			} else if (this.writeSettingsDenied && requestPermissionNames
					.size() == 1 && "android.permission.WRITE_SETTINGS".equals
					(requestPermissionNames.get(0))) {
				requestWriteSettingsPermission();
			} else {
				// Any other mix, such as CAMERA plus WRITE_SETTINGS, goes out as one runtime
				// request with every missing name, special ones included.
				i = 1;
			}
			if (i != 0) {
				// The request goes through the fragment when there is one, so the result reaches
				// that fragment's onRequestPermissionsResult.
				if (this.fragment != null) {
					this.fragment.requestPermissions(strings, this.requestCode);
					return;
				} else if (this.supportFragment != null) {
					this.supportFragment.requestPermissions(strings, this
							.requestCode);
					return;
				} else {
					ActivityCompat.requestPermissions(this.activity, strings, this.requestCode);
					return;
				}
			}
			return;
		}
		// Nothing is missing, so this is reported as granted with no dialog shown.
		this.callback.onGranted(true, this.requestCode);
	}

	private void requestOverlayPermission() {
		if (Build.VERSION.SDK_INT >= 23) {
			// Pending is set even when overlay access is already granted. In that case no screen
			// opens, and this path delivers no result.
			this.overlayPending = true;
			if (!Settings.canDrawOverlays(this.activity)) {
				Intent intent = new Intent("android.settings.action" +
						".MANAGE_OVERLAY_PERMISSION", Uri.parse("package:" +
						this.activity.getPackageName()));
				intent.addFlags(268435456);
				if (this.fragment != null) {
					this.fragment.startActivityForResult(intent, this
							.overlayRequestCode);
				} else if (this.supportFragment != null) {
					this.supportFragment.startActivityForResult(intent, this
							.overlayRequestCode);
				} else {
					this.activity.startActivityForResult(intent, this
							.overlayRequestCode);
				}
			}
		}
	}

	private void requestWriteSettingsPermission() {
		if (Build.VERSION.SDK_INT >= 23) {
			// As with the overlay path, the flag is set before the grant check.
			this.writeSettingsPending = true;
			if (!Settings.System.canWrite(this.activity)) {
				Intent intent = new Intent("android.settings.action" +
						".MANAGE_WRITE_SETTINGS", Uri.parse("package:" + this
						.activity.getPackageName()));
				intent.addFlags(268435456);
				if (this.fragment != null) {
					this.fragment.startActivityForResult(intent, this
							.writeSettingsRequestCode);
				} else if (this.supportFragment != null) {
					this.supportFragment.startActivityForResult(intent, this
							.writeSettingsRequestCode);
				} else {
					this.activity.startActivityForResult(intent, this
							.writeSettingsRequestCode);
				}
			}
		}
	}

	private static String getAppName(Context context) {
		return context.getResources().getString(R.string.app_name);
	}

	/**
	 * Maps each name to a display label, drops repeated labels, and joins them with commas and 和
	 * before the last. Example: CAMERA, RECORD_AUDIO, CAMERA, READ_CONTACTS give 相机,麦克风和通讯录.
	 * Unknown names map to an empty label, which is kept once.
	 */
	public static String joinPermissionNames(List<String> list) {
		StringBuilder stringBuilder = new StringBuilder();
		int size = list.size();
		List arrayList = new ArrayList();
		for (int i = 0; i < size; i++) {
			String permissionGroupLabel = getPermissionGroupLabel(list.get(i));
			if (!arrayList.contains(permissionGroupLabel)) {
				arrayList.add(permissionGroupLabel);
			}
		}
		size = arrayList.size();
		for (int i2 = 0; i2 < size; i2++) {
			stringBuilder.append((String) arrayList.get(i2));
			if (i2 < size - 2) {
				stringBuilder.append(",");
			} else if (i2 == size - 2) {
				stringBuilder.append("和");
			}
		}
		return stringBuilder.toString();
	}

	public DialogFragment createRationaleDialog(List<String>
			list) {
		return createRationaleDialog(list, false);
	}

	/**
	 * When cancelOnly is false, the negative button is "退出" and finishes the activity. When
	 * cancelOnly is true, it is "取消" and only closes the dialog.
	 */
	public ConfirmDialog createRationaleDialog(List<String> list, final
	boolean cancelOnly) {
		// The dialog is shown immediately and kept in rationaleDialog, so onResume can close it
		// when the user returns from settings.
		String joinPermissionNames = joinPermissionNames( list);
		final ConfirmDialog confirmDialog = new ConfirmDialog();
		confirmDialog.setTitle("缺少必要的权限");
		confirmDialog.setContentText(getAppName(this.activity) + String.format(
				"app缺少必要的权限," +
						"无法正常运行,请在设置-应用-权限-" +
						"中，允许使用%s权限", joinPermissionNames));
		confirmDialog.setConfirmButton("去设置", new ConfirmDialog
				.ConfirmListener() {
			@Override
			public void onListener() {
				confirmDialog.dismiss();
				// Opens the app's detail settings page with settingsRequestCode, and the outcome
				// arrives in onActivityResult.
				openAppSettings();
			}
		});
		confirmDialog.setCancelButton(cancelOnly ? "取消" : "退出", new
				ConfirmDialog.ConfirmListener() {
			@Override
			public void onListener() {
				confirmDialog.dismiss();
				if (!cancelOnly) {
					activity.finish();
				}
			}
		});
		this.rationaleDialog = confirmDialog;
		confirmDialog.showIn(this.activity);
		// Made non-cancelable after showing, so only the two buttons close it.
		confirmDialog.setCancelable(false);
		return confirmDialog;
	}

	/**
	 * Both group names and single permission names map to a label; null and unlisted names give an
	 * empty string.
	 */
	private static String getPermissionGroupLabel(String permission) {
		if (permission == null) {
			return "";
		}
		switch (permission) {
			case "android.permission-group.CAMERA":
			case "android.permission.CAMERA":
				return "相机";
			case "android.permission-group.PHONE":
				return "电话";
			case "android.permission-group.LOCATION":
			case "android.permission.ACCESS_COARSE_LOCATION":
			case "android.permission.ACCESS_FINE_LOCATION":
				return "位置";
			case "android.permission-group.SMS":
			case "android.permission.RECEIVE_SMS":
			case "android.permission.SEND_SMS":
			case "android.permission.READ_SMS":
				return "短信";
			case "android.permission-group.CONTACTS":
			case "android.permission.READ_CONTACTS":
			case "android.permission.WRITE_CONTACTS":
				return "通讯录";
			case "android.permission-group.MICROPHONE":
			case "android.permission.RECORD_AUDIO":
				return "麦克风";
			case "android.permission-group.STORAGE":
			case "android.permission.READ_EXTERNAL_STORAGE":
			case "android.permission.WRITE_EXTERNAL_STORAGE":
				return "存储空间";
			case "android.permission.READ_PHONE_STATE":
				return "获取手机信息";
			case "android.permission.CALL_PHONE":
				return "拨打电话";
			case "android.permission.WRITE_SETTINGS":
				return "系统设置";
			case "android.permission.SYSTEM_ALERT_WINDOW":
				return "系统弹框";
		}
		return "";
	}

	/**
	 * Call this from the host's onResume. It acts only after a settings screen returned with
	 * result code 0. It then closes a showing rationale dialog and reposts the check, removing any
	 * earlier post so the check runs once.
	 */
	public void onResume() {
		if (this.waitingForSettingsReturn) {
			if (!(this.rationaleDialog == null || this.rationaleDialog
					.getDialog() == null || !this.rationaleDialog.getDialog()
					.isShowing())) {
				this.rationaleDialog.dismiss();
			}
			this.waitingForSettingsReturn = false;
			this.handler.removeCallbacks(this.checkPermissionRunnable);
			this.handler.postDelayed(this.checkPermissionRunnable, 1000);
		}
	}

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// If both arrays are empty the call is ignored. The grant array itself is never read,
		// because the state is re-queried below.
		if (permissions.length != 0 || grantResults.length != 0) {
			if (this.callback == null) {
				return;
			}
			if (requestCode == this.requestCode) {
				// Same chain as requestPermissions: both special permissions open the overlay
				// screen, and a lone special permission opens its own screen. Anything else is
				// reported as denied.
				List<String> list = findDeniedPermissions();
				if (list == null || list.size() == 0) {
					this.callback.onGranted(true, requestCode);
				} else if (list.size() == 2 && list.contains
						("android.permission.SYSTEM_ALERT_WINDOW") && list
						.contains("android.permission.WRITE_SETTINGS")) {
					requestOverlayPermission();
				} else if (this.overlayDenied && list.size() == 1 &&
						"android.permission.SYSTEM_ALERT_WINDOW".equals(list
						.get(0))) {
					requestOverlayPermission();
				} else if (this.writeSettingsDenied && list.size() == 1 &&
						"android.permission.WRITE_SETTINGS".equals(list.get(0))) {
					requestWriteSettingsPermission();
				} else {
					this.callback.onDenied(list);
				}
			} else if (requestCode == this.writeSettingsRequestCode) {
				List<String> list = findDeniedPermissions();
				if (list == null || list.size() == 0) {
					this.callback.onGranted(true, requestCode);
				} else {
					this.callback.onDenied(list);
				}
			} else if (requestCode == this.overlayRequestCode) {
				List<String> list = findDeniedPermissions();
				if (list == null || list.size() == 0) {
					this.callback.onGranted(true, requestCode);
				} else {
					this.callback.onDenied(list);
				}
			}
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Without a callback nothing is reported, and waitingForSettingsReturn is left as it was.
		if (this.callback == null) {
			return;
		}
		this.waitingForSettingsReturn = false;
		if (requestCode == this.settingsRequestCode) {
			List<String> list = findDeniedPermissions();
			if (list == null || list.size() == 0) {
				this.callback.onGranted(true, requestCode);
			} else if (list.size() == 2 && list.contains("android.permission" +
					".SYSTEM_ALERT_WINDOW") && list.contains("android.permission" +
					".WRITE_SETTINGS")) {
				requestOverlayPermission();
			} else if (this.overlayDenied && list.size() == 1 &&
					"android.permission.SYSTEM_ALERT_WINDOW".equals(list.get
							(0))) {
				requestOverlayPermission();
			} else if (this.writeSettingsDenied && list.size() == 1 &&
					"android.permission.WRITE_SETTINGS".equals(list.get(0))) {
				requestWriteSettingsPermission();
			} else {
				this.callback.onDenied(list);
			}
		} else if (requestCode == this.writeSettingsRequestCode) {
			// With result code 0 nothing is reported now. waitingForSettingsReturn makes onResume
			// run checkPermissionRunnable to read the state later.
			if (resultCode == 0) {
				this.waitingForSettingsReturn = true;
				return;
			}
			List<String> list = findDeniedPermissions();
			if (list == null || list.size() == 0) {
				this.callback.onGranted(true, requestCode);
			} else {
				this.callback.onDenied(list);
			}
		} else if (requestCode == this.overlayRequestCode) {
			if (resultCode == 0) {
				this.waitingForSettingsReturn = true;
				return;
			}
			List<String> list = findDeniedPermissions();
			if (list == null || list.size() == 0) {
				this.callback.onGranted(true, requestCode);
			} else if (list.size() == 1 && "android.permission.WRITE_SETTINGS".equals(list.get(0))) {
				requestWriteSettingsPermission();
			} else {
				this.callback.onDenied(list);
			}
		}
	}

	/**
	 * Started from the plain fragment when set, otherwise from the activity. So with a support
	 * fragment host, the result reaches the activity's onActivityResult.
	 */
	private void openAppSettings() {
		Intent intent = new Intent();
		intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
		intent.setData(Uri.fromParts("package", this.activity.getPackageName
				(), (String) null));
		if (this.fragment != null) {
			this.fragment.startActivityForResult(intent, this.settingsRequestCode);
		} else {
			this.activity.startActivityForResult(intent, this.settingsRequestCode);
		}
	}
}
