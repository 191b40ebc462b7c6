/*
 * Checks whether the OTC menu string array holds an entry equal to the HZ_OTCKH string resource,
 * reading both from the app context's resources.
 */
package com.android.dazhihui.ui.delegate.screen.otc;

import com.android.dazhihui.R;
import com.android.dazhihui.push.AppContext;

/**
 * <p>功能：OTC模块辅助类
 */
public class OtcMenuHelper {

	/**
	 * 判断OTC菜单中是否包含HZ_OTCKH项
	 * @return 包含true；不包含false
	 */
	public static boolean hasOtcKhMenu() {
		String[] menuItems = AppContext.getInstance().getContext().getResources()
				.getStringArray(R.array.OTCMenu);
		// Each entry is compared with equals in order, stopping at the first match; an empty array
		// yields false.
		for (String menuItem : menuItems) {
			if (menuItem.equals(AppContext.getInstance().getContext().getResources()
					.getString(R.string.HZ_OTCKH))) {
				return true;
			}
		}
		return false;
	}



}
