/*
 * Shows a live, deep buy/sell order queue for one stock and lets the user open the individual
 * orders behind any price level. The screen reads the code and name from the intent and requests
 * static data. That response sets the previous close and price decimals, then sends the dynamic
 * request (latest price for the header) and the queue request. Queue bytes are decoded by the
 * native library into per-level rows, which carry each level's volume change since the last
 * refresh; these rows are filtered by the volume filter and listed with sells above buys. Tapping
 * a row requests that price's order details and shows them in a four-column popup, while a Handler
 * message repeats the dynamic and queue requests every three seconds between onResume and onStop.
 */
package com.android.dazhihui.ui.screen.stock;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.jni.DzhNative;
import com.android.dazhihui.network.protocol.BaseRequest;
import com.android.dazhihui.network.protocol.BatchRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.PacketReader;
import com.android.dazhihui.network.protocol.PacketWriter;
import com.android.dazhihui.network.protocol.ResponsePacket;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.FixedPopupWindow;
import com.android.dazhihui.ui.widget.stockchart.NumberFormatter;
import com.android.dazhihui.ui.widget.stockchart.StockChartHeaderTitleView;
import com.android.dazhihui.util.AppConfig;

import java.util.ArrayList;
import java.util.HashMap;

public class ThousandsTradeQueueScreen extends BaseActivity{


	/**
	 * Delay in milliseconds between automatic refreshes; it is used both when the queue request
	 * reschedules itself and in onResume.
	 */
	private static final int REFRESH_INTERVAL = 3000;
	/**
	 * The only message code refreshHandler reacts to; removeMessages uses it to drop a pending
	 * refresh before a new one is queued.
	 */
	private static final int REQEST_ENTRUST = 0;

	/**
	 * Popup for one level's order details; initPopupWindow builds it, showPopup places it, and
	 * dismissing it clears the row highlight.
	 */
	private FixedPopupWindow popupWindow;
	/**
	 * Outer popup layout whose side padding insets popupContent; popupContent stacks the top tip,
	 * the grid and the bottom tip.
	 */
	RelativeLayout popupRoot;
	private RelativeLayout popupContent;
	private TextView topTipView;
	private TextView bottomTipView;
	private GridView popupGrid;


	//改变皮肤需要
	private View headerLayout;
	private ImageView backImage;
	private StockChartHeaderTitleView headerTitle;//标题栏
	private TextView filterButton;//标题栏筛选按钮
	private View filterButtonLayout;
	private View listHeader;

	/**
	 * The list holds sell rows first and buy rows after them; TradeQueueAdapter.sellCount marks
	 * where one group ends and the other begins.
	 */
	private ListView queueListView;
	private TradeQueueAdapter queueAdapter;
	private TradePopAdapter popupAdapter;

	private ImageView resetImage;//重设中心按钮


	//筛选布局
	private FrameLayout filterLayout;
	private EditText filterEditText;
	private TextView filterResetButton;
	private TextView filterConfirmButton;

	private String stockCode;
	private String stockName;
	/**
	 * Set only through setQueueData; each row is {price, volume, change since previous refresh,
	 * order count, level}, with level 1 at index 0.
	 */
	private int[][] buyLevels;
	/**
	 * Same five-value rows as buyLevels, but ordered from the farthest level down to level 1, so
	 * the last row is the sell level nearest the buys.
	 */
	private int[][] sellLevels;
	/**
	 * Position of the highlighted row in the list, or -1 when no detail popup is open; showPopup
	 * does nothing while it is -1.
	 */
	private int selectedIndex=-1;
	// 价格小数位数
	private int priceDecimals = 2;
	// 委托价格小数位数
	private int entrustDecimals = 2;
	/**
	 * Minimum volume for levels 4 and beyond; 0 turns the filter off and shows every level.
	 */
	private int filterVolume=0;

	private int sidePadding;
	private int smallGap;

	/**
	 * Previous close from the static response; updateHeaderPrice needs it non-zero, and row price
	 * colours compare each price against it.
	 */
	private int preClose;
	private int latestPrice;

