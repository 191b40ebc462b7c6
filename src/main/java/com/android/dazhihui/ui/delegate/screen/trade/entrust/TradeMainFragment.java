/*
 * Hosts one trade entry page as a child fragment beneath a collapsible chart panel, and acts as
 * the chart controller that the page calls through MinChartCallback. onCreateView finds the views
 * and wires the chart and panel listeners. It then reads the arguments and picks the page from
 * TradeUtils.tradeType together with the trade_type and isHsgtTrade arguments. When chart data
 * arrives, and when the panel shows or hides, an arrow hint updates to tell the user which way to
 * swipe. Events such as show, back, refresh and page-shown are passed on to whichever page type is
 * current.
 */
package com.android.dazhihui.ui.delegate.screen.trade.entrust;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.android.dazhihui.AppConfig;
import com.android.dazhihui.R;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.screen.DelegateFragment;
import com.android.dazhihui.ui.delegate.screen.ggtnew.GgtTradeFragment;
import com.android.dazhihui.ui.delegate.screen.margin.MarginEntrustScreen;
import com.android.dazhihui.ui.delegate.view.NestedLinearLayout;
import com.android.dazhihui.ui.delegate.view.minchart.TradeMinChartTreadPrice;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.ScreenFragment;
import com.android.dazhihui.ui.screen.ScreenSize;
import com.android.dazhihui.ui.widget.ToastMaker;
import com.android.dazhihui.ui.widget.tipsview.BaseTipsView;
import com.android.dazhihui.ui.widget.tipsview.ShowPullDownTipsView;

public class TradeMainFragment extends DelegateFragment implements MinChartCallback {
    private NestedLinearLayout chartLayout;
    private FrameLayout bfContent;
    /**
     * Stays null when TradeUtils.tradeType is neither 0 nor 1. Each dispatch method checks for
     * null before using it.
     */
    private ScreenFragment currentPage = null;
    private LinearLayout arrowLayout;
    private ShowPullDownTipsView tipsView;
    private boolean isHsgtTrade;
    private int tradeType;
    private TradeMinChartTreadPrice minChart;
    private ImageView arrowImage;
    private TextView arrowText;

    /**
     * Must run after initViews, because loadSubPage changes the chart panel and content views
     * found there.
     */
    private void loadArguments() {
        Bundle args = getArguments();
        if (args != null) {
            args.getInt("type");
            this.tradeType = args.getInt("trade_type");
            this.isHsgtTrade = args.getBoolean("isHsgtTrade", false);
            args.getInt("sh_sz_type");
        }
        loadSubPage();
    }

    private void showPullDownHint() {
        this.arrowLayout.setVisibility(View.VISIBLE);
        this.arrowText.setText("下滑查看行情");
        this.arrowImage.setImageResource(R.drawable.trade_minchart_down_arrow);
    }

    private void showPullUpHint() {
        this.arrowLayout.setVisibility(View.VISIBLE);
        this.arrowText.setText("上滑收起行情");
        this.arrowImage.setImageResource(R.drawable.trade_minchart_up_arrow);
    }

    /**
     * A TradeUtils.tradeType of 0 chooses between GgtTradeFragment and the entrust page by
     * isHsgtTrade. A value of 1 chooses the entrust page when trade_type is 1 and the margin
     * screen otherwise. Each page gets this fragment's own argument bundle and a reference back to
     * it for chart control.
     */
    private void loadSubPage() {
        int i = TradeUtils.tradeType;
        if (i == 0) {
            if (this.isHsgtTrade) {
                this.currentPage = new GgtTradeFragment();
                this.currentPage.setArguments(getArguments());
                ((GgtTradeFragment)this.currentPage).setMinChartCallback(this);
            } else {
                this.currentPage = new TradeEntrustFragment();
                this.currentPage.setArguments(getArguments());
                ((TradeEntrustFragment)this.currentPage).setStockSelectListener(this);
            }
        } else if (i == 1) {
            if (this.tradeType == 1) {
                this.currentPage = new TradeEntrustFragment();
                this.currentPage.setArguments(getArguments());
                ((TradeEntrustFragment)this.currentPage).setStockSelectListener(this);
            } else {
                this.currentPage = new MarginEntrustScreen();
                this.currentPage.setArguments(getArguments());
                ((MarginEntrustScreen)this.currentPage).setTradeHandler(this);
            }
        }
        // Whichever page was picked, the chart panel is shown and the other content frame is
        // hidden.
        this.chartLayout.setVisibility(View.VISIBLE);
        this.bfContent.setVisibility(View.GONE);
        showChildFragment(this.currentPage, R.id.flContent);
    }

    /**
     * The tips view is created once per fragment instance but shown again on every call, and
     * onCreateView reaches this through initViews.
     */
    private void setupTipsView() {
        if (this.tipsView == null) {
            this.tipsView = new ShowPullDownTipsView(getActivity());
        }
        this.tipsView.setOnSureListener(new BaseTipsView.OnSureListener() {
            @Override
            public void onSure(BaseTipsView view) {
                view.dismiss(TradeMainFragment.this.getActivity());
            }
        });
        this.tipsView.show(getActivity());
    }

    /**
     * Only the entrust page and the margin screen react; a GgtTradeFragment page is left as it is.
     */
    public void notifyPageShown() {
        if (this.currentPage != null) {
            if (this.currentPage instanceof TradeEntrustFragment) {
                ((TradeEntrustFragment)this.currentPage).resetPage();
            } else if (this.currentPage instanceof MarginEntrustScreen) {
                ((MarginEntrustScreen)this.currentPage).stopPriceHeartbeat();
            }
        }
    }

