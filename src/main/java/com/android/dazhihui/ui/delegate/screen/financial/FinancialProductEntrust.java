/*
 * Drives a screen for subscribing to financial products by amount. The user types a 6-digit
 * product code, the screen looks the product up and fills in its name, step amount, lower limit
 * and available funds, and after a confirmation dialog it submits an entrust as packet 12606.
 * Every server call is a TradePacket wrapped in a TradeRequest kept in a field, and handleResponse
 * tells replies apart by comparing each request with those fields, chaining the next query from
 * each reply. The lookup runs 12604 and then 12612; when AppConfig's flag is 8626 it runs 12898
 * before and 12382 after, filling the account fields, risk flag and document links that 12386 and
 * 12384 use later. Submission goes straight to 12606, through 12386 first, or through
 * AppropriatenessFlow, whose callbacks on this screen finish or abandon the entrust.
 */
package com.android.dazhihui.ui.delegate.screen.financial;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.ui.delegate.model.screen.TableListScreen;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessFlow;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.fund.RiskEvaluationNew;
import com.android.dazhihui.ui.delegate.screen.otc.OtcEntrust;
import com.android.dazhihui.ui.delegate.screen.otc.OtcInstitutionGuoSheng;
import com.android.dazhihui.ui.delegate.screen.otc.TradeBrowser;
import com.android.dazhihui.ui.model.DialogModel;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;

/**
 * Extends the table list screen so a row click can supply the code, and implements
 * AppropriatenessFlow.FlowListener so a flow started from the confirm dialog or after 12386
 * reports back to this screen.
 */
public class FinancialProductEntrust extends TableListScreen implements com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessFlow.FlowListener {

    private Button clearButton, confirmButton;

    private EditText codeEdit, increasingEdit, entrustEdit, availableEdit;
    
    private LinearLayout bookLayout;

    private TextView nameView, downLimitView, upLimitView, moneyLabel;

    /**
     * Each field holds the latest request of its kind. handleResponse matches replies by identity
     * against them, so a reply to a request that a newer one of the same kind has replaced falls
     * through every branch.
     */
    private TradeRequest entrustRequest, selectRequest, productQueryRequest, confirmRequest, balanceRequest, productInfoRequest, accountOpenRequest;

    /**
     * stockSerial comes from field 6003 of the 12604 reply and is sent in 12898 and 12606.
     * shareAccount, secuAccount and accountCode come from the 12382 reply and go into 12386 and
     * 12384, sent as empty strings while still null.
     */
    private String productCode, stockSerial, shareAccount, secuAccount, accountCode;

    /**
     * True only when field 1863 of the 12382 reply is exactly "1". While it is false under flag
     * 8626, confirming an entrust sends 12386 before anything else.
     */
    private boolean riskConfirmed;

    private ArrayList<OtcEntrust.OtcEntrustItem> productList;

    /**
     * entrustType is 2 or 1 from the intent extra and picks the label and request codes for the
     * two kinds of purchase. retryCount goes into field 1396: it starts at 1, rises by one for
     * each "continue" resend and returns to 1 on every reset.
     */
    private int entrustType = 2, retryCount = 1;

    private CheckBox agreeCheckBox;

    /**
     * Clears the whole form including the code. Emptying codeEdit fires the watcher, which nulls
     * productCode, runs clearProductFields again and resets AppropriatenessFlow, so this is also
     * how a finished or abandoned entrust forgets its product.
     */
    private void resetForm() {
        codeEdit.setText("");
        nameView.setText("");
        increasingEdit.setText("");
        downLimitView.setText("");
        upLimitView.setText("");
        availableEdit.setText("");
        entrustEdit.setText("");
        bookLayout.setVisibility(View.GONE);
        agreeCheckBox.setChecked(false);
        stockSerial = "";
        retryCount = 1;
    }

    /**
     * Clears what the last lookup filled in but leaves the code box and productCode alone. It runs
     * when the code drops below 6 digits or just before a row click supplies a new code.
     */
    private void clearProductFields() {
        nameView.setText("");
        increasingEdit.setText("");
        downLimitView.setText("");
        upLimitView.setText("");
        availableEdit.setText("");
        entrustEdit.setText("");
        bookLayout.setVisibility(View.GONE);
        agreeCheckBox.setChecked(false);
        stockSerial = "";
        retryCount = 1;
    }