	/**
	 * Maps price to the volume seen on the last refresh, so each buy level's change can be worked
	 * out; sellCache does the same for sells.
	 */
	private HashMap<Integer, Integer> prevBuyCache = new HashMap<Integer, Integer>();
	private HashMap<Integer, Integer> prevSellCache = new HashMap<Integer, Integer>();
	/**
	 * When a cache grows past this many prices, it is rebuilt from the current levels only, so
	 * prices that have left the book are dropped.
	 */
	private int maxCacheSize = 1000;
	/**
	 * Each REQEST_ENTRUST message sends the dynamic and queue requests, and requestQueueData
	 * queues the next message, which keeps a refresh loop going every REFRESH_INTERVAL ms.
	 */
	private Handler refreshHandler = new Handler() {//自动刷新
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what == REQEST_ENTRUST){//刷新动态数据和买卖队列
				requestDynamicData();
				requestQueueData();
			}
		}
	};
	/**
	 * handleResponse tells replies apart by comparing against these fields, so only the latest
	 * request of each kind is handled.
	 */
	BatchRequest staticRequest;
	BatchRequest dynamicRequest;
	BatchRequest queueRequest;
	BatchRequest entrustDetailRequest;

	/**
	 * 1、queueRequest: 委托队列
	 * 2、staticRequest: 静态数据  请求静态数据后，获取昨收价  昨收精度
	 * 3、dynamicRequest: 动态数据  请求动态数据后，获取最新价
	 * 4、entrustDetailRequest: 委托明细
	 */
	private void requestStaticData() {

		// The static response supplies preClose and priceDecimals, and handling it starts the
		// dynamic and queue requests; handleTimeout and netException resend only this request.
		staticRequest = new BatchRequest();
		if (AppConfig.getFlag() == 8646) {
			staticRequest.setType(BaseRequest.RequestType.SZMARKET);
		}
		staticRequest.setUrl("千档买卖队列——2939静态数据");
		PacketWriter writer = new PacketWriter(2939);
		writer.writeString(stockCode);
		staticRequest.replacePacket(writer);
		registRequestListener(staticRequest);
		sendRequest(staticRequest);
	}

	/**
	 * 1、queueRequest: 委托队列
	 * 2、staticRequest: 静态数据  请求静态数据后，获取昨收价  昨收精度
	 * 3、dynamicRequest: 动态数据  请求动态数据后，获取最新价
	 * 4、entrustDetailRequest: 委托明细
	 */
	private void requestDynamicData() {

		// A new request object replaces the old one on each refresh, so handleResponse matches
		// only replies to the newest dynamic request.
		dynamicRequest = new BatchRequest();
		if (AppConfig.getFlag() == 8646) {
			dynamicRequest.setType(BaseRequest.RequestType.SZMARKET);
		}
		dynamicRequest.setUrl("千档买卖队列——2940动态数据");
		PacketWriter writer = new PacketWriter(2940);
		writer.writeString(stockCode);
		dynamicRequest.replacePacket(writer);
		registRequestListener(dynamicRequest);
		setAutoRequest(dynamicRequest);
		sendRequest(dynamicRequest);
	}

	/**
	 * 1、queueRequest: 委托队列
	 * 2、staticRequest: 静态数据  请求静态数据后，获取昨收价  昨收精度
	 * 3、dynamicRequest: 动态数据  请求动态数据后，获取最新价
	 * 4、entrustDetailRequest: 委托明细
	 */
	private void requestQueueData() {
		// The outer 3012 packet wraps a 1000 sub-packet that carries the stock code;
		// requestEntrustDetail builds the same wrapper around sub-packet 1001.
		queueRequest = new BatchRequest();
		if (AppConfig.getFlag() == 8646) {
			queueRequest.setType(BaseRequest.RequestType.SZMARKET);
		}
		queueRequest.setUrl("千档买卖队列——3012 1000买卖队列");
		PacketWriter writer = new PacketWriter(3012);
		writer.writeByte(0x02);
		PacketWriter p2 = new PacketWriter(1000);
		p2.writeString(stockCode);//股票代码
		writer.wrapPacketWithExtra(p2, 0, 0);
		queueRequest.replacePacket(writer);
		registRequestListener(queueRequest);
		sendRequest(queueRequest);
		// 三秒后自动刷新
		refreshHandler.removeMessages(REQEST_ENTRUST);
		refreshHandler.sendEmptyMessageDelayed(REQEST_ENTRUST, REFRESH_INTERVAL);
	}

	private void updateHeaderPrice() {
		// Does nothing until both the static and dynamic responses have arrived, since either
		// value is still 0 before that.
		if (preClose != 0 && latestPrice != 0) {
			String currentPrice = NumberFormatter.formatPrice(latestPrice, priceDecimals);
			String upDown = "0.00";

			if(latestPrice != preClose){
				upDown = NumberFormatter.formatChange(latestPrice, preClose, priceDecimals);
			}

			// Worked cases: "1.23" becomes "+1.23%", "-0.50" becomes "-0.50%", "0.00" becomes
			// "0.00%", and "--" is shown unchanged.
			String upDownRate = NumberFormatter.formatChangeRate(latestPrice, preClose);
			if(!upDownRate.equals("--")){
				if (!upDownRate.contains("-") && !upDownRate.equals("0.00")) {
					if(!upDownRate.equals("-")){
						upDownRate = "+" + upDownRate + "%";
					}
				} else {
					upDownRate = upDownRate + "%";
				}
			}
			headerTitle.setPriceInfo(currentPrice,upDownRate,upDown);
		}
	}

	/**
	 * 初始化弹出窗
	 */
	private void initPopupWindow(){
		// Built once in init; the tip views and the grid are reused for every row, and showPopup
		// only changes their text, visibility and height.
		popupWindow = new FixedPopupWindow();
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setWidth(LayoutParams.MATCH_PARENT);
		popupWindow.setHeight(LayoutParams.WRAP_CONTENT);

		topTipView = new TextView(this);
		// RelativeLayout rules need an id, so ids are assigned here before the grid is placed with
		// BELOW and ABOVE rules that refer to these tips.
		topTipView.setId(topTipView.hashCode());
		topTipView.setGravity(Gravity.CENTER);
		topTipView.setTextColor(0xff666666);
		topTipView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		topTipView.setBackgroundColor(0xfff0f0f5);

		popupRoot = new RelativeLayout(this);
		popupRoot.setPadding(sidePadding, 0, sidePadding, 0);
		popupContent = new RelativeLayout(this);
		popupContent.setBackgroundResource(R.drawable.thousands_trade_pop_bg);
		popupContent.setPadding(smallGap, smallGap, smallGap, smallGap);

		RelativeLayout.LayoutParams popupContentLP = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		popupRoot.addView(popupContent, popupContentLP);

		RelativeLayout.LayoutParams topTipParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, getResources().getDimensionPixelOffset(R.dimen.dip25));
		topTipParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		popupContent.addView(topTipView, topTipParams);

		bottomTipView = new TextView(this);
		bottomTipView.setId(bottomTipView.hashCode());
		bottomTipView.setGravity(Gravity.CENTER);
		bottomTipView.setTextColor(0xff666666);
		bottomTipView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		bottomTipView.setBackgroundColor(0xfff0f0f5);
		// 下部提示默认隐藏
		bottomTipView.setVisibility(View.GONE);

		RelativeLayout.LayoutParams bottomTipParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, getResources().getDimensionPixelOffset(R.dimen.dip25));
		bottomTipParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		popupContent.addView(bottomTipView, bottomTipParams);

		// 这里 设置 GridView  赋值
		popupGrid = new GridView(this);
		popupGrid.setGravity(Gravity.CENTER);// 位置居中
		popupGrid.setHorizontalSpacing(0);// 水平间隔为 0
		popupGrid.setVerticalSpacing(0);// 垂直间隔为 0
		popupGrid.setNumColumns(4);// 设置列数为 4
		popupGrid.setSelector(android.R.color.transparent);// 设置点击背景色为透明
		popupGrid.setScrollbarFadingEnabled(false);

		RelativeLayout.LayoutParams popupGridLP = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		popupGridLP.addRule(RelativeLayout.ABOVE, bottomTipView.getId());
		popupGridLP.addRule(RelativeLayout.BELOW, topTipView.getId());

		popupContent.addView(popupGrid, popupGridLP);
		popupAdapter = new TradePopAdapter(this);

		popupGrid.setAdapter(popupAdapter);

		popupWindow.setContentView(popupRoot);
		// When the popup closes, the selection is reset and the list is redrawn, which removes the
		// highlighted background from the row.
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				selectedIndex = -1;
				queueAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Scrolls so the boundary between sells and buys sits near the middle of the visible rows. For
	 * example, with 20 sell rows and visibleCount 10, pos = 20 - 5 - 0 = 15; with visibleCount 9,
	 * pos = 20 - 4 - 1 = 15. A negative result is clamped to 0.
	 */
	private void scrollToCenter() {
		// level listview居中显示

		int firstPos = queueListView.getFirstVisiblePosition();
		int lastPos = queueListView.getLastVisiblePosition();
		int visibleCount = lastPos - firstPos;
		int temp = 0;
		if (visibleCount % 2 != 0) {
			temp = 1;
		}
		int pos = queueAdapter.getSellCount() - visibleCount / 2 - temp;
		pos = pos >= 0 ? pos : 0;
		queueListView.setSelection(pos);

	}


	@Override
	protected void changeLookFace(LookFace skin) {
		// Only the header background follows the skin; the rest of the screen keeps the colours
		// from its layout.
		if(skin == LookFace.BLACK) {
			headerLayout.setBackgroundColor(0xff2e3036);
		}else {
			headerLayout.setBackgroundColor(0xff1e46b4);
		}
	}

	@Override
	public void handleResponse(NetRequest request,
                               NetResponse baseResponse) {
		if (!(baseResponse instanceof ResponsePacket)) {
			return;
		}
		ResponsePacket response = (ResponsePacket) baseResponse;
		
		if (response == null) {
			return;
		}
		ResponsePacket.Payload payload = response.getPayload();
		if (payload == null) {
			return;
		}
		byte[] data = payload.data;
		if (data == null){
			return;
		}

		if (data != null && data.length > 0) {
			// Static layout: two skipped strings, market number, previous-close decimals, a short,
			// previous close, four more ints and a second close value. For market numbers 7, 8,
			// 0x11 and 0x05 the second close is used when it is non-zero.
			if (request == staticRequest) {
				PacketReader reader = new PacketReader(data);
				reader.readString();
				reader.readString();
				int[] mInfo = new int[8];
				mInfo[0] = reader.readByte(); // 市场号
				mInfo[1] = reader.readByte(); // 昨收精度
				mInfo[2] = reader.readUnsignedShort();
				mInfo[3] = reader.readInt();// 昨收价
				mInfo[4] = reader.readInt();
				mInfo[5] = reader.readInt();
				mInfo[6] = reader.readInt();
				mInfo[7] = reader.readInt();// 部分市场使用的昨收价
				reader.readByte();
				reader.readInt();
				reader.readByte();
				reader.readUnsignedShort();
				priceDecimals = mInfo[1];
				preClose = mInfo[3];

				if (mInfo[0] == 7 || mInfo[0] == 8 || mInfo[0] == 0x11 || mInfo[0] == 0x05) {
					if (mInfo[7] != 0) {
						preClose = mInfo[7];
					}
				}
				reader.close();
				// Dynamic and queue data are requested only after the close and decimals are
				// known, so the first header and row colours can use them.
				requestDynamicData();
				requestQueueData();
			} else if (request == dynamicRequest) {
				// Only the latest price is kept from this response; the remaining fields are read
				// to move through the packet, and the number of extra ints depends on the update
				// flag.
				PacketReader reader = new PacketReader(data);
				int mUpdateFlag = reader.readByte(); // 更新标示位
				latestPrice = reader.readInt(); // 最新价
				reader.readInt();
				reader.readInt();
				reader.readInt();
				reader.readInt();
				reader.readInt();
				reader.readInt();
				reader.readInt();
				reader.readInt();
				reader.readInt();
				if (mUpdateFlag == 0x01) {
					reader.readInt();
					reader.readInt();
					reader.readInt();
				}
				reader.readUnsignedShort();
				int mCurveNum = reader.readUnsignedShort(); // 曲线个数
				int count = 2 * mCurveNum;
				int[] nPrice = new int[count];
				for (int i = 0; i < mCurveNum; i++) {
					nPrice[i * 2] = reader.readInt();
					nPrice[i * 2 + 1] = reader.readInt();
				}
				reader.close();
				updateHeaderPrice();
			} else if (request == queueRequest) {
				// Wrapper header: one byte, the first sub-packet id, two shorts and an int; then
				// an int that must be positive before the 1000 body is parsed.
				PacketReader reader = new PacketReader(data);
				reader.readByte();
				int firstPacketId = reader.readUnsignedShort();
				reader.readUnsignedShort();
				reader.readUnsignedShort();
				reader.readInt();
				if (firstPacketId == 1000&&reader.readInt()>0) {// 1000: 买卖队列
					String stockid=reader.readString();
					entrustDecimals=reader.readByte();
					// The stock code (at most 12 bytes) and the entrust decimals are written into
					// the first 13 bytes of the buffer, ahead of the remaining payload. The result
					// is what qxpkBuySell takes as input.
					byte[]source = reader.readRemainingWithOffset(13);
					byte[] stockidBytes = stockid.getBytes();
					System.arraycopy(stockidBytes, 0, source, 0, Math.min(stockidBytes.length, 12));
					source[12]=(byte)entrustDecimals;
					reader.close(); 
					data=source;
					byte[] d = DzhNative.getInstance().qxpkBuySell(data);
					if(d != null){
						int[][] buyLevels;
						int[][] sellLevels;
						PacketReader re = new PacketReader(d);
						try {
							re.readFixedBytes(12);//股票代码
						} catch (Exception e) {

						}
						// Decoded layout: a 12-byte code, one byte, the buy count, the sell count,
						// then one 16-byte record per level (side, price, volume, order count).
						re.readByte();
						int nBuyCount=re.readInt();//总档买数量
						int nSellCount=re.readInt();//总档卖数量
						// Rejects counts that claim more 16-byte records than the decoded buffer
						// could hold. For example, a 100-byte buffer allows at most 6 records, so
						// counts of 4 and 3 are dropped.
						if (nBuyCount < 0 || nSellCount < 0
								|| (long) nBuyCount + nSellCount > d.length / 16) {
							re.close();
							return;
						}
						buyLevels = new int[nBuyCount][5];
						sellLevels = new int[nSellCount][5];
						if(prevBuyCache == null) {
							prevBuyCache = new HashMap<Integer, Integer>();
						}
						if(prevSellCache == null) {
							prevSellCache = new HashMap<Integer, Integer>();
						}
						int preVolume = 0;
						for (int i = 0; i < nBuyCount + nSellCount; i++) {
							int queueside = re.readInt();	//买卖档位(负数为买，正数为卖)
							int queueprice = re.readInt();	//买卖价格
							int queuevolume = re.readInt();	//买卖价格委托量
							int queuecount = re.readInt();	//委托笔数
							// A negative side is buy level |side|, stored at index |side| - 1;
							// with nBuyCount 3, side -3 goes to index 2 and side -4 is skipped.
							if(queueside < 0) {
								if (queueside < -nBuyCount) {
									continue;
								}
								Integer cachedVolume = prevBuyCache.get(queueprice);
								// The change is the volume minus the volume cached for the same
								// price. For example, 300 cached and 500 now gives +200; a price
								// with no cached volume shows 0, which the row displays as blank.
								preVolume = cachedVolume != null ? queuevolume - cachedVolume : 0;
								prevBuyCache.put(queueprice, queuevolume);
								buyLevels[Math.abs(queueside) - 1][0] = queueprice;
								buyLevels[Math.abs(queueside) - 1][1] = queuevolume;
								buyLevels[Math.abs(queueside) - 1][2] = preVolume;
								buyLevels[Math.abs(queueside) - 1][3]= queuecount;
								buyLevels[Math.abs(queueside) - 1][4]= Math.abs(queueside);
							}else {
								// Sell level s is stored at index nSellCount - s, so with 5 sells,
								// level 1 lands at index 4 and level 5 at index 0.
								if (queueside < 1 || queueside > nSellCount) {
									continue;
								}
								Integer cachedVolume = prevSellCache.get(queueprice);
								preVolume = cachedVolume != null ? queuevolume - cachedVolume : 0;
								prevSellCache.put(queueprice, queuevolume);
								sellLevels[nSellCount - queueside][0] = queueprice;
								sellLevels[nSellCount - queueside][1] = queuevolume;
								sellLevels[nSellCount - queueside][2] = preVolume;
								sellLevels[nSellCount - queueside][3]= queuecount;
								sellLevels[nSellCount - queueside][4]= queueside;
							}
						}

						//缓存超过上限时重置
						if(prevBuyCache.size() > maxCacheSize){
							prevBuyCache = new HashMap<Integer, Integer>();
							if((buyLevels != null) && (buyLevels.length >0)) {
								for (int i = 0; i < buyLevels.length; i++) {
									prevBuyCache.put(buyLevels[i][0], buyLevels[i][1]);
								}
							}
						}
						if(prevSellCache.size() > maxCacheSize){
							prevSellCache = new HashMap<Integer, Integer>();
							if((sellLevels != null) && (sellLevels.length >0)) {
								for (int i = 0; i < sellLevels.length; i++) {
									prevSellCache.put(sellLevels[i][0], sellLevels[i][1]);
								}
							}
						}
						// The arrays are local here and become the screen's data only through
						// setQueueData, which also decides whether to centre the list.
						setQueueData(buyLevels, sellLevels);
						re.close();
					}
				}
			} else if (request == entrustDetailRequest) {
				// Same wrapper header as the queue response; sub-packet 1001 carries the order
				// volumes for the requested price.
				PacketReader reader = new PacketReader(data);
				reader.readByte();
				int firstPacketId = reader.readUnsignedShort();
				reader.readUnsignedShort();
				reader.readUnsignedShort();
				reader.readInt();
				if (firstPacketId == 1001&&reader.readInt()>0) {// 1001: 委托明细
					reader.readString();
					entrustDecimals=reader.readByte();
					reader.readInt();
					reader.readByte();
					int nCount = reader.readInt();//明细数量
					int depth=reader.readUnsignedShort();
					byte[] source = reader.readBytes(0);
					// Depth 1 means the body must be unpacked natively; any other value is read as
					// plain ints. In both cases the first value is skipped, and the count is
					// limited by both nCount - 1 and the data actually present.
					boolean isJni = (depth == 1);// 是否是Jni压缩算法
					if (nCount < 1 || source == null) {
						return;
					}
					int[] queue;//存放具体委托(包含具体明细)
					if(isJni){
						int[] des= DzhNative.getInstance().qxpkWtDetail(source);
						if (des == null || des.length < 1) {
							return;
						}
						queue = new int[Math.min(nCount - 1, des.length - 1)];
						System.arraycopy(des, 1, queue, 0, queue.length);
					}else{
						// Example: nCount 5 with a 24-byte body gives min(4, (24 - 4) / 4 = 5) = 4
						// volumes, read after the first int.
						queue = new int[Math.min(nCount - 1, Math.max(0, (source.length - 4) / 4))];
						PacketReader reader1 = new PacketReader(source);
						reader1.readInt();	
						for(int k=0;k<queue.length;k++){
							queue[k]=reader1.readInt(); 
						} 
						reader1.close(); 
					}
					popupAdapter.setData(queue);
				}
			}
		}
	}

	@Override
	public void handleTimeout(NetRequest request) {
		// Only the static request is resent here; the dynamic and queue requests are sent again on
		// each three-second refresh.
		if (staticRequest == request) {
			requestStaticData();
		}

	}

	/**
	 * 初始化
	 */
	@Override
	protected void init(Bundle savedInstanceState) {
		sidePadding = getResources().getDimensionPixelOffset(R.dimen.dip5);
		smallGap = getResources().getDimensionPixelOffset(R.dimen.dip1);
		setContentView(R.layout.thousands_trade_queue_screen);

		headerLayout = findViewById(R.id.header_layout);
		queueListView = (ListView) findViewById(R.id.trade_queue_listview);
		headerTitle = (StockChartHeaderTitleView) findViewById(R.id.stock_info);
		headerTitle.setShowPrice(true);

		filterButton = (TextView) findViewById(R.id.shaixuan_bt);
		filterButtonLayout = findViewById(R.id.shaixuan_bt_layout);
		// Toggles the filter panel. When it opens, the panel shows the current filter value with
		// the cursor at its end (or an empty hint) and brings up the keyboard; when it closes, the
		// keyboard is hidden.
		filterButtonLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (filterLayout.getVisibility() == View.VISIBLE) {
					setSoftInputVisible(false, filterEditText);
					filterLayout.setVisibility(View.GONE);
				} else {
					filterLayout.setVisibility(View.VISIBLE);
					if (filterVolume > 0) {
						filterEditText.setText(String.valueOf(filterVolume));
						filterEditText.setSelection(filterEditText.getText()
								.length());
					} else {
						filterEditText.setText("");
						filterEditText.setHint("请输入数字");

					}
					setSoftInputVisible(true, filterEditText);
				}
			}
		});


		listHeader = findViewById(R.id.listview_header);



		// Lets the user bring the sell/buy boundary back to the middle after scrolling away from
		// it.
		resetImage = (ImageView) findViewById(R.id.reset_image);

		resetImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				scrollToCenter();
			}
		});

		backImage = (ImageView) findViewById(R.id.trade_queue_back_img);
		backImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Back in the header first closes the filter panel if it is open, and only
				// otherwise leaves the screen, the same as onBackPressed.
				if (filterLayout.getVisibility() == View.VISIBLE) {
					setSoftInputVisible(false, filterEditText);
					filterLayout.setVisibility(View.GONE);
				} else {
					finish();
				}
			}
		});

		queueAdapter = new TradeQueueAdapter(this);
		queueListView.setAdapter(queueAdapter);

		queueListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View view,
											int position, long arg3) {
						ArrayList<int[]> datas = queueAdapter.getItems();

						if (datas == null || position >= datas.size()) {
							return;
						}
						// Rows below sellCount are buys and request detail with flag 1; rows above
						// it are sells and use flag 0.
						int sellPos = queueAdapter.getSellCount();
						int queuesize = 0;
						// Rows before sellCount are sells (flag 0), the rest buys (flag 1); the
						// label names the row's level, as the list row shows it.
						if(position < sellPos){
							queuesize = 0;
						}else{
							queuesize = 1;
						}
						requestEntrustDetail(datas.get(position)[0], queuesize);
						// Must be set before showPopup, which returns early while selectedIndex is
						// -1.
						selectedIndex = position;
						StringBuilder sb = new StringBuilder();
						if (queuesize == 0) {
							sb.append("卖"
									+ datas.get(position)[4]);
						} else {
							sb.append("买"
									+ datas.get(position)[4]);
						}
						sb.append("(");
						sb.append(NumberFormatter.formatPrice(datas.get(position)[0],
								entrustDecimals));
						sb.append(")队列明细").append(" ")
								.append(NumberFormatter.formatNumber(datas.get(position)[3]))
								.append("笔");
						// 计算弹窗行数，每行4个
						int popSize = datas.get(position)[3] % 4 == 0 ? datas.get(position)[3] / 4 : datas.get(position)[3] / 4 + 1;
						showPopup(view, sb.toString(), popSize);

					}

				});
		filterLayout = (FrameLayout) findViewById(R.id.shaixuan_layout);
		// Tapping the dimmed area of the panel closes it without applying the typed value.
		filterLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setSoftInputVisible(false, filterEditText);
				filterLayout.setVisibility(View.GONE);
			}
		});
		filterEditText = (EditText) findViewById(R.id.shaixuan_edittext);
		filterResetButton = (TextView) findViewById(R.id.shaixuan_reset);
		filterResetButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reset clears the filter right away and leaves the panel open, while confirm
				// applies the value and closes it.
				filterVolume = 0;
				filterEditText.setText("");
				filterEditText.setHint("请输入数字");
				refreshList(true);
			}
		});
		filterConfirmButton = (TextView) findViewById(R.id.shaixuan_confirm);
		filterConfirmButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setSoftInputVisible(false, filterEditText);
				filterLayout.setVisibility(View.GONE);
				int t = 0;
				// Empty or non-numeric input throws and falls back to 0, which turns the filter
				// off.
				try {
					t = Integer.valueOf(filterEditText.getText().toString());
				} catch (Exception e) {
					t = 0;
				}
				filterVolume = t;

				refreshList(true);
			}
		});
		initPopupWindow();
		// 处理股票代码、股票名称
		Intent intent = getIntent();
		// Without a code in the extras, stockCode stays empty and no static request is sent.
		if (intent != null && intent.getExtras() != null) {

			stockCode = getIntent().getExtras().getString("code");
			stockName = getIntent().getExtras().getString("name");
			headerTitle.setStockInfo(stockName, stockCode);
		}

		if (!TextUtils.isEmpty(stockCode)) {
			requestStaticData();
		}

	}

	@Override
	public void netException(NetRequest request, Exception e) {
		// A network failure on the static request retries it, as handleTimeout does.
		if (staticRequest == request) {
			requestStaticData();
		}

	}

	@Override
	public void onBackPressed() {
		if (filterLayout.getVisibility() == View.VISIBLE) {
			setSoftInputVisible(false, filterEditText);
			filterLayout.setVisibility(View.GONE);
		} else {
			finish();
		}
	}

	@Override
	protected void onResume() {
		// 三秒后自动刷新
		refreshHandler.removeMessages(REQEST_ENTRUST);
		refreshHandler.sendEmptyMessageDelayed(REQEST_ENTRUST, REFRESH_INTERVAL);
		super.onResume();
	}

	@Override
	protected void onStop(){
		refreshHandler.removeMessages(REQEST_ENTRUST);
		super.onStop();
	}


	public void showDetailTip() {
		// 判断是否需要显示提示
		try {
			// The tip is shown at most once: the preference is set to true as soon as it has been
			// displayed, and later calls return early.
			String Tag="ThousandsTradeQueueTips";
			String KEY="showDetailTip";
			SharedPreferences sp = getSharedPreferences(Tag, 0);
			boolean tips = sp.getBoolean(KEY, false);
			if(tips){
				return;
			}

			PopupWindow popupWindow = new FixedPopupWindow();
			popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			popupWindow.setFocusable(true);
			popupWindow.setOutsideTouchable(true);

			RelativeLayout root = new RelativeLayout(this);
			ImageView top = new ImageView(this);
			top.setId(top.hashCode());
			top.setImageDrawable(getResources().getDrawable(R.drawable.icon_tip_arrow_up));
			RelativeLayout.LayoutParams topParams = new RelativeLayout.LayoutParams(getResources().getDimensionPixelOffset(R.dimen.dip19), getResources().getDimensionPixelOffset(R.dimen.dip9));
			topParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			root.addView(top, topParams);

			int padding = getResources().getDimensionPixelOffset(R.dimen.dip10);
			int paddingTop = getResources().getDimensionPixelOffset(R.dimen.dip8);
			TextView text = new TextView(this);
			text.setId(text.hashCode());
			text.setTextColor(0xffffffff);
			text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			text.setText("点击每一条都有明细哦!");
			text.setGravity(Gravity.CENTER);
			text.setPadding(padding, paddingTop, padding, paddingTop);
			text.setBackgroundResource(R.drawable.tip_popuwindow_bg);
			RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,  LayoutParams.WRAP_CONTENT);
			textParams.addRule(RelativeLayout.BELOW, top.getId());
			textParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			textParams.topMargin = -getResources().getDimensionPixelOffset(R.dimen.dip1);
			root.addView(text, textParams);

			// The content is measured first so the popup can be sized to it, and so it can be
			// centred under listHeader using (header width - tip width) / 2.
			root.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,  LayoutParams.WRAP_CONTENT));
			root.measure( LayoutParams.WRAP_CONTENT,  LayoutParams.WRAP_CONTENT);

			popupWindow.setHeight(root.getMeasuredHeight());
			popupWindow.setWidth(root.getMeasuredWidth());
			popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			popupWindow.setContentView(root);

			popupWindow.showAsDropDown(listHeader, (listHeader.getWidth() - root.getMeasuredWidth()) / 2, getResources().getDimensionPixelOffset(R.dimen.dip25));
			// 标记已显示
			sp.edit().putBoolean(KEY, true).commit();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}




	/**
	 * 过滤数据
	 */
	private void refreshList(boolean second){

		if(filterVolume > 0){
			filterButton.setText(">" + filterVolume + "手");
		}else {
			filterButton.setText("筛选");
		}
		if(buyLevels ==null && sellLevels == null){
			return;
		}

		ArrayList<int[]> firstBuygroup = new ArrayList<int[]>();
		ArrayList<int[]> firstSellgroup = new ArrayList<int[]>();

		//买队列
		if(buyLevels != null && buyLevels.length > 0) {
			for (int[] mBuyInfors : buyLevels) {
				if (filterVolume > 0) {
					// Levels 1 to 3 are always kept; deeper levels are kept only if their volume
					// exceeds the filter. For example, with a filter of 500, level 5 with 300 is
					// hidden while level 2 with 100 stays.
					if (mBuyInfors[1] > filterVolume || mBuyInfors[4] < 4) {
						firstBuygroup.add(mBuyInfors);
					}
				} else {
					firstBuygroup.add(mBuyInfors);
				}
			}
		}
		//卖队列
		if(sellLevels != null && sellLevels.length > 0) {
			for (int[] mSellInfors : sellLevels) {
				if (filterVolume > 0) {
					if (mSellInfors[1] > filterVolume || mSellInfors[4] < 4) {
						firstSellgroup.add(mSellInfors);
					}
				} else {
					firstSellgroup.add(mSellInfors);
				}
			}
		}
		// Sells go first, then buys, and the sell count is passed along as the split point used
		// for row labels, the divider and the sell/buy flag on tap.
		ArrayList<int[]> group = new ArrayList<int[]>();
		group.addAll(firstSellgroup);
		group.addAll(firstBuygroup);
		queueAdapter.setData(group,firstSellgroup.size());
		if (second) { // 延时居中显示
			Handler mHandler = new Handler();
			// Posting the scroll lets the list lay out the new adapter data first, so
			// getFirstVisiblePosition and getLastVisiblePosition reflect the new rows.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					scrollToCenter();
				}
			}, 0);
		}

		//决定是否出现"队列明细查询"提示
		showDetailTip();
	}

	/**
	 * 显示或隐藏软键盘
	 * @param flag 显示或隐藏
	 * @param edtx EditText控件
	 */
	public void setSoftInputVisible(Boolean flag,View edtx){
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if(flag){
			edtx.requestFocus();
			imm.showSoftInput(edtx, InputMethodManager.SHOW_FORCED);
		}else{
			if(edtx == null){
				imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
			}else{
				imm.hideSoftInputFromWindow(edtx.getWindowToken(), 0);
			}
		}
	}


	private void setQueueData(int[][] b,int[][] s) {
		if (b == null && s == null) {
			return;
		}
		boolean scrollToCenter = false;
		// Centres only on the first data load while the list is still at the top; later refreshes
		// keep the user's scroll position.
		if (buyLevels == null && sellLevels == null
				&& queueListView.getFirstVisiblePosition() <= 0) {
			scrollToCenter = true;
		}
		buyLevels = b;
		sellLevels = s;
		refreshList(scrollToCenter);

	}

	private void showPopup(View parent,String content,int popCount){
		if(popupWindow == null){
			return;
		}
		if(selectedIndex == -1){
			return;
		}
		queueAdapter.notifyDataSetChanged();
		// Clears the previous row's order details so the grid starts empty until the detail
		// response for this row fills it.
		popupAdapter.setData(null);
		int[] location = new int[2];
		parent.getLocationOnScreen(location);
		if(popCount > 4){
			popCount = 4;
		}
		// Height is the tip row, plus dip30 for each grid row (at most 4), plus the top and bottom
		// padding of popupContent.
		int popupHeight = getResources().getDimensionPixelOffset(R.dimen.dip25)
				+ (popCount*getResources().getDimensionPixelOffset(R.dimen.dip30))
				+ smallGap*2 ;
		// 这里 自动调整tip信息上下显示 ,使tip根据条目的位置自动调整位置
		if(location[1] > queueListView.getHeight()/5*4){
			bottomTipView.setText(content);
			bottomTipView.setVisibility(View.VISIBLE);
			topTipView.setVisibility(View.GONE);
			popupContent.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, popupHeight));
			popupWindow.showAsDropDown(parent, 0, -popupHeight-parent.getHeight()+smallGap);
		}else{
			topTipView.setText(content);
			topTipView.setVisibility(View.VISIBLE);
			bottomTipView.setVisibility(View.GONE);
			popupContent.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, popupHeight));
			popupWindow.showAsDropDown(parent, 0, -smallGap);
		}
	}

	/**
	 * @param price 委托价格
	 * @param b 队列的买或卖标记
	 */
	private void requestEntrustDetail(int price, int b) {
		entrustDetailRequest = new BatchRequest();
		if (AppConfig.getFlag() == 8646) {
			entrustDetailRequest.setType(BaseRequest.RequestType.SZMARKET);
		}
		entrustDetailRequest.setUrl("千档买卖队列——3012 1001委托明细");
		PacketWriter writer = new PacketWriter(3012);
		writer.writeByte(0x02);
		PacketWriter p2 = new PacketWriter(1001);
		p2.writeString(stockCode);//股票代码
		p2.writeInt(price);//委托价格
		p2.writeByte(b);//买卖标记
		writer.wrapPacketWithExtra(p2, 0, 0);
		entrustDetailRequest.replacePacket(writer);
		registRequestListener(entrustDetailRequest);
		sendRequest(entrustDetailRequest);
	}

	/**
	 * Grid adapter for the detail popup; each cell holds one order volume.
	 */
	public class TradePopAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private int[] data;
		public TradePopAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		public void setData(int[] data){
			this.data = data;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return data == null ? 0 : data.length;
		}

		@Override
		public Object getItem(int position) {
			return data == null || position >= data.length ? null : data[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			PopItemHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.thousands_trade_queue_pop_item, null);
				holder = new PopItemHolder();
				holder.text = (TextView) convertView.findViewById(R.id.text);
				convertView.setTag(holder);
			}else {
				holder = (PopItemHolder) convertView.getTag();
			}
			// Each value is divided by 100 with integer division, so 12345 is shown as 123.
			holder.text.setText(String.valueOf(data[position] / 100));
			return convertView;
		}
		class PopItemHolder {
			TextView text;
		}
	}

	/**
	 *
	 * 适配器
	 */
	public class TradeQueueAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private ArrayList<int[]> items;
		private int sellCount;
		public TradeQueueAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		public void setData(ArrayList<int[]> group, int split) {
			items = group;
			sellCount = split;
			notifyDataSetChanged();
		}

		public int getSellCount() {
			return sellCount;
		}

		@Override
		public int getCount() {
			return items == null ? 0 : items.size();
		}

		@Override
		public Object getItem(int position) {
			return items == null || position >= items.size() ? null : items
					.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			QueueItemHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.thousands_trade_queue_list_item, null);
				holder = new QueueItemHolder();

				holder.dividerTop = convertView.findViewById(R.id.divider_top);
				holder.content = convertView.findViewById(R.id.content);
				holder.text1 = (TextView) convertView.findViewById(R.id.text1);
				holder.text2 = (TextView) convertView.findViewById(R.id.text2);
				holder.text3 = (TextView) convertView.findViewById(R.id.text3);
				holder.text4 = (TextView) convertView.findViewById(R.id.text4);
				holder.text5 = (TextView) convertView.findViewById(R.id.text5);
				convertView.setTag(holder);
			} else {
				holder = (QueueItemHolder) convertView.getTag();
			}
			// The background is reset on every bind because convertView is recycled, so a reused
			// row could otherwise keep the highlight.
			if(selectedIndex == position){
				holder.content.setBackgroundResource(R.drawable.thousands_trade_pop_bg);
			}else{
				holder.content.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			}
			if (position < sellCount) {
				holder.text1.setText("卖" + items.get(position)[4]);
			} else {
				holder.text1.setText("买" + items.get(position)[4]);
			}
			// The divider appears only above the first buy row, and only when at least one sell
			// row sits above it.
			if (position == sellCount && sellCount != 0) {
				holder.dividerTop.setVisibility(View.VISIBLE);
			} else {
				holder.dividerTop.setVisibility(View.GONE);
			}
			holder.text2.setText(NumberFormatter.formatPrice(items.get(position)[0],
					entrustDecimals));
			holder.text2.setTextColor(NumberFormatter.getPriceColor(items.get(position)[0], preClose));
			holder.text3.setText(NumberFormatter.formatNumber(items.get(position)[1]));
			// A zero change leaves the column blank; a positive change gets a "+" sign and a
			// colour chosen from its sign.
			if (items.get(position)[2] != 0) {
				if (items.get(position)[2] > 0) {
					holder.text4.setText("+" + NumberFormatter.formatNumber(items.get(position)[2]));
				} else {
					holder.text4.setText(NumberFormatter.formatNumber(items.get(position)[2]));
				}
				holder.text4.setTextColor(NumberFormatter.getChangeColor(items.get(position)[2]));
			} else {
				holder.text4.setText("");

			}
			holder.text5.setText(NumberFormatter.formatNumber(items.get(position)[3]));
			return convertView;
		}

		class QueueItemHolder {
			View dividerTop;
			View content;
			TextView text1;// 买卖标记
			TextView text2;// 价格
			TextView text3;// 手数
			TextView text4;// 增减
			TextView text5;// 笔数

		}

		public ArrayList<int[]> getItems() {
			return items;
		}

	}

}
