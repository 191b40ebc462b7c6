/*
 * Shows one product passed in the "product_detail" extra, with a progress bar for elapsed
 * milestone dates, an optional profit calculator and a buy button. onCreate must find the views
 * and set listeners before initIntentData fills them. The calculator is hidden when the term is
 * empty or "0" or the year rate is empty or zero. Both buy paths open FinancialEntrust with the
 * product, and the calculator path also passes the amount typed in the dialog.
 */
package com.android.dazhihui.ui.delegate.screen.financial;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.financial.model.FinancialProductInfo;
import com.android.dazhihui.ui.delegate.screen.financial.parser.FinancialProductParser;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.fundKeyBoard.PayDialog;
import com.android.dazhihui.ui.widget.fundKeyBoard.PayPassView;
import com.blankj.utilcode.util.TimeUtils;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;

public class FinancialProductDetail extends DelegateBaseActivity implements View.OnClickListener, DzhHeader.ChildClickListener, DzhHeader.TitleListener {
  private View view;//布局

  private DzhHeader mHeader;
  private TextView product_name; //产品名称
  private TextView tv_year_rate; //年化收益率
  private TextView tv_worth_net; // 单位净值
  private TextView tv_date1;
  private TextView tv_date2;
  private TextView tv_date3;
  private TextView tv_date4;
  private TextView tv_product_term;// 产品期限
  private TextView tv_buy_start_point;// 购买起点
  private TextView tv_risk_level;// 风险等级

  private ProgressBar progressBar;
  private ImageButton img_calculator;
  private Button btn_buy;

  private FinancialProductInfo productInfo;

  /**
   * When the extra is missing it returns early, leaving the views at their layout defaults.
   */
  private void initIntentData() {
    mHeader.setup(this, this);
    productInfo = getIntent().getParcelableExtra("product_detail");
    if (productInfo==null) return;
    if (TextUtils.isEmpty(productInfo.getTerm())||TextUtils.equals(productInfo.getTerm(),"0")){
      img_calculator.setVisibility(View.GONE);
    }
    // parseDouble requires a numeric rate string; any non-empty value that is not a number throws
    // here.
    if (TextUtils.isEmpty(productInfo.getYearRate())|| Double.parseDouble(productInfo.getYearRate())==0){
      img_calculator.setVisibility(View.GONE);
    }
    updateProductInfo();
  }

  private void initView() {
    mHeader = (DzhHeader) findViewById(R.id.mainmenu_upbar);
    product_name = (TextView) findViewById(R.id.tv_product_name);
    tv_year_rate = (TextView) findViewById(R.id.tv_year_rate);
    tv_worth_net = (TextView) findViewById(R.id.tv_worth_net);
    TextView tv_describe1 = (TextView) findViewById(R.id.tv_describe1);
    tv_date1 = (TextView) findViewById(R.id.tv_date1);
    TextView tv_describe2 = (TextView) findViewById(R.id.tv_describe2);
    tv_date2 = (TextView) findViewById(R.id.tv_date2);
    TextView tv_describe3 = (TextView) findViewById(R.id.tv_describe3);
    tv_date3 = (TextView) findViewById(R.id.tv_date3);
    TextView tv_describe4 = (TextView) findViewById(R.id.tv_describe4);
    tv_date4 = (TextView) findViewById(R.id.tv_date4);

    progressBar =(ProgressBar) findViewById(R.id.progressBar);
    tv_product_term = (TextView) findViewById(R.id.tv_product_term);
    tv_buy_start_point = (TextView) findViewById(R.id.tv_buy_start_point);
    tv_risk_level = (TextView) findViewById(R.id.tv_risk_level);
    img_calculator = (ImageButton) findViewById(R.id.btn_calculator);
    btn_buy = (Button) findViewById(R.id.btn_buy);

  }

  /**
   * 更新产品信息
   */
  private void updateProductInfo(){
    product_name.setText(productInfo.getProductName());
    tv_year_rate.setText(FinancialProductParser.formatPercent(productInfo.getYearRate()));
    tv_worth_net.setText(FinancialProductParser.formatDecimal(productInfo.getNetWorth()));
    tv_date1.setText(productInfo.getStartDate());
    tv_date2.setText(productInfo.getRedeemDate());
    tv_date3.setText(productInfo.getDividendDate());
    tv_date4.setText(productInfo.getEndDate());
    tv_product_term.setText(String.format("%s天",productInfo.getTerm()));
    tv_buy_start_point.setText(productInfo.getBuyStartPoint());
    tv_risk_level.setText(productInfo.getRiskLevel());

    // Progress runs from 0 to 100 in steps of 25; see countProgress.
    progressBar.setProgress(countProgress());
  }

