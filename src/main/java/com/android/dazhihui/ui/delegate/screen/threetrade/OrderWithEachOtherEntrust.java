/*
 * Drives a three-board negotiated-trade order screen, acting as a buy page on screenId 6 and 8 and
 * a sell page otherwise. A stock code typed, selected or passed in triggers requestStockInfo
 * (trade query 11102). Its response picks the shareholder account, the name, the price digits and
 * a default price, then calls requestStockDetail, whose quote replies (2939 detail, 2940 quote)
 * fill the latest and best price rows. On screens 8 and 9, price edits run queryMaxCount (12124).
 * The confirm dialog leads, directly or through the appropriateness flow, to submitEntrust
 * (12526). pendingRequest holds the code of the last request sent, which netException and the back
 * key read, and handleResponse resets it to -1.
 */
package com.android.dazhihui.ui.delegate.screen.threetrade;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.BatchRequest;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.PacketReader;
import com.android.dazhihui.network.protocol.PacketWriter;
import com.android.dazhihui.network.protocol.ResponsePacket;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.DataBuffer;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessFlow;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.trade.StockSelection;
import com.android.dazhihui.ui.delegate.view.TradeStockFuzzyQueryView;
import com.android.dazhihui.ui.model.DialogModel;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.stock.SearchStockScreen;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.DropDownEditTextView;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.DrawUtils;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;
import java.util.List;

/**
 * 三板换手委托-买入,卖出
 */
