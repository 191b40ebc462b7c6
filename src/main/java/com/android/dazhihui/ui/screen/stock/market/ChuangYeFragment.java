/*
 * Shows ChiNext-board market rankings. refresh builds one BatchRequest of 2990 packets: seven rank
 * lists, a listing-period list and an index quote list. It registers that batch for periodic
 * resending and stores it in indexRequest. handleResponse passes each reply from that batch to
 * handleStockData. Index rows are cached in stockListMap and redrawn directly, while each rank
 * list goes to uiHandler under its tab index. The *_INDEX constants tie together tabStr,
 * getRequestType, createListAdapter, sendListMessage and onMoreClicked, so they must stay
 * consistent with each other.
 */
package com.android.dazhihui.ui.screen.stock.market;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.client.core.ConfigManager;
import com.android.dazhihui.network.protocol.BatchRequest;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.PacketReader;
import com.android.dazhihui.network.protocol.PacketWriter;
import com.android.dazhihui.network.protocol.ResponsePacket;
import com.android.dazhihui.ui.model.stock.IndexItem;
import com.android.dazhihui.ui.model.stock.LeftMenuConfigManager;
import com.android.dazhihui.ui.model.stock.MarketManager;
import com.android.dazhihui.ui.model.stock.MarketVo;
import com.android.dazhihui.ui.model.stock.Stock3402Vo;
import com.android.dazhihui.ui.model.stock.market.MarketHSListAdapter;
import com.android.dazhihui.ui.model.stock.market.MarketListAdapter;
import com.android.dazhihui.ui.model.stock.market.MarketStockVo;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.stock.MarketListScreenActivity;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.QuoteFormatter;
import com.android.dazhihui.util.SanbanDataManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

