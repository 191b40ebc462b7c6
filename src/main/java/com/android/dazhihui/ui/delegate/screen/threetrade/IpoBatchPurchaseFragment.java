/*
 * Lets the user tick several new-issue stocks from a loaded list, enter a price and a quantity for
 * each, and send them all as one batched trade request, in a subscription mode (type 4097) or an
 * inquiry mode (type 4098, read from the "type" argument). NewStockRequester fills the shared
 * stocks list. StockAdapter renders that list, and ItemClickListener, PriceWatcher and
 * CountWatcher write each row's edits back into it. The confirm button runs validateInput, then a
 * confirmation dialog, then submitOrders. handleResponse tells replies apart by request identity,
 * either recording available funds or showing per-stock results, and in subscription mode funds
 * are fetched at creation so the confirmation dialog can warn when the order total exceeds them.
 */
package com.android.dazhihui.ui.delegate.screen.threetrade;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.domain.ThreeTradeNewStock;
import com.android.dazhihui.ui.delegate.screen.DelegateFragment;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;
import java.util.List;

public class IpoBatchPurchaseFragment extends DelegateFragment implements OnClickListener {

	private View rootView;
	private LayoutInflater mInflater;
	/**
	 * Loads the stock list for the current type and reports back through the listener installed in
	 * initController.
	 */
	private NewStockRequester nrequester;

	private Button btnConfirm;
	private ImageView selectAllImg;
	private RelativeLayout selectAllLayout;
	private ListView listview;
	/**
	 * Shared by the adapter, the row listeners and every action. It is null until the requester
	 * delivers a list and is then replaced as a whole, which is why most helpers check it first.
	 * Each item carries its own checked flag and the raw price and count text.
	 */
	private List<ThreeTradeNewStock> stocks;
	private StockAdapter adapter;
	// 显示没有数据的view
	private View noDataView;

	/**
	 * Value 4098 selects inquiry labels and "111" in submitted rows, and other values use
	 * subscription labels and "112". Only exactly 4097 sets the subscription button text, fetches
	 * funds and shows the funds warning.
	 */
	private int type = 4097;

	/**
	 * Raw text taken from the funds reply. It stays null until that reply arrives and is read only
	 * by the type 4097 check in showConfirmDialog.
	 */
	private String availableFunds; // 可用资金
	/**
	 * Kept so handleResponse can recognise this reply by comparing request objects; each call
	 * replaces it with a new request.
	 */
	private TradeRequest requestAvailableFunds;// 查询可用资金请求

	/**
	 * Same identity role for order replies; its tag carries the list positions of the rows that
	 * were sent.
	 */
	private TradeRequest requestPurchase;// 申购接口

	/**
	 * 取消全选并清空输入
	 */
	private void clearInputs() {
		// Unticks every stock and empties its price and count text. deselectAll also refreshes the
		// rows and resets the header icon. Runs after a successful submission.
		if (stocks != null && stocks.size() != 0) {
			for (int i = 0; i < stocks.size(); i++) {
				deselectAll();
				stocks.get(i).setPriceInput("");
				stocks.get(i).setCountInput("");
			}
		}
	}

	/**
	 * 查找子View
	 */
	private void findViews() {
		listview = (ListView) rootView.findViewById(R.id.listview);
		noDataView = rootView.findViewById(R.id.view_nodata);
		selectAllImg = (ImageView) rootView.findViewById(R.id.all_iv);
		selectAllLayout = (RelativeLayout) rootView.findViewById(R.id.all_rl);
		btnConfirm = (Button) rootView.findViewById(R.id.btn);
	}

