/*
 * Shows the bond list that matches a user-chosen filter and keeps it paged and refreshed. The
 * filter popup opened from the title bar hands a map of chosen items to onCommit, which stores it
 * in filterEntity, and getBondFilterRequest turns that map into a 3362 filter packet tagged with
 * its start row. Every path that loads data goes through sendDefRequest: first show, paging,
 * polling, manual refresh, commit and reset. handleResponse turns the reply into table rows, and
 * the request tag tells it where the page starts and whether more rows remain. Failed, timed-out
 * or empty replies clear the table.
 */
package com.android.dazhihui.ui.widget.stockchart.bond.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.BatchRequest;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.PacketWriter;
import com.android.dazhihui.network.protocol.ResponsePacket;
import com.android.dazhihui.ui.model.stock.bond.Bond3359;
import com.android.dazhihui.ui.model.stock.bond.BondDetailItem;
import com.android.dazhihui.ui.model.stock.bond.BondFilterItem;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.stock.SearchStockScreen;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.ui.widget.stockchart.bond.BondListFilterPop;
import com.android.dazhihui.util.AppPreferences;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.HeaderConfigFactory;
import com.android.dazhihui.util.RequestBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 债券筛选结果列表
 */
public class MarketBondFilterListFragment extends BaseMarketBondListFragment implements BondListFilterPop.OnChooseListener{

    private final static String TAG = "MarketBondMoreListFragment";
    //数据列表
    private List<TableLayoutGroup.TableRow2> tableLayoutDataList = new ArrayList<TableLayoutGroup.TableRow2>();
    /**
     * Chosen filter items keyed by slot, as read in getBondFilterRequest: 0 and 1 start and end
     * price, 2 rate style, 3 credit, 4 bond style, 5 coupon, 6 tax, 7 remaining time, 8 stock
     * area. Null means no filter, so every slot falls back to its default.
     */
    private Map<Integer,BondFilterItem> filterEntity;


    /**
     *筛选获取Request
     * @param listType 请求起始位置
     */
    private BatchRequest getBondFilterRequest(int listType){
        // Each slot is read through getParam, so a missing map or a missing key gives the default
        // shown here. With no filter at all the request carries area 0, style 0, remaining time 2,
        // coupon 0, tax 0, and -1 for credit, rate style and both prices.
        int stockarea=getParam(filterEntity,8,0);
        int bondStyle=getParam(filterEntity,4,0);
        int remainTime=getParam(filterEntity,7,2);
        int coupon=getParam(filterEntity,5,0);
        int tax=getParam(filterEntity,6,0);
        int credit=getParam(filterEntity,3,-1);
        int rateStyle=getParam(filterEntity,2,-1);
        int startPrice=getParam(filterEntity,0,-1);
        int endPrice=getParam(filterEntity,1,-1);

        // Area and prices are narrowed to short and the rest to byte, and -1 stays -1 after either
        // cast. listType is the start row of the page and requestLength the page size from the
        // base class.
        PacketWriter writer = RequestBuilder.createBondFilterPacket(
                ((short) stockarea), (byte) bondStyle, (byte) remainTime,
                (byte) coupon, (byte) tax, (byte) credit, (byte) rateStyle, (short) startPrice, (short) endPrice, listType,
                requestLength, 1023L);

        BatchRequest req = new BatchRequest();
        req.addPacket(writer);
        // The start row is kept as the tag so handleResponse can place the rows and decide whether
        // paging can continue.
        req.setTag(listType);
        req.setUrl("债券筛选-3362");
        req.setListener(this);
        return req;
    }

    /**
     * Returns the id of the item stored under key, or defaultId when the map is null or has no
     * entry for that key. For example, a map holding only key 3 yields its id for credit and
     * defaults for all other slots.
     */
    private int getParam(Map<Integer, BondFilterItem> filter,int key,int defaultId){
        if(filter!=null){
            BondFilterItem item = filter.get(key);
            if(item!=null){
                return item.getId();
            }
        }
        return defaultId;
    }

    public static MarketBondFilterListFragment newInstance(){
        Bundle bundle = new Bundle();
        MarketBondFilterListFragment fragment = new MarketBondFilterListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }


