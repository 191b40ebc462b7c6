/*
 * Screen for applying to repurchase under an existing protocol, above a table of protocols loaded
 * by the base list screen. Clicking a row fills the protocol number, customer seat and original
 * date and seeds the date picker. Picking an apply date writes it to the apply-date field, whose
 * watcher sets the category by comparing it with the original date and then queries the amount.
 * Submitting validates, shows a confirmation, sends the application and clears the form;
 * handleResponse tells the amount and submit replies apart by the stored request objects.
 */
package com.android.dazhihui.ui.delegate.screen.xwr;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.model.screen.TableListScreen;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.CustomTextView;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.Functions;

import java.util.Hashtable;

public class RepurchaseApplyScreen extends TableListScreen {
	// 提交请求
	private TradeRequest submitRequest;
	// 协议编号
	private CustomTextView protocolNoView;
	// 购回日期
	private EditText originalDateEdit;
	// 申请购回日期
	private EditText applyDateEdit;
	// 购回金额
	private EditText amountEdit;
	// 申请类别
	private EditText categoryView;
	// 申请购回日期、购回金额
	private TradeRequest amountRequest;
	// 提交按钮
	private Button submitButton;
	// 客户所属营业部编号
	private String customerSeat;
	// 申请日期
	private int pickedYear, pickedMonth, pickedDay;

	// 清空协议编号、日期、金额
	private void clearForm() {
		protocolNoView.setText("");
		originalDateEdit.setText("");
		applyDateEdit.setText("");
		// Emptying the apply date fires its watcher, which returns at once on empty text, so no
		// amount query is sent.
		amountEdit.setText("");
		categoryView.setText("提前购回");
	}

	// 清空申请类别
	private void resetCategory() {
		categoryView.setText("提前购回");
	}

	// 验证输入
	private boolean validateInputs() {
		if (protocolNoView.getText().toString().length() == 0) {
			showToast("　　请先选择协议。");
			return false;
		} else if (applyDateEdit.getText().toString().length() == 0) {
			showToast("　　请选择购回日期");
			return false;
		}
		return true;
	}

