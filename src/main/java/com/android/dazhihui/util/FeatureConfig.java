/*
 * Reads boolean feature switches from the app's resources through the application instance, so
 * each value is set by the build's resources rather than at run time.
 */
package com.android.dazhihui.util;

import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.R;

/**
 * 页面功能开关，取自资源里的开关值（R.bool）。
 */
public class FeatureConfig {

    /** 板块市场页是否显示板块异动栏。 */
    public static boolean isPlateAbnormalEnabled() {
        return DzhApplication.getInstance().getResources().getBoolean(R.bool.SUPPORT_PLATE_ABNORMAL);
    }
}
