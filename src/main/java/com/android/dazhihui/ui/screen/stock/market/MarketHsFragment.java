/*
 * Drives the Shanghai/Shenzhen market page. refresh() builds one batched request with seven
 * ranking queries, one limit-up query and one index quote query, and handleResponse decodes each
 * reply by protocol and hands the top rows to uiHandler, keyed by table index. An index-quote
 * reply also triggers two per-exchange 2206 count requests, whose replies fill MarketCounts and
 * the footer totals. onResume, onPause, show and beforeHidden pair router notifications 1 and 2,
 * and manage a connection listener that refreshes on reconnect. onActivityCreated fills up to
 * three configurable menu entries, which onClick opens.
 */
package com.android.dazhihui.ui.screen.stock.market;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.dazhihui.AppConfig;
import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.R;
import com.android.dazhihui.client.core.ConfigManager;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.UrlConstants;
import com.android.dazhihui.network.protocol.BatchRequest;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.PacketReader;
import com.android.dazhihui.network.protocol.PacketWriter;
import com.android.dazhihui.network.protocol.ResponsePacket;
import com.android.dazhihui.ui.model.stock.LeftMenuConfigManager;
import com.android.dazhihui.ui.model.stock.MarketManager;
import com.android.dazhihui.ui.model.stock.MarketVo;
import com.android.dazhihui.ui.model.stock.Stock3402Vo;
import com.android.dazhihui.ui.model.stock.market.LeftMenuConfigVo;
import com.android.dazhihui.ui.model.stock.market.MarketHSListAdapter;
import com.android.dazhihui.ui.model.stock.market.MarketListAdapter;
import com.android.dazhihui.ui.model.stock.market.MarketStockVo;
import com.android.dazhihui.ui.screen.BrowserActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.stock.MainScreen;
import com.android.dazhihui.ui.screen.stock.MarketListScreenActivity;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.QuoteFormatter;
import com.android.dazhihui.util.StockNavigator;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;

/**
 * Extends MarketBaseScreen and reads or fills its fields (countLayout, stockListMap, listAdapter,
 * uiHandler, the tab arrays). The fragment is the listener for its own count requests and the
 * click listener for the menu entries.
 */
public class MarketHsFragment extends MarketBaseScreen implements View.OnClickListener {

    /**
     * Shared formatter for the TIME suffix of request tags; refresh() sets timeStamp with it
     * before any packet is built, so every tag in one refresh cycle carries the same time.
     */
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * 
     * 同步刷新数据
     * 
     */
    private BatchRequest autoRequest;
    /**
     * Kept so handleResponse can tell the two 2206 replies apart by reference; requestIndexCounts
     * replaces both fields on every index reply, so a reply to an earlier pair matches neither
     * field and is ignored.
     */
    private BatchRequest shIndexRequest;
    private BatchRequest szIndexRequest;

    private Vector<String> indexCodes;// 上证 深证 创业板指数(股票代码)
    
    private String timeStamp;
    /**
     * Holds the latest sz, pp and xd counts for each exchange; all start at 0, so while only one
     * exchange has answered, the footer shows that exchange's figures alone.
     */
    private MarketCounts counts = new MarketCounts();
    
    /**
     * Plain holder with one triple per exchange: sh* from the SH000001 reply, sz* from the
     * SZ399001 reply. refreshCountViews shows each footer figure as the sum of both, e.g.
     * shSzCount 1200 and szSzCount 1500 display as "2700家".
     */
    public static class MarketCounts{
        public int shSzCount = 0;
        public int shPpCount = 0;
        public int shXdCount = 0;
        public int szSzCount = 0;
        public int szPpCount = 0;
        public int szXdCount = 0;
    }
    
    private DisplayImageOptions imageOptions;
    List<LeftMenuConfigVo.LeftMenuItem> menuItems = null;
	/**
	 * True until the first onPause, which then returns early without sending router notification
	 * 2; later pauses notify normally.
	 */
	private boolean skipNextPause = true;

    /**
     * Tab order here fixes the table indices used everywhere: handleResponse sends ranking data
     * under 0 to 7 in tabStr order, and onMoreClicked and createListAdapter use the same
     * numbering. tab_key_strings is tabStr with the index tab prepended, so it has 9 entries
     * against 8 and its index i+1 names table i.
     */
    public MarketHsFragment() {
        hasIndexTab = true;
        fristData = new boolean[] { false, false, false, false };
        title = new String[] { "", "", "", "" };
        tabNumber = (byte) 8;
        // 标签
        tabStr = new String[] { "涨幅榜", "跌幅榜", "5分钟涨跌幅", "资金流", "换手率", "量比", "成交额", "触及涨停"};
        tab_key_strings = new String[] { "指数", "涨幅榜", "跌幅榜", "5分钟涨跌幅", "资金流",  "换手率", "量比", "成交额", "触及涨停" };
        index_key_strings = new String[] { "上证指数", "深证指数", "创业板指"};
        headerData = null;
        //刷新指数代码，
        initIndexCodes();
    }
    
    /**
     * Sends one 2206 request per exchange index (SH000001, SZ399001) as separate BatchRequests.
     * handleResponse calls this after every decoded index reply, so the counts refresh on the same
     * cycle as the auto request. Both fields are overwritten before sending, which lets
     * handleResponse match each reply by identity.
     */
    private void requestIndexCounts(){
        
        PacketWriter writer = new PacketWriter(2206);
        writer.writeString("SH000001");
        writer.setTag("沪深市场2-上证指数-涨跌家数 TIME=" + timeStamp);
        shIndexRequest = new BatchRequest(writer);
        shIndexRequest.setListener(this);
        shIndexRequest.setTag("沪深市场2-上证指数-涨跌家数--单次包 NioRequest TIME=" + timeStamp);
        
        PacketWriter writer1 = new PacketWriter(2206);
        writer1.writeString("SZ399001");
        writer1.setTag("沪深市场2-深证指数-涨跌家数 TIME=" + timeStamp);
        szIndexRequest = new BatchRequest(writer1);
        szIndexRequest.setListener(this);
        szIndexRequest.setTag("沪深市场2-深证指数-涨跌家数--单次包 NioRequest TIME=" + timeStamp);
        
        sendRequest(shIndexRequest);
        sendRequest(szIndexRequest);
    }