  private void initLinstener() {
    img_calculator.setOnClickListener(this);
    btn_buy.setOnClickListener(this);
  }

  /**
   * 显示计算器
   */
  private void showCalculator(){
    final PayDialog dialog = new PayDialog(this);
    final PayPassView payView = dialog.getPayView();
    payView.setTvTerm(String.format("%s天",productInfo.getTerm()));
    payView.setPayClickListener(new PayPassView.PayClickListener() {
      @Override
      public void onAmountChanged(String passWord) {
        //直接调用金额输入框内容
        String money = passWord;
        BigDecimal amount = new BigDecimal(money);
        Double nianlilv;
        nianlilv = Double.parseDouble(productInfo.getYearRate());
        BigDecimal lilvNew = new BigDecimal(nianlilv);
        // Divides to 4 places before multiplying by the term and then rounds to 2 places; e.g.
        // amount 10000, rate 0.035, term 90: 350 / 365 = 0.9589, × 90 = 86.301, shown as 86.30.
        BigDecimal shouyi = amount.multiply(lilvNew).divide(new BigDecimal(365), 4, BigDecimal.ROUND_HALF_UP).multiply(new BigDecimal(productInfo.getTerm())).setScale(2, BigDecimal.ROUND_HALF_UP);
        payView.setTvProfit(String.valueOf(shouyi.doubleValue()));
        payView.setTvProfitUnit("元");
      }

      @Override
      public void onConfirm(String passWord) {
        //进入购买流程
        if(TextUtils.isEmpty(passWord)){
          showShortToast("金额不能为空");
          return;
        }
        Bundle bundle = new Bundle();
        bundle.putParcelable("product_detail", productInfo);
        bundle.putString("product_buy_amount",passWord);
        startScreen(FinancialEntrust.class, bundle);
        dialog.dismiss();

      }

      @Override
      public void onClose() {
        dialog.dismiss();
      }
    });
  }

  /**
   * 计算产品已完成进度
   */
  private int countProgress(){
    int progress = 0;
    SimpleDateFormat simpleDateFormat = TimeUtils.getSafeDateFormat("yyyyMMdd");
    long startDate = TimeUtils.getTimeSpanByNow(TimeUtils.string2Millis(productInfo.getStartDate(), simpleDateFormat), 1);
    if (startDate<0){
      progress+=25;
    }
    long redeemDate = TimeUtils.getTimeSpanByNow(TimeUtils.string2Millis(productInfo.getRedeemDate(), simpleDateFormat), 1);
    if (redeemDate<0){
      progress+=25;
    }

    long divideDate = TimeUtils.getTimeSpanByNow(TimeUtils.string2Millis(productInfo.getDividendDate(), simpleDateFormat), 1);

    if (divideDate<0){
      progress+=25;
    }

    long duedate = TimeUtils.getTimeSpanByNow(TimeUtils.string2Millis(productInfo.getEndDate(), simpleDateFormat), 1);
    if (duedate<0){
      progress+=25;
    }

    return progress;

  }

  @Override
  public boolean OnChildClick(View v) {
    int id = (Integer) v.getTag();
    if (id == 0) {
      finish();
    }
    return false;
  }

  @Override
  protected void changeLookFace(LookFace skin) {
    super.changeLookFace(skin);
    mHeader.refreshLookFace();
  }

  /**
   * Left empty; mHeader is found in initView instead.
   */
  @Override
  public void getTitle(DzhHeader mHeader) {
  }

  @Override
  public void createTitleObj(Context ctx, DzhHeader.TitleConfig config) {
    config.style = 40;
    config.title = "产品详情";
    config.listener = FinancialProductDetail.this;
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    if (id == R.id.btn_calculator) {
      showCalculator();
    } else if (id == R.id.btn_buy) {
      // Buying from the page passes only the product, with no amount.
      Bundle bundle = new Bundle();
      bundle.putParcelable("product_detail", productInfo);
      startScreen(FinancialEntrust.class, bundle);
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    view = (View) getLayoutInflater().inflate(R.layout.activity_finanial_product_detail, null);
    setContentView(view);

    // Order matters: initIntentData uses mHeader and img_calculator, which initView assigns.
    initView();
    initLinstener();
    initIntentData();

  }
}
