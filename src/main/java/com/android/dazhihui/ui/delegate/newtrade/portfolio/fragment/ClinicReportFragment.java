/*
 * Shows the diagnose-report tab. onCreateView inflates its layout, finds the header and registers
 * this fragment as both title and click listener for it. The header's back button, tagged 0,
 * closes the hosting activity.
 */
package com.android.dazhihui.ui.delegate.newtrade.portfolio.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.screen.DelegateFragment;
import com.android.dazhihui.ui.widget.DzhHeader;

public class ClinicReportFragment extends DelegateFragment implements DzhHeader.ChildClickListener, DzhHeader.TitleListener {

    private View rootView;

    private DzhHeader header;


    private void initViews() {
        header = rootView.findViewById(R.id.main_header);
        ExpandableListView listView = rootView.findViewById(R.id.listView);
    }

    private void setupData() {

    }

    private void setupHeader() {
        header.setup(getActivity(), this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The view is inflated with attachToRoot false because the host's fragment transaction
        // places it in the container.
        rootView = inflater.inflate(R.layout.clinic_report_fragment, container, false);
        initViews();
        setupData();
        // Must run after initViews, because setupHeader uses the header that initViews found.
        setupHeader();
        return rootView;
    }

    @Override
    public boolean OnChildClick(View v) {
        // Header children carry an Integer tag; only tag 0 finishes the activity, and every click
        // is reported as handled.
        int index = (Integer) v.getTag();
        if (index == 0) {
            getActivity().finish();
        }
        return true;
    }

    @Override
    public void createTitleObj(Context context, DzhHeader.TitleConfig titleConfig) {
        // These values go into the TitleConfig that DzhHeader passes in when it builds the title
        // bar.
        titleConfig.style = 16424;
        titleConfig.title = "诊断报告";
        titleConfig.listener = this;
    }

    @Override
    public void getTitle(DzhHeader header) {

    }
}
