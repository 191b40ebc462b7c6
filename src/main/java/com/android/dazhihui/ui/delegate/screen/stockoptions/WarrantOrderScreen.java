/*
 * An exercise order form for option contracts, with a list shown below it. Typing an
 * eight-character code runs queryContract, whose response fills in the contract name and exercise
 * price. Setting the price fires the price watcher, which calls queryAvailableCount while
 * codeChanged is set; that response fills in the available quantity and clears codeChanged. The
 * confirm button checks the form and shows a dialog whose confirm runs submitEntrust, and that
 * response clears every field and shows the order number. A RefreshThread started in bindListeners
 * counts 500 ms ticks until onDestroy sets stopRefresh.
 */
package com.android.dazhihui.ui.delegate.screen.stockoptions;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.model.screen.TableListScreen;
import com.android.dazhihui.ui.model.DialogModel;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.DrawUtils;
import com.android.dazhihui.util.Functions;

public class WarrantOrderScreen extends TableListScreen {
	/** 合约代码 */
	private EditText codeField;
	/** 合约名称 */
	private EditText nameField;
	/** 委托价格 */
	private EditText priceField;
	/** 可行权数量 */
	private TextView availableCountView;
	/** 委托数量 */
	private EditText countField;
	/** 数量 减*/
	private ImageView minusButton;
	/** 数量 加*/
	private ImageView plusButton;
	/** 按钮确定提交 */
	private Button confirmButton;
	/** 查询 合约代码 信息 */
	private TradeRequest contractRequest;
	/** 查询可行权数量接口 */
	private TradeRequest availableRequest;
	/** 委托操作 */
	private TradeRequest submitRequest;
	/** 合约代码 */
	private String contractCode;
	/** 计时线程 */
	private RefreshThread refreshThread;
	/** 是否changed */
	private boolean codeChanged;

	@Override
	public void initColumns() {
		LinearLayout contentView = (LinearLayout) layoutInflater.inflate(R.layout.stockoptions_warrantnew, null);
		addContentView(contentView);
		bindViews(contentView);
		// 设置输入监听并启动计时线程
		bindListeners();
		// The list loads once right after the form is built, and again whenever the screen becomes
		// visible.
		requestData(false);

	}

	@Override
	public void onVisible() {
		requestData(false);
	}

	@Override
	public void onSetupData() {
		useSecondaryCode = true;
	}

	/**
	 * 查询可行权数量
	 */
	public void queryAvailableCount() {
		// Only a full eight-character code is queried, and the price field's current text is sent
		// as 1041.
		if (codeField.getText().toString().length() != 8) {
			return;
		}
		TradePacket tp = TradeUtils.createPacket("12570");
		tp.put("1026", "7");
		// Reads accountInfo[0] without a null check, unlike queryContract, so this expects an
		// account to be loaded.
		tp.put("1021", TradeUtils.accounts[0][0]);
		tp.put("1019", TradeUtils.accounts[0][1]);
		tp.put("2285", contractCode);
		tp.put("1041", priceField.getText().toString());
		tp.put("1213", "");
		tp.put("2287", "");
		CryptoPacket[] packet = new CryptoPacket[1];
		packet[0] = new CryptoPacket(tp.toBytes());
		availableRequest = new TradeRequest(packet);
		registRequestListener(availableRequest);
		sendRequest(availableRequest, true);
	}

	/**
	 * 查询合约信息
	 */
	public void queryContract() {
		// contractCode is null unless the code box holds exactly eight characters, and nothing is
		// sent before accounts are loaded.
		if (contractCode == null) {
			return;
		}
		if (TradeUtils.accounts == null) {
			return;
		}
		TradePacket tp = TradeUtils.createPacket("12566");
		tp.put("2285", contractCode);
		tp.put("1021", TradeUtils.accounts[0][0]);
		CryptoPacket[] packet = new CryptoPacket[1];
		packet[0] = new CryptoPacket(tp.toBytes());
		contractRequest = new TradeRequest(packet);
		registRequestListener(contractRequest);
		sendRequest(contractRequest, true);

	}

