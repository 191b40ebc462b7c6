/*
 * Order-entry screen for a negotiated trade: the user enters a stock code, quantity, price, agreed
 * deal number and the counterparty's seat and holder account, then confirms and submits. Choosing
 * or typing a code sends a stock-info trade request. Its reply picks the matching holder account,
 * may fill a default price, and starts a quote batch whose depth, high, low and latest prices fill
 * the quote panel. A RefreshThread shares tick counters and pending flags with the activity,
 * repeating the quote request and debouncing the available-count query after price edits.
 * Confirming submits the order directly, or first runs the appropriateness flow on the buy screen,
 * whose callbacks submit it. pendingRequestId marks which trade request's failure or timeout
 * should be reported to the user.
 */
package com.android.dazhihui.ui.delegate.screen.threetrade;

import android.content.Context;
import android.os.Bundle;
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

import java.lang.reflect.Array;
import java.util.ArrayList;

/**
 * Acts as the header's click and title listener, the appropriateness flow's listener and the code
 * query view's listener, so all their callbacks land in this activity.
 */
public class OrderWithEachOtherEntrustNew extends DelegateBaseActivity implements DzhHeader.ChildClickListener, DzhHeader.TitleListener, AppropriatenessFlow.FlowListener, TradeStockFuzzyQueryView.TradeStockFuzzyQueryListener {
    private String actionName = "";
    private Button clearBtn;
    /**
     * Holds 11102, 12124 or 12526 while that trade request is the tracked one, and -1 otherwise;
     * isPendingRequest maps it back to the request object.
     */
    private int pendingRequestId = -1;
    private LinearLayout avaCountLayout;
    private TradeRequest availCountRequest;
    /**
     * Set when the selected security or its static info reports type 12; it switches lot size, the
     * counted-quantity trade type and the order trade type.
     */
    private boolean bjsFlag = false;
    /**
     * Read once from the intent extra "bjs_type"; unlike bjsFlag it is never changed by replies
     * and picks which tip text and spinner label swap apply.
     */
    private boolean bjsType = false;
    private LinearLayout buy1Layout;
    private TextView buy1NumText;
    private TextView buy1PriceText;
    private LinearLayout buy2Layout;
    private TextView buy2NumText;
    private TextView buy2PriceText;
    private LinearLayout buy3Layout;
    private TextView buy3NumText;
    private TextView buy3PriceText;
    /**
     * Holds the quote batch so it can be registered and sent; it is replaced on every quote
     * request.
     */
    BatchRequest holdingRequest;
    private String initialCode = null;
    private String initialAccount = null;
    private EditText availCountEdit;
    private TextView availCountNameText;
    private DropDownEditTextView accountSpinner;
    private String exchangeCode;
    private TradeRequest accountRequest;
    private EditText contractNumEdit;
    private EditText counterpartyAccountEdit;
    private EditText counterpartySeatEdit;
    private String referencePrice = "";
    private LinearLayout highPriceLayout;
    private TextView highPriceText;
    private String marketPrefix;
    private String stockTitle;
    private TextView latestPriceText;
    private TextView flagText;
    private LinearLayout latestPriceLayout;
    private DzhHeader header;
    private LinearLayout lowPriceLayout;
    private TextView lowPriceText;
    private ImageView numAddBtn;
    private ImageView priceAddBtn;
    /**
     * Price step precision for the plus and minus buttons: 3 gives 0.001 steps, any other value
     * gives 0.01 steps.
     */
    private int pricePrecision = 2;
    private RefreshThread refreshThread;
    private TextView sell1NumText;
    private TextView sell1PriceText;
    private LinearLayout sell1Layout;
    private TextView sell2NumText;
    private TextView sell2PriceText;
    private LinearLayout sell2Layout;
    private LinearLayout sell3Layout;
    private TextView sell3NumText;
    private TextView sell3PriceText;
    private TradeStockFuzzyQueryView stockQueryView;
    private String stockCode = "";
    private TradeRequest stockInfoRequest = null;
    private TextView stockAccountText;
    private String[] selectedAccount;
    private LinearLayout selfLayout;
    private EditText priceEdit;
    private ImageView numReduceBtn;
    private ImageView priceReduceBtn;
    private EditText quantityEdit;
    private TextView seatText;
    private TradeRequest entrustRequest = null;
    private TextView levelText;
    /**
     * False until a 2939 static-info reply is handled; while false, queryPosition sends 2939
     * together with 2940.
     */
    private boolean positionLoaded = false;
    private TextView tradeTypeText;
    /**
     * Rows of three strings built from the account-list reply (the 1021, 1019 and 1059 values),
     * searched by showAccountInfo.
     */
    String[][] accountList;
    private TextView operateNumText;
    private Button operateBtn;
    private int screenId;
    /**
     * Fraction digits from the 2939 reply, used by formatPrice for every quote value; it is 0
     * until that reply arrives.
     */
    private int priceDigits;
    /**
     * Previous close as the raw integer from the 2939 reply; quote values are colored by comparing
     * their raw integers with it.
     */
    private int prevClosePrice;
    private String latestPrice;
    /**
     * True only when AppConfig.getFlag() is 8661; it moves price precision and default-price
     * filling from the stock-info reply to the quote replies.
     */
    private boolean isSpecialMode = false;
    /**
     * True until a default price has been written into the price field; resetDisplay sets it back
     * so the next code gets a fresh default.
     */
    private boolean autoFillPrice = true;
    /**
     * Starts true so loadIntentData starts the thread exactly once; onDestroy sets it back to
     * true, which ends the thread's loop.
     */
    private boolean threadStopped = true;

    @Override
    public void init(Bundle savedInstanceState) {
        setContentView(R.layout.order_eachother_layout_new);
        // Views must be bound before the listeners and the intent data touch them.
        bindViews();
        setListeners();
        loadIntentData();
        clearInputs();
        // After the intent is read and the inputs cleared, the intent code triggers a stock info
        // query before the account list is even requested.
        if (this.initialCode != null) {
            this.stockQueryView.setStockCode(this.initialCode);
            this.stockCode = this.initialCode;
            queryStockInfo();
        }
        // The account list is requested on every start, independent of whether an intent code was
        // given.
        requestAccountList();
    }

