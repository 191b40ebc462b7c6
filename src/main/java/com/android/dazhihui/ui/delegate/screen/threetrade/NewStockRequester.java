/*
 * Loads new-stock offering data for a list screen or for one stock code, and reports progress and
 * results to a listener the caller supplies. requestNewStockList and requestPurchaseInfo each
 * build a packet with function number 22076. Each keeps its new TradeRequest in its own field,
 * tags it with the transfer type and sends it through requestAdapter. The adapter's callbacks
 * check that a current activity is alive, call onResponse, then pass control to handleResponse.
 * handleResponse tells the two kinds apart by reference against those fields and turns rows into
 * ThreeTradeNewStock objects through buildStock. Call setListener before sending, with a listener
 * of the interface that matches the request kind, because results are delivered through a cast.
 */
package com.android.dazhihui.ui.delegate.screen.threetrade;

import android.text.TextUtils;

import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.ResponseListener;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.push.AppContext;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.domain.ThreeTradeNewStock;
import com.android.dazhihui.ui.model.IRequestAdapterListener;
import com.android.dazhihui.ui.model.RequestAdapter;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;
import java.util.List;

public class NewStockRequester implements ResponseListener, IRequestAdapterListener {

    /**
     * Gets onSend, onResponse and onEmpty for both request kinds. It may be null; every call site
     * checks it first.
     */
    private RequestCallback listener;
    /**
     * Newest list query. Responses are matched by reference, so sending another query replaces
     * this one, and an answer to the earlier request then matches neither field and is ignored.
     */
    private TradeRequest queryRequest;
    /**
     * Newest single-stock lookup, matched by reference in the same way as queryRequest.
     */
    private TradeRequest purchaseRequest;

    //交易返回回调
    protected RequestAdapter requestAdapter = new RequestAdapter() {

        @Override
        public void handleResponseEx(NetRequest request, NetResponse response) {
            // With no current activity, or one that is finishing, the response is dropped before
            // the listener hears anything, so onSend is not always followed by onResponse.
            if (AppContext.getInstance().getCurrentActivity() == null || AppContext.getInstance().getCurrentActivity().isFinishing()) {
                return;
            }

            // onResponse fires before the payload is parsed. A caller can end its waiting state
            // here whether the result turns out to be a list, empty or a failure.
            if (listener != null) {
                listener.onResponse();
            }

            NewStockRequester.this.handleResponse(request, response);
        }

        @Override
        public void handleTimeoutEx(NetRequest request) {
            // Timeouts pass the same activity check. handleTimeout does nothing, so the listener
            // gets only onResponse.
            if (AppContext.getInstance().getCurrentActivity() == null
                    || AppContext.getInstance().getCurrentActivity().isFinishing()) {
                return;
            }

            if (listener != null) {
                listener.onResponse();
            }

            NewStockRequester.this.handleTimeout(request);
        }

        @Override
        public void netExceptionEx(NetRequest request, Exception exception) {
            // Network exceptions follow the same path as timeouts. netException is empty, so
            // onResponse is the only callback.
            if (AppContext.getInstance().getCurrentActivity() == null
                    || AppContext.getInstance().getCurrentActivity().isFinishing()) {
                return;
            }

            if (listener != null) {
                listener.onResponse();
            }

            NewStockRequester.this.netException(request, exception);
        }
    };

