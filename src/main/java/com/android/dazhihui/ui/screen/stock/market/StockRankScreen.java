/*
 * Shows three ranked stock lists as tabs, filling each from one batched network request that is
 * resent on a timer. On each refresh, one packet per tab title is built, from settings that the
 * title selects in RankRequestParams, and the packets go out as a single BatchRequest. Each
 * response payload is decoded into up to ten rows and mapped back to a tab index from the mask and
 * count it carries. The rows are then posted to the UI handler with the tab index as the message
 * code. The request tag is set to true when the request is built and cleared to false on any
 * response, timeout or error, so that only the first failure after a refresh shows a toast.
 */
package com.android.dazhihui.ui.screen.stock.market;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.android.dazhihui.AppConfig;
import com.android.dazhihui.R;
import com.android.dazhihui.client.core.ConfigManager;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.network.protocol.BatchRequest;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.PacketReader;
import com.android.dazhihui.network.protocol.PacketWriter;
import com.android.dazhihui.network.protocol.ResponsePacket;
import com.android.dazhihui.ui.model.stock.MarketManager;
import com.android.dazhihui.ui.model.stock.MarketVo;
import com.android.dazhihui.ui.model.stock.Stock3402Vo;
import com.android.dazhihui.ui.model.stock.market.MarketHSListAdapter;
import com.android.dazhihui.ui.model.stock.market.MarketListAdapter;
import com.android.dazhihui.ui.model.stock.market.MarketStockVo;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.stock.MarketListScreenActivity;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.QuoteFormatter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class StockRankScreen extends MarketBaseScreen {
    /**
     * Rebuilt on every refresh; the listener callbacks compare against it by identity.
     */
    private BatchRequest request;
    private ArrayList<ArrayList<MarketStockVo>> rankLists = new ArrayList();

    /**
     * Settings for one tab's request; the defaults match the first tab.
     */
    private static class RankRequestParams {
        int count = 10;
        int fieldMask = 536870912;
        /**
         * Evaluated once per instance; buildPacket reads funcId only on the old-protocol path,
         * where it is 47.
         */
        int funcId = TradeUtils.isNewProtocol() ? 8300 : 47;
        int sequenceId = 0;
        byte sortType = (byte) 0;

        // Maps a response back to its list: 0 = gainers, 1 = losers, 2 = volume.
        static int resolveCategory(long fieldMask, int count) {
            // Worked cases: a mask of 536870912 with count 10 gives 0, the same mask with count 11
            // gives 1, and any other mask gives 2. This matches the counts and masks that
            // applyTitle assigns.
            if (fieldMask == 536870912) {
                return count == 10 ? 0 : 1;
            } else {
                return 2;
            }
        }

        RankRequestParams(String tabTitle) {
            applyTitle(tabTitle);
        }

        private void applyTitle(String title) {
            char index = 65535;
            // The hash comparison only pre-filters; equals still confirms the title. An unknown
            // title leaves index at 65535, which hits the default case and keeps the field
            // defaults.
            int hashCode = title.hashCode();
            if (hashCode != 24776072) {
                if (hashCode != 27752351) {
                    if (hashCode == 35659459) {
                        if (title.equals("跌幅榜")) {
                            index = 1;
                        }
                    }
                } else if (title.equals("涨幅榜")) {
                    index = 0;
                }
            } else if (title.equals("成交榜")) {
                index = 2;
            }
            switch (index) {
                case 0:
                    this.sequenceId = 1;
                    this.sortType = (byte) 0;
                    this.fieldMask = 536870912;
                    this.count = 10;
                    return;
                case 1:
                    this.sequenceId = 1;
                    this.sortType = (byte) 1;
                    this.fieldMask = 536870912;
                    // Asks for 11 rows, unlike the other tabs' 10. The count is what separates
                    // this list from the first one in resolveCategory, since both use the same
                    // mask.
                    this.count = 11;
                    return;
                case 2:
                    this.sequenceId = 3;
                    this.sortType = (byte) 0;
                    this.fieldMask = 536870915;
                    this.count = 10;
                    return;
                default:
                    return;
            }
        }
    }

    public StockRankScreen() {
        // Fifteen rows per page for the base screen. Each rank list itself keeps at most ten rows,
        // as parsePayload enforces.
        this.pageSize = 15;
        // The order here sets the tab index used for packets, adapters, result categories and the
        // more-click target.
        this.tabStr = new String[]{"涨幅榜", "跌幅榜", "成交榜"};
        this.menuLayout = null;
    }

    /**
     * Builds one packet per tab, in tabStr order, and sends them together as a single batch.
     */
    private BatchRequest buildRequest() {
        int len = this.tabStr.length;
        PacketWriter[] packets = new PacketWriter[len];
        for (int i = 0; i < len; i++) {
            packets[i] = buildPacket(new RankRequestParams(this.tabStr[i]));
        }
        return new BatchRequest(packets);
    }

    /**
     * Both layouts write the mask, sequence id, sort type, a zero short and the count in that
     * order; parsePayload reads the reply in the same order. The new protocol writes the mask as a
     * long and uses a fixed function id, while the old protocol writes it as an int.
     */
    private PacketWriter buildPacket(RankRequestParams params) {
        PacketWriter packet;
        if (TradeUtils.isNewProtocol()) {
            packet = new PacketWriter(3402);
            packet.writeShort(8300);
            packet.writeLong((long) params.fieldMask);
            packet.writeByteValue(params.sequenceId);
            packet.writeByte(params.sortType);
            packet.writeShort(0);
            packet.writeShort(params.count);
        } else {
            packet = new PacketWriter(2990);
            packet.writeShort(params.funcId);
            packet.writeInt(params.fieldMask);
            packet.writeByteValue(params.sequenceId);
            packet.writeByte(params.sortType);
            packet.writeShort(0);
            packet.writeShort(params.count);
        }
        return packet;
    }

    protected void onReset() {
        clearData();
    }

    public void clearData() {
        Map<Integer, ArrayList<MarketStockVo>> dataMap = this.stockListMap;
        if (dataMap != null) {
            dataMap.clear();
            // each group's rows are emptied: the groups' adapters take the empty lists
            for (int i = 0; i < this.tabStr.length; i++) {
                dataMap.put(i, new ArrayList<MarketStockVo>());
            }
        }
        refresh();
    }

    @Override
    public void handleResponse(NetRequest request, NetResponse response) {
        // Only the current batch has its tag cleared; a payload from any request is still parsed
        // below.
        if (request == this.request) {
            request.setTag(Boolean.valueOf(false));
        }
        ResponsePacket resp = (ResponsePacket) response;
        if (resp != null) {
            ResponsePacket.Payload payload = resp.getPayload();
            // Empty or missing payloads are ignored without calling onRefreshFinished(); only a
            // non-empty payload ends the loading state, even when parsing throws.
            if (!(payload == null || payload.data == null || payload.data.length == 0)) {
                try {
                    if (payload.protocol == 2990 || payload.protocol == 3402) {
                        parsePayload(payload);
                    }
                } catch (Exception ex) {
                    Functions.log("北交所", payload.protocol + "数据解析失败：" + ex.toString());
                } finally {
                    onRefreshFinished();
                }
            }
        }
    }

    @Override
    public void handleTimeout(NetRequest request) {
        super.handleTimeout(request);
        if (request == this.request) {
            request.getTag();
            Boolean.valueOf(true);
            request.setTag(Boolean.valueOf(false));
        }
    }

    @Override
    public void onMoreClicked(int position) {
        // Reuses the tab's sequence id and sort type so that the full-list screen opens with the
        // same ordering. For example, the third tab passes sequence id 3 and sort type 0.
        RankRequestParams params = new RankRequestParams(this.tabStr[position]);
        Bundle b = new Bundle();
        MarketVo mv = MarketManager.get().getMarketVo("沪深市场");
        b.putInt("child_index", 1);
        // The child index is set on the market object as well as in the bundle, and that object is
        // then sent as a parcelable.
        mv.setCurrentChild(1);
        b.putInt("sequenceID", params.sequenceId);
        b.putByte("SortType", params.sortType);
        b.putParcelable("market_vo", mv);
        Intent intent = new Intent(getActivity(), MarketListScreenActivity.class);
        intent.putExtras(b);
        startActivity(intent);
    }

    @Override
    protected MarketListAdapter createListAdapter(int position) {
        switch (position) {
            case 0:
            case 1:
                // The first two tabs share adapter type 0; the third passes 6, and any other
                // position passes itself.
                return new MarketHSListAdapter(null, 0, getActivity(), this.itemClickListener, 0);
            case 2:
                return new MarketHSListAdapter(null, 6, getActivity(), this.itemClickListener, 0);
            default:
                return new MarketHSListAdapter(null, position, getActivity(), this.itemClickListener, 0);
        }
    }

    @Override
    public void netException(NetRequest request, Exception exception) {
        if (request == this.request) {
            // This is a reference comparison that holds because Boolean.valueOf(true) returns the
            // cached TRUE instance. After the first error the tag is false, so repeated errors
            // stay silent until the next refresh sets it again.
            if (request.getTag() == Boolean.TRUE) {
                showToastById(R.string.request_data_exception);
            }
            request.setTag(Boolean.valueOf(false));
        }
    }

    @Override
    public void refresh() {
        super.refresh();
        // Creates one empty list per tab on the first refresh only, so later refreshes keep the
        // same list objects.
        if (this.rankLists.size() == 0) {
            int i = 0;
            while (i < this.tabStr.length) {
                ArrayList<MarketStockVo> localRankList = new ArrayList();
                this.rankLists.add(localRankList);
                i++;
            }
        }
        int refresh = ConfigManager.getInstance().getRefreshInterval();
        // A configured interval of 0 falls back to 5 seconds; a setting of 3 gives a period of
        // 3000 ms.
        if (refresh == 0) {
            refresh = 5;
        }
        setAutoRequestPeriod(refresh * 1000L);
        // A fresh batch replaces the old one, so the identity checks in the callbacks stop
        // matching responses to the previous batch.
        this.request = buildRequest();
        this.request.setUrl("北交所----自动包  NioRequest");
        this.request.setTag(Boolean.valueOf(true));
        registRequestListener(this.request);
        setAutoRequest(this.request);
        sendRequest(this.request);
        reloadRequest();
        onStockListUpdated();
    }

    @Override
    public void show() {
        super.show();
        refresh();
    }

    private void parsePayload(ResponsePacket.Payload payload) {
        ArrayList<MarketStockVo> newList = new ArrayList();
        PacketReader reader = new PacketReader(payload.data);
        // The header mirrors buildPacket: a request type, a mask whose width depends on the
        // protocol, a skipped zero short, then the row count.
        int requestType = reader.readShort();
        long mask;
        if (payload.protocol == 3402) {
            mask = reader.readLong();
        } else {
            mask = reader.readInt();
        }
        reader.readShort();
        int count = reader.readShort();
        Stock3402Vo vo = new Stock3402Vo();
        // Keeps at most 10 rows even when count is larger, so the losers response (count 11)
        // yields 10 rows like the others. A single Stock3402Vo is reused; each row is copied into
        // a new MarketStockVo before the next decode.
        for (int i = 0; i < count && i < 10; i++) {
            MarketStockVo mStockVo = new MarketStockVo();
            // Decoding needs the request type and mask, so the header must be fully read before
            // the first row is decoded.
            vo.decode(reader, requestType, mask);
            fillStockVo(vo, mStockVo);
            newList.add(mStockVo);
        }
        reader.close();
        // The category comes from the response's own mask and count, not from the order in which
        // the batch was sent.
        sendResult(RankRequestParams.resolveCategory(mask, count), newList);
    }

    private void fillStockVo(Stock3402Vo vo, MarketStockVo stockVo) {
        stockVo.setStockCode(vo.code);
        // Runs right after the code is set, since the check depends on the stock code.
        stockVo.checkIsSelfStock();
        stockVo.setStockName(vo.name);
        stockVo.setDecl(vo.decLen);
        stockVo.setZs(vo.zshou);
        stockVo.setZxData(vo.zx);
        stockVo.setCje(vo.cje);
        stockVo.setType(vo.type);
        stockVo.ggss = vo.ggsm;
        stockVo.setLb(vo.lb);
        stockVo.isKStock = vo.isKStock;
        stockVo.gdr = vo.gdr;
        stockVo.isCDR = vo.isCDR;
        stockVo.isBJStock = vo.isBJStock;
        String fzf = QuoteFormatter.formatRateString(vo.zsu, QuoteFormatter.formatPlainNumber(vo.zx, vo.decLen));
        // A "--" placeholder is kept as it is. A negative rate such as "-0.50" becomes "-0.50%",
        // and any other rate such as "1.23" becomes "+1.23%".
        if (fzf.trim().equals("--")) {
            stockVo.setFiveZf(fzf);
        } else if (fzf.contains("-")) {
            stockVo.setFiveZf(fzf + "%");
        } else {
            stockVo.setFiveZf("+" + fzf + "%");
        }
        stockVo.setLoanable(vo.isLoanable);
        // Shifting both arguments by 10000 compares zsu against zero, so only the sign of zsu
        // picks the color.
        stockVo.setFiveColor(QuoteFormatter.diffColor(vo.zsu + 10000, 10000));
        // The net amount is inflow minus outflow, cast to long before formatting. Non-negative
        // values get a leading plus sign.
        String je = Functions.formatAmount((long) (vo.drzjlr - vo.drzjlc));
        if (!je.contains("-")) {
            je = "+" + je;
        }
        stockVo.setJe(je);
        stockVo.setJeColor(QuoteFormatter.signColorInt(vo.drzjlr - vo.drzjlc));
        String hsl = QuoteFormatter.formatRateOrDash(vo.hs);
        // As with the rate above, a "--" placeholder is kept without a percent sign.
        if (hsl.trim().equals("--")) {
            stockVo.setHsl(hsl);
        } else {
            stockVo.setHsl(hsl + "%");
        }
        // The turnover color depends only on the current look face, not on the value.
        if (AppConfig.getInstance().getLookFace() == LookFace.WHITE) {
            stockVo.setHslColor(-10066330);
        } else {
            stockVo.setHslColor(-5655360);
        }
    }

    private void sendResult(int category, ArrayList<MarketStockVo> data) {
        // The list travels as the message object with the tab index as its code, and the handler
        // applies it on its own thread.
        Message msg = this.uiHandler.obtainMessage(category, data);
        this.uiHandler.sendMessage(msg);
    }
}
