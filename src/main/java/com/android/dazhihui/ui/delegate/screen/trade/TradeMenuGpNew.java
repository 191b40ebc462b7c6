/*
 * A stock-trading home page fragment that shows account asset figures, a grid of menu lists and a
 * reminder bar for new-stock allotments. onCreateView sets up the views and sends the asset
 * request. handleResponse matches each answer to the request field it came from, which chains the
 * calls: assets, then holdings, then today's allotments. The page keeps state across these steps
 * in its fields (the current asset packet and row, the popup, the initialized flag) and in a few
 * statics such as OtcGlobals.accountStatus. The OTC, 新股机器人, 策略交易 and 小微融 menu items first query
 * the account's state and then pick a screen from the answer.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

import com.android.dazhihui.trade.config.StockRequestFields;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.ui.delegate.adapter.MenuItemAdapter;
import com.android.dazhihui.ui.delegate.model.AccountManager;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.screen.DelegateFragment;
import com.android.dazhihui.ui.delegate.screen.TradeLogin;
import com.android.dazhihui.ui.delegate.screen.newstock.CancelQuery;
import com.android.dazhihui.ui.delegate.screen.newstock.NewRobotResult;
import com.android.dazhihui.ui.delegate.screen.newstock.NewRobotRiskAgreementActivity;
import com.android.dazhihui.ui.delegate.screen.newstock.NewRobotTabActivity;
import com.android.dazhihui.ui.delegate.screen.newstock.NewStockCallback;
import com.android.dazhihui.ui.delegate.screen.newstock.NewStockListener;
import com.android.dazhihui.ui.delegate.screen.fundnew.FundOpenFormNew;
import com.android.dazhihui.ui.delegate.screen.bank.TransferMenuNew;
import com.android.dazhihui.ui.delegate.screen.cashbao.CashBaoQuirys;
import com.android.dazhihui.ui.delegate.screen.newstock.NewStockFragmentActivity;
import com.android.dazhihui.ui.delegate.screen.otc.OtcMenu;
import com.android.dazhihui.ui.delegate.screen.otc.OtcGlobals;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.NoScrollListView;
import com.android.dazhihui.ui.widget.QueryTable;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.DialogUtils;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.R;

import com.android.dazhihui.ui.strategy.StrategyMenu;
import com.android.dazhihui.ui.strategy.model.StrategyItem;
import com.android.dazhihui.ui.strategy.protocol.StrategyProtocolScreen;
import com.android.dazhihui.ui.strategy.robot.NewRobotMain;
import com.android.dazhihui.util.HttpUtil;
import com.android.dazhihui.util.RequestUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import java.util.Comparator;
import java.util.Vector;

/**
 * Implements NewStockCallback so that CancelQuery, started from the 新股机器人 menu item, can report
 * back through onRobotAction.
 */
public class TradeMenuGpNew extends DelegateFragment implements NewStockCallback {

	private TextView availableCashView;
	private TextView[] valueViews;
	View contentView;
	private TradeRequest dailyEarningRequest;
	private TradeRequest holdingRequest = null;
	private NoScrollListView[] menuListViews;
	int lastPosition = -1;
	/**
	 * rows, idList and extraRows are cleared together in refreshData, and only when rows is
	 * non-null, so all three are expected to be set or unset together.
	 */
	private Vector<String[]> rows;
	private Vector<Integer> idList;
	private Vector<String[]> extraRows;
	/**
	 * positionColumnNames and positionFieldCodes are paired by index, eight entries each; for
	 * example "市值" goes with "1065".
	 */
	private String[] positionColumnNames = new String[] { "名称", "市值", "盈亏", "收益率", "持仓", "可用", "成本",
			"现价" };
	private String[] positionFieldCodes = new String[] { "1037", "1065",
			"1064", "1320", "1060", "1061", "1062", "1181" };
	/**
	 * tradeColumnNames and tradeFieldCodes are paired by index, eleven each; "1065" appears twice,
	 * under 市值 and under 浮动盈亏.
	 */
	private String[] tradeColumnNames = new String[] { "证券名称", "市值", "最新市值",
			"证券数量", "证券代码", "成本价格", "当前价", "浮动盈亏", "盈亏比例", "股东代码", "类别" };
	private String[] tradeFieldCodes = new String[] { "1037", "1065", "1064",
			"1060", "1036", "1062", "1181", "1065", "1320", "1019", "1021" };
	/**
	 * The row of currentResult that the header shows; showDetailPopup reads the same row. It is
	 * set together with currentResult in the asset branch of handleResponse.
	 */
	private int currentIndex;
	private int selectedIndex = -1;
	private Double zeroValue = Double.valueOf(0.0D);
	TradePacket currentResult;
	/**
	 * headerNames and headerCodes come from lookupCodeLists("11105"), and initHeaderViews rebuilds
	 * them on every create and refresh.
	 */
	private String[] headerCodes;
	private String[] headerNames;
	private String[] fieldCodes;
	private String[] labelTexts;
	private int fieldCount;
	private TextView[] headerLabelViews;
	private String availableCash;
	private TableLayout autoTable;
	private LinearLayout tipLayout;
	private TextView xgsgMsgView;
	private TextView xgsgPayView;
	LinearLayout remindLayout;
	private ImageView closeButton;
	/**
	 * True from onCreateView until the next onResume clears it, so the first resume after the view
	 * is built does not send a second asset request.
	 */
	private boolean initialized;
	/**
	 * Mirrors onVisibilityChanged; onResume asks for assets and runs the security check only while
	 * this is false.
	 */
	private boolean visibleToUser = false;
	LayoutInflater inflater;
	/**
	 * Orders QueryTable items by stockCode; the fragment reference it holds is not read in
	 * compare.
	 */
	public Comparator<QueryTable> itemComparator = new StockItemComparator(this);
	/**
	 * Static and stateless, so one instance is shared by every page.
	 */
	public static final Comparator<String[]> rowComparator = new RowComparator();
	private LinearLayout.LayoutParams[] itemLayoutParams;
	private LinearLayout listContainer;
	private String[][] menuItemNames;
	private MenuItemAdapter[] menuAdapters;
	Handler handler = new MessageHandler(this);
	String cachedText;
	/**
	 * While the fragment is added, handleResponse forwards every response it receives to this
	 * listener; the 新股机器人 menu item sets it to a CancelQuery.
	 */
	NewStockListener responseListener = null;
	/**
	 * Built lazily by DropdownClickListener and set to null by refreshData, so the next open
	 * rebuilds it from the latest currentResult.
	 */
	PopupWindow popupWindow;
	RelativeLayout rootLayout;

