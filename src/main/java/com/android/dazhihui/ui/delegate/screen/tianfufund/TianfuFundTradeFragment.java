/*
 * Runs a fund trade screen whose mode comes from the "mark_id" argument (0, 1 or 2) and changes
 * labels, requests and packet fields. Typing a six-character code sends a code check; its reply
 * selects the matching account, shows the fund name and may send a fund-info request that fills
 * the limit and available fields. Confirm checks the inputs and shows a dialog, then either starts
 * AppropriatenessFlow, which calls back into onResult, onError or onFailure, or submits directly.
 * Every reply arrives in handleResponse, which tells requests apart by comparing the request
 * object with the stored request fields.
 */
package com.android.dazhihui.ui.delegate.screen.tianfufund;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableRow;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.ui.delegate.screen.DelegateFragment;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessFlow;
import com.android.dazhihui.ui.model.DialogModel;
import com.android.dazhihui.ui.widget.DropDownEditTextView;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.AppConfig;

import java.util.ArrayList;

/**
 * 基金交易页（申购/赎回/认购）。
 * 使用布局：trade_tianfufund_entrust
 */
public class TianfuFundTradeFragment extends DelegateFragment implements AppropriatenessFlow.FlowListener {

    // mark类型：0=申购，1=赎回，2=认购
    private int markId;
    private String markName;
    private String presetCode;

    /**
     * handleResponse matches replies by object identity, so each new request stored here replaces
     * the old one, and a late reply to an earlier request matches no branch and is ignored.
     */
    private TradeRequest checkCodeRequest;
    private TradeRequest fundInfoRequest;
    private TradeRequest submitRequest;
    private TradeRequest accountInfoRequest;
    private TradeRequest limitRequest;

    /**
     * Inflated in onCreateView; bindViews reads every control from it, so it must be set first.
     */
    private View rootView;

    // 当前选中的股东账号，用于确认框显示
    private String accountNo;
    /**
     * This field and accountNo are written only by the drop-down listener, from columns 0 and 1 of
     * the chosen TradeUtils.accounts row, and are read only by buildConfirmRows.
     */
    private String accountName;

    // 控件
    private DropDownEditTextView accountDropDown;   // 股东账号
    private EditText codeEdit;                      // 基金代码
    private TextView fundNameText;                  // 基金名称
    private TableRow availableRow;                  // 上限行（只有 8659 时显示）
    private EditText availableEdit;                 // 申购/认购上限
    private TextView availableCountLabel;
    private EditText countEdit;                     // 数量/金额
    private TextView countLabel;
    /**
     * Shared by all modes: mode 1 shows the fund-info value of field 1462 here, other modes show
     * field 1078; allBackButton copies this text into the amount field.
     */
    private TextView availableValue;                // 可用资金/可赎份额
    private TextView availableLabel;
    private Button allBackButton;
    private Button confirmButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent and attach set to false, the layout's root layout attributes are not
        // applied against a container.
        rootView = inflater.inflate(R.layout.trade_tianfufund_entrust, null, false);
        // bindViews must run first because the next two calls use the view fields. bindListeners
        // runs before initData so that the preset code initData writes fires the text watcher,
        // which starts a code check at once when the preset is six characters long.
        bindViews();
        bindListeners();
        initData();
        // markId is only known after initData. Account info is fetched only in modes 0 and 2,
        // because mode 1 takes its available figure from the fund-info reply.
        if (markId == 0 || markId == 2) {
            requestAccountInfo();
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // All three conditions must hold, so a flow that was navigating while this fragment was
        // paused continues only when this fragment is still its listener.
        if (AppConfig.isNewAppropriateness() && AppropriatenessFlow.getInstance().isCurrentListener(this) && AppropriatenessFlow.getInstance().isNavigating()) {
            AppropriatenessFlow.getInstance().proceedNext();
        }
    }

    @Override
    public void onFailure() {
        // Unlike onError and onResult, this leaves the code field and the rest of the form as they
        // are.
        showMessage("\u7f51\u7edc\u6216\u63a5\u53e3\u5f02\u5e38\uff0c\u9002\u5f53\u6027\u68c0\u67e5\u4e2d\u65ad");
    }

    @Override
    public void onError(String msg) {
        if (msg != null) showMessage(msg);
        // Clearing the code fires the watcher with length 0, so resetForm also runs and resets the
        // flow and the entered values.
        clearCodeInput();
    }

