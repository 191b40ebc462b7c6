/*
 * Lets the user open an over-the-counter account with a chosen registration institution, while the
 * inherited table lists institutions in the unopened or opened state picked by the radio group.
 * Each list query is built through getRequestParam and addRequestParams, and an unopened-mode
 * reply fills two parallel lists of institution codes and names; the names feed the dropdown. The
 * add button opens a confirmation dialog, and its confirm action sends request 12900 with the code
 * at the dropdown's selected index. The isRequesting flag blocks a second open request until
 * handleResponse runs or a timeout or network error for that request is handled.
 */
package com.android.dazhihui.ui.delegate.screen.otc;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.push.AppContext;
import com.android.dazhihui.trade.config.TradeConstants;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.model.screen.TableListScreen;
import com.android.dazhihui.ui.model.DialogModel;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.DropDownEditTextView;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.AppConfig;

import java.util.ArrayList;
import java.util.Hashtable;

public class OtcOpenAccountFragment extends TableListScreen {
	private EditText et_zczh;
	private RadioGroup radioGroup;
	private RadioButton rb_unopen, rb_open;
	private Button btn_add;
	private DropDownEditTextView dd_djjg;
	/**
	 * Parallel to DJJGNameData: entry i of both lists is appended in the same loop pass of
	 * onResponseReceived, so the dropdown's selected position picks the code that matches the
	 * shown name.
	 */
	private ArrayList<String> DJJGCodeData = new ArrayList<String>();// 登记机构代码（String存储）
	private ArrayList<String> DJJGNameData = new ArrayList<String>();// 登记机构名称
	/**
	 * Set when an open request is sent; cleared in handleResponse for any reply, and in
	 * handleTimeout or netException only for request2 while this screen's activity is in front.
	 */
	private boolean isRequesting = false;
	/**
	 * The most recent open-account request; replies and errors are compared with it by identity to
	 * tell them apart from list queries.
	 */
	private TradeRequest request2 = null;

	/**
	 * Checks for an empty institution list before indexing it, because get on an empty list would
	 * throw. It then shows the account number and the selected institution name, and only the
	 * confirm button goes on to send the request.
	 */
	private void confirmOpenAccount() {
		if (this.DJJGCodeData.size() > 0) {
			String districtStr = this.DJJGCodeData.get(this.dd_djjg
					.getSelectedItemPosition());
			if (districtStr != null) {
				DialogModel model = DialogModel.create();
				model.add("客户代码:", this.et_zczh.getText().toString());
				model.add("登记机构:", this.dd_djjg.getCurrentItem());
				ConfirmDialog confirmDialog = new ConfirmDialog();
				confirmDialog.setTitle("开户确认");
				confirmDialog.setListData(model.getTableList());
				confirmDialog.setContentText("是否开户？");
				confirmDialog.setConfirmButton("确定",
						new ConfirmDialog.ConfirmListener() {
							public void onListener() {
								OtcOpenAccountFragment.this.sendOpenAccount();
							}
						});
				confirmDialog.setCancelButton("取消", null);
				confirmDialog.showIn(getActivity());
			} else {
				showToast("登记机构参数为空！");
			}
		} else {
			showToast("登记机构参数为空！");
		}
	}

