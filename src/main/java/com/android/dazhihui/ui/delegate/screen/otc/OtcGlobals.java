package com.android.dazhihui.ui.delegate.screen.otc;

/**
 * Process-wide static state shared by the OTC screens.
 */
public class OtcGlobals {
	public static boolean otcFlag;

	/**
	 * 当前场外代码
	 */
	public static String currentOtcCode;
}