	private ImageView dropdownArrow;
	private TextView totalAssetsView;
	private TextView marketValueView;
	private TextView withdrawableView;
	private TextView withdrawableNameView;
	private TextView profitLossView;
	private LinearLayout zykLayout;
	private Button ttyButton;
	private Button yjbxButton;
	private Button zydxButton;
	private Button yzzzButton;
	private Button yzzz2Button;
	private LinearLayout buyLayout;
	private LinearLayout sellLayout;
	private LinearLayout cancelLayout;
	private LinearLayout searchLayout;
	private LinearLayout holdingLayout;
	/**
	 * Responses to this request skip the dispatch chain in handleResponse but still reach
	 * responseListener.
	 */
	private TradeRequest pendingRequest = null;
	/**
	 * The request fields are compared by identity in handleResponse, and each send replaces its
	 * field, so a late answer to an earlier instance of the same request matches no branch.
	 */
	private TradeRequest assetRequest = null;
	private TradeRequest winningRequest = null;
	private TradeRequest otcStatusRequest = null;
	/** "1" once the weighted-vote permission is signed (CDRPermissionFragment). */
	public static String weightedVotePermit;

	private void runSecurityCheck() {
		// Security.check runs only when AppConfig.getFlag() returns 8654; otherwise this is a
		// no-op. onResume calls it once per successful trade login.
		if (AppConfig.getFlag() == 8654) {
			Security.check((BaseFragment) this);
		}

	}

	private void initHeaderViews() {
		// columns[0] holds the display names and columns[1] the field codes; the two are taken as
		// index-paired, and the length of columns[1] sets fieldCount.
		String[][] columns = StockRequestFields.lookupCodeLists("11105");
		headerNames = columns[0];
		headerCodes = columns[1];

		int count = headerCodes.length;
		fieldCodes = new String[count];
		labelTexts = new String[count];
		int idx = 0;
		// idx always equals i, so fieldCodes and labelTexts end up as copies of headerCodes and
		// headerNames in the same order.
		for (int i = 0; i < count; i++) {
			fieldCodes[idx] = headerCodes[i];
			labelTexts[idx] = headerNames[i];
			idx++;
		}

		fieldCount = count;
		// New label and value views are made on every call, which gives a popup built after
		// refresh fresh views. Gravity 1 centers horizontally, and the left padding of 70 moves
		// each value to the right of its label.
		valueViews = new TextView[fieldCount];
		headerLabelViews = new TextView[fieldCount];
		for (int i = 0; i < fieldCount; i++) {
			TextView labelView = new TextView(getActivity());
			labelView.setTextColor(getResources().getColor(R.color.black));
			labelView.setGravity(1);
			labelView.setPadding(10, 5, 10, 5);
			headerLabelViews[i] = labelView;
			TextView vView = new TextView(getActivity());
			vView.setTextColor(getResources().getColor(R.color.black));
			vView.setGravity(1);
			vView.setPadding(70, 5, 10, 5);
			valueViews[i] = vView;
		}

	}

	private void showDetailPopup(TradePacket request) {
		// Inflated without a parent because the layout becomes the content of a PopupWindow, not
		// part of the page.
		LinearLayout layout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(
				R.layout.fund_detail_popwin, null);
		autoTable = (TableLayout) layout.findViewById(R.id.auto_table);
		TableRow[] tableRows = new TableRow[fieldCount];

		int idx;
		// Each table row gets one label and one value view and is centered (gravity 17); every
		// value shows "--" until the loop below fills it.
		for (idx = 0; idx < fieldCount; idx++) {
			tableRows[idx] = new TableRow(getActivity());
			tableRows[idx].setGravity(17);
			TextView labelView = headerLabelViews[idx];
			TextView valueView = valueViews[idx];
			if (labelView != null) {
				tableRows[idx].addView(labelView);
				labelView.setText(labelTexts[idx]);
			}

			if (valueView != null) {
				tableRows[idx].addView(valueView);
				valueView.setText("--");
			}

		}

		for (idx = 0; idx < fieldCount; idx++) {
			autoTable.addView(tableRows[idx]);
		}

		int len = fieldCodes.length;
		// Values come from the stored packet at currentIndex. For example, with currentIndex 1 and
		// code "1028", row 1's value is converted by TradeUtils.getCurrencyName before it is
		// shown.
		for (idx = 0; idx < len; idx++) {
			String value = request.getString(currentIndex, fieldCodes[idx]);
			if (fieldCodes[idx].equals("1028")) {
				value = TradeUtils.getCurrencyName(value);
			}

			// Black (-16777216) is set first so every field starts with the default color; only
			// codes 1064, 2223 and 6099 are then colored by sign.
			valueViews[idx].setTextColor(-16777216);
			if (fieldCodes[idx].equals("1064")
					|| fieldCodes[idx].equals("2223")
					|| fieldCodes[idx].equals("6099")) {
				setProfitColor(value, valueViews[idx]);
			}

			valueViews[idx].setText(value);
		}

		ImageView imgX = (ImageView) layout.findViewById(R.id.img_x);
		imgX.setOnClickListener(new PopupCloseListener(this));
		// Both dimensions start as WRAP_CONTENT (-2) and the popup is focusable. The width is then
		// set to two thirds of contentView, so 1080 px gives 720. The method only builds the
		// popup; DropdownClickListener shows it.
		popupWindow = new PopupWindow(layout, -2, -2, true);
		popupWindow.setBackgroundDrawable(getResources().getDrawable(
				R.color.popwinbackg));
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setWidth(contentView.getWidth() * 2 / 3);
	}

