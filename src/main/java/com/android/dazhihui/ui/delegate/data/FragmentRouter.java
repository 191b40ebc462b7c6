package com.android.dazhihui.ui.delegate.data;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.cache.TransferCache;
import com.android.dazhihui.ui.delegate.screen.MobileLogin;
import com.android.dazhihui.ui.delegate.screen.TradeLogin;
import com.android.dazhihui.ui.screen.BaseFragment;

/**
 * Makes the page of a {@link FragmentRoute}: a fragment class is made as it is; a screen that is
 * an activity gets a page that opens it when the page comes up and again on its button.
 */
public class FragmentRouter {

    public static BaseFragment route(FragmentRoute route) {
        if (BaseFragment.class.isAssignableFrom(route.target)) {
            try {
                return (BaseFragment) route.target.newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException(route.target.getName(), e);
            }
        }
        ActivityPage page = new ActivityPage();
        page.route = route;
        return page;
    }

    /** The page of a route whose screen is an activity. */
    public static class ActivityPage extends BaseFragment {
        FragmentRoute route;
        private boolean opened;

        public void setRoute(FragmentRoute route) {
            this.route = route;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            LinearLayout layout = new LinearLayout(getActivity());
            layout.setGravity(Gravity.CENTER);
            Button open = new Button(getActivity());
            open.setText(route != null && route.target.getSimpleName().contains("Login") ? "登录" : "进入");
            open.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    open();
                }
            });
            layout.addView(open);
            return layout;
        }

        @Override
        public void onResume() {
            super.onResume();
            if (!opened) {
                opened = true;
                open();
            }
        }

        /** The page is brought up again (its tab or its host shows it). */
        @Override
        public void resumeAutoRequest() {
            super.resumeAutoRequest();
            if (opened && isResumed()) {
                open();
            }
        }

        void open() {
            Activity activity = getActivity();
            if (activity == null || route == null) {
                return;
            }
            // The arguments the trade tab saved for the page go with it once.
            Bundle args = TransferCache.getInstance().getArguments();
            TransferCache.getInstance().saveArguments(null);
            Intent intent = new Intent(activity, route.target);
            // the trade login shakes hands with the phone login's mobile: without one, that login
            // comes first and goes on to the trade login (as TradeUtils.startLogin)
            if (route.target == TradeLogin.class && !TradeUtils.isPhoneLoggedIn()) {
                intent.setClass(activity, MobileLogin.class);
            }
            intent.putExtras(args != null ? args : new Bundle());
            startActivityForResult(intent, route.id);
        }
    }
}
