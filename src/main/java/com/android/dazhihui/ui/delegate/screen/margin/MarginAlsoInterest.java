/*
 * Repays margin interest for one chosen contract from the available cash. On start the form is
 * cleared and an initial query fills the available amount. Tapping the contract button opens
 * MarginQueryActivity for a result; a returned contract number triggers a second query with the
 * same fields plus that number, which fills both available and required amounts. Tapping repay
 * checks that a contract and an amount are set, shows a confirm dialog, and on confirm sends the
 * repay packet and clears the form. Three request fields let handleResponse tell the replies apart
 * by identity, and a repay reply always re-runs the initial query.
 */
package com.android.dazhihui.ui.delegate.screen.margin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.model.DialogModel;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.DropDownEditTextView;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;
import java.util.Arrays;

public class MarginAlsoInterest extends DelegateBaseActivity implements DzhHeader.ChildClickListener, DzhHeader.HeaderListener,
        View.OnClickListener {

    // 所有组件
    private Button contractButton;
    private Button repayButton;
    private DropDownEditTextView currencySpinner;
    private EditText availableCapital;
    private EditText needBack;// 需还金额
    private EditText repayAmount;
    /**
     * Only one entry; the spinner's selected index, not the text, is what requestRepay sends.
     */
    public static String[] currencies = {"人民币"};
    // 头部
    private DzhHeader header;
    // 委托请求requestRepay
    private TradeRequest repayRequest;
    // 合约查询请求
    private TradeRequest contractQueryRequest;

    /**
     * Query sent on start and again after every repay reply; it fills only the available amount.
     */
    private TradeRequest initRequest;

    // 合约编号
    private String contractNo = "";

    @Override
    public boolean OnChildClick(View view) {
        int id = ((Integer) view.getTag()).intValue();
        if (id == 0) {
            finish();
        }
        return false;
    }

    @Override
    protected void changeLookFace(LookFace aLookFace) {
        super.changeLookFace(aLookFace);
        header.refreshLookFace();
    }

    @Override
    public void createTitleObj(Context context,
                               DzhHeader.TitleConfig titleConfig) {
        titleConfig.style = 40;
        titleConfig.listener = this;
        titleConfig.title = getResources().getString(R.string.MarginMenuMain_ZJHLXFY);
    }

    @Override
    public void getTitle(DzhHeader dzhHeader) {
        this.header = dzhHeader;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // Layout must be set before initViews looks up views, and resetForm needs those views
        // before the first query goes out.
        super.init(savedInstanceState);
        setContentView(R.layout.margin_entrust2_fragment);
        initViews();
        resetForm();
        queryInitInfo();
    }

    /**
     * 重置表单
     */
    private void resetForm() {
        // The available amount is left untouched, so it keeps whatever the last query returned.
        contractButton.setText("选择合约编号");
        needBack.setText("");
        repayAmount.setText("");
        contractNo = "";
    }

    /**
     * 初始化视图
     */
    private void initViews() {

        // The layout is shared, so this screen shows its own sections and hides the ones it does
        // not use.
        findViewById(R.id.AlsoType).setVisibility(View.VISIBLE);
        findViewById(R.id.spinner1).setVisibility(View.GONE);
        TextView title = (TextView) findViewById(R.id.tv_title);
        title.setVisibility(View.VISIBLE);
        title.setText("选择合约还利息");
        // 头部
        header = findViewById(R.id.trade_header);
        header.setVisibility(View.VISIBLE);
        header.setup(this, this);
        findViewById(R.id.ll_zjhk).setVisibility(View.VISIBLE);
        findViewById(R.id.btn_all).setVisibility(View.GONE);
        contractButton = findViewById(R.id.button1);
        contractButton.setVisibility(View.VISIBLE);
        contractButton.setOnClickListener(this);

        currencySpinner = findViewById(R.id.sp_bz);

        ArrayList<String> list = new ArrayList<String>();
        list.addAll(Arrays.asList(currencies));
        currencySpinner.setEditable(false);
        currencySpinner.setDataList(list, 0, true);
        availableCapital = findViewById(R.id.et_ava_captial);
        needBack = findViewById(R.id.et_need_back);
        // Read-only; only a contract query reply writes it.
        needBack.setEnabled(false);
        needBack.setFocusable(false);
        repayAmount = findViewById(R.id.et_hkje);
        repayButton = findViewById(R.id.btn_zjhk);
        repayButton.setOnClickListener(this);
    }

    /**
     * 显示还款确认对话框
     */
    private void showConfirmDialog() {
        // Rows show the form values as they stand when the repay button is tapped.
        DialogModel dialogModel = DialogModel.create();
        dialogModel.add("币        种:", currencySpinner.getCurrentItem());
        dialogModel.add("可用金额:", availableCapital.getText().toString());
        dialogModel.add("需还款额:", needBack.getText().toString());
        dialogModel.add("还款金额:", repayAmount.getText().toString());

        ConfirmDialog confirmDialog = new ConfirmDialog();
        confirmDialog.setTitle("您确认委托么？");
        confirmDialog.setListData(dialogModel.getTableList());
        confirmDialog.setConfirmButton(getString(R.string.confirm), new ConfirmDialog.ConfirmListener() {
            @Override
            public void onListener() {
                // requestRepay reads the amount and contract number first, so resetForm must run
                // after it, not before.
                requestRepay();
                resetForm();
            }
        });
        confirmDialog.setCancelButton(getString(R.string.cancel), null);
        confirmDialog.showIn(this);
    }

    /**
     * 查询可用金额
     */
    private void queryInitInfo() {
        // Same fields as queryContractInfo except that no contract number is set.
        TradePacket tradePacket = TradeUtils.createPacket("12124");
        tradePacket.setString("1019", "");
        tradePacket.setString("1021", "");
        tradePacket.setString("1036", "");
        tradePacket.setString("1041", "0");
        tradePacket.setString("1026", "5");
        tradePacket.setString("1558", "2");
        CryptoPacket cryptoPacket = new CryptoPacket(tradePacket.encode());
        CryptoPacket[] array = new CryptoPacket[1];
        array[0] = cryptoPacket;
        initRequest = new TradeRequest(array);
        this.registRequestListener(initRequest);
        sendRequest(initRequest, true);
    }

    /**
     * 请求合约信息
     */
    private void queryContractInfo() {
        TradePacket tradePacket = TradeUtils.createPacket("12124");
        tradePacket.setString("1019", "");
        tradePacket.setString("1021", "");
        tradePacket.setString("1036", "");
        tradePacket.setString("1041", "0");
        tradePacket.setString("1026", "5");
        tradePacket.setString("1558", "2");
        // The only difference from the initial query: this contract number selects whose amounts
        // come back.
        tradePacket.setString("1221", contractNo);
        CryptoPacket cryptoPacket = new CryptoPacket(tradePacket.encode());
        CryptoPacket[] array = new CryptoPacket[1];
        array[0] = cryptoPacket;
        contractQueryRequest = new TradeRequest(array);
        this.registRequestListener(contractQueryRequest);
        sendRequest(contractQueryRequest, true);
    }

    /**
     * 请求还款
     */
    private void requestRepay() {
        TradePacket tradePacket = TradeUtils.createPacket("12026");
        tradePacket.setString("1019", "");
        tradePacket.setString("1021", "");
        tradePacket.setString("1003", "");
        tradePacket.setString("1036", "");
        // The amount text is sent exactly as typed, with no parsing or formatting.
        tradePacket.setString("1041", repayAmount.getText().toString());
        tradePacket.setString("1040", "");
        // The spinner position goes out as an integer, so index 0 stands for the first entry of
        // currencies.
        tradePacket.setInt("1028", currencySpinner.getSelectedItemPosition());
        tradePacket.setString("1221", contractNo);
        tradePacket.setInt("1026", 5);
        tradePacket.setString("1558", "2");
        CryptoPacket cryptoPacket = new CryptoPacket(tradePacket.encode());
        CryptoPacket[] array = new CryptoPacket[1];
        array[0] = cryptoPacket;
        repayRequest = new TradeRequest(array);
        this.registRequestListener(repayRequest);
        sendRequest(repayRequest, true);

    }


    @Override
    public void handleResponse(NetRequest aRequest, NetResponse aResponse) {
        super.handleResponse(aRequest, aResponse);
        super.handleResponse(aRequest, aResponse);
        if (aResponse == null) {
            return;
        }
        CryptoPacket packet = ((TradeResponse2) aResponse).getPacket();
        // Stops when the packet fails the connection check, before any request is compared.
        if (!CryptoPacket.checkConnected(packet, this)) {
            return;
        }
        if (aRequest == contractQueryRequest) {
            TradePacket tradePacket = TradePacket.parse(packet.getPayload());
            if (!tradePacket.isSuccess()) {
                promptTrade(tradePacket.getMessage());
                return;
            }

            // Both amounts come from row 0 and are formatted before display.
            String availableAmount = Functions.formatAmount(tradePacket.getString(0, "1462"));// 可用金额
            String neddBackAmount = Functions.formatAmount(tradePacket.getString(0, "1568"));// 需还金额
            availableCapital.setText(availableAmount);
            needBack.setText(neddBackAmount);
        } else if (aRequest == initRequest) {
            TradePacket tradePacket = TradePacket.parse(packet.getPayload());
            if (!tradePacket.isSuccess()) {
                promptTrade(tradePacket.getMessage());
                return;
            }
            String availableAmount = Functions.formatAmount(tradePacket.getString(0, "1462"));// 可用金额
            availableCapital.setText(availableAmount);
        } else if (aRequest == repayRequest) {
            TradePacket tradePacket = TradePacket.parse(packet.getPayload());
            if (tradePacket.isSuccess()) {
                // 获取合约号
                promptTrade("委托请求提交成功。合同号为：" + tradePacket.getString(0, "1042"));
            } else {
                promptTrade(tradePacket.getMessage());
            }
            // Runs on success and failure alike to refresh the available amount; the contract
            // fields were already cleared on confirm.
            queryInitInfo();
        }
    }

    /*
     * 处理合约选择结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only result code 1 is handled; RESULT_OK (-1) and RESULT_CANCELED (0) leave the form
        // unchanged.
        if (resultCode == 1) {
            if (intent != null && intent.getExtras() != null) {
                contractNo = intent.getExtras().getString("alse_serialnum");
                // An empty or missing number leaves the button text alone and sends no query.
                if (!TextUtils.isEmpty(contractNo)) {
                    contractButton.setText("合约号:" + contractNo);
                    queryContractInfo();
                }
            }
        }
    }

    /**
     * 检查输入是否合法
     *
     * @return true:合法 false:不合法并弹出提示
     */
    private boolean checkInput() {
        // Only emptiness is checked here: first the contract, then the amount, each with a centred
        // toast.
        if (TextUtils.isEmpty(contractNo)) {
            Toast toast = Toast.makeText(this, "请选择合约编号", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            return false;
        }
        if (TextUtils.isEmpty(repayAmount.getText().toString())) {
            Toast toast = Toast.makeText(this, "请输入还款金额", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_zjhk) {
            if (checkInput()) {
                showConfirmDialog();
            }
        } else if (v.getId() == R.id.button1) {
            // Extras tell MarginQueryActivity which list to show; its result arrives in
            // onActivityResult with request code 0, which is not checked there.
            Bundle bundle = new Bundle();
            bundle.putInt("id_Mark", 12416);
            bundle.putInt("mark_type", 1);
            bundle.putString("name_Mark", "信用负债查询");
            bundle.putInt("hk_type", 2);
            Intent intent = new Intent(MarginAlsoInterest.this, MarginQueryActivity.class);
            intent.putExtras(bundle);
            startActivityForResult(intent, 0);
            // Clears the previous contract while the picker is open; a valid result sets
            // contractNo again.
            resetForm();
        }
    }
}
