/*
 * Shows live bidding data for one bond: a polled batch request fetches a market-date packet
 * (3360), a detail packet (3372) and a bidding list (3374), and handleResponse routes each reply
 * into the shared StockVo's bond model and the container's views. onCreate builds the StockVo from
 * the arguments, onCreateView wires the container and table group to it, and onResume clears the
 * bond data, reapplies the selected tab and starts polling. When a 3374 reply holds fewer rows
 * than its total, a one-shot snapshot request is sent from the held start position, repeating
 * until the list is complete.
 */
package com.android.dazhihui.ui.screen.stock;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.dazhihui.R;
import com.android.dazhihui.client.core.ConfigManager;
import com.android.dazhihui.network.protocol.BatchRequest;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.ResponsePacket;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.model.stock.bond.Bond3360;
import com.android.dazhihui.ui.model.stock.bond.Bond3372;
import com.android.dazhihui.ui.model.stock.bond.Bond3374;
import com.android.dazhihui.ui.model.stock.bond.BondApiKt;
import com.android.dazhihui.ui.model.stock.bond.BondArrayModel;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.ScreenFragment;
import com.android.dazhihui.ui.widget.TitleIndicator;
import com.android.dazhihui.ui.widget.stockchart.bond.BondBiddingContainer;
import com.android.dazhihui.ui.widget.stockchart.bond.BondDetailView;
import com.android.dazhihui.ui.widget.stockchart.bond.BondTableLayoutGroup;
import com.android.dazhihui.util.BondFieldFormatter;
import com.android.dazhihui.util.RequestBuilder;

import java.util.ArrayList;
import java.util.Arrays;

public class BondBiddingFragment extends ScreenFragment implements TitleIndicator.OnTabReselectedListener {

    /**
     * handleResponse matches replies to these two fields by identity, so replies to any other
     * request are ignored; each field is replaced every time its request is rebuilt.
     */
    private BatchRequest detailRequest;
    private BatchRequest autoRequest;

    private StockVo stock;
    /**
     * Sent together with the stock code in the detail packet and in the bidding-list packet.
     */
    private int key;
    /**
     * closePrice and decimalLength come from the arguments; they are copied into the StockVo and
     * passed to the formatter for the detail values.
     */
    private int closePrice;
    private int decimalLength;
    private BondBiddingContainer container;
    private BondTableLayoutGroup tableGroup;
    private View rootView;

    @Override
    public void changeLookFace(LookFace face) {
        super.changeLookFace(face);
        // rootView is set in onCreateView, so a theme change before then only reaches the
        // superclass; container and tableGroup are set at the same time, which is why checking
        // rootView alone is enough.
        if (rootView == null) {
            return;
        }
        container.changeLookFace(face);
        tableGroup.changeLookFace(face);
        if (face == LookFace.WHITE) {
            rootView.setBackgroundColor(getResources().getColor(R.color.white));
        } else {
            rootView.setBackgroundColor(0xFF0F1119);
        }
    }

    /**
     * One-shot, unpolled request that contains only the bidding-list packet, starting at the held
     * 3374 start position; handleResponse uses it to fetch the rows that are still missing.
     */
    private void requestSnapshot() {
        detailRequest = buildRequest(false);
        this.registRequestListener(detailRequest);
        this.sendRequest(detailRequest);
    }

    /**
     * The request is sent once right away and then registered for polling, so the first data
     * arrives without waiting a full period.
     */
    private void startAutoRequest() {
        autoRequest = buildRequest(true);
        this.registRequestListener(autoRequest);
        this.sendRequest(autoRequest);
        setAutoRequestPeriod(ConfigManager.getInstance().getAutoRequestPeriod());
        setAutoRequest(autoRequest);
    }

