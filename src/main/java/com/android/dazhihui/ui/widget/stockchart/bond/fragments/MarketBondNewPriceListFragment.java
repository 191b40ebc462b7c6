/*
 * Shows a paged, auto-refreshing table of bond quotes that a popup filter can narrow. Every
 * request is built by getNioRequest, which packs the current filter choices (or defaults), the
 * start row and the page length into one batch request tagged with that start row. handleResponse
 * parses the reply, turns each item into a table row and passes the rows to the table at the
 * tagged start. Timeouts, network errors and empty or unparsable replies all go to
 * refreshErrorData. Committing or resetting the filter replaces filterEntity, clears the table and
 * reloads from row 0, while onActivityCreated sends the first request and starts the loop request.
 */
package com.android.dazhihui.ui.widget.stockchart.bond.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.BatchRequest;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.PacketWriter;
import com.android.dazhihui.network.protocol.ResponsePacket;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.ui.model.stock.bond.Bond3359;
import com.android.dazhihui.ui.model.stock.bond.BondDetailItem;
import com.android.dazhihui.ui.model.stock.bond.BondFilterItem;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.stock.SearchStockScreen;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.ui.widget.stockchart.bond.BondListFilterPop;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.HeaderConfigFactory;
import com.android.dazhihui.util.RequestBuilder;
import com.android.dazhihui.util.AppPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Also acts as the filter popup's listener, so the popup's choices flow back into onCommit and
 * onReset.
 */
public class MarketBondNewPriceListFragment extends BaseMarketBondListFragment implements BondListFilterPop.OnChooseListener {
    /**
     * Filter choices keyed by filter type; null until onCommit, and null again after onReset,
     * which makes getParam fall back to its defaults.
     */
    private Map<Integer, BondFilterItem> filterEntity;
    private String title;
    public static final String TITLE_KEY = "TITLE_KEY";
    /**
     * Row buffer rebuilt on every successful response and handed to the table.
     */
    private List<TableLayoutGroup.TableRow2> tableLayoutDataList = new ArrayList<>();
    private static final String TAG = "MarketBondMoreListFragment";

    /**
     * 重置表格数据
     */
    private void resetTabGtoup() {
        // Clears both the buffered rows and the table's shown data, so results for a new filter do
        // not mix with rows from the old one.
        if (tableLayoutDataList != null) {
            tableLayoutDataList.clear();
            mTableLayout.clearData();
        }

    }

    public static MarketBondNewPriceListFragment newInstance(Bundle arguments) {
        MarketBondNewPriceListFragment marketBondListFragment = new MarketBondNewPriceListFragment();
        marketBondListFragment.setArguments(arguments);
        return marketBondListFragment;
    }

    @Override
    protected HeaderConfigFactory.MarketInfo getChildHeaderConfig() {
        return HeaderConfigFactory.getMarketInfo("债券最新报价");
    }

    @Override
    protected void sendChildLoadUpRequest() {
        // Loading up always restarts at the first row, while loading down uses the start index the
        // table supplies.
        sendDefRequest(0);
    }

    @Override
    protected void sendChildLoadDownRequest(int i) {
        sendDefRequest(i);
    }

    /**
     * 默认方式发送请求
     *
     * @param indexx 起始位置
     */
    private void sendDefRequest(int indexx) {
        NetworkManager.getInstance().sendRequest(getNioRequest(indexx));
    }

