/*
 * Shows the user's fund fixed-investment plans fetched from a trade server and lets the user close
 * one after confirming. onCreateView inflates the layout, binds views and builds the list adapter;
 * onResume sends the list query each time the fragment returns. Tapping a row's action icon copies
 * that row into a FundModel and opens a confirmation dialog whose confirm button sends a cancel
 * request. handleResponse tells the two replies apart by identity against the stored request
 * fields, and a successful cancel triggers a fresh list query. The bottom bar opens the screen for
 * adding a plan.
 */
package com.android.dazhihui.ui.delegate.screen.fund;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.trade.config.StockRequestFields;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.trade.protocol.DataRow;
import com.android.dazhihui.ui.delegate.adapter.QueryListAdapter;
import com.android.dazhihui.ui.delegate.domain.FundModel;
import com.android.dazhihui.ui.delegate.screen.DelegateFragment;
import com.android.dazhihui.ui.model.DialogModel;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.util.Functions;

import java.util.Hashtable;

/**
 * 定投管理
 */
public class FundAutoInvestmentFragment extends DelegateFragment {

    private View rootView;
    private ListView listView;

    /**
     * Filled once in initList from the header table and handed to the adapter as its column titles
     * and row keys.
     */
    private String[] fundCodes;
    private String[] fundNames;
    /**
     * Each send replaces the stored reference, so a reply to an older request matches neither
     * field and is ignored by handleResponse.
     */
    private TradeRequest queryRequest;
    private TradeRequest cancelRequest;
    private QueryListAdapter adapter;

    private LinearLayout bottomLayout;
    private ImageView emptyImage;

    private void findViews() {
        listView = (ListView) rootView.findViewById(R.id.listView);
        emptyImage = (ImageView)rootView.findViewById(R.id.norecord);
        bottomLayout=(LinearLayout)rootView.findViewById(R.id.linear_bottom);
    }

    @SuppressWarnings("unchecked")
    private void initList() {
        // Row 0 of the header table holds the column titles, and row 1 the matching field codes
        // used as keys into each row.
        String[][] fundInfos = StockRequestFields.lookupCodeLists("12087");
        fundCodes = fundInfos[1];
        fundNames = fundInfos[0];
        adapter = new QueryListAdapter((BaseActivity)getActivity());
        adapter.setColumns(fundNames, fundCodes);
        adapter.setQueryType(4);
        adapter.setIconResId(R.drawable.btn_selector_closeinvestment);
        adapter.setOnActionClickListener(new QueryListAdapter.ActionClickListener() {
            @Override
            public void onActionClick(DataRow dataSet, String[] title, String[] items) {
                Hashtable<String, String> datas = dataSet.getData();

                // The five keyed values copied here are the ones requestCancel later sends back,
                // so closing a plan reuses the row's own field values.
                final FundModel fundmodel=new FundModel();
                fundmodel.setFundCode(Functions.nonNull(datas.get("1090")));
                fundmodel.setFundName(Functions.nonNull(datas.get("1091")));
                fundmodel.setFundCompanyCode(Functions.nonNull(datas.get("1115")));
                fundmodel.setTradeCode(Functions.nonNull(datas.get("1042")));
                fundmodel.setTradeDate(Functions.nonNull(datas.get("1038")));

                // One "title:  value" string per item, indexed in step with title, so title must
                // hold at least items.length entries.
                String[] str=new String[items.length];
                fundmodel.setChild(str);
                for(int i=0;i<items.length;i++){
                    fundmodel.getChild()[i]=title[i]+":  "+Functions.nonNull(datas.get(items[i])).trim();
                }
                showDetailDialog(fundmodel, dataSet, title, items);
            }
        });
        listView.setAdapter(adapter);
    }

