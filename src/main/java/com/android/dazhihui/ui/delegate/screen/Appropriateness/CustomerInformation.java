/*
 * Screen that loads the customer's stored contact details from the trade server and lets the user
 * edit and resubmit them. init builds the form, greys the name, customer-number and ID-number
 * boxes, wires the two buttons and sends the query at once. handleResponse tells the two replies
 * apart by comparing the request object with the stored query and submit requests. Each of the
 * seven editable boxes is read from the query reply and written back on submit under the same
 * field code, so loaded values return unchanged unless edited.
 */
package com.android.dazhihui.ui.delegate.screen.Appropriateness;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.trade.config.TradeConstants;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhHeader;

/**
 * 客户信息查询修改
 * 
 */
public class CustomerInformation extends DelegateBaseActivity implements DzhHeader.OnClickListener, DzhHeader.HeaderListener {
	/**
	 * The first three boxes are only filled from the query reply; submitCustomerInfo sends the
	 * other seven.
	 */
	private EditText etKhxm, etKhh, etZjhm, etLxdh, etCzhm, etSjhm, etDzxx, etYzbm, etLxdz, etSfdz;
	private Button bt_xg, bt_qx;
	/**
	 * Kept so handleResponse can match a reply to its request by identity; each new query or
	 * submit replaces the reference, so a reply to an earlier request of the same kind no longer
	 * matches.
	 */
	private TradeRequest m_queryRequest = null;
	private TradeRequest m_submitRequest = null;
	private DzhHeader header;

	@Override
	public void createTitleObj(Context context, DzhHeader.TitleConfig config) {
		config.style = 40;
		config.title = "客户信息查询修改";
		config.listener = this;
	}

	@Override
	public boolean OnChildClick(View v) {
		// Header buttons carry an Integer tag; tag 0 closes the screen, other tags do nothing, and
		// false is returned either way.
		int id = (Integer) v.getTag();
		if (id == 0)
			finish();
		return false;
	}

	@Override
	public void getTitle(DzhHeader h) {
		header = h;
	}

	// 换肤
	@Override
	protected void changeLookFace(LookFace face) {
		super.changeLookFace(face);
		header.refreshLookFace();
	}

	@Override
	public void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		setContentView(R.layout.trade_customer_information);

		// The header is looked up here as well as handed over through getTitle; setup registers
		// this activity as both its click and header listener.
		header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
		header.setup(this, this);

		etKhxm = (EditText) findViewById(R.id.khxm_et);
		etKhxm.setBackgroundColor(Color.GRAY);

		etKhh = (EditText) findViewById(R.id.khh_et);
		etKhh.setBackgroundColor(Color.GRAY);

		etZjhm = (EditText) findViewById(R.id.zjhm_et);
		etZjhm.setBackgroundColor(Color.GRAY);

		etLxdh = (EditText) findViewById(R.id.lxdh_et);

		etCzhm = (EditText) findViewById(R.id.czhm_et);

		etSjhm = (EditText) findViewById(R.id.sjhm_et);

		etDzxx = (EditText) findViewById(R.id.dzxx_et);

		etYzbm = (EditText) findViewById(R.id.yzbm_et);

		etLxdz = (EditText) findViewById(R.id.lxdz_et);

		etSfdz = (EditText) findViewById(R.id.sfdz_et);

