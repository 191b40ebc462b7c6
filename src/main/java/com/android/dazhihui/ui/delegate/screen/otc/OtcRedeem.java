/*
 * Screen for redeeming one OTC product passed in by intent: it shows the product, queries the
 * redeemable shares and submits a redemption once the user confirms. Both requests are kept as
 * fields so handleResponse can tell their replies apart by identity. A redemption reply carrying a
 * prompt text opens a second dialog, and confirming it resends with redeemRound raised by one. A
 * reply without that text ends the cycle, resets the round to 1 and queries the remaining shares
 * again. Nothing is sent unless TradeUtils reports a logged-in state.
 */
package com.android.dazhihui.ui.delegate.screen.otc;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.otc.model.OtcProductInfo;
import com.android.dazhihui.ui.delegate.screen.otc.product.OtcProductParser;
import com.android.dazhihui.ui.model.DialogModel;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.DzhHeader;

/**
 * OTC产品赎回页面。
 */
public class OtcRedeem extends DelegateBaseActivity implements View.OnClickListener, DzhHeader.ChildClickListener, DzhHeader.HeaderListener {

	/** 赎回轮次 */
	private int redeemRound = 1;

	/**
	 * Set only from the "product_detail" intent extra; when it is absent, no query is sent and the
	 * screen stays empty, and the buy button reaches showConfirmDialog, which then shows no
	 * dialog.
	 */
	private OtcProductInfo productInfo;
	/**
	 * Null until a remain query succeeds; after that it holds the 1462 value of the first row, or
	 * an empty string when that field is missing.
	 */
	private String availableAmount;

	/**
	 * handleResponse matches replies against these fields by identity. Sending a new request of
	 * the same kind replaces the field, so a late reply to the older request matches neither
	 * branch.
	 */
	private TradeRequest remainQueryRequest;
	private TradeRequest buyRequest;


	private DzhHeader titleHeader;

	private TextView productNameView;
	private TextView productCodeView;
	private TextView productWorthView;

	private TextView buyTipView;
	private EditText amountInput;
	private TextView remainAmountView;

	private Button selectTotalButton;
	private Button buyButton;


