/*
 * Process-wide singleton that keeps the region CRC and region text in memory.
 */
package com.android.dazhihui.ui.delegate.screen.newTrade;

import android.content.Context;
import android.text.TextUtils;

import com.android.dazhihui.util.AppPreferences;

public class RegionCache {
	private RegionCache() {
	}

	private String regionCrc;
	private String regionText;

	public static RegionCache getInstance() {
		return InstanceHolder.INSTANCE;
	}

	/**
	 * Returns true when the in-memory CRC is null or empty, when the saved text is empty, or when
	 * the saved CRC differs. On a match it copies the saved text into regionText and returns
	 * false. For example, regionCrc "A", saved CRC "A" and non-empty saved text give false.
	 */
	public boolean shouldFetch(Context context) {
		if (TextUtils.isEmpty(regionCrc)) {
			return true;
		}
		String verify = AppPreferences.getInstance(context).getString("smTrade_region_crc_tag");
		String text = AppPreferences.getInstance(context).getString("smTrade_region_tag");
		if (!TextUtils.isEmpty(text) && regionCrc.equals(verify)) {
			regionText = text;
			return false;
		}

		return true;
	}

	public String getRegionCrc() {
		return regionCrc;
	}

	public void setRegionCrc(String regionCrc) {
		this.regionCrc = regionCrc;
	}

	public String getRegionText() {
		return regionText;
	}

	public void setRegionText(String regionText) {
	}

	/**
	 * Created on the first getInstance call; the JVM's class initialisation makes that creation
	 * happen once.
	 */
	private static class InstanceHolder {
		private final static RegionCache INSTANCE = new RegionCache();
	}
}
