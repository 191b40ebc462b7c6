/*
 * Runs a buy or sell order form for one stock, with the user's holdings listed under it. On view
 * creation it loads the holdings (11146). Their reply either types a handed-over stock into the
 * code box or refreshes quotes for the stock already shown. A six-digit code triggers a lookup
 * (11102) that picks the shareholder account, limit prices and a starting price; quote requests
 * 2939 and 2940 then fill the five buy and five sell levels. A background RefreshThread counts
 * half-second ticks, which price, quantity and mode changes reset, and uses them to re-ask for the
 * maximum quantity and to repeat quotes. The entrust button builds a confirmation text, and
 * confirming sends 11116 or 12014; a server tip in the reply can make the same packet go again
 * with its confirm flags flipped.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

import com.android.dazhihui.trade.config.StockRequestFields;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.network.protocol.ResponsePacket;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.BatchRequest;
import com.android.dazhihui.network.protocol.PacketReader;
import com.android.dazhihui.network.protocol.PacketWriter;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.trade.protocol.DataBuffer;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.ui.delegate.screen.DelegateFragment;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.DropDownEditTextView;
import com.android.dazhihui.ui.widget.QuantitySlider;
import com.android.dazhihui.ui.widget.QueryTable;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

/**
 * All form state lives in this fragment's fields. The static nested listeners and the refresh
 * thread hold a reference to it and read or write those fields directly, which is why many of them
 * are package-private.
 */
public class TradeEntrust extends DelegateFragment {
	ImageView priceUpImage;
	ImageView priceDownImage;
	EditText priceInput;
	private DropDownEditTextView accountSpinner;
	TextView limitUpText;
	TextView limitDownText;
	/**
	 * Position 0 is the limit order ("限价委托"), which DropDownChangeListener always puts first. Any
	 * other position disables the price box and is used as an index into
	 * TradeUtils.getEntrustModes for the current market.
	 */
	DropDownEditTextView entrustModeSpinner;
	LinearLayout buy5Layout;
	LinearLayout buy4Layout;
	LinearLayout buy3Layout;
	LinearLayout buy2Layout;
	LinearLayout buy1Layout;
	LinearLayout limitUpLayout;
	LinearLayout limitDownLayout;
	private View entrustLayout;
	private Button entrustButton;
	private LinearLayout fiveLevelLayout;
	EditText codeInput;
	TextView nameLabel;
	TextView marketValueText;
	EditText quantityInput;
	TextView availableNumText;

	/**
	 * Price cells of the five-level book. Their texts also feed the automatic price, the
	 * click-to-fill levels and the "--" checks, so resetInputs must put "--" back in each.
	 */
	TextView buy5Price;
	TextView buy4Price;
	TextView buy3Price;
	TextView buy2Price;
	TextView buy1Price;
	TextView sell5Price;
	TextView sell4Price;
	TextView sell3Price;
	TextView sell2Price;
	TextView sell1Price;
	private TextView buy5Num;
	private TextView buy4Num;
	private TextView buy3Num;
	private TextView buy2Num;
	private TextView buy1Num;
	private TextView sell5Num;
	private TextView sell4Num;
	private TextView sell3Num;
	private TextView sell2Num;
	private TextView sell1Num;

	/**
	 * Clickable level rows; ButtonClickListener pairs each with its price cell by position in two
	 * parallel arrays.
	 */
	LinearLayout sell1Layout;
	LinearLayout sell2Layout;
	LinearLayout sell3Layout;
	LinearLayout sell4Layout;
	LinearLayout sell5Layout;

	/**
	 * Holds the ListView used in list mode, while oldTable is the table used in show mode 0;
	 * setupViews makes one visible and hides the other.
	 */
	private LinearLayout tableContainer;
	TableLayoutGroup oldTable;
	private ListView holdingList;
	private ImageView emptyImage;

	private View rootView;
	/**
	 * Built last in onCreateView, after setupViews has already called resetInputs, so resetInputs
	 * has to test it for null.
	 */
	QuantitySlider quantitySlider;
	HoldingAdapter holdingAdapter;
	/**
	 * Replaced on every view creation and set to null in onDestroy; the running thread compares
	 * this field with itself to know when to stop.
	 */
	RefreshThread refreshThread;
	LayoutInflater inflater;
	/**
	 * Formatted current price from the latest 2940 reply, used as the second choice when the price
	 * is filled automatically.
	 */
	private String latestPrice;
	private String stockName;
	String stockCode;
	/**
	 * Digits after the decimal point for quote prices, read from the 2939 reply. It is 0 after a
	 * reset, so formatPrice then shows the raw integer, and a value of 3 switches the price step
	 * to 0.001.
	 */
	int decimalPlaces;
	/**
	 * Market code of the chosen account or looked-up stock. requestQuotes maps it to an SH or SZ
	 * prefix, and order checks and submits need it non-null. resetInputs does not clear it.
	 */
	String marketType;
	/**
	 * Set from the same reply field (1021) as marketType and sent as 1003, with "0" when null.
	 */
	private String branchCode;
	/**
	 * Account sent as 1019 with checks and orders. The account spinner, the 11102 reply or a
	 * handed-over account set it, and resetInputs leaves it unchanged.
	 */
	String shareholderAccount;
	private String stockMarketName;
	/**
	 * A code handed over by the activity. The holdings reply types it into the code box if it has
	 * six characters; otherwise it refreshes quotes.
	 */
	private String pendingCode;
	/**
	 * A price handed over with the code. The first quote reply that sees it puts it in the price
	 * box instead of an automatic price, then clears it.
	 */
	private String pendingPrice;
	/**
	 * Field 1061 of the order-check reply, as text. It stays null until that reply arrives, and
	 * while it is null, touching or focusing the quantity box asks for it.
	 */
	private String maxQuantity;
	/**
	 * An account to use for the next looked-up stock. It overrides the account the 11102 reply
	 * would pick and is set by a list click or by the activity.
	 */
	String pendingAccount;
	private int quoteType;
	/**
	 * Read from the 2939 reply as a scaled integer and compared directly with the raw level prices
	 * to choose their colours.
	 */
	private int prevClose;
	/**
	 * Column titles and field ids are parallel arrays. In show mode 0 both are replaced by the
	 * 11147 code list and trimmed, so these defaults only stay in list mode.
	 */
	private String[] headerNames = { "名称", "市值", "盈亏", "收益率", "持仓", "可用", "成本", "现价" };
	String[] headerFieldIds = { "1037", "1065", "1064", "1320", "1060", "1061", "1062", "1181" };
	private String[] allFieldIds = { "1037", "1065", "1064", "1320", "1060", "1061", "1062", "1181", "1036", "1019", "1021" };
	private String[] fieldLabels = { "证券名称", "市值", "最新市值", "证券数量", "证券代码", "成本价格", "当前价", "浮动盈亏", "盈亏比例", "股东代码" };
	/**
	 * Source of a second row per holding, kept in rowSortData. Index 1 (1065) is the sort key
	 * shared with rowData, and a list click reads index 4 (1036) as the code and index 9 (1019) as
	 * the account.
	 */
	private String[] sortFieldIds = { "1037", "1065", "1064", "1060", "1036", "1062", "1181", "1065", "1320", "1019" };
	/**
	 * List mode only: setupViews creates these three vectors only when the list is shown, which is
	 * why refresh tests them for null. After sorting, the same position in each describes one row.
	 */
	Vector<Integer> rowColors;
	Vector<String[]> rowData;
	Vector<String[]> rowSortData;
	/**
	 * True after a reset. The first quote reply fills the price and sets it false, as do a level
	 * click and a handed-over price, so later periodic replies do not overwrite what is in the
	 * box.
	 */
	boolean priceAutoFill = true;
	/**
	 * Column of field 1065 in the table rows; rowComparator reads it at compare time, and it stays
	 * -1 (no sort) when that column is absent.
	 */
	int sortColumnIndex;
	/**
	 * Set by the first 2939 reply; after that, requestQuotes sends only 2940.
	 */
	private boolean hasStockInfo = false;
	String pendingText = null;
	private boolean isSpecialVersion = false;
	/**
	 * Each trade request is kept so that handleResponse can tell replies apart by identity. A
	 * newer request of the same kind replaces the field, so a late reply to an older one matches
	 * nothing.
	 */
	private TradeRequest quoteRequest = null;
	private TradeRequest maxQuantityRequest = null;
	private TradeRequest submitRequest = null;
	private TradeRequest holdingsRequest = null;
	/**
	 * A single comparator shared by all instances, ordering holding rows by index 1, largest
	 * first.
	 */
	public static final Comparator<String[]> columnComparator;
	/**
	 * 1 while a submit is in flight and -1 otherwise; timeouts and network errors show the "check
	 * your orders" message only in state 1.
	 */
	private int requestState = -1;
	/**
	 * Per-fragment comparator, because it needs this fragment's sortColumnIndex.
	 */
	public Comparator<QueryTable> rowComparator = new RowDataComparator(this);
	private View contentView;
	boolean firstLoad = true;
	/**
	 * 0 for buy and 1 for sell. It chooses colours, hints and price sources, and it goes to the
	 * server as field 1026.
	 */
	int tradeTypeCode;

	static {
		columnComparator = new StringArrayComparator();
	}

	/**
	 * Leaves tradeTypeCode at 0, so this form buys.
	 */
	public TradeEntrust() {
	}

	/**
	 * 构造函数
	 * @param tradeType 0: 买入，1: 卖出
	 */
	public TradeEntrust(int tradeType) {
		this.tradeTypeCode = tradeType;
	}

	/**
	 * 初始化滑动输入框
	 */
	private void initQuantitySlider() {
		quantitySlider = new QuantitySlider(rootView, getActivity(), quantityInput, entrustLayout);
	}

