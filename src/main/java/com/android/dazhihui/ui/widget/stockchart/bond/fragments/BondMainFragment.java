/*
 * Shows a bond market screen: a strip of index quotes, then three lists, each under a tabbed
 * header, filled from network packets. Configuration read in onCreate supplies the header titles,
 * the tab data, and the list type and market used for requests; onActivityCreated then wires up
 * the index, the headers, pull-to-refresh and a Handler-driven polling loop. sendAllRequest
 * batches one 3328 packet for the convertible list and 3359 packets for the other two lists.
 * handleResponse routes each reply by protocol number, either through parse3328Data or straight to
 * setListData, which picks the adapter by listType. A tab click changes the sort id, or the list
 * type and market fields, and re-requests just the list under that header.
 */
package com.android.dazhihui.ui.widget.stockchart.bond.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.android.dazhihui.R;
import com.android.dazhihui.client.core.ConfigManager;
import com.android.dazhihui.common.indicator.IndicatorItem;
import com.android.dazhihui.common.widget.CommonMarketIndexLayout;
import com.android.dazhihui.AppConfig;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.protocol.BatchRequest;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.PacketReader;
import com.android.dazhihui.network.protocol.PacketWriter;
import com.android.dazhihui.network.protocol.ResponsePacket;
import com.android.dazhihui.ui.model.stock.BondSubMenuConfigVo;
import com.android.dazhihui.ui.model.stock.MarketSubMenuConfigManager;
import com.android.dazhihui.ui.model.stock.MarketSubMenuConfigVo;
import com.android.dazhihui.ui.model.stock.Stock3328Vo;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.model.stock.bond.Bond3359;
import com.android.dazhihui.ui.model.stock.bond.BondDetailItem;
import com.android.dazhihui.ui.screen.ScreenFragment;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.HSNewTopLayout;
import com.android.dazhihui.ui.widget.MenuPopMoreWidghtView;
import com.android.dazhihui.ui.widget.StickyScrollView;
import com.android.dazhihui.ui.widget.LoadAndRefreshView;
import com.android.dazhihui.ui.widget.stockchart.bond.CommonTopTitleLableLayout;
import com.android.dazhihui.ui.widget.stockchart.bond.adapters.BondBuyBackAdapter;
import com.android.dazhihui.ui.widget.stockchart.bond.adapters.BondCashAdapter;
import com.android.dazhihui.ui.widget.stockchart.bond.adapters.BondConvertibleAdapter;
import com.android.dazhihui.ui.widget.stockchart.bond.entities.BondSubTab;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.StockNavigator;
import com.android.dazhihui.util.RequestBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Acts as the tab listener for all three headers; onTabSelect and onTopTitleClick tell the headers
 * apart by the view id passed in.
 */
public class BondMainFragment extends ScreenFragment implements CommonTopTitleLableLayout.OnTabClickListener {

    private static final String TAG="BondMainFragment==>";

    /**
     * 指数布局
     */
    private CommonMarketIndexLayout commonTopIndex;
    /**
     * 滚动
     */
    private StickyScrollView flinglayout;

    /**
     * 表头布局
     */
    private HSNewTopLayout gridTopLayout;

    private MenuPopMoreWidghtView menuPop;

    /**
     * Every response, timeout or network exception stops this view's refresh through
     * refreshComplete.
     */
    private LoadAndRefreshView refreshView;

    /**
     * Each header sits above one list, and its resource id identifies that list in the tab and
     * title callbacks.
     */
    private CommonTopTitleLableLayout convertibleHeader, buyBackHeader, bondCashHeader;

    private RecyclerView rvConvertible, rvBuyBack, rvBondCash;
    /**
     * Adapters are created once in initView and later given whole new item lists through
     * setNewData; the convertible adapter also receives kzzType before each update.
     */
    private BondConvertibleAdapter bondConvertibleAdapter;
    private BondBuyBackAdapter bondBuyBackAdapter;
    private BondCashAdapter bondCashAdapter;

