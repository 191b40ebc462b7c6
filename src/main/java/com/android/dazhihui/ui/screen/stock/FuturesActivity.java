/*
 * Shows a sortable, scrolling table of futures quotes for one market, or for one submarket picked
 * from a header popup. The market comes from the "market_vo" intent extra. initViews and
 * loadMarketVo fill the market id, names and column headers before init sends the first request.
 * requestQuoteList and requestQuotePage build the same 2938 packet from the shared market id, sort
 * key, sort order and paging fields, and tag each request with its start row. handleResponse
 * decodes the reply into rows placed at that tag. A market matched by name turns on isBohaiMode,
 * which adds two columns and one request byte; a response, timeout or network error each stops the
 * header refresh indicator.
 */
package com.android.dazhihui.ui.screen.stock;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.BatchRequest;
import com.android.dazhihui.network.protocol.BaseRequest;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.PacketReader;
import com.android.dazhihui.network.protocol.PacketWriter;
import com.android.dazhihui.network.protocol.ResponsePacket;
import com.android.dazhihui.client.core.ConfigManager;
import com.android.dazhihui.ui.model.stock.MarketManager;
import com.android.dazhihui.ui.model.stock.MarketVo;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.model.stock.adapter.PopupListAdpater;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.ColumnOffsetUtil;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.QuoteFormatter;
import com.android.dazhihui.util.StockNavigator;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class FuturesActivity extends BaseActivity implements DzhHeader.ChildClickListener, DzhHeader.TitleListener {
   /**
    * Clickability per table column: only index 2 is true, and the isBohaiMode branch of initViews
    * swaps in a 15-entry array with the same single true entry.
    */
   boolean[] columnClickable;
   /**
    * Market id written into every request; set by loadMarketVo and by the submarket popup, and
    * sent as its unsigned 16-bit value when negative.
    */
   private int currentMarketId;
   String[] headerTitles;
   private DzhHeader header;
   private boolean isBohaiMode;
   private String marketName;
   private int pageSize;
   private String selectedName;
   /**
    * Server sort key written into requests, not a table column index; onHeaderSortClick maps
    * header column 1 to key 4, column 2 to key 1, and any other column to key 0.
    */
   private int sortColumn;
   /**
    * Either 0 or 1; it flips when the same sort key is picked again and is passed to the table as
    * sortOrder != 0.
    */
   private int sortOrder;
   /**
    * First row asked for by requestQuoteList; it is reset to 0 on each new market or sort, while
    * scrolling passes its own position to requestQuotePage.
    */
   private int startIndex;
   /**
    * Parallel to subIds: entry i names the submarket whose id is subIds[i], and the popup adapter
    * is built from both.
    */
   private String[] subNames;
   private TableLayoutGroup tableLayout;
   private int[] subIds;

   public FuturesActivity() {
      this.columnClickable = new boolean[]{false, false, true, false, false, false, false, false, false, false, false, false, false};
      this.sortColumn = 0;
      this.sortOrder = 1;
      this.pageSize = ConfigManager.getInstance().getPageSize();
      this.startIndex = 0;
      this.marketName = null;
      this.selectedName = null;
      this.subNames = null;
      this.subIds = null;
      this.header = null;
      ConfigManager.getInstance();
      this.isBohaiMode = false;
   }

   /**
    * Fills marketName, selectedName and currentMarketId from the "market_vo" extra, plus subNames
    * and subIds when a menu entry has children, in which case the first child is selected. A null
    * extra leaves every field as it was.
    */
   private void loadMarketVo() {
      MarketVo marketVo = (MarketVo)this.getIntent().getExtras().getParcelable("market_vo");
      if(marketVo != null) {
         // Cleared first so arrays from an earlier market cannot outlive a switch to a market
         // without children.
         this.marketName = null;
         this.subNames = null;
         this.subIds = null;
         this.currentMarketId = 0;
         ArrayList<MarketVo> children = null;
         if(marketVo.isMenu()) {
            children = MarketManager.get().getChildList(marketVo.getName());
         }

         // A non-menu entry, or a menu with no children, falls through to the single-market case
         // below.
         if(children != null && children.size() != 0) {
            this.subNames = new String[children.size()];
            this.subIds = new int[children.size()];

            for(int index = 0; index < children.size(); ++index) {
               this.subNames[index] = children.get(index).getName();
               this.subIds[index] = children.get(index).getId();
            }

            this.marketName = marketVo.getName();
            this.selectedName = this.subNames[0];
            this.currentMarketId = this.subIds[0];
            return;
         }

         this.marketName = marketVo.getName();
         this.currentMarketId = marketVo.getId();
         this.selectedName = this.marketName;
      }

   }

   /**
    * Re-requests one page starting at the first visible row, so the refresh button updates what is
    * on screen instead of jumping back to row 0.
    */
   private void refresh() {
      this.requestQuotePage(this.tableLayout.getContentVisibleBeginPosition(), this.pageSize, true);
   }

   /**
    * Restores the default sort, paging and empty table for a newly chosen market and puts its name
    * in the first header cell; headerTitles and tableLayout must already be set.
    */
   private void resetQueryState() {
      this.sortColumn = 0;
      this.sortOrder = 1;
      this.startIndex = 0;
      this.pageSize = ConfigManager.getInstance().getPageSize();
      this.tableLayout.clearData();
      this.headerTitles[0] = this.selectedName;
      this.tableLayout.setHeaderColumn(this.headerTitles);
   }

   @Override
   public boolean OnChildClick(View view) {
      // Header buttons carry Integer tags: 0 closes, 2 refreshes the visible page, 3 opens stock
      // search, and any other tag is consumed with no action.
      int tag = ((Integer)view.getTag()).intValue();
      switch(tag) {
      case 0:
         this.finish();
         return true;
      case 2:
         this.refresh();
         return true;
      case 3:
         this.startActivity(new Intent(this, SearchStockScreen.class));
         return true;
      default:
         return true;
      }
   }

   @Override
   protected void changeLookFace(LookFace lookFace) {
      super.changeLookFace(lookFace);
      if(lookFace != null) {
         switch(lookFace) {
         case BLACK:
            if(this.tableLayout != null) {
               this.tableLayout.setBackgroundColor(this.getResources().getColor(R.color.theme_black_market_list_bg));
               this.tableLayout.changeLookFace(lookFace);
            }

            if(this.header != null) {
               this.header.refreshLookFace();
            }
            break;
         case WHITE:
            if(this.tableLayout != null) {
               this.tableLayout.setBackgroundColor(this.getResources().getColor(R.color.theme_white_market_list_bg));
               this.tableLayout.changeLookFace(lookFace);
            }

            if(this.header != null) {
               this.header.refreshLookFace();
            }
            break;
         default:
            break;
         }

      }
   }

   @Override
   public void createTitleObj(Context context, DzhHeader.TitleConfig config) {
      // A single child with the market's own name, or an empty array, offers no real choice, so
      // subNames is cleared and the plain header is used.
      if(this.subNames != null && this.subNames.length == 1 && this.subNames[0].equals(this.marketName)) {
         this.subNames = null;
      }

      if(this.subNames != null && this.subNames.length == 0) {
         this.subNames = null;
      }

      // Without submarkets the header shows only the title; with them it gets a popup built from
      // subIds and subNames.
      if(this.subNames == null) {
         config.style = 8744;
         config.title = this.marketName;
         config.showSubtitle = false;
      } else {
         config.style = 8776;
         config.title = this.marketName;
         config.showSubtitle = false;
         config.popupAdapter = new PopupListAdpater(context, this.subIds, this.subNames);
         config.popupItemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
               // Picking a submarket switches the id, then resetQueryState names it in the header,
               // and the list is reloaded from row 0 with the default sort.
               FuturesActivity.this.currentMarketId = FuturesActivity.this.subIds[position];
               if(FuturesActivity.this.subNames != null && FuturesActivity.this.subNames.length > position) {
                  FuturesActivity.this.selectedName = FuturesActivity.this.subNames[position];
                  FuturesActivity.this.resetQueryState();
                  FuturesActivity.this.requestQuoteList(true);
               }

            }
         };
      }
   }

   @Override
   public void getTitle(DzhHeader header) {
   }

   @Override
   public void handleResponse(NetRequest request, NetResponse response) {
      try {
         ResponsePacket packet = (ResponsePacket)response;
         if(packet != null) {
            ResponsePacket.Payload payload = packet.getPayload();
            if(payload != null && payload.protocol == 2938) {
               byte[] data = payload.data;
               if(data != null) {
                  PacketReader reader = new PacketReader(data);
                  reader.readUnsignedShort();
                  // The count minus one drives a loop that counts down to 0, so a count of 3 reads
                  // exactly 3 rows and a count of 0 reads none.
                  int row = reader.readUnsignedShort() - 1;
                  // The start row that requestQuoteList or requestQuotePage attached, so scrolled
                  // pages land at their own position in the table.
                  int position = ((Integer)request.getTag()).intValue();
                  List<TableLayoutGroup.TableRow2> rows = new ArrayList<>();
                  int lastLevelPrice = 0;
                  int firstLevelPrice = 0;

                  for(; row >= 0; --row) {
                     TableLayoutGroup.TableRow2 tableRow = new TableLayoutGroup.TableRow2();
                     lastLevelPrice = 0;
                     firstLevelPrice = 0;
                     String[] values;
                     int[] colors;
                     // Bohai rows need 15 cells because two price columns are inserted after
                     // column 3.
                     if(this.isBohaiMode) {
                        values = new String[15];
                        colors = new int[15];
                     } else {
                        values = new String[13];
                        colors = new int[13];
                     }

                     // The code is not displayed but is kept on the row, so a row click can build
                     // a StockVo for the chart.
                     String code = reader.readString();
                     values[0] = reader.readString();
                     colors[0] = -25600;

                     int decimals;
                     int latestPrice;
                     int previousClose;
                     int volume;
                     int openPrice;
                     int highPrice;
                     int averagePrice;
                     int settlePrice;
                     int previousSettle;
                     int openInterest;
                     int previousOpenInterest;
                     // Reads must follow the server's field order; the short after decimals and
                     // the int after averagePrice are read only to keep later fields aligned.
                     try {
                        decimals = reader.readByte();
                        reader.readUnsignedShort();
                        latestPrice = reader.readInt();
                        previousClose = reader.readInt();
                        volume = reader.readInt();
                        openPrice = reader.readInt();
                        highPrice = reader.readInt();
                        averagePrice = reader.readInt();
                        reader.readInt();
                        settlePrice = reader.readInt();
                        previousSettle = reader.readInt();
                        openInterest = reader.readInt();
                        previousOpenInterest = reader.readInt();
                        if(this.isBohaiMode) {
                           // Bohai rows carry a list of price pairs; only the first and last prices are shown
                           int levelCount = reader.readUnsignedShort();
                           int level = 0;
                           while(level < levelCount) {
                              int levelPrice = reader.readInt();
                              reader.readInt();
                              if(level == 0) {
                                 firstLevelPrice = levelPrice;
                              }

                              // The pre-increment checks the last iteration, so when there is only
                              // one level the same price is both first and last. With zero levels,
                              // both prices stay at the 0 they are reset to at the start of each
                              // row.
                              if(++level == levelCount) {
                                 lastLevelPrice = levelPrice;
                              }
                           }
                        }
                     } catch (Exception e) {
                        // If a read inside the row fails, the row is still shown, with zero values
                        // and 2 decimals, instead of ending the whole response.
                        previousSettle = 0;
                        previousClose = 0;
                        openPrice = 0;
                        decimals = 2;
                        latestPrice = 0;
                        volume = 0;
                        openInterest = 0;
                        previousOpenInterest = 0;
                        highPrice = 0;
                        averagePrice = 0;
                        settlePrice = 0;
                     }

                     int referencePrice;
                     // Changes are measured against the previous settle price, or against the
                     // previous close when no settle price is set: previousSettle 0 and
                     // previousClose 3500 give a reference of 3500.
                     if(previousSettle == 0) {
                        referencePrice = previousClose;
                     } else {
                        referencePrice = previousSettle;
                     }

                     // Prices arrive as scaled integers and are formatted using the row's own
                     // decimals; columns 1 to 3 share the color from comparing latest against
                     // reference.
                     values[1] = QuoteFormatter.formatDecimal(latestPrice, decimals);
                     colors[1] = QuoteFormatter.diffColor(latestPrice, referencePrice);
                     values[2] = QuoteFormatter.formatPercentChange(latestPrice, referencePrice);
                     colors[2] = colors[1];
                     values[3] = QuoteFormatter.formatSignedIntScaled(latestPrice, referencePrice, decimals);
                     colors[3] = colors[1];
                     // Change in open interest, unscaled: 12000 now against 11500 before shows
                     // +500.
                     values[4] = QuoteFormatter.formatSignedInt(openInterest - previousOpenInterest, 0);
                     colors[4] = -1;
                     // Volume goes through decodeShiftedLong before formatVolume turns it into
                     // display text.
                     values[5] = Functions.formatVolume(QuoteFormatter.decodeShiftedLong(volume));
                     colors[5] = -16711681;
                     values[6] = Functions.formatNumber(String.valueOf(openInterest));
                     colors[6] = -256;
                     values[7] = QuoteFormatter.formatDecimal(settlePrice, decimals);
                     colors[7] = QuoteFormatter.diffColor(settlePrice, referencePrice);
                     values[8] = QuoteFormatter.formatDecimal(previousSettle, decimals);
                     colors[8] = QuoteFormatter.diffColor(previousSettle, referencePrice);
                     values[9] = QuoteFormatter.formatDecimal(averagePrice, decimals);
                     colors[9] = -1;
                     values[10] = QuoteFormatter.formatDecimal(openPrice, decimals);
                     colors[10] = QuoteFormatter.diffColor(openPrice, referencePrice);
                     values[11] = QuoteFormatter.formatDecimal(highPrice, decimals);
                     colors[11] = QuoteFormatter.diffColor(highPrice, referencePrice);
                     values[12] = QuoteFormatter.formatDecimal(previousClose, decimals);
                     colors[12] = -1;
                     if(this.isBohaiMode) {
                        // shift columns 4..12 right by two to make room for the two extra price columns
                        for(int column = 12; column > 3; --column) {
                           values[column + 2] = values[column];
                           colors[column + 2] = colors[column];
                        }

                        // Column 4 takes the last level's price and column 5 the first; both show
                        // zero formatted when the row had no levels.
                        values[4] = QuoteFormatter.formatDecimal(lastLevelPrice, decimals);
                        colors[4] = -1;
                        values[5] = QuoteFormatter.formatDecimal(firstLevelPrice, decimals);
                        colors[5] = -1;
                     }

                     tableRow.data = values;
                     tableRow.colors = colors;
                     tableRow.code = code;
                     // Type 7 is passed into the StockVo built when the row is clicked.
                     tableRow.type = 7;
                     rows.add(tableRow);
                  }

                  // Replaces or adds rows starting at the tag position, which keeps pages
                  // requested while scrolling in their place.
                  this.tableLayout.refreshData(rows, position);
                  reader.close();
               }
            }
         }
      } catch (Exception e) {
         Functions.logException(e);
      } finally {
         if(this.header != null) {
            this.header.stopRefresh();
         }

      }
   }

   @Override
   public void handleTimeout(NetRequest request) {
      super.handleTimeout(request);
      if(this.header != null) {
         this.header.stopRefresh();
      }

   }

   @Override
   public void init(Bundle bundle) {
      this.setContentView(R.layout.market_tablelayout_activity);
      this.header = (DzhHeader)this.findViewById(R.id.tablelayout_title);
      this.header.setOnHeaderButtonClickListener(this);
      this.initViews();
      this.header.setup(this, this);
      // The first load starts at row 0 and shows the refresh indicator.
      this.requestQuoteList(true);
   }

   private void initViews() {
      Bundle extras = this.getIntent().getExtras();
      this.headerTitles = this.getResources().getStringArray(R.array.future_table_header);
      this.tableLayout = (TableLayoutGroup)this.findViewById(R.id.table_tableLayout);
      MarketVo marketVo = (MarketVo)extras.getParcelable("market_vo");
      // Matching the market name against a fixed string turns on isBohaiMode; this must happen
      // before bindTableListeners, which installs headerTitles and columnClickable on the table.
      if(marketVo != null && "\u6e24\u6d77\u5546\u54c1".equals(marketVo.getName())) {
         this.headerTitles = this.getResources().getStringArray(R.array.future_table_header_bohai);
         this.columnClickable = new boolean[]{false, false, true, false, false, false, false, false, false, false, false, false, false, false, false};
         this.isBohaiMode = true;
      }

      this.bindTableListeners();
      // Without a market extra, loadMarketVo and resetQueryState are skipped, and the request goes
      // out with market id 0.
      if(marketVo != null) {
         this.loadMarketVo();
         this.resetQueryState();
      }
   }

   @Override
   public void netException(NetRequest request, Exception exception) {
      super.netException(request, exception);
      if(this.header != null) {
         this.header.stopRefresh();
      }

   }

   /**
    * A new sort key starts at order 0 and picking the same key again flips the order. From key 0,
    * header 2 gives key 1 with order 0, header 2 again gives order 1, and then header 1 gives key
    * 4 with order 0. Each click clears the table and reloads from row 0.
    */
   public void onHeaderSortClick(int columnIndex) {
      Functions.log("seqtable id = " + columnIndex);
      int newSortColumn;
      switch(columnIndex) {
      case 1:
         newSortColumn = 4;
         break;
      case 2:
         newSortColumn = 1;
         break;
      default:
         newSortColumn = 0;
      }

      if(newSortColumn == this.sortColumn) {
         int newSortOrder;
         if(this.sortOrder == 0) {
            newSortOrder = 1;
         } else {
            newSortOrder = 0;
         }

         this.sortOrder = newSortOrder;
      } else {
         this.sortOrder = 0;
      }

      this.sortColumn = newSortColumn;
      this.startIndex = 0;
      this.pageSize = ConfigManager.getInstance().getPageSize();
      this.tableLayout.clearData();
      this.tableLayout.setSortColumn(2, this.sortOrder != 0);
      this.requestQuoteList(true);
   }

   /**
    * Packet layout: market id as a short, sort order byte, sort key byte, start row short, page
    * size short, plus a trailing byte 1 in isBohaiMode; the request is tagged with startIndex.
    */
   private void requestQuoteList(boolean showProgress) {
      PacketWriter writer = new PacketWriter(2938);
      int marketId = this.currentMarketId;
      int encodedMarketId;
      // negative market ids are sent as their unsigned 16-bit value
      if(marketId >= 0) {
         encodedMarketId = marketId;
      } else {
         // Masking keeps the low 16 bits, so -2 is sent as 65534.
         encodedMarketId = marketId & '\uffff';
      }

      writer.writeShort(encodedMarketId);
      writer.writeByte(this.sortOrder);
      writer.writeByte(this.sortColumn);
      writer.writeShort(this.startIndex);
      writer.writeShort(this.pageSize);
      if(this.isBohaiMode) {
         writer.writeByte(1);
      }

      BaseRequest request = new BatchRequest(writer);
      // Registered before sending so the reply reaches handleResponse, handleTimeout or
      // netException here.
      this.registRequestListener(request);
      request.setTag(Integer.valueOf(this.startIndex));
      this.sendRequest(request);
      if(showProgress && this.header != null) {
         this.header.setMoreRefresh(true);
         this.header.startRefresh();
      }

   }

   /**
    * Builds the same packet as requestQuoteList, but takes the first row and count as arguments
    * and leaves startIndex alone; scrolling and refresh use it.
    */
   private void requestQuotePage(int beginPosition, int count, boolean showProgress) {
      PacketWriter writer = new PacketWriter(2938);
      int marketId = this.currentMarketId;
      int encodedMarketId;
      // negative market ids are sent as their unsigned 16-bit value
      if(marketId >= 0) {
         encodedMarketId = marketId;
      } else {
         encodedMarketId = marketId & '\uffff';
      }

      writer.writeShort(encodedMarketId);
      writer.writeByte(this.sortOrder);
      writer.writeByte(this.sortColumn);
      writer.writeShort(beginPosition);
      writer.writeShort(count);
      if(this.isBohaiMode) {
         writer.writeByte(1);
      }

      BaseRequest request = new BatchRequest(writer);
      this.registRequestListener(request);
      request.setTag(Integer.valueOf(beginPosition));
      this.sendRequest(request);
      if(showProgress && this.header != null) {
         this.header.setMoreRefresh(true);
         this.header.startRefresh();
      }

   }

   /**
    * Installs headers, column clickability and continuous loading on the table, then wires scroll
    * to paged requests, header clicks to sorting, and row clicks to the stock chart.
    */
   private void bindTableListeners() {
      this.tableLayout.setHeaderColumn(this.headerTitles);
      this.tableLayout.setColumnClickable(this.columnClickable);
      this.tableLayout.setContinuousLoading(true);
      this.tableLayout.setSortColumn(0, this.sortOrder != 0);
      this.tableLayout.setOnContentScrollChangeListener(new TableLayoutGroup.ContentScrollListener() {
         @Override
         public int leadingColumnOffset(int column) {
            // Inside the anonymous class, this is the listener itself, not the activity, and that
            // listener is what gets passed on.
            return ColumnOffsetUtil.leadingColumnOffset(this, column);
         }

         @Override
         public void onScrollYChange(int position, int offset) {
            // Each scroll position asks for a full page starting at that row, with the current
            // sort.
            FuturesActivity.this.requestQuotePage(position, FuturesActivity.this.pageSize, true);
         }
      });
      this.tableLayout.setColumnClickable(this.columnClickable);
      this.tableLayout.setOnTableLayoutClickListener(new TableLayoutGroup.TableClickListener() {
         @Override
         public void onTableColumnClick(TableLayoutGroup.TableRow2 row, int rowIndex, int columnIndex) {
         }

         @Override
         public void onTableHeaderClick(int columnIndex) {
            FuturesActivity.this.onHeaderSortClick(columnIndex);
         }

         @Override
         public void onTablePlateClick(TableLayoutGroup.TableRow2 row) {
         }

         @Override
         public void onTableRowClick(TableLayoutGroup.TableRow2 clickedRow, int rowIndex) {
            List<TableLayoutGroup.TableRow2> dataModel = FuturesActivity.this.tableLayout.getDataModel();
            Vector<StockVo> stocks = new Vector<>();
            int selected = 0;

            for(int index = 0; index < dataModel.size(); ++index) {
               TableLayoutGroup.TableRow2 row = dataModel.get(index);
               if(row == clickedRow) {
                  selected = index;
               }

               // Cell 0 holds the name read for the row, so it becomes the StockVo's display name.
               StockVo stockVo = new StockVo(row.data[0], row.code, row.type, row.unusual);
               stocks.add(stockVo);
            }

            Bundle bundle = new Bundle();
            bundle.putParcelable("stock_vo", stocks.get(selected));
            StockNavigator.openStockChart(FuturesActivity.this, stocks, selected, bundle);
         }
      });
   }
}
