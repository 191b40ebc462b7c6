/*
 * Shows a board's ranking lists and an index list, refreshing them with one batched request every
 * few seconds. refresh() builds nine sub-requests (eight ranking lists and one index list) and
 * hands the batch to the base screen as its auto request. handleResponse decodes replies of
 * protocol 0xb8b or 0xbae and routes each ranking list to uiHandler by list position; the index
 * list goes straight into stockListMap. A parsed index list can trigger two one-off 2206 requests,
 * whose up, flat and down counts for the two exchanges are added together into countLayout.
 * Lifecycle hooks add or remove a connection listener and raise router event 3002 with argument 1
 * on show or resume and 2 on hide or pause.
 */
package com.android.dazhihui.ui.screen.stock.market;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.android.dazhihui.AppConfig;
import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.R;
import com.android.dazhihui.client.core.ConfigManager;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.protocol.BatchRequest;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.PacketReader;
import com.android.dazhihui.network.protocol.PacketWriter;
import com.android.dazhihui.network.protocol.ResponsePacket;
import com.android.dazhihui.ui.model.stock.IndexItem;
import com.android.dazhihui.ui.model.stock.MarketManager;
import com.android.dazhihui.ui.model.stock.MarketVo;

import com.android.dazhihui.ui.model.stock.Stock3402Vo;
import com.android.dazhihui.ui.model.stock.market.MarketHSListAdapter;
import com.android.dazhihui.ui.model.stock.market.MarketListAdapter;
import com.android.dazhihui.ui.model.stock.market.MarketStockVo;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.stock.MainScreen;
import com.android.dazhihui.ui.screen.stock.MarketListScreenActivity;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.QuoteFormatter;
import com.android.dazhihui.util.SanbanDataManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;

public class MarketIndexFragment extends MarketBaseScreen implements View.OnClickListener {

	/**
	 * Taken at each refresh() and appended to request tags so the requests of one refresh share
	 * one time.
	 */
	private String timeStamp;
	/**
	 * Per-exchange counts from the 2206 replies; each reply overwrites only its own exchange's
	 * three fields, and nothing resets them between refreshes.
	 */
	private IndexCounts indexCounts = new IndexCounts();
	/**
	 * Kept so handleResponse can tell the two 2206 replies apart by comparing the request
	 * reference.
	 */
	private BatchRequest shIndexRequest;
	private BatchRequest szIndexRequest;
	public static final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Rebuilt on every refresh() and handed to setAutoRequest, replacing the previous batch.
	 */
	private BatchRequest autoRequest;
	/**
	 * Code list written into the index sub-request; its length matches index_key_strings after
	 * initIndexCodes.
	 */
	private Vector<String> indexCodes;
	/**
	 * Gate for requestIndexQuotes; while false, no 2206 requests are sent and the counts stay at
	 * zero.
	 */
	private boolean indexEnabled = false;

	/**
	 * Sets the base-screen configuration fields before any view exists, and fills indexCodes early
	 * so the first buildAutoPacket has codes to send.
	 */
	public MarketIndexFragment() {
		fristData = new boolean[] { false, false, false, false };
		title = new String[] { "", "", "", "" };
		tabNumber = 13;
		tabStr = new String[] { "涨幅榜", "跌幅榜", "5分钟涨跌幅", "资金流", "换手率", "量比", "成交额", "无涨跌限制"
		};
		headerData = null;
		initIndexCodes();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initViews();
	}

	private void initViews() {

	}

