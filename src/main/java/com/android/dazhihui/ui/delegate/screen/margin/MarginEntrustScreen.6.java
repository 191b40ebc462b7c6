package com.android.dazhihui.ui.delegate.screen.margin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessFlow;
import com.android.dazhihui.ui.delegate.screen.DelegateFragment;
import com.android.dazhihui.ui.delegate.screen.trade.helper.EntrustHelper;
import com.android.dazhihui.ui.delegate.screen.trade.m.TradeQueryPresenter;
import com.android.dazhihui.ui.delegate.screen.trade.m.TradeQueryView;
import com.android.dazhihui.ui.delegate.view.BuySellFiveWidget;
import com.android.dazhihui.ui.delegate.view.TradeStockFuzzyQueryView;
import com.android.dazhihui.ui.delegate.view.minchart.TradeMinChartTreadPrice;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.widget.DropDownEditTextView;
import com.android.dazhihui.ui.widget.KeyboardHelper;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;
import java.math.RoundingMode;
import java.util.ArrayList;

/**
 * The static fields below are shared by every instance of this screen, so a reset in one instance
 * also clears them for any other.
 */
public class MarginEntrustScreen extends DelegateFragment<TradeQueryPresenter> implements AppropriatenessFlow.FlowListener, TradeStockFuzzyQueryView.TradeStockFuzzyQueryListener, TradeQueryView {

	public static String xhHint;
	public static String savedRepayCode;
	public static String savedRepayName;
	public static final String[] repayTypeNames = {"自动顺序还款", "指定合约还款"};
	public static final String[] returnTypeNames = {"自动顺序还券", "指定合约还券"};
	public static final String[] repayAmountTypes = {"还款总额", "还款利息"};
	public static boolean resetFlag = false;
	private LinearLayout contentLayout;
	private RelativeLayout amountPanel;
	private RecyclerView ccRecyclerView;
	private LinearLayout bottomPanel;
	private RelativeLayout interestRelativeLayout;
	private LinearLayout alsoTypeLayout;
	private DropDownEditTextView repayCategoryDropdown;
	private TextView holdingText;
	private DropDownEditTextView codeDropDown;
	private StockVo selectedStock;
	private TextView marginText;
	private Button contractButton;
	private TextView labelView;
	private TextView costText;
	private String lastContractCode;
	private TextView hintView;
	private boolean largeLayout;
	private RelativeLayout contentLayout2;
	private boolean autoRepayEnabled;
	private String pendingNameText;
	private TextView contractNameView;
	private ImageView arrowIcon;
	private View dividerView;
	private TextView availableText2;
	private View contentView;
	private EditText priceEdit;
	private EditText quantityEdit;
	private TextView amountView;
	private boolean repayFlagSet;
	private TextView amountView2;
	private View contentView2;
	private Button submitButton;
	private Button clearButton;
	private PriceHeartbeatThread heartbeatThread;
	private ImageView priceUpImage;
	private int entrustType;
	private String extraFlag;
	private ImageView priceDownButton;
	private boolean specialFlag;
	private LinearLayout listLayout;
	public String stockCode;
	private TableLayoutGroup tableGroup;
	private String marketPrefix;
	private ImageView ivCountUp;
	private String defaultPrice;
	private ImageView ivCountDown;
	private int selectedIndex;
	private Button accentButton;
	private int prevClosePrice;
	private RelativeLayout bottomBar;
	private Button allButton;
	private Button btnHalf;
	private Button actionButton;
	private Button confirmButton;
	private LinearLayout buySellTabLayout;
	private String bourseCode;
	private LinearLayout minChartTabLayout;
	private String marketType;
	private LinearLayout capitalTabLayout;
	private LinearLayout buttonLayout;
	private String pendingCodeText;
	private LinearLayout panelRepay;
	private String pendingRateText;
	private LinearLayout footerPanel;
	private String pendingLimit;
	private TextView buySellTabText;
	private TextView extraText2;
	private KeyboardHelper keyboard;
	private TextView capitalTabText;
	private View entrustView;
	private TextView extraText4;
	private View rootView;
	private TextView extraText5;
	private EntrustHelper entrustHelper;
	private TextView extraText6;
	private long featureFlags;
	private TextView extraText7;
	private FrameLayout buySellContainer;
	private TextView extraText8;
	private FrameLayout interestFrame;
	private View buySellIndicator;
	private DropDownEditTextView codeDropDown2;
	private View dividerView2;
	private DropDownEditTextView dropSecurity;
	private View bottomView;
	private String interestBase;
	private BuySellFiveWidget buySellWidget;
	private View contentView3;
	private String interestText;
	private TradeMinChartTreadPrice minChart;
	private RecyclerView listView;
	private String extraCodeText;
	private LinearLayout codeLayout;
	private ImageView arrowIcon2;
	private TradeStockFuzzyQueryView fuzzyQueryView;
	private View dividerView3;
	private LinearLayout countLayout;
	private int initialRepayIndex = -1;
	private String lastQueryKey = "";
	private boolean autoRefresh = true;
	private boolean dataLoaded = false;
	private String lastCode = null;
	private String lastQueryText = "";
	private boolean initialized = false;

