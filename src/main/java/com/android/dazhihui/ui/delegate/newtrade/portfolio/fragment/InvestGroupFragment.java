/*
 * Shows one of three stored portfolio configurations for the trading account: a holdings list, the
 * two newest rebalancing records, and account and configuration profit figures. On creation it
 * binds views, loads configuration "1" from PortfolioDb and sends an asset summary query. The
 * summary reply stores the account capital, then either imports live holdings into configuration 1
 * (when nothing is stored yet) or asks for current prices. Price replies update each position's
 * price, profit rate and ratio, write them back to the database and refresh the summary. A
 * background PriceHeartThread repeats the price and summary requests about every 15 seconds while
 * not paused, and the click, response and thread code all share settingKey, positions, scales,
 * capital, baseValue and totalValue.
 */
package com.android.dazhihui.ui.delegate.newtrade.portfolio.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.database.PortfolioDb;
import com.android.dazhihui.network.protocol.BatchRequest;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.PacketReader;
import com.android.dazhihui.network.protocol.PacketWriter;
import com.android.dazhihui.network.protocol.ResponsePacket;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.trade.core.TradeManager;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.newtrade.portfolio.ChangePosHisScreen;
import com.android.dazhihui.ui.delegate.newtrade.portfolio.ChangePosScreen;
import com.android.dazhihui.ui.delegate.newtrade.portfolio.model.PortfolioUtil;
import com.android.dazhihui.ui.delegate.newtrade.portfolio.model.PositionDetail;
import com.android.dazhihui.ui.delegate.newtrade.portfolio.model.PositionRecord;
import com.android.dazhihui.ui.delegate.screen.DelegateFragment;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.NoScrollListView;
import com.android.dazhihui.util.Functions;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Vector;

/**
 *投资组合配置详情
 *
 */
public class InvestGroupFragment extends DelegateFragment implements DzhHeader.ChildClickListener, DzhHeader.TitleListener, View.OnClickListener {

	/**
	 * Inflated in onCreateView; bindViews reads every view from it, so it must be set before
	 * bindViews runs.
	 */
	private View rootView = null;
	private ScrollView scrollView;
	private DzhHeader header;
	private TextView settingNameText;
	private TextView accountProfitText;
	private TextView settingProfitText;
	private TextView accountRateText;
	private TextView settingRateText;

	private Button setOneButton;
	private Button setTwoButton;
	private Button setThreeButton;
	private NoScrollListView transferListView;
	private NoScrollListView posListView;
	private ScaleAdapter scaleAdapter;
	private PositionAdapter positionAdapter;
	private TextView changePosButton;
	private TextView changePosHistoryButton;

	/**
	 * Account id from TradeUtils.getAccount; every PortfolioDb read and write in this class is
	 * keyed by it.
	 */
	private String groupCode = null;
	/**
	 * Selected configuration, "1", "2" or "3". onActivityResult briefly sets it to "" so the
	 * following button click is not treated as a repeat, and requestCostPrices tags each price
	 * request with it.
	 */
	private String settingKey = "1";
	/**
	 * Null until a summary reply arrives. The holdings import and the change-position button both
	 * refuse to go on while it is null, empty or zero, because ratios are divided by it.
	 */
	private String capital;
	/**
	 * Read from the summary reply; shown as the account profit text and divided by capital for the
	 * account rate.
	 */
	private String marketValue;
	/**
	 * Estimated total assets of the configuration. calcTotals derives it from the first holding,
	 * and price replies rebuild it as totalValue plus the current value of all holdings.
	 */
	private String baseValue;
	/**
	 * Assets left after subtracting every holding's value from baseValue; price replies add it
	 * back to get the new baseValue.
	 */
	private String totalValue;
	private PriceHeartThread priceThread;
	/**
	 * Loop condition of PriceHeartThread: false while the loop should keep running, set back to
	 * true in onDestroy.
	 */
	private boolean threadIdle = true;
	/**
	 * Starts true and only becomes false in onResume; while true the heartbeat does not count and
	 * price replies are dropped.
	 */
	private boolean paused = true;
	/**
	 * Same list object the PositionAdapter holds, so in-place changes appear after
	 * notifyDataSetChanged.
	 */
	private ArrayList<PositionDetail> positions; //持仓
	/**
	 * Parallel to positions during the holdings import: index i of both lists describes the same
	 * stock until sortAndTrim has run.
	 */
	private ArrayList<PositionRecord> scales;  //调仓记录
	/**
	 * Kept so handleResponse can match replies by identity; a reply to an older request no longer
	 * matches.
	 */
	private TradeRequest holdingsQuery;  //持仓请求 12130,11146
	/**
	 * At most two fraction digits, so 0.12345 is shown as 12.35% (default rounding) and 0.5 as
	 * 50%.
	 */
	private NumberFormat percentFormat;
	/**
	 * Its tag holds the settingKey in force when it was sent.
	 */
	private BatchRequest costQuery;   //持仓实时价格请求
	/**
	 * Its tag holds the isAfterChange flag passed to requestSummary.
	 */
	private TradeRequest summaryQuery = null;  //资产查询

	@Override
	public void handleTimeout(NetRequest request) {
		super.handleTimeout(request);
	}