    private void bindViews() {
        this.header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
        this.accountSpinner = (DropDownEditTextView) findViewById(R.id.account_spinner1);
        this.stockQueryView = (TradeStockFuzzyQueryView) findViewById(R.id.fuzzy_query_code);
        this.availCountEdit = (EditText) findViewById(R.id.et_ava_count);
        this.availCountNameText = (TextView) findViewById(R.id.tv_ava_count_name);
        this.avaCountLayout = (LinearLayout) findViewById(R.id.ll_ava_count);
        this.tradeTypeText = (TextView) findViewById(R.id.tv_zrfs);
        this.levelText = (TextView) findViewById(R.id.tv_cj);
        this.quantityEdit = (EditText) findViewById(R.id.stock_operate_et);
        this.priceEdit = (EditText) findViewById(R.id.price_et);
        this.numReduceBtn = (ImageView) findViewById(R.id.num_reduce_btn);
        this.numAddBtn = (ImageView) findViewById(R.id.num_add_btn);
        this.priceReduceBtn = (ImageView) findViewById(R.id.price_reduce_btn);
        this.priceAddBtn = (ImageView) findViewById(R.id.price_add_btn);
        this.contractNumEdit = (EditText) findViewById(R.id.contract_num_et);
        this.counterpartySeatEdit = (EditText) findViewById(R.id.other_xiwei_et);
        this.counterpartyAccountEdit = (EditText) findViewById(R.id.other_account_et);
        this.operateNumText = (TextView) findViewById(R.id.operate_num_text);
        this.operateBtn = (Button) findViewById(R.id.operate_btn);
        this.clearBtn = (Button) findViewById(R.id.clear_btn);
        this.flagText = (TextView) findViewById(R.id.tv_xy);
        this.latestPriceText = (TextView) findViewById(R.id.tv_zj);
        this.highPriceText = (TextView) findViewById(R.id.tv_zg);
        this.lowPriceText = (TextView) findViewById(R.id.tv_zd);
        this.buy1PriceText = (TextView) findViewById(R.id.tv_buy1_price);
        this.buy1NumText = (TextView) findViewById(R.id.tv_buy1_num);
        this.buy2PriceText = (TextView) findViewById(R.id.tv_buy2_price);
        this.buy2NumText = (TextView) findViewById(R.id.tv_buy2_num);
        this.buy3PriceText = (TextView) findViewById(R.id.tv_buy3_price);
        this.buy3NumText = (TextView) findViewById(R.id.tv_buy3_num);
        this.sell1PriceText = (TextView) findViewById(R.id.tv_sell1_price);
        this.sell1NumText = (TextView) findViewById(R.id.tv_sell1_num);
        this.sell2PriceText = (TextView) findViewById(R.id.tv_sell2_price);
        this.sell2NumText = (TextView) findViewById(R.id.tv_sell2_num);
        this.sell3PriceText = (TextView) findViewById(R.id.tv_sell3_price);
        this.sell3NumText = (TextView) findViewById(R.id.tv_sell3_num);
        this.latestPriceLayout = (LinearLayout) findViewById(R.id.ll_zj);
        this.highPriceLayout = (LinearLayout) findViewById(R.id.ll_zg);
        this.lowPriceLayout = (LinearLayout) findViewById(R.id.ll_zd);
        this.buy1Layout = (LinearLayout) findViewById(R.id.ll_buy1);
        this.buy2Layout = (LinearLayout) findViewById(R.id.ll_buy2);
        this.buy3Layout = (LinearLayout) findViewById(R.id.ll_buy3);
        this.sell1Layout = (LinearLayout) findViewById(R.id.ll_sell1);
        this.sell2Layout = (LinearLayout) findViewById(R.id.ll_sell2);
        this.sell3Layout = (LinearLayout) findViewById(R.id.ll_sell3);
        this.stockAccountText = (TextView) findViewById(R.id.tv_stockAccount);
        this.seatText = (TextView) findViewById(R.id.tv_xiwei);
        this.selfLayout = (LinearLayout) findViewById(R.id.linear_self);
    }

    /**
     * The spinner position indexes TradeUtils.accounts directly, so both lists must
     * stay in the same order. An empty account list yields three empty fields.
     */
    private String[] getSelectedAccount() {
        // Assumes TradeUtils.accounts is not null; with an empty array the three empty strings
        // keep callers' indexes 0 and 1 valid.
        int index = this.accountSpinner.getSelectedItemPosition();
        if (TradeUtils.accounts.length != 0) {
            return TradeUtils.accounts[index];
        }
        return new String[]{"", "", ""};
    }

