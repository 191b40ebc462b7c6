/*
 * Shows one kind of bond list for a market, chosen by arguments, with a bottom tab row for
 * switching between kinds. onActivityCreated reads the list type, market type and title from the
 * arguments, syncs the selected tab and sends the first 3359 list request. After that, the base
 * class drives paging and polling through the override hooks, which all call sendDefRequest.
 * Picking a tab resets the sort, clears the table and reloads from row 0 with that tab's list
 * type. Replies become table rows placed at the start row kept in the request tag, and failures
 * leave the shown rows in place.
 */
package com.android.dazhihui.ui.widget.stockchart.bond.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.android.dazhihui.R;
import com.android.dazhihui.common.indicator.IndicatorItem;
import com.android.dazhihui.network.protocol.BatchRequest;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.ResponsePacket;
import com.android.dazhihui.ui.model.stock.BondSubMenuConfigVo;
import com.android.dazhihui.ui.model.stock.MarketSubMenuConfigManager;
import com.android.dazhihui.ui.model.stock.MarketSubMenuConfigVo;
import com.android.dazhihui.ui.model.stock.bond.Bond3359;
import com.android.dazhihui.ui.model.stock.bond.BondDetailItem;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.stock.SearchStockScreen;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.ui.widget.stockchart.bond.CommonTopTitleLableLayout;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.RequestBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * 更多-中的债券列表
 */
