/*
 * Runs a REITs subscription form. A code typed or picked in the fuzzy query view sets queryCode
 * and sends a shareholder-account query. A successful account reply selects the account, sets
 * marketType and the fund name and requests fund info; every account reply also requests available
 * funds. The fund-info reply sets entrustMode and the price fields and refreshes the input hints;
 * in mode 4 on exchange "2" it also sends a pre-check, whose reply shows a purchasable amount.
 * Replies all arrive in handleResponse, which tells them apart by comparing the request with the
 * stored request fields. A background PriceHeartbeatThread shares tickCount and refreshRequested
 * with the price watcher to repeat that pre-check after price edits.
 */
package com.android.dazhihui.ui.delegate.screen.fund;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.trade.config.LofFundDetailsDialog;
import com.android.dazhihui.trade.config.TradeConstants;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessFlow;
import com.android.dazhihui.ui.delegate.screen.DelegateFragment;
import com.android.dazhihui.ui.delegate.screen.trade.StockSelection;
import com.android.dazhihui.ui.delegate.view.TradeStockFuzzyQueryView;
import com.android.dazhihui.ui.model.DialogModel;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.DropDownEditTextView;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;

/**
 * Implements the callbacks of both the appropriateness flow and the fuzzy code query view, so both
 * of them drive the form through the overridden methods below.
 */
public class ReitsEntrustFragment extends DelegateFragment implements AppropriatenessFlow.FlowListener, TradeStockFuzzyQueryView.TradeStockFuzzyQueryListener {
    private DropDownEditTextView accountDropDown;
    private EditText amountEdit;
    private TextView availableFundText;
    private TableRow entrustNumRow;
    private EditText entrustNumEdit;
    /**
     * Kept so handleResponse can recognise the fund-info reply by reference; each new query
     * replaces it, so a reply to an older one matches no branch and is ignored.
     */
    private TradeRequest fundInfoRequest;
    /**
     * Price value from the fund-info reply in mode 4; "--" or a zero value changes how
     * refreshInputHints enables the price field; null after resetForm.
     */
    private String fundNav;
    private Button submitButton;
    /**
     * Flag from the fund-info reply; "0" locks the price field unless the NAV is zero.
     */
    private String priceEditFlag;
    private EditText priceEdit;
    private TableRow priceRow;
    /**
     * 0 after resetForm, otherwise the mode from the fund-info reply (3 when absent); 4 loads the
     * NAV into the price field and enables the pre-check, and 2 and 4 also select dialogs and
     * product types at submit.
     */
    private int entrustMode;
    private TextView amountLabel;
    private TextView maxAmountText;
    private LinearLayout maxAmountLayout;
    private TradeStockFuzzyQueryView stockQueryView;
    private View dividerRgsxView;
    private View dividerPriceView;
    private View rootView;
    /**
     * "1" hides the price row in mode 4; resetForm does not clear it, so the previous fund's value
     * stays until the next mode 4 reply.
     */
    private String priceLimitFlag;
    /**
     * Market prefix taken from a picked code or from the account reply; sent as "0" while null.
     */
    private String marketType;
    private String shareholderAccount;
    /**
     * Exchange of the selected account; "2" switches the form to shares instead of an amount, lets
     * the max amount row show and enables the heartbeat refresh.
     */
    private String exchangeCode;
    /**
     * Created on first need and reused for later subscriptions.
     */
    private LofFundDetailsDialog riskDisclosureHelper;
    /**
     * These request fields exist so handleResponse and handleTimeout can match replies by
     * reference; each send overwrites its field.
     */
    private TradeRequest tradeRequest;
    private TradeRequest accountQueryRequest;
    private TradeRequest availableFundRequest;
    private TradeRequest entrustRequest;
    /**
     * Code sent in the account and pre-check queries; empty until a code is queried.
     */
    private String queryCode = "";
    /**
     * Stays true until a fund-info reply in mode 4 on exchange "2"; while true, price text
     * changes, including the NAV written by refreshInputHints, do not arm the heartbeat.
     */
    boolean firstLoad = true;
    /**
     * Loop condition of the heartbeat thread; it starts true so initAccountDropDown starts the
     * thread, and onDestroy sets it back so the loop ends after its current sleep.
     */
    private boolean threadStopped = true;
    private PriceHeartbeatThread heartbeatThread;

