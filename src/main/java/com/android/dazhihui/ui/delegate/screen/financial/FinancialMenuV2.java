/*
 * Runs the financial-products home screen: it shows a total-assets and expected-profit summary
 * above a paged list of holdings, plus shortcuts to the query, cancel-order and delivery-note
 * screens. Loading is a chain. initView sends the product-list request, and its response stores
 * the products, asks for the first product's asset figure and then requests the first holdings
 * page. Each holdings page is appended to the adapter and adds each row's asset and computed
 * profit to totalCapital and expectedProfit, and further pages are requested while more remain.
 * handleResponse tells the three replies apart by comparing the returned request with the stored
 * request fields, and onResume after the first time resets paging and restarts the chain.
 */
package com.android.dazhihui.ui.delegate.screen.financial;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.trade.config.StockRequestFields;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.client.core.ConfigManager;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.financial.model.FinancialProductInfo;
import com.android.dazhihui.ui.delegate.screen.financial.parser.FinancialProductParser;
import com.android.dazhihui.ui.delegate.screen.fundnew.behavior.HeaderPagerBehavior;
import com.android.dazhihui.ui.delegate.screen.fundnew.detail.FundQueryAdapter;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.DataUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.CollectionUtils;

import java.math.BigDecimal;
import java.util.List;

public class FinancialMenuV2 extends DelegateBaseActivity implements DzhHeader.ChildClickListener, DzhHeader.TitleListener, View.OnClickListener, HeaderPagerBehavior.HeaderPagerListener {
  private View view;
  /**
   * Overwritten on every holdings response; the branch in handleResponse that checks for -1 treats
   * it as "total unknown" and then keeps paging only while pages come back full.
   */
  protected int totalCount = -1;
  private ImageView backward;
  private RelativeLayout rl_title;
  private TextView txt_title;
  private View id_fund_header;

  private DzhHeader mHeader;
  private LinearLayout productQueryLayout;
  private LinearLayout cancelOrderLayout;
  private LinearLayout tradeQueryLayout;
  private LinearLayout deliveryNoteLayout;
  private HeaderPagerBehavior headerBehavior;
  private RecyclerView recyclerView;
  private NestedScrollView nsv_nothing;
  private TextView left_title;

  private FundQueryAdapter holdingAdapter;
  private TextView totalProfitText;//总收益
  private TextView totalCapitalText;//总资产
  private TextView profitUnitText;//总收益单位
  private TextView capitalUnitText;//总资产单位

  /**
   * Row count of the last holdings page; pageSize starts from the config value and is set to 10
   * once the first page arrives; startIndex is the offset sent for the next page and grows by each
   * page's row count.
   */
  private int listCount;
  private int pageSize = ConfigManager.getInstance().getPageSize();
  private int startIndex = 0;

  /**
   * Lets the first onResume skip reloading, because initView already started the load.
   */
  private boolean isFirst = true;

  /**
   * Kept so handleResponse can match a reply to its request by reference; each send replaces the
   * stored object.
   */
  private TradeRequest request = null;// 持有列表
  private TradeRequest detailReq;// 查询产品总资产
  private TradeRequest productList;// 获取默认选择产品列表

  /**
   * Running totals built page by page from holdings rows; they are reset only when a first page
   * (startIndex 0) arrives.
   */
  private double totalCapital = 0.0; //总资产
  private double expectedProfit = 0; //预期收益
  /**
   * Set from the product-list reply; calculateInterest looks up each holding's year rate here by
   * product code and yields "0" while it is null or empty.
   */
  List<FinancialProductInfo> productPackes;

  /**
   * Amount from the detailReq reply, added on top of totalCapital in updateSummary; an empty value
   * is skipped.
   */
  private String fundValue; //总资产

  /**
   * 表头的数据
   */
  private String[] names_name;//列标题
  private String[] keys_name;//后台字段，用来请求服务器的请求字段


  /**
   * Header child tagged 0 closes the screen; returning false leaves the event unconsumed.
   */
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


