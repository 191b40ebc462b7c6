/*
 * Runs one margin-trading entrust screen in one of two modes fixed at construction: cash repayment
 * when entrustMode is 0, and direct return of borrowed securities when it is 1. initViews inflates
 * the layout, bindViews picks up only the widgets of the current mode, setupSpinners fills the
 * dropdowns, and setupListeners wires the buttons. Every server query (available amount, repayable
 * amount by type, stock lookup) and the final submit is a TradeRequest stored in its own field,
 * and handleResponse routes each reply by comparing identity against those fields. A contract can
 * be chosen through MarginQueryActivity, and its result comes back in onActivityResult;
 * contractStatus (-1 automatic order, -2 specified contract) decides how the needed amount is
 * filled and whether contract numbers are sent.
 */
package com.android.dazhihui.ui.delegate.screen.margin;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.ui.delegate.model.screen.TradeTableBaseFragment;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.DropDownEditTextView;
import com.android.dazhihui.ui.widget.QueryTable;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

/**
 * 直接还款与直接还券
 */
@SuppressLint("ValidFragment")
public class MarginDirectEntrust extends TradeTableBaseFragment {
    /**
     * Repayment amount typed by the user in cash mode; package-private so the static listener
     * classes below can read and write it.
     */
    EditText repayAmountEdit;
    EditText needRepayEdit;
    private EditText availableCapitalEdit;
    private EditText stockCodeEdit;
    EditText availableReturnEdit;
    private EditText needStockEdit;
    /**
     * Only two values are ever assigned: -1 means automatic-order repayment and -2 means a
     * specified contract. resetContract and showContractButton switch between them, and only after
     * the repay-mode spinner has created contractButton.
     */
    private int contractStatus = -1;
    EditText repayStockEdit;
    private String contractNo;
    /**
     * Comma-joined contract numbers. After a multi-selection it holds the built list, and after a
     * single selection it equals contractNo; submitEntrust sends it as field 1990 in contract
     * mode.
     */
    private String contractNos = "";// 多选合约时,合约号
    /**
     * Amount or quantity still owed on the chosen contract, taken from the contract screen or from
     * table column 1463; refresh and onPause write it back into the needed field.
     */
    private String needRepay;
    /**
     * Serial number of the chosen contract; adjustNameColumn returns it only while the contract
     * button shows a real contract, not the placeholder.
     */
    private String serialNo;
    /**
     * Total, interest and principal amounts returned by the contract screen; fillRepayAmount picks
     * one by repay-type position, and all three equal to "-1" marks a multi-contract result.
     */
    private String totalRepayment;
    private String interestRepayment;
    private String principalRepayment;
    /**
     * 可选择的合约
     */
    public static List<QueryTable> contractList;
    private int pendingState = -1;
    private String pendingText = "";
    /**
     * Sum of the selected contracts' amounts, rounded to two decimals; it is copied into both the
     * needed and the repay amount fields.
     */
    String repayAmount = "";
    /**
     * Payment-type dropdown (total or interest); it is populated and listened to only when
     * getGtFlag() is 10, and its position drives queryRepayType, fillRepayAmount and field 1558.
     */
    DropDownEditTextView repayMethodSpinner;
    /**
     * Stock code for securities return. Null means no stock is chosen, which stops loadColumnSet
     * and submitEntrust in mode 1 and fails the confirm check.
     */
    String stockCode;
    private DropDownEditTextView repayModeSpinner;
    private Button contractButton;
    private Button stockBorrowButton;
    private DropDownEditTextView accountSpinner;
    private Button capitalRepayButton;
    private TextView stockNameText;
    private Button maxButton;
    private Button allButton;
    /**
     * Set either from the account dropdown row or from the account matched after a stock lookup;
     * it is sent as field 1019 in mode 1.
     */
    String shareholderNo;
    /**
     * Market code of the chosen account or of the looked-up stock; it is sent as field 1021 in
     * mode 1.
     */
    String marketCode;
    private LinearLayout capitalRepayLayout;
    private LinearLayout needStockLayout;
    private LinearLayout capitalBorrowLayout;
    private LinearLayout contractLayout;
    private LinearLayout repayMethodLayout;
    private DropDownEditTextView currencySpinner;
    /**
     * Positions of these items matter: position 0 queries and submits type value 0, and position 1
     * queries and submits value 2.
     */
    public static final String[] repayTypeItems = {"还款总额", "还款利息"};
    /**
     * Position 1 of this list (or of the other mode lists) switches to contract mode through
     * RepayModeChangeListener; position 0 returns to automatic order.
     */
    public static final String[] repayOrderItems = {"自动顺序还款", "指定合约还款"};
    /**
     * Replaces repayOrderItems in cash mode when getFlag() is 8613, where several contracts can be
     * chosen at once.
     */
    public static final String[] repayByItems = {"按金额还款", "按笔还款"};
    public static final String[] stockRepayOrderItems = {"自动顺序还券", "指定合约还券"};
    /**
     * Each of these four requests is rebuilt on every send, so handleResponse matches only the
     * newest one of each kind, and a late reply to an older request of the same kind falls through
     * every branch.
     */
    private TradeRequest repayableQueryRequest;
    private TradeRequest submitRequest;
    private TradeRequest stockInfoRequest;
    private TradeRequest repayTypeRequest;
    /**
     * The currency position chosen here is sent as field 1028 on submit.
     */
    public static String[] currencyItems = {"人民币"};
    private String[] blankItems = {""};
    private String[] blankItemsB = {""};
    /**
     * 0 is cash repayment and 1 is securities return; for any other value most methods build
     * nothing and return.
     */
    int entrustMode = 0;// 直接还款界面与直接还券界面标志
    /**
     * Set only by setupRepayModeSpinner; it decides whether the confirm text lists the repay mode
     * and contract number.
     */
    private boolean repayModeEnabled = false;
    boolean repayModeShown;

    /**
     * Empty constructor required for framework re-creation of fragments; the fragment then runs in
     * cash mode because entrustMode keeps its default 0, and no id is passed to the base class.
     */
    public MarginDirectEntrust() {
    }

    /**
     * Passes the fixed id 12028 to the base table fragment and records the mode before initViews
     * reads it.
     */
    public MarginDirectEntrust(int entrustMode) {
        super(12028);
        this.entrustMode = entrustMode;
    }

