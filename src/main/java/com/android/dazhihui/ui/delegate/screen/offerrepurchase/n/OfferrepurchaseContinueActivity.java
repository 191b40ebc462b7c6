/*
 * Lists the user's held products and lets them pick one and change how it is renewed, either with
 * an open/close setting or with a change that needs an end date. Two radio rows choose the mode,
 * and the mode picks the query code sent by queryHoldList. The reply fills holdList with one field
 * map per row, which HoldListAdapter displays. Tapping a row copies its fields into the activity
 * fields that the submit requests read. Confirming sends one of three requests, chosen by the mode
 * and by the AppConfig flag. On success the inputs and list are cleared and the list is queried
 * again.
 */
package com.android.dazhihui.ui.delegate.screen.offerrepurchase.n;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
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
import com.android.dazhihui.trade.config.BirthdayPickerPopup;
import com.android.dazhihui.trade.config.StockRequestFields;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.model.DialogModel;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.CustomTextView;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.DataUtils;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;

/**
 * 持仓产品续作页面
 */
public class OfferrepurchaseContinueActivity extends DelegateBaseActivity
		implements DzhHeader.ChildClickListener, DzhHeader.TitleListener, View.OnClickListener {
	private DzhHeader header;

	/* 名称 */
	private TextView productText;
	private RelativeLayout openCloseRow;
	private ImageView openCloseCheck;
	private TextView openCloseText;
	private RelativeLayout modifyRow;
	private ImageView modifyCheck;
	private TextView modifyText;
	/* 日期选择 */
	private RelativeLayout selectDateRow;
	private TextView orderDateText;
	/* 确定按钮 */
	private Button sendButton;
	private ImageView emptyImage;
	private ListView holdListView;

	/**
	 * Together with isOpenCloseMode this forms a radio pair: onClick and initListeners set exactly
	 * one of them true.
	 */
	private boolean isModifyMode;
	private boolean isOpenCloseMode;
	private Calendar calendar;
	private HoldListAdapter holdAdapter;

	private TradeRequest queryRequest;
	private TradeRequest modifyRequest;
	private TradeRequest continueRequest;
	private TradeRequest modifyDateRequest;

	/**
	 * One map per returned row, keyed by the packet's header names; the adapter reads it directly.
	 */
	private ArrayList<Hashtable<String, String>> holdList;
	private Hashtable<String, String> selectedHoldItem;

	/**
	 * True when the screen opened with extras and no row has been tapped since. While it is true,
	 * refreshCheckState keeps the product text, and showDatePicker skips its need for a selected
	 * row.
	 */
	private boolean hasExtras = false;
	private String title, nameMark, codeMark, repurchaseAmount, num, account,
			accountType, callbackName, markStartDate, amountLabel;
	private String modifyLabel = "";

	private String[] productFields, productFieldsExt;
	private int currentQueryType;
	private int queryBaseCode;
	private int expectedCode;
	private String expectedCodeText;

	public OfferrepurchaseContinueActivity() {
		// The AppConfig flag picks the whole profile at once: the query code for modify mode,
		// which submit request confirmContinue sends, and the row key read for the amount.
		if (AppConfig.getFlag() == 8661 || AppConfig.getFlag() == 8635) {
			amountLabel = "金额";
			modifyLabel = "预约不再续作";
			queryBaseCode = 12248;
			expectedCode = 12250;
			expectedCodeText = "1892";
		} else { // 普通
			amountLabel = "金额";
			modifyLabel = "续作变更";
			queryBaseCode = 12402;
			expectedCode = 12404;
			expectedCodeText = "1044";
		}
	}

	private void readIntentExtras() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			title = bundle.getString("title", "");
			nameMark = bundle.getString("name_Mark", "");
			codeMark = bundle.getString("code_mark", "");
			account = bundle.getString("account", "");
			accountType = bundle.getString("account_type", "");
			num = bundle.getString("num", "");
			callbackName = bundle.getString("callback", "");
			bundle.getString("mark_rate", "");
			markStartDate = bundle.getString("mark_start_date", "");
			bundle.getString("mark_end_date", "");
			repurchaseAmount = bundle.getString("repurchase_amount", "");

			hasExtras = true;
		}
		// lookupCodeLists returns an array whose element 1 is taken as the field list; a null list
		// falls back to an empty array.
		productFields = StockRequestFields.lookupCodeLists(String.valueOf(12195))[1];
		if (productFields == null) {
			productFields = new String[0];
		}
		productFieldsExt = StockRequestFields.lookupCodeLists(String.valueOf(queryBaseCode + 1))[1];
		if (productFieldsExt == null) {
			productFieldsExt = new String[0];
		}
		// Both the list and its adapter must exist before initListeners runs, because it sets the
		// adapter and calls refreshCheckState, which clears the list.
		holdList = new ArrayList();

		holdAdapter = new HoldListAdapter();
		calendar = Calendar.getInstance();
	}

	private void showDatePicker() {
		// A date can be picked only when a product came in through the extras or a row has been
		// tapped.
		if ((!hasExtras) && (this.selectedHoldItem == null)) {
			showShortToast("请先选择产品");
			return;
		}
		final BirthdayPickerPopup birthdayPicker = new BirthdayPickerPopup(this);
		birthdayPicker.setTipText("设置日期");
		birthdayPicker.setDimBackground(true);
		String dateText = this.orderDateText.getText().toString();
		if (!TextUtils.isEmpty(dateText)) {
			// The text is split on "-" into year, month and day; the month is reduced by one
			// because Calendar months count from zero. With fewer than three parts the calendar
			// keeps its previous value.
			String[] dateParts = dateText.split("-");
			if (dateParts.length >= 3) {
				this.calendar.set(DataUtils.parseIntSafe(dateParts[0]),
						DataUtils.parseIntSafe(dateParts[1]) - 1, DataUtils.parseIntSafe(dateParts[2]));
			}
			birthdayPicker.setSelectedDate(this.calendar);
		}
		birthdayPicker.setDateRange(DataUtils.toCalendar("", 1), null);
		birthdayPicker.setOnDismissListener(new PopupWindow.OnDismissListener() {
			// Sets the window back to full opacity when the popup closes, so the dim from
			// setDimBackground(true) does not stay on screen.
			public void onDismiss() {
				birthdayPicker.setWindowAlpha(1.0F);
			}
		});
		birthdayPicker.setDateListener(new BirthdayPickerPopup.DateSelectListener() {
			public void onDateSelected(String text) {
				OfferrepurchaseContinueActivity.this.orderDateText.setText(text);
			}
		});
		birthdayPicker.showAt(this.orderDateText);
	}

	/**
	 * Checks that a product is chosen, and in modify mode that an end date is set, then shows a
	 * summary dialog; nothing is sent until the user confirms.
	 */
	private void confirmContinue() {
		if (TextUtils.isEmpty(this.productText.getText().toString())) {
			showShortToast("请选择续作产品");
			return;
		}
		if (this.isModifyMode) {
			if (TextUtils.isEmpty(this.orderDateText.getText().toString())) {
				showShortToast("请选择续作结束日期");
				return;
			}
		}
		DialogModel model = DialogModel.create();
		model.add("产品：", this.productText.getText().toString());
		model.add("委托" + amountLabel + "：", this.repurchaseAmount);

		// The summary rows follow the mode: open/close shows only its setting, while modify also
		// shows the chosen end date.
		if (this.isOpenCloseMode) {
			model.add("续作设置：", this.openCloseText.getText().toString());
		} else {
			model.add("续作设置：", this.modifyText.getText().toString());
			model.add("续作结束日期：", this.orderDateText.getText().toString());
		}

		final ConfirmDialog confirmDialog = new ConfirmDialog();
		confirmDialog.setTitle("确认续作设置");
		confirmDialog.setListData(model.getTableList());
		confirmDialog.setContentText("是否确认续作设置?");
		confirmDialog.setConfirmButton(getResources().getString(R.string.confirm),
				new ConfirmDialog.ConfirmListener() {
					public void onListener() {

						// Open/close mode always sends requestOpenClose. Modify mode sends
						// requestModifyDate under the 12250 profile and requestContinueChange
						// otherwise.
						if (OfferrepurchaseContinueActivity.this.isOpenCloseMode) {
							requestOpenClose(true);
						} else if (OfferrepurchaseContinueActivity.this.isModifyMode) {
							if (expectedCode == 12250)
								requestModifyDate(true);
							else
								requestContinueChange(true);
						}
					}
				});
		confirmDialog.setCancelButton(getResources().getString(R.string.cancel),
				null);
		confirmDialog.showIn(this);
	}

	private void initListeners() {
		this.productText.addTextChangedListener(new TextWatcher() {
			// The send button is enabled exactly when the product text is non-empty, so clearing
			// the inputs also disables it.
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String text = OfferrepurchaseContinueActivity.this.productText.getText().toString();
				if ((TextUtils.isEmpty(text)) || (text.length() == 0)) {
					OfferrepurchaseContinueActivity.this.sendButton.setEnabled(false);
				} else {
					OfferrepurchaseContinueActivity.this.sendButton.setEnabled(true);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});
		this.openCloseRow.setOnClickListener(this);
		this.modifyRow.setOnClickListener(this);
		this.sendButton.setOnClickListener(this);

		this.modifyText.setText(modifyLabel);

		// The screen starts in open/close mode; refreshCheckState then sets the query code that
		// init's first queryHoldList uses.
		this.isModifyMode = false;
		this.isOpenCloseMode = true;
		refreshCheckState();
		this.selectDateRow.setOnClickListener(this);
		this.sendButton.setOnClickListener(this);
		this.holdListView.setAdapter(this.holdAdapter);

		// The extras prefill the product as "name code" only when both parts are non-empty.
		if ((!TextUtils.isEmpty(this.nameMark)) && (!TextUtils.isEmpty(this.codeMark))) {
			this.productText.setText(this.nameMark + " " + this.codeMark);
		}
	}

	/**
	 * Applies the current mode. It clears the list, and clears the product and date inputs only
	 * when no extras are active. It sets currentQueryType to 12194 for open/close or to
	 * queryBaseCode for modify. The date row is VISIBLE (0) only in modify mode and GONE (8)
	 * otherwise.
	 */
	private void refreshCheckState() {
		resetInputs(!this.hasExtras, true);
		if (this.isOpenCloseMode) {
			this.currentQueryType = 12194;
			this.openCloseCheck.setImageResource(R.drawable.point_sel);
		} else {
			this.openCloseCheck.setImageResource(R.drawable.point_nor);
		}
		if (this.isModifyMode) {
			this.currentQueryType = queryBaseCode;
			this.modifyCheck.setImageResource(R.drawable.point_sel);
			this.selectDateRow.setVisibility(0);
		} else {
			this.modifyCheck.setImageResource(R.drawable.point_nor);
			this.selectDateRow.setVisibility(8);
		}
	}

	private void bindViews() {
		this.header = ((DzhHeader) findViewById(R.id.mainmenu_upbar));
		this.header.setup(this, this);

		this.productText = ((TextView) findViewById(R.id.product_tv));

		LinearLayout holdListLayout = (LinearLayout) findViewById(R.id.repurchase_ll2);

		this.openCloseRow = ((RelativeLayout) findViewById(R.id.open_close_rl));
		this.openCloseCheck = ((ImageView) findViewById(R.id.open_close_iv));
		this.openCloseText = ((TextView) findViewById(R.id.open_close_tv));
		this.modifyRow = ((RelativeLayout) findViewById(R.id.modify_continue_rl));
		this.modifyCheck = ((ImageView) findViewById(R.id.modify_check_iv));
		this.modifyText = ((TextView) findViewById(R.id.modify_continue_tv));
		this.selectDateRow = ((RelativeLayout) findViewById(R.id.select_date_rl));
		TextView modifyDateLabel = (TextView) findViewById(R.id.modify_date_tv);
		this.orderDateText = ((TextView) findViewById(R.id.order_date_tv));
		this.sendButton = ((Button) findViewById(R.id.send_btn));
		this.emptyImage = ((ImageView) findViewById(R.id.img_nothing));

		this.holdListView = ((ListView) findViewById(R.id.hold_list));

		LinearLayout holdListHeader = (LinearLayout) findViewById(R.id.list_ll);

		TextView lastProfitHeader = (TextView) findViewById(R.id.tv_4);
	}

	public boolean OnChildClick(View v) {
		// Header children carry an Integer tag; tag 0 closes the screen. The method returns false
		// in every case.
		if (((Integer) v.getTag()).intValue() == 0) {
			finish();
		}
		return false;
	}

	protected void changeLookFace(LookFace face) {
		super.changeLookFace(face);
		this.header.refreshLookFace();
	}

	public void createTitleObj(Context c, DzhHeader.TitleConfig cfg) {
		cfg.title = this.title;
		cfg.style = 40;
		cfg.listener = this;
	}

	public void getTitle(DzhHeader header) {
		this.header = header;
	}

	public void handleResponse(NetRequest request, NetResponse response) {
		super.handleResponse(request, response);
		if ((request instanceof TradeRequest)) {
			CryptoPacket cryptoPacket = ((TradeResponse2) response).getPacket();
			// A null packet gets a centred toast (gravity 17 is Gravity.CENTER), and no
			// request-specific handling follows.
			if (cryptoPacket == null) {
				Toast toast1 = Toast.makeText(this, "　　连接失败，请重试!", Toast.LENGTH_SHORT);
				toast1.setGravity(17, 0, 0);
				toast1.show();
				return;
			}

			if (CryptoPacket.checkConnected(cryptoPacket, this)) {
				// Replies are matched by identity against the four stored requests. A reply to a
				// request that has since been replaced matches none of them and is ignored.
				if (request == this.queryRequest) {
					TradePacket tradePacket = TradePacket.parse(cryptoPacket.getPayload());
					if (!tradePacket.isSuccess()) {
						promptTrade(tradePacket.getMessage());
					} else {
						int count = tradePacket.getRowCount();
						// With zero rows only the visibility changes; holdList is not cleared
						// here.
						if (count == 0) {
							this.holdListView.setVisibility(8);
							this.emptyImage.setVisibility(0);
						} else {
							this.holdListView.setVisibility(0);
							this.emptyImage.setVisibility(8);
							this.holdList.clear();
							String[] keys = tradePacket.getHeaders(0);

							for (int i = 0; i < count; i++) {
								// Each row stores every header column, trimmed and with null
								// turned into "". Then "1800" is put back untrimmed when it is
								// non-empty, and "1221" is stored as getInt's value turned into a
								// string.
								Hashtable item = new Hashtable();
								String value;
								for (int j = 0; j < keys.length; j++) {
									value = tradePacket.getString(i, keys[j]);
									item.put(keys[j], Functions.nonNull(value).trim());
								}

								value = tradePacket.getString(i, "1800");
								if (!TextUtils.isEmpty(value)) {
									item.put("1800", tradePacket.getString(i, "1800"));
								}
								item.put("1221", String.valueOf(tradePacket.getInt(i, "1221")));

								this.holdList.add(item);
							}
							this.holdAdapter.notifyDataSetChanged();
						}
					}
				} else if (request == this.modifyRequest) {
					TradePacket tradePacket = TradePacket.parse(cryptoPacket.getPayload());
					if (!tradePacket.isSuccess()) {
						// When the user confirms the failure dialog, only the inputs are cleared;
						// the list stays as it was.
						showMessageDialog(tradePacket.getMessage(), new ConfirmDialog.ConfirmListener() {
							/* 点击确定 */
							@Override
							public void onListener() {
								resetInputs(true, false);
							}
						});
					} else {
						// On success this shows the text of field "1208", clears inputs and list,
						// and queries the list again without a loading dialog. The other two
						// submit replies are handled the same way.
						promptTrade(Functions.nonNull(tradePacket.getString(0, "1208")));
						resetInputs(true, true);
						queryHoldList(false);
					}
				} else if (request == this.continueRequest) {
					TradePacket tradePacket = TradePacket.parse(cryptoPacket.getPayload());
					if (!tradePacket.isSuccess()) {
						showMessageDialog(tradePacket.getMessage(), new ConfirmDialog.ConfirmListener() {
							/* 点击确定 */
							@Override
							public void onListener() {
								resetInputs(true, false);
							}

						});
					} else {
						promptTrade(Functions.nonNull(tradePacket.getString(0, "1208")));
						resetInputs(true, true);
						queryHoldList(false);
					}
				} else if (request == this.modifyDateRequest) {
					TradePacket tradePacket = TradePacket.parse(cryptoPacket.getPayload());
					if (!tradePacket.isSuccess()) {
						showMessageDialog(tradePacket.getMessage(), new ConfirmDialog.ConfirmListener() {
							/* 点击确定 */
							@Override
							public void onListener() {
								resetInputs(true, false);
							}
						});
					} else {
						promptTrade(Functions.nonNull(tradePacket.getString(0, "1208")));
						resetInputs(true, true);
						queryHoldList(false);
					}
				}
			}
		}
	}

	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		// The order matters: readIntentExtras creates the list and adapter, bindViews finds the
		// views, and initListeners needs both. queryHoldList then uses the query code that
		// initListeners set.
		setContentView(R.layout.offerrepurchase_continue_layout);
		readIntentExtras();
		bindViews();
		initListeners();

		queryHoldList(false);
	}

	public void onClick(View v) {
		int id = v.getId();
		// Switching mode resets the inputs through refreshCheckState and queries again with a
		// loading dialog, even when the row tapped is the one already selected.
		if (id == R.id.open_close_rl) {
			this.isModifyMode = false;
			if (!this.isOpenCloseMode) {
				this.isOpenCloseMode = true;
			}
			refreshCheckState();
			queryHoldList(true);
		} else if (id == R.id.modify_continue_rl) {
			this.isOpenCloseMode = false;
			if (!this.isModifyMode) {
				this.isModifyMode = true;
			}
			refreshCheckState();
			queryHoldList(true);
		} else if (id == R.id.select_date_rl) {
			showDatePicker();
		} else if (id == R.id.send_btn) {
			confirmContinue();
		}
	}

	/**
	 * Sends the start date, "1221" and "1800" values taken from the extras or the tapped row. It
	 * is stored as modifyRequest, so its reply is handled in handleResponse's modifyRequest
	 * branch.
	 */
	private void requestOpenClose(boolean showLoading) {
		TradePacket tradePacket = TradeUtils.createPacket(String.valueOf(12196));
		tradePacket.setField("1038", this.markStartDate);
		tradePacket.setField("1221", this.num);
		tradePacket.setField("1800", this.callbackName);
		CryptoPacket[] packets = { new CryptoPacket(tradePacket.getBytes()) };
		this.modifyRequest = new TradeRequest(packets);
		registRequestListener(this.modifyRequest);
		sendRequest(this.modifyRequest, showLoading);
	}

	/**
	 * Sends the end date twice: as typed in "1039", and in "1287" from the split parts formatted
	 * with pattern yyyyMMdd.
	 */
	private void requestModifyDate(boolean showLoading) {
		String dateText = this.orderDateText.getText().toString();
		String[] dateParts = dateText.split("-");
		TradePacket tradePacket = TradeUtils.createPacket(String.valueOf(12250));
		tradePacket.setField("1039", dateText);
		tradePacket.setField("1221", this.num);
		tradePacket.setField("1287", DataUtils.formatDateParts(dateParts, "yyyyMMdd"));
		tradePacket.setField("1800", this.callbackName);
		CryptoPacket[] packets = { new CryptoPacket(tradePacket.getBytes()) };
		this.modifyDateRequest = new TradeRequest(packets);
		registRequestListener(this.modifyDateRequest);
		sendRequest(this.modifyDateRequest, showLoading);
	}

	/**
	 * Unlike requestModifyDate, this names the product by account, account type and code rather
	 * than by the "1221" value.
	 */
	private void requestContinueChange(boolean showLoading) {
		String dateText = this.orderDateText.getText().toString();
		String[] dateParts = dateText.split("-");
		TradePacket tradePacket = TradeUtils.createPacket(String.valueOf(12404));
		tradePacket.setField("1019", this.account);
		tradePacket.setField("1021", this.accountType);
		tradePacket.setField("1036", this.codeMark);
		tradePacket.setField("1287", DataUtils.formatDateParts(dateParts, "yyyyMMdd"));
		tradePacket.setField("1800", this.callbackName);
		CryptoPacket[] packets = { new CryptoPacket(tradePacket.getBytes()) };
		this.continueRequest = new TradeRequest(packets);
		registRequestListener(this.continueRequest);
		sendRequest(this.continueRequest, showLoading);
	}

	public void queryHoldList(boolean showLoading) {
		// When not logged in, nothing is sent and the list keeps its current contents.
		if (!TradeUtils.isLoggedIn()) {
			return;
		}
		TradePacket tradePacket = TradeUtils.createPacket(String.valueOf(currentQueryType));
		CryptoPacket[] packets = { new CryptoPacket(tradePacket.getBytes()) };
		// Storing the request is what lets handleResponse tell this reply apart from the submit
		// replies.
		this.queryRequest = new TradeRequest(packets);
		registRequestListener(this.queryRequest);
		sendRequest(this.queryRequest, showLoading);
	}

	/**
	 * clearInputs empties the product and date fields; clearList empties the data and notifies
	 * the adapter.
	 */
	private void resetInputs(boolean clearInputs, boolean clearList) {
		if (clearInputs) {
			this.productText.setText("");
			this.orderDateText.setText("");
		}
		if (clearList) {
			this.holdList.clear();
			this.holdAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Reads holdList directly, so every change to the list must be followed by
	 * notifyDataSetChanged.
	 */
	class HoldListAdapter extends BaseAdapter {
		HoldListAdapter() {
		}

		public int getCount() {
			return OfferrepurchaseContinueActivity.this.holdList.size();
		}

		public Object getItem(int position) {
			return OfferrepurchaseContinueActivity.this.holdList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			OfferrepurchaseContinueActivity.ViewHolder viewHolder;
			// Recycled rows reuse the ViewHolder kept in the view's tag, so findViewById runs only
			// for newly inflated rows.
			if (convertView == null) {
				convertView = LayoutInflater.from(OfferrepurchaseContinueActivity.this).inflate(
						R.layout.hold_item, null);

				viewHolder = new OfferrepurchaseContinueActivity.ViewHolder();
				viewHolder.nameText = ((TextView) convertView.findViewById(R.id.name_tv));
				viewHolder.codeText = ((TextView) convertView.findViewById(R.id.code_tv));
				viewHolder.rateText = ((CustomTextView) convertView.findViewById(R.id.rate_tv));
				viewHolder.rate2Text = ((CustomTextView) convertView.findViewById(R.id.rate_tv2));
				viewHolder.dayText = ((CustomTextView) convertView.findViewById(R.id.day_tv));

				viewHolder.dayText.setText(amountLabel);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (OfferrepurchaseContinueActivity.ViewHolder) convertView.getTag();
			}

			Hashtable item = (Hashtable) OfferrepurchaseContinueActivity.this.holdList.get(position);

			// Risk info is looked up by product code; the yield cell shows a dash when that
			// info is missing.
			String code = Functions.nonNull((String) item.get("1036"));
			Hashtable riskInfo = OfferRepurchaseMainFragment.getCachedDetail(code);

			viewHolder.nameText.setText(Functions.nonNull((String) item.get("1037")));
			viewHolder.codeText.setText(code);

			if (riskInfo != null) {
				String yieldV = (String) riskInfo.get("1683");
				viewHolder.rateText.setText(DataUtils.dashIfEmpty(DataUtils.formatPercent(yieldV)));
			} else {
				viewHolder.rateText.setText(DataUtils.dashIfEmpty(""));
			}
			viewHolder.rate2Text.setText(DataUtils.dashIfEmpty((String) item.get("1598")));

			// The amount column is read under expectedCodeText, so the column shown depends on the
			// AppConfig profile.
			viewHolder.dayText.setText((CharSequence) item.get(expectedCodeText));

			// A new listener is attached on every bind, so it always captures the row's current
			// position.
			convertView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Clearing hasExtras lets the next mode switch clear the product text, and
					// makes showDatePicker rely on the row selected here.
					OfferrepurchaseContinueActivity.this.hasExtras = false;
					selectedHoldItem = (holdList.get(position));
					nameMark = (Functions.nonNull(selectedHoldItem.get("1037")));
					codeMark = (Functions.nonNull(selectedHoldItem.get("1036")));
					account = (Functions.nonNull(selectedHoldItem.get("1019")));
					accountType = (Functions.nonNull(selectedHoldItem.get("1021")));
					num = (Functions.nonNull(selectedHoldItem.get("1221")));
					callbackName = (Functions.nonNull(selectedHoldItem.get("1800")));
					markStartDate = (Functions.nonNull(selectedHoldItem.get("1038")));

					productText.setText(nameMark + " " + codeMark);

					// The amount is taken without nonNull, so it is null when the row lacks the
					// expectedCodeText column.
					repurchaseAmount = (selectedHoldItem.get(expectedCodeText));
				}
			});
			return convertView;
		}
	}

	/**
	 * Holds a row's child views; getView stores it in the row's tag.
	 */
	class ViewHolder {
		TextView nameText;
		TextView codeText;
		CustomTextView rateText;
		CustomTextView rate2Text;
		CustomTextView dayText;

		ViewHolder() {
		}
	}
}
