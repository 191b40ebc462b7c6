/*
 * Shows a screen with a remaining-amount figure and six tappable views. Once the view is created
 * and the user is logged in, it sends one trade query. When the reply comes back, one cell of it
 * is written into tvMoney. Taps either ask the host activity, through PageSwitcher, to show page 1
 * or 2, or open other screens. Two of those screens are a browser loaded with a fixed page. The
 * host activity must implement PageSwitcher, because onAttach casts to it and onClick relies on
 * it.
 */
package com.android.dazhihui.ui.delegate.screen.nationaldebt;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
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
import com.android.dazhihui.ui.delegate.screen.DelegateFragment;
import com.android.dazhihui.ui.screen.BrowserActivity;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.AppConfig;

/**
 * Listens for its own clicks and handles the replies to requests it registered. Only the reply to
 * balanceRequest is acted on.
 */
public class NationalDebtFragment extends DelegateFragment implements OnClickListener {
	private View rootView;
	private PageSwitcher pageSwitcher;
	private Button btnCancel;
	private Button btnVariety;
	private Button btnQuery;
	private Button btnTransactions;
	private TextView tvHelp;
	private TextView tvIntroduce;
	private TextView tvMoney;
	/**
	 * Kept so handleResponse can recognise the balance reply by identity. Each requestBalance call
	 * replaces it, so only the newest request's reply is handled.
	 */
	private TradeRequest balanceRequest; // 余额、股票信息查询请求的request

	/**
	 * Implemented by the host activity. onClick uses index 1 for the cancel button and index 2 for
	 * the query button.
	 */
	public interface PageSwitcher {
		void switchPage(int index);
	}

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		// Throws ClassCastException if the host activity does not implement PageSwitcher.
		pageSwitcher = (PageSwitcher) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.trade_nationaldebt, null);
		// The views must be looked up before listeners are bound and before the query is sent,
		// because the reply writes to tvMoney.
		initViews();
		bindListeners();
		requestBalance();
		return rootView;
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		tvHelp = (TextView) rootView.findViewById(R.id.tv_help);
		tvIntroduce = (TextView) rootView.findViewById(R.id.tv_introduce);
		tvMoney = (TextView) rootView.findViewById(R.id.tv_money);
		btnCancel = (Button) rootView.findViewById(R.id.btn_cancel);
		btnQuery = (Button) rootView.findViewById(R.id.btn_query);
		btnVariety = (Button) rootView.findViewById(R.id.btn_variety);
		btnTransactions = (Button) rootView.findViewById(R.id.btn_transactions);
	}

	/**
	 * 绑定点击事件监听
	 */
	private void bindListeners() {
		tvHelp.setOnClickListener(this);
		tvIntroduce.setOnClickListener(this);
		btnQuery.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		btnVariety.setOnClickListener(this);
		btnTransactions.setOnClickListener(this);
	}

	/**
	 * 查询剩余额度
	 */
	public void requestBalance() {
		// When the user is not logged in, nothing is sent and tvMoney keeps its layout text.
		if (!TradeUtils.isLoggedIn()) {
			return;
		}
		TradePacket tpack = TradeUtils.createPacket("11104");
		tpack.setValue("1028", "0");
		tpack.setValue("1234", "1");
		// Field "6098" is added only when the flag is not 8682. It is "0" when the flag is 8627
		// and "1" for any other value. For example, flag 8627 gives "0", and flag 8682 leaves the
		// field out.
		if (AppConfig.getFlag() != 8682) {
			if (AppConfig.getFlag() == 8627) {
				tpack.setValue("6098", "0");
			} else {
				tpack.setValue("6098", "1");
			}
		}
		CryptoPacket[] cryptoPack = { new CryptoPacket(tpack.encode()) };
		balanceRequest = new TradeRequest(cryptoPack);
		// The listener is registered before sending, so the reply reaches handleResponse.
		this.registRequestListener(balanceRequest);
		sendRequest(balanceRequest, false);
	}

	/**
	 * 请求回掉函数
	 */
	@Override
	public void handleResponse(NetRequest aRequest, NetResponse aResponse) {
		super.handleResponse(aRequest, aResponse);
		// The isAdded check keeps late replies from touching views or getActivity after the
		// fragment is detached.
		if (aResponse == null || !isAdded()) {
			return;
		}
		if (aRequest == balanceRequest) { //国债余额查询
			CryptoPacket tPack = ((TradeResponse2) aResponse).getTradePack();
			// When checkConnected reports false, nothing further is shown for this reply.
			if(!CryptoPacket.checkConnected(tPack, getActivity())) {
				return;
			}
			TradePacket regPackage = TradePacket.fromPayload(tPack.getPayload());
			// On failure, the server's message is shown as a centred toast and tvMoney is left
			// unchanged.
			if (!regPackage.isSuccess()) {
				Toast toast = Toast.makeText(getActivity(), regPackage.getMessage(), Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;
			}
			// Uses the first row whose "1415" value is "1", and falls back to row 0. For example,
			// rows with "0", "1", "1" give index 1. With no match, row 0 is used. With zero rows,
			// tvMoney is not touched.
			int count = regPackage.getRowCount();
			int index = 0;
			if (count > 0) {
				for (int i = 0; i < count; i++) {
					String proId = regPackage.getValue(i, "1415");
					if (proId != null && proId.equals("1")) {
						index = i;
						break;
					}
				}
				String money = regPackage.getValue(index, "1078");
				money = Functions.normalize(money);
				// A null or empty normalised value shows as "--".
				tvMoney.setText(TextUtils.isEmpty(money) ? "--" : money);
			}
		}
	}

	@Override
	public void onClick(View view) {
		// Dispatches by view id. Ids not listed here are ignored.
		int id = view.getId();
		if (id == R.id.btn_transactions) {
			Bundle bundle0 = new Bundle();
			bundle0.putInt("inletType", 0);
			startScreen(TransactionLending.class);
		} else if (id == R.id.btn_cancel) {
			pageSwitcher.switchPage(1);
		} else if (id == R.id.btn_query) {
			pageSwitcher.switchPage(2);
		} else if (id == R.id.btn_variety) {
			startScreen(NationalDebtTradingVariety.class);
		} else if (id == R.id.tv_introduce) {
			Bundle bundle1 = new Bundle();
			// "nexturl" carries the page BrowserActivity is opened with.
			bundle1.putString("nexturl", "https://news.example/wap/style/other/nhg/guozhai-intro.html");
			startScreen(BrowserActivity.class, bundle1);
		} else if (id == R.id.tv_help) {
			Bundle bundle2 = new Bundle();
			bundle2.putString("nexturl", "https://news.example/wap/style/other/nhg/guozhai-rules.html");
			startScreen(BrowserActivity.class, bundle2);
		}
	}
}