	// Ticks every 500 ms until the screen is destroyed
	class PriceHeartbeatThread extends Thread {
		public int priceTicks = 0;
		public boolean kRefreshEnabled = false;
		public int countCounter = 0;
		public boolean fRefreshEnabled = false;

		@Override
		public void run() {
			Thread.currentThread().setName("PriceheartThread");
			// The loop only looks at isDestroyed once per pass, so it can keep running for up to
			// one more 500 ms sleep after destruction.
			while (!isDestroyed) {
				// submitRepay runs only on the pass where priceTicks equals exactly 4. Once the
				// counter goes past 4 it cannot fire again unless the counter is set back.
				if (kRefreshEnabled && priceTicks == 4) {
					submitRepay();
				}
				// The quote refresh needs both fRefreshEnabled and countCounter at exactly 10.
				// Clearing fRefreshEnabled is enough to stop it.
				if (fRefreshEnabled) {
					if (countCounter == 10) {
						requestPriceQuote(false);
					}
				}
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					Functions.log("EntrustNew", e.toString());
				}
				priceTicks++;
				countCounter++;
			}
		}
	}

	/**
	 * This is the lighter reset. It keeps the chosen contract (lastContractCode,
	 * savedRepayCode/Name, pendingRateText, pendingCodeText, extraFlag) and the limit layout, so a
	 * repay contract survives a change of stock.
	 */
	private void resetEntrustForm() {
		lastCode = null;
		pendingLimit = null;
		if (keyboard != null) {
			keyboard.setMode(0);
			keyboard.hide();
		}
		lastQueryText = "";
		pendingNameText = null;
		resetFlag = false;
		lastCode = null;
		selectedStock = null;
		stockCode = null;
		marketPrefix = null;
		bourseCode = null;
		defaultPrice = null;
		autoRefresh = true;
		selectedIndex = -1;
		prevClosePrice = 0;
		// heartbeatThread is used without a null check, so this reset must only run after the
		// thread has been created.
		heartbeatThread.fRefreshEnabled = false;
		featureFlags = 0L;
		marketType = null;
		dataLoaded = false;
		marginText.setText("--");
		holdingText.setText("--");
		// Types 1, 3 and 5 show the sellable label and type 2 the borrowable one. Every other
		// value falls through to the buyable label.
		if (entrustType == 1
				|| entrustType == 3
				|| entrustType == 5) {
			amountView.setText("可卖_股");
		} else if (entrustType == 2) {
			amountView.setText("可融_股");
		} else {
			amountView.setText("可买_股");
		}
		amountView.setVisibility(View.VISIBLE);
		amountView2.setText("");
		amountView2.setVisibility(View.INVISIBLE);
		priceEdit.setText("");
		quantityEdit.setText("");
		accentButton.setText("限");
		bottomBar.setVisibility(View.VISIBLE);
		dropSecurity.setVisibility(View.GONE);
		buySellWidget.clear();
		countLayout.setEnabled(true);
		contentLayout.setEnabled(true);
		priceEdit.setEnabled(true);
		// Types 0, 2 and 4 are the buying side for the price hint. Every other type gets the
		// sell-price hint.
		priceEdit.setHint(entrustType == 0
				|| entrustType == 2
				|| entrustType == 4 ? "买入价" : "卖出价");
		buySellWidget.setEnable(true);
		if (entrustHelper != null) {
			entrustHelper.pauseChart();
		}
		// The fields and texts are cleared first so that the reload and refresh calls below see
		// the reset state.
		hideSoftInput();
		loadExchangeList();
		updateInputState();
		updateVisibility();
	}

	/**
	 * Type 5 keeps the contract name text, so its repay hint is not replaced with "--".
	 */
	private void resetFormWithText() {
		if (entrustType != 5) {
			contractNameView.setText("--");
		}
		resetFormFull();
	}

	/**
	 * This full reset also drops the selected contract and the static saved repay code and name.
	 * That is visible to every instance of the screen.
	 */
	private void resetFormFull() {
		lastCode = null;
		pendingLimit = null;
		if (keyboard != null) {
			keyboard.setMode(0);
			keyboard.hide();
		}
		pendingRateText = null;
		selectedStock = null;
		lastContractCode = null;
		savedRepayCode = null;
		savedRepayName = null;
		lastQueryText = "";
		pendingNameText = null;
		resetFlag = false;
		lastCode = null;
		featureFlags = 0L;
		pendingCodeText = null;
		stockCode = null;
		marketPrefix = null;
		bourseCode = null;
		defaultPrice = null;
		extraFlag = null;
		autoRefresh = true;
		selectedIndex = -1;
		prevClosePrice = 0;
		heartbeatThread.fRefreshEnabled = false;
		marketType = null;
		dataLoaded = false;
		marginText.setText("--");
		holdingText.setText("--");
		// The limit layout is collapsed only by the full reset. The lighter reset leaves it as it
		// was.
		updateLimitLayout(false);
		if (entrustType == 1
				|| entrustType == 3
				|| entrustType == 5) {
			amountView.setText("可卖_股");
		} else if (entrustType == 2) {
			amountView.setText("可融_股");
		} else {
			amountView.setText("可买_股");
		}
		amountView.setVisibility(View.VISIBLE);
		amountView2.setText("");
		amountView2.setVisibility(View.INVISIBLE);
		priceEdit.setText("");
		quantityEdit.setText("");
		accentButton.setText("限");
		bottomBar.setVisibility(View.VISIBLE);
		dropSecurity.setVisibility(View.GONE);
		buySellWidget.clear();
		countLayout.setEnabled(true);
		contentLayout.setEnabled(true);
		priceEdit.setEnabled(true);
		priceEdit.setHint(entrustType == 0
				|| entrustType == 2
				|| entrustType == 4 ? "买入价" : "卖出价");
		buySellWidget.setEnable(true);
		if (entrustHelper != null) {
			entrustHelper.pauseChart();
		}
		hideSoftInput();
		loadExchangeList();
		updateInputState();
		updateVisibility();
	}

	/**
	 * For credit types the interest row is hidden and its base is blanked, so a stale base cannot
	 * carry over into the next interest fee.
	 */
	private void updateVisibility() {
		if (isCreditType()) {
			amountPanel.setVisibility(View.VISIBLE);
			interestRelativeLayout.setVisibility(View.GONE);
			interestText = "";
			interestBase = "";
		}
		if (isSupportedType()) {
			extraCodeText = "";
		}
	}

	/**
	 * largeLayout must already be set when this runs. It decides which set of view ids gets bound.
	 */
	private void bindViews() {
		dividerView = rootView.findViewById(R.id.trade_large_layout);
		contentView = rootView.findViewById(R.id.trade_content);
		bottomPanel = rootView.findViewById(R.id.marginDirectEntrust_RepaymentMethodLayout);
		repayCategoryDropdown = rootView.findViewById(R.id.marginDirectEntrust_RepaymentMethodDropDown);
		if (largeLayout) {
			dividerView.setVisibility(View.VISIBLE);
			contentView.setVisibility(View.GONE);
			alsoTypeLayout = rootView.findViewById(R.id.AlsoType_large);
			codeDropDown = alsoTypeLayout.findViewById(R.id.spinner1_large);
			codeDropDown.styleTextView();
			codeDropDown.setBackground(null);
			contractButton = alsoTypeLayout.findViewById(R.id.button1_large);
			codeLayout = rootView.findViewById(R.id.llCode_large);
			codeDropDown2 = rootView.findViewById(R.id.sp_account_large);
			codeDropDown2.setLargeStyle();
			fuzzyQueryView = rootView.findViewById(R.id.tradestock_fuzzyquery_large);
			fuzzyQueryView.setAnchorView(codeLayout);
			fuzzyQueryView.getmEtCode().setBackgroundColor(0);
			fuzzyQueryView.enlargeText();
			countLayout = rootView.findViewById(R.id.ll_dt_large);
			contentLayout = rootView.findViewById(R.id.ll_zt_large);
			marginText = rootView.findViewById(R.id.tv_zt_large);
			holdingText = rootView.findViewById(R.id.tv_dt_large);
			labelView = rootView.findViewById(R.id.tv_qj_large);
			costText = rootView.findViewById(R.id.tv_yjlx_large);
			hintView = rootView.findViewById(R.id.tv_limit_large);
			amountPanel = rootView.findViewById(R.id.rl_zdt_large);
			interestRelativeLayout = rootView.findViewById(R.id.rl_yjlx_large);
			contentLayout2 = rootView.findViewById(R.id.rl_xh_large);
			contractNameView = rootView.findViewById(R.id.tv_xh_large);
			availableText2 = rootView.findViewById(R.id.tv_limit_large2);
			priceEdit = rootView.findViewById(R.id.et_price_large);
			amountView2 = rootView.findViewById(R.id.tv_tormb_large);
			priceUpImage = rootView.findViewById(R.id.img_price_up_large);
			priceDownButton = rootView.findViewById(R.id.img_price_down_large);
			quantityEdit = rootView.findViewById(R.id.et_num_large);
			amountView = rootView.findViewById(R.id.tv_ava_num_large);
			submitButton = rootView.findViewById(R.id.btn_entrust_large);
			dropSecurity = rootView.findViewById(R.id.sp_wtsf_large);
			dropSecurity.setLargeStyle();
			// In the large layout these two widgets are built in code rather than taken from the
			// layout, so they have no parent view until they are added somewhere.
			buySellWidget = new BuySellFiveWidget(getActivity(), true);
			minChart = new TradeMinChartTreadPrice(getActivity());
			ivCountUp = rootView.findViewById(R.id.iv_num_up_large);
			ivCountDown = rootView.findViewById(R.id.iv_num_down_large);
			accentButton = rootView.findViewById(R.id.btnTradeType_large);
			bottomBar = rootView.findViewById(R.id.rlPrice_large);
			allButton = rootView.findViewById(R.id.btnAll_large);
			btnHalf = rootView.findViewById(R.id.btnHalf_large);
			actionButton = rootView.findViewById(R.id.btnThree_large);
			confirmButton = rootView.findViewById(R.id.btnFour_large);
			buySellContainer = rootView.findViewById(R.id.flBuySellContent);
			interestFrame = rootView.findViewById(R.id.flMinChartContent);
			buySellTabLayout = rootView.findViewById(R.id.llBuySellTab);
			minChartTabLayout = rootView.findViewById(R.id.llMinChartTab);
			buySellTabText = rootView.findViewById(R.id.tvBuySell);
			extraText2 = rootView.findViewById(R.id.tvMinChart);
			buySellIndicator = rootView.findViewById(R.id.vBuySell);
			dividerView2 = rootView.findViewById(R.id.vMinChart);
			// In the small layout clearButton, contentView2 aside, and the tab views are not bound
			// here, so they stay null.
			clearButton = rootView.findViewById(R.id.btnClear);
		} else {
			dividerView.setVisibility(View.GONE);
			contentView.setVisibility(View.VISIBLE);
			alsoTypeLayout = rootView.findViewById(R.id.AlsoType);
			codeDropDown = alsoTypeLayout.findViewById(R.id.spinner1);
			contractButton = alsoTypeLayout.findViewById(R.id.button1);
			codeLayout = rootView.findViewById(R.id.llCode);
			contentView2 = rootView.findViewById(R.id.content1);
			codeDropDown2 = rootView.findViewById(R.id.sp_account);
			fuzzyQueryView = rootView.findViewById(R.id.tradestock_fuzzyquery);
			fuzzyQueryView.setAnchorView(codeLayout);
			countLayout = rootView.findViewById(R.id.ll_dt);
			contentLayout = rootView.findViewById(R.id.ll_zt);
			marginText = rootView.findViewById(R.id.tv_zt);
			holdingText = rootView.findViewById(R.id.tv_dt);
			labelView = rootView.findViewById(R.id.tv_qj);
			costText = rootView.findViewById(R.id.tv_yjlx);
			hintView = rootView.findViewById(R.id.tv_limit);
			amountPanel = rootView.findViewById(R.id.rl_zdt);
			interestRelativeLayout = rootView.findViewById(R.id.rl_yjlx);
			contentLayout2 = rootView.findViewById(R.id.rl_xh);
			contractNameView = rootView.findViewById(R.id.tv_xh);
			availableText2 = rootView.findViewById(R.id.tv_limit2);
			priceEdit = rootView.findViewById(R.id.et_price);
			amountView2 = rootView.findViewById(R.id.tv_tormb);
			priceUpImage = rootView.findViewById(R.id.img_price_up);
			priceDownButton = rootView.findViewById(R.id.img_price_down);
			quantityEdit = rootView.findViewById(R.id.et_num);
			amountView = rootView.findViewById(R.id.tv_ava_num);
			submitButton = rootView.findViewById(R.id.btn_entrust);
			dropSecurity = rootView.findViewById(R.id.sp_wtsf);
			buySellWidget = rootView.findViewById(R.id.bsfw);
			ivCountUp = rootView.findViewById(R.id.iv_num_up);
			ivCountDown = rootView.findViewById(R.id.iv_num_down);
			accentButton = rootView.findViewById(R.id.btnTradeType);
			bottomBar = rootView.findViewById(R.id.rlPrice);
			allButton = rootView.findViewById(R.id.btnAll);
			btnHalf = rootView.findViewById(R.id.btnHalf);
			actionButton = rootView.findViewById(R.id.btnThree);
			confirmButton = rootView.findViewById(R.id.btnFour);
		}
		// The views from here on are looked up by the same ids in both layouts.
		arrowIcon = rootView.findViewById(R.id.img_nothing);
		entrustView = rootView.findViewById(R.id.ll_trade_entrust);
		capitalTabLayout = rootView.findViewById(R.id.llCapitalTab);
		buttonLayout = rootView.findViewById(R.id.llSelfTab);
		panelRepay = rootView.findViewById(R.id.llSelfMain);
		footerPanel = rootView.findViewById(R.id.ll_lending);
		capitalTabText = rootView.findViewById(R.id.tvCapital);
		extraText4 = rootView.findViewById(R.id.tvSelf);
		extraText5 = rootView.findViewById(R.id.tv_1);
		extraText6 = rootView.findViewById(R.id.tv_2);
		extraText7 = rootView.findViewById(R.id.tv_3);
		extraText8 = rootView.findViewById(R.id.tv_4);
		bottomView = rootView.findViewById(R.id.vCapital);
		arrowIcon2 = rootView.findViewById(R.id.ivSelfNothing);
		contentView3 = rootView.findViewById(R.id.vSelf);
		listView = rootView.findViewById(R.id.rv);
		ccRecyclerView = rootView.findViewById(R.id.rvCc);
		dividerView3 = rootView.findViewById(R.id.lTab);
		listLayout = rootView.findViewById(R.id.ll_table);
		tableGroup = rootView.findViewById(R.id.ll_old_table);
	}

	// 0.00009 times the base, truncated to four decimals
	private String calcInterestFee() {
		return Functions.multiply("0.00009", interestBase)
				.setScale(4, RoundingMode.DOWN).toString();
	}

	private String getRangeText() {
		return labelView.getText().toString();
	}

	private void setupRepayPanel() {
		// repayFlagSet marks the first selection callback. The listener clears it after it has run
		// once.
		initialized = true;
		repayFlagSet = true;
		alsoTypeLayout.setVisibility(View.VISIBLE);
		// Type 5 lists the repayment choices and every other type lists the return choices. Either
		// way, position 0 is automatic order and position 1 is the contract choice.
		String[] names = entrustType == 5
				? repayTypeNames : returnTypeNames;
		ArrayList<String> list = new ArrayList<>();
		for (int i = 0; i < names.length; i++) {
			list.add(names[i]);
		}
		codeDropDown.setOnItemChangeListener(new DropDownEditTextView.OnItemChangeListener() {
			@Override
			public void onItemChange(String text, int pos) {
				// Any change of selection stops the heartbeat and drops the current contract
				// before the matching button is shown.
				stopPriceHeartbeat();
				resetContract();
				switch (pos) {
					case 0:
						showRepayOrderButton();
						break;
					case 1:
						showContractButton();
						break;
				}
				if (repayFlagSet) {
					repayFlagSet = false;
				}
			}
		});
		codeDropDown.setDataList(list, 0, true);
		codeDropDown.setEditable(false);
		contractButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle args = new Bundle();
				if (entrustType == 5) {
					// The cached repayment records and the last query key are cleared so that the
					// query screen's result is loaded fresh instead of matched against old data.
					MarginRepayEntrustFragment.repaymentRecords = null;
					lastQueryKey = "";
					int markId = 12368;
					String markName = "欠款查询";
					// With automatic repayment enabled, a different query id is sent and
					// CHOICE_TYPE is added. The title is replaced only under one app flag value.
					if (autoRepayEnabled) {
						markId = 12892;
						if (AppConfig.getFlag() == 8626) {
							markName = "未指定偿还负债订单明细";
						}
						args.putBoolean("CHOICE_TYPE", true);
					}
					args.putInt("id_Mark", markId);
					args.putInt("mark_type", 1);
					args.putString("name_Mark", markName);
					args.putInt("hk_type", 1);
				} else {
					args.putInt("id_Mark", 12370);
					args.putInt("mark_type", 1);
					args.putString("name_Mark", "欠券查询");
					args.putInt("hk_type", 1);
				}
				// The result comes back through onActivityResult with request code 0.
				args.putBoolean("special_flag", specialFlag);
				Intent intent = new Intent(getActivity(), MarginQueryActivity.class);
				intent.putExtras(args);
				startActivityForResult(intent, 0);
			}
		});
		// -2 selects the contract entry, -1 the automatic one
		if (initialRepayIndex != -2) {
			if (initialRepayIndex == -1) {
				codeDropDown.setSelection(0, false);
			}
		} else {
			codeDropDown.setSelection(1, false);
		}
		// In contract mode the name view shows the static hint, which may be null if it was never
		// set.
		if (isContractMode()) {
			contractNameView.setText(xhHint);
		}
	}

	/**
	 * Two steps are used. The window mode stops the keyboard from reopening on focus, and the
	 * explicit hide closes one that is already showing. getActivity() must not be null here.
	 */
	private void hideSoftInput() {
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_UNSPECIFIED);
		((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(priceEdit.getWindowToken(), 0);
	}
}