	// 申请日期选择控件和申请提交按钮的监听，申请购回日期变化时更新申请类别
	private void bindListeners() {
		ButtonClickListener listener = new ButtonClickListener();
		submitButton.setOnClickListener(listener);

		// Clicking the apply-date field opens the picker through the shared listener, which
		// dispatches on view id.
		applyDateEdit.setOnClickListener(listener);
		applyDateEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.toString().length() == 0) {
					return;
				}
				// Both dates are compared as numbers, so with yyyyMMdd text a later day is larger:
				// a later apply date gives deferred repurchase, the same or an earlier day early
				// repurchase. The original date is filled here because the picker only opens once
				// it is set.
				if (Double.parseDouble(s.toString())
						- Double.parseDouble(originalDateEdit.getText()
								.toString()) > 0) {
					categoryView.setText("延期购回");
				} else {
					categoryView.setText("提前购回");
				}
				// Each new apply date fetches a fresh amount for that date.
				queryAmount();
			}
		});
	}

	// 提交购回申请
	private void submitApply() {
		// Returns without sending if the protocol has already been cleared.
		if (protocolNoView.getText().toString().length() == 0) {
			return;
		}
		TradePacket packet = TradeUtils.createPacket(
				"12744");
		// customerSeat is set by onRowClick; an empty string is sent before any row is chosen.
		packet.setString("1800", customerSeat==null?"":customerSeat);
		packet.setString("1887", applyDateEdit.getText().toString());
		// Any category other than early repurchase is sent as "2".
		packet.setString("2429", categoryView.getText().toString().equals("提前购回") ? "1"
				: "2");
		packet.setString("2430", "");
		packet.setString("1014", amountEdit.getText().toString());
		packet.setInt("1552", 0);
		packet.setString("2315", "0");
		CryptoPacket[] arrayOfCryptoPacket = { new CryptoPacket(
				packet.getData()) };
		submitRequest = new TradeRequest(arrayOfCryptoPacket);
		registRequestListener(submitRequest);
		sendRequest(submitRequest, true);

	}

	class ButtonClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_oprate:
				// 提交申请
				if (!validateInputs()) {
					return;
				}
				String protocolNo = "协议编号：" + protocolNoView.getText().toString()
						+ "\n";
				String originDate = "购回日期：" + originalDateEdit.getText().toString()
						+ "\n";
				String applyDate = "申请购回日期：" + applyDateEdit.getText().toString()
						+ "\n";
				String amount = "购回金额：" + amountEdit.getText().toString() + "\n";
				String category = "申请类别：" + categoryView.getText() + "\n";
				promptTrade("委托确认", protocolNo + originDate + applyDate
						+ amount + category + "\t\t是否确认购回？", "确认", "取消",
						new ConfirmDialog.ConfirmListener() {

							@Override
							public void onListener() {
								// The packet is built from the fields before clearForm
								// clears them.
								submitApply();
								clearForm();
							}
						}, null, null);
				break;
			case R.id.et_sqghrq:
				// The picker opens only after a row click has filled the original date, which is
				// also when pickedYear, pickedMonth and pickedDay get their starting values.
				if (originalDateEdit.getText().toString().length() != 0) {
					/*
					 * 显示日期控件
					 */
					DatePickerDialog dialog = new DatePickerDialog(
							getActivity(), DatePickerDialog.THEME_HOLO_LIGHT,
							dateSetListener, pickedYear, pickedMonth,
							pickedDay);
					dialog.setTitle("请选择申请购回日期");
					dialog.show();
				}
				break;
			}

		}
	}

	private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			pickedYear = year;
			// DatePicker months are 0-based; showApplyDate adds 1 back when formatting.
			pickedMonth = monthOfYear;
			pickedDay = dayOfMonth;
			showApplyDate();
		}
	};

	private void showApplyDate() {
		// Setting this text fires the apply-date watcher, which updates the category and queries
		// the amount.
		applyDateEdit
				.setText(new StringBuilder()
						.append(TradeUtils.padNumber(pickedYear))
						.append(TradeUtils.padNumber(pickedMonth
								+ 1)).append(TradeUtils.padNumber(pickedDay)));
	}

	@Override
	public void readArguments() {
		Bundle arguments = getArguments();
		if (arguments != null) {
			this.category = arguments.getInt("category", 0);
		}
	}

	@Override
	public void initColumns() {
		View view = layoutInflater.inflate(R.layout.trade_xwr_ghsq, null);
		addContentView(view);
		protocolNoView = (CustomTextView) view.findViewById(R.id.et_xybh);
		originalDateEdit = (EditText) view.findViewById(R.id.et_ghrq);
		applyDateEdit = (EditText) view.findViewById(R.id.et_sqghrq);
		amountEdit = (EditText) view.findViewById(R.id.et_ghje);
		categoryView = (EditText) view.findViewById(R.id.sp_sqlb);
		submitButton = (Button) view.findViewById(R.id.btn_oprate);

		resetCategory();
		bindListeners();
	}

	@Override
	public void onVisible() {
		requestData(true);
	}

	public void queryAmount() {
		// Without an original date no protocol has been chosen, so nothing is sent.
		if (originalDateEdit.getText().toString().length() == 0) {
			return;
		}
		TradePacket shareholderPacket = TradeUtils.createPacket(
				"12750");// 查询余额
		shareholderPacket.setInt("1026", 4);
		shareholderPacket.setString("1021", "");
		shareholderPacket.setString("1036", "");
		shareholderPacket.setString("1878", "");
		shareholderPacket.setString("1730", "");
		shareholderPacket.setString("1887", applyDateEdit.getText().toString());
		shareholderPacket.setString("2427", "");
		shareholderPacket.setString("1800", customerSeat==null?"":customerSeat);
		shareholderPacket.setInt("1552", 0);
		shareholderPacket.setString("2315", "0");
		CryptoPacket[] arrayOfCryptoPacket = { new CryptoPacket(
				shareholderPacket.getData()) };
		// Kept so handleResponse can match the reply by identity.
		this.amountRequest = new TradeRequest(arrayOfCryptoPacket);
		registRequestListener(amountRequest);
		sendRequest(amountRequest, false);
	}

	@Override
	public void handleResponse(NetRequest request, NetResponse response) {
		super.handleResponse(request, response);
		TradeResponse2 tradeResponse = (TradeResponse2) response;
		CryptoPacket thsCryptoPacket = tradeResponse.getTradePack();
		if (!CryptoPacket.checkConnected(thsCryptoPacket, getActivity()))
			return;
		if (request == amountRequest) {
			// 申请购回日期、购回金额
			TradePacket packet = TradePacket.parse(thsCryptoPacket
					.getPayload());
			// A failed query shows the server message and leaves the previous amount in place.
			if (!packet.isSuccess()) {
				showMessage(packet.getMessage());
				return;
			}
			// A missing value in the first row yields an empty amount.
			String price = "";
			if (packet.getString(0, "2397") != null)
				price = packet.getString(0, "2397");
			amountEdit.setText(price);
		} else if (request == submitRequest) {
			TradePacket packet = TradePacket.parse(thsCryptoPacket
					.getPayload());
			if (!packet.isSuccess()) {
				showMessage(packet.getMessage());
				return;
			}
			showMessage("购回申请提交成功");
			// clearForm already ran on confirmation; here it runs again and the table is reloaded.
			clearForm();
			refreshData();
		}
	}

	@Override
	public void onRowClick(TableLayoutGroup.TableRow2 value2, int index, String[] key,
			String[] value) {
		Hashtable<String, String> item = getRowData(index);
		protocolNoView.setText(Functions.safeString((String) item
				.get("1771")));
		customerSeat = Functions.safeString((String) item.get("1800"));
		originalDateEdit.setText(Functions.safeString((String) item
				.get("2434")));
		// The date text needs at least eight characters or substring throws; month text "03" in
		// positions 4 to 5 gives pickedMonth 2, the 0-based value DatePickerDialog expects.
		pickedYear = Integer.valueOf(originalDateEdit.getText().toString()
				.substring(0, 4));
		pickedMonth = Integer.valueOf(originalDateEdit.getText().toString()
				.substring(4, 6)) - 1;
		pickedDay = Integer.valueOf(originalDateEdit.getText().toString()
				.substring(6, 8));
	}
}
