package com.android.dazhihui.ui.delegate.newtrade.captialanal.analysis;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.dazhihui.R;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.newtrade.captialanal.model.CaptialStockItem;
import com.android.dazhihui.ui.delegate.newtrade.captialanal.widge.kline_widget.KlineView;
import com.android.dazhihui.ui.delegate.screen.DelegateFragment;
import com.android.dazhihui.util.Functions;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * The pages of the capital analysis under their tabs (0 CaptialAnalFragment, 1
 * StockAnalysisFragment, each made when first shown), and over them (mode 1) the detail of a stock
 * tapped on either page; back returns to the pages (mode 0).
 */
public class StockDetailHost extends DelegateFragment implements View.OnClickListener {
    public int mode = 0;
    private View rootView;
    private TextView[] tabs;
    private View tabBar;
    private View content;
    private View detail;
    private TextView detailName;
    private TextView detailInfo;
    private KlineView klineView;
    private DelegateFragment current;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.captial_stock_detail_host, container, false);
        tabBar = rootView.findViewById(R.id.ll_host_tabs);
        tabs = new TextView[]{rootView.findViewById(R.id.tv_tab_captial), rootView.findViewById(R.id.tv_tab_stock)};
        for (TextView tab : tabs) {
            tab.setOnClickListener(this);
        }
        content = rootView.findViewById(R.id.host_content);
        detail = rootView.findViewById(R.id.ll_host_detail);
        detailName = rootView.findViewById(R.id.tv_detail_name);
        detailInfo = rootView.findViewById(R.id.tv_detail_info);
        klineView = rootView.findViewById(R.id.kline_view);
        showTab(0);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        showTab(v == tabs[1] ? 1 : 0);
    }

    /** Shows page {@code index}; a page shown again loads itself when it has nothing yet. */
    public void showTab(int index) {
        setMode(0);
        FragmentManager fm = getChildFragmentManager();
        DelegateFragment page = (DelegateFragment) fm.findFragmentByTag("tab" + index);
        FragmentTransaction transaction = fm.beginTransaction();
        if (current != null && current != page) {
            current.beforeHidden();
            transaction.hide(current);
        }
        if (page == null) {
            page = index == 0 ? new CaptialAnalFragment() : new StockAnalysisFragment();
            transaction.add(R.id.host_content, page, "tab" + index);
        } else {
            transaction.show(page);
            page.show();
            page.refreshIfEmpty();
        }
        current = page;
        transaction.commitAllowingStateLoss();
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setTextColor(getResources().getColor(i == index ? R.color.captial_stock_blue : R.color.captial_stock_gray));
        }
    }

    /** 0 the pages, 1 a stock's detail. */
    public void setMode(int mode) {
        this.mode = mode;
        tabBar.setVisibility(mode == 0 ? View.VISIBLE : View.GONE);
        content.setVisibility(mode == 0 ? View.VISIBLE : View.GONE);
        detail.setVisibility(mode == 1 ? View.VISIBLE : View.GONE);
    }

    /** A stock of the ranking (type: its sort tab) in the period. */
    public void openStockDetail(CaptialStockItem item, int type, int period) {
        showStockDetail(item, type, period);
    }

    /**
     * A stock of a list (tab: its list) in the period: its name and code, the values of its row, and
     * its day K-line with the period (0 this month ... 4 the last 12 months) shaded.
     */
    public void showStockDetail(CaptialStockItem item, int tab, int period) {
        detailName.setText(item.name + " " + item.code);
        StringBuilder info = new StringBuilder();
        append(info, "现价", item.price);
        append(info, "涨幅", item.changeRate);
        append(info, "盈亏", item.profit);
        append(info, "费用", item.fee);
        append(info, "持股天数", item.holdDays);
        detailInfo.setText(info.toString());
        int[] monthsBack = {0, 1, 2, 5, 11};
        Calendar start = Calendar.getInstance();
        start.add(Calendar.MONTH, -monthsBack[Math.max(0, Math.min(period, monthsBack.length - 1))]);
        start.set(Calendar.DAY_OF_MONTH, 1);
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
        String code = Functions.guessMarketPrefix(item.code) + Functions.stripMarketPrefix(item.code);
        klineView.load(code, item.name, format.format(start.getTime()), TradeUtils.getServerDate());
        setMode(1);
    }

    private static void append(StringBuilder sb, String label, String value) {
        if (value != null && value.length() > 0) {
            sb.append(label).append('：').append(value).append('\n');
        }
    }
}
