/*
 * Shows a two-sided broker queue for one stock and refreshes it every three seconds while the
 * screen is in front. requestQueue asks BrokerBookManager for the stock's broker data with this
 * screen as listener, then arms a delayed handler message that calls it again. onResume restarts
 * this loop and onStop cancels it. onBookUpdated turns the manager's two int tables into QueueItem
 * rows, sell entries on one side and buy entries on the other, and hands them to QueueAdapter. The
 * theme sets the background colors and one text color that getView applies to every cell.
 */
package com.android.dazhihui.ui.screen.stock;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.BrokerBookManager;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.stockchart.StockChartHeaderTitleView;

import java.util.ArrayList;

public class HKQueueListScreen extends BaseActivity implements BrokerBookManager.BookUpdateListener {
   private View headerLayout;
   private View leftView;
   private View rightView;
   private ListView queueList;
   private ImageView backImage;
   private QueueAdapter adapter;
   /**
    * Shared text color for all list cells; changeLookFace switches it and the adapter reads it in
    * getView.
    */
   private int textColor = -1182986;
   private StockChartHeaderTitleView stockInfo;
   private String stockCode;
   private String stockName;
   /**
    * Message 0 calls requestQueue, which sends message 0 again, so polling continues until onStop
    * removes it.
    */
   private Handler handler = new Handler() {
      @Override
      public void handleMessage(Message message) {
         super.handleMessage(message);
         if(message.what == 0) {
            HKQueueListScreen.this.requestQueue();
         }

      }
   };

   @Override
   public void onBookUpdated() {
      int[][] sellTable = BrokerBookManager.getInstance().getFirstTable();
      int[][] buyTable = BrokerBookManager.getInstance().getSecondTable();
      if(sellTable != null || buyTable != null) {
         ArrayList<QueueItem> items = new ArrayList<>();
         if(sellTable != null) {
            int level = 0;

            while(level < sellTable.length) {
               if(sellTable[level].length > 0) {
                  int index = 0;

                  while(true) {
                     if(index >= sellTable[level].length) {
                        break;
                     }

                     QueueItem item = new QueueItem();
                     String label;
                     if(index == 0) {
                        // Fixed sell label prefix followed by the 1-based level, for example level
                        // 0 gives suffix 1.
                        label = "\u5356" + (level + 1);
                     } else {
                        label = "";
                     }

                     item.sellPrice = label;
                     if(sellTable[level][index] > 0) {
                        item.sellCode = String.valueOf(sellTable[level][index]);
                        item.sellName = BrokerBookManager.getInstance().lookupBroker(sellTable[level][index]);
                     }

                     // Example: sellTable {{101, 102}, {}} yields three rows: level 1 with broker
                     // 101, an unlabelled row with 102, and a level 2 row with no broker.
                     items.add(item);
                     ++index;
                  }
               } else {
                  QueueItem item = new QueueItem();
                  item.sellPrice = "\u5356" + (level + 1);
                  items.add(item);
               }

               ++level;
            }
         }

         if(buyTable != null) {
            // buy entries fill the rows already created for the sell side before appending new ones
            int row = 0;

            // Example: 3 sell rows and 4 buy entries give 3 rows with both sides and one extra row
            // with only the buy side.
            for(int level = 0; level < buyTable.length; ++level) {
               if(buyTable[level].length > 0) {
                  for(int index = 0; index < buyTable[level].length; ++index) {
                     QueueItem item;
                     if(row < items.size()) {
                        item = items.get(row);
                     } else {
                        item = new QueueItem();
                     }

                     String label;
                     if(index == 0) {
                        label = "\u4e70" + (level + 1);
                     } else {
                        label = "";
                     }

                     item.buyPrice = label;
                     if(buyTable[level][index] > 0) {
                        item.buyCode = String.valueOf(buyTable[level][index]);
                        item.buyName = BrokerBookManager.getInstance().lookupBroker(buyTable[level][index]);
                     }

                     if(row >= items.size()) {
                        items.add(item);
                     }

                     ++row;
                  }
               } else {
                  QueueItem item;
                  if(row < items.size()) {
                     item = items.get(row);
                  } else {
                     item = new QueueItem();
                  }

                  item.buyPrice = "\u4e70" + (level + 1);
                  if(row >= items.size()) {
                     items.add(item);
                  }

                  ++row;
               }
            }
         }

         // The adapter is created in init; the check covers a callback that arrives before that.
         if(this.adapter != null) {
            this.adapter.setItems(items);
         }

      }
   }

   @Override
   protected void changeLookFace(LookFace lookFace) {
      super.changeLookFace(lookFace);
      if(lookFace == LookFace.BLACK) {
         this.headerLayout.setBackgroundColor(-13749961);
         this.leftView.setBackgroundColor(-15063775);
         this.rightView.setBackgroundColor(-13821153);
         this.textColor = -1182986;
      } else {
         this.headerLayout.setBackgroundColor(-14793036);
         this.leftView.setBackgroundColor(-1313557);
         this.rightView.setBackgroundColor(-136727);
         this.textColor = -14540254;
      }

      if(this.adapter != null) {
         this.adapter.notifyDataSetChanged();
      }

   }