  @Override
  public void createTitleObj(Context ctx, DzhHeader.TitleConfig config) {
    config.style = 40;
    config.listener = this;
    config.title = "多金理财";
  }



  /**
   * Routes to onHeaderClosed when the behavior reports expanded, otherwise to onHeaderOpened,
   * which does nothing.
   */
  @Override
  public void onRefreshLayout() {
    if (headerBehavior.isExpanded()) {
      onHeaderClosed();
    } else {
      onHeaderOpened();
    }
  }

  /**
   * Switches the title bar to the compact look: white title on the blue bar, back arrow and
   * centered title shown, left title hidden; leftClick restores the other look.
   */
  public void onHeaderClosed() {
    left_title.setVisibility(View.GONE);
    txt_title.setTextColor(Color.WHITE);
    rl_title.setBackgroundColor(0xFF1E46B4);
    backward.setImageResource(R.drawable.back_arrow);
    txt_title.setVisibility(View.VISIBLE);
  }

  public void onHeaderOpened() {
  }


  @Override
  public void getTitle(DzhHeader mHeader) {
    this.mHeader = mHeader;
  }



  /**
   * Cancel-order and delivery-note open the same FinancialFragmentActivity and differ only in the
   * id_Mark and name_Mark extras.
   */
  @Override
  public void onClick(View v) {
    int id = v.getId();
    Bundle bundle = new Bundle();
    if (id == R.id.ll_product_query) {//产品查询
      startActivity(FinancialQuery.class);
    } else if (id == R.id.ll_trade_query) {//交易查询
      startActivity(FinancialSearchMenu.class);
    } else if (id == R.id.ll_cancel_order) {//委托撤单
      bundle.putInt("id_Mark", 12616);
      bundle.putString("name_Mark", "委托撤单");
      bundle.putInt("mark_type", 1);
      startScreen(FinancialFragmentActivity.class, bundle);
    } else if (id == R.id.ll_delivery_note) {//交割单
      bundle.putString("name_Mark", "交割单");
      bundle.putInt("id_Mark", 12620);
      bundle.putInt("mark_type", 1);
      startScreen(FinancialFragmentActivity.class, bundle);
    } else if (id == R.id.img_backward) {//返回键
      leftClick();
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    view = getLayoutInflater().inflate(R.layout.activity_financial_menu_v2, null);
    setContentView(view);

    // Row 0 holds the column headers and row 1 the matching request keys; both must be set before
    // initView, which hands them to the adapter.
    String[][] nameKeys = StockRequestFields.lookupCodeLists("12611");
    names_name = nameKeys[0];
    keys_name = nameKeys[1];

    initView();
  }

  private void initView() {
    mHeader = (DzhHeader) findViewById(R.id.mainmenu_upbarfund);
    mHeader.setVisibility(View.VISIBLE);
    left_title = (TextView) findViewById(R.id.left_title);

    recyclerView = (RecyclerView) findViewById(R.id.rv_list);
    nsv_nothing = (NestedScrollView) findViewById(R.id.nsv_nothing);
    rl_title = (RelativeLayout) findViewById(R.id.rl_title);
    txt_title = (TextView) findViewById(R.id.txt_title);
    backward = (ImageView) findViewById(R.id.img_backward);
    // The cast requires the layout to attach a HeaderPagerBehavior to id_fund_header, otherwise a
    // ClassCastException is thrown here.
    CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) (id_fund_header = this.findViewById(R.id.id_fund_header)).getLayoutParams();
    headerBehavior = (HeaderPagerBehavior) params.getBehavior();
    headerBehavior.setListener(this);
    // Starts in the fixed-title state with the left title showing.
    txt_title.setVisibility(View.GONE);
    left_title.setVisibility(View.VISIBLE);
    productQueryLayout = (LinearLayout) findViewById(R.id.ll_product_query);
    cancelOrderLayout = (LinearLayout) findViewById(R.id.ll_cancel_order);
    tradeQueryLayout = (LinearLayout) findViewById(R.id.ll_trade_query);
    deliveryNoteLayout = (LinearLayout) findViewById(R.id.ll_delivery_note);
    totalProfitText = (TextView) findViewById(R.id.tv_total_profit);
    totalCapitalText = (TextView) findViewById(R.id.tv_total_capital);
    profitUnitText = (TextView) findViewById(R.id.tv_profit_unit);
    capitalUnitText = (TextView) findViewById(R.id.tv_capital_unit);

    productQueryLayout.setOnClickListener(this);
    cancelOrderLayout.setOnClickListener(this);
    tradeQueryLayout.setOnClickListener(this);
    deliveryNoteLayout.setOnClickListener(this);
    backward.setOnClickListener(this);
    mHeader.setup(this, this);
    holdingAdapter = new FundQueryAdapter(this);
    holdingAdapter.setColumns(names_name, keys_name);
    holdingAdapter.setMode(13);

    LinearLayoutManager layoutManager = new LinearLayoutManager(this);
    layoutManager.setAutoMeasureEnabled(true);
    recyclerView.setLayoutManager(layoutManager);
    ItemSpaceDecoration decoration = new ItemSpaceDecoration(this);
    recyclerView.addItemDecoration(decoration);
    recyclerView.setAdapter(holdingAdapter);
    // Starts the first load; later loads come from onResume.
    requestProductlist();
    
  }

