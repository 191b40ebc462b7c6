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

	/**
	 * OTC 账户状态（12376 回复的 1863，"1" 已开户）；null 为尚未查询
	 */
	public static String accountStatus;
}