    @Override
    public void handleResponse(NetRequest request, NetResponse response) {
        super.handleResponse(request, response);
        if (request == detailRequest || request == autoRequest) {
            ResponsePacket packet = (ResponsePacket) response;
            if (packet.getPayload() == null) {
                return;
            }
            // A date change means a new trading day: the minute data and the table are cleared
            // before the new date is stored, so the previous day's rows do not stay on screen.
            if (packet.getPayload().protocol == 3360) {
                Bond3360 bond3360 = Bond3360.parse3360(packet);
                int marketDate = 0;
                if (bond3360 != null && bond3360.item != null) {
                    marketDate = bond3360.item.getMarketDate();
                }
                if (marketDate > 0) {
                    if (stock.getBondVo().isDateChanged(marketDate)) {
                        stock.cleanMinData();
                        tableGroup.getTablelayout().refreshData(new ArrayList<>(), 0);
                    }
                    stock.getBondVo().setMarketDate(marketDate);
                }
            } else if (packet.getProtocol() == 3372) {
                Bond3372 bond3372 = BondApiKt.parse3372(packet);
                if (bond3372 == null || bond3372.getDetail() == null) {
                    return;
                }
                // The parsed detail is stored on the bond model, and then its fields are written
                // in place into the detail view's own label, value and colour arrays; invalidate
                // redraws the view from those arrays.
                stock.getBondVo().setBond3372(bond3372);
                BondDetailView detailView = container.getDetailView();
                CharSequence[] labels = detailView.getLabelArray();
                String[] values = detailView.getDetailArray();
                if (labels == null || values == null) {
                    return;
                }
                int[] colors = detailView.getDetailColorArray();
                // Every colour is reset to the view's default text colour, so a slot the formatter
                // does not set keeps no colour from an earlier reply.
                if (colors != null) {
                    Arrays.fill(colors, detailView.getDetailTextColor());
                }
                BondFieldFormatter.fillBiddingDetails(bond3372.getDetail(), labels, values, colors, closePrice, decimalLength);
                detailView.invalidate();
            } else if (packet.getProtocol() == 3374) {
                Bond3374 bond3374 = BondApiKt.parse3374(packet);
                if (bond3374 == null || bond3374.getItems() == null) {
                    return;
                }

                // A new page is merged into the held list rather than replacing it, so rows from
                // earlier replies are kept.
                Bond3374 preBond = stock.getBondVo().getBond3374();
                if (preBond != null) {
                    preBond.update(bond3374);
                    bond3374 = preBond;
                } else {
                    stock.getBondVo().setBond3374(bond3374);
                }

                // For example, with 100 of 250 rows held, another snapshot is requested from the
                // start position; the views refresh once the count reaches the total.
                if (bond3374.count < bond3374.total) {
                    requestSnapshot();
                } else {
                    tableGroup.refreshTableData();
                    container.getPriceLayout().getPriceView().onDataChanged();
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // stock is created only when arguments are present; newInstance always sets them, and
        // every later method uses stock without a null check.
        Bundle bundle = getBundle();
        if (bundle != null) {
            String code = bundle.getString("stockCode");
            key = bundle.getInt("key");
            closePrice = bundle.getInt("closePrice");
            decimalLength = bundle.getInt("decimalLength");

            stock = new StockVo("", code, 1, false);
            stock.setCp(closePrice);
            stock.setmDecimalLen(decimalLength);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_bond_bidding_detail, container, false);
        this.container = (BondBiddingContainer) rootView.findViewById(R.id.bond_bidding_container);
        this.container.setFragment(this);
        this.container.onChangeStock(stock);
        ArrayList<String> titles = new ArrayList<>();
        titles.add("应价明细");
        titles.add("成交明细");
        tableGroup = this.container.getBondTableLayoutGroup();
        tableGroup.setStockVo(stock);
        TitleIndicator indicator = tableGroup.getIndicator();
        // Two tab titles are set, with the first tab selected.
        indicator.setTabTitles(titles, 0);
        indicator.setOnTabReselectedListener(this);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Data is cleared and the selected tab reapplied before polling starts, so the first poll
        // fills empty models; onStop clears them too, so each resume starts fresh.
        stock.getBondVo().clearData();
        int tabPosition = tableGroup.getIndicator().getmSelectedTabIndex();
        onTabReselected(tabPosition);
        startAutoRequest();
    }

    @Override
    public void onStop() {
        super.onStop();
        stock.getBondVo().clearData();
    }

    @Override
    public void onTabReselected(int position) {
        tableGroup.onTabReselected(position);
    }

    /**
     * An auto request adds the two detail packets ahead of the bidding-list packet; a snapshot
     * carries only the list packet.
     */
    private BatchRequest buildRequest(boolean isAuto) {
        BatchRequest request = new BatchRequest();

        if (isAuto) {
            request.addPacket(RequestBuilder.createDetailRequest((short) 7, stock.getCode(), key));
            request.addPacket(RequestBuilder.buildDetailRequest(stock.getCode()));
        }

        BondArrayModel bond3374 = stock.getBondVo().getBond3374();
        // The offset is -1 for an auto request or when no 3374 data is held; otherwise it is the
        // held start position, so a snapshot continues from there.
        int offset = -1;
        if (bond3374 != null && !isAuto) {
            offset = bond3374.getStartPosition();
        }

        request.addPacket(RequestBuilder.createBiddingListRequest(stock.getCode(), key, (short) 7, offset, -100));
        return request;
    }

    public StockVo getStock() {
        return stock;
    }

    /**
     * The bundle keys must match the ones read in onCreate.
     */
    public static BondBiddingFragment newInstance(String stockCode, int key, int closePrice, int decimalLength) {
        BondBiddingFragment fragment = new BondBiddingFragment();
        Bundle bundle = new Bundle();
        bundle.putString("stockCode", stockCode);
        bundle.putInt("key", key);
        bundle.putInt("closePrice", closePrice);
        bundle.putInt("decimalLength", decimalLength);
        fragment.setBundle(bundle);
        return fragment;
    }
}
