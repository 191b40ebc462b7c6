/*
 * Displays and submits a change to one kind of credit limit, chosen by the "type" argument, with
 * labels, visible rows, data source and validation all varying by the AppConfig flag. onCreateView
 * reads the type, finds the views and configures them in initData, which also attaches the submit
 * validation. loadData calls requestData, which sends either function 12326 or 12352 depending on
 * the flag. handleResponse routes each reply by comparing it with the stored request references,
 * fills the form for the current type and keeps upper, lower and apply limits that the validation
 * reads later. A passing submission goes through a confirmation dialog to submitEntrust (function
 * 12420), and its reply calls requestData again.
 */
package com.android.dazhihui.ui.delegate.screen.margin;

import android.os.Bundle;
import android.text.TextUtils;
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
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.model.screen.LazyFragment;
import com.android.dazhihui.ui.model.DialogModel;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;

import java.math.BigDecimal;

public class CreditLimitChangeFragment extends LazyFragment {

    private Button submitButton;
    private TextView adjustAmountLabel;
    private EditText ptzhzcEdit;
    private String bizCode;
    /**
     * Reference to the latest 12326 request; handleResponse matches replies against it by
     * identity.
     */
    private TradeRequest creditRequest = null;
    /**
     * Reference to the latest 12352 request; its reply supplies the bounds used by validation.
     */
    private TradeRequest limitRequest = null;
    /**
     * Reference to the latest 12420 submission; its reply shows the outcome and triggers a
     * refresh.
     */
    private TradeRequest entrustRequest = null;
    private EditText changeAmountEdit;
    private TableRow changeRow;
    /**
     * Field 6235 of a type 3 reply. It is the upper bound for type 3 unless the flag is 8660.
     */
    private String upperLimit;
    /**
     * Field 6236 from type 0 and type 3 replies. The lower-bound checks skip it when it is null or
     * does not parse as positive.
     */
    private String lowerLimit;
    /**
     * Field 1476 from type 0 and type 3 replies. It is the upper bound for type 3 under flag 8660
     * and for type 0 under flag 8626.
     */
    private String applyLimit;
    private TextView dqedLabel;
    private EditText dqedEdit;
    // 0: financing, 1: securities lending, 3: total limit
    private int type;
    private TableRow ksqedsxRow;
    private TextView ksqedsxLabel;
    private EditText ksqedsxEdit;
    private TableRow sxckxsRow;
    private EditText sxckxsEdit;
    private TableRow xyzhzcRow;
    private EditText xyzhzcEdit;
    private TextView yyedLabel;
    private EditText yyedEdit;
    private TableRow yyedRow;
    /**
     * Label fragment chosen by initData from the type and flag. showConfirmDialog reuses it in its
     * first row label.
     */
    String str;

    /**
     * Blanks the displayed figures and the typed amount. submitEntrust calls it right after
     * sending, and requestData on the reply refills the figures.
     */
    private void clearInputs() {
        this.ptzhzcEdit.setText("");
        this.xyzhzcEdit.setText("");
        this.dqedEdit.setText("");
        this.yyedEdit.setText("");
        this.ksqedsxEdit.setText("");
        this.changeAmountEdit.setText("");
    }