	private void setProfitColor(String value, TextView textView) {
		// A positive value turns red (-65536), a negative one bule_color, and an empty value or
		// zero black. For example "12.5" is red, "-3" blue and "0" black. A non-empty, non-numeric
		// value makes parseDouble throw NumberFormatException.
		if (!TextUtils.isEmpty(value) && Double.parseDouble(value) > 0.0D) {
			textView.setTextColor(-65536);
		} else if (!TextUtils.isEmpty(value)
				&& Double.parseDouble(value) < 0.0D) {
			textView.setTextColor(getResources().getColor(R.color.bule_color));
		} else {
			textView.setTextColor(-16777216);
		}

	}

	private void showAutoOpenNotice() {
		if (AppConfig.getFlag() == 8617) {
			// Shown only under flag 8617 and when AuthenticationPass.currentStatus is not
			// statusIdle; onResume calls this only when no login tip is pending.
			if (AuthenticationPass.currentStatus != AuthenticationPass.statusIdle) {
				String msg = " 您已经自动开通网上交易,请立即修改通讯密码,通讯密码原密码统一为888888 ";
				showInfoDialog(msg);
			}

		}
	}

	private void findViews() {
		// Every later setup step reads these fields, so this must run first in onCreateView, right
		// after contentView is inflated.
		totalAssetsView = (TextView) contentView.findViewById(R.id.tv_zzc);
		marketValueView = (TextView) contentView.findViewById(R.id.tv_zsz);
		withdrawableView = (TextView) contentView.findViewById(R.id.tv_kqzj);
		availableCashView = (TextView) contentView.findViewById(R.id.tv_kyzj);
		withdrawableNameView = (TextView) contentView
				.findViewById(R.id.tv_kqzj_name);
		profitLossView = (TextView) contentView.findViewById(R.id.tv_zyk);
		ttyButton = (Button) contentView.findViewById(R.id.btn_tty);
		yjbxButton = (Button) contentView.findViewById(R.id.btn_yjbx);
		zydxButton = (Button) contentView.findViewById(R.id.btn_zydx);
		yzzzButton = (Button) contentView.findViewById(R.id.btn_yzzz);
		yzzz2Button = (Button) contentView.findViewById(R.id.btn_yzzz2);
		zykLayout = (LinearLayout) contentView.findViewById(R.id.ll_zyk);
		buyLayout = (LinearLayout) contentView.findViewById(R.id.ll_buy);
		sellLayout = (LinearLayout) contentView.findViewById(R.id.ll_sell);
		cancelLayout = (LinearLayout) contentView.findViewById(R.id.ll_cancel);
		searchLayout = (LinearLayout) contentView.findViewById(R.id.ll_search);

		rootLayout = (RelativeLayout) contentView.findViewById(R.id.rl);
		holdingLayout = (LinearLayout) contentView
				.findViewById(R.id.ll_holding);
		listContainer = (LinearLayout) contentView
				.findViewById(R.id.ll_listview);
		tipLayout = (LinearLayout) contentView.findViewById(R.id.tip);
		xgsgMsgView = (TextView) contentView.findViewById(R.id.xgsgMsg);
		xgsgPayView = (TextView) contentView.findViewById(R.id.xgsgPay);
		dropdownArrow = (ImageView) contentView.findViewById(R.id.img_xiala);

		remindLayout = (LinearLayout) contentView.findViewById(R.id.remind);
		closeButton = (ImageView) contentView.findViewById(R.id.close);

		// Closing the reminder also stores remindpt 0 (see RemindCloseListener), which stops later
		// reminders.
		closeButton.setOnClickListener(new RemindCloseListener(this));
	}

	// Shows the marker only on the new stock subscription menu item.
	private void updateHoldingButtons() {
		// Each group gets a new visibility array, using 0 for VISIBLE and 4 for INVISIBLE, which
		// keeps the marker's space. The holding response calls this only when at least one row
		// came back.
		for (int i = 0; i < menuAdapters.length; ++i) {
			int[] visibility = new int[menuItemNames[i].length];

			for (int j = 0; j < menuItemNames[i].length; ++j) {
				// Items are matched by display text against the string resource, so an item whose
				// text differs from NewStockMenu_XGSG never gets the marker.
				if (menuItemNames[i][j].equals(getResources().getString(
						R.string.NewStockMenu_XGSG))) {
					visibility[j] = 0;
				} else {
					visibility[j] = 4;
				}
			}

			menuAdapters[i].setStates(visibility);
			menuAdapters[i].notifyDataSetChanged();
		}

	}

	private void initMenuLists() {
		inflater = LayoutInflater.from(getActivity());
		// TradeMenuMainIds lists the names of other array resources; each is resolved through
		// getIdentifier into one group of item names. A name that does not resolve gives id 0, and
		// getStringArray then throws Resources.NotFoundException.
		String[] idNames = getResources().getStringArray(R.array.TradeMenuMainIds);
		int count = idNames.length;
		menuListViews = new NoScrollListView[count];
		menuItemNames = new String[count][];
		menuAdapters = new MenuItemAdapter[count];
		itemLayoutParams = new LinearLayout.LayoutParams[count];

		for (int i = 0; i < count; ++i) {
			int resId = getResources().getIdentifier(idNames[i], "array",
					getActivity().getPackageName());
			menuItemNames[i] = getResources().getStringArray(resId);
			menuAdapters[i] = new MenuItemAdapter(this);
			menuAdapters[i].setItems(menuItemNames[i]);
			// Every marker starts INVISIBLE (4); updateHoldingButtons later reveals the new-stock
			// one.
			int[] visibility = new int[menuItemNames[i].length];

			for (int j = 0; j < menuItemNames[i].length; ++j) {
				visibility[j] = 4;
			}

			menuAdapters[i].setStates(visibility);
			menuListViews[i] = new NoScrollListView(getActivity());
			menuListViews[i].setAdapter(menuAdapters[i]);
			// -1 is opaque white as an ARGB int.
			menuListViews[i].setBackgroundColor(-1);
			menuListViews[i].setDivider(getResources().getDrawable(
					R.color.margin_main_menu_divider));
			menuListViews[i].setDividerHeight((int) getResources().getDimension(
					R.dimen.dip1));
			menuListViews[i].setPadding((int) getResources()
					.getDimension(R.dimen.dip15), 0, 0, 0);
			// Width MATCH_PARENT (-1), height WRAP_CONTENT (-2); every group after the first gets
			// a dip10 top margin to separate it.
			itemLayoutParams[i] = new LinearLayout.LayoutParams(-1, -2);
			if (i != 0) {
				itemLayoutParams[i].setMargins(0,
						(int) getResources().getDimension(
								R.dimen.dip10), 0, 0);
			}

			// Lists are added in array order, so the order of TradeMenuMainIds is the on-screen
			// order.
			listContainer.addView(menuListViews[i], itemLayoutParams[i]);
		}

	}