    @Override
    public void onResult(String result) {
        // 根据mark类型执行相应交易
        submitEntrust(result);
        // Must come after submitEntrust, which reads the code and amount fields. Clearing first
        // would submit an empty code, because resetForm also empties countEdit.
        clearCodeInput();
    }

    /**
     * setText("") fires onTextChanged, so every caller also triggers resetForm.
     */
    private void clearCodeInput() {
        codeEdit.setText("");
    }

    // 代码输入变化后，清空相关显示和输入
    private void resetForm() {
        // Runs on every code change that does not leave exactly six characters, including each
        // keystroke while typing, so any flow state from an earlier code is dropped.
        AppropriatenessFlow.getInstance().reset();
        fundNameText.setText("\t\t\t\t");
        availableEdit.setText("");
        countEdit.setText("");
        // 申购/认购页的可用资金不随代码清空
        if (markId != 0 && markId != 2) {
            availableValue.setText("");
        }
    }

    private void bindViews() {
        accountDropDown = (DropDownEditTextView) rootView.findViewById(R.id.sp_account);
        codeEdit = (EditText) rootView.findViewById(R.id.et_code);
        fundNameText = (TextView) rootView.findViewById(R.id.tv_name);
        availableRow = (TableRow) rootView.findViewById(R.id.tr_ava_count);
        availableEdit = (EditText) rootView.findViewById(R.id.et_ava_count);
        availableCountLabel = (TextView) rootView.findViewById(R.id.tv_ava_count);
        countEdit = (EditText) rootView.findViewById(R.id.et_count);
        countLabel = (TextView) rootView.findViewById(R.id.tv_count);
        availableValue = (TextView) rootView.findViewById(R.id.tv_can);
        availableLabel = (TextView) rootView.findViewById(R.id.tv_canName);
        allBackButton = (Button) rootView.findViewById(R.id.btn_allBack);
        confirmButton = (Button) rootView.findViewById(R.id.btn_confirm);
    }

    private void initData() {
        // Without arguments markId stays 0, so the screen sets up as mode 0.
        Bundle args = getArguments();
        if (args != null) {
            markId = args.getInt("mark_id");
            markName = args.getString("mark_name");
            presetCode = args.getString("codes");
        }

        // 初始化股东账号下拉
        ArrayList<String> mAccountData = new ArrayList<>();
        // Each row gives its column-0 type name plus column 1, so list position i equals
        // TradeUtils.accounts index i. The listener and selectedFundInfo both depend on that.
        if (TradeUtils.accounts != null) {
            for (int i = 0; i < TradeUtils.accounts.length; i++) {
                mAccountData.add(TradeUtils.getAccountTypeName(TradeUtils.accounts[i][0]) + " " + TradeUtils.accounts[i][1]);
            }
        }
        accountDropDown.setEditable(false);
        accountDropDown.setOnItemChangeListener(new DropDownEditTextView.OnItemChangeListener() {
            @Override
            public void onItemChange(String arg1, int arg2) {
                // A null item is ignored, and accountNo and accountName keep their previous
                // values.
                if (arg1 == null) return;
                accountNo = TradeUtils.accounts[arg2][0];
                accountName = TradeUtils.accounts[arg2][1];
            }
        });
        // The first account starts selected.
        accountDropDown.setDataList(mAccountData, 0, true);

        if (!TextUtils.isEmpty(presetCode)) {
            codeEdit.setText(presetCode);
        }

        // 根据markId设置标签/按钮
        if (markId == 0) {
            setupSubscribeUi();
        } else if (markId == 1) {
            setupRedeemUi();
        } else if (markId == 2) {
            setupConfirmUi();
        }
    }

    private void showConfirmDialog() {
        ArrayList<String[]> fenxi = buildConfirmRows();
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.setTitle(markName + "\u786e\u8ba4");
        dialog.setListData(fenxi);
        dialog.setConfirmButton(getString(R.string.confirm), new ConfirmDialog.ConfirmListener() {
            @Override
            public void onListener() {
                // Modes 0 and 2 go through the flow with the code, account columns 0 and 1 and
                // fixed literals, the fifth being "3" in mode 0 and "4" otherwise. The outcome
                // comes back through onResult, onError or onFailure instead of here.
                if (AppConfig.isNewAppropriateness() &&  markId != 1) {
                    // 赎回不做适当性检查
                    AppropriatenessFlow.getInstance().start(getActivity(), TianfuFundTradeFragment.this, codeEdit.getText().toString(), selectedFundInfo()[0], selectedFundInfo()[1], "20", (markId == 0 ? "3" : "4"), "0");
                } else {
                    // 直接提交
                    submitEntrust(null);
                    // Same order as in onResult: submitEntrust has already read the fields before
                    // they are cleared.
                    clearCodeInput();
                }
            }
        });
        dialog.setCancelButton(getString(R.string.cancel), null);
        dialog.showIn(getActivity());
    }

