package com.android.dazhihui.trade.config;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.android.dazhihui.ui.delegate.screen.trade.MobileAccountManagerScreen;
import com.android.dazhihui.ui.screen.InitScreen;
import com.android.dazhihui.ui.screen.stock.MainScreen;
import com.android.dazhihui.ui.screen.stock.jiuzhou_message.screen.MessageSystemDetailScreen;

public class RedirectUtil {

    /**
     * Both methods return null, so resolution always falls back to RedirectServiceData.
     */
    private static RedirectResolver defaultResolver = new RedirectResolver() {
        @Override
        public Fragment createFragment(RedirectServiceData data) {
            return null;
        }

        @Override
        public Intent createIntent(RedirectServiceData data) {
            return null;
        }
    };

    /**
     * A null data throws, unlike resolveIntent, which returns an empty Intent.
     */
    public static Fragment resolveFragment(RedirectServiceData data) {
        if (data == null) {
            throw new NullPointerException("RedirectServiceData can not be null");
        }
        Fragment fragment = defaultResolver.createFragment(data);
        if (fragment != null) return fragment;
        return data.getFragment();
    }

    public static Intent resolveIntent(RedirectServiceData data) {
        Intent intent = new Intent();
        if (data == null) {
            return intent;
        }
        intent = defaultResolver.createIntent(data);
        if (intent == null) {
            // Target 1 goes to InitScreen and 2 to MainScreen, 5005 opens the account manager, 5028
            // a message's detail. Any other target leaves the intent's class as it was.
            switch (data.getTarget()) {
                case 1:
                    data.setTargetActivity(InitScreen.class);
                    break;
                case 2:
                    data.setTargetActivity(MainScreen.class);
                    break;
                case 5005:
                    // The drawer's 帐号管理 sends 5005 and does not start the intent; that it means
                    // MobileAccountManagerScreen is inferred from the names (the tree names no target).
                    data.setTargetActivity(MobileAccountManagerScreen.class);
                    if (!(data.getContext() instanceof android.app.Activity)) {
                        data.getIntent().addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    data.getContext().startActivity(data.getIntent());
                    break;
                case 5028:
                    // A message without a jump (no RedirectParam) opens its detail screen here,
                    // since the callers of this service target do not start the intent.
                    if (!data.getIntent().hasExtra("RedirectParam")) {
                        data.setTargetActivity(MessageSystemDetailScreen.class);
                        if (!(data.getContext() instanceof android.app.Activity)) {
                            data.getIntent().addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        data.getContext().startActivity(data.getIntent());
                    }
                    break;
            }
            intent = data.getIntent();
        }
        return intent;
    }

    public interface RedirectResolver {

        Intent createIntent(RedirectServiceData data);

        Fragment createFragment(RedirectServiceData data);

    }
}
