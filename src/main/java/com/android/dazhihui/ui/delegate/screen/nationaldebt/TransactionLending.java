/*
 * Screen for lending money through the exchange reverse repurchase codes listed in the class,
 * grouped as SH and SZ. It runs in two modes chosen by inletType: 0 lets the user type or pick a
 * code, and any other value works on a NationalDebtStock passed in the intent. Once a code is
 * known, requestStockInfo starts a chain: its reply sends the quote batch (then refreshes it every
 * 5 seconds through handler message 2) and requestAccountInfo, whose reply fills the unit size,
 * the lendable amount and the dates. Input watchers debounce the profit and fee recalculation
 * through the shared handler. confirmLend validates the inputs and shows a dialog whose confirm
 * button calls submitLend.
 */
package com.android.dazhihui.ui.delegate.screen.nationaldebt;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.BaseRequest;
import com.android.dazhihui.network.protocol.BatchRequest;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.PacketReader;
import com.android.dazhihui.network.protocol.PacketWriter;
import com.android.dazhihui.network.protocol.ResponsePacket;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.domain.NationalDebtStock;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.model.DialogModel;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.DropDownEditTextView;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.DrawUtils;
import com.android.dazhihui.util.Functions;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Activity that holds all lending state; it receives its own buttons and order-book rows through
 * onClick and header events through the two DzhHeader interfaces.
 */
public class TransactionLending extends DelegateBaseActivity implements View.OnClickListener, DzhHeader.TitleListener, DzhHeader.ChildClickListener {
	private DzhHeader header;
	private TextView tvFee;
	private TextView tvGet;
	private TextView tvUse;
	private TextView tvCan;
	private TextView tvMoney;
	private TextView tvName;
	private TextView tvCurrent;
	private TextView tvActualDay;
	private TextView tvExpectProfit;
	private LinearLayout accountLayout;
	private RelativeLayout codeLayout;
	private ImageView rateAddBtn, rateReduceBtn, moneyAddBtn, moneyReduceBtn;
	private DropDownEditTextView accountSpinner;
	private ListView codeListView;
	private CodeAdapter codeAdapter;
	private EditText rateEdit, amountEdit, codeEdit;
	private Button operateButton;
	/**
	 * Product passed in by the caller or returned from the product list; it must be non-null
	 * whenever inletType is not 0, because initData and createTitleObj read it then.
	 */
	private NationalDebtStock stock;
	private String stockCode, currentDate, unit;
	/**
	 * findLendIndex sets lendType to 3 for the first nine lendCodes and to 2 for the rest, and the
	 * stock-info reply overwrites it with the numeric market code; inletType 0 means manual code
	 * entry, other values a fixed product; unitCount is the per-unit amount from the account
	 * reply, and 0 disables the money, fee and profit figures.
	 */
	private int lendType, inletType, unitCount;
	/**
	 * While true, filterCodes returns at once; it is raised around the programmatic
	 * codeEdit.setText done when a suggestion is picked.
	 */
	private boolean settingCode;
	private String canLend;
	/**
	 * Term in days used by calcFee; it stays 30 unless setTermFromName finds a matching suffix.
	 */
	private int termDays = 30;
	/**
	 * Minimum lend quantity, recomputed in updateMinAmount as 100000 divided by unitCount and used
	 * as the amount step when lendType is 3.
	 */
	private int minLend = 100;
	/**
	 * Filled from the 2939 quote reply; prevClose decides the colour of each order-book price and
	 * decimals decides where formatPrice puts the point. resetView sets both back to 0.
	 */
	private int prevClose, decimals;
	private List<String> matchCodes, matchNames;
	/**
	 * Parallel with termDaysTable: a name ending in the three digits of termSuffixes[i] gets
	 * termDaysTable[i] days, e.g. "GC007" ends in 7 (index 4) and yields 5, and "GC182" yields 30.
	 */
	private int[] termSuffixes = new int[]{ 1, 2, 3, 4, 7, 14, 28, 91, 182 };
	private int[] termDaysTable = new int[]{ 1, 2, 3, 4, 5, 10, 20, 30, 30 };

	private LinearLayout sellLayout1, sellLayout2, sellLayout3, sellLayout4, sellLayout5;
	private TextView tvSell1Price, tvSell2Price, tvSell3Price, tvSell4Price, tvSell5Price;
	private TextView tvSell1Num, tvSell2Num, tvSell3Num, tvSell4Num, tvSell5Num;
	private LinearLayout buyLayout1, buyLayout2, buyLayout3, buyLayout4, buyLayout5;
	private TextView tvBuy1Price, tvBuy2Price, tvBuy3Price, tvBuy4Price, tvBuy5Price;
	private TextView tvBuy1Num, tvBuy2Num, tvBuy3Num, tvBuy4Num, tvBuy5Num;

	/**
	 * Market code of the selected account; set from the account spinner or from field 1021 of the
	 * stock-info reply, and sent with the order.
	 */
	private String marketCode;
	private TradeRequest accountRequest;
	/**
	 * Starts empty, so confirmLend refuses to trade until an account has been matched.
	 */
	private String shareholderAccount = "";
	/**
	 * The three trade requests are kept so handleResponse can tell replies apart by identity; each
	 * new send replaces the stored reference, so only the latest request of each kind is
	 * recognised.
	 */
	private TradeRequest stockRequest, orderRequest = null;

