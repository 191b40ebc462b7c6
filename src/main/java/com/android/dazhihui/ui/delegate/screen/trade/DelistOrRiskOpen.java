/*
 * Lets the user open delist-board or risk-warning-board trading for eligible stock accounts. On
 * init it reads the board type from the intent, builds the views and sends a query. handleResponse
 * parses the returned account and tip strings into AccountItem and TipItem lists and draws them as
 * checkable rows and condition rows. Pressing confirm collects the checked rows. It then either
 * shows the confirm dialog directly or first runs AppropriatenessFlow, whose onResult callback
 * stores the validation code and shows the dialog. Confirming sends the open request, and the
 * success dialog queries again to refresh the rows.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessFlow;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessFlow.FlowListener;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.ConfirmDialog.ConfirmListener;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.DzhHeader.ChildClickListener;
import com.android.dazhihui.ui.widget.DzhHeader.TitleListener;
import com.android.dazhihui.ui.widget.DzhHeader.TitleConfig;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;

public class DelistOrRiskOpen extends DelegateBaseActivity implements TitleListener,
		ChildClickListener, FlowListener {
	private DzhHeader header;
	private TradeRequest queryRequest;
	private TradeRequest openRequest;
	private LinearLayout contentLayout;
	private LinearLayout accountLayout;
	private LinearLayout tipsLayout;
	private LinearLayout tipContentLayout;
	private LinearLayout conditionLayout;
	private Button confirmButton;
	/**
	 * These four arrays run parallel to accountItems: index i is the row for accountItems.get(i).
	 * showAccounts rebuilds them whenever a query returns accounts.
	 */
	private CheckBox[] checkBoxes;
	private TextView[] marketViews;
	private TextView[] accountViews;
	private ImageView[] openImages;
	private String type;
	private String typeCode;
	private String promptText;
	/**
	 * Comes from query field 1819 and falls back to "0" when absent. submitOpen fills the market
	 * and account lists only when it equals "1".
	 */
	private String rightsFlag;
	/**
	 * Stays null until onResult stores the appropriateness result. submitOpen adds field 6225 only
	 * when it is non-null.
	 */
	private String validationCode;
	private ArrayList<AccountItem> accountItems;
	private String title;

	/**
	 * One condition row from the tip string. A flag of "0" marks the condition as unmet and
	 * disables the confirm button. The text and cause are shown as received.
	 */
	static class TipItem {
		String flag;
		String tipText;
		String causeText;
	}

	/**
	 * One account row. openFlag is the column that matches the page type; "0" means not yet
	 * opened, which leaves the row checked and selectable.
	 */
	static class AccountItem {
		String marketCode;
		String accountNo;
		String openFlag;
	}

	private void initViews() {
		header = (DzhHeader) findViewById(R.id.header);
		header.setup(this, this);
		contentLayout = (LinearLayout) findViewById(R.id.llContent);
		accountLayout = (LinearLayout) findViewById(R.id.llAccount);
		tipsLayout = (LinearLayout) findViewById(R.id.llTips);
		tipContentLayout = (LinearLayout) findViewById(R.id.llTipContent);
		conditionLayout = (LinearLayout) findViewById(R.id.ll_Condition);
		confirmButton = (Button) findViewById(R.id.btn_confirm);

		// Stays hidden until showAccounts has at least one eligible account to display.
		contentLayout.setVisibility(View.INVISIBLE);
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ignores presses before the first query reply and presses when no account
				// qualified. checkBoxes is allocated only together with a non-empty accountItems.
				if (accountItems == null || accountItems.isEmpty()) {
					return;
				}
				final ArrayList<AccountItem> chooseAccountItems = new ArrayList<AccountItem>();
				// Selection relies on checkbox index i matching accountItems index i, as built in
				// showAccounts.
				for (int i = 0; i < checkBoxes.length; i++) {
					if (checkBoxes[i].isChecked()) {
						chooseAccountItems.add(accountItems.get(i));
					}
				}
				if (chooseAccountItems.isEmpty()) {
					showMessage("请勾选需要开通的账号！");
				} else {
					AppropriatenessFlow.getSecondInstance().reset();
					if(AppConfig.isNewAppropriateness()) {
						// 适当性检查通过后由 onResult 继续开通流程
						if(typeCode.equals("0")) {
							// Delist pages (typeCode "0") pass "12" and risk pages pass "13". All
							// other arguments are identical, and this activity serves as both the
							// context and the FlowListener.
							AppropriatenessFlow.getSecondInstance().start(DelistOrRiskOpen.this, DelistOrRiskOpen.this,null,null, null, "23", "12", "0");
						} else {
							AppropriatenessFlow.getSecondInstance().start(DelistOrRiskOpen.this, DelistOrRiskOpen.this,null,null, null, "23", "13", "0");
						}
					} else {
						// In this path validationCode is never set, so no 6225 field is sent.
						showConfirmDialog(promptText, chooseAccountItems);
					}
				}
			}
		});
	}

	/**
	 * Sends query 12332 with field 1820 set to "0" for delistopen and "1" otherwise. Each call
	 * replaces queryRequest, and handleResponse matches replies by identity, so a reply to an
	 * older query matches neither request and is ignored.
	 */
	private void requestQuery() {
		TradePacket bp = TradeUtils.createPacket("12332");
		bp.set("1820", type.equals("delistopen") ? "0" : "1");
		bp.set("1021", "");
		CryptoPacket[] infos = { new CryptoPacket(bp.toBytes()) };
		queryRequest = new TradeRequest(infos);
		registRequestListener(queryRequest);
		sendRequest(queryRequest, true);
	}

	/**
	 * Any type other than "delistopen" yields typeCode "1" and the risk title. handleResponse
	 * keeps rows only for the literal types "delistopen" and "riskopen", so any other value shows
	 * no accounts.
	 */
	private void readIntent() {
		Bundle data = getIntent().getExtras();
		type = "delistopen";
		if (data != null) {
			type = data.getString("type", "delistopen");
		}
		// When no extras are present, type keeps the delistopen default.
		typeCode = (type.equals("delistopen")) ? "0" : "1";
		title = type.equals("delistopen") ? "退市整理板开通" : "风险警示板开通";
	}

	@Override
	public boolean OnChildClick(View view) {
		// Header child tag 0 closes the page; other tags do nothing and return false.
		if (((Integer) view.getTag()).intValue() == 0) {
			finish();
		}
		return false;
	}

	@Override
	protected void changeLookFace(LookFace lookFace) {
		super.changeLookFace(lookFace);
		header.refreshLookFace();
	}

	@Override
	public void createTitleObj(Context context, TitleConfig titleConfig) {
		titleConfig.style = 40;
		// Depends on readIntent having already set title; init calls it before initViews runs
		// header.setup.
		titleConfig.title = title;
		titleConfig.listener = this;
	}

	@Override
	public void getTitle(DzhHeader dzhHeader) {
		header = dzhHeader;
	}

	@Override
	public void handleResponse(NetRequest arg0, NetResponse arg1) {
		super.handleResponse(arg0, arg1);
		// Every reply is cast to TradeResponse2 and parsed only when checkConnected passes. The
		// request object then tells query replies apart from open replies.
		CryptoPacket response = ((TradeResponse2) arg1).getTradePack();
		if (CryptoPacket.checkConnected(response, this)) {
			TradePacket bp = TradePacket.parse(response.getPayload());
			if (arg0 == queryRequest) {
				if (!bp.isSuccess()) {
					showMessage(bp.getMessage());
				} else {
					// A successful reply with no rows leaves the previous account and tip views
					// unchanged.
					if (bp.getRowCount() > 0) {
						String accountStr = Functions.nonNull(bp.getString(0, "1326"));
						String tipStr = Functions.nonNull(bp.getString(0, "1947"));
						promptText = Functions.nonNull(bp.getString(0, "1208"));
						rightsFlag = bp.getString(0, "1819");
						rightsFlag = rightsFlag == null ? "0" : rightsFlag;
						// 账号记录以“|”分隔，字段以“,”分隔：市场,账号,退市开通标志,风险警示开通标志
						String[] accounts = accountStr.split("\\|");
						ArrayList<AccountItem> temp = new ArrayList<AccountItem>();
						for (String account : accounts) {
							AccountItem item = new AccountItem();
							String[] accountInfo = account.split(",");
							// Only markets "2" and "3" are kept. The delist page reads the third
							// field as openFlag and the risk page reads the fourth. Example: on a
							// risk page, "2,A1,0,1" gives openFlag "1", so the row shows as opened
							// and cannot be checked.
							if (type.equals("delistopen") && (accountInfo[0].equals("2") || accountInfo[0].equals("3"))) {
								item.marketCode = accountInfo[0];
								item.accountNo = accountInfo[1];
								item.openFlag = accountInfo[2];
								temp.add(item);
							} else if (type.equals("riskopen") && (accountInfo[0].equals("2") || accountInfo[0].equals("3"))) {
								item.marketCode = accountInfo[0];
								item.accountNo = accountInfo[1];
								item.openFlag = accountInfo[3];
								temp.add(item);
							}
						}
						// accountItems is assigned before showAccounts, so it stays index-aligned
						// with the newly built checkboxes.
						accountItems = temp;
						showAccounts(temp);

						if (!TextUtils.isEmpty(tipStr)) {
							// Tip records are separated by "|", and each record is
							// flag,text,cause.
							String[] tips = tipStr.split("\\|");
							ArrayList<TipItem> tipTemp = new ArrayList<TipItem>();
							for (String tip : tips) {
								TipItem item = new TipItem();
								String[] tipsInfo = tip.split(",");
								item.flag = tipsInfo[0];
								item.tipText = tipsInfo[1];
								item.causeText = tipsInfo[2];
								tipTemp.add(item);
							}
							showTips(tipTemp);
						}
					}
				}
			} else if (arg0 == openRequest) {
				// A failed open shows the server message and leaves the current rows unchanged.
				if (!bp.isSuccess()) {
					promptTrade(bp.getMessage());
					return;
				}
				// On success, the dialog shows field 1208. Its listener queries again so that
				// newly opened accounts switch to the opened, unselectable state.
				showMessageDialog(bp.getString(0, "1208"),
						new ConfirmListener() {
					@Override
					public void onListener() {
						requestQuery();
					}
					
				});
			}
		}
	}

	@Override
	public void handleTimeout(NetRequest request) {
		super.handleTimeout(request);
	}

	@Override
	protected void init(Bundle bundle) {
		// The order of these calls matters. readIntent sets the type and title used by the header
		// and the query. initViews binds the views that the response handler fills. The first
		// query is sent last.
		super.init(bundle);
		setContentView(R.layout.delist_risk_open_activity);
		readIntent();
		initViews();
		requestQuery();
	}

	@Override
	public void onResume() {
		super.onResume();
		// If the new check is on and this activity is the flow's current listener while the flow
		// is navigating, returning to the page resumes the flow with proceedNext.
		if(AppConfig.isNewAppropriateness()) {
			boolean b = AppropriatenessFlow.getSecondInstance().isCurrentListener(this);
			if(b) {
				boolean h = AppropriatenessFlow.getSecondInstance().isNavigating();
				if(h) {
					AppropriatenessFlow.getSecondInstance().proceedNext();
				}
			}
		}
	}

	/**
	 * Rebuilds the tip rows, and any tip with flag "0" disables confirmButton. This class never
	 * calls setEnabled(true), so once disabled the button stays disabled for the rest of the
	 * page's life.
	 */
	private void showTips(ArrayList<TipItem> tips) {
		tipContentLayout.removeAllViews();
		ImageView[] images = new ImageView[tips.size()];
		TextView[] tipTexts = new TextView[tips.size()];
		TextView[] causeTexts = new TextView[tips.size()];
		for (int i = 0; i < tips.size(); i++) {
			View itemView = getLayoutInflater().inflate(R.layout.delist_risk_open_item, null);
			tipTexts[i] = (TextView) itemView.findViewById(R.id.tv_tips);
			tipTexts[i].setText(tips.get(i).tipText);

			causeTexts[i] = (TextView) itemView.findViewById(R.id.tv_cause);
			causeTexts[i].setText(tips.get(i).causeText);
			causeTexts[i].setTextColor(getResources().getColor(R.color.white_gray));

			images[i] = (ImageView) itemView.findViewById(R.id.img);
			if ("0".equals(tips.get(i).flag)) {
				confirmButton.setEnabled(false);
				images[i].setImageResource(R.drawable.disfit);
			} else {
				images[i].setImageResource(R.drawable.fit);
			}
			tipContentLayout.addView(itemView);
		}
		conditionLayout.setVisibility(View.VISIBLE);
		tipsLayout.setVisibility(View.VISIBLE);
		tipContentLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * An empty list hides the content and leaves the old view arrays in place. Otherwise all four
	 * arrays are reallocated to the list size, and a row starts enabled and checked only when its
	 * openFlag is "0".
	 */
	private void showAccounts(ArrayList<AccountItem> accounts) {
		accountLayout.removeAllViews();
		if (accounts.isEmpty()) {
			contentLayout.setVisibility(View.INVISIBLE);
			return;
		}
		checkBoxes = new CheckBox[accounts.size()];
		marketViews = new TextView[accounts.size()];
		accountViews = new TextView[accounts.size()];
		openImages = new ImageView[accounts.size()];
		for (int i = 0; i < accounts.size(); i++) {
			View itemView = getLayoutInflater().inflate(
					R.layout.delist_risk_main_open_item, null);
			checkBoxes[i] = (CheckBox) itemView.findViewById(R.id.cb);
			marketViews[i] = (TextView) itemView.findViewById(R.id.tvMarket);
			marketViews[i].setText(TradeUtils.getMarketName(accounts.get(i).marketCode));
			accountViews[i] = (TextView) itemView.findViewById(R.id.tvAccount);
			accountViews[i].setText(accounts.get(i).accountNo);
			openImages[i] = (ImageView) itemView.findViewById(R.id.ivOpen);
			if ("0".equals(accounts.get(i).openFlag)) {
				checkBoxes[i].setEnabled(true);
				checkBoxes[i].setChecked(true);
				openImages[i].setImageResource(R.drawable.trade_cdr_unopen);
			} else {
				checkBoxes[i].setEnabled(false);
				checkBoxes[i].setChecked(false);
				openImages[i].setImageResource(R.drawable.trade_cdr_open);
			}
			// Only the first row hides its divider line.
			if (i == 0) {
				itemView.findViewById(R.id.vLine).setVisibility(View.GONE);
			}
			accountLayout.addView(itemView);
		}
		contentLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * The dialog cannot be cancelled by dismissal. Confirm submits using the rightsFlag and
	 * validationCode fields as they are at that moment; cancel does nothing further.
	 */
	private void showConfirmDialog(String message, final ArrayList<AccountItem> chooseAccountItems) {
		ConfirmDialog dialog = new ConfirmDialog();
		dialog.setTitle(title);
		dialog.setContentText(message);
		dialog.setCancelable(false);
		dialog.setConfirmButton("确定", new ConfirmListener() {
			@Override
			public void onListener() {
				submitOpen(rightsFlag, validationCode, chooseAccountItems);
			}
		});
		dialog.setCancelButton(getString(R.string.cancel), new ConfirmListener() {
			@Override
			public void onListener() {
			}
		});
		dialog.showIn(this);
	}

	/**
	 * Builds open request 12334. When rightsFlag is "1", markets and accounts are joined with a
	 * trailing comma: markets 2 and 3 with accounts A1 and B2 give "2,3," and "A1,B2,". With any
	 * other flag, both lists are sent empty.
	 */
	private void submitOpen(String rightsFlag, String mValidationCode, final ArrayList<AccountItem> chooseAccountItems) {
		StringBuilder marketSb = new StringBuilder("");
		StringBuilder accountSb = new StringBuilder("");
		if (rightsFlag.equals("1")) {
			for (AccountItem item : chooseAccountItems) {
				String accountno = item.accountNo;
				marketSb.append(item.marketCode).append(",");
				accountSb.append(accountno).append(",");
			}
		}
		TradePacket bp = TradeUtils.createPacket("12334");
		bp.set("1026", "0");
		bp.set("1021", marketSb.toString());
		bp.set("1019", accountSb.toString());
		bp.set("1820", typeCode);
		if(mValidationCode != null) {
			bp.set("6225", mValidationCode);
		}
		CryptoPacket[] params = { new CryptoPacket(bp.toBytes()) };
		openRequest = new TradeRequest(params);
		registRequestListener(openRequest);
		sendRequest(openRequest, true);
	}

	@Override
	public void onFailure() {
		promptTrade("网络或接口异常，适当性检查中断");
	}

	@Override
	public void onError(String result) {
		if(result != null) {
			promptTrade(result);
		}
	}

	@Override
	public void onResult(String result) {
		// Reads the checkboxes again when the check passes, rather than reusing the selection made
		// when confirm was pressed. It then shows the same confirm dialog as the direct path.
		if (accountItems == null || accountItems.isEmpty()) {
			return;
		}
		validationCode = result;
		final ArrayList<AccountItem> chooseAccountItems = new ArrayList<AccountItem>();
		for (int i = 0; i < checkBoxes.length; i++) {
			if (checkBoxes[i].isChecked()) {
				chooseAccountItems.add(accountItems.get(i));
			}
		}
		showConfirmDialog(promptText, chooseAccountItems);
	}
}