    /**
     * Reads "type" from the launching intent. 2 is used both when the key is missing and when
     * there are no extras at all; any value other than 1 or 2 leaves the money label as the layout
     * set it and sends no 1395 field.
     */
    private void readIntentType() {
        Bundle extras = getActivity().getIntent().getExtras();
        if (extras != null) {
            int type = extras.getInt("type", 2);
            entrustType = type;
        }
    }

    private void setupViews() {
        // Caps the code at 6 characters, the exact length at which the watcher starts a lookup.
        codeEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        // Under flag 8626 the document links and the agreement box are shown from the start.
        if (AppConfig.getFlag() == 8626) {
            bookLayout.setVisibility(View.VISIBLE);
            agreeCheckBox.setVisibility(View.VISIBLE);
        }
        if (entrustType == 2) {
            moneyLabel.setText("认购金额");
        } else if (entrustType == 1) {
            moneyLabel.setText("申购金额");
        }
    }

    // 校验输入并弹出交易确认框，确认后提交委托
    private void showEntrustConfirm() {
        // productCode is non-null only while the code box holds exactly 6 characters, so this also
        // catches a partial code.
        if (productCode == null) {
            showInputError(1);
            return;
        }
        if (entrustEdit.getText().toString().equals("")) {
            showInputError(0);
            return;
        }
        // Under flag 8626 the agreement box must be ticked; the warning has no listener, so the
        // entrust stops here.
        if (AppConfig.getFlag() == 8626 && !agreeCheckBox.isChecked()) {
            ConfirmDialog warning = new ConfirmDialog();
            warning.setTitle("温馨提示");
            warning.setContentText("本业务需要用户阅读并确认业务规则后方可继续。");
            warning.setConfirmButton(getString(R.string.confirm), null);
            warning.showIn(getActivity());
            return;
        }
        DialogModel model = DialogModel.create();
        model.add("产品代码:", productCode);
        model.add("产品名称:", nameView.getText().toString());
        model.add(moneyLabel.getText() + ":", entrustEdit.getText().toString());
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.setTitle("交易确认");
        dialog.setListData(model.getTableList());
        dialog.setContentText("是否继续交易?");
        dialog.setConfirmButton("确认", new ConfirmDialog.ConfirmListener() {
            public void onListener() {
                // Three paths: flag 8626 without risk confirmation sends 12386 and continues from
                // its reply; the new appropriateness check hands off to AppropriatenessFlow, which
                // ends in onResult or onError; otherwise the entrust goes out at once.
                if (AppConfig.getFlag() == 8626 && !riskConfirmed) {
                    sendConfirmRequest();
                } else if (AppConfig.isNewAppropriateness()) {
                    String buyType = entrustType == 1 ? "3" : "4"; // 申购/认购
                    AppropriatenessFlow flow = AppropriatenessFlow.getInstance();
                    flow.start(getActivity(), FinancialProductEntrust.this, codeEdit.getText().toString(), null, null, "6", buyType, "2");
                } else {
                    // sendEntrust reads the code, amount and serial from the form before resetForm
                    // clears them, so these two calls must stay in this order.
                    sendEntrust(null, null);
                    resetForm();
                }
            }
        });
        dialog.setCancelButton("取消", null);
        dialog.showIn(getActivity());
    }