    /**
     * Returns the TradeUtils.accounts row at the drop-down position. An empty account table gives
     * three empty strings, so packet fields get "".
     */
    private String[] selectedFundInfo() {
        int idx = accountDropDown.getSelectedItemPosition();
        if (TradeUtils.accounts.length == 0) return new String[]{"", "", ""};
        return TradeUtils.accounts[idx];
    }

    /**
     * The account line uses accountNo and accountName from the listener, while submission uses
     * selectedFundInfo, the row at the current position.
     */
    private ArrayList<String[]> buildConfirmRows() {
        String acc = TradeUtils.getAccountTypeName(accountNo) + " " + accountName;
        String code = codeEdit.getText().toString();
        DialogModel m = DialogModel.create();
        m.add("\u80a1\u4e1c\u8d26\u53f7:", acc);
        m.add("\u57fa\u91d1\u540d\u79f0:", fundNameText.getText().toString());
        m.add("\u57fa\u91d1\u4ee3\u7801:", code);
        // Any other markId adds no amount row.
        if (markId == 0) {
            m.add("\u7533\u8d2d\u91d1\u989d:", countEdit.getText().toString());
        } else if (markId == 1) {
            m.add("\u8d4e\u56de\u4efd\u989d:", countEdit.getText().toString());
        } else if (markId == 2) {
            m.add("\u8ba4\u8d2d\u91d1\u989d:", countEdit.getText().toString());
        }
        return m.getTableList();
    }