    /**
     * Creates the fragment with an empty argument Bundle.
     */
    public static BondMainFragment newInstance() {
        Bundle args = new Bundle();
        BondMainFragment fragment = new BondMainFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Drives the polling loop. It is null before onActivityCreated and after onDestroyView, and
     * getData and onFragmentChanged check for null so no message is posted then.
     */
    private Handler mHandler;
    /**
     * Message code for a poll; the message obj holds one of the REQUEST_* values below.
     */
    private static final int REQUEST_AUTO_MSG = 54;
    /**
     * REQUEST_* values choose which lists sendAllRequest includes: ALL adds all three packets, and
     * each of the others adds one.
     */
    private static final int REQUEST_ALL = 0;
    private static final int REQUEST_KZZ = 1;
    private static final int REQUEST_ZYHG = 2;
    private static final int REQUEST_ZQXQ = 3;
    /**
     * 可转债
     */
    private static final int KZZ_TYPE = 2;

    /**
     * 质押回购
     */
    private static final int ZYHG_TYPE = 14;

    /**
     * Read once in onCreate; when it is null, initIndex and initContentList return early and the
     * headers and the index stay empty.
     */
    private BondSubMenuConfigVo mTabBean;
    /**
     * Set by initContentList. Index 0 is the convertible section, 1 the buy-back section and 2 the
     * bond-cash section, matching the header each is applied to. onTabSelect does nothing while
     * this is null.
     */
    private List<MarketSubMenuConfigVo.SingleKind> listSingleKinds;
    private static final String DEF_VALUE = "--";

    /**
     * Reused by parse3328Data: it is cleared and refilled on each 3328 reply and passed as the
     * convertible list's items.
     */
    List<BondDetailItem> dataList = new ArrayList<>();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fetched here, before the views exist, so that initIndex and initContentList can apply it
        // in onActivityCreated.
        mTabBean = MarketSubMenuConfigManager.getInstance().getBondSubMenuConfigVo();
    }

    /**
     * Column keys for the convertible list. Its length sets how many columns each 3328 row fills,
     * and the convertible tab swaps it between two string arrays.
     */
    private String[] convertibleSubHeader;

    /**
     * Wraps each title string in a BondSubTab, keeping the order; null input gives an empty list.
     * For example, {"A","B"} gives two tabs.
     */
    private List<BondSubTab> createSubTitle(String[] titls) {
        List<BondSubTab> subTabList = new ArrayList<>();
        if (titls != null) {
            for (int i = 0; i < titls.length; i++) {
                BondSubTab bondSubTab = new BondSubTab(titls[i]);
                subTabList.add(bondSubTab);
            }
        }

        return subTabList;
    }

