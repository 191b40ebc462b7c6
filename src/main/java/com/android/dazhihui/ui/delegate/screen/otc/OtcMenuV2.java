/*
 * Shows a user's OTC fund assets and holdings on one screen, with shortcuts to product, entrust,
 * cancel and deal queries. onCreate loads column definitions, looks up views, binds clicks and
 * then sends a summary request and a first page request. handleResponse routes each reply by
 * comparing it with the stored request objects, fills the summary header and chart, and appends
 * list rows, chaining further page requests until the reported total is reached. offset, pageSize
 * and the adapter contents form the shared paging state, which onResume resets on every return to
 * the screen. The HeaderPagerBehavior's expanded state decides whether back resets the header or
 * finishes the activity.
 */
package com.android.dazhihui.ui.delegate.screen.otc;

import com.android.dazhihui.trade.config.StockRequestFields;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.client.core.ConfigManager;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.DataRow;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.fundnew.behavior.HeaderPagerBehavior;
import com.android.dazhihui.ui.delegate.screen.fundnew.detail.FundQueryAdapter;
import com.android.dazhihui.ui.delegate.screen.otc.model.OtcProductInfo;
import com.android.dazhihui.ui.delegate.screen.otc.product.OtcProductParser;
import com.android.dazhihui.ui.delegate.view.CircleCapitalView;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.DataUtils;

import java.util.Arrays;

/**
 * 场外基金菜单(新版)
 */
