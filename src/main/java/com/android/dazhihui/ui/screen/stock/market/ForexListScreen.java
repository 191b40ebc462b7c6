/*
 * Shows a foreign-exchange market screen with five groups of quotes, each backed by a fixed array
 * of codes. refresh builds a batch of five packets through buildRequest, sends one single copy and
 * registers a reused auto-refresh copy. handleResponse parses each reply, picks the tab it belongs
 * to from the codes it carries, and posts the parsed list to the uiHandler. Both requests carry a
 * Boolean tag that is TRUE when built and set FALSE on a reply or timeout; netException shows a
 * toast only while the tag is still TRUE. Taps on a row or a group's "more" entry open a chart or
 * a full market list.
 */
package com.android.dazhihui.ui.screen.stock.market;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.BatchRequest;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.PacketReader;
import com.android.dazhihui.network.protocol.PacketWriter;
import com.android.dazhihui.network.protocol.ResponsePacket;
import com.android.dazhihui.client.core.ConfigManager;
import com.android.dazhihui.ui.model.stock.MarketManager;
import com.android.dazhihui.ui.model.stock.MarketVo;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.model.stock.market.MarketHSListAdapter;
import com.android.dazhihui.ui.model.stock.market.MarketListAdapter;
import com.android.dazhihui.ui.model.stock.market.MarketStockVo;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.stock.MarketListScreenActivity;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.StockNavigator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class ForexListScreen extends MarketBaseScreen{
	/**
	 * Static and shared by every instance, and refilled by each constructor call; put overwrites
	 * an existing key, so rebuilding the screen leaves the map unchanged.
	 */
	public static HashMap<String, Integer> drawableByCode = new HashMap<String, Integer>();
	/**
	 * The tab indices match the order of tabStr and groupHasMore set in the constructor, so
	 * TAB_US_INDEX (3) is the only group with no "more" entry.
	 */
	public static int TAB_RMB = 0;
	public static int TAB_GLOBAL_FX = 1;
	public static int TAB_PRECIOUS_METALS = 2;
	public static int TAB_US_INDEX = 3;
	public static int TAB_RMB_MIDPOINT = 4;
	
	protected View backgroundView;
	/**
	 * Scratch list reused by buildRequest; it is cleared before each packet is filled, so each
	 * packet carries only its own group's codes.
	 */
	private Vector<String> codeList = new Vector<String>();
	/**
	 * Compared by identity in the response, timeout and exception callbacks, so replies to any
	 * other request are ignored here.
	 */
	private BatchRequest autoRequest,singleRequest;
	/**
	 * The first code of each array is the key handleResponse uses to recognise which group a reply
	 * belongs to.
	 */
	private String[] rmbCodes = new String[]{"FEUSDCNY","FEUSDCNH","FECNYEUR","FECNYJPY"};
	private String[] globalFxCodes = new String[]{"FEEURUSD","FEUSDJPY","FEUSDHKD","FEGBPUSD"};
	private String[] preciousMetalCodes = new String[]{"FEXAUUSD","FEXAGUSD","FEXPDUSD","FEXPTUSD"};
	private String[] usIndexCodes = new String[]{"FEUDI"};
	private String[] rmbMidpointCodes = new String[]{"IBUSDCNYC","IBEURCNYC","IBJPYCNYC","IBHKDCNYC"};

	
	public ForexListScreen() {
		fragmentType = 12;
		headerData = null;
		initDrawableMap();
		tabStr = new String[] { "人民币系列", "全球外汇", "国际贵金属", "美元指数", "人民币中间价" };
		groupHasMore = new boolean[] { true, true, true, false, true };
	}
	
	private void initDrawableMap() {
		drawableByCode.put("FEUSDCNY", R.drawable.ibusdcnyh);
		drawableByCode.put("FEUSDCNH", R.drawable.ibusdcnyh);
		drawableByCode.put("FECNYEUR", R.drawable.fecnyeur);
		drawableByCode.put("FECNYJPY", R.drawable.fecnyjpy);
		drawableByCode.put("IBUSDCNYC", R.drawable.ibusdcnyh);
		drawableByCode.put("IBEURCNYC", R.drawable.ibeurcnyc);
		drawableByCode.put("IBJPYCNYC", R.drawable.ibjpycnyc);
		drawableByCode.put("IBHKDCNYC",R.drawable.ibhkdcnyc);
		drawableByCode.put("FEEURUSD", R.drawable.fxeurusd);
		drawableByCode.put("FEUSDJPY", R.drawable.fxusdjpy);
		drawableByCode.put("FEUSDHKD", R.drawable.fxusdhkd);
		drawableByCode.put("FEGBPUSD", R.drawable.fxgbpusd);
		drawableByCode.put("FEXAUUSD", R.drawable.ixndx);
		drawableByCode.put("FEXAGUSD", R.drawable.ixndx);
		drawableByCode.put("FEXPDUSD", R.drawable.ixndx);
		drawableByCode.put("FEXPTUSD", R.drawable.ixndx);
		drawableByCode.put("FEUDI", R.drawable.ixndx);

	}

	/**
	 * Builds one packet per group in the order RMB, midpoint, global FX, metals, US index; this
	 * order differs from the tab order, which is why replies are routed by code rather than by
	 * position.
	 */
	public BatchRequest buildRequest() {
		List<PacketWriter> packetList = new ArrayList<PacketWriter>();
		PacketWriter p;

		codeList.clear();
		p = new PacketWriter(2955);
		for(String code:rmbCodes){
			codeList.add(code);
		}
		p.writeShort(107);
		p.writeShort(0);
		p.writeStringVector(codeList);
		p.setTag("市场-外汇-人民币系列");
		packetList.add(p);
		
		p = new PacketWriter(2955);codeList.clear();
		for(String code:rmbMidpointCodes){
			codeList.add(code);
		}
		p.writeShort(107);
		p.writeShort(0);
		p.writeStringVector(codeList);
		p.setTag("市场-外汇-人民币中间价");
		packetList.add(p);
		
		p = new PacketWriter(2955);codeList.clear();
		for(String code:globalFxCodes){
			codeList.add(code);
		}
		p.writeShort(107);
		p.writeShort(0);
		p.writeStringVector(codeList);
		p.setTag("市场-外汇-全球外汇");
		packetList.add(p);
		
		p = new PacketWriter(2955);codeList.clear();
		for(String code:preciousMetalCodes){
			codeList.add(code);
		}
		p.writeShort(107);
		p.writeShort(0);
		p.writeStringVector(codeList);
		p.setTag("市场-外汇-国际贵金属");
		packetList.add(p);

		
		p = new PacketWriter(2955);codeList.clear();
		for(String code:usIndexCodes){
			codeList.add(code);
		}
		p.writeShort(107);
		p.writeShort(0);
		p.writeStringVector(codeList);
		p.setTag("市场-外汇-美元指数");
		packetList.add(p);
		return new BatchRequest(packetList.toArray(new PacketWriter[] {}));
	}
	
	@Override
	public void onChildItemClick(int index, int group, int location) {
		// Guards against a group index outside stockListMap and against a row past the end of that
		// group's list.
		if (group < 0 || group >= stockListMap.size()) {
			return;
		}
		ArrayList<MarketStockVo> stocks = stockListMap.get(group);
		if (stocks == null || location >= stocks.size())
			return;
		// Converts the whole group, not just the tapped row, so the chart screen can page through
		// its neighbours starting at location.
		Vector<StockVo> stocksJump = new Vector<StockVo>();
		StockVo vo;
		for(int i = 0; i < stocks.size();i++){
			vo = new StockVo(stocks.get(i).getStockName(),stocks.get(i).getStockCode(),
					stocks.get(i).getType(),stocks.get(i).isLoanable());
			stocksJump.add(vo);
		}
		Bundle bundle = new Bundle();
		bundle.putParcelable("stock_vo", stocksJump.get(location));
		StockNavigator.openStockChart(getActivity(), stocksJump, location, bundle);
	}
	
	@Override
	public void changeLookFace(LookFace lookFace) {
		super.changeLookFace(lookFace);
		// The background change needs both a face and an attached activity; only BLACK and WHITE
		// change anything.
		if(lookFace == null) return;
		if(getActivity() == null) return;
		switch(lookFace){
			case BLACK :
				if (backgroundView != null) {
					backgroundView.setBackgroundColor(getActivity().getResources().getColor(R.color.theme_black_market_bg));
				}
				break;
			case WHITE :
				if (backgroundView != null) {
					backgroundView.setBackgroundColor(getActivity().getResources().getColor(R.color.theme_white_market_bg));
				}
				break;
		}
	}
	
	@Override
	public void onVisibilityChanged(boolean isVisibleToUser) {
		// Refreshes whether the screen became visible or hidden, because the flag is never
		// checked.
		refresh();
		
	}
	
	@Override
	public void handleResponse(NetRequest request, NetResponse response) {
		try {
		if (request == autoRequest || request == singleRequest) {
			// Clearing the tag on any reply means netException shows its toast only for a request
			// that has not answered yet.
			request.setTag(Boolean.FALSE);
			ResponsePacket resp = (ResponsePacket) response;
			if (resp == null) {
				return;
			}
			ResponsePacket.Payload load = resp.getPayload();
			if (load == null) {
				return;
			}
			// Replies of any other protocol are skipped without calling onStockListUpdated.
			int protocol = load.protocol;
			if (protocol == 2955) {
				PacketReader reader = new PacketReader(load.data);
				// Three leading unsigned shorts are read and discarded before the entry count.
				reader.readUnsignedShort();
				reader.readUnsignedShort();
				reader.readUnsignedShort();
				int size = reader.readUnsignedShort();
				ArrayList<MarketStockVo> arrStocks = new ArrayList<MarketStockVo>();
				MarketStockVo mStock;
				String stockName;
				String stockCode;
				int location = -1;
				// Each entry is read in a fixed order: code, name, two bytes, then six ints, of
				// which the second, fourth and fifth are discarded. Any read failure is caught
				// below and drops the whole reply.
				for (int i = 0; i < size; i++) {
					mStock = new MarketStockVo();
					stockCode = reader.readString();
					stockName = reader.readString();
					Functions.log("kkk","code="+stockCode+" name="+stockName);
					// The tab is taken from the first non-empty code that contains a group's key
					// code. For example, a reply whose first entry is "FEUSDCNY" sets location to
					// TAB_RMB (0). A first code that matches no key leaves location at -1, and the
					// next entry is tried.
					if(location == -1 && !TextUtils.isEmpty(stockCode)){
						if(stockCode.contains(rmbCodes[0])){
							location = TAB_RMB;
						}else if(stockCode.contains(rmbMidpointCodes[0])){
							location = TAB_RMB_MIDPOINT;
						}else if(stockCode.contains(globalFxCodes[0])){
							location = TAB_GLOBAL_FX;
						}else if(stockCode.contains(preciousMetalCodes[0])){
							location = TAB_PRECIOUS_METALS;
						}else if(stockCode.contains(usIndexCodes[0])){
							location = TAB_US_INDEX;
						}
					}
					
					mStock.setStockCode(stockCode);
					mStock.checkIsSelfStock();
					mStock.setStockName(stockName);
					mStock.setDecl(reader.readByte());
					mStock.setType(reader.readByte());
					mStock.setZs(reader.readInt());
					reader.readInt();
					mStock.setZxData(reader.readInt());
					reader.readInt();
					reader.readInt();
					mStock.setCje(reader.readInt());
					// Every quote on this screen is marked not loanable, which onChildItemClick
					// passes on to the chart.
					mStock.setLoanable(false);
					arrStocks.add(mStock);
				}
				reader.close();
				// The list is handed to the uiHandler with the tab index as the message's what code,
				// so the screen is updated on the uiHandler's thread.
				if(location != -1){
					postStockList(location, arrStocks);
				}
				// Called even when no tab was matched, in which case the list is discarded.
				onStockListUpdated();
			}
		}
		} catch (Exception e) {e.printStackTrace();}
	}
	
	@Override
	public void handleTimeout(NetRequest request) {
		super.handleTimeout(request);
		if (request == autoRequest || request == singleRequest) {
			// Clearing the tag after a timeout means a later netException for the same request
			// shows no toast.
			request.getTag();
			request.setTag(Boolean.FALSE);
		}
	}

	@Override
	public void onMoreClicked(int mIndex) {
		Intent intent = null;
		Bundle bundle = new Bundle();
		// RMB series builds its MarketVo from the fixed id 2316. The other groups look theirs up
		// by name and return if the lookup fails. TAB_US_INDEX has no branch, so intent stays null
		// and nothing opens.
		if(mIndex == TAB_RMB){
			MarketVo mMarketVo = new MarketVo(Functions.getMarketName(2316), false, false, 2316);//人民币系列
			bundle.putParcelable("market_vo",mMarketVo);
			intent = new Intent(getActivity(), MarketListScreenActivity.class);
			MarketManager.get().setStatisticsUserAction(
					"", "外汇人民币系列");
		}else if(mIndex == TAB_RMB_MIDPOINT){
			MarketVo mMarketVo = MarketManager.get().getMarketVo("人民币外汇");
			if(mMarketVo != null){
				bundle.putParcelable("market_vo",mMarketVo);
				intent = new Intent(getActivity(), MarketListScreenActivity.class);
				MarketManager.get().setStatisticsUserAction(
						"", "人民币外汇");
			}else{
				return;
			}
		}else if(mIndex == TAB_GLOBAL_FX){
			MarketVo mMarketVo = MarketManager.get().getMarketVo("全球外汇");
			if(mMarketVo != null){
				bundle.putParcelable("market_vo",mMarketVo);
				intent = new Intent(getActivity(), MarketListScreenActivity.class);
				MarketManager.get().setStatisticsUserAction(
						"", "全球外汇");
			}else{
				return;
			}
		}else if(mIndex == TAB_PRECIOUS_METALS){
			MarketVo mMarketVo = MarketManager.get().getMarketVo("国际贵金属");
			if(mMarketVo != null){
				bundle.putParcelable("market_vo",mMarketVo);
				intent = new Intent(getActivity(), MarketListScreenActivity.class);
				MarketManager.get().setStatisticsUserAction(
						"", "国际贵金属");
			}else{
				return;
			}
		}
		
		if(intent != null){
			intent.putExtras(bundle);
			startActivity(intent);
		}
	
	}

	@Override
	protected MarketListAdapter createListAdapter(int cat) {
		switch (cat) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
			// Tabs 0 to 4 all use an adapter built with 10; any other category passes its own
			// value instead.
			return new MarketHSListAdapter(null, 10, getActivity(), itemClickListener, 0);
		}
		return new MarketHSListAdapter(null, cat, getActivity(), itemClickListener, 0);
	}
	
	@Override
	public void netException(NetRequest request, Exception exc) {
		super.netException(request, exc);
		if (request == autoRequest || request == singleRequest) {
			// The comparison is by reference against Boolean.TRUE, which matches the constant set
			// in refresh.
			if (request.getTag() == Boolean.TRUE)
				showToastById(R.string.request_data_exception);
			request.setTag(Boolean.FALSE);
		}
	}

	@Override
	public void refresh() {
		super.refresh();
		//发送单次包
		singleRequest = buildRequest();
		// A new single request is built on every refresh, so its tag starts TRUE each time.
		singleRequest.setTag(Boolean.TRUE);
		singleRequest.setUrl("市场-外汇----单次包 NioRequest");
		registRequestListener(singleRequest);
		sendRequest(singleRequest);
		//设置自动刷新
		int timeGap = ConfigManager.getInstance().getRefreshInterval();
		// A configured interval of 0 falls back to 5, giving a 5000 ms period; an interval of 3
		// gives 3000 ms.
		if (timeGap == 0) {
			timeGap = 5;
		}
		setAutoRequestPeriod(timeGap * 1000);
		//检查自动包是否为null
		if(autoRequest == null){
			// The auto request is built only once and its tag is set TRUE only here. After its
			// first reply or timeout, later failures of the auto request show no toast.
			autoRequest = buildRequest();
			autoRequest.setUrl("市场-外汇----自动包  NioRequest");
			autoRequest.setTag(Boolean.TRUE);
			registRequestListener(autoRequest);
			setAutoRequest(autoRequest);
		}
		reloadRequest();
		afterRefresh();
	}

	@Override
	public void show() {
		super.show();
		refresh();
	}
	
	private void postStockList(int mIndex,ArrayList<MarketStockVo> arrayList){
		// The tab index becomes the message's what code and the list its obj.
		Message msg = uiHandler.obtainMessage(mIndex, arrayList);
		uiHandler.sendMessage(msg);
	}
 
	
}