    private View rootView;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_bond_main, container, false);
        // initView only finds views and sets adapters; setup that depends on data waits for
        // onActivityCreated.
        initView(rootView);
        return rootView;
    }
    /**
     * Applies the config to the three headers and seeds the request fields for the buy-back and
     * bond-cash lists from each section's first tab. It needs more than two sections; with fewer,
     * nothing is set and those request fields stay 0.
     */
    private void initContentList() {
        if (mTabBean == null) {
            return;
        }

        try {

            listSingleKinds = mTabBean.getSingleKinds();
            Functions.log(TAG,"债券配置:"+listSingleKinds);

            if (listSingleKinds != null && listSingleKinds.size() > 2) {
                convertibleHeader.setTitle(listSingleKinds.get(0).fname);
                buyBackHeader.setTitle(listSingleKinds.get(1).fname);
                bondCashHeader.setTitle(listSingleKinds.get(2).fname);

                //可转债表头
                convertibleHeader.setTabData(listSingleKinds.get(0).kinds);

                //质押回购表头
                List<MarketSubMenuConfigVo.KindMenuItem> kinds = listSingleKinds.get(1).kinds;

                // getRequestParam returns {listType, market}. If the kinds list is empty, this
                // line throws, and the catch below skips the rest of the setup.
                buyBackListType = getRequestParam(kinds.get(0).market)[0];
                buyBackMarket = getRequestParam(kinds.get(0).market)[1];

                buyBackHeader.setTabData(kinds);

                //债券综合
                List<MarketSubMenuConfigVo.KindMenuItem> kinds1 = listSingleKinds.get(2).kinds;

                bondCashListType = getRequestParam(kinds1.get(0).market)[0];
                bondCashMarket = getRequestParam(kinds1.get(0).market)[1];
                bondCashHeader.setTabData(kinds1);

                //债券表头子数据
                convertibleSubHeader = getResources().getStringArray(R.array.arr_kezhuanzhai);
                convertibleHeader.setSubtitleData(createSubTitle(convertibleSubHeader));

                buyBackHeader.setSubtitleData(createSubTitle(getResources().getStringArray(R.array.arr_zhiyahuigou)));

                bondCashHeader.setSubtitleData(createSubTitle(getResources().getStringArray(R.array.arr_zhaiquanxianquan)));

            }
        } catch (Exception e) {
            // Any failure here is logged, and the headers are left with whatever setup ran before
            // it.
            e.printStackTrace();
        }
    }

    /**
     * Binds views and adapters and registers this fragment as each header's tab listener, so
     * clicks reach onTabSelect and onTopTitleClick.
     */
    private void initView(View rootView) {
        flinglayout = (StickyScrollView) rootView.findViewById(R.id.flinglayout);
        gridTopLayout = rootView.findViewById(R.id.grid_top_layout);

        commonTopIndex = rootView.findViewById(R.id.common_index);
        refreshView = (LoadAndRefreshView) rootView.findViewById(R.id.pull_refresh);
        refreshView.setPullEnabled(true,false);
        refreshView.changeLookFace(AppConfig.getInstance().getLookFace());

        convertibleHeader = rootView.findViewById(R.id.convertible_header);
        convertibleHeader.setStickTag();
        rvConvertible = rootView.findViewById(R.id.rv_convertible);
        bondConvertibleAdapter = new BondConvertibleAdapter(getActivity());
        rvConvertible.setAdapter(bondConvertibleAdapter);
        // A row click passes the adapter's whole current list and the clicked index to
        // jumpStockChart.
        bondConvertibleAdapter.setOnItemClickListener((adapter, view, position) -> {
            jumpStockChart(bondConvertibleAdapter.getData(),position);
        });

        buyBackHeader = rootView.findViewById(R.id.buy_back_header);
        buyBackHeader.setStickTag();
        rvBuyBack = rootView.findViewById(R.id.rv_buy_back);
        bondBuyBackAdapter = new BondBuyBackAdapter(getActivity());
        rvBuyBack.setAdapter(bondBuyBackAdapter);
        bondBuyBackAdapter.setOnItemClickListener((adapter, view, position) -> {
            jumpStockChart(bondBuyBackAdapter.getData(),position);
        });

        bondCashHeader = rootView.findViewById(R.id.bond_cash_header);
        bondCashHeader.setStickTag();
        rvBondCash = rootView.findViewById(R.id.rv_bond_cash);
        bondCashAdapter = new BondCashAdapter(getActivity());
        rvBondCash.setAdapter(bondCashAdapter);
        bondCashAdapter.setOnItemClickListener((adapter, view, position) -> jumpStockChart(bondCashAdapter.getData(),position));
        menuPop = rootView.findViewById(R.id.menu_pop);

        gridTopLayout.setTheme(AppConfig.getInstance().getLookFace());
        menuPop.setTheme(AppConfig.getInstance().getLookFace());

        convertibleHeader.setOnTabClickListener(this);
        buyBackHeader.setOnTabClickListener(this);
        bondCashHeader.setOnTabClickListener(this);

        // The background follows the current look: the black theme colour for LookFace.BLACK,
        // white for every other face.
        rootView.setBackgroundColor(getResources().getColor(AppConfig.getInstance().getLookFace() == LookFace.BLACK ? R.color.theme_black_sortmenu_bg_color : R.color.white));
    }

    /**
     * Builds a StockVo for each row from its name and code, keeping the order so that position
     * still points at the clicked row; a null or empty list opens nothing.
     */
    private void jumpStockChart(List<BondDetailItem> dataList, int position) {
        if(dataList!=null && dataList.size()>0){
            Vector<StockVo> list = new Vector<>();
            for (int i = 0; i < dataList.size(); i++) {
                StockVo stockVo = new StockVo(dataList.get(i).name, dataList.get(i).code, 12, false);
                list.add(stockVo);
            }
            StockNavigator.openStockChart(getActivity(),list,position,null);
        }
    }

    private void initTopGrid(){

    }

    /**
     * 设置指数
     */
    private void initIndex() {
        if (mTabBean == null) {
            return;
        }
        // Only the first index market's codes are used. They are copied into a Vector for the
        // index layout, which is then started with 15 * 1000, that is 15000.
        List<MarketSubMenuConfigVo.IndexMarketMenuItem> markets = mTabBean.getMarketIndexItem().market;
        if(markets !=null && markets.size()>0){
            List<String> masterIndexCode = markets.get(0).codes;
            if (masterIndexCode != null && masterIndexCode.size() > 0) {
                Vector<String> codes = new Vector<>();
                for(String code : masterIndexCode){
                    codes.add(code);
                }
                commonTopIndex.setStockVoList(codes);
                commonTopIndex.start(15 * 1000);
            }
        }
        // The theme is applied even when no codes were found.
        commonTopIndex.changeLookFace();
    }

    /**
     * Returns the scroll layout bound in initView; it is null before onCreateView.
     */
    public View getScroolView() {
        return flinglayout;
    }

    @Override
    public void changeLookFace(LookFace face) {
        super.changeLookFace(face);

        // rootView is null before onCreateView, so a theme change then reaches only the
        // superclass. Colours are read from AppConfig rather than from the face argument.
        if (rootView != null) {
            rootView.setBackgroundColor(getResources().getColor(AppConfig.getInstance().getLookFace() == LookFace.BLACK ? R.color.theme_black_sortmenu_bg_color : R.color.white));

            commonTopIndex.changeLookFace();

            refreshView.changeLookFace(AppConfig.getInstance().getLookFace());

            // Existing rows are re-bound so they pick up the new look.
            bondConvertibleAdapter.notifyDataSetChanged();
            bondBuyBackAdapter.notifyDataSetChanged();
            bondCashAdapter.notifyDataSetChanged();

            convertibleHeader.changeLookFace();
            buyBackHeader.changeLookFace();
            bondCashHeader.changeLookFace();

            gridTopLayout.setTheme(AppConfig.getInstance().getLookFace());
            menuPop.setTheme(AppConfig.getInstance().getLookFace());
        }
    }

    /**
     * Called from the response, timeout and exception callbacks, so the refresh header stops
     * whatever the outcome.
     */
    private void refreshComplete(){
        if(refreshView !=null){
            refreshView.stopRefresh(true);
        }
    }


    /**
     * Market and list type are kept separately for each 3359 list, so a tab change on one list
     * leaves the other list's request unchanged.
     */
    private int buyBackMarket;
    private int bondCashMarket;
    /**
     * Sort ids sent with each request. kzzSortId is 4 for convertible tab type 0 and 0x0A (10) for
     * any other tab; the other two ids stay at 1 and 8.
     */
    private int kzzSortId = 4;
    private int zyhgSortId = 1;
    private int zqxqSortId = 8;
    /**
     * Collects the packets for the chosen lists into one batch. With REQUEST_ALL the order is
     * convertible, buy-back, then bond cash; for example, REQUEST_ZYHG adds only the buy-back 3359
     * packet. Replies come back to handleResponse because this fragment is set as the listener.
     */
    private void sendAllRequest(int type) {
        BatchRequest batch = new BatchRequest();
        if (type == REQUEST_KZZ || type == REQUEST_ALL) {
            batch.addPacket(obtain3328Wrap(kzzSortId));
        }
        if (type == REQUEST_ZYHG || type == REQUEST_ALL) {
            batch.addPacket(obtain3359Wrap(buyBackListType, buyBackMarket, zyhgSortId));
        }
        if (type == REQUEST_ZQXQ || type == REQUEST_ALL) {
            batch.addPacket(obtain3359Wrap(bondCashListType, bondCashMarket, zqxqSortId));
        }

        batch.setUrl("债券列表-3359");
        batch.setListener(this);
        NetworkManager.getInstance().sendRequest(batch);
    }

    /**
     * kzzType holds the last convertible tab type and is passed to the adapter on each update;
     * zyhgType picks which buy-back tab's link onTopTitleClick opens.
     */
    private int kzzType = 0, zyhgType = 0;

    /**
     * 可转债
     */
    private PacketWriter obtainConvertible(int type, int market) {

        return RequestBuilder.build3359Request((short) market, 0, 5, (byte) type, (byte) 0, (byte) 0, 2047);

    }

    /**
     * 可转债(3328)
     */
    private PacketWriter obtain3328Wrap(int sort) {
        // Writes the 3328 request body in a fixed order: two bytes, the sort id as a short,
        // another short of 1, then a fixed long. The sort argument is the only part that varies.
        PacketWriter packetWriter = new PacketWriter(3328);
        packetWriter.writeByte(0);
        packetWriter.writeByte(0x05);

        packetWriter.writeShort(sort);

        packetWriter.writeShort(0x01);
        packetWriter.writeLong(0x1030003BFFFL);

        return packetWriter;
    }

    /**
     * Chooses the adapter by bond.listType: 2 goes to the convertible list, 14 to buy-back, and
     * any other type to bond cash. A null bond changes nothing.
     */
    private void setListData(Bond3359 bond) {
        if (bond != null) {
            switch (bond.listType) {
                case KZZ_TYPE:
                    bondConvertibleAdapter.setType(kzzType);
                    bondConvertibleAdapter.setNewData(bond.items);
                    break;
                case ZYHG_TYPE:
                    bondBuyBackAdapter.setNewData(bond.items);
                    break;
                default:
                    bondCashAdapter.setNewData(bond.items);
                    break;
            }
        }
    }

    /**
     * Fills in the sort id and a 0x01 byte; the list type is cast to byte and the market to short
     * before being written.
     */
    private PacketWriter obtain3359Wrap(int type, int market, int sort) {
        PacketWriter packetWriter = RequestBuilder.build3359Request((short) market, 0, 5, (byte) type, (byte) sort, (byte) 0x01, 2047);

        return packetWriter;
    }

    /**
     * Reads the list type into [0] and the market into [1] from the first item's hq. For example,
     * an hq with listType 14 and market 1 gives {14, 1}; a null or empty list leaves {0, 0}.
     */
    private int[] getRequestParam(List<MarketSubMenuConfigVo.MarketMenuItem> marketMenuItems) {
        int[] params = new int[2];

        if (marketMenuItems != null && marketMenuItems != null && marketMenuItems.size() > 0) {
            params[0] = marketMenuItems.get(0).hq.listType;
            params[1] = marketMenuItems.get(0).hq.market;
        }

        return params;
    }

    /**
     * Returns {callurl, countid as text} for the first market item under section position and tab
     * kindPosition; if any level is missing or too short, both entries stay null.
     */
    private String[] getJumpUrl(int position, int kindPosition) {
        String[] params = new String[2];
        if (listSingleKinds != null && listSingleKinds.size() > position) {
            List<MarketSubMenuConfigVo.KindMenuItem> kindMenuItems = listSingleKinds.get(position).kinds;

            if (kindMenuItems != null && kindMenuItems.size() > kindPosition) {
                List<MarketSubMenuConfigVo.MarketMenuItem> marketMenuItems = kindMenuItems.get(kindPosition).market;

                if (marketMenuItems != null && marketMenuItems.size() > 0) {
                    MarketSubMenuConfigVo.MarketMenuItem marketMenuItem = marketMenuItems.get(0);
                    if (marketMenuItem != null) {
                        params[0] = marketMenuItem.callurl;
                        params[1] = String.valueOf(marketMenuItem.countid);
                    }
                }
            }
        }
        return params;
    }

    /**
     * Decodes a 3328 reply into rows for the convertible list and tags them with listType 2, so
     * setListData sends them to that adapter.
     */
    private void parse3328Data(ResponsePacket.Payload payload) {
        // Nothing is parsed or updated when the payload has no data or no sub-header is set; the
        // existing list then stays as it was.
        Stock3328Vo stock3328Vo = new Stock3328Vo("");

        if (payload.data != null && convertibleSubHeader != null) {
            PacketReader packetReader = new PacketReader(payload.data);

            // The header gives the row count. Each row is then parsed in turn from the same
            // reader, so rows must be read in sequence.
            stock3328Vo.decodeHeader(packetReader);

            int count = stock3328Vo.getCount();
            dataList.clear();
            Bond3359 bond = new Bond3359();
            bond.listType = KZZ_TYPE;
            for (int index = 0; index < count; index++) {
                // Buffers are sized to the current sub-header, so a tab switch changes how many
                // columns each row fills.
                String[] strings = new String[convertibleSubHeader.length];
                int[] colors = new int[convertibleSubHeader.length];
                stock3328Vo.parseContent(packetReader);
                stock3328Vo.getData(convertibleSubHeader, strings, colors);
                BondDetailItem item = new BondDetailItem();
                item.colors = colors;
                item.code = stock3328Vo.getBondCode();
                item.stockCode = stock3328Vo.getStockCode();
                item.stockName = stock3328Vo.getStockName();

                try {
                    item.name = strings[0];
                    // Columns 1 and 2 may hold "price#ratio". Exactly two parts split into price
                    // and ratio; otherwise the whole text becomes the price. For example,
                    // "101.5#2.3" gives price 101.5 and ratio 2.3, while "101.5" gives the price
                    // only.
                    String[] bondValues = strings[1].split("#");
                    if(bondValues.length == 2){
                        item.bondPrice = bondValues[0];
                        item.bondRatio = bondValues[1];
                    }else{
                        item.bondPrice = strings[1];
                    }
                    String[] stock = strings[2].split("#");
                    if(stock.length == 2){
                        item.stockPrice = stock[0];
                        item.stockRatio = stock[1];
                    }else{
                        item.stockPrice = strings[2];
                    }
                }catch (Exception e){
                    // A failure while reading the columns is logged, and the item is still added
                    // with whatever fields were set before it.
                    e.printStackTrace();
                }

                dataList.add(item);
            }
            //设置参数
            bond.items = dataList;
            setListData(bond);

            packetReader.close();
        }
    }

    private int bondCashListType;
    private int buyBackListType;

    @Override
    public void handleResponse(NetRequest request, NetResponse response) {
        super.handleResponse(request, response);
        // The refresh indicator stops before any parsing, so it stops even if parsing throws.
        refreshComplete();

        // The reply is routed by its payload protocol: 3359 goes to the lists via listType, 3328
        // goes to the convertible parser, and any other protocol is ignored.
        ResponsePacket responsePacket = (ResponsePacket) response;
        if (responsePacket.getPayload().protocol == 3359) {
            Bond3359 bond = Bond3359.parse3359(responsePacket);
            setListData(bond);
            if(bond.items !=null){
                Functions.log(TAG,"债券首页数据请求成功,数据大小:"+bond.items.size());
            }else{
                Functions.log(TAG,"债券首页数据请求成功,数据为空");
            }
        }else if(responsePacket.getPayload().protocol == 3328){
            parse3328Data(responsePacket.getPayload());
        }
    }

    @Override
    public void handleTimeout(NetRequest request) {
        super.handleTimeout(request);
        refreshComplete();
    }

    @Override
    public void netException(NetRequest request, Exception exception) {
        super.netException(request, exception);
        refreshComplete();
    }

    private void initRefresh(){
        // A pull goes through getData rather than calling sendAllRequest directly, so the poll
        // message also restarts the polling delay.
        refreshView.setOnHeaderRefreshListener(view -> getData(REQUEST_ALL));
    }

    @Override
    public void onTabSelect(int tabType, int position, int resId,IndicatorItem item) {
        if (listSingleKinds == null) {
            return;
        }
        // Tab type 0 keeps the first column array and sort id 4; any other tab uses the second
        // array and 0x0A. The sub-header is replaced before the request, so the reply is parsed
        // with matching columns.
        if (resId == R.id.convertible_header) { //可转债
            if (tabType == 0) {
                convertibleSubHeader = getResources().getStringArray(R.array.arr_kezhuanzhai);
                kzzSortId = 4;
            } else {
                convertibleSubHeader = getResources().getStringArray(R.array.arr_kezhuanzhai_taoli);
                kzzSortId = 0x0A;
            }
            convertibleHeader.setSubtitleData(createSubTitle(convertibleSubHeader));
            kzzType = tabType;
            sendAllRequest(REQUEST_KZZ);
        } else if (resId == R.id.buy_back_header) {  //质押回购

            if (listSingleKinds != null && listSingleKinds.size() > 2) {
                //质押回购表头
                List<MarketSubMenuConfigVo.KindMenuItem> kinds = listSingleKinds.get(1).kinds;
                // tabType indexes the section's kinds; a tab index that is out of range sends
                // nothing.
                if (kinds != null && kinds.size() > tabType) {
                    buyBackListType = getRequestParam(kinds.get(tabType).market)[0];
                    buyBackMarket = getRequestParam(kinds.get(tabType).market)[1];
                    sendAllRequest(REQUEST_ZYHG);
                }
            }

            // zyhgType is updated even when no request was sent.
            zyhgType = tabType;
        } else if (resId == R.id.bond_cash_header) { //债券综合
            if (listSingleKinds != null && listSingleKinds.size() > 2) {
                //综合债券表头
                List<MarketSubMenuConfigVo.KindMenuItem> kinds = listSingleKinds.get(2).kinds;
                if (kinds != null && kinds.size() > tabType) {
                    bondCashListType = getRequestParam(kinds.get(tabType).market)[0];
                    bondCashMarket = getRequestParam(kinds.get(tabType).market)[1];
                    sendAllRequest(REQUEST_ZQXQ);
                }
            }
        }
    }



    @Override
    public void onTopTitleClick(int resId) {
        // The convertible title always opens the first tab's link, and the buy-back title follows
        // the selected tab. The bond-cash title builds its URL from bondCashListType and takes
        // only countid from the config.
        if (resId == R.id.convertible_header) {
            String url1 = getJumpUrl(0, 0)[0];
            StockNavigator.openUrl(url1, getActivity(), getJumpUrl(0, 0)[1], null);
        } else if (resId == R.id.buy_back_header) {
            String url1 = getJumpUrl(1, zyhgType)[0];
            StockNavigator.openUrl(url1, getActivity(), getJumpUrl(1, zyhgType)[1], null);
        } else if (resId == R.id.bond_cash_header) {
            String url2 = "dzh_browser_url&goto=0&screen=397&kind=" + bondCashListType;
            String[] params2 = getJumpUrl(2, 0);
            StockNavigator.openUrl(url2, getActivity(), params2[1], null);
        }
    }

    /**
     * 自动刷新
     */

    private void initAutoRequest() {
        // Each poll sends its requests and then schedules the next poll after the configured
        // interval times 1000. Pending poll messages are removed first, so a single loop continues
        // even when getData posts extra messages. A missing obj becomes 0, which is REQUEST_ALL;
        // the rescheduled messages carry no obj, so later polls fetch all three lists.
        mHandler = new Handler(message -> {
            if (message.what == REQUEST_AUTO_MSG) {
                int type = message.obj == null ? 0 : (int) message.obj;
                sendAllRequest(type);
                mHandler.removeMessages(REQUEST_AUTO_MSG);
                mHandler.sendEmptyMessageDelayed(REQUEST_AUTO_MSG, ConfigManager.getInstance().getRefreshInterval() * 1000);
            }
            return false;
        });
    }

    /**
     * 通过Handler发送请求消息
     */
    private void getData(int type) {
        if (mHandler != null) {
            // The request type travels in obj and is unboxed back to int in the handler.
            Message message = mHandler.obtainMessage(REQUEST_AUTO_MSG, type);
            mHandler.sendMessage(message);
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Order matters here. The config must be applied before the first sendAllRequest so the
        // buy-back and bond-cash requests use their configured list type and market. The Handler
        // must also exist before getData, or that call does nothing.
        initIndex();
        initContentList();
        sendAllRequest(REQUEST_ALL);
        reloadRequest();
        initRefresh();

        initAutoRequest();
        getData(REQUEST_ALL);
    }

    @Override
    public void onDestroyView() {
        // Pending polls are removed and the handler is dropped, so no poll runs after the view is
        // gone and getData does nothing from then on.
        super.onDestroyView();
        if (mHandler != null) {
            mHandler.removeMessages(REQUEST_AUTO_MSG);
            mHandler = null;
        }
    }

    @Override
    public void onFragmentChanged(boolean isCurrentOnTop) {
        super.onFragmentChanged(isCurrentOnTop);
        // When isCurrentOnTop is false, a poll is queued, which restarts the loop; when it is
        // true, pending polls are removed.
        if (mHandler != null) {
            if (!isCurrentOnTop) {
                getData(REQUEST_ALL);
            } else {
                mHandler.removeMessages(REQUEST_AUTO_MSG);
            }
        }

    }
}
