/*
 * Shows a risk control summary for a trading account: total assets and a yield figure, three
 * read-only sliders for loss, profit and position limits, and a sorted list of holdings. init lays
 * out the views, wires the listeners, prepares the list and shows a one-time intro dialog, then
 * sends the account request. Responses arrive in handleResponse, where each reply starts the next
 * step: the account reply sends the holdings list request, and the list reply sends the quote
 * request, whose values set the sliders. rows and rowColors are parallel vectors shared by the
 * response handler, the adapter and the item click handler, indexed by the same position.
 */
package com.android.dazhihui.ui.delegate.newtrade.riskcontrol;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.Functions;

import java.text.DecimalFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

public class RiskControlScreen extends DelegateBaseActivity implements DzhHeader.ChildClickListener, DzhHeader.TitleListener {
	private DzhHeader header;
	private SeekBar lossSeekBar, profitSeekBar, posSeekBar;
	private TextView lossPercentView, profitPercentView, posPercentView;

	private ListView listView;
	private RiskControlAdapter adapter;

	/**
	 * Each row holds nine strings. Indices 0 to 5 come from the fieldCodes entries in order, 6 and
	 * 7 are left empty, and 8 holds the market code built from fields 1036 and 1021.
	 */
	private Vector<String[]> rows;
	/**
	 * Holds the text color for the row at the same index in rows. It is filled only after sorting,
	 * so the two vectors stay aligned.
	 */
	private Vector<Integer> rowColors;
	
	private int rowCount;
	private int unusedCount;

	/**
	 * Field codes read for each row into cells 0 to 5; the "1320" value gets a "%" suffix when
	 * present.
	 */
	private String[] fieldCodes = new String[] { "1037", "1065", "1064", "1320", "1062", "1181" };
    private TradeRequest listRequest = null;
	private TradeRequest quoteRequest = null;
    private TradeRequest promptRequest = null;
	private TradeRequest accountRequest = null;
	private TextView accountNumView;
	private TextView accountUnitView;
	private TextView yieldView;

	@Override
	protected void init(Bundle icicle) {
		super.init(icicle);
		setContentView(R.layout.riskcontrol_main_layout);
		findViews();
		initListeners();		
		initData();
		// Starts the request chain. If the user is not logged in, nothing is sent and the list and
		// sliders stay empty.
		requestAccountInfo();
	}
	
