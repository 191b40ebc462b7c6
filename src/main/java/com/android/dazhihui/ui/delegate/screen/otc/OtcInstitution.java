/*
 * A trade-screen fragment that lists registration institutions for the customer's OTC account and
 * lets the user open an account at one of them. A radio group switches the table between unopened
 * and opened institutions. Each table query passes through wrapRequest, which sets field 1011 to 2
 * or 1, and is tagged "Unopen" or "Open" by getRequestExtras. onResponseParsed uses that tag to
 * fill institutionCodes and the drop-down names from unopened results only. The add button shows a
 * confirmation dialog; confirming sends a separate 12900 packet kept in request, and
 * handleResponse answers only that reply.
 */
package com.android.dazhihui.ui.delegate.screen.otc;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.model.screen.TradeTableBaseFragment;
import com.android.dazhihui.trade.core.TradeSession;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.DropDownEditTextView;
import com.android.dazhihui.ui.widget.QueryTable;
import com.android.dazhihui.R;

import java.util.ArrayList;
import java.util.Hashtable;

public class OtcInstitution extends TradeTableBaseFragment {
	private RadioGroup radioGroup;
	private RadioButton unopenRadio, openRadio;
	DropDownEditTextView institutionSpinner;
	private EditText accountEdit;
	private Button addButton;
	/**
	 * Codes from field 1115 of the last unopened query, index-aligned with the drop-down's names.
	 * Null until an unopened response with at least one row arrives.
	 */
	private String[] institutionCodes;
	/**
	 * The account-opening request last sent. handleResponse compares replies to it by identity, so
	 * replies to table queries are not treated as an opening result.
	 */
	private TradeRequest request = null;

	public OtcInstitution() {
		super();
	}

	public OtcInstitution(int columnNum) {
		super(columnNum);
	}

