/*
 * Drives a margin-account screen that sends either a cash repayment entrust (entrustType 0) or a
 * security-return entrust (entrustType 1), chosen once from the "type" argument. The lifecycle
 * runs readArguments, then onSetupViews (findViews, setListeners, initViewsByType), then
 * onSetupData. Trade packets go out for stock lookup (11102), amount queries (12124) and the
 * entrust itself (12026), and handleResponse routes each reply by matching it against the request
 * field that sent it. A row on the method spinner switches between auto mode (contractMode -1) and
 * contract mode (-2), where a contract picked in MarginQueryActivity comes back through
 * onActivityResult. Much of the visible layout and packet content is switched on AppConfig flag
 * values.
 */
package com.android.dazhihui.ui.delegate.screen.margin;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.ui.delegate.model.screen.TableListScreen;
import com.android.dazhihui.ui.model.DialogModel;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.DropDownEditTextView;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

/**
 * 融资融券——直接还款 / 直接还券委托
 */
@SuppressLint("ValidFragment")
public class MarginRepayEntrustFragment extends TableListScreen {

    /**
     * Read in onActivityResult when the query screen returns with back index 0; the contract
     * button resets it to null before opening that screen, so an old selection is not reused.
     */
    public static List<TableLayoutGroup.TableRow2> selectedContracts;// 指定合约界面选中的行

    /**
     * Rows behind selectedContracts; onActivityResult sums fields 1830, 1921 and 1463 (or 1611)
     * and joins the contract and serial numbers from these tables.
     */
    public static List<Hashtable<String, String>> selectedContractData;// 指定合约界面选中的合约数据

    /**
     * Feeds the currency spinner; the spinner position, not the text, is what sendEntrust puts in
     * field 1028.
     */
    public static String[] currencyNames = { "\u4eba\u6c11\u5e01" };// 币种

    /**
     * Category list used in auto mode, and for flag 8662 restored by selectAutoMode.
     */
    public static final String[] repayCategoryNames = { "\u8fd8\u6b3e\u603b\u989d", "\u8fd8\u6b3e\u5229\u606f" };// 还款项目

    /**
     * Category list swapped in by selectContractMode for flag 8662; fillNeedAmount maps position 0
     * to the interest amount and 1 to the principal amount.
     */
    public static final String[] contractRepayCategoryNames = { "\u8fd8\u6b3e\u5229\u606f", "\u8fd8\u6b3e\u672c\u91d1" };// 指定合约时的还款项目

    /**
     * Default method list for cash repayment: position 0 is auto mode and position 1 is contract
     * mode in the spinner listener.
     */
    public static final String[] repayModeNames = { "\u81ea\u52a8\u987a\u5e8f\u8fd8\u6b3e", "\u6307\u5b9a\u5408\u7ea6\u8fd8\u6b3e" };// 还款方式

    /**
     * Replaces repayModeNames for flag 8613 in cash mode; positions keep the same auto/contract
     * meaning.
     */
    public static final String[] repayByNames = { "\u6309\u91d1\u989d\u8fd8\u6b3e", "\u6309\u7b14\u8fd8\u6b3e" };// 按金额还款，按笔还款

    /**
     * Method list used in security-return mode, with the same position meaning.
     */
    public static final String[] returnModeNames = { "\u81ea\u52a8\u987a\u5e8f\u8fd8\u5238", "\u6307\u5b9a\u5408\u7ea6\u8fd8\u5238" };// 还券方式

    private EditText codeEdit;// 证券代码
    private TextView stockNameText;// 证券名称
    private EditText maxReturnEdit;// 最大可还
    private EditText needReturnEdit;// 需还券量
    private EditText returnCountEdit;// 还券数量
    private Button maxButton;
    private Button returnButton;
    private LinearLayout needLayout;
    /**
     * From the "special_flag" argument; when true, most outgoing packets get field 6207 set to
     * "2", and it is forwarded to the query screen.
     */
    private boolean specialFlag;// 特殊标志
    /**
     * Set by the code watcher only once six characters are typed, or from a returned contract;
     * null means no stock is loaded, which blocks requestMaxAmount and confirmEntrust in return
     * mode.
     */
    private String stockCode;// 证券代码
    private String shareholderAccount;// 股东账户
    /**
     * Filled from the stock lookup reply or the account spinner; required for return-mode packets.
     */
    private String marketCode; // 市场代码
    private TextView categoryText;
    /**
     * Read from field 6207 of a clicked table row; only flag 8650 sends it, with "2" as the
     * fallback when it is empty.
     */
    private String specialFlagCode;// 特殊标志
    /**
     * These three amounts come from the contract screen (back index 1) or from summing selected
     * contracts (back index 0); fillNeedAmount picks one per category, and they are nulled
     * whenever inputs are cleared.
     */
    private String totalRepayAmount; // 还款总额
    private String principalRepayAmount; // 还款本金
    private String interestRepayAmount;// 还款利息
    /**
     * Set by initRepayMethod so that the first method-change event only applies the mode and skips
     * the clearing and requests that later changes trigger.
     */
    private boolean skipNextItemChange;// 跳过下一个还款方式切换事件
    /**
     * The four request fields hold the last request of each kind; handleResponse compares by
     * identity, so a reply to an older request of the same kind no longer matches and is ignored.
     */
    private TradeRequest stockInfoRequest;
    private TradeRequest repayAmountRequest;
    private TradeRequest maxAmountRequest;
    private TradeRequest submitRequest;
    private LinearLayout alsoTypeLayout; // 还款方式层
    private DropDownEditTextView repayMethodSpinner; // 还款方式
    /**
     * Assigned only in initRepayMethod, so it stays null when the method row is never set up; this
     * is why several methods null-check it and why contractMode can only become -2 when it exists.
     */
    private Button contractButton; // 合约
    private String contractNo;// 合约编号
    /**
     * Returned by getSerialNumber and sent as field 1221 only while the contract button shows
     * something other than its reset text.
     */
    private String serialNo;// 流水号
    /**
     * Need amount copied from a returned contract or a clicked row; onResume writes it into the
     * need field.
     */
    private String assignedNeedAmount;// 指定合约的需还数量
    private LinearLayout repayLayout; // 资金还款层
    private DropDownEditTextView currencySpinner;// 币种
    private EditText availableAmountEdit; // 可用金额
    private LinearLayout repayCategoryLayout; // 还款项目层
    private DropDownEditTextView repayCategorySpinner; // 还款项目
    private EditText needRepayEdit; // 需还款额
    private EditText repayAmountEdit; // 还款金额
    private Button allButton;
    private Button repayButton;
    private LinearLayout returnLayout; // 还券层
    private DropDownEditTextView accountSpinner;// 股东账户
    /**
     * Starts at -1; initRepayMethod selects spinner row 0 for -1 and row 1 for -2, and only
     * selectContractMode/selectAutoMode change it.
     */
    private int contractMode = -1;// -1 自动顺序，-2 指定合约
    /**
     * Summed need amount of the selected contracts, copied into both the need and repay fields;
     * emptied when the contract button is pressed in cash mode.
     */
    private String repayAmountCache = "";// 所选合约的还款合计
    private int entrustType = 0;// 0 还款，1 还券
    /**
     * Built in onActivityResult as e.g. "A1,B2" from two contracts, with no trailing comma;
     * sendEntrust sends it in field 1990 in contract mode.
     */
    private String selectedContractNos = "";// 所选合约编号，逗号分隔
    private String selectedSerialNos = "";// 所选合约流水号，逗号分隔
    /**
     * True once initRepayMethod has run; confirmEntrust only lists the method and contract rows
     * when it is set.
     */
    private boolean repayMethodShown = false;// 是否显示了还款方式