public class ChuangYeFragment
  extends MarketBaseScreen
  implements LeftMenuConfigManager.LeftMenuHeaderChangedListener
{
  /**
   * Tab positions within tabStr; each also serves as the Message.what code in sendListMessage and
   * selects the adapter in createListAdapter.
   */
  private static int RISE_RANK_INDEX = 0;
  private static int FALL_RANK_INDEX = 1;
  private static int FIVE_MIN_INDEX = 2;
  private static int NO_LIMIT_INDEX = 3;
  private static int FUND_FLOW_INDEX = 4;
  private static int TURNOVER_INDEX = 5;
  private static int VOLUME_RATIO_INDEX = 6;
  private static int AMOUNT_INDEX = 7;
  /**
   * Security codes sent in the index list request, paired position by position with
   * index_key_strings; the vector is cleared and refilled in place by loadIndexCodes.
   */
  private Vector<String> indexCodes;
  /**
   * The batch most recently built by refresh; handleResponse compares requests by reference, so
   * replies to any older or other request are ignored.
   */
  private BatchRequest indexRequest;
  
  /**
   * The tab order in tabStr must match the *_INDEX constants. The request types, the adapters
   * and the list messages all look tabs up by these indices.
   */
  public ChuangYeFragment()
  {
    new ArrayList();
    this.pageSize = 20;
    this.tabStr = new String[] { "涨幅榜", "跌幅榜", "5分钟涨跌幅", "上市初期", "资金流", "换手率", "量比", "成交额" };
    // Runs in the constructor so indexCodes and index_key_strings exist before the first refresh
    // builds a batch or a reply is decoded.
    loadIndexCodes();
  }
  
  /**
   * Builds list type 107 with request type 0 followed by the code vector; handleStockData
   * recognises the reply by that list type and reads a fixed field layout per code.
   */
  private PacketWriter buildIndexListRequest()
  {
    PacketWriter packet = new PacketWriter(2990);
    packet.writeShort(107);
    packet.writeInt(0);
    packet.writeStringVector(this.indexCodes);
    return packet;
  }
  
  private BatchRequest buildAutoRequest()
  {
    String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE).format(new Date());
    List<PacketWriter> packets = new ArrayList<>();
    // Rise and fall use the same request type and sort field 1, differing only in direction (0 vs
    // 1) and row count (10 vs 11); handleStockData relies on that count difference to route them.
    // The sort fields 17, 21, 20 and 3 below match the sequenceID values onMoreClicked passes for
    // the same tabs.
    PacketWriter packet = buildRankRequest(getRequestType(this.tabStr[RISE_RANK_INDEX]), 0, 1, 10);
    packet.setTag("创业板-涨幅榜 TIME=" + time);
    packets.add(packet);
    packet = buildRankRequest(getRequestType(this.tabStr[FALL_RANK_INDEX]), 1, 1, 11);
    packet.setTag("创业板-跌幅榜 TIME=" + time);
    packets.add(packet);
    packet = buildRankRequest(getRequestType(this.tabStr[FIVE_MIN_INDEX]), 0, 25, 10);
    packet.setTag("创业板-5分钟涨跌幅 TIME=" + time);
    packets.add(packet);
    packet = buildRankRequest(getRequestType(this.tabStr[FUND_FLOW_INDEX]), 0, 17, 10);
    packet.setTag("创业板-资金流入 TIME=" + time);
    packets.add(packet);
    packet = buildRankRequest(getRequestType(this.tabStr[TURNOVER_INDEX]), 0, 21, 10);
    packet.setTag("创业板-换手率榜 TIME=" + time);
    packets.add(packet);
    packet = buildRankRequest(getRequestType(this.tabStr[VOLUME_RATIO_INDEX]), 0, 20, 10);
    packet.setTag("创业板-量比 TIME=" + time);
    packets.add(packet);
    packet = buildRankRequest(getRequestType(this.tabStr[AMOUNT_INDEX]), 0, 3, 10);
    packet.setTag("创业板-成交额 TIME=" + time);
    packets.add(packet);
    // The listing-period tab alone uses list type 82, which handleStockData checks before request
    // type, since this tab shares its request type with the rise and fall ranks.
    packet = buildStockRequest(82, getRequestType(this.tabStr[NO_LIMIT_INDEX]), 0, 1, 10);
    packet.setTag("创业板-无涨跌限制 TIME=" + time);
    packets.add(packet);
    if ((this.indexCodes != null) && (this.indexCodes.size() > 0))
    {
      packet = buildIndexListRequest();
      packet.setTag("创业板-指数-列表 TIME=" + time);
      packets.add(packet);
    }
    BatchRequest request = new BatchRequest();
    request.setPacketList(packets);
    request.setTag("创业板----自动包  NioRequest TIME=" + time);
    return request;
  }
  
  /**
   * Rebuilds indexCodes and index_key_strings together, and they stay the same length. handleStockData
   * reads index_key_strings[i] for every i in indexCodes.
   */
  private void loadIndexCodes()
  {
    List<IndexItem> indexItems = SanbanDataManager.getInstance().getKcbIndexItems();
    // The existing vector is reused rather than replaced, so any holder of this reference sees the
    // new codes.
    if (this.indexCodes == null) {
      this.indexCodes = new Vector<>();
    } else {
      this.indexCodes.clear();
    }
    if ((indexItems != null) && (indexItems.size() > 0))
    {
      this.index_key_strings = new String[indexItems.size()];
      for (int i = 0; i < indexItems.size(); i++)
      {
        this.indexCodes.add(indexItems.get(i).getIndexCode());
        // Every configured code gets the same display name; it is only shown for a placeholder row
        // when that code is missing from a reply.
        this.index_key_strings[i] = "创业板指";
      }
    }
    else
    {
      // No configured index: fall back to the ChiNext index
      this.index_key_strings = new String[] { "创业板指" };
      this.indexCodes.add("SZ399006");
    }
  }
  
  // Builds a 2990 list request of the given type
  private PacketWriter buildStockRequest(int listType, int requestType, int sortDirection, int sortField, int count)
  {
    // Write order is list type, request type, sort field, sort direction, a zero short, then
    // count, so the sort field is written before the direction even though the parameters list
    // them the other way round.
    PacketWriter packet = new PacketWriter(2990);
    packet.writeShort(listType);
    packet.writeInt(requestType);
    packet.writeByte(sortField);
    packet.writeByte(sortDirection);
    packet.writeShort(0);
    packet.writeShort(count);
    return packet;
  }
  
  private PacketWriter buildRankRequest(int requestType, int sortDirection, int sortField, int count)
  {
    // Fixes list type 25, the rank list type that handleStockData decodes with Stock3402Vo.
    return buildStockRequest(25, requestType, sortDirection, sortField, count);
  }
  
  /**
   * Returns the position of the last child whose name equals name, or 0 when none match; for
   * children named [A, 创业板, B] it returns 1, and for a list with no 创业板 entry it silently selects
   * the first child.
   */
  private int findChildIndex(String name, ArrayList<MarketVo> children)
  {
    int found = 0;
    for (int i = 0; i < children.size(); i++)
    {
      if (name.equals(children.get(i).getName())) {
        found = i;
      }
    }
    return found;
  }
  
  // Maps a tab name to the request type code of its 2990 request
  private int getRequestType(String tabName)
  {
    int requestType;
    // Rise, fall and listing-period share one code, and any unknown tab name gets the default;
    // handleStockData compares reply request types against these values, so two tabs given the
    // same code cannot be told apart by type.
    switch (tabName)
    {
    case "涨幅榜": 
    case "跌幅榜": 
    case "上市初期": 
      requestType = 536904184;
      break;
    case "5分钟涨跌幅": 
      requestType = 536903840;
      break;
    case "资金流": 
      requestType = 536908944;
      break;
    case "换手率": 
      requestType = 536904185;
      break;
    case "量比": 
      requestType = 536870920;
      break;
    case "成交额": 
      requestType = 536903809;
      break;
    default: 
      requestType = 536870912;
      break;
    }
    return requestType;
  }
  
  private void handleStockData(ResponsePacket.Payload payload)
  {
    PacketReader reader = new PacketReader(payload.data);
    // Reply header: list type, request type, one skipped short, then the row count.
    int listType = reader.readShort();
    int requestType = reader.readInt();
    reader.readShort();
    int count = reader.readShort();
    ArrayList<MarketStockVo> stockList = new ArrayList<>();
    // The counter is shared by both branches below, and each branch starts it from 0.
    int i = 0;
    if (listType == 107)
    {
      for (int j = 0; j < count; j++)
      {
        MarketStockVo stockVo = new MarketStockVo();
        String code = reader.readString();
        String name = reader.readString();
        stockVo.setStockCode(code);
        stockVo.setStockName(name);
        stockVo.setDecl(reader.readByte());
        stockVo.setType(reader.readByte());
        stockVo.setZs(reader.readInt());
        // Fields read only to advance the reader are skipped so that the next value lines up with
        // the layout.
        reader.readInt();
        stockVo.setZxData(reader.readInt());
        reader.readInt();
        reader.readInt();
        stockVo.setCje(reader.readInt());
        stockVo.setLoanable(false);
        stockList.add(stockVo);
      }
      // Fill in placeholders for indexes missing from the response
      if (stockList.size() < this.indexCodes.size())
      {
        // Example: with codes [A, B, C] and rows [A, C], i=0 matches A; at i=1 row C differs from
        // B, so a placeholder B is inserted at 1, giving [A, B, C]; i=2 then matches C.
        for (; i < this.indexCodes.size(); i++)
        {
          if ((stockList.size() <= i) || (!this.indexCodes.get(i).equals(stockList.get(i).code)))
          {
            MarketStockVo stockVo = new MarketStockVo();
            String code = this.indexCodes.get(i);
            String name = this.index_key_strings[i];
            stockVo.setStockCode(code);
            stockVo.setStockName(name);
            stockList.add(i, stockVo);
          }
        }
      }
      // Index rows are cached under the key tabStr.length, one past the last tab index, so they
      // never collide with a tab's list.
      this.stockListMap.put(this.tabStr.length, stockList);
      // Index rows bypass uiHandler, so the adapter is told directly to redraw.
      if (this.listAdapter != null) {
        this.listAdapter.notifyDataSetChanged();
      }
    }
    else if ((listType != 25) && (listType != 82))
    {
      // Other list types are not decoded, but onStockListUpdated still runs at the end.
      reader.close();
    }
    else
    {
      // One decoder object is reused and overwritten on every row; at most 10 rows are decoded
      // even though the fall request asks for 11, while count keeps the header value used for
      // routing below.
      Stock3402Vo stock = new Stock3402Vo();
      for (; (i < count) && (i < 10); i++)
      {
        MarketStockVo marketStockVo = new MarketStockVo();
        stock.decode(reader, listType, requestType);
        marketStockVo.setStockCode(stock.code);
        marketStockVo.checkIsSelfStock();
        marketStockVo.setStockName(stock.name);
        marketStockVo.setDecl(stock.decLen);
        marketStockVo.setZs(stock.zshou);
        marketStockVo.setZxData(stock.zx);
        marketStockVo.setCje(stock.cje);
        marketStockVo.setType(stock.type);
        marketStockVo.ggss = stock.ggsm;
        marketStockVo.setLb(stock.lb);
        marketStockVo.isKStock = stock.isKStock;
        marketStockVo.isChuangYe = stock.isChuangYe;
        marketStockVo.isChuangYeZhuCe = stock.isChuangYeZhuCe;
        marketStockVo.gdr = stock.gdr;
        marketStockVo.isCDR = stock.isCDR;
        // A result of "--" is kept as is, one containing a minus sign gets "%" appended, and any
        // other gets "+" prefixed and "%" appended, so "1.25" becomes "+1.25%".
        String fiveChange = QuoteFormatter.formatRateString(stock.zsu, QuoteFormatter.formatPlainNumber(stock.zx, stock.decLen));
        if (fiveChange.trim().equals("--")) {
          marketStockVo.setFiveZf(fiveChange);
        } else if (fiveChange.contains("-")) {
          marketStockVo.setFiveZf(fiveChange + "%");
        } else {
          marketStockVo.setFiveZf("+" + fiveChange + "%");
        }
        marketStockVo.setLoanable(stock.isLoanable);
        // zsu is shifted by 10000 and passed with a base of 10000, so a zsu of 0 yields two equal
        // arguments.
        marketStockVo.setFiveColor(QuoteFormatter.diffColor(stock.zsu + 10000, 10000));
        // Net inflow is inflow minus outflow; for 1500 in and 2000 out the formatted -500 keeps
        // its minus sign, while a non-negative result is given a leading "+".
        String netInflow = Functions.formatAmount((long) (stock.drzjlr - stock.drzjlc));
        if (!netInflow.contains("-")) {
          netInflow = "+" + netInflow;
        }
        marketStockVo.setJe(netInflow);
        marketStockVo.setJeColor(QuoteFormatter.signColor(stock.drzjlr - stock.drzjlc));
        // Turnover is formatted with two decimals and gets "%" unless it comes back as "--".
        String turnover = QuoteFormatter.formatPlainNumber(stock.hs, 2);
        if (turnover.trim().equals("--")) {
          marketStockVo.setHsl(turnover);
        } else {
          marketStockVo.setHsl(turnover + "%");
        }
        // Uses com.android.dazhihui.AppConfig, a different class from the imported util.AppConfig,
        // to choose one fixed color per theme.
        if (com.android.dazhihui.AppConfig.getInstance().getLookFace() == LookFace.WHITE) {
          marketStockVo.setHslColor(-10066330);
        } else {
          marketStockVo.setHslColor(-5655360);
        }
        stockList.add(marketStockVo);
      }
      reader.close();
      // List type 82 must be tested first, because its request type equals the rise-rank type and
      // would otherwise be routed by count.
      if (listType == 82)
      {
        sendListMessage(NO_LIMIT_INDEX, stockList);
      }
      else if (requestType == getRequestType(this.tabStr[RISE_RANK_INDEX]))
      {
        // Rise and fall ranks share a request type; the row count tells them apart
        if (count != 10)
        {
          // Counts other than 10 and 11 reach no tab; the header count is compared, not the number
          // of decoded rows.
          if (count == 11) {
            sendListMessage(FALL_RANK_INDEX, stockList);
          }
        }
        else
        {
          sendListMessage(RISE_RANK_INDEX, stockList);
        }
      }
      else if (requestType == getRequestType(this.tabStr[FIVE_MIN_INDEX]))
      {
        sendListMessage(FIVE_MIN_INDEX, stockList);
      }
      else if (requestType == getRequestType(this.tabStr[FUND_FLOW_INDEX]))
      {
        sendListMessage(FUND_FLOW_INDEX, stockList);
      }
      else if (requestType == getRequestType(this.tabStr[TURNOVER_INDEX]))
      {
        sendListMessage(TURNOVER_INDEX, stockList);
      }
      else if (requestType == getRequestType(this.tabStr[VOLUME_RATIO_INDEX]))
      {
        sendListMessage(VOLUME_RATIO_INDEX, stockList);
      }
      else if (requestType == getRequestType(this.tabStr[AMOUNT_INDEX]))
      {
        sendListMessage(AMOUNT_INDEX, stockList);
      }
      else
      {
        // A request type that matches no tab is only logged, and no list message is sent.
        Functions.log("ChuangYeBan", "requestType=" + requestType);
      }
    }
    // Runs for every 2990 payload, including the index list and skipped list types.
    onStockListUpdated();
  }
  
  private void sendListMessage(int index, ArrayList<MarketStockVo> stockList)
  {
    // what carries the tab index and obj carries the decoded rows, for uiHandler to place into
    // that tab.
    Message message = this.uiHandler.obtainMessage(index, stockList);
    this.uiHandler.sendMessage(message);
  }
  
  @Override
  public void changeLookFace(LookFace lookFace)
  {
    // The superclass styles first; the rest needs an attached activity for its resources, and only
    // the BLACK and WHITE faces restyle anything.
    super.changeLookFace(lookFace);
    if ((lookFace != null) && (getActivity() != null)) {
      switch (lookFace)
      {
      case BLACK: 
        // menuDividerOne is used without a null check, unlike countLayout below.
        this.menuDividerOne.setBackgroundResource(R.color.theme_black_market_divider_block);
        if (this.countLayout != null)
        {
          this.countLayout.setBackgroundResource(R.color.theme_black_market_bg_color);
          TextView textView = (TextView)this.countLayout.findViewById(R.id.sz_text);
          textView.setTextColor(getActivity().getResources().getColor(R.color.theme_black_market_text));
          textView = (TextView)this.countLayout.findViewById(R.id.pp_text);
          textView.setTextColor(getActivity().getResources().getColor(R.color.theme_black_market_text));
          textView = (TextView)this.countLayout.findViewById(R.id.xd_text);
          textView.setTextColor(getActivity().getResources().getColor(R.color.theme_black_market_text));
          textView = (TextView)this.countLayout.findViewById(R.id.pp);
          textView.setTextColor(getActivity().getResources().getColor(R.color.theme_black_market_text));
          this.menuLayout.setBackgroundResource(R.drawable.market_hs_footer_bg_black);
          textView = (TextView)this.countLayout.findViewById(R.id.sz);
          textView.setTextColor(getActivity().getResources().getColor(R.color.theme_black_red_4));
          textView = (TextView)this.countLayout.findViewById(R.id.xd);
          textView.setTextColor(getActivity().getResources().getColor(R.color.theme_black_green_4));
        }
        break;
      case WHITE: 
        this.menuDividerOne.setBackgroundResource(R.color.theme_white_market_divider_block);
        if (this.countLayout != null)
        {
          // White theme clears the background to transparent color 0 instead of using a color
          // resource as the black theme does.
          this.countLayout.setBackgroundColor(0);
          TextView textView = (TextView)this.countLayout.findViewById(R.id.sz_text);
          textView.setTextColor(getActivity().getResources().getColor(R.color.theme_white_market_list_item_stock_name));
          textView = (TextView)this.countLayout.findViewById(R.id.pp_text);
          textView.setTextColor(getActivity().getResources().getColor(R.color.theme_white_market_list_item_stock_name));
          textView = (TextView)this.countLayout.findViewById(R.id.xd_text);
          textView.setTextColor(getActivity().getResources().getColor(R.color.theme_white_market_list_item_stock_name));
          textView = (TextView)this.countLayout.findViewById(R.id.pp);
          textView.setTextColor(getActivity().getResources().getColor(R.color.theme_white_market_list_item_stock_name));
          this.menuLayout.setBackgroundResource(R.drawable.market_hs_footer_bg_white);
          textView = (TextView)this.countLayout.findViewById(R.id.sz);
          textView.setTextColor(getActivity().getResources().getColor(R.color.theme_white_stock_red));
          textView = (TextView)this.countLayout.findViewById(R.id.xd);
          textView.setTextColor(getActivity().getResources().getColor(R.color.theme_white_stock_green));
        }
        break;
      default: 
        break;
      }
    }
  }
  
  @Override
  protected MarketListAdapter createListAdapter(int index)
  {
    // Rise and fall share adapter mode 0; each other tab has its own mode, and every tab adapter
    // is marked adjusted and linked back to this fragment.
    if ((index != RISE_RANK_INDEX) && (index != FALL_RANK_INDEX))
    {
      if (index == FIVE_MIN_INDEX) {
        return new MarketHSListAdapter(null, 1, getActivity(), this.itemClickListener, 0).setIsAdjust(true).setmMarketBaseFragment(this);
      }
      if (index == TURNOVER_INDEX) {
        return new MarketHSListAdapter(null, 3, getActivity(), this.itemClickListener, 0).setIsAdjust(true).setmMarketBaseFragment(this);
      }
      if (index == NO_LIMIT_INDEX) {
        return new MarketHSListAdapter(null, 11, getActivity(), this.itemClickListener, 0).setIsAdjust(true).setmMarketBaseFragment(this);
      }
      if (index == VOLUME_RATIO_INDEX) {
        return new MarketHSListAdapter(null, 8, getActivity(), this.itemClickListener, 0).setIsAdjust(true).setmMarketBaseFragment(this);
      }
      if (index == FUND_FLOW_INDEX) {
        return new MarketHSListAdapter(null, 2, getActivity(), this.itemClickListener, 0).setIsAdjust(true).setmMarketBaseFragment(this);
      }
      if (index == AMOUNT_INDEX) {
        return new MarketHSListAdapter(null, 6, getActivity(), this.itemClickListener, 0).setIsAdjust(true).setmMarketBaseFragment(this);
      }
    }
    else
    {
      return new MarketHSListAdapter(null, 0, getActivity(), this.itemClickListener, 0).setIsAdjust(true).setmMarketBaseFragment(this);
    }
    // Reached only for an index that matches no tab constant; the index itself becomes the mode,
    // and the adjust flag and fragment link are not set.
    return new MarketHSListAdapter(null, index, getActivity(), this.itemClickListener, 0);
  }
  
  @Override
  public void handleResponse(NetRequest request, NetResponse response)
  {
    try
    {
      // Replies to any request other than the current batch are dropped.
      if (request == this.indexRequest)
      {
        // The tag is reset before the null checks, so even an empty reply clears it.
        request.setTag(Boolean.valueOf(false));
        ResponsePacket packet = (ResponsePacket)response;
        if (packet == null) {
          return;
        }
        ResponsePacket.Payload payload = packet.getPayload();
        if (payload == null) {
          return;
        }
        if (payload.protocol == 2990) {
          handleStockData(payload);
        }
      }
    }
    catch (Exception e)
    {
      // Any decode exception is printed and swallowed, so a malformed payload loses only the rest
      // of that payload.
      e.printStackTrace();
    }
  }
  
  @Override
  public void leftMenuHeaderChanged()
  {
    // Reloads codes and placeholder names; the adapter redraw shows the cached index rows against
    // the new configuration.
    loadIndexCodes();
    if (this.listAdapter != null) {
      this.listAdapter.notifyDataSetChanged();
    }
  }
  
  @Override
  public void onMoreClicked(int index)
  {
    // Every branch starts from the 沪深市场 market with its current child set to 创业板; the branches
    // below add a sort type or sequenceID, or swap in a different MarketVo.
    MarketManager marketManager = MarketManager.get();
    MarketVo marketVo = marketManager.getMarketVo("沪深市场");
    marketVo.setCurrentChild(findChildIndex("创业板", marketManager.getChildList(marketVo.getName())));
    Bundle bundle = new Bundle();
    Intent intent = new Intent(getActivity(), MarketListScreenActivity.class);
    if (index == RISE_RANK_INDEX)
    {
      // SortType 0 and 1 match the sort directions used for the rise and fall requests.
      bundle.putByte("SortType", (byte)0);
    }
    else if (index == FALL_RANK_INDEX)
    {
      bundle.putByte("SortType", (byte)1);
    }
    else if (index == FIVE_MIN_INDEX)
    {
      // Takes the fourth child of the 決策 list and points it at its own 创业板 child.
      marketVo = marketManager.getChildList("决策").get(3);
      marketVo.setCurrentChild(findChildIndex("创业板", marketManager.getChildList(marketVo.getName())));
    }
    else if (index == FUND_FLOW_INDEX)
    {
      marketVo = new MarketVo("创业板个股资金", true, false, 25);
      bundle.putInt("sequenceID", 17);
    }
    else if (index == TURNOVER_INDEX)
    {
      bundle.putInt("sequenceID", 21);
    }
    else if (index == VOLUME_RATIO_INDEX)
    {
      bundle.putInt("sequenceID", 20);
    }
    else if (index == AMOUNT_INDEX)
    {
      bundle.putInt("sequenceID", 3);
    }
    else if (index == NO_LIMIT_INDEX)
    {
      marketVo = new MarketVo("上市初期", false, false, 82);
    }
    else if (index == -100)
    {
      // For index -100, the child position is 2 or 1 depending on AppConfig.hasExtraMarketChild,
      // and the bundle and MarketVo are set to the same value.
      if (AppConfig.hasExtraMarketChild())
      {
        bundle.putInt("child_index", 2);
        marketVo.setCurrentChild(2);
      }
      else
      {
        bundle.putInt("child_index", 1);
        marketVo.setCurrentChild(1);
      }
    }
    else
    {
      // Any other index opens nothing.
      intent = null;
    }
    if (intent != null)
    {
      bundle.putParcelable("market_vo", marketVo);
      intent.putExtras(bundle);
      startActivity(intent);
    }
  }
  
  @Override
  public void refresh()
  {
    super.refresh();
    // The interval is multiplied by 1000 for the request period, and 0 is replaced by 5, so an
    // unset interval gives 5000.
    int interval = ConfigManager.getInstance().getRefreshInterval();
    if (interval == 0) {
      interval = 5;
    }
    setAutoRequestPeriod(interval * 1000);
    // A fresh batch is built each time, so tags carry a new timestamp and the index request uses
    // the current indexCodes; the old batch then stops matching in handleResponse.
    this.indexRequest = buildAutoRequest();
    registRequestListener(this.indexRequest);
    setAutoRequest(this.indexRequest);
    reloadRequest();
    // After the batch is registered as the auto request, it is also sent at once so the lists fill
    // before the first period elapses.
    sendRequest(this.indexRequest);
    onRefreshFinished();
  }
}
