/*
 * Runs a two-state trading panel for one stock. It shows either a menu row (account, buy, sell,
 * cancel, positions) or, after a buy or sell choice while logged in, an order-entry panel.
 * switchTradeMode resets and restyles the panel and sends a shareholder query. That query's reply
 * fills the shareholder fields, limit prices and a default price, then posts handler message 2 to
 * query the available quantity. Price and count edits drive a debounced capital estimate, and the
 * entrust button goes through a confirm dialog to submitEntrust; a reply carrying extra
 * information can be accepted and resent through confirmBackInfo. Replies are matched to requests
 * by identity against the stored request fields, while account switches, re-login and reset
 * callbacks rebuild the account list and return the panel to the menu.
 */
package com.android.dazhihui.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.R;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.ResponseListener;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.trade.config.TradeConstants;
import com.android.dazhihui.trade.app.TradeActivityManager;
import com.android.dazhihui.trade.core.TradeManager;
import com.android.dazhihui.trade.core.account.AccountChangeListener;
import com.android.dazhihui.trade.config.StockQuote;
import com.android.dazhihui.trade.core.model.TradeAccountInfo;
import com.android.dazhihui.trade.protocol.BackgroundTimer;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.model.IRequestAdapterListener;
import com.android.dazhihui.ui.model.RequestAdapter;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.widget.stockchart.MinChartDetailSwitchView;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.DrawUtils;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;

/**
 * 快速交易Widget。
 */