    /**
     * Shows amount times price in maxAmountText, e.g. amount 1000 and price 1.5 give their product
     * 1500; any exception while multiplying is swallowed and the old text stays.
     */
    private void computeMaxAmount() {
        try {
            String price = this.priceEdit.getText().toString();
            String num = this.amountEdit.getText().toString();
            this.maxAmountText.setText(Functions.multiply(num, price).toString());
        } catch (Exception e) {
        }
    }

    /**
     * Called after each sent order and after a query error so the next order starts from an empty
     * code.
     */
    private void clearStockQuery() {
        this.stockQueryView.clearCode();
    }

    /**
     * Returns the form to its empty state; exchangeCode, shareholderAccount and priceLimitFlag are
     * kept. firstLoad goes back to true so the next programmatic price fill does not arm the
     * heartbeat.
     */
    private void resetForm() {
        this.amountEdit.setText("");
        this.availableFundText.setText("");
        this.maxAmountText.setText("");
        this.priceEdit.setText("");
        this.priceEdit.setEnabled(true);
        this.fundNav = null;
        this.priceEditFlag = null;
        this.entrustMode = 0;
        setEntrustNumVisible(false);
        setPriceRowVisible(false);
        this.firstLoad = true;
    }

    /**
     * Looks up the views from rootView, so it must run after inflation and before
     * initAccountDropDown and bindListeners, which use these fields.
     */
    private void initViews() {
        this.accountDropDown = (DropDownEditTextView) this.rootView.findViewById(R.id.sp_account);
        this.availableFundText = (TextView) this.rootView.findViewById(R.id.tv_kyzj);
        this.maxAmountText = (TextView) this.rootView.findViewById(R.id.tv_zyzj);
        this.maxAmountLayout = (LinearLayout) this.rootView.findViewById(R.id.ll_zyzj);
        this.entrustNumRow = (TableRow) this.rootView.findViewById(R.id.tr_rgsx);
        this.priceRow = (TableRow) this.rootView.findViewById(R.id.tr_price);
        this.entrustNumEdit = (EditText) this.rootView.findViewById(R.id.et_rgsx);
        this.dividerRgsxView = this.rootView.findViewById(R.id.divide_line_rgsx);
        this.dividerPriceView = this.rootView.findViewById(R.id.divide_line_price);
        this.priceEdit = (EditText) this.rootView.findViewById(R.id.et_price);
        this.amountLabel = (TextView) this.rootView.findViewById(R.id.tv_num);
        this.stockQueryView = (TradeStockFuzzyQueryView) this.rootView.findViewById(R.id.fuzzy_query_code);
        // Removes the background of the code input and registers this fragment for its query
        // callbacks.
        this.stockQueryView.getmEtCode().setBackground(null);
        this.stockQueryView.setTradeStockFuzzyQueryListener(this);
        this.amountEdit = (EditText) this.rootView.findViewById(R.id.et_num);
        this.submitButton = (Button) this.rootView.findViewById(R.id.btn);
    }

    /**
     * Fills the drop-down with "market name, space, account" for each row of TradeUtils.accounts
     * in order, so a drop-down index equals its accounts row; the account branch of handleResponse
     * finds entries by this text.
     */
    private void initAccountDropDown() {
        ArrayList<String> accountList = new ArrayList<>();
        if (TradeUtils.accounts != null) {
            for (int i = 0; i < TradeUtils.accounts.length; i++) {
                accountList.add(TradeUtils.getMarketName(TradeUtils.accounts[i][0]) + " " + TradeUtils.accounts[i][1]);
            }
        }
        this.accountDropDown.setEditable(false);
        // Picking an entry copies exchange and account from the same accounts row and re-applies
        // the hints, e.g. switching the unit label between shares and amount.
        this.accountDropDown.setOnItemChangeListener(new DropDownEditTextView.OnItemChangeListener() {
            @Override
            public void onItemChange(String item, int index) {
                if (item != null) {
                    ReitsEntrustFragment.this.exchangeCode = TradeUtils.accounts[index][0];
                    ReitsEntrustFragment.this.shareholderAccount = TradeUtils.accounts[index][1];
                    ReitsEntrustFragment.this.refreshInputHints();
                }
            }
        });
        this.accountDropDown.setDataList(accountList, 0, true);
        // A new heartbeat thread is created on each view creation; it is started only while
        // threadStopped is true, and the flag is then cleared so its loop keeps running.
        this.heartbeatThread = new PriceHeartbeatThread();
        if (this.threadStopped) {
            this.heartbeatThread.start();
            this.threadStopped = false;
        }
    }

