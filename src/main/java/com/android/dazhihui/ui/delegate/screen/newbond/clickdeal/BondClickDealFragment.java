/*
 * Drives a bond order screen. The user picks a code, a shareholder account, a direction, a price,
 * a quantity and anonymity, confirms in a dialog, and the order is sent while current holdings are
 * listed below. Entering or picking a code sends an account query; its reply selects the account,
 * may prefill the price, and starts quote requests. Changing the direction or price sends a
 * quantity query whose reply chains to a unit query that sets the unit label and quantity step.
 * handleResponse routes every reply. The PollThread shares tick counters and pending flags with
 * the UI code to delay price queries and repeat quote requests.
 */
package com.android.dazhihui.ui.delegate.screen.newbond.clickdeal;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.BatchRequest;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.PacketReader;
import com.android.dazhihui.network.protocol.PacketWriter;
import com.android.dazhihui.network.protocol.ResponsePacket;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.trade.config.JsonDictionary;
import com.android.dazhihui.keyupdate.KeyFileUpdater;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessFlow;
import com.android.dazhihui.ui.delegate.screen.DelegateFragment;
import com.android.dazhihui.ui.delegate.screen.newbond.AccountSelectView;
import com.android.dazhihui.ui.delegate.screen.newbond.BondUtils;
import com.android.dazhihui.ui.delegate.screen.trade.StockSelection;
import com.android.dazhihui.ui.delegate.screen.trade.entrust.EntrustCcAdapter;
import com.android.dazhihui.ui.delegate.view.AmountAdjustView;
import com.android.dazhihui.ui.delegate.view.TradeStockFuzzyQueryView;
import com.android.dazhihui.ui.model.DialogModel;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.DataUtils;
import com.android.dazhihui.util.DrawUtils;
import com.android.dazhihui.util.Functions;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.SizeUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

/**
 * @Description: 新债点击成交
 */
public class BondClickDealFragment extends DelegateFragment implements TradeStockFuzzyQueryView.TradeStockFuzzyQueryListener, View.OnClickListener {

    private TradeStockFuzzyQueryView stockQueryView;
    private AccountSelectView accountSpinner;
    private RadioGroup directionGroup;
    /**
     * Passed to the stock query view in initViews as its anchor view.
     */
    private View anchorView;
    private AmountAdjustView priceAdjustView;
    private AmountAdjustView quantityAdjustView;
    private TextView operableAmountText;
    private TextView amountMoneyText;
    private RadioGroup anonymousGroup;
    private Button operateButton;
    private RecyclerView holdingList;
    private ImageView emptyImage;

    /** 是否正在请求单据处理 */
    private int requestState = -1;
    /**
     * Set only in initData, when AppConfig.getFlag() returns 8661. When true, the price prefill
     * happens in parseBasePrice instead of onAccountInfo, and tapping a holding skips
     * stockQueryView.release().
     */
    private boolean isSpecialMarket = false;
    /** 是否需要自动填充价格 */
    private boolean priceAutoFill = true;
    /** 线程是否关闭 */
    private boolean threadStopped = true;
    /** 个股是否已加载 */
    private boolean isStockInfoLoaded = false;
    /** 辅助线程 */
    private PollThread pollThread;

    /** 参考价 */
    private String basePrice = "";
    /**
     * Code without its market prefix. checkInput, requestPrice and requestBondInfo require exactly
     * six characters; resetInput sets it to "".
     */
    public String stockCode;
    /**
     * Read from the 2939 quote reply; onBondInfo changes the quantity step only when this is a
     * bond or convertible bond type.
     */
    private int stockType;
    /**
     * Decimal count from the 2939 reply, used by formatVolume to turn quote integers into decimal
     * strings.
     */
    private int priceDecimals;
    /**
     * Two-character prefix taken from a selected code, or derived from a tapped holding's type.
     * When it is null or empty, requestStockInfo builds the full code from stockCode and
     * branchCode instead.
     */
    private String marketPrefix;
    /**
     * Column 0 of the chosen TradeUtils.accounts row, or the branch from the account reply; sent
     * under key 1021.
     */
    private String branchCode;
    /**
     * Column 1 of the chosen TradeUtils.accounts row. Orders, price queries and unit queries are
     * refused while it is null or empty.
     */
    private String shareholderAccount;
    private String latestPrice;
    /**
     * Integer read from the 2939 reply. In the special market, parseBasePrice formats it with
     * priceDecimals and adds it to the latest price for the prefill. resetInput sets it to 0.
     */
    private int availableQuantity;
    /** 单位类型 */
    private String unitType;
    /** 可用数量 */
    private String availableAmount;