	@Override
	public void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		setContentView(R.layout.activity_otc_redeem);
		// findViews must run first, since bindListeners and initProductData both use the view
		// fields it assigns.
		findViews();
		bindListeners();
		this.initProductData();
	}

	private void findViews() {
		this.titleHeader = (DzhHeader) findViewById(R.id.mainmenu_upbar);

		this.productNameView = (TextView) findViewById(R.id.tv_product_name);
		this.productCodeView = (TextView) findViewById(R.id.tv_product_code);
		TextView productTypeView = (TextView) findViewById(R.id.tv_product_type);
		this.productWorthView = (TextView) findViewById(R.id.tv_product_worth);

		this.buyTipView = (TextView) this.findViewById(R.id.tv_buy_tip);
		this.amountInput = (EditText) this.findViewById(R.id.edt_amount);
		this.remainAmountView = (TextView) findViewById(R.id.tv_remain_amount);

		this.selectTotalButton = (Button) this.findViewById(R.id.btn_select_total);
		this.buyButton = (Button) this.findViewById(R.id.btn_buy);
	}

	private void bindListeners() {
		this.selectTotalButton.setOnClickListener(this);
		this.buyButton.setOnClickListener(this);
	}

	private void initProductData() {
		// The header is set up before the null check, so it works even when no product was passed
		// in.
		this.titleHeader.setup(this, this);

		// 接收数据处理
		this.productInfo = this.getIntent().getParcelableExtra("product_detail");
		if (this.productInfo == null) {
			return;
		}

		// fillProductInfo and sendRemainQuery both dereference productInfo, which is why they run
		// only after the null check.
		this.fillProductInfo();

		// 查询可赎份额
		this.sendRemainQuery();
	}

	private void fillProductInfo() {
		this.productNameView.setText(this.productInfo.getProductName());
		this.productCodeView.setText(this.productInfo.getProductCode());
		this.productWorthView.setText(this.productInfo.getProductWorth());
	}

	/**
	 * 显示确认弹窗
	 */
	private void showConfirmDialog() {
		final String amount = this.amountInput.getText().toString();
		// The empty amount is rejected before the product check, so the toast appears even without
		// a product. The text is not checked for being a number here.
		if (TextUtils.isEmpty(amount)) {
			this.showShortToast("请输入赎回金额");
			return;
		}
		if (this.productInfo == null) {
			return;
		}
		ConfirmDialog dialog = new ConfirmDialog();
		dialog.setTitle("赎回确认");

		DialogModel model = DialogModel.create();
		model.add("产品代码:", this.productInfo.getProductCode());
		model.add("产品名称:", this.productInfo.getProductName());
		// The row label is the tip view's current text followed by a colon.
		model.add(this.buyTipView.getText() + ":", this.amountInput.getText().toString());
		dialog.setListData(model.getTableList());
		dialog.setContentText("是否赎回以上产品？");

		dialog.setConfirmButton("确认", new ConfirmDialog.ConfirmListener() {
			public void onListener() {
				// Every confirmation, first or repeated, passes null, so the 6225 field is left
				// out.
				sendBuyRequest(null);
			}
		});
		dialog.setCancelButton("返回", null);
		dialog.showIn(this);
	}

	private void clearAmount() {
		this.amountInput.setText("");
	}

	/**
	 * Builds a 12694 packet from the product code, the amount read from the input at send time and
	 * the current redeemRound. It wraps the packet in a single CryptoPacket and sends it. Because
	 * the amount is read again on each call, a repeated round uses whatever the input holds at
	 * that moment.
	 */
	private void sendBuyRequest(String riskContent) {
		if(!TradeUtils.isLoggedIn()) { // 如果不是登录状态
			return;
		}

		TradePacket tp = TradeUtils.createPacket("12694");
		// 产品代码
		tp.setString("6002", this.productInfo.getProductCode());

		// 赎回金额
		String amount = this.amountInput.getText().toString();
		tp.setString("1040", amount);

		tp.setString("1026", OtcProductParser.getTypeName(0x4003));

		// 固定传空串
		tp.setString("1021", "");

		// 固定传空串
		tp.setString("1019", "");

		// The same amount string fills both 1040 and 1041.
		tp.setString("1041", amount);

		// 赎回轮次
		tp.setInt("1396", this.redeemRound);

		tp.setString("2315", "2");

		if (riskContent != null) { // 为空时不传此字段
			tp.setString("6225", riskContent);
		}

		CryptoPacket[] loginSend = new CryptoPacket[1];
		loginSend[0] = new CryptoPacket(tp.getBytes());

		this.buyRequest = new TradeRequest(loginSend);
		this.registRequestListener(this.buyRequest);
		sendRequest(this.buyRequest, true);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_select_total) {
			if (TextUtils.isEmpty(this.availableAmount)) {
				this.showShortToast("未获取到可赎份额");
				return;
			}
			// An empty string, stored when the reply lacked the 1462 field, counts as not fetched,
			// the same as null.
			this.amountInput.setText(this.availableAmount);
		} else if (id == R.id.btn_buy) {
			this.showConfirmDialog();
		}
	}

	// 查询可赎份额
	public void sendRemainQuery() {
		if(!TradeUtils.isLoggedIn()) { // 如果不是登录状态
			return;
		}

		// Precondition: productInfo must be set, because its code goes into the packet;
		// initProductData calls this only after its null check. The remaining fields are fixed:
		// 1026 is "67", and 1021, 1019, 1036 and 1041 are empty.
		TradePacket tp = TradeUtils.createPacket("12124");
		tp.setString("1026", "67");
		tp.setString("1021", "");
		tp.setString("1019", "");
		tp.setString("1036", "");
		tp.setString("1041", "");
		// 产品代码
		tp.setString("6002", this.productInfo.getProductCode());
		tp.setString("2315", "2");

		CryptoPacket[] loginSend = new CryptoPacket[1];
		loginSend[0] = new CryptoPacket(tp.getBytes());

		this.remainQueryRequest = new TradeRequest(loginSend);
		this.registRequestListener(this.remainQueryRequest);
		sendRequest(this.remainQueryRequest, true);
	}

	@Override
	public void createTitleObj(Context context, DzhHeader.TitleConfig titleConfig) {
		titleConfig.style = 40;
		titleConfig.title = "OTC赎回";
		titleConfig.listener = this;
	}

	@Override
	public boolean OnChildClick(View child) {
		// The child's tag is unboxed to an int, so every clickable header child needs an Integer
		// tag. Tag 0 closes the screen, and the method returns false in every case.
		int id = (Integer) child.getTag();
		if (id == 0) {
			this.finish();
		}
		return false;
	}

	@Override
	public void getTitle(DzhHeader tv) {
	}

	@Override
	protected void changeLookFace(LookFace face) {
		super.changeLookFace(face);
		this.titleHeader.refreshLookFace();
	}

	@Override
	public void handleResponse(NetRequest request, NetResponse responsePacket) {
		super.handleResponse(request, responsePacket);

		// Each reply is cast to TradeResponse2. When checkConnected reports no connection, the
		// reply is dropped before it is parsed.
		CryptoPacket crypto2 = ((TradeResponse2) responsePacket).getTradePack();
		boolean logoned = CryptoPacket.checkConnected(crypto2, this);
		if (!logoned) {
			return;
		}
		TradePacket tradePacket = TradePacket.parse(crypto2.getPayload());

		if (request == this.buyRequest) {
			// 赎回请求的返回结果
			if (tradePacket.isSuccess()) {
				String txt_wttk = tradePacket.getString(0, "1208");
				String contractNo = tradePacket.getString(0, "1042");
				// A non-null 1208 text means the server asks for another confirmation. Confirming
				// raises redeemRound (1 becomes 2) and sends again; cancelling keeps the round and
				// sends nothing.
				if (txt_wttk != null) {
					ConfirmDialog dialog = new ConfirmDialog();
					dialog.setContentText(txt_wttk);
					dialog.setTitle("提示");
					dialog.setConfirmButton(getString(R.string.confirm), new ConfirmDialog.ConfirmListener() { // 确认按钮
						@Override
						public void onListener() {
							redeemRound ++; // 赎回轮次加一
							sendBuyRequest(null);
						}
					});
					dialog.setCancelButton(getString(R.string.cancel), new ConfirmDialog.ConfirmListener() { // 取消按钮，不做处理
						@Override
						public void onListener() {
						}
					});
					dialog.showIn(this);
				} else {
					// Final success: the contract number comes from 1042 of the first row. The
					// round goes back to 1, and the remaining shares are queried again so the
					// select-total button gets the new value.
					promptTrade("委托请求提交成功。" + "合同号为：" + contractNo);
					this.clearAmount();
					this.redeemRound = 1;

					// 重新查询可赎份额
					this.sendRemainQuery();
				}
			} else {// 请求失败调用
				// A failure reply shows the server message and leaves redeemRound and the entered
				// amount unchanged.
				promptTrade(tradePacket.getMessage());
			}
		}
		else if (request == this.remainQueryRequest) {
			// Only a successful reply updates availableAmount and the shown value. A missing 1462
			// field becomes an empty string, so the view shows blank instead of keeping a stale
			// number.
			if (tradePacket.isSuccess()) {
				String remainAmount = tradePacket.getString(0, "1462"); // 可赎份额
				if (remainAmount == null) {
					remainAmount = "";
				}
				this.availableAmount = remainAmount;
				this.remainAmountView.setText(remainAmount);
			}
		}
	}
}