    private void bindListeners() {
        codeEdit.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // At exactly 6 characters a 12604 lookup starts and the keyboard is hidden. Any
                // other length drops productCode and the last product's fields, so a partial code
                // can't be submitted.
                if (s.length() == 6) {
                    productCode = s.toString();
                    queryProductByCode();
                    ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
                            .hideSoftInputFromWindow(codeEdit.getWindowToken(), 0);
                } else {
                    productCode = null;
                    clearProductFields();
                }
                // Every edit, including the one resetForm makes, drops any appropriateness check
                // in progress so it can't carry over to a different code.
                AppropriatenessFlow.getInstance().reset();
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                resetForm();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showEntrustConfirm();
            }
        });
    }

    /**
     * Sends 12386 with the account fields from the 12382 reply, and its reply in handleResponse
     * decides whether the entrust goes ahead. When not logged in nothing is sent and the confirmed
     * dialog has no effect.
     */
    private void sendConfirmRequest() {
        if (!TradeUtils.isLoggedIn()) {
            return;
        }
        TradePacket request = TradeUtils.createPacket("12386");
        request.setString("1090", Functions.nullToEmpty(shareAccount));
        request.setString("1115", Functions.nullToEmpty(secuAccount));
        request.setString("1026", "0");
        request.setString("1800", Functions.nullToEmpty(accountCode));
        request.setString("2315", "2");
        CryptoPacket[] pack = new CryptoPacket[]{new CryptoPacket(request.getBytes())};
        confirmRequest = new TradeRequest(pack);
        registRequestListener(confirmRequest);
        sendRequest(confirmRequest, true);
    }

    /**
     * Last step of the flag 8626 lookup chain, sent from the 12612 reply. It reads the code box
     * directly, not productCode, and stops quietly unless the box holds 6 characters.
     */
    private void queryProductInfo() {
        if (!TradeUtils.isLoggedIn()) {
            return;
        }
        if (codeEdit.getText().toString().length() != 6) {
            return;
        }
        TradePacket request = TradeUtils.createPacket("12382");
        request.setString("1026", "3");
        request.setString("6002", codeEdit.getText().toString());
        request.setString("2315", "2");
        CryptoPacket[] pack = new CryptoPacket[]{new CryptoPacket(request.getBytes())};
        productInfoRequest = new TradeRequest(pack);
        registRequestListener(productInfoRequest);
        sendRequest(productInfoRequest, true);
    }

    private void showProductList() {
        // Old links are removed first; this runs after every 12382 reply and would otherwise stack
        // duplicates.
        bookLayout.removeAllViews();
        if (productList != null) {
            int listSize = productList.size();
            for (int i = 0; i < listSize; i++) {
                TextView item = new TextView(getActivity());
                item.setTextSize(18.0f);
                item.setTextColor(getResources().getColor(R.color.contract_color));
                // Paint flag 8 is the underline flag, so each name reads as a link.
                item.getPaint().setFlags(8);
                item.setClickable(true);
                item.setText(productList.get(i).name);
                // A final copy of the loop index for the click listener to capture.
                final int index = i;
                item.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        onProductClick(productList.get(index));
                    }
                });
                item.setPadding(20, 0, 20, 0);
                bookLayout.addView(item);
            }
            bookLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 0 means a missing amount, named with the current money label; 1 means a missing or short
     * code; other values show nothing.
     */
    private void showInputError(int type) {
        if (type == 0) {
            Toast.makeText(getActivity(), "请输入" + moneyLabel.getText() + "。", Toast.LENGTH_SHORT).show();
        } else if (type == 1) {
            Toast.makeText(getActivity(), "请输入6位产品代码。", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void initColumns() {
        LinearLayout layout = (LinearLayout) layoutInflater.inflate(R.layout.fianacial_product_entrust_layout, null);
        bindViews(layout);
        // The intent type must be read before setupViews picks the money label from it.
        readIntentType();
        setupViews();
        bindListeners();
        setTopView(layout);
    }

    @Override
    public void onVisible() {
        requestData(true);
    }

    // 查询是否已开通银行理财(12898)
    public void queryAccountOpened() {
        // Second step under flag 8626, sent from the 12604 reply using the serial that reply
        // supplied.
        if (productCode == null) {
            return;
        }
        TradePacket request = TradeUtils.createPacket("12898");
        request.setString("6110", stockSerial);
        request.setString("1011", "1");
        request.setString("1026", "1");
        request.setString("2315", "2");
        CryptoPacket[] pack = new CryptoPacket[]{new CryptoPacket(request.getBytes())};
        accountOpenRequest = new TradeRequest(pack);
        registRequestListener(accountOpenRequest);
        sendRequest(accountOpenRequest, true);
    }

    // 查询可用资金(12612)
    public void queryBalance() {
        if (productCode == null) {
            return;
        }
        // Needs both a product and a trade account; otherwise the chain stops here, and under flag
        // 8626 12382 is then never sent either.
        if (TradeUtils.account == null) {
            return;
        }
        TradePacket request = TradeUtils.createPacket("12612");
        request.setString("1026", "2");
        request.setString("6002", productCode);
        request.setString("2315", "2");
        CryptoPacket[] pack = new CryptoPacket[]{new CryptoPacket(request.getBytes())};
        balanceRequest = new TradeRequest(pack);
        registRequestListener(balanceRequest);
        sendRequest(balanceRequest, true);
    }

    // 按产品代码查询产品信息(12604)
    public void queryProductByCode() {
        // buyType only mirrors the value placed in 1395; other entrust types send 12604 without
        // 1395.
        String buyType;
        if (productCode == null) {
            return;
        }
        TradePacket request = TradeUtils.createPacket("12604");
        request.setString("6002", productCode);
        request.setString("2315", "2");
        if (entrustType == 2) {
            buyType = "1"; // 认购
            request.setString("1395", buyType);
        } else if (entrustType == 1) {
            buyType = "2"; // 申购
            request.setString("1395", buyType);
        }
        CryptoPacket[] pack = new CryptoPacket[]{new CryptoPacket(request.getBytes())};
        productQueryRequest = new TradeRequest(pack);
        registRequestListener(productQueryRequest);
        sendRequest(productQueryRequest, true);
    }

    /**
     * Nothing is handled unless checkConnected accepts the reply packet. The lookup chain is 12604
     * then 12612, with 12898 before and 12382 after under flag 8626; the submit chain is 12386,
     * then AppropriatenessFlow or 12606.
     */
    @Override
    public void handleResponse(NetRequest request, NetResponse response) {
        super.handleResponse(request, response);
        CryptoPacket pack = ((TradeResponse2) response).getTradePack();
        if (CryptoPacket.checkConnected(pack, getActivity())) {
            String serialNo;
            if (request == productQueryRequest) {
                TradePacket data = TradePacket.parse(pack.getPayload());
                // A failed lookup shows the server message and an empty result ends silently;
                // either way no later query in the chain runs.
                if (!data.isOk()) {
                    showMessage(data.getMessage());
                    return;
                } else if (data.getRowCount() == 0) {
                    return;
                }
                if (data.getString(0, "6003") == null) {
                    stockSerial = "";
                } else {
                    stockSerial = data.getString(0, "6003");
                }
                if (data.getString(0, "2363") == null) {
                    // 证券名称
                    nameView.setText("");
                } else {
                    nameView.setText(data.getString(0, "2363"));
                }
                // RiskEvaluationNew.marketType picks the field pair: 2353 and 2352 when it is 0,
                // 2355 and 2354 otherwise. The upper limit is blanked in both cases.
                if (RiskEvaluationNew.marketType == 0) {
                    if (data.getString(0, "2353") == null) {
                        // 递增金额
                        increasingEdit.setText("");
                    } else {
                        increasingEdit.setText(data.getString(0, "2353"));
                    }
                    if (data.getString(0, "2352") == null) {
                        // 下限金额
                        downLimitView.setText("");
                    } else {
                        downLimitView.setText(data.getString(0, "2352"));
                    }
                    upLimitView.setText("");
                } else {
                    if (data.getString(0, "2355") == null) {
                        increasingEdit.setText("");
                    } else {
                        increasingEdit.setText(data.getString(0, "2355"));
                    }
                    if (data.getString(0, "2354") == null) {
                        downLimitView.setText("");
                    } else {
                        downLimitView.setText(data.getString(0, "2354"));
                    }
                    upLimitView.setText("");
                }
                // Under flag 8626 the chain checks the account first; otherwise it goes straight
                // to funds.
                if (AppConfig.getFlag() == 8626) {
                    queryAccountOpened();
                } else {
                    queryBalance();
                }
            } else if (request == accountOpenRequest) {
                TradePacket data = TradePacket.parse(pack.getPayload());
                // Any row means the account is open and the chain moves on to funds. An error
                // reply also moves on, so only an OK reply with no rows stops the chain.
                if (data.isOk()) {
                    if (data.getRowCount() > 0) {
                        queryBalance();
                    } else {
                        ConfirmDialog dialog = new ConfirmDialog();
                        dialog.setContentText("您当前还未开通银行理财，是否立即开户");
                        // Not cancelable, so the user must choose: cancel closes the whole
                        // activity, while opening starts OtcInstitutionGuoSheng with mark_type set
                        // to true.
                        dialog.setCancelable(false);
                        dialog.setCancelButton("取消", new ConfirmDialog.ConfirmListener() {
                            public void onListener() {
                                getActivity().finish();
                            }
                        });
                        dialog.setConfirmButton("立即开户", new ConfirmDialog.ConfirmListener() {
                            public void onListener() {
                                Bundle bundle = new Bundle();
                                bundle.putBoolean("mark_type", true);
                                startScreen(OtcInstitutionGuoSheng.class, bundle);
                            }
                        });
                        dialog.showIn(getActivity());
                    }
                } else {
                    queryBalance();
                }
            } else if (request == balanceRequest) {
                TradePacket data = TradePacket.parse(pack.getPayload());
                // A failed funds reply leaves the old figure in place, yet under flag 8626 12382
                // is still sent.
                if (data.isOk()) {
                    if (data.getString(0, "1078") != null) {
                        availableEdit.setText(data.getString(0, "1078"));
                    } else {
                        availableEdit.setText("");
                    }
                }
                if (AppConfig.getFlag() == 8626) {
                    queryProductInfo();
                }
            } else if (request == entrustRequest) {
                TradePacket data = TradePacket.parse(pack.getPayload());
                // Three outcomes: an error resets the form and shows the message; an OK reply with
                // a 1042 number resets and shows that number; an OK reply without one shows the
                // 1208 text and asks whether to continue.
                if (!data.isOk()) {
                    resetForm();
                    showMessage(data.getMessage());
                } else {
                    serialNo = data.getString(0, "1042");
                    if (serialNo != null) {
                        resetForm();
                        showMessage("  委托请求提交成功，委托号为：" + serialNo);
                    } else {
                        String msgCn2 = "";
                        // 服务器错误信息
                        if (data.getString(0, "1208") != null) {
                            msgCn2 = data.getString(0, "1208");
                        }
                        String message = msgCn2 + "\n";
                        message += "\t\t是否继续交易?";
                        ConfirmDialog dialog2 = new ConfirmDialog();
                        dialog2.setTitle("交易提示");
                        dialog2.setContentText(message);
                        dialog2.setConfirmButton("确定", new ConfirmDialog.ConfirmListener() {
                            public void onListener() {
                                // Continuing resends the packet stored as the request's tag, so
                                // later edits to the form don't matter and only 1396 changes.
                                // Example: the first send carried 1396 = 1, so this resend carries
                                // 2, and a second prompt would make it 3.
                                retryCount++;
                                sendEntrust((TradePacket) request.getTag(), null);
                            }
                        });
                        dialog2.setCancelButton("取消", new ConfirmDialog.ConfirmListener() {
                            public void onListener() {
                                resetForm();
                            }
                        });
                        dialog2.showIn(getActivity());
                    }
                }
            } else if (request == productInfoRequest) {
                TradePacket data = TradePacket.parse(pack.getPayload());
                if (data.isOk()) {
                    // An empty reply leaves the account fields, risk flag and links unchanged.
                    if (data.getRowCount() == 0) {
                        return;
                    }
                    data.getString(0, "1819");
                    data.getString(0, "1021");
                    data.getString(0, "1862");
                    data.getString(0, "1043");
                    shareAccount = data.getString(0, "1090");
                    secuAccount = data.getString(0, "1115");
                    data.getString(0, "1864");
                    data.getString(0, "1865");
                    data.getString(0, "1866");
                    String productBook = data.getString(0, "1867");
                    // Null or any value other than "1" counts as not confirmed.
                    riskConfirmed = data.getString(0, "1863") == null || !data.getString(0, "1863").equals("1") ? false : true;
                    accountCode = data.getString(0, "1800");
                    // productList is replaced only when 1867 is present; the links are then
                    // redrawn from whatever list is held.
                    if (productBook != null) {
                        productList = parseProductBooks(productBook);
                    }
                    showProductList();
                }
            } else if (request == selectRequest) {
                TradePacket data = TradePacket.parse(pack.getPayload());
                if (data.isOk()) {
                    // The 12384 reply is shown as its 1208 text; an error reply shows nothing.
                    showMessage(data.getString(0, "1208"));
                }
            } else if (request == confirmRequest) {
                TradePacket data = TradePacket.parse(pack.getPayload());
                // A confirmed 12386 continues as showEntrustConfirm would without flag 8626. No
                // resetForm follows sendEntrust here; the form is reset when the 12606 reply
                // arrives.
                if (data.isOk()) {
                    if (AppConfig.isNewAppropriateness()) {
                        String buyType = entrustType == 1 ? "3" : "4";
                        AppropriatenessFlow flow = AppropriatenessFlow.getInstance();
                        flow.start(getActivity(), this, codeEdit.getText().toString(), null, null, "6", buyType, "2");
                    } else {
                        sendEntrust(null, null);
                    }
                } else {
                    showMessage(data.getMessage());
                    // Clearing the code fires the watcher, which drops productCode and the product
                    // fields.
                    codeEdit.setText("");
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // AppropriatenessFlow may have opened another screen. On return the flow resumes only if
        // this screen is its current listener and the flow is mid-navigation.
        if (AppConfig.isNewAppropriateness()) {
            if (AppropriatenessFlow.getInstance().isCurrentListener(this) && AppropriatenessFlow.getInstance().isNavigating()) {
                AppropriatenessFlow.getInstance().proceedNext();
            }
        }
    }

    @Override
    public void onFailure() {
        // Unlike onError, this leaves the form as it is, so the user can try again.
        showMessage("网络或接口异常，适当性检查中断");
    }

    private void bindViews(View layout) {
        codeEdit = (EditText) layout.findViewById(R.id.et_code);
        nameView = (TextView) layout.findViewById(R.id.et_name);
        increasingEdit = (EditText) layout.findViewById(R.id.et_increasing_money);
        downLimitView = (TextView) layout.findViewById(R.id.tv_down_limited);
        upLimitView = (TextView) layout.findViewById(R.id.tv_up_limited);
        moneyLabel = (TextView) layout.findViewById(R.id.txt_money);
        availableEdit = (EditText) layout.findViewById(R.id.et_ava_money);
        entrustEdit = (EditText) layout.findViewById(R.id.et_entrust_money);
        clearButton = (Button) layout.findViewById(R.id.btn_clear);
        confirmButton = (Button) layout.findViewById(R.id.btn_confirm);
        bookLayout = (LinearLayout) layout.findViewById(R.id.ll_book);
        agreeCheckBox = (CheckBox) layout.findViewById(R.id.checkbox);
    }
    
    // 解析产品说明书列表，每4个字段为一项
    public static ArrayList<OtcEntrust.OtcEntrustItem> parseProductBooks(String text) {
        ArrayList<OtcEntrust.OtcEntrustItem> list = new ArrayList<>();
        // Splits on the character with code 2, escaped so the regex reads it literally; limit -1
        // keeps trailing empty fields so positions stay aligned. Each item takes name, code, type
        // and url in that order, and a remainder under 4 is dropped. Example: 9 fields give 2
        // items and the ninth is ignored; an empty string splits into one field and gives no
        // items.
        String[] items = text.split("\\" + (char) 2, -1);
        int count = items.length / 4;
        for (int i = 0; i < count; i++) {
            OtcEntrust.OtcEntrustItem item = new OtcEntrust.OtcEntrustItem();
            item.name = items[(i * 4) + 0];
            item.code = items[(i * 4) + 1];
            item.type = items[(i * 4) + 2];
            item.url = items[(i * 4) + 3];
            list.add(item);
        }
        return list;
    }

    /**
     * Adds the same 1395 and 2315 values that queryProductByCode sends to the packet it is given,
     * and returns that same packet.
     */
    @Override
    public TradePacket addRequestParams(TradePacket tradePack) {
        if (entrustType == 2) {
            tradePack.setString("1395", "1");
        } else if (entrustType == 1) {
            tradePack.setString("1395", "2");
        }
        tradePack.setString("2315", "2");
        return tradePack;
    }

    @Override
    public void onResult(String result) {
        // The flow's result goes into field 6225 of a fresh packet; the form is reset only after
        // sendEntrust has read it.
        sendEntrust(null, result);
        resetForm();
    }

    /**
     * Sends 12384 for a type "0" document, with the account fields from the 12382 reply and the
     * item's code in 1868. It does nothing when not logged in.
     */
    private void requestSelect(OtcEntrust.OtcEntrustItem item) {
        if (!TradeUtils.isLoggedIn()) {
            return;
        }
        TradePacket request = TradeUtils.createPacket("12384");
        request.setString("1090", Functions.nullToEmpty(shareAccount));
        request.setString("1115", Functions.nullToEmpty(secuAccount));
        request.setString("1868", Functions.nullToEmpty(item.code));
        request.setString("1800", Functions.nullToEmpty(accountCode));
        request.setString("2315", "2");
        CryptoPacket[] pack = new CryptoPacket[]{new CryptoPacket(request.getBytes())};
        selectRequest = new TradeRequest(pack);
        registRequestListener(selectRequest);
        sendRequest(selectRequest, true);
    }

    private void onProductClick(Object item) {
        OtcEntrust.OtcEntrustItem productItem = (OtcEntrust.OtcEntrustItem) item;
        // Type "0" asks the server through 12384, "1" opens the url in TradeBrowser and "5" hands
        // it to TradeUtils.openLink; other types do nothing.
        if (productItem.type.equals("0")) {
            requestSelect(productItem);
        } else if (productItem.type.equals("1")) {
            TradeBrowser.open((DelegateBaseActivity) getActivity(), productItem.url);
        } else if (productItem.type.equals("5")) {
            TradeUtils.openLink(getActivity(), productItem.url);
        }
    }

    @Override
    public void onError(String message) {
        // The form is reset even when no message is given.
        if (message != null) {
            showMessage(message);
        }
        resetForm();
    }

    /**
     * Builds and sends the 12606 entrust. With a null request it builds a fresh packet from the
     * form. Otherwise it resends the request kept as the tag of the last entrust, changing only
     * 1396 to the current retryCount. It quietly does nothing when there is no account, or when
     * it must build a fresh packet and there is no 6-digit product code.
     */
    private void sendEntrust(TradePacket request, String riskLevel) {
        if (TradeUtils.account == null) {
            return;
        }
        if (request == null && productCode == null) {
            return;
        }
        if (request == null) {
            request = TradeUtils.createPacket("12606");
            // 1026 carries the entrust type itself, so 2 or 1.
            request.setString("1026", entrustType + "");
            request.setString("6002", productCode);
            request.setString("6003", stockSerial);
            request.setString("1040", entrustEdit.getText().toString());
            request.setString("1945", "1");
            request.setInt("1396", retryCount);
            request.setString("2315", "2");
            // 6225 is set only when AppropriatenessFlow returned a value through onResult.
            if (riskLevel != null) {
                request.setString("6225", riskLevel);
            }
        } else {
            request.setInt("1396", retryCount);
        }
        CryptoPacket[] pack = new CryptoPacket[]{new CryptoPacket(request.getBytes())};
        entrustRequest = new TradeRequest(pack);
        // The built TradePacket is stored as the tag so the "continue" branch in handleResponse can
        // resend the same fields after the form may have been edited.
        entrustRequest.setTag(request);
        registRequestListener(entrustRequest);
        sendRequest(entrustRequest, true);
    }

    /**
     * clearProductFields runs first to clear the old product's fields. Setting the code then
     * fires the watcher, which starts the lookup for the chosen row.
     */
    @Override
    public void onRowClick(TableLayoutGroup.TableRow2 row, int position, String[] titles, String[] contents) {
        // This local name hides the field. The field is set only by the watcher, once the text
        // below reaches 6 characters; a missing value becomes an empty string, which leaves
        // productCode null.
        String productCode = (String) getRowData(position).get("6002");
        clearProductFields();
        codeEdit.setText(Functions.nullToEmpty(productCode));
        // Puts the cursor after the filled-in code.
        codeEdit.setSelection(Functions.nullToEmpty(productCode).length());
    }
}