	private void calcTotals() { // 由首只股票的市值和仓位推算总资产，再减去各股市值得到剩余资金
		// With no positions the earlier baseValue and totalValue stay; refreshSummary still shows
		// "--" because it checks the list first.
		if (positions == null || positions.size() == 0) {
			return;
		}
		// Example: first holding 1000 shares at 10 is worth 10000; with a position ratio of 0.25,
		// baseValue is 10000 / 0.25 = 40000, divided with scale 0 so the result is a whole number.
		String one = Functions.multiply(positions.get(0).getVolume(), positions.get(0).getNowPrice()).toString();
		baseValue = Functions.divide(one, positions.get(0).getPositionRatio(), 0).toString();
		String total = baseValue;
		// Every holding, including the first, is subtracted. With holdings worth 10000 and 10000
		// and baseValue 40000, totalValue becomes 20000.
		for (int i = 0; i < positions.size(); i++) {
			String temp = Functions.multiply(positions.get(i).getNowPrice(), positions.get(i).getVolume()).toString();
			total = Functions.subtract(total, temp).toString();
		}
		totalValue = total;
	}

	/**
	 * Must run after rootView is inflated and before bindClickListeners and setupViews, which
	 * dereference these fields.
	 */
	private void bindViews() {
		scrollView = (ScrollView) rootView.findViewById(R.id.scrollView);
		header = (DzhHeader) rootView.findViewById(R.id.main_header);
		settingNameText = (TextView) rootView.findViewById(R.id.tv_settingname);
		accountProfitText = (TextView) rootView.findViewById(R.id.tv_account_zyk);
		accountRateText = (TextView) rootView.findViewById(R.id.tv_account_syl);
		settingProfitText = (TextView) rootView.findViewById(R.id.tv_setting_zyk);
		settingRateText = (TextView) rootView.findViewById(R.id.tv_setting_syl);
		transferListView = (NoScrollListView) rootView.findViewById(R.id.newTransferPos);
		posListView = (NoScrollListView) rootView.findViewById(R.id.posListView);
		setOneButton = (Button) rootView.findViewById(R.id.setOne);
		setTwoButton = (Button) rootView.findViewById(R.id.setTwo);
		setThreeButton = (Button) rootView.findViewById(R.id.setThree);
		changePosButton = (TextView) rootView.findViewById(R.id.changePos);
		changePosHistoryButton = (TextView) rootView.findViewById(R.id.changePosHistory);

	}

	private void setupViews() {
		// Resets the shared request counters of TradeManager before any request from this screen
		// is sent.
		TradeManager.getInstance().clearRequestCounts();
		groupCode = TradeUtils.getAccount();
		percentFormat = NumberFormat.getPercentInstance();
		percentFormat.setMaximumFractionDigits(2);
		// settingKey is still "1" on first creation, so this is the only configuration loaded
		// here.
		if (settingKey.equals("1")) {
			positions = PortfolioDb.getInstance().loadSettings(groupCode, "1");
			scales = PortfolioDb.getInstance().loadHistory(groupCode, "1");
		}
		ArrayList<PositionRecord> setTwoPos = PortfolioDb.getInstance().loadHistory(groupCode, "2");
		ArrayList<PositionRecord> setThreePos = PortfolioDb.getInstance().loadHistory(groupCode, "3");
		// The button for configuration 3 is shown only together with the one for 2. The button for
		// 2 appears when either 2 or 3 has history. INVISIBLE keeps the buttons' layout space.
		if (setThreePos != null && setThreePos.size() > 0) {
			setTwoButton.setVisibility(View.VISIBLE);
			setThreeButton.setVisibility(View.VISIBLE);
		} else if (setTwoPos != null && setTwoPos.size() > 0) {
			setTwoButton.setVisibility(View.VISIBLE);
			setThreeButton.setVisibility(View.INVISIBLE);
		} else {
			setTwoButton.setVisibility(View.INVISIBLE);
			setThreeButton.setVisibility(View.INVISIBLE);
		}
		// Marks configuration one as selected in blue with an underline; the other two get the
		// gray style.
		setOneButton.setTextColor(getResources().getColor(R.color.captial_stock_blue));
		setOneButton.setBackgroundResource(R.drawable.blue_frame_bottom_line_shape);
		setTwoButton.setTextColor(getResources().getColor(R.color.captial_stock_gray));
		setTwoButton.setBackgroundResource(R.color.captial_analysis_bg);
		setThreeButton.setTextColor(getResources().getColor(R.color.captial_stock_gray));
		setThreeButton.setBackgroundResource(R.color.captial_analysis_bg);
		positionAdapter = new PositionAdapter(getContext());
		scaleAdapter = new ScaleAdapter(getContext());
		posListView.setAdapter(positionAdapter);
		transferListView.setAdapter(scaleAdapter);
		// Adapters receive the fragment's own list objects, so items added in handleResponse show
		// up on the next notifyDataSetChanged.
		positionAdapter.setPositions(positions);
		positionAdapter.notifyDataSetChanged();
		scaleAdapter.setScales(scales);
		scaleAdapter.notifyDataSetChanged();

		header.setup(getActivity(), this);
		// calcTotals must run before refreshSummary, which reads baseValue and totalValue.
		calcTotals();
		refreshSummary();

		showFirstTimeTip();

		// 开始向服务器请求数据
		priceThread = new PriceHeartThread();
		// A new thread object is assigned every time, but it is started only while no loop is
		// marked running. threadIdle then goes false so the loop keeps going until onDestroy.
		if (threadIdle) {
			priceThread.start();
			threadIdle = false;
		}
	}