public class FastTradeWidget extends RelativeLayout implements View.OnClickListener,
		ResponseListener, IRequestAdapterListener, AccountChangeListener,
		BackgroundTimer.BackgroundListener, KeyboardHelper.KeyboardListener,
		MinChartDetailSwitchView.MinChartSwitchListener, NetworkManager.NetworkListener {

	/**
	 * Kept from construction and used for dialogs, popups, toasts and trade-screen launches; the
	 * error display in handleResponse casts it to Activity, so it is expected to be the hosting
	 * activity.
	 */
	private Context context;

	/**
	 * The inflated fest_trade_layout, added as this widget's child in initialize; it holds both
	 * the menu views and the order-entry views that are bound lazily.
	 */
	RelativeLayout rootView;

	/**
	 * 快速交易面板显示状态变化的接口。
	 */
	public interface TradeViewShowListener {
		/**
		 * Receives true when switchTradeMode opens the order panel and false when closeTradePanel
		 * hides it.
		 */
		public void onShowStateChanged(boolean showed);
	}

	/**
	 * Created in bindContentViews, so it stays null until the order panel has been bound once.
	 */
	private KeyboardHelper keyboardHelper;

	/** menu面板。 */
	private LinearLayout menuLayout;
	/** 交易面板。 */
	private LinearLayout tradeContentLayout;

	// ---menu---
	private RelativeLayout accountLayout;
	private CustomTextView accountNameText;
	private CustomTextView accountIdText;
	private RelativeLayout buyButtonLayout;
	private RelativeLayout sellButtonLayout;
	private RelativeLayout cancelButtonLayout;
	private RelativeLayout chicangButtonLayout;

	// ---right pop up win---
	private PopupWindow accountPopup;// 账户列表PopupWindow
	private RelativeLayout accountPopupLayout;// 账户列表Layout
	private ListView accountList;// 账户列表
	private View accountAddView;
	private TextView accountAddText;
	private ImageView accountAddImage;
	private AccountListAdapter accountAdapter;
	/**
	 * Replaced wholesale by refreshAccountList; the account adapter and the popup's item-click
	 * handler both index into it by list position, so they must see the same list.
	 */
	private ArrayList<AccountItem> accountItems;

	private PopupWindow buyMenuPopup;// 买入菜单PopupWindow
	private RelativeLayout buyMenuLayout;// 买入菜单Layout
	private ListView buyList;// 买入菜单列表
	private OptionListAdapter buyAdapter;
	private PopupWindow sellMenuPopup;// 卖出菜单PopupWindow
	private RelativeLayout sellMenuLayout;// 卖出菜单Layout
	private ListView sellList;// 卖出菜单列表
	private OptionListAdapter sellAdapter;
	/**
	 * The buy list click handler maps position 0 and 1 to modes 5 and 7, or to trade-screen types
	 * 17 and 3 when logged out, so this order must match that handler.
	 */
	private String[] buyOptions = new String[] {
			"担保买入",
			"融资买入" };
	/**
	 * The sell list click handler maps position 0 and 1 to modes 6 and 8, or to trade-screen types
	 * 18 and 4 when logged out.
	 */
	private String[] sellOptions = new String[] {
			"担保卖出",
			"融券卖出" };

	// ---center trade content---
	private TextView stockNameText;
	private TextView stockCodeText;
	private ImageView closeImage;
	private ImageView priceDownImage;
	private ImageView priceUpImage;
	private EditText priceEdit;
	private LinearLayout zeroTopLayout;
	private LinearLayout limitDownLayout;
	private TextView limitUpText;
	private TextView limitDownText;
	private EditText countEdit;
	private TextView availableText;
	private TextView needCapitalText;

	private LinearLayout funcLayout;
	private Button btnQc;
	private Button btnBc;
	private Button btnSc;

	private Button btnEntrust;

	// ---entrust confirm dialog---
	private Dialog confirmDialog;
	private TextView confirmTitleText;
	private TextView confirmAccountText;
	private TextView confirmStockNameText;
	private TextView confirmStockCodeText;
	private TextView confirmCountText;
	private TextView confirmPriceText;
	private Button confirmButton;
	private Button confirmCancelButton;

	// ---entrust success dialog---
	private Dialog entrustSuccessDialog;
	private TextView entrustSuccessText;
	private Button entrustSuccessSureButton;

	// ---entrust back information dialog---
	private Dialog backInfoDialog;
	private TextView backInfoTipText;
	private Button backInfoSureButton;
	private Button backInfoCancelButton;

	/**
	 * One of 1, 2, 5, 6, 7 or 8 as passed to switchTradeMode, and 0 before the first switch.
	 * Styling treats 1, 5 and 7 as buys and 2, 6 and 8 as sells, while the price prefill and the
	 * price watcher group 8 with the buys.
	 */
	private int tradeMode;// 交易模式
	private StockVo stock;
	private String shareholderAccount;// 股东账户
	private String shareholderCode;// 股东代码
	private String seatCode;// 席位代码
	/**
	 * Set from the quantity-query reply and parsed as an integer by the position buttons;
	 * resetInputs sets it to null, which makes those buttons return without doing anything.
	 */
	private String availableQuantity;// 可用数量
	/**
	 * Armed by resetInputs and onPriceSelected. The next non-empty price change clears it and
	 * sends the quantity query at once instead of after the usual delay.
	 */
	private boolean suppressTextWatch;
	private TradeViewShowListener tradeViewListener;

	/**
	 * Replaced on every quantity query, so only the reply to the latest query is accepted.
	 */
	private TradeRequest orderRequest;// 可买可卖数量查询
	/**
	 * Set by submitEntrust before sending, and dropped only when a reply reports success without
	 * extra info. confirmBackInfo changes this same packet in place and resends it.
	 */
	private TradePacket pendingOrderMessage;// 保存需要确认信息的请求，用于确认后重新提交

	/**
	 * Each of these is replaced by a new TradeRequest on every send. handleResponse compares
	 * requests by reference, so a reply to a superseded request matches none of them and is
	 * ignored.
	 */
	private TradeRequest queryRequest = null;
	private TradeRequest entrustRequest = null;
	private TradeRequest confirmRequest = null;

	/**
	 * Forwards the adapter's Ex callbacks to this widget's own handlers; requests get here through
	 * registRequestListener before being sent.
	 */
	protected RequestAdapter requestAdapter = new RequestAdapter() {

		@Override
		public void handleResponseEx(NetRequest request, NetResponse response) {
			handleResponse(request, response);
		}

		@Override
		public void handleTimeoutEx(NetRequest request) {
			handleTimeout(request);
		}

		@Override
		public void netExceptionEx(NetRequest request, Exception ex) {
			netException(request, ex);
		}
	};

	/**
	 * Message 0 returns to the menu after onTradeReset. Message 1 recomputes the capital estimate;
	 * both text watchers post it with a 500 ms delay after removing any pending one, so quick
	 * typing collapses into one run. Message 2 sends the quantity query.
	 */
	Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// With these cleared, showConfirmDialog and sendOrderRequest refuse to proceed
				// until a new shareholder query succeeds.
				shareholderAccount = null;
				shareholderCode = null;
				seatCode = null;
				menuLayout.setVisibility(View.VISIBLE);
				if (tradeContentLayout != null) {
					tradeContentLayout.setVisibility(View.GONE);
				}
				refreshAccountList();
				break;

			case 1: {
				// An empty price, a lone decimal point or an empty count cannot be multiplied, so
				// the estimate is hidden instead of showing a partial value.
				if (priceEdit.getText().toString().equals(".")
						|| priceEdit.length() == 0
						|| countEdit.getText().toString().length() == 0) {
					needCapitalText.setVisibility(View.INVISIBLE);
					return;
				}
				// For example, price 10.50 and count 300 multiply to 3150, which is shown after
				// the ¥ sign in the string form the product object gives.
				String temp = Functions.multiply(
						priceEdit.getText().toString(),
						countEdit.getText().toString()).toString();
				needCapitalText.setVisibility(View.VISIBLE);
				needCapitalText.setText("¥" + temp);
				break;
			}
			case 2: {
				sendOrderRequest();
				break;
			}
			}
		}
	};

	/**
	 * Both constructors go through initialize, which binds only the menu views; the order-entry
	 * views are bound on first use.
	 */
	public FastTradeWidget(Context context, AttributeSet attr) {
		super(context, attr);
		initialize(context);
	}

	Dialog changingAccountDialog; // 切换账号的提示框

	/**
	 * Built once and reused. loginAccount shows it before starting a switch, and the success and
	 * failure paths call cancel on it.
	 */
	private Dialog getChangingAccountDialog() {
		if (changingAccountDialog == null) {
			changingAccountDialog = new Dialog(this.context,android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
			changingAccountDialog.setContentView(R.layout.trade_relogin_dialog);
			changingAccountDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
			changingAccountDialog.setCancelable(true);
		}
		return changingAccountDialog;
	}

	/**
	 * Builds the popup on the first call and toggles it afterwards, so a second tap on the buy
	 * button while the popup shows just dismisses it.
	 */
	private void showBuyMenu() {
		if (buyMenuPopup == null) {
			buyMenuPopup = new PopupWindow(this.context);
			buyMenuPopup.setWidth(LayoutParams.WRAP_CONTENT);
			buyMenuPopup.setHeight(LayoutParams.WRAP_CONTENT);
			buyMenuPopup.setFocusable(true);
			buyMenuPopup.setBackgroundDrawable(new ColorDrawable(0x00000000));

			buyMenuLayout = (RelativeLayout) RelativeLayout.inflate(
					getContext(), R.layout.fest_trade_buyorsell_pop_layout,
					null);
			buyList = (ListView) buyMenuLayout.findViewById(R.id.trade_list);
			buyAdapter = new OptionListAdapter(this.context);
			buyAdapter.setOptions(buyOptions);

			buyList.setAdapter(buyAdapter);
			buyMenuPopup.setContentView(buyMenuLayout);
			buyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// When logged out, the choice opens the full trade screen for the stock
					// instead of the inline panel. As everywhere in this class, the stock code is
					// passed without its first two characters.
					if (!TradeUtils.isLoggedIn()) {
						// 未登录，直接跳到委托
						if (position == 0) {
							TradeUtils
									.startTradeScreen(context, stock.getType(),
											stock.getCode().substring(2), null,
											17);

						} else if (position == 1) {
							TradeUtils
									.startTradeScreen(context, stock.getType(),
											stock.getCode().substring(2), null,
											3);
						}
					} else {
						// 已登录
						if (position == 0) {
							// 切换到担保品买入委托
							switchTradeMode(5);

						} else if (position == 1) {
							// 切换到融资买入委托
							switchTradeMode(7);
						}
					}
					if (buyMenuPopup.isShowing()) {
						buyMenuPopup.dismiss();
					}
				}
			});
		}
		if (buyMenuPopup.isShowing()) {
			buyMenuPopup.dismiss();

		} else {
			// The list gets one item height per option, and the popup is then lifted by that
			// height plus one more item so it sits above the button. With 48 px items and two
			// options, the list is 96 px and offY is -144.
			buyList.getLayoutParams().height = (int) getResources()
					.getDimension(R.dimen.item_height) * buyOptions.length;
			int offY = -buyList.getLayoutParams().height
					- (int) getResources().getDimension(R.dimen.item_height);
			// Half the width difference, negated in the call, centres the list on the button. A
			// 200 px list over a 120 px button shifts the popup 40 px to the left.
			int offX = (buyList.getLayoutParams().width - buyButtonLayout
					.getWidth()) / 2;
			buyMenuPopup.showAsDropDown(buyButtonLayout, -offX, offY);
		}
	}

	/**
	 * Same build-once-then-toggle structure and sizing as showBuyMenu, using the sell options and
	 * their own modes and screen types.
	 */
	private void showSellMenu() {
		if (sellMenuPopup == null) {
			sellMenuPopup = new PopupWindow(this.context);
			sellMenuPopup.setWidth(LayoutParams.WRAP_CONTENT);
			sellMenuPopup.setHeight(LayoutParams.WRAP_CONTENT);
			sellMenuPopup.setFocusable(true);

			sellMenuPopup.setBackgroundDrawable(new ColorDrawable(0x00000000));
			sellMenuLayout = (RelativeLayout) RelativeLayout.inflate(
					getContext(), R.layout.fest_trade_buyorsell_pop_layout,
					null);
			sellList = (ListView) sellMenuLayout.findViewById(R.id.trade_list);
			sellAdapter = new OptionListAdapter(this.context);
			sellAdapter.setOptions(sellOptions);

			sellList.setAdapter(sellAdapter);
			sellMenuPopup.setContentView(sellMenuLayout);
			sellList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					if (!TradeUtils.isLoggedIn()) {
						// 未登录，直接跳到委托
						if (position == 0) {
							TradeUtils
									.startTradeScreen(context, stock.getType(),
											stock.getCode().substring(2), null,
											18);
						} else if (position == 1) {
							TradeUtils
									.startTradeScreen(context, stock.getType(),
											stock.getCode().substring(2), null,
											4);
						}
					} else {
						// 已登录，本地切换
						if (position == 0) {
							// 切换到担保品卖出
							switchTradeMode(6);

						} else if (position == 1) {
							// 切换到融券卖出
							switchTradeMode(8);
						}
					}
					if (sellMenuPopup.isShowing()) {
						sellMenuPopup.dismiss();
					}
				}
			});
		}
		if (sellMenuPopup.isShowing()) {
			sellMenuPopup.dismiss();

		} else {
			sellList.getLayoutParams().height = (int) getResources()
					.getDimension(R.dimen.item_height) * sellOptions.length;
			int offY = -sellList.getLayoutParams().height
					- (int) getResources().getDimension(R.dimen.item_height);
			int offX = (sellList.getLayoutParams().width - sellButtonLayout
					.getWidth()) / 2;
			sellMenuPopup.showAsDropDown(sellButtonLayout, -offX, offY);
		}
	}

	/**
	 * Every key event here, and every touch below, calls resume on the shared BackgroundTimer
	 * before normal dispatch; the result still comes from the default dispatch.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		BackgroundTimer.getInstance(this.context).resume();
		return super.dispatchKeyEvent(event);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		BackgroundTimer.getInstance(this.context).resume();
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Dispatches on request identity. The shareholder query and the quantity query form an if/else
	 * pair, and entrust and confirm replies are checked separately afterwards. Each branch first
	 * lets CryptoPacket.checkConnected decide whether the packet is usable and returns if it is
	 * not.
	 */
	@Override
	public void handleResponse(NetRequest request, NetResponse response) {
		if (response == null)
			return;
		if (request == this.queryRequest) {
			// 查询股东代码，席位代码
			CryptoPacket cryptoPacket = ((TradeResponse2) response)
					.getTradePack();
			if (!CryptoPacket.checkConnected(cryptoPacket, context)) {
				return;
			}
			TradePacket message = TradePacket.parse(cryptoPacket.getPayload());
			// An unsuccessful reply to a query is dropped silently; only the entrust branch
			// reports errors to the user.
			if (!message.isSuccess())
				return;

			this.seatCode = message.getString(0, "1021");
			this.shareholderCode = message.getString(0, "1021");
			// 匹配股东账号
			if (TradeUtils.accounts != null) {
				int count = TradeUtils.accounts.length;
				for (int i = count - 1; i >= 0; i--) {
					if (TradeUtils.accounts[i][0].equals(this.shareholderCode)) {
						String value = TradeUtils.accounts[i][2];

						if (value != null) {
							// 优先选择值为"1"的
							if (value.equals("1")) {
								shareholderAccount = TradeUtils.accounts[i][1];
								break;
							}
						}
						// 否则使用最后匹配到的
						shareholderAccount = TradeUtils.accounts[i][1];
					}
				}
			}
			// Prices arrive as strings. Below, an empty value or one that parses to zero counts as
			// absent.
			String buyPrice = message.getString(0, "1156");
			String sellPrice = message.getString(0, "1167");
			String openPrice = message.getString(0, "1178");
			String closePrice = message.getString(0, "1181");
			String upPrice = message.getString(0, "1172");
			String downPrice = message.getString(0, "1173");
			// An absent limit price is shown as "--", which the limit-price click handlers treat
			// as unusable.
			if (TextUtils.isEmpty(upPrice)
					|| Double.parseDouble(upPrice) == 0.0) {
				// 涨停价
				limitUpText.setText("--");
			} else {
				limitUpText.setText(upPrice);
			}

			if (TextUtils.isEmpty(downPrice)
					|| Double.parseDouble(downPrice) == 0.0) {
				// 跌停价
				limitDownText.setText("--");
			} else {
				limitDownText.setText(downPrice);
			}
			// Modes 1, 5, 7 and 8 take sellPrice first, and the others take buyPrice first. Both
			// fall back to closePrice and then openPrice, and if all are absent the price box is
			// left unchanged. In mode 1 with sellPrice "0" and closePrice "12.30", the box gets
			// 12.30.
			if (tradeMode == 1
					|| tradeMode == 5
					|| tradeMode == 7
					|| tradeMode == 8) {
				if (!TextUtils.isEmpty(sellPrice)
						&& Double.parseDouble(sellPrice) != 0) {
					priceEdit.setText(sellPrice);
				} else if (!TextUtils.isEmpty(closePrice)
						&& Double.parseDouble(closePrice) != 0) {
					priceEdit.setText(closePrice);
				} else if (!TextUtils.isEmpty(openPrice)
						&& Double.parseDouble(openPrice) != 0) {
					priceEdit.setText(openPrice);
				}
			} else {
				if (!TextUtils.isEmpty(buyPrice)
						&& Double.parseDouble(buyPrice) != 0) {
					priceEdit.setText(buyPrice);
				} else if (!TextUtils.isEmpty(closePrice)
						&& Double.parseDouble(closePrice) != 0) {
					priceEdit.setText(closePrice);
				} else if (!TextUtils.isEmpty(openPrice)
						&& Double.parseDouble(openPrice) != 0) {
					priceEdit.setText(openPrice);
				}
			}

			// The quantity query is still posted when no account matched. sendOrderRequest then
			// returns at once, so the available text keeps its placeholder.
			if (this.shareholderAccount == null) {
				showToast("未匹配到股东账号。");
			}
			uiHandler.sendEmptyMessage(2);
		} else if (request == this.orderRequest) {
			CryptoPacket cryptoPacket = ((TradeResponse2) response)
					.getTradePack();
			if (!CryptoPacket.checkConnected(cryptoPacket, context)) {
				return;
			}
			TradePacket message = TradePacket.parse(cryptoPacket.getPayload());
			if (!message.isSuccess())
				return;

			// No rows means nothing is available, which is shown as 0.
			if (message.getRowCount() == 0) {
				availableQuantity = "0";
			} else {
				// Modes 1, 2, 5 and 6 read one quantity field, modes 7 and 8 read another, and any
				// other mode keeps the previous value.
				if (tradeMode == 1
						|| tradeMode == 2
						|| tradeMode == 5
						|| tradeMode == 6) {
					availableQuantity = message.getString(0, "1061");

				} else if (tradeMode == 8
						|| tradeMode == 7) {
					availableQuantity = message.getString(0, "1462");
				}
			}
			// A missing field leaves the available text as it was.
			if (availableQuantity == null) {
				return;
			}
			// Modes 2, 6 and 8 label the number as sellable; every other mode labels it as
			// buyable.
			if (tradeMode == 2
					|| tradeMode == 6
					|| tradeMode == 8) {
				// 设置可卖
				availableText.setText("可卖" + availableQuantity + "股");
			} else {
				// 设置可买
				availableText.setText("可买" + availableQuantity + "股");
			}
		}

		// This check is not chained to the ones above. The confirmation resend (confirmRequest) is
		// handled here in the same way as the first submission.
		if (request == entrustRequest || request == confirmRequest) {
			CryptoPacket cryptoPacket = ((TradeResponse2) response)
					.getTradePack();
			if (!CryptoPacket.checkConnected(cryptoPacket, context)) {
				return;
			}
			TradePacket message = TradePacket.parse(cryptoPacket.getPayload());
			// A successful reply carries either an information text or a contract number. The
			// information text is shown in a dialog whose sure button resends the order through
			// confirmBackInfo; the contract number completes the order.
			if (message.isSuccess()) {
				final String info = message.getString(0, "1208");
				if (info != null) {
					// Built once and reused; only the tip text changes between shows.
					if (backInfoDialog == null) {
						backInfoDialog = new Dialog(this.context);
						View view = LayoutInflater.from(this.context).inflate(
								R.layout.fest_trade_entrust_backinfo_dialog,
								null);
						backInfoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						backInfoDialog.getWindow().setContentView(view);
						backInfoTipText = (TextView) view
								.findViewById(R.id.tv_tip);
						backInfoSureButton = (Button) view
								.findViewById(R.id.btn_sure);
						backInfoCancelButton = (Button) view
								.findViewById(R.id.btn_cancel);
						backInfoSureButton
								.setOnClickListener(new OnClickListener() {
									public void onClick(View arg0) {
										confirmBackInfo();
										if (backInfoDialog.isShowing()) {
											backInfoDialog.dismiss();
										}
									}
								});
						backInfoCancelButton
								.setOnClickListener(new OnClickListener() {
									public void onClick(View arg0) {
										if (backInfoDialog.isShowing()) {
											backInfoDialog.dismiss();
										}
									}
								});
					}
					backInfoTipText.setText(info);
					backInfoDialog.show();
				} else {
					// 请求成功
					final String contractNum = message.getString(0, "1042");// 合同编号
					// Reuses the back-info layout with only the sure button wired.
					// pendingOrderMessage is then dropped because the order is complete.
					if (entrustSuccessDialog == null) {
						entrustSuccessDialog = new Dialog(this.context);
						View view = LayoutInflater
								.from(this.context)
								.inflate(
										R.layout.fest_trade_entrust_backinfo_dialog,
										null);
						entrustSuccessDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						entrustSuccessDialog.getWindow().setContentView(view);
						entrustSuccessText = (TextView) view
								.findViewById(R.id.tv_tip);

						entrustSuccessSureButton = (Button) view
								.findViewById(R.id.btn_sure);
						entrustSuccessSureButton
								.setOnClickListener(new OnClickListener() {
									public void onClick(View arg0) {
										if (entrustSuccessDialog.isShowing()) {
											entrustSuccessDialog.dismiss();
										}
									}
								});
					}
					entrustSuccessText.setText("委托请求提交成功。合同号为："
							+ contractNum);
					entrustSuccessDialog.show();
					pendingOrderMessage = null;
				}
			} else {
				// 错误消息
				TradeUtils.showErrorMessage(message.getString("6274"), (Activity) this.context,
						message);
			}

		}
	}

	/**
	 * Only order submissions report timeouts; query timeouts are ignored. The text points the user
	 * to the day's order list because the order may still have been accepted.
	 */
	@Override
	public void handleTimeout(NetRequest request) {
		if (request == entrustRequest || request == confirmRequest) {
			showToast("委托请求超时，请至当日委托查询界面查看是否提交成功。");
		}

	}

	/**
	 * queryShareholder and sendOrderRequest also call this directly when the trade state is not 5.
	 * For their requests nothing visible happens, since only entrust and confirm requests produce
	 * a toast.
	 */
	@Override
	public void netException(NetRequest request, Exception exception) {
		if (request == entrustRequest || request == confirmRequest) {
			showToast("委托请求异常，请至当日委托查询界面查看是否提交成功。");
		}

	}

	/**
	 * Handles clicks from the menu, from the account popup's add row and from the order panel,
	 * branching on view id.
	 */
	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == R.id.trade_account_layout) {
			showAccountPopup();
		} else if (viewId == R.id.entrust_set_layout) {
			// The add row starts a fresh login through handleAccountSwitch, then the popup is
			// closed.
			handleAccountSwitch(true, null, null);
			if (accountPopup.isShowing()) {
				accountPopup.dismiss();
			}
		} else if (viewId == R.id.btn_buy) {

			// A logged-in margin account (tradeType 1) gets the buy sub-menu, and an ordinary one
			// (tradeType 0) goes straight to mode 1. Anyone else is sent to the full trade screen.
			if (TradeUtils.isLoggedIn()
					&& TradeUtils.tradeType == 1) {
				showBuyMenu();
			} else if (TradeUtils.isLoggedIn()
					&& TradeUtils.tradeType == 0) {
				switchTradeMode(1);
			} else {
				TradeUtils.startTradeScreen(context, 1,
						stock.getCode().substring(2), null, 0);
			}
		} else if (viewId == R.id.btn_sell) {
			// Mirrors the buy branch: sub-menu for tradeType 1, mode 2 for tradeType 0, otherwise
			// the full trade screen.
			if (TradeUtils.isLoggedIn()
					&& TradeUtils.tradeType == 1) {
				showSellMenu();
			} else if (TradeUtils.isLoggedIn()
					&& TradeUtils.tradeType == 0) {
				switchTradeMode(2);
			} else {
				TradeUtils.startTradeScreen(context, 1,
						stock.getCode().substring(2), null, 1);
			}
		} else if (viewId == R.id.btn_cancel) {
			// Cancel and positions always leave for the full trade screen, with types 2 and 8.
			TradeUtils.startTradeScreen(context, 1,
					stock.getCode().substring(2), null, 2);
		} else if (viewId == R.id.btn_chicang) {
			TradeUtils.startTradeScreen(context, 1,
					stock.getCode().substring(2), null, 8);
		} else if (viewId == R.id.img_close) {
			closeTradePanel();
		} else if (viewId == R.id.img_price_down) {
			// Steps down by one tick (0.001 for three decimals, 0.01 for two) while the price is
			// above that tick, and otherwise sets 0. With two decimals, 10.00 becomes 9.99 and
			// 0.01 becomes 0.
			if (priceEdit.getText().toString() == null
					|| priceEdit.getText().toString().equals("")) {
				return;
			}
			double temp = DrawUtils.parseDoubleSafe(priceEdit.getText()
					.toString());
			if (temp > 0.001 && decimalLength == 3) {
				temp = temp - 0.001;
				priceEdit.setText(DrawUtils.formatNumber(temp, "0.000"));
			} else if (temp > 0.01 && decimalLength == 2) {
				temp = temp - 0.01;
				priceEdit.setText(DrawUtils.formatNumber(temp, "0.00"));
			} else {
				priceEdit.setText("0");
			}

		} else if (viewId == R.id.img_price_up) {
			// An empty price starts at one tick. Otherwise one tick is added and the result is
			// formatted to three or two decimals, so 9.99 becomes 10.00.
			if (priceEdit.getText().toString() == null
					|| priceEdit.getText().toString().equals("")) {
				if (decimalLength == 3) {
					priceEdit.setText("0.001");
				} else {
					priceEdit.setText("0.01");
				}
			} else {
				double temp = DrawUtils.parseDoubleSafe(priceEdit.getText()
						.toString());
				if (decimalLength == 3) {
					temp = temp + 0.001;
					priceEdit.setText(DrawUtils.formatNumber(temp, "0.000"));
				} else {
					temp = temp + 0.01;
					priceEdit.setText(DrawUtils.formatNumber(temp, "0.00"));
				}
			}
		} else if (viewId == R.id.ll_zt) {
			// Copies the shown limit-up price into the price box unless it is blank or the "--"
			// placeholder.
			if (limitUpText.getText().toString().equals("")
					|| limitUpText.getText().toString().equals("--")) {
				return;
			}
			priceEdit.setText(limitUpText.getText().toString());
		} else if (viewId == R.id.ll_dt) {
			// Same for the limit-down price.
			if (limitDownText.getText().toString().equals("")
					|| limitDownText.getText().toString().equals("--")) {
				return;
			}
			priceEdit.setText(limitDownText.getText().toString());
		} else if (viewId == R.id.btn_qc) {
			if (availableQuantity == null || availableQuantity.equals(""))
				return;
			// Sell modes 2 and 6 take the whole available quantity. Other modes round down to
			// whole hundreds, so 1234 becomes 1200.
			if (tradeMode == 2
					|| tradeMode == 6) {
				// 全仓
				countEdit.setText(availableQuantity);
			} else {
				// 取整到100股
				int count = Integer.parseInt(availableQuantity);
				count /= 100 * 1;
				countEdit.setText(count * 100 + "");
			}
		} else if (viewId == R.id.btn_bc) {
			if (availableQuantity == null || availableQuantity.equals(""))
				return;
			// Integer division by 200, then multiplication by 100, halves the quantity rounded
			// down to hundreds: 1050 / 200 = 5, shown as 500.
			int count = Integer.parseInt(availableQuantity);
			count /= 100 * 2;
			countEdit.setText(count * 100 + "");
		} else if (viewId == R.id.btn_sc) {
			if (availableQuantity == null || availableQuantity.equals(""))
				return;
			// A third, rounded down to hundreds: 2000 / 300 = 6, shown as 600.
			int count = Integer.parseInt(availableQuantity);
			count /= 100 * 3;
			countEdit.setText(count * 100 + "");
		} else if (viewId == R.id.btn_entrust) {
			// 点击委托
			showConfirmDialog();
		}
	}

	/**
	 * Paired with the removal in onDetachedFromWindow, so a view that is attached again resumes
	 * listening.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		NetworkManager.getInstance().addNetworkListener(this);
	}

	@Override
	protected void onDetachedFromWindow() {
		// The timer and network listeners are released when the view leaves the window so the
		// singletons do not keep calling this widget; the network one is added again on attach.
		super.onDetachedFromWindow();
		BackgroundTimer.getInstance(this.getContext())
				.setBackgroundListener(null);
		NetworkManager.getInstance().removeListener(this);
	}

	/**
	 * These delegate to requestAdapter, so replies to requests registered here come back through
	 * its forwarding callbacks.
	 */
	@Override
	public void registRequestListener(NetRequest request) {
		requestAdapter.registRequestListener(request);
	}

	@Override
	public void removeRequest(NetRequest request) {
		requestAdapter.removeRequest(request);
	}

	@Override
	public void sendRequest(NetRequest request) {
		requestAdapter.sendRequest(request);
	}

	@Override
	public void setAutoRequest(NetRequest request) {
		requestAdapter.setAutoRequest(request);
	}

	@Override
	public void setAutoRequestPeriod(long timeMillis) {
	}

	/**
	 * Returns the widget to the menu for a new stock and drops the shareholder data, which
	 * belonged to the previous stock; the next switchTradeMode queries it again.
	 */
	public void setStockVo(StockVo stock) {
		if (tradeContentLayout != null) {
			tradeContentLayout.setVisibility(View.GONE);
		}
		if (tradeContentLayout != null
				&& tradeContentLayout.getVisibility() == View.VISIBLE) {
			// 通知一下
			if (tradeViewListener != null)
				tradeViewListener.onShowStateChanged(false);
		}
		menuLayout.setVisibility(View.VISIBLE);
		this.stock = stock;
		this.shareholderAccount = null;
		this.shareholderCode = null;
		this.seatCode = null;
	}

	/**
	 * Only stores the listener, which switchTradeMode and closeTradePanel notify.
	 */
	public void setTradeViewShowState(TradeViewShowListener listener) {
		this.tradeViewListener = listener;
	}

	/**
	 * 重置委托窗体中的编辑框。
	 */
	private void resetInputs() {
		// Restores the placeholder for the current mode, so tradeMode must already be set when
		// this runs. Arming suppressTextWatch at the end makes the first price that arrives,
		// usually the prefill from the shareholder reply, trigger an immediate quantity query.
		needCapitalText.setText("");
		priceEdit.setText("");
		countEdit.setText("");
		if (tradeMode == 2
				|| tradeMode == 8
				|| tradeMode == 6) {
			availableText.setText("可卖-股");
		} else {
			availableText.setText("可买-股");
		}
		availableQuantity = null;
		needCapitalText.setText("");
		needCapitalText.setVisibility(View.INVISIBLE);
		suppressTextWatch = true;
	}

	/**
	 * Binds the panel views first if they were never bound, so closing before any open does not
	 * reach null fields.
	 */
	private void closeTradePanel() {
		if (tradeViewListener != null) {
			tradeViewListener.onShowStateChanged(false);
		}
		if (tradeContentLayout == null) {
			bindContentViews(rootView);
		}
		tradeContentLayout.setVisibility(View.GONE);
		menuLayout.setVisibility(View.VISIBLE);
	}

	private void refreshStockUi() {
		// Needs bindContentViews to have run. decimalLength read here picks the tick the price
		// arrows use.
		stockNameText.setText(stock.getName());
		stockCodeText.setText(stock.getCode().substring(2));// 去掉前面的两个字符

		decimalLength = stock.getmDecimalLen();

		// Buy modes 1, 5 and 7 use the red styling and every other mode uses the blue one;
		// three-decimal stocks get the alternative arrow images.
		if (tradeMode == 1
				|| tradeMode == 5
				|| tradeMode == 7) {
			needCapitalText.setBackgroundResource(R.color.fest_trade_need_captial_buy);
			priceEdit.setBackgroundResource(R.drawable.wt_et_frame_red);
			countEdit.setBackgroundResource(R.drawable.wt_et_frame_red);
			btnEntrust.setBackgroundResource(R.drawable.wt_button_buy);
			btnEntrust.setTextColor(this.getResources().getColorStateList(
					R.color.wt_button_buy_text_color));
			if (decimalLength == 3) {
				priceUpImage.setBackgroundResource(R.drawable.wt_price_up_red2);
				priceDownImage
						.setBackgroundResource(R.drawable.wt_price_down_red2);
			} else {
				priceUpImage.setBackgroundResource(R.drawable.wt_price_up_red);
				priceDownImage
						.setBackgroundResource(R.drawable.wt_price_down_red);
			}

		} else {
			needCapitalText.setBackgroundResource(R.color.fest_trade_need_captial_sell);
			priceEdit.setBackgroundResource(R.drawable.wt_et_frame_blue);
			countEdit.setBackgroundResource(R.drawable.wt_et_frame_blue);
			btnEntrust.setBackgroundResource(R.drawable.wt_button_sell);
			btnEntrust.setTextColor(this.getResources().getColorStateList(
					R.color.wt_button_sell_text_color));
			if (decimalLength == 3) {
				priceUpImage.setBackgroundResource(R.drawable.wt_price_up_blue2);
				priceDownImage
						.setBackgroundResource(R.drawable.wt_price_down_blue2);
			} else {
				priceUpImage.setBackgroundResource(R.drawable.wt_price_up_blue);
				priceDownImage
						.setBackgroundResource(R.drawable.wt_price_down_blue);
			}

		}
		if (tradeMode == 1) {
			btnEntrust.setText("买入");
		} else if (tradeMode == 2) {
			btnEntrust.setText("卖出");
		} else if (tradeMode == 6) {
			btnEntrust.setText("担保卖出");
		} else if (tradeMode == 5) {
			btnEntrust.setText("担保买入");
		} else if (tradeMode == 8) {
			btnEntrust.setText("融券卖出");
		} else if (tradeMode == 7) {
			btnEntrust.setText("融资买入");
		}

	}

	private void showConfirmDialog() {
		// Without a matched shareholder, or with an empty price or count, only a toast is shown
		// and nothing is submitted.
		if (shareholderAccount == null || shareholderCode == null) {
			showToast("未匹配到股东账号，无法进行交易。");
			return;
		}

		if (countEdit.getText().toString().length() == 0
				|| priceEdit.getText().toString().length() == 0) {
			showToast("委托价格跟数量必须全部填写。");
			return;
		}
		// Built once. The confirm button submits and then closes the dialog, and the texts below
		// are refreshed on every show so they reflect the current inputs and mode.
		if (confirmDialog == null) {
			confirmDialog = new Dialog(this.context);
			View view = LayoutInflater.from(this.context).inflate(
					R.layout.fest_trade_entrust_confirm_dialog, null);
			confirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			confirmDialog.getWindow().setContentView(view);
			confirmTitleText = (TextView) view.findViewById(R.id.tv_title);
			confirmAccountText = (TextView) view.findViewById(R.id.tv_account);
			confirmStockNameText = (TextView) view
					.findViewById(R.id.tv_stockname);
			confirmStockCodeText = (TextView) view
					.findViewById(R.id.tv_stockcode);
			confirmCountText = (TextView) view.findViewById(R.id.tv_count);
			confirmPriceText = (TextView) view.findViewById(R.id.tv_price);
			confirmButton = (Button) view.findViewById(R.id.btn_entrust);
			confirmCancelButton = (Button) view.findViewById(R.id.btn_cancel);

			confirmButton.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					submitEntrust();
					if (confirmDialog.isShowing()) {
						confirmDialog.dismiss();
					}
				}
			});
			confirmCancelButton.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					confirmDialog.dismiss();
				}
			});
		}
		confirmAccountText.setText(this.shareholderAccount);// 股东账号
		confirmStockNameText.setText(this.stock.getName());// 名称
		confirmStockCodeText.setText(this.stock.getCode().substring(2));// 代码
		confirmCountText.setText(countEdit.getText().toString());// 数量
		confirmPriceText.setText(priceEdit.getText().toString());// 价格
		String title = "";
		String buttonText = "";
		if (tradeMode == 1) {
			title = "委托买入确认";
			buttonText = "确认买入";
		} else if (tradeMode == 2) {
			title = "委托卖出确认";
			buttonText = "确认卖出";
		} else if (tradeMode == 6) {
			title = "担保品卖出确认";
			buttonText = "确认卖出";
		} else if (tradeMode == 5) {
			title = "担保品买入确认";
			buttonText = "确认买入";
		} else if (tradeMode == 8) {
			title = "融券卖出确认";
			buttonText = "确认卖出";
		} else if (tradeMode == 7) {
			title = "融资买入确认";
			buttonText = "确认买入";
		}
		if (tradeMode == 1
				|| tradeMode == 5
				|| tradeMode == 7) {
			// 买入
			confirmButton.setBackgroundResource(R.drawable.fest_trade_confirm_dialog_buy_bg);
			confirmButton.setTextColor(this.getResources().getColorStateList(
					R.color.wt_button_buy_text_color));

		} else {
			// 卖出
			confirmButton.setBackgroundResource(R.drawable.fest_trade_confirm_dialog_sell_bg);
			confirmButton.setTextColor(this.getResources().getColorStateList(
					R.color.wt_button_sell_text_color));
		}
		confirmTitleText.setText(title);
		confirmButton.setText(buttonText);
		confirmDialog.show();
	}

	/**
	 * Defaults to 2 and is overwritten from the stock in refreshStockUi; the price arrows use it
	 * to choose a tick of 0.01 or 0.001.
	 */
	int decimalLength = 2;// 价格小数位数，2位或3位

	/**
	 * Queries how much can be traded in the current mode; handler message 2 triggers it. It does
	 * nothing when logged out or before a shareholder query has succeeded. Buy modes 1, 5 and 7
	 * also wait for a price, because their query carries it.
	 */
	private void sendOrderRequest() {
		if (!TradeUtils.isLoggedIn()) {
			return;
		}
		if (this.shareholderAccount == null || shareholderCode == null) {
			return;
		}

		if (tradeMode == 1
				|| tradeMode == 5
				|| tradeMode == 7) {
			// 买入时需要先填写价格
			if (priceEdit.getText().toString().length() == 0) {
				return;
			}
		}
		TradePacket message = null;
		// Modes 1 and 5 share one packet type. Modes 2 and 6 each have their own type and carry no
		// price. Modes 7 and 8 share a type and differ only in the value of field 1026. Any other
		// mode sends nothing.
		if (tradeMode == 1
				|| tradeMode == 5) {
			// 普通买入|担保品买入
			message = TradeUtils.createPacket("11110");
			message.set("1021", shareholderCode); // 股东代码
			message.set("1019", shareholderAccount);// 股东账户
			message.set("1003", this.seatCode != null ? this.seatCode : "0");// 席位代码
			message.set("1036", this.stock.getCode().substring(2));// 股票代码
			message.set("1041", priceEdit.getText().toString());// 委托价格
			message.set("1078", "0");
			message.set("1247", "0");
		} else if (tradeMode == 2) {
			// 普通卖出
			message = TradeUtils.createPacket("11146");
			message.set("1019", shareholderAccount);
			message.set("1036", stock.getCode().substring(2));
			message.set("1206", "0");
			message.set("1277", "1");
		} else if (tradeMode == 6) {
			message = TradeUtils.createPacket("12130");
			message.set("1019", shareholderAccount);
			message.set("1036", stock.getCode().substring(2));
			message.set("1206", "0");
			message.set("1277", "1");
			message.set("1026", "2");
		} else if (tradeMode == 7) {
			message = TradeUtils.createPacket("12124");
			message.set("1021", shareholderCode);
			message.set("1019", shareholderAccount);
			message.set("1036", stock.getCode().substring(2));
			message.set("1041", priceEdit.getText().toString());
			message.set("1026", "1");
		} else if (tradeMode == 8) {
			message = TradeUtils.createPacket("12124");
			message.set("1021", shareholderCode);
			message.set("1019", shareholderAccount);
			message.set("1036", stock.getCode().substring(2));
			message.set("1041", priceEdit.getText().toString());
			message.set("1026", "2");
		} else {
			return;
		}
		CryptoPacket[] pack = new CryptoPacket[] { new CryptoPacket(message
				.getBytes()) };
		// The field is set before registering, which is what lets handleResponse recognise the
		// reply.
		orderRequest = new TradeRequest(pack);
		registRequestListener(orderRequest);
		// Sent only while the trade manager reports state 5.
		if (TradeManager.getInstance().getState() == 5) {
			NetworkManager.getInstance().sendRequest(orderRequest);
		} else {
			netException(orderRequest, null);
		}
	}

	/**
	 * 请求股东代码
	 */
	private void queryShareholder() {
		// Sends the shareholder query for the current stock code; handleResponse traces how its
		// reply sets up the rest of the panel. Returns quietly when logged out.
		String code = stock.getCode().substring(2);// 股票代码
		if (code == null) {
			return;
		}
		if (!TradeUtils.isLoggedIn()) {
			return;
		}
		TradePacket message = TradeUtils.createPacket("11102");
		message.set("1003", "0");
		message.set("1036", code);
		CryptoPacket[] pack = new CryptoPacket[] { new CryptoPacket(message
				.getBytes()) };
		queryRequest = new TradeRequest(pack);
		registRequestListener(queryRequest);
		if (TradeManager.getInstance().getState() == 5) {
			NetworkManager.getInstance().sendRequest(queryRequest);
		} else {
			netException(queryRequest, null);
		}
	}

	private void showAccountPopup() {
		// Built once and then toggled like the buy and sell menus.
		if (accountPopup == null) {
			accountPopup = new PopupWindow(this.context);
			accountPopup.setWidth(LayoutParams.WRAP_CONTENT);
			accountPopup.setHeight(LayoutParams.WRAP_CONTENT);
			accountPopup.setFocusable(true);
			accountPopup.setBackgroundDrawable(new ColorDrawable(0x00000000));

			accountPopupLayout = (RelativeLayout) RelativeLayout.inflate(
					getContext(), R.layout.fest_trade_accout_pop_layout, null);
			accountList = (ListView) accountPopupLayout
					.findViewById(R.id.trade_title_list);// 账户列表

			accountAddView = accountPopupLayout
					.findViewById(R.id.entrust_set_layout);// 添加账户按钮
			accountAddText = (TextView) accountPopupLayout
					.findViewById(R.id.trade_entrust_set);
			accountAddImage = (ImageView) accountPopupLayout
					.findViewById(R.id.entrust_add_image);
			accountAddText.setText("添加账户");
			accountAddImage.setVisibility(View.VISIBLE);

			accountAdapter = new AccountListAdapter(getContext());
			accountList.setAdapter(accountAdapter);
			accountPopup.setContentView(accountPopupLayout);
			this.accountAddView.setOnClickListener(FastTradeWidget.this);

			accountList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(final AdapterView<?> parent,
						final View view, final int position, long id) {

					// A logged-in click on the row whose name equals the shown account id and
					// whose mode equals the current account's type is ignored; any other row
					// starts a switch.
					StockQuote powerAccount = TradeManager.getInstance().getCurrentAccount();

					// 点击账号项
					if (TradeUtils.isLoggedIn()) {
						String account = accountItems.get(position)
								.getAccount(); // 账号
						String name = accountItems.get(position).getName(); // 名称
						String mode = accountItems.get(position).getMode(); // 账号模式
						if (name.equals(accountIdText.getText().toString())
								&& mode.equals("" + powerAccount.getType())) {
							// 不处理
						} else {
							// 切换账户
							handleAccountSwitch(false, mode, name);
						}

					} else {
						// When logged out, any row leads to the login screen for that account and
						// mode.
						String account = accountItems.get(position)
								.getAccount(); // 账号
						String name = accountItems.get(position).getName(); // 名称
						String mode = accountItems.get(position).getMode(); // 账号模式
						handleAccountSwitch(false, mode, name);
					}
					if (accountPopup.isShowing()) {
						accountPopup.dismiss();
					}
				}
			});
		}
		accountList.invalidate();
		int size = accountAdapter.getCount();
		// At most five rows are shown and the rest scroll. The popup is lifted by the list height
		// plus two item heights; seven accounts at 48 px give a 240 px list and an offY of -336.
		if (size > 5) {
			size = 5;// 最多显示5个
		}
		if (accountPopup.isShowing()) {
			accountPopup.dismiss();
		} else {

			accountList.getLayoutParams().height = (int) getResources()
					.getDimension(R.dimen.item_height) * size;

			int offY = -accountList.getLayoutParams().height
					- (int) getResources().getDimension(R.dimen.item_height)
					* 2;
			accountPopup.showAsDropDown(accountLayout, 0, offY);
		}
	}

	@Override
	public void onConnectionChanged(boolean showToast) {
		// Re-login happens only when the flag is true and a user is logged in; this widget is
		// passed to relogin as the callback.
		if (showToast) {
			if (TradeUtils.isLoggedIn()) {
				// 已登录
				TradeManager.getInstance().relogin(this);
			}
		}
	}

	@Override
	public void onHalfPositionClick() {
		// Half of the available quantity, rounded down to hundreds, as for the half button in
		// onClick.
		if (availableQuantity == null || availableQuantity.equals(""))
			return;
		int count = Integer.parseInt(availableQuantity);
		count /= 100 * 2;
		countEdit.setText(count * 100 + "");
	}

	@Override
	public void onShareholderRequired() {
		// Queries only while no shareholder code is held, so repeated calls do not resend once a
		// reply has succeeded.
		if (shareholderCode == null) {
			queryShareholder();
		}
	}

	@Override
	public void onEntrustClick() {
		showConfirmDialog();
	}

	@Override
	public void onThirdPositionClick() {
		// A third, rounded down to hundreds, as for the third button in onClick.
		if (availableQuantity == null || availableQuantity.equals(""))
			return;
		int count = Integer.parseInt(availableQuantity);
		count /= 100 * 3;
		countEdit.setText(count * 100 + "");
	}

	public void refreshAccountList() {
		// Rebuilds the popup items from the saved account table, walking it from the last row to
		// the first. Column 0 is the mode and column 2 the name; column 6, when present, is the
		// label, which gets "【融】" appended for mode "1". When logged in, the row matching the
		// current account by name and mode is left out, so as A in mode 0, rows (0, A) and (1, A)
		// yield only the (1, A) item.
		accountItems = new ArrayList<AccountItem>();
		StockQuote powerAccount = TradeManager.getInstance().getCurrentAccount();
		String[][] s = TradeConstants.savedAccounts;
		if (s != null && s.length > 0) {
			for (int i = s.length - 1; i >= 0; i--) {
				String p = TradeConstants.savedAccounts[i].length > 6 ? TradeConstants.savedAccounts[i][6]
						: "";
				if (TradeConstants.savedAccounts[i][0].equals("1"))
					p = p + "【融】";
				String name = TradeConstants.savedAccounts[i][2];
				String mode = TradeConstants.savedAccounts[i][0];

				// 已登录时跳过当前账号
				if ((TradeUtils.isLoggedIn() && powerAccount != null
						&& (!powerAccount.getPrice().equals(name) || !("" + powerAccount
								.getType()).equals(mode)))
						|| !TradeUtils.isLoggedIn()) {
					AccountItem item = new AccountItem();
					item.setName(name);
					item.setAccount(p);
					item.setMode(mode);
					accountItems.add(item);
				}
			}
		}
		// The header shows "未登录" with an empty id when logged out. Otherwise it shows the account
		// name, marked "【融】" for account type 1, and the account id.
		if (!TradeUtils.isLoggedIn()) {
			// 未登录
			accountNameText.setText("未登录");
			accountIdText.setText("");
		} else {
			if (powerAccount.getType() == 1) {
				// 显示融资融券账户号，后面加"【融】"标记
				accountNameText.setText(TradeAccountInfo.accountName + "【融】");
			} else {
				accountNameText.setText(TradeAccountInfo.accountName);
			}
			accountIdText.setText(TradeAccountInfo.accountId);
		}
	}

	/**
	 * Builds the order packet for the current mode from the current price and count and keeps it
	 * for a possible confirm round before sending. The inputs are cleared only when the send
	 * actually goes out.
	 */
	public void submitEntrust() {
		if (!TradeUtils.isLoggedIn()) {
			return;
		}
		if (this.shareholderAccount == null || shareholderCode == null) {
			return;
		}
		TradePacket message = null;
		// Each pair of modes shares a packet type and differs only in field 1026: modes 1 and 2
		// give "0" and "1", modes 5 and 6 give "0" and "1", and modes 7 and 8 give "1" and "2".
		if (tradeMode == 1
				|| tradeMode == 2) {
			String buysell = (tradeMode == 1) ? "0" : "1";
			message = TradeUtils.createPacket("11116");
			message.set("1026", buysell);// 买卖操作
			message.set("1021", shareholderCode); // 股东代码
			message.set("1019", shareholderAccount);// 股东账户
			message.set("1003", this.seatCode != null ? this.seatCode : "0");// 席位代码
			message.set("1036", this.stock.getCode().substring(2));// 股票代码
			message.set("1041", priceEdit.getText().toString());// 委托价格
			message.set("1029", "1");
			message.set("1040", countEdit.getText().toString());// 委托数量
			// Fields 1396 and 1515 go out as "1" and "0" here; confirmBackInfo switches them to
			// "0" and "1" for the resend.
			message.set("1396", "1");
			message.set("1515", "0");
		} else if (tradeMode == 6
				|| tradeMode == 5) {
			String buysell = (tradeMode == 5) ? "0"
					: "1";

			message = TradeUtils.createPacket("12134");
			message.set("1026", buysell);// 买卖操作
			message.set("1021", shareholderCode); // 股东代码
			message.set("1019", shareholderAccount);// 股东账户
			message.set("1003", this.seatCode != null ? this.seatCode : "0");// 席位代码
			message.set("1036", this.stock.getCode().substring(2));// 股票代码
			message.set("1041", priceEdit.getText().toString());// 委托价格
			message.set("1029", "1");
			message.set("1040", countEdit.getText().toString());// 委托数量
			message.set("1396", "1");
			message.set("1515", "0");
		}

		else if (tradeMode == 8
				|| tradeMode == 7) {
			String buysell = (tradeMode == 7) ? "1"
					: "2";

			message = TradeUtils.createPacket("12026");
			message.set("1026", buysell); // 买卖操作
			message.set("1021", shareholderCode); // 股东代码
			message.set("1019", shareholderAccount);// 股东账户
			message.set("1003", this.seatCode != null ? this.seatCode : "0");// 席位代码
			message.set("1036", this.stock.getCode().substring(2));// 股票代码
			message.set("1041", priceEdit.getText().toString());// 委托价格
			message.set("1040", countEdit.getText().toString());// 委托数量
			message.set("1396", "1");
			message.set("1515", "0");
		}
		this.pendingOrderMessage = message;
		CryptoPacket[] pack = new CryptoPacket[] { new CryptoPacket(message
				.getBytes()) };
		entrustRequest = new TradeRequest(pack);
		registRequestListener(entrustRequest);

		if (TradeManager.getInstance().getState() == 5) {
			NetworkManager.getInstance().sendRequest(entrustRequest);
			// resetInputs also clears availableQuantity and arms suppressTextWatch, so the panel
			// starts fresh for the next order.
			resetInputs();
			showToast("委托请求提交中，请稍候……");
		} else {
			showToast("网络异常，委托未能正常发送。");
		}
	}

	/**
	 * Resends the saved order after the user accepts the back-info dialog. pendingOrderMessage
	 * must still hold a packet here; it is set by submitEntrust and dropped only on a reply
	 * without info.
	 */
	public void confirmBackInfo() {
		if (!TradeUtils.isLoggedIn()) {
			return;
		}
		TradePacket message = this.pendingOrderMessage;
		// The packet is changed in place, so pendingOrderMessage now holds the resend form.
		message.set("1396", "0");
		message.set("1515", "1");
		CryptoPacket[] pack = new CryptoPacket[] { new CryptoPacket(
				pendingOrderMessage.getBytes()) };
		confirmRequest = new TradeRequest(pack);
		registRequestListener(confirmRequest);
		if (TradeManager.getInstance().getState() == 5) {
			NetworkManager.getInstance().sendRequest(confirmRequest);
			resetInputs();
			showToast("委托请求提交中，请稍候……");
		} else {
			showToast("网络异常，委托未能正常发送。");
		}
	}

	/**
	 * Success path of a switch started in loginAccount. It closes the waiting dialog, rebuilds the
	 * list so the new current account drops out of it, and lets the activity manager finish trade
	 * activities.
	 */
	@Override
	public void onAccountChanged() {
		getChangingAccountDialog().cancel();
		showToast("切换账号成功。");
		refreshAccountList();
		TradeActivityManager.getInstance()
				.finishActivitiesIfNeeded(true);

	}

	/**
	 * Binds and wires the order-entry views; callers test tradeContentLayout for null so this runs
	 * once. KeyboardHelper is created here for countEdit with the current tradeMode and reports
	 * back to this widget.
	 */
	private void bindContentViews(View contentView) {
		tradeContentLayout = (LinearLayout) contentView
				.findViewById(R.id.ll_trade_content);
		stockNameText = (TextView) contentView.findViewById(R.id.tv_stock_name);
		stockCodeText = (TextView) contentView.findViewById(R.id.tv_stock_code);
		closeImage = (ImageView) contentView.findViewById(R.id.img_close);
		priceDownImage = (ImageView) contentView
				.findViewById(R.id.img_price_down);
		priceUpImage = (ImageView) contentView.findViewById(R.id.img_price_up);
		priceEdit = (EditText) contentView.findViewById(R.id.et_price);
		zeroTopLayout = (LinearLayout) contentView.findViewById(R.id.ll_zt);
		limitDownLayout = (LinearLayout) contentView.findViewById(R.id.ll_dt);
		limitUpText = (TextView) contentView.findViewById(R.id.tv_ztj);
		limitDownText = (TextView) contentView.findViewById(R.id.tv_dtj);
		countEdit = (EditText) contentView.findViewById(R.id.et_count);
		availableText = (TextView) contentView.findViewById(R.id.tv_avacount);
		needCapitalText = (TextView) contentView
				.findViewById(R.id.tv_need_captial);

		funcLayout = (LinearLayout) contentView.findViewById(R.id.ll_func);
		btnQc = (Button) contentView.findViewById(R.id.btn_qc);
		btnBc = (Button) contentView.findViewById(R.id.btn_bc);
		btnSc = (Button) contentView.findViewById(R.id.btn_sc);
		btnEntrust = (Button) contentView.findViewById(R.id.btn_entrust);

		tradeContentLayout.setDrawingCacheEnabled(true);
		tradeContentLayout.setDrawingCacheBackgroundColor(context
				.getResources().getColor(R.color.fest_trade_bg));
		keyboardHelper = new KeyboardHelper(contentView, this.context,
				countEdit);
		keyboardHelper.setTradeMode(tradeMode);
		keyboardHelper.setKeyboardListener(this);

		closeImage.setOnClickListener(this);
		priceDownImage.setOnClickListener(this);
		priceUpImage.setOnClickListener(this);
		zeroTopLayout.setOnClickListener(this);
		limitDownLayout.setOnClickListener(this);
		btnQc.setOnClickListener(this);
		btnBc.setOnClickListener(this);
		btnSc.setOnClickListener(this);
		btnEntrust.setOnClickListener(this);

		priceEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Every price change restarts the 500 ms capital estimate.
				uiHandler.removeMessages(1);
				uiHandler.sendEmptyMessageDelayed(1, 500);
				// In modes 1, 5, 7 and 8, a non-empty change schedules the quantity query 2 s
				// later and restarts that delay on each keystroke, unless suppressTextWatch is
				// set; then the flag is cleared and the query goes out at once. Typing 1, 0, . in
				// mode 1 sends one query 2 s after the last key.
				if (tradeMode == 1
						|| tradeMode == 5
						|| tradeMode == 7
						|| tradeMode == 8) {

					if (s.length() == 0) {
						return;
					}
					if (suppressTextWatch) {
						suppressTextWatch = false;
						uiHandler.sendEmptyMessage(2);
						return;
					} else {
						uiHandler.removeMessages(2);
						uiHandler.sendEmptyMessageDelayed(2, 2000);
					}

				} else {
					// Other modes re-query only in the suppressed case, so typing a price there
					// does not send a quantity query.
					if (s.length() == 0) {
						return;
					}
					if (suppressTextWatch) {
						suppressTextWatch = false;
						uiHandler.sendEmptyMessage(2);
						return;
					}
				}
			}
		});
		countEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Count changes only restart the capital estimate.
				uiHandler.removeMessages(1);
				uiHandler.sendEmptyMessageDelayed(1, 500);
			}
		});
		// Returning true consumes the touch, so the EditText's own touch handling does not run.
		// The custom keyboard and focus are set here by hand, and the position buttons are hidden
		// while typing.
		priceEdit.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				funcLayout.setVisibility(View.GONE);
				keyboardHelper.showKeyboard(priceEdit);
				priceEdit.requestFocus();
				return true;
			}
		});
		priceEdit.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Losing focus brings the position buttons back and hides the custom keyboard.
				if (hasFocus) {
					funcLayout.setVisibility(View.GONE);
					keyboardHelper.showKeyboard(priceEdit);
				} else {
					funcLayout.setVisibility(View.VISIBLE);
					keyboardHelper.hideKeyboard();
				}

			}
		});
		countEdit.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				funcLayout.setVisibility(View.GONE);
				keyboardHelper.showKeyboard(countEdit);
				countEdit.requestFocus();
				return true;
			}
		});
		countEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					funcLayout.setVisibility(View.GONE);
					keyboardHelper.showKeyboard(countEdit);
				} else {
					funcLayout.setVisibility(View.VISIBLE);
					keyboardHelper.hideKeyboard();
				}

			}
		});

	}

	@Override
	public void onKeyboardHidden() {
		// Brings the position buttons back when the helper hides its keyboard.
		funcLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void onQuarterPositionClick() {
		// A quarter, rounded down to hundreds: 2500 / 400 = 6, shown as 600.
		if (availableQuantity == null || availableQuantity.equals(""))
			return;
		int count = Integer.parseInt(availableQuantity);
		count /= 100 * 4;
		countEdit.setText(count * 100 + "");
	}

	/**
	 * Row data for the account popup: account holds the display label built in refreshAccountList,
	 * name the saved account name, and mode the mode string compared with the current account's
	 * type.
	 */
	public class AccountItem {
		String account; // 账号
		String name; // 账号名
		String mode;

		public void setName(String s) {
			name = s;
		}

		public void setAccount(String s) {
			account = s;
		}

		public void setMode(String s) {
			mode = s;
		}

		public String getName() {
			return name;
		}

		public String getAccount() {
			return account;
		}

		public String getMode() {
			return mode;
		}
	}

	/**
	 * Reads the widget's accountItems on every call, so it shows whichever list refreshAccountList
	 * built last whenever the ListView asks again.
	 */
	class AccountListAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public AccountListAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		private class AccountViewHolder {
			CustomTextView nameText;
			CustomTextView accountText;
		}

		public int getCount() {
			if (accountItems == null)
				return 0;
			return accountItems.size();
		}

		public Object getItem(int position) {
			if (accountItems == null)
				return null;
			return accountItems.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			AccountViewHolder holder = null;
			// Recycled rows keep their holder in the view tag, so lookups happen only once per
			// inflated row.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.trade_title_pop_item,
						null);
				holder = new AccountViewHolder();
				holder.nameText = (CustomTextView) convertView
						.findViewById(R.id.entrust_name);
				holder.accountText = (CustomTextView) convertView
						.findViewById(R.id.entrust_account);
				convertView.setTag(holder);
			} else {
				holder = (AccountViewHolder) convertView.getTag();
			}
			// The label goes into the name view and the name into the account view, matching the
			// row layout as it is used here.
			holder.nameText.setText(accountItems.get(position).getAccount()); // 名称
			holder.accountText.setText(accountItems.get(position).getName()); // 账号
			return convertView;
		}
	}

	/**
	 * setOptions must run before the adapter is given to a list, because getCount reads
	 * options.length.
	 */
	class OptionListAdapter extends BaseAdapter {
		private String[] options;
		private LayoutInflater inflater;

		public OptionListAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		private class OptionViewHolder {
			CustomTextView textView;
		}

		public void setOptions(String[] options) {
			this.options = options;
		}

		public int getCount() {
			return options.length;
		}

		public Object getItem(int position) {
			return options[position];
		}

		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			OptionViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.fest_buyorsell_pop_item,
						null);
				holder = new OptionViewHolder();
				holder.textView = (CustomTextView) convertView
						.findViewById(R.id.tv);
				convertView.setTag(holder);
			} else {
				holder = (OptionViewHolder) convertView.getTag();
			}
			holder.textView.setText(options[position]);
			return convertView;
		}
	}

	/**
	 * 初始化
	 * 
	 * @param context
	 *            父容器Activity
	 */
	private void initialize(Context context) {

		// Inflates the whole layout as one child that fills the width, binds only the menu views,
		// and fills the account list so the header is right from the start.
		this.context = context;
		rootView = (RelativeLayout) LayoutInflater.from(context).inflate(
				R.layout.fest_trade_layout, null);

		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		this.addView(rootView, p);

		findTopViews(rootView);
		refreshAccountList();
		// The widget listens to the background timer until it leaves the window; it listens to
		// network changes while attached (onAttachedToWindow).
		BackgroundTimer.getInstance(context).setBackgroundListener(this);
	}

	public FastTradeWidget(Context context, AttributeSet attr, int flag) {
		super(context, attr, flag);
		initialize(context);
	}

	private void findTopViews(View contentView) {
		// Binds the menu views and routes their clicks to onClick.
		menuLayout = (LinearLayout) contentView.findViewById(R.id.festmenu);
		accountLayout = (RelativeLayout) contentView
				.findViewById(R.id.trade_account_layout);
		accountNameText = (CustomTextView) contentView
				.findViewById(R.id.name);
		accountIdText = (CustomTextView) contentView
				.findViewById(R.id.account);

		buyButtonLayout = (RelativeLayout) contentView
				.findViewById(R.id.btn_buy);
		sellButtonLayout = (RelativeLayout) contentView
				.findViewById(R.id.btn_sell);
		cancelButtonLayout = (RelativeLayout) contentView
				.findViewById(R.id.btn_cancel);
		chicangButtonLayout = (RelativeLayout) contentView
				.findViewById(R.id.btn_chicang);

		accountLayout.setOnClickListener(this);
		buyButtonLayout.setOnClickListener(this);
		sellButtonLayout.setOnClickListener(this);
		cancelButtonLayout.setOnClickListener(this);
		chicangButtonLayout.setOnClickListener(this);
	}

	/**
	 * 把menu面板切换为trade面板
	 * 
	 * @param tradeMode
	 *            具体的操作类型
	 */
	private void switchTradeMode(int tradeMode) {
		// Order matters. The views must be bound before use, tradeMode must be set before
		// resetInputs and refreshStockUi read it, and the shareholder query goes last so its reply
		// lands on a reset panel.
		if (tradeViewListener != null) {
			tradeViewListener.onShowStateChanged(true);
		}
		if (tradeContentLayout == null) {
			bindContentViews(rootView);
		}

		this.tradeMode = tradeMode;
		if (keyboardHelper != null) {
			keyboardHelper.setTradeMode(tradeMode);
		}
		resetInputs();
		refreshStockUi();
		menuLayout.setVisibility(View.GONE);
		tradeContentLayout.setVisibility(View.VISIBLE);
		queryShareholder();
	}

	/**
	 * 处理切换的账号。
	 * 
	 * @param addAccount
	 *            是否增加账户。
	 * @param accountType
	 *            账号类型
	 * @param account
	 *            要切换的账号。
	 */
	public boolean handleAccountSwitch(boolean addAccount, String accountType,
			String account) {
		// 清除交易管理的交易账号信息。
		TradeManager.getInstance().setAccount("");
		// The trade manager's account is cleared and then set to the target if one is given. When
		// logged in, adding clears the current account, finishes trade activities and opens login
		// with a clearaccount flag, while choosing an account goes through loginAccount. When
		// logged out, adding does the same, and choosing opens login prefilled with the account
		// and its mode. The result is always true.
		if (account != null) {
			TradeManager.getInstance().setAccount(account);
		}
		if (TradeUtils.isLoggedIn()) {
			// 已登录
			if (addAccount) {
				// 清除当前交易账号
				TradeUtils.clearCurrentAccount();
				TradeActivityManager.getInstance().finishActivitiesIfNeeded(true);
				Bundle apBundle = new Bundle();
				apBundle.putBoolean("clearaccount", true);
				TradeActivityManager.getInstance().setArguments(apBundle);
				TradeUtils.startLogin(context, 0);
			} else {
				// 已登录状态下切换账号,尝试自动登录
				loginAccount(account, accountType);
			}
		} else {
			// 未登录

			if (addAccount) {
				// 新添加用户
				TradeUtils.clearCurrentAccount();
				TradeActivityManager.getInstance().finishActivitiesIfNeeded(true);
				Bundle apBundle = new Bundle();
				apBundle.putBoolean("clearaccount", true);
				TradeActivityManager.getInstance().setArguments(apBundle);
				TradeUtils.startLogin(context, 0);
			} else {
				Bundle apBundle = new Bundle();
				apBundle.putString("account", account);
				apBundle.putInt("entrust_mode",
						Functions.parseInt(accountType));
				TradeActivityManager.getInstance().setArguments(apBundle);
				TradeUtils.startLogin(context, 0);
			}
		}
		return true;
	}

	public void showToast(String text) {
		// Skips the toast when no context is held.
		if (context == null) {
			return;
		}
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onFullPositionClick() {
		// Same rule as the full-position button in onClick: sell modes 2 and 6 take everything,
		// and the rest round down to hundreds.
		if (availableQuantity == null || availableQuantity.equals(""))
			return;
		if (tradeMode == 2
				|| tradeMode == 6) {
			// 全仓
			countEdit.setText(availableQuantity);
		} else {
			// 取整到100股
			int count = Integer.parseInt(availableQuantity);
			count /= 100 * 1;
			countEdit.setText(count * 100 + "");
		}
	}

	/**
	 * 切换交易账号
	 */
	private void switchAccount(AccountChangeListener accoutCallback,
			StockQuote quote) {
		// When AppConfig.isFlagOverride is true, the login is verified first and the switch starts
		// only on success; on failure the waiting dialog is closed, the list refreshed and the
		// user told to log in again. Otherwise the switch starts directly.
		if (AppConfig.isFlagOverride()) {
			TradeManager.getInstance().verifyLogin(new TradeManager.AccountCallback() {
				@Override
				public void onSuccess() {
					TradeManager.getInstance().switchAccount(accoutCallback, quote);
				}

				@Override
				public void onFailure() {
					// 关闭切换账号的 loading
					getChangingAccountDialog().cancel();
					refreshAccountList();
					showToast("切换账号失败，需要重新登陆。");
				}

			}, false);
		} else {
			TradeManager.getInstance().switchAccount(accoutCallback, quote);
		}
	}

	/**
	 * 切换账号
	 * 
	 * @param account
	 *            要切换的账号
	 * @param mode
	 *            要切换的账号模式
	 */
	private void loginAccount(String account, String mode) {
		// An empty account does nothing. Otherwise the current account is cleared and the trade
		// manager's list is searched for an entry whose price equals the account and whose type
		// matches the mode. A match shows the waiting dialog and switches in place; with no match,
		// the list is refreshed and login opens with the account and mode.
		if (TextUtils.isEmpty(account)) {
			return;
		}
		TradeUtils.clearCurrentAccount();
		ArrayList<StockQuote> list = TradeManager.getInstance().getAccounts();
		StockQuote quote;
		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				quote = list.get(i);
				if (quote.getPrice().equals(account)
						&& quote.getPrice().equals(account)
						&& ("" + quote.getType()).equals(mode)) {
					getChangingAccountDialog().show();
					// 开始切换账号
					switchAccount(FastTradeWidget.this, quote);
					return;
				}
			}
		}
		refreshAccountList();
		Bundle apBundle = new Bundle();
		apBundle.putString("account", account);
		apBundle.putInt("entrust_mode", Functions.parseInt(mode));
		TradeActivityManager.getInstance().setArguments(apBundle);
		TradeUtils.startLogin(context, 0);
	}

	@Override
	public void onAccountChangeFailed(TradeManager.AccountChangeEvent event) {
		// Closes the waiting dialog and rebuilds the list so the header matches whatever account
		// is now current.
		getChangingAccountDialog().cancel();
		refreshAccountList();
		showToast("切换账号失败，需要重新登陆。");
	}

	@Override
	public void onPriceSelected(String price) {
		// Ignores the "--" placeholder and "0". Arming suppressTextWatch first makes the resulting
		// price change fire the quantity query at once.
		if (price.equals("--") || price.equals("0"))
			return;
		suppressTextWatch = true;
		priceEdit.setText(price);

	}

	@Override
	public void onTradeReset() {
		// Posts message 0 instead of resetting directly, so the reset runs on the handler's thread
		// after any work already queued.
		uiHandler.sendEmptyMessage(0);
	}
}