	private void bindListeners() {

		// One MenuClickListener serves every button and picks its action by view id; one
		// MenuItemClickListener serves every list and picks by item text.
		MenuClickListener menuClick = new MenuClickListener(this);
		ttyButton.setOnClickListener(menuClick);
		yjbxButton.setOnClickListener(menuClick);
		zydxButton.setOnClickListener(menuClick);
		buyLayout.setOnClickListener(menuClick);
		sellLayout.setOnClickListener(menuClick);
		cancelLayout.setOnClickListener(menuClick);
		searchLayout.setOnClickListener(menuClick);
		holdingLayout.setOnClickListener(menuClick);
		yzzzButton.setOnClickListener(menuClick);
		yzzz2Button.setOnClickListener(menuClick);
		MenuItemClickListener itemClick = new MenuItemClickListener(this);

		for (int i = 0; i < menuListViews.length; ++i) {
			menuListViews[i].setOnItemClickListener(itemClick);
		}

		xgsgMsgView.setOnClickListener(menuClick);
		xgsgPayView.setOnClickListener(menuClick);
		dropdownArrow.setOnClickListener(new DropdownClickListener(this));
	}

	private void showInfoDialog(String msg) {
		// Not cancelable, so only the confirm button closes it; DialogOkListener does nothing
		// more.
		ConfirmDialog dialog1 = new ConfirmDialog();
		dialog1.setContentText(msg);
		dialog1.setTitle("信息提示");
		dialog1.setCancelable(false);
		dialog1.setConfirmButton("确定", new DialogOkListener(this));
		dialog1.showIn(getActivity());
	}

	private void requestDailyEarning(boolean flag) {
		// Like the other request methods, this sends nothing when not logged in, so no response
		// and no follow-up step happen.
		if (TradeUtils.isLoggedIn()) {
			// The answer is handled in the dailyEarningRequest branch, where flag "1011" picks the
			// next screen. The boolean parameter is passed on to sendRequestWithDialog, and the
			// button passes true.
			TradePacket request = TradeUtils.createPacket("12298")
					.put("1552", "");
			CryptoPacket sendPacket = new CryptoPacket(request.getBytes());
			dailyEarningRequest = new TradeRequest(
					new CryptoPacket[] { sendPacket });
			registRequestListener(dailyEarningRequest);
			sendRequestWithDialog(dailyEarningRequest, flag);
		}

	}

	public void requestAssets() {
		if (TradeUtils.isLoggedIn()) {
			// Puts 1028 "0" and 1234 "1", and adds 6098 "1" unless the flag is 8682.
			TradePacket request = TradeUtils.createPacket("11104")
					.put("1028", "0").put("1234", "1");
			if (AppConfig.getFlag() != 8682) {
				request.put("6098", "1");
			}

			CryptoPacket sendPacket = new CryptoPacket(request.getBytes());
			assetRequest = new TradeRequest(
					new CryptoPacket[] { sendPacket });
			// The listener must be registered before sending so the answer reaches handleResponse;
			// a successful answer then triggers requestHolding.
			registRequestListener(assetRequest);
			sendRequestWithDialog(assetRequest, true);
		}

	}

	public void requestHolding() {
		if (TradeUtils.isLoggedIn()) {
			// Second step of the chain: a successful answer calls updateHoldingButtons if any rows
			// came back, and then requestWinning.
			TradePacket request = TradeUtils
					.createPacket(String.valueOf("12924")).put("1206", 0).put("1022", "")
					.put("1023", "").put("1277", 20).put("2315", "4")
					.put("1972", "");
			CryptoPacket sendPacket = new CryptoPacket(request.getBytes());
			holdingRequest = new TradeRequest(
					new CryptoPacket[] { sendPacket });
			registRequestListener(holdingRequest);
			sendRequestWithDialog(holdingRequest, true);
		}

	}

	public void requestWinning() {
		if (TradeUtils.isLoggedIn()) {
			// Both date bounds get the same TradeUtils.getDate(0) value, so the query covers a
			// single date; any rows turn into the reminder text.
			TradePacket request = TradeUtils
					.createPacket(String.valueOf("12024")).put("1206", 0)
					.put("1277", 20).put("1022", TradeUtils.getDate(0))
					.put("1023", TradeUtils.getDate(0));
			CryptoPacket sendPacket = new CryptoPacket(request.getBytes());
			winningRequest = new TradeRequest(
					new CryptoPacket[] { sendPacket });
			registRequestListener(winningRequest);
			sendRequestWithDialog(winningRequest, true);
		}

	}

	public void requestOtcStatus() {
		if (TradeUtils.isLoggedIn()) {
			// The answer stores field 1863 in OtcGlobals.accountStatus and calls checkOtcAndOpen
			// again.
			TradePacket request = TradeUtils
					.createPacket("12376").put("1026", "6");
			CryptoPacket sendPacket = new CryptoPacket(request.getBytes());
			otcStatusRequest = new TradeRequest(
					new CryptoPacket[] { sendPacket });
			registRequestListener(otcStatusRequest);
			sendRequestWithDialog(otcStatusRequest, true);
		}

	}