	@Override
	public void handleResponse(NetRequest request, NetResponse response) {
		super.handleResponse(request, response);
		CryptoPacket tp = ((TradeResponse2) response).getTradePack();
		// Without a trade packet, only the submit request shows a warning, asking the user to
		// check today's orders because the order may or may not have gone through; the two queries
		// return silently.
		if (tp == null) {
			if (request == submitRequest) {
				showMessage("　　网络连接异常，请查询今日委托，检查本次委托是否提交成功。");
			}
			return;
		}
		if (request == availableRequest) {
			TradePacket tPack = TradePacket.parse(tp.getPayload());
			if (!tPack.isSuccess()) {
				showMessage(tPack.getErrorMessage());
			} else {
				// An empty answer shows 0 instead of leaving the old count. Clearing codeChanged
				// in both cases stops later price edits from querying again.
				if (tPack.getCount() == 0) {

					availableCountView.setText("0");

				} else {
					availableCountView.setText(tPack.getValue(0, "1462"));

				}
				codeChanged = false;

			}
		} else if (request == contractRequest) {
			TradePacket tPack = TradePacket.parse(tp.getPayload());
			if (!tPack.isSuccess()) {
				showMessage(tPack.getErrorMessage());
			} else {
				// With no rows, the name and price keep their current text, so no available-count
				// query follows.
				if (tPack.getCount() == 0) {
					return;
				}
				nameField.setText(tPack.getValue(0, "1037"));// 合约名称
				// Setting the price triggers the price watcher, and that is what starts the
				// available-count query for a new code.
				priceField.setText(tPack.getValue(0, "2294"));// 行权价格
			}
		} else if (request == submitRequest) {
			TradePacket tPack = TradePacket.parse(tp.getPayload());
			// The form is cleared whether or not the order succeeded. Clearing the code box runs
			// its watcher, which sets contractCode to null and sets codeChanged for the next code.
			clearAll();
			if (tPack.isSuccess()) {
				showMessage("  委托请求提交成功，委托号为：" + tPack.getValue(0, "1042"));
			} else {
				showMessage(tPack.getErrorMessage());
			}
		}
	}

	@Override
	public TradePacket addRequestParams(TradePacket tp) {
		// The list below the form is requested with an empty 2285 and with 2286 set to "0".
		tp.put("2285", "");
		tp.put("2286", "0");
		return tp;
	}

	/**
	 * 绑定控件
	 * 
	 * @param contentView 页面布局
	 */
	private void bindViews(LinearLayout contentView) {
		codeField = (EditText) contentView.findViewById(R.id.et_code);
		nameField = (EditText) contentView.findViewById(R.id.et_name);
		priceField = (EditText) contentView.findViewById(R.id.et_price);
		availableCountView = (TextView) contentView.findViewById(R.id.tv_ava_count);
		countField = (EditText) contentView.findViewById(R.id.et_count);
		minusButton = (ImageView) contentView.findViewById(R.id.count_subtract_img);
		plusButton = (ImageView) contentView.findViewById(R.id.count_add_img);
		confirmButton = (Button) contentView.findViewById(R.id.btn_confirm);
	}