   @Override
   protected void init(Bundle bundle) {
      this.setContentView(R.layout.hk_queue_list_screen);
      this.headerLayout = this.findViewById(R.id.header_layout);
      this.leftView = this.findViewById(R.id.left_view);
      this.rightView = this.findViewById(R.id.right_view);
      this.queueList = (ListView)this.findViewById(R.id.queue_list);
      this.stockInfo = (StockChartHeaderTitleView)this.findViewById(R.id.stock_info);
      this.stockInfo.setShowPrice(false);
      this.backImage = (ImageView)this.findViewById(R.id.trade_queue_back_img);
      this.backImage.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            HKQueueListScreen.this.finish();
         }
      });
      this.adapter = new QueueAdapter(this);
      this.queueList.setAdapter(this.adapter);
      Intent intent = this.getIntent();
      // The extras are optional; without "code", requestQueue only reschedules itself and sends no
      // request.
      if(intent != null && intent.getExtras() != null) {
         this.stockCode = this.getIntent().getExtras().getString("code");
         this.stockName = this.getIntent().getExtras().getString("name");
         this.stockInfo.setStockInfo(this.stockName, this.stockCode);
      }

      // The first request goes out at once instead of waiting for the first three-second tick.
      this.requestQueue();
   }

   @Override
   protected void onDestroy() {
      // Removes this screen as a listener so the manager stops calling back into a destroyed
      // activity.
      BrokerBookManager.getInstance().removeListener(this);
      super.onDestroy();
   }

   @Override
   protected void onResume() {
      // Clearing pending messages first keeps a single poll timer, even when onResume follows
      // init, which has already scheduled one.
      this.handler.removeMessages(0);
      this.handler.sendEmptyMessageDelayed(0, 3000L);
      super.onResume();
   }

   @Override
   protected void onStop() {
      this.handler.removeMessages(0);
      super.onStop();
   }

   public void requestQueue() {
      if(this.stockCode != null) {
         BrokerBookManager.getInstance().requestBroker(this.stockCode, this);
      }

      // poll again in three seconds
      this.handler.removeMessages(0);
      this.handler.sendEmptyMessageDelayed(0, 3000L);
   }

   /**
    * items stays null until the first setItems, so the list shows nothing until the first update.
    */
   public class QueueAdapter extends BaseAdapter {
      private LayoutInflater inflater;
      private ArrayList<HKQueueListScreen.QueueItem> items;

      public QueueAdapter(Context context) {
         this.inflater = LayoutInflater.from(context);
      }

      @Override
      public int getCount() {
         int count;
         if(this.items != null) {
            count = this.items.size();
         } else {
            count = 0;
         }

         return count;
      }

      @Override
      public Object getItem(int position) {
         Object item;
         // Positions past the end return null instead of throwing.
         if(this.items != null && this.items.size() > position) {
            item = this.items.get(position);
         } else {
            item = null;
         }

         return item;
      }

      @Override
      public long getItemId(int position) {
         return (long)position;
      }

      @Override
      public View getView(int position, View convertView, ViewGroup parent) {
         View view;
         HKQueueListScreen.QueueAdapter.ViewHolder holder;
         // A recycled row keeps its ViewHolder in the tag, so the six text views are looked up
         // only when a row is inflated.
         if(convertView == null) {
            view = this.inflater.inflate(R.layout.hk_queue_list_item, (ViewGroup)null);
            holder = new HKQueueListScreen.QueueAdapter.ViewHolder();
            holder.sellPrice = (TextView)view.findViewById(R.id.sell_text);
            holder.sellCode = (TextView)view.findViewById(R.id.sell_code);
            holder.sellName = (TextView)view.findViewById(R.id.sell_name);
            holder.buyPrice = (TextView)view.findViewById(R.id.buy_text);
            holder.buyCode = (TextView)view.findViewById(R.id.buy_code);
            holder.buyName = (TextView)view.findViewById(R.id.buy_name);
            view.setTag(holder);
         } else {
            view = convertView;
            holder = (HKQueueListScreen.QueueAdapter.ViewHolder)convertView.getTag();
         }

         holder.sellPrice.setText(this.items.get(position).sellPrice);
         // Every cell uses the screen's current textColor, so a theme change shows up at the next
         // redraw.
         holder.sellPrice.setTextColor(HKQueueListScreen.this.textColor);
         holder.sellCode.setText(this.items.get(position).sellCode);
         holder.sellCode.setTextColor(HKQueueListScreen.this.textColor);
         holder.sellName.setText(this.items.get(position).sellName);
         holder.sellName.setTextColor(HKQueueListScreen.this.textColor);
         holder.buyPrice.setText(this.items.get(position).buyPrice);
         holder.buyPrice.setTextColor(HKQueueListScreen.this.textColor);
         holder.buyCode.setText(this.items.get(position).buyCode);
         holder.buyCode.setTextColor(HKQueueListScreen.this.textColor);
         holder.buyName.setText(this.items.get(position).buyName);
         holder.buyName.setTextColor(HKQueueListScreen.this.textColor);
         return view;
      }

      /**
       * Keeps the given list itself, not a copy, and redraws at once.
       */
      public void setItems(ArrayList<HKQueueListScreen.QueueItem> newItems) {
         this.items = newItems;
         this.notifyDataSetChanged();
      }

      class ViewHolder {
         TextView buyCode;
         TextView buyName;
         TextView buyPrice;
         TextView sellCode;
         TextView sellName;
         TextView sellPrice;
      }
   }
   /**
    * Fields start as empty strings, so a side with no entry for a row shows blank cells.
    */
   class QueueItem{
	   String sellPrice = "";
	   String sellCode = "";
	   String sellName = "";
	   String buyPrice = "";
	   String buyCode = "";
	   String buyName = "";
   }
}