	/**
	 * Must run before everything else in onCreateView, because bindListeners, setupViews and
	 * resetInputs dereference these views.
	 */
	private void findViews() {
		contentView = rootView.findViewById(R.id.content1);

		accountSpinner = (DropDownEditTextView) rootView.findViewById(R.id.sp_account);
		codeInput = (EditText) rootView.findViewById(R.id.et_code);
		nameLabel = (TextView) rootView.findViewById(R.id.tv_name);
		limitDownLayout = (LinearLayout) rootView.findViewById(R.id.ll_dt);
		limitUpLayout = (LinearLayout) rootView.findViewById(R.id.ll_zt);
		limitUpText = (TextView) rootView.findViewById(R.id.tv_zt);
		limitDownText = (TextView) rootView.findViewById(R.id.tv_dt);
		priceInput = (EditText) rootView.findViewById(R.id.et_price);
		marketValueText = (TextView) rootView.findViewById(R.id.tv_tormb);
		priceUpImage = (ImageView) rootView.findViewById(R.id.img_price_up);
		priceDownImage = (ImageView) rootView.findViewById(R.id.img_price_down);
		quantityInput = (EditText) rootView.findViewById(R.id.et_num);
		availableNumText = (TextView) rootView.findViewById(R.id.tv_ava_num);
		entrustButton = (Button) rootView.findViewById(R.id.btn_entrust);
		holdingList = (ListView) rootView.findViewById(R.id.lv_cc);
		emptyImage = (ImageView) rootView.findViewById(R.id.img_nothing);
		fiveLevelLayout = (LinearLayout) rootView.findViewById(R.id.five_buyorsell);
		entrustModeSpinner = (DropDownEditTextView) rootView.findViewById(R.id.sp_wtsf);

		sell5Layout = (LinearLayout) rootView.findViewById(R.id.sall_5);
		sell5Price = (TextView) rootView.findViewById(R.id.tv_sell5_price);
		sell5Num = (TextView) rootView.findViewById(R.id.tv_sell5_num);
		sell4Layout = (LinearLayout) rootView.findViewById(R.id.sall_4);
		sell4Price = (TextView) rootView.findViewById(R.id.tv_sell4_price);
		sell4Num = (TextView) rootView.findViewById(R.id.tv_sell4_num);
		sell3Layout = (LinearLayout) rootView.findViewById(R.id.sall_3);
		sell3Price = (TextView) rootView.findViewById(R.id.tv_sell3_price);
		sell3Num = (TextView) rootView.findViewById(R.id.tv_sell3_num);
		sell2Layout = (LinearLayout) rootView.findViewById(R.id.sall_2);
		sell2Price = (TextView) rootView.findViewById(R.id.tv_sell2_price);
		sell2Num = (TextView) rootView.findViewById(R.id.tv_sell2_num);
		sell1Layout = (LinearLayout) rootView
				.findViewById(R.id.sall_1);
		sell1Price = (TextView) rootView.findViewById(R.id.tv_sell1_price);
		sell1Num = (TextView) rootView.findViewById(R.id.tv_sell1_num);
		buy1Layout = (LinearLayout) rootView.findViewById(R.id.buy_1);
		buy1Price = (TextView) rootView.findViewById(R.id.tv_buy1_price);
		buy1Num = (TextView) rootView.findViewById(R.id.tv_buy1_num);
		buy2Layout = (LinearLayout) rootView.findViewById(R.id.buy_2);
		buy2Price = (TextView) rootView.findViewById(R.id.tv_buy2_price);
		buy2Num = (TextView) rootView.findViewById(R.id.tv_buy2_num);
		buy3Layout = (LinearLayout) rootView.findViewById(R.id.buy_3);
		buy3Price = (TextView) rootView.findViewById(R.id.tv_buy3_price);
		buy3Num = (TextView) rootView.findViewById(R.id.tv_buy3_num);
		buy4Layout = (LinearLayout) rootView.findViewById(R.id.buy_4);
		buy4Price = (TextView) rootView.findViewById(R.id.tv_buy4_price);
		buy4Num = (TextView) rootView.findViewById(R.id.tv_buy4_num);
		buy5Layout = (LinearLayout) rootView.findViewById(R.id.buy_5);
		buy5Price = (TextView) rootView.findViewById(R.id.tv_buy5_price);
		buy5Num = (TextView) rootView.findViewById(R.id.tv_buy5_num);

		entrustLayout = rootView.findViewById(R.id.ll_trade_entrust);

		tableContainer = (LinearLayout) rootView.findViewById(R.id.ll_table);
		oldTable = (TableLayoutGroup) rootView.findViewById(R.id.ll_old_table);
	}

	private void setupViews() {
		// The content width is four sevenths of the screen, dividing first: a 1080-pixel screen
		// gives 1080/7 = 154, then 154 × 4 = 616 pixels. The height of -2 is WRAP_CONTENT.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(getScreenWidth() / 7 * 4, -2);
		contentView.setLayoutParams(params);

		// Created before resetInputs, which writes refreshThread.quotesEnabled, and before the
		// spinners get data, since the change listeners write its flags.
		refreshThread = new RefreshThread(this);

		// A new refresh thread starts on every view creation; the previous one sees it has been
		// replaced and exits.
		refreshThread.start();
		if (firstLoad) {
			firstLoad = false;
		}

		// Clears first, so the code, account and price handed over by the activity, read just
		// below, survive the reset.
		resetInputs();

		// Takes the stock handed over by the hosting TradeCommonStock activity and clears it
		// there, so it is loaded only once. The casts mean this fragment works only inside that
		// activity.
		if (((TradeCommonStock) getActivity()).stockCode != null) {
			pendingCode = ((TradeCommonStock) getActivity()).stockCode;
			pendingAccount = ((TradeCommonStock) getActivity()).account;
			pendingPrice = ((TradeCommonStock) getActivity()).price;
			((TradeCommonStock) getActivity()).stockCode = null;
			((TradeCommonStock) getActivity()).account = null;
			((TradeCommonStock) getActivity()).price = null;
		}
		this.entrustModeSpinner.setVisibility(View.VISIBLE);
		this.entrustModeSpinner.setEditable(false);
		this.accountSpinner.setEditable(false);
		// One entry per TradeUtils.accounts row, "<market name> <account>". The entry index equals
		// the row index, which DropDownChangeListener relies on, and the quote reply finds an
		// entry by these two substrings.
		ArrayList list = new ArrayList();
		if (TradeUtils.accounts != null) {
			for (int i = 0; i < TradeUtils.accounts.length; i++) {
				list.add(TradeUtils.getMarketName(TradeUtils.accounts[i][0]) + " " + TradeUtils.accounts[i][1]);
			}
		}

		this.accountSpinner.setDataList(list, 0, true);

		// Buy uses red frames and the xc_buy level backgrounds; every other value gets the blue
		// sell styling.
		if (this.tradeTypeCode == 0) {
			this.priceInput.setHint("买入价");
			this.quantityInput.setHint("买入量");
			this.entrustButton.setText("买入");
			this.accountSpinner.setBackgroundResource(R.drawable.wt_frame_red);
			this.entrustModeSpinner.setBackgroundResource(R.drawable.wt_frame_red);
			this.fiveLevelLayout.setBackgroundResource(R.drawable.wt_frame_red);
			this.codeInput.setBackgroundResource(R.drawable.wt_et_frame_red);
			this.priceInput.setBackgroundResource(R.drawable.wt_et_frame_red);
			this.quantityInput.setBackgroundResource(R.drawable.wt_et_frame_red);
			this.priceUpImage.setBackgroundResource(R.drawable.wt_price_up_red);
			this.priceDownImage.setBackgroundResource(R.drawable.wt_price_down_red);
			this.entrustButton.setBackgroundResource(R.drawable.wt_button_buy);
			if (isAdded()) {
				this.entrustButton.setTextColor(getResources().getColorStateList(R.color.wt_button_buy_text_color));
			}
			this.limitDownLayout.setBackgroundResource(R.drawable.xc_buy);
			this.limitUpLayout.setBackgroundResource(R.drawable.xc_buy);
			this.sell5Layout.setBackgroundResource(R.drawable.xc_buy);
			this.sell4Layout.setBackgroundResource(R.drawable.xc_buy);
			this.sell3Layout.setBackgroundResource(R.drawable.xc_buy);
			this.sell2Layout.setBackgroundResource(R.drawable.xc_buy);
			this.sell1Layout.setBackgroundResource(R.drawable.xc_buy);
			this.buy1Layout.setBackgroundResource(R.drawable.xc_buy);
			this.buy2Layout.setBackgroundResource(R.drawable.xc_buy);
			this.buy3Layout.setBackgroundResource(R.drawable.xc_buy);
			this.buy4Layout.setBackgroundResource(R.drawable.xc_buy);
			this.buy5Layout.setBackgroundResource(R.drawable.xc_buy);
		} else {
			this.priceInput.setHint("卖出价");
			this.quantityInput.setHint("卖出量");
			this.entrustButton.setText("卖出");
			this.accountSpinner.setBackgroundResource(R.drawable.wt_frame_blue);
			this.entrustModeSpinner.setBackgroundResource(R.drawable.wt_frame_blue);
			this.fiveLevelLayout.setBackgroundResource(R.drawable.wt_frame_blue);
			this.codeInput.setBackgroundResource(R.drawable.wt_et_frame_blue);
			this.priceInput.setBackgroundResource(R.drawable.wt_et_frame_blue);
			this.quantityInput.setBackgroundResource(R.drawable.wt_et_frame_blue);
			this.priceUpImage.setBackgroundResource(R.drawable.wt_price_up_blue);
			this.priceDownImage.setBackgroundResource(R.drawable.wt_price_down_blue);
			this.entrustButton.setBackgroundResource(R.drawable.wt_button_sell);
			if (isAdded()) {
				this.entrustButton.setTextColor(getResources().getColorStateList(R.color.wt_button_sell_text_color));
			}
			this.limitDownLayout.setBackgroundResource(R.drawable.xc_sell);
			this.limitUpLayout.setBackgroundResource(R.drawable.xc_sell);
			this.sell5Layout.setBackgroundResource(R.drawable.xc_sell);
			this.sell4Layout.setBackgroundResource(R.drawable.xc_sell);
			this.sell3Layout.setBackgroundResource(R.drawable.xc_sell);
			this.sell2Layout.setBackgroundResource(R.drawable.xc_sell);
			this.sell1Layout.setBackgroundResource(R.drawable.xc_sell);
			this.buy1Layout.setBackgroundResource(R.drawable.xc_sell);
			this.buy2Layout.setBackgroundResource(R.drawable.xc_sell);
			this.buy3Layout.setBackgroundResource(R.drawable.xc_sell);
			this.buy4Layout.setBackgroundResource(R.drawable.xc_sell);
			this.buy5Layout.setBackgroundResource(R.drawable.xc_sell);
		}

		// 该版本的涨跌停价取自行情包
		if (AppConfig.getFlag() == 8661) {
			this.isSpecialVersion = true;
		}
		// Show mode 0 uses the TableLayoutGroup with server-defined columns. Any other mode uses
		// the plain ListView, HoldingAdapter and the default columns.
		if (AppConfig.getListShowMode() == 0) {
			tableContainer.setVisibility(View.GONE);
			oldTable.setVisibility(View.VISIBLE);
			// columns[0] holds titles and columns[1] field ids. If either is null, one empty
			// column keeps the table header valid.
			String[][] columns = StockRequestFields.lookupCodeLists("11147");
			this.headerNames = columns[0];
			this.headerFieldIds = columns[1];
			if (headerNames == null || headerFieldIds == null) {
				headerNames = new String[] { "" };
				headerFieldIds = new String[] { "" };
			} else {
				trimHeaderColumns();
			}
			this.oldTable.setHeaderColumn(headerNames);
			this.oldTable.setPullDownLoading(false);
			this.oldTable.setLoadingDown(false);
			this.oldTable.setColumnClickable(null);
			this.oldTable.setContinuousLoading(true);
			this.oldTable.setHeaderBackgroundColor(getResources().getColor(R.color.white));
			this.oldTable.setDrawHeaderSeparateLine(false);
			this.oldTable.setHeaderTextColor(getResources().getColor(R.color.gray));
			this.oldTable.setHeaderFontSize(getResources().getDimension(R.dimen.font_smaller));
			this.oldTable.setHeaderHeight((int) getResources().getDimension(R.dimen.dip30));
			// Row height is four fifths of the current content height, dividing first: 100 gives
			// 80.
			this.oldTable.setContentRowHeight(oldTable.getContentHeight() / 5 * 4);
			this.oldTable.setLeftPadding(25);
			this.oldTable.setHeaderDivideDrawable(getResources().getDrawable(R.drawable.list_trade_division));
			this.oldTable.setListDivideDrawable(getResources().getDrawable(R.drawable.list_trade_division));
			this.oldTable.setRowHighLightBackgroudDrawable(getResources().getDrawable(R.drawable.highlight_pressed_trade));
			this.oldTable.setStockNameColor(getResources().getColor(R.color.list_header_text_color));
			this.oldTable.setFirstColumnColorDifferent(true);
			this.oldTable.setOnTableLayoutClickListener(new TableClickListener2(this));
		} else {
			tableContainer.setVisibility(View.VISIBLE);
			oldTable.setVisibility(View.GONE);
			this.rowColors = new Vector();
			this.rowData = new Vector();
			this.rowSortData = new Vector();
			this.inflater = LayoutInflater.from(getActivity());
			this.holdingAdapter = new HoldingAdapter(this);
			this.holdingList.setAdapter(this.holdingAdapter);
			this.emptyImage.setVisibility(View.GONE);
		}
	}

