/*
 * Displays a product received as a parcelable intent extra. onCreate inflates the layout,
 * findViews caches the widgets, setListeners wires the calculator and buy buttons, and
 * initFromIntent sets up the header, reads the product and fills the views through
 * bindProductInfo. computeProgress turns the product's four dates into a progress value. The
 * calculator opens a pay dialog that estimates profit from an entered amount. Both the dialog and
 * the buy button open OtcEntrustV2 with the product, and the calculator path also passes the
 * entered amount.
 */
package com.android.dazhihui.ui.delegate.screen.otc;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.otc.model.OtcProductInfo;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.fundKeyBoard.PayDialog;
import com.android.dazhihui.ui.widget.fundKeyBoard.PayPassView;
import com.blankj.utilcode.util.TimeUtils;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

public class OtcProductDetail extends DelegateBaseActivity implements OnClickListener,
		DzhHeader.ChildClickListener, DzhHeader.TitleListener {

	/**
	 * Set once in initFromIntent; stays null when the extra is absent, and then no product view is
	 * bound.
	 */
	private OtcProductInfo productInfo;

	private View rootView;
	private DzhHeader header;
	private TextView productNameText;
	private TextView rateText;
	private TextView describeText;
	private TextView productDesText;
	private TextView statusText;
	private TextView date1Text;
	private TextView date2Text;
	private TextView date3Text;
	private TextView date4Text;
	private ProgressBar progressBar;
	private TextView termText;
	private TextView buyStartText;
	private TextView riskLevelText;
	private ImageButton calculatorButton;
	private Button buyButton;

	/**
	 * Header setup runs before the null check, so the title bar works even without a product. Each
	 * of the two checks can hide the calculator on its own and neither shows it again, so it stays
	 * visible only when both pass.
	 */
	private void initFromIntent() {
		header.setup(OtcProductDetail.this, OtcProductDetail.this);
		productInfo = getIntent().getParcelableExtra("product_detail");
		if (productInfo == null) {
			return;
		}
		if (TextUtils.isEmpty(productInfo.getTerm()) || TextUtils.equals(productInfo.getTerm(), "0")) { // 期限为0的不显示计算器
			calculatorButton.setVisibility(View.GONE);
		}
		if (TextUtils.isEmpty(productInfo.getRate()) || TextUtils.equals(
				productInfo.getRate(), "0.00%")) { // 预计年化收益率为0.00%的不显示计算器
			calculatorButton.setVisibility(View.GONE);
		}
		bindProductInfo();
	}

	/**
	 * The four describe labels are looked up into locals only and are never stored or changed.
	 */
	private void findViews() {
		header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
		productNameText = (TextView) findViewById(R.id.tv_product_name);
		rateText = (TextView) findViewById(R.id.tv_rate);
		describeText = (TextView) findViewById(R.id.tv_describe);
		productDesText = (TextView) findViewById(R.id.tv_product_des);
		statusText = (TextView) findViewById(R.id.tv_product_status);
		TextView tvDescribe1Text = (TextView) findViewById(R.id.tv_describe1);
		date1Text = (TextView) findViewById(R.id.tv_date1);
		TextView tvDescribe2Text = (TextView) findViewById(R.id.tv_describe2);
		date2Text = (TextView) findViewById(R.id.tv_date2);
		TextView tvDescribe3Text = (TextView) findViewById(R.id.tv_describe3);
		date3Text = (TextView) findViewById(R.id.tv_date3);
		TextView tvDescribe4Text = (TextView) findViewById(R.id.tv_describe4);
		date4Text = (TextView) findViewById(R.id.tv_date4);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		termText = (TextView) findViewById(R.id.tv_product_term);
		buyStartText = (TextView) findViewById(R.id.tv_buy_start_point);
		riskLevelText = (TextView) findViewById(R.id.tv_risk_level);
		calculatorButton = (ImageButton) findViewById(R.id.btn_calculator);
		buyButton = (Button) findViewById(R.id.btn_buy);
	}

	/**
	 * Assumes productInfo is non-null; initFromIntent only calls it after that check. The term
	 * gets a day suffix, e.g. "30" becomes "30天".
	 */
	private void bindProductInfo() {
		productNameText.setText(productInfo.getProductName());
		rateText.setText(productInfo.getRate());
		describeText.setText("预计年化收益率");
		statusText.setText(productInfo.getStatus());
		date1Text.setText(productInfo.getFirstDate());
		date2Text.setText(productInfo.getSecondDate());
		date3Text.setText(productInfo.getThirdDate());
		date4Text.setText(productInfo.getFourthDate());
		termText.setText(String.format("%s天", productInfo.getTerm()));
		buyStartText.setText(productInfo.getBuyStartPoint());
		riskLevelText.setText(productInfo.getRiskLevel());
		progressBar.setProgress(computeProgress());
		productDesText.setText(String.format("最低购买金额%s元，每次追加最低金额为%s元",
				productInfo.getMinBuyAmount(), productInfo.getMinAppendAmount()));
	}

	private void setListeners() {
		calculatorButton.setOnClickListener(this);
		buyButton.setOnClickListener(this);
	}

	private void showCalculatorDialog() {
		final PayDialog dialog = new PayDialog(this);
		final PayPassView payView = dialog.getPayView();
		payView.setTvTerm(String.format("%s天", productInfo.getTerm()));
		payView.setPayClickListener(new PayPassView.PayClickListener() {
			@Override
			public void onAmountChanged(String content) {
				BigDecimal amount = new BigDecimal(content);
				try {
					// expected profit = amount * annual rate / 365 * term days
					Double rate = (Double)NumberFormat.getPercentInstance().parse(productInfo.getRate());
					// Rounding mode 4 is HALF_UP. Example: amount 10000 with rate "3.65%" parsed
					// to 0.0365 gives 365; divided by 365 at scale 4 that is 1.0000; times term 30
					// that is 30.0000; rounded to 2 places it is 30.00, shown as "30.0".
					BigDecimal profit = amount.multiply(new BigDecimal(rate)).divide(new BigDecimal(365), 4, 4)
							.multiply(new BigDecimal(productInfo.getTerm())).setScale(2, 4);
					payView.setTvProfit(String.valueOf(profit.doubleValue()));
					payView.setTvProfitUnit("元");
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onConfirm(String content) {
				// Only an empty amount is rejected. Any other text is passed as-is to the entrust
				// screen along with the product, and the dialog closes after that screen is
				// started.
				if (TextUtils.isEmpty(content)) {
					showShortToast("金额不能为空");
				} else {
					Bundle bundle = new Bundle();
					bundle.putParcelable("product_detail", productInfo);
					bundle.putString("product_buy_amount", content);
					startScreen(OtcEntrustV2.class, bundle);
					dialog.dismiss();
				}
			}

			@Override
			public void onClose() {
				dialog.dismiss();
			}
		});
	}

	// each of the four dates that has already passed adds 25 to the progress
	private int computeProgress() {
		// Dates are parsed as yyyyMMdd, and a span in milliseconds (unit 1) below zero means the
		// date lies before now. Example: first and second dates passed, third and fourth still
		// ahead gives 50, and the range is 0 to 100.
		int p = 0;
		SimpleDateFormat sdf = TimeUtils.getSafeDateFormat("yyyyMMdd");
		p += TimeUtils.getTimeSpanByNow(TimeUtils.string2Millis(productInfo.getFirstDate(), sdf), 1) < 0 ? 25 : 0;
		p += TimeUtils.getTimeSpanByNow(TimeUtils.string2Millis(productInfo.getSecondDate(), sdf), 1) < 0 ? 25 : 0;
		p += TimeUtils.getTimeSpanByNow(TimeUtils.string2Millis(productInfo.getThirdDate(), sdf), 1) < 0 ? 25 : 0;
		p += TimeUtils.getTimeSpanByNow(TimeUtils.string2Millis(productInfo.getFourthDate(), sdf), 1) < 0 ? 25 : 0;
		return p;
	}

	@Override
	public boolean OnChildClick(View child) {
		// Tag 0 closes the screen; any other tag is ignored, and false is returned either way.
		if ((Integer) child.getTag() == 0) { // 返回按钮事件
			finish();
		}
		return false;
	}

	@Override
	protected void changeLookFace(LookFace face) {
		super.changeLookFace(face);
		header.refreshLookFace();
	}

	@Override
	public void getTitle(DzhHeader header) {

	}

	@Override
	public void createTitleObj(Context context, DzhHeader.TitleConfig conf) {
		conf.style = 40;
		conf.title = "产品详情";
		// Registers this activity as the header's click listener, so OnChildClick receives the
		// header's child clicks.
		conf.listener = this;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.btn_calculator:
				showCalculatorDialog();
				break;
			case R.id.btn_buy:
				// Unlike the calculator's confirm path, this passes no amount, so the entrust
				// screen gets only the product.
				Bundle bundle = new Bundle();
				bundle.putParcelable("product_detail", productInfo);
				startScreen(OtcEntrustV2.class, bundle);
				break;
			default:
				break;
		}
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// The order below matters: setListeners and initFromIntent read widget fields that
		// findViews fills.
		rootView = getLayoutInflater().inflate(R.layout.activity_otc_product_detail, null);
		setContentView(rootView);
		findViews();
		setListeners();
		initFromIntent();
	}

}