public class OrderWithEachOtherEntrust extends DelegateBaseActivity implements
		DzhHeader.ChildClickListener, DzhHeader.HeaderListener, AppropriatenessFlow.FlowListener, TradeStockFuzzyQueryView.TradeStockFuzzyQueryListener {
	/**
	 * 6 and 8 make this a buy page, and any other value a sell page. Only 8 and 9 show the
	 * available-count row and query it. submitEntrust maps 6 to 9 onto its buy/sell definition
	 * values.
	 */
	private int screenId;// 由上个页面传来的值
	private String titleText;
	private String actionLabel = ""; // 买入或者卖出
	private DropDownEditTextView accountSpinner;
	private TradeStockFuzzyQueryView stockCodeView;
	private EditText avaCountEdit; // 可买(卖)数量
	private TextView avaCountName; 
	private LinearLayout avaCountLayout; // 可买(卖)数量
	private EditText quantityEdit; // 输入 - 数量
	private EditText priceEdit; // 输入 - 价格
	private ImageView numReduceButton; // 数量减号
	private ImageView numAddButton; // 数量加号
	private ImageView priceReduceButton; // 价格减号
	private ImageView priceAddButton; // 价格加号
	private EditText contractNoEdit; // 成交约定号
	private EditText xiweiEdit; // 对方席位
	private EditText otherAccountEdit; // 对方股东号
	
	// 最新成交价和最优价展示
	private LinearLayout priceShowLayout;
	private LinearLayout latestPriceLayout;
	private TextView latestPriceView;
	private LinearLayout bestPriceLayout;
	private TextView bestPriceView;
	
	/**
	 * Set from the first two characters of a selected code. requestStockDetail puts it in front of
	 * stockCode to build the quote code, and requestStockInfo sends it as field 1003.
	 */
	private String marketPrefix;			// 市场前缀
	private String stockCode = ""; // 当前输入框中的股票代码
	private String exchangeCode; // 行情中的代码
	/**
	 * Filled from field 1021 of the stock info reply. It is used to build the quote code when
	 * there is no prefix, and to spot market "23" in the detail check.
	 */
	private String stockMarket; // 股东代码
	private String stockName; // 股票名称
	/**
	 * Decimal places from the 2939 detail reply. formatPrice uses it to turn the raw integer quote
	 * prices into text.
	 */
	private int priceScale; // 价格小数位
	private String lastPrice = "";
	/**
	 * Raw integer close from the detail reply, in the same units as the quote prices, so
	 * getCompareColor can compare them directly.
	 */
	private int prevClose; // 昨收
	private String latestPriceText;// 最新成交价
	/**
	 * Sets the step of the price buttons: 3 gives 0.001, and any other value gives 0.01.
	 */
	private int priceDigits = 2;// 价格小数位数
	/**
	 * Only RefreshThread reads these two, copying inputCode into lastInputCode.
	 */
	private String inputCode = ""; // 输入中的股票代码
	private String lastInputCode = ""; // 上次输入的内容
	private String initialCode = null; // 初始选中的股票代码。某些页面跳转过来的时候显示给用户
	private String initialAccount = null; // 初始选中的账号。交易页面跳转过来的时候显示给用户
	/**
	 * False until a 2939 detail reply is parsed. While false, requestStockDetail asks for detail
	 * and quote together; afterwards it asks for the quote only.
	 */
	private boolean hasDetail = false;// 是否已取得股票详情
	/**
	 * Set in init from the app flag. When true, price digits come from the detail reply and the
	 * default price is filled from the quote reply instead of the stock info reply.
	 */
	private boolean isSpecialBuild = false; 
	
	private DzhHeader header;
	/**
	 * True until the first non-empty price edit, which queries at once. onCodeCleared sets it back
	 * so the next stock also gets an immediate query.
	 */
	private boolean autoFillPrice = true; // 是否自动查询可买(卖)数量
	private boolean isBjsType = false; // 是否是北交所

	/**
	 * Message 1 runs queryMaxCount. The price watcher removes any queued 1 before posting a
	 * delayed one, so only the last edit within 2 seconds sends a query.
	 */
	private Handler refreshHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				queryMaxCount();
				break;
			}
		}
	};
	
	// 刷新线程
	private RefreshThread refreshThread;
	// 刷新线程是否已停止
	private boolean stopped = false;
	// 行情查询请求
	BatchRequest queryRequest;
	// 股票查询请求
	private TradeRequest stockInfoRequest = null;
	// 可买(卖)数量查询请求
	private TradeRequest avaCountRequest;
	// 提交请求
	private TradeRequest submitRequest = null;
	
	/**
	 * Code of the request in flight (11102, 12124 or 12526), or -1. netException picks its prompt
	 * from it, and onKeyDown blocks back while it is 12526.
	 */
	private int pendingRequest = -1;

	/**
	 * A row of TradeUtils.accounts picked by getAccountInfo. Index 0 is sent as the shareholder
	 * code and index 1 as the fund account.
	 */
	private String[] accountInfo; // 股东账号信息

	
	@Override
	public void init(Bundle savedInstanceState) {
		// 特定版本标记
		if (AppConfig.getFlag() == 8661) {
			isSpecialBuild = true;
		}
		// 刷新线程初始化
		refreshThread = new RefreshThread();
		// 获取上一个页面传来的参数
		Bundle bundle = getIntent().getExtras();
		// Intent extras: screen type, an optional initial code and account, the title, and whether
		// this is a Beijing-exchange page.
		screenId = bundle.getInt("screenId");
		initialCode = bundle.getString("scode");
		initialAccount = bundle.getString("saccount");
		titleText = bundle.getString("name");
		isBjsType = bundle.getBoolean("bjs_type");
		// Screens 6 and 8 read "买入", and every other screen reads "卖出"; for example, screenId 9
		// gives "卖出".
		actionLabel = screenId != 6 && screenId != 8 ? "卖出" : "买入";
		// 1.初始化页面
		initlayout();
		// 2.清空所有表单的值
		clearForm();
		// 处理初始值
		// 如果传入了股票代码，则查询股票信息，得到名称和市场
		if (initialCode != null) {
			// A passed-in code skips user input: the view and the field are both set, and the info
			// query runs at once.
			stockCodeView.setStockCode(initialCode);
			stockCode = initialCode;
			requestStockInfo();
		}
	}
	
	/**
	 * 初始化界面
	 * */
	private void initlayout() {
		setContentView(R.layout.order_eachother_layout);
		
		header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
		header.setup(this, this);
		// 设置操作数量的名字
		((TextView) findViewById(R.id.operate_num_text)).setText(actionLabel + "数量");
		// 用户账号列表
		List<String> accountList = new ArrayList<String>();
		// Each account row shows its type name from column 0 plus column 1. The list keeps the row
		// order, so a spinner position equals an index into TradeUtils.accounts, which
		// getAccountInfo relies on.
		if (TradeUtils.accounts != null) {
			for (int i = 0; i < TradeUtils.accounts.length; i++) {
				String text = TradeUtils.getAccountTypeName(TradeUtils.accounts[i][0])
						+ " " + TradeUtils.accounts[i][1];
				accountList.add(text);
			}
		}
		// 用户账号下拉框
		accountSpinner = (DropDownEditTextView) findViewById(R.id.account_spinner1);
		accountSpinner.setVisibility(View.VISIBLE);
		accountSpinner.setEditable(false);
		// Starts on the first account. The stock info reply may later move the selection to the
		// matching account.
		accountSpinner.setDataList(accountList, 0, true);
		// 操作按钮
		Button operateButton = (Button) findViewById(R.id.operate_btn);
		String buttonText = actionLabel;
		if (buttonText != null) {
			operateButton.setText(buttonText);
		}
		stockCodeView = (TradeStockFuzzyQueryView) findViewById(R.id.fuzzy_query_code);
		stockCodeView.getmEtCode().setBackgroundResource(R.color.transparent);
		stockCodeView.setTradeStockFuzzyQueryListener(this);
		if (screenId == 6 || screenId == 8) {
			operateButton.setBackgroundResource(R.drawable.wt_button_buy);
		} else {
			operateButton.setBackgroundResource(R.drawable.wt_button_sell);
		}
		// 操作按钮点击动作
		operateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Code, contract number, quantity, counterparty seat and counterparty account must
				// all be non-empty. Price is not checked here.
				if (stockCodeView.getmEtCode().getText().length() == 0 || 
						contractNoEdit.getText().length() == 0 || 
						quantityEdit.getText().length() == 0 || 
						xiweiEdit.getText().length() == 0 || 
						otherAccountEdit.getText().length() == 0) {
					showShortToast("　　股票代码、成交约定号、对方席位、对方股东号、数量都必须填写。");
					return;
				}
				// A partial code is refused even if the other fields are filled.
				if (stockCodeView.getmEtCode().getText().length() != 6) {
					showShortToast("　　股票代码须为完整 6 位。");
					return;
				}
				showConfirmDialog();
			}
		});

		// 可买(卖)数量
		avaCountEdit = (EditText) findViewById(R.id.et_ava_count);
        avaCountName = (TextView) findViewById(R.id.tv_ava_count_name);
		avaCountLayout = (LinearLayout) findViewById(R.id.ll_ava_count);
        // Only screens 8 and 9 show the available-count row, with the label set by direction.
        if(screenId == 8) {
            avaCountLayout.setVisibility(View.VISIBLE);
            avaCountName.setText("可买数量");
        } else if(screenId == 9){
            avaCountLayout.setVisibility(View.VISIBLE);
            avaCountName.setText("可卖数量");
        }
		
		// 输入 - 数量
		quantityEdit = (EditText) findViewById(R.id.stock_operate_et);
		// 输入 -- 价格
		priceEdit = (EditText) findViewById(R.id.price_et);
		// 数量减号
		numReduceButton = (ImageView) findViewById(R.id.num_reduce_btn);
		// 数量加号
		numAddButton = (ImageView) findViewById(R.id.num_add_btn);
		// 价格减号
		priceReduceButton = (ImageView) findViewById(R.id.price_reduce_btn);
		// 价格加号
		priceAddButton = (ImageView) findViewById(R.id.price_add_btn);
		// 成交约定号
		contractNoEdit = (EditText) findViewById(R.id.contract_num_et);
		// 对方席位
		xiweiEdit = (EditText) findViewById(R.id.other_xiwei_et);
		// 对方股东号
		otherAccountEdit = (EditText) findViewById(R.id.other_account_et);
		
		// 清空按钮点击动作
		Button clearButton = (Button) findViewById(R.id.clear_btn);
		clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clearForm();
			}
		});
		
		priceEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				// 价格第一次输入时立即查询可买(卖)数量，之后的修改延迟查询，避免频繁刷新
				if (autoFillPrice && (screenId == 9 || screenId == 8)) {
					if (s.length() > 0 && Functions.nullToEmpty(stockCodeView.getStockName()).length() > 0) {
						refreshHandler.sendEmptyMessage(1);
						autoFillPrice = false;
					}
					return;
				}
				if ((screenId == 9 || screenId == 8)
						&& s.length() > 0
						&& Functions.nullToEmpty(stockCodeView.getStockName()).length() > 0) {
					// Drops any queued query, so rapid edits produce a single query 2 seconds
					// after the last one.
					refreshHandler.removeMessages(1);
					refreshHandler.sendEmptyMessageDelayed(1, 2000);
				}
			}
		});
		
		// 点击购买数量减号
		numReduceButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Every step button does nothing until a full 6-character code is set and the info
				// reply has filled in a name.
				if (stockCode.length() != 6) {
					return;
				}
				if (Functions.nullToEmpty(stockCodeView.getStockName()).length() > 0) {
					if ((null != quantityEdit.getText().toString())
							&& !quantityEdit.getText().toString().equals("")) {
						int nub = DrawUtils.parseIntSafe(quantityEdit.getText().toString());
						// Codes starting with 83, 43, 82 or 87 step by 1000, and others by 100. A
						// decrease only happens when the quantity is at least one step, so it
						// never goes negative; for example, 430001 with 2500 becomes 1500, and
						// with 800 stays 800.
						if (stockCode.substring(0,2).equals("83") || stockCode.substring(0,2).equals("43") || stockCode.substring(0,2).equals("82") || stockCode.substring(0,2).equals("87")) {
							if (nub >= 1000) {
								quantityEdit.setText(nub - 1000 + "");
							}
						} else {
							if (nub >= 100) {
								quantityEdit.setText(nub - 100 + "");
							}
						}
					}
				}
			}
		});
		
		// 点击购买数量加号
		numAddButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (stockCode.length() != 6) {
					return;
				}
				if (Functions.nullToEmpty(stockCodeView.getStockName()).length() > 0) {
					if ((null != quantityEdit.getText().toString()) && !quantityEdit.getText().toString().equals("")) {
						int nub = DrawUtils.parseIntSafe(quantityEdit.getText().toString()); 
						if (stockCode.substring(0,2).equals("83") || stockCode.substring(0,2).equals("43") || stockCode.substring(0,2).equals("82") || stockCode.substring(0,2).equals("87")) {
							// Adds one step to the parsed quantity; for example, 600000 with 300
							// becomes 400.
							quantityEdit.setText(nub + 1000 + ""); 
						} else {
							quantityEdit.setText(nub + 100 + ""); 
						}
					} else {
						// An empty box is filled with one step, 1000 or 100, chosen by the same
						// code prefixes.
						if (stockCode.substring(0,2).equals("83") || stockCode.substring(0,2).equals("43") || stockCode.substring(0,2).equals("82") || stockCode.substring(0,2).equals("87")) {
							quantityEdit.setText("1000"); // 默认数量
						} else {
							quantityEdit.setText("100"); // 默认数量
						}
					}
				}
			}
		});
		
		// 点击价格减号
		priceReduceButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (stockCode.length() != 6) {
					return;
				}
				if (Functions.nullToEmpty(stockCodeView.getStockName()).length() > 0) {
					if ((null != priceEdit.getText().toString()) && !priceEdit.getText().toString().equals("")) {
						// Only a positive price is lowered. The format pattern matches
						// priceDigits; for example, 1.00 with 2 digits becomes 0.99, and 1.000
						// with 3 digits becomes 0.999.
						double pj = DrawUtils.parseDoubleSafe(priceEdit.getText().toString()); 
						if (pj > 0) {
							if(priceDigits == 2) {
								priceEdit.setText(DrawUtils.formatNumber(pj - 0.01, "0.00")); 
							}else if(priceDigits == 3) {
								priceEdit.setText(DrawUtils.formatNumber(pj - 0.001, "0.000"));
							} else {
								priceEdit.setText(DrawUtils.formatNumber(pj - 0.01, "0.00"));
							}
						}
					}
				}
			}
		});

		// 点击价格加号
		priceAddButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (stockCode.length() != 6) {
					return;
				}
				if (Functions.nullToEmpty(stockCodeView.getStockName()).length() > 0) {
					if ((null != priceEdit.getText().toString()) && !priceEdit.getText().toString().equals("")) {
						double pj = DrawUtils.parseDoubleSafe(priceEdit.getText().toString());
						// Raises the price by one step in the matching format. An empty box starts
						// at 0.01 whatever the digit count.
						if (priceDigits == 2) {
							priceEdit.setText(DrawUtils.formatNumber(pj + 0.01, "0.00")); 
						} else if (priceDigits == 3) {
							priceEdit.setText(DrawUtils.formatNumber(pj + 0.001, "0.000")); 
						} else {
							priceEdit.setText(DrawUtils.formatNumber(pj + 0.01, "0.00")); 
						}
					} else {
						priceEdit.setText("0.01"); 
					}
				}
			}
		});

		// 最新成交价与最优价展示
		priceShowLayout = (LinearLayout) findViewById(R.id.ll_price_show);
		latestPriceLayout = (LinearLayout) findViewById(R.id.ll_zjcjj);
		bestPriceLayout = (LinearLayout) findViewById(R.id.ll_zyj);
		latestPriceView = (TextView) findViewById(R.id.tv_zjcjj);
		bestPriceView = (TextView) findViewById(R.id.tv_zyj);
		// 添加实时行情数据展示, 点击后将价格填入价格输入框
		if (AppConfig.isSupportNewThreeMarketAfterRuleChange20180501()) {
			priceShowLayout.setVisibility(View.VISIBLE);
			latestPriceLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Empty text and "--", which formatPrice returns for a zero price, are not
					// copied.
					if (!TextUtils.isEmpty(latestPriceView.getText().toString()) && !"--".equals(latestPriceView.getText().toString())) {
						priceEdit.setText(latestPriceView.getText().toString());
					}
				}
			});
			bestPriceLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!TextUtils.isEmpty(bestPriceView.getText().toString()) && !"--".equals(bestPriceView.getText().toString())) {
						priceEdit.setText(bestPriceView.getText().toString());
					}
				}
			});
		}
	}
	
	/**
	 * 清空表单
	 */
	private void clearForm() {
		// Clears the code view and the three counterparty fields. Quantity and price are only
		// reset in onCodeCleared.
		stockCodeView.clearCode();
		xiweiEdit.setText("");
		otherAccountEdit.setText("");
		contractNoEdit.setText("");
	}
	
	/**
	 * 股票代码被清除时，重置所有内部变量到初始状态
	 */
	@Override
	public void onCodeCleared() {
		// Returns every per-stock value to its start state, so data from the previous stock is not
		// reused by the price buttons, the quote request or the default price.
		stockCode = "";
		marketPrefix = "";
		priceEdit.setText("");
		quantityEdit.setText("");
		hasDetail = false;
		latestPriceText = null;
		priceScale = 0;
		prevClose = 0;
		// 可买(卖)数量
		avaCountEdit.setText("");
		autoFillPrice = true;
		latestPriceView.setText("");
		latestPriceView.setTextColor(Color.GRAY);
		bestPriceView.setText("");
		bestPriceView.setTextColor(Color.GRAY);
		// Undoes the relabel made by the 2939 handler, turning the Beijing label back to the
		// three-board one for users without a Beijing account.
		if (isBjsType && AppConfig.isSupportBjStockExchange() && !TradeUtils.hasBeijingAccount()) { // 北交所
			accountSpinner.replaceItem("京A", "股转A");
		}
		// 停止通用适当性检测流程
		AppropriatenessFlow.getInstance().reset();
	}
	
	@Override
	public void onCodeTextChanged(CharSequence s) {}
	
	/**
	 * 执行查询股票信息请求
	 */
	public void requestStockInfo() {
		// 检查传入参数
		if (stockCode == null) {
			return;
		}
		// 记录当前请求类型
		pendingRequest = 11102;
		// 构造股票信息查询请求
		TradePacket tp = TradeUtils.createPacket("11102");
		// A missing prefix is sent as an empty string.
		tp.set("1003", Functions.nullToEmpty(marketPrefix));
		tp.set("1036", stockCode);
		CryptoPacket[] pack = {new CryptoPacket(tp.toBytes())};
		stockInfoRequest = new TradeRequest(pack);
		// 注册并发送请求
		registRequestListener(stockInfoRequest);
		sendRequest(stockInfoRequest, false);
	}

	@Override
	protected void changeLookFace(LookFace lookFace) {
		super.changeLookFace(lookFace);
		header.refreshLookFace();
	}
	
	/**
	 * 刷新当前的界面
	 */
	public void refreshIfReady() {
		// Sends at most one info query each time ready is set, and only for a full 6-character
		// code. It clears ready and idleTicks after sending.
		if (refreshThread != null && refreshThread.ready) {
			// 股票代码必须是6位，否则不提交服务器请求
			if (stockCodeView.getmEtCode().getText().toString().length() != 6) {
				return;
			}
			requestStockInfo();
			refreshThread.idleTicks = 0;
			refreshThread.ready = false;
		}
	}
	
	/**
	 * Loops every 100 ms until stopped is set, calling refreshIfReady on this thread. Its counters
	 * are plain public fields read and written by the screen.
	 */
	class RefreshThread extends Thread {
		// 循环计数
		public int tickCount = 0;
		// 是否开始计时
		public boolean armed = false;
		// 距上次刷新的循环次数
		public int idleTicks = 0;
		// 是否准备就绪，准备就绪时开始刷新数据
		public boolean ready = false;

		@Override
		public void run() {
			while (!stopped) {
				if (armed) {
					if (tickCount == 20) {
						// When armed, the 20th tick copies the current input into lastInputCode.
						if (!inputCode.equals(lastInputCode)) {
							lastInputCode = inputCode;
						}
					}
				}
				refreshIfReady();
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					Functions.log("OrderWithEachOtherEntrust", e.toString());
				}
				tickCount++;
				idleTicks++;
			}
		}
	}
	
	@Override
	public boolean OnChildClick(View v) {
		// Tag 0 closes the screen. false is returned for every tag.
		int tag = (Integer) v.getTag();
		if (tag == 0) {
			finish();
		}
		return false;
	}
	
	@Override
	public void createTitleObj(Context context, DzhHeader.TitleConfig titleConfig) {
		titleConfig.style = 40;
		titleConfig.title = titleText;
		titleConfig.listener = this;
	}

	@Override
	public void getTitle(DzhHeader header) {
		this.header = header;
	}

	@Override
	public void handleResponse(NetRequest request, NetResponse response) {
		// 出现任何响应都将请求判定为完成
		pendingRequest = -1;
		super.handleResponse(request, response);
		if (response == null) {
			return;
		}

		// 行情返回
		if ((response instanceof ResponsePacket)) {
			ResponsePacket rpPack = (ResponsePacket) response;
			ResponsePacket.Payload pl = rpPack.getPayload();
			if (pl == null) {
				return;
			}
			// Detail reply. Fields are read in a fixed order, and skipped ones are still read, so
			// changing the order or count shifts every field after it.
			if (pl.protocol == 2939 // 如果是详情包
			) {
				byte[] body = pl.data;
				if ((body != null) && (body.length > 0)) {
					PacketReader das = new PacketReader(body);
					exchangeCode = das.readString(); // 代码
					stockName = das.readString(); // 简称
					das.readByte();
					priceScale = das.readByte(); // 价格小数位
					das.readUnsignedShort();
					prevClose = das.readInt(); // 昨收
					das.readInt();
					das.readInt();
					das.readInt();
					das.readInt();
					das.readInt();
					das.readByte();
					das.readInt();
					// 市场类型，3 为北交所
					int marketType = das.readByte();
					das.close();
					// 判断是否为北交所
					if ((marketType == 3 || exchangeCode.startsWith("BJ")) && AppConfig.isSupportBjStockExchange() && !TradeUtils.hasBeijingAccount() && isBjsType) {
						accountSpinner.replaceItem("股转A", "京A");
					}
					stockCodeView.setStockName(stockName);
					if (isSpecialBuild) {
						priceDigits = priceScale;
					}
					hasDetail = true;
					// Outside the special build, a mismatch between page type and stock market
					// opens the blocking dialog, whose confirm clears the code.
					if (AppConfig.getFlag() != 8661) {
						// 不支持的交易类型时提示
						if ((!isBjsType && (Functions.nullToEmpty(stockMarket).equals("23") || marketType == 3 || exchangeCode.startsWith("BJ")))) { // 北交所
							showDisableTipDialog();
						} else if (isBjsType && !Functions.nullToEmpty(stockMarket).equals("23") && !exchangeCode.startsWith("BJ") && exchangeCode.startsWith("SO") && marketType != 3) {
							showDisableTipDialog();
						}
					}
				}
			} else if (pl.protocol == 2940 // 如果是行情包
			) {
				byte[] body = pl.data;
				if ((body != null) && (body.length > 0)) {
					PacketReader das = new PacketReader(body);
					int visible_num = das.readByte();
					int curPrice = das.readInt(); // 最新价
					das.readInt();
					das.readInt();
					das.readInt();
					das.readInt();
					das.readInt();
					das.readInt();
					das.readInt();
					das.readInt();
					if (visible_num == 0x01) {
						das.readInt();
						das.readInt();
						das.readInt();
					}
					das.readUnsignedShort();
					int gridNum = das.readUnsignedShort();
					String[] mSellPrice = new String[gridNum];
					String[] mSellVol = new String[gridNum];
					int[] mSellColor = new int[gridNum];
					// Each level is formatted with priceScale and coloured against prevClose.
					for (int i = 0; i < gridNum; i++) {
						int value = das.readInt();
						int total_vol = das.readInt();
						mSellPrice[i] = formatPrice(value, priceScale);
						mSellVol[i] = total_vol + "";
						mSellColor[i] = (getCompareColor(value, prevClose));
					}
					das.close();
					String thePrice = "";
					String theSellPrice = "";
					int theColor = 0;
					// Only the first pass assigns anything. It takes entry gridNum/2-1 as thePrice
					// and gridNum/2 as theSellPrice, with colour from gridNum/2-1; for example,
					// gridNum 10 gives indices 4 and 5. With gridNum below 2 both stay empty and
					// the colour stays 0.
					for (int ii = 0; ii < gridNum / 2; ii++) {
						if (ii == 0) {
							thePrice = mSellPrice[gridNum / 2 - 1 - ii];
							theColor = mSellColor[gridNum / 2 - 1 - ii];
							theSellPrice = mSellPrice[gridNum / 2 + ii];
							theColor = mSellColor[gridNum / 2 - 1 - ii];
						}
					}
					if (stockCode == null) {
						return;
					}
					latestPriceText = formatPrice(curPrice, priceScale);
					if (AppConfig.isSupportNewThreeMarketAfterRuleChange20180501()) {
						latestPriceView.setText(latestPriceText);
						latestPriceView.setTextColor(getCompareColor(curPrice, prevClose));
						// 按买卖方向选择最优价
						if (screenId == 6 || screenId == 8) {
							bestPriceView.setText(thePrice);
							bestPriceView.setTextColor(theColor);
						} else {
							bestPriceView.setText(theSellPrice);
							bestPriceView.setTextColor(theColor);
						}
					}
					// The special build only fills a default price into an empty box. It passes
					// the action label, both best prices, the latest price and the formatted
					// previous close to getDefaultPrice.
					if (isSpecialBuild && priceEdit.getText().toString().length() == 0) {
						lastPrice = latestPriceText;
						String  safeLowPrice = formatPrice(prevClose, priceScale);
						String price = TradeUtils.getDefaultPrice(actionLabel, theSellPrice , thePrice, lastPrice, safeLowPrice);
						priceEdit.setText(price);
					}
				}
			}
			return;
		}
		// Trade replies are matched by identity with the stored request objects. A reply to a
		// request that has since been replaced matches no branch.
		if (response instanceof TradeResponse2) {
			TradeResponse2 tradeResponse2 = (TradeResponse2) response;
			CryptoPacket cryptPack = tradeResponse2.getTradePack();
			if (CryptoPacket.checkConnected(cryptPack, this)) {
				// 股票查询响应
				if (request == stockInfoRequest) {
					TradePacket tp = TradePacket.parse(cryptPack.getPayload());
					String stockInfoStr = DataBuffer.decodeString(cryptPack.getPayload());
					// A failed query blanks the name, which keeps the step buttons and quote
					// request disabled.
					if (!tp.isSuccess()) {
						stockCodeView.setStockName("");
						return;
					}
					// Local copy that shadows the field: it defaults to 2, is replaced by header
					// 3801 when that parses, and is then copied to the field.
					int priceDigits = 2; // 默认的价格小数位数

					if (tp.getRowCount() == 0) {
						return;
					}
					if (tp.getString(0, "1036").equals("")) {
						return;
					}
					// 股东代码
					String account = tp.getString(0, "1021");
					// 不支持的股东账号时提示
					if (AppConfig.getFlag() != 8661 && AppConfig.isSupportNewThreeMarketAfterRuleChange20180501() && !Functions.isThreeBoardAccount(account)) {
						showDisableTipDialog();
						return;
					}
					// 选中对应的股东账号
					boolean aAccountFound = false;
					int numAccounts = TradeUtils.accounts.length;
					for (int i = 0; i < numAccounts; i++) {
						if (TradeUtils.accounts[i][0].equals(account)) {
							// 账号类型为 1 时优先选中
							String accountType = TradeUtils.accounts[i][2];
							if (accountType != null && accountType.equals("1")) {
								aAccountFound = true;
								accountSpinner.setDataList(accountSpinner.getDataList(), i, false);
								break;
							}
							accountSpinner.setDataList(accountSpinner.getDataList(), i, false);
						}
					}
					if (!aAccountFound) {
						for (int i = 0; i < numAccounts; i++) {
							if (TradeUtils.accounts[i][0].equals(account)) {
								accountSpinner.setDataList(accountSpinner.getDataList(), i, false);
								break;
							}
						}
					}
					// 外部账号优先
					if (initialAccount != null && !initialAccount.equals("")) {
						for (int i = 0; i < TradeUtils.accounts.length; i++) {
							if (initialAccount.equals(TradeUtils.accounts[i][1])) {
								accountSpinner.setDataList(
										accountSpinner.getDataList(), i,
										false);
								break;
							}
						}
					}
					stockMarket = tp.getString(0, "1021");
					stockCodeView.setStockName(tp.getString(0, "1037"));
					// The non-special build takes price digits from this reply. It only fills a
					// default price when the box is empty, built from fields 1181, 1178, 1156 and
					// 1167 formatted to those digits.
					if (!isSpecialBuild) {
						// 查询本支股票的价格小数位
						String priceStr = tp.getHeaderField("3801");
						if (priceStr != null) {
							try {
								priceDigits = Integer.parseInt(priceStr);
							} catch (Exception e) {}
						}
						this.priceDigits = priceDigits;
						if(priceEdit.getText().toString().length() == 0) {
							String highLimit = TradeUtils.formatPrice(tp.getString(0, "1181"), priceDigits);
							String lowLimit = TradeUtils.formatPrice(tp.getString(0, "1178"), priceDigits);
							String safeHighLimit = TradeUtils.normalizePrice(highLimit);
							String safeLowLimit = TradeUtils.normalizePrice(lowLimit);
							lastPrice = safeHighLimit;
							String upPrice = TradeUtils.formatPrice(tp.getString(0, "1156"), priceDigits);
							String downPrice = TradeUtils.formatPrice(tp.getString(0, "1167"), priceDigits);
							String money = TradeUtils.getDefaultPrice(actionLabel,upPrice,downPrice,safeHighLimit,safeLowLimit);
							priceEdit.setText(money);
						}
						// Quote data is requested here only under the new-rule config, while the
						// special build always requests it.
						if (AppConfig.isSupportNewThreeMarketAfterRuleChange20180501()) {
							requestStockDetail(false);
						}
					} else {
						requestStockDetail(false);
					}	
				} else if (request == avaCountRequest) {
					TradePacket tp = TradePacket.parse(cryptPack.getPayload());
					if (!tp.isSuccess()) {
						return;
					}
					if (tp.getRowCount() > 0) {
						// Field 1462 goes into the available box, and an empty string is used when
						// it is absent.
						String count = tp.getStringOrDefault(0, "1462", "");
						avaCountEdit.setText(count);
					}
				} else if (request == submitRequest) { // 委托提交响应
					// The form is cleared before the result is read, so it is cleared whether the
					// order succeeded or not.
					clearForm();
					TradePacket tp = TradePacket.parse(cryptPack.getPayload());
					if (!tp.isSuccess()) {
						promptTrade(tp.getMessage());
						return;
					}
					// On success the prompt shows the entrust number from field 1042.
					String entrustNo = tp.getString(0, "1042"); // 返回委托号
					promptTrade("委托请求提交成功。合同号为：" + entrustNo);
				}
			}
		}
	}
	
	/**
	 * Inserts a decimal point digit places from the right of a raw integer price. The number is
	 * first left-padded with zeros to at least digit+1 characters. For example, 1234 with 2 gives
	 * "12.34", 5 with 3 gives "0.005", and 0 gives "--". Only the magnitude is printed.
	 */
	public String formatPrice(int price, int digit) {
		if (price == 0) {
			return "--";
		}
		String priceValue = String.valueOf(Math.abs(price));
		while (priceValue.length() <= digit) {
			priceValue = "0" + priceValue;
		}
		if (digit == 0) {
			return priceValue;
		}
		StringBuffer sb = new StringBuffer();
		sb.append(priceValue.substring(0, priceValue.length() - digit));
		sb.append(".");
		sb.append(priceValue.substring(priceValue.length() - digit));
		return sb.toString();
	}

	@Override
	public void netException(NetRequest request, Exception e) {
		super.netException(request, e);
		// Queries report a lost connection. For a submit the outcome is unknown, so the user is
		// told to check the day's orders.
		if (pendingRequest == 11102
				|| pendingRequest == 12124) { // 查询时网络中断
			showPrompt("网络中断，请设置网络连接");
		} else if (pendingRequest == 12526) { // 提交时发生网络异常，需查询是否成功
			showPrompt("请求超时，请查询当日委托，确认是否成功提交 ");
		}
		// 发生网络异常，请求完成
		pendingRequest = -1;
	}
	
	/**
	 * Red when the price is above the base, gray when equal, green below; for example, 1050
	 * against 1000 is red.
	 */
	private int getCompareColor(int price, int base) {
		int color = 0;
		// 红色
		if (price > base) {
			color = Color.RED;
		}
		// 灰色
		else if (price == base) {
			color = Color.GRAY;
		}
		// 绿色
		else {
			color = getResources().getColor(R.color.dzh_green);
		}
		return color;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The search key opens stock search but still falls through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			startScreen(SearchStockScreen.class);
		}
		// 当正在执行委托提交时，禁止返回
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is refused while a submit is pending, and the user is told to check the day's
			// orders. It is released when a reply or exception resets pendingRequest.
			if (pendingRequest == 12526 
					) {
				showMessage("委托请求已发送，请查询当日委托，确认是否成功提交",
						true);
				return false;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 弹出交易提示框，在UI线程上
	 * 
	 * @param message
	 */
	private void showPrompt(final String message) {
		// Posts the prompt to the UI thread, so it can be called from network callbacks.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				promptTrade(message);
			}
		});
	}

	/**
	 * 显示委托确认框
	 * */
	private void showConfirmDialog() {
		// The dialog rows are read from the views at the moment it opens.
		DialogModel model = DialogModel.create();
		model.add("股东账号:", accountSpinner.getCurrentItem());
		model.add("股票名称:", stockCodeView.getStockName());
		model.add("股票代码:", stockCodeView.getmEtCode().getText().toString());
		model.add("委托数量:", quantityEdit.getText().toString());
		model.add("委托价格:", priceEdit.getText().toString());
		
		ConfirmDialog dialog = new ConfirmDialog();
		dialog.setTitle(actionLabel+ "确认");
		dialog.setListData(model.getTableList());
		dialog.setConfirmButton(getString(R.string.confirm), new ConfirmDialog.ConfirmListener() {
			@Override
			public void onListener() {
				// Buy screens under the new appropriateness config start the flow with the code
				// and the selected account, then return. The flow later calls onResult to submit
				// or onError to clear. Sell screens, and buy screens under the old config, submit
				// directly with no risk grade.
				if (screenId == 6
						|| screenId == 8) {
					if (AppConfig.isNewAppropriateness()) { // 使用新的适当性流程
						accountInfo = getAccountInfo();
						AppropriatenessFlow.getInstance().reset();
						AppropriatenessFlow.getInstance().start(
								OrderWithEachOtherEntrust.this,
								OrderWithEachOtherEntrust.this,
								stockCodeView.getmEtCode().getText().toString(),
								accountInfo[0],
								accountInfo[1],
								"11", "28", "0");
						return;
					}
				}
				submitEntrust(null);
			}
		});
		dialog.setCancelButton(getString(R.string.cancel), null);
		dialog.showIn(this);
	}
	
	/**
	 * 适当性返回错误信息
	 */
	@Override
	public void onError(String errorMsg) {
		// Any appropriateness error also clears the form.
		if (errorMsg != null) {
			promptTrade(errorMsg);
		}
		clearForm();
	}

	/**
	 * 通过适当性检测，提交委托请求
	 */
	@Override
	public void onResult(String riskGrade) {
		submitEntrust(riskGrade);
	}

	/**
	 * 查询股票
	 */
	@Override
	public void onQueryCode(String stockCode) {
		// Only the code is replaced, so a marketPrefix from an earlier selection stays until
		// onCodeCleared resets it.
		this.stockCode = stockCode;
		requestStockInfo();
	}

	/**
	 * 发生网络异常，通用适当性检测失败
	 */
	@Override
	public void onFailure() {
		promptTrade("网络或接口异常，适当性检查中断");
	}
	
	/**
	 * 提交换手委托
	 */
	public void submitEntrust(String riskGrade) {
		// Set before sending, so the back key and netException treat the order as in flight.
		pendingRequest = 12526;
		// 采集委托的数据
		accountInfo = getAccountInfo();
		// Local code read from the view, which shadows the field.
		String stockCode = stockCodeView.getmEtCode().getText().toString();
		String price = priceEdit.getText().toString();
		String quantity = quantityEdit.getText().toString();

		// 根据页面类型决定买卖定义
		String bsdy = "";
		// Screens 6, 7, 8 and 9 each map to their own buy/sell definition value. Any other screen
		// sends an empty value.
		switch (screenId) {
		case 6:
			bsdy = "87";
			break;
		case 7:
			bsdy = "88";
			break;
		case 8:
			bsdy = "89";
			break;
		case 9:
			bsdy = "90";
			break;
		default:
			bsdy = "";
			break;
		}
		// 组包请求委托提交
		TradePacket tp = TradeUtils.createPacket("12526");
		tp.set("1026", bsdy); // 买卖定义
		tp.set("1021", accountInfo[0]); // 股东代码
		tp.set("1019", accountInfo[1]); // 资金账号
		tp.set("1036", stockCode); // 操作的股票代码
		tp.set("1041", price); // 委托价格
		tp.set("1040", quantity); // 委托数量
		tp.set("1059", xiweiEdit.getText().toString());	// 对方席位
		tp.set("1347", contractNoEdit.getText().toString());	// 成交约定号
		tp.set("2324", otherAccountEdit.getText().toString());	// 对手股东代码
		tp.set("2325", "");
		tp.set("1024", "");
		// A risk grade is only sent when it came from the appropriateness flow.
		if (riskGrade != null) {
			tp.set("6225", riskGrade); // 风险等级
		}
		CryptoPacket[] pack = {new CryptoPacket(tp.toBytes())};
		submitRequest = new TradeRequest(pack);
		// 注册并发送请求
		registRequestListener(submitRequest);
		sendRequest(submitRequest, true);
		// The form is cleared as soon as the order is sent. The submit reply clears it again.
		clearForm();
	}
	
	/**
	 * 提示不支持的交易类型
	 * */
	private void showDisableTipDialog() {
		ConfirmDialog dialog = new ConfirmDialog();
		// The message depends on the page type. The dialog cannot be cancelled, so the user must
		// confirm, which clears the code.
		if (isBjsType) {
			dialog.setContentText(getResources().getString(R.string.bjs_disable_other_trade_type_tip));
		} else {
			dialog.setContentText(getResources().getString(R.string.threeban_disable_other_trade_type_tip));
		}
		dialog.setConfirmButton("确定", new ConfirmDialog.ConfirmListener() {
			@Override
			public void onListener() {
				stockCodeView.clearCode();
			}
		});
		dialog.setCancelable(false);
		dialog.showIn(this);
	}
	
	/**
	 * 发送请求查询可用的数量
	 */
	public void queryMaxCount() {
		pendingRequest = 12124;
		// 重新获取股东信息,保证选择的股东账户正确
		accountInfo = getAccountInfo();
		String price = "";
		if (priceEdit.getText().toString().length() > 0) {
			price = priceEdit.getText().toString();
		}
		String bsdy = "";
		// Screen 8 queries the buy side and screen 9 the sell side. Other screens send nothing.
		if (screenId == 8) {
			bsdy = "78";
		} else if (screenId == 9){
			bsdy = "79";
		} else {
			return;
		}
		TradePacket tp = TradeUtils.createPacket("12124");
		tp.set("1026", bsdy); 		// 买卖定义
		tp.set("1021", accountInfo[0]); // 股东代码
		tp.set("1019", accountInfo[1]); // 资金账号
		tp.set("1036", stockCode);    // 操作的股票代码
		tp.set("1041", price);        // 委托价格
		// 组包请求查询
		CryptoPacket[] pack = {new CryptoPacket(tp.toBytes())};
		avaCountRequest = new TradeRequest(pack);
		// 注册并发送请求
		registRequestListener(avaCountRequest);
		sendRequest(avaCountRequest, true);
	}
	
	/**
	 * 发送请求需要的股东数据
	 */
	private String[] getAccountInfo() {
		// The spinner position indexes TradeUtils.accounts directly, because both lists share the
		// same order. With no accounts, three empty strings are returned.
		int currentIndex = accountSpinner.getSelectedItemPosition();
		if (TradeUtils.accounts.length == 0) {
			return new String[] { "", "", "" };
		} else {
			return TradeUtils.accounts[currentIndex];
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// If the appropriateness flow left this screen to show another page, and this screen is
		// still its listener, the flow continues on return.
		if (AppConfig.isNewAppropriateness()) { // 适当性流程被打断
			if (AppropriatenessFlow.getInstance().isCurrentListener(this)) {
				if (AppropriatenessFlow.getInstance().isNavigating()) {
					// 需要继续执行适当性流程
					AppropriatenessFlow.getInstance().proceedNext();
				}
			}
		}
	}

	/**
	 * 根据股票代码查询价格
	 */
	public void requestStockDetail(boolean showWait) {
		// Needs a login, a code and a name from the info reply. Otherwise no quote is requested.
		if (!TradeUtils.isLoggedIn()) {
			return;
		}
		String code = this.stockCode;
		if (code == null) {
			return;
		}
		String stockName = stockCodeView.getStockName();
		if (Functions.nullToEmpty(stockName).length() == 0) {
			return;
		}
		String market = null;
		// The quote code is the selection's prefix plus the code. Without a prefix,
		// buildMarketCode derives it from the code and the stockMarket account field.
		if (Functions.nullToEmpty(marketPrefix).length() > 0) {
			market = marketPrefix + code;
		} else {
			market = Functions.buildMarketCode(code, stockMarket);
		}
		// 构造行情查询
		PacketWriter pw[] = null;
		// The first request for a stock asks for detail and quote in one batch. After a detail
		// reply sets hasDetail, only the quote is asked for.
		if (!hasDetail) {
			// 详情和报价一次请求
			pw = new PacketWriter[] {new PacketWriter(2939), new PacketWriter(2940)};
			pw[0].writeString(market);
			pw[1].writeString(market);
		} else {
			pw = new PacketWriter[] {new PacketWriter(2940)};
			pw[0].writeString(market);
		}
		queryRequest = new BatchRequest(pw);
		registRequestListener(queryRequest);
		sendRequest(queryRequest, showWait);
		// Each quote request restarts the refresh thread's idle count.
		refreshThread.idleTicks = 0;
	}
	
	
	
	/**
	 * 选择股票后回调
	 * */
	@Override
	public void onStockSelected(StockSelection stockSelection, boolean hasFocus) {
		// The code is extracted from the selection. When the selection is longer than two
		// characters, its first two are kept as the market prefix for the quote request.
		this.stockCode = Functions.extractStockCode(stockSelection.getCode());
		if (stockSelection.getCode().length() > 2) {
			this.marketPrefix = stockSelection.getCode().substring(0, 2);
		}
		requestStockInfo();
	}
}