	private void bindListeners() {
		this.btn_add.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				OtcOpenAccountFragment.this.confirmOpenAccount();
			}
		});

		this.radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Switching mode reloads the table for the new state and empties the
						// institution lists and the dropdown, so codes from the previous query are
						// never paired with a new selection; they are refilled only when an
						// unopened-mode reply arrives.
						OtcOpenAccountFragment.this.resetList();
						requestData(true);
						DJJGCodeData.clear();
						DJJGNameData.clear();
						OtcOpenAccountFragment.this.dd_djjg.clear();
					}
				});
	}

	private void sendOpenAccount() {
		// A second tap while an open request is outstanding only shows a short centred toast
		// (duration 0 and gravity 17 are Toast.LENGTH_SHORT and Gravity.CENTER).
		if (this.isRequesting) {
			Toast toast = Toast.makeText(getActivity(),
					"　　委托请求正在发送中，请稍后点击。", 0);
			toast.setGravity(17, 0, 0);
			toast.show();
		} else {
			TradePacket tradePack = TradeUtils.createPacket("12900");
			// Uses the same selected index as the dialog, so the code sent matches the name the
			// user confirmed.
			tradePack.put("6110", this.DJJGCodeData.get(this.dd_djjg
					.getSelectedItemPosition()));
			tradePack.put("1010", "1");
			tradePack.put("2315", "2");
			CryptoPacket[] cryptoPack = new CryptoPacket[1];
			cryptoPack[0] = new CryptoPacket(tradePack.toBytes());
			this.request2 = new TradeRequest(cryptoPack);
			registRequestListener(this.request2);
			sendRequest(this.request2, true);
			this.isRequesting = true;
		}
	}

	@Override
	public void initColumns() {
		View view = this.layoutInflater.inflate(
				R.layout.trade_otc_institution, null);
		super.addContentView(view);
		this.et_zczh = ((EditText) view.findViewById(R.id.et_zczh));
		this.et_zczh.setFocusable(false);
		this.et_zczh.setText(TradeConstants.accountNo);
		this.radioGroup = ((RadioGroup) this.rootView
				.findViewById(R.id.radioGroup));
		this.rb_unopen = ((RadioButton) view.findViewById(R.id.rb_unopen));
		this.rb_open = ((RadioButton) view.findViewById(R.id.rb_open));
		this.btn_add = ((Button) view.findViewById(R.id.btn_add));
		this.dd_djjg = ((DropDownEditTextView) view.findViewById(R.id.dd_djjg));
		this.dd_djjg.setEditable(false);
		bindListeners();
	}

	@Override
	public void onVisible() {
		// Each time the screen becomes visible, the institution data is dropped and the table is
		// queried again, so codes from an earlier load do not survive a reload.
		DJJGCodeData.clear();
		DJJGNameData.clear();
		this.dd_djjg.clear();
		requestData(true);
	}

	@Override
	public Object getRequestParam() {
		// onResponseReceived compares request.getTag() with the string "Unopen" to recognise
		// unopened-mode results, and this method returns that same string.
		if (this.rb_unopen.isChecked()) {
			return "Unopen";
		}
		return "Open";
	}

	@Override
	public void handleResponse(NetRequest request, NetResponse response) {
		super.handleResponse(request, response);
		CryptoPacket cryptoPack = ((TradeResponse2) response).getTradePack();
		boolean isConnected = CryptoPacket.checkConnected(cryptoPack,
				getActivity());
		// Cleared before the identity check, so any reply, including one to a list query,
		// re-enables sending.
		this.isRequesting = false;
		// Only the open request's reply is parsed here: on success the text in field 1208 of row 0
		// is shown in a result dialog, otherwise the packet's error message is shown as a toast.
		if ((isConnected) && (request == this.request2)) {
			TradePacket tradePack = TradePacket.fromBytes(cryptoPack
					.getPayload());
			if (tradePack.isSuccess()) {
				String msg = Functions.nullToEmpty(tradePack
						.getString(0, "1208"));
				super.showResultDialog(msg, true);
			} else {
				super.showToast(tradePack.getErrorMessage());
			}
		}
	}

	@Override
	public void handleTimeout(NetRequest request) {
		super.handleTimeout(request);
		AppContext appContext = AppContext.getInstance();
		// Errors are reported only while this screen's activity is in front; otherwise
		// isRequesting also stays set.
		if (getActivity() == appContext.getCurrentActivity()) {
			if (request == this.request2) {
				this.isRequesting = false;
				Toast toast = Toast.makeText(getActivity(), "　　开户请求委托超时，请检查网络。",
						0);
				toast.setGravity(17, 0, 0);
				toast.show();
			} else {
				super.promptNetError(1);
			}
		}
	}

	@Override
	public void netException(NetRequest request, Exception ex) {
		super.netException(request, ex);
		AppContext appContext = AppContext.getInstance();
		if (getActivity() == appContext.getCurrentActivity()) {
			if (request == this.request2) {
				this.isRequesting = false;
				Toast toast = Toast.makeText(getActivity(), "　　网络异常，请检查网络。",
						0);
				toast.setGravity(17, 0, 0);
				toast.show();
			} else {
				super.promptNetError(9);
			}
		}
	}

	@Override
	public void onResponseReceived(TradePacket tradePack, NetRequest request) {
		int count = tradePack.getRowCount();
		// Only successful unopened-mode results with rows fill the dropdown; an opened-mode reply,
		// a failed reply or an empty one leaves the lists untouched.
		if (request.getTag() != null && "Unopen".equals(request.getTag())) {
			if (tradePack.isSuccess()) {
				if (count > 0) {
					for (int i = 0; i < count; i++) {
						// Which fields hold the code and the name depends on the app flag:
						// 6110/3195 when it is 8662, 1115/1089 otherwise. A missing field is
						// stored as an empty string rather than null.
						if (AppConfig.getFlag() == 8662) {
							this.DJJGCodeData.add(Functions
									.nullToEmpty(tradePack
											.getString(i, "6110")));
							this.DJJGNameData.add(Functions
									.nullToEmpty(tradePack
											.getString(i, "3195")));
						} else {
							this.DJJGCodeData.add(Functions
									.nullToEmpty(tradePack
											.getString(i, "1115")));
							this.DJJGNameData.add(Functions
									.nullToEmpty(tradePack
											.getString(i, "1089")));
						}
					}
					// The dropdown is filled with the names and starts at index 0, which is the
					// index confirmOpenAccount reads if the user picks nothing else.
					this.dd_djjg.setDataList(this.DJJGNameData, 0, false);
				}
			}
		}
	}

	@Override
	public TradePacket addRequestParams(TradePacket requestPack) {
		// The state filter follows the radio buttons: 2 for unopened, 1 for opened. If neither is
		// checked, 1011 is left out, while 2315 is always set.
		if (this.rb_unopen.isChecked()) {
			requestPack.put("1011", "2");
		} else if (this.rb_open.isChecked()) {
			requestPack.put("1011", "1");
		}
		requestPack.put("2315", "2");
		return requestPack;
	}

	@Override
	public void onRowClick(TableLayoutGroup.TableRow2 tableRow, int position,
			String[] nums, String[] contents) {
		// In unopened mode, a row click selects the dropdown entry whose text equals the row's
		// 1089 value after trimming. For example, a row value " Name " matches entry "Name" at
		// index 2, and the dropdown is reset with index 2 selected. Entries themselves are not
		// trimmed, and when nothing matches the selection is left as it was.
		String billcodestr = "";
		if (this.rb_unopen.isChecked()) {
			Hashtable<String, String> rowDatas = this.getRowData(position);
			if (rowDatas.get("1089") == null) {
				billcodestr = "";
			} else {
				billcodestr = rowDatas.get("1089");
			}
			int currentValue = -1;
			for (int i = 0; i < this.dd_djjg.getDataList().size(); i++) {
				if (billcodestr.trim().equals(
						this.dd_djjg.getDataList().get(i))) {
					currentValue = i;
					break;
				}
			}

			if (currentValue != -1)
				this.dd_djjg.setDataList(this.dd_djjg.getDataList(), currentValue,
						true);
		}
	}
}