	private void showFirstTimeTip() {   //首次显示提示弹框
		// The "isfirst" flag defaults to true, so the dialog shows once per app data. The flag is
		// written right after showing, whether or not the user confirms, and commit writes it
		// synchronously.
		SharedPreferences prefs = getActivity().getSharedPreferences("Investportfolio", Context.MODE_PRIVATE);
		if (prefs.getBoolean("isfirst", true)) {
			ConfirmDialog confirmDialog = new ConfirmDialog();
			String msg = "数据将从你的持仓中导入，生成投资组合，投资组合与实盘仓位无关，单个组合最多添加 10 只个股。";
			confirmDialog.setContentText(msg);

			confirmDialog.setConfirmButton("嗯，我知道了", null);
			confirmDialog.setCancelable(false);
			confirmDialog.showIn(getActivity());
			prefs.edit().putBoolean("isfirst", false).commit();
		}
	}

	/**
	 * All five buttons go to onClick, which branches on the view id.
	 */
	private void bindClickListeners() {
		setOneButton.setOnClickListener(this);
		setTwoButton.setOnClickListener(this);
		setThreeButton.setOnClickListener(this);
		changePosButton.setOnClickListener(this);
		changePosHistoryButton.setOnClickListener(this);
	}

	//对持仓组合调仓记录加以规定和修整
	private void sortAndTrim() {
		// Needs positions and scales to be non-empty parallel lists of equal size; otherwise
		// neither sorting nor trimming happens.
		if (positions.size() == 0 || scales.size() == 0 || positions.size() != scales.size()) {
			return;
		}

		// Swap sort into ascending position ratio, swapping scales in step to keep the pairing.
		// Example: ratios 0.3, 0.1, 0.2 become 0.1, 0.3, 0.2 after i = 0 and 0.1, 0.2, 0.3 after i
		// = 1.
		for (int i = 0; i < positions.size(); i++) {
			for (int j = i; j < positions.size(); j++) {
				if (Functions.subtract(positions.get(i).getPositionRatio(), positions.get(j).getPositionRatio()).floatValue() > 0) {
					PositionDetail posTemp = positions.get(i);
					positions.set(i, positions.get(j));
					positions.set(j, posTemp);

					PositionRecord scaleTemp = scales.get(i);
					scales.set(i, scales.get(j));
					scales.set(j, scaleTemp);
				}
			}
		}

		// Drops entries from the end, keeping the first ten after the sort.
		while (positions.size() > 10) {
			positions.remove(positions.size() - 1);
		}

		while (scales.size() > 10) {
			scales.remove(scales.size() - 1);
		}
	}

	/**
	 * Profit is the sum of (now price − cost price) × volume. Example: now 12, cost 10, volume 100
	 * gives 200; with baseValue 40000 the rate is 0.0050, shown as 0.5%.
	 */
	private void refreshSummary() {
		if (settingKey.equals("1")) {
			settingNameText.setText("配置一");
		} else if (settingKey.equals("2")) {
			settingNameText.setText("配置二");
		} else {
			settingNameText.setText("配置三");
		}
		// Both totals are needed because the rate divides by baseValue; either being null shows
		// "--".
		if (positions == null || positions.size() == 0 || baseValue == null || totalValue == null) {

			settingProfitText.setText("--");
			settingRateText.setText("--");
		} else {
			// 计算配置收益额和收益率
			String money = "0";
			for (int i = 0; i < positions.size(); i++) {
				String diff = Functions.subtract(positions.get(i).getNowPrice(), positions.get(i).getCostPrice()).toString();

				String temp = Functions.multiply(diff, positions.get(i).getVolume()).toString();
				money = Functions.add(money, temp).toString();
			}
			// The cast truncates toward zero, so 199.9 is shown as 199 and −0.5 as 0.
			int moneyForInt = (int) (new BigDecimal(money).floatValue());
			settingProfitText.setText(moneyForInt + "");
			settingRateText.setText(percentFormat.format(Functions.divide(money, baseValue, 4).floatValue()));
		}
	}

	//请求持仓
	private void requestHoldings(boolean toDialog) {
		// The action code depends on TradeUtils.tradeType. Fields are sent empty, so no filter
		// is applied.
		String action = TradeUtils.tradeType == 1 ? "12130" : "11146";
		// toDialog is only passed on to sendRequest. The summary branch calls this with true when
		// configuration 1 has neither positions nor history.
		TradePacket tp = TradeUtils.createPacket(action);
		tp.putField("1019", "");
		tp.putField("1036", "");
		tp.putField("1206", "");
		tp.putField("1277", "");
		CryptoPacket[] rp = new CryptoPacket[] { new CryptoPacket(tp.getData()) };
		holdingsQuery = new TradeRequest(rp);
		// Registered before sending so the reply is routed to handleResponse.
		registRequestListener(holdingsQuery);
		sendRequest(holdingsQuery, toDialog);
	}

	/**
	 * Sends protocol 2955 listing the code of every position in list order; price replies are
	 * later matched back to positions by that same index. It is also called from PriceHeartThread,
	 * off the UI thread.
	 */
	public void requestCostPrices() { //持仓实时价格请求
		// With no positions nothing is sent, and costQuery keeps its previous object and tag.
		if (positions == null || positions.size() == 0) {
			return;
		}
		Vector<String> codes = new Vector<String>();
		for (PositionDetail p : positions) {
			String code = p.getCode();
			codes.add(code);
		}
		PacketWriter writer = new PacketWriter(2955);
		writer.writeInt(107);
		writer.writeInt(0);
		writer.writeStringVector(codes);
		costQuery = new BatchRequest(writer);
		// The tag lets handleResponse discard a reply that arrives after the user has switched
		// configuration.
		costQuery.setTag(settingKey);
		registRequestListener(costQuery);
		sendRequest(costQuery, false);
	}

