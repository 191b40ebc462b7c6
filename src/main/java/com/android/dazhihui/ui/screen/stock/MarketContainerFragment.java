/*
 * Hosts a market list screen: setupViews reads a MarketVo and display options from the bundle,
 * then reuses or creates the child MarketBaseScreen under a fixed tag. It also inflates the header
 * stub when showHeader is set, and inflates a tab indicator when the market is a menu with more
 * than one child entry outside three-trade mode. Tab reselection stores the position on the
 * MarketVo and switches the child. Header buttons are dispatched on their Integer tag, and
 * createTitleObj picks the header title from the market name or id.
 */
package com.android.dazhihui.ui.screen.stock;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import androidx.fragment.app.FragmentTransaction;

import com.android.dazhihui.AppConfig;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.model.stock.MarketManager;
import com.android.dazhihui.ui.model.stock.MarketVo;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.ScreenFragment;
import com.android.dazhihui.ui.screen.stock.market.MarketBaseScreen;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.TitleIndicator;


import java.util.ArrayList;

public class MarketContainerFragment extends ScreenFragment implements DzhHeader.ChildClickListener, DzhHeader.HeaderListener {
    private String bkStockCode;
    private String bkStockName;
    /**
     * -1 from the bundle means the MarketVo's current child is used.
     */
    private int childIndex = 0;
    private MarketBaseScreen contentFragment;
    private DzhHeader header;
    private ViewStub indicatorStub;
    private boolean isThreeTrade;
    private MarketVo marketVo;
    private boolean showHeader = true;
    private TitleIndicator titleIndicator;
    private ViewStub titleStub;

    @Override
    public void changeLookFace(LookFace mLookFace) {
        super.changeLookFace(mLookFace);
        TitleIndicator titleIndicator2 = this.titleIndicator;
        if (titleIndicator2 != null) {
            titleIndicator2.refreshTheme();
        }
        DzhHeader dzhHeader = this.header;
        if (dzhHeader != null) {
            dzhHeader.changeLookFace(mLookFace);
        }
        MarketBaseScreen marketBaseScreen = this.contentFragment;
        if (marketBaseScreen != null) {
            marketBaseScreen.changeLookFace(mLookFace);
        }
    }

    @Override
    public boolean OnChildClick(View vIn) {
        // The tag must be an Integer: 0 finishes the activity, 2 refreshes the content fragment, 3
        // opens stock search, and other ids are consumed without action; every branch returns
        // true.
        int id = ((Integer) vIn.getTag()).intValue();
        if (id == 0) {
            getActivity().finish();
            return true;
        } else if (id == 2) {
            this.contentFragment.refresh();
            return true;
        } else if (id != 3) {
            return true;
        } else {
            startActivity(new Intent(getActivity(), SearchStockScreen.class));
            return true;
        }
    }

    @Override
    public void createTitleObj(Context context, DzhHeader.TitleConfig config) {
        MarketManager marketManager = MarketManager.get();
        // Menus with more than one child entry use the market name as the title.
        if (this.marketVo != null && this.marketVo.isMenu() && marketManager.getChildList(this.marketVo.getName()) != null && marketManager.getChildList(this.marketVo.getName()).size() > 1) {
            config.style = 10280;
            config.rightImage = context.getResources().getDrawable(R.drawable.icon_refresh);
            config.title = this.marketVo.getName();
            // The bkStockName replaces the title only when a bk code is present and the market
            // name is "成分股资金".
            if (!TextUtils.isEmpty(this.bkStockCode) && "成分股资金".equals(this.marketVo.getName())) {
                config.title = this.bkStockName;
            }
            // "沪深市场" becomes "沪深京市场" only when the Beijing exchange is supported.
            if (com.android.dazhihui.util.AppConfig.isSupportBjStockExchange() && TextUtils.equals(config.title, "沪深市场")) {
                config.title = "沪深京市场";
            }
        } else {
            // Both branches use style 10280 with a refresh icon; only the title source differs.
            config.style = 10280;
            config.rightImage = context.getResources().getDrawable(R.drawable.icon_refresh);
            MarketVo marketVo2 = this.marketVo;
            if (marketVo2 != null) {
                String title = marketVo2.getName();
                // Ids 20296, 20314, 18003 and 20297 get fixed option titles instead of the market
                // name.
                if (this.marketVo.getId() == 20296) {
                    title = "上证期权";
                } else if (this.marketVo.getId() == 20314) {
                    title = "深证期权";
                } else if (this.marketVo.getId() == 18003 || this.marketVo.getId() == 20297) {
                    title = "股指期权";
                }
                config.title = title;
            }
            // "市场列表" is used when marketVo is null or its name is empty.
            if (TextUtils.isEmpty(config.title)) {
                config.title = "市场列表";
            }
        }
    }

