/*
 * A fragment used as the third tab of the message screen. It inflates pos_remind_fragment, then
 * runs its view setup, event binding and data loading in that order.
 */
package com.android.dazhihui.ui.delegate.newtrade.mymessage.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.screen.DelegateFragment;

public class PosRemindFragment extends DelegateFragment {
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false because the fragment manager attaches the returned view; rootView
        // keeps it for the helper methods.
        rootView = inflater.inflate(R.layout.pos_remind_fragment,container, false);
        initViews();
        bindEvents();
        loadData();
        return rootView;
    }

    private void initViews(){

    }

    private void loadData(){

    }

    private void bindEvents(){

    }
}
