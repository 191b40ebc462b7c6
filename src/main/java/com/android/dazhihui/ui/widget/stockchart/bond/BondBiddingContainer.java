/*
 * Root layout of the bidding detail page, holding three children found after inflation: the detail
 * view, the price curve layout and the table group. It is the IBondContainer for the price layout
 * and answers with fixed values: mode QUOTE, deal type BIDDING, no detail switch mode, and itself
 * as container. Bond data and activity come from the fragment set by setFragment, so both are null
 * before it is set. Theme, stock and data changes go only to the price layout or its price view;
 * the mode and type callbacks do nothing because both are fixed.
 */
package com.android.dazhihui.ui.widget.stockchart.bond;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.android.dazhihui.AppConfig;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.model.stock.bond.BondVo;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.stock.BondBiddingFragment;
import com.android.dazhihui.util.InteractionType;
import com.android.dazhihui.util.QueryScope;

/**
 * 竞买应价详情页的内容（fragment_bond_bidding_detail）：上方一笔竞买的详情（3372），中间应价曲线，
 * 下方应价 / 成交明细表；竞买只有申报，交易方式固定为竞价。
 */
public class BondBiddingContainer extends LinearLayout implements IBondContainer<BondBiddingContainer> {
    private BondBiddingFragment fragment;
    private BondDetailView detailView;
    private BondBiddingPriceLayout priceLayout;
    private BondTableLayoutGroup bondTableLayoutGroup;
    private LookFace lookFace;

    public BondBiddingContainer(Context context) {
        super(context);
    }

    public BondBiddingContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        detailView = findViewById(R.id.bond_detail_view);
        priceLayout = findViewById(R.id.bond_bidding_price);
        bondTableLayoutGroup = findViewById(R.id.bond_table_group);
        // Follows the lookups so the price layout knows its container before any theme or data
        // call reaches it.
        priceLayout.setContainer(this);
    }

    public void setFragment(BondBiddingFragment fragment) {
        this.fragment = fragment;
    }

    public BondDetailView getDetailView() {
        return detailView;
    }

    public BondBiddingPriceLayout getPriceLayout() {
        return priceLayout;
    }

    public BondTableLayoutGroup getBondTableLayoutGroup() {
        return bondTableLayoutGroup;
    }

    @Override
    public BondVo getBondData() {
        // Null when no fragment is set, the fragment has no stock, or the stock has no bond data.
        StockVo stock = fragment != null ? fragment.getStock() : null;
        return stock != null ? stock.getBondVo() : null;
    }

    @Override
    public IBondDetailSwitchView.BondDetailSwitchViewMode getDetailSwitchMode() {
        return null;
    }

    @Override
    public BondPriceView<BondBiddingContainer> getPriceView() {
        return priceLayout.getPriceView();
    }

    @Override
    public QueryScope getMode() {
        return QueryScope.QUOTE;
    }

    @Override
    public InteractionType getDealType() {
        return InteractionType.BIDDING;
    }

    @Override
    public BondBiddingContainer getContainer() {
        // The container is its own root, which is why setContainer below ignores its argument.
        return this;
    }

    @Override
    public void setContainer(BondBiddingContainer container) {
    }

    @Override
    public Activity getViewAttachedActivity() {
        return fragment != null ? fragment.getActivity() : null;
    }

    @Override
    public LookFace getDisplayLookFace() {
        // Until changeLookFace is called, the app-wide theme is read on each call.
        return lookFace != null ? lookFace : AppConfig.getInstance().getLookFace();
    }

    @Override
    public void changeLookFace(LookFace lookFace) {
        this.lookFace = lookFace;
        // Only the price layout is told; the detail view and the table group get nothing from
        // here.
        priceLayout.changeLookFace(lookFace);
    }

    @Override
    public void onChangeType(QueryScope mode, InteractionType dealType) {
    }

    @Override
    public void onChangeMode(QueryScope mode) {
    }

    @Override
    public void onChangeType(InteractionType dealType) {
    }

    @Override
    public void onChangeStock(StockVo stockVo) {
        priceLayout.getPriceView().onChangeStock(stockVo);
    }

    @Override
    public void onDataChanged() {
        priceLayout.getPriceView().onDataChanged();
    }
}