    private void bindListeners() {
        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only exactly six characters trigger a check. Typing "000001" sends it on the
                // sixth character, and deleting one character then resets the form.
                if (s.length() == 6) {
                    requestCodeCheck();
                } else {
                    resetForm();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        allBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 在赎回界面使用，把可赎份额直接填入
                countEdit.setText(availableValue.getText().toString());
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the length is checked here; the fund name is not required to have loaded.
                if (codeEdit.getText().toString().length() < 6) {
                    showMessage("\u8bf7\u8f93\u5165\u5b8c\u6574\u4ee3\u7801");
                    return;
                }
                // Only an empty amount is rejected, and no numeric check is made before the
                // dialog.
                if (countEdit.getText().toString().equals("")) {
                    if (markId == 0) showMessage("\u8bf7\u8f93\u5165\u7533\u8d2d\u91d1\u989d");
                    else if (markId == 1) showMessage("\u8bf7\u8f93\u5165\u8d4e\u56de\u4efd\u989d");
                    else if (markId == 2) showMessage("\u8bf7\u8f93\u5165\u8ba4\u8d2d\u91d1\u989d");
                    return;
                }
                showConfirmDialog();
            }
        });
    }

    private void requestAccountInfo() {
        // The listener is registered before sending so the reply reaches handleResponse, which
        // picks the row whose field 1415 is "1".
        TradePacket packet = TradeUtils.createPacket("11104");
        packet.set("1028", "0");
        packet.set("1234", "0");
        CryptoPacket[] crypt = {new CryptoPacket(packet.build())};
        accountInfoRequest = new TradeRequest(crypt);
        registRequestListener(accountInfoRequest);
        sendRequest(accountInfoRequest, true);
    }

    /**
     * Called only after a successful code check, so the account row has already been switched to
     * the fund's market.
     */
    private void refreshAvailable() {
        // 赎回：调用12124；申购/认购：如果是8659则调用12124获取额度
        if (markId == 1) {
            requestFundInfo();
        } else if (markId == 0 || markId == 2) {
            if (AppConfig.getFlag() == 8659) {
                requestFundInfo();
            }
        }
    }

    /**
     * Field 1026 carries "34", "35" or "41" for modes 0, 1 and 2, and "" for any other mode.
     * Account columns 0 and 1 fill fields 1021 and 1019.
     */
    private void requestFundInfo() {
        String[] acc = selectedFundInfo();
        String code = codeEdit.getText().toString();
        String bsFlag = "";
        if (markId == 0) bsFlag = "34";
        else if (markId == 1) bsFlag = "35";
        else if (markId == 2) bsFlag = "41";

        TradePacket packet = TradeUtils.createPacket("12124");
        packet.set("1026", bsFlag);
        packet.set("1021", acc[0]);
        packet.set("1019", acc[1]);
        packet.set("1036", code);
        packet.set("1041", "");
        packet.set("1221", "");
        packet.set("1028", "0");
        packet.set("1906", "");
        CryptoPacket[] crypt = {new CryptoPacket(packet.build())};
        fundInfoRequest = new TradeRequest(crypt);
        registRequestListener(fundInfoRequest);
        sendRequest(fundInfoRequest, true);
    }

    /**
     * Sends the code in field 1036. The reply's row 0 supplies the market (1021) and the name
     * (1037).
     */
    private void requestCodeCheck() {
        String code = codeEdit.getText().toString();
        TradePacket packet = TradeUtils.createPacket("11102");
        packet.set("1003", "0");
        packet.set("1036", code);
        CryptoPacket[] crypt = {new CryptoPacket(packet.build())};
        checkCodeRequest = new TradeRequest(crypt);
        registRequestListener(checkCodeRequest);
        sendRequest(checkCodeRequest, true);
    }

    /**
     * Matches setupConfirmUi apart from label texts. Unlike mode 1, the limit row depends on the
     * flag and the copy-all button is hidden.
     */
    private void setupSubscribeUi() {
        if (AppConfig.getFlag() == 8659) {
            availableRow.setVisibility(View.VISIBLE);
        } else {
            availableRow.setVisibility(View.GONE);
        }
        countLabel.setText("\u7533\u8d2d\u91d1\u989d");
        availableCountLabel.setText("\u7533\u8d2d\u4e0a\u9650");
        confirmButton.setText("\u7533\u8d2d");
        countEdit.setHint("\u8bf7\u8f93\u5165\u7533\u8d2d\u91d1\u989d");
        availableLabel.setText("\u53ef\u7528\u8d44\u91d1");
        confirmButton.setBackgroundResource(R.drawable.btn_new_red_selector);
        allBackButton.setVisibility(View.GONE);
    }

    private void setupRedeemUi() {
        availableRow.setVisibility(View.GONE);
        countLabel.setText("\u8d4e\u56de\u4efd\u989d");
        confirmButton.setText("\u8d4e\u56de");
        availableLabel.setText("\u53ef\u8d4e\u4efd\u989d");
        countEdit.setHint("\u8bf7\u8f93\u5165\u8d4e\u56de\u4efd\u989d");
        confirmButton.setBackgroundResource(R.drawable.btn_new_blue_selector);
        allBackButton.setVisibility(View.VISIBLE);
    }

    private void setupConfirmUi() {
        if (AppConfig.getFlag() == 8659) {
            availableRow.setVisibility(View.VISIBLE);
        } else {
            availableRow.setVisibility(View.GONE);
        }
        countLabel.setText("\u8ba4\u8d2d\u91d1\u989d");
        availableCountLabel.setText("\u8ba4\u8d2d\u4e0a\u9650");
        confirmButton.setText("\u8ba4\u8d2d");
        countEdit.setHint("\u8bf7\u8f93\u5165\u8ba4\u8d2d\u91d1\u989d");
        availableLabel.setText("\u53ef\u7528\u8d44\u91d1");
        confirmButton.setBackgroundResource(R.drawable.btn_new_red_selector);
        allBackButton.setVisibility(View.GONE);
    }

    @Override
    public void handleResponse(NetRequest aRequest, NetResponse aResponse) {
        super.handleResponse(aRequest, aResponse);
        // Every response here is cast to TradeResponse2, and a reply without a trade packet is
        // dropped.
        CryptoPacket crypto = ((TradeResponse2) aResponse).getTradePack();
        if (crypto == null) return;
        TradePacket packet = TradePacket.parse(crypto.getPayload());
        if (aRequest == checkCodeRequest) {
            if (packet.isOk() && packet.getRowCount() > 0) {
                String market = packet.getString(0, "1021");
                boolean found = false;
                // Every matching row becomes selected in turn, and the loop stops at the first one
                // whose column 2 is "1". Example: matches at 1 and 3 with statuses "0" and "1" end
                // on 3. If both are "0", the loop ends on 3 and the next loop moves back to 1.
                // With no match the selection stays unchanged.
                for (int i = 0, len = TradeUtils.accounts.length; i < len; i++) {
                    if (TradeUtils.accounts[i][0].equals(market)) {
                        // 自动切换到对应市场的账号，优先主账号
                        String status = TradeUtils.accounts[i][2];
                        if (status != null && status.equals("1")) {
                            accountDropDown.setDataList(accountDropDown.getDataList(), i, true);
                            found = true;
                            break;
                        } else {
                            accountDropDown.setDataList(accountDropDown.getDataList(), i, true);
                        }
                    }
                }
                if (!found) {
                    for (int i = 0, len = TradeUtils.accounts.length; i < len; i++) {
                        if (TradeUtils.accounts[i][0].equals(market)) {
                            accountDropDown.setDataList(accountDropDown.getDataList(), i, true);
                            break;
                        }
                    }
                }
                // The name is set only on a successful reply with rows; otherwise the tab
                // placeholder from resetForm stays.
                fundNameText.setText(packet.getString(0, "1037"));
                // 刷新可用额度
                refreshAvailable();
            }
        } else if (aRequest == fundInfoRequest) {
            if (packet.isOk() && packet.getRowCount() > 0) {
                // Field 1462 fills the limit field in every mode, even when its row is hidden.
                availableEdit.setText(Functions.formatValue(packet.getString(0, "1462")));
                if (markId == 1) {
                    availableValue.setText(Functions.formatValue(packet.getString(0, "1462"))); // 可赎份额
                } else {
                    availableValue.setText(Functions.formatValue(packet.getString(0, "1078"))); // 可用资金/可用额度
                }
            }
        } else if (aRequest == submitRequest) {
            if (packet.isOk()) {
                // Shows field 1042 of row 0 in the result dialog; on failure only the packet
                // message is shown.
                showResultDialog("\u59d4\u6258\u8bf7\u6c42\u63d0\u4ea4\u6210\u529f\u3002\u5408\u540c\u53f7\u4e3a\uff1a" + packet.getString(0, "1042"), true);
            } else {
                showMessage(packet.getMessage());
            }
        } else if (aRequest == accountInfoRequest) {
            // 读取可用资金（选择主账号）
            int n = packet.getRowCount();
            // Defaults to row 0 when no row has 1415 equal to "1". The scan runs before the isOk
            // check, but its result is used only after that check passes.
            int index = 0;
            if (n > 0) {
                for (int i = 0; i < n; i++) {
                    String main = packet.getString(i, "1415");
                    if (main != null && main.equals("1")) {
                        index = i;
                        break;
                    }
                }
            }
            if (packet.isOk() && packet.getRowCount() > 0) {
                // Shown as received, without the formatValue used on the fund-info path.
                availableValue.setText(packet.getString(index, "1078"));
            }
        } else if (aRequest == limitRequest) {
            if (packet.isOk() && packet.getRowCount() > 0) {
                availableEdit.setText(packet.getString(0, "1061"));
            }
        }
    }

    private void submitEntrust(String certiAuthInfo) {
        String[] acc = selectedFundInfo();
        String code = codeEdit.getText().toString();
        // Field 1026 gets the mode number as text, not the bsFlag codes that requestFundInfo uses.
        String mark = Functions.formatValue(String.valueOf(markId));
        String amount = countEdit.getText().toString();
        // mark==0 -> '0'，其他（1、2）-> '1'
        String commitFlag = (markId == 0) ? "0" : "1";

        TradePacket pac = TradeUtils.createPacket("12342");
        pac.set("1906", "1");
        pac.set("1026", mark);
        pac.set("1021", acc[0]);
        pac.set("1019", acc[1]);
        pac.set("1036", code);
        pac.set("1040", amount);
        pac.set("1945", commitFlag);
        // Field 6225 is set only when the flow supplied a result; the direct path passes null and
        // omits it.
        if (certiAuthInfo != null) pac.set("6225", certiAuthInfo);

        CryptoPacket[] crypt = {new CryptoPacket(pac.build())};
        // Replaces any earlier submit request, so only the latest submission's reply shows a
        // result.
        submitRequest = new TradeRequest(crypt);
        registRequestListener(submitRequest);
        sendRequest(submitRequest, true);
    }

}