public class MarketBondMoreListFragment extends BaseMarketBondListFragment implements CommonTopTitleLableLayout.OnTabClickListener{
    //输入参数
    public final static String BOND_TYPE_KEY="BOND_TYPE_KEY";//债券类型
    public final static String MARKET_TYPE_KEY="MARKET_TYPE_KEY";//市场类型
    public final static String TITLE_KEY = "TITLE_KEY";
    private final static String TAG = "MarketBondMoreListFragment";
    private String title = "债券现券";
    /**
     * List type sent in every 3359 request. It is set from the arguments and changed by tab
     * selection.
     */
    private int bondListType;
    /**
     * Market sent in every request, read from MARKET_TYPE_KEY.
     */
    private int marketType;
    //数据列表
    private final List<TableLayoutGroup.TableRow2> tableLayoutDataList = new ArrayList<TableLayoutGroup.TableRow2>();
    //底部tab
    private CommonTopTitleLableLayout bottomTab;
    /**
     * Kinds under the config entry named 债券现券, one per bottom tab and in the same order. It stays
     * null when the config has no such entry or reading the config failed.
     */
    private List<MarketSubMenuConfigVo.KindMenuItem> bottomTabList;
    /*****************************************接口方法处理**********************************************/
    /**
     * 创建标题栏
     */
    @Override
    public void createTitleObj(Context context, DzhHeader.TitleConfig titleConfig) {
        titleConfig.style = 8232;
        titleConfig.title = title;
        titleConfig.rightImage=getResources().getDrawable(R.drawable.icon_black_search);
        titleConfig.listener = (View v) -> {
            // Tag 0 closes the screen and tag 3 opens stock search. Other tags do nothing, but the
            // tap is still reported as handled.
            int i = (Integer) v.getTag();
            switch(i){
                case 0:
                    getActivity().finish();
                    break;
                case 3:
                    Intent intent = new Intent(getActivity(), SearchStockScreen.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivity().startActivity(intent);
                default:
                    break;
            }

            return true;
        };
    }

    /**
     * 获取子view的底部部布局view
     */
    @Override
    protected View getChildBottomLayout() {
        //创建tab
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The tab row is kept in bottomTab so that onActivityCreated can reselect it after reading
        // the arguments.
        bottomTab = new CommonTopTitleLableLayout(getActivity());
        bottomTab.setLayoutParams(params);
        // Any error while reading the menu config is caught, and the tab row is still returned,
        // possibly without tabs.
        try {
            BondSubMenuConfigVo bondSubMenuConfig = MarketSubMenuConfigManager.getInstance().getBondSubMenuConfigVo();
            List<MarketSubMenuConfigVo.SingleKind> bond = bondSubMenuConfig.getSingleKinds();
            if (bond.size()>0){
                for (int i =0;i<bond.size();i++){
                    // Only the first single kind whose fname is 债券现券 supplies the tabs.
                    if(TextUtils.equals(bond.get(i).fname,"债券现券")){
                        bottomTabList=bond.get(i).kinds;
                        bottomTab.setTabData(bottomTabList);
                        break;
                    }
                }
            }
            bottomTab.setSingleBottomTab(true);
            bottomTab.setOnTabClickListener(this);
            // Selects the tab whose list type matches bondListType. onActivityCreated repeats this
            // once the arguments are read.
            bottomTab.setDefSelected(getSelPosition(bondListType));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bottomTab;
    }

    @Override
    public void getTitle(DzhHeader header) {

    }

    @Override
    protected boolean needAutoRequest() {
        return true;
    }

    @Override
    public boolean OnChildClick(View view) {
        return false;
    }

    /**
     * 自定义排序是1
     */
    @Override
    protected void beforeOnActivityCreated() {
        super.beforeOnActivityCreated();
        // Column id 1 and sort column and type 1 are set after the base setup, so they take
        // precedence over base values. onTabSelect restores the same three values.
        sequenceID = 1; //栏目标识
        sortColumn = 1;
        sortType = 1;
    }

    @Override
    public void changeLookFace(LookFace lookface) {
        super.changeLookFace(lookface);
        if (lookface != null) {
            switch (lookface) {
                case BLACK:
                    if(header!=null){
                        header.changeLookFace(lookface);
                        mTableLayout.setHeaderSeparatorColorRes(0);
                        mTableLayout.setBackgroundColor(getActivity().getResources().getColor(R.color.theme_black_market_list_bg));
                        mTableLayout.changeLookFace(lookface);
                    }
                    break;
                case WHITE:
                    if(header!=null){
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
    /*****************************************接口方法相关处理结束***********************************************/
    public static MarketBondMoreListFragment newInstance(Bundle bundle){
        MarketBondMoreListFragment fragment = new MarketBondMoreListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * 请求
     * @param bodyPosition 具体位置
     */
    private void sendDefRequest(int bodyPosition){
        // Sends the request built by obtainRequest straight to the shared NetworkManager.
        com.android.dazhihui.network.NetworkManager.getInstance().sendRequest(obtainRequest(bodyPosition));
    }
    /**
     * 获取组装好的债券列表请求
     */
    private BatchRequest obtainRequest(int bodyPosition) {
        BatchRequest req = new BatchRequest();
        // The 3359 packet carries the market, start row, page size, list type, sequenceID as
        // column id and sortType, plus a fixed field mask. The start row is also stored as the tag
        // for handleResponse.
        req.addPacket(RequestBuilder.build3359Request(((short) marketType), bodyPosition, requestLength, (byte) bondListType, ((byte) sequenceID), sortType, 2047L));
        req.setUrl("债券列表-3359");
        req.setTag(bodyPosition);
        req.setListener(this);
        return req;
    }
    @Override
    protected void sendChildLoadDownRequest(int firstVisibleItem) {
        // Paging down asks for the page starting at the row passed by the base class.
        sendDefRequest(firstVisibleItem);
    }

    @Override
    protected void sendChildLoadUpRequest() {
        sendDefRequest(0);
    }

    @Override
    protected void autoLoopRequest(int nextPageBegin) {
        super.autoLoopRequest(nextPageBegin);
        // After the base polling step, the page starting at nextPageBegin is requested again so
        // the shown rows stay current.
        sendDefRequest(nextPageBegin);
    }

    @Override
    public void onTabSelect(int titlePos, int subTabPos, int currentPosition, IndicatorItem indicatorItem) {

        // Switching tabs drops any sort the user picked and returns to column 1, type 1. The table
        // is cleared, and because sortType is 1, setSortColumn receives false.
        sequenceID = 1; //栏目标识
        sortType = 1;
        sortColumn = 1;

        mTableLayout.clearData();
        mTableLayout.setSortColumn(sortColumn, sortType == 0);
        // The new list type comes from the first market item of the chosen tab. If the index is
        // out of range or the tab has no market items, bondListType keeps its old value, but the
        // list still reloads from row 0.
        if(bottomTabList!=null) {
            if (bottomTabList.size() > titlePos) {
                List<MarketSubMenuConfigVo.MarketMenuItem> market = bottomTabList.get(titlePos).market;
                if (market != null && market.size()>0) {
                    bondListType=market.get(0).hq.listType;
                }
            }
        }

        sendDefRequest(0);

    }


    @Override
    public void refresh() {
        super.refresh();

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

        // Only 3359 replies are handled, and a null parse result leaves the table as it is.
        if (rp.getPayload().protocol == 3359) {
            Bond3359 resultBond = Bond3359.parse3359(rp);
            if (resultBond == null)
                return;
            Functions.log(TAG, "3359 数据请求成功" + resultBond.items.size());
            List<BondDetailItem> bondDetailItems = resultBond.items;
            if (bondDetailItems != null && bondDetailItems.size() > 0) {
                mTableLayout.finishLoading();
                //判断是否需要上拉加载
                int requestStart = request.getTag() != null ? (Integer) request.getTag() : 0;
                // With total 80, start 40 and count 40, 80 > 80 is false, so no more loading is
                // offered. With start 20, 80 > 60 holds and paging stays on.
                mTableLayout.setLoadingDown(resultBond.total > (resultBond.count + requestStart));
                tableLayoutDataList.clear();
                for (int i = 0; i < bondDetailItems.size(); i++) {
                    TableLayoutGroup.TableRow2 tmpItem = new TableLayoutGroup.TableRow2();
                    String[] texts = new String[headerNames.length];
                    int[] colors = new int[headerNames.length];
                    // Rows are filled by getData here, not getNewPriceData as in the filter list.
                    // Each row gets one text and colour per header column, with the raw code kept
                    // in extras.
                    BondDetailItem.getData(headerNames, texts, colors, bondDetailItems.get(i));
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
                // Rows are placed at the request's start row, so a later page lands below the rows
                // already shown.
                mTableLayout.refreshData(tableLayoutDataList, position);
                moveTableLayout();
            }else{
                //请求为空,结束加载
                mTableLayout.finishLoading();
            }
        }
    }
    @Override
    public void handleTimeout(NetRequest request) {
        super.handleTimeout(request);
        //这里不做处理，保留原来数据显示
    }

    @Override
    public void netException(NetRequest request, Exception e) {
        super.netException(request, e);
        //这里不做处理，保留原来数据显示
    }



    /*****************************************内部方法处理**********************************************/
    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        //读取传入参数
        Bundle arguments = getArguments();
        // Arguments are read here, after the base setup, so the first request below already uses
        // the passed list and market types. A missing int key gives 0.
        if(arguments!=null){
            bondListType=arguments.getInt(BOND_TYPE_KEY);
            marketType=arguments.getInt(MARKET_TYPE_KEY);
            if (!TextUtils.isEmpty(title)) {
                title = arguments.getString(TITLE_KEY);
                // The header title follows the TITLE_KEY argument.
                header.setTitle(title);
            }
            // The tab row may have been built before the list type was known, so the matching tab
            // is selected again here.
            if(bottomTab!=null){
                bottomTab.setDefSelected(getSelPosition(bondListType));
            }
        }
        //可见区域起始位置
        int position = mTableLayout.getContentVisibleBeginPosition();
        sendDefRequest(position);
        startLoopRequest();
    }

    @Override
    public void onTopTitleClick(int type) {

    }

    /**
     * 获取tab点击的位置
     * @param market_type 债券列表类型
     */
    private int getSelPosition(int market_type){
        // Returns the index of the first tab whose first market item has this list type, or 0 when
        // none matches or there are no tabs. For example, tabs with list types 5, 7 and 9 give 1
        // for market_type 7 and 0 for market_type 4.
        if(bottomTabList!=null){
            for(int i=0;i<bottomTabList.size();i++){
                List<MarketSubMenuConfigVo.MarketMenuItem> market = bottomTabList.get(i).market;
                if(market!=null && market.size()>0){
                    if(market.get(0).hq.listType==market_type){
                        return i;
                    }
                }
            }
        }
        return 0;
    }
}