    /**
     * Called from the method spinner listener for position 1. Does nothing to the mode when the
     * contract button was never created. In return mode it makes the code field non-focusable,
     * because the stock code then comes from the chosen contract or row rather than from typing.
     */
    private void selectContractMode() {
        Button contractButton = this.contractButton;
        if (contractButton != null) {
            contractMode = -2;
            contractButton.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(contractNo)) {
                this.contractButton.setText(contractNo);
            } else {
                this.contractButton.setText("\u9009\u62e9\u5408\u7ea6\u7f16\u53f7");
            }
            // For flag 8662 the category spinner switches to the contract category list and
            // becomes choosable; selectAutoMode reverts both.
            if (AppConfig.getFlag() == 8662) {
                setCategoryItems(contractRepayCategoryNames);
                repayCategorySpinner.setCanDropDown(true);
            }
        }
        // Outside the null check, so it runs even when no contract button exists.
        if (entrustType == 1) {
            codeEdit.setFocusable(false);
        }
    }

    /**
     * Counterpart of selectContractMode for spinner position 0. Hides the contract button but
     * keeps its space (INVISIBLE), and in return mode gives the code field focus back so a code
     * can be typed.
     */
    private void selectAutoMode() {
        Button contractButton = this.contractButton;
        if (contractButton != null) {
            contractMode = -1;
            contractButton.setVisibility(View.INVISIBLE);
            if (AppConfig.getFlag() == 8662) {
                setCategoryItems(repayCategoryNames);
                repayCategorySpinner.setCanDropDown(false);
            }
        }
        if (entrustType == 1) {
            codeEdit.setFocusable(true);
            codeEdit.setFocusableInTouchMode(true);
            codeEdit.requestFocus();
        }
    }

    /**
     * Dispatches on entrustType: 0 clears the repay inputs, 1 clears the return inputs, and any
     * other value clears nothing.
     */
    private void clearByType() {
        int type = entrustType;
        if (type != 0) {
            if (type == 1) {
                clearReturnInput();
            }
        } else {
            clearRepayInput();
        }
    }

    /**
     * Resets the loaded stock while leaving the typed code alone; called when the code is not six
     * characters long and before a clicked row loads another stock.
     */
    private void clearStockInfo() {
        stockCode = null;
        stockNameText.setText("\u80a1\u7968\u540d\u79f0");
        maxReturnEdit.setText("");
        needReturnEdit.setText("");
        returnCountEdit.setText("");
    }

    /**
     * Clears the per-contract state and typed amount for cash mode but leaves the available
     * amount, which only requestMaxAmount and clearInput replace.
     */
    private void clearRepayInput() {
        repayAmountEdit.setText("");
        contractNo = "";
        serialNo = "";
        assignedNeedAmount = "";
        totalRepayAmount = null;
        interestRepayAmount = null;
        principalRepayAmount = null;
        needRepayEdit.setText("");
        // The button text is reset only in contract mode, because getSerialNumber and
        // confirmEntrust treat that reset text as "no contract chosen".
        if (contractButton != null && isContractMode()) {
            contractButton.setText("\u9009\u62e9\u5408\u7ea6\u7f16\u53f7");
        }
    }

    /**
     * Clearing codeEdit also fires the code watcher, whose non-six-length branch runs
     * clearStockInfo and sets stockCode to null.
     */
    private void clearReturnInput() {
        stockNameText.setText("");
        returnCountEdit.setText("");
        maxReturnEdit.setText("");
        needReturnEdit.setText("");
        codeEdit.setText("");
        if (contractButton != null && isContractMode()) {
            contractButton.setText("\u9009\u62e9\u5408\u7ea6\u7f16\u53f7");
        }
        contractNo = "";
        serialNo = "";
        assignedNeedAmount = "";
    }

    /**
     * Builds the method row, which is shown only when initViewsByType decides it applies. It picks
     * the option list from the mode and flag, wires the spinner and the contract button, and then
     * selects the row that matches contractMode. It sets skipNextItemChange before filling the
     * spinner so that the first change event just applies the mode.
     */
    private void initRepayMethod() {
        repayMethodShown = true;
        skipNextItemChange = true;
        alsoTypeLayout.setVisibility(View.VISIBLE);
        repayMethodSpinner = (DropDownEditTextView) alsoTypeLayout.findViewById(R.id.spinner1);
        String[] modeNames = repayModeNames;
        if (entrustType == 0) {
            if (AppConfig.getFlag() == 8613) {
                modeNames = repayByNames;
            }
        } else {
            modeNames = returnModeNames;
        }
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < modeNames.length; i++) {
            list.add(modeNames[i]);
        }
        // The mode is applied before the skip check, so even a skipped event switches between auto
        // and contract mode.
        repayMethodSpinner.setOnItemChangeListener(new DropDownEditTextView.OnItemChangeListener() {
            @Override
            public void onItemChange(String item, int position) {
                if (position != 0) {
                    if (position == 1) {
                        MarginRepayEntrustFragment.this.selectContractMode();
                    }
                } else {
                    MarginRepayEntrustFragment.this.selectAutoMode();
                }
                if (MarginRepayEntrustFragment.this.skipNextItemChange) {
                    MarginRepayEntrustFragment.this.skipNextItemChange = false;
                    return;
                }
                // A real user change drops any chosen contract and typed amounts; back in auto
                // mode, cash mode then re-queries the available amount and, for the listed flags,
                // the need amount of the current category.
                MarginRepayEntrustFragment.this.clearByType();
                if (MarginRepayEntrustFragment.this.entrustType == 0) {
                    MarginRepayEntrustFragment.this.needRepayEdit.setText("");
                    if (position == 0) {
                        MarginRepayEntrustFragment.this.requestMaxAmount();
                        if (AppConfig.getGtFlag() == 10 || AppConfig.getFlag() == 8662
                                || AppConfig.getFlag() == 8626) {
                            MarginRepayEntrustFragment fragment = MarginRepayEntrustFragment.this;
                            fragment.requestRepayAmount(fragment.repayCategorySpinner.getSelectedItemPosition());
                        }
                    }
                }
            }
        });
        repayMethodSpinner.setDataList(list, 0, true);
        repayMethodSpinner.setEditable(false);
        contractButton = (Button) alsoTypeLayout.findViewById(R.id.button1);
        // Opens the contract or debt query screen with requestCode 0; the result is handled in
        // onActivityResult. Cash mode uses mark id 12368 (12892 for flag 8626), and return mode
        // uses 12370.
        contractButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                if (MarginRepayEntrustFragment.this.entrustType == 0) {
                    MarginRepayEntrustFragment.this.repayAmountCache = "";
                    MarginRepayEntrustFragment.selectedContracts = null;
                    int markId = 12368;
                    String markName;
                    if (AppConfig.getFlag() == 8626) {
                        markId = 12892;
                        markName = "\u672a\u6307\u5b9a\u507f\u8fd8\u8d1f\u503a\u8ba2\u5355\u660e\u7ec6";
                    } else {
                        markName = "\u6b20\u6b3e\u67e5\u8be2";
                    }
                    bundle.putInt("id_Mark", markId);
                    bundle.putInt("mark_type", 1);
                    bundle.putString("name_Mark", markName);
                    bundle.putInt("hk_type", 0);
                } else {
                    bundle.putInt("id_Mark", 12370);
                    bundle.putInt("mark_type", 1);
                    bundle.putString("name_Mark", "\u6b20\u5238\u67e5\u8be2");
                    bundle.putInt("hk_type", 0);
                }
                bundle.putBoolean("special_flag", MarginRepayEntrustFragment.this.specialFlag);
                Intent intent = new Intent(MarginRepayEntrustFragment.this.getActivity(), MarginQueryActivity.class);
                intent.putExtras(bundle);
                MarginRepayEntrustFragment.this.startActivityForResult(intent, 0);
            }
        });
        int mode = this.contractMode;
        if (mode != -2) {
            if (mode == -1) {
                repayMethodSpinner.setSelection(0, false);
            }
        } else {
            repayMethodSpinner.setSelection(1, false);
        }
    }

    /**
     * Shows and fills the layout that matches entrustType, then decides whether the method row is
     * shown. For cash mode with gt flag 10 or flag 8662/8626 it also shows the category row and
     * immediately queries the need amount for category 0.
     */
    private void initViewsByType() {
        int type = entrustType;
        if (type == 0) {
            repayLayout.setVisibility(View.VISIBLE);
            ArrayList<String> list = new ArrayList<>();
            list.addAll(Arrays.asList(currencyNames));
            currencySpinner.setEditable(false);
            currencySpinner.setDataList(list, 0, true);
            if (AppConfig.getGtFlag() == 10 || AppConfig.getFlag() == 8662 || AppConfig.getFlag() == 8626) {
                ArrayList<String> categoryList = new ArrayList<>();
                categoryList.addAll(Arrays.asList(repayCategoryNames));
                repayCategoryLayout.setVisibility(View.VISIBLE);
                if (AppConfig.getFlag() == 8626) {
                    categoryText.setText("\u8fd8\u6b3e\u7c7b\u522b");
                }
                // These flags hide the category row again right after it is shown; the spinner is
                // still filled and still drives requests.
                if (AppConfig.getFlag() == 8613 || AppConfig.getFlag() == 8621 || AppConfig.getFlag() == 8602) {
                    repayCategoryLayout.setVisibility(View.GONE);
                }
                repayCategorySpinner.setDataList(categoryList, 0, true);
                if (AppConfig.getFlag() == 8662) {
                    setCategoryItems(repayCategoryNames);
                    repayCategorySpinner.setCanDropDown(false);
                    repayCategorySpinner.setEditable(false);
                }
                // Auto mode asks the server for the category's need amount, while contract mode
                // fills it locally from the returned contract amounts.
                repayCategorySpinner.setOnItemChangeListener(new DropDownEditTextView.OnItemChangeListener() {
                    @Override
                    public void onItemChange(String item, int position) {
                        if (MarginRepayEntrustFragment.this.isAutoMode()) {
                            MarginRepayEntrustFragment.this.requestRepayAmount(position);
                        } else {
                            MarginRepayEntrustFragment.this.fillNeedAmount(position);
                        }
                    }
                });
                requestRepayAmount(0);
            }
        } else if (1 == type) {
            returnLayout.setVisibility(View.VISIBLE);
            if (AppConfig.getFlag() == 8661) {
                needLayout.setVisibility(View.GONE);
            }
            accountSpinner.setEditable(false);
            ArrayList<String> list = new ArrayList<>();
            // Each entry is the market name, a space and the account; handleResponse picks an
            // entry by a substring match on the account, and the account listener indexes
            // TradeUtils.accounts by position, so this order must match the array.
            if (TradeUtils.accounts != null) {
                for (int i = 0; i < TradeUtils.accounts.length; i++) {
                    list.add(TradeUtils.getMarketName(TradeUtils.accounts[i][0]) + " "
                            + TradeUtils.accounts[i][1]);
                }
            }
            accountSpinner.setDataList(list, 0, true);
        }
        // The method row is hidden by default. Flags 8602 and 8654 never show it. Otherwise it is
        // shown for return mode with gt flag 30, for cash mode with gt flag 30 or 10, for any mode
        // under flags 8623, 8624, 8627, 8646, 8650, 8653, 8660 and 8612, and otherwise only for
        // cash mode under flags 8626, 8635 and 8662.
        alsoTypeLayout.setVisibility(View.GONE);
        if (AppConfig.getFlag() != 8602 && AppConfig.getFlag() != 8654) {
            if (entrustType == 1 && AppConfig.getGtFlag() == 30) {
                initRepayMethod();
            } else if (entrustType == 0 && (AppConfig.getGtFlag() == 30 || AppConfig.getGtFlag() == 10)) {
                initRepayMethod();
            } else if (AppConfig.getFlag() != 8623 && AppConfig.getFlag() != 8624 && AppConfig.getFlag() != 8627
                    && AppConfig.getFlag() != 8646 && AppConfig.getFlag() != 8650
                    && AppConfig.getFlag() != 8653 && AppConfig.getFlag() != 8660 && AppConfig.getFlag() != 8612) {
                if ((AppConfig.getFlag() == 8626 || AppConfig.getFlag() == 8635 || AppConfig.getFlag() == 8662)
                        && entrustType == 0) {
                    initRepayMethod();
                }
            } else {
                initRepayMethod();
            }
        }
    }

    private boolean isContractMode() {
        return contractMode == -2;
    }

    private boolean isAutoMode() {
        return contractMode == -1;
    }

    /**
     * Validates the inputs for the current mode, builds a summary table and shows a confirm
     * dialog; a validation failure shows a toast and returns without a dialog.
     */
    private void confirmEntrust() {
        DialogModel model = DialogModel.create();
        int type = entrustType;
        String title = "\u60a8\u786e\u8ba4\u59d4\u6258\u4e48\uff1f";
        if (type == 0) {
            if (repayAmountEdit.getText().toString().equals("")) {
                showToast("\u3000\u3000\u8fd8\u6b3e\u91d1\u989d\u5fc5\u987b\u586b\u5199\u3002");
                return;
            }
            // Contract mode with the button still at its reset text means no contract has been
            // chosen, so the entrust is refused.
            if (contractMode == -2 && contractButton.getText().toString().equals("\u9009\u62e9\u5408\u7ea6\u7f16\u53f7")) {
                showToast("\u3000\u3000\u6d41\u6c34\u53f7\u4e0d\u80fd\u4e3a\u7a7a\u3002");
                return;
            }
            // Flag 8639 only: for example repay "150" against need "100" opens a warning whose
            // confirm clears the repay amount. A non-numeric value such as an empty need field
            // throws NumberFormatException, which is caught, so the check is skipped and the
            // summary still opens.
            if (AppConfig.getFlag() == 8639) {
                try {
                    if (Double.valueOf(repayAmountEdit.getText().toString()) > Double.valueOf(needRepayEdit.getText().toString())) {
                        ConfirmDialog dialog = new ConfirmDialog();
                        dialog.setTitle(getResources().getString(R.string.warn));
                        dialog.setContentText("\u8fd8\u6b3e\u91d1\u989d\u8d85\u8fc7\u4e86\u9700\u8fd8\u6b3e\u989d,\u8bf7\u91cd\u65b0\u8f93\u5165\uff01");
                        dialog.setConfirmButton(getResources().getString(R.string.confirm), () -> {
                            repayAmountEdit.setText("");
                            dialog.dismiss();
                        });
                        dialog.showIn(getActivity());
                        return;
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            model.add("\u5e01        \u79cd:", currencySpinner.getCurrentItem());
            model.add("\u53ef\u7528\u91d1\u989d:", availableAmountEdit.getText().toString());
            // For gt flag 10 or flag 8662 the category row is listed under one label, flag 8626
            // lists it under another, and other flags omit it.
            if (AppConfig.getGtFlag() != 10 && AppConfig.getFlag() != 8662) {
                if (AppConfig.getFlag() == 8626) {
                    model.add("\u8fd8\u6b3e\u7c7b\u522b\uff1a", repayCategorySpinner.getCurrentItem());
                }
            } else {
                model.add("\u6b3e        \u9879:", repayCategorySpinner.getCurrentItem());
            }
            model.add("\u9700\u8fd8\u6b3e\u989d:", needRepayEdit.getText().toString());
            model.add("\u8fd8\u6b3e\u91d1\u989d:", repayAmountEdit.getText().toString());
            if (repayMethodShown) {
                model.add("\u8fd8\u6b3e\u65b9\u5f0f:", repayMethodSpinner.getCurrentItem());
                if (contractMode == -2) {
                    // Flags 8613 and 8626 show the joined multi-contract numbers; the others show
                    // the single contractNo.
                    if (AppConfig.getFlag() != 8613 && AppConfig.getFlag() != 8626) {
                        model.add("\u5408  \u7ea6  \u53f7:", contractNo);
                    } else {
                        model.add("\u5408  \u7ea6  \u53f7:", selectedContractNos);
                    }
                }
            }
        } else if (type == 1) {
            if (stockCode == null || returnCountEdit.getText().toString().equals("")) {
                showToast("\u3000\u3000\u80a1\u7968\u4ee3\u7801\u8ddf\u8fd8\u5238\u6570\u91cf\u90fd\u5fc5\u987b\u586b\u5199\u3002");
                return;
            }
            if (contractMode == -2 && contractButton.getText().toString().equals("\u9009\u62e9\u5408\u7ea6\u7f16\u53f7")) {
                showToast("\u3000\u3000\u6d41\u6c34\u53f7\u4e0d\u80fd\u4e3a\u7a7a\u3002");
                return;
            }
            if (repayMethodShown) {
                model.add("\u80a1\u4e1c\u8d26\u53f7:", shareholderAccount);
                model.add("\u8bc1\u5238\u4ee3\u7801:", stockCode);
                model.add("\u8bc1\u5238\u540d\u79f0:", stockNameText.getText().toString());
                model.add("\u6700\u5927\u53ef\u8fd8:", maxReturnEdit.getText().toString());
                if (needLayout.getVisibility() == View.VISIBLE) {
                    model.add("\u9700\u8fd8\u5238\u91cf:", needReturnEdit.getText().toString());
                }
                model.add("\u8fd8\u5238\u6570\u91cf:", returnCountEdit.getText().toString());
                model.add("\u8fd8\u5238\u65b9\u5f0f:", repayMethodSpinner.getCurrentItem());
                if (contractMode == -2) {
                    model.add("\u5408  \u7ea6  \u53f7:", contractNo);
                }
            } else {
                model.add("\u80a1\u4e1c\u8d26\u53f7:", shareholderAccount);
                model.add("\u8bc1\u5238\u4ee3\u7801:", stockCode);
                model.add("\u8bc1\u5238\u540d\u79f0:", stockNameText.getText().toString());
                model.add("\u6700\u5927\u53ef\u8fd8:", maxReturnEdit.getText().toString());
                if (needLayout.getVisibility() == View.VISIBLE) {
                    model.add("\u9700\u8fd8\u5238\u91cf:", needReturnEdit.getText().toString());
                }
                model.add("\u8fd8\u5238\u6570\u91cf:", returnCountEdit.getText().toString());
            }
        } else {
            title = "";
        }
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.setTitle(title);
        dialog.setListData(model.getTableList());
        // sendEntrust runs before clearByType because it reads the field values that the clear
        // then empties; clearing happens as soon as the request is sent, not when the reply
        // arrives.
        dialog.setConfirmButton(getString(R.string.confirm), new ConfirmDialog.ConfirmListener() {
            @Override
            public void onListener() {
                MarginRepayEntrustFragment.this.sendEntrust();
                MarginRepayEntrustFragment.this.clearByType();
            }
        });
        dialog.setCancelButton(getString(R.string.cancel), null);
        dialog.showIn(getActivity());
    }

    /**
     * Wires only the widgets that findViews bound for the current entrustType, so it must run
     * after findViews.
     */
    private void setListeners() {
        int type = entrustType;
        if (type == 0) {
            allButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Copies the need amount into the repay amount, but only when there is one, so
                    // an empty need field leaves a typed amount alone.
                    if (MarginRepayEntrustFragment.this.needRepayEdit.getText().toString().length() > 0) {
                        MarginRepayEntrustFragment.this.repayAmountEdit.setText(MarginRepayEntrustFragment.this.needRepayEdit.getText().toString());
                    }
                }
            });
            repayButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MarginRepayEntrustFragment.this.confirmEntrust();
                }
            });
        } else if (1 == type) {
            codeEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable editable) {
                    // Only a six-character code triggers the lookup; any other length, including a
                    // partial edit, drops the loaded stock.
                    if (editable.length() == 6) {
                        MarginRepayEntrustFragment.this.stockCode = editable.toString();
                        MarginRepayEntrustFragment.this.requestStockInfo();
                    } else {
                        MarginRepayEntrustFragment.this.clearStockInfo();
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }
            });
            accountSpinner.setOnItemChangeListener(new DropDownEditTextView.OnItemChangeListener() {
                @Override
                public void onItemChange(String item, int position) {
                    if (item == null) {
                        return;
                    }
                    // Position is used to index TradeUtils.accounts directly, which relies on the
                    // spinner list having been built from that array in order.
                    MarginRepayEntrustFragment.this.marketCode = TradeUtils.accounts[position][0];
                    MarginRepayEntrustFragment.this.shareholderAccount = TradeUtils.accounts[position][1];
                }
            });
            // Copies the maximum returnable quantity into the return count when it is non-empty.
            maxButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (MarginRepayEntrustFragment.this.maxReturnEdit.getText().toString().length() > 0) {
                        MarginRepayEntrustFragment.this.returnCountEdit.setText(MarginRepayEntrustFragment.this.maxReturnEdit.getText().toString());
                    }
                }
            });
            returnButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MarginRepayEntrustFragment.this.confirmEntrust();
                }
            });
        }
    }

    // 发送还款 / 还券委托
    private void sendEntrust() {
        // Builds and sends the 12026 entrust packet. Return mode fills account, market, code and
        // count, and silently sends nothing if account, market or stock code is missing. Cash mode
        // sends the amount with blank account fields and then adds contract and repay-item fields
        // depending on mode and flags. Nothing is sent when not logged in.
        if (!TradeUtils.isLoggedIn()) {
            return;
        }
        String serial = Functions.nonNull(getSerialNumber());
        int type = entrustType;
        TradePacket packet;
        if (type != 0) {
            if (type != 1) {
                return;
            }
            if (shareholderAccount == null || marketCode == null || stockCode == null) {
                return;
            }
            packet = TradeUtils.createPacket("12026");
            // The 1026 value "6" (return) or 5 (cash) is the same one requestMaxAmount uses for
            // the matching mode.
            packet.set("1026", "6");
            packet.set("1019", shareholderAccount);
            packet.set("1021", marketCode);
            packet.set("1036", stockCode);
            packet.set("1041", "0");
            packet.set("1040", returnCountEdit.getText().toString());
            packet.setInt("1558", 0);
            packet.set("1221", serial);
            if (specialFlag) {
                packet.set("6207", "2");
            }
            // Flag 8650 always sets 6207, overriding the specialFlag value with the clicked row's
            // code or "2".
            if (AppConfig.getFlag() == 8650) {
                if (!TextUtils.isEmpty(specialFlagCode)) {
                    packet.set("6207", specialFlagCode);
                } else {
                    packet.set("6207", "2");
                }
            }
        } else {
            packet = TradeUtils.createPacket("12026");
            String empty = "";
            packet.set("1019", "");
            packet.set("1021", "");
            packet.set("1003", "");
            packet.set("1036", "");
            packet.set("1041", repayAmountEdit.getText().toString());
            packet.set("1040", "");
            packet.setInt("1028", currencySpinner.getSelectedItemPosition());
            packet.set("1221", serial);
            packet.setInt("1026", 5);
            if (specialFlag) {
                packet.set("6207", "2");
            }
            if (contractMode == -2) {
                if (AppConfig.getFlag() == 8626) {
                    // Flag 8626: several serials such as "s1,s2" go into 1990 as "s1,s2," with
                    // 1221 blanked; a single serial, or none (split of "" gives length 1),
                    // replaces 1221 directly.
                    if (selectedSerialNos.split(",").length > 1) {
                        packet.set("1990", selectedSerialNos + ",");
                        packet.set("1221", "");
                    } else {
                        packet.set("1221", selectedSerialNos);
                    }
                } else {
                    String contractNos = selectedContractNos;
                    packet.set("1990", contractNos != null ? contractNos : empty);
                }
            }
            int tradeMode = AppConfig.getGtFlag();
            int repayItem = 2;
            // Sets repay item 1558. With gt flag 20, 1558 is 0 and 1019/1021 come from the first
            // account whose market and account are both non-null. Flag 8662 maps category 0 to 0
            // in auto mode and 2 in contract mode, 1 to 1 and others to 0. Other flags send 0.
            if (tradeMode != 10 && AppConfig.getFlag() != 8626) {
                if (AppConfig.getGtFlag() == 20) {
                    for (int i = 0; TradeUtils.accounts.length > i; i++) {
                        String[][] accounts = TradeUtils.accounts;
                        if (accounts[i][0] != null && accounts[i][1] != null) {
                            packet.set("1019", accounts[i][1]);
                            packet.set("1021", TradeUtils.accounts[i][0]);
                            break;
                        }
                    }
                    packet.setInt("1558", 0);
                } else if (AppConfig.getFlag() == 8662) {
                    int selectedItemPosition = repayCategorySpinner.getSelectedItemPosition();
                    if (selectedItemPosition != 0) {
                        if (selectedItemPosition == 1) {
                            repayItem = 1;
                        } else {
                            repayItem = 0;
                        }
                    } else if (isAutoMode()) {
                        repayItem = 0;
                    }
                    packet.setInt("1558", repayItem);
                } else {
                    packet.setInt("1558", 0);
                }
            } else {
                // Gt flag 10 or flag 8626: category 0 sends 0, 1 keeps the default 2, 2 sends 1,
                // and any other position sends 0; this matches the mapping in requestRepayAmount.
                int selectedItemPosition = repayCategorySpinner.getSelectedItemPosition();
                if (selectedItemPosition != 0) {
                    if (selectedItemPosition != 1) {
                        if (selectedItemPosition == 2) {
                            repayItem = 1;
                        } else {
                            repayItem = 0;
                        }
                    }
                } else {
                    repayItem = 0;
                }
                packet.setInt("1558", repayItem);
            }
        }
        CryptoPacket[] datas = { new CryptoPacket(packet.toBytes()) };
        registRequestListener(submitRequest = new TradeRequest(datas));
        sendRequest(submitRequest, true);
    }

    // 指定合约时按还款项目填入需还款额
    private void fillNeedAmount(int position) {
        // Copies the contract amount for the chosen category into the need field and then into the
        // repay field, with the cursor at the end. Flag 8662 maps 0 to interest and 1 to
        // principal; others map 0 to total, 1 to interest and 2 to principal. Positions outside
        // these leave the need field unchanged but still copy it. Null amounts become empty text.
        int brokerId = AppConfig.getFlag();
        String empty = "";
        if (brokerId == 8662) {
            if (position != 0) {
                if (position == 1) {
                    String amount = principalRepayAmount;
                    needRepayEdit.setText(amount != null ? amount : empty);
                }
            } else {
                String amount = interestRepayAmount;
                needRepayEdit.setText(amount != null ? amount : empty);
            }
            repayAmountEdit.setText(needRepayEdit.getText().toString());
            repayAmountEdit.setSelection(repayAmountEdit.getText().toString().length());
        } else {
            if (position != 0) {
                if (position != 1) {
                    if (position == 2) {
                        String amount = principalRepayAmount;
                        needRepayEdit.setText(amount != null ? amount : empty);
                    }
                } else {
                    String amount = interestRepayAmount;
                    needRepayEdit.setText(amount != null ? amount : empty);
                }
            } else {
                String amount = totalRepayAmount;
                needRepayEdit.setText(amount != null ? amount : empty);
            }
            repayAmountEdit.setText(needRepayEdit.getText().toString());
            repayAmountEdit.setSelection(repayAmountEdit.getText().toString().length());
        }
    }

    // The views and the first requests are set up in onSetupViews and onSetupData.
    @Override
    public void initColumns() {
    }

    @Override
    public void onVisible() {
    }

    @Override
    public void readArguments() {
        // entrustType defaults to 0 (cash) when "type" is absent, and it must be read here because
        // every later setup step branches on it.
        Bundle arguments = getArguments();
        if (arguments != null) {
            category = arguments.getInt("category", 0);
            entrustType = arguments.getInt("type", 0);
            specialFlag = arguments.getBoolean("special_flag", false);
        }
    }

    @Override
    public void onSetupViews() {
        // Order matters: findViews binds only the widgets for entrustType, setListeners needs them
        // bound, and initViewsByType may trigger category listeners and a request.
        LinearLayout layout = (LinearLayout) layoutInflater.inflate(R.layout.margin_entrust2_fragment, null);
        setTopView(layout);
        findViews(layout);
        setListeners();
        initViewsByType();
    }

    @Override
    public void onSetupData() {
        // In return mode the max query sends nothing yet because no stock is loaded;
        // requestData(true) loads the table shown by onTableAttached.
        requestMaxAmount();
        if (1 == entrustType) {
            requestData(true);
        }
    }

    @Override
    public void onSetup() {
        // Category 12370 is the same mark id the contract button uses for the return query.
        if (category == 12370) {
            isSpecialMode = true;
        }
    }

    /**
     * Public reset that returns early before the views exist; it also clears the available amount,
     * unlike clearRepayInput. In return mode emptying the code runs the watcher, which clears the
     * loaded stock.
     */
    public void clearInput() {
        if (rootView == null) {
            return;
        }
        int type = entrustType;
        if (type == 0) {
            availableAmountEdit.setText("");
            needRepayEdit.setText("");
            repayAmountEdit.setText("");
            totalRepayAmount = null;
            interestRepayAmount = null;
            principalRepayAmount = null;
        } else if (type == 1) {
            codeEdit.setText("");
        }
    }

    /**
     * The reset-text comparison is what decides whether a contract's serial number is sent; with
     * no contract button the result is always empty.
     */
    public String getSerialNumber() {
        Button contractButton = this.contractButton;
        if (contractButton != null && !contractButton.getText().toString().equals("\u9009\u62e9\u5408\u7ea6\u7f16\u53f7")) {
            return serialNo;
        }
        return "";
    }

    // 查询可用金额 / 最大可还数量
    public void requestMaxAmount() {
        // Queries 12124 for the available amount (cash) or the maximum returnable quantity
        // (return). Return mode needs code, account and market, so it is skipped until a stock
        // lookup or row click has filled them.
        if (!TradeUtils.isLoggedIn()) {
            return;
        }
        int type = entrustType;
        TradePacket packet;
        if (type != 0) {
            if (type != 1) {
                return;
            }
            if (stockCode == null || shareholderAccount == null || marketCode == null) {
                return;
            }
            packet = TradeUtils.createPacket("12124");
            packet.set("1019", shareholderAccount);
            packet.set("1021", marketCode);
            packet.set("1036", stockCode);
            packet.set("1041", "0");
            packet.set("1026", "6");
            if (specialFlag) {
                packet.set("6207", "2");
            }
            if (AppConfig.getFlag() == 8650) {
                if (!TextUtils.isEmpty(specialFlagCode)) {
                    packet.set("6207", specialFlagCode);
                } else {
                    packet.set("6207", "2");
                }
            }
        } else {
            packet = TradeUtils.createPacket("12124");
            packet.set("1019", "");
            packet.set("1021", "");
            packet.set("1036", "");
            packet.set("1041", "0");
            packet.set("1026", "5");
            if (specialFlag) {
                packet.set("6207", "2");
            }
        }
        CryptoPacket[] datas = { new CryptoPacket(packet.toBytes()) };
        registRequestListener(maxAmountRequest = new TradeRequest(datas));
        sendRequest(maxAmountRequest, true);
    }

    // 查询证券信息
    public void requestStockInfo() {
        // The reply sets the market, the shareholder account, the spinner selection and the stock
        // name, and then chains into requestMaxAmount.
        if (TradeUtils.isLoggedIn() && stockCode != null) {
            TradePacket packet = TradeUtils.createPacket("11102");
            packet.set("1003", "0");
            packet.set("1036", stockCode);
            CryptoPacket[] datas = { new CryptoPacket(packet.toBytes()) };
            registRequestListener(stockInfoRequest = new TradeRequest(datas));
            sendRequest(stockInfoRequest, true);
        }
    }

    @Override
    public void beforeHidden() {
        super.beforeHidden();
        if (isContractMode()) {
            contractNo = "";
            serialNo = "";
            assignedNeedAmount = "";
            contractButton.setText("\u9009\u62e9\u5408\u7ea6\u7f16\u53f7");
            if (1 == entrustType) {
                needReturnEdit.setText(assignedNeedAmount);
            } else {
                needRepayEdit.setText(assignedNeedAmount);
            }
        }
    }

    @Override
    public void handleResponse(NetRequest request, NetResponse response) {
        super.handleResponse(request, response);
        // A null reply is ignored, and checkConnected must pass before any request-specific
        // handling.
        if (response == null) {
            return;
        }
        CryptoPacket data = ((TradeResponse2) response).getTradePack();
        if (CryptoPacket.checkConnected(data, getActivity())) {
            if (request == stockInfoRequest) {
                TradePacket packet = TradePacket.parse(data.getPayload());
                if (!packet.isOk()) {
                    return;
                }
                if (packet.getRowCount() == 0) {
                    return;
                }
                // Searches accounts from the last index down for the reply's market. An account
                // whose third entry is "1" wins at once; otherwise the lowest-index match wins,
                // because each earlier match overwrites. Example: rows 0 and 2 both on the market,
                // neither marked "1" gives row 0's account, while row 2 marked "1" gives row 2's
                // account.
                String market = marketCode = packet.getString(0, "1021");
                String[][] accounts = TradeUtils.accounts;
                boolean found;
                if (accounts != null) {
                    found = false;
                    for (int i = accounts.length - 1; i >= 0; i--) {
                        if (TradeUtils.accounts[i][0].equals(marketCode)) {
                            // 优先取主账户
                            String mainFlag = TradeUtils.accounts[i][2];
                            if (mainFlag != null && mainFlag.equals("1")) {
                                shareholderAccount = TradeUtils.accounts[i][1];
                                found = true;
                                break;
                            }
                            shareholderAccount = TradeUtils.accounts[i][1];
                            found = true;
                        }
                    }
                } else {
                    found = false;
                }
                // Selects the first spinner entry whose text contains the chosen account, relying
                // on the "market account" entry format.
                ArrayList<String> dataList = this.accountSpinner.getDataList();
                for (int i = 0; i < dataList.size(); i++) {
                    if (dataList.get(i).contains(shareholderAccount)) {
                        accountSpinner.setDataList(accountSpinner.getDataList(), i, true);
                        break;
                    }
                }
                // When no account matched and the market is "22", it repeats the search on market
                // "3", and the spinner entry must then also contain market "3"'s name.
                if (!found && "22".equals(market)) {
                    String[][] accounts1 = TradeUtils.accounts;
                    if (accounts1 != null) {
                        for (int i = accounts1.length - 1; i >= 0; i--) {
                            if ("3".equals(TradeUtils.accounts[i][0])) {
                                String mainFlag = TradeUtils.accounts[i][2];
                                if (mainFlag != null && mainFlag.equals("1")) {
                                    shareholderAccount = TradeUtils.accounts[i][1];
                                    break;
                                }
                                shareholderAccount = TradeUtils.accounts[i][1];
                            }
                        }
                    }
                    ArrayList<String> dataList1 = this.accountSpinner.getDataList();
                    for (int i = 0; i < dataList1.size(); i++) {
                        if (dataList1.get(i).contains(shareholderAccount)
                                && dataList1.get(i).contains(TradeUtils.getMarketName("3"))) {
                            accountSpinner.setDataList(accountSpinner.getDataList(), i, true);
                            break;
                        }
                    }
                }
                stockNameText.setText(packet.getString(0, "1037"));
                requestMaxAmount();
                return;
            }
            TradeRequest maxRequest = maxAmountRequest;
            String empty = "";
            if (request == maxRequest) {
                TradePacket packet = TradePacket.parse(data.getPayload());
                if (!packet.isOk()) {
                    showMessage(packet.getMessage());
                    return;
                }
                // Field 1462 goes into the available or maximum field, and 1568 into the need
                // field. It is skipped in contract mode, where the contract supplies it, and for
                // cash under gt flag 10 or flags 8662/8626, where repayAmountRequest supplies it.
                String available = packet.getString(0, "1462");
                String need = packet.getString(0, "1568");
                int type = entrustType;
                if (type != 0) {
                    if (type == 1) {
                        maxReturnEdit.setText(available == null ? "" : available);
                        if (!isContractMode()) {
                            needReturnEdit.setText(need != null ? need : empty);
                        }
                    }
                } else {
                    availableAmountEdit.setText(available == null ? "" : available);
                    if (!isContractMode() && AppConfig.getGtFlag() != 10 && AppConfig.getFlag() != 8662
                            && AppConfig.getFlag() != 8626) {
                        needRepayEdit.setText(need != null ? need : empty);
                    }
                }
            } else if (request == repayAmountRequest) {
                TradePacket packet = TradePacket.parse(data.getPayload());
                if (!packet.isOk()) {
                    return;
                }
                String need = packet.getString(0, "1568") != null ? packet.getString(0, "1568") : empty;
                needRepayEdit.setText(need);
            } else if (request == submitRequest) {
                TradePacket packet = TradePacket.parse(data.getPayload());
                // The refresh runs whether or not the entrust succeeded: cash re-queries the
                // amounts (the need amount only in auto mode for the listed flags), and return
                // mode reloads the table.
                if (entrustType == 0) {
                    requestMaxAmount();
                    if ((AppConfig.getGtFlag() == 10 || AppConfig.getFlag() == 8662 || AppConfig.getFlag() == 8626)
                            && isAutoMode()) {
                        requestRepayAmount(repayCategorySpinner.getSelectedItemPosition());
                    }
                } else {
                    refreshData();
                }
                if (packet.isOk()) {
                    String entrustNo = packet.getString(0, "1042");
                    if (entrustType == 0) {
                        // In cash mode an empty field 1042 gets a message without a number; return
                        // mode always appends 1042.
                        if (TextUtils.isEmpty(entrustNo)) {
                            showMessage("\u3000\u3000\u59d4\u6258\u8bf7\u6c42\u63d0\u4ea4\u6210\u529f\u3002");
                        } else {
                            showMessage("\u59d4\u6258\u8bf7\u6c42\u63d0\u4ea4\u6210\u529f\u3002\u5408\u540c\u53f7\u4e3a\uff1a"
                                    + entrustNo);
                        }
                    } else {
                        showMessage("\u59d4\u6258\u8bf7\u6c42\u63d0\u4ea4\u6210\u529f\u3002\u5408\u540c\u53f7\u4e3a\uff1a" + entrustNo);
                    }
                } else {
                    showMessage(packet.getMessage());
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only resultCode 1 with extras is handled. Back index 1 carries one contract's amounts,
        // numbers and stock code. Back index 0, which is also getInt's default when the key is
        // absent, means a multi-selection read from the static lists. Any other index is ignored.
        if (resultCode == 1 && intent != null && intent.getExtras() != null) {
            Bundle extras = intent.getExtras();
            int backIndex = extras.getInt("also_assi_back_index");
            if (backIndex != 0) {
                if (backIndex == 1) {
                    totalRepayAmount = extras.getString("total_repayment");
                    principalRepayAmount = extras.getString("principal_repayment");
                    interestRepayAmount = extras.getString("interest_repayment");
                    contractNo = extras.getString("alsocontractnum_repayment");
                    serialNo = extras.getString("alsoserialnum_repayment");
                    assignedNeedAmount = extras.getString("aslsosssineed_repayment");
                    stockCode = extras.getString("code_repayment");
                    // Only these configurations fill the need amount from the category here; the
                    // others get assignedNeedAmount written in onResume.
                    if (isContractMode() && (AppConfig.getGtFlag() == 10 || AppConfig.getFlag() == 8662
                            || AppConfig.getFlag() == 8626)) {
                        fillNeedAmount(repayCategorySpinner.getSelectedItemPosition());
                    }
                }
            } else {
                // 多选合约：累计各合约的本金、利息和需还金额
                totalRepayAmount = "0";
                principalRepayAmount = "0";
                interestRepayAmount = "0";
                String totalAmount;
                try {
                    // With nothing selected it returns after the three amounts were reset to "0",
                    // leaving the fields as they were.
                    if (selectedContracts == null || selectedContracts.size() == 0) {
                        return;
                    }
                    String contractText = "\u5408\u7ea6\u53f7\uff1a";
                    selectedContractNos = "";
                    selectedSerialNos = "";
                    contractButton.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
                    contractButton.setSingleLine(true);
                    List<Hashtable<String, String>> contracts = selectedContractData;
                    totalAmount = "0";
                    for (int i = 0; i < contracts.size(); i++) {
                        String principal = Functions.nonNull(contracts.get(i).get("1830"));
                        String interest = Functions.nonNull(contracts.get(i).get("1921"));
                        if (principal.isEmpty()) {
                            principal = "0";
                        }
                        if (interest.isEmpty()) {
                            interest = "0";
                        }
                        // Each running sum is rescaled to two decimals; missing principal or
                        // interest counts as "0". The amount key is 1611 for flag 8613, and the
                        // contract number key is 1911 for flag 8626 (otherwise 1042).
                        principalRepayAmount = Functions.add(principalRepayAmount, principal).setScale(2, 4).toString();
                        interestRepayAmount = Functions.add(interestRepayAmount, interest).setScale(2, 4).toString();
                        String amountKey = AppConfig.getFlag() == 8613 ? "1611" : "1463";
                        totalAmount = Functions.add(totalAmount, Functions.nonNull(contracts.get(i).get(amountKey))).setScale(2, 4)
                                .toString();
                        if (AppConfig.getFlag() == 8626) {
                            contractText = contractText + Functions.nonNull(contracts.get(i).get("1911"));
                            selectedContractNos = selectedContractNos + Functions.nonNull(contracts.get(i).get("1911"));
                        } else {
                            contractText = contractText + Functions.nonNull(contracts.get(i).get("1042"));
                            selectedContractNos = selectedContractNos + Functions.nonNull(contracts.get(i).get("1042"));
                        }
                        selectedSerialNos = selectedSerialNos + Functions.nonNull(contracts.get(i).get("1990"));
                        if (i != contracts.size() - 1) {
                            selectedContractNos = selectedContractNos + ",";
                            selectedSerialNos = selectedSerialNos + ",";
                            contractText = contractText + ",";
                        }
                    }
                    contractButton.setText(contractText);
                } catch (Exception e) {
                    return;
                }
                totalRepayAmount = totalAmount;
                // The summed total becomes both need and repay amount. The need field is then
                // disabled and the category reset to its first entry without triggering the
                // listener flag.
                if (!totalAmount.equals("0")) {
                    repayAmountCache = totalAmount;
                } else {
                    repayAmountCache = "";
                }
                needRepayEdit.setText(repayAmountCache);
                needRepayEdit.setEnabled(false);
                repayCategorySpinner.setSelection(0, false);
                repayAmountEdit.setText(repayAmountCache);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after the contract screen returns. The button shows the contract number, and flag
        // 8621 repeats its notice on every resume while a contract is set.
        if (contractButton != null && !TextUtils.isEmpty(contractNo)) {
            contractButton.setText("\u5408\u7ea6\u53f7:" + contractNo);
            if (AppConfig.getFlag() == 8621) {
                int type = entrustType;
                if (type == 0) {
                    showMessage("\u60a8\u5df2\u9009\u62e9\u6307\u5b9a\u507f\u8fd8\u59d4\u6258\u7f16\u53f7\u4e3a" + contractNo
                            + "\u7684\u5408\u7ea6\u8fdb\u884c\u507f\u8fd8\uff0c\u5982\u60a8\u8f93\u5165\u7684\u8fd8\u6b3e\u91d1\u989d\u5927\u4e8e\u672c\u7b14\u5408\u7ea6\u7684\u9700\u8fd8\u6b3e\u989d\uff0c\u507f\u8fd8\u672c\u7b14\u5408\u7ea6\u540e\u7684\u5269\u4f59\u8fd8\u6b3e\u91d1\u989d\u5c06\u4e0d\u507f\u8fd8\u5176\u4ed6\u672a\u4e86\u7ed3\u5408\u7ea6\uff0c\u8bf7\u77e5\u6653\uff01");
                } else if (1 == type) {
                    showMessage("\u60a8\u5df2\u9009\u62e9\u6307\u5b9a\u507f\u8fd8\u59d4\u6258\u7f16\u53f7\u4e3a" + contractNo
                            + "\u7684\u5408\u7ea6\u8fdb\u884c\u507f\u8fd8\uff0c\u5982\u60a8\u8f93\u5165\u7684\u8bc1\u5238\u6570\u91cf\u5927\u4e8e\u672c\u7b14\u5408\u7ea6\u7684\u9700\u8fd8\u6570\u91cf\uff0c\u507f\u8fd8\u672c\u7b14\u5408\u7ea6\u540e\u7684\u5269\u4f59\u6570\u91cf\u5c06\u4e0d\u507f\u8fd8\u5176\u4ed6\u672a\u4e86\u7ed3\u5408\u7ea6\uff0c\u8bf7\u77e5\u6653\uff01");
                }
            }
        }
        // In return mode the contract's need quantity is shown. Cash mode skips gt flag 10 and
        // flags 8662/8626, whose need amount comes from fillNeedAmount.
        if (!TextUtils.isEmpty(assignedNeedAmount)) {
            if (1 == entrustType) {
                needReturnEdit.setText(assignedNeedAmount);
            } else if (AppConfig.getGtFlag() != 10 && AppConfig.getFlag() != 8662 && AppConfig.getFlag() != 8626) {
                needRepayEdit.setText(assignedNeedAmount);
            }
        }
        String code = stockCode;
        // Writing the returned stock code into the code field fires the watcher, which looks the
        // stock up when it is six characters long.
        if (code != null && !code.equals("") && 1 == entrustType && isContractMode()) {
            codeEdit.setText(stockCode);
        }
    }

    @Override
    public void show() {
        // Re-shown screens refresh their data: cash re-queries the available amount (and the
        // category need in auto mode for the listed flags), and return mode reloads the table. It
        // does nothing before the views are built.
        super.show();
        if (rootView == null) {
            return;
        }
        int type = entrustType;
        if (type == 0) {
            requestMaxAmount();
            if (isAutoMode() && (AppConfig.getGtFlag() == 10 || AppConfig.getFlag() == 8662 || AppConfig.getFlag() == 8626)) {
                requestRepayAmount(repayCategorySpinner.getSelectedItemPosition());
            }
        } else if (1 == type) {
            refreshData();
        }
    }

    // 按还款项目查询需还款额
    public void requestRepayAmount(int position) {
        // Queries 12124 in cash form with repay item 1558 chosen from the category: position 0
        // sends "0", 1 sends "2" and 2 sends "1", while other positions leave 1558 unset. The
        // reply's 1568 fills the need field in handleResponse.
        if (!TradeUtils.isLoggedIn()) {
            return;
        }
        TradePacket packet = TradeUtils.createPacket("12124");
        packet.set("1019", "");
        packet.set("1021", "");
        packet.set("1036", "");
        packet.set("1041", "0");
        packet.set("1026", "5");
        if (specialFlag) {
            packet.set("6207", "2");
        }
        if (AppConfig.getFlag() == 8650) {
            if (!TextUtils.isEmpty(specialFlagCode)) {
                packet.set("6207", specialFlagCode);
            } else {
                packet.set("6207", "2");
            }
        }
        if (position != 0) {
            if (position != 1) {
                if (position == 2) {
                    packet.set("1558", "1");
                }
            } else {
                packet.set("1558", "2");
            }
        } else {
            packet.set("1558", "0");
        }
        CryptoPacket[] datas = { new CryptoPacket(packet.toBytes()) };
        registRequestListener(repayAmountRequest = new TradeRequest(datas));
        sendRequest(repayAmountRequest, true);
    }

    @Override
    public TradePacket addRequestParams(TradePacket packet) {
        // Extra parameters for the inherited table query: return mode with specialFlag adds only
        // 6207 "2"; every other case blanks 1019 and 1036 and sets 1026 to "0".
        if (entrustType == 1 && specialFlag) {
            packet.set("6207", "2");
        } else {
            packet.set("1019", "");
            packet.set("1036", "");
            packet.set("1026", "0");
        }
        return packet;
    }

    /**
     * Only the widgets for the current entrustType are bound; the other mode's fields stay null,
     * so later code must branch on entrustType before touching them.
     */
    private void findViews(LinearLayout layout) {
        alsoTypeLayout = (LinearLayout) layout.findViewById(R.id.AlsoType);
        if (1 == entrustType) {
            returnLayout = (LinearLayout) layout.findViewById(R.id.ll_zjhq);
            accountSpinner = (DropDownEditTextView) layout.findViewById(R.id.sp_account);
            codeEdit = (EditText) layout.findViewById(R.id.et_code);
            stockNameText = (TextView) layout.findViewById(R.id.tv_name);
            maxReturnEdit = (EditText) layout.findViewById(R.id.et_ava_back);
            // Flags 8606 and 8650 make the max field read-only, 8606 also locks the need amount in
            // cash mode, and 8662 hides the fill-all button.
            if (AppConfig.getFlag() == 8606 || AppConfig.getFlag() == 8650) {
                maxReturnEdit.setEnabled(false);
            }
            needReturnEdit = (EditText) layout.findViewById(R.id.et_need);
            returnCountEdit = (EditText) layout.findViewById(R.id.et_captial);
            maxButton = (Button) layout.findViewById(R.id.btn_max);
            returnButton = (Button) layout.findViewById(R.id.btn_zjhq);
            needLayout = (LinearLayout) layout.findViewById(R.id.ll_need);
        } else {
            repayLayout = (LinearLayout) layout.findViewById(R.id.ll_zjhk);
            currencySpinner = (DropDownEditTextView) layout.findViewById(R.id.sp_bz);
            availableAmountEdit = (EditText) layout.findViewById(R.id.et_ava_captial);
            repayCategoryLayout = (LinearLayout) layout.findViewById(R.id.marginDirectEntrust_RepaymentMethodLayout);
            repayCategorySpinner = (DropDownEditTextView) layout.findViewById(R.id.marginDirectEntrust_RepaymentMethodDropDown);
            needRepayEdit = (EditText) layout.findViewById(R.id.et_need_back);
            if (AppConfig.getFlag() == 8606 && entrustType == 0) {
                needRepayEdit.setEnabled(false);
            }
            repayAmountEdit = (EditText) layout.findViewById(R.id.et_hkje);
            allButton = (Button) layout.findViewById(R.id.btn_all);
            repayButton = (Button) layout.findViewById(R.id.btn_zjhk);
            categoryText = (TextView) layout.findViewById(R.id.tv_category);
            if (AppConfig.getFlag() == 8662) {
                allButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onTableAttached(TableLayoutGroup group) {
        int type = entrustType;
        if (type == 0) {
            // The table is shown only in return mode, where a clicked row loads a stock.
            group.setVisibility(View.GONE);
        } else if (1 == type) {
            group.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRowClick(TableLayoutGroup.TableRow2 row, int index, String[] headers, String[] fields) {
        // Ignores indices outside the table's data. Reloading a stock clears the previous one
        // first, and in auto mode the need field shows "--" until new data arrives.
        if (index >= 0 && index < tableLayout.getDataModel().size()) {
            if (stockCode != null) {
                clearStockInfo();
                if (!isContractMode()) {
                    needReturnEdit.setText("--");
                }
            }
            if (1 == entrustType) {
                Hashtable hashtable = getRowData(index);
                String code = Functions.nonNull((String) hashtable.get("1036"));
                specialFlagCode = Functions.nonNull((String) hashtable.get("6207"));
                // In contract mode the row supplies contract number 1911, serial 1221 and need
                // amount 1463, falling back to 1469 when 1463 is empty.
                if (isContractMode()) {
                    contractNo = Functions.nonNull((String) hashtable.get("1911"));
                    serialNo = Functions.nonNull((String) hashtable.get("1221"));
                    if (contractMode == -2) {
                        assignedNeedAmount = Functions.nonNull((String) hashtable.get("1463"));
                    }
                    if (TextUtils.isEmpty(assignedNeedAmount)) {
                        assignedNeedAmount = Functions.nonNull((String) hashtable.get("1469"));
                    }
                    contractButton.setText("\u5408\u7ea6\u53f7:" + contractNo);
                    needReturnEdit.setText(assignedNeedAmount);
                }
                // Setting the code fires the watcher, which for a six-character code starts the
                // stock lookup and then the max query.
                codeEdit.setText(code);
            }
        }
    }

    /**
     * Replaces the category list and selects its first entry; used when flag 8662 switches between
     * the auto and contract lists.
     */
    private void setCategoryItems(String[] items) {
        ArrayList<String> list = new ArrayList<>();
        list.addAll(Arrays.asList(items));
        repayCategorySpinner.setDataList(list, 0, true);
    }

    @Override
    public int getBuySellColor(TradePacket packet, int row, int column) {
        String status = packet.getString(row, "1026");
        return status == null ? -16777216 : status.equals("0") ? -65536 : getResources().getColor(R.color.bule_color);
    }
}
