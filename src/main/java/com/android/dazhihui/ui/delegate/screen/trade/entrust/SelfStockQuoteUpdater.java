/*
 * Polls quotes for the self-selected stocks every five seconds and writes the decoded results back
 * into the self-selected stock manager. start queues an immediate poll on the handler. Each poll
 * re-reads and filters the stock list, sends a single batch request, then schedules the next poll
 * unless stop has been called. Responses arrive through the ResponseListener methods and are
 * applied only while running; after each applied response the callback is told to redraw. An empty
 * stock list ends polling and reports onRefreshStopped.
 */
package com.android.dazhihui.ui.delegate.screen.trade.entrust;

import android.os.Handler;
import android.os.Message;

import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.protocol.BatchRequest;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.PacketReader;
import com.android.dazhihui.network.protocol.PacketWriter;
import com.android.dazhihui.network.protocol.ResponseListener;
import com.android.dazhihui.network.protocol.ResponsePacket;
import com.android.dazhihui.ui.model.stock.SelfSelectedStockManager;
import com.android.dazhihui.ui.model.stock.SelfStock;
import com.android.dazhihui.ui.screen.stock.selfgroup.SelfGroupManager;
import com.android.dazhihui.util.AppConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class SelfStockQuoteUpdater implements ResponseListener {
    private RefreshCallback callback;
    private boolean filterEnabled;
    private int marketType;
    /**
     * Starts true, so responses are ignored until start runs; stop sets it back to true.
     */
    private boolean paused = true;
    // Polls the quotes every 5 seconds while running.
    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                // Clears any queued poll first, so repeated start calls do not leave two timers
                // running side by side.
                removeMessages(0);
                SelfStockQuoteUpdater.this.requestQuotes();
                // Checked after the request, so a stop made inside requestQuotes, such as on an
                // empty list, prevents rescheduling.
                if (!SelfStockQuoteUpdater.this.paused) {
                    sendEmptyMessageDelayed(0, 5000L);
                }
            }
        }
    };

    public interface RefreshCallback {
        void onQuotesUpdated();

        void onRefreshStopped();
    }

    public SelfStockQuoteUpdater(RefreshCallback callback) {
        this.callback = callback;
    }

    private Vector<SelfStock> loadStocks() {
        return AppConfig.isSelfGrouping() ? filterStocks(SelfGroupManager.getInstance().getFirstGroupStocks()) : filterStocks(
                SelfSelectedStockManager.getInstance().getSelfStockVec());
    }

    // Sends one 2955 packet per 50 stock codes, all in one batch request.
    private void requestQuotes() {
        Vector<SelfStock> stocks = loadStocks();
        int size = stocks.size();
        if (size <= 0) {
            this.callback.onRefreshStopped();
            stop();
            return;
        }
        BatchRequest batchRequest = new BatchRequest();
        List<PacketWriter> packetList = new ArrayList<>();
        // Codes are sent in chunks of 50. With 120 stocks the packets cover indexes 0-49, 50-99
        // and 100-119, because getCodes clips the last range to the list size.
        int index = 0;
        while (true) {
            PacketWriter pw = new PacketWriter(2955);
            pw.writeShort(107);
            pw.writeShort(33273);
            pw.writeStringVector(getCodes(stocks, index, (index + 50) - 1));
            pw.setTag("2955-107-自选-我的自选-index=" + index + " total=" + size);
            packetList.add(pw);
            index += 50;
            // The loop ends once index passes the last stock: exactly 50 stocks give one packet,
            // and 51 give two.
            if (index >= size) {
                batchRequest.setUrl("2955--自选--自动包 NioRequest");
                batchRequest.setPageType(BatchRequest.PageType.BEFRORE_LOGIN);
                batchRequest.setListener(this);
                batchRequest.setPacketList(packetList);
                NetworkManager.getInstance().sendRequest(batchRequest);
                return;
            }
        }
    }

    public void stop() {
        this.refreshHandler.removeMessages(0);
        this.paused = true;
    }

    @Override
    public void handleTimeout(NetRequest request) {
    }

    @Override
    public void handleResponse(NetRequest request, NetResponse response) {
        // Responses that arrive after stop are dropped without touching the manager or the
        // callback.
        if ((response instanceof ResponsePacket) && !this.paused) {
            ResponsePacket rpResponse = (ResponsePacket) response;
            ResponsePacket.Payload payload = rpResponse.getPayload();
            if (payload != null) {
                byte[] buf = payload.data;
                if (payload.protocol != 2955 || buf == null) {
                    return;
                }
                PacketReader pr = new PacketReader(buf);
                // The header is four unsigned shorts. Version and result are passed to each
                // decode, the third is skipped, and the fourth is the record count.
                int version = pr.readUnsignedShort();
                int result = pr.readUnsignedShort();
                pr.readUnsignedShort();
                int size = pr.readUnsignedShort();
                // One SelfStock is reused for every record, and each successful decode is handed
                // to updateSelfStock before the next decode runs on it.
                SelfStock stock = new SelfStock();
                for (int i = 0; i < size; i++) {
                    if (stock.decode(pr, version, result)) {
                        SelfSelectedStockManager.getInstance().updateSelfStock(stock);
                    }
                }
                // Called even when the record count is zero.
                this.callback.onQuotesUpdated();
            }
        }
    }

    @Override
    public void netException(NetRequest request, Exception e) {
    }

    /**
     * Takes effect on the next poll, because loadStocks runs afresh each time.
     */
    public void setFilter(int marketType) {
        this.filterEnabled = true;
        this.marketType = marketType;
    }

    /**
     * The message is handled later on the handler's looper. When start is called on that thread,
     * paused is already false by the time the first poll decides whether to reschedule.
     */
    public void start() {
        this.refreshHandler.sendEmptyMessage(0);
        this.paused = false;
    }

    /**
     * end is inclusive and clipped to data.size(); a start past the end yields an empty vector.
     */
    private Vector<String> getCodes(Vector<SelfStock> data, int start, int end) {
        Vector<String> codes = new Vector<>();
        while (start <= end && start < data.size()) {
            codes.add(data.get(start).getCode());
            start++;
        }
        return codes;
    }

    // Drops the excluded stock types; with the filter on, keeps only "HH" codes (market 0) or "HZ" codes (market 1).
    private Vector<SelfStock> filterStocks(Vector<SelfStock> source) {
        Vector<SelfStock> filtered = new Vector<>();
        for (int i = 0; i < source.size(); i++) {
            int type = source.get(i).getType();
            if (type != 0 && type != 6 && type != 7 && type != 5 && type != 8 && type != 13
                    && type != 17 && type != 21) {
                if (this.filterEnabled) {
                    if (this.marketType == 0 && source.get(i).code.startsWith("HH")) {
                        filtered.add(source.get(i));
                    } else if (this.marketType == 1 && source.get(i).code.startsWith("HZ")) {
                        filtered.add(source.get(i));
                    }
                } else {
                    filtered.add(source.get(i));
                }
            }
        }
        return filtered;
    }
}
