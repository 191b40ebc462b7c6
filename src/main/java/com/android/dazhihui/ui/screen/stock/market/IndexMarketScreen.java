/*
 * Builds, sends and decodes quote requests for a screen of market-index tabs. The constructor
 * fixes the tab layout, either from built-in defaults or from the global menu's indexdb entries,
 * and that layout sets the static tab indices and per-group code arrays. buildRequest packs one
 * protocol-2955 packet per code group into a BatchRequest. refresh sends that batch once and also
 * registers it as a periodic auto request. handleResponse decodes each returned packet, finds its
 * tab by matching codes against the first code of each group, and posts the rows to uiHandler
 * keyed by tab index. onMoreClicked and onChildItemClick read the same static tab indices. A
 * request's Boolean tag is set true when it is sent and false once it is answered, times out or
 * fails.
 */
package com.android.dazhihui.ui.screen.stock.market;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.R;
import com.android.dazhihui.client.core.ConfigManager;
import com.android.dazhihui.network.protocol.BatchRequest;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.PacketReader;
import com.android.dazhihui.network.protocol.PacketWriter;
import com.android.dazhihui.network.protocol.ResponsePacket;
import com.android.dazhihui.ui.model.stock.GlobalConfigManager;
import com.android.dazhihui.ui.model.stock.GlobalMenuVo;
import com.android.dazhihui.ui.model.stock.MarketManager;
import com.android.dazhihui.ui.model.stock.MarketVo;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.model.stock.market.MarketHSListAdapter;
import com.android.dazhihui.ui.model.stock.market.MarketListAdapter;
import com.android.dazhihui.ui.model.stock.market.MarketStockVo;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.stock.MarketListScreenActivity;
import com.android.dazhihui.ui.screen.stock.OptionListNewActivity;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.StockNavigator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

/**
 * The tab index fields below are static, so every instance shares them and the last constructed
 * instance's layout wins; a value of -1 means that group has no tab.
 */
public class IndexMarketScreen extends MarketBaseScreen {
    public static int aShareTab;
    /**
     * Indexed by menu group id minus one in applyGlobalMenu (id 1 → [0] … id 7 → [6]), so the
     * order of this array must match those ids.
     */
    private static String[] marketNames;
    /**
     * 期权
     */
    public static int optionTab;
    /**
     * Code-to-drawable lookup shared by all instances; initIconMap refills it in every
     * constructor, and put on an existing key simply replaces the value.
     */
    public static HashMap<String, Integer> indexIcons;
    /**
     * Created only on the first refresh and handed to setAutoRequest for periodic resending; the
     * reference is kept so handleResponse, handleTimeout and netException can tell its packets
     * from other requests'.
     */
    private BatchRequest autoRequest;
    /**
     * Rebuilt on every refresh for a one-off fetch; only the most recent one is recognised by the
     * response handlers.
     */
    private BatchRequest singleRequest;
    protected View rootView;
    /**
     * Scratch list reused by buildRequest for every group; it is cleared before each group is
     * filled so one group's codes never carry into the next packet.
     */
    private Vector<String> codeList;
    /**
     * 沪深指数
     */
    private String[] shIndexCodes;
    /**
     * 股指期货
     */
    private String[] futuresCodes;
    /**
     * 亚太
     */
    private String[] asiaCodes;
    /**
     * 美国市场
     */
    private String[] usCodes;
    /**
     * 欧洲市场
     */
    private String[] europeCodes;
    /**
     * 外汇市场
     */
    private String[] forexCodes;
    /**
     * 其它
     */
    private String[] otherCodes;
    /**
     * 期权
     */
    private String[] optionCodes;
    /**
     * Read once in the constructor; when it carries an indexdb list, that list replaces the
     * default tab layout and code arrays.
     */
    GlobalMenuVo globalMenu;
    public static int futuresTab;
    public static int asiaTab;
    /**
     * 美国市场
     */
    public static int usTab;
    /**
     * 欧洲市场
     */
    public static int europeTab;
    /**
     * 外汇市场
     */
    public static int forexTab;
    /**
     * 其它
     */
    public static int otherTab;

