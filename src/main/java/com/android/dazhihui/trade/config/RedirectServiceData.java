/*
 * Carries a redirect target number plus what is needed to reach it: either a context and intent
 * for an activity, or a fragment class to instantiate. The context, intent and fragment are filled
 * in lazily by their getters. putExtras and setTargetActivity go through getIntent and getContext,
 * so they work even when the constructor used left those fields null.
 */
package com.android.dazhihui.trade.config;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.util.Functions;

public class RedirectServiceData {
    public Object[] args;
    private Context context;
    private Intent intent;
    private int target;
    private Fragment fragment = null;
    private Class fragmentClass = null;

    public RedirectServiceData(Context context, Intent intent, int target) {
        this.context = context;
        this.intent = intent;
        this.target = target;
    }

    public RedirectServiceData(Context context, int target) {
        this.context = context;
        this.target = target;
    }

    /**
     * The bundle goes into the intent's extras; requestCode is not stored.
     */
    public RedirectServiceData(Context context, Intent intent, Bundle bundle, int requestCode, int target) {
        this.context = context;
        this.intent = intent;
        this.target = target;
        // Runs after the fields are set, so the bundle goes into the intent passed in, or into a
        // new one when that is null.
        if (bundle != null) {
            putExtras(bundle);
        }
    }

    public RedirectServiceData(int target, Class fragmentClass, Object... args) {
        this.fragmentClass = fragmentClass;
        this.args = args;
        this.target = target;
    }

    public Context getContext() {
        // Falls back to the application instance, which is not an Activity, so activities started
        // from it need FLAG_ACTIVITY_NEW_TASK.
        if (context == null) {
            context = DzhApplication.getInstance();
        }
        return context;
    }

    public Fragment getFragment() {
        // Created once and then cached. It stays null, and is tried again on the next call, when
        // there is no class or instantiation failed.
        if (fragment == null) {
            fragment = createFragment(fragmentClass);
        }
        return fragment;
    }


    public Intent getIntent() {
        if (intent == null) {
            intent = new Intent();
        }
        return intent;
    }

    public int getTarget() {
        return target;
    }


    private Fragment createFragment(Class target) {
        if (target == null) {
            return null;
        }
        Object fragment = null;
        try {
            // Needs an accessible no-argument constructor. Any failure is logged and gives null
            // instead of throwing.
            fragment = target.newInstance();
        } catch (Exception e) {
            Functions.logException(e);
        }
        return fragment != null ? (Fragment) fragment : null;
    }

    public void putExtras(Bundle bundle) {
        getIntent().putExtras(bundle);
    }

    public void setTargetActivity(Class<?> target) {
        // Sets the intent's component, creating the intent and falling back to the application
        // context if needed.
        getIntent().setClass(getContext(), target);
    }

}
