package com.android.dazhihui.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.ResponseListener;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.NetworkListener;
import com.android.dazhihui.trade.core.TradeManager;
import com.android.dazhihui.trade.protocol.BackgroundTimer;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessFlow;
import com.android.dazhihui.ui.model.IRequestAdapterListener;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.stockchart.MinChartDetailSwitchView;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.DataUtils;
import com.android.dazhihui.util.Functions;
import java.math.BigDecimal;

public class StockBottomFastWidget extends RelativeLayout implements
		View.OnClickListener, ResponseListener, IRequestAdapterListener,
		TradeManager.AccountChangeListener, BackgroundTimer.BackgroundListener,
		KeyboardWidget.KeyboardListener, MinChartDetailSwitchView.SwitchViewListener,
		NetworkListener, DpIndexFrameWidget.DpIndexListener, AppropriatenessFlow.FlowListener {

	private int selectedIndex = 0;
	private TextView dpNameText;
	private TextView dpChangeText;
	private TextView changeView;
	private DpIndexFrameWidget dpIndexWidget;

	private LinearLayout accountLayout;
	// 下方菜单按钮
	private RelativeLayout buyButton;
	private RelativeLayout layoutBuySell;
	private RelativeLayout cancelButton;
	private RelativeLayout layoutBar3;
	private RelativeLayout buttonBar;
	private RelativeLayout headerLayout;
	private RelativeLayout footerLayout;
	private RelativeLayout hfButton;
	private RelativeLayout layoutBar7;
	private RelativeLayout bottomPanel;

	private View bottomDivider;
	private View divideLine2;
	private View cancelButtonView;
	private EditText priceInput;
	private EditText quantityInput;
	private TextView buyLabel;
	private TextView sellLabel;
	private TextView dateView;
	private Dialog dialog;
	// 上方账户相关
	private LinearLayout bottomLayout;
	private RelativeLayout anchorLayout;
	private ImageView ivSwitch;
	private ImageView ivRefresh;
	private CustomTextView accountNameView;
	private CustomTextView accountText2;

	int decimalLen = 2;
	public BigDecimal subtractPrices(String first,
			String second) {
		// A missing value or the "--" placeholder is read as 1.00 on either side, so two blank
		// prices compare as equal (difference 0) instead of failing to parse.
		return (!TextUtils.isEmpty(first) && !first.equals("--") ? new BigDecimal(
				first) : new BigDecimal("1.00"))
				.subtract(!TextUtils.isEmpty(second)
						&& !second.equals("--") ? new BigDecimal(
						second) : new BigDecimal("1.00"));
	}
	RelativeLayout rootLayout;

	private StockVo stockVo;
	private String[] sellTypes = new String[] { "担保卖出", "融券卖出" };
	// 下方自定义菜单栏
	private String[] othersMenuItems;
	private String[] hkMenuItems;
	private String[] hhMenuItems;

	private Context context;
	private String quantityText;
	private TextView hintView3;
	private String accountCode;
	private String quantityUnit = "";
	private String[][] menuItems;
	private String refPrice = "0";
	private String defaultRatio = "0";
	private LookFace theme = LookFace.BLACK;

	public StockBottomFastWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		attachToContext(context);
	}

	public StockBottomFastWidget(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		attachToContext(context);
	}

	private TextView tipText;
	private TextView infoText;
	private TextView priceHintText;

	private TextView hintView;

	private TextView tabTextMore;

	private TextView tabTextYj;

	private TextView tabTextRefresh;

	private TextView tabTextBuy;

	private ImageView ivBuy;

	private ImageView closeIcon;

	private ImageView buyIcon;

	private ImageView ivLargeB;

	private ImageView arrowView;

	private ImageView ivBack;

	private ImageView closeView;

	private ImageView downView;

	private ImageView backView;

	private ImageView arrowIcon;

	private ImageView ivSm;

	private void bindViews(View view) {
		this.accountLayout = (LinearLayout)view.findViewById(R.id.ll_dpindex);
		this.dpNameText = (TextView)view.findViewById(R.id.tv_dp_name);
		this.changeView = (TextView)view.findViewById(R.id.tv_zs);
		this.dpChangeText = (TextView)view.findViewById(R.id.tv_zdf);
		
		this.dpIndexWidget = (DpIndexFrameWidget)view.findViewById(R.id.rl_index_min);
		
		this.bottomLayout = ((LinearLayout)view.findViewById(R.id.festmenu));
		this.anchorLayout = ((RelativeLayout)view.findViewById(R.id.trade_account_layout));
		this.ivSwitch = ((ImageView)view.findViewById(R.id.img_switch));
		
		this.accountNameView = ((CustomTextView)view.findViewById(R.id.name));
		this.accountText2 = ((CustomTextView)view.findViewById(R.id.account));
		
		this.buyButton = ((RelativeLayout)view.findViewById(R.id.btn_buy));
		this.layoutBuySell = ((RelativeLayout)view.findViewById(R.id.btn_sell));
		this.cancelButton = ((RelativeLayout)view.findViewById(R.id.btn_cancel));
		this.layoutBar3 = ((RelativeLayout)view.findViewById(R.id.btn_zx));
		this.buttonBar = ((RelativeLayout)view.findViewById(R.id.btn_more));
		this.headerLayout = ((RelativeLayout)view.findViewById(R.id.btn_yj));
		this.footerLayout = ((RelativeLayout)view.findViewById(R.id.btn_refresh));
		this.hfButton = ((RelativeLayout)view.findViewById(R.id.btn_hf));
		this.layoutBar7 = ((RelativeLayout)view.findViewById(R.id.btn_share));
		this.bottomPanel = ((RelativeLayout)view.findViewById(R.id.btn_sm));
		
		this.tabTextBuy = ((TextView)view.findViewById(R.id.tab_text_buy));
		this.hintView3 = ((TextView)view.findViewById(R.id.tab_text_sell));
		this.priceHintText = ((TextView)view.findViewById(R.id.tab_text_cancel));
		this.hintView = ((TextView)view.findViewById(R.id.tab_text_zx));
		this.tabTextMore = ((TextView)view.findViewById(R.id.tab_text_more));
		this.tabTextYj = ((TextView)view.findViewById(R.id.tab_text_yj));
		this.tabTextRefresh = ((TextView)view.findViewById(R.id.tab_text_refresh));
		this.buyLabel = ((TextView)view.findViewById(R.id.tab_text_hf));
		this.sellLabel = ((TextView)view.findViewById(R.id.tab_text_share));
		this.dateView = ((TextView)view.findViewById(R.id.tab_text_sm));
		this.ivBuy = ((ImageView)view.findViewById(R.id.tab_img_buy));// 买入小icon.
		this.closeIcon = ((ImageView)view.findViewById(R.id.tab_img_buy_big));// 买入大icon.
		this.buyIcon = ((ImageView)view.findViewById(R.id.tab_img_sell));// 卖出小icon.
		this.ivLargeB = ((ImageView)view.findViewById(R.id.tab_img_sell_big));// 卖出大icon.
		this.arrowView = ((ImageView)view.findViewById(R.id.tab_img_cancel));// 撤单小icon.
		this.ivBack = ((ImageView)view.findViewById(R.id.tab_img_zx));// 自选小icon.
		this.closeView = ((ImageView)view.findViewById(R.id.tab_img_more));
		this.downView = ((ImageView)view.findViewById(R.id.tab_img_yj));// 预警小icon.
		this.ivRefresh = ((ImageView)view.findViewById(R.id.tab_img_refresh));
		this.backView = ((ImageView)view.findViewById(R.id.tab_img_hf));
		this.arrowIcon = ((ImageView)view.findViewById(R.id.tab_img_share));
		this.ivSm = ((ImageView)view.findViewById(R.id.tab_img_sm));
		
		this.bottomDivider = view.findViewById(R.id.divide_line1);
		this.divideLine2 = view.findViewById(R.id.divide_line2);
		this.cancelButtonView = view.findViewById(R.id.divide_line3);
		
		this.accountLayout.setOnClickListener(this);
		this.anchorLayout.setOnClickListener(this);
		this.buyButton.setOnClickListener(this);
		this.layoutBuySell.setOnClickListener(this);
		this.cancelButton.setOnClickListener(this);
		this.layoutBar3.setOnClickListener(this);
		this.buttonBar.setOnClickListener(this);
		this.headerLayout.setOnClickListener(this);
		this.footerLayout.setOnClickListener(this);
		this.hfButton.setOnClickListener(this);
		this.layoutBar7.setOnClickListener(this);
		this.bottomPanel.setOnClickListener(this);
	}
	
	private Toast toast;
	private TextView toastText;
	public void showCustomToast(String message) {
		if (this.toast == null || this.toastText == null) {
			this.toast = new Toast(getContext());
			// 17 is Gravity.CENTER and duration 0 is Toast.LENGTH_SHORT. The toast and its
			// TextView are built once and reused, so repeated messages replace the text instead of
			// stacking new toasts.
			this.toast.setGravity(17, 0, 0);
			this.toast.setDuration(0);
			this.toastText = new TextView(getContext());
			LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(
					-2, -2);
			this.toastText.setLayoutParams(lps);
			this.toastText.setPadding(
					(int) getResources().getDimension(R.dimen.dip20),
					(int) getResources().getDimension(R.dimen.dip10),
					(int) getResources().getDimension(R.dimen.dip20),
					(int) getResources().getDimension(R.dimen.dip10) );
			this.toastText.setGravity(17);
			this.toastText.setTextColor(-1);
			this.toastText.setBackgroundColor(-9736333);
			this.toast.setView(this.toastText);
		}
		// The background is set again on every call so a theme change shows on the next toast;
		// WHITE uses a different translucent color.
		if ((this.theme != null) && (this.theme == LookFace.WHITE)) {
			this.toastText.setBackgroundColor(-664047757);
		} else {
			this.toastText.setBackgroundColor(-668652227);
		}
		this.toastText.setText(message);
		this.toast.show();
	}

	public void showToast(String message) {
		// Uses the stored context, not getContext(), and skips the toast entirely while that field
		// is null.
		if (this.context == null) {
			return;
		}
		Toast.makeText(this.context, message, 0).show();
	}

	private TradeRequest depthRequest;

	/**
	 * Sends the query only when logged in. The type is stored as the request tag so the response
	 * handler can tell which query returned.
	 */
	private void requestTradeQuery(int type) {
		if (!TradeUtils.isLoggedIn()) {
			return;
		}
		TradePacket packet = TradeUtils.createPacket("12678");
		packet.setString("6028", "2");
		packet.setInt("6738", type);
		packet.setString("2315", "3");
		CryptoPacket[] packets = { new CryptoPacket(packet.getData()) };
		this.depthRequest = new TradeRequest(packets);
		this.depthRequest.setTag(Integer.valueOf(type));
		registRequestListener(this.depthRequest);
		sendRequest(this.depthRequest);
	}

	@Override
	public void onVisibilityChanged(boolean visible) {
		// The account-change listener is registered only when the widget turns visible with a
		// logged-in session; hiding the widget never removes it here.
		if (visible) {
			if (TradeUtils.isLoggedIn()) {
				TradeManager.getInstance().addAccountChangeListener(this);
			}
		}
	}

	@Override
	public void onResume() {
		// A null accountCode means stock info has not loaded yet, so resuming fetches it again.
		if (this.accountCode == null) {
			requestStockInfo();
		}
	}

	// 按数量单位把输入换算成股数
	private BigDecimal toShareCount(String value) {
		try {
			BigDecimal decimal = new BigDecimal(value);
			if (this.quantityUnit.equals("手")) {
				// One 手 here is 1000 shares, so "2.5" becomes 2500; setScale(0, 4) is
				// ROUND_HALF_UP, dropping any fraction left after scaling.
				return decimal.multiply(new BigDecimal("1000")).setScale(0, 4);
			}
			if (this.quantityUnit.equals("张")) {
				return decimal.multiply(new BigDecimal("100")).setScale(0, 4);
			}
			// Units other than 手 and 张 fall through to the same ×100 factor as 张, so an empty or
			// unknown unit still yields a whole share count.
			return decimal.multiply(new BigDecimal("100")).setScale(0, 4);
		} catch (Exception e) {
			return new BigDecimal(0);
		}
	}

	/**
	 * Both strings must parse as BigDecimal; an empty or "--" value throws NumberFormatException
	 * here, unlike subtractPrices.
	 */
	private BigDecimal calculateAmount(String price, String quantity) {
		int scale;
		// The custom decimal length applies only when both the stock and the trade setting allow
		// it; otherwise amounts always keep two decimals.
		if (Functions.isCustomPrecisionStock(this.stockVo) && TradeUtils.isCustomPrecisionEnabled()) {
			scale = this.decimalLen;
		} else {
			scale = 2;
		}
		BigDecimal priceValue = new BigDecimal(price);
		BigDecimal quantityValue = new BigDecimal(quantity);
		if (this.quantityUnit != null && this.quantityUnit.equals("手")) {
			// Quantities in 手 are multiplied by an extra 10, e.g. price 3.50 × 2 × 10 = 70.00 at
			// the default scale of 2, rounded half up.
			return priceValue.multiply(quantityValue).multiply(new BigDecimal("10")).setScale(scale, 4);
		}
		return priceValue.multiply(quantityValue).setScale(scale, 4);
	}

	@Override
	public void onQuantityChanged() {
		// Nothing happens until quantityText holds a value; parseIntSafe turns it into the
		// whole-number quantity that the quarter is taken from.
		if ((this.quantityText != null) && (!quantityText.equals(""))) {
			int i = DataUtils.parseIntSafe(this.quantityText);
			if (isSpecialSubType()) {
				this.quantityInput.setText(scaleVolume(i, 4) + "");
				return;
			} else if (!isFullQuota() && !isEntrustModeSell() || !isTransferWayEnabled()) {
				// Outside the special sub-type and full-quota paths, a quarter is rounded down to
				// whole lots of 100 by integer division first: 1000 available gives 100 * (1000 /
				// 400) = 200, not 250.
				this.quantityInput.setText(100 * (i / 400) + "");
				return;
			} else {
				this.quantityInput.setText(scaleValue(i, 4) + "");
				return;
			}
		}
	}
	@Override
	public void onHalfQuantityChanged() {
		// Mirrors onQuantityChanged with a divisor of 2 instead of 4.
		if ((this.quantityText != null) && (!quantityText.equals(""))) {
			int i = DataUtils.parseIntSafe(this.quantityText);
			if (isSpecialSubType()) {
				this.quantityInput.setText(scaleVolume(i, 2) + "");
			} else if (!isFullQuota() && !isEntrustModeSell() || !isTransferWayEnabled()) {
				// Same lot rounding for a half: 1000 available gives 100 * (1000 / 200) = 500, and
				// 150 gives 0.
				this.quantityInput.setText(100 * (i / 200) + "");
			} else {
				this.quantityInput.setText(scaleValue(i, 2) + "");
			}
		}
	}

	@Override
	public void onDismiss() {
		showEntrustConfirmDialog();
	}

	/**
	 * Shows or hides the bottom buttons by market type; it does nothing until stockVo is set.
	 * Types 0, 1 and 8–12 get the trade buttons and a background timer listener, while types 3, 4
	 * and 2/5/6/7 show only items listed in their string arrays.
	 */
	public void updateMenuByType(int type) {
		if (this.stockVo == null) {
			return;
		}
		switch (type) {
		case 0:
		case 1:
		case 8:
		case 9:
		case 10:
		case 11:
		case 12:
			this.buyButton.setVisibility(View.VISIBLE);
			this.layoutBuySell.setVisibility(View.VISIBLE);
			// The cancel button is shown only under this one AppConfig flag value.
			if (AppConfig.getFlag() == 8659)
				this.cancelButton.setVisibility(View.VISIBLE);
			else
				this.cancelButton.setVisibility(View.GONE);
			this.layoutBar3.setVisibility(View.VISIBLE);
			this.buttonBar.setVisibility(View.VISIBLE);
			this.headerLayout.setVisibility(8);
			this.footerLayout.setVisibility(8);
			this.hfButton.setVisibility(8);
			this.layoutBar7.setVisibility(8);
			this.bottomPanel.setVisibility(8);
			
			loadOptions();
			
			BackgroundTimer.getInstance(getContext()).setBackgroundListener(this);
			// The account bar replaces the index strip only while logged in.
			if (TradeUtils.isLoggedIn()) {
				this.accountLayout.setVisibility(8);
				this.anchorLayout.setVisibility(0);
			} else {
				this.accountLayout.setVisibility(0);
				this.anchorLayout.setVisibility(8);
			}
			break;
		case 3:// 港
			// Loaded lazily once and reused on later calls.
			if (this.hkMenuItems == null) {
				this.hkMenuItems = getResources().getStringArray(R.array.stock_bottom_hk_menu);
			}
			this.buyButton.setVisibility(View.GONE);
			this.layoutBuySell.setVisibility(View.GONE);
			this.cancelButton.setVisibility(View.GONE);
			this.layoutBar3.setVisibility(View.GONE);
			this.headerLayout.setVisibility(8);
			this.footerLayout.setVisibility(8);
			this.hfButton.setVisibility(8);
			this.layoutBar7.setVisibility(8);
			this.bottomPanel.setVisibility(8);
			
			// Each button is enabled when an array entry contains its label text. The chain is
			// if/else, so one entry turns on at most one button, checked in this order.
			for (String str : hkMenuItems) {
				if (str.contains(hintView.getText().toString())) {
					this.layoutBar3.setVisibility(View.VISIBLE);
				} else if (str.contains(tabTextYj.getText().toString())) {
					this.headerLayout.setVisibility(View.VISIBLE);
				} else if (str.contains(tabTextRefresh.getText().toString())) {
					this.footerLayout.setVisibility(View.VISIBLE);
				} else if (str.contains(buyLabel.getText().toString())) {
					this.hfButton.setVisibility(View.VISIBLE);
				} else if (str.contains(sellLabel.getText().toString())) {
					this.layoutBar7.setVisibility(View.VISIBLE);
				} else if (str.contains(dateView.getText().toString())) {
					this.bottomPanel.setVisibility(View.VISIBLE);
				}
			}
			// Non-trading types detach this widget from the background timer so it stops getting
			// its callbacks.
			BackgroundTimer.getInstance(getContext()).setBackgroundListener((BackgroundTimer.BackgroundListener) null);
			this.accountLayout.setVisibility(View.VISIBLE);
			this.anchorLayout.setVisibility(View.GONE);
			break;

		case 4: // 红黑
			if (this.hhMenuItems == null) {
				this.hhMenuItems = getResources().getStringArray(R.array.stock_bottom_hh_menu);
			}
			
			// Defaults to the index strip; it is switched to the account bar only when fast trade
			// is supported and the user is logged in.
			this.accountLayout.setVisibility(0);
			this.anchorLayout.setVisibility(8);
			if (AppConfig.isSupportHhStockFastTrade()) {
				this.buyButton.setVisibility(View.VISIBLE);
				this.layoutBuySell.setVisibility(View.VISIBLE);
				if (TradeUtils.isLoggedIn()) {
					this.accountLayout.setVisibility(8);
					this.anchorLayout.setVisibility(0);
				}
			} else {
				this.buyButton.setVisibility(View.GONE);
				this.layoutBuySell.setVisibility(View.GONE);
			}
			this.cancelButton.setVisibility(View.GONE);
			this.buttonBar.setVisibility(View.VISIBLE);
			this.layoutBar3.setVisibility(View.GONE);
			this.headerLayout.setVisibility(8);
			this.footerLayout.setVisibility(8);
			this.hfButton.setVisibility(8);
			this.layoutBar7.setVisibility(8);
			this.bottomPanel.setVisibility(8);
			
			for (String str : hhMenuItems) {
				if (str.contains(hintView.getText().toString())) {
					this.layoutBar3.setVisibility(View.VISIBLE);
				} else if (str.contains(tabTextYj.getText().toString())) {
					this.headerLayout.setVisibility(View.VISIBLE);
				} else if (str.contains(tabTextRefresh.getText().toString())) {
					this.footerLayout.setVisibility(View.VISIBLE);
				} else if (str.contains(buyLabel.getText().toString())) {
					this.hfButton.setVisibility(View.VISIBLE);
				} else if (str.contains(sellLabel.getText().toString())) {
					this.layoutBar7.setVisibility(View.VISIBLE);
				} else if (str.contains(dateView.getText().toString())) {
					this.bottomPanel.setVisibility(View.VISIBLE);
				}
			}
			
			loadOptions();
			
			BackgroundTimer.getInstance(getContext()).setBackgroundListener((BackgroundTimer.BackgroundListener) null);
			break;
		case 2:
		case 5:
		case 6:
		case 7:
			if (this.othersMenuItems == null) {
				this.othersMenuItems = getResources().getStringArray(R.array.stock_bottom_others_menu);
			}
			this.buyButton.setVisibility(View.GONE);
			this.layoutBuySell.setVisibility(View.GONE);
			this.cancelButton.setVisibility(View.GONE);
			this.buttonBar.setVisibility(View.VISIBLE);
			this.layoutBar3.setVisibility(View.GONE);
			this.headerLayout.setVisibility(8);
			this.footerLayout.setVisibility(8);
			this.hfButton.setVisibility(8);
			this.layoutBar7.setVisibility(8);
			this.bottomPanel.setVisibility(8);
			
			for (String str : othersMenuItems) {
				if (str.contains(hintView.getText().toString())) {
					this.layoutBar3.setVisibility(View.VISIBLE);
				} else if (str.contains(tabTextYj.getText().toString())) {
					this.headerLayout.setVisibility(View.VISIBLE);
				} else if (str.contains(tabTextRefresh.getText().toString())) {
					this.footerLayout.setVisibility(View.VISIBLE);
				} else if (str.contains(buyLabel.getText().toString())) {
					this.hfButton.setVisibility(View.VISIBLE);
				} else if (str.contains(sellLabel.getText().toString())) {
					this.layoutBar7.setVisibility(View.VISIBLE);
				} else if (str.contains(dateView.getText().toString())) {
					this.bottomPanel.setVisibility(View.VISIBLE);
				}
			}
			BackgroundTimer.getInstance(getContext()).setBackgroundListener((BackgroundTimer.BackgroundListener) null);
			this.accountLayout.setVisibility(0);
			this.anchorLayout.setVisibility(8);
			
			break;
		default:
			break;
		}
		return;
	}

	/**
	 * Finds the ratio in menuItems (rows of lower bound, upper bound, ratio) for the entered
	 * price. It tries a strict (low, high) match, then an exact hit on the overall lowest or
	 * highest bound, then half-open ranges. refPrice is reset to "0" first, so an empty price
	 * leaves it at "0".
	 */
	private void refreshRatio(int mode) {
		this.refPrice = 0 + "";
		if (this.priceInput.getText().toString().equals("")) {
			return;
		}
		String price = this.priceInput.getText().toString();
		String lowest = "";
		String highest = "";
		String ratio = "0";
		if (this.menuItems != null) {
			// First pass: low < price < high, with both ends excluded; the first matching row
			// wins.
			for (int row = 0; row < this.menuItems.length; row++) {
				if ((subtractPrices(price, menuItems[row][0])
						.doubleValue() > 0.0D)
						&& (subtractPrices(price, menuItems[row][1]).doubleValue() < 0.0D)) {
					ratio = menuItems[row][2];
					break;
				}
			}
		}
		// 如果在范围内，返回
		if (!ratio.equals("0")) {
			this.refPrice = ratio;
			defaultRatio = ratio;
			return;
		}
		// 统计出最大值、最小值
		int lowPriceIndex = 0;
		int highPriceIndex = 0;
		if (this.menuItems != null) {
			for (int row = 0; row < this.menuItems.length; row++) {
				// Row 0 seeds lowest and highest; later rows replace them only when strictly lower
				// or higher, so on ties the first row's index is kept.
				if (row == 0) {
					lowest = menuItems[row][0];
					highest = menuItems[row][1];
				}
				if (subtractPrices(lowest, menuItems[row][0])
						.doubleValue() > 0.0D) {
					lowest = menuItems[row][0];
					lowPriceIndex = row;
				}
				if (subtractPrices(highest, menuItems[row][1])
						.doubleValue() < 0.0D) {
					highest = menuItems[row][1];
					highPriceIndex = row;
				}
			}
		}
		// 等于最小值或最大值时取对应的比例
		if (subtractPrices(price, lowest).doubleValue() == 0.0D) {
			// The length check keeps an empty table from indexing row 0.
			if ((this.menuItems != null) && (this.menuItems.length > 0)) {
				ratio = menuItems[lowPriceIndex][2];
			}
		} else if (subtractPrices(price, highest).doubleValue() == 0.0D) {
			if ((this.menuItems != null) && (this.menuItems.length > 0)) {
				ratio = menuItems[highPriceIndex][2];
			}
		}
		if (!ratio.equals("0")) {
			this.refPrice = ratio;
			defaultRatio = ratio;
			return;
		}
		// 否则遍历比价，不同的比例分别找出比例
		if (this.menuItems != null) {
			// 价格落在 [下限, 上限) 的区间已找到
			boolean lowerMatched = false;
			// 价格落在 (下限, 上限] 的区间已找到
			boolean upperMatched = false;
			for (int row = 0; row < menuItems.length; row++) {
				// [low, high) match: modes 0 and 1 take it at once; other modes record refPrice
				// and keep scanning for a (low, high] match in a later row.
				if ((subtractPrices(price, menuItems[row][0]).doubleValue() >= 0.0D) && (subtractPrices(price, menuItems[row][1]).doubleValue() < 0.0D)) {
					if ((mode == 0) || (mode == 1))
					{
						ratio = menuItems[row][2];
						this.refPrice = ratio;
						break;
					}
					this.refPrice = menuItems[row][2];
					if (upperMatched) {
						break;
					}
					lowerMatched = true;
				}

				// (low, high] match: it sets ratio but not refPrice. In other modes, a price on a
				// shared boundary can end with refPrice from one row and ratio from the adjoining
				// row.
				if ((subtractPrices(price, menuItems[row][0]).doubleValue() > 0.0D) && (subtractPrices(price, menuItems[row][1]).doubleValue() <= 0.0D)) {
					ratio = menuItems[row][2];
					if (lowerMatched) {
						break;
					}
					upperMatched = true;
				}
			}
		}
		// defaultRatio is kept from an earlier call unless this call found a non-zero ratio.
		if (!ratio.equals("0")) {
			defaultRatio = ratio;
		}
	}

}