    static {
        marketNames = new String[] { "A股指数", "股指期货", "亚太指数", "美国市场", "欧洲市场", "外汇", "其它市场" };
        indexIcons = new HashMap<String, Integer>();
        // -1 marks a tab as absent until the constructor assigns real positions; onChildItemClick
        // rejects negative indices and handleResponse drops packets that resolve to -1.
        aShareTab = -1;
        futuresTab = -1;
        asiaTab = -1;
        usTab = -1;
        europeTab = -1;
        forexTab = -1;
        otherTab = -1;
        optionTab = -1;
    }

    /**
     * Default code arrays are set first so that any group the global menu does not mention still
     * has codes for buildRequest to request.
     */
    public IndexMarketScreen() {
        this.codeList = new Vector<String>();
        this.shIndexCodes = new String[] { "SH000001", "SZ399001", "SZ399006", "SH000300", "SH000016", "SH000905" };
        this.futuresCodes = new String[] { "SFIF0001", "SFIC0001", "SFIH0001", "SMCNY0" };
        this.asiaCodes = new String[] { "HKHSI", "IXN225", "IXXIN9" };
        this.usCodes = new String[] { "IXSPX", "IXDJIA", "IXNDX" };
        this.europeCodes = new String[] { "IXFTSE", "IXGDAXI", "IXFCHI", "IXSX5E", "IXAEX", "IXS30" };
        this.forexCodes = new String[] { "IBUSDCNYC", "IBHKDCNYC", "FXEURUSD", "FXGBPUSD", "FXUSDJPY", "FXUSDHKD" };
        this.otherCodes = new String[] { "IXUDI", "FXXAUUSD" };
        this.optionCodes = new String[] { "SH510050", "SH510300", "SZ159919" };
        this.fragmentType = 12;
        this.sharedData = null;
        this.initIconMap();
        this.globalMenu = GlobalConfigManager.getInstace().getGlobalMenu();
        // Any missing link in the chain (menu, its data, or indexdb) falls back to the fixed
        // seven-tab layout with no option tab.
        if (this.globalMenu == null || this.globalMenu.data == null || this.globalMenu.data.indexdb == null) {
            IndexMarketScreen.aShareTab = 0;
            IndexMarketScreen.futuresTab = 1;
            IndexMarketScreen.asiaTab = 2;
            IndexMarketScreen.usTab = 3;
            IndexMarketScreen.europeTab = 4;
            IndexMarketScreen.forexTab = 5;
            IndexMarketScreen.otherTab = 6;
            // With optionTab at -1, the option packet that buildRequest still sends resolves to -1
            // in handleResponse and its rows are dropped.
            IndexMarketScreen.optionTab = -1;
            this.tabStr = new String[] { "A股指数", "股指期货", "亚太指数", "美国市场", "欧洲市场", "外汇", "其它市场" };
            // Only the last group, "其它市场", has no "more" entry; onMoreClicked has no branch for
            // otherTab either, so a click there starts nothing.
            this.groupHasMore = new boolean[] { true, true, true, true, true, true, false };
        }
        else {
            this.applyGlobalMenu(this.globalMenu);
        }
    }

