/*
 * Tracks how long the trade session has gone without activity. resume() stamps the last-active
 * time and, when UserSession.onlineMinutes is nonzero, starts a thread that runs this object's
 * once-per-second polling loop. When the elapsed whole minutes exceed the limit, the loop logs
 * out, informs TradeManager and both listeners, and marks the session timed out. It then opens
 * TipActivity at once if the app is in the foreground; otherwise a later checkTimeout call opens
 * it. The polling thread writes the singleton's flags and callers read them, and the TipActivity
 * launch is posted to the application's main handler.
 */
package com.android.dazhihui.trade.protocol;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.push.AppContext;
import com.android.dazhihui.database.UserSession;
import com.android.dazhihui.trade.core.TradeManager;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.stock.TipActivity;
import com.android.dazhihui.util.Functions;

import java.util.List;

/**
 * 后台计时器。
 */
public class BackgroundTimer implements Runnable {
	/**
	 * Always the application context, which outlives any activity; goToTipActivity casts it to
	 * DzhApplication.
	 */
	private final Context context;
	private boolean running = false;
	/**
	 * Wall-clock milliseconds of the last resume(); the polling loop measures inactivity from this
	 * value.
	 */
	private long lastActiveTime;
	private boolean inBackground = false;
	/**
	 * Set by the polling thread on timeout; if the app was in the background then, a later
	 * checkTimeout uses it to show TipActivity, and goToTipActivity clears it.
	 */
	private boolean timedOut = false;
	private int timeoutMinutes = 10;

	private BackgroundListener backgroundListener;
	private TimeoutListener timeoutListener;

	private static BackgroundTimer instance;

	private BackgroundTimer(Context context) {
		this.context = context.getApplicationContext();
		UserSession.getInstance().close();
	}

	/**
	 * Only clears the flag; the polling thread sees it on its next pass, about one second later at
	 * most, and exits.
	 */
	public static void stopTimer(){
		if (null != instance)
			instance.running = false;
	}

	public boolean isInBackground() {
		return inBackground;
	}

	public void checkTimeout() {
		// A pending timeout takes priority, so TradeManager.handleBackgroundTimeout is skipped
		// whenever the tip screen is shown.
		if (timedOut) {
			goToTipActivity();
		} else if (inBackground) {
			TradeManager.getInstance().handleBackgroundTimeout();
			Functions.log("trade", "handleTrade():backgroundTimeout");
		}
	}

	public void goToTipActivity() {
		// Both flags are cleared before posting, so a second checkTimeout does not launch the tip
		// screen again.
		timedOut = false;
		inBackground = false;

		((DzhApplication) context).getMainHandler().post(new Runnable() {

			@Override
			public void run() {
				// Runs on the main thread, because run() calls goToTipActivity from the polling
				// thread.
				Bundle b = new Bundle();
				b.putInt("type", 5);

				// gottradelogin is true only when the current activity is a DelegateBaseActivity.
				boolean direct = false;
				Object top = AppContext.getInstance().getCurrentActivity();
				if (top instanceof DelegateBaseActivity) {
					direct = true;
				}
				if (direct) {
					b.putBoolean("gottradelogin", true);
				} else {
					b.putBoolean("gottradelogin", false);
				}

				Intent i = new Intent();
				i.putExtras(b);

				i.setClass(context, TipActivity.class);
				// Needed because the activity is started from the application context rather than
				// from an activity.
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(i);
			}
		});
	}

	@Override
	public void run() {
		while (running) {
			// 0 表示未配置，使用默认的 10 分钟
			timeoutMinutes = UserSession.onlineMinutes == 0 ? 10 : UserSession.onlineMinutes;
			// Elapsed time is truncated to whole minutes before a strict comparison. With a
			// 10-minute limit, 10 min 59 s gives 10 > 10, which is false, so the timeout fires
			// once 11 minutes have passed.
			if ((System.currentTimeMillis() - lastActiveTime) / 60 / 1000 > timeoutMinutes) {
				TradeUtils.logout();
				TradeManager.getInstance().onSessionTimeout();
				timedOut = true;
				if (null != backgroundListener) backgroundListener.onBackground();
				if (null != timeoutListener) timeoutListener.onTimeout();
				// In the background the tip screen is deferred; checkTimeout shows it later
				// because timedOut is set.
				if (!isAppBackground(context)) {
					goToTipActivity();
				}
				// Leaves the loop, so the timeout actions run only once per polling thread.
				break;
			}
			try {
				// Polls once per second; an interruption is ignored and polling continues while
				// running is true.
				Thread.sleep(1000);
			} catch (Throwable t) {
			}
		}
	}

	public static BackgroundTimer getInstance(Context context) {
		if (null == instance) {
			instance = new BackgroundTimer(context);
		}
		return instance;
	}

	public void setBackgroundListener(BackgroundListener backgroundListener) {
		this.backgroundListener = backgroundListener;
	}

	public void setTimeoutListener(TimeoutListener timeoutListener) {
		this.timeoutListener = timeoutListener;
	}

	public void resume() {
		// Does nothing unless logged in. Otherwise it restarts the inactivity window, and it
		// starts a polling thread only when none is marked running and onlineMinutes is nonzero.
		if (!TradeUtils.isLoggedIn()) return;
		timedOut = false;
		inBackground = false;
		lastActiveTime = System.currentTimeMillis();
		if (!running && UserSession.onlineMinutes != 0) {
			running = true;
			new Thread(this).start();
		}
	}
	/**
	 * 判断当前应用程序处于前台还是后台 true 后台   false 前台
	 */
	public boolean  isAppBackground(Context context) {
		ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		// 获取正在运行的app(进程)信息链表
		List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
        if(list == null)
			return false;// 有可能为null

	    for (ActivityManager.RunningAppProcessInfo appProcess : list) {
	        if (appProcess.processName.equals(context.getPackageName())) {// 找到本应用的进程
	            // Any importance other than foreground counts as background, and only in that case
	            // is TradeManager's background flag set.
	            if (appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {// 不是前台
					TradeManager.getInstance().setBackgroundFlag(true);
	                return true;
	            } else {  // 前台
	            	return false;
	            }
	        }
	    }
		
	    return false; // 未找到本应用的进程
	}




	public interface BackgroundListener {
		public void onBackground();
	}

	public interface TimeoutListener {
		public void onTimeout();
	}
}