    @Override
    public void getTitle(DzhHeader header2) {
        // Keeps the header given through this callback so that changeLookFace can theme it.
        this.header = header2;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.market_tablelayout_container_fragment, container, false);
        setupViews(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The child list is refreshed on every resume.
        if (this.contentFragment != null) {
            this.contentFragment.refresh();
        }
    }

    @Override
    public void show() {
        super.show();
        // Reapplies the app's current look face whenever this screen is shown.
        changeLookFace(AppConfig.getInstance().getLookFace());
    }

    public void setupViews(View root) {
        Bundle bundle = getBundle();
        // The bundle is read only while marketVo is null, so later setupViews calls keep the
        // earlier values.
        if (bundle != null && this.marketVo == null) {
            this.marketVo = (MarketVo) bundle.getParcelable("market_vo");
            this.childIndex = bundle.getInt("child_index", -1);
            this.bkStockCode = bundle.getString("bkStockCode", "");
            this.bkStockName = bundle.getString("bkStockName", "");
            this.isThreeTrade = bundle.getBoolean("isThreeTrade");
            this.showHeader = bundle.getBoolean("IsShowDzhHeader", true);
        }
        MarketVo marketVo2 = this.marketVo;
        if (marketVo2 != null) {
            if (this.childIndex == -1) {
                this.childIndex = marketVo2.getCurrentChild();
            }
            // After the fragment is recreated, the child is found again by its tag; a new one is
            // created and added only when none exists. commitAllowingStateLoss lets the commit go
            // ahead even after state was saved.
            this.contentFragment = (MarketBaseScreen) getChildFragmentManager().findFragmentByTag("MarketBaseFragment");
            if (this.contentFragment == null) {
                this.contentFragment = MarketManager.get().createFragment(bundle, this.marketVo);
                FragmentTransaction beginTransaction = getChildFragmentManager().beginTransaction();
                beginTransaction.add(R.id.fragment_container, this.contentFragment, "MarketBaseFragment");
                beginTransaction.commitAllowingStateLoss();
            }
            this.titleStub = (ViewStub) root.findViewById(R.id.vb_tablelayout_title);
            // The header stub is inflated only when showHeader is set, and the child receives the
            // same header instance.
            if (this.showHeader) {
                this.header = (DzhHeader) this.titleStub.inflate().findViewById(R.id.tablelayout_title);
                this.header.setOnHeaderButtonClickListener(this);
                this.header.setup(getActivity(), this);
                this.contentFragment.getTitle(this.header);
            }
            this.indicatorStub = (ViewStub) root.findViewById(R.id.vb_title_indicator);
            MarketManager marketManager = MarketManager.get();
            MarketVo marketVo3 = this.marketVo;
            // Same menu test as in createTitleObj, with the added rule that three-trade mode gets
            // no indicator.
            if (marketVo3 != null && marketVo3.isMenu() && marketManager.getChildList(this.marketVo.getName()) != null && marketManager.getChildList(this.marketVo.getName()).size() > 1 && !this.isThreeTrade) {
                this.titleIndicator = (TitleIndicator) this.indicatorStub.inflate().findViewById(R.id.title_indicator);
                // Five tabs are shown at a time, or four for the "成分股资金" view with a bk code.
                this.titleIndicator.setTabDisplayNumber(5);
                if (!TextUtils.isEmpty(this.bkStockCode) && "成分股资金".equals(this.marketVo.getName())) {
                    this.titleIndicator.setTabDisplayNumber(4);
                }
                ArrayList<String> titles = new ArrayList<>();
                for (MarketVo vo : marketManager.getChildList(this.marketVo.getName())) {
                    titles.add(vo.getName());
                }
                // An out-of-range index resets to 0; for example, childIndex 6 with 4 titles
                // selects tab 0.
                if (this.childIndex >= titles.size()) {
                    this.childIndex = 0;
                }
                this.titleIndicator.setTabTitles(titles, this.childIndex);
                this.titleIndicator.setOnTabReselectedListener(new TitleIndicator.OnTabReselectedListener() {

                    @Override
                    public void onTabReselected(int position) {
                        // The selection is stored on the MarketVo before the child switches, so
                        // the next setup can start from it when the bundle index is -1.
                        MarketContainerFragment.this.marketVo.setCurrentChild(position);
                        MarketContainerFragment.this.contentFragment.switchChild(position);
                    }
                });
            }
            // Runs only when marketVo is non-null, after the stubs are inflated, so the new views
            // pick up the theme.
            changeLookFace(this.mLookFace);
        }
    }
}