	/**
	 * 设置输入监听并启动计时线程
	 * 
	 */
	private void bindListeners() {
		codeField.setFilters(new InputFilter[] { new InputFilter.LengthFilter(8) });// 设置代码输入长度为8
		// 监听代码输入框
		codeField.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() == 8) {// 当输入长度为8位时，查询合约信息并隐藏键盘。
					contractCode = s.toString();
					queryContract();
					// 隐藏输入框
					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(codeField.getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);
				} else {
					// Every edit that leaves fewer than eight characters drops the contract, marks
					// the code as changed and clears the dependent fields. This way the next full
					// code fetches both the contract details and the available quantity.
					contractCode = null;
					codeChanged = true;
					// clearDetails leaves the code box alone, so this watcher is not entered
					// again.
					clearDetails();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		priceField.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// An emptied price resets the thread's tick counter and pending flag.
				if (priceField.getText().toString().length() == 0) {
					refreshThread.tickCount = 0;
					refreshThread.pending = false;
				}
				if (codeField.getText().toString().length() == 8) {
					// After a new code, the first price change queries the available quantity.
					// Later edits with the same code only reset tickCount and set pending.
					if (codeChanged) {
						queryAvailableCount();
					} else {
						refreshThread.tickCount = 0;
						refreshThread.pending = true;
					}

				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		minusButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Changing the count needs a loaded contract name, and minus also needs an
				// existing count to start from.
				if (nameField.getText().toString().equals("")) {
					return;
				}
				if (countField.getText().toString().equals("")) {
					return;
				}
				int count = DrawUtils.parseIntSafe(countField.getText().toString());
				count--;
				// The count stops at zero: "1" becomes "0", but "0" would become -1 and so is left
				// as it is.
				if (count >= 0) {
					countField.setText(count + "");
				}
			}
		});

		plusButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (nameField.getText().toString().equals("")) {
					return;
				}
				// An empty count starts at 1 without being parsed.
				if (countField.getText().toString().equals("")) {
					countField.setText("1");
				} else {
					int count = DrawUtils.parseIntSafe(countField.getText().toString());
					count++;
					countField.setText(count + "");
				}
			}
		});

		confirmButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showEntrustConfirm();
			}
		});

		// 启动计时线程
		refreshThread = new RefreshThread();
		// pending is always false on a new thread, so the thread is always started here. It loops
		// every 500 ms until stopRefresh becomes true, which onDestroy sets.
		if (!refreshThread.pending) {
			refreshThread.start();
		}
	}

	/**
	 * Read by RefreshThread's loop and written from onDestroy, which is why it is volatile.
	 */
	private volatile boolean stopRefresh = false;

	@Override
	public void onDestroy() {
		stopRefresh = true;
		super.onDestroy();
	}

	class RefreshThread extends Thread {

		/**
		 * Incremented by the thread on each pass and reset to 0 by the price watcher.
		 */
		public int tickCount = 0;
		public boolean pending = false;

		@Override
		public void run() {
			// Each pass sleeps 500 ms and then increments tickCount. An interrupt is only logged,
			// and the loop carries on until stopRefresh is set.
			while (!stopRefresh) {
				int delay = 500;
				if (pending) {
					int ticks = tickCount;
				}
				try {
					Thread.sleep(delay);
				} catch (InterruptedException e) {
					Functions.log("EntrustNew", e.toString());
				}
				tickCount++;
			}
		}
	}

	/**
	 * 提交
	 */
	private void showEntrustConfirm() {

		// The checks run in this order: a code shorter than eight characters, then a code with no
		// name looked up, then any empty code, price or count field.
		if (contractCode == null) {
			showToast("  合约代码必须为完整的8位。");
			return;
		}
		if (contractCode != null && nameField.getText().toString().equals("")) {
			showToast("  请输入正确的合约编码。");
			return;
		} else if (codeField.getText().toString().equals("") || priceField.getText().toString().equals("")
				|| countField.getText().toString().equals("")) {
			showToast("  合约代码、价格、数量必须填写。");
			return;
		}

		DialogModel model = DialogModel.create();
		model.add("合约编号:", contractCode);
		model.add("合约名称:", nameField.getText().toString());
		model.add("行权价格:", priceField.getText().toString());
		model.add("委托数量:", countField.getText().toString());
		String msg = "";
		// The warning is added only when an available quantity is shown. For example, a count of
		// 12 against 10 available adds it, but 10 against 10 does not.
		if (!availableCountView.getText().toString().equals("") && (Float.parseFloat(countField.getText().toString()) > Float.parseFloat(availableCountView.getText().toString()))) {
			msg = msg + "\t\t委托数量大于可行权量，交易可能不成功。";
		}
		msg = msg + "\t\t是否交易?";
		
		ConfirmDialog dialog = new ConfirmDialog();
		dialog.setTitle("交易确认");
		dialog.setListData(model.getTableList());
		dialog.setContentText(msg);
		dialog.setConfirmButton(getString(R.string.confirm), new ConfirmDialog.ConfirmListener() {

			@Override
			public void onListener() {
				showToast("  委托请求提交中，请稍等……");
				submitEntrust();
			}
		});

		dialog.setCancelButton(getString(R.string.cancel), new ConfirmDialog.ConfirmListener() {

			@Override
			public void onListener() {
			}
		});
		dialog.showIn(getActivity());
	}

	/**
	 * 委托操作.
	 */
	private void submitEntrust() {
		// 验证是否登陆
		if (TradeUtils.accounts == null) {
			return;
		}
		TradePacket tp = TradeUtils.createPacket("12562");
		// Account element 1 goes in 1019 and element 0 goes in 1021, the same as in the
		// available-count query.
		tp.put("1019", TradeUtils.accounts[0][1]);
		tp.put("1021", TradeUtils.accounts[0][0]);
		tp.put("2285", contractCode);
		tp.put("1041", priceField.getText().toString());// 价格
		tp.put("1040", countField.getText().toString());// 数量
		CryptoPacket[] packet = new CryptoPacket[1];
		packet[0] = new CryptoPacket(tp.toBytes());
		submitRequest = new TradeRequest(packet);
		registRequestListener(submitRequest);
		sendRequest(submitRequest, true);
	}

	/**
	 * 委托后数据清空
	 */
	private void clearAll() {
		codeField.setText("");
		nameField.setText("");
		priceField.setText("");
		availableCountView.setText("");
		countField.setText("");
	}

	/**
	 * 清空合约代码以外的输入
	 */
	private void clearDetails() {
		// Called while the code is being edited, so the typed code stays in place.
		nameField.setText("");
		priceField.setText("");
		availableCountView.setText("");
		countField.setText("");
	}

	@Override
	public void onRowClick(TableLayoutGroup.TableRow2 row, int position, String[] titles, String[] ids) {
		if (position < 0 || position >= tableLayout.getDataModel().size()) {
			return;
		}
		// Rows with no code are ignored, as are positions outside the data model.
		if (TextUtils.isEmpty(row.code)) {
			return;
		}
		// setText runs the code watcher at once, so an eight-character code queries the contract
		// immediately. codeChanged is set afterwards but before the contract answer arrives, so
		// the price from that answer still starts the available-count query.
		codeField.setText(row.code);
		// 光标移至最后
		codeField.setSelection(row.code.length());
		// 标记代码已变更
		codeChanged = true;
	}

}