    @Override
    public void handleResponse(NetRequest request, NetResponse response) {
        // The cast requires that every response routed here is a TradeResponse2.
        CryptoPacket cPacket = ((TradeResponse2) response).getTradePack();
        if (CryptoPacket.checkConnected(cPacket, AppContext.getInstance().getCurrentActivity())) {
            TradePacket tPacket = TradePacket.parse(cPacket.getPayload());
            // Reference comparison, not equals: only the request object stored most recently in
            // each field is recognised.
            if (request == queryRequest) {
                // When isSuccess is false, nothing more is reported; the listener has already had
                // onResponse.
                if (tPacket.isSuccess()) {
                    int size = tPacket.getRowCount();
                    // The tag is the transfer type set when sending, for example 4097. It is
                    // unboxed here, so it must be a non-null Integer.
                    int type = (Integer) request.getTag();
                    if (size > 0) {
                        List<ThreeTradeNewStock> stocks = new ArrayList<>();

                        for (int i = 0; i < size; i++) {
                            stocks.add(buildStock(tPacket, i, type));
                        }

                        if (listener != null) {
                            // A list result is delivered through this cast, so the listener must
                            // implement StockListListener while a list query is pending.
                            StockListListener listener2 = ((StockListListener) listener);
                            listener2.onStockListLoaded(stocks);
                        }
                    } else {//查询返回结果为空
                        if (listener != null) {
                            listener.onEmpty();
                        }
                    }

                }
            } else if (request == purchaseRequest) {

                if (tPacket.isSuccess()) {
                    int size = tPacket.getRowCount();
                    int type = (Integer) request.getTag();
                    if (size > 0) {
                        // Only row 0 is used, even if the server returns several rows. The
                        // listener must implement StockListener for this cast.
                        ThreeTradeNewStock stock = buildStock(tPacket, 0, type);

                        if (listener != null) {
                            StockListener listener2 = ((StockListener) listener);
                            listener2.onStockLoaded(stock);
                        }
                    } else {//查询返回结果为空
                        if (listener != null) {
                            listener.onEmpty();
                        }
                    }

                }
            }
        }
    }

    /**
     * The listener has already had onResponse from the adapter and gets no other timeout signal.
     */
    @Override
    public void handleTimeout(NetRequest request) {
    }

    @Override
    public void netException(NetRequest request, Exception exception) {
    }

    /**
     * Replaces any earlier listener. Responses still in flight are reported to the new one.
     */
    public void setListener(RequestCallback listener) {
        this.listener = listener;
    }

    @Override
    public void registRequestListener(NetRequest netRequest) {
        // This and the next three methods all forward to requestAdapter, so requests sent this way
        // come back through its callbacks above.
        requestAdapter.registRequestListener(netRequest);
    }

    @Override
    public void removeRequest(NetRequest netRequest) {
        requestAdapter.removeRequest(netRequest);
    }

    @Override
    public void sendRequest(NetRequest netRequest) {
        requestAdapter.sendRequest(netRequest);
    }

    @Override
    public void setAutoRequest(NetRequest netRequest) {
        requestAdapter.setAutoRequest(netRequest);
    }

    @Override
    public void setAutoRequestPeriod(long l) {
        requestAdapter.setAutoRequestPeriod(l);
    }

    /**
     * @param transferType 4097申购  4098认购
     */
    public void requestPurchaseInfo(String stockCode, int transferType) {
        // When no trade session is logged in, nothing is sent and onSend is not called.
        if (!TradeUtils.isLoggedIn()) {
            return;
        }

        // Differs from the list packet only in that 1036 carries the code and 1206 and 1277 are
        // "0" and "1" instead of empty. 1022 and 1023 both get TradeUtils.getDate(0).
        TradePacket tPacket = TradeUtils.createPacket("22076");
        tPacket.put("1022", TradeUtils.getDate(0));
        tPacket.put("1023", TradeUtils.getDate(0));
        tPacket.put("1036", stockCode);
        tPacket.put("1206", "0");
        tPacket.put("1277", "1");
        tPacket.put("1972", "");
        // Any type other than 4097 maps to "1": 4097 gives "2", while 4098 or any other value
        // gives "1".
        tPacket.put("6292", transferType == 4097 ? "2" : "1"); // 2申购 1认购
        CryptoPacket[] cPackets = {new CryptoPacket(tPacket.getData())};
        purchaseRequest = new TradeRequest(cPackets);
        registRequestListener(purchaseRequest);
        // The tag is read back in handleResponse to set the transfer status of the stock that is
        // built.
        purchaseRequest.setTag(transferType);
        sendRequest(purchaseRequest);
        if (listener != null) {
            listener.onSend();
        }
    }

