package com.android.dazhihui.ui.delegate.screen.trade;

import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.screen.BaseActivity;

/**
 * The account security check a trade menu runs once after a login: while the trade password
 * still has to be changed, the password change screen opens.
 */
public class Security {

    /** The account's reserved information (预留信息), as EarmarkedEitor last saved it. */
    public static String infoValue;

    public static void check(BaseFragment fragment) {
        if (AuthenticationPass.currentStatus == AuthenticationPass.statusPending
                && fragment.getActivity() instanceof BaseActivity) {
            ((BaseActivity) fragment.getActivity()).startScreen(AuthenticationPass.class);
        }
    }
}