		bt_xg = (Button) findViewById(R.id.xg_bt);
		bt_xg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checks run in order and stop at the first failure, so only one toast shows per
				// tap. The mobile number must be exactly 11 characters: a 10-character entry
				// passes the empty check but fails here. Lengths are taken on the raw text, so
				// whitespace-only input counts as filled.
				if (etLxdh.getText().toString().length() == 0) {
					showShortToast("　　请输入联系电话！");
				} else if (etCzhm.getText().toString().length() == 0) {
					showShortToast("　　请输入传真号码！");
				} else if (etSjhm.getText().toString().length() == 0) {
					showShortToast("　　请输入手机号码！");
				} else if (etSjhm.getText().toString().length() != 11) {
					showShortToast("　　请输入正确的手机号码！");
				} else if (etDzxx.getText().toString().length() == 0) {
					showShortToast("　　请输入电子信箱！");
				} else if (etYzbm.getText().toString().length() == 0) {
					showShortToast("　　请输入邮政编码！");
				} else if (etLxdz.getText().toString().length() == 0) {
					showShortToast("　　请输入联系地址！");
				} else if (etSfdz.getText().toString().length() == 0) {
					showShortToast("　　请输入身份证地址！");
				} else {
					showShortToast("　　数据提交中，请稍候……");
					// The toast appears before the request is sent; the outcome arrives later in
					// handleResponse.
					submitCustomerInfo();
				}
			}
		});

		bt_qx = (Button) findViewById(R.id.qx_bt);
		bt_qx.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		showShortToast("　　正在读取中，请稍候……");
		// The editable boxes stay empty until the reply to this query arrives.
		queryCustomerInfo();
	}

	// 客户信息查询
	public void queryCustomerInfo() {
		// The query packet carries no fields; the first row of the reply holds the stored details.
		TradePacket rp = TradeUtils.createPacket("12364");
		CryptoPacket[] packets = new CryptoPacket[] { new CryptoPacket(rp.build()) };
		m_queryRequest = new TradeRequest(packets);
		registRequestListener(m_queryRequest);
		sendRequest(m_queryRequest, true);
	}

	// 客户信息修改
	private void submitCustomerInfo() {
		// Field codes match those read in handleResponse, e.g. the mobile number goes out under
		// 2002, the same code it was loaded from.
		TradePacket tp = TradeUtils.createPacket("12366");
		tp.setField("1185", etYzbm.getText().toString());
		tp.setField("1182", etLxdz.getText().toString());
		tp.setField("1853", etSfdz.getText().toString());
		tp.setField("1024", etLxdh.getText().toString());
		tp.setField("3147", etCzhm.getText().toString());
		tp.setField("2002", etSjhm.getText().toString());
		tp.setField("1025", etDzxx.getText().toString());

		// 发送协议到服务器
		CryptoPacket[] packets = new CryptoPacket[] { new CryptoPacket(tp.build()) };
		m_submitRequest = new TradeRequest(packets);
		registRequestListener(m_submitRequest);
		sendRequest(m_submitRequest, true);
	}

	// 请求回调
	@Override
	public void handleResponse(NetRequest aRequest, NetResponse aResponse) {
		// The base class sees every reply first; a null response ends handling here.
		super.handleResponse(aRequest, aResponse);
		if (aResponse == null)
			return;
		// Only a successful reply with at least one row fills the form; otherwise the boxes keep
		// their contents. Missing values become empty text, except the customer number, which
		// falls back to TradeConstants.customerNumber when null or empty.
		if (aRequest == m_queryRequest) {
			CryptoPacket cp = ((TradeResponse2) aResponse).getTradePack();
			if (CryptoPacket.checkConnected(cp, this)) {
				TradePacket tp = TradePacket.parse(cp.getPayload());
				if (tp.isOk() && (tp.getRowCount() > 0)) {
					String khxm = tp.getString(0, "1018");
					khxm = khxm == null ? "" : khxm;
					etKhxm.setText(khxm);
					String khh = tp.getString(0, "1016");
					khh = (khh == null || khh.length() == 0) ? TradeConstants.customerNumber : khh;
					etKhh.setText(khh);
					String zjhm = tp.getString(0, "1183");
					zjhm = zjhm == null ? "" : zjhm;
					etZjhm.setText(zjhm);
					String lxdh = tp.getString(0, "1024");
					lxdh = lxdh == null ? "" : lxdh;
					etLxdh.setText(lxdh);
					String czhm = tp.getString(0, "3147");
					czhm = czhm == null ? "" : czhm;
					etCzhm.setText(czhm);
					String sjhm = tp.getString(0, "2002");
					sjhm = sjhm == null ? "" : sjhm;
					etSjhm.setText(sjhm);
					String dzxx = tp.getString(0, "1025");
					dzxx = dzxx == null ? "" : dzxx;
					etDzxx.setText(dzxx);
					String yzbm = tp.getString(0, "1185");
					yzbm = yzbm == null ? "" : yzbm;
					etYzbm.setText(yzbm);
					String lxdz = tp.getString(0, "1182");
					lxdz = lxdz == null ? "" : lxdz;
					etLxdz.setText(lxdz);
					String sfdz = tp.getString(0, "1853");
					sfdz = sfdz == null ? "" : sfdz;
					etSfdz.setText(sfdz);
				}
			}
		}
		// On success the text of field 1208 is shown through showMessage, or empty text if absent;
		// on failure promptTrade shows the packet's own message.
		if (aRequest == m_submitRequest) {
			CryptoPacket cp = ((TradeResponse2) aResponse).getTradePack();
			if (!CryptoPacket.checkConnected(cp, this))
				return;
			TradePacket tp = TradePacket.parse(cp.getPayload());
			if (tp.isOk()) {
				String message = tp.getString(0, "1208");
				message = message == null ? "" : message;
				showMessage(message, true);
			} else {
				promptTrade(tp.getMessage());
			}
		}
	}
}
