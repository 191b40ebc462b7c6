/*
 * Turns the state of a stock chart's bond container into network packets for the bond chart views.
 * Each public method first checks Functions.isBondStock and, when the stock is not a bond, returns
 * a neutral result: null, true or an empty list. The deal type, mode and detail switch mode are
 * read from the bond container's inner container. When no bond container exists, DEAL, ALL and
 * QUOTE are used instead. Positions stored on the stock's bond data decide where history requests
 * resume.
 */
package com.android.dazhihui.util;

import android.view.ViewGroup;

import com.android.dazhihui.network.protocol.BatchRequest;
import com.android.dazhihui.network.protocol.PacketWriter;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.model.stock.bond.Bond3358;
import com.android.dazhihui.ui.widget.stockchart.StockChartContainer;
import com.android.dazhihui.ui.widget.stockchart.bond.BondContainer;
import com.android.dazhihui.ui.widget.stockchart.bond.IBondContainer;
import com.android.dazhihui.ui.widget.stockchart.bond.IBondDetailSwitchView;
import com.android.dazhihui.ui.widget.stockchart.bond.IBondView;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the network requests used by the bond chart views.
 */
public class BondChartRequestUtil {

    /**
     * Returns null for non-bond stocks; for bonds the result is non-null only when the container
     * is in DEAL mode with the MATCH deal type.
     */
    public static PacketWriter getBondMinuteDealRequest(StockChartContainer chartContainer, StockVo stockData) {
        if (Functions.isBondStock(stockData)) {
            return BondChartRequestUtil.buildBondMinuteDealRequest(chartContainer.getBondContainer(), stockData);
        }
        return null;
    }

    /**
     * True for non-bond stocks and for bonds without a bond container, because the defaults DEAL
     * and ALL satisfy the check; otherwise true only for DEAL mode with the ALL deal type.
     */
    public static boolean isDefaultDealMode(StockChartContainer chartContainer, StockVo stockData) {
        if (Functions.isBondStock(stockData)) {
            BondContainer bondContainer = chartContainer.getBondContainer();
            QueryScope bondSwitchMode = bondContainer != null ? bondContainer.getContainer().getMode() : QueryScope.DEAL;
            InteractionType bondSwitchType = bondContainer != null ? bondContainer.getContainer().getDealType() : InteractionType.ALL;
            return bondSwitchMode == QueryScope.DEAL && bondSwitchType == InteractionType.ALL;
        }
        return true;
    }

    private static <C extends ViewGroup & IBondContainer<C>> PacketWriter buildBondMinuteDealRequest(
            C bondContainer, StockVo stockData) {
        // The mode and deal type are read from the container that holds the given view
        QueryScope bondSwitchMode = bondContainer != null && ((IBondView) bondContainer).getContainer() != null
                ? ((IBondContainer) ((IBondView) bondContainer).getContainer()).getMode() : QueryScope.DEAL;
        InteractionType bondSwitchType = bondContainer != null && ((IBondView) bondContainer).getContainer() != null
                ? ((IBondContainer) ((IBondView) bondContainer).getContainer()).getDealType() : InteractionType.ALL;
        // Only this combination yields a packet; every other mode or type gives null, so callers
        // must handle a null result.
        if (bondSwitchMode == QueryScope.DEAL && bondSwitchType == InteractionType.MATCH) {
            Functions.debugLog("DebugBondSwitch", "StockChartWrapUtil createBondMinuteDealRequestWrap");
            Bond3358 shData = stockData.getBondVo().getBond3358();
            // Falls back to position 0 when the stock carries no Bond3358 data.
            short position = 0;
            if (shData != null) {
                position = shData.position;
            }
            return RequestBuilder.createMinuteDealRequest(stockData.getCode(), position);
        }
        return null;
    }

    /**
     * Delegates with a null mode, so a FETCH_HISTORY call through this overload returns an empty
     * list for every type except BIDDING.
     */
    public static List<PacketWriter> createBondRightDetailRequests(StockChartContainer chartContainer, StockVo stockData, LoadMode loadMode) {
        return createBondRightDetailRequests(chartContainer, stockData, loadMode, null);
    }

