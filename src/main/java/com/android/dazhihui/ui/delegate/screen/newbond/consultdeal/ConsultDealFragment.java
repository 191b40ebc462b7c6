package com.android.dazhihui.ui.delegate.screen.newbond.consultdeal;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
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
import com.android.dazhihui.ui.delegate.screen.newbond.BondDictionary;
import com.android.dazhihui.ui.delegate.screen.newbond.BondRecord;
import com.android.dazhihui.ui.delegate.screen.newbond.BondUtils;
import com.android.dazhihui.ui.delegate.screen.newbond.DealObjectDialog;
import com.android.dazhihui.ui.delegate.screen.newbond.DealObjectSelectDialog;
import com.android.dazhihui.ui.delegate.screen.trade.StockSelection;
import com.android.dazhihui.ui.delegate.screen.trade.entrust.EntrustCcAdapter;
import com.android.dazhihui.ui.delegate.view.AmountAdjustView;
import com.android.dazhihui.ui.delegate.view.TradeStockFuzzyQueryView;
import com.android.dazhihui.ui.model.DialogModel;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.DropDownEditTextView;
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
 * 协商交易委托页面
 */
public class ConsultDealFragment extends DelegateFragment implements TradeStockFuzzyQueryView.TradeStockFuzzyQueryListener,
        View.OnClickListener, DealObjectSelectDialog.SelectCallback {

    private TradeStockFuzzyQueryView stockQueryView;
    private AccountSelectView accountSelectView;
    private RadioGroup directionGroup;
    /**
     * Handed to stockQueryView as its anchor view in initViewState.
     */
    private View anchorView;
    private AmountAdjustView priceAdjustView;
    private AmountAdjustView amountAdjustView;
    private TextView operableText;
    private TextView amountMoneyText;
    /**
     * Visibility of this group decides three things: whether the deal number is required by
     * isInputValid, whether submitOrder sends it, and whether the confirm dialog shows it.
     */
    private Group sideNumGroup;
    private EditText sideBusinessEdit;
    private EditText sideManEdit;
    private ImageView selectBusinessImage;
    private EditText sideMainPartEdit;
    private DropDownEditTextView dealTypeSpinner;
    private EditText sideNumEdit;
    private Button operateButton;
    private RecyclerView holdingRecycler;
    private ImageView emptyImage;

    /**
     * Keys of BondDictionary.businessTypes, in the map's iteration order. Spinner positions index
     * into this list, and onSelected finds a position by name with indexOf.
     */
    private ArrayList<String> dealTypeList;

    /**
     * 1037	证券名称
     * 1065	参考市值
     * 1064	参考现价
     * 1320	盈亏幅度
     */
    private String[] holdingColumns = {
            "1037",
            "1065",
            "1064",
            "1320",
            "1060",
            "1061",
            "1062",
            "1181"};
    /**
     * 1036	证券代码
     * 1065	参考市值
     * 1019	席位
     * 1021	股东代码
     */
    private String[] dataColumns = {
            "1036",
            "1065",
            "1019",
            "1021"};

    /**
     * Each request field holds only the most recently sent request of its kind. handleResponse
     * matches by identity, so a reply to an earlier request of the same kind matches no branch and
     * is ignored.
     */
    private TradeRequest holdingRequest;
    private TradeRequest nameRequest = null;
    private TradeRequest submitRequest = null;
    private BatchRequest stockInfoRequest;
    private TradeRequest availableRequest;
    private TradeRequest orderInfoRequest;

    private RefreshThread refreshThread;
    /**
     * While false, requestStockDetail adds the 2939 name request to the quote request.
     * parseStockNameResponse sets it, and resetForm clears it so the next bond's name is fetched
     * again.
     */
    private boolean stockNameLoaded = false;
    /**
     * Protocol number sent by requestHoldings for the holdings query.
     */
    private static final int KTRADE_CHIGU_NEW = 22200;
    private static final String TAG_THREAD = "EntrustNew";
    private EntrustCcAdapter holdingAdapter;
    /**
     * Display rows in holdingColumns order, shared by reference with holdingAdapter. quoteRows
     * holds the matching rows in dataColumns order. Both are sorted by market value (1065), so the
     * tapped position is used to read the code from quoteRows and the name from holdingRows.
     */
    private Vector<String[]> holdingRows;

    /**
     * 1036	证券代码
     * 1065	参考市值
     * 1019	席位
     * 1021	股东代码
     */
    private Vector<String[]> quoteRows;
    /**
     * One text color per holdingRows row, filled in handleHoldingsResponse and passed to the
     * adapter together with the rows.
     */
    private Vector<Integer> colorList;
    /**
     * Bond code without a market prefix, set by onQueryCode and onStockSelected. Most requests
     * here go out only when it has exactly six characters.
     */
    public String stockCode;
    /**
     * Set when AppConfig.getFlag() returns 8661. When set, the default price comes from the quote
     * in parsePriceResponse rather than from applyStockInfo, and a tapped holding does not call
     * stockQueryView.release().
     */
    private boolean vipFlag = false;
    // 股东账户
    private String shareholderAccount;
    // 席位
    private String sideSeatCode;
    // 可委托数量
    private String availableAmount;
    // 单位
    private String unitName;
    // 委托提交状态
    private int submitState = -1;
    // 类别前缀
    private String codePrefix;
    // 行情价格
    private String formattedPrice;
    // 基准价
    private String basePrice = "";
    // 市场代码
    private int marketCode;
    // 价格精度
    private int priceScale;
    /**
     * Integer read from the 2939 name reply. In the vipFlag path it is scaled by priceScale and
     * passed with basePrice to TradeUtils.addPrice to form the default price.
     */
    private int rawAmount;
    // 价格是否需要填充
    private boolean priceNeedsFill = true;
    // 线程是否停止
    private boolean threadStopped = true;

    /**
     * Maps the checked radio button to 0 for buy and 1 for sell. When neither is checked the
     * result is 0, so the screen then behaves as buy.
     */
    private int getEntrustDirection() {
        if (directionGroup.getCheckedRadioButtonId() == R.id.rb_buy) {
            return 0;
        }
        if (directionGroup.getCheckedRadioButtonId() == R.id.rb_sell) {
            return 1;
        }
        return 0;
    }

    /**
     * Called last from onCreateView. Creates the holding vectors and binds them to the adapter,
     * starts the refresh loop, and installs the row click handler.
     */
    private void initHoldingList() {
        if (AppConfig.getFlag() == 8661) {
            vipFlag = true;
        }
        // The thread is created and started only while threadStopped is true, so a second call
        // keeps the running loop. The flag is then cleared so the loop keeps running.
        if (threadStopped) {
            this.refreshThread = new RefreshThread();
            refreshThread.start();
            threadStopped = false;
        }
        // When the "22201" table is configured, its first entry replaces the default display
        // columns. Sorting and coloring therefore look up the 1065 and 1064 positions by field
        // code rather than assuming fixed indexes.
        List<String[]> configItems = JsonDictionary.getInstance().getTableFields("22201");
        if (configItems != null) {
            holdingColumns = configItems.get(0);
            String[] checkCodes = configItems.get(1);
        }
        // The adapter keeps these same Vector instances. Later responses clear and refill them in
        // place instead of replacing them.
        this.colorList = new Vector<>();
        this.holdingRows = new Vector<>();
        this.quoteRows = new Vector<>();
        holdingAdapter = new EntrustCcAdapter(getActivity());
        holdingAdapter.setData(this.holdingRows, this.colorList);
        holdingRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        holdingRecycler.setAdapter(holdingAdapter);
        // On a row tap, the code is taken from quoteRows element 0 (1036). Only six-character
        // codes are used; the form is reset first so no earlier price, counterparty or unit
        // survives.
        holdingAdapter.setOnItemClickListener(((parent, view, position, id) -> {
            // 搜索框
            String code = quoteRows.get(position)[0];
            if (code != null) {
                if (code.length() != 6) {
                    return;
                }
                resetForm();
                // The market prefix comes from the row's shareholder code (element 3, field 1021)
                // via its account type. requestStockName and requestStockDetail later send this
                // prefix.
                codePrefix = TradeUtils.getMarketPrefix(Functions.parseAccountType(quoteRows.get(position)[3]));
                if (!vipFlag) {
                    stockQueryView.release();
                }
                stockQueryView.setStockCode(code);
                // Takes the display name from column 0 of the holding row, which is 1037 with the
                // default column list.
                stockQueryView.setHoldingStockName(Functions.nonNull(holdingRows.get(position)[0]));
                // 光标到末尾
                stockQueryView.setEtSelection(code.length());
            }
        }));
    }

    /**
     * One-time setup of the input widgets. Also builds the account list so that spinner position i
     * corresponds to TradeUtils.accounts[i].
     */
    private void initViewState() {
        amountMoneyText.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        accountSelectView
                .setPopupWidth(SizeUtils.dp2px(180));
        // 搜索框
        stockQueryView.getmEtCode().setHint("请输入债券代码");
        stockQueryView.setEtFrame(R.drawable.shape_empty);
        stockQueryView.setTradeStockFuzzyQueryListener(this);
        stockQueryView.setAnchorView(anchorView);

        // 对方交易主体类型下拉框
        dealTypeSpinner.setEditable(false);
        dealTypeSpinner.setBackgroundResource(R.drawable.shape_empty);
        // Spinner items are the map's keys. submitOrder later sends businessTypes.get(key) for the
        // chosen item, so the label shown and the code sent differ.
        dealTypeList = new ArrayList<>(BondDictionary.businessTypes.keySet());
        dealTypeSpinner.setOnItemChangeListener(new DropDownEditTextView.OnItemChangeListener() {
            @Override
            public void onItemChange(String value, int position) {
                // Only the two broker types reveal the deal-number group. Any other type hides it,
                // which makes the deal number optional and keeps it out of the request.
                if (TextUtils.equals("机构经纪", value)
                        || TextUtils.equals("个人经纪", value)) {
                    sideNumGroup.setVisibility(View.VISIBLE);
                } else {
                    sideNumGroup.setVisibility(View.GONE);
                }
            }
        });
        dealTypeSpinner.setDataList(dealTypeList, 0, true);
        // Called after setDataList so the field starts empty with a hint, and validation fails
        // until a type is picked.
        resetDealTypeInput();

        // Price input allows four decimals, matching the "0.0000" format used when a default price
        // is filled in.
        priceAdjustView.setDecimalNum(4);
        priceAdjustView.setExactMode(false);
        priceAdjustView.setControlBackground(Color.parseColor("#EEEEEE"));
        priceAdjustView.getEdAmount().setHint("请输入委托价格");
        priceAdjustView.getEdAmount().setHintTextColor(Color.parseColor("#BFBFBF"));
        priceAdjustView.setEtFrame(R.drawable.shape_empty);

        // Default stepper for quantity, start 10 and step 1. handleStockDetail may change this
        // after the bond's unit is known.
        amountAdjustView.setStepRange(1);
        amountAdjustView.setStartNum(10);
        amountAdjustView.setExactMode(false);
        amountAdjustView.setControlBackground(Color.parseColor("#EEEEEE"));
        amountAdjustView.getEdAmount().setHint("请输入委托数量");
        amountAdjustView.getEdAmount().setHintTextColor(Color.parseColor("#BFBFBF"));
        amountAdjustView.setEtFrame(R.drawable.shape_empty);

        // Each label is the account type name plus column 1 of the account row. The list keeps the
        // order of TradeUtils.accounts, which the change listener relies on when it indexes by
        // position.
        ArrayList<String> accountList = new ArrayList<>();
        if (TradeUtils.accounts != null) {
            for (int i = 0; i < TradeUtils.accounts.length; i++) {
                accountList.add(TradeUtils.getAccountTypeName(TradeUtils.accounts[i][0]) + " " + TradeUtils.accounts[i][1]);
            }
        }
        accountSelectView.setVisibility(View.VISIBLE);
        accountSelectView.setData(accountList, 0, true);
        accountSelectView.setOnItemChangeListener(new AccountSelectView.OnItemChangeListener() {
            @Override
            public void onItemChange(String value, int position) {
                if (value == null) {
                    return;
                }
                // Column 0 becomes the shareholder account and column 1 the seat. Both are sent
                // with the amount query, the order info query (account only) and the order itself.
                shareholderAccount = TradeUtils.accounts[position][0];
                sideSeatCode = TradeUtils.accounts[position][1];
            }
        });
    }

    /**
     * Wires the direction group, the two buttons and the price and quantity watchers.
     */
    private void setListeners() {
        selectBusinessImage.setOnClickListener(this);
        directionGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int i) {
                // The orderable amount depends on direction, so the old value is cleared and
                // re-queried before the button is restyled.
                availableAmount = "";
                requestAvailableAmount();
                if (i == R.id.rb_buy) {
                    operateButton.setBackgroundResource(R.drawable.wt_button_buy);
                    operateButton.setTextColor(getResources().getColorStateList(R.color.wt_button_buy_text_color));
                    operateButton.setText("买入申报");
                } else if (i == R.id.rb_sell) {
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
                // An empty text or a lone "." would make new BigDecimal throw in multiplyAmount,
                // so the total is hidden in those cases instead of computed.
                if (s.length() == 0 || s.toString().equals(".") || amountAdjustView.getEdAmount().length() == 0 || amountAdjustView.getText().equals(".")) {
                    amountMoneyText.setVisibility(View.INVISIBLE);
                } else {
                    String amount = multiplyAmount(s.toString(), amountAdjustView.getText()).toString();
                    amountMoneyText.setVisibility(View.VISIBLE);
                    amountMoneyText.setText("¥" + amount);
                }
                // While no default price has been filled, a price edit queries the amount at once.
                // Otherwise, for buys, it resets tickCount and enables the timer, so RefreshThread
                // re-queries about two seconds (4 × 500 ms) after the last keystroke. Each new
                // keystroke restarts that wait.
                if (priceNeedsFill && s.length() > 0
                        && Functions.nonNull(stockQueryView.getStockName()).length() > 0) {
                    requestAvailableAmount();
                } else if (getEntrustDirection() == 0 && s.length() > 0
                        && Functions.nonNull(stockQueryView.getStockName()).length() > 0) {
                    refreshThread.tickCount = 0;
                    refreshThread.autoRefreshEnabled = true;
                }
            }
        });
        // Same total calculation as the price watcher, with the operands taken the other way
        // round. Quantity edits do not trigger an amount query.
        amountAdjustView.setTextChangedListener(new AmountAdjustView.AmountTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 0 || s.toString().equals(".") || priceAdjustView.getEdAmount().length() == 0 || priceAdjustView.getText().equals(".")) {
                    amountMoneyText.setVisibility(View.INVISIBLE);
                } else {
                    String amount = multiplyAmount(priceAdjustView.getText(), s.toString()).toString();
                    amountMoneyText.setVisibility(View.VISIBLE);
                    amountMoneyText.setText("¥" + amount);
                }
                // 执行一次键盘精灵统计
                if (AppConfig.isKeyboardStatEnabled() && !TextUtils.isEmpty(s.toString())) {
                    KeyFileUpdater.getInstance().onContentChanged(
                            KeyFileUpdater.TouchAction.ACTION_KIND_PUTONG_COUNT_EDITTEXT);
                }
            }
        });
    }

    /**
     * 检查交易数据是否填写和选择完成
     */
    private boolean isInputValid() {
        // Checks run in a fixed order and stop at the first failure, so only one toast is shown
        // per tap. The deal number is checked only when its group is visible.
        if (TextUtils.isEmpty(stockCode) || stockCode.length() != 6) {
            ToastUtils.showShort("股票代码须为完整 6 位。");
            return false;
        }
        if (TextUtils.isEmpty(sideSeatCode)) {
            ToastUtils.showShort("没有匹配的股东账号，无法交易。");
            return false;
        }
        if (priceAdjustView.getText().length() == 0
                || priceAdjustView.getText().equals(".")) {
            ToastUtils.showShort("请输入委托价格");
            return false;
        }
        if (amountAdjustView.getText().length() == 0) {
            ToastUtils.showShort("请输入委托数量");
            return false;
        }
        if (TextUtils.isEmpty(sideBusinessEdit.getText().toString())) {
            ToastUtils.showShort("请输入对方交易商");
            return false;
        }
        if (TextUtils.isEmpty(sideManEdit.getText().toString())) {
            ToastUtils.showShort("请输入对方交易员");
            return false;
        }
        if (TextUtils.isEmpty(sideMainPartEdit.getText().toString())) {
            ToastUtils.showShort("请输入对方交易主体");
            return false;
        }
        if (TextUtils.isEmpty(dealTypeSpinner.getEditText().getText())) {
            ToastUtils.showShort("请选择对方交易主体类型");
            return false;
        }
        if ((sideNumGroup.getVisibility() == View.VISIBLE)
                && TextUtils.isEmpty(sideNumEdit.getText().toString())) {
            ToastUtils.showShort("请输入成交约定号");
            return false;
        }
        return true;
    }

    /**
     * Shows the direction's label with "--" as a placeholder amount.
     */
    private void updateOperableLabel() {
        if (getEntrustDirection() == 0) {
            operableText.setText("可买:--");
        } else {
            operableText.setText("可卖:--");
        }
    }

    /**
     * Returns every bond-specific input and cached value to its initial state. Clearing
     * pollEnabled stops the background quote polling until applyStockInfo enables it for the next
     * bond.
     */
    private void resetForm() {
        stockCode = "";
        codePrefix = null;
        // 清空报价
        priceAdjustView.setText("");
        // 清空数量
        amountAdjustView.setText("");
        // 清空交易商
        sideBusinessEdit.setText("");
        // 清空交易主体
        sideMainPartEdit.setText("");
        // 清空成交约定号
        sideNumEdit.setText("");
        // 清空交易员
        sideManEdit.setText("");
        // 清空交易主体类型
        resetDealTypeInput();
        // Clearing these makes the next requestStockDetail fetch the name again. priceScale 0
        // makes formatScaled print whole numbers until a new scale arrives.
        stockNameLoaded = false;
        formattedPrice = null;
        priceScale = 0;
        rawAmount = 0;
        updateOperableLabel();
        // 置空单位
        unitName = "";
        availableAmount = "";
        // Lets the next bond's price be auto-filled once more.
        priceNeedsFill = true;
        refreshThread.pollEnabled = false;
    }

    /**
     * Selects item 0 and then clears the text, so the field shows only the hint and isInputValid
     * reports the type as not chosen.
     */
    private void resetDealTypeInput() {
        dealTypeSpinner.setSelection(0, true);
        dealTypeSpinner.clearText();
        dealTypeSpinner.getEditText().setHint("选择对方交易主体类型");
        dealTypeSpinner.getEditText().setHintTextColor(com.blankj.utilcode.util.ColorUtils.getColor(R.color.edit_hint1));
    }

    /**
     * 提交
     */
    private void submitOrder() {
        // Without a seat no order is built. isInputValid normally catches this earlier with a
        // toast.
        if (sideSeatCode == null) {
            return;
        }
        // Marks an order as in flight so handleTimeout and netException can tell the user to check
        // whether it went through. handleSubmitResponse resets it to -1.
        submitState = 1;
        // 代码
        String code = stockQueryView.getmEtCode().getText().toString();
        // 价格
        String price = priceAdjustView.getText();
        // 数量
        String amount = amountAdjustView.getText();
        // 22168 发送委托
        int entrustDirection = (this.getEntrustDirection() == 0 ? 0 : 1);
        TradePacket tp = BondUtils.buildRequest("22168");
        tp.setInt("1026", entrustDirection);
        tp.setString("1021", shareholderAccount);
        tp.setString("1019", sideSeatCode);
        tp.setString("1036", code);
        tp.setString("1041", price);
        tp.setString("1040", amount);
        tp.setString("6747", sideBusinessEdit.getText().toString());
        tp.setString("1389", sideManEdit.getText().toString());
        tp.setString("6748", sideMainPartEdit.getText().toString());
        // Sends the dictionary value for the displayed type label, not the label itself.
        tp.setString("6749", BondDictionary.businessTypes.get(dealTypeSpinner.getCurrentItem()));
        if (sideNumGroup.getVisibility() == View.VISIBLE) {
            tp.setString("2580", sideNumEdit.getText().toString());
        }

        // The packet is wrapped and registered before sending so that its reply reaches
        // handleResponse, which matches it as submitRequest.
        CryptoPacket[] cryptoPackets = {
                new CryptoPacket(tp.toBytes())
        };
        submitRequest = new TradeRequest(cryptoPackets);
        registRequestListener(submitRequest);
        sendRequest(submitRequest, true);
    }

    /**
     * Builds a read-only summary from the current widget values. submitOrder reads the widgets
     * again when the confirm button is pressed.
     */
    private void showConfirmDialog() {
        DialogModel dialog = DialogModel.create();
        // The account row shown is the label at the spinner's selected position.
        dialog.add("股东账号:", (String) accountSelectView.getDataList()
                .get(accountSelectView.getSelectedItemPosition()));
        dialog.add("股票代码:", stockQueryView.getmEtCode().getText().toString());
        dialog.add("股票名称:", stockQueryView.getStockName());
        dialog.add("委托方向:", getEntrustDirection() == 0 ? "买入" : "卖出");
        dialog.add("委托价格:", priceAdjustView.getText());
        dialog.add("委托数量:", amountAdjustView.getText());
        dialog.add("对方交易商代码:", sideBusinessEdit.getText().toString());
        dialog.add("对方交易员:", sideManEdit.getText().toString());
        dialog.add("对方主体类型:", dealTypeSpinner.getCurrentItem());
        if (sideNumGroup.getVisibility() == View.VISIBLE) {
            dialog.add("约定号:", sideNumEdit.getText().toString());
        }

        ConfirmDialog confirmDialog = new ConfirmDialog();
        confirmDialog.setTitle("确认");
        confirmDialog.setListData(dialog.getTableList());
        confirmDialog.setConfirmButton(getString(R.string.confirm), new ConfirmDialog.ConfirmListener() {
            @Override
            public void onListener() {
                submitOrder();
            }
        });
        confirmDialog.setCancelButton(getString(R.string.cancel), null);
        confirmDialog.showIn(getActivity());
    }

    /**
     * 清除股票代码
     */
    public void clearStockInput() {
        stockQueryView.clearCode();
    }

    public void selectBuyDirection() {
        directionGroup.check(R.id.rb_buy);
    }

    /**
     * Queries bond trade info (22028) for the current code and account, with direction field 1026
     * fixed at "1". It does nothing unless logged in and the code, seat and account are all set.
     * The reply goes to handleStockDetail.
     */
    public void requestOrderInfo() {
        if (!TradeUtils.isLoggedIn()) {
            return;
        }
        if (stockCode == null || stockCode.length() != 6
                || sideSeatCode == null || shareholderAccount == null) {
            return;
        }
        // 债券交易信息查询
        TradePacket tpRequest = TradeUtils.createPacket("22028");
        tpRequest.setString("1021", shareholderAccount);
        tpRequest.setString("1036", stockCode);
        tpRequest.setString("1026", "1");
        tpRequest.setString("9006", "");
        tpRequest.setString("2315", "");
        CryptoPacket[] cryptoPackets = {
                new CryptoPacket(tpRequest.toBytes())
        };
        orderInfoRequest = new TradeRequest(cryptoPackets);
        registRequestListener(orderInfoRequest);
        sendRequest(orderInfoRequest, false);
    }

    /**
     * When the code or seat is incomplete, only the label is reset to the bare prefix. This goes
     * through runOnUiThread because RefreshThread also calls this method.
     */
    public void requestAvailableAmount() {
        if (stockCode == null || stockCode.length() != 6
                || sideSeatCode == null) {
            Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    operableText.setText(getEntrustDirection() == 0 ? "可买：" : "可卖：");
                }
            });
            return;
        }
        RefreshThread thread = this.refreshThread;
        if (thread != null) {
            // Turning the timer off means RefreshThread sends this once per price edit, not on
            // every tick.
            thread.autoRefreshEnabled = false;
        }
        // Field 1041 carries the typed price when there is one, otherwise an empty string.
        String price = ""; // 如果输入了价格,则发送买入价格
        if (priceAdjustView.getText().length() > 0) {
            price = priceAdjustView.getText();
        }
        TradePacket tp = TradeUtils
                .createPacket(String.valueOf(22202));
        tp.setInt("1026", getEntrustDirection() == 0 ? 3 : 4); // 委托方向
        tp.setString("1021", shareholderAccount); // 股东代码
        tp.setString("1019", sideSeatCode); // 席位
        tp.setString("1036", stockCode); // 代码
        tp.setString("1041", price);
        CryptoPacket[] cryptoPackets = {
                new CryptoPacket(tp.toBytes())
        };
        availableRequest = new TradeRequest(cryptoPackets);
        registRequestListener(availableRequest);
        sendRequest(availableRequest, false);
    }

    /**
     * Two reply families arrive here. ResponsePacket quote replies are dispatched by protocol
     * number (2939 name, 2940 price), and TradeResponse2 replies by which stored request they
     * answer.
     */
    @Override
    public void handleResponse(NetRequest request, NetResponse response) {
        super.handleResponse(request, response);
        if (response instanceof ResponsePacket) {
            ResponsePacket r = (ResponsePacket) response;
            ResponsePacket.Payload payload = r.getPayload();
            if (payload != null) {
                if (payload.protocol == 2939) {
                    parseStockNameResponse(payload);
                } else if (payload.protocol == 2940) {
                    parsePriceResponse(payload);
                }
            }
        }
        if (response instanceof TradeResponse2) {
            TradeResponse2 r = (TradeResponse2) response;
            CryptoPacket cryptoPacket = r.getTradePack();
            // If the connection check fails, the reply is dropped without decoding.
            if (!CryptoPacket.checkConnected(cryptoPacket,
                    getContext())) {
                return;
            }
            TradePacket tradePacket = TradePacket.fromBytes(cryptoPacket.getPayload());
            if (request == holdingRequest) {
                // 持仓查询
                handleHoldingsResponse(tradePacket);
            } else if (request == nameRequest) {
                // 查询股票代码及股东账户,然后根据代码将小框填充
                applyStockInfo(tradePacket);
            } else if (request == availableRequest) {
                // 可委托数量
                requestOrderInfo();
                // The order info request goes out before this parse, but its reply arrives later.
                // By then handleAvailableResponse has stored availableAmount, which
                // handleStockDetail appends to the label with the unit.
                handleAvailableResponse(tradePacket);
            } else if (request == submitRequest) {
                handleSubmitResponse(tradePacket);
            } else if (request == orderInfoRequest) {
                handleStockDetail(tradePacket);
            }
        }
    }

    /**
     * Whatever the outcome, it clears the in-flight mark, clears the code and reloads holdings. On
     * success it shows the contract number from field 1042 of row 0; otherwise it shows the server
     * message.
     */
    private void handleSubmitResponse(TradePacket tp) {
        submitState = -1;
        clearStockInput();
        requestHoldings();
        if (tp.isSuccess()) {
            showMessage("委托请求提交成功。合同号为：" + tp.getString(0, "1042"));
        } else {
            showMessage(tp.getMessage());
        }
    }

    /**
     * A failed reply restores the "--" label. A successful reply with rows stores field 1462,
     * defaulting to "--", for handleStockDetail to reuse.
     */
    private void handleAvailableResponse(TradePacket tp) {
        if (!tp.isSuccess()) {
            updateOperableLabel();
            return;
        }
        if (tp.getRowCount() > 0) {
            availableAmount = tp.getStringOrDefault(0, "1462", "--");
            operableText.setText(String.format("%s%s",
                    getEntrustDirection() == 0 ? "可买：" : "可卖：",
                    availableAmount));
        }
    }

    /**
     * Turns the holdings reply into display rows and quote rows, sorts both by market value,
     * descending, and derives a color for each row.
     */
    private void handleHoldingsResponse(TradePacket tp) {
        if (tp.isSuccess()) {
            int count = tp.getRowCount();
            // An empty reply only shows the empty image and returns before the lists are cleared.
            if (count == 0) {
                emptyImage.setVisibility(View.VISIBLE);
                if (stockCode != null && stockCode.length() == 5) {
                    stockQueryView.setStockCode(stockCode);
                }
                return;
            }
            quoteRows.clear();
            holdingRows.clear();
            emptyImage.setVisibility(View.GONE);
            for (int i = 0; i < count; i++) {
                // strs follows holdingColumns and pricelist follows dataColumns. Missing fields
                // become "", and the profit ratio 1320 gets "%" appended when present.
                String[] strs = new String[holdingColumns.length];
                String[] pricelist = new String[dataColumns.length];
                for (int index = 0; index < holdingColumns.length; index++) {
                    if (holdingColumns[index].equals("1320")) // 盈亏幅度
                    {
                        strs[index] = tp.getString(i, holdingColumns[index]) != null ? tp
                                .getString(i, holdingColumns[index]) + "%"
                                : "";
                    } else {
                        strs[index] = tp.getString(i, holdingColumns[index]) != null ? tp
                                .getString(i, holdingColumns[index])
                                : "";
                    }
                }
                // 查询证券当前价格
                for (int index = 0; index < dataColumns.length; index++) {
                    pricelist[index] = tp.getString(i, dataColumns[index]) == null ? ""
                            : tp.getString(i, dataColumns[index]);
                }
                quoteRows.add(pricelist);
                holdingRows.add(strs);
            }
            // Position of the market value (1065) in the display columns, used by the holdingRows
            // sort. It stays at 1 when the configured columns lack 1065.
            int key_sort_position = 1; // 持仓参考市值
            for (int i = 0; i < holdingColumns.length; i++) {
                if ("1065".equals(holdingColumns[i])) {
                    key_sort_position = i;
                    break;
                }
            }
            // quoteRows are sorted descending by their element 1 (1065). holdingRows are sorted
            // descending by the column that holds 1065, which defaults to index 1 when it is
            // absent from holdingColumns. Values that do not parse count as 0.
            Collections.sort(quoteRows, (row1, row2) -> {
                if (row1 == null || row1.length < 2) {
                    return -1;
                }
                if (row2 == null || row2.length < 2) {
                    return 1;
                } else {
                    // 降序
                    return Double.compare(DataUtils.parseDoubleSafe(row2[1]), DataUtils.parseDoubleSafe(row1[1]));
                }
            });
            final int sort_position = key_sort_position;
            Collections.sort(holdingRows, (row1, row2) -> {
                if (row1 == null || row1.length < 2) {
                    return -1;
                }
                if (row2 == null || row2.length < 2) {
                    return 1;
                } else {
                    // 降序
                    return Double.compare(DataUtils.parseDoubleSafe(row2[sort_position]), DataUtils.parseDoubleSafe(row1[sort_position]));
                }
            });
            // Colors come from the sign of the 1064 column, or index 2 if that column is absent.
            // Empty or "--" counts as 0 and gives black, positive gives red, and negative gives
            // market_down_color; for example "-0.5" is shown in the down color.
            int income_index = 2;
            for (int i = 0; i < holdingColumns.length; i++) {
                if ("1064".equals(holdingColumns[i])) { // 参考现价
                    income_index = i;
                    break;
                }
            }
            for (int i = 0; i < holdingRows.size(); i++) {
                String price = holdingRows.get(i)[income_index];
                if (TextUtils.isEmpty(price) || price.equals("--")) {
                    price = "0";
                }
                double v = DataUtils.parseDoubleSafe(price);
                int color = (v == 0) ? Color.BLACK : ((v > 0) ? Color.RED
                        : this.getResources().getColor(R.color.market_down_color));
                colorList.add(new Integer(color));
            }
            holdingAdapter.setData(holdingRows, colorList);
            if (stockCode != null && stockCode.length() == 5) {
                stockQueryView.setStockCode(stockCode);
            }
        } else {
            showMessage(tp.getMessage());
        }
    }

    /**
     * Reads the trading unit from field 6203 and shows "张" as "百面" and "手" as "千面". Any other unit
     * is shown unchanged.
     */
    private void handleStockDetail(TradePacket tp) {
        unitName = Functions.nonNull(tp.getString(0, "6203"));
        String unitText = unitName;
        if (TextUtils.equals("张", unitName)) {
            unitText = "百面";
        } else if (TextUtils.equals("手", unitName)) {
            unitText = "千面";
        }
        // The label and stepper change only when the reply has rows. marketCode comes from the
        // latest 2939 name reply, so the stepper rule applies to bond and convertible-bond markets
        // only.
        if (tp.getRowCount() > 0) {
            operableText.setText(String.format("%s%s%s",
                    getEntrustDirection() == 0 ? "可买：" : "可卖：",
                    TextUtils.isEmpty(availableAmount) ? "--" : availableAmount,
                    unitText));
            if (Functions.isBondMarket(marketCode)
                    || Functions.isConvertibleBondMarket(marketCode)) {
                // For "手" the stepper starts at 1 with step 0.1; for "张" it starts at 10 with step
                // 1. Other units keep the current stepper.
                if (TextUtils.equals("手", unitName)) {
                    //最小步长
                    amountAdjustView.setStartNum(1);
                    amountAdjustView.setStepRange(0.1f);
                } else if (TextUtils.equals("张", unitName)) {
                    amountAdjustView.setStartNum(10);
                    amountAdjustView.setStepRange(1);
                }
            }
        }
    }

    /**
     * Formats a scaled integer by inserting a decimal point decimal digits from the right, after
     * dropping the sign. Example: raw 5 with decimal 3 is padded to "0005" and becomes "0.005";
     * raw 12345 with decimal 2 becomes "123.45". Zero always gives "--".
     */
    public String formatScaled(int raw, int decimal) {
        if (raw == 0) {
            return "--";
        }
        String absStr = String.valueOf(Math.abs(raw));
        // Padding continues until there is at least one digit before the point, so small values
        // get a leading "0".
        while (absStr.length() <= decimal) {
            absStr = "0" + absStr;
        }
        if (decimal == 0) {
            return absStr;
        }
        return absStr.substring(0, absStr.length() - decimal) + "." + absStr.substring(absStr.length() - decimal);
    }

    /**
     * A timeout on any request dismisses the loading dialog. Only a pending submission produces a
     * warning, because the order may still have been accepted.
     */
    @Override
    public void handleTimeout(NetRequest request) {
        getLoadingDialog().dismiss();
        if (submitState == 1) {
            showMessage("请求超时，请查看委托查询，确认是否成功提交 。");
        }
        submitState = -1;
    }

    /**
     * Handled like a timeout: a pending submission gets the warning, and the in-flight mark is
     * cleared.
     */
    @Override
    public void netException(NetRequest request, Exception e) {
        super.netException(request, e);
        if (submitState == 1) {
            showMessage("请求超时，请查询当日委托，确认是否成功提交 ");
        }
        submitState = -1;
    }

    /**
     * Background loop that ticks every 500 ms while threadStopped is false. Both counters grow by
     * one per tick, and each action fires only when its counter equals its target exactly, so it
     * fires once per reset.
     */
    class RefreshThread extends Thread {
        // 可委托数量
        public int tickCount = 0;
        public boolean autoRefreshEnabled = false;
        // 行情刷新
        public int pollCount = 0;
        public boolean pollEnabled = false;

        @Override
        public void run() {
            while (!threadStopped) {
                // tickCount is reset by the price watcher, and 4 ticks are about two seconds. Even
                // when requestAvailableAmount returns early without clearing the flag, the counter
                // moves past 4, so it does not repeat.
                if (autoRefreshEnabled && tickCount == 4) {
                    requestAvailableAmount();
                }
                // pollCount target 10 is about five seconds. requestStockDetail resets pollCount
                // to 0, so the quote repeats about every five seconds while pollEnabled stays
                // true.
                if (pollEnabled && pollCount == 10) {
                    requestStockDetail(false);
                }
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    Functions.log(TAG_THREAD, e.toString());
                }
                tickCount++;
                pollCount++;
            }
        }
    }

    // 请求持仓
    private void requestHoldings() {
        TradePacket tp = TradeUtils.createPacket(String.valueOf(KTRADE_CHIGU_NEW));
        tp.setString("1019", "");
        tp.setString("1036", "");
        tp.setString("1972", "");
        tp.setString("1206", "");
        tp.setString("1277", "");
        CryptoPacket[] cryptoPackets = {
                new CryptoPacket(tp.toBytes())
        };
        holdingRequest = new TradeRequest(cryptoPackets);
        registRequestListener(holdingRequest);
        sendRequest(holdingRequest, true);
    }

    /**
     * 请求股票串码
     */
    private void requestStockName() {
        if (stockCode != null && !stockCode.equals("")) {
            TradePacket tp = TradeUtils.createPacket("11102");
            tp.setString("1003", Functions.nonNull(codePrefix));
            tp.setString("1036", stockCode);

            CryptoPacket[] cryptoPackets = {
                    new CryptoPacket(tp.toBytes())
            };
            nameRequest = new TradeRequest(cryptoPackets);
            registRequestListener(nameRequest);
            sendRequest(nameRequest, false);
        }
    }

    /**
     * @param tp 返回数据
     *           查询代码串码返回
     */
    private void applyStockInfo(TradePacket tp) {
        if (!tp.isSuccess()) {
            stockQueryView.setStockName("");
            return;
        }
        // Replies without rows, or with an empty code in row 0, change nothing.
        if (tp.getRowCount() == 0) {
            return;
        }
        if (tp.getString(0, "1036").equals("")) {
            return;
        }

        shareholderAccount = tp.getString(0, "1021");
        int accountsPosition = -1;
        // Prefers a matching account whose flag column 2 is "1" and stops there. Other matches are
        // selected as the loop passes, so without a flagged match the last match stays selected.
        for (int i = 0; i < TradeUtils.accounts.length; i++) {
            if (TradeUtils.accounts[i][0].equals(shareholderAccount)) {
                if (TradeUtils.accounts[i][2] != null && TradeUtils.accounts[i][2].equals("1")) {
                    //在主账号下面
                    accountsPosition = i;
                    accountSelectView.setData(accountSelectView.getDataList(), i, true);
                    break;
                } else {
                    accountSelectView.setData(accountSelectView.getDataList(), i, true);
                }
            }
        }
        // With no flagged match, the first matching account is selected instead. Example: matches
        // at positions 0 and 3, neither flagged, end with position 0 selected.
        if (accountsPosition == -1) {
            // 遍历全部账号
            for (int i = 0; i < TradeUtils.accounts.length; i++) {
                if (TradeUtils.accounts[i][0].equals(shareholderAccount)) {
                    //在主账号下面找不到股东账户然后到其他地方找
                    accountSelectView.setData(accountSelectView.getDataList(), i, true);
                    break;
                }
            }
        }

        String bondName = tp.getString(0, "1037");
        if (bondName != null) {
            // A name already shown, for example from a tapped holding, is not replaced.
            if (TextUtils.isEmpty(stockQueryView.getStockName())) {
                stockQueryView.setStockName(bondName);
            }
        }
        // In the non-vipFlag path the price is filled at most once per bond, and only into an
        // empty field. priceNeedsFill is cleared afterwards so later replies leave the user's
        // price alone.
        if (!vipFlag) {
            if (!priceNeedsFill) {
                return;
            }
            if (priceAdjustView.getText().length() == 0) {
                String strCurrent = TradeUtils.formatDecimal(tp.getString(0, "1181"), 4);
                String strZdf = TradeUtils.formatDecimal(tp.getString(0, "1178"), 4);
                String strCur = TradeUtils.normalizePrice(strCurrent);
                String strRate = TradeUtils.normalizePrice(strZdf);
                // basePrice takes the normalized current price (1181), and the default price is
                // computed from it and the normalized rate (1178), then formatted to four
                // decimals.
                basePrice = strCur;

                String capital = TradeUtils.formatDecimal(tp.getString(0, "1156"), 4);
                String faceValue = TradeUtils.formatDecimal(tp.getString(0, "1167"), 4);
                String value = TradeUtils.getDefaultPrice(null, null, null, strCur, strRate);
                priceAdjustView.setText(DrawUtils.formatNumberString(value, "0.0000"));

                priceNeedsFill = false;
            }
        }
        // 请求股票详情
        requestStockDetail(false);
        refreshThread.pollCount = 0;
        refreshThread.pollEnabled = true;
    }

    /**
     * Posts the message to the UI thread so it can be called from response, timeout and exception
     * handlers alike.
     */
    public void showMessage(final String message) {
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                ConsultDealFragment.super.showMessage(message);
            }
        });
    }

    /**
     * Stores the code typed in the query view and starts the name and account lookup.
     */
    @Override
    public void onQueryCode(String code) {
        stockCode = code;
        requestStockName();
    }

    /**
     * Sends the quote request, plus the name request until stockNameLoaded is set, for the
     * market-qualified code. It requires login and a non-null code.
     */
    public void requestStockDetail(boolean shouldRefresh) {
        if (!TradeUtils.isLoggedIn()) {
            return;
        }
        if (stockCode == null) {
            return;
        }
        String stockCodeReq = stockCode;
        // With a known prefix the code becomes prefix + code. Otherwise Functions.buildMarketCode
        // derives it from the code and the shareholder account.
        if (Functions.nonNull(codePrefix).length() > 0) {
            stockCodeReq = codePrefix + stockCode;
        } else {
            stockCodeReq = Functions.buildMarketCode(stockCode, shareholderAccount);
        }

        PacketWriter[] requestWriters;
        if (!stockNameLoaded) {
            PacketWriter reqName = new PacketWriter(2939);
            reqName.writeString(stockCodeReq);
            PacketWriter reqQuote = new PacketWriter(2940);
            reqQuote.writeString(stockCodeReq);
            requestWriters = new PacketWriter[]{reqName, reqQuote};
        } else {
            requestWriters = new PacketWriter[]{new PacketWriter(2940)};
            requestWriters[0].writeString(stockCodeReq);
        }
        stockInfoRequest = new BatchRequest(requestWriters);
        registRequestListener(stockInfoRequest);
        sendRequest(stockInfoRequest, shouldRefresh);
        // Resetting pollCount means the next background poll comes a full five seconds after this
        // request, whether this call came from the timer or elsewhere.
        RefreshThread thread = this.refreshThread;
        if (thread != null) {
            thread.pollCount = 0;
        }
    }

    /**
     * Reads the 2939 reply strictly in field order. It keeps the second string as the name, then
     * the market byte, the price-scale byte, and the int after a short as rawAmount. The other
     * reads only advance past fields, and removing one would shift every later value.
     */
    private void parseStockNameResponse(ResponsePacket.Payload payload) {
        byte[] responseData = payload.data;
        if (responseData != null && responseData.length > 0) {
            PacketReader reader = new PacketReader(responseData);
            reader.readString();
            String productName = reader.readString();
            marketCode = reader.readByte();
            priceScale = reader.readByte();
            reader.readShort();
            rawAmount = reader.readInt();
            reader.readInt();
            reader.readInt();
            reader.readInt();
            reader.readInt();
            reader.readByte();
            reader.readInt();
            reader.readByte();
            reader.readShort();
            reader.readInt();
            reader.readString();
            reader.readShort();
            reader.readByte();
            reader.close();
            stockQueryView.setStockName(productName);
            stockNameLoaded = true;
        }
    }

    /**
     * Reads the 2940 reply. The first byte selects the layout, and type 1 carries three extra ints
     * before the trailing short. The current price is the first int, formatted with priceScale
     * from the name reply.
     */
    private void parsePriceResponse(ResponsePacket.Payload payload) {
        byte[] responseData = payload.data;
        if (responseData != null && responseData.length > 0) {
            PacketReader reader = new PacketReader(responseData);
            int marketType = reader.readByte();
            int currentPrice = reader.readInt();
            reader.readInt();
            reader.readInt();
            reader.readInt();
            reader.readInt();
            reader.readInt();
            reader.readInt();
            reader.readInt();
            reader.readInt();
            if (marketType == 1) {
                reader.readInt();
                reader.readInt();
                reader.readInt();
            }
            reader.readShort();
            if (stockCode == null) {
                return;
            }

            // formattedPrice is refreshed on every reply, but the price field is written only
            // while priceNeedsFill is set.
            formattedPrice = formatScaled(currentPrice, priceScale);
            if (!priceNeedsFill) {
                reader.close();
                return;
            }

            // In the vipFlag path an empty price field gets basePrice combined with rawAmount
            // through TradeUtils.addPrice, shown with four decimals. Clearing priceNeedsFill stops
            // later polls from overwriting it.
            if (vipFlag && priceAdjustView.getText().length() == 0) {
                basePrice = formattedPrice;
                String value = TradeUtils.addPrice(basePrice, formatScaled(rawAmount, priceScale));
                priceAdjustView.setText(DrawUtils.formatNumberString(value, "0.0000"));
                priceNeedsFill = false;
            }
            reader.close();
        }
    }

    /**
     * Setting threadStopped ends the loop after its current sleep. It also lets initHoldingList
     * start a fresh thread if the view is created again.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        threadStopped = true;
        this.refreshThread = null;
    }

    /**
     * Binds the layout's views, then sets up widgets, listeners and the holdings list with its
     * refresh thread, in that order.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle args) {
        View view = inflater.inflate(R.layout.fragment_consult_deal_report, container, false);
        stockQueryView = view.findViewById(R.id.tradestock_fuzzyquery);
        accountSelectView = view.findViewById(R.id.account_spinner1);
        TextView stockNameText = view.findViewById(R.id.tv_stock_name);
        directionGroup = view.findViewById(R.id.rg_entrust_direction);
        RadioButton buyRadio = view.findViewById(R.id.rb_buy);
        RadioButton sellRadio = view.findViewById(R.id.rb_sell);
        anchorView = view.findViewById(R.id.anchor_view);
        priceAdjustView = view.findViewById(R.id.adjust_price_view);
        amountAdjustView = view.findViewById(R.id.adjust_amount_view);
        operableText = view.findViewById(R.id.tv_operable_amount);
        amountMoneyText = view.findViewById(R.id.tv_amount_money);
        Group operableAmountGroup = view.findViewById(R.id.group_operable_amount);
        Group dealManGroup = view.findViewById(R.id.group_deal_man);
        sideNumGroup = view.findViewById(R.id.group_side_num);
        sideBusinessEdit = view.findViewById(R.id.edt_side_business);
        sideManEdit = view.findViewById(R.id.edt_side_man);
        selectBusinessImage = view.findViewById(R.id.iv_select_business);
        sideMainPartEdit = view.findViewById(R.id.edt_side_main_part);
        dealTypeSpinner = view.findViewById(R.id.spinner_select_type);
        sideNumEdit = view.findViewById(R.id.edt_side_num);
        operateButton = view.findViewById(R.id.operate_btn);
        holdingRecycler = view.findViewById(R.id.rv_holding);
        emptyImage = view.findViewById(R.id.img_nothing);

        initViewState();
        setListeners();
        initHoldingList();
        return view;
    }

    /**
     * A refresh also reloads the holdings list.
     */
    @Override
    public void refresh() {
        super.refresh();
        requestHoldings();
    }

    @Override
    public void onFragmentChanged(boolean isShow) {
        // Holdings are reloaded when this fragment is hidden as well as in refresh.
        if (!isShow) {
            requestHoldings();
        }
    }

    /**
     * Does nothing until initHoldingList has created the lists. Otherwise it empties rows and
     * colors, rebinds the adapter and requests holdings again.
     */
    @Override
    public void show() {
        if (colorList == null || holdingRows == null || quoteRows == null) {
            return;
        } else {
            colorList.removeAllElements();
            holdingRows.removeAllElements();
            quoteRows.removeAllElements();
            holdingAdapter.setData(holdingRows, colorList);
            requestHoldings();
        }
    }

    /**
     * Clearing the code resets the whole form and the AppropriatenessFlow singleton.
     */
    @Override
    public void onCodeCleared() {
        resetForm();
        AppropriatenessFlow.getInstance().reset();
    }

    /**
     * The business icon opens DealObjectDialog when AppConfig.getFlag() returns 8661, and
     * DealObjectSelectDialog otherwise. The operate button confirms only input that passes
     * isInputValid.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_select_business) {
            if (AppConfig.getFlag() == 8661) {
                DealObjectDialog dialog = DealObjectDialog.newInstance();
                dialog.setListener(new DealObjectDialog.OnDealListener() {
                    @Override
                    public void onItemAdded(BondRecord record) {
                        sideBusinessEdit.setText(record.getDealerCode());
                        sideMainPartEdit.setText(record.getMainCode());
                        sideManEdit.setText(record.getTraderName());
                        // Main type is parsed as a 1-based number, so "2" selects spinner position
                        // 1. A non-numeric value makes Integer.parseInt throw.
                        int position = Integer.parseInt(record.getMainType()) - 1;
                        dealTypeSpinner.setSelection(position, true);
                    }

                    @Override
                    public void onSubmitted() {

                    }
                });
                dialog.show(getFragmentManager(), "MatchAddDealObjectDialog");
            } else {
                DealObjectSelectDialog dialog = DealObjectSelectDialog.newInstance(false, "");
                dialog.show(getFragmentManager(), "selectDealObjectDialog");
                dialog.setSelectCallback(this);
            }
        } else if (view.getId() == R.id.operate_btn) {
            if (isInputValid()) {
                showConfirmDialog();
            }
        }
    }

    /**
     * Only the first selected record is used. Its type code is turned into a label and looked up
     * in dealTypeList to get the spinner position.
     */
    @Override
    public void onSelected(List<BondRecord> selected) {
        if (selected.size() > 0) {
            BondRecord record = selected.get(0);
            sideBusinessEdit.setText(record.getDealerCode());
            sideManEdit.setText(record.getTraderName());
            sideMainPartEdit.setText(record.getMainCode());
            int position = dealTypeList.indexOf(BondUtils.getBusinessTypeName(record.getMainType()));
            dealTypeSpinner.setSelection(position, true);
        }
    }

    /**
     * The incoming code may carry a market prefix. stockCode keeps the stripped code, and
     * codePrefix takes the first two characters only when the code is longer than two; otherwise
     * the earlier prefix stays.
     */
    @Override
    public void onStockSelected(StockSelection selection, boolean needCleared) {
        if (needCleared) {
            resetForm();
        }
        stockCode = Functions.stripMarketPrefix(selection.getCode());
        if (selection.getCode().length() > 2)
            codePrefix = selection.getCode().substring(0, 2);
        requestStockName();
    }

    /**
     * Counts a code edit for keyboard statistics only when that feature is enabled and the text is
     * not empty.
     */
    @Override
    public void onCodeTextChanged(CharSequence s) {
        // 执行一次键盘精灵统计
        if (AppConfig.isKeyboardStatEnabled() && !TextUtils.isEmpty(s.toString())) {
            KeyFileUpdater.getInstance().onContentChanged(
                    KeyFileUpdater.TouchAction.ACTION_KIND_PUTONG_CODE_EDITTEXT);
        }
    }

    /**
     * Exact decimal product, rounded half-up to two places. Example: "100.1234" × "15" = 1501.851,
     * shown as "1501.85". Non-numeric input throws NumberFormatException, which the watchers avoid
     * by skipping empty and "." values.
     */
    private BigDecimal multiplyAmount(String price, String amount) {
        BigDecimal priceDecimal = new BigDecimal(price);
        BigDecimal amountDecimal = new BigDecimal(amount);
        BigDecimal product = priceDecimal.multiply(amountDecimal);
        return product.setScale(2, BigDecimal.ROUND_HALF_UP);
    }
}