	public void checkOtcAndOpen() {
		// A null status starts the query, and the response brings control back here. "1" opens
		// OtcMenu. Any other value, including the "0" default, offers account opening through
		// OtcOpenListener.
		if (OtcGlobals.accountStatus == null) {
			requestOtcStatus();
		} else if (OtcGlobals.accountStatus.equals("1")) {
			((BaseActivity) getActivity()).startScreen(OtcMenu.class);
		} else {
			showDialog("提示", "您尚未进行OTC开户，是否立即开通OTC业务？", "开户",
					getString(R.string.cancel), new OtcOpenListener(this),
					null, null);
		}

	}

	/** 策略交易: asks the strategy service whether the account signed its agreement (getTrace). */
	void requestAgreementTrace() {
		// Common parameters plus the current account and agreementId "1"; the trace flag true
		// sends the answer to parseStrategyResult.
		java.util.Map<String, String> params = RequestUtils.buildCommonParams();
		params.put("userAcct", com.android.dazhihui.trade.core.TradeManager.getInstance().getCurrentAccount().getAccount());
		params.put("agreementId", "1");
		requestStrategy("/v1/agreement-def/getTrace?", params, true);
	}

	/** A signed GET to the strategy service; the answer goes to the page on the main thread. */
	private void requestStrategy(String path, java.util.Map<String, String> params, final boolean trace) {
		java.util.Map<String, String> header = new java.util.HashMap<>();
		// The sign is computed over the sorted parameters and sent as a header, while the
		// parameters themselves go in the GET query.
		header.put("sign", RequestUtils.signParams(RequestUtils.sortParamEntries(params)));
		HttpUtil.sendHttpsRequest(getString(R.string.STRATEGY_SERVER) + path, params, header, "GET", result -> {
			// The callback may run off the main thread. If the fragment is detached, getActivity
			// is null and the result is dropped; otherwise it is posted to the UI thread.
			if (getActivity() != null) {
				getActivity().runOnUiThread(() -> {
					if (trace) {
						parseStrategyResult(result);
					} else {
						parseStrategyList(result);
					}
				});
			}
		});
	}