	private void bindContainers() {
		addButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setupTable();
			}
		});

		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// The add button is visible only in the unopened view. refresh then
						// reloads the table, and wrapRequest picks up the new 1011 value.
						if (checkedId == unopenRadio.getId()) {
							addButton.setVisibility(View.VISIBLE);
						} else if (checkedId == openRadio.getId()) {
							addButton.setVisibility(View.GONE);
						}
						refresh();
					}
				});
	}

	void setupTable() {
		// Rejects the press when no unopened list has loaded yet, so there is no code to send.
		if (institutionCodes == null
				|| institutionCodes[institutionSpinner.getSelectedItemPosition()] == null) {
			showMessage("登记机构参数为空！");
			return;
		}
		// 必须由用户确认一下是否开户，再将报文发送出去
		StringBuffer sb = new StringBuffer();
		sb.append("客户代码：").append(accountEdit.getText().toString())
				.append("\n").append("登记机构:")
				.append(institutionSpinner.getCurrentItem()).append("\n")
				.append("\t\t是否开户？");
		ConfirmDialog dialog = new ConfirmDialog();
		dialog.setTitle("开户确认");
		dialog.setContentText(sb.toString());
		dialog.setConfirmButton("确定", new ConfirmDialog.ConfirmListener() {
			@Override
			public void onListener() {
				// 确认，将报文发送出去
				loadColumnSet();
			}
		});
		dialog.setCancelButton("取消", new ConfirmDialog.ConfirmListener() {
			@Override
			public void onListener() {
				dialog.dismiss();
			}
		});
		dialog.showIn(getActivity());
	}

	void loadColumnSet() {
		// The code is picked by the drop-down's selected position, the same index as the name
		// shown in the dialog. For example, position 1 sends institutionCodes[1] in field 6110.
		CryptoPacket tempPacket = new CryptoPacket(TradeUtils.createPacket("12900")
				.set("6110",
						institutionCodes[institutionSpinner
								.getSelectedItemPosition()]).set("1010", "1")
				.set("2315", "2").build());
		request = new TradeRequest(new CryptoPacket[] { tempPacket });
		// Registration comes before sending so the reply reaches handleResponse.
		registRequestListener(request);
		sendRequest(request, true);
	}

	@Override
	public void refresh() {
		reload();
	}

	@Override
	public void requestData() {
		requestPage(true);
	}

	@Override
	public Object getRequestExtras() {
		// This tag is what onResponseParsed checks for "Unopen" before rebuilding the institution
		// list.
		if (unopenRadio.isChecked()) {
			return "Unopen";
		} else {
			return "Open";
		}
	}

	@Override
	public TradePacket wrapRequest(TradePacket request) {
		if (unopenRadio.isChecked()) {
			request.set("1011", "2");
		} else if (openRadio.isChecked()) {
			request.set("1011", "1");
		}
		request.set("2315", "2");
		return request;
	}

	@Override
	public void initViews() {
		View contentView = inflater.inflate(R.layout.trade_otc_institution,
				null);
		setContentView(contentView);
		accountEdit = (EditText) contentView.findViewById(R.id.et_zczh);
		accountEdit.setFocusable(false);
		// The field shows the session's customer code and cannot be edited. Its text only feeds
		// the confirmation message.
		accountEdit.setText(TradeSession.customerCode);
		radioGroup = (RadioGroup) rootView.findViewById(R.id.radioGroup);
		unopenRadio = (RadioButton) contentView.findViewById(R.id.rb_unopen);
		openRadio = (RadioButton) contentView.findViewById(R.id.rb_open);
		addButton = (Button) contentView.findViewById(R.id.btn_add);
		institutionSpinner = (DropDownEditTextView) contentView
				.findViewById(R.id.dd_djjg);
		institutionSpinner.setEditable(false);
		bindContainers();
	}

	@Override
	public void onResponseParsed(TradePacket request, NetRequest runningRequest) {
		int count = request.getRowCount();
		if (runningRequest.getTag() != null
				&& "Unopen".equals(runningRequest.getTag()) && request.isSuccess()) {
			// An empty result keeps the previous codes and names in place.
			if (count > 0) {
				institutionCodes = null;
				// 初始化
				institutionCodes = new String[count];
				ArrayList<String> institutionNames = new ArrayList<String>();
				for (int i = 0; i < count; i++) {
					// 查询用的机构代码
					institutionCodes[i] = request.getString(i, "1115");
					// A missing code becomes an empty string, so the array stays aligned with the
					// names list.
					if (institutionCodes[i] == null) {
						institutionCodes[i] = "";
					}
					institutionNames
							.add(Functions.toSafeString(request.getString(i, "1089")));
				}
				institutionSpinner.setDataList(institutionNames, 0, false);
			}
		}
	}

	@Override
	public void fillRow(QueryTable table, int i, String[] keys, String[] values) {
		// In the unopened view, each row's trimmed 1089 name is looked up in the drop-down. On a
		// match the list is reset with that entry selected. For example, the row name " B "
		// matches entry "B" at index 2 and selects index 2. Because this runs per row, the last
		// matching row decides the selection.
		if (unopenRadio.isChecked()) {
			Hashtable<String, String> row = getRowData(i);
			String key = row.get("1089") == null ? "" : row.get("1089");
			int position = -1;
			for (int j = 0; j < institutionSpinner.getDataList().size(); j++) {
				if (key.trim().equals(institutionSpinner.getDataList().get(j))) {
					position = j;
					break;
				}
			}
			if (position != -1) {
				institutionSpinner.setDataList(
						institutionSpinner.getDataList(), position, true);
			}
		}
	}

	@Override
	public void handleResponse(NetRequest r, NetResponse response) {
		super.handleResponse(r, response);
		CryptoPacket packet = ((TradeResponse2) response).getPacket();
		// Only the account-opening reply is handled here. Query replies are left to the superclass
		// call above.
		if (CryptoPacket.checkConnected(packet, getActivity())
				&& r == request) {
			TradePacket tradeRequest = TradePacket.parse(packet
					.getPayload());
			// A failure shows the server message. A success shows field 1208 in a prompt whose
			// confirm action finishes the activity.
			if (!tradeRequest.isSuccess()) {
				showMessage(tradeRequest.getMessage());
				return;
			} else {
				// 确定后关闭本页
				promptTrade(getString(R.string.warn), Functions.toSafeString(
						tradeRequest.getString(0, "1208")), getString(R.string.confirm), null,
						() -> getActivity().finish(), null, null);
			}
		}
	}

}