	private void bindListeners() {
		ButtonClickListener clickListener = new ButtonClickListener(this);
		this.entrustButton.setOnClickListener(clickListener);
		this.priceUpImage.setOnClickListener(clickListener);
		this.priceDownImage.setOnClickListener(clickListener);
		this.limitDownLayout.setOnClickListener(clickListener);
		this.limitUpLayout.setOnClickListener(clickListener);
		this.sell5Layout.setOnClickListener(clickListener);
		this.sell4Layout.setOnClickListener(clickListener);
		this.sell3Layout.setOnClickListener(clickListener);
		this.sell2Layout.setOnClickListener(clickListener);
		this.sell1Layout.setOnClickListener(clickListener);
		this.buy1Layout.setOnClickListener(clickListener);
		this.buy2Layout.setOnClickListener(clickListener);
		this.buy3Layout.setOnClickListener(clickListener);
		this.buy4Layout.setOnClickListener(clickListener);
		this.buy5Layout.setOnClickListener(clickListener);
		this.holdingList.setOnItemClickListener(new ListItemClickListener(this));
		this.accountSpinner.setOnItemChangeListener(new DropDownChangeListener(this));
		this.entrustModeSpinner.setOnItemChangeListener(new EntrustModeChangeListener(this));
		this.codeInput.addTextChangedListener(new CodeTextWatcher(this));
		this.priceInput.addTextChangedListener(new PriceTextWatcher(this));
		this.quantityInput.addTextChangedListener(new QuantityTextWatcher(this));
		this.quantityInput.setOnTouchListener(new QuantityTouchListener(this));
		this.quantityInput.setOnFocusChangeListener(new QuantityFocusListener(this));
	}

	/**
	 * Moves the name column to the front and drops the code column, but only when fields 1036 and
	 * 1037 are both present. The later index is removed first, so the earlier index still points
	 * at its entry. For example, ids {1036, 1065, 1037} give codeIndex 0 and nameIndex 2; removing
	 * 2 and then 0 leaves {1065}, and 1037 titled "名称" goes in front, giving {1037, 1065}.
	 */
	private void trimHeaderColumns() {
		if (headerNames != null && headerFieldIds != null) {
			int codeIndex = -1;
			int nameIndex = -1;
			// 标记股票代码、名称两个字段，之后过滤掉
			for (int k = 0; k < headerFieldIds.length; k++) {
				if (headerFieldIds[k].equals("1036")) {
					codeIndex = k;
				}
				if (headerFieldIds[k].equals("1037")) {
					nameIndex = k;
				}
			}
			if (nameIndex != -1 && codeIndex != -1) {
				// 去掉股票代码、名称两个字段
				List<String> headerList = new ArrayList<String>();
				for (String strHeader : headerNames) {
					headerList.add(strHeader);
				}
				List<String> fieldIdList = new ArrayList<String>();
				for (String fieldId : headerFieldIds) {
					fieldIdList.add(fieldId);
				}
				if (nameIndex > codeIndex) {
					headerList.remove(nameIndex);
					fieldIdList.remove(nameIndex);
					headerList.remove(codeIndex);
					fieldIdList.remove(codeIndex);
				} else {
					headerList.remove(codeIndex);
					fieldIdList.remove(codeIndex);
					headerList.remove(nameIndex);
					fieldIdList.remove(nameIndex);
				}
				// 插入名称到首列
				headerList.add(0, "名称");
				fieldIdList.add(0, "1037");
				headerNames = headerList.toArray(new String[headerList.size()]);
				headerFieldIds = fieldIdList.toArray(new String[fieldIdList.size()]);
			}
		}
	}

	/**
	 * Exact decimal product, rounded half up to two places: "10.5" times "300" gives 3150.00.
	 * Empty text or "." throws NumberFormatException, which showAmount catches.
	 */
	private BigDecimal multiplyPrice(String price, String quantity) {
		BigDecimal priceFloat = new BigDecimal(price);
		BigDecimal quantityFloat = new BigDecimal(quantity);
		return priceFloat.multiply(quantityFloat).setScale(2, BigDecimal.ROUND_HALF_UP);
	}

	/**
	 * 查询持仓列表
	 */
	private void requestHoldings(boolean showProgress, boolean loadQuotes) {
		// Does nothing before login. The loadQuotes argument only sets refreshEnabled; the reply
		// always goes on to load a pending code or quotes.
		if (TradeUtils.isLoggedIn()) {
			// Blank account and code fields ask for every holding.
			TradePacket request = TradeUtils.createPacket("11146").put("1019", "").put("1036", "").put("1206", "").put("1277", "");
			CryptoPacket[] requestDatas = new CryptoPacket[] { new CryptoPacket(request.build()) };
			holdingsRequest = new TradeRequest(requestDatas);
			registRequestListener(holdingsRequest);
			sendRequest(holdingsRequest, showProgress);
			setRefreshFlag(loadQuotes);
		}
	}

	/**
	 * 将基本信息区清空
	 */
	final void resetInputs() {
		// Returns to an empty form but leaves the code box text alone. Clearing the price and
		// quantity boxes fires their watchers, which set needOrderCheck, restart the tick and hide
		// the amount.
		maxQuantity = null;
		if (quantitySlider != null) {
			quantitySlider.setMax(0);
		}
		pendingPrice = null;
		pendingCode = null;
		pendingAccount = null;
		stockCode = null;
		latestPrice = null;
		priceAutoFill = true;
		decimalPlaces = 0;
		prevClose = 0;
		// Quotes stay enabled, but requestQuotes sends nothing until a code and a name are known
		// again.
		refreshThread.quotesEnabled = true;
		branchCode = null;
		hasStockInfo = false;
		nameLabel.setText("");
		limitUpText.setText("--");
		limitDownText.setText("--");
		availableNumText.setVisibility(View.GONE);
		marketValueText.setText("");
		marketValueText.setVisibility(View.INVISIBLE);
		priceInput.setText("");
		quantityInput.setText("");
		sell5Price.setText("--");
		sell5Price.setTextColor(Color.BLACK);
		sell5Num.setText("--");
		sell4Price.setText("--");
		sell4Price.setTextColor(Color.BLACK);
		sell4Num.setText("--");
		sell3Price.setText("--");
		sell3Price.setTextColor(Color.BLACK);
		sell3Num.setText("--");
		sell2Price.setText("--");
		sell2Price.setTextColor(Color.BLACK);
		sell2Num.setText("--");
		sell1Price.setText("--");
		sell1Price.setTextColor(Color.BLACK);
		sell1Num.setText("--");
		buy1Price.setText("--");
		buy1Price.setTextColor(Color.BLACK);
		buy1Num.setText("--");
		buy2Price.setText("--");
		buy2Price.setTextColor(Color.BLACK);
		buy2Num.setText("--");
		buy3Price.setText("--");
		buy3Price.setTextColor(Color.BLACK);
		buy3Num.setText("--");
		buy4Price.setText("--");
		buy4Price.setTextColor(Color.BLACK);
		buy4Num.setText("--");
		buy5Price.setText("--");
		buy5Price.setTextColor(Color.BLACK);
		buy5Num.setText("--");
	}

