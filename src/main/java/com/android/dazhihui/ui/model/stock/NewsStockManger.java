/*
 * Keeps one shared registry of stock codes that news views display, polls quotes for them with
 * 2955 packets and pushes the parsed MarketStockVo records back to the views. Views register
 * through addStock, which records the code and name, moves the view from its old code to the new
 * one and fills it at once from cached quotes. A new code schedules sendRequest through the
 * handler. sendRequest installs a BatchRequest on the fragment as its 10000 ms auto request, and
 * handleResponse merges each 2955 reply into stockList and calls updateUI. init must supply the
 * fragment before any request is sent, because sendRequest uses it without a null check.
 */
package com.android.dazhihui.ui.model.stock;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.android.dazhihui.network.protocol.BatchRequest;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.PacketReader;
import com.android.dazhihui.network.protocol.PacketWriter;
import com.android.dazhihui.network.protocol.ResponseListener;
import com.android.dazhihui.network.protocol.ResponsePacket;
import com.android.dazhihui.ui.model.stock.market.MarketStockVo;
import com.android.dazhihui.ui.screen.ScreenFragment;
import com.android.dazhihui.ui.widget.NewsStockView;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class NewsStockManger implements ResponseListener {
   public static final int DURATION_ATUO_REQUEST = 10000;
   private static final int SEND_NEW_REQUEST = 1;
   private static final int DISPLAY_2955_COUNT = 10;
   /**
    * Lazily created singleton, so every caller of getInstance shares the maps and lists below.
    */
   private static NewsStockManger instance = null;
   /**
    * The batch currently installed on the fragment, kept so sendRequest can remove it before
    * installing its replacement.
    */
   private BatchRequest autoRequest;
   private ScreenFragment newsListFragment;
   /**
    * Stock code to the views showing it; addStock keeps each view at most once per list and moves
    * it when its code changes.
    */
   private Map<String, List<NewsStockView>> map = new HashMap();
   /**
    * Cached quotes. updateStockItem merges by code, so each code has at most one entry.
    */
   private ArrayList<MarketStockVo> stockList = new ArrayList();
   /**
    * Every code added since init, with no duplicates; its order decides which 50-code packet a
    * code lands in.
    */
   private Vector<String> stockCodeList = new Vector();
   /**
    * Any message runs sendRequest; start and stop post and cancel message 1 to debounce it.
    */
   private Handler handler = new Handler() {
      public void handleMessage(Message msg) {
         NewsStockManger.this.sendRequest();
      }
   };
   /**
    * The first name given for a code is kept; later names for the same code are ignored.
    */
   private Map<String, String> stockNames = new HashMap();

   private NewsStockManger() {
   }

   public static synchronized NewsStockManger getInstance() {
      if (instance == null) {
         instance = new NewsStockManger();
      }

      return instance;
   }

   /**
    * Pushes each cached quote to the views mapped to its code, skipping null views, views with no
    * parent and views not visible (0 is View.VISIBLE); skipped views are filled on a later
    * response.
    */
   private void updateUI() {
      if (this.stockList.size() > 0) {
         Iterator<MarketStockVo> stockIterator = this.stockList.iterator();

         while (stockIterator.hasNext()) {
            MarketStockVo vo = stockIterator.next();
            List<NewsStockView> views = this.map.get(vo.getStockCode());
            if (views == null || views.size() == 0) {
               continue;
            }

            Iterator<NewsStockView> viewIterator = views.iterator();

            while (viewIterator.hasNext()) {
               NewsStockView view = viewIterator.next();
               if (view != null && view.getParent() != null && view.getVisibility() == 0) {
                  view.setStock(vo);
               }
            }
         }
      }
   }

   private void updateStockList(ArrayList<MarketStockVo> voList) {
      if (voList.size() != 0) {
         Iterator<MarketStockVo> iterator = voList.iterator();

         while (iterator.hasNext()) {
            MarketStockVo vo = iterator.next();
            this.updateStockItem(vo);
         }

      }
   }

   /**
    * A quote whose code is already cached only updates that entry: its latest and close prices are
    * copied into setZxData and setZs, and its other fields keep their first values. A new code is
    * appended. A null quote or code is ignored.
    */
   private void updateStockItem(MarketStockVo vo) {
      if (vo != null && vo.getStockCode() != null) {
         boolean has2955 = false;
         if (this.stockList.size() != 0) {
            Iterator<MarketStockVo> iterator = this.stockList.iterator();

            while (iterator.hasNext()) {
               MarketStockVo vo2955 = iterator.next();
               if (vo.getStockCode().equals(vo2955.getStockCode())) {
                  vo2955.setZxData(vo.getLatestPrice());
                  vo2955.setZs(vo.getClosePrice());
                  has2955 = true;
                  break;
               }
            }

            if (!has2955) {
               this.stockList.add(vo);
            }
         } else {
            this.stockList.add(vo);
         }

      }
   }

   /**
    * The header holds four unsigned shorts: protocol, error, request id and record count. Records
    * are read only when protocol is 107 and error is 0; otherwise the list stays empty and the
    * cache is unchanged. A read failure is printed and the records parsed so far are dropped,
    * because updateStockList is skipped.
    */
   private void process2955Data(ResponsePacket.Payload payload) {
      try {
         PacketReader reader = new PacketReader(payload.data);
         int protocol = reader.readUnsignedShort();
         int error = reader.readUnsignedShort();
         // request id, not used
         reader.readUnsignedShort();
         int count = reader.readUnsignedShort();
         ArrayList<MarketStockVo> voList = new ArrayList<>();
         if (protocol == 107) {
            if (error == 0) {
               // Each record has two strings, two bytes and six ints, of which only the 1st, 3rd
               // and 6th ints are kept; reading in any other order would misalign every following
               // record.
               for(int i = 0; i < count; ++i) {
                  MarketStockVo vo = new MarketStockVo();
                  String stockCode = reader.readString();
                  String name = reader.readString();
                  vo.setStockCode(stockCode);
                  vo.setStockName(name);
                  vo.setDecl(reader.readByte());
                  vo.setType(reader.readByte());
                  vo.setZs(reader.readInt());
                  // skipped field
                  reader.readInt();
                  vo.setZxData(reader.readInt());
                  // two skipped fields
                  reader.readInt();
                  reader.readInt();
                  vo.setCje(reader.readInt());
                  vo.setLoanable(false);
                  voList.add(vo);
               }
            }

            reader.close();
         }

         this.updateStockList(voList);
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Builds the polling batch from the packets of getWrapRequestList.
    */
   private BatchRequest getRequest2() {
      BatchRequest request2 = new BatchRequest();
      request2.setUrl("\u8d44\u8baf-\u5feb\u8baf-\u80a1\u7968-\u81ea\u52a8\u8bf7\u6c42-NioRequest");
      request2.setPageType(BatchRequest.PageType.BEFRORE_LOGIN);
      List requests = this.getWrapRequestList();
      request2.setPacketList(requests);
      return request2;
   }

   /**
    * Splits the codes into packets of up to 50. For example, 120 codes give packets for indexes
    * 0–49, 50–99 and 100–119 (getStockCodeVector clamps the last one); then to=150 reaches 120 and
    * the loop stops. Each packet starts with 107 and 0, as the reply parser expects. Returns null
    * when no codes are registered.
    */
   private List<PacketWriter> getWrapRequestList() {
      if (this.stockCodeList.size() == 0) {
         return null;
      } else {
         ArrayList requests = new ArrayList();
         int index = 0;

         // split the codes into packets of 50
         for(int total = this.stockCodeList.size(); index < total; index += 50) {
            PacketWriter request = new PacketWriter(2955);
            request.writeShort(107);
            request.writeShort(0);
            int to = index + 50;
            Vector stocks = this.getStockCodeVector(index, to - 1);
            request.writeStringVector(stocks);
            request.setTag("\u8d44\u8baf-\u5feb\u8baf-\u80a1\u7968-\u81ea\u52a8\u8bf7\u6c42-index=" + index + " total=" + total);
            requests.add(request);
            if (to >= total) {
               break;
            }
         }

         return requests;
      }
   }

   /**
    * Single-packet form that carries every code in one packet; it returns null when no code is
    * registered, even though the writer is built first.
    */
   public BatchRequest getRequest() {
      PacketWriter request = new PacketWriter(2955);
      request.writeShort(107);
      request.writeShort(0);
      if (this.stockCodeList.size() == 0) {
         return null;
      } else {
         request.writeStringVector(this.stockCodeList);
         request.setTag("\u8d44\u8baf-\u5feb\u8baf-\u80a1\u7968-\u81ea\u52a8\u8bf7\u6c42-WrapRequest");
         return new BatchRequest(request);
      }
   }

   /**
    * Both ends are inclusive and the range is clamped to the list size, so a start past the end
    * gives an empty vector.
    */
   public Vector<String> getStockCodeVector(int start, int end) {
      Vector vector = new Vector();

      for(int i = start; i <= end && i < this.stockCodeList.size(); ++i) {
         vector.add(this.stockCodeList.get(i));
      }

      return vector;
   }

   /**
    * Only replies to a BatchRequest are handled, and the response is cast to ResponsePacket.
    * updateUI runs for every payload, including a non-2955 one, which pushes the cached quotes
    * again.
    */
   @Override
   public void handleResponse(NetRequest request, NetResponse response) {
      Functions.log("NewsStockManger", "handleResponse");
      ResponsePacket packet = request instanceof BatchRequest ? (ResponsePacket) response : null;
      if (packet == null) {
         return;
      }

      ResponsePacket.Payload payload = packet.getPayload();
      if (payload == null) {
         return;
      }

      if (payload.protocol == 2955) {
         this.process2955Data(payload);
      }
      updateUI();

   }

   @Override
   public void handleTimeout(NetRequest request) {
      Functions.log("NewsStockManger", "handleTimeout");
   }

   public void init(ScreenFragment fragment) {
      this.newsListFragment = fragment;
      this.map.clear();
      this.stockList.clear();
      this.stockNames.clear();
      this.stockCodeList.clear();
   }

   @Override
   public void netException(NetRequest request, Exception exception) {
      Functions.log("NewsStockManger", "netException\t" + exception.getMessage());
   }

   /**
    * Replaces any earlier auto request on the fragment, then sets a 10000 ms period, registers
    * this listener, installs the batch, reloads and sends it once at once.
    */
   private void sendRequest() {
      if (this.autoRequest != null) {
         this.newsListFragment.removeRequest(this.autoRequest);
      }

      this.autoRequest = this.getRequest2();
      if (this.autoRequest == null) {
         Functions.log("NewsStockManger", "request is null");
      } else {
         this.newsListFragment.setAutoRequestPeriod(10000L);
         this.newsListFragment.registRequestListener(this.autoRequest);
         this.newsListFragment.setAutoRequest(this.autoRequest);
         this.newsListFragment.reloadRequest();
         this.newsListFragment.sendRequest(this.autoRequest);
         Functions.log("NewsStockManger", "sendRequest");
      }
   }

   /**
    * Debounces: dropping the pending message before posting a new one 500 ms later means several
    * addStock calls in quick succession lead to a single sendRequest.
    */
   public void start() {
      Functions.log("NewsStockManger", "start");
      this.handler.removeMessages(1);
      this.handler.sendEmptyMessageDelayed(1, 500L);
   }

   /**
    * Only cancels a pending send; an auto request already installed on the fragment stays in
    * place.
    */
   public void stop() {
      Functions.log("NewsStockManger", "stop");
      this.handler.removeMessages(1);
   }

   /**
    * A code not seen before is added to stockCodeList and triggers start, while a null code never
    * is. A non-empty oldCode detaches the view from that code's list. A non-empty stockCode
    * attaches the view and fills it from the cache if a quote for that code is already there.
    */
   private void addStock(String stockCode, NewsStockView view, String oldCode) {
      boolean isNeedRequest = false;
      if (stockCode != null && !this.stockCodeList.contains(stockCode)) {
         this.stockCodeList.add(stockCode);
         isNeedRequest = true;
      }

      List views;
      if (!TextUtils.isEmpty(oldCode)) {
         views = (List)this.map.get(oldCode);
         if (views != null) {
            views.remove(view);
         }
      }

      if (!TextUtils.isEmpty(stockCode)) {
         views = (List)this.map.get(stockCode);
         if (views == null) {
            views = new ArrayList();
            this.map.put(stockCode, views);
         }

         if (!views.contains(view)) {
            views.add(view);
         }

         if (this.stockList.size() > 0) {
            Iterator<MarketStockVo> iterator = this.stockList.iterator();

            while (iterator.hasNext()) {
               MarketStockVo vo = iterator.next();
               if (stockCode.equals(vo.getStockCode())) {
                  view.setStock(vo);
                  break;
               }
            }
         }
      }

      if (isNeedRequest) {
         Functions.log("NewsStockManger", "stockCodeList changed");
         this.start();
      }

   }

   /**
    * Records the name only the first time a code is seen, then registers the view.
    */
   public void addStock(String stockCode, String stockName, NewsStockView view, String oldStockCode) {
      if (stockCode != null && !this.stockNames.containsKey(stockCode)) {
         this.stockNames.put(stockCode, stockName);
      }

      this.addStock(stockCode, view, oldStockCode);
   }

   /**
    * Returns null for an empty code or for a code that was never given a name.
    */
   public String getStockName(String stockCode) {
      return !TextUtils.isEmpty(stockCode) ? this.stockNames.get(stockCode) : null;
   }
}
