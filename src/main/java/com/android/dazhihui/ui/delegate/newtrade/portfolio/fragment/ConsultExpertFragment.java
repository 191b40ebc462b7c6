/*
 * Shows the consult-expert tab as a web page. onCreateView inflates the layout, binds the header
 * to this fragment and loads the advisor page, with the app sign as a query parameter. The
 * header's back button first steps back through the web view's history. It closes the activity
 * only when no history is left.
 */
package com.android.dazhihui.ui.delegate.newtrade.portfolio.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.dazhihui.R;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.screen.DelegateFragment;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.MyWebView;

public class ConsultExpertFragment extends DelegateFragment implements DzhHeader.ChildClickListener, DzhHeader.TitleListener{

    private View rootView;
    private MyWebView webView;
    private DzhHeader header;


    private void initViews() {
        header = rootView.findViewById(R.id.main_header);
        webView = rootView.findViewById(R.id.myWeb);
    }

    private void setupData() {

    }

    private void bindHeaderAndLoad() {
        header.setup(getActivity(), this);
        // The page loads once each time the view is created; PortfolioScreen hides tabs instead of
        // removing them, so switching tabs keeps the loaded page and its history.
        webView.loadUrl("http://advisor-service.example:8412/index?appSign=" + TradeUtils.getAppSign());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.consult_expert_fragment, container, false);
        initViews();
        setupData();
        bindHeaderAndLoad();
        return rootView;
    }

    @Override
    public boolean OnChildClick(View v) {
        // Tag 0 is the back button; every click returns true, whatever its tag.
        int id = (Integer) v.getTag();
        if (id == 0) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                getActivity().finish();
            }
        }
        return true;
    }

    @Override
    public void createTitleObj(Context context, DzhHeader.TitleConfig titleConfig) {
        // Same header style value as the other portfolio tabs, so only the title text differs
        // between them.
        titleConfig.style = 16424;
        titleConfig.title = "投顾专家";
        titleConfig.listener = this;

    }
    @Override
    public void getTitle(DzhHeader header) {

    }

}