	/**
	 * 买入、卖出确认
	 */
	final void confirmEntrust() {
		// Checks in order. With the price box enabled, code, price and quantity must be filled and
		// the price must not be just "."; then a looked-up stock and an account are required.
		if (this.priceInput.isEnabled() && (this.codeInput.getText().length() == 0
				|| this.priceInput.getText().length() == 0 || this.priceInput.getText().toString().equals(".")
				|| this.quantityInput.getText().length() == 0)) {
			showError(0);
		} else if (this.stockCode == null) {
			showError(1);
		} else if (this.shareholderAccount == null) {
			showError(2);
		} else {
			String msgBoxText;
			// Reached with an empty quantity only when a non-limit mode has disabled the price box
			// and skipped the first check.
			if (this.quantityInput.getText().length() == 0) {
				showError(4);
			} else {
				msgBoxText = "股东账号:" + this.shareholderAccount + "\n";
				msgBoxText = msgBoxText + "证券代码:" + this.stockCode + "\n";
				msgBoxText = msgBoxText + "证券名称:" + this.nameLabel.getText().toString() + "\n";
				// Non-limit orders show the chosen mode's name instead of the price.
				if (this.entrustModeSpinner.getSelectedItemPosition() != 0) {
					msgBoxText = msgBoxText + "委托价格:" + this.entrustModeSpinner.getCurrentItem() + "\n";
				} else {
					msgBoxText = msgBoxText + "委托价格:" + this.priceInput.getText().toString() + "\n";
				}

				msgBoxText = msgBoxText + "委托数量:" + this.quantityInput.getText().toString() + "\n";

				// Warnings are added only for limit orders and only go into the dialog text; they
				// never stop the order. For example, limit up "11.00" with price "11.50" adds the
				// above-limit line.
				if (this.entrustModeSpinner.getSelectedItemPosition() == 0) {
					if ((!this.limitUpText.getText().toString().equals("")) && (!this.limitUpText.getText().toString().equals("--"))
							&& (Functions.toFloat(this.priceInput.getText().toString()) > Functions
									.toFloat(this.limitUpText.getText().toString())))
						msgBoxText = msgBoxText + (this.tradeTypeCode == 0 ? "买入" : "卖出") + "的价格高于涨停价,交易可能不会成功!\n";
					if ((!this.limitDownText.getText().toString().equals("")) && (!this.limitDownText.getText().toString().equals("--"))
							&& (Functions.toFloat(this.priceInput.getText().toString()) < Functions
									.toFloat(this.limitDownText.getText().toString())))
						msgBoxText = msgBoxText + (this.tradeTypeCode == 0 ? "买入" : "卖出") + "的价格低于跌停价,交易可能不会成功!\n";
					// Compares the quantity as an int with the maximum truncated to an int.
					if ((this.maxQuantity != null) && (!this.maxQuantity.equals(""))
							&& (Functions.toInt(this.quantityInput.getText().toString()) > (int) Functions
									.toFloat(this.maxQuantity))) {
						msgBoxText = msgBoxText + (this.tradeTypeCode == 0 ? "买入" : "卖出") + "数量大于最大"
								+ (this.tradeTypeCode == 0 ? "可买" : "可卖") + "," + "交易可能不会成功!\n";
					}

				}

				ConfirmDialog confirmDialog = new ConfirmDialog();
				confirmDialog.setTitle(this.tradeTypeCode == 0 ? "您确认买入吗？" : "您确认卖出吗？");
				confirmDialog.setContentText(msgBoxText);
				// Only the confirm button sends the order, through submitEntrust(null).
				confirmDialog.setConfirmButton(getString(R.string.confirm), new ConfirmDialogListener(this));
				confirmDialog.setCancelButton(getString(R.string.cancel), new CancelDialogListener(this));
				confirmDialog.showIn(getActivity());
			}
		}
	}

	/**
	 * 根据证券代码查询股票信息
	 */
	final void requestQuote() {
		// The reply handler sets the name, market and account from this lookup and then calls
		// requestQuotes. Nothing is sent before login or without a code.
		String code = this.stockCode;
		if ((code != null) && (TradeUtils.isLoggedIn())) {
			TradePacket request = TradeUtils.createPacket("11102").put("1003", "0").put("1036", code);
			CryptoPacket[] requestDatas = new CryptoPacket[] { new CryptoPacket(request.build()) };
			this.quoteRequest = new TradeRequest(requestDatas);
			registRequestListener(this.quoteRequest);
			sendRequest(this.quoteRequest, true);
		}
	}

	/**
	 * 在UI线程上显示提示
	 */
	private void showOnUiThread(String message) {
		// Network callbacks may run off the UI thread, so the toast is posted to it; the fragment
		// must still be attached for getActivity() to be non-null.
		this.getActivity().runOnUiThread(new ToastRunnable(this, message));
	}

	/**
	 * 获取屏幕的宽度
	 */
	@SuppressWarnings("deprecation")
	public int getScreenWidth() {
		// Width in pixels from the deprecated Display.getWidth; it needs an attached activity.
		return ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
	}