    @Override
    public void handleResponse(NetRequest netRequest, NetResponse netResponse) {
        // The base class sees every response first; only replies with protocol 3362 are turned
        // into rows here.
        super.handleResponse(netRequest, netResponse);
        ResponsePacket response = (ResponsePacket) netResponse;
        if (response.getPayload().protocol == 3362) {
            Bond3359 bond3359 = Bond3359.parse3359(response);
            // A null parse result is treated like a failed request: loading stops, and rows are
            // cleared when a filter is active.
            if (bond3359 == null) {
                refreshErrorData();
                return;
            } else {
                Functions.log(TAG, "3359 数据请求成功" + bond3359.items);
            }
            List<BondDetailItem> cfList = bond3359.items;
            if (cfList != null && cfList.size() > 0) {
                mTableLayout.finishLoading();
                // More rows exist while total exceeds this page's count plus the request's start.
                // For example, total 100, count 20 and start 20 gives 100 > 40, so paging down
                // stays on.
                int requestStart = netRequest.getTag() != null ? (int) netRequest.getTag() : 0;
                mTableLayout.setLoadingDown(bond3359.total > bond3359.count + requestStart);
                // The buffer is emptied first so the table receives only this page's rows.
                tableLayoutDataList.clear();
                for (int i = 0; i < cfList.size(); i++) {
                    TableLayoutGroup.TableRow2 tableRow = new TableLayoutGroup.TableRow2();
                    // One text and one color slot per header column; getNewPriceData fills both
                    // for the item according to headerNames.
                    String[] strings = new String[headerNames.length];
                    int[] ints = new int[headerNames.length];
                    BondDetailItem.getNewPriceData(headerNames, strings, ints, cfList.get(i));
                    tableRow.data = strings;
                    tableRow.colors = ints;
                    tableRow.code = Functions.formatStockCode(cfList.get(i).code);
                    tableRow.type = cfList.get(i).type;
                    // The raw code is kept in extras, while the code field holds the formatted
                    // form.
                    tableRow.extras = new Object[]{cfList.get(i).code};
                    tableLayoutDataList.add(tableRow);
                }
                // The tag is the start row set in getNioRequest, so rows are placed from that
                // index; it falls back to 0 when there is no tag.
                int index = 0;
                if (netRequest.getTag() != null) {
                    index = (int) netRequest.getTag();
                }
                mTableLayout.refreshData(tableLayoutDataList, index);
                moveTableLayout();
            } else {
                refreshErrorData();
            }
        }
    }

    /**
     * 刷新错误数据，空数据集合和清除掉列表数据
     */
    private void refreshErrorData() {
        // Timeouts and errors can arrive when the table is not present, so nothing is touched
        // then.
        if (mTableLayout == null) return;
        mTableLayout.finishLoading();
        // Rows are cleared only while a filter is active: a failed unfiltered request keeps the
        // last rows on screen, while a failed filtered request leaves the table empty.
        if (filterEntity != null) {
            tableLayoutDataList.clear();
            mTableLayout.clearData();
        }
    }

    @Override
    public void handleTimeout(NetRequest netRequest) {
        super.handleTimeout(netRequest);
        refreshErrorData();
    }

    @Override
    public void netException(NetRequest netRequest, Exception e) {
        super.netException(netRequest, e);
        refreshErrorData();
    }

    @Override
    public void refresh() {
        super.refresh();
        if (mTableLayout != null) {
            // Re-requests from the first visible row, so the current view is updated instead of
            // jumping back to the top.
            sendDefRequest(mTableLayout.getContentVisibleBeginPosition());
        } else {
            sendDefRequest(0);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            title = bundle.getString(TITLE_KEY);
        }
        // Expects mTableLayout to exist once the base class's onActivityCreated has run.
        sendDefRequest(mTableLayout.getContentVisibleBeginPosition());
        // From here the loop re-sends requests through autoLoopRequest, which builds them with the
        // same getNioRequest as the manual loads.
        startLoopRequest();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (filterEntity != null) {
            // Overwrites the stored filter choice under BOND_CHOOSE_RESULT_KEY, but only when a
            // filter was applied in this view.
            AppPreferences.getInstance(getActivity()).putString("BOND_CHOOSE_RESULT_KEY", "");
        }
    }

    @Override
    public boolean OnChildClick(View arg0) {
        return false;
    }

    @Override
    protected void beforeOnActivityCreated() {
        super.beforeOnActivityCreated();
        // Fixed sequence id and default sort column and type, set before activity creation
        // continues.
        sequenceID = 8;
        sortColumn = 0;
        sortType = 0;
    }

    @Override
    protected boolean needAutoRequest() {
        // Returning true opts this list into automatic repeated requests.
        return true;
    }

    @Override
    protected void autoLoopRequest(int startPos) {
        super.autoLoopRequest(startPos);
        // 发送推送请求
        NetworkManager.getInstance().sendRequest(getNioRequest(startPos));
    }