    /**
     * Looks up only the current mode's widgets, so the other mode's fields stay null; every later
     * use of them is guarded by an entrustMode check. Under flag 8606 the field the server fills
     * (maximum returnable, or needed repayment) is made read-only.
     */
    private void bindViews(LinearLayout ll) {
        contractLayout = (LinearLayout) ll.findViewById(R.id.AlsoType);
        if (1 == entrustMode) {
            capitalBorrowLayout = (LinearLayout) ll.findViewById(R.id.ll_zjhq);
            accountSpinner = (DropDownEditTextView) ll.findViewById(R.id.sp_account);
            stockCodeEdit = (EditText) ll.findViewById(R.id.et_code);
            stockNameText = (TextView) ll.findViewById(R.id.tv_name);
            availableReturnEdit = (EditText) ll.findViewById(R.id.et_ava_back);
            if (AppConfig.getFlag() == 8606) {
                availableReturnEdit.setEnabled(false);
            }
            needStockEdit = (EditText) ll.findViewById(R.id.et_need);
            repayStockEdit = (EditText) ll.findViewById(R.id.et_captial);
            maxButton = (Button) ll.findViewById(R.id.btn_max);
            stockBorrowButton = (Button) ll.findViewById(R.id.btn_zjhq);
            needStockLayout = (LinearLayout) ll.findViewById(R.id.ll_need);
        } else {
            capitalRepayLayout = (LinearLayout) ll.findViewById(R.id.ll_zjhk);
            currencySpinner = (DropDownEditTextView) ll.findViewById(R.id.sp_bz);
            availableCapitalEdit = (EditText) ll.findViewById(R.id.et_ava_captial);
            repayMethodLayout = (LinearLayout) ll.findViewById(R.id.marginDirectEntrust_RepaymentMethodLayout);
            repayMethodSpinner = (DropDownEditTextView) ll.findViewById(R.id.marginDirectEntrust_RepaymentMethodDropDown);
            needRepayEdit = (EditText) ll.findViewById(R.id.et_need_back);
            if (AppConfig.getFlag() == 8606 && entrustMode == 0) {
                needRepayEdit.setEnabled(false);
            }
            repayAmountEdit = (EditText) ll.findViewById(R.id.et_hkje);
            allButton = (Button) ll.findViewById(R.id.btn_all);
            capitalRepayButton = (Button) ll.findViewById(R.id.btn_zjhk);
        }
    }

    /**
     * True in automatic-order mode, and also when no repay-mode spinner was set up, because
     * contractStatus then never leaves -1.
     */
    final boolean isNoContract() {
        return contractStatus == -1;
    }

    /**
     * Returns to automatic order. The status changes only if the contract button exists; in mode 1
     * the stock code field becomes editable again and takes focus so a code can be typed.
     */
    final void resetContract() {
        if (contractButton != null) {
            contractStatus = -1;
            contractButton.setVisibility(View.INVISIBLE);
        }
        if (entrustMode == 1) {
            stockCodeEdit.setFocusable(true);
            stockCodeEdit.setFocusableInTouchMode(true);
            stockCodeEdit.requestFocus();
        }
    }

