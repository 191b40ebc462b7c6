package com.android.dazhihui.trade.config;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.android.dazhihui.ui.screen.InitScreen;
import com.android.dazhihui.ui.screen.stock.MainScreen;

public class RedirectUtil {

    /**
     * Both methods return null, so resolution always falls back to RedirectServiceData.
     */
    private static RedirectResolver defaultResolver = new RedirectResolver() {
        @Override
        public Fragment createFragment(RedirectServiceData data) {
            Fragment fragment = null;
            return fragment;
        }

        @Override
        public Intent createIntent(RedirectServiceData data) {
            Intent intent = null;
            return intent;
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
            // Target 1 goes to InitScreen and 2 to MainScreen. Any other target leaves the
            // intent's class as it was.
            switch (data.getTarget()) {
                case 1:
                    data.setTargetActivity(InitScreen.class);
                    break;
                case 2:
                    data.setTargetActivity(MainScreen.class);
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