    /**
     * Ends the loading state and empties the table. It is used for a null parse, an empty reply, a
     * timeout and a network error alike.
     */
    private void refreshErrorData() {
        if (mTableLayout != null) {
            mTableLayout.finishLoading();
            mTableLayout.clearData();
        }
    }

    private void sendDefRequest(int position){
        BatchRequest obtainRequest = getBondFilterRequest(position);
        sendRequest(obtainRequest);
    }

    /**
     * 自定义排序是0
     */
    @Override
    protected void beforeOnActivityCreated() {
        // The base setup runs first, so the column id 8 and the sort column and type 0 set after
        // it take precedence over any values the base assigns.
        super.beforeOnActivityCreated();
        sequenceID = 8; //栏目标识
        sortColumn = 0;
        sortType = 0;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //可见区域起始位置
        int position = mTableLayout.getContentVisibleBeginPosition();
        // The first page starts at the first visible row, and polling starts only after that
        // request is sent.
        sendDefRequest(position);
        startLoopRequest();

    }

    @Override
    protected void sendChildLoadDownRequest(int listType) {
        // Paging down asks for the page starting at the row passed by the base class, still using
        // the current filter.
        sendDefRequest(listType);
    }

    @Override
    protected void sendChildLoadUpRequest() {
        sendDefRequest(0); //重置列表
    }

    @Override
    public void getTitle(DzhHeader header) {

    }

    @Override
    protected boolean needAutoRequest() {
        return true;
    }

