/*
 * Shows the user's fund balances, a list of held funds, and a menu bar for buying, redeeming,
 * viewing holdings, cancelling orders and opening a further fund menu. onCreate builds the views
 * and then sends one of two balance requests, picked by AppConfig.isSupportFundNewInterface().
 * handleResponse tells replies apart by comparing the request object with the stored request
 * fields. A balance reply fills the four amount views and starts the matching holding-list
 * request. Each list reply appends rows to items, adds to loadedCount and asks for the next page
 * until paging stops. The buy menu may first send an order-status query whose reply opens either a
 * warning dialog or the entrust screen.
 */
package com.android.dazhihui.ui.delegate.screen;

import com.android.dazhihui.ui.delegate.screen.fundnew.FundEntrustNew;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.R;
import com.android.dazhihui.client.core.ConfigManager;
import com.android.dazhihui.trade.config.StockRequestFields;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.ui.delegate.screen.fund.FundFragmentActivity;
import com.android.dazhihui.ui.delegate.screen.fund.FundMenu;
import com.android.dazhihui.ui.delegate.screen.fund.FundWebHelper;
import com.android.dazhihui.ui.screen.BrowserActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;

public class FundActivity extends DelegateBaseActivity implements DzhHeader.ChildClickListener, DzhHeader.TitleListener,
		View.OnClickListener {

	private DzhHeader header;
	private ListView fundList;
	/**
	 * Rows accumulate across pages and are never cleared here, so each list reply appends after
	 * the rows already loaded.
	 */
	private ArrayList<FundItem> items = new ArrayList<FundItem>();
	private FundAdapter adapter;
	private Context context;
	private LayoutInflater inflater;
	private float density = 1.0f;

	/**
	 * Field codes and titles from the most recent StockRequestFields lookup; each list reply
	 * overwrites them before parsing its rows.
	 */
	private String[] keys;
	private String[] titles;
	/**
	 * Row count of the latest list reply; it also decides whether another page is requested.
	 */
	protected int totalCount = 0;
	/**
	 * Total reported by the server under field 1289, or -1 until a list reply arrives; -1 switches
	 * paging to the "full page means more" rule.
	 */
	protected int serverTotal = -1;
	/**
	 * Rows appended so far; sent as field 1206 of each page request and advanced by the reply's
	 * row count.
	 */
	private int loadedCount = 0;
	/**
	 * Starts at the configured page size and is set to 10 once any non-empty page has been
	 * handled, so later pages ask for 10 rows.
	 */
	private int pageSize = ConfigManager.getInstance().getPageSize();
	/**
	 * Only read to choose whether sendRequest shows progress.
	 */
	private boolean loading = false;

	private ImageView emptyImage;
	private LinearLayout buyMenu;
	private LinearLayout sellMenu;
	private LinearLayout holdingMenu;
	private LinearLayout cancelMenu;
	private LinearLayout moreMenu;

	/**
	 * handleResponse matches replies by reference against these fields, so each new request must
	 * replace its field before it is sent.
	 */
	private TradeRequest holdingListRequest;
	private TradeRequest detailListRequest;
	private TradeRequest orderStatusRequest;
	private TradeRequest fundListRequest;

	/** 查询资产 */
	private TradeRequest summaryRequest = null;

	private TextView usableMoney;
	private TextView withdrawableMoney;
	private TextView totalBalance;
	private TextView totalFund;

	@Override
	protected void changeLookFace(LookFace skin) {
		super.changeLookFace(skin);
		header.refreshLookFace();
	}

	/**
	 * One list row. The update methods create every row with autoTransfer false, so rows show the
	 * "基金市值" label and the "赎回" button and are clickable.
	 */
	class FundItem {
		public String name = "";
		public String code = "";
		public String benefit = "";
		public boolean autoTransfer = true;
		public String value = "";

		public FundItem(String[] ids, String name, String code, String benefit, String value,
				boolean autoTransfer) {
			this.name = name;
			this.code = code;
			this.benefit = benefit;
			this.value = value;
			this.autoTransfer = autoTransfer;
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		Resources re = getResources();
		if (id == R.id.fund_menu_mairu) { // 购买
			// For flag 8631, buying opens a browser page. For flag 8654, an order-status query
			// runs first and its reply picks the next screen. Any other flag opens FundEntrustNew
			// directly with screenId 1.
			if (AppConfig.getFlag() == 8631) {
				Bundle bundle = new Bundle();
				bundle.putString("nexturl", FundWebHelper.getHomepageUrl());
				bundle.putString("names", "远航财富");
				startScreen(BrowserActivity.class, bundle);
			} else if (AppConfig.getFlag() == 8654) {

				requestOrderStatus();
			} else {
				Bundle bundle = new Bundle();
				bundle.putInt("screenId", 1);
				startScreen(FundEntrustNew.class, bundle);
				Functions.statisticsUserAction("", 20050);
			}
		} else if (id == R.id.fund_menu_maichu) { // 卖出
			Bundle bundle = new Bundle();
			if (AppConfig.isSupportFundNewInterface()) {
				bundle.putInt("id_Mark", 12696);
			} else {
				bundle.putInt("id_Mark", 11906);
			}
			bundle.putString("name_Mark", context.getString(R.string.HZ_JJSH));
			bundle.putInt("mark_type", 3);
			startScreen(FundFragmentActivity.class, bundle);
			Functions.statisticsUserAction("", 20051);
		} else if (id == R.id.fund_menu_chicang) { // 持仓明细
			Bundle bundle = new Bundle();
			if (AppConfig.isSupportFundNewInterface()) {
				bundle.putInt("id_Mark", 12696);
			} else {
				bundle.putInt("id_Mark", 11906);
			}
			bundle.putString("name_Mark", re.getString(R.string.HZ_FGMX));
			bundle.putInt("mark_type", 1);
			startScreen(FundFragmentActivity.class, bundle);
		} else if (id == R.id.fund_menu_chedan) { // 基金撤单
			Bundle bundle = new Bundle();
			if (AppConfig.isSupportFundNewInterface()) {
				bundle.putInt("id_Mark", 12698);
			} else {
				bundle.putInt("id_Mark", 11908);
			}
			bundle.putString("name_Mark", re.getString(R.string.HZ_JJCD));
			bundle.putInt("mark_type", 1);
			startScreen(FundFragmentActivity.class, bundle);
		} else if (id == R.id.fund_menu_more) { //基金菜单
			startScreen(FundMenu.class);
		}
	}

	class FundItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			// The list has a non-selectable header view, so the row is taken from the tag that
			// getView set rather than from position. Views without a FundItem tag are ignored.
			if (v.getTag() != null && v.getTag() instanceof FundItem) {
				FundItem item = (FundItem) v.getTag();
				// Only rows that are not auto-transfer open the redemption screen. It receives the
				// same bundle as the sell menu plus the row's code under "codes".
				if (!item.autoTransfer) {
					Bundle bundle = new Bundle();
					if (AppConfig.isSupportFundNewInterface()) {
						bundle.putInt("id_Mark", 12696);
					} else {
						bundle.putInt("id_Mark", 11906);
					}
					bundle.putInt("mark_type", 3);
					bundle.putString("name_Mark", context.getString(R.string.HZ_JJSH));
					bundle.putString("codes", item.code);
					startScreen(FundFragmentActivity.class, bundle);
				}
			}
		}
	}

	class FundAdapter extends BaseAdapter {

		/**
		 * Sets the activity's context and inflater fields; getView relies on this inflater, so the
		 * adapter must exist before the list draws.
		 */
		public FundAdapter(Context c) {
			context = c;
			FundActivity.this.inflater = LayoutInflater.from(context);

		}

		@Override
		public int getCount() {
			if (items != null) {
				return items.size();
			} else {
				return 0;
			}
		}

		@Override
		public Object getItem(int position) {
			if (items != null && items.size() > position) {
				return items.get(position);
			} else {
				return null;
			}
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// ListView passes positions that already exclude the header view, so position indexes
			// items directly.
			FundItem item = items.get(position);

			if (convertView == null) {
				convertView = (ViewGroup) inflater
						.inflate(R.layout.jiaoyi_fund_my_list_item, null);
			}

			TextView fundName = (TextView) convertView.findViewById(R.id.fund_name);
			TextView fundValue = (TextView) convertView.findViewById(R.id.fund_value);
			TextView fundValueBelow = (TextView) convertView.findViewById(R.id.fund_value_below);
			TextView fundBenefit = (TextView) convertView.findViewById(R.id.fund_benefit);
			TextView fundBenefitBelow = (TextView) convertView.findViewById(R.id.fund_benefit_below);
			TextView fundMenu = (TextView) convertView.findViewById(R.id.fund_item_menu);

			// Recycled views keep their old text and background, so both branches set the label,
			// the button text and the background every time.
			if (item.autoTransfer) {
				fundValueBelow.setText("年化收益");
				fundMenu.setText("自动转入");
				fundMenu.setBackgroundResource(R.drawable.fund_button_zhuanru);
			} else {
				fundValueBelow.setText("基金市值");
				fundMenu.setText("赎回");
				fundMenu.setBackgroundResource(R.drawable.wt_button);
			}

			fundValue.setText(item.value);
			fundName.setText(item.name);
			fundBenefit.setText(item.benefit);

			fundMenu.setPadding(0, 0, 0, 0);
			convertView.setTag(item);
			return convertView;
		}
	}

	/**
	 * initView must run before any request, because replies write into views and the adapter that
	 * it creates.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fund_tab_fragment);

		initView();
		// The two interfaces use different balance requests. Each reply then starts its own
		// holding-list request (holding list or detail list), so a screen only ever pages through
		// one of the two.
		if (AppConfig.isSupportFundNewInterface()) {
			requestFundList();
		} else {
			requestSummary();
		}

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	public void initView() {
		this.header = (DzhHeader) findViewById(R.id.mainmenu_upbarfund);
		this.header.setVisibility(View.VISIBLE);
		fundList = (ListView) findViewById(R.id.my_fund_list);
		emptyImage = (ImageView) findViewById(R.id.img_nothing);

		// Used to turn the header's 10dp padding and 25dp minimum height into pixels; for example,
		// at density 2.0 these become 20 px and 50 px.
		density = getResources().getDisplayMetrics().density;

		usableMoney = (TextView) findViewById(R.id.can_used_money);
		withdrawableMoney = (TextView) findViewById(R.id.can_get_money);
		totalBalance = (TextView) findViewById(R.id.total_balance);
		totalFund = (TextView) findViewById(R.id.total_fund);

		header.setup(this, this);
		TextView t = new TextView(this);
		t.setGravity(Gravity.CENTER);
		t.setTextColor(0xFF333333);
		t.setGravity(Gravity.BOTTOM | Gravity.LEFT);
		t.setPadding((int) (10.0f * density), 0, 0, 0);
		t.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f);
		t.setMinHeight((int) (25 * density));
		t.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));

		t.setText("我的基金");
		// Added with isSelectable false, so tapping the "我的基金" header does not reach
		// FundItemClickListener.
		fundList.addHeaderView(t, null, false);
		adapter = new FundAdapter(this);
		fundList.setAdapter(adapter);
		fundList.setOnItemClickListener(new FundItemClickListener());

		buyMenu = (LinearLayout) findViewById(R.id.fund_menu_mairu);
		sellMenu = (LinearLayout) findViewById(R.id.fund_menu_maichu);
		holdingMenu = (LinearLayout) findViewById(R.id.fund_menu_chicang);
		cancelMenu = (LinearLayout) findViewById(R.id.fund_menu_chedan);
		moreMenu = (LinearLayout) findViewById(R.id.fund_menu_more);

		buyMenu.setOnClickListener(this);
		sellMenu.setOnClickListener(this);
		holdingMenu.setOnClickListener(this);
		cancelMenu.setOnClickListener(this);
		moreMenu.setOnClickListener(this);
	}

	/**
	 * 请求资产信息
	 */
	private void requestSummary() {
		// Sends nothing unless one of the two trade logins is active. The 11104 packet carries
		// fixed values for fields 1028, 1234 and 6098.
		if (TradeUtils.isLoggedIn() || TradeUtils.isMarginLoggedIn()) {
			TradePacket tp = TradeUtils.createPacket("11104");
			tp.setString("1028", "0");
			tp.setString("1234", "1");
			tp.setString("6098", "1");
			CryptoPacket[] requestPacket = new CryptoPacket[1];
			requestPacket[0] = new CryptoPacket(tp.toBytes());
			summaryRequest = new TradeRequest(requestPacket);
			registRequestListener(summaryRequest);
			if (!loading) {
				sendRequest(summaryRequest, true);
			} else {
				sendRequest(summaryRequest, false);
			}
		}
	}

	/**
	 * 请求基金资产信息
	 */
	private void requestFundList() {
		// Same packet fields and login check as requestSummary, but with function 12710. Its reply
		// is handled in the fundListRequest branch.
		if (TradeUtils.isLoggedIn() || TradeUtils.isMarginLoggedIn()) {
			TradePacket tp = TradeUtils.createPacket("12710");
			tp.setString("1028", "0");
			tp.setString("1234", "1");
			tp.setString("6098", "1");
			CryptoPacket[] requestPacket = new CryptoPacket[1];
			requestPacket[0] = new CryptoPacket(tp.toBytes());
			fundListRequest = new TradeRequest(requestPacket);
			registRequestListener(fundListRequest);
			if (!loading) {
				sendRequest(fundListRequest, true);
			} else {
				sendRequest(fundListRequest, false);
			}
		}
	}

	@Override
	public void getTitle(DzhHeader h) {
		this.header = h;
	}

	@Override
	public void createTitleObj(Context context, DzhHeader.TitleConfig config) {
		config.style = 40;
		config.listener = this;
		config.title = "基金";
	}

	@Override
	public boolean OnChildClick(View v) {
		// The header child tag is read as an Integer; tag 0 closes the screen, and false is
		// returned for every tag.
		int id = (Integer) v.getTag();
		if (id == 0) {
			finish();
		}
		return false;
	}

	/**
	 * Requests one page of 11906 starting at loadedCount, with pageSize rows. A progress indicator
	 * is shown only when bProgress is true and loading is false; follow-up pages pass false.
	 */
	public void requestHoldingList(boolean bProgress) {
		if (!(TradeUtils.isLoggedIn() || TradeUtils.isMarginLoggedIn())) {
			return;
		}
		TradePacket tp = TradeUtils.createPacket("11906");
		tp.setInt("1206", loadedCount);
		tp.setInt("1277", pageSize);

		// 组包
		CryptoPacket[] requestPacket = new CryptoPacket[1];
		requestPacket[0] = new CryptoPacket(tp.toBytes());
		holdingListRequest = new TradeRequest(requestPacket);
		registRequestListener(holdingListRequest);
		if (!loading && bProgress) {
			sendRequest(holdingListRequest, true);
		} else {
			sendRequest(holdingListRequest, false);
		}
	}

	/**
	 * Same paging as requestHoldingList but with function 12696 and field 2315 set to "2". Replies
	 * go to updateDetailList.
	 */
	public void requestDetailList(boolean bProgress) {
		if (!(TradeUtils.isLoggedIn() || TradeUtils.isMarginLoggedIn())) {
			return;
		}
		TradePacket tp = TradeUtils.createPacket("12696");

		tp.setInt("1206", loadedCount);
		tp.setInt("1277", pageSize);

		tp.setString("2315", "2");
		// 组包
		CryptoPacket[] requestPacket = new CryptoPacket[1];
		requestPacket[0] = new CryptoPacket(tp.toBytes());
		detailListRequest = new TradeRequest(requestPacket);
		registRequestListener(detailListRequest);
		if (!loading && bProgress) {
			sendRequest(detailListRequest, true);
		} else {
			sendRequest(detailListRequest, false);
		}
	}

	//查询基金订单
	public void requestOrderStatus() {
		TradePacket userinfo = TradeUtils.createPacket("12796");
		userinfo.setString("1026", "3");
		userinfo.setString("2315", "0");
		CryptoPacket[] packet = new CryptoPacket[1];
		packet[0] = new CryptoPacket(userinfo.toBytes());
		orderStatusRequest = new TradeRequest(packet);
		registRequestListener(orderStatusRequest);
		sendRequest(orderStatusRequest, true);
	}

	/**
	 * 弹出提示，确认后跳转到交易界面
	 */
	public void showWarningDialog(String content) {
		// Cancel only dismisses the dialog. Confirm starts risk evaluation with argument 2, and
		// setCancelable(false) leaves the two buttons as the only way out.
		ConfirmDialog confirmDialog = new ConfirmDialog();
		confirmDialog.setTitle(getString(R.string.warn));
		confirmDialog.setContentText(content);
		confirmDialog.setConfirmButton(getResources().getString(
				R.string.confirm), new ConfirmDialog.ConfirmListener() {
			@Override
			public void onListener() {
				TradeUtils.startRiskEvaluation((Activity) FundActivity.this, 2);
			}
		});
		confirmDialog.setCancelButton(getResources().getString(
				R.string.cancel), null);
		confirmDialog.setCancelable(false);
		confirmDialog.showIn(FundActivity.this);
	}

	/**
	 * Parses one holding page with the 11907 field layout. On an error reply it prompts the
	 * message and leaves the list and paging unchanged.
	 */
	private void updateFundList(CryptoPacket pField) {

		String[][] fieldnames = StockRequestFields.lookupCodeLists("11907");
		titles = fieldnames[0];
		keys = fieldnames[1];

		TradePacket tp = TradePacket.parse(pField.getPayload());
		if (!tp.isOk()) {
			promptTrade(tp.getMessage());
			return;
		}

		totalCount = tp.getRowCount();
		serverTotal = tp.getInt("1289");
		// An empty page shows the empty image only when nothing has been loaded and the server
		// total is not positive. An empty later page keeps the current list as it is. Either way
		// it returns before notifyDataSetChanged.
		if (totalCount == 0) {
			if (loadedCount == 0 && (totalCount <= 0 && serverTotal <= 0)) {
				fundList.setVisibility(View.GONE);
				emptyImage.setVisibility(View.VISIBLE);
			}
			return;
		} else {
			fundList.setVisibility(View.VISIBLE);
			emptyImage.setVisibility(View.GONE);
		}

		if (totalCount > 0) {
			for (int i = 0; i < totalCount; i++) {

				// nmData is sized by titles but indexed by keys, so the lookup is expected to
				// return a key list no longer than the title list.
				String nmData[] = new String[titles.length];

				// Any field whose code is missing from keys keeps "--" in the row.
				String name = "--";
				String code = "--";
				String benefit = "--";
				String value = "--";
				for (int j = 0; j < keys.length; j++) {
					try {
						// A failed read, such as a missing value, becomes "-" before formatting,
						// so one bad field does not drop the row.
						nmData[j] = tp.getString(i, keys[j]).trim();
					} catch (Exception e) {
						nmData[j] = "-";
					}
					nmData[j] = TradeUtils.formatValue(keys[j], nmData[j]);
					if ("1090".equals(keys[j])) {
						code = nmData[j];
					} else if ("1091".equals(keys[j])) {
						name = nmData[j];
					} else if ("1266".equals(keys[j])) {
						value = nmData[j];
					} else if ("1064".equals(keys[j])) {
						benefit = nmData[j];
					}
				}

				FundItem item = new FundItem(nmData, name, code, benefit, value, false);
				items.add(item);
			}
			// Example: pageSize starts at 20 and serverTotal is -1. A full page of 20 sets
			// loadedCount to 20 and pageSize to 10, then asks for 10 more from offset 20. A reply
			// of 7 rows gives loadedCount 27 and stops, because 7 differs from 10.
			loadedCount += totalCount;
			if (serverTotal == -1) {
				// 当 serverTotal == -1,则使用本地加载pageSize条后，再加载10条.
				if (totalCount == pageSize) {
					pageSize = 10;
					requestHoldingList(false);
				}
			} else {
				pageSize = 10;
				if (loadedCount < serverTotal) {
					requestHoldingList(false);
				}
			}
			fundList.setVisibility(View.VISIBLE);
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Same flow as updateFundList, but with the 12697 layout. It takes code, name and value from
	 * 6002, 2363 and 1065, and pages through requestDetailList.
	 */
	private void updateDetailList(CryptoPacket pField) {

		String[][] fieldnames = StockRequestFields.lookupCodeLists("12697");
		titles = fieldnames[0];
		keys = fieldnames[1];

		TradePacket tp = TradePacket.parse(pField.getPayload());
		if (!tp.isOk()) {
			promptTrade(tp.getMessage());
			return;
		}

		totalCount = tp.getRowCount();
		serverTotal = tp.getInt("1289");
		if (totalCount == 0) {
			if (loadedCount == 0 && (totalCount <= 0 && serverTotal <= 0)) {
				fundList.setVisibility(View.GONE);
				emptyImage.setVisibility(View.VISIBLE);
			}
			return;
		} else {
			fundList.setVisibility(View.VISIBLE);
			emptyImage.setVisibility(View.GONE);
		}

		if (totalCount > 0) {
			for (int i = 0; i < totalCount; i++) {

				String nmData[] = new String[titles.length];
				String name = "--";
				String code = "--";
				String benefit = "--";
				String value = "--";
				for (int j = 0; j < keys.length; j++) {
					try {
						nmData[j] = tp.getString(i, keys[j]).trim();
					} catch (Exception e) {
						nmData[j] = "-";
					}
					nmData[j] = TradeUtils.formatValue(keys[j], nmData[j]);
					if ("6002".equals(keys[j])) {
						code = nmData[j];
					} else if ("2363".equals(keys[j])) {
						name = nmData[j];
					} else if ("1065".equals(keys[j])) {
						value = nmData[j];
					} else if ("1064".equals(keys[j])) {
						benefit = nmData[j];
					}
				}

				FundItem item = new FundItem(nmData, name, code, benefit, value, false);
				items.add(item);
			}
			loadedCount += totalCount;
			if (serverTotal == -1) {
				// 当 serverTotal == -1,则使用本地加载pageSize条后，再加载10条.
				if (totalCount == pageSize) {
					pageSize = 10;
					requestDetailList(false);
				}
			} else {
				pageSize = 10;
				if (loadedCount < serverTotal) {
					requestDetailList(false);
				}
			}
			fundList.setVisibility(View.VISIBLE);
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void netException(NetRequest request, Exception exception) {
		super.netException(request, exception);
		getLoadingDialog().dismiss();
	}


	@Override
	public void handleResponse(NetRequest response, NetResponse request) {

		super.handleResponse(response, request);

		CryptoPacket pField = ((TradeResponse2) request).getPacket();
		if (pField == null) {
			return;
		}
		if (response == summaryRequest) {
			TradePacket tp = TradePacket.parse(pField.getPayload());
			// An error reply or an empty reply leaves the amount views unset and does not start
			// the holding-list request.
			if (tp.isOk() && tp.getRowCount() > 0) {
				int count = tp.getRowCount();
				// 币种
				int index = 0;
				// Uses the first row whose 1415 equals "1"; if none matches, row 0 is used. For
				// example, rows with 1415 values "0" and "1" select row 1.
				if (count > 0) {
					for (int i = 0; i < count; i++) {
						String str = tp.getString(i, "1415");
						if (str != null) {
							if (str.equals("1")) {
								index = i;
								break;
							}
						}
					}
				}
				String str = tp.getString(index, "1078");
				if (!TextUtils.isEmpty(str)) {
					usableMoney.setText(str);
				} else {
					usableMoney.setText("--");
				}
				/** 基金市值 */
				str = tp.getString(index, "1266");
				if (!TextUtils.isEmpty(str)) {
					totalFund.setText(str);
				} else {
					totalFund.setText("--");
				}
				/** 总盈亏 */
				str = tp.getString(index, "6099");
				if (!TextUtils.isEmpty(str)) {
					totalBalance.setText(str);
					// Positive totals are shown in red, negative ones in bule_color, and zero in
					// black; an empty value shows "--" and keeps the previous color.
					double benefit = Functions.parseDouble(str);
					if (benefit > 0) {
						totalBalance.setTextColor(Color.RED);
					} else if (benefit < 0) {
						totalBalance.setTextColor(getResources().getColor(R.color.bule_color));
					} else {
						totalBalance.setTextColor(Color.BLACK);
					}
				} else {
					totalBalance.setText("--");
				}
				/** 可赎回金额（元） */
				str = tp.getString(index, "1079");
				if (!TextUtils.isEmpty(str)) {
					withdrawableMoney.setText(str);
				} else {
					withdrawableMoney.setText("--");
				}
				// The holding list is requested only after the balances have been shown, and with
				// progress, because it is the first page.
				requestHoldingList(true);// 基金列表
			}
		}else if (response == fundListRequest) { // 请求基金资产信息
			TradePacket tp = TradePacket.parse(pField.getPayload());
			// Same row choice and display as the summary branch, but it reads 1065, 1064 and 1077
			// in place of 1266, 6099 and 1079, and then starts the detail list.
			if (tp.isOk() && tp.getRowCount() > 0) {
				int count = tp.getRowCount();
				// 币种
				int index = 0;
				if (count > 0) {
					for (int i = 0; i < count; i++) {
						String str = tp.getString(i, "1415");
						if (str != null) {
							if (str.equals("1")) {
								index = i;
								break;
							}
						}
					}
				}
				String str = tp.getString(index, "1078");
				if (!TextUtils.isEmpty(str)) {
					usableMoney.setText(str);
				} else {
					usableMoney.setText("--");
				}
				/** 基金市值 */
				str = tp.getString(index, "1065");
				if (!TextUtils.isEmpty(str)) {
					totalFund.setText(str);
				} else {
					totalFund.setText("--");
				}
				/** 总盈亏 */
				str = tp.getString(index, "1064");
				if (!TextUtils.isEmpty(str)) {
					totalBalance.setText(str);
					double benefit = Functions.parseDouble(str);
					if (benefit > 0) {
						totalBalance.setTextColor(Color.RED);
					} else if (benefit < 0) {
						totalBalance.setTextColor(getResources().getColor(R.color.bule_color));
					} else {
						totalBalance.setTextColor(Color.BLACK);
					}
				} else {
					totalBalance.setText("--");
				}
				/** 可赎回金额（元） */
				str = tp.getString(index, "1077");
				if (!TextUtils.isEmpty(str)) {
					withdrawableMoney.setText(str);
				} else {
					withdrawableMoney.setText("--");
				}
				requestDetailList(true); // 基金列表
			}
		} else if (response == holdingListRequest) {

			updateFundList(pField);
		} else if (response == detailListRequest) {

			updateDetailList(pField);
		} else if (response == orderStatusRequest) { //基金订单

			TradePacket packet = TradePacket.parse(pField.getPayload());

			// A failed query shows its message as a centered short toast, and no screen is opened.
			if (!packet.isOk()) {
				Toast toast = Toast.makeText(this, packet.getMessage(), Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;
			}
			String resultStatus = packet.getString(0, "6040");
			// When 6040 is "0", the dialog shows the text from 1208. Any other value, including an
			// empty one, opens the buy screen as in the default menu case.
			if (!TextUtils.isEmpty(resultStatus) && resultStatus.equals("0")) {
				showWarningDialog(packet.getString(0, "1208"));
			} else {
				Bundle bundle = new Bundle();
				bundle.putInt("screenId", 1);
				startScreen(FundEntrustNew.class, bundle);
			}
		}
	}

	@Override
	public void handleTimeout(NetRequest request) {
		super.handleTimeout(request);
		getLoadingDialog().dismiss();
	}

}