    /**
     * @param transferType 4097申购列表  4098认购列表
     */
    public void requestNewStockList(int transferType) {
        // Same login guard as requestPurchaseInfo: nothing is sent and no onSend follows.
        if (!TradeUtils.isLoggedIn()) {
            return;
        }
        TradePacket tPacket = TradeUtils.createPacket("22076");
        tPacket.put("1022", TradeUtils.getDate(0));
        tPacket.put("1023", TradeUtils.getDate(0));
        tPacket.put("1206", "");
        tPacket.put("1277", "");
        tPacket.put("1972", "");
        tPacket.put("6292", transferType == 4097 ? "2" : "1"); // 2申购 1认购
        CryptoPacket[] cPackets = {new CryptoPacket(tPacket.getData())};
        queryRequest = new TradeRequest(cPackets);
        // Here the tag is set before registering, unlike the single lookup. Both orders happen
        // before sendRequest.
        queryRequest.setTag(transferType);
        registRequestListener(queryRequest);
        sendRequest(queryRequest);
        if (listener != null) {
            listener.onSend();
        }
    }

    private ThreeTradeNewStock buildStock(TradePacket packet, int index, int type) {
        // Copies one response row into a new object, field by field. The code comes from 1036, the
        // same field the single lookup sends the code in.
        ThreeTradeNewStock newStock = new ThreeTradeNewStock();
        newStock.setStockCode(Functions.safeString(packet.getString(index, "1036")));
        newStock.setStockName(Functions.safeString(packet.getString(index, "1037")));
        newStock.setPriceCap(Functions.safeString(packet.getString(index, "2422")));
        newStock.setPriceLimit(Functions.safeString(packet.getString(index, "2423")));
        // Cap and limit lose any fraction through trimDecimal, so "500.00" becomes "500".
        newStock.setPurchaseCap(trimDecimal(Functions.safeString(packet.getString(index, "2323"))));
        newStock.setPurchaseLimit(trimDecimal(Functions.safeString(packet.getString(index, "6281"))));
        newStock.setMarket(Functions.safeString(packet.getString(index, "1021")));
        newStock.setIssueDate(Functions.safeString(packet.getString(index, "2283")));//发行日
        newStock.setEndDate(Functions.safeString(packet.getString(index, "1023")));//截止日
        newStock.setUnit(Functions.safeString(packet.getString(index, "1383")));
        // Taken from the request's type, not from the row: 4097 gives "2", anything else "1".
        newStock.setTransferStatus(type == 4097 ? "2" : "1"); //2表示申购，1表示认购
        newStock.setTransferType(Functions.safeString(packet.getString(index, "6293")));

        String transferPrice = packet.getString(index, "1116");//申购价格
        // If 1116 is empty in this row, the purchase price falls back to the 2422 value, which is
        // also stored as the price cap.
        newStock.setPurchasePrice(TextUtils.isEmpty(transferPrice) ? Functions.safeString(packet.getString(index, "2422")) : transferPrice);

        return newStock;
    }

    /**
     * Sequence per request: onSend after sending, then onResponse when an answer, timeout or
     * exception arrives, then onEmpty or a loaded callback on success.
     */
    public interface RequestCallback {
        void onSend();

        void onResponse();

        void onEmpty();
    }

    /**
     * Required of the listener while requestNewStockList is used, since list results are cast to
     * this.
     */
    public interface StockListListener extends RequestCallback {
        void onStockListLoaded(List<ThreeTradeNewStock> stocks);
    }

    /**
     * Required of the listener while requestPurchaseInfo is used, since the single result is cast
     * to this.
     */
    public interface StockListener extends RequestCallback {
        void onStockLoaded(ThreeTradeNewStock stock);
    }

    /**
     * 去除小数点后的数字，只保留整数位
     */
    public String trimDecimal(String number) {
        // Cuts at the first dot without rounding: "1000.99" gives "1000", and "-0.5" gives "-0".
        // Null or dot-free input is returned as is.
        if (number != null && number.indexOf(".") != -1) {
            return number.substring(0, number.indexOf("."));
        }

        return number;
    }

}