	/**
	 * Scheduler for the screen: message 1 recomputes profit and fee, message 2 refreshes quotes
	 * every 5 seconds, and message 3 runs the code filter. Senders remove earlier copies of a
	 * message, so rapid typing collapses into one run.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				calcExpectProfit();
				calcFee();
				break;

			case 2:
				// Passing fresh = true keeps the periodic refresh from overwriting the rate the
				// user entered with the best bid.
				requestNetData(false, true);
				// Removing before re-posting leaves one refresh pending even when message 2 was
				// also posted from the stock-info reply.
				handler.removeMessages(2);
				handler.sendEmptyMessageDelayed(2, 5000);
				break;

			case 3:
				// A code change cancels pending calculations and stops the quote refresh for the
				// previous code; with fewer than six digits the old product's figures are cleared
				// as well.
				handler.removeMessages(1);
				handler.removeMessages(2);
				if (codeEdit.getText().toString().length() != 6)
					resetView();
				filterCodes();
				break;
			}
		}
	};

	/**
	 * Expected profit = amount × unitCount × rate × days / 36500, with the rate as an annual
	 * percentage and the days from the actual-days label. Example: amount 10, unitCount 1000, rate
	 * 2.5 and 7 days give 10000 × 2.5 × 7 / 36500 = 4.7945…, shown as "4.79元". Nothing is written
	 * when any input is empty or zero or unitCount is not positive, so the label keeps its
	 * previous text.
	 */
	private void calcExpectProfit() {
		String rateStr = rateEdit.getText().toString();
		String dayStr = tvActualDay.getText().toString();
		if (!TextUtils.isEmpty(rateStr) && !TextUtils.isEmpty(dayStr) &&
				!TextUtils.isEmpty(amountEdit.getText().toString()) && Functions.toFloat(rateStr) != 0 && Functions.toFloat(dayStr) != 0) {
			if (unitCount > 0) {
				DecimalFormat df = new DecimalFormat("0.00");
				BigDecimal rate = new BigDecimal(rateStr);
				BigDecimal num = new BigDecimal(amountEdit.getText().toString()).multiply(new BigDecimal(unitCount));
				BigDecimal day = new BigDecimal(dayStr);
				BigDecimal ben = new BigDecimal(36500);
				// Scale 15 with rounding mode 4 (half-up) keeps BigDecimal.divide from throwing on
				// a non-terminating quotient such as the one above.
				BigDecimal res = num.multiply(rate).multiply(day).divide(ben, 15, 4);
				tvExpectProfit.setText(df.format(res) + "元");
			}
		}
	}

	/**
	 * Fee = amount × unitCount / 100000 × termDays. Example: amount 10, unitCount 1000 and
	 * termDays 30 give 10000 / 100000 × 30 = "3.00元"; with termDays 1 the result is "0.10元".
	 * Skipped while unitCount is not positive.
	 */
	private void calcFee() {
		if (!amountEdit.getText().toString().equals("")) {
			if (unitCount > 0) {
				DecimalFormat df = new DecimalFormat("0.00");
				BigDecimal num = new BigDecimal(amountEdit.getText().toString()).multiply(new BigDecimal(unitCount));
				BigDecimal ben = new BigDecimal(100000);
				BigDecimal day = new BigDecimal(termDays);
				BigDecimal res = num.divide(ben, 15, 4).multiply(day);
				tvFee.setText(df.format(res) + "元");
			}
		}
	}

	/**
	 * Looks stockCode up in lendCodes and, as a side effect, sets lendType from its group;
	 * "204007" is index 4, so lendType becomes 3, and "131810" is index 16, so it becomes 2.
	 * Returns -1 and leaves lendType alone for an unknown code.
	 */
	private int findLendIndex() {
		for (int i = 0; i < lendCodes.length; i++) {
			if (lendCodes[i].equals(stockCode)) {
				if (i <= 8)
					lendType = 3;
				else
					lendType = 2;
				return i;
			}
		}
		return -1;
	}

	/**
	 * Suggestion-list adapter backed by matchCodes and matchNames, which filterCodes keeps the
	 * same length; getItem and getItemId are placeholders because the click listener indexes the
	 * lists directly.
	 */
	private class CodeAdapter extends BaseAdapter {
		private class CodeViewHolder {
			private TextView codeView, nameView;
		}

