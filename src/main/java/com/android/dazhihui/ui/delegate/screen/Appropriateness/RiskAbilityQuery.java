/*
 * Screen showing the investor's risk-tolerance assessment result and letting them start a new
 * assessment. init binds the views, hides some of them depending on AppConfig.getFlag(), reads the
 * category from the intent, attaches the listeners and sends the query; onResume sends it again.
 * handleResponse fills the labels and RiskLevelView from the first reply row. It also stores the
 * values the listeners read later: isTest, testExpireDate, explainUrl and the action key, URL and
 * mode. Category 7 changes both the title and the query fields; other categories differ only in
 * the value sent in field 1671.
 */
package com.android.dazhihui.ui.delegate.screen.Appropriateness;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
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
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.StockNavigator;

/**
 * 投资者承受能力
 * 
 * 
 */
public class RiskAbilityQuery extends DelegateBaseActivity implements DzhHeader.OnClickListener, DzhHeader.HeaderListener {
	private TextView tvTestDate, tvExpireDate, tvInvestSign, tvInvestTerm, tvInvestKind, tvExpertPerson, tvRiskControl, tvExpireFlag;
	private TextView tvExpireDateName, tvMaxLoss, tvExpectedReturn,tvRiskNum,tv_topTip, tv_bottomTip;
	private RiskLevelView riskLevelView;
	private Button bt, bt_qrs;
	private LinearLayout ll_investterm, ll_kind, ll_expected_expert, ll_risk_control;
	private TradeRequest m_riskRequest = null;
	private DzhHeader header;
	private TextView riskTip;
	/**
	 * Defaults to 2 when the intent has no extras or no "category" key; 7 and 1 change the query,
	 * and 7 also the title.
	 */
	private int mCategory = 2;
	private LinearLayout ll_risk_num;
	/**
	 * Value of field 6280, before which a new test is blocked; compared as a number with the
	 * current date, and shown in the bottom tip under flag 8650.
	 */
	private String testExpireDate;
	private LinearLayout ll_ava_max_loss, ll_investment_expert, ll_risk_control_;
	/**
	 * Stays empty unless flag 8650 applies and the lowest-category flag is "1"; the top tip then
	 * opens this address instead of the fixed page.
	 */
	private String explainUrl  ="";//风承说明url
	/**
	 * Whether the assessment button may start a test; set in handleResponse and false until the
	 * first reply.
	 */
	private boolean isTest = false;
	
	@Override
	public void createTitleObj(Context context, DzhHeader.TitleConfig config) {
		if (mCategory == 7)
			config.title = "OTC投资者适当性信息";
		else
			config.title = getString(R.string.TradeAppropriatenessMenu_FXXXCX);
		config.style = 40;
		config.listener = this;
	}

	@Override
	public boolean OnChildClick(View v) {
		// Tag 0 closes the screen; any other tag is ignored, and false is returned in every case.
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
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		setContentView(R.layout.risk_ability_query_layout);

		header = (DzhHeader) findViewById(R.id.header);

		ScrollView sv_risk_level = (ScrollView) findViewById(R.id.sv_risk_level);
		riskLevelView = (RiskLevelView) findViewById(R.id.risklevelview);
		tvTestDate = (TextView) findViewById(R.id.tv_test_date); // 测试时间
		tvExpireDateName = (TextView) findViewById(R.id.tv_dq_date_name);
		tvExpireDate = (TextView) findViewById(R.id.tv_dq_date); // 到期时间
		tvExpireFlag = (TextView) findViewById(R.id.tv_dq_flag);
		tvInvestSign = (TextView) findViewById(R.id.tv_invest_sign);
		ll_investterm = (LinearLayout) findViewById(R.id.ll_invest_term);
		tvInvestTerm = (TextView) findViewById(R.id.tv_invest_term); // 投资期限
		ll_kind = (LinearLayout) findViewById(R.id.ll_invest_kind);
		tvInvestKind = (TextView) findViewById(R.id.tv_invest_kind); // 投资品种
		ll_ava_max_loss = (LinearLayout) findViewById(R.id.ll_ava_max_loss);
		tvMaxLoss = (TextView) findViewById(R.id.tv_ava_max_loss);
		ll_expected_expert = (LinearLayout) findViewById(R.id.ll_expected_return);
		tvExpectedReturn = (TextView) findViewById(R.id.tv_expected_return);
		ll_investment_expert = (LinearLayout) findViewById(R.id.ll_investment_expert);
		tvExpertPerson = (TextView) findViewById(R.id.tv_investment_expert);
		ll_risk_control_ = (LinearLayout) findViewById(R.id.ll_risk_control);
		tvRiskControl = (TextView) findViewById(R.id.tv_risk_control);
		ll_risk_num = (LinearLayout) findViewById(R.id.ll_risk_num);
		tvRiskNum = (TextView) findViewById(R.id.tv_risk_num);
		tv_topTip = (TextView) findViewById(R.id.tv_topTip);
		tv_bottomTip = (TextView) findViewById(R.id.tv_bottomTip);
		riskTip = (TextView) findViewById(R.id.riskTip);

		bt = (Button) findViewById(R.id.btn);
		bt_qrs = (Button) findViewById(R.id.btn_qrs);
		// Hides the test button for these flag values, and for 8602 only when TradeUtils.tradeType
		// is 1; initCategory also hides it for 8638.
		if (AppConfig.getFlag() == 8624 || AppConfig.getFlag() == 8660 || AppConfig.getFlag() == 8642 
				|| AppConfig.getFlag() == 8665 || AppConfig.getFlag() == 8702 || (AppConfig.getFlag() == 8602 && TradeUtils.tradeType == 1))
			bt.setVisibility(View.GONE);
		// Under 8678 the sign label starts hidden; handleResponse shows it again when term, kind,
		// maximum loss or expected return is non-blank.
		if (AppConfig.getFlag() == 8678)
			tvInvestSign.setVisibility(View.GONE);
		initCategory();
		bindClickListeners();
		queryRiskAbility();
	}