    /**
     * Several keys share one drawable, and a few extra keys appear that none of the default code
     * arrays contain; lookups for a code with no entry get null from the map.
     */
    private void initIconMap() {
        IndexMarketScreen.indexIcons.put("SH000001", R.drawable.sh000001);
        IndexMarketScreen.indexIcons.put("SZ399001", R.drawable.sh000001);
        IndexMarketScreen.indexIcons.put("SZ399005", R.drawable.sh000001);
        IndexMarketScreen.indexIcons.put("SZ399006", R.drawable.sh000001);
        IndexMarketScreen.indexIcons.put("SH000300", R.drawable.sh000001);
        IndexMarketScreen.indexIcons.put("SZ399300", R.drawable.sh000001);
        IndexMarketScreen.indexIcons.put("SH510050", R.drawable.index_hu);
        IndexMarketScreen.indexIcons.put("SH510300", R.drawable.index_hu);
        IndexMarketScreen.indexIcons.put("SZ159919", R.drawable.index_shen);
        IndexMarketScreen.indexIcons.put("SFIF0001", R.drawable.sh000001);
        IndexMarketScreen.indexIcons.put("SFIC0001", R.drawable.sh000001);
        IndexMarketScreen.indexIcons.put("SFIH0001", R.drawable.sh000001);
        IndexMarketScreen.indexIcons.put("SMCNY0", R.drawable.sh000001);
        IndexMarketScreen.indexIcons.put("HKHSI", R.drawable.hkhsi);
        IndexMarketScreen.indexIcons.put("HIHSI", R.drawable.hkhsi);
        IndexMarketScreen.indexIcons.put("IXN225", R.drawable.ixn225);
        IndexMarketScreen.indexIcons.put("IXXIN9", R.drawable.sh000001);
        IndexMarketScreen.indexIcons.put("IXSPX", R.drawable.ixndx);
        IndexMarketScreen.indexIcons.put("IXDJIA", R.drawable.ixndx);
        IndexMarketScreen.indexIcons.put("IXNDX", R.drawable.ixndx);
        IndexMarketScreen.indexIcons.put("IXFTSE", R.drawable.ixftse);
        IndexMarketScreen.indexIcons.put("IXGDAXI", R.drawable.ixgdaxi);
        IndexMarketScreen.indexIcons.put("IXFCHI", R.drawable.ixfchi);
        IndexMarketScreen.indexIcons.put("IXSX5E", R.drawable.ixsx5e);
        IndexMarketScreen.indexIcons.put("IXAEX", R.drawable.ixaex);
        IndexMarketScreen.indexIcons.put("IXS30", R.drawable.ixs30);
        IndexMarketScreen.indexIcons.put("IBUSDCNYC", R.drawable.ibusdcnyh);
        IndexMarketScreen.indexIcons.put("IBUSDCNYH", R.drawable.ibusdcnyh);
        IndexMarketScreen.indexIcons.put("IBHKDCNYC", R.drawable.ibhkdcnyc);
        IndexMarketScreen.indexIcons.put("FEEURUSD", R.drawable.fxeurusd);
        IndexMarketScreen.indexIcons.put("FEGBPUSD", R.drawable.fxgbpusd);
        IndexMarketScreen.indexIcons.put("FEUSDJPY", R.drawable.fxusdjpy);
        IndexMarketScreen.indexIcons.put("FEUSDHKD", R.drawable.fxusdhkd);
        IndexMarketScreen.indexIcons.put("IXUDI", R.drawable.ixndx);
        IndexMarketScreen.indexIcons.put("FEXAUUSD", R.drawable.ixndx);
        IndexMarketScreen.indexIcons.put("IPBY0", R.drawable.ixsx5e);
    }