    /**
     * Always returns a list, which is empty for non-bond stocks or a null chart container.
     * bondSwitchMode is read only on history loads, and with null nothing is added there. Example:
     * the MATCH type on a normal load gives three packets in this order: the deal-type request,
     * the quote list from -1, then the deal list from -1.
     */
    public static List<PacketWriter> createBondRightDetailRequests(StockChartContainer chartContainer, StockVo stockData, LoadMode loadMode, QueryScope bondSwitchMode) {
        List<PacketWriter> requests = new ArrayList<PacketWriter>();
        if (Functions.isBondStock(stockData) && chartContainer != null) {
            InteractionType bondSwitchType;
            IBondDetailSwitchView.BondDetailSwitchViewMode switchViewMode;

            BondContainer bondContainer = chartContainer.getBondContainer();
            if (bondContainer != null) {
                bondSwitchType = bondContainer.getContainer().getDealType();
                switchViewMode = bondContainer.getContainer().getDetailSwitchMode();
                bondContainer.getMode();
            } else {
                bondSwitchType = InteractionType.ALL;
                switchViewMode = IBondDetailSwitchView.BondDetailSwitchViewMode.QUOTE;
            }

            Functions.debugLog("DebugBondSwitch", "StockChartWrapUtil createBondRightDetailRequestWrap");
            // BIDDING returns right after its three packets, so loadMode, bondSwitchMode and the
            // stored positions are ignored for it.
            if (bondSwitchType == InteractionType.BIDDING) {
                requests.add(RequestBuilder.buildBiddingPacket((byte)4, (short)7, -1, -5, stockData.getCode()));
                requests.add(RequestBuilder.buildBiddingPacket((byte)3, (short)7, -1, -5, stockData.getCode()));
                requests.add(RequestBuilder.buildDealRequest(bondSwitchType.value, (short)7, -1, -5, stockData.getCode()));
                return requests;
            }

            // History loads skip the deal-type request, which every other load mode sends ahead of
            // the lists.
            if (loadMode != LoadMode.FETCH_HISTORY) {
                requests.add(RequestBuilder.createDealTypeRequest(bondSwitchType.value, (short)7, stockData.getCode()));
            }

            // When fetching history, only the list of the current mode is requested from its stored position
            if (bondSwitchType == InteractionType.MATCH) {
                if (loadMode == LoadMode.FETCH_HISTORY) {
                    int start = stockData.getBondVo().getQuotePosition();
                    // A stored position is used only when it is positive or -1; 0 or any other
                    // negative value sends nothing, e.g. quotePosition 0 in QUOTE mode adds no
                    // packet.
                    if ((start > 0 || start == -1) && bondSwitchMode == QueryScope.QUOTE) {
                        requests.add(RequestBuilder.quoteListRequest(bondSwitchType.value, (short)3, start, -100, stockData.getCode()));
                    }
                } else {
                    requests.add(RequestBuilder.quoteListRequest(bondSwitchType.value, (short)3, -1, -100, stockData.getCode()));
                }
                int start = stockData.getBondVo().getDealPosition();
                if (loadMode == LoadMode.FETCH_HISTORY) {
                    if (start > 0 || start == -1) {
                        if (bondSwitchMode == QueryScope.DEAL) {
                            requests.add(RequestBuilder.buildDealRequest(bondSwitchType.value, (short)3, start, -100, stockData.getCode()));
                        }
                    }
                } else {
                    requests.add(RequestBuilder.buildDealRequest(bondSwitchType.value, (short)3, -1, -100, stockData.getCode()));
                }
            } else {
                // Unlike the MATCH branch, the deal list comes before the quote list here, and the
                // quote list is built with 7 rather than 3.
                if (loadMode == LoadMode.FETCH_HISTORY) {
                    int start = stockData.getBondVo().getDealPosition();
                    if ((start > 0 || start == -1) && bondSwitchMode == QueryScope.DEAL) {
                        requests.add(RequestBuilder.buildDealRequest(bondSwitchType.value, (short)3, start, -100, stockData.getCode()));
                    }
                } else {
                    requests.add(RequestBuilder.buildDealRequest(bondSwitchType.value, (short)3, -1, -100, stockData.getCode()));
                }
                if (loadMode == LoadMode.FETCH_HISTORY) {
                    int start = stockData.getBondVo().getQuotePosition();
                    if ((start > 0 || start == -1) && bondSwitchMode == QueryScope.QUOTE) {
                        requests.add(RequestBuilder.quoteListRequest(bondSwitchType.value, (short)7, start, -100, stockData.getCode()));
                    }
                } else {
                    requests.add(RequestBuilder.quoteListRequest(bondSwitchType.value, (short)7, -1, -100, stockData.getCode()));
                }
            }
        }
        return requests;
    }

    /**
     * Builds a BatchRequest holding a single packet for the given code and tags it with a text
     * that includes the code; no bond check is made here.
     */
    public static BatchRequest createBondDetailData(String code) {
        Functions.debugLog("DebugBondSwitch", "StockChartWrapUtil createBondDetailData");
        BatchRequest timeThreadRequest = new BatchRequest();
        timeThreadRequest.addPacket(RequestBuilder.buildRequest(code, 3071L));
        StringBuilder sb = new StringBuilder();
        sb.append("请求债券盘口 property:1023，code:").append(code);
        timeThreadRequest.setTag(sb.toString());
        return timeThreadRequest;
    }
}