    /**
     * Does nothing before the footer view exists; counts still accumulate meanwhile and appear on
     * the next call.
     */
    private void refreshCountViews() {
        if (countLayout != null) {
            TextView szView = (TextView)countLayout.findViewById(R.id.sz);
            szView.setText((counts.shSzCount + counts.szSzCount) + "家");
            
            TextView ppView = (TextView)countLayout.findViewById(R.id.pp);
            ppView.setText((counts.shPpCount + counts.szPpCount) + "家");
            
            TextView xdView = (TextView)countLayout.findViewById(R.id.xd);
            xdView.setText((counts.shXdCount + counts.szXdCount) + "家");
        }        
    }
    
    /**
     * Posts the decoded rows to uiHandler with the table index as the message what, so the list is
     * applied through the handler rather than inside the network callback.
     */
    private void sendStockList(int tableId, ArrayList<MarketStockVo> stockList) {
        Message message = uiHandler.obtainMessage(tableId, stockList);
        uiHandler.sendMessage(message);
    }

    // 构造单个排行请求
    private PacketWriter buildRequest(int us86Code, int tableType, int key, int count) {

    	// Protocol 3402 starts with the short 8192 and writes the code as a 64-bit long; protocol
    	// 2990 starts with 0 and writes a 32-bit int. handleResponse reads the code back with the
    	// matching width and accepts ps 8192 alongside 0 for these replies.
    	if(TradeUtils.isNewProtocol()){
    		PacketWriter re = new PacketWriter(3402);
    		re.writeShort(8192);
    		re.writeLong(us86Code);
    		// key and tableType follow the code; writers 0 and 1 in buildAutoRequest share code
    		// and key and differ only in tableType and count.
    		re.writeByte(key);
    		re.writeByte(tableType);
    		re.writeShort(0); // 参数
    		re.writeShort(count);
    		return re;
    	}else{
	        PacketWriter re = new PacketWriter(2990);
	        re.writeShort(0); // 协议ID
	        re.writeInt(us86Code);
	        re.writeByte(key);
	        re.writeByte(tableType);
	        re.writeShort(0); // 参数
	        re.writeShort(count);
	        return re;
    	}
    }

    /**
     * 自动更新请求
     */
    private BatchRequest buildAutoRequest(String AUTO) {
        PacketWriter[] writers = new PacketWriter[9];
        // Gainers and losers share code and key and differ in tableType and count (10 vs 11).
        // handleResponse tells their replies apart only by the returned size: size 10 goes to
        // table 0 and size 11 to table 1.
        writers[0] = buildRequest(536904184, 0, 1, 10);
        writers[0].setTag("沪深市场2-涨幅榜" + AUTO + " TIME=" + timeStamp);
        writers[1] = buildRequest(536904184, 1, 1, 11);
        writers[1].setTag("沪深市场2-跌幅榜" + AUTO + " TIME=" + timeStamp);
        // The key bytes for tables 2–6 are 25, 17, 21, 20 and 3. onMoreClicked passes 21, 20 and 3
        // as sequenceID for tables 4–6, so those pairs must change together.
        writers[2] = buildRequest(536903840, 0, 25, 10);
        writers[2].setTag("沪深市场2-5分钟涨跌幅" + AUTO + " TIME=" + timeStamp);
        writers[3] = buildRequest(536908944, 0, 17, 10);
        writers[3].setTag("沪深市场2-资金流入" + AUTO + " TIME=" + timeStamp);
        writers[4] = buildRequest(536904185, 0, 21, 10);
        writers[4].setTag("沪深市场2-换手率榜");
        writers[5] = buildRequest(536870920, 0, 20, 10);
        writers[5].setTag("沪深市场2-量比");
        writers[6] = buildRequest(536903809, 0, 3, 10);
        writers[6].setTag("沪深市场2-成交额");
        
        // ps 0x39 is 57, which handleResponse routes to table 7 whatever code comes back.
        writers[7] = new PacketWriter(2955);
        writers[7].writeShort(0x39);
        writers[7].writeShort(536870912);
        writers[7].writeByte(1);
        writers[7].writeByte(0);
        writers[7].writeShort(0);
        writers[7].writeShort(10);
        writers[7].setTag("沪深市场2-触及涨停" + AUTO + " TIME=" + timeStamp);

        // Rebuilt when empty so writeStringVector always sends the three index codes.
        if (indexCodes == null || indexCodes.size() == 0) {
            initIndexCodes();
        }
        writers[8] = new PacketWriter(2955);
        // 0x6b is 107; together with the 0 written next as code, the reply lands in
        // handleResponse's ps 107 / code 0 branch, which decodes the index list.
        writers[8].writeShort(0x6b); // 协议ID
        writers[8].writeShort(0);
        // 指数 上证 深证 创业板指数
        writers[8].writeStringVector(indexCodes);
        writers[8].setTag("沪深市场2-指数-沪-深-创" + AUTO + " TIME=" + timeStamp);

        return new BatchRequest(writers);
    }
    
    /**
     * Replaces indexCodes with a fresh vector of exactly three codes, in the order SH000001,
     * SZ399001, SZ399006.
     */
    public void initIndexCodes()
    {
        indexCodes = new Vector<String>();
        // 指数 上证 深证 创业板指数
        indexCodes.add("SH000001");
        indexCodes.add("SZ399001");
        indexCodes.add("SZ399006");
    }