    /** 持仓列表需要的数据 */
    private String[] holdingColumns = { "1037", "1065", "1064", "1320", "1060", "1061", "1062", "1181" };
    /**
     * Per-row values kept for tap handling: index 0 must be a six-character code, index 3 is
     * turned into a market prefix, and index 1 is the sort key.
     */
    private String[] holdingDetailFields = { "1036", "1065", "1019", "1021" };
    /**
     * Rows shown by the adapter. Both row lists are sorted by their 1065 value so that a tapped
     * position can also be looked up in holdingDetails.
     */
    private Vector<String[]> holdingRows;
    private Vector<String[]> holdingDetails;
    /**
     * One text color per row in holdingRows, in the same order.
     */
    private Vector<Integer> priceColors;
    private EntrustCcAdapter holdingAdapter;
    /** 个股指标请求 */
    BatchRequest quoteRequest;
    /**
     * Each field holds only the latest request of its kind. handleResponse matches a reply by
     * object identity, so replies to requests that have since been replaced match no branch.
     */
    private TradeRequest accountRequest = null;
    private TradeRequest orderRequest = null;
    private TradeRequest bondInfoRequest;
    private TradeRequest holdingRequest;
    private TradeRequest priceRequest;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_quote_report, container, false);
        stockQueryView = v.findViewById(R.id.tradestock_fuzzyquery);
        accountSpinner = v.findViewById(R.id.account_spinner1);
        TextView stockNameText = v.findViewById(R.id.tv_stock_name);
        directionGroup = v.findViewById(R.id.rg_entrust_direction);
        RadioButton buyRadioButton = v.findViewById(R.id.rb_buy);
        RadioButton sellRadioButton = v.findViewById(R.id.rb_sell);
        anchorView = v.findViewById(R.id.anchor_view);
        priceAdjustView = v.findViewById(R.id.adjust_price_view);
        quantityAdjustView = v.findViewById(R.id.adjust_amount_view);
        operableAmountText = v.findViewById(R.id.tv_operable_amount);
        amountMoneyText = v.findViewById(R.id.tv_amount_money);
        Group operableAMountGroup = v.findViewById(R.id.group_operable_amount);
        anonymousGroup = v.findViewById(R.id.rg_anonymous);
        operateButton = v.findViewById(R.id.operate_btn);
        holdingList = v.findViewById(R.id.rv_holding);
        emptyImage = v.findViewById(R.id.img_nothing);
        // Runs only after every view reference above is set, because initViews, setListeners and
        // initData all use those fields.
        initViews();
        setListeners();
        initData();
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The poll loop checks this flag once per 500 ms sleep, so the thread ends within about
        // half a second. With the flag set, a later initData will start a fresh thread.
        threadStopped = true;
        pollThread = null;
    }

    @Override
    public void onFragmentChanged(boolean isHide) {
        String message = "onFragmentChanged: " + isHide;
        // Becoming visible re-queries holdings; being hidden sends nothing.
        if (!isHide) {
            requestHoldings();
        }
    }

    /**
     * 清空并重新请求持仓列表
     */
    @Override
    public void show() {
        // The lists are null until initData runs, and then the whole refresh is skipped. The
        // adapter gets the emptied lists first, so nothing stale shows until the holdings reply
        // arrives.
        if (this.priceColors != null && this.holdingRows != null && this.holdingDetails != null) {
            this.priceColors.removeAllElements();
            this.holdingRows.removeAllElements();
            this.holdingDetails.removeAllElements();
            this.holdingAdapter.setData(this.holdingRows, this.priceColors);
            this.requestHoldings();
        }
    }

    @Override
    public void onCodeCleared() {
        // Clears all per-code input and state, then resets the shared AppropriatenessFlow
        // singleton.
        this.resetInput();
        AppropriatenessFlow.getInstance().reset();
    }

    @Override
    public void onQueryCode(String code) {
        // marketPrefix keeps whatever value it had before, so the account query may carry an
        // earlier prefix.
        this.stockCode = code;
        this.requestAccountInfo();
    }

    @Override
    public void onStockSelected(StockSelection selection, boolean isInputFinished) {
        // resetInput runs first when input is finished, so it cannot wipe the code and prefix
        // assigned just below.
        if (isInputFinished) {
            this.resetInput();
        }
        this.stockCode = Functions.stripMarketPrefix(selection.getCode());
        // The prefix is the first two characters, taken only for codes longer than two characters.
        // Otherwise marketPrefix keeps its current value.
        if (selection.getCode().length() > 2) {
            this.marketPrefix = selection.getCode().substring(0, 2);
        }
        this.requestAccountInfo();
    }

    @Override
    public void onCodeTextChanged(CharSequence text) {

    }

    @Override
    public void refresh() {
        super.refresh();
        this.requestHoldings();
    }

    /**
     * 根据个股指标更新页面
     * @param pack
     */
    private void parseStockInfo(ResponsePacket.Payload pack) {
        // The reader is sequential, so every read must keep this order and width even when the
        // value is not kept. Only the name, type, decimals and availableQuantity are stored.
        if (pack.data != null && pack.data.length > 0) {
            PacketReader reader = new PacketReader(pack.data);
            String stockCode = reader.readString();
            String stockName = reader.readString();
            this.stockType = reader.readByte();
            this.priceDecimals = reader.readByte();
            int unitSize = reader.readUnsignedShort();
            this.availableQuantity = reader.readInt();
            int limit_up = reader.readInt();
            int limit_down = reader.readInt();
            int reference_price = reader.readInt();
            reader.readInt();
            int bid_price = reader.readInt();
            int bid_volume = reader.readByte();
            int offer_price = reader.readInt();
            int offer_volume = reader.readByte();
            int market_status = reader.readUnsignedShort();
            int bailRatio = reader.readInt();
            String reference_price2 = reader.readString();

            int tradeable = reader.readUnsignedShort();
            int limit_status = reader.readByte();

            reader.close();

            this.stockQueryView.setStockName(stockName);
            // After this, requestStockInfo asks only for the 2940 quote instead of both packets.
            isStockInfoLoaded = true;
        }
    }

    private void resetInput() {
        this.stockCode = "";
        this.marketPrefix = null;
        priceAdjustView.setText("");
        quantityAdjustView.setText("");
        this.isStockInfoLoaded = false;
        this.latestPrice = null;
        this.availableQuantity = 0;
        this.updateOperableText();
        this.unitType = "";
        this.availableAmount = "";
        this.priceAutoFill = true;
        // Clearing this stops the poll thread's repeating quote request until onAccountInfo sets
        // it again.
        pollThread.stockInfoPending = false;
    }

    /**
     * Returns 0 for buy and 1 for sell. When neither button is checked, it falls back to buy.
     */
    private int getDirection() {
        if (directionGroup.getCheckedRadioButtonId() == R.id.rb_buy) {
            return 0;
        }
        if (directionGroup.getCheckedRadioButtonId() == R.id.rb_sell) {
            return 1;
        }
        return 0;
    }

    /**
     * Returns 1 for anonymous and 2 for not anonymous. When neither is checked, it falls back to
     * 1.
     */
    private int getAnonymousFlag() {
        if (anonymousGroup.getCheckedRadioButtonId() == R.id.rb_anonymous) {
            return 1;
        }
        if (anonymousGroup.getCheckedRadioButtonId() == R.id.rb_unanonymous) {
            return 2;
        }
        return 1;
    }

    private void initData() {
        if (AppConfig.getFlag() == 8661) {
            this.isSpecialMarket = true;
        }
        // The poller is created and started only when no running loop is flagged, so a second
        // initData on a live fragment keeps the running loop.
        if (this.threadStopped) {
            this.pollThread = new PollThread();
            this.pollThread.start();
            this.threadStopped = false;
        }
        // When the dictionary has fields for 22201, its first entry replaces the default holding
        // columns; otherwise the defaults declared above stay.
        List<String[]> ccolumns = JsonDictionary.getInstance().getTableFields("22201");
        if (ccolumns != null) {
            this.holdingColumns = ccolumns.get(0);
            String[] strings = ccolumns.get(1);
        }
        this.priceColors = new Vector<>();
        this.holdingRows = new Vector<>();
        this.holdingDetails = new Vector<>();
        this.holdingAdapter = new EntrustCcAdapter(this.getActivity());
        this.holdingAdapter.setData(this.holdingRows, this.priceColors);
        this.holdingList.setLayoutManager(new LinearLayoutManager(this.getActivity()));
        this.holdingList.setAdapter(this.holdingAdapter);
        // Handles a tap on a holding. Only rows whose code has six characters refill the form: the
        // input is reset, the prefix comes from the type in detail index 3, and the code and row
        // name go into the query view.
        this.holdingAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String stockCode = holdingDetails.get(position)[0];
                if (stockCode != null && stockCode.length() == 6) {
                    String stockType = holdingDetails.get(position)[3];
                    resetInput();
                    marketPrefix = TradeUtils.getMarketPrefix(Functions.toInt(stockType));
                    if (!isSpecialMarket) {
                        stockQueryView.release();
                    }
                    stockQueryView.setStockCode(stockCode);
                    stockQueryView.setHoldingStockName(Functions.nonNull(holdingRows.get(position)[0]));
                    stockQueryView.setEtSelection(stockCode.length());
                }
            }
        });
    }

    private void initViews() {
        amountMoneyText.setTextColor(ContextCompat.getColor(this.getContext(), R.color.white));
        accountSpinner.setPopupWidth(SizeUtils.dp2px((float) 180));
        stockQueryView.getmEtCode().setHint("请输入债券代码");
        stockQueryView.setEtFrame(R.drawable.shape_empty);
        stockQueryView.setTradeStockFuzzyQueryListener(this);
        stockQueryView.setAnchorView(anchorView);
        // Prices allow four decimals, matching the "0.0000" format used when a price is prefilled.
        priceAdjustView.setDecimalNum(4);
        priceAdjustView.setExactMode(false);
        priceAdjustView.setControlBackground(Color.parseColor("#EEEEEE"));
        priceAdjustView.getEdAmount().setHint("请输入委托价格");
        priceAdjustView.getEdAmount().setHintTextColor(Color.parseColor("#BFBFBF"));
        priceAdjustView.setEtFrame(R.drawable.shape_empty);
        // Starting quantity step is 1000; onBondInfo switches it to 100 when the unit is 手.
        quantityAdjustView.setStepRange(1000.0F);
        quantityAdjustView.setExactMode(false);
        quantityAdjustView.setControlBackground(Color.parseColor("#EEEEEE"));
        quantityAdjustView.getEdAmount().setHint("请输入委托数量");
        quantityAdjustView.getEdAmount().setHintTextColor(Color.parseColor("#BFBFBF"));
        quantityAdjustView.setEtFrame(R.drawable.shape_empty);
        ArrayList<String> accounts = new ArrayList<>();
        if (TradeUtils.accounts != null) {
            for (int i = 0; i < TradeUtils.accounts.length; i++) {
                // Each spinner item is the market name, a space and the account number, in the
                // same order as TradeUtils.accounts.
                accounts.add(TradeUtils.getMarketName(TradeUtils.accounts[i][0]) + " " + TradeUtils.accounts[i][1]);
            }
        }
        accountSpinner.setVisibility(View.VISIBLE);
        accountSpinner.setOnItemChangeListener(new AccountSelectView.OnItemChangeListener() {
            @Override
            public void onItemChange(String text, int index) {
                // The index refers to TradeUtils.accounts directly, because the spinner items
                // were built from that array in the same order.
                if (text == null) {
                    return;
                }
                branchCode = TradeUtils.accounts[index][0];
                shareholderAccount = TradeUtils.accounts[index][1];
            }
        });
        // Starts with index 0 selected.
        accountSpinner.setData(accounts, 0, true);

    }

    @Override
    public void onClick(View v) {
        // The order is sent only from the dialog's confirm button, never directly from this click.
        if (v.getId() == R.id.operate_btn) {
            if (checkInput()) {
                showConfirmDialog();
            }
        }
    }

    private void showConfirmDialog() {
        DialogModel dialogModel = DialogModel.create();
        // The dialog reads the code from the query view text, the same source submitOrder uses,
        // not from the stockCode field.
        dialogModel.add("股东账号:", (String) accountSpinner.getDataList().get(accountSpinner.getSelectedItemPosition()));
        dialogModel.add("股票代码:", stockQueryView.getmEtCode().getText().toString());
        dialogModel.add("股票名称:", stockQueryView.getStockName());
        dialogModel.add("委托方向:", getDirection() == 0 ? "买入" : "卖出");
        dialogModel.add("委托价格:", priceAdjustView.getText());
        dialogModel.add("委托数量:", quantityAdjustView.getText());
        dialogModel.add("是否匿名:", getAnonymousFlag() == 1 ? "是" : "否");
        ConfirmDialog confirmDialog = new ConfirmDialog();
        confirmDialog.setTitle("确认");
        confirmDialog.setListData(dialogModel.getTableList());
        confirmDialog.setConfirmButton(getString(R.string.confirm), new ConfirmDialog.ConfirmListener() {
            @Override
            public void onListener() {
                // Confirm submits the order. Cancel has no listener, so it only closes the dialog.
                submitOrder();
            }
        });
        confirmDialog.setCancelButton(getString(R.string.cancel), null);
        confirmDialog.showIn(getActivity());
    }

    private void setListeners() {
        directionGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // 切换方向时清空可用数量并重新查询
                availableAmount = "";
                // Requests the quantity again, because the 22202 query sends 5 for buy and 6 for
                // sell.
                requestPrice();
                if (checkedId == R.id.rb_buy) {
                    operateButton.setBackgroundResource(R.drawable.wt_button_buy);
                    operateButton.setTextColor(getResources().getColorStateList(R.color.wt_button_buy_text_color));
                    operateButton.setText("买入申报");
                } else if (checkedId == R.id.rb_sell) {
                    operateButton.setBackgroundResource(R.drawable.wt_button_sell);
                    operateButton.setTextColor(getResources().getColorStateList(R.color.wt_button_sell_text_color));
                    operateButton.setText("卖出申报");
                }
            }
        });
        operateButton.setOnClickListener(this);
        priceAdjustView.setTextChangedListener(new AmountAdjustView.AmountTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // The amount shows only when both fields hold more than a lone "."; for example,
                // price 100.5 and quantity 10 show ¥1005.00.
                if (s.length() == 0 || s.toString().equals(".") || quantityAdjustView.getEdAmount().length() == 0 || quantityAdjustView.getText().equals(".")) {
                    amountMoneyText.setVisibility(View.INVISIBLE);
                } else {
                    String amountMoney = multiplyAmount(s.toString(), quantityAdjustView.getText()).toString();
                    amountMoneyText.setVisibility(View.VISIBLE);
                    amountMoneyText.setText("¥" + amountMoney);
                }
                // While prefill is still allowed, a known name triggers an immediate query.
                // Otherwise, for buys, each keystroke rearms the poll thread, which sends
                // requestPrice about two seconds after the last edit. Ticks are zeroed before the
                // flag is set so the wait always starts from zero.
                if (priceAutoFill && s.length() > 0 && Functions.nonNull(stockQueryView.getStockName()).length() > 0) {
                    requestPrice();
                } else if (getDirection() == 0 && s.length() > 0 && Functions.nonNull(stockQueryView.getStockName()).length() > 0) {
                    pollThread.priceTicks = 0;
                    pollThread.priceRefreshPending = true;
                }
            }
        });
        quantityAdjustView.setTextChangedListener(new AmountAdjustView.AmountTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 0 || s.toString().equals(".") || priceAdjustView.getEdAmount().length() == 0 || priceAdjustView.getText().equals(".")) {
                    amountMoneyText.setVisibility(View.INVISIBLE);
                } else {
                    String amountMoney = multiplyAmount(priceAdjustView.getText(), s.toString()).toString();
                    amountMoneyText.setVisibility(View.VISIBLE);
                    amountMoneyText.setText("¥" + amountMoney);
                }
                // Under the security policy, every non-empty quantity edit is reported to
                // KeyFileUpdater.
                if (AppConfig.isSecurityPolicy() && !TextUtils.isEmpty(s.toString())) {
                    KeyFileUpdater instance = KeyFileUpdater.getInstance();
                    KeyFileUpdater.TouchAction touchAction = KeyFileUpdater.TouchAction.ACTION_KIND_PUTONG_COUNT_EDITTEXT;
                    instance.onContentChanged(touchAction);
                }
            }
        });
    }

    private boolean checkInput() {
        // Checks run in order and the first failure shows its toast; for example, a five-character
        // code fails here before the account is checked.
        if (TextUtils.isEmpty(this.stockCode) || this.stockCode.length() != 6) {
            ToastUtils.showShort("股票代码须为完整 6 位。");
            return false;
        }
        if (TextUtils.isEmpty(this.shareholderAccount)) {
            ToastUtils.showShort("没有匹配的股东账号，无法交易。");
            return false;
        }
        if (priceAdjustView.getText().length() == 0 || priceAdjustView.getText().equals(".")) {
            ToastUtils.showShort("请输入委托价格");
            return false;
        }
        if (quantityAdjustView.getText().length() == 0) {
            ToastUtils.showShort("请输入委托数量");
            return false;
        }
        return true;
    }

    /**
     * 提交委托
     */
    private void submitOrder() {
        if (this.shareholderAccount == null) {
            return;
        }
        // Marks an order as in flight, so that a timeout or network error shows the "check the
        // order query" toast. onOrderResult and the error handlers set it back to -1.
        this.requestState = 1;
        String stockCode = stockQueryView.getmEtCode().getText().toString();
        String price = priceAdjustView.getText();
        String volume = quantityAdjustView.getText();
        TradePacket tp = BondUtils.buildRequest("22172");
        // Direction is sent as 0 for buy and 1 for sell; the price query uses 5 and 6 instead.
        tp.putInt("1026", getDirection() == 0 ? 0 : 1);
        tp.putString("1021", this.branchCode);
        tp.putString("1019", this.shareholderAccount);
        tp.putString("1036", stockCode);
        tp.putString("1041", price);
        tp.putString("1040", volume);
        tp.putInt("6746", getAnonymousFlag());
        CryptoPacket[] requests = new CryptoPacket[1];
        requests[0] = new CryptoPacket(tp.toBytes());
        this.orderRequest = new TradeRequest(requests);
        this.registRequestListener(this.orderRequest);
        this.sendRequest(this.orderRequest, true);
    }

    /**
     * 查询持仓
     */
    private void requestHoldings() {
        TradePacket tp = TradeUtils.createPacket("22200");
        // Every filter is an empty string, so the query is not narrowed to the current code or
        // account.
        tp.putString("1019", "");
        tp.putString("1036", "");
        tp.putString("1972", "");
        tp.putString("1206", "");
        tp.putString("1277", "");
        CryptoPacket[] requests = new CryptoPacket[1];
        requests[0] = new CryptoPacket(tp.toBytes());
        this.holdingRequest = new TradeRequest(requests);
        this.registRequestListener(this.holdingRequest);
        this.sendRequest(this.holdingRequest, true);
    }

    /**
     * 填入代码后查询相关账户
     */
    private void requestAccountInfo() {
        // Nothing is sent for a null or empty code. A null prefix is sent as an empty string.
        if (this.stockCode != null && !this.stockCode.equals("")) {
            TradePacket tp = TradeUtils.createPacket("11102");
            tp.putString("1003", Functions.nonNull(this.marketPrefix));
            tp.putString("1036", this.stockCode);
            CryptoPacket[] requests = new CryptoPacket[1];
            requests[0] = new CryptoPacket(tp.toBytes());
            this.accountRequest = new TradeRequest(requests);
            this.registRequestListener(this.accountRequest);
            this.sendRequest(this.accountRequest, false);
        }
    }

    public void clearStockQuery() {
        this.stockQueryView.clearCode();
    }

    public void selectBuyDirection() {
        directionGroup.check(R.id.rb_buy);
    }

    /**
     * 查询债券的交易单位
     */
    public void requestBondInfo() {
        // Sends nothing unless logged in, with a six-character code and both branch and account
        // known. The direction key is always sent as "1".
        if (!TradeUtils.isLoggedIn() || this.stockCode == null || this.stockCode.length() != 6 || this.shareholderAccount == null || this.branchCode == null) {
            return;
        }
        TradePacket tp = TradeUtils.createPacket("22028");
        tp.putString("1021", this.branchCode);
        tp.putString("1036", this.stockCode);
        tp.putString("1026", "1");
        tp.putString("9006", "");
        tp.putString("2315", "");
        CryptoPacket[] requests = new CryptoPacket[1];
        requests[0] = new CryptoPacket(tp.toBytes());
        this.bondInfoRequest = new TradeRequest(requests);
        this.registRequestListener(this.bondInfoRequest);
        this.sendRequest(this.bondInfoRequest, false);
    }

    public void requestPrice() {
        if (this.stockCode == null || this.stockCode.length() != 6 || this.shareholderAccount == null) {
            // The poll thread can call this method, so the label reset is posted to the UI thread.
            // It is dropped when the fragment has no activity.
            Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    operableAmountText.setText(getDirection() == 0 ? "可买：" : "可卖：");
                }
            });
            return;
        }
        // Copied to a local variable because onDestroy can set the field to null between the check
        // and the write.
        PollThread thread = this.pollThread;
        if (thread != null) {
            // Clears the pending flag so the poll thread does not send a second, delayed query.
            thread.priceRefreshPending = false;
        }
        String price = "";
        if (priceAdjustView.getText().length() > 0) {
            price = priceAdjustView.getText();
        }
        TradePacket tp = TradeUtils.createPacket(String.valueOf(22202));
        tp.putInt("1026", getDirection() == 0 ? 5 : 6);
        tp.putString("1021", this.branchCode);
        tp.putString("1019", this.shareholderAccount);
        tp.putString("1036", this.stockCode);
        // A blank price field sends an empty price.
        tp.putString("1041", price);
        CryptoPacket[] requests = new CryptoPacket[1];
        requests[0] = new CryptoPacket(tp.toBytes());
        this.priceRequest = new TradeRequest(requests);
        this.registRequestListener(this.priceRequest);
        this.sendRequest(this.priceRequest, false);
    }

    /**
     * Handles the account reply. It chooses the spinner account for the returned branch, fills a
     * missing name, may prefill the price once, then starts quote requests and the periodic
     * refresh.
     */
    private void onAccountInfo(TradePacket tp) {
        if (!tp.isSuccess()) {
            this.stockQueryView.setStockName("");
            return;
        }
        if (tp.getRecordCount() == 0) {
            return;
        }
        if (tp.getString(0, "1036").equals("")) {
            return;
        }
        this.branchCode = tp.getString(0, "1021");
        boolean match = false;
        // Stops at the first account with a matching branch and tag "1". Without such a match,
        // every account with a matching branch is selected in turn. For example, with
        // [[A,x,0],[A,y,0]] and branch A, index 0 and then index 1 are selected, and the loop
        // below goes back to 0.
        for (int i = 0, count = TradeUtils.accounts.length; i < count; i++) {
            if (TradeUtils.accounts[i][0].equals(this.branchCode)) {
                String tag = TradeUtils.accounts[i][2];
                if (tag != null && tag.equals("1")) {
                    this.accountSpinner.setData(this.accountSpinner.getDataList(), i, true);
                    match = true;
                    break;
                } else {
                    this.accountSpinner.setData(this.accountSpinner.getDataList(), i, true);
                }
            }
        }
        if (!match) {
            for (int i = 0, count = TradeUtils.accounts.length; i < count; i++) {
                if (TradeUtils.accounts[i][0].equals(this.branchCode)) {
                    this.accountSpinner.setData(this.accountSpinner.getDataList(), i, true);
                    break;
                }
            }
        }
        String stockName = tp.getString(0, "1037");
        // A name already shown by the query view is kept.
        if (stockName != null && TextUtils.isEmpty(this.stockQueryView.getStockName())) {
            this.stockQueryView.setStockName(stockName);
        }
        if (!this.isSpecialMarket) {
            if (!this.priceAutoFill) {
                return;
            }
            // Prefill runs only once and only into an empty field. Both prices are cut to four
            // decimals and normalized, getDefaultPrice picks the value, and priceAutoFill is
            // cleared so later replies leave the field alone.
            if (this.priceAdjustView.getText().length() == 0) {
                String latestPrice = tp.getString(0, "1181");
                String basePrice = tp.getString(0, "1178");
                latestPrice = TradeUtils.formatDecimal(latestPrice, 4);
                basePrice = TradeUtils.formatDecimal(basePrice, 4);
                latestPrice = TradeUtils.normalizePrice(latestPrice);
                basePrice = TradeUtils.normalizePrice(basePrice);
                this.basePrice = latestPrice;
                TradeUtils.formatDecimal(tp.getString(0, "1156"), 4);
                TradeUtils.formatDecimal(tp.getString(0, "1167"), 4);
                String price = TradeUtils.getDefaultPrice(null, null, null, latestPrice, basePrice);
                this.priceAdjustView.setText(DrawUtils.formatNumberString(price, "0.0000"));
                this.priceAutoFill = false;
            }
        }

        // Sends the quote request now and arms the poll thread, which repeats it about every five
        // seconds until resetInput clears the flag.
        requestStockInfo(false);
        pollThread.stockInfoTicks = 0;
        pollThread.stockInfoPending = true;
    }

    /** 用于非ui线程中更新UI */
    private void showToastOnUi(final String msg) {
        // Posts to the UI thread because the timeout and network error callbacks use it.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showMessage(msg);
            }
        });
    }

    @Override
    public void handleResponse(NetRequest request, NetResponse response) {
        super.handleResponse(request, response);
        if (response instanceof ResponsePacket) {
            ResponsePacket.Payload pack = ((ResponsePacket) response).getPayload();
            if (pack != null) {
                // Quote replies are told apart by protocol number: 2939 for stock details and 2940
                // for prices.
                if (pack.protocol == 2939) {
                    this.parseStockInfo(pack);
                } else if (pack.protocol == 2940) {
                    this.parseBasePrice(pack);
                }
            }
        }
        if (response instanceof TradeResponse2) {
            CryptoPacket resp = ((TradeResponse2) response).getTradePack();
            // Trade replies are parsed only when checkConnected accepts the packet.
            if (CryptoPacket.checkConnected(resp, this.getContext())) {
                TradePacket tp = TradePacket.parse(resp.getPayload());
                if (request == this.holdingRequest) {
                    this.onHoldingsLoaded(tp);
                } else if (request == this.accountRequest) {
                    this.onAccountInfo(tp);
                } else if (request == this.priceRequest) {
                    // onBondInfo builds its label from availableAmount, which
                    // updateAvailableAmount sets in this same branch.
                    this.requestBondInfo();
                    this.updateAvailableAmount(tp);
                } else if (request == this.orderRequest) {
                    this.onOrderResult(tp);
                } else if (request == this.bondInfoRequest) {
                    this.onBondInfo(tp);
                }
            }
        }
    }

    @Override
    public void handleTimeout(NetRequest request) {
        // The loading dialog is dismissed for any timed-out request. The toast appears only while
        // an order is in flight, and the state is reset either way.
        this.getLoadingDialog().dismiss();
        if (this.requestState == 1) {
            this.showToastOnUi("请求超时，请查看委托查询，确认是否成功提交 。");
        }
        this.requestState = -1;
    }

    @Override
    public void netException(NetRequest request, Exception error) {
        // Same toast rule as a timeout.
        super.netException(request, error);
        if (this.requestState == 1) {
            this.showToastOnUi("请求超时，请查询当日委托，确认是否成功提交 ");
        }
        this.requestState = -1;
    }

    public void requestStockInfo(boolean bCache) {
        if (!TradeUtils.isLoggedIn() || this.stockCode == null) {
            return;
        }
        // With a non-empty prefix the full code is prefix plus code; otherwise
        // Functions.buildFullCode combines the code with branchCode.
        String stockCode =
                Functions.nonNull(this.marketPrefix).length() > 0 ? this.marketPrefix + this.stockCode : Functions.buildFullCode(this.stockCode, this.branchCode);
        PacketWriter[] writers;
        // The first request carries both quote packets; once parseStockInfo has set the loaded
        // flag, only the 2940 packet is sent.
        if (!this.isStockInfoLoaded) {
            writers = new PacketWriter[2];
            writers[0] = new PacketWriter(2939);
            writers[0].writeString(stockCode);
            writers[1] = new PacketWriter(2940);
            writers[1].writeString(stockCode);
        } else {
            writers = new PacketWriter[]{new PacketWriter(2940)};
            writers[0].writeString(stockCode);
        }
        this.quoteRequest = new BatchRequest(writers);
        this.registRequestListener(this.quoteRequest);
        this.sendRequest(this.quoteRequest, bCache);
        // Zeroing the ticks makes the poll thread wait a full ten ticks from this send, whichever
        // thread made it. The copy guards against onDestroy nulling the field.
        PollThread thread = this.pollThread;
        if (thread != null) {
            thread.stockInfoTicks = 0;
        }
    }

    /**
     * 解析最新价
     * @param pack
     */
    private void parseBasePrice(ResponsePacket.Payload pack) {
        // An empty payload is ignored.
        if (pack.data == null || pack.data.length <= 0) {
            return;
        }
        PacketReader reader = new PacketReader(pack.data);
        int marketStatus = reader.readByte();
        int latestPrice = reader.readInt();
        int openPrice = reader.readInt();
        int maxPrice = reader.readInt();
        int minPrice = reader.readInt();
        int bidPrice1 = reader.readInt();
        int bidPrice2 = reader.readInt();
        int bidPrice3 = reader.readInt();
        int bidPrice4 = reader.readInt();
        int bidPrice5 = reader.readInt();
        // When the first byte is 1, three extra ints come before the deal count. They must be read
        // to keep the reader aligned.
        if (marketStatus == 1) {
            openPrice = reader.readInt();
            maxPrice = reader.readInt();
            bidPrice1 = reader.readInt();
        }
        int dealCount = reader.readUnsignedShort();
        reader.close();

        if (this.stockCode == null) {
            return;
        }
        // The raw integer is scaled by priceDecimals; for example, 100500 with 3 decimals becomes
        // "100.500".
        this.latestPrice = formatVolume(latestPrice, this.priceDecimals);
        if (!this.priceAutoFill) {
            return;
        }
        // Special-market prefill: only when auto fill is allowed and the field is empty. The
        // scaled availableQuantity is added to the latest price, the sum is formatted to four
        // decimals, and auto fill is cleared.
        if (this.isSpecialMarket && this.priceAdjustView.getText().length() == 0) {
            this.basePrice = this.latestPrice;
            String digits = formatVolume(this.availableQuantity, this.priceDecimals);
            String temp = TradeUtils.addPrice(this.basePrice, digits);
            this.priceAdjustView.setText(DrawUtils.formatNumberString(temp, "0.0000"));
            this.priceAutoFill = false;
        }
    }

    /**
     * 将行情中的整型转为字符串
     * @param num
     * @param decimals 小数位数
     * @return
     */
    public String formatVolume(int num, int decimals) {
        // Zero becomes "--" and the sign is dropped. For example, 12345 with 3 decimals gives
        // "12.345", and 5 with 2 decimals is padded to "005" and gives "0.05".
        if (num == 0) {
            return "--";
        }
        StringBuilder result = new StringBuilder(String.valueOf(Math.abs(num)));
        // Pads until there is at least one digit before the decimal point.
        while (result.length() <= decimals) {
            result.insert(0, "0");
        }
        if (decimals == 0) {
            return result.toString();
        } else {
            return result.substring(0, result.length() - decimals) + "." + result.substring(result.length() - decimals);
        }
    }

    /**
     * Handles the holdings reply. Each record is copied into a display row and a detail row, with
     * nulls as "". Both lists are sorted in descending order, a color is picked per row, and the
     * adapter is refreshed.
     */
    private void onHoldingsLoaded(TradePacket tp) {
        if (!tp.isSuccess()) {
            this.showMessage(tp.getErrorMessage());
            return;
        }
        int count = tp.getRecordCount();
        // An empty result shows the empty image and returns before the lists are cleared.
        if (count == 0) {
            this.emptyImage.setVisibility(View.VISIBLE);
            if (this.stockCode != null && this.stockCode.length() == 5) {
                this.stockQueryView.setStockCode(this.stockCode);
            }
            return;
        }
        this.holdingDetails.clear();
        this.holdingRows.clear();
        this.priceColors.clear();
        this.emptyImage.setVisibility(View.GONE);
        for (int j = 0; j < count; j++) {
            String[] row = new String[this.holdingColumns.length];
            String[] detail = new String[this.holdingDetailFields.length];
            for (int i = 0; i < this.holdingColumns.length; i++) {
                if (this.holdingColumns[i].equals("1320")) {
                    // Values in column 1320 get a "%" suffix; a null value becomes "" with no
                    // suffix.
                    row[i] = tp.getString(j, this.holdingColumns[i]) == null ? "" : tp.getString(j, this.holdingColumns[i]) + "%";
                } else {
                    row[i] = tp.getString(j, this.holdingColumns[i]) == null ? "" : tp.getString(j, this.holdingColumns[i]);
                }
            }
            for (int i = 0; i < this.holdingDetailFields.length; i++) {
                detail[i] = tp.getString(j, this.holdingDetailFields[i]) == null ? "" : tp.getString(j, this.holdingDetailFields[i]);
            }
            this.holdingDetails.add(detail);
            this.holdingRows.add(row);
        }

        // Uses the index of column 1065 as the row sort key, or index 1 when that column is
        // absent.
        int holdingColumn = 1;
        for (int i = 0; i < this.holdingColumns.length; i++) {
            if ("1065".equals(this.holdingColumns[i])) {
                holdingColumn = i;
                break;
            }
        }
        final int columnFinal = holdingColumn;
        // Sorts in descending order by numeric value. Null or short arrays sort ahead of valid
        // ones.
        Collections.sort(this.holdingDetails, (o1, o2) -> {
            if (o1 != null && o1.length >= 2) {
                if (o2 != null && o2.length >= 2) {
                    return Double.compare(DataUtils.parseDoubleSafe(o2[1]), DataUtils.parseDoubleSafe(o1[1]));
                }
                return 1;
            }
            return -1;
        });
        Collections.sort(this.holdingRows, (o1, o2) -> {
            if (o1 != null && o1.length >= 2) {
                if (o2 != null && o2.length >= 2) {
                    return Double.compare(DataUtils.parseDoubleSafe(o2[columnFinal]), DataUtils.parseDoubleSafe(o1[columnFinal]));
                }
                return 1;
            }
            return -1;
        });
        // The color source is the index of column 1064, or 2 when that column is absent. Empty
        // text and "--" count as zero.
        int zxjPostion = 2;
        for(int n = 0; n < holdingColumns.length; n++){
            if("1064".equals(holdingColumns[n])){
                zxjPostion = n;
                break;
            }
        }

        for (int i = 0; i < this.holdingRows.size(); ++i) {
            String zxj = this.holdingRows.get(i)[zxjPostion];
            if (TextUtils.isEmpty(zxj)) {
                zxj = "0";
            }
            if (zxj.equals("--")) {
                zxj = "0";
            }
            double zxjValue = DataUtils.parseDoubleSafe(zxj);
            int color;
            // Zero is black, positive is red, and negative uses market_down_color. Colors are
            // added in the sorted row order.
            if (zxjValue == 0.0) {
                color = Color.BLACK;
            } else if (zxjValue > 0.0) {
                color = Color.RED;
            } else {
                color = this.getResources().getColor(R.color.market_down_color);
            }
            this.priceColors.add(new Integer(color));
        }
        this.holdingAdapter.setData(this.holdingRows, this.priceColors);
        if (this.stockCode != null && this.stockCode.length() == 5) {
            this.stockQueryView.setStockCode(this.stockCode);
        }
    }

    /**
     * Handles the unit reply. It shows 张 as 百面 and 手 as 千面, and any other unit text unchanged.
     * When the reply has records, it rebuilds the label from availableAmount, or "--" if that is
     * empty.
     */
    private void onBondInfo(TradePacket packet) {
        this.unitType = Functions.nonNull(packet.getString(0, "6203"));
        String unitText = this.unitType;
        if (TextUtils.equals("张", this.unitType)) {
            unitText = "百面";
        } else if (TextUtils.equals("手", this.unitType)) {
            unitText = "千面";
        }
        if (packet.getRecordCount() > 0) {
            this.operableAmountText.setText(String.format(
                    "%s%s%s",
                    getDirection() == 0 ? "可买：" : "可卖：",
                    TextUtils.isEmpty(availableAmount) ? "--" : availableAmount,
                    unitText));
            // For bond or convertible types the quantity step becomes 100 for 手 and 1000 for 张;
            // other units keep the current step.
            if (Functions.isBondType(stockType) || Functions.isConvertibleBondType(stockType)) {
                if (TextUtils.equals("手", unitType)) {
                    quantityAdjustView.setStepRange(100.0F);
                } else if (TextUtils.equals("张", unitType)) {
                    quantityAdjustView.setStepRange(1000.0F);
                }
            }
        }
    }

    private void onOrderResult(TradePacket packet) {
        // The holdings are refreshed and the code cleared whether the order succeeded or not. On
        // success the message shows the value under key 1042.
        this.requestState = -1;
        this.clearStockQuery();
        this.requestHoldings();
        if (packet.isSuccess()) {
            this.showMessage("委托请求提交成功。合同号为：" + packet.getString(0, "1042"));
        } else {
            this.showMessage(packet.getErrorMessage());
        }
    }

    /**
     * 可用金额、可买卖数量
     * @param packet
     */
    private void updateAvailableAmount(TradePacket packet) {
        // On failure the label falls back to "--". On success with records, the value under key
        // 1462, or "--", is stored for onBondInfo and shown.
        if (!packet.isSuccess()) {
            this.updateOperableText();
            return;
        }
        if (packet.getRecordCount() > 0) {
            availableAmount = packet.getStringOrDefault(0, "1462", "--");
            this.operableAmountText.setText(String.format(
                    "%s%s",
                    getDirection() == 0 ? "可买：" : "可卖：",
                    availableAmount));
        }
    }

    private BigDecimal multiplyAmount(String s, String s2) {
        // Rounds to two places; mode 4 is BigDecimal.ROUND_HALF_UP, so 2.005 becomes 2.01.
        return new BigDecimal(s).multiply(new BigDecimal(s2)).setScale(2, 4);
    }

    private void updateOperableText() {
        if (getDirection() == 0) {
            this.operableAmountText.setText("可买:--");
        } else {
            this.operableAmountText.setText("可卖:--");
        }
    }

    /**
     * Background loop that ticks every 500 ms. The public fields are written by UI code to arm and
     * rearm the delayed price query and the repeating quote request.
     */
    class PollThread extends Thread {
        public int priceTicks = 0;
        public boolean priceRefreshPending = false;
        public int stockInfoTicks = 0;
        public boolean stockInfoPending = false;

        @Override
        public void run() {
            while (!threadStopped) {
                // Fires once per arming, because requestPrice clears the pending flag. Arming
                // always zeroes the ticks, so the exact equality test hits about two seconds
                // later.
                if (this.priceRefreshPending && this.priceTicks == 4) {
                    requestPrice();
                }
                // Repeats, because the flag stays set and requestStockInfo zeroes the ticks after
                // each send, giving about one request every five seconds.
                if (this.stockInfoPending && this.stockInfoTicks == 10) {
                    requestStockInfo(false);
                }
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    Functions.log("EntrustNew", e.toString());
                }
                // Ticks keep rising while nothing is armed; only the zeroing done on arming makes
                // the equality tests match again.
                ++this.priceTicks;
                ++this.stockInfoTicks;
            }
        }
    }
}