	/**
	 * 请求最大可买、可卖数量
	 */
	public void requestOrderCheck() {
		// Runs only while logged in and when either entrust modes are enabled or the limit mode is
		// selected. It clears needOrderCheck before testing the fields, so an incomplete form
		// sends nothing and waits for the next change to ask again.
		if (TradeUtils.isLoggedIn() && (AppConfig.isEntrustModeEnabled() || this.entrustModeSpinner.getSelectedItemPosition() == 0)) {
			this.refreshThread.needOrderCheck = false;

			if (this.stockCode != null && this.stockCode.length() == 6 && this.shareholderAccount != null && this.marketType != null) {
				TradePacket request;
				// A buy asks 11110 with the typed price, and a sell asks 11146 for this account
				// and code; both replies are read for field 1061.
				if (this.tradeTypeCode == 0) {
					request = TradeUtils.createPacket("11110").put("1021", this.marketType).put("1019", this.shareholderAccount)
							.put("1003", this.branchCode == null ? "0" : this.branchCode).put("1036", this.stockCode)
							.put("1041", this.priceInput.getText().toString()).put("1078", "0").put("1247", "0");

					// The mode code at the selected spinner position decides the price field: an
					// empty code keeps the typed price, and any other code sends 1041 blank, with
					// the code in 1213.
					if (AppConfig.isEntrustModeEnabled()) {
						String entrustMode = TradeUtils.getEntrustModes(this.marketType)[this.entrustModeSpinner.getSelectedItemPosition()];
						if (entrustMode.equals("")) {
							request.put("1041", this.priceInput.getText().toString());
						} else {
							request.put("1041", "");
						}
						request.put("1213", entrustMode);
					}
				} else {
					request = TradeUtils.createPacket("11146").put("1019", this.shareholderAccount).put("1036", this.stockCode)
							.put("1206", "0").put("1277", "1");
				}

				CryptoPacket[] requestDatas = new CryptoPacket[] { new CryptoPacket(request.build()) };
				this.maxQuantityRequest = new TradeRequest(requestDatas);
				registRequestListener(this.maxQuantityRequest);
				// Sent without a progress dialog, since it runs in the background after edits.
				sendRequest(this.maxQuantityRequest, false);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Order matters. Views are found and listeners bound, then setupViews creates the refresh
		// thread and fills the spinners, then the slider is built, and the holdings request starts
		// the chain that loads a stock.
		this.rootView = inflater.inflate(R.layout.trade_entrust, container, false);

		findViews();
		bindListeners();
		setupViews();
		initQuantitySlider();
		requestHoldings(true, true);
		return this.rootView;
	}

	/**
	 * Turns a scaled integer into decimal text with the given number of digits after the point,
	 * padding with zeros so one digit stays before it. 1234 with 2 gives "12.34", 5 with 2 pads to
	 * "005" and gives "0.05", and 1234 with 0 stays "1234". Zero gives "--", and the sign is
	 * dropped.
	 */
	public String formatPrice(int source, int decimals) {
		String price;
		String priceStr = "";
		if (source == 0) {
			price = "--";
		} else {
			priceStr = String.valueOf(Math.abs(source));
			while (priceStr.length() <= decimals) {
				priceStr = "0" + priceStr;
			}
			if (decimals != 0) {
				priceStr = priceStr.substring(0, priceStr.length() - decimals) + "." + priceStr.substring(priceStr.length() - decimals);
			}
			price = priceStr;
		}
		return price;
	}

	/**
	 * Empty text makes CodeTextWatcher reset the form when a stock was loaded.
	 */
	public void clearCode() {
		codeInput.setText("");
	}

	/**
	 * 提交委托请求
	 */
	public void submitEntrust(TradePacket confirm) {
		// With confirm null a new order is built from the form; otherwise confirm is the packet
		// sent before and goes again. Setting requestState to 1 marks a submit in flight for the
		// timeout and error handlers.
		if (TradeUtils.isLoggedIn() && (confirm != null || (this.stockCode != null && this.shareholderAccount != null && this.marketType != null))) {
			this.requestState = 1;
			TradePacket request;
			if (confirm == null) {
				String entrustMode;
				// Non-limit modes send 12014 with the mode code in 1213 and no price. The limit
				// mode sends 11116 with the typed price in 1041.
				if (this.entrustModeSpinner.getSelectedItemPosition() != 0) {
					entrustMode = TradeUtils.getEntrustModes(this.marketType)[this.entrustModeSpinner.getSelectedItemPosition()];
					request = TradeUtils.createPacket("12014").put("1026", String.valueOf(this.tradeTypeCode)).put("1021", this.marketType)
							.put("1019", this.shareholderAccount).put("1003", this.branchCode == null ? "0" : this.branchCode).put("1036", this.stockCode)
							.put("1029", "1").put("1040", this.quantityInput.getText().toString()).put("1213", entrustMode);
				} else {
					request = TradeUtils.createPacket("11116").put("1026", String.valueOf(this.tradeTypeCode)).put("1021", this.marketType)
							.put("1019", this.shareholderAccount).put("1003", this.branchCode == null ? "0" : this.branchCode).put("1036", this.stockCode)
							.put("1041", this.priceInput.getText().toString()).put("1029", "1").put("1040", this.quantityInput.getText().toString());
				}
				// A first submit carries 1396=1 and 1515=0. The resend after a server tip flips
				// them to 0 and 1 on the same packet object.
				request.put("1396", "1").put("1515", "0");
			} else {
				confirm.put("1396", "0").put("1515", "1");
				request = confirm;
			}
			CryptoPacket[] requestDatas = new CryptoPacket[] { new CryptoPacket(request.build()) };
			submitRequest = new TradeRequest(requestDatas);
			// The packet rides on the request as its tag, so the retry dialog can send it again.
			submitRequest.setTag(request);
			registRequestListener(submitRequest);
			sendRequest(submitRequest, true);
		}
	}

	@Override
	public void refresh() {
		// Clears whichever holdings view the show mode uses and reloads it. The null checks skip a
		// mode whose table or vectors were never set up.
		if (AppConfig.getListShowMode() == 1 && rowColors != null && rowData != null && rowSortData != null) {
			rowColors.removeAllElements();
			rowData.removeAllElements();
			rowSortData.removeAllElements();
			holdingAdapter.notifyDataSetChanged();
			requestHoldings(true, true);
		} else if (AppConfig.getListShowMode() == 0 && oldTable != null) {
			oldTable.clearData();
			requestHoldings(true, true);
		}

		// Also takes any stock the activity has newly handed over; the holdings reply then types
		// it in.
		if (codeInput != null && null != ((TradeCommonStock) getActivity()).stockCode) {
			this.pendingCode = ((TradeCommonStock) getActivity()).stockCode;
			this.pendingAccount = ((TradeCommonStock) getActivity()).account;
			this.pendingPrice = ((TradeCommonStock) getActivity()).price;
			((TradeCommonStock) getActivity()).stockCode = null;
			((TradeCommonStock) getActivity()).account = null;
			((TradeCommonStock) getActivity()).price = null;
		}
	}

	/**
	 * Reloads the holdings once after a refresh. Its own request passes false, so a second call
	 * does nothing until refresh or view creation asks again with true.
	 */
	public void autoRefresh() {
		if (refreshEnabled) {
			if (AppConfig.getListShowMode() == 0) {
				oldTable.clearData();
			} else {
				rowColors.removeAllElements();
				rowData.removeAllElements();
				rowSortData.removeAllElements();
				holdingAdapter.notifyDataSetChanged();
			}
			requestHoldings(true, false);
		}
	}

	/**
	 * 弹出错误提示信息
	 */
	public void showError(int errorType) {
		// Codes: 0 missing input, 1 no looked-up stock, 2 no shareholder account, 3 data loading,
		// 4 no quantity; any other value shows the submitting message.
		if (errorType == 0) {
			Toast toast = Toast.makeText(getActivity(), "　　股票代码、价格、数量都必须填写。", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		} else if (errorType == 1) {
			Toast toast = Toast.makeText(getActivity(), "　　股票代码须为完整 6 位。", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		} else if (errorType == 2) {
			Toast toast = Toast.makeText(getActivity(), "　　没有匹配的股东账号，无法交易。", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		} else if (errorType == 3) {
			Toast toast = Toast.makeText(getActivity(), "　　正在获取数据中，请稍候……", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		} else if (errorType == 4) {
			Toast toast = Toast.makeText(getActivity(), "　　请输入委托数量", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		} else {
			Toast toast = Toast.makeText(getActivity(), "　　委托请求提交中，请稍候……",
					Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}

	/**
	 * 行情请求
	 */
	public void requestQuotes(boolean skipDialog) {
		if (TradeUtils.isLoggedIn()) {
			String code = this.stockCode;
			// A shown name is required, which the 11102 reply sets, so periodic quotes start only
			// after a successful lookup.
			if (code != null && !nameLabel.getText().toString().equals("")) {
				// Markets null, empty, 1, 3, 5 and 7 get SH; 2, 4, 6, 8, 9 and 10 get SZ; any
				// other market sends the bare code. For example, market "2" with code "000001"
				// gives "SZ000001".
				if (this.marketType == null || this.marketType.equals("1") || this.marketType.equals("")
						|| this.marketType.trim().equals("3") || this.marketType.trim().equals("5")
						|| this.marketType.trim().equals("7")) {
					code = "SH" + code;
				} else if (this.marketType.trim().equals("2") || this.marketType.trim().equals("4")
						|| this.marketType.trim().equals("6") || this.marketType.trim().equals("8")
						|| this.marketType.trim().equals("9") || this.marketType.trim().equals("10")) {
					code = "SZ" + code;
				}

				PacketWriter[] requestDatas;
				// The first request sends 2939, whose reply carries the name, decimals and
				// previous close, together with 2940 for the levels. Once hasStockInfo is set,
				// only 2940 repeats.
				if (!hasStockInfo) {
					requestDatas = new PacketWriter[] {
							new PacketWriter(2939), new PacketWriter(2940) };
					requestDatas[0].writeString(code);
					requestDatas[1].writeString(code);
				} else {
					requestDatas = new PacketWriter[] { new PacketWriter(2940) };
					requestDatas[0].writeString(code);
				}
				BatchRequest request = new BatchRequest(requestDatas);
				this.registRequestListener(request);
				this.sendRequest(request, skipDialog);
				// Restarting the tick makes the refresh thread ask again about five seconds later.
				this.refreshThread.tick = 0;
			}
		}
	}

	/**
	 * 网络请求返回
	 */
	@Override
	public void handleResponse(NetRequest request, NetResponse response) {
		// Quote replies arrive as ResponsePacket and are told apart by protocol number. Trade
		// replies are matched by identity to the request objects kept in fields.
		super.handleResponse(request, response);
		if (response != null) {
			if (response instanceof ResponsePacket) {
				ResponsePacket listResponse = (ResponsePacket) response;
				ResponsePacket.Payload listResponsePacket = listResponse.getPayload();
				if (listResponsePacket != null) {
					if (listResponsePacket.protocol == 2939) {
						byte[] bs = listResponsePacket.data;
						if (bs != null && bs.length > 0) {
							PacketReader packetReader = new PacketReader(bs);
							// Fields are read in the order the reply holds them: market name,
							// stock name, a type byte, the decimal digits, a skipped short, the
							// previous close, and two integers that the special version shows as
							// limit prices.
							stockMarketName = packetReader.readString();
							stockName = packetReader.readString();
							quoteType = packetReader.readByte();
							decimalPlaces = packetReader.readByte();
							packetReader.readShort();
							prevClose = packetReader.readInt();
							int todayMaxPrice = packetReader.readInt();
							int todayMinPrice = packetReader.readInt();

							nameLabel.setText(stockName);

							if (isSpecialVersion) {
								limitUpText.setText(formatPrice(todayMaxPrice, decimalPlaces));
								limitDownText.setText(formatPrice(todayMinPrice, decimalPlaces));
							}

							hasStockInfo = true;
							// Three decimal places switch to the "2" variants of the step icons,
							// matching the 0.001 step.
							if (this.tradeTypeCode == 0) {
								if (this.decimalPlaces == 3) {
									priceUpImage.setBackgroundResource(R.drawable.wt_price_up_red2);
									priceDownImage.setBackgroundResource(R.drawable.wt_price_down_red2);
								} else {
									priceUpImage.setBackgroundResource(R.drawable.wt_price_up_red);
									priceDownImage.setBackgroundResource(R.drawable.wt_price_down_red);
								}
							} else {
								if (decimalPlaces == 3) {
									priceUpImage.setBackgroundResource(R.drawable.wt_price_up_blue2);
									priceDownImage.setBackgroundResource(R.drawable.wt_price_down_blue2);
								} else {
									priceUpImage.setBackgroundResource(R.drawable.wt_price_up_blue);
									priceDownImage.setBackgroundResource(R.drawable.wt_price_down_blue);
								}
							}
							packetReader.close();
						}
					} else if (listResponsePacket.protocol == 2940) {
						byte[] bs = listResponsePacket.data;
						if (bs != null && bs.length > 0) {
							PacketReader packetReader = new PacketReader(bs);
							// The first byte decides whether three extra integers follow the fixed
							// block; those and the other skipped values are not used here.
							int isHKStock = packetReader.readByte();
							int currentPrice = packetReader.readInt();
							packetReader.readInt();
							packetReader.readInt();
							packetReader.readInt();
							packetReader.readInt();
							packetReader.readInt();
							packetReader.readInt();
							packetReader.readInt();
							packetReader.readInt();

							if (isHKStock == 1) {
								packetReader.readInt();
								packetReader.readInt();
								packetReader.readInt();
							}
							packetReader.readShort();

							// wtCount price and size pairs follow, sells first from level 5 down
							// to level 1, then buys from level 1 to level 5.
							int wtCount = packetReader.readShort();
							String[] price = new String[wtCount];
							String[] size = new String[wtCount];
							int[] color = new int[wtCount];
							for (int i = 0; i < wtCount; i++) {
								int source = packetReader.readInt();
								int size1 = packetReader.readInt();
								price[i] = formatPrice(source, decimalPlaces);
								size[i] = size1 + "";
								// Levels are coloured against the previous close: above is red,
								// equal is gray, below is green. If the page is not added the entry stays
								// 0, which is a transparent colour.
								if (source > prevClose) {
									color[i] = Color.RED;
								} else if (source == prevClose) {
									color[i] = Color.GRAY;
								} else if (isAdded()) {
									color[i] = getResources().getColor(R.color.green);
								}
							}

							// A reset while the request was in flight clears stockCode; the book
							// then stays at "--".
							if (stockCode == null) {
								return;
							}

							// With wtCount 10, i = 0 puts index 4 in sell 1 and index 5 in buy 1,
							// and i = 4 puts index 0 in sell 5 and index 9 in buy 5. There are
							// only five cases, so extra levels are ignored, and with fewer levels
							// the rest keep their previous text.
							for (int i = 0; i < wtCount / 2; i++) {
								switch (i) {
								case 0:
									sell1Price.setText(price[wtCount / 2 - 1 - i]);
									sell1Num.setText(size[wtCount / 2 - 1 - i]);
									sell1Price.setTextColor(color[wtCount / 2 - 1 - i]);
									buy1Price.setText(price[wtCount / 2 + i]);
									buy1Num.setText(size[wtCount / 2 + i]);
									buy1Price.setTextColor(color[wtCount / 2 + i]);
									break;
								case 1:
									sell2Price.setText(price[wtCount / 2 - 1 - i]);
									sell2Num.setText(size[wtCount / 2 - 1 - i]);
									sell2Price.setTextColor(color[wtCount / 2 - 1 - i]);
									buy2Price.setText(price[wtCount / 2 + i]);
									buy2Num.setText(size[wtCount / 2 + i]);
									buy2Price.setTextColor(color[wtCount / 2 + i]);
									break;
								case 2:
									sell3Price.setText(price[wtCount / 2 - 1 - i]);
									sell3Num.setText(size[wtCount / 2 - 1 - i]);
									sell3Price.setTextColor(color[wtCount / 2 - 1 - i]);
									buy3Price.setText(price[wtCount / 2 + i]);
									buy3Num.setText(size[wtCount / 2 + i]);
									buy3Price.setTextColor(color[wtCount / 2 + i]);
									break;
								case 3:
									sell4Price.setText(price[wtCount / 2 - 1 - i]);
									sell4Num.setText(size[wtCount / 2 - 1 - i]);
									sell4Price.setTextColor(color[wtCount / 2 - 1 - i]);
									buy4Price.setText(price[wtCount / 2 + i]);
									buy4Num.setText(size[wtCount / 2 + i]);
									buy4Price.setTextColor(color[wtCount / 2 + i]);
									break;
								case 4:
									sell5Price.setText(price[wtCount / 2 - 1 - i]);
									sell5Num.setText(size[wtCount / 2 - 1 - i]);
									sell5Price.setTextColor(color[wtCount / 2 - 1 - i]);
									buy5Price.setText(price[wtCount / 2 + i]);
									buy5Num.setText(size[wtCount / 2 + i]);
									buy5Price.setTextColor(color[wtCount / 2 + i]);
									break;
								}
							}

							latestPrice = formatPrice(currentPrice, decimalPlaces);
							// A handed-over price wins over any automatic price and also stops
							// later automatic fills.
							if (pendingPrice != null) {
								priceInput.setText(pendingPrice);
								pendingPrice = null;
								priceAutoFill = false;
							}

							// Only the first reply after a reset fills the price, and only if the
							// 11102 reply has not filled it already; outside the special version
							// it always has.
							if (!priceAutoFill) {
								return;
							}

							// Selling starts at buy 1 and buying at sell 1. An empty level falls
							// back to the latest price, and if that is also missing, to the
							// previous close.
							if (tradeTypeCode == 1) {
								if (buy1Price.getText().toString().equals("--") && latestPrice.equals("--")) {
									String priceIn = formatPrice(prevClose, decimalPlaces);
									priceInput.setText(priceIn.equals("--") ? "" : priceIn);
								} else if (buy1Price.getText().toString().equals("--")) {
									priceInput.setText(latestPrice.equals("--") ? "" : latestPrice);
								} else {
									String priceIn = buy1Price.getText().toString();
									priceInput.setText(priceIn.equals("--") ? "" : priceIn);
								}
							} else {
								if (sell1Price.getText().toString().equals("--") && latestPrice.equals("--")) {
									String priceIn = formatPrice(prevClose, decimalPlaces);
									priceInput.setText(priceIn.equals("--") ? "" : priceIn);
									Functions.log("买入价格1" + priceIn);
								} else if (sell1Price.getText().toString().equals("--")) {
									priceInput.setText(latestPrice.equals("--") ? "" : latestPrice);
									Functions.log("买入价格2" + latestPrice);
								} else {
									String priceIn = sell1Price.getText().toString();
									priceInput.setText(priceIn.equals("--") ? "" : priceIn);
									Functions.log("买入价格3" + priceIn);
								}
							}
							priceAutoFill = false;
							packetReader.close();
						}
					}

				}
			}

			// Reply to the code lookup. The name, market, account, limits and price set here must
			// come before requestQuotes, which needs the name.
			if (request == this.quoteRequest) {
				CryptoPacket resp = ((TradeResponse2) response).getTradePack();
				if (CryptoPacket.checkConnected(resp, getActivity())) {
					TradePacket accountRes = TradePacket.parse(resp.getPayload());
					String newAccountDatas = DataBuffer.decodeString(resp.getPayload());
					// A failed lookup only shows the server message; the form keeps its reset
					// state.
					if (!accountRes.isSuccess()) {
						Toast toast = Toast.makeText(getActivity(), accountRes.getMessage(), Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
						return;
					} else if (accountRes.getString(0, "1036").equals("")) {
						return;
					} else {
						String name = accountRes.getString(0, "1037");

						if (name != null) {
							nameLabel.setText(name);
						}

						// Market and branch are both taken from field 1021 of the reply.
						branchCode = accountRes.getString(0, "1021");
						marketType = accountRes.getString(0, "1021");
						if (TradeUtils.accounts != null) {
							String flag;
							// Scans matching-market accounts from the last to the first. The scan
							// stops at the first one whose third column is "1"; otherwise the last
							// assignment, the lowest-index match, wins. Example: matches at 2 and
							// 5 with only 2 flagged give index 2; with only 5 flagged they give 5.
							for (int i = TradeUtils.accounts.length - 1; i >= 0; i--) {
								if (TradeUtils.accounts[i][0].equals(marketType)) {
									flag = TradeUtils.accounts[i][2];
									if ((flag == null) || (!flag.equals("1"))) {
										shareholderAccount = TradeUtils.accounts[i][1];
									} else {
										shareholderAccount = TradeUtils.accounts[i][1];
										break;
									}
								}
							}
						}

						// An account from a list click or the activity overrides the choice above.
						if (pendingAccount != null) {
							shareholderAccount = pendingAccount;
						}

						// Selects the spinner entry holding both the account and the market name.
						// Setting the spinner's data here may trigger DropDownChangeListener,
						// depending on the widget.
						ArrayList<String> SpinnerList = accountSpinner.getDataList();
						for (int j = 0; j < SpinnerList.size(); j++) {
							if (shareholderAccount != null && SpinnerList.get(j).contains(shareholderAccount)
									&& SpinnerList.get(j).contains(TradeUtils.getMarketName(marketType))) {
								accountSpinner.setDataList(accountSpinner.getDataList(), j, true);
								break;
							}
						}
						if (!isSpecialVersion) {
							// Field 3801 scales the raw price strings for TradeUtils.formatPrice;
							// limits and prices come from this reply rather than from 2939 here.
							String priceUnitValue = accountRes.getValue("3801");
							String last = TradeUtils.formatPrice(accountRes.getString(0, "1178"), priceUnitValue);
							String price = TradeUtils.formatPrice(accountRes.getString(0, "1181"), priceUnitValue);
							String limitUp = TradeUtils.formatPrice(accountRes.getString(0, "1172"), priceUnitValue);
							String limitDown = TradeUtils.formatPrice(accountRes.getString(0, "1173"), priceUnitValue);
							String ask = TradeUtils.formatPrice(accountRes.getString(0, "1156"), priceUnitValue);
							String bid = TradeUtils.formatPrice(accountRes.getString(0, "1167"), priceUnitValue);

							limitUpText.setText(limitUp);
							limitDownText.setText(limitDown);

							if (pendingPrice != null) {
								priceInput.setText(pendingPrice);
								pendingPrice = null;
								priceAutoFill = false;
							}

							// Selling prefers 1156 and buying prefers 1167. When that value is
							// missing or zero, 1181 is used, and when both are, 1178 is used.
							if (priceAutoFill) {
								if (tradeTypeCode == 1) {
									if (((ask == null) || ask.equals("") || (Functions.toFloat(ask) == 0.0F))
											&& ((price == null) || price.equals("") || (Functions.toFloat(price) == 0.0F))) {
										priceInput.setText(last == null ? "" : last);
									} else if ((ask == null) || ask.equals("") || (Functions.toFloat(ask) == 0.0F)) {
										priceInput.setText(price == null ? "" : price);
									} else {
										priceInput.setText(ask);
									}
								} else {
									if (((bid == null) || bid.equals("") || (Functions.toFloat(bid) == 0.0F))
											&& ((price == null) || price.equals("") || (Functions.toFloat(price) == 0.0F))) {
										priceInput.setText(last == null ? "" : last);
									} else if ((bid == null) || bid.equals("") || (Functions.toFloat(bid) == 0.0F)) {
										priceInput.setText(price == null ? "" : price);
									} else {
										priceInput.setText(bid);
									}
								}
							}
							// Cleared even when nothing was filled, so the 2940 reply never fills
							// the price in this version.
							priceAutoFill = false;
						}
						// Starts quotes and restarts the five-second cycle.
						requestQuotes(false);
						refreshThread.tick = 0;
						refreshThread.quotesEnabled = true;
					}
				}
			}

			if (request == this.maxQuantityRequest) {
				CryptoPacket resp = ((TradeResponse2) response).getTradePack();
				if (CryptoPacket.checkConnected(resp, getActivity())) {
					TradePacket accountRes = TradePacket.parse(resp.getPayload());
					// An error or an empty reply leaves maxQuantity null, so the next touch or
					// focus on the quantity box asks again.
					if (!accountRes.isSuccess() || accountRes.getRowCount() == 0) {
						return;
					} else {
						maxQuantity = accountRes.getString(0, "1061");
						if (this.maxQuantity == null) {
							return;
						}
						this.availableNumText.setVisibility(View.VISIBLE);
						// The slider's range follows the maximum, as an int.
						this.quantitySlider.setMax(Functions.toInt(this.maxQuantity));

						if (this.tradeTypeCode == 1) {
							// Field 6203 gives the unit shown after the sellable amount, "股" when
							// it is empty.
							String logo = accountRes.getString(0, "6203");
							this.availableNumText.setText("可卖" + this.maxQuantity + (TextUtils.isEmpty(logo) ? "股" : logo));
						} else {
							this.availableNumText.setText("可买" + this.maxQuantity + "股");
						}
					}
				}
			}

			if (request == submitRequest) {
				CryptoPacket resp = ((TradeResponse2) response).getTradePack();
				if (CryptoPacket.checkConnected(resp, getActivity())) {
					// Cleared before anything else, so a later timeout no longer reports a pending
					// submit.
					this.requestState = -1;
					TradePacket confirm = TradePacket.parse(resp.getPayload());
					if (confirm.isSuccess()) {
						// A tip in 1208 means the server wants another confirmation; confirming
						// resends this request's packet.
						String tip = confirm.getString(0, "1208");
						if (tip != null) {
							ConfirmDialog dialog = new ConfirmDialog();
							dialog.setTitle("提示信息");
							dialog.setContentText(tip);
							dialog.setConfirmButton(getString(R.string.confirm), new RetryDialogListener(this, request));
							dialog.setCancelButton(getString(R.string.cancel), new DismissDialogListener(this));
							dialog.setCancelable(false);
							dialog.showIn(getActivity());
						} else {
							// Without a tip the order went through, and 1042 is shown as the
							// contract number.
							String replaceCode = confirm.getString(0, "1042");
							ConfirmDialog dialog = new ConfirmDialog();
							dialog.setContentText("　　委托请求提交成功。合同号为：" + replaceCode);
							dialog.setConfirmButton(getString(R.string.confirm), new OkDialogListener(this));
							dialog.setCancelable(false);
							dialog.showIn(getActivity());
						}
					} else {
						showMessage(confirm.getMessage());
					}
				}
			}

			// 持仓查询返回
			if (request == holdingsRequest) {
				CryptoPacket resp = ((TradeResponse2) response).getTradePack();
				if (CryptoPacket.checkConnected(resp, getActivity())) {
					TradePacket s = TradePacket.parse(resp.getPayload());
					if (s.isSuccess()) {
						int holdNumber = s.getRowCount();
						// Field 1289 is passed to the adapter as the total column count.
						int totalColumns = s.getInt("1289");

						if (AppConfig.getListShowMode() == 0) {
							int number = s.getRowCount();

							// With no rows now and none shown before, the table shows its
							// no-record background, and the form still goes on to load a stock.
							if (number == 0 && oldTable.getDataModel().size() == 0) {
								oldTable.setBackgroundResource(R.drawable.norecord);

								if (this.pendingCode != null && pendingCode.length() == 6) {
									codeInput.setText(pendingCode);
								} else {
									requestQuotes(true);
								}
								return;
							} else {
								if (isAdded()) {
									oldTable.setBackgroundColor(getResources().getColor(R.color.white));
								}

								if (number > 0) {
									// Reset per reply, so rows are sorted only when a 1065 column
									// is present.
									sortColumnIndex = -1;
									List<QueryTable> list = new ArrayList<QueryTable>();
									for (int i = 0; i < number; i++) {
										QueryTable qTable = new QueryTable();
										String[] array = new String[headerNames.length];
										int[] color = new int[headerNames.length];
										for (int j = 0; j < headerNames.length; j++) {
											try {
												// Any exception while reading or trimming a value
												// leaves "--" in that cell.
												array[j] = s.getString(i, headerFieldIds[j]).trim();
												if (array[j] == null) {
													array[j] = "--";
												}
											} catch (Exception e) {
												array[j] = "--";
											}

											if (headerFieldIds[j].equals("1065")) {
												sortColumnIndex = j;
											}
											// The row's colour follows the sign of 1064: -16777216
											// is opaque black (0xFF000000) for zero or missing,
											// -65536 is opaque red (0xFFFF0000) for positive, and
											// bule_color for negative. The whole row gets one
											// colour.
											String colorString = s.getString(i, "1064");
											int colorInt = -16777216;
											if (colorString != null && Double.parseDouble(colorString) > 0) {
												colorInt = -65536;
											} else if (colorString != null && Double.parseDouble(colorString) < 0) {
												colorInt = getResources().getColor(R.color.bule_color);
											}
											// Formatting runs per field id after the colour is
											// chosen, so it does not affect the colour.
											array[j] = TradeUtils.formatValue(headerFieldIds[j], array[j]);
											color[j] = colorInt;
										}

										String stkCode = s.getString(i, "1036");
										qTable.data = array;
										qTable.colors = color;
										qTable.code = (stkCode == null ? "" : stkCode);

										list.add(qTable);

									}

									// Descending by market value, thousands separators removed.
									if (sortColumnIndex != -1) {
										Collections.sort(list, rowComparator);
									}

									// Replaces the table contents with this reply's rows from
									// index 0.
									oldTable.refreshData(list, 0);
								}
							}
						} else {
							holdingAdapter.setTotalColumns(totalColumns);
							// With no rows now and none shown before, the empty image is shown,
							// and the form still loads a stock.
							if (holdNumber == 0 && rowData.size() == 0) {
								emptyImage.setVisibility(View.VISIBLE);

								if (this.pendingCode != null && pendingCode.length() == 6) {
									codeInput.setText(pendingCode);
								} else {
									requestQuotes(true);
								}
								return;
							} else {
								emptyImage.setVisibility(View.INVISIBLE);

								if (holdNumber > 0) {
									for (int i = 0; i < holdNumber; i++) {
										// Rows are appended to the vectors, so refresh and
										// autoRefresh clear them before asking again.
										String[] dataRow = new String[headerFieldIds.length];
										String[] sortRow = new String[sortFieldIds.length];
										for (int fieldIndex = 0; fieldIndex < headerFieldIds.length; fieldIndex++) {
											// The 1320 value gets a "%" sign; missing values
											// become empty strings.
											if (headerFieldIds[fieldIndex].equals("1320")) {
												dataRow[fieldIndex] = (s.getString(i, headerFieldIds[fieldIndex]) == null ? ""
														: (s.getString(i, headerFieldIds[fieldIndex]) + "%"));
											} else {
												dataRow[fieldIndex] = (s.getString(i, headerFieldIds[fieldIndex]) == null ? ""
														: s.getString(i, headerFieldIds[fieldIndex]));
											}
										}
										for (int fieldIndex = 0; fieldIndex < sortFieldIds.length; fieldIndex++) {
											sortRow[fieldIndex] = (s.getString(i, sortFieldIds[fieldIndex]) == null ? ""
													: s.getString(i, sortFieldIds[fieldIndex]));
										}
										this.rowSortData.add(sortRow);
										this.rowData.add(dataRow);
									}
									// Both vectors are sorted with the same comparator on index 1,
									// field 1065 in both, which keeps them in the same
									// market-value order. ListItemClickListener relies on this to
									// read the code and account of a clicked row.
									Collections.sort(this.rowSortData, columnComparator);
									Collections.sort(this.rowData, columnComparator);

									for (int i = 0; i < this.rowData.size(); i++) {
										// Colour follows column 2, field 1064 in the default
										// columns. Missing text counts as 0, giving black;
										// positive gives red and negative gives bule_color.
										String strIncome = (this.rowData.get(i))[2];
										if (strIncome == null || strIncome.equals("--") || strIncome.equals("")) {
											strIncome = "0";
										}
										double income = Double.parseDouble(strIncome);
										// Stays transparent when the fragment is detached, since
										// resources are not read then.
										int rowColor = 0x00000000;
										if (isAdded()) {
											rowColor = income == 0 ? -16777216 : income > 0 ? -65536 : getResources()
													.getColor(R.color.bule_color);
										}
										(this.rowColors).add(new Integer(rowColor));
									}
									this.holdingAdapter.notifyDataSetChanged();
								}
							}
						}

						// After the holdings load, the form either types in the handed-over code,
						// which starts a lookup, or refreshes quotes for the current stock.
						if (this.pendingCode != null && pendingCode.length() == 6) {
							codeInput.setText(pendingCode);
						} else {
							requestQuotes(true);
						}
					} else {
						Toast toast = Toast.makeText(getActivity(), s.getMessage(), Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				}
			}

		}
	}

	@Override
	public void handleTimeout(NetRequest request) {
		// The loading dialog is dismissed for every request kind. Only an outstanding submit gets
		// a warning, because the order may have reached the server.
		getLoadingDialog().dismiss();

		switch (requestState) {
		case 1:
			showOnUiThread("请求超时，请查看委托查询，确认是否成功提交 。");
			break;
		default:
			break;
		}
		requestState = -1;
	}

	@Override
	public void netException(NetRequest request, Exception exception) {
		// Handled the same way as a timeout.
		getLoadingDialog().dismiss();
		switch (requestState) {
		case 1:
			showOnUiThread("请求超时，请查看委托查询，确认是否成功提交 。");
			break;
		default:
			break;
		}
		requestState = -1;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Setting refreshThread to null ends the old thread's loop at its next check, within half
		// a second.
		this.firstLoad = true;
		this.refreshThread = null;
		System.gc();
	}

	/** Whether the next holdings reply may be followed by {@link #autoRefresh}: set by each holdings request. */
	private boolean refreshEnabled;

	private void setRefreshFlag(boolean enabled) {
		this.refreshEnabled = enabled;
	}

	/**
	 * Every half second while the page lives: the order check about 2 s after a price, quantity or
	 * mode change asked for it, and the quotes about every 5 s while they are enabled.
	 */
	static class RefreshThread extends Thread {
		private final TradeEntrust fragment;
		/**
		 * Half-second steps since the last reset. The UI-thread code resets it to 0, and this
		 * thread counts it up.
		 */
		public int tick = 0;
		public boolean quotesEnabled = true;
		/**
		 * Set by price, mode and account changes, and cleared by requestOrderCheck.
		 */
		public boolean needOrderCheck = false;

		RefreshThread(TradeEntrust fragment) {
			this.fragment = fragment;
		}

		@Override
		public void run() {
			// Exits as soon as the fragment has started a newer thread or dropped this one.
			while (fragment.refreshThread == this) {
				android.app.Activity activity = fragment.getActivity();
				// Tick 4 is about two seconds after the last edit reset it, so typing several
				// digits sends only one order check.
				if (activity != null && needOrderCheck && tick == 4) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							fragment.requestOrderCheck();
						}
					});
				}
				// Tick 10 is about five seconds; requestQuotes resets the tick itself when it
				// sends, which makes quotes repeat.
				if (activity != null && quotesEnabled && tick == 10) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							fragment.requestQuotes(false);
						}
					});
				}
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					return;
				}
				// The tick keeps counting past 10 while nothing resets it, so each check fires at
				// most once per reset.
				tick++;
			}
		}
	}

	/** Holdings rows by the market value column (1065), largest first. */
	static class RowDataComparator implements Comparator<QueryTable> {
		private final TradeEntrust fragment;

		RowDataComparator(TradeEntrust fragment) {
			this.fragment = fragment;
		}

		@Override
		public int compare(QueryTable a, QueryTable b) {
			// The column comes from the last holdings reply; thousands separators are removed, and
			// b is compared with a to sort largest first.
			int col = fragment.sortColumnIndex;
			return Double.compare(Functions.toFloat(b.data[col].replace(",", "")), Functions.toFloat(a.data[col].replace(",", "")));
		}
	}

	/** Holdings rows ({name, market value, ...}) by market value, largest first. */
	static class StringArrayComparator implements Comparator<String[]> {
		@Override
		public int compare(String[] a, String[] b) {
			// Index 1 holds field 1065 in both rowData and rowSortData.
			return Double.compare(Functions.toFloat(b[1]), Functions.toFloat(a[1]));
		}
	}

	/** The holdings list under the entrust form: one row of the header columns per holding. */
	static class HoldingAdapter extends android.widget.BaseAdapter {
		private final TradeEntrust fragment;
		private int totalColumns;

		HoldingAdapter(TradeEntrust fragment) {
			this.fragment = fragment;
		}

		void setTotalColumns(int totalColumns) {
			this.totalColumns = totalColumns;
		}

		@Override
		public int getCount() {
			// rowData is null in table mode, so the list then reports no rows.
			return fragment.rowData == null ? 0 : fragment.rowData.size();
		}

		@Override
		public Object getItem(int position) {
			return fragment.rowData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Only the row container is reused; its cells are rebuilt each time, so the cell count
			// follows the row's array length.
			LinearLayout row = convertView instanceof LinearLayout ? (LinearLayout) convertView : new LinearLayout(parent.getContext());
			row.removeAllViews();
			String[] values = fragment.rowData.get(position);
			// Falls back to black if the colours lag behind the rows.
			int color = position < fragment.rowColors.size() ? fragment.rowColors.get(position) : Color.BLACK;
			for (String value : values) {
				TextView cell = new TextView(parent.getContext());
				cell.setText(value);
				cell.setTextColor(color);
				cell.setPadding(8, 16, 8, 16);
				// Zero width with weight 1 gives every column an equal share of the row.
				row.addView(cell, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			}
			return row;
		}
	}

	/** The old holdings table: a row puts its stock into the form. */
	static class TableClickListener2 implements TableLayoutGroup.TableClickListener {
		private final TradeEntrust fragment;

		TableClickListener2(TradeEntrust fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onTableHeaderClick(int column) {
		}

		@Override
		public void onTablePlateClick(TableLayoutGroup.TableRow2 row) {
		}

		@Override
		public void onTableRowClick(TableLayoutGroup.TableRow2 row, int rowIndex) {
			// row.code holds field 1036, or an empty string, as set by the holdings reply.
			if (row != null && row.code != null) {
				fragment.codeInput.setText(row.code);
			}
		}

		@Override
		public void onTableColumnClick(TableLayoutGroup.TableRow2 row, int rowIndex, int columnIndex) {
			onTableRowClick(row, rowIndex);
		}
	}

	/** The list of holdings: a row puts its stock (1036) and shareholder account (1019) into the form. */
	static class ListItemClickListener implements android.widget.AdapterView.OnItemClickListener {
		private final TradeEntrust fragment;

		ListItemClickListener(TradeEntrust fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
			// The account is set before the code, so the 11102 reply picks this account instead of
			// its default.
			if (position < fragment.rowSortData.size()) {
				String[] row = fragment.rowSortData.get(position);
				fragment.pendingAccount = row[9];
				fragment.codeInput.setText(row[4]);
			}
		}
	}

	/**
	 * The entrust button, the price steps, and the limit and order-book levels: a level puts its
	 * price into the price box.
	 */
	static class ButtonClickListener implements View.OnClickListener {
		private final TradeEntrust fragment;

		ButtonClickListener(TradeEntrust fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(View v) {
			TradeEntrust f = fragment;
			if (v.getId() == R.id.btn_entrust) {
				f.confirmEntrust();
			} else if (v == f.priceUpImage || v == f.priceDownImage) {
				// Example: "10.00" goes up to 10.01 with two decimals, or to 10.001 with three.
				// Text that is not a number leaves the box unchanged.
				BigDecimal step = new BigDecimal(f.decimalPlaces == 3 ? "0.001" : "0.01");
				BigDecimal price;
				try {
					price = new BigDecimal(f.priceInput.getText().toString());
				} catch (NumberFormatException e) {
					return;
				}
				price = v == f.priceUpImage ? price.add(step) : price.subtract(step);
				// A step that would reach zero or below is dropped, so "0.01" minus 0.01 keeps
				// "0.01".
				if (price.signum() > 0) {
					f.priceInput.setText(price.toPlainString());
				}
			} else {
				// The price and level arrays are parallel, so index i of one matches index i of
				// the other.
				TextView[] prices = {f.limitUpText, f.limitDownText, f.sell5Price, f.sell4Price, f.sell3Price, f.sell2Price,
						f.sell1Price, f.buy1Price, f.buy2Price, f.buy3Price, f.buy4Price, f.buy5Price};
				View[] levels = {f.limitUpLayout, f.limitDownLayout, f.sell5Layout, f.sell4Layout, f.sell3Layout, f.sell2Layout,
						f.sell1Layout, f.buy1Layout, f.buy2Layout, f.buy3Layout, f.buy4Layout, f.buy5Layout};
				for (int i = 0; i < levels.length; i++) {
					String text = prices[i].getText().toString();
					// Only usable levels fill the box, and only for limit orders. Turning off
					// priceAutoFill keeps later quote replies from replacing the chosen price.
					if (v == levels[i] && f.priceInput.isEnabled() && !text.equals("--") && !text.equals("")) {
						f.priceAutoFill = false;
						f.priceInput.setText(text);
					}
				}
			}
		}
	}

	/** A shareholder account: its market and account, and the entrust modes of that market. */
	static class DropDownChangeListener implements DropDownEditTextView.OnItemChangeListener {
		private final TradeEntrust fragment;

		DropDownChangeListener(TradeEntrust fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onItemChange(String item, int position) {
			// The position must index a TradeUtils.accounts row, which matches the entry order
			// built in setupViews.
			if (TradeUtils.accounts == null || position < 0 || position >= TradeUtils.accounts.length) {
				return;
			}
			fragment.marketType = TradeUtils.accounts[position][0];
			fragment.shareholderAccount = TradeUtils.accounts[position][1];
			ArrayList<String> modes = new ArrayList<>();
			// The limit order is always first, so position 0 stays the limit mode for both submit
			// and order check.
			modes.add("限价委托");
			if (AppConfig.isEntrustModeEnabled()) {
				Collections.addAll(modes, TradeUtils.getPriceTypeNames(fragment.marketType, null));
			}
			// The mode goes back to the limit order for the new market.
			fragment.entrustModeSpinner.setDataList(modes, 0, false);
			// The maximum is asked again about two seconds later for the new account.
			fragment.refreshThread.needOrderCheck = true;
			fragment.refreshThread.tick = 0;
		}
	}

	/** Limit orders take a typed price; the other modes are sent without one. */
	static class EntrustModeChangeListener implements DropDownEditTextView.OnItemChangeListener {
		private final TradeEntrust fragment;

		EntrustModeChangeListener(TradeEntrust fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onItemChange(String item, int position) {
			// The price box is enabled only for limit orders; clearing it otherwise fires
			// PriceTextWatcher, which restarts the order-check delay anyway.
			fragment.priceInput.setEnabled(position == 0);
			if (position != 0) {
				fragment.priceInput.setText("");
			}
			fragment.refreshThread.needOrderCheck = true;
			fragment.refreshThread.tick = 0;
		}
	}

	/** A full 6-digit code is looked up (11102); a shorter one clears the form. */
	static class CodeTextWatcher implements android.text.TextWatcher {
		private final TradeEntrust fragment;

		CodeTextWatcher(TradeEntrust fragment) {
			this.fragment = fragment;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(android.text.Editable s) {
			// Only a full six-character code is looked up; a change to a different code resets the
			// form first but keeps any handed-over account and price.
			if (s.length() == 6) {
				if (fragment.stockCode != null && !fragment.stockCode.equals(s.toString())) {
					String account = fragment.pendingAccount;
					String price = fragment.pendingPrice;
					fragment.resetInputs();
					fragment.pendingAccount = account;
					fragment.pendingPrice = price;
				}
				fragment.stockCode = s.toString();
				fragment.requestQuote();
			} else if (fragment.stockCode != null) {
				fragment.resetInputs();
			}
		}
	}

	/** A new price asks again how many can be bought or sold. */
	static class PriceTextWatcher implements android.text.TextWatcher {
		private final TradeEntrust fragment;

		PriceTextWatcher(TradeEntrust fragment) {
			this.fragment = fragment;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(android.text.Editable s) {
			// Restarts the two-second delay, so a burst of edits leads to one order check.
			fragment.refreshThread.needOrderCheck = true;
			fragment.refreshThread.tick = 0;
			fragment.showAmount();
		}
	}

	/** The quantity shows the order's amount (price times quantity). */
	static class QuantityTextWatcher implements android.text.TextWatcher {
		private final TradeEntrust fragment;

		QuantityTextWatcher(TradeEntrust fragment) {
			this.fragment = fragment;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(android.text.Editable s) {
			fragment.showAmount();
		}
	}

	/** The order's amount under the price while both price and quantity are numbers. */
	void showAmount() {
		try {
			// The amount is shown only while price and quantity both parse as numbers; an empty or
			// partial entry hides it.
			marketValueText.setText(multiplyPrice(priceInput.getText().toString(), quantityInput.getText().toString()).toPlainString() + "元");
			marketValueText.setVisibility(View.VISIBLE);
		} catch (NumberFormatException e) {
			marketValueText.setVisibility(View.INVISIBLE);
		}
	}

	/** Touching the quantity before the maximum is known asks for it. */
	static class QuantityTouchListener implements View.OnTouchListener {
		private final TradeEntrust fragment;

		QuantityTouchListener(TradeEntrust fragment) {
			this.fragment = fragment;
		}

		@Override
		public boolean onTouch(View v, android.view.MotionEvent event) {
			// Asks only on the first touch down while the maximum is unknown.
			if (event.getAction() == android.view.MotionEvent.ACTION_DOWN && fragment.maxQuantity == null) {
				fragment.requestOrderCheck();
			}
			// Returns false, so the touch still reaches the EditText.
			return false;
		}
	}

	/** Focusing the quantity before the maximum is known asks for it. */
	static class QuantityFocusListener implements View.OnFocusChangeListener {
		private final TradeEntrust fragment;

		QuantityFocusListener(TradeEntrust fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus && fragment.maxQuantity == null) {
				fragment.requestOrderCheck();
			}
		}
	}

	/** Confirmed: the order is sent. */
	static class ConfirmDialogListener implements ConfirmDialog.ConfirmListener {
		private final TradeEntrust fragment;

		ConfirmDialogListener(TradeEntrust fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onListener() {
			// A null packet makes submitEntrust build a new order from the form.
			fragment.submitEntrust(null);
		}
	}

	/** Not confirmed: the form stays as it is. */
	static class CancelDialogListener implements ConfirmDialog.ConfirmListener {
		CancelDialogListener(TradeEntrust fragment) {
		}

		@Override
		public void onListener() {
		}
	}

	/** The server asks to confirm the order once more: the sent message goes again with the confirm flags. */
	static class RetryDialogListener implements ConfirmDialog.ConfirmListener {
		private final TradeEntrust fragment;
		private final NetRequest request;

		RetryDialogListener(TradeEntrust fragment, NetRequest request) {
			this.fragment = fragment;
			this.request = request;
		}

		@Override
		public void onListener() {
			// The tag is the packet that submitEntrust attached to this request; it goes again
			// with the confirm flags flipped.
			fragment.submitEntrust((TradePacket) ((TradeRequest) request).getTag());
		}
	}

	/** The second confirmation refused: nothing is sent. */
	static class DismissDialogListener implements ConfirmDialog.ConfirmListener {
		DismissDialogListener(TradeEntrust fragment) {
		}

		@Override
		public void onListener() {
		}
	}

	/** The order went through: the form is cleared and the holdings load again. */
	static class OkDialogListener implements ConfirmDialog.ConfirmListener {
		private final TradeEntrust fragment;

		OkDialogListener(TradeEntrust fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onListener() {
			// clearCode resets the form through CodeTextWatcher when a stock was loaded,
			// resetInputs covers the form when none was, and refresh reloads the holdings.
			fragment.clearCode();
			fragment.resetInputs();
			fragment.refresh();
		}
	}

	/** A short message shown from another thread. */
	static class ToastRunnable implements Runnable {
		private final TradeEntrust fragment;
		private final String message;

		ToastRunnable(TradeEntrust fragment, String message) {
			this.fragment = fragment;
			this.message = message;
		}

		@Override
		public void run() {
			// The fragment must still be attached when this runs, since the toast uses its
			// activity.
			Toast toast = Toast.makeText(fragment.getActivity(), message, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}
}
