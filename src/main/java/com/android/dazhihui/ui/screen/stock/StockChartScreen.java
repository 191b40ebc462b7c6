/*
 * Hosts a StockFilter chart fragment inside a FrameLayout built in code, and switches the window
 * between fullscreen and normal by orientation. init prepares the self-selected stock list, then
 * either adds a new fragment carrying the intent extras or reattaches the one the fragment manager
 * restored. OrientationHelper follows the sensor between onResume and onPause, unless
 * autoOrientation is off. Each pause records the time spent on the page and clears pending
 * WebSocket requests.
 */
package com.android.dazhihui.ui.screen.stock;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentTransaction;

import com.android.dazhihui.AppConfig;
import com.android.dazhihui.push.WebSocketManager;
import com.android.dazhihui.ui.model.stock.SelfSelectedStockManager;
import com.android.dazhihui.ui.screen.AdvertBaseActivity;
import com.android.dazhihui.ui.widget.stockchart.StockChartContainer;
import com.android.dazhihui.util.OrientationHelper;

public class StockChartScreen extends AdvertBaseActivity {
	private View frameLayout;
	private boolean autoOrientation = true;

	private StockFilter chartFragment;

	private OrientationHelper orientationHelper;

	/**
	 * Uptime at the start of the current visible span; reset in onResume and after each report.
	 */
	private long pageStartTime = SystemClock.uptimeMillis();

	private void reportStayTime() {
		long duration = SystemClock.uptimeMillis() - pageStartTime;
		pageStartTime = SystemClock.uptimeMillis();
		// A zero-length span is not recorded, so a pause at the same uptime value as the resume
		// adds nothing.
		if (duration > 0) {
			AppConfig.getStatistics().recordPageTime(AppConfig.StatPage.SCREEN_STOCKCHART, duration);
		}
	}

	/**
	 * Uses orientationHelper, so it must be called after init. Turning it off locks portrait and
	 * stops the sensor. Turning it on restarts the sensor but unlocks rotation only when
	 * readAutoRotateSetting returns 1.
	 */
	public void setAutoOrientation(boolean autoOrientation) {
		this.autoOrientation = autoOrientation;
		if (!this.autoOrientation) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			orientationHelper.stop();
		} else {
			orientationHelper.start(this);
			if(orientationHelper.readAutoRotateSetting(this) == 1) {
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			}
		}
	}

	@Override
	protected void init(Bundle bundle) {
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			enableFullScreen();
		} else {
			disableFullScreen();
		}
		if(SelfSelectedStockManager.getInstance().getSelfStockVec().size() <= 0){
			SelfSelectedStockManager.getInstance().loadDataFromLocal();
		}
		frameLayout = new FrameLayout(this);
		// A fixed id lets findFragmentById locate the restored fragment, since this container
		// comes from no layout file.
		frameLayout.setId(Integer.MAX_VALUE);
		setContentView(frameLayout);

		// A non-null bundle means re-creation, where the fragment manager has already restored the
		// fragment; adding another would stack a duplicate.
		if (bundle == null) {
			chartFragment = new StockFilter();
			if (getIntent() != null) {
				Bundle intentBundle = getIntent().getExtras();
				chartFragment.setBundle(intentBundle);
			}
			FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
			transaction.add(frameLayout.getId(), chartFragment);
			transaction.commit();
		} else {
			chartFragment = (StockFilter) this.getSupportFragmentManager().findFragmentById(frameLayout.getId());
		}
		orientationHelper = OrientationHelper.getInstance(this);
	}

	@Override
	public void onBackPressed() {
		if(chartFragment != null && chartFragment.getChartContainer() != null) {
			StockChartContainer container = chartFragment.getChartContainer();
			// For OTHERS or STOCKH charts on the MORE tab, back returns to MIN_CHART instead of
			// closing the screen.
			if((container.getStockType() == StockFilter.ScrollType.OTHERS ||
					container.getStockType() == StockFilter.ScrollType.STOCKH) &&
					container.getSwitchType() == StockChartContainer.ChartTab.MORE) {
				container.switchTab(StockChartContainer.ChartTab.MIN_CHART);
				return;
			}
		}
		super.onBackPressed();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			enableFullScreen();
		} else {
			disableFullScreen();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		orientationHelper.stop();
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent != null) {
			Bundle newBundle = intent.getExtras();
			// The new extras are handed to the existing fragment instead of creating a new one.
			chartFragment.updateFromBundle(newBundle);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		reportStayTime();
		orientationHelper.stop();
		WebSocketManager.getInstance().clearRequests();
	}

	@Override
	public void onResume() {
		super.onResume();
		pageStartTime = SystemClock.uptimeMillis();
		if(autoOrientation) {
			orientationHelper.start(this);
		}
	}

	public StockFilter getChartFragment() {
		return chartFragment;
	}

	public void enableFullScreen() {
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	public void disableFullScreen() {
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
}
