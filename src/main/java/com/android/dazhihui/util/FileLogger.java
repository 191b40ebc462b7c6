/*
 * Appends timestamped text to log files in a folder on external storage, and builds cache folder
 * paths for APK files. Each write first calls initLogFiles. That method sets up the folder and
 * file objects only once write-storage permission is granted and storage is mounted. Until then
 * storageAvailable stays false and writes return with no output. writeToFile picks its target file
 * from a flag, while logException and writeLoginMessage build the text it writes. Each write opens
 * its writer in append mode and closes it in the finally block.
 */
package com.android.dazhihui.util;

import android.os.Environment;
import android.text.format.DateFormat;

import com.android.dazhihui.DzhApplication;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

public class FileLogger {
	private static File errorLogFile = null;
	/**
	 * Set only when initLogFiles passes its extra config check; while it stays null, FLAG_LOGIN
	 * writes return early.
	 */
	private static File loginMsgFile = null;
	/**
	 * Assigned only inside initLogFiles after permission is granted, so it stays false until then.
	 */
	private static boolean    storageAvailable;
	private static File logDir = null;

	public static void logDisabled(String msg) {
	}

	/*检查存储权限并初始化日志目录和文件*/
	private static void initLogFiles() {

		// Once both are set, later calls skip the permission and mount checks. If permission is
		// granted but storage is not mounted, logDir stays null and the checks run again on the
		// next call.
		if (logDir != null && errorLogFile != null) {
			return;
		}
		boolean permission=PermissionRequester.hasPermissions(DzhApplication.getInstance().getApplicationContext(),new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"});

		if (permission) {
			storageAvailable = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
			if (storageAvailable) {
				String dir = getExternalLogDir();
				logDir = new File(dir);
				errorLogFile = new File(dir, "log_error.txt");

				// The login file is created only for this config value in test mode; everywhere
				// else loginMsgFile stays null.
				if (AppConfig.getFlag() == 8646 && AppConfig.isTestMode()) {
					loginMsgFile = new File(dir, "login_msg.txt");
				}

			}
		}
	}

	public static void writeLoginMessage(String msg) {
		StringBuilder sb = new StringBuilder();
		sb.append("\r\n");
		if (msg != null) {
			sb.append(msg).append("\r\n");
		}
		// Outside test mode nothing is written, even though the text was built.
		if (AppConfig.isTestMode()) {
			writeToFile(sb.toString(), FLAG_LOGIN);
		}
	}

	public static void writeLog(String msg) {
		BufferedWriter bufferedWriter = null;
		PrintWriter printWriter = null;
		try {
			initLogFiles();
			if (!storageAvailable) {//storage is unavailable
				return;
			}
			// Appends to the path held in logDir, using the same timestamp-then-message layout as
			// writeToFile but without its separator row.
			bufferedWriter = new BufferedWriter(new FileWriter(logDir, true));
			printWriter = new PrintWriter(bufferedWriter);
			printWriter.print(DateFormat.format("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis()) + "\n");
			printWriter.print(msg + "\n");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			IoUtils.closeQuietly(bufferedWriter);
			IoUtils.closeQuietly(printWriter);
		}
	}

	public static void logException(String text, Throwable exception) {
		// Layout is a newline, then the text line if present, then two blank lines, then the full
		// trace.
		StringBuilder content = new StringBuilder("\n");
		if (text != null) {
			content.append(text).append("\n");
		}
		if (exception != null) {
			content.append("\n\n").append(stackTraceToString(exception));
		}
		writeToFile(content.toString(), FLAG_LOG);
	}

	private static void writeToFile(String content, int flag) {
		BufferedWriter bufferedWriter = null;
		PrintWriter printWriter = null;

		try {
			initLogFiles();
			if (!storageAvailable) {
				return;
			}
			// FLAG_LOG targets errorLogFile, and FLAG_LOGIN targets loginMsgFile or returns when
			// it is unset. Any other value targets the path held in logDir.
			switch (flag) {
				case FLAG_LOG:
					bufferedWriter = new BufferedWriter(new FileWriter(errorLogFile, true));
					break;
				case FLAG_LOGIN:
					if (loginMsgFile == null) {
						return;
					}
					bufferedWriter = new BufferedWriter(new FileWriter(loginMsgFile, true));
					break;
				default:
					bufferedWriter = new BufferedWriter(new FileWriter(logDir, true));
					break;
			}
			printWriter = new PrintWriter(bufferedWriter);
			// Each entry starts with a row of asterisks and a timestamp line, so entries in the
			// appended file can be told apart.
			printWriter.print("************************************************\n");
			printWriter.print(DateFormat.format("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis()) + "\n");
			printWriter.print(content + "\n");
		} catch (FileNotFoundException e) {
			Functions.printException(e);
		} catch (IOException e) {
			Functions.printException(e);
		} finally {
			IoUtils.closeQuietly(bufferedWriter);
			IoUtils.closeQuietly(printWriter);
		}
	}

	public static String stackTraceToString(Throwable exception) {
		StringWriter stringWriter = new StringWriter();
		PrintWriter printWriter = new PrintWriter(stringWriter);
		exception.printStackTrace(printWriter);
		// After the full trace, each cause in the chain is printed again as its own trace,
		// starting from the direct cause.
		for (Throwable cause = exception.getCause(); cause != null; cause = cause.getCause()) {
			cause.printStackTrace(printWriter);
		}
		printWriter.close();
		return stringWriter.toString();
	}

	// 这个是生产这类文件的存放路径
	public static String getApkCacheDir() {
		// Builds the cache dir plus the directory name plus apk, one level at a time with mkdir.
		// The path is returned whether or not mkdir succeeded.
		String path = DzhApplication.getInstance().getCacheDir().getAbsolutePath();
		path += "/";
		path += AppConfig.getDirectoryName();
		File file = new File(path);
		if (!file.exists()) {
			file.mkdir();
		}
		path = file.getAbsolutePath();
		path += "/apk";
		file = new File(path);
		if (!file.exists()) {
			file.mkdir();
		}
		return path;
	}

	// 这个是生产这类文件的存放路径
	public static String getTestApkCacheDir() {
		// Same steps as getApkCacheDir, but the last folder is testapk.
		String path = DzhApplication.getInstance().getCacheDir().getAbsolutePath();
		path += "/";
		path += AppConfig.getDirectoryName();
		File file = new File(path);
		if (!file.exists()) {
			file.mkdir();
		}
		path = file.getAbsolutePath();
		path += "/testapk";
		file = new File(path);
		if (!file.exists()) {
			file.mkdir();
		}
		return path;
	}

	//这个是生产这类文件的存放路径  SD卡
	public static String getExternalLogDir() {
		// Only this top-level folder is created, and initLogFiles places its log files directly
		// inside it.
		String path = Environment.getExternalStorageDirectory().getAbsolutePath();
		path += "/";
		path += AppConfig.getDirectoryName();

		File file = new File(path);
		if (!file.exists()) {
			file.mkdir();
		}
		return path;
	}

	/**
	 * Flags for writeToFile. FLAG_LOG selects the error log and FLAG_LOGIN the login file; any
	 * other value selects logDir.
	 */
	public static final int FLAG_LOG = 1;
	public static final int FLAG_LOGIN = 2;
}