    private void loadIntentData() {
        // Flag value 8661 selects the special mode described on isSpecialMode.
        if (AppConfig.getFlag() == 8661) {
            this.isSpecialMode = true;
        }
        // The thread is created before anything else reads refreshThread; resetDisplay and the
        // price watcher dereference it.
        this.refreshThread = new RefreshThread();
        if (this.threadStopped) {
            this.refreshThread.start();
            this.threadStopped = false;
        }
        // Assumes the intent carries extras; getExtras() returns null otherwise and the next line
        // would fail.
        Bundle bundle = getIntent().getExtras();
        this.screenId = bundle.getInt("screenId");
        this.bjsType = bundle.getBoolean("bjs_type");
        this.initialCode = bundle.getString("scode");
        this.initialAccount = bundle.getString("saccount");
        this.stockTitle = bundle.getString("name");
        // screenId 8 selects the buy label and every other value the sell label; the same test
        // later picks the button background.
        this.actionName = this.screenId == 8 ? "买入" : "卖出";
        this.operateNumText.setText(this.actionName + "数量");
        this.header.setup(this, this);
        // Each spinner entry is the market name of column 0 plus the account number in column 1,
        // so entry i always describes TradeUtils.accounts[i].
        ArrayList<String> accountDescs = new ArrayList<>();
        if (TradeUtils.accounts != null) {
            for (int i = 0; i < TradeUtils.accounts.length; i++) {
                accountDescs.add(TradeUtils.getMarketName(TradeUtils.accounts[i][0]) + " " + TradeUtils.accounts[i][1]);
            }
        }
        this.accountSpinner.setVisibility(View.VISIBLE);
        this.accountSpinner.setEditable(false);
        this.accountSpinner.setDataList(accountDescs, 0, true);
        String str = this.actionName;
        if (str != null) {
            this.operateBtn.setText(str);
        }
        if (this.screenId == 8) {
            this.operateBtn.setBackgroundResource(R.drawable.wt_button_buy);
        } else {
            this.operateBtn.setBackgroundResource(R.drawable.wt_button_sell);
        }
        this.stockQueryView.getmEtCode().setBackgroundResource(R.color.transparent);
        int i2 = this.screenId;
        if (i2 == 8) {
            this.avaCountLayout.setVisibility(View.VISIBLE);
            this.availCountNameText.setText("可买数量");
        } else if (i2 == 9) {
            this.avaCountLayout.setVisibility(View.VISIBLE);
            this.availCountNameText.setText("可卖数量");
        }
        // Flag value 8650 hides the layout holding the own-account and seat display.
        if (AppConfig.getFlag() == 8650) {
            this.selfLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the confirmation table from the current field texts, so it shows exactly what
     * submitEntrust will read after confirmation.
     */
    private void showConfirmDialog() {
        DialogModel dialogModel = DialogModel.create();
        dialogModel.add("股东账号:", this.accountSpinner.getCurrentItem());
        dialogModel.add("股票名称:", this.stockQueryView.getStockName());
        dialogModel.add("股票代码:", this.stockQueryView.getmEtCode().getText().toString());
        dialogModel.add("委托数量:", this.quantityEdit.getText().toString());
        dialogModel.add("委托价格:", this.priceEdit.getText().toString());
        dialogModel.add("成交约定号:", this.contractNumEdit.getText().toString());
        dialogModel.add("对方席位号:", this.counterpartySeatEdit.getText().toString());
        dialogModel.add("对方股东号:", this.counterpartyAccountEdit.getText().toString());
        ConfirmDialog confirmDialog = new ConfirmDialog();
        confirmDialog.setTitle(this.actionName + "确认");
        confirmDialog.setListData(dialogModel.getTableList());
        confirmDialog.setConfirmButton(getString(R.string.confirm), new ConfirmDialog.ConfirmListener() {
            @Override
            public void onListener() {
                // Only the buy screen with the new appropriateness check enabled goes through the
                // flow; its result arrives in onResult, onError or onFailure instead of submitting
                // here.
                if (OrderWithEachOtherEntrustNew.this.screenId == 8 && AppConfig.isNewAppropriateness()) {
                    OrderWithEachOtherEntrustNew.this.selectedAccount = OrderWithEachOtherEntrustNew.this.getSelectedAccount();
                    AppropriatenessFlow.getInstance().reset();
                    AppropriatenessFlow.getInstance().start(OrderWithEachOtherEntrustNew.this, (AppropriatenessFlow.FlowListener) OrderWithEachOtherEntrustNew.this, OrderWithEachOtherEntrustNew.this.stockQueryView.getmEtCode().getText().toString(), OrderWithEachOtherEntrustNew.this.selectedAccount[0], OrderWithEachOtherEntrustNew.this.selectedAccount[1], "11", "28", "0");
                    return;
                }
                // Passing null leaves field 6225 out of the order packet.
                OrderWithEachOtherEntrustNew.this.submitEntrust(null);
            }
        });
        confirmDialog.setCancelButton(getString(R.string.cancel), null);
        confirmDialog.showIn(this);
    }

    /**
     * Clears only the code and the three negotiated-deal fields; quantity and price are cleared by
     * resetDisplay.
     */
    private void clearInputs() {
        this.stockQueryView.clearCode();
        this.counterpartySeatEdit.setText("");
        this.counterpartyAccountEdit.setText("");
        this.contractNumEdit.setText("");
    }

    /**
     * Returns all per-stock state to its start values: the next quote request includes static info
     * again, a default price will be filled again, and quote polling stops.
     */
    private void resetDisplay() {
        this.stockCode = "";
        this.exchangeCode = null;
        this.marketPrefix = null;
        this.priceEdit.setText("");
        this.quantityEdit.setText("");
        this.positionLoaded = false;
        this.latestPrice = null;
        this.priceDigits = 0;
        this.prevClosePrice = 0;
        this.availCountEdit.setText("");
        // Re-arms default price filling, so the next stock's reply can overwrite the empty price
        // field.
        this.autoFillPrice = true;
        // Stops the thread from repeating the quote request until a new stock-info reply sets this
        // again.
        this.refreshThread.positionPending = false;
        this.tradeTypeText.setText("");
        this.levelText.setText("");
        this.latestPriceText.setText("--");
        // -7829368 is the ARGB value of Color.GRAY, the neutral color also returned by
        // getPriceColor for an unchanged price.
        this.latestPriceText.setTextColor(-7829368);
        this.flagText.setText("--");
        this.flagText.setTextColor(-7829368);
        this.highPriceText.setText("--");
        this.highPriceText.setTextColor(-7829368);
        this.lowPriceText.setText("--");
        this.lowPriceText.setTextColor(-7829368);
        this.buy1PriceText.setText("--");
        this.buy1PriceText.setTextColor(-7829368);
        this.buy1NumText.setText("--");
        this.buy2PriceText.setText("--");
        this.buy2PriceText.setTextColor(-7829368);
        this.buy2NumText.setText("--");
        this.buy3PriceText.setText("--");
        this.buy3PriceText.setTextColor(-7829368);
        this.buy3NumText.setText("--");
        this.sell1PriceText.setText("--");
        this.sell1PriceText.setTextColor(-7829368);
        this.sell1NumText.setText("--");
        this.sell2PriceText.setText("--");
        this.sell2PriceText.setTextColor(-7829368);
        this.sell2NumText.setText("--");
        this.sell3PriceText.setText("--");
        this.sell3PriceText.setTextColor(-7829368);
        this.sell3NumText.setText("--");
        // Reverses the label swap done when a 2939 reply reports a Beijing-board security for an
        // investor with no Beijing account.
        if (this.bjsType && AppConfig.isSupportBjStockExchange() && !TradeUtils.hasBeijingAccount()) {
            this.accountSpinner.replaceItem("京A", "股转A");
        }
        this.bjsFlag = false;
    }

    /**
     * The dialog cannot be dismissed without confirming, and confirming empties the code, which
     * rejects a security of the disallowed type.
     */
    private void showDisableOtherTypeTip() {
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.setContentText(this.bjsType ? getResources().getString(R.string.bjs_disable_other_trade_type_tip) : getResources().getString(R.string.threeban_disable_other_trade_type_tip));
        dialog.setConfirmButton("确定", new ConfirmDialog.ConfirmListener() {
            @Override
            public void onListener() {
                OrderWithEachOtherEntrustNew.this.stockQueryView.setStockCode("");
            }
        });
        dialog.setCancelable(false);
        dialog.showIn(this);
    }

    /**
     * Each quote row's click copies its displayed price into the price field, which in turn
     * triggers the price watcher's available-count query.
     */
    private void setListeners() {
        this.stockQueryView.setTradeStockFuzzyQueryListener(this);
        this.clearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OrderWithEachOtherEntrustNew.this.clearInputs();
            }
        });
        this.accountSpinner.setOnItemChangeListener(new DropDownEditTextView.OnItemChangeListener() {
            @Override
            public void onItemChange(String text, int pos) {
                OrderWithEachOtherEntrustNew.this.showAccountInfo(pos);
            }
        });
        this.operateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All five text fields must be non-empty; price is not checked here.
                if (OrderWithEachOtherEntrustNew.this.stockQueryView.getmEtCode().getText().length() == 0 || OrderWithEachOtherEntrustNew.this.contractNumEdit.getText().length() == 0 || OrderWithEachOtherEntrustNew.this.quantityEdit.getText().length() == 0 || OrderWithEachOtherEntrustNew.this.counterpartySeatEdit.getText().length() == 0 || OrderWithEachOtherEntrustNew.this.counterpartyAccountEdit.getText().length() == 0) {
                    OrderWithEachOtherEntrustNew.this.showShortToast("　　股票代码、成交约定号、对方席位、对方股东号、数量都必须填写。");
                } else if (OrderWithEachOtherEntrustNew.this.stockQueryView.getmEtCode().getText().length() != 6) {
                    OrderWithEachOtherEntrustNew.this.showShortToast("　　股票代码须为完整 6 位。");
                } else {
                    OrderWithEachOtherEntrustNew.this.showConfirmDialog();
                }
            }
        });
        this.priceEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // While autoFillPrice is still true, the auto-filled default price reaches this
                // branch before the flag is cleared, so the count is queried at once for it.
                if (OrderWithEachOtherEntrustNew.this.autoFillPrice && s.length() > 0 && Functions.nullToEmpty(OrderWithEachOtherEntrustNew.this.stockQueryView.getStockName()).length() > 0) {
                    OrderWithEachOtherEntrustNew.this.queryAvailableCount();
                } else if (OrderWithEachOtherEntrustNew.this.screenId == 8 && s.length() > 0 && Functions.nullToEmpty(OrderWithEachOtherEntrustNew.this.stockQueryView.getStockName()).length() > 0) {
                    OrderWithEachOtherEntrustNew.this.refreshThread.availTicks = 0;
                    OrderWithEachOtherEntrustNew.this.refreshThread.availPending = true;
                }
            }

            @Override
            public void beforeTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
            }

            @Override
            public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
            }
        });
        // Three-board codes and convertible bonds trade in lots of 1000, others in lots of 100.
        this.numReduceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Quantity is changed only when a full six-character code has a resolved name and
                // the field is non-empty.
                if (OrderWithEachOtherEntrustNew.this.stockCode.length() == 6 && Functions.nullToEmpty(OrderWithEachOtherEntrustNew.this.stockQueryView.getStockName()).length() > 0 && OrderWithEachOtherEntrustNew.this.quantityEdit.getText().toString() != null && !OrderWithEachOtherEntrustNew.this.quantityEdit.getText().toString().equals("")) {
                    int quantity = DrawUtils.parseIntSafe(OrderWithEachOtherEntrustNew.this.quantityEdit.getText().toString());
                    if (OrderWithEachOtherEntrustNew.this.stockCode.substring(0, 2).equals("83") || OrderWithEachOtherEntrustNew.this.stockCode.substring(0, 2).equals("43") || OrderWithEachOtherEntrustNew.this.stockCode.substring(0, 2).equals("82") || OrderWithEachOtherEntrustNew.this.stockCode.substring(0, 2).equals("87") || (("SO".equals(OrderWithEachOtherEntrustNew.this.marketPrefix) || "BJ".equals(OrderWithEachOtherEntrustNew.this.marketPrefix)) && OrderWithEachOtherEntrustNew.this.bjsFlag && AppConfig.isBondTradeEnabled())) {
                        // The quantity never goes below zero: 500 with a 1000 lot stays 500, while
                        // 1500 becomes 500.
                        if (quantity >= 1000) {
                            OrderWithEachOtherEntrustNew.this.quantityEdit.setText((quantity - 1000) + "");
                        }
                    } else if (quantity >= 100) {
                        OrderWithEachOtherEntrustNew.this.quantityEdit.setText((quantity - 100) + "");
                    }
                }
            }
        });
        this.numAddBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (OrderWithEachOtherEntrustNew.this.stockCode.length() == 6 && Functions.nullToEmpty(OrderWithEachOtherEntrustNew.this.stockQueryView.getStockName()).length() > 0) {
                    // An empty field starts at one lot instead of adding to zero.
                    if (OrderWithEachOtherEntrustNew.this.quantityEdit.getText().toString() == null || OrderWithEachOtherEntrustNew.this.quantityEdit.getText().toString().equals("")) {
                        if (OrderWithEachOtherEntrustNew.this.stockCode.substring(0, 2).equals("83") || OrderWithEachOtherEntrustNew.this.stockCode.substring(0, 2).equals("43") || OrderWithEachOtherEntrustNew.this.stockCode.substring(0, 2).equals("82") || OrderWithEachOtherEntrustNew.this.stockCode.substring(0, 2).equals("87") || (("SO".equals(OrderWithEachOtherEntrustNew.this.marketPrefix) || "BJ".equals(OrderWithEachOtherEntrustNew.this.marketPrefix)) && OrderWithEachOtherEntrustNew.this.bjsFlag && AppConfig.isBondTradeEnabled())) {
                            OrderWithEachOtherEntrustNew.this.quantityEdit.setText("1000");
                        } else {
                            OrderWithEachOtherEntrustNew.this.quantityEdit.setText("100");
                        }
                    } else {
                        // parseIntSafe handles text that is not an integer, and the result gets
                        // one lot added, e.g. 300 becomes 400 for a 100 lot.
                        int quantity = DrawUtils.parseIntSafe(OrderWithEachOtherEntrustNew.this.quantityEdit.getText().toString());
                        if (OrderWithEachOtherEntrustNew.this.stockCode.substring(0, 2).equals("83") || OrderWithEachOtherEntrustNew.this.stockCode.substring(0, 2).equals("43") || OrderWithEachOtherEntrustNew.this.stockCode.substring(0, 2).equals("82") || OrderWithEachOtherEntrustNew.this.stockCode.substring(0, 2).equals("87") || (("SO".equals(OrderWithEachOtherEntrustNew.this.marketPrefix) || "BJ".equals(OrderWithEachOtherEntrustNew.this.marketPrefix)) && OrderWithEachOtherEntrustNew.this.bjsFlag && AppConfig.isBondTradeEnabled())) {
                            OrderWithEachOtherEntrustNew.this.quantityEdit.setText((quantity + 1000) + "");
                            return;
                        }
                        OrderWithEachOtherEntrustNew.this.quantityEdit.setText((quantity + 100) + "");
                    }
                }
            }
        });
        this.priceReduceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Needs the same resolved code as the quantity buttons plus a non-empty price.
                if (OrderWithEachOtherEntrustNew.this.stockCode.length() == 6 && Functions.nullToEmpty(OrderWithEachOtherEntrustNew.this.stockQueryView.getStockName()).length() > 0 && OrderWithEachOtherEntrustNew.this.priceEdit.getText().toString() != null && !OrderWithEachOtherEntrustNew.this.priceEdit.getText().toString().equals("")) {
                    double price = DrawUtils.parseDoubleSafe(OrderWithEachOtherEntrustNew.this.priceEdit.getText().toString());
                    // A zero or unparsable price is left unchanged.
                    if (price > 0.0d) {
                        int precision = OrderWithEachOtherEntrustNew.this.pricePrecision;
                        // Precision 3 steps by 0.001 with three decimals, e.g. 1.000 becomes
                        // 0.999; every other precision steps by 0.01 with two decimals.
                        if (precision != 2) {
                            if (precision != 3) {
                                OrderWithEachOtherEntrustNew.this.priceEdit.setText(DrawUtils.formatNumber(price - 0.01d, "0.00"));
                            } else {
                                OrderWithEachOtherEntrustNew.this.priceEdit.setText(DrawUtils.formatNumber(price - 0.001d, "0.000"));
                            }
                        } else {
                            OrderWithEachOtherEntrustNew.this.priceEdit.setText(DrawUtils.formatNumber(price - 0.01d, "0.00"));
                        }
                    }
                }
            }
        });
        this.priceAddBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (OrderWithEachOtherEntrustNew.this.stockCode.length() == 6 && Functions.nullToEmpty(OrderWithEachOtherEntrustNew.this.stockQueryView.getStockName()).length() > 0) {
                    // An empty field starts at 0.01 whatever the precision.
                    if (OrderWithEachOtherEntrustNew.this.priceEdit.getText().toString() == null || OrderWithEachOtherEntrustNew.this.priceEdit.getText().toString().equals("")) {
                        OrderWithEachOtherEntrustNew.this.priceEdit.setText("0.01");
                        return;
                    }
                    double price = DrawUtils.parseDoubleSafe(OrderWithEachOtherEntrustNew.this.priceEdit.getText().toString());
                    int precision = OrderWithEachOtherEntrustNew.this.pricePrecision;
                    if (precision != 2) {
                        if (precision != 3) {
                            OrderWithEachOtherEntrustNew.this.priceEdit.setText(DrawUtils.formatNumber(price + 0.01d, "0.00"));
                        } else {
                            OrderWithEachOtherEntrustNew.this.priceEdit.setText(DrawUtils.formatNumber(price + 0.001d, "0.000"));
                        }
                    } else {
                        OrderWithEachOtherEntrustNew.this.priceEdit.setText(DrawUtils.formatNumber(price + 0.01d, "0.00"));
                    }
                }
            }
        });
        // The "--" placeholder set by resetDisplay and formatPrice is skipped so it never becomes
        // a price.
        this.latestPriceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(OrderWithEachOtherEntrustNew.this.latestPriceText.getText().toString()) && !"--".equals(OrderWithEachOtherEntrustNew.this.latestPriceText.getText().toString())) {
                    OrderWithEachOtherEntrustNew.this.priceEdit.setText(OrderWithEachOtherEntrustNew.this.latestPriceText.getText().toString());
                }
            }
        });
        this.highPriceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(OrderWithEachOtherEntrustNew.this.highPriceText.getText().toString()) && !"--".equals(OrderWithEachOtherEntrustNew.this.highPriceText.getText().toString())) {
                    OrderWithEachOtherEntrustNew.this.priceEdit.setText(OrderWithEachOtherEntrustNew.this.highPriceText.getText().toString());
                }
            }
        });
        this.lowPriceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(OrderWithEachOtherEntrustNew.this.lowPriceText.getText().toString()) && !"--".equals(OrderWithEachOtherEntrustNew.this.lowPriceText.getText().toString())) {
                    OrderWithEachOtherEntrustNew.this.priceEdit.setText(OrderWithEachOtherEntrustNew.this.lowPriceText.getText().toString());
                }
            }
        });
        this.buy1Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(OrderWithEachOtherEntrustNew.this.buy1PriceText.getText().toString()) && !"--".equals(OrderWithEachOtherEntrustNew.this.buy1PriceText.getText().toString())) {
                    OrderWithEachOtherEntrustNew.this.priceEdit.setText(OrderWithEachOtherEntrustNew.this.buy1PriceText.getText().toString());
                }
            }
        });
        this.buy2Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(OrderWithEachOtherEntrustNew.this.buy2PriceText.getText().toString()) && !"--".equals(OrderWithEachOtherEntrustNew.this.buy2PriceText.getText().toString())) {
                    OrderWithEachOtherEntrustNew.this.priceEdit.setText(OrderWithEachOtherEntrustNew.this.buy2PriceText.getText().toString());
                }
            }
        });
        this.buy3Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(OrderWithEachOtherEntrustNew.this.buy3PriceText.getText().toString()) && !"--".equals(OrderWithEachOtherEntrustNew.this.buy3PriceText.getText().toString())) {
                    OrderWithEachOtherEntrustNew.this.priceEdit.setText(OrderWithEachOtherEntrustNew.this.buy3PriceText.getText().toString());
                }
            }
        });
        this.sell1Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(OrderWithEachOtherEntrustNew.this.sell1PriceText.getText().toString()) && !"--".equals(OrderWithEachOtherEntrustNew.this.sell1PriceText.getText().toString())) {
                    OrderWithEachOtherEntrustNew.this.priceEdit.setText(OrderWithEachOtherEntrustNew.this.sell1PriceText.getText().toString());
                }
            }
        });
        this.sell2Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(OrderWithEachOtherEntrustNew.this.sell2PriceText.getText().toString()) && !"--".equals(OrderWithEachOtherEntrustNew.this.sell2PriceText.getText().toString())) {
                    OrderWithEachOtherEntrustNew.this.priceEdit.setText(OrderWithEachOtherEntrustNew.this.sell2PriceText.getText().toString());
                }
            }
        });
        this.sell3Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(OrderWithEachOtherEntrustNew.this.sell3PriceText.getText().toString()) && !"--".equals(OrderWithEachOtherEntrustNew.this.sell3PriceText.getText().toString())) {
                    OrderWithEachOtherEntrustNew.this.priceEdit.setText(OrderWithEachOtherEntrustNew.this.sell3PriceText.getText().toString());
                }
            }
        });
    }

    /**
     * The request carries only the function code; its reply fills accountList.
     */
    private void requestAccountList() {
        TradePacket tradePacket = TradeUtils.createPacket("11154");
        this.accountRequest = new TradeRequest(new CryptoPacket[]{new CryptoPacket(tradePacket.toBytes())});
        registRequestListener(this.accountRequest);
        sendRequest(this.accountRequest);
    }

    /**
     * Changes the labels only when both account lists exist; otherwise the previous text stays.
     */
    private void showAccountInfo(int pos) {
        if (TradeUtils.accounts != null && this.accountList != null && this.accountList.length > 0) {
            boolean isExist = false;
            int i = 0;
            while (true) {
                if (i >= this.accountList.length) {
                    break;
                } else if ((TradeUtils.accounts[pos][0].equals("9") || TradeUtils.accounts[pos][0].equals("10") || TradeUtils.accounts[pos][0].equals("23")) && this.accountList[i][0].equals(TradeUtils.accounts[pos][0]) && this.accountList[i][1].equals(TradeUtils.accounts[pos][1])) {
                    this.stockAccountText.setText(this.accountList[i][1]);
                    this.seatText.setText(this.accountList[i][2]);
                    isExist = true;
                    break;
                } else {
                    i++;
                }
            }
            // Any other market, or no matching row, shows the "--" placeholder.
            if (!isExist) {
                this.stockAccountText.setText("--");
                this.seatText.setText("--");
            }
        }
    }

    /**
     * Marks this request as pending, so a failure reports a network error, and sends the market
     * prefix (empty when unknown) with the code.
     */
    public void queryStockInfo() {
        if (this.stockCode != null) {
            this.pendingRequestId = 11102;
            TradePacket tradePacket = TradeUtils.createPacket("11102");
            tradePacket.put("1003", Functions.nullToEmpty(this.marketPrefix));
            tradePacket.put("1036", this.stockCode);
            this.stockInfoRequest = new TradeRequest(new CryptoPacket[]{new CryptoPacket(tradePacket.toBytes())});
            registRequestListener(this.stockInfoRequest);
            sendRequest(this.stockInfoRequest, false);
        }
    }

    /**
     * Returns without sending unless the code is six characters; the selected account comes from
     * the spinner position.
     */
    public void queryAvailableCount() {
        String tradeType;
        this.selectedAccount = getSelectedAccount();
        if (this.stockCode != null && this.stockCode.length() == 6 && this.selectedAccount != null) {
            this.pendingRequestId = 12124;
            // Clearing the flag here prevents the refresh thread from sending the same query
            // again.
            this.refreshThread.availPending = false;
            String price = this.priceEdit.getText().toString().length() > 0 ? this.priceEdit.getText().toString() : "";
            int i = this.screenId;
            // The bond flag with bond trading enabled selects "50" on buy and "51" on sell;
            // otherwise "78" and "79".
            if (i == 8) {
                tradeType = (this.bjsFlag && AppConfig.isBondTradeEnabled()) ? "50" : "78";
            } else if (i != 9) {
                return;
            } else {
                if (this.bjsFlag && AppConfig.isBondTradeEnabled()) {
                    tradeType = "51";
                } else {
                    tradeType = "79";
                }
            }
            TradePacket tradePacket = TradeUtils.createPacket("12124");
            tradePacket.put("1026", tradeType);
            tradePacket.put("1021", this.selectedAccount[0]);
            tradePacket.put("1019", this.selectedAccount[1]);
            tradePacket.put("1036", this.stockCode);
            tradePacket.put("1041", price);
            this.availCountRequest = new TradeRequest(new CryptoPacket[]{new CryptoPacket(tradePacket.toBytes())});
            registRequestListener(this.availCountRequest);
            sendRequest(this.availCountRequest, false);
        }
    }

    // Requests the static info (2939, first time only) and the quote depth (2940).
    public void queryPosition(boolean stopTrade) {
        if (TradeUtils.isQuoteEnabled() && this.stockCode != null) {
            // With a known two-letter market prefix the link code is prefix plus code, e.g. "SO"
            // and "430001" give "SO430001"; otherwise it is built from the code and exchangeCode.
            String linkCode = Functions.nullToEmpty(this.marketPrefix).length() > 0 ? this.marketPrefix + this.stockCode : Functions.buildLinkCode(this.stockCode, this.exchangeCode);
            // Static info (2939) supplies the price digits and previous close that the depth reply
            // needs, so it is requested until one reply has been handled.
            if (!this.positionLoaded) {
                PacketWriter[] writers = new PacketWriter[2];
                PacketWriter infoWriter = new PacketWriter(2939);
                infoWriter.writeString(linkCode);
                writers[0] = infoWriter;
                PacketWriter quoteWriter = new PacketWriter(2940);
                quoteWriter.writeString(linkCode);
                writers[1] = quoteWriter;
                this.holdingRequest = new BatchRequest(writers);
            } else {
                PacketWriter[] writers = {new PacketWriter(2940)};
                writers[0].writeString(linkCode);
                this.holdingRequest = new BatchRequest(writers);
            }
            registRequestListener(this.holdingRequest);
            sendRequest(this.holdingRequest, stopTrade);
            // Resetting the counter makes the next automatic quote request fall ten ticks (about 5
            // s) later.
            this.refreshThread.positionTicks = 0;
        }
    }

    /**
     * Reads all values from the fields when called, so they must still hold the confirmed values;
     * validateCode is non-null only when the appropriateness flow produced one.
     */
    public void submitEntrust(String validateCode) {
        String tradeType;
        this.pendingRequestId = 12526;
        this.selectedAccount = getSelectedAccount();
        // The code is taken from the query view's text, not from stockCode, so a prefix-stripped
        // code is never used here.
        String stockMark = this.stockQueryView.getmEtCode().getText().toString();
        String entrustPrice = this.priceEdit.getText().toString();
        String entrustQuatity = this.quantityEdit.getText().toString();
        int i = this.screenId;
        if (i == 8) {
            // The bond flag with bond trading enabled selects "87" on buy and "88" on sell;
            // otherwise "89" and "90"; any other screen sends an empty type.
            tradeType = (this.bjsFlag && AppConfig.isBondTradeEnabled()) ? "87" : "89";
        } else if (i != 9) {
            tradeType = "";
        } else if (this.bjsFlag && AppConfig.isBondTradeEnabled()) {
            tradeType = "88";
        } else {
            tradeType = "90";
        }
        TradePacket tradePacket = TradeUtils.createPacket("12526");
        tradePacket.put("1026", tradeType);
        tradePacket.put("1021", this.selectedAccount[0]);
        tradePacket.put("1019", this.selectedAccount[1]);
        tradePacket.put("1036", stockMark);
        tradePacket.put("1041", entrustPrice);
        tradePacket.put("1040", entrustQuatity);
        tradePacket.put("1059", this.counterpartySeatEdit.getText().toString());
        tradePacket.put("1347", this.contractNumEdit.getText().toString());
        tradePacket.put("2324", this.counterpartyAccountEdit.getText().toString());
        tradePacket.put("2325", "");
        tradePacket.put("1024", "");
        // Field 6225 is added only when the flow returned a value.
        if (validateCode != null) {
            tradePacket.put("6225", validateCode);
        }
        this.entrustRequest = new TradeRequest(new CryptoPacket[]{new CryptoPacket(tradePacket.toBytes())});
        registRequestListener(this.entrustRequest);
        sendRequest(this.entrustRequest, true);
        // The packet is already serialized, so clearing the fields afterwards does not change the
        // request.
        clearInputs();
    }

    @Override
    public boolean OnChildClick(View v) {
        if (((Integer) v.getTag()).intValue() == 0) {
            finish();
        }
        return false;
    }

    @Override
    public void getTitle(DzhHeader title) {
        this.header = title;
    }

    @Override
    public void createTitleObj(Context object, DzhHeader.TitleConfig config) {
        // The header title is the "name" extra read in loadIntentData.
        String sampleInfo = this.stockTitle;
        config.style = 40;
        config.title = sampleInfo;
        config.listener = this;
    }

    /**
     * runOnUiThread lets the network failure callbacks show a prompt without touching views off
     * the main thread.
     */
    private void showPromptOnUi(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                OrderWithEachOtherEntrustNew.this.promptTrade(msg);
            }
        });
    }

    @Override
    protected void changeLookFace(LookFace lookFace) {
        super.changeLookFace(lookFace);
        this.header.refreshLookFace();
    }

    // Polls every 500 ms: available count after 4 ticks, quotes after 10 ticks.
    class RefreshThread extends Thread {
        /**
         * The counters are advanced by this thread and reset by the activity without
         * synchronization; each pending flag enables its check only while set.
         */
        public int availTicks = 0;
        public boolean availPending = false;
        public int positionTicks = 0;
        public boolean positionPending = false;

        @Override
        public void run() {
            // The loop re-reads threadStopped each pass, so after onDestroy it ends within one 500
            // ms sleep.
            while (!OrderWithEachOtherEntrustNew.this.threadStopped) {
                // Fires only when the counter equals 4 exactly; queryAvailableCount clears
                // availPending when it sends.
                if (this.availPending && this.availTicks == 4) {
                    OrderWithEachOtherEntrustNew.this.queryAvailableCount();
                }
                // queryPosition resets positionTicks, so while positionPending stays set the
                // quotes repeat about every ten ticks.
                if (this.positionPending && this.positionTicks == 10) {
                    OrderWithEachOtherEntrustNew.this.queryPosition(false);
                }
                try {
                    Thread.sleep(500L);
                } catch (InterruptedException e) {
                    Functions.log("EntrustNew", e.toString());
                }
                // Counters grow even while nothing is pending, which is why the activity resets
                // them to 0 before setting a pending flag.
                this.availTicks++;
                this.positionTicks++;
            }
        }
    }

    @Override
    public void onFailure() {
        // Called by the appropriateness flow when it cannot complete; the order is not submitted.
        promptTrade("网络或接口异常，适当性检查中断");
    }

    @Override
    public void onError(String error) {
        // A null error shows no prompt, but the deal fields are cleared either way.
        if (error != null) {
            promptTrade(error);
        }
        clearInputs();
    }

    @Override
    public void onResult(String validateCode) {
        // The flow's result becomes field 6225 of the order.
        submitEntrust(validateCode);
    }

    @Override
    public void onCodeTextChanged(CharSequence seq) {
    }

    @Override
    public void onStockSelected(StockSelection stockSelection, boolean isSearchStockCode) {
        // Type 12 sets the bond flag, any other type clears it.
        if (stockSelection != null) {
            if (stockSelection.getType() == 12) {
                this.bjsFlag = true;
            } else {
                this.bjsFlag = false;
            }
        }
        // The stored code has its market prefix removed, while the first two characters of the raw
        // code are kept as marketPrefix.
        this.stockCode = Functions.stripMarketPrefix(stockSelection.getCode());
        // A code of two characters or fewer keeps the previous marketPrefix.
        if (stockSelection.getCode().length() > 2) {
            this.marketPrefix = stockSelection.getCode().substring(0, 2);
        }
        queryStockInfo();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Lets the flow continue when this screen becomes active again while it is the flow's
        // current listener and the flow is navigating.
        if (AppConfig.isNewAppropriateness() && AppropriatenessFlow.getInstance().isCurrentListener((AppropriatenessFlow.FlowListener) this) && AppropriatenessFlow.getInstance().isNavigating()) {
            AppropriatenessFlow.getInstance().proceedNext();
        }
    }

    @Override
    public void onCodeCleared() {
        // Also resets the flow, so a pending appropriateness check does not carry over to another
        // code.
        resetDisplay();
        AppropriatenessFlow.getInstance().reset();
    }

    @Override
    public void onQueryCode(String code) {
        // A typed code replaces stockCode as entered; marketPrefix keeps its previous value.
        this.stockCode = code;
        queryStockInfo();
    }

    /**
     * Compares raw integers with the same scale: above the baseline is red (-65536, Color.RED),
     * equal is gray, below uses the green resource.
     */
    private int getPriceColor(int price, int baseline) {
        if (price > baseline) {
            return -65536;
        }
        if (price == baseline) {
            return -7829368;
        }
        return getResources().getColor(R.color.dzh_green);
    }

    @Override
    public void handleResponse(NetRequest request, NetResponse response) {
        // The reply to the request the marker stands for clears it before dispatch; replies to
        // other requests (quote polls, an earlier count) leave an outstanding order marked.
        if (isPendingRequest(request)) {
            this.pendingRequestId = -1;
        }
        super.handleResponse(request, response);
        if (response != null) {
            if (response instanceof ResponsePacket) {
                ResponsePacket packet = (ResponsePacket) response;
                ResponsePacket.Payload payload = packet.getPayload();
                if (payload != null) {
                    // Static info reply: the fields are read in a fixed order, and skipped reads
                    // only advance the reader past fields not used here.
                    if (payload.protocol == 2939) {
                        byte[] data = payload.data;
                        if (data != null && data.length > 0) {
                            PacketReader reader = new PacketReader(data);
                            String innerCode = reader.readString();
                            String stockName = reader.readString();
                            // Type byte 12 sets the bond flag, the same rule onStockSelected
                            // applies.
                            if (12 == reader.readByte()) {
                                this.bjsFlag = true;
                            } else {
                                this.bjsFlag = false;
                            }
                            this.priceDigits = reader.readByte();
                            reader.readUnsignedShort();
                            this.prevClosePrice = reader.readInt();
                            reader.readInt();
                            reader.readInt();
                            reader.readInt();
                            reader.readInt();
                            reader.readByte();
                            reader.readInt();
                            // Layer and the level bit field drive the board label and the yes/no
                            // flag text.
                            int layer = reader.readByte();
                            int level = reader.readUnsignedShort();
                            reader.readInt();
                            reader.readString();
                            reader.readUnsignedShort();
                            int tradeType = reader.readByte();
                            reader.close();
                            // Layer 1 and 2 get fixed labels; layer 3 or a code starting with "BJ"
                            // takes the Beijing branch below.
                            if (layer == 1) {
                                this.levelText.setText("基础层");
                            } else if (layer == 2) {
                                this.levelText.setText("创新层");
                            } else if (layer != 3 && !innerCode.startsWith("BJ")) {
                                if (innerCode.startsWith("SO") && this.bjsFlag && AppConfig.isBondTradeEnabled()) {
                                    this.levelText.setText("新三板可转债");
                                }
                            } else if (AppConfig.isSupportBjStockExchange()) {
                                if (this.bjsFlag && AppConfig.isBondTradeEnabled()) {
                                    this.levelText.setText("北交所可转债");
                                } else {
                                    this.levelText.setText("北交所");
                                }
                                // For the Beijing entry point with no Beijing account, the spinner
                                // label is swapped; resetDisplay swaps it back.
                                if (!TradeUtils.hasBeijingAccount() && this.bjsType) {
                                    this.accountSpinner.replaceItem("股转A", "京A");
                                }
                            } else {
                                this.levelText.setText("精选层");
                            }
                            // Only the five listed byte values set the trade type label; any other
                            // value leaves the previous text.
                            if (tradeType == 84) {
                                this.tradeTypeText.setText("协议");
                            } else if (tradeType == 77) {
                                this.tradeTypeText.setText("做市");
                            } else if (tradeType == 66) {
                                this.tradeTypeText.setText("集合竞价+连续竞价");
                            } else if (tradeType == 67) {
                                this.tradeTypeText.setText("集合竞价");
                            } else if (tradeType == 48) {
                                this.tradeTypeText.setText("其他");
                            }
                            // Bit 13 of the level field drives the flag: level 8192 (0x2000) gives
                            // "是", level 0 gives "否".
                            boolean bXy = ((level >>> 13) & 1) == 1;
                            this.flagText.setText(bXy ? "是" : "否");
                            this.stockQueryView.setStockName(stockName);
                            // In special mode the quote's digit count also sets the plus/minus
                            // step precision.
                            if (this.isSpecialMode) {
                                this.pricePrecision = this.priceDigits;
                            }
                            // From now on quote requests send only the 2940 depth packet.
                            this.positionLoaded = true;
                            // Outside flag 8661 the screen rejects securities of the type it is
                            // not meant for: Beijing ones on the non-Beijing entry, and
                            // non-Beijing "SO" codes on the Beijing entry.
                            if (AppConfig.getFlag() != 8661) {
                                if (!this.bjsType && (Functions.nullToEmpty(this.exchangeCode).equals("23") || layer == 3 || innerCode.startsWith("BJ"))) {
                                    showDisableOtherTypeTip();
                                } else if (this.bjsType && !Functions.nullToEmpty(this.exchangeCode).equals("23") && !innerCode.startsWith("BJ") && innerCode.startsWith("SO") && layer != 3) {
                                    showDisableOtherTypeTip();
                                }
                            }
                        }
                    } else if (payload.protocol == 2940) {
                        byte[] data2 = payload.data;
                        if (data2 != null && data2.length > 0) {
                            PacketReader reader2 = new PacketReader(data2);
                            // Market type 1 carries three extra integers before the depth count,
                            // so this byte must be read first to keep later reads aligned.
                            int marketType = reader2.readByte();
                            int latestPriceRaw = reader2.readInt();
                            reader2.readInt();
                            int highestRaw = reader2.readInt();
                            int lowestRaw = reader2.readInt();
                            reader2.readInt();
                            reader2.readInt();
                            reader2.readInt();
                            reader2.readInt();
                            reader2.readInt();
                            if (marketType == 1) {
                                reader2.readInt();
                                reader2.readInt();
                                reader2.readInt();
                            }
                            reader2.readUnsignedShort();
                            // The depth count sets the array lengths; each level is a price
                            // integer followed by a volume integer.
                            int depthCount = reader2.readUnsignedShort();
                            String[] priceArr = new String[depthCount];
                            String[] volumeArr = new String[depthCount];
                            int[] colorArr = new int[depthCount];
                            // Each price is formatted with the digits from the static info and
                            // colored against the previous close.
                            for (int i = 0; i < depthCount; i++) {
                                int rawPrice = reader2.readInt();
                                int rawVolume = reader2.readInt();
                                priceArr[i] = formatPrice(rawPrice, this.priceDigits);
                                volumeArr[i] = "" + rawVolume;
                                colorArr[i] = getPriceColor(rawPrice, this.prevClosePrice);
                            }
                            reader2.close();
                            // Only the first three levels on each side are shown: with 10 entries,
                            // sell 1 to 3 use indexes 4, 3 and 2, and buy 1 to 3 use indexes 5, 6
                            // and 7.
                            if (this.stockCode != null) {
                                String sellPrice1 = "";
                                String buyPrice1 = "";
                                // Sell levels fill the first half of the depth arrays, buy levels the second half.
                                for (int i2 = 0; i2 < depthCount / 2; i2++) {
                                    if (i2 == 0) {
                                        int head = (depthCount / 2) + i2;
                                        int tail = (depthCount / 2) - 1 - i2;
                                        buyPrice1 = priceArr[head];
                                        sellPrice1 = priceArr[tail];
                                        this.sell1PriceText.setText(priceArr[tail]);
                                        this.sell1NumText.setText(volumeArr[tail]);
                                        this.sell1PriceText.setTextColor(colorArr[tail]);
                                        this.buy1PriceText.setText(priceArr[head]);
                                        this.buy1NumText.setText(volumeArr[head]);
                                        this.buy1PriceText.setTextColor(colorArr[head]);
                                    } else if (i2 == 1) {
                                        int tail = (depthCount / 2) - 1 - i2;
                                        int head = (depthCount / 2) + i2;
                                        this.sell2PriceText.setText(priceArr[tail]);
                                        this.sell2NumText.setText(volumeArr[tail]);
                                        this.sell2PriceText.setTextColor(colorArr[tail]);
                                        this.buy2PriceText.setText(priceArr[head]);
                                        this.buy2NumText.setText(volumeArr[head]);
                                        this.buy2PriceText.setTextColor(colorArr[head]);
                                    } else if (i2 == 2) {
                                        int tail2 = (depthCount / 2) - 1 - i2;
                                        int head2 = (depthCount / 2) + i2;
                                        this.sell3PriceText.setText(priceArr[tail2]);
                                        this.sell3NumText.setText(volumeArr[tail2]);
                                        this.sell3PriceText.setTextColor(colorArr[tail2]);
                                        this.buy3PriceText.setText(priceArr[head2]);
                                        this.buy3NumText.setText(volumeArr[head2]);
                                        this.buy3PriceText.setTextColor(colorArr[head2]);
                                    }
                                }
                                // A raw value of 0 is shown as "--" by formatPrice.
                                this.latestPrice = formatPrice(latestPriceRaw, this.priceDigits);
                                this.latestPriceText.setText(this.latestPrice);
                                this.latestPriceText.setTextColor(getPriceColor(latestPriceRaw, this.prevClosePrice));
                                this.highPriceText.setText(formatPrice(highestRaw, this.priceDigits));
                                this.highPriceText.setTextColor(getPriceColor(highestRaw, this.prevClosePrice));
                                this.lowPriceText.setText(formatPrice(lowestRaw, this.priceDigits));
                                this.lowPriceText.setTextColor(getPriceColor(lowestRaw, this.prevClosePrice));
                                // Only special mode fills the default price from quotes, and only
                                // into an empty field; with an empty depth the best bid and ask
                                // are passed as empty strings.
                                if (this.autoFillPrice && this.isSpecialMode && this.priceEdit.getText().toString().length() == 0) {
                                    this.referencePrice = this.latestPrice;
                                    this.priceEdit.setText(TradeUtils.getDefaultPrice(this.actionName, buyPrice1, sellPrice1, this.latestPrice, formatPrice(this.prevClosePrice, this.priceDigits)));
                                    this.autoFillPrice = false;
                                }
                            }
                        }
                    }
                }
            }
            if (response instanceof TradeResponse2) {
                CryptoPacket packet2 = ((TradeResponse2) response).getTradePack();
                // Every trade reply below is matched by object identity against the last request
                // of each kind, so replies to older requests are ignored.
                if (CryptoPacket.checkConnected(packet2, this)) {
                    if (request == this.stockInfoRequest) {
                        TradePacket stockInfo = TradePacket.parse(packet2.getPayload());
                        String strPay = DataBuffer.decodeString(packet2.getPayload());
                        // A failed stock lookup clears the name, which also disables the quantity
                        // and price buttons and the price watcher.
                        if (!stockInfo.isSuccess()) {
                            this.stockQueryView.setStockName("");
                        } else if (stockInfo.getRowCount() != 0 && !stockInfo.getString(0, "1036").equals("")) {
                            this.exchangeCode = stockInfo.getString(0, "1021");
                            // When other trade types are disabled, a market that is not a
                            // three-board market gets the rejection tip and no further processing.
                            if (AppConfig.getFlag() != 8661 && AppConfig.isOtherTradeTypeDisabled() && !Functions.isThreeBoardMarket(this.exchangeCode)) {
                                showDisableOtherTypeTip();
                            } else {
                                // The loop selects every matching account in turn and stops at the
                                // first one whose column 2 is "1".
                                boolean exist = false;
                                int len = TradeUtils.accounts.length;
                                // Prefer the account flagged "1" for this market; otherwise the last match stays selected.
                                for (int i3 = 0; i3 < len; i3++) {
                                    if (TradeUtils.accounts[i3][0].equals(this.exchangeCode)) {
                                        if (TradeUtils.accounts[i3][2] != null && TradeUtils.accounts[i3][2].equals("1")) {
                                            exist = true;
                                            DropDownEditTextView dropDownEditTextView = this.accountSpinner;
                                            dropDownEditTextView.setDataList(dropDownEditTextView.getDataList(), i3, true);
                                            break;
                                        }
                                        this.accountSpinner.setDataList(this.accountSpinner.getDataList(), i3, true);
                                    }
                                }
                                // With no flagged account, the first account of this market is
                                // selected, replacing the last match chosen by the loop above.
                                if (!exist) {
                                    int i4 = 0;
                                    int len2 = TradeUtils.accounts.length;
                                    while (true) {
                                        if (i4 >= len2) {
                                            break;
                                        } else if (TradeUtils.accounts[i4][0].equals(this.exchangeCode)) {
                                            this.accountSpinner.setDataList(this.accountSpinner.getDataList(), i4, true);
                                            break;
                                        } else {
                                            i4++;
                                        }
                                    }
                                }
                                // An account passed in the intent overrides the market-based
                                // choice when its number appears in column 1.
                                if (!(this.initialAccount == null || this.initialAccount.equals(""))) {
                                    int i5 = 0;
                                    while (true) {
                                        if (i5 >= TradeUtils.accounts.length) {
                                            break;
                                        } else if (this.initialAccount.equals(TradeUtils.accounts[i5][1])) {
                                            this.accountSpinner.setDataList(this.accountSpinner.getDataList(), i5, true);
                                            break;
                                        } else {
                                            i5++;
                                        }
                                    }
                                }
                                stockInfo.getString(0, "1021");
                                this.stockQueryView.setStockName(stockInfo.getString(0, "1037"));
                                // Outside special mode, precision and the default price come from
                                // this reply; in special mode they come from the quote replies.
                                if (!this.isSpecialMode) {
                                    String str = stockInfo.getHeaderField("3801");
                                    int precision = 2;
                                    // A missing or non-numeric header field keeps precision at 2.
                                    if (str != null) {
                                        try {
                                            precision = Integer.parseInt(str);
                                        } catch (Exception e) {
                                        }
                                    }
                                    this.pricePrecision = precision;
                                    // Once a price has been filled, the method returns here, so
                                    // the quote request and polling below start on this path only
                                    // while autoFillPrice is true or in special mode.
                                    if (!this.autoFillPrice) {
                                        return;
                                    }
                                    // A price the user already typed is never overwritten.
                                    if (this.priceEdit.getText().toString().length() == 0) {
                                        String upLimitStr = TradeUtils.formatDecimal(stockInfo.getString(0, "1181"), precision);
                                        String downLimitStr = TradeUtils.formatDecimal(stockInfo.getString(0, "1178"), precision);
                                        String upLimit = TradeUtils.normalizePrice(upLimitStr);
                                        String downLimit = TradeUtils.normalizePrice(downLimitStr);
                                        this.referencePrice = upLimit;
                                        // TradeUtils.getDefaultPrice picks the default from the
                                        // action name, the 1156 and 1167 values and the two
                                        // limits; setting the text fires the price watcher before
                                        // the flag is cleared.
                                        this.priceEdit.setText(TradeUtils.getDefaultPrice(this.actionName, TradeUtils.formatDecimal(stockInfo.getString(0, "1156"), precision), TradeUtils.formatDecimal(stockInfo.getString(0, "1167"), precision), upLimit, downLimit));
                                        this.autoFillPrice = false;
                                    }
                                }
                                // The first quote request goes out at once, and the counter reset
                                // plus pending flag let the thread repeat it about every 5 s.
                                queryPosition(false);
                                this.refreshThread.positionTicks = 0;
                                this.refreshThread.positionPending = true;
                            }
                        }
                    } else if (request == this.accountRequest) {
                        TradePacket tr = TradePacket.parse(packet2.getPayload());
                        // A failed account query prompts the server message and leaves accountList
                        // unchanged.
                        if (!tr.isSuccess()) {
                            promptTrade(tr.getMessage());
                            return;
                        }
                        int rows = tr.getRowCount();
                        if (rows > 0) {
                            // A reply with zero rows leaves the previous accountList in place.
                            this.accountList = (String[][]) Array.newInstance(String.class, new int[]{rows, 3});
                            for (int i6 = 0; i6 < rows; i6++) {
                                this.accountList[i6][0] = Functions.nullToEmpty(tr.getString(i6, "1021"));
                                this.accountList[i6][1] = Functions.nullToEmpty(tr.getString(i6, "1019"));
                                this.accountList[i6][2] = Functions.nullToEmpty(tr.getString(i6, "1059"));
                            }
                            // Refreshes the own-account and seat labels for the spinner's current
                            // entry now that the list exists.
                            showAccountInfo(this.accountSpinner.getSelectedItemPosition());
                        }
                    } else if (request == this.availCountRequest) {
                        TradePacket tr2 = TradePacket.parse(packet2.getPayload());
                        if (tr2.isSuccess() && tr2.getRowCount() > 0) {
                            // Shows the 1462 value of the first row, or an empty string when it is
                            // missing.
                            this.availCountEdit.setText(tr2.getStringOrDefault(0, "1462", ""));
                        }
                    } else if (request == this.entrustRequest) {
                        TradePacket tr3 = TradePacket.parse(packet2.getPayload());
                        if (tr3.isSuccess()) {
                            // The success prompt includes the 1042 value of the first row.
                            promptTrade("委托请求提交成功。合同号为：" + tr3.getString(0, "1042"));
                        } else {
                            promptTrade(tr3.getMessage());
                        }
                    }
                }
            }
        }
    }

    @Override
    public void netException(NetRequest request, Exception exception) {
        super.netException(request, exception);
        // Only the request marked by pendingRequestId is reported; quote batches and superseded
        // requests fail silently.
        if (!isPendingRequest(request)) {
            return;
        }
        // Stock-info and count failures show the network message; an order failure asks the user
        // to check today's orders, since it may still have been placed.
        if (this.pendingRequestId == 11102 || this.pendingRequestId == 12124) {
            showPromptOnUi("网络中断，请设置网络连接");
        } else if (this.pendingRequestId == 12526) {
            showPromptOnUi("请求超时，请查询当日委托，确认是否成功提交 ");
        }
        // With the marker at -1, isPendingRequest still compares against stockInfoRequest, but
        // neither branch prompts, so the reset here is harmless.
        this.pendingRequestId = -1;
    }

    @Override
    public void handleTimeout(NetRequest request) {
        super.handleTimeout(request);
        if (!isPendingRequest(request)) {
            return;
        }
        if (this.pendingRequestId == 11102 || this.pendingRequestId == 12124) {
            showPromptOnUi("网络中断，请设置网络连接");
        } else if (this.pendingRequestId == 12526) {
            showPromptOnUi("请求超时，请查询当日委托，确认是否成功提交 ");
        }
        this.pendingRequestId = -1;
    }

    // Whether the request is the one pendingRequestId was set for.
    private boolean isPendingRequest(NetRequest request) {
        // 12526 maps to the order request, 12124 to the count request, and every other value,
        // including -1 and 11102, to the stock-info request.
        return request == (this.pendingRequestId == 12526 ? this.entrustRequest
                : this.pendingRequestId == 12124 ? this.availCountRequest : this.stockInfoRequest);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only stops the loop; a quote or count request already running in the thread may still be
        // sent.
        this.threadStopped = true;
        this.refreshThread = null;
    }

    // Inserts a decimal point so that the raw integer has the given number of fraction digits.
    public String formatPrice(int priceRaw, int decimalDigits) {
        // Zero is the "no value" marker and gives "--" rather than a formatted zero.
        if (priceRaw == 0) {
            return "--";
        }
        // The sign is dropped, so negative raw values format as positive.
        String raw = String.valueOf(Math.abs(priceRaw));
        // Left-pads with zeros until there is at least one digit before the point: (5, 2) becomes
        // "005" and then "0.05".
        while (raw.length() <= decimalDigits) {
            raw = "0" + raw;
        }
        if (decimalDigits == 0) {
            return raw;
        }
        // Splits off the last decimalDigits digits: (1234, 2) gives "12.34", and (1234, 0)
        // returned "1234" above.
        return raw.substring(0, raw.length() - decimalDigits) + "." + raw.substring(raw.length() - decimalDigits);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The search key opens the stock search screen and then falls through to the normal
        // handling.
        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            startScreen(SearchStockScreen.class);
        }
        // Back (key code 4) while an order is pending shows a reminder and skips the base
        // handling, so the screen stays open.
        if (keyCode == 4 && this.pendingRequestId == 12526) {
            showMessage("委托请求已发送，请查询当日委托，确认是否成功提交", true);
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
