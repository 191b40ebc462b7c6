/*
 * Checks the signing status of an offer-repurchase agreement and then either reports the status or
 * opens the electronic signing screen. init reads the title from the launching intent and sets up
 * the header. It then sends one sign-status request and keeps that request object in request.
 * handleResponse acts only on the reply to that request. On failure it shows the server message.
 * Otherwise it checks a single returned row and either reports signed, cancelled or not allowed,
 * or copies the row's fields into a Bundle for CashBaoElectronSign.
 */
package com.android.dazhihui.ui.delegate.screen.offerrepurchase.n;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.cashbao.CashBaoElectronSign;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;
import java.util.Hashtable;

public class OfferRepurchaseProtocolActivity extends DelegateBaseActivity implements
		DzhHeader.ChildClickListener, DzhHeader.TitleListener {
	private DzhHeader header;
	/**
	 * Holds the latest sign-status request. handleResponse compares replies with it by reference,
	 * so replies to any other request from this screen are ignored.
	 */
	private TradeRequest request;
	/**
	 * Screen title taken from the "name_Mark" extra. It is an empty string when extras exist
	 * without that key, and stays null when the intent has no extras.
	 */
	private String markName;

	@Override
	protected void changeLookFace(LookFace lookFace) {
		super.changeLookFace(lookFace);
		header.refreshLookFace();
	}

	@Override
	public boolean OnChildClick(View v) {
		// The header reports the tapped button through the view tag. Only tag 0 closes the screen,
		// and false is returned in every case.
		int id = (Integer) v.getTag();
		if (id == 0) {
			finish();
		}
		return false;
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		setContentView(R.layout.trade_fundmenu);
		// markName is filled here, before the header is set up, because createTitleObj uses it as
		// the title.
		readExtras();
		initViews();
		requestSignStatus(true);

	}

	/** 请求签约状态 */
	private void requestSignStatus(boolean isBack) {
		// The request body is a single packet created for 12376, with field 1026 set to "1".
		TradePacket tradePacket = TradeUtils.createPacket("12376");
		tradePacket.setField("1026", "1");
		CryptoPacket[] requestBody = new CryptoPacket[1];
		requestBody[0] = new CryptoPacket(tradePacket.getBytes());
		// The request is stored before it is sent so that handleResponse can match the reply.
		request = new TradeRequest(requestBody);
		registRequestListener(request);
		sendRequest(request, isBack);

	}

	private void initViews() {
		header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
		header.setup(this, this);
		ListView lv = (ListView) findViewById(R.id.FundMenu_ListView);
	}

	private void readExtras() {
		Intent intent = getIntent();
		Bundle b = intent.getExtras();
		if (b != null) {
			markName = b.getString("name_Mark", "");
		}
		new ArrayList<>();

	}

	@Override
	public void getTitle(DzhHeader header) {
		this.header = header;
	}

	@Override
	public void createTitleObj(Context context, DzhHeader.TitleConfig config) {
		config.title = markName;
		config.rightImage = getResources().getDrawable(
				R.drawable.icon_refresh);
		config.style = 8232;
		config.listener = OfferRepurchaseProtocolActivity.this;
	}

	@Override
	public void handleResponse(NetRequest request, NetResponse response) {
		super.handleResponse(request, response);
		TradeResponse2 tr = (TradeResponse2) response;

		CryptoPacket packet = tr.getTradePack();

		if (CryptoPacket.checkConnected(packet, OfferRepurchaseProtocolActivity.this)) {
			if (request == this.request) {
				TradePacket p = TradePacket.parse(packet.getPayload());
				// A failed reply shows the server's message, and nothing else happens.
				if (!p.isSuccess()) {

					promptTrade(p.getMessage());
				} else {
					int count = p.getRowCount();

					if (count > 0) {
						Hashtable[] array = p.getRows();
						// Only a reply with exactly one row is examined. Zero rows or several rows
						// end without any prompt.
						if (array != null && array.length == 1) {
							Hashtable<String, String> temp = array[0];
							String status = Functions.nonNull(temp
									.get("1863"));
							// Field 1863 decides the outcome: "1" reports that the agreement is
							// signed, "2" reports that it is cancelled, and any other value goes
							// on to the permission check.
							if (status.equals("1")) {
								promptTrade("\t\t已签署");
							} else if (status.equals("2")) {
								promptTrade("\t\t已取消");
							} else {
								String canSign = Functions.nonNull(temp
										.get("1871"));
								// A value of "0" in field 1871 reports that signing is not
								// allowed. Any other value opens the signing screen.
								if (canSign.equals("0")) {
									promptTrade("不允许签约");
								} else {
									String marketChoose = Functions.nonNull(temp
											.get("1021"));
									String company = Functions.nonNull(temp
											.get("1862"));
									String fundCode = Functions.nonNull(temp
											.get("1043"));
									String signtype = Functions.nonNull(temp
											.get("1819"));
									String code = Functions.nonNull(temp
											.get("1090"));
									String fundCompany = Functions.nonNull(temp
											.get("1115"));
									String protocol = Functions.nonNull(temp
											.get("1864"));
									String prompt = Functions.nonNull(temp
											.get("1865"));
									String promptSign = Functions.nonNull(temp
											.get("1866"));
									String document = Functions.nonNull(temp
											.get("1867"));
									String callARG = Functions.nonNull(temp
											.get("1800"));
									String limits = Functions.nonNull(temp
											.get("6007"));
									String captial = Functions.nonNull(temp
											.get("6008"));
									// The bundle carries the row's values to CashBaoElectronSign
									// under id_ keys, and id_Mark is set to the same 12376 used
									// for the request. For example, field 1090 becomes id_fundcode
									// and field 1021 becomes id_accounttype.
									Bundle b = new Bundle();
									b.putInt("id_Mark", 12376);
									b.putString("id_fundcode", code);
									b.putString(
											"id_fundcompany",
											fundCompany);
									b.putString("id_document",
											document);
									b.putString("id_callARG",
											callARG);
									b.putString("id_protocol",
											protocol);
									b.putString(
											"id_prompttext",
											prompt);
									b.putString("id_signtype",
											signtype);
									b.putString(
											"id_accounttype",
											marketChoose);
									b.putString("id_limits",
											limits);
									b.putString("id_captial",
											captial);
									startScreen(CashBaoElectronSign.class, b);

								}
							}

						}
					}

				}

			}
		}

	}

}