	/**
	 * Controller变量的初始化
	 */
	private void initController() {
		// Must run after findViews, because the callbacks and the button text below use listview,
		// noDataView and btnConfirm.
		mInflater = LayoutInflater.from(getActivity());
		Bundle data = this.getArguments();
		if (data != null) {
			// Bundle.getInt returns 0 for a missing key, so a bundle without "type" leaves a value
			// that matches neither 4097 nor 4098.
			type = data.getInt("type");
		}

		nrequester = new NewStockRequester();
		nrequester.setListener(new NewStockRequester.StockListListener() {
			@Override
			public void onStockListLoaded(List<ThreeTradeNewStock> stockList) {
				// The adapter is created on the first load only; later loads swap the list
				// reference and notify, which works because the adapter reads stocks on every
				// call.
				stocks = stockList;
				listview.setVisibility(View.VISIBLE);
				noDataView.setVisibility(View.GONE);
				if (adapter == null) {
					adapter = new StockAdapter();
					listview.setAdapter(adapter);
				}
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onSend() {
				// Pairs with onResponse, which dismisses the same loading dialog.
				getLoadingDialog().show();
			}

			@Override
			public void onEmpty() {
				listview.setVisibility(View.GONE);
				noDataView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onResponse() {
				getLoadingDialog().dismiss();
			}
		});
		// Fired only after the listener is set, so every callback finds the views in place.
		nrequester.requestNewStockList(type);
		if (type == 4097) {
			btnConfirm.setText(getResources().getString(R.string.btn_onekey_sg));
		} else {
			btnConfirm.setText(getResources().getString(R.string.btn_onekey_xj));
		}
	}

	/**
	 * 判断是否全选
	 */
	private boolean isAllChecked() {
		// A null or empty list counts as not all checked, so tapping select-all on an empty list
		// calls selectAll, which returns at once.
		if (stocks == null || stocks.size() == 0) {
			return false;
		}
		for (int i = 0; i < stocks.size(); i++) {
			if (!stocks.get(i).isChecked()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns true as soon as one stock is ticked and false for a null or empty list. It guards
	 * validation, the confirmation dialog and submitOrders.
	 */
	private boolean hasCheckedStock() {
		if (stocks == null || stocks.size() == 0) {
			return false;
		}
		for (int i = 0; i < stocks.size(); i++) {
			if (stocks.get(i).isChecked()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 检查输入是否完整
	 */
	private boolean validateInput() {
		// Builds one line for each ticked stock that lacks a price, a count or both, so a single
		// dialog lists every gap; unticked stocks are not examined. A value counts as missing when
		// Functions.toFloat reads it as 0, e.g. price "10.5" with count "0" adds only the quantity
		// line.
		if (stocks == null || stocks.size() == 0) {
			showToast(getResources().getString(R.string.nodata));
			return false;
		}
		String operationStr = type == 4098 ? "询价" : "申购";
		boolean status = true;
		if (!hasCheckedStock()) {
			showToast("请先勾选" + operationStr + "的股票");
			return false;
		}
		String msg = "请输入\n";
		for (int i = 0; i < stocks.size(); i++) {
			ThreeTradeNewStock stockItem = stocks.get(i);
			if (stockItem.isChecked()) {
				if (Functions.toFloat(Functions.nonNull(stockItem.getPriceInput())) == 0 && Functions.toFloat(Functions.nonNull(stockItem.getCountInput())) == 0) {
					status = false;
					msg += stockItem.getStockName() + "(" + stockItem.getStockCode() + ")的" + operationStr + "价格、" + operationStr + "数量" + "\n";
				} else if (Functions.toFloat(Functions.nonNull(stockItem.getPriceInput())) == 0) {
					status = false;
					msg += stockItem.getStockName() + "(" + stockItem.getStockCode() + ")的" + operationStr + "价格" + "\n";
				} else if (Functions.toFloat(Functions.nonNull(stockItem.getCountInput())) == 0) {
					status = false;
					msg += stockItem.getStockName() + "(" + stockItem.getStockCode() + ")的" + operationStr + "数量" + "\n";
				}
			}
		}
		// The dialog only informs the user; it is the false return that stops onClick from going
		// further.
		if (!status) {
			ConfirmDialog tmpDialog = new ConfirmDialog();
			tmpDialog.setTitle(getResources().getString(R.string.title_wxts));
			tmpDialog.setContentText(msg);
			tmpDialog.setConfirmButton(getResources().getString(R.string.confirm), null);
			tmpDialog.setCancelable(false);
			tmpDialog.showIn(getActivity());
		}
		return status;
	}

	/**
	 * 事件变量的绑定
	 */
	private void bindListeners() {
		selectAllLayout.setOnClickListener(this);
		btnConfirm.setOnClickListener(this);
	}

	/**
	 * 全选
	 */
	private void selectAll() {
		// Sets every flag, redraws the rows so their icons follow, then updates the header icon.
		// An empty list leaves even the icon unchanged.
		if (stocks == null || stocks.size() <= 0) {
			return;
		}
		for (int i = 0; i < stocks.size(); i++) {
			stocks.get(i).setChecked(true);
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		selectAllImg.setImageResource(R.drawable.check_select);
	}

	/**
	 * 取消全选
	 */
	private void deselectAll() {
		if (stocks == null || stocks.size() <= 0) {
			return;
		}
		for (int i = 0; i < stocks.size(); i++) {
			stocks.get(i).setChecked(false);
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		selectAllImg.setImageResource(R.drawable.check_unselect);
	}

	/**
	 * 获取可用资金
	 */
	private void requestAvailableFunds() {
		// Nothing is sent when not logged in, which leaves availableFunds null. The reply is
		// handled in the requestAvailableFunds branch of handleResponse.
		if (!TradeUtils.isLoggedIn()) {
			return;
		}
		TradePacket packet = TradeUtils.createPacket("11104");
		packet.putValue("1028", "0");
		CryptoPacket[] data = new CryptoPacket[] { new CryptoPacket(packet.build()) };
		requestAvailableFunds = new TradeRequest(data);
		registRequestListener(requestAvailableFunds);
		sendRequest(requestAvailableFunds, false);
	}

	/**
	 * 发送下单请求
	 */
	private void submitOrders() {
		// One packet holds one row per ticked stock: its market, the account TradeUtils maps to
		// that market, its code, and its price and count text exactly as entered.
		if (!hasCheckedStock()) {
			return;
		}
		// Positions are recorded in send order, and handleResponse takes reply row i to be
		// checkedPos.get(i). Example: ticks at positions 0 and 2 give [0, 2], so reply row 1 is
		// reported under stock 2.
		ArrayList<Integer> checkedPos = new ArrayList<Integer>();
		TradePacket tpacket = TradeUtils.createPacket("22100");
		tpacket.beginRows(stocks.size());
		for (int i = 0; i < stocks.size(); i++) {
			if (stocks.get(i).isChecked()) {
				checkedPos.add(i);
				String market = stocks.get(i).getMarket();
				String bsmc = TradeUtils.getAccountByMarket(market);
				String zqdm = stocks.get(i).getStockCode();
				String wtsl = stocks.get(i).getCountInput();
				String wtjg = stocks.get(i).getPriceInput();
				tpacket.beginRow(i);
				tpacket.putRowValue("1021", market);
				tpacket.putRowValue("1019", bsmc);
				tpacket.putRowValue("1026", type == 4098 ? "111" : "112");
				tpacket.putRowValue("1036", zqdm);
				tpacket.putRowValue("1041", wtjg);
				tpacket.putRowValue("1040", wtsl);
				tpacket.endRow(i);
			}
		}

		tpacket.endRows(stocks.size());

		CryptoPacket[] requestDatas = new CryptoPacket[] { new CryptoPacket(tpacket.getBytes()) };
		requestPurchase = new TradeRequest(requestDatas);
		requestPurchase.setTag(checkedPos);
		registRequestListener(requestPurchase);
		sendRequest(requestPurchase, true);
	}

	/**
	 * 交易确认框 申购/询价
	 */
	private void showConfirmDialog() {
		// Adds one summary row per ticked stock, with its price and count captions chosen by mode.
		if (!hasCheckedStock()) {
			return;
		}
		ConfirmDialog tmpDialog = new ConfirmDialog();
		tmpDialog.setTitle(type == 4097 ? getResources().getString(R.string.btn_sgqr) : getResources().getString(R.string.btn_jxqr));
		LinearLayout contentLayout = new LinearLayout(getActivity());
		contentLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		// Only subscription mode sums price times count. For example, 10.50 × 1000 plus 8.00 × 500
		// gives 14500, and if availableFunds parses below that, a warning line is added under the
		// rows.
		float totalMoney = 0;
		for (int i = 0; i < stocks.size(); i++) {
			if (stocks.get(i).isChecked()) {
				LinearLayout itemLayout = (LinearLayout) (LayoutInflater.from(getActivity()).inflate(R.layout.three_trade_xj_dialog_item, null));
				((TextView) itemLayout.findViewById(R.id.tv_name)).setText(stocks.get(i).getStockName());
				((TextView) itemLayout.findViewById(R.id.tv_code)).setText(stocks.get(i).getStockCode());
				((TextView) itemLayout.findViewById(R.id.tv_price)).setText(stocks.get(i).getPriceInput());
				((TextView) itemLayout.findViewById(R.id.tv_count)).setText(stocks.get(i).getCountInput());
				if (type == 4098) {
					((TextView) itemLayout.findViewById(R.id.tv_price_hz)).setText(getResources().getString(R.string.btn_jx_price));
					((TextView) itemLayout.findViewById(R.id.tv_count_hz)).setText(getResources().getString(R.string.btn_jx_count));
				} else {
					((TextView) itemLayout.findViewById(R.id.tv_price_hz)).setText(getResources().getString(R.string.btn_sg_price));
					((TextView) itemLayout.findViewById(R.id.tv_count_hz)).setText(getResources().getString(R.string.btn_sg_count));
				}
				contentLayout.addView(itemLayout);
				if (type == 4097) {
					totalMoney += Functions.multiply(stocks.get(i).getPriceInput(), stocks.get(i).getCountInput()).floatValue();
				}
			}
		}

		// 添加提示
		if ((type == 4097) && (totalMoney > Functions.toFloat(availableFunds))) {
			TextView tipsTv = new TextView(getActivity());
			tipsTv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			tipsTv.setText("您当前的可用资金不足，可能会导致申购失败！");
			tipsTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			tipsTv.setTextColor(getResources().getColor(R.color.dialog_warn));
			tipsTv.setPadding((int) getResources().getDimension(R.dimen.dip15), (int) getResources().getDimension(R.dimen.dip10), 0, 0);
			contentLayout.addView(tipsTv);
		}

		tmpDialog.setCustomView(contentLayout);

		// Orders are sent only from this callback; cancelling leaves the ticks and inputs
		// unchanged.
		tmpDialog.setConfirmButton(getResources().getString(R.string.confirm), new ConfirmDialog.ConfirmListener() {
			@Override
			public void onListener() {
				submitOrders();
			}
		});

		tmpDialog.setCancelButton(getResources().getString(R.string.cancel), null);
		tmpDialog.setCancelable(false);
		tmpDialog.showIn(getActivity());
	}

	/**
	 * 处理交易响应
	 */
	@Override
	public void handleResponse(NetRequest request, NetResponse response) {
		// Both request kinds share this handler, and nothing further happens when the connection
		// check on the reply fails.
		super.handleResponse(request, response);
		CryptoPacket crypto = ((TradeResponse2) response).getTradePack();
		boolean status = CryptoPacket.checkConnected(crypto, getActivity());
		TradePacket tpacket = TradePacket.parse(crypto.getPayload());
		if (!status) {
			return;
		}
		if (request == requestAvailableFunds) {
			if (!tpacket.isSuccess()) {
				return;
			}
			int totalCount = tpacket.getRowCount();
			if (totalCount <= 0) {
				return;
			}
			// Takes the first row whose "1415" field equals "1" and falls back to row 0 when none
			// matches. Example: with three rows and the flag only on row 2, "1078" is read from
			// row 2.
			int mainFundIndex = 0;
			for (int i = 0; i < totalCount; i++) {
				String mainFlag = tpacket.getString(i, "1415");
				if (mainFlag != null && mainFlag.equals("1")) {
					mainFundIndex = i;
					break;
				}
			}

			availableFunds = tpacket.getStringOrDefault(mainFundIndex, "1078", "");
			return;
		} else if (request == requestPurchase) {// purchase response
			String operationStr = "";
			if (type == 4098) {
				operationStr = "询价";
			} else {
				operationStr = "申购";
			}
			if (tpacket.isSuccess()) {
				// A successful reply with no rows shows no dialog and keeps the inputs.
				int reqCount = tpacket.getRowCount();
				if (reqCount == 0) {
					return;
				}
				ArrayList<Integer> checkedPos = (ArrayList<Integer>) requestPurchase.getTag();
				ConfirmDialog tmpDialog = new ConfirmDialog();
				SpannableStringBuilder msg = new SpannableStringBuilder("");
				// curLen is the offset where the next block starts, so each span colours exactly
				// the block just appended: red for status "0" and a second fixed colour for "1".
				// Rows with any other status add nothing.
				int curLen = 0;
				for (int i = 0; i < reqCount; i++) {
					int pos = checkedPos.get(i);
					String zqdm = stocks.get(pos).getStockCode();
					String zqmc = stocks.get(pos).getStockName();
					String mxStatus = tpacket.getString(i, "6146");
					String mxResult = tpacket.getString(i, "6147");
					if (mxStatus.equals("0")) {// 失败
						String tmpStr = zqmc + "(" + zqdm + ")" + operationStr + "失败" + "\n" + "原因：" + mxResult + "\n";
						msg.append(tmpStr);
						msg.setSpan(new ForegroundColorSpan(Color.RED), curLen, curLen + tmpStr.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_INCLUSIVE);
						curLen += tmpStr.length();
					} else if (mxStatus.equals("1")) {// 成功
						String tmpStr = zqmc + "(" + zqdm + ") " + operationStr + "成功" + "\n" + "委托编号：" + mxResult + "\n";
						msg.append(tmpStr);
						msg.setSpan(new ForegroundColorSpan(Color.parseColor("#ff4691ee")), curLen, curLen + tmpStr.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_INCLUSIVE);
						curLen += tmpStr.length();
					}
				}
				tmpDialog.setTitle(operationStr + "结果");
				tmpDialog.setContentSpan(msg);
				tmpDialog.setCancelable(false);
				tmpDialog.setConfirmButton("好的", null);
				tmpDialog.showIn(getActivity());

				// Inputs are cleared only here, after a successful reply; an error reply keeps the
				// user's entries for another try.
				clearInputs();
			} else {
				// The whole error text is shown in red in a one-button result dialog.
				String errorMsg = tpacket.getErrorMessage();
				String msg = "" + errorMsg;
				int prePos = msg.indexOf(errorMsg);
				SpannableStringBuilder msgSBS = new SpannableStringBuilder(msg);
				msgSBS.setSpan(new ForegroundColorSpan(Color.RED), prePos, prePos + errorMsg.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_INCLUSIVE);
				ConfirmDialog tmpDialog = new ConfirmDialog();
				tmpDialog.setTitle(operationStr + "结果");
				tmpDialog.setContentSpan(msgSBS);
				tmpDialog.setCancelable(false);
				tmpDialog.setConfirmButton("好的", null);
				tmpDialog.showIn(getActivity());
			}
		}
	}

	@Override
	public void onClick(View v) {
		// The select-all row flips between all and none. The confirm button validates first, and
		// in inquiry mode it shows an extra notice whose button leads to the same confirmation
		// dialog.
		int id = v.getId();
		if (id == R.id.all_rl) {
			if (!isAllChecked()) {
				selectAll();
			} else {
				deselectAll();
			}
		} else if (id == R.id.btn) {
			if (!validateInput()) {
				return;
			}
			if (type == 4098) {
				ConfirmDialog tmpDialog = new ConfirmDialog();
				tmpDialog.setTitle(getResources().getString(R.string.title_wxts));
				tmpDialog.setContentText(getResources().getString(R.string.three_trade_xj_tip));
				tmpDialog.setConfirmButton(getResources().getString(R.string.btn_jxxj), new ConfirmDialog.ConfirmListener() {
					@Override
					public void onListener() {
						showConfirmDialog();
					}
				});
				tmpDialog.setCancelable(false);
				tmpDialog.showIn(getActivity());
			} else {
				showConfirmDialog();
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The order matters: views are found, then the controller uses them, then the listeners
		// are bound. Funds are fetched only in the mode that reads them.
		rootView = inflater.inflate(R.layout.threetrade_ipo_batch_purchase, container, false);
		findViews();
		initController();
		bindListeners();
		if (type == 4097) {
			requestAvailableFunds();
		}
		return rootView;
	}

	/**
	 * Reads the shared stocks list directly, so it is attached only from onStockListLoaded, once
	 * stocks is non-null.
	 */
	class StockAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return stocks.size();
		}

		@Override
		public Object getItem(int position) {
			return stocks.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ItemViewHolder itemViewHolder = null;
			ItemClickListener listener;
			PriceWatcher pListener;
			CountWatcher cListener;
			// A new row gets a holder, one click listener, one price watcher and one count
			// watcher. They are stored in view tags keyed by view ids, so a recycled row reuses
			// them instead of stacking more watchers.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.three_trade_ipo_batch_purchase_item, null);

				itemViewHolder = new ItemViewHolder();
				itemViewHolder.checkLayout = (RelativeLayout) convertView.findViewById(R.id.rl_check);
				itemViewHolder.checkIcon = (ImageView) convertView.findViewById(R.id.img_check);
				itemViewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
				itemViewHolder.codeView = (TextView) convertView.findViewById(R.id.tv_code);
				ImageView flagView = (ImageView) convertView.findViewById(R.id.img_flag);
				LinearLayout priceLayout = (LinearLayout) convertView.findViewById(R.id.ll_price);
				LinearLayout countLayout = (LinearLayout) convertView.findViewById(R.id.ll_count);
				itemViewHolder.priceSectionView = (TextView) convertView.findViewById(R.id.tv_price_section);
				itemViewHolder.countSectionView = (TextView) convertView.findViewById(R.id.tv_count_section);
				itemViewHolder.priceEdit = (EditText) convertView.findViewById(R.id.et_price);
				itemViewHolder.countEdit = (EditText) convertView.findViewById(R.id.et_count);

				LinearLayout productLayout = (LinearLayout) convertView.findViewById(R.id.ll_price);
				itemViewHolder.pricePlusIcon = (ImageView) convertView.findViewById(R.id.img_price_plus);
				itemViewHolder.priceReduceIcon = (ImageView) convertView.findViewById(R.id.img_price_reduce);
				itemViewHolder.countPlusIcon = (ImageView) convertView.findViewById(R.id.img_count_plus);
				itemViewHolder.countReduceIcon = (ImageView) convertView.findViewById(R.id.img_count_reduce);

				itemViewHolder.priceLabelView = (TextView) convertView.findViewById(R.id.tv_price_qj);
				listener = new ItemClickListener();
				listener.setPosition(position);
				itemViewHolder.checkLayout.setOnClickListener(listener);
				itemViewHolder.pricePlusIcon.setOnClickListener(listener);
				itemViewHolder.priceReduceIcon.setOnClickListener(listener);
				itemViewHolder.countPlusIcon.setOnClickListener(listener);
				itemViewHolder.countReduceIcon.setOnClickListener(listener);

				pListener = new PriceWatcher();
				pListener.setPosition(position);
				itemViewHolder.priceEdit.addTextChangedListener(pListener);
				cListener = new CountWatcher();
				cListener.setPosition(position);
				itemViewHolder.countEdit.addTextChangedListener(cListener);

				convertView.setTag(itemViewHolder);
				convertView.setTag(itemViewHolder.checkIcon.getId(), listener);
				convertView.setTag(itemViewHolder.priceEdit.getId(), pListener);
				convertView.setTag(itemViewHolder.countEdit.getId(), cListener);
			} else {
				itemViewHolder = (ItemViewHolder) convertView.getTag();
				listener = (ItemClickListener) convertView.getTag(itemViewHolder.checkIcon.getId());
				pListener = (PriceWatcher) convertView.getTag(itemViewHolder.priceEdit.getId());
				cListener = (CountWatcher) convertView.getTag(itemViewHolder.countEdit.getId());
			}
			// Positions are updated before any setText below, because setText fires the watchers
			// and they write into stocks at their stored position. With a stale position, a
			// recycled row would copy its text into the item it showed before.
			listener.setPosition(position);
			pListener.setPosition(position);
			cListener.setPosition(position);

			ThreeTradeNewStock stockItem = stocks.get(position);

			itemViewHolder.nameView.setText(stockItem.getStockName());
			itemViewHolder.codeView.setText(stockItem.getStockCode());

			itemViewHolder.countSectionView.setText(stockItem.getPurchaseLimit() + "-" + stockItem.getPurchaseCap());

			if (stockItem.isChecked()) {
				itemViewHolder.checkIcon.setImageResource(R.drawable.check_select);
			} else {
				itemViewHolder.checkIcon.setImageResource(R.drawable.check_unselect);
			}

			// 处理申购价格区间的显示
			if (type == 4098) {
				itemViewHolder.priceEdit.setHint("请输入询价价格");
				itemViewHolder.countEdit.setHint("请输入询价数量");
				itemViewHolder.priceLabelView.setText("价格区间(元)");

				itemViewHolder.priceSectionView.setText(stockItem.getPriceLimit() + "-" + stockItem.getPriceCap());

			} else {
				itemViewHolder.priceEdit.setHint("请输入申购价格");
				itemViewHolder.countEdit.setHint("请输入申购数量");

				// When cap and limit are equal and non-empty, the label shows a single price and
				// an empty price input is prefilled with it. Example: limit and cap both "10.50"
				// with no input set the edit text to "10.50", which the price watcher stores, so
				// the block below shows it again from the item.
				if (Functions.nonNull(stockItem.getPriceCap()).equals(Functions.nonNull(stockItem.getPriceLimit())) && Functions.nonNull(stockItem.getPriceCap()).length() > 0) {
					// 申购价格
					itemViewHolder.priceLabelView.setText("申购价格(元)");
					if (Functions.nonNull(stockItem.getPriceInput()).length() == 0) {
						itemViewHolder.priceEdit.setText(Functions.nonNull(stockItem.getPriceCap()));
					}
					itemViewHolder.priceSectionView.setText(stockItem.getPriceLimit());
				} else {
					// 价格区间
					itemViewHolder.priceLabelView.setText("价格区间(元)");
					itemViewHolder.priceSectionView.setText(stockItem.getPriceLimit() + "-" + stockItem.getPriceCap());
				}

			}

			// 申购价格
			if (Functions.nonNull(stockItem.getPriceInput()).length() > 0) {
				// The edit boxes always mirror the stored inputs, which also clears text left by a
				// recycled row.
				itemViewHolder.priceEdit.setText(stockItem.getPriceInput());
			} else {
				itemViewHolder.priceEdit.setText("");
			}

			if (Functions.nonNull(stockItem.getCountInput()).length() > 0) {
				itemViewHolder.countEdit.setText(stockItem.getCountInput());
			} else {
				itemViewHolder.countEdit.setText("");
			}

			return convertView;
		}

	}

	class ItemViewHolder {
		RelativeLayout checkLayout;
		ImageView checkIcon;
		TextView nameView;
		TextView codeView;

		TextView priceSectionView;
		ImageView pricePlusIcon;
		EditText priceEdit;
		ImageView priceReduceIcon;

		TextView countSectionView;
		ImageView countPlusIcon;
		EditText countEdit;

		ImageView countReduceIcon;

		TextView priceLabelView;

	}

	/**
	 * There is one listener per row view, moved to the current position by getView. Each action
	 * changes the stored item and then refreshes the list, so the edit boxes follow the stored
	 * values.
	 */
	class ItemClickListener implements OnClickListener {
		private int position;

		public void setPosition(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			String price = "";
			String count = "";
			int id = v.getId();
			if (id == R.id.rl_check) {
				// Flips this row's tick, then makes the header icon match whether all rows are now
				// ticked.
				boolean flag = stocks.get(position).isChecked();
				stocks.get(position).setChecked(!flag);
				adapter.notifyDataSetChanged();
				if (!isAllChecked()) {
					selectAllImg.setImageResource(R.drawable.check_unselect);
				} else {
					selectAllImg.setImageResource(R.drawable.check_select);
				}
			} else if (id == R.id.img_price_plus) {
				price = stocks.get(position).getPriceInput();
				// Steps the price up by 0.01 through Functions.add, then clamps it down to a
				// positive cap or up to a positive limit. Example: input "10.50" with cap "10.50"
				// gives "10.51", so the cap is stored. An empty or "." input starts at the limit
				// when that exceeds 0.01, otherwise at "0.01".
				if (Functions.nonNull(price).length() != 0 && !Functions.nonNull(price).equals(".")) {
					price = Functions.add(price, "0.01").toString();
					if (Functions.toFloat(stocks.get(position).getPriceCap()) > 0 && Functions.toFloat(price) > Functions.toFloat(stocks.get(position).getPriceCap())) {
						price = stocks.get(position).getPriceCap();
						stocks.get(position).setPriceInput(price);
					} else if (Functions.toFloat(stocks.get(position).getPriceLimit()) > 0 && Functions.toFloat(price) < Functions.toFloat(stocks.get(position).getPriceLimit())) {
						price = stocks.get(position).getPriceLimit();
						stocks.get(position).setPriceInput(price);
					} else {
						stocks.get(position).setPriceInput(price);
					}
				} else {
					price = Functions.toFloat(stocks.get(position).getPriceLimit()) > 0.01 ? stocks.get(position).getPriceLimit() : "0.01";
					stocks.get(position).setPriceInput(price);
				}

				adapter.notifyDataSetChanged();
			} else if (id == R.id.img_price_reduce) {
				price = stocks.get(position).getPriceInput();
				// Steps the price down by 0.01, checking the limit first and then the cap; the >=
				// 0 tests let a zero bound still clamp. Example: "9.80" with limit "9.80" gives
				// "9.79", which is raised back to "9.80".
				if (Functions.nonNull(price).length() != 0 && !Functions.nonNull(price).equals(".")) {
					price = Functions.subtract(price, "0.01").toString();
					if (Functions.toFloat(stocks.get(position).getPriceLimit()) >= 0 && Functions.toFloat(price) < Functions.toFloat(stocks.get(position).getPriceLimit())) {
						price = stocks.get(position).getPriceLimit();
						stocks.get(position).setPriceInput(price);
					} else if (Functions.toFloat(stocks.get(position).getPriceCap()) >= 0 && Functions.toFloat(price) > Functions.toFloat(stocks.get(position).getPriceCap())) {
						price = stocks.get(position).getPriceCap();
						stocks.get(position).setPriceInput(price);
					} else {
						stocks.get(position).setPriceInput(price);
					}
				} else {
					price = Functions.toFloat(stocks.get(position).getPriceLimit()) > 0.01 ? stocks.get(position).getPriceLimit() : "0.01";
					stocks.get(position).setPriceInput(price);
				}
				adapter.notifyDataSetChanged();
			} else if (id == R.id.img_count_plus) {
				count = stocks.get(position).getCountInput();
				// An empty quantity starts at the purchase limit when that is above 100, otherwise
				// at "100". Otherwise 100 is added and the result clamped down to a positive cap
				// or up to a positive limit. Example: "900" with cap "1000" gives "1000", while
				// "1000" gives "1100", which is replaced by "1000".
				if (Functions.nonNull(count).length() == 0) {
					count = Functions.toFloat(stocks.get(position).getPurchaseLimit()) > 100 ? stocks.get(position).getPurchaseLimit() : "100";
					stocks.get(position).setCountInput(count);
				} else {
					count = Functions.add(count, "100").toString();
					if (Functions.toFloat(stocks.get(position).getPurchaseCap()) > 0 && Functions.toFloat(count) > Functions.toFloat(stocks.get(position).getPurchaseCap())) {
						count = stocks.get(position).getPurchaseCap();
						stocks.get(position).setCountInput(count);
					} else if (Functions.toFloat(stocks.get(position).getPurchaseLimit()) > 0 && Functions.toFloat(count) < Functions.toFloat(stocks.get(position).getPurchaseLimit())) {
						count = stocks.get(position).getPurchaseLimit();
						stocks.get(position).setCountInput(count);
					} else {
						stocks.get(position).setCountInput(count);
					}
				}
				adapter.notifyDataSetChanged();
			} else if (id == R.id.img_count_reduce) {
				count = stocks.get(position).getCountInput();
				// Uses the same start value for an empty quantity; otherwise it subtracts 100 and
				// clamps. Example: "500" with limit "500" gives "400", which is raised back to
				// "500".
				if (Functions.nonNull(count).length() == 0) {
					count = Functions.toFloat(stocks.get(position).getPurchaseLimit()) > 100 ? stocks.get(position).getPurchaseLimit() : "100";
					stocks.get(position).setCountInput(count);
				} else {
					count = Functions.subtract(count, "100").toString();
					if (Functions.toFloat(stocks.get(position).getPurchaseLimit()) >= 0 && Functions.toFloat(count) < Functions.toFloat(stocks.get(position).getPurchaseLimit())) {
						count = stocks.get(position).getPurchaseLimit();
						stocks.get(position).setCountInput(count);
					} else if (Functions.toFloat(stocks.get(position).getPurchaseCap()) >= 0 && Functions.toFloat(count) > Functions.toFloat(stocks.get(position).getPurchaseCap())) {
						count = stocks.get(position).getPurchaseCap();
						stocks.get(position).setCountInput(count);
					} else {
						stocks.get(position).setCountInput(count);
					}
				}
				adapter.notifyDataSetChanged();
			}

		}
	}

	/**
	 * Copies the price box into the item at its current position on every change, so the stored
	 * input matches the screen; the setText calls in getView pass through here too.
	 */
	class PriceWatcher implements TextWatcher {

		private int position;

		public void setPosition(int position) {
			this.position = position;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			stocks.get(position).setPriceInput(s.toString());
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	}

	/**
	 * Does the same for the quantity box, storing its text as the item's count input.
	 */
	class CountWatcher implements TextWatcher {

		private int position;

		public void setPosition(int position) {
			this.position = position;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			stocks.get(position).setCountInput(s.toString());
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	}
}