    @Override
    public void pauseChart() {
        // Clears the chart and returns the panel to its initial state, the same reset that
        // initViews applies.
        this.minChart.clear();
        this.chartLayout.resetState();
    }

    @Override
    public void hideChart() {
        // Expanding the entrust panel scrolls the chart (child 0) out of view.
        this.chartLayout.expand();
    }

    @Override
    public void onBackPressed() {
        // Back is forwarded only to the three known page types; this fragment does nothing else on
        // back.
        if (this.currentPage != null) {
            if (this.currentPage instanceof TradeEntrustFragment) {
                ((TradeEntrustFragment)this.currentPage).onBackPressed();
            } else if (this.currentPage instanceof MarginEntrustScreen) {
                ((MarginEntrustScreen)this.currentPage).onBackPressed();
            } else if (this.currentPage instanceof GgtTradeFragment) {
                ((GgtTradeFragment)this.currentPage).onBackPressed();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.trade_entrust_layout_mian, container, false);
        AppConfig.getInstance().getScreenSize();
        ScreenSize screenSize = ScreenSize.LARGE;
        initViews(root);
        loadArguments();
        return root;
    }

    @Override
    public void resumeChart() {
        // Lets the panel show again and puts the chart into its no-data display.
        this.chartLayout.setCanShow(true);
        this.minChart.showNoData();
    }

    @Override
    public void show() {
        // The page is shown only after this fragment's own show has run.
        super.show();
        ScreenFragment screenFragment = this.currentPage;
        if (screenFragment != null) {
            screenFragment.show();
        }
    }

    private void initViews(View root) {
        this.chartLayout = (NestedLinearLayout) root.findViewById(R.id.nll);
        this.chartLayout.resetState();
        this.arrowLayout = (LinearLayout) root.findViewById(R.id.llArrow);
        this.arrowText = (TextView) root.findViewById(R.id.tvArrow);
        this.arrowImage = (ImageView) root.findViewById(R.id.ivArrow);
        this.bfContent = (FrameLayout) root.findViewById(R.id.flBfContent);
        this.minChart = (TradeMinChartTreadPrice) root.findViewById(R.id.tmctr);
        // Runs when the chart delivers data. It stores the stock, allows the panel to show, then
        // picks the hint from the panel's current expanded state.
        this.minChart.setOnGetMinChartData((type, stockVo) -> {
            TradeMainFragment.this.minChart.setStockVo(stockVo);
            TradeMainFragment.this.chartLayout.setCanShow(true);
            // A collapsed panel gets the pull-down hint, and an expanded one gets the pull-up
            // hint.
            if (!TradeMainFragment.this.chartLayout.isExpanded()) {
                TradeMainFragment.this.showPullDownHint();
            } else {
                TradeMainFragment.this.showPullUpHint();
            }
        });
        // The chart takes 9/25 of the screen height.
        int chartHeight = (AppConfig.getInstance().getScreenHeight() / 25) * 9;
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)this.minChart.getLayoutParams();
        // The integer division comes first: a 1920 px screen gives 1920 / 25 = 76, times 9 = 684
        // px rather than 691.
        lp.height = chartHeight;
        this.minChart.setLayoutParams(lp);
        this.chartLayout.setShowHideListener(new NestedLinearLayout.ShowHideListener() {
            @Override
            public void onStateChanged(boolean isShow) {
                // isShow true maps to the pull-down hint and false to the pull-up hint. Both apply
                // only once the panel may show, so earlier state changes leave the arrow
                // untouched.
                if (isShow && TradeMainFragment.this.chartLayout.isCanShow()) {
                    TradeMainFragment.this.showPullDownHint();
                } else if (!isShow && TradeMainFragment.this.chartLayout.isCanShow()) {
                    TradeMainFragment.this.showPullUpHint();
                }
            }

            @Override
            public void onPartialScroll() {
                if (TradeMainFragment.this.currentPage != null) {
                    // Shows a centered toast when the entrust page or margin screen has no stock
                    // code yet; a GgtTradeFragment page gets no check.
                    if ((TradeMainFragment.this.currentPage instanceof TradeEntrustFragment
                            && TextUtils.isEmpty(((TradeEntrustFragment)TradeMainFragment.this.currentPage).stockCode))
                            || (TradeMainFragment.this.currentPage instanceof MarginEntrustScreen
                                    && TextUtils.isEmpty(((MarginEntrustScreen)TradeMainFragment.this.currentPage).stockCode))) {
                        ToastMaker.showCenterToast(TradeMainFragment.this.getActivity(), "输入正确的证券代码");
                    }
                }
            }
        });
        setupTipsView();
    }

    @Override
    public void setChartStock(StockVo stockVo) {
        // Hands the stock to the chart so that it can load that stock's data.
        this.minChart.loadMinData(stockVo);
    }

    /**
     * The child replaces any earlier page in the given container.
     */
    private void showChildFragment(Fragment newFragment, int container) {
        FragmentTransaction t = getChildFragmentManager().beginTransaction();
        t.replace(container, newFragment);
        // commit schedules the replacement on the child fragment manager rather than running it at
        // once.
        t.commit();
    }

    @Override
    public void refreshData() {
        // A null page, or a page of any other type, is ignored.
        if (this.currentPage != null) {
            if (this.currentPage instanceof TradeEntrustFragment) {
                ((TradeEntrustFragment)this.currentPage).refreshData();
            } else if (this.currentPage instanceof MarginEntrustScreen) {
                ((MarginEntrustScreen)this.currentPage).refreshData();
            } else if (this.currentPage instanceof GgtTradeFragment) {
                ((GgtTradeFragment)this.currentPage).refreshData();
            }
        }
    }
}