    /**
     * Builds the confirm dialog with code, name, an optional price and the subscription amount or
     * shares.
     */
    private void showSubscribeDialog() {
        DialogModel model = DialogModel.create();
        model.add("基金代码:", this.stockQueryView.getmEtCode().getText().toString());
        model.add("基金名称:", this.stockQueryView.getStockName());
        // The price line is listed only when the price row is not GONE (8) and the price is
        // editable or a NAV other than "--" was filled in.
        if ((this.priceEdit.isEnabled() || !"--".equals(this.fundNav)) && this.priceRow.getVisibility() != 8) {
            model.add("基金价格:", this.priceEdit.getText().toString());
        }
        // Exchange "2" subscribes by shares and others by amount, matching the label
        // refreshInputHints sets.
        model.add(Functions.nullToEmpty(this.exchangeCode).equals("2") ? "认购份额:" : "认购金额:", this.amountEdit.getText().toString());
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.setTitle("REITs认购");
        dialog.setListData(model.getTableList());
        dialog.setContentText("是否确定认购？");
        dialog.setConfirmButton("确定", new ConfirmDialog.ConfirmListener() {
            @Override
            public void onListener() {
                // In mode 2 with LOF details support, or in mode 4 under flag 8606, the fund
                // details dialog must be confirmed first; that path also starts the flow with
                // explicit fields and passes channel type "1" on to checkRiskAndSubmit.
                if ((AppConfig.isSupportGeneralEntrustLofFundDetails() && ReitsEntrustFragment.this.entrustMode == 2) || (AppConfig.getFlag() == 8606 && ReitsEntrustFragment.this.entrustMode == 4)) {
                    if (ReitsEntrustFragment.this.riskDisclosureHelper == null) {
                        ReitsEntrustFragment.this.riskDisclosureHelper = new LofFundDetailsDialog(ReitsEntrustFragment.this.getActivity());
                    }
                    ReitsEntrustFragment.this.riskDisclosureHelper.showDetailsDialog(ReitsEntrustFragment.this.stockQueryView.getStockName(), ReitsEntrustFragment.this.stockQueryView.getmEtCode().getText().toString(), new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void onListener() {
                            AppropriatenessFlow.getInstance().startWithFields(ReitsEntrustFragment.this.stockQueryView.getmEtCode().getText().toString(), ReitsEntrustFragment.this.stockQueryView.getStockName(), "12", "4", ReitsEntrustFragment.this.exchangeCode, TradeConstants.productRiskLevel, TradeConstants.productRiskDesc);
                            ReitsEntrustFragment.this.checkRiskAndSubmit("1");
                        }
                    });
                } else {
                    ReitsEntrustFragment.this.checkRiskAndSubmit(null);
                }
            }
        });
        dialog.setCancelButton("取消", null);
        dialog.showIn(getActivity());
    }

    /**
     * Wires the two text watchers that recompute the max amount and arm the price heartbeat, and
     * the submit button's validation.
     */
    private void bindListeners() {
        this.priceEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Recomputes only when both price and amount hold text; the amount watcher below
                // applies the same rule.
                if (s.toString().length() > 0 && ReitsEntrustFragment.this.amountEdit.getText().toString().length() > 0) {
                    ReitsEntrustFragment.this.computeMaxAmount();
                }
                // After the first load, on exchange "2", a positive price restarts the heartbeat
                // countdown by zeroing tickCount and setting refreshRequested, so each further
                // keystroke pushes the pre-check back.
                if (!ReitsEntrustFragment.this.firstLoad && Functions.nullToEmpty(ReitsEntrustFragment.this.exchangeCode).equals("2") && Functions.toDouble(s.toString()) > 0.0d) {
                    ReitsEntrustFragment.this.heartbeatThread.tickCount = 0;
                    ReitsEntrustFragment.this.heartbeatThread.refreshRequested = true;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        this.amountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().length() > 0 && ReitsEntrustFragment.this.priceEdit.getText().toString().length() > 0) {
                    ReitsEntrustFragment.this.computeMaxAmount();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        this.submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String StockCode = ReitsEntrustFragment.this.stockQueryView.getmEtCode().getText().toString();
                String StockNum = ReitsEntrustFragment.this.amountEdit.getText().toString();
                String Price = ReitsEntrustFragment.this.priceEdit.getText().toString();
                // The price is required only when its row is visible (0 is View.VISIBLE) and the
                // field is enabled; e.g. with the row hidden by limit flag "1", an empty price
                // passes.
                if (StockCode.length() != 0 && StockNum.length() != 0 && (ReitsEntrustFragment.this.priceRow.getVisibility() != 0 || !ReitsEntrustFragment.this.priceEdit.isEnabled() || Price.length() != 0)) {
                    if (StockCode.length() != 0 && StockNum.length() != 0) {
                        // The code must have exactly 6 characters, e.g. a 5-character code shows
                        // the full-6-digits toast; after that at least one shareholder account
                        // must exist.
                        if (StockCode.length() == 6) {
                            String[][] strArr = TradeUtils.accounts;
                            if (strArr != null && strArr.length != 0) {
                                // Under flag 8661 a risk notice must be confirmed before the
                                // subscribe dialog; otherwise the subscribe dialog opens directly.
                                if (AppConfig.getFlag() == 8661) {
                                    ReitsEntrustFragment.this.showRiskNotice();
                                    return;
                                } else {
                                    ReitsEntrustFragment.this.showSubscribeDialog();
                                    return;
                                }
                            }
                            ReitsEntrustFragment.this.showToast("　　没有匹配的股东账号，无法交易。");
                            return;
                        }
                        ReitsEntrustFragment.this.showToast("　　基金代码必须为完整的6位。");
                        return;
                    }
                    ReitsEntrustFragment.this.showToast("　　基金代码跟" + ReitsEntrustFragment.this.amountLabel.getText().toString() + "都必须填写。");
                    return;
                }
                ReitsEntrustFragment.this.showToast("　　基金代码、基金价格跟" + ReitsEntrustFragment.this.amountLabel.getText().toString() + "都必须填写。");
            }
        });
    }

    /**
     * Asks the user to read the fund documents; confirming opens showSubscribeDialog, and no
     * cancel button is set here.
     */
    private void showRiskNotice() {
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.setTitle(getResources().getString(R.string.tishixinxi));
        dialog.setContentText("购买产品前，请您通过示例券商官网阅读基金合同、招募说明书、风险揭示书、产品公告等文件，并确认知悉产品的资料概要及存在的风险。");
        dialog.setConfirmButton(getResources().getString(R.string.confirm), new ConfirmDialog.ConfirmListener() {
            @Override
            public void onListener() {
                ReitsEntrustFragment.this.showSubscribeDialog();
            }
        });
        dialog.showIn(getActivity());
    }

    /**
     * Re-applies price state and unit labels from entrustMode, fundNav, priceEditFlag,
     * priceLimitFlag and exchangeCode; called after account changes and fund-info replies.
     */
    private void refreshInputHints() {
        if (this.entrustMode == 4) {
            this.priceEdit.setText(Functions.nullToEmpty(this.fundNav));
            if ("--".equals(this.fundNav) && Functions.nullToEmpty(this.priceEditFlag).equals("0")) {
                this.priceEdit.setEnabled(false);
            } else if (Functions.toDouble(this.fundNav) == 0.0d) {
                this.priceEdit.setEnabled(true);
            } else if (Functions.nullToEmpty(this.priceEditFlag).equals("0")) {
                this.priceEdit.setEnabled(false);
            } else {
                this.priceEdit.setEnabled(true);
            }
            if (Functions.nullToEmpty(this.priceLimitFlag).equals("1")) {
                setPriceRowVisible(false);
            } else {
                setPriceRowVisible(true);
            }
        }
        // Exchange "2" takes shares and returns early, so the max amount layout keeps the
        // visibility setPriceRowVisible gave it; other exchanges take an amount and always hide
        // that layout.
        if (Functions.nullToEmpty(this.exchangeCode).equals("2")) {
            this.amountEdit.setHint("请输入认购份额");
            this.amountLabel.setText("认购份额");
            return;
        }
        this.amountEdit.setHint("请输入认购金额");
        this.amountLabel.setText("认购金额");
        this.maxAmountLayout.setVisibility(8);
    }

    /**
     * Queries available funds when logged in; the reply is read in the availableFundRequest branch
     * of handleResponse.
     */
    public void onPreRequest() {
        if (!TradeUtils.isLoggedIn()) {
            return;
        }
        TradePacket packet = TradeUtils.createPacket("11104");
        packet.setField("1028", "0");
        packet.setField("1234", "1");
        CryptoPacket[] cryptos = {new CryptoPacket(packet.encode())};
        this.availableFundRequest = new TradeRequest(cryptos);
        registRequestListener(this.availableFundRequest);
        sendRequest(this.availableFundRequest, false);
    }

    /**
     * Asks for the account matching queryCode and marketType ("0" while unknown); its reply starts
     * the chain of queries that fills the form.
     */
    public void requestShareholderAccount() {
        TradePacket packet = TradeUtils.createPacket("11102");
        packet.setField("1003", this.marketType == null ? "0" : this.marketType);
        packet.setField("1036", this.queryCode);
        CryptoPacket[] cryptos = {new CryptoPacket(packet.encode())};
        this.accountQueryRequest = new TradeRequest(cryptos);
        registRequestListener(this.accountQueryRequest);
        sendRequest(this.accountQueryRequest, true);
    }

    /**
     * Asks for the purchasable amount at the current price for the selected account and code; it
     * runs from handleResponse and from the heartbeat thread. Clearing refreshRequested first
     * makes the heartbeat fire once per edit; when not logged in it returns before clearing, and
     * the heartbeat still does not retry once tickCount passes 3.
     */
    public void requestPreCheck() {
        if (!TradeUtils.isLoggedIn()) {
            return;
        }
        this.heartbeatThread.refreshRequested = false;
        TradePacket packet = TradeUtils.createPacket("11110");
        packet.setField("1021", Functions.nullToEmpty(this.exchangeCode));
        packet.setField("1019", Functions.nullToEmpty(this.shareholderAccount));
        packet.setField("1003", this.marketType == null ? "0" : this.marketType);
        packet.setField("1036", Functions.nullToEmpty(this.queryCode));
        packet.setField("1041", this.priceEdit.getText().toString());
        packet.setField("1078", "0");
        packet.setField("1247", "0");
        packet.setField("1026", "5");
        CryptoPacket[] cryptos = {new CryptoPacket(packet.encode())};
        this.entrustRequest = new TradeRequest(cryptos);
        registRequestListener(this.entrustRequest);
        sendRequest(this.entrustRequest, false);
    }

    /**
     * Asks for details of the code now in the code field on the selected exchange; the reply sets
     * entrustMode and, in mode 4, the NAV and price flags.
     */
    public void requestFundInfo() {
        TradePacket packet = TradeUtils.createPacket("22028");
        packet.setField("1021", Functions.nullToEmpty(this.exchangeCode));
        packet.setField("1036", this.stockQueryView.getmEtCode().getText().toString());
        packet.setField("1026", "1");
        packet.setField("2315", "");
        CryptoPacket[] cryptos = {new CryptoPacket(packet.encode())};
        this.fundInfoRequest = new TradeRequest(cryptos);
        registRequestListener(this.fundInfoRequest);
        sendRequest(this.fundInfoRequest, true);
    }

    @Override
    public void handleResponse(NetRequest request, NetResponse response) {
        int entrustRow;
        super.handleResponse(request, response);
        CryptoPacket tradePack = ((TradeResponse2) response).getTradePack();
        // With no payload only an order request warns the user, since the order may still have
        // been placed; other queries fail silently.
        if (tradePack == null) {
            if (request == this.tradeRequest) {
                showMessage("　　网络连接异常，请查询今日委托，检查本次委托是否提交成功。");
                return;
            }
            return;
        }
        if (request == this.accountQueryRequest) {
            TradePacket tradePacket = TradePacket.parse(tradePack.getPayload());
            if (tradePacket.isSuccess() && tradePacket.getRowCount() > 0) {
                String currExchange = tradePacket.getField(0, "1021");
                // Prefer the account flagged as default, otherwise the first matching one
                for (int i = TradeUtils.accounts.length - 1; i >= 0; i--) {
                    if (TradeUtils.accounts[i][0].equals(currExchange)) {
                        if (TradeUtils.accounts[i][2] != null && TradeUtils.accounts[i][2].equals("1")) {
                            this.exchangeCode = TradeUtils.accounts[i][0];
                            this.shareholderAccount = TradeUtils.accounts[i][1];
                            break;
                        } else {
                            this.exchangeCode = TradeUtils.accounts[i][0];
                            this.shareholderAccount = TradeUtils.accounts[i][1];
                        }
                    }
                }
                // Selects the drop-down entry holding both the chosen account and its market name,
                // so the shown account agrees with exchangeCode; if none matches, the selection is
                // left as it was.
                ArrayList<String> acctList = this.accountDropDown.getDataList();
                int i2 = 0;
                while (true) {
                    if (i2 >= acctList.size()) {
                        break;
                    }
                    if (!acctList.get(i2).contains(this.shareholderAccount) || !acctList.get(i2).contains(TradeUtils.getMarketName(this.exchangeCode))) {
                        i2++;
                    } else {
                        this.accountDropDown.setDataList(this.accountDropDown.getDataList(), i2, true);
                        break;
                    }
                }
                // Market and fund name come from the first reply row, then the fund details are
                // requested.
                this.marketType = tradePacket.getField(0, "1003");
                this.stockQueryView.setStockName(tradePacket.getFieldOrDefault(0, "1037", ""));
                requestFundInfo();
            }
            // Available funds are requested whether or not the account query succeeded.
            onPreRequest();
        } else if (request == this.fundInfoRequest) {
            TradePacket tradePacket2 = TradePacket.parse(tradePack.getPayload());
            if (tradePacket2.isSuccess()) {
                // Mode defaults to 3 when the reply carries none; only mode 4 reads the NAV and
                // flags, so other modes leave the earlier values in place.
                this.entrustMode = Functions.toInt(tradePacket2.getFieldOrDefault(0, "6001", "3"));
                if (this.entrustMode == 4) {
                    this.fundNav = tradePacket2.getFieldOrDefault(0, "1063", "");
                    this.priceEditFlag = tradePacket2.getFieldOrDefault(0, "1411", "");
                    this.priceLimitFlag = tradePacket2.getFieldOrDefault(0, "6311", "");
                }
                refreshInputHints();
                // firstLoad is cleared only after refreshInputHints, so the NAV it wrote into the
                // price field did not arm the heartbeat; the pre-check is sent directly here
                // instead.
                if (this.entrustMode == 4 && Functions.nullToEmpty(this.exchangeCode).equals("2")) {
                    this.firstLoad = false;
                    requestPreCheck();
                }
            }
        } else if (request == this.entrustRequest) {
            TradePacket entrustPacket = TradePacket.parse(tradePack.getPayload());
            // A successful pre-check with a value shows the purchasable row filled with it; a
            // failure hides the row; success without a value leaves the row as it was.
            if (entrustPacket.isSuccess()) {
                String MaxAmount = entrustPacket.getFieldOrDefault(0, "1061", "");
                if (!TextUtils.isEmpty(MaxAmount)) {
                    setEntrustNumVisible(true);
                    this.entrustNumEdit.setText(MaxAmount);
                }
            } else {
                setEntrustNumVisible(false);
            }
        } else if (request == this.availableFundRequest) {
            TradePacket packetAsset = TradePacket.parse(tradePack.getPayload());
            // Uses the first row whose flag column is "1", else row 0; e.g. three rows with only
            // row 2 flagged shows row 2's available funds.
            int rowCount = packetAsset.getRowCount();
            if (rowCount <= 0) {
                entrustRow = 0;
            } else {
                entrustRow = 0;
                for (int i3 = 0; i3 < rowCount; i3++) {
                    String BaseReference = packetAsset.getField(i3, "1415");
                    if (BaseReference != null && BaseReference.equals("1")) {
                        entrustRow = i3;
                        break;
                    }
                }
            }
            if (packetAsset.isSuccess() && packetAsset.getRowCount() > 0) {
                this.availableFundText.setText(packetAsset.getField(entrustRow, "1078"));
            }
        } else if (request == this.tradeRequest) {
            TradePacket packet2 = TradePacket.parse(tradePack.getPayload());
            // A non-empty prompt field on success asks for confirmation: confirming resends the
            // packet kept as the request tag through sendEntrust, and this path returns without
            // clearing the code. Otherwise the contract number, if present, is shown and the code
            // cleared.
            if (packet2.isSuccess()) {
                try {
                    String strYzzd = packet2.getField(0, "1208");
                    String strWtbh = packet2.getField(0, "1042");
                    if (!TextUtils.isEmpty(strYzzd)) {
                        ConfirmDialog confirmDialog = new ConfirmDialog();
                        confirmDialog.setTitle("提示信息");
                        confirmDialog.setContentText(strYzzd);
                        confirmDialog.setConfirmButton(getString(R.string.confirm), new ConfirmDialog.ConfirmListener() {
                            @Override
                            public void onListener() {
                                ReitsEntrustFragment.this.sendEntrust((TradePacket) request.getTag(), null);
                            }
                        });
                        confirmDialog.setCancelButton(getString(R.string.cancel), new ConfirmDialog.ConfirmListener() {
                            @Override
                            public void onListener() {
                            }
                        });
                        confirmDialog.setDismissListener(new ConfirmDialog.ConfirmListener() {
                            @Override
                            public void onListener() {
                            }
                        });
                        confirmDialog.showIn(getActivity());
                        return;
                    }
                    if (strWtbh != null) {
                        showResultDialog("委托请求提交成功。合同号为：" + strWtbh, false);
                    }
                } catch (Exception e) {
                }
                clearStockQuery();
                return;
            }
            // On failure the error code and packet go to the shared error dialog and the code is
            // cleared.
            String ErrorCode = packet2.getField("6274");
            TradeUtils.showErrorDialog(ErrorCode, getActivity(), packet2);
            clearStockQuery();
        }
    }

    @Override
    public void handleTimeout(NetRequest request) {
        getLoadingDialog().dismiss();
        if (request == this.tradeRequest) {
            showMessageOnUiThread("请求超时，请查看转账查询，确认是否成功提交 ");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.trade_reits_entrust, (ViewGroup) null, false);
        initViews();
        initAccountDropDown();
        bindListeners();
        return this.rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.threadStopped = true;
        this.heartbeatThread = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        boolean needRisk = AppConfig.isNewAppropriateness() && AppropriatenessFlow.getInstance().isCurrentListener(this) && AppropriatenessFlow.getInstance().isNavigating();
        if (needRisk) {
            AppropriatenessFlow.getInstance().proceedNext();
        }
    }

    @Override
    public void onFailure() {
        showMessage("网络或接口异常，适当性检查中断");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!getUserVisibleHint() && this.stockQueryView != null) {
            this.stockQueryView.dismissPopup();
        }
    }

    @Override
    public void onCodeCleared() {
        resetForm();
        AppropriatenessFlow.getInstance().reset();
    }

    /**
     * Showing adds the price row and divider, and the max amount layout only on exchange "2";
     * hiding removes all three (8 is View.GONE).
     */
    private void setPriceRowVisible(boolean isShow) {
        if (isShow) {
            this.priceRow.setVisibility(0);
            this.dividerPriceView.setVisibility(0);
            if (Functions.nullToEmpty(this.exchangeCode).equals("2")) {
                this.maxAmountLayout.setVisibility(0);
                return;
            }
            return;
        }
        this.priceRow.setVisibility(8);
        this.dividerPriceView.setVisibility(8);
        this.maxAmountLayout.setVisibility(8);
    }

    /**
     * Shows or hides the purchasable amount row together with its divider.
     */
    private void setEntrustNumVisible(boolean isShow) {
        if (isShow) {
            this.entrustNumRow.setVisibility(0);
            this.dividerRgsxView.setVisibility(0);
            return;
        }
        this.entrustNumRow.setVisibility(8);
        this.dividerRgsxView.setVisibility(8);
    }

    /**
     * Posts the message to the activity's UI thread, so handleTimeout can show it whichever thread
     * reports the timeout.
     */
    private void showMessageOnUiThread(final String message) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ReitsEntrustFragment.this.showMessage(message);
            }
        });
    }

    @Override
    public void onQueryCode(String code) {
        this.queryCode = code;
        requestShareholderAccount();
    }

    @Override
    public void onError(String message) {
        // Shows the message when one is given, and clears the code in either case.
        if (message != null) {
            showMessage(message);
        }
        clearStockQuery();
    }

    @Override
    public void onResult(String input) {
        sendEntrust(null, input);
    }

    /**
     * Sends only with accounts loaded and a logged-in session. A null packet means a new order
     * built from the form, with the input, if any, added; a given packet, as after a confirmed
     * server prompt, has two fields changed and is resent.
     */
    public void sendEntrust(TradePacket trPacket, String input) {
        String[][] strArr = TradeUtils.accounts;
        if (strArr != null && strArr.length != 0 && TradeUtils.isLoggedIn()) {
            if (trPacket == null) {
                trPacket = TradeUtils.createPacket("22146");
                trPacket.setIntField("1026", 1);
                trPacket.setField("1021", this.exchangeCode);
                trPacket.setField("1019", this.shareholderAccount);
                trPacket.setField("1003", this.marketType == null ? "0" : this.marketType);
                trPacket.setField("1036", this.stockQueryView.getmEtCode().getText().toString());
                // Marks share subscription for exchange "2" and amount subscription otherwise,
                // matching the form labels.
                trPacket.setField("1565", Functions.nullToEmpty(this.exchangeCode).equals("2") ? "1" : "2");
                trPacket.setField("1029", "1");
                trPacket.setField("1041", this.priceEdit.getText().toString());
                trPacket.setField("1040", this.amountEdit.getText().toString());
                trPacket.setField("1396", "1");
                trPacket.setField("1515", "0");
                if (input != null) {
                    trPacket.setField("6225", input);
                }
            } else if (AppConfig.getFlag() == 8647) {
                trPacket.setField("1396", (Integer.parseInt(trPacket.getField("1396")) + 1) + "");
            } else {
                trPacket.setField("1396", "0");
                trPacket.setField("1515", "1");
            }
            CryptoPacket[] cryptos = {new CryptoPacket(trPacket.encode())};
            this.tradeRequest = new TradeRequest(cryptos);
            // The packet is kept as the tag so a server prompt in the reply can resend it.
            this.tradeRequest.setTag(trPacket);
            registRequestListener(this.tradeRequest);
            sendRequest(this.tradeRequest, true);
            clearStockQuery();
        }
    }

    /**
     * With the new appropriateness check, starts the flow with a product type chosen from flag,
     * mode and exchange; otherwise sends the order at once. channelType is set on the flow after
     * it starts.
     */
    private void checkRiskAndSubmit(String channelType) {
        if (AppConfig.isNewAppropriateness()) {
            // Type "12" by default; under flag 8650 in mode 2, exchange "2" gives "29" and "3"
            // gives "27"; mode 4 gives "33", overriding the others.
            String productType = "12";
            if (AppConfig.getFlag() == 8650 && this.entrustMode == 2) {
                if (this.exchangeCode.equals("2")) {
                    productType = "29";
                } else if (this.exchangeCode.equals("3")) {
                    productType = "27";
                }
            }
            if (this.entrustMode == 4) {
                productType = "33";
            }
            AppropriatenessFlow.getInstance().start(getActivity(), this, this.stockQueryView.getmEtCode().getText().toString(), this.exchangeCode, this.shareholderAccount, productType, "4", "0");
            AppropriatenessFlow.getInstance().setChannelType(channelType);
            return;
        }
        sendEntrust((TradePacket) null, (String) null);
    }

    @Override
    public void onStockSelected(StockSelection stock, boolean enableFundAssetFunc) {
        this.queryCode = Functions.removeMarketPrefix(stock.getCode());
        // The first two characters of the selected code are the market
        if (stock.getCode().length() > 2) {
            this.marketType = stock.getCode().substring(0, 2);
        }
        requestShareholderAccount();
    }

    @Override
    public void onCodeTextChanged(CharSequence charSequence) {
    }

    /**
     * Re-runs the purchasable amount query about 1.5 s after the price was edited.
     */
    class PriceHeartbeatThread extends Thread {
        /**
         * Counts 500 ms ticks since the last price edit; the price watcher resets it to 0.
         */
        public int tickCount = 0;
        /**
         * Set by the price watcher and cleared by requestPreCheck; the pre-check fires only while
         * it is set.
         */
        public boolean refreshRequested = false;

        @Override
        public void run() {
            Thread.currentThread().setName("PriceheartThread");
            // The check comes before each sleep, so the request goes out at the check after three
            // ticks, about 1 to 1.5 s after the reset depending on where the sleep stood; once
            // tickCount passes 3 nothing more is sent until another edit resets it. Interrupts are
            // ignored.
            while (!ReitsEntrustFragment.this.threadStopped) {
                if (this.refreshRequested && this.tickCount == 3) {
                    ReitsEntrustFragment.this.requestPreCheck();
                }
                try {
                    Thread.sleep(500L);
                } catch (InterruptedException e) {
                }
                this.tickCount++;
            }
        }
    }
}