public class OtcMenuV2 extends DelegateBaseActivity implements DzhHeader.ChildClickListener, DzhHeader.HeaderListener, View.OnClickListener,
        HeaderPagerBehavior.HeaderPagerListener {
    /**
     * Set in findViews and later replaced by the instance passed to getTitle.
     */
    private DzhHeader header;
    private View rootView;
    private LinearLayout productQueryLayout;
    private LinearLayout cancelOrderLayout;
    private LinearLayout entrustQueryLayout;
    private LinearLayout dealQueryLayout;

    private RecyclerView productList;
    private NestedScrollView emptyView;
    
    private View fundHeaderView;
    private HeaderPagerBehavior headerBehavior;
    private TextView leftTitleText;
    private TextView fundValue1, fundValue2, fundValue3, fundValue4;
    private CircleCapitalView capitalChart;
    private TextView accountText;

    private ImageView backButton;
    private TextView titleText;
    private RelativeLayout titleLayout;

    /**
     * Parallel to productTitles: field codes from the 12697 column table and their display titles,
     * in the same order.
     */
    private String[] productFields; // 列表字段列表
    private String[] productTitles; // 列表标题列表
    /**
     * Needs at least five entries, because updateSummary reads indices 0 through 4.
     */
    private String[] summaryKeys; // 摘要字段key
    
    /**
     * -1 means no total is known; each list reply overwrites it.
     */
    protected int totalCount = -1; // 总结果数

    /**
     * Size of the first page only; after any non-empty list reply it is set to 10 for the requests
     * that follow.
     */
    private int pageSize = ConfigManager.getInstance().getPageSize();
    /**
     * Index of the next row to request; it advances by the rows received and returns to 0 in
     * onResume.
     */
    private int offset = 0;
    private boolean firstResume = true; // 是否是第一次 resume
    
    /**
     * Kept so handleResponse can tell replies apart by reference; each send replaces the stored
     * object.
     */
    private TradeRequest summaryRequest = null; // 摘要请求
    private TradeRequest listRequest = null; // 列表请求
    
    private FundQueryAdapter adapter; // 列表适配器
    private int rowCount; // 当前列表返回的行数
    

	@SuppressLint("ResourceAsColor")
	private void handleBack(){
		if(headerBehavior.isExpanded()){
			titleText.setTextColor(R.color.fundholdcolor);
			titleLayout.setBackgroundColor(Color.WHITE);
			backButton.setImageResource(R.drawable.shape_otc_title_left);
			titleText.setVisibility(View.GONE);
			leftTitleText.setVisibility(View.VISIBLE);
			headerBehavior.reset();
			productList.scrollToPosition(0);
		}else {
			finish();
		}
	}
	
	/**
	 * 初始化列表
	 */
    private void initList() {
        // Needs header from findViews and the column arrays from loadColumnConfig, so onCreate
        // must call both first.
        header.setup(this, this);

        adapter = new FundQueryAdapter(this);
        adapter.setColumns(productFields, productTitles);
        // Mode 8: each row shows a 赎回 button that calls the item action listener.
        adapter.setMode(8);
        adapter.setItemActionListener(new FundQueryAdapter.OnItemActionListener() {
			@Override
			public void onAction(DataRow row, String[] fields, String[] titles){
				// Wraps the single tapped row in a fresh packet so the shared product parser can
				// build an OtcProductInfo, which OtcRedeem receives as the product_detail
				// parcelable.
				TradePacket packet = new TradePacket();
				packet.addRow(row.getValues());
				OtcProductInfo info = OtcProductParser.parseProductInfo(packet);
				Bundle bundle = new Bundle();
				bundle.putParcelable("product_detail", info);
				startScreen(OtcRedeem.class, bundle);
			}
		});

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setAutoMeasureEnabled(true);
        productList.setLayoutManager(layoutManager);
        productList.addItemDecoration(new SpacingDecoration(this));

        productList.setAdapter(adapter);

        // The summary is sent with bShow true and the first page with false.
        requestSummary();
        requestList(false);
    }
    
    /**
     * Adds a bottom gap of the dip10 dimension under every item, and paints each item view with
     * the tab background color whenever its offsets are measured.
     */
    public class SpacingDecoration extends RecyclerView.ItemDecoration {
    	
        private int spacing;
    	
    	public SpacingDecoration(Context context){
    		spacing = context.getResources().getDimensionPixelSize(R.dimen.dip10);
    	}
    	
    	@Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            outRect.bottom = spacing;
            view.setBackgroundColor(getResources().getColor(R.color.trade_tab_background));
        }
    	
    }
    
    private void findViews(){
		// rootView is the activity content set in onCreate, so activity lookups and rootView
		// lookups search the same tree.
		header = (DzhHeader) findViewById(R.id.mainmenu_upbarfund);
		header.setVisibility(View.VISIBLE);
        leftTitleText = findViewById(R.id.left_title);
    	
    	productList = (RecyclerView) findViewById(R.id.rv_list);
    	emptyView = (NestedScrollView)findViewById(R.id.nsv_nothing);
    	
    	productQueryLayout = (LinearLayout) rootView.findViewById(R.id.ll_product_query);
    	entrustQueryLayout = (LinearLayout) rootView.findViewById(R.id.ll_entrust_query);
    	cancelOrderLayout = (LinearLayout) rootView.findViewById(R.id.ll_cancel_order);
    	dealQueryLayout = (LinearLayout) rootView.findViewById(R.id.ll_deal_query);
    	capitalChart = (CircleCapitalView) rootView.findViewById(R.id.capitalView);
    	
    	titleLayout = (RelativeLayout) findViewById(R.id.rl_title);
    	titleText = (TextView)findViewById(R.id.txt_title);
    	backButton = (ImageView)findViewById(R.id.img_backward);
    	
    	fundHeaderView = findViewById(R.id.id_fund_header);
    	// The header's CoordinatorLayout params must carry a HeaderPagerBehavior, or the cast
    	// throws; this screen then registers as its listener.
    	CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) fundHeaderView.getLayoutParams();
    	headerBehavior = (HeaderPagerBehavior) lp.getBehavior();
    	headerBehavior.setListener(this);
    	// Starts in the expanded title style, with the centered title hidden and the left title
    	// shown.
    	titleText.setVisibility(View.GONE);
    	leftTitleText.setVisibility(View.VISIBLE);
    	fundValue1 = (TextView)findViewById(R.id.tv_fund_values1);
		fundValue2 = (TextView)findViewById(R.id.tv_fund_values2);
		fundValue3 = (TextView)findViewById(R.id.tv_fund_values3);
		fundValue4 = (TextView)findViewById(R.id.tv_fund_values4);
		accountText = (TextView)findViewById(R.id.tv_account);

    }
    
    private void bindListeners() {
    	productQueryLayout.setOnClickListener(this::onClick);
    	entrustQueryLayout.setOnClickListener(this::onClick);
    	dealQueryLayout.setOnClickListener(this::onClick);
    	cancelOrderLayout.setOnClickListener(this::onClick);
    	
    	// The back arrow shares onClick, which routes it to handleBack.
    	backButton.setOnClickListener(this);
    }

    /**
     * 加载列定义配置
     */
    private void loadColumnConfig() {
        // 列表字段
        String[][] productDefs = StockRequestFields.lookupCodeLists("12697");
        // Row 0 of the looked-up table holds field codes and row 1 the titles.
        productFields = productDefs[0];
        productTitles = productDefs[1];

        // 摘要字段
        String[][] summaryDefs = StockRequestFields.lookupCodeLists("12711");
        String[] summaryTitles = summaryDefs[0];
        // Row 1 of the summary table supplies the keys that updateSummary reads by index.
        summaryKeys = summaryDefs[1];
    }

    /**
     * 请求产品列表
     */
    public void requestList(boolean bShow) {
    	// Returns without sending when not logged in, so no reply and no further paging follow.
    	if ( !TradeUtils.isLoggedIn() ) {
    		return;
    	}
    	
    	TradePacket packet = TradeUtils.createPacket("12696");
    	packet.setInt("1206", offset); // 起始索引
    	packet.setInt("1277", pageSize); // 页大小
    	packet.setString("2315", "2");
    	CryptoPacket[] cPackets = new CryptoPacket[] { new CryptoPacket( packet.getBytes() ) };
    	
    	// Stored in listRequest before sending so handleResponse can match the reply against it.
    	listRequest = new TradeRequest(cPackets);
    	registRequestListener(listRequest);
    	sendRequest(listRequest, bShow);
    }

    /**
     * 请求用户场外基金资产摘要
     */
    public void requestSummary() {
    	if ( !TradeUtils.isLoggedIn() ) {
    		return;
    	}
    	
    	TradePacket packet = TradeUtils.createPacket("12710");
    	packet.setString("1028", "0");
    	packet.setString("2315", "2");
    	CryptoPacket[] cPackets = new CryptoPacket[] { new CryptoPacket( packet.getBytes() ) };
    	
    	summaryRequest = new TradeRequest(cPackets);
    	registRequestListener(summaryRequest);
    	sendRequest(summaryRequest, true);
    }

    /**
     * 更新摘要数据
     */
    private void updateSummary(TradePacket packet) {
    	// With zero rows the header keeps whatever it showed before.
    	int count = packet.getRowCount();
    	if ( count <= 0 ) {
    		return;
    	}

    	// 取1415字段为"1"的那一行，找不到时取第一行
    	int selectIndex = 0;
    	// Example: flags "0", "1", "1" select row 1, the first match; if no row has "1", row 0 is
    	// used.
    	for (int i = 0; i < count; i++) {
    		String acctFlag = packet.getString(i, "1415");
    		if (acctFlag != null && acctFlag.equals("1")) {
    			selectIndex = i;
    			break;
    		}
    	}

    	// The four value fields take keys 4, 3, 2 and 1 in that order, each passed through
    	// dashIfEmpty.
    	accountText.setText(packet.getString(selectIndex, summaryKeys[0]));
    	
    	fundValue1.setText(DataUtils.dashIfEmpty(packet.getString(selectIndex, summaryKeys[4])));
		fundValue2.setText(DataUtils.dashIfEmpty(packet.getString(selectIndex, summaryKeys[3])));
		fundValue3.setText(DataUtils.dashIfEmpty(packet.getString(selectIndex, summaryKeys[2])));
		fundValue4.setText(DataUtils.dashIfEmpty(packet.getString(selectIndex, summaryKeys[1])));
		
		// The chart parses keys 4 and 2 without the "--" fallback; a missing or non-numeric
		// value counts as 0.
		capitalChart.setData(
				Arrays.asList(DataUtils.parseDoubleSafe(packet.getString(selectIndex, summaryKeys[4])), DataUtils.parseDoubleSafe(packet.getString(selectIndex, summaryKeys[2]))),
				Arrays.asList(ContextCompat.getColor(this, R.color.otc_fund_zxsz), ContextCompat.getColor(this, R.color.otc_fund_zjye)));
    }

	@Override
	public boolean OnChildClick(View v) {
		Integer id = (Integer) v.getTag();
		// A header child tagged 0 finishes the screen; false is returned in every case.
		if (id == 0) {
			finish();
		}
		return false;
	}
	
	@Override
	protected void changeLookFace(LookFace newface) {
		super.changeLookFace(newface);
		header.refreshLookFace();
	}
	
	@Override
	public void createTitleObj(Context context, DzhHeader.TitleConfig config) {
		
		// Unlike OtcMenu, the title here is a literal string, not a resource.
		String title = "OTC业务";
		config.style = 40;
		config.listener = this;
		config.title = title;
		
	}
	
	@Override
	public void getTitle(DzhHeader header) {
		this.header = header;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// The first resume follows onCreate, which already sent both requests, so only later
		// resumes refresh.
		if ( !firstResume ) {// 不是第一次resume
			requestSummary();
			// Offset returns to 0 and the adapter is cleared before the new request, so the first
			// reply's rows are written at index 0 and not after stale rows.
			offset = 0;
			adapter.clear();
			requestList(false);// 列表从头请求
		}
		
		firstResume = false;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		rootView = getLayoutInflater().inflate(R.layout.activity_otc_menu_v2, null);
		setContentView(rootView);
		
		// Order matters: the column config must exist before initList sets adapter columns, and
		// findViews must run before the listeners and list setup that use its fields.
		loadColumnConfig();
		findViews();
		bindListeners();
		initList();
	}
	
	@Override
	public void handleResponse(NetRequest request, NetResponse response) {
		super.handleResponse(request, response);
    	
    	// The payload is parsed before the connection check but is used only when ok is true.
    	CryptoPacket cPacket = ((TradeResponse2)response).getCryptoPacket();
        boolean ok = CryptoPacket.checkConnected(cPacket, this);
        TradePacket packet = TradePacket.parse( cPacket.getPayload() );
        
        if ( ok ) {
            // Replies are matched by reference to the latest stored request of each kind, and a
            // reply for any other request is ignored here. A failed packet shows its message and
            // stops processing.
            if (request == summaryRequest) {
                if ( !packet.isSuccess() ) {
                    promptTrade(packet.getMessage());
                    return;
                }

                updateSummary(packet);
            } else if (request == listRequest) {
                if ( !packet.isSuccess() ) {
                    promptTrade(packet.getMessage());
                    return;
                }

                rowCount = packet.getRowCount();
                // Read as the total number of rows; -1 is treated as unknown below.
                totalCount = packet.getInt("1289");

                if (rowCount == 0) {
                    // The empty view replaces the list only when the first page is empty and no
                    // positive total was given; an empty later page keeps the rows already shown.
                    if (offset == 0 && totalCount <= 0) {
                    	productList.setVisibility(View.GONE);
                    	emptyView.setVisibility(View.VISIBLE);
                    }
                    return;
                }

                productList.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                
                if (rowCount > 0) {
                    // Rows are appended at the current offset, which then advances by the number
                    // received.
                    adapter.appendData(packet, offset);
                    
                    offset += rowCount;
                    
                    // With no total, another page is requested only if this one came back full.
                    // With a total, pages continue until offset reaches it: a total of 25 and a
                    // first page of 20 give offset 20, a second request of 10 returns 5, offset
                    // reaches 25 and requests stop.
                    if (totalCount == -1) {
                        if (rowCount == pageSize) { // 若不能确定,则继续请求
                        	// The full-page check uses the old size; the size shrinks to 10 only
                        	// for the next request.
                        	pageSize = 10;
                            requestList(false);
                        }
                    } else {
                    	pageSize = 10;
                        if (offset < totalCount) { // 若未取完,则继续请求
                            requestList(false);
                        }
                    }
                    
                    productList.setVisibility(View.VISIBLE);
                }
            }
        }
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		Bundle bundle = new Bundle();
		if (viewId == R.id.ll_product_query) {
			// The product query opens through startActivity with no extras; the other targets go
			// through startScreen with a Bundle.
			startActivity(OtcQueryV2.class);
		} else if (viewId == R.id.ll_entrust_query) {
			bundle.putString("name_Mark", getResources().getString(R.string.TradeQueryMenu_DRCX));
			startScreen(OtcTabFragmentActivity.class, bundle);
		} else if (viewId == R.id.ll_cancel_order) {
			// The cancel screen gets a fixed literal title instead of a string resource.
			bundle.putInt("mark_type", 4098);
			bundle.putInt("id_Mark", 12698);
			bundle.putString("name_Mark", "OTC撤单");
			startScreen(OtcFragmentActivity.class, bundle);
		} else if (viewId == R.id.ll_deal_query) {
			bundle.putString("name_Mark", getResources().getString(R.string.TradeQueryMenu_LSCX));
			startScreen(OtcTabFragmentActivity.class, bundle);
		} else if (viewId == R.id.img_backward) {
			handleBack();
		}
	}

	@Override
	public void onRefreshLayout() {
		// Chooses the title handling from the behavior's current state, calling onHeaderCollapsed
		// when isExpanded is true.
		if (headerBehavior.isExpanded()) {
			onHeaderCollapsed();
		} else {
			onHeaderExpanded();
		}
	}

	public void onHeaderCollapsed() {
		//标题折叠显示
		leftTitleText.setVisibility(View.GONE);
		// Switches to the compact title bar: left title hidden, white centered title on an opaque
		// fixed color, and the plain back arrow; handleBack restores the other style.
		titleText.setTextColor(Color.WHITE);
		titleLayout.setBackgroundColor(0xff1e46b4);
		backButton.setImageResource(R.drawable.back_arrow);
		titleText.setVisibility(View.VISIBLE);
	}

	public void onHeaderExpanded() {
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key is consumed and runs the same handleBack logic as the on-screen
		// arrow.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			handleBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