	/** Not signed: the agreement screen; signed: the list of strategies. */
	private void parseStrategyResult(String json) {
		// An empty or null body is ignored. JSON errors are printed and then swallowed, so the
		// user sees nothing in either case.
		if (TextUtils.isEmpty(json)) {
			return;
		}
		try {
			JSONObject object = new JSONObject(json);
			String code = object.optString("code", "");
			if (code.equals("0")) {
				JSONObject result = object.optJSONObject("result");
				if (result != null) {
					// A missing "sign" reads as false through optBoolean and opens the agreement
					// screen with link and id (defaults "" and 0). When signed, a second request
					// is sent with trace false, which leads to parseStrategyList.
					if (!result.optBoolean("sign")) {
						Bundle bundle = new Bundle();
						bundle.putString("url", result.optString("link", ""));
						bundle.putInt("id_Mark", result.optInt("id", 0));
						startScreen(StrategyProtocolScreen.class, bundle);
					} else {
						requestStrategy("/v1/strategy-def/defs?", RequestUtils.buildCommonParams(), false);
					}
				}
			} else {
				// Any code other than "0", including the "" default for a missing code, shows the
				// text from RequestUtils.getErrorMessage.
				showMessage(RequestUtils.getErrorMessage(code));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** One strategy opens at once, several are offered in a menu. */
	private void parseStrategyList(String json) {
		if (TextUtils.isEmpty(json)) {
			return;
		}
		try {
			JSONObject object = new JSONObject(json);
			String code = object.optString("code", "");
			if (code.equals("0")) {
				JSONArray array = object.optJSONArray("result");
				if (array != null) {
					// Exactly one strategy opens NewRobotMain with its name. Any other count,
					// including an empty array, opens StrategyMenu with the built list, which may
					// be empty.
					if (array.length() == 1) {
						Bundle bundle = new Bundle();
						bundle.putString("name_Mark", array.getJSONObject(0).optString("name"));
						startScreen(NewRobotMain.class, bundle);
					} else {
						java.util.ArrayList<StrategyItem> list = new java.util.ArrayList<>();
						for (int i = 0; i < array.length(); i++) {
							JSONObject item = array.getJSONObject(i);
							StrategyItem strategy = new StrategyItem();
							strategy.setName(item.optString("name", ""));
							strategy.setDepict(item.optString("depict", ""));
							strategy.setIcon(item.optString("icon", ""));
							list.add(strategy);
						}
						Bundle bundle = new Bundle();
						bundle.putString("name_Mark", getString(R.string.Strategy_Trade));
						bundle.putSerializable("list", list);
						startScreen(StrategyMenu.class, bundle);
					}
				}
			} else {
				showMessage(RequestUtils.getErrorMessage(code));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Order matters here. findViews must come before initMenuLists, which needs listContainer,
		// and before bindListeners. refreshData sets the placeholders, requestAssets starts the
		// chain, and initialized is set so the first onResume does not resend.
		contentView = inflater.inflate(R.layout.trade_menu_main_gp_test,
				container, false);
		findViews();
		initMenuLists();
		initHeaderViews();
		bindListeners();
		refreshData();
		requestAssets();
		initialized = true;
		return contentView;
	}

	public void refreshData() {
		// "--" placeholders stay until a successful asset response with at least one row.
		totalAssetsView.setText("--");
		marketValueView.setText("--");
		withdrawableView.setText("--");
		availableCashView.setText("--");
		profitLossView.setText("--");
		selectedIndex = -1;

		if (AppConfig.getListShowMode() != 0 && rows != null) {
			rows.removeAllElements();
			idList.removeAllElements();
			extraRows.removeAllElements();
		}

		// Dropping the popup forces the next dropdown to rebuild it from fresh data. Clearing the
		// OTC status makes the next OTC tap query again.
		popupWindow = null;
		OtcGlobals.accountStatus = null;
		remindLayout.setVisibility(View.GONE);
		xgsgPayView.setText("");
	}

	@Override
	public void onRobotAction(NewRobotResult result) {
		// An agreed result opens NewRobotTabActivity; otherwise the risk agreement screen opens
		// with the returned content.
		if (result.agreed) {
			((BaseActivity) getActivity()).startScreen(NewRobotTabActivity.class);
		} else {
			Bundle bundle = new Bundle();
			bundle.putString("content", result.content);
			((BaseActivity) getActivity())
					.startScreen(NewRobotRiskAgreementActivity.class, bundle);
		}

	}

	@Override
	public void refresh() {
		super.refresh();
		// Does nothing before the view exists. initHeaderViews runs after refreshData so the popup
		// that refreshData dropped is rebuilt later with new views.
		if (contentView != null) {
			refreshData();
			requestAssets();
			initHeaderViews();
		}

	}

	@Override
	public void onVisibilityChanged(boolean visible) {
		super.onVisibilityChanged(visible);
		visibleToUser = visible;
	}

	public void showRemind(String msg) {
		// The text goes into xgsgPayView, whose click opens the allotment query screen (12024).
		remindLayout.setVisibility(View.VISIBLE);
		xgsgPayView.setText(msg);
	}

	@Override
	public void handleResponse(NetRequest request, NetResponse response) {
		super.handleResponse(request, response);
		// A null response or a detached fragment gets no handling at all, not even forwarding to
		// responseListener.
		if (response != null) {
			if (isAdded()) {
				if (request != pendingRequest) {
					if (request == assetRequest) {
						CryptoPacket packet = ((TradeResponse2) response)
								.getPacket();
						if (CryptoPacket.checkConnected(packet, getActivity())) {
							TradePacket result = TradePacket.parse(packet
									.getPayload());
							// On failure a centered toast (gravity 17) is shown and the method
							// returns before requestHolding, so the whole chain stops.
							if (!result.isSuccess()) {
								Toast toast = Toast.makeText(getActivity(),
										result.getMessage(), Toast.LENGTH_SHORT);
								toast.setGravity(17, 0, 0);
								toast.show();
								return;
							}

							// With zero rows the header keeps "--" and currentResult is unchanged,
							// but the holding request is still sent below.
							int count = result.getRowCount();
							if (count > 0) {
								// Use the row flagged "1" in field 1415, otherwise the first row.
								int displayIdx = 0;

								// For example, if field 1415 reads "0", "1", "1" in rows 0 to 2,
								// displayIdx becomes 1; if no row has "1", row 0 is used.
								for (int i = 0; i < count; ++i) {
									String flag = result.getString(i, "1415");
									if (flag != null && flag.equals("1")) {
										displayIdx = i;
										break;
									}
								}

								availableCash = result.getString(displayIdx,
										"1078");
								String cashStr = result.getString(displayIdx,
										"1087");
								String marketValueStr = result.getString(
										displayIdx, "1064");
								String strValue5 = result.getString(displayIdx,
										"1065");
								String strValue6 = result.getString(displayIdx,
										"1079");
								// Mapping: 1078 goes to available cash, 1087 to total assets, 1065
								// to market value, 1064 to profit/loss and 1079 to withdrawable;
								// null becomes empty text.
								availableCashView
										.setText(availableCash == null ? ""
												: availableCash);
								totalAssetsView
										.setText(cashStr == null ? ""
												: cashStr);
								marketValueView
										.setText(strValue5 == null ? ""
												: strValue5);
								profitLossView
										.setText(marketValueStr == null ? ""
												: marketValueStr);
								withdrawableView
										.setText(strValue6 == null ? ""
												: strValue6);
								// Same sign coloring as setProfitColor, applied to the 1064 value
								// in profitLossView.
								if (!TextUtils.isEmpty(marketValueStr)
										&& Double.parseDouble(marketValueStr) > 0.0D) {
									profitLossView
											.setTextColor(-65536);
								} else if (!TextUtils.isEmpty(marketValueStr)
										&& Double.parseDouble(marketValueStr) < 0.0D) {
									profitLossView
											.setTextColor(getResources().getColor(
													R.color.bule_color));
								} else {
									profitLossView
											.setTextColor(-16777216);
								}

								// Stored for DropdownClickListener, which builds the detail popup
								// from this packet and row.
								currentResult = result;
								currentIndex = displayIdx;
							}

							// Sent after any successful answer, even one with zero rows.
							requestHolding();
						}
					}
					else if (request == holdingRequest) {
						CryptoPacket packet = ((TradeResponse2) response)
								.getPacket();
						if (CryptoPacket.checkConnected(packet, getActivity())) {
							TradePacket result = TradePacket.parse(packet
									.getPayload());
							// A failure ends the chain silently, and no allotment request is sent.
							if (!result.isSuccess()) {
								return;
							}

							int count = result.getRowCount();
							if (count > 0) {
								updateHoldingButtons();
							}

							// The chain continues whether or not holdings came back.
							requestWinning();
						}
					} else if (request == winningRequest) {
						CryptoPacket packet = ((TradeResponse2) response)
								.getPacket();
						if (CryptoPacket.checkConnected(packet, getActivity())) {
							TradePacket result = TradePacket.parse(packet
									.getPayload());
							if (!result.isSuccess()) {
								return;
							}

							int count = result.getRowCount();
							// For one row with 1037 "X" and 1036 "Y", the text becomes "恭喜您中签啦！X
							// (Y )" followed by the formatted volume, "股  ", and finally " 详情".
							String msg = "恭喜您中签啦！";
							if (count > 0) {
								for (int i = 0; i < count; ++i) {
									msg += result.getString(i, "1037") + " ("
											+ result.getString(i, "1036") + " )";
									String volume = Functions
											.formatNumber(result.getString(i, "1219"));
									// When field 1219 formats to empty, the volume falls back to
									// field 1047.
									if (TextUtils.isEmpty(volume)) {
										volume = Functions.formatNumber(result
												.getString(i, "1047"));
									}

									msg += volume + "股  ";
								}

								msg = msg + " 详情";
								// remindpt defaults to 1 in the "data" preferences; after
								// RemindCloseListener writes 0, no allotment reminder is shown
								// again.
								SharedPreferences sf = getActivity()
										.getSharedPreferences("data", 0);
								if (sf.getInt("remindpt", 1) == 1) {
									showRemind(msg);
								}
							}
						}
					} else if (request == dailyEarningRequest) {
						CryptoPacket packet = ((TradeResponse2) response)
								.getPacket();
						if (CryptoPacket.checkConnected(packet, getActivity())) {
							TradePacket result = TradePacket.parse(packet
									.getPayload());
							if (!result.isSuccess()) {
								Toast toast = Toast.makeText(getActivity(),
										result.getMessage(), Toast.LENGTH_SHORT);
								toast.setGravity(17, 0, 0);
								toast.show();
								return;
							}

							// Row 0 is read without checking the row count. Flag "0" (not signed up)
							// opens the sign-up form (FundOpenFormNew with isXcPt and fromGP set),
							// and "1" opens MyDailyEarning. Any other value does nothing.
							String flag = result.getString(0, "1011");
							Intent intent;
							if ("0".equals(flag)) {
								intent = new Intent();
								intent.setClass(getActivity(),
										FundOpenFormNew.class);
								Bundle bundle = new Bundle();
								bundle.putBoolean("fromGP", true);
								bundle.putBoolean("isXcPt", true);
								intent.putExtras(bundle);
								startActivity(intent);
							} else if ("1".equals(flag)) {
								intent = new Intent();
								intent.setClass(getActivity(), MyDailyEarning.class);
								startActivity(intent);
							}
						}
					} else if (request == otcStatusRequest) {
						CryptoPacket packet = ((TradeResponse2) response)
								.getPacket();
						if (CryptoPacket.checkConnected(packet, getActivity())) {
							TradePacket result = TradePacket.parse(packet
									.getPayload());
							if (!result.isSuccess()) {
								showToast(result.getMessage());
								return;
							}

							// Field 1863 of row 0 is read; a null value becomes "0" so that
							// checkOtcAndOpen shows the opening dialog instead of sending the
							// query again.
							OtcGlobals.accountStatus = result.getString(0,
									"1863");
							if (OtcGlobals.accountStatus == null) {
								OtcGlobals.accountStatus = "0";
							}

							checkOtcAndOpen();
						}
					}
				}
				// Runs after the dispatch above for every response, including the chain's own, so
				// the listener must ignore requests it did not send.
				if (responseListener != null) {
					responseListener.onResponse(request, response);
				}
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Assets are requested on resume only when the page is shown, not flagged visible, not
		// freshly created, the AccountManager is not busy, and the user is logged in.
		if (!isHidden() && !visibleToUser && !initialized
				&& !AccountManager.getInstance(getActivity()).isBusy()
				&& TradeUtils.isLoggedIn()) {
			requestAssets();
		}

		// The static loginSuccess flag is consumed here, so the security check runs once per
		// login.
		if (TradeLogin.loginSuccess && !isHidden() && !visibleToUser) {
			TradeLogin.loginSuccess = false;
			runSecurityCheck();
		}

		// Cleared after the first resume so later resumes may request assets again.
		initialized = false;
		// A pending login tip from TradeLoginInfoScreen comes first, and AutoOpenListener clears
		// it on confirm; only without a tip is the auto-open notice checked.
		if (!TextUtils.isEmpty(TradeLoginInfoScreen.tipText)
				&& TradeUtils.isLoggedIn()) {
			DialogUtils.showMessageDialog(getActivity(), false, TradeLoginInfoScreen.tipText,
					new AutoOpenListener(this));
		} else {
			showAutoOpenNotice();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Dismissed so the popup does not outlive the paused page; the built popup is kept for
		// reuse.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}

	}

	/** Orders the holding rows by stock code. */
	static class StockItemComparator implements Comparator<QueryTable> {
		private final TradeMenuGpNew fragment;

		StockItemComparator(TradeMenuGpNew fragment) {
			this.fragment = fragment;
		}

		@Override
		public int compare(QueryTable a, QueryTable b) {
			// String.valueOf turns a null code into the text "null", so null codes sort as that
			// word instead of throwing.
			return String.valueOf(a.stockCode).compareTo(String.valueOf(b.stockCode));
		}
	}

	/** Orders table rows by their first column. */
	static class RowComparator implements Comparator<String[]> {
		@Override
		public int compare(String[] a, String[] b) {
			// Same null handling for the first column; an empty row array would throw
			// ArrayIndexOutOfBoundsException.
			return String.valueOf(a[0]).compareTo(String.valueOf(b[0]));
		}
	}

	/** The messages of this page are handled on the main thread. */
	static class MessageHandler extends Handler {
		MessageHandler(TradeMenuGpNew fragment) {
			// Bound to the main looper whatever thread creates the fragment.
			super(android.os.Looper.getMainLooper());
		}
	}

	/** Closes the asset detail popup. */
	static class PopupCloseListener implements View.OnClickListener {
		private final TradeMenuGpNew fragment;

		PopupCloseListener(TradeMenuGpNew fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(View v) {
			// The popup exists only after the first dropdown tap, so it may still be null here.
			if (fragment.popupWindow != null) {
				fragment.popupWindow.dismiss();
			}
		}
	}

	/** Closes the allotment reminder and stops it ("remindpt" 0). */
	static class RemindCloseListener implements View.OnClickListener {
		private final TradeMenuGpNew fragment;

		RemindCloseListener(TradeMenuGpNew fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(View v) {
			fragment.remindLayout.setVisibility(View.GONE);
			// Writes remindpt 0 to the same "data" preferences file (mode 0, private) and key that
			// the allotment branch of handleResponse reads.
			fragment.getActivity().getSharedPreferences("data", 0).edit().putInt("remindpt", 0).apply();
		}
	}

	/** Shows the asset detail of the shown asset row under the arrow. */
	static class DropdownClickListener implements View.OnClickListener {
		private final TradeMenuGpNew fragment;

		DropdownClickListener(TradeMenuGpNew fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(View v) {
			// Before a successful asset response there is no packet to show, so the tap is
			// ignored.
			if (fragment.currentResult == null) {
				return;
			}
			// Built once and reused until refreshData sets popupWindow back to null.
			if (fragment.popupWindow == null) {
				fragment.showDetailPopup(fragment.currentResult);
			}
			fragment.popupWindow.showAsDropDown(v);
		}
	}

	/** The notice dialog needs nothing more on confirm. */
	static class DialogOkListener implements ConfirmDialog.ConfirmListener {
		DialogOkListener(TradeMenuGpNew fragment) {
		}

		@Override
		public void onListener() {
		}
	}

	/** Opens the first OTC account opening (12376). */
	static class OtcOpenListener implements ConfirmDialog.ConfirmListener {
		private final TradeMenuGpNew fragment;

		OtcOpenListener(TradeMenuGpNew fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onListener() {
			// Uses function id 12376, the same code requestOtcStatus sends, and marks the screen
			// as type "1".
			Bundle bundle = new Bundle();
			bundle.putInt("id_Mark", 12376);
			bundle.putString("name_Mark", "OTC首次开户");
			bundle.putString("id_type", "1");
			fragment.startScreen(CashBaoQuirys.class, bundle);
		}
	}

	/** The login tip is shown once. */
	static class AutoOpenListener implements ConfirmDialog.ConfirmListener {
		AutoOpenListener(TradeMenuGpNew fragment) {
		}

		@Override
		public void onListener() {
			// Clearing the static tip stops onResume from showing the same message again.
			TradeLoginInfoScreen.tipText = null;
		}
	}

	/**
	 * The page's buttons: buy, sell, cancel, holdings and queries open the trade screen on that
	 * tab; bank transfer; the daily earning query; the allotment reminder.
	 */
	static class MenuClickListener implements View.OnClickListener {
		private final TradeMenuGpNew fragment;

		MenuClickListener(TradeMenuGpNew fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(View v) {
			// The bundle is shared by all branches, but only the trade-tab and xgsgPay branches
			// fill it.
			int id = v.getId();
			Bundle bundle = new Bundle();
			if (id == R.id.ll_buy || id == R.id.ll_sell || id == R.id.ll_cancel || id == R.id.ll_holding
					|| id == R.id.ll_search) {
				// Buy maps to tab 0, sell to 1, cancel to 2, holding to 3 and search to 4.
				int tab = id == R.id.ll_buy ? 0 : id == R.id.ll_sell ? 1 : id == R.id.ll_cancel ? 2
						: id == R.id.ll_holding ? 3 : 4;
				bundle.putInt("type", tab);
				// The trade screen opens with the current TradeUtils.tradeType, 0 and the tab
				// bundle.
				TradeUtils.startEntrust(TradeUtils.tradeType, 0, fragment.getActivity(), bundle);
			} else if (id == R.id.btn_yzzz || id == R.id.btn_yzzz2) {
				fragment.startScreen(TransferMenuNew.class);
			} else if (id == R.id.btn_tty) {
				fragment.requestDailyEarning(true);
			} else if (id == R.id.btn_yjbx || id == R.id.btn_zydx) {
				// These two buttons use their own label text as the function name.
				TradeUtils.openFunctionByName((BaseActivity) fragment.getActivity(), ((TextView) v).getText().toString());
			} else if (id == R.id.xgsgMsg) {
				TradeUtils.openFunctionByName((BaseActivity) fragment.getActivity(),
						fragment.getString(R.string.NewStockMenu_XGSG));
			} else if (id == R.id.xgsgPay) {
				// Opens the allotment query with id 12024, the same function requestWinning sends,
				// with mark_type 1.
				bundle.putInt("id_Mark", 12024);
				bundle.putInt("mark_type", 1);
				bundle.putString("name_Mark", fragment.getString(R.string.NewStockMenu_ZQCX));
				fragment.startScreen(NewStockFragmentActivity.class, bundle);
			}
		}
	}

	/** A menu item opens its function; OTC, 新股机器人, 策略交易 and 小微融 ask for the account's state first. */
	static class MenuItemClickListener implements android.widget.AdapterView.OnItemClickListener {
		private final TradeMenuGpNew fragment;

		MenuItemClickListener(TradeMenuGpNew fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
			// The clicked item's text selects the action, so each branch below compares against a
			// string resource.
			String name = String.valueOf(parent.getAdapter().getItem(position));
			if (name.equals(fragment.getString(R.string.TradeMenu_Otc))) {
				fragment.checkOtcAndOpen();
			} else if (name.equals(fragment.getString(R.string.TradeMenu_NewRobot))) {
				// 新股机器人: 18016 tells whether the robot agreement is signed (onRobotAction)
				CancelQuery query = new CancelQuery(fragment, fragment);
				// Set as responseListener before onRefresh so that handleResponse forwards the
				// query's answers to it; it stays the listener until another tap replaces it.
				fragment.responseListener = query;
				query.onRefresh();
			} else if (name.equals(fragment.getString(R.string.Strategy_Trade))) {
				fragment.requestAgreementTrace();
			} else if (name.equals(fragment.getString(R.string.TradeMenu_XWR))) {
				// 小微融: the account's state (12764, field 1739) picks the screen (XwrSignHelper)
				com.android.dazhihui.request.task.HttpRequestTask.<com.android.dazhihui.ui.model.trade.Bean12764>newBuilder()
						.setView(fragment).setDataClass(com.android.dazhihui.ui.model.trade.Bean12764.class)
						.setFuncId(12764).addParam("1750", "7").addIntParam("2315", 0)
						.setDataCallback(bean -> {
							// An empty field 1739 does nothing. Otherwise its characters are
							// passed to XwrSignHelper.applyStatusFlags, which chooses what to
							// open.
							if (!TextUtils.isEmpty(bean.getStr1739())) {
								com.android.dazhihui.ui.delegate.screen.xwr.XwrSignHelper.applyStatusFlags(
										fragment.getActivity(), bean.getStr1739().toCharArray());
							}
						}).execute();
			} else {
				// Every other item is opened by its text through TradeUtils.openFunctionByName.
				TradeUtils.openFunctionByName((BaseActivity) fragment.getActivity(), name);
			}
		}
	}
}
