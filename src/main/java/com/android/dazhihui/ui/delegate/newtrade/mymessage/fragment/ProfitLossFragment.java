/*
 * A fragment shown for the message screen's first tab, and for any tab index that has no fragment
 * of its own. It inflates msg_profit_andloss, then sets up its list, binds events and loads data.
 */
package com.android.dazhihui.ui.delegate.newtrade.mymessage.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.screen.DelegateFragment;

public class ProfitLossFragment extends DelegateFragment {
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.msg_profit_andloss, container, false);
        // Must run after the inflate above, since initListView looks up listView inside rootView.
        initListView();
        bindEvents();
        loadData();
        return rootView;
    }

    private void initListView(){
        ListView listView = (ListView)rootView.findViewById(R.id.listView);
    }
    private void loadData() {

    }

    private void bindEvents(){

    }
}