  /**
   * Adds a dip10 gap under every item and paints each item with the tab background color;
   * getResources resolves through the enclosing activity because the class is not static.
   */
  public class ItemSpaceDecoration extends RecyclerView.ItemDecoration {
    private int dividerHeight;
    public ItemSpaceDecoration(Context context) {
      dividerHeight = context.getResources().getDimensionPixelSize(R.dimen.dip10);
    }
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
      super.getItemOffsets(outRect, view, parent, state);
      outRect.bottom = dividerHeight;
      view.setBackgroundColor(getResources().getColor(R.color.trade_tab_background));
    }
  }

  /**
   * 点击返回时的动作
   */
  @SuppressLint("ResourceAsColor")
  private void leftClick() {
    // While the header is expanded, back restores the fixed title, resets the behavior and scrolls
    // to the top instead of leaving; only a second press, with the header collapsed, finishes the
    // screen.
    if (headerBehavior.isExpanded()) {
      //标题变为原来固定状态
      txt_title.setTextColor(R.color.fundholdcolor);
      rl_title.setBackgroundColor(Color.WHITE);
      backward.setImageResource(R.drawable.shape_otc_title_left);
      txt_title.setVisibility(View.GONE);
      left_title.setVisibility(View.VISIBLE);
      headerBehavior.reset();
      recyclerView.scrollToPosition(0);
    } else {
      finish();
    }
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // The back key always goes through leftClick and is reported as handled.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      leftClick();
      return true;
    } else {
      return super.onKeyDown(keyCode, event);
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    // On returning from another screen, clears the list and reruns the whole chain from the
    // product list, so totals and rows are rebuilt from offset 0.
    if (!isFirst) {
      startIndex = 0;
      holdingAdapter.clear();
      requestProductlist();
    }
    isFirst = false;
  }

  /**
   * Requests one holdings page from startIndex with pageSize rows; it does nothing when not logged
   * in, and the flag is passed through to sendRequest (true for the first page, false for
   * follow-up pages).
   */
  public void requestMyHolding(boolean flag) {
    if (!TradeUtils.isLoggedIn()) {
      return;
    }
    TradePacket inPacket = TradeUtils.createPacket("12610");
    inPacket.setInt("1206", startIndex);
    inPacket.setInt("1277", pageSize);
    inPacket.setString("2315", "2");
    CryptoPacket[] pack = new CryptoPacket[1];
    pack[0] = new CryptoPacket(inPacket.toBytes());
    request = new TradeRequest(pack);
    registRequestListener(request);
    sendRequest(this.request, flag);
  }

  /**
   * 查询产品总资产
   */
  public void requestCashAssert(String id) {
    if (!TradeUtils.isLoggedIn()) {
      return;
    }
    if (TextUtils.isEmpty(id)) {
      return;
    }

    TradePacket inPacket = TradeUtils.createPacket("12612");
    inPacket.setString("1026", "2");
    inPacket.setString("6002", id);
    inPacket.setString("2315", "2");
    CryptoPacket[] pack = new CryptoPacket[1];
    pack[0] = new CryptoPacket(inPacket.toBytes());
    detailReq = new TradeRequest(pack);
    registRequestListener(detailReq);
    sendRequest(this.detailReq, true);
  }

  /**
   * 获取默认列表
   */
  public void requestProductlist() {
    if (!TradeUtils.isLoggedIn()) {
      return;
    }
    TradePacket reqPackage = TradeUtils.createPacket(String.valueOf(12604));
    reqPackage.setInt("1206", 0); // 起始位置，初始为0
    reqPackage.setInt("1277", 100); // 每次请求显示条数
    reqPackage.setString("2315", "2");
    CryptoPacket[] pack = {new CryptoPacket(reqPackage.toBytes())};
    productList = new TradeRequest(pack);
    registRequestListener(productList);
    sendRequest(productList, true);
  }

  // 接受请求并处理返回的请求
  @Override
  public void handleResponse(NetRequest request, NetResponse response) {
    // The payload is parsed before the connection check, but nothing is handled unless
    // checkConnected returns true.
    super.handleResponse(request, response);
    TradePacket tPacket;
    boolean showTradePack;
    CryptoPacket tradePack = ((TradeResponse2) response).getTradePack();
    showTradePack = CryptoPacket.checkConnected(tradePack, this);
    tPacket = TradePacket.parse(tradePack.getPayload());
    if (showTradePack) {

      if (request == this.request) {
        //列表数据
        if (tPacket.isSuccess()) {
          listCount = tPacket.getRowCount();
          totalCount = tPacket.getInt("1289");
          // An empty page at offset 0 zeroes the totals and refreshes the summary (fundValue is
          // still added); if the total is also zero or below, the empty view replaces the list. An
          // empty later page just ends paging.
          if (listCount == 0) {
            if (startIndex == 0) {
              totalCapital = 0;
              expectedProfit = 0;
              updateSummary();
            }
            if (startIndex == 0
                && totalCount <= 0) {
              recyclerView.setVisibility(View.GONE);
              nsv_nothing.setVisibility(View.VISIBLE);
            }
            return;
          } else {
            recyclerView.setVisibility(View.VISIBLE);
            nsv_nothing.setVisibility(View.GONE);
          }
          //先将总资产和预期收益归零，然后根据列表数据进行累加
          if (startIndex == 0) {
            totalCapital = 0;
            expectedProfit = 0;
          }
          if(listCount > 0){
            getTotalCapitalAndExpectedInterest(tPacket);
            holdingAdapter.appendData(tPacket, startIndex);
            // Example: with pageSize 20 and totalCount 45, the first 20 rows set startIndex to 20
            // and pageSize to 10, then pages of 10, 10 and 5 bring it to 30, 40 and 45, where 45 >
            // 45 fails and paging stops.
            startIndex = startIndex + listCount;
            // With no total, the check uses pageSize before it is reset: a full page asks for
            // more, and a short page (say 7 of 10) stops.
            if (totalCount == -1) {
              if (listCount == pageSize) {
                pageSize =10;
                requestMyHolding(false);
              }
            } else {
              pageSize = 10;
              if (totalCount > startIndex) {
                requestMyHolding(false);
              }
            }

            recyclerView.setVisibility(View.VISIBLE);
          }
        } else {
          // A failed holdings reply shows the server message; a failed detail reply below is
          // ignored.
          promptTrade(tPacket.getMessage());
        }
      } else if (request == detailReq) {
        if (tPacket.isSuccess()) {
          // Reads row 0 only; a null field becomes "" so updateSummary leaves it out.
          fundValue = tPacket.getString(0, "1078") == null ? "" : tPacket.getString(0, "1078");
          updateSummary();
        }
      }else if(request == productList){
        // A failed or empty product list ends the chain, so no asset or holdings request is sent.
        if(!tPacket.isSuccess()){
          return;
        }
        if(tPacket.getRowCount()<=0){
          return;
        }
        productPackes = FinancialProductParser.parseProducts(tPacket);
        // Only the first product's code is used for the asset query; both requests are sent back
        // to back, and productPackes is already set before any holdings reply can use it.
        requestCashAssert(productPackes.get(0).getProductCode());
        requestMyHolding(true);
      }
    }
  }

  /**
   * 从查询持仓列表返回的数据中获取总资产和预期收益
   */
  private void getTotalCapitalAndExpectedInterest(TradePacket tPacket){
    // Per row, adds the asset field and the computed profit through BigDecimal and stores them
    // back as doubles; new BigDecimal rejects a null or non-numeric asset string with an
    // exception.
    int size = tPacket.getRowCount();

    for(int i=0;i<size;i++){
      String asset;
      String id = tPacket.getString(i, "6002");
      asset = tPacket.getString(i, "1065");

      //总资产=总资产+该品种资产
      totalCapital = new BigDecimal(asset).add(new BigDecimal(totalCapital)).doubleValue();
      //预期收益=预期收益+该品种预期收益
      expectedProfit = new BigDecimal(calculateInterest(tPacket,i)).add(new BigDecimal(expectedProfit)).doubleValue();
    }

    updateSummary();


  }

  /**
   * 更新页面上总资产数据和预期收益数据
   */
  private void updateSummary() {
    // Example: totalCapital 1500.5 and fundValue "2000" give 3500.5, passed as "3500.5" to
    // formatAmountWithUnit, whose element 0 is the number shown and element 1 the unit placed in
    // the label.
    double newValue = totalCapital;
    if (!TextUtils.isEmpty(fundValue)) {
      newValue = new BigDecimal(fundValue).add(new BigDecimal(newValue)).doubleValue();
    }
    String[] capital = DataUtils.formatAmountWithUnit(String.valueOf(newValue));
    totalCapitalText.setText(capital[0]);
    capitalUnitText.setText(String.format("总资产(%s)", capital[1]));

    //预期收益
    String[] profit = DataUtils.formatAmountWithUnit(String.valueOf(expectedProfit));
    totalProfitText.setText(profit[0]);
    profitUnitText.setText(String.format("预计收益(%s)", profit[1]));
  }

  /**
   * 计算预期收益
   * 公式：持有金额 * 年化收益率 * 持有天数 / 365
   */
  private String calculateInterest(TradePacket tPacket,int i) {
    // Yields "0" when the product list is missing or empty, or when no product code matches the
    // row.
    if(CollectionUtils.isEmpty(productPackes)){
      return "0";
    }

    String id =  tPacket.getString(i, "6002");
    String holdAmount = tPacket.getString(i,"1110");
    String holdDay = tPacket.getString(i, "1045");
    for (int j = 0; j < productPackes.size(); j++) {
      FinancialProductInfo info = productPackes.get(j);
      if (TextUtils.equals(id,info.getProductCode())) {
        BigDecimal y =  new BigDecimal(holdAmount);
        BigDecimal rate = new BigDecimal(info.getYearRate());
        // getTimeSpanByNow gives (holdDay − now) in whole days, negative for a past date, so the
        // negation gives the days held, truncated.
        long jinianr = -TimeUtils.getTimeSpanByNow(holdDay, TimeUtils.getSafeDateFormat("yyyyMMdd"), 86400000);

        BigDecimal wanfensy = rate.multiply(new BigDecimal(jinianr));
        //保留2位小数，四舍五入
        BigDecimal yuanlicai = y.multiply(wanfensy).divide(new BigDecimal("365"),2, BigDecimal.ROUND_HALF_UP);
        return String.valueOf(yuanlicai.doubleValue());
      }
    }
    return "0";
  }
}