	/**
	 * The tapped header child carries an Integer tag: 0 finishes the activity and 3 clears all
	 * PortfolioDb data; any other tag is ignored. The tap is reported as handled.
	 */
	@Override
	public boolean OnChildClick(View v) {
		int resId = (Integer) v.getTag();
		switch (resId) {
		case 0:
			getActivity().finish();
			break;
		case 3:
			PortfolioDb.getInstance().clearAll();
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * BLACK and WHITE are forwarded to the header only once it exists; it is null until bindViews
	 * has run.
	 */
	@Override
	public void changeLookFace(LookFace face) {
		super.changeLookFace(face);
		if (face != null) {
			switch (face) {
			case BLACK:
				if (header != null) {
					header.changeLookFace(face);
				}
				break;
			case WHITE:
				if (header != null) {
					header.changeLookFace(face);
				}
				break;
			}
		}
	}

	/**
	 * Sets the title and right-hand text, and makes this fragment the header's listener so taps
	 * reach OnChildClick.
	 */
	@Override
	public void createTitleObj(Context context, DzhHeader.TitleConfig config) {
		config.style = 16424;
		config.rightText = "报告";
		config.title = "投资组合";
		config.listener = this;
	}

	@Override
	public void getTitle(DzhHeader arg0) {
	}

	/**
	 * The action code depends on TradeUtils.tradeType. The tag carries isAfterChange: when true,
	 * the reply clicks the change-position button again once capital is known. This is also called
	 * from PriceHeartThread.
	 */
	public void requestSummary(boolean isAfterChange) { //资产信息请求
		String query = TradeUtils.tradeType == 1 ? "12132" : "11104";
		TradePacket tp = TradeUtils.createPacket(query);
		tp.putField("1028", "0");
		tp.putField("1234", "0");
		CryptoPacket[] rp = new CryptoPacket[] { new CryptoPacket(tp.getData()) };
		summaryQuery = new TradeRequest(rp);
		summaryQuery.setTag(isAfterChange);
		registRequestListener(summaryQuery);
		sendRequest(summaryQuery, false);
	}

	/**
	 * Dispatches replies. TradeResponse2 replies go to the holdings or summary branch, matched by
	 * request identity; ResponsePacket replies with protocol 2955 are price updates.
	 */
	@Override
	public void handleResponse(NetRequest request, NetResponse response) {
		if (getActivity() == null || getActivity().isFinishing() || !isAdded()) { // Fragment未加载完毕
			return;
		}
		super.handleResponse(request, response);
		if (response instanceof TradeResponse2) {
			CryptoPacket tpack = ((TradeResponse2) response).getTradePack();
			// Nothing is parsed unless the connection check passes.
			if (CryptoPacket.checkConnected(tpack, getActivity())) {
				if (request == holdingsQuery) {
					TradePacket tp = TradePacket.parse(tpack.getPayload());
					if (!tp.isSuccess()) {
						return;
					}
					// The holdings import only ever seeds configuration 1.
					if (!settingKey.equals("1")) {
						return;
					}
					if (capital == null) {
						return;
					} else {
						// The empty check comes first through short-circuit evaluation, because
						// new BigDecimal("") would throw.
						if (capital.equals("") || new BigDecimal(capital).floatValue() == 0) {
							return;
						}
					}
					int count = tp.getRowCount();
					// With no rows nothing is stored; the lists are only redrawn and scrolled to
					// the top.
					if (count == 0) {
						positionAdapter.notifyDataSetChanged();
						scaleAdapter.notifyDataSetChanged();

						scrollView.fullScroll(ScrollView.FOCUS_UP);
						return;
					}

					// One timestamp, taken once before the loop, is shared by every record of this
					// import.
					SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日HH:mm:ss");
					String nowDate = format.format(new Date(System.currentTimeMillis()));
					for (int i = 0; i < count; i++) {
						String code = Functions.nonNull(tp.getString(i, "1036")); // 股票代码
						String name = Functions.nonNull(tp.getString(i, "1037")); // 股票名称
						String market = Functions.nonNull(tp.getString(i, "1021")); // 市场代码
						String price = Functions.nonNull(tp.getString(i, "1060"));
						Functions.nonNull(tp.getString(i, "1064"));
						String marketValue = Functions.nonNull(tp.getString(i, "1181"));
						String quantity = Functions.nonNull(tp.getString(i, "1062"));
						String ratio = Functions.divide(Functions.multiply(marketValue, price).toString(), capital, 4).toString();

						// Rows with zero price or zero quantity are skipped before anything is
						// added.
						if (new BigDecimal(price).floatValue() == 0 || new BigDecimal(quantity).floatValue() == 0) {
							continue;
						}
						String costPrice = Functions.divide(Functions.subtract(marketValue, quantity).toString(), quantity, 4).toString();
						PositionDetail position = new PositionDetail(Functions.combineCode(code, market), quantity, name, price,
								ratio, marketValue, costPrice);
						// Appends to the same lists the adapters hold.
						positions.add(position);

						PositionRecord scaleRecord = new PositionRecord(Functions.combineCode(code, market), name, nowDate, ratio,
								"0", marketValue);
						scales.add(scaleRecord);
					}

					// Sorting and trimming happen before saving, so only the kept entries reach
					// the database.
					sortAndTrim();

					// 记录组合到数据库
					for (int i = positions.size() - 1; i >= 0; i--) {
						PortfolioDb.getInstance().saveSetting(groupCode, "1", positions.get(i).getCode(), positions.get(i).getName(),
								positions.get(i).getVolume(), positions.get(i).getCostPrice(), positions.get(i).getPositionRatio(),
								positions.get(i).getNowPrice());
					}

					for (int i = scales.size() - 1; i >= 0; i--) {
						PortfolioDb.getInstance().insertHistory(groupCode, "1", scales.get(i).getStockCode(), scales.get(i).getStockName(), "0",
								scales.get(i).getDate(), scales.get(i).getCostPrice(), nowDate);
					}
					// Recomputes totals from the imported data, then requests live prices for the
					// newly stored codes.
					calcTotals();
					refreshSummary();
					requestCostPrices();
					positionAdapter.notifyDataSetChanged();
					scaleAdapter.notifyDataSetChanged();
					scrollView.fullScroll(ScrollView.FOCUS_UP);
				} else if (request == summaryQuery) {

					// Follow-up requests are sent before the success check, so a failed summary
					// still triggers a price or holdings request. Resetting positionTicks stops
					// the heartbeat from sending another price request right after this one.
					TradePacket tp = TradePacket.parse(tpack.getPayload());
					if (settingKey.equals("1")) {
						if (positions == null || positions.size() == 0) {
							if (scales == null || scales.size() == 0) {
								//持仓
								requestHoldings(true);
							} else {
								// 请求最新的市值
								priceThread.positionTicks = 0;
								requestCostPrices();
							}
						} else {
							priceThread.positionTicks = 0;
							requestCostPrices();
						}
					} else {
						priceThread.positionTicks = 0;
						requestCostPrices();
					}

					positionAdapter.notifyDataSetChanged();
					scaleAdapter.notifyDataSetChanged();
					// On failure capital and the account texts keep their previous values.
					if (!tp.isSuccess()) {
						return;
					}
					int count = tp.getRowCount();
					if (count > 0) {

						// Uses the first row whose "1415" field equals "1"; if none matches, row 0
						// is used.
						int index = 0;
						for (int i = 0; i < count; i++) {
							String result = tp.getString(i, "1415");
							if (result != null && result.equals("1")) {
								index = i;
								break;
							}
						}
						// 记录账户总资金
						capital = tp.getString(index, "1087");
						capital = Functions.nonNull(capital);
						marketValue = tp.getString(index, "1064");
						marketValue = Functions.nonNull(marketValue);

						// An empty or zero capital shows "--" instead of dividing by it.
						if (capital.equals("") || new BigDecimal(capital).floatValue() == 0) {
							accountRateText.setText("--");
						} else {
							float rate = Functions.divide(marketValue, capital, 4).floatValue();
							accountRateText.setText(percentFormat.format(rate));
						}
						accountProfitText.setText(marketValue);
					}
					// When the summary was requested from the change-position button, the click is
					// replayed now that capital has been set.
					boolean flag = (Boolean) summaryQuery.getTag();
					if (flag) {
						changePosButton.performClick();
					}

				} else {
					return;
				}
			}
		} else if (response instanceof ResponsePacket) {
			ResponsePacket.Payload pl = ((ResponsePacket) response).getPayload();
			// A reply without a payload is ignored.
			if (pl == null) {
				return;
			}
			byte[] data = pl.data;
			if (pl.protocol == 2955 && data != null) {
				// Example: a request sent under "1" is ignored if the user has since tapped
				// configuration two and settingKey is "2".
				String setKey = (String) costQuery.getTag();
				if (!setKey.equals(settingKey)) {
					// 不响应不当请求
					return;
				}
				if (paused) {
					/*
					 * 该界面停止加载直接返回
					 */
					return;
				}
				// Four shorts lead the data; only the last, the row count, is used. Each ignored
				// read still has to happen to keep the reader aligned with the layout.
				PacketReader reader = new PacketReader(data);
				reader.readShort();
				reader.readShort();
				reader.readShort();
				int count = reader.readShort();

				for (int i = 0; i < count; i++) {
					String code = reader.readString();
					String market = reader.readString();
					// Per row: two strings, two bytes (the first is the price's decimal count),
					// then six ints of which only the third, the price, is used.
					int priceDecimal = reader.readByte();
					reader.readByte();
					reader.readInt();
					reader.readInt();
					int nowPrice = reader.readInt(); // 现价
					reader.readInt();
					reader.readInt();
					reader.readInt();

					// Row i is applied to positions[i] only when that code contains the returned
					// code, so rows are expected in the order the codes were sent. A zero price
					// leaves the earlier values.
					if (positions.get(i).getCode().contains(code)) {
						if (nowPrice == 0) {
							continue;
						}
						positions.get(i).setName(market);

						// PortfolioPortfolioUtil.formatAmount turns the integer price and its
						// decimal count into a string.
						String profit = PortfolioUtil.formatAmount(nowPrice, priceDecimal);
						positions.get(i).setNowPrice(profit);

						String newCostPrice = Functions.subtract(profit, positions.get(i).getCostPrice()).toString();

						// Profit rate is (now − cost) / cost to four decimals. Example: now 11,
						// cost 10 gives 0.1000, shown as 10%.
						String ratio = Functions.divide(newCostPrice, positions.get(i).getCostPrice(), 4).toString();
						positions.get(i).setProfitRate(ratio);
					}
				}
				reader.close();

				// Adds up volume × now price over all positions, including rows that were not
				// updated.
				String totalProfit = "0";
				for (int i = 0; i < positions.size(); i++) {
					String profit = Functions.multiply(positions.get(i).getVolume(), positions.get(i).getNowPrice()).toString();
					totalProfit = Functions.add(profit, totalProfit).toString();
				}
				// Example: totalValue 20000 with holdings now worth 11000 and 10000 gives
				// baseValue 41000; the first ratio becomes 11000 / 41000, about 0.2683.
				baseValue = Functions.add(totalValue, totalProfit).toString();
				for (int i = 0; i < positions.size(); i++) {
					// 按最新总资产重算仓位占比
					String profit = Functions.multiply(positions.get(i).getVolume(), positions.get(i).getNowPrice()).toString();
					positions.get(i).setPositionRatio(Functions.divide(profit, baseValue, 4).toString());

					// 更新数据库信息
					PortfolioDb.getInstance().saveSetting(groupCode, settingKey, positions.get(i).getCode(), positions.get(i).getName(),
							positions.get(i).getVolume(), positions.get(i).getCostPrice(), positions.get(i).getPositionRatio(),
							positions.get(i).getNowPrice());
				}
				// Only the holdings list and summary are redrawn; the rebalancing records are
				// unchanged by price replies.
				positionAdapter.notifyDataSetChanged();
				refreshSummary();
			}
		}
	}

	/**
	 * Handles resultCode 2, then re-reads the histories of configurations 2 and 3 to reset button
	 * visibility in the same way as setupViews.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 2) {
			ArrayList<PositionRecord> setTwoPos = PortfolioDb.getInstance().loadHistory(groupCode, "2");
			ArrayList<PositionRecord> setThreePos = PortfolioDb.getInstance().loadHistory(groupCode, "3");
			if (setThreePos != null && setThreePos.size() > 0) {
				setTwoButton.setVisibility(View.VISIBLE);
				setThreeButton.setVisibility(View.VISIBLE);
			} else if (setTwoPos != null && setTwoPos.size() > 0) {
				setTwoButton.setVisibility(View.VISIBLE);
				setThreeButton.setVisibility(View.INVISIBLE);
			} else {
				setTwoButton.setVisibility(View.INVISIBLE);
				setThreeButton.setVisibility(View.INVISIBLE);
			}
			Bundle bundle = data.getExtras();
			if (bundle == null) {
				return;
			}
			String setKey = bundle.getString("seting_key");
			// Cleared so the onClick branch for the target button does not return early as
			// "already selected", and instead reloads its lists from the database.
			settingKey = "";

			// Falls back to configuration one when the requested key's button is not visible.
			if (setKey.equals("2") && setTwoButton.getVisibility() == View.VISIBLE) {
				setTwoButton.performClick();
			} else if (setKey.equals("3") && setThreeButton.getVisibility() == View.VISIBLE) {
				setThreeButton.performClick();
			} else {
				setOneButton.performClick();
			}
		}
	}

	/**
	 * The three configuration branches each restyle the buttons, reload positions and history for
	 * that key, rebind the adapters, recompute the totals and summary, and request prices.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.setOne) {
			// Tapping the configuration that is already shown does nothing.
			if (settingKey.equals("1")) {
				return;
			}
			settingKey = "1";
			setOneButton.setTextColor(getResources().getColor(R.color.captial_stock_blue));
			setOneButton.setBackgroundResource(R.drawable.blue_frame_bottom_line_shape);
			setTwoButton.setTextColor(getResources().getColor(R.color.captial_stock_gray));
			setTwoButton.setBackgroundResource(R.color.captial_analysis_bg);
			setThreeButton.setTextColor(getResources().getColor(R.color.captial_stock_gray));
			setThreeButton.setBackgroundResource(R.color.captial_analysis_bg);
			positions = PortfolioDb.getInstance().loadSettings(groupCode, "1");
			scales = PortfolioDb.getInstance().loadHistory(groupCode, "1");

			positionAdapter.setPositions(positions);
			positionAdapter.notifyDataSetChanged();
			scaleAdapter.setScales(scales);
			scaleAdapter.notifyDataSetChanged();

			scrollView.fullScroll(ScrollView.FOCUS_UP);
			calcTotals();
			refreshSummary();
			requestCostPrices();
			// Resetting the tick makes the heartbeat wait a full cycle after the price request
			// just sent.
			priceThread.positionTicks = 0;
		} else if (id == R.id.setTwo) { // 配置二
			if (settingKey.equals("2")) {
				return;
			}
			settingKey = "2";
			setOneButton.setTextColor(getResources().getColor(R.color.captial_stock_gray));
			setOneButton.setBackgroundResource(R.color.captial_analysis_bg);
			setTwoButton.setTextColor(getResources().getColor(R.color.captial_stock_blue));
			setTwoButton.setBackgroundResource(R.drawable.blue_frame_bottom_line_shape);
			setThreeButton.setTextColor(getResources().getColor(R.color.captial_stock_gray));
			setThreeButton.setBackgroundResource(R.color.captial_analysis_bg);

			positions = PortfolioDb.getInstance().loadSettings(groupCode, "2");
			scales = PortfolioDb.getInstance().loadHistory(groupCode, "2");

			positionAdapter.setPositions(positions);
			positionAdapter.notifyDataSetChanged();
			scaleAdapter.setScales(scales);
			scaleAdapter.notifyDataSetChanged();

			scrollView.fullScroll(ScrollView.FOCUS_UP);
			calcTotals();
			refreshSummary();
			requestCostPrices();
			priceThread.positionTicks = 0;
		} else if (id == R.id.setThree) { // 配置三
			if (settingKey.equals("3")) {
				return;
			}
			settingKey = "3";
			setOneButton.setTextColor(getResources().getColor(R.color.captial_stock_gray));
			setOneButton.setBackgroundResource(R.color.captial_analysis_bg);
			setTwoButton.setTextColor(getResources().getColor(R.color.captial_stock_gray));
			setTwoButton.setBackgroundResource(R.color.captial_analysis_bg);
			setThreeButton.setTextColor(getResources().getColor(R.color.captial_stock_blue));
			setThreeButton.setBackgroundResource(R.drawable.blue_frame_bottom_line_shape);

			positions = PortfolioDb.getInstance().loadSettings(groupCode, "3");
			scales = PortfolioDb.getInstance().loadHistory(groupCode, "3");

			positionAdapter.setPositions(positions);
			positionAdapter.notifyDataSetChanged();
			scaleAdapter.setScales(scales);
			scaleAdapter.notifyDataSetChanged();

			scrollView.fullScroll(ScrollView.FOCUS_UP);
			calcTotals();
			refreshSummary();
			requestCostPrices();
			priceThread.positionTicks = 0;
		} else if (id == R.id.changePos) {
			// The summary is requested with isAfterChange true, and its reply clicks this button
			// again.
			if (capital == null) { // 如果没有查到总资金，则重新请求一次。
				requestSummary(true);
				return;
			} else {
				// A zero capital shows a dialog and does not navigate, because the change-position
				// screen is given this capital.
				if (capital.equals("") || new BigDecimal(capital).floatValue() == 0) {
					ConfirmDialog confirmDialog = new ConfirmDialog();
					confirmDialog.setContentText("为了数据的准确性，组合配置采用的是实盘的总资金，当前数额为零，故无法进行股票买卖。");

					confirmDialog.setConfirmButton("嗯，我知道了", null);
					confirmDialog.setCancelable(false);
					confirmDialog.showIn(getActivity());
					return;
				}
			}
			Intent intent = new Intent();
			intent.setClass(getActivity(), ChangePosScreen.class);
			Bundle bundle = new Bundle();
			bundle.putString("seting_key", settingKey);
			bundle.putString("captial_key", capital);
			intent.putExtras(bundle);
			// Request code 2; onActivityResult reacts only when the result code is also 2.
			startActivityForResult(intent, 2);
		} else if (id == R.id.changePosHistory) {
			// The history screen only needs the selected key and returns no result.
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("seting_key", settingKey);
			intent.setClass(getActivity(), ChangePosHisScreen.class);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

	/**
	 * Order matters: the views must be bound before listeners are attached and before setupViews
	 * fills them; the summary request follows once the adapters exist.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		rootView = inflater.inflate(R.layout.invest_group_fragment, container, false);

		bindViews();
		bindClickListeners();
		setupViews();

		requestSummary(false);

		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The heartbeat loop ends at its next check, within one 500 ms sleep.
		threadIdle = true;
		priceThread = null;
	}

	/**
	 * The summary is sent right away, so both ticks are reset to wait a full cycle. priceThread
	 * was created in setupViews during onCreateView, which runs before onResume.
	 */
	@Override
	public void onResume() {
		super.onResume();
		requestSummary(false);
		paused = false;
		priceThread.positionTicks = 0;
		priceThread.accountTicks = 0;
	}

	@Override
	public void onStop() {
		super.onStop();
		// The thread keeps looping but stops counting, and price replies are ignored until
		// onResume.
		paused = true;
	}

	/**
	 * Wakes every 500 ms. Each counter fires at 30 ticks, so a request goes out about every 15
	 * seconds, and the counters are reset from the UI thread after manual requests.
	 */
	class PriceHeartThread extends Thread {
		public int positionTicks = 0;
		public int accountTicks = 0;

		@Override
		public void run() {
			Thread.currentThread().setName("PriceheartThread");
			// Stops only when threadIdle becomes true; pausing just skips the counting.
			while (!threadIdle) {
				if (!paused) {
					if (positionTicks >= 30) {
						requestCostPrices();
						positionTicks = 0;
					}
					if (accountTicks >= 30) {
						requestSummary(false);
						accountTicks = 0;
					}

					positionTicks++;
					accountTicks++;
				}
				// An interrupt is swallowed; the loop goes on until threadIdle is true.
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
				}
			}
		}
	}

	/**
	 * 持仓列表
	 *
	 */
	class PositionAdapter extends BaseAdapter {
		/**
		 * Replaced by setPositions with the fragment's list, which is then shared rather than
		 * copied.
		 */
		private ArrayList<PositionDetail> positions = new ArrayList<PositionDetail>();
		private LayoutInflater inflater;
		private NumberFormat percentFormat;

		public PositionAdapter(Context ctx) {
			inflater = LayoutInflater.from(ctx);

			percentFormat = NumberFormat.getPercentInstance();
			percentFormat.setMaximumFractionDigits(2);
		}

		public void setPositions(ArrayList<PositionDetail> positions) {
			this.positions = positions;
		}

		@Override
		public int getCount() {
			return positions.size();
		}

		@Override
		public Object getItem(int position) {
			return positions.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses the recycled view's holder, but still looks up each child view on every call.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			PositionHolder holder;
			View view = convertView;
			if (view == null) {
				holder = new PositionHolder();
				view = inflater.inflate(R.layout.investgroup_item2, null);
				view.setTag(holder);
			} else {
				holder = (PositionHolder) view.getTag();
			}

			holder.nameView = (TextView) view.findViewById(R.id.stockName);
			holder.codeView = (TextView) view.findViewById(R.id.stockCode);
			holder.costView = (TextView) view.findViewById(R.id.costPrice);
			holder.priceView = (TextView) view.findViewById(R.id.newPrice);
			holder.profitView = (TextView) view.findViewById(R.id.profitLoss);
			holder.posView = (TextView) view.findViewById(R.id.pos);

			holder.nameView.setText(Functions.nonNull(positions.get(position).getName()));
			holder.codeView.setText(Functions.nonNull(positions.get(position).getCode()));
			holder.costView.setText(Functions.nonNull(positions.get(position).getCostPrice()));
			holder.priceView.setText(Functions.nonNull(positions.get(position).getNowPrice()));
			// The profit rate is formatted only when present. Example: "0.1" is shown as 10%.
			if (!Functions.nonNull(positions.get(position).getProfitRate()).equals("")) {
				holder.profitView.setText(percentFormat.format(new BigDecimal(Functions.nonNull(positions.get(position).getProfitRate())
						.toString())));
			}
			// Position ratio as a percent; a ratio of 0.2683 is shown as 26.83%.
			holder.posView.setText(percentFormat.format(new BigDecimal(Functions.nonNull(positions.get(position).getPositionRatio())
					.toString())));

			// Colour follows the sign of the profit rate through profitColor.
			if (positions.get(position).getProfitRate() != null && !positions.get(position).getProfitRate().equals("")) {
				holder.profitView.setTextColor(profitColor(positions.get(position).getProfitRate()));
			}
			return view;
		}

		class PositionHolder {
			TextView nameView; // 名称
			TextView codeView; // 代码
			TextView costView; // 成本价
			TextView priceView;// 现价
			TextView profitView; // 浮动盈亏
			TextView posView; // 仓位
		}
	}

	/**
	 * 调仓记录
	 *
	 */
	class ScaleAdapter extends BaseAdapter {
		/**
		 * setScales replaces this with the caller's list, sorted in place.
		 */
		private ArrayList<PositionRecord> scales = new ArrayList<PositionRecord>();
		private LayoutInflater inflater;
		private NumberFormat percentFormat;

		public ScaleAdapter(Context ctx) {
			inflater = LayoutInflater.from(ctx);

			percentFormat = NumberFormat.getPercentInstance();
			percentFormat.setMaximumFractionDigits(2);
		}

		/**
		 * The sort reorders the caller's list too, since it is the same object. Entries of the
		 * previously held list are counted by each change of getCurrentPrice; entries from the
		 * 21st distinct value onward are deleted from the database. On the first call the held
		 * list is empty, so nothing is deleted.
		 */
		public void setScales(ArrayList<PositionRecord> scales) {
			Collections.sort(scales, PortfolioUtil.TIME_COMPARATOR);
			ArrayList<PositionRecord> tempScales = (ArrayList<PositionRecord>) this.scales.clone();
			String timeStr = "";
			int count = 0;
			for (int i = 0; i < tempScales.size(); i++) {
				if (!tempScales.get(i).getCurrentPrice().equals(timeStr)) { // 时间不一样的
					timeStr = tempScales.get(i).getCurrentPrice();
					count++;
				}
				if (count > 20) {
					// 只记录最近20次调仓信息
					PortfolioDb.getInstance().deleteHistory(groupCode, settingKey, tempScales.get(i).getStockCode(), tempScales.get(i).getCurrentPrice());
				}
			}
			this.scales = scales;
		}

		@Override
		public int getCount() {
			// At most two records are shown, the first two after the time sort.
			return Math.min(scales.size(), 2);
		}

		@Override
		public Object getItem(int position) {
			return scales.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ScaleHolder holder;
			View view = convertView;
			if (view == null) {
				holder = new ScaleHolder();
				view = inflater.inflate(R.layout.investgroup_item1, null);
				view.setTag(holder);
			} else {
				holder = (ScaleHolder) view.getTag();
			}

			holder.iconView = (ImageView) view.findViewById(R.id.image);
			holder.nameView = (TextView) view.findViewById(R.id.stockName);
			holder.codeView = (TextView) view.findViewById(R.id.stockCode);
			holder.oldScaleView = (TextView) view.findViewById(R.id.oldScale);
			holder.nowScaleView = (TextView) view.findViewById(R.id.nowScale);

			holder.nameView.setText(scales.get(position).getStockName());
			holder.codeView.setText(scales.get(position).getStockCode());
			// getQuantity is shown as the old ratio and getDate as the new one. Example: 0.1 to
			// 0.15 is shown as 10% and 15% with the buy icon.
			holder.oldScaleView.setText(percentFormat.format(new BigDecimal(scales.get(position).getQuantity()).floatValue()));
			holder.nowScaleView.setText(percentFormat.format(new BigDecimal(scales.get(position).getDate()).floatValue()));
			// A new ratio equal to the old one also gets the buy icon.
			if (Functions.subtract(scales.get(position).getDate(), scales.get(position).getQuantity()).floatValue() >= 0) {
				holder.iconView.setImageResource(R.drawable.icon_buy);
			} else {
				holder.iconView.setImageResource(R.drawable.icon_sell);
			}
			return view;
		}

		class ScaleHolder {
			ImageView iconView; // 图标
			TextView nameView; // 名称
			TextView codeView; // 代码
			TextView oldScaleView; // 原仓位
			TextView nowScaleView; // 最新仓位
		}
	}

	/**
	 * Subtracting "0" turns the string into a number. Positive values are red, zero is gray and
	 * negative values are blue.
	 */
	private int profitColor(String s) {
		float number = Functions.subtract(s, "0").floatValue();

		if (number > 0) {
			return getResources().getColor(R.color.single_stock_diagosis_red);
		} else if (number == 0) {
			return getResources().getColor(R.color.captial_stock_gray);
		} else {
			return getResources().getColor(R.color.single_stock_diagosis_blue);
		}
	}
}