	private void initListeners() {
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 名字
				String name = rows.get(position)[0];
				// 股票代码
				String code = rows.get(position)[8];
				// 成本价
				String costPrice = rows.get(position)[4];
				// 盈亏
				String profitAndLoss = rows.get(position)[3];
				// Cells 0, 8, 4 and 3 are passed to StopLossAndLimit under the keys name, code,
				// costPrice and profitAndLoss.
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("name", name);
				bundle.putString("code", code);
				bundle.putString("costPrice", costPrice);
				bundle.putString("profitAndLoss", profitAndLoss);
				intent.setClass(RiskControlScreen.this, StopLossAndLimit.class);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		// The three sliders are for display only. They are disabled here and move only when the
		// quote response sets their progress, and each listener mirrors that value as a percent,
		// so progress 35 shows "35%".
		lossSeekBar.setEnabled(false);
		lossSeekBar
				.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar, int progress,
							boolean fromUser) {
						lossPercentView.setText(progress + "%");
					}
				});
		profitSeekBar.setEnabled(false);
		profitSeekBar
				.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar, int progress,
							boolean fromUser) {
						profitPercentView.setText(progress + "%");
					}
				});

		posSeekBar.setEnabled(false);
		posSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				posPercentView.setText(progress + "%");
			}
		});
	}

	private void requestQuotes() {
		String encoded = "";
		// The packet is wrapped in a CryptoPacket and sent with the silent flag false; its reply
		// is handled in the quoteRequest branch of handleResponse.
		TradePacket tradepack = TradePacket.fromString(encoded);
		CryptoPacket pack = new CryptoPacket(tradepack.getBytes());
		quoteRequest = new TradeRequest(new CryptoPacket[] { pack });
		registRequestListener(quoteRequest);
		sendRequest(quoteRequest, false);
	}

	private void findViews() {
		header = (DzhHeader) findViewById(R.id.main_header);
		lossSeekBar = (SeekBar) findViewById(R.id.lossSeekBar);
		profitSeekBar = (SeekBar) findViewById(R.id.profitSeekBar);
		posSeekBar = (SeekBar) findViewById(R.id.posSeekbar);

		lossPercentView = (TextView) findViewById(R.id.lossEndPercent);
		profitPercentView = (TextView) findViewById(R.id.profitEndPercent);
		posPercentView = (TextView) findViewById(R.id.posEndPercent);
		listView = (ListView) findViewById(R.id.xc_listView);
		
		accountNumView = (TextView) findViewById(R.id.accountNum);
		accountUnitView = (TextView) findViewById(R.id.accountUnit);
		yieldView = (TextView) findViewById(R.id.yieldNum);

	}

	@Override
	public boolean OnChildClick(View v) {
		int type = (Integer) v.getTag();
		
		// Tag 0 closes the screen and tag 3 opens MsgRemindScreen; every tag returns true.
		if (type == 0) {
			finish();
			return true;
		} else if (type == 3) {
			startActivity(MsgRemindScreen.class);
			return true;
		}
		return true;
	}

	@Override
	protected void changeLookFace(LookFace skin) {
		super.changeLookFace(skin);
		if (skin != null) {
			switch (skin) {
			case WHITE:
				if (header != null)
					header.changeLookFace(skin);
				break;

			case BLACK:
				if (header != null)
					header.changeLookFace(skin);
				break;

			default:
				break;
			}
		}
	}

	@Override
	public void createTitleObj(Context context, DzhHeader.TitleConfig titleConfig) {
		titleConfig.style = 0x4028;
		titleConfig.subTitle = "";
		titleConfig.title = "";
		titleConfig.listener = this;
	}

	@Override
	public void getTitle(DzhHeader header) {
	}

	private void initData() {
		// Must follow findViews, since it uses the header found there.
		header.setup(this, this);
		
		// The adapter is attached to empty vectors, so the list shows nothing until the holdings
		// reply fills them.
		rows = new Vector<String[]>();
		rowColors = new Vector<Integer>();
		adapter = new RiskControlAdapter(this);
		listView.setAdapter(adapter);
		
		SharedPreferences sharedPreferences = getSharedPreferences("risktool", Context.MODE_PRIVATE);
		boolean isFirst = sharedPreferences.getBoolean("isfirst", true);
		// The intro dialog appears only while the "isfirst" flag in the "risktool" preferences is
		// true or absent. The flag is written false right after the dialog is shown, so later
		// visits skip it.
		if (isFirst){
			ConfirmDialog cd = new ConfirmDialog();
			cd.setTitle("");
			cd.setContentText("风控工具是根据用户期待的利润和能承担损失计算得出用户的能承担的风险程度，并根据设置做出预警和提示");
			cd.setConfirmButton("恩，我知道了", null);
			cd.showIn(this);
			sharedPreferences.edit().putBoolean("isfirst", false).commit();
		}
		
		
	}
	
	
	
	class RiskControlAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public RiskControlAdapter(Context c) {
			inflater = LayoutInflater.from(c);
		}

		@Override
		public int getCount() {
			return rows.size();
		}

		@Override
		public Object getItem(int position) {
			return rows.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public void onPositionChanged(int newPosition) {
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder viewHolder = null;
			View view = null;
			// Row views are recycled: a new row is inflated and its TextViews are cached in a
			// ViewHolder tag, while a recycled view reuses its cached holder.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				view = inflater.inflate(R.layout.riskcontrol_item, null);
				viewHolder.nameView = (TextView) view
						.findViewById(R.id.xcData0name);
				viewHolder.value0View = (TextView) view
						.findViewById(R.id.xcData0value);
				viewHolder.value1View = (TextView) view
						.findViewById(R.id.xcData1value1);
				viewHolder.value2View = (TextView) view
						.findViewById(R.id.xcData1value2);
				viewHolder.value3View = (TextView) view
						.findViewById(R.id.xcData2value1);
				viewHolder.value4View = (TextView) view
						.findViewById(R.id.xcData2value2);
				viewHolder.value5View = (TextView) view
						.findViewById(R.id.xcData3value1);
				viewHolder.value6View = (TextView) view
						.findViewById(R.id.xcData3value2);
				// 向View存入一个Tag
				view.setTag(viewHolder);
			} else {
				view = convertView;
				viewHolder = (ViewHolder) view.getTag();
			}
			viewHolder.nameView.setText(rows.get(position)[0]);
			viewHolder.value0View.setText(rows.get(position)[1]);
			viewHolder.value1View.setText(rows.get(position)[2]);
			viewHolder.value2View.setText(rows.get(position)[3]); // 盈亏
			viewHolder.value3View.setText(rows.get(position)[4]); // 成本
			viewHolder.value4View.setText(rows.get(position)[5]);
			// Cells 6 and 7 are set to empty strings when rows are built, so these columns show
			// "--".
			if (!TextUtils.isEmpty(rows.get(position)[6])){
				viewHolder.value5View.setText(rows.get(position)[6]);
			}else{
				viewHolder.value5View.setText("--");
			}
			if (!TextUtils.isEmpty(rows.get(position)[7])){
				viewHolder.value6View.setText(rows.get(position)[7]);
			}else{
				viewHolder.value6View.setText("--");
			}
			// Every text in the row takes the color chosen from the row's cell 2 value.
			viewHolder.nameView.setTextColor(rowColors.get(position));
			viewHolder.value0View.setTextColor(rowColors.get(position));
			viewHolder.value1View.setTextColor(rowColors.get(position));
			viewHolder.value2View.setTextColor(rowColors.get(position));
			viewHolder.value3View.setTextColor(rowColors.get(position));
			viewHolder.value4View.setTextColor(rowColors.get(position));
			viewHolder.value5View.setTextColor(rowColors.get(position));
			viewHolder.value6View.setTextColor(rowColors.get(position));

			return view;
		}

		class ViewHolder {
			/** 股票名称 */
			TextView nameView;
			TextView value0View;
			TextView value1View;
			/** 盈亏 */
			TextView value2View;
			TextView value3View;
			TextView value4View;
			TextView value5View;
			TextView value6View;
		}
	}

	@Override
	public void handleResponse(NetRequest request, NetResponse response) {
		super.handleResponse(request, response);
		// After the base class handles the response, a null response is ignored.
		if (response == null) {
			return;
		}
		// The quote request is sent before this reply is parsed, so the sliders are requested even
		// if the list reply fails or is empty.
		if (request == listRequest) {
			// 去请求风控信息
			requestQuotes();
			TradeResponse2 resp = (TradeResponse2) response;
			CryptoPacket pack = resp.getTradePack();
			if (CryptoPacket.checkConnected(pack, this)) {
				TradePacket tp = TradePacket.parse(pack.getPayload());
				// A failed reply shows the server message in a centered toast and leaves the list
				// unchanged.
				if (!tp.isSuccess()) {
					Toast toast = Toast.makeText(this, tp.getMessage(),
							Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					return;
				}
				rowCount = tp.getRowCount();
				unusedCount = tp.getInt("1289");
				adapter.onPositionChanged(unusedCount);
				// With no rows, the list gets the no-record background and the method returns
				// before notifying the adapter.
				if (rowCount == 0) {
					listView.setBackgroundResource(R.drawable.norecord);
					return;
				} else {
					listView.setBackgroundColor(getResources().getColor(R.color.white));
				}
				if (rowCount > 0) {
					for (int i = 0; i < rowCount; i++) {
						// Three slots beyond fieldCodes give indices 6, 7 and 8. A missing field
						// becomes an empty string, and for "1320" a value such as "12.5" is stored
						// as "12.5%".
						String[] cells = new String[fieldCodes.length + 3];
						for (int j = 0; j < fieldCodes.length; j++) {
							if(fieldCodes[j].equals("1320")){
								cells[j] = tp.getString(i, fieldCodes[j]) != null ?tp.getString(i, fieldCodes[j]) + "%" : "";
							}else{
								cells[j] = tp.getString(i, fieldCodes[j]) != null ?tp.getString(i, fieldCodes[j]) : "";
							}
						}
						cells[6] = "";
						cells[7] = "";
						cells[8] = Functions.buildMarketCode(tp.getString(i, "1036"), tp.getString(i, "1021"));
						rows.add(cells);
					}

					// Rows are sorted by cell 1, largest first, before colors are assigned, so
					// rowColors follows the sorted order.
					Collections.sort(rows, valueComparator);
					for (int i = 0; i < rows.size(); i++) {
						String value = rows.get(i)[2];
						// A missing or "--" value counts as zero. For example, "1.20" gives red,
						// "-0.5" gives bule_color and "0" gives black.
						if(value == null || value.equals("--")){
							value = "0";
						}
						double number = Functions.parseDouble(value);
						int color = 0;
						if (number == 0) {
							color = Color.BLACK;
						} else if (number > 0) {
							color = Color.RED;
						} else {
							color = getResources().getColor(R.color.bule_color);
						}
						rowColors.add(new Integer(color));
					}
				}
				adapter.notifyDataSetChanged();
			}
		} else if (request == quoteRequest) {
			CryptoPacket pack = ((TradeResponse2) response).getTradePack();
			if (CryptoPacket.checkConnected(pack, this)) {
				TradePacket tp = TradePacket.parse(pack.getPayload());
				if (tp.isSuccess()) {
					// The row 0 fields 9030, 9031 and 9032 set the profit, loss and position
					// sliders. A failed reply leaves the sliders as they were.
					int profit = tp.getInt(0, "9030");
					int loss = tp.getInt(0, "9031");
					int pos = tp.getInt(0, "9032");
					lossSeekBar.setProgress(loss);
					profitSeekBar.setProgress(profit);
					posSeekBar.setProgress(pos);
				} 
			}
		} else if (request == promptRequest) {
			CryptoPacket pack = ((TradeResponse2) response).getTradePack();
			// The holdings list is requested whether or not the connection check passes.
			boolean connected = CryptoPacket.checkConnected(pack, this);
			//去请求账户持仓列表
			requestRiskList(false);
			if (connected) {
				TradePacket tp = TradePacket.parse(pack.getPayload());
				if (tp.isSuccess()) {
					String promptMsg = tp.getString("1208");
                    promptTrade(promptMsg);
				} 
			}
		} else if (request == accountRequest){
			//去请求风控账户信息
			requestRiskList(false);
			// The list request above has already gone out, so the holdings load even if this
			// account reply fails.
			TradeResponse2 resp = (TradeResponse2) response;
			CryptoPacket pack = resp.getTradePack();
			if (CryptoPacket.checkConnected(pack, this)) {
				TradePacket tp = TradePacket.parse(pack.getPayload());
				if (!tp.isSuccess()) {
					return;
				}
				if (tp.getRowCount() > 0) {
					//成本
					String assetCost = tp.getString(0, "1064");
					//资产
					String asset = tp.getString(0, "1087");
					String assetNew = Functions.formatWithUnit(asset);
					String u = assetNew.substring(assetNew.length()-2,assetNew.length()-1);
					if(u.equals("") || u.equals("")){
						accountUnitView.setVisibility(View.VISIBLE);
						//截取
						accountUnitView.setText(u);
						accountNumView.setText(asset.substring(0,assetNew.length()-2));
					}else{
						accountUnitView.setVisibility(View.GONE);
						accountNumView.setText(asset);
					}
					//计算收益率 (成本)/（资产-成本）
					Float percentage = Functions.parseFloat(assetCost)/(Functions.parseFloat(asset)-Functions.parseFloat(assetCost));
					// The yield is cost divided by (asset minus cost), times 100, shown to two
					// decimals. For example, cost 100 and asset 150 give 100 / 50 = 2, shown as
					// "200.00".
					DecimalFormat df = new DecimalFormat("0.00");
					//返回值是百分比的数
					String yield = df.format(percentage*100);
					//收益率
					yieldView.setText(yield);
				}
			}
		}
	}

	@Override
	public void handleTimeout(NetRequest request) {
		super.handleTimeout(request);
	}

	/**
	 * 入参为Boolean类型，true为静默运行，false为非静默运行
	 * 
	 * @param isDefault
	 */
	public void requestRiskList(boolean isDefault) {
		// Without a login nothing is sent, which also stops the chain before the quote request.
		if (!TradeUtils.isLoggedIn()) {
			return;
		}
		// Type 11146 is sent with fields 1019, 1036, 1206 and 1277 left empty, and isDefault is
		// passed to sendRequest as the silent flag.
		String type = "11146";
		TradePacket tradePacket = TradeUtils.createPacket(type);
		tradePacket.setValue("1019", "");
		tradePacket.setValue("1036", "");
		tradePacket.setValue("1206", "");
		tradePacket.setValue("1277", "");
		CryptoPacket pack = new CryptoPacket(tradePacket.getData());
		// handleResponse matches replies by reference, so once listRequest is replaced, only the
		// newest list request's reply is recognized.
		listRequest = new TradeRequest(new CryptoPacket[] { pack });
		registRequestListener(listRequest);
		sendRequest(listRequest, isDefault);
	}
	
	/**
	 * 请求账户总资产
	 */
	public void requestAccountInfo() {
		if (!TradeUtils.isLoggedIn()) {
			return;
		}
		//查询类，查看风控账户总资产
		TradePacket tradePacket = TradeUtils.createPacket("11104");
		//币种
		tradePacket.setValue("1028", "0");
		//股票类型
		tradePacket.setValue("1234", "1");
		CryptoPacket pack = new CryptoPacket(tradePacket.getData());
		// The reply is handled in the accountRequest branch, which goes on to request the holdings
		// list.
		accountRequest = new TradeRequest(new CryptoPacket[] { pack });
		registRequestListener(accountRequest);
		sendRequest(accountRequest, false);
	}

	/**
	 * Orders rows by the number in cell 1, largest first, so "10" sorts before "3.5". The left row
	 * is checked first: if it is null or has fewer than two cells, it sorts ahead of the right
	 * row.
	 */
	static class SimpleRowComparator implements Comparator<String[]> {

		@Override
		public int compare(String[] lhs, String[] rhs) {
			if (lhs == null || lhs.length < 2) {
				return -1;
			}
			if (rhs == null || rhs.length < 2) {
				return 1;
			}
			double first = Functions.parseDouble(lhs[1]);
			double second = Functions.parseDouble(rhs[1]);
			return Double.compare(second, first);
		}
	}

	/**
	 * A single shared instance that handleResponse uses to sort rows.
	 */
	public static final Comparator<String[]> valueComparator = new SimpleRowComparator();

}