    @Override
    public void createTitleObj(Context context, DzhHeader.TitleConfig titleConfig) {
        titleConfig.style = 16424;
        titleConfig.title = "债券市场筛选";
        titleConfig.subTitle = "筛选";
        titleConfig.listener = (View v) -> {
            // The header reports the tapped button through the view tag: 0 closes the screen, 3
            // opens the filter popup and 2 opens stock search. Other tags do nothing, but the tap
            // is still reported as handled.
            int i = (Integer) v.getTag();
            switch (i) {
                case 0:
                   getActivity().finish();
                    break;
                case 3:
                    if (getActivity() != null) {
                        // A new popup is built for each tap and this fragment becomes its
                        // listener. A confirmed choice therefore arrives in onCommit and a reset
                        // arrives in onReset.
                        BondListFilterPop bondListFilterPopMenu=new BondListFilterPop(getActivity());
                        bondListFilterPopMenu.showPop(header);
                        bondListFilterPopMenu.setOnChooseListener(this);
                    }
                    break;
                case 2:
                    Intent intent = new Intent(getActivity(), SearchStockScreen.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivity().startActivity(intent);
                    break;
                default:
                    break;
            }
            return true;
        };
    }

    /**
     * header的数据配置
     */
    @Override
    protected HeaderConfigFactory.MarketInfo getChildHeaderConfig() {
        return HeaderConfigFactory.getMarketInfo("债券筛选");
    }


    @Override
    public boolean OnChildClick(View view) {
        return false;
    }

    @Override
    public void changeLookFace(LookFace lookface) {
        super.changeLookFace(lookface);
        if (lookface != null) {
            // The search icon on the right of the title is swapped to match the theme. Header and
            // table restyling run only when the header exists.
            DzhHeader.TitleConfig titleObj=null;
            if(header!=null) {
                titleObj= header.getTitleObj();
            }
            switch (lookface) {
                case BLACK:
                    if(header!=null){
                        if(titleObj!=null) {
                            titleObj.rightImage = getResources().getDrawable(R.drawable.icon_black_search);
                        }
                        header.changeLookFace(lookface);
                        mTableLayout.setHeaderSeparatorColorRes(0);
                        mTableLayout.setBackgroundColor(getActivity().getResources().getColor(R.color.theme_black_market_list_bg));
                        mTableLayout.changeLookFace(lookface);
                    }
                    break;
                case WHITE:
                    if(header!=null){
                        if(titleObj!=null) {
                            titleObj.rightImage = getResources().getDrawable(R.drawable.icon_white_search);
                        }
                        header.changeLookFace(lookface);
                        mTableLayout.setHeaderSeparatorColorRes(0);
                        mTableLayout.setBackgroundColor(getActivity().getResources().getColor(R.color.theme_white_market_list_bg));
                        mTableLayout.changeLookFace(lookface);
                    }
                    break;
                default:
                    break;
            }

        }
    }
    @Override
    protected void autoLoopRequest(int nextPageBegin) {
        super.autoLoopRequest(nextPageBegin);
        // After the base polling step, the page at nextPageBegin is requested again with the
        // current filter, so the shown rows stay current.
        sendDefRequest(nextPageBegin);
    }



    @Override
    public void refresh() {
        super.refresh();

        // When the table exists, refresh reloads from the first visible row; otherwise it starts
        // at row 0.
        if(mTableLayout!=null){
            int position = mTableLayout.getContentVisibleBeginPosition();
            sendDefRequest(position);
        }else{
            sendDefRequest(0);
        }


    }

    @Override
    public void handleResponse(NetRequest request, NetResponse response) {

        super.handleResponse(request, response);
        ResponsePacket rp = (ResponsePacket) response;

        // Only 3362 replies are handled, and they are parsed with the same Bond3359 parser that
        // plain bond lists use.
        if (rp.getPayload().protocol == 3362) {
            Bond3359 resultBond = Bond3359.parse3359(rp);
            if (resultBond == null) {
                refreshErrorData(); //数据请求异常
                return;
            }
            Functions.log(TAG, "3359 数据请求成功" + resultBond.items);
            List<BondDetailItem> bondDetailItems = resultBond.items;
            if (bondDetailItems != null && bondDetailItems.size() > 0) {
                mTableLayout.finishLoading();
                //判断是否需要上拉加载
                int requestStart = request.getTag() != null ? (Integer) request.getTag() : 0;
                // More rows can load while the total exceeds the rows already reached. With total
                // 120, start 50 and count 50, 120 > 100 keeps paging on. With start 70 and count
                // 50, 120 > 120 is false and paging stops.
                mTableLayout.setLoadingDown(resultBond.total > (resultBond.count + requestStart));
                // The list holds only the current page, so it is cleared before the new rows are
                // built.
                tableLayoutDataList.clear();
                for (int i = 0; i < bondDetailItems.size(); i++) {
                    TableLayoutGroup.TableRow2 tmpItem = new TableLayoutGroup.TableRow2();
                    String[] texts = new String[headerNames.length];
                    int[] colors = new int[headerNames.length];
                    // Each row gets one text and one colour per header column, filled by
                    // getNewPriceData from the bond item. The raw code goes into extras, while
                    // displayCode holds the form shown to the user.
                    BondDetailItem.getNewPriceData(headerNames, texts, colors, bondDetailItems.get(i));
                    tmpItem.data = texts;
                    tmpItem.colors = colors;
                    tmpItem.displayCode = Functions.getDisplayCode(bondDetailItems.get(i).code);
                    tmpItem.type = bondDetailItems.get(i).type;
                    tmpItem.extras = new Object[]{bondDetailItems.get(i).code};
                    // 添加到行列表中
                    tableLayoutDataList.add(tmpItem);
                }
                int position = 0;
                if(request.getTag()!=null){
                    position = (Integer) request.getTag();
                }
                // Rows are placed at the request's start row, the same value used for requestStart
                // above.
                mTableLayout.refreshData(tableLayoutDataList, position);
                moveTableLayout();
            } else {
                refreshErrorData(); //数据请求异常
            }
        }
    }

    @Override
    public void handleTimeout(NetRequest request) {
        super.handleTimeout(request);
        // Timeouts and network errors clear the table instead of keeping the old rows.
        refreshErrorData();
    }

    @Override
    public void netException(NetRequest request, Exception e) {
        super.netException(request, e);
        refreshErrorData();
    }

    @Override
    public void onCommit(Map<Integer, BondFilterItem> entity) {
        // A committed filter replaces the old one completely, and the list restarts from row 0.
        filterEntity=entity;
        sendDefRequest(0);
    }

    @Override
    public void onReset() {
        // With the map dropped, every slot falls back to its default on the next request.
        filterEntity=null;
        sendDefRequest(0);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // When a filter was in use, the saved choice under BOND_CHOOSE_RESULT_KEY is overwritten
        // with an empty string as the view goes away.
        if(filterEntity!=null){
            AppPreferences.getInstance(getActivity()).putString("BOND_CHOOSE_RESULT_KEY", "");
        }
    }
}