	/**
	 * 初始化 category
	 */
	private void initCategory() {
		// mCategory is read before header.setup, since the title chosen in createTitleObj depends
		// on it.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null)
			mCategory = bundle.getInt("category", 2);
		
		header.setup(this, this);
		if (AppConfig.getFlag() == 8638)
			bt.setVisibility(View.GONE);
	}

	/**
	 * 绑定监听
	 */
	private void bindClickListeners() {
		bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flags 8650 and 8677 block a test while isTest is false. 8650 shows the
				// allowed-from date in the bottom tip, and 8677 shows a notice. Any other flag, or
				// a true isTest, starts the assessment with the current category.
				if (AppConfig.getFlag() == 8650 && !isTest){
					tv_bottomTip.setVisibility(View.VISIBLE);
					tv_bottomTip.setText(testExpireDate+"可测评");
				}else if (AppConfig.getFlag() == 8677 && !isTest){
					promptTrade("尊敬的客户： \n根据投资者适当性管理规则，目前您不能进行风险测评！有问题请与开户券商及时联系！ ");
				}else{
					TradeUtils.startRiskEvaluation(RiskAbilityQuery.this, mCategory);
				}
			}
		});

		bt_qrs.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// All three action values must be non-empty. Mode "1" opens the URL directly and
				// "0" opens it by action key; any other mode does nothing.
				if(actionKey == null || actionKey.length() <=0 
						|| actionUrl == null || actionUrl.length() <=0 
						|| actionMode == null || actionMode.length() <=0){
					
				}else{
					if (actionMode.trim().equals("1")){
						StockNavigator.openUrl(RiskAbilityQuery.this,null,actionUrl,null);
					}else if(actionMode.trim().equals("0")){
						openAction(actionKey, actionUrl);
					}
				}
			}
		});
		tv_topTip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses the explanation URL from the reply when there is one, else a fixed page
				// address.
				if(!TextUtils.isEmpty(explainUrl)){
				StockNavigator.openUrl(RiskAbilityQuery.this, null, explainUrl, null);
				}else{
					StockNavigator.openUrl(RiskAbilityQuery.this, null, "https://c.securities.example/cuser/riskexplain", null);
				}
			}
		});

	}

	/**
	 * 风险承受能力查询
	 */
	private void queryRiskAbility() {
		// Category 7 sends 2315="2" with an empty 1671; category 1 sends 1671="1"; any other
		// category, including the default 2, sends 1671="2".
		TradePacket rp = TradeUtils.createPacket("12282");
		if (mCategory == 7){
			rp.setField("2315", "2");
			rp.setField("1671", "");
		}else if (mCategory == 1)
			rp.setField("1671", "1");
		else
			rp.setField("1671", "2");
		CryptoPacket[] packets = new CryptoPacket[] { new CryptoPacket(rp.build()) };
		m_riskRequest = new TradeRequest(packets);
		registRequestListener(m_riskRequest);
		sendRequest(m_riskRequest, true);
	}

	/**
	 * Filled from fields 6219, 6220 and 6224, or empty when absent, and read by the second
	 * button's listener; the empty start means that button does nothing before a reply.
	 */
	private String actionUrl = "";
	private String actionMode = "";
	private String actionKey = "";
	// 请求回调
	@Override
	public void handleResponse(NetRequest aRequest, NetResponse aResponse) {
		super.handleResponse(aRequest, aResponse);
		if (aResponse == null)
			return;

		if (aRequest == m_riskRequest) {
			CryptoPacket cp = ((TradeResponse2) aResponse).getTradePack();
			if (!CryptoPacket.checkConnected(cp, this))
				return;

			TradePacket tp = TradePacket.parse(cp.getPayload());
			if (tp.isOk() && (tp.getRowCount() != 0)) {
				// riskState is never null after nullToEmpty, so the equals check below cannot
				// throw. The level is also stored in the static TradeUtils.riskLevel before any
				// display override.
				String riskState = Functions.nullToEmpty(tp.getString(0, "1580")).trim(); // 风险测评标识
				String riskLevel = Functions.nullToEmpty(tp.getString(0, "1336")); // 风险承受能力级别
				TradeUtils.riskLevel = riskLevel;
				String expireDate = tp.getString(0, "1337"); // 风险测评到期时间
				String testDate = tp.getString(0, "1351");// 测评时间
				String investTerm = tp.getString(0, "6079");
				String investKind = tp.getString(0, "6080");
				String testflag = tp.getString(0,"6085");//足额测评标识
				String maxLoss = tp.getString(0,"6217");
				String expectedReturn = tp.getString(0,"6222");
				String explain_url = tp.getString(0,"6227");
				String numberLevel = tp.getString(0,"6228");
				String content = tp.getString(0,"1393");//测评详细得分
				String expertFlag = tp.getString(0,"6233");//专业投资者标识，1为是
				String topTip = tp.getString(0,"6234");//最低类别标识，1为是
				String common = tp.getString(0,"1208");//提示语
				String riskNum = tp.getString(0,"2451");//风险测评次数
				
				actionKey = tp.getStringOrDefault(0, "6219", "");
				actionUrl = tp.getStringOrDefault(0, "6220", "");
				actionMode = tp.getStringOrDefault(0, "6224", "");
				testExpireDate = tp.getString(0, "6280");
				// Under 8650, field 6085 equal to "1" allows testing outright. Otherwise testing
				// is blocked only while the current date, parsed as a number, is below
				// testExpireDate. Equal or later allows it.
				if (AppConfig.getFlag() == 8650 && !TextUtils.isEmpty(testflag) && "1".equals(testflag)){
					isTest = true;
				}else if (Functions.parseNumber(TradeUtils.getCurrentDate()) < Functions.parseNumber(testExpireDate)){//当前日期早于可测评日期时不能测评
					isTest = false;
				}else{
					isTest = true;
				}
				// A lowest-category reply under 8650 shows the clickable top tip and saves the
				// reply's explanation URL for it.
				if (AppConfig.getFlag()== 8650 && "1".equals(topTip)){
						tv_topTip.setVisibility(View.VISIBLE);
						tv_topTip.setText("您是风险承受能力最低类别投资者");
						explainUrl = explain_url;
				}
				// For state "0", flag 8650 forces testing to be allowed and shows the reply's
				// prompt text as a dialog. Other flags toast when no level came back, and when a
				// non-empty expiry date is earlier than today.
				if (riskState.equals("0")){
					if (AppConfig.getFlag() == 8650){
						isTest = true;
						if (!TextUtils.isEmpty(common)){
							promptTrade(common);
						}
					}else{
						if (null == riskLevel || riskLevel.length() == 0)
							showShortToast("未查询到风险等级，您可能还未测评，请进行测评。");
						if ((Functions.nullToEmpty(expireDate).length() > 0) && (Functions.parseNumber(expireDate) < Functions.parseNumber(TradeUtils.getCurrentDate())))
							showShortToast("您的风险测评已过期，请再次参加测评。");
					}
				}
				
				tvTestDate.setText(Functions.nullToEmpty(testDate));	
				// Flag 8661 swaps the expiry date for a status label from field 6073: "0" and "1"
				// map to the two texts, and anything else, including absent, shows "--".
				if (AppConfig.getFlag() == 8661){
					tvExpireDate.setVisibility(View.GONE);
					tvExpireDateName.setVisibility(View.GONE);
					tvExpireFlag.setVisibility(View.VISIBLE);
					String flag = tp.getString(0, "6073");
					if (flag != null && flag.equals("0"))
						tvExpireFlag.setText("已过期");
					else if (flag != null && flag.equals("1"))
						tvExpireFlag.setText("未过期");
					else
						tvExpireFlag.setText("--");
				}else{
					tvExpireDate.setText(Functions.nullToEmpty(expireDate));
				}
				// Each optional row is shown and filled only when its value is non-blank. These
				// calls never hide a row, so a row shown by an earlier reply stays visible after
				// the onResume re-query.
				if (Functions.nullToEmpty(investTerm).trim().length() > 0) {
					ll_investterm.setVisibility(View.VISIBLE);
					tvInvestTerm.setText(investTerm);
					if (AppConfig.getFlag() == 8678)
						tvInvestSign.setVisibility(View.VISIBLE);
				}
				if (Functions.nullToEmpty(investKind).trim().length() > 0) {
					ll_kind.setVisibility(View.VISIBLE);
					tvInvestKind.setText(investKind);
					if (AppConfig.getFlag() == 8678)
						tvInvestSign.setVisibility(View.VISIBLE);
				}
				if (Functions.nullToEmpty(maxLoss).trim().length() > 0){
					ll_ava_max_loss.setVisibility(View.VISIBLE);
					tvMaxLoss.setText(Functions.nullToEmpty(maxLoss));
					if (AppConfig.getFlag() == 8678)
						tvInvestSign.setVisibility(View.VISIBLE);
				}
				if (Functions.nullToEmpty(expectedReturn).trim().length() > 0){
					ll_expected_expert.setVisibility(View.VISIBLE);
					tvExpectedReturn.setText(Functions.nullToEmpty(expectedReturn));
					if (AppConfig.getFlag() == 8678)
						tvInvestSign.setVisibility(View.VISIBLE);
				}
					
				// "是" shows only for exactly "1", and "否" for any other non-blank value. For
				// example, " 1" passes the trimmed blank check but is not equal to "1", so it
				// shows "否".
				if (Functions.nullToEmpty(expertFlag).trim().length() > 0){
					ll_investment_expert.setVisibility(View.VISIBLE);
					if (Functions.nullToEmpty(expertFlag).equals("1"))
						tvExpertPerson.setText("是");
					else
						tvExpertPerson.setText("否");
				}
				if (Functions.nullToEmpty(topTip).trim().length() > 0){
					ll_risk_control_.setVisibility(View.VISIBLE);
					if (Functions.nullToEmpty(topTip).equals("1"))
						tvRiskControl.setText("是");
					else
						tvRiskControl.setText("否");
				}
				if (!TextUtils.isEmpty(common)){
					
					riskTip.setVisibility(View.VISIBLE);
					riskTip.setText(common);
				}
				
				// Detailed scores reach RiskLevelView only under flag 8635.
				if (AppConfig.getFlag() == 8635 && Functions.nullToEmpty(content).trim().length() > 0){
					riskLevelView.setMyScore(content);
				}
				
				// Under 8684 a lowest-category reply replaces the displayed level label;
				// TradeUtils.riskLevel was set earlier and keeps the server value.
				if (AppConfig.getFlag() == 8684 ){
					if (!TextUtils.isEmpty(topTip) && topTip.equals("1")){
						riskLevel = "C1（最低类别）";
					}
				}
				if (Functions.nullToEmpty(riskLevel).trim().length() > 0)
					riskLevelView.setMyLevel(riskLevel);
				// Field 6228 is a "|"-separated list of level names, passed along with the current
				// level; for example "A|B|C" becomes three entries.
				if (Functions.nullToEmpty(numberLevel).trim().length() > 0)
					riskLevelView.setLevels(numberLevel.split("\\|"), Functions.nullToEmpty(riskLevel));
				if (AppConfig.getFlag() == 8638){
					ll_risk_num.setVisibility(View.VISIBLE);
					tvRiskNum.setText(riskNum +"次");
				}
				
				// The second button shows only when key, URL and mode are all non-empty, the same
				// test its listener makes.
				if (actionKey.length() <=0 
						|| actionUrl.length() <=0 || actionMode.length() <=0){//如果不存在则不显示
					bt_qrs.setVisibility(View.GONE);
				}else{
					bt_qrs.setVisibility(View.VISIBLE);
				}
			} else {
				// On failure or zero rows, the packet message appears as a centred toast and every
				// label keeps its previous contents.
				String errorInfo = tp.getMessage();
				Toast toast = Toast.makeText(RiskAbilityQuery.this, errorInfo, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-queries each time the screen returns to the foreground, for example after an
		// assessment started from the button, so the shown result and isTest are refreshed.
		queryRiskAbility();
	}

	/** 方式 0：按功能名打开对应的页面。 */
	private void openAction(String actionKey, String actionUrl) {
		// Mode "0" path: passes the action key as the second argument of openUrl, where mode "1"
		// passes null.
		StockNavigator.openUrl(this, actionKey, actionUrl, null);
	}
}