    /**
     * Must run after findViews. It picks the label fragment, sets the labels and row visibility
     * for the type and flag (0 is View.VISIBLE, 8 is View.GONE), and installs the submit
     * validation.
     */
    private void initData() {
        Bundle extras = getActivity().getIntent().getExtras();
        if (extras != null) {
            this.bizCode = extras.getString("sdxjym");
        }
        switch (this.type) {
            case 0:
                this.str = "\u878d\u8d44";
                // With flag 8650 the financing labels carry no fragment at all.
                if (AppConfig.getFlag() == 8650) {
                    this.str = "";
                    break;
                }
                break;
            case 1:
                this.str = "\u878d\u5238";
                break;
            case 3:
                this.str = "\u603b";
                break;
        }
        this.dqedLabel.setText("\u5f53\u524d" + this.str + "\u989d\u5ea6");
        this.yyedLabel.setText("\u5df2\u7528" + this.str + "\u989d\u5ea6");
        this.adjustAmountLabel.setText(this.str + "\u989d\u5ea6\u53d8\u66f4");
        // Flag 8650 replaces the change label set just above and adds an input hint.
        if (AppConfig.getFlag() == 8650) {
            this.adjustAmountLabel.setText("\u7533\u8bf7\u989d\u5ea6\u8c03\u6574");
            this.changeAmountEdit.setHint("\u8bf7\u8f93\u5165\u65b0\u989d\u5ea6");
        }
        // Type 3 shows the row for field 1238 and hides the used-limit row; rows not touched in a
        // branch keep the visibility given by the layout.
        if (this.type == 3) {
            this.xyzhzcRow.setVisibility(0);
            if (AppConfig.getFlag() == 8626) {
                this.ksqedsxLabel.setText("\u7533\u8bf7\u989d\u5ea6\u4e0a\u9650");
            } else {
                this.ksqedsxLabel.setText("\u7533\u8bf7\u603b\u989d\u5ea6\u4e0a\u9650");
            }
            this.yyedRow.setVisibility(8);
            if (AppConfig.getFlag() == 8660) {
                this.sxckxsRow.setVisibility(0);
            }
        } else if (AppConfig.getFlag() == 8661 || AppConfig.getFlag() == 8621 || AppConfig.getFlag() == 8662 || AppConfig.getFlag() == 8651) {
            this.ksqedsxRow.setVisibility(0);
        } else if (AppConfig.getFlag() == 8626 && this.type == 0) {
            this.xyzhzcRow.setVisibility(0);
            this.ksqedsxLabel.setText("\u7533\u8bf7\u989d\u5ea6\u4e0a\u9650");
            this.ksqedsxRow.setVisibility(0);
            this.yyedRow.setVisibility(8);
        } else {
            this.ksqedsxRow.setVisibility(8);
        }
        this.submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The empty-amount check is the only one shared by every type and flag.
                boolean amountEmpty = CreditLimitChangeFragment.this.changeAmountEdit.getText().toString().length() == 0;
                if (amountEmpty) {
                    CreditLimitChangeFragment.this.showMessage("\u8bf7\u8f93\u5165\u53d8\u66f4\u540e\u65b0\u989d\u5ea6\uff01");
                    return;
                }
                // Type 3 runs three checks in order: amount above the upper bound, amount below
                // lowerLimit, then amount not a multiple of 10000. The first check that fails
                // shows a message and stops.
                if (3 == CreditLimitChangeFragment.this.type) {
                    String amount = CreditLimitChangeFragment.this.changeAmountEdit.getText().toString();
                    // Flag 8660 bounds against applyLimit, the same value it shows in the
                    // upper-limit field; other flags use upperLimit, which is what they show
                    // there.
                    String upperBound = AppConfig.getFlag() == 8660 ? CreditLimitChangeFragment.this.applyLimit : CreditLimitChangeFragment.this.upperLimit;
                    // A bound check applies only when both the bound and the amount parse as
                    // positive. Example: an upper bound of 500000 and an amount of 600000 leave a
                    // difference of 100000, which is rejected.
                    if (upperBound != null && Functions.parseFloat(upperBound) > 0.0f && Functions.parseFloat(amount) > 0.0f) {
                        BigDecimal overUpper = Functions.subtract(amount, upperBound);
                        if (overUpper.floatValue() > 0.0f) {
                            CreditLimitChangeFragment.this.showMessage("\u7533\u8bf7\u989d\u5ea6\u8d85\u8fc7\u989d\u5ea6\u8c03\u6574\u4e0a\u9650\uff01");
                            return;
                        }
                    }
                    if (CreditLimitChangeFragment.this.lowerLimit != null && Functions.parseFloat(CreditLimitChangeFragment.this.lowerLimit) > 0.0f && Functions.parseFloat(amount) > 0.0f) {
                        BigDecimal belowLower = Functions.subtract(CreditLimitChangeFragment.this.lowerLimit, amount);
                        if (belowLower.floatValue() > 0.0f) {
                            CreditLimitChangeFragment.this.showMessage("\u7533\u8bf7\u989d\u5ea6\u4f4e\u4e8e\u989d\u5ea6\u8c03\u6574\u4e0b\u9650\uff01");
                            return;
                        }
                    }
                    // Example: 150000 % 10000 is 0 and passes, while 155000 leaves 5000 and is
                    // rejected; this branch computes in double.
                    if (Functions.parseDouble(amount) % 10000.0d > 0.0d) {
                        CreditLimitChangeFragment.this.showMessage("\u7533\u8bf7\u989d\u5ea6\u5fc5\u987b\u4e3a\u4e07\u7684\u6574\u6570\u500d\uff01");
                        return;
                    }
                } else if (AppConfig.getFlag() == 8651) {
                    if (CreditLimitChangeFragment.this.ksqedsxEdit.getText().toString().trim().length() > 0 && Functions.parseDouble(CreditLimitChangeFragment.this.changeAmountEdit.getText().toString()) > Functions.parseDouble(CreditLimitChangeFragment.this.ksqedsxEdit.getText().toString().trim())) {
                        CreditLimitChangeFragment.this.showMessage("\u7533\u8bf7\u989d\u5ea6\u8d85\u8fc7\u989d\u5ea6\u8c03\u6574\u4e0a\u9650\uff01");
                        return;
                    }
                } else if (AppConfig.getFlag() == 8626 && CreditLimitChangeFragment.this.type == 0) {
                    String amount = CreditLimitChangeFragment.this.changeAmountEdit.getText().toString();
                    if (CreditLimitChangeFragment.this.applyLimit != null && Functions.parseFloat(CreditLimitChangeFragment.this.applyLimit) > 0.0f && Functions.parseFloat(amount) > 0.0f) {
                        BigDecimal overApplyLimit = Functions.subtract(amount, CreditLimitChangeFragment.this.applyLimit);
                        if (overApplyLimit.floatValue() > 0.0f) {
                            CreditLimitChangeFragment.this.showMessage("\u7533\u8bf7\u989d\u5ea6\u8d85\u8fc7\u989d\u5ea6\u8c03\u6574\u4e0a\u9650\uff01");
                            return;
                        }
                    }
                    if (CreditLimitChangeFragment.this.lowerLimit != null && Functions.parseFloat(CreditLimitChangeFragment.this.lowerLimit) > 0.0f && Functions.parseFloat(amount) > 0.0f) {
                        BigDecimal belowLower = Functions.subtract(CreditLimitChangeFragment.this.lowerLimit, amount);
                        if (belowLower.floatValue() > 0.0f) {
                            CreditLimitChangeFragment.this.showMessage("\u7533\u8bf7\u989d\u5ea6\u4f4e\u4e8e\u989d\u5ea6\u8c03\u6574\u4e0b\u9650\uff01");
                            return;
                        }
                    }
                    if (Functions.parseFloat(amount) % 10000.0f > 0.0f) {
                        CreditLimitChangeFragment.this.showMessage("\u7533\u8bf7\u989d\u5ea6\u5fc5\u987b\u4e3a\u4e07\u7684\u6574\u6570\u500d\uff01");
                        return;
                    }
                }
                // Reached once every check that applies has passed; any type and flag combination
                // without checks comes straight here.
                CreditLimitChangeFragment.this.showConfirmDialog();
            }
        });
    }

    /**
     * Shows the current limit and the typed new limit as table rows. Confirming calls
     * submitEntrust with the intent's business code, and the cancel button gets no listener.
     */
    private void showConfirmDialog() {
        DialogModel model = DialogModel.create();
        model.add("\u5f53\u524d" + this.str + "\u989d\u5ea6:", this.dqedEdit.getText().toString());
        model.add("\u53d8\u66f4\u540e\u65b0\u989d\u5ea6:", this.changeAmountEdit.getText().toString());
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.setTitle("\u6388\u4fe1\u53d8\u66f4");
        dialog.setListData(model.getTableList());
        dialog.setConfirmButton("\u7533\u8bf7", new ConfirmDialog.ConfirmListener() {
            @Override
            public void onListener() {
                CreditLimitChangeFragment.this.submitEntrust(CreditLimitChangeFragment.this.bizCode);
            }
        });
        dialog.setCancelButton(getString(R.string.cancel), null);
        dialog.showIn(getActivity());
    }

    /**
     * Flags 8661, 8621 and 8662 read limits with 12326 and all others with 12352. Both the first
     * load and the post-submit refresh go through here, so they use the same source.
     */
    private void requestData() {
        if (AppConfig.getFlag() == 8661 || AppConfig.getFlag() == 8621 || AppConfig.getFlag() == 8662) {
            requestCreditInfo();
        } else {
            tryLoad();
        }
    }

    @Override
    public void loadData() {
        requestData();
    }

    public void requestCreditInfo() {
        TradePacket tradePacket = TradeUtils.createPacket("12326");
        // Field 1028 is sent as 0 in the 12326 query.
        tradePacket.putInt("1028", 0);
        CryptoPacket[] cryptoPacketArr = {new CryptoPacket(tradePacket.toBytes())};
        this.creditRequest = new TradeRequest(cryptoPacketArr);
        this.creditRequest.setListener(this);
        sendRequest(this.creditRequest, true);
    }

    public void tryLoad() {
        TradePacket tradePacket = TradeUtils.createPacket("12352");
        CryptoPacket[] cryptoPacketArr = {new CryptoPacket(tradePacket.toBytes())};
        this.limitRequest = new TradeRequest(cryptoPacketArr);
        this.limitRequest.setListener(this);
        sendRequest(this.limitRequest, true);
    }

    @Override
    public void handleResponse(NetRequest request, NetResponse response) {
        super.handleResponse(request, response);
        CryptoPacket pack = ((TradeResponse2) response).getTradePack();
        if (pack == null) {
            return;
        }
        TradePacket resPacket = TradePacket.parse(pack.getPayload());
        if (request == this.creditRequest) {
            if (!resPacket.isSuccess()) {
                showMessage(resPacket.getMessage());
                return;
            }
            // Types 0 and 1 read different field sets into the current, used and upper-limit
            // fields; type 3 gets nothing from this reply.
            switch (this.type) {
                case 0:
                    this.dqedEdit.setText(resPacket.getValue(0, "1475", ""));
                    this.yyedEdit.setText(resPacket.getValue(0, "1542", ""));
                    this.ksqedsxEdit.setText(resPacket.getValue(0, "1713", ""));
                    return;
                case 1:
                    this.dqedEdit.setText(resPacket.getValue(0, "1485", ""));
                    this.yyedEdit.setText(resPacket.getValue(0, "1543", ""));
                    this.ksqedsxEdit.setText(resPacket.getValue(0, "1714", ""));
                    return;
                default:
                    return;
            }
        } else if (request == this.limitRequest) {
            if (!resPacket.isSuccess()) {
                showMessage(resPacket.getMessage());
                return;
            }
            // Fills the form for the type and stores the bounds the submit checks read later. Type
            // 1 stores none, and a type without a case leaves everything unchanged.
            switch (this.type) {
                case 0:
                    this.xyzhzcEdit.setText(Functions.nonNull(resPacket.getValue(0, "1238", "")));
                    this.lowerLimit = resPacket.getValue(0, "6236", "");
                    this.dqedEdit.setText(resPacket.getValue(0, "1475", ""));
                    this.yyedEdit.setText(resPacket.getValue(0, "1836", ""));
                    this.applyLimit = resPacket.getValue(0, "1476", "");
                    this.ksqedsxEdit.setText(Functions.nonNull(this.applyLimit));
                    return;
                case 1:
                    this.dqedEdit.setText(resPacket.getValue(0, "1485", ""));
                    this.yyedEdit.setText(resPacket.getValue(0, "1835", ""));
                    this.ksqedsxEdit.setText(resPacket.getValue(0, "1486", ""));
                    return;
                case 3:
                    // The row for field 6237 is only made visible when the value is non-empty, and
                    // later replies never hide it again.
                    String zltsJe = resPacket.getValue(0, "6237", "");
                    if (zltsJe.length() > 0) {
                        this.changeRow.setVisibility(0);
                        this.ptzhzcEdit.setText(zltsJe);
                    }
                    this.applyLimit = resPacket.getValue(0, "1476", "");
                    this.upperLimit = resPacket.getValue(0, "6235", "");
                    this.lowerLimit = resPacket.getValue(0, "6236", "");
                    this.xyzhzcEdit.setText(resPacket.getValue(0, "1238", ""));
                    this.dqedEdit.setText(resPacket.getValue(0, "1705", ""));
                    // The shown upper limit matches the bound the type 3 check uses for each flag:
                    // applyLimit with flag 8660, where field 2440 also fills the row that initData
                    // shows, and upperLimit otherwise.
                    if (AppConfig.getFlag() == 8660) {
                        this.ksqedsxEdit.setText(this.applyLimit);
                        this.sxckxsEdit.setText(resPacket.getValue(0, "2440", ""));
                        return;
                    }
                    this.ksqedsxEdit.setText(this.upperLimit);
                    return;
                default:
                    return;
            }
        } else if (request == this.entrustRequest) {
            if (!resPacket.isSuccess()) {
                showMessage(resPacket.getMessage());
            } else {
                String n = resPacket.getString(0, "1042");
                // The success text includes field 1042 only when that field is non-empty.
                showResultDialog(TextUtils.isEmpty(n) ? "\u3000\u3000\u59d4\u6258\u8bf7\u6c42\u63d0\u4ea4\u6210\u529f\u3002" : "\u3000\u3000\u59d4\u6258\u8bf7\u6c42\u63d0\u4ea4\u6210\u529f\u3002\n\u59d4\u6258\u7f16\u53f7\u4e3a\uff1a" + n, true);
            }
            // The figures are requested again whatever the outcome, refilling the form cleared by
            // submitEntrust.
            requestData();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The type must be set before initData picks labels and rows; without arguments it stays
        // 0.
        parseArguments(getArguments());
        View view = inflater.inflate(R.layout.margin_credit_change_entrust, null);
        findViews(view);
        initData();
        super.onViewReady();
        return view;
    }

    private void parseArguments(Bundle args) {
        if (args != null) {
            this.type = args.getInt("type", 0);
        }
    }

    /**
     * Places the typed amount under one of three keys by type and sets field 1026 to 1, 2 or 3.
     * Example: type 1 with 80000 sends 1026=2, 1475 empty, 1485=80000 and 1876 empty. For type 0,
     * flag 8662 also copies the amount into 1876, and flag 8650 copies it into both 1485 and 1876.
     * Any type other than 0, 1 or 3 sends all three keys empty with 1026=1.
     */
    public void submitEntrust(String bizcode) {
        String oldMoneyCredit = "";
        String oldStockCredit = "";
        String oldAllCredit = "";
        int wtlx = 1;
        switch (this.type) {
            case 0:
                oldMoneyCredit = this.changeAmountEdit.getText().toString();
                if (AppConfig.getFlag() == 8662) {
                    oldAllCredit = oldMoneyCredit;
                    break;
                } else if (AppConfig.getFlag() == 8650) {
                    oldStockCredit = oldMoneyCredit;
                    oldAllCredit = oldMoneyCredit;
                    break;
                } else {
                    break;
                }
            case 1:
                oldStockCredit = this.changeAmountEdit.getText().toString();
                wtlx = 2;
                break;
            case 3:
                oldAllCredit = this.changeAmountEdit.getText().toString();
                wtlx = 3;
                break;
        }
        TradePacket tradePacket = TradeUtils.createPacket("12420");
        tradePacket.putInt("1026", wtlx);
        tradePacket.putString("1475", oldMoneyCredit);
        tradePacket.putString("1485", oldStockCredit);
        tradePacket.putString("1876", oldAllCredit);
        if (bizcode != null) {
            tradePacket.putString("6225", bizcode);
        }
        CryptoPacket[] cryptoPacketArr = {new CryptoPacket(tradePacket.toBytes())};
        this.entrustRequest = new TradeRequest(cryptoPacketArr);
        this.entrustRequest.setListener(this);
        sendRequest(this.entrustRequest, true);
        // The form is cleared as soon as the packet is sent, before any reply arrives.
        clearInputs();
    }

    /**
     * Some label views and the current-limit row are looked up into locals and not kept in fields.
     */
    private void findViews(View view) {
        TextView ptzhzcLabel = (TextView) view.findViewById(R.id.tv_ptzhzc);
        this.ptzhzcEdit = (EditText) view.findViewById(R.id.et_ptzhzc);
        this.changeRow = (TableRow) view.findViewById(R.id.tr_ptzhzc);
        TextView xzhzcLabel = (TextView) view.findViewById(R.id.tv_xyzhzc);
        this.xyzhzcEdit = (EditText) view.findViewById(R.id.et_xyzhzc);
        this.xyzhzcRow = (TableRow) view.findViewById(R.id.tr_xyzhzc);
        this.dqedLabel = (TextView) view.findViewById(R.id.tv_dqed);
        this.dqedEdit = (EditText) view.findViewById(R.id.et_dqed);
        TableRow dqedRow = (TableRow) view.findViewById(R.id.tr_dqed);
        this.yyedEdit = (EditText) view.findViewById(R.id.et_yyed);
        this.yyedLabel = (TextView) view.findViewById(R.id.tv_yyed);
        this.yyedRow = (TableRow) view.findViewById(R.id.tr_yyed);
        this.sxckxsRow = (TableRow) view.findViewById(R.id.tr_sxckxs);
        this.sxckxsEdit = (EditText) view.findViewById(R.id.et_sxckxs);
        TextView sxckxsLabel = (TextView) view.findViewById(R.id.tv_sxckxs);
        this.ksqedsxRow = (TableRow) view.findViewById(R.id.tr_ksqedsx);
        this.ksqedsxEdit = (EditText) view.findViewById(R.id.et_ksqedsx);
        this.ksqedsxLabel = (TextView) view.findViewById(R.id.tv_ksqedsx);
        this.changeAmountEdit = (EditText) view.findViewById(R.id.et_edbg);
        this.adjustAmountLabel = (TextView) view.findViewById(R.id.tv_edbg);
        this.submitButton = (Button) view.findViewById(R.id.btn);
    }
}