    /**
     * Sends router notification 2, the counterpart of the 1 sent by show and onResume, only when
     * the fragment is resumed; hiding a fragment that never resumed sends nothing.
     */
    @Override
    public void beforeHidden()
    {
        super.beforeHidden();

        if(isResumed())
        {
            DzhApplication.getInstance().notifyRouterPair(3001, 2);
        }
    }

    /**
     * Restyles the footer and menu only when countLayout exists; the menu views are updated inside
     * the same check, so they keep their old colors if countLayout is null. Look faces other than
     * BLACK and WHITE change nothing here.
     */
    @Override
    public void changeLookFace(LookFace lookFace) {
        super.changeLookFace(lookFace);
        if (lookFace != null && getActivity() != null) {
            switch (lookFace) {
                case BLACK:
                    if (countLayout != null) {
                        countLayout.setBackgroundResource(R.drawable.market_hs_footer_bg_black);
                        ((TextView)countLayout.findViewById(R.id.sz_text)).setTextColor(getActivity().getResources().getColor(R.color.theme_black_market_list_item_stock_name));
                        ((TextView)countLayout.findViewById(R.id.pp_text)).setTextColor(getActivity().getResources().getColor(R.color.theme_black_market_list_item_stock_name));
                        ((TextView)countLayout.findViewById(R.id.xd_text)).setTextColor(getActivity().getResources().getColor(R.color.theme_black_market_list_item_stock_name));
                        ((TextView)countLayout.findViewById(R.id.pp)).setTextColor(getActivity().getResources().getColor(R.color.theme_black_market_list_item_stock_name));
                        
                        menuLayout.setBackgroundResource(R.drawable.market_hs_footer_bg_black);
                        menuDividerOne.setBackgroundColor(getActivity().getResources().getColor(R.color.theme_black_market_list_divider));
                        menuDividerTwo.setBackgroundColor(getActivity().getResources().getColor(R.color.theme_black_market_list_divider));
                        
                        partOneText.setTextColor(getActivity().getResources().getColor(R.color.theme_black_market_list_item_stock_name));
                        partTwoText.setTextColor(getActivity().getResources().getColor(R.color.theme_black_market_list_item_stock_name));
                        partThreeText.setTextColor(getActivity().getResources().getColor(R.color.theme_black_market_list_item_stock_name));
                        partOnlyOneText.setTextColor(getActivity().getResources().getColor(R.color.theme_black_market_list_item_stock_name));
                    }
                    break;
                case WHITE:
                    if (countLayout != null) {
                        countLayout.setBackgroundResource(R.drawable.market_hs_footer_bg_white);
                        ((TextView)countLayout.findViewById(R.id.sz_text)).setTextColor(getActivity().getResources().getColor(R.color.theme_white_market_list_item_stock_name));
                        ((TextView)countLayout.findViewById(R.id.pp_text)).setTextColor(getActivity().getResources().getColor(R.color.theme_white_market_list_item_stock_name));
                        ((TextView)countLayout.findViewById(R.id.xd_text)).setTextColor(getActivity().getResources().getColor(R.color.theme_white_market_list_item_stock_name));
                        ((TextView)countLayout.findViewById(R.id.pp)).setTextColor(getActivity().getResources().getColor(R.color.theme_white_market_list_item_stock_name));
                        
                        menuLayout.setBackgroundResource(R.drawable.market_hs_footer_bg_white);
                        menuDividerOne.setBackgroundColor(getActivity().getResources().getColor(R.color.theme_white_market_list_divider));
                        menuDividerTwo.setBackgroundColor(getActivity().getResources().getColor(R.color.theme_white_market_list_divider));
                        
                        partOneText.setTextColor(getActivity().getResources().getColor(R.color.theme_white_market_list_item_stock_name));
                        partTwoText.setTextColor(getActivity().getResources().getColor(R.color.theme_white_market_list_item_stock_name));
                        partThreeText.setTextColor(getActivity().getResources().getColor(R.color.theme_white_market_list_item_stock_name));
                        partOnlyOneText.setTextColor(getActivity().getResources().getColor(R.color.theme_white_market_list_item_stock_name));
                    }
                    break;
            }
        }
    }

