/*
 * Produces the region list as an AsyncTask2. It either fetches the text from the server, saves it
 * and parses it, or parses the text RegionCache already holds.
 */
package com.android.dazhihui.ui.delegate.screen.newTrade;

import android.app.Activity;

import com.android.dazhihui.trade.base.protocol.async.AsyncCallback;
import com.android.dazhihui.trade.base.protocol.async.AsyncTask2;
import com.android.dazhihui.ui.delegate.screen.newTrade.regionParser.RegionParser;
import com.android.dazhihui.ui.delegate.screen.newTrade.regionParser.Regions;
import com.android.dazhihui.util.AppPreferences;

public class RegionRepository {
	public AsyncTask2<Regions> loadRegions(final Activity activity) {
		// A false result also loads the saved text into the cache, which the else branch parses.
		if (RegionCache.getInstance().shouldFetch(activity)) {
			return fetchRegionText(activity).map(new AsyncTask2.DeferredTransformer<String, Regions>() {
				@Override
				public Regions apply(String text) {
					// Saves the cache's current CRC with the fetched text, so a later shouldFetch
					// with the same CRC finds a match and skips the network.
					AppPreferences.getInstance(activity).putString("smTrade_region_crc_tag",RegionCache.getInstance().getRegionCrc());
					AppPreferences.getInstance(activity).putString("smTrade_region_tag", text);
					return RegionParser.parse(text);
				}
			});

		} else {
			return AsyncTask2.create(new AsyncTask2.DeferredTask() {
				@Override
				public void run( AsyncCallback callback ) {
					Regions regions = RegionParser.parse(RegionCache.getInstance().getRegionText());
					callback.onResult(regions);
				}

			});
		}

	}

	public AsyncTask2<String> fetchRegionText(Activity activity) {
		return AsyncTask2.create(new FetchRegionsTask(this, activity));
	}
}