		public int getCount() {
			return matchCodes.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Reuses recycled rows through the CodeViewHolder stored in the view tag, so findViewById
		 * runs only when a row is first inflated.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			CodeViewHolder chv;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.debtcode_item, null);
				chv = new CodeViewHolder();
				chv.codeView = (TextView) convertView.findViewById(R.id.tv_code);
				chv.nameView = (TextView) convertView.findViewById(R.id.tv_codeName);
				convertView.setTag(chv);
			} else {
				chv = (CodeViewHolder) convertView.getTag();
			}
			chv.codeView.setText(matchCodes.get(position));
			chv.nameView.setText(matchNames.get(position));
			return convertView;
		}
	}

	/**
	 * Created in initData only in code-entry mode, the only mode that shows the suggestion list.
	 */
	private LayoutInflater inflater;
	/**
	 * Each change cancels the pending recalculation; an empty or zero rate blanks the profit at
	 * once, otherwise the calculation is posted 700 ms later so only the last keystroke of a burst
	 * triggers it.
	 */
	private TextWatcher rateWatcher = new TextWatcher() {
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			handler.removeMessages(1);
			if (s.length() == 0 || Functions.toFloat(s.toString()) == 0) {
				tvExpectProfit.setText("--元");
			} else if (Functions.toFloat(s.toString()) != 0) {
				// 700毫秒后发送计算消息
				handler.sendEmptyMessageDelayed(1, 700);
			}
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void afterTextChanged(Editable s) {
		}
	};

	/**
	 * Works like rateWatcher, but also shows the amount converted to money (hidden while unitCount
	 * is unknown) and resets the fee label when the amount is empty or zero.
	 */
	private TextWatcher amountWatcher = new TextWatcher() {
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			handler.removeMessages(1);
			if (s.length() == 0 || Functions.toFloat(s.toString()) == 0) {
				tvExpectProfit.setText("--元");
				tvMoney.setText("");
				tvMoney.setVisibility(View.GONE);
				tvFee.setText("--元");
			} else if (Functions.toFloat(s.toString()) != 0) {
				String text = calcAmountText(s.toString());
				if (TextUtils.isEmpty(text)) {
					tvMoney.setVisibility(View.GONE);
				} else {
					tvMoney.setVisibility(View.VISIBLE);
					tvMoney.setText(text);
				}
				handler.sendEmptyMessageDelayed(1, 700);
			}
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void afterTextChanged(Editable s) {
		}
	};

	/**
	 * Parallel with lendNames; the position matters, because findLendIndex treats the first nine
	 * entries as one group (lendType 3) and the rest as the other (lendType 2).
	 */
	private String[] lendCodes = new String[]{
			//SH
			"204001", "204002", "204003", "204004", "204007", "204014", "204028", "204091", "204182",
			//SZ
			"131800", "131801", "131802", "131803", "131805", "131806", "131809", "131810", "131811"
	};
	
	private String[] lendNames = new String[]{
			//SH
			"GC001", "GC002", "GC003", "GC004", "GC007", "GC014", "GC028", "GC091", "GC182",
			//SZ
			"R-003", "R-007", "R-014", "R-028", "R-091", "R-182", "R-004", "R-001", "R-002"
	};

	/**
	 * Rebuilds the suggestions from every code that contains the typed text. Example: "2041"
	 * matches only "204182", so the list wraps its content, while "2040" matches nine codes and
	 * the list height is capped at 120 dp. The list is hidden when nothing matches, when the text
	 * is empty or when six characters are typed.
	 */
	private void filterCodes() {
		if (settingCode)
			return;
		String str = codeEdit.getText().toString();
		matchCodes.clear();
		matchNames.clear();
		for (int i = 0; i < lendCodes.length; i++) {
			if (lendCodes[i].contains(str)) {
				matchCodes.add(lendCodes[i]);
				matchNames.add(lendNames[i]);
			}
		}
		if (matchCodes.size() > 0 && !(str.equals("")) && str.length() != 6) {
			ViewGroup.LayoutParams lp = codeListView.getLayoutParams();
			if (matchCodes.size() > 4) {
				lp.height = Functions.dip2px(this, 120.0F);
			} else {
				lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			}
			codeListView.setLayoutParams(lp);
			codeListView.setVisibility(View.VISIBLE);
			codeAdapter.notifyDataSetChanged();
		} else {
			codeListView.setVisibility(View.GONE);
		}
	}

	/**
	 * A six-digit code is looked up at once and, when it is known, its name is shown and stock
	 * info is requested; an unknown six-digit code leaves the screen as it is. Shorter non-empty
	 * text is filtered after 250 ms through message 3.
	 */
	private TextWatcher codeWatcher = new TextWatcher() {
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (s.toString().length() == 6) {
				codeListView.setVisibility(View.GONE);
				stockCode = s.toString();
				int index = findLendIndex();
				if (index != -1) {
					tvName.setText(lendNames[index]);
					requestStockInfo();
				}
			} else if (s.toString().length() == 0) {
				codeListView.setVisibility(View.GONE);
			} else {
				handler.sendEmptyMessageDelayed(3, 250);
			}
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void afterTextChanged(Editable s) {
		}
	};

	/**
	 * 确认质押式逆回购借出
	 */
	private void confirmLend() {
		// Checks run in order, first the account, then the rate, then the amount; the first
		// failure shows a toast and nothing is sent.
		if (TextUtils.isEmpty(shareholderAccount)) {
			showShortToast("没有匹配的股东账号，无法交易。");
			return;
		}
		if (TextUtils.isEmpty(rateEdit.getText().toString())) {
			showShortToast("请输入年化收益率");
			return;
		}
		if (TextUtils.isEmpty(amountEdit.getText().toString())) {
			showShortToast("请输入借出数量");
			return;
		}
		DialogModel model = DialogModel.create();
		model.add("股东账号:", shareholderAccount);
		// In face-value mode the money label carries a "面额" suffix, which is stripped for the
		// dialog.
		if (TradeUtils.isFaceValueMode()) {
			model.add("出借资金:", tvMoney.getText().toString().replaceAll("面额", ""));
		} else {
			model.add("出借资金:", tvMoney.getText().toString());
		}
		// With a product passed in, its own names are shown; in code-entry mode the term label
		// comes from the last three characters of the displayed name.
		if (stock != null)
			model.add("交易品种:", stock.getShowName() + "\t" + stock.getStockName() + "  " + stock.getStockCode());
		else
			model.add("交易品种:", formatTermName(tvName.getText().toString()) + "  " + tvName.getText().toString() + "\t" + stockCode);
		model.add("年化收益率:", rateEdit.getText().toString() + "%");
		model.add("实际占款天数:", tvActualDay.getText().toString());
		ConfirmDialog dialog = new ConfirmDialog();
		dialog.setTitle("确认借出资金");
		dialog.setListData(model.getTableList());
		dialog.setConfirmButton("确认借出资金", new ConfirmDialog.ConfirmListener() {
			public void onListener() {
				// Null tells submitLend to build the order from the current inputs.
				submitLend(null);
			}
		});
		dialog.setCancelButton(getString(R.string.cancel), null);
		dialog.showIn(this);
	}

	private void setListeners() {
		rateAddBtn.setOnClickListener(this);
		rateReduceBtn.setOnClickListener(this);
		moneyAddBtn.setOnClickListener(this);
		moneyReduceBtn.setOnClickListener(this);
		operateButton.setOnClickListener(this);
		sellLayout5.setOnClickListener(this);
		sellLayout4.setOnClickListener(this);
		sellLayout3.setOnClickListener(this);
		sellLayout2.setOnClickListener(this);
		sellLayout1.setOnClickListener(this);
		buyLayout1.setOnClickListener(this);
		buyLayout2.setOnClickListener(this);
		buyLayout3.setOnClickListener(this);
		buyLayout4.setOnClickListener(this);
		buyLayout5.setOnClickListener(this);
		rateEdit.addTextChangedListener(rateWatcher);
		amountEdit.addTextChangedListener(amountWatcher);
		codeEdit.addTextChangedListener(codeWatcher);
		// Picking a suggestion sets the code text, which fires codeWatcher with six digits and so
		// requests the stock; settingCode is raised around the set.
		codeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				codeListView.setVisibility(View.GONE);
				settingCode = true;
				tvName.setText(matchNames.get(position));
				codeEdit.setText(matchCodes.get(position));
				settingCode = false;
			}
		});
		// Spinner positions match the rows of TradeUtils.accounts because initData built the list
		// from that array in order, so the position indexes the array directly.
		accountSpinner.setOnItemChangeListener(new DropDownEditTextView.OnItemChangeListener() {
			public void onItemChange(String item, int position) {
				if (item == null)
					return;
				marketCode = TradeUtils.accounts[position][0];
				shareholderAccount = TradeUtils.accounts[position][1];
			}
		});
	}

	/**
	 * Must run after findViews and setListeners. The account spinner appears only when
	 * AppConfig.getFlag() returns 8661. In code-entry mode it creates the suggestion lists and
	 * adapter; otherwise it takes the code from stock, sets termDays and the amount hint, and
	 * requests stock info right away.
	 */
	private void initData() {
		if (AppConfig.getFlag() == 8661) {
			accountLayout.setVisibility(View.VISIBLE);
			accountSpinner.setEditable(false);
			ArrayList<String> list = new ArrayList<String>();
			if (TradeUtils.accounts != null) {
				for (int i = 0; i < TradeUtils.accounts.length; i++) {
					list.add(TradeUtils.getMarketName(TradeUtils.accounts[i][0]) + " " + TradeUtils.accounts[i][1]);
				}
			}
			accountSpinner.setDataList(list, 0, true);
		}
		if (inletType == 0) {
			codeLayout.setVisibility(View.VISIBLE);
			inflater = LayoutInflater.from(this);
			matchCodes = new ArrayList<String>();
			matchNames = new ArrayList<String>();
			codeAdapter = new CodeAdapter();
			codeListView.setAdapter(codeAdapter);
		} else {
			codeLayout.setVisibility(View.GONE);
			stockCode = stock.getStockCode();
			String name = stock.getStockName();
			setTermFromName(name);
			if (lendType == 3) {
				amountEdit.setHint("大于等于100");
			} else {
				amountEdit.setHint("大于等于10");
			}
			requestStockInfo();
		}
		currentDate = TradeUtils.getDate(0);
		tvCurrent.setText(formatDate(currentDate));
	}

	/**
	 * Leaves termDays unchanged for names shorter than three characters or whose last three
	 * characters match no entry of termSuffixes. Example: "R-014" gives 14, index 5, so 10 days.
	 */
	private void setTermFromName(String name) {
		if (name.length() < 3) {
			return;
		}
		String nameStr = name.substring(name.length() - 3, name.length());
		for (int i = 0; i < termSuffixes.length; i++) {
			if (Functions.toInt(nameStr) == termSuffixes[i]) {
				termDays = termDaysTable[i];
			}
		}
	}

	private void findViews() {
		header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
		header.setup(this, this);
		tvFee = (TextView) findViewById(R.id.tv_fee);
		tvGet = (TextView) findViewById(R.id.tv_get);
		tvUse = (TextView) findViewById(R.id.tv_use);
		tvCan = (TextView) findViewById(R.id.tv_can);
		tvName = (TextView) findViewById(R.id.tv_name);
		tvMoney = (TextView) findViewById(R.id.tv_money);
		tvCurrent = (TextView) findViewById(R.id.tv_current);
		tvActualDay = (TextView) findViewById(R.id.tv_actual_day);
		tvExpectProfit = (TextView) findViewById(R.id.tv_expectProfit);
		codeLayout = (RelativeLayout) findViewById(R.id.rel_code);
		rateAddBtn = (ImageView) findViewById(R.id.btn_rate_add);
		rateReduceBtn = (ImageView) findViewById(R.id.btn_rate_reduce);
		moneyAddBtn = (ImageView) findViewById(R.id.btn_money_add);
		moneyReduceBtn = (ImageView) findViewById(R.id.btn_money_reduce);
		accountLayout = (LinearLayout) findViewById(R.id.ll_account_list);
		accountSpinner = (DropDownEditTextView) findViewById(R.id.sp_account);
		codeListView = (ListView) findViewById(R.id.listView);
		rateEdit = (EditText) findViewById(R.id.et_rate);
		amountEdit = (EditText) findViewById(R.id.et_num);
		codeEdit = (EditText) findViewById(R.id.et_code);
		operateButton = (Button) findViewById(R.id.operate_btn);
		sellLayout5 = (LinearLayout) findViewById(R.id.sall_5);
		tvSell5Price = (TextView) findViewById(R.id.tv_sell5_price);
		tvSell5Num = (TextView) findViewById(R.id.tv_sell5_num);
		sellLayout4 = (LinearLayout) findViewById(R.id.sall_4);
		tvSell4Price = (TextView) findViewById(R.id.tv_sell4_price);
		tvSell4Num = (TextView) findViewById(R.id.tv_sell4_num);
		sellLayout3 = (LinearLayout) findViewById(R.id.sall_3);
		tvSell3Price = (TextView) findViewById(R.id.tv_sell3_price);
		tvSell3Num = (TextView) findViewById(R.id.tv_sell3_num);
		sellLayout2 = (LinearLayout) findViewById(R.id.sall_2);
		tvSell2Price = (TextView) findViewById(R.id.tv_sell2_price);
		tvSell2Num = (TextView) findViewById(R.id.tv_sell2_num);
		sellLayout1 = (LinearLayout) findViewById(R.id.sall_1);
		tvSell1Price = (TextView) findViewById(R.id.tv_sell1_price);
		tvSell1Num = (TextView) findViewById(R.id.tv_sell1_num);
		buyLayout1 = (LinearLayout) findViewById(R.id.buy_1);
		tvBuy1Price = (TextView) findViewById(R.id.tv_buy1_price);
		tvBuy1Num = (TextView) findViewById(R.id.tv_buy1_num);
		buyLayout2 = (LinearLayout) findViewById(R.id.buy_2);
		tvBuy2Price = (TextView) findViewById(R.id.tv_buy2_price);
		tvBuy2Num = (TextView) findViewById(R.id.tv_buy2_num);
		buyLayout3 = (LinearLayout) findViewById(R.id.buy_3);
		tvBuy3Price = (TextView) findViewById(R.id.tv_buy3_price);
		tvBuy3Num = (TextView) findViewById(R.id.tv_buy3_num);
		buyLayout4 = (LinearLayout) findViewById(R.id.buy_4);
		tvBuy4Price = (TextView) findViewById(R.id.tv_buy4_price);
		tvBuy4Num = (TextView) findViewById(R.id.tv_buy4_num);
		buyLayout5 = (LinearLayout) findViewById(R.id.buy_5);
		tvBuy5Price = (TextView) findViewById(R.id.tv_buy5_price);
		tvBuy5Num = (TextView) findViewById(R.id.tv_buy5_num);
	}

	/**
	 * Clears the selected product and every figure derived from it. Emptying the amount and rate
	 * texts also fires their watchers, which reset the profit and fee labels.
	 */
	private void resetView() {
		stockCode = canLend = null;
		decimals = prevClose = unitCount = 0;
		tvName.setText("");
		tvGet.setText("--");
		tvUse.setText("--");
		tvCan.setText("");
		tvActualDay.setText("--");
		amountEdit.setText("");
		rateEdit.setText("");
		tvSell5Price.setText("--");
		tvSell5Price.setTextColor(Color.BLACK);
		tvSell5Num.setText("--");
		tvSell4Price.setText("--");
		tvSell4Price.setTextColor(Color.BLACK);
		tvSell4Num.setText("--");
		tvSell3Price.setText("--");
		tvSell3Price.setTextColor(Color.BLACK);
		tvSell3Num.setText("--");
		tvSell2Price.setText("--");
		tvSell2Price.setTextColor(Color.BLACK);
		tvSell2Num.setText("--");
		tvSell1Price.setText("--");
		tvSell1Price.setTextColor(Color.BLACK);
		tvSell1Num.setText("--");
		tvBuy1Price.setText("--");
		tvBuy1Price.setTextColor(Color.BLACK);
		tvBuy1Num.setText("--");
		tvBuy2Price.setText("--");
		tvBuy2Price.setTextColor(Color.BLACK);
		tvBuy2Num.setText("--");
		tvBuy3Price.setText("--");
		tvBuy3Price.setTextColor(Color.BLACK);
		tvBuy3Num.setText("--");
		tvBuy4Price.setText("--");
		tvBuy4Price.setTextColor(Color.BLACK);
		tvBuy4Num.setText("--");
		tvBuy5Price.setText("--");
		tvBuy5Price.setTextColor(Color.BLACK);
		tvBuy5Num.setText("--");
	}

	/**
	 * Sends packets 2939 and 2940 for stockCode as one batch. The fresh flag travels as the
	 * request tag and is read back when the 2940 reply arrives; false lets that reply copy the
	 * best bid into the rate field. Does nothing while the user is not logged in.
	 */
	public void requestNetData(boolean width, boolean fresh) {
		if (!TradeUtils.isLoggedIn())
			return;
		String code = stockCode;
		PacketWriter writer1 = new PacketWriter(2939);
		writer1.writeString(code);
		PacketWriter writer2 = new PacketWriter(2940);
		writer2.writeString(code);
		BaseRequest request = new BatchRequest(new PacketWriter[]{ writer1, writer2 });
		request.setTag(fresh);
		registRequestListener(request);
		sendRequest(request, width);
	}

	/**
	 * Queries the account data for the current code; it needs a logged-in session and a six-digit
	 * stockCode, and its reply sets unitCount, the lendable amount and the dates.
	 */
	public void requestAccountInfo() {
		if (!TradeUtils.isLoggedIn())
			return;
		if (stockCode == null || stockCode.length() != 6 || shareholderAccount == null)
			return;
		TradePacket tp = TradeUtils.createPacket("11146");
		tp.set("1019", shareholderAccount);
		tp.set("1036", stockCode);
		tp.set("1206", "0");
		tp.set("1277", "1");
		CryptoPacket cp = new CryptoPacket(tp.toBytes());
		accountRequest = new TradeRequest(new CryptoPacket[]{ cp });
		registRequestListener(accountRequest);
		sendRequest(accountRequest, false);
	}

	/**
	 * Stock-info query; its reply starts the quote refresh and then the account query, so it is
	 * the entry point of the whole request chain.
	 */
	private void requestStockInfo() {
		String code = stockCode;
		if (code == null)
			return;
		if (!TradeUtils.isLoggedIn())
			return;
		TradePacket tp = TradeUtils.createPacket("11102");
		tp.set("1003", "0");
		tp.set("1036", code);
		CryptoPacket cp = new CryptoPacket(tp.toBytes());
		stockRequest = new TradeRequest(new CryptoPacket[]{ cp });
		registRequestListener(stockRequest);
		sendRequest(stockRequest, true);
	}

	/**
	 * When tp is null, builds the order from the current account, market, code, rate and amount,
	 * then sends it; the packet is also kept as the request tag.
	 */
	public void submitLend(TradePacket tp) {
		if (!TradeUtils.isLoggedIn())
			return;
		TradePacket packet = null;
		if (tp == null) {
			packet = TradeUtils.createPacket("11116");
			packet.set("1026", "1");
			packet.set("1021", marketCode);
			packet.set("1019", shareholderAccount);
			// Falls back to "0" when no market code has been set yet.
			packet.set("1003", marketCode == null ? "0" : marketCode);
			packet.set("1036", stockCode);
			packet.set("1041", rateEdit.getText().toString());
			packet.set("1029", "1");
			packet.set("1040", amountEdit.getText().toString());
		}
		CryptoPacket cp = new CryptoPacket(packet.toBytes());
		orderRequest = new TradeRequest(new CryptoPacket[]{ cp });
		orderRequest.setTag(packet);
		registRequestListener(orderRequest);
		sendRequest(orderRequest, true);
	}

	@Override
	public void handleResponse(NetRequest req, NetResponse resp) {
		super.handleResponse(req, resp);
		// After onDestroy the handler is null, so replies that arrive late are dropped here.
		if (resp == null || handler == null)
			return;
		if (req == stockRequest) {
			CryptoPacket cp = ((TradeResponse2) resp).getTradePack();
			if (CryptoPacket.checkConnected(cp, this)) {
				TradePacket tp = TradePacket.parse(cp.getPayload());
				// This quote request passes fresh = false, so its reply pre-fills the rate;
				// message 2 then refreshes every 5 seconds.
				requestNetData(false, false);
				handler.sendEmptyMessageDelayed(2, 5000);
				if (inletType == 0) {
					setTermFromName(tvName.getText().toString());
				}
				// A failed stock-info reply still goes on to the account query with whatever
				// account and code are already set.
				if (!(tp.isOk()))
					requestAccountInfo();
				else {
					String code = tp.getString(0, "1036");
					if (code.equals(""))
						return;
					marketCode = tp.getString(0, "1021");
					lendType = Functions.toInt(marketCode);
					if (TradeUtils.accounts != null) {
						String[][] accounts = TradeUtils.accounts;
						// Walks the accounts from last to first and takes each one in the reply's
						// market, stopping at the first whose column 2 is "1". So the flagged
						// account nearest the end wins, and without a flagged one the first
						// matching row wins. Example: matches at rows 0 and 2 with only row 0
						// flagged: row 2 is taken, then row 0 replaces it and the loop stops.
						for (int i = accounts.length - 1; i >= 0; i--) {
							if (accounts[i][0].equals(marketCode)) {
								String agent = accounts[i][2];
								if (agent != null && agent.equals("1")) {
									shareholderAccount = TradeUtils.accounts[i][1];
									break;
								} else {
									shareholderAccount = TradeUtils.accounts[i][1];
								}
							}
						}
					}
					// Keeps the visible spinner in step with the account chosen above by selecting
					// the entry that contains both the account and the market name.
					if (accountLayout.getVisibility() == View.VISIBLE) {
						ArrayList<String> list = accountSpinner.getDataList();
						for (int i = 0; i < list.size(); i++) {
							if (list.get(i).contains(shareholderAccount) && list.get(i).contains(TradeUtils.getMarketName(marketCode))) {
								accountSpinner.setDataList(accountSpinner.getDataList(), i, true);
								break;
							}
						}
					}
					requestAccountInfo();
				}
			}
		} else if (req == accountRequest) {
			CryptoPacket cp = ((TradeResponse2) resp).getTradePack();
			if (CryptoPacket.checkConnected(cp, this)) {
				TradePacket tp = TradePacket.parse(cp.getPayload());
				if (!tp.isOk())
					return;
				if (tp.getRowCount() == 0)
					return;
				String termStr = Functions.nonNull(tp.getString(0, "6208"));
				String date1 = Functions.nonNull(tp.getString(0, "6209"));
				String date2 = Functions.nonNull(tp.getString(0, "6210"));
				canLend = tp.getString(0, "1061");
				unit = tp.getString(0, "6203");
				unit = Functions.nonNull(unit);
				unitCount = tp.getInt(0, "6211");
				// unit is assigned just before because updateMinAmount reads it for the face-value
				// hint.
				updateMinAmount(unitCount);
				if (TradeUtils.isFaceValueMode()) {
					String unitStr = "";
					// In face-value mode the lendable amount is labelled "百面" for unit "张" and
					// "千面" for "手", with no suffix for any other unit.
					if (TextUtils.equals("张", unit)) {
						unitStr = "百面";
					} else if (TextUtils.equals("手", unit)) {
						unitStr = "千面";
					}
					tvCan.setText("可借" + canLend + unitStr);
				} else {
					tvCan.setText("可借" + canLend + (TextUtils.isEmpty(unit) ? "张" : unit));
				}
				tvActualDay.setText(TextUtils.isEmpty(termStr) ? "--" : termStr);
				tvGet.setText(TextUtils.isEmpty(date1) ? "--" : formatDate(date1));
				tvUse.setText(TextUtils.isEmpty(date2) ? "--" : formatDate(date2));
				// Profit is recomputed here only when its label is empty and both the rate and the
				// amount are filled.
				if (TextUtils.isEmpty(tvExpectProfit.getText().toString()) && !TextUtils.isEmpty(rateEdit.getText().toString()) &&
						!TextUtils.isEmpty(amountEdit.getText().toString()))
					calcExpectProfit();
			}
		} else if (req == orderRequest) {
			CryptoPacket cp = ((TradeResponse2) resp).getTradePack();
			if (CryptoPacket.checkConnected(cp, this)) {
				TradePacket tp = TradePacket.parse(cp.getPayload());
				if (tp.isOk()) {
					// A fixed product keeps its code and only reloads its figures; code-entry mode
					// clears the code, stops the refresh and resets the view.
					if (inletType == 1) {
						clearAmount();
						requestStockInfo();
					} else {
						handler.removeMessages(2);
						codeEdit.setText("");
						resetView();
					}
					final String contractNo = tp.getString(0, "1042");
					ConfirmDialog dialog = new ConfirmDialog();
					dialog.setContentText("委托请求提交成功。合同号为：" + contractNo);
					dialog.setConfirmButton(getString(R.string.confirm), new ConfirmDialog.ConfirmListener() {
						public void onListener() {
						}
					});
					dialog.setCancelable(false);
					dialog.showIn(this);
				} else
					showMessage(tp.getMessage());
			}
		} else {
			if (resp instanceof ResponsePacket) {
				ResponsePacket r = (ResponsePacket) resp;
				ResponsePacket.Payload data = r.getPayload();
				// Reply to 2939: two strings and a byte are skipped, then decimals and prevClose
				// are stored; the reads must stay in this order because PacketReader is
				// sequential.
				if (data.protocol == 2939) {
					if (data.data != null && data.data.length > 0) {
						PacketReader reader = new PacketReader(data.data);
						reader.readString();
						reader.readString();
						reader.readByte();
						decimals = reader.readByte();
						reader.readUnsignedShort();
						prevClose = reader.readInt();
						reader.close();
					}
				} else if (data.protocol == 2940) {
					if (data.data != null && data.data.length > 0) {
						PacketReader reader = new PacketReader(data.data);
						int queryType = reader.readByte();
						reader.readInt();
						reader.readInt();
						reader.readInt();
						reader.readInt();
						reader.readInt();
						reader.readInt();
						reader.readInt();
						reader.readInt();
						reader.readInt();
						if (queryType == 1) {
							reader.readInt();
							reader.readInt();
							reader.readInt();
						}
						reader.readUnsignedShort();
						int wtjj = reader.readUnsignedShort();
						String[] prices = new String[wtjj];
						String[] volumes = new String[wtjj];
						int[] colors = new int[wtjj];
						for (int k = 0; k < wtjj; k++) {
							int price = reader.readInt();
							int volume = reader.readInt();
							prices[k] = formatPrice(price, decimals);
							volumes[k] = volume + "";
							// A price above prevClose is shown red, an equal one grey, and a lower
							// one in dzh_green.
							if (price > prevClose)
								colors[k] = Color.RED;
							else if (price == prevClose)
								colors[k] = Color.GRAY;
							else
								colors[k] = getResources().getColor(R.color.dzh_green);
						}
						// The first half of the pairs holds the asks in reverse order and the
						// second half the bids. With wtjj = 10, level 1 shows prices[4] as ask and
						// prices[5] as bid, and level 5 shows prices[0] and prices[9]. Only five
						// levels have views, and with an odd wtjj the last pair is not shown.
						for (int i = 0; i < wtjj / 2; i++) {
							if (i == 0) {
								tvSell1Price.setText(prices[wtjj / 2 - 1 - i]);
								tvSell1Num.setText(volumes[wtjj / 2 - 1 - i]);
								tvSell1Price.setTextColor(colors[wtjj / 2 - 1 - i]);
								tvBuy1Price.setText(prices[wtjj / 2 + i]);
								tvBuy1Num.setText(volumes[wtjj / 2 + i]);
								tvBuy1Price.setTextColor(colors[wtjj / 2 + i]);
							} else if (i == 1) {
								tvSell2Price.setText(prices[wtjj / 2 - 1 - i]);
								tvSell2Num.setText(volumes[wtjj / 2 - 1 - i]);
								tvSell2Price.setTextColor(colors[wtjj / 2 - 1 - i]);
								tvBuy2Price.setText(prices[wtjj / 2 + i]);
								tvBuy2Num.setText(volumes[wtjj / 2 + i]);
								tvBuy2Price.setTextColor(colors[wtjj / 2 + i]);
							} else if (i == 2) {
								tvSell3Price.setText(prices[wtjj / 2 - 1 - i]);
								tvSell3Num.setText(volumes[wtjj / 2 - 1 - i]);
								tvSell3Price.setTextColor(colors[wtjj / 2 - 1 - i]);
								tvBuy3Price.setText(prices[wtjj / 2 + i]);
								tvBuy3Num.setText(volumes[wtjj / 2 + i]);
								tvBuy3Price.setTextColor(colors[wtjj / 2 + i]);
							} else if (i == 3) {
								tvSell4Price.setText(prices[wtjj / 2 - 1 - i]);
								tvSell4Num.setText(volumes[wtjj / 2 - 1 - i]);
								tvSell4Price.setTextColor(colors[wtjj / 2 - 1 - i]);
								tvBuy4Price.setText(prices[wtjj / 2 + i]);
								tvBuy4Num.setText(volumes[wtjj / 2 + i]);
								tvBuy4Price.setTextColor(colors[wtjj / 2 + i]);
							} else if (i == 4) {
								tvSell5Price.setText(prices[wtjj / 2 - 1 - i]);
								tvSell5Num.setText(volumes[wtjj / 2 - 1 - i]);
								tvSell5Price.setTextColor(colors[wtjj / 2 - 1 - i]);
								tvBuy5Price.setText(prices[wtjj / 2 + i]);
								tvBuy5Num.setText(volumes[wtjj / 2 + i]);
								tvBuy5Price.setTextColor(colors[wtjj / 2 + i]);
							}
						}
						// The tag is the fresh flag set in requestNetData; when it is false and a
						// best bid exists, that bid becomes the rate.
						Boolean t = (Boolean) req.getTag();
						if (!tvBuy1Price.getText().toString().equals("--") && !t) {
							String ss = tvBuy1Price.getText().toString();
							rateEdit.setText(ss.equals("--") ? "" : ss);
						}
						reader.close();
					}
				}
			}
		}
	}

	/**
	 * Zero-pads the digits, inserts a decimal point accurate digits from the right and drops the
	 * sign. Examples: 2565 with 3 gives "2.565"; 5 with 3 pads to "0005" and gives "0.005"; 0
	 * gives "--"; accurate 0 returns the digits unchanged.
	 */
	public String formatPrice(int price, int accurate) {
		if (price == 0) {
			return "--";
		}
		String d = Math.abs(price) + "";
		while (d.length() <= accurate) {
			d = "0" + d;
		}
		String result = d;
		if (accurate == 0) {
		} else {
			result = d.substring(0, d.length() - accurate) + "." + d.substring(d.length() - accurate);
		}
		return result;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The handler is nulled after all its pending messages are removed; replies arriving
		// afterwards are ignored in handleResponse.
		handler.removeMessages(2);
		handler.removeCallbacksAndMessages(null);
		handler = null;
	}

	/**
	 * Hides the suggestion list so it is not left open when the screen comes back.
	 */
	protected void onPause() {
		if (codeListView != null) {
			codeListView.setVisibility(View.GONE);
		}
		super.onPause();
	}

	/**
	 * Without extras, inletType stays 0 and the screen opens in code-entry mode; with extras the
	 * defaults are lendType 3 and inletType 1. findViews must come before setListeners and
	 * initData, which use the views.
	 */
	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		setContentView(R.layout.transaction_lending);
		Bundle b = getIntent().getExtras();
		if (b != null) {
			stock = (NationalDebtStock) b.getSerializable("stock");
			lendType = b.getInt("type", 3);
			inletType = b.getInt("inletType", 1);
		}
		findViews();
		setListeners();
		initData();
	}

	private void clearAmount() {
		amountEdit.setText("");
	}

	/**
	 * Request code 1 is the product list opened from OnChildClick; its result replaces the
	 * product, reruns initData and rebuilds the header so the title matches the new mode.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			if (data != null) {
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					clearAmount();
					resetView();
					stock = (NationalDebtStock) bundle.getSerializable("stock");
					lendType = bundle.getInt("type", 3);
					inletType = bundle.getInt("inletType", 1);
					initData();
					header.setup(this, this);
				}
			}
			break;
		}
	}

	/**
	 * Splits a compact year-month-day string with slashes. If the fifth character is '0' or '1',
	 * the month takes two digits, otherwise one, and the rest is the day. Strings shorter than six
	 * characters are returned as they are.
	 */
	private String formatDate(String date) {
		if (date.length() < 6) {
			return date;
		}
		String yearStr = date.substring(0, 4);
		String monthStr, dayStr;
		String s = date.charAt(4) + "";
		if (s.equals("0") || s.equals("1")) {
			monthStr = date.substring(4, 6);
			dayStr = date.substring(6);
		} else {
			monthStr = date.substring(4, 5);
			dayStr = date.substring(5);
		}
		return yearStr + "/" + monthStr + "/" + dayStr;
	}

	/**
	 * Turns the last three characters into a term label, e.g. "GC028" becomes "28天期". Returns the
	 * name itself when those characters parse to 0, or when the name is too short and substring
	 * throws.
	 */
	private String formatTermName(String name) {
		try {
			int days = Functions.toInt(name.substring(name.length() - 3, name.length()));
			if (days == 0) {
				return name;
			}
			return days + "天期";
		} catch (Exception e) {
		}
		return name;
	}

	/**
	 * Converts a quantity to money, e.g. "10" with unitCount 1000 gives "10000元", or "10000元面额" in
	 * face-value mode. Returns an empty string while unitCount is not positive, which hides the
	 * money label.
	 */
	private String calcAmountText(String value) {
		if (unitCount <= 0) {
			return "";
		}
		BigDecimal count = new BigDecimal(value);
		BigDecimal amount = count.multiply(new BigDecimal(unitCount));
		if (TradeUtils.isFaceValueMode()) {
			return amount.toString() + "元面额";
		} else {
			return amount.toString() + "元";
		}
	}

	/**
	 * Example: unitCount 1000 gives minLend 100000 / 1000 = 100, and unitCount 100 gives 1000
	 * (scale 5, half-up, then truncated to int). With no unit count and lendType 3, the hint set
	 * earlier is kept.
	 */
	private void updateMinAmount(int unitCount) {
		if (unitCount <= 0 && lendType == 3) {
			return;
		}
		if (unitCount > 0)
			minLend = new BigDecimal(100000).divide(new BigDecimal(unitCount), 5, 4).intValue();
		if (TradeUtils.isFaceValueMode()) {
			if (TextUtils.equals(unit, "手")) {
				amountEdit.setHint("大于1及整数倍");
			} else {
				amountEdit.setHint("大于10及整数倍");
			}
		} else {
			if (lendType == 3) {
				amountEdit.setHint("大于等于" + minLend);
			} else {
				amountEdit.setHint("大于等于10");
			}
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.operate_btn) {
			confirmLend();
		} else if (id == R.id.btn_rate_add) {
			// The rate buttons act only once a known code is selected, or always for a fixed
			// product. Example: 2.500 plus a step of 0.005 becomes "2.505".
			if ((stockCode != null && !this.tvName.getText().toString().equals("")) || inletType == 1) {
				double rate = DrawUtils.parseDoubleSafe(rateEdit.getText().toString());
				double step = getStep(1);
				rateEdit.setText(DrawUtils.formatNumber(rate + step, "0.000"));
			}
		} else if (id == R.id.btn_rate_reduce) {
			if ((stockCode != null && !this.tvName.getText().toString().equals("")) || inletType == 1) {
				double rate = DrawUtils.parseDoubleSafe(rateEdit.getText().toString());
				if (rate > 0) {
					double step = getStep(1);
					String valStr = DrawUtils.formatNumber(rate - step, "0.000");
					rateEdit.setText(Functions.toFloat(valStr) < 0 ? "0" : valStr);
				} else {
					rateEdit.setText("0");
				}
			}
		} else if (id == R.id.btn_money_add) {
			double money = DrawUtils.parseDoubleSafe(amountEdit.getText().toString());
			double step = getStep(2);
			amountEdit.setText(DrawUtils.formatNumber(money + step, "0"));
		} else if (id == R.id.btn_money_reduce) {
			double money = DrawUtils.parseDoubleSafe(amountEdit.getText().toString());
			if (money > 0) {
				// The result is rounded to a whole number and clamped at 0; e.g. 300 with a step
				// of 100 gives 200, and 50 with a step of 100 gives 0.
				int mon = (int) Functions.toFloat(DrawUtils.formatNumber(money - getStep(2), "0"));
				amountEdit.setText(mon >= 0 ? "" + mon : "0");
			} else {
				amountEdit.setText("0");
			}
		} else if (id == R.id.sall_5) {
			String price = tvSell5Price.getText().toString();
			if (!price.equals("--")) {
				rateEdit.setText(tvSell5Price.getText().toString());
			}
		} else if (id == R.id.sall_4) {
			String price = tvSell4Price.getText().toString();
			if (!price.equals("--")) {
				rateEdit.setText(tvSell4Price.getText().toString());
			}
		} else if (id == R.id.sall_3) {
			String price = tvSell3Price.getText().toString();
			if (!price.equals("--")) {
				rateEdit.setText(tvSell3Price.getText().toString());
			}
		} else if (id == R.id.sall_2) {
			String price = tvSell2Price.getText().toString();
			if (!price.equals("--")) {
				rateEdit.setText(tvSell2Price.getText().toString());
			}
		} else if (id == R.id.sall_1) {
			String price = tvSell1Price.getText().toString();
			if (!price.equals("--")) {
				rateEdit.setText(tvSell1Price.getText().toString());
			}
		} else if (id == R.id.buy_1) {
			String price = tvBuy1Price.getText().toString();
			if (!price.equals("--")) {
				rateEdit.setText(tvBuy1Price.getText().toString());
			}
		} else if (id == R.id.buy_2) {
			String price = tvBuy2Price.getText().toString();
			if (!price.equals("--")) {
				rateEdit.setText(tvBuy2Price.getText().toString());
			}
		} else if (id == R.id.buy_3) {
			String price = tvBuy3Price.getText().toString();
			if (!price.equals("--")) {
				rateEdit.setText(tvBuy3Price.getText().toString());
			}
		} else if (id == R.id.buy_4) {
			String price = tvBuy4Price.getText().toString();
			if (!price.equals("--")) {
				rateEdit.setText(tvBuy4Price.getText().toString());
			}
		} else if (id == R.id.buy_5) {
			String price = tvBuy5Price.getText().toString();
			if (!price.equals("--")) {
				rateEdit.setText(tvBuy5Price.getText().toString());
			}
		}
	}

	/**
	 * Mode 1 gives the rate step, any other mode the amount step. In face-value mode the rate step
	 * is 0.005 and the amount step is 1 for unit "手", otherwise 10. Outside that mode the rate
	 * step is 0.005 for lendType 3 and 0.001 otherwise, and the amount step is minLend for
	 * lendType 3 and 10 otherwise.
	 */
	private double getStep(int mode) {
		if (TradeUtils.isFaceValueMode()) {
			if (mode == 1) {
				return (lendType == 3) ? 0.005 : 0.005;
			}
			if (TextUtils.equals("手", unit)) {
				return 1;
			} else if (TextUtils.equals("张", unit)) {
				return 10;
			} else {
				return (lendType == 3) ? 10 : 10;
			}
		} else {
			if (mode == 1) {
				return (lendType == 3) ? 0.005 : 0.001;
			}
			return (lendType == 3) ? minLend : 10;
		}
	}

	@Override
	public void createTitleObj(Context ctx, DzhHeader.TitleConfig config) {
		String str = "";
		if (inletType == 1) {
			String name = stock.getStockName();
			String suffix = "";
			if (name.length() > 3) {
				suffix = name.substring(name.length() - 3, name.length());
				suffix = suffix + "";
				suffix = Functions.toInt(suffix) + "";
			}
			str = "借出" + suffix + "天" + "\n" + stock.getStockCode();
			config.style = 40;
		} else {
			str = AppConfig.getFlag() == 8661 ? "开始理财" : getResources().getString(
					R.string.TradeMenu_NationalDebtReverseRepurchase);
			config.style = 16424;
			config.rightText = "品种列表";
		}
		config.title = str;
		config.listener = this;
	}

	@Override
	public boolean OnChildClick(View v) {
		int flag = (Integer) v.getTag();
		if (flag == 0) {
			finish();
		} else if (flag == 3) {
			Intent i = new Intent();
			i.putExtra("lend", true);
			i.setClass(this, NationalDebtTradingVariety.class);
			startActivityForResult(i, 1);
		}
		return false;
	}

	@Override
	public void getTitle(DzhHeader header) {
		this.header = header;
	}

	@Override
	protected void changeLookFace(LookFace look) {
		// The header is refreshed after the parent applies the new look.
		super.changeLookFace(look);
		header.refresh();
	}

}