    /**
     * 自动更新返回处理
     */
    @Override
    public void handleResponse(NetRequest request, NetResponse response) {
        // Replies are dispatched by payload.protocol: 2955 (table 7, the index quote, and a
        // ranking path with 16-bit codes), 2990 and 3402 (rankings), and 2206 (per-exchange
        // counts). Any exception while decoding is printed and swallowed, so a malformed packet
        // loses only that reply.
        ResponsePacket packet = (ResponsePacket) response;
        if (packet == null) {
            return;
        }
		ResponsePacket.Payload payload = packet.getPayload();
		if (payload != null) {
			try {
				if (payload.protocol == 2955) {
					PacketReader pr = new PacketReader(payload.data);
					// Header: ps, the code as an unsigned short, one skipped short, then the row
					// count.
					int ps = pr.readUnsignedShort();
					int us86Code = pr.readUnsignedShort();
					pr.readUnsignedShort();
					int size = pr.readUnsignedShort();
					Stock3402Vo stockInfo = new Stock3402Vo();
					ArrayList<MarketStockVo> list = new ArrayList<MarketStockVo>();
					// Here ps is neither 0 nor 57: only ps 107 with code 0 is decoded (the index
					// quote); any other value closes the reader and returns without touching a
					// list.
					if (!(ps == 0 || ps == 57)) {
						if (ps == 107) {
							if (ps == 107 && us86Code == 0) {
								try {
									// Each index row holds code, name, decimal digits and type,
									// then six ints. Only the first, third and sixth are kept, as
									// zs, zx and cje; the others are read to advance the reader.
									for (int i = 0; i < size; i++) {
										MarketStockVo stockVo = null;
										String code = pr.readString();
										String name = pr.readString();
										stockVo = new MarketStockVo();
										stockVo.setStockCode(code);
										stockVo.setStockName(name);
										int digital = pr.readByte();
										stockVo.setDecl(digital);
										int type = pr.readByte();
										stockVo.setType(type);
										int zsz = pr.readInt();
										stockVo.setZs(zsz);
										pr.readInt();
										int zxd = pr.readInt();
										stockVo.setZxData(zxd);
										pr.readInt();
										pr.readInt();
										int cjje = pr.readInt();
										stockVo.setCje(cjje);
										stockVo.setLoanable(false);
										list.add(stockVo);
									}
									// Stored under key tabStr.length (8), one past the last
									// ranking table, so it never collides with tables 0–7. The
									// adapter is notified directly instead of through uiHandler.
									stockListMap.put(tabStr.length, list);

									if (listAdapter != null) {
										listAdapter.notifyDataSetChanged();
									}
									// Each decoded index reply chains a fresh pair of 2206 count
									// requests; a decode failure above skips this call.
									requestIndexCounts();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							pr.close();
							return;
						}
						pr.close();
						return;
					}
					// At most 10 rows are decoded even if size is larger: the losers reply with
					// size 11 yields a 10-row list, and size, not the list length, still picks
					// table 1 below.
					int tempLen = size;
					if (size > 10) {
						tempLen = 10;
					}
					for (int i = 0; i < tempLen; i++) {
						MarketStockVo stockVo = new MarketStockVo();
						stockInfo.decode(pr, ps, us86Code);
						stockVo.setStockCode(stockInfo.code);
						stockVo.checkIsSelfStock();
						stockVo.setStockName(stockInfo.name);
						stockVo.setDecl(stockInfo.decLen);
						stockVo.setZs(stockInfo.zshou);
						stockVo.setZxData(stockInfo.zx);
						stockVo.setCje(stockInfo.cje);
						stockVo.setType(stockInfo.type);
						stockVo.ggss = stockInfo.ggsm;
						stockVo.setLb(stockInfo.lb);
						// Builds rate text from zsu and zx, formatted to decLen digits. "--"
						// passes through, text with a minus sign gets only "%", and anything else
						// gets "+" and "%", e.g. "1.25" becomes "+1.25%".
						String fiveZf = QuoteFormatter.formatRateString(stockInfo.zsu, QuoteFormatter.formatPlainNumber(stockInfo.zx, stockInfo.decLen));
						if (fiveZf.trim().equals("--")) {
							stockVo.setFiveZf(fiveZf);
						} else if (fiveZf.contains("-")) {
							stockVo.setFiveZf(fiveZf + "%");
						} else {
							stockVo.setFiveZf("+" + fiveZf + "%");
						}
						stockVo.setLoanable(stockInfo.isLoanable);

						// Both arguments carry the same 10000 offset, so they differ by exactly
						// zsu and its sign alone separates them.
						stockVo.setFiveColor(QuoteFormatter.diffColor(stockInfo.zsu + 10000, 10000));

						// Net inflow is drzjlr minus drzjlc, cast to long and formatted. "+" is
						// prefixed when the text has no minus sign, e.g. inflow 300 and outflow
						// 100 give "+" followed by the formatted 200.
						String douTwo = Functions.formatAmount((long) (stockInfo.drzjlr - stockInfo.drzjlc));
						if (!douTwo.contains("-")) {
							douTwo = "+" + douTwo;
						}
						stockVo.setJe(douTwo);
						stockVo.setJeColor(QuoteFormatter.signColor(stockInfo.drzjlr - stockInfo.drzjlc));

						// Turnover text with 2 decimals, with "%" appended unless it is "--".
						String fuTwo = QuoteFormatter.formatPlainNumber(stockInfo.hs, 2);
						if (fuTwo.trim().equals("--")) {
							stockVo.setHsl(fuTwo);
						} else {
							stockVo.setHsl(fuTwo + "%");
						}

						// Fixed color constant chosen by the look face at decode time; rows
						// already decoded keep it after a theme change until the next reply.
						if (AppConfig.getInstance().getLookFace() == LookFace.WHITE) {
							stockVo.setHslColor(-10066330);
						} else {
							stockVo.setHslColor(-5655360);
						}

						list.add(stockVo);
					}
					pr.close();
					// This path compares 16-bit codes. For the shared gainer/loser code, size 10
					// and 11 split tables 0 and 1, and any other size sends nothing. ps 57 goes to
					// table 7 whatever the code.
					if (ps == 0 && us86Code == 33272) {
						if (size == 10) {
							sendStockList(0, list);
						} else if (size == 11) {
							sendStockList(1, list);
						}
					} else if (ps == 0 && us86Code == 32928) {
						sendStockList(2, list);
					} else if (ps == 0 && us86Code == 38032) {
						sendStockList(3, list);
					} else if (ps == 0 && us86Code == 33273) {
						sendStockList(4, list);
					} else if (ps == 0 && us86Code == 8) {
						sendStockList(5, list);
					} else if (ps == 0 && us86Code == 32897) {
						sendStockList(6, list);
					} else if (ps == 57) {
						sendStockList(7, list);

					}
					// Called even when no branch matched and nothing was sent.
					onStockListUpdated();
				} else if (payload.protocol == 2990
						|| payload.protocol == 3402) {
					// Same layout as the 2955 path except the code width, 64-bit for 3402 and
					// 32-bit for 2990, matching buildRequest's writeLong and writeInt.
					PacketReader pr = new PacketReader(payload.data);
					int ps = pr.readUnsignedShort();
					long us86Code = 0;
					if (payload.protocol == 3402) {
						us86Code = pr.readLong();
					} else {
						us86Code = pr.readInt();
					}
					pr.readUnsignedShort();
					int size = pr.readUnsignedShort();
					Stock3402Vo stockInfo = new Stock3402Vo();
					ArrayList<MarketStockVo> list = new ArrayList<MarketStockVo>();
					if (!(ps == 0 || ps == 57)) {
						if (ps == 107) {
							if (ps == 107 && us86Code == 0) {
								try {
									for (int i = 0; i < size; i++) {
										MarketStockVo stockVo = null;
										String code = pr.readString();
										String name = pr.readString();
										stockVo = new MarketStockVo();
										stockVo.setStockCode(code);
										stockVo.setStockName(name);
										int digital = pr.readByte();
										stockVo.setDecl(digital);
										int type = pr.readByte();
										stockVo.setType(type);
										int zsz = pr.readInt();
										stockVo.setZs(zsz);
										pr.readInt();
										int zxd = pr.readInt();
										stockVo.setZxData(zxd);
										pr.readInt();
										pr.readInt();
										int cjje = pr.readInt();
										stockVo.setCje(cjje);
										stockVo.setLoanable(false);
										list.add(stockVo);
									}
									stockListMap.put(tabStr.length, list);

									if (listAdapter != null) {
										listAdapter.notifyDataSetChanged();
									}
									requestIndexCounts();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							pr.close();
							return;
						}
						// In this path ps 8192, written first by buildRequest for protocol 3402,
						// also counts as a ranking reply and falls through to decoding; any other
						// ps returns here.
						if (ps != 8192) {
							pr.close();
							return;
						}
					}
					int tempLen = size;
					if (size > 10) {
						tempLen = 10;
					}
					for (int i = 0; i < tempLen; i++) {
						MarketStockVo stockVo = new MarketStockVo();
						stockInfo.decode(pr, ps, us86Code);
						stockVo.setStockCode(stockInfo.code);
						stockVo.checkIsSelfStock();
						stockVo.setStockName(stockInfo.name);
						stockVo.setDecl(stockInfo.decLen);
						stockVo.setZs(stockInfo.zshou);
						stockVo.setZxData(stockInfo.zx);
						stockVo.setCje(stockInfo.cje);
						stockVo.setType(stockInfo.type);
						stockVo.ggss = stockInfo.ggsm;
						stockVo.setLb(stockInfo.lb);
						// Unlike the 2955 path, the board flags and gdr are copied as well.
						stockVo.isKStock = stockInfo.isKStock;
						stockVo.isBJStock = stockInfo.isBJStock;
						stockVo.isChuangYe = stockInfo.isChuangYe;
						stockVo.isChuangYeZhuCe = stockInfo.isChuangYeZhuCe;
						stockVo.isCDR = stockInfo.isCDR;
						stockVo.gdr = stockInfo.gdr;

						String fiveZf = QuoteFormatter.formatRateString(stockInfo.zsu, QuoteFormatter.formatPlainNumber(stockInfo.zx, stockInfo.decLen));
						if (fiveZf.trim().equals("--")) {
							stockVo.setFiveZf(fiveZf);
						} else if (fiveZf.contains("-")) {
							stockVo.setFiveZf(fiveZf + "%");
						} else {
							stockVo.setFiveZf("+" + fiveZf + "%");
						}
						stockVo.setLoanable(stockInfo.isLoanable);

						stockVo.setFiveColor(QuoteFormatter.diffColor(stockInfo.zsu + 10000, 10000));

						// 资金净流入 = 流入 - 流出
						String douTwo = Functions.formatAmount((long) (stockInfo.drzjlr - stockInfo.drzjlc));
						if (!douTwo.contains("-")) {
							douTwo = "+" + douTwo;
						}
						stockVo.setJe(douTwo);
						stockVo.setJeColor(QuoteFormatter.signColor(stockInfo.drzjlr - stockInfo.drzjlc));

						String fuTwo = QuoteFormatter.formatPlainNumber(stockInfo.hs, 2);
						if (fuTwo.trim().equals("--")) {
							stockVo.setHsl(fuTwo);
						} else {
							stockVo.setHsl(fuTwo + "%");
						}

						if (AppConfig.getInstance().getLookFace() == LookFace.WHITE) {
							stockVo.setHslColor(-10066330);
						} else {
							stockVo.setHslColor(-5655360);
						}
						list.add(stockVo);
					}
					pr.close();
					// Codes here are the full values written for writers 0–6, e.g. a 3402 reply
					// with ps 8192, code 536904184 and size 11 goes to table 1.
					if ((ps == 0 || ps == 8192) && us86Code == 536904184L) {
						if (size == 10) {
							sendStockList(0, list);
						} else if (size == 11) {
							sendStockList(1, list);
						}
					} else if ((ps == 0 || ps == 8192) && us86Code == 536903840L) {
						sendStockList(2, list);
					} else if ((ps == 0 || ps == 8192) && us86Code == 536908944L) {
						sendStockList(3, list);
					} else if ((ps == 0 || ps == 8192) && us86Code == 536904185L) {
						sendStockList(4, list);
					} else if ((ps == 0 || ps == 8192) && us86Code == 536870920L) {
						sendStockList(5, list);
					} else if ((ps == 0 || ps == 8192) && us86Code == 536903809L) {
						sendStockList(6, list);
					} else if (ps == 57) {
						sendStockList(7, list);

					}
					onStockListUpdated();
				} else if (payload.protocol == 2206) {
					// Layout: three unsigned shorts kept as sz, pp and xd, then four ints read and
					// discarded.
					PacketReader pr = new PacketReader(payload.data);
					int sz = pr.readUnsignedShort();
					int pp = pr.readUnsignedShort();
					int xd = pr.readUnsignedShort();
					pr.readInt();
					pr.readInt();
					pr.readInt();
					pr.readInt();
					pr.close();
					// Matched by reference to the latest request objects: the sz* fields take the
					// SZ399001 reply and the sh* fields the SH000001 reply, and the footer is
					// redrawn after either.
					if (request == szIndexRequest) {
						counts.szSzCount = sz;
						counts.szPpCount = pp;
						counts.szXdCount = xd;
						refreshCountViews();
					} else if (request == shIndexRequest) {
						counts.shSzCount = sz;
						counts.shPpCount = pp;
						counts.shXdCount = xd;
						refreshCountViews();
					}
				}
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
    

    @Override
    public void handleTimeout(NetRequest request) {
        super.handleTimeout(request);
    }

    @Override
    public void onTabStatistics(int tabIndex) {
        // Looks up tab_key_strings, so tab 0 ("指数") and out-of-range indices record nothing; tabs
        // 1–8 map in order to action ids 20356–20363.
        if (tab_key_strings.length > tabIndex && tabIndex >= 0) {
            if (tab_key_strings[tabIndex].equals("涨幅榜")) {
                Functions.countUserAction("", 20356);
            } else if (tab_key_strings[tabIndex].equals("跌幅榜")) {
                Functions.countUserAction("", 20357);
            } else if (tab_key_strings[tabIndex].equals("5分钟涨跌幅")) {
                Functions.countUserAction("", 20358);
            } else if (tab_key_strings[tabIndex].equals("资金流")) {
                Functions.countUserAction("", 20359);
            } else if (tab_key_strings[tabIndex].equals("换手率")) {
                Functions.countUserAction("", 20360);
            } else if (tab_key_strings[tabIndex].equals("量比")) {
                Functions.countUserAction("", 20361);
            } else if (tab_key_strings[tabIndex].equals("成交额")) {
                Functions.countUserAction("", 20362);
            } else if (tab_key_strings[tabIndex].equals("触及涨停")) {
                Functions.countUserAction("", 20363);
            }
        }
    }

    @Override
    public void onMoreClicked(int position) {

        // position follows the table indices. 0 and 1 open the same market with SortType 0 and 1;
        // 2 and 3 use entries 3 and 1 of the "决策" child list; 4–6 pass sequenceID 21, 20 and 3; 7
        // opens the "触及涨停" market; -100 opens a child of "沪深市场". Any other position leaves intent
        // null and starts nothing.
        Bundle bundle = new Bundle();

        Intent intent = null;
        // Fetched for every position, but read only by positions 2 and 3, which need at least four
        // entries.
        ArrayList<MarketVo> marketList = MarketManager.get().getChildList("决策");
        if (position == 0) {
            MarketVo marketVo = MarketManager.get().getMarketVo("沪深市场");
            marketVo.setCurrentChild(0);
            bundle.putParcelable("market_vo", marketVo);
            bundle.putByte("SortType", (byte) 0);
            intent = new Intent(getActivity(), MarketListScreenActivity.class);
            MarketManager.get().setStatisticsUserAction("", "涨跌幅更多");
        } else if (position == 1) {
            MarketVo marketVo = MarketManager.get().getMarketVo("沪深市场");
            marketVo.setCurrentChild(0);
            bundle.putParcelable("market_vo", marketVo);
            bundle.putByte("SortType", (byte) 1);
            intent = new Intent(getActivity(), MarketListScreenActivity.class);
            MarketManager.get().setStatisticsUserAction("", "涨跌幅更多");
        } else if (position == 2) {
            bundle.putParcelable("market_vo", marketList.get(3));
            intent = new Intent(getActivity(), MarketListScreenActivity.class);
            MarketManager.get().setStatisticsUserAction("", "五分钟涨跌幅更多");
        } else if (position == 3) {
            bundle.putParcelable("market_vo", marketList.get(1));
            intent = new Intent(getActivity(), MarketListScreenActivity.class);
            MarketManager.get().setStatisticsUserAction("", "资金流更多");

        } else if (position == 4) {
            MarketVo marketVo = MarketManager.get().getMarketVo("沪深市场");
            marketVo.setCurrentChild(0);
            bundle.putParcelable("market_vo", marketVo);
            bundle.putInt("sequenceID", 21);
            intent = new Intent(getActivity(), MarketListScreenActivity.class);
            MarketManager.get().setStatisticsUserAction("", "换手率更多");

        } else if (position == 5) {
            MarketVo marketVo = MarketManager.get().getMarketVo("沪深市场");
            marketVo.setCurrentChild(0);
            bundle.putParcelable("market_vo", marketVo);
            bundle.putInt("sequenceID", 20);
            intent = new Intent(getActivity(), MarketListScreenActivity.class);
            MarketManager.get().setStatisticsUserAction("", "量比更多");

        } else if (position == 6) {
            MarketVo marketVo = MarketManager.get().getMarketVo("沪深市场");
            marketVo.setCurrentChild(0);
            bundle.putParcelable("market_vo", marketVo);
            bundle.putInt("sequenceID", 3);
            intent = new Intent(getActivity(), MarketListScreenActivity.class);
            MarketManager.get().setStatisticsUserAction("", "成交额更多");

        } else if (position == 7) {
            MarketVo marketVo = MarketManager.get().getMarketVo("触及涨停");
            marketVo.setCurrentChild(0);
            bundle.putParcelable("market_vo", marketVo);
            bundle.putInt("sequenceID", 1);
            intent = new Intent(getActivity(), MarketListScreenActivity.class);
            MarketManager.get().setStatisticsUserAction("", "触及涨停更多");

        }
        else if (position == -100) {
            MarketVo vo = MarketManager.get().getMarketVo("沪深市场");
            // Child 2 when isSupportBjStockExchange returns true, otherwise child 1; the same
            // index goes into the bundle and into the MarketVo.
            if (com.android.dazhihui.util.AppConfig.isSupportBjStockExchange()) {
                bundle.putInt("child_index", 2);
                vo.setCurrentChild(2);
            } else {
                bundle.putInt("child_index", 1);
                vo.setCurrentChild(1);
            }
            bundle.putParcelable("market_vo", vo);
            intent = new Intent(getActivity(), MarketListScreenActivity.class);
        }
        if (intent != null) {
            intent.putExtras(bundle);
            startActivity(intent);
        }

    }

    @Override
    protected MarketListAdapter createListAdapter(int position) {
        // Maps table index to adapter display type: 0 and 1 share type 0, then 2→1, 3→2, 4→3, 5→8,
        // 6→6 and 7→9. These tables also get setIsAdjust(true) and a reference to this fragment,
        // which the default case leaves out.
        MarketListAdapter mAdapter = null;
        switch (position) {
            case 0:
            case 1:
                mAdapter = new MarketHSListAdapter(null, 0, getActivity(), itemClickListener, 0).setIsAdjust(true).setmMarketBaseFragment(this);
                break;
            case 2:
                mAdapter = new MarketHSListAdapter(null, 1, getActivity(), itemClickListener, 0).setIsAdjust(true).setmMarketBaseFragment(this);
                break;
            case 3:
                mAdapter = new MarketHSListAdapter(null, 2, getActivity(), itemClickListener, 0).setIsAdjust(true).setmMarketBaseFragment(this);
                break;
            case 4:
                mAdapter = new MarketHSListAdapter(null, 3, getActivity(), itemClickListener, 0).setIsAdjust(true).setmMarketBaseFragment(this);
                break;
            case 5:
                mAdapter = new MarketHSListAdapter(null, 8, getActivity(), itemClickListener, 0).setIsAdjust(true).setmMarketBaseFragment(this);
                break;
            case 6:
                mAdapter = new MarketHSListAdapter(null, 6, getActivity(), itemClickListener, 0).setIsAdjust(true).setmMarketBaseFragment(this);
                break;
            case 7:
                mAdapter = new MarketHSListAdapter(null, 9, getActivity(), itemClickListener, 0).setIsAdjust(true).setmMarketBaseFragment(this);
                break;
            default:
                mAdapter = new MarketHSListAdapter(null, position, getActivity(), itemClickListener, position == 0 ? 1 : 0);
                break;
        }
        return mAdapter;
    }

    @Override
    public void onBrowserClicked(int id) {
        // Only id -100 opens the browser page; other ids do nothing.
        if (id == -100) {
            Intent intent = new Intent(getActivity(), BrowserActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("nexturl", UrlConstants.KPB_INDEX_URL);
            bundle.putString("names", "看盘宝");

            intent.putExtras(bundle);
            startActivity(intent);
            Functions.countUserAction("", 1418);
        }
    }

    @Override
    public void netException(NetRequest request, Exception e) {
        super.netException(request, e);
        showToastById(R.string.request_data_exception);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Shared options for all menu icons: an empty URI and a failed load both show the same
        // placeholder drawable.
        DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
        optionsBuilder.showImageForEmptyUri(R.drawable.my_collection);
        optionsBuilder.showImageOnFail(R.drawable.my_collection);
        optionsBuilder.cacheInMemory(true);
        optionsBuilder.cacheOnDisk(true);
        imageOptions = optionsBuilder.build();

        // One item fills the single-entry view. Two or more fill partOne, then partTwo and
        // partThree with their dividers, and entries past the third are ignored. Before each icon
        // is displayed, ImageLoader is initialized if it is not yet, so the first icon shown
        // configures it.
        menuItems = LeftMenuConfigManager.getInstace().getHSMarketList();
        if(menuItems != null && menuItems.size() > 0) {
			menuLayout.setVisibility(View.VISIBLE);
			if (menuItems.size() == 1) {
				partOnlyOneView.setVisibility(View.VISIBLE);
				partOnlyOneText.setText(menuItems.get(0).menuname);
				if (!TextUtils.isEmpty(menuItems.get(0).imagepath)) {
					// This configuration is applied only if the ImageLoader singleton has not been
					// initialized elsewhere already.
					if (!ImageLoader.getInstance().isInited()) {
						ImageLoaderConfiguration.Builder configBuilder = new ImageLoaderConfiguration.Builder(DzhApplication.getInstance().getApplicationContext());
						configBuilder.threadPoolSize(3);
						configBuilder.denyCacheImageMultipleSizesInMemory();
						configBuilder.diskCacheFileNameGenerator(new Md5FileNameGenerator());
						configBuilder.tasksProcessingOrder(QueueProcessingType.LIFO);
						ImageLoaderConfiguration config = configBuilder.build();
						ImageLoader.getInstance().init(config);
					}
					ImageLoader.getInstance().displayImage(menuItems.get(0).imagepath, partOnlyOneImage, imageOptions);
				}
			} else {
				partOneView.setVisibility(View.VISIBLE);
				partOneText.setText(menuItems.get(0).menuname);
				if (!TextUtils.isEmpty(menuItems.get(0).imagepath)) {
					if (!ImageLoader.getInstance().isInited()) {
						ImageLoaderConfiguration.Builder configBuilder = new ImageLoaderConfiguration.Builder(DzhApplication.getInstance().getApplicationContext());
						configBuilder.threadPoolSize(3);
						configBuilder.denyCacheImageMultipleSizesInMemory();
						configBuilder.diskCacheFileNameGenerator(new Md5FileNameGenerator());
						configBuilder.tasksProcessingOrder(QueueProcessingType.LIFO);
						ImageLoaderConfiguration config = configBuilder.build();
						ImageLoader.getInstance().init(config);
					}
					ImageLoader.getInstance().displayImage(menuItems.get(0).imagepath, partOneImage, imageOptions);
				}
			}

			if (menuItems.size() > 1) {
				partTwoView.setVisibility(View.VISIBLE);
				menuDividerOne.setVisibility(View.VISIBLE);
				partTwoText.setText(menuItems.get(1).menuname);
				if (!TextUtils.isEmpty(menuItems.get(1).imagepath)) {
					if (!ImageLoader.getInstance().isInited()) {
						ImageLoaderConfiguration.Builder configBuilder = new ImageLoaderConfiguration.Builder(DzhApplication.getInstance().getApplicationContext());
						configBuilder.threadPoolSize(3);
						configBuilder.denyCacheImageMultipleSizesInMemory();
						configBuilder.diskCacheFileNameGenerator(new Md5FileNameGenerator());
						configBuilder.tasksProcessingOrder(QueueProcessingType.LIFO);
						ImageLoaderConfiguration config = configBuilder.build();
						ImageLoader.getInstance().init(config);
					}
					ImageLoader.getInstance().displayImage(menuItems.get(1).imagepath, partTwoImage, imageOptions);
				}
			}

			if (menuItems.size() > 2) {
				partThreeView.setVisibility(View.VISIBLE);
				menuDividerTwo.setVisibility(View.VISIBLE);
				partThreeText.setText(menuItems.get(2).menuname);
				if (!TextUtils.isEmpty(menuItems.get(2).imagepath)) {
					if (!ImageLoader.getInstance().isInited()) {
						ImageLoaderConfiguration.Builder configBuilder = new ImageLoaderConfiguration.Builder(DzhApplication.getInstance().getApplicationContext());
						configBuilder.threadPoolSize(3);
						configBuilder.denyCacheImageMultipleSizesInMemory();
						configBuilder.diskCacheFileNameGenerator(new Md5FileNameGenerator());
						configBuilder.tasksProcessingOrder(QueueProcessingType.LIFO);
						ImageLoaderConfiguration config = configBuilder.build();
						ImageLoader.getInstance().init(config);
					}
					ImageLoader.getInstance().displayImage(menuItems.get(2).imagepath, partThreeImage, imageOptions);
				}
			}
		}else{
        	// With no items the menu is hidden, yet the listeners below are still attached;
        	// onClick checks the list size before any use.
        	menuLayout.setVisibility(View.GONE);
		}
        partOneView.setOnClickListener(this);
        partTwoView.setOnClickListener(this);
        partThreeView.setOnClickListener(this);
        partOnlyOneView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // part_one and part_only_one both open the first item; for a given list size only one of
        // the two views is shown.
        if (id == R.id.part_one || id == R.id.part_only_one) {
            if (menuItems != null && menuItems.size() > 0) {
                StockNavigator.openUrl(menuItems.get(0).callurl, getActivity(), String.valueOf(menuItems.get(0).countid), null);
            }
        } else if (id == R.id.part_two) {
            if(menuItems != null && menuItems.size() > 1) {
                StockNavigator.openUrl(menuItems.get(1).callurl, getActivity(), String.valueOf(menuItems.get(1).countid), null);
            }
        } else if (id == R.id.part_three) {
            if(menuItems != null && menuItems.size() > 2) {
                StockNavigator.openUrl(menuItems.get(2).callurl, getActivity(), String.valueOf(menuItems.get(2).countid), null);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removed before the skip check, so even the first pause detaches the listener that
        // onResume added.
        NetworkManager.getInstance().removeConnectionListener(connectionListener);

		if (this.skipNextPause) {
			this.skipNextPause = false;
			return;
		}

		// Sends notification 2 only under the same conditions that make onResume send 1.
		if (visibleToUser) {
			if (!isHidden() && isMarketPageShown())
			{
				DzhApplication.getInstance().notifyRouterPair(3001, 2);
			}
		}
    }

    @Override
    public void onResume() {
        super.onResume();
        // Created once and reused, so onPause removes the same instance onResume added.
        // onConnected refreshes only inside MainScreen while the page is visible and resumed.
        if (connectionListener == null) {
            connectionListener = new NetworkManager.ConnectionListener() {
                @Override
                public void onConnected() {
                    if (getActivity() != null && getActivity() instanceof MainScreen) {
                        if (visibleToUser && isResumed() && isVisible()) {
                            refresh();
                            AppConfig.getInstance().notifyRefresh();
                        }
                    }
                }
            };
        }
        NetworkManager.getInstance().addConnectionListener(connectionListener);

		if (visibleToUser) {
			if (!isHidden() && isMarketPageShown())
			{
				DzhApplication.getInstance().notifyRouterPair(3001, 1);
			}
		}
    }

    @Override
    public void refresh() {
        super.refresh();
        
        // Must be set before the batch is built, since every tag reads it.
        timeStamp = dateFormat.format(new Date());
        int cycle = ConfigManager.getInstance().getRefreshCycle();
        // A cycle of 0 falls back to 5 seconds. The period is in milliseconds, e.g. cycle 3 gives
        // 3000.
        if (cycle == 0)
            cycle = 5;
        
        setAutoRequestPeriod(cycle * 1000);
        
        // A new batch replaces the previous one on every refresh. It is registered, passed to
        // setAutoRequest and reloadRequest, and then also sent once directly.
        autoRequest = buildAutoRequest(" 自动包 ");                

        autoRequest.setTag("沪深市场2----自动包  NioRequest TIME=" + timeStamp);
        registRequestListener(autoRequest);
       
        setAutoRequest(autoRequest);
        reloadRequest();
        
        sendRequest(autoRequest);
        
        afterRefresh();
    }

    @Override
    public void show() {
        // Always refreshes; notification 1 is sent only when resumed, matching the check in
        // beforeHidden.
        super.show();
        refresh();
        if (isResumed())
        {
            DzhApplication.getInstance().notifyRouterPair(3001, 1);
        }
    }

}