    /**
     * Enters contract mode and shows the button with the current contract number, or with the
     * placeholder "选择合约编号". showConfirmDialog and adjustNameColumn compare against this exact text
     * to detect that no contract was picked yet.
     */
    final void showContractButton() {
        if (contractButton != null) {
            contractStatus = -2;
            contractButton.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(contractNo)) {
                contractButton.setText(contractNo);
            } else {
                contractButton.setText("选择合约编号");
            }
        }
        if (entrustMode == 1) {
            // In contract mode the stock code comes from the chosen contract or table row, so the
            // field is locked against focus; resetContract restores it.
            stockCodeEdit.setFocusable(false);
        }
    }

    /**
     * Mode-1 fields only; it is called whenever the typed code is not exactly six characters and
     * before a table row is loaded.
     */
    final void clearStockInfo() {
        stockCode = null;
        stockNameText.setText("股票名称");
        availableReturnEdit.setText("");
        needStockEdit.setText("");
        repayStockEdit.setText("");
    }

    // 信息确认dialog
    final void showConfirmDialog() {
        // Validates first and returns with a message, showing no dialog, when input is missing;
        // otherwise it builds a multiline summary of the order and asks for confirmation.
        StringBuilder sb = new StringBuilder();
        String title = "";
        if (this.entrustMode == 0) {
            if (this.repayAmountEdit.getText().toString().equals("")) {
                showMessage("　　还款金额必须填写。");
                return;
            } else if (this.contractStatus == -2 && this.contractButton.getText().toString().equals("选择合约编号")) {
                showMessage("　　流水号不能为空。");
                return;
            } else {
                sb.append("币        种：").append(this.currencySpinner.getCurrentItem()).append(
                        "\n可用金额：").append(this.availableCapitalEdit.getText().toString());
                // The payment-type line appears only under getGtFlag() 10, the same condition
                // under which repayMethodSpinner is populated.
                if (AppConfig.getGtFlag() == 10) {
                    sb.append("\n款        项：").append(this.repayMethodSpinner.getCurrentItem());
                }
                sb.append("\n需还款额：").append(this.needRepayEdit.getText().toString()).append(
                        "\n还款金额：").append(this.repayAmountEdit.getText().toString());
                if (this.repayModeEnabled) {
                    sb.append("\n还款方式：").append(this.repayModeSpinner.getCurrentItem());
                    if (this.contractStatus == -2) {
                        // Under flag 8613 several contracts may be selected, so the joined
                        // contractNos is shown instead of the single contractNo.
                        if (AppConfig.getFlag() == 8613) {
                            sb.append("\n合  约  号：").append(Functions.safeString(this.contractNos));
                        } else {
                            sb.append("\n合  约  号：").append(Functions.safeString(this.contractNo));
                        }
                    }
                }
                title = "您确认委托么？";
            }
        } else if (this.entrustMode == 1) {
            if (this.stockCode == null || this.repayStockEdit.getText().toString().equals("")) {
                showMessage("　　股票代码跟还券数量都必须填写。");
                return;
            } else if (this.contractStatus == -2 && this.contractButton.getText().toString().equals("选择合约编号")) {
                showMessage("　　流水号不能为空。");
                return;
            } else {
                // Both branches build the same stock lines; this one adds the return mode and, in
                // contract mode, the contract number.
                if (this.repayModeEnabled) {
                    sb.append("股东账号：").append(this.shareholderNo).append("\n证券代码：").append(
                            this.stockCode).append("\n证券名称：").append(this.stockNameText.getText().toString()).append(
                            "\n最大可还：").append(this.availableReturnEdit.getText().toString());
                    // Visibility 0 is View.VISIBLE; the needed-quantity line is left out when the
                    // layout was hidden, as under flag 8661.
                    if (this.needStockLayout.getVisibility() == 0) {
                        sb.append("\n需还券量：").append(this.needStockEdit.getText().toString());
                    }
                    sb.append("\n还券数量：").append(this.repayStockEdit.getText().toString()).append(
                            "\n还券方式：").append(this.repayModeSpinner.getCurrentItem());
                    if (this.contractStatus == -2) {
                        sb.append("\n合  约  号：").append(Functions.safeString(this.contractNo));
                    }
                } else {
                    sb.append("股东账号：").append(this.shareholderNo).append("\n证券代码：").append(
                            this.stockCode).append("\n证券名称：").append(this.stockNameText.getText().toString()).append(
                            "\n最大可还：").append(this.availableReturnEdit.getText().toString());
                    if (this.needStockLayout.getVisibility() == 0) {
                        sb.append("\n需还券量：").append(this.needStockEdit.getText().toString());
                    }
                    sb.append("\n还券数量：").append(this.repayStockEdit.getText().toString());
                }
                title = "您确认委托么？";
            }
        }
        // Confirm calls submitEntrust on this fragment; cancel does nothing, so the form keeps its
        // values.
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.setTitle(title);
        dialog.setContentText(sb.toString());
        dialog.setConfirmButton(getString(R.string.confirm), new ConfirmEntrustListener(this));
        dialog.setCancelButton(getString(R.string.cancel), new CancelEntrustListener(this));
        dialog.showIn(getActivity());
    }

    /**
     * 提交委托请求
     */
    final void submitEntrust() {
        // Builds a function-12026 packet for the current mode and sends it. It returns silently
        // when not logged in, or in mode 1 when the account, market or stock is missing.
        String noOffer;
        if (!TradeUtils.isLoggedIn()) {
            return;
        }
        // Empty unless a real contract is shown on the button; it is sent as field 1221 in both
        // modes.
        noOffer = adjustNameColumn();// 取“流水号”字段
        TradePacket request = null;
        switch (this.entrustMode) {// 还款 ，还券模式
            case 0:
                // Cash mode sends the typed amount in 1041, the currency position in 1028 and 1026
                // set to 5; the account and stock fields start blank and are filled only under
                // getGtFlag() 20.
                request = TradeUtils
                        .createPacket("12026")
                        .put("1019", "")
                        .put("1021", "")
                        .put("1003", "")
                        .put("1036", "")
                        .put("1041", this.repayAmountEdit.getText().toString())
                        .put("1040", "")
                        .put("1028", this.currencySpinner.getSelectedItemPosition())
                        .put("1221", noOffer).put("1026", 5);

                // The contract list is sent only in contract mode, as a single number or a comma
                // list depending on how the contract was chosen.
                if (this.contractStatus == -2) {
                    request.put("1990", this.contractNos == null ? "" : this.contractNos);// 合约号
                }
                // Maps the dropdown position to the type value the same way queryRepayType does,
                // so the submitted type matches the amount that was queried. Example: "还款利息" at
                // position 1 sends 1558 as 2.
                if (AppConfig.getGtFlag() == 10) {
                    int value = 0;
                    switch (this.repayMethodSpinner.getSelectedItemPosition()) {
                        case 0:
                            value = 0;
                            break;
                        case 1:
                            value = 2;
                            break;
                        case 2:
                            value = 1;
                            break;
                    }
                    request.put("1558", value);
                } else if (AppConfig.getGtFlag() == 20) {
                    // Uses the first account row whose market and account are both non-null; if
                    // none qualifies, 1019 and 1021 stay blank.
                    for (int i = 0; TradeUtils.accounts.length > i; i++) {
                        if (TradeUtils.accounts[i][0] != null && TradeUtils.accounts[i][1] != null) {
                            request.put("1019", TradeUtils.accounts[i][1]).put("1021", TradeUtils.accounts[i][0]);
                            break;
                        }
                    }
                    request.put("1558", 0);
                } else {
                    request.put("1558", 0);
                }
                break;
            case 1:// 直接还券
                // Securities return sends 1026 as "6", the quantity in 1040 and an amount of "0"
                // in 1041, together with the account, market and stock chosen earlier.
                if (this.shareholderNo != null && this.marketCode != null && this.stockCode != null) {
                    request = TradeUtils.createPacket("12026").put("1026", "6").put("1019", this.shareholderNo).put(
                            "1021", this.marketCode).put("1036", this.stockCode).put("1041", "0").put(
                            "1040",this.repayStockEdit.getText().toString()).put("1558", 0).put("1221", noOffer);
                    break;
                } else {
                    return;
                }
            default:
                return;
        }
        // The request is stored in submitRequest before sending so handleResponse can recognise
        // its reply; registering the listener first routes that reply to this fragment.
        CryptoPacket requestPacket = new CryptoPacket(request.toBytes());
        submitRequest = new TradeRequest(new CryptoPacket[] {requestPacket});
        registRequestListener(submitRequest);
        sendRequest(submitRequest, true);
    }

    /**
     * 创建下拉菜单并注册监听
     */
    private void setupSpinners() {
        // Cash mode shows the repayment block and a fixed currency list; under getGtFlag() 10 it
        // also fills the payment-type list and immediately queries the total owed.
        if (this.entrustMode == 0) {
            this.capitalRepayLayout.setVisibility(View.VISIBLE);
            List<String> bzList = new ArrayList<String>();
            bzList.addAll(Arrays.asList(currencyItems));
            this.currencySpinner.setEditable(false);
            this.currencySpinner.setDataList((ArrayList<String>) bzList, 0, true);
            if (AppConfig.getGtFlag() == 10) {
                List<String> repayTypeList = new ArrayList<String>();
                repayTypeList.addAll(Arrays.asList(repayTypeItems));
                this.repayMethodLayout.setVisibility(View.VISIBLE);
                // Under flag 8613 the payment-type row is hidden but still populated, so its
                // position 0 is still used for the initial query and for submit.
                if (AppConfig.getFlag() == 8613) {
                    this.repayMethodLayout.setVisibility(View.GONE);
                }
                this.repayMethodSpinner.setDataList((ArrayList<String>) repayTypeList, 0, true);
                this.repayMethodSpinner.setOnItemChangeListener(new RepayMethodChangeListener(this));
                queryRepayType(0);// 查询可用还款余额
            }
        } else if (1 == this.entrustMode) {
            this.capitalBorrowLayout.setVisibility(View.VISIBLE);
            // Flag 8661 hides the needed-quantity row; showConfirmDialog checks this visibility
            // before listing that value.
            if (AppConfig.getFlag() == 8661) {
                this.needStockLayout.setVisibility(View.GONE);
            }
            this.accountSpinner.setEditable(false);
            ArrayList<String> accountSpinnerList = new ArrayList<String>();
            // Entries read "market name + space + account", in the same order as
            // TradeUtils.accounts, so AccountChangeListener can index the array by dropdown
            // position and handleResponse can match by account substring.
            if (TradeUtils.accounts != null) {
                for (int i = 0; i < TradeUtils.accounts.length; i++) {
                    accountSpinnerList.add(TradeUtils.getMarketName(TradeUtils.accounts[i][0])
                            + " " + TradeUtils.accounts[i][1]);
                }
            }
            this.accountSpinner.setDataList((ArrayList<String>) accountSpinnerList, 0, true);
        }

        // The contract row is hidden unless setupRepayModeSpinner runs. Example: mode 0 with
        // getGtFlag() 10 and flag 8661 takes the second branch, skips setup inside it, and never
        // reaches the flag-8623 list, so the row stays hidden.
        this.contractLayout.setVisibility(View.GONE);
        if (this.entrustMode == 1 && AppConfig.getGtFlag() == 30) {
            setupRepayModeSpinner();
        } else if (this.entrustMode == 0 && (AppConfig.getGtFlag() == 30 || AppConfig.getGtFlag() == 10)) {
            if (AppConfig.getFlag() != 8661) {
                setupRepayModeSpinner();
            }
        } else if (AppConfig.getFlag() == 8623 || AppConfig.getFlag() == 8624
                || AppConfig.getFlag() == 8646 || AppConfig.getFlag() == 8626) {
            setupRepayModeSpinner();
        }
    }

    /**
     * 注册监听
     */
    private void setupListeners() {
        // Cash mode wires the "all" and submit buttons; stock mode wires the code watcher, account
        // dropdown, "max" button and submit button.
        if (this.entrustMode == 0) {
            this.allButton.setOnClickListener(new AllButtonClickListener(this));
            this.capitalRepayButton.setOnClickListener(new CapitalRepayClickListener(this));
        } else if (1 == this.entrustMode) {
            this.stockCodeEdit.addTextChangedListener(new StockCodeTextWatcher(this));
            this.accountSpinner.setOnItemChangeListener(new AccountChangeListener(this));
            this.maxButton.setOnClickListener(new MaxButtonClickListener(this));
            this.stockBorrowButton.setOnClickListener(new StockRepayClickListener(this));
        }
    }

    /**
     * 还款方式下拉菜单
     */
    private void setupRepayModeSpinner() {
        // Shows the repay-mode row, fills it with the list for the current mode, and wires the
        // contract button; this is the only place that creates contractButton.
        this.repayModeEnabled = true;
        this.repayModeShown = true;
        this.contractLayout.setVisibility(View.VISIBLE);
        this.repayModeSpinner = (DropDownEditTextView) this.contractLayout.findViewById(
                R.id.spinner1);
        String[] items;
        if (this.entrustMode == 0) {
            items = repayOrderItems;
            if (AppConfig.getFlag() == 8613) {
                items = repayByItems;
            }
        } else {
            items = stockRepayOrderItems;
        }
        ArrayList<String> sellTypeList = new ArrayList<String>();
        for (int i = 0; i < items.length; i++) {
            sellTypeList.add(items[i]);
        }
        this.repayModeSpinner.setOnItemChangeListener(new RepayModeChangeListener(this));
        this.repayModeSpinner.setDataList((ArrayList<String>) sellTypeList, 0, true);
        this.repayModeSpinner.setEditable(false);
        this.contractButton = (Button) this.contractLayout.findViewById(R.id.button1);
        contractButton.setOnClickListener(new ContractButtonClickListener(this));
        // On first setup contractStatus is still -1, so item 0 (automatic order) is selected; a
        // status of -2 re-selects the contract item.
        switch (this.contractStatus) {
            case -2:
                this.repayModeSpinner.setSelection(1, false);
                break;
            case -1:
                this.repayModeSpinner.setSelection(0, false);// 切换还款方式
                break;
        }
    }

    /**
     * 根据当前模式重置表单：直接还款或直接还券。
     */
    final void resetForm() {
        // Only modes 0 and 1 clear anything; other values leave the form untouched.
        switch (this.entrustMode) {
            case 0:
                resetCapitalForm();// 直接还款
                break;
            case 1:
                resetStockForm();// 直接还券
                break;
        }
    }

    /**
     * Clears the amounts and the chosen contract but keeps contractStatus, so the user stays in
     * the same repay mode; the button goes back to the placeholder only in contract mode.
     */
    private void resetCapitalForm() {
        repayAmountEdit.setText("");
        contractNo = "";// 合约
        serialNo = "";// 流水
        needRepay = "";// 需还
        totalRepayment = null;// 还款总额
        interestRepayment = null;// 还款利息
        principalRepayment = null;// 还款本金
        needRepayEdit.setText("");// 需还
        if (contractButton != null && isContractSelected()) {
            contractButton.setText("选择合约编号");
        }
    }

    /**
     * Clearing the stock code text triggers StockCodeTextWatcher, which with length 0 also clears
     * the remaining stock fields and stockCode.
     */
    private void resetStockForm() {
        stockNameText.setText("");
        repayStockEdit.setText("");// 还券
        availableReturnEdit.setText("");// 可还
        needStockEdit.setText("");// 需还
        stockCodeEdit.setText("");
        if (contractButton != null && isContractSelected()) {
            contractButton.setText("选择合约编号");
        }
        contractNo = "";// 合约
        serialNo = "";// 流水
        needRepay = "";// 需还
    }

    /**
     * 是否选择了合约编号
     * @return true 表示处于指定合约模式
     */
    private boolean isContractSelected() {
        // The exact opposite of isNoContract, since contractStatus only takes the values -1 and
        // -2.
        return this.contractStatus == -2;
    }

    /**
     * 根据所选的还款方法，填充需还款项。
     * @param selectItem 选择的还款方式角标值
     */
    private void fillRepayAmount(int selectItem) {
        // Position 0 shows the total, 1 the interest and 2 the principal, each taken from the
        // contract screen's result; a null value shows empty, and any other position leaves the
        // field unchanged.
        switch (selectItem) {
            case 0:
                needRepayEdit.setText(totalRepayment == null ? "" : totalRepayment);
                break;
            case 1:
                needRepayEdit.setText(interestRepayment == null ? "" : interestRepayment);
                break;
            case 2:
                needRepayEdit.setText(principalRepayment == null ? "" : principalRepayment);
                break;
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
        loadColumnSet();// 获取可用余额
        if (1 == this.entrustMode) {// 还劵
            requestPage(true);
        }
    }

    /**
     * 当所选的还款方式为合约编号还款时，清除合约信息。
     */
    @Override
    public void onPause() {
        // Forgets a chosen contract when the fragment pauses, so the user must pick again; the
        // status stays -2 and the needed field is emptied.
        super.onPause();
        if (isContractSelected()) {
            this.contractNo = "";// 合约
            this.serialNo = "";// 流水
            this.needRepay = "";// 需还
            this.contractButton.setText("选择合约编号");
            if (1 == this.entrustMode) {
                needStockEdit.setText(this.needRepay);// 填充需还劵
            } else {
                needRepayEdit.setText(this.needRepay);// 填充需还款
            }
        }
    }

    /* 格式化表格的字体颜色
     */
    @Override
    public int getCellColor(TradePacket zhrequest, int col) {
        // Colours a table cell by the row's field 1026: "0" gives red, any other value the app's
        // blue colour, and a missing value black.
        String price = zhrequest.getString(col, "1026");
        if (price == null) {
            return Color.BLACK;
        }
        return price.equals("0") ? Color.RED : getResources().getColor(R.color.bule_color);
    }
    
    /**
     * 为请求设置默认字段。
     */
    @Override
    public TradePacket wrapRequest(TradePacket request) {
        // Default query fields for the base table request: blank account and stock, with 1026 set
        // to "0".
        request.put("1019", "").put("1036", "").put("1026", "0");
        return request;
    }

    /**
     * 初始化还款、还券界面。
     */
    @Override
    public void initViews() {
        // The inflated layout is bound before the spinners and listeners are set up, because both
        // use the bound widgets.
        LinearLayout ll = (LinearLayout) inflater.inflate(R.layout.margin_entrust2_fragment, null);
        setContentView(ll);
        bindViews(ll);
        setupSpinners();
        setupListeners();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only result code 1, sent back by the contract query screen, is handled; the request code
        // is not checked.
        super.onActivityResult(requestCode, resultCode, intent);
        switch (resultCode) {
            case 1:
                if (intent != null && intent.getExtras() != null) {
                    Bundle extras = intent.getExtras();
                    this.totalRepayment = extras.getString("total_repayment");
                    this.principalRepayment = extras.getString("principal_repayment");
                    this.interestRepayment = extras.getString("interest_repayment");
                    this.contractNo = extras.getString("alsocontractnum_repayment");
                    this.serialNo = extras.getString("alsoserialnum_repayment");
                    this.needRepay = extras.getString("aslsosssineed_repayment");
                    this.stockCode = extras.getString("code_repayment");
                    // All three amounts equal to "-1" marks a multi-contract result, whose amount
                    // is summed from the static contractList instead.
                    if (this.totalRepayment.equals("-1")
                            && this.principalRepayment.equals("-1")
                            && this.interestRepayment.equals("-1")) {
                        // Column index of the amount to sum; each row's amount is read from
                        // data[index + 1] and its contract number from data[13].
                        int index = extras.getInt("field_payindex");
                        try {
                            if (contractList != null && contractList.size() != 0) {
                                String text = "合约号：";
                                String total = "0";
                                this.contractNos = "";
                                this.contractButton.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
                                this.contractButton.setSingleLine(true);
                                int i = 0;
                                while (i < contractList.size()) {
                                    // Builds the label and the list in step. Example: contracts A1
                                    // and A2 give the label "合约号：A1,A2" and contractNos "A1,A2",
                                    // with no trailing comma after the last one.
                                    text = text + contractList.get(i).data[13];
                                    QueryTable queryTable = contractList.get(i);
                                    // Keeps a running decimal sum rounded to two places. Example:
                                    // amounts "100.5" and "20" go from "0" to "100.50" and then to
                                    // "120.50".
                                    total = Functions.addDecimal(total,
                                            queryTable.data[index + 1]).setScale(2, 4).toString();
                                    this.contractNos = this.contractNos + queryTable.data[13];
                                    if (i != contractList.size() - 1) {
                                        this.contractNos = this.contractNos + ",";
                                        text = text + ",";
                                    }
                                    i++;
                                }
                                this.contractButton.setText(text);// 显示合约编号
                                if (!total.equals("0")) {
                                    this.repayAmount = total;
                                } else {
                                    this.repayAmount = "";
                                }
                                this.needRepayEdit.setText(this.repayAmount);
                                // The needed field is locked after a multi-selection so it keeps
                                // the summed amount; repayAmountEdit starts with the same value.
                                this.needRepayEdit.setEnabled(false);
                                this.repayAmountEdit.setText(this.repayAmount);
                                break;
                            } else {
                                break;
                            }
                        } catch (Exception e) {
                            break;
                        }
                    } else {
                        // In tradeType 10, the needed amount follows the repay-type spinner, using
                        // the amounts returned from the contract screen. A single contract replaces
                        // any earlier multi-selection as the contract list sent in 1990.
                        this.contractNos = this.contractNo;
                        if (isContractSelected() && AppConfig.getGtFlag() == 10) {
                            fillRepayAmount(this.repayMethodSpinner.getSelectedItemPosition());// 根据选择的还款类型填充需还款
                        }
                        break;
                    }
                }
                break;
        }
    }

    /**
     * 利用TableBaseFragment获取当前表格时，如果是还款，则表格不显示。
     */
    @Override
    public void onTableCreated(TableLayoutGroup tableLayout) {
        // The table is shown only in securities-return mode; cash mode hides it.
        if (this.entrustMode == 0) {
            tableLayout.setVisibility(View.GONE);
        } else if (1 == this.entrustMode) {
            tableLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void fillRow(QueryTable rowView, int position, String[] itemNames, String[] itemValues) {
        // Loads a table row into the form when the position lies inside the data model. In mode 1
        // it copies the row's stock code and, in contract mode, also its contract (1911), serial
        // (1221) and needed quantity (1463).
        if (position >= 0
                && position < this.tableLayout.getDataModel().size()) {
            if (this.stockCode != null) {
                clearStockInfo();
                // Outside contract mode the needed field shows "--" until the stock lookup fills
                // it again.
                if (!isContractSelected()) {
                    this.needStockEdit.setText("--");
                }
            }
            if (1 == this.entrustMode) {
                Hashtable<String, String> row = getRowData(position);
                String stockCode = Functions.safeString(row.get("1036"));
                if (isContractSelected()) {
                    this.contractNo = Functions.safeString(row.get("1911"));
                    this.serialNo = Functions.safeString(row.get("1221"));
                    switch (this.contractStatus) {
                        case -2:
                            this.needRepay = Functions.safeString(row.get("1463"));
                            break;
                    }
                    this.contractButton.setText("合约号:" + this.contractNo);
                    this.needStockEdit.setText(this.needRepay);
                }
                // Setting this text fires StockCodeTextWatcher, and a six-character code starts
                // the stock lookup through setupTable.
                this.stockCodeEdit.setText(stockCode);
            }
        }
    }

    /**
     * 显示Fragment时的处理。
     * 如果是还款Fragment，查询可用金额。
     * 如果是还券Fragment，查询可还券数据。
     */
    @Override
    public void show() {
        // Runs only once the root view exists. Cash mode reloads the available amount and, in
        // automatic order under getGtFlag() 10, re-queries the needed amount for the current
        // payment type.
        super.show();
        if (this.rootView != null) {
            if (this.entrustMode == 0) {
                loadColumnSet();
                if (isNoContract() && AppConfig.getGtFlag() == 10) {
                    queryRepayType(this.repayMethodSpinner.getSelectedItemPosition());// 根据选择的模式,查询可还款数据
                }
            } else if (1 == this.entrustMode) {
                requestPage(true);
            }
        }
    }

    /**
     * 组件置空。
     */
    public void bindContainers() {
        // Cash mode clears the shown amounts and the stored contract amounts. Stock mode clears
        // only the code text, and the watcher then clears the other stock fields.
        if (this.rootView != null) {
            if (this.entrustMode == 0) {
                this.availableCapitalEdit.setText("");// 可用金额
                this.needRepayEdit.setText("");// 需还款额
                this.repayAmountEdit.setText("");// 还款金额
                this.totalRepayment = null;
                this.interestRepayment = null;
                this.principalRepayment = null;
            } else if (this.entrustMode == 1) {
                this.stockCodeEdit.setText("");
            }
        }
    }

    /**
     * 根据证券代码查询股东账号与证券名称
     */
    public void setupTable() {
        // Sends a function-11102 lookup for the current stock code; the reply supplies the market,
        // account and stock name in handleResponse.
        if (TradeUtils.isLoggedIn() && this.stockCode != null) {
            TradePacket request = TradeUtils.createPacket("11102").put("1003", "0").put("1036", this.stockCode);
            CryptoPacket requestPacket = new CryptoPacket(request.toBytes());
            this.repayableQueryRequest = new TradeRequest(new CryptoPacket[] {requestPacket});
            registRequestListener(this.repayableQueryRequest);
            sendRequest(this.repayableQueryRequest, true);
        }
    }

    /** 表格页建好时取数据：可用金额（还券时还有可还券数）。 */
    @Override
    public void requestData() {
        // Delegates to loadColumnSet, which fetches the available amount, and in mode 1 the
        // returnable quantity once a stock is known.
        loadColumnSet();
    }

    /**
     * 构造查询可用金额的请求，通过发送此请求显示“可用金额”。
     */
    public void loadColumnSet() {
        // Function 12124 query. Cash mode sends blank account fields with 1026 as "5"; stock mode
        // needs stock, account and market and sends 1026 as "6", otherwise it sends nothing.
        if (TradeUtils.isLoggedIn()) {
            TradePacket request = null;
            switch (this.entrustMode) {
                case 0:
                    request = TradeUtils.createPacket("12124").put("1019", "").put("1021", "").put("1036", "").put(
                            "1041", "0").put("1026", "5");
                    break;
                case 1:
                    if (this.stockCode != null && this.shareholderNo != null
                            && this.marketCode != null) {
                        request = TradeUtils.createPacket("12124").put("1019", this.shareholderNo).put("1021",
                                this.marketCode).put("1036", this.stockCode).put("1041", "0").put("1026",
                                "6");
                        break;
                    } else {
                        return;
                    }
                default:
                    return;
            }
            CryptoPacket requestPacket = new CryptoPacket(request.toBytes());
            this.stockInfoRequest = new TradeRequest(new CryptoPacket[] {requestPacket});
            registRequestListener(this.stockInfoRequest);
            sendRequest(this.stockInfoRequest, true);
        }
    }

    /**
     * 提交委托请求前，处理“流水号”相关信息。
     * 未选择合约时，流水号为空。
     * @return 返回流水号，或空
     */
    public String adjustNameColumn() {
        // Example: a button showing "合约号:A1" returns serialNo, while a missing button or the
        // placeholder text returns an empty string.
        return (this.contractButton == null || this.contractButton.getText().toString().equals("选择合约编号")) ? ""
                : this.serialNo;
    }

    /**
     * 构造、发送根据选择的还款类型，查询可用还款余额请求。
     * @param queryType 还款类型
     */
    public void queryRepayType(int queryType) {
        // Same 12124 query as cash-mode loadColumnSet plus field 1558. Position 0 sends "0", 1
        // sends "2" and 2 sends "1"; any other position sends no 1558. The reply's 1568 value
        // becomes the needed amount.
        if (TradeUtils.isLoggedIn()) {
            TradePacket request = TradeUtils.createPacket("12124").put("1019", "").put("1021", "").put("1036", "").put("1041", "0").put("1026", "5");
            switch (queryType) {
                case 0:// 还款总额
                    request.put("1558", "0");
                    break;
                case 1:// 还款利息
                    request.put("1558", "2");
                    break;
                case 2:// 还款本金
                    request.put("1558", "1");
                    break;
            }
            CryptoPacket requestPacket = new CryptoPacket(request.toBytes());
            this.repayTypeRequest = new TradeRequest(new CryptoPacket[] {requestPacket});
            registRequestListener(this.repayTypeRequest);
            sendRequest(this.repayTypeRequest, true);
        }
    }

    /**
     * 处理返回的消息。 处理发送可用金额后，可用金额和需还款项、需还券。
     * 处理提交还款、还券后消息。 处理按证券代码查询后，股东账号与证券名称。
     * 给股东账号下拉菜单选中对应数据。 处理根据还款类型查询可还款项时，需还款项刷新消息。
     * @param request 请求包
     * @param response 响应
     */
    @Override
    public void handleResponse(NetRequest request, NetResponse response) {
        // The base class handles the response first; nothing is parsed here unless checkConnected
        // accepts the packet for this activity.
        super.handleResponse(request, response);
        if (response != null) {
            TradeResponse2 tradeResponse = (TradeResponse2) response;
            CryptoPacket requestPacket = tradeResponse.getPacket();
            if (CryptoPacket.checkConnected(requestPacket, getActivity())) {
                // On failure shows the server message as a short centred toast (duration 0 is
                // Toast.LENGTH_SHORT). On success takes the market from 1021 and picks an account
                // of that market.
                if (request == this.repayableQueryRequest) {
                    TradePacket tradeRequest = TradePacket.parse(requestPacket.getPayload());
                    if (!tradeRequest.isSuccess()) {
                        Toast msg = Toast.makeText(getActivity(), tradeRequest.getMessage(), 0);
                        msg.setGravity(Gravity.CENTER, 0, 0);
                        msg.show();
                    } else if (tradeRequest.getRowCount() != 0) {
                        this.marketCode = tradeRequest.getString(0, "1021");
                        if (TradeUtils.accounts != null) {
                            // Scans accounts from last to first. A matching row flagged "1" wins
                            // at once; otherwise the lowest-index match is kept. Example: rows 0
                            // and 2 match, unflagged, so row 0 is chosen; if row 2 is flagged, row
                            // 2 is chosen.
                            for (int i = TradeUtils.accounts.length - 1; i >= 0; i--) {
                                if (TradeUtils.accounts[i][0].equals(this.marketCode)) {
                                    String warrant = TradeUtils.accounts[i][2];// 担保 标记
                                    if (warrant != null && warrant.equals("1")) {
                                        this.shareholderNo = TradeUtils.accounts[i][1];
                                        break;
                                    } else {
                                        this.shareholderNo = TradeUtils.accounts[i][1];
                                    }
                                }
                            }
                        }
                        // The account spinner is moved to the entry containing shareholderNo.
                        // Matching is by substring, because entries read "market name + space +
                        // account". A null shareholderNo (no account of the market chosen yet)
                        // leaves the spinner as it is.
                        final ArrayList dataList = this.accountSpinner.getDataList();
                        for (int i = 0; this.shareholderNo != null && i < dataList.size(); i++) {
                            if (((String) dataList.get(i)).contains(this.shareholderNo)) {
                                this.accountSpinner.setDataList(this.accountSpinner.getDataList(), i, true);
                                break;
                            }
                        }
                        // Shows the name from field 1037, then queries the returnable amounts now
                        // that stock, account and market are all set.
                        this.stockNameText.setText(tradeRequest.getString(0, "1037"));
                        loadColumnSet();
                        return;
                    } else {
                        return;
                    }
                } else if (request == this.stockInfoRequest) {
                    TradePacket tradeRequest = TradePacket.parse(requestPacket.getPayload());
                    if (!tradeRequest.isSuccess()) {
                        showMessage(tradeRequest.getMessage());
                    } else {
                        // Field 1462 is the available amount and 1568 the needed one. The needed
                        // value is overwritten only outside contract mode, and in cash mode not
                        // under getGtFlag() 10, where queryRepayType fills it.
                        String availableMoney = tradeRequest.getString(0, "1462");// 可用金额
                        String available = tradeRequest.getString(0, "1568");
                        switch (this.entrustMode) {
                            case 0:
                                this.availableCapitalEdit.setText(availableMoney == null ? ""
                                        : availableMoney);
                                if (!isContractSelected() && AppConfig.getGtFlag() != 10) {
                                    this.needRepayEdit.setText(available == null ? "" : available);
                                }
                                break;
                            case 1:
                                this.availableReturnEdit.setText(availableMoney == null ? ""
                                        : availableMoney);
                                if (!isContractSelected()) {
                                    this.needStockEdit.setText(available == null ? "" : available);
                                }
                                break;
                        }
                    }
                } else if (request == this.repayTypeRequest) {
                    // Only a successful reply updates the needed amount, using field 1568, or
                    // empty when it is missing.
                    TradePacket tradeRequest = TradePacket.parse(requestPacket.getPayload());
                    if (tradeRequest.isSuccess()) {
                        String total = tradeRequest.getString(0, "1568") == null ? "" : tradeRequest.getString(0,
                                "1568");// 总额
                        this.needRepayEdit.setText(total);
                    }
                } else if (request == this.submitRequest) {
                    // Refreshes data before checking success, so balances reload even after a
                    // rejected order; under getGtFlag() 10 in contract mode nothing is re-queried,
                    // so the contract's amount stays shown.
                    TradePacket tradeRequest = TradePacket.parse(requestPacket.getPayload());
                    if (this.entrustMode == 0) {
                        if (AppConfig.getGtFlag() == 10) {
                            if (isNoContract()) {
                                queryRepayType(this.repayMethodSpinner.getSelectedItemPosition());
                                // 刷新还款请求
                            }
                        } else {
                            // 获取可用还款金额
                            loadColumnSet();
                        }
                    } else {
                        // 查询可还劵
                        requestPage(true);
                    }
                    if (tradeRequest.isSuccess()) {
                        // The value of field 1042 is appended to the success message.
                        String noOffer = tradeRequest.getString(0, "1042");
                        if (this.entrustMode == 0) {
                            showMessage("　　委托请求提交成功。" + noOffer);
                            return;
                        } else {
                            showMessage("　　委托请求提交成功。合同号为：" + noOffer);
                            return;
                        }
                    }
                    // Reached only on failure, and shows the server's message.
                    showMessage(tradeRequest.getMessage());
                }
            }
        }
    }

    /**
     * 刷新时，显示“合约编号、需还、股票代码”。
     */
    @Override
    public void refresh() {
        // After the base refresh, restores the chosen contract label, the needed value and, in
        // mode 1 contract mode, the stock code. Cash mode under getGtFlag() 10 is skipped because
        // its needed value comes from the payment-type logic.
        super.refresh();
        if (this.contractButton != null && !TextUtils.isEmpty(this.contractNo)) {
            this.contractButton.setText("合约号:" + this.contractNo);
        }
        if (!TextUtils.isEmpty(this.needRepay)) {
            if (1 == this.entrustMode) {
                this.needStockEdit.setText(this.needRepay);
            } else if (AppConfig.getGtFlag() != 10) {
                this.needRepayEdit.setText(this.needRepay);
            }
        }
        if (this.stockCode != null && !this.stockCode.equals("") && 1 == this.entrustMode
                && isContractSelected()) {
            this.stockCodeEdit.setText(this.stockCode);
        }
    }

    /** 确认委托：提交还款或还券。 */
    static class ConfirmEntrustListener implements ConfirmDialog.ConfirmListener {
        private final MarginDirectEntrust fragment;

        ConfirmEntrustListener(MarginDirectEntrust fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onListener() {
            fragment.submitEntrust();
        }
    }

    /** 取消委托：关掉对话框，表单不变。 */
    static class CancelEntrustListener implements ConfirmDialog.ConfirmListener {
        CancelEntrustListener(MarginDirectEntrust fragment) {
        }

        @Override
        public void onListener() {
        }
    }

    /** 款项（还款总额 / 还款利息）：自动顺序时向服务器查需还款额，指定合约时用合约返回的金额。 */
    static class RepayMethodChangeListener implements DropDownEditTextView.OnItemChangeListener {
        private final MarginDirectEntrust fragment;

        RepayMethodChangeListener(MarginDirectEntrust fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onItemChange(String item, int position) {
            // Automatic order asks the server for the chosen type; contract mode reuses the
            // amounts the contract screen returned.
            if (fragment.isNoContract()) {
                fragment.queryRepayType(position);
            } else {
                fragment.fillRepayAmount(position);
            }
        }
    }

    /** 全部：还款金额取需还款额。 */
    static class AllButtonClickListener implements View.OnClickListener {
        private final MarginDirectEntrust fragment;

        AllButtonClickListener(MarginDirectEntrust fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            // An empty needed amount leaves the repayment field as it is.
            if (fragment.needRepayEdit.getText().length() > 0) {
                fragment.repayAmountEdit.setText(fragment.needRepayEdit.getText().toString());
            }
        }
    }

    /** 直接还款按钮。 */
    static class CapitalRepayClickListener implements View.OnClickListener {
        private final MarginDirectEntrust fragment;

        CapitalRepayClickListener(MarginDirectEntrust fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            fragment.showConfirmDialog();
        }
    }

    /** 证券代码：输满六位查股东账号和证券名称，否则清掉证券信息。 */
    static class StockCodeTextWatcher implements TextWatcher {
        private final MarginDirectEntrust fragment;

        StockCodeTextWatcher(MarginDirectEntrust fragment) {
            this.fragment = fragment;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Only exactly six characters start the lookup. Example: "12345" clears the stock
            // info, and "123456" stores the code and sends the query.
            if (s.length() == 6) {
                fragment.stockCode = s.toString();
                fragment.setupTable();
            } else {
                fragment.clearStockInfo();
            }
        }
    }

    /** 股东账号：下拉的第 position 项即 TradeUtils.accounts 的第 position 行。 */
    static class AccountChangeListener implements DropDownEditTextView.OnItemChangeListener {
        private final MarginDirectEntrust fragment;

        AccountChangeListener(MarginDirectEntrust fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onItemChange(String item, int position) {
            // The position is bounds-checked against the accounts array, which this dropdown
            // mirrors row for row.
            if (item != null && TradeUtils.accounts != null && position < TradeUtils.accounts.length) {
                fragment.marketCode = TradeUtils.accounts[position][0];
                fragment.shareholderNo = TradeUtils.accounts[position][1];
            }
        }
    }

    /** 最大：还券数量取最大可还。 */
    static class MaxButtonClickListener implements View.OnClickListener {
        private final MarginDirectEntrust fragment;

        MaxButtonClickListener(MarginDirectEntrust fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            // An empty maximum leaves the quantity field as it is.
            if (fragment.availableReturnEdit.getText().length() > 0) {
                fragment.repayStockEdit.setText(fragment.availableReturnEdit.getText().toString());
            }
        }
    }

    /** 直接还券按钮。 */
    static class StockRepayClickListener implements View.OnClickListener {
        private final MarginDirectEntrust fragment;

        StockRepayClickListener(MarginDirectEntrust fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            fragment.showConfirmDialog();
        }
    }

    /** 还款（还券）方式：第 0 项自动顺序，第 1 项指定合约。 */
    static class RepayModeChangeListener implements DropDownEditTextView.OnItemChangeListener {
        private final MarginDirectEntrust fragment;

        RepayModeChangeListener(MarginDirectEntrust fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onItemChange(String item, int position) {
            // Any position other than 1 returns to automatic order.
            if (position == 1) {
                fragment.showContractButton();
            } else {
                fragment.resetContract();
            }
        }
    }

    /** 选择合约编号：打开欠款（还款）或欠券（还券）查询，选中的合约在 onActivityResult 里以结果 1 带回。 */
    static class ContractButtonClickListener implements View.OnClickListener {
        private final MarginDirectEntrust fragment;

        ContractButtonClickListener(MarginDirectEntrust fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            Bundle bundle = new Bundle();
            // The query screen gets the id 12368 in cash mode or 12370 in stock mode, plus a
            // title; it is started with request code 0 and answers with result code 1.
            bundle.putInt("id_Mark", fragment.entrustMode == 0 ? 12368 : 12370);
            bundle.putInt("mark_type", 1);
            bundle.putString("name_Mark", fragment.entrustMode == 0 ? "欠款查询" : "欠券查询");
            bundle.putInt("hk_type", 0);
            Intent intent = new Intent(fragment.getActivity(), MarginQueryActivity.class);
            intent.putExtras(bundle);
            fragment.startActivityForResult(intent, 0);
        }
    }
}