    /**
     * 定投计划
     */
    private void initBottomClick(){
        bottomLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent();
                intent.setClass(getActivity(),FundAddInvestmentActivity.class);
                startActivity(intent);
            }
        });
    }
    /**
     * Every list query uses the same fixed values for fields 1022, 1023 and 1010.
     */
    private void requestInvestmentList() {
        TradePacket regularListRequest = TradeUtils.createPacket("12086");
        regularListRequest.put("1022", "19800101");
        regularListRequest.put("1023", "20991230");
        regularListRequest.put("1010", "1");
        CryptoPacket[] request = {new CryptoPacket(regularListRequest.getData())};
        // The new request is stored in queryRequest before it is sent, so the reply can be matched
        // by identity.
        registRequestListener(queryRequest = new TradeRequest(request));
        sendRequest(queryRequest, true);
    }

    @Override
    public void handleResponse(NetRequest request, NetResponse response) {
        super.handleResponse(request, response);
        TradeResponse2 netResp = (TradeResponse2) response;
        CryptoPacket notice = netResp.getTradePack();
        // A reply is parsed only when checkConnected passes; otherwise nothing on screen changes.
        if (CryptoPacket.checkConnected(notice, getActivity())) {
            final TradePacket result = TradePacket.parse(notice.getPayload());
            if (request == queryRequest) {

                if (result.isSuccess()) {
                    // Both branches clear the adapter first, so repeated queries from onResume
                    // never duplicate rows. After cancelling the last plan, the refreshed query
                    // returns zero rows, the list empties and the empty image shows.
                    if (result.getRowCount() > 0) {
                        emptyImage.setVisibility(View.GONE);
                        adapter.clear();
                        adapter.appendItems(result, 0);
                    }else{
                        emptyImage.setVisibility(View.VISIBLE);
                        adapter.clear();
                    }
                } else {
                    showMessage(result.getErrorMessage());
                }
            } else if (request == cancelRequest) {
                if (result.isSuccess()) {
                    // The tip is read from row 0, field 1208, and shown only if it is non-empty;
                    // the list is re-queried either way so the closed plan disappears.
                    String tips = result.getString(0, "1208");
                    if (!TextUtils.isEmpty(tips)) {
                        showMessage(tips);
                    }
                    requestInvestmentList();
                } else {
                    showMessage(result.getErrorMessage());
                }
            }
        }
    }


    @SuppressWarnings("ConstantConditions")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fund_auto_investment_fragment, container, false);
        // findViews must run first, because initBottomClick and initList use bottomLayout and
        // listView.
        findViews();
        initBottomClick();
        initList();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Querying on every resume also refreshes the list after returning from
        // FundAddInvestmentActivity.
        requestInvestmentList();
    }

    private void requestCancel(FundModel fund) {
        TradePacket cacncelRequest = TradeUtils.createPacket("12084");
        cacncelRequest.put("1115", fund.getFundCompanyCode());
        cacncelRequest.put("1090",fund.getFundCode());
        cacncelRequest.put("1038",fund.getTradeDate());
        cacncelRequest.put("1042",fund.getTradeCode());
        CryptoPacket[] request = {new CryptoPacket(cacncelRequest.getData())};
        // The request is stored in cancelRequest before sending, so handleResponse can route its
        // reply to the cancel branch.
        registRequestListener(cancelRequest = new TradeRequest(request));
        sendRequest(cancelRequest, true);
    }

    private void showDetailDialog(final FundModel fundModel, DataRow dataSet, String[] titles, String[] items) {
        Hashtable<String, String> datas = dataSet.getData();
        DialogModel dialogModel = DialogModel.create();
        for (int i = 0; i < titles.length; i++) {
            // Each title is paired by index with the row value under the matching field code,
            // formatted through toDisplayText for the dialog table.
            dialogModel.add(titles[i], Functions.toDisplayText(datas.get(items[i])).trim());
        }
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.setTitle("是否确认关闭定投计划？");
        dialog.setListData(dialogModel.getTableList());
        dialog.setConfirmButton("确定", new ConfirmDialog.ConfirmListener() {
            @Override
            public void onListener() {
                requestCancel(fundModel);
            }
        });
        // The cancel button has no listener, so dismissing the dialog sends no request.
        dialog.setCancelButton("取消", null);
        dialog.showIn(getActivity());
    }
}