    /**
     * 请求数据
     */
    private BatchRequest getNioRequest(int startPos) {
        // Each field comes from getParam with a filter type key and a fallback. With no filter,
        // types 0 to 3 send -1, type 7 sends 2, and the other types send 0. The ids are cast to
        // short or byte, and the page covers requestLength rows from startPos.
        PacketWriter packetWriter = RequestBuilder.createBondFilterPacket(
                (short) getParam(filterEntity, 8, 0),
                (byte) getParam(filterEntity, 4, 0),
                (byte) getParam(filterEntity, 7, 2),
                (byte) getParam(filterEntity, 5, 0),
                (byte) getParam(filterEntity, 6, 0),
                (byte) getParam(filterEntity, 3, -1),
                (byte) getParam(filterEntity, 2, -1),
                (short) getParam(filterEntity, 0, -1),
                (short) getParam(filterEntity, 1, -1),
                startPos, requestLength, 1023L);
        BatchRequest batchRequest = new BatchRequest();
        batchRequest.addPacket(packetWriter);
        // The start row travels with the request so handleResponse knows where to place the rows
        // and can work out whether more pages exist.
        batchRequest.setTag(startPos);
        batchRequest.setUrl("债券筛选-3362");
        // Results, timeouts and exceptions all come back to this fragment's handleResponse,
        // handleTimeout and netException.
        batchRequest.setListener(this);
        Functions.log(TAG, "请求数据,start=" + startPos);
        return batchRequest;
    }

    /**
     * 读取筛选项的id，没有筛选项时返回默认值
     *
     * @param entity 筛选结果
     * @param type 筛选项类型
     * @param def 默认值
     * @return 筛选项id或默认值
     */
    private int getParam(Map<Integer, BondFilterItem> entity, int type, int def) {
        // A missing map and a missing key both yield the default; for example, getParam(null, 7,
        // 2) returns 2.
        if (entity != null) {
            BondFilterItem shareFilterItem = entity.get(type);
            if (shareFilterItem != null) return shareFilterItem.getId();
        }
        return def;
    }

    @Override
    public void getTitle(DzhHeader header) {
    }

    @Override
    public void createTitleObj(Context context, DzhHeader.TitleConfig config) {
        config.style = 18472;
        config.rightImage = getResources().getDrawable(R.drawable.icon_black_search);
        config.title = TextUtils.isEmpty(title) ? "债券最新报价" : title;
        config.rightText = "筛选";
        config.listener = v -> {
            // Header buttons are told apart by their view tag: 0 goes back, 3 opens the filter and
            // 2 opens search; any other tag does nothing, yet every click still returns true.
            int tag = (int) v.getTag();
            switch (tag) {
                case 0:
                    // 返回
                    getActivity().finish();
                    break;
                case 3:
                    // 筛选
                    if (getActivity() != null) {
                        BondListFilterPop pop = new BondListFilterPop(getActivity());
                        // The popup reports a chosen filter through onCommit and a cleared one
                        // through onReset.
                        pop.setOnChooseListener(MarketBondNewPriceListFragment.this);
                        pop.showPop(header);
                    }
                    break;
                case 2:
                    // 搜索
                    Intent intent = new Intent(getActivity(), SearchStockScreen.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivity().startActivity(intent);
                    break;
            }
            return true;
        };
    }

    @Override
    public void onCommit(Map<Integer, BondFilterItem> entity) {
        // The new choices replace the old ones entirely, and paging restarts at row 0 because old
        // start positions no longer match the filtered list.
        filterEntity = entity;
        resetTabGtoup();
        sendDefRequest(0);
    }

    @Override
    public void onReset() {
        // With the filter dropped, every request field goes back to its getParam default.
        filterEntity = null;
        resetTabGtoup();
        sendDefRequest(0);
    }

    @Override
    public void changeLookFace(LookFace face) {
        super.changeLookFace(face);
        if (face != null) {
            switch (face) {
                case WHITE:
                    // The theme change is applied only when the header exists; both themes remove
                    // the header separator color and set a theme-specific table background.
                    if (header != null) {
                        header.changeLookFace(face);
                        mTableLayout.setHeaderSeparatorColorRes(0);
                        mTableLayout.setBackgroundColor(getActivity().getResources().getColor(R.color.theme_white_market_list_bg));
                        mTableLayout.changeLookFace(face);
                    }
                    break;
                case BLACK:
                    if (header != null) {
                        header.changeLookFace(face);
                        mTableLayout.setHeaderSeparatorColorRes(0);
                        mTableLayout.setBackgroundColor(getActivity().getResources().getColor(R.color.theme_black_market_list_bg));
                        mTableLayout.changeLookFace(face);
                    }
                    break;
            }
        }

    }

}