	@Override
	public void show() {
		super.show();
		refresh();
		if (isResumed())
			DzhApplication.getInstance().notifyRouterPair(3002, 1);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The listener is created once and reused, so the same instance can be removed in onPause.
		if (connectionListener == null) {
			connectionListener = new NetworkManager.ConnectionListener() {
				@Override
				public void onConnected() {
					// A reconnect triggers a refresh only when this fragment sits in MainScreen,
					// is marked visible to the user, is resumed and is visible; otherwise nothing
					// is sent.
					if (getActivity() != null && getActivity() instanceof MainScreen && MarketIndexFragment.this.visibleToUser) {
						if (MarketIndexFragment.this.isResumed() && MarketIndexFragment.this.isVisible()) {
							MarketIndexFragment.this.refresh();
							AppConfig.getInstance().notifyRefresh();
						}
					}
				}
			};
		}
		// Added here and removed in onPause, so reconnect refreshes are only heard while the
		// fragment is resumed.
		NetworkManager.getInstance().addConnectionListener(connectionListener);
		// Event 3002 with argument 1 is raised on resume only when the fragment is user-visible,
		// not hidden and on the selected tab; onPause raises the matching argument 2.
		if (getUserVisibleHint() && !isHidden() && isMarketPageShown()) {
			DzhApplication.getInstance().notifyRouterPair(3002, 1);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		NetworkManager.getInstance().removeConnectionListener(connectionListener);
		// Unlike onResume, this does not check isHidden(), so argument 2 can be raised for a
		// fragment that raised no matching argument 1.
		if (getUserVisibleHint() && isMarketPageShown()) {
			DzhApplication.getInstance().notifyRouterPair(3002, 2);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

	// Ranking request for one board category: sort field, sort order, item count
	private PacketWriter buildRequest(int category, int stockType, int field, int quantity) {
		// The packet layout is the 2990 list's: list type 0x48 (short), an int category code, a byte sort
		// field, a byte sort order (0 or 1), a zero short, then the item count (short).
		PacketWriter writer = new PacketWriter(0xbae);
		// The caller's field argument is written before stockType, so the byte order on the wire
		// differs from the parameter order.
		writer.writeShort(0x48);
		writer.writeInt(category);
		writer.writeByte(field);
		writer.writeByte(stockType);
		writer.writeShort(0x00);
		writer.writeShort(quantity);
		return writer;
	}

	/**
	 * Builds the nine sub-requests that are sent together on every automatic refresh. Entries 0 to
	 * 7 are the ranking lists in tabStr order, and entry 8 is the index quote list.
	 */
	private BatchRequest buildAutoPacket(String text) {
		// Entries 0 and 1 share category 0x200081f8 and field 0x01 and differ only in the order
		// byte (0 or 1) and the count (10 or 11). handleResponse decodes at most 10 items but
		// routes on the reply's count, so that count decides whether a reply fills list 0 or list
		// 1.
		PacketWriter[] wirtes = new PacketWriter[9];
		// 科创板-涨幅榜
		wirtes[0] = buildRequest(0x200081f8, 0x00, 0x01, 10);
		wirtes[0].setTag("科创板-涨幅榜" + text + " TIME=" + timeStamp);
		// 科创板 -跌幅榜
		wirtes[1] = buildRequest(0x200081f8, 0x01, 0x01, 11);
		wirtes[1].setTag("科创板-跌幅榜" + text + " TIME=" + timeStamp);
		// 科创板-5分钟涨跌幅
		wirtes[2] = buildRequest(0x200080a0, 0x00, 0x19, 10);
		wirtes[2].setTag("科创板-5分钟涨跌幅" + text + " TIME=" + timeStamp);
		// 科创板-资金流入
		wirtes[3] = buildRequest(0x20009490, 0x00, 0x11, 10);
		wirtes[3].setTag("科创板-资金流入" + text + " TIME=" + timeStamp);
		// 科创板-换手率榜
		wirtes[4] = buildRequest(0x200081f9, 0x00, 0x15, 10);
		wirtes[4].setTag("科创板-换手率榜");
		// 科创板-量比
		wirtes[5] = buildRequest(0x20000008, 0x00, 0x14, 10);
		wirtes[5].setTag("科创板-量比");
		// 科创板-成交额
		wirtes[6] = buildRequest(0x20008081, 0x00, 0x03, 10);
		wirtes[6].setTag("科创板-成交额");

		// This entry uses list type 0x4a instead of 0x48, and its replies are routed to list 7
		// whatever their category code.
		wirtes[7] = new PacketWriter(0xbae);
		wirtes[7].writeShort(0x4a);
		wirtes[7].writeInt(0x20000000);
		wirtes[7].writeByte(0x01);
		wirtes[7].writeByte(0x00);
		wirtes[7].writeShort(0x00);
		wirtes[7].writeShort(10);
		wirtes[7].setTag("科创板-无涨跌限制" + text + " TIME=" + timeStamp);

		// Re-reads the configured index items whenever the vector is null or empty, so items
		// available after construction are picked up here.
		if (indexCodes == null || indexCodes.size() == 0) {
			initIndexCodes();
		}
		// The index request uses list type 0x6b (107, the code list); its reply is cached under key tabStr.length,
		// one past the last ranking list.
		wirtes[8] = new PacketWriter(0xbae);
		wirtes[8].writeShort(0x6b);
		wirtes[8].writeInt(0x00);
		wirtes[8].writeStringVector(indexCodes);
		wirtes[8].setTag("科创板-指数-列表" + text + " TIME=" + timeStamp);

		// Entry order is fixed: handleResponse routes by the category codes in each reply, not by
		// position in this array.
		return new BatchRequest(wirtes);
	}

	/**
	 * Uses the configured index items if they exist, giving every one the same display name.
	 * Otherwise it falls back to three fixed exchange indexes. index_key_strings and indexCodes stay the
	 * same length in both branches.
	 */
	public void initIndexCodes() {
		// A new vector replaces the old one, so codes never pile up across calls.
		indexCodes = new Vector<String>();
		List<IndexItem> item = SanbanDataManager.getInstance().getKcbIndexItems();
		// A non-null but empty configured list leaves both indexCodes and index_key_strings empty;
		// the fixed fallback is only used when the list is null.
		if (item != null) {
			index_key_strings = new String[item.size()];
			for (int i = 0; i < item.size(); i++) {
				index_key_strings[i] = "科创板指";
				indexCodes.add(item.get(i).getIndexCode());
			}
		} else {
			index_key_strings = new String[] { "上证指数", "深证指数", "创业板指" };
			indexCodes.add("SH000001");
			indexCodes.add("SZ399001");
			indexCodes.add("SZ399006");
		}
	}

	@Override
	public void refresh() {
		super.refresh();
		// Stamped before the batch is built so every sub-request tag carries this refresh's time.
		timeStamp = timeFormat.format(new Date());
		// A configured period of 0 falls back to 5; the value is in seconds, so 5 becomes 5000 ms.
		int charge = ConfigManager.getInstance().getRefreshPeriod();
		if (charge == 0)
			charge = 5;
		setAutoRequestPeriod(charge * 1000);
		autoRequest = buildAutoPacket(" 自动包 ");
		autoRequest.setTag("科创板----自动包  NioRequest TIME=" + timeStamp);
		// The new batch is registered as a listener and made the auto request first, then
		// reloadRequest runs, then the batch is sent once right away rather than waiting for the
		// first period.
		registRequestListener(autoRequest);
		setAutoRequest(autoRequest);
		reloadRequest();
		sendRequest(autoRequest);
		afterRefresh();
	}

	private void requestIndexQuotes() {
		// Also the only path to the 2206 requests, so with the gate off the count views keep their
		// previous text.
		if (!indexEnabled) {
			return;
		}
		PacketWriter writer = new PacketWriter(2206);
		writer.writeString("SH000001");
		writer.setTag("沪深市场2-上证指数-涨跌家数 TIME=" + timeStamp);
		// Each exchange gets its own single-entry batch with this fragment as listener, so each
		// 2206 reply arrives with the request object it belongs to.
		shIndexRequest = new BatchRequest(writer);
		shIndexRequest.setListener(this);
		shIndexRequest.setTag("沪深市场2-上证指数-涨跌家数--单次包 NioRequest TIME=" + timeStamp);
		writer = new PacketWriter(2206);
		writer.writeString("SZ399001");
		writer.setTag("沪深市场2-深证指数-涨跌家数 TIME=" + timeStamp);
		szIndexRequest = new BatchRequest(writer);
		szIndexRequest.setListener(this);
		szIndexRequest.setTag("沪深市场2-深证指数-涨跌家数--单次包 NioRequest TIME=" + timeStamp);
		sendRequest(shIndexRequest);
		sendRequest(szIndexRequest);
	}

	@Override
	public void beforeHidden() {
		super.beforeHidden();
		// Paired with the argument 1 raised in show(); both fire only while resumed.
		if (isResumed()) {
			DzhApplication.getInstance().notifyRouterPair(3002, 2);
		}
	}

	@Override
	public void onTabStatistics(int panelNo) {
	}

	private void updateIndexCounts() {
		// The sums are computed as ints before "家" is appended; for example 1200 up on one
		// exchange plus 1500 on the other shows "2700家". Before the second reply arrives, its
		// fields are still 0.
		if (countLayout != null) {
			((TextView) countLayout.findViewById(R.id.sz)).setText(indexCounts.shUp + indexCounts.szUp + "家");
			((TextView) countLayout.findViewById(R.id.pp)).setText(indexCounts.shFlat + indexCounts.szFlat + "家");
			((TextView) countLayout.findViewById(R.id.xd)).setText(indexCounts.shDown + indexCounts.szDown + "家");
		}
	}

	private void sendListMessage(int vpos, ArrayList<MarketStockVo> list) {
		// The message's what is the list position (0 to 7) and its obj is the decoded list;
		// uiHandler consumes it on the UI thread.
		Message msg = uiHandler.obtainMessage(vpos, list);
		uiHandler.sendMessage(msg);
	}

	@Override
	public void handleResponse(NetRequest request, NetResponse response) {
		ResponsePacket packet = (ResponsePacket) response;
		// A reply that is null or has no payload is dropped without a callback to the base screen.
		if (packet == null) {
			return;
		}
		ResponsePacket.Payload content = packet.getPayload();
		if (content != null) {
			try {
				// The 0xb8b reply header reads the category code as a short, so only its low 16
				// bits (for example 0x81f8) are compared below, always with category 0x00.
				if (content.protocol == 0xb8b) {
					PacketReader dr = new PacketReader(content.data);
					// Header: list type (short), category code, one skipped short, then the item
					// count.
					int category = dr.readShort();
					int size = dr.readShort();
					dr.readShort();
					int count = dr.readShort();
					ArrayList<MarketStockVo> list = new ArrayList<MarketStockVo>();
					// List types 0x00, 0x39, 0x48 and 0x4a decode as rankings; 0x6b is the index
					// list; any other type is closed unread.
					if (category == 0x00 || category == 0x39 || category == 0x48 || category == 0x4a) {
						Stock3402Vo stock = new Stock3402Vo();
						// At most 10 items are decoded even if count is 11; the extra count only
						// serves to tell the falling list from the rising one.
						for (int i = 0; i < count && i < 10; ++i) {
							MarketStockVo vo = new MarketStockVo();
							stock.decode(dr, category, size);
							vo.setStockCode(stock.code);
							vo.checkIsSelfStock();
							vo.setStockName(stock.name);
							vo.setDecl(stock.decLen);
							vo.setZs(stock.zshou);
							vo.setZxData(stock.zx);
							vo.setCje(stock.cje);
							vo.setType(stock.type);
							vo.ggss = stock.ggsm;
							// A "--" result is kept as is; otherwise a sign is ensured and "%"
							// appended, so "1.23" becomes "+1.23%" and "-0.50" stays "-0.50%".
							String r = QuoteFormatter.formatRateString(stock.zsu, QuoteFormatter.formatPlainNumber(stock.zx, stock.decLen));
							if (r.trim().equals("--")) {
								vo.setFiveZf(r);
							} else {
								if (r.contains("-")) {
									vo.setFiveZf(r + "%");
								} else {
									vo.setFiveZf("+" + r + "%");
								}
							}

							vo.setLoanable(stock.isLoanable);
							// Both arguments are shifted by 10000, so the color compares the raw
							// change against zero; a change of 0 compares 10000 with 10000.
							vo.setFiveColor(QuoteFormatter.diffVolumeColor(stock.zsu + 10000, 10000));
							// Net inflow is inflow minus outflow, cast to long before formatting;
							// a zero or positive value gets a "+" prefix.
							String netInflow = Functions.formatAmount((long) (stock.drzjlr - stock.drzjlc));
							if (!netInflow.contains("-")) {
								netInflow = "+" + netInflow;
							}
							vo.setJe(netInflow);
							vo.setJeColor(QuoteFormatter.signColorInt(stock.drzjlr - stock.drzjlc));
							String turnoverRate = QuoteFormatter.formatRateOrDash(stock.hs);
							if (turnoverRate.trim().equals("--")) {
								vo.setHsl(turnoverRate);
							} else {
								vo.setHsl(turnoverRate + "%");
							}
							// Turnover text color depends only on the current LookFace, not on the
							// value.
							if (AppConfig.getInstance().getLookFace() == LookFace.WHITE) {
								vo.setHslColor(0xff666666);
							} else {
								vo.setHslColor(0xffa9b4c0);
							}
							list.add(vo);
						}
						dr.close();
						// In this branch, list types 0x48 and 0x4a are decoded but match no
						// routing case, so only onStockListUpdated runs for them.
						if (category == 0x00 && size == 0x81f8) {
							if (count == 10) {
								sendListMessage(0, list);
							} else if (count == 11) {
								sendListMessage(1, list);
							}
						} else if (category == 0x00 && size == 0x80a0) {
							// 5分钟
							sendListMessage(2, list);
						} else if (category == 0x00 && size == 0x9490) {
							sendListMessage(3, list);
						} else if (category == 0x00 && size == 0x81f9) {
							sendListMessage(4, list);
						} else if (category == 0x00 && size == 0x08) {
							sendListMessage(5, list);
						} else if (category == 0x00 && size == 0x8081) {
							sendListMessage(6, list);
						} else if (category == 0x39) {
							// List type 0x39 goes to list 7 whatever its category code.
							sendListMessage(7, list);
						}
						// Called after any ranking reply of these types, whether or not a list
						// message was sent.
						onStockListUpdated();
					}
					// 指数
					else if (category == 0x6b) {
						// Only a category code of 0 is parsed; any other index reply is closed
						// without changing the stored list.
						if (size == 0x0) {
							try {
								int n = 0;
								// Each item is code, name, decimal-count byte, type byte and six
								// ints, of which the first, third and sixth are kept.
								while (n < count) {
									MarketStockVo vo = new MarketStockVo();
									// 股票代码
									String hq_code = dr.readString();
									// 股票名称
									String hq_name = dr.readString();
									vo.setStockCode(hq_code);
									vo.setStockName(hq_name);
									// 小数位数
									vo.setDecl(dr.readByte());
									vo.setType(dr.readByte());
									// 昨收
									vo.setZs(dr.readInt());
									dr.readInt();
									// 最新
									vo.setZxData(dr.readInt());
									dr.readInt();
									dr.readInt();
									// 成交额
									vo.setCje(dr.readInt());
									vo.setLoanable(false);
									list.add(vo);
									n++;
								}
								// The index list is stored past the ranking lists and is not sent
								// through the uiHandler. The count requests follow only after the
								// index list has parsed.
								stockListMap.put(tabStr.length, list);
								if (listAdapter != null) {
									listAdapter.notifyDataSetChanged();
								}
								requestIndexQuotes();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						// Closing happens after the inner catch, so the reader is closed even when
						// item parsing fails; a failed parse leaves the old index list in
						// stockListMap and sends no 2206 requests.
						dr.close();
					} else {
						dr.close();
					}
				} else if (content.protocol == 0xbae) {
					// Same header as 0xb8b except the category code is a full int, so it compares
					// directly with the codes written by buildRequest.
					PacketReader dr = new PacketReader(content.data);
					int category = dr.readShort();
					int size = dr.readInt();
					dr.readShort();
					int count = dr.readShort();
					ArrayList<MarketStockVo> list = new ArrayList<MarketStockVo>();
					if (category == 0x00 || category == 0x39 || category == 0x48 || category == 0x4a) {
						Stock3402Vo stock = new Stock3402Vo();
						// Same 10-item cap and the same field mapping as the 0xb8b path, plus the
						// volume ratio and the board flags copied below.
						for (int i = 0; i < count && i < 10; ++i) {
							MarketStockVo vo = new MarketStockVo();
							stock.decode(dr, category, size);
							vo.setStockCode(stock.code);
							vo.checkIsSelfStock();
							vo.setStockName(stock.name);
							vo.setDecl(stock.decLen);
							vo.setZs(stock.zshou);
							vo.setZxData(stock.zx);
							vo.setCje(stock.cje);
							vo.setType(stock.type);
							vo.ggss = stock.ggsm;
							// Volume ratio is copied only in this branch, which is the protocol
							// the auto batch sends.
							vo.setLb(stock.lb);
							String r = QuoteFormatter.formatRateString(stock.zsu, QuoteFormatter.formatPlainNumber(stock.zx, stock.decLen));
							if (r.trim().equals("--")) {
								vo.setFiveZf(r);
							} else {
								if (r.contains("-")) {
									vo.setFiveZf(r + "%");
								} else {
									vo.setFiveZf("+" + r + "%");
								}
							}

							vo.setLoanable(stock.isLoanable);
							vo.isKStock = stock.isKStock;
							vo.isChuangYe = stock.isChuangYe;
							vo.isChuangYeZhuCe = stock.isChuangYeZhuCe;
							vo.isCDR = stock.isCDR;
							vo.gdr = stock.gdr;
							vo.setFiveColor(QuoteFormatter.diffVolumeColor(stock.zsu + 10000, 10000));
							String netInflow = Functions.formatAmount((long) (stock.drzjlr - stock.drzjlc));
							if (!netInflow.contains("-")) {
								netInflow = "+" + netInflow;
							}
							vo.setJe(netInflow);
							vo.setJeColor(QuoteFormatter.signColorInt(stock.drzjlr - stock.drzjlc));
							String turnoverRate = QuoteFormatter.formatRateOrDash(stock.hs);
							if (turnoverRate.trim().equals("--")) {
								vo.setHsl(turnoverRate);
							} else {
								vo.setHsl(turnoverRate + "%");
							}
							if (AppConfig.getInstance().getLookFace() == LookFace.WHITE) {
								vo.setHslColor(0xff666666);
							} else {
								vo.setHslColor(0xffa9b4c0);
							}
							list.add(vo);
						}
						dr.close();
						// For example, the reply to entry 0 has list type 0x48, category
						// 0x200081f8 and count 10, so it fills list 0; entry 1's reply differs
						// only in count 11 and fills list 1.
						if (category == 0x48 && size == 0x200081f8) {
							if (count == 10) {
								sendListMessage(0, list);
							} else if (count == 11) {
								sendListMessage(1, list);
							}
						} else if (category == 0x48 && size == 0x200080a0) {
							// 5分钟
							sendListMessage(2, list);
						} else if (category == 0x48 && size == 0x20009490) {
							sendListMessage(3, list);
						} else if (category == 0x48 && size == 0x200081f9) {
							sendListMessage(4, list);
						} else if (category == 0x48 && size == 0x20000008) {
							sendListMessage(5, list);
						} else if (category == 0x48 && size == 0x20008081) {
							sendListMessage(6, list);
						} else if (category == 0x4a) {
							// List type 0x4a comes only from entry 7, which is why its category
							// code is not checked.
							sendListMessage(7, list);
						}
						// The same update hook as in the 0xb8b path.
						onStockListUpdated();
					}
					// 指数
					else if (category == 0x6b) {
						if (size == 0x0) {
							try {
								int n = 0;
								while (n < count) {
									MarketStockVo vo = new MarketStockVo();
									// 股票代码
									String hq_code = dr.readString();
									// 股票名称
									String hq_name = dr.readString();
									vo.setStockCode(hq_code);
									vo.setStockName(hq_name);
									// 小数位数
									vo.setDecl(dr.readByte());
									vo.setType(dr.readByte());
									// 昨收
									vo.setZs(dr.readInt());
									dr.readInt();
									// 最新
									vo.setZxData(dr.readInt());
									dr.readInt();
									dr.readInt();
									// 成交额
									vo.setCje(dr.readInt());
									vo.setLoanable(false);
									list.add(vo);
									n++;
								}
								// Key tabStr.length is 8, one past the last ranking list position,
								// so it never overwrites a ranking list.
								stockListMap.put(tabStr.length, list);
								if (listAdapter != null) {
									listAdapter.notifyDataSetChanged();
								}
								// Sent only after a successful index parse; with indexEnabled
								// false this returns at once.
								requestIndexQuotes();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						dr.close();
					} else {
						dr.close();
					}
				}
				// 两市涨跌家数
				else if (content.protocol == 2206) {
					PacketReader dr = new PacketReader(content.data);
					// 上涨家数
					int up = dr.readShort();
					// 平盘家数
					int flat = dr.readShort();
					// 下跌家数
					int down = dr.readShort();
					// Three counts are read as shorts, and the four following ints are read and
					// discarded.
					dr.readInt();
					dr.readInt();
					dr.readInt();
					dr.readInt();
					dr.close();
					// The request reference, not the payload, decides which exchange the counts
					// belong to; a reply matching neither stored request is ignored.
					if (request == szIndexRequest) {
						indexCounts.szUp = up;
						indexCounts.szFlat = flat;
						indexCounts.szDown = down;
						updateIndexCounts();
					} else if (request == shIndexRequest) {
						indexCounts.shUp = up;
						indexCounts.shFlat = flat;
						indexCounts.shDown = down;
						updateIndexCounts();
					}

				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	@Override
	public void handleTimeout(NetRequest request) {
		// Timeouts and network errors are left entirely to the base screen.
		super.handleTimeout(request);
	}

	@Override
	public void netException(NetRequest request, Exception e) {
		super.netException(request, e);
	}

	@Override
	public void onMoreClicked(int openType) {
		Bundle bundle = new Bundle();
		Intent intent = null;
		// Index of the child opened in the "沪深市场" market; it moves from 3 to 4 when the extra
		// exchange is supported.
		int vpos = 0;
		if (com.android.dazhihui.util.AppConfig.isSupportBjStockExchange()) {
			vpos = 4;
		} else {
			vpos = 3;
		}
		// Looked up on every call but used only for openType 2, which takes its fourth child.
		ArrayList<MarketVo> decisionList = MarketManager.get().getChildList("决策");
		// openType values 0 to 7 line up with the ranking list positions; 0 and 1 differ only in
		// the SortType byte.
		if (openType == 0) {
			MarketVo vo = MarketManager.get().getMarketVo("沪深市场");
			vo.setCurrentChild(vpos);
			bundle.putParcelable("market_vo", vo);
			bundle.putByte("SortType", (byte) 0x00);
			intent = new Intent(getActivity(), MarketListScreenActivity.class);
		} else if (openType == 1) {
			MarketVo vo = MarketManager.get().getMarketVo("沪深市场");
			vo.setCurrentChild(vpos);
			bundle.putParcelable("market_vo", vo);
			bundle.putByte("SortType", (byte) 0x01);
			intent = new Intent(getActivity(), MarketListScreenActivity.class);
		} else if (openType == 2) {
			MarketVo vo = decisionList.get(3);
			vo.setCurrentChild(2);
			bundle.putParcelable("market_vo", vo);
			intent = new Intent(getActivity(), MarketListScreenActivity.class);
		} else if (openType == 3) {
			// Built directly rather than looked up, using the same list type 0x48 as the ranking
			// requests.
			MarketVo vo = new MarketVo("科创板个股资金", true, false, 0x48);
			bundle.putParcelable("market_vo", vo);
			intent = new Intent(getActivity(), MarketListScreenActivity.class);
		} else if (openType == 4) {
			MarketVo vo = MarketManager.get().getMarketVo("沪深市场");
			vo.setCurrentChild(vpos);
			bundle.putParcelable("market_vo", vo);
			bundle.putInt("sequenceID", 21);
			intent = new Intent(getActivity(), MarketListScreenActivity.class);
		} else if (openType == 5) {
			MarketVo vo = MarketManager.get().getMarketVo("沪深市场");
			vo.setCurrentChild(vpos);
			bundle.putParcelable("market_vo", vo);
			bundle.putInt("sequenceID", 20);
			intent = new Intent(getActivity(), MarketListScreenActivity.class);
		} else if (openType == 6) {
			MarketVo vo = MarketManager.get().getMarketVo("沪深市场");
			vo.setCurrentChild(vpos);
			bundle.putParcelable("market_vo", vo);
			bundle.putInt("sequenceID", 3);
			intent = new Intent(getActivity(), MarketListScreenActivity.class);
		} else if (openType == 7) {
			// 74 is 0x4a, the list type used by entry 7 of the auto batch.
			MarketVo vo = new MarketVo("科创板无涨跌停", false, false, 74);
			vo.setCurrentChild(0);
			bundle.putParcelable("market_vo", vo);
			bundle.putInt("sequenceID", 1);
			intent = new Intent(getActivity(), MarketListScreenActivity.class);
		} else if (openType == -100) {
			// A child index of 2 or 1 is both put in the bundle and set on the market, depending
			// on exchange support.
			MarketVo vo = MarketManager.get().getMarketVo("沪深市场");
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
		// Any openType not listed leaves intent null, so nothing is started.
		if (intent != null) {
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

	/**
	 * Up, flat and down counts for the two exchanges; the display shows only their sums.
	 */
	public static class IndexCounts {
		public int shUp = 0;
		public int shFlat = 0;
		public int shDown = 0;
		public int szUp = 0;
		public int szFlat = 0;
		public int szDown = 0;
	}

	@Override
	protected MarketListAdapter createListAdapter(int pos) {
		MarketListAdapter adapter = null;
		// List positions map to adapter modes as 0 and 1 to 0, 2 to 1, 3 to 2, 4 to 3, 5 to 8, 6
		// to 6 and 7 to 11; any other position uses itself as the mode.
		switch (pos) {
		case 0:
			adapter = new MarketHSListAdapter(null,  0, getActivity(), itemClickListener, 0);
			break;
		case 1:
			adapter = new MarketHSListAdapter(null, 0, getActivity(), itemClickListener, 0);
			break;
		case 2:
			adapter = new MarketHSListAdapter(null, 1, getActivity(), itemClickListener, 0);
			break;
		case 3:
			adapter = new MarketHSListAdapter(null, 2, getActivity(), itemClickListener, 0);
			break;
		case 4:
			adapter = new MarketHSListAdapter(null, 3, getActivity(), itemClickListener, 0);
			break;
		case 5:
			adapter = new MarketHSListAdapter(null, 8, getActivity(), itemClickListener, 0);
			break;
		case 6:
			adapter = new MarketHSListAdapter(null, 6, getActivity(), itemClickListener, 0);
			break;
		case 7:
			adapter = new MarketHSListAdapter(null, 11, getActivity(), itemClickListener, 0);
			break;
		default:
			adapter = new MarketHSListAdapter(null, pos, getActivity(), itemClickListener, 0);
			break;
		}
		return adapter;
	}

}