    /**
     * Sizes the tab arrays to the menu's entry count, and each entry's id chooses which group
     * occupies tab position i. For example, entries with ids [4, 1] give usTab = 0, aShareTab = 1
     * and tabStr = {"美国市场", "A股指数"}. An unknown id leaves tabStr[i] null and groupHasMore[i]
     * false.
     */
    private void applyGlobalMenu(final GlobalMenuVo menu) {
        this.tabStr = new String[menu.data.indexdb.size()];
        this.groupHasMore = new boolean[menu.data.indexdb.size()];
        for (int i = 0; i < menu.data.indexdb.size(); ++i) {
            switch (menu.data.indexdb.get(i).id) {
                case 1: {
                    this.tabStr[i] = IndexMarketScreen.marketNames[0];
                    this.groupHasMore[i] = true;
                    IndexMarketScreen.aShareTab = i;
                    // The menu's code list replaces this group's default array, and its first
                    // element becomes the key that handleResponse uses to recognise this group's
                    // packets.
                    this.shIndexCodes = menu.data.indexdb.get(i).codes.toArray(new String[menu.data.indexdb.get(i).codes.size()]);
                    break;
                }
                case 2: {
                    this.tabStr[i] = IndexMarketScreen.marketNames[1];
                    this.groupHasMore[i] = true;
                    IndexMarketScreen.futuresTab = i;
                    this.futuresCodes = menu.data.indexdb.get(i).codes.toArray(new String[menu.data.indexdb.get(i).codes.size()]);
                    break;
                }
                case 3: {
                    this.tabStr[i] = IndexMarketScreen.marketNames[2];
                    this.groupHasMore[i] = true;
                    IndexMarketScreen.asiaTab = i;
                    this.asiaCodes = menu.data.indexdb.get(i).codes.toArray(new String[menu.data.indexdb.get(i).codes.size()]);
                    break;
                }
                case 4: {
                    this.tabStr[i] = IndexMarketScreen.marketNames[3];
                    this.groupHasMore[i] = true;
                    IndexMarketScreen.usTab = i;
                    this.usCodes = menu.data.indexdb.get(i).codes.toArray(new String[menu.data.indexdb.get(i).codes.size()]);
                    break;
                }
                case 5: {
                    this.tabStr[i] = IndexMarketScreen.marketNames[4];
                    this.groupHasMore[i] = true;
                    IndexMarketScreen.europeTab = i;
                    this.europeCodes = menu.data.indexdb.get(i).codes.toArray(new String[menu.data.indexdb.get(i).codes.size()]);
                    break;
                }
                case 6: {
                    this.tabStr[i] = IndexMarketScreen.marketNames[5];
                    this.groupHasMore[i] = true;
                    IndexMarketScreen.forexTab = i;
                    this.forexCodes = menu.data.indexdb.get(i).codes.toArray(new String[menu.data.indexdb.get(i).codes.size()]);
                    break;
                }
                case 7: {
                    this.tabStr[i] = IndexMarketScreen.marketNames[6];
                    this.groupHasMore[i] = false;
                    IndexMarketScreen.otherTab = i;
                    this.otherCodes = menu.data.indexdb.get(i).codes.toArray(new String[menu.data.indexdb.get(i).codes.size()]);
                    break;
                }
                case 8: {
                    // Id 8 takes its title from a literal because marketNames has no entry for the
                    // option group.
                    this.tabStr[i] = "期权";
                    this.groupHasMore[i] = true;
                    IndexMarketScreen.optionTab = i;
                    this.optionCodes = menu.data.indexdb.get(i).codes.toArray(new String[menu.data.indexdb.get(i).codes.size()]);
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Always builds eight packets in a fixed group order, whatever tabs the layout shows. Each
     * packet holds the shorts 107 and 0 followed by that group's codes, plus a tag naming the
     * group. Packet position does not decide the tab; handleResponse works that out from the
     * returned codes.
     */
    public BatchRequest buildRequest() {
        this.codeList.clear();
        final PacketWriter[] writers = new PacketWriter[8];
        writers[0] = new PacketWriter(2955);
        for (final String code : this.shIndexCodes) {
            this.codeList.add(code);
        }
        writers[0].writeShort(107);
        writers[0].writeShort(0);
        writers[0].writeStringVector(this.codeList);
        writers[0].setTag("市场-股指-沪深指数");
        writers[1] = new PacketWriter(2955);
        this.codeList.clear();
        for (final String code2 : this.futuresCodes) {
            this.codeList.add(code2);
        }
        writers[1].writeShort(107);
        writers[1].writeShort(0);
        writers[1].writeStringVector(this.codeList);
        writers[1].setTag("市场-股指-股指期货");
        writers[2] = new PacketWriter(2955);
        this.codeList.clear();
        for (final String code3 : this.asiaCodes) {
            this.codeList.add(code3);
        }
        writers[2].writeShort(107);
        writers[2].writeShort(0);
        writers[2].writeStringVector(this.codeList);
        writers[2].setTag("市场-股指-亚太");
        writers[3] = new PacketWriter(2955);
        this.codeList.clear();
        for (final String code4 : this.usCodes) {
            this.codeList.add(code4);
        }
        writers[3].writeShort(107);
        writers[3].writeShort(0);
        writers[3].writeStringVector(this.codeList);
        writers[3].setTag("市场-股指-美国市场");
        writers[4] = new PacketWriter(2955);
        this.codeList.clear();
        for (final String code5 : this.europeCodes) {
            this.codeList.add(code5);
        }
        writers[4].writeShort(107);
        writers[4].writeShort(0);
        writers[4].writeStringVector(this.codeList);
        writers[4].setTag("市场-股指-欧洲市场");
        writers[5] = new PacketWriter(2955);
        this.codeList.clear();
        for (final String code6 : this.forexCodes) {
            this.codeList.add(code6);
        }
        writers[5].writeShort(107);
        writers[5].writeShort(0);
        writers[5].writeStringVector(this.codeList);
        writers[5].setTag("市场-股指-外汇");
        writers[6] = new PacketWriter(2955);
        this.codeList.clear();
        for (final String code7 : this.otherCodes) {
            this.codeList.add(code7);
        }
        writers[6].writeShort(107);
        writers[6].writeShort(0);
        writers[6].writeStringVector(this.codeList);
        writers[6].setTag("市场-股指-其它");
        // Here the list is cleared before the writer is created rather than after, which has the
        // same effect because the writer does not read the list until writeStringVector.
        this.codeList.clear();
        writers[7] = new PacketWriter(2955);
        for (final String code8 : this.optionCodes) {
            this.codeList.add(code8);
        }
        writers[7].writeShort(107);
        writers[7].writeShort(0);
        writers[7].writeStringVector(this.codeList);
        writers[7].setTag("市场-股指-期权");
        // The batch carries all eight packets; responses are decoded one payload at a time in
        // handleResponse.
        return new BatchRequest(writers);
    }

    @Override
    public void beforeHidden() {
        // Sends the same router pair with 2 that show and onResume send with 1, so hiding the
        // screen undoes what showing it announced.
        super.beforeHidden();
        DzhApplication.getInstance().notifyRouterPair(3004, 2);
    }

    @Override
    public void changeLookFace(final LookFace face) {
        super.changeLookFace(face);
        // Returns before touching resources when no face is given or the fragment has no activity;
        // rootView is null-checked in each branch because only a non-null view can be recoloured.
        if (face == null || this.getActivity() == null) {
            return;
        }
        switch (face) {
            case BLACK: {
                if (this.rootView != null) {
                    this.rootView.setBackgroundColor(this.getActivity().getResources().getColor(R.color.theme_black_market_bg));
                }
                break;
            }
            case WHITE: {
                if (this.rootView != null) {
                    this.rootView.setBackgroundColor(this.getActivity().getResources().getColor(R.color.theme_white_market_bg));
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onVisibilityChanged(final boolean isVisibleToUser) {
        // Refreshes whether the screen became visible or hidden, since the flag is not checked.
        this.refresh();
    }

    @Override
    public void handleResponse(final NetRequest request, final NetResponse response) {
        try {
            // Ignores responses to requests this screen did not build; setting the tag false marks
            // the request as answered, so a later netException on it shows no toast.
            if (request == this.autoRequest || request == this.singleRequest) {
                request.setTag(false);
                final ResponsePacket packet = (ResponsePacket)response;
                if (packet == null) {
                    return;
                }
                final ResponsePacket.Payload payload = packet.getPayload();
                // Only protocol-2955 payloads are decoded; any other payload, or a null one,
                // leaves onRefreshFinished uncalled for this response.
                if (payload != null && payload.protocol == 2955) {
                    int tabIndex = -1;
                    if (payload.protocol == 2955) {
                        final PacketReader in = new PacketReader(payload.data);
                        // Three leading unsigned shorts are skipped before the record count; each
                        // read must stay in wire order, because one missing read shifts every
                        // later field and record.
                        in.readUnsignedShort();
                        in.readUnsignedShort();
                        in.readUnsignedShort();
                        final int cnt = in.readUnsignedShort();
                        final ArrayList<MarketStockVo> list = new ArrayList<MarketStockVo>();
                        for (int i = 0; i < cnt; ++i) {
                            final MarketStockVo stockVo = new MarketStockVo();
                            final String code = in.readString();
                            final String name = in.readString();
                            Functions.log("kkk", "code=" + code + " name=" + name);
                            // The tab is decided only once per packet, from the first non-empty
                            // code that contains the first code of some group, tested in the order
                            // below. For example, a packet starting with "IXSPX" matches
                            // usCodes[0] and, under the default layout, gives tabIndex 3.
                            if (tabIndex == -1 && !TextUtils.isEmpty(code)) {
                                if (code.contains(this.shIndexCodes[0])) {
                                    tabIndex = IndexMarketScreen.aShareTab;
                                }
                                else if (code.contains(this.futuresCodes[0])) {
                                    tabIndex = IndexMarketScreen.futuresTab;
                                }
                                else if (code.contains(this.asiaCodes[0])) {
                                    tabIndex = IndexMarketScreen.asiaTab;
                                }
                                else if (code.contains(this.usCodes[0])) {
                                    tabIndex = IndexMarketScreen.usTab;
                                }
                                else if (code.contains(this.europeCodes[0])) {
                                    tabIndex = IndexMarketScreen.europeTab;
                                }
                                else if (code.contains(this.forexCodes[0])) {
                                    tabIndex = IndexMarketScreen.forexTab;
                                }
                                else if (code.contains(this.otherCodes[0])) {
                                    tabIndex = IndexMarketScreen.otherTab;
                                }
                                else if (code.contains(this.optionCodes[0])) {
                                    tabIndex = IndexMarketScreen.optionTab;
                                }
                            }
                            stockVo.setStockCode(code);
                            stockVo.checkIsSelfStock();
                            stockVo.setStockName(name);
                            // The fields after the name are read in a fixed order: two bytes, then
                            // six ints, of which the second, fourth and fifth are discarded.
                            stockVo.setDecl(in.readByte());
                            stockVo.setType(in.readByte());
                            stockVo.setZs(in.readInt());
                            in.readInt();
                            stockVo.setZxData(in.readInt());
                            in.readInt();
                            in.readInt();
                            final int cjl = in.readInt();
                            stockVo.setCje(cjl);
                            stockVo.setLoanable(false);
                            list.add(stockVo);
                        }
                        in.close();
                        // A packet whose codes match no group, or whose group has no tab, is
                        // parsed but not posted.
                        if (tabIndex != -1) {
                            this.postResult(tabIndex, list);
                        }
                        // Called once for each decoded 2955 payload, so a full batch can trigger
                        // it up to eight times.
                        this.onRefreshFinished();
                    }
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void handleTimeout(final NetRequest request) {
        super.handleTimeout(request);
        // Clears the tag so that a netException arriving later for the same timed-out request does
        // not show a toast; the getTag result is unused.
        if (request == this.autoRequest || request == this.singleRequest) {
            request.getTag();
            request.setTag(false);
        }
    }

    @Override
    public void onMoreClicked(final int tabIndex) {
        final Bundle bundle = new Bundle();
        Intent intent = null;
        if (tabIndex == IndexMarketScreen.aShareTab) {
            final MarketVo market = MarketManager.get().getMarketVo("沪深市场");
            if (market == null) {
                return;
            }
            bundle.putParcelable("market_vo", market);
            // The child index is written both into the bundle and onto the shared MarketVo, so the
            // list screen and the cached market agree on which child is selected.
            if (AppConfig.showsExtraHsTab()) {
                bundle.putInt("child_index", 2);
                market.setCurrentChild(2);
            }
            else {
                bundle.putInt("child_index", 1);
                market.setCurrentChild(1);
            }
            intent = new Intent(this.getActivity(), MarketListScreenActivity.class);
            MarketManager.get().setStatisticsUserAction("", "沪深指数");
        }
        else if (tabIndex == IndexMarketScreen.futuresTab) {
            final ArrayList<MarketVo> list = MarketManager.get().getChildList("商品期货");
            MarketVo market2 = null;
            // Uses the second child of "商品期货" when the list has more than one entry; otherwise it
            // builds a standalone "股指期货" MarketVo.
            if (list.size() > 1) {
                market2 = list.get(1);
            }
            else {
                market2 = new MarketVo("股指期货", true, false, -100);
            }
            if (market2 == null) {
                return;
            }
            bundle.putParcelable("market_vo", market2);
            intent = new Intent(this.getActivity(), MarketListScreenActivity.class);
            MarketManager.get().setStatisticsUserAction("", "股指期货");
        }
        else if (tabIndex == IndexMarketScreen.asiaTab || tabIndex == IndexMarketScreen.usTab || tabIndex == IndexMarketScreen.europeTab) {
            final MarketVo market = MarketManager.get().getMarketVo("全球指数");
            if (market == null) {
                return;
            }
            bundle.putParcelable("market_vo", market);
            intent = new Intent(this.getActivity(), MarketListScreenActivity.class);
            MarketManager.get().setStatisticsUserAction("", "全球指数");
        }
        else if (tabIndex == IndexMarketScreen.forexTab) {
            final MarketVo market = MarketManager.get().getMarketVo("全球外汇");
            if (market == null) {
                return;
            }
            bundle.putParcelable("market_vo", market);
            intent = new Intent(this.getActivity(), MarketListScreenActivity.class);
            MarketManager.get().setStatisticsUserAction("", "全球外汇");
        }
        else if (tabIndex == IndexMarketScreen.optionTab) {
            // The option tab builds its own MarketVo instead of looking one up, so this branch
            // never returns early.
            final MarketVo marketVo = new MarketVo("期权", true, false, -100);
            intent = new Intent(this.getActivity(), MarketListScreenActivity.class);
            bundle.putParcelable("market_vo", marketVo);
            MarketManager.get().setStatisticsUserAction("", "期权");
        }
        if (intent != null) {
            intent.putExtras(bundle);
            this.startActivity(intent);
        }
    }

    @Override
    protected MarketListAdapter createListAdapter(final int tabIndex) {
        switch (tabIndex) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7: {
                return new MarketHSListAdapter(null, 7, this.getActivity(), itemClickListener, 0);
            }
        }
        return new MarketHSListAdapter(null, tabIndex, this.getActivity(), itemClickListener, 0);
    }

    @Override
    public void netException(final NetRequest request, final Exception e) {
        super.netException(request, e);
        // Shows a toast only while the tag is still Boolean.TRUE, meaning no response, timeout or
        // earlier error has been recorded since it was set; resetting it to false keeps repeated
        // failures from showing repeated toasts.
        if (request == this.autoRequest || request == this.singleRequest) {
            final Object tag = request.getTag();
            if (tag == Boolean.TRUE) {
                this.showToastById(R.string.request_data_exception);
            }
            request.setTag(false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Notifies only when the screen is really on display: the user-visible hint is set, the
        // fragment is not hidden, and the market page is shown; onResume applies the same test
        // before sending 1.
        if (this.getUserVisibleHint() && !this.isHidden() && this.isMarketPageShown()) {
            DzhApplication.getInstance().notifyRouterPair(3004, 2);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.getUserVisibleHint() && !this.isHidden() && this.isMarketPageShown()) {
            DzhApplication.getInstance().notifyRouterPair(3004, 1);
        }
    }

    @Override
    public void refresh() {
        super.refresh();
        this.singleRequest = this.buildRequest();
        this.singleRequest.setTag(true);
        this.singleRequest.setUrl("市场-股指----单次包 NioRequest");
        this.registRequestListener(this.singleRequest);
        this.sendRequest(this.singleRequest);
        int period = ConfigManager.getInstance().getRefreshPeriod();
        // A configured period of 0 falls back to 5 seconds, so the auto request repeats every 5000
        // ms; a period of 3 gives 3000 ms.
        if (period == 0) {
            period = 5;
        }
        this.setAutoRequestPeriod(period * 1000);
        // Building the auto request only once keeps repeated refreshes from registering extra
        // periodic requests; it keeps the code arrays as they were at that first build.
        if (this.autoRequest == null) {
            this.autoRequest = this.buildRequest();
            this.autoRequest.setUrl("市场-股指----自动包  NioRequest");
            this.autoRequest.setTag(true);
            this.registRequestListener(this.autoRequest);
            this.setAutoRequest(this.autoRequest);
        }
        this.reloadRequest();
        this.afterRefresh();
    }

    @Override
    public void show() {
        // Refreshes before sending the router pair with 1, the counterpart of the 2 sent from
        // beforeHidden.
        super.show();
        this.refresh();
        DzhApplication.getInstance().notifyRouterPair(3004, 1);
    }

    @Override
    public void onChildItemClick(final int groupPos, final int marketTabIndex, final int childPos) {
        // Negative indices (absent tabs) and positions beyond the tab's current rows are ignored,
        // so a click on a list that has not loaded yet or has shrunk does nothing.
        if (marketTabIndex < 0) {
            return;
        }
        final ArrayList<MarketStockVo> listData = this.stockListMap.get(marketTabIndex);
        if (listData == null || childPos >= listData.size()) {
            return;
        }
        // An option row opens the option list for that underlying code, with type 0 and an empty
        // title, rather than a chart.
        if (marketTabIndex == IndexMarketScreen.optionTab) {
            final Intent intent = new Intent(this.getActivity(), OptionListNewActivity.class);
            final Bundle bundle = new Bundle();
            bundle.putString("BUNDLE_OPTION_TITLE", "");
            bundle.putParcelable("stock_vo", new StockVo(listData.get(childPos).getStockName(), listData.get(childPos).getStockCode(), 0, false));
            intent.putExtras(bundle);
            this.startActivity(intent);
        }
        else {
            // Copies every row of the tab so the chart screen gets the whole list to move through,
            // with childPos choosing the starting stock; data.get(childPos) is in range because
            // data has the same size as listData.
            final Vector<StockVo> data = new Vector<StockVo>();
            for (int i = 0; i < listData.size(); ++i) {
                data.add(new StockVo(listData.get(i).getStockName(), listData.get(i).getStockCode(), listData.get(i).getType(), listData.get(i).isLoanable()));
            }
            final Bundle bundle2 = new Bundle();
            bundle2.putParcelable("stock_vo", data.get(childPos));
            StockNavigator.openStockChart(this.getActivity(), data, childPos, bundle2);
        }
    }

    /**
     * The tab index travels as the message "what" and the list as the message object, to be
     * handled on the screen's uiHandler.
     */
    private void postResult(final int key, final ArrayList<MarketStockVo> list) {
        final Message m = this.uiHandler.obtainMessage(key, list);
        this.uiHandler.sendMessage(m);
    }
}
